package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obbetia.connect.healthmanager.core.json.GetValidateUserDetails;
import com.obbetia.connect.healthmanager.core.json.PostCreateNewUserDetails;
import com.obbetia.connect.healthmanager.core.json.WaterMeasurements;
import com.obbetia.connect.healthmanager.core.json.WaterSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import org.slf4j.Logger;

/**
 * Builds ContentValues for the WaterSettings table, reads water measurements, and queues JSON
 * snapshots of WaterSettings and MeasurementMedicationRef rows in SynchronizationQueue. Every
 * lookup is scoped to Constants.USER_ID, so that must be set before any method here is called.
 */
public class WaterDataHelper {

    private static final String TAG;
    private final Logger log;

    Context context;

    public int getMeasurementSettingMaxValue() {

        int max_WaterSettingsId = 0;
        SQLiteDatabase db = null;

        Cursor cursor = null;

        try {
            db = DatabaseManager.getInstance().openDatabase();

            // max() always yields exactly one row, so the getCount check passes even for an empty
            // table. The value in that row is then NULL.
            String selectQuery = "select max(WaterSettingsID) from WaterSettings";
            cursor = db.rawQuery(selectQuery, null);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    max_WaterSettingsId = cursor.getInt(0);
                }

                cursor.close();
            }
        } catch (Exception e) {
            log.error(TAG + "_getMeasurementSettingMaxValue", e);
        } finally {

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            // Each openDatabase is paired with one closeDatabase here in finally, so the pairing
            // holds on the exception path too.
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return max_WaterSettingsId;
    }

    public void manageHistoryWaterUnit() {
        SQLiteDatabase database = null;

        Cursor cursor = null;

        try {
            database = DatabaseManager.getInstance().openDatabase();

            // Serializes every WaterSettings row of the current user into one JSON record and
            // queues it for synchronization.
            String query = "Select * from WaterSettings Where UserId=" + Constants.USER_ID;
            cursor = database.rawQuery(query, null);

            String waterSettingsString = CommonDataHelper.getJSONString(context, cursor);

            ContentValues cv = new ContentValues();
            cv.put("UserId", Constants.USER_ID);
            cv.put("TableName", "WaterSettings");
            cv.put("RecordData", waterSettingsString);

            database.insert("SynchronizationQueue", null, cv);

            cursor.close();
        } catch (Exception e) {
            log.error(TAG + "_manageHistoryWaterUnit", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    //WaterSettings
    public ContentValues getWaterSettingsContentValues(PostCreateNewUserDetails oPostCreateNewUserDetails) {

        ContentValues cv = new ContentValues();
        cv.put("UserId", Constants.USER_ID);
        cv.put("WaterUnit", oPostCreateNewUserDetails.getWaterSettings().getWaterUnit());
        // CreatedDate comes from the outer user details' global time, while GlobalTime comes from
        // the nested water settings. The two may differ.
        cv.put("CreatedDate", oPostCreateNewUserDetails.getGlobalTime());
        cv.put("Revision", oPostCreateNewUserDetails.getWaterSettings().getRevision());
        cv.put("IsDeleted", oPostCreateNewUserDetails.getWaterSettings().isDeleted());

        // Locally built rows are always flagged as new. The GetValidateUserDetails overload takes
        // this flag from the server data instead.
        cv.put("IsNewRecord", true);
        cv.put("GlobalTime", oPostCreateNewUserDetails.getWaterSettings().getGlobalTime());
        cv.put("Source", oPostCreateNewUserDetails.getWaterSettings().getSource());

        waterUnitText(oPostCreateNewUserDetails.getWaterSettings().getWaterUnit());

        return cv;
    }


    /**
     * Returns null when the current user has no WaterSettings row or when the query throws. The
     * row is only checked for existence; none of its columns are read.
     */
    public ContentValues getWaterSettingsCV(WaterSettings oWaterSettings) {
        Cursor cursor = null;
        SQLiteDatabase database = null;

        ContentValues cv_waterSettings = null;

        try {
            database = DatabaseManager.getInstance().openDatabase();

            cursor = database.query("WaterSettings", null, "UserId=" + Constants.USER_ID, null, null, null, null);

            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst() == true) {
                    cv_waterSettings = new ContentValues();
                    cv_waterSettings.put("UserId", Constants.USER_ID);
                    cv_waterSettings.put("WaterUnit", oWaterSettings.getWaterUnit());
                    cv_waterSettings.put("IsDeleted", oWaterSettings.isDeleted());

                    cv_waterSettings.put("IsNewRecord", true);

                    cv_waterSettings.put("GlobalTime", oWaterSettings.getGlobalTime());
                    cv_waterSettings.put("Source", oWaterSettings.getSource());
                    waterUnitText(oWaterSettings.getWaterUnit());
                }
            }
        } catch (Exception e) {
            log.error(TAG + " getWaterSettingsCV ", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return cv_waterSettings;
    }

    /**
     * Unlike the other builders, this one omits Revision and IsDeleted and does not touch the
     * database. It sets the display unit inline, with the same rule as waterUnitText.
     */
    public ContentValues getWaterSettingsValues(WaterSettings oWaterSettings) {
        ContentValues cv_waterSettings = new ContentValues();
        cv_waterSettings.put("WaterUnit", oWaterSettings.getWaterUnit());
        cv_waterSettings.put("CreatedDate", oWaterSettings.getCreatedDate());
        cv_waterSettings.put("GlobalTime", oWaterSettings.getGlobalTime());
        cv_waterSettings.put("Source", oWaterSettings.getSource());
        cv_waterSettings.put("UserId", Constants.USER_ID);
        cv_waterSettings.put("IsNewRecord", true);

        Constants.DisplayUnitWater = ((oWaterSettings.getWaterUnit() == Enumeration.WaterUnit.Liter.getValue())
                ? "Liter" : "fl.oz");
        return cv_waterSettings;
    }

    public ContentValues getUpdatedWaterSettingsCV(WaterSettings oWaterSettings) {
        Cursor cursor = null;
        ContentValues cv = null;

        SQLiteDatabase database = null;

        try {
            database = DatabaseManager.getInstance().openDatabase();

            String query = "Select * From WaterSettings where UserId=" + Constants.USER_ID;
            cursor = database.rawQuery(query, null);

            // Created before the row check, so a missing settings row yields an empty
            // ContentValues, not null. Null is returned only if opening or querying fails first.
            cv = new ContentValues();
            if (cursor.getCount() != 0) {
                if (cursor.moveToFirst() == true) {
                    cv.put("UserId", Constants.USER_ID);
                    cv.put("WaterUnit", oWaterSettings.getWaterUnit());
                    cv.put("Revision", oWaterSettings.getRevision());
                    cv.put("IsDeleted", oWaterSettings.isDeleted());

                    cv.put("IsNewRecord", true);

                    cv.put("GlobalTime", oWaterSettings.getGlobalTime());
                    cv.put("Source", oWaterSettings.getSource());
                    waterUnitText(oWaterSettings.getWaterUnit());
                }
            }

            cursor.close();
        } catch (Exception e) {
            log.error("getUpdatedWaterSettingsCV" + e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return cv;
    }

    public ContentValues getWaterSettingsContentValues(GetValidateUserDetails oGetValidateUserDetails) {

        ContentValues cv = null;
        try {
            cv = new ContentValues();
            cv.put("UserId", Constants.USER_ID);
            cv.put("WaterUnit", oGetValidateUserDetails.getWaterSettings().getWaterUnit());
            // Both CreatedDate and GlobalTime come from the outer global time here, not from the
            // nested settings.
            cv.put("CreatedDate", oGetValidateUserDetails.getGlobalTime());
            cv.put("Revision", oGetValidateUserDetails.getWaterSettings().getRevision());
            cv.put("IsDeleted", oGetValidateUserDetails.getWaterSettings().isDeleted());

            cv.put("IsNewRecord", oGetValidateUserDetails.getWaterSettings().isNewRecord());
            cv.put("GlobalTime", oGetValidateUserDetails.getGlobalTime());
            cv.put("Source", oGetValidateUserDetails.getWaterSettings().getSource());
            cv.put("UpdatedSource", oGetValidateUserDetails.getWaterSettings().getUpdatedSource());
            cv.put("UpdatedDate", oGetValidateUserDetails.getWaterSettings().getUpdatedDate());

            waterUnitText(oGetValidateUserDetails.getWaterSettings().getWaterUnit());
        } catch (Exception e) {
            log.error("getWaterSettingsContentValues" + e);
        }
        return cv;
    }

    /**
     * Besides returning the label, this overwrites the global Constants.DisplayUnitWater. Any
     * value other than Liter, including unknown ones, maps to "fl.oz". The ContentValues builders
     * call it only for that side effect.
     */
    public String waterUnitText(int waterUnit) {
        Constants.DisplayUnitWater = ((waterUnit == Enumeration.WaterUnit.Liter.getValue())
                ? "Liter" : "fl.oz");
        return Constants.DisplayUnitWater;
    }

    /**
     * The max() aggregate returns one row even on an empty table, so moveToFirst always finds a
     * row.
     */
    public int getMedicationRefMaxValue() {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        int max_RefId = 0;
        String selectQuery = "select max(MeasurementMedicationId) from MeasurementMedicationRef";
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor != null) {
            cursor.moveToFirst();
            max_RefId = cursor.getInt(0);
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return max_RefId;
    }

    public int insertMedicationRefRecord(ContentValues cv) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        String table = "MeasurementMedicationRef";
        String nullColumnHack = null;

        int medicationRowId = 0;

        try {
            // The row id is narrowed to int. On any insert failure the exception is only printed
            // and 0 is returned, so callers must treat 0 as "not inserted".
            medicationRowId = (int) database.insertOrThrow(table, nullColumnHack, cv);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        DatabaseManager.getInstance().closeDatabase();

        return medicationRowId;
    }

    public void manageMedicationRefHistory(int refId, Context context) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        Cursor cursor;
        String query = "Select * from MeasurementMedicationRef Where MeasurementMedicationId=" + refId;
        cursor = database.rawQuery(query, null);

        if (cursor != null) {
            // Renames the "MeasurementID" key to "BPMeasurementId" in the serialized JSON text.
            // The quotes in the pattern limit the match to the exact key name.
            String medicationRefString = CommonDataHelper.getJSONString(context, cursor).replaceAll("\"MeasurementID\"", "\"BPMeasurementId\"");

            if (cursor.moveToFirst()) {
                // Both ids must be read now. The cursor variable is closed and reused for the next
                // query, after which these columns are gone.
                int medicationId = cursor.getInt(cursor.getColumnIndex("MedicationId"));
                int waterMeasurementId = cursor.getColumnIndex("WaterMeasurementID");

                int measurementId = cursor.getInt(waterMeasurementId);

                String sourceTextQuery = "Select Source from WaterMeasurements Where WaterMeasurementID=" + measurementId;

                cursor.close();
                cursor = database.rawQuery(sourceTextQuery, null);

                // Append the source of the linked records to the JSON before its closing brace
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        // This drops the last character, which is expected to be the closing
                        // brace, and adds a comma. For example, "{a:1}" becomes "{a:1," and the
                        // appended field then closes the object again.
                        String jsonBuilder = medicationRefString.substring(0, (medicationRefString.length() - 1)) + ",";
                        int sourceIndex = cursor.getColumnIndex("Source");
                        jsonBuilder = jsonBuilder + "\\\"WaterMeasurementRecordSource\\\":\\\"" + cursor.getString(sourceIndex) + "\\\"}";
                        medicationRefString = jsonBuilder;
                        cursor.close();
                    }
                }

                // This runs even when no source was found for the water measurement. In that case
                // only the medication source is appended.
                sourceTextQuery = "Select Source from Medication Where MedicationId=" + medicationId;
                cursor = database.rawQuery(sourceTextQuery, null);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        String jsonBuilder = medicationRefString.substring(0, (medicationRefString.length() - 1)) + ",";
                        int sourceIndex = cursor.getColumnIndex("Source");
                        jsonBuilder = jsonBuilder + "\\\"MedicationRecordSource\\\":\\\"" + cursor.getString(sourceIndex) + "\\\"}";
                        medicationRefString = jsonBuilder;
                    }
                }

                ContentValues cv = new ContentValues();
                cv.put("UserId", Constants.USER_ID);
                cv.put("TableName", "MeasurementMedicationRef");
                cv.put("RecordData", medicationRefString);

                // The insert result is not checked. SQLiteDatabase.insert returns -1 on failure
                // instead of throwing, so a failed queue entry passes silently.
                database.insert("SynchronizationQueue", null, cv);
                DatabaseManager.getInstance().closeDatabase();
            }

            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    public WaterMeasurements getWaterMeasurementById(int waterMeasurementId) {
        SQLiteDatabase db = null;
        WaterMeasurements oWaterMeasurements = null;

        Cursor cursor = null;

        try {
            db = DatabaseManager.getInstance().openDatabase();

            // ifNull treats NULL as 0. A measurement with NULL IncludeInGraph is therefore
            // excluded, and one with NULL IsDeleted is kept. Returns null when the id does not
            // match or the row fails either filter.
            String query = "Select * From WaterMeasurements where WaterMeasurementID = ? and ifNull(IncludeInGraph,0) = 1 and ifnull(IsDeleted,0) = 0 Order By date(MeasurementDate) desc limit 1";
            cursor = db.rawQuery(query, new String[]{String.valueOf(waterMeasurementId)});

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();

                    oWaterMeasurements = new WaterMeasurements();

                    oWaterMeasurements.setWaterMeasurementID(cursor.getInt(cursor.getColumnIndex("WaterMeasurementID")));
                    oWaterMeasurements.setUserId(cursor.getInt(cursor.getColumnIndex("UserId")));
                    oWaterMeasurements.setMeasurementDate(cursor.getString(cursor.getColumnIndex("MeasurementDate")));
                    oWaterMeasurements.setWaterConsumed_ltr(cursor.getFloat(cursor.getColumnIndex("WaterConsumed_ltr")));
                    oWaterMeasurements.setWaterConsumed_floz(cursor.getFloat(cursor.getColumnIndex("WaterConsumed_floz")));

                    // Any nonzero stored value maps to true.
                    oWaterMeasurements.setIncludeInGraph(cursor.getInt(cursor.getColumnIndex("IncludeInGraph")) == 0 ? false : true);
                    oWaterMeasurements.setAddedManually(cursor.getInt(cursor.getColumnIndex("IsAddedManually")) == 0 ? false : true);
                    oWaterMeasurements.setUpdatedManually(cursor.getInt(cursor.getColumnIndex("IsUpdatedManually")) == 0 ? false : true);

                    oWaterMeasurements.setWaterDetails(cursor.getString(cursor.getColumnIndex("WaterDetails")));

                    // Nullable text columns are copied only when present, so the model keeps its
                    // own defaults for NULL dates, sources and global time.
                    if (cursor.getString(cursor.getColumnIndex("CreatedDate")) != null)
                        oWaterMeasurements.setCreatedDate(cursor.getString(cursor.getColumnIndex("CreatedDate")));

                    if (cursor.getString(cursor.getColumnIndex("UpdatedDate")) != null)
                        oWaterMeasurements.setUpdatedDate(cursor.getString(cursor.getColumnIndex("UpdatedDate")));

                    oWaterMeasurements.setRevision(cursor.getInt(cursor.getColumnIndex("Revision")));

                    if (cursor.getString(cursor.getColumnIndex("DeletedDate")) != null)
                        oWaterMeasurements.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));

                    oWaterMeasurements.setComment(cursor.getString(cursor.getColumnIndex("Comment")));
                    oWaterMeasurements.setDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")));

                    if (cursor.getString(cursor.getColumnIndex("GlobalTime")) != null)
                        oWaterMeasurements.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));

                    if (cursor.getString(cursor.getColumnIndex("Source")) != null)
                        oWaterMeasurements.setSource(cursor.getString(cursor.getColumnIndex("Source")));

                    if (cursor.getString(cursor.getColumnIndex("UpdatedSource")) != null)
                        oWaterMeasurements.setUpdatedSource(cursor.getString(cursor.getColumnIndex("UpdatedSource")));
                }
            }
        } catch (Exception e) {
            log.error(TAG + "getWaterMeasurementById() - ", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return oWaterMeasurements;
    }
}
