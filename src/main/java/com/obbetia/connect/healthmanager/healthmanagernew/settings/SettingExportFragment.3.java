package com.obbetia.connect.healthmanager.healthmanagernew.settings;

import android.text.TextUtils;
import android.view.View;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.BPMeasurements;
import com.obbetia.connect.healthmanager.core.json.GlucoseMeasurements;
import com.obbetia.connect.healthmanager.core.json.GoalSettings;
import com.obbetia.connect.healthmanager.core.json.SleepMeasurements;
import com.obbetia.connect.healthmanager.core.json.TemperatureMeasurements;
import com.obbetia.connect.healthmanager.core.json.WaterMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.BlutDruckDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.Medication;
import com.obbetia.connect.healthmanager.data.datahelper.MoreDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SleepDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.WaterDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMEditText;
import com.dalnenor.bleapi.enums.GlucoseMealTiming;
import com.opencsv.CSVWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes the export CSV, one section per measurement type. Each section is a blank row, an
 * upper-case title, a header row and one row per measurement. A section is omitted when its query
 * returns nothing.
 */
public class SettingExportFragment extends HMBaseViewBindingFragment implements View.OnClickListener {

    public static final String TAG;
    private final Logger log = LoggerFactory.getLogger(SettingExportFragment.class);

    private HMEditText etStartDate, etEndDate;

    private DashboardActivity activity;

    private MoreDataHelper mMoreDataHelper;
    private SimpleDateFormat simpleDateFormat;
    private WaterDataHelper waterDataHelper;
    private SleepDataHelper mSleepDataHelper;
    /**
     * These are the range bounds used by the blood pressure query. The other sections take their
     * range from the two date fields.
     */
    private Calendar calStart, calEnd;

    private void addWholeDayBloodPressureDetailsCSV(BlutDruckDataHelper bd, CSVWriter writer, String prefixAndSuffix, String daySelection) {
        List<String[]> data = new ArrayList<>();
        // The bounds are formatted as yyyy-MM-dd HH:mm:ss on both sides, so the plain string
        // comparison in SQL follows time order. daySelection is appended after the closing
        // parenthesis as is, so it must be empty or a complete SQL continuation such as one
        // starting with AND.
        ArrayList<BPMeasurements> bloodPressureDataForAverage = bd.getBloodPressureDataForAverage(" AND (strftime('%Y-%m-%d %H:%M:%S',MeasurementTime) >= '" + Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(calStart.getTime()) + "' and strftime('%Y-%m-%d %H:%M:%S',MeasurementTime) <= '" + Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(calEnd.getTime()) + "') " + daySelection);
        if (bloodPressureDataForAverage != null && bloodPressureDataForAverage.size() > 0) {
            // Only the first returned row is exported. Any further rows are ignored.
            BPMeasurements bloodPressureMeasurements = bloodPressureDataForAverage.get(0);
            // An empty row writes a blank line that separates this section from the one before it.
            data.add(new String[0]);

            data.add(new String[]{prefixAndSuffix.toUpperCase()});

            // The column order is fixed by this header. Each row below puts the plain getter in
            // column two, the Max getter in column three and the Avg getter in column four. Keep
            // both in step.
            data.add(new String[]{"", getResources().getString(R.string.Export_lbl_pulseMin), getResources().getString(R.string.Export_lbl_pulseMax), getResources().getString(R.string.Export_lbl_Average)});

            data.add(new String[]
                    {getResources().getString(R.string.Export_lbl_sys), String.valueOf(bloodPressureMeasurements.getSystolic()),
                            String.valueOf(bloodPressureMeasurements.getSystolicMax()),
                            String.valueOf(bloodPressureMeasurements.getSystolicAvg())});

            data.add(new String[]
                    {getResources().getString(R.string.Export_lbl_dia), String.valueOf(bloodPressureMeasurements.getDiastolic()),
                            String.valueOf(bloodPressureMeasurements.getDiastolicMax()),
                            String.valueOf(bloodPressureMeasurements.getDiastolicAvg())});

            data.add(new String[]
                    {getResources().getString(R.string.Export_lbl_Pulse), String.valueOf(bloodPressureMeasurements.getPulse()),
                            String.valueOf(bloodPressureMeasurements.getPulseMax()),
                            String.valueOf(bloodPressureMeasurements.getPulseAvg())});
        }

        try {
            // When nothing matched, data is empty and nothing is written. Write failures are only
            // logged, so the remaining sections still run.
            writer.writeAll(data);
        } catch (Exception e) {
            App.error(TAG, "addWholeDayBloodPressureDetailsCSV()", e);
            log.error("addWholeDayBloodPressureDetailsCSV() - ", e);
        }
    }

    private void addGlucoseMeasurementDetailsCSV(CSVWriter writer) {
       List<String[]> data = new ArrayList<>();

        // The start field becomes fromDate and the end field becomes toDate. The local names read
        // the other way round.
        String strToDate = etStartDate.getText().toString();
        String strFromDate = etEndDate.getText().toString();
        // A new formatter is built before each parse, so no parse state carries over from another
        // section. If either field does not match Constants.DATE_FORMAT, the ParseException skips
        // the whole section.
        simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        try {
            Date fromDate = simpleDateFormat.parse(strToDate);
            String fromDate_ = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(fromDate);
            Date toDate = simpleDateFormat.parse(strFromDate);
            String toDate_ = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(toDate);

            if (mMoreDataHelper != null) {
                ArrayList<GlucoseMeasurements> glucoseMeasurementList = mMoreDataHelper.getGlucoseMeasurementList(fromDate_, toDate_);
                if (glucoseMeasurementList != null && glucoseMeasurementList.size() > 0) {

                    data.add(new String[0]);
                    data.add(new String[]{getResources().getString(R.string.Export_lbl_BloodGlucose).toUpperCase()});
                    //number of cols = 7
                    data.add(new String[]{getResources().getString(R.string.Export_lbl_Date), getResources().getString(R.string.Export_lbl_Time), Constants.DisplayUnit.equalsIgnoreCase("mg_dL") ? getResources().getString(R.string.Export_lbl_mgdl) : getResources()
                            .getString(R.string.Export_lbl_mmol), getResources().getString(R.string.Export_lbl_GlucoseMarker), getResources().getString(R.string.Diary_lbl_hBA1c), getResources().getString(R.string
                            .Common_lbl_Comment), getResources().getString(R.string.Common_lbl_Medication)});

                    for (GlucoseMeasurements glucoseMeasurements : glucoseMeasurementList) {
                        List<Medication> mMedication = mMoreDataHelper.getMedication(glucoseMeasurements.getGlucoseMeasurementID(), Enumeration.DeviceClassesName.BloodGlucoseClass.getValue());
                        // Medications are joined as name:dose pairs separated by commas. For
                        // example, A with 1 and B with 2 give "A:1,B:2,".
                        String strMedication = "";
                        for (Medication mMed : mMedication) {
                            strMedication = strMedication + mMed.getMedicationName() + ":" + mMed.getDoseValue() + ",";
                        }
                        // This drops the trailing comma, turning "A:1,B:2," into "A:1,B:2". With
                        // no medication the cell stays an empty string.
                        if (!strMedication.equals(""))
                            strMedication = strMedication.substring(0, strMedication.length() - 1);

                        String sugarLevel = com.obbetia.connect.healthmanager.core.util.Utilities
                                .getLocalizedTextForGlucoseSugarLevel(activity, Constants.DisplayUnit.equalsIgnoreCase("mg_dL") ? glucoseMeasurements.getSugarLevelMgDL() : glucoseMeasurements.getSugarLevelMMOLL(), Constants.DisplayUnit);
                        // Marking values other than the three meal timings fall through to the
                        // no-label text.
                        int markingType = glucoseMeasurements.getMarking();
                        String strMarking;
                        if (GlucoseMealTiming.GENERAL_MARK.getMealTiming() == markingType) {
                            strMarking = getResources().getString(R.string.BloodGlucoseManualEntryScreen_lbl_GeneralMeasurement);
                        } else if (GlucoseMealTiming.PRE.getMealTiming() == markingType) {
                            strMarking = getResources().getString(R.string.BloodGlucoseManualEntryScreen_lbl_BeforeMeal);
                        } else if (GlucoseMealTiming.POST.getMealTiming() == markingType) {
                            strMarking = getResources().getString(R.string.BloodGlucoseManualEntryScreen_lbl_AfterMeal);
                        } else {
                            strMarking = getResources().getString(R.string.BloodGlucoseManualEntryScreen_lbl_NoLabel);
                        }
                        // Seven cells in the same order as the header. The second argument of
                        // getDateTime is 1 for the date column and 0 for the time column.
                        data.add(new String[]{String.valueOf(getDateTime(glucoseMeasurements.getMeasurementDate(), 1)),
                                String.valueOf(getDateTime(glucoseMeasurements.getMeasurementTime(), 0)),
                                String.valueOf(sugarLevel),
                                strMarking,
                                String.valueOf(glucoseMeasurements.gethBA1c()),
                                getComment(glucoseMeasurements.getComment()),strMedication});
                    }
                    // This is reached only when the list is non-empty, so a range without glucose
                    // data leaves no title or header behind.
                    try {
                        writer.writeAll(data);
                    } catch (Exception e) {
                        App.error(TAG, "addGlucoseDetails()", e);
                        log.error("addGlucoseDetails() - ", e);
                    }
                }

            }
        } catch (ParseException e) {
            App.error(TAG, "unable to parse date", e);
            log.error(TAG + " --> unable to parse date - ", e);
        }
    }

    private void addWaterDetailsCSV(CSVWriter writer) {
        List<String[]> data = new ArrayList<>();

        String strToDate = etStartDate.getText().toString();
        String strFromDate = etEndDate.getText().toString();
        simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        try {
            Date fromDate = simpleDateFormat.parse(strToDate);
            String fromDate_ = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(fromDate);
            Date toDate = simpleDateFormat.parse(strFromDate);
            String toDate_ = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(toDate);

            if (mMoreDataHelper != null) {
                ArrayList<WaterMeasurements> waterMeasurementList = waterDataHelper.getWaterMeasurementListStartDate(fromDate_, toDate_);
                if (waterMeasurementList != null && waterMeasurementList.size() > 0) {

                    data.add(new String[0]);
                    data.add(new String[]{getResources().getString(R.string.Export_lbl_Water).toUpperCase()});
                    //number of cols = 4
                    data.add(new String[]{getResources().getString(R.string.Export_lbl_Date), Constants.isDisplayWaterUnitLiter() ? getResources().getString(R.string.Common_lbl_UnitLiter)
                            : getResources().getString(R.string.Common_lbl_UnitFlOz), getResources()
                            .getString(R.string.Common_lbl_Comment), getResources().getString(R.string.Common_lbl_Medication)});

                    for (WaterMeasurements waterMeasurements : waterMeasurementList) {

                        List<Medication> mMedication = mMoreDataHelper.getMedication(waterMeasurements.getWaterMeasurementID(), Enumeration.DeviceClassesName.WaterClass.getValue());
                        String strMedication = "";
                        for (Medication mMed : mMedication) {
                            strMedication = strMedication + mMed.getMedicationName() + ":" + mMed.getDoseValue() + ",";
                        }
                        if (!strMedication.equals(""))
                            strMedication = strMedication.substring(0, strMedication.length() - 1);

                        data.add(new String[]{String.valueOf(getDateTime(waterMeasurements.getMeasurementDate(), 1)), String.valueOf(String.valueOf(decimalFormatForThreePrecision.format(waterMeasurements.getWaterConsumedValue()))), getComment(waterMeasurements.getComment()),strMedication});
                    }
                    try {
                        writer.writeAll(data);
                    } catch (Exception e) {
                        App.error(TAG, "addWaterDetailsCSV()", e);
                        log.error("addWaterDetailsCSV() - ", e);
                    }
                }

            }
        } catch (ParseException e) {
            App.error(TAG, "unable to parse date", e);
            log.error(TAG + " --> unable to parse date - ", e);
        }
    }


    private void addTemperatureDetailsCSV(CSVWriter writer) {
        List<String[]> data = new ArrayList<>();

        String strToDate = etStartDate.getText().toString();
        String strFromDate = etEndDate.getText().toString();
        simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        try {
            Date fromDate = simpleDateFormat.parse(strToDate);
            String fromDate_ = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(fromDate);
            Date toDate = simpleDateFormat.parse(strFromDate);
            String toDate_ = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(toDate);

            if (mMoreDataHelper != null) {
                ArrayList<TemperatureMeasurements> temperaturemeasurementList = mMoreDataHelper.getTempMeasurementListStartDate(fromDate_, toDate_);
                if (temperaturemeasurementList != null && temperaturemeasurementList.size() > 0) {

                    data.add(new String[0]);
                    data.add(new String[]{getResources().getString(R.string.Export_lbl_Temperature).toUpperCase()});
                    //number of cols = 5
                    data.add(new String[]{getResources().getString(R.string.Export_lbl_Date), getResources().getString(R.string.Export_lbl_Time), getResources().getString
                            (R.string.Export_lbl_Temperature)+ " " + (Constants.TEMPERATURE_FORMAT.equals("Celsius") ? getResources().getString(R.string
                            .Common_lbl_UnitCelsiusExport)
                            : getResources().getString(R.string.Common_lbl_UnitFahrenheitExport)), getResources().getString(R.string.Common_lbl_Comment), getResources().getString(R.string
                            .Common_lbl_Medication)});

                    for (TemperatureMeasurements temperatureMeasurements : temperaturemeasurementList) {

                        List<Medication> mMedication = mMoreDataHelper.getMedication(temperatureMeasurements.getTemperatureMeasurementID(), Enumeration.DeviceClassesName.TemperatureClass.getValue());
                        String strMedication = "";
                        for (Medication mMed : mMedication) {
                            strMedication = strMedication + mMed.getMedicationName() + ":" + mMed.getDoseValue() + ",";
                        }
                        if (!strMedication.equals(""))
                            strMedication = strMedication.substring(0, strMedication.length() - 1);

                        // Temperatures are written with one decimal, in the unit picked by the
                        // same check as the header.
                        data.add(new String[]{String.valueOf(getDateTime(temperatureMeasurements.getMeasurementDate(), 1)), String.valueOf(getDateTime(temperatureMeasurements.getMeasurementTime(), 0)),
                                String.valueOf(Constants.TEMPERATURE_FORMAT.equals("Celsius") ? String.valueOf(decimalFormatForOnePrecision.format(temperatureMeasurements.getCelsius())) :
                                        String.valueOf(decimalFormatForOnePrecision.format(temperatureMeasurements.getFahrenheit()))), getComment(temperatureMeasurements.getComment()),strMedication});
                    }
                    try {
                        writer.writeAll(data);
                    } catch (Exception e) {
                        App.error(TAG, "addTemperatureDetailsCSV()", e);
                        log.error("addTemperatureDetailsCSV() - ", e);
                    }
                }

            }
        } catch (ParseException e) {
            App.error(TAG, "unable to parse date", e);
            log.error(TAG + " --> unable to parse date - ", e);
        }
    }

    private void addSleepMasterDetailsCSV(CSVWriter writer) {
        List<String[]> data = new ArrayList<>();

        String strToDate = etStartDate.getText().toString();
        String strFromDate = etEndDate.getText().toString();
        simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        try {
            Date fromDate = simpleDateFormat.parse(strToDate);
            String fromDate_ = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(fromDate);
            Date toDate = simpleDateFormat.parse(strFromDate);
            String toDate_ = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(toDate);

            if (mSleepDataHelper != null) {
                ArrayList<SleepMeasurements> sleepMeasurementList = mSleepDataHelper.selectSleepMeasurementsByUserId(Constants.USER_ID, fromDate_, toDate_);
                if (sleepMeasurementList != null && sleepMeasurementList.size() > 0) {

                    data.add(new String[0]);
                    data.add(new String[]{getResources().getString(R.string.Export_lbl_Sleep).toUpperCase()});
                    //number of cols = 9
                    data.add(new String[]{getResources().getString(R.string.Export_lbl_Date), getResources().getString
                            (R.string.Export_lbl_Duration), getResources().getString(R.string.Export_lbl_DeepSleep), getResources().getString(R.string.Export_lbl_LightSleep), getResources().getString(R.string
                            .Export_lbl_VeryLightSleep), getResources().getString(R.string.Export_lbl_Awake), getResources().getString(R.string
                            .Export_lbl_Target), getResources().getString(R.string.Common_lbl_Comment), getResources().getString(R.string.Common_lbl_Medication)});

                    for (SleepMeasurements sleepMeasurements : sleepMeasurementList) {

                        // The goal is looked up for each measurement's own date, so rows in one
                        // export can use different targets.
                        GoalSettings goalSettings = GoalSettingsDataHelper.getGoalSettingsData(sleepMeasurements.getDate(), Enumeration.DeviceClassesName.SleepClass.getValue(), false);
                        List<Medication> mMedication = mMoreDataHelper.getMedication(sleepMeasurements.getSleepMasterId(), Enumeration.DeviceClassesName.SleepClass.getValue());
                        String strMedication = "";
                        for (Medication mMed : mMedication) {
                            strMedication = strMedication + mMed.getMedicationName() + ":" + mMed.getDoseValue() + ",";
                        }
                        if (!strMedication.equals(""))
                            strMedication = strMedication.substring(0, strMedication.length() - 1);

                        // This is a space rather than an empty string, so the target cell is never
                        // blank.
                        String percentageProgress = " ";
                        int sleepGoal = 0;
                        // The goal is JSON that needs a "SleepGoal" entry. A missing key throws
                        // JSONException, which is caught, and sleepGoal stays 0. Strings of one
                        // character or less are not parsed at all.
                        if (goalSettings != null && !TextUtils.isEmpty(goalSettings.getGoal()) && goalSettings.getGoal().length() > 1) {
                            try {
                                JSONObject jsonObject = new JSONObject(goalSettings.getGoal());
                                sleepGoal = Integer.parseInt(jsonObject.getString("SleepGoal"));
                            } catch (JSONException jsonException) {
                                App.error(TAG, "JSONException", jsonException);
                                log.error("FetchGoalSettingsAsyncTask", jsonException);
                            }
                        }
                        // With no goal, an unparsable goal, or a goal of 0, the division is
                        // skipped and the target cell stays " ".
                        if (sleepGoal > 0) {
                            // Integer percentage of the goal, truncated by integer division. For
                            // example, 420 minutes of sleep against a goal of 480 gives 42000 /
                            // 480 = 87, so the cell reads "87 %". 30 against 480 gives 6, so it
                            // reads "06 %".
                            int sleepGoalProgressValue = (int) ((sleepMeasurements.getTotalSleep() * 100) / sleepGoal);
                            // A result that truncates to 0, such as 2 against 480, leaves the cell
                            // as a single space instead of "00 %".
                            if (sleepGoalProgressValue != 0) {
                                // Values below 10 get a leading zero, so single-digit percentages
                                // show two digits.
                                percentageProgress = sleepGoalProgressValue < 10 ? "0" + sleepGoalProgressValue + " %" : sleepGoalProgressValue + " %";
                            }
                        }

                        // The target percentage comes after the five duration columns, in header
                        // order.
                        data.add(new String[]{String.valueOf(getDateTime(sleepMeasurements.getDate(), 1)),
                                com.obbetia.connect.healthmanager.core.util.Utilities.convertMinutesIntoTime(sleepMeasurements.getTotalSleep(), true),
                                com.obbetia.connect.healthmanager.core.util.Utilities.convertMinutesIntoTime(sleepMeasurements.getDeepSleep(),true),
                                com.obbetia.connect.healthmanager.core.util.Utilities.convertMinutesIntoTime(sleepMeasurements.getLightSleep(),true),
                                com.obbetia.connect.healthmanager.core.util.Utilities.convertMinutesIntoTime(sleepMeasurements.getVeryLightSleep(),true),
                                com.obbetia.connect.healthmanager.core.util.Utilities.convertMinutesIntoTime(sleepMeasurements.getAwake(),true),
                                percentageProgress, getComment(sleepMeasurements.getComment()),strMedication});
                    }
                    try {
                        writer.writeAll(data);
                    } catch (Exception e) {
                        App.error(TAG, "addSleepMasterDetails()", e);
                        log.error("addSleepMasterDetails() - ", e);
                    }
                }

            }
        } catch (ParseException e) {
            App.error(TAG, "unable to parse date", e);
            log.error(TAG + " --> unable to parse date - ", e);
        }
    }

}
