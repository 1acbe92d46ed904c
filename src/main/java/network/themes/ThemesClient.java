package network.themes;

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
 * Loads the Browse tab's theme list from the theme server, answering on the main thread.
 */
public class ThemesClient {
    public static final String THEMES_PATH = "3dcreator/lists/themes.json";

    interface ThemesApi {
        @GET(THEMES_PATH)
        Call<SearchResultList> themes();
    }

    private static ThemesClient instance;

    private ThemesClient() {
    }

    public static synchronized ThemesClient getInstance() {
        if (instance == null) instance = new ThemesClient();
        return instance;
    }

    public void fetchThemes(final ThemesClientCallback callback, String baseUrl, boolean refresh) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainHandler::post)
                .build();
        retrofit.create(ThemesApi.class).themes().enqueue(new Callback<SearchResultList>() {
            @Override
            public void onResponse(Call<SearchResultList> call, Response<SearchResultList> response) {
                if (response.isSuccessful() && response.body() != null) {
                    callback.onThemesLoaded(response.body().getSearchResults());
                } else {
                    callback.onLoadFailed(response);
                }
            }

            @Override
            public void onFailure(Call<SearchResultList> call, Throwable t) {
                callback.showError();
            }
        });
    }
}
