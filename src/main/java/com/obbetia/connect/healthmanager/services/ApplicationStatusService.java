/*
 * Reports whether this app owns the foreground task. It asks ActivityManager for the single most
 * recent running task and compares that task's top activity package with this app's package. The
 * result goes out as a broadcast on TabbedActivity.APPLICATION_STATUS_ACTION with the boolean
 * extra "BackgroungMode", which is true when the app is not in front. In that background case the
 * service also cancels any alarm that targets it and stops itself. In the foreground case it only
 * broadcasts and keeps running.
 */
package com.obbetia.connect.healthmanager.services;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.obbetia.connect.healthmanager.TabbedActivity;

import java.util.List;

public class  ApplicationStatusService extends Service{

	private static final String TAG = ApplicationStatusService.class.getSimpleName();
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		Log.d(TAG, "OnStartCommand");
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		
		// The first in the list of RunningTasks is always the foreground task.
		List<RunningTaskInfo> numActivities = manager.getRunningTasks(1);
		boolean isActivityFound=false;
			
		// With an empty task list nothing is broadcast, and the service stays started because
		// stopSelf is never reached.
		if(!numActivities.isEmpty()){
			
			for(RunningTaskInfo name:numActivities){
				
				ComponentName topActivity = name.topActivity;
				Log.d(TAG,"Package Name-> "+ topActivity.getPackageName() +" == Get Package Name-> "+getPackageName());
				
				if (topActivity.getPackageName().equals(getPackageName())) {
					isActivityFound=true;
			    	 break;
			     }
			}
			
			if(!isActivityFound){
				Intent notifyIntent = new Intent(TabbedActivity.APPLICATION_STATUS_ACTION);
				notifyIntent.putExtra("BackgroungMode", true);
				sendBroadcast(notifyIntent);
				
				Intent newIntent = new Intent(getBaseContext(), ApplicationStatusService.class);
				// An intent for this same class with request code 0 gives a PendingIntent equal to
				// one an alarm for this service would hold, and AlarmManager.cancel matches on
				// that equality.
				PendingIntent pendingIntent = PendingIntent.getService(getBaseContext(), 0, newIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				AlarmManager alarmManager = (AlarmManager)getBaseContext().getSystemService(Context.ALARM_SERVICE);
				alarmManager.cancel(pendingIntent);
				ApplicationStatusService.this.stopSelf();
				
			}else{
				Intent notifyIntent = new Intent(TabbedActivity.APPLICATION_STATUS_ACTION);
				notifyIntent.putExtra("BackgroungMode", false);
				sendBroadcast(notifyIntent);
			}
		
		}
		// START_NOT_STICKY means the system does not recreate this service after its process is
		// killed until something starts it again.
		return START_NOT_STICKY;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	   	Log.d(TAG, "onDestroy");
	}

}
