/*
 * Holds the views of one RecyclerViewAdapter row: the preview, the download animation and status
 * images, the download count, author, title and time, and a nested category list.
 */
package com.altator.creator.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.altator.creator.CustomPreviewView2;
import com.altator.creator.R;
import com.altator.creator.utils.MyCustomTextView;

class RecyclerViewAdapter$MyViewHolder extends RecyclerView.ViewHolder {

    @BindView(R.id.feedImageView) CustomPreviewView2 feedImage;
    @BindView(R.id.grid_download_anim) ImageView downloadAnimation;
    @BindView(R.id.downloaded_image) ImageView downloadedImage;
    @BindView(R.id.square_image) ImageView squareImage;
    @BindView(R.id.download_count) MyCustomTextView downloadCount;
    @BindView(R.id.author_name) TextView themeAuthor;
    @BindView(R.id.theme_name) TextView themeName;
    @BindView(R.id.timeText) TextView timeAgoText;
    @BindView(R.id.categories_recyclerview) RecyclerView recyclerView;

    /**
     * The constructor only passes the row view up; the fields are set when
     * RecyclerViewAdapter$MyViewHolder_ViewBinding runs on this holder, and they stay null until
     * then.
     */
    protected RecyclerViewAdapter$MyViewHolder(View itemView) {
        super(itemView);
    }
}
