package com.cyterex.clean.model.event;

import com.cyterex.clean.model.bean.UninstallItem;

/**
 * target stays null until setTarget is called.
 */
public final class ObjectSetter {

    private UninstallItem target = null;

    public final void setTarget(UninstallItem target) {
        this.target = target;
    }

}
