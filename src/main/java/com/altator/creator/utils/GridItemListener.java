package com.altator.creator.utils;

/**
 * Told by the grids when the user deletes a downloaded theme.
 */
public interface GridItemListener {
    void onThemeDeleted(int themeId);
}
