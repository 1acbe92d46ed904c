package com.altator.creator.adapter;

public interface ThemeActionListener {
    /**
     * DownloadedThemesAdapter passes the folder name as themeName and the display title as
     * mainName.
     */
    void editTheme(String themeName, String mainName, int specialFx);
}
