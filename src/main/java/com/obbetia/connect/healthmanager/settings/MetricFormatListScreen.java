/*
 * Shows the unit formats available for the current language as a single-choice checklist and saves
 * the one the user picks. onCreate loads the choices from the LookupDetails table into
 * metricItemList and wraps them in a ListAdapter that SeparatedListAdapter places under one header
 * row, then ticks the format saved in Settings. A tap only changes the shared ListItem flags and
 * remembers the chosen value. Nothing is written until finish: if a choice was made, it updates
 * the Settings row, queues a JSON copy of that row in SynchronizationQueue and may start an
 * upload.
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

public class MetricFormatListScreen extends BaseActivity {
	/**
	 * Holds the header titles, one per section; prepereSectionList fills it with a single entry,
	 * so the list has exactly one header.
	 */
	private List<String> sectionList	= new ArrayList<String>();
	/**
	 * The same list object is later held by metricListAdapter, so flags changed here show up in
	 * the adapter after notifyDataSetChanged.
	 */
	private List<ListItem> metricItemList	= new ArrayList<MetricFormatListScreen.ListItem>();
	private SeparatedListAdapter adapter;
	private ListAdapter metricListAdapter = null;
	private ListView listView = null;
	private String TAG = MetricFormatListScreen.class.getSimpleName();
	private String metricFormat = null;
	/**
	 * Set by a row tap and cleared in finish; it decides whether finish saves metricFormat at all.
	 */
	private boolean flag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_system_setting_list);

		// Must run before the ListAdapter is built, because it replaces metricItemList with a new
		// list; built earlier, the adapter would keep the old empty list.
		prepereSectionList();

		metricListAdapter = new ListAdapter(this, R.layout.list_item_new_checkbox, metricItemList);
		adapter = new SeparatedListAdapter(this);
		for (String section : sectionList) {
			adapter.addSection(section, metricListAdapter);
		}

		listView = (ListView) findViewById(R.id.systemSettingListView);
		listView.setAdapter(adapter);
		// With one section, list position p maps to metricItemList index p-1. Taps on the header
		// are not delivered, because isEnabled returns false for it.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position 0 is the section header, so list items start at 1
				for (int x = 1; x <= metricItemList.size();x++) {
					// Clears every other row so only one format is ticked; e.g. with three
					// formats, tapping position 2 leaves only index 1 selected.
					if(position == x) {
						metricItemList.get(x-1).selected = true;
					} else {
						metricItemList.get(x-1).selected = false;
					}

				}
				// Both adapters are notified, since the rows are drawn through the wrapping
				// SeparatedListAdapter.
				metricListAdapter.notifyDataSetChanged();
				adapter.notifyDataSetChanged();
				flag = true;
				metricFormat = metricItemList.get(position-1).value;
				Log.i(TAG, metricItemList.get(position-1).value);
			}
		});
		// Runs after the adapters exist, because it reads the rows through metricListAdapter.data
		// and refreshes both adapters.
		setInitialData();
	}

	private void setInitialData(){
		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
		///Getting current metric format
		String selectUser 	= "Select * From Settings where UserId="+Constants.USER_ID;
		Cursor userCursor 	= myDb.rawQuery(selectUser,null);
		if(userCursor.getCount()!=0) {
			if(userCursor.moveToFirst()){
				// metricListAdapter.data is the same list as metricItemList, so index i refers to
				// the same item in both.
				List<ListItem> arlst = metricListAdapter.data;
				for (int i=0;i<arlst.size();i++) {
					ListItem d = arlst.get(i);
					// Case-sensitive match against the saved MetricFormat; only the first equal
					// value is ticked, because the loop then breaks. With no Settings row for the
					// user, nothing changes.
					if(d.value.equals(userCursor.getString(userCursor.getColumnIndex("MetricFormat")))) {
						metricItemList.get(i).selected = true;
						metricListAdapter.notifyDataSetChanged();
						adapter.notifyDataSetChanged();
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
		sectionList.add(getResources().getString(R.string.Settings_lbl_UnitSelection));

		// Rows come from the database, while the header title comes from string resources.
		metricItemList = getUnitData(); 
	}
	
	private ArrayList<ListItem> getUnitData() {
		ArrayList<ListItem> data = new ArrayList<ListItem>();		
		String currentLocale = Constants.LANGUAGE;
		
		//Query for fetching list of unit formats those we have in lookup table
		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();

		String[] columns = {"Value", "DisplayText"};
		// Rows are matched on the current language without regard to case and returned in Sequence
		// order. An empty result gives an empty list and a list with only a header.
		String where = "LookupMasterId=6 AND UPPER(Culture)=UPPER(?)";
		Cursor cursor = myDb.query("LookupDetails", columns, where, new String[]{currentLocale}, null, null, "Sequence ASC");
		
		if(cursor.getCount() > 0) {
			cursor.moveToFirst();
			while(!cursor.isAfterLast())	{
				ListItem listItem = new ListItem();
				listItem.text = cursor.getString(cursor.getColumnIndex("DisplayText"));
				String value = cursor.getString(cursor.getColumnIndex("Value"));
				// A row starts ticked only when its Value equals the language code, ignoring case;
				// setInitialData may tick another row later.
				if(value.equalsIgnoreCase(currentLocale)) {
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
	 * Called from finish with the tapped value. Besides writing the database, it sets the shared
	 * Constants flags that other screens read.
	 */
	public void updateMetricFormat(String metricFormat) {		
		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
		
		String selectUser 	= "Select * from Settings Where UserId="+Constants.USER_ID;
		Cursor userCursor 	= myDb.rawQuery(selectUser,null);
		int updatedRecord 	= userCursor.getCount();
		
		Date currentDateTime 		= new Date();
		SimpleDateFormat formatUTC 	= new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS",new Locale(Constants.SYS_LOCALE) );
		formatUTC.setTimeZone(TimeZone.getTimeZone("UTC"));
		
		ContentValues SystemSetting_CV 	= null;
        String updatedSource = "";

		// With no Settings row, nothing is updated, but METRIC_FORMAT is still set and
		// manageHistory still queues a snapshot.
		if(updatedRecord != 0) {                   // if the settings record already exists in db, we are updating the same
		   if(userCursor.moveToFirst()) {
			   String metricFormatValue = userCursor.getString(userCursor.getColumnIndex("MetricFormat"));
			   // The two Constants flags are raised only when the stored format differs from the
			   // new one; picking the same format clears them.
			   if (!metricFormatValue.equals(metricFormat)) {
				   Constants.isMetricUnit = true;
				   Constants.isActivityGraphNeedToUpdate = true;
			   }
			   else {
				   Constants.isMetricUnit = false;
				   Constants.isActivityGraphNeedToUpdate = false;
			   }
			   String source = userCursor.getString(userCursor.getColumnIndex("Source"));
			   // Keeps the part of the stored Source from the first "SET" onward and puts the app
			   // type/version and device id in front. For example, a Source of "ABCSET9" becomes
			   // the prefix followed by "SET9".
			   updatedSource = (Constants.APP_TYPE_AND_VERSION) + (Constants.APP_DEVICE_ID) + source.substring(source.indexOf("SET"),source.length());

			   SystemSetting_CV = new ContentValues();
			   
			   SystemSetting_CV.put("MetricFormat",	metricFormat);
			   // UpdatedDate uses the device's default time zone. GlobalTime uses the same pattern
			   // formatted in UTC.
			   SystemSetting_CV.put("UpdatedDate",	(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS",new Locale(Constants.SYS_LOCALE))).format(currentDateTime));
			   SystemSetting_CV.put("GlobalTime",	formatUTC.format(currentDateTime));
			   SystemSetting_CV.put("UpdatedSource",	updatedSource);
			   
			   myDb.update("Settings", SystemSetting_CV, "UserId="+Constants.USER_ID, null);
		   }
		}
		
		Constants.METRIC_FORMAT = metricFormat;
		
		userCursor.close();
		DatabaseManager.getInstance().closeDatabase();
		// Runs after the update and after the database is closed, so the snapshot it reads already
		// holds the new format.
		manageHistory();
		Constants.IS_NEW_TASK = true;
	}

	/**
	 * Reads the user's Settings row again and stores it as JSON in SynchronizationQueue, tagged
	 * with the user id and the table name "Settings".
	 */
	private void manageHistory() {
		SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
		
		String selectUser 	= "Select * from Settings Where UserId="+Constants.USER_ID;
		Cursor userCursor 	= myDb.rawQuery(selectUser,null);		
		
		String jsonRow = CommonDataHelper.getJSONString(this, userCursor);
		
		ContentValues historyData = new ContentValues();
		historyData.put("UserId", Integer.valueOf(Constants.USER_ID));
		historyData.put("TableName", "Settings");
		historyData.put("RecordData", jsonRow);
		
		myDb.insert("SynchronizationQueue", null, historyData);
		userCursor.close();	
		DatabaseManager.getInstance().closeDatabase();
	}
	
	/**
	 * Wraps the shared ListItem list. Its three-argument getView overload is the one
	 * SeparatedListAdapter calls; the section argument is not used.
	 */
	private class ListAdapter extends ArrayAdapter<ListItem> {
		private LayoutInflater inflater;
		private List<ListItem> data;

		public ListAdapter(Context context, int textViewResourceId, List<ListItem> data) {
			super(context, textViewResourceId, data);
			this.data = data;
			inflater = (LayoutInflater) MetricFormatListScreen.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public View getView(int section, int position, View view, ViewGroup parent) {
			ListItem item = data.get(position);

			// Reuses a recycled row when one is given and only inflates a new one otherwise; the
			// label and checkbox are reset either way.
			if(view == null) {
				view = inflater.inflate(R.layout.list_item_new_checkbox, null);
			}

			TextView lblLanguageName = (TextView)   view.findViewById(R.id.lblLanguageName);
			CheckBox chkLanguage 	 = (CheckBox)   view.findViewById(R.id.chkLanguage);

			lblLanguageName.setText(item.text);
			chkLanguage.setChecked(item.selected);

			return view;
		}
	}

	/**
	 * Merges several adapters into one list. Each section takes adapter.getCount()+1 positions:
	 * one header followed by its rows. For example, one section with three formats gives positions
	 * 0 (header) to 3, where position 3 is row index 2.
	 */
	private class SeparatedListAdapter extends BaseAdapter {
		public final Map<String,ListAdapter> sections = new LinkedHashMap<String,ListAdapter>();
	    public final ArrayAdapter<String> headers;
	    public final static int TYPE_SECTION_HEADER = 0;

	    public SeparatedListAdapter(Context context) {
	    	headers = new ArrayAdapter<String>(context,R.layout.list_header);
	    }

	    public void addSection(String section, ListAdapter adapter) {
	    	headers.add(section);
	    	sections.put(section, adapter);
	    }

		/**
		 * Returns an empty list for a header, [section number, item] for a row, and null past the
		 * end. Positions are shifted down section by section until one fits.
		 */
		public List<Object> getItem(int position) {
			List<Object> objectToReturn = new ArrayList<Object>();
			int sectionNo = 0;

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

				position -= size;
				sectionNo++;
	    	}
			return null;
	    }

	    public int getCount() {
		    int total = 0;
		    for (ListAdapter adapter : sections.values())
		        total += adapter.getCount() + 1;
		    return total;
	    }

		/**
		 * One type for headers plus each child's type count; with one ArrayAdapter child this
		 * gives 2.
		 */
		public int getViewTypeCount() {
		    int total = 1;
		    for (ListAdapter adapter : sections.values())
		        total += adapter.getViewTypeCount();
		    return total;
		}

		/**
		 * Headers are type 0. Row types start at 1 and are offset by the type counts of earlier
		 * sections, so they never clash with the header type. A position past the end gives -1.
		 */
		public int getItemViewType(int position) {
		    int type = 1;
		    for (Object section : this.sections.keySet()) {
		        ListAdapter adapter = sections.get(section);
		        int size = adapter.getCount() + 1;

		        if (position == 0)
		            return TYPE_SECTION_HEADER;

		        if (position < size)
		            return type + adapter.getItemViewType(position - 1);

		        position -= size;
		        type += adapter.getViewTypeCount();
		    }
		    return -1;
		}

		public boolean isEnabled(int position) {
			  return (getItemViewType(position) != TYPE_SECTION_HEADER);
		}

		/**
		 * Headers are drawn by the headers adapter using the section number as its position, and
		 * rows by the child adapter's overload using the local row index.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			int sectionnum = 0;
			for (Object section : this.sections.keySet()) {
			    ListAdapter adapter = sections.get(section);
			    int size = adapter.getCount() + 1;

			    if (position == 0)
			    	return headers.getView(sectionnum, convertView, parent);

			    if (position < size)
			    	return adapter.getView(sectionnum, position - 1, convertView, parent);

				position -= size;
				sectionnum++;
			}
			return null;
		}

		public long getItemId(int position) {
			return position;
		}
	}

	/**
	 * text is the label shown, value is the code that is stored, and selected drives the checkbox.
	 */
	private class ListItem {
		public String text;
		public boolean selected;
		public String value;
	}
	
	/**
	 * Saving happens here rather than on tap, so every way of leaving the screen through finish
	 * stores the last choice.
	 */
	@Override
	public void finish() {
		super.finish();
		Constants.IS_NEW_TASK = true;
		if(flag) {
			updateMetricFormat(metricFormat);
			// Uploads only for non-guest users who have a connection; otherwise the queued
			// snapshot stays in SynchronizationQueue.
			if(!Constants.IS_GUEST && haveInternet()) {
				callSyncUploadRequest(Constants.activityContext);
			}
			flag = false;
		}
	}
}
