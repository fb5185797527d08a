/*
 * Sets up shared state once per process and offers static helpers to the screens. onCreate first
 * initialises the database singleton. It then reads the release and sync versions into Constants
 * and sets the pregnancy goal data and the in-app review rules, so code reading those values
 * relies on it having run. The share helpers form a chain: render a view and a header to bitmaps,
 * stack them into a PNG in the cache, then send it through the FileProvider authority.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.global;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.obbetia.connect.healthmanager.core.json.InAppReview;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.SynchronizationDataHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.PregnanciesGoal;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

/**
 * The application: the process start opens the database layer. Its static members are the
 * logging, calendar, dialog and share helpers that the screens call.
 */
public class App extends Application {

    /**
     * Tag used by the overloads that take none.
     */
    private static final String TAG = "HealthManager";
    /** Authority of the FileProvider declared in the manifest. */
    public static final String FILE_PROVIDER_AUTHORITY = "com.obbetia.connect.healthmanager.fileprovider";

    /** Overview opens before the first request for a review, and the days between two requests. */
    public static final int IN_APP_REVIEW_OPEN_COUNT = 10;
    public static final long IN_APP_REVIEW_DAYS = 30;

    /** The activity in front that registered itself. */
    public static Activity actCurrent;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set up first, before the helper below is used to read the stored versions.
        DatabaseManager.initializeInstance(new DatabaseHelper(getApplicationContext()));
        setReleaseVersions(new SynchronizationDataHelper(getApplicationContext()));
        PregnanciesGoal.initPregnanciesGoalDecimalOne();
        Constants.inAppReview = new InAppReview(IN_APP_REVIEW_OPEN_COUNT, IN_APP_REVIEW_DAYS);
    }

    /**
     * The app and sync versions of ReleaseVersionMasterTable: every stored row's Source begins with
     * APP_TYPE_AND_VERSION, and every version check sends syncVersion.
     */
    private static void setReleaseVersions(SynchronizationDataHelper synchronizationDataHelper) {
        Constants.APP_TYPE_AND_VERSION = Utilities.getVersionNumber(synchronizationDataHelper.getVersionNr());
        String originalVersion = synchronizationDataHelper.getLastReleaseVersion();
        // An empty last release version leaves APP_TYPE_AND_ORIGINAL_VERSION as it was; any other
        // value v becomes "AN" followed by v.
        if (!originalVersion.isEmpty())
            Constants.APP_TYPE_AND_ORIGINAL_VERSION = "AN" + originalVersion;
        String syncVersion = synchronizationDataHelper.getSyncVersion();
        // A null or empty sync version leaves Constants.syncVersion as it already is.
        if (syncVersion != null && !syncVersion.isEmpty())
            Constants.syncVersion = syncVersion;
    }

    /* Logging */

    public static void debug(String message) {
        // String.valueOf turns a null message into "null", because Log rejects a null message.
        Log.d(TAG, String.valueOf(message));
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void info(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void error(Throwable throwable) {
        // Logs the throwable's toString as the message, with the stack trace after it.
        Log.e(TAG, String.valueOf(throwable), throwable);
    }

    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    public static void error(String tag, Throwable throwable) {
        Log.e(tag, String.valueOf(throwable), throwable);
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }

    /** Life-cycle trace of the screens and services. */
    public static void AppCycleLog(String tag, String message) {
        // Logged at verbose level, so these lines drop out wherever verbose output is filtered.
        Log.v(tag, String.valueOf(message));
    }

    /* Calendars */

    public static Calendar getCalendar() {
        return Calendar.getInstance();
    }

    /** Now, or the start of today when clearTime is true. */
    public static Calendar getCalendar(boolean clearTime) {
        Calendar calendar = Calendar.getInstance();
        // Changes the new instance in place and returns it.
        return clearTime ? clearTime(calendar) : calendar;
    }

    /** The start of the given day; month counts from 0 as in Calendar. */
    public static Calendar getCalendar(int year, int month, int day) {
        Calendar calendar = clearTime(Calendar.getInstance());
        // The time is cleared before the date is set; Calendar is lenient by default, so day 0 or
        // month 12 roll into the previous month or the next year.
        calendar.set(year, month, day);
        return calendar;
    }

    /** Sets the calendar to the start of its day. */
    public static Calendar clearTime(Calendar calendar) {
        return clearTime(calendar, 0, 0);
    }

    /** Sets the calendar to the given hour and minute of its day, with no seconds. */
    public static Calendar clearTime(Calendar calendar, int hourOfDay, int minute) {
        // Changes and returns the same instance, so a caller may chain the call or ignore the
        // result.
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        return clearCalendarSeconds(calendar);
    }

    public static Calendar clearCalHourMinSecMills(Calendar calendar) {
        return clearTime(calendar);
    }

    public static Calendar clearCalendarSeconds(Calendar calendar) {
        calendar.set(Calendar.SECOND, 0);
        // Milliseconds are cleared too, so two calendars for the same minute compare equal.
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar;
    }

    /** Sets the calendar to the start of the given hour of its day. */
    public static Calendar setStartOfHourTime(Calendar calendar, int hourOfDay) {
        return clearTime(calendar, hourOfDay, 0);
    }

    /** Sets the calendar to the last millisecond of its day. */
    public static Calendar setEndOfDayTime(Calendar calendar) {
        // Inclusive upper bound of a day, the counterpart of clearTime for its start.
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        return calendar;
    }

    /* Messages */

    /** An alert with one button that closes it. */
    public static void showDialogNotification(Activity activity, String title, String message, String buttonText) {
        showDialogNotification(false, activity, title, message, buttonText, true, null,
                null, null, null, false);
    }

    /**
     * An alert with a positive button and, when twoButtons is set, a negative one. A button
     * without a listener closes the dialog.
     */
    public static void showDialogNotification(boolean twoButtons, Activity activity, String title, String message,
                                              String positiveText, boolean cancelable,
                                              DialogInterface.OnCancelListener onCancel,
                                              DialogInterface.OnClickListener onPositive, String negativeText,
                                              DialogInterface.OnClickListener onNegative, boolean dismissOnPositive) {
        // Shows nothing for a missing or finishing activity, since a dialog cannot be shown on a
        // window that is going away.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        DialogInterface.OnClickListener close = (dialog, which) -> dialog.dismiss();
        // Without a listener the positive button just closes the dialog; with one, the listener
        // runs first and dismiss follows only when dismissOnPositive is set.
        DialogInterface.OnClickListener positive = onPositive == null ? close : (dialog, which) -> {
            onPositive.onClick(dialog, which);
            if (dismissOnPositive) {
                dialog.dismiss();
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setOnCancelListener(onCancel)
                .setPositiveButton(positiveText, positive);
        if (twoButtons) {
            // negativeText is used only in the two-button case; a null onNegative closes the
            // dialog.
            builder.setNegativeButton(negativeText, onNegative == null ? close : onNegative);
        }
        builder.show();
    }

    public static void showToast(Context context, String message) {
        showToast(context, message, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String message, int duration) {
        // A null context shows nothing, so a call from a detached screen does not fail.
        if (context != null) {
            Toast.makeText(context, message, duration).show();
        }
    }

    /* Files and sharing */

    /** A content URI for a file of the app, to hand to other apps. */
    public static Uri getUri(Context context, File file) {
        // The file must lie under a path set up for this authority, or FileProvider throws
        // IllegalArgumentException; getShareBitmapFileLocation writes under the cache's share
        // folder.
        return FileProvider.getUriForFile(context, FILE_PROVIDER_AUTHORITY, file);
    }

    /** The view as drawn on the screen, on the given background. */
    public static Bitmap drawImage(View view, int backgroundColor) {
        // Bitmap.createBitmap rejects a zero size, so a view not yet laid out gives a 1 by 1 image
        // instead of an exception.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(view.getWidth(), 1), Math.max(view.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(backgroundColor);
        view.draw(canvas);
        return bitmap;
    }

    /** A header as wide as the shared view: the icon of the screen and its title. */
    public static Bitmap getShareHeaderLayout(Activity activity, View viewForShare, String title, int imageRes) {
        float density = activity.getResources().getDisplayMetrics().density;
        int padding = (int) (8 * density);
        int iconSize = (int) (32 * density);
        // At density 2 the padding is 16 and the icon 64, so the header is 96 px high and at least
        // 96 px wide, and the title starts at x 96.
        int width = Math.max(viewForShare.getWidth(), iconSize + 2 * padding);
        Bitmap bitmap = Bitmap.createBitmap(width, iconSize + 2 * padding, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Drawable icon = imageRes != 0 ? ContextCompat.getDrawable(activity, imageRes) : null;
        if (icon != null) {
            icon.setBounds(padding, padding, padding + iconSize, padding + iconSize);
            icon.draw(canvas);
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(18 * density);
        canvas.drawText(title == null ? "" : title, 2 * padding + iconSize,
                padding + iconSize / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        return bitmap;
    }

    /** Writes the header above the body into one PNG in the cache and returns its path. */
    public static String getShareBitmapFileLocation(Activity activity, Bitmap header, Bitmap body, String title,
                                                    int backgroundColor) throws IOException {
        // The wider bitmap sets the width; beside the narrower one the background colour shows.
        int width = Math.max(header.getWidth(), body.getWidth());
        Bitmap bitmap = Bitmap.createBitmap(width, header.getHeight() + body.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(backgroundColor);
        canvas.drawBitmap(header, 0, 0, null);
        canvas.drawBitmap(body, 0, header.getHeight(), null);
        File folder = new File(activity.getCacheDir(), "share");
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("Cannot create " + folder);
        }
        // Every character other than letters, digits, _ and - becomes _, so "Blood pressure" is
        // written as Blood_pressure.png, and a later share with the same title overwrites it.
        File file = new File(folder, (title == null ? "share" : title.replaceAll("[^A-Za-z0-9_-]", "_")) + ".png");
        // try-with-resources closes the stream even when compress fails; PNG is lossless, so the
        // quality of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    /** Offers the image to the apps that can send it. */
    public static void shareImage(Activity activity, String fileLocation, String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_STREAM, getUri(activity, new File(fileLocation)));
        // Lets the receiving app read the content URI without storage access of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(intent, title));
    }
}
