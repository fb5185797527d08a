/*
 * Decides when to ask the user to rate the app and opens the store page if they agree.
 * rateApplication counts launches in the "AppRater" shared preferences, stamps the first launch
 * time, and reads the thresholds and store link through CommonDataHelper. It shows the dialog once
 * the launch count is reached and a network is connected; after "remind me later" it also waits a
 * number of days from the first launch. The static context, helper and link are set by
 * rateApplication and read later by the dialog buttons, startGooglePlay and haveInternet, so
 * rateApplication must run before them.
 */
package com.obbetia.connect.util;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;

public class AppRater {

	private final static String TAG = AppRater.class.getSimpleName();

	/**
	 * Set on each rateApplication call where NoThanks is false; haveInternet and startMyActivity
	 * dereference it.
	 */
	private static Context context = null;
	private static CommonDataHelper commonDataHelper = null;
	/**
	 * Store link from the config; when empty the positive button only dismisses the dialog.
	 */
	private static String rateApplink = "";
	/**
	 * Shows a rating request Android default dialog with customize theme when
	 * it needs to be shown.
	 * 
	 * @param mContext
	 *            A Context
	 * 
	 * */
	public static void rateApplication(Context mContext) {

		SharedPreferences AppRaterPreferences = mContext.getSharedPreferences(
				"AppRater", 0);
		Log.d(TAG,
				"Launch AppRater : "
						+ AppRaterPreferences.getBoolean("NoThanks", false));
		// Once NoThanks is true, launches are no longer counted and the dialog never shows again.
		if (!AppRaterPreferences.getBoolean("NoThanks", false)) {

			context = mContext;
			SharedPreferences.Editor mEditor = AppRaterPreferences.edit();

			// Increment launch counter
			long launch_count = AppRaterPreferences.getLong("LaunchCount", 0) + 1;
			mEditor.putLong("LaunchCount", launch_count);

			// Get date of first launch
			Long date_firstLaunch = AppRaterPreferences.getLong(
					"FirstLaunchDate", 0);

			// A stored value of 0 means no first launch was recorded yet, so the current time
			// becomes the first launch date.
			if (date_firstLaunch == 0) {
				date_firstLaunch = System.currentTimeMillis();
				mEditor.putLong("FirstLaunchDate", date_firstLaunch);
			}

			commonDataHelper = new CommonDataHelper(mContext);

			// Both config values must parse as integers; otherwise parseInt throws
			// NumberFormatException, which is not caught here, and the editor is never committed.
			int daysUntilPrompt = Integer
					.parseInt(commonDataHelper.getRateAppValue(
							"RateAppConfig", "ReminderDay"));
			int launchesUntilPrompt = Integer.parseInt(commonDataHelper
					.getRateAppValue("RateAppConfig", "UseCount"));

			rateApplink = commonDataHelper.getRateAppValue("RateAppConfig",
					"AndroidRateAppLink");
			// Wait for the number of launches; after "remind me later" also
			// wait the number of days since the first launch
			if (launch_count >= launchesUntilPrompt && haveInternet()) {

				if (AppRaterPreferences.getBoolean("RemindMeLater", false)) {

					// The 24L forces long arithmetic so the day count is not multiplied in int;
					// for example 3 days gives 3*24*60*60*1000 = 259,200,000 ms after the first
					// launch.
					if (System.currentTimeMillis() >= date_firstLaunch
							+ (daysUntilPrompt * 24L * 60 * 60 * 1000)) {
						showRateDialog(mContext, mEditor);
					}

				} else {
					showRateDialog(mContext, mEditor);
				}

			}

			Log.d(TAG, "Launch Count : " + launch_count);

			// show() does not block, so this commit runs before any button is pressed; the button
			// handlers later commit the same editor again with their flags.
			mEditor.commit();

		}
	}

	/**
	 * Positive and negative both set NoThanks, so the prompt never returns; only the neutral
	 * button sets RemindMeLater, which turns on the day check in rateApplication.
	 */
	private static void showRateDialog(final Context mContext,
			final SharedPreferences.Editor mEditor) {
		AlertDialog.Builder confirmAlertDialogBuilder = new AlertDialog.Builder(
				mContext);
		confirmAlertDialogBuilder.setTitle(mContext.getResources().getString(
				R.string.Alert_Header));
		confirmAlertDialogBuilder.setMessage(Html.fromHtml(mContext
				.getResources().getString(R.string.MoreScreen_RateApp_Message)));

		// Back does not close the dialog, so it closes only through one of the three buttons.
		confirmAlertDialogBuilder.setCancelable(false);

		final AlertDialog ratingAlert = confirmAlertDialogBuilder.create();

		ratingAlert.setButton(DialogInterface.BUTTON_POSITIVE, mContext
				.getResources().getString(R.string.MoreScreen_RateApp_Ok),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (mEditor != null) {
							mEditor.putBoolean("NoThanks", true);
							mEditor.putBoolean("RemindMeLater", false);
							mEditor.commit();
						}

						dialog.dismiss();
						
						// Any exception raised while opening the store is logged and dropped, so
						// the click still completes.
						try {
							Log.d(TAG, "App Link : "+rateApplink);
							if(rateApplink!=null&&rateApplink.length() > 0) {
								startGooglePlay(rateApplink);
							}
						} catch (Exception e) {
							Log.d(TAG, "Unable to launch Google Play");
						}
					}
				});
		ratingAlert.setButton(DialogInterface.BUTTON_NEUTRAL, mContext
				.getResources().getString(R.string.MoreScreen_RateApp_Remind),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (mEditor != null) {
							mEditor.putBoolean("RemindMeLater", true);
							mEditor.commit();
						}
						dialog.dismiss();
					}
				});

		ratingAlert.setButton(DialogInterface.BUTTON_NEGATIVE, mContext
				.getResources().getString(R.string.MoreScreen_RateApp_Cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (mEditor != null) {
							mEditor.putBoolean("NoThanks", true);
							mEditor.putBoolean("RemindMeLater", false);
							mEditor.commit();
						}
						dialog.dismiss();
					}
				});
		ratingAlert.show();
		ratingAlert.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {

			}
		});
	}
	/**
     * Opens the store page for the given link.
     * @param linkUrl either a full url to a store page or a market url
     */
    private static void startGooglePlay(String linkUrl)
    {
        // ACTION_VIEW lets whichever app handles the uri open it, such as a store app for a market
        // uri or a browser for a web url.
        Uri uri = Uri.parse( linkUrl );
        Intent goToMarket = new Intent( Intent.ACTION_VIEW ) .setData( uri );
        if( !startMyActivity(goToMarket)) {
            Toast.makeText( context, "Could not open Android market, please install the market app.", Toast.LENGTH_SHORT ) .show();
        }
    }
    
    /** 
     * Helper to start new activity only if it's possible, otherwise do nothing
     */
    private static boolean startMyActivity( Intent intent )
    {
        // Returns false only for ActivityNotFoundException; any other exception reaches the
        // caller's catch in the positive button handler.
        boolean canStartMyActivity = false;
        try {
            context.startActivity( intent );
            canStartMyActivity = true;
        } catch ( ActivityNotFoundException ex ){
            // No activity can handle the intent; report false
        }
        return canStartMyActivity;
    }
   
    /**
     * True only when there is an active network and it reports connected; getActiveNetworkInfo
     * returns null when no network is active.
     */
    private static boolean haveInternet() {
		ConnectivityManager nConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = nConnectivityManager.getActiveNetworkInfo();
		boolean status = ((netInfo != null) && (netInfo.isConnected()));
		return status;
	}

}
