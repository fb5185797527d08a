/*
 * Starts the notification check service for each broadcast it receives, passing on none of the
 * incoming intent's data.
 */
package com.obbetia.connect.healthmanager.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obbetia.connect.healthmanager.services.NotificationCheckService;

public class NotificationCheckReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context, NotificationCheckService.class);
		context.startService(service);
	}
}
