/*
 * An Android service that moves itself into the foreground with a notification built by
 * NotificationHandler, and removes the app's notifications when it is unbound or destroyed. Each
 * show or update first checks the notification permission and only logs when the permission is
 * off. Binding returns no binder.
 */
package com.obbetia.connect.resourcelibrary.notification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NotificationService extends Service {

    private static final String TAG = "NotificationService";
    /**
     * Writes to the same api_log logger as HMLogger.log.
     */
    private final Logger log = LoggerFactory.getLogger("api_log");

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent,int flags, int startId) {
        log.debug(TAG + " : onStartCommand(...) Called");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // Cancels all of the app's notifications before the service goes away.
        removeNotification("onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        removeNotification("onUnbind");
        return super.onUnbind(intent);
    }

    public void showNotification(int notificationId, String msg) {
        log.debug(TAG + " : showNotification() Called");
        if (NotificationHandler.isNotificationPermissionAllowed(this)) {
            // Clears every existing notification, then moves the service to the foreground under
            // notificationId with msg as the content text; the channel id is notificationId as
            // well.
            NotificationHandler.cancelNotification(this, "showNotification");
            startForeground(notificationId, NotificationHandler.getNotification(this, TAG, "onCreate", notificationId, msg));
        } else {
            HMLogger.addLog(this, TAG, "onCreate", "notification permission is not allowed", null, true, false);
        }
    }

    public void showNotification() {
        log.debug(TAG + " : showNotification() Called");
        if (NotificationHandler.isNotificationPermissionAllowed(this)) {
            // Uses the default id NOTIFICATION_ID_ACTIVITY and empty content text, and does not
            // cancel other notifications first.
            startForeground(NotificationHandler.NOTIFICATION_ID_ACTIVITY, NotificationHandler.getNotification(this, TAG, "onCreate"));
        } else {
            HMLogger.addLog(this, TAG, "onCreate", "notification permission is not allowed", null, true, false);
        }
    }

    public void updateNotification(int notificationId, String msg) {
        try {
            log.debug(TAG + " : showNotification() Called");
            if (NotificationHandler.isNotificationPermissionAllowed(this)) {
                // NotificationHandler.updateNotification checks the permission again and cancels
                // all notifications before posting the new one.
                NotificationHandler.updateNotification(this, notificationId, msg);
            } else {
                HMLogger.addLog(this, TAG, "onCreate", "notification permission is not allowed", null, true, false);
            }
        } catch (Exception e) {
            log.error(TAG + " updateNotification - error: " + e.getMessage(), e);
        }
    }

    public void removeNotification(String from, int notificationId) {
        log.debug(TAG + " from:" + from + " : removeNotification() Called");
        // Removes only the notification with notificationId.
        NotificationHandler.clearNotification(this, TAG, "onDestroy", notificationId);
    }

    public void removeNotification(String from) {
        log.debug(TAG + " from:" + from + " : removeNotification() Called");
        // Removes every notification the app has posted.
        NotificationHandler.cancelNotification(this, from);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means a bind request gets no interface to call.
        return null;
    }

}
