package com.obbetia.connect.healthmanager.healthmanagernew.settings;
import android.net.Uri;
import android.view.View;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.ECGMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.ActivitySensorDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.BlutDruckDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.ECGDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.Medication;
import com.obbetia.connect.healthmanager.data.datahelper.MoreDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.PulseAreaDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.PulseDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SleepDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMAsyncTask;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMCheckBox;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMEditText;
import com.dalnenor.bleapi.interfaces.PulseMeasurements;
import com.opencsv.CSVWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Export settings screen. Each data-type check pairs a checkbox with an entry in DeviceClassName,
 * and createCSV writes a section only for the names in that set, so the two must always be changed
 * together.
 */
public class SettingExportFragment extends HMBaseViewBindingFragment implements View.OnClickListener {
    private final Logger log = LoggerFactory.getLogger(SettingExportFragment.class);
    public static final String TAG;

    private DashboardActivity activity;
    private BlutDruckDataHelper blutDruckDataHelper;
    private ECGDataHelper ecgDataHelper;
    private PulseAreaDataHelper pulseAreaDataHelper;
    private SimpleDateFormat simpleDateFormat, dateFormatForGlucose;
    private HMEditText etStartDate, etEndDate;
    private ArrayList<Uri> emailFileUris;
    private Date startdate;
    private Date enddate;
    private Calendar calStart, calEnd, calStartDate, calEndDate;
    private ExportTask exportTask;
    private MoreDataHelper mMoreDataHelper;
    private HMCheckBox checkUnCheckedWeight, checkUnCheckedTemp, checkUnCheckedOxi, checkUnCheckedBloodPressure, checkUnCheckedSleep, checkUnCheckedActivity;
    /**
     * Holds the section keys createCSV matches case-insensitively. Being a HashSet, its iteration
     * order is not defined, so the order of sections in the file can vary.
     */
    private HashSet<String> DeviceClassName;

    /**
     * Parses with dateFormatForGlucose, not simpleDateFormat, and passes full timestamps. A parse
     * failure leaves the checkbox and the set as they were.
     */
    private void temperatureData(String startdate, String enddate) {

        try {

            String start = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(dateFormatForGlucose.parse(startdate));
            String end = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(dateFormatForGlucose.parse(enddate));

            int countTemp = mMoreDataHelper.getTempCount(start, end);
            if (countTemp > 0) {
                checkUnCheckedTemp.setChecked(true);
                DeviceClassName.add("Temperature");

            } else {
                checkUnCheckedTemp.setChecked(false);
                DeviceClassName.remove("Temperature");

            }
        } catch (ParseException e) {
            App.error(TAG, " Temperature unable to parse date", e);
            log.error(TAG + " --> Temperature unable to parse date - ", e);
        }
    }

    /**
     * Passes day-only dates (YYYYMMDD) to the count, unlike sleep, activity and pulse, which pass
     * timestamps. Each of these checks also overwrites the shared simpleDateFormat, startdate and
     * enddate fields.
     */
    private void bloodpressuredata(String startdate, String enddate) {
        simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        try {
            this.startdate = simpleDateFormat.parse(startdate);
            String start = Constants.DATE_FORMAT_YYYYMMDD.format(this.startdate);
            this.enddate = simpleDateFormat.parse(enddate);
            String end = Constants.DATE_FORMAT_YYYYMMDD.format(this.enddate);
            // Any positive count ticks the box and adds the key. Zero or a negative count clears
            // both.
            int countBloodPressureData = mMoreDataHelper.getBloodPressureCount(start, end);
            if (countBloodPressureData > 0) {
                checkUnCheckedBloodPressure.setChecked(true);
                DeviceClassName.add("BloodPressure");

            } else if (countBloodPressureData <= 0) {
                checkUnCheckedBloodPressure.setChecked(false);
                DeviceClassName.remove("BloodPressure");

            }
        } catch (ParseException e) {
            App.error(TAG, "unable to parse date", e);
            log.error(TAG + " --> unable to parse date - ", e);
        }
    }

    /**
     * Counts through the static SleepDataHelper and passes timestamps for both bounds. On a parse
     * failure the checkbox and the set stay unchanged.
     */
    private void sleepdata(String startdate, String enddate) {
        simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        try {
            this.startdate = simpleDateFormat.parse(startdate);
            String start = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(this.startdate);
            this.enddate = simpleDateFormat.parse(enddate);
            int countSleepData = SleepDataHelper.getSleepCount(start, Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(this.enddate));
            if (countSleepData > 0) {
                checkUnCheckedSleep.setChecked(true);
                DeviceClassName.add("Sleep");

            } else if (countSleepData <= 0) {
                checkUnCheckedSleep.setChecked(false);
                DeviceClassName.remove("Sleep");

            }
        } catch (ParseException e) {
            App.error(TAG, "unable to parse date", e);
            log.error(TAG + " --> unable to parse date - ", e);
        }
    }

    /**
     * Same day-only bounds as blood pressure, counted through mMoreDataHelper.
     */
    private void scaledata(String startdate, String enddate) {
        simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        try {
            this.startdate = simpleDateFormat.parse(startdate);
            String start = Constants.DATE_FORMAT_YYYYMMDD.format(this.startdate);
            this.enddate = simpleDateFormat.parse(enddate);
            String end = Constants.DATE_FORMAT_YYYYMMDD.format(this.enddate);
            int countScaleData = mMoreDataHelper.getScaleCount(start, end);
            if (countScaleData > 0) {
                checkUnCheckedWeight.setChecked(true);
                DeviceClassName.add("Scale");

            } else if (countScaleData <= 0) {
                checkUnCheckedWeight.setChecked(false);
                DeviceClassName.remove("Scale");

            }
        } catch (ParseException e) {
            App.error(TAG, "unable to parse date", e);
            log.error(TAG + " --> unable to parse date - ", e);
        }
    }

    /**
     * Uses timestamp bounds like sleep and counts through the static ActivitySensorDataHelper.
     */
    private void activitydata(String startdate, String enddate) {
        simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        try {
            this.startdate = simpleDateFormat.parse(startdate);
            String start = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(this.startdate);
            this.enddate = simpleDateFormat.parse(enddate);
            int countActivityData = ActivitySensorDataHelper.getActivityCount(start, Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(this.enddate));
            if (countActivityData > 0) {
                checkUnCheckedActivity.setChecked(true);
                DeviceClassName.add("Activity");

            } else if (countActivityData <= 0) {
                checkUnCheckedActivity.setChecked(false);
                DeviceClassName.remove("Activity");

            }
        } catch (ParseException e) {
            App.error(TAG, "unable to parse date", e);
            log.error(TAG + " --> unable to parse date - ", e);
        }
    }

    /**
     * Uses timestamp bounds. The "PulseOxi" key chosen here leads createCSV to
     * addPoMeasurementDetailsCSV.
     */
    private void pulsedata(String startdate, String enddate) {
        simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        try {
            this.startdate = simpleDateFormat.parse(startdate);
            String start = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(this.startdate);
            this.enddate = simpleDateFormat.parse(enddate);
            int countPulseData = PulseDataHelper.getPulseCount(start, Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(this.enddate));
            if (countPulseData > 0) {

                checkUnCheckedOxi.setChecked(true);
                DeviceClassName.add("PulseOxi");

            } else if (countPulseData <= 0) {
                DeviceClassName.remove("PulseOxi");
                checkUnCheckedOxi.setChecked(false);
            }
        } catch (ParseException e) {
            App.error(TAG, "unable to parse date", e);
            log.error(TAG + " --> unable to parse date - ", e);
        }
    }

    /**
     * Requires simpleDateFormat and both calendars to be set first, or this throws. The default
     * range is the last 30 days; adding -30 to DAY_OF_MONTH carries back into the previous month
     * instead of wrapping inside the current one.
     */
    public void setStartEndDate()
    {
        Date date = new Date(System.currentTimeMillis());

        calEndDate.setTime(date);
        calStartDate.setTime(date);

        calStartDate.add(Calendar.DAY_OF_MONTH, -30);
        etStartDate.setText(simpleDateFormat.format(calStartDate.getTime()));
        etEndDate.setText(simpleDateFormat.format(calEndDate.getTime()));
    }

    @Override
    public void onDestroyView() {
        // Called before super.onDestroyView so the export task is handed over while the view still
        // exists.
        destroyAsync(new HMAsyncTask[]{exportTask});
        super.onDestroyView();
    }

    private void createCSV() {

        File dataContentFile = generateCSVFile();

        try {
            // Create CSV Writer
            CSVWriter csvWriter = new CSVWriter(new OutputStreamWriter(new FileOutputStream(dataContentFile), StandardCharsets.UTF_8), ';', CSVWriter.DEFAULT_QUOTE_CHARACTER, CSVWriter.DEFAULT_ESCAPE_CHARACTER, "\n");

            // User details
            addUserDetailsCSV(csvWriter);

            // The index loop runs size() times while hasNext() guards next(), so each key is
            // visited at most once and an empty set writes only the user details.
            Iterator<String> itr = DeviceClassName.iterator();
            for (int index = 0; index < DeviceClassName.size(); index++) {
                if (itr.hasNext()) {
                    String element = itr.next();
                    if ("BloodPressure".equalsIgnoreCase(element)) {
                        addBloodPressureDetailsCSV(csvWriter);
                        String fromDate = etStartDate.getText().toString();
                        String toDate = etEndDate.getText().toString();
                        simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                        try {
                            startdate = simpleDateFormat.parse(fromDate);
                            enddate = simpleDateFormat.parse(toDate);
                            SimpleDateFormat dfTime = getTimeFormatWithMeridian();

                            // whole day
                            calStart = App.getCalendar();
                            calStart.setTime(startdate);
                            calStart = App.clearTime(calStart);
                            calEnd = App.getCalendar();
                            calEnd.setTime(enddate);
                            calEnd = App.setEndOfDayTime(calEnd);

                            addWholeDayBloodPressureDetailsCSV(blutDruckDataHelper, csvWriter, getResources().getString(R.string.Common_lbl_WholeDay) + " " + String.format("%s - %s", dfTime.format(calStart.getTime()), dfTime.format(calEnd.getTime())), "");

                            // morning
                            calStart.set(Calendar.HOUR_OF_DAY, 5);
                            calEnd.set(Calendar.HOUR_OF_DAY, 8);
                            // This is appended as is after an existing condition, hence the
                            // leading " and". strftime here is SQLite's, and the bounds are
                            // inclusive: 05:00:00 to 08:59:59.
                            String morningQuery = " and (strftime('%H:%M:%S',MeasurementTime) >= '05:00:00' and strftime('%H:%M:%S',MeasurementTime) <= '08:59:59') ";
                            addWholeDayBloodPressureDetailsCSV(blutDruckDataHelper, csvWriter, getResources().getString(R.string.Common_lbl_Morning) + " " + String.format("%s - %s", dfTime.format(calStart.getTime()), dfTime.format(calEnd.getTime())), morningQuery);

                            // evening
                            calStart.set(Calendar.HOUR_OF_DAY, 18);
                            calEnd.set(Calendar.HOUR_OF_DAY, 19);
                            // The inclusive evening window is 18:00:00 to 19:59:59, so a reading
                            // at 20:00:00 falls outside it.
                            String eveningQuery = " and (strftime('%H:%M:%S',MeasurementTime) >= '18:00:00' and strftime('%H:%M:%S',MeasurementTime) <= '19:59:59') ";
                            addWholeDayBloodPressureDetailsCSV(blutDruckDataHelper, csvWriter, getResources().getString(R.string.Common_lbl_Evening) + " " + String.format("%s - %s", dfTime.format(calStart.getTime()), dfTime.format(calEnd.getTime())), eveningQuery);
                        } catch (Exception e) {
                            App.error("createCSV:1--->Date Not Parsable", e);
                            log.error(TAG + " createCSV:1--> Date Not Parsable", e);
                        }

                    } else if ("Scale".equalsIgnoreCase(element)) {
                        addScaleDetailsCSV(csvWriter);
                    } else if ("Activity".equalsIgnoreCase(element)) {
                        addActivitySensorDetailsCSV(csvWriter);
                    } else if ("Sleep".equalsIgnoreCase(element)) {
                        addSleepMasterDetailsCSV(csvWriter);
                    } else if ("PulseOxi".equalsIgnoreCase(element)) {
                        addPoMeasurementDetailsCSV(csvWriter);
                    } else if ("Glucose".equalsIgnoreCase(element)) {
                        addGlucoseMeasurementDetailsCSV(csvWriter);
                    } else if ("PulseArea".equalsIgnoreCase(element)) {
                        addPulseAreaMeasurementDetailsCSV(csvWriter);
                    } else if ("Temperature".equalsIgnoreCase(element)) {
                        addTemperatureDetailsCSV(csvWriter);
                    } else if ("Water".equalsIgnoreCase(element)) {
                        addWaterDetailsCSV(csvWriter);
                    } else if ("ECG".equalsIgnoreCase(element)) {
                        addECGDetailsCSV(csvWriter);
                    }
                }
            }

            // The file URI is collected before sendEmail, which receives the same file.
            emailFileUris.add(App.getUri(activity, dataContentFile));

            sendEmail(dataContentFile);

            //close writer.
            csvWriter.close();

        } catch (FileNotFoundException e) {
            App.error(TAG, "createCSV:2", e);
            log.error(TAG + "createCSV:2 --> unable to parse date - ", e);
        } catch (IOException e) {
            App.error(TAG, "createCSV:3", e);
            log.error(TAG + " createCSV:3--> unable to parse date - ", e);
        }
    }

    private void addECGDetailsCSV(CSVWriter csvWriter) {
        List<String[]> csvData = new ArrayList<>();

        // The range fields are not read here. When the list is null or empty, no ECG section is
        // written at all, not even the header.
        ArrayList<ECGMeasurements> ecgMeasurements = ecgDataHelper.getECGData(-1);
        if (ecgMeasurements != null && ecgMeasurements.size() > 0) {

            // empty line
            csvData.add(new String[]{});

            // section - header
            csvData.add(new String[]{getResources().getString(R.string.Export_lbl_ECG).toUpperCase()});

            // Column headers
            csvData.add(new String[]{getResources().getString(R.string.Export_lbl_Date), getResources().getString(R.string.Export_lbl_Time), getResources().getString(R.string.Export_lbl_Duration), getResources().getString(R.string.Export_lbl_Pulse), getResources().getString(R.string.InputBloodPressure_lbl_AtrialFibrillationAbbr), getResources().getString(R.string.ExportScreen_lbl_IsRhythmDetected), getResources().getString(R.string.ExportScreen_lbl_IsPauseDetected), getResources().getString(R.string.ExportScreen_lbl_IsHeartRateFast), getResources().getString(R.string.ExportScreen_lbl_IsHeartRateSlow), getResources().getString(R.string.ExportScreen_lbl_IsDisplayOk), getResources().getString(R.string.Common_lbl_Comment), getResources().getString(R.string.Common_lbl_Medication)});

            for (ECGMeasurements ecg : ecgMeasurements) {

                // Medications are joined as name:dose with commas, and the trailing comma is cut
                // off. For example, two entries give "A:1,B:2" and none gives "".
                String medication = "";
                for (Medication medic : mMoreDataHelper.getMedication(ecg.getECGMeasurementID(), Enumeration.DeviceClassesName.ECGClass.getValue())) {
                    medication = medication + medic.getMedicationName() + ":" + medic.getDoseValue() + ",";
                }

                if (!medication.equals("")) {
                    medication = medication.substring(0, medication.length() - 1);
                }

                // Each flag shows Yes only when it equals 1. Any other value shows No.
                String[] data = {"" + getDateTime(ecg.getMeasurementDate(), 1), "" + getDateTime(ecg.getMeasurementTime(), 0), "" + ecg.getDuration(), "" + ecg.getHeartRateBpm(), "" + getResources().getString(ecg.getIsAfibDetected() == 1 ? R.string.Common_lbl_Yes : R.string.Common_lbl_No), "" + getResources().getString(ecg.getIsRhythmDetected() == 1 ? R.string.Common_lbl_Yes : R.string.Common_lbl_No), "" + getResources().getString(ecg.getIsPauseDetected() == 1 ? R.string.Common_lbl_Yes : R.string.Common_lbl_No), "" + getResources().getString(ecg.getIsHeartRateFast() == 1 ? R.string.Common_lbl_Yes : R.string.Common_lbl_No), "" + getResources().getString(ecg.getIsHeartRateSlow() == 1 ? R.string.Common_lbl_Yes : R.string.Common_lbl_No), "" + getResources().getString(ecg.getIsDisplayOk() == 1 ? R.string.Common_lbl_Yes : R.string.Common_lbl_No), "" + getComment(ecg.getComment()), "" + medication};

                csvData.add(data);
            }

            // empty line
            csvData.add(new String[]{});

            try {
                csvWriter.writeAll(csvData);
            } catch (Exception e) {
                App.error(TAG, "addBloodPressureDetails()", e);
                log.error("addBloodPressureDetails() - ", e);
            }
        }
    }

    /**
     * Overwrites the shared simpleDateFormat field. Both entered dates are reformatted as
     * timestamps for the query.
     */
    private void addPulseAreaMeasurementDetailsCSV(CSVWriter csvWriter) {
        List<String[]> csvData = new ArrayList<>();

        String fromDate = etStartDate.getText().toString();
        String toDate = etEndDate.getText().toString();
        simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());

        try {
            String startTime = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(simpleDateFormat.parse(fromDate));
            String endTime = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(simpleDateFormat.parse(toDate));

            // When pulseAreaDataHelper is null, or no measurements match, nothing is written and
            // nothing is logged.
            if (pulseAreaDataHelper != null) {

                ArrayList<PulseMeasurements> pulseMeasurements = pulseAreaDataHelper.SelectPulseMeasurementsByUserId(Constants.USER_ID, startTime, endTime);

                if (pulseMeasurements != null && pulseMeasurements.size() > 0) {

                    // empty line
                    csvData.add(new String[]{});

                    // section - header
                    csvData.add(new String[]{getResources().getString(R.string.Export_lbl_Pulse).toUpperCase()});

                    // Column headers
                    csvData.add(new String[]{getResources().getString(R.string.Export_lbl_Date), getResources().getString(R.string.Export_lbl_StartTime), getResources().getString(R.string.Export_lbl_EndTime), getResources().getString(R.string.Export_lbl_Duration), getResources().getString(R.string.Export_lbl_pulseMin), getResources().getString(R.string.Export_lbl_pulseMax), getResources().getString(R.string.Export_lbl_PULSEAVG), getResources().getString(R.string.Common_lbl_Comment), getResources().getString(R.string.Common_lbl_Medication)});

                    for (PulseMeasurements pulse : pulseMeasurements) {

                        String startTimeArea = getDateTime(pulse.getStartTime(), 0);
                        String endTimeArea = getDateTime(pulse.getEndTime(), 0);

                        // The duration is converted from minutes into a time text before it is
                        // written.
                        String durationTime = com.obbetia.connect.healthmanager.core.util.Utilities.convertMinutesIntoTime(pulse.getDuration(), true);

                        String medication = "";
                        for (Medication medic : mMoreDataHelper.getMedication(pulse.getPulseMeasurementID(), Enumeration.DeviceClassesName.PulseClass.getValue())) {
                            medication = medication + medic.getMedicationName() + ":" + medic.getDoseValue() + ",";
                        }

                        if (!medication.equals("")) {
                            medication = medication.substring(0, medication.length() - 1);
                        }

                        String[] data = {"" + getDateTime(pulse.getMeasurementDate(), 1), "" + startTimeArea, "" + endTimeArea, "" + durationTime, "" + pulse.getPulseMin(), "" + pulse.getPulseMax(), "" + pulse.getPulseAverage(), "" + getComment(pulse.getComment()), "" + medication};

                        csvData.add(data);
                    }

                    try {
                        csvWriter.writeAll(csvData);
                    } catch (Exception e) {
                        App.error(TAG, "addPulseAreaDetails()", e);
                        log.error("addPulseAreaDetails() - ", e);
                    }
                }
            }

        } catch (ParseException e) {
            App.error(TAG, "unable to parse date", e);
            log.error(TAG + " --> unable to parse date - ", e);
        }
    }

}
