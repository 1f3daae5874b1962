package com.cyterex.util;

public abstract class FlashController {
    /**
     * Releases the camera if the flash is off.
     */
    public abstract void refresh();

    /**
     * The implementations differ. The Camera2 one turns the torch off on false, while the legacy
     * one ignores the argument and always turns it on.
     */
    public abstract void setTorch(boolean enabled);

    /**
     * Forces flash to be turned off.
     */
    public abstract void turnOff();

    /**
     * Turns off the flash and releases all resources held.
     */
    public abstract void release();

}
