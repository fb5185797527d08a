package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obbetia.connect.healthmanager.core.json.AdvancedScaleSettings;
import com.obbetia.connect.healthmanager.core.json.ScaleMeasurement;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds insert values for scale measurements and reads stored scale measurements of the current
 * user back from ScaleMeasurements.
 */
public class GewichtDataHelper {

    // region Variables
    private final static String TAG;
    private final Logger log = LoggerFactory.getLogger("api_log");
    
    private Context context = null;
    
    private int amrKCal;
    //endregion

    //region getValuesToInsert For Scale Data
    private ContentValues getScaleMeasurementRecord(long currentMilliSeconds, double weightKg, int imp, double bmi, double bfp, double wfp,
                                                    double msp, double bonem, int visceralFat, int activity, int uId, int deviceId, double bfPctUpper, double bfPctLower,
                                                    double msPctUpper, double msPctLower, double visceralPct, double bfLAPct, double bfRAPct, double bfTPct, double bfLLPct, double bfRLPct,
                                                    double msLAPct, double msRAPct, double msTPct, double msLLPct, double msRLPct){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date currentTime = new Date(currentMilliSeconds);
        Calendar c = Calendar.getInstance();
        c.setTime(currentTime);
        int yearFromEpoch = c.get(Calendar.YEAR);
        // Timestamps from before 2000 are replaced by the current time. A zero or unset device
        // clock (1970) therefore records the measurement as taken now. Both MeasurementDate and
        // MeasurementTime below use the replaced value.
        if(yearFromEpoch < 2000){
            currentTime = new Date();
        }
        String measurementDate = format.format(currentTime);

        // MeasurementTime is local time without milliseconds. The same string is the lookup key
        // for the advanced scale settings and is parsed again for the pregnancy week, so its
        // pattern has to stay readable by DATE_FORMAT_YYYYMMDD_HHMMSS.
        format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String measurementTime = format.format(currentTime);

        String updatedDate = format.format(new Date());

        /** Leave DeletedDate as null**/
        int measurementCount = getScaleMeasurementMaxValue();
        String source;
        source = Constants.APP_TYPE_AND_VERSION +Constants.APP_DEVICE_ID +"SCM"+ Utilities.getRecordNumber(measurementCount);

        format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
        String createdDate = format.format(new Date());

        // CreatedDate and GlobalTime share a pattern but differ in zone. CreatedDate is local,
        // GlobalTime is UTC, so the two differ by the device's UTC offset.
        format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        String globalTime = format.format(new Date());

        ContentValues initialValues = new ContentValues();

        initialValues.put("UserId", uId);
        initialValues.put("MeasurementDate", measurementDate);
        initialValues.put("MeasurementTime", measurementTime);
        initialValues.put("UpdatedDate", updatedDate);
        initialValues.put("WeightKg", weightKg);

        // BF1000 weights use their own pound conversion. Bone mass further down always uses the
        // general conversion, with false as the flag instead of true.
        if(deviceId == com.dalnenor.bleapi.enums.Enumeration.Device.BF1000.getValue()) {
            double weightLB = Utilities.convertKgToPoundForBF1000(weightKg, true);
            initialValues.put("WeightPound", weightLB);
        } else {
            double weightLB = Utilities.convertKgToPound(weightKg, true);
            initialValues.put("WeightPound", weightLB);
        }

        // Values of zero or below are not put, so those columns are left unset instead of holding
        // 0.
        if (bfp > 0) {
            initialValues.put("BodyFatPct", bfp);
        }
        if (wfp > 0) {
            initialValues.put("WaterPct", wfp);
        }
        if (msp > 0) {
            initialValues.put("MusclePct", msp);
        }
        if (bonem > 0) {
            initialValues.put("BoneMassKg", bonem);
            double bonemLbs = Utilities.convertKgToPound(bonem, false);
            initialValues.put("BoneMassPound", bonemLbs);

        }
        // BMR is first computed from weight alone. In pregnant mode, the trimester value for the
        // week of the measurement is added on top.
        int bmrKCal = Utilities.calculateMifflinBMRWithWeightKG(weightKg, false);
        // These log lines run even when bone mass is zero and was not stored.
        HMLogger.writeDetailLogs(context, "Detailed Logs : BoneMassKg", "" + bonem, 0, true);
        HMLogger.writeDetailLogs(context, "Detailed Logs : BoneMassPound", "" + Utilities.convertKgToPound(bonem, false), 0, true);

        initialValues.put("BMI", bmi);

        AdvancedScaleSettings advancedScaleSettings =  AdvancedScaleSettingsDataHelper.getAdvancedScaleSettingsEndDateNotNull(String.valueOf(measurementTime), true);
        if (advancedScaleSettings != null && Enumeration.UserMode.Pregnant.getUserMode() == advancedScaleSettings.getMode()) {
            try {
                int currentWeek = Utilities.getWeekDaysCeil(advancedScaleSettings.getAdvancedScaleSettingsStartDate(),
                        Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse((measurementTime)));
                bmrKCal = bmrKCal + Utilities.getTrimesterValue(currentWeek);
            } catch (ParseException e) {
                log.error(TAG,"currentWeek", e);
            }
        }
        initialValues.put("BMRKCal", bmrKCal);
        // AMR is derived from the already-adjusted BMR, so it has to stay after the pregnancy
        // block. The result also stays in the amrKCal field, which keeps the value of the most
        // recently built record.
        amrKCal = Utilities.calculateAMRPalWithActivityLevel(activity, bmrKCal);
        initialValues.put("AMRKCal", amrKCal);
        initialValues.put("CreatedDate", createdDate);
        initialValues.put("GlobalTime", globalTime);
        initialValues.put("ActivityGrade", activity);
        // Records built here are device readings: shown in graphs and flagged as neither added nor
        // updated manually.
        initialValues.put("IncludeInGraph", true);
        initialValues.put("IsAddedManually", false);
        initialValues.put("IsUpdatedManually", false);
        initialValues.put("Impedance", imp);
        initialValues.put("Source", source);
        initialValues.put("DeviceId", deviceId);

        // DeviceClientRelationshipId is written only when the matching device configuration is
        // loaded. For an unknown deviceId it is never written.
        if(deviceId == com.dalnenor.bleapi.enums.Enumeration.Device.BF600.getValue()) {
            if(Constants.BF600DeviceConfiguration != null) {
                initialValues.put("DeviceClientRelationshipId", Constants.BF600DeviceConfiguration.getId());
            }
        } else if(deviceId == com.dalnenor.bleapi.enums.Enumeration.Device.SRBF788.getValue()) {
            if(Constants.SRBF788DeviceConfiguration != null){
                initialValues.put("DeviceClientRelationshipId", Constants.SRBF788DeviceConfiguration.getId());
            }
        } else if(deviceId == com.dalnenor.bleapi.enums.Enumeration.Device.SRBF1.getValue()) {
            if(Constants.SRBF1DeviceConfiguration != null){
                initialValues.put("DeviceClientRelationshipId", Constants.SRBF1DeviceConfiguration.getId());
            }
        } else if(deviceId == com.dalnenor.bleapi.enums.Enumeration.Device.BF850.getValue()) {
            if(Constants.BF850DeviceConfiguration != null){
                initialValues.put("DeviceClientRelationshipId", Constants.BF850DeviceConfiguration.getId());
            }
        } else if(deviceId == com.dalnenor.bleapi.enums.Enumeration.Device.BF105.getValue()) {
            // For BF105, the upper and lower body fat and muscle values are stored only when its
            // configuration is loaded. BF1000 below stores them regardless.
            if(Constants.BF105DeviceConfiguration != null) {
                initialValues.put("DeviceClientRelationshipId", Constants.BF105DeviceConfiguration.getId());
                if (bfPctUpper > 0) {
                    initialValues.put("BodyFatPctUpper", bfPctUpper);
                }
                if (bfPctLower > 0) {
                    initialValues.put("BodyFatPctLower", bfPctLower);
                }
                if (msPctUpper > 0) {
                    initialValues.put("MusclePctUpper", msPctUpper);
                }
                if (msPctLower > 0) {
                    initialValues.put("MusclePctLower", msPctLower);
                }
            }
        } else if(deviceId == com.dalnenor.bleapi.enums.Enumeration.Device.BF950.getValue()) {
            if(Constants.BF950DeviceConfiguration != null) {
                initialValues.put("DeviceClientRelationshipId", Constants.BF950DeviceConfiguration.getId());
            }
        } else if(deviceId == com.dalnenor.bleapi.enums.Enumeration.Device.BF1000.getValue()) {
            // BF1000 always writes the relationship id and falls back to 0 when no configuration
            // is loaded.
            initialValues.put("DeviceClientRelationshipId", Constants.BF1000DeviceConfiguration != null ? Constants.BF1000DeviceConfiguration.getId() : 0);
            if(bfPctUpper > 0) {
                initialValues.put("BodyFatPctUpper", bfPctUpper);
            }
            if(bfPctLower > 0) {
                initialValues.put("BodyFatPctLower", bfPctLower);
            }
            if(msPctUpper > 0) {
                initialValues.put("MusclePctUpper", msPctUpper);
            }
            if(msPctLower > 0) {
                initialValues.put("MusclePctLower", msPctLower);
            }
            // The visceral and per-segment values are stored only for BF1000. Other devices drop
            // them even when non-zero values are passed.
            if(visceralPct > 0) {
                initialValues.put("VisceralPct", visceralPct);
            }
            if(bfLAPct > 0) {
                initialValues.put("BFLeftArmPct", bfLAPct);
            }
            if(bfRAPct > 0) {
                initialValues.put("BFRightArmPct", bfRAPct);
            }
            if(bfTPct > 0) {
                initialValues.put("BFTorsoPct", bfTPct);
            }
            if(bfLLPct > 0) {
                initialValues.put("BFLeftLegPct", bfLLPct);
            }
            if(bfRLPct > 0) {
                initialValues.put("BFRightLegPct", bfRLPct);
            }
            if(msLAPct > 0) {
                initialValues.put("MuscleLeftArmPct", msLAPct);
            }
            if(msRAPct > 0) {
                initialValues.put("MuscleRightArmPct", msRAPct);
            }
            if(msTPct > 0) {
                initialValues.put("MuscleTorsoPct", msTPct);
            }
            if(msLLPct > 0) {
                initialValues.put("MuscleLeftLegPct", msLLPct);
            }
            if(msRLPct > 0) {
                initialValues.put("MuscleRightLegPct", msRLPct);
            }
        }
        return initialValues;
    }
    //endregion

    //region Scale Data

    /**
     * This method is to get Scale Data for given dates
     *
     * @param startdate start date; only its first 16 characters are used
     * @param endDate end date, or null/empty for the current time
     * @return ArrayList<ScaleMeasurement>
     */
    public ArrayList<ScaleMeasurement> getScaleDataForDates(String startdate, String endDate) {
        // Range query over MeasurementTime, not the two-latest-by-day query.
        return getScaleDataForDates(startdate, endDate, false);
    }

    /**
     * This method is to get Scale Data for given dates
     *
     * @param startdate start date; only its first 16 characters are used
     * @param endDate end date, or null/empty for the current time
     * @param isForL if true, only the latest two measurements taken on the start day or the end day are fetched
     * @return ArrayList<ScaleMeasurement>
     */
    public ArrayList<ScaleMeasurement> getScaleDataForDates(String startdate, String endDate, boolean isForL) {
        String query;
        String[] queryArgs = null;
        final SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        // The reads below address columns by their index in this array, so inserting or reordering
        // names here shifts every getter. Indices 31 to 34 (Impedance, Source, UpdatedSource,
        // DeviceClientRelationshipId) are never read back into the measurement.
        String scaleColumns[] = {"ScaleMeasurementID",
                "UserId",
                "MeasurementDate",
                "MeasurementTime",
                "WeightKg",
                "WeightPound",
                "BodyFatPct",
                "BodyFatPctUpper",
                "BodyFatPctLower",
                "WaterPct",
                "MusclePct",
                "MusclePctUpper",
                "MusclePctLower",
                "BoneMassKg",
                "BoneMassPound",
                "BMI",
                "BMRKCal",
                "AMRKCal",
                "ActivityGrade",
                "Comment",
                "IncludeInGraph",
                "IsAddedManually",
                "IsUpdatedManually",
                "DeviceId",
                "CreatedDate",
                "UpdatedDate",
                "DeletedDate",
                "Revision",
                "IsDeleted",
                "GlobalTime",
                "IsNewRecord",
                "Impedance",
                "Source",
                "UpdatedSource",
                "DeviceClientRelationshipId",
                "VisceralPct",
                "BFLeftArmPct",
                "BFRightArmPct",
                "BFTorsoPct",
                "BFLeftLegPct",
                "BFRightLegPct",
                "MuscleLeftArmPct",
                "MuscleRightArmPct",
                "MuscleTorsoPct",
                "MuscleLeftLegPct",
                "MuscleRightLegPct"


        };

        ArrayList<ScaleMeasurement> scaleElements = new ArrayList<ScaleMeasurement>();

        Cursor mCursor = null;

        String strPartDate = "";
        if (startdate != null) {
            // startdate must be at least 16 characters long, or substring throws
            // StringIndexOutOfBoundsException straight to the caller, because this runs before the
            // try. For a value shaped like yyyy-MM-dd HH:mm:ss it keeps yyyy-MM-dd HH:mm, so the
            // seconds are dropped and the range starts at the top of that minute. A null startdate
            // leaves an empty string.
            strPartDate = startdate.substring(0, 16);
        }

        try {
            // The isForL queries match whole days, not a time range. They return rows dated on the
            // start day or on the end day (today when endDate is empty), newest first, at most
            // two. Days in between are not included.
            if (isForL) {
                if (endDate == null || endDate.equals("")) {
                    // The start day is parsed and reformatted through DATE_FORMAT_YYYYMMDD, so an
                    // unparsable strPartDate, including the empty one from a null startdate,
                    // throws ParseException. That exception lands in the catch below.
                    query = "SELECT * From ScaleMeasurements where ifNull(IsDeleted, 0)=0 " +
                            "And UserId = " + Constants.USER_ID + " " +
                            "AND ( strfTime('%Y-%m-%d', MeasurementDate) = strfTime('%Y-%m-%d', '" + Constants.DATE_FORMAT_YYYYMMDD.format(Constants.DATE_FORMAT_YYYYMMDD.parse(strPartDate)) + "') " +
                            "OR  strfTime('%Y-%m-%d', MeasurementDate) = strfTime('%Y-%m-%d', '" + Constants.DATE_FORMAT_YYYYMMDD.format(new Date()) + "') " +
                            " )order by MeasurementTime desc limit 2";
                } else {
                    query = "SELECT * From ScaleMeasurements where ifNull(IsDeleted, 0)=0 " +
                            "And UserId = " + Constants.USER_ID + " " +
                            "AND ( strfTime('%Y-%m-%d', MeasurementDate) = strfTime('%Y-%m-%d', '" + Constants.DATE_FORMAT_YYYYMMDD.format(Constants.DATE_FORMAT_YYYYMMDD.parse(strPartDate)) + "') " +
                            "OR  strfTime('%Y-%m-%d', MeasurementDate) = strfTime('%Y-%m-%d', '" + Constants.DATE_FORMAT_YYYYMMDD.format(Constants.DATE_FORMAT_YYYYMMDD.parse(endDate)) + "') " +
                            " )order by MeasurementTime desc limit 2";
                }
            } else {
                if (endDate == null || endDate.equals("")) {
                    // Both bounds are inclusive and compared through SQLite datetime(). Grouping
                    // by MeasurementTime returns a single row for measurements sharing the exact
                    // same timestamp. With an empty strPartDate, datetime('') is NULL and the
                    // query returns no rows.
                    query = "SELECT * From ScaleMeasurements where ifNull(IsDeleted, 0)=0 " +
                            "And UserId = " + Constants.USER_ID + " And " +
                            "datetime(MeasurementTime) between datetime(?) and datetime(?)" +
                            " group by (MeasurementTime) order by MeasurementTime desc";
                    queryArgs = new String[]{strPartDate, Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(new Date())};
                } else {
                    query = "SELECT * From ScaleMeasurements where ifNull(IsDeleted, 0)=0 " +
                            "And UserId = " + Constants.USER_ID + " And " +
                            "datetime(MeasurementTime) between datetime(?) and datetime(?)" +
                            " group by (MeasurementTime) order by MeasurementTime desc";
                    // endDate is bound as given. A date-only value such as yyyy-MM-dd is read by
                    // datetime() as midnight, so later measurements on that day fall outside the
                    // range.
                    queryArgs = new String[]{strPartDate, endDate};
                }
            }
            mCursor = database.rawQuery(query, queryArgs);
            // Returning here still runs the finally block, so the database opened above is closed.
            if (mCursor == null) {
                return scaleElements;
            }


            if (mCursor.getCount() > 0) {
                if (mCursor.moveToFirst()) {
                    do {
                        ScaleMeasurement scaleMeasurement = new ScaleMeasurement();
                        scaleMeasurement.setScaleMeasurementID(mCursor
                                .getInt(mCursor
                                        .getColumnIndex(scaleColumns[0])));
                        scaleMeasurement.setUserId(mCursor.getInt(mCursor
                                .getColumnIndex(scaleColumns[1])));
                        scaleMeasurement.setMeasurementDate(mCursor
                                .getString(mCursor
                                        .getColumnIndex(scaleColumns[2])));
                        log.debug(TAG,"measurementDate => " + scaleMeasurement.getMeasurementDate());
                        scaleMeasurement.setMeasurementTime(mCursor
                                .getString(mCursor
                                        .getColumnIndex(scaleColumns[3])));
                        scaleMeasurement.setWeightKg(mCursor
                                .getFloat(mCursor
                                        .getColumnIndex(scaleColumns[4])));
                        scaleMeasurement.setWeightPound(mCursor
                                .getFloat(mCursor
                                        .getColumnIndex(scaleColumns[5])));
                        scaleMeasurement.setBodyFatPct(mCursor
                                .getFloat(mCursor
                                        .getColumnIndex(scaleColumns[6])));
                        scaleMeasurement.setBodyFatPctUpper(mCursor
                                .getFloat(mCursor
                                        .getColumnIndex(scaleColumns[7])));
                        scaleMeasurement.setBodyFatPctLower(mCursor
                                .getFloat(mCursor
                                        .getColumnIndex(scaleColumns[8])));
                        scaleMeasurement.setWaterPct(mCursor
                                .getFloat(mCursor
                                        .getColumnIndex(scaleColumns[9])));
                        scaleMeasurement.setMusclePct(mCursor
                                .getFloat(mCursor
                                        .getColumnIndex(scaleColumns[10])));
                        scaleMeasurement.setMusclePctUpper(mCursor
                                .getFloat(mCursor
                                        .getColumnIndex(scaleColumns[11])));
                        scaleMeasurement.setMusclePctLower(mCursor
                                .getFloat(mCursor
                                        .getColumnIndex(scaleColumns[12])));
                        scaleMeasurement.setBoneMassKg(mCursor
                                .getFloat(mCursor
                                        .getColumnIndex(scaleColumns[13])));
                        scaleMeasurement.setBoneMassPound(mCursor
                                .getFloat(mCursor
                                        .getColumnIndex(scaleColumns[14])));
                        scaleMeasurement.setBMI(mCursor
                                .getFloat(mCursor
                                        .getColumnIndex(scaleColumns[15])));
                        scaleMeasurement.setBMRKCal(mCursor
                                .getInt(mCursor
                                        .getColumnIndex(scaleColumns[16])));
                        scaleMeasurement.setAMRKCal(mCursor
                                .getInt(mCursor
                                        .getColumnIndex(scaleColumns[17])));
                        scaleMeasurement.setActivityGrade(mCursor
                                .getInt(mCursor
                                        .getColumnIndex(scaleColumns[18])));
                        scaleMeasurement.setComment(mCursor.getString(mCursor
                                .getColumnIndex(scaleColumns[19])));
                        // Flags are stored as integers, and only exactly 1 reads as true.
                        scaleMeasurement.setIncludeInGraph(mCursor
                                .getInt(mCursor
                                        .getColumnIndex(scaleColumns[20])) == 1);
                        scaleMeasurement
                                .setIsAddedManually(mCursor
                                        .getInt(mCursor
                                                .getColumnIndex(scaleColumns[21])) == 1);
                        scaleMeasurement
                                .setIsUpdatedManually(mCursor
                                        .getInt(mCursor
                                                .getColumnIndex(scaleColumns[22])) == 1);
                        scaleMeasurement.setDeviceId(mCursor.getInt(mCursor
                                .getColumnIndex(scaleColumns[23])));

                        // Text columns are copied only when non-null, so a NULL leaves the
                        // ScaleMeasurement's own default in place.
                        if (mCursor
                                .getString(mCursor
                                        .getColumnIndex(scaleColumns[24])) != null)
                            scaleMeasurement.setCreatedDate(mCursor.getString(mCursor
                                    .getColumnIndex(scaleColumns[24])));
                        if (mCursor
                                .getString(mCursor
                                        .getColumnIndex(scaleColumns[25])) != null)
                            scaleMeasurement.setUpdatedDate(mCursor.getString(mCursor
                                    .getColumnIndex(scaleColumns[25])));
                        // Revision (index 27) is read before DeletedDate (index 26); each getter
                        // names its own index, so the order of these calls does not matter.
                        scaleMeasurement.setRevision(mCursor.getInt(mCursor
                                .getColumnIndex(scaleColumns[27])));
                        if (mCursor
                                .getString(mCursor
                                        .getColumnIndex(scaleColumns[26])) != null)
                            scaleMeasurement.setDeletedDate(mCursor.getString(mCursor
                                    .getColumnIndex(scaleColumns[26])));
                        scaleMeasurement
                                .setIsDeleted(mCursor
                                        .getInt(mCursor
                                                .getColumnIndex(scaleColumns[28])) == 1);
                        if (mCursor
                                .getString(mCursor
                                        .getColumnIndex(scaleColumns[29])) != null)
                            scaleMeasurement.setGlobalTime(mCursor.getString(mCursor
                                    .getColumnIndex(scaleColumns[29])));
                        scaleMeasurement
                                .setIsNewRecord(mCursor
                                        .getInt(mCursor
                                                .getColumnIndex(scaleColumns[30])) == 1);
                        scaleMeasurement
                                .setVisceralPct(mCursor.getFloat(mCursor
                                        .getColumnIndex(scaleColumns[35])));
                        scaleMeasurement
                                .setBFLeftArmPct(mCursor.getFloat(mCursor
                                        .getColumnIndex(scaleColumns[36])));
                        scaleMeasurement
                                .setBFRightArmPct(mCursor.getFloat(mCursor
                                        .getColumnIndex(scaleColumns[37])));
                        scaleMeasurement
                                .setBFTorsoPct(mCursor.getFloat(mCursor
                                        .getColumnIndex(scaleColumns[38])));
                        scaleMeasurement
                                .setBFLeftLegPct(mCursor.getFloat(mCursor
                                        .getColumnIndex(scaleColumns[39])));
                        scaleMeasurement
                                .setBFRightLegPct(mCursor.getFloat(mCursor
                                        .getColumnIndex(scaleColumns[40])));
                        scaleMeasurement
                                .setMuscleLeftArmPct(mCursor.getFloat(mCursor
                                        .getColumnIndex(scaleColumns[41])));
                        scaleMeasurement
                                .setMuscleRightArmPct(mCursor.getFloat(mCursor
                                        .getColumnIndex(scaleColumns[42])));
                        scaleMeasurement
                                .setMuscleTorsoPct(mCursor.getFloat(mCursor
                                        .getColumnIndex(scaleColumns[43])));
                        scaleMeasurement
                                .setMuscleLeftLegPct(mCursor.getFloat(mCursor
                                        .getColumnIndex(scaleColumns[44])));
                        scaleMeasurement
                                .setMuscleRightLegPct(mCursor.getFloat(mCursor
                                        .getColumnIndex(scaleColumns[45])));

                        scaleElements.add(scaleMeasurement);
                    } while (mCursor.moveToNext());
                }

            }
            // The finally block checks isClosed, so this early close is not repeated.
            mCursor.close();
        } catch (Exception e) {
            log.error(TAG + " getScaleDataForDates error : " + e.getMessage());
        } finally {
            if (mCursor != null && !mCursor.isClosed()) {
                mCursor.close();
            }
            // This pairs with openDatabase above and runs on every path that enters the try.
            DatabaseManager.getInstance().closeDatabase();
        }

        return scaleElements;
    }

}
