/*
 * Holds a name, path and label, with natural ordering by name.
 */
package com.cyterex.clean.model.bean;

public final class NamedItem implements Comparable<Object> {
    private String label;

    private String name;
    private String path;

    @Override
    public int compareTo(Object obj) {
        return compareByName((NamedItem) obj);
    }

    /**
     * Returns 0 when this name, the other item or its name is null, so such items compare equal to
     * any item. Otherwise String.compareTo orders by UTF-16 code units: "Apple" comes before
     * "apple" because 'A' (65) is below 'a' (97).
     */
    public final int compareByName(NamedItem other) {
        if (this.name == null || other == null || other.getName() == null) {
            return 0;
        }
        return this.name.compareTo(other.getName());
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String str) {
        this.name = str;
    }

    public final String getPath() {
        return this.path;
    }

    public final void setPath(String str) {
        this.path = str;
    }

    public final String getLabel() {
        return this.label;
    }

    public final void setLabel(String str) {
        this.label = str;
    }
}
