/*
 * Looks up grid_view under the given root and assigns it to the activity's gridView, failing if it
 * is absent or of another type; unbind clears that field and the stored target.
 */
package com.altator.creator;

import android.view.View;

import butterknife.Unbinder;

import in.srain.cube.views.GridViewWithHeaderAndFooter;

public class BrowseLibraryActivity_ViewBinding implements Unbinder {
  private BrowseLibraryActivity target;

  public BrowseLibraryActivity_ViewBinding(BrowseLibraryActivity target, View source) {
    this.target = target;

    target.gridView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.grid_view, "field 'gridView'", GridViewWithHeaderAndFooter.class);
  }

  @Override
  public void unbind() {
    BrowseLibraryActivity target = this.target;
    // A second unbind call finds the target already cleared and throws.
    if (target == null) throw new IllegalStateException("target unbound");
    this.target = null;

    target.gridView = null;
  }
}
