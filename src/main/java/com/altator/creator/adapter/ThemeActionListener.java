/*
 * Callback that DownloadedThemesAdapter's edit button calls with a theme's folder name, title and
 * effect value.
 */
package com.altator.creator.adapter;

public interface ThemeActionListener {
    void editTheme(String folderName, String title, int specialFx);
}
