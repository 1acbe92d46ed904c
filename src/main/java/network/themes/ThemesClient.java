/*
 * Fetches a JSON theme list from the theme server with Retrofit and Gson and reports the outcome
 * to a ThemesClientCallback on the main thread. fetchThemes asks for the Browse list through the
 * singleton. The static loadList takes any path, which is how the Recent list is fetched too. Each
 * loadList call builds its own Retrofit for the given base URL, so requests share no client state.
 */
package network.themes;

import android.os.Handler;
import android.os.Looper;

import com.altator.creator.SearchResultList;

import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * Loads the Browse tab's theme list from the theme server, answering on the main thread.
 * loadList serves the Recent tab's list too.
 */
public class ThemesClient {
    public static final String THEMES_PATH = "3dcreator/lists/themes.json";

    interface ThemesApi {
        @GET
        Call<SearchResultList> list(@Url String path);
    }

    private static ThemesClient instance;

    private ThemesClient() {
    }

    public static synchronized ThemesClient getInstance() {
        if (instance == null) instance = new ThemesClient();
        return instance;
    }

    public void fetchThemes(ThemesClientCallback callback, String baseUrl, boolean refresh) {
        loadList(baseUrl, THEMES_PATH, callback);
    }

    /** The list at path on baseUrl: onThemesLoaded, onLoadFailed on an error answer, showError when unreachable. */
    public static void loadList(String baseUrl, String path, final ThemesClientCallback callback) {
        // Retrofit's callback executor posts each callback through this handler, so
        // onThemesLoaded, onLoadFailed and showError run on the UI thread and may touch views.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(new Executor() {
                    @Override
                    public void execute(Runnable command) {
                        mainHandler.post(command);
                    }
                })
                .build();
        // The path is resolved against baseUrl, and Retrofit rejects a base URL that does not end
        // in "/".
        retrofit.create(ThemesApi.class).list(path).enqueue(new Callback<SearchResultList>() {
            @Override
            public void onResponse(Call<SearchResultList> call, Response<SearchResultList> response) {
                // A success answer that has no body also goes to onLoadFailed, not to
                // onThemesLoaded.
                if (response.isSuccessful() && response.body() != null) {
                    callback.onThemesLoaded(response.body().getSearchResults());
                } else {
                    callback.onLoadFailed(response);
                }
            }

            @Override
            public void onFailure(Call<SearchResultList> call, Throwable t) {
                // Retrofit calls onFailure for transport errors and for bodies that Gson cannot
                // convert.
                callback.showError();
            }
        });
    }
}
