/*
 * Binds the fragment's view fields to views in the inflated layout by id. Each lookup is required,
 * so a missing view or one of the wrong type fails as soon as binding runs. The scroll-to-top
 * button is looked up once, cast to its field, and wired to the fragment's scroll-to-top handler.
 */
package com.altator.creator;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import in.srain.cube.views.GridViewWithHeaderAndFooter;
import com.altator.creator.utils.MyCustomBoldTextView;
import com.altator.creator.utils.MyCustomTextView;

public class RecentThemesFragment_ViewBinding implements Unbinder {

  /**
   * Holds the button view whose click listener was set during binding.
   */
  private View scrollToTopFabView;

  public RecentThemesFragment_ViewBinding(RecentThemesFragment recentThemesFragment, View view) {
    recentThemesFragment.gridView = Utils.findRequiredViewAsType(view, R.id.grid_view, "field 'gridView'",
         GridViewWithHeaderAndFooter.class);
    recentThemesFragment.progressContainer = Utils.findRequiredViewAsType(view, R.id.progress_container, "field 'progressContainer'",
        RelativeLayout.class);
    recentThemesFragment.errorContainer = Utils.findRequiredViewAsType(view, R.id.error_container, "field 'errorContainer'",
        RelativeLayout.class);
    recentThemesFragment.previewImage = Utils.findRequiredViewAsType(view, R.id.preview_image, "field 'previewImage'",
        ImageView.class);
    recentThemesFragment.previewTitle = Utils.findRequiredViewAsType(view, R.id.title, "field 'previewTitle'",
        MyCustomBoldTextView.class);
    recentThemesFragment.errorDetails = Utils.findRequiredViewAsType(view, R.id.error_details, "field 'errorDetails'",
        MyCustomTextView.class);
    recentThemesFragment.previewAuthor = Utils.findRequiredViewAsType(view, R.id.author, "field 'previewAuthor'",
        TextView.class);
    recentThemesFragment.previewLayout = Utils.findRequiredViewAsType(view, R.id.preview_layout, "field 'previewLayout'",
        RelativeLayout.class);
    // Looked up once and then used twice: cast for the field and given the click listener, which
    // is why the error message names both the field and the method.
    View fabView = Utils.findRequiredView(view, R.id.fab_scroll_top,
        "field 'scrollToTopFab' and method 'onFabScrollToTopClick'");
    recentThemesFragment.scrollToTopFab = Utils.castView(fabView, R.id.fab_scroll_top, "field 'scrollToTopFab'",
        FloatingActionButton.class);
    this.scrollToTopFabView = fabView;
    // DebouncingOnClickListener drops extra clicks that arrive in quick succession, so one tap
    // scrolls to the top only once.
    fabView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        recentThemesFragment.onFabScrollToTopClick();
      }
    });
  }


  public void unbind() {

  }
}
