/*
 * Shows a crash dialog that cannot be cancelled and builds the crash report behind it. onCreate
 * builds the dialog, then addDetails appends the stack trace from the throwable extra and the
 * deviceInfo extra to crash_report.txt in the app-specific external files directory before the
 * dialog is shown. sendEmail writes the report again, then offers it through an
 * ACTION_SEND_MULTIPLE chooser together with whatever extra files addAttachments picks from the
 * checkedOptions flags. addAttachments reads the intent field that addDetails stores, so
 * addDetails must run first.
 */
package com.obbetia.connect.healthmanager.core.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.obbetia.connect.healthmanager.core.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This Activity appears as Dialog after a crash and writes the crash report
 * of the application.
 */

public class CrashDialog extends Activity {
    private final Logger log = LoggerFactory.getLogger(CrashDialog.class);
    private Dialog alertDialog = null;
    /**
     * Attachment flags: index 0 adds a newly written system_info.txt, and index 1 adds errors.log
     * and data_transfer.log from the HealthManager subfolder.
     */
    private boolean[] checkedOptions = null;
    private File fileCrashReport = null;
    private File fileErrorLog = null;
    private File fileDataTransfer = null;
    private File fileSystemInformation = null;
    /**
     * Launching intent, stored by addDetails; addAttachments reads the deviceInfo extra from it,
     * so it stays null until addDetails has run.
     */
    private Intent intent = null;

    /**
     * Initialize the Dialog Window.
     */

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);

        try {
            alertDialog = new Dialog(this, R.style.CustomDialog);
            alertDialog.setContentView(R.layout.alert_dialog_layout);
            alertDialog.getWindow().setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
            // Back presses and taps outside cannot dismiss the dialog; only the cancel button
            // closes it.
            alertDialog.setCancelable(false);

            Button buttonCancel = (Button) alertDialog.findViewById(R.id.buttonCancel);
            // All flags start false, so unless something sets them, addAttachments returns an
            // empty list and only the crash report is attached.
            checkedOptions = new boolean[]{false, false, false};
            // Runs before show, so the report is on disk whatever the user then does in the
            // dialog.
            addDetails();
            buttonCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    alertDialog.dismiss();
                    finish();
                }
            });
            alertDialog.show();

        } catch (Exception ex) {
            // Any failure while building the dialog is logged with its message only; finish is not
            // called, so the Activity stays open without a dialog.
            log.error("onCreate", ex.getMessage());
        }

    }

    /***
     * Add user specific details in the mail which can be helpful in solving the
     * problem.
     ***/

    public void addDetails() {
        String location = this.getExternalFilesDir(null).getAbsolutePath() + File.separator;
        intent = getIntent();
        fileCrashReport = new File(new File(location), "crash_report.txt");
        Throwable error = (Throwable) intent.getSerializableExtra("throwable");

        try {
            // Append mode: each call adds a new trace and device block to the end of the existing
            // file. Reports from several crashes, or from onCreate followed by sendEmail,
            // therefore pile up in one file.
            PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(fileCrashReport, true)));
            error.printStackTrace(writer);
            String deviceInformation = intent.getStringExtra("deviceInfo");

            writer.println();
            writer.println();
            writer.println("=====================Device Information===============");
            writer.println();
            writer.print(deviceInformation);
            writer.println();
            writer.println("======================================================");
            // Closing flushes the buffered writer; without it the text could stay in memory and
            // never reach the file.
            writer.close();

        } catch (IOException e) {
            log.error("ContentValues", "addDetails", e);
        }

    }

    /***
     * Email the logged errors, along with any other chosen details.
     **/

    public void sendEmail() {
        ArrayList<Uri> attachFiles = new ArrayList<Uri>();
        Intent i = new Intent(Intent.ACTION_SEND_MULTIPLE);
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_SUBJECT, "Crash Report");
        i.putExtra(Intent.EXTRA_TEXT, "Hello Support,");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
        // Runs addDetails a second time, which appends another copy of the same report and
        // refreshes fileCrashReport and intent before they are used below.
        addDetails();
        Uri fileErrorUri = Uri.fromFile(fileCrashReport);
        // The crash report is added before the chosen attachments, so it is always the first
        // stream.
        attachFiles.add(fileErrorUri);
        ArrayList<Uri> attachedFiles = addAttachments();
        attachFiles.addAll(attachedFiles);
        i.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachFiles);
        startActivity(Intent.createChooser(i, "Email:"));
    }

    /***
     * Collect the chosen attachments for the mail.
     ***/

    public ArrayList<Uri> addAttachments() {
        String location = this.getExternalFilesDir(null).getAbsolutePath() + File.separator;
        ArrayList<Uri> attachFiles = new ArrayList<Uri>();

        if (checkedOptions[0] == true) {
            String deviceInformation = intent.getStringExtra("deviceInfo");
            fileSystemInformation = new File(new File(location), "system_info.txt");

            try {
                // PrintWriter on a File truncates it, so unlike the crash report this file holds
                // only the latest device information.
                PrintWriter writer = new PrintWriter(fileSystemInformation);
                writer.println("=====================Device Information===============");
                writer.println();
                writer.print(deviceInformation);
                writer.close();

            } catch (FileNotFoundException e) {
                log.error("ContentValues", "addAttachments", e);
            }

            // The URI is added even if writing failed above, because the catch only logs.
            Uri fileSystemUri = Uri.fromFile(fileSystemInformation);
            attachFiles.add(fileSystemUri);

        }

        if (checkedOptions[1] == true) {
            // These log files are only referenced here, not written, and are attached whether or
            // not they exist.
            fileErrorLog = new File(new File((location + "HealthManager" + File.separator)), "errors.log");
            fileDataTransfer = new File(new File((location + "HealthManager" + File.separator)), "data_transfer.log");

            Uri fileErrorUri = Uri.fromFile(fileErrorLog);
            Uri fileDataTransferUri = Uri.fromFile(fileDataTransfer);
            attachFiles.add(fileErrorUri);
            attachFiles.add(fileDataTransferUri);

        }

        return attachFiles;

    }

}
