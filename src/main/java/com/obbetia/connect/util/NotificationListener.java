/*
 * Listens for system notifications and forwards them as app broadcasts. Each posted or removed
 * notification passes its source package to sendBroadcast. That method reloads the user's settings
 * from Constants.currentUserAsDeviceSettingsForAW85 and, for each enabled category that matches
 * the package, sends an intent. The boolean "Notification" extra is true when a notification is
 * posted and false when it is removed.
 */
package com.obbetia.connect.util;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.obbetia.connect.healthmanager.core.json.ASIncomingCallPaging;
import com.obbetia.connect.healthmanager.core.json.ASUnreadMessageEmail;
import com.obbetia.connect.healthmanager.core.util.Constants;

import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationListener extends NotificationListenerService {

	public final static String TAG = NotificationListener.class.getSimpleName();

	/**
	 * Per-category settings, reloaded on every event; if the shared settings object is null, the
	 * values from the previous event are kept.
	 */
	private ASUnreadMessageEmail unreadEmail = null;
	private ASUnreadMessageEmail unreadMessages = null;
	private ASIncomingCallPaging incommingCall = null;

	public NotificationListener() {
		super();
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		stopSelf();
		super.onDestroy();
	}
	
	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		try {
			String packagename = sbn.getPackageName();
			Log.i(TAG, "Notification package name:- " + packagename);
			// true marks a notification being posted.
			sendBroadcast(packagename, true);
		} catch (Exception e) {

		}
	}

	@Override
	public void onNotificationRemoved(StatusBarNotification sbn) {
		try {
			String packagename = sbn.getPackageName();
			Log.i(TAG, "Notification package name:- " + packagename);
			// false marks a notification being removed.
			sendBroadcast(packagename, false);
		} catch (Exception e) {

		}
	}

	private void initNotificationSettings() {
		if (Constants.currentUserAsDeviceSettingsForAW85 != null) {
			unreadEmail = Constants.currentUserAsDeviceSettingsForAW85.getUnreadEmail();
			unreadMessages = Constants.currentUserAsDeviceSettingsForAW85.getUnreadMessages();
			incommingCall = Constants.currentUserAsDeviceSettingsForAW85.getIncommingCall();
		}
	}

	/**
	 * One package can trigger both the email and the social broadcast if it is in both lists; any
	 * exception, such as a null application list, is swallowed and skips the remaining categories
	 * for that event.
	 */
	private void sendBroadcast(String packageName, boolean status) {
		try {
			initNotificationSettings();

			Log.i(TAG, "Notification package name:- " + packageName);
			if (unreadEmail != null && unreadEmail.isStatus()) {
				ArrayList<String> emailApps = unreadEmail.getApplications();
				if (emailApps.contains(packageName)) {
					broadcastEmail(status);
				}
			}

			if (unreadMessages != null && unreadMessages.isStatus()) {
				ArrayList<String> smsApps = unreadMessages.getApplications();
				if (smsApps.contains(packageName)) {
					broadcastSocial(status);
				}
			}

			// Only the phone app's notifications are call events (the packages
			// CustomNotificationListener checks).
			if (incommingCall != null && incommingCall.isStatus()
					&& (packageName.equals("com.android.phone") || packageName.equals("com.android.server.telecom"))) {
				broadcastIncomingPhoneClear(status);
			}
		} catch (Exception egnore) {

		}

	}

	private void broadcastSocial(boolean status) {
		Intent MsgIntent = new Intent(ACTION_NOTIFICATION_SOCIAL);
		MsgIntent.putExtra("Notification", status);
		sendBroadcast(MsgIntent);
	}

	private void broadcastEmail(boolean status) {
		Intent MsgIntent = new Intent(ACTION_NOTIFICATION_EMAIL);
		MsgIntent.putExtra("Notification", status);
		sendBroadcast(MsgIntent);
	}

	/**
	 * The same action is sent for both posting and removal of phone notifications; receivers tell
	 * them apart by the extra.
	 */
	private void broadcastIncomingPhoneClear(boolean status) {
		Intent MsgIntent = new Intent(ACTION_NOTIFICATION_MISS);
		MsgIntent.putExtra("Notification", status);
		sendBroadcast(MsgIntent);
	}

	/**
	 * Receivers must filter on these actions; each broadcast sent here carries the boolean extra
	 * "Notification".
	 */
	public static final String ACTION_NOTIFICATION_EMAIL = "com.solviria.notification.email";
	public static final String ACTION_NOTIFICATION_INCOMING = "com.solviria.notification.call.coming";
	public static final String ACTION_NOTIFICATION_MISS = "com.solviria.notification.call.miss";
	public static final String ACTION_NOTIFICATION_SOCIAL = "com.solviria.notification.social";

}
