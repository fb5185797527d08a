/*
 * Static helpers that turn chart data and the visible x window of an AChartEngine renderer into
 * y-axis scales, x-axis tick timestamps and date-range captions. Both getYAxisMaxAndMinValues
 * overloads round the data bounds to a grid and pick a step. They then call the GetFinal/getFinal
 * start and end helpers to pad or tighten the bounds by whole steps. The caption methods read
 * getXAxisMin and getXAxisMax from the renderer on each call and scan a series or label array in
 * index order for x values inside that window. They format the first and last matches as dates,
 * taken either from the renderer's text labels or from the x values as epoch milliseconds. The
 * Calendar helpers move and return the Calendar they are given, and the class keeps no mutable
 * state of its own.
 */
package com.obbetia.connect.healthmanager.core.util;

import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.achartengine.model.TimeSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Months;
import org.joda.time.Weeks;
import org.joda.time.Years;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GraphUtilities {
	
    /**
     * Tag for android Log; parse failures in getDateRange are written both here and to the slf4j
     * logger below.
     */
    private static final String TAG = GraphUtilities.class.getSimpleName();
    
    private static final Logger log = LoggerFactory.getLogger(GraphUtilities.class);
    
	/**
	 * Fixed lengths in milliseconds; DAY is 86,400,000, which fits in int before widening to long.
	 * MONTH is 31 days and YEAR 372 days (12 × 31), so a hop of either always lands in a later
	 * calendar month or year. generateDateLables also takes these values as mode codes and
	 * compares them with ==.
	 */
	public static final long DAY = 1000*60*60*24;
	public static final long WEEK = DAY*7;
	public static final long MONTH = DAY*31;
	public static final long YEAR = DAY*372;
	
	/**
	 * Keys matched with case-sensitive equals against the type argument of the getDateRangeLabels
	 * methods; the month key is all upper case, so callers must pass exactly these strings.
	 */
	private static final String TYPE_DAY = "Day";
	private static final String TYPE_WEEK = "Week";
	private static final String TYPE_MONTH = "MONTH";
	private static final String TYPE_YEAR = "Year";
	
	/**
	 * Mode codes compared with the graphMode argument; GRAPHMONTH switches most captions to a
	 * year-only pattern.
	 */
	private static final int GRAPHDAY = 0;
	private static final int GRAPHWEEK = 1;
	private static final int GRAPHMONTH = 2;
	private static final int GRAPHDAYDURATION = 4;
	
	public static final float TEXT_SIZE = 8.0f;
	public static final int POINT_SIZE = 3;
	public static final int ANNOTATION_POINT_SIZE = 2;
	public static final float LINE_WIDHT = 2f;
	
	
	/**
	 * Returns {start, end, step} for a y axis covering min..max, or null when min and max are both
	 * zero. Worked example: min 12 and max 47 give range 35 and factor 10, start 10, end 50 and
	 * step (int)(35/20)*10 = 10. Padding by one step each way yields 60 and 0, so the result is
	 * {0, 60, 10}. The start returned is never negative.
	 */
	public static double[] getYAxisMaxAndMinValues(double min, double max){
		double[] value = new double[3];
		double start; double end;double steps;
		// Flat data gets one unit either side with step 1, e.g. 3 and 3 give {2, 4, 1}.
		if(max == min){
			 start = min-1; end = max+1;steps = 1;
			if(max == 0)
				return null;
		}else {
			double range = max - min;
			// For a range below 30 round to multiples of 5, otherwise to multiples of 10
			int factor = (range < 30) ?5:10;
			 // Java % keeps the sign of min, so a negative min rounds toward zero here, and the
			 // next check clamps the result to 0 anyway.
			 if(min % factor == 0)
				 start = min;
			 else
				 start = min-(min%factor);
			 if(start < 0)
				 start = 0;
			 if(max % factor == 0)
				 end = max;
			 else
				 end = max+(factor-(max%factor));
			 // Small ranges use step 1 or 2 with the helpers' tightening loop, which keeps each
			 // bound within two steps of the data. Example: min 2 and max 5 give start 0 and end
			 // 5, then 0 and 6, so the result is {0, 6, 1}.
			 if(range < 5){
				 steps = 1;
				 end = GetFinalEndValue(end, steps, max);
				 start = GetFinalStartValue(start, steps, min);				
			}
			else if(range < 10){
				 steps = 2;
				 end = GetFinalEndValue(end, steps, max);
				 start = GetFinalStartValue(start, steps, min);
			}
			else{
				 // The raw step is range/20 truncated, times 10 (about half the range), then
				 // snapped down through the listed values. For example, range 400 gives 200, which
				 // becomes 100, and a raw 100 becomes 50 because the 100 test is strict.
				 steps = (int)(range/20)*10;
				 if(steps > 25000)
					 	steps = 25000;
				 else if(steps > 10000)
		             	steps = 10000;
				 else if(steps > 5000)
		            	steps = 5000;
				 else if(steps > 1000)
				 	steps = 1000;
				 else if(steps > 500)
		            	steps = 500;
				 else if(steps > 100)
		         	steps = 100;
				 else if(steps >= 50)
		        	steps = 50;
				 else if(steps >= 25)
		        	steps = 25;
				 else if(steps >= 10)
		              steps = 10;
				 else
		              steps = 5;
				// At a step of 5 or more the helpers skip their tightening loop and only pad one
				// step beyond each bound, snapped to a multiple of the step.
				end = GetFinalEndValue(end, (int)steps, max);
				start = GetFinalStartValue(start, (int)steps, min);
			}
		}
		// A start pulled to zero with a step below 5 also forces an even end, so an end of 7
		// becomes 6.
		if(start <= 0)
		{
			start = 0;
			if(steps < 5)
			{
				if((end % 2) != 0) {
					end = end - 1;
				}
			}
		}
		value[0] = start;
		value[1] = end; 	
		value[2] = steps;
		return value;
	}
	
	/**
	 * Moves start one step down and snaps it to a multiple of steps, toward zero when negative
	 * because Java % keeps the sign. Only for steps below 5 does it then walk back up while min is
	 * more than two steps above. For example, start 0, steps 1 and min 2 give -1, then 0.
	 */
	public static double GetFinalStartValue(double start,double steps, double min)
	{
		double d = start - steps;
		if(d % steps !=0) {
			d = d - (d%steps);
		}
		if(steps < 5)
		{
			start = d;
			// If min equls last label
			while(2*steps + start < min) {
				start = start + steps;
			}
			d = start;
		}
		return d;
	}
	
	/**
	 * Mirror of GetFinalStartValue: moves one step up and snaps up to a multiple of steps. For
	 * steps below 5 it then walks down while the end is more than two steps past max; end 5, steps
	 * 1 and max 5 give 6.
	 */
	public static double GetFinalEndValue(double end, double steps, double max)
	{
		double d = end + steps;
		if(d % steps !=0) {
			d = d + (steps - (d % steps));
		}
		if(steps < 5)
		{
			end = d;
			// If max equls last label
			while(end - (2*steps) > max) {
				end = end - steps;
			}
			d = end;
		}
		return d;
	}
	
	
	/**
	 * Counts series points whose x lies in the closed interval start..end; every item is checked,
	 * so order does not matter.
	 */
	public static int getVisiblePointsCount(TimeSeries timeSeries, double start, double end ) { 
		final int itemCount = timeSeries.getItemCount();
		int count = 0;
		for (int i = 0; i < itemCount; i++) {
				double value = timeSeries.getX(i);
				if(value >= start && value <= end)
					count++;
		}
		return count;
	}
	
	/**
	 * The same inclusive count over an array of label x values.
	 */
	public static int getVisiblePointsCount(Double[] dateLabel, double start, double end ) { 
		int count = 0;
		for (int i = 0; i < dateLabel.length; i++) {
				double value = (double)dateLabel[i];
				if(value >= start && value <= end)
					count++;
		}
		return count;
	}
	
	/**
	 * Scans from index 0 and returns the first value at or above start, or 0 when none is, so on
	 * ascending labels it is the leftmost tick in view.
	 */
	public static double getFirstVisiblePoint(Double[] dateLabel, double start) { 
		double returnValue = 0;
		for (int i = 0; i < dateLabel.length; i++) {
				double value = (double)dateLabel[i];
				if(value >= start){
					returnValue = value;
					break;
				}
		}
		return returnValue;
	}
	
	/**
	 * Scans backwards from the last index for the first value at or below end; returns 0 when none
	 * qualifies.
	 */
	public static double getLastVisiblePoint(Double[] dateLabel, double end) { 
		double returnValue = 0;
		for (int i = dateLabel.length-1; i >= 0; i--) {
				double value = (double)dateLabel[i];
				if(value <= end){
					returnValue = value;
					break;
				}
		}
		return returnValue;
	}
	
	/**
	 * Returns the first value in index order that lies inside start..end, narrowed to float, or -1
	 * when none lies in the window.
	 */
	public static float getCurrentPosition(Double[] dateLabel, double start, double end) { 
		float position = -1;
		for (int i = 0; i < dateLabel.length; i++) {
				double value = (double)dateLabel[i];
				if(value >= start && value <= end){
					position = (float)value;
					break;
				}
		}
		return position;
	}
	
	/**
	 * Series counterpart of the array overload, with the same -1 result when no x falls in the
	 * window.
	 */
	public static float getCurrentPosition(TimeSeries timeSeries, double start, double end) { 
		final int itemCount = timeSeries.getItemCount();
		float position = -1;
		for (int i = 0; i < itemCount; i++) {
				double value = timeSeries.getX(i);
				if(value >= start && value <= end){
					position = (float)value;
					break;
				}
		}
		return position;
	}
	
	/**
	 * Builds a caption from the renderer's text labels. The first point at or after the axis
	 * minimum gives from, each later point up to the axis maximum overwrites to, and the scan
	 * stops at the first point past the maximum. Labels are parsed as MM/dd/yy and reformatted as
	 * MM/dd, with to prefixed by " to ".
	 */
	public static String getDateRange(TimeSeries timeSeries, XYMultipleSeriesRenderer mRenderer) { 
		String from="", to="";
		String returnVal = "";
		double xVal;
		Date dt;
		SimpleDateFormat formDate;
		SimpleDateFormat toDate;
		double start = mRenderer.getXAxisMin();
		double end = mRenderer.getXAxisMax();
		boolean isFirstPoint = false;
		
		
		for (int i=0; i < timeSeries.getItemCount(); i++) {
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy",
                    Locale.getDefault());
			xVal = timeSeries.getX(i);
			// Once from is set, later points only update to; a point with no text label leaves to
			// unchanged.
			if(isFirstPoint){
				if(xVal <= end){
				String st = mRenderer.getXTextLabel(xVal);
				if(st != null){
				try {
					dt = sdf.parse(st);
					 toDate = new SimpleDateFormat("MM/dd", Locale.getDefault());
					st = toDate.format(dt);
					to = " to "+st;
				} catch (ParseException e) {
					Log.e(TAG, "getDateRange()", e);
					log.error("getDateRange() - ", e);
				}
				}
				}else
					break;
			}else{
				if(xVal >= start){
					from = mRenderer.getXTextLabel(xVal);
					if(from != null){
					try {
						// If parsing fails, from keeps the raw label text, since it was assigned
						// before the parse.
						dt = sdf.parse(from);
						formDate = new SimpleDateFormat("MM/dd", Locale.getDefault());
						
						from = formDate.format(dt);
						
					} catch (ParseException e) {
						Log.e(TAG, "getDateRange()", e);
						log.error("getDateRange() - ", e);					}
					}
					// Set even when the label is null, so only the first point in view can supply
					// from.
					isFirstPoint = true;
				}
			}
		}
		returnVal = from+to;
			// When nothing was found in the window, falls back to the label of the series' last
			// point.
			if(returnVal.length()==0)
			{
				String val = mRenderer.getXTextLabel(timeSeries.getX(timeSeries.getItemCount()-1));
				if(val.length()>0){
				SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy",
                        Locale.getDefault());
				try {
					dt = sdf.parse(val);
					 toDate = new SimpleDateFormat("MM/dd", Locale.getDefault());
					returnVal = toDate.format(dt);
					
				} catch (ParseException e) {
					Log.e(TAG, "getDateRange()", e);
					log.error("getDateRange() - ", e);				}
				}
			}
		return returnVal;
	}
	
	/**
	 * Variant that formats x values directly as epoch milliseconds with MM-dd instead of parsing
	 * text labels.
	 */
	public static String getDateRange(TimeSeries timeSeries, XYMultipleSeriesRenderer mRenderer, String duration) {
		String from="", to="";
		String returnVal = "";
		double xVal;
		Date dt;
		SimpleDateFormat sdf = null;
		SimpleDateFormat formDate = null;
		SimpleDateFormat toDate =null;
		
		double start = mRenderer.getXAxisMin();
		double end = mRenderer.getXAxisMax();
		boolean isFirstPoint = false;
		
		for (int i=0; i < timeSeries.getItemCount(); i++) {
			sdf =new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss",Locale.getDefault());
			
			xVal = timeSeries.getX(i);
			if(isFirstPoint){
				if(xVal <= end){
					 dt = new Date(Double.valueOf(xVal).longValue());
					toDate = new SimpleDateFormat("MM-dd", Locale.getDefault());
					to = toDate.format(dt);
				}
				else
					break;
			}else{
				if(xVal >= start){
					dt = new Date(Double.valueOf(xVal).longValue());
					formDate = new SimpleDateFormat("MM-dd",Locale.getDefault());
					from = formDate.format(dt);
					
				}
				// Flipped after item 0 whatever its x, so from is set only when the first item
				// already lies at or past the axis minimum; later items within the maximum update
				// to.
				isFirstPoint = true;
			}
		}

		// A window whose first and last formatted points fall on the same day yields one MM-dd
		// string instead of two.
		if(from.equals(to))
		{
			returnVal = from;
		}
		else
		{
			returnVal = from+to;
		}
		return returnVal;
	}
	
	/**
	 * Joda counts whole days only and signs the result: a d2 before d1 gives a negative count, and
	 * instants 47 hours apart give 1.
	 */
	public static int getDaysBetweenTwoDates(Date d1, Date d2)
	{
		DateTime date1 = new DateTime(d1);
		DateTime date2 = new DateTime(d2);
		Days days = Days.daysBetween(date1, date2);
		int noOfDays = days.getDays();
		return noOfDays;
	}
	
	/**
	 * Whole weeks between the two instants, truncated, and negative when d2 precedes d1; 13 days
	 * give 1.
	 */
	public static int getWeeksBetweenTwoDates(Date d1, Date d2)
	{
		DateTime date1 = new DateTime(d1);
		DateTime date2 = new DateTime(d2);
		
		Weeks weeks = Weeks.weeksBetween(date1, date2);
		int noOfWeeks = weeks.getWeeks();
		return noOfWeeks;
	}
	
	/**
	 * Whole calendar months by Joda's month arithmetic in the default zone, truncated toward zero.
	 */
	public static int getMonthsBetweenTwoDates(Date d1, Date d2)
	{
		DateTime date1 = new DateTime(d1);
		DateTime date2 = new DateTime(d2);
		
		Months months = Months.monthsBetween(date1, date2);
		int noOfmonths = months.getMonths();
		return noOfmonths;
	}
	
	/**
	 * Whole years, truncated; one day short of a full year gives 0.
	 */
	public static int getYearsBetweenTwoDates(Date d1, Date d2)
	{
		DateTime date1 = new DateTime(d1);
		DateTime date2 = new DateTime(d2);
		
		Years years = Years.yearsBetween(date1, date2);
		int noOfYears = years.getYears();
		return noOfYears;
	}
	
	/**
	 * Returns tick positions in epoch milliseconds from d1 to d2. For a type of DAY, WEEK or MONTH
	 * the zoom mode chooses the stride, and a type of YEAR always steps 372 days. Any other type
	 * yields an empty list, and both arguments are matched by == against the millisecond
	 * constants.
	 */
	public static List<Long> generateDateLables(Date d1, Date d2, long type, long zoomGraphMode)
	{
		List<Long> lables = new ArrayList<Long>();
		long start = d1.getTime();
		long end = d2.getTime();
		
		if(type == GraphUtilities.DAY || type == GraphUtilities.WEEK || type == GraphUtilities.MONTH)
		{
			if(zoomGraphMode == GraphUtilities.WEEK)
				for(long x = start; x <= end ; x = x + GraphUtilities.WEEK)
				{
					lables.add(x);
				}
				else if(zoomGraphMode == GraphUtilities.MONTH)
				{
					// Hops 31 days and maps each hop to day 1 of its month, keeping the time of
					// day, running up to one MONTH past end. A start on day 15 of a 31-day month
					// followed by a 28-day month gives hops on day 15 and then day 18 of the
					// following months, each mapped to day 1. Since each hop reaches a later
					// month, no label repeats.
					for(long x = start; x <= end + (GraphUtilities.MONTH); x = x + GraphUtilities.MONTH)
					{
						List<Date> date = getMonthStartEndDate(new Date(x));
						lables.add(date.get(0).getTime());
					}
				}else if(zoomGraphMode == GraphUtilities.YEAR)
				{
					for(long x = start; x <= end; x = x + GraphUtilities.YEAR)
					{
						lables.add(x);
					}
				}else
					for(long x = start; x <= end; x = x + GraphUtilities.DAY)
					{
						// Any other zoom mode steps one fixed 24-hour DAY at a time through end
						// inclusive.
						lables.add(x);
					}
		}
		else if(type == GraphUtilities.YEAR)
		{
			// The bound is extended by one YEAR, so when d1 is not after d2 the last label always
			// falls after d2.
			for(long x = start; x <= end + (GraphUtilities.YEAR); x = x + GraphUtilities.YEAR)
			{
				lables.add(x);
			}
		}
		
		return lables;
	}
	
	/**
	 * Returns two Dates in the default zone, day 1 and the last day of the given date's month,
	 * both keeping its time of day. Joda's property maximum is that month's own length, e.g. 29
	 * for a leap February.
	 */
	public static List<Date> getMonthStartEndDate(Date date)
	{
		List<Date> dates = new ArrayList<Date>();
		DateTime d1 = new DateTime(date);
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.DAY_OF_MONTH, d1.dayOfMonth().getMinimumValue());
		dates.add(new Date(cal.getTimeInMillis()));
		
		cal.set(Calendar.DAY_OF_MONTH, d1.dayOfMonth().getMaximumValue());
		dates.add(new Date(cal.getTimeInMillis()));
		
		return dates;
	}
	
	/**
	 * First and last day of the given year; the time of day comes from the current clock, because
	 * Calendar.getInstance starts at now.
	 */
	public static List<Date> getYearsStartEndDate(int year)
	{
		List<Date> dates = new ArrayList<Date>();
		
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_MONTH, 1);
        cal.set(Calendar.MONTH, 0); // months are 0-11
        cal.set(Calendar.YEAR, year);
        dates.add(new Date(cal.getTimeInMillis()));
        
        cal.set(Calendar.DAY_OF_MONTH, 31);
        cal.set(Calendar.MONTH, Calendar.DECEMBER);
        cal.set(Calendar.YEAR, year);
        dates.add( new Date(cal.getTimeInMillis()));
		
		return dates;
	}
	
	/**
	 * Length of the date's month, 28 to 31.
	 */
	public static long getNoOfDaysInMonth(Date date)
	{
		DateTime d1 = new DateTime(date);
		return d1.dayOfMonth().getMaximumValue();
	}
	
	/**
	 * Counts the Monday-to-Sunday weeks the date's month touches, the first and last ones even
	 * when partly outside the month: 4 to 6.
	 */
	public static long getNoOfWeeksInMonth(Date date)
	{
		DateTime d1 = new DateTime(date);
		// Joda numbers Monday 1 to Sunday 7. A 31-day month starting on a Sunday gives (7 + 31 +
		// 5) / 7 = 6, and a 28-day month starting on a Monday gives (1 + 28 + 5) / 7 = 4.
		return (d1.dayOfMonth().withMinimumValue().getDayOfWeek() + d1.dayOfMonth().getMaximumValue() + 5) / 7;
	}
	
	
	/**
	 * Caption for the visible window, matched inclusively against dateLabel in index order. Day
	 * and Year types show only the first visible label; Week and MONTH show the first and last
	 * with the first six characters of Constants.DATE_FORMAT, joined by " - ". A null array or an
	 * unmatched type gives an empty string, and Week or MONTH with no visible label gives " - ".
	 */
	public static String getDateRangeLabels(Double[] dateLabel, XYMultipleSeriesRenderer mRenderer, String type){
		
		String returnVal = "";
		if(dateLabel != null)
		{
			int labelCount = dateLabel.length;
			double startValue = mRenderer.getXAxisMin();
			double endValue = mRenderer.getXAxisMax();
			
			String from="", to="";
			SimpleDateFormat labelDateFormat = null;
			if(type.equals(TYPE_DAY))
			{
				for(int i = 0 ; i < labelCount; i++)
				{
					double labelValue = dateLabel[i];
					if(labelValue >= startValue && labelValue <= endValue)
					{
						labelDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
						Date date = new Date(Double.valueOf(labelValue).longValue());
						returnVal = labelDateFormat.format(date);
						break;
					}
				}
			}
			else if(type.equals(TYPE_WEEK))
			{
				for(int i = 0 ; i < labelCount; i++)
				{
					if(dateLabel[i] >= startValue && dateLabel[i] <= endValue)
					{
						if(from.equals(""))
						{
							labelDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT.substring(0, 6), Locale.getDefault());
							Date date = new Date(dateLabel[i].longValue());
							from = labelDateFormat.format(date);
						}
						// Overwritten on every visible label, so after the loop it holds the last
						// one; with a single visible label, from and to are equal.
						labelDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT.substring(0, 6), Locale.getDefault());
						Date date = new Date(dateLabel[i].longValue());
						to = labelDateFormat.format(date);
					}
				}
				returnVal = from+" - "+to;
			}
			else if(type.equals(TYPE_MONTH))
			{
				for(int i = 0 ; i < labelCount; i++)
				{
					if(dateLabel[i] >= startValue && dateLabel[i] <= endValue)
					{
						if(from.equals(""))
						{
							labelDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT.substring(0, 6), Locale.getDefault());
							Date date = new Date(dateLabel[i].longValue());
							from = labelDateFormat.format(date);
						}
						labelDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT.substring(0, 6), Locale.getDefault());
						Date date = new Date(dateLabel[i].longValue());
						to = labelDateFormat.format(date);
					}
				}
				returnVal = from+" - "+to;
			}
			else if(type.equals(TYPE_YEAR))
			{
				for(int i = 0 ; i < labelCount; i++)
				{
					if(dateLabel[i] >= startValue && dateLabel[i] <= endValue)
					{
						labelDateFormat = new SimpleDateFormat("yyyy", Locale.getDefault());
						Date date = new Date(dateLabel[i].longValue());
						returnVal = labelDateFormat.format(date);
						break;
					}
				}
			}
		}
		
		return returnVal;
	}
	
	/**
	 * Four-argument variant in which graphMode picks the pattern. Equal ends collapse to one
	 * value; otherwise they are joined by "  -  " with two spaces on each side. Under GRAPHMONTH
	 * the Day, Week and MONTH types show years only.
	 */
	public static String getDateRangeLabels(Double[] dateLabel, XYMultipleSeriesRenderer mRenderer, String type, int graphMode){
		
		String returnVal = "";
		if(dateLabel != null)
		{
			int labelCount = dateLabel.length;
			double startValue = mRenderer.getXAxisMin();
			double endValue = mRenderer.getXAxisMax();
			
			String from="", to="";
			SimpleDateFormat labelDateFormat = null;
			String dateFormat;
			if(type.equals(TYPE_DAY))
			{   
				if(graphMode == GRAPHMONTH)
					dateFormat = "yyyy";
				else
					dateFormat = Constants.DATE_FORMAT;
				for(int i = 0 ; i < labelCount; i++)
				{
					double labelValue = dateLabel[i];
					if(labelValue >= startValue && labelValue <= endValue)
					{
						if(from.equals(""))
						{
							labelDateFormat = new SimpleDateFormat(dateFormat, Locale.getDefault());
							Date date = new Date(Double.valueOf(labelValue).longValue());
							from = labelDateFormat.format(date);
						}
						labelDateFormat = new SimpleDateFormat(dateFormat, Locale.getDefault());
						Date date = new Date(Double.valueOf(labelValue).longValue());
						to = labelDateFormat.format(date);
					}
				}
				// The Day type shows a range only under GRAPHMONTH; in other modes it shows just
				// the first visible label.
				if(graphMode == GRAPHMONTH)
				{
					if(from.equals(to)){
						returnVal = from;
					}
					else{
						returnVal = from+"  -  "+to;
					}	
				}	
				else
					returnVal = from;
			}
			else if(type.equals(TYPE_WEEK))
			{
				if(graphMode == GRAPHMONTH)
					dateFormat = "yyyy";
				else{
					// A pattern equal to yyyy-MM-dd, ignoring case, loses its first four
					// characters, leaving the dash, month and day; any other pattern keeps its
					// first six characters.
					if(Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")){
						dateFormat = Constants.DATE_FORMAT.substring(4, Constants.DATE_FORMAT.length());
					} else{
						dateFormat = Constants.DATE_FORMAT.substring(0, 6);
					}
				}
				
				for(int i = 0 ; i < labelCount; i++)
				{
					if(dateLabel[i] >= startValue && dateLabel[i] <= endValue)
					{
						if(from.equals(""))
						{
							labelDateFormat = new SimpleDateFormat(dateFormat, Locale.getDefault());
							Date date = new Date(dateLabel[i].longValue());
							from = labelDateFormat.format(date);
						}
						labelDateFormat = new SimpleDateFormat(dateFormat, Locale.getDefault());
						Date date = new Date(dateLabel[i].longValue());
						to = labelDateFormat.format(date);
					}
				}
				if(from.equals(to)){
					returnVal = from;
				}
				else
					returnVal = from+"  -  "+to;
			}
			else if(type.equals(TYPE_MONTH))
			{
				if(graphMode == GRAPHMONTH)
					dateFormat = "yyyy";
				else if(Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")){
					dateFormat = Constants.DATE_FORMAT.substring(4, Constants.DATE_FORMAT.length());
				} else{
					dateFormat = Constants.DATE_FORMAT.substring(0, 6);
				}
				
				for(int i = 0 ; i < labelCount; i++)
				{
					if(dateLabel[i] >= startValue && dateLabel[i] <= endValue)
					{
						if(from.equals(""))
						{
							labelDateFormat = new SimpleDateFormat(dateFormat, Locale.getDefault());
							Date date = new Date(dateLabel[i].longValue());
							from = labelDateFormat.format(date);
						}
						labelDateFormat = new SimpleDateFormat(dateFormat, Locale.getDefault());
						Date date = new Date(dateLabel[i].longValue());
						to = labelDateFormat.format(date);
					}
				}
				if(from.equals(to)){
					returnVal = from;
				}
				else
					returnVal = from+"  -  "+to;
			}
			else if(type.equals(TYPE_YEAR))
			{
				// For the Year type, the month-day pattern is used only in day, week and
				// day-duration modes; any other mode, GRAPHMONTH included, shows years.
				if(graphMode == GRAPHWEEK || graphMode == GRAPHDAYDURATION || graphMode == GRAPHDAY)
					dateFormat = (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")) ? Constants.DATE_FORMAT.substring(4, Constants.DATE_FORMAT.length()) : Constants.DATE_FORMAT.substring(0, 6);
				else
					dateFormat = "yyyy";
				
				for(int i = 0 ; i < labelCount; i++)
				{
					if(dateLabel[i] >= startValue && dateLabel[i] <= endValue)
					{
						if(from.equals(""))
						{
							labelDateFormat = new SimpleDateFormat(dateFormat, Locale.getDefault());
							Date date = new Date(dateLabel[i].longValue());
							from = labelDateFormat.format(date);
						}
						labelDateFormat = new SimpleDateFormat(dateFormat, Locale.getDefault());
						Date date = new Date(dateLabel[i].longValue());
						to = labelDateFormat.format(date);
					}
				}
				if(from.equals(to)){
					returnVal = from;
				}
				else
					returnVal = from+"  -  "+to;
			}
		}
		
		return returnVal;
	}
	
	/**
	 * Same selection and patterns as the four-argument getDateRangeLabels, but ends are joined by
	 * " - " with single spaces.
	 */
	public static String getDateRangeLabelsForHC(Double[] dateLabel, XYMultipleSeriesRenderer mRenderer, String type, int graphMode){
		
		String returnVal = "";
		if(dateLabel != null)
		{
			int labelCount = dateLabel.length;
			double startValue = mRenderer.getXAxisMin();
			double endValue = mRenderer.getXAxisMax();
			
			String from="", to="";
			SimpleDateFormat labelDateFormat = null;
			String dateFormat;
			if(type.equals(TYPE_DAY))
			{   
				if(graphMode == GRAPHMONTH)
					dateFormat = "yyyy";
				else
					dateFormat = Constants.DATE_FORMAT;
				for(int i = 0 ; i < labelCount; i++)
				{
					double labelValue = dateLabel[i];
					if(labelValue >= startValue && labelValue <= endValue)
					{
						if(from.equals(""))
						{
							labelDateFormat = new SimpleDateFormat(dateFormat, Locale.getDefault());
							Date date = new Date(Double.valueOf(labelValue).longValue());
							from = labelDateFormat.format(date);
						}
						labelDateFormat = new SimpleDateFormat(dateFormat, Locale.getDefault());
						Date date = new Date(Double.valueOf(labelValue).longValue());
						to = labelDateFormat.format(date);
					}
				}
				if(graphMode == GRAPHMONTH)
				{
					if(from.equals(to)){
						returnVal = from;
					}
					else{
						returnVal = from+" - "+to;
					}	
				}	
				else
					returnVal = from;
			}
			else if(type.equals(TYPE_WEEK))
			{
				if(graphMode == GRAPHMONTH)
					dateFormat = "yyyy";
				else{
					if(Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")){
						dateFormat = Constants.DATE_FORMAT.substring(4, Constants.DATE_FORMAT.length());
					} else{
						dateFormat = Constants.DATE_FORMAT.substring(0, 6);
					}
				}
				
				for(int i = 0 ; i < labelCount; i++)
				{
					if(dateLabel[i] >= startValue && dateLabel[i] <= endValue)
					{
						if(from.equals(""))
						{
							labelDateFormat = new SimpleDateFormat(dateFormat, Locale.getDefault());
							Date date = new Date(dateLabel[i].longValue());
							from = labelDateFormat.format(date);
						}
						labelDateFormat = new SimpleDateFormat(dateFormat, Locale.getDefault());
						Date date = new Date(dateLabel[i].longValue());
						to = labelDateFormat.format(date);
					}
				}
				if(from.equals(to)){
					returnVal = from;
				}
				else
					returnVal = from+" - "+to;
			}
			else if(type.equals(TYPE_MONTH))
			{
				if(graphMode == GRAPHMONTH)
					dateFormat = "yyyy";
				else if(Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")){
					dateFormat = Constants.DATE_FORMAT.substring(4, Constants.DATE_FORMAT.length());
				} else{
					dateFormat = Constants.DATE_FORMAT.substring(0, 6);
				}
				
				for(int i = 0 ; i < labelCount; i++)
				{
					if(dateLabel[i] >= startValue && dateLabel[i] <= endValue)
					{
						if(from.equals(""))
						{
							labelDateFormat = new SimpleDateFormat(dateFormat, Locale.getDefault());
							Date date = new Date(dateLabel[i].longValue());
							from = labelDateFormat.format(date);
						}
						labelDateFormat = new SimpleDateFormat(dateFormat, Locale.getDefault());
						Date date = new Date(dateLabel[i].longValue());
						to = labelDateFormat.format(date);
					}
				}
				if(from.equals(to)){
					returnVal = from;
				}
				else
					returnVal = from+" - "+to;
			}
			else if(type.equals(TYPE_YEAR))
			{
				if(graphMode == GRAPHWEEK || graphMode == GRAPHDAYDURATION || graphMode == GRAPHDAY)
					dateFormat = (Constants.DATE_FORMAT.equalsIgnoreCase("yyyy-MM-dd")) ? Constants.DATE_FORMAT.substring(4, Constants.DATE_FORMAT.length()) : Constants.DATE_FORMAT.substring(0, 6);
				else
					dateFormat = "yyyy";
				
				for(int i = 0 ; i < labelCount; i++)
				{
					if(dateLabel[i] >= startValue && dateLabel[i] <= endValue)
					{
						if(from.equals(""))
						{
							labelDateFormat = new SimpleDateFormat(dateFormat, Locale.getDefault());
							Date date = new Date(dateLabel[i].longValue());
							from = labelDateFormat.format(date);
						}
						labelDateFormat = new SimpleDateFormat(dateFormat, Locale.getDefault());
						Date date = new Date(dateLabel[i].longValue());
						to = labelDateFormat.format(date);
					}
				}
				if(from.equals(to)){
					returnVal = from;
				}
				else
					returnVal = from+" - "+to;
			}
		}
		
		return returnVal;
	}
	
	/**
	 * Always uses the first six characters of Constants.DATE_FORMAT and always joins with " - ",
	 * giving " - " when no label lies in the window.
	 */
	public static String getDateRangeLabelsForYear(Double[] dateLabel, XYMultipleSeriesRenderer mRenderer){
		
		String returnVal = "";
		if(dateLabel != null)
		{
			int labelCount = dateLabel.length;
			double startValue = mRenderer.getXAxisMin();
			double endValue = mRenderer.getXAxisMax();
			
			String from="", to="";
			SimpleDateFormat labelDateFormat = null;
				for(int i = 0 ; i < labelCount; i++)
				{
					if(dateLabel[i] >= startValue && dateLabel[i] <= endValue)
					{
						if(from.equals(""))
						{
							labelDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT.substring(0, 6), Locale.getDefault());
							Date date = new Date(dateLabel[i].longValue());
							from = labelDateFormat.format(date);
						}
						labelDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT.substring(0, 6), Locale.getDefault());
						Date date = new Date(dateLabel[i].longValue());
						to = labelDateFormat.format(date);
					}
				}
				returnVal = from+" - "+to;
		}
		
		return returnVal;
	}
	
	
	/**
	 * Changes the passed Calendar in place and returns it, moved back to the Sunday of its week: a
	 * Wednesday (4) on the 10th becomes the 7th. A day below 1 rolls into the previous month when
	 * the Calendar is lenient, as Calendar.getInstance returns by default.
	 */
	public static Calendar getFirstDayOfWeek(Calendar calendar)
	{
		if(calendar.get(Calendar.DAY_OF_WEEK)!= Calendar.SUNDAY)  // today is not sunday
        {
               calendar.set(Calendar.DAY_OF_MONTH,calendar.get(Calendar.DAY_OF_MONTH)-calendar.get(Calendar.DAY_OF_WEEK)+1);  
        }
		return calendar;
	}
	
	/**
	 * Moves the Calendar in place forward to the Saturday of its week by adding 7 − DAY_OF_WEEK
	 * days, so a Wednesday on the 10th becomes the 13th; overflow rolls into the next month when
	 * the Calendar is lenient.
	 */
	public static Calendar getLastDayOfWeek(Calendar calendar)
	{
		if(calendar.get(Calendar.DAY_OF_WEEK)!=Calendar.SATURDAY)  // today is not saturday
        {
                calendar.set(Calendar.DAY_OF_MONTH,calendar.get(Calendar.DAY_OF_MONTH)+(7-calendar.get(Calendar.DAY_OF_WEEK)));  //Last day in the week
                
        }
		return calendar;
	}
	
	/**
	 * Moves the Calendar in place back to the Sunday of its week, with the same arithmetic as
	 * getFirstDayOfWeek.
	 */
	public static Calendar getFirstDayOfMonth(Calendar calendar)
	{
		if(calendar.get(Calendar.DAY_OF_WEEK)!= Calendar.SUNDAY)  // today is not sunday
        {
			calendar.set(Calendar.DAY_OF_MONTH,calendar.get(Calendar.DAY_OF_MONTH)-calendar.get(Calendar.DAY_OF_WEEK)+1);
        }
		
		return calendar;
	}
	
	/**
	 * Moves the Calendar in place to the start of its week: Sunday when
	 * Constants.FIRST_DAY_OF_WEEK is 0, otherwise Monday. In Monday mode a Sunday (1) goes back 6
	 * days and any other day goes back DAY_OF_WEEK − 2. So a Wednesday on the 10th becomes Monday
	 * the 8th, and a Sunday on the 14th also becomes the 8th.
	 */
	public static Calendar getFirstDayOfTheWeek(Calendar calendar)
	{
		int diff = -1 * (calendar.get(Calendar.DAY_OF_WEEK) - 1);
		if (Constants.FIRST_DAY_OF_WEEK == 0) {
			diff = -1 * (calendar.get(Calendar.DAY_OF_WEEK) - 1);
		} else if (calendar.get(Calendar.DAY_OF_WEEK) == 1) {
			diff = -1 * (7 - calendar.get(Calendar.DAY_OF_WEEK));
		} else {
			diff = -1 * (calendar.get(Calendar.DAY_OF_WEEK) - 2);
		}
		calendar.set(Calendar.DAY_OF_MONTH,
				calendar.get(Calendar.DAY_OF_MONTH) + diff);
		return calendar;
		
	}
	
	/**
	 * Finds the week start exactly as getFirstDayOfTheWeek does, then adds 6 days, so Monday the
	 * 8th gives Sunday the 14th; the same Calendar is mutated and returned.
	 */
	public static Calendar getLastDayOfTheWeek(Calendar calendar)
	{
		int diff = -1 * (calendar.get(Calendar.DAY_OF_WEEK) - 1);
		if (Constants.FIRST_DAY_OF_WEEK == 0) {
			diff = -1 * (calendar.get(Calendar.DAY_OF_WEEK) - 1);
		} else if (calendar.get(Calendar.DAY_OF_WEEK) == 1) {
			diff = -1 * (7 - calendar.get(Calendar.DAY_OF_WEEK));
		} else {
			diff = -1 * (calendar.get(Calendar.DAY_OF_WEEK) - 2);
		}
		calendar.set(Calendar.DAY_OF_MONTH,
				calendar.get(Calendar.DAY_OF_MONTH) + diff);
		calendar.set(Calendar.DAY_OF_MONTH,calendar.get(Calendar.DAY_OF_MONTH) + 6);
		return calendar;
		
	}
	
	/**
	 * Integer variant on a coarser grid: flat data gets ±120 with step 60, and bounds round to
	 * multiples of 60 below a range of 300 and to 120 otherwise. Above a range of 300 the step is
	 * (range/300 + 1) × 60. Example: min 130 and max 500 give start 120, end 600 and step 120,
	 * which padding turns into {0, 720, 120}. Returns null when both values are zero.
	 */
	public static int[] getYAxisMaxAndMinValues(int min, int max, int mode){
		int[] value = new int[3];
		int start, end, steps; 
		if(max == min){
			start = min-120; end = max+120;steps = 60;
		if(max == 0)
		return null;
	}else {
			int range = max - min;
			// For a range below 300 round to multiples of 60, otherwise to multiples of 120
			int factor = (range < 300) ?60:120;
	 if(min % factor == 0)
		 start = min;
	 else
		 start = min-(min%factor);
	 if(start < 0)
		 start = 0;
	 if(max % factor == 0)
		 end = max;
	 else
		 end = max+(factor-(max%factor));
		 if(range > 300){
			 int multiplicationFactor = (range/300);
			 steps = (multiplicationFactor+1)*60;
			 end = getFinalEndValue(end, steps, max);
			 start = getFinalStartValue(start, steps, min);
		}else {
			steps = 60;
			 end = getFinalEndValue(end, steps, max);
			 start = getFinalStartValue(start, steps, min);
		}
		
	}
	if(start <= 0)
	{
		start = 0;
		if(steps < 5)
		{
			if((end % 2) != 0) {
				end = end - 1;
			}
		}
	}
	value[0] = start;
	value[1] = end; 	
	value[2] = steps;
	return value;
}
	
	
	/**
	 * Integer counterpart of GetFinalStartValue: moves one step down and snaps to a multiple of
	 * steps, so start 120 with steps 120 gives 0. The tightening loop runs only for steps below 5.
	 */
	public static int getFinalStartValue(int start, int steps, int min)
	{
		start= start - steps;
		if(start % steps !=0)
			start = start - (start % steps);
		if(steps < 5)
		{
			// If min equls last label
			while(2*steps + start < min)
				start = start + steps;
		}	
		return start;
	}
	
	/**
	 * Integer counterpart of GetFinalEndValue: moves one step up and snaps up to a multiple of
	 * steps, so end 600 with steps 120 gives 720.
	 */
	public static int getFinalEndValue(int end, int steps, int max)
	{
		end += steps;
		if(end % steps !=0)
			end = end + (steps-(end % steps));
		if(steps < 5)
		{
			// If max equls last label
		
				while(end - (2*steps) > max)
					end = end - steps;
			
		}
		return end;
	}	
	
	
	 /**
	  * Tick values from start to end inclusive in increments of steps; steps must be positive, or
	  * the loop never ends. (0, 10, 5) gives 0.0, 5.0 and 10.0.
	  */
	 public static List<Double> getLabels(int start, int end, int steps)
	    {
	    	List<Double> labels = new ArrayList<Double>();
	    	for(double x = start; x <= end; x = x+steps)
	    	{
	    		labels.add(x);
	    	}
	    	return labels;
	    }
	    
	    /**
	     * Drops every element at an odd index in place through the iterator and returns the same
	     * list, so [0, 5, 10, 15, 20] becomes [0, 10, 20]. The list must support Iterator.remove.
	     * i counts original positions, because it rises once per next call whether or not the
	     * element is removed.
	     */
	    public static List<Double> removeOddLabels(List<Double> data){
	    	int i = 0;
	    	for (Iterator<Double> it = data.iterator(); it.hasNext(); i++) {
				it.next();
				if (i % 2 != 0)
					it.remove();
			}
	    	return data;
	    }
}
