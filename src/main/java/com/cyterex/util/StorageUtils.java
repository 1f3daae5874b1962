/*
 * Answers whether removable storage with non-zero capacity is present, reading volume facts by
 * calling methods looked up by name on the volume objects. hasStorage gets volumes from
 * StorageVolumeLister and keeps those for which isRemovableVolume is true. It resolves each path
 * with getVolumePath and sums the capacities from getTotalSize. On API level 10 and below it
 * measures the external storage directory instead. Each helper turns failures into a fixed value
 * (0, false or an empty string) instead of throwing.
 */
package com.cyterex.util;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class StorageUtils
{

    /**
     * 返回存储空间的总容量
     *
     * @param path 路径
     * @return 总容量
     */
    private static long getTotalSize(String path) {
        // Capacity in bytes is block size times block count, both already widened to long before
        // multiplying. For example, 4096-byte blocks times 2,000,000 blocks gives 8,192,000,000,
        // which is beyond int range. Any exception gives 0.
        try {
            StatFs statfs = new StatFs(path);
            long blockCount = statfs.getBlockCount();
            long blockSize = statfs.getBlockSize();
            return blockSize * blockCount;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0L;
    }

    /**
     * 判断可移动存储（旧系统为外部存储）是否有容量
     *
     * @param context 上下文
     * @return 有存储返回true，没有则返回false
     */
    public static boolean hasStorage(Context context)
    {
        boolean result = false;
        try {
            long size = 0l;
            // SDK_INT above 10 means API 11 or later, where the volume list is used.
            if(Build.VERSION.SDK_INT > 10) {
                StorageVolumeLister volumeLister = new StorageVolumeLister(context);
                Object[] volumes = volumeLister.getVolumes();
                if(volumes != null) {
                    for(Object volume: volumes) {
                        if (isRemovableVolume(volume)) {
                            String path = getVolumePath(volume);
                            size += getTotalSize(path);
                        }
                    }
                }
            } else {
                size = getTotalSize(Environment.getExternalStorageDirectory().getPath());
            }
            // Any total above zero counts as present. An exception anywhere in the block leaves
            // the result false.
            if (size != 0) result = true;
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * 判断存储模块是否是模拟存储
     *
     * @param volume 存储模块
     * @return 是模拟存储，则返回true，否则返回false
     */
    public static boolean isEmulatedVolume(Object volume)
    {
        try {
            // Looks up a public no-argument isEmulated on the object's runtime class. A missing
            // method, a failed call, or a null result that fails unboxing inside the try all end
            // in false.
            Method isEmulatedMethod = volume.getClass().getMethod("isEmulated");
            return (Boolean) isEmulatedMethod.invoke(volume);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 获取存储模块的路径
     *
     * @param volume 存储模块
     * @return 存储模块的路径
     */
    public static String getVolumePath(Object volume)
    {
        try {
            // Same lookup pattern for getPath. Any failure returns an empty string rather than
            // null.
            Method getPathMethod = volume.getClass().getMethod("getPath");
            return (String) getPathMethod.invoke(volume);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 判断存储模块是否是可移动存储
     *
     * @param volume 存储模块
     * @return 是可移动存储，则返回true，否则返回false
     */
    public static boolean isRemovableVolume(Object volume)
    {
        try {
            // Same lookup pattern for isRemovable. Any failure, including a null result that fails
            // unboxing, counts as not removable.
            Method isRemovableMethod = volume.getClass().getMethod("isRemovable");
            return (Boolean) isRemovableMethod.invoke(volume);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
