package com.obbetia.connect.healthmanager.data.datahelper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds blood pressure graph data from the Measurements table and the weekly and yearly average
 * tables, one query per call. Each call opens the shared database through DatabaseManager and
 * closes it again in its finally block.
 */
public class BlutDruckDataHelper {

	private static final String TAG;

	private final Logger log = LoggerFactory.getLogger(BlutDruckDataHelper.class);

	/**
	 * This function is used to get blood pressure hourly graph data.
	 * 
	 * @param userId
	 * @param measurementDateTime
	 * @param cHH
	 * @param detailMode
	 * @return
	 */
	public JSONArray[] getBPHourlyGraphData(int userId, String measurementDateTime, int cHH, int detailMode) {
		ArrayList<GraphData> measurementList = new ArrayList<GraphData>();
		SQLiteDatabase mSqLiteDatabase = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = null;
		JSONArray jArrayBloodPressure[] = { new JSONArray(), new JSONArray() };
		HashMap<String, GraphData> geteval = new HashMap<String, GraphData>();
		try {
			String selection = "UserId=" + userId + " AND IsDeleted=0 AND IncludeInGraph"
					+ " = 1 AND date(strftime('%Y-%m-%d', MeasurementDate)) = ?";
			String[] selectionArgs = new String[] { measurementDateTime };
			String groupBy = "strftime('%H', MeasurementTime)";
			String orderBy = "strftime('%H', MeasurementTime)";
			// group by for hour wise
			cursor = mSqLiteDatabase.query("Measurements", new String[] { "avg(Systolic) AS AvgSystolic",
					"avg(Diastolic) AS AvgDiastolic", "strfTime('%Y-%m-%d', MeasurementDate) AS Date",
					"avg(Pulse) AS AvgPulse", "avg(MAD) AS AvgMAD",
					" strftime('%H',MeasurementTime) as Hour",
					"dateTime(MeasurementTime) AS Measurement_DateTime " }, selection, selectionArgs, groupBy, null, orderBy);
			if (cursor != null) {

				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						GraphData mBPGraphData = new GraphData();
						mBPGraphData.setDate(cursor.getString(cursor.getColumnIndex("Date")));
						// Hour comes from strftime('%H') as a two-digit string, for example "07",
						// which parses to 7.
						mBPGraphData.setHour(Integer.valueOf(cursor.getString(cursor.getColumnIndex("Hour"))));
						mBPGraphData.setAvgSystolic(cursor.getInt(cursor.getColumnIndex("AvgSystolic")));
						mBPGraphData.setAvgDiastolic(cursor.getInt(cursor.getColumnIndex("AvgDiastolic")));
						mBPGraphData.setAvgPulse(cursor.getInt(cursor.getColumnIndex("AvgPulse")));
						mBPGraphData.setAvgMAD(cursor.getInt(cursor.getColumnIndex("AvgMAD")));
						// Only hour and minute are formatted below, so the calendar's current date
						// does not matter. The key is "HH:mm", for example hour 7 gives "07:00",
						// which is the same form the output loop looks up.
						Calendar cc = Calendar.getInstance();
						cc.set(Calendar.HOUR_OF_DAY, Integer.valueOf(cursor.getString(cursor.getColumnIndex("Hour"))));
						cc.set(Calendar.MINUTE, 0);
						SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
						// Grouping already yields one row per hour, so the first row stored for a
						// key is the one kept.
						if (!geteval.containsKey(sdf.format(cc.getTime()))) {
							geteval.put(sdf.format(cc.getTime()), mBPGraphData);
						}
						cursor.moveToNext();
					}

					try {
						Calendar cc = Calendar.getInstance();
						for (int i = cHH; i >= 0; i--) {
							cc.set(Calendar.HOUR_OF_DAY, i);
							cc.set(Calendar.MINUTE, 0);
							SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
							JSONObject jSYSObject = new JSONObject();
							String strTime = sdf.format(cc.getTime());
							// The starting slot cHH is labelled "24:00". The i != cHH test below
							// gives it yValue 0 even when that hour has data.
							if (i == cHH) {
								strTime = "24:00";
							}
							jSYSObject.put("xValue", strTime);
							if (geteval.containsKey(sdf.format(cc.getTime())) && i != cHH) {
								if (detailMode == Enumeration.GraphDetailMode.Systole.getValue()) {
									jSYSObject.put("yValue", geteval.get(sdf.format(cc.getTime())).getAvgSystolic());
								} else if (detailMode == Enumeration.GraphDetailMode.DiaStole.getValue()) {
									jSYSObject.put("yValue", geteval.get(sdf.format(cc.getTime())).getAvgDiastolic());
								} else if (detailMode == Enumeration.GraphDetailMode.Pulse.getValue()) {
									jSYSObject.put("yValue", geteval.get(sdf.format(cc.getTime())).getAvgPulse());
								} else {
									JSONObject jMADObject = new JSONObject();
									jMADObject.put("xValue", jSYSObject.get("xValue"));
									jMADObject.put("yValueCandle1", geteval.get(sdf.format(cc.getTime())).getAvgSystolic());
									jMADObject.put("yValueCandle2", geteval.get(sdf.format(cc.getTime())).getAvgDiastolic());
									jSYSObject.put("yValueCandle", jMADObject);
									jSYSObject.put("yValue", geteval.get(sdf.format(cc.getTime())).getAvgPulse());
								}

							} else {
								jSYSObject.put("yValue", 0);
							}

							// The same JSONObject is added to both arrays, so a change to a point
							// in one array shows in the other.
							jArrayBloodPressure[0].put(jSYSObject);

							jArrayBloodPressure[1].put(jSYSObject);

						}

					} catch (JSONException jsonExp) {
						log.error(TAG, "getBPHourlyGraphData:1", jsonExp);
					}

				}

				cursor.close();
			}
		} catch (Exception ex) {
			log.error(TAG, "getBPHourlyGraphData():2", ex);

		} finally {
			// Pairs with openDatabase above, and runs even after an exception, which is caught and
			// logged. Arrays built up to that point are still returned.
			if (mSqLiteDatabase != null && mSqLiteDatabase.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return jArrayBloodPressure;

	}

	/**
	 * This function is used to get blood pressure monthly graph data.
	 * 
	 * @param userId
	 * @param cStartDate
	 * @param cEndDate
	 * @param monthDuration
	 * @param detailMode
	 * @return
	 */
	public JSONArray[] getBPMonthlyGraphData(int userId, String cStartDate, String cEndDate, int monthDuration, int detailMode) {
		ArrayList<GraphData> measurementList = new ArrayList<GraphData>();
		SQLiteDatabase mSqLiteDatabase = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = null;
		JSONArray jArrayBloodPressure[] = { new JSONArray(), new JSONArray() };
		HashMap<String, GraphData> geteval = new HashMap<String, GraphData>();
		try {
			String selection = "UserId=" + userId + " AND IsDeleted=0 AND IncludeInGraph"
					+ " = 1 AND strftime('%Y-%m-%d', MeasurementDate) BETWEEN ? AND ?";
			String[] selectionArgs = new String[] { cStartDate, cEndDate };
			String groupBy = "strftime('%Y-%m', MeasurementDate)";
			String orderBy = "strftime('%Y-%m', MeasurementDate)";
			// group by for month wise
			cursor = mSqLiteDatabase.query("Measurements",
					new String[] { "avg(Systolic) AS AvgSystolic", "avg(Diastolic) AS AvgDiastolic",
							"avg(Pulse) AS AvgPulse", "avg(MAD) AS AvgMAD",
							"strfTime('%m', MeasurementDate) AS Month", "strfTime('%Y', MeasurementDate) AS Year",
							"date(strfTime('%Y', MeasurementDate) || '-' || substr('00' || strfTime('%m', MeasurementDate"
									+ "), -2, 2) || '-01') AS Date" }, selection, selectionArgs, groupBy, null, orderBy);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						GraphData mBPGraphData = new GraphData();
						// Month and Year come back as strings such as "03" and "2021".
						mBPGraphData.setMonth(Integer.valueOf(cursor.getString(cursor.getColumnIndex("Month"))));
						mBPGraphData.setYear(Integer.valueOf(cursor.getString(cursor.getColumnIndex("Year"))));
						mBPGraphData.setAvgSystolic(cursor.getInt(cursor.getColumnIndex("AvgSystolic")));
						mBPGraphData.setAvgDiastolic(cursor.getInt(cursor.getColumnIndex("AvgDiastolic")));
						mBPGraphData.setAvgPulse(cursor.getInt(cursor.getColumnIndex("AvgPulse")));
						mBPGraphData.setAvgMAD(cursor.getInt(cursor.getColumnIndex("AvgMAD")));
						Calendar cc = Calendar.getInstance();
						// first day of month, so that short months do not roll over
						cc.set(Calendar.DAY_OF_MONTH, 1);
						cc.set(Calendar.YEAR, mBPGraphData.getYear());
						cc.set(Calendar.MONTH, mBPGraphData.getMonth() - 1);
						SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_FORMAT_WITHOUT_DAY);
						// The map key uses the same format as the xValue in the output loop, so
						// the lookup only matches while both use DATE_FORMAT_WITHOUT_DAY.
						geteval.put(sdf.format(cc.getTime()), mBPGraphData);
						cursor.moveToNext();
					}
					try {
						SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
						Date dd = inputFormat.parse(cEndDate);
						SimpleDateFormat sdfFullYear = new SimpleDateFormat("yyyy");
						SimpleDateFormat sdfFullMonth = new SimpleDateFormat("MM");
						Calendar cc = Calendar.getInstance();
						// Day 1 is set once before the loop so that changing the month never rolls
						// past a short month's end.
						cc.set(Calendar.DAY_OF_MONTH, 1);
						for (int i = 0; i < monthDuration; i++) {
							int cYear = Integer.parseInt(sdfFullYear.format(dd));
							// Calendar months are 0-based and Calendar is lenient, so negative
							// values roll into earlier years. For example, cEndDate 2021-02-10
							// with i = 2 gives 2 - 2 - 1 = -1, which becomes December 2020.
							int cMonth = Integer.parseInt(sdfFullMonth.format(dd)) - i - 1;
							cc.set(Calendar.MONTH, cMonth);
							cc.set(Calendar.YEAR, cYear);
							SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_FORMAT_WITHOUT_DAY);
							JSONObject jSYSObject = new JSONObject();
							jSYSObject.put("xValue", sdf.format(cc.getTime()));
							if (geteval.containsKey(sdf.format(cc.getTime()))) {
								if (detailMode == Enumeration.GraphDetailMode.Systole.getValue()) {
									jSYSObject.put("yValue", geteval.get(sdf.format(cc.getTime())).getAvgSystolic());
								} else if (detailMode == Enumeration.GraphDetailMode.DiaStole.getValue()) {
									jSYSObject.put("yValue", geteval.get(sdf.format(cc.getTime())).getAvgDiastolic());
								} else if (detailMode == Enumeration.GraphDetailMode.BPPulse.getValue()) {
									jSYSObject.put("yValue", geteval.get(sdf.format(cc.getTime())).getAvgPulse());
								} else {
									JSONObject jMADObject = new JSONObject();
									jMADObject.put("xValue", jSYSObject.get("xValue"));
									jMADObject.put("yValueCandle1", geteval.get(sdf.format(cc.getTime())).getAvgSystolic());
									jMADObject.put("yValueCandle2", geteval.get(sdf.format(cc.getTime())).getAvgDiastolic());
									jSYSObject.put("yValueCandle", jMADObject);
									jSYSObject.put("yValue", geteval.get(sdf.format(cc.getTime())).getAvgPulse());
								}

							} else {
								jSYSObject.put("yValue", 0);
							}

							jArrayBloodPressure[0].put(jSYSObject);

							jArrayBloodPressure[1].put(jSYSObject);
						}
					} catch (ParseException parseExp) {
						// A bad cEndDate ends the loop before any point is added, so the arrays
						// stay empty.
						log.error(TAG, "getBPMonthlyGraphData():1", parseExp);
					} catch (JSONException jsonExp) {
						log.error(TAG, "getBPMonthlyGraphData():2", jsonExp);
					}
				}
				cursor.close();
			}
		} catch (Exception ex) {
			log.error(TAG, "getBPMonthlyGraphData() :3 ", ex);

		} finally {
			if (mSqLiteDatabase != null && mSqLiteDatabase.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return jArrayBloodPressure;
	}

	/**
	 * This function is used to get blood pressure daily graph data.
	 * 
	 * @param userId
	 * @param cStartDate
	 * @param cEndDate
	 * @param dayDuration
	 * @param detailMode
	 * @return
	 */
	public JSONArray[] getBPDailyGraphData(int userId, String cStartDate, String cEndDate, int dayDuration, int detailMode) {
		ArrayList<GraphData> measurementList = new ArrayList<GraphData>();
		SQLiteDatabase mSqLiteDatabase = DatabaseManager.getInstance().openDatabase();
		Cursor cursor = null;
		JSONArray jArrayBloodPressure[] = { new JSONArray(), new JSONArray() };
		HashMap<String, GraphData> geteval = new HashMap<String, GraphData>();
		try {
			String selection = "UserId=" + userId + " AND IsDeleted=0 AND IncludeInGraph"
					+ " = 1 AND strftime('%Y-%m-%d', MeasurementDate) BETWEEN ? AND ?";
			String[] selectionArgs = new String[] { cStartDate, cEndDate };
			String groupBy = "strftime('%Y-%m-%d', MeasurementDate)";
			String orderBy = "strftime('%Y-%m-%d', MeasurementDate)";
			// group by for dayDuration
			cursor = mSqLiteDatabase.query("Measurements",
					new String[] { "avg(Systolic) AS AvgSystolic", "avg(Diastolic) AS AvgDiastolic",
							"strfTime('%Y-%m-%d', MeasurementDate) AS Date", "avg(Pulse) AS AvgPulse",
							"avg(MAD) AS AvgMAD",
							"dateTime(MeasurementTime) AS Measurement_DateTime" }, selection, selectionArgs, groupBy, null, orderBy);
			if (cursor != null) {

				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						GraphData mBPGraphData = new GraphData();
						mBPGraphData.setDate(cursor.getString(cursor.getColumnIndex("Date")));
						mBPGraphData.setAvgSystolic(cursor.getInt(cursor.getColumnIndex("AvgSystolic")));
						mBPGraphData.setAvgDiastolic(cursor.getInt(cursor.getColumnIndex("AvgDiastolic")));
						mBPGraphData.setAvgPulse(cursor.getInt(cursor.getColumnIndex("AvgPulse")));
						mBPGraphData.setAvgMAD(cursor.getInt(cursor.getColumnIndex("AvgMAD")));
						SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
						// A parse failure here is not caught by the inner handler. It reaches the
						// outer catch, so no points are produced.
						Date date = inputFormat.parse(mBPGraphData.getDate());
						SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_FORMAT_WITHOUT_YEAR);
						// The key uses the same format as the xValue in the output loop, so a day
						// matches only when both formats agree.
						geteval.put(sdf.format(date), mBPGraphData);
						cursor.moveToNext();
					}
					try {
						SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd");
						Date dd = inputFormat.parse(cEndDate);
						SimpleDateFormat sdfFullYear = new SimpleDateFormat("yyyy");
						SimpleDateFormat sdfFullMonth = new SimpleDateFormat("MM");
						SimpleDateFormat sdfFullDay = new SimpleDateFormat("dd");
						Calendar cc = Calendar.getInstance();
						for (int i = 0; i < dayDuration; i++) {
							int cYear = Integer.parseInt(sdfFullYear.format(dd));
							int cMonth = Integer.parseInt(sdfFullMonth.format(dd)) - 1;
							int cFullDate = Integer.parseInt(sdfFullDay.format(dd));
							// The calendar is reset to cEndDate on every pass and then stepped
							// back i days, so month and year boundaries are handled by Calendar.
							// For example, 2021-03-01 with i = 1 gives 2021-02-28.
							cc.set(cYear, cMonth, cFullDate);
							cc.add(Calendar.DAY_OF_MONTH, -i);
							SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_FORMAT_WITHOUT_YEAR);
							JSONObject jSYSObject = new JSONObject();
							jSYSObject.put("xValue", sdf.format(cc.getTime()));
							if (geteval.containsKey(sdf.format(cc.getTime()))) {
								if (detailMode == Enumeration.GraphDetailMode.Systole.getValue()) {
									jSYSObject.put("yValue", geteval.get(sdf.format(cc.getTime())).getAvgSystolic());
								} else if (detailMode == Enumeration.GraphDetailMode.DiaStole.getValue()) {
									jSYSObject.put("yValue", geteval.get(sdf.format(cc.getTime())).getAvgDiastolic());
								} else if (detailMode == Enumeration.GraphDetailMode.Pulse.getValue()) {
									jSYSObject.put("yValue", geteval.get(sdf.format(cc.getTime())).getAvgPulse());
								} else {
									JSONObject jMADObject = new JSONObject();
									jMADObject.put("xValue", jSYSObject.get("xValue"));
									jMADObject.put("yValueCandle1", geteval.get(sdf.format(cc.getTime())).getAvgSystolic());
									jMADObject.put("yValueCandle2", geteval.get(sdf.format(cc.getTime())).getAvgDiastolic());
									jSYSObject.put("yValueCandle", jMADObject);
									jSYSObject.put("yValue", geteval.get(sdf.format(cc.getTime())).getAvgPulse());
								}

							} else {
								jSYSObject.put("yValue", 0);
							}

							// As in the other graph methods, both arrays share each point object.
							jArrayBloodPressure[0].put(jSYSObject);

							jArrayBloodPressure[1].put(jSYSObject);
						}
					} catch (ParseException parseExp) {
						log.error(TAG, "getBPDailyGraphData():1", parseExp);
					} catch (JSONException jsonExp) {
						log.error(TAG, "getBPDailyGraphData():2", jsonExp);
					}
				}
				cursor.close();
			}
		} catch (Exception ex) {
			log.error(TAG, "getBPDailyGraphData() :3", ex);

		} finally {
			if (mSqLiteDatabase != null && mSqLiteDatabase.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return jArrayBloodPressure;
	}

	/**
	 * This function is used to get blood pressure yearly graph data.
	 * 
	 * @param userId
	 * @param cStartYear
	 * @param cEndYear
	 * @return
	 */
	public ArrayList<GraphData> getBPYealryGraphData(int userId, String cStartYear, String cEndYear) {
		ArrayList<GraphData> measurementList = new ArrayList<GraphData>();
		SQLiteDatabase mSqLiteDatabase = DatabaseManager.getInstance().openDatabase();
		Cursor cursorDisplayData = null;
		try {
			String selection = "UserId=" + userId + " AND IsDeleted=0 AND "
					+ "DayDuration=" + 0 + " AND Date BETWEEN ? AND ?";
			String[] selectionArgs = new String[] { cStartYear, cEndYear };
			String groupBy = null;
			String orderBy = "Year";

			cursorDisplayData = mSqLiteDatabase
					.query("BPYearlyAverages", new String[] { "AvgSystolic", "AvgDiastolic",
							"AvgPulse", "AvgMAD", "Year",
							"date(YEAR || '-01-01') as Date" }, selection, selectionArgs, groupBy, null, orderBy);

			if (cursorDisplayData != null) {
				if (cursorDisplayData.getCount() > 0) {
					cursorDisplayData.moveToFirst();
					while (!cursorDisplayData.isAfterLast()) {
						GraphData mBPGraphData = new GraphData();
						// The Date field receives the Year column, not the computed date column.
						mBPGraphData.setDate(cursorDisplayData.getString(cursorDisplayData.getColumnIndex("Year")));
						mBPGraphData.setAvgSystolic(cursorDisplayData.getInt(cursorDisplayData.getColumnIndex("AvgSystolic")));
						mBPGraphData.setAvgDiastolic(cursorDisplayData.getInt(cursorDisplayData.getColumnIndex("AvgDiastolic")));
						mBPGraphData.setAvgPulse(cursorDisplayData.getInt(cursorDisplayData.getColumnIndex("AvgPulse")));
						mBPGraphData.setAvgMAD(cursorDisplayData.getInt(cursorDisplayData.getColumnIndex("AvgMAD")));
						measurementList.add(mBPGraphData);
						cursorDisplayData.moveToNext();
					}
				}
				cursorDisplayData.close();
			}
		} catch (Exception cursorExp) {
			log.error(TAG, "getBPYealryGraphData()", cursorExp);
			log.error("getBPYealryGraphData() - ", cursorExp);

		} finally {
			if (mSqLiteDatabase != null && mSqLiteDatabase.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return measurementList;
	}

	/**
	 * This function is used to get blood pressure Weekly graph data.
	 * 
	 * @param userId
	 * @param cStartYear
	 * @return
	 */
	public ArrayList<GraphData> getBPWeeklyGraphData(int userId, String cStartYear) {
		ArrayList<GraphData> measurementList = new ArrayList<GraphData>();
		SQLiteDatabase mSqLiteDatabase = DatabaseManager.getInstance().openDatabase();
		Cursor cursorDisplayData = null;
		try {
			String selection = "UserId=" + userId + " AND IsDeleted=0 AND DayDuration"
					+ "=" + 0 + " AND Date >= (SELECT date('now', 'start of year', '-3 year'))";
			String groupBy = null;
			// Rows are ordered by AvgSystolic, not by week, so callers that need chronological
			// order have to sort.
			String orderBy = "AvgSystolic";
			cursorDisplayData = mSqLiteDatabase.query("BPWeeklyAverages",
					new String[] { "AvgSystolic", "AvgDiastolic", "AvgPulse",
							"AvgMAD", "WeekStartDate", "WeekEndDate",
							"date(WeekStartDate) as Date" }, selection, null, groupBy, null, orderBy);
			if (cursorDisplayData != null) {
				if (cursorDisplayData.getCount() > 0) {
					cursorDisplayData.moveToFirst();
					while (!cursorDisplayData.isAfterLast()) {
						GraphData mBPGraphData = new GraphData();
						mBPGraphData.setWeekStartDate(cursorDisplayData.getString(cursorDisplayData.getColumnIndex("WeekStartDate")));
						mBPGraphData.setWeekEndDate(cursorDisplayData.getString(cursorDisplayData.getColumnIndex("WeekEndDate")));
						mBPGraphData.setAvgSystolic(cursorDisplayData.getInt(cursorDisplayData.getColumnIndex("AvgSystolic")));
						mBPGraphData.setAvgDiastolic(cursorDisplayData.getInt(cursorDisplayData.getColumnIndex("AvgDiastolic")));
						mBPGraphData.setAvgPulse(cursorDisplayData.getInt(cursorDisplayData.getColumnIndex("AvgPulse")));
						mBPGraphData.setAvgMAD(cursorDisplayData.getInt(cursorDisplayData.getColumnIndex("AvgMAD")));
						measurementList.add(mBPGraphData);
						cursorDisplayData.moveToNext();
					}
				}
				cursorDisplayData.close();
			}
		} catch (Exception cursorExp) {
			log.error(TAG, "getBPWeeklyGraphData()", cursorExp);
			log.error("getBPWeeklyGraphData() - ", cursorExp);

		} finally {
			if (mSqLiteDatabase != null && mSqLiteDatabase.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return measurementList;
	}
}
