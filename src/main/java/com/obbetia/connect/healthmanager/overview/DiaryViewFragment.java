/*
 * Shows a scrolling diary of the user's health records, newest day first, with one date header row
 * followed by that day's records, and opens the matching edit screen when a record row is tapped.
 * prepareData reads the saved filter, collects the distinct days that have data for each enabled
 * record type into finalDateList and sorts them newest first. setDateWiseData then picks an
 * inclusive window of those days, and setDiaryDataAdapter turns it into rows in allData, or in
 * allDataTempTop when the rows go above the current ones, through reloadDataList and
 * prepareMeasurementData. showMeData binds allData to the list and keeps the scroll position after
 * rows are inserted above. ListAdapter.getView asks for older days when the last row is drawn and
 * for newer days when row 0 is drawn again, and a calendar dialog jumps to any highlighted day.
 * startIndex, endIndex, boundedDates, allData, allDataTempTop, hasMoreTopData and isFirstTime are
 * shared state that every one of these paths reads and changes.
 */
package com.obbetia.connect.healthmanager.overview;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.controls.calender.CaldroidFragment;
import com.obbetia.connect.healthmanager.core.controls.calender.CaldroidListener;
import com.obbetia.connect.healthmanager.core.controls.calender.CalendarHelper;
import com.obbetia.connect.healthmanager.core.json.ASMeasurement;
import com.obbetia.connect.healthmanager.core.json.BPMeasurements;
import com.obbetia.connect.healthmanager.core.json.Filters;
import com.obbetia.connect.healthmanager.core.json.GlucoseMeasurements;
import com.obbetia.connect.healthmanager.core.json.MedicationTaken;
import com.obbetia.connect.healthmanager.core.json.ScaleMeasurement;
import com.obbetia.connect.healthmanager.core.json.SleepMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.GewichtCalculations;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.ActivitySensorDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.BlutDruckDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GewichtDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GlucoseDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.Medication;
import com.obbetia.connect.healthmanager.data.datahelper.MedicationDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.PulseDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SleepDataHelper;
import com.obbetia.connect.healthmanager.diary.DiaryFilterMenu;
import com.obbetia.connect.healthmanager.diary.DiaryOverviewActivity;
import com.obbetia.connect.healthmanager.diary.MedicationTakenUpdate;
import com.google.gson.Gson;
import com.dalnenor.bleapi.enums.POMeasurements;

import hirondelle.date4j.DateTime;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class DiaryViewFragment extends Fragment implements View.OnClickListener {
	/**
	 * Inflated once and then kept in this field, so later onCreateView calls hand back the same
	 * view tree instead of inflating a new one.
	 */
	private LinearLayout diaryDataScreen = null;
	private ListView lstDiaryDataList = null;
	private Button button_filter, button_add, Calendar_icon;
	/**
	 * One data helper per record type. Each is rebuilt from the activity in onCreateView and
	 * queried with Constants.USER_ID, both for the list of days and for the records of one day.
	 */
	private PulseDataHelper pulseOximeterHelper;
	private BlutDruckDataHelper bloodPressureHelper;
	private SleepDataHelper sleepHelper;
	private ActivitySensorDataHelper asHelper;
	private GlucoseDataHelper glucoseHelper;
	private MedicationDataHelper medicationHelper;
	private GewichtDataHelper geWitchHelper;
	private TextView display_date;
	/**
	 * A new dialog is made on every openCalander call. The listener reaches it through this field
	 * to colour the days and to dismiss it after a pick.
	 */
	private CaldroidFragment dialogCaldroidFragment;
	final String dialogTag = "CALDROID_DIALOG_FRAGMENT";
	ListAdapter diaryListAdapter;
	/**
	 * Days of the window being loaded right now, rebuilt by setDiaryDataAdapter from startIndex to
	 * endIndex before each load.
	 */
	private List<String> sectionListActualUse = new ArrayList<String>();
	/**
	 * Every day already turned into rows, kept in display order. Index 0 is the newest loaded day
	 * and the last entry the oldest, and the top and bottom paging paths look these two ends up in
	 * finalDateList to find where the next window starts.
	 */
	private List<String> boundedDates = new ArrayList<String>();

	/**
	 * Scratch list for one day's records. reloadDataList replaces it before each day is gathered,
	 * so each day is sorted on its own.
	 */
	ArrayList<Object> diaryData = new ArrayList<Object>();
	/**
	 * Backing list of the ListAdapter. Each day adds its header string followed by its records,
	 * and the adapter holds this same list object, so rows added here appear once
	 * notifyDataSetChanged is called.
	 */
	ArrayList<Object> allData = new ArrayList<Object>();
	/**
	 * Rows built for days that will be inserted above the current rows. They are kept until
	 * showMeData has used their count to move the selection past them, and then cleared.
	 */
	ArrayList<Object> allDataTempTop = new ArrayList<Object>();
	/**
	 * Distinct days in yyyy-MM-dd form that have at least one record of an enabled type, sorted
	 * newest first. Positions in this list drive all paging.
	 */
	ArrayList<String> finalDateList = new ArrayList<String>();
	/**
	 * Direction codes passed to setDateWiseData. Any other value, such as 0, starts again from the
	 * newest day.
	 */
	final int isScrollingTop = 100;
	final int isScrollingBottom = 200;
	final int isScrollingCalander = 300;
	boolean loading;
	String l1, l2;
	/**
	 * Inclusive bounds of the window into finalDateList. Both ends are loaded, so a full window
	 * spans CONSTANT_ITEMS + 1 days: start 0 and end 5 load six days.
	 */
	int startIndex = 0;
	int endIndex = -1;
	/**
	 * Gap between startIndex and endIndex, not a count of rows or days.
	 */
	final int CONSTANT_ITEMS = 5;
	final int Constant_FITSCREEN = 10;
	/**
	 * isFirstTime gates the top load in getView. The first draw of row 0 only arms it, and a later
	 * draw of row 0 then loads newer days.
	 */
	boolean isFirstTime = false, isDateSelectFromCal = false;
	
	public static String newRecordedDate;
	
	// Setup caldroid to use as dialog
	final CaldroidListener listener = new CaldroidListener() {

		// Formats the tapped day as yyyy-MM-dd so it matches the entries of finalDateList, jumps
		// there and closes the dialog. A day without records is not in finalDateList, so picking
		// it leaves the diary as it was.
		@Override
		public void onSelectDate(Date date, View view) {

			String dd = new SimpleDateFormat("yyyy-MM-dd").format(date);
			setDateWiseData(isScrollingCalander, dd);
			dialogCaldroidFragment.dismiss();

		}

		@Override
		public void onChangeMonth(int month, int year) {
			String text = "month: " + month + " year: " + year;

		}

		@Override
		public void onLongClickDate(Date date, View view) {
		}

		// Runs once the calendar grid exists. Every day in finalDateList gets the blue-border
		// background and a text colour, so the user can see which days hold records. Each entry is
		// turned into a DateTime and then into a Date, which is the form these calendar calls
		// take.
		@Override
		public void onCaldroidViewCreated() {

			for (int i = 0; i < finalDateList.size(); i++) {

				dialogCaldroidFragment
						.setBackgroundDrawableForDate(
								getActivity().getResources().getDrawable(
										R.drawable.blue_border_blue_bg),
								CalendarHelper.convertDateTimeToDate(new DateTime(
										finalDateList.get(i))));
				dialogCaldroidFragment
						.setTextColorForDate(
								R.color.caldroid_black,
								CalendarHelper.convertDateTimeToDate(new DateTime(
										finalDateList.get(i))));

			}

		}

	};

	SimpleDateFormat formatter;
	Filters filters;

	/**
	 * Holder for a date header row; only the title text view is kept.
	 */
	private class ViewHolderTextView {
		public TextView header_date;
	}

	/**
	 * Holder for a record row. One layout serves every record type: each type turns the parts it
	 * needs on and the rest off, and activity rows reuse the insulin and bread-unit rows for
	 * distance and BMR.
	 */
	private class ViewHolder {
		public TextView txtDeviceName;
		public TextView label_value_1;
		public TextView label_value_2;
		public TextView label_txtDate;
		public TextView label_time;
		public ImageView label_measurement_type, label_glucose_image,
				label_glucose_image_7;

		// medication
		public LinearLayout ll_medicationview;

		// 4 rows without marker
		public TextView insulin_data;
		public TextView breadunit_data;
		public TextView hbA1c_data;
		public TextView insulin_long_data;
		public LinearLayout insulin_layout;
		public LinearLayout breadunit_layout;
		public LinearLayout hbA1c_layout;
		public LinearLayout insulin_long_layout;
		public LinearLayout layout_with_5_rows;
		public TextView hba1c_label;
		public TextView insulin_label;
		public TextView breadunit_label;
		public TextView insulin_long_label;
		public ImageView insulin_image;
		public ImageView breadunit_image;
		public ImageView insulin_long_image;
		public ImageView hbA1c_image;

		// 1 row with marker
		public LinearLayout glucose_layout_with_marker;
		/**
		 * Value and time labels inside the compact glucose layout, which is used when a reading
		 * has a marker and no other extras.
		 */
		public TextView label_data_7;
		public TextView label_Time_7;

	}

	public DiaryViewFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A view can have only one parent, so a cached view still attached to the previous
		// container is detached before it is returned again. The portrait lock is only set when
		// the view is first inflated.
		if (diaryDataScreen == null) {
			diaryDataScreen = (LinearLayout) inflater.inflate(
					R.layout.diary_list, container, false);
			getActivity().setRequestedOrientation(
					ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (diaryDataScreen.getParent() != null) {
			((ViewGroup) diaryDataScreen.getParent())
					.removeView(diaryDataScreen);
		}
		display_date = (TextView) diaryDataScreen
				.findViewById(R.id.display_date);

		button_filter = (Button) diaryDataScreen
				.findViewById(R.id.button_filter);
		button_add = (Button) diaryDataScreen.findViewById(R.id.button_add);
		Calendar_icon = (Button) diaryDataScreen
				.findViewById(R.id.Calendar_icon);
		lstDiaryDataList = (ListView) diaryDataScreen
				.findViewById(R.id.lstDiaryList);

		// The helpers are rebuilt on every view creation and bound to the current activity.
		pulseOximeterHelper = new PulseDataHelper(getActivity());
		bloodPressureHelper = new BlutDruckDataHelper(getActivity());

		sleepHelper = new SleepDataHelper(getActivity());
		asHelper = new ActivitySensorDataHelper(getActivity());
		glucoseHelper = new GlucoseDataHelper(getActivity());
		geWitchHelper = new GewichtDataHelper(getActivity());
		medicationHelper = new MedicationDataHelper(getActivity());

		// All three buttons share this fragment's onClick, which tells them apart by view id.
		button_add.setOnClickListener(this);
		button_filter.setOnClickListener(this);
		Calendar_icon.setOnClickListener(this);

		return diaryDataScreen;
	}

	@Override
	public void onViewCreated(android.view.View diaryDataScreen,
			Bundle savedInstanceState) {
		super.onViewCreated(diaryDataScreen, savedInstanceState);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Every resume rebuilds the diary from scratch, so records added, edited or filtered out
		// on the screens this fragment opens are up to date on return. The lists are cleared
		// before prepareData fills them again.
		finalDateList.clear();
		allData.clear();
		diaryData.clear();
		boundedDates.clear();

		// With this reset, the first draw of row 0 after the reload only arms the top load instead
		// of firing it.
		isFirstTime = false;

		// A non-null Constants.categoryDate is a day to jump to. prepareData checks it again
		// against the days found, and the calendar branch of setDateWiseData clears it once the
		// jump has happened.
		if (Constants.categoryDate != null) {
			prepareData(isScrollingCalander);
		} else {
			prepareData(isScrollingBottom);
		}

	}

	@Override
	public void onClick(View v) {
		// The filter screen and the add screen are started as separate activities. The filter is
		// read again from preferences by prepareData on the next resume, and the add screen gets
		// orientation 0.
		if (v.getId() == R.id.button_filter) {
			Intent i = new Intent(getActivity(), DiaryFilterMenu.class);
			startActivity(i);
		} else if (v.getId() == R.id.Calendar_icon) {
			openCalander();
		} else if (button_add.getId() == v.getId()) {
			Intent i = new Intent(getActivity(), DiaryOverviewActivity.class);
			i.putExtra("orientation", 0);
			startActivity(i);

		}

	}

	private void openCalander() {
		// A new dialog is opened on the current month each time. Calendar.MONTH counts from 0, so
		// the fourth month (index 3) is passed as 4.
		dialogCaldroidFragment = new CaldroidFragment();
		dialogCaldroidFragment.setCaldroidListener(listener);
		Bundle args = new Bundle();
		Calendar cal = Calendar.getInstance();
		args.putInt("month", cal.get(Calendar.MONTH) + 1);
		args.putInt("year", cal.get(Calendar.YEAR));
		args.putBoolean("enableSwipe", true);
		args.putBoolean("sixWeeksInCalendar", true);
		args.putBoolean("squareTextViewCell", true);
		args.putBoolean("enableClickOnDisabledDates", false);
		args.putInt("themeResource",
				com.obbetia.connect.healthmanager.R.style.CaldroidDefault);
		dialogCaldroidFragment.setArguments(args);
		// The tag names this dialog for the fragment manager; the listener dismisses it after a
		// day is picked.
		dialogCaldroidFragment.show(getActivity().getSupportFragmentManager(),
				dialogTag);
	}

	/**
	 * Collects the dates of all measurement types enabled in the filter and
	 * loads the list; also called from onResume.
	 */
	void prepareData(int directionIfAny) {
		// Read on every call, so the enabled types always follow the last saved filter.
		filters = getFilterPref();

		// Pulse oximeter days can carry a time part. Everything after the first space is dropped
		// and repeats are removed, so two readings on one day at 08:00:00 and 20:00:00 become a
		// single yyyy-MM-dd entry.
		if (filters.isPulseOxi()) {
			ArrayList<String> datesPO = pulseOximeterHelper
					.getPulseOxiDatesForDiary(Constants.USER_ID);
			Log.e("POSize", datesPO.size() + "POsize");
			ArrayList<String> datesPOFinal = new ArrayList<String>();

			for (int i = 0; i < datesPO.size(); i++) {

				String date = datesPO.get(i);
				Log.e("Pulsedate", "Pulsedate : " + date);
				if (date.contains(" ")) {
					String[] splitedDate = date.split(" ");
					if (splitedDate.length > 0) {
						date = splitedDate[0];
					}
				}
				if (!datesPOFinal.contains(date)) {
					datesPOFinal.add(date);
				}
			}

			// Merged into the shared list only if not already there, so a day with records of
			// several types appears once.
			for (int i = 0; i < datesPOFinal.size(); i++) {
				if (!finalDateList.contains(datesPOFinal.get(i))) {
					finalDateList.add(datesPOFinal.get(i));
				}
			}
		}

		// Blood Pressure
		if (filters.isBloodPressure()) {
			// Blood pressure days are merged exactly as the helper returns them, with no time
			// stripping. Only the contains check against finalDateList keeps repeats out.
			ArrayList<String> datesBP = bloodPressureHelper
					.getBpDatesForDiary(Constants.USER_ID);
			Log.e("BPSize", datesBP.size() + "BPsize");
			for (int i = 0; i < datesBP.size(); i++) {
				Log.e("BPdate", "BPdate : " + datesBP.get(i));
			}
			for (int i = 0; i < datesBP.size(); i++) {
				if (!finalDateList.contains(datesBP.get(i))) {
					finalDateList.add(datesBP.get(i));
				}
			}
		}

		// Sleep Data

		if (filters.isSleep()) {
			// Sleep, activity, glucose and medication days go through the same strip-and-dedupe
			// step as the pulse oximeter days before being merged.
			ArrayList<String> datesSleep = sleepHelper
					.getSleepDatesForDiary(Constants.USER_ID);
			Log.e("SleepSize", datesSleep.size() + "Sleepsize");

			ArrayList<String> datesSleepFinal = new ArrayList<String>();

			for (int i = 0; i < datesSleep.size(); i++) {

				String date = datesSleep.get(i);
				Log.e("Sleepdate", "Sleepdate : " + date);
				if (date.contains(" ")) {
					String[] splitedDate = date.split(" ");
					if (splitedDate.length > 0) {
						date = splitedDate[0];
					}
				}
				if (!datesSleepFinal.contains(date)) {
					datesSleepFinal.add(date);
				}
			}

			for (int i = 0; i < datesSleepFinal.size(); i++) {
				if (!finalDateList.contains(datesSleepFinal.get(i))) {
					finalDateList.add(datesSleepFinal.get(i));
				}
			}
		}
		// Activity Sensor Data

		if (filters.isActivity()) {
			ArrayList<String> datesActivitySensor = asHelper
					.getActivitySensorDatesForDiary(Constants.USER_ID);
			Log.e("ASSize", datesActivitySensor.size() + "ASsize");
			ArrayList<String> datesActivitySensorFinal = new ArrayList<String>();

			for (int i = 0; i < datesActivitySensor.size(); i++) {

				String date = datesActivitySensor.get(i);
				Log.e("ASdate", "ASdate : " + date);
				if (date.contains(" ")) {
					String[] splitedDate = date.split(" ");
					if (splitedDate.length > 0) {
						date = splitedDate[0];
					}
				}
				if (!datesActivitySensorFinal.contains(date)) {
					datesActivitySensorFinal.add(date);
				}
			}

			for (int i = 0; i < datesActivitySensorFinal.size(); i++) {
				if (!finalDateList.contains(datesActivitySensorFinal.get(i))) {
					finalDateList.add(datesActivitySensorFinal.get(i));
				}
			}

		}

		// Scale Data
		if (filters.isScale()) {
			// Scale days, like blood pressure days, are merged unchanged.
			ArrayList<String> datesScale = geWitchHelper
					.getScaleDatesForDiary(Constants.USER_ID);
			for (int i = 0; i < datesScale.size(); i++) {
				Log.e("scaledate", "Scaledate : " + datesScale.get(i));
			}
			Log.e("ScaleSize", datesScale.size() + "Scalesize");
			for (int i = 0; i < datesScale.size(); i++) {
				if (!finalDateList.contains(datesScale.get(i))) {
					finalDateList.add(datesScale.get(i));
				}
			}

		}

		// Glucose Data
		if (filters.isGlucose() && filters.ishBA1c()) {
			// With both glucose and hBA1c enabled, the combined query is used; glucose alone uses
			// the plain query, and hBA1c alone adds nothing. prepareMeasurementData makes the same
			// choice for each day, so the day list and the rows agree.
			ArrayList<String> datesGlucoseDuplicates = glucoseHelper
					.getGlucoseDateswithhBA1cForDiary(Constants.USER_ID);
			Log.e("GLSize", datesGlucoseDuplicates.size() + "GLsize");
			ArrayList<String> datesGlucoseFinal = new ArrayList<String>();

			for (int i = 0; i < datesGlucoseDuplicates.size(); i++) {

				String date = datesGlucoseDuplicates.get(i);
				Log.e("GLdate", "GLdate : " + date);
				if (date.contains(" ")) {
					String[] splitedDate = date.split(" ");
					if (splitedDate.length > 0) {
						date = splitedDate[0];
					}
				}
				if (!datesGlucoseFinal.contains(date)) {
					datesGlucoseFinal.add(date);
				}
			}

			for (int i = 0; i < datesGlucoseFinal.size(); i++) {
				if (!finalDateList.contains(datesGlucoseFinal.get(i))) {
					finalDateList.add(datesGlucoseFinal.get(i));
				}
			}
		} else if (filters.isGlucose()) {
			ArrayList<String> datesGlucoseDuplicates = glucoseHelper
					.getGlucoseDatesForDiary(Constants.USER_ID);
			Log.e("GLSize", datesGlucoseDuplicates.size() + "GLsize");
			ArrayList<String> datesGlucoseFinal = new ArrayList<String>();

			for (int i = 0; i < datesGlucoseDuplicates.size(); i++) {

				String date = datesGlucoseDuplicates.get(i);
				Log.e("GLdate", "GLdate : " + date);
				if (date.contains(" ")) {
					String[] splitedDate = date.split(" ");
					if (splitedDate.length > 0) {
						date = splitedDate[0];
					}
				}
				if (!datesGlucoseFinal.contains(date)) {
					datesGlucoseFinal.add(date);
				}
			}

			for (int i = 0; i < datesGlucoseFinal.size(); i++) {
				if (!finalDateList.contains(datesGlucoseFinal.get(i))) {
					finalDateList.add(datesGlucoseFinal.get(i));

				}
			}
		}

		// Medication Data
		if (filters.isMedication()) {
			ArrayList<String> datesMedication = medicationHelper
					.getMedicationTakenForDiary(Constants.USER_ID);
			Log.e("MedicationSize", datesMedication.size() + "medicationsize");
			ArrayList<String> datesMedicationFinal = new ArrayList<String>();

			for (int i = 0; i < datesMedication.size(); i++) {
				String date = datesMedication.get(i);
				Log.e("MedicationDate", "MedicationDate : " + date);
				if (date.contains(" ")) {
					String[] splitedDate = date.split(" ");
					if (splitedDate.length > 0) {
						date = splitedDate[0];
					}
				}
				if (!datesMedicationFinal.contains(date)) {
					datesMedicationFinal.add(date);
				}
			}

			for (int i = 0; i < datesMedicationFinal.size(); i++) {
				if (!finalDateList.contains(datesMedicationFinal.get(i))) {
					finalDateList.add(datesMedicationFinal.get(i));
				}
			}
		}

		// Sorted newest first with StringDateComparatorrr. An entry that fails to parse compares
		// as equal to everything.
		Collections.sort(finalDateList, new StringDateComparatorrr());
		// Jumps to the requested day only if it has data under the current filter. Otherwise the
		// diary starts from the newest day.
		if (Constants.categoryDate != null && finalDateList.contains(Constants.categoryDate)) {
			setDateWiseData(isScrollingCalander, Constants.categoryDate);
		} else {
			setDateWiseData(0, null);
		}
		
	}

	/**
	 * Picks the next inclusive window [startIndex, endIndex] of finalDateList for a direction and
	 * hands it to setDiaryDataAdapter. Bottom continues after the oldest loaded day, top ends just
	 * before the newest loaded day, calendar restarts at a picked day, and any other code starts
	 * at index 0. Bottom and top read boundedDates, so they rely on an earlier load having filled
	 * it.
	 */
	void setDateWiseData(int scroll_direction, String date) {

		if (finalDateList.size() > 0) {

			// Older days start one past the last loaded day. With 20 days and the last loaded day
			// at index 5, the window is 6 to 11; with only 9 days, the end is clamped to 8. When
			// the oldest day is already loaded nothing happens, so repeated draws of the last row
			// load nothing more.
			if (scroll_direction == isScrollingBottom) {
				String dtBottom = boundedDates.get(boundedDates.size() - 1);
				int selIndex = finalDateList.indexOf(dtBottom);
				if ((selIndex + 1) < finalDateList.size()) {
					startIndex = selIndex + 1;
					endIndex = startIndex + CONSTANT_ITEMS;

					if (endIndex >= finalDateList.size()) {
						endIndex = finalDateList.size() - 1;
					}

					Log.e("TAG", "atEnd Data Available");
					setDiaryDataAdapter(false, scroll_direction);
				}
			}

			// receiving top scroll Events
			else if (scroll_direction == isScrollingTop) {
				// Newer days end one before the first loaded day and start up to five earlier, but
				// never below 0. First loaded day at index 10 gives 4 to 9; at index 3 it gives 0
				// to 2, because 2 - 5 < 0.
				String dtTop = boundedDates.get(0);
				int selIndex = finalDateList.indexOf(dtTop);
				if (selIndex > 0) {
					endIndex = selIndex - 1;
					startIndex = endIndex - CONSTANT_ITEMS;

					if ((endIndex - CONSTANT_ITEMS) < 0) {
						startIndex = 0;
					}

					Log.e("TAG", "atTop Data Available");
					setDiaryDataAdapter(true, scroll_direction);
				} else if (hasMoreTopData) {
					showMeData(scroll_direction);
				}

				Log.e("TAG", "atTop Data Unavailable");

			}

			// new calendar selected record moment
			else if (scroll_direction == isScrollingCalander) {
				// remove the old data on calander selected
				// scroll
				if (finalDateList.contains(date)) {
					// A jump replaces what was loaded: rows and loaded days are cleared, and the
					// window starts at the picked day. A picked day at index 8 of 20 gives 8 to
					// 13; at index 17 the end is clamped to 19.
					allData.clear();
					boundedDates.clear();
					startIndex = finalDateList.indexOf(date);
					if ((startIndex + CONSTANT_ITEMS) < finalDateList.size()) {
						endIndex = startIndex + CONSTANT_ITEMS;
					} else {
						endIndex = finalDateList.size() - 1;
					}
					// Cleared so that a later resume does not jump to the same day again.
					Constants.categoryDate = null;
					setDiaryDataAdapter(false, scroll_direction);
				}
			} else {
				// First window from the newest day. With 3 days the end becomes 2; with 20 days it
				// becomes 5.
				startIndex = 0;
				endIndex = startIndex + CONSTANT_ITEMS;

				if (endIndex >= finalDateList.size()) {
					endIndex = finalDateList.size() - 1;
				} else {
					endIndex = startIndex + CONSTANT_ITEMS;
				}

				setDiaryDataAdapter(false, 0);
			}
		} else {
			// No days under the current filter. showMeData(0) either notifies the existing
			// adapter, whose list allData is now empty, or creates one over the empty list, so the
			// diary shows no rows.
			showMeData(0);
		}

	}

	/**
	 * Set by the calendar path so the next showMeData builds a new adapter and selects the picked
	 * day. showMeData clears it.
	 */
	boolean hasMoreTopData = false;

	/**
	 * Turns the current window into rows. From the top, the days go in front of boundedDates,
	 * their rows are built in allDataTempTop and then placed in front of allData in one step, so
	 * the window keeps its own newest-first order. Otherwise days and rows are appended at the
	 * end. After a calendar jump it goes straight on to a top load, so days newer than the picked
	 * one also appear above it.
	 */
	public void setDiaryDataAdapter(boolean isFromTop, int scrollDirection) {
		if (isFromTop) {
			sectionListActualUse.clear();
			for (int i = startIndex; i <= endIndex; i++) {
				sectionListActualUse.add(finalDateList.get(i));
			}
			// Inserting at index 0 keeps boundedDates in display order. Days at indexes 4 to 9
			// inserted before days 10 to 15 give 4 to 15.
			boundedDates.addAll(0, sectionListActualUse);
			// Emptied before this window's rows are built, so its size afterwards is exactly the
			// number of rows inserted.
			allDataTempTop.clear();

			for (String section : sectionListActualUse) {
				reloadDataList(section, true);
			}

			allData.addAll(0, allDataTempTop);

			showMeData(scrollDirection);
		} else {
			sectionListActualUse.clear();
			for (int i = startIndex; i <= endIndex; i++) {
				sectionListActualUse.add(finalDateList.get(i));
				boundedDates.add(finalDateList.get(i));
			}

			for (String section : sectionListActualUse) {
				reloadDataList(section, false);
			}
			// Calendar case, for example picked day at index 8: the window 8 to 13 is appended,
			// and the top load that follows puts 2 to 7 above it.
			if (scrollDirection == isScrollingCalander) {
				hasMoreTopData = true;
				setDateWiseData(isScrollingTop, null);
			} else {
				showMeData(scrollDirection);
			}
		}

	}

	/**
	 * Refreshes the list after rows change. An existing adapter is only notified, because it reads
	 * allData directly; a new adapter is made when there is none or a calendar jump is pending.
	 * After rows are inserted above, the selection is moved past them in a posted task, so it runs
	 * after the list has taken in the new data, and allDataTempTop is cleared there. The item
	 * click handler is installed again on every call.
	 */
	public void showMeData(int scrollDirection) {

		if (diaryListAdapter != null && !hasMoreTopData) {
			diaryListAdapter.notifyDataSetChanged();
			// Keeps the rows the user was looking at in place after inserting above them. With 7
			// rows inserted, position 8 is selected, one past the inserted block.
			if (allDataTempTop.size() > 0) {
				lstDiaryDataList.post(new Runnable() {
					@Override
					public void run() {
						Log.d("TAG", "PostDelay => " + allDataTempTop.size());
						lstDiaryDataList.setSelection(allDataTempTop.size() + 1);
						allDataTempTop.clear();
					}
				});
			}
		} else {
			// Resetting isFirstTime means the first draw of row 0 with the new adapter only arms
			// the top load.
			hasMoreTopData = false;
			isFirstTime = false;
			diaryListAdapter = new ListAdapter(getActivity(), allData);
			lstDiaryDataList.setAdapter(diaryListAdapter);
			// On the calendar path the inserted rows sit above the picked day, so selecting their
			// count lands on its header. If 15 rows were built for indexes 2 to 7, the picked
			// day's header is at position 15.
			if (allDataTempTop.size() > 0) {
				lstDiaryDataList.post(new Runnable() {
					@Override
					public void run() {
						Log.d("TAG", "PostDelay => " + allDataTempTop.size());
						lstDiaryDataList.setSelection(allDataTempTop.size());
						allDataTempTop.clear();
					}
				});
			}
		}
		// The position indexes allData because the adapter shows that list. Date header strings
		// match none of the checks and do nothing. Each record type opens its own update screen
		// with the record id, orientation 0 and the isUpdatedRecord and isFromCategory flags set.
		lstDiaryDataList
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Log.e("TAG", "ON ITEM Click");
				Log.e("Alldata Size" , "Alldata Size"+allData.size());
				Object listDiaryData = allData.get(position);
				if (listDiaryData instanceof POMeasurements) {

					Intent i = new Intent(getActivity(),
							PulseUpdateData.class);
					i.putExtra("orientation", 0);
					Log.e("POMeasurementID", String.valueOf(((POMeasurements) listDiaryData)
							.getPOMeasurementId()));
					i.putExtra("id", ((POMeasurements) listDiaryData).getPOMeasurementId());
					i.putExtra("isUpdatedRecord", true);
					
					
					i.putExtra("isFromCategory", true);
					startActivity(i);
				}
				else
					if (listDiaryData instanceof BPMeasurements) {

						Intent i = new Intent(getActivity(),
								BlutDruckUpdateData.class);
						Log.e("BlutMeasurementID", String.valueOf(((BPMeasurements) listDiaryData).getMeasurementID()));
						i.putExtra("isUpdatedRecord", true);
						i.putExtra("id", ((BPMeasurements) listDiaryData).getMeasurementID());
						i.putExtra("orientation", 0);
						
						i.putExtra("isFromCategory", true);
						startActivity(i);
					}

					else

						if (listDiaryData instanceof SleepMeasurements) {

							Intent i = new Intent(getActivity(),
									SleepUpdateData.class);
							Log.e("SleepMeasurementID", String.valueOf(((SleepMeasurements) listDiaryData).getSleepMasterId()));
							i.putExtra("isUpdatedRecord", true);
							i.putExtra("id", ((SleepMeasurements) listDiaryData).getSleepMasterId());
							i.putExtra("orientation", 0);
							i.putExtra("isFromCategory", true);
							startActivity(i);
						}

						else

							if (listDiaryData instanceof ASMeasurement) {

								Intent i = new Intent(getActivity(),
										ActivityUpdateData.class);
								Log.e("ASMeasurementID", String.valueOf(((ASMeasurement) listDiaryData).getASMeasurementId()));
								i.putExtra("isUpdatedRecord", true);
								i.putExtra("id", ((ASMeasurement) listDiaryData).getASMeasurementId());
								i.putExtra("orientation", 0);
								i.putExtra("isFromCategory", true);
								startActivity(i);
							}

							else

								if (listDiaryData instanceof ScaleMeasurement) {

									Intent i = new Intent(getActivity(),
											GewichtUpdateData.class);
									Log.e("ScaleMeasurementID", String.valueOf(((ScaleMeasurement) listDiaryData).getScaleMeasurementID()));
									i.putExtra("isUpdatedRecord", true);
									i.putExtra("id", ((ScaleMeasurement) listDiaryData).getScaleMeasurementID());
									i.putExtra("orientation", 0);
									i.putExtra("isFromCategory", true);
									startActivity(i);
								} else

									if (listDiaryData instanceof GlucoseMeasurements) {

										Intent i = new Intent(getActivity(),
												GlucoseUpdateData.class);
										Log.e("GluMeasurementID", String.valueOf(((GlucoseMeasurements) listDiaryData).getGlucoseMeasurementID()));
										i.putExtra("isUpdatedRecord", true);
										i.putExtra("id", ((GlucoseMeasurements) listDiaryData).getGlucoseMeasurementID());
										i.putExtra("orientation", 0);
										i.putExtra("isFromCategory", true);
										startActivity(i);
									} else

										if (listDiaryData instanceof MedicationTaken) {

											Intent i = new Intent(getActivity(),
													MedicationTakenUpdate.class);
											Log.e("MedicationID", String.valueOf(((MedicationTaken) listDiaryData).getMedicationTakenId()));
											i.putExtra("isUpdatedRecord", true);
											i.putExtra("id", ((MedicationTaken) listDiaryData).getMedicationTakenId());
											i.putExtra("orientation", 0);
											i.putExtra("isFromCategory", true);
											startActivity(i);
										}

			}

		});

	}

	/**
	 * Turns a yyyy-MM-dd day into yyyy-MM-dd HH:mm:ss at midnight (time part 00:00:00), the form
	 * the by-date queries receive. If parsing fails, the string is passed on unchanged.
	 */
	private void reloadDataList(String dateToparse, boolean isFromTop) {
		Date date = new Date();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat outputDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");

		try {
			date = simpleDateFormat.parse(dateToparse);
			dateToparse = outputDateFormat.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// A new list for each day, so the sort only orders that day's records.
		diaryData = new ArrayList<Object>();
		prepareMeasurementData(dateToparse, isFromTop);

	}

	/**
	 * Adds the day's header row first, then collects the day's records of every enabled type,
	 * sorts them newest first and adds them right after the header, in allData or in
	 * allDataTempTop. The header string keeps its 00:00:00 time. The header row still shows only
	 * the day, because SimpleDateFormat.parse(String) stops after the pattern and ignores the
	 * rest.
	 */
	private void prepareMeasurementData(String date, boolean isFromTop) {

		if (isFromTop) {
			allDataTempTop.add(date);
		} else {
			allData.add(date);
		}

		// Each enabled type adds its records for the day. The order of these queries does not
		// matter for types the comparator can place by time, since the sort below reorders them.
		if (filters.isPulseOxi()) {

			ArrayList<POMeasurements> pomasterArray = new ArrayList<POMeasurements>();
			pomasterArray = pulseOximeterHelper.SelectPOMeasurementsByDate(date,
					Constants.USER_ID);

			if (pomasterArray != null && pomasterArray.size() > 0) {
				Log.e("PulseSize", "PulseSize => " + pomasterArray.size());
				for (int i = 0; i < pomasterArray.size(); i++) {
					diaryData.add(pomasterArray.get(i));
				}
			}

		}
		if (filters.isBloodPressure()) {
			ArrayList<BPMeasurements> bpmasterArray = new ArrayList<BPMeasurements>();
			// The blood pressure query declares ParseException. If it fails, that type adds
			// nothing for the day and the other types still load.
			try {
				bpmasterArray = bloodPressureHelper.SelectBPMeasurementsByDate(
						date, Constants.USER_ID);
				if (bpmasterArray != null && bpmasterArray.size() > 0) {
					Log.e("BloodSize", "BloodSize => " + bpmasterArray.size());
					for (int i = 0; i < bpmasterArray.size(); i++)
						diaryData.add(bpmasterArray.get(i));
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

		}
		if (filters.isScale()) {
			ArrayList<ScaleMeasurement> ScalemasterArray = new ArrayList<ScaleMeasurement>();

			ScalemasterArray = geWitchHelper.SelectScaleMeasurementsByDate(date,
					Constants.USER_ID);
			if (ScalemasterArray != null && ScalemasterArray.size() > 0) {
				Log.e("ScaleSize", "ScaleSize => " + ScalemasterArray.size());
				for (int j = 0; j < ScalemasterArray.size(); j++) {
					diaryData.add(ScalemasterArray.get(j));
				}
			}
		}
		// Same glucose choice as in prepareData: the combined query when hBA1c is also enabled,
		// the plain one otherwise.
		if (filters.isGlucose() && filters.ishBA1c()) {
			ArrayList<GlucoseMeasurements> glucosemasterArray = new ArrayList<GlucoseMeasurements>();
			glucosemasterArray = glucoseHelper
					.SelectGlucoseMeasurementswithhbA1cByDate(date,
							Constants.USER_ID);
			if (glucosemasterArray != null && glucosemasterArray.size() > 0) {
				for (int j = 0; j < glucosemasterArray.size(); j++) {
					diaryData.add(glucosemasterArray
							.get(j));

				}
			}
		} else if (filters.isGlucose()) {
			ArrayList<GlucoseMeasurements> glucosemasterArray = new ArrayList<GlucoseMeasurements>();
			glucosemasterArray = glucoseHelper.SelectGlucoseMeasurementsByDate(
					date, Constants.USER_ID);
			if (glucosemasterArray != null && glucosemasterArray.size() > 0) {
				for (int k = 0; k < glucosemasterArray.size(); k++) {
					diaryData.add(glucosemasterArray
							.get(k));
				}
			}
		}

		if (filters.isMedication()) {
			ArrayList<MedicationTaken> medicationArray = new ArrayList<MedicationTaken>();
			medicationArray = medicationHelper.getMedicationTakenbyDate(date,
					Constants.USER_ID);
			if (medicationArray != null && medicationArray.size() > 0) {
				Log.e("MedicationTakenSize", "MedicationTakenSize => "
						+ medicationArray.size());
				for (int k = 0; k < medicationArray.size(); k++) {
					Log.e("Medication", String.valueOf(k));
					diaryData.add(medicationArray.get(k));
				}
			}

		}

		if (filters.isActivity()) {
			ArrayList<ASMeasurement> ASmasterArray = new ArrayList<ASMeasurement>();
			ASmasterArray = asHelper.SelectAllASMeasurementDetailByDate(date,
					Constants.USER_ID);
			if (ASmasterArray.size() > 0) {
				for (int k = 0; k < ASmasterArray.size(); k++) {
					diaryData.add(ASmasterArray.get(k));
				}
			}

		}

		if (filters.isSleep()) {
			ArrayList<SleepMeasurements> SleepmasterArray = new ArrayList<SleepMeasurements>();
			SleepmasterArray = sleepHelper.SelectSleepMeasurementsByDate(date,
					Constants.USER_ID);
			if (SleepmasterArray.size() > 0) {
				for (int k = 0; k < SleepmasterArray.size(); k++) {
					diaryData.add(SleepmasterArray.get(k));
				}
			}

		}

		// get date wise sort to parse the time correctly to show on list in
		// descending order
		Collections.sort(diaryData, new StringDateComparator2());

		// Records go directly after the header added at the start of this call, in the same target
		// list.
		if (isFromTop)
			allDataTempTop.addAll(diaryData);
		else {
			allData.addAll(diaryData);
			Log.e("AllData", "AllData : " + allData.size());
		}
	}

	/**
	 * Loads the diary filter stored as JSON under the key Filters in the default shared
	 * preferences. When nothing is saved, a new Filters with hBA1c turned off is serialised and
	 * used instead, so an unsaved filter yields those defaults.
	 */
	public Filters getFilterPref() {
		Gson gson = new Gson();

		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(getActivity());

		Filters filter = new Filters();
		filter.sethBA1c(false);
		String stringFilter = sp.getString("Filters", gson.toJson(filter));
		return gson.fromJson(stringFilter, Filters.class);
	}

	/**
	 * Orders one day's records newest first by their yyyy-MM-dd HH:mm:ss time. Pulse oximeter
	 * records use getStartTime, medication records getMedicationTime, and blood pressure, scale
	 * and glucose records getMeasurementTime. The order is descending because the time of rhs is
	 * compared with the time of lhs.
	 */
	class StringDateComparator2 implements Comparator<Object> {
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");

		/**
		 * Each branch handles one ordered pair of the five timed types. With lhs a blood pressure
		 * reading at 08:00:00 and rhs a pulse oximeter reading at 09:30:00, the result is
		 * positive, so the pulse reading is placed first. Any pair with an activity or sleep
		 * record, and any time that fails to parse, falls through to 0 and counts as equal.
		 */
		public int compare(Object lhs, Object rhs) {

			// DESC order
			if (rhs instanceof POMeasurements
					&& lhs instanceof BPMeasurements) {

				try {
					return dateFormat.parse(
							((POMeasurements) rhs).getStartTime()).compareTo(
							dateFormat
									.parse(((BPMeasurements) lhs)
											.getMeasurementTime()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else if (rhs instanceof POMeasurements
					&& lhs instanceof ScaleMeasurement) {
				try {
					return dateFormat.parse(
							((POMeasurements) rhs).getStartTime()).compareTo(
							dateFormat
									.parse(((ScaleMeasurement) lhs)
											.getMeasurementTime()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else if (rhs instanceof POMeasurements
					&& lhs instanceof MedicationTaken) {
				try {
					return dateFormat.parse(
							((POMeasurements) rhs).getStartTime()).compareTo(
							dateFormat
									.parse(((MedicationTaken) lhs)
											.getMedicationTime()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else if (rhs instanceof POMeasurements
					&& lhs instanceof GlucoseMeasurements) {
				try {
					return dateFormat.parse(
							((POMeasurements) rhs).getStartTime()).compareTo(
							dateFormat
									.parse(((GlucoseMeasurements) lhs)
											.getMeasurementTime()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else if (rhs instanceof BPMeasurements
					&& lhs instanceof POMeasurements) {
				try {
					return dateFormat.parse(
							((BPMeasurements) rhs).getMeasurementTime())
							.compareTo(
									dateFormat.parse(((POMeasurements) lhs)
											.getStartTime()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else if (rhs instanceof BPMeasurements
					&& lhs instanceof ScaleMeasurement) {
				try {
					return dateFormat.parse(
							((BPMeasurements) rhs).getMeasurementTime())
							.compareTo(
									dateFormat
											.parse(((ScaleMeasurement) lhs)
													.getMeasurementTime()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else if (rhs instanceof BPMeasurements
					&& lhs instanceof MedicationTaken) {
				try {
					return dateFormat.parse(
							((BPMeasurements) rhs).getMeasurementTime())
							.compareTo(
									dateFormat
											.parse(((MedicationTaken) lhs)
													.getMedicationTime()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else if (rhs instanceof BPMeasurements
					&& lhs instanceof GlucoseMeasurements) {
				try {
					return dateFormat.parse(
							((BPMeasurements) rhs).getMeasurementTime())
							.compareTo(
									dateFormat
											.parse(((GlucoseMeasurements) lhs)
													.getMeasurementTime()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else if (rhs instanceof ScaleMeasurement
					&& lhs instanceof POMeasurements) {
				try {
					return dateFormat.parse(
							((ScaleMeasurement) rhs).getMeasurementTime())
							.compareTo(
									dateFormat.parse(((POMeasurements) lhs)
											.getStartTime()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else if (rhs instanceof ScaleMeasurement
					&& lhs instanceof MedicationTaken) {
				try {
					return dateFormat.parse(
							((ScaleMeasurement) rhs).getMeasurementTime())
							.compareTo(
									dateFormat
											.parse(((MedicationTaken) lhs)
													.getMedicationTime()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else if (rhs instanceof ScaleMeasurement
					&& lhs instanceof BPMeasurements) {
				try {
					return dateFormat.parse(
							((ScaleMeasurement) rhs).getMeasurementTime())
							.compareTo(
									dateFormat
											.parse(((BPMeasurements) lhs)
													.getMeasurementTime()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else if (rhs instanceof ScaleMeasurement
					&& lhs instanceof GlucoseMeasurements) {
				try {
					return dateFormat.parse(
							((ScaleMeasurement) rhs).getMeasurementTime())
							.compareTo(
									dateFormat
											.parse(((GlucoseMeasurements) lhs)
													.getMeasurementTime()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else if (rhs instanceof GlucoseMeasurements
					&& lhs instanceof POMeasurements) {
				try {
					return dateFormat.parse(
							((GlucoseMeasurements) rhs).getMeasurementTime())
							.compareTo(
									dateFormat.parse(((POMeasurements) lhs)
											.getStartTime()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else if (rhs instanceof GlucoseMeasurements
					&& lhs instanceof BPMeasurements) {
				try {
					return dateFormat.parse(
							((GlucoseMeasurements) rhs).getMeasurementTime())
							.compareTo(
									dateFormat
											.parse(((BPMeasurements) lhs)
													.getMeasurementTime()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else if (rhs instanceof GlucoseMeasurements
					&& lhs instanceof ScaleMeasurement) {
				try {
					return dateFormat.parse(
							((GlucoseMeasurements) rhs).getMeasurementTime())
							.compareTo(
									dateFormat
											.parse(((ScaleMeasurement) lhs)
													.getMeasurementTime()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else if (rhs instanceof GlucoseMeasurements
					&& lhs instanceof MedicationTaken) {
				try {
					return dateFormat.parse(
							((GlucoseMeasurements) rhs).getMeasurementTime())
							.compareTo(
									dateFormat
											.parse(((MedicationTaken) lhs)
													.getMedicationTime()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else if (rhs instanceof GlucoseMeasurements
					&& lhs instanceof GlucoseMeasurements) {
				try {
					return dateFormat.parse(
							((GlucoseMeasurements) rhs).getMeasurementTime())
							.compareTo(
									dateFormat
											.parse(((GlucoseMeasurements) lhs)
													.getMeasurementTime()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else if (rhs instanceof ScaleMeasurement
					&& lhs instanceof ScaleMeasurement) {
				try {
					return dateFormat.parse(
							((ScaleMeasurement) rhs).getMeasurementTime())
							.compareTo(
									dateFormat
											.parse(((ScaleMeasurement) lhs)
													.getMeasurementTime()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

			else if (rhs instanceof BPMeasurements
					&& lhs instanceof BPMeasurements) {
				try {
					return dateFormat.parse(
							((BPMeasurements) rhs).getMeasurementTime())
							.compareTo(
									dateFormat
											.parse(((BPMeasurements) lhs)
													.getMeasurementTime()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else if (rhs instanceof POMeasurements
					&& lhs instanceof POMeasurements) {
				try {
					return dateFormat.parse(
							((POMeasurements) rhs).getStartTime()).compareTo(
							dateFormat
									.parse(((POMeasurements) lhs)
											.getStartTime()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else if (rhs instanceof MedicationTaken
					&& lhs instanceof MedicationTaken) {
				try {
					return dateFormat.parse(
							((MedicationTaken) rhs).getMedicationTime())
							.compareTo(
									dateFormat
											.parse(((MedicationTaken) lhs)
													.getMedicationTime()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else if (rhs instanceof MedicationTaken
					&& lhs instanceof BPMeasurements) {
				try {
					return dateFormat.parse(
							((MedicationTaken) rhs).getMedicationTime())
							.compareTo(
									dateFormat
											.parse(((BPMeasurements) lhs)
													.getMeasurementTime()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else if (rhs instanceof MedicationTaken
					&& lhs instanceof ScaleMeasurement) {
				try {
					return dateFormat.parse(
							((MedicationTaken) rhs).getMedicationTime())
							.compareTo(
									dateFormat
											.parse(((ScaleMeasurement) lhs)
													.getMeasurementTime()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else if (rhs instanceof MedicationTaken
					&& lhs instanceof POMeasurements) {
				try {
					return dateFormat.parse(
							((MedicationTaken) rhs).getMedicationTime())
							.compareTo(
									dateFormat.parse(((POMeasurements) lhs)
											.getStartTime()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			} else if (rhs instanceof MedicationTaken
					&& lhs instanceof GlucoseMeasurements) {
				try {
					return dateFormat.parse(
							((MedicationTaken) rhs).getMedicationTime())
							.compareTo(
									dateFormat
											.parse(((GlucoseMeasurements) lhs)
													.getMeasurementTime()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			// Reached for pairs not handled above and after a parse failure.
			return 0;
		}

	}

	/**
	 * Sorts yyyy-MM-dd day strings newest first by comparing rhs with lhs. Input that cannot be
	 * parsed gives 0.
	 */
	class StringDateComparatorrr implements Comparator<String> {

		SimpleDateFormat dateFormatSection = new SimpleDateFormat("yyyy-MM-dd");

		@Override
		public int compare(String lhs, String rhs) {

			int i = 0;

			try {
				return dateFormatSection.parse(rhs).compareTo(
						dateFormatSection.parse(lhs));

			} catch (ParseException e) {
				e.printStackTrace();
			}

			return i;
		}

	}

	// ////////////////////adapters//////////////////////////////
	private class ListAdapter extends BaseAdapter {

		/**
		 * There are two row kinds: String items are date headers and everything else is a record.
		 * getViewTypeCount returns 2 so the list recycles header views and record views
		 * separately.
		 */
		private static final int TYPE_DATE = 0;
		private static final int TYPE_DATA = 1;
		/**
		 * Reassigned on every getView from the new or recycled view's tag, so these fields only
		 * carry the row being bound at that moment.
		 */
		ViewHolder viewHolder = null;
		ViewHolderTextView viewHolderTextView = null;

		private List<Object> data;
		private LayoutInflater inflater;

		/**
		 * Keeps a reference to the given list rather than a copy. showMeData relies on this when
		 * it only calls notifyDataSetChanged after changing allData.
		 */
		public ListAdapter(Context context, List<Object> objects) {
			this.data = objects;
			inflater = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
			decimalFormatSymbols = new DecimalFormatSymbols(Locale.getDefault());

			// Distance format: grouping on, at most two and at least one fraction digit, rounded
			// down. In a locale using , for grouping and . for decimals, 1234.567 gives 1,234.56
			// and 2.5 gives 2.5.
			decimalFormatForDecimalNumbers = new DecimalFormat("#,##0.00");
			decimalFormatForDecimalNumbers
					.setDecimalFormatSymbols(decimalFormatSymbols);
			decimalFormatForDecimalNumbers.setMaximumFractionDigits(2);
			decimalFormatForDecimalNumbers.setMinimumFractionDigits(1);
			decimalFormatForDecimalNumbers.setRoundingMode(RoundingMode.FLOOR);
			// BMR format: whole numbers with grouping, using default half-even rounding, so 1650.7
			// becomes 1,651.
			decimalFormatForWholeNUmbers = new DecimalFormat("#,##0");
			decimalFormatForWholeNUmbers
					.setDecimalFormatSymbols(decimalFormatSymbols);
		}

		/**
		 * Scratch string shared by the activity and sleep branches of getView.
		 */
		private String temp = null;
		/**
		 * These null initializers run before the constructor body, so the formats assigned there
		 * are kept.
		 */
		private DecimalFormat decimalFormatForDecimalNumbers = null;
		private DecimalFormat decimalFormatForWholeNUmbers = null;
		private DecimalFormatSymbols decimalFormatSymbols;

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			// Date headers are the only String items in the list.
			return data.get(position) instanceof String ? TYPE_DATE : TYPE_DATA;
		}

		/**
		 * Binds one row and also drives paging. Drawing the last row asks setDateWiseData for
		 * older days. Drawing row 0 asks for newer days, but only after isFirstTime has been armed
		 * by an earlier draw of row 0 or of any middle row. A record row shows its type icon, time
		 * and one or two values, plus the list of linked medications when there are any.
		 */
		@Override
		public final View getView(int position, View convertView,
				ViewGroup parent) {

			if (position == 0) {
				if (isFirstTime) {
					Log.e("Scroll", "TOP");
					setDateWiseData(isScrollingTop, null);
					isFirstTime = false;
				} else {
					isFirstTime = true;
				}
			} else if (position == (data.size() - 1)) {
				Log.e("Scroll", "Bottom");
				setDateWiseData(isScrollingBottom, null);
			}

			else {
				// Any middle row arms the top load, so after scrolling down and back up, the next
				// draw of row 0 fetches newer days.
				isFirstTime = true;
			}
			View newView = convertView;
			// The list recycles by getItemViewType, so convertView always comes from a row of the
			// same kind and its tag holds the matching holder type.
			final int rowType = getItemViewType(position);
			Log.d("Tag", "SIZE => " + data.size() + " postion => "+position+" rowType => "+rowType);
			Object listItem = getItem(position);
			View retview;
			switch (rowType) {

			case TYPE_DATA:

				newView = convertView;
				// First use of this view: every child is looked up once and kept in the tag.
				if (newView == null) {

					newView = inflater.inflate(R.layout.diary_list_item, parent,
							false);
					viewHolder = new ViewHolder();
					viewHolder.txtDeviceName = (TextView) newView
							.findViewById(R.id.txtDeviceName);
					viewHolder.label_measurement_type = (ImageView) newView
							.findViewById(R.id.label_Icon);
					viewHolder.label_time = (TextView) newView
							.findViewById(R.id.label_Time);
					viewHolder.label_value_1 = (TextView) newView
							.findViewById(R.id.label_data_1);
					viewHolder.label_value_2 = (TextView) newView
							.findViewById(R.id.label_data_2);
					viewHolder.label_glucose_image = (ImageView) newView
							.findViewById(R.id.label_glucose_image);
					viewHolder.ll_medicationview = (LinearLayout) newView
							.findViewById(R.id.llMedicationView);
					viewHolder.insulin_data = (TextView) newView
							.findViewById(R.id.insulin_data);
					viewHolder.breadunit_data = (TextView) newView
							.findViewById(R.id.breadunit_data);
					viewHolder.hbA1c_data = (TextView) newView
							.findViewById(R.id.hba1c_data);
					viewHolder.insulin_long_data = (TextView) newView
							.findViewById(R.id.insulin_Long_data);

					viewHolder.insulin_layout = (LinearLayout) newView
							.findViewById(R.id.insulin);
					viewHolder.breadunit_layout = (LinearLayout) newView
							.findViewById(R.id.breadunit);
					viewHolder.hbA1c_layout = (LinearLayout) newView
							.findViewById(R.id.hba1c);
					viewHolder.insulin_long_layout = (LinearLayout) newView
							.findViewById(R.id.insulinLong);

					viewHolder.hba1c_label = (TextView) newView
							.findViewById(R.id.hba1c_label);
					viewHolder.insulin_label = (TextView) newView
							.findViewById(R.id.insulin_label);
					viewHolder.breadunit_label = (TextView) newView
							.findViewById(R.id.breadunit_label);
					viewHolder.insulin_long_label = (TextView) newView
							.findViewById(R.id.insulin_Long_label);
					viewHolder.insulin_image = (ImageView) newView
							.findViewById(R.id.insulin_image);
					viewHolder.hbA1c_image = (ImageView) newView
							.findViewById(R.id.hba1c_image);
					viewHolder.breadunit_image = (ImageView) newView
							.findViewById(R.id.breadunit_image);
					viewHolder.insulin_long_image = (ImageView) newView
							.findViewById(R.id.insulin_Long_image);

					viewHolder.glucose_layout_with_marker = (LinearLayout) newView
							.findViewById(R.id.glucose_layout_with_marker);
					viewHolder.layout_with_5_rows = (LinearLayout) newView
							.findViewById(R.id.layout_with_5_rows);
					viewHolder.label_glucose_image_7 = (ImageView) newView
							.findViewById(R.id.label_glucose_image_7);
					viewHolder.label_data_7 = (TextView) newView
							.findViewById(R.id.label_data_7);
					viewHolder.label_Time_7 = (TextView) newView
							.findViewById(R.id.label_Time_7);

					newView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) newView.getTag();
				}

				if (listItem != null && rowType == TYPE_DATA) {
					// field loading with type check and with type specific
					// views

					if (listItem instanceof POMeasurements) {
						// Every branch sets the visibility of all shared parts itself, because a
						// recycled row may still show another type's layout.
						viewHolder.layout_with_5_rows.setVisibility(View.VISIBLE);
						viewHolder.glucose_layout_with_marker
								.setVisibility(View.GONE);
						viewHolder.breadunit_image.setVisibility(View.GONE);
						viewHolder.insulin_image.setVisibility(View.GONE);
						viewHolder.insulin_long_image.setVisibility(View.GONE);
						viewHolder.insulin_long_layout.setVisibility(View.GONE);
						viewHolder.hbA1c_image.setVisibility(View.GONE);
						viewHolder.hbA1c_layout.setVisibility(View.GONE);
						viewHolder.insulin_layout.setVisibility(View.GONE);
						viewHolder.breadunit_layout.setVisibility(View.GONE);
						viewHolder.label_value_2.setVisibility(View.VISIBLE);
						viewHolder.label_glucose_image.setVisibility(View.GONE);

						Log.e("POMeasurements", "POMeasurements ,  Position => "
								+ position);
						viewHolder.label_measurement_type
								.setImageResource(R.drawable.diary_spo2);

						String time = ((POMeasurements) listItem)
								.getStartTime();
						Log.e("time", time);
						// The time format follows Constants.TIME_FORMAT. A value starting with 24
						// shows HH:mm and one starting with 12 shows hh:mm a, so 14:05:00 becomes
						// 14:05 or 02:05 with the locale's PM text. With neither, or with a time
						// that fails to parse, the label keeps the text it had.
						if (Constants.TIME_FORMAT.startsWith("24")) {

							SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							SimpleDateFormat mDateFormat = new SimpleDateFormat(
									"HH:mm");
							Log.e("inside24", "inside24");
							Date convertedDate;
							try {
								convertedDate = simpleDateFormat.parse(time);
								String parseTime = mDateFormat
										.format(convertedDate);
								Log.e("parseTime", parseTime);
								viewHolder.label_time.setText(parseTime + "");

							} catch (ParseException e) {
								e.printStackTrace();
							}

						} else if (Constants.TIME_FORMAT.startsWith("12")) {

							Log.e("inside12", "inside12");
							SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							SimpleDateFormat mDateFormat = new SimpleDateFormat(
									"hh:mm a");

							Date convertedDate;
							try {
								convertedDate = simpleDateFormat.parse(time);
								String parseTime = mDateFormat
										.format(convertedDate);
								Log.e("parseTime", parseTime);
								viewHolder.label_time.setText(parseTime + "");

							} catch (ParseException e) {
								e.printStackTrace();
							}
						}

						// First line is the SpO2 average with %; second line is the pulse average
						// after the pulse label.
						viewHolder.label_value_1
								.setText(((POMeasurements) listItem)
										.getSPO2AvgVal() + " " + "%");
						viewHolder.label_value_2.setText(getResources()
								.getString(R.string.BPGraph_Type_Pulse)
								+ ": "
								+ ((POMeasurements) listItem).getPulseAvgVal());

						// Medications linked to this record. The three labels are given one shared
						// LayoutParams object, so setting its height once applies to all three.
						ArrayList<Medication> poMed = new ArrayList<Medication>();
						poMed = pulseOximeterHelper
								.getMedicationData(((POMeasurements) listItem)
										.getPOMeasurementId());
						if (poMed != null && poMed.size() > 0) {
							viewHolder.ll_medicationview
									.setVisibility(View.VISIBLE);
							LayoutParams params = viewHolder.label_time
									.getLayoutParams();
							// WRAP_CONTENT leaves room for the medication list under the values;
							// the else branch stretches the labels with MATCH_PARENT instead.
							params.height = LayoutParams.WRAP_CONTENT;
							viewHolder.label_value_1.setLayoutParams(params);
							viewHolder.label_value_2.setLayoutParams(params);
							viewHolder.label_time.setLayoutParams(params);

							LayoutInflater layoutInflater = (LayoutInflater) getActivity()
									.getSystemService(
											Context.LAYOUT_INFLATER_SERVICE);
							// A recycled row may still hold another record's medication views, so
							// they are removed first. Then one row is inflated per medication,
							// showing the name and the dose value with its unit in white.
							viewHolder.ll_medicationview.removeAllViews();
							for (int i = 0; i < poMed.size(); i++) {

								View medicationItemView = layoutInflater
										.inflate(
												R.layout.diary_medication_item_list,
												null);
								ImageView imageview = (ImageView) medicationItemView
										.findViewById(R.id.label_medication_icon);
								imageview
										.setImageResource(R.drawable.medication);
								TextView medicationName = (TextView) medicationItemView
										.findViewById(R.id.label_medication_data_1);
								medicationName.setText(poMed.get(i)
										.getMedicationName());
								medicationName.setTextColor(getResources()
										.getColor(R.color.ilink_white));

								TextView medicationValue = (TextView) medicationItemView
										.findViewById(R.id.label_medication_data_2);
								medicationValue.setText(poMed.get(i)
										.getDoseValue()
										+ " "
										+ poMed.get(i).getDoseUnit());
								medicationValue.setTextColor(getResources()
										.getColor(R.color.ilink_white));

								Log.e("POMedicationDose", poMed.get(i)
										.getDoseValue()
										+ " "
										+ poMed.get(i).getDoseUnit());

								viewHolder.ll_medicationview
										.addView(medicationItemView);

							}
						} else {
							viewHolder.ll_medicationview.setVisibility(View.GONE);
							LayoutParams params = viewHolder.label_time
									.getLayoutParams();
							params.height = LayoutParams.MATCH_PARENT;
							viewHolder.label_value_1.setLayoutParams(params);
							viewHolder.label_value_2.setLayoutParams(params);
							viewHolder.label_time.setLayoutParams(params);
						}

					} else if (listItem instanceof BPMeasurements) {
						viewHolder.layout_with_5_rows.setVisibility(View.VISIBLE);
						viewHolder.glucose_layout_with_marker
								.setVisibility(View.GONE);
						viewHolder.breadunit_image.setVisibility(View.GONE);
						viewHolder.insulin_image.setVisibility(View.GONE);
						viewHolder.insulin_long_image.setVisibility(View.GONE);
						viewHolder.insulin_long_layout.setVisibility(View.GONE);
						viewHolder.hbA1c_image.setVisibility(View.GONE);
						viewHolder.hbA1c_layout.setVisibility(View.GONE);
						viewHolder.insulin_layout.setVisibility(View.GONE);
						viewHolder.breadunit_layout.setVisibility(View.GONE);
						viewHolder.label_value_2.setVisibility(View.VISIBLE);
						viewHolder.label_glucose_image.setVisibility(View.GONE);
						Log.e("BPMeasurements",
								"BPMeasurements ,  Position => " + position);
						viewHolder.label_measurement_type
								.setImageResource(R.drawable.diary_heart);

						String time = ((BPMeasurements) listItem)
								.getMeasurementTime();
						Log.e("time", time);
						if (Constants.TIME_FORMAT.startsWith("24")) {

							SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							SimpleDateFormat mDateFormat = new SimpleDateFormat(
									"HH:mm");
							Log.e("inside24", "inside24");
							Date convertedDate;
							try {
								convertedDate = simpleDateFormat.parse(time);
								String parseTime = mDateFormat
										.format(convertedDate);
								Log.e("parseTime", parseTime);
								viewHolder.label_time.setText(parseTime + "");

							} catch (ParseException e) {
								e.printStackTrace();
							}

						} else if (Constants.TIME_FORMAT.startsWith("12")) {

							Log.e("inside12", "inside12");
							SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							SimpleDateFormat mDateFormat = new SimpleDateFormat(
									"hh:mm a");

							Date convertedDate;
							try {
								convertedDate = simpleDateFormat.parse(time);
								String parseTime = mDateFormat
										.format(convertedDate);
								Log.e("parseTime", parseTime);
								viewHolder.label_time.setText(parseTime + "");

							} catch (ParseException e) {
								e.printStackTrace();
							}
						}

						// Shown as diastolic / systolic followed by the mmHg text, then the pulse
						// on the second line.
						String dia = String
								.valueOf(((BPMeasurements) listItem)
										.getDiastolic());
						String sys = String.valueOf(((BPMeasurements) listItem)
								.getSystolic());
						viewHolder.label_value_1.setText(dia + " / " + sys
								+ " " + getResources().getString(R.string.mmhg));
						viewHolder.label_value_2.setText(getResources()
								.getString(R.string.BPGraph_Type_Pulse)
								+ ": "
								+ ((BPMeasurements) listItem).getPulse());

						ArrayList<Medication> poMed = new ArrayList<Medication>();
						// Blood pressure, scale and glucose medications come from the medication
						// helper by link column name and id; pulse oximeter, activity and sleep
						// records ask their own helper by id.
						poMed = medicationHelper
								.getMedicationData("MeasurementID", ((BPMeasurements) listItem)
										.getMeasurementID());
						if (poMed != null && poMed.size() > 0) {
							viewHolder.ll_medicationview
									.setVisibility(View.VISIBLE);
							LayoutParams params = viewHolder.label_time
									.getLayoutParams();
							params.height = LayoutParams.WRAP_CONTENT;
							viewHolder.label_value_1.setLayoutParams(params);
							viewHolder.label_value_2.setLayoutParams(params);
							viewHolder.label_time.setLayoutParams(params);

							// Same view as viewHolder.ll_medicationview, looked up again. Rows are
							// inflated against it without attaching and then added to it.
							LinearLayout ll_medicationview = (LinearLayout) newView
									.findViewById(R.id.llMedicationView);
							LayoutInflater layoutInflater = (LayoutInflater) getActivity()
									.getSystemService(
											Context.LAYOUT_INFLATER_SERVICE);
							viewHolder.ll_medicationview.removeAllViews();
							for (int i = 0; i < poMed.size(); i++) {

								View medicationItemView = layoutInflater
										.inflate(
												R.layout.diary_medication_item_list,
												ll_medicationview, false);
								ImageView imageview = (ImageView) medicationItemView
										.findViewById(R.id.label_medication_icon);
								imageview
										.setImageResource(R.drawable.medication);
								TextView medicationName = (TextView) medicationItemView
										.findViewById(R.id.label_medication_data_1);
								medicationName.setText(poMed.get(i)
										.getMedicationName());
								medicationName.setTextColor(getResources()
										.getColor(R.color.ilink_white));

								TextView medicationValue = (TextView) medicationItemView
										.findViewById(R.id.label_medication_data_2);
								medicationValue.setText(poMed.get(i)
										.getDoseValue()
										+ " "
										+ poMed.get(i).getDoseUnit());
								medicationValue.setTextColor(getResources()
										.getColor(R.color.ilink_white));
								ll_medicationview.addView(medicationItemView);

							}
						} else {
							viewHolder.ll_medicationview.setVisibility(View.GONE);
							LayoutParams params = viewHolder.label_time
									.getLayoutParams();
							params.height = LayoutParams.MATCH_PARENT;
							viewHolder.label_value_1.setLayoutParams(params);
							viewHolder.label_value_2.setLayoutParams(params);
							viewHolder.label_time.setLayoutParams(params);
						}

					} else if (listItem instanceof ScaleMeasurement) {
						viewHolder.layout_with_5_rows.setVisibility(View.VISIBLE);
						viewHolder.glucose_layout_with_marker
								.setVisibility(View.GONE);
						viewHolder.breadunit_image.setVisibility(View.GONE);
						viewHolder.insulin_image.setVisibility(View.GONE);
						viewHolder.insulin_long_image.setVisibility(View.GONE);
						viewHolder.insulin_long_layout.setVisibility(View.GONE);
						viewHolder.hbA1c_image.setVisibility(View.GONE);
						viewHolder.hbA1c_layout.setVisibility(View.GONE);
						viewHolder.insulin_layout.setVisibility(View.GONE);
						viewHolder.breadunit_layout.setVisibility(View.GONE);
						viewHolder.label_value_2.setVisibility(View.VISIBLE);
						viewHolder.label_glucose_image.setVisibility(View.GONE);

						viewHolder.label_measurement_type
								.setImageResource(R.drawable.diary_scale_bottle);

						String time = ((ScaleMeasurement) listItem)
								.getMeasurementTime();
						Log.e("time", time);
						if (Constants.TIME_FORMAT.startsWith("24")) {

							SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							SimpleDateFormat mDateFormat = new SimpleDateFormat(
									"HH:mm");
							Log.e("inside24", "inside24");
							Date convertedDate;
							try {
								convertedDate = simpleDateFormat.parse(time);
								String parseTime = mDateFormat
										.format(convertedDate);
								Log.e("parseTime", parseTime);
								viewHolder.label_time.setText(parseTime + "");

							} catch (ParseException e) {
								e.printStackTrace();
							}

						} else if (Constants.TIME_FORMAT.startsWith("12")) {

							Log.e("inside12", "inside12");
							SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							SimpleDateFormat mDateFormat = new SimpleDateFormat(
									"hh:mm a");

							Date convertedDate;
							try {
								convertedDate = simpleDateFormat.parse(time);
								String parseTime = mDateFormat
										.format(convertedDate);
								Log.e("parseTime", parseTime);
								viewHolder.label_time.setText(parseTime + "");

							} catch (ParseException e) {
								e.printStackTrace();
							}
						}

						String measurementUnit = null, weight = null, bMI = null;

						// Unit text and weight follow Constants.METRIC_FORMAT. The weight is in
						// kilograms for METRIC and in pounds otherwise; the pound unit text is set
						// only when the value equals IMPERIAL.
						if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
							measurementUnit = getResources().getString(
									R.string.Unit_Kg);
						} else if (Constants.METRIC_FORMAT
								.equals(Constants.IMPERIAL)) {
							measurementUnit = getResources().getString(
									R.string.Unit_lb);
						}

						String temp;
						if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
							temp = ((ScaleMeasurement) listItem).getWeightKg()
									+ "";
						} else {
							temp = ((ScaleMeasurement) listItem)
									.getWeightPound() + "";
						}
						// A weight or BMI of zero or less is shown as -, so a weight of 0.0
						// becomes - followed by the unit. Double.valueOf can read temp because it
						// is built from a number.
						if (temp != null && temp.length() > 0
								&& Double.valueOf(temp) > 0) {
							weight = temp;
						} else {
							weight = "-";
						}

						temp = ((ScaleMeasurement) listItem).getBMI() + "";
						if (temp != null && temp.length() > 0
								&& Double.valueOf(temp) > 0) {
							bMI = temp;
						} else {
							bMI = "-";
						}

						String bmi_temp = "BMI ";

						if (weight.equals("-")) {
							viewHolder.label_value_1
									.setText(weight + " " + measurementUnit);
						} else {
							// The weight goes through GewichtCalculations.getCulturedNo. The BMI
							// gets one decimal with grouping in the default locale, so 24.36
							// becomes BMI 24.4.
							viewHolder.label_value_1
									.setText(GewichtCalculations.getCulturedNo(
											getActivity(),
											Double.valueOf(weight))
											+ " " + measurementUnit);
						}

						if (bMI.equals("-")) {
							viewHolder.label_value_2.setText(bmi_temp + bMI);
						} else {
							viewHolder.label_value_2
									.setText(bmi_temp
											+ String.format("%,.1f",
													Double.valueOf(bMI)));
						}

						ArrayList<Medication> poMed = new ArrayList<Medication>();
						poMed = medicationHelper
								.getMedicationData("ScaleMeasurementID", ((ScaleMeasurement) listItem)
										.getScaleMeasurementID());
						if (poMed != null && poMed.size() > 0) {
							viewHolder.ll_medicationview
									.setVisibility(View.VISIBLE);
							LayoutParams params = viewHolder.label_time
									.getLayoutParams();
							params.height = LayoutParams.WRAP_CONTENT;
							viewHolder.label_value_1.setLayoutParams(params);
							viewHolder.label_value_2.setLayoutParams(params);
							viewHolder.label_time.setLayoutParams(params);

							LayoutInflater layoutInflater = (LayoutInflater) getActivity()
									.getSystemService(
											Context.LAYOUT_INFLATER_SERVICE);
							viewHolder.ll_medicationview.removeAllViews();
							for (int i = 0; i < poMed.size(); i++) {
								View medicationItemView = layoutInflater
										.inflate(
												R.layout.diary_medication_item_list,
												null);
								ImageView imageview = (ImageView) medicationItemView
										.findViewById(R.id.label_medication_icon);
								imageview
										.setImageResource(R.drawable.medication);
								TextView medicationName = (TextView) medicationItemView
										.findViewById(R.id.label_medication_data_1);
								medicationName.setText(poMed.get(i)
										.getMedicationName());
								medicationName.setTextColor(getResources()
										.getColor(R.color.ilink_white));

								TextView medicationValue = (TextView) medicationItemView
										.findViewById(R.id.label_medication_data_2);
								medicationValue.setText(poMed.get(i)
										.getDoseValue()
										+ " "
										+ poMed.get(i).getDoseUnit());
								medicationValue.setTextColor(getResources()
										.getColor(R.color.ilink_white));

								viewHolder.ll_medicationview
										.addView(medicationItemView);

							}
						} else {
							viewHolder.ll_medicationview.setVisibility(View.GONE);
							LayoutParams params = viewHolder.label_time
									.getLayoutParams();
							params.height = LayoutParams.MATCH_PARENT;
							viewHolder.label_value_1.setLayoutParams(params);
							viewHolder.label_value_2.setLayoutParams(params);
							viewHolder.label_time.setLayoutParams(params);
						}

					} else if (listItem instanceof GlucoseMeasurements) {
						// All glucose extras are turned on first; further down, each one whose
						// value is 0 is hidden again.
						viewHolder.layout_with_5_rows.setVisibility(View.VISIBLE);
						viewHolder.glucose_layout_with_marker
								.setVisibility(View.GONE);
						viewHolder.hbA1c_layout.setVisibility(View.VISIBLE);
						viewHolder.insulin_layout.setVisibility(View.VISIBLE);
						viewHolder.insulin_long_image
								.setVisibility(View.VISIBLE);
						viewHolder.insulin_long_layout
								.setVisibility(View.VISIBLE);
						viewHolder.breadunit_layout.setVisibility(View.VISIBLE);
						viewHolder.breadunit_image.setVisibility(View.VISIBLE);
						viewHolder.insulin_image.setVisibility(View.VISIBLE);
						viewHolder.hbA1c_image.setVisibility(View.VISIBLE);
						Log.e("GlucoseMeasurements",
								"GlucoseMeasurements Position => " + position);
						viewHolder.label_measurement_type
								.setImageResource(R.drawable.diary_drop);
						viewHolder.label_value_2.setVisibility(View.GONE);
						viewHolder.label_glucose_image.setVisibility(View.VISIBLE);

						String time = ((GlucoseMeasurements) listItem)
								.getMeasurementTime();
						Log.e("time", time);
						if (Constants.TIME_FORMAT.startsWith("24")) {

							SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							SimpleDateFormat mDateFormat = new SimpleDateFormat(
									"HH:mm");
							Log.e("inside24", "inside24");
							Date convertedDate;
							try {
								convertedDate = simpleDateFormat.parse(time);
								String parseTime = mDateFormat
										.format(convertedDate);
								Log.e("parseTime", parseTime);
								viewHolder.label_time.setText(parseTime + "");

							} catch (ParseException e) {
								e.printStackTrace();
							}

						} else if (Constants.TIME_FORMAT.startsWith("12")) {

							Log.e("inside12", "inside12");
							SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							SimpleDateFormat mDateFormat = new SimpleDateFormat(
									"hh:mm a");

							Date convertedDate;
							try {
								convertedDate = simpleDateFormat.parse(time);
								String parseTime = mDateFormat
										.format(convertedDate);
								Log.e("parseTime", parseTime);
								viewHolder.label_time.setText(parseTime + "");

							} catch (ParseException e) {
								e.printStackTrace();
							}
						}

						String separator = getResources().getString(
								R.string.separator);

						String value = null;
						String unit = null;

						// The decimal separator comes from the separator string resource. mg/dL
						// values use #.#, which drops a trailing zero (120.0 shows 120); mmol/L
						// values use 0.0, which keeps one decimal (6.0 shows 6.0, or 6,0 with a
						// comma separator).
						DecimalFormatSymbols devimalFormatSymbols = new DecimalFormatSymbols(
								Locale.getDefault());
						devimalFormatSymbols.setDecimalSeparator(separator
								.charAt(0));
						DecimalFormat decimalFormat;
						if (Constants.DisplayUnit.equalsIgnoreCase("mg_dL")) {
							decimalFormat = new DecimalFormat("#.#",
									devimalFormatSymbols);
						} else {

							decimalFormat = new DecimalFormat("0.0",
									devimalFormatSymbols);
						}

						// The localized text is built from the mg/dL field or the mmol/L field,
						// depending on whether Constants.DisplayUnit equals mg_dL, ignoring case.
						if (Constants.DisplayUnit.equalsIgnoreCase("mg_dL")) {

							value = Utilities.getLocalizedTextForGlucoseSugarLevel(
									getActivity(),
									((GlucoseMeasurements) listItem)
											.getSugarLevelMgDL(),
									Constants.DisplayUnit);
						} else {
							value = Utilities.getLocalizedTextForGlucoseSugarLevel(
									getActivity(),
									((GlucoseMeasurements) listItem)
											.getSugarLevelMMOLL(),
									Constants.DisplayUnit);
						}

						if (Constants.DisplayUnit.equalsIgnoreCase("mg_dL")) {
							unit = getResources().getString(
									R.string.GlucoseUnit_Mgdl);
						} else {
							unit = getResources().getString(
									R.string.GlucoseUnit_Mmol);
						}

						String glucoseValue = null;

						// A null or empty text is shown as -.
						if (value != null && value.length() > 0) {
							glucoseValue = value;
						} else {
							glucoseValue = "-";
						}

						if (glucoseValue.equals("-")) {
							viewHolder.label_value_1.setText(glucoseValue);
						} else {
							// Commas become dots so Double.valueOf can read the number. The Low
							// and High texts are not numbers and are shown as they are, with the
							// unit. A text of 5,6 becomes 5.6 and is shown as 5,6 when the
							// separator is a comma.
							if (glucoseValue.contains(",")) {
								glucoseValue = glucoseValue.replace(",", ".");

							}
							if (!glucoseValue
									.equalsIgnoreCase(getResources().getString(
											R.string.Glucose_SugarLevel_Low))
									&& !glucoseValue
											.equalsIgnoreCase(getResources()
													.getString(
															R.string.Glucose_SugarLevel_High))) {
								viewHolder.label_value_1
										.setText(decimalFormat.format(Double
												.valueOf(glucoseValue))
												+ " " + unit);
							} else {
								viewHolder.label_value_1.setText(glucoseValue + " "
										+ unit);
							}
						}

						// The extras rows get their glucose labels and icons here, because
						// activity rows reuse the same views with other labels.
						viewHolder.breadunit_label
								.setText(getResources()
										.getString(
												R.string.Glucose_DataEdit_breadUnit));
						viewHolder.insulin_label
								.setText(getResources()
										.getString(
												R.string.Glucose_DataEdit_insulin));
						viewHolder.insulin_long_label
								.setText(getResources()
										.getString(
												R.string.Glucose_DataEdit_insulin_long));
						viewHolder.breadunit_image
								.setImageResource(R.drawable.diary_broteinheiten);
						viewHolder.insulin_image
								.setImageResource(R.drawable.diary_insuline);
						viewHolder.insulin_long_image
								.setImageResource(R.drawable.diary_insuline);
						Log.e("Insulin",
								"InsulinLong : "
										+ ((GlucoseMeasurements) listItem)
												.getInsulinLong()
										+ "Insulin : "
										+ ((GlucoseMeasurements) listItem)
												.getInsulin()
										+ "breadUnit : "
										+ ((GlucoseMeasurements) listItem)
												.getBreadUnits() + " hba1c : "
										+ ((GlucoseMeasurements) listItem)
												.gethBA1c());
						// Insulin, long-acting insulin and bread units go through getCulturedNo
						// and get IU or BU; hBA1c is shown as stored, followed by %.
						viewHolder.insulin_data
								.setText(GewichtCalculations
										.getCulturedNo(
												getActivity(),
												Double.valueOf(
														((GlucoseMeasurements) listItem)
																.getInsulin()))
										+ " IU");

						viewHolder.insulin_long_data
								.setText(GewichtCalculations
										.getCulturedNo(
												getActivity(),
												Double.valueOf(
														((GlucoseMeasurements) listItem)
																.getInsulinLong()))
										+ " IU");
						viewHolder.breadunit_data
								.setText(GewichtCalculations
										.getCulturedNo(
												getActivity(),
												Double.valueOf(
														((GlucoseMeasurements) listItem)
																.getBreadUnits()))
										+ " BU");
						viewHolder.hbA1c_data
								.setText(((GlucoseMeasurements) listItem)
										.gethBA1c() + " %");

						// Markers 1, 2 and 3 each pick an image. Any other value keeps a
						// placeholder image but makes it INVISIBLE, so the row keeps its spacing.
						int marker = ((GlucoseMeasurements) listItem)
								.getMarking();
						Log.e("Marker value", "Marker Value =>" + marker);
						if (marker == 1) {
							viewHolder.label_glucose_image
									.setImageResource(R.drawable.full_apple_w);
						} else if (marker == 2) {
							viewHolder.label_glucose_image
									.setImageResource(R.drawable.half_apple_w);
						} else if (marker == 3) {
							viewHolder.label_glucose_image
									.setImageResource(R.drawable.general_w);
						} else {
							viewHolder.label_glucose_image
									.setImageResource(R.drawable.half_apple_w);
							viewHolder.label_glucose_image
									.setVisibility(View.INVISIBLE);
						}

						// Extras whose value is 0 are hidden one by one.
						if (((GlucoseMeasurements) listItem).gethBA1c() == 0) {
							viewHolder.hbA1c_layout.setVisibility(View.GONE);
						}

						if (((GlucoseMeasurements) listItem).getBreadUnits() == 0) {
							viewHolder.breadunit_layout.setVisibility(View.GONE);
						}

						if (((GlucoseMeasurements) listItem).getInsulin() == 0) {
							viewHolder.insulin_layout.setVisibility(View.GONE);
						}

						if (((GlucoseMeasurements) listItem).getInsulinLong() == 0) {
							viewHolder.insulin_long_layout.setVisibility(View.GONE);
						}

						// no value
						if (((GlucoseMeasurements) listItem).gethBA1c() == 0
								&& ((GlucoseMeasurements) listItem)
										.getBreadUnits() == 0
								&& ((GlucoseMeasurements) listItem).getInsulin() == 0
								&& ((GlucoseMeasurements) listItem)
										.getInsulinLong() == 0 && marker == 0) {
							// No extras and no marker: the marker image is removed and an empty
							// second label fills the row height.
							viewHolder.label_glucose_image
									.setVisibility(View.GONE);
							viewHolder.label_value_2.setVisibility(View.VISIBLE);
							viewHolder.label_value_2.setText("");
							LayoutParams params = viewHolder.label_time
									.getLayoutParams();
							params.height = LayoutParams.MATCH_PARENT;
							viewHolder.label_value_1.setLayoutParams(params);
							viewHolder.label_value_2.setLayoutParams(params);
							viewHolder.label_time.setLayoutParams(params);
						}

						// only marker
						if (((GlucoseMeasurements) listItem).gethBA1c() == 0
								&& ((GlucoseMeasurements) listItem)
										.getBreadUnits() == 0
								&& ((GlucoseMeasurements) listItem).getInsulin() == 0
								&& ((GlucoseMeasurements) listItem)
										.getInsulinLong() == 0 && marker != 0) {
							// Only a marker: the five-row layout is swapped for the compact marker
							// layout. It repeats the value and time formatting into label_data_7
							// and label_Time_7 and shows the marker in label_glucose_image_7.
							viewHolder.label_glucose_image
									.setVisibility(View.GONE);
							viewHolder.label_value_2.setVisibility(View.GONE);
							viewHolder.layout_with_5_rows
									.setVisibility(View.GONE);
							viewHolder.label_glucose_image_7
									.setVisibility(View.VISIBLE);
							viewHolder.glucose_layout_with_marker
									.setVisibility(View.VISIBLE);

							if (marker == 1) {
								viewHolder.label_glucose_image_7
										.setImageResource(R.drawable.full_apple_w);
							} else if (marker == 2) {
								viewHolder.label_glucose_image_7
										.setImageResource(R.drawable.half_apple_w);
							} else if (marker == 3) {
								viewHolder.label_glucose_image_7
										.setImageResource(R.drawable.general_w);
							} else {
								viewHolder.label_glucose_image_7
										.setImageResource(R.drawable.half_apple_w);

								viewHolder.label_glucose_image_7
										.setVisibility(View.INVISIBLE);

							}

							if (glucoseValue.equals("-")) {
								viewHolder.label_data_7.setText(glucoseValue);
							} else {
								if (glucoseValue.contains(",")) {
									glucoseValue = glucoseValue.replace(",",
											".");
								}
								if (!glucoseValue
										.equalsIgnoreCase(getResources().getString(
												R.string.Glucose_SugarLevel_Low))
										&& !glucoseValue
												.equalsIgnoreCase(getResources()
														.getString(
																R.string.Glucose_SugarLevel_High))) {
									viewHolder.label_data_7.setText(decimalFormat
											.format(Double.valueOf(glucoseValue))
											+ " " + unit);
								} else {
									viewHolder.label_data_7.setText(glucoseValue
											+ " " + unit);
								}
							}

							if (Constants.TIME_FORMAT.startsWith("24")) {

								SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss");
								SimpleDateFormat mDateFormat = new SimpleDateFormat(
										"HH:mm");
								Log.e("inside24", "inside24");
								Date convertedDate;
								try {
									convertedDate = simpleDateFormat
											.parse(time);
									String parseTime = mDateFormat
											.format(convertedDate);
									Log.e("parseTime", parseTime);
									viewHolder.label_Time_7.setText(parseTime
											+ "");

								} catch (ParseException e) {
									e.printStackTrace();
								}

							} else if (Constants.TIME_FORMAT.startsWith("12")) {

								Log.e("inside12", "inside12");
								SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss");
								SimpleDateFormat mDateFormat = new SimpleDateFormat(
										"hh:mm a");

								Date convertedDate;
								try {
									convertedDate = simpleDateFormat
											.parse(time);
									String parseTime = mDateFormat
											.format(convertedDate);
									Log.e("parseTime", parseTime);
									viewHolder.label_Time_7.setText(parseTime
											+ "");

								} catch (ParseException e) {
									e.printStackTrace();
								}
							}

							LayoutParams params = viewHolder.label_time
									.getLayoutParams();
							params.height = LayoutParams.MATCH_PARENT;
							viewHolder.label_value_1.setLayoutParams(params);
							viewHolder.label_time.setLayoutParams(params);
						}

						// Glucose medications are linked by GlucoseMeasurementId. Without any,
						// only the time label and the first value label are stretched.
						ArrayList<Medication> poMed = new ArrayList<Medication>();
						poMed = medicationHelper
								.getMedicationData("GlucoseMeasurementId", ((GlucoseMeasurements) listItem)
										.getGlucoseMeasurementID());
						if (poMed != null && poMed.size() > 0) {
							viewHolder.ll_medicationview
									.setVisibility(View.VISIBLE);
							LayoutParams params = viewHolder.label_time
									.getLayoutParams();
							params.height = LayoutParams.WRAP_CONTENT;
							viewHolder.label_value_1.setLayoutParams(params);
							viewHolder.label_value_2.setLayoutParams(params);
							viewHolder.label_time.setLayoutParams(params);

							LayoutInflater layoutInflater = (LayoutInflater) getActivity()
									.getSystemService(
											Context.LAYOUT_INFLATER_SERVICE);
							viewHolder.ll_medicationview.removeAllViews();
							for (int i = 0; i < poMed.size(); i++) {
								View medicationItemView = layoutInflater
										.inflate(
												R.layout.diary_medication_item_list,
												null);
								ImageView imageview = (ImageView) medicationItemView
										.findViewById(R.id.label_medication_icon);
								imageview
										.setImageResource(R.drawable.medication);
								TextView medicationName = (TextView) medicationItemView
										.findViewById(R.id.label_medication_data_1);
								medicationName.setText(poMed.get(i)
										.getMedicationName());
								medicationName.setTextColor(getResources()
										.getColor(R.color.ilink_white));

								TextView medicationValue = (TextView) medicationItemView
										.findViewById(R.id.label_medication_data_2);
								medicationValue.setText(poMed.get(i)
										.getDoseValue()
										+ " "
										+ poMed.get(i).getDoseUnit());
								medicationValue.setTextColor(getResources()
										.getColor(R.color.ilink_white));
								viewHolder.ll_medicationview
										.addView(medicationItemView);

							}
						} else {
							viewHolder.ll_medicationview.setVisibility(View.GONE);
							LayoutParams params = viewHolder.label_time
									.getLayoutParams();
							params.height = LayoutParams.MATCH_PARENT;
							viewHolder.label_value_1.setLayoutParams(params);
							viewHolder.label_time.setLayoutParams(params);
						}

					} else if (listItem instanceof ASMeasurement) {
						// Activity rows reuse the insulin row for distance and the bread-unit row
						// for BMR, with their labels replaced. No time is shown.
						viewHolder.layout_with_5_rows.setVisibility(View.VISIBLE);
						viewHolder.glucose_layout_with_marker
								.setVisibility(View.GONE);
						viewHolder.hbA1c_layout.setVisibility(View.GONE);
						viewHolder.insulin_layout.setVisibility(View.VISIBLE);
						viewHolder.insulin_long_layout.setVisibility(View.GONE);
						viewHolder.breadunit_layout.setVisibility(View.VISIBLE);
						viewHolder.label_value_2.setVisibility(View.VISIBLE);
						viewHolder.label_glucose_image.setVisibility(View.GONE);
						Log.e("ASMeasurements",
								"ASMeasurements ,  Position => " + position);

						viewHolder.label_measurement_type
								.setImageResource(R.drawable.diary_running_man);

						viewHolder.label_time.setText("");
						// First line is the Steps label; second line is the total step count.
						viewHolder.label_value_1.setText(getResources()
								.getString(R.string.ActivityDataList_Steps));
						viewHolder.label_value_2
								.setText(((ASMeasurement) listItem)
										.getTotalSteps() + "");
						viewHolder.insulin_label
								.setText(getResources()
										.getString(
												R.string.ActivityDataList_Distance));
						viewHolder.breadunit_label
								.setText(getResources()
										.getString(
												R.string.ActivityDataList_BMR));

						String  distanceBMR = null;

						// Distance in km or miles, by Constants.METRIC_FORMAT, formatted with the
						// round-down decimal format, so 3.459 km shows 3.45 km.
						if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
							temp = decimalFormatForDecimalNumbers
									.format(((ASMeasurement) listItem)
											.getTotalDistanceKm())
									+ "";
						} else {
							temp = decimalFormatForDecimalNumbers
									.format(((ASMeasurement) listItem)
											.getTotalDistanceMiles())
									+ "";
						}

						if (temp != null && temp.length() > 0) {
							distanceBMR = temp;
						}
						else {
							distanceBMR = "-";
						}

						if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
							if (distanceBMR.equals("-")) {
								viewHolder.insulin_data.setText(distanceBMR
										+ " "
										+ getString(R.string.lbl_Route_km));
							} else {
								viewHolder.insulin_data.setText(distanceBMR
										+ " "
										+ getString(R.string.lbl_Route_km));
							}
						} else {
							if (distanceBMR.equals("-")) {
								viewHolder.insulin_data.setText(distanceBMR
										+ " "
										+ getString(R.string.lbl_Route_mile));
							} else {
								viewHolder.insulin_data.setText(distanceBMR
										+ " "
										+ getString(R.string.lbl_Route_mile));
							}
						}
						
						// BMR is formatted as a whole number and shown with kcal.
						temp = decimalFormatForWholeNUmbers
								.format(((ASMeasurement) listItem).getBMR())+ "";

						if (temp != null && temp.length() > 0) {
							distanceBMR = temp;
						}
						else {
							distanceBMR = "-";
						}
						
						if (distanceBMR.equals("-")) {
							viewHolder.breadunit_data.setText(distanceBMR + " "
									+ "kcal");
						} else {
							viewHolder.breadunit_data.setText(distanceBMR + " "
									+ "kcal");
						}

						// The images are given a drawable but set INVISIBLE, so they take up space
						// without being shown.
						viewHolder.insulin_image
								.setImageResource(R.drawable.half_apple_w);
						viewHolder.insulin_image.setVisibility(View.INVISIBLE);

						viewHolder.breadunit_image
								.setImageResource(R.drawable.half_apple_w);
						viewHolder.breadunit_image.setVisibility(View.INVISIBLE);
						
						ArrayList<Medication> poMed = new ArrayList<Medication>();
						poMed = asHelper
								.getMedicationData(((ASMeasurement) listItem)
										.getASMeasurementId());
						if (poMed != null && poMed.size() > 0) {
							viewHolder.ll_medicationview
									.setVisibility(View.VISIBLE);
							LayoutParams params = viewHolder.label_time
									.getLayoutParams();
							params.height = LayoutParams.WRAP_CONTENT;
							viewHolder.label_value_1.setLayoutParams(params);
							viewHolder.label_value_2.setLayoutParams(params);
							viewHolder.label_time.setLayoutParams(params);

							LayoutInflater layoutInflater = (LayoutInflater) getActivity()
									.getSystemService(
											Context.LAYOUT_INFLATER_SERVICE);
							viewHolder.ll_medicationview.removeAllViews();
							for (int i = 0; i < poMed.size(); i++) {
								View medicationItemView = layoutInflater
										.inflate(
												R.layout.diary_medication_item_list,
												null);
								ImageView imageview = (ImageView) medicationItemView
										.findViewById(R.id.label_medication_icon);
								imageview
										.setImageResource(R.drawable.medication);
								TextView medicationName = (TextView) medicationItemView
										.findViewById(R.id.label_medication_data_1);
								medicationName.setText(poMed.get(i)
										.getMedicationName());
								medicationName.setTextColor(getResources()
										.getColor(R.color.ilink_white));

								TextView medicationValue = (TextView) medicationItemView
										.findViewById(R.id.label_medication_data_2);
								medicationValue.setText(poMed.get(i)
										.getDoseValue()
										+ " "
										+ poMed.get(i).getDoseUnit());
								medicationValue.setTextColor(getResources()
										.getColor(R.color.ilink_white));
								viewHolder.ll_medicationview
										.addView(medicationItemView);

							}
						} else {
							viewHolder.ll_medicationview.setVisibility(View.GONE);
							LayoutParams params = viewHolder.label_time
									.getLayoutParams();
							// Without medications these labels stay WRAP_CONTENT.
							params.height = LayoutParams.WRAP_CONTENT;
							viewHolder.label_value_1.setLayoutParams(params);
							viewHolder.label_value_2.setLayoutParams(params);
							viewHolder.label_time.setLayoutParams(params);
						}

					} else if (listItem instanceof SleepMeasurements) {
						viewHolder.layout_with_5_rows.setVisibility(View.VISIBLE);
						viewHolder.glucose_layout_with_marker
								.setVisibility(View.GONE);
						viewHolder.breadunit_image.setVisibility(View.GONE);
						viewHolder.insulin_image.setVisibility(View.GONE);
						viewHolder.hbA1c_image.setVisibility(View.GONE);
						viewHolder.insulin_long_image.setVisibility(View.GONE);
						viewHolder.insulin_long_layout.setVisibility(View.GONE);
						viewHolder.hbA1c_layout.setVisibility(View.GONE);
						viewHolder.insulin_layout.setVisibility(View.GONE);
						viewHolder.breadunit_layout.setVisibility(View.GONE);
						viewHolder.label_value_2.setVisibility(View.VISIBLE);
						viewHolder.label_glucose_image.setVisibility(View.GONE);
						Log.e("SleepMeasurements",
								"SleepMeasurements ,  Position => " + position);
						viewHolder.label_measurement_type
								.setImageResource(R.drawable.diary_sleeping_man);

						// Total sleep in minutes is shown as HH:MM in both the time label and the
						// first value label, so 452 gives 07:32. Light sleep goes through
						// Utilities.convertMinutesIntoTime for the second line.
						int mTotalSleepValue = ((SleepMeasurements) listItem)
								.getTotalSleep();
						String deepSleepValue = convertMinutesIntoTime(mTotalSleepValue);
						viewHolder.label_time.setText(deepSleepValue);
						viewHolder.label_value_1.setText(deepSleepValue);

						String lightSleep = null;
						temp = ((SleepMeasurements) listItem).getLightSleep()
								+ "";

						if (temp != null && temp.length() > 0) {
							lightSleep = temp;
						}
						else {
							lightSleep = "-";
						}
						
						if (lightSleep.equals("-")) {
							viewHolder.label_value_2.setText(lightSleep);
						} else {
							viewHolder.label_value_2
									.setText(Utilities
											.convertMinutesIntoTime(
													Integer.parseInt(lightSleep),
													true));
						}

						ArrayList<Medication> poMed = new ArrayList<Medication>();
						poMed = sleepHelper
								.getMedicationData(((SleepMeasurements) listItem)
										.getSleepMasterId());
						if (poMed != null && poMed.size() > 0) {
							viewHolder.ll_medicationview
									.setVisibility(View.VISIBLE);
							LayoutParams params = viewHolder.label_time
									.getLayoutParams();
							params.height = LayoutParams.WRAP_CONTENT;
							viewHolder.label_value_1.setLayoutParams(params);
							viewHolder.label_value_2.setLayoutParams(params);
							viewHolder.label_time.setLayoutParams(params);

							LayoutInflater layoutInflater = (LayoutInflater) getActivity()
									.getSystemService(
											Context.LAYOUT_INFLATER_SERVICE);
							viewHolder.ll_medicationview.removeAllViews();
							for (int i = 0; i < poMed.size(); i++) {
								View medicationItemView = layoutInflater
										.inflate(
												R.layout.diary_medication_item_list,
												null);
								ImageView imageview = (ImageView) medicationItemView
										.findViewById(R.id.label_medication_icon);
								imageview
										.setImageResource(R.drawable.medication);
								TextView medicationName = (TextView) medicationItemView
										.findViewById(R.id.label_medication_data_1);
								medicationName.setText(poMed.get(i)
										.getMedicationName());
								medicationName.setTextColor(getResources()
										.getColor(R.color.ilink_white));

								TextView medicationValue = (TextView) medicationItemView
										.findViewById(R.id.label_medication_data_2);
								medicationValue.setText(poMed.get(i)
										.getDoseValue()
										+ " "
										+ poMed.get(i).getDoseUnit());
								medicationValue.setTextColor(getResources()
										.getColor(R.color.ilink_white));

								viewHolder.ll_medicationview
										.addView(medicationItemView);

							}
						} else {
							viewHolder.ll_medicationview.setVisibility(View.GONE);
							LayoutParams params = viewHolder.label_time
									.getLayoutParams();
							params.height = LayoutParams.MATCH_PARENT;
							viewHolder.label_value_1.setLayoutParams(params);
							viewHolder.label_value_2.setLayoutParams(params);
							viewHolder.label_time.setLayoutParams(params);
						}

					} else if (listItem instanceof MedicationTaken) {
						// Medication rows hide the linked-medication list and all extras. They
						// show the name, then the strength with its unit.
						viewHolder.layout_with_5_rows.setVisibility(View.VISIBLE);
						viewHolder.glucose_layout_with_marker
								.setVisibility(View.GONE);
						viewHolder.breadunit_image.setVisibility(View.GONE);
						viewHolder.insulin_image.setVisibility(View.GONE);
						viewHolder.insulin_long_image.setVisibility(View.GONE);
						viewHolder.insulin_long_layout.setVisibility(View.GONE);
						viewHolder.hbA1c_image.setVisibility(View.GONE);
						viewHolder.hbA1c_layout.setVisibility(View.GONE);
						viewHolder.insulin_layout.setVisibility(View.GONE);
						viewHolder.breadunit_layout.setVisibility(View.GONE);
						viewHolder.label_value_2.setVisibility(View.VISIBLE);
						viewHolder.label_glucose_image.setVisibility(View.GONE);
						viewHolder.ll_medicationview.setVisibility(View.GONE);
						Log.e("MedicationMeasurements",
								"MedicationMeasurements ,  Position => "
										+ position);
						viewHolder.label_measurement_type
								.setImageResource(R.drawable.medication);

						String time = ((MedicationTaken) listItem)
								.getMedicationTime();
						Log.e("time", time);
						if (Constants.TIME_FORMAT.startsWith("24")) {

							SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							SimpleDateFormat mDateFormat = new SimpleDateFormat(
									"HH:mm");
							Log.e("inside24", "inside24");
							Date convertedDate;
							try {
								convertedDate = simpleDateFormat.parse(time);
								String parseTime = mDateFormat
										.format(convertedDate);
								Log.e("parseTime", parseTime);
								viewHolder.label_time.setText(parseTime + "");

							} catch (ParseException e) {
								e.printStackTrace();
							}

						} else if (Constants.TIME_FORMAT.startsWith("12")) {

							Log.e("inside12", "inside12");
							SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss");
							SimpleDateFormat mDateFormat = new SimpleDateFormat(
									"hh:mm a");

							Date convertedDate;
							try {
								convertedDate = simpleDateFormat.parse(time);
								String parseTime = mDateFormat
										.format(convertedDate);
								Log.e("parseTime", parseTime);
								viewHolder.label_time.setText(parseTime + "");

							} catch (ParseException e) {
								e.printStackTrace();
							}
						}

						viewHolder.label_value_1
								.setText(((MedicationTaken) listItem)
										.getMedicationName() + "");
						viewHolder.label_value_2.setText(((MedicationTaken) listItem)
								.getStrength() + " "+((MedicationTaken)listItem).getStrengthUnit() );

						LayoutParams params = viewHolder.label_time
								.getLayoutParams();
						params.height = LayoutParams.MATCH_PARENT;
						viewHolder.label_value_1.setLayoutParams(params);
						viewHolder.label_value_2.setLayoutParams(params);
						viewHolder.label_time.setLayoutParams(params);

					}

				}

				return newView;

			case TYPE_DATE:

				newView = convertView;
				if (newView == null) {

					// Header rows use their own layout and their own holder.
					newView = inflater.inflate(R.layout.diary_date_header,
							parent, false);
					viewHolderTextView = new ViewHolderTextView();
					viewHolderTextView.header_date = (TextView) newView
							.findViewById(R.id.list_header_title);
					newView.setTag(viewHolderTextView);
				} else {
					viewHolderTextView = (ViewHolderTextView) newView.getTag();
				}

				if (listItem != null && rowType == TYPE_DATE
						&& listItem instanceof String) {

					// Reads the leading yyyy-MM-dd of the row string, ignoring the 00:00:00 after
					// it, and shows it as dd MMMM yyyy with month names from the default locale.
					SimpleDateFormat dateformate1 = new SimpleDateFormat(
							"yyyy-MM-dd");
					SimpleDateFormat outformat1 = new SimpleDateFormat(
							"dd MMMM yyyy");
					Date d1 = null;
					String section = null;
					try {
						d1 = dateformate1.parse(listItem.toString());
					} catch (ParseException e) {
						e.printStackTrace();
					}
					section = outformat1.format(d1);
					viewHolderTextView.header_date.setText(section);

				}
				retview = newView;
				break;
			default:
				retview = newView;
				break;
			}
			return retview;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		/**
		 * The position doubles as the id, so ids follow positions when rows are inserted above.
		 */
		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	/**
	 * Splits minutes into hours and minutes and puts a 0 in front of either part when it is not
	 * two characters long. 65 gives 01:05 and 452 gives 07:32.
	 */
	private String convertMinutesIntoTime(int sleepValue) {

		int hour = sleepValue / 60;
		int minute = sleepValue % 60;

		String currentHour = String.valueOf(hour);
		String currentMinute = String.valueOf(minute);

		if (currentHour.length() != 2) {
			currentHour = "0" + currentHour;
		}

		if (currentMinute.length() != 2) {
			currentMinute = "0" + currentMinute;
		}

		return currentHour + ":" + currentMinute;
	}

	/**
	 * Reverses the header format: a dd MMMM yyyy string in the default locale becomes yyyy-MM-dd,
	 * the form used in finalDateList.
	 */
	public String getComparableFormatDateString(String date) {
		SimpleDateFormat srcformat1 = new SimpleDateFormat("dd MMMM yyyy");
		SimpleDateFormat destformate1 = new SimpleDateFormat("yyyy-MM-dd");

		Date d1 = null;
		try {
			d1 = srcformat1.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return destformate1.format(d1);
	}
}
