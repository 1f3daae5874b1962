/*
 * Fetches the platform's storage volume list by calling getVolumeList on the StorageManager
 * through reflection. The constructor resolves the service and the method once. getVolumes invokes
 * that method and returns the raw array, or null if the lookup or the call failed.
 */
package com.cyterex.util;

import android.content.Context;
import android.os.storage.StorageManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class StorageVolumeLister
{
    /**
     * 上下文
     */
    private Context context;
    private StorageManager storageManager;
    private Method getVolumeListMethod;

    /**
     * 构造方法
     *
     * @param context 上下文
     */
    public StorageVolumeLister(Context context)
    {
        this.context = context;
        // With a null context both fields stay null. getVolumes then fails inside its try and
        // returns null.
        if(this.context != null) {
            storageManager = (StorageManager) this.context.getSystemService(Context.STORAGE_SERVICE);
            try {
                getVolumeListMethod = storageManager.getClass().getMethod("getVolumeList");
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取存储模块列表
     *
     * @return 存储模块列表，失败返回null
     */
    public Object[] getVolumes()
    {
        try {
            // The result is cast to Object[], so callers read each element only through
            // reflection.
            return (Object[]) getVolumeListMethod.invoke(storageManager);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
