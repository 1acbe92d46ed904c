/*
 * Preference category whose title text takes the color_toolbar color each time its row is bound.
 */
package com.altator.creator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceViewHolder;

public class MyPreferenceCategory extends PreferenceCategory {
    public MyPreferenceCategory(Context context) {
        super(context);
    }

    public MyPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        TextView titleView = (TextView) holder.findViewById(android.R.id.title);
        // Runs after the super binding, so this color replaces the one the style set; the row
        // layout must contain android.R.id.title, or titleView is null and this line throws.
        titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_toolbar));
    }
}
