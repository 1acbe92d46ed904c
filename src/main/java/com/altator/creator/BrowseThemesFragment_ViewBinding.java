/*
 * Binds a BrowseThemesFragment's grid, preview, progress and error fields to the views of its
 * inflated layout in one pass. Each lookup goes through Utils.findRequiredViewAsType, which finds
 * the view by id and casts it to the stated class.
 */
package com.altator.creator;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.altator.creator.utils.MyCustomBoldTextView;
import com.altator.creator.utils.MyCustomTextView;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

public class BrowseThemesFragment_ViewBinding implements Unbinder {

  /**
   * Call this only after the layout has been inflated, because every lookup searches view. A
   * missing view, or one of another class, makes the lookup throw with the quoted field name in
   * its message instead of leaving the field null.
   */
  public BrowseThemesFragment_ViewBinding(BrowseThemesFragment target, View view) {
    target.gridView = Utils.findRequiredViewAsType(view, R.id.grid_view, "field 'gridView'", GridViewWithHeaderAndFooter.class);
    target.previewLayout = Utils.findRequiredViewAsType(view, R.id.preview_layout, "field 'previewLayout'", RelativeLayout.class);
    target.previewImage = Utils.findRequiredViewAsType(view, R.id.preview_image, "field 'previewImage'", ImageView.class);
    target.previewTitle = Utils.findRequiredViewAsType(view, R.id.preview_title, "field 'previewTitle'", MyCustomBoldTextView.class);
    target.previewAuthor = Utils.findRequiredViewAsType(view, R.id.preview_author, "field 'previewAuthor'", TextView.class);
    target.progressContainer = Utils.findRequiredViewAsType(view, R.id.progress_container, "field 'progressContainer'", RelativeLayout.class);
    target.errorContainer = Utils.findRequiredViewAsType(view, R.id.error_container, "field 'errorContainer'", RelativeLayout.class);
    target.errorDetails = Utils.findRequiredViewAsType(view, R.id.error_details, "field 'errorDetails'", MyCustomTextView.class);
  }

  @Override
  public void unbind() {

  }
}
