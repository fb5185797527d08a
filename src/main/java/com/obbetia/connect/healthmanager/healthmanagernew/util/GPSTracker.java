/*
 * Checks whether the GPS or network location provider is enabled and offers a prompt to open the
 * location settings. Both constructors store the context and an optional fragment, then call
 * getLocation. getLocation sets isGPSEnabled, isNetworkEnabled and canGetLocation from
 * LocationManager and returns the location field. getLatitude and getLongitude read that field and
 * fall back to the last cached coordinates. showSettingsAlert casts the context to
 * HMBaseViewBindingActivity in order to show the dialog, dismiss it and launch the settings screen
 * with the stored fragment.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.util;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GPSTracker extends Service implements LocationListener {

    private String TAG = GPSTracker.class.getSimpleName();
    private final Logger log = LoggerFactory.getLogger(GPSTracker.class);


    /**
     * getLocation accepts any Context, but showSettingsAlert needs an HMBaseViewBindingActivity or
     * its casts fail.
     */
    private final Context mContext;
    /**
     * Null when the one-argument constructor is used; it is passed as is to
     * startActivityForResult.
     */
    private HMBaseViewBindingFragment fragment;

    // flag for GPS status
    boolean isGPSEnabled = false;

    // flag for network status
    boolean isNetworkEnabled = false;

    // flag for GPS status
    boolean canGetLocation = false;

    Location location; // location
    double latitude; // latitude
    double longitude; // longitude

    // The minimum distance to change Updates in meters
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters

    // The minimum time between updates in milliseconds
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1; // 1 minute

    // Declaring a Location Manager
    protected LocationManager locationManager;

    public GPSTracker(Context context) {
        this(context, null);
    }

    public GPSTracker(Context context, HMBaseViewBindingFragment fragment) {
        this.mContext = context;
        this.fragment = fragment;
        getLocation();
    }

    public Location getLocation() {
        try {
            locationManager = (LocationManager) mContext.getSystemService(LOCATION_SERVICE);
            isGPSEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);
            isNetworkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // Once canGetLocation is true it stays true for this instance, because no path sets it
            // back to false.
            if (isGPSEnabled || isNetworkEnabled) {
                this.canGetLocation = true;
            }

        } catch (Exception e) {
            // Any failure is logged both through App.error and through slf4j, and the flags keep
            // the values they had reached.
            App.error(TAG, "getLocation", e);
            log.error("getLocation", e);
        }

        return location;
    }


    /**
     * Stop using GPS listener Calling this function will stop using GPS in your
     * app
     */
    public void stopUsingGPS() {
        // This guard covers a getLocation call that failed before locationManager was assigned.
        if (locationManager != null) {
            locationManager.removeUpdates(GPSTracker.this);
        }
    }

    /**
     * Function to get latitude
     */
    public double getLatitude() {
        // When location is null the previous value is returned, which starts at 0.0.
        if (location != null) {
            latitude = location.getLatitude();
        }

        // return latitude
        return latitude;
    }

    /**
     * Function to get longitude
     */
    public double getLongitude() {
        if (location != null) {
            longitude = location.getLongitude();
        }

        // return longitude
        return longitude;
    }

    /**
     * Function to check GPS/wifi enabled
     *
     * @return boolean
     */
    public boolean canGetLocation() {
        return this.canGetLocation;
    }

    /**
     * Function to show settings alert dialog On pressing Settings button will
     * lauch Settings Options
     */
    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);

        // Setting Dialog Title
        alertDialog.setTitle(mContext.getResources().getString(R.string.Alert_Header));

        // Setting Dialog Message
        alertDialog.setMessage(mContext.getResources().getString(R.string.turn_on_LOCATION));
        // The dialog cannot be cancelled, so the user must pick one of the two buttons.
        alertDialog.setCancelable(false);

        // On pressing Settings button
        alertDialog.setPositiveButton(mContext.getResources().getString(R.string.ALLOW_LOCATION),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Passes the stored fragment and request code 1047 to the activity's
                        // startActivityForResult, then sets deviceLocationPermissionAsked on that
                        // activity.
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        ((HMBaseViewBindingActivity) mContext).startActivityForResult(fragment, intent, 1047);
                        ((HMBaseViewBindingActivity) mContext).deviceLocationPermissionAsked = true;
                    }
                });

        // on pressing cancel button
        alertDialog.setNegativeButton(mContext.getResources().getString(R.string.DENY_LOCATION),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ((HMBaseViewBindingActivity) mContext).dismiss(TAG, dialog);
                    }
                });

        // Showing Alert Message
        ((HMBaseViewBindingActivity) mContext).show(TAG, alertDialog);
    }

    /**
     * All four LocationListener callbacks are empty, so location updates change nothing here.
     */
    @Override
    public void onLocationChanged(Location location) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Returns null, so the service cannot be bound.
        return null;
    }
}
