/*
 * Keeps one row per PNAME in network_protect_table. A TimeRange's name, duration, start time and
 * end time map onto the PNAME, clean_times, MAX_DOWNLOAD_SPEED and LAST_BOOST_TIME columns, and
 * reads use the same mapping. Each method locks the shared helper, reassigns db and swallows
 * errors. So a failed write acts as a no-op, a failed queryAll returns the rows read so far, and a
 * failed lookup returns null.
 */
package com.cyterex.clean.quietnotifications.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cyterex.clean.model.bean.TimeRange;

import java.util.ArrayList;
import java.util.List;

public final class NetworkProtectDao extends BaseTableDao{
	 @Override
	 public final void createTable(SQLiteDatabase db)
	  {
	    db.beginTransaction();
	    // PNAME is the primary key, so a name appears at most once; clean_times must not be null.
	    String sql = "CREATE TABLE IF NOT EXISTS network_protect_table (PNAME TEXT PRIMARY KEY NOT NULL ," +
	      "clean_times INTEGER NOT NULL ," +
	      "MAX_DOWNLOAD_SPEED INTEGER," +
	      "LAST_BOOST_TIME INTEGER)";
	    db.execSQL(sql);
	    db.setTransactionSuccessful();
	    db.endTransaction();
	  }
	  
	  public final void insertItem(TimeRange item)
	  {
	    synchronized (helper)
	    {
	      db = helper.getWritableDatabase();
	      db.beginTransaction();
	      try
	      {
	        ContentValues cv = new ContentValues();
	        cv.put("PNAME", item.getName());
	        cv.put("clean_times", Long.valueOf(item.getDuration()));
	        cv.put("MAX_DOWNLOAD_SPEED", item.getStartTime());
	        cv.put("LAST_BOOST_TIME", item.getEndTime());
	        // insert reports a clash with an existing PNAME by returning -1 rather than throwing.
	        // A duplicate name therefore keeps the old row, and the transaction still commits.
	        db.insert("network_protect_table", null, cv);
	        db.setTransactionSuccessful();
	      }
	      catch (Exception e)
	      {
	      }
	      finally
	      {
	        db.endTransaction();
	      }
	    }
	  }
	  
	  public final void deleteItem(TimeRange item)
	  {
	    // Matches on the name alone; the other TimeRange fields play no part.
	    String sql = "DELETE FROM " + "network_protect_table" + 
	      " WHERE " + "PNAME" + " = ?";
	    synchronized (helper)
	    {
	      db = helper.getWritableDatabase();
	      db.beginTransaction();
	      try
	      {
	        db.execSQL(sql, new Object[] { item.getName() });
	        db.setTransactionSuccessful();
	      }
	      catch (Exception e) {}finally
	      {
	        db.endTransaction();
	      }
	    }
	  }
	  
	  public final List<TimeRange> queryAll()
	  {
	    List<TimeRange> items = new ArrayList();
	    Cursor cursor = null;
	    synchronized (helper)
	    {
	      try
	      {
	        db = helper.getReadableDatabase();
	        cursor = db.rawQuery("select * from network_protect_table", null);
	        if (cursor != null)
	        {
	          while (cursor.moveToNext())
	          {
	        	TimeRange item = new TimeRange();
	        	item.setName(cursor.getString(cursor.getColumnIndex("PNAME")));
	        	item.setDuration(cursor.getLong(cursor.getColumnIndex("clean_times")));
	        	item.setStartTime(Long.valueOf(cursor.getLong(cursor.getColumnIndex("MAX_DOWNLOAD_SPEED"))));
	        	item.setEndTime(Long.valueOf(cursor.getLong(cursor.getColumnIndex("LAST_BOOST_TIME"))));
	            items.add(item);
	          }
	        }
	      }
	      catch (Exception e)
	      {
	      }
	      finally
	      {
	        // Closed in finally, so the cursor is released even when reading a row throws.
	        if (cursor != null) {
	          cursor.close();
	        }
	      }
	    }
	    return items;
	  }
	  
	  public final TimeRange findByPname(String pName)
	  {
	    Cursor cursor = null;
	    TimeRange item = null;
	    synchronized (helper)
	    {
	      try
	      {
	        db = helper.getReadableDatabase();
	        // The name is bound as a parameter. Since PNAME is the primary key, at most one row
	        // matches, and only the first is read.
	        cursor = db.rawQuery("select * from network_protect_table where PNAME = ?", new String[] { pName });
	        if ((cursor != null) && 
	          (cursor.moveToNext()))
	        {
	          item = new TimeRange();
	          item.setName(cursor.getString(cursor.getColumnIndex("PNAME")));
	          item.setDuration(cursor.getLong(cursor.getColumnIndex("clean_times")));
	          item.setStartTime(Long.valueOf(cursor.getLong(cursor.getColumnIndex("MAX_DOWNLOAD_SPEED"))));
	          item.setEndTime(Long.valueOf(cursor.getLong(cursor.getColumnIndex("LAST_BOOST_TIME"))));
	        }
	      }
	      catch (Exception e) {}finally
	      {
	        if (cursor != null) {
	          cursor.close();
	        }
	      }
	    }
	    // Null when no row has this name or the query failed.
	    return item;
	  }
}
