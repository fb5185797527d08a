/*
 * Reads and writes per-user diary filter settings in the "DiaryFilters" SQLite table. Each method
 * gets a connection from the DatabaseManager singleton, runs one insert, update or query, and
 * closes the connection through the manager before returning. Callers pass in ready-made
 * ContentValues for writes, while reads return either a one-element list of
 * DiaryFilterSettingsClass, a maximum filter Id, or the first column of a user's row.
 */
package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obbetia.connect.healthmanager.core.json.DiaryFilterSettingsClass;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiaryDataHelper {

    private final Logger log = LoggerFactory.getLogger(DiaryDataHelper.class);
    private static final String TAG = "DiaryDataHelper";
    private Context context;

    /**
     * Returns the new row id cast to int. SQLiteDatabase.insert yields -1 when the insert fails.
     */
    public int insertDairyFilterSettings(ContentValues filterSettingsValues) {

        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance()
                .openDatabase();
        int id = (int) sqLiteDatabase.insert("DiaryFilters",
                null, filterSettingsValues);
        DatabaseManager.getInstance()
                .closeDatabase();
        return id;
    }

    /**
     * Returns the number of rows changed, not a row id. The int user Id is written directly into
     * the where clause, for example 12 becomes "UserId=12".
     */
    public int updateDairyFilterSettings(int userID, ContentValues filterSettingsValues) {
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance()
                .openDatabase();
        int id = sqLiteDatabase.update("DiaryFilters",
                filterSettingsValues,
                "UserId=" + userID,
                null);
        DatabaseManager.getInstance()
                .closeDatabase();
        return id;
    }

    /**
     * Returns null when the user has no row. When the user has rows, the list holds one entry
     * built from the first row only.
     */
    public ArrayList<DiaryFilterSettingsClass> getFilterSettingsData(int userId) {

        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance()
                .openDatabase();
        Cursor cursor = null;
        ArrayList<DiaryFilterSettingsClass> mDiaryEntriesList = null;

        String selection = "UserId=?";
        String[] selectionargs = {"" + userId};

        String[] columns = {"UserId",
                "DiaryFilterSetting",
                "CreatedDate",
                "UpdatedDate",
                "Source"
        };
        cursor = sqLiteDatabase.query("DiaryFilters", columns,
                selection, selectionargs, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                // The list is created only when a row exists, which is why the empty case returns
                // null instead of an empty list.
                mDiaryEntriesList = new ArrayList<DiaryFilterSettingsClass>();
                cursor.moveToFirst();

                DiaryFilterSettingsClass dfsc = new DiaryFilterSettingsClass();
                dfsc.setUserId(cursor.getInt(cursor.getColumnIndex(columns[0])));
                dfsc.setDiaryFilterSetting(cursor.getString(cursor.getColumnIndex(columns[1])));
                dfsc.setCreatedDate(cursor.getString(cursor.getColumnIndex(columns[2])));
                dfsc.setUpdatedDate(cursor.getString(cursor.getColumnIndex(columns[3])));
                dfsc.setSource(cursor.getString(cursor.getColumnIndex(columns[4])));

                mDiaryEntriesList.add(dfsc);
            }
            cursor.close();
        }
        DatabaseManager.getInstance()
                .closeDatabase();
        return mDiaryEntriesList;
    }

    public DiaryDataHelper(Context c) {
        this.context = c;
    }

    /**
     * Returns the highest DiaryFilterID in the table, and keeps 0 if the cursor yields no row.
     */
    public int getDairyFilterMaxValue() {
        Cursor cursorD = null;
        int maxNoteId = 0;
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance()
                .openDatabase();
        cursorD = sqLiteDatabase.rawQuery("select max(DiaryFilterID) from DiaryFilters", null);
        if (cursorD != null) {
            if (cursorD.getCount() > 0) {
                cursorD.moveToFirst();
                maxNoteId = cursorD.getInt(0);
            }
            cursorD.close();
        }
        DatabaseManager.getInstance()
                .closeDatabase();
        return maxNoteId;
    }

    /**
     * Returns the integer in the first table column of the user's first row, or 0 when the user
     * has none.
     */
    public int getUserFilterSetting(int userID) {
        Cursor cursorD = null;
        int DiaryFilterSettings = 0;
        SQLiteDatabase sqLiteDatabase = DatabaseManager.getInstance()
                .openDatabase();
        cursorD = sqLiteDatabase.rawQuery("Select * from DiaryFilters Where UserId=" + userID, null);
        if (cursorD != null) {
            if (cursorD.getCount() > 0) {
                cursorD.moveToFirst();
                // Index 0 refers to the first column of "Select *", so this depends on the table's
                // column order.
                DiaryFilterSettings = cursorD.getInt(0);
            }
            cursorD.close();
        }
        DatabaseManager.getInstance()
                .closeDatabase();

        return DiaryFilterSettings;
    }
}
