/*
 * Decides when to ask the user to rate the app and runs the custom rating dialogs and the Play
 * in-app review flow. rateApplication counts launches in the "AppRater" preferences and opens the
 * rating dialog once a configured use count is reached, the device is online and any reminder
 * delay has passed. Ratings of 4 or more go to the Play Store; lower ratings open a help dialog
 * offering support feedback or the store anyway. Static fields hold state shared between these
 * steps: the context that rateApplication sets is later read by the dialog and the network check.
 * playStoreAppRater is a separate path that counts category opens in its own preferences and
 * requests the Play review flow.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.settings;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.InAppReview;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.HMSharedPreferences;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppRater {

    private final static String TAG = "AppRater";
    private static final Logger log = LoggerFactory.getLogger("api_log");
    private static CommonDataHelper commonDataHelper = null;
    /**
     * Set only by rateApplication; ratingdialog and haveInternet read it, so they depend on that
     * call having run first.
     */
    private static Context context = null;
    private static String rateApplink = "";
    /**
     * Whole-star part of the last rating chosen in the dialog; the submit handler reads it.
     */
    private static int selectedrating = 0;
    private static FragmentTransaction fragmentTransaction;
    private static SettingFeedbackFragment settingFeedbackFragment;
    private static BleApi mBleApi;
    public HMBaseViewBindingActivity activity;

    public static AppRater getInstance(HMBaseViewBindingActivity activity) {

        AppRater appRater = new AppRater();
        appRater.activity = activity;
        return appRater;
    }

    /**
     * launchCount set to true also caps the prompts through a persistent LaunchCounter.
     */
    public static void rateApplication(final HMBaseViewBindingActivity activity, boolean launchCount) {
        final HMSharedPreferences preferences = new HMSharedPreferences(activity, "AppRater");
        App.debug(TAG, "Launch AppRater : " + preferences.getBoolean("NoThanks", false));
        // Once the user declines or has been sent to the store, the method stops before it counts
        // or writes anything.
        if (preferences.getBoolean("NoThanks", false) || preferences.getBoolean("IsAppRateDone")) {
            return;
        }

        context = activity;
        commonDataHelper = new CommonDataHelper(activity);
        // Integer.parseInt throws NumberFormatException if the configured value is not a plain
        // integer.
        int useCount = Integer.parseInt(commonDataHelper.getRateAppValue("RateAppConfig", "UseCount"));
        if (launchCount) {
            // A stored LaunchCounter of 3 gives 4 > 3 and returns, so counted prompts stop after
            // three. This return also comes before LaunchCount is raised.
            if ((preferences.getLong("LaunchCounter", 0) + 1) > 3) {
                return;
            }
        }

        int day = Integer.parseInt(commonDataHelper.getRateAppValue("RateAppConfig", "ReminderDay"));

        App.debug(TAG, "Reminder Day, UseCount :" + day+useCount);

        SharedPreferences.Editor editor = preferences.edit();
        // The per-launch count goes up on every call that gets past the early returns and is saved
        // by the commit at the end.
        long launch_count = preferences.getLong("LaunchCount", 0) + 1;
        editor.putLong("LaunchCount", launch_count);

        Long date_firstLaunch = preferences.getLong("FirstLaunchDate", 0);
        // The first-launch time is written only once, and the reminder delay is measured from it.
        if (date_firstLaunch == 0) {
            date_firstLaunch = System.currentTimeMillis();
            editor.putLong("FirstLaunchDate", date_firstLaunch);
        }

        rateApplink = commonDataHelper.getRateAppValue("RateAppConfig", "AndroidRateAppLink");
        // With UseCount 5 and a stored LaunchCount of 4, this call gives 5 and qualifies; offline
        // calls keep counting until a qualifying online one.
        if (launch_count >= useCount&&haveInternet()) {

            if (preferences.getBoolean("RemindMeLater", false)) {
                // The 24L keeps the product in long arithmetic. In int, 25 days (2,160,000,000 ms)
                // would overflow past 2,147,483,647; 7 days gives 604,800,000 ms.
                if (System.currentTimeMillis() >= date_firstLaunch +
                        (day * 24L * 60 * 60 * 1000)) {
                    ratingdialog(activity, editor);
                }
            } else {
                ratingdialog(activity, editor);
            }
            // Reset whenever the threshold and network test pass, even if the reminder delay kept
            // the dialog hidden, so the count starts again from zero.
            editor.putLong("LaunchCount", 0);
            if (launchCount) {
                editor.putLong("LaunchCounter", preferences.getLong("LaunchCounter", 0) + 1);
            }
        }
        App.debug(TAG, "Launch Count : " + launch_count);
        // One commit stores the count, the first-launch date and the counter changes together.
        editor.commit();
    }


    private static void ratingdialog(final HMBaseViewBindingActivity mContext, final SharedPreferences.Editor editor) {
        // The static context is the activity passed to rateApplication, so it is the same activity
        // as mContext.
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.frg_app_rate);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        final TextView cancelButton = (TextView) dialog.findViewById(R.id.cancel);
        final TextView tvsubmit = dialog.findViewById(R.id.submit);
        final View divider = dialog.findViewById(R.id.view4);
        SimpleRatingBar mRatingBar = dialog.findViewById(R.id.dialog_ratingbar);
        // Submit stays hidden until a rating above zero is chosen, so it cannot be pressed with no
        // stars.
        tvsubmit.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        mRatingBar.setOnRatingBarChangeListener(new SimpleRatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(SimpleRatingBar simpleRatingBar, float rating, boolean fromUser) {
                // Keeps the whole-star part of the float's text: 3.5 becomes "3.5", then "3", then
                // 3. Half stars round down, so 3.5 counts as a low rating.
                selectedrating = Integer.parseInt(String.valueOf(rating).split("\\.")[0]);
                if (selectedrating > 0) {
                    tvsubmit.setVisibility(View.VISIBLE);
                    divider.setVisibility(View.VISIBLE);
                } else if (selectedrating <= 0) {
                    tvsubmit.setVisibility(View.GONE);
                    divider.setVisibility(View.GONE);
                }
            }
        });
        tvsubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because selectedrating is an int, the two branches cover every value: 0 to 3
                // gets the help dialog, 4 and up the store.
                if (selectedrating <4) {
                    appratingdialoghelp(mContext);
                    mContext.dismiss(TAG, dialog);
                } else if(selectedrating > 3) {
                    playStorerating(mContext);
                    mContext.dismiss(TAG, dialog);
                }
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.dismiss(TAG, dialog);
            }
        });

        mContext.show(TAG, dialog);
    }

    public static void appratingdialoghelp(final HMBaseViewBindingActivity activity) {

        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.frg_app_rate_help);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final TextView contact_customer_support = dialog.findViewById(R.id.contact_customer_support);
        final TextView proceed = dialog.findViewById(R.id.proceed);
        final TextView cancel = dialog.findViewById(R.id.cancel);

        contact_customer_support.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The feedback fragment is created once and kept in a static field, so isAdded
                // checks that same instance on later clicks.
                if (settingFeedbackFragment == null) {
                    settingFeedbackFragment = new SettingFeedbackFragment();
                }
                if (!settingFeedbackFragment.isAdded()) {
                    // A scale link, if one is held, is put in mode 0 and disconnected before the
                    // feedback screen opens.
                    if (mBleApi != null) {
                        mBleApi.setScaleDataTransferMode(0);
                        mBleApi.forceDisconnect();
                    }
                    activity.pushFrg(activity, SettingFeedbackFragment.getInstance(), null, SettingFeedbackFragment.TAG, true);
                }
                activity.dismiss(TAG,dialog);
            }
        });

        proceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playStorerating(activity);
                activity.dismiss(TAG,dialog);
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.dismiss(TAG,dialog);
            }
        });

        activity.show(TAG, dialog);
    }

    public static void playStorerating(HMBaseViewBindingActivity activity) {
        // The market scheme opens the installed Play Store app on this package's page.
        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the store out of the back stack; NEW_DOCUMENT with MULTIPLE_TASK opens
        // it as its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id="
                            + activity.getPackageName())));
        }
        // Marked done as soon as the store is opened, whether or not a review is posted; this
        // stops every later rateApplication call early.
        HMSharedPreferences preferences = new HMSharedPreferences(activity, "AppRater");
        preferences.edit().putBoolean("IsAppRateDone", true).commit();
    }

    private static boolean haveInternet() {

        // getActiveNetworkInfo returns null when no network is active, which counts as offline.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }


    public static void playStoreAppRater(Activity activity){
    // Only the non-null check uses Constants.inAppReview; the thresholds come from static fields
    // on InAppReview.
    if(Constants.inAppReview!=null) {
        int inAppCategoryOpenCount = InAppReview.categoryOpenCount;
        long inAppRequestAfterDays = InAppReview.RequestAfterDays;
        final HMSharedPreferences sharedPreferences = new HMSharedPreferences(activity);
        long lastShownDate = sharedPreferences.getLastShownDate();
        long currentTime = System.currentTimeMillis();

        // The open count is raised on every call and never reset here, so once it reaches the
        // threshold only the day interval limits requests.
        int count = sharedPreferences.isAppRateincreaseCount();
        sharedPreferences.SetAppRateincreaseCount(count + 1);

        // With categoryOpenCount 3 and a stored count of 2, this call gives 3 >= 3. It still needs
        // RequestAfterDays full days since the last request.
        if (((count + 1) >= inAppCategoryOpenCount) && (currentTime >= lastShownDate + (inAppRequestAfterDays * 24L * 60L * 60L * 1000L))) {
            ReviewManager manager = ReviewManagerFactory.create(activity);
            Task<ReviewInfo> request = manager.requestReviewFlow();
            try {
                // requestReviewFlow runs asynchronously, and launchReviewFlow needs its
                // ReviewInfo, so the launch happens inside the completion listener.
                request.addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        log.info(TAG, "Review flow request successfully.");
                        ReviewInfo reviewInfo = task.getResult();
                        try {
                            Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                            flow.addOnCompleteListener(task2 ->
                                    log.info(TAG, "Review flow launched successfully."));
                        } catch (Exception e) {
                            log.error(TAG, "Error Review Flow Launched." + e);
                        }
                    } else {
                        int reviewErrorCode = ((ReviewException) task.getException()).getErrorCode();
                        log.info(TAG, "Review flow request failed." + reviewErrorCode);
                    }
                });

            } catch (Exception e) {
                log.error(TAG, "Error ReviewManger Request." + e);
            }
            // The date is saved when the request starts, not when it finishes, so a failed request
            // still starts the waiting interval.
            sharedPreferences.setLastShownDate(currentTime);
        }
    }else {
        log.info(TAG + "Constants.inAppReview is NULL");
    }
    }
}
