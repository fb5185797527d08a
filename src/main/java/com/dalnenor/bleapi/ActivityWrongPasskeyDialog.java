/*
 * Shows a single alert telling the user the passkey was wrong, in a non-cancelable dialog over
 * this activity; the OK button dismisses it and then calls onBackPressed, which finishes the
 * activity. The device name comes from the intent extra "deviceName" and is only written to the
 * log.
 */
package com.dalnenor.bleapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.WindowManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActivityWrongPasskeyDialog extends Activity {
    private final Logger log = LoggerFactory.getLogger("api_log");
    private final String TAG = ActivityWrongPasskeyDialog.class.getSimpleName();
    private String deviceName ="";
    private AlertDialog pairingAlertDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wrong_passkey);
        // A touch outside the window does not finish the activity.
        this.setFinishOnTouchOutside(false);

        InitDialog();
    }

    private void InitDialog() {
        Bundle extras = getIntent().getExtras();
        // getExtras returns null for an intent without extras, and this line is outside the try,
        // so the starting intent must carry extras.
        deviceName = extras.getString("deviceName");
        log.info(TAG + " InitDialog - deviceName:" +
                deviceName + ", pairingAlertDialog:" +
                ((pairingAlertDialog != null)? pairingAlertDialog.isShowing(): "is null"));


        String mesgPasskey = String.format("%s\n%s", this.getResources().getString(R.string.lbl_passkey_text1),
                this.getResources().getString(R.string.lbl_passkey_text2));
        try {
                // Skips creating a second dialog while one is still showing.
                if (pairingAlertDialog == null || (pairingAlertDialog != null && !pairingAlertDialog.isShowing())) {
                    showIncorrectKeyAlert(ActivityWrongPasskeyDialog.this, this.getResources().getString(R.string.lbl_passkey_title),
                            mesgPasskey, this.getResources().getString(R.string.Common_btn_Ok));
                }
        } catch (Exception e) {
            log.error(TAG + " InitDialog - error: " + e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void showIncorrectKeyAlert(final Context mContext, String title, String msg,
                                      String btnName){
        try{
            // setCancelable(false) keeps the back key and outside touches from dismissing the
            // dialog.
            pairingAlertDialog = new AlertDialog.Builder(mContext, R.style.WrongPasskeyDialog).setTitle(title)
                    .setMessage(msg).setCancelable(false)
                    .setPositiveButton(btnName, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            pairingAlertDialog.dismiss();
                            // Runs the activity's back handling, which by default finishes it.
                            onBackPressed();
                        }
                    }).create();

            // Full window width, with the height fitted to the content.
            pairingAlertDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

            pairingAlertDialog.show();
        }catch (Exception e){
            log.error(TAG + " showIncorrectKeyAlert - Error: " +e);
        }
    }
}
