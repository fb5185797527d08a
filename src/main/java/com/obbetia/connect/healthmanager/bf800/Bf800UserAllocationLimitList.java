/*
 * Lets the user pick one of three BF800 user detection limits and saves the choice when leaving
 * with back. The three rows are built from the stored limit in Constants.BF800DeviceConfiguration.
 * They are shown through SeparatedListAdapter, which puts a header row before each section's
 * ListAdapter rows. Tapping a row checks it, unchecks the others and records its limit in
 * currentDetactionLimit. On back, a changed limit is sent to the scale as a weight and body-fat
 * threshold pair and written to the database. BleApi event registration follows onResume and
 * onPause, and a scale disconnect closes the screen.
 */
package com.obbetia.connect.healthmanager.bf800;

import android.content.Context;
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

import com.obbetia.connect.healthmanager.Application.ApplicationMgmt;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.obbetia.connect.util.BaseActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.dalnenor.bleapi.enums.WeightThreshold;
import com.dalnenor.bleapi.events.Bf800DeviceDisconnected;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * BF800 User Allocation Limit List screen is used to display and set user detection limit settings.
 */

public class Bf800UserAllocationLimitList extends BaseActivity
{
	private static final String TAG = Bf800UserAllocationLimitList.class.getSimpleName() ;
	private Logger log=LoggerFactory.getLogger(Bf800UserAllocationLimitList.class);
	private BleApi mBleApi = null;
	/**
	 * Replaced by prepereSectionList, so anything that should share the row list must be created
	 * after that call.
	 */
	private List<String> sectionList = new ArrayList<String>();
	private List<UserAllocationLimit> userAllocationLimitList = new ArrayList<UserAllocationLimit>();
	private ListAdapter userAllocationLimitAdapter = null;
	private SeparatedListAdapter separatedListAdapter = null;
	private ListView allocationLimitListView = null;
	private DeviceDataHelper deviceDataHelper = null;
	/**
	 * Starts as the stored limit and changes when the user picks another row.
	 */
	private int currentDetactionLimit ;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bf800_user_allocation_limit_listview);	
		deviceDataHelper = new DeviceDataHelper(this) ;
		// Read before prepereSectionList because getUserAllocationLimitData uses it to decide
		// which row starts checked.
		currentDetactionLimit = Constants.BF800DeviceConfiguration.getUserDetectionLimits() ;
		try 
		{
			mBleApi = BleApi.getInstance(getApplicationContext());
			// Same transfer mode 1 as the user allocation screen while this screen is open.
			mBleApi.setScaleDataTransferMode(1);
		} 
		catch (BleNotEnableException e) 
		{
			log.error("Ble feature is not enabled : " + e.getMessage() );
			e.printStackTrace();
		} 
		catch (BleNotSupportedException e)
		{
			log.error("Ble feature is not supported : " + e.getMessage() );
			e.printStackTrace();
		}			

		prepereSectionList();        

		// The adapter wraps the list instance built by prepereSectionList; the click listener
		// reads the same field, so toggling items there changes what this adapter draws.
		userAllocationLimitAdapter = new ListAdapter(this,R.layout.list_item_new_checkbox, userAllocationLimitList);
		separatedListAdapter = new SeparatedListAdapter(this);

		// Only one section exists, so the list has 4 positions: the header at 0 and the rows at 1
		// to 3.
		for (String section : sectionList) 
		{        	
			separatedListAdapter.addSection(section, userAllocationLimitAdapter);
		}

		allocationLimitListView = (ListView) findViewById(R.id.list);
		allocationLimitListView.setAdapter(separatedListAdapter);

		allocationLimitListView.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) 
			{
				// ListView positions include the header at 0, so position x maps to row x - 1;
				// e.g. tapping position 2 checks the Normal row and takes its limit while the
				// other two are unchecked.
				for (int x = 1; x <= userAllocationLimitList.size(); x++) 
				{
					if (position == x) 
					{
						userAllocationLimitList.get(x - 1).setChecked(true);
						currentDetactionLimit = userAllocationLimitList.get(x - 1).getLimit() ;
					} 
					else 
					{
						userAllocationLimitList.get(x - 1).setChecked(false);
					}
				}
				// Notifying the separated adapter is what makes the ListView redraw, since that is
				// the adapter attached to it.
				userAllocationLimitAdapter.notifyDataSetChanged();
				separatedListAdapter.notifyDataSetChanged();				
				Log.i(TAG, userAllocationLimitList.get(position - 1).getAllocationLimit());
			}
		});
	}

	private void prepereSectionList() {
		sectionList = new ArrayList<String>();
		sectionList.add(getResources().getString(R.string.Settings_BF800_lblUserDetectionLimits));
		userAllocationLimitList = getUserAllocationLimitData();
	}

	/**
	 * Row order is Sensitive, Normal, Permissive; the checked row is chosen by comparing
	 * currentDetactionLimit with the literals 1, 2 and 3, while each row's stored limit comes from
	 * the WeightThreshold value.
	 */
	public ArrayList<UserAllocationLimit> getUserAllocationLimitData() 
	{

		ArrayList<UserAllocationLimit> allocationData = new ArrayList<UserAllocationLimit>();
		UserAllocationLimit userAllocationLimit = new UserAllocationLimit();
		userAllocationLimit.setAllocationLimit(getResources().getString(R.string.UserAllocationLimit_Sensitive));
		if(currentDetactionLimit == 1)
			userAllocationLimit.setChecked(true);
		else
			userAllocationLimit.setChecked(false);
		userAllocationLimit.setLimit(WeightThreshold.UD_Sensitive.getValue());
		allocationData.add(userAllocationLimit);

		userAllocationLimit = new UserAllocationLimit();
		userAllocationLimit.setAllocationLimit(getResources().getString(R.string.UserAllocationLimit_Normal));
		if(currentDetactionLimit == 2)
			userAllocationLimit.setChecked(true);
		else
			userAllocationLimit.setChecked(false);
		userAllocationLimit.setLimit(WeightThreshold.UD_Normal.getValue());
		allocationData.add(userAllocationLimit);

		userAllocationLimit = new UserAllocationLimit();
		userAllocationLimit.setAllocationLimit(getResources().getString(R.string.UserAllocationLimit_Permissive));
		if(currentDetactionLimit == 3)
			userAllocationLimit.setChecked(true);
		else
			userAllocationLimit.setChecked(false);
		userAllocationLimit.setLimit(WeightThreshold.UD_Generous.getValue());
		allocationData.add(userAllocationLimit);

		return allocationData;
	}

	/**
	 * 
	 * Adapter that maps user allocation limits in the list
	 */
	private class ListAdapter extends ArrayAdapter<UserAllocationLimit> {
		private LayoutInflater inflater;
		private List<UserAllocationLimit> data;

		public ListAdapter(Context context, int textViewResourceId,
				List<UserAllocationLimit> objects) 
		{
			super(context, textViewResourceId, objects);
			data = objects;
			inflater = (LayoutInflater) Bf800UserAllocationLimitList.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Called by SeparatedListAdapter with the position inside this section; convertView is
		 * only ever a recycled item row because the outer adapter gives headers a separate view
		 * type.
		 */
		public View getView(int section, int position, View convertView, ViewGroup parent) {

			UserAllocationLimit item = data.get(position);

			if (convertView == null) 
			{
				convertView = inflater.inflate(R.layout.list_item_new_checkbox, null);
			}

			TextView lblAllocationLimit = (TextView) convertView.findViewById(R.id.lblLanguageName);
			CheckBox chkAllocationLimit = (CheckBox) convertView.findViewById(R.id.chkLanguage);	
			lblAllocationLimit.setText(item.getAllocationLimit());
			chkAllocationLimit.setChecked(item.isChecked());

			return convertView;
		}
	}


	private class SeparatedListAdapter extends BaseAdapter 
	{

		/**
		 * LinkedHashMap keeps sections in insertion order, matching the order in which addSection
		 * adds header entries to headers.
		 */
		public final Map<String, ListAdapter> sections = new LinkedHashMap<String, ListAdapter>();
		public final ArrayAdapter<String> headers;
		public final static int TYPE_SECTION_HEADER = 0;

		public SeparatedListAdapter(Context context) 
		{
			headers = new ArrayAdapter<String>(context, R.layout.list_header);
		}

		public void addSection(String section, ListAdapter adapter) 
		{
			headers.add(section);
			sections.put(section, adapter);
		}

		/**
		 * Walks the sections, each taking its item count plus one header position; returns an
		 * empty list for a header, [section index, item] for a row and null past the end. E.g.
		 * with 3 rows, position 3 gives [0, third row] and position 4 gives null.
		 */
		public List<Object> getItem(int position) 
		{
			List<Object> objectToReturn = new ArrayList<Object>();
			int sectionnum = 0;

			for (Object section : sections.keySet()) 
			{
				ListAdapter adapter = sections.get(section);
				int size = adapter.getCount() + 1;

				if (position == 0)
					return objectToReturn;
				if (position < size) {
					objectToReturn.add(sectionnum);
					objectToReturn.add(adapter.getItem(position - 1));
					return objectToReturn;
				}

				position -= size;
				sectionnum++;
			}

			return null;
		}

		/**
		 * Each section adds its rows plus one header, so one section of three rows gives 4.
		 */
		public int getCount() 
		{
			int total = 0;

			for (ListAdapter adapter : sections.values())
				total += adapter.getCount() + 1;
			return total;
		}

		@Override
		public int getViewTypeCount() 
		{
			// Type 0 is the header and section types follow from 1; one ArrayAdapter section,
			// which reports one type by default, gives a total of 2.
			int total = 1;

			for (ListAdapter adapter : sections.values())
				total += adapter.getViewTypeCount();
			return total;
		}

		@Override
		public int getItemViewType(int position) 
		{
			// Same walk as getItem: header positions give 0, row positions give 1 plus the
			// section's own type, and positions past the end give -1.
			int type = 1;

			for (Object section : sections.keySet()) 
			{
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

		public boolean isEnabled(int position) 
		{
			// Header rows report disabled, so the ListView does not treat them as clickable rows
			// and onItemClick only sees positions 1 to 3.
			return (getItemViewType(position) != TYPE_SECTION_HEADER);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// Header views come from the headers adapter with the list_header layout; row views
			// come from the section's getView overload with the position inside the section.
			int sectionnum = 0;

			for (Object section : sections.keySet())
			{
				ListAdapter adapter = sections.get(section);
				int size = adapter.getCount() + 1;

				if (position == 0)
					return headers.getView(sectionnum, convertView, parent);
				if (position < size)
					return adapter.getView(sectionnum, position - 1, convertView,parent);

				position -= size;
				sectionnum++;
			}
			return null;
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}
	}

	/**
	 * Row model: limit is the value compared and saved on back, allocationLimit is the shown
	 * label, and isChecked drives the checkbox.
	 */
	private class UserAllocationLimit 
	{
		private int limit;
		private String allocationLimit;
		private boolean isChecked;

		public int getLimit() {
			return limit;
		}

		public void setLimit(int limit) {
			this.limit = limit;
		}

		public String getAllocationLimit() {
			return allocationLimit;
		}

		public void setAllocationLimit(String allocationLimit) {
			this.allocationLimit = allocationLimit;
		}

		public boolean isChecked() {
			return isChecked;
		}

		public void setChecked(boolean isChecked) {
			this.isChecked = isChecked;
		}

	}

	@Override
	public void onBackPressed()
	{
		// The base back handling runs first; the save below still happens within this same call.
		super.onBackPressed() ;
		// Nothing is sent or saved when the selection equals the stored limit.
		if(currentDetactionLimit != Constants.BF800DeviceConfiguration.getUserDetectionLimits())
		{
			// Sensitive sends 1 and 2, Normal sends 2 and 22, and Generous sends 4 and 22; a limit
			// matching none of these sends nothing but is still saved below.
			if(currentDetactionLimit == WeightThreshold.UD_Sensitive.getValue())
				setReferDefinitionToWeightThreshold(1, 2);
			else if(currentDetactionLimit == WeightThreshold.UD_Normal.getValue())
				setReferDefinitionToWeightThreshold(2, 22);
			else if(currentDetactionLimit == WeightThreshold.UD_Generous.getValue())
				setReferDefinitionToWeightThreshold(4, 22);
			// The in-memory configuration is updated first, then the same object is written
			// through updateDeviceClientRelationship.
			Constants.BF800DeviceConfiguration.setUserDetectionLimits(currentDetactionLimit);
			deviceDataHelper.updateDeviceClientRelationship(Constants.BF800DeviceConfiguration);
		}
	}

	private void setReferDefinitionToWeightThreshold(double weight,double bodyFat) 
	{	
		// Skipped when getInstance failed in onCreate, so the choice is then only stored locally.
		if(mBleApi != null)
			mBleApi.setReferDefinitionToWeightThreshold((float)weight, (float)bodyFat);
	}
	
	@Override
	public void finish() 
	{
		super.finish() ;
		Constants.IS_NEW_TASK = true ;
	}
	
	@Subscribe
	public void onDeviceDisconnected(final Bf800DeviceDisconnected event)
	{
		// Marshalled onto the UI thread because it finishes activities; a disconnect closes user
		// management, the selected scale settings and this screen.
		runOnUiThread(new Runnable()
		{			
			@Override
			public void run() 
			{
				ApplicationMgmt.closeBf800UserManagement();	
				ApplicationMgmt.closebf800SelectedScaleSettings();
				Bf800UserAllocationLimitList.this.finish();
			}
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if(mBleApi != null)
			mBleApi.registerForNotifications(Bf800UserAllocationLimitList.this);
		// Recreated only if missing, since onCreate normally sets it.
		if (deviceDataHelper == null)
		{
			deviceDataHelper = new DeviceDataHelper(this);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if(mBleApi != null)
			mBleApi.unRegisterForNotifications(Bf800UserAllocationLimitList.this);
	}
}
