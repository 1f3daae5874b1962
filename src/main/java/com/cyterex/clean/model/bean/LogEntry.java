package com.cyterex.clean.model.bean;

public final class LogEntry {
    /**
     * message is null and timestamp zero until assigned.
     */
    public String message;
    public long timestamp;
}
