/*
 * Shows template thumbnails in a grid for one category chosen at construction, reusing each row
 * view through a ViewHolder kept in its tag. getView hands every position to createOrReuseView,
 * which inflates item_grid_library only for new rows and then calls bindView. bindView shows an
 * add tile for items with thumbnail id 0. Otherwise it loads the thumbnail from the remote base
 * URL and marks it pro-only for non-pro users. In both cases it runs or stops a frame animation
 * depending on whether the item is downloading.
 */
package com.altator.creator.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.altator.creator.BrowseThemesFragment;
import com.altator.creator.R;
import com.altator.creator.SearchResult;
import com.altator.creator.utils.MyCustomTextView;

import java.util.List;

public class LibraryGridAdapter extends ArrayAdapter<SearchResult> {

    private LayoutInflater inflater;
    private boolean isProUser;
    private final int category;

    static class ViewHolder {
        @BindView(R.id.grid_image) ImageView imageView;
        @BindView(R.id.add_image) LinearLayout addImgView;
        @BindView(R.id.grid_download_anim) ImageView downloadAnimation;
        @BindView(R.id.pro_only_text) MyCustomTextView proOnlyText;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    public LibraryGridAdapter(Context context, int textViewResourceId, boolean isProUser, List<SearchResult> list, int category) {
        super(context, textViewResourceId, list);
        this.inflater = LayoutInflater.from(context);
        this.isProUser = isProUser;
        this.category = category;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createOrReuseView(position, convertView, parent);
    }

    private View createOrReuseView(int position, View convertView, ViewGroup parent) {
        View view;
        LibraryGridAdapter.ViewHolder holder;
        if (convertView != null) {
            view = convertView;
            holder = (LibraryGridAdapter.ViewHolder) convertView.getTag();
        } else {
            view = this.inflater.inflate(R.layout.item_grid_library, parent, false);
            holder = new LibraryGridAdapter.ViewHolder(view);
            view.setTag(holder);
        }
        bindView(holder, position);
        return view;
    }

    private void bindView(final ViewHolder holder, int position) {
        final SearchResult item = getItem(position);

        // Thumbnail id 0 marks the add tile; no image is loaded for it and the pro-only label is
        // hidden.
        if(item.getThumbDrawableId() == 0) {
            holder.addImgView.setVisibility(View.VISIBLE);
            holder.proOnlyText.setVisibility(View.GONE);
        } else {
            holder.addImgView.setVisibility(View.GONE);

            // Category 0 holds backgrounds (jpg), 1 layers and anything else tops (png)
            if(this.category == 0) {
                // Example: category 0 with thumbnail id 7 loads baseUrl followed by
                // 3dcreator/templates/backgrounds/small/7.jpg.
                Picasso.get().load(BrowseThemesFragment.baseUrl + "3dcreator/templates/backgrounds/small/" + item.getThumbDrawableId() + ".jpg").config(Bitmap.Config.RGB_565).into(holder.imageView);
            } else if(this.category == 1) {
                Picasso.get().load(BrowseThemesFragment.baseUrl + "3dcreator/templates/layers/small/" + item.getThumbDrawableId() + ".png").config(Bitmap.Config.RGB_565).into(holder.imageView);
            } else {
                Picasso.get().load(BrowseThemesFragment.baseUrl + "3dcreator/templates/tops/small/" + item.getThumbDrawableId() + ".png").config(Bitmap.Config.RGB_565).into(holder.imageView);
            }
            // Non-pro users see the pro-only label on every real thumbnail; pro users see it on
            // none.
            if(!this.isProUser) {
                holder.proOnlyText.setVisibility(View.VISIBLE);
            } else {
                holder.proOnlyText.setVisibility(View.GONE);
            }
        }

        // The progress view's drawable must be an AnimationDrawable, or this cast throws
        // ClassCastException. It is read before the downloading check so both branches can act on
        // it.
        AnimationDrawable frameAnimation = (AnimationDrawable) holder.downloadAnimation.getDrawable();
        if (item.isDownloading()) {
            holder.downloadAnimation.setVisibility(View.VISIBLE);
            // setCallback makes frame changes invalidate this ImageView, and setVisible(true,
            // true) resets the animation to its first frame before start runs it.
            frameAnimation.setCallback(holder.downloadAnimation);
            frameAnimation.setVisible(true, true);
            frameAnimation.start();
        } else {
            // setVisible(false, false) stops frame scheduling, so a recycled row does not keep
            // animating for an item that is not downloading.
            frameAnimation.setVisible(false, false);
            holder.downloadAnimation.setVisibility(View.GONE);
        }
    }

}
