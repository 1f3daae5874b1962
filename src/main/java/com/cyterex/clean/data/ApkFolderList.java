package com.cyterex.clean.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Folders, relative to a storage root, where installer files usually land.
 */
public final class ApkFolderList {
    public static List<String> getPaths() {
        List<String> paths = new ArrayList<>();
        paths.add("/Download");
        paths.add("/Bluetooth");
        return paths;
    }
}
