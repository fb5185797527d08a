/*
 * Displays an HTML information page chosen by the integer extra currentCheckpoint. onCreate reads
 * the extra, keeping -1 when it is absent. displayDeviceInfo then gets the matching HTML from
 * DeviceClassInfoDataHelper or a string resource and loads it into a transparent WebView.
 */
package com.obbetia.connect.healthmanager.settings;

import android.annotation.TargetApi;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceClassInfoDataHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.util.BaseActivity;

public class SettingsInfoScreen extends BaseActivity {
	/**
	 * The three keys are passed to getDeviceClassInfo to choose which device type's text to fetch.
	 */
	private static final String ACTIVITY		= "ActivitySensor";
	private static final String SLEEP			= "Sleep";
	private static final String PulseOximeter	= "PulseOximeter";
	private WebView informationWebView	=	null;
	/**
	 * Stays -1 unless the extra is present; at -1 the WebView is left empty.
	 */
	private int currentCheckpoint 		=	-1;
	
	private DeviceClassInfoDataHelper deviceClassInfoDataHelper = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_information_screen);
		
		// Created before displayDeviceInfo runs, because every device branch calls into it.
		deviceClassInfoDataHelper = new DeviceClassInfoDataHelper(this);
		
		Bundle extras = getIntent().getExtras();
		
		// Both the missing-bundle case and the missing-key case keep the default of -1.
		if(extras!=null) {
			if(extras.containsKey("currentCheckpoint")) {
				currentCheckpoint = extras.getInt("currentCheckpoint");
			}
		}
		
		informationWebView	= (WebView) this.findViewById(R.id.informationWebView);
		
		displayDeviceInfo();
	}
	
	/**
	 * Maps 0 to 5 to helper lookups and 10 to a resource string wrapped in a white font tag. Any
	 * other value except -1 loads an empty page.
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void displayDeviceInfo() {
		String value = "";		
		if(currentCheckpoint ==0 ) {								// fetching weight scale info
			value = deviceClassInfoDataHelper.getScaleInfo();
		} else if(currentCheckpoint == 1)	{						// fetching BP info
			value = deviceClassInfoDataHelper.getBloodpressureInfo();
		} else if(currentCheckpoint == 2) {							// fetching Glucose info
			value = deviceClassInfoDataHelper.getGlucoseInfo();
		} else if(currentCheckpoint == 3) {						// fetching Activity sensor info
	  		value = deviceClassInfoDataHelper.getDeviceClassInfo(ACTIVITY);
	  	} else if(currentCheckpoint == 4) {						// fetching Sleep info
	  		value = deviceClassInfoDataHelper.getDeviceClassInfo(SLEEP);
	  	} else if(currentCheckpoint == 5) {						// fetching PulseOximeter info
	  		value = deviceClassInfoDataHelper.getDeviceClassInfo(PulseOximeter);
	  	} else if(currentCheckpoint == 10) {
		    value = "<font color='white'>";
		    value += getResources().getString(R.string.ImperialUnit_Info);
		    value += "</font>";
		}
		
		// Loads any value other than -1, so an unmatched value such as 7 loads an empty string.
		if(currentCheckpoint != -1) {               // finally loading the information in the webview			
			// Loads the HTML with the assets InfoImages folder as its base, so relative image
			// paths in the text resolve there.
			informationWebView.loadDataWithBaseURL("file:///android_asset/InfoImages/", value, "text/html", "utf-8", null);
			informationWebView.setBackgroundColor(0x00000000);
			// setLayerType is only called on API level 11 and newer, the level where WebView
			// gained that method.
			if (Build.VERSION.SDK_INT >= 11) { 
				informationWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
			}
		}
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void initializeData() {
		String value 	= "";
	    String tableName = "";
	    String infoType = "";
	    
	    if(currentCheckpoint ==0 ) {
	        tableName = "ScaleInfo";
	    } else if(currentCheckpoint == 1) {
	        tableName = "BPInfo";
	    } else if(currentCheckpoint == 2) {
	        tableName = "GlucoseInfo";
	    } else if(currentCheckpoint == 3) {             // fetching activity info from db
	        tableName = "DeviceClassInfo";
	        infoType = "Activity";
	    } else if(currentCheckpoint == 4) {             // fetching sleep info from db
	        tableName = "DeviceClassInfo";
	        infoType = "Sleep";
	    } else if(currentCheckpoint == 5) {             // fetching PulseOximeter info from db
	        tableName = "DeviceClassInfo";
	        infoType = "PulseOximeter";
	    }
	    
	    String[] columns    = {"Info"};
	    String orderBy      = "CreatedDate DESC";
	    String limit        = "1";
	    
	    Cursor cursor;
	    if(currentCheckpoint != -1) {
	    	if(currentCheckpoint ==0 ||currentCheckpoint == 1 || currentCheckpoint == 2|| currentCheckpoint == 3 || currentCheckpoint == 4) {
	    		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();

	    		cursor = null;

	    		if(currentCheckpoint == 0 || currentCheckpoint == 1 || currentCheckpoint == 2) {
	    			cursor = myDb.query(tableName, columns, "Lower(Culture)=? AND IsDeleted=?", new String[]{Constants.LANGUAGE.toLowerCase(), String.valueOf(0)}, null, null, orderBy, limit);
	    		} else if(currentCheckpoint == 3 || currentCheckpoint == 4) {
	    			cursor = myDb.query(tableName, columns, "Lower(Culture)=? AND IsDeleted=? AND Type = ?", new String [] {Constants.LANGUAGE.toLowerCase(), String.valueOf(0), infoType}, null, null, orderBy, limit);
				} else if(currentCheckpoint == 5) {
	    			cursor = myDb.query(tableName, columns, "Lower(Culture)=? AND IsDeleted=?", new String[]{Constants.LANGUAGE.toLowerCase(), String.valueOf(0)}, null, null, orderBy, limit);
	    		}
	    		
	    		if(cursor != null && cursor.getCount() > 0) {
	    			cursor.moveToFirst();
	    			while(!cursor.isAfterLast())    {
	    				value += cursor.getString(cursor.getColumnIndex("Info"));
	    				cursor.moveToNext();
	    			}
	    			cursor.close();
	    		}
	    		
	    		DatabaseManager.getInstance().closeDatabase();
	    	}
			informationWebView.loadDataWithBaseURL("file:///android_asset/InfoImages/", value, "text/html", "utf-8", null);
			informationWebView.setBackgroundColor(0x00000000);
	    	if (Build.VERSION.SDK_INT >= 11) { 
				informationWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
	    	}
	    }
	}

	/**
	 * Sets the shared IS_NEW_TASK flag after the activity is finished, the same as the metric
	 * screen does.
	 */
	@Override
	public void finish() {
		super.finish();
		Constants.IS_NEW_TASK = true;
	}
}
