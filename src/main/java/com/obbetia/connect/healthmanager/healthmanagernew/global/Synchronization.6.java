package com.obbetia.connect.healthmanager.healthmanagernew.global;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.obbetia.connect.healthmanager.core.json.ASDeviceSettingsForSync;
import com.obbetia.connect.healthmanager.core.json.SleepDetails;
import com.obbetia.connect.healthmanager.core.json.SleepMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.ECGDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.MedicationDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.TemperatureDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.UserCommentDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.UserProfilePictureDataHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Bridges local storage and cloud sync. Incoming sleep and device-setting records have their
 * timestamps rewritten from the cloud "yyyy-MM-dd'T'HH:mm:ss" form to the local "yyyy-MM-dd
 * HH:mm:ss" form. Local rows whose GlobalTime falls in a date range are handed to the data
 * helpers' history methods, each called with the row id and the flag 1.
 */
public class Synchronization {
    private final Logger log = LoggerFactory.getLogger(Synchronization.class);

    private Context context;
    private Utilities utility;
    private final String TAG;
    private MedicationDataHelper medicationDataHelper;
    private UserProfilePictureDataHelper userProfilePictureDataHelper;
    private UserCommentDataHelper userCommentDataHelper;
    private DeviceDataHelper deviceDataHelper;
    private TemperatureDataHelper temperatureDataHelper;
    private ECGDataHelper ecgDataHelper;

    /**
     * Builds fresh SleepMeasurements copies and leaves the input list untouched. Each date field
     * is accepted with either a 'T' or a space separator and is stored with a space. For example,
     * "2021-03-04T22:15:00" becomes "2021-03-04 22:15:00".
     */
    private ArrayList<SleepMeasurements> parseSleepMeasurementsFromJSONData(ArrayList<SleepMeasurements> sleepMeasurements){
        ArrayList<SleepMeasurements> arrayList = new ArrayList<>();
        SleepMeasurements parsedSleepMeasurement;
        // Both patterns use the device's default time zone, so a value parsed with one and
        // formatted with the other keeps its wall-clock digits. DateFormat.parse(String) reads
        // only as much text as the pattern needs. For example, "2021-03-04T22:15:00.5" parses as
        // 22:15:00. New instances are made per call because SimpleDateFormat keeps mutable state.
        SimpleDateFormat sdf_withT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        SimpleDateFormat format_withoutT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        for (SleepMeasurements sleepMeasurement : sleepMeasurements){
            parsedSleepMeasurement = new SleepMeasurements();

            // parsedDate is reused for every date field of the record. Each block assigns it
            // before formatting, so a value never carries over from the previous field.
            Date parsedDate = null;

            parsedSleepMeasurement.setSleepMasterId(sleepMeasurement.getSleepMasterId());
            // The owner always comes from Constants.USER_ID, whatever user id the payload carried.
            parsedSleepMeasurement.setUserId(Constants.USER_ID);
            try{
                // Date is read with no null guard, unlike the created, updated and deleted dates,
                // so every incoming record must carry one.
                if (sleepMeasurement.getDate().contains("T")){
                    parsedDate = sdf_withT.parse(sleepMeasurement.getDate());
                } else {
                    parsedDate = format_withoutT.parse(sleepMeasurement.getDate());
                }
            } catch (ParseException e){
                App.error(TAG, "parseSleepMeasurementsFromJSONData:1" + e.getMessage());
                this.log.error("parseSleepMeasurementsFromJSONData:1" + e.getMessage());
                parsedDate = null;
            }
            parsedSleepMeasurement.setDate(format_withoutT.format(parsedDate));
            parsedSleepMeasurement.setDeepSleep(sleepMeasurement.getDeepSleep());
            parsedSleepMeasurement.setTotalSleep(sleepMeasurement.getTotalSleep());
            parsedSleepMeasurement.setLightSleep(sleepMeasurement.getLightSleep());
            parsedSleepMeasurement.setAwake(sleepMeasurement.getAwake());
            parsedSleepMeasurement.setGoalSleep(sleepMeasurement.getGoalSleep());
            // A null comment is stored as "", so the copy never carries a null comment.
            if(sleepMeasurement.getComment() != null){
                parsedSleepMeasurement.setComment(sleepMeasurement.getComment());
            } else {
                parsedSleepMeasurement.setComment("");
            }
            parsedSleepMeasurement.setIncludeInGraph(sleepMeasurement.isIncludeInGraph());
            parsedSleepMeasurement.setIsAddedManually(sleepMeasurement.isIsAddedManually());
            parsedSleepMeasurement.setIsUpdatedManually(sleepMeasurement.isIsUpdatedManually());
            parsedSleepMeasurement.setDeviceId(sleepMeasurement.getDeviceId());
            parsedSleepMeasurement.setRevision(sleepMeasurement.getRevision());
            // Created, updated and deleted dates are set only when present. A missing one stays
            // unset on the copy.
            if(sleepMeasurement.getCreatedDate() != null){
                try{
                    if (sleepMeasurement.getCreatedDate().contains("T")){
                        parsedDate = sdf_withT.parse(sleepMeasurement.getCreatedDate());
                    } else {
                        parsedDate = format_withoutT.parse(sleepMeasurement.getCreatedDate());
                    }
                } catch (ParseException e){
                    App.error(TAG, "parseSleepMeasurementsFromJSONData:2" + e.getMessage());
                    this.log.error("parseSleepMeasurementsFromJSONData:2" + e.getMessage());
                    parsedDate = null;
                }
                parsedSleepMeasurement.setCreatedDate(format_withoutT.format(parsedDate));
            }
            if(sleepMeasurement.getUpdatedDate() != null){
                try{
                    if (sleepMeasurement.getUpdatedDate().contains("T")){
                        parsedDate = sdf_withT.parse(sleepMeasurement.getUpdatedDate());
                    } else {
                        parsedDate = format_withoutT.parse(sleepMeasurement.getUpdatedDate());
                    }
                } catch (ParseException e){
                    App.error(TAG, "parseSleepMeasurementsFromJSONData:3" + e.getMessage());
                    this.log.error("parseSleepMeasurementsFromJSONData:3" + e.getMessage());
                    parsedDate = null;
                }
                parsedSleepMeasurement.setUpdatedDate(format_withoutT.format(parsedDate));
            }
            if(sleepMeasurement.getDeletedDate() != null){
                try{
                    if (sleepMeasurement.getDeletedDate().contains("T")){
                        parsedDate = sdf_withT.parse(sleepMeasurement.getDeletedDate());
                    } else {
                        parsedDate = format_withoutT.parse(sleepMeasurement.getDeletedDate());
                    }
                } catch (ParseException e){
                    App.error(TAG, "parseSleepMeasurementsFromJSONData:4" + e.getMessage());
                    this.log.error("parseSleepMeasurementsFromJSONData:4" + e.getMessage());
                    parsedDate = null;
                }
                parsedSleepMeasurement.setDeletedDate(format_withoutT.format(parsedDate));
            }
            parsedSleepMeasurement.setIsDeleted(sleepMeasurement.isIsDeleted());

            if (sleepMeasurement.getGlobalTime() != null) {
                // Keeps the first 19 characters, which drops fractions or zone suffixes and keeps
                // the 'T'. For example, "2021-03-04T22:15:00.123Z" becomes "2021-03-04T22:15:00".
                // GlobalTime must be at least 19 characters long.
                parsedSleepMeasurement.setGlobalTime(sleepMeasurement.getGlobalTime().substring(0,19));
            }

            if (sleepMeasurement.getSource() != null) {
                parsedSleepMeasurement.setSource(sleepMeasurement.getSource());
            }

            if (sleepMeasurement.getUpdatedSource() != null) {
                parsedSleepMeasurement.setUpdatedSource(sleepMeasurement.getUpdatedSource());
            }

            arrayList.add(parsedSleepMeasurement);
        }

        return arrayList;
    }

    /**
     * Unlike the sleep parsers, this method edits the incoming objects in place and returns them
     * in a new list. CreatedDate and UpdatedDate are parsed only with the 'T' pattern. A value
     * already in space form fails to parse, is logged, and stays as it was.
     */
    private ArrayList<ASDeviceSettingsForSync> parseASDeviceSettingsForJsonData(ArrayList<ASDeviceSettingsForSync> asDeviceSettingsForSyncs){
        ArrayList<ASDeviceSettingsForSync> arrayList = new ArrayList<>();

        SimpleDateFormat sdf_withT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        SimpleDateFormat format_withoutT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        for(ASDeviceSettingsForSync asDeviceSettingsForSync: asDeviceSettingsForSyncs){

            if(asDeviceSettingsForSync.getCreatedDate() != null){
                try{
                    asDeviceSettingsForSync.setCreatedDate(format_withoutT.format(sdf_withT.parse(asDeviceSettingsForSync.getCreatedDate())));
                } catch (ParseException e){
                    App.error(TAG, "parseASDeviceSettingsForJsonData:1" + e.getMessage());
                    this.log.error("parseASDeviceSettingsForJsonData:1" + e.getMessage());
                }
            }

            if(asDeviceSettingsForSync.getUpdatedDate() != null){
                try{
                    asDeviceSettingsForSync.setUpdatedDate(format_withoutT.format(sdf_withT.parse(asDeviceSettingsForSync.getUpdatedDate())));
                } catch (ParseException e){
                    App.error(TAG, "parseASDeviceSettingsForJsonData:2" + e.getMessage());
                    this.log.error("parseASDeviceSettingsForJsonData:2" + e.getMessage());
                }
            }

            if (asDeviceSettingsForSync.getGlobalTime() != null) {
                try{
                    // The value is reparsed and reformatted in the same 'T' pattern to trim
                    // anything after the seconds. For example, "2021-03-04T05:06:07.123" becomes
                    // "2021-03-04T05:06:07". On a parse failure the original string is kept.
                    asDeviceSettingsForSync.setGlobalTime(sdf_withT.format(sdf_withT.parse(asDeviceSettingsForSync.getGlobalTime())));
                } catch (ParseException e){
                    App.error(TAG, "parseASDeviceSettingsForJsonData:3" + e.getMessage());
                    this.log.error("parseASDeviceSettingsForJsonData:3" + e.getMessage());
                }
            }

            // Only for device ids AS95, AS98 and AS87 is Alarm copied into the AlarmForAS95 field.
            // Records for other devices leave that field as it came in.
            if (asDeviceSettingsForSync.getAlarm() != null && (asDeviceSettingsForSync.getDeviceId() == com.dalnenor.bleapi.enums.Enumeration.Device.AS95.getValue() || asDeviceSettingsForSync.getDeviceId() == com.dalnenor.bleapi.enums.Enumeration.Device.AS98.getValue() || asDeviceSettingsForSync.getDeviceId() == com.dalnenor.bleapi.enums.Enumeration.Device.AS87.getValue())) {
                asDeviceSettingsForSync.setAlarmForAS95(asDeviceSettingsForSync.getAlarm());
            }

            arrayList.add(asDeviceSettingsForSync);
        }
        return arrayList;
    }

    /**
     * Sleep details get the same normalisation as sleep measurements. Here the separator is tested
     * with indexOf('T') == -1, meaning no 'T' selects the space pattern. The catch is for any
     * Exception, not only ParseException.
     */
    private ArrayList<SleepDetails> parseSleepDetailMeasurementsFromJSONData(ArrayList<SleepDetails> sleepDetails){
        ArrayList<SleepDetails> arrayList = new ArrayList<>();
        SleepDetails parsedSleepDetail;
        SimpleDateFormat sdf_withT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        SimpleDateFormat format_withoutT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

        for (SleepDetails sleepDetail : sleepDetails){
            parsedSleepDetail = new SleepDetails();
            parsedSleepDetail.setUserId(Constants.USER_ID);
            parsedSleepDetail.setSleepDetailId(sleepDetail.getSleepDetailId());
            parsedSleepDetail.setSleepMasterId(sleepDetail.getSleepMasterId());

            Date parsedDate = null;

            if (sleepDetail.getDatetime() != null) {
                try {
                    if (sleepDetail.getDatetime().indexOf('T') == -1) {
                        parsedDate = format_withoutT.parse(sleepDetail.getDatetime());
                    } else {
                        parsedDate = sdf_withT.parse(sleepDetail.getDatetime());
                    }
                } catch (Exception e) {
                    this.log.error(TAG, "parseSleepDetailMeasurementsFromJSONData : getDatetime : " + sleepDetail.getDatetime());
                    App.error(TAG, "parseSleepDetailMeasurementsFromJSONData:1" + e.getMessage());
                    parsedDate = null;
                }
                parsedSleepDetail.setDatetime(format_withoutT.format(parsedDate));
            }

            parsedSleepDetail.setByteValue(sleepDetail.getByteValue());
            parsedSleepDetail.setSleepMode(sleepDetail.getSleepMode());
            parsedSleepDetail.setDeviceId(sleepDetail.getDeviceId());

            if(sleepDetail.getCreatedDate() != null){
                try{
                    if (sleepDetail.getCreatedDate().indexOf('T') == -1) {
                        parsedDate = format_withoutT.parse(sleepDetail.getCreatedDate());
                    } else {
                        parsedDate = sdf_withT.parse(sleepDetail.getCreatedDate());
                    }
                } catch (Exception e){
                    this.log.error(TAG, "parseSleepDetailMeasurementsFromJSONData : getCreatedDate : " + sleepDetail.getCreatedDate());
                    App.error(TAG, "parseASDeviceSettingsForJsonData:2" + e.getMessage());
                    parsedDate = null;
                }
                parsedSleepDetail.setCreatedDate(format_withoutT.format(parsedDate));
            }
            if (sleepDetail.getGlobalTime() != null) {
                // Same 19-character cut as for sleep measurements. For example,
                // "2021-03-04T22:15:00.000" becomes "2021-03-04T22:15:00".
                parsedSleepDetail.setGlobalTime(sleepDetail.getGlobalTime().substring(0,19));
            }
            if (sleepDetail.getSource() != null) {
                parsedSleepDetail.setSource(sleepDetail.getSource());
            }
            arrayList.add(parsedSleepDetail);
        }

        return arrayList;
    }

    /**
     * Returns true only when the cloud time is strictly later than the local time. Equal times
     * return false, so a tie favours the local record. Both arguments must use the 'T' form.
     * Comparison is to the second: "2021-03-04T05:06:07.900" and "2021-03-04T05:06:07" compare
     * equal, because parse stops after the seconds.
     */
    private boolean compareGlobalTime(String localDateInGlobalFormat, String cloudDateInGlobalFormat){

        this.utility.writeDetailLogs(this.context , "Detailed Logs : Synchronization : compareGlobalTime : ", "Inside compareGlobalTime", 1);
        boolean isCloudTimeMoreRecent = true;
        Date clouldParseDate = null;
        Date localParseDate = null;
        SimpleDateFormat globalTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        try{
            localParseDate = globalTimeFormat.parse(localDateInGlobalFormat);
            clouldParseDate = globalTimeFormat.parse(cloudDateInGlobalFormat);
        }catch (Exception e){
            App.error(TAG, "compareGlobalTime" + e.getMessage());
            this.log.error("compareGlobalTime" + e.getMessage());
        }

        if (clouldParseDate.getTime() > localParseDate.getTime()){

            isCloudTimeMoreRecent = true;
        } else
            isCloudTimeMoreRecent = false;
        return isCloudTimeMoreRecent;
    }


    /**
     * All generators share one database handle opened here. closeDatabase runs in finally, so the
     * handle is released even when a generator throws. A throw inside one generator skips every
     * generator after it in this list. It is only logged, so callers never see the failure.
     */
    private void generateSyncQueues(String startDate, String endDate) {
        try {
            SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

            generateSyncQueueForScaleMeasurements(database, startDate, endDate);
            generateSyncQueueForMeasurementMedicationRef(database, startDate, endDate);
            generateSyncQueueForDeviceClientRelationship(database, startDate, endDate);
            generateSyncQueueForUser(database, startDate, endDate);
            generateSyncQueueForUserProfilePicture(database, startDate, endDate);
            generateSyncQueueForUserComments(database, startDate, endDate);
            generateSyncQueueForTemperatureSettings(database, startDate, endDate);
            generateSyncQueueForTemperatureMeasurements(database, startDate, endDate);
            generateSyncQueueForSleepMaster(database, startDate, endDate);
            generateSyncQueueForSleepDetails(database, startDate, endDate);
            generateSyncQueueForSettings(database, startDate, endDate);
            generateSyncQueueForPulseMeasurements(database, startDate, endDate);
            generateSyncQueueForPOMeasurements(database, startDate, endDate);
            generateSyncQueueForMedicationTakenId(database, startDate, endDate);
            generateSyncQueueForMedication(database, startDate, endDate);
            generateSyncQueueForMeasurements(database, startDate, endDate);
            generateSyncQueueForGoalSettings(database, startDate, endDate);
            generateSyncQueueForGlucoseSettings(database, startDate, endDate);
            generateSyncQueueForGlucoseMeasurements(database, startDate, endDate);
            generateSyncQueueForDeviceClassDurationSettings(database, startDate, endDate);
            generateSyncQueueForDeviceClassConfiguration(database, startDate, endDate);
            generateSyncQueueForASMeasurementDetails(database, startDate, endDate);
            generateSyncQueueForASMeasurements(database, startDate, endDate);
            generateSyncQueueForAdvancedScaleSettings(database, startDate, endDate);
            generateSyncQueueForASSettings(database, startDate, endDate);
            generateSyncQueueForASDeviceSettings(database, startDate, endDate);
            // This is the only generator called without the database handle or the date range.
            generateSyncQueueForWaterDeviceSettingSettings();
            // ECG measurements are queued last. They use the same per-user date filter as the
            // other measurement tables.
            generateSyncQueueForEcgMeasurements(database, startDate, endDate);

        } catch (Exception e){
            this.log.error(TAG + " " + e.getMessage());
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    private void generateSyncQueueForMeasurementMedicationRef(SQLiteDatabase database, String startDate, String endDate) {
        // generate sync queue for measurement medication
        Cursor cursor = null;
        ArrayList<Integer> ids = new ArrayList<>();

        // UserId is concatenated into the SQL while the dates are bound as parameters. SQLite
        // date() reduces both sides to a calendar day, so both bounds are inclusive. With start
        // "2021-03-01" and end "2021-03-31", a GlobalTime of "2021-03-31T23:59:59" is included.
        // SQLite date() accepts the 'T' separator.
        cursor = database.rawQuery("Select MeasurementMedicationId from MeasurementMedicationRef where UserId=" + Constants.USER_ID + " And date(GlobalTime) BETWEEN date(?) AND date(?)", new String[]{String.valueOf(startDate), String.valueOf(endDate)});
        // Ids are collected and the cursor is closed before any helper call, so the history writes
        // below never run while this cursor is open.
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                ids.add(cursor.getInt(cursor.getColumnIndex("MeasurementMedicationId")));
                cursor.moveToNext();
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        if (ids.size() > 0) {
            for (int i = 0; i < ids.size(); i++) {
                medicationDataHelper.manageMedicationRefHistory(ids.get(i), 1);
            }
        }
    }


    private void generateSyncQueueForEcgMeasurements(SQLiteDatabase database, String startDate, String endDate) {
        // generate sync queue for ECG measurements
        Cursor cursor = null;
        ArrayList<Integer> ids = new ArrayList<>();

        cursor = database.rawQuery("Select ECGMeasurementID from ECGMeasurements where UserId=" + Constants.USER_ID + " And date(GlobalTime) BETWEEN date(?) AND date(?)", new String[]{String.valueOf(startDate), String.valueOf(endDate)});
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                ids.add(cursor.getInt(cursor.getColumnIndex("ECGMeasurementID")));
                cursor.moveToNext();
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        if (ids.size() > 0) {
            for (int i = 0; i < ids.size(); i++) {
                ecgDataHelper.manageEcgMeasurementsHistory(ids.get(i), 1);
            }
        }
    }

    private void generateSyncQueueForDeviceClientRelationship(SQLiteDatabase database, String startDate, String endDate) {
        // generate sync queue for device client relationship
        Cursor cursor = null;
        ArrayList<Integer> ids = new ArrayList<>();

        cursor = database.rawQuery("Select ID from DeviceClientRelationship where UserId=" + Constants.USER_ID + " And date(GlobalTime) BETWEEN date(?) AND date(?)", new String[]{String.valueOf(startDate), String.valueOf(endDate)});
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                ids.add(cursor.getInt(cursor.getColumnIndex("ID")));
                cursor.moveToNext();
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        if (ids.size() > 0) {
            for (int i = 0; i < ids.size(); i++) {
                // Each relationship is queued first, then its detail rows immediately after, using
                // the same date window.
                deviceDataHelper.insertIntoDeviceClientRelationshipHistory((int)ids.get(i), 1);
                generateSyncQueueForDeviceClientDetails(database, startDate, endDate, (int)ids.get(i));
            }
        }
    }

    /**
     * Detail rows are selected by DeviceClientRelationshipID rather than UserId. Ownership comes
     * from the parent relationship passed in.
     */
    private void generateSyncQueueForDeviceClientDetails(SQLiteDatabase database, String startDate, String endDate, int deviveClientRelationShipID) {
        // generate sync queue for device client info
        Cursor cursor = null;
        ArrayList<Integer> ids = new ArrayList<>();

        cursor = database.rawQuery("Select ID from DeviceClientDetails where DeviceClientRelationshipID=" +  deviveClientRelationShipID + " And date(GlobalTime) BETWEEN date(?) AND date(?)", new String[]{String.valueOf(startDate), String.valueOf(endDate)});
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                ids.add(cursor.getInt(cursor.getColumnIndex("ID")));
                cursor.moveToNext();
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        if (ids.size() > 0) {
            for (int i = 0; i < ids.size(); i++) {
                deviceDataHelper.insertDeviceClientDetailsHistory((int)ids.get(i), 1);
            }
        }
    }

    /**
     * Queues the user record by Constants.USER_ID alone, with no date filter.
     */
    private void generateSyncQueueForUser(SQLiteDatabase database, String startDate, String endDate) {
        // generate sync queue for user
        userProfilePictureDataHelper.manageHistory(Constants.USER_ID, 1);
    }

    private void generateSyncQueueForUserProfilePicture(SQLiteDatabase database, String startDate, String endDate) {
        // generate sync queue for user profile picture
        Cursor cursor = null;
        ArrayList<Integer> ids = new ArrayList<>();

        cursor = database.rawQuery("Select UserProfilePictureId from UserProfilePicture where UserId=" + Constants.USER_ID + " And date(GlobalTime) BETWEEN date(?) AND date(?)", new String[]{String.valueOf(startDate), String.valueOf(endDate)});
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                ids.add(cursor.getInt(cursor.getColumnIndex("UserProfilePictureId")));
                cursor.moveToNext();
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        if (ids.size() > 0) {
            for (int i = 0; i < ids.size(); i++) {
                userProfilePictureDataHelper.manageHistory((int)ids.get(i), 1);
            }
        }
    }

    private void generateSyncQueueForUserComments(SQLiteDatabase database, String startDate, String endDate) {
        // generate sync queue for user comments
        Cursor cursor = null;
        ArrayList<Integer> ids = new ArrayList<>();

        cursor = database.rawQuery("Select CommentID from UserComments where UserId=" + Constants.USER_ID + " And date(GlobalTime) BETWEEN date(?) AND date(?)", new String[]{String.valueOf(startDate), String.valueOf(endDate)});
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getCount(); i++) {
                ids.add(cursor.getInt(cursor.getColumnIndex("CommentID")));
                cursor.moveToNext();
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        if (ids.size() > 0) {
            for (int i = 0; i < ids.size(); i++) {
                userCommentDataHelper.manageCommentHistory((int)ids.get(i), 1);
            }
        }

    }

    /**
     * Temperature settings are queued by Constants.USER_ID alone, so the date range has no effect
     * here.
     */
    private void generateSyncQueueForTemperatureSettings(SQLiteDatabase database, String startDate, String endDate) {
        temperatureDataHelper.manageHistoryTemperatureSettings(Constants.USER_ID, 1);
    }

}
