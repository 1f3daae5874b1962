/*
 * Captures the text of posted status-bar notifications and keeps a history of them in one SQLite
 * table. buildNotification turns a StatusBarNotification into a NotificationItem. When neither the
 * title nor the text extra is set, it falls back to extractTexts, which pulls strings out of the
 * notification's RemoteViews actions using reflection and parceling. The insert and delete methods
 * lock on the inherited helper, store a writable database in the shared db field and wrap their
 * work in a transaction. Any error in that work is swallowed and the transaction ends without
 * being marked successful. Rows are matched only by notification id and package name.
 */
package com.cyterex.clean.quietnotifications.database;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.widget.RemoteViews;

import com.cyterex.clean.model.bean.NotificationItem;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class NotificationStore extends BaseTableDao {

    private static final String TABLE = "quiet_notification_table";

    /**
     * Holds the value passed through setPriority, which buildNotification fills with the
     * StatusBarNotification id, not a priority.
     */
    private static final String COLUMN_PRIORITY = "id";

    private static final String COLUMN_PACKAGE_NAME = "packagename";

    private static final String COLUMN_TITLE = "title";

    private static final String COLUMN_CONTENT = "content";

    /**
     * Post time in milliseconds; getAllNotifications sorts on it, newest first.
     */
    private static final String COLUMN_TIME = "time";

    @SuppressLint("NewApi")
    public static NotificationItem buildNotification(StatusBarNotification statusBarNotification) {

        CharSequence titleSeq = statusBarNotification.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE);
        CharSequence contentSeq = statusBarNotification.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT);
        String title = titleSeq == null ? null : titleSeq.toString();
        String content = contentSeq == null ? null : contentSeq.toString();
        List<String> extract = null;
        // Only when both extras are empty is the RemoteViews content read, so a notification with
        // a normal title skips the reflection path entirely.
        if ((title == null || "".equals(title)) &&
                (content == null || "".equals(content))) {
            extract = extractTexts(statusBarNotification.getNotification());
        }
        if (extract != null && extract.size() > 0) {
            // The first non-empty extracted string becomes content and the second becomes title,
            // then the loop stops. For example, ["", "Alice", "Hi", "x"] gives content "Alice" and
            // title "Hi".
            for (int i = 0; i < extract.size(); i++) {
                String text = extract.get(i);
                if (!TextUtils.isEmpty(text)) {
                    if (TextUtils.isEmpty(content)) {
                        content = text;
                    } else {
                        title = text;
                        break;
                    }
                }
            }
        }
        // A title without content falls back to the ticker text.
        if (title != null && TextUtils.isEmpty(content)) {
            CharSequence tickerText = statusBarNotification.getNotification().tickerText;
            content = String.valueOf(tickerText);
        }

        // Returning null here tells callers that nothing readable was found, so no item is built.
        if (TextUtils.isEmpty(content) && TextUtils.isEmpty(title)) {
            return null;
        }
        NotificationItem notificationItem = new NotificationItem();
        // getKey exists only from API 20, so on older devices the item has no key.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            notificationItem.setKey(statusBarNotification.getKey());
        }
        notificationItem.setPriority(statusBarNotification.getId());
        notificationItem.setPackageName(statusBarNotification.getPackageName());
        notificationItem.setTimestamp(statusBarNotification.getPostTime());
        notificationItem.setText(content);
        notificationItem.setTitle(title);
        notificationItem.setNotification(statusBarNotification);
        notificationItem.setSubtext(statusBarNotification.getTag());
        try {
            // The post time formatted as 24-hour "HH:mm" is stored in the channel field; a post at
            // 2:05 PM gives "14:05". A formatting failure just leaves the channel unset.
            notificationItem.setChannel(DateFormat.format("HH:mm", new Date(statusBarNotification.getPostTime())).toString());
        } catch (Exception e) {}
        return notificationItem;
    }

    public static List<String> extractTexts(Notification notification) {
        RemoteViews views;
        // Without a custom content view there is nothing to parse, and null makes
        // buildNotification skip extraction.
        if ((views = notification.contentView) == null) {
            return null;
        }

        List<String> texts = new ArrayList<>();
        try {
            Class remoteViewsClass = views.getClass();

            // Reads the private action list of RemoteViews. Any reflection or parsing error is
            // caught below and turns the whole result into null, not a partial list.
            Field field = remoteViewsClass.getDeclaredField("mActions");
            field.setAccessible(true);

            @SuppressWarnings("unchecked")
            ArrayList<Parcelable> actions = (ArrayList<Parcelable>) field.get(views);

            for (Parcelable p : actions) {
                Parcel parcel = Parcel.obtain();
                try {
                    // Each action is written to a fresh Parcel and read back from position 0, so
                    // the fields come out in the order the action wrote them. The parcel is
                    // recycled in the finally block, even when the loop continues early.
                    p.writeToParcel(parcel, 0);
                    parcel.setDataPosition(0);

                    // The tag tells which type of action it is; only tag 2 is read
                    int tag = parcel.readInt();
                    if (tag != 2) continue;
                    // View ID
                    parcel.readInt();
                    // Only actions whose method name is setText or setTime contribute text; all
                    // others are skipped after the name is read.
                    String methodName = parcel.readString();
                    if (methodName == null) continue;

                    else if (methodName.equals("setText")) {
                        // Parameter type
                        parcel.readInt();

                        // Store the actual string
                        String textInParcel = TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel).toString().trim();
                        texts.add(textInParcel);
                    } else if (methodName.equals("setTime")) {
                        // Parameter type
                        parcel.readInt();

                        // The long read from the parcel is used as epoch milliseconds and
                        // formatted as 12-hour time with the default locale, for example "2:05
                        // PM".
                        String text = new SimpleDateFormat("h:mm a").format(new java.util.Date(parcel.readLong()));
                        texts.add(text);
                    }
                } finally {
                    parcel.recycle();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return texts;
    }

    @Override
    public final void createTable(SQLiteDatabase db) {
        db.beginTransaction();
        // IF NOT EXISTS makes repeated calls harmless. The table has no key or uniqueness
        // constraint, so identical notifications can be stored more than once.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (" + COLUMN_PRIORITY + " INT, " +
                COLUMN_PACKAGE_NAME + " TEXT, " + COLUMN_TITLE + " TEXT," + COLUMN_CONTENT + " TEXT," +
                COLUMN_TIME + " INT)");
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public final void deleteNotification(NotificationItem notificationItem) {
        // Deletes every row with the same id and package, so duplicates of one notification are
        // removed together.
        String sql = "DELETE FROM " + TABLE + " WHERE " + COLUMN_PRIORITY + " = ? AND "
                + COLUMN_PACKAGE_NAME + " = ?";
        synchronized(helper) {
            db = helper.getWritableDatabase();
            db.beginTransaction();
            try {
                // If execSQL throws, setTransactionSuccessful is skipped, so endTransaction rolls
                // the delete back and the caller is not told.
                db.execSQL(sql, new Object[]{notificationItem.getPriority(), notificationItem.getPackageName()});
                db.setTransactionSuccessful();
            } catch (Throwable ignored) {
            } finally {
                db.endTransaction();
            }
        }
    }

    public final void insertNotification(NotificationItem postedItem) {
        synchronized(helper) {
            db = helper.getWritableDatabase();
            db.beginTransaction();
            try{
                ContentValues values = new ContentValues();
                // Only id, package, title, text and timestamp are saved. The key, tag, channel and
                // the StatusBarNotification itself are not stored and come back unset from
                // getAllNotifications.
                values.put(COLUMN_PRIORITY, postedItem.getPriority());
                values.put(COLUMN_PACKAGE_NAME, postedItem.getPackageName());
                values.put(COLUMN_TITLE, postedItem.getTitle());
                values.put(COLUMN_CONTENT, postedItem.getText());
                values.put(COLUMN_TIME, postedItem.getTimestamp());
                // Inserting Row
                db.insert(TABLE, null, values);
                db.setTransactionSuccessful();
            } catch (Throwable ignored) {
            } finally {
                db.endTransaction();
            }
        }
    }

    public final void deleteAll() {
        synchronized (helper) {
            db = helper.getWritableDatabase();
            db.beginTransaction();
            try {
                db.execSQL("delete from " + TABLE);
                db.setTransactionSuccessful();
            } catch (Throwable ignored) {
            } finally {
                db.endTransaction();
            }
        }
    }

    public List<NotificationItem> getAllNotifications() {

        ArrayList<NotificationItem> notificationTable = new ArrayList<>();

        synchronized(helper) {
            try {
                db = helper.getReadableDatabase();
                //查询所有
                Cursor c = db.rawQuery("select * from " + TABLE + " order by " + COLUMN_TIME + " DESC", null);
                if (c != null) {
                    while(c.moveToNext()) {
                        NotificationItem notificationItem = new NotificationItem();
                        // Columns are looked up by name, so their order in the table does not
                        // matter; each row becomes a new item added in timestamp-descending order.
                        notificationItem.setPriority(c.getInt(c.getColumnIndex(COLUMN_PRIORITY)));
                        notificationItem.setPackageName(c.getString(c.getColumnIndex(COLUMN_PACKAGE_NAME)));
                        notificationItem.setTitle(c.getString(c.getColumnIndex(COLUMN_TITLE)));
                        notificationItem.setText(c.getString(c.getColumnIndex(COLUMN_CONTENT)));
                        notificationItem.setTimestamp(c.getLong(c.getColumnIndex(COLUMN_TIME)));

                        notificationTable.add(notificationItem);
                    }
                    c.close();
                }
            } catch (Exception e) {
                // On failure the rows read so far are still returned, so callers may get a
                // shortened list instead of an error.
                e.printStackTrace();
            }
        }
        return notificationTable;
    }
}
