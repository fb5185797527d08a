/*
 * Shows a one-section settings list where the user ticks Sunday or Monday as the first day of the
 * week. onCreate builds the two items, wraps them under one header in SeparatedListAdapter, and
 * preselects the day stored in the Settings row for Constants.USER_ID. A tap marks that day, sets
 * flag and rebuilds weekly averages in a background DatabaseTask. The Settings row is written only
 * in finish, which then queues the row as JSON in SynchronizationQueue and may start a sync
 * upload. firstDayWeek and flag carry the choice from the click handler to finish.
 */
package com.obbetia.connect.healthmanager.settings;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.BlutDruckDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GewichtDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GlucoseDataHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.util.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class FirstDayofWeekListScreen extends BaseActivity {

	private SeparatedListAdapter separatedListAdapter;
	/**
	 * Both lists are replaced in prepereSectionList, which must run before the adapters are built
	 * so they wrap the new lists.
	 */
	private List<String> sectionList = new ArrayList<String>();
	private List<ListItem> firstDayofWeekItemList = new ArrayList<ListItem>();
	/**
	 * Holds the same list object as firstDayofWeekItemList, so setting selected on an item changes
	 * what this adapter draws after notifyDataSetChanged.
	 */
	private ListAdapter firstDayofWeekListAdapter = null;
	private ListView listView = null;
	private String TAG = FirstDayofWeekListScreen.class.getSimpleName();
	/**
	 * Text of the last tapped item, later compared with R.string.sunday to choose 0 or 1.
	 */
	private String firstDayWeek = null;
	private GewichtDataHelper gewichtDataHelper = null;
	private BlutDruckDataHelper blutDruckDataHelper = null;
	private GlucoseDataHelper glucoseDataHelper = null;
	/**
	 * True once a day has been tapped and not yet saved; finish checks it to decide whether to
	 * write Settings.
	 */
	private boolean flag = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_system_setting_list);

		prepereSectionList();
		firstDayofWeekListAdapter = new ListAdapter(this,
				R.layout.list_item_new_checkbox, firstDayofWeekItemList);
		separatedListAdapter = new SeparatedListAdapter(this);
		// With one section the positions are 0 for the header, 1 for Sunday and 2 for Monday.
		for (String section : sectionList) {
			separatedListAdapter.addSection(section, firstDayofWeekListAdapter);
		}
		
		listView = (ListView) findViewById(R.id.systemSettingListView);
		listView.setAdapter(separatedListAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long duration) {
				// position 0 is the section header, so items start at 1
				for (int x = 1; x <= firstDayofWeekItemList.size(); x++) {
					// Every other item is cleared so only one checkbox stays ticked; position 2
					// selects Monday (index 1) and clears Sunday.
					if (position == x) {
						firstDayofWeekItemList.get(x - 1).selected = true;
					} else {
						firstDayofWeekItemList.get(x - 1).selected = false;
					}
				}
				firstDayofWeekListAdapter.notifyDataSetChanged();
				separatedListAdapter.notifyDataSetChanged();
				flag = true;
				// Position is never 0 here because isEnabled makes the header unclickable, so
				// position - 1 is a valid index.
				firstDayWeek = firstDayofWeekItemList.get(position - 1).text;
				// Each tap starts a new task on the serial executor, so tasks run one after another.
				// recalculateWeeklyAverages sets Constants.FIRST_DAY_OF_WEEK from firstDayWeek, and
				// updateFirstDayofWeek writes the value derived from the chosen day.
				new DatabaseTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
				Log.i(TAG, firstDayofWeekItemList.get(position - 1).text);
			}
		});
		// Runs after the adapter is attached, so its notifyDataSetChanged calls refresh the
		// visible rows.
		setInitialData();
	}

	/**
	 * Method to select the stored first day of week in the list
	 */
	private void setInitialData() {
		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
		String selectUser = "Select * From Settings where UserId="
				+ Constants.USER_ID;
		Cursor userCursor = myDb.rawQuery(selectUser, null);
		userCursor.moveToFirst();
		String day;
		// A stored 0 maps to Sunday and any other value to Monday, matching the 0 or 1 written by
		// updateFirstDayofWeek.
		if (userCursor.getInt(userCursor.getColumnIndex("FirstDayOfWeek")) == 0)
			day = getResources().getString(R.string.sunday);
		else
			day = getResources().getString(R.string.monday);
		if (userCursor.getCount() != 0) {
			if (userCursor.moveToFirst()) {
				List<ListItem> arlst = firstDayofWeekListAdapter.data;
				for (int i = 0; i < arlst.size(); i++) {
					ListItem d = arlst.get(i);
					// Matches on the displayed text, so the labels and this lookup must come from
					// the same string resources.
					if (d.text.equals(day)) {
						firstDayofWeekItemList.get(i).selected = true;
						firstDayofWeekListAdapter.notifyDataSetChanged();
						separatedListAdapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}
		userCursor.close();
		DatabaseManager.getInstance().closeDatabase();
	}

	private void prepereSectionList() {
		sectionList = new ArrayList<String>();
		sectionList.add(getResources().getString(
				R.string.Settings_lbl_FirstDayOfWeek));
		// Sunday is added before Monday, so list indexes 0 and 1 line up with the stored values 0
		// and 1.
		firstDayofWeekItemList = getFirstDayofWeekList();
	}

	/**
	 * Method to get initial data of First day of week
	 */
	private ArrayList<ListItem> getFirstDayofWeekList() {
		ArrayList<ListItem> data = new ArrayList<ListItem>();

		ListItem listItem = new ListItem();
		listItem.text = getResources().getString(R.string.sunday);
		data.add(listItem);

		ListItem listItem1 = new ListItem();
		listItem1.text = getResources().getString(R.string.monday);
		data.add(listItem1);
		return data;
	}

	/**
	 * Method to update First Day of Week.
	 */

	private void updateFirstDayofWeek(String selectedFirstDay) {
		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
		String selectUser = "Select * from Settings Where UserId="
				+ Constants.USER_ID;
		Cursor userCursor = myDb.rawQuery(selectUser, null);

		int updatedCnt = userCursor.getCount();
		String updatedSource, source;
		Date currentDateTime = new Date();
		SimpleDateFormat formatUTC = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss.SSS", new Locale(Constants.SYS_LOCALE));
		formatUTC.setTimeZone(TimeZone.getTimeZone("UTC"));

		// With no Settings row for the user nothing is updated, but manageHistory below still
		// queues a record.
		if (updatedCnt != 0) {
			if (userCursor.moveToFirst()) {
				source = userCursor.getString(userCursor.getColumnIndex("Source"));
				// Keeps the old Source from its first "SET" onward behind the current app and
				// device ids; for a Source of "XSET2" the kept tail is "SET2". Source must contain
				// "SET".
				updatedSource = Constants.APP_TYPE_AND_VERSION
						+ Constants.APP_DEVICE_ID
						+ source.substring(source.indexOf("SET"),
								source.length());

				ContentValues SystemSetting_CV = new ContentValues();
				// The value written is derived from selectedFirstDay: 0 for Sunday and 1 for
				// Monday.
				SystemSetting_CV.put("FirstDayOfWeek",
						selectedFirstDay.equals(getResources().getString(R.string.sunday)) ? 0 : 1);
				// UpdatedDate uses the device's default time zone while GlobalTime uses UTC; both
				// format the same instant, currentDateTime.
				SystemSetting_CV
						.put("UpdatedDate",new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", new Locale(Constants.SYS_LOCALE)).format(currentDateTime));
				SystemSetting_CV.put("GlobalTime",formatUTC.format(currentDateTime));
				SystemSetting_CV.put("UpdatedSource", updatedSource);
				
				myDb.update("Settings", SystemSetting_CV, "UserId="+ Constants.USER_ID, null);
			}
		}
		userCursor.close();
		DatabaseManager.getInstance().closeDatabase();
		
		/* manage history */
		manageHistory();
		
		Constants.IS_NEW_TASK = true;
	}
	
	/**
	 * Method to manage history report 
	 */
	private void manageHistory() {
		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
		String selectUser = "Select * from Settings Where UserId="+ Constants.USER_ID;
		Cursor userCursor = myDb.rawQuery(selectUser, null);
		
		String jsonRow = CommonDataHelper.getJSONString(this, userCursor);
		
		ContentValues historyData = new ContentValues();
		historyData.put("UserId", Constants.USER_ID);
		historyData.put("TableName", "Settings");
		historyData.put("RecordData", jsonRow);
		// Each call appends one row to SynchronizationQueue, tagged with the user id and the table
		// name.
		myDb.insert("SynchronizationQueue", null, historyData);
		
		userCursor.close();
		DatabaseManager.getInstance().closeDatabase();
	}
	
	private void recalculateWeeklyAverages() 
	{
		gewichtDataHelper = new GewichtDataHelper(this);
		blutDruckDataHelper = new BlutDruckDataHelper(this);
		glucoseDataHelper = new GlucoseDataHelper(this);
		// The shared Constants.FIRST_DAY_OF_WEEK is set before the three helpers rebuild their
		// data.
		if (firstDayWeek.equals(getResources().getString(R.string.sunday))) {
			Constants.FIRST_DAY_OF_WEEK = 0;
		} else {
			Constants.FIRST_DAY_OF_WEEK = 1;
		}
		//weight
		gewichtDataHelper.deleteScaleMeasurementRecord(Constants.USER_ID);
		gewichtDataHelper.insertScaleWeeklyAverageOfUser(Constants.USER_ID);
		
		// BP
		blutDruckDataHelper.deleteBPWeeklyAverageOfUser(Constants.USER_ID);
		blutDruckDataHelper.insertBPWeeklyAverageOfUser(Constants.USER_ID);
		
		// Glucose
		glucoseDataHelper.deleteGlucoseWeeklyAverageOfUser(Constants.USER_ID);
		glucoseDataHelper.insertGlucoseWeeklyAverageOfUser(Constants.USER_ID);
	}
	
	/**
	 * Class to represent the list item.
	 * 
	 */
	private class ListItem {
		public boolean selected;
		public String text;
	}

	@Override
	public void finish() {
		super.finish();
		Constants.IS_NEW_TASK = true;
		// Only a tap since the last save triggers the write; resetting flag stops a second write
		// if finish runs again.
		if (flag) {
			updateFirstDayofWeek(firstDayWeek);
			// Guests and offline devices skip the upload; only the local update and the queue
			// entry happen.
			if (!Constants.IS_GUEST && haveInternet()) {
				callSyncUploadRequest(Constants.activityContext);
			}
			flag = false;
		}

	}

	/**
	 * Class to represent the adapter for the separate list with section
	 * header.
	 * 
	 * 
	 */
	private class SeparatedListAdapter extends BaseAdapter {
		/**
		 * LinkedHashMap keeps sections in insertion order, which the position walks below rely on.
		 */
		public final Map<String, ListAdapter> sections = new LinkedHashMap<String, ListAdapter>();
		public final ArrayAdapter<String> headers;
		/**
		 * Headers use type 0; item types are offset past it in getItemViewType.
		 */
		public final static int TYPE_SECTION_HEADER = 0;

		public SeparatedListAdapter(Context context) {
			headers = new ArrayAdapter<String>(context, R.layout.list_header);
		}

		public void addSection(String section, ListAdapter adapter) {
			headers.add(section);
			sections.put(section, adapter);
		}

		@Override
		public List<Object> getItem(int position) {

			// Returns [section index, item] for an item row, an empty list for a header, and null
			// past the end.
			int sectionNo = 0;
			List<Object> objectToReturn = new ArrayList<Object>();
			for (Object section : this.sections.keySet()) {
				ListAdapter adapter = sections.get(section);
				int size = adapter.getCount() + 1;
				if (position == 0) {
					return objectToReturn;
				}
				if (position < size) {
					objectToReturn.add(sectionNo);
					objectToReturn.add(adapter.getItem(position - 1));
					return objectToReturn;
				}
				// Each section spans its item count plus one header row, so the position is moved
				// into the next section's range.
				position -= size;
				sectionNo++;
			}
			return null;
		}

		@Override
		public int getCount() {
			int total = 0;
			for (ListAdapter adapter : sections.values()) {
				// Two items under one header give a count of 3.
				total += adapter.getCount() + 1;
			}
			return total;
		}

		@Override
		public int getViewTypeCount() {
			// One header type plus the child view type counts; with ArrayAdapter's single default
			// type the total is 2.
			int total = 1;
			for (ListAdapter adapter : sections.values()) {
				total += adapter.getViewTypeCount();
			}
			return total;
		}

		@Override
		public int getItemViewType(int position) {
			int type = 1;
			for (Object section : sections.keySet()) {
				ListAdapter adapter = sections.get(section);
				int size = adapter.getCount() + 1;

				if (position == 0) {
					return TYPE_SECTION_HEADER;
				}
				if (position < size) {
					// Item types start at 1 so they never equal the header type 0; here both days
					// get type 1.
					return type + adapter.getItemViewType(position - 1);
				}
				position -= size;
				type += adapter.getViewTypeCount();
			}
			return -1;
		}

		@Override
		public boolean isEnabled(int position) {

			// Header rows are not clickable, which keeps position 0 out of onItemClick.
			return (getItemViewType(position) != TYPE_SECTION_HEADER);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int sectionnum = 0;
			for (Object section : this.sections.keySet()) {
				ListAdapter adapter = sections.get(section);
				int size = adapter.getCount() + 1;

				if (position == 0) {
					// Because headers and items report different view types, convertView here is
					// either null or a header view.
					return headers
							.getView(sectionnum, convertView, parent);
				}
				if (position < size) {
					// Calls ListAdapter's four-argument getView, not the ArrayAdapter override.
					return adapter.getView(sectionnum, position - 1,
							convertView, parent);
				}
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
	 * Class to represent the list adapter for the each single element of
	 * separate list.
	 * 
	 * 
	 */
	private class ListAdapter extends ArrayAdapter<ListItem> {
		private List<ListItem> data;
		private LayoutInflater inflater;

		public ListAdapter(Context context, int textViewResourceId,
				List<ListItem> objects) {
			super(context, textViewResourceId, objects);
			// Stores the caller's list itself, so selection changes made outside the adapter show
			// up here.
			this.data = objects;
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public View getView(int section, int position, View convertView,
				ViewGroup parent) {
			// section is not used; position indexes data directly.
			ListItem listItem = data.get(position);

			if (convertView == null) {
				// A new row is inflated only when the ListView has no recycled row to pass in.
				convertView = inflater.inflate(R.layout.list_item_new_checkbox,
						null);
			}

			TextView lblLanguageName = (TextView) convertView
					.findViewById(R.id.lblLanguageName);
			CheckBox chkLanguage = (CheckBox) convertView
					.findViewById(R.id.chkLanguage);
			lblLanguageName.setText(listItem.text);
			chkLanguage.setChecked(listItem.selected);

			return convertView;
		}
	}

	/**
	 * Class to represent the database task.
	 */

	private class DatabaseTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// Any exception from the recalculation is logged and dropped, and the task still
			// returns null.
			try {
				recalculateWeeklyAverages();
			} catch (Exception e) {
				e.printStackTrace();
				Log.d(TAG, "DatabaseTask");
			}

			return null;
		}

	}

}
