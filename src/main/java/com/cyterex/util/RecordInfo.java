/*
 * Plain mutable holder for a path, a width and height, and text metadata.
 */
package com.cyterex.util;

public class RecordInfo {
    public String path;
    public int width;
    public int height;
    public String title;
    public String description;
    public String author;
}
