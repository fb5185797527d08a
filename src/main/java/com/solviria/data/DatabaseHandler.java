/*
 * An SQLiteOpenHelper for one table of daily activity and sleep totals, keyed by an autoincrement
 * PrimaryKey; onCreate builds the table when the database is first opened. DailyReadSetData
 * selects one watch's rows for one year and turns each into a Data_Daily that keeps the row's key.
 */
package com.solviria.data;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The analog watch's own store: one row of daily totals per watch (MAC address) and day, the day
 * written as "yy-MM-dd" like Decode_Daily does.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "AnalogWatch.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_DAILY = "DailyData";

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_DAILY + " (PrimaryKey INTEGER PRIMARY KEY AUTOINCREMENT, Device_ID TEXT, Date TEXT,"
				+ " Distance INTEGER, Step INTEGER, Calories INTEGER, DeepSleepTime INTEGER, LightSleepTime INTEGER,"
				+ " WakeUpTime INTEGER, ActiveTime INTEGER)");
	}

	/**
	 * Empty, so raising DATABASE_VERSION would leave the existing table exactly as it is.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * The daily rows of one watch in the given two-digit year, oldest first.
	 */
	public ArrayList<Data_Daily> DailyReadSetData(String macAddress, String year) {
		ArrayList<Data_Daily> dailyData = new ArrayList<Data_Daily>();
		SQLiteDatabase db = getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT PrimaryKey, Date, Distance, Step, Calories, DeepSleepTime, LightSleepTime, WakeUpTime, ActiveTime FROM "
				+ TABLE_DAILY + " WHERE Device_ID = ? AND Date LIKE ? ORDER BY Date", new String[]{macAddress, year + "-%"});
		try {
			while (cursor.moveToNext()) {
				// Column indexes follow the SELECT list: 0 is the key, 1 is Date, and 2 to 8 are
				// the totals in the order the constructor takes them.
				Data_Daily daily = new Data_Daily(cursor.getString(1), cursor.getInt(2), cursor.getInt(3), cursor.getInt(4),
						cursor.getInt(5), cursor.getInt(6), cursor.getInt(7), cursor.getInt(8));
				daily.SetPrimaryKey(cursor.getInt(0));
				dailyData.add(daily);
			}
		} finally {
			// Closed in finally so a failing row does not leave the cursor open; the helper keeps
			// the database itself open.
			cursor.close();
		}
		return dailyData;
	}
}
