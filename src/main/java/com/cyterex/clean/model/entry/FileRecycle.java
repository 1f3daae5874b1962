/*
 * Plain record for one recycled file: path, name, thumbnail, a recycled flag and a count. Fields
 * are package-private, so same-package code can read them without the accessors. toString joins
 * path and name, e.g. path "/a/b.jpg" and name "b.jpg" give "FileRecycle:/a/b.jpg|b.jpg".
 */
package com.cyterex.clean.model.entry;

import android.graphics.Bitmap;

public final class FileRecycle {
    String path;
    String name;
    Bitmap thumbnail;
    boolean recycled;
    int count;

    public final Bitmap getThumbnail() {
        return this.thumbnail;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    public final void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setRecycled(boolean recycled) {
        this.recycled = recycled;
    }

    public final String getName() {
        return this.name;
    }

    public final void setPath(String path) {
        this.path = path;
    }

    public final String getPath() {
        return this.path;
    }

    public final int getCount() {
        return this.count;
    }

    public final boolean isRecycled() {
        return this.recycled;
    }

    @Override
    public final String toString() {
        return "FileRecycle:" + this.path + "|" + this.name;
    }
}
