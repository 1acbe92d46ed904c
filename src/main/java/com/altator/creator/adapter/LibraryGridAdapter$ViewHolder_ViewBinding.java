/*
 * Fills the four view fields of a LibraryGridAdapter row holder by finding each id in the row view
 * and casting the view to the field's type.
 */
package com.altator.creator.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Unbinder;

import com.altator.creator.R;
import com.altator.creator.utils.MyCustomTextView;

public class LibraryGridAdapter$ViewHolder_ViewBinding implements Unbinder {
    /**
     * The lookups are required: IllegalStateException naming the field is thrown if
     * item_grid_library lacks an id or the view has another type.
     */
    public LibraryGridAdapter$ViewHolder_ViewBinding(LibraryGridAdapter.ViewHolder target, View view) {
        target.imageView = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.grid_image, "field 'imageView'", ImageView.class);
        target.addImgView = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.add_image, "field 'addImgView'", LinearLayout.class);
        target.downloadAnimation = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.grid_download_anim, "field 'downloadAnimation'", ImageView.class);
        target.proOnlyText = butterknife.internal.Utils.findRequiredViewAsType(view, R.id.pro_only_text, "field 'proOnlyText'", MyCustomTextView.class);
    }

    @Override
    public void unbind() {

    }
}
