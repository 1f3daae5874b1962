package com.cyterex.clean.model.bean;

/**
 * A storage volume under the SD speed test: its root path and type ("internal" / "external"),
 * and the speeds the test measures.
 */
public final class SDCard {

    public String rootPath;

    public String type;

    public String readSpeed;
    public String writeSpeed;

    public int readSpeedTotal;
    public int writeSpeedTotal;
}
