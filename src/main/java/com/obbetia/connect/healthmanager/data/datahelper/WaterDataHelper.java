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

/**
 * Helper for the water tables. Every method opens the shared database through DatabaseManager and
 * releases it in finally, so each open is paired with one close. Exceptions are logged and
 * swallowed, and callers get the default return value instead.
 */
public class WaterDataHelper {

    private static final String TAG = "WaterDataHelper";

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
     * Only measurements with this column set to 1 feed the monthly averages.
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

    public static final String Field_MeasurementStartTime = "MeasurementStartTime";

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

    public static final String POINTCOLOR = "pointColor";
    public static final String XVALUES = "xValue";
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
     * Filled by the insert methods with the monthly average of WaterConsumed_ltr.
     */
    public static final String Field_AvgConsumedWater_Liter = "AvgWaterConsumed_ltr";


    /**
     * Filled by the insert methods with the monthly average of WaterConsumed_floz.
     */
    public static final String Field_AvgConsumedWater_FlOz = "AvgWaterConsumed_floz";

    public static final String tableName_SynchronizationQueue = "SynchronizationQueue";

    public static final String Field_DeviceId = "DeviceId";

    public static final String Field_TableName = "TableName";

    public static final String tableName_WaterDeviceSettings = "WaterDeviceSettings";
    public static final String Field_UDID = "UDID";

    public static final String Field_MACAddress = "MACAddress";

    /**
     * Prefix used for generating the unique source id of water settings.
     */
    public static final String PREFIX_WATERSETTING = "WAS";


    /**
     * Field for defining the water settings id
     */
    public static final String Field_WaterSettingsID = "WaterSettingsID";

    public static final String Field_DrinkPlan = "DrinkPlan";

    public static final String Field_WaterDetails = "WaterDetails";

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

        // The insert runs after the delete, so the rebuilt rows replace the old ones instead of
        // being added beside them. Each step opens and closes its own database handle with no
        // shared transaction. If the insert fails after the delete, the user has no monthly rows
        // until the next recalculation.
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
        SQLiteDatabase database = null;

        Cursor waterAverageCursor = null;

        try {
            database = DatabaseManager.getInstance().openDatabase();
            waterAverageCursor = database.rawQuery("Select * from " + WaterDataHelper.tableName_WaterMonthlyAverages + " where " + WaterDataHelper.Field_UserId + "=" + userId, null);

            // The count query only decides whether to run the delete. The delete itself is limited
            // by the bound user id.
            if (waterAverageCursor.getCount() > 0) {
                if (waterAverageCursor != null) {
                    String where = WaterDataHelper.Field_UserId + "=?";
                    String[] whereargs = {String.valueOf(userId)};
                    database.delete(WaterDataHelper.tableName_WaterMonthlyAverages, where, whereargs);
                }
            }

            waterAverageCursor.close();


        } catch (Exception e) {
            log.error(TAG + ":deleteWaterMonthlyAverageOfUser" + e.getMessage());
        } finally {
            // This closes the cursor when the try block left early through an exception. The
            // isClosed check skips a second close after the normal path.
            if (waterAverageCursor != null && !waterAverageCursor.isClosed()) {
                waterAverageCursor.close();
            }
            if (database != null && database.isOpen()) {
                // This pairs with the openDatabase call above and runs only while the handle is
                // still open.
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
        SQLiteDatabase database = null;
        SQLiteStatement sqLiteStatement = null;

        try {
            database = DatabaseManager.getInstance().openDatabase();


            StringBuilder sqlString = new StringBuilder();

            sqlString.append("Insert into " + WaterDataHelper.tableName_WaterMonthlyAverages + "(" + WaterDataHelper.Field_UserId + ", " + WaterDataHelper.Field_YEAR + ", " + WaterDataHelper.Field_Month + ", " + WaterDataHelper.Field_AvgConsumedWater_Liter + ", ");
            sqlString.append(WaterDataHelper.Field_AvgConsumedWater_FlOz + ", " + WaterDataHelper.Feild_IsManualRecord + ") ");
            // This produces one row per calendar month of the user's measurements. Year and Month
            // are the text strftime returns, so the month is zero-padded. For example, two rows in
            // one month with 1.5 and 2.5 litres give a single row with an average of 2.0.
            sqlString.append("Select " + WaterDataHelper.Field_UserId + ", strfTime('%Y', " + WaterDataHelper.Field_MeasurementDate + ") AS " + WaterDataHelper.Field_YEAR + ", strfTime('%m', " + WaterDataHelper.Field_MeasurementDate + ") AS " + WaterDataHelper.Field_Month + ", avg(" + WaterDataHelper.Field_WaterConsumed_ltr + ") ");
            sqlString.append(" AS " + WaterDataHelper.Field_AvgConsumedWater_Liter + ", avg(" + WaterDataHelper.Field_WaterConsumed_floz + ")  ");
            // IsAddedManually is not aggregated, so SQLite takes it from one of the rows in the
            // month's group.
            sqlString.append("AS " + WaterDataHelper.Field_AvgConsumedWater_FlOz + ", " + WaterDataHelper.Field_IsAddedManually + " As " + WaterDataHelper.Feild_IsManualRecord + " from " + WaterDataHelper.tableName_WaterMeasurements + " ");
            sqlString.append("Where " + WaterDataHelper.Field_UserId + " = ");
            // Only rows with IncludeInGraph set to 1 are averaged. A NULL IsDeleted counts as not
            // deleted.
            sqlString.append("? and " + WaterDataHelper.Field_IncludeInGraph + " = 1" + " and ifnull(" + WaterDataHelper.Field_IsDeleted + ",0) = 0");
            // Order by 2,3,4 refers to column positions: Year, Month, then the litre average.
            sqlString.append(" Group By strfTime('%Y-%m', " + WaterDataHelper.Field_MeasurementDate + ") Order by 2,3,4");


            sqLiteStatement = database.compileStatement(sqlString.toString());
            int i = 1;
            sqLiteStatement.bindLong(i++, userId);
            // A single executeInsert on an INSERT ... SELECT writes every month row. Its return
            // value is not used.
            sqLiteStatement.executeInsert();
            sqLiteStatement.close();


        } catch (Exception e) {
            log.error(TAG + ":insertWaterMonthlyAverageOfUser" + e.getMessage());
        } finally {
            if (sqLiteStatement != null) {
                sqLiteStatement.close();
            }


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
        SQLiteDatabase database = null;
        Cursor waterAverageCursor = null;

        try {
            database = DatabaseManager.getInstance().openDatabase();
            // The row count only gates the delete. With no average rows for the user, nothing is
            // executed.
            waterAverageCursor = database.rawQuery("Select * from " + WaterDataHelper.tableName_WaterMonthlyAverages + " where " + WaterDataHelper.Field_UserId + "=" + userId, null);

            if (waterAverageCursor.getCount() > 0) {
                // The three arguments fill the placeholders in order: the year of startDate, the
                // month of startDate, then the month of endDate. The user id is an int, so it is
                // concatenated into the SQL directly.
                database.execSQL("Delete from " + WaterDataHelper.tableName_WaterMonthlyAverages + " where (" + "("
                        + WaterDataHelper.Field_YEAR + " = strfTime('%Y', ?) and " + WaterDataHelper.Field_Month + " =strfTime('%m',?)"
                        + " and " + WaterDataHelper.Field_Month + " = strfTime('%m',?)))"
                        + " and " + WaterDataHelper.Field_UserId + " = " + userId,
                        new Object[]{startDate, startDate, endDate});
            }
            waterAverageCursor.close();

        } catch (Exception e) {
            log.error(TAG + ":deleteWaterMonthlyAverageOfUser" + e.getMessage());
        } finally {
            if (waterAverageCursor != null && !waterAverageCursor.isClosed()) {
                waterAverageCursor.close();
            }
            if (database != null && database.isOpen()) {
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

        SQLiteDatabase database = null;
        SQLiteStatement sqLiteStatement = null;

        try {
            database = DatabaseManager.getInstance().openDatabase();
            StringBuilder sqlString = new StringBuilder();
            sqlString.append("Insert into " + WaterDataHelper.tableName_WaterMonthlyAverages + "(" + WaterDataHelper.Field_UserId + ", " + WaterDataHelper.Field_YEAR + ", " + WaterDataHelper.Field_Month + ",");
            sqlString.append(WaterDataHelper.Field_AvgConsumedWater_Liter + ", " + WaterDataHelper.Field_AvgConsumedWater_FlOz + ", " + WaterDataHelper.Feild_IsManualRecord + ") ");
            sqlString.append("Select " + WaterDataHelper.Field_UserId + ", strfTime('%Y', " + WaterDataHelper.Field_MeasurementDate + ") AS " + WaterDataHelper.Field_YEAR + ", strfTime('%m', " + WaterDataHelper.Field_MeasurementDate + ") AS " + WaterDataHelper.Field_Month + ", ");
            sqlString.append("avg(" + WaterDataHelper.Field_WaterConsumed_ltr + ")  AS " + WaterDataHelper.Field_AvgConsumedWater_Liter + ", avg(" + WaterDataHelper.Field_WaterConsumed_floz + ")  ");
            sqlString.append("AS " + WaterDataHelper.Field_AvgConsumedWater_FlOz + ", " + WaterDataHelper.Field_IsAddedManually + " As " + WaterDataHelper.Feild_IsManualRecord + " from " + WaterDataHelper.tableName_WaterMeasurements + " where ");
            // This rebuilds at most two months: the month of startDate and the month of endDate,
            // or a single month when both fall in the same one. Both strings must be in a form
            // SQLite's strftime can parse; otherwise strftime yields NULL and no rows match.
            sqlString.append("((strfTime('%Y', " + WaterDataHelper.Field_MeasurementDate+ ") = strfTime('%Y', ?) and strfTime('%m', " + WaterDataHelper.Field_MeasurementDate+ ") =strfTime('%m', ?))");
            sqlString.append(" or (strfTime('%Y', " + WaterDataHelper.Field_MeasurementDate + ") == strfTime('%Y', ?) and strfTime('%m', " + WaterDataHelper.Field_MeasurementDate+ ") = strfTime('%m', ?)))");
            sqlString.append(" and " + WaterDataHelper.Field_UserId + " = ?");
            sqlString.append(" and " + WaterDataHelper.Field_IncludeInGraph+ " = 1" + " and ifnull(" + WaterDataHelper.Field_IsDeleted + ",0) = 0");
            sqlString.append(" Group By strfTime('%Y-%m', " + WaterDataHelper.Field_MeasurementDate + ") Order by 2,3,4");

            sqLiteStatement = database.compileStatement(sqlString.toString());
            int i = 1;
            // The binding order must follow the placeholders: startDate for year and month,
            // endDate for year and month, then the user id last.
            sqLiteStatement.bindString(i++, startDate);
            sqLiteStatement.bindString(i++, startDate);
            sqLiteStatement.bindString(i++, endDate);
            sqLiteStatement.bindString(i++, endDate);
            sqLiteStatement.bindLong(i++, userId);
            log.info("inside TMMonthly",startDate+endDate);
            sqLiteStatement.executeInsert();

        } catch (Exception e) {
            log.error(TAG + ":insertWaterMonthlyAverageOfUser", e.getMessage());
        } finally {
            if (sqLiteStatement != null) {
                sqLiteStatement.close();
            }


            if (database != null && database.isOpen()) {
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
        Cursor waterCursor = null;
        int unitValue = 0;
        String unitString = "";
        SQLiteDatabase database = null;
        try {
            database = DatabaseManager.getInstance().openDatabase();
            // This reads the settings of Constants.USER_ID, not of a parameter. An empty string
            // comes back when there is no settings row or the query throws.
            waterCursor = database.rawQuery("Select " + WaterDataHelper.Field_WaterUnit + " From " + WaterDataHelper.tableName_WaterSettings + " where " + WaterDataHelper.Field_UserId + "=" + Constants.USER_ID, null);
            if (waterCursor != null && waterCursor.getCount() > 0) {
                waterCursor.moveToFirst();
                unitValue = waterCursor.getInt(waterCursor.getColumnIndex(WaterDataHelper.Field_WaterUnit));
                // 0 stands for liters, anything else for fluid ounces
                if (unitValue == 0) {
                    // These strings must match the ones updateWaterUnit and insertWaterSetting use
                    // for the display unit.
                    unitString = "Liter";
                } else {
                    unitString = "fl.oz";
                }
                // The normal path closes the cursor here. The finally block covers the exception
                // path.
                waterCursor.close();
            }

        } catch (Exception e) {
            log.error(TAG + "_getWaterUnit ", e);
        } finally {
            if (waterCursor != null && !waterCursor.isClosed()) {
                waterCursor.close();
            }
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();

            }
        }
        return unitString;
    }

    /**
     * Method is used to update the water unit.
     *
     * @param waterUnit Water Unit
     * @return number of updated rows
     */
    public int updateWaterUnit(String waterUnit) {
        SQLiteDatabase database = null;
        String whereCondition;
        Cursor cursor = null;
        Date currentDate = null;
        String updatedSource = "";
        String source = "";
        ContentValues values = null;
        int updateCount = 0;
        try {
            database = DatabaseManager.getInstance().openDatabase();
            cursor = database.rawQuery("Select " + WaterDataHelper.Field_Source + " from " +
                    WaterDataHelper.tableName_WaterSettings + " Where " + WaterDataHelper.Field_UserId + "=" + Constants.USER_ID, null);
            if (cursor != null && cursor.moveToFirst()) {
                currentDate = new Date();
                // This sets the time zone on the shared static formatter, so UpdatedDate and
                // GlobalTime are written in UTC. The change also stays in effect for every other
                // user of that formatter.
                Constants.DATE_FORMAT_YYYYMMDDTHHMMSS.setTimeZone(TimeZone.getTimeZone("UTC"));
                source = cursor.getString(cursor.getColumnIndex(WaterDataHelper.Field_Source));
                values = new ContentValues();
                // The in-memory display unit is changed before the update runs, so it holds the
                // new value even when no settings row exists or the update fails. Only the exact
                // string "Liter" maps to the litre id; any other string is stored as fl_oz.
                Constants.DisplayUnitWater = waterUnit;

                // find the unit id
                int unitValue = waterUnit.equals("Liter") ? Enumeration.WaterUnit.Liter.getValue() : Enumeration.WaterUnit.fl_oz.getValue();
                values.put(WaterDataHelper.Field_WaterUnit, unitValue);
                // Both columns are formatted from the same currentDate, so UpdatedDate and
                // GlobalTime always hold equal values.
                values.put(WaterDataHelper.Field_UpdatedDate, Constants.DATE_FORMAT_YYYYMMDDTHHMMSS.format(currentDate));
                values.put(WaterDataHelper.Field_GlobalTime, Constants.DATE_FORMAT_YYYYMMDDTHHMMSS.format(currentDate));
                updatedSource = getUpdatedSource(source, WaterDataHelper.PREFIX_WATERSETTING);
                values.put(WaterDataHelper.Field_UpdatedSource, updatedSource);

                whereCondition = WaterDataHelper.Field_UserId + "=" + Constants.USER_ID;
                // This returns the number of rows changed. It stays 0 when the user has no
                // settings row, because this block is then skipped.
                updateCount = database.update(WaterDataHelper.tableName_WaterSettings, values, whereCondition, null);
            }
            cursor.close();
        } catch (Exception e) {
            log.error(TAG + "_updateWaterUnit", e);
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
                // IS_NEW_TASK is set to true in both branches, so it is set after every call,
                // whether the update succeeded or not.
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
        SQLiteDatabase database = null;
        int waterUnitId = 0;
        long insertCount = 0;
        Date currentDate = null;
        ContentValues values = null;
        try {
            database = DatabaseManager.getInstance().openDatabase();
            // IMPERIAL selects fl_oz and any other format selects litres. The display string on
            // the next lines is chosen the same way, so it matches the stored id.
            waterUnitId= Constants.METRIC_FORMAT.equals(Constants.IMPERIAL) ? Enumeration.WaterUnit.fl_oz.getValue() : Enumeration.WaterUnit.Liter.getValue();
            currentDate = new Date();
            Constants.DisplayUnitWater = Constants.METRIC_FORMAT.equals(Constants.IMPERIAL) ? "fl.oz" : "Liter";
            Constants.DATE_FORMAT_YYYYMMDDTHHMMSS.setTimeZone(TimeZone.getTimeZone("UTC"));

            values = new ContentValues();
            values.put(WaterDataHelper.Field_WaterUnit, waterUnitId);
            values.put(WaterDataHelper.Field_CreatedDate, Constants.DATE_FORMAT_YYYYMMDDTHHMMSS.format(currentDate));
            values.put(WaterDataHelper.Field_GlobalTime, Constants.DATE_FORMAT_YYYYMMDDTHHMMSS.format(currentDate));
            values.put(WaterDataHelper.Field_Source, getSource(Utilities.getRecordNumber(getMeasurementSettingMaxValue()), WaterDataHelper.PREFIX_WATERSETTING));
            values.put(WaterDataHelper.Field_UserId, Constants.USER_ID);
            values.put(WaterDataHelper.Field_IsNewRecord, true);
            // The insert returns the new row id, or -1 when the row is not written, and that value
            // replaces the unit id as the return value. The unit id (or 0) is returned only when
            // an exception is thrown before this point.
            insertCount = database.insert(WaterDataHelper.tableName_WaterSettings, null, values);
            // on failure the last value held (the unit id) is returned instead
            waterUnitId = (int) insertCount;
        } catch (Exception e) {
            log.error(TAG + "_insertWaterSetting", e);
        } finally {
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return waterUnitId;
    }
	
	
}
