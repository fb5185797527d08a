package com.obbetia.connect.healthmanager.data.datahelper;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.obbetia.connect.healthmanager.core.json.ScaleMeasurement;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Read-only queries over the scale tables for the current user. Every method opens the shared
 * database through DatabaseManager and calls closeDatabase once before returning.
 */
public class GewichtDataHelper {
	private final Logger log = LoggerFactory.getLogger("api_log");
	private static final String TAG;

	// 按时间区间和排序类型，获取开始日期和结束日期之间电子秤平均值表中所选类型的数据，并全部保存到ArrayList对象中进行返回
	public ArrayList<GraphData> getChartGraphData(String intrvalType, int SortType, String intSelectedType,String firstDate,String endDate) {

		ArrayList<GraphData> graphData = new ArrayList<>();
		SQLiteDatabase 	db = DatabaseManager.getInstance().openDatabase();

		Cursor _cursor = null;

		String strSelectedType = "";

		if(intSelectedType.equals("Weight"))
		{
			// The weight column follows the unit setting, either pound averages for IMPERIAL or
			// kilogram averages for METRIC.
			if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL))
				strSelectedType = "AvgWeightPound";
			else if (Constants.METRIC_FORMAT.equals(Constants.METRIC))
				strSelectedType = "AvgWeightKg";
		}
		else if(intSelectedType.equals("Bodyfat"))
		{
			strSelectedType = "AvgBodyFatPct";
		}
		else if(intSelectedType.equals("Water"))
		{
			strSelectedType = "AvgWaterPct";
		}
		else if(intSelectedType.equals("Muscle"))
		{
			strSelectedType = "AvgMusclePct";
		}
		String table 	=	"";
		String[] columns 	= 	null;
		// SortType picks the table: 0 (and -1) daily, 1 weekly, 2 monthly, and 3 also monthly
		// here. For "Year", -1 means monthly and 3 means the yearly table. Each column array keeps
		// the value first and the sort key second.
		if (intrvalType.equals("Day") || intrvalType.equals("Week") || intrvalType.equals("MONTH")) {
			if (SortType == -1 || SortType == 0) {
				columns = new String[]{strSelectedType, "Date", "date(Date)"};
				table = "ScaleDailyAverages";
			} else if (SortType == 1) {
				columns = new String[]{strSelectedType, "WeekStartDate", "date(WeekStartDate) as Date"};
				table = "ScaleWeeklyAverages";
			} else if (SortType == 2 || SortType == 3) {
				// Builds a first-of-month date from Year and Month. Month 3 gives '00'||3 = '003',
				// and substr(-2, 2) keeps '03', so single-digit months are zero-padded before
				// date() parses them.
				columns =  new String[]{strSelectedType, "Year","Month","date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date"};
				table ="ScaleMonthlyAverages";
			}
		}
		else if(intrvalType.equals("Year"))
		{
			if(SortType==2 || SortType==-1)
			{
				columns = new String[]{strSelectedType, "Year", "Month","date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date"};
				table = "ScaleMonthlyAverages";
			}
			else if(SortType==1)
			{
				columns = new String[]{strSelectedType, "WeekStartDate","date(WeekStartDate) as Date"};
				table 	=	"ScaleWeeklyAverages";
			}
			else if(SortType==0)
			{
				columns = new String[]{strSelectedType, "Date","date(Date)"};
				table 	=	"ScaleDailyAverages";
			}
			else if(SortType==3)
			{
				columns = new String[]{strSelectedType, "Year","date(YEAR || '-01-01') as Date"};
				table 	=	"ScaleYearlyAverages";
			}
		}

		// Rows come newest first by date, week start or year. Monthly rows add Month as a second
		// key, because Year alone does not order months within a year.
		String sortColumn =  columns[1] + " DESC";
		if(intrvalType.equals("Day") ||
				intrvalType.equals("Week") || intrvalType.equals("MONTH") ||
				intrvalType.equals("Year"))
		{
			if (SortType == 2 || (intrvalType.equals("Year") && (SortType == 2 || SortType == -1))) {
				sortColumn =  columns[1] + " DESC, " + columns[2] + " DESC";
			}
		}

		// firstDate and endDate are bound and compared as text, so they must match the format of
		// the Date values. Rows whose selected average is NULL or not above zero are left out.
		_cursor = db.query(table, columns,
				"UserId="+ Constants.USER_ID+" AND "+columns[0]+" IS NOT NULL AND IsDeleted=0 AND "+columns[0]+" > 0 AND Date >= ? AND Date <= ?",
				new String[]{firstDate, endDate}, null, null, sortColumn);
		if (_cursor != null ) {

			if  (_cursor.getCount() > 0){
				_cursor.moveToFirst();
				while (!_cursor.isAfterLast()) {

					GraphData ChartData = new GraphData();


					// Reading must follow the same SortType mapping as the query. Day/Week/MONTH
					// with SortType 3 reads monthly rows but keeps only Year and the value.
					if(intrvalType.equals("Day") || intrvalType.equals("Week") || intrvalType.equals("MONTH"))
					{
						if(SortType==3)
						{
							ChartData.setValue(_cursor.getDouble(_cursor.getColumnIndex(columns[0])));
							ChartData.setYear(_cursor.getInt(_cursor.getColumnIndex(columns[1])));
						}
						else if(SortType==2)
						{
							ChartData.setValue(_cursor.getDouble(_cursor.getColumnIndex(columns[0])));
							ChartData.setYear(_cursor.getInt(_cursor.getColumnIndex(columns[1])));
							ChartData.setMonth(_cursor.getInt(_cursor.getColumnIndex(columns[2])));

						}
						else
						{
							ChartData.setValue(_cursor.getDouble(_cursor.getColumnIndex(columns[0])));
							// Stores the raw Date or WeekStartDate column, not the date()
							// expression selected beside it.
							ChartData.setDate(_cursor.getString(_cursor.getColumnIndex(columns[1])));
						}
					}
					else if(intrvalType.equals("Year"))
					{
						if(SortType==3)
						{
							ChartData.setValue(_cursor.getDouble(_cursor.getColumnIndex(columns[0])));
							ChartData.setYear(_cursor.getInt(_cursor.getColumnIndex(columns[1])));

						}
						else if(SortType==2  || SortType == -1)
						{
							ChartData.setValue(_cursor.getDouble(_cursor.getColumnIndex(columns[0])));
							ChartData.setYear(_cursor.getInt(_cursor.getColumnIndex(columns[1])));
							ChartData.setMonth(_cursor.getInt(_cursor.getColumnIndex(columns[2])));

						}
						else
						{
							ChartData.setValue(_cursor.getDouble(_cursor.getColumnIndex(columns[0])));
							ChartData.setDate(_cursor.getString(_cursor.getColumnIndex(columns[1])));
						}
					}

					graphData.add(ChartData);

					_cursor.moveToNext();

				}

			}
			_cursor.close();

		}
		DatabaseManager.getInstance().closeDatabase();
		// Returns an empty list, never null, when no rows match.
		return  graphData;

	}

	// 返回所有电子秤测量信息在开始日期和结束日期之间的电子秤测量信息数
	public int countScaleMeasurmentsFromStartDateToEndDate(String startDate, String endDate) {
		int count = 0;

		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();	//open database

		try {

			// COUNT(*) always yields one row. A NULL IsDeleted counts as not deleted.
			Cursor cursor = db.query("ScaleMeasurements", new String[]{"COUNT(*) as count"},
					"UserId = " + Constants.USER_ID +  " AND ifnull(IsDeleted,0) = 0 AND MeasurementTime >= ? AND MeasurementTime <= ?" ,
					new String[]{startDate, endDate}, null, null, null,null);

			if (cursor != null && cursor.getCount() > 0) {
				if (cursor.moveToFirst())
					count = cursor.getInt(cursor.getColumnIndex("count"));
			}
			cursor.close();

		} catch (Exception ex) {

			log.error(TAG, "countScaleMeasurmentsFromStartDateToEndDate()", ex);
			log.error("countScaleMeasurmentsFromStartDateToEndDate() - ", ex);

		} finally {
			if (db != null && db.isOpen())
				DatabaseManager.getInstance().closeDatabase();
		}
		return count;
	}

	// 按ID查询体重表中IsDeleted为0时所有不重复的测量日期， 并将日期存放到ArrayList列表对象中
	public ArrayList<String> getWeightDates(int userId) {
		// 未声明的受检异常原样抛出
		try {

			ArrayList<String> weightDate = new ArrayList<String>();

			SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
			String sSql = "";
			Cursor cursor = null;
			try {

				// Unlike the other queries, IsDeleted=0 does not match NULL here, so rows with a
				// NULL flag are skipped.
				sSql = "Select DISTINCT MeasurementDate from ScaleMeasurements where UserId = " + userId + " and IsDeleted=0 order by MeasurementDate";

				cursor = db.rawQuery(sSql, null);
				if (cursor != null) {

					if (cursor.getCount() > 0) {
						cursor.moveToFirst();
						while (!cursor.isAfterLast()) {
							// Keeps only the first 10 characters, the yyyy-MM-dd part. DISTINCT
							// applies to the full stored value, so two values on the same day with
							// different endings both add that day. A value shorter than 10
							// characters throws and ends the loop through the catch below.
							weightDate.add(cursor.getString(cursor.getColumnIndex("MeasurementDate")).substring(0, 10));

							cursor.moveToNext();
						}
					}
					cursor.close();
				}
			} catch (Exception ex) {

				log.error(TAG, "getWeightDates()", ex);

				log.error("getWeightDates() - ", ex);


			} finally {
				if (cursor != null && !cursor.isClosed())
					cursor.close();
				if (db != null && db.isOpen())
					DatabaseManager.getInstance().closeDatabase();
			}

			// After a caught query error, this returns whatever dates were collected before it.
			return weightDate;
		} catch (Throwable undeclared) {
			throw rethrow$(undeclared);
		}
	}


	// 查询UserId对应的用户在选定测量日期的电子秤测量信息数据表中的所有数据，按测量日期和时间倒序存放至ArrayList对象中进行返回
	public ArrayList<ScaleMeasurement> SelectScaleMeasurementsByDate(
			String intMeasurementDate, int intUserId) {
		log.error("WeiCurrent User", "Current User => " + intUserId
				+ " MeasurementDate => " + intMeasurementDate);
		String parsedDate = intMeasurementDate;
		Date date = new Date();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// Cuts a "yyyy-MM-dd HH:mm:ss" input down to its day. If parsing fails, the input is
			// used unchanged as the prefix.
			parsedDate = formatter.format(simpleDateFormat.parse(intMeasurementDate));
			log.error("parsedDate", "parsedDate : " + parsedDate);
		} catch (ParseException e) {
			log.error("SelectScaleMeasurementsByDate() - ", e);
		}
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		ArrayList<ScaleMeasurement> scaleMeasurements = null;
		Cursor _cursor = null;

		// Setters below read by the index of these names, so reordering this array changes which
		// column feeds which field.
		final String columns[] = new String[] { "ScaleMeasurementID", "UserId",
				"MeasurementDate", "MeasurementTime", "WeightKg",
				"WeightPound", "BodyFatPct", "BodyFatPctUpper",
				"BodyFatPctLower", "WaterPct", "MusclePct", "MusclePctUpper",
				"MusclePctLower", "BoneMassKg", "BoneMassPound", "BMI",
				"BMRKCal", "AMRKCal", "ActivityGrade", "Comment",
				"IncludeInGraph", "IsAddedManually", "IsUpdatedManually",
				"DeviceId", "CreatedDate", "UpdatedDate", "DeletedDate",
				"Revision", "IsDeleted", "GlobalTime", "IsNewRecord",
				"Impedance", "Source", "UpdatedSource",
				"DeviceClientRelationshipId", "VisceralPct",
				"BFLeftArmPct", "BFRightArmPct", "BFTorsoPct", "BFLeftLegPct",
				"BFRightLegPct", "MuscleLeftArmPct", "MuscleRightArmPct",
				"MuscleTorsoPct", "MuscleLeftLegPct", "MuscleRightLegPct" };
		String sSql = "Select * From ScaleMeasurements where UserId = "
				+ intUserId
				+ " and MeasurementDate LIKE ? and ifnull(IsDeleted,0) = 0 Order By date(MeasurementDate) desc, MeasurementTime desc";
		// The trailing % makes LIKE match every MeasurementDate that starts with that day,
		// whatever time follows.
		_cursor = db.rawQuery(sSql, new String[] { parsedDate + "%" });
		// The list is created even when there are no rows, so callers get an empty list rather
		// than null.
		scaleMeasurements = new ArrayList<ScaleMeasurement>();
		if (_cursor != null) {
			if (_cursor.getCount() > 0) {
				if (_cursor.moveToFirst()) {
					do {
						ScaleMeasurement scaleMeasurementRow = new ScaleMeasurement();
						scaleMeasurementRow
								.setScaleMeasurementID(_cursor.getInt(_cursor
										.getColumnIndex(columns[0])));
						scaleMeasurementRow.setUserId(_cursor
								.getInt(_cursor.getColumnIndex(columns[1])));
						scaleMeasurementRow
								.setMeasurementDate(_cursor.getString(_cursor
										.getColumnIndex(columns[2])));
						scaleMeasurementRow
								.setMeasurementTime(_cursor.getString(_cursor
										.getColumnIndex(columns[3])));
						scaleMeasurementRow.setWeightKg(_cursor
								.getFloat(_cursor.getColumnIndex(columns[4])));
						scaleMeasurementRow.setWeightPound(_cursor
								.getFloat(_cursor.getColumnIndex(columns[5])));
						scaleMeasurementRow.setBodyFatPct(_cursor
								.getFloat(_cursor.getColumnIndex(columns[6])));
						scaleMeasurementRow.setBodyFatPctUpper(_cursor
								.getFloat(_cursor.getColumnIndex(columns[7])));
						scaleMeasurementRow.setBodyFatPctLower(_cursor
								.getFloat(_cursor.getColumnIndex(columns[8])));
						scaleMeasurementRow.setWaterPct(_cursor
								.getFloat(_cursor.getColumnIndex(columns[9])));
						scaleMeasurementRow.setMusclePct(_cursor
								.getFloat(_cursor.getColumnIndex(columns[10])));
						scaleMeasurementRow.setMusclePctUpper(_cursor
								.getFloat(_cursor.getColumnIndex(columns[11])));
						scaleMeasurementRow.setMusclePctLower(_cursor
								.getFloat(_cursor.getColumnIndex(columns[12])));
						scaleMeasurementRow.setBoneMassKg(_cursor
								.getFloat(_cursor.getColumnIndex(columns[13])));
						scaleMeasurementRow.setBoneMassPound(_cursor
								.getFloat(_cursor.getColumnIndex(columns[14])));
						scaleMeasurementRow.setBMI(_cursor
								.getFloat(_cursor.getColumnIndex(columns[15])));
						scaleMeasurementRow.setBMRKCal(_cursor
								.getInt(_cursor.getColumnIndex(columns[16])));
						scaleMeasurementRow.setAMRKCal(_cursor
								.getInt(_cursor.getColumnIndex(columns[17])));
						scaleMeasurementRow
								.setActivityGrade(_cursor.getInt(_cursor
										.getColumnIndex(columns[18])));
						scaleMeasurementRow.setComment(_cursor
								.getString(_cursor.getColumnIndex(columns[19])));
						// Only the value 1 counts as true for these flags. Any other stored value
						// reads as false.
						if (_cursor.getInt(_cursor.getColumnIndex(columns[20])) == 1)
							scaleMeasurementRow.setIncludeInGraph(true);
						else
							scaleMeasurementRow.setIncludeInGraph(false);
						if (_cursor.getInt(_cursor.getColumnIndex(columns[21])) == 1)
							scaleMeasurementRow.setIsAddedManually(true);
						else
							scaleMeasurementRow.setIsAddedManually(false);
						if (_cursor.getInt(_cursor.getColumnIndex(columns[22])) == 1)
							scaleMeasurementRow.setIsUpdatedManually(true);
						else
							scaleMeasurementRow.setIsUpdatedManually(false);
						scaleMeasurementRow.setDeviceId(_cursor.getInt(_cursor.getColumnIndex(columns[23])));
						// When the column is NULL, the setter is not called and the field keeps
						// whatever value ScaleMeasurement starts with.
						if (_cursor.getString(_cursor.getColumnIndex(columns[24])) != null)
							scaleMeasurementRow
									.setCreatedDate(_cursor.getString(_cursor
											.getColumnIndex(columns[24])));
						if (_cursor.getString(_cursor.getColumnIndex(columns[25])) != null)
							scaleMeasurementRow
									.setUpdatedDate(_cursor.getString(_cursor
											.getColumnIndex(columns[25])));
						scaleMeasurementRow.setRevision(_cursor.getInt(_cursor
								.getColumnIndex(columns[27])));

						if (_cursor.getString(_cursor.getColumnIndex(columns[26])) != null)
							scaleMeasurementRow
									.setDeletedDate(_cursor.getString(_cursor
											.getColumnIndex(columns[26])));
						if (_cursor.getInt(_cursor.getColumnIndex(columns[28])) == 1)
							scaleMeasurementRow.setIsDeleted(true);
						else
							scaleMeasurementRow.setIsDeleted(false);
						if (_cursor.getString(_cursor.getColumnIndex(columns[29])) != null)
							scaleMeasurementRow
									.setGlobalTime(_cursor.getString(_cursor
											.getColumnIndex(columns[29])));
						if (_cursor.getInt(_cursor.getColumnIndex(columns[30])) == 1)
							scaleMeasurementRow.setIsNewRecord(true);
						else
							scaleMeasurementRow.setIsNewRecord(false);

						scaleMeasurementRow.setVisceralPct(_cursor
								.getFloat(_cursor.getColumnIndex(columns[35])));
						scaleMeasurementRow.setBFLeftArmPct(_cursor
								.getFloat(_cursor.getColumnIndex(columns[36])));
						scaleMeasurementRow.setBFRightArmPct(_cursor
								.getFloat(_cursor.getColumnIndex(columns[37])));
						scaleMeasurementRow.setBFTorsoPct(_cursor
								.getFloat(_cursor.getColumnIndex(columns[38])));
						scaleMeasurementRow.setBFLeftLegPct(_cursor
								.getFloat(_cursor.getColumnIndex(columns[39])));
						scaleMeasurementRow.setBFRightLegPct(_cursor
								.getFloat(_cursor.getColumnIndex(columns[40])));
						scaleMeasurementRow.setMuscleLeftArmPct(_cursor
								.getFloat(_cursor.getColumnIndex(columns[41])));
						scaleMeasurementRow.setMuscleRightArmPct(_cursor
								.getFloat(_cursor.getColumnIndex(columns[42])));
						scaleMeasurementRow.setMuscleTorsoPct(_cursor
								.getFloat(_cursor.getColumnIndex(columns[43])));
						scaleMeasurementRow.setMuscleLeftLegPct(_cursor
								.getFloat(_cursor.getColumnIndex(columns[44])));
						scaleMeasurementRow
								.setMuscleRightLegPct(_cursor.getFloat(_cursor
										.getColumnIndex(columns[45])));
						scaleMeasurements.add(scaleMeasurementRow);

					} while (_cursor.moveToNext());
				}
			}
			_cursor.close();
		}

		DatabaseManager.getInstance().closeDatabase(); // close database

		return scaleMeasurements;
	}

}
