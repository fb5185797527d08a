package com.obbetia.connect.healthmanager.data.datahelper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.obbetia.connect.healthmanager.core.json.DeviceClientDetails;
import com.obbetia.connect.healthmanager.core.json.ScaleMeasurement;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GewichtDataHelper {
	private static final String TAG;
	private final Logger log = LoggerFactory.getLogger("api_log");
	
	/**
	 * period must be exactly "Day", "Week", "MONTH" or "Year", and case matters. Any other value
	 * leaves the table name empty and columns null, so the query throws, the exception is logged,
	 * and the list comes back empty.
	 */
	public ArrayList<GraphData> getScaleGraphHeaderRanges(int userId,String period)
	{
		ArrayList<GraphData> measurmentlst = new ArrayList<>();
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		String tableName = "", selectQry = "";
		String[] columns = null;
		Cursor c = null;		

		try {
			if(period.equals("Day")) {
				columns = new String[] { "Date", "date(Date)"};
				tableName = "ScaleDailyAverages";
				selectQry = "Date";
			}
			else if(period.equals("Week")) {
				columns = new String[] { "WeekStartDate", "WeekEndDate", "date(WeekEndDate) as Date"};
				tableName = "ScaleWeeklyAverages";
				selectQry = "WeekStartDate";
			}
			else if(period.equals("MONTH")) {
				// Month is zero-padded to two digits, so month 3 becomes "03" and the text reads
				// Year-03-01. date() returns NULL for an unpadded "Year-3-01".
				columns = new String[] { "Month", "Year", "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date"};
				tableName = "ScaleMonthlyAverages";
				selectQry = "Date";
			}
			else if(period.equals("Year")) {
				columns = new String[] { "Year", "date(YEAR || '-01-01') as Date" };
				tableName = "ScaleYearlyAverages";
				selectQry = "Year";
			}
				
			// selectQry is used as ORDER BY, so the header ranges come back in ascending order.
			c = db.query(tableName, columns,
					"UserId=" + userId + " AND IsDeleted=0" + " AND Date >= (SELECT date('now', 'start of year', '-3 year'))", null, null, null, selectQry);
			
			if (c != null && c.getCount() > 0) 
			{
				c.moveToFirst();

				GraphData grapData;
				while (!c.isAfterLast()) {
					grapData = new GraphData();
					if(period.equals("Day"))
					{
						// Day rows take the raw Date column, not the date(Date) expression.
						grapData.setDate(c.getString(c.getColumnIndex(columns[0])));
					}
					else if(period.equals("Week"))
					{
						grapData.setDate(c.getString(c.getColumnIndex("Date")));
						grapData.setWeekStartDate(c.getString(c.getColumnIndex(columns[0])));
						grapData.setWeekEndDate(c.getString(c.getColumnIndex(columns[1])));
					}
					else if(period.equals("MONTH"))
					{
						grapData.setDate(c.getString(c.getColumnIndex("Date")));
						grapData.setMonth(c.getInt(c.getColumnIndex(columns[0])));
						grapData.setYear(c.getInt(c.getColumnIndex(columns[1])));
					}
					else if(period.equals("Year"))
					{
						grapData.setDate(c.getString(c.getColumnIndex("Date")));
						grapData.setYear(c.getInt(c.getColumnIndex(columns[0])));
					}

					measurmentlst.add(grapData);
					c.moveToNext();
				}
			}

		} catch (Exception e) {
			log.error(TAG, "getScaleGraphHeaderRanges()", e);
			log.error("getScaleGraphHeaderRanges() - ", e);
		}

		finally {
			if (c != null && !c.isClosed())
				c.close();

			// closeDatabase is called only while this handle still reports being open.
			if (db != null && db.isOpen())
				DatabaseManager.getInstance().closeDatabase();
		}
		return measurmentlst;
	}

	/**
	 * numberofitems -1 means no limit. Any other value is appended as LIMIT, so 0 returns no rows.
	 */
	public ArrayList<ScaleMeasurement> getScaleData(int numberofitems)
	{
		SQLiteDatabase db = null;
		Cursor cScales = null;
		String[] columns = { "ScaleMeasurementID", "MeasurementDate", "MeasurementTime", "WeightKg","WeightPound", "BMI", "BodyFatPct","WaterPct","MusclePct",
				"BoneMassKg","ActivityGrade","Comment", "IsAddedManually", "BoneMassPound", "BodyFatPctLower", "BodyFatPctUpper", "MusclePctLower", "MusclePctUpper",
				"DeviceId", "VisceralPct", "BFLeftArmPct", "BFRightArmPct", "BFTorsoPct", "BFLeftLegPct", "BFRightLegPct",
				"MuscleLeftArmPct", "MuscleRightArmPct", "MuscleTorsoPct", "MuscleLeftLegPct", "MuscleRightLegPct" };
		String orderBy = "";
		String limit = "";

		// -1 means no limit
		if(numberofitems != -1)
			limit = " limit "+numberofitems+" ";

		// Newest first. Rows on the same date are ordered by time, then by ID, so the order stays
		// stable.
		orderBy = "Order By date(SM.MeasurementDate) desc, SM.MeasurementTime desc, SM.ScaleMeasurementID desc";

		// The left join keeps measurements that have no matching, undeleted device client row. For
		// those rows the AdvancedScaleSettings and DCDUserMode values are null. The alias gives
		// the joined UserMode its own name for getColumnIndex.
		String selQry = "Select SM.*, DCD.AdvancedScaleSettings, DCD.UserMode as DCDUserMode From ScaleMeasurements SM "
				+ "left join DeviceClientDetails DCD on DCD.DeviceClientRelationshipId = SM.DeviceClientRelationshipId and ifnull(DCD.IsDeleted,0) = 0 "
				+ "where SM.UserId = " + Constants.USER_ID + " and ifnull(SM.IsDeleted,0) = 0 " + orderBy + limit;

		ArrayList<ScaleMeasurement> sMeasurmentList = new ArrayList<>();
		try {
			db = DatabaseManager.getInstance().openDatabase();
			cScales = db.rawQuery(selQry, null);
			if (cScales != null && cScales.getCount() > 0) {

				ScaleMeasurement sclMeasurment;
				sMeasurmentList = new ArrayList<>();
				while (cScales.moveToNext()) {
					sclMeasurment = new ScaleMeasurement();
					// The columns array only supplies names for lookup. The query itself selects
					// SM.*.
					sclMeasurment.setScaleMeasurementID(cScales.getInt(cScales.getColumnIndex(columns[0])));
					sclMeasurment.setMeasurementDate(cScales.getString(cScales.getColumnIndex(columns[1])));
					sclMeasurment.setMeasurementTime(cScales.getString(cScales.getColumnIndex(columns[2])));
					sclMeasurment.setWeightKg(cScales.getFloat(cScales.getColumnIndex(columns[3])));
					sclMeasurment.setWeightPound(cScales.getFloat(cScales.getColumnIndex(columns[4])));
					sclMeasurment.setBMI(cScales.getFloat(cScales.getColumnIndex(columns[5])));
					// BMI is stored twice on the object, once as a float and once as the text the
					// database returned.
					sclMeasurment.setBMIValue(cScales.getString(cScales.getColumnIndex(columns[5])));
					sclMeasurment.setBodyFatPct(cScales.getFloat(cScales.getColumnIndex(columns[6])));
					sclMeasurment.setWaterPct(cScales.getFloat(cScales.getColumnIndex(columns[7])));
					sclMeasurment.setMusclePct(cScales.getFloat(cScales.getColumnIndex(columns[8])));
					sclMeasurment.setBoneMassKg(cScales.getFloat(cScales.getColumnIndex(columns[9])));
					sclMeasurment.setActivityGrade(cScales.getInt(cScales.getColumnIndex(columns[10])));
					sclMeasurment.setComment(cScales.getString(cScales.getColumnIndex(columns[11])));
					sclMeasurment.setAddedManually(cScales.getString(cScales.getColumnIndex(columns[12])));
					sclMeasurment.setBoneMassPound(cScales.getFloat(cScales.getColumnIndex(columns[13])));
					sclMeasurment.setBodyFatPctLower(cScales.getFloat(cScales.getColumnIndex(columns[14])));
					sclMeasurment.setBodyFatPctUpper(cScales.getFloat(cScales.getColumnIndex(columns[15])));
					sclMeasurment.setMusclePctLower(cScales.getFloat(cScales.getColumnIndex(columns[16])));
					sclMeasurment.setMusclePctUpper(cScales.getFloat(cScales.getColumnIndex(columns[17])));
					sclMeasurment.setDeviceId(cScales.getInt(cScales.getColumnIndex(columns[18])));
					sclMeasurment.setVisceralPct(cScales.getFloat(cScales.getColumnIndex(columns[19])));
					sclMeasurment.setBFLeftArmPct(cScales.getFloat(cScales.getColumnIndex(columns[20])));
					sclMeasurment.setBFRightArmPct(cScales.getFloat(cScales.getColumnIndex(columns[21])));
					sclMeasurment.setBFTorsoPct(cScales.getFloat(cScales.getColumnIndex(columns[22])));
					sclMeasurment.setBFLeftLegPct(cScales.getFloat(cScales.getColumnIndex(columns[23])));
					sclMeasurment.setBFRightLegPct(cScales.getFloat(cScales.getColumnIndex(columns[24])));
					sclMeasurment.setMuscleLeftArmPct(cScales.getFloat(cScales.getColumnIndex(columns[25])));
					sclMeasurment.setMuscleRightArmPct(cScales.getFloat(cScales.getColumnIndex(columns[26])));
					sclMeasurment.setMuscleTorsoPct(cScales.getFloat(cScales.getColumnIndex(columns[27])));
					sclMeasurment.setMuscleLeftLegPct(cScales.getFloat(cScales.getColumnIndex(columns[28])));
					sclMeasurment.setMuscleRightLegPct(cScales.getFloat(cScales.getColumnIndex(columns[29])));

					DeviceClientDetails objDcd = new DeviceClientDetails();
					objDcd.setAdvancedScaleSettings(cScales.getString(cScales.getColumnIndex("AdvancedScaleSettings")));
					objDcd.setUserMode(cScales.getInt(cScales.getColumnIndex("DCDUserMode")));
					sclMeasurment.setDeviceClientDetails(objDcd);
					sMeasurmentList.add(sclMeasurment);
				}
			}

		} catch (Exception e) {
			log.error(TAG + "_getScaleData() - ", e);
		}

		finally {
			if (cScales != null && !cScales.isClosed())
				cScales.close();

			// This closes whenever db was obtained, even if it was no longer open. The other
			// methods here also check isOpen.
			if (db != null)
				DatabaseManager.getInstance().closeDatabase();
		}
		return sMeasurmentList;
	}
	
	/**
	 * Bounds compare as text against MeasurementTime, so they must use the same "yyyy-MM-dd
	 * HH:mm:ss" layout. A date-only end bound such as "D" leaves out that day's readings, because
	 * "D 08:00:00" sorts after "D". Both ends are inclusive.
	 */
	public ArrayList<ScaleMeasurement> getScaleMeasurmentListFromStartDateToEndDate(String startDate,String endDate,int numberofitems)
	{
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		ArrayList<ScaleMeasurement> measurmentList = new ArrayList<>();
		Cursor cGewichtTimeList = null;

		try {

			String[] columns = { "ScaleMeasurementID", "MeasurementDate", "MeasurementTime", "WeightKg",
					"WeightPound", "BMI", "BodyFatPct", "WaterPct", "MusclePct", "BoneMassKg",
					"ActivityGrade", "Comment", "IncludeInGraph", "IsAddedManually", "BoneMassPound"};
			String whereClause = "UserId = " + Constants.USER_ID + " AND ifnull(IsDeleted,0) = 0 AND MeasurementTime >= ? AND MeasurementTime <= ?";
			String[] whereArgs = new String[] { String.valueOf(startDate), String.valueOf(endDate) };
			String orderBy = "MeasurementTime DESC";
			// Any count of 0 or less means no limit here. getScaleData uses -1 for that instead.
			if(numberofitems > 0) {
				cGewichtTimeList = db.query("ScaleMeasurements",
						columns,
						whereClause,
						whereArgs, null, null,
						orderBy, String.valueOf(numberofitems));
			}
			else
			{
				cGewichtTimeList = db.query("ScaleMeasurements",
						columns,
						whereClause,
						whereArgs, null, null,
						orderBy, null);
			}
			if (cGewichtTimeList != null && cGewichtTimeList.getCount() > 0) {

				// One formatter is made per call and used only in this loop.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				while (cGewichtTimeList.moveToNext()) 
				{
					ScaleMeasurement measurement = new ScaleMeasurement();
					measurement.setScaleMeasurementID(cGewichtTimeList.getInt(cGewichtTimeList.getColumnIndex(columns[0])));
					measurement.setMeasurementDate(cGewichtTimeList.getString(cGewichtTimeList.getColumnIndex(columns[1])));
					measurement.setMeasurementTime(cGewichtTimeList.getString(cGewichtTimeList.getColumnIndex(columns[2])));
					// The time text is read in the device's default time zone. If a row fails to
					// parse, the exception ends the loop, and the rows already added are still
					// returned.
					measurement.setMeasurementTimeStamp(formatter.parse(cGewichtTimeList.getString(cGewichtTimeList.getColumnIndex(columns[2]))).getTime());
					measurement.setWeightKg(cGewichtTimeList.getFloat(cGewichtTimeList.getColumnIndex(columns[3])));
					measurement.setWeightPound(cGewichtTimeList.getFloat(cGewichtTimeList.getColumnIndex(columns[4])));
					measurement.setBMI(cGewichtTimeList.getFloat(cGewichtTimeList.getColumnIndex(columns[5])));
					measurement.setBodyFatPct(cGewichtTimeList.getFloat(cGewichtTimeList.getColumnIndex(columns[6])));
					measurement.setWaterPct(cGewichtTimeList.getFloat(cGewichtTimeList.getColumnIndex(columns[7])));
					measurement.setMusclePct(cGewichtTimeList.getFloat(cGewichtTimeList.getColumnIndex(columns[8])));
					measurement.setBoneMassKg(cGewichtTimeList.getFloat(cGewichtTimeList.getColumnIndex(columns[9])));
					measurement.setAddedManually(cGewichtTimeList.getString(cGewichtTimeList.getColumnIndex(columns[13])));
					measurement.setBoneMassPound(cGewichtTimeList.getFloat(cGewichtTimeList.getColumnIndex(columns[14])));

					measurmentList.add(measurement);
				}
				// The finally block checks isClosed, so closing early here does not close the
				// cursor twice.
				if (cGewichtTimeList != null && !cGewichtTimeList.isClosed()) {
					cGewichtTimeList.close();
				}
			}
		} catch (Exception e) {
			log.error(TAG, "getScaleMeasurmentListFromStartDateToEndDate()", e);
			log.error("getScaleMeasurmentListFromStartDateToEndDate() - ", e);
		}

		finally {
			if (cGewichtTimeList != null && !cGewichtTimeList.isClosed()) {
				cGewichtTimeList.close();
			}
			if (db != null && db.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return measurmentList;
	}
	
	/**
	 * Returns readings at or before measurementTime, newest first, and leaves out measurementID
	 * itself. numberofitems always becomes the LIMIT, so 0 returns nothing and a negative value
	 * means no limit in SQLite.
	 */
	public ArrayList<ScaleMeasurement> getScaleMeasurmentListByMeasurementTime(int measurementID, String measurementTime, int numberofitems)
	{
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		ArrayList<ScaleMeasurement> measurmentList = new ArrayList<>();
		Cursor c = null;

		try {
			
			String[] columns = { "ScaleMeasurementID", "MeasurementDate", "MeasurementTime", "WeightKg",
					"WeightPound", "BMI", "BodyFatPct", "WaterPct", "MusclePct", "BoneMassKg",
					"ActivityGrade", "Comment", "IncludeInGraph", "IsAddedManually", "BoneMassPound" };
			
			String selection = "UserId = " + Constants.USER_ID + " AND " + "ScaleMeasurementID" 
					+ " != "+ measurementID + " AND ifnull(IsDeleted,0) = 0 AND " + "MeasurementTime" +" <= ?";
			String[] selectionArgs = new String[] { String.valueOf(measurementTime) };
			String orderBy = "MeasurementTime DESC";

			 c = db.query("ScaleMeasurements", columns, selection,
					selectionArgs, null, null, orderBy, String.valueOf(numberofitems));
			
			if (c != null && c.getCount() > 0) {

				ScaleMeasurement objMeasurment;
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
				while (c.moveToNext()) 
				{
					objMeasurment = new ScaleMeasurement();
					objMeasurment.setScaleMeasurementID(c.getInt(c.getColumnIndex(columns[0])));
					objMeasurment.setMeasurementDate(c.getString(c.getColumnIndex(columns[1])));
					objMeasurment.setMeasurementTime(c.getString(c.getColumnIndex(columns[2])));
					objMeasurment.setMeasurementTimeStamp(formatter.parse(c.getString(c.getColumnIndex(columns[2]))).getTime());
					objMeasurment.setWeightKg(c.getFloat(c.getColumnIndex(columns[3])));
					objMeasurment.setWeightPound(c.getFloat(c.getColumnIndex(columns[4])));
					objMeasurment.setBMI(c.getFloat(c.getColumnIndex(columns[5])));
					objMeasurment.setBodyFatPct(c.getFloat(c.getColumnIndex(columns[6])));
					objMeasurment.setWaterPct(c.getFloat(c.getColumnIndex(columns[7])));
					objMeasurment.setMusclePct(c.getFloat(c.getColumnIndex(columns[8])));
					objMeasurment.setBoneMassKg(c.getFloat(c.getColumnIndex(columns[9])));
					objMeasurment.setAddedManually(c.getString(c.getColumnIndex(columns[13])));
					objMeasurment.setBoneMassPound(c.getFloat(c.getColumnIndex(columns[14])));

					measurmentList.add(objMeasurment);
				}
			}
			
		} catch (Exception e) 
		{
			log.error(TAG, "getScaleMeasurmentListByMeasurementTime()", e);
			log.error("getScaleMeasurmentListByMeasurementTime() - ", e);
		}

		finally 
		{
			if (c != null && !c.isClosed()) 
			{
				c.close();
			}
			
			if (db != null && db.isOpen()) 
			{
				DatabaseManager.getInstance().closeDatabase();
			}
		}
		return measurmentList;
	}

	public int getMeasurementsCount()
	{
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		int mCount = 0;
		Cursor c = null;
		
		try {
			// UserId is bound as an argument here, while the other queries build it into the SQL
			// text.
			String sql = "SELECT COUNT(*) as count FROM ScaleMeasurements WHERE UserId = ? AND ifnull(IsDeleted,0) = 0";
			c = db.rawQuery(sql, new String[]{String.valueOf(Constants.USER_ID)});
			if (c != null && c.getCount() > 0) 
			{
				if(c.moveToFirst()) {
					mCount = c.getInt(c.getColumnIndex("count"));
				}
			}
		} catch (Exception e)
		{
			log.error(TAG, "getMeasurementsCount()", e);
			log.error("getMeasurementsCount() - ", e);
			// The finally block still runs before this 0 is returned, so the cursor and database
			// are released.
			return 0;
		}
		finally
		{
			if (c != null && !c.isClosed())
				c.close();
			if (db != null && db.isOpen())
				DatabaseManager.getInstance().closeDatabase();
		}
		return mCount;
	}

}
