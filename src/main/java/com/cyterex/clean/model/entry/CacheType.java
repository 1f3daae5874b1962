/*
 * Kinds of junk cache with int codes 0 to 10 and 41; the code has no accessor here. JunkList gives
 * AppCache and CustomFolder special handling.
 */
package com.cyterex.clean.model.entry;

public enum CacheType {
    SimpleCache(0),
    AppCache(1),
    EmptyFolder(2),
    ThumbnailFolder(3),
    CustomFolder(4),
    LogFolder(5),
    TempFolder(6),
    SystemCache(7),
    SUB_TPYE_8(8),
    BrowserHistroy(9),
    SUB_TPYE_10(10),
    UserJunk(41);

    private int value;

    CacheType(int value) {
        this.value = value;
    }
}
