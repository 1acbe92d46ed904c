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
    public GridAdapter$ViewHolder_ViewBinding(GridAdapter.ViewHolder target, View view) {
        target.cardView = butterknife.internal.Utils.d(view, R.id.cv, "field 'cardView'", CardView.class);
        target.imageView = butterknife.internal.Utils.d(view, R.id.grid_image, "field 'imageView'", ImageView.class);
        target.downloadAnimation = butterknife.internal.Utils.d(view, R.id.progress_bar, "field 'downloadAnimation'", FrameLayout.class);
        target.generateThumbImage = butterknife.internal.Utils.d(view, R.id.generate_thumb, "field 'generateThumbImage'", ImageView.class);
        target.acceptThemeIcon = butterknife.internal.Utils.d(view, R.id.accept_theme, "field 'acceptThemeIcon'", ImageView.class);
        target.deleteIcon = butterknife.internal.Utils.d(view, R.id.delete_icon, "field 'deleteIcon'", ImageView.class);
        target.proTagImage = butterknife.internal.Utils.d(view, R.id.pro_tag, "field 'proTagImage'", ImageView.class);
        target.fxTagImage = butterknife.internal.Utils.d(view, R.id.fx_tag, "field 'fxTagImage'", ImageView.class);
        target.tag4dImage = butterknife.internal.Utils.d(view, R.id.is4d_tag, "field 'tag4dImage'", ImageView.class);
        target.timeAgoText = butterknife.internal.Utils.d(view, R.id.timeText, "field 'timeAgoText'", MyCustomTextView.class);
        target.imageTime = butterknife.internal.Utils.d(view, R.id.imageTime, "field 'imageTime'", ImageView.class);
        target.addImageLayout = butterknife.internal.Utils.d(view, R.id.add_image, "field 'addImageLayout'", LinearLayout.class);
    }
}
