/*
 * Binds PreviewThemeFragment's fields to the views of whichever preview layout was inflated. It
 * routes taps on the set, unlock and overflow buttons to onSetWallpaperClicked,
 * onSetWallpaperClickedVip and onMenuClick. s9Template and backgroundLayout are optional and
 * become null when the layout lacks them, which is why the fragment checks them; every other
 * lookup throws when its id is missing. unbind is empty, so fields and listeners stay in place.
 */
package com.altator.creator;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PreviewThemeFragment_ViewBinding implements Unbinder {
    private View overflowMenuView;

    private View setWallpaperView;

    private View unlockVipView;

    public PreviewThemeFragment_ViewBinding(final PreviewThemeFragment target, View source) {
        View view;
        target.progressContainer = Utils.findRequiredView(source, R.id.progress_bar, "field 'progressContainer'");
        // The optional lookup returns null instead of throwing, letting one binding serve both
        // preview layouts.
        target.s9Template = Utils.findOptionalViewAsType(source, R.id.s9_template, "field 's9Template'", ImageView.class);
        target.previewSurfaceView = Utils.findRequiredViewAsType(source, R.id.visualizer, "field 'previewSurfaceView'", FullPreviewSurfaceView.class);
        target.backgroundLayout = Utils.findOptionalViewAsType(source, R.id.background_layout, "field 'backgroundLayout'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.set_wallpaper_button, "field 'setWallpaperButton' and method 'onSetWallpaperClicked'");
        target.setWallpaperButton = Utils.castView(view, R.id.set_wallpaper_button, "field 'setWallpaperButton'", AppCompatButton.class);
        setWallpaperView = view;
        // Debouncing drops a second tap that arrives before the first is handled, so a double tap
        // applies the wallpaper and pops the back stack only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onSetWallpaperClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.set_wallpaper_button_vip, "field 'unlockVipButton' and method 'onSetWallpaperClickedVip'");
        target.unlockVipButton = Utils.castView(view, R.id.set_wallpaper_button_vip, "field 'unlockVipButton'", AppCompatButton.class);
        unlockVipView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onSetWallpaperClickedVip();
            }
        });
        view = Utils.findRequiredView(source, R.id.overflow_menu, "field 'overflowMenu' and method 'onMenuClick'");
        target.overflowMenu = Utils.castView(view, R.id.overflow_menu, "field 'overflowMenu'", AppCompatImageButton.class);
        overflowMenuView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onMenuClick();
            }
        });
        // introLayout is required, so both preview layouts must contain the intro card.
        target.introLayout = Utils.findRequiredViewAsType(source, R.id.intro_layout, "field 'introLayout'", CardView.class);
    }

    @Override
    public void unbind() {

    }
}
