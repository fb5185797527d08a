/*
 * Helper used by the app's data layer: it counts and reads rows from the local SQLite database,
 * re-enables language and date-format lookup entries, switches the app locale, and turns database
 * cursors into JSON text. Every database method gets its handle from
 * DatabaseManager.getInstance().openDatabase() and pairs it with one closeDatabase() call on the
 * same singleton. The getJSONString overloads read the cursor's columns in order and build an
 * object by string concatenation. Along the way they rename some columns, add derived fields,
 * reformat times and escape quotes. They also call the private helpers isNumeric,
 * getDeviceDurationBP, getMeasurementTimeWithDate and isInvalidValue.
 */
package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Its instance methods rely on the Context given at construction, while the JSON builders and
 * their helpers are static and take any Context they need as an argument.
 */
public class CommonDataHelper
{
    private static final String TAG = CommonDataHelper.class.getSimpleName();
    private static final Logger log = LoggerFactory.getLogger(CommonDataHelper.class);

    /**
     * Type markers placed inside the pattern strings given to the varargs getJSONString; a pattern
     * that contains both a column name and one of these markers decides how that column is
     * written.
     */
    public static final String TYPE_STRING = "@String@";
    public static final String TYPE_NUMBER = "@Number@";
    public static final String TYPE_DATE = "@DATE@";

    /**
     * Used by changeLocale to apply a locale; the static methods do not touch it.
     */
    private Context mContext;

    public CommonDataHelper(Context context)
    {
        this.mContext = context;
    }

    /**
     * A date picker opens in the device's own locale (true); afterwards the app returns to the
     * user's language (false).
     */
    public void changeLocale(boolean forDatePicker)
    {
        // Resources.getSystem() gives the system configuration, so its locale is the device
        // setting rather than the locale the app may have set on its own resources.
        if (forDatePicker)
            Utilities.setLocale(Resources.getSystem().getConfiguration().locale, mContext);
        else
            Utilities.setLocale(Constants.LANGUAGE, mContext);
    }

    /**
     * Counts the rows of the given table whose given column equals the given user id.
     */
    public int getCounterForTable(int userID, String TABLE_NAME, String COLUMN_NAME)
    {
        // Stays 0 when no row matches or when the query throws, so a caller cannot tell an error
        // from an empty result.
        int counter = 0;
        SQLiteDatabase mDatabase = DatabaseManager.getInstance().openDatabase();

        Cursor cursor = null;
        try
        {
            // The table and column names are joined into the SQL text, so they must be valid
            // identifiers; only the user id is bound, as text, so userID 7 becomes the argument
            // "7".
            cursor = mDatabase.query(TABLE_NAME,
                    new String[]{"ID"},
                    COLUMN_NAME + "=?",
                    new String[]{userID + ""}, null, null, null);
            // The cursor is closed here on success, and the finally block closes it again only if
            // it is still open, which covers an exception thrown between query and close.
            if (cursor != null)
            {
                if (cursor.getCount() > 0 && cursor.moveToFirst())
                {
                    counter = cursor.getCount();
                }
                cursor.close();
            }
        }
        catch (Exception e)
        {
            log.error("getCounterForTable() - ",e);
        }
        finally
        {
            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }

            // closeDatabase runs only if the handle is still open, so an open call that did not
            // yield an open database is not paired with a close.
            if (mDatabase != null && mDatabase.isOpen())
            {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return counter;
    }

    /**
     * Counts all rows of DeviceClientDetails; the parameters are not used.
     */
    public int getCounterForDeviceClientDetail(int userID, String TABLE_NAME, String COLUMN_NAME)
    {
        int counter = 0;
        SQLiteDatabase mDatabase = DatabaseManager.getInstance().openDatabase();
        // The DeviceClientRelationshipID column only gives the query something to select; the
        // result is the row count of the whole table, for example 3 rows gives 3.
        Cursor shipmentLinkCursor = mDatabase.rawQuery("select DeviceClientRelationshipID from DeviceClientDetails", null);
        if (shipmentLinkCursor != null)
        {
            if (shipmentLinkCursor.getCount() > 0)
            {
                shipmentLinkCursor.moveToFirst();
                counter = shipmentLinkCursor.getCount();
            }
            shipmentLinkCursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return counter;
    }

    public String getRateAppValue(String type, String key)
    {
        // Returned as "" when no row matches or the query fails; a matching row whose Value is
        // NULL returns null.
        String value = "";
        SQLiteDatabase mDatabase = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        try
        {
            // Rows whose IsDeleted is NULL fail "IsDeleted=0" in SQL and are skipped; with several
            // matches the first row of an unordered result is used.
            cursor = mDatabase.query("AppConfig", new String[]{"Value"}, "Type=? AND Key=? AND IsDeleted=0",
                    new String[]{type, key}, null, null, null);
            if (cursor != null)
            {
                if (cursor.getCount() > 0 && cursor.moveToFirst())
                {
                    value = cursor.getString(cursor.getColumnIndex("Value"));
                }
                cursor.close();
            }
        }
        catch (Exception e)
        {
            log.error(TAG, "getRateAppValue()", e);
        }
        finally
        {
            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }

            if (mDatabase != null && mDatabase.isOpen())
            {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return value;
    }

    public void updateLookUpDetailsForLanguages()
    {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try
        {

            // Sets IsDeleted to 0 on the five culture entries of lookup master 9, so rows outside
            // this list keep their current flag.
            String query = "Update LookupDetails set IsDeleted = 0 where lookupmasterId = 9 And (value = 'es-ES' or value = 'it-IT' or value = 'fr-FR' or value = 'nl-NL' or value = 'sv-SE')";
            SQLiteStatement updateLookup = db.compileStatement(query);
            updateLookup.execute();

            // AND binds tighter than OR in SQL, so this reads as (master 4 and 'dd-MM-yyyy') or
            // (master 4 and 'yyyy-MM-dd'), and both date formats are re-enabled. The two
            // statements run one after the other without a transaction, so if the first throws,
            // the second never runs.
            String queryIsDelete = "Update LookupDetails set IsDeleted = 0 where lookupmasterId = 4 And Value = 'dd-MM-yyyy' OR lookupmasterId = 4 And Value = 'yyyy-MM-dd'";
            SQLiteStatement updateIsDelete = db.compileStatement(queryIsDelete);
            updateIsDelete.execute();
        }
        catch (Exception e)
        {
            log.error(TAG, "updateLookUpDetailsForLanguages()", e);
        }
        finally
        {
            if (db != null && db.isOpen())
            {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    public void updateLookUpDetailsForHMLanguages()
    {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try
        {

            // Same as updateLookUpDetailsForLanguages, but with a longer culture list that also
            // takes in 'en-US' and 'de-DE'; the date-format statement that follows is identical.
            String query = "Update LookupDetails set IsDeleted = 0 where lookupmasterId = 9 And (value = 'es-ES' or value = 'it-IT' or value = 'fr-FR' or value = 'nl-NL' or value = 'sv-SE' or value = 'pl-PL' or " +
                    "value = 'pt-PT' or value = 'da-DK' or value = 'fi-FI' or value = 'cs-CZ' or value = 'sl-SI' or value = 'hu-HU' or value = 'ro-RO' or value = 'sk-SK' or value = 'el-GR' or value = " +
                    "'bg-BG' or value = 'en-US' or value = 'de-DE')";
            SQLiteStatement updateLookup = db.compileStatement(query);
            updateLookup.execute();

            String queryIsDelete = "Update LookupDetails set IsDeleted = 0 where lookupmasterId = 4 And Value = 'dd-MM-yyyy' OR lookupmasterId = 4 And Value = 'yyyy-MM-dd'";
            SQLiteStatement updateIsDelete = db.compileStatement(queryIsDelete);
            updateIsDelete.execute();
        }
        catch (Exception e)
        {
            log.error(TAG, "updateLookUpDetailsForLanguages()", e);
        }
        finally
        {
            if (db != null && db.isOpen())
            {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    public static String getJSONString(Context context, Cursor mCursor)
    {
        // By Java overload resolution, a call with no extra arguments lands here, and this one
        // passes "" as the table name, so the TemperatureMeasurements branch never applies.
        return getJSONString(context,mCursor,"");
    }

    /**
     * With exactly one String after the cursor, Java picks this fixed-arity overload before the
     * varargs one, so that argument is always read as a table name, never as a pattern.
     */
    public static String getJSONString(Context context, Cursor mCursor, String tableName)
    {
        String jsonData = null;
        // Returns null for a null or empty cursor. Every row is written into the same single
        // object, so with several rows the same keys appear more than once.
        if (mCursor != null && mCursor.getCount() >= 1)
        {
            mCursor.moveToFirst();
            jsonData = "{";

            // Keys and string values are wrapped in backslash-quote pairs, so the result is JSON
            // escaped to sit inside another JSON string: a row with Weight 70 and Name x gives
            // {\"Weight\":70,\"Name\":\"x\"}.
            while (!mCursor.isAfterLast())
            {
                int cols = mCursor.getColumnCount();

                for (int i = 0; i < cols; i++)
                {
                    String colName = mCursor.getColumnName(i);

                    if (colName != null)
                    {
                        String value = mCursor.getString(i);

                        if (value != null)
                        {
                            // Decides whether the value is written bare or in quotes: "70" and
                            // "-3.5" are written bare, while "1e5" or "5." fail isNumeric and are
                            // quoted.
                            if(isNumeric(value))
                            {
                                // The id is written as it is, and a DeviceDuration string is added
                                // after it by looking up the current user's duration setting; id 0
                                // gives "RESTOFTHEDAY".
                                if (colName.equals("DeviceClassDurationSettingId"))
                                {
                                    jsonData += "\\\""+colName + "\\\":" + value + ",";
                                    jsonData += "\\\"DeviceDuration\\\":\\\"" + getDeviceDurationBP(Integer.parseInt(value), context) + "\\\",";
                                }
                                else if(colName.equals("SugarLevel_mgdl"))
                                {
                                    jsonData += "\\\"SugarLevelMgDL\\\":" + value + ",";
                                    // Integer.parseInt throws NumberFormatException for a decimal
                                    // text such as "105.5", which isNumeric accepts, and nothing
                                    // in this method catches it.
                                    int invalidValue = isInvalidValue(Integer.parseInt(value));
                                    jsonData += "\\\"IsInvalidData\\\":" + invalidValue + ",";

                                }
                                else if(colName.equals("SugarLevel_mmol"))
                                {
                                    jsonData += "\\\"SugarLevelMMOLL\\\":" + value + ",";
                                }
                                else if(colName.equals("IsTrusted"))
                                {
                                    jsonData += "\\\"isTrusted\\\":" + value + ",";
                                }
                                else if(colName.equals("ScaleFirmwareVersion"))
                                {
                                    jsonData += "\\\"scaleVersion\\\":" + value + ",";
                                }
                                else if(colName.equals("BTFirmwareVersion"))
                                {
                                    jsonData += "\\\"firmwareVersion\\\":" + value + ",";
                                }
                                else if(colName.equals("BetteryLevel"))
                                {
                                    jsonData += "\\\"batteryLevel\\\":" + value + ",";
                                }
                                else if(colName.equals("NoOfCreatedUsers"))
                                {
                                    jsonData += "\\\"NoOfUsers\\\":" + value + ",";
                                }
                                else if(colName.equals("BetteryLevel"))
                                {
                                    jsonData += "\\\"batteryLevel\\\":" + value + ",";
                                }
                                else if(colName.equals("DailyCalConsumption"))
                                {
                                    jsonData += "\\\"DailyKKcal\\\":" + value + ",";
                                }
                                else
                                {
                                    jsonData += "\\\"" + colName + "\\\":" + value + ",";
                                }
                            }
                            else
                            {
                                // Only when the table name is TemperatureMeasurements does
                                // MeasurementTime keep a value, reformatted with a T separator;
                                // other tables write MeasurementTime as null and put the
                                // reformatted time only in MeasurementTimeWithDate.
                                if(colName.equals("MeasurementTime") && tableName.equals("TemperatureMeasurements"))
                                {
                                    jsonData += "\\\"MeasurementTime\\\":\\\"" + getMeasurementTimeWithDate(value) + "\\\",";
                                    jsonData += "\\\"MeasurementTimeWithDate\\\":\\\"" + getMeasurementTimeWithDate(value) + "\\\",";
                                }
                                else if(colName.equals("MeasurementTime"))
                                {
                                    jsonData += "\\\"" + colName + "\\\":null,";
                                    jsonData += "\\\"MeasurementTimeWithDate\\\":\\\"" + getMeasurementTimeWithDate(value) + "\\\",";
                                }
                                else if(colName.equals("DeviceName"))
                                {
                                    jsonData += "\\\"deviceName\\\":" + "\\\""+value+"\\\"" + ",";
                                }
                                else if(colName.equals("DailyCalConsumption"))
                                {
                                    jsonData += "\\\"DailyKKcal\\\":" + value + ",";
                                }
                                else if(colName.equals("DeviceClassJSON"))
                                {
                                    // Each double quote inside the stored text becomes three
                                    // backslashes and a quote, escaping it one level deeper than
                                    // the outer keys, so the embedded JSON stays inside its
                                    // escaped string.
                                    jsonData += "\\\""+"DeviceClassJSON"+ "\\\":" + "\\\"" + value.replace("\"","\\\\\\\"") + "\\\"" + ",";
                                }
                                else if(colName.equals("Goal"))
                                {
                                    jsonData += "\\\""+"Goal"+ "\\\":" + "\\\"" + value.replace("\"","\\\\\\\"") + "\\\"" + ",";
                                }
                                else if(colName.equals("ScaleSettings"))
                                {
                                    jsonData += "\\\""+"ScaleSettings"+ "\\\":" + "\\\"" + value.replace("\"","\\\\\\\"") + "\\\"" + ",";
                                }
                                else if(colName.equals("AdvancedScaleSettings"))
                                {
                                    jsonData += "\\\""+"AdvancedScaleSettings"+ "\\\":" + "\\\"" + value.replace("\"","\\\\\\\"") + "\\\"" + ",";
                                }
                                else if(colName.equals("WaterDetails")||colName.equals("DrinkPlan"))
                                {
                                    jsonData += "\\\"" + colName + "\\\":" + "\\\"" + value.replace("\"","\\\\\\\"") + "\\\"" + ",";
                                }
                                else
                                {
                                    jsonData += "\\\"" + colName + "\\\":" + "\\\"" + value + "\\\"" + ",";
                                }
                            }
                        }
                        else
                        {
                            // A NULL DailyCalConsumption is still renamed: value is null here, so
                            // the concatenation writes \"DailyKKcal\":null.
                            if(colName.equals("DailyCalConsumption"))
                            {
                                jsonData += "\\\"DailyKKcal\\\":" + value + ",";
                            }
                            else
                            {
                                jsonData += "\\\"" + colName + "\\\":null,";
                            }
                        }
                    }
                }
                mCursor.moveToNext();
            }

            // Removes the comma left by the last field; if no column had a name, the object stays
            // "{}".
            if (jsonData.endsWith(","))
            {
                jsonData = jsonData.substring(0, jsonData.length() - 1);
            }

            jsonData += "}";
        }
        return jsonData;
    }


    /**
     * Reached only with two or more pattern strings or an explicit String array; each pattern
     * combines a column name and a type marker, for example "Created@DATE@dd-MM-yyyy".
     */
    public static String getJSONString(Context context, Cursor mCursor, String... patterns)
    {
        String jsonData = null;
        if (mCursor != null && mCursor.getCount() >= 1)
        {
            mCursor.moveToFirst();
            jsonData = "{";

            while (!mCursor.isAfterLast())
            {
                int cols = mCursor.getColumnCount();

                for (int i = 0; i < cols; i++)
                {
                    String colName = mCursor.getColumnName(i);

                    if (colName != null)
                    {
                        String value = mCursor.getString(i);
                        boolean isDynamicType = false;
                        // For each non-null value, the patterns are checked in order: within a
                        // pattern, the Number marker is tested first, then String, then Date. The
                        // first pattern whose text contains the column name wins, and contains
                        // matches substrings, so a pattern naming "MeasurementTimeWithDate" also
                        // matches a column named "MeasurementTime".
                        if (value != null)
                        {
                            /**
                             * To get dynamic date format and numeric pattern; the first matching pattern wins
                             */
                            for (String pattern : patterns)
                            {
                                /**
                                 * To get Number pattern
                                 */
                                if (pattern.contains(colName) && pattern.contains(TYPE_NUMBER))
                                {
                                    isDynamicType = true;
                                    jsonData += "\\\""+colName + "\\\":" + value + ",";
                                    break;
                                }
                                /**
                                 * To get String pattern
                                 */
                                else if (pattern.contains(colName) && pattern.contains(TYPE_STRING))
                                {
                                    isDynamicType = true;
                                    jsonData += "\\\""+colName + "\\\":\\\"" + value + "\\\",";
                                    break;
                                }
                                /**
                                 * To get Date format
                                 */
                                else if (pattern.contains(colName) && pattern.contains(TYPE_DATE))
                                {
                                    isDynamicType = true;
                                    // The format is the text after the marker:
                                    // "Created@DATE@dd-MM-yyyy" gives "dd-MM-yyyy" in format[1].
                                    // With nothing after the marker, split drops the empty tail,
                                    // format[1] throws, and the raw value is written.
                                    String[] format = pattern.split(TYPE_DATE);
                                    try
                                    {
                                        // A DOB column always gets Constants.DOB in place of its
                                        // stored value, whatever format the pattern names.
                                        if (colName.equals("DOB"))
                                        {
                                            value = Constants.DOB;
                                        }
                                        else
                                        {
                                            // The value is read as epoch milliseconds through
                                            // Double, so "1.5E12" also parses. A non-numeric value
                                            // throws, is logged, and the unformatted value is
                                            // written by the finally block.
                                            Date date = new Date(java.lang.Double.valueOf(value).longValue());
                                            SimpleDateFormat sdf = new SimpleDateFormat(format[1], Locale.getDefault());
                                            value = sdf.format(date);
                                        }
                                    }
                                    catch (Exception e)
                                    {
                                        log.error("getJSONString() - ",e);
                                    }
                                    finally
                                    {
                                        jsonData += "\\\"" + colName + "\\\":\\\"" + value + "\\\",";
                                    }
                                    break;
                                }
                            }


                            // Columns that no pattern claimed fall back to the fixed rules, a
                            // subset of those in the tableName overload.
                            if (!isDynamicType)
                            {
                                if (isNumeric(value))
                                {
                                    if (colName.equals("DeviceClassDurationSettingId"))
                                    {
                                        jsonData += "\\\""+colName + "\\\":" + value + ",";
                                        jsonData += "\\\"DeviceDuration\\\":\\\"" + getDeviceDurationBP(Integer.parseInt(value), context) + "\\\",";
                                    }
                                    else if (colName.equals("SugarLevel_mgdl"))
                                    {
                                        jsonData += "\\\"SugarLevelMgDL\\\":" + value + ",";
                                        int invalidValue = isInvalidValue(Integer.parseInt(value));
                                        jsonData += "\\\"IsInvalidData\\\":" + invalidValue + ",";
                                    }
                                    else if (colName.equals("SugarLevel_mmol"))
                                    {
                                        jsonData += "\\\"SugarLevelMMOLL\\\":" + value + ",";
                                    }
                                    else
                                    {
                                        jsonData += "\\\"" + colName + "\\\":" + value + ",";
                                    }
                                }
                                else
                                {
                                    if (colName.equals("MeasurementTime"))
                                    {
                                        jsonData += "\\\"" + colName + "\\\":null,";
                                        jsonData += "\\\"MeasurementTimeWithDate\\\":\\\"" + getMeasurementTimeWithDate(value) + "\\\",";
                                    }
                                    else
                                    {
                                        jsonData += "\\\"" + colName + "\\\":\\\"" + value + "\\\",";
                                    }
                                }
                            }
                        }
                        else
                        {
                            // A NULL column becomes a JSON null under its own name here, without
                            // the DailyKKcal renaming of the other overload.
                            jsonData += "\\\"" + colName + "\\\":null,";
                        }
                    }
                }
                mCursor.moveToNext();
            }

            if (jsonData.endsWith(","))
            {
                jsonData = jsonData.substring(0, jsonData.length() - 1);
            }

            jsonData += "}";
        }
        return jsonData;
    }

    private static boolean isNumeric(String strNum)
    {
        // Optional sign, optional integer digits, optional dot, then at least one digit: ".5" and
        // "+12" match, while "5.", "" and "1,5" do not.
        return strNum.matches("[-+]?\\d*\\.?\\d+");
    }

    /**
     * Id 0 means "RESTOFTHEDAY" without touching the database. Otherwise the Duration text for
     * Constants.USER_ID and this id is returned, or "" when no row exists.
     */
    private static String getDeviceDurationBP(int durationId, Context context)
    {
        String roundedValue = "";
        if (durationId == 0)
        {
            roundedValue = "RESTOFTHEDAY";
        }
        else
        {
            String[] columns = new String[]
                    {
                            "Duration"
                    };
            SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance().openDatabase();
            // Both ids are bound as text, so user 4 and duration 2 become "4" and "2".
            Cursor cursor = sqLiteDatabase.query("DeviceClassDurationSettings", columns, "UserId=? and DeviceClassDurationSettingId=?", new String[]
                    {
                            Constants.USER_ID + "",
                            durationId + ""
                    }, null, null, null, null);
            if (cursor != null)
            {
                if (cursor.getCount() > 0)
                {
                    cursor.moveToFirst();
                    roundedValue = cursor.getString(cursor.getColumnIndex("Duration"));
                }
                cursor.close();
            }
            DatabaseManager.getInstance().closeDatabase();
        }
        return roundedValue;
    }

    private static String getMeasurementTimeWithDate(String measurementTime)
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        String dateStr = "";
        try
        {
            // DateFormat.parse(String) reads from the start of the text, so "yyyy-MM-dd HH:mm:ss"
            // input comes out as the same value with a T between date and time. A parse failure is
            // logged and gives "".
            Date dateObj = format.parse(measurementTime);
            dateStr = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault()).format(dateObj);
        }
        catch (ParseException e)
        {
            log.error(TAG, "getMeasurementTimeWithDate()", e);
        }
        return dateStr;
    }

    public String getInAppRatingData(String type, String key)
    {
        String rating = "";
        SQLiteDatabase mDatabase = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        try
        {
            // Unlike getRateAppValue, a NULL IsDeleted counts as not deleted through ifnull, and
            // among several matches the one with the lowest AppConfigID is returned. The result is
            // "" when there is no match or an error.
            cursor = mDatabase.rawQuery("Select Value from AppConfig Where Type= ? AND Key= ? AND ifnull(IsDeleted,0) = 0 Order By AppConfigID ASC Limit 1", new String[]{type, key});
            if (cursor != null)
            {
                if (cursor.getCount() > 0 && cursor.moveToFirst())
                {
                    rating = cursor.getString(cursor.getColumnIndex("Value"));
                }
                cursor.close();
            }
        }
        catch (Exception e)
        {
            log.error(TAG + "getInAppRatingData()" + e.getMessage());
        }
        finally
        {
            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
            if (mDatabase != null && mDatabase.isOpen())
            {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return rating;
    }

    private static int isInvalidValue(int value)
    {
        // Returns 0 for readings from 20 to 630 inclusive and 1 otherwise: 19 gives 1, 20 and 630
        // give 0, 631 gives 1.
        if (value >= 20 && value <= 630)
        {
            return 0;
        }
        return 1;
    }

    /**
     * The names of the device classes the supported devices belong to (Enumeration.DeviceClassesName
     * values, for example "Scale"), ordered by class id.
     */
    public ArrayList<String> getDeviceClasses()
    {
        ArrayList<String> deviceClasses = new ArrayList<String>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // For each distinct class id, every enum value with that position and a non-null table
        // name is added in enum order. An id with no such enum value adds nothing.
        Cursor cursor = db.rawQuery("SELECT DISTINCT DeviceClassId FROM Devices ORDER BY DeviceClassId", null);
        while (cursor.moveToNext())
        {
            for (Enumeration.DeviceClassesName deviceClass : Enumeration.DeviceClassesName.values())
            {
                if (deviceClass.getPosition() == cursor.getInt(0) && deviceClass.getTableName() != null)
                {
                    deviceClasses.add(deviceClass.getValue());
                }
            }
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return deviceClasses;
    }

    /**
     * True when the app has texts for this culture (for example "de-DE"), that is lookup rows of it.
     */
    public boolean checkDeviceLocaleSupported(String deviceLocale)
    {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // "_" is replaced by "-" so a Locale.toString() form like "de_DE" matches a stored
        // "de-DE", and UPPER on both sides makes the match case-insensitive. LIMIT 1 keeps the
        // count at 0 or 1.
        Cursor cursor = db.rawQuery("SELECT 1 FROM LookupDetails WHERE UPPER(Culture)=UPPER(?) LIMIT 1",
                new String[]{deviceLocale.replace("_", "-")});
        boolean supported = cursor.getCount() > 0;
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return supported;
    }
}
