/*
 * Watches the status bar and, when the quiet-notifications switch is on, cancels clearable
 * notifications from packages on a comma-separated quiet list, keeping copies of them in a shared
 * static list backed by a database table. Each posted or removed notification, and each in-app
 * list broadcast, runs processNotifications. That method builds items, cancels them, merges them
 * into quietNotifications under the list's lock, and posts EventBus events only when the merge
 * changed something. It then rebuilds filteredNotifications and broadcasts a completion intent.
 * EventBus async handlers clear the list and table, or drop one package/priority entry.
 */
package com.cyterex.clean.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import de.greenrobot.event.EventBus;

import com.cyterex.clean.ApplicationEx;
import com.cyterex.clean.apkmanager.NotificationListFragment;
import com.cyterex.clean.model.bean.NotificationDeleteRequest;
import com.cyterex.clean.model.bean.NotificationItem;
import com.cyterex.clean.quietnotifications.AppInfoHolder;
import com.cyterex.clean.quietnotifications.AppListHolder;
import com.cyterex.clean.quietnotifications.AppListResult;
import com.cyterex.clean.quietnotifications.AppListStore;
import com.cyterex.clean.quietnotifications.QuietNotificationsPlaceholder;
import com.cyterex.clean.quietnotifications.QuietNotificationsStub;
import com.cyterex.clean.quietnotifications.database.NotificationStore;
import com.cyterex.clean.quietnotifications.database.TableRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

@SuppressLint("NewApi")
public class NotificationMonitorService extends NotificationListenerService {

    /**
     * Replaced with a new list on every cacheFilteredNotifications call rather than cleared, so a
     * caller holding the old reference keeps the old contents.
     */
    public static List<StatusBarNotification> filteredNotifications = new ArrayList<>();
    /**
     * Compound operations here (iteration, check-then-add, clear plus table delete) lock on this
     * list itself, which synchronizedList needs for safe iteration.
     */
    public static List<NotificationItem> quietNotifications = Collections.synchronizedList(new ArrayList<NotificationItem>());
    /**
     * Handles two actions sent from elsewhere in the app: deleting one notification, or re-running
     * the full quiet-notification pass.
     */
    private BroadcastReceiver notificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.cyterex.clean.ACTION_DELETE_NOTIFICATION".equals(intent.getAction())){
                // The request's fields go straight to dismissNotification; on API 21+ only key is
                // used, below it the first three become package, tag and id.
                NotificationDeleteRequest request = (NotificationDeleteRequest) intent.getSerializableExtra("delete_notification");
                dismissNotification(request.appName, request.packageName, request.id, request.key);
            }
            else if ("com.cyterex.clean.ACTION_LIST_NOTIFICATION".equals(intent.getAction())){
                processNotifications();
            }

        }
    };

    /**
     * Read at the event-posting check in processNotifications; every branch of the synchronized
     * block sets it before that read.
     */
    private boolean notificationsChanged = false;
    /**
     * Two passes: first drop incoming items that exactly match an existing one on package,
     * priority and timestamp, then let each remaining item replace any existing entry with the
     * same package and priority. Example: destination holds (pkgA, 0, t=100); incoming (pkgA, 0,
     * t=100) is dropped and the flag stays false, while incoming (pkgA, 0, t=200) evicts the old
     * entry, is appended, and sets the flag true. The caller's incoming list is modified.
     */
    private void mergeNotifications(List<NotificationItem> destination, List<NotificationItem> incoming) {
        notificationsChanged = false;
        Iterator<NotificationItem> incIter = incoming.iterator();
        while (incIter.hasNext()) {
            NotificationItem newNotification = incIter.next();
            for (NotificationItem currentNotification : destination) {
                if (newNotification.getPackageName().equals(currentNotification.getPackageName()) && newNotification.getPriority() == currentNotification.getPriority() && newNotification.getTimestamp() == currentNotification.getTimestamp()) {
                    incIter.remove();
                    break;
                }
            }
        }
        // If new notifications remain, replace the entries they supersede and add them to the destination list
        if (incoming.size() > 0) {
            Iterator<NotificationItem> it = destination.iterator();
            while(it.hasNext()) {
                NotificationItem currentNotification = it.next();
                for (NotificationItem newNotification : incoming) {
                    if (currentNotification.getPackageName().equals(newNotification.getPackageName()) && currentNotification.getPriority() == newNotification.getPriority()) {
                        it.remove();
                        break;
                    }
                }
            }
            destination.addAll(incoming);
            notificationsChanged = true;
        }
    }

    /**
     * Runs on every listener callback and on the list broadcast, so it rebuilds state from the
     * current active notifications each time rather than from the single notification that
     * triggered it.
     */
    public void processNotifications() {
        try {
            SharedPreferences prefs = ((ApplicationEx) getApplication()).getQuietNotificationPrefs();

            final boolean is_quiet_notifications_switch_on = prefs.getBoolean("quiet_notifications_switch", false);

            // NotificationListenerService and getActiveNotifications need API 18, so the quiet
            // branch is skipped below it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                if (NotificationListFragment.isNotificationAccessEnabled(getApplicationContext())) {
                    if (is_quiet_notifications_switch_on) {

                        // This is the array which we use to store notifications coming from the status bar
                        StatusBarNotification[] currentAppsArray = getActiveNotifications();


                        String black_allow_list_string = ((ApplicationEx) getApplication()).getQuietNotificationPrefs().getString("quiet_notifications_back_list", "");
                        // Entries are not trimmed, so "a,b" matches packages a and b but "a, b"
                        // matches " b" only; an empty preference yields a single empty entry that
                        // matches no package.
                        List<String> quiet_apps_item_list = Arrays.asList(black_allow_list_string.split(","));

                        // This is used to store notifications coming from the status bar
                        List<NotificationItem> incoming = new ArrayList<>();

                        if (null != currentAppsArray) {
                            for (StatusBarNotification app : currentAppsArray) {
                                // Per-notification try, so a failure on one notification skips
                                // only that one.
                                try {
                                    // Skip system notifications and those that cannot be cleared
                                    if ("android".equalsIgnoreCase(app.getPackageName()) || !app.isClearable()) {
                                        continue;
                                    }

                                    // Only apps on the quiet list
                                    if (quiet_apps_item_list.contains(app.getPackageName())) {
                                        // Filter out notifications coming from our own app, so that we don't try to remove notifications from our own app
                                        if (!getPackageName().equals(app.getPackageName())) {
                                            // A null result means the store could not build an
                                            // item, and that notification is neither quieted nor
                                            // cancelled.
                                            NotificationItem newNotification = NotificationStore.buildNotification(app);

                                            if (newNotification != null) {
                                                incoming.add(newNotification);
                                            }
                                        }
                                    }
                                } catch (Exception ignored) {
                                }
                            }
                        }

                        // Remove the quieted notifications from the status bar; API 21+ cancels by key
                        for (NotificationItem incomingNotification : incoming) {
                            // Below API 21 the item's package name, subtext and priority are
                            // passed as the app name, package name and id arguments.
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                                dismissNotification(incomingNotification.getPackageName(), incomingNotification.getSubtext(), incomingNotification.getPriority(), null);
                            } else {
                                // API 21+
                                dismissNotification(null, null, 0, incomingNotification.getKey());
                            }
                        }


                        // Locking the shared list keeps the EventBus handlers, which lock the same
                        // list, from clearing or editing it mid-merge.
                        synchronized (quietNotifications) {
                        Collection<NotificationItem> db_cache = ((NotificationStore) TableRegistry.getInstance().getTable(1)).getAllNotifications();
                        // Both empty: take incoming as is and mark changed, even when incoming is
                        // empty, though the size check below then posts nothing. Memory empty but
                        // table filled: seed from the table first, then merge. Otherwise the
                        // in-memory list wins and the table contents read here are ignored.
                        if (db_cache.size() == 0 && quietNotifications.size() == 0) {
                            quietNotifications.addAll(incoming);
                            notificationsChanged = true;
                        } else if (db_cache.size() > 0 && quietNotifications.size() == 0) {
                            quietNotifications.addAll(db_cache);
                            if (incoming.size() == 0){
                                notificationsChanged = false;
                            }else {
                                mergeNotifications(quietNotifications, incoming);
                            }
                        } else {
                            mergeNotifications(quietNotifications, incoming);
                        }
                        }

                        if (quietNotifications.size() > 0) {
                           // Snapshot so subscribers get a list that later edits to the shared
                           // list do not change.
                           List<NotificationItem> holder = new ArrayList<>(quietNotifications);


                            // Events go out only when this pass added or replaced something, so
                            // repeated passes over the same notifications stay silent.
                            if (notificationsChanged) {
                                AppListStore appListStore = new AppListStore();
                                appListStore.setApps(holder);
                                EventBus.getDefault().post(appListStore);
                                EventBus.getDefault().post(new AppListHolder(holder));
                                EventBus.getDefault().post(new AppListResult(true, holder));
                            }
                        }
                    }
                }
            }



            // Runs whether or not the quiet branch ran, over the active notifications read again
            // after the cancellations above.
            cacheFilteredNotifications(getActiveNotifications());

            Intent i = new Intent("com.cyterex.clean.ACTION_GET_NOTIFICATION_COMPLETE");
            sendBroadcast(i);

        }catch (Exception ex){
            Log.e("NotificationMonitor", "processNotifications failed", ex);
            // The completion broadcast is also sent on failure, so a receiver waiting for it still
            // hears back.
            sendBroadcast(new Intent("com.cyterex.clean.ACTION_GET_NOTIFICATION_COMPLETE"));
        }
    }

    /**
     * Only one branch's arguments matter: key on API 21+, the other three below it.
     */
    public void dismissNotification(String appName, String packageName, int id, String key) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cancelNotification(key);

        } else {
            cancelNotification(appName, packageName, id);
        }
    }

    public void cacheFilteredNotifications(StatusBarNotification[] notifications){
        SharedPreferences sp = ApplicationEx.getPrefs(this);
        // The stored string is joined to the fixed list with no separator, so it must end with a
        // comma to keep its last entry apart: "a.b," gives [a.b, android, ...], while "a.b" gives
        // [a.bandroid, ...].
        String filteredNotificationAppString = sp.getString("notification_filter_app", "") + "android,com.android.providers.contacts,com.miui.securitycenter,com.miui.home";
        String[] filteredNotificationArray = filteredNotificationAppString.split(",");

        filteredNotifications =  new ArrayList<>();

        if (notifications != null) {
            for (StatusBarNotification sbn : notifications) {
                // Per-notification try, so a bad extras bundle skips only that notification.
                try {
                    Object title = sbn.getNotification().extras.get(Notification.EXTRA_TITLE);
                    // Only notifications with a non-null title that is not the empty string are
                    // kept.
                    if (title != null && !"".equals(title)) {
                        // skip system notifications and apps on the filter list
                        boolean isFiltered = false;
                        if ("android".equalsIgnoreCase(sbn.getPackageName())) {
                            continue;
                        }
                        // Matching is case-insensitive, unlike the case-sensitive quiet-list
                        // lookup in processNotifications.
                        for(int i = 0; i < filteredNotificationArray.length; i++){
                            if(filteredNotificationArray[i].equalsIgnoreCase(sbn.getPackageName())){
                                isFiltered = true;
                                break;
                            }
                        }
                        if(!isFiltered){
                            filteredNotifications.add(sbn);
                        }
                    }
                }catch(Exception ex){}
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the service.
        IntentFilter ifilter = new IntentFilter();
        ifilter.addAction("com.cyterex.clean.ACTION_LIST_NOTIFICATION");
        ifilter.addAction("com.cyterex.clean.ACTION_DELETE_NOTIFICATION");
        // On API 33+ the receiver is registered as not exported, so only this app's broadcasts
        // reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(notificationReceiver, ifilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // before API 33 only senders holding the app's own signature permission get through
            registerReceiver(notificationReceiver, ifilter, "com.cyterex.clean.DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }

        // Needed for the onEventAsync handlers below, which EventBus runs on a background thread
        // rather than the poster's.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(notificationReceiver);

        // Guards the unregister so it runs only for a subscriber EventBus still holds.
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }

        super.onDestroy();
    }

    /**
     * Clears the in-memory list and the table together under the lock, then posts the now-empty
     * live list with a false flag.
     */
    public void onEventAsync(QuietNotificationsStub state) {
        synchronized (quietNotifications) {
            quietNotifications.clear();
            ((NotificationStore) TableRegistry.getInstance().getTable(1)).deleteAll();
            EventBus.getDefault().post(new AppListResult(false, quietNotifications));
        }
    }

    /**
     * Removes every entry whose package matches ignoring case and whose priority matches, then
     * deletes the item from the table outside the lock.
     */
    public void onEventAsync(AppInfoHolder holder) {
        NotificationItem item = holder.getApp();
        if (null != item) {

            synchronized (quietNotifications) {
                Iterator<NotificationItem> it = quietNotifications.listIterator();

                while (it.hasNext()) {
                    NotificationItem current = it.next();
                    if (current.getPackageName().equalsIgnoreCase(item.getPackageName())){
                        if (current.getPriority() == item.getPriority())
                            it.remove();
                    }
                }
            }

            ((NotificationStore)TableRegistry.getInstance().getTable(1)).deleteNotification(item);

            // Size is read after the lock is released, so the flag reflects the list as it stands
            // at that moment.
            if (quietNotifications.size() == 0){
                EventBus.getDefault().post(new AppListResult(false, quietNotifications));
            }else {
                EventBus.getDefault().post(new AppListResult(true, quietNotifications));
            }
        }
    }

    /**
     * Same clearing as the stub handler, but posts no result event.
     */
    public void onEventAsync(QuietNotificationsPlaceholder stub) {
        synchronized (quietNotifications) {
            quietNotifications.clear();
            ((NotificationStore) TableRegistry.getInstance().getTable(1)).deleteAll();
        }
    }

    /**
     * Every post triggers a full pass, including notifications this service is about to cancel.
     */
    @Override
    public void onNotificationPosted(StatusBarNotification notification) {
        processNotifications();
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification notification) {
        processNotifications();
    }
}
