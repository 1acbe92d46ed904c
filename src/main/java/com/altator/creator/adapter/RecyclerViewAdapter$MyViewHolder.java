package com.altator.creator.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.altator.creator.CustomPreviewView2;
import com.altator.creator.utils.MyCustomTextView;

/**
 * These fields are assigned only by RecyclerViewAdapter$MyViewHolder_ViewBinding. This class sets
 * none of them itself.
 */
class RecyclerViewAdapter$MyViewHolder extends RecyclerView.ViewHolder {

    @BindView CustomPreviewView2 feedImage;
    @BindView ImageView downloadAnimation;
    @BindView ImageView downloadedImage;
    @BindView ImageView squareImage;
    @BindView MyCustomTextView downloadCount;
    @BindView TextView themeAuthor;
    @BindView TextView themeName;
    @BindView TextView timeAgoText;
    @BindView RecyclerView recyclerView;

    protected RecyclerViewAdapter$MyViewHolder() {
        super(null);
    }
}
