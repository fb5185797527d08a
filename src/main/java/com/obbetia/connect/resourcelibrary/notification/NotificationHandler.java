/*
 * Builds, posts, updates and removes the app's status-bar notifications through the system
 * NotificationManager, logging failures through HMLogger rather than letting them propagate.
 * getNotification registers a channel whose id is the request code and builds a notification whose
 * title and icon come from the static fields below, filling in defaults on first use.
 * showNotification and updateNotification first cancel every notification the app has posted, then
 * post the new one under the request code. When notifications are disabled for the app, nothing is
 * posted and getNotification returns null. The static title and icon are shared by all callers, so
 * setting them changes every later notification.
 */
package com.obbetia.connect.resourcelibrary.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.obbetia.connect.resourcelibrary.R;
import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;

@SuppressWarnings("unused")
public class NotificationHandler {

    private static final String TAG = "ContentValues";

    public static final int NOTIFICATION_ID_ACTIVITY = 777777;
    public static final int NOTIFICATION_ID_WATCH_SDK = 16502;

    /**
     * This specifies the icon to be used by push notifications.
     */
    public static int pushNotificationIconResourceDrawableId = 0;
    public static Notification.Builder notificationBuilder;

    /**
     * This specifies the title to be used by push notifications.
     */
    public static String pushNotificationTitle;

    public static boolean isNotificationPermissionAllowed(Context context) {
        // False for a null context; otherwise reports whether the user has notifications enabled
        // for this app.
        return context != null && NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    public static Notification getNotification(Context context, String tag,  String from) {
        // Uses NOTIFICATION_ID_ACTIVITY as both request code and channel id, with empty content
        // text.
        return getNotification(context, tag,  from, NOTIFICATION_ID_ACTIVITY, "");
    }

    public static Notification getNotification(Context context, String tag,  String from, int requestCode, String txt) {
        // Logged as a regular (not detailed-only) entry on every call, before the permission
        // check.
        HMLogger.addLog(context, tag, "getNotification", from, null, true, false);
        try {
            if (isNotificationPermissionAllowed(context)) {
                // Defaults are written back into the static fields, so after the first call an
                // empty title or a non-positive icon id stays replaced until a caller sets a new
                // value.
                pushNotificationTitle = TextUtils.isEmpty(pushNotificationTitle) ? context.getString(R.string.app_name) : pushNotificationTitle;
                pushNotificationIconResourceDrawableId = pushNotificationIconResourceDrawableId > 0 ? pushNotificationIconResourceDrawableId : R.drawable.ic_notification_transperent;
                Intent intent = new Intent(context, NotificationService.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                // Request code 0 with FLAG_IMMUTABLE, so whoever fires the pending intent cannot
                // change its contents.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

                // The channel id is the request code as text, e.g. 777777 gives channel "777777",
                // named after the current title; the channel is registered again on every build.
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, createNotificationChannel(context, String.valueOf(requestCode), pushNotificationTitle))
                        .setContentTitle(pushNotificationTitle)
                        .setSmallIcon(pushNotificationIconResourceDrawableId)
                        .setColor(context.getColor(R.color.push_notification))
                        .setContentText(txt)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setContentIntent(pendingIntent);
                return builder.build();
            }
        } catch (Exception e) {
            HMLogger.addLogError(context, tag, "getNotification", "from:" + from, e, true, false);
        }
        // Reached when notifications are disabled or when any step above throws.
        return null;
    }
    /**
     * Registers a default-importance channel and returns the given id even if registration throws,
     * so the builder in getNotification always receives a channel id.
     */
    @SuppressWarnings("deprecation")
    public static String createNotificationChannel(Context context, String channelId, String channelName) {

        try {
            NotificationChannel chan = new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_DEFAULT);

            NotificationManager locationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            locationManager.createNotificationChannel(chan);
        } catch (Exception e) {
            HMLogger.addLogError(context, "", "createNotificationChannel", "", e, true, false);
        }

        return channelId;
    }

    public static Notification showNotification(Context context, String tag, String from) {
        return showNotification(context, tag,  from, null);
    }

    @SuppressWarnings("deprecation")
    public static Notification showNotification(Context context, String tag, String from, Notification notification) {
        // When no notification is supplied, one is built with the default channel; both building
        // and posting then use NOTIFICATION_ID_ACTIVITY.
        return showNotification(context, tag,  from, NOTIFICATION_ID_ACTIVITY, notification == null ? getNotification(context, tag,  from) : notification);
    }

    @SuppressWarnings("deprecation")
    public static Notification showNotification(Context context, String tag, String from, int requestCode, Notification notification) {
        try {
            if (isNotificationPermissionAllowed(context)) {
                // Cancelling every posted notification first leaves only the one posted below
                // visible.
                cancelNotification(context, "showNotification");

                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                if (notificationManager != null) {
                    notificationManager.notify(requestCode, notification);
                } else {
                    // The missing-manager and missing-permission cases are logged as
                    // detailed-only, so they appear only while detailed logging is on.
                    HMLogger.addLog(context, tag, from + " showNotification", "notificationManager is null", null, true, true);
                }
            } else {
                HMLogger.addLog(context, tag, from + " showNotification", "Notification permission is not allowed", null, true, true);
            }
        } catch (Exception e) {
            HMLogger.addLogError(context, tag, "clearNotification", "from:" + from, e, true, false);
        }
        // Returns the notification it was given, whether or not it was posted.
        return notification;
    }

    public static void updateNotification(Context context, int requestCode, String txt) {
        try {
            if (isNotificationPermissionAllowed(context)) {
                // Same cancel-then-post order as showNotification, but the notification is rebuilt
                // with the new text, and its channel id equals requestCode.
                cancelNotification(context, "updateNotification");
                Notification notification = getNotification(context, TAG, "updateNotification", requestCode, txt);
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (notificationManager != null) {
                    notificationManager.notify(requestCode, notification);
                } else {
                    HMLogger.addLog(context, TAG, "updateNotification", "notificationManager is null", null, true, true);
                }
            } else {
                HMLogger.addLog(context, TAG, "updateNotification", "Notification permission is not allowed", null, true, true);
            }
        } catch (Exception e) {
            // Errors here go straight to the api_log logger instead of through addLogError.
            HMLogger.log.error(TAG + " updateNotification - error: " + e.getMessage(), e);
        }
    }

    public static void cancelNotification(Context context, String from) {
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // cancelAll removes every notification this app has posted, not just one id.
            if (notificationManager != null)
                notificationManager.cancelAll();
            else {
                HMLogger.addLog(context, TAG, from + " clearNotification", "notificationManager is null", null, true, true);
            }
        } catch (Exception ex) {
            HMLogger.addLogError(context, TAG, "clearNotification", "from:" + from, ex, true, false);
        }
    }

    public static void clearNotification(Context context, String tag, String from) {
        clearNotification(context, tag, from, NOTIFICATION_ID_ACTIVITY);
    }

    public static void clearNotification(Context context, String tag, String from, int requestCode) {
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Removes only the notification posted under requestCode and leaves the others in
            // place.
            if (notificationManager != null)
                notificationManager.cancel(requestCode);
            else {
                HMLogger.addLog(context, tag, from + " clearNotification", "notificationManager is null", null, true, true);
            }
        } catch (Exception ex) {
            HMLogger.addLogError(context, tag, "clearNotification", "from:" + from, ex, true, false);
        }
    }
}
