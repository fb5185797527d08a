package com.obbetia.connect.healthmanager.data.datahelper;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.obbetia.connect.healthmanager.core.json.ScaleMeasurement;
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

public class GewichtDataHelper {
	/**
	 * All methods log to the shared "api_log" logger.
	 */
	private final Logger log = LoggerFactory.getLogger("api_log");
	
	/**
	 * Description - This method is used to get the graph data for daily tab in day graph. The data is displayed as per selected 
	 * 				 graph mode, going back day by day from the end date for the number of days given by the tab mode.
	 * 
	 * @param userId         an int value to indicate current logged in user
	 * @param _start_Date    the first date of the range read from the database
	 * @param _end_Date      the last date of the range, from which the data points are built backwards
	 * @param  tabMode		 a enum Tab Mode
	 * @param graphDetailMode a enum to indicate category of graph data
	 * @return               an JSONArray which contains the required graph data in JSON format.
	 */
	public JSONArray getScaleDailyGraphData (int userId, String _start_Date, String _end_Date, Enumeration.TabMode tabMode, Enumeration.GraphDetailMode graphDetailMode)
	{

		ArrayList<GraphData> _scaleGraphList = new ArrayList<GraphData>();
		
		SQLiteDatabase _scaleWeightDatabase = DatabaseManager.getInstance().openDatabase();
		String [] _requiredColumns = null;
		
		Cursor _cursor = null;
		JSONArray jsonArray = new JSONArray();
		
		try
		{
			HashMap<String, ScaleMeasurement> tempMap = new HashMap<String, ScaleMeasurement>();
			_requiredColumns = new String[] {"avg(WeightKg) AS AvgWeightKg", "avg(WeightPound) AS AvgWeightPound","avg(BodyFatPct) AS AvgBodyFatPct",
					"avg(WaterPct) AS AvgWaterPct", "avg(MusclePct)  AS AvgMusclePct", "strfTime('%Y-%m-%d', MeasurementDate) AS Date", "dateTime(MeasurementTime) AS Measurement_DateTime"};

			// One row per day: the columns are averaged within each day, and rows come back in
			// ascending day order. BETWEEN compares 'yyyy-MM-dd' text, so both bounds must use
			// that exact format for the range to match calendar order.
			_cursor = _scaleWeightDatabase.query("ScaleMeasurements", _requiredColumns,
					"UserId=" + userId + " AND ifNull(IsDeleted,0) = 0 AND NOT('AvgWeightKg' IS NULL OR 'AvgWeightPound' IS NULL OR 'Date' IS NULL)  AND IncludeInGraph = 1 AND strfTime('%Y-%m-%d', MeasurementDate) BETWEEN ? AND ?",
					new String[] {String.valueOf(_start_Date), String.valueOf(_end_Date)}, "strftime('%Y-%m-%d', MeasurementDate)", null, "strftime('%Y-%m-%d', MeasurementDate)");
			if (_cursor != null)
			{
				// With no rows in the range the array stays empty; zero-filled points are only
				// produced when at least one day has data.
				if(_cursor.getCount() > 0)
				{
					_cursor.moveToFirst();
					while (_cursor.isAfterLast() == false) 
					{
						ScaleMeasurement scalePoint = new ScaleMeasurement();
						
						scalePoint.setWeightKg((float) _cursor.getDouble(_cursor.getColumnIndex("AvgWeightKg")));
						scalePoint.setWeightPound((float) _cursor.getDouble(_cursor.getColumnIndex("AvgWeightPound")));
						scalePoint.setBodyFatPct((float) _cursor.getDouble(_cursor.getColumnIndex("AvgBodyFatPct")));
						scalePoint.setWaterPct((float) _cursor.getDouble(_cursor.getColumnIndex("AvgWaterPct")));
						scalePoint.setMusclePct((float) _cursor.getDouble(_cursor.getColumnIndex("AvgMusclePct")));
						scalePoint.setMeasurementDate(_cursor.getString(_cursor.getColumnIndex("Date")));
									
						Date d = new SimpleDateFormat("yyyy-MM-dd").parse(scalePoint.getMeasurementDate());
						SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_FORMAT_WITHOUT_YEAR);
						// Map keys carry no year, so if the range spans more than a year, days
						// that format the same share one key. Only the first row per key is
						// stored, and since rows ascend, the earliest one wins.
						if(!tempMap.containsKey(sdf.format(d)))
						{
							tempMap.put(sdf.format(d), scalePoint);
						}
						
						_cursor.moveToNext();
					}
					
					//Build one data point per day, going back from the end date; days without a measurement get 0
					try
					{
						// _end_Date must be 'yyyy-MM-dd'. A parse or JSON failure is only logged,
						// and the points added so far are still returned.
						Date d = new SimpleDateFormat("yyyy-MM-dd").parse(_end_Date);
						Calendar cal = Calendar.getInstance();
						int txtYear = Integer.parseInt(new SimpleDateFormat("yyyy").format(d));
					    int txtMonth = Integer.parseInt(new SimpleDateFormat("MM").format(d));
					    int txtDay = Integer.parseInt(new SimpleDateFormat("dd").format(d));
					    // Points are emitted newest first, one per day,
					    // tabMode.getDaysForDetailedGraph() in total.
					    for (int i = 0; i < tabMode.getDaysForDetailedGraph(); i++) 
					    {
					    	// The calendar is reset to the end date on every pass and then moved
					    	// back i days. Each point therefore depends only on i, and Calendar
					    	// rolls month and year boundaries (i = 1 on the first of a month gives
					    	// the last day of the previous month). Calendar months are 0-based,
					    	// hence txtMonth - 1.
					    	cal.set(txtYear, txtMonth - 1, txtDay);
							cal.add(Calendar.DATE, -i);
							
							SimpleDateFormat tempSDF = new SimpleDateFormat(Constants.DATE_FORMAT_WITHOUT_YEAR);
							JSONObject jobj = new JSONObject();
							// A day with no stored measurement gets 0 as its yValue.
							double temp = 0d;
							// For a mode other than these four, the object holds only xValue.
							if(graphDetailMode == Enumeration.GraphDetailMode.Weight)
							{
								if(tempMap.containsKey(tempSDF.format(cal.getTime())))
								{
									// Weight uses kilograms when METRIC_FORMAT is METRIC and
									// pounds for any other value.
									if (Constants.METRIC_FORMAT.equals(Constants.METRIC))
									temp = tempMap.get(tempSDF.format(cal.getTime())).getWeightKg();
									else
										temp = tempMap.get(tempSDF.format(cal.getTime())).getWeightPound();
								}
								jobj.put("yValue", temp);
							}
							else if (graphDetailMode == Enumeration.GraphDetailMode.Muscles) 
							{
								jobj.put("yValue", tempMap.containsKey(tempSDF.format(cal.getTime())) ? tempMap.get(tempSDF.format(cal.getTime())).getMusclePct() : 0.0);
							}
							else if (graphDetailMode == Enumeration.GraphDetailMode.BodyFat) 
							{
								jobj.put("yValue", tempMap.containsKey(tempSDF.format(cal.getTime())) ? tempMap.get(tempSDF.format(cal.getTime())).getBodyFatPct() : 0.0);
							}
							else if (graphDetailMode == Enumeration.GraphDetailMode.Water) 
							{
								jobj.put("yValue", tempMap.containsKey(tempSDF.format(cal.getTime())) ? tempMap.get(tempSDF.format(cal.getTime())).getWaterPct() : 0.0);
							}
							jobj.put("xValue", tempSDF.format(cal.getTime()));
							jsonArray.put(jobj);
					    }
					}
					catch(JSONException e)
					{
						log.error("getScaleDailyGraphData()-JSONException", e);
					}
					catch(ParseException e)
					{
						log.error("getScaleDailyGraphData()-ParseException", e);
					}
				}
				// Nulling the cursor keeps the finally block from touching it again.
				_cursor.close();
				_cursor = null;
			}
			// Any failure returns the array as built up to that point, never null.
			return jsonArray;
		}
		catch(Exception e)
		{
			log.error("getScaleDailyGraphData()", e);
			return jsonArray;
		}
		finally
		{
			if(_cursor != null && !_cursor.isClosed())
			{
				_cursor.close();
			}
			// Pairs the openDatabase call above; it only runs while the handle is still open.
			if(_scaleWeightDatabase != null && _scaleWeightDatabase.isOpen())
			{
				DatabaseManager.getInstance().closeDatabase();
			}
		}
	}

	/**
	 * Description - This method is used to get the weight values of a specified user from ScaleWeeklyAverages table
	 * 
	 * @param userId an int value to indicate current logged in user
	 * @param _startDate a start date from which weekly data is returned
	 * @param _endDate an end date up to which weekly data is returned
	 * @return an ArrayList of type GraphData
	 */
	public ArrayList<GraphData> getScaleWeeklyGraphData (int userId, String _startDate, String _endDate)
	{
		ArrayList<GraphData> _scaleGraphList = new ArrayList<GraphData>();
		
		SQLiteDatabase _scaleWeightDatabase = DatabaseManager.getInstance().openDatabase();
		Cursor _cursor;
		String [] _requiredColumns;
			
		// Index 0 is the value column for the current unit and index 1 is the sort column; the
		// query below relies on these positions.
		if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL))
			_requiredColumns = new String[] {"AvgWeightPound", "WeekStartDate", "date(WeekStartDate) as Date"};
		else if(Constants.METRIC_FORMAT.equals(Constants.METRIC))
		{
			_requiredColumns = new String[] {"AvgWeightKg", "WeekStartDate", "date(WeekStartDate) as Date"};
		}
		else
		{
			_requiredColumns = null;
		}
		// Date is the alias defined in the column list. Rows whose average is null or not positive
		// are left out, and the newest week comes first.
		_cursor = _scaleWeightDatabase.query("ScaleWeeklyAverages", _requiredColumns,
				"UserId=" + userId + " AND " + _requiredColumns[0] + " IS NOT NULL AND IsDeleted=0 AND " + _requiredColumns[0] + " > 0 AND Date BETWEEN ? AND ?",
				new String[] {String.valueOf(_startDate), String.valueOf(_endDate)}, null, null, _requiredColumns[1]+" DESC");
		if (_cursor != null)
		{
			if(_cursor.getCount() > 0)
			{
				_cursor.moveToFirst();
				while (_cursor.isAfterLast() == false) 
				{
					GraphData scaleGraphData = new GraphData();
					scaleGraphData.setValue(_cursor.getDouble(_cursor.getColumnIndex(_requiredColumns[0])));
					scaleGraphData.setDate(_cursor.getString(_cursor.getColumnIndex("WeekStartDate")));
					_scaleGraphList.add(scaleGraphData);
					_cursor.moveToNext();
				}
			}
				
			_cursor.close();
		}
		DatabaseManager.getInstance().closeDatabase();
		return _scaleGraphList;
	}


	public ArrayList<GraphData> getScaleMonthlyGraphData (int userId, String _startDate, String _endDate)
	{
		ArrayList<GraphData> _scaleGraphList = new ArrayList<GraphData>();
		
		SQLiteDatabase _scaleWeightDatabase = DatabaseManager.getInstance().openDatabase();
		Cursor _cursor;
		String [] _requiredColumns;
		
		
		if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL))
			_requiredColumns = new String[] {"AvgWeightPound", "Year", "Month", "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date"};
		else if(Constants.METRIC_FORMAT.equals(Constants.METRIC))
		{
			_requiredColumns = new String[] {"AvgWeightKg", "Year", "Month", "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date"};
		}
		else
		{
			_requiredColumns = null;
		}
		
		// Same filter rules as the weekly query: only positive, non-null averages inside the date
		// range.
		_cursor = _scaleWeightDatabase.query("ScaleMonthlyAverages", _requiredColumns,
				"UserId=" + userId + " AND " + _requiredColumns[0] + " IS NOT NULL AND IsDeleted=0 AND " + _requiredColumns[0] + " > 0 AND Date BETWEEN ? AND ?",
				new String[] {String.valueOf(_startDate), String.valueOf(_endDate)}, null, null, "Month DESC");
		if (_cursor != null)
		{
			if(_cursor.getCount() > 0)
			{
				_cursor.moveToFirst();
				while (_cursor.isAfterLast() == false) 
				{
					GraphData scaleGraphData = new GraphData();
					scaleGraphData.setValue(_cursor.getDouble(_cursor.getColumnIndex(_requiredColumns[0])));
					scaleGraphData.setMonth(_cursor.getInt(_cursor.getColumnIndex("Month")));
					scaleGraphData.setYear(_cursor.getInt(_cursor.getColumnIndex("Year")));
					_scaleGraphList.add(scaleGraphData);
					_cursor.moveToNext();
				}
			}
			
			_cursor.close();
		}
		
		DatabaseManager.getInstance().closeDatabase();
		return _scaleGraphList;
	}

	/**
	 * Description - This method is used to get the weight values of a specified user from ScaleYearlyAverages table
	 * 
	 * @param userId an int value to indicate current logged in user
	 * @param _startDate a start date from which yearly data is returned
	 * @param _endDate an end date up to which yearly data is returned
	 * @return an ArrayList of type GraphData
	 */
	public ArrayList<GraphData> getScaleYearlyGraphData (int userId, String _startDate, String _endDate)
	{
		ArrayList<GraphData> _scaleGraphList = new ArrayList<GraphData>();
		
		SQLiteDatabase _scaleWeightDatabase = DatabaseManager.getInstance().openDatabase();
		Cursor _cursor;
		String [] _requiredColumns;
		
		if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL))
			_requiredColumns = new String[] {"AvgWeightPound", "Year", "date(YEAR || '-01-01') as Date"};
		else if(Constants.METRIC_FORMAT.equals(Constants.METRIC))
		{
			_requiredColumns = new String[] {"AvgWeightKg", "Year", "date(YEAR || '-01-01') as Date"};
		}
		else
		{
			_requiredColumns = null;
		}
		
			
		// Sorted by Year, newest first.
		_cursor = _scaleWeightDatabase.query("ScaleYearlyAverages", _requiredColumns,
				"UserId=" + userId + " AND " + _requiredColumns[0] + " IS NOT NULL AND IsDeleted=0 AND " + _requiredColumns[0] + " > 0 AND Date BETWEEN ? AND ?",
				new String[] {String.valueOf(_startDate), String.valueOf(_endDate)}, null, null, _requiredColumns[1]+" DESC");
		if (_cursor != null)
		{
			if(_cursor.getCount() > 0)
			{
				_cursor.moveToFirst();
				while (_cursor.isAfterLast() == false) 
				{
					GraphData scaleGraphData = new GraphData();
					scaleGraphData.setValue(_cursor.getDouble(_cursor.getColumnIndex(_requiredColumns[0])));
					scaleGraphData.setYear(_cursor.getInt(_cursor.getColumnIndex("Year")));
					_scaleGraphList.add(scaleGraphData);
					_cursor.moveToNext();
				}
			}
				
			_cursor.close();
		}
		DatabaseManager.getInstance().closeDatabase();
		return _scaleGraphList;
	}
	
	
	/**
	 * Description - Reads the weight averages of the current user for the last three years, choosing the
	 * 				 averages table from the graph mode and the selected tab index.
	 */
	public ArrayList<GraphData> getScaleGraphDataASGraphMode (String _graphMode, int _selectedTabIndex)
	{
		ArrayList<GraphData> _scaleGraphList = new ArrayList<GraphData>();
			
		// Reads the user from Constants.USER_ID, not from a parameter.
		int userId = Constants.USER_ID;
		
		SQLiteDatabase _scaleWeightDatabase = DatabaseManager.getInstance().openDatabase();
		Cursor _cursor;
		String _tableName = "";
		String [] _requiredColumns = null;
			
		// For these modes the tab index picks the table: -1 or 4 hourly, 0 daily, 1 weekly, 2 or 3
		// monthly.
		if(_graphMode.equals("Day") || _graphMode.equals("Week") || _graphMode.equals("MONTH") || _graphMode.equals("Hour") )
		{
			if(-1 == _selectedTabIndex || 4 == _selectedTabIndex)
			{
				if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL))
					_requiredColumns = new String[] {"AvgWeightPound", "Date", "date(Date)", "Hour"};
				else if(Constants.METRIC_FORMAT.equals(Constants.METRIC))
				{
					_requiredColumns = new String[] {"AvgWeightKg", "Date", "date(Date)", "Hour"};
				}
				
				_tableName = "ScaleHourlyAverages";
			}
			else if(0 == _selectedTabIndex)
			{
				if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL))
					_requiredColumns = new String[] {"AvgWeightPound", "Date", "date(Date)"};
				else if(Constants.METRIC_FORMAT.equals(Constants.METRIC))
				{
					_requiredColumns = new String[] {"AvgWeightKg", "Date", "date(Date)"};
				}
					
				_tableName = "ScaleDailyAverages";
			}
			else if(1 == _selectedTabIndex)
			{
				if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL))
					_requiredColumns = new String[] {"AvgWeightPound", "WeekStartDate", "date(WeekStartDate) as Date"};
				else if(Constants.METRIC_FORMAT.equals(Constants.METRIC))
				{
					_requiredColumns = new String[] {"AvgWeightKg", "WeekStartDate", "date(WeekStartDate) as Date"};
				}
						
				_tableName = "ScaleWeeklyAverages";
			}
			else if(2 == _selectedTabIndex || 3 == _selectedTabIndex)
			{
				if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL))
					_requiredColumns = new String[] {"AvgWeightPound", "Year", "Month", "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date"};
				else if(Constants.METRIC_FORMAT.equals(Constants.METRIC))
				{
					_requiredColumns = new String[] {"AvgWeightKg", "Year", "Month", "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date"};
				}
						
				_tableName = "ScaleMonthlyAverages";
			}
		}
		else if(_graphMode.equals("Year"))
		{
			// In Year mode the mapping differs: -1 or 2 monthly, 1 weekly, 0 daily, 4 hourly, 3
			// yearly.
			if(-1 == _selectedTabIndex || 2 == _selectedTabIndex)
			{
				if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL))
					_requiredColumns = new String[] {"AvgWeightPound", "Year", "Month", "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date"};
				else if(Constants.METRIC_FORMAT.equals(Constants.METRIC))
				{
					_requiredColumns = new String[] {"AvgWeightKg", "Year", "Month", "date(Year || '-' || substr('00' || Month, -2, 2) || '-01') AS Date"};
				}
						
				_tableName = "ScaleMonthlyAverages";
			}
			else if(1 == _selectedTabIndex)
			{
				if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL))
					_requiredColumns = new String[] {"AvgWeightPound", "WeekStartDate", "date(WeekStartDate) as Date"};
				else if(Constants.METRIC_FORMAT.equals(Constants.METRIC))
				{
					_requiredColumns = new String[] {"AvgWeightKg", "WeekStartDate", "date(WeekStartDate) as Date"};
				}
						
				_tableName = "ScaleWeeklyAverages";
			}
			else if(0 == _selectedTabIndex)
			{
				if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL))
					_requiredColumns = new String[] {"AvgWeightPound", "Date", "date(Date)"};
				else if(Constants.METRIC_FORMAT.equals(Constants.METRIC))
				{
					_requiredColumns = new String[] {"AvgWeightKg", "Date", "date(Date)"};
				}
					
				_tableName = "ScaleDailyAverages";
			}
			else if(4 == _selectedTabIndex)
			{
				if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL))
					_requiredColumns = new String[] {"AvgWeightPound", "Date", "date(Date)", "Hour"};
				else if(Constants.METRIC_FORMAT.equals(Constants.METRIC))
				{
					_requiredColumns = new String[] {"AvgWeightKg", "Date", "date(Date)", "Hour"};
				}
						
				_tableName = "ScaleHourlyAverages";
			}
			else if(3 == _selectedTabIndex)
			{
				if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL))
					_requiredColumns = new String[] {"AvgWeightPound", "Year", "date(YEAR || '-01-01') as Date"};
				else if(Constants.METRIC_FORMAT.equals(Constants.METRIC))
				{
					_requiredColumns = new String[] {"AvgWeightKg", "Year", "date(YEAR || '-01-01') as Date"};
				}
						
				_tableName = "ScaleYearlyAverages";
			}
		}
		
		// Hourly data compares full date-times, the other tables compare plain dates
		String _condition;
		// The window starts on 1 January three years before the current year, so it covers up to
		// nearly four calendar years.
		if(!_graphMode.equals("Hour") && 4 != _selectedTabIndex)
		{
			_condition = "UserId=" + userId + " AND " + _requiredColumns[0] + " IS NOT NULL AND IsDeleted=0 AND " + _requiredColumns[0] + " > 0 AND Date >= (SELECT date('now', 'start of year', '-3 year'))";
		}
		else
		{
			_condition = "UserId=" + userId + " AND " + _requiredColumns[0] + " IS NOT NULL AND IsDeleted=0 AND " + _requiredColumns[0] + " > 0 AND Date >= (SELECT datetime('now', 'start of year', '-3 year'))";
		}
		
		String _orderBy;
		// Monthly rows are sorted by Year, then Month, both descending; this relies on index 2
		// being Month in the monthly column lists.
		if(2 == _selectedTabIndex || (_graphMode.equals("Year") && -1 == _selectedTabIndex))
		{
			_orderBy = _requiredColumns[1] + " DESC, " + _requiredColumns[2] + " DESC";
		}
		else
		{
			_orderBy = _requiredColumns[1] + " DESC";
		}
			
		_cursor = _scaleWeightDatabase.query(_tableName, _requiredColumns, _condition, null, null, null, _orderBy);
		if (_cursor != null)
		{
			if(_cursor.getCount() > 0)
			{
				_cursor.moveToFirst();
				while (_cursor.isAfterLast() == false) 
				{
					GraphData scaleGraphData = new GraphData();
						
					// The fields read here must match the column list chosen above for the same
					// mode and tab index. Index 1 holds Year for the monthly and yearly tables and
					// the date column for the others.
					if(_graphMode.equals("Day") || _graphMode.equals("Week") || _graphMode.equals("MONTH") || _graphMode.equals("Hour"))
					{
						if(3 == _selectedTabIndex)
						{
							scaleGraphData.setValue(_cursor.getDouble(_cursor.getColumnIndex(_requiredColumns[0])));
							scaleGraphData.setYear(_cursor.getInt(_cursor.getColumnIndex(_requiredColumns[1])));
						}
						else if(2 == _selectedTabIndex)
						{
							scaleGraphData.setValue(_cursor.getDouble(_cursor.getColumnIndex(_requiredColumns[0])));
							scaleGraphData.setYear(_cursor.getInt(_cursor.getColumnIndex(_requiredColumns[1])));
							scaleGraphData.setMonth(_cursor.getInt(_cursor.getColumnIndex(_requiredColumns[2])));
						}
						else if(4 == _selectedTabIndex)
						{
							scaleGraphData.setValue(_cursor.getDouble(_cursor.getColumnIndex(_requiredColumns[0])));
							// The hourly table supplies both Date and Hour, read by name.
							scaleGraphData.setDate(_cursor.getString(_cursor.getColumnIndex("Date")));
							scaleGraphData.setHour(_cursor.getInt(_cursor.getColumnIndex("Hour")));
						}
						else
						{
							scaleGraphData.setValue(_cursor.getDouble(_cursor.getColumnIndex(_requiredColumns[0])));
							scaleGraphData.setDate(_cursor.getString(_cursor.getColumnIndex(_requiredColumns[1])));
						}
					}
					else if(_graphMode.equals("Year"))
					{
						if(3 == _selectedTabIndex)
						{
							scaleGraphData.setValue(_cursor.getDouble(_cursor.getColumnIndex(_requiredColumns[0])));
							scaleGraphData.setYear(_cursor.getInt(_cursor.getColumnIndex(_requiredColumns[1])));
						}
						else if(2 == _selectedTabIndex || -1 == _selectedTabIndex)
						{
							scaleGraphData.setValue(_cursor.getDouble(_cursor.getColumnIndex(_requiredColumns[0])));
							scaleGraphData.setYear(_cursor.getInt(_cursor.getColumnIndex(_requiredColumns[1])));
							scaleGraphData.setMonth(_cursor.getInt(_cursor.getColumnIndex(_requiredColumns[2])));
						}
						else if(4 == _selectedTabIndex)
						{
							scaleGraphData.setValue(_cursor.getDouble(_cursor.getColumnIndex(_requiredColumns[0])));
							scaleGraphData.setDate(_cursor.getString(_cursor.getColumnIndex("Date")));
							scaleGraphData.setHour(_cursor.getInt(_cursor.getColumnIndex("Hour")));
						}
						else
						{
							scaleGraphData.setValue(_cursor.getDouble(_cursor.getColumnIndex(_requiredColumns[0])));
							scaleGraphData.setDate(_cursor.getString(_cursor.getColumnIndex(_requiredColumns[1])));
						}
					}
						
					_scaleGraphList.add(scaleGraphData);
					_cursor.moveToNext();
				}
			}
				
			_cursor.close();
		}
		DatabaseManager.getInstance().closeDatabase();
		return _scaleGraphList;
	}

	
}
