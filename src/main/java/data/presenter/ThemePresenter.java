package data.presenter;

import network.themes.ThemesClient;

/**
 * Loads the Recent tab's theme list (newest first) from the theme server, answering on the main
 * thread.
 */
public class ThemePresenter {
    public static final String RECENT_PATH = "3dcreator/lists/recent.json";

    private static ThemePresenter instance;

    private ThemePresenter() {
    }

    public static synchronized ThemePresenter getInstance() {
        if (instance == null) instance = new ThemePresenter();
        return instance;
    }

    public void loadThemes(ThemesView view, String baseUrl, boolean refresh, boolean more) {
        ThemesClient.loadList(baseUrl, RECENT_PATH, view);
    }
}
