/*
 * Wraps one ProcessInfo given at construction and returns the same reference, so later changes to
 * it show through.
 */
package com.cyterex.clean.model.event;

import com.cyterex.clean.model.bean.ProcessInfo;

public class ProcessInfoHolder {
    private ProcessInfo info;

    public ProcessInfoHolder(ProcessInfo processInfo) {
        this.info = processInfo;
    }

    public ProcessInfo getInfo() {
        return this.info;
    }
}
