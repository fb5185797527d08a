/*
 * Checks the notification listener's incoming-call handling: it stores AW85 device settings that
 * carry an incoming-call entry, creates the listener service, posts one notification from a news
 * package and one from the phone package, then counts the missed-call broadcasts the application
 * received.
 */
package com.obbetia.connect.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import com.obbetia.connect.healthmanager.NewProcess;
import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import com.obbetia.connect.healthmanager.core.json.ASIncomingCallPaging;
import com.obbetia.connect.healthmanager.core.util.Constants;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The AW85's notification listener: with the incoming-call alert on, the phone app's notifications are call events. */
@RunWith(RobolectricTestRunner.class)
public class NotificationListenerTest {

    @Before
    public void newProcess() {
        NewProcess.start();
    }

    @Test
    public void onlyThePhoneAppsNotificationsSendTheMissedCall() {
        ASDeviceSettings settings = new ASDeviceSettings();
        settings.setIncommingCall(new ASIncomingCallPaging());
        // The settings are assigned before the service is created and before anything is posted,
        // so both posts see the incoming-call entry.
        Constants.currentUserAsDeviceSettingsForAW85 = settings;
        NotificationListener listener = Robolectric.buildService(NotificationListener.class).create().get();

        listener.onNotificationPosted(posted("com.example.news"));
        listener.onNotificationPosted(posted("com.android.phone"));

        // Only broadcasts with the missed-call action are counted, so any other broadcasts do not
        // affect the result; exactly one for the two posts means only one post produced it.
        List<Intent> calls = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (NotificationListener.ACTION_NOTIFICATION_MISS.equals(intent.getAction())) {
                calls.add(intent);
            }
        }
        assertEquals(1, calls.size());
    }

    private static StatusBarNotification posted(String app) {
        Notification notification = new Notification.Builder(RuntimeEnvironment.getApplication(), "any").setContentTitle("Ada").build();
        // Package and op package both take the given name, and everything else is identical
        // between the two posts.
        return new StatusBarNotification(app, app, 1, null, 10123, 0, notification, Process.myUserHandle(), null, System.currentTimeMillis());
    }
}
