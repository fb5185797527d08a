package com.obbetia.connect.healthmanager.healthmanagernew.settings;
import android.text.TextUtils;
import android.view.View;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.ASMeasurement;
import com.obbetia.connect.healthmanager.core.json.GoalSettings;
import com.obbetia.connect.healthmanager.core.json.ScaleMeasurement;
import com.obbetia.connect.healthmanager.core.json.SleepMeasurements;
import com.obbetia.connect.healthmanager.data.datahelper.ActivitySensorDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.Medication;
import com.obbetia.connect.healthmanager.data.datahelper.MoreDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SleepDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.ScaleMeasurements;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMEditText;
import com.obbetia.connect.healthmanager.healthmanagernew.util.PDFDocument;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.obbetia.connect.healthmanager.core.util.Constants.DATE_FORMAT;
import static com.obbetia.connect.healthmanager.core.util.Constants.DATE_FORMAT_YYYYMMDD_HHMMSS;
import static com.obbetia.connect.healthmanager.core.util.Constants.IMPERIAL;
import static com.obbetia.connect.healthmanager.core.util.Constants.METRIC;
import static com.obbetia.connect.healthmanager.core.util.Constants.METRIC_FORMAT;
import static com.obbetia.connect.healthmanager.core.util.Constants.USER_ID;
import static com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.ActivitySensorClass;
import static com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.DiagnosticScaleClass;
import static com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.SleepClass;
import static com.obbetia.connect.healthmanager.core.util.Enumeration.GoalUnit.Steps;
import static com.obbetia.connect.healthmanager.core.util.Utilities.convertMinutesIntoTime;

/**
 * This fragment adds the weight, activity and sleep sections to an export PDF. It covers the date
 * range typed into the two date fields, and each section writes a heading and a table only when
 * data exists.
 */
public class SettingExportFragment extends HMBaseViewBindingFragment implements View.OnClickListener {
    public static final String TAG;
    private DecimalFormat decimalFormat;
    private final Logger log = LoggerFactory.getLogger(SettingExportFragment.class);
    private Date enddate, startdate;
    private ActivitySensorDataHelper mActivitySensorDataHelper;
    private MoreDataHelper mMoreDataHelper;
    private SleepDataHelper mSleepDataHelper;
    private SimpleDateFormat simpleDateFormat;
    private HMEditText etStartDate, etEndDate;

    /**
     * Add all the input weight details by date with medication to the document.
     *
     * @param document Document to add the details
     */
    private void addScaleDetailsNew(final PDFDocument document) {

        // Get start date and end date
        final String strStartDate = etStartDate.getText().toString();
        final String strEndDate = etEndDate.getText().toString();

        // Parse the date string to Date object
        simpleDateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());

        // Both dates are parsed inside the try, so if either fails to parse, this section is left
        // out of the document entirely and the failure is only logged.
        try {
            startdate = simpleDateFormat.parse(strStartDate);
            // The data helpers take the range as strings in the DATE_FORMAT_YYYYMMDD_HHMMSS
            // pattern, not as Date objects.
            final String startDate = DATE_FORMAT_YYYYMMDD_HHMMSS.format(startdate);

            // The startdate and enddate fields are overwritten by every section, because each
            // section parses the edit texts again on its own.
            enddate = simpleDateFormat.parse(strEndDate);
            final String endDate = DATE_FORMAT_YYYYMMDD_HHMMSS.format(enddate);

            if (mMoreDataHelper != null) {
                final ArrayList<ScaleMeasurement> arrScaleData = mMoreDataHelper.getScaleMeasurementList(startDate, endDate);

                // Check for data availability
                if (arrScaleData != null && arrScaleData.size() > 0) {
                    // The heading and blank lines are written only when rows exist. A null or
                    // empty result adds nothing at all, not even the section title.
                    addEmptyLine(document, 2);
                    document.addParagraph(getResources().getString(R.string.Export_lbl_Weight), document.getTypefaceParagraphTextBold());
                    addEmptyLine(document, 1);

                    // Column widths and setup table
                    float[] columnWidths = {1.9f, 1.7f, 1.0f, 1.0f, 1.1f, 1.3f, 1.3f, 1.1f, 2f, 2f};
                    // Slot 0 holds the header row and slots 1..n hold one row per measurement, in
                    // query order. The ten weights above must stay in step with the ten cells
                    // added to the header and to each data row.
                    PDFDocument.PDFTableRow[] rows = new PDFDocument.PDFTableRow[arrScaleData.size() + 1];
                    ArrayList<PDFDocument.PDFTableColumn> arrCells = new ArrayList<>();
                    // add title for table columns
                    arrCells.add(addPDFCell(getResources().getString(R.string.Export_lbl_Date), 1, 1));
                    arrCells.add(addPDFCell(getResources().getString(R.string.Export_lbl_Time), 1, 1));
                    // The header unit depends on METRIC_FORMAT, while the weight value itself
                    // comes already formatted from getDisplayWeightValue.
                    arrCells.add(addPDFCell(getResources().getString(METRIC_FORMAT.equals(METRIC) ? R.string.Common_lbl_UnitKg : R.string.Common_lbl_UnitLb), 2, 1));
                    arrCells.add(addPDFCell(getResources().getString(R.string.Export_lbl_BMI), 2, 1));
                    arrCells.add(addPDFCell(getResources().getString(R.string.Export_lbl_BF), 2, 1));
                    // Long header labels are cut with truncate at length 10 to keep the narrow
                    // numeric columns readable.
                    arrCells.add(addPDFCell(truncate(getResources().getString(R.string.Export_lbl_WaterContent), 10), 2, 1));
                    arrCells.add(addPDFCell(truncate(getResources().getString(R.string.Export_lbl_Muscle), 10), 2, 1));
                    arrCells.add(addPDFCell(truncate(getResources().getString(R.string.Export_lbl_Bonemass), 10), 2, 1));
                    arrCells.add(addPDFCell(getResources().getString(R.string.Common_lbl_Comment), 0, 1));
                    arrCells.add(addPDFCell(getResources().getString(R.string.Common_lbl_Medication), 0, 1));
                    rows[0] = new PDFDocument.PDFTableRow(arrCells.toArray(new PDFDocument.PDFTableColumn[0]));
                    int count = 1;
                    for (final ScaleMeasurement scaleMeasurement : arrScaleData) {
                        arrCells = new ArrayList<>();
                        final ScaleMeasurements scaleMeasurements = new ScaleMeasurements(scaleMeasurement);
                        arrCells.add(addPDFCell(getDateTime(scaleMeasurements.getMeasurementDate(), 1), 1, 0));
                        arrCells.add(addPDFCell(getDateTime(scaleMeasurements.getMeasurementTime(), 0), 1, 0));
                        arrCells.add(addPDFCell(scaleMeasurements.getDisplayWeightValue(this), 2, 0));
                        // The "% ,.1f" pattern adds a leading space for non-negative values,
                        // groups thousands and keeps one decimal. For example, 23.456 becomes "
                        // 23.5" in an English locale and " 23,5" in a German one.
                        arrCells.add(addPDFCell(String.format(Locale.getDefault(), "% ,.1f", scaleMeasurements.getBMI()), 2, 0));
                        arrCells.add(addPDFCell(decimalFormat.format(scaleMeasurements.getBodyFatPct()), 2, 0));
                        arrCells.add(addPDFCell(decimalFormat.format(scaleMeasurements.getWaterPct()), 2, 0));
                        arrCells.add(addPDFCell(decimalFormat.format(scaleMeasurements.getMusclePct()), 2, 0));
                        // Bone mass switches to pounds only when METRIC_FORMAT equals IMPERIAL.
                        arrCells.add(addPDFCell(decimalFormat.format(METRIC_FORMAT.equals(IMPERIAL) ? scaleMeasurements.getBoneMassPound() : scaleMeasurements.getBoneMassKg()), 2, 0));
                        arrCells.add(addPDFCell(getComment(scaleMeasurements.getComment()), 0, 0));
                        // Adding scale medication, comma separated
                        String medication = "";
                        // Medication is looked up by the record id together with the device class
                        // value, so the same id in another class returns other entries.
                        final ArrayList<Medication> arrMedication = mMoreDataHelper.getMedication(scaleMeasurements.getScaleMeasurementID(), DiagnosticScaleClass.getValue());
                        // This builds "name:dose," for each entry. For two entries with names A
                        // and B and doses 1 and 2, the string is "A:1,B:2,", and the trailing
                        // comma is removed below.
                        for (Medication medicationList : arrMedication) {
                            medication = medication + medicationList.getMedicationName() + ":" + medicationList.getDoseValue() + ",";
                        }
                        // With no medication the string stays empty, so there is no comma to strip
                        // and the cell is blank.
                        if (!medication.equals("")) {
                            medication = medication.substring(0, medication.length() - 1);
                        }
                        arrCells.add(addPDFCell(medication, 0, 0));
                        // Rows are stored at count, which starts at 1 so that the header in slot 0
                        // is kept.
                        rows[count] = new PDFDocument.PDFTableRow(arrCells.toArray(new PDFDocument.PDFTableColumn[0]));
                        count++;
                    }

                    // Add the table to the document
                    document.createTable(columnWidths, rows);
                }
            }
        } catch (final ParseException e) {
            // The parse failure is reported both through App.error and through the slf4j logger.
            App.error(TAG, "unable to parse date", e);
            log.error(TAG + " --> " + "unable to parse date - ", e);
        }
    }

    /**
     * Add all the activity sensor details by date with medication to the document.
     *
     * @param document Document to add the details
     */
    private void addActivitySensorDetailsNew(final PDFDocument document) {
        // Get start date and end date
        final String strStartDate = etStartDate.getText().toString();
        final String strEndDate = etEndDate.getText().toString();

        // Parse the date string to Date object
        simpleDateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());

        try {
            startdate = simpleDateFormat.parse(strStartDate);
            final String startDate = DATE_FORMAT_YYYYMMDD_HHMMSS.format(startdate);

            enddate = simpleDateFormat.parse(strEndDate);
            final String endDate = DATE_FORMAT_YYYYMMDD_HHMMSS.format(enddate);

            if (mActivitySensorDataHelper != null) {
                final ArrayList<ASMeasurement> arrASData = mActivitySensorDataHelper.selectAllASMeasurementsByUserId(USER_ID, startDate, endDate);

                // Check for data availability
                if (arrASData != null && arrASData.size() > 0) {
                    addEmptyLine(document, 2);
                    document.addParagraph(getResources().getString(R.string.Export_lbl_Activity), document.getTypefaceParagraphTextBold());
                    addEmptyLine(document, 1);

                    // Array of widths (which represent weight)
                    final float[] colsWidth = {1.6f, 1.2f, 1.0f, 1.3f, 1.0f, 3.5f, 2.5f};
                    // Create the table - size is the number of rows for the table
                    final PDFDocument.PDFTableRow[] arrRows = new PDFDocument.PDFTableRow[arrASData.size() + 1];

                    // add header row with titles
                    ArrayList<PDFDocument.PDFTableColumn> arrCells = new ArrayList<>();
                    final String distanceUnit = getResources().getString(METRIC_FORMAT.equals(METRIC) ? R.string.Common_lbl_UnitKm : R.string.Common_lbl_mileUnit);
                    // There are seven header cells, matching the seven weights in colsWidth and
                    // the seven cells added to each data row.
                    arrCells.add(addPDFCell(getResources().getString(R.string.Export_lbl_Date), 1, 1));
                    arrCells.add(addPDFCell(getResources().getString(R.string.Export_lbl_Steps), 2, 1));
                    arrCells.add(addPDFCell(distanceUnit, 2, 1));
                    arrCells.add(addPDFCell(getResources().getString(R.string.Export_lbl_Duration), 1, 1));
                    arrCells.add(addPDFCell(getResources().getString(R.string.Export_lbl_Target), 2, 1));
                    arrCells.add(addPDFCell(getResources().getString(R.string.Common_lbl_Comment), 0, 1));
                    // Activity sensor medication
                    arrCells.add(addPDFCell(getResources().getString(R.string.Common_lbl_Medication), 0, 1));

                    arrRows[0] = new PDFDocument.PDFTableRow(arrCells.toArray(new PDFDocument.PDFTableColumn[0]));

                    int rowIndex = 1;
                    for (ASMeasurement asMeasurement : arrASData) {
                        arrCells = new ArrayList<>();
                        arrCells.add(addPDFCell(getDateTime(asMeasurement.getMeasurementDate(), 1), 1, 0));
                        arrCells.add(addPDFCell(String.valueOf(asMeasurement.getTotalSteps()), 2, 0));
                        // Without an explicit locale the default one applies. "%,.2f" groups
                        // thousands and keeps two decimals, so 1234.5 becomes "1,234.50" in an
                        // English locale.
                        arrCells.add(addPDFCell(String.format("%,.2f", METRIC_FORMAT.equals(METRIC) ? asMeasurement.getTotalDistanceKm() : asMeasurement.getTotalDistanceMiles()), 2, 0));
                        // convertMinutesIntoTime takes minutes, so the stored duration is divided
                        // by 60 first. The sleep values below are passed without this division.
                        arrCells.add(addPDFCell(convertMinutesIntoTime(Integer.parseInt(String.valueOf(asMeasurement.getTotalDuration() / 60)), true), 1, 0));
                        int noGoal = 0;
                        // The goal is read for each measurement's own date, so rows in the same
                        // export can be measured against different goals.
                        final GoalSettings goalSettings = GoalSettingsDataHelper.getGoalSettingsData(asMeasurement.getMeasurementDate(), ActivitySensorClass.getValue(), false);
                        // The goal JSON is parsed only when the stored string is longer than one
                        // character. Otherwise noGoal stays 0 and the target cell stays blank.
                        if (goalSettings != null && !TextUtils.isEmpty(goalSettings.getGoal()) && goalSettings.getGoal().length() > 1) {
                            try {
                                final JSONObject jsonObject = new JSONObject(goalSettings.getGoal());
                                noGoal = Integer.parseInt(jsonObject.getString("StepsGoal"));
                            } catch (JSONException e) {
                                App.error(TAG, "JSONException", e);
                                log.error("FetchGoalSettingsAsyncTask", e);
                            }
                        }
                        int nGoalPercent;
                        if (asMeasurement.getGoalUnit() == Steps.getValue()) {
                            if (noGoal > 0) {
                                // Integer division truncates, so 7500 steps against a goal of
                                // 10000 give 75, and 9999 steps give 99, not 100. A goal of zero
                                // or no goal skips the division and yields 0.
                                nGoalPercent = (asMeasurement.getTotalSteps() * 100) / noGoal;
                            } else {
                                nGoalPercent = 0;
                            }
                        } else {
                            if (asMeasurement.getCalorieGoal() > 0) {
                                // The calorie goal percentage scales consumption by 100 and by
                                // 1000 before dividing by the goal, and the int cast truncates.
                                // For example, a consumption of 0.5 against a goal of 1000 gives
                                // 0.5 * 100000 / 1000 = 50.
                                nGoalPercent = (int) ((double) (asMeasurement.getDailyCalConsumption() * 100.0 * 1000.0) / (double) (asMeasurement.getCalorieGoal()));
                            } else {
                                nGoalPercent = 0;
                            }
                        }
                        // A result of 0 prints a blank cell, so a real 0 % looks the same as a
                        // missing goal. Values 1 to 9 are zero padded ("05 %") and larger values
                        // print as is ("75 %").
                        String nGoalVal = nGoalPercent == 0 ? " " : ((nGoalPercent < 10) ? ("0" + nGoalPercent + " %") : nGoalPercent + " %");
                        arrCells.add(addPDFCell(nGoalVal, 2, 0));
                        arrCells.add(addPDFCell(getComment(asMeasurement.getComment()), 0, 0));
                        // Activity sensor medication, comma separated
                        String medication = "";
                        final ArrayList<Medication> arrMedication = mMoreDataHelper.getMedication(asMeasurement.getASMeasurementDetailId(), ActivitySensorClass.getValue());
                        for (Medication medicationList : arrMedication) {
                            medication = medication + medicationList.getMedicationName() + ":" + medicationList.getDoseValue() + ",";
                        }
                        if (!medication.equals("")) {
                            medication = medication.substring(0, medication.length() - 1);
                        }
                        arrCells.add(addPDFCell(medication, 0, 0));
                        arrRows[rowIndex] = new PDFDocument.PDFTableRow(arrCells.toArray(new PDFDocument.PDFTableColumn[0]));
                        rowIndex++;
                    }
                    // Add the table to the document
                    document.createTable(colsWidth, arrRows);
                }
            }

        } catch (final ParseException e) {
            App.error(TAG, "unable to parse date", e);
            log.error(TAG + " --> " + "unable to parse date - ", e);
        }
    }

    /**
     * Add all the sleep master details by date with medication to the document.
     *
     * @param document Document to add the details
     */
    private void addSleepMasterDetailsNew(final PDFDocument document) {

        // Get start date and end date
        final String strStartDate = etStartDate.getText().toString();
        final String strEndDate = etEndDate.getText().toString();

        // Parse the date string to Date object
        simpleDateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());

        try {
            startdate = simpleDateFormat.parse(strStartDate);
            final String startDate = DATE_FORMAT_YYYYMMDD_HHMMSS.format(startdate);

            enddate = simpleDateFormat.parse(strEndDate);
            final String endDate = DATE_FORMAT_YYYYMMDD_HHMMSS.format(enddate);

            if (mSleepDataHelper != null) {
                final ArrayList<SleepMeasurements> arrSleepData = mSleepDataHelper.selectSleepMeasurementsByUserId(USER_ID, startDate, endDate);

                // Check for data availability
                if (arrSleepData != null && arrSleepData.size() > 0) {
                    addEmptyLine(document, 2);

                    document.addParagraph(getResources().getString(R.string.Export_lbl_Sleep), document.getTypefaceParagraphTextBold());
                    addEmptyLine(document, 1);

                    // Array of widths (which represent weight)
                    final float[] colsWidth = {1.6f, 1f, 1f, 0.9f, 0.9f, 1, 3f, 2.0f};
                    // Create the table - size is the number of rows for the table
                    final PDFDocument.PDFTableRow[] arrRows = new PDFDocument.PDFTableRow[arrSleepData.size() + 1];

                    // add header row with titles
                    ArrayList<PDFDocument.PDFTableColumn> arrCells = new ArrayList<>();
                    arrCells.add(addPDFCell(getResources().getString(R.string.Export_lbl_Date), 1, 1));
                    arrCells.add(addPDFCell(truncate(getResources().getString(R.string.Export_lbl_TotalSleep), 10), 1, 1));
                    arrCells.add(addPDFCell(getResources().getString(R.string.Export_lbl_Awake), 1, 1));
                    arrCells.add(addPDFCell(getResources().getString(R.string.Export_lbl_LightSleep), 1, 1));
                    arrCells.add(addPDFCell(getResources().getString(R.string.Export_lbl_DeepSleep), 1, 1));
                    arrCells.add(addPDFCell(getResources().getString(R.string.Export_lbl_Target), 1, 1));
                    arrCells.add(addPDFCell(getResources().getString(R.string.Common_lbl_Comment), 0, 1));
                    // Sleep medication
                    arrCells.add(addPDFCell(getResources().getString(R.string.Common_lbl_Medication), 0, 1));

                    arrRows[0] = new PDFDocument.PDFTableRow(arrCells.toArray(new PDFDocument.PDFTableColumn[0]));

                    int rowIndex = 1;
                    for (SleepMeasurements sleepMeasurement : arrSleepData) {
                        arrCells = new ArrayList<>();
                        arrCells.add(addPDFCell(getDateTime(sleepMeasurement.getDate(), 1), 1, 0));
                        // Sleep durations are already in minutes and go straight into
                        // convertMinutesIntoTime.
                        arrCells.add(addPDFCell(convertMinutesIntoTime(sleepMeasurement.getTotalSleep(), true), 1, 0));
                        arrCells.add(addPDFCell(convertMinutesIntoTime(sleepMeasurement.getAwake(), true), 1, 0));
                        arrCells.add(addPDFCell(convertMinutesIntoTime(sleepMeasurement.getLightSleep(), true), 1, 0));
                        arrCells.add(addPDFCell(convertMinutesIntoTime(sleepMeasurement.getDeepSleep(), true), 1, 0));

                        int noGoal = 0;
                        final GoalSettings goalSettings = GoalSettingsDataHelper.getGoalSettingsData(sleepMeasurement.getDate(), SleepClass.getValue(), false);
                        if (goalSettings != null && !TextUtils.isEmpty(goalSettings.getGoal()) && goalSettings.getGoal().length() > 1) {
                            try {
                                final JSONObject jsonObject = new JSONObject(goalSettings.getGoal());
                                noGoal = Integer.parseInt(jsonObject.getString("SleepGoal"));
                            } catch (JSONException e) {
                                App.error(TAG, "JSONException", e);
                                log.error("FetchGoalSettingsAsyncTask", e);
                            }
                        }
                        // The sleep target shows the goal as a time rather than a percentage, and
                        // stays blank when no goal above zero was found.
                        String nGoalVal = noGoal > 0 ? convertMinutesIntoTime(noGoal, true) : " ";
                        arrCells.add(addPDFCell(nGoalVal, 1, 0));
                        arrCells.add(addPDFCell(getComment(sleepMeasurement.getComment()), 0, 0));
                        // Sleep medication, comma separated
                        String medication = "";
                        final ArrayList<Medication> arrMedication = mMoreDataHelper.getMedication(sleepMeasurement.getSleepMasterId(), SleepClass.getValue());
                        for (Medication medicationList : arrMedication) {
                            medication = medication + medicationList.getMedicationName() + ":" + medicationList.getDoseValue() + ",";
                        }
                        if (!medication.equals("")) {
                            medication = medication.substring(0, medication.length() - 1);
                        }
                        arrCells.add(addPDFCell(medication, 0, 0));
                        arrRows[rowIndex] = new PDFDocument.PDFTableRow(arrCells.toArray(new PDFDocument.PDFTableColumn[0]));
                        rowIndex++;

                    }

                    // Add the table to the document
                    document.createTable(colsWidth, arrRows);
                }
            }

        } catch (final ParseException e) {
            App.error(TAG, "unable to parse date", e);
            log.error(TAG + " --> " + "unable to parse date - ", e);
        }
    }

}
