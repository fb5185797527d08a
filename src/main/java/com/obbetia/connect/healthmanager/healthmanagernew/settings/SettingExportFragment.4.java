package com.obbetia.connect.healthmanager.healthmanagernew.settings;
import android.text.TextUtils;
import android.view.View;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.ASMeasurement;
import com.obbetia.connect.healthmanager.core.json.BPMeasurements;
import com.obbetia.connect.healthmanager.core.json.GoalSettings;
import com.obbetia.connect.healthmanager.core.json.ScaleMeasurement;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.ActivitySensorDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.Medication;
import com.obbetia.connect.healthmanager.data.datahelper.MoreDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.PulseDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.ScaleMeasurements;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMEditText;
import com.dalnenor.bleapi.enums.POMeasurements;
import com.opencsv.CSVWriter;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

// CSV export helpers that write the activity, pulse oximeter, scale, blood pressure,
// date and user sections of the export.
public class SettingExportFragment extends HMBaseViewBindingFragment implements View.OnClickListener {
    public static final String TAG;
    private MoreDataHelper mMoreDataHelper;
    private final Logger log = LoggerFactory.getLogger(SettingExportFragment.class);
    private HashSet<String> DeviceClassName;
    private Date startdate;
    private Date enddate;
    private DecimalFormat decimalFormat;
    private SimpleDateFormat simpleDateFormat;
    private HMEditText etStartDate;
    private HMEditText etEndDate;
    private ActivitySensorDataHelper mActivitySensorDataHelper;
    private PulseDataHelper pulseDataHelper;

    /**
     * Builds the activity section. The Target column holds the percentage of the step goal or the
     * calorie goal reached that day. Rows are built in memory and written in one writeAll call, so
     * a section is either written whole or not at all.
     */
    private void addActivitySensorDetailsCSV(CSVWriter csvWrite) {
        List<String[]> content = new ArrayList<>();

        // The two fields are read as typed and parsed with Constants.DATE_FORMAT in the default
        // locale. If either fails, the ParseException handler below skips the whole section and
        // the CSV gets no activity block.
        String strstartdate = etStartDate.getText().toString();
        String strenddate = etEndDate.getText().toString();
        simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        try {
            Date ASstartDate = simpleDateFormat.parse(strstartdate);
            // The activity query takes its bounds as strings in DATE_FORMAT_YYYYMMDD_HHMMSS. The
            // scale and blood pressure sections pass DATE_FORMAT_YYYYMMDD instead, so the two
            // patterns are not interchangeable.
            String sdate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(ASstartDate);

            Date ASendDate = simpleDateFormat.parse(strenddate);
            String edate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(ASendDate);

            if (mActivitySensorDataHelper != null) {
                ArrayList<ASMeasurement> asMeusermentList = mActivitySensorDataHelper.selectAllASMeasurementsByUserId(Constants.USER_ID, sdate, edate);

                if (asMeusermentList != null) {
                    // A null or empty list writes nothing, not even the blank separator row or the
                    // headers.
                    if (asMeusermentList.size() > 0) {
                        String strUnit = "";
                        if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                            strUnit = getResources().getString(R.string.lbl_Route_km);
                        } else {
                            strUnit = getResources().getString(R.string.lbl_Route_mile);
                        }

                        // The empty row separates this block from whatever was written before it.
                        content.add(new String[]{});
                        content.add(new String[]{getResources().getString(R.string.Export_lbl_Activity).toUpperCase()});
                        content.add(new String[]{getResources().getString(R.string.Export_lbl_Date), getResources().getString(R.string.Export_lbl_Steps),
                                getResources().getString(R.string.Export_lbl_Calories), getResources().getString(R.string.Export_lbl_TotalDistance), getResources().getString(R.string.Export_lbl_Duration), getResources().getString(R.string.Export_lbl_Target),
                                getResources().getString(R.string.Common_lbl_Comment), getResources().getString(R.string.Common_lbl_Medication)});

                        for (ASMeasurement asmeasurement : asMeusermentList) {
                            // The goal is looked up per measurement date, so each row uses the
                            // goal in force on that day.
                            GoalSettings goalSettings = GoalSettingsDataHelper.getGoalSettingsData(asmeasurement.getMeasurementDate(),
                                    Enumeration.DeviceClassesName.ActivitySensorClass.getValue(), false);

                            ArrayList<Medication> medication = mMoreDataHelper.getMedication(asmeasurement.getASMeasurementDetailId(), Enumeration.DeviceClassesName.ActivitySensorClass.getValue());
                            String Medications = "";
                            for (Medication med : medication) {
                                // Medications are joined as name:dose pairs, comma separated, in a
                                // single cell. For example, two entries give "A:5,B:10,", and the
                                // trailing comma is cut below. With no medication the cell stays
                                // empty.
                                Medications += med.getMedicationName() + ":" + med.getDoseValue() + ",";
                            }
                            if (!Medications.equals("")) {
                                Medications = Medications.substring(0, Medications.length() - 1);
                            }

                            double totalDistanceValue = 0;

                            // Any format other than METRIC takes the miles value. The scale
                            // section tests for IMPERIAL instead, so an unexpected format value
                            // picks different units in the two sections.
                            if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
                                totalDistanceValue = asmeasurement.getTotalDistanceKm();
                            } else {
                                totalDistanceValue = asmeasurement.getTotalDistanceMiles();
                            }

                            int totalSecond = asmeasurement.getTotalDuration();
                            // Integer division drops leftover seconds. For example, 125 s gives
                            // "2" minutes, which is parsed back to an int for the time formatter.
                            String durationTime = String.valueOf(totalSecond / 60);

                            int goalStepCount = 0;
                            if (goalSettings != null) {
                                // The goal text must be longer than one character before JSON
                                // parsing is tried. StepsGoal is read as a string and then
                                // converted to an int. A JSON error leaves goalStepCount at 0, so
                                // a steps-based row gets a blank Target.
                                if (!TextUtils.isEmpty(goalSettings.getGoal()) && goalSettings.getGoal().length() > 1) {
                                    JSONObject jsonObject = null;
                                    try {
                                        jsonObject = new JSONObject(goalSettings.getGoal());
                                        goalStepCount = Integer.parseInt(jsonObject.getString("StepsGoal"));
                                    } catch (JSONException e) {
                                        App.error(TAG, "JSONException", e);
                                        log.error("FetchGoalSettingsAsyncTask", e);
                                    }
                                }
                            }

                            int ActualPercentageCompleted = 0;

                            if (asmeasurement.getGoalUnit() == Enumeration.GoalUnit.Steps.getValue()) {
                                // The zero checks here and for the calorie goal prevent a division
                                // by zero. With no usable goal the percentage stays 0.
                                if (goalStepCount > 0) {
                                    // Integer arithmetic truncates. For example, 7,499 steps
                                    // against a goal of 10,000 gives 74.
                                    ActualPercentageCompleted = asmeasurement.getTotalSteps() * 100 / goalStepCount;
                                }
                            } else {
                                if (asmeasurement.getCalorieGoal() > 0) {
                                    // Computed in double and truncated by the cast. For example,
                                    // 450 consumed against a goal of 600 gives 75.0, which becomes
                                    // 75.
                                    double calculateCompletePer = (asmeasurement.getDailyCalConsumption() * 100.0) / asmeasurement.getCalorieGoal();
                                    ActualPercentageCompleted = (int) calculateCompletePer;
                                }
                            }

                            String completePer = "";
                            // A zero percentage is written as a single space, not "0 %". Values
                            // from 1 to 9 are zero-padded, so 5 becomes "05 %". From 10 up the
                            // number is written as is, so 120 gives "120 %".
                            if (ActualPercentageCompleted == 0) {
                                completePer = " ";
                            } else if (ActualPercentageCompleted < 10) {
                                completePer = "0" + ActualPercentageCompleted + " " + "%";
                            } else {
                                completePer = ActualPercentageCompleted + " " + "%";
                            }

                            String comments = getComment(asmeasurement.getComment());
                            content.add(new String[]{String.valueOf(getDateTime(asmeasurement.getMeasurementDate(), 1)), String.valueOf(asmeasurement.getTotalSteps()), String.valueOf(asmeasurement.getDailyCalConsumption()),
                                    decimalFormatForTwoPrecision.format(totalDistanceValue), com.obbetia.connect.healthmanager.core.util.Utilities.convertMinutesIntoTime(Integer.parseInt(durationTime), true),
                                    completePer, comments, Medications});
                        }
                        // Write errors are logged and swallowed, so the caller's later sections
                        // still run.
                        try {
                            csvWrite.writeAll(content);
                        } catch (Exception e) {
                            App.error(TAG, "addActivitySensorDetails()", e);
                            log.error("addActivitySensorDetails() - ", e);
                        }
                    }
                }
            }
        } catch (ParseException e) {
            App.error(TAG, "unable to parse date", e);
            log.error(TAG + " --> unable to parse date - ", e);
        }
    }

    /**
     * Builds the pulse oximeter section. It follows the same date handling and empty-list rule as
     * the activity section.
     */
    public void addPoMeasurementDetailsCSV(CSVWriter csvWrite) {
        List<String[]> content = new ArrayList<>();

        String strstartdate = etStartDate.getText().toString();
        String strenddate = etEndDate.getText().toString();
        simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        try {
            Date POstartDate = simpleDateFormat.parse(strstartdate);
            String sdate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(POstartDate);

            Date POendDate = simpleDateFormat.parse(strenddate);
            String edate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(POendDate);

            if (pulseDataHelper != null) {
                ArrayList<POMeasurements> poMeasurementList = pulseDataHelper.SelectPOMeasurementsByUserId(Constants.USER_ID, sdate, edate);
                if (poMeasurementList != null) {
                    if (poMeasurementList.size() > 0) {
                        content.add(new String[]{});
                        content.add(new String[]{getResources().getString(R.string.Export_lbl_PulseOximeter).toUpperCase()});
                        content.add(new String[]{getResources().getString(R.string.Export_lbl_Date), getResources().getString(R.string.Export_lbl_StartTime),
                                getResources().getString(R.string.Export_lbl_EndTime), getResources().getString(R.string.Export_lbl_SPOAVG), getResources().getString(R.string.Export_lbl_SPOMIN),
                                getResources().getString(R.string.Export_lbl_SPOMAX), getResources().getString(R.string.Export_lbl_Pulse),
                                getResources().getString(R.string.Common_lbl_Comment), getResources().getString(R.string.Common_lbl_Medication)});
                        for (POMeasurements poMeasurements : poMeasurementList) {
                            ArrayList<Medication> medication = mMoreDataHelper.getMedication(poMeasurements.getPOMeasurementId(), Enumeration.DeviceClassesName.PulseOximeterClass.getValue());
                            String Medications = "";
                            for (Medication med : medication) {
                                Medications += med.getMedicationName() + ":" + med.getDoseValue() + ",";
                            }
                            if (!Medications.equals("")) {
                                Medications = Medications.substring(0, Medications.length() - 1);
                            }
                            String comments = getComment(poMeasurements.getComment());
                            // The start time fills two cells: the Date column with argument 1 and
                            // the Start Time column with argument 0. The end time only fills the
                            // End Time column.
                            content.add(new String[]{String.valueOf(getDateTime(poMeasurements.getStartTime(), 1)), String.valueOf(getDateTime(poMeasurements.getStartTime(), 0)),
                                    String.valueOf(getDateTime(poMeasurements.getEndTime(), 0)),
                                    String.valueOf(poMeasurements.getSPO2AvgVal()), String.valueOf(poMeasurements.getSPO2MinVal()), String.valueOf(poMeasurements.getSPO2MaxVal()),
                                    String.valueOf(poMeasurements.getPulseAvgVal()), comments, Medications});
                        }
                        try {
                            csvWrite.writeAll(content);
                        } catch (Exception e) {
                            App.error(TAG, "addSleepMasterDetails()", e);
                            log.error("addSleepMasterDetails() - ", e);
                        }
                    }
                }
            }
        } catch (ParseException e) {
            App.error(TAG, "unable to parse date", e);
            log.error(TAG + " --> unable to parse date - ", e);
        }
    }

    /**
     * Builds the weight section. Date bounds are formatted as DATE_FORMAT_YYYYMMDD strings for the
     * scale query.
     */
    private void addScaleDetailsCSV(CSVWriter csvWrite) {
        List<String[]> content = new ArrayList<>();

        String strstartdate = etStartDate.getText().toString();
        String strenddate = etEndDate.getText().toString();
        simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        try {
            Date SFstartDate = simpleDateFormat.parse(strstartdate);
            String sdate = Constants.DATE_FORMAT_YYYYMMDD.format(SFstartDate);

            Date SFendDate = simpleDateFormat.parse(strenddate);
            String edate = Constants.DATE_FORMAT_YYYYMMDD.format(SFendDate);

            if (mMoreDataHelper != null) {
                ArrayList<ScaleMeasurement> scaleMeasurementList = mMoreDataHelper.getScaleMeasurementList(sdate, edate);
                if (scaleMeasurementList != null) {
                    if (scaleMeasurementList.size() > 0) {
                        String comment = "";
                        content.add(new String[]{});
                        content.add(new String[]{getResources().getString(R.string.Export_lbl_Weight).toUpperCase()});
                        content.add(new String[]{getResources().getString(R.string.Export_lbl_Date), getResources().getString(R.string.Export_lbl_Time),
                                getResources().getString(R.string.Export_lbl_Weight), getResources().getString(R.string.Export_lbl_BMI),
                                getResources().getString(R.string.Export_lbl_BF), getResources().getString(R.string.Export_lbl_WaterContent),
                                getResources().getString(R.string.Export_lbl_Muscle), getResources().getString(R.string.Export_lbl_Bonemass),
                                getResources().getString(R.string.Common_lbl_Comment), getResources().getString(R.string.Common_lbl_Medication)});
                        for (ScaleMeasurement scaleMeasurement : scaleMeasurementList) {
                            // Each stored measurement is wrapped in ScaleMeasurements, and every
                            // value in the row is read from that wrapper.
                            ScaleMeasurements scaleMeasurements = new ScaleMeasurements(scaleMeasurement);
                            String measurementDate = scaleMeasurements.getMeasurementDate();
                            String measurementTime = scaleMeasurements.getMeasurementTime();

                            String boneMass = "";
                            // Only IMPERIAL selects pounds. Any other format value writes
                            // kilograms.
                            boneMass = decimalFormat.format(Constants.METRIC_FORMAT.equals(Constants.IMPERIAL) ? scaleMeasurements.getBoneMassPound() : scaleMeasurements.getBoneMassKg());

                            ArrayList<Medication> medication = mMoreDataHelper.getMedication(scaleMeasurements.getScaleMeasurementID(), Enumeration.DeviceClassesName.DiagnosticScaleClass.getValue());
                            String Medications = "";
                            for (Medication med : medication) {
                                Medications += med.getMedicationName() + ":" + med.getDoseValue() + ",";
                            }
                            if (!Medications.equals("")) {
                                Medications = Medications.substring(0, Medications.length() - 1);
                            }

                            comment = getComment(scaleMeasurements.getComment());
                            // Both the Date and Time cells come from the measurement time, using
                            // arguments 1 and 0. BMI is written with one decimal. Body fat, water,
                            // muscle and bone mass use decimalFormat.
                            content.add(new String[]{String.valueOf(getDateTime(measurementTime, 1)), String.valueOf(getDateTime(measurementTime, 0)), String.valueOf(scaleMeasurements.getDisplayWeightValue(SettingExportFragment.this)),
                                    decimalFormatForOnePrecision.format(scaleMeasurements.getBMI()), String.valueOf(decimalFormat.format(scaleMeasurements.getBodyFatPct())), String.valueOf(decimalFormat.format(scaleMeasurements.getWaterPct())),
                                    String.valueOf(decimalFormat.format(scaleMeasurements.getMusclePct())), String.valueOf(boneMass), comment, Medications});
                        }
                        try {
                            csvWrite.writeAll(content);
                        } catch (Exception e) {
                            App.error(TAG, "addScaleDetails()", e);
                            log.error("addScaleDetails() - ", e);
                        }
                    }
                }
            }
        } catch (ParseException e) {
            App.error(TAG, "unable to parse date", e);
            log.error(TAG + " --> unable to parse date - ", e);
        }
    }

    /**
     * Builds the blood pressure section. Unlike the other sections, the parsed bounds are kept in
     * the startdate and enddate fields.
     */
    private void addBloodPressureDetailsCSV(CSVWriter csvWrite) {
        List<String[]> content = new ArrayList<>();

        String strstartdate = etStartDate.getText().toString();
        String strenddate = etEndDate.getText().toString();
        simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        try {
            startdate = simpleDateFormat.parse(strstartdate);
            String sdate = Constants.DATE_FORMAT_YYYYMMDD.format(startdate);

            enddate = simpleDateFormat.parse(strenddate);
            String edate = Constants.DATE_FORMAT_YYYYMMDD.format(enddate);

            if (mMoreDataHelper != null) {
                ArrayList<BPMeasurements> bpMeasurementList = mMoreDataHelper.getBloodPressureMeasurementList(sdate, edate);
                if (bpMeasurementList != null) {
                    if (bpMeasurementList.size() > 0) {
                        String comment = "";
                        content.add(new String[]{});
                        content.add(new String[]{getResources().getString(R.string.Export_lbl_BloodPressure).toUpperCase()});
                        content.add(new String[]{getResources().getString(R.string.Export_lbl_Date),
                                getResources().getString(R.string.Export_lbl_Time), getResources().getString(R.string.Export_lbl_Systolic), getResources().getString(R.string.Export_lbl_Diastolic),
                                getResources().getString(R.string.Export_lbl_Pulse),
                                getResources().getString(R.string.Export_lbl_MAD), getResources().getString(R.string.Export_lbl_HeartRhythm), getResources().getString(R.string.InputBloodPressure_lbl_AtrialFibrillation),
                                getResources().getString(R.string.Common_lbl_Comment),
                                getResources().getString(R.string.Common_lbl_Medication)});
                        for (BPMeasurements bpMeasurements : bpMeasurementList) {
                            ArrayList<Medication> medication = mMoreDataHelper.getMedication(bpMeasurements.getMeasurementID(), Enumeration.DeviceClassesName.BloodPressureClass.getValue());
                            String Medications = "";
                            for (Medication med : medication) {
                                Medications += med.getMedicationName() + ":" + med.getDoseValue() + ",";
                            }
                            if (!Medications.equals("")) {
                                Medications = Medications.substring(0, Medications.length() - 1);
                            }
                            comment = getComment(bpMeasurements.getComment());
                            // The Date cell comes from the measurement date and the Time cell from
                            // the measurement time. Heart rhythm is stored as text: only the value
                            // 1 gives Yes, and any other number gives No.
                            content.add(new String[]{String.valueOf(getDateTime(bpMeasurements.getMeasurementDate(), 1)),
                                    String.valueOf(getDateTime(bpMeasurements.getMeasurementTime(), 0)),
                                    String.valueOf(bpMeasurements.getSystolic()), String.valueOf(bpMeasurements.getDiastolic()), String.valueOf(bpMeasurements.getPulse()),
                                    String.valueOf(bpMeasurements.getMAD()), getResources().getString(Integer.parseInt(bpMeasurements.getHeartRhythm()) == 1 ? R.string.Common_lbl_Yes : R.string.Common_lbl_No),
                                    bpMeasurements.isAtrialfibrillation() ? getResources().getString(R.string.Common_lbl_Yes) : getResources().getString(R.string.Common_lbl_No),
                                    comment, Medications});
                        }
                        // The trailing blank row and the MAP label go into the same batch as the
                        // measurement rows. They therefore appear only when the section has at
                        // least one measurement.
                        content.add(new String[]{});
                        content.add(new String[]{getResources().getString(R.string.Export_lbl_MAP)});
                        try {
                            csvWrite.writeAll(content);
                        } catch (Exception e) {
                            App.error(TAG, "addBloodPressureDetails()", e);
                            log.error("addBloodPressureDetails() - ", e);
                        }
                    }
                }
            }
        } catch (ParseException e) {
            App.error(TAG, "unable to parse date", e);
            log.error(TAG + " --> unable to parse date - ", e);
        }
    }

    /**
     * Copies DeviceClassName through a new HashSet and back into the same field.
     */
    private void columndataCSV(CSVWriter csvWrite) {
        List<String[]> content = new ArrayList<>();

        content.add(new String[]{String.valueOf(getResources().getString(R.string.Export_lbl_SelectedCategories))});
        content.add(new String[]{});

        HashSet<String> uniqueValues = new HashSet<>();
        uniqueValues.addAll(DeviceClassName);
        DeviceClassName.clear();
        DeviceClassName.addAll(uniqueValues);
    }

    /**
     * Writes the From and To rows with the exact text of the date fields, not re-parsed. This
     * block is written even when the measurement sections skip their content because of unparsable
     * dates.
     */
    private void addDateCSV(CSVWriter csvWrite) {
        List<String[]> content = new ArrayList<>();

        String strstartdate = etStartDate.getText().toString();
        String strenddate = etEndDate.getText().toString();

        content.add(new String[]{getResources().getString(R.string.Export_lbl_TimePeriod)});
        content.add(new String[]{});
        content.add(new String[]{getResources().getString(R.string.Export_lbl_From), strstartdate});
        content.add(new String[]{getResources().getString(R.string.Export_lbl_To), strenddate});
        content.add(new String[]{});
        try {
            csvWrite.writeAll(content);
        } catch (Exception e) {
            App.error(TAG, "addDateCSV()", e);
            log.error("addDateCSV() - ", e);
        }
    }

    /**
     * Writes the user header block: first and last name, birthday, gender and height, followed by
     * a blank row.
     */
    private void addUserDetailsCSV(CSVWriter csvWrite) {
        List<String[]> content = new ArrayList<>();
        content.add(new String[]{getResources().getString(R.string.Export_lbl_HeaderUserDetails)});
        content.add(new String[]{});

        String gender;
        // Only Gender 1 maps to male. Any other value, including 0, is written as female.
        gender = getResources().getString(Constants.Gender == 1 ? R.string.Export_Gender_Male : R.string.Export_Gender_Female);
        content.add(new String[]{
                getResources().getString(R.string.Export_lbl_FirstName),
                Constants.FIRST_NAME != null ? Constants.FIRST_NAME : ""
        });
        content.add(new String[]{
                getResources().getString(R.string.Export_lbl_LastName),
                Constants.LAST_NAME != null ? Constants.LAST_NAME : ""
        });

        try {
            // DOB is parsed from the DATE_FORMAT_YYYYMMDDTHHMMSSSSS pattern and shown in
            // Constants.DATE_FORMAT. Any failure drops only the Birthday row, and the remaining
            // rows are still written.
            Date date = Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS.parse(Constants.DOB);
            String strDate = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault()).format(date);
            content.add(new String[]{
                    getResources().getString(R.string.Export_lbl_Birthday),
                    strDate
            });
        } catch (Exception e) {
            App.error(TAG, "addUserDetails()", e);
            log.error("addUserDetails() - ", e);
        }

        content.add(new String[]{
                getResources().getString(R.string.Export_lbl_Gender),
                gender
        });

        // Imperial height is written as feet and inches with quote marks, for example 5' 11''. Any
        // other format writes HeightCM followed by the centimetre unit label.
        if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
            content.add(new String[]{
                    getResources().getString(R.string.Export_lbl_Height),
                    Constants.HeightFeet + "' " + Constants.HeightInch + "''"
            });
        } else {
            content.add(new String[]{
                    getResources().getString(R.string.Export_lbl_Height),
                    Constants.HeightCM + getResources().getString(R.string.Export_lbl_CentimeterUnit)
            });
        }

        content.add(new String[]{});
        try {
            csvWrite.writeAll(content);
        } catch (Exception e) {
            App.error(TAG, "addUserDetailsCSV()", e);
            log.error("addUserDetailsCSV() - ", e);
        }
    }

}
