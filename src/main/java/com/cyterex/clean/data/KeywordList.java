package com.cyterex.clean.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Junk whose name holds one of the keywords is never reported; empty folders whose path holds one
 * of the folder names are never reported. Both lists are empty.
 */
public final class KeywordList {
    public static List<String> getIgnoredKeywords() {
        return new ArrayList<>();
    }

    public static List getIgnoredFolders() {
        return new ArrayList<String>();
    }
}
