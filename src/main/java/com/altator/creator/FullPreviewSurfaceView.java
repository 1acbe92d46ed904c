package com.altator.creator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.PreferenceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Shows the theme being previewed ("current_preview_id" in the default preferences): its layers,
 * the image files of <external files>/parallax/<id>/ other than thumb.jpg, drawn bottom to top in
 * name order and scaled to the view. A plain view: the layers load off the main thread, then the
 * listener hears onThemeLoaded(). The live wallpaper draws with the same two static methods.
 */
public class FullPreviewSurfaceView extends View {
    private OnThemeLoadedListener listener;
    private List<Bitmap> layers;
    private boolean paused = true;
    private boolean loading;

    public FullPreviewSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnThemeLoadedListener(OnThemeLoadedListener listener) {
        this.listener = listener;
    }

    public void pausePreview() {
        paused = true;
        invalidate();
    }

    public void resumePreview() {
        paused = false;
        if (layers == null && !loading) {
            loading = true;
            final int themeId = PreferenceManager.getDefaultSharedPreferences(getContext()).getInt("current_preview_id", 0);
            final Handler main = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final List<Bitmap> loaded = loadLayers(getContext(), themeId);
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            loading = false;
                            layers = loaded;
                            invalidate();
                            if (listener != null) listener.onThemeLoaded();
                        }
                    });
                }
            }).start();
        }
        invalidate();
    }

    public void releasePreview() {
        paused = true;
        if (layers != null) {
            for (Bitmap layer : layers) layer.recycle();
            layers = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (layers != null && !paused) drawLayers(canvas, layers, getWidth(), getHeight());
    }

    /** The theme's layers, bottom first; an empty list when the folder has none. */
    public static List<Bitmap> loadLayers(Context context, int themeId) {
        List<Bitmap> result = new ArrayList<>();
        File[] files = new File(context.getExternalFilesDir(null) + "/parallax/" + themeId + "/").listFiles();
        if (files == null) return result;
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (name.equals("thumb.jpg") || !(name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".webp"))) {
                continue;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
            if (bitmap != null) result.add(bitmap);
        }
        return result;
    }

    /** Draws each layer over the last, scaled to width x height. */
    public static void drawLayers(Canvas canvas, List<Bitmap> layers, int width, int height) {
        Rect target = new Rect(0, 0, width, height);
        for (Bitmap layer : layers) {
            canvas.drawBitmap(layer, null, target, null);
        }
    }
}
