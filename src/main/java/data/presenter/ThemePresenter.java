package data.presenter;

import android.os.Handler;
import android.os.Looper;

import com.altator.creator.SearchResultList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

/**
 * Loads the Recent tab's theme list (newest first) from the theme server, answering on the main
 * thread.
 */
public class ThemePresenter {
    public static final String RECENT_PATH = "3dcreator/lists/recent.json";

    interface RecentApi {
        @GET(RECENT_PATH)
        Call<SearchResultList> recent();
    }

    private static ThemePresenter instance;

    private ThemePresenter() {
    }

    public static synchronized ThemePresenter getInstance() {
        if (instance == null) instance = new ThemePresenter();
        return instance;
    }

    public void loadThemes(final ThemesView view, String baseUrl, boolean refresh, boolean more) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainHandler::post)
                .build();
        retrofit.create(RecentApi.class).recent().enqueue(new Callback<SearchResultList>() {
            @Override
            public void onResponse(Call<SearchResultList> call, Response<SearchResultList> response) {
                if (response.isSuccessful() && response.body() != null) {
                    view.onThemesLoaded(response.body().getSearchResults());
                } else {
                    view.onLoadFailed(response);
                }
            }

            @Override
            public void onFailure(Call<SearchResultList> call, Throwable t) {
                view.showError();
            }
        });
    }
}
