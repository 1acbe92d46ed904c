/*
 * Looks up OpenActivity's views by id, stores them in the activity's fields and routes taps on the
 * share icon to onShareTextClick, in ButterKnife's binding form. Every lookup here is required, so
 * a layout without one of these ids makes the constructor throw, naming the field in its message.
 * unbind is empty, so neither the fields nor the share listener are cleared.
 */
package com.altator.creator;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class OpenActivity_ViewBinding implements Unbinder {
    private OpenActivity target;

    private View shareIconView;

    public OpenActivity_ViewBinding(final OpenActivity target, View source) {
        this.target = target;

        View view;
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'toolbarTitle'", TextView.class);
        target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
        // adViewContainer is kept as a plain View, so no type is checked for it.
        target.adViewContainer = Utils.findRequiredView(source, R.id.adViewTemp, "field 'adViewContainer'");
        view = Utils.findRequiredView(source, R.id.toolbar_share, "field 'shareIcon' and method 'onShareTextClick'");
        target.shareIcon = Utils.castView(view, R.id.toolbar_share, "field 'shareIcon'", ImageView.class);
        shareIconView = view;
        // The debouncing listener drops a second tap that arrives before the first is handled, so
        // a double tap calls onShareTextClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clickedView) {
                target.onShareTextClick(clickedView);
            }
        });
        target.addThemeButton = Utils.findRequiredViewAsType(source, R.id.addThemeButton, "field 'addThemeButton'", FloatingActionButton.class);
        target.previewFragmentContainer = Utils.findRequiredViewAsType(source, R.id.edit_theme_fragment_container, "field 'previewFragmentContainer'", FrameLayout.class);
    }

    @Override
    public void unbind() {

    }
}
