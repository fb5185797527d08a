/*
 * Hands out one shared writable SQLiteDatabase through a process-wide manager and counts the
 * callers using it. initializeInstance must run before getInstance. Each openDatabase raises the
 * count and reopens through the helper when the count goes from 0 to 1 or the connection is
 * missing or closed. Each closeDatabase lowers the count and closes the connection when it reaches
 * zero.
 */
package com.obbetia.connect.healthmanager.data.dbmanager;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * DatabaseManager shares one database connection between all data helpers. It is initialized
 * once with the DatabaseHelper; every openDatabase() is paired with one closeDatabase(), and the
 * connection is closed when the last user releases it.
 */
public class DatabaseManager {

    /**
     * The date of the rows shipped in the database: a first synchronization downloads everything
     * that changed after it.
     */
    private static final String LAST_DB_SYNC_DATE = "1990-01-01T00:00:00.000";

    private static DatabaseManager instance;
    private static SQLiteOpenHelper mDatabaseHelper;

    /**
     * Number of openDatabase calls not yet matched by closeDatabase; it never drops below zero.
     */
    private int mOpenCounter;
    private SQLiteDatabase mDatabase;

    /** A new helper starts a new manager, so that its database is the one opened from then on. */
    public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
        // Passing the same helper again keeps the manager and its open count, while a different
        // helper gets a fresh manager whose count starts at zero.
        if (instance == null || helper != mDatabaseHelper) {
            instance = new DatabaseManager();
        }
        mDatabaseHelper = helper;
    }

    /**
     * @throws IllegalStateException when initializeInstance has not been called yet
     */
    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(DatabaseManager.class.getSimpleName()
                    + " is not initialized, call initializeInstance(..) method first.");
        }
        return instance;
    }

    public static String getLastDBSyncDate() {
        return LAST_DB_SYNC_DATE;
    }

    public synchronized SQLiteDatabase openDatabase() {
        mOpenCounter++;
        if (mOpenCounter == 1 || mDatabase == null || !mDatabase.isOpen()) {
            mDatabase = mDatabaseHelper.getWritableDatabase();
        }
        return mDatabase;
    }

    public synchronized void closeDatabase() {
        if (mOpenCounter > 0) {
            mOpenCounter--;
        }
        // An extra close with no matching open still reaches this check with the count at zero, so
        // it closes the connection again.
        if (mOpenCounter == 0 && mDatabase != null) {
            mDatabase.close();
        }
    }
}
