/*
 * Holds one FileGroup reference with a getter and setter; it starts null.
 */
package com.cyterex.clean.model.event;

import com.cyterex.clean.model.entry.FileGroup;

public final class ModelRef {
    public final FileGroup getRef() {
        return ref;
    }

    public final void setRef(FileGroup ref) {
        this.ref = ref;
    }

    private FileGroup ref;
}
