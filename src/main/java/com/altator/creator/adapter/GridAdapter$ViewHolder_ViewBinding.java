/*
 * Fills the twelve view fields of a GridAdapter row holder by finding each id in the row view and
 * casting the view to the field's type, so GridAdapter.ViewHolder's ButterKnife.bind call leaves
 * every field set.
 */
package com.altator.creator.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import butterknife.Unbinder;

import com.altator.creator.R;
import com.altator.creator.utils.MyCustomTextView;

public class GridAdapter$ViewHolder_ViewBinding implements Unbinder {
    /**
     * All lookups are required: a missing id or a view of another type throws
     * IllegalStateException naming the quoted field. The item_grid_image layout must therefore
     * keep every id listed here, or creating a row fails.
     */
    public GridAdapter$ViewHolder_ViewBinding(GridAdapter.ViewHolder target, View view) {
        target.cardView = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.cv, "field 'cardView'", CardView.class);
        target.imageView = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.grid_image, "field 'imageView'", ImageView.class);
        target.downloadAnimation = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.progress_bar, "field 'downloadAnimation'", FrameLayout.class);
        target.generateThumbImage = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.generate_thumb, "field 'generateThumbImage'", ImageView.class);
        target.acceptThemeIcon = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.accept_theme, "field 'acceptThemeIcon'", ImageView.class);
        target.deleteIcon = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.delete_icon, "field 'deleteIcon'", ImageView.class);
        target.proTagImage = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.pro_tag, "field 'proTagImage'", ImageView.class);
        target.fxTagImage = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.fx_tag, "field 'fxTagImage'", ImageView.class);
        target.tag4dImage = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.is4d_tag, "field 'tag4dImage'", ImageView.class);
        target.timeAgoText = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.timeText, "field 'timeAgoText'", MyCustomTextView.class);
        target.imageTime = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.imageTime, "field 'imageTime'", ImageView.class);
        target.addImageLayout = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.add_image, "field 'addImageLayout'", LinearLayout.class);
    }

    @Override
    public void unbind() {

    }
}
