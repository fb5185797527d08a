package com.obbetia.connect.healthmanager.healthmanagernew.settings;

import android.app.ProgressDialog;
import android.view.View;
import android.widget.RadioButton;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.controls.OnDateSetListener;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMAsyncTask;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMCheckBox;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMEditText;
import java.util.Calendar;
import java.util.HashSet;

/**
 * Settings screen that collects the export choices: CSV or PDF format, a start and end date, and
 * one check box per measurement type.
 */
public class SettingExportFragment extends HMBaseViewBindingFragment implements View.OnClickListener {
    public static final String TAG;
    private DashboardActivity activity;

    private RadioButton formatCSV, formatPDF;
    private Calendar calStartDate, calEndDate;

    /**
     * Scratch calendar for a date just picked, so it can be range-checked before the real start or
     * end calendar is touched.
     */
    private Calendar calStartEndCheck;
    /**
     * Holds one key per checked type box. Being a set, adding a key twice or removing an absent
     * one changes nothing.
     */
    private HashSet<String> DeviceClassName;

    private HMCheckBox checkUnCheckedActivity;
    private HMCheckBox checkUnCheckedEcg;
    private HMCheckBox checkUnCheckedPulseArea;
    private HMCheckBox checkUnCheckedSleep;
    private HMCheckBox checkUnCheckedTemp;
    private HMCheckBox checkUnCheckedWeight;

    /**
     * Keeps DeviceClassName and the text colour in step with the box. Checked boxes add their key
     * and turn grey444; unchecked ones remove it and use body_settings_font. The sibling methods
     * below follow the same rule.
     */
    private void setCheckUnCheckedEcg() {

        checkUnCheckedEcg.setChecked(checkUnCheckedEcg.isChecked());

        if (checkUnCheckedEcg.isChecked()) {
            checkUnCheckedEcg.setTextColor(getResources().getColor(R.color.label_not_clickable_grey444));
            DeviceClassName.add("ECG");
        } else {
            checkUnCheckedEcg.setTextColor(getResources().getColor(R.color.body_settings_font));
            DeviceClassName.remove("ECG");
        }

    }

    private void setCheckUnCheckedTemperature() {
        checkUnCheckedTemp.setChecked(checkUnCheckedTemp.isChecked());

        if (checkUnCheckedTemp.isChecked()) {
            checkUnCheckedTemp.setTextColor(getResources().getColor(R.color.label_not_clickable_grey444));
            DeviceClassName.add("Temperature");
        } else {
            checkUnCheckedTemp.setTextColor(getResources().getColor(R.color.body_settings_font));
            DeviceClassName.remove("Temperature");
        }
    }

    private void setCheckUnCheckedPulseArea() {

        checkUnCheckedPulseArea.setChecked(checkUnCheckedPulseArea.isChecked());

        if (checkUnCheckedPulseArea.isChecked()) {
            checkUnCheckedPulseArea.setTextColor(getResources().getColor(R.color.label_not_clickable_grey444));
            DeviceClassName.add("PulseArea");
        } else {
            checkUnCheckedPulseArea.setTextColor(getResources().getColor(R.color.body_settings_font));
            DeviceClassName.remove("PulseArea");
        }

    }

    private void setcheckUnCheckedActivity() {
        checkUnCheckedActivity.setChecked(checkUnCheckedActivity.isChecked());

        if (checkUnCheckedActivity.isChecked()) {
            checkUnCheckedActivity.setTextColor(getResources().getColor(R.color.label_not_clickable_grey444));
            DeviceClassName.add("Activity");
        } else {
            checkUnCheckedActivity.setTextColor(getResources().getColor(R.color.body_settings_font));
            DeviceClassName.remove("Activity");
        }
    }

    private void setcheckUnCheckedSleep() {
        checkUnCheckedSleep.setChecked(checkUnCheckedSleep.isChecked());

        if (checkUnCheckedSleep.isChecked()) {
            checkUnCheckedSleep.setTextColor(getResources().getColor(R.color.label_not_clickable_grey444));
            DeviceClassName.add("Sleep");
        } else {
            checkUnCheckedSleep.setTextColor(getResources().getColor(R.color.body_settings_font));
            DeviceClassName.remove("Sleep");
        }

    }

    private void setcheckUnCheckedWeight() {

        checkUnCheckedWeight.setChecked(checkUnCheckedWeight.isChecked());

        if (checkUnCheckedWeight.isChecked()) {
            checkUnCheckedWeight.setTextColor(getResources().getColor(R.color.label_not_clickable_grey444));
            // The weight box is stored under "Scale", not "Weight".
            DeviceClassName.add("Scale");
        } else {
            checkUnCheckedWeight.setTextColor(getResources().getColor(R.color.body_settings_font));
            DeviceClassName.remove("Scale");
        }

    }

    //////Export DateTime Start

    public void dateEnd(final HMEditText etEndDate, String strCurrent) {
        // calEndDate takes the picker's return value, and the listener reads that field later when
        // a date is chosen.
        calEndDate = showDatePicker(etEndDate, sdfDateDisplay, strCurrent, new OnDateSetListener() {
            @Override
            public void onDateSet(int year, int monthOfYear, int dayOfMonth) {
                {
                    // The order is only checked once both dates exist; otherwise any pick is shown
                    // as is.
                    if (calStartDate != null && calEndDate != null) {
                        // Only year, month and day are overwritten, so the comparison also
                        // includes whatever time of day calStartEndCheck and calStartDate already
                        // carry.
                        calStartEndCheck.set(Calendar.YEAR, year);
                        calStartEndCheck.set(Calendar.MONTH, monthOfYear);
                        calStartEndCheck.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        long StartEndDate = calStartEndCheck.getTimeInMillis();
                        long StartDate = calStartDate.getTimeInMillis();
                        // Equal dates pass. A rejected pick leaves calEndDate and the field
                        // unchanged and only shows the toast.
                        if (StartDate <= StartEndDate) {
                            calEndDate.set(Calendar.YEAR, year);
                            calEndDate.set(Calendar.MONTH, monthOfYear);
                            calEndDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            setDateOnView(calEndDate, sdfDateDisplay, etEndDate, year, monthOfYear, dayOfMonth);
                        } else {
                            App.showToast(activity, "End date must be greater than Start date...");
                        }
                    } else {
                        setDateOnView(calEndDate, sdfDateDisplay, etEndDate, year, monthOfYear, dayOfMonth);
                    }
                }
            }
        });

    }

    public void dateStart(final HMEditText etStartDate, String strCurrent) {
        calStartDate = showDatePicker(etStartDate, sdfDateDisplay, strCurrent, new OnDateSetListener() {
            @Override
            public void onDateSet(int year, int monthOfYear, int dayOfMonth) {

                {
                    // Mirror of dateEnd. Here StartDate holds the end date's millis, and a start
                    // equal to the end is accepted.
                    if (calStartDate != null && calEndDate != null) {
                        calStartEndCheck.set(Calendar.YEAR, year);
                        calStartEndCheck.set(Calendar.MONTH, monthOfYear);
                        calStartEndCheck.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        long StartEndDate = calStartEndCheck.getTimeInMillis();
                        long StartDate = calEndDate.getTimeInMillis();
                        if (StartEndDate <= StartDate) {
                            calStartDate.set(Calendar.YEAR, year);
                            calStartDate.set(Calendar.MONTH, monthOfYear);
                            calStartDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            setDateOnView(calStartDate, sdfDateDisplay, etStartDate, year, monthOfYear, dayOfMonth);
                        } else {
                            // The same message is used whichever side was picked out of order.
                            App.showToast(activity, "End date must be greater than Start date...");
                        }
                    } else {
                        setDateOnView(calStartDate, sdfDateDisplay, etStartDate, year, monthOfYear, dayOfMonth);
                    }
                }
            }
        });
    }

    //////Export DateTime End

    /////////// Export Btn Start
    private void handleFooterButton() {

    }

    private class ExportTask extends HMAsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            try {
                // The dialog is reused across runs and is not cancelable, so it cannot be
                // dismissed until onPostExecute.
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(activity);
                }

                progressDialog.setMessage(getResources().getString(R.string.Common_lbl_DialogPleaseWait));
                progressDialog.setCancelable(false);
                show(TAG, progressDialog);
            } catch (Exception e) {
                // Failures here are only logged, so the task still runs.
                App.error("ExportTask", e);
            }

        }

        @Override
        protected Void doInBackground(Void... params) {

            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            // Output is created only after the dialog is gone. The format checks are independent,
            // so both would run if both buttons were checked.
            if (progressDialog.isShowing()) dismiss(TAG, progressDialog);
            if (formatPDF.isChecked()) {
                createPDF();
            }
            if (formatCSV.isChecked()) {
                createCSV();
            }

        }

    }

    /////////// Export Btn End

}
