/*
 * Feeds a grid of SearchResult themes to an AdapterView through ArrayAdapter, reusing row views
 * through a ViewHolder kept in each view's tag. getView passes every position to
 * createOrReuseView, which inflates item_grid_image only when no convertView is offered and then
 * calls bindHolder. bindHolder either shows the add-image tile for the user's own wallpaper entry,
 * or shows the thumbnail with time, 4D, pro, download-progress and delete indicators taken from
 * the item's flags. The delete icon asks for confirmation, removes the theme through the hosting
 * OpenActivity, tells GridItemListener and refreshes the grid, so the context must be an
 * OpenActivity.
 */
package com.altator.creator.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.altator.creator.OpenActivity;
import com.altator.creator.R;
import com.altator.creator.SearchResult;
import com.altator.creator.ThemeCallback;
import com.altator.creator.ThemeLoadCallback;
import com.altator.creator.TimeFormatter;
import com.altator.creator.utils.GridItemListener;
import com.altator.creator.utils.MyCustomTextView;

import java.util.List;

public class GridAdapter extends ArrayAdapter<SearchResult> {

    private LayoutInflater inflater;
    private final GridItemListener gridItemListener;
    private final Context context;

    /**
     * The list goes to ArrayAdapter, whose getItem serves bindHolder.
     */
    public GridAdapter(Context context, int textViewResourceId, boolean isBrowseTab, List<SearchResult> list, ThemeLoadCallback callback, GridItemListener gridItemListener, ThemeCallback themeCallback) {
        super(context, textViewResourceId, list);
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.gridItemListener = gridItemListener;
    }

    /**
     * Its fields are filled by ButterKnife.bind in the constructor, and each row view holds
     * exactly one holder as its tag.
     */
    static class ViewHolder {
        @BindView(R.id.cv) CardView cardView;
        @BindView(R.id.grid_image) ImageView imageView;
        @BindView(R.id.progress_bar) FrameLayout downloadAnimation;
        @BindView(R.id.generate_thumb) ImageView generateThumbImage;
        @BindView(R.id.accept_theme) ImageView acceptThemeIcon;
        @BindView(R.id.delete_icon) ImageView deleteIcon;
        @BindView(R.id.pro_tag) ImageView proTagImage;
        @BindView(R.id.fx_tag) ImageView fxTagImage;
        @BindView(R.id.is4d_tag) ImageView tag4dImage;
        @BindView(R.id.timeText) MyCustomTextView timeAgoText;
        @BindView(R.id.imageTime) ImageView imageTime;
        @BindView(R.id.add_image) LinearLayout addImageLayout;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return createOrReuseView(position, convertView, parent);
    }

    private View createOrReuseView(int position, View convertView, ViewGroup parent) {
        View view;
        GridAdapter.ViewHolder holder;
        // A recycled view already carries its holder in the tag, so only new rows pay for
        // inflation and view lookups. This works because every inflated view gets setTag before it
        // is returned.
        if (convertView != null) {
            view = convertView;
            holder = (GridAdapter.ViewHolder) convertView.getTag();
        } else {
            view = this.inflater.inflate(R.layout.item_grid_image, parent, false);
            holder = new GridAdapter.ViewHolder(view);
            view.setTag(holder);
        }
        // Binding runs for new and recycled views alike, because a reused view keeps the state its
        // previous item left.
        bindHolder(holder, position);
        return view;
    }

    private void bindHolder(final ViewHolder holder, int position) {
        final SearchResult item = getItem(position);

        // The user's own wallpaper entry shows only the add-image tile; the card, the image and
        // the time, 4D, progress, pro and delete indicators are hidden.
        if(item.isMyWallpaper()) {
            holder.cardView.setVisibility(View.GONE);
            holder.imageTime.setVisibility(View.GONE);
            holder.addImageLayout.setVisibility(View.VISIBLE);
            holder.timeAgoText.setVisibility(View.GONE);
            holder.tag4dImage.setVisibility(View.GONE);
            holder.downloadAnimation.setVisibility(View.GONE);
            holder.proTagImage.setVisibility(View.GONE);
            holder.deleteIcon.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.GONE);
        } else {
            holder.cardView.setVisibility(View.VISIBLE);
            holder.imageView.setVisibility(View.VISIBLE);
            holder.cardView.setCardBackgroundColor(this.context.getColor(R.color.color_transparent));
            holder.addImageLayout.setVisibility(View.GONE);

            if(item.is4D()) {
                holder.tag4dImage.setVisibility(View.VISIBLE);
            } else {
                holder.tag4dImage.setVisibility(View.GONE);
            }

            // RGB_565 decodes without alpha at two bytes per pixel, half of ARGB_8888, which
            // lowers the memory cost of many grid thumbnails.
            Picasso.get().load(item.getImgSrcThumb()).config(Bitmap.Config.RGB_565).into(holder.imageView);

            // The text and the clock icon appear together only when the item has a time value;
            // otherwise both are hidden.
            if (holder.timeAgoText != null && item.getTimeAgo() != null) {
                String timeAgo = "" + TimeFormatter.formatTimeAgo(item.getTimeAgo());
                holder.timeAgoText.setText(timeAgo);
                holder.timeAgoText.setVisibility(View.VISIBLE);
                holder.imageTime.setVisibility(View.VISIBLE);
            } else {
                holder.timeAgoText.setVisibility(View.GONE);
                holder.imageTime.setVisibility(View.GONE);
            }

            // This branch hides the progress view, but the isDownloading check right after decides
            // it last: an item that is both downloaded and downloading shows the delete icon and
            // the progress view.
            if (item.isDownloaded()) {
                holder.deleteIcon.setVisibility(View.VISIBLE);
                holder.downloadAnimation.setVisibility(View.GONE);
            } else {
                holder.deleteIcon.setVisibility(View.GONE);
            }

            if (item.isDownloading()) {
                holder.downloadAnimation.setVisibility(View.VISIBLE);
            } else {
                holder.downloadAnimation.setVisibility(View.GONE);
            }

            // Any isPro value above zero counts as pro.
            if (item.getIsPro() > 0) {
                holder.proTagImage.setVisibility(View.VISIBLE);
            } else {
                holder.proTagImage.setVisibility(View.GONE);
            }


            // A fresh listener is attached on every bind so it captures the current item, not the
            // one a recycled view showed before.
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(context)
                            .setTitle("Delete theme")
                            .setMessage("Do you want really want to delete this theme?")
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The folder name must be a plain integer string here;
                                    // anything else makes Integer.parseInt throw
                                    // NumberFormatException.
                                    int themeId = Integer.parseInt(item.getFolderName());
                                    ((OpenActivity) context).deleteTheme(themeId, true);
                                    // The item stays in the list marked not downloaded, and
                                    // notifyDataSetChanged redraws the grid so its delete icon is
                                    // hidden.
                                    item.setIsDownloaded(false);
                                    gridItemListener.onThemeDeleted(themeId);
                                    notifyDataSetChanged();
                                }})
                            .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }})
                            .show();
                }
            });
        }
    }

}
