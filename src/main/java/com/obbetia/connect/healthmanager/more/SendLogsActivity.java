/*
 * Gathers copies of the app's two databases into a zip in the app's external files folder and
 * offers it through an email chooser when the user taps the single button. A click checks
 * connectivity and then the storage-write permission. If the permission is already held, or the
 * device is older than Android M, it copies the databases, zips the folder and starts the send
 * intent. Otherwise a permission request is made, and a grant replays the click so the whole path
 * runs again. The isMailSend flag ties a click to the next onResume, which deletes the zip.
 */
package com.obbetia.connect.healthmanager.more;

import com.obbetia.connect.healthmanager.healthmanagernew.util.AppZip;
import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.util.BaseActivity;

import java.io.File;

public class SendLogsActivity extends BaseActivity {

    private Button btnSendFeedback;
    /**
     * Set by every click that passes the connectivity check, then read and cleared in onResume to
     * decide whether to delete the zip; finish also clears it.
     */
    private boolean isMailSend = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_logs);
        // Action bar
        Drawable actionbarBg = getResources().getDrawable(R.drawable.navigationbar);
        getActionBar().setBackgroundDrawable(actionbarBg);
        getActionBar().setTitle("");
        getActionBar().setDisplayShowHomeEnabled(false);
        btnSendFeedback = (Button) findViewById(R.id.btnSendLogfiles);
        btnSendFeedback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Without an active connection nothing is copied or zipped, and the user only sees
                // an alert.
                if (haveInternet()) {
                    isMailSend = true;
                    // A false result means a permission request is pending, so the copy and send
                    // are left to the replayed click.
                    if (requestExternalStoragePermission()) {
                        // Both copies must finish before sendLogFiles so they are inside the
                        // folder that gets zipped.
                        Utilities.copyDatabaseToSdCard(SendLogsActivity.this, "Obbetia", "HealthManager");
                        Utilities.copyDatabaseToSdCard(SendLogsActivity.this, "Wristband", "HealthManager");
                        sendLogFiles();
                    }
                } else {
                    showError(getResources().getString(R.string.Warning_NoInternet));
                }
            }
        });
    }

    @Override
    public boolean haveInternet() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when no network is active, and a network that exists but
        // is not connected is also treated as no internet.
        if (info == null || !info.isConnected()) {
            return false;
        }
        return true;
    }

    private void sendLogFiles() {
        // The same "HealthManager" folder name is passed to copyDatabaseToSdCard in the click
        // handler, which puts the copies below the app's external files folder.
        String sourceFolderPath = getExternalFilesDir(null).getAbsolutePath() + "/HealthManager";
        String destinationPath = getExternalFilesDir(null).getAbsolutePath() + "/HealthManagerLogs.zip";
        // The file list is built from the source folder and then written to destinationPath, which
        // sits beside that folder rather than inside it, so the archive does not list itself.
        AppZip sourceZip = new AppZip(sourceFolderPath);
        sourceZip.generateFileList(new File(sourceFolderPath));
        sourceZip.zipIt(destinationPath);
        Intent email = new Intent(Intent.ACTION_SEND);
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.Feedback_Text_email)});
        email.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.Feedback_Mail_Header));
        email.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.Feedback_mail_body));
        email.setType(getResources().getString(R.string.Txt_DocType));
        // The attachment URI comes from App.getUri for the zip file; the chosen app reads the file
        // after this method returns.
        email.putExtra(Intent.EXTRA_STREAM, App.getUri(this, new File(destinationPath)));
        // startActivity returns at once, so the zip must stay on disk until the user comes back;
        // it is removed only in onResume.
        startActivity(Intent.createChooser(email, getResources().getString(R.string.Txt_Send_Email)));

    }

    @Override
    public void finish() {
        // Leaving this screen sets the shared IS_NEW_TASK flag before the activity closes.
        Constants.IS_NEW_TASK = true;
        isMailSend = false;
        super.finish();
    }

    /**
     * Shows a modal alert whose only button dismisses it and does nothing else.
     */
    private void showError(String errorMsg) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setTitle(R.string.Alert_Header);
        alertDialogBuilder.setMessage(errorMsg);
        // set neutral button: OK
        alertDialogBuilder.setNeutralButton(R.string.Btn_Ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();

            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }


    @TargetApi(18)
    protected void onResume() {
        super.onResume();
        // The flag is cleared before deleting so a later resume without a new click leaves the
        // files alone.
        if (isMailSend) {
            isMailSend = false;
            File zipFile = new File(getExternalFilesDir(null).getAbsolutePath() + "/HealthManagerLogs.zip");
            if (zipFile.exists()) {
                zipFile.delete();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {

            // A grant replays the button click once the screen has resumed, so connectivity is
            // checked again and the databases are copied before zipping.
            case 2: // request code used in requestExternalStoragePermission()

                // an interrupted request delivers no results
                if (grantResults.length == 0) {
                    return;
                }
                // Only one permission is requested, so grantResults[0] is its only result.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Posting defers the replayed click to the button's message queue instead of
                    // running it inside this callback.
                    btnSendFeedback.post(new Runnable() {
                        @Override
                        public void run() {
                            btnSendFeedback.performClick();
                        }
                    });
                    Log.d("sendLogActivity", "sendLogActivity" + "external storage write permission granted");
                } else {
                    // A denial shows a long toast and then opens this app's details page in system
                    // settings, where the permission can be granted by hand.
                    Toast.makeText(getApplicationContext(), R.string.permission_denied_message_write_external_storage, Toast.LENGTH_LONG).show();
                    startAppSettings();
                }
                return;
        }
    }

    private void startAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    @TargetApi(Build.VERSION_CODES.M)
    private boolean requestExternalStoragePermission(){
        boolean permissionGranted=false;

        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        Log.d("sendLogActivity","requestExternalStoragePermission");
        int requestCode = 2;
        int grantStatus;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Log.d("sendLogActivity","device with Android-M");
            //check permission for device with android version M or later
            grantStatus = checkSelfPermission(permission);
            Log.d("sendLogActivity","check external storage write permission status : " + grantStatus);
            if (grantStatus != PackageManager.PERMISSION_GRANTED) {
                //request for permission
                Log.d("sendLogActivity", "external storage permission not granted, request for permission");
                Log.d("sendLogActivity","permission : " + permission + " :: " + "requestCode: " + requestCode);
                requestPermissions(new String[]{permission}, requestCode);
            } else {
                Log.d("sendLogActivity","external storage permission already granted");
                permissionGranted=true;
            }
        } else {
            Log.d("sendLogActivity", "device without Android-M");
            permissionGranted=true;
        }
        return permissionGranted;
    }

}
