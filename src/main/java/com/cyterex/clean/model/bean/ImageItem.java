/*
 * Media item record holding path, name, title, duration, modification time, a thumbnail bitmap,
 * pixel data, color count, score and rank, plus checked and selected flags. It is Serializable,
 * but the thumbnail is transient and skipped. Natural ordering compares modification times, oldest
 * first.
 */
package com.cyterex.clean.model.bean;

import android.graphics.Bitmap;

public final class ImageItem implements Comparable<Object>, java.io.Serializable {
    private boolean checked;
    private int colorCount;
    long duration = 0;
    private long modifiedTime;
    String name;
    String path;
    /**
     * The array is stored and returned by reference, so edits through getPixels change this item's
     * data.
     */
    private int[] pixels;
    /**
     * Starts at -1 rather than 0 until setRank is called.
     */
    long rank = -1;
    private double score;
    boolean selected;
    /**
     * Transient, so Java serialization does not write it, and a deserialized item has a null
     * thumbnail until it is set again.
     */
    private transient Bitmap thumbnail;
    String title;

    @Override
    public int compareTo(Object obj) {
        // The cast throws ClassCastException when the argument is not an ImageItem.
        return compareByModifiedTime((ImageItem) obj);
    }

    public final int compareByModifiedTime(ImageItem imageItem) {
        // Returns 1 when this item is newer and -1 otherwise, never 0. Example: times 200 and 100
        // give 100 > 0, so 1. Times 100 and 200 give -1, and equal times 100 and 100 also give -1.
        return this.modifiedTime - imageItem.modifiedTime > 0 ? 1 : -1;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String str) {
        this.title = str;
    }

    public final long getDuration() {
        return this.duration;
    }

    public final void setDuration(long j) {
        this.duration = j;
    }

    public final String getPath() {
        return this.path;
    }

    public final void setPath(String str) {
        this.path = str;
    }

    public final Bitmap getThumbnail() {
        return this.thumbnail;
    }

    public final void setThumbnail(Bitmap bitmap) {
        this.thumbnail = bitmap;
    }

    public final int[] getPixels() {
        return this.pixels;
    }

    public final void setPixels(int[] iArr) {
        this.pixels = iArr;
    }

    public final long getModifiedTime() {
        return this.modifiedTime;
    }

    public final void setModifiedTime(long j) {
        this.modifiedTime = j;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String str) {
        this.name = str;
    }

    public final long getRank() {
        return this.rank;
    }

    public final void setRank(long j) {
        this.rank = j;
    }

    public final double getScore() {
        return this.score;
    }

    public final void setScore(double d) {
        this.score = d;
    }

    public final int getColorCount() {
        return this.colorCount;
    }

    public final void setColorCount(int i) {
        this.colorCount = i;
    }

    public final boolean isSelected() {
        return this.selected;
    }

    public final void setSelected(boolean z) {
        this.selected = z;
    }

    public final boolean isChecked() {
        return this.checked;
    }

    public final void setChecked(boolean z) {
        this.checked = z;
    }
}
