/*
 * Public mutable holder for one name string, initially null.
 */
package com.cyterex.clean.model.event;

public final class NameHolder2 {
    public String name;
}
