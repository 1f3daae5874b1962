package com.cyterex.util;

import java.util.regex.Pattern;

/**
 * Matches a storage-relative path against a rule path of the rule database. A rule path matches
 * when it is the same path (case ignored) or a regular expression that matches the whole path.
 */
public class PathMatcher {

    public static boolean matches(String path, String rulePath) {
        if (path == null || rulePath == null) {
            return false;
        }
        if (path.equalsIgnoreCase(rulePath)) {
            return true;
        }
        try {
            return Pattern.compile(rulePath, Pattern.CASE_INSENSITIVE).matcher(path).matches();
        } catch (Exception e) {
            return false;
        }
    }
}
