/*
 * Carries one theme between screens as a Parcelable. The Parcel constructor must read the fields
 * in exactly the order and types that writeToParcel writes them; otherwise every later field
 * shifts. The transient flags hold per-device state: a reflective JSON mapper that honours the
 * keyword skips them, but they still travel in the parcel.
 */
package com.altator.creator;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One theme, as the theme server's JSON lists it (field names are the JSON names), as the grids
 * show it and as intents carry it. A library tile is a SearchResult with a category and a
 * thumbDrawableId (the template's number).
 */
public class SearchResult implements Parcelable {
    private String folderName;
    private String title;
    private String description;
    /**
     * An int rather than a boolean; the download broadcast passes it on with 0 as its default.
     */
    private int isPro;
    private int rank;
    private boolean is4D;
    private String imgSrcThumb;
    /** Upload time, in milliseconds since the epoch; null when the list gives none. */
    private Long timeAgo;
    private int blendMode;
    private int blendMode2;
    private int specialFx;
    private int mask1Mode;
    private int mask2Mode;
    private int mask3Mode;
    private String category;
    /**
     * Stays 0 for themes made with the no-argument constructor.
     */
    private int thumbDrawableId;
    private transient boolean needsReward;
    private transient boolean isDownloaded;
    private transient boolean isDownloading;
    private transient boolean myWallpaper;

    public SearchResult() {
    }

    /**
     * Builds a library tile; folderName and the other server fields stay null or zero.
     */
    public SearchResult(String category, String title, int thumbDrawableId, boolean isDownloaded, boolean isDownloading, int isPro) {
        this.category = category;
        this.title = title;
        this.thumbDrawableId = thumbDrawableId;
        this.isDownloaded = isDownloaded;
        this.isDownloading = isDownloading;
        this.isPro = isPro;
    }

    /**
     * Booleans travel as ints, 1 for true and 0 for false.
     */
    protected SearchResult(Parcel in) {
        folderName = in.readString();
        title = in.readString();
        description = in.readString();
        isPro = in.readInt();
        rank = in.readInt();
        is4D = in.readInt() != 0;
        imgSrcThumb = in.readString();
        // readValue and writeValue carry a type tag, so a null timeAgo survives the round trip,
        // which readLong and writeLong could not do.
        timeAgo = (Long) in.readValue(Long.class.getClassLoader());
        blendMode = in.readInt();
        blendMode2 = in.readInt();
        specialFx = in.readInt();
        mask1Mode = in.readInt();
        mask2Mode = in.readInt();
        mask3Mode = in.readInt();
        category = in.readString();
        thumbDrawableId = in.readInt();
        needsReward = in.readInt() != 0;
        isDownloaded = in.readInt() != 0;
        isDownloading = in.readInt() != 0;
        myWallpaper = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(folderName);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeInt(isPro);
        dest.writeInt(rank);
        dest.writeInt(is4D ? 1 : 0);
        dest.writeString(imgSrcThumb);
        dest.writeValue(timeAgo);
        dest.writeInt(blendMode);
        dest.writeInt(blendMode2);
        dest.writeInt(specialFx);
        dest.writeInt(mask1Mode);
        dest.writeInt(mask2Mode);
        dest.writeInt(mask3Mode);
        dest.writeString(category);
        dest.writeInt(thumbDrawableId);
        // The transient flags are parcelled too, so a theme's download state reaches the receiving
        // screen.
        dest.writeInt(needsReward ? 1 : 0);
        dest.writeInt(isDownloaded ? 1 : 0);
        dest.writeInt(isDownloading ? 1 : 0);
        dest.writeInt(myWallpaper ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by name when it rebuilds a SearchResult from a Parcel.
     */
    public static final Creator<SearchResult> CREATOR = new Creator<SearchResult>() {
        @Override
        public SearchResult createFromParcel(Parcel in) {
            return new SearchResult(in);
        }

        @Override
        public SearchResult[] newArray(int size) {
            return new SearchResult[size];
        }
    };

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getIsPro() {
        return isPro;
    }

    public void setIsPro(int isPro) {
        this.isPro = isPro;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    /**
     * No setter exists; the value comes from a parcel or from the fields being filled directly.
     */
    public boolean is4D() {
        return is4D;
    }

    public String getImgSrcThumb() {
        return imgSrcThumb;
    }

    public Long getTimeAgo() {
        return timeAgo;
    }

    public int getBlendMode() {
        return blendMode;
    }

    public int getBlendMode2() {
        return blendMode2;
    }

    public int getSpecialFx() {
        return specialFx;
    }

    public int getMask1Mode() {
        return mask1Mode;
    }

    public int getMask2Mode() {
        return mask2Mode;
    }

    public int getMask3Mode() {
        return mask3Mode;
    }

    public int getThumbDrawableId() {
        return thumbDrawableId;
    }

    public boolean isNeedsReward() {
        return needsReward;
    }

    public void setNeedsReward(boolean needsReward) {
        this.needsReward = needsReward;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public void setIsDownloaded(boolean isDownloaded) {
        this.isDownloaded = isDownloaded;
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    public void setDownloading(boolean isDownloading) {
        this.isDownloading = isDownloading;
    }

    public boolean isMyWallpaper() {
        return myWallpaper;
    }

    public void setMyWallpaper(boolean myWallpaper) {
        this.myWallpaper = myWallpaper;
    }
}
