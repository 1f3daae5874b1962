/*
 * Date helpers: a splash event posted after a delay, a local hour-of-day check, and a check
 * whether two times lie at least a given number of calendar days apart, done by reducing times to
 * yyyyMMdd strings and parsing them back to midnight.
 */
package com.cyterex.util;

import de.greenrobot.event.EventBus;

import com.cyterex.clean.model.event.DelayedEvent;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public final class DateUtils {
    /**
     * Each call starts a new thread that sleeps 2.5 seconds and then posts DelayedEvent from that
     * thread; an interrupt skips the post.
     */
    public static void postSplashEvent() {
        new Thread() {
            public final void run() {
                try {
                    Thread.sleep(2500L);
                    EventBus.getDefault().post(new DelayedEvent());
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public static boolean isInHourRange(int begin, int end) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH", Locale.getDefault());
        int hour = Integer. valueOf(simpleDateFormat.format(new Date()));
        // Half-open on the local 24-hour clock: begin 9, end 17 matches 9:00 through 16:59, while
        // a range such as 22 to 6 matches no hour.
        return begin <= hour && hour < end;
    }

    /**
     * Times are cut to their local date first, so 23:00 and 01:00 the next day count as one day
     * apart.
     */
    public static boolean isWithinDaysMillis(long startMillis, long endMillis, int daysCount) {
        // Swapped so the day difference below is never negative.
        if (startMillis > endMillis) {
            long swap = startMillis;
            startMillis = endMillis;
            endMillis = swap;
        }

        return isWithinDaysText(formatDate(startMillis), formatDate(endMillis), daysCount);
    }

    public static String formatDate(long date) {
        return new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new Date(date));
    }

    public static boolean isWithinDaysText(String startDay, String endDay, int daysCount) {

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        Date d1 = null;
        Date d2 = null;
        try {
            d1 = dateFormat.parse(startDay);
            d2 = dateFormat.parse(endDay);
        } catch (Exception e) {
        }
        if (d1 != null && d2 != null) {
            return isWithinDaysDates(d1, d2, daysCount);
        }
        // An unparsable day string ends here with false.
        return false;
    }

    public static boolean isWithinDaysDates(Date startDay, Date endDay, int daysCount) {
        boolean flag = false;
        GregorianCalendar cal1 = new GregorianCalendar();
        GregorianCalendar cal2 = new GregorianCalendar();
        cal1.setTime(startDay);
        cal2.setTime(endDay);
        // Zone and DST offsets shift both instants to local wall-clock time before the whole-day
        // difference is taken.
        long time1 = cal1.getTimeInMillis() + cal1.get(GregorianCalendar.ZONE_OFFSET)
                + cal1.get(GregorianCalendar.DST_OFFSET);
        long time2 = cal2.getTimeInMillis() + cal2.get(GregorianCalendar.ZONE_OFFSET)
                + cal2.get(GregorianCalendar.DST_OFFSET);
        // Long division truncates before the cast; two midnights seven days apart give 7, so
        // daysCount 7 passes and 8 fails.
        double Days = (double) ((time2 - time1) / 86400000L);
        if (Days >= daysCount) {
            flag = true;
        }
        return flag;
    }
}
