/*
 * Describes one package entry: label, package and process names, source directory, file path,
 * version code, user id, permission list and icon. It is Serializable, but the icon is transient,
 * so it is not written and is null after deserialization until setIcon is called again.
 */
package com.cyterex.clean.model.bean;

import android.graphics.drawable.Drawable;

import java.io.Serializable;
import java.util.List;

public final class ItemDetails implements Serializable {
    private transient Drawable icon;

    private String sourceDir;
    private int versionCode;
    /**
     * Null until setPermissions is called; the list is kept by reference, so later changes by the
     * caller show through getPermissions.
     */
    private List<String> permissions;

    private String processName;
    private String packageName;

    private String label;

    private String filePath;
    /**
     * Plain int that defaults to 0 until setUserId is called.
     */
    private int userId;

    public final int getVersionCode() {
        return this.versionCode;
    }

    public final void setVersionCode(int i) {
        this.versionCode = i;
    }

    public final String getPackageName() {
        return this.packageName;
    }

    public final Drawable getIcon() {
        return this.icon;
    }

    public final void setIcon(Drawable drawable) {
        this.icon = drawable;
    }

    public final List<String> getPermissions() {
        return this.permissions;
    }

    public final void setPermissions(List<String> list) {
        this.permissions = list;
    }

    public final String getSourceDir() {
        return this.sourceDir;
    }

    public final void setSourceDir(String str) {
        this.sourceDir = str;
    }

    public final String getFilePath() {
        return this.filePath;
    }

    public final void setFilePath(String str) {
        this.filePath = str;
    }

    public final String getLabel() {
        return this.label;
    }

    public final void setLabel(String str) {
        this.label = str;
    }

    public final String getProcessName() {
        return this.processName;
    }

    public final void setProcessName(String str) {
        this.processName = str;
    }

    public final int getUserId() {
        return this.userId;
    }

    public final void setUserId(int i) {
        this.userId = i;
    }
}
