/*
 * Draws one month as a custom view and turns taps into day picks. setMonth stores the year, month
 * and measurement list and triggers measure and draw. onMeasure and onDraw both build the grid
 * from firstOfMonth and offset, and getDayFromLocation inverts that layout, so the three must
 * change together. The grid starts on the locale's first day of the week, and a month takes four
 * to six rows.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.diary.fragment.CalenderLib;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

/**
 * One month of the diary calendar: the month name, the day names and a week grid. Days that have
 * a measurement (in the "yyyy-MM-dd" list) get a filled circle and are the only ones that can be
 * picked; a pick is handed to the DatePickerController.
 */
public class SimpleMonthView extends View {

	private final Paint monthPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint dayNamePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint dayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int colorCurrentDay, colorSelectedDayText, colorPreviousDay, colorNormalDay;
	private final int headerMonthHeight, rowHeight, selectedDayRadius;
	private int year, month;
	private ArrayList measurementDateList;
	private DatePickerController controller;

	public SimpleMonthView(Context context, TypedArray typedArray) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		int colorMonthName = Color.BLACK, colorDayName = Color.DKGRAY, colorSelectedDayBackground = Color.rgb(0, 120, 200);
		int currentDay = Color.RED, selectedDayText = Color.WHITE, previousDay = Color.LTGRAY, normalDay = Color.BLACK;
		float textSizeDay = 16 * density, textSizeMonth = 18 * density, textSizeDayName = 12 * density;
		// Defaults are dp values turned into pixels; each entry the typed array defines overrides
		// its default.
		int monthHeight = (int) (50 * density), calendarHeight = (int) (270 * density), radius = (int) (16 * density);
		if (typedArray != null) {
			colorMonthName = typedArray.getColor(R.styleable.DayPickerView_colorMonthName, colorMonthName);
			colorDayName = typedArray.getColor(R.styleable.DayPickerView_colorDayName, colorDayName);
			colorSelectedDayBackground = typedArray.getColor(R.styleable.DayPickerView_colorSelectedDayBackground, colorSelectedDayBackground);
			currentDay = typedArray.getColor(R.styleable.DayPickerView_colorCurrentDay, currentDay);
			selectedDayText = typedArray.getColor(R.styleable.DayPickerView_colorSelectedDayText, selectedDayText);
			previousDay = typedArray.getColor(R.styleable.DayPickerView_colorPreviousDay, previousDay);
			normalDay = typedArray.getColor(R.styleable.DayPickerView_colorNormalDay, normalDay);
			textSizeDay = typedArray.getDimension(R.styleable.DayPickerView_textSizeDay, textSizeDay);
			textSizeMonth = typedArray.getDimension(R.styleable.DayPickerView_textSizeMonth, textSizeMonth);
			textSizeDayName = typedArray.getDimension(R.styleable.DayPickerView_textSizeDayName, textSizeDayName);
			monthHeight = typedArray.getDimensionPixelSize(R.styleable.DayPickerView_headerMonthHeight, monthHeight);
			calendarHeight = typedArray.getDimensionPixelSize(R.styleable.DayPickerView_calendarHeight, calendarHeight);
			radius = typedArray.getDimensionPixelSize(R.styleable.DayPickerView_selectedDayRadius, radius);
		}
		colorCurrentDay = currentDay;
		colorSelectedDayText = selectedDayText;
		colorPreviousDay = previousDay;
		colorNormalDay = normalDay;
		headerMonthHeight = monthHeight;
		// One sixth of the calendar height per row, and the day-name row uses the same height; at
		// density 2 the default 540 px gives 90 px rows.
		rowHeight = calendarHeight / 6;
		selectedDayRadius = radius;
		monthPaint.setColor(colorMonthName);
		monthPaint.setTextSize(textSizeMonth);
		monthPaint.setFakeBoldText(true);
		monthPaint.setTextAlign(Paint.Align.CENTER);
		dayNamePaint.setColor(colorDayName);
		dayNamePaint.setTextSize(textSizeDayName);
		dayNamePaint.setTextAlign(Paint.Align.CENTER);
		dayPaint.setTextSize(textSizeDay);
		dayPaint.setTextAlign(Paint.Align.CENTER);
		selectedPaint.setColor(colorSelectedDayBackground);
	}

	/** Shows the given month (0 = January) of the given year. */
	public void setMonth(int year, int month, ArrayList measurementDateList, DatePickerController controller) {
		this.year = year;
		this.month = month;
		this.measurementDateList = measurementDateList;
		this.controller = controller;
		// The row count differs between months, so the height is measured again as well as
		// redrawn.
		requestLayout();
		invalidate();
	}

	private Calendar firstOfMonth() {
		Calendar calendar = Calendar.getInstance();
		// clear() drops the time and every other field, so only the 1st of the month is set, with
		// no time of day from now.
		calendar.clear();
		calendar.set(year, month, 1);
		return calendar;
	}

	/** Grid column of the 1st, counted from the week's first day. */
	private int offset(Calendar first) {
		// The +7 keeps the result non-negative: with Monday first (2) and the 1st on a Sunday (1),
		// (1 - 2 + 7) % 7 = 6, the last column.
		return (first.get(Calendar.DAY_OF_WEEK) - first.getFirstDayOfWeek() + 7) % 7;
	}

	private int rows() {
		Calendar first = firstOfMonth();
		// Rounds the cell count up to whole weeks: offset 6 and 31 days give (6 + 31 + 6) / 7 = 6
		// rows; offset 0 and 28 days give 4.
		return (offset(first) + first.getActualMaximum(Calendar.DAY_OF_MONTH) + 6) / 7;
	}

	private boolean hasMeasurement(int day) {
		// Matches by string equality, so the list must hold strings in exactly the format of
		// Constants.DATE_FORMAT_YYYYMMDD; a null list means no day has a measurement.
		return measurementDateList != null && measurementDateList.contains(Constants.DATE_FORMAT_YYYYMMDD.format(App.getCalendar(year, month, day).getTime()));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The added row is the day-name row under the month header.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), headerMonthHeight + rowHeight * (rows() + 1));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cellWidth = getWidth() / 7f;
		Calendar first = firstOfMonth();
		String[] monthNames = new DateFormatSymbols(Locale.getDefault()).getMonths();
		canvas.drawText(monthNames[month] + " " + year, getWidth() / 2f, headerMonthHeight * 0.7f, monthPaint);
		String[] dayNames = new DateFormatSymbols(Locale.getDefault()).getShortWeekdays();
		for (int column = 0; column < 7; column++) {
			// Maps a column to a Calendar weekday 1 to 7, which is also how getShortWeekdays is
			// indexed: with Monday first, column 6 gives (2 - 1 + 6) % 7 + 1 = 1, Sunday.
			int dayOfWeek = (first.getFirstDayOfWeek() - 1 + column) % 7 + 1;
			canvas.drawText(dayNames[dayOfWeek], cellWidth * (column + 0.5f), headerMonthHeight + rowHeight * 0.6f, dayNamePaint);
		}
		Calendar today = Calendar.getInstance();
		int start = offset(first);
		for (int day = 1; day <= first.getActualMaximum(Calendar.DAY_OF_MONTH); day++) {
			int cell = start + day - 1;
			float x = cellWidth * (cell % 7 + 0.5f);
			// The 1.5 skips the day-name row and puts the point at the middle of the day's row;
			// the text below is shifted by half of ascent plus descent so it is centred on that
			// point.
			float y = headerMonthHeight + rowHeight * (cell / 7 + 1.5f);
			boolean isToday = year == today.get(Calendar.YEAR) && month == today.get(Calendar.MONTH) && day == today.get(Calendar.DAY_OF_MONTH);
			if (hasMeasurement(day)) {
				canvas.drawCircle(x, y, selectedDayRadius, selectedPaint);
				dayPaint.setColor(colorSelectedDayText);
			} else {
				// Without a list every day uses the normal colour; with one, days with no
				// measurement use the previous-day colour, and today keeps its own colour in both
				// cases.
				dayPaint.setColor(isToday ? colorCurrentDay : (measurementDateList == null ? colorNormalDay : colorPreviousDay));
			}
			canvas.drawText(String.valueOf(day), x, y - (dayPaint.descent() + dayPaint.ascent()) / 2, dayPaint);
		}
	}

	/** The day under the given point, or 0 when there is none. */
	public int getDayFromLocation(float x, float y) {
		if (getWidth() == 0 || y < headerMonthHeight + rowHeight) {
			return 0;
		}
		// Inverts onDraw: rows are counted from below the day-name row and columns are sevenths of
		// the width. With width 700, x 350 gives column 3, a y in the second grid row gives row 1
		// and cell 10, and with offset 6 that is day 5.
		int cell = (int) ((y - headerMonthHeight - rowHeight) / rowHeight) * 7 + (int) (x * 7 / getWidth());
		int day = cell - offset(firstOfMonth()) + 1;
		// Blank cells before the 1st or after the last day give 0.
		return day >= 1 && day <= firstOfMonth().getActualMaximum(Calendar.DAY_OF_MONTH) ? day : 0;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			int day = getDayFromLocation(event.getX(), event.getY());
			if (day > 0 && hasMeasurement(day) && controller != null) {
				controller.onDayOfMonthSelected(year, month, day);
			}
		}
		// Takes every event, because a view that declines ACTION_DOWN never receives the
		// ACTION_UP.
		return true;
	}
}
