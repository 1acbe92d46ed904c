/*
 * Fills the nine view fields of a RecyclerViewAdapter$MyViewHolder from a row view by id, casting
 * each view to the field's type.
 */
package com.altator.creator.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.altator.creator.CustomPreviewView2;
import com.altator.creator.R;
import com.altator.creator.utils.MyCustomTextView;

public class RecyclerViewAdapter$MyViewHolder_ViewBinding implements Unbinder {
    /**
     * Every lookup is optional: an id missing from the layout leaves its field null instead of
     * throwing, so layouts without some of these views can still be bound, and code reading the
     * fields must check for null. A view that is found but has the wrong type still throws
     * IllegalStateException.
     */
    public RecyclerViewAdapter$MyViewHolder_ViewBinding(RecyclerViewAdapter$MyViewHolder target, View view) {
        target.downloadAnimation = butterknife.internal.Utils.findOptionalViewAsType(view, R.id.grid_download_anim, "field 'downloadAnimation'", ImageView.class);
        target.squareImage = butterknife.internal.Utils.findOptionalViewAsType(view, R.id.square_image, "field 'squareImage'", ImageView.class);
        target.feedImage = butterknife.internal.Utils.findOptionalViewAsType(view, R.id.feedImageView, "field 'feedImage'", CustomPreviewView2.class);
        target.downloadedImage = butterknife.internal.Utils.findOptionalViewAsType(view, R.id.downloaded_image, "field 'downloadedImage'", ImageView.class);
        target.themeName = butterknife.internal.Utils.findOptionalViewAsType(view, R.id.theme_name, "field 'themeName'", TextView.class);
        target.themeAuthor = butterknife.internal.Utils.findOptionalViewAsType(view, R.id.author_name, "field 'themeAuthor'", TextView.class);
        target.timeAgoText = butterknife.internal.Utils.findOptionalViewAsType(view, R.id.timeText, "field 'timeAgoText'", TextView.class);
        target.downloadCount = butterknife.internal.Utils.findOptionalViewAsType(view, R.id.download_count, "field 'downloadCount'", MyCustomTextView.class);
        target.recyclerView = butterknife.internal.Utils.findOptionalViewAsType(view, R.id.categories_recyclerview, "field 'recyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {

    }
}
