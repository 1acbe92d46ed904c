package com.altator.creator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The feed image type that RecyclerViewAdapter$MyViewHolder names.
 */
public class CustomPreviewView2 extends ImageView {
    public CustomPreviewView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
