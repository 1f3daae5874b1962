/*
 * Stores a ScanResult from the bean package through setTarget; the reference starts null.
 */
package com.cyterex.clean.model.event;

import com.cyterex.clean.model.bean.ScanResult;

public final class ObjectSetter {

    private ScanResult target = null;

    public final void setTarget(ScanResult target) {
        this.target = target;
    }

}
