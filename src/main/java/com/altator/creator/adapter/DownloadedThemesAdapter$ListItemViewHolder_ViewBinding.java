/*
 * Fills the five view fields of a DownloadedThemesAdapter row holder by finding each id in the row
 * view and casting the view to the field's type; ButterKnife.bind on the holder reaches this class
 * with the holder and its item view.
 */
package com.altator.creator.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;

import com.altator.creator.R;
import com.altator.creator.utils.MyCustomTextView;

public final class DownloadedThemesAdapter$ListItemViewHolder_ViewBinding implements Unbinder {
    /**
     * Each lookup is required: a missing id or a view of another type throws IllegalStateException
     * naming the quoted field, so the failure shows when the holder is built.
     */
    public DownloadedThemesAdapter$ListItemViewHolder_ViewBinding(DownloadedThemesAdapter.ListItemViewHolder target, View view) {
        target.themeImage = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.image, "field 'themeImage'", AppCompatImageView.class);
        target.deleteImage = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.image_trash, "field 'deleteImage'", ImageView.class);
        target.editImage = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.edit_image, "field 'editImage'", ImageView.class);
        target.themeName = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.themeNameText, "field 'themeName'", MyCustomTextView.class);
        target.layout = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.downloaded_themes_item_layout, "field 'layout'", RelativeLayout.class);
    }

    @Override
    public void unbind() {

    }
}
