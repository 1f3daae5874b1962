/*
 * Bundles an include list, an exclude set and a keyword list used for filtering. The constructor
 * stores each collection by reference, so later changes by the caller show through the getters.
 * MODE_INCLUDE and MODE_EXCLUDE are public non-final statics.
 */
package com.cyterex.clean.model.event;

import java.util.List;
import java.util.Set;

public final class FilterConfig {

    public static int MODE_INCLUDE = 1;

    public static int MODE_EXCLUDE = 2;

    private List<String> includes;

    private Set<String> excludes;

    private List<String> keywords;

    public FilterConfig(List<String> includes, Set<String> excludes, List<String> keywords, int mode) {

        this.includes = includes;
        this.excludes = excludes;

        this.keywords = keywords;

    }

    public final List<String> getIncludes() {
        return includes;
    }

    public final Set<String> getExcludes() {
        return excludes;
    }

    public final List<String> getKeywords() {
        return keywords;
    }

}
