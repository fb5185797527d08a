/*
 * Runs before the splash screen and asks for external storage write permission. On API 23 and
 * above it first stores an app-start marker in the "PermissionStatus" preferences, then checks the
 * permission and requests it if missing. The answer comes back through onRequestPermissionsResult
 * under request code 2. For that code, every outcome (granted before, granted now, denied, or
 * denied for good after an alert) ends in startSplashScreen, which opens SplashScreen and finishes
 * this activity. Devices below API 23 go straight to startSplashScreen.
 */
package com.obbetia.connect.healthmanager;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

/**
 * The annotation lets the API 23 calls (checkSelfPermission, requestPermissions,
 * shouldShowRequestPermissionRationale) compile without lint errors, and the SDK_INT checks keep
 * them from running on older devices.
 */
@TargetApi(Build.VERSION_CODES.M)
public class InitialSplashScreen extends Activity {

	private static final String TAG = InitialSplashScreen.class.getSimpleName();
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Don't set any Title for this Activity
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Must come after requestWindowFeature, since a window rejects feature requests once its
        // content has been set.
        setContentView(R.layout.activity_initial_splash_screen);
        
        if(Build.VERSION.SDK_INT >= 23)
        {
        	// Store the application start state in the permission status preferences
        	SharedPreferences applicationPrefs = getSharedPreferences("PermissionStatus", Context.MODE_PRIVATE);
        	SharedPreferences.Editor prefsEditor = applicationPrefs.edit();
        	prefsEditor.putString("ApplicationMode", "AppStart");
        	// commit() writes synchronously, so the marker is stored before the permission request
        	// below starts.
        	prefsEditor.commit();
        }
        
        // Check Storage permission at application start
        requestExternalStoragePermission();
    }
    
    //=== Permission Request ===//
    private void requestExternalStoragePermission()
	{
		Log.d(TAG, "requestExternalStoragePermission");
		if(Build.VERSION.SDK_INT >= 23)
        {
			Log.d(TAG, "device with Android-M");
			// check the Runtime permission for external storage
			int permissionStatus = checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
			Log.d(TAG, "check external storage write permission status : "+permissionStatus);// 0 - granted, -1 - denied
			if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
    			Log.d(TAG, "external storage permission not granted, request for permission");
    			// Permission is not granted, request it
    			int requestCode = 2;
    			Log.d(TAG, "permission : "+android.Manifest.permission.WRITE_EXTERNAL_STORAGE+" :: requestCode: "+requestCode);
    			// The request is asynchronous, so this method returns at once. The activity stays
    			// on its layout until onRequestPermissionsResult delivers code 2.
    			requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
    		}
    		else
    		{
    			Log.d(TAG, "external storage permission already granted");
    			// External storage permission already granted
    			// Show Splash screen automatically.
    			startSplashScreen();
    		}
        }
        else
        {
        	Log.d(TAG, "device without Android-M");
    		// Lower API level device than Android-M
        	// Show Splash screen.
			startSplashScreen();
        }
	}
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult : requestCode : "+requestCode);
        // Only code 2 is ever requested here; any other code matches no case and does nothing.
        switch (requestCode) {

        	case 2:
        	{
        		// If request is cancelled, the result arrays are empty.
        		//	Now only Write_External_Storage permission has been asked here.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                	Log.d(TAG, "external storage write permission granted");
    				// Show Splash screen.
    				startSplashScreen();
                } else {
                	// Empty arrays mean the request was cancelled, and this counts as
                	// showRationale true, so a cancellation takes the plain continue branch
                	// instead of the alert. shouldShowRequestPermissionRationale returns false
                	// after the user picks "Never ask again", which leads to the alert.
                	boolean showRationale = grantResults.length == 0 || permissions.length == 0 || shouldShowRequestPermissionRationale( permissions[0] );
                	Log.d(TAG, "external storage write permission denied : showRationale : "+showRationale);
                	if (! showRationale) {
                		// user denied permission with "Never ask again" option.
        				// Show error message, then continue to the splash screen
        				AlertDialog.Builder builder = new AlertDialog.Builder(this);
        				builder.setTitle(getResources().getString(R.string.Alert_Header));
        				builder.setMessage(getResources().getString(R.string.permission_denied_message_write_external_storage));
        				builder.setPositiveButton(R.string.Btn_Ok, null);
        				builder.setCancelable(false);
        				AlertDialog dialog = builder.create();
        				// The OK button has a null listener, so pressing it just dismisses the
        				// dialog, and setCancelable(false) blocks dismissal by Back. So the OK
        				// press is what reaches this listener and moves on to the splash screen.
        				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

        					@Override
        					public void onDismiss(DialogInterface dialog) {
        						Log.d(TAG, "external storage permission enable dialog display");
        						startSplashScreen();
        					}
        				});
        				dialog.show();
        				
                	}else{
                		// user denied the permission without "Never ask again" option
                        // we will start the application with default values.
                		startSplashScreen();
                	}
                }
            }
        }
    }
    //=== End Permission Request ===//
    
    private void startSplashScreen(){
    	Intent intent = new Intent(InitialSplashScreen.this, SplashScreen.class);
		startActivity(intent);
		// finish() takes this activity off the back stack, so pressing Back in SplashScreen does
		// not return to the permission screen.
		finish();
    }
}
