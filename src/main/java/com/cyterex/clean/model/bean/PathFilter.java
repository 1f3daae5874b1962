/*
 * Titled filter with include and exclude path lists as public fields, null until assigned.
 */
package com.cyterex.clean.model.bean;

import java.util.List;

public final class PathFilter {
    public String title;
    public List<String> excludes;
    public List<String> includes;
}
