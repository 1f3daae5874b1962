/*
 * Plain holder of three public string fields, name, value and label, with no behaviour.
 */
package com.cyterex.clean.model.entry;

public final class KeyValueEntry {

    public String name;

    public String value;

    public String label;

}
