/*
 * Named task with a command string and an enabled flag, all public mutable fields.
 */
package com.cyterex.clean.model.bean;

public final class TaskInfo {
    public String command;
    public boolean enabled;
    public String name;
}
