/*
 * Named time span with a duration and optional start and end times.
 */
package com.cyterex.clean.model.bean;

public final class TimeRange {
    private long duration;

    /**
     * Boxed Long, so a missing bound can be null; the getters then return null, and unboxing that
     * into a long throws NullPointerException.
     */
    private Long startTime;

    private Long endTime;
    private String name;

    /**
     * Leaves name, startTime and endTime null and duration at 0.
     */
    public TimeRange() {
    }

    /**
     * Stores the values as given; duration is not derived from the two bounds or checked against
     * them.
     */
    public TimeRange(String str, long j, Long l, Long l2) {
        this.name = str;
        this.duration = j;
        this.startTime = l;
        this.endTime = l2;
    }

    public final String getName() {
        return this.name;
    }

    public final void setName(String str) {
        this.name = str;
    }

    public final long getDuration() {
        return this.duration;
    }

    public final void setDuration(long j) {
        this.duration = j;
    }

    public final Long getStartTime() {
        return this.startTime;
    }

    public final void setStartTime(Long l) {
        this.startTime = l;
    }

    public final Long getEndTime() {
        return this.endTime;
    }

    public final void setEndTime(Long l) {
        this.endTime = l;
    }

}
