/*
 * Decides whether this app still has any task among up to 100 running tasks by comparing each
 * task's top activity package with this app's package. If no task matches, it removes the
 * notification posted with id 10000, cancels any alarm that targets this service and stops itself.
 * If a task matches, it does nothing and stays running. START_NOT_STICKY keeps the system from
 * recreating it after the process is killed.
 */
package com.obbetia.connect.healthmanager.services;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.List;

public class NotificationCheckService extends Service{

	private static final String TAG = NotificationCheckService.class.getSimpleName();
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		Log.d(TAG, "OnStartCommand");
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		
		// The first in the list of RunningTasks is always the foreground task.
		List<RunningTaskInfo> numActivities = manager.getRunningTasks(100);
		boolean isActivityFound=false;
		if(!numActivities.isEmpty()){
			
			// A match on any task in the list counts, not only the foreground one, so the app is
			// treated as present while it has a task anywhere in the returned list.
			for(RunningTaskInfo name:numActivities){
				
				ComponentName topActivity = name.topActivity;
				Log.d(TAG,"Package Name-> "+ topActivity.getPackageName() +" == Get Package Name-> "+getPackageName());
				
				if (topActivity.getPackageName().equals(getPackageName())) {
					isActivityFound=true;
			    	 break;
			     }
			}
			
			if(!isActivityFound){
				NotificationManager notificationManager =(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
				// NotificationManager.cancel removes a notification only when this id equals the
				// one it was posted with.
				notificationManager.cancel(10000);
				Intent newIntent = new Intent(getBaseContext(), NotificationCheckService.class);
				// The same target class and request code 0 make this equal to the PendingIntent an
				// alarm for this service would hold, so the cancel on the next lines removes that
				// alarm.
				PendingIntent pendingIntent = PendingIntent.getService(getBaseContext(), 0, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				AlarmManager alarmManager = (AlarmManager)getBaseContext().getSystemService(Context.ALARM_SERVICE);
				alarmManager.cancel(pendingIntent);
				NotificationCheckService.this.stopSelf();
			}
		
		}
		return START_NOT_STICKY;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	   	Log.d(TAG, "onDestroy");
	}

}
