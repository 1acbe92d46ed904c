package com.altator.creator;

import java.util.List;

/**
 * The body of the theme server's list answers: {"SearchResults": [...]}.
 */
public class SearchResultList {
    private List<SearchResult> SearchResults;

    public List<SearchResult> getSearchResults() {
        return SearchResults;
    }
}
