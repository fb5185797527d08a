/*
 * Reads and writes a user's medication data in the local SQLite database: the Medication list,
 * per-dose MedicationTaken entries, MeasurementMedicationRef links, and locale-specific lookup
 * lists for strength, dose and how-taken units. Most queries scope rows to the current user
 * through the shared Constants.USER_ID, or an explicit userId argument, and treat IsDeleted=0 as a
 * live row. Deletes are soft updates that set IsDeleted=1 with a local and a UTC timestamp and a
 * rebuilt UpdatedSource. Most methods bracket their work with
 * DatabaseManager.getInstance().openDatabase() and closeDatabase(), and map cursor rows into
 * Medication or MedicationTaken objects. The manage*History methods serialise one row through
 * CommonDataHelper.getJSONString and append it to SynchronizationQueue;
 * deleteMedicationTakenRecord calls one itself, while the other write methods queue nothing.
 */
package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.obbetia.connect.healthmanager.core.json.MedicationTaken;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no data state of its own beyond the Context; each call opens the database, works, and
 * closes it again, so instances can be reused across calls.
 */
public class MedicationDataHelper {
    private static final Logger log = LoggerFactory
            .getLogger(MedicationDataHelper.class);
    /**
     * Used to read the device locale in getSelectedMedicationData(String) and passed to
     * CommonDataHelper.getJSONString when queueing sync records.
     */
    private Context context;

    public MedicationDataHelper(Context context)
    {
        this.context=context;
    }

    /* get list of medication*/
    public ArrayList<Medication> getMedicationData() {
        // Lists the current user's live medications, sorted by name with NOCASE collation so
        // 'aspirin' and 'Aspirin' sort next to each other; returns an empty list, never null, when
        // no row matches.
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        // The array order matters: columns[0] to columns[3] are read back by position in the loop
        // below.
        String columns[] = new String[]{"MedicationId", "MedicationName", "ReasonForTaking", "Note"};
        Cursor cursor = null;

        // IsDeleted is compared with the bound value '0', so a row whose IsDeleted is NULL is not
        // listed here, unlike the ifnull form used in isNameExistsCheck.
        cursor = database.query("Medication", columns, "UserId=? AND IsDeleted=?", new String[]{Constants.USER_ID + "", "0"}, null, null,
                "MedicationName COLLATE NOCASE");
        ArrayList<Medication> medicationsList = new ArrayList<>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                medicationsList = new ArrayList<>();
                while (cursor.moveToNext()) {
                    Medication medication = new Medication();
                    medication.setMedicationId(cursor.getInt(
                            cursor.getColumnIndex(columns[0])));
                    medication.setMedicationName(cursor.getString(
                            cursor.getColumnIndex(columns[1])));
                    medication.setReasonForTaking(cursor.getString(
                            cursor.getColumnIndex(columns[2])));
                    medication.setNote(cursor.getString(
                            cursor.getColumnIndex(columns[3])));
                    medicationsList.add(medication);
                }
            }
            // The cursor is closed before the database so that the handle is released last.
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return medicationsList;
    }

    /* get selected medication*/
    public ArrayList<Medication> getSelectedMedicationData(int medicationId, boolean isNotification) {
        // isNotification switches both the table and the key: true reads MedicationTaken by
        // MedicationTakenId, false reads Medication by MedicationId, with the same ten columns
        // selected from either table. There is no user or IsDeleted filter here, so a soft-deleted
        // row is still returned.
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = null;
        cursor = database.query(isNotification ? "MedicationTaken" : "Medication", new String[]{"MedicationName", "Strength", "StrengthUnit", "Dose", "DoseUnit", "HowTaken", "HowOftenTaken", "ReasonForTaking", "Note", "Source"},
                isNotification ? "MedicationTakenId=?" : "MedicationId=?", new String[]{medicationId + ""}, null, null, null);
        // Stays null when no row matches, so callers must check for null rather than for an empty
        // list; otherwise the list holds exactly one entry built from the first row.
        ArrayList<Medication> medicationsList = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                medicationsList = new ArrayList<>();
                Medication medication = new Medication();
                medication.setMedicationName(cursor.getString(cursor.getColumnIndex("MedicationName")));
                medication.setStrength(cursor.getDouble(cursor.getColumnIndex("Strength")));
                medication.setStrengthUnit(cursor.getString(cursor.getColumnIndex("StrengthUnit")));
                medication.setDoseValue(cursor.getDouble(cursor.getColumnIndex("Dose")));
                medication.setDoseUnit(cursor.getString(cursor.getColumnIndex("DoseUnit")));
                medication.setHowTaken(cursor.getString(cursor.getColumnIndex("HowTaken")));
                medication.setHowOftenTaken(cursor.getString(cursor.getColumnIndex("HowOftenTaken")));
                medication.setReasonForTaking(cursor.getString(cursor.getColumnIndex("ReasonForTaking")));
                medication.setNote(cursor.getString(cursor.getColumnIndex("Note")));
                medication.setSource(cursor.getString(cursor.getColumnIndex("Source")));

                medicationsList.add(medication);
            }
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return medicationsList;
    }

    /* get display text of a lookup value for the device locale*/
    public String getSelectedMedicationData(String medicationData) {
        // Returns the localized DisplayText for a lookup Value, using the device locale rather
        // than Constants.LANGUAGE used by the other lookup methods; returns null when no row
        // matches, and reads only the first row when several do.
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Cursor cursor;
        String localeTemp = context.getResources().getConfiguration().locale.toString();
        // Locale.toString gives forms like 'en_US'; the underscore is replaced to get 'en-US',
        // which is then compared to Culture case-insensitively, so a stored 'EN-us' also matches.
        String strUserLocaleName = localeTemp.replace("_", "-");
        String where = "UPPER(culture)=UPPER(?) and Value = ?";
        cursor = database.query("LookupDetails", new String[]{"DisplayText"}, where,
                new String[]{strUserLocaleName, String.valueOf(medicationData)},
                null, null, null);
        String displayText = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                displayText = cursor.getString(0);
            }
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return displayText;
    }

    /* update row in medication table*/
    public int updateMedicationRecord(int id, ContentValues initialValues, String medicationName) {
        // Returns 0 without writing when the new name clashes with another live medication of the
        // user; otherwise returns the number of rows whose MedicationId equals id. initialValues
        // must carry a MedicationName entry, because the name check calls toString on it.
        int rowsAffected = 0;
        // medicationName is the name before editing; when the new name equals it, the duplicate
        // scan is skipped and the update goes ahead.
        if (!isNameExistsCheck(initialValues, medicationName)) {
            SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
            // The id is placed straight into the WHERE text and no UserId condition is added, so
            // the row is matched by MedicationId alone.
            rowsAffected = database.update("Medication", initialValues, "MedicationId" + "=" + id, null);
            DatabaseManager.getInstance().closeDatabase();
        }
        return rowsAffected;
    }

    /* Update row in medication_taken table*/
    public int updateMedicationTakenRecord(ContentValues contentValues, int medicationTakenId) {
        // Updates one MedicationTaken row by its id; any exception is logged and 0 is returned,
        // and closeDatabase runs in the finally block either way.
        SQLiteDatabase mDatabase = null;
        int rowsAffected = 0;
        try {
            mDatabase = DatabaseManager.getInstance().openDatabase();
            rowsAffected = mDatabase.update("MedicationTaken", contentValues, "MedicationTakenId" + " = ?",
                    new String[]{medicationTakenId + ""});
        } catch (Exception e) {
            log.error("ContentValues", "updateMedicationTakenRecord", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return rowsAffected;
    }

    /* check whether medication name is exists in medication table or not */
    public boolean isNameExistsCheck(ContentValues contentValues, String editTableName) {
        // Exact, case-sensitive comparison: keeping the current name is never treated as a
        // duplicate, and 'Aspirin' differs from 'aspirin'. insertMedicationRecord passes "", so on
        // insert only an empty new name skips the scan.
        if (contentValues.get("MedicationName").toString().equals(editTableName)) {
            return false;
        }
        boolean isNameExists = false;
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try {
            database = DatabaseManager.getInstance().openDatabase();
            // ifnull treats a NULL IsDeleted as live, so such rows take part in the duplicate
            // check.
            cursor = database.query("Medication", new String[]{"MedicationName"},
                    " ifnull(IsDeleted,0)=0 AND UserId = ? ", new String[]{Constants.USER_ID + ""}, null, null, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    // Names are compared in Java, one row at a time, and the loop stops at the
                    // first match; a NULL stored name makes equals throw, and the catch then logs
                    // it and returns the flag as set so far.
                    while (cursor.moveToNext()) {
                        if (cursor.getString(0).equals(contentValues.get("MedicationName").toString())) {
                            isNameExists = true;
                            break;
                        }
                    }
                }
                cursor.close();
            }
        } catch (Exception e) {
            log.error("MedicationDataHelper_isNameExistsCheck ", e);
        } finally {
            // Closes the cursor when an exception skipped the close inside the try block.
            if ((cursor != null) && (!cursor.isClosed())) {
                cursor.close();
            }
            // closeDatabase is called only when a handle was obtained and is still open.
            if (database != null && database.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return isNameExists;
    }

    /* queue a medication record for synchronization*/
    public void manageHistory(int medicationId) {
        // Queues with Resync 0.
        manageHistory(medicationId, 0);
    }

    public void manageHistory(int medicationId, int resync) {
        // Reads the whole Medication row by id, converts the cursor to a JSON string, and inserts
        // a SynchronizationQueue row tagged with the user, the table name and the resync flag. The
        // queue row is inserted even when no Medication row matched; RecordData then holds
        // whatever getJSONString returns for an empty cursor.
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = database.rawQuery("Select * from Medication Where MedicationId=" + medicationId, null);
        String jsonObject = CommonDataHelper.getJSONString(context, cursor);
        ContentValues contentValues = new ContentValues();
        contentValues.put("UserId", Constants.USER_ID);
        contentValues.put("TableName", "Medication");
        contentValues.put("RecordData", jsonObject);
        contentValues.put("Resync", resync);
        database.insert("SynchronizationQueue", null, contentValues);
        // The cursor is closed only after getJSONString has consumed it.
        if (cursor != null && !cursor.isClosed()) cursor.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /* insert row in medication table */
    public int insertMedicationRecord(ContentValues values) {
        // Returns the new row id cast to int, 0 when the name already exists for the user, and -1
        // if SQLiteDatabase.insert itself fails.
        int medicationId = 0;
        if (!isNameExistsCheck(values, "")) {
            SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
            // The name check runs before the database is opened here, and isNameExistsCheck opens
            // and closes its own handle.
            medicationId = (int) database.insert("Medication", null, values);
            DatabaseManager.getInstance().closeDatabase();
        }
        return medicationId;
    }

    /* get maximum number of medication Id used in Medication table */
    public int getMedicationMaxValue() {
        // Returns the highest MedicationId across all users' rows, not only the current user's.
        SQLiteDatabase database;
        database = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = database.rawQuery("select max(MedicationId) from Medication", null);
        int maxValue = 0;
        if (cursor != null) {
            // An aggregate without GROUP BY yields exactly one row, so this branch is taken even
            // on an empty table, where max() is NULL.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                maxValue = cursor.getInt(0);
            }
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return maxValue;
    }

    /*delete a row from medication table*/
    public void deleteMedicationRecord(int medicationId) {
        // Soft-deletes one live Medication row: it reads the row's Source, then sets IsDeleted=1,
        // UpdatedDate, GlobalTime and UpdatedSource. Nothing is written when the id is missing or
        // already deleted. Unlike deleteMedicationTakenRecord, it sets no DeletedDate and queues
        // no sync record.
        SQLiteDatabase database;
        Cursor cursor;
        database = DatabaseManager.getInstance().openDatabase();
        String[] columns = new String[]{"MedicationId", "Source"};
        cursor = database.query("Medication", columns, "MedicationId=? AND IsDeleted=0", new String[]{String.valueOf(medicationId)}
                , null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                String medicationSource = cursor.getString(cursor.getColumnIndex("Source"));
                Date currentDate = new Date();
                // UpdatedDate uses the 'yyyy-MM-dd HH:mm:ss' pattern in the device's default time
                // zone.
                SimpleDateFormat localDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String deletedDate = localDate.format(currentDate);
                // GlobalTime is the same instant in UTC with milliseconds and a 'T' separator;
                // Locale.US keeps the digits ASCII whatever the device language.
                SimpleDateFormat gloabalDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
                gloabalDate.setTimeZone(TimeZone.getTimeZone("UTC"));
                String globalTime = gloabalDate.format(currentDate);
                // Keeps Source from the first 'MED' onward and prefixes the app type/version and
                // device id, so a Source of 'X1MED42' becomes APP_TYPE_AND_VERSION + APP_DEVICE_ID
                // + 'MED42'. Source must contain 'MED': otherwise indexOf gives -1 and substring
                // throws, and a NULL Source throws as well.
                String dataSubString = medicationSource.substring(medicationSource.indexOf("MED"), medicationSource.length());
                String sourceInfo = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + dataSubString;
                ContentValues cv = new ContentValues();
                cv.put("IsDeleted", 1);
                cv.put("UpdatedDate", deletedDate);
                cv.put("GlobalTime", globalTime);
                cv.put("UpdatedSource", sourceInfo);
                // The update matches MedicationId only; the IsDeleted=0 filter was applied by the
                // query above.
                database.update("Medication", cv, "MedicationId" + "=" + medicationId, null);

            }
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    /* get strength unit*/
    public String[] getStrengthUnit() {
        // Returns the DisplayText of every live lookup row under LookupMasterId 1 whose Culture
        // matches Constants.LANGUAGE case-insensitively.
        SQLiteDatabase database;
        Cursor cursor;
        String languageCode = Constants.LANGUAGE;
        database = DatabaseManager.getInstance().openDatabase();
        // The language code is written into the SQL text as a quoted literal, so it must not
        // contain a single quote.
        String where = "LookupMasterId=1 AND IsDeleted=0 AND UPPER(Culture)=UPPER('" + languageCode + "')";
        // There is no ORDER BY; getStrengthValue and getStrengthValue(int) run the same filter, so
        // position i in each refers to the same lookup row only while SQLite returns the rows in
        // the same order for both queries.
        cursor = database.query("LookupDetails", new String[]{"DisplayText"}, where, null,
                null, null, null);
        int cursorCount = 0;
        if (cursor != null) {
            cursorCount = cursor.getCount();
        }
        // The array is sized from the row count, so zero rows give an empty array rather than
        // null.
        String[] strengthUnit = new String[cursorCount];
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int i = 0;
                // Walks the cursor from the first row until isAfterLast, filling slots 0 to
                // count-1 in cursor order.
                while (!cursor.isAfterLast()) {
                    strengthUnit[i] = cursor.getString(cursor.getColumnIndex("DisplayText"));
                    i++;
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return strengthUnit;
    }

    /* get strength value*/
    public String[] getStrengthValue() {
        // Returns the stored Value of the same LookupMasterId 1 rows, index-aligned with
        // getStrengthUnit as long as row order matches.
        SQLiteDatabase database;
        Cursor cursor;
        String languageCode = Constants.LANGUAGE;
        database = DatabaseManager.getInstance().openDatabase();
        String where = "LookupMasterId=1 AND IsDeleted=0 AND UPPER(Culture)=UPPER('" + languageCode + "')";
        cursor = database.query("LookupDetails", new String[]{"Value"}, where, null,
                null, null, null);
        int cursorCount = 0;
        // The getCount guard gives the same result as a plain null check, since a count of 0
        // leaves the array size at 0.
        if (cursor != null && cursor.getCount() > 0) {
            cursorCount = cursor.getCount();
        }
        String[] strengthValue = new String[cursorCount];
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int i = 0;
                while (!cursor.isAfterLast()) {
                    strengthValue[i] = cursor.getString(cursor.getColumnIndex("Value"));
                    i++;
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return strengthValue;
    }

    /* get strength value */
    public String getStrengthValue(int index) {
        // Returns the Value at position index of the LookupMasterId 1 rows, or "" when index is
        // negative or past the end; for example, with two rows, index 1 returns the second Value
        // and index 2 returns "".
        SQLiteDatabase database;
        Cursor cursor;
        String languageCode = Constants.LANGUAGE;
        database = DatabaseManager.getInstance().openDatabase();
        String where = "LookupMasterId=1 AND IsDeleted=0 AND UPPER(Culture)=UPPER('" + languageCode + "')";
        cursor = database.query("LookupDetails", new String[]{"Value"}, where, null,
                null, null, null);
        String strengthValue = "";
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int i = 0;
                while (!cursor.isAfterLast()) {
                    // Counts rows until the requested position and stops at it, so rows after it
                    // are never read.
                    if (index == i) {
                        strengthValue = cursor.getString(cursor.getColumnIndex("Value"));
                        break;
                    }
                    i++;
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return strengthValue;
    }

    /* get how taken unit */
    public String[] getHowTakenUnit() {
        // Same pattern as getStrengthUnit but for LookupMasterId 3, returning DisplayText values.
        SQLiteDatabase database;
        Cursor cursor;
        String languageCode = Constants.LANGUAGE;
        database = DatabaseManager.getInstance().openDatabase();
        String where = "LookupMasterId=3 AND IsDeleted=0 AND UPPER(Culture)=UPPER('" + languageCode + "')";
        cursor = database.query("LookupDetails", new String[]{"DisplayText"}, where, null,
                null, null, null);
        int cursorCount = 0;
        if (cursor != null && cursor.getCount() > 0) {
            cursorCount = cursor.getCount();
        }
        String[] howTakenUnit = new String[cursorCount];

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int i = 0;
                while (!cursor.isAfterLast()) {
                    howTakenUnit[i] = cursor.getString(cursor.getColumnIndex("DisplayText"));
                    i++;
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return howTakenUnit;
    }

    /* get how taken value*/
    public String[] getHowTakenValue() {
        // Returns the Value column of the LookupMasterId 3 rows, meant to line up by position with
        // getHowTakenUnit under the same row-order condition.
        SQLiteDatabase database;
        Cursor cursor;
        String languageCode = Constants.LANGUAGE;
        database = DatabaseManager.getInstance().openDatabase();
        String where = "LookupMasterId=3 AND IsDeleted=0 AND UPPER(Culture)=UPPER('" + languageCode + "')";
        cursor = database.query("LookupDetails", new String[]{"Value"}, where, null,
                null, null, null);
        int cursorCount = 0;
        if (cursor != null) {
            cursorCount = cursor.getCount();
        }
        String[] howTakenValue = new String[cursorCount];
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int i = 0;
                while (!cursor.isAfterLast()) {
                    howTakenValue[i] = cursor.getString(cursor.getColumnIndex("Value"));
                    i++;
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return howTakenValue;
    }

    /* get how taken value */
    public String getHowTakenValue(int index) {
        // Positional lookup in the LookupMasterId 3 rows; "" when index is out of range.
        SQLiteDatabase database;
        Cursor cursor;

        String languageCode = Constants.LANGUAGE;
        database = DatabaseManager.getInstance().openDatabase();
        String where = "LookupMasterId=3 AND IsDeleted=0 AND UPPER(Culture)=UPPER('" + languageCode + "')";
        cursor = database.query("LookupDetails", new String[]{"Value"}, where, null,
                null, null, null);
        String howTakenValue = "";
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int i = 0;

                while (!cursor.isAfterLast()) {
                    if (index == i) {
                        howTakenValue = cursor.getString(cursor.getColumnIndex("Value"));
                        break;
                    }
                    i++;
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return howTakenValue;
    }

    /* get dose unit */
    public String[] getDoseUnit() {
        // Same pattern for LookupMasterId 2, returning DisplayText values.
        SQLiteDatabase database;
        Cursor cursor;
        String languageCode = Constants.LANGUAGE;
        database = DatabaseManager.getInstance().openDatabase();
        String where = "LookupMasterId=2 AND IsDeleted=0 AND UPPER(Culture)=UPPER('" + languageCode + "')";
        cursor = database.query("LookupDetails", new String[]{"DisplayText"}, where, null,
                null, null, null);
        int cursorCount = 0;
        if (cursor != null) {
            cursorCount = cursor.getCount();
        }
        String[] doseUnit = new String[cursorCount];

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int i = 0;

                while (!cursor.isAfterLast()) {
                    doseUnit[i] = cursor.getString(cursor.getColumnIndex("DisplayText"));
                    i++;
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return doseUnit;
    }

    /* get dose value */
    public String[] getDoseValue() {
        // Returns the Value column of the LookupMasterId 2 rows, in the same query order as
        // getDoseUnit.
        SQLiteDatabase database;
        Cursor cursor;
        String languageCode = Constants.LANGUAGE;
        database = DatabaseManager.getInstance().openDatabase();
        String where = "LookupMasterId=2 AND IsDeleted=0 AND UPPER(Culture)=UPPER('" + languageCode + "')";
        cursor = database.query("LookupDetails", new String[]{"Value"}, where, null,
                null, null, null);
        int cursorCount = 0;
        if (cursor != null) {
            cursorCount = cursor.getCount();
        }
        String[] doseValue = new String[cursorCount];
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int i = 0;
                while (!cursor.isAfterLast()) {
                    doseValue[i] = cursor.getString(cursor.getColumnIndex("Value"));
                    i++;
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return doseValue;
    }

    /* get dose value */
    public String getDoseValue(int index) {
        // Positional lookup in the LookupMasterId 2 rows; "" when index is out of range or no rows
        // match.
        SQLiteDatabase database;
        Cursor cursor;
        String languageCode = Constants.LANGUAGE;
        database = DatabaseManager.getInstance().openDatabase();
        String where = "LookupMasterId=2 AND IsDeleted=0 AND UPPER(Culture)=UPPER('" + languageCode + "')";
        cursor = database.query("LookupDetails", new String[]{"Value"}, where, null,
                null, null, null);
        String doseValue = "";
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int i = 0;
                while (!cursor.isAfterLast()) {
                    if (index == i) {
                        doseValue = cursor.getString(cursor.getColumnIndex("Value"));
                        break;
                    }
                    i++;
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return doseValue;
    }

    /* get count of non-deleted rows of the user in medication table*/
    public int countMedicationRecords() {
        // Uses the same filter as getMedicationData(), so the count equals that list's size: rows
        // with a NULL IsDeleted are not counted.
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        int count = 0;
        Cursor cursor = null;
        cursor = database.query("Medication", new String[]{"MedicationId"}, "UserId=? AND IsDeleted=?",
                new String[]{Constants.USER_ID + "", "0"}, null, null, null);
        if (cursor != null) {
            // The count comes from the cursor size rather than a COUNT(*) query.
            count = cursor.getCount();
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return count;
    }

    /* Fill the list items with details from medication table */
    public ArrayList<Medication> setMedicationData(ArrayList<Medication> medicationArrayList) {
        // Fills each given Medication in place from its live Medication row and returns the same
        // list instance. Entries with no live row are left unchanged, and the name and note are
        // not refreshed.
        SQLiteDatabase database;
        database = DatabaseManager.getInstance().openDatabase();
        for (Medication medication : medicationArrayList) {
            // Runs one query per list entry while a single database handle stays open across the
            // whole loop.
            Cursor cursor = database.rawQuery("Select * from Medication where IsDeleted=0 AND MedicationId=" +
                    medication.getMedicationId(), null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // Only the first matching row is read for each entry.
                    medication.setDoseValue(cursor.getDouble(cursor.getColumnIndex("Dose")));
                    medication.setDoseUnit(cursor.getString(cursor.getColumnIndex("DoseUnit")));
                    medication.setHowTaken(cursor.getString(cursor.getColumnIndex("HowTaken")));
                    medication.setHowOftenTaken(cursor.getString(cursor.getColumnIndex("HowOftenTaken")));
                    medication.setReasonForTaking(cursor.getString(cursor.getColumnIndex("ReasonForTaking")));
                    medication.setStrength(cursor.getDouble(cursor.getColumnIndex("Strength")));
                    medication.setStrengthUnit(cursor.getString(cursor.getColumnIndex("StrengthUnit")));
                    medication.setSource(cursor.getString(cursor.getColumnIndex("Source")));
                    cursor.moveToNext();
                }
                cursor.close();
            }
        }
        DatabaseManager.getInstance().closeDatabase();
        return medicationArrayList;
    }

    /* Get the maximum number of value used from MeasurementMedicationRef Id in MeasurementMedicationRef table */
    public int getMedicationRefMaxValue() {
        // Returns the highest MeasurementMedicationId in MeasurementMedicationRef across all
        // users.
        SQLiteDatabase database;
        database = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = database.rawQuery("select max(MeasurementMedicationId) from MeasurementMedicationRef", null);
        int maxValue = 0;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                maxValue = cursor.getInt(0);
            }
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return maxValue;

    }

    /* get the maximum number of value used from MedicationTakenId in MedicationTaken table */
    public int getMedicationTakenMaxValue() {
        // Returns the highest MedicationTakenId in MedicationTaken across all users.
        int maxValue = 0;
        SQLiteDatabase database;
        Cursor cursor;
        database = DatabaseManager.getInstance().openDatabase();
        cursor = database.rawQuery("select max(MedicationTakenId) from MedicationTaken", null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                maxValue = cursor.getInt(0);
            }
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return maxValue;
    }

    /* insert a row in MedicationTaken*/
    public int insertMedicationTakenRecord(ContentValues values, Medication medication, String medicationTakenDate, String medicationTakenTime) {
        // Returns 0 when the same medication name is already logged as taken at the same time for
        // the user, the new row id cast to int on success, and -1 if insert fails. Any exception
        // is logged and 0 is returned.
        long id = 0;
        try {
            SQLiteDatabase mDatabase = DatabaseManager.getInstance().openDatabase();
            // The duplicate check reuses the open handle and leaves it open, so both steps run
            // under one open/close pair.
            boolean duplicate = isDuplicateMedication(mDatabase, medicationTakenDate, medicationTakenTime, medication);
            if (duplicate) {
                // The finally block still runs on this early return, so the database is closed
                // here as well.
                return 0;
            }
            id = mDatabase.insert("MedicationTaken", null, values);
        } catch (Exception e) {
            log.error("ContentValues", "insertMedicationTakenRecord", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return (int) id;
    }

    /* get updated source */
    public String getUpdatedSource(String source) {
        // Returns null or "" unchanged. When source contains 'MET', it returns the app
        // type/version and device id followed by source from the first 'MET' onward, so 'abcMET7'
        // becomes APP_TYPE_AND_VERSION + APP_DEVICE_ID + 'MET7'. Any other value is returned as
        // is.
        if (TextUtils.isEmpty(source)) {
            return source;
        } else if (source.contains("MET")) {
            return String.format("%s%s%s", Constants.APP_TYPE_AND_VERSION, Constants.APP_DEVICE_ID, source.substring(source.indexOf("MET"), source.length()));
        }
        return source;
    }

    /* Check whether medication is already available or not before inserting */
    public boolean isDuplicateMedication(SQLiteDatabase database, String medicationTakenDate, String medicationTakenTime, Medication medication) {
        // Counts the current user's live MedicationTaken rows with the same MedicationName and
        // MedicationTakenTime; the query filters only on these two values, not on
        // medicationTakenDate. The caller owns the database handle, and this method does not close
        // it.
        String QUERY_MEDICATION_TAKEN_DATA = "select Count(*) from MedicationTaken where UserId = " + Constants.USER_ID + " and MedicationName = ?"
                + " and MedicationTakenTime = ? and ifnull(IsDeleted,0) = 0";
        Cursor cursor = database.rawQuery(QUERY_MEDICATION_TAKEN_DATA,
                new String[]{String.valueOf(medication.getMedicationName()), String.valueOf(medicationTakenTime)});
        boolean duplicate = false;
        if (cursor != null) {
            // COUNT(*) always returns one row, so the decision rests on the count value alone.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                int count = cursor.getInt(0);
                if (count > 0) {
                    duplicate = true;
                }
            }
            cursor.close();
        }
        return duplicate;
    }

    /* queue a MedicationTaken record for synchronization*/
    public void manageTakenHistory(int medicationTakenId) {
        // Queues with Resync 0.
        manageTakenHistory(medicationTakenId, 0);
    }

    public void manageTakenHistory(int medicationTakenId, int resync) {
        // Same steps as manageHistory but for a MedicationTaken row, tagged with the table name
        // 'MedicationTaken'.
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = database.rawQuery("Select * from MedicationTaken Where MedicationTakenId=" + medicationTakenId, null);
        String jsonObject = CommonDataHelper.getJSONString(context, cursor);
        ContentValues contentValues = new ContentValues();
        contentValues.put("UserId", Constants.USER_ID);
        contentValues.put("TableName", "MedicationTaken");
        contentValues.put("RecordData", jsonObject);
        contentValues.put("Resync", resync);
        database.insert("SynchronizationQueue", null, contentValues);
        if (cursor != null && !cursor.isClosed()) cursor.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /* queue a MeasurementMedicationRef record for synchronization*/
    public void manageMedicationRefHistory(int measurementMedicationRefId, int resync) {
        // Same steps for a MeasurementMedicationRef row, keyed by MeasurementMedicationId and
        // tagged with the table name 'MeasurementMedicationRef'.
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = database.rawQuery("Select * from MeasurementMedicationRef Where MeasurementMedicationId=" + measurementMedicationRefId, null);
        String jsonObject = CommonDataHelper.getJSONString(context, cursor);
        ContentValues contentValues = new ContentValues();
        contentValues.put("UserId", Constants.USER_ID);
        contentValues.put("TableName", "MeasurementMedicationRef");
        contentValues.put("RecordData", jsonObject);
        contentValues.put("Resync", resync);
        database.insert("SynchronizationQueue", null, contentValues);
        if (cursor != null && !cursor.isClosed()) cursor.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /* get last 3 medication names from measurement data and medication taken data*/
    public ArrayList<Medication> getMedicationTakenRef(int userId) {
        // Returns at most three medications of the user ordered by globaltime, newest first, drawn
        // from both measurement links and taken doses; an empty list comes back when nothing
        // matches or the query fails.
        ArrayList<Medication> medicationlist = new ArrayList<>();
        String columns[] = new String[]{"MedicationId", "MedicationName"};
        // Each branch joins on live medications of userId and groups to one row per medication id.
        // UNION removes only rows that are equal in all three columns, so one medication can fill
        // two of the three slots when its two globaltime values differ.
        String QUERY_MEDICATION_TAKEN_REF = "select * from (select mtr.medicationid as MedicationId, m.medicationname as MedicationName, mtr.globaltime as globaltime \n" +
                "from measurementmedicationref mtr\n" +
                "join medication m on m.medicationid =  mtr.medicationid and m.isdeleted = 0 and m.userid = " + userId + " and mtr.userid = " + userId + "\n" +
                "group by m.medicationid \n" +
                " union\n" +
                " select mt.medicationid as MedicationId, m.medicationname as MedicationName, mt.globaltime as globaltime \n" +
                "from medicationtaken mt\n" +
                "join medication m on m.medicationid =  mt.medicationid and m.isdeleted = 0 and m.userid = " + userId + " and mt.userid = " + userId + "\n" +
                "group by m.medicationid ) order by globaltime desc limit 3";
        SQLiteDatabase database = null;
        Cursor cursor = null;
        try {
            database = DatabaseManager.getInstance().openDatabase();
            cursor = database.rawQuery(QUERY_MEDICATION_TAKEN_REF, null);
            if(cursor != null && cursor.getCount() > 0){
                // Reads columns by alias, so the inner aliases MedicationId and MedicationName
                // must stay as they are.
                while (cursor.moveToNext()) {
                    Medication medication = new Medication();
                    medication.setMedicationId(cursor.getInt(cursor.getColumnIndex(columns[0])));
                    medication.setMedicationName(cursor.getString(
                            cursor.getColumnIndex(columns[1])));
                    medicationlist.add(medication);
                }
            }
        } catch (Exception e) {
            log.error("ContentValues", "getMedicationTakenRef()", e);
        } finally {
            if ((cursor != null) && (!cursor.isClosed())) {
                cursor.close();
            }
            // closeDatabase is skipped only when openDatabase threw before a handle was assigned.
            if (database != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return medicationlist;
    }

    /* get taken medication data based on MedicationTakenId */
    public ArrayList<MedicationTaken> getMedicationTakenById(int medicationTakenId) {
        // Reads one MedicationTaken row by id, restricted to the current user; returns null when
        // nothing matches, otherwise a one-element list. Soft-deleted rows are not excluded.
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        String columns[] = new String[]{"MedicationName", "Strength", "StrengthUnit", "Dose", "DoseUnit", "HowTaken", "HowOftenTaken",
                "ReasonForTaking", "Note", "Source", "MedicationTakenId", "MedicationTakenDate",
                "MedicationTakenTime", "MedicationId", "MedicationSource"};

        Cursor cursor = database.query("MedicationTaken", columns, "MedicationTakenId=? AND UserId=?", new String[]{medicationTakenId + "", String.valueOf(Constants.USER_ID)},
                null, null, null);
        ArrayList<MedicationTaken> medicationsTakenList = null;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                medicationsTakenList = new ArrayList<>();
                MedicationTaken medicationTaken = new MedicationTaken();
                // Values are read through the columns array by index, e.g. columns[10] is
                // MedicationTakenId and columns[13] is MedicationId, so reordering the array
                // changes which field each setter receives.
                medicationTaken.setMedicationTakenId(cursor.getInt(cursor.getColumnIndex(columns[10])));
                medicationTaken.setMedicationName(cursor.getString(cursor.getColumnIndex(columns[0])));
                medicationTaken.setStrength(cursor.getDouble(cursor.getColumnIndex(columns[1])));
                medicationTaken.setStrengthUnit(cursor.getString(cursor.getColumnIndex(columns[2])));
                medicationTaken.setDose(cursor.getDouble(cursor.getColumnIndex(columns[3])));
                medicationTaken.setDoseUnit(cursor.getString(cursor.getColumnIndex(columns[4])));
                medicationTaken.setHowTaken(cursor.getString(cursor.getColumnIndex(columns[5])));
                medicationTaken.setHowOftenTaken(cursor.getString(cursor.getColumnIndex(columns[6])));
                medicationTaken.setReasonForTaking(cursor.getString(cursor.getColumnIndex(columns[7])));
                medicationTaken.setNote(cursor.getString(cursor.getColumnIndex(columns[8])));
                medicationTaken.setSource(cursor.getString(cursor.getColumnIndex(columns[9])));
                medicationTaken.setMedicationDate(cursor.getString(cursor.getColumnIndex(columns[11])));
                medicationTaken.setMedicationTime(cursor.getString(cursor.getColumnIndex(columns[12])));
                medicationTaken.setMedicationId(cursor.getInt(cursor.getColumnIndex(columns[13])));
                medicationTaken.setMedicationSource(cursor.getString(cursor.getColumnIndex(columns[14])));
                medicationsTakenList.add(medicationTaken);
            }
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return medicationsTakenList;
    }

    /* update taken medication data based on MedicationTakenId */
    public int updateMedicationTakenRecord(ContentValues contentValues, String takenDate, String takenTime, int medicationTakenId) {
        // Updates one MedicationTaken row by id with contentValues only; errors are logged and 0
        // is returned.
        SQLiteDatabase mDatabase = null;
        int rowsAffected = 0;
        try {
            mDatabase = DatabaseManager.getInstance().openDatabase();
            rowsAffected = mDatabase.update("MedicationTaken", contentValues, "MedicationTakenId" + " = ?",
                    new String[]{medicationTakenId + ""});

        } catch (Exception e) {
            log.error("ContentValues", "updateMedicationTakenRecord", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        return rowsAffected;
    }
    /* get source */
    public String getSource(String source) {
        // Builds APP_TYPE_AND_VERSION + APP_DEVICE_ID + 'MET' + source. The 'MET' marker is what
        // getUpdatedSource and deleteMedicationTakenRecord search for to put a fresh device prefix
        // in front.
        return String.format("%s%s%s%s", Constants.APP_TYPE_AND_VERSION, Constants.APP_DEVICE_ID, "MET", source);
    }
    /* delete a record in taken medication*/
    public void deleteMedicationTakenRecord(int medicationTakenId) {
        // Soft-deletes one live MedicationTaken row by setting IsDeleted, UpdatedDate, DeletedDate
        // (same local timestamp), GlobalTime in UTC and UpdatedSource, then queues it for sync.
        // Nothing happens when the id is missing or already deleted.
        SQLiteDatabase database;
        Cursor cursor;
        database = DatabaseManager.getInstance().openDatabase();
        String[] columns = new String[]{"MedicationTakenId", "Source"};
        cursor = database.query("MedicationTaken", columns, "MedicationTakenId=? AND IsDeleted=0", new String[]{String.valueOf(medicationTakenId)}
                , null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                String medicationSource = cursor.getString(cursor.getColumnIndex("Source"));
                Date currentDate = new Date();
                SimpleDateFormat localDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                String deletedDate = localDate.format(currentDate);
                SimpleDateFormat gloabalDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);
                gloabalDate.setTimeZone(TimeZone.getTimeZone("UTC"));
                String globalTime = gloabalDate.format(currentDate);
                // Source must contain 'MET', or substring receives -1 and throws; a source built
                // by getSource always contains it.
                String dataSubString = medicationSource.substring(medicationSource.indexOf("MET"), medicationSource.length());
                String sourceInfo = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + dataSubString;
                ContentValues cv = new ContentValues();
                cv.put("IsDeleted", 1);
                cv.put("UpdatedDate", deletedDate);
                cv.put("DeletedDate", deletedDate);
                cv.put("GlobalTime", globalTime);
                cv.put("UpdatedSource", sourceInfo);
                database.update("MedicationTaken", cv, "MedicationTakenId" + "=" + medicationTakenId, null);
                // The row is queued after the update, so the serialised record already carries
                // IsDeleted=1. manageTakenHistory opens and closes the database while this
                // method's own handle is still held.
                manageTakenHistory(medicationTakenId);
            }
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
    }

    /* get taken medication data */
    public ArrayList<MedicationTaken> getMedicationTakenData() {
        // Returns every MedicationTaken row in the table, with no user or IsDeleted filter and no
        // ORDER BY; the list is empty when the table is.
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        String columns[] = new String[]{"MedicationName", "Strength", "StrengthUnit", "Dose", "DoseUnit", "HowTaken", "HowOftenTaken",
                "ReasonForTaking", "Note", "Source", "MedicationTakenId", "MedicationTakenDate", "MedicationTakenTime"};
        Cursor cursor = database.query("MedicationTaken", columns, null, null, null, null, null);
        ArrayList<MedicationTaken> medicationTakenList = new ArrayList<>();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                // A do-while loop is used because moveToFirst has already positioned on the first
                // row.
                if (cursor.moveToFirst()) {
                    do {
                        MedicationTaken medicationTaken = new MedicationTaken();
                        medicationTaken.setMedicationTakenId(cursor.getInt(cursor.getColumnIndex(columns[10])));
                        medicationTaken.setMedicationName(cursor.getString(cursor.getColumnIndex(columns[0])));
                        medicationTaken.setStrength(cursor.getDouble(cursor.getColumnIndex(columns[1])));
                        medicationTaken.setStrengthUnit(cursor.getString(cursor.getColumnIndex(columns[2])));
                        medicationTaken.setDose(cursor.getDouble(cursor.getColumnIndex(columns[3])));
                        medicationTaken.setDoseUnit(cursor.getString(cursor.getColumnIndex(columns[4])));
                        medicationTaken.setHowTaken(cursor.getString(cursor.getColumnIndex(columns[5])));
                        medicationTaken.setHowOftenTaken(cursor.getString(cursor.getColumnIndex(columns[6])));
                        medicationTaken.setReasonForTaking(cursor.getString(cursor.getColumnIndex(columns[7])));
                        medicationTaken.setNote(cursor.getString(cursor.getColumnIndex(columns[8])));
                        medicationTaken.setSource(cursor.getString(cursor.getColumnIndex(columns[9])));

                        medicationTaken.setMedicationDate(cursor.getString(cursor.getColumnIndex(columns[11])));
                        medicationTaken.setMedicationTime(cursor.getString(cursor.getColumnIndex(columns[12])));
                        medicationTakenList.add(medicationTaken);
                    } while (cursor.moveToNext());
                }
            }
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return medicationTakenList;
    }

    /* get medication taken data by MedicationTakenDate */
    public ArrayList<MedicationTaken> getMedicationTakenbyDate(String MedicationTakenDate, int userId) {
        // Matches MedicationTakenDate by exact text equality, so the argument must use the same
        // stored format. Since every row shares that date, the ORDER BY leaves their relative
        // order to SQLite.
        SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
        String selectquery = "Select * From MedicationTaken " +
                "where UserId = " + userId + " and " +
                "MedicationTakenDate= ? " +
                "and ifnull(IsDeleted,0) = 0 " +
                "Order By date(MedicationTakenDate) desc";
        // String.valueOf binds a null date as the text 'null', which then matches no normal row.
        Cursor cursor = database.rawQuery(selectquery, new String[]{String.valueOf(MedicationTakenDate)});
        ArrayList<MedicationTaken> medicationTakenList = new ArrayList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    MedicationTaken medicationTaken = new MedicationTaken();
                    medicationTaken.setMedicationTakenId(cursor.getInt(cursor.getColumnIndex("MedicationTakenId")));
                    medicationTaken.setMedicationName(cursor.getString(cursor.getColumnIndex("MedicationName")));
                    medicationTaken.setStrength(cursor.getDouble(cursor.getColumnIndex("Strength")));
                    medicationTaken.setStrengthUnit(cursor.getString(cursor.getColumnIndex("StrengthUnit")));
                    medicationTaken.setDose(cursor.getDouble(cursor.getColumnIndex("Dose")));
                    medicationTaken.setDoseUnit(cursor.getString(cursor.getColumnIndex("DoseUnit")));
                    medicationTaken.setHowTaken(cursor.getString(cursor.getColumnIndex("HowTaken")));
                    medicationTaken.setHowOftenTaken(cursor.getString(cursor.getColumnIndex("HowOftenTaken")));
                    medicationTaken.setReasonForTaking(cursor.getString(cursor.getColumnIndex("ReasonForTaking")));
                    medicationTaken.setNote(cursor.getString(cursor.getColumnIndex("Note")));
                    medicationTaken.setSource(cursor.getString(cursor.getColumnIndex("Source")));
                    medicationTaken.setMedicationDate(cursor.getString(cursor.getColumnIndex("MedicationTakenDate")));
                    medicationTaken.setMedicationTime(cursor.getString(cursor.getColumnIndex("MedicationTakenTime")));
                    medicationTakenList.add(medicationTaken);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        DatabaseManager.getInstance().closeDatabase();
        return medicationTakenList;
    }
    /* get medication taken for diary */
    public ArrayList<String> getMedicationTakenForDiary(int userId) {
        // Returns each distinct day on which the user has live taken entries, normalised to
        // 'yyyy-MM-dd' by strftime, in no guaranteed order.
        ArrayList<String> medicationTakenDateList = new ArrayList<>();
        Cursor cursor = null;
        try {
            SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
            String QUERY_MEDICATION_TAKEN_DATES = "SELECT DISTINCT strftime('%Y-%m-%d',MedicationTakenDate) FROM MedicationTaken where UserId = '" + userId + "' and ifnull(IsDeleted,0) = 0";
            cursor = database.rawQuery(QUERY_MEDICATION_TAKEN_DATES, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            // strftime returns NULL for values it cannot parse; those rows are
                            // skipped rather than added as null entries.
                            if (!TextUtils.isEmpty(cursor.getString(0))) {
                                medicationTakenDateList.add(cursor.getString(0));
                            }
                        } while (cursor.moveToNext());
                    }
                }
            }
        } catch (Exception e) {
            log.error("MedicationDataHelper_getMedicationTakenForDiary ", e);
        } finally {
            if ((cursor != null) && (!cursor.isClosed())) {
                cursor.close();
            }
            // closeDatabase runs on every path, including after a logged exception.
            DatabaseManager.getInstance().closeDatabase();
        }
        return medicationTakenDateList;
    }

    /* get medication data referenced by the given MeasurementMedicationRef column value */
    public ArrayList<Medication> getMedicationData(String whereClause, int id) {
        // Returns live medications linked through live MeasurementMedicationRef rows, with dose
        // and the localized dose unit text. whereClause is a column name of
        // MeasurementMedicationRef, so whereClause 'MedicationId' with id 7 appends 'and
        // mref.MedicationId = 7'. Errors are logged and the entries collected so far are returned.
        SQLiteDatabase database = null;
        Cursor cursor = null;
        ArrayList<Medication> mMedications = new ArrayList<>();
        try {
            database = DatabaseManager.getInstance().openDatabase();
            // A NULL DoseUnit is joined as 'Tablets', so such rows are kept and get the Tablets
            // DisplayText while their DoseUnit stays NULL. Rows whose unit has no live lookup
            // under the 'DoseUnit' master for Constants.LANGUAGE drop out of the inner joins.
            String QUERY_GET_REFERENCE_DATA = "Select mref.MedicationId, mref.DoseUnit, mref.Dose, m.MedicationName,ld.DisplayText From MeasurementMedicationRef mref " +
                    "join Medication m on m.MedicationId = mref.MedicationId and m.IsDeleted=0 " +
                    "join LookupDetails ld on ld.Value= ifnull(mref.DoseUnit,'Tablets') AND ld.IsDeleted=0 AND UPPER(Culture)=UPPER('" + Constants.LANGUAGE + "') " +
                    "join lookupMaster lm on lm.LookupMasterId = ld.LookupMasterId and lm.isDeleted = 0 and lm.Name = 'DoseUnit' " +
                    "where mref.IsDeleted=0  " +
                    "and mref." + whereClause + " = " + id;
            cursor = database.rawQuery(QUERY_GET_REFERENCE_DATA, null);

            // Any exception in this loop, such as a null cursor, is caught below, and the list is
            // returned as filled so far.
            if (cursor.getCount() != 0 && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    Medication medication = new Medication();
                    medication.setMedicationId(cursor.getInt(cursor.getColumnIndex("MedicationId")));
                    medication.setMedicationName(cursor.getString(cursor.getColumnIndex("MedicationName")));
                    medication.setDoseUnit(cursor.getString(cursor.getColumnIndex("DoseUnit")));
                    medication.setDoseValue(cursor.getDouble(cursor.getColumnIndex("Dose")));
                    medication.setDisplayText(cursor.getString(cursor.getColumnIndex("DisplayText")));
                    mMedications.add(medication);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            log.error("MedicationDataHelper_getMedicationData ", e);
        } finally {
            if ((cursor != null) && (!cursor.isClosed())) {
                cursor.close();
            }
            if (database != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return mMedications;
    }

    /**
     * Lists the current user's live medications whose Source equals medicationSource exactly, with
     * each entry's checked flag set to false; returns an empty list when none match.
     */
    public ArrayList<Medication> getMedications(String medicationSource) {
        ArrayList<Medication> medicationlist = new ArrayList<>();
        Cursor cursor;
        // The query runs on the handle returned by openDatabase, without keeping it in a local
        // variable; closeDatabase below pairs with that open.
        cursor = DatabaseManager.getInstance().openDatabase().query("Medication", new String[]{"MedicationId", "MedicationName"},
                "UserId=? AND IsDeleted=? AND Source=?",
                new String[]{Constants.USER_ID + "", "0", medicationSource}, null, null, null);
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                Medication medication = new Medication();
                medication.setMedicationId(cursor.getInt(cursor.getColumnIndex("MedicationId")));
                medication.setMedicationName(cursor.getString(cursor.getColumnIndex("MedicationName")));
                // Every entry starts unchecked, whatever state earlier lists held.
                medication.setChecked(false);
                medicationlist.add(medication);
                cursor.moveToNext();
            }
        }
        DatabaseManager.getInstance().closeDatabase();
        cursor.close();
        return medicationlist;
    }
}
