package com.altator.creator.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.altator.creator.OpenActivity;

/**
 * A TextView drawn in OpenActivity.robotoBoldTypeface (assets roboto-bold.ttf), loaded here if a
 * view is inflated before OpenActivity has loaded it.
 */
public class MyCustomBoldTextView extends AppCompatTextView {
    public MyCustomBoldTextView(Context context) {
        this(context, null);
    }

    public MyCustomBoldTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (OpenActivity.robotoBoldTypeface == null) {
            OpenActivity.robotoBoldTypeface = Typeface.createFromAsset(context.getAssets(), "roboto-bold.ttf");
        }
        setTypeface(OpenActivity.robotoBoldTypeface);
    }
}
