package com.cyterex.clean.filter;

import com.cyterex.clean.data.ApkFolderList;

import java.util.ArrayList;
import java.util.List;

/**
 * Exclusion lists: lower-case keywords of folders never reported, relative folders the leftover
 * observer does not watch; getPaths gives the folders searched for installer files.
 */
public final class ExcludeList {
    public static List<String> getKeywords() {
        return new ArrayList<>();
    }

    public static List<String> getExcludedPaths() {
        return new ArrayList<>();
    }

    public static List<String> getPaths() {
        return ApkFolderList.getPaths();
    }
}
