/*
 * Exposes a private ArrayList of ScanGroup entries through getTasks, returning the field's
 * reference directly.
 */
package com.cyterex.clean.model.event;

import com.cyterex.clean.model.bean.ScanGroup;

import java.util.ArrayList;

public final class TaskList {

    public final ArrayList<ScanGroup> getTasks() {
        return tasks;
    }

    private ArrayList<ScanGroup> tasks;

}
