package com.cyterex.util;

/**
 * Stores the singleton instances
 */
final class SharedInstances {
    /**
     * Created when the class first loads. Every caller then shares this one ToastUtil.
     */
    static ToastUtil store = new ToastUtil();
}
