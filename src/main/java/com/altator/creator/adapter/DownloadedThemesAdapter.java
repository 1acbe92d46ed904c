/*
 * Shows installed themes in a RecyclerView grid, one row per SearchResult in the given list, each
 * with a local thumbnail, a title, and edit and delete buttons. onCreateViewHolder inflates a row
 * and ListItemViewHolder binds its views. onBindViewHolder loads the thumbnail from the app's
 * external files folder and sets three click listeners. A row tap works out the ad requirements
 * through the hosting OpenActivity and opens the preview; edit hands the theme to
 * ThemeActionListener; delete asks for confirmation, removes the theme through OpenActivity,
 * reports to GridItemListener and redraws. The context must be an OpenActivity, because the tap
 * and delete paths cast it.
 */
package com.altator.creator.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.altator.creator.OpenActivity;
import com.altator.creator.R;
import com.altator.creator.SearchResult;
import com.altator.creator.utils.GridItemListener;
import com.altator.creator.utils.MyCustomTextView;

import java.io.File;
import java.util.List;

public class DownloadedThemesAdapter extends RecyclerView.Adapter<DownloadedThemesAdapter.ListItemViewHolder> {
    private final Context context;
    /**
     * Root of the app-specific external storage, read once in the constructor; thumbnails are
     * looked up under its parallax subfolder.
     */
    private final File themesDir;
    /**
     * Stored by reference, not copied, so this adapter and the caller share the same items;
     * getItemCount and the delete handler read it directly.
     */
    private List<SearchResult> themes;
    private final GridItemListener gridItemListener;
    private final ThemeActionListener editListener;

    public DownloadedThemesAdapter(Context context, GridItemListener gridItemListener, List<SearchResult> list, ThemeActionListener editListener) {
        this.themes = list;
        this.context = context;
        this.gridItemListener = gridItemListener;
        this.editListener = editListener;
        themesDir = context.getExternalFilesDir(null);
    }

    /**
     * Its fields are filled by ButterKnife.bind in the constructor, so they are set before
     * onBindViewHolder uses them.
     */
    public static final class ListItemViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.image) AppCompatImageView themeImage;
        @BindView(R.id.image_trash) ImageView deleteImage;
        @BindView(R.id.edit_image) ImageView editImage;
        @BindView(R.id.themeNameText) MyCustomTextView themeName;
        @BindView(R.id.downloaded_themes_item_layout) RelativeLayout layout;

        public ListItemViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    @Override
    public void onBindViewHolder(ListItemViewHolder holder, final int position) {

        final SearchResult theme = themes.get(position);

        // A row whose theme or folder name is null gets no thumbnail, title or listeners from this
        // call.
        if (theme == null) {
            return;
        }

        if(theme != null && theme.getFolderName() == null) {
            return;
        }

        // Example: folder name 42 gives <external files dir>/parallax/42/thumb.jpg.
        String mPath = themesDir.getAbsolutePath() + "/parallax/" + theme.getFolderName() + "/thumb.jpg";

        final File file = new File(mPath);
        // NO_CACHE and NO_STORE make Picasso skip its memory cache for both reading and writing,
        // so a thumbnail rewritten on disk is decoded again. fit waits until the ImageView has a
        // size, and centerCrop then fills it.
        Picasso.get().load(file).fit().memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).centerCrop().into(holder.themeImage);

        holder.themeName.setText(theme.getTitle());

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean needsRewardedAd = false;
                boolean showInterstitialAd = false;
                // Folder names may end in .zip: 42.zip becomes 42 and parses to theme id 42, while
                // a non-numeric name ends the tap without opening anything.
                String folderName = theme.getFolderName().replace(".zip", "");
                int themeId;

                try {
                    themeId = Integer.parseInt(folderName);
                } catch (NumberFormatException e) {
                    return;
                }

                // Decide whether opening the theme needs a rewarded ad or shows an interstitial instead
                if (context != null) {
                    // Ids 1 to 999 ask by grid position alone; every other id, including zero and
                    // negatives, asks with both the id and the position.
                    if(themeId > 0 && themeId < 1000) {
                        needsRewardedAd = ((OpenActivity) context).needsRewardedAdForPosition(position);
                    } else {
                        needsRewardedAd = ((OpenActivity) context).needsRewardedAd(themeId, position);
                    }
                    // The decision goes into the static OpenActivity.needsAdReward, and
                    // setNeedsReward below reads it back from that field rather than from the
                    // local.
                    OpenActivity.needsAdReward = needsRewardedAd;

                    // An interstitial is only considered when no rewarded ad is needed, so both
                    // never apply to one tap.
                    if(!needsRewardedAd) {
                        showInterstitialAd = ((OpenActivity)context).shouldShowInterstitial(themeId, position);
                    }
                }

                if (showInterstitialAd) {
                    // new Handler() binds to the calling thread's looper, which is the UI thread
                    // in a click. openPreview, called right after, therefore runs before the
                    // delayed interstitial, which is skipped for pro themes.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            if (theme.getIsPro() == 0) {
                                ((OpenActivity)context).showInterstitialAd();
                            }
                        }
                    }, 200);
                }
                theme.setNeedsReward(OpenActivity.needsAdReward);
                ((OpenActivity) context).openPreview(theme, true);
            }
        });

        holder.editImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the raw folder name, with any .zip suffix, to the edit listener.
                editListener.editTheme(theme.getFolderName(), theme.getTitle(), theme.getSpecialFx());
            }
        });
        holder.deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is deleted until the user confirms; the negative button only closes the
                // dialog.
                new AlertDialog.Builder(context)
                        .setTitle("Delete theme")
                        .setMessage("Do you want really want to delete this theme?")
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Uses the same .zip stripping as the tap handler; a non-numeric
                                // name leaves the theme and the list untouched.
                                String folderName = theme.getFolderName().replace(".zip", "");
                                try {
                                    int themeId = Integer.parseInt(folderName);
                                    ((OpenActivity) context).deleteTheme(themeId, true);
                                    // The entry stays in the list with isDownloaded false, and
                                    // notifyDataSetChanged rebinds every visible row so the grid
                                    // reflects the change.
                                    themes.get(position).setIsDownloaded(false);
                                    gridItemListener.onThemeDeleted(themeId);
                                    notifyDataSetChanged();
                                } catch (NumberFormatException e) {
                                }
                            }})
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }})
                        .show();
            }
        });

    }

    @Override
    public DownloadedThemesAdapter.ListItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing parent still
        // gives the row its layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_downloaded_grid, parent, false);
        return new ListItemViewHolder(v);
    }

    @Override
    public int getItemCount() {
        return this.themes.size();
    }

}
