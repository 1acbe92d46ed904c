package data.presenter;

import network.themes.ThemesClientCallback;

/**
 * What ThemePresenter tells the Recent tab about its theme list: the same as the Browse tab hears.
 */
public interface ThemesView extends ThemesClientCallback {
}
