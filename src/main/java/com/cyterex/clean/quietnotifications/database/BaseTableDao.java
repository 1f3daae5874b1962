/*
 * Common base for the table DAOs: all subclasses share one static SQLiteOpenHelper, and
 * JunkCheckDao and NetworkProtectDao lock on it and keep their last opened database in db.
 */
package com.cyterex.clean.quietnotifications.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;
import java.util.Set;

/**
 * 基础数据库操作类
 *
 */
public abstract class BaseTableDao implements Table {

    private static Set daos = new HashSet();
    private static int openCount = 0;
    /**
     * Read once at class load, so DatabaseHolder.init must have run before any DAO class is first
     * used.
     */
    protected static SQLiteOpenHelper helper = DatabaseHolder.getInstance().getHelper();

    protected SQLiteDatabase db;

    /**
     * 释放数据库操作后保证数据库关闭
     */
    public void release() {
        daos.remove(this);
        // The shared counter never drops below zero, and this DAO's database closes only when the
        // counter is zero.
        if (openCount > 0) {
            openCount--;
        }
        if (isOpen() && openCount == 0) {
            db.close();
        }
    }

    public boolean isOpen() {
        return db != null && db.isOpen();
    }

    /**
     * The shared database helper, null while DatabaseHolder has none.
     */
    public SQLiteOpenHelper getDatabase() {
        return helper;
    }
}
