/*
 * Junk categories, each with an int code returned by getValue; codes run 0 to 10 and then 22 and
 * 23, so they are not contiguous. JunkList.addChild dedupes APK and ResidualJunk entries by their
 * own rules.
 */
package com.cyterex.clean.model.entry;

public enum JunkCategory {
    TPYE_0(0),
    APK(1),
    SimpleFileJunk(2),
    TPYE_3(3),
    MemoryJunk(4),
    ResidualJunk(5),
    TPYE_6(6),
    TPYE_7(7),
    TPYE_8(8),
    TPYE_9(9),
    Folder(10),
    TPYE_22(22),
    TPYE_23(23);

    private int value;

    JunkCategory(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
