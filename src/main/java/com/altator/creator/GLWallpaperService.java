package com.altator.creator;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import androidx.preference.PreferenceManager;

import java.util.List;

/**
 * The live wallpaper: its engine draws the theme "current_theme_id" of the default preferences on
 * the wallpaper's surface, with FullPreviewSurfaceView's drawing code. Each time it starts
 * showing a theme it adds one to "SET_THEMES_COUNT", which the theme tabs read to ask for a
 * rating. A renderer is not rebuilt: this is a plain canvas drawing.
 */
public class GLWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new ThemeEngine();
    }

    public class ThemeEngine extends Engine {
        private int shownThemeId = -1;
        private List<Bitmap> layers;

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            draw(holder);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            draw(holder);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) draw(getSurfaceHolder());
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            if (layers != null) for (Bitmap layer : layers) layer.recycle();
        }

        private void draw(SurfaceHolder holder) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(GLWallpaperService.this);
            int themeId = preferences.getInt("current_theme_id", 0);
            if (themeId != shownThemeId) {
                if (layers != null) for (Bitmap layer : layers) layer.recycle();
                layers = FullPreviewSurfaceView.loadLayers(GLWallpaperService.this, themeId);
                shownThemeId = themeId;
                preferences.edit().putInt("SET_THEMES_COUNT", preferences.getInt("SET_THEMES_COUNT", 0) + 1).apply();
            }
            Canvas canvas = holder.lockCanvas();
            if (canvas == null) return;
            try {
                canvas.drawColor(Color.BLACK);
                FullPreviewSurfaceView.drawLayers(canvas, layers, canvas.getWidth(), canvas.getHeight());
            } finally {
                holder.unlockCanvasAndPost(canvas);
            }
        }
    }
}
