package com.altator.creator;

/**
 * Told by FullPreviewSurfaceView once the previewed theme is loaded.
 */
public interface OnThemeLoadedListener {
    void onThemeLoaded();
}
