package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import com.obbetia.connect.healthmanager.core.json.ScaleMeasurement;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;
import com.dalnenor.bleapi.ReceivedMeasurementPackage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Decodes little-endian scale packages into ScaleMeasurements rows and reads rows back. Decoded
 * values live in instance fields that each call overwrites, so one instance must not decode two
 * packages at once.
 */
public class GewichtDataHelper {

    private final Logger log = LoggerFactory.getLogger("api_log");

    private static final String TAG;

    public int counterNewScaleMeasurementRecordAdded;

    private Context context = null;
    private byte[] weightScaleData;
    private byte[] flagsWeightMeasurement;
    private double impedance;
    private double bmi;
    private double bodyFatPercentage;
    private long timeStampMeasurement;
    private double weightKg;
    private int bmrJoule;
    private double musclePercentage;
    private double softLeanMass;
    private double bodyWaterMass;
    private double height;
    private int userIndexOnScale;
    private byte[] bodyCompositionData;
    private byte[] flagsBodyComposition;

    private double bodyFatUpperPercentage;
    private double bodyFatLowerPercentage;
    private double muscleUpperPercentage;
    private double muscleLowerPercentage;
    private double visceralPercentage;
    private double bodyFatLeftArmPercentage;
    private double bodyFatRightArmPercentage;
    private double bodyfatTorsoPercentage;
    private double bodyfatLeftLegPercentage;
    private double bodyfatRightLegPercentage;
    private double muscleLeftArmPercentage;
    private double muscleRightArmPercentage;
    private double muscleTorsoPercentage;
    private double muscleLeftLegPercentage;
    private double muscleRightLegPercentage;
    private byte[] obbetia1;
    private byte[] obbetia2;
    private byte[] obbetia3;

    /**
     * Returns non-deleted rows whose MeasurementDate lies between from and to, both ends
     * inclusive, compared as SQLite text. The result is never null and is empty when nothing
     * matches.
     */
    public ArrayList<ScaleMeasurement> getScaleMeasurementData(String to, String from) {
        SQLiteDatabase mDatabase = DatabaseManager.getInstance().openDatabase();
        String mStringRead;
        Cursor mCursor;
        String[] mColumnNames = new String[]{
                "ScaleMeasurementID", "UserId",
                "MeasurementDate", "MeasurementTime",
                "WeightKg", "WeightPound",
                "BodyFatPct", "BodyFatPctUpper",
                "BodyFatPctLower", "WaterPct",
                "MusclePct", "MusclePctUpper",
                "MusclePctLower",
                "BoneMassKg", "BoneMassPound",
                "BMI",
                "BMRKCal", "AMRKCal",
                "ActivityGrade", "Comment",
                "IncludeInGraph", "IsAddedManually",
                "IsUpdatedManually", "DeviceId",
                "CreatedDate", "UpdatedDate",
                "DeletedDate",
                "Revision", "IsDeleted",
                "GlobalTime", "IsNewRecord",
                "Impedance", "Source",
                "UpdatedSource", "DeviceClientRelationshipId"
        };

        // A NULL IsDeleted counts as not deleted.
        mStringRead = "Select * From ScaleMeasurements WHERE ifnull(IsDeleted,0) = 0 AND MeasurementDate BETWEEN ? AND ?";
        // The bind order is from then to, the reverse of the parameter order. A null argument
        // becomes the text "null".
        mCursor = mDatabase.rawQuery(mStringRead, new String[]{String.valueOf(from), String.valueOf(to)});
        ArrayList<ScaleMeasurement> mScaleMeasurementList = new ArrayList<>();

        if (mCursor != null) {
            if (mCursor.getCount() > 0 && mCursor.moveToFirst()) {
                do {
                    ScaleMeasurement mScaleMeasurement = new ScaleMeasurement();
                    // With SELECT *, columns are looked up by name, so the table's column order
                    // does not matter. The last four names in the array are never read here.
                    mScaleMeasurement.setScaleMeasurementID(mCursor.getInt(mCursor.getColumnIndex(mColumnNames[0])));
                    mScaleMeasurement.setUserId(mCursor.getInt(mCursor.getColumnIndex(mColumnNames[1])));

                    String measurementDate = mCursor.getString(mCursor.getColumnIndex(mColumnNames[2]));
                    mScaleMeasurement.setMeasurementDate(measurementDate);
                    log.debug(TAG, "measurementDate => " + mScaleMeasurement.getMeasurementDate());
                    mScaleMeasurement.setMeasurementTime(mCursor.getString(mCursor.getColumnIndex(mColumnNames[3])));
                    mScaleMeasurement.setWeightKg(mCursor.getFloat(mCursor.getColumnIndex(mColumnNames[4])));
                    mScaleMeasurement.setWeightPound(mCursor.getFloat(mCursor.getColumnIndex(mColumnNames[5])));
                    mScaleMeasurement.setBodyFatPct(mCursor.getFloat(mCursor.getColumnIndex(mColumnNames[6])));
                    mScaleMeasurement.setBodyFatPctUpper(mCursor.getFloat(mCursor.getColumnIndex(mColumnNames[7])));
                    mScaleMeasurement.setBodyFatPctLower(mCursor.getFloat(mCursor.getColumnIndex(mColumnNames[8])));
                    mScaleMeasurement.setWaterPct(mCursor.getFloat(mCursor.getColumnIndex(mColumnNames[9])));
                    mScaleMeasurement.setMusclePct(mCursor.getFloat(mCursor.getColumnIndex(mColumnNames[10])));
                    mScaleMeasurement.setMusclePctUpper(mCursor.getFloat(mCursor.getColumnIndex(mColumnNames[11])));
                    mScaleMeasurement.setMusclePctLower(mCursor.getFloat(mCursor.getColumnIndex(mColumnNames[12])));
                    mScaleMeasurement.setBoneMassKg(mCursor.getFloat(mCursor.getColumnIndex(mColumnNames[13])));
                    mScaleMeasurement.setBoneMassPound(mCursor.getFloat(mCursor.getColumnIndex(mColumnNames[14])));
                    mScaleMeasurement.setBMI(mCursor.getFloat(mCursor.getColumnIndex(mColumnNames[15])));

                    mScaleMeasurement.setBMRKCal(mCursor.getInt(mCursor.getColumnIndex(mColumnNames[16])));
                    mScaleMeasurement.setAMRKCal(mCursor.getInt(mCursor.getColumnIndex(mColumnNames[17])));
                    mScaleMeasurement.setActivityGrade(mCursor.getInt(mCursor.getColumnIndex(mColumnNames[18])));
                    mScaleMeasurement.setComment(mCursor.getString(mCursor.getColumnIndex(mColumnNames[19])));
                    mScaleMeasurement.setIncludeInGraph(mCursor.getInt(mCursor.getColumnIndex(mColumnNames[20])) == 1);
                    mScaleMeasurement.setIsAddedManually(mCursor.getInt(mCursor.getColumnIndex(mColumnNames[21])) == 1);
                    mScaleMeasurement.setIsUpdatedManually(mCursor.getInt(mCursor.getColumnIndex(mColumnNames[22])) == 1);
                    mScaleMeasurement.setDeviceId(mCursor.getInt(mCursor.getColumnIndex(mColumnNames[23])));
                    // When a date column is NULL, the setter is skipped and the ScaleMeasurement
                    // default stays.
                    if (mCursor.getString(mCursor.getColumnIndex(mColumnNames[24])) != null) {
                        mScaleMeasurement.setCreatedDate(mCursor.getString(mCursor.getColumnIndex(mColumnNames[24])));
                    }

                    if (mCursor.getString(mCursor.getColumnIndex(mColumnNames[25])) != null) {
                        mScaleMeasurement.setUpdatedDate(mCursor.getString(mCursor.getColumnIndex(mColumnNames[25])));
                    }

                    mScaleMeasurement.setRevision(mCursor.getInt(mCursor.getColumnIndex(mColumnNames[27])));
                    if (mCursor.getString(mCursor.getColumnIndex(mColumnNames[26])) != null) {
                        mScaleMeasurement.setDeletedDate(mCursor.getString(mCursor.getColumnIndex(mColumnNames[26])));
                    }

                    mScaleMeasurement.setIsDeleted(mCursor.getInt(mCursor.getColumnIndex(mColumnNames[28])) == 1);
                    if (mCursor.getString(mCursor.getColumnIndex(mColumnNames[29])) != null) {
                        mScaleMeasurement.setGlobalTime(mCursor.getString(mCursor.getColumnIndex(mColumnNames[29])));
                    }
                    mScaleMeasurement.setIsNewRecord(mCursor.getInt(mCursor.getColumnIndex(mColumnNames[30])) == 1);

                    mScaleMeasurementList.add(mScaleMeasurement);
                } while (mCursor.moveToNext());
            }

            mCursor.close();
        }

        // This is paired with the openDatabase call at the start and runs even when the cursor was
        // null.
        DatabaseManager.getInstance().closeDatabase();

        return mScaleMeasurementList;
    }

    /**
     * Returns each calendar day with at least one non-deleted measurement for the user, once per
     * day.
     */
    public ArrayList<String> getScaleDatesForDiary(int userId) {
        SQLiteDatabase mDatabase = DatabaseManager.getInstance().openDatabase();
        String mStringRead;
        Cursor mCursor;

        // strftime returns NULL for a date it cannot parse, and such rows are dropped below.
        mStringRead = "SELECT DISTINCT strftime('%Y-%m-%d',MeasurementDate) FROM ScaleMeasurements where UserId = '" + userId + "' and ifnull(IsDeleted,0) = 0";
        mCursor = mDatabase.rawQuery(mStringRead, null);
        ArrayList<String> mDatesList = new ArrayList<>();

        if (mCursor != null) {
            if (mCursor.getCount() > 0 && mCursor.moveToFirst()) {
                do {
                    if (!TextUtils.isEmpty(mCursor.getString(0))) {
                        String lastGoalEditDate = mCursor.getString(0);
                        mDatesList.add(lastGoalEditDate);
                    }
                } while (mCursor.moveToNext());
            }
            mCursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return mDatesList;
    }

    /**
     * Decodes one scale package into a single record and inserts it. weightMeasurementData needs
     * at least 15 bytes and bodyCompositionData at least 14. BF105 and BF1000 also read 9 bytes of
     * obbetia1, and BF1000 reads 12 bytes of obbetia2 and 11 of obbetia3. Shorter or null arrays
     * throw.
     */
    public int insertMeasurementReceivedByScale(int activityLevel, ReceivedMeasurementPackage measurementPackage, int deviceType) {

        String lo = "insertMeasurementReceivedByScale";
        log.debug(TAG + " " + "insertMeasurementReceivedByScale" + " => " + "ActivityLevel : " + activityLevel);

        ArrayList<ContentValues> scaleMeasurementArray = new ArrayList<>();

        Log.d(TAG, "BodyComposition => " + measurementPackage.bodyCompositionData);
        Log.d(TAG, "weightMeasurementData => " + measurementPackage.weightMeasurementData);

        weightScaleData = measurementPackage.weightMeasurementData;
        bodyCompositionData = measurementPackage.bodyCompositionData;

        Calendar mCalendar = Calendar.getInstance();

        flagsWeightMeasurement = new byte[1];
        flagsWeightMeasurement[0] = weightScaleData[0];

        // Each 16-bit field is little-endian, and masking keeps a negative signed byte from
        // spreading its sign. Example: byte 11 = 0xF4 and byte 12 = 0x00 give 244, so BMI is 24.4.
        bmi = ((weightScaleData[12] << 8) & 0xff00) + (weightScaleData[11] & 0xff);
        bmi = bmi / 10;

        height = ((weightScaleData[14] << 8) & 0xff00) + (weightScaleData[13] & 0xff);
        height = height / 10;


        if (weightScaleData != null && weightScaleData[0] == 0x02 && (deviceType == 47 || deviceType == 51)) {

            log.debug(TAG + " " + lo + " => Due to a firmware error correct weight data check Related Ticket # : weightScaleData : " + Arrays.toString(weightScaleData));

            if (weightScaleData[1] == 0x0 && weightScaleData[2] == 0x55) {//the flags: 0x02 ,0x00, 0x55 (firmware error)

                log.debug(TAG + " " + lo + " => first 3 bytes,the flags: 0x02 ,0x00, 0x55 (firmware error)");

                // weight recomputed from BMI and height in metres
                double heightToCm = (double) height / 100;
                weightKg = (double) (bmi * (heightToCm * heightToCm));
            }
        } else {
            // The raw weight counts 5 g steps. Example: raw 15000 gives 15.0 * 5 = 75.0 kg. Unlike
            // the body composition masses, this value is not rounded to 3 decimals.
            weightKg = (double) (((weightScaleData[2] << 8) & 0xff00) + (weightScaleData[1] & 0xff)) / 1000;
            weightKg = weightKg * 5; //multiply by 5
            weightKg = (weightKg * 1000) / 1000;
        }


        double weight;
        // This weight is always decoded from bytes 1-2, even when weightKg was recomputed from BMI
        // and height, and only this value feeds fatMass.
        weight = (double) (((weightScaleData[2] << 8) & 0xff00) + (weightScaleData[1] & 0xff)) / 1000;
        weight = weight * 5; //multiply by 5
        weight = (weight * 1000) / 1000;

        // The month byte is 1-based while Calendar months are 0-based, hence the -1. MILLISECOND
        // is never set, so the timestamp keeps the current millisecond of the device clock, in the
        // default time zone.
        mCalendar.set(Calendar.YEAR, ((weightScaleData[4] << 8) & 0xff00) + (weightScaleData[3] & 0xff));
        mCalendar.set(Calendar.MONTH, (weightScaleData[5] & 0xff) - 1);
        mCalendar.set(Calendar.DATE, (weightScaleData[6] & 0xff));
        mCalendar.set(Calendar.HOUR_OF_DAY, (weightScaleData[7] & 0xff));
        mCalendar.set(Calendar.MINUTE, (weightScaleData[8] & 0xff));
        mCalendar.set(Calendar.SECOND, (weightScaleData[9] & 0xff));
        timeStampMeasurement = mCalendar.getTimeInMillis();
        userIndexOnScale = weightScaleData[10] & 0xff;

        String methodeName = "insertMeasurementReceivedByScale==>";
        String msg = "weightScaleData : " + Arrays.toString(weightScaleData) + "BMi :==>" + bmi;
        HMLogger.writeDetailLogs(context, "Detailed Logs : Weight : " + methodeName, msg, 0, true);

        flagsBodyComposition = new byte[2];
        // The body composition flags take two bytes, so the fields start at index 2.
        flagsBodyComposition[0] = bodyCompositionData[0];
        flagsBodyComposition[1] = bodyCompositionData[1];

        bodyFatPercentage = (double) (((bodyCompositionData[3] << 8) & 0xff00) + (bodyCompositionData[2] & 0xff));
        bodyFatPercentage = bodyFatPercentage / 10;

        bmrJoule = (((bodyCompositionData[5] << 8) & 0xff00) + (bodyCompositionData[4] & 0xff));

        musclePercentage = (double) (((bodyCompositionData[7] << 8) & 0xff00) + (bodyCompositionData[6] & 0xff));
        musclePercentage = musclePercentage / 10;

        softLeanMass = (double) (((bodyCompositionData[9] << 8) & 0xff00) + (bodyCompositionData[8] & 0xff));
        softLeanMass = softLeanMass / 1000;
        softLeanMass = softLeanMass * 5; //multiply by 5
        // Raw units of 5 g, rounded to 3 decimals. Example: raw 11000 gives 11.0 * 5 = 55.0.
        softLeanMass = ((double) Math.round(softLeanMass * 1000)) / 1000;//3 decimal place

        double softLeanMassM;
        // This is the unrounded soft lean mass, used only in the fatMass formula.
        softLeanMassM = (double) (((bodyCompositionData[9] << 8) & 0xff00) + (bodyCompositionData[8] & 0xff));
        softLeanMassM = softLeanMassM / 1000;
        softLeanMassM = softLeanMassM * 5; //multiply by 5
        softLeanMassM = (softLeanMassM * 1000) / 1000;

        bodyWaterMass = (double) (((bodyCompositionData[11] << 8) & 0xff00) + (bodyCompositionData[10] & 0xff));
        bodyWaterMass = bodyWaterMass / 1000;
        bodyWaterMass = bodyWaterMass * 5; //multiply by 5
        bodyWaterMass = ((double) Math.round(bodyWaterMass * 1000)) / 1000;//3 decimal place

        // The impedance is stored in tenths but cast to int when the record is built, so raw 5123
        // becomes 512.3 and then 512.
        impedance = (((bodyCompositionData[13] << 8) & 0xff00) + (bodyCompositionData[12] & 0xff));
        impedance = impedance / 10;

        // The BMR is converted using 4.1868 J per calorie. Example: raw 7000 gives 1671.9, rounded
        // to 1672 kcal.
        int bmrKcal = (int) Math.round(bmrJoule / 4.1868);

        double fatPercentage = bodyFatPercentage;

        double fatMass = 0;
        // fatMass stays 0 when no body fat was reported. Example: weight 75, fat 20 and soft lean
        // 55 give 75 - 15 - 55 = 5.
        if (fatPercentage > 0) {
            fatMass = (weight - (fatPercentage * weight / 100) - softLeanMassM);
        }


        // upper and lower body values for BF105 and BF1000
        if (deviceType == com.dalnenor.bleapi.enums.Enumeration.Device.BF105.getValue() || deviceType == com.dalnenor.bleapi.enums.Enumeration.Device.BF1000.getValue()) {
            obbetia1 = measurementPackage.obbetia1;
            // bodyFatPercentage upper
            bodyFatUpperPercentage = (double) (((obbetia1[2] << 8) & 0xff00) + (obbetia1[1] & 0xff));
            bodyFatUpperPercentage = bodyFatUpperPercentage / 10;

            // bodyFatPercentage lower
            bodyFatLowerPercentage = (double) (((obbetia1[4] << 8) & 0xff00) + (obbetia1[3] & 0xff));
            bodyFatLowerPercentage = bodyFatLowerPercentage / 10;

            // musclePercentage upper
            muscleUpperPercentage = (double) (((obbetia1[6] << 8) & 0xff00) + (obbetia1[5] & 0xff));
            muscleUpperPercentage = muscleUpperPercentage / 10;

            // musclePercentage lower
            muscleLowerPercentage = (double) (((obbetia1[8] << 8) & 0xff00) + (obbetia1[7] & 0xff));
            muscleLowerPercentage = muscleLowerPercentage / 10;
        }

        if (deviceType == com.dalnenor.bleapi.enums.Enumeration.Device.BF1000.getValue()) {

            obbetia2 = measurementPackage.obbetia2;
            obbetia3 = measurementPackage.obbetia3;

            // visceral fat percentage
            visceralPercentage = (double) (obbetia2[1] & 0xff);
            visceralPercentage = visceralPercentage / 10;

            // Fat of left arm
            bodyFatLeftArmPercentage = (double) (((obbetia2[3] << 8) & 0xff00) + (obbetia2[2] & 0xff));
            bodyFatLeftArmPercentage = bodyFatLeftArmPercentage / 10;

            // Fat of right arm
            bodyFatRightArmPercentage = (double) (((obbetia2[5] << 8) & 0xff00) + (obbetia2[4] & 0xff));
            bodyFatRightArmPercentage = bodyFatRightArmPercentage / 10;

            // Fat of torso
            bodyfatTorsoPercentage = (double) (((obbetia2[7] << 8) & 0xff00) + (obbetia2[6] & 0xff));
            bodyfatTorsoPercentage = bodyfatTorsoPercentage / 10;


            // Fat of left leg
            bodyfatLeftLegPercentage = (double) (((obbetia2[9] << 8) & 0xff00) + (obbetia2[8] & 0xff));
            bodyfatLeftLegPercentage = bodyfatLeftLegPercentage / 10;

            // Fat of right leg
            bodyfatRightLegPercentage = (double) (((obbetia2[11] << 8) & 0xff00) + (obbetia2[10] & 0xff));
            bodyfatRightLegPercentage = bodyfatRightLegPercentage / 10;


            // Muscle of left arm
            muscleLeftArmPercentage = (double) (((obbetia3[2] << 8) & 0xff00) + (obbetia3[1] & 0xff));
            muscleLeftArmPercentage = muscleLeftArmPercentage / 10;

            // Muscle of right arm
            muscleRightArmPercentage = (double) (((obbetia3[4] << 8) & 0xff00) + (obbetia3[3] & 0xff));
            muscleRightArmPercentage = muscleRightArmPercentage / 10;

            // Muscle of torso
            muscleTorsoPercentage = (double) (((obbetia3[6] << 8) & 0xff00) + (obbetia3[5] & 0xff));
            muscleTorsoPercentage = muscleTorsoPercentage / 10;


            // Muscle of left leg
            muscleLeftLegPercentage = (double) (((obbetia3[8] << 8) & 0xff00) + (obbetia3[7] & 0xff));
            muscleLeftLegPercentage = muscleLeftLegPercentage / 10;


            // Muscle of right leg
            muscleRightLegPercentage = (double) (((obbetia3[10] << 8) & 0xff00) + (obbetia3[9] & 0xff));
            muscleRightLegPercentage = muscleRightLegPercentage / 10;
        }


        // Water percentage is taken against weightKg. Example: 40 kg of water at 75 kg gives
        // 53.33. A weightKg of 0 yields Infinity or NaN, not an exception.
        scaleMeasurementArray.add(getScaleMeasurementRecord(timeStampMeasurement, weightKg, (int) impedance, bmi, bodyFatPercentage, 100.0 * (bodyWaterMass / weightKg), musclePercentage, fatMass, bmrKcal, activityLevel, Constants.USER_ID, deviceType, bodyFatUpperPercentage, bodyFatLowerPercentage, muscleUpperPercentage, muscleLowerPercentage, visceralPercentage, bodyFatLeftArmPercentage, bodyFatRightArmPercentage, bodyfatTorsoPercentage, bodyfatLeftLegPercentage, bodyfatRightLegPercentage, muscleLeftArmPercentage, muscleRightArmPercentage, muscleTorsoPercentage, muscleLeftLegPercentage, muscleRightLegPercentage));
        insertScaleMeasurementRecord(scaleMeasurementArray);

        // Returns the public counter as it stands after the insert, and this method never resets
        // it.
        return counterNewScaleMeasurementRecordAdded;
    }


}
