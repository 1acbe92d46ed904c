package data.presenter;

import com.altator.creator.SearchResult;
import com.altator.creator.SearchResultList;

import java.util.List;

import retrofit2.Response;

/**
 * What ThemePresenter tells the Recent tab about its theme list.
 */
public interface ThemesView {
    void showError();

    void onLoadFailed(Response<SearchResultList> response);

    void onThemesLoaded(List<SearchResult> results);
}
