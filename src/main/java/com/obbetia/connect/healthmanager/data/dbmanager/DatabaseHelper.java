package com.obbetia.connect.healthmanager.data.dbmanager;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

/**
 * DatabaseHelper is the helper class to handle the database related operations
 */
public class DatabaseHelper extends SQLiteAssetHelper {
    public static final String DB_NAME_WITHOUT_EXT = "Obbetia";
    public static final String DB_EXT = ".db";
    private static final String DATABASE_NAME = DB_NAME_WITHOUT_EXT + DB_EXT;
    /**
     * Raising this number makes SQLiteAssetHelper treat installed databases as outdated and run
     * its upgrade path on the next open.
     */
    private static final int DATABASE_VERSION = 37;
    private static DatabaseHelper instanceDBHelper;

    public synchronized static DatabaseHelper getInstance(Context context) {
        return new DatabaseHelper(context);
    }

    public DatabaseHelper(Context context) {
        // Opens Obbetia.db, which SQLiteAssetHelper copies from the app's assets on first use; null
        // selects the default cursor factory.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
}
