package network.themes;

import com.altator.creator.SearchResult;
import com.altator.creator.SearchResultList;

import java.util.List;

import retrofit2.Response;

/**
 * What ThemesClient tells the Browse tab about its theme list.
 */
public interface ThemesClientCallback {
    void showError();

    void onLoadFailed(Response<SearchResultList> response);

    void onThemesLoaded(List<SearchResult> results);
}
