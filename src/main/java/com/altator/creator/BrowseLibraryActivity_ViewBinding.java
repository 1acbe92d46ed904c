package com.altator.creator;

import android.view.View;

import butterknife.Unbinder;

import com.altator.creator.utils.GridViewWithHeaderAndFooter;

public class BrowseLibraryActivity_ViewBinding implements Unbinder {
  private BrowseLibraryActivity target;

  public BrowseLibraryActivity_ViewBinding(BrowseLibraryActivity target, View source) {
    this.target = target;

    target.gridView = butterknife.internal.Utils.d(source, R.id.grid_view, "field 'gridView'", GridViewWithHeaderAndFooter.class);
  }

  @Override
  public void unbind() {
    BrowseLibraryActivity target = this.target;
    if (target == null) throw new IllegalStateException("target unbound");
    this.target = null;

    target.gridView = null;
  }
}
