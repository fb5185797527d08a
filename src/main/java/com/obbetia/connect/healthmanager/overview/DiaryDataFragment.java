/*
 * Shows a scrollable diary of health records grouped under date headers, newest date first, and
 * loads the dates into the list in batches. prepareAllData merges the dates on which each enabled
 * record type has entries into sectionList. setDateWiseData then builds one ListAdapter per date
 * in the startIndex..endIndex window, filling each through reloadDataList and
 * prepareMeasurementData. SeparatedListAdapter places those adapters under header rows. The scroll
 * listener and the calendar dialog move the window by rewriting startIndex and endIndex before
 * calling setDateWiseData; tapping a record opens its update screen, and onResume rebuilds
 * everything from the data helpers.
 */
package com.obbetia.connect.healthmanager.overview;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Fragment that owns the diary list and its three buttons; it is its own click listener for the
 * filter, calendar and add buttons.
 */
public class DiaryDataFragment extends Fragment implements View.OnClickListener {

	/**
	 * Root view, inflated on the first onCreateView and kept afterwards, so later calls reuse the
	 * same child views instead of inflating the layout again.
	 */
	private LinearLayout diaryDataScreen = null;
	private ListView lstDiaryDataList = null;
	/**
	 * Header titles in display order, in the pattern dd MMMM yyyy. Each new SeparatedListAdapter
	 * replaces this field in its constructor, so it always belongs to the adapter built last. The
	 * scroll listener reads its first and last entries to learn which dates are on screen.
	 */
	public ArrayAdapter<String> headers;
	/**
	 * Records of the single date being built. reloadDataList puts a new list here before each
	 * fill, so every ListAdapter created from it keeps its own list.
	 */
	ArrayList<Object> diaryData = null;
	/**
	 * Gathers every medication-taken record during prepareAllData; reloadData resets it to an
	 * empty list, and the item click handler logs its size.
	 */
	ArrayList<Object> allData = null;
	private TextView display_date;
	SimpleDateFormat formatter;
	
	/**
	 * Distinct dates, from every enabled record type, that have at least one entry; the set
	 * removes dates shared between types before they are sorted into sectionList.
	 */
	HashSet<String> hashSet = new HashSet<String>();
	/**
	 * Every diary date as yyyy-MM-dd, sorted newest first. startIndex and endIndex are indices
	 * into this list, and the calendar marks each of its dates.
	 */
	private List<String> sectionList = new ArrayList<String>();
	/**
	 * Copy of sectionList taken right after each sort.
	 */
	private List<String> sectionListCopy = new ArrayList<String>();
	/**
	 * Dates of the current window, copied out of sectionList at the start of setDateWiseData.
	 */
	private List<String> sectionListActualUse = new ArrayList<String>();
	
	/**
	 * Adapter currently set on the ListView. It is replaced when the list is cleared and extended
	 * with more sections when older dates are appended.
	 */
	private SeparatedListAdapter separatedListAdapter = null;

	private Button button_add;
	private Button button_filter;
	private Button Calendar_icon;

	private ActivitySensorDataHelper asHelper;
	private SleepDataHelper sleepHelper;
	private BlutDruckDataHelper bloodPressureHelper;
	private PulseDataHelper pulseOximeterHelper;
	private GlucoseDataHelper glucoseHelper;
	private GewichtDataHelper geWitchHelper;
	private MedicationDataHelper medicationHelper;
	/**
	 * Calendar dialog created by openCalander; the listener uses this field to mark dates and to
	 * dismiss the dialog, so it must be assigned before the dialog shows.
	 */
	private CaldroidFragment dialogCaldroidFragment;
	/**
	 * Tag under which the calendar dialog is registered with the fragment manager.
	 */
	final String dialogTag = "CALDROID_DIALOG_FRAGMENT";
	/**
	 * Filter settings loaded at the start of prepareAllData and read again by
	 * prepareMeasurementData for each date, so one rebuild applies the same settings to dates and
	 * records.
	 */
	Filters filters;
	/**
	 * True after onResume; the next onScroll call only clears it, so that callback cannot load
	 * more dates.
	 */
	boolean isFirstTimeScroling = true;
	/**
	 * First index of the loaded window in sectionList, inclusive.
	 */
	int startIndex = 0;
	/**
	 * Last index of the loaded window in sectionList, inclusive; -1 marks that no window has been
	 * computed yet.
	 */
	int endIndex = -1;
	/**
	 * A window ends at startIndex plus this value, so a full window covers five dates: start 0
	 * gives end 4.
	 */
	final int CONSTANT_ITEMS = 4;
	/**
	 * Direction codes for setDateWiseData: isScrollingTop re-adds the previous sections after the
	 * new ones, and isScrollingBottom adds only the new ones.
	 */
	final int isScrollingTop = 1, isScrollingBottom = 2;
	String l1, l2;
	/**
	 * Set after a new adapter is shown; while true, the next onScroll skips loading newer dates at
	 * the top and then clears the flag.
	 */
	boolean isDateSelectFromCal = false;
	
	/**
	 * Builds or reuses the root view, looks up its controls, creates the data helpers with the
	 * current activity and attaches the click and scroll listeners. It loads no data; onResume
	 * does that.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// A view can have only one parent. The kept view is therefore detached from its old
		// container before being returned, because Android throws when a view that still has a
		// parent is attached again.
		if (diaryDataScreen == null) 
		{
			diaryDataScreen = (LinearLayout) inflater.inflate(R.layout.diary_list, container, false);
		} 
		else 		
		{			
			((ViewGroup) diaryDataScreen.getParent()).removeView(diaryDataScreen);

		}
		
		/** Init Diary Date Time **/
		display_date = (TextView) diaryDataScreen.findViewById(R.id.display_date);
		/** Diary Button Control **/
		button_filter = (Button) diaryDataScreen.findViewById(R.id.button_filter);
		button_add = (Button) diaryDataScreen.findViewById(R.id.button_add);
		Calendar_icon = (Button) diaryDataScreen.findViewById(R.id.Calendar_icon);  
		
		lstDiaryDataList = (ListView) diaryDataScreen.findViewById(R.id.diaryListView);
		// Helpers are created again on each call, so they always use the activity the fragment is
		// attached to now.
		pulseOximeterHelper = new PulseDataHelper(getActivity());
		bloodPressureHelper = new BlutDruckDataHelper(getActivity());
		sleepHelper = new SleepDataHelper(getActivity());
		asHelper = new ActivitySensorDataHelper(getActivity());
		glucoseHelper = new GlucoseDataHelper(getActivity());
		geWitchHelper = new GewichtDataHelper(getActivity());
		medicationHelper = new MedicationDataHelper(getActivity());

		button_add.setOnClickListener(this);
		button_filter.setOnClickListener(this);
		Calendar_icon.setOnClickListener(this);

		// SeparatedListAdapter.getItem returns a two-element list for record rows: the section
		// number, then the record. Header rows are disabled through isEnabled, and ListView does
		// not report clicks on disabled rows.
		lstDiaryDataList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Log.e("TAG", "ON ITEM Click");
				Log.e("Alldata Size", "Alldata Size" + allData.size());
				// The cast depends on the list shape built by SeparatedListAdapter.getItem.
				List<Object> item = (List<Object>) separatedListAdapter.getItem(position);
				int section = (Integer) item.get(0);
				Object listDiaryData = item.get(1);

				// The record's runtime type picks the update screen. Each screen receives the
				// record's id, isUpdatedRecord set to true and orientation 0; a record of any
				// other type opens nothing.
				if (listDiaryData instanceof POMeasurements) {
					Intent i = new Intent(getActivity(), PulseUpdateData.class);
					i.putExtra("orientation", 0);
					Log.e("POMeasurementID",""+((POMeasurements) listDiaryData).getPOMeasurementId());
					i.putExtra("id", ((POMeasurements) listDiaryData).getPOMeasurementId());
					i.putExtra("isUpdatedRecord", true);
					startActivity(i);
				} else if (listDiaryData instanceof BPMeasurements) {
					Intent j = new Intent(getActivity(),	BlutDruckUpdateData.class);
					Log.e("BlutMeasurementID",""+((BPMeasurements) listDiaryData).getMeasurementID());

					j.putExtra("isUpdatedRecord", true);
					j.putExtra("id",((BPMeasurements) listDiaryData).getMeasurementID());
					j.putExtra("orientation", 0);	
					
					startActivity(j);
				} else if (listDiaryData instanceof SleepMeasurements) {
					Intent k = new Intent(getActivity(), SleepUpdateData.class);
					Log.e("SleepMeasurementID",""+((SleepMeasurements) listDiaryData).getSleepMasterId());

					k.putExtra("isUpdatedRecord", true);
					k.putExtra("id",((SleepMeasurements) listDiaryData).getSleepMasterId());
					k.putExtra("orientation", 0);
					startActivity(k);
				} else if (listDiaryData instanceof ASMeasurement) {
					Intent l= new Intent (getActivity(),ActivityUpdateData.class);
					Log.e("ASMeasurementID",""+((ASMeasurement) listDiaryData).getASMeasurementId());
					l.putExtra("isUpdatedRecord", true);
					l.putExtra("id",((ASMeasurement) listDiaryData).getASMeasurementId());
					l.putExtra("orientation", 0);


					startActivity(l);
				} else if (listDiaryData instanceof ScaleMeasurement) {
					Intent m= new Intent (getActivity(),GewichtUpdateData.class);
					Log.e("ScaleMeasurementID",""+((ScaleMeasurement) listDiaryData).getScaleMeasurementID());

					m.putExtra("isUpdatedRecord", true);
					m.putExtra("id",((ScaleMeasurement) listDiaryData).getScaleMeasurementID());
					m.putExtra("orientation", 0);
					startActivity(m);
				} else if (listDiaryData instanceof GlucoseMeasurements) {
					Intent n= new Intent (getActivity(),GlucoseUpdateData.class);
					Log.e("GluMeasurementID",""+((GlucoseMeasurements) listDiaryData).getGlucoseMeasurementID());

					n.putExtra("isUpdatedRecord", true);
					n.putExtra("id",((GlucoseMeasurements) listDiaryData).getGlucoseMeasurementID());
					n.putExtra("orientation", 0);
					startActivity(n);
				}  else if (listDiaryData instanceof MedicationTaken) {
					Intent o= new Intent (getActivity(),MedicationTakenUpdate.class);
					Log.e("MedicationID",""+((MedicationTaken) listDiaryData).getMedicationTakenId());

					o.putExtra("isUpdatedRecord", true);
					o.putExtra("id",((MedicationTaken) listDiaryData).getMedicationTakenId());
					o.putExtra("orientation", 0);
					startActivity(o);
				}
			}

		});
		
		
		// Extends the loaded window when the user reaches either end of the list.
		lstDiaryDataList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Scroll state changes are only logged; all loading happens in onScroll.
				switch (scrollState) {
				case SCROLL_STATE_IDLE:
					Log.e("TAG", "IDLE");
					break;
				case SCROLL_STATE_TOUCH_SCROLL:
					Log.e("TAG", "TOUCH_SCROLL");
					break;
				case SCROLL_STATE_FLING:
					Log.e("TAG", "SCROLL_STATE_FLING");
					break;
				}
			}
			
	
			// Runs on every scroll position change, including the calls ListView makes after a new
			// adapter is set, so both the top check and the bottom check must be cheap when
			// nothing has to load.
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The first call after onResume only clears the flag, so the layout pass that
				// follows a reload cannot trigger a load.
				if (!isFirstTimeScroling) {
					if (visibleItemCount > 0) {
						boolean atBottom = false;
						boolean atTop = false;
						// One past the last visible position. For example, first 3 with 5 visible
						// gives 8; if the total count is 8, the last row is on screen.
						int lastVisibleItem = firstVisibleItem + visibleItemCount;
						// check if reach the end of the list
						View lastView = view.getChildAt(visibleItemCount - 1);
						if (lastVisibleItem < totalItemCount ) {
							atBottom = false;
						} else if (lastVisibleItem == totalItemCount) {
							// dp2px(0) is 0, so the left side is the list height plus 1. A last
							// child whose bottom lies beyond that is cut off, so the list is not
							// at the bottom yet: with height 800, bottom 805 means not at the
							// bottom, and bottom 800 means at the bottom.
							if (view.getHeight() - (dp2px(0) - 1) < lastView.getBottom()) {
								atBottom = false;
							} else {
								atBottom = true;
							}
						} else {
							// A visible range that reaches past the item count is also treated as
							// the bottom.
							atBottom = true;
						}

						// check top
						int topItemPosition = firstVisibleItem;
						// The top counts only when position 0 is visible and its top edge sits
						// exactly at 0; a missing child also counts as offset 0.
						if(topItemPosition == 0 ) {
							View v = lstDiaryDataList.getChildAt(0);
							int offset = (v == null) ? 0 : v.getTop();
							if (offset == 0) {
								atTop = true;
							}
						}
						// Because the list is newest first, dates before the first header's index
						// in sectionList are newer. The header text is converted back to
						// yyyy-MM-dd to find that index; index 0 means nothing newer exists, and
						// -1 means the header was not found.
						if (atTop && !isDateSelectFromCal && headers.getCount() > 0) {
							String dtTop =  headers.getItem(0);	
							int selIndex = sectionList.indexOf(getComparableFormatDateString(dtTop));
							if (selIndex > 0) {
								// Example: the first header at index 3 gives endIndex 2; since 2 -
								// 4 < 0, startIndex becomes 0 and indices 0..2 load. When endIndex
								// - 4 is not negative, startIndex keeps its current value.
								endIndex = selIndex - 1;
								if ((endIndex - CONSTANT_ITEMS) < 0) {
									startIndex = 0;									
								}
								Log.e("TAG", "atTop Data Available");	
								// Builds a new adapter with the newer dates first; isScrollingTop
								// makes setDateWiseData append the previously shown sections after
								// them.
								setDateWiseData(startIndex, endIndex, isScrollingTop, true); //true means clear list and add data to list
							} 
							Log.e("TAG", "atTop Data Unavailable");
						}
						// Clears the flag so that a later scroll to the top can load again.
						if(isDateSelectFromCal) {
							isDateSelectFromCal = false;
						}
						// At the bottom, the next block of older dates after the last header is
						// appended to the current adapter.
						if (atBottom) {
						
							if(headers.getCount() > 0) {
								Log.e("TAG", "atEnd Data UnAvailable");
								// The last header is mapped back to its sectionList index. Example
								// with 12 dates and the last header at index 4: startIndex 5 and
								// endIndex 9. With only 7 dates, endIndex is clamped to 6. With
								// the last header at index 11, nothing is loaded.
								String dtBottom =  headers.getItem(headers.getCount() -1);	
								int selIndex = sectionList.indexOf(getComparableFormatDateString(dtBottom));
								if ((selIndex + 1 ) < sectionList.size()) {
									startIndex = selIndex + 1; 
									endIndex = startIndex + CONSTANT_ITEMS;
									if (endIndex >= sectionList.size() ) {
										endIndex = sectionList.size() - 1;
									}									
									// isClearList false keeps the current adapter, so its sections
									// and header titles keep growing.
									setDateWiseData(startIndex, endIndex, isScrollingBottom, false); //false means the list is not cleared
									Log.e("TAG", "atEnd Data Available");
								}
							}
						}
					}
				} else {
					isFirstTimeScroling = false;
				}
			}
		}
		);		
		return diaryDataScreen;

	}
	
	
	/**
	 * Converts a header title in the pattern dd MMMM yyyy to the yyyy-MM-dd key used in
	 * sectionList. Both formats use the default locale, so month names only parse when they were
	 * written under that same locale, as addSection does. A string that does not parse leaves d1
	 * null, and formatting it throws.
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
		String outputText1 = destformate1.format(d1);
	    return outputText1;		
	}
	
	/**
	 * Reverse of getComparableFormatDateString: turns a yyyy-MM-dd key into a header title in the
	 * default locale. Input that does not parse leaves d1 null, and formatting it throws.
	 */
	public String getMMMMdateString(String date) {
		SimpleDateFormat srcformat1 = new SimpleDateFormat("dd MMMM yyyy");
		SimpleDateFormat destformate1 = new SimpleDateFormat("yyyy-MM-dd");
		
		Date d1 = null;
		try {
			d1 = destformate1.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		String outputText1 = srcformat1.format(d1);
	
		return outputText1;		
	}
	
	/**
	 * Rebuilds the whole diary each time the fragment returns to the foreground, so records
	 * changed in the update or filter screens show up. It also re-arms the first-scroll guard.
	 */
	@Override
	public void onResume() {
		super.onResume();
		isFirstTimeScroling = true;
		reloadData();
		
	}

	/**
	 * Converts density-independent pixels to pixels with the current display metrics; 0 gives 0.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/**
	 * Resets the window to start at the newest date; endIndex -1 is a placeholder that
	 * prepareAllData replaces with the computed end.
	 */
	private void reloadData()
	{
		allData = new ArrayList<Object>();
		startIndex = 0;
		endIndex = -1;
		prepareAllData();
	}
	
	/**
	 * Reads the filter settings stored as JSON under the key Filters in the default shared
	 * preferences.
	 */
	public Filters getFilterPref()
	{
		Gson gson = new Gson();
		SharedPreferences sp =  PreferenceManager.getDefaultSharedPreferences(getActivity());
		Filters filter = new Filters();
		filter.sethBA1c(false);
		// When nothing is stored, the fallback is a fresh Filters with hBA1c off, serialized by
		// the same Gson. fromJson therefore always gets valid JSON, and the result carries the
		// Filters defaults.
		String stringFilter = sp.getString("Filters", gson.toJson(filter));
    
		return gson.fromJson(stringFilter, Filters.class);
	}
	
	/**
	 * Collects the diary dates of every enabled record type, sorts them newest first into
	 * sectionList, sizes the first window and builds the list for it.
	 */
	private void prepareAllData() {
		
		/** Filters List **/
		filters = getFilterPref();
		// A fresh set on each rebuild, so dates from a type that has since been filtered out
		// disappear.
		hashSet = new HashSet<>();
		/** Populating Data for only which filter is enabled.  **/
		separatedListAdapter = new SeparatedListAdapter(getActivity());
		
		// Pulse oximeter dates may carry a time after a space; only the part before the first
		// space is kept, and repeats are dropped, so a day with several readings adds one date.
		if(filters.isPulseOxi())
		{			
			ArrayList<String> datesPO=pulseOximeterHelper.getPulseOxiDatesForDiary(Constants.USER_ID);
			// removing duplicate dates for pulse oximeter
			ArrayList<String> datesPOFinal=new ArrayList<String>();
			for(int i=0;i<datesPO.size();i++)
			{
				String date = datesPO.get(i);
				if(date.contains(" ")){
					String[] splitedDate =date.split(" ");
					if(splitedDate.length>0)
					{
						date=splitedDate[0];
					}					
				}
				if(!datesPOFinal.contains(date)){
					datesPOFinal.add(date);
				}
			}
			hashSet.addAll(datesPOFinal);
		}


		// Blood pressure dates are added as returned, without trimming or removing repeats here;
		// the set removes exact repeats.
		if(filters.isBloodPressure())
		{
			ArrayList<String> datesBP=bloodPressureHelper.getBpDatesForDiary(Constants.USER_ID);

			hashSet.addAll(datesBP);
		}


		// Sleep dates are trimmed to the part before the first space and stripped of repeats, as
		// for the pulse oximeter.
		if(filters.isSleep())
		{
			ArrayList<String> datesSleep=sleepHelper.getSleepDatesForDiary(Constants.USER_ID);
			
			// removing duplicate dates for sleep
			ArrayList<String> datesSleepFinal=new ArrayList<String>();
			for(int i=0;i<datesSleep.size();i++)
			{
				String date = datesSleep.get(i);
				if(date.contains(" ")){
					String[] splitedDate =date.split(" ");
					if(splitedDate.length>0)
					{
						date=splitedDate[0];
					}					
				}
				if(!datesSleepFinal.contains(date)){
					datesSleepFinal.add(date);
				}
			}
			hashSet.addAll(datesSleepFinal);
		}
		

		// Activity sensor dates are trimmed to the part before the first space and stripped of
		// repeats.
		if(filters.isActivity())
		{
			ArrayList<String> datesActivitySensor=asHelper.getActivitySensorDatesForDiary(Constants.USER_ID);
			// removing duplicate dates for activity sensor
			ArrayList<String> datesActivitySensorFinal=new ArrayList<String>();
			for(int i=0;i<datesActivitySensor.size();i++)
			{
				String date = datesActivitySensor.get(i);
				if(date.contains(" ")){
					String[] splitedDate =date.split(" ");
					if(splitedDate.length>0)
					{
						date=splitedDate[0];
					}					
				}
				if(!datesActivitySensorFinal.contains(date)){
					datesActivitySensorFinal.add(date);
				}
			}
			hashSet.addAll(datesActivitySensorFinal);
		}
		
		// Scale dates are added as returned, with no trimming.
		if(filters.isScale())
		{
			ArrayList<String> datesScale=geWitchHelper.getScaleDatesForDiary(Constants.USER_ID);
			hashSet.addAll(datesScale);
		}
		
		
		// Glucose dates are collected when either glucose or hBA1c display is enabled, since both
		// come from glucose records.
		if(filters.isGlucose() || filters.ishBA1c())
		{
			ArrayList<String> datesGlucoseDuplicates=glucoseHelper.getGlucoseDatesForDiary(Constants.USER_ID);
			// removing duplicate dates for glucose
			ArrayList<String> datesGlucoseFinal=new ArrayList<String>();
			for(int i=0;i<datesGlucoseDuplicates.size();i++)
			{
				String date = datesGlucoseDuplicates.get(i);
				if(date.contains(" ")){
					String[] splitedDate =date.split(" ");
					if(splitedDate.length>0)
					{
						date=splitedDate[0];
					}					
				}
				if(!datesGlucoseFinal.contains(date)){
					datesGlucoseFinal.add(date);
				}
			}
			hashSet.addAll(datesGlucoseFinal);
		}
		

		// Medication-taken records are read whatever the filters say and added to allData. Any
		// dates this loop puts into sectionList are dropped by the clear below, which rebuilds the
		// list from hashSet alone.
		ArrayList<MedicationTaken> medicationArray = new ArrayList<MedicationTaken>();
		medicationArray =medicationHelper.getMedicationTakenData();		
		if (medicationArray != null && medicationArray.size() > 0) {
			Log.e("MedicationSize","MedicationSize => " + medicationArray.size());
			for (int i = 0; i < medicationArray.size(); i++) {
				Log.e("Medication", "" + i);
				allData.add(medicationArray.get(i));
				String date = medicationArray.get(i).getMedicationDate();
				if(date.contains(" ")){
					String[] splitedDate =date.split(" ");
					if(splitedDate.length>0)
					{
						date=splitedDate[0];
					}					
				}
				if(!sectionList.contains(date)){
					sectionList.add(date);					
				}
			}
		}
		
		//************************* SORTING START *******************/
		sectionList.clear();
		sectionList.addAll(hashSet);
		Collections.sort(sectionList, new StringDateComparatorrr());
		sectionListCopy.clear();
		sectionListCopy.addAll(sectionList);
		//************************* SORTING END *******************/
		
		if( ((startIndex + CONSTANT_ITEMS) >= sectionList.size()) ) {
			endIndex = sectionList.size() - 1;
		}
		else {
			endIndex = startIndex + CONSTANT_ITEMS;
		}
		setDateWiseData(startIndex, endIndex, isScrollingBottom, true); //true means clear list and add data to list
	}

	/**
	 * Builds a ListAdapter for each date in the window and shows the result. isClearList chooses
	 * between a new adapter and appending to the current one, and scroll_direction decides whether
	 * the earlier sections are added back after the new ones. An empty sectionList leaves the list
	 * as it is.
	 */
	void setDateWiseData(int startIndex, int endIndex, int scroll_direction, boolean isClearList) {
		if (sectionList.size() > 0) {
			sectionListActualUse.clear();
			// The bounds are read from the fields through this, not from the parameters of the
			// same names, so callers assign startIndex and endIndex before calling.
			for (int i = this.startIndex; i <= this.endIndex; i++) {
				sectionListActualUse.add(sectionList.get(i));
			}
			// The section map of the adapter on screen is taken before a possible replacement, so
			// the top-scroll branch can still re-add those sections.
			Map<String, ListAdapter> mMapSectionData = separatedListAdapter.getSectionDataMap();
			
			// A new adapter starts with no sections and also starts a fresh headers list.
			if (isClearList) {
				separatedListAdapter = new SeparatedListAdapter(getActivity());
			}
			
			// For each window date, reloadDataList fills diaryData. The inner loop runs the same
			// query once per window date, and each run replaces diaryData, so the adapter receives
			// the last result.
			for (String section : sectionListActualUse) {
				for (int i = 0; i < sectionListActualUse.size(); i++) {
					reloadDataList(section);
				}
				// The adapter wraps that date's own list, which later reloads do not touch.
				ListAdapter sectionListAdapter = new ListAdapter(getActivity(),
						R.layout.diary_list_item, diaryData);
				separatedListAdapter.addSection(section, sectionListAdapter);
			}

			// After newer dates are loaded at the top, the earlier sections follow them. Their map
			// keys are header titles, so they are sorted newest first and converted back to
			// yyyy-MM-dd, because addSection expects that pattern. A key with no adapter gets an
			// empty one.
			if (scroll_direction == isScrollingTop) { //bottom to top
				ArrayList<String> listValues = new ArrayList<String>(mMapSectionData.keySet());
				Collections.sort(listValues, new StringDateComparatorMMM());
				for(int i = 0; i < mMapSectionData.size(); i++) {
					String dateMMM = getComparableFormatDateString(listValues.get(i));
					separatedListAdapter.addSection(dateMMM, (mMapSectionData.get(listValues.get(i))) != null ? mMapSectionData.get(listValues.get(i)) : (new ListAdapter(getActivity(), R.layout.diary_list_item, new ArrayList<Object>())));
				}
			}
			
			// Set so that the onScroll calls caused by showing the new adapter at its top do not
			// at once load newer dates again.
			isDateSelectFromCal = true;
			// Setting the adapter redraws the list from its first row.
			lstDiaryDataList.setAdapter(separatedListAdapter);
		}
	}
	
	
	/**
	 * Orders header titles in the pattern dd MMMM yyyy newest first by comparing the second date
	 * to the first; a title that does not parse compares as equal.
	 */
	class StringDateComparatorMMM implements Comparator<String>{
		SimpleDateFormat dateFormatSection = new SimpleDateFormat("dd MMMM yyyy");

		@Override
		public int compare(String obj1, String obj2) {
			
			try {
				return dateFormatSection.parse(obj2).compareTo(dateFormatSection.parse(obj1));
			} catch (java.text.ParseException e) {
				e.printStackTrace();
			}
			return 0;
		}
	}
	
	/**
	 * Orders yyyy-MM-dd keys newest first; sectionList relies on this order for every index
	 * calculation. A key that does not parse compares as equal.
	 */
	class StringDateComparatorrr implements Comparator<String>{
		SimpleDateFormat dateFormatSection = new SimpleDateFormat("yyyy-MM-dd");

		@Override
		public int compare(String o1,String o2) {
			
			try {
				return dateFormatSection.parse(o2).compareTo(dateFormatSection.parse(o1));
			} catch (java.text.ParseException e) {
				e.printStackTrace();
			}
			return 0;
		}
	}
	
	// Sorts entries newest first.
	class StringDateComparator2 implements Comparator<Object>{
		/**
		 * Every record time is parsed with this pattern: pulse oximeter records use getStartTime,
		 * medication-taken records use getMedicationTime, and the other types use
		 * getMeasurementTime.
		 */
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		/**
		 * Compares the second record's time with the first's, so later times sort first. The chain
		 * covers every pair among pulse oximeter, blood pressure, scale, glucose and
		 * medication-taken records. Activity and sleep records, and times that fail to parse, fall
		 * through to 0. Collections.sort is stable, so records that compare equal keep the order
		 * prepareMeasurementData added them in.
		 */
		@Override
		public int compare(Object o1,Object o2) {
			if((o2 instanceof POMeasurements) && (o1 instanceof BPMeasurements))
			{
				try 
				{
					return dateFormat.parse(((POMeasurements)o2).getStartTime()).compareTo(dateFormat.parse(((BPMeasurements)o1).getMeasurementTime()));
				} catch (ParseException e) 
				{
					e.printStackTrace();
				}
			}

			else if((o2 instanceof POMeasurements) && (o1 instanceof ScaleMeasurement))
			{
				try 
				{
					return dateFormat.parse(((POMeasurements)o2).getStartTime()).compareTo(dateFormat.parse(((ScaleMeasurement)o1).getMeasurementTime()));
				} catch (ParseException e) 
				{
					e.printStackTrace();
				}
			}
			else if((o2 instanceof POMeasurements) && (o1 instanceof MedicationTaken))
			{
				try 
				{
					return dateFormat.parse(((POMeasurements)o2).getStartTime()).compareTo(dateFormat.parse(((MedicationTaken)o1).getMedicationTime()));
				} catch (ParseException e) 
				{
					e.printStackTrace();
				}
			}

			else if((o2 instanceof POMeasurements) && (o1 instanceof GlucoseMeasurements))
			{
				try 
				{
					return dateFormat.parse(((POMeasurements)o2).getStartTime()).compareTo(dateFormat.parse(((GlucoseMeasurements)o1).getMeasurementTime()));
				} catch (ParseException e) 
				{
					e.printStackTrace();
				}
			}

			else if((o2 instanceof BPMeasurements) && (o1 instanceof POMeasurements))
			{
				try 
				{
					return dateFormat.parse(((BPMeasurements)o2).getMeasurementTime()).compareTo(dateFormat.parse(((POMeasurements)o1).getStartTime()));
				} catch (ParseException e) 
				{
					e.printStackTrace();
				}
			}
			else if((o2 instanceof BPMeasurements) && (o1 instanceof ScaleMeasurement))
			{
				try 
				{
					return dateFormat.parse(((BPMeasurements)o2).getMeasurementTime()).compareTo(dateFormat.parse(((ScaleMeasurement)o1).getMeasurementTime()));
				} catch (ParseException e) 
				{
					e.printStackTrace();
				}
			}
			else if((o2 instanceof BPMeasurements) && (o1 instanceof MedicationTaken))
			{
				try 
				{
					return dateFormat.parse(((BPMeasurements)o2).getMeasurementTime()).compareTo(dateFormat.parse(((MedicationTaken)o1).getMedicationTime()));
				} catch (ParseException e) 
				{
					e.printStackTrace();
				}
			}

			else if((o2 instanceof BPMeasurements) && (o1 instanceof GlucoseMeasurements))
			{
				try 
				{
					return dateFormat.parse(((BPMeasurements)o2).getMeasurementTime()).compareTo(dateFormat.parse(((GlucoseMeasurements)o1).getMeasurementTime()));
				} catch (ParseException e) 
				{
					e.printStackTrace();
				}
			}
			else if((o2 instanceof ScaleMeasurement) && (o1 instanceof POMeasurements))
			{
				try 
				{
					return dateFormat.parse(((ScaleMeasurement)o2).getMeasurementTime()).compareTo(dateFormat.parse(((POMeasurements)o1).getStartTime()));
				} catch (ParseException e) 
				{
					e.printStackTrace();
				}
			}
			else if((o2 instanceof ScaleMeasurement) && (o1 instanceof MedicationTaken))
			{
				try 
				{
					return dateFormat.parse(((ScaleMeasurement)o2).getMeasurementTime()).compareTo(dateFormat.parse(((MedicationTaken)o1).getMedicationTime()));
				} catch (ParseException e) 
				{
					e.printStackTrace();
				}
			}

			else if((o2 instanceof ScaleMeasurement) && (o1 instanceof BPMeasurements))
			{
				try 
				{
					return dateFormat.parse(((ScaleMeasurement)o2).getMeasurementTime()).compareTo(dateFormat.parse(((BPMeasurements)o1).getMeasurementTime()));
				} catch (ParseException e) 
				{
					e.printStackTrace();
				}
			}

			else if((o2 instanceof ScaleMeasurement) && (o1 instanceof GlucoseMeasurements))
			{
				try 
				{
					return dateFormat.parse(((ScaleMeasurement)o2).getMeasurementTime()).compareTo(dateFormat.parse(((GlucoseMeasurements)o1).getMeasurementTime()));
				} catch (ParseException e) 
				{
					e.printStackTrace();
				}
			}
			else if((o2 instanceof GlucoseMeasurements) && (o1 instanceof POMeasurements))
			{
				try 
				{
					return dateFormat.parse(((GlucoseMeasurements)o2).getMeasurementTime()).compareTo(dateFormat.parse(((POMeasurements)o1).getStartTime()));
				} catch (ParseException e) 
				{
					e.printStackTrace();
				}
			}
			else if((o2 instanceof GlucoseMeasurements) && (o1 instanceof BPMeasurements))
			{
				try 
				{
					return dateFormat.parse(((GlucoseMeasurements)o2).getMeasurementTime()).compareTo(dateFormat.parse(((BPMeasurements)o1).getMeasurementTime()));
				} catch (ParseException e) 
				{
					e.printStackTrace();
				}
			}
			else if((o2 instanceof GlucoseMeasurements) && (o1 instanceof ScaleMeasurement))
			{
				try 
				{
					return dateFormat.parse(((GlucoseMeasurements)o2).getMeasurementTime()).compareTo(dateFormat.parse(((ScaleMeasurement)o1).getMeasurementTime()));
				} catch (ParseException e) 
				{
					e.printStackTrace();
				}
			}
			else if((o2 instanceof GlucoseMeasurements) && (o1 instanceof MedicationTaken))
			{
				try 
				{
					return dateFormat.parse(((GlucoseMeasurements)o2).getMeasurementTime()).compareTo(dateFormat.parse(((MedicationTaken)o1).getMedicationTime()));
				} catch (ParseException e) 
				{
					e.printStackTrace();
				}
			}

			else if((o2 instanceof GlucoseMeasurements) && (o1 instanceof GlucoseMeasurements))
			{
				try 
				{
					return dateFormat.parse(((GlucoseMeasurements)o2).getMeasurementTime()).compareTo(dateFormat.parse(((GlucoseMeasurements)o1).getMeasurementTime()));
				} catch (ParseException e) 
				{
					e.printStackTrace();
				}
			}


			else if((o2 instanceof ScaleMeasurement) && (o1 instanceof ScaleMeasurement))
			{
				try 
				{
					return dateFormat.parse(((ScaleMeasurement)o2).getMeasurementTime()).compareTo(dateFormat.parse(((ScaleMeasurement)o1).getMeasurementTime()));
				} catch (ParseException e) 
				{
					e.printStackTrace();
				}
			}
			else if((o2 instanceof BPMeasurements) && (o1 instanceof BPMeasurements))
			{
				try 
				{
					return dateFormat.parse(((BPMeasurements)o2).getMeasurementTime()).compareTo(dateFormat.parse(((BPMeasurements)o1).getMeasurementTime()));
				} catch (ParseException e) 
				{
					e.printStackTrace();
				}
			}

			else if((o2 instanceof POMeasurements) && (o1 instanceof POMeasurements))
			{
				try 
				{
					return dateFormat.parse(((POMeasurements)o2).getStartTime()).compareTo(dateFormat.parse(((POMeasurements)o1).getStartTime()));
				} catch (ParseException e) 
				{
					e.printStackTrace();
				}
			}

			else if((o2 instanceof MedicationTaken) && (o1 instanceof MedicationTaken))
			{
				try 
				{
					return dateFormat.parse(((MedicationTaken)o2).getMedicationTime()).compareTo(dateFormat.parse(((MedicationTaken)o1).getMedicationTime()));
				} catch (ParseException e) 
				{
					e.printStackTrace();
				}
			}
			else if((o2 instanceof MedicationTaken) && (o1 instanceof BPMeasurements))
			{
				try 
				{
					return dateFormat.parse(((MedicationTaken)o2).getMedicationTime()).compareTo(dateFormat.parse(((BPMeasurements)o1).getMeasurementTime()));
				} catch (ParseException e) 
				{
					e.printStackTrace();
				}
			}
			else if((o2 instanceof MedicationTaken) && (o1 instanceof ScaleMeasurement))
			{
				try 
				{
					return dateFormat.parse(((MedicationTaken)o2).getMedicationTime()).compareTo(dateFormat.parse(((ScaleMeasurement)o1).getMeasurementTime()));
				} catch (ParseException e) 
				{
					e.printStackTrace();
				}
			}
			else if((o2 instanceof MedicationTaken) && (o1 instanceof POMeasurements))
			{
				try 
				{
					return dateFormat.parse(((MedicationTaken)o2).getMedicationTime()).compareTo(dateFormat.parse(((POMeasurements)o1).getStartTime()));
				} catch (ParseException e) 
				{
					e.printStackTrace();
				}
			}
			else if((o2 instanceof MedicationTaken) && (o1 instanceof GlucoseMeasurements))
			{
				try 
				{
					return dateFormat.parse(((MedicationTaken)o2).getMedicationTime()).compareTo(dateFormat.parse(((GlucoseMeasurements)o1).getMeasurementTime()));
				} catch (ParseException e) 
				{
					e.printStackTrace();
				}
			}
			// Pairs not matched above, and parse failures, are reported as equal.
			return 0;
		}
	}	

	/**
	 * Turns a yyyy-MM-dd key into a midnight timestamp, yyyy-MM-dd 00:00:00, which the data
	 * helpers' by-date queries receive. A key that does not parse is passed on unchanged. The
	 * records are then gathered into a new diaryData list.
	 */
	private void reloadDataList(String dateToparse) {
		Date date = new Date();
		SimpleDateFormat simpleDateFormat =
				new SimpleDateFormat("yyyy-MM-dd");
		SimpleDateFormat outputDateFormat =
				new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		try {
			date = simpleDateFormat.parse(dateToparse);
			dateToparse = outputDateFormat.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		diaryData = new ArrayList<Object>();
		prepareMeasurementData(dateToparse);
	}

	/**
	 * Appends the records of one date to diaryData in this type order: pulse oximeter, blood
	 * pressure, scale, glucose, medication-taken, activity, sleep. Each type except
	 * medication-taken is queried only when its filter is on. The list is then sorted by time,
	 * newest first.
	 */
	private void prepareMeasurementData(String date) {
		
		if(filters.isPulseOxi())
		{			
			ArrayList<POMeasurements> pomasterArray = new ArrayList<POMeasurements>();
			pomasterArray=pulseOximeterHelper.SelectPOMeasurementsByDate(date,Constants.USER_ID);

			if (pomasterArray != null && pomasterArray.size() > 0) {
				Log.e("PulseSize","PulseSize => " + pomasterArray.size());
				for (int i = 0; i < pomasterArray.size(); i++) {
					diaryData.add(pomasterArray.get(i));
				}
			}
			

		}

		if(filters.isBloodPressure())
		{

			ArrayList<BPMeasurements> bpmasterArray = new ArrayList<BPMeasurements>();
			// The blood pressure query declares ParseException. On failure the stack trace is
			// printed and no blood pressure rows are added for that date.
			try {
				bpmasterArray=bloodPressureHelper.SelectBPMeasurementsByDate(date,Constants.USER_ID);

				if (bpmasterArray != null && bpmasterArray.size() > 0) {
					Log.e("BloodSize","BloodSize => " + bpmasterArray.size());
					for (int i = 0; i < bpmasterArray.size(); i++) {
						diaryData.add(bpmasterArray.get(i));
					}
				}
			} catch (ParseException e) {

				e.printStackTrace();
			}
		}

		
		if(filters.isScale())
		{
			ArrayList<ScaleMeasurement> ScalemasterArray = new ArrayList<ScaleMeasurement>();
			ScalemasterArray=geWitchHelper.SelectScaleMeasurementsByDate(date,Constants.USER_ID);

			if (ScalemasterArray != null && ScalemasterArray.size() > 0) {
				Log.e("ScaleSize","ScaleSize => " + ScalemasterArray.size());
				for (int i = 0; i < ScalemasterArray.size(); i++) {
					diaryData.add(ScalemasterArray.get(i));
				}
			}
		}
		// Glucose records are included when glucose or hBA1c is enabled; the row shows the hBA1c
		// value either way.
		if(filters.isGlucose() || filters.ishBA1c())
		{
			ArrayList<GlucoseMeasurements> glucosemasterArray = new ArrayList<GlucoseMeasurements>();
			glucosemasterArray=glucoseHelper.SelectGlucoseMeasurementsByDate(date,Constants.USER_ID);

			if (glucosemasterArray != null && glucosemasterArray.size() > 0) {

				for (int i = 0; i < glucosemasterArray.size(); i++) {
					diaryData.add(glucosemasterArray.get(i));
				}
			}
		}

		// Medication-taken records are queried for every date, with no filter check.
		ArrayList<MedicationTaken> medicationArray = new ArrayList<MedicationTaken>();
		medicationArray=medicationHelper.getMedicationTakenbyDate(date,Constants.USER_ID);		
		
		if (medicationArray != null && medicationArray.size() > 0) {
			
			Log.e("MedicationTakenSize","MedicationTakenSize => " + medicationArray.size());
			
			for (int i = 0; i < medicationArray.size(); i++) {

				Log.e("Activity",""+i);
				
				diaryData.add(medicationArray.get(i));
			}
		}

			
		
		if(filters.isActivity())
		{
			ArrayList<ASMeasurement> ASmasterArray = new ArrayList<ASMeasurement>();  			
			ASmasterArray=asHelper.SelectAllASMeasurementDetailByDate(date,Constants.USER_ID);
			// The activity and sleep results are read without a null check, unlike the other
			// types.
			if(ASmasterArray.size()>0)
			{
				for(int j=0;j<ASmasterArray.size();j++)
				{
					diaryData.add(ASmasterArray.get(j));
				}
			}



		}

		if(filters.isSleep())
		{		

			ArrayList<SleepMeasurements> SleepmasterArray = new ArrayList<SleepMeasurements>();
			SleepmasterArray=sleepHelper.SelectSleepMeasurementsByDate(date,Constants.USER_ID);

			if(SleepmasterArray.size()>0)
			{
				for(int j=0;j<SleepmasterArray.size();j++)
				{
					diaryData.add(SleepmasterArray.get(j));
				}
			}
		}
		// Sorting puts the newest record of the day first; see StringDateComparator2 for the pairs
		// it can order.
		Collections.sort(diaryData, new StringDateComparator2());

	}

	/**
	 * Routes the three button taps: filter opens the filter menu, calendar opens the date picker,
	 * and add opens the overview screen with orientation 0.
	 */
	@Override
	public void onClick(View view) 
	{
		if (view.getId() == R.id.button_filter) 
		{
			Intent i= new Intent (getActivity(),DiaryFilterMenu.class);
			startActivity(i);
		}
		else if (view.getId() == R.id.Calendar_icon)
		{
			openCalander();
		}
		
		else if(this.button_add.getId() == view.getId())
		{
			Intent i= new Intent (getActivity(),DiaryOverviewActivity.class);	
			i.putExtra("orientation", 0);
			startActivity(i);
		}
	}
	
	/**
	 * Per-date adapter holding that day's records; SeparatedListAdapter asks it for row views and
	 * items with positions relative to the section.
	 */
	private class ListAdapter extends ArrayAdapter<Object> {
		private List<Object> data;

		private LayoutInflater inflater;

		/**
		 * data is the same list passed to ArrayAdapter, so getItem and data.get return the same
		 * record for a position.
		 */
		public ListAdapter(Context context, int textViewResourceId,
				List<Object> objects) {
			super(context, textViewResourceId, objects);
			data = objects;
			inflater = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Extra overload with a section parameter; SeparatedListAdapter calls this one, not the
		 * standard three-argument getView. It inflates or recycles a row, then fills it according
		 * to the record type.
		 */
		public View getView(final int section, final int position,
				View convertView, ViewGroup parent) {

			Object object = data.get(position);
			Object listItem = getItem(position);
			ViewHolder viewHolder;
			// A new row gets a ViewHolder that caches every child view, stored as the row's tag;
			// recycled rows read the holder back instead of searching again.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				
				convertView = inflater.inflate(R.layout.diary_list_item, null);
				viewHolder.txtDeviceName = (TextView) convertView
						.findViewById(R.id.txtDeviceName);

				viewHolder.label_measurement_type = (ImageView) convertView
						.findViewById(R.id.label_Icon);

				viewHolder.label_time = (TextView) convertView
						.findViewById(R.id.label_Time);

				viewHolder.label_value_1 = (TextView) convertView
						.findViewById(R.id.label_data_1);

				viewHolder.label_value_2 = (TextView) convertView
						.findViewById(R.id.label_data_2);
				
				viewHolder.label_glucose_image = (ImageView) convertView
						.findViewById(R.id.label_glucose_image);	
				
				/*Medication Related*/
				
				viewHolder.ll_medicationview = (LinearLayout) convertView
						.findViewById(R.id.llMedicationView);
				
				viewHolder.insulin_data = (TextView) convertView
						.findViewById(R.id.insulin_data);	
				
				viewHolder.breadunit_data = (TextView) convertView
						.findViewById(R.id.breadunit_data);	
				
				viewHolder.hbA1c_data = (TextView) convertView
						.findViewById(R.id.hba1c_data);	
				
				viewHolder.insulin_layout=(LinearLayout) convertView
						.findViewById(R.id.insulin);	
				
				viewHolder.breadunit_layout=(LinearLayout) convertView
						.findViewById(R.id.breadunit);	
				
				viewHolder.hbA1c_layout=(LinearLayout) convertView
						.findViewById(R.id.hba1c);	
				
				viewHolder.hba1c_label = (TextView) convertView
						.findViewById(R.id.hba1c_label);
				
				viewHolder.insulin_label = (TextView) convertView
						.findViewById(R.id.insulin_label);
				
				viewHolder.breadunit_label = (TextView) convertView
						.findViewById(R.id.breadunit_label);
				
				viewHolder.insulin_image = (ImageView) convertView
						.findViewById(R.id.insulin_image);	
				
				viewHolder.hbA1c_image = (ImageView) convertView
						.findViewById(R.id.hba1c_image);
				
				viewHolder.breadunit_image = (ImageView) convertView
						.findViewById(R.id.breadunit_image);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// A null item returns the row unchanged.
			if (listItem != null) 
			{
				// Rows are recycled across record types, so each branch sets the visibility of
				// every shared part it uses instead of relying on the row's previous state.
				if (listItem instanceof POMeasurements) 
				{
					viewHolder.breadunit_image.setVisibility(View.GONE);
					viewHolder.insulin_image.setVisibility(View.GONE);
					viewHolder.hbA1c_image.setVisibility(View.GONE);
					viewHolder.hbA1c_layout.setVisibility(View.GONE);
					viewHolder.insulin_layout.setVisibility(View.GONE);
					viewHolder.breadunit_layout.setVisibility(View.GONE);
					viewHolder.label_value_2.setVisibility(View.VISIBLE);
					viewHolder.label_glucose_image.setVisibility(View.GONE);
					Log.e("POMeasurements","POMeasurements ,  Position => " + position);
					viewHolder.label_measurement_type.setImageResource(R.drawable.diary_spo2);
					String time = ((POMeasurements) listItem).getStartTime();
					Log.e("time", time);
					// The time of day is shown as HH:mm when TIME_FORMAT starts with 24, or as
					// hh:mm a when it starts with 12. With any other value, label_time is not set
					// here.
					if(Constants.TIME_FORMAT.startsWith("24"))
					{
						SimpleDateFormat simpleDateFormat =
								new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						SimpleDateFormat mDateFormat=	new SimpleDateFormat("HH:mm");
						Log.e("inside24", "inside24");

						try 
						{
							Date convertedDate = simpleDateFormat.parse(time);
							String parseTime=mDateFormat.format(convertedDate);
							Log.e("parseTime", parseTime);
							viewHolder.label_time.setText(""+parseTime);

						}
						catch (ParseException e) 
						{
							e.printStackTrace();
						}

					}
					else if(Constants.TIME_FORMAT.startsWith("12"))
					{

						Log.e("inside12", "inside12");

						SimpleDateFormat simpleDateFormat =
								new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						SimpleDateFormat mDateFormat=	new SimpleDateFormat("hh:mm a");

						try {
							Date convertedDate = simpleDateFormat.parse(time);
							String parseTime=mDateFormat.format(convertedDate);
							Log.e("parseTime", parseTime);
							viewHolder.label_time.setText(parseTime+"");
						} catch (ParseException e) {
							e.printStackTrace();
						}				
					}

					// The first value shows the average oxygen saturation with a percent sign, and
					// the second the average pulse under the pulse label.
					viewHolder.label_value_1.setText(
						((POMeasurements) listItem).getSPO2AvgVal() + " %");
					viewHolder.label_value_2.setText(
					getResources().getString(R.string.BPGraph_Type_Pulse) + " : " + ((POMeasurements) listItem).getPulseAvgVal());

					// Medications linked to this reading are looked up on each bind, through the
					// pulse oximeter helper.
					ArrayList<Medication> poMed = new ArrayList<Medication>();
					poMed = pulseOximeterHelper.getMedicationData( ((POMeasurements) listItem).getPOMeasurementId() );
					
					if ( poMed != null && poMed.size() > 0)
					{
						viewHolder.ll_medicationview.setVisibility(View.VISIBLE);
					// The LayoutParams object of label_time is shared with both value labels.
					// WRAP_CONTENT lets the row grow to fit the medication list below, while
					// MATCH_PARENT in the else branch fills the row height when there is no list.
					ViewGroup.LayoutParams params=viewHolder.label_time.getLayoutParams();
					params.height=ViewGroup.LayoutParams.WRAP_CONTENT;
					viewHolder.label_value_1.setLayoutParams(params);
					viewHolder.label_value_2.setLayoutParams(params);
					viewHolder.label_time.setLayoutParams(params);
						
						LayoutInflater layoutInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						
						// A recycled row may still hold the medication views of an earlier record,
						// so they are removed before the current ones are added.
						viewHolder.ll_medicationview.removeAllViews();
						for(int i = 0; i < poMed.size(); i++)
						{
						// Each linked medication gets one inflated item showing its icon, name,
						// dose value and dose unit in white.
						View v = layoutInflater.inflate(R.layout.diary_medication_item_list,null);
						ImageView imageview = (ImageView) v.findViewById(R.id.label_medication_icon);				
						imageview.setImageResource(R.drawable.medication);					
						TextView medicationName= (TextView) v.findViewById(R.id.label_medication_data_1);				
						medicationName.setText(poMed.get(i).getMedicationName());
						
						medicationName.setTextColor(getResources().getColor(R.color.ilink_white));	
						TextView medicationValue= (TextView) v.findViewById(R.id.label_medication_data_2);					
						medicationValue.setText(poMed.get(i).getDoseValue()+" "+poMed.get(i).getDoseUnit());
						medicationValue.setTextColor(getResources().getColor(R.color.ilink_white));	
						Log.e("POMedicationDose", poMed.get(i).getDoseValue() +" "+ poMed.get(i).getDoseUnit());								
						viewHolder.ll_medicationview.addView(v);
						}													
					}else
					{
						// With no linked medications, the medication area is hidden and the labels
						// go back to full height.
						viewHolder.ll_medicationview.setVisibility(View.GONE);
				        ViewGroup.LayoutParams params=viewHolder.label_time.getLayoutParams();
				        params.height=ViewGroup.LayoutParams.MATCH_PARENT;
					    viewHolder.label_value_1.setLayoutParams(params);
					    viewHolder.label_value_2.setLayoutParams(params);
					    viewHolder.label_time.setLayoutParams(params);
					}
				} 
				
				else if (listItem instanceof BPMeasurements) 
				{
					viewHolder.breadunit_image.setVisibility(View.GONE);
					viewHolder.insulin_image.setVisibility(View.GONE);
					viewHolder.hbA1c_image.setVisibility(View.GONE);
					viewHolder.hbA1c_layout.setVisibility(View.GONE);
					viewHolder.insulin_layout.setVisibility(View.GONE);
					viewHolder.breadunit_layout.setVisibility(View.GONE);
					viewHolder.label_value_2.setVisibility(View.VISIBLE);
					viewHolder.label_glucose_image.setVisibility(View.GONE);
					Log.e("BPMeasurements","BPMeasurements ,  Position => " + position);
					viewHolder.label_measurement_type.setImageResource(R.drawable.diary_heart);

					String time = ((BPMeasurements) listItem).getMeasurementTime();

					Log.e("time", time);
					if(Constants.TIME_FORMAT.startsWith("24"))
					{
						SimpleDateFormat simpleDateFormat =
								new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						SimpleDateFormat mDateFormat=	new SimpleDateFormat("HH:mm");

						Log.e("inside24", "inside24");

						try 
						{
							Date convertedDate = simpleDateFormat.parse(time);
							String parseTime=mDateFormat.format(convertedDate);
							Log.e("parseTime", parseTime);
							viewHolder.label_time.setText(""+parseTime);

						}
						catch (ParseException e) 
						{
							e.printStackTrace();
						}

					}
					else if(Constants.TIME_FORMAT.startsWith("12"))
					{

						Log.e("inside12", "inside12");

						SimpleDateFormat simpleDateFormat =
								new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						SimpleDateFormat mDateFormat=	new SimpleDateFormat("hh:mm a");

						try {
							Date convertedDate = simpleDateFormat.parse(time);
							String parseTime=mDateFormat.format(convertedDate);
							Log.e("parseTime", parseTime);
							viewHolder.label_time.setText(parseTime+"");
						} catch (ParseException e) {
							e.printStackTrace();
						}				
					}

					// The first value shows diastolic before systolic, followed by the unit; the
					// pulse goes in the second value.
					String dia=String.valueOf(((BPMeasurements) listItem).getDiastolic());
					String sys=String.valueOf(((BPMeasurements) listItem).getSystolic());

					viewHolder.label_value_1.setText(dia + " / " +sys + " " + getResources().getString(R.string.mmhg));
					viewHolder.label_value_2.setText(getResources().getString(R.string.BPGraph_Type_Pulse) + ":" + ((BPMeasurements) listItem).getPulse());
					
					
					ArrayList<Medication> poMed = new ArrayList<Medication>();
					// Blood pressure medications are looked up through the medication helper by
					// the MeasurementID column.
					poMed = medicationHelper.getMedicationData("MeasurementID", ((BPMeasurements) listItem).getMeasurementID() );
					
					if ( poMed != null && poMed.size() > 0)
					{
						viewHolder.ll_medicationview.setVisibility(View.VISIBLE);
						ViewGroup.LayoutParams params=viewHolder.label_time.getLayoutParams();
						params.height=ViewGroup.LayoutParams.WRAP_CONTENT;
						viewHolder.label_value_1.setLayoutParams(params);
						viewHolder.label_value_2.setLayoutParams(params);
						viewHolder.label_time.setLayoutParams(params);
						LinearLayout ll_medicationview = (LinearLayout) convertView.findViewById(R.id.llMedicationView);					
						LayoutInflater layoutInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						
						viewHolder.ll_medicationview.removeAllViews();
						for(int i = 0; i < poMed.size(); i++)
						{
						// Here each medication item is inflated with the container as parent for
						// its layout params but not attached, then added to the container found
						// again by id.
						View v = layoutInflater.inflate(R.layout.diary_medication_item_list, ll_medicationview, false);
						ImageView imageview = (ImageView) v.findViewById(R.id.label_medication_icon);				
						imageview.setImageResource(R.drawable.medication);					
						TextView medicationName= (TextView) v.findViewById(R.id.label_medication_data_1);				
						medicationName.setText(poMed.get(i).getMedicationName());
						medicationName.setTextColor(getResources().getColor(R.color.ilink_white));	
						TextView medicationValue= (TextView) v.findViewById(R.id.label_medication_data_2);					
						medicationValue.setText(poMed.get(i).getDoseValue()+" "+poMed.get(i).getDoseUnit());
						medicationValue.setTextColor(getResources().getColor(R.color.ilink_white));
						ll_medicationview.addView(v);
						}							
					}else
					{
						viewHolder.ll_medicationview.setVisibility(View.GONE);
				        ViewGroup.LayoutParams params=viewHolder.label_time.getLayoutParams();
				        params.height=ViewGroup.LayoutParams.MATCH_PARENT;
					    viewHolder.label_value_1.setLayoutParams(params);
					    viewHolder.label_value_2.setLayoutParams(params);
					    viewHolder.label_time.setLayoutParams(params);
					}
				} 
				else if (listItem instanceof ScaleMeasurement)	
				{
					viewHolder.breadunit_image.setVisibility(View.GONE);
					viewHolder.insulin_image.setVisibility(View.GONE);
					viewHolder.hbA1c_image.setVisibility(View.GONE);
					viewHolder.hbA1c_layout.setVisibility(View.GONE);
					viewHolder.insulin_layout.setVisibility(View.GONE);
					viewHolder.breadunit_layout.setVisibility(View.GONE);
					viewHolder.label_value_2.setVisibility(View.VISIBLE);
					viewHolder.label_glucose_image.setVisibility(View.GONE);
					viewHolder.label_measurement_type.setImageResource(R.drawable.diary_scale_bottle);

					String time = ((ScaleMeasurement) listItem).getMeasurementTime();
					Log.e("time", time);
					if(Constants.TIME_FORMAT.startsWith("24"))
					{
						SimpleDateFormat simpleDateFormat =
								new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						SimpleDateFormat mDateFormat=	new SimpleDateFormat("HH:mm");

						Log.e("inside24", "inside24");

						try 
						{
							Date convertedDate = simpleDateFormat.parse(time);
							String parseTime=mDateFormat.format(convertedDate);
							Log.e("parseTime", parseTime);
							viewHolder.label_time.setText(""+parseTime);

						}
						catch (ParseException e) 
						{
							e.printStackTrace();
						}

					}
					else if(Constants.TIME_FORMAT.startsWith("12"))
					{

						Log.e("inside12", "inside12");

						SimpleDateFormat simpleDateFormat =
								new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						SimpleDateFormat mDateFormat=	new SimpleDateFormat("hh:mm a");

						try {
							Date convertedDate = simpleDateFormat.parse(time);
							String parseTime=mDateFormat.format(convertedDate);
							Log.e("parseTime", parseTime);
							viewHolder.label_time.setText(parseTime+"");
						} catch (ParseException e) {
							e.printStackTrace();
						}				
					}

					// The weight unit follows METRIC_FORMAT; with neither METRIC nor IMPERIAL it
					// stays null and prints as such.
					String unit = null;
					if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) 
					{
						unit =getResources().getString(R.string.Unit_Kg);
					} 
					else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) 
					{
						unit =getResources().getString(R.string.Unit_lb);
					}
					
					String temp;
					// Kilograms in metric mode, pounds otherwise.
					if(Constants.METRIC_FORMAT.equals(Constants.METRIC))
					temp= ""+((ScaleMeasurement) listItem).getWeightKg();
					else
					temp= ""+((ScaleMeasurement) listItem).getWeightPound();
					
					String strLb;
					// A weight or BMI of zero or less shows as a dash; the string comes from a
					// number, so it is never null or empty here.
					if( temp != null && temp.length()>0 && Double.valueOf(temp)>0)
						strLb=temp;
					else
						strLb="-";
					
					temp= ""+((ScaleMeasurement) listItem).getBMI();
					String strBmi;
					if( temp != null && temp.length()>0 && Double.valueOf(temp)>0)
						strBmi=temp;
					else
						strBmi="-";
					
					// Valid weights are formatted by GewichtCalculations.getCulturedNo and
					// followed by the unit.
					if(strLb.equals("-"))
						viewHolder.label_value_1.setText(strLb+" "+unit);
					else
					 viewHolder.label_value_1.setText(
				                GewichtCalculations.getCulturedNo(getActivity(),
				                        Double.valueOf(strLb)) + " " + unit);
					
					// BMI uses one decimal with grouping in the default locale, for example 23.456
					// shows as BMI 23.5 in an English locale.
					if(strBmi.equals("-"))
						viewHolder.label_value_2.setText("BMI "+strBmi);
					else
					viewHolder.label_value_2.setText("BMI "+String.format("%,.1f", Double.valueOf(strBmi)));
					
					ArrayList<Medication> poMed = new ArrayList<Medication>();
					// Scale medications are looked up by the ScaleMeasurementID column.
					poMed = medicationHelper.getMedicationData("ScaleMeasurementID", ((ScaleMeasurement) listItem).getScaleMeasurementID() );
					
					if ( poMed != null && poMed.size() > 0)
					{
						viewHolder.ll_medicationview.setVisibility(View.VISIBLE);
						ViewGroup.LayoutParams params=viewHolder.label_time.getLayoutParams();
						params.height=ViewGroup.LayoutParams.WRAP_CONTENT;
						viewHolder.label_value_1.setLayoutParams(params);
						viewHolder.label_value_2.setLayoutParams(params);
						viewHolder.label_time.setLayoutParams(params);
						LayoutInflater layoutInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						
						viewHolder.ll_medicationview.removeAllViews();
						for(int i = 0; i < poMed.size(); i++)
						{
							View v = layoutInflater.inflate(R.layout.diary_medication_item_list,null);
							ImageView imageview = (ImageView) v.findViewById(R.id.label_medication_icon);				
							imageview.setImageResource(R.drawable.medication);					
							TextView medicationName= (TextView) v.findViewById(R.id.label_medication_data_1);				
							medicationName.setText(poMed.get(i).getMedicationName());
							
							medicationName.setTextColor(getResources().getColor(R.color.ilink_white));	
							TextView medicationValue= (TextView) v.findViewById(R.id.label_medication_data_2);					
							medicationValue.setText(poMed.get(i).getDoseValue()+" "+poMed.get(i).getDoseUnit());
							medicationValue.setTextColor(getResources().getColor(R.color.ilink_white));	
							viewHolder.ll_medicationview.addView(v);
						}													
					}else
					{
						viewHolder.ll_medicationview.setVisibility(View.GONE);
						ViewGroup.LayoutParams params=viewHolder.label_time.getLayoutParams();
						params.height=ViewGroup.LayoutParams.MATCH_PARENT;
						viewHolder.label_value_1.setLayoutParams(params);
						viewHolder.label_value_2.setLayoutParams(params);
						viewHolder.label_time.setLayoutParams(params);
					}
				}
				
				else if (listItem instanceof GlucoseMeasurements) 
				{
					// Glucose rows show the insulin, bread unit and hBA1c rows with their icons,
					// and a marker image in place of the second value.
					viewHolder.hbA1c_layout.setVisibility(View.VISIBLE);
					viewHolder.insulin_layout.setVisibility(View.VISIBLE);
					viewHolder.breadunit_layout.setVisibility(View.VISIBLE);
					viewHolder.breadunit_image.setVisibility(View.VISIBLE);
					viewHolder.insulin_image.setVisibility(View.VISIBLE);
					viewHolder.hbA1c_image.setVisibility(View.VISIBLE);
					Log.e("GlucoseMeasurements","GlucoseMeasurements Position => " + position);
					viewHolder.label_measurement_type.setImageResource(R.drawable.diary_drop);
					viewHolder.label_value_2.setVisibility(View.GONE);
					viewHolder.label_glucose_image.setVisibility(View.VISIBLE);


					String time = ((GlucoseMeasurements) listItem).getMeasurementTime();
					Log.e("time", time);
					if(Constants.TIME_FORMAT.startsWith("24"))
					{
						SimpleDateFormat simpleDateFormat =
								new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						SimpleDateFormat mDateFormat=	new SimpleDateFormat("HH:mm");

						Log.e("inside24", "inside24");

						try 
						{
							Date convertedDate = simpleDateFormat.parse(time);
							String parseTime=mDateFormat.format(convertedDate);
							Log.e("parseTime", parseTime);
							viewHolder.label_time.setText(""+parseTime);

						}
						catch (ParseException e) 
						{
							e.printStackTrace();
						}

					}
					else if(Constants.TIME_FORMAT.startsWith("12"))
					{

						Log.e("inside12", "inside12");

						SimpleDateFormat simpleDateFormat =
								new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						SimpleDateFormat mDateFormat=	new SimpleDateFormat("hh:mm a");

						try {
							Date convertedDate = simpleDateFormat.parse(time);
							String parseTime=mDateFormat.format(convertedDate);
							Log.e("parseTime", parseTime);
							viewHolder.label_time.setText(parseTime+"");
						} catch (ParseException e) {
							e.printStackTrace();
						}				
					}

					// Decimal separator is taken from the string resources
					String separator = getResources().getString(R.string.separator);
					
					// The symbols follow the default locale except for the decimal separator,
					// which comes from the separator resource.
					DecimalFormat  decimalFormat;
					DecimalFormatSymbols devimalFormatSymbols = new DecimalFormatSymbols(Locale.getDefault());
					devimalFormatSymbols.setDecimalSeparator(separator.charAt(0));
					// In mg_dL the pattern #.# drops a zero fraction, so 120.0 shows as 120; other
					// units use 0.0, so 5 shows as 5.0.
					if(Constants.DisplayUnit.equalsIgnoreCase("mg_dL"))
					{	
						decimalFormat = new DecimalFormat("#.#",devimalFormatSymbols);
					}
					
					else
					{
						decimalFormat = new DecimalFormat("0.0",devimalFormatSymbols);
					}
					
					String value;
					// The reading is taken in the display unit and turned into text by
					// Utilities.getLocalizedTextForGlucoseSugarLevel.
					if(Constants.DisplayUnit.equalsIgnoreCase("mg_dL"))
					value=Utilities.getLocalizedTextForGlucoseSugarLevel(getActivity(), ((GlucoseMeasurements) listItem).getSugarLevelMgDL(), Constants.DisplayUnit);
					else
					value=Utilities.getLocalizedTextForGlucoseSugarLevel(getActivity(), ((GlucoseMeasurements) listItem).getSugarLevelMMOLL(), Constants.DisplayUnit);
					
					String unit;
					if(Constants.DisplayUnit.equalsIgnoreCase("mg_dL"))
					unit=getResources().getString(R.string.GlucoseUnit_Mgdl);
					else
					unit=getResources().getString(R.string.GlucoseUnit_Mmol);
					
					String temp;
					// A null or empty reading text is shown as a dash with no unit.
					if( value != null && value.length()>0)
						temp=value;
					else
						temp="-";
					
					if(temp.equals("-"))
						viewHolder.label_value_1.setText(temp);
					else
					{
						// Commas become dots because Double.valueOf accepts only a dot. For
						// example, 5,6 becomes 5.6 and is then formatted with the resource
						// separator.
						if (temp.contains(","))
						{
							temp = (temp.replace(",", "."));
						}
					// When the text equals the low or high resource string, it is shown as is,
					// since it is not a number.
					if(temp.equalsIgnoreCase(getResources().getString(R.string.Glucose_SugarLevel_Low)) || temp.equalsIgnoreCase(getResources().getString(R.string.Glucose_SugarLevel_High)) )	
						viewHolder.label_value_1.setText(temp +" "+ unit);
					else
						viewHolder.label_value_1.setText(decimalFormat.format( Double.valueOf(temp))+" "+ unit);
						
					}
					
					/* Medication related */
					viewHolder.breadunit_label.setText("Breadunit");
					viewHolder.insulin_label.setText("Insulin");
					viewHolder.breadunit_image.setImageResource(R.drawable.diary_broteinheiten);
					viewHolder.insulin_image.setImageResource(R.drawable.diary_insuline);				
									
					Log.e("Insulin", "Insulin : "+((GlucoseMeasurements) listItem).getInsulin() + "breadUnit : "+ ((GlucoseMeasurements) listItem).getBreadUnits() + " hba1c : "+ ((GlucoseMeasurements) listItem).gethBA1c());
					viewHolder.insulin_data.setText(((GlucoseMeasurements) listItem).getInsulin() + " IU");
					viewHolder.breadunit_data.setText(((GlucoseMeasurements) listItem).getBreadUnits()+" BU");	
					viewHolder.hbA1c_data.setText(((GlucoseMeasurements) listItem).gethBA1c()+" %");
	
					// Marking values 1, 2 and 3 each select an icon; any other value hides the
					// image while keeping its space.
					int marker=((GlucoseMeasurements) listItem).getMarking();	
					Log.e("Marker value", "Marker Value =>"+marker);
					
					if(marker == 1)
					viewHolder.label_glucose_image.setImageResource(R.drawable.full_apple_w);					
					else if(marker == 2)
					viewHolder.label_glucose_image.setImageResource(R.drawable.half_apple_w);
					else if(marker == 3)
					viewHolder.label_glucose_image.setImageResource(R.drawable.general_w);				
					else
					{
						viewHolder.label_glucose_image.setImageResource(R.drawable.half_apple_w);
						viewHolder.label_glucose_image.setVisibility(View.INVISIBLE);
					}

					ArrayList<Medication> poMed = new ArrayList<Medication>();
					// Glucose medications are looked up by the GlucoseMeasurementId column.
					poMed = medicationHelper.getMedicationData("GlucoseMeasurementId", ((GlucoseMeasurements) listItem).getGlucoseMeasurementID() );
					
					if ( poMed != null && poMed.size() > 0)
					{
						viewHolder.ll_medicationview.setVisibility(View.VISIBLE);
						ViewGroup.LayoutParams params=viewHolder.label_time.getLayoutParams();
						params.height=ViewGroup.LayoutParams.WRAP_CONTENT;
						viewHolder.label_value_1.setLayoutParams(params);
						viewHolder.label_value_2.setLayoutParams(params);
						viewHolder.label_time.setLayoutParams(params);
						LayoutInflater layoutInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						
						viewHolder.ll_medicationview.removeAllViews();
						for(int i = 0; i < poMed.size(); i++)
						{
							View v = layoutInflater.inflate(R.layout.diary_medication_item_list,null);
							ImageView imageview = (ImageView) v.findViewById(R.id.label_medication_icon);				
							imageview.setImageResource(R.drawable.medication);					
							TextView medicationName= (TextView) v.findViewById(R.id.label_medication_data_1);				
							medicationName.setText(poMed.get(i).getMedicationName());
							
							medicationName.setTextColor(getResources().getColor(R.color.ilink_white));	
							TextView medicationValue= (TextView) v.findViewById(R.id.label_medication_data_2);					
							medicationValue.setText(poMed.get(i).getDoseValue()+" "+poMed.get(i).getDoseUnit());
							medicationValue.setTextColor(getResources().getColor(R.color.ilink_white));	
							viewHolder.ll_medicationview.addView(v);
						}													
					}else
					{
						// The no-medication branch here resets label_value_1 and label_time only,
						// since label_value_2 is hidden for glucose rows.
						viewHolder.ll_medicationview.setVisibility(View.GONE);
						ViewGroup.LayoutParams params=viewHolder.label_time.getLayoutParams();
						params.height=ViewGroup.LayoutParams.MATCH_PARENT;
						viewHolder.label_value_1.setLayoutParams(params);
						viewHolder.label_time.setLayoutParams(params);
					}
				}
				else if (listItem instanceof ASMeasurement) 
				{
					// Activity rows reuse the insulin and bread unit rows for distance and BMR,
					// hide the hBA1c row, and clear the time label.
					viewHolder.hbA1c_layout.setVisibility(View.GONE);
					viewHolder.insulin_layout.setVisibility(View.VISIBLE);
					viewHolder.breadunit_layout.setVisibility(View.VISIBLE);
					viewHolder.label_value_2.setVisibility(View.VISIBLE);
					viewHolder.label_glucose_image.setVisibility(View.GONE);
					Log.e("ASMeasurements", "ASMeasurements ,  Position => " + position);
					viewHolder.label_measurement_type.setImageResource(R.drawable.diary_running_man);

					viewHolder.label_time.setText("");
					viewHolder.label_value_1.setText(getResources().getString(R.string.ActivityDataList_Steps));
					viewHolder.label_value_2.setText(((ASMeasurement) listItem).getTotalSteps()+"");



					viewHolder.insulin_label.setText(getResources().getString(R.string.ActivityDataList_Distance));
					viewHolder.breadunit_label.setText(getResources().getString(R.string.ActivityDataList_BMR));

					/** Distance in metric or imperial units **/						  

					if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) 
					{
						// Distance is shown in kilometres or miles according to METRIC_FORMAT;
						// with neither value, the distance text is not set.
						viewHolder.insulin_data.setText((((ASMeasurement) listItem).getTotalDistanceKm())+" "+getString(R.string.lbl_Route_km));				 																																  
					} 
					else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) 
					{
						viewHolder.insulin_data.setText((((ASMeasurement) listItem).getTotalDistanceMiles())+" "+getString(R.string.lbl_Route_mile));
					}
					viewHolder.breadunit_data.setText("" +((ASMeasurement) listItem).getBMR()+" kcal"); 
					// The reused row icons are given a transparent image so that no glucose icon
					// shows.
					viewHolder.insulin_image.setImageResource(android.R.color.transparent);
					viewHolder.breadunit_image.setImageResource(android.R.color.transparent);
					
					
					ArrayList<Medication> poMed = new ArrayList<Medication>();
					// Activity medications come from the activity sensor helper by measurement id.
					poMed = asHelper.getMedicationData( ((ASMeasurement) listItem).getASMeasurementId() );
					
					if ( poMed != null && poMed.size() > 0)
					{
						viewHolder.ll_medicationview.setVisibility(View.VISIBLE);
						ViewGroup.LayoutParams params=viewHolder.label_time.getLayoutParams();
						params.height=ViewGroup.LayoutParams.WRAP_CONTENT;
						viewHolder.label_value_1.setLayoutParams(params);
						viewHolder.label_value_2.setLayoutParams(params);
						viewHolder.label_time.setLayoutParams(params);
						LayoutInflater layoutInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						
						viewHolder.ll_medicationview.removeAllViews();
						for(int i = 0; i < poMed.size(); i++)
						{
							View v = layoutInflater.inflate(R.layout.diary_medication_item_list,null);
							ImageView imageview = (ImageView) v.findViewById(R.id.label_medication_icon);				
							imageview.setImageResource(R.drawable.medication);					
							TextView medicationName= (TextView) v.findViewById(R.id.label_medication_data_1);				
							medicationName.setText(poMed.get(i).getMedicationName());
							
							medicationName.setTextColor(getResources().getColor(R.color.ilink_white));	
							TextView medicationValue= (TextView) v.findViewById(R.id.label_medication_data_2);					
							medicationValue.setText(poMed.get(i).getDoseValue()+" "+poMed.get(i).getDoseUnit());
							medicationValue.setTextColor(getResources().getColor(R.color.ilink_white));
							viewHolder.ll_medicationview.addView(v);
						}													
					}else
					{
						// Without linked medications, the activity row keeps WRAP_CONTENT heights,
						// unlike the other types.
						viewHolder.ll_medicationview.setVisibility(View.GONE);
						ViewGroup.LayoutParams params=viewHolder.label_time.getLayoutParams();
						params.height=ViewGroup.LayoutParams.WRAP_CONTENT;
						viewHolder.label_value_1.setLayoutParams(params);
						viewHolder.label_value_2.setLayoutParams(params);
						viewHolder.label_time.setLayoutParams(params);
					}
				} 
				
				
				
				else if (listItem instanceof SleepMeasurements) {
					viewHolder.breadunit_image.setVisibility(View.GONE);
					viewHolder.insulin_image.setVisibility(View.GONE);
					viewHolder.hbA1c_image.setVisibility(View.GONE);
					viewHolder.hbA1c_layout.setVisibility(View.GONE);
					viewHolder.insulin_layout.setVisibility(View.GONE);
					viewHolder.breadunit_layout.setVisibility(View.GONE);
					viewHolder.label_value_2.setVisibility(View.VISIBLE);
					viewHolder.label_glucose_image.setVisibility(View.GONE);
					Log.e("SleepMeasurements","SleepMeasurements ,  Position => " + position);

					viewHolder.label_measurement_type
							.setImageResource(R.drawable.diary_sleeping_man);

					// Total sleep minutes are shown as HH:MM in both the time label and the first
					// value; light sleep minutes go in the second value.
					int mTotalSleepValue = ((SleepMeasurements) listItem).getTotalSleep();
					String deepSleepValue = convertMinutesIntoTime(mTotalSleepValue);

					viewHolder.label_time.setText(deepSleepValue);
					viewHolder.label_value_1.setText(deepSleepValue);
					viewHolder.label_value_2.setText(
					((SleepMeasurements) listItem).getLightSleep() + " min");
					
					
					/* Medication related */
					ArrayList<Medication> poMed = new ArrayList<Medication>();
					// Sleep medications come from the sleep helper by sleep master id.
					poMed = sleepHelper.getMedicationData( ((SleepMeasurements) listItem).getSleepMasterId() );
					
					if ( poMed != null && poMed.size() > 0)
					{
						viewHolder.ll_medicationview.setVisibility(View.VISIBLE);
						ViewGroup.LayoutParams params=viewHolder.label_time.getLayoutParams();
						params.height=ViewGroup.LayoutParams.WRAP_CONTENT;
						viewHolder.label_value_1.setLayoutParams(params);
						viewHolder.label_value_2.setLayoutParams(params);
						viewHolder.label_time.setLayoutParams(params);
						LayoutInflater layoutInflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
						
						viewHolder.ll_medicationview.removeAllViews();
						for(int i = 0; i < poMed.size(); i++)
						{
							View v = layoutInflater.inflate(R.layout.diary_medication_item_list,null);
							ImageView imageview = (ImageView) v.findViewById(R.id.label_medication_icon);				
							imageview.setImageResource(R.drawable.medication);					
							TextView medicationName= (TextView) v.findViewById(R.id.label_medication_data_1);				
							medicationName.setText(poMed.get(i).getMedicationName());
							
							medicationName.setTextColor(getResources().getColor(R.color.ilink_white));	
							TextView medicationValue= (TextView) v.findViewById(R.id.label_medication_data_2);					
							medicationValue.setText(poMed.get(i).getDoseValue()+" "+poMed.get(i).getDoseUnit());
							medicationValue.setTextColor(getResources().getColor(R.color.ilink_white));	
							viewHolder.ll_medicationview.addView(v);
						}													
					}else
					{
						viewHolder.ll_medicationview.setVisibility(View.GONE);
						ViewGroup.LayoutParams params=viewHolder.label_time.getLayoutParams();
						params.height=ViewGroup.LayoutParams.MATCH_PARENT;
						viewHolder.label_value_1.setLayoutParams(params);
						viewHolder.label_value_2.setLayoutParams(params);
						viewHolder.label_time.setLayoutParams(params);
					}
				}
				else if (listItem instanceof MedicationTaken) 
				{
					// Medication-taken rows show the name and the strength with its unit; they
					// have no linked medication list and always use full-height labels.
					viewHolder.breadunit_image.setVisibility(View.GONE);
					viewHolder.insulin_image.setVisibility(View.GONE);
					viewHolder.hbA1c_image.setVisibility(View.GONE);
					viewHolder.hbA1c_layout.setVisibility(View.GONE);
					viewHolder.insulin_layout.setVisibility(View.GONE);
					viewHolder.breadunit_layout.setVisibility(View.GONE);
					viewHolder.label_value_2.setVisibility(View.VISIBLE);
					viewHolder.label_glucose_image.setVisibility(View.GONE);
					Log.e("MedicationMeasurements","MedicationMeasurements ,  Position => " + position);
					viewHolder.label_measurement_type.setImageResource(R.drawable.medication);
					
					String time = ((MedicationTaken) listItem).getMedicationTime();
					Log.e("time", time);
					if(Constants.TIME_FORMAT.startsWith("24"))
					{
						SimpleDateFormat simpleDateFormat =
								new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						SimpleDateFormat mDateFormat=	new SimpleDateFormat("HH:mm");

						Log.e("inside24", "inside24");

						try 
						{
							Date convertedDate = simpleDateFormat.parse(time);
							String parseTime=mDateFormat.format(convertedDate);
							Log.e("parseTime", parseTime);
							viewHolder.label_time.setText(""+parseTime);

						}
						catch (ParseException e) 
						{
							e.printStackTrace();
						}

					}
					else if(Constants.TIME_FORMAT.startsWith("12"))
					{

						Log.e("inside12", "inside12");

						SimpleDateFormat simpleDateFormat =
								new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						SimpleDateFormat mDateFormat=	new SimpleDateFormat("hh:mm a");

						try {
							Date convertedDate = simpleDateFormat.parse(time);
							String parseTime=mDateFormat.format(convertedDate);
							Log.e("parseTime", parseTime);
							viewHolder.label_time.setText(parseTime+"");
						} catch (ParseException e) {
							e.printStackTrace();
						}				
					}
					
					viewHolder.label_value_1.setText(((MedicationTaken) listItem).getMedicationName()+"");
					viewHolder.label_value_2.setText(((MedicationTaken) listItem).getStrength() + " "+((MedicationTaken) listItem).getStrengthUnit());
					
					ViewGroup.LayoutParams params=viewHolder.label_time.getLayoutParams();
					params.height=ViewGroup.LayoutParams.MATCH_PARENT;
					viewHolder.label_value_1.setLayoutParams(params);
					viewHolder.label_value_2.setLayoutParams(params);
					viewHolder.label_time.setLayoutParams(params);
				}
			}
			return convertView;
		}

	}

	/**
	 * Splits minutes into hours and minutes and pads a single digit with one zero, so 135 gives
	 * 02:15 and 605 gives 10:05.
	 */
	private String convertMinutesIntoTime(int sleepValue) {
		int hour=sleepValue/60;
		int minute=sleepValue%60;
		
		String currentHour=String.valueOf(hour);
		String currentMinute=String.valueOf(minute);
		
		if(currentHour.length()!=2)
		{
			currentHour="0"+currentHour;
		}
		if(currentMinute.length()!=2)
			{
			currentMinute="0"+currentMinute;
			}
		return currentHour+":"+currentMinute;
	}

	/**
	 * Combines the per-date adapters into one list in which each section is one header row
	 * followed by that date's records. Positions are resolved by walking the sections in insertion
	 * order and subtracting each section's size, its count plus one.
	 */
	private class SeparatedListAdapter extends BaseAdapter 
	{

		/**
		 * Keyed by header title; LinkedHashMap keeps insertion order, and that order is the
		 * display order.
		 */
		public Map<String, ListAdapter> sections = new LinkedHashMap<String, ListAdapter>();
		/**
		 * View type of header rows; record rows use types from 1 up.
		 */
		public final static int TYPE_SECTION_HEADER = 0;

		public SeparatedListAdapter(Context context) {
			// Replaces the fragment's headers field, so the headers belong to the adapter created
			// last.
			headers = new ArrayAdapter<String>(context,	R.layout.diary_date_header);
		}
		/**
		 * Replaces the whole section map and redraws the list; the headers list is left unchanged.
		 */
		public void setData(Map<String, ListAdapter> sections) {
			this.sections = sections;
			notifyDataSetChanged();
		}
		public Map<String,ListAdapter> getSectionDataMap() {
			return sections;
		}
		/**
		 * Converts the yyyy-MM-dd key to a header title, appends it to headers and stores the
		 * adapter under it. headers and sections gain one entry each, which keeps header index and
		 * section number aligned as long as titles are not repeated.
		 */
		public void addSection(String section, ListAdapter separatedListAdapter) {
			SimpleDateFormat dateformate1 = new SimpleDateFormat("yyyy-MM-dd");
		    SimpleDateFormat outformat1 = new SimpleDateFormat("dd MMMM yyyy");
		    Date d1 = null;
			try {
				d1 = dateformate1.parse(section);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			String outputText1 = outformat1.format(d1);
			
			headers.add(outputText1);
			sections.put(outputText1, separatedListAdapter);
		}

		/**
		 * Example with two sections of 2 and 3 records: position 0 is the first header and returns
		 * an empty list, and position 1 returns section 0 with its record 0. Position 3 lands on
		 * the second header, and position 4 returns section 1 with its record 0. Positions past
		 * the end return null.
		 */
		@Override
		public Object getItem(int position) 
		{
			int sectionNo = 0;
			for (Object section : this.sections.keySet()) 
			{
				ListAdapter separatedListAdapter = sections.get(section);
				int size = separatedListAdapter.getCount() + 1;

				// check if position inside this section
				if (position == 0)
					return new ArrayList<Object>();	
				if (position < size) 
				{
					List<Object> objectToReturn = new ArrayList<Object>();
					objectToReturn.add(Integer.valueOf(sectionNo));
					objectToReturn.add(separatedListAdapter.getItem(position - 1));
					return objectToReturn;
				}

				// otherwise jump into next section
				position -= size;
				sectionNo++;
			}
			return null;
		}

		/**
		 * Example: sections of 2 and 3 records give 3 + 4 = 7 rows.
		 */
		@Override
		public int getCount() {
			// total together all sections, plus one for each section header
			int total = 0;
			for (ListAdapter separatedListAdapter : this.sections.values())
				total += separatedListAdapter.getCount() + 1;
			return total;
		}

		/**
		 * One type for headers plus each section's count. The per-date adapters use the single
		 * type that BaseAdapter reports by default, so three sections give 4 types.
		 */
		@Override
		public int getViewTypeCount() {
			// assume that headers count for one we add to each adapter's count
			// of the viewTypeCount to allow it to have its own sections ordered
			// by section then position
			int total = 1;
			for (ListAdapter separatedListAdapter : this.sections.values())
				total += separatedListAdapter.getViewTypeCount();
			return total;
		}

		/**
		 * Headers return 0. A record row returns the running type base plus its adapter's type, so
		 * records in section 0 get 1 and records in section 2 get 3. A position past the end
		 * returns -1.
		 */
		@Override
		public int getItemViewType(int position) {
			int type = 1;
			for (Object section : this.sections.keySet()) {
				ListAdapter separatedListAdapter = sections.get(section);
				int size = separatedListAdapter.getCount() + 1;
				// check if position inside this section
				if (position == 0)
					return TYPE_SECTION_HEADER;
				if (position < size)
					return type + separatedListAdapter.getItemViewType(position - 1);
				// otherwise jump into next section
				position -= size;
				type += separatedListAdapter.getViewTypeCount();
			}

			return -1;
		}

		/**
		 * Header rows cannot be selected or clicked; record rows can.
		 */
		@Override
		public boolean isEnabled(int position) {   // section headers are not clickable

			return (getItemViewType(position) != TYPE_SECTION_HEADER);
		}


		/**
		 * Header rows come from the headers adapter at the section's index, and record rows from
		 * the section's ListAdapter with their position inside the section; the section number is
		 * passed along.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			int sectionnum = 0;
			for (Object section : this.sections.keySet()) {
				ListAdapter separatedListAdapter = sections.get(section);
				int size = separatedListAdapter.getCount() + 1;

				// check if position inside this section
				if (position == 0) {
					return headers.getView(sectionnum, convertView, parent);
				}
				if (position < size) {
					return separatedListAdapter.getView(sectionnum, position - 1,
							convertView, parent);
				}

				// otherwise jump into next section
				position -= size;
				sectionnum++;
			}

			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	}
	
	/**
	 * Cached child views of one diary row, shared by every record type that the row may show after
	 * recycling.
	 */
	private class ViewHolder
	{


		public ImageView label_glucose_image;
		public TextView txtDeviceName;
		public TextView label_txtDate;
		public TextView label_time;
		public ImageView label_measurement_type;
		public TextView label_value_1;
		public TextView label_value_2;
		
		
		public TextView insulin_data;
		public TextView breadunit_data;
		public TextView hbA1c_data;
		
		public LinearLayout insulin_layout;
		public LinearLayout breadunit_layout;
		public LinearLayout hbA1c_layout;		
		
		public TextView hba1c_label;
		public TextView insulin_label;
		public TextView breadunit_label;		
		
		public ImageView insulin_image;
		public ImageView hbA1c_image;
		public ImageView breadunit_image;
		
		public LinearLayout ll_medicationview;
	
	}
	
	/**
	 * Opens the calendar as a dialog on the current month, then marks the diary dates once its
	 * view is created.
	 */
	void openCalander() 
	{
		dialogCaldroidFragment = new CaldroidFragment();
		dialogCaldroidFragment.setCaldroidListener(listener);
		// Setup arguments
		Bundle args = new Bundle();
		// Calendar.MONTH counts from 0, so 1 is added to pass the month number from 1 to 12.
		Calendar cal = Calendar.getInstance();
		
		// Setup dateTime
		args.putInt("month", cal.get(Calendar.MONTH) + 1);
		args.putInt("year", cal.get(Calendar.YEAR));
		
		args.putBoolean("enableSwipe", true);
		args.putBoolean("sixWeeksInCalendar", false);
		args.putBoolean("squareTextViewCell", true);
		args.putBoolean("enableClickOnDisabledDates", false);
		args.putInt("themeResource",R.style.CaldroidDefault);
		
		dialogCaldroidFragment.setArguments(args);
		dialogCaldroidFragment.show(getActivity().getSupportFragmentManager(),dialogTag);
	}

	/**
	 * Handles calendar events: picking a diary date moves the list to it, and creating the view
	 * highlights every date that has entries.
	 */
	final CaldroidListener listener = new CaldroidListener() {
        @Override
        public void onSelectDate(Date date, View view) {
        	 // The picked date is formatted as a sectionList key; a date without entries leaves
        	 // the list as it is.
        	 SimpleDateFormat dateformate = new SimpleDateFormat("yyyy-MM-dd");
        	 String datenow =dateformate.format(date);
        	    
        	    if(sectionList.contains(datenow)) {
	    		    // Example with 12 dates and the pick at index 9: 9 + 4 is 13, not below 12, so
	    		    // endIndex is clamped to 11; a pick at index 2 gives endIndex 6.
	    		    startIndex = sectionList.indexOf(datenow);
	    		    if (startIndex + CONSTANT_ITEMS < sectionList.size()) {
	    		    	endIndex = startIndex + CONSTANT_ITEMS;	    		    	
	    		    } else {
	    		    	endIndex = sectionList.size() - 1;
	    		    }
	    		    // The list is rebuilt from the picked date with isClearList true, so the
	    		    // picked date becomes the first header.
	    		    isDateSelectFromCal = true;
		    		setDateWiseData(startIndex, endIndex, isScrollingBottom, true); //true means clear list and add data to list
        	    }
        	    // The dialog closes after any pick, with or without entries for that date.
        	    dialogCaldroidFragment.dismiss();
        }
 
        @Override
        public void onChangeMonth(int month, int year) {
                String text = "month: " + month + " year: " + year;
                
        }
 
        @Override
        public void onLongClickDate(Date date, View view) {

        }
 
        // Every sectionList date gets the bordered background and the black text color; date4j's
        // DateTime reads the yyyy-MM-dd key, and CalendarHelper converts it to a Date for the
        // calendar.
        @Override
        public void onCaldroidViewCreated() {
        	// highlight the dates that have diary entries
        	for (int i = 0; i < sectionList.size(); i++) {
        		dialogCaldroidFragment.setBackgroundDrawableForDate(getActivity().getResources().getDrawable(R.drawable.blue_border_blue_bg),
						CalendarHelper.convertDateTimeToDate(new DateTime(sectionList.get(i))));
        		dialogCaldroidFragment.setTextColorForDate(R.color.caldroid_black, CalendarHelper.convertDateTimeToDate(new DateTime(sectionList.get(i))));
        	}
           
        }
    };

}
