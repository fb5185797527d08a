/*
 * Tracks phone-call state across broadcasts in static flags. The flags are static so they outlive
 * each receiver instance. The first RINGING state broadcasts a call-receive action and posts a
 * notification. OFFHOOK marks the call as answered. IDLE after ringing with no answer broadcasts a
 * missed-call action 4 seconds later. IDLE then resets both flags for the next call.
 */
package com.dalnenor.bleapi;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;

import androidx.core.app.NotificationManagerCompat;

import com.obbetia.connect.resourcelibrary.notification.NotificationHandler;

/** @noinspection ExtractMethodRecommender*/

public class IncommingCallReceiver extends BroadcastReceiver {
    /**
     * Set on the first RINGING broadcast, so repeated RINGING broadcasts for one call send only
     * one broadcast and notification. Cleared on IDLE.
     */
    static boolean ring;
    /**
     * Set on OFFHOOK. On IDLE it tells an answered call from a missed one.
     */
    static boolean callReceived;
    /**
     * Holds the latest broadcast's context for addNotification and the delayed runnable.
     */
    private Context tmContext;
    static String callerPhoneNumber = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        String stateStr = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        ScannerService  tService = new ScannerService();
        tmContext=context;
        // A broadcast without a state extra gives nothing to act on.
        if(stateStr==null)
            return;
        if (stateStr.equals(TelephonyManager.EXTRA_STATE_RINGING) && !ring) {
            Intent intent_broadcast = new Intent("com.exa.as95demo.CallReceive");
            tmContext.sendBroadcast(intent_broadcast);
            addNotification();
            ring = true;
        }
        if (stateStr.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) {
            callReceived = true;
            //caller pick up call
        }
        if (stateStr.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
            // Example: RINGING then IDLE leaves ring true and callReceived false, so a missed call
            // is reported. RINGING, OFFHOOK, IDLE reports nothing.
            if (ring && !callReceived) {
                // The runnable runs 4000 ms after onReceive has returned, on the looper of the
                // calling thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent_missbroadcast = new Intent("Miss_Call_Check_Notification");
                        tmContext.sendBroadcast(intent_missbroadcast);
                    }
                }, 4000);
                //miss call
            }
            // Reset so the next call starts from a clean state.
            ring=false;
            callReceived=false;
        }
    }
    /**
     * Posts only when the app's notifications are enabled. From Android O on, the builder needs
     * the channel id returned by createNotificationChannel.
     */
    private void addNotification() {
        if(tmContext!=null) {
            NotificationManagerCompat managerCompat = NotificationManagerCompat.from(tmContext);
            if(managerCompat.areNotificationsEnabled()) {
                Notification.Builder builder = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? new Notification.Builder(tmContext, NotificationHandler.createNotificationChannel(tmContext, "incoming_call", "Calls"))
                        : new Notification.Builder(tmContext))
                        .setSmallIcon(R.drawable.ic_launcher)
                        .setContentTitle(" Notification")
                        .setContentText("This is a Call notification");
                NotificationManager notificationManager = (NotificationManager) tmContext.getSystemService(Context.NOTIFICATION_SERVICE);
                // The fixed id 0 makes each new call replace the previous notification.
                notificationManager.notify(0, builder.build());
            }
        }
    }
}
