/*
 * A vertically scrolling RecyclerView that shows a calendar, one row per month, and reports day
 * taps through a DatePickerController. The constructor reads the DayPickerView styled attributes
 * and installs the layout manager unless it is in edit mode. setController then builds a
 * SimpleMonthAdapter from those attributes, the controller, the measurement date list and the year
 * range, and can scroll to the current month. setMeasurementDateList only reaches the adapter if
 * it is called before the first setController, because the adapter is built once.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.diary.fragment.CalenderLib;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obbetia.connect.healthmanager.R;

import java.util.ArrayList;
import java.util.Calendar;

public class DayPickerView extends RecyclerView {

	protected Context mContext;
	private DatePickerController mController;

	protected int mCurrentScrollState = 0;
	protected long mPreviousScrollPosition;
	protected int mPreviousScrollState = 0;
	private TypedArray typedArray;
	private ArrayList measurementDateList;
	/**
	 * Captured once in the constructor, so "today" for both the scroll target and the adapter's
	 * current year is the moment the view was built.
	 */
	private Calendar calendarToday;

	public DayPickerView(Context context) {
		this(context, null);
	}

	public DayPickerView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DayPickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// In the layout editor no attributes are read and init is skipped, so typedArray and the
		// layout manager stay unset.
		if (!isInEditMode()) {
			typedArray = context.obtainStyledAttributes(attrs, R.styleable.DayPickerView);
			setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			init(context);
		}
		calendarToday = Calendar.getInstance();
	}

	protected SimpleMonthAdapter mAdapter;

	/**
	 * Sets up the layout manager, the list view and the scroll listener.
	 */
	public void init(Context context) {
		setLayoutManager(new LinearLayoutManager(context));
		mContext = context;
		setUpListView();
		onScrollListener = new OnScrollListener() {
			@Override
			public void onScrolled(final RecyclerView view, final int dx, final int dy) {
				super.onScrolled(view, dx, dy);
				// Rows are cast to SimpleMonthView. Until at least one row is laid out there is
				// nothing to track, so the scroll values are left alone.
				final SimpleMonthView child = (SimpleMonthView) view.getChildAt(0);
				if (child == null) {
					return;
				}

				mPreviousScrollPosition = dy;
				mPreviousScrollState = mCurrentScrollState;

			}
		};
	}

	protected void setUpListView() {
		setVerticalScrollBarEnabled(false);
		setOnScrollListener(onScrollListener);
		setFadingEdgeLength(0);
	}

	/**
	 * MINIMUM_YEAR and MAXIMUM_YEAR are static, so they apply to every SimpleMonthAdapter. They are
	 * also the start and end year, so that the scroll to today counts its rows from the first year.
	 */
	public void setController(final DatePickerController mController, int mmuteCount, boolean measurementStatus, boolean todayDate, int minimumYear, int maximumYear) {
		SimpleMonthAdapter.MINIMUM_YEAR = minimumYear;
		SimpleMonthAdapter.MAXIMUM_YEAR = maximumYear;
		setController(mController, minimumYear, maximumYear, mmuteCount, measurementStatus, todayDate);
	}

	public void setController(final DatePickerController mController, final int startYear, final int endYear, int mmuteCount, boolean measurementStatus, boolean todayDate) {
		// Set the controller
		this.mController = mController;

		setUpAdapter(startYear, endYear, calendarToday.get(Calendar.YEAR), mmuteCount, measurementStatus);

		setAdapter(mAdapter);

		// Scroll to the current month
		if (todayDate) {
			// Rows run one per month from January of startYear, and Calendar.MONTH is zero-based.
			// With today three years after startYear in month index 4, the position is 3 * 12 + 4
			// = 40.
			scrollToPosition((calendarToday.get(Calendar.YEAR) - startYear) * 12 + calendarToday.get(Calendar.MONTH));
		}
	}

	private RecyclerView.OnScrollListener onScrollListener;

	/**
	 * Creates a new adapter if necessary and sets up its parameters. Override
	 * this method to provide a custom adapter.
	 */
	protected void setUpAdapter(int startYear, int endYear, int currentYear, int mmuteCount, boolean measurementStatus) {
		// Only the first call builds the adapter. Later calls keep its original years, list and
		// counts and only refresh it.
		if (mAdapter == null) {
			mAdapter = new SimpleMonthAdapter(getContext(), mController, typedArray, measurementDateList, startYear, endYear, currentYear, mmuteCount, measurementStatus);
		}
		mAdapter.notifyDataSetChanged();
	}

	protected DatePickerController getController() {
		return mController;
	}

	public ArrayList getMeasurementDateList() {
		return measurementDateList;
	}

	protected TypedArray getTypedArray() {
		return typedArray;
	}

	public void setMeasurementDateList(ArrayList measurementDateList) {
		this.measurementDateList = measurementDateList;

	}
}
