/*
 * Lays the diary calendar out as one row per month, each bound to a SimpleMonthView built from the
 * shared attributes. A position maps to its year and month by arithmetic, so no list of months is
 * kept.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.diary.fragment.CalenderLib;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * One row per month, from January of the first year to December of the last. MINIMUM_YEAR and
 * MAXIMUM_YEAR, when set, are the first and last year; otherwise the start and end year are.
 */
public class SimpleMonthAdapter extends RecyclerView.Adapter<SimpleMonthAdapter.ViewHolder> {

	/**
	 * Static and read only in the constructor, so a value applies to every adapter built after it
	 * is set and to none built before.
	 */
	public static int MINIMUM_YEAR = 0;
	public static int MAXIMUM_YEAR = 0;

	private final Context mContext;
	private final DatePickerController mController;
	private final TypedArray typedArray;
	private final ArrayList measurementDateList;
	private final int firstYear;
	private final int lastYear;
	private final int currentYear;

	public SimpleMonthAdapter(Context context, DatePickerController datePickerController, TypedArray typedArray, ArrayList measurementDateList, int startYear, int endYear, int currentYear, int mmuteCount, boolean measurementStatus) {
		this.mContext = context;
		this.mController = datePickerController;
		this.typedArray = typedArray;
		this.measurementDateList = measurementDateList;
		this.firstYear = MINIMUM_YEAR > 0 ? MINIMUM_YEAR : startYear;
		// Never earlier than firstYear, so the list always has at least twelve rows.
		this.lastYear = Math.max(firstYear, MAXIMUM_YEAR > 0 ? MAXIMUM_YEAR : endYear);
		this.currentYear = currentYear;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		SimpleMonthView simpleMonthView = new SimpleMonthView(mContext, typedArray);
		simpleMonthView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return new ViewHolder(simpleMonthView);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		// Twelve rows per year: position 14 is firstYear + 1, month 2, which is March.
		holder.simpleMonthView.setMonth(firstYear + position / 12, position % 12, measurementDateList, mController);
	}

	@Override
	public int getItemCount() {
		// The year range is inclusive: a first and last year two apart give (2 + 1) * 12 = 36
		// rows.
		return (lastYear - firstYear + 1) * 12;
	}

	public static class ViewHolder extends RecyclerView.ViewHolder {
		final SimpleMonthView simpleMonthView;

		public ViewHolder(SimpleMonthView itemView) {
			super(itemView);
			simpleMonthView = itemView;
		}
	}
}
