/*
 * Relays a call notification: a broadcast with action com.solviria.notification.call and a
 * NotificationFrom extra is sent on as com.solviria.notification.call.coming with Notification set
 * to true.
 */
package com.solviria.camera;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class IncommingCallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent notificationIntent) {
        String action = notificationIntent.getAction();

        // Both conditions must hold, or the broadcast is ignored; the extra's value itself is
        // never read.
        if (!(action.equals("com.solviria.notification.call") &&
                notificationIntent.hasExtra("NotificationFrom"))) {
            return;
        }

        try {
            Intent intent = new Intent("com.solviria.notification.call.coming");
            intent.putExtra("Notification", true);
            context.sendBroadcast(intent);
        }catch (Exception e){
            Intent intent = new Intent("com.solviria.notification.call.coming");
            intent.putExtra("Notification", true);
            context.sendBroadcast(intent);
        }

    }
}
