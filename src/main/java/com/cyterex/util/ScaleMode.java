package com.cyterex.util;

/**
 * How a flip animation scales its view while it turns.
 */
public enum ScaleMode {
    /** From the scale factor up to full size. */
    SCALE_UP,
    /** From full size down to the scale factor. */
    SCALE_DOWN,
    /** Down to the scale factor at half time, then back to full size. */
    SCALE_CYCLE;

    /**
     * The scale at interpolated time t (0..1) for a given factor, e.g. SCALE_DOWN with factor 0.75
     * gives 1 at t = 0 and 0.75 at t = 1.
     */
    public float scaleFor(float factor, float t) {
        switch (this) {
            case SCALE_UP:
                return factor + (1f - factor) * t;
            case SCALE_DOWN:
                return 1f - (1f - factor) * t;
            default:
                return t < 0.5f ? 1f - (1f - factor) * t * 2f : factor + (1f - factor) * (t * 2f - 1f);
        }
    }
}
