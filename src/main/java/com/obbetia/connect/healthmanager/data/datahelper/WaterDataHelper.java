/*
 * Reads and writes a user's water intake data in the local SQLite database: WaterMeasurements rows
 * and the JSON detail list each row carries, the WaterSettings unit row, per-month averages in
 * WaterMonthlyAverages, device sync rows, and DM20 drink plans stored through SettingsDataHelper.
 * Most methods open a handle with DatabaseManager.getInstance().openDatabase() and release it with
 * closeDatabase() before returning, and several open a second handle by calling another method of
 * this class, such as manageHistory or insertWaterMeasurementHistory, while their own is still
 * open. A change is recorded for synchronization by inserting a JSON snapshot of the changed row
 * into SynchronizationQueue. Queries filter on the shared Constants.USER_ID, and
 * Constants.DisplayUnitWater is both written here (when a unit is set or mapped) and read by the
 * graph methods to choose between the liter and fluid-ounce columns. The graph methods return JSON
 * arrays of points with the keys xValue, yValue and pointColor.
 */
package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import com.obbetia.connect.healthmanager.core.json.WaterMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.obbetia.connect.healthmanager.core.json.GetValidateUserDetails;
import com.obbetia.connect.healthmanager.core.json.PostCreateNewUserDetails;
import com.obbetia.connect.healthmanager.core.json.WaterSettings;
import com.obbetia.connect.healthmanager.core.json.WaterMeasurementDetail;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import android.util.Log;
import com.obbetia.connect.healthmanager.core.json.WaterMeasurementDetails;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import android.annotation.SuppressLint;
import java.text.DateFormat;
import java.text.ParseException;
import java.util.HashMap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import android.text.TextUtils;
import com.obbetia.connect.healthmanager.core.json.WaterDeviceSettings;
import com.obbetia.connect.healthmanager.core.json.WaterDeviceSync;
import com.obbetia.connect.healthmanager.data.R;
import com.dalnenor.bleapi.WaterModel.DrinkPlans;
import com.dalnenor.bleapi.WaterModel.DrinkingPlan;
import com.dalnenor.bleapi.enums.Enumeration.Device;

/**
 * Keeps no database handle between calls; the only per-instance state read by its methods is the
 * Context, used for CommonDataHelper JSON snapshots, SettingsDataHelper and string resources.
 */
public class WaterDataHelper {

    /**
     * Prefix that begins every log message written by this class, followed by the method name.
     */
    private static final String TAG = "WaterDataHelper";

    // Variables declaration
    private final Logger log = LoggerFactory.getLogger(WaterDataHelper.class);

    /**
     * Defines context
     */
    Context context;

    /**
     * Define a tableName_WaterMeasurements type constant, to access
     * WaterMeasurements table
     */
    public static final String tableName_WaterMeasurements = "WaterMeasurements";


    /**
     * Column that decides whether a measurement feeds the monthly averages and the overview graph;
     * only rows holding 1 are counted there.
     */
    public static final String Field_IncludeInGraph = "IncludeInGraph";

    /**
     * Define a Constant for Table Name of WaterSettings
     */
    public static final String tableName_WaterSettings = "WaterSettings";

    /**
     * Define a Constant for Field Date related to Table
     */
    public static final String Feild_Date = "Date";

    /**
     * Define a Constant for IsManualRecord related to Table
     */
    public static final String Feild_IsManualRecord = "IsManualRecord";
    /**
     * Field for defining the day of the water measurement Table
     */
    public static final String Field_Date = "Date";
    /**
     * Field for defining the Month of the water measurement Table
     */
    public static final String Field_Month = "Month";
    /**
     * Field for defining the Year of the water measurement Table
     */
    public static final String Field_YEAR = "Year";

    /**
     * Field for water measurement
     */
    public static final String Field_WaterMeasurementId = "WaterMeasurementID";

    /**
     * Field for defining the measurement date and time
     */
    public static final String Field_MeasurementDate = "MeasurementDate";

    /**
     * Column name for the start time of a measurement.
     */
    public static final String Field_MeasurementStartTime = "MeasurementStartTime";

    /**
     * Column name for the end time of a measurement, the counterpart of MeasurementStartTime.
     */
    public static final String Field_MeasurementEndTime = "MeasurementEndTime";

    /**
     * Field for defining the is Added manually of the water measurement
     */
    public static final String Field_IsAddedManually = "IsAddedManually";

    /**
     * Field for defining the is Update manually of the water measurement
     */
    public static final String Field_IsUpdatedManually = "IsUpdatedManually";

    /**
     * Field for defining the water measurement comment
     */
    public static final String Field_Comment = "Comment";

    /**
     * Field for defining the water measurement value in liters
     */
    public static final String Field_WaterConsumed_ltr = "WaterConsumed_ltr";

    /**
     * Field for defining the water measurement value in fluid ounces
     */
    public static final String Field_WaterConsumed_floz = "WaterConsumed_floz";
    /**
     * Field for defining the water measurement unit
     */
    public static final String Field_WaterUnit = "WaterUnit";
    /**
     * Field for defining the water measurement created date
     */
    public static final String Field_CreatedDate = "CreatedDate";

    /**
     * Field for defining the water measurement updated date
     */
    public static final String Field_UpdatedDate = "UpdatedDate";
    /**
     * Field for defining the water measurement source
     */
    public static final String Field_Source = "Source";
    /**
     * Field for defining the water measurement updated source
     */
    public static final String Field_UpdatedSource = "UpdatedSource";

    /**
     * Field for defining the water measurement global time
     */
    public static final String Field_GlobalTime = "GlobalTime";

    /**
     * Field for defining the water measurement is measurement new record
     */
    public static final String Field_IsNewRecord = "IsNewRecord";

    /**
     * Field for defining the water measurement user id
     */
    public static final String Field_UserId = "UserId";

    /**
     * Field for defining the revision
     */
    public static final String Field_Revision = "Revision";

    /**
     * Key of the colour id in each graph point; the graph methods below write the same text as a
     * literal.
     */
    public static final String POINTCOLOR = "pointColor";
    /**
     * Key of the label in each graph point, such as "09:15" in the hourly graph or a day or month
     * label in the others.
     */
    public static final String XVALUES = "xValue";
    /**
     * Key of the plotted value in each graph point; it holds 0 for slots with no data.
     */
    public static final String YVALUES = "yValue";

    /**
     * Field for defining the is water measurement deleted
     */
    public static final String Field_IsDeleted = "IsDeleted";

    /**
     * Field for defining the water measurement deleted date
     */
    public static final String Field_DeletedDate = "DeletedDate";


    /**
     * Defines Current date Format.
     */
    private SimpleDateFormat dateFormat;
    /**
     * Field for the record data
     */
    public static final String Field_RecordData = "RecordData";

    /**
     * Define a object of WaterMeasurements Class
     */
    public WaterMeasurements updatedWaterMeasurements;

    /**
     * Column names of the Medication table kept as instance constants; Dose, DoseUnit and
     * HowOftenTaken are the columns setMedicationData copies into each Medication.
     */
    public final String MEDICATIONID = "MedicationId";
    public final String GLOBALTIME = "GlobalTime";
    public final String USERID = "UserId";
    public final String DOSE = "Dose";
    public final String DOSE_UNIT = "DoseUnit";
    public final String HOW_OFTEN_TAKEN = "HowOftenTaken";
    public final String CREATED_DATE = "CreatedDate";
    public final String REVISION = "Revision";
    public final String SOURCE = "Source";

    /**
     * Define a Constant for Table Name of WaterMonthlyAverages
     */
    public static final String tableName_WaterMonthlyAverages = "WaterMonthlyAverages";


    /**
     * Output column holding the average of WaterConsumed_ltr over one user's rows in one calendar
     * month.
     */
    public static final String Field_AvgConsumedWater_Liter = "AvgWaterConsumed_ltr";


    /**
     * Output column holding the average of WaterConsumed_floz over the same month group as the
     * liter average.
     */
    public static final String Field_AvgConsumedWater_FlOz = "AvgWaterConsumed_floz";

    /**
     * Table of pending sync records; rows written here carry UserId, TableName, RecordData and,
     * from some methods, Resync.
     */
    public static final String tableName_SynchronizationQueue = "SynchronizationQueue";

    /**
     * Column naming the device a measurement came from; it is read as an int.
     */
    public static final String Field_DeviceId = "DeviceId";

    /**
     * Column of SynchronizationQueue and SyncRecordHistory naming the table a record belongs to.
     */
    public static final String Field_TableName = "TableName";

    /**
     * Table that stores per-device settings, including the DrinkPlan JSON.
     */
    public static final String tableName_WaterDeviceSettings = "WaterDeviceSettings";
    /**
     * Column name of the device UDID in the device settings table.
     */
    public static final String Field_UDID = "UDID";

    /**
     * Column holding the MAC address of a paired device; it is set only when a new device settings
     * row is inserted.
     */
    public static final String Field_MACAddress = "MACAddress";

    /**
     * Prefix used for generating the unique source id of water settings.
     */
    public static final String PREFIX_WATERSETTING = "WAS";


    /**
     * Field for defining the water settings id
     */
    public static final String Field_WaterSettingsID = "WaterSettingsID";

    /**
     * Column holding a Gson-serialized DrinkingPlan for the device settings row.
     */
    public static final String Field_DrinkPlan = "DrinkPlan";

    /**
     * Column holding a Gson-serialized WaterMeasurementDetails list; deleteWaterMeasurement and
     * getWaterHourlyGraphData parse it back into WaterMeasurementDetail entries.
     */
    public static final String Field_WaterDetails = "WaterDetails";

    /**
     * Stores the Context for later JSON snapshots, SettingsDataHelper instances and resource
     * strings; nothing is read from the database here.
     */
    public WaterDataHelper(Context context) {
        this.context = context;

    }


    /**
     * Method is use to re Calculate the averages for WAter Data
     *
     * @param userId which the User id for whoom averages shoulf be calculated
     */

    public void reCalculateAverages(int userId) {
        /**
         * Delete Monthly Data based on User Id
         */
        deleteWaterMonthlyAverageOfUser(userId);

        // Runs after the delete so the table ends with one freshly computed row per month; in the
        // reverse order the delete would remove the rows just inserted. Each step opens and closes
        // its own handle, so the two are not one transaction.
        insertWaterMonthlyAverageOfUser(userId);
    }

    /**
     * Method is use to re Calculate the averages for WAter Data
     *
     * @param userId            which the User id for whoom averages shoulf be calculated
     * @param measurementDate   which the old data of the measurement which needs to be deleted
     * @param updatedMeasurement   which the new data of measurementas data needs to be inserted
     */
    public void reCalculateAverages(int userId, String measurementDate, String updatedMeasurement) {
        /**
         * Delete Monthly Data based on Start date and Current Date and User Id
         */
        deleteWaterMonthlyAverageOfUser(userId, measurementDate,updatedMeasurement);

         /**
         * Insert Monthly Data based on Start date and Current Date and User Id
         */
        insertWaterMonthlyAverageOfUser(userId, measurementDate, updatedMeasurement);

    }

    /**
     * This method is  to delete the WaterMonthlyAverages of user.
     *
     * @param userId user Id
     */
    private void deleteWaterMonthlyAverageOfUser(int userId) {
        // Declared outside the try so the finally block can release the handle and cursor whatever
        // path the try took.
        SQLiteDatabase database = null;

        Cursor waterAverageCursor = null;

        try {
            // The handle is released through DatabaseManager in finally, not by closing it
            // directly.
            database = DatabaseManager.getInstance().openDatabase();
            // Only checks whether the user has any average rows; the user id is an int, so it is
            // concatenated straight into the SQL.
            waterAverageCursor = database.rawQuery("Select * from " + WaterDataHelper.tableName_WaterMonthlyAverages + " where " + WaterDataHelper.Field_UserId + "=" + userId, null);

            // With no rows for the user the delete is skipped; the table is left as it was.
            if (waterAverageCursor.getCount() > 0) {
                if (waterAverageCursor != null) {
                    String where = WaterDataHelper.Field_UserId + "=?";
                    String[] whereargs = {String.valueOf(userId)};
                    // Removes every month of the user at once, whatever year or month, before the
                    // full rebuild.
                    database.delete(WaterDataHelper.tableName_WaterMonthlyAverages, where, whereargs);
                }
            }

            // Closed inside the try on success; the finally block closes it again only when it is
            // still open after an exception.
            waterAverageCursor.close();


        } catch (Exception e) {
            // Errors are logged and swallowed, so reCalculateAverages still goes on to the insert
            // step.
            log.error(TAG + ":deleteWaterMonthlyAverageOfUser" + e.getMessage());
        } finally {
            if (waterAverageCursor != null && !waterAverageCursor.isClosed()) {
                waterAverageCursor.close();
            }
            // closeDatabase is called only while the handle is still open.
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    /**
     * This method is  to insert the WaterMonthlyAverages of user.
     *
     * @param userId user Id
     */
    private void insertWaterMonthlyAverageOfUser(int userId) {
        // Holds the compiled statement so finally can close it if the insert throws.
        SQLiteDatabase database = null;
        SQLiteStatement sqLiteStatement = null;

        try {
            // Opened before the statement is compiled, since compileStatement needs the handle.
            database = DatabaseManager.getInstance().openDatabase();


            // Builds one INSERT ... SELECT so the averages are computed inside SQLite in a single
            // statement.
            StringBuilder sqlString = new StringBuilder();

            // The six target columns must stay in the same order as the six selected expressions
            // below: user, year, month, liter average, fl oz average, manual flag.
            sqlString.append("Insert into " + WaterDataHelper.tableName_WaterMonthlyAverages + "(" + WaterDataHelper.Field_UserId + ", " + WaterDataHelper.Field_YEAR + ", " + WaterDataHelper.Field_Month + ", " + WaterDataHelper.Field_AvgConsumedWater_Liter + ", ");
            sqlString.append(WaterDataHelper.Field_AvgConsumedWater_FlOz + ", " + WaterDataHelper.Feild_IsManualRecord + ") ");
            // strftime gives zero-padded text, so a MeasurementDate in the third month yields
            // Month "03" and a four-digit Year.
            sqlString.append("Select " + WaterDataHelper.Field_UserId + ", strfTime('%Y', " + WaterDataHelper.Field_MeasurementDate + ") AS " + WaterDataHelper.Field_YEAR + ", strfTime('%m', " + WaterDataHelper.Field_MeasurementDate + ") AS " + WaterDataHelper.Field_Month + ", avg(" + WaterDataHelper.Field_WaterConsumed_ltr + ") ");
            // Both averages are taken over the same group, so the liter and fluid-ounce values for
            // one month always come from the same rows.
            sqlString.append(" AS " + WaterDataHelper.Field_AvgConsumedWater_Liter + ", avg(" + WaterDataHelper.Field_WaterConsumed_floz + ")  ");
            // The manual flag is stored under IsManualRecord, the column name WaterMonthlyAverages
            // uses.
            sqlString.append("AS " + WaterDataHelper.Field_AvgConsumedWater_FlOz + ", " + WaterDataHelper.Field_IsAddedManually + " As " + WaterDataHelper.Feild_IsManualRecord + " from " + WaterDataHelper.tableName_WaterMeasurements + " ");
            sqlString.append("Where " + WaterDataHelper.Field_UserId + " = ");
            // Only rows with IncludeInGraph = 1 count, and a NULL IsDeleted counts as not deleted,
            // so rows without that value are averaged too.
            sqlString.append("? and " + WaterDataHelper.Field_IncludeInGraph + " = 1" + " and ifnull(" + WaterDataHelper.Field_IsDeleted + ",0) = 0");
            // Grouping by year and month together keeps the same month of different years apart;
            // ordering by columns 2, 3 and 4 means Year, Month, then the liter average.
            sqlString.append(" Group By strfTime('%Y-%m', " + WaterDataHelper.Field_MeasurementDate + ") Order by 2,3,4");


            // The single placeholder left in the SQL is the user id.
            sqLiteStatement = database.compileStatement(sqlString.toString());
            int i = 1;
            // Index 1 matches the only "?" in the statement.
            sqLiteStatement.bindLong(i++, userId);
            // Inserts one row per month group; with no matching measurements nothing is inserted
            // and nothing fails.
            sqLiteStatement.executeInsert();
            // Closed on success; finally also closes it when the insert throws.
            sqLiteStatement.close();


        } catch (Exception e) {
            // Errors are logged and swallowed, so the caller sees no failure and the table may
            // then hold no rows for the user.
            log.error(TAG + ":insertWaterMonthlyAverageOfUser" + e.getMessage());
        } finally {
            if (sqLiteStatement != null) {
                sqLiteStatement.close();
            }


            // Releases the handle only when it is still open.
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();

            }
        }
    }


    /**
     * This method is  to delete the WaterMonthlyAverages of user.
     *
     * @param userId user Id
     * @param startDate         from which Monthly data contain
     * @param endDate           by which Monthly data contain
     */
    public void deleteWaterMonthlyAverageOfUser(int userId, String startDate, String endDate) {
        // Same layout as the full delete, limited to two months.
        SQLiteDatabase database = null;
        Cursor waterAverageCursor = null;

        try {
            // Opened through the shared manager and released in finally.
            database = DatabaseManager.getInstance().openDatabase();
            // Only checks whether the user has any average rows at all before running the targeted
            // delete.
            waterAverageCursor = database.rawQuery("Select * from " + WaterDataHelper.tableName_WaterMonthlyAverages + " where " + WaterDataHelper.Field_UserId + "=" + userId, null);

            // With no rows for the user the delete is skipped.
            if (waterAverageCursor.getCount() > 0) {
                // The four arguments fill the placeholders in order: the year and month of
                // startDate, then the year and month of endDate. The user id is an int, so it is
                // concatenated into the SQL directly.
                database.execSQL("Delete from " + WaterDataHelper.tableName_WaterMonthlyAverages + " where (" + "("
                        + WaterDataHelper.Field_YEAR + " = strfTime('%Y', ?) and " + WaterDataHelper.Field_Month + " =strfTime('%m',?))"
                        + " or (" + WaterDataHelper.Field_YEAR + " = strfTime('%Y', ?) and " + WaterDataHelper.Field_Month + " = strfTime('%m',?)))"
                        + " and " + WaterDataHelper.Field_UserId + " = " + userId,
                        new Object[]{startDate, startDate, endDate, endDate});
            }
            // Closed on success; finally handles the exception path.
            waterAverageCursor.close();

        } catch (Exception e) {
            // Errors are logged and swallowed, so reCalculateAverages continues to the insert.
            log.error(TAG + ":deleteWaterMonthlyAverageOfUser" + e.getMessage());
        } finally {
            if (waterAverageCursor != null && !waterAverageCursor.isClosed()) {
                waterAverageCursor.close();
            }
            if (database != null && database.isOpen()) {
                // closeDatabase only while the handle is still open.
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }


    /**
     * This method is  to insert the WaterMonthlyAvgerages for the User.
     *
     * @param userId            user Id
     * @param startDate         from which Monthly data contain
     * @param endDate           by which Monthly data contain
     */
    public void insertWaterMonthlyAverageOfUser(int userId, String startDate, String endDate) {

        // Kept outside the try so finally can close the statement after a failure.
        SQLiteDatabase database = null;
        SQLiteStatement sqLiteStatement = null;

        try {
            // Opened before compiling the statement that needs it.
            database = DatabaseManager.getInstance().openDatabase();
            // Rebuilds averages only for the month of startDate and the month of endDate, matching
            // the two months the delete above removed.
            StringBuilder sqlString = new StringBuilder();
            // Target columns in the same order as the selected expressions: user, year, month,
            // liter average, fl oz average, manual flag.
            sqlString.append("Insert into " + WaterDataHelper.tableName_WaterMonthlyAverages + "(" + WaterDataHelper.Field_UserId + ", " + WaterDataHelper.Field_YEAR + ", " + WaterDataHelper.Field_Month + ",");
            sqlString.append(WaterDataHelper.Field_AvgConsumedWater_Liter + ", " + WaterDataHelper.Field_AvgConsumedWater_FlOz + ", " + WaterDataHelper.Feild_IsManualRecord + ") ");
            // Year and Month are zero-padded strftime text, the same form the delete compares
            // against.
            sqlString.append("Select " + WaterDataHelper.Field_UserId + ", strfTime('%Y', " + WaterDataHelper.Field_MeasurementDate + ") AS " + WaterDataHelper.Field_YEAR + ", strfTime('%m', " + WaterDataHelper.Field_MeasurementDate + ") AS " + WaterDataHelper.Field_Month + ", ");
            // Both averages come from the same month group.
            sqlString.append("avg(" + WaterDataHelper.Field_WaterConsumed_ltr + ")  AS " + WaterDataHelper.Field_AvgConsumedWater_Liter + ", avg(" + WaterDataHelper.Field_WaterConsumed_floz + ")  ");
            // The manual flag is written under IsManualRecord.
            sqlString.append("AS " + WaterDataHelper.Field_AvgConsumedWater_FlOz + ", " + WaterDataHelper.Field_IsAddedManually + " As " + WaterDataHelper.Feild_IsManualRecord + " from " + WaterDataHelper.tableName_WaterMeasurements + " where ");
            // Year and month are compared separately against each argument, so any measurement in
            // the same calendar month as startDate matches, whatever its day or time.
            sqlString.append("((strfTime('%Y', " + WaterDataHelper.Field_MeasurementDate+ ") = strfTime('%Y', ?) and strfTime('%m', " + WaterDataHelper.Field_MeasurementDate+ ") =strfTime('%m', ?))");
            // Second pair of placeholders: the month of endDate. When both dates fall in one month
            // the two conditions match the same rows and each row is counted once.
            sqlString.append(" or (strfTime('%Y', " + WaterDataHelper.Field_MeasurementDate + ") == strfTime('%Y', ?) and strfTime('%m', " + WaterDataHelper.Field_MeasurementDate+ ") = strfTime('%m', ?)))");
            // Fifth placeholder: the user id.
            sqlString.append(" and " + WaterDataHelper.Field_UserId + " = ?");
            // Same filter as the full rebuild: only IncludeInGraph = 1 and not-deleted rows, with
            // NULL IsDeleted counted as not deleted.
            sqlString.append(" and " + WaterDataHelper.Field_IncludeInGraph+ " = 1" + " and ifnull(" + WaterDataHelper.Field_IsDeleted + ",0) = 0");
            // At most two groups result, one per distinct month of the two dates.
            sqlString.append(" Group By strfTime('%Y-%m', " + WaterDataHelper.Field_MeasurementDate + ") Order by 2,3,4");

            // Compiled with five placeholders, bound in order below.
            sqLiteStatement = database.compileStatement(sqlString.toString());
            int i = 1;
            // Bind order must match the placeholders: start, start, end, end, then the user id;
            // swapping them would compare years with months.
            sqLiteStatement.bindString(i++, startDate);
            sqLiteStatement.bindString(i++, startDate);
            sqLiteStatement.bindString(i++, endDate);
            sqLiteStatement.bindString(i++, endDate);
            sqLiteStatement.bindLong(i++, userId);
            log.info("inside TMMonthly",startDate+endDate);
            // Inserts zero, one or two rows depending on how many of the two months have matching
            // measurements.
            sqLiteStatement.executeInsert();

        } catch (Exception e) {
            // Errors are logged and swallowed.
            log.error(TAG + ":insertWaterMonthlyAverageOfUser", e.getMessage());
        } finally {
            if (sqLiteStatement != null) {
                // Closes the statement on both the success and the failure path.
                sqLiteStatement.close();
            }


            if (database != null && database.isOpen()) {
                // Releases the shared handle only when it is still open.
                DatabaseManager.getInstance().closeDatabase();

            }
        }
    }
	
	 /**
     * Method is use to get the Water Unit based on unit id.
     *
     * @return return the Water unit.
     */
    public String getWaterUnit() {
        // Stays null if the query is never reached, so finally checks before closing.
        Cursor waterCursor = null;
        // Default unit id 0, used only when a row is read.
        int unitValue = 0;
        // Returned as is when no settings row exists or the query fails.
        String unitString = "";
        SQLiteDatabase database = null;
        try {
            database = DatabaseManager.getInstance().openDatabase();
            // Reads the unit of the current user from Constants.USER_ID, not from a parameter.
            waterCursor = database.rawQuery("Select " + WaterDataHelper.Field_WaterUnit + " From " + WaterDataHelper.tableName_WaterSettings + " where " + WaterDataHelper.Field_UserId + "=" + Constants.USER_ID, null);
            if (waterCursor != null && waterCursor.getCount() > 0) {
                waterCursor.moveToFirst();
                // Only the first row is read if several exist.
                unitValue = waterCursor.getInt(waterCursor.getColumnIndex(WaterDataHelper.Field_WaterUnit));
                // 0 stands for liters, anything else for fluid ounces
                if (unitValue == 0) {
                    unitString = "Liter";
                } else {
                    unitString = "fl.oz";
                }
                // Closed here on the normal path; finally covers the rest.
                waterCursor.close();
            }

        } catch (Exception e) {
            // Errors are logged and "" is returned.
            log.error(TAG + "_getWaterUnit ", e);
        } finally {
            if (waterCursor != null && !waterCursor.isClosed()) {
                waterCursor.close();
            }
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();

            }
        }
        // "Liter", "fl.oz", or "" when nothing was read.
        return unitString;
    }

    /**
     * Method is used to update the water unit.
     *
     * @param waterUnit Water Unit
     * @return number of updated rows
     */
    public int updateWaterUnit(String waterUnit) {
        // Kept outside the try so finally can release it.
        SQLiteDatabase database = null;
        String whereCondition;
        Cursor cursor = null;
        Date currentDate = null;
        String updatedSource = "";
        String source = "";
        ContentValues values = null;
        // Stays 0 when no settings row exists, so callers can tell nothing changed.
        int updateCount = 0;
        try {
            // Opened before reading the row's Source.
            database = DatabaseManager.getInstance().openDatabase();
            // Reads the current Source because UpdatedSource is derived from it; without a row for
            // the user no update happens.
            cursor = database.rawQuery("Select " + WaterDataHelper.Field_Source + " from " +
                    WaterDataHelper.tableName_WaterSettings + " Where " + WaterDataHelper.Field_UserId + "=" + Constants.USER_ID, null);
            if (cursor != null && cursor.moveToFirst()) {
                // One instant is used for both stored timestamps.
                currentDate = new Date();
                // Sets the shared formatter in Constants to UTC, which also affects every other
                // user of that formatter from now on.
                Constants.DATE_FORMAT_YYYYMMDDTHHMMSS.setTimeZone(TimeZone.getTimeZone("UTC"));
                // Only the first row's Source is used if several exist.
                source = cursor.getString(cursor.getColumnIndex(WaterDataHelper.Field_Source));
                values = new ContentValues();
                // The display unit in Constants is changed before the update runs, so it holds the
                // new text even if the update then fails.
                Constants.DisplayUnitWater = waterUnit;

                // find the unit id
                int unitValue = waterUnit.equals("Liter") ? Enumeration.WaterUnit.Liter.getValue() : Enumeration.WaterUnit.fl_oz.getValue();
                values.put(WaterDataHelper.Field_WaterUnit, unitValue);
                // UpdatedDate and GlobalTime hold the same UTC text.
                values.put(WaterDataHelper.Field_UpdatedDate, Constants.DATE_FORMAT_YYYYMMDDTHHMMSS.format(currentDate));
                values.put(WaterDataHelper.Field_GlobalTime, Constants.DATE_FORMAT_YYYYMMDDTHHMMSS.format(currentDate));
                // Keeps the part of Source from "WAS" onward and puts the current app type,
                // version and device id in front; a Source without "WAS" is kept unchanged.
                updatedSource = getUpdatedSource(source, WaterDataHelper.PREFIX_WATERSETTING);
                values.put(WaterDataHelper.Field_UpdatedSource, updatedSource);

                whereCondition = WaterDataHelper.Field_UserId + "=" + Constants.USER_ID;
                // Updates every WaterSettings row of the user and returns how many changed.
                updateCount = database.update(WaterDataHelper.tableName_WaterSettings, values, whereCondition, null);
            }
            cursor.close();
        } catch (Exception e) {
            // Errors are logged and the count so far, usually 0, is returned.
            log.error(TAG + "_updateWaterUnit", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
                // Both branches set Constants.IS_NEW_TASK to true, so it is true after every call,
                // whether or not the update succeeded.
                Constants.IS_NEW_TASK = true;
            } else {
                Constants.IS_NEW_TASK = true;
            }
        }
        return updateCount;
    }


    /**
     * Method is use to insert default Water setting record.
     */
    public int insertWaterSetting() {
        // Kept outside the try so finally can release it.
        SQLiteDatabase database = null;
        // Holds the unit id first and then the insert result; its last value is what the method
        // returns.
        int waterUnitId = 0;
        long insertCount = 0;
        Date currentDate = null;
        ContentValues values = null;
        try {
            // Opened before any value is computed.
            database = DatabaseManager.getInstance().openDatabase();
            // The unit follows the app-wide measurement format: IMPERIAL gives the fl_oz id,
            // anything else the liter id.
            waterUnitId= Constants.METRIC_FORMAT.equals(Constants.IMPERIAL) ? Enumeration.WaterUnit.fl_oz.getValue() : Enumeration.WaterUnit.Liter.getValue();
            currentDate = new Date();
            // Keeps the display unit text in step with the unit id stored below.
            Constants.DisplayUnitWater = Constants.METRIC_FORMAT.equals(Constants.IMPERIAL) ? "fl.oz" : "Liter";
            // Sets the shared formatter to UTC so CreatedDate and GlobalTime are written in UTC.
            Constants.DATE_FORMAT_YYYYMMDDTHHMMSS.setTimeZone(TimeZone.getTimeZone("UTC"));

            values = new ContentValues();
            values.put(WaterDataHelper.Field_WaterUnit, waterUnitId);
            // CreatedDate and GlobalTime carry the same instant.
            values.put(WaterDataHelper.Field_CreatedDate, Constants.DATE_FORMAT_YYYYMMDDTHHMMSS.format(currentDate));
            values.put(WaterDataHelper.Field_GlobalTime, Constants.DATE_FORMAT_YYYYMMDDTHHMMSS.format(currentDate));
            // Source is built from the current highest WaterSettingsID over the whole table;
            // getMeasurementSettingMaxValue opens and releases its own handle while this one is
            // open.
            values.put(WaterDataHelper.Field_Source, getSource(Utilities.getRecordNumber(getMeasurementSettingMaxValue()), WaterDataHelper.PREFIX_WATERSETTING));
            // The row belongs to the current user in Constants.USER_ID.
            values.put(WaterDataHelper.Field_UserId, Constants.USER_ID);
            // Flags the row as new.
            values.put(WaterDataHelper.Field_IsNewRecord, true);
            // insert returns the new row id, or -1 when SQLite rejects the row.
            insertCount = database.insert(WaterDataHelper.tableName_WaterSettings, null, values);
            // on failure the last value held (the unit id) is returned instead
            waterUnitId = (int) insertCount;
        } catch (Exception e) {
            // Errors are logged and swallowed.
            log.error(TAG + "_insertWaterSetting", e);
        } finally {
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        // The new row id after an insert, -1 after a rejected insert, or the unit id when an
        // exception came first.
        return waterUnitId;
    }

    /**
     * Reads the highest WaterSettingsID across all users, used as the seed of a new settings
     * Source.
     */
    public int getMeasurementSettingMaxValue() {

        // Stays 0 for an empty table or on error.
        int max_WaterSettingsId = 0;
        SQLiteDatabase db = null;

        Cursor cursor = null;

        try {
            // Opened through the shared manager and released in finally.
            db = DatabaseManager.getInstance().openDatabase();

            // max() always returns exactly one row; on an empty table its value is NULL, which
            // getInt reads as 0.
            String selectQuery = "select max(WaterSettingsID) from WaterSettings";
            cursor = db.rawQuery(selectQuery, null);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // Reads the single aggregate column by index 0.
                    max_WaterSettingsId = cursor.getInt(0);
                }

                // Closed here on success; finally covers exceptions.
                cursor.close();
            }
        } catch (Exception e) {
            // Errors are logged and 0 is returned.
            log.error(TAG + "_getMeasurementSettingMaxValue", e);
        } finally {

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            if (db != null && db.isOpen()) {
                // Released only when still open.
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return max_WaterSettingsId;
    }

    /**
     * Queues a JSON snapshot of the user's WaterSettings rows for synchronization; it records
     * whatever the rows hold when it runs, so it must run after the change it is meant to report.
     */
    public void manageHistoryWaterUnit() {
        SQLiteDatabase database = null;

        Cursor cursor = null;

        try {
            // Opened through the shared manager and released in finally.
            database = DatabaseManager.getInstance().openDatabase();

            // Selects all columns of the current user's settings rows for the snapshot.
            String query = "Select * from WaterSettings Where UserId=" + Constants.USER_ID;
            cursor = database.rawQuery(query, null);

            // CommonDataHelper builds the JSON text from the whole cursor.
            String waterSettingsString = CommonDataHelper.getJSONString(context, cursor);

            // Queue rows from this method carry no Resync value.
            ContentValues cv = new ContentValues();
            cv.put("UserId", Constants.USER_ID);
            cv.put("TableName", "WaterSettings");
            cv.put("RecordData", waterSettingsString);

            // The snapshot is queued under the table name WaterSettings.
            database.insert("SynchronizationQueue", null, cv);

            // Closed on success; finally closes it after an exception.
            cursor.close();
        } catch (Exception e) {
            // Errors are logged; nothing is queued.
            log.error(TAG + "_manageHistoryWaterUnit", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            if (database != null && database.isOpen()) {
                // Released only when still open.
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    //WaterSettings
    public ContentValues getWaterSettingsContentValues(PostCreateNewUserDetails oPostCreateNewUserDetails) {

        // Maps the settings part of a new-user response into WaterSettings columns without
        // touching the database.
        ContentValues cv = new ContentValues();
        // The row is tied to the current user in Constants, not to an id from the response.
        cv.put("UserId", Constants.USER_ID);
        cv.put("WaterUnit", oPostCreateNewUserDetails.getWaterSettings().getWaterUnit());
        // CreatedDate comes from the response's top-level GlobalTime, while the GlobalTime column
        // below comes from the nested settings.
        cv.put("CreatedDate", oPostCreateNewUserDetails.getGlobalTime());
        cv.put("Revision", oPostCreateNewUserDetails.getWaterSettings().getRevision());
        cv.put("IsDeleted", oPostCreateNewUserDetails.getWaterSettings().isDeleted());

        // Always flagged as a new record here.
        cv.put("IsNewRecord", true);
        cv.put("GlobalTime", oPostCreateNewUserDetails.getWaterSettings().getGlobalTime());
        cv.put("Source", oPostCreateNewUserDetails.getWaterSettings().getSource());

        // Called for its side effect: it sets Constants.DisplayUnitWater from the unit id.
        waterUnitText(oPostCreateNewUserDetails.getWaterSettings().getWaterUnit());

        return cv;
    }


    /**
     * Builds update values from server settings, but only when the current user already has a
     * settings row; otherwise it returns null.
     */
    public ContentValues getWaterSettingsCV(WaterSettings oWaterSettings) {
        Cursor cursor = null;
        SQLiteDatabase database = null;

        ContentValues cv_waterSettings = null;

        try {
            // Opened only to check that a row exists; the row's values are not read.
            database = DatabaseManager.getInstance().openDatabase();

            // Filters on Constants.USER_ID.
            cursor = database.query("WaterSettings", null, "UserId=" + Constants.USER_ID, null, null, null, null);

            // With no settings row cv_waterSettings stays null and null is returned.
            if (cursor.getCount() > 0) {
                if (cursor.moveToFirst() == true) {
                    cv_waterSettings = new ContentValues();
                    // Unlike the other builders this one writes no CreatedDate and no Revision.
                    cv_waterSettings.put("UserId", Constants.USER_ID);
                    cv_waterSettings.put("WaterUnit", oWaterSettings.getWaterUnit());
                    cv_waterSettings.put("IsDeleted", oWaterSettings.isDeleted());

                    // Always flags the record as new.
                    cv_waterSettings.put("IsNewRecord", true);

                    cv_waterSettings.put("GlobalTime", oWaterSettings.getGlobalTime());
                    cv_waterSettings.put("Source", oWaterSettings.getSource());
                    // Side effect: updates Constants.DisplayUnitWater from the incoming unit.
                    waterUnitText(oWaterSettings.getWaterUnit());
                }
            }
        } catch (Exception e) {
            // Errors are logged and null or the partly built values are returned.
            log.error(TAG + " getWaterSettingsCV ", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            if (database != null && database.isOpen()) {
                // Released only when still open.
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        // null when no row exists or the query failed before the values were built.
        return cv_waterSettings;
    }

    /**
     * Builds insert values from server settings with no database access; it includes CreatedDate
     * and leaves out Revision and IsDeleted.
     */
    public ContentValues getWaterSettingsValues(WaterSettings oWaterSettings) {
        ContentValues cv_waterSettings = new ContentValues();
        cv_waterSettings.put("WaterUnit", oWaterSettings.getWaterUnit());
        cv_waterSettings.put("CreatedDate", oWaterSettings.getCreatedDate());
        cv_waterSettings.put("GlobalTime", oWaterSettings.getGlobalTime());
        cv_waterSettings.put("Source", oWaterSettings.getSource());
        cv_waterSettings.put("UserId", Constants.USER_ID);
        // Always flags the record as new.
        cv_waterSettings.put("IsNewRecord", true);

        // Same mapping as waterUnitText: the liter id gives "Liter", any other id "fl.oz".
        Constants.DisplayUnitWater = ((oWaterSettings.getWaterUnit() == Enumeration.WaterUnit.Liter.getValue())
                ? "Liter" : "fl.oz");
        return cv_waterSettings;
    }

    /**
     * Like getWaterSettingsCV but adds Revision and returns an empty, not null, ContentValues when
     * no row exists.
     */
    public ContentValues getUpdatedWaterSettingsCV(WaterSettings oWaterSettings) {
        Cursor cursor = null;
        ContentValues cv = null;

        SQLiteDatabase database = null;

        try {
            // Opened only to check that the current user has a settings row.
            database = DatabaseManager.getInstance().openDatabase();

            // The user id is concatenated into the SQL.
            String query = "Select * From WaterSettings where UserId=" + Constants.USER_ID;
            cursor = database.rawQuery(query, null);

            // Created before the check, so callers receive an empty set of values rather than null
            // when no row exists.
            cv = new ContentValues();
            if (cursor.getCount() != 0) {
                if (cursor.moveToFirst() == true) {
                    cv.put("UserId", Constants.USER_ID);
                    cv.put("WaterUnit", oWaterSettings.getWaterUnit());
                    // Revision is copied from the server values here.
                    cv.put("Revision", oWaterSettings.getRevision());
                    cv.put("IsDeleted", oWaterSettings.isDeleted());

                    // Always flags the record as new.
                    cv.put("IsNewRecord", true);

                    cv.put("GlobalTime", oWaterSettings.getGlobalTime());
                    cv.put("Source", oWaterSettings.getSource());
                    // Side effect: sets Constants.DisplayUnitWater.
                    waterUnitText(oWaterSettings.getWaterUnit());
                }
            }

            // Closed on success; finally covers exceptions.
            cursor.close();
        } catch (Exception e) {
            // Errors are logged and the values built so far are returned.
            log.error("getUpdatedWaterSettingsCV" + e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            if (database != null && database.isOpen()) {
                // Released only when still open.
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return cv;
    }

    /**
     * Maps validate-user settings into columns without database access; unlike the new-user
     * variant it copies IsNewRecord, UpdatedSource and UpdatedDate from the server.
     */
    public ContentValues getWaterSettingsContentValues(GetValidateUserDetails oGetValidateUserDetails) {

        ContentValues cv = null;
        try {
            // Created inside the try, so an exception while reading the response returns the
            // values put so far.
            cv = new ContentValues();
            cv.put("UserId", Constants.USER_ID);
            cv.put("WaterUnit", oGetValidateUserDetails.getWaterSettings().getWaterUnit());
            // CreatedDate and GlobalTime both take the response's top-level GlobalTime.
            cv.put("CreatedDate", oGetValidateUserDetails.getGlobalTime());
            cv.put("Revision", oGetValidateUserDetails.getWaterSettings().getRevision());
            cv.put("IsDeleted", oGetValidateUserDetails.getWaterSettings().isDeleted());

            // The new-record flag comes from the server instead of being forced to true.
            cv.put("IsNewRecord", oGetValidateUserDetails.getWaterSettings().isNewRecord());
            cv.put("GlobalTime", oGetValidateUserDetails.getGlobalTime());
            cv.put("Source", oGetValidateUserDetails.getWaterSettings().getSource());
            cv.put("UpdatedSource", oGetValidateUserDetails.getWaterSettings().getUpdatedSource());
            cv.put("UpdatedDate", oGetValidateUserDetails.getWaterSettings().getUpdatedDate());

            // Side effect: sets Constants.DisplayUnitWater from the unit id.
            waterUnitText(oGetValidateUserDetails.getWaterSettings().getWaterUnit());
        } catch (Exception e) {
            // Errors are logged and the partly filled values are returned.
            log.error("getWaterSettingsContentValues" + e);
        }
        return cv;
    }

    /**
     * Writes the unit text to Constants.DisplayUnitWater and returns it: the liter id gives
     * "Liter", any other value "fl.oz".
     */
    public String waterUnitText(int waterUnit) {
        Constants.DisplayUnitWater = ((waterUnit == Enumeration.WaterUnit.Liter.getValue())
                ? "Liter" : "fl.oz");
        return Constants.DisplayUnitWater;
    }

    /**
     * Returns the highest MeasurementMedicationId in MeasurementMedicationRef, or 0 for an empty
     * table, since max() gives one NULL row that getInt reads as 0.
     */
    public int getMedicationRefMaxValue() {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        int max_RefId = 0;
        String selectQuery = "select max(MeasurementMedicationId) from MeasurementMedicationRef";
        // An aggregate query always yields one row, so moveToFirst below finds it.
        Cursor cursor = database.rawQuery(selectQuery, null);
        if (cursor != null) {
            cursor.moveToFirst();
            max_RefId = cursor.getInt(0);
        }
        cursor.close();
        // The handle is released before returning.
        DatabaseManager.getInstance().closeDatabase();
        return max_RefId;
    }

    /**
     * Inserts one MeasurementMedicationRef row and returns its row id as an int.
     */
    public int insertMedicationRefRecord(ContentValues cv) {
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        String table = "MeasurementMedicationRef";
        String nullColumnHack = null;

        int medicationRowId = 0;

        try {
            // insertOrThrow throws instead of returning -1, so a rejected row goes to the catch
            // and 0 is returned; the long row id is cast to int.
            medicationRowId = (int) database.insertOrThrow(table, nullColumnHack, cv);
        } catch (Exception ex) {
            // The failure is printed, not rethrown.
            ex.printStackTrace();
        }

        // Released after both success and caught failure.
        DatabaseManager.getInstance().closeDatabase();

        return medicationRowId;
    }

    /**
     * Queues a MeasurementMedicationRef row for sync, with the Source values of its linked water
     * measurement and medication appended to the JSON.
     */
    public void manageMedicationRefHistory(int refId, Context context) {
        // Opened once for the whole chain of lookups below.
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        Cursor cursor;
        // Loads the reference row by its id, concatenated into the SQL.
        String query = "Select * from MeasurementMedicationRef Where MeasurementMedicationId=" + refId;
        cursor = database.rawQuery(query, null);

        if (cursor != null) {
            // The JSON key "MeasurementID" is renamed to "BPMeasurementId" in the text; replaceAll
            // matches the quoted name, so values are not affected.
            String medicationRefString = CommonDataHelper.getJSONString(context, cursor).replaceAll("\"MeasurementID\"", "\"BPMeasurementId\"");

            if (cursor.moveToFirst()) {
                // The medication id is read for the second Source lookup.
                int medicationId = cursor.getInt(cursor.getColumnIndex("MedicationId"));
                // Column index of WaterMeasurementID, read on the next step.
                int waterMeasurementId = cursor.getColumnIndex("WaterMeasurementID");

                // Id of the water measurement this reference points at.
                int measurementId = cursor.getInt(waterMeasurementId);

                // The water measurement's Source is appended first.
                String sourceTextQuery = "Select Source from WaterMeasurements Where WaterMeasurementID=" + measurementId;

                // The first cursor is closed before the variable is reused for the next query.
                cursor.close();
                cursor = database.rawQuery(sourceTextQuery, null);

                // Append the source of the linked records to the JSON before its closing brace
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        // Drops the last character of the JSON text, expected to be the closing
                        // brace, and adds a comma so a new key can follow.
                        String jsonBuilder = medicationRefString.substring(0, (medicationRefString.length() - 1)) + ",";
                        int sourceIndex = cursor.getColumnIndex("Source");
                        // The key and value are written with backslash-escaped quotes, then the
                        // brace is restored; the text ends with
                        // ...,\"WaterMeasurementRecordSource\":\"<source>\"}.
                        jsonBuilder = jsonBuilder + "\\\"WaterMeasurementRecordSource\\\":\\\"" + cursor.getString(sourceIndex) + "\\\"}";
                        medicationRefString = jsonBuilder;
                        cursor.close();
                    }
                }

                // Second lookup: the Source of the linked medication.
                sourceTextQuery = "Select Source from Medication Where MedicationId=" + medicationId;
                cursor = database.rawQuery(sourceTextQuery, null);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        // Same drop-brace-and-append step as above, adding MedicationRecordSource
                        // after the water measurement source.
                        String jsonBuilder = medicationRefString.substring(0, (medicationRefString.length() - 1)) + ",";
                        int sourceIndex = cursor.getColumnIndex("Source");
                        jsonBuilder = jsonBuilder + "\\\"MedicationRecordSource\\\":\\\"" + cursor.getString(sourceIndex) + "\\\"}";
                        medicationRefString = jsonBuilder;
                    }
                }

                // Queue rows from this method carry no Resync value.
                ContentValues cv = new ContentValues();
                cv.put("UserId", Constants.USER_ID);
                cv.put("TableName", "MeasurementMedicationRef");
                cv.put("RecordData", medicationRefString);

                // Queued under the table name MeasurementMedicationRef.
                database.insert("SynchronizationQueue", null, cv);
                // Released here, inside the branch where the reference row was found.
                DatabaseManager.getInstance().closeDatabase();
            }

            // Closes whichever cursor the variable holds last.
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
    }

    /**
     * Loads one measurement by id, but only if it is included in the graph and not deleted;
     * otherwise it returns null.
     */
    public WaterMeasurements getWaterMeasurementById(int waterMeasurementId) {
        SQLiteDatabase db = null;
        WaterMeasurements oWaterMeasurements = null;

        Cursor cursor = null;

        try {
            db = DatabaseManager.getInstance().openDatabase();

            // limit 1 with the date ordering returns at most one row; NULL IncludeInGraph counts
            // as excluded and NULL IsDeleted as not deleted.
            String query = "Select * From WaterMeasurements where WaterMeasurementID = ? and ifNull(IncludeInGraph,0) = 1 and ifnull(IsDeleted,0) = 0 Order By date(MeasurementDate) desc limit 1";
            // The id is bound as a string argument.
            cursor = db.rawQuery(query, new String[]{String.valueOf(waterMeasurementId)});

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    // Moves to the only row before reading columns.
                    cursor.moveToFirst();

                    oWaterMeasurements = new WaterMeasurements();

                    oWaterMeasurements.setWaterMeasurementID(cursor.getInt(cursor.getColumnIndex("WaterMeasurementID")));
                    oWaterMeasurements.setUserId(cursor.getInt(cursor.getColumnIndex("UserId")));
                    oWaterMeasurements.setMeasurementDate(cursor.getString(cursor.getColumnIndex("MeasurementDate")));
                    oWaterMeasurements.setWaterConsumed_ltr(cursor.getFloat(cursor.getColumnIndex("WaterConsumed_ltr")));
                    oWaterMeasurements.setWaterConsumed_floz(cursor.getFloat(cursor.getColumnIndex("WaterConsumed_floz")));

                    // Any non-zero value reads as true.
                    oWaterMeasurements.setIncludeInGraph(cursor.getInt(cursor.getColumnIndex("IncludeInGraph")) == 0 ? false : true);
                    oWaterMeasurements.setAddedManually(cursor.getInt(cursor.getColumnIndex("IsAddedManually")) == 0 ? false : true);
                    oWaterMeasurements.setUpdatedManually(cursor.getInt(cursor.getColumnIndex("IsUpdatedManually")) == 0 ? false : true);

                    // WaterDetails is passed on as the raw JSON text.
                    oWaterMeasurements.setWaterDetails(cursor.getString(cursor.getColumnIndex("WaterDetails")));

                    // NULL date and source columns leave the object's defaults in place.
                    if (cursor.getString(cursor.getColumnIndex("CreatedDate")) != null)
                        oWaterMeasurements.setCreatedDate(cursor.getString(cursor.getColumnIndex("CreatedDate")));

                    if (cursor.getString(cursor.getColumnIndex("UpdatedDate")) != null)
                        oWaterMeasurements.setUpdatedDate(cursor.getString(cursor.getColumnIndex("UpdatedDate")));

                    oWaterMeasurements.setRevision(cursor.getInt(cursor.getColumnIndex("Revision")));

                    if (cursor.getString(cursor.getColumnIndex("DeletedDate")) != null)
                        oWaterMeasurements.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));

                    oWaterMeasurements.setComment(cursor.getString(cursor.getColumnIndex("Comment")));
                    // The deleted flag is kept as an int, not a boolean.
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
            // Errors are logged and null or a partly filled object is returned.
            log.error(TAG + "getWaterMeasurementById() - ", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        // null when no row matches the filters.
        return oWaterMeasurements;
    }

	/**
	 * Applies the given values to one measurement and queues the new state for sync when a row
	 * changed.
	 */
	public int updateWaterMeasurement( ContentValues values, int id ) {
		int result = 0;
		SQLiteDatabase database = null;
		try {
			database = DatabaseManager.getInstance().openDatabase();
			// The id is concatenated into the WHERE clause; the return value is the number of rows
			// changed.
			result = database.update( "WaterMeasurements", values, "WaterMeasurementID=" + id, null );

			// With 0 rows changed nothing is queued.
			if( result > 0 ) {
				//ManageHistory - Start
				manageHistory(id);
			}
			//ManageHistory - End
		}
		catch( Exception e ) {
			// Errors are logged and 0 is returned.
			log.error(TAG + "updateWaterMeasurement", e);
		}
		finally {
			if( database != null && database.isOpen() ) {
				// Released only when still open.
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return result;
	}

	/**
	 * Adds specified record to synchronization queue
	 *
	 * @param id specified record id
	 * @param c {@link Context} Context
	 */
	public void insertIntoSyncQ( int id, Context c ) {
		// The id is concatenated into the query; the snapshot covers every column of that row.
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = database.rawQuery( "Select * from WaterMeasurements Where WaterMeasurementID=" + id, null );
		try {
			// Uses the three-argument getJSONString with the table name, the same form
			// manageHistory uses.
			String mRecordData = CommonDataHelper.getJSONString( c, cursor, "WaterMeasurements" );
			// Queue rows from this method carry no Resync value.
			ContentValues values = new ContentValues();
			values.put( "UserId", Constants.USER_ID );
			values.put( "TableName", "WaterMeasurements" );
			values.put( "RecordData", mRecordData );
			// Queued under the table name WaterMeasurements.
			database.insert( "SynchronizationQueue", null, values );
		}
		catch( Exception e ) {
			// The failure is printed, not rethrown.
			e.printStackTrace();
		}
		finally {
			// Released in finally on every path.
			DatabaseManager.getInstance().closeDatabase();
		}
	}//insertIntoSyncQ

	/**
	 * Used to insert a manually added water measurement unless the user already has one with the same MeasurementDate.
	 * @param mRecord containing {@link WaterMeasurements} information
	 * @return result of the insert, or 0 when a duplicate exists.
	 */
	public int insertWaterMeasurementDetailManually( WaterMeasurements mRecord ) {
		// 0 signals a duplicate; otherwise the value from insertWaterMeasurement is returned,
		// which is the new row id or -1 when the insert is rejected.
		int result = 0;
		// The duplicate test is an exact text match on MeasurementDate for the same user among
		// non-deleted rows, so two times that differ by a second are not duplicates.
		if(checkForDuplicateWaterMeasurementDetailByUserId( mRecord.getUserId(), mRecord.getMeasurementDate() )==0) {
			result = insertWaterMeasurement( mRecord );
		}
		return result;
	}//insertWaterMeasurementDetailManually


	/**
	 * Sets exactly one of the two values, chosen by useLiter, and leaves the other as it was;
	 * returns the same object.
	 */
	private WaterMeasurements setWaterMeasurementLiterFloz(WaterMeasurements record, float liter, float floz, boolean useLiter){
		if (useLiter){
			record.setWaterConsumed_ltr(liter);
		} else {
			record.setWaterConsumed_floz(floz);
		}
		return record;
	}

	/**
	 * Used to select {@link WaterMeasurementDetail} records from table.
	 * @param userId User identifier
	 * @param sFromDate {@link String} From date
	 * @param sToDate {@link String} To date
	 * @return data.
	 */
	public ArrayList<WaterMeasurementDetail> selectWaterMeasurementDetailsByUserId(int userId, String sFromDate, String sToDate) {
		// Starts empty and is returned empty when parsing or the query fails.
		ArrayList<WaterMeasurementDetail> alRecords = new ArrayList<WaterMeasurementDetail>();
		try {
			// Both dates must match "yyyy-MM-dd HH:mm:ss"; other text throws ParseException, which
			// the catch turns into an empty list.
			SimpleDateFormat dateFormatGmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
			//Parse the given date to select data from the database to avoid timezone conversion to get exact data in database
			java.util.Date d = dateFormatGmt.parse(sFromDate);
			Calendar calendar = Calendar.getInstance();
			// The calendar fields set here are not used to build the query string.
			calendar.setTime(d);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
        	calendar.set(Calendar.MINUTE, 0);
        	calendar.set(Calendar.SECOND, 0);
			// The query string is formatted from the parsed date, so it keeps its time part; the
			// date() calls in the SQL compare whole days, so the time does not change which rows
			// match.
			sFromDate = dateFormatGmt.format(d);
			//Parse the given date to select data from the database to avoid timezone conversion to get exact data in database
			d = dateFormatGmt.parse(sToDate);
			calendar.setTime(d);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
        	calendar.set(Calendar.MINUTE, 0);
        	calendar.set(Calendar.SECOND, 0);
			// Same parse and reformat step for the end of the range.
			sToDate = dateFormatGmt.format(d);
			// Opened after both dates parsed; closeDatabase runs in finally.
			SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
			// Joins each detail row to its parent measurement; the range is inclusive on both
			// days, and a detail is returned only when both it and its parent are not deleted. The
			// values are formatted into the SQL with %d and '%s'.
			String sQuery = String.format("Select WMD.*, WM.Source as WMeasurementSource From WaterMeasurementDetails WMD, WaterMeasurements WM"
							+ " where WMD.WaterMeasurementID = WM.WaterMeasurementID"
							+ " And WMD.UserId = %d"
							+ " And date(WMD.MeasurementDate) >= date('%s')"
							+ " And date(WMD.MeasurementDate) <= date('%s')"
							+ " And ifNull(WM.IsDeleted, 0) = 0"
							+ " And ifNull(WMD.IsDeleted, 0) = 0"
							+ " Order By WMD.MeasurementDate"
							, userId, sFromDate, sToDate);

			// Rows come back ordered by the detail's MeasurementDate.
			Cursor cursor = database.rawQuery(sQuery, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						WaterMeasurementDetail record = new WaterMeasurementDetail();
						record.setWaterMeasurementDetailId(cursor.getInt(cursor.getColumnIndex("WaterMeasurementDetailId")));
						record.setWaterMeasurementID(cursor.getInt(cursor.getColumnIndex("WaterMeasurementID")));
						record.setUserId(cursor.getInt(cursor.getColumnIndex("UserId")));
						record.setMeasurementDate(cursor.getString(cursor.getColumnIndex("MeasurementDate")));
						record.setWaterConsumed_ltr(cursor.getFloat(cursor.getColumnIndex("WaterConsumed_ltr")));
						record.setWaterConsumed_floz(cursor.getFloat(cursor.getColumnIndex("WaterConsumed_floz")));
						record.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceId")));
						// Only the value 1 reads as true here, unlike the non-zero test in
						// getWaterMeasurementById.
						record.setIncludeInGraph(cursor.getInt(cursor.getColumnIndex("IncludeInGraph")) == 1);
						record.setAddedManually(cursor.getInt(cursor.getColumnIndex("IsAddedManually")) == 1);
						record.setUpdatedManually(cursor.getInt(cursor.getColumnIndex("IsUpdatedManually")) == 1);
						if (cursor.getString(cursor.getColumnIndex("CreatedDate")) != null)
							record.setCreatedDate(cursor.getString(cursor.getColumnIndex("CreatedDate")));
						if (cursor.getString(cursor.getColumnIndex("UpdatedDate")) != null)
							record.setUpdatedDate(cursor.getString(cursor.getColumnIndex("UpdatedDate")));
						record.setRevision(cursor.getInt(cursor.getColumnIndex("Revision")));
						if (cursor.getString(cursor.getColumnIndex("DeletedDate")) != null)
							record.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));
						record.setDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")));
						if (cursor.getString(cursor.getColumnIndex("GlobalTime")) != null)
							record.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
						// Source is copied even when NULL, unlike the other text columns.
						record.setSource(cursor.getString(cursor.getColumnIndex("Source")));
						if (cursor.getString(cursor.getColumnIndex("UpdatedSource")) != null)
							record.setUpdatedSource(cursor.getString(cursor.getColumnIndex("UpdatedSource")));
						// One object per joined row.
						alRecords.add(record);
					}
				}
				cursor.close();
			}
		}
		catch (Exception e) {
			log.error(TAG, "selectWaterMeasurementDetailsByUserId : " + e);
			// Errors are logged; records already added are still returned.
			log.error(TAG + ":selectWaterMeasurementDetailsByUserId", e);
		}
		finally {
			// Releases the shared handle in finally.
			DatabaseManager.getInstance().closeDatabase();
		}
		return alRecords;
	}

	/**
	 * Used to get the highest WaterMeasurementDetailId.
	 * @return {@link Integer} highest WaterMeasurementDetailId, or 0 when it can not be read.
	 */
	public int getWaterMeasurementDetailsMaxCount() {
		// Returns the highest WaterMeasurementDetailId, not a row count; 0 for an empty table or
		// on error.
		int count = 0;
		try {
			SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
			// An aggregate query always yields one row, NULL on an empty table, which getInt reads
			// as 0.
			String query = "select max(WaterMeasurementDetailId) from WaterMeasurementDetails";
			Cursor cursor = database.rawQuery(query,null);

			if(cursor != null) {
				cursor.moveToFirst();
				count = cursor.getInt(0);
			}
			if (cursor!=null && !cursor.isClosed()) {
				cursor.close();
			}
		}
		catch (Exception e) {
			log.error(TAG, "getWaterMeasurementDetailsMaxCount : " + e);
			log.error(TAG + ":getWaterMeasurementDetailsMaxCount", e);
		}
		finally {
			// Released in finally.
			DatabaseManager.getInstance().closeDatabase();
		}

		return count;
	}//getWaterMeasurementDetailsMaxCount


	/**
	 * Used to check the duplicate record.
	 * @param userId User identifier
	 * @param sMeasureDate {@link String} Measurement Date
	 * @return Integer count of record
	 */
	public int checkForDuplicateWaterMeasurementDetailByUserId(int userId, String sMeasureDate) {
		// -1 means no row is excluded from the duplicate count.
		return checkForDuplicateWaterMeasurementDetailByUserId(userId, sMeasureDate, -1);
	}

	/**
	 * Used to check the duplicate record that is already updated.
	 * @param iUserID User identifier
	 * @param sMeasurementDate {@link String} Measurement Date
	 * @param measurementID specified MeasurementID
	 * @return Integer count of record
	 */
	public int checkForDuplicateWaterMeasurementDetailByUserId(int iUserID, String sMeasurementDate, int measurementID) {
		// Stays 0 on error, which callers read as "no duplicate".
		int iCheckForDuplicate = 0;
		// Opened before the try, so finally only needs the open check.
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		try {
			// A duplicate is a non-deleted row of the same user with exactly the same
			// MeasurementDate text; NULL IsDeleted counts as not deleted.
			String sCondition = "UserId=? AND MeasurementDate=? AND ifnull(IsDeleted,0) = 0";
			// A positive id excludes that row, so a record being edited without changing its date
			// does not count itself; an id of 0 or less excludes nothing.
			if(measurementID > 0){
				sCondition = sCondition + " AND WaterMeasurementID<>" + measurementID;
			}
			// User id and date are bound as arguments; only the excluded id is concatenated.
			String[] sConditionParams = { String.valueOf(iUserID), sMeasurementDate };
			String[] sReturnColumns = { "count(*)" };
			// count(*) always returns one row, so the count is read from its first row.
			Cursor cursor = database.query("WaterMeasurements", sReturnColumns, sCondition, sConditionParams, null, null, null );
			if(cursor != null) {
				if(cursor.getCount() > 0) {
					cursor.moveToFirst();
					// The column is found by the same "count(*)" text used to request it.
					iCheckForDuplicate = cursor.getInt(cursor.getColumnIndex(sReturnColumns[0]));
				}
				cursor.close();
			}

		}
		catch(Exception e) {
			// Errors are logged and 0 is returned.
			log.error(TAG + " checkForDuplicateWaterMeasurementDetailByUserId() - " + e.getMessage(), e);
		}
		finally {
			if(database != null && database.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		// Number of matching rows, 0 when none or on error.
		return iCheckForDuplicate;
	}//checkForDuplicateWaterMeasurementDetailByUserId


	/**
	 * Used to add a WaterMeasurementDetails record to the synchronization queue.
	 * @param waterMeasurementID WaterMeasurementDetail identifier
	 * @return always 0.
	 */
	public int insertWaterMeasurementDetailHistory(int waterMeasurementID) {
		// Resync defaults to 0.
		return insertWaterMeasurementDetailHistory(waterMeasurementID, 0);
	}//insertWaterMeasurementDetailHistory

	/**
	 * Used to add a WaterMeasurementDetails record to the synchronization queue.
	 * @param waterMeasurementID WaterMeasurementDetail identifier
	 * @param Resync value stored in the Resync column of the queue entry
	 * @return always 0.
	 */
	public int insertWaterMeasurementDetailHistory(int waterMeasurementID, int Resync) {

		// The queue row is tied to the current user in Constants.USER_ID.
		return insertWaterMeasurementDetailHistory(waterMeasurementID, Resync, Constants.USER_ID);
	}//insertWaterMeasurementDetailHistory

	/**
	 * Queues a WaterMeasurementDetails row for sync with its parent measurement's Source appended;
	 * it always returns 0.
	 */
	public int insertWaterMeasurementDetailHistory(int ID, int Resync, int UserID) {

		// Opened once; selectWaterMeasurementByMeasurementId below opens and releases its own
		// handle while this one is open.
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		// Looks the detail up by WaterMeasurementDetailId, even though the parameter is used as an
		// id of that table.
		String sQuery = String.format(Locale.getDefault(), "Select * From WaterMeasurementDetails where WaterMeasurementDetailId = %d", ID);
		int WaterMeasurementID = 0;
		Cursor cursor = database.rawQuery(sQuery, null);
		if(cursor != null) {
			// When no detail row matches, nothing is queued.
			if(cursor.getCount() > 0) {
				cursor.moveToFirst();
				// The parent measurement id is taken from the detail row.
				WaterMeasurementID = cursor.getInt(cursor.getColumnIndex("WaterMeasurementID"));
				// Never null: a missing parent yields an empty WaterMeasurements object.
				WaterMeasurements record = selectWaterMeasurementByMeasurementId(WaterMeasurementID);
				// JSON text of the whole detail cursor, built by CommonDataHelper.
				String mRecordData = CommonDataHelper.getJSONString(context, cursor);
				// Append the parent measurement's source to the JSON record
				mRecordData = mRecordData.substring(0, mRecordData.length()-1)+",";
				// The key and value go in with backslash-escaped quotes and the closing brace is
				// restored, so the text ends with ,\"WaterMeasurementSource\":\"<source>\"}.
				mRecordData += "\\\"WaterMeasurementSource\\\":\\\""+record.getSource() + "\\\"}";
				ContentValues values = new ContentValues();
				// The queue row uses the UserID argument, not Constants.USER_ID.
				values.put("UserId", UserID);
				values.put( "TableName", "WaterMeasurementDetails");
				values.put( "RecordData", mRecordData );

				// Resync is stored as given.
				values.put( "Resync", Resync);
				// Queued under the table name WaterMeasurementDetails.
				database.insert( "SynchronizationQueue", null, values );
			}
			cursor.close();
		}
		// Released on both paths.
		DatabaseManager.getInstance().closeDatabase();
		// Always 0, whether or not a row was queued.
		return 0;
	}//insertWaterMeasurementDetailHistory

	/**
	 * Used to select {@link WaterMeasurements} records from table.
	 * @param iID specified ID of record
	 * @return data.
	 */
	public WaterMeasurements selectWaterMeasurementByMeasurementId(int iID) {
		// Never null: with no matching row the empty object is returned.
		WaterMeasurements record = new WaterMeasurements();
		try {
			SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
			// No IsDeleted or IncludeInGraph filter, so deleted and excluded rows are returned
			// too.
			String sQuery = String.format(Locale.getDefault(), "Select * From WaterMeasurements where WaterMeasurementID = %d", iID);
			Cursor cursor = database.rawQuery(sQuery, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					// Only the first matching row is read.
					cursor.moveToFirst();
					record.setWaterMeasurementID(cursor.getInt(cursor.getColumnIndex("WaterMeasurementID")));
					record.setUserId(cursor.getInt(cursor.getColumnIndex("UserId")));
					record.setMeasurementDate(cursor.getString(cursor.getColumnIndex("MeasurementDate")));
					record.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceId")));
					record.setWaterConsumed_ltr(cursor.getInt(cursor.getColumnIndex("WaterConsumed_ltr")));
					record.setWaterConsumed_floz(cursor.getInt(cursor.getColumnIndex("WaterConsumed_floz")));
					record.setWaterDetails(cursor.getString(cursor.getColumnIndex("WaterDetails")));
					if(cursor.getString(cursor.getColumnIndex("CreatedDate")) != null)
					    record.setCreatedDate(cursor.getString(cursor.getColumnIndex("CreatedDate")));
					if(cursor.getString(cursor.getColumnIndex("UpdatedDate")) != null)
						record.setUpdatedDate(cursor.getString(cursor.getColumnIndex("UpdatedDate")));
					record.setRevision(cursor.getInt(cursor.getColumnIndex("Revision")));
					if(cursor.getString(cursor.getColumnIndex("DeletedDate")) != null)
					    record.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));
					record.setDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")));
					if(cursor.getString(cursor.getColumnIndex("GlobalTime")) != null)
						record.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
					// Source is copied even when NULL.
					record.setSource(cursor.getString(cursor.getColumnIndex("Source")));
					if(cursor.getString(cursor.getColumnIndex("UpdatedSource")) != null)
						record.setUpdatedSource(cursor.getString(cursor.getColumnIndex("UpdatedSource")));
				}
				cursor.close();
			}
		}
		catch (Exception e) {
			log.error(TAG, "selectWaterMeasurementByMeasurementId : " + e);
			// Errors are logged; the object built so far is returned.
			log.error(TAG + ":selectWaterMeasurementByMeasurementId", e);
		}
		finally {
			// Released in finally.
			DatabaseManager.getInstance().closeDatabase();
		}
		return record;
	}

	/**
	 * Used to get the distinct dates (yyyy-MM-dd) on which the user has water measurements.
	 *
	 * @param userId User identifier
	 * @return {@link ArrayList} of dates
	 */
	public ArrayList<String> getWaterDates(int userId) {
		// Returned empty, not null, when there are no dates or the query fails.
		ArrayList<String> mDates = new ArrayList<>();
		Cursor cursor = null;
		SQLiteDatabase database = null;
		try {
			// strftime trims each MeasurementDate to its day, and DISTINCT keeps each day once;
			// the query gives no ORDER BY.
			String query = "SELECT DISTINCT strftime('%Y-%m-%d',MeasurementDate) as MeasurementDate FROM WaterMeasurements where UserId = '"
					+ userId + "' and ifnull(IsDeleted,0) = 0";
			database = DatabaseManager.getInstance().openDatabase();
			cursor = database.rawQuery(query, null);
			if (cursor != null) {
				// Reads the first and only column of each row.
				if (cursor.getCount() > 0 && cursor.moveToFirst()) {
					do {
						mDates.add(cursor.getString(0));
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
		} catch (Exception ex) {
			// Errors are logged and the dates read so far are returned.
			log.error(TAG + "_getWaterDates ex-", ex);
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			if (database != null && database.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return mDates;
	}

	/**
	 * Used to get Water Measurement Data by Dates for the list.
	 *
	 * @param mDate {@link String} with UTC Date format
	 * @param userId User identifier
	 * @return {@link ArrayList} of water Measurements
	 */
	public ArrayList<WaterMeasurements> getWaterDataByDates(String mDate, int userId) {
		// Stays null when no rows match or the query fails.
		ArrayList<WaterMeasurements> mWaterMeasurementList = null;
		Cursor cursor = null;
		SQLiteDatabase database = null;

		// Only holds the parsed value; it is replaced on a successful parse.
		java.util.Date d = new Date();
		/*Parse the given date to exclude the time part and select only date part in below format
		Ex: yyyy-MM-dd*/
		try {
			// Reduces a "yyyy-MM-dd HH:mm:ss" value to its day; when parsing fails the text is
			// used as given.
			d = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(mDate);
			// The reformatted day becomes the LIKE prefix below.
			mDate = Constants.DATE_FORMAT_YYYYMMDD.format(d);
		} catch (Exception e){
			log.error(TAG + "_getWaterDataByDates ex-", e);
		}
		try {

			// Opened after the date step, so a parse failure still reaches the query.
			database = DatabaseManager.getInstance().openDatabase();
			// The user id is concatenated; the day is bound as a LIKE pattern.
			String query = "Select * From WaterMeasurements where "
					+ "UserId = " + userId + " and "
					+ "MeasurementDate LIKE ?"
					+ " and ifnull(IsDeleted,0) = 0"
					+ " Order By date(MeasurementDate) desc, "
					+ "MeasurementDate desc";
			// The trailing % turns the day into a prefix match, so every row whose stored
			// MeasurementDate text begins with that day matches.
			cursor = database.rawQuery(query, new String[] { mDate + "%" });
			// The helper returns null for no rows and closes the cursor itself.
			mWaterMeasurementList = getWaterMeasurements(cursor);

		} catch (Exception ex) {
			log.error(TAG + "_getWaterDataByDates", ex);
		} finally {
			try{
				if (cursor!=null && !cursor.isClosed()) {
					cursor.close();
				}
				if (database != null && database.isOpen()) {
					DatabaseManager.getInstance().closeDatabase();
				}
			} catch (Exception ex){
				// Errors while closing are logged rather than thrown.
				log.error(TAG + "_getWaterDataByDates-finally", ex);
			}
		}

		return mWaterMeasurementList;
	}
	//getWaterDataByDates

    public ArrayList<WaterMeasurements> getWaterData(int limit) {
        // Stays null when there are no rows or on error.
        ArrayList<WaterMeasurements> list = null;
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = DatabaseManager.getInstance().openDatabase();

            // Newest day first, then the higher WaterMeasurementID first within a day; a limit of
            // -1 adds no LIMIT clause.
            String query = "Select * From WaterMeasurements" +
                    " where UserId = " + Constants.USER_ID +
                    " and ifnull(IsDeleted,0) = 0 Order By date(MeasurementDate) desc, WaterMeasurementID desc " +
                    (limit == -1 ? "" : " limit " + limit + " ");

            cursor = database.rawQuery(query, null);

            // The helper maps every column and closes the cursor.
            list = getWaterMeasurements(cursor);
        } catch (Exception e) {
            // Errors are logged twice and null is returned.
            log.error(TAG + "_getWaterData-finally", e);
            Log.e(TAG, "_getWaterData-finally" + e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (database != null && database.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }
        return list;
    }


    /**
     * Maps every row of a fresh cursor to a WaterMeasurements and closes the cursor; it returns
     * null, not an empty list, when there are no rows.
     */
    private ArrayList<WaterMeasurements> getWaterMeasurements(Cursor cursor) {
        ArrayList<WaterMeasurements> list = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                list = new ArrayList<WaterMeasurements>();
                // moveToNext from the starting position visits every row, so the cursor must not
                // have been moved before this call.
                while (cursor.moveToNext()) {
                    WaterMeasurements u = new WaterMeasurements();
                    u.setWaterMeasurementID(cursor.getInt(cursor.getColumnIndex("WaterMeasurementID")));
                    u.setMeasurementDate(cursor.getString(cursor.getColumnIndex("MeasurementDate")));
                    u.setWaterConsumed_ltr(cursor.getFloat(cursor.getColumnIndex("WaterConsumed_ltr")));
                    u.setWaterConsumed_floz(cursor.getFloat(cursor.getColumnIndex("WaterConsumed_floz")));
                    // Only the value 1 reads as true.
                    u.setAddedManually(cursor.getInt(cursor.getColumnIndex("IsAddedManually")) == 1);
                    u.setComment(cursor.getString(cursor.getColumnIndex("Comment")));
                    u.setCreatedDate(cursor.getString(cursor.getColumnIndex("CreatedDate")));
                    u.setUpdatedManually(cursor.getInt(cursor.getColumnIndex("IsUpdatedManually")) == 1);
                    u.setUpdatedDate(cursor.getString(cursor.getColumnIndex("UpdatedDate")));
                    u.setDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")));
                    u.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));
                    u.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
                    u.setIncludeInGraph(cursor.getInt(cursor.getColumnIndex("IncludeInGraph")) == 1);
                    u.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceId")));
                    u.setRevision(cursor.getInt(cursor.getColumnIndex("Revision")));
                    u.setUserId(cursor.getInt(cursor.getColumnIndex("UserId")));

                    u.setWaterDetails(cursor.getString(cursor.getColumnIndex("WaterDetails")));
                    u.setSource(cursor.getString(cursor.getColumnIndex("Source")));
                    u.setUpdatedSource(cursor.getString(cursor.getColumnIndex("UpdatedSource")));
                    list.add(u);
                }
            }
            // Closed here, so the caller's finally finds it closed.
            cursor.close();
        }
        return list;
    }

    public ArrayList<WaterMeasurements> getWaterData(String sDate) {
        // Deleted rows are hidden.
        return getWaterData(sDate, false);
    }

    /**
     * Returns at most one measurement for the day of sDate, the one with the latest GlobalTime, or
     * null when none exists.
     */
    public ArrayList<WaterMeasurements> getWaterData(String sDate, boolean isShowDeleted) {
        ArrayList<WaterMeasurements> list = null;
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            // sDate passes through strftime, so it may carry a time part; with isShowDeleted the
            // IsDeleted filter is left out entirely.
            String query = "SELECT  * FROM WaterMeasurements" +
                    " WHERE UserId = " + Constants.USER_ID +
                    (isShowDeleted ? "" : " and  ifNull(IsDeleted, 0) = 0 ") +
                    " AND strfTime('%Y-%m-%d', MeasurementDate) = strfTime('%Y-%m-%d', ?)" +
                    " Order By date(MeasurementDate) desc, GlobalTime desc  limit 1";

            database = DatabaseManager.getInstance().openDatabase();
            // The date is bound as an argument rather than concatenated.
            cursor = database.rawQuery(query, new String[]{sDate});
            // null when no row matched, otherwise a list with one element.
            list = getWaterMeasurements(cursor);
        } catch (Exception ex) {
            log.error(TAG + " getWaterData", ex);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (database != null && database.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }
        return list;
    }

    /**
     * Soft-deletes a measurement and every detail in its WaterDetails JSON, queues the result for
     * sync, and for a measurement of today writes deleted device sync rows; it returns the number
     * of rows updated.
     */
    public int deleteWaterMeasurement(int waterMeasurementId) {
        SQLiteDatabase database = null;
        Cursor cursor = null;
        int count = 0;
        try {
            database = DatabaseManager.getInstance().openDatabase();

            // Matches only rows whose IsDeleted is exactly 0, so a measurement already deleted
            // returns 0 with no changes.
            cursor = database.query("WaterMeasurements",
                    new String[]{"MeasurementDate", "WaterMeasurementID", "WaterDetails", "Source"},
                    "WaterMeasurementID=? AND IsDeleted=0",
                    new String[]{String.valueOf(waterMeasurementId)}, null, null, null);

            // With no active row nothing is changed and 0 is returned.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                ContentValues cv = new ContentValues();
                // Only fields marked with Gson's @Expose are read and written, and null fields are
                // written out as null instead of being left out.
                GsonBuilder gsonBuilder = new GsonBuilder();
                gsonBuilder.excludeFieldsWithoutExposeAnnotation();
                gsonBuilder.serializeNulls();
                Gson gson = gsonBuilder.create();
                // A NULL WaterDetails column makes fromJson return null and the next line throws,
                // so the catch returns 0 without marking anything deleted.
                WaterMeasurementDetails waterDetails = gson.fromJson(cursor.getString(cursor.getColumnIndex("WaterDetails")), WaterMeasurementDetails.class);
                ArrayList<WaterMeasurementDetail> waterMeasurementDetailList = waterDetails.getWaterMeasurementDetails();
                // With no detail list the WaterDetails column is not rewritten.
                if (waterMeasurementDetailList != null) {
                    for (int j = 0; j < waterMeasurementDetailList.size(); j++) {
                        // Only details not yet deleted are stamped, so earlier deletions keep
                        // their original dates.
                        if (waterMeasurementDetailList.get(j).isDeleted() == 0) {
                            Date d = new Date();
                            waterMeasurementDetailList.get(j).setDeleted(1);
                            // DeletedDate and UpdatedDate use the local format; GlobalTime uses
                            // the UTC formatter held in Constants.
                            waterMeasurementDetailList.get(j).setDeletedDate(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(d));
                            waterMeasurementDetailList.get(j).setUpdatedDate(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(d));
                            waterMeasurementDetailList.get(j).setGlobalTime(Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(d));
                            // The detail's UpdatedSource keeps its Source from "WAD" onward with
                            // the current app and device prefix in front.
                            waterMeasurementDetailList.get(j).setUpdatedSource(getUpdatedSourceWaterDetail(waterMeasurementDetailList.get(j).getSource()));

                        }
                    }


                    // The whole detail list, with the new stamps, replaces the stored JSON.
                    cv.put("WaterDetails", gson.toJson(new WaterMeasurementDetails(waterMeasurementDetailList)));


                }

                // One instant for the parent's DeletedDate and GlobalTime.
                Date d = new Date();
                String deletedDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(d);
                String globalTime = Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(d);

                // The parent row is soft-deleted; the row stays in the table.
                cv.put("IsDeleted", 1);
                cv.put("DeletedDate", deletedDate);
                cv.put("GlobalTime", globalTime);
                // The parent's UpdatedSource is rebuilt from the part of its Source starting at
                // "WAM".
                cv.put("UpdatedSource", getUpdatedSource(cursor.getString(cursor.getColumnIndex("Source"))));
                // The update is not limited to active rows; the check above already made sure the
                // row was active.
                count = database.update("WaterMeasurements", cv, "WaterMeasurementID=?", new String[]{String.valueOf(waterMeasurementId)});
                if (count > 0) {
                    // manageHistory opens its own handle while this one is open and queues the
                    // deleted state.
                    manageHistory(waterMeasurementId);
                    // Update device sync data
                    Date todayDate = new Date(System.currentTimeMillis());
                    // Parses the stored date to compare its day with today; a date not matching
                    // the format throws and the catch logs it after the delete has been committed.
                    Date d2 = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(cursor.getString(cursor.getColumnIndex("MeasurementDate")));

                    String currentDate = Constants.DATE_FORMAT_YYYYMMDD.format(todayDate);
                    String measuredDate = Constants.DATE_FORMAT_YYYYMMDD.format(d2);
                    // Device sync rows are written only for a measurement dated today; with
                    // isUpdate true every detail is written with IsDeleted 1.
                    if (currentDate.equals(measuredDate))
                        insertDeleteWaterDeviceSync(Constants.DATE_FORMAT_YYYYMMDD.format(todayDate), waterMeasurementDetailList, true);
                }
                cursor.close();
            }
        } catch (Exception e) {
            // Errors are logged with the id and the count so far is returned.
            log.error(TAG + "_deleteWaterMeasurement waterId:" + waterMeasurementId, e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (database != null && database.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }
        // Number of measurement rows updated, 0 or 1.
        return count;
    }

    /**
     * Adds individual or updated record to sync history
     *
     * @param waterMeasurementId id of the water measurement
     */
    public void manageHistory(int waterMeasurementId) {
        // Resync defaults to 0.
        manageHistory(waterMeasurementId, 0);
    }

    /**
     * Adds individual or updated record to sync history
     *
     * @param waterMeasurementId id of the water measurement
     * @param isResync           value stored in the Resync column
     */
    public void manageHistory(int waterMeasurementId, int isResync) {
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            // Opened here even when the caller holds its own handle.
            database = DatabaseManager.getInstance().openDatabase();
            // The id is concatenated; the snapshot holds every column of the row at this moment.
            String query = "Select * from WaterMeasurements Where WaterMeasurementID=" + waterMeasurementId;
            cursor = database.rawQuery(query, null);
            // Uses the three-argument getJSONString that takes the table name.
            String jsonString = CommonDataHelper.getJSONString(context, cursor, "WaterMeasurements");
            ContentValues cv = new ContentValues();
            cv.put("UserId", Constants.USER_ID);
            cv.put("TableName", "WaterMeasurements");
            cv.put("RecordData", jsonString);
            // Resync is stored with the queue row.
            cv.put("Resync", isResync);
            // Queued under the table name WaterMeasurements for the current user.
            database.insert("SynchronizationQueue", null, cv);
            cursor.close();
        } catch (Exception e) {
            // Errors are logged twice; nothing is queued.
            log.error(TAG + "_manageHistory", e);
            Log.e(TAG, "_manageHistory" + e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (database != null && database.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * This method returns the water data of the last seven entries, oldest first
     */
    public ArrayList<WaterMeasurements> getWaterOverViewGraphData() {
        // Returned empty, not null, when no rows match.
        ArrayList<WaterMeasurements> overViewWeightList = new ArrayList<WaterMeasurements>();
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            // Not read below; the query reads Constants.USER_ID directly.
            int uid = Constants.USER_ID;
            database = DatabaseManager.getInstance().openDatabase();
            // Indexes in the trailing comments are the column positions used by getColumnIndex
            // below.
            String[] COLUMNS = {
                    "MeasurementDate",//0
                    "WaterConsumed_ltr",//1
                    "WaterConsumed_floz",//2
            };

            // Takes the seven newest rows that are included in the graph, not deleted and dated;
            // IncludeInGraph=1 and IsDeleted=0 exclude NULL values.
            cursor = database.query(
                    "WaterMeasurements",
                    COLUMNS,
                    "UserId= ? AND IncludeInGraph=1 AND IsDeleted=0 AND " + COLUMNS[0] + " IS NOT NULL",
                    new String[]{String.valueOf(Constants.USER_ID)},
                    null,
                    null,
                    "date(MeasurementDate) DESC, WaterMeasurementID DESC",
                    "7");

            if (cursor != null && cursor.getCount() > 0) {
                // Starts at the oldest of the seven and steps back to the newest, so the list runs
                // oldest first; rows returned newest first as N1..N7 are added as N7..N1.
                cursor.moveToLast();
                // Getting object for last seven records
                while (!cursor.isBeforeFirst()) {
                    WaterMeasurements record = new WaterMeasurements();
                    record.setMeasurementDate(cursor.getString(cursor.getColumnIndex(COLUMNS[0])));
                    record.setWaterConsumed_ltr(cursor.getFloat(cursor.getColumnIndex(COLUMNS[1])));
                    record.setWaterConsumed_floz(cursor.getFloat(cursor.getColumnIndex(COLUMNS[2])));

                    overViewWeightList.add(record);

                    cursor.moveToPrevious();
                }
            }
            // Closed on success; finally covers exceptions.
            cursor.close();
        } catch (Exception e) {
            // Errors are logged and the records read so far are returned.
            log.error(TAG + "_getWaterOverViewGraphData", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return overViewWeightList;
    }


    /**
     * Returns one timestamp in milliseconds per day that has a non-zero amount in the displayed
     * unit, newest day first.
     */
    public ArrayList<Long> getWaterDetailForDayGraph() {
        ArrayList<Long> graphData = new ArrayList<Long>();
        SQLiteDatabase database = null;
        Cursor cursor = null;
        String query;
        try {
            database = DatabaseManager.getInstance().openDatabase();


            // strftime('%s') gives Unix seconds, reading the stored time as UTC, and *1000 turns
            // them into milliseconds; the unit column is chosen by
            // Constants.isDisplayWaterUnitLiter().
            query = "Select  strftime ('%s', MeasurementDate)*1000 as Date From WaterMeasurements" +
                    " where UserId = " + Constants.USER_ID +
                    "  and ifnull(IsDeleted,0) = 0 and ifnull(" + (Constants.isDisplayWaterUnitLiter() ? "WaterConsumed_ltr" : "WaterConsumed_floz") + ",0) > 0 " +
                    "group by date(MeasurementDate) Order By date(MeasurementDate) desc";


            // Grouping by date() yields one row per day.
            cursor = database.rawQuery(query, null);

            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    // Read as a long to hold the millisecond value.
                    long date = cursor.getLong(cursor.getColumnIndex("Date"));
                    graphData.add(date);
                }
            }

        } catch (Exception e) {
            // Errors are logged and the timestamps read so far are returned.
            log.error(TAG + "_getWaterDetailForDayGraph() - ", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        // Empty when no day qualifies.
        return graphData;
    }

    /**
     * Gets the days for which water intake is recorded.
     * @return a list of day timestamps in milliseconds, newest first
     */
    public ArrayList <Long> getWaterDailyGraphData () {
        ArrayList <Long> waterDailyGraphDataArrayList = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        // Chooses the column from the display unit text; any text other than "Liter", ignoring
        // case, selects the fluid-ounce column.
        String DisplayUnit = Constants.DisplayUnitWater.equalsIgnoreCase("Liter") ? "WaterConsumed_ltr" : "WaterConsumed_floz";
        try {
            db = DatabaseManager.getInstance().openDatabase();
            // Same query as getWaterDetailForDayGraph: Unix seconds times 1000, one row per day,
            // newest day first, only days with a non-zero amount.
            String selectQuery = "Select  strftime ('%s', MeasurementDate)*1000 as Date From " + "WaterMeasurements" + " where " + "UserId" + " = " + Constants.USER_ID + " and " +
                    "ifnull(" + "IsDeleted" + ",0) = 0 and ifnull(" + DisplayUnit + ",0) > 0 " + "group by date(" + "MeasurementDate" + ") Order By date(" + "MeasurementDate" + ") desc ";
            cursor = db.rawQuery(selectQuery, null);
            if (cursor != null) {
                if (!(cursor.getCount() <= 0)) {
                    while (cursor.moveToNext()) {
                        // Each value is a millisecond timestamp.
                        waterDailyGraphDataArrayList.add(cursor.getLong(cursor.getColumnIndex("Date")));
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            // Errors are logged and the list read so far is returned.
            log.error(TAG,"_getWaterDailyGraphData() - ", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return waterDailyGraphDataArrayList;
    }

    /**
     *  Retrieves summarized dates of water consumption; in monthly basis
     * @return an array
     */
    public ArrayList <Long> getWaterMonthlyGraphData () {
        // Returned empty when no month has data.
        ArrayList <Long> waterMonthlyGraphDataArrayList = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        // The displayed unit decides which column must be non-zero for a month to count.
        String unit = Constants.DisplayUnitWater.equalsIgnoreCase("Liter") ? "WaterConsumed_ltr" : "WaterConsumed_floz";
        try {
            db = DatabaseManager.getInstance().openDatabase();
            // The inner query builds the first day of each month, such as "YYYY-03-01", and groups
            // by it; the outer query turns it into Unix milliseconds, newest month first.
            // substr('0' || x, -2) keeps the last two characters, so a two-digit month stays as it
            // is.
            String selectQuery = "select  strftime ('%s', dateNew)*1000 as dateNew " + "from (" + "select strfTime" + "('%Y', " + "MeasurementDate" + ")||'-'||substr('0' || strfTime" + "('%m', " + "MeasurementDate" + "), -2)||'-'||'01' as dateNew " + "from " + "WaterMeasurements" + " where " + "UserId" + " = " + Constants.USER_ID + " and " +
                    "ifnull(" + unit + ",0) " + "> 0 and ifnull(" + "IsDeleted" + ",0) = 0 " + "group by dateNew " + ") order by dateNew desc";
            cursor = db.rawQuery(selectQuery, null);
            if (cursor != null) {
                if (!(cursor.getCount() <= 0)) {
                    while (cursor.moveToNext()) {
                        // One millisecond timestamp per month.
                        waterMonthlyGraphDataArrayList.add(cursor.getLong(cursor.getColumnIndex("dateNew")));
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            // Errors are logged and the list read so far is returned.
            log.error(TAG,"_getWaterMonthlyGraphData() - ", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return waterMonthlyGraphDataArrayList;
    }


    /**
     * retrieves hourly water data
     *
     * @param userId    user identification to be used in pulling data from database
     * @param viewDate  viewed date; from UI; used in retrieving in proper date field in database.
     * @param totalHour total hours
     * @param colorId   color identification for styling data to display; mainly used for UI data display.
     * @return an array of hourly data
     */
    public JSONArray getWaterHourlyGraphData(int userId,
                                             String viewDate,
                                             @SuppressWarnings ("unused") int totalHour, int colorId) {
        // Variables declaration
        ArrayList<JSONObject> resultArrayList = new ArrayList<>();
        // Returned empty when the day has no rows.
        JSONArray resultJSONArray = new JSONArray();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        // Keyed by "HH:mm" of each detail's start time.
        HashMap<String, GraphData> graphDataHashMap = new HashMap<>();

        try {
            db = DatabaseManager.getInstance().openDatabase();
            // All rows of the user on viewDate, oldest first; IsDeleted=0 excludes NULL values.
            cursor = db.query (
                    // FROM table(s)
                    "WaterMeasurements",
                    // (* SELECT) Columns to return
                    new String[] {
                            "WaterConsumed_ltr",
                            "WaterDetails",
                            "WaterConsumed_floz",
                            "MeasurementDate"
                    },
                    // WHERE columns
                    "UserId" + "=" + userId + " AND " + "IsDeleted" + "=0 AND date(" + "MeasurementDate" + ")" + " = ?",
                    // (* WHERE) The values for the where clause
                    new String[] { String.valueOf(viewDate) },
                    // Group the rows
                    null,
                    // Filter by row groups
                    null,
                    // ORDER BY
                    "MeasurementDate");
            if (cursor.getCount() > 0) {
                // Only the first row of the day is read; its WaterDetails JSON supplies every
                // point of the graph.
                cursor.moveToFirst();

                Gson gson = new Gson();
                // Plain Gson, without the @Expose filter used in deleteWaterMeasurement.
                WaterMeasurementDetails waterMeasurementDetails = gson.fromJson(cursor.getString(cursor.getColumnIndex("WaterDetails")), WaterMeasurementDetails.class);
                for (WaterMeasurementDetail data : waterMeasurementDetails.getWaterMeasurementDetails()) {
                    // Deleted details are skipped.
                    if (data.isDeleted() == 0) {
                        data.setBlockNo(data.getBlockNo());

                        GraphData graphData = new GraphData();
                        graphData.setConsumedWaterLiter(data.getWaterConsumed_ltr());
                        graphData.setConsumedWaterFloZ(data.getWaterConsumed_floz());

                        Calendar cal = Calendar.getInstance();

                        // The start time is a Date and is formatted in the device's default time
                        // zone.
                        cal.setTime(data.getMeasurementStartTime());

                        @SuppressLint("SimpleDateFormat")
                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

                        // The first detail with a given "HH:mm" wins; later details at the same
                        // minute are dropped.
                        if (!graphDataHashMap.containsKey(sdf.format(cal.getTime()))) {
                            graphData.setDate(sdf.format(cal.getTime()));
                            graphDataHashMap.put(sdf.format(cal.getTime()), graphData);
                        }
                        // end if block
                    }
                    // end for loop
                }

                // One point per quarter hour, from 24:00 down to 00:00
                for (int dateHour = 96; dateHour >= 0; dateHour--) {
                    try {

                        // Turns the slot number into a quarter-hour label: 96 gives "24:00", 37
                        // gives "09:15" (37/4 = 9, 37%4 = 1, 1*15 = 15). 97 labels result, and
                        // only details starting exactly on a quarter hour can match one.
                        String hour = String.format("%02d:%02d", dateHour / 4, (dateHour % 4) * 15);

                        JSONObject jsonObject = new JSONObject();
                        if (graphDataHashMap.containsKey(hour)) {

                            // Picks the liter or fluid-ounce value from the display unit text.
                            jsonObject.put("yValue", Constants.DisplayUnitWater.equalsIgnoreCase("Liter") ?
                                    graphDataHashMap.get(hour).getConsumedWaterLiter() : graphDataHashMap.get(hour).getConsumedWaterFloZ());
                        } else {
                            // Slots without a matching detail plot 0.
                            jsonObject.put("yValue", 0);
                        }

                        jsonObject.put("xValue", hour);

                        // Every point carries the same colour id.
                        jsonObject.put("pointColor", colorId);

                        resultJSONArray.put(jsonObject);

                    } catch (JSONException e) {
                        log.error(TAG, "_getWaterHourlyGraphData()():1", e);
                        // A JSON error stops the loop, leaving the points built so far.
                        break;
                    }
                    // end for loop
                }

            }

            // Closed on success; finally covers exceptions.
            cursor.close();
        } catch (Exception e) {
            // Errors are logged and the points built so far are returned.
            log.error(TAG, "_getWaterHourlyGraphData():2 ", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        // Points run from "24:00" down to "00:00".
        return resultJSONArray;
    }

    /**
     * retrieves hourly water data
     *
     * @param userId    user identification to be used in pulling data from database
     * @param viewDate  viewed date; from UI; used in retrieving in proper date field in database.
     * @param totalHour total hours
     * @param colorId   color identification for styling data to display; mainly used for UI data display.
     * @return an array of hourly data
     */
    public JSONArray getWaterHourlyGraphData1(int userId, String viewDate, int totalHour, int colorId) {
        // Variables declaration
        ArrayList<JSONObject> resultArrayList = new ArrayList<>();
        // Returned empty when the day has no rows.
        JSONArray resultJSONArray = new JSONArray();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        // Keyed by "HH:mm" of the hour bucket.
        HashMap<String, GraphData> graphDataHashMap = new HashMap<>();

        try {
            db = DatabaseManager.getInstance().openDatabase();
            // Reads whole rows of the day rather than their WaterDetails JSON.
            cursor = db.query (
                    // FROM table(s)
                    "WaterMeasurements",
                    // (* SELECT) Columns to return
                    new String[] {
                            "WaterConsumed_ltr",
                            "WaterConsumed_floz",
                            "MeasurementDate"
                    },
                    // WHERE columns
                    "UserId" + "=" + userId + " AND " + "IsDeleted" + "=0 AND date(" + "MeasurementDate" + ")" + " = ?",
                    // (* WHERE) The values for the where clause
                    new String[] { String.valueOf(viewDate) },
                    // Group the rows
                    null,
                    // Filter by row groups
                    null,
                    // ORDER BY
                    "MeasurementDate");
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                // Walks every row of the day, oldest first.
                while (!cursor.isAfterLast()) {

                    GraphData graphData = new GraphData();
                    // The full stored date text goes into GraphData; the hour bucket then comes
                    // from graphData.getHour().
                    graphData.setDate(cursor.getString(cursor.getColumnIndex("MeasurementDate")));

                    @SuppressLint("SimpleDateFormat")
                    SimpleDateFormat inputFormat = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS;

                    // Amounts are read with getInt.
                    graphData.setConsumedWaterLiter(cursor.getInt(cursor.getColumnIndex("WaterConsumed_ltr")));
                    graphData.setConsumedWaterFloZ(cursor.getInt(cursor.getColumnIndex("WaterConsumed_floz")));

                    Calendar cal = Calendar.getInstance();

                    // A single row of the day in hour 0 is moved to 12:00.
                    if ((graphData.getHour() == 0) && cursor.getCount() == 1) {
                        cal.set(Calendar.HOUR_OF_DAY, 12);
                    } else {
                        cal.set(Calendar.HOUR_OF_DAY, graphData.getHour());
                    }

                    cal.set(Calendar.MINUTE, 0);

                    @SuppressLint("SimpleDateFormat")
                    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");

                    // The first row in each hour wins; later rows in the same hour are dropped.
                    if (!graphDataHashMap.containsKey(sdf.format(cal.getTime()))) {
                        graphDataHashMap.put(sdf.format(cal.getTime()), graphData);
                    }

                    cursor.moveToNext();
                }

                try {

                    Calendar cal = Calendar.getInstance();

                    // Builds totalHour + 1 points, from totalHour down to 0.
                    for (int i = totalHour; i >= 0; i--) {

                        // Calendar is lenient, so HOUR_OF_DAY 24 rolls over to 00:00 of the next
                        // day.
                        cal.set(Calendar.HOUR_OF_DAY, i);

                        cal.set(Calendar.MINUTE, 0);

                        @SuppressLint("SimpleDateFormat")
                        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");


                        JSONObject jsonObject = new JSONObject();
                        // The i != totalHour test keeps the top slot at 0, so with totalHour 24
                        // the rolled-over "00:00" key does not pick up the midnight value twice.
                        if (graphDataHashMap.containsKey(sdf.format(cal.getTime())) && i != totalHour) {

                            jsonObject.put("yValue", Constants.DisplayUnitWater.equalsIgnoreCase("Liter") ?
                                    graphDataHashMap.get(sdf.format(cal.getTime())).getConsumedWaterLiter() :
                                    graphDataHashMap.get(sdf.format(cal.getTime())).getConsumedWaterFloZ());
                        } else {
                            jsonObject.put("yValue", 0);
                        }

                        if (totalHour == 24 && i == totalHour) {
                            // The top slot is labelled "24:00" instead of the rolled-over "00:00".
                            jsonObject.put("xValue", "24:00");
                        } else {
                            jsonObject.put("xValue", sdf.format(cal.getTime()));
                        }
                        jsonObject.put("pointColor", colorId);

                        resultJSONArray.put(jsonObject);
                    }

                } catch (JSONException e) {
                    // A JSON error ends the loop, keeping the points built so far.
                    log.error(TAG, "_getWaterHourlyGraphData()():1", e);
                }
            }

            // Closed on success; finally covers exceptions.
            cursor.close();
        } catch (Exception e) {
            log.error(TAG, "_getWaterHourlyGraphData():2 ", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }

        // Points run from the top hour down to "00:00".
        return resultJSONArray;
    }

    /**
     * retrieves water measurement data
     *
     * @param userId    identification to be used in retrieving data
     * @param startDate range start date
     * @param viewDate  viewed daily data; range end date
     * @param totalDays total days displayed
     * @param colourId  color identification to be used in styling UI data display
     * @return an array
     */
    public JSONArray getWaterMeasurementGraphData(int userId,
                                                  String startDate,
                                                  String viewDate,
                                                  int totalDays,
                                                  int colourId) {
        // Variables declaration
        ArrayList<JSONObject> resultArrayList = new ArrayList<>();
        // Returned empty when no rows fall in the range.
        JSONArray resultJSONArray = new JSONArray();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        // Keyed by the day label in Constants.DATE_FORMAT_WITHOUT_YEAR.
        HashMap <String, GraphData> graphDataHashMap = new HashMap<>();

        try {

            db = DatabaseManager.getInstance().openDatabase();

            // Rows of the user between startDate and viewDate, both days inclusive, not deleted
            // with NULL counted as not deleted, ordered by day.
            cursor = db.query("WaterMeasurements", new String[]{
                            "WaterConsumed_ltr", "WaterConsumed_floz", "MeasurementDate", "date(" + "MeasurementDate" + ")"
                    }, "UserId" + "=" + userId + " AND ifNull(" + "IsDeleted" + ",0) = 0 AND date(" + "MeasurementDate" + ")"
                            + " BETWEEN ? AND ?",
                    new String[]{ String.valueOf(startDate), String.valueOf(viewDate) }, null, null,
                    "date(" + "MeasurementDate" + ")");

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                do {

                    GraphData graphData = new GraphData();
                    graphData.setDate(cursor.getString(cursor.getColumnIndex("MeasurementDate")));
                    graphData.setConsumedWaterLiter(cursor.getDouble(cursor.getColumnIndex("WaterConsumed_ltr")));
                    graphData.setConsumedWaterFloZ(cursor.getDouble(cursor.getColumnIndex("WaterConsumed_floz")));

                    @SuppressLint("SimpleDateFormat")
                    DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                    // parse reads only the leading "yyyy-MM-dd" and ignores the time that follows.
                    Date date = formatter.parse(graphData.getDate());

                    @SuppressLint("SimpleDateFormat")
                    SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_FORMAT_WITHOUT_YEAR);

                    // The first row of each day wins; other rows on the same day are not plotted.
                    if (!graphDataHashMap.containsKey(sdf.format(date)))
                        graphDataHashMap.put(sdf.format(date), graphData);

                } while (cursor.moveToNext());

                try {
                    @SuppressLint("SimpleDateFormat")
                    DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                    // viewDate must be "yyyy-MM-dd"; other text throws ParseException and the
                    // points stop there.
                    Date date = formatter.parse(viewDate);
                    Calendar cal = Calendar.getInstance();

                    // Walk back one day at a time from the end date
                    for (int i = 0; i < totalDays; i++) {
                        // Resets the calendar to viewDate each time, with the month made
                        // zero-based, so the subtraction below always counts from the end date.
                        cal.set(Integer.parseInt(new SimpleDateFormat("yyyy").format(date)), Integer.parseInt(new SimpleDateFormat("MM").format(date)) - 1, Integer.parseInt(new SimpleDateFormat("dd").format(date)));

                        // i = 0 gives viewDate and i = 6 the sixth day before it, so the points
                        // run newest first.
                        cal.add(Calendar.DATE, -i);

                        @SuppressLint("SimpleDateFormat")
                        SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_FORMAT_WITHOUT_YEAR);

                        JSONObject jsonObject = new JSONObject();

                        // Days without a row plot 0; the value follows the display unit.
                        if (graphDataHashMap.containsKey(sdf.format(cal.getTime())))
                        jsonObject.put("yValue", Constants.DisplayUnitWater.equalsIgnoreCase("Liter") ? graphDataHashMap.get(sdf.format(cal.getTime())).getConsumedWaterLiter() : graphDataHashMap.get(sdf.format(cal.getTime())).getConsumedWaterFloZ());
                        else
                        jsonObject.put("yValue", 0);

                        // The label is the day in the format without a year.
                        jsonObject.put("xValue", sdf.format(cal.getTime()));
                        jsonObject.put("pointColor", colourId);
                        resultJSONArray.put(jsonObject);
                    }
                } catch (ParseException e) {
                    // A bad viewDate is logged and the points built so far are returned.
                    log.error(TAG, "_getWaterMeasurementGraphData():1 ", e);
                } catch (JSONException e) {
                    log.error(TAG,"_getWaterMeasurementGraphData():2", e);
                }
            }

            if (cursor != null)
                cursor.close();
        } catch (Exception e) {
            // Errors are logged and the points built so far are returned.
            log.error(TAG,"_getWaterMeasurementGraphData() - ", e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (db != null && db.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }

        return resultJSONArray;
    }


    /**
     * Averages the user's graph-included, non-deleted rows per month between fromDate and
     * toToDate, then emits avgCount monthly points going back from the month of toToDate.
     */
    public JSONArray getWaterMeasurementMonthlyGraphData(int userId, String fromDate, String toToDate, int avgCount, int avgValuepointColor) {
        try {

            ArrayList<GraphData> avgGraphData = new ArrayList<>();

            JSONArray jsonArray = new JSONArray();

            // Keyed by the month label in Constants.DATE_FORMAT_WITHOUT_DAY.
            HashMap<String, GraphData> mapMonthlyData = new HashMap<>();

            SQLiteDatabase db = null;
            Cursor cursor = null;

            try {

                db = DatabaseManager.getInstance().openDatabase();

                // One row per year and month in the range, ordered by month; the range compares
                // "yyyy-MM-dd" text, so both days are inclusive, and IsDeleted=0 excludes NULL
                // values.
                cursor = db.query("WaterMeasurements",
                        new String[]{"avg(WaterConsumed_ltr) AS AvgWaterConsumed_ltr",
                                "AVG(WaterConsumed_floz) AS AvgWaterConsumed_floz",
                                "strfTime('%m',MeasurementDate) AS Month",
                                "strfTime('%Y',MeasurementDate) AS Year",
                                "date(strfTime('%Y', MeasurementDate) || '-' || substr('00' || strfTime('%m', MeasurementDate), -2, 2) || '-01') AS Date"
                        },
                        "UserId=" + userId + " AND IsDeleted=0 "
                                + "AND IncludeInGraph = 1 "
                                + "AND strfTime('%Y-%m-%d',MeasurementDate) BETWEEN ? AND ?",
                        new String[]{fromDate, toToDate},
                        "strftime('%Y-%m', MeasurementDate)",
                        null,
                        "strftime('%Y-%m', MeasurementDate)");


                if (cursor != null) {

                    if (cursor.getCount() > 0) {

                        cursor.moveToFirst();

                        while (!cursor.isAfterLast()) {

                            GraphData graphData = new GraphData();
                            // strftime gives "03" and Integer.valueOf reads it as 3.
                            graphData.setMonth(Integer.valueOf(cursor.getString(cursor.getColumnIndex("Month"))));
                            graphData.setYear(Integer.valueOf(cursor.getString(cursor.getColumnIndex("Year"))));
                            graphData.setAvgConsumedWaterLiter(cursor.getDouble(cursor.getColumnIndex("AvgWaterConsumed_ltr")));
                            graphData.setAvgConsumedWaterFlOz(cursor.getDouble(cursor.getColumnIndex("AvgWaterConsumed_floz")));

                            Calendar calendar = Calendar.getInstance();
                            // The day is set to 1 first so that changing the month never lands on
                            // a day the month lacks and rolls into the next month.
                            calendar.set(Calendar.DAY_OF_MONTH, 1);
                            calendar.set(Calendar.YEAR, graphData.getYear());
                            // Calendar months are zero-based, hence the -1.
                            calendar.set(Calendar.MONTH, graphData.getMonth() - 1);

                            SimpleDateFormat formatter = new SimpleDateFormat(Constants.DATE_FORMAT_WITHOUT_DAY);

                            // Grouping already gives one row per month, so each label is added
                            // once.
                            if (!mapMonthlyData.containsKey(formatter.format(calendar.getTime()))) {
                                mapMonthlyData.put(formatter.format(calendar.getTime()), graphData);
                            }

                            cursor.moveToNext();
                        }

                        try {

                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                            // toToDate must be "yyyy-MM-dd"; other text throws ParseException and
                            // no points are built.
                            Date toDate = simpleDateFormat.parse(toToDate);
                            Calendar calendar = Calendar.getInstance();
                            // Day 1 keeps every month in the loop from rolling over.
                            calendar.set(Calendar.DAY_OF_MONTH, 1);

                            // one point per month, going back from the month of toToDate
                            for (int counter = 0; counter < avgCount; counter++) {

                                int year = Integer.parseInt(new SimpleDateFormat("yyyy").format(toDate));
                                // The month runs backwards from toToDate's month; a negative value
                                // rolls into the previous year because Calendar is lenient, so
                                // with toToDate in month 02 and counter 3 the month is 2-3-1 = -2,
                                // which is November of the year before.
                                calendar.set(Calendar.MONTH, Integer.parseInt(new SimpleDateFormat("MM").format(toDate)) - counter - 1);
                                // The year is reset each pass, and the negative month then carries
                                // it back as needed.
                                calendar.set(Calendar.YEAR, year);

                                SimpleDateFormat formatter = new SimpleDateFormat(Constants.DATE_FORMAT_WITHOUT_DAY);

                                JSONObject jsonObject = new JSONObject();
                                // Months with no average keep the value 0.
                                jsonObject.put("yValue", 0);

                                if (mapMonthlyData.containsKey(formatter.format(calendar.getTime()))) {
                                    // Picks the liter or fluid-ounce average from the display unit
                                    // text.
                                    jsonObject.put("yValue"
                                            , Constants.DisplayUnitWater.equalsIgnoreCase("Liter") ? mapMonthlyData.get(formatter.format(calendar.getTime())).getAvgConsumedWaterLiter()
                                                    : mapMonthlyData.get(formatter.format(calendar.getTime())).getAvgConsumedWaterFlOz());
                                }

                                // The label is the month in the format without a day.
                                jsonObject.put("xValue", formatter.format(calendar.getTime()));
                                jsonObject.put("pointColor", avgValuepointColor);

                                // Points run from the month of toToDate backwards.
                                jsonArray.put(jsonObject);
                            }
                        } catch (ParseException e) {
                            // A bad toToDate is logged and the points built so far are returned.
                            log.error(TAG, "_getWaterMeasurementMonthlyGraphData():1 ", e);
                        } catch (JSONException e) {
                            log.error(TAG, "_getWaterMeasurementMonthlyGraphData():2 ", e);
                        }
                    }

                    cursor.close();
                }
            } catch (Exception e) {
                // Errors are logged and the points built so far are returned.
                log.error(TAG, "_getWaterMeasurementMonthlyGraphData():3", e);
            } finally {

                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }

                if (db != null && db.isOpen()) {
                    DatabaseManager.getInstance().closeDatabase();
                }
            }

            // Empty when no month in the range has data.
            return jsonArray;
        } catch (Throwable thrown) {
            // rethrows without declaring checked exceptions
            throw thrown;
        }
    }

    /**
     * Counts the current user's non-deleted measurements between two days inclusive; it returns 0
     * on error.
     */
    public int getWaterCount(String startDate, String endDate) {
        try {

            int count = 0;

            SQLiteDatabase db = null;

            Cursor cursor = null;

            try {

                // Both bounds pass through strftime, so callers may send values with or without a
                // time part.
                String selectQuery = "SELECT  * FROM WaterMeasurements WHERE UserId = " + Constants.USER_ID
                        + " and ifnull(IsDeleted,0) = 0  "
                        + "AND  strftime('%Y-%m-%d',MeasurementDate) BETWEEN strftime('%Y-%m-%d',?) AND strftime('%Y-%m-%d',?) "
                        + "order by MeasurementDate";

                db = DatabaseManager.getInstance().openDatabase();

                cursor = db.rawQuery(selectQuery, new String[]{startDate, endDate});

                // The count comes from the cursor's row count rather than a count(*) query.
                count = cursor.getCount();
                cursor.close();

            } catch (Exception e) {
                // Errors are logged and 0 is returned.
                log.error(TAG + "getWaterCount()", e);
            } finally {

                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }

                if (db != null && db.isOpen()) {
                    DatabaseManager.getInstance().closeDatabase();
                }

            }

            // Number of matching rows.
            return count;
        } catch (Throwable thrown) {
            // rethrows without declaring checked exceptions
            throw thrown;
        }
    }


    /**
     * Returns selected columns of the current user's non-deleted measurements between two dates,
     * newest first, or null when none match.
     */
    public ArrayList<WaterMeasurements> getWaterMeasurementListStartDate(String fromDate, String toDate) {
        try {

            // Only these columns are read, so the other fields of each object keep their defaults.
            String[] waterMeasurementColumn = {
                    "WaterMeasurementID",
                    "MeasurementDate",
                    "WaterConsumed_floz",
                    "WaterConsumed_ltr",
                    "DeviceId",
                    "IsAddedManually",
                    "Comment"};

            ArrayList<WaterMeasurements> waterMeasurementsList = null;

            SQLiteDatabase sqLiteDatabase = null;
            Cursor waterMeasurementCursor = null;

            try {

                // BETWEEN compares the stored text directly, so a toDate without a time part sorts
                // before any time on that day and leaves that day's rows out.
                String whereClause = "UserId=" + Constants.USER_ID +
                        " AND ifnull(IsDeleted,0) = 0 AND MeasurementDate BETWEEN ? AND ?";
                sqLiteDatabase = DatabaseManager.getInstance().openDatabase();

                // Newest day first, then the higher id first within a day.
                waterMeasurementCursor = sqLiteDatabase.query("WaterMeasurements",
                        waterMeasurementColumn,
                        whereClause,
                        new String[]{fromDate, toDate},
                        null,
                        null,
                        "date(MeasurementDate) desc, WaterMeasurementID desc");

                // The list is created only when rows exist, so an empty result is null.
                if (waterMeasurementCursor != null && waterMeasurementCursor.getCount() > 0) {
                    waterMeasurementsList = new ArrayList<>();
                    while (waterMeasurementCursor.moveToNext()) {
                        WaterMeasurements waterMeasurements = new WaterMeasurements();
                        waterMeasurements.setWaterMeasurementID(waterMeasurementCursor.getInt(waterMeasurementCursor.getColumnIndex("WaterMeasurementID")));
                        waterMeasurements.setMeasurementDate(waterMeasurementCursor.getString(waterMeasurementCursor.getColumnIndex("MeasurementDate")));
                        waterMeasurements.setWaterConsumed_floz(waterMeasurementCursor.getFloat(waterMeasurementCursor.getColumnIndex("WaterConsumed_floz")));
                        waterMeasurements.setWaterConsumed_ltr(waterMeasurementCursor.getFloat(waterMeasurementCursor.getColumnIndex("WaterConsumed_ltr")));
                        waterMeasurements.setDeviceId(waterMeasurementCursor.getInt(waterMeasurementCursor.getColumnIndex("DeviceId")));
                        // Only the value 1 reads as true.
                        waterMeasurements.setAddedManually(waterMeasurementCursor.getInt(waterMeasurementCursor.getColumnIndex("IsAddedManually")) == 1);
                        waterMeasurements.setComment(waterMeasurementCursor.getString(waterMeasurementCursor.getColumnIndex("Comment")));
                        waterMeasurementsList.add(waterMeasurements);
                    }
                }

            } catch (Exception e) {
                // Errors are logged and the list read so far is returned.
                log.error(TAG + "getWaterMeasurementListStartDate() : " + e.getMessage());
            } finally {

                if (waterMeasurementCursor != null && !waterMeasurementCursor.isClosed()) {
                    waterMeasurementCursor.close();
                }

                if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
                    DatabaseManager.getInstance().closeDatabase();
                }
            }


            // null when nothing matched.
            return waterMeasurementsList;
        } catch (Throwable thrown) {
            // rethrows without declaring checked exceptions
            throw thrown;
        }
    }

    public ArrayList<WaterMeasurements> getWaterData(int noOfResult, boolean isIncludeInGraphOnly) {
        // Delegates with descending order.
        return getWaterData(noOfResult, isIncludeInGraphOnly, true); // default order - DESC by MeasurementDate
    }

    public ArrayList<WaterMeasurements> getWaterData(int noOfResult, boolean isIncludeInGraphOnly, boolean byDescendingOrder) {
        try {

            // Returned empty, not null, when nothing matches, unlike the other getWaterData
            // overloads.
            ArrayList<WaterMeasurements> arrWaterMeasurements = new ArrayList<>();

            SQLiteDatabase database = null;
            Cursor cursor = null;

            try {

                // Direction of the ORDER BY on the raw MeasurementDate text.
                String order = byDescendingOrder ? " DESC " : " ASC ";

                // noOfResult -1 adds no LIMIT; isIncludeInGraphOnly adds the IncludeInGraph
                // filter, with NULL counted as excluded.
                String getWaterData = "Select * From WaterMeasurements where UserId = " + Constants.USER_ID
                        + (isIncludeInGraphOnly ? " and ifnull(IncludeInGraph,0) = 1 " : "")
                        + " and ifnull(IsDeleted,0) = 0 order by MeasurementDate "
                        + order + (noOfResult != -1 ? " limit " + noOfResult + " " : "");

                database = DatabaseManager.getInstance().openDatabase();

                cursor = database.rawQuery(getWaterData, null);

                if (cursor != null && cursor.getCount() > 0) {

                    // Replaced with a fresh list before the rows are added.
                    arrWaterMeasurements = new ArrayList<>();

                    while (cursor.moveToNext()) {

                        WaterMeasurements waterMeasurements = new WaterMeasurements();
                        waterMeasurements.setWaterMeasurementID(cursor.getInt(cursor.getColumnIndex("WaterMeasurementID")));
                        waterMeasurements.setUserId(cursor.getInt(cursor.getColumnIndex("UserId")));
                        waterMeasurements.setMeasurementDate(cursor.getString(cursor.getColumnIndex("MeasurementDate")));
                        // Only the value 1 reads as true.
                        waterMeasurements.setIncludeInGraph(cursor.getInt(cursor.getColumnIndex("IncludeInGraph")) == 1);
                        waterMeasurements.setComment(cursor.getString(cursor.getColumnIndex("Comment")));
                        waterMeasurements.setAddedManually(cursor.getInt(cursor.getColumnIndex("IsAddedManually")) == 1);

                        waterMeasurements.setUpdatedManually(cursor.getInt(cursor.getColumnIndex("IsUpdatedManually")) == 1);

                        waterMeasurements.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceId")));

                        waterMeasurements.setWaterConsumed_floz(cursor.getFloat(cursor.getColumnIndex("WaterConsumed_floz")));
                        waterMeasurements.setWaterConsumed_ltr(cursor.getFloat(cursor.getColumnIndex("WaterConsumed_ltr")));

                        waterMeasurements.setRevision(cursor.getInt(cursor.getColumnIndex("Revision")));
                        waterMeasurements.setDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")));
                        waterMeasurements.setSource(cursor.getString(cursor.getColumnIndex("Source")));


                        // NULL text columns leave the object's defaults in place.
                        if (cursor.getString(cursor.getColumnIndex("CreatedDate")) != null) {
                            waterMeasurements.setCreatedDate(cursor.getString(cursor.getColumnIndex("CreatedDate")));
                        }

                        if (cursor.getString(cursor.getColumnIndex("UpdatedDate")) != null) {
                            waterMeasurements.setUpdatedDate(cursor.getString(cursor.getColumnIndex("UpdatedDate")));
                        }

                        if (cursor.getString(cursor.getColumnIndex("DeletedDate")) != null) {
                            waterMeasurements.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));
                        }

                        if (cursor.getString(cursor.getColumnIndex("GlobalTime")) != null) {
                            waterMeasurements.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
                        }

                        if (cursor.getString(cursor.getColumnIndex("UpdatedSource")) != null) {
                            waterMeasurements.setUpdatedSource(cursor.getString(cursor.getColumnIndex("UpdatedSource")));
                        }

                        arrWaterMeasurements.add(waterMeasurements);
                    }
                }

                // Closed on success; finally covers exceptions.
                cursor.close();


            } catch (Exception e) {
                // Errors are logged and the list read so far is returned.
                log.error(TAG, "getWaterData() - " + e);
            } finally {

                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }

                // The handle is released whenever one was obtained.
                if (database != null) {
                    DatabaseManager.getInstance().closeDatabase();
                }
            }

            return arrWaterMeasurements;
        } catch (Throwable thrown) {
            // rethrows without declaring checked exceptions
            throw thrown;
        }
    }

    public ArrayList<WaterMeasurements> getWaterDataForDates(String weeklysStartDate, String weeklysEndDate) {

        // Without an end date the start date is compared with today
        String startdate = "";
        // Stays null when the query is never built.
        Cursor cursor = null;
        // Stays null when the dates fail to parse, so callers get null rather than an empty list.
        ArrayList<WaterMeasurements> waterMeasurementsArray = null;
        SQLiteDatabase db = null;
        try {
            // Opened first; closeDatabase runs in finally.
            db = DatabaseManager.getInstance().openDatabase();
            if (weeklysStartDate != null) {
                // Keeps the first 16 characters, "yyyy-MM-dd HH:mm"; a shorter string throws and
                // the catch returns null.
                startdate = weeklysStartDate.substring(0, 16);
            }

            // Query to select the latest record on either of the two dates
            String selectQuery = null;

            if (weeklysEndDate == null || weeklysEndDate.equals("")) {
                // Matches rows on the start day or on today, and limit 1 keeps only the latest of
                // them.
                selectQuery = "SELECT * From " + "WaterMeasurements"
                        + " where ifNull(IsDeleted, 0)=0 And UserId = " + Constants.USER_ID
                        + " AND ( strfTime('%Y-%m-%d', MeasurementDate) = strfTime('%Y-%m-%d', '"
                        + Constants.DATE_FORMAT_YYYYMMDD.format(Constants.DATE_FORMAT_YYYYMMDD.parse(startdate))
                        + "') OR  strfTime('%Y-%m-%d', MeasurementDate) = strfTime('%Y-%m-%d', '"
                        + Constants.DATE_FORMAT_YYYYMMDD.format(new Date()) + "')  ) order by MeasurementDate desc limit 1";
            } else {
                // Matches rows on the start day or on the end day, keeping only the latest one.
                selectQuery = "SELECT * From " + "WaterMeasurements"
                        + " where ifNull(IsDeleted, 0)=0 And UserId = " + Constants.USER_ID
                        + " AND ( strfTime('%Y-%m-%d', MeasurementDate) = strfTime('%Y-%m-%d', '"
                        + Constants.DATE_FORMAT_YYYYMMDD.format(Constants.DATE_FORMAT_YYYYMMDD.parse(startdate))
                        + "') OR  strfTime('%Y-%m-%d', MeasurementDate) = strfTime('%Y-%m-%d', '"
                        + Constants.DATE_FORMAT_YYYYMMDD.format(Constants.DATE_FORMAT_YYYYMMDD.parse(weeklysEndDate))
                        + "')  ) order by MeasurementDate desc limit 1";
            }

            // The dates are inlined in the SQL rather than bound.
            cursor = db.rawQuery(selectQuery, null);
            // Created only after the query ran, so an earlier failure leaves it null.
            waterMeasurementsArray = new ArrayList();
            if (cursor != null && cursor.getCount() > 0) {
                while (cursor.moveToNext()) {

                    WaterMeasurements waterMeasurements = new WaterMeasurements();
                    waterMeasurements.setWaterMeasurementID(cursor.getInt(cursor.getColumnIndex("WaterMeasurementID")));
                    waterMeasurements.setUserId(cursor.getInt(cursor.getColumnIndex("UserId")));
                    waterMeasurements.setMeasurementDate(cursor.getString(cursor.getColumnIndex("MeasurementDate")));
                    waterMeasurements.setComment(cursor.getString(cursor.getColumnIndex("Comment")));
                    waterMeasurements.setIncludeInGraph(cursor.getInt(cursor.getColumnIndex("IncludeInGraph")) == 1);
                    waterMeasurements.setAddedManually(cursor.getInt(cursor.getColumnIndex("IsAddedManually")) == 1);
                    waterMeasurements.setUpdatedManually(cursor.getInt(cursor.getColumnIndex("IsUpdatedManually")) == 1);
                    waterMeasurements.setDeviceId(cursor.getInt(cursor.getColumnIndex("DeviceId")));
                    waterMeasurements.setRevision(cursor.getInt(cursor.getColumnIndex("Revision")));
                    waterMeasurements.setWaterConsumed_ltr(cursor.getFloat(cursor.getColumnIndex("WaterConsumed_ltr")));
                    waterMeasurements.setWaterConsumed_floz(cursor.getFloat(cursor.getColumnIndex("WaterConsumed_floz")));
                    waterMeasurements.setRevision(cursor.getInt(cursor.getColumnIndex("Revision")));
                    waterMeasurements.setDeleted(cursor.getInt(cursor.getColumnIndex("IsDeleted")));
                    waterMeasurements.setSource(cursor.getString(cursor.getColumnIndex("Source")));
                    // NULL text columns leave the object's defaults in place.
                    if (cursor.getString(cursor.getColumnIndex("CreatedDate")) != null)
                        waterMeasurements.setCreatedDate(cursor.getString(cursor.getColumnIndex("CreatedDate")));
                    if (cursor.getString(cursor.getColumnIndex("UpdatedDate")) != null)
                        waterMeasurements.setUpdatedDate(cursor.getString(cursor.getColumnIndex("UpdatedDate")));
                    if (cursor.getString(cursor.getColumnIndex("DeletedDate")) != null)
                        waterMeasurements.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));
                    if (cursor.getString(cursor.getColumnIndex("GlobalTime")) != null)
                        waterMeasurements.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
                    if (cursor.getString(cursor.getColumnIndex("UpdatedSource")) != null)
                        waterMeasurements.setUpdatedSource(cursor.getString(cursor.getColumnIndex("UpdatedSource")));
                    waterMeasurementsArray.add(waterMeasurements);
                }
            }
            // Closed on success; finally covers exceptions.
            cursor.close();
        } catch (Exception e) {
            // Errors are logged and the list, or null, is returned.
            log.error(TAG + "_selectWaterMeasurementsByUserId() - " + e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return waterMeasurementsArray;
    }

    /**
     * Fills dose, dose unit and frequency of each Medication from the Medication table, skipping
     * deleted entries, and returns the same list.
     */
    public ArrayList<Medication> setMedicationData(ArrayList<Medication> medication) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        // One handle serves every lookup in the loop.
        db = DatabaseManager.getInstance().openDatabase();

        for (Medication medicationData : medication) {
            // query to get the medication details based on the medication id
            cursor = db.rawQuery("Select * from Medication where IsDeleted=" + 0 + " AND MedicationId=" + medicationData.getMedicationId(), null);
            // Entries with no active Medication row keep their existing values.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                medicationData.setDoseValue(cursor.getDouble(cursor.getColumnIndex("Dose")));
                medicationData.setDoseUnit(cursor.getString(cursor.getColumnIndex("DoseUnit")));
                medicationData.setHowOftenTaken(cursor.getString(cursor.getColumnIndex("HowOftenTaken")));
                cursor.moveToNext();
            }
            // Each cursor is closed before the next lookup.
            cursor.close();
        }
        // Released once after the loop.
        DatabaseManager.getInstance().closeDatabase();

        // The same list object, filled in place.
        return medication;
    }

    /**
     * Updates an active measurement unless another non-deleted row of the user has the same
     * MeasurementDate; it stamps update times and source and queues the new state.
     */
    public int updateWaterMeasurement(WaterMeasurements waterMeasurements) {
        SQLiteDatabase db = null;
        int rowsAffected = 0;
        try {
            // The row's own id is excluded from the duplicate count, so keeping its date is
            // allowed.
            if (checkForDuplicateWaterMeasurementDetailByUserId(waterMeasurements.getUserId(), waterMeasurements.getMeasurementDate(), waterMeasurements.getWaterMeasurementID()) == 0) {
                Date _date = new Date();
                // UpdatedDate uses local time without a 'T'.
                SimpleDateFormat _dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String updatedDate = _dateFormat.format(_date);

                // GlobalTime uses UTC with a 'T' between date and time.
                SimpleDateFormat dateFormatutc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
                        Locale.getDefault());
                dateFormatutc.setTimeZone(TimeZone.getTimeZone("UTC"));
                String globalTime = dateFormatutc.format(_date);

                // The passed object is changed as well as the row.
                waterMeasurements.setGlobalTime(globalTime);
                waterMeasurements.setUpdatedDate(updatedDate);
                // Keeps Source from "WAM" onward with the current app and device prefix in front.
                waterMeasurements.setUpdatedSource(getUpdatedSource(waterMeasurements.getSource()));

                // Opened after the duplicate check, which uses and releases its own handle.
                db = DatabaseManager.getInstance().openDatabase();
                ContentValues values = new ContentValues();

                // MeasurementDate is written from getmeasurementDate() formatted with
                // DATE_FORMAT_YYYYMMDD_HHMMSS.
                values.put("MeasurementDate", Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(waterMeasurements.getmeasurementDate()));
                values.put("WaterConsumed_ltr", waterMeasurements.getWaterConsumed_ltr());
                values.put("WaterConsumed_floz", waterMeasurements.getWaterConsumed_floz());
                values.put("Comment", waterMeasurements.getComment());
                values.put("Comment", waterMeasurements.getComment());
                values.put("IsUpdatedManually", waterMeasurements.isUpdatedManually());
                // The detail JSON is written as given.
                values.put("WaterDetails", waterMeasurements.getWaterDetails());
                values.put("UpdatedDate", waterMeasurements.getUpdatedDate());
                // Revision is written as given, without being changed here.
                values.put("Revision", waterMeasurements.getRevision());
                values.put("GlobalTime", waterMeasurements.getGlobalTime());
                values.put("UpdatedSource", waterMeasurements.getUpdatedSource());

                // A deleted row is not updated, and 0 is returned.
                rowsAffected = db.update("WaterMeasurements", values, "WaterMeasurementID=? And ifNull(IsDeleted, 0) = 0", new String[]{String.valueOf(waterMeasurements.getWaterMeasurementID())});
                //queue the updated record for synchronization
                if (rowsAffected > 0)
                    insertWaterMeasurementHistory(waterMeasurements.getWaterMeasurementID());
            } else {
                // A duplicate is logged at debug level and 0 is returned.
                log.debug(TAG + " updateWaterMeasurement duplicate measurement WaterMeasurementID:" + waterMeasurements.getWaterMeasurementID() + ", MeasurementDate:" + waterMeasurements.getMeasurementDate() + ", UserId:" + waterMeasurements.getUserId());
            }

        } catch (Exception es) {
            // Errors are logged and the count so far is returned.
            log.error(TAG + ":updateWaterMeasurement " + es.getMessage(), es);
        } finally {
            if (db != null && db.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }
        // Rows updated: 0 or 1.
        return rowsAffected;
    }

    public int insertWaterMeasurementHistory(int waterMeasurementsId) {
        // Resync defaults to 0.
        return insertWaterMeasurementHistory(waterMeasurementsId, 0);
    }

    public int insertWaterMeasurementHistory(int waterMeasurementsId, int Resync) {
        // The queue row is tied to the current user in Constants.USER_ID.
        return insertWaterMeasurementHistory(waterMeasurementsId, Resync, Constants.USER_ID);
    }

    /*Resync - mark this entry to sync to server*/
    public int insertWaterMeasurementHistory(int waterMeasurementsId, int Resync, int iUserID) {
        // Stays null if the query is never reached.
        Cursor cursorwaterMeasurements = null;
        SQLiteDatabase db = null;
        try {
            // Opened here, even when the caller holds its own handle.
            db = DatabaseManager.getInstance().openDatabase();

            // Selects the whole row by id for the snapshot.
            String selectQuery = String
                    .format(Locale.getDefault(),
                            "Select * "
                                    + "From WaterMeasurements where WaterMeasurementID = %d",
                            waterMeasurementsId);

            cursorwaterMeasurements = db.rawQuery(selectQuery, null);

            // The queue row is inserted whenever the cursor exists, including when no row matched
            // the id.
            if (cursorwaterMeasurements != null) {

                // Uses the two-argument getJSONString, without the table name that manageHistory
                // passes.
                String json = CommonDataHelper.getJSONString(context,
                        cursorwaterMeasurements);

                ContentValues values = new ContentValues();
                // The queue row uses the iUserID argument.
                values.put("UserId", iUserID);
                values.put("TableName", "WaterMeasurements");
                values.put("RecordData", json);
                // Resync is stored with the queue row.
                values.put("Resync", Resync);
                db.insert("SynchronizationQueue", null, values);
            }
        } catch (Exception esh) {
            // Errors are logged and 0 is returned.
            log.error(TAG + ":insertWaterMeasurementHistory", esh);
        } finally {
            if (cursorwaterMeasurements != null
                    && !cursorwaterMeasurements.isClosed()) {
                cursorwaterMeasurements.close();
            }

            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        // Always 0, whether or not a row was queued.
        return 0;
    }

    /**
     * Inserts a measurement, stamps its CreatedDate, GlobalTime and Source, then queues it for
     * sync; it returns the new row id.
     */
    public int insertWaterMeasurement(WaterMeasurements waterMeasurements) {
        int lastInsertedId = 0;
        try {
            // Opened before Source is computed; getSource opens and releases its own handle while
            // this one is open.
            SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

            //Add the Source field into waterMeasurements table
            String source = getSource();

            //initialise the variables
            Date currentDateandTime = new Date();
            // Replaces the shared UTC formatter in Constants with a new one of pattern
            // yyyy-MM-dd'T'HH:mm:ss, so every later user of that constant, such as
            // deleteWaterMeasurement, gets this pattern.
            Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC = new Constants.SharedDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
            Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Updating the values
            waterMeasurements
                    .setCreatedDate(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(currentDateandTime));
            // GlobalTime is written in UTC; CreatedDate above uses the local date format.
            waterMeasurements.setGlobalTime(Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC
                    .format(currentDateandTime));
            // The passed object receives the new Source as well.
            waterMeasurements.setSource(source);

            ContentValues values = new ContentValues();

            // UserId comes from the object, not from Constants.
            values.put("UserId", waterMeasurements.getUserId());
            values.put("MeasurementDate",
                    waterMeasurements.getMeasurementDate());
            values.put("WaterConsumed_ltr", waterMeasurements.getWaterConsumed_ltr());
            values.put("WaterConsumed_floz", waterMeasurements.getWaterConsumed_floz());
            values.put("IncludeInGraph", waterMeasurements.isIncludeInGraph());
            values.put("IsAddedManually", waterMeasurements.isAddedManually());
            values.put("IsUpdatedManually", waterMeasurements.isUpdatedManually());
            values.put("DeviceId", waterMeasurements.getDeviceId());
            values.put("WaterDetails", waterMeasurements.getWaterDetails());
            values.put("CreatedDate", waterMeasurements.getCreatedDate());
            values.put("UpdatedDate", waterMeasurements.getUpdatedDate());
            values.put("Revision", waterMeasurements.getRevision());
            values.put("DeletedDate", waterMeasurements.getDeletedDate());
            values.put("Comment", waterMeasurements.getComment());
            // The object's deleted flag is written as it is.
            values.put("IsDeleted", waterMeasurements.isDeleted());
            values.put("GlobalTime", waterMeasurements.getGlobalTime());
            values.put("Source", waterMeasurements.getSource());
            values.put("UpdatedSource", waterMeasurements.getUpdatedSource());
            // insert returns -1 when SQLite rejects the row; the cast keeps that as -1.
            lastInsertedId = (int) database.insert("WaterMeasurements", null, values);

            // Only a positive row id is queued for sync.
            if (lastInsertedId > 0) {

                // Queue the new row for synchronization using its row Id

                insertWaterMeasurementHistory(lastInsertedId);
            }

        } catch (Exception e) {
            // Errors are logged and 0 or -1 is returned.
            log.error(TAG + "_insertWaterMeasurement : ", e);

        } finally {
            // Released on every path.
            DatabaseManager.getInstance().closeDatabase();
        }

        return lastInsertedId;
    }

    /**
     * Returns the highest WaterMeasurementID, not a row count; 0 for an empty table or on error.
     */
    public int getWaterMeasurementsMaxCount() {
        SQLiteDatabase dbHelpers = null;
        int max_count = 0;

        try {
            dbHelpers = DatabaseManager.getInstance().openDatabase();
            // max() always returns one row, NULL on an empty table, which getInt reads as 0.
            Cursor cursor = dbHelpers.rawQuery("select max(WaterMeasurementID) from WaterMeasurements", null);

            if (cursor != null) {
                cursor.moveToFirst();
                max_count = cursor.getInt(0);
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        } catch (Exception e) {
            log.error(TAG, "getWaterMeasurementsMaxCount : " + e);
            log.error(TAG + ":getWaterMeasurementsMaxCount", e);
        } finally {
            // Released in finally.
            DatabaseManager.getInstance().closeDatabase();
        }
        return max_count;
    }

    /**
     * Soft-deletes every active medication reference of a water measurement and queues each one
     * for sync with the Source of its linked measurement and medication appended.
     */
    public void deleteMedicationRef(int measurementId) {
        // One handle serves every query and update below.
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

        //Variables
        //MMR-Measurement Medication Reference
        String selectMedicationRefIds = "MeasurementMedicationRef";
        // Reassigned for each reference in the loop.
        String oldMedicationRefSource = "";
        String newMedicationRefSource = "";
        String dateInLocal = "";

        String[] columnsToMedicationRef = new String[]{"MeasurementMedicationId", "Source"};
        String selectionToMedicationRef = "WaterMeasurementID=? AND IsDeleted=0";
        // Finds exactly the references deleted by this call, since they are the only ones stamped
        // with this call's GlobalTime.
        String selectionToMedicationRefForJSON = "WaterMeasurementID=? AND IsDeleted=1 AND GlobalTime=?";

        // Active references of the measurement; with none, nothing is changed or queued.
        Cursor cursor = database.query(selectMedicationRefIds, columnsToMedicationRef, selectionToMedicationRef, new String[]{String.valueOf(measurementId)}, null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();

            //update the IsDeleted = 1
            Date currentDate = new Date();
            // Local time for UpdatedDate and DeletedDate.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            dateInLocal = sdf.format(currentDate);

            // UTC with milliseconds for GlobalTime; Locale.US keeps the digits ASCII so the later
            // equality match on GlobalTime works.
            sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            String dateInUtc1 = sdf.format(currentDate);

            do {
                // Keeps the part of each active ref's own Source from "MMR" onward; a Source
                // without "MMR" makes indexOf return -1 and substring throw, with no catch in this
                // method.
                oldMedicationRefSource = cursor.getString(cursor.getColumnIndex("Source"));
                oldMedicationRefSource = oldMedicationRefSource.substring(oldMedicationRefSource.indexOf("MMR"), oldMedicationRefSource.length());
                // The new UpdatedSource is the current app type, version and device id followed by
                // the kept part of the old Source.
                newMedicationRefSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + oldMedicationRefSource;

                //Update MeasurementMedicationRef table: IsDeleted=1
                ContentValues content = new ContentValues();
                // Each reference is soft-deleted and stamped with the same instant.
                content.put("IsDeleted", 1);
                content.put("UpdatedDate", dateInLocal);
                content.put("DeletedDate", dateInLocal);
                content.put("GlobalTime", dateInUtc1);
                content.put("UpdatedSource", newMedicationRefSource);
                // Updated by its own MeasurementMedicationId.
                database.update(selectMedicationRefIds, content, "MeasurementMedicationId=?",
                        new String[]{String.valueOf(cursor.getInt(cursor.getColumnIndex("MeasurementMedicationId")))});
            } while (cursor.moveToNext());
            cursor.close();
            // The measurement id and the exact UTC stamp written above.
            String[] args = new String[]{String.valueOf(measurementId), dateInUtc1};

            //insert into sync queue - JSON
            Cursor cursor1 = database.query(selectMedicationRefIds, new String[]{"MeasurementMedicationId"}, selectionToMedicationRefForJSON, args, null, null, null);
            if (cursor1 != null) {
                if (cursor1.getCount() > 0) {
                    cursor1.moveToFirst();
                    while (!cursor1.isAfterLast()) {
                        String json = null;
                        // Loads each just-deleted reference in full for its JSON snapshot.
                        Cursor recordToDeleteMedicationRef = database.rawQuery("Select * from MeasurementMedicationRef Where MeasurementMedicationId=" + cursor1.getInt(cursor1.getColumnIndex("MeasurementMedicationId")), null);
                        json = CommonDataHelper.getJSONString(context, recordToDeleteMedicationRef);

                        int medicationId = 0;
                        if (recordToDeleteMedicationRef != null && recordToDeleteMedicationRef.getCount() > 0) {
                            // Renames the JSON key "MeasurementID" to "BPMeasurementId";
                            // replaceAll matches the quoted name only.
                            json = json.replaceAll("\"MeasurementID\"", "\"BPMeasurementId\"");
                            recordToDeleteMedicationRef.moveToFirst();
                            medicationId = recordToDeleteMedicationRef.getInt(recordToDeleteMedicationRef.getColumnIndex("MedicationId"));
                        }

                        // Reads the reference's MeasurementID and looks up the Source in the
                        // Measurements table.
                        String query = "Select Source from Measurements Where MeasurementID=" + recordToDeleteMedicationRef.getInt(recordToDeleteMedicationRef.getColumnIndex("MeasurementID"));

                        if (recordToDeleteMedicationRef != null)
                            recordToDeleteMedicationRef.close();

                        Cursor measurementsSource = database.rawQuery(query, null);
                        if (measurementsSource != null) {
                            if (measurementsSource.getCount() > 0) {
                                measurementsSource.moveToFirst();
                                // Drops the closing character and appends the key with
                                // backslash-escaped quotes, restoring the brace afterwards.
                                json = json.substring(0, json.length() - 1) + ",";
                                json = json + "\\" + "\"" + "BPMeasurementsRecordSource" + "\\" + "\"" + ":" + "\\" + "\"" + measurementsSource.getString(measurementsSource.getColumnIndex("Source")) + "\\" + "\"" + "}";
                            }
                            measurementsSource.close();
                        }
                        //Get Medication Source
                        String medication = "Select Source from Medication Where IsDeleted=" + 0 + " AND MedicationId=" + medicationId;
                        Cursor medicationSource = database.rawQuery(medication, null);
                        if (medicationSource != null) {
                            if (medicationSource.getCount() > 0) {
                                medicationSource.moveToFirst();
                                // Same drop-brace-and-append step, adding MedicationRecordSource
                                // after BPMeasurementsRecordSource.
                                json = json.substring(0, json.length() - 1) + ",";
                                json = json + "\\" + "\"" + "MedicationRecordSource" + "\\" + "\"" + ":" + "\\" + "\"" + medicationSource.getString(medicationSource.getColumnIndex("Source")) + "\\" + "\"" + "}";
                            }
                            medicationSource.close();
                        }

                        // Queue rows from this method carry no Resync value.
                        ContentValues values1 = new ContentValues();
                        values1.put("UserId", Constants.USER_ID);
                        values1.put("TableName", "MeasurementMedicationRef");
                        values1.put("RecordData", json);
                        // Queued under the table name MeasurementMedicationRef.
                        database.insert("SynchronizationQueue", null, values1);
                        // Advances to the next just-deleted reference.
                        cursor1.moveToNext();
                    }
                }
                cursor1.close();
            }
        }
        // Released once at the end.
        DatabaseManager.getInstance().closeDatabase();
    }

	/**
	 * @return the source identifier for a new water measurement
	 */
	public String getSource() {

        // Uses the current highest WaterMeasurementID across all users.
        int maxCount = getWaterMeasurementsMaxCount();
        // Utilities.getRecordNumber turns the id into the record number text.
        String recordNo = Utilities.getRecordNumber(maxCount);

        // Water measurement sources carry the tag "WAM".
        return getSource(recordNo, "WAM");

    }

	/**
	 * Detail sources carry the tag "WAD" and are numbered from the id passed in rather than from a
	 * table maximum.
	 */
	public String getSourceWaterDetail(int waterMeasurementsId) {

        String recordNo = Utilities.getRecordNumber(waterMeasurementsId);

        return getSource(recordNo, "WAD");

    }


    /**
     * Concatenates, in this order, the app type and version, the device id, the type tag and the
     * record number; tag "WAM" with record number R gives APP_TYPE_AND_VERSION + APP_DEVICE_ID +
     * "WAM" + R.
     */
    public String getSource(String recordNo, String strDataType) {

        StringBuffer source = new StringBuffer();
        source.append(Constants.APP_TYPE_AND_VERSION);
        source.append(Constants.APP_DEVICE_ID);
        source.append(strDataType);
        source.append(recordNo);

        return source.toString();
    }

	public String getUpdatedSource(String strSource)
	{
		// Measurement sources are matched on "WAM".
		return getUpdatedSource(strSource,"WAM");
	}

	public String getUpdatedSourceWaterDetail(String strSource)
	{
		// Detail sources are matched on "WAD".
		return getUpdatedSource(strSource,"WAD");
	}

	public String getUpdatedSource(String strSource, String strDataType)
	{
		// Null or empty text, or text without the tag, is returned unchanged.
		if (!TextUtils.isEmpty(strSource) && strSource.contains(strDataType)) {
			StringBuffer source = new StringBuffer();
			source.append(Constants.APP_TYPE_AND_VERSION);
			source.append(Constants.APP_DEVICE_ID);
			// Keeps everything from the first occurrence of the tag onward; "<oldPrefix>WAM<n>"
			// becomes "<currentPrefix>WAM<n>".
			source.append(strSource.substring(strSource.indexOf(strDataType), strSource.length()));

			return source.toString();
		}
		return strSource;
	}

	/**
	 * Stores one drink plan for the DM20 device: it merges into the existing active settings row,
	 * or inserts a new row when none is active; insert == 0 with an active row first marks that
	 * row deleted.
	 */
	public void insertorUpdateDataInWaterDeviceSetting(DrinkPlans drinkPlanSetting, String address, int insert)
    {
		WaterDeviceSettings waterDeviceSettings;
		DrinkingPlan drinkingPlan = new DrinkingPlan();
		ArrayList<DrinkPlans> drinkPlansArrayList = new ArrayList<>();

		// The incoming plan is wrapped in a one-element list and always sits at index 0.
		drinkPlansArrayList.add(drinkPlanSetting);

		SettingsDataHelper settingsDataHelper = new SettingsDataHelper(context);
		// Loads the current user's settings for the DM20 device value.
		waterDeviceSettings = settingsDataHelper.getWaterDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Device.DM20.getValue());
		// With insert == 0 and an active row, removeDeviceData marks it deleted and returns the
		// reloaded row, so the merge test below, which needs isDeleted() == 0, falls through to
		// the insert branch when that row reports deleted.
		if(waterDeviceSettings.getWaterDeviceSettingsId() > 0 && insert == 0 && waterDeviceSettings.isDeleted() == 0){
			waterDeviceSettings = removeDeviceData();
		}
		// Merges only into an active row that belongs to the DM20 device.
		if(waterDeviceSettings.getWaterDeviceSettingsId() > 0 && waterDeviceSettings.getDeviceId() == Device.DM20.getValue() && waterDeviceSettings.isDeleted() == 0) {
			Gson gson = new Gson();
			// Parses the stored plan JSON.
			DrinkingPlan drinkingPlanfromDB = gson.fromJson(waterDeviceSettings.getDrinkPlan(), DrinkingPlan.class);
			if (drinkingPlanfromDB != null) {
				if (drinkingPlanfromDB.getDrinkPlans() != null) {
					ArrayList<DrinkPlans> drinkPlans = drinkingPlanfromDB.getDrinkPlans();
					// Plan ids are 1-based: with three stored plans, id 2 replaces index 1, while
					// id 5 is appended at index 3 rather than placed at index 4.
					if(drinkPlans.size() > drinkPlansArrayList.get(0).getDrinkPlanID()-1){
						// An incoming plan without a name keeps the name stored in its slot.
						if(TextUtils.isEmpty(drinkPlansArrayList.get(0).getDrinkPlanName())){
							String str = drinkingPlanfromDB.getDrinkPlans().get(drinkPlansArrayList.get(0).getDrinkPlanID()-1).getDrinkPlanName();
							drinkPlansArrayList.get(0).setDrinkPlanName(str);
						}
						// Replaces the stored plan at its 1-based position.
						drinkPlans.set(drinkPlansArrayList.get(0).getDrinkPlanID()-1, drinkPlansArrayList.get(0));
					}else {
						if(TextUtils.isEmpty(drinkPlansArrayList.get(0).getDrinkPlanName())) {
							// A new plan without a name gets the resource label followed by a
							// space and its id.
							String str = context.getResources().getString(R.string.Water_lbl_DrinkingSchedule) + " " + drinkPlansArrayList.get(0).getDrinkPlanID();
							drinkPlansArrayList.get(0).setDrinkPlanName(str);
						}
						// Appended after the existing plans.
						drinkPlans.add(drinkPlansArrayList.get(0));
					}
					drinkingPlanfromDB.setDrinkPlans(drinkPlans);
				} else {
					// A stored plan without a list receives a list with only the incoming plan.
					drinkingPlanfromDB.setDrinkPlans(drinkPlansArrayList);
				}
			}

			waterDeviceSettings.setUserId(Constants.USER_ID);
			waterDeviceSettings.setDeviceId(Device.DM20.getValue());
			// The merged plan is written back as Gson JSON.
			waterDeviceSettings.setDrinkPlan(new Gson().toJson(drinkingPlanfromDB));
			// The row is updated through SettingsDataHelper.
			settingsDataHelper.updateWaterDeviceSettings(waterDeviceSettings, true);
		}else{
			// New settings hold only the incoming plan.
			drinkingPlan.setDrinkPlans(drinkPlansArrayList);
			// The MAC address is stored only on this insert path.
			waterDeviceSettings.setMACAddress(address);
			waterDeviceSettings.setUserId(Constants.USER_ID);
			waterDeviceSettings.setDeviceId(Device.DM20.getValue());
			waterDeviceSettings.setDrinkPlan(new Gson().toJson(drinkingPlan));
			// A new row is inserted through SettingsDataHelper.
			settingsDataHelper.insertWaterDeviceSettings(waterDeviceSettings, true);
		}

		// Refreshes the cached DM20 settings in Constants so later readers see the stored state.
		Constants.currentWaterDeviceSettingsForDM20 = settingsDataHelper.getWaterDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Device.DM20.getValue());
	}

    public DrinkingPlan fetchDrinkPlanFromDataBase()
    {
        // Reads the current user's DM20 settings through SettingsDataHelper.
        SettingsDataHelper settingsDataHelper = new SettingsDataHelper(context);
        WaterDeviceSettings waterDeviceSettings = settingsDataHelper.getWaterDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Device.DM20.getValue());
        // Stored text of two characters or fewer, such as "{}", counts as no plan.
        if( (waterDeviceSettings.getDrinkPlan() != null && waterDeviceSettings.getDrinkPlan().length()>2) )
        {
            Gson gson = new Gson();
            // Parses the stored plan JSON.
            return (gson.fromJson(waterDeviceSettings.getDrinkPlan(), DrinkingPlan.class));
        }
        // An empty plan object is returned rather than null.
        return new DrinkingPlan();
    }

	public void insertDataInWaterDeviceSetting(DrinkPlans drinkPlanSetting, int insert)
	{
		// Passes an empty MAC address, which the insert path would store.
		insertorUpdateDataInWaterDeviceSetting(drinkPlanSetting, "", insert);
	}

	/**
	 * Marks the current user's DM20 settings row deleted, refreshes the cached copy in Constants
	 * and returns it.
	 */
	public WaterDeviceSettings removeDeviceData() {
		SettingsDataHelper settingsDataHelper = new SettingsDataHelper(context);
		Constants.currentWaterDeviceSettingsForDM20 = settingsDataHelper.getWaterDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Device.DM20.getValue());

		// With no settings found, nothing is updated and null is returned.
		if(Constants.currentWaterDeviceSettingsForDM20 != null){
			// A soft delete; the row stays in the table.
			Constants.currentWaterDeviceSettingsForDM20.setDeleted(1);
			settingsDataHelper.updateWaterDeviceSettings(Constants.currentWaterDeviceSettingsForDM20, true);
			// Reloads the row so the cache holds its stored state.
			Constants.currentWaterDeviceSettingsForDM20 = settingsDataHelper.getWaterDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Device.DM20.getValue());
		}
		return Constants.currentWaterDeviceSettingsForDM20;
	}

	/**
	 * Writes one WaterDeviceSync row per selected detail for the given day, then removes the
	 * user's sync rows that are not from today.
	 */
	public void insertDeleteWaterDeviceSync(String MeasurementDate, ArrayList<WaterMeasurementDetail> waterDeviceSync, boolean isUpdate)
	{
        SQLiteDatabase db = null;
        try
        {
            // Opened for the batch of inserts and released in finally.
            db = DatabaseManager.getInstance().openDatabase();

            String queryWaterDeviceSync = "Insert into WaterDeviceSync(UserId, MeasurementDate, Block, WaterConsumed_ltr, GlobalTime, IsDeleted) values (?, ?, ?, ?, ?, ?)";

            // One compiled insert is reused for every detail, with all six parameters bound again
            // each time.
            SQLiteStatement insertPrepWaterDeviceSync = db.compileStatement(queryWaterDeviceSync);

            for(WaterMeasurementDetail waterMeasurementDetail : waterDeviceSync){
                // Without isUpdate only newly added or changed details are written
                if( isUpdate || waterMeasurementDetail.isCurrentlyAdded() || waterMeasurementDetail.isCurrentlyUpdated()) {

                    insertPrepWaterDeviceSync.bindLong(1, Constants.USER_ID);
                    insertPrepWaterDeviceSync.bindString(2, MeasurementDate);
                    // The detail's block number goes into the Block column.
                    insertPrepWaterDeviceSync.bindLong(3, waterMeasurementDetail.getBlockNo());
                    insertPrepWaterDeviceSync.bindDouble(4, waterMeasurementDetail.getWaterConsumed_ltr());
                    // Android's bindString throws IllegalArgumentException for a null value, so a
                    // detail without GlobalTime stops the loop and the remaining details are not
                    // written.
                    insertPrepWaterDeviceSync.bindString(5, waterMeasurementDetail.getGlobalTime());
                    // The condition groups as (isUpdate || deleted == 1) ? 1 : 0, so with isUpdate
                    // every row is written as deleted.
                    insertPrepWaterDeviceSync.bindLong(6, isUpdate || waterMeasurementDetail.isDeleted() == 1 ? 1 : 0);
                    insertPrepWaterDeviceSync.executeInsert();
                }

            }
            // Closed after the loop on the success path.
            insertPrepWaterDeviceSync.close();

        } catch (Exception ex) {
            // Errors are logged; the rows written before the failure stay.
            log.error(WaterDataHelper.TAG+":insertDeleteWaterDeviceSync",ex);
        } finally {
            if (db != null && db.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }

        // Runs after the handle is released; deleteWaterDeviceSync(null) opens its own handle and
        // the number of deleted rows is logged.
        log.debug(TAG+"_Delete WaterDeviceSync: " + deleteWaterDeviceSync(null));
	}

    public ArrayList<WaterDeviceSync> getWaterDeviceSync(Date selectedDate)
    {
        // Returned empty when the day has no rows.
        ArrayList<WaterDeviceSync> arrWaterDeviceSync = new ArrayList<WaterDeviceSync>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try
        {
            db = DatabaseManager.getInstance().openDatabase();
            // Compares days only; the selected date is formatted in local time and reduced by
            // strftime.
            String selection = "UserId = " + Constants.USER_ID + " AND strfTime('%Y-%m-%d', MeasurementDate) = strfTime('%Y-%m-%d', '" + Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(selectedDate) + "') ";
            // Groups by Block, so one row comes back per block, blocks in ascending order.
            cursor = db.query("WaterDeviceSync", null, selection, null, "Block", null,
                    "Block ASC, GlobalTime DESC ");
            if (cursor != null && cursor.getCount() > 0)
            {
                while (cursor.moveToNext())
                {
                    // Each row becomes a WaterDeviceSync tied to the current user.
                    WaterDeviceSync waterDeviceSync = new WaterDeviceSync(Constants.USER_ID, cursor.getString(cursor.getColumnIndex("MeasurementDate")), cursor.getInt(cursor.getColumnIndex("Block")), cursor.getFloat(cursor.getColumnIndex("WaterConsumed_ltr")), cursor.getString(cursor.getColumnIndex("GlobalTime")), cursor.getInt(cursor.getColumnIndex("IsDeleted")));
                    arrWaterDeviceSync.add(waterDeviceSync);
                }
            }
        } catch (Exception ex) {
            // Errors are logged and the rows read so far are returned.
            log.error(WaterDataHelper.TAG+":getWaterDeviceSync",ex);
        } finally {
            if(cursor != null && !cursor.isClosed())
                cursor.close();
            if (db != null && db.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }
        return arrWaterDeviceSync;
    }

    /**
     * Deletes the current user's sync rows that are not from today.
     * The database is only closed here when it was opened here.
     */
    public int deleteWaterDeviceSync(SQLiteDatabase argDB)
    {
        // With a caller's handle nothing is opened or closed here, so the delete can run inside
        // the caller's work.
        SQLiteDatabase db = argDB;
        // Remembers whether this method owns the handle it is about to open.
        boolean isDbClose = db == null;
        int id = 0;

        if (argDB == null)
            db = DatabaseManager.getInstance().openDatabase();

        try
        {
            // Keeps only rows of today: the current time is formatted and strftime reduces both
            // sides to the day before comparing.
            id = db.delete("WaterDeviceSync", "strfTime('%Y-%m-%d', MeasurementDate) <> strfTime('%Y-%m-%d', ?) and UserId = ?",
                    new String[] {Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(new Date()),
                            String.valueOf(Constants.USER_ID)});
        }
        catch (Exception ex) {
            // Errors are logged and 0 is returned.
            log.error(WaterDataHelper.TAG+":deleteWaterDeviceSync",ex);
        } finally {
            // Closes only a handle opened here.
            if (isDbClose && db != null && db.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }

        // Number of rows deleted.
        return id;
    }


	/**
	 * Deletes the current user's sync rows whose Block is in the given list, such as "3,4,7"; an
	 * empty or null list returns 0 without opening the database.
	 */
	public int deleteWaterDeviceSyncBlocks(String blocNoIds)
    {
        if(TextUtils.isEmpty((blocNoIds)) || blocNoIds.length() < 1)
            return 0;

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        int cnt = 0;
        try
        {
            // The list is pasted into IN (...) as given, so it must hold comma-separated numbers.
            String whereClause = "Block in (" + blocNoIds + ") and UserId = " + Constants.USER_ID;
            // Returns how many rows were removed.
            cnt = db.delete("WaterDeviceSync", whereClause, null);

        }
        catch (Exception ex) {
            // Errors are logged and 0 is returned.
            log.error(WaterDataHelper.TAG+":deleteWaterDeviceSync",ex);
        } finally {

            if (db != null && db.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }

        // Number of rows deleted.
        return cnt;
    }

	/**
	 * Adds a SyncRecordHistory row for each water related table that has none yet.
	 */
	public void addSyncHistoryRecords(SQLiteDatabase argDB)
	{
		// A handle from the caller is used as is and not closed here.
		SQLiteDatabase db = argDB;
		// True only when this method opens, and must close, the handle.
		boolean isDbClose = db == null;

		if (argDB == null)
			db = DatabaseManager.getInstance().openDatabase();

		Cursor cursorSyncRecordHistory = null;

		try
		{
			// The five table names that must each have a SyncRecordHistory row.
			ArrayList<String> params = new ArrayList<>();
			params.add("WaterMeasurements");
			params.add("WaterDeviceSettings");
			params.add("WaterSettings");
			params.add("DeviceClientDetails");
			params.add("DeviceClientRelationship");

            // The five placeholders match the five names in the list.
            cursorSyncRecordHistory = db.query("SyncRecordHistory", new String[]{"TableName"}, "TableName in (?,?,?,?,?)", params.toArray(new String[0]), null, null, null);
			if (cursorSyncRecordHistory != null && cursorSyncRecordHistory.getCount() > 0)
			{
				while (cursorSyncRecordHistory.moveToNext())
				{
					// Each name already present is removed, so the list ends with only the missing
					// ones.
					if (params.contains(cursorSyncRecordHistory.getString(cursorSyncRecordHistory.getColumnIndex("TableName"))))
						params.remove(cursorSyncRecordHistory.getString(cursorSyncRecordHistory.getColumnIndex("TableName")));
				}
			}

			// Each missing table gets a row starting at LastsyncHistoryID 0 for the current user.
			for (String value : params) {
				ContentValues values = new ContentValues();
				values.put("TableName", value);
				values.put("LastsyncHistoryID", 0);
				values.put("UserId", Constants.USER_ID);
				db.insert("SyncRecordHistory", null, values);
			}

		} catch (Exception ex) {
            // Errors are logged; rows inserted before the failure stay.
            log.error(WaterDataHelper.TAG+":deleteWaterDeviceSync",ex);
        } finally {
            if (cursorSyncRecordHistory != null && !cursorSyncRecordHistory.isClosed())
                cursorSyncRecordHistory.close();
            // Closes only a handle opened here.
            if (isDbClose && db != null && db.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }

	}
	
	
}
