package com.altator.creator.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.altator.creator.OpenActivity;

/**
 * A TextView drawn in OpenActivity.gameTypeface (assets game2.ttf), loaded here if a view is
 * inflated before OpenActivity has loaded it.
 */
public class MyCustomTextView extends AppCompatTextView {
    public MyCustomTextView(Context context) {
        this(context, null);
    }

    public MyCustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (OpenActivity.gameTypeface == null) {
            OpenActivity.gameTypeface = Typeface.createFromAsset(context.getAssets(), "game2.ttf");
        }
        setTypeface(OpenActivity.gameTypeface);
    }
}
