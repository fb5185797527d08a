/*
 * Lets the user pick a date format from a lookup list and saves the choice when the screen closes.
 * onCreate loads the format rows for the current language, shows them under one header through
 * SeparatedListAdapter, and checks the row that matches the user's stored setting. A click only
 * marks a row and records its value in dateFormat and flag. Nothing is written until finish, which
 * updates the Settings row, sets Constants.DATE_FORMAT, queues a JSON copy of the row in
 * SynchronizationQueue and, for a non-guest user with internet, starts an upload.
 */
package com.obbetia.connect.healthmanager.settings;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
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

public class DateFormatListScreen extends BaseActivity {
	private List<String> sectionList = new ArrayList<String>();
	private List<ListItem> dateFormatItemList = new ArrayList<ListItem>();
	private ListAdapter dateFormatListAdapter = null;
	private SeparatedListAdapter separatedListAdapter;
	private ListView listView = null;
	private String TAG = DateFormatListScreen.class.getSimpleName();
	private String dateFormat = null;
	/**
	 * Set by a click and read by finish, so the database is touched only when the user picked a
	 * row during this visit; finish clears it again after saving.
	 */
	private boolean flag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_system_setting_list);

		// Must run before the adapter is built, because it replaces dateFormatItemList with a new
		// list. The adapter keeps a reference to whichever list exists when it is constructed, so
		// selections made later through dateFormatItemList show up in the rows.
		prepereItemList();
		dateFormatListAdapter = new ListAdapter(DateFormatListScreen.this, R.layout.list_item_new_checkbox, dateFormatItemList);
		separatedListAdapter = new SeparatedListAdapter(this);
		for (String section : sectionList) {
			separatedListAdapter.addSection(section, dateFormatListAdapter);
		}
		listView = (ListView) findViewById(R.id.systemSettingListView);
		listView.setAdapter(separatedListAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long duration) {
				// Position 0 is the section header, so list position x maps to item x-1; exactly
				// one item ends up selected. For example, a click at position 2 selects item 1 and
				// clears the others.
				for (int x = 1; x <= dateFormatItemList.size(); x++) {
					if (position == x) {
						dateFormatItemList.get(x - 1).selected = true;
					} else {
						dateFormatItemList.get(x - 1).selected = false;
					}
				}
				dateFormatListAdapter.notifyDataSetChanged();
				separatedListAdapter.notifyDataSetChanged();
				flag = true;
				// position is at least 1 here, because isEnabled makes the header row unclickable.
				dateFormat = dateFormatItemList.get(position - 1).value;
				Log.i(TAG, dateFormatItemList.get(position - 1).value);

			}
		});

		// Runs after both adapters exist, since it reads dateFormatListAdapter.data and refreshes
		// both adapters.
		setInitialData();
	}

	/**
	 * This method marks the user's stored date format as selected.
	 */
	private void setInitialData() {
		String selectUser = "";
		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
		selectUser = "Select * From Settings where UserId=" + Constants.USER_ID;
		Cursor userCursor = myDb.rawQuery(selectUser, null);
		// When the user has no Settings row, no row is checked from stored data.
		if (userCursor.getCount() != 0 && userCursor.moveToFirst()) {
			List<ListItem> arlst = dateFormatListAdapter.data;

			for (int i = 0; i < arlst.size(); i++) {
				ListItem d = arlst.get(i);
				// The stored DateFormat is compared with each item's Value, and the break keeps
				// only the first match.
				if (d.value.equals(userCursor.getString(userCursor.getColumnIndex("DateFormat")))) {
					dateFormatItemList.get(i).selected = true;
					dateFormatListAdapter.notifyDataSetChanged();
					separatedListAdapter.notifyDataSetChanged();
					break;
				}
			}
		}
		userCursor.close();
		// Each openDatabase call in this class is paired with a closeDatabase call once the cursor
		// is closed.
		DatabaseManager.getInstance().closeDatabase();
	}

	private void prepereItemList() {
		sectionList = new ArrayList<String>();
		sectionList.add(getResources().getString(R.string.Settings_lbl_DateFormat));
		dateFormatItemList = getDateFormatList();
	}

	private ArrayList<ListItem> getDateFormatList() {
		ArrayList<ListItem> data = new ArrayList<DateFormatListScreen.ListItem>();
		String currentLocale = Constants.LANGUAGE;
		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
		String[] columns = new String[] { "Value", "DisplayText" };
		// Only non-deleted rows of lookup group 4 are read. The culture is compared
		// case-insensitively against the bound language argument, and rows come back in ascending
		// Sequence order.
		String where = "LookupMasterId=" + "4" + " AND " + "IsDeleted" + "=0" + " AND " + "UPPER(" + "Culture" + ")=UPPER(?)";
		Cursor cursor = myDb.query("LookupDetails", columns, where, new String[] { currentLocale }, null, null, "Sequence" + " ASC");
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				ListItem listItem = new ListItem();
				listItem.text = cursor.getString(cursor.getColumnIndex("DisplayText"));
				String value = cursor.getString(cursor.getColumnIndex("Value"));
				if (value.equalsIgnoreCase(currentLocale)) {
					listItem.selected = true;
				} else {
					listItem.selected = false;
				}
				listItem.value = value;
				data.add(listItem);
				cursor.moveToNext();
			}
		}
		cursor.close();
		DatabaseManager.getInstance().closeDatabase();
		return data;
	}

	/**
	 * This method update date format in user desired format.
	 * @param selectedDateFormat
	 */
	private void updateDateFormat(String selectedDateFormat) {
		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
		String selectUser = "Select * from Settings Where UserId=" + Constants.USER_ID;
		Cursor userCursor = myDb.rawQuery(selectUser, null);
		int cnt = userCursor.getCount();
		Date currentDateTime = new Date();
		// Both stamps format the same Date. This formatter is switched to UTC for GlobalTime,
		// while the one built for UpdatedDate keeps the device's default time zone.
		SimpleDateFormat formatUTC = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", new Locale(Constants.SYS_LOCALE));
		formatUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
		if (cnt != 0 && userCursor.moveToFirst()) {
			String source = userCursor.getString(userCursor.getColumnIndex("Source"));
			// The new source keeps the stored Source from its first "SET" onward and puts the app
			// type/version and device id in front of it. If "SET" is absent, indexOf returns -1
			// and substring throws.
			String updatedSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + source.substring(source.indexOf("SET"), source.length());
			ContentValues SystemSetting_CV = new ContentValues();
			SystemSetting_CV.put("DateFormat", selectedDateFormat);
			SystemSetting_CV.put("UpdatedDate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", new Locale(Constants.SYS_LOCALE)).format(currentDateTime));// UPDATED_DATE
			SystemSetting_CV.put("GlobalTime", formatUTC.format(currentDateTime)); // GLOBAL_TIME
			SystemSetting_CV.put("UpdatedSource", updatedSource);// UPDATED_SOURCE
			myDb.update("Settings", SystemSetting_CV, "UserId=" + Constants.USER_ID, null);
		}
		// The in-memory format changes even when no Settings row existed to update.
		Constants.DATE_FORMAT = selectedDateFormat;
		userCursor.close();
		DatabaseManager.getInstance().closeDatabase();
		// Called after the database is closed. It reopens the database and reads the row again, so
		// the queued copy already contains the new DateFormat and timestamps.
		manageHistory();
		Constants.IS_NEW_TASK = true;
	}

	/**
	 * This method manage history of the date format setting.
	 */
	private void manageHistory() {
		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
		String selectUser = "Select * from Settings Where UserId=" + Constants.USER_ID;
		Cursor userCursor = myDb.rawQuery(selectUser, null);
		// The whole Settings row for the user is serialised to JSON and stored as RecordData, so
		// the sync upload can send it.
		String jsonRow = CommonDataHelper.getJSONString(this, userCursor);
		ContentValues historyData = new ContentValues();
		historyData.put("UserId", Constants.USER_ID);
		historyData.put("TableName", "Settings");
		historyData.put("RecordData", jsonRow);
		myDb.insert("SynchronizationQueue", null, historyData);
		userCursor.close();
		DatabaseManager.getInstance().closeDatabase();
	}

	/**
	 * This adapter class use for open date format screen list.
	 * @ClassName ListAdapter
	 */
	private class ListAdapter extends ArrayAdapter<ListItem> {
		private List<ListItem> data;
		private LayoutInflater inflater;

		public ListAdapter(Context context, int textViewResourceId, List<ListItem> objects) {
			super(context, textViewResourceId, objects);
			this.data = objects;
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * This is an overload, not ArrayAdapter's own getView. SeparatedListAdapter calls it with
		 * a position inside the section; the section argument is not used.
		 */
		public View getView(int section, int position, View convertView, ViewGroup parent) {
			final ListItem item = data.get(position);

			// A recycled row is reused as it is; only its label and checkbox are rebound below.
			if (convertView == null) {
				// Inflating the layout for the partial view
				convertView = inflater.inflate(R.layout.list_item_new_checkbox, null);
			}

			TextView lblLanguageName = (TextView) convertView.findViewById(R.id.lblLanguageName);
			CheckBox chkLanguage = (CheckBox) convertView.findViewById(R.id.chkLanguage);
			lblLanguageName.setText(item.text);
			chkLanguage.setChecked(item.selected);

			return convertView;
		}
	}

	/**
	 * This class use for maintain the user selected date format.
	 * @ClassName ListItem
	 */
	private class ListItem {
		public boolean selected;
		public String value;
		public String text;
	}

	/**
	 * This adapter class use for create date format list in separate list row.
	 * @ClassName SeparatedListAdapter
	 */
	private class SeparatedListAdapter extends BaseAdapter {

		public static final int TYPE_SECTION_HEADER = 0;
		/**
		 * Insertion order decides the order of sections on screen. Adding the same name twice
		 * would replace the adapter but still add a second header.
		 */
		public final Map<String, ListAdapter> sections = new LinkedHashMap<String, ListAdapter>();
		public final ArrayAdapter<String> headers;

		public SeparatedListAdapter(Context context) {
			headers = new ArrayAdapter<String>(context, R.layout.list_header);
		}

		public void addSection(String section, ListAdapter separatedListAdapter) {
			headers.add(section);
			sections.put(section, separatedListAdapter);
		}

		@Override
		public List<Object> getItem(int position) {

			List<Object> objectToReturn = new ArrayList<Object>();
			int sectionNo = 0;
			for (Object section : this.sections.keySet()) {
				ListAdapter separatedListAdapter = sections.get(section);
				int size = separatedListAdapter.getCount() + 1;

				// check if position inside this section
				if (position == 0)
					return objectToReturn;
				if (position < size) {
					objectToReturn.add(sectionNo);
					objectToReturn.add(separatedListAdapter.getItem(position - 1));
					return objectToReturn;
				}
				// otherwise jump into next section
				position -= size;
				sectionNo++;
			}
			return objectToReturn = null;
		}

		@Override
		public int getCount() {
			// total together all sections, plus one for each section header
			int total = 0;
			for (ListAdapter separatedListAdapter : this.sections.values())
				total += separatedListAdapter.getCount() + 1;
			// With one section of 3 items this gives 4: one header plus three rows.
			return total;
		}

		@Override
		public int getViewTypeCount() {
			// assume that headers count as one, then total all sections
			int total = 1;
			for (ListAdapter separatedListAdapter : this.sections.values())
				total += separatedListAdapter.getViewTypeCount();
			// Headers take type 0 and each section's types follow after it; one ArrayAdapter
			// section gives 1 + 1 = 2.
			return total;
		}

		@Override
		public int getItemViewType(int position) {
			// Section types start at 1, so no row can share type 0 with a header. A row in the
			// first section gets 1 plus its adapter's type.
			int type = 1;
			for (Object section : sections.keySet()) {
				ListAdapter separatedListAdapter = sections.get(section);
				int size = separatedListAdapter.getCount() + 1;

				if (position == 0)
					return TYPE_SECTION_HEADER;
				if (position < size)
					return type + separatedListAdapter.getItemViewType(position - 1);

				position -= size;
				type += separatedListAdapter.getViewTypeCount();
			}
			// -1 means the position is beyond every section.
			return -1;
		}

		@Override
		public boolean isEnabled(int position) {
			// Header rows are disabled, so the ListView never delivers clicks on them.
			return (getItemViewType(position) != TYPE_SECTION_HEADER);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int sectionnum = 0;
			for (Object section : sections.keySet()) {
				ListAdapter separatedListAdapter = sections.get(section);
				int size = separatedListAdapter.getCount() + 1;

				if (position == 0)
					return headers.getView(sectionnum, convertView, parent);
				if (position < size)
					return separatedListAdapter.getView(sectionnum, position - 1, convertView, parent);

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

	@Override
	public void finish() {
		// The activity is finished first, and the save below still runs within the same call.
		super.finish();
		Constants.IS_NEW_TASK = true;
		if (flag) {
			updateDateFormat(dateFormat);
			if (!Constants.IS_GUEST) {
				if (haveInternet()) {
					callSyncUploadRequest(Constants.activityContext);
				}
			}
			// Signals to other screens that the date format changed.
			Constants.isDateTimeFormatChange = true;
			flag = false;
		}
	}
}
