/*
 * Lets the user pick a glucose unit, mg/dL or mmol/L, for a GL50EVO device record, and save, add
 * or remove that record. onCreate reads the "From" and "device" extras and builds a one-section
 * list of four rows through SeparatedListAdapter and MyUserAdapter. When the shared
 * Constants.GL50DeviceConfiguration is trusted, it preselects the stored unit. Tapping a unit row
 * updates selectedUnit. Tapping the last row or the save action sets operationFrom and starts
 * DatabaseTask, which runs addRemoveDevices or saveSettings off the UI thread. Those paths write
 * through DeviceDataHelper, set flags in Constants and finish, reopening TabbedActivity only when
 * from is 0.
 */
package com.obbetia.connect.healthmanager.settings;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.Application.ApplicationMgmt;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.TabbedActivity;
import com.obbetia.connect.healthmanager.core.json.Device;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.util.BaseActivity;
import com.obbetia.connect.util.Utility;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The Class GL50UnitSelectionList.
 */
public class GL50UnitSelectionList extends BaseActivity {

	// private members
	/** The selected unit. */
	private int selectedUnit = 0;	
	
	/**  
	 *From:
	 *0 - Not from tabbed activity
	 *1 - from tabbedActivity
	 */
	private int from = 0;  
	
	/**
	 * Tag for Logcat output; the save, add and remove paths log to both this and the "api_log"
	 * SLF4J logger below.
	 */
	private String TAG = GL50UnitSelectionList.class.getSimpleName();
	
	private final Logger log = LoggerFactory.getLogger("api_log");
	
	/**
	 * Values held in selectedUnit: NO_UNIT blocks saving and adding, while UNIT_1_MGDL and
	 * UNIT_2_MMOL map to the GL50EVO_MGDL and GL50EVO_MMOL device ids.
	 */
	private static final int NO_UNIT = 0;
	private static final int UNIT_1_MGDL = 1;
	private static final int UNIT_2_MMOL = 2;
	private static final int ALL_UNIT = 3;
	/**
	 * Markers stored in operationFrom so DatabaseTask knows which operation to run; the field is
	 * set on the UI thread just before the task is started.
	 */
	private static final String SAVE = "SAVE";
	private static final String ADD_REMOVE = "ADD_REMOVE";
	private String operationFrom = "";
	
	
	/**
	 * Validation message made visible when saving or adding is attempted with no unit chosen.
	 */
	private TextView lblValidationSettings = null;
	private Device mDevice = null;
	
	private List<String> sectionList = null;
	/**
	 * Row models shared by MyUserAdapter and by index lookups in this class; their order is fixed
	 * by prepereSectionList.
	 */
	private ArrayList<DeviceUser> userData = null;
	private MyUserAdapter userDataAdapter = null;
	private SeparatedListAdapter separatedListAdapter = null;
	private ListView lstUsersList = null;
	
	private DeviceDataHelper deviceDataHelper = null;
	
	private SettingsDataHelper mSettingsDataHelper = null;
	
	/**
	 * Read by onCreateOptionsMenu, so every change must be followed by invalidateOptionsMenu for
	 * the save action to show or hide.
	 */
	private boolean buttonVisible = false;
	private SharedPreferences sharedPreferences = null;
	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_gl50_unit_selection_listview);
				
		Drawable drawable = getResources().getDrawable(R.drawable.navigationbar);
		// Set BackgroundDrawable

		getActionBar().setBackgroundDrawable(drawable);
		getActionBar().setTitle("");
		getActionBar().setDisplayShowHomeEnabled(false);
		
		// Without extras no views, helpers or adapters are set up and the activity finishes at
		// once.
		Bundle activityInt = getIntent().getExtras();
		if (activityInt != null) {
			from = activityInt.getInt("From");
			mDevice = (Device) activityInt.getSerializable("device");
			
			deviceDataHelper = new DeviceDataHelper(GL50UnitSelectionList.this);
			mSettingsDataHelper = new SettingsDataHelper(GL50UnitSelectionList.this);
			lstUsersList = (ListView)  findViewById(R.id.lstUsersList);
			
			
			lstUsersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		        @Override
				public void onItemClick(AdapterView<?> parentView, View selectedItemView, int position, long id) {
		        	Log.d(TAG, "Position onClick : " + position);
		        	
		        	// List positions are offset by one because the section header sits at 0.
		        	// Positions 1 and 2 are the mg/dL and mmol/L rows (userData 0 and 1), and 4 is
		        	// the add/remove row (userData 3). Positions 0 and 3 do nothing here.
		        	if(position == 1 || position == 2) {
			        	// Makes the choice exclusive. For position 2, x=1 unchecks mg/dL, x=2
			        	// checks mmol/L, and x=3 and x=4 clear the flags of the two non-checkbox
			        	// rows.
			        	for(int x =1; x <= userData.size(); x++) {
			        		if (position == x)
			        		  userData.get(x-1).isChecked = true;
			        		else
			        		  userData.get(x-1).isChecked = false;
			        	}
		        	
			        	// Derives selectedUnit from the two checkbox models rather than from
			        	// position; after the loop above exactly one of them is checked.
			        	if(userDataAdapter.getItem(0).isChecked() && !userDataAdapter.getItem(1).isChecked()) {
			        		selectedUnit = UNIT_1_MGDL;
			        	} else if(!userDataAdapter.getItem(0).isChecked() && userDataAdapter.getItem(1).isChecked()) {
			        		selectedUnit = UNIT_2_MMOL;
			        	} else {
			        		selectedUnit = NO_UNIT;
			        	}
			        	
			        	
			        	// Both adapters are notified so the ListView redraws the checkboxes from
			        	// the updated models.
			        	userDataAdapter.notifyDataSetChanged();
					    separatedListAdapter.notifyDataSetChanged();
		        	} else if (position == 4) {
		        		// Must be set before the task starts, because doInBackground reads it to
		        		// choose addRemoveDevices.
		        		operationFrom = ADD_REMOVE;
		        		try {
		        			
					        	// THREAD_POOL_EXECUTOR runs the task in parallel with other
					        	// AsyncTasks instead of on the default serial queue.
					        	new DatabaseTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		        			
		        		} catch(Exception e) {
		        			e.printStackTrace();
		        		} 
		        	}
		        }
		    });
			
			lblValidationSettings = (TextView) findViewById(R.id.lblValidationSettings);
			
			//SharedPreferences
			sharedPreferences = getSharedPreferences("ConnectionPreferences", 0);
			
			// data populate
			prepereSectionList();
			userDataAdapter = new MyUserAdapter(GL50UnitSelectionList.this, R.layout.list_item_new_checkbox, userData);
			separatedListAdapter = new SeparatedListAdapter(this);
			
			// sectionList has a single title, so the list shows one header followed by the four
			// rows, five positions in all.
			for (String userSection : sectionList) {
				separatedListAdapter.addSection(userSection, userDataAdapter);
			}
			lstUsersList.setAdapter(separatedListAdapter);
			
			// A trusted configuration means the device is already added. The save action is shown,
			// and the last row is relabelled as remove by writing to the shared DeviceUser
			// directly.
			if(Constants.GL50DeviceConfiguration != null && Constants.GL50DeviceConfiguration.isTrusted()) {
				buttonVisible = true;
				invalidateOptionsMenu();
				userData.get(3).name = getResources().getString(R.string.GL50_UnitSelection_RemoveDevice);
				userDataAdapter.notifyDataSetChanged();
				separatedListAdapter.notifyDataSetChanged();
				
				// Checks the row matching the stored device id; if neither id matches,
				// selectedUnit stays NO_UNIT and no row is checked.
				if(Constants.GL50DeviceConfiguration.getDeviceId() == Enumeration.Device.GL50EVO_MGDL.getValue()) {
					selectedUnit = UNIT_1_MGDL;
					DeviceUser deviceUser1 = userDataAdapter.getItem(0);
					deviceUser1.setChecked(true);
					DeviceUser deviceUser2 = userDataAdapter.getItem(1);
					deviceUser2.setChecked(false);
					userDataAdapter.notifyDataSetChanged();
					separatedListAdapter.notifyDataSetChanged();

				} else if(Constants.GL50DeviceConfiguration.getDeviceId() == Enumeration.Device.GL50EVO_MMOL.getValue()) {
					selectedUnit = UNIT_2_MMOL;
					DeviceUser deviceUser1 = userDataAdapter.getItem(0);
					deviceUser1.setChecked(false);
					DeviceUser deviceUser2 = userDataAdapter.getItem(1);
					deviceUser2.setChecked(true);
					userDataAdapter.notifyDataSetChanged();
					separatedListAdapter.notifyDataSetChanged();
				}
			} else {
				buttonVisible = false;
				invalidateOptionsMenu();
			}
			
		} else {
			finish();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.general_menu, menu);

		// The save action from general_menu is shown only while buttonVisible is true.
		MenuItem myItem = menu.findItem(R.id.action_save);
		if(buttonVisible) {
			myItem.setVisible(true);
		} else { 
			myItem.setVisible(false);
		}

		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue = true;
		switch(item.getItemId()) {
		// Save is done on DatabaseTask's background thread, the same way as the add/remove row.
		case R.id.action_save: 
			operationFrom = SAVE;
			try {
				
					new DatabaseTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				
			} catch(Exception e) {
				e.printStackTrace();
			}
			break;
		default :
			// Other items fall through to the superclass, whose result is returned.
			returnValue = super.onOptionsItemSelected(item);
		}
		return returnValue;
	}
	
	/**
	 * Runs inside DatabaseTask. It needs a stored configuration with a database id above 0 and a
	 * chosen unit; otherwise it only reveals the validation label. Unlike the add paths, it does
	 * not change the glucose unit setting.
	 */
	private void saveSettings() {
		if(Constants.GL50DeviceConfiguration.getId() > 0 && selectedUnit != NO_UNIT)
		{
			if(selectedUnit == UNIT_1_MGDL) {
				Constants.GL50DeviceConfiguration.setDeviceId(Enumeration.Device.GL50EVO_MGDL.getValue());
			} else if(selectedUnit == UNIT_2_MMOL) {
				Constants.GL50DeviceConfiguration.setDeviceId(Enumeration.Device.GL50EVO_MMOL.getValue());
			}
			Constants.GL50DeviceConfiguration.setTrusted(true);
			deviceDataHelper.updateDeviceClientRelationship(Constants.GL50DeviceConfiguration);
			
			log.debug("GL50 : Update Settings : SelectedUnit : " + selectedUnit);
			Log.d(TAG, "GL50 : Update Settings : SelectedUnit : " + selectedUnit);
			Constants.isGotoGlucose = true;
			navigateToGlucose();
		} else {
			
			// Views may only be touched on the UI thread, and this method runs in doInBackground,
			// so the label change is posted there.
			runOnUiThread(new Runnable() {
		        @Override
		        public void run() {
		        	lblValidationSettings.setVisibility(View.VISIBLE);
		        }
		    });
			
		}
		
	}
	
	/**
	 * Runs inside DatabaseTask and branches on the stored configuration. A trusted record is
	 * removed. An existing untrusted record is trusted again with the chosen unit. Otherwise (null
	 * configuration or id 0) a new relationship row is inserted.
	 */
	private void addRemoveDevices() {
				
		if(Constants.GL50DeviceConfiguration != null && Constants.GL50DeviceConfiguration.getId() > 0 && Constants.GL50DeviceConfiguration.isTrusted()) {
				
			
			
			// Removal marks the record untrusted instead of deleting it, so a later add takes the
			// second branch and reuses the same record.
			Constants.GL50DeviceConfiguration.setTrusted(false);
			deviceDataHelper.updateDeviceClientRelationship(Constants.GL50DeviceConfiguration);
			// Forgets the last connected glucose device name and MAC, and resets the unit so
			// nothing stays selected.
			clearPreferences();
			selectedUnit = NO_UNIT;
			ApplicationMgmt.closeDeviceInfoScreenActivity();
			Constants.isGotoGlucose = false;
			Utility.checkAddedBluetoothDevices();
			Utility.checkAddedNfcDevices();
			
			// When opened from TabbedActivity (from is 1), finishing returns to it; otherwise a
			// new TabbedActivity is started first.
			if(from == 0) {
				Intent connectIntent = new Intent(GL50UnitSelectionList.this, TabbedActivity.class);
				startActivity(connectIntent);
			}
			
			log.debug("GL50 : Remove");
			Log.d(TAG, "GL50 : Remove");
			finish();
			
		} else if(Constants.GL50DeviceConfiguration != null && Constants.GL50DeviceConfiguration.getId() > 0 && !Constants.GL50DeviceConfiguration.isTrusted()) {						
			if(selectedUnit != NO_UNIT) {
					// The unit strings "mg_dL" and "mmol_L" are what
					// SettingsDataHelper.updateGlucoseUnit receives.
					String glucoseUnit = "mg_dL";
					if(selectedUnit == UNIT_1_MGDL) {
						Constants.GL50DeviceConfiguration.setDeviceId(Enumeration.Device.GL50EVO_MGDL.getValue());
						glucoseUnit = "mg_dL";
					} else if(selectedUnit == UNIT_2_MMOL) {
						Constants.GL50DeviceConfiguration.setDeviceId(Enumeration.Device.GL50EVO_MMOL.getValue());
						glucoseUnit = "mmol_L";
					}
					Constants.GL50DeviceConfiguration.setTrusted(true);
					deviceDataHelper.updateDeviceClientRelationship(Constants.GL50DeviceConfiguration);
					mSettingsDataHelper.updateGlucoseUnit(glucoseUnit);
					log.debug("GL50 : Added : SelectedUnit : " + selectedUnit + " : GlucoseUnit : " + glucoseUnit );
					Log.d(TAG, "GL50 : Added : SelectedUnit : " + selectedUnit + " : GlucoseUnit : " + glucoseUnit );
					
					// These Constants flags are only set here; other screens read them after
					// navigation to refresh glucose data, targets, graphs and device lists.
					Constants.isBluetoothDevicesAdded = true;
					Constants.isNfcDevicesAdded = true;
					Constants.isGlucoseTargetUpdate = true;
					Constants.isGlucoseDataFragmentUpdate = true;
					Constants.isGlucoseGraphNeedToUpdate = true;
					Constants.isGotoGlucose = true;
					
					
					navigateToGlucose();
			} else {
				
				runOnUiThread(new Runnable() {
			        @Override
			        public void run() {
			        	lblValidationSettings.setVisibility(View.VISIBLE);
			        }
			    });
				
			}
			
		} else  {					
				if(selectedUnit != NO_UNIT) {
						// A fresh relationship is named "GL50EVO", marked trusted and tied to
						// Constants.USER_ID, with the device id picked from the chosen unit.
						DeviceClientRelationship glDevice = new DeviceClientRelationship();
						String glucoseUnit = "mg_dL";
						if(selectedUnit == UNIT_1_MGDL) {
							glDevice.setDeviceId(Enumeration.Device.GL50EVO_MGDL.getValue());
							glucoseUnit = "mg_dL";
						} else if(selectedUnit == UNIT_2_MMOL) {
							glDevice.setDeviceId(Enumeration.Device.GL50EVO_MMOL.getValue());
							glucoseUnit = "mmol_L";
						}
						glDevice.setDeviceName("GL50EVO");
						glDevice.setTrusted(true);
						glDevice.setUserId(Constants.USER_ID);
						
						deviceDataHelper.insertIntoDeviceClientRelationship(glDevice);
						// Reads the inserted row back by user and device id, so
						// Constants.GL50DeviceConfiguration holds a record carrying its database
						// id. If the lookup returns null, nothing further happens and the activity
						// stays open.
						glDevice = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, glDevice.getDeviceId());
						if(glDevice != null) {
							Constants.GL50DeviceConfiguration = glDevice;
							Constants.isGotoGlucose = true;
							log.debug("GL50 : Added : SelectedUnit : " + selectedUnit + " : GlucoseUnit : " + glucoseUnit );
							Log.d(TAG, "GL50 : Added : SelectedUnit : " + selectedUnit + " : GlucoseUnit : " + glucoseUnit );
							mSettingsDataHelper.updateGlucoseUnit(glucoseUnit);
							Constants.isGlucoseTargetUpdate = true;
							Constants.isGlucoseDataFragmentUpdate = true;
							Constants.isGlucoseGraphNeedToUpdate = true;
							Constants.isBluetoothDevicesAdded = true;
							Constants.isNfcDevicesAdded = true;
							navigateToGlucose();
						}
				} else {
					
					runOnUiThread(new Runnable() {
				        @Override
				        public void run() {
				        	lblValidationSettings.setVisibility(View.VISIBLE);
				        }
				    });
					
				}					
			
		}
	}
	
	/**
	 * Closes the device info screen through ApplicationMgmt. When from is 0, it sets
	 * Constants.defaultOverviewScreen to 1 before starting TabbedActivity. In both cases it
	 * finishes this activity.
	 */
	private void navigateToGlucose() {
		
		ApplicationMgmt.closeDeviceInfoScreenActivity();
		if(from == 0) {
			Intent connectIntent = new Intent(GL50UnitSelectionList.this, TabbedActivity.class);
			Constants.defaultOverviewScreen = 1;
			startActivity(connectIntent);
		}
		
		finish();
	}
	
	/**
	 * Row order is relied on elsewhere. Indices 0 and 1 are the unit checkboxes read in onCreate
	 * and the click listener, index 2 gets its own layout in MyUserAdapter.getView, and index 3 is
	 * renamed when the device is trusted.
	 */
	private void prepereSectionList() {
		
		sectionList = new ArrayList<String>();
		sectionList.add(getResources().getString(R.string.GL50_UnitSelection_Header));
		userData = new ArrayList<GL50UnitSelectionList.DeviceUser>();
		
		DeviceUser adapter = new DeviceUser();
		adapter.setName(getString(R.string.GL50UnitSelection_MGDL));
		adapter.setChecked(false);
		adapter.setId(1);
		adapter.setDeviceId(Enumeration.Device.GL50EVO_MGDL.getValue());
		userData.add(adapter);
		
		adapter = new DeviceUser();
		adapter.setName(getString(R.string.GL50UnitSelection_MMOL));
		adapter.setChecked(false);
		adapter.setId(2);
		adapter.setDeviceId(Enumeration.Device.GL50EVO_MMOL.getValue());
		userData.add(adapter);
		
		// The last two rows carry only a name; their id and deviceId stay 0 and their checked flag
		// is never shown.
		adapter = new DeviceUser();
		adapter.setName(getResources().getString(R.string.GL50_UnitSelection_SectionHeader));
		userData.add(adapter);
		
		adapter = new DeviceUser();
		adapter.setName(getResources().getString(R.string.GL50_UnitSelcetion_AddDevice));
		userData.add(adapter);			
	}
	
	@Override
	protected void onResume() {
		super.onResume();	
		// Resets the validation text on every resume; its visibility is changed only by the save
		// and add paths.
		lblValidationSettings.setText(R.string.GL50Validation_SelectUnit);
	}
	
	@Override
	public void finish() {
		// Sets IS_NEW_TASK on every exit, including the immediate finish in onCreate when extras
		// are missing.
		super.finish();
		Constants.IS_NEW_TASK = true;
	}
	
	/**
	 * The Class MyUserAdapter.
	 */
	private class MyUserAdapter extends ArrayAdapter<DeviceUser> {

		/** The inflater object */
		private LayoutInflater inflater;
		
		/**
		 * The same list object as userData, so changes to DeviceUser fields show up on the next
		 * getView call.
		 */
		private List<DeviceUser> data;
		
		/**
		 * Instantiates a new my user adapter.
		 * 
		 * @param context
		 *            the context
		 * @param textViewResourceId
		 *            the text view resource id
		 * @param objects
		 *            the objects
		 */
		public MyUserAdapter(Context context, int textViewResourceId,
				List<DeviceUser> objects) {
			super(context, textViewResourceId, objects);
			data = objects;
			// The inflater comes from the enclosing activity's getSystemService.
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/*
		 * Builds the row view for the given section and position within it.
		 */
		public View getView(int section, int position, View convertView, ViewGroup parent) {
						
			// This four-argument getView is not an ArrayAdapter override; SeparatedListAdapter
			// calls it with the section number. Each call inflates a new view, and convertView is
			// not used.
			View view = null;
			
			DeviceUser deviceUser = data.get(position);
			// Section 0 row 2 uses its own layout with no data bound. Row 3 is a plain text row
			// showing add or remove. All other rows get a label and a checkbox.
			if(section == 0 && position == 2) {
				view = inflater.inflate(R.layout.gl50_unit_selection_list_item, null);
			} else if(section == 0 && position == 3) {
				view = inflater.inflate(R.layout.list_item_new, null);
				TextView lblItem = (TextView) view.findViewById(R.id.txtItemTextNew);
				lblItem.setText(deviceUser.getName());
			}
			else  {
				view = inflater.inflate(R.layout.list_item_new_checkbox, null);
				
				TextView lblLanguageName = (TextView) view
					.findViewById(R.id.lblLanguageName);
				
				CheckBox chkLanguage = (CheckBox) view.findViewById(R.id.chkLanguage);
				
				lblLanguageName.setText(deviceUser.getName());
				// The checkbox only mirrors the model; taps are handled by the ListView listener,
				// which updates isChecked and notifies the adapters.
				chkLanguage.setChecked(deviceUser.isChecked());	
				
				
			}
				
			return view;
		}

	}
	
	
	/**
	 * The Class DeviceUser.
	 */
	private class DeviceUser {

		/** The name. */
		private String name;

		/** The id. */
		private int id;
		
		/** The flag. */
		private boolean isChecked;
		
		private int deviceId;

		public int getDeviceId() {
			return deviceId;
		}

		public void setDeviceId(int deviceId) {
			this.deviceId = deviceId;
		}

		/**
		 * Gets the name.
		 * 
		 * @return the name
		 */
		public String getName() {
			return name;
		}
		
		/**
		 * Sets the name.
		 * 
		 * @param name
		 *            the new name
		 */
		public void setName(String name) {
			this.name = name;
		}

		/**
		 * Gets the id.
		 * 
		 * @return the id
		 */
		public int getId() {
			return id;
		}
		
		/**
		 * Sets the id.
		 * 
		 * @param id
		 *            the new id
		 */
		public void setId(int id) {
			this.id = id;
		}

		/**
		 * Checks if is checks if is.
		 * 
		 * @return true, if is checks if is
		 */
		public boolean isChecked() {
			return isChecked;
		}

		/**
		 * Sets the checks if is.
		 * 
		 * @param isChecked
		 *            the new checks if is
		 */
		public void setChecked(boolean isChecked) {
			this.isChecked = isChecked;
		}
	}
	
	/**
	 * The Class SeparatedListAdapter.
	 */
	private class SeparatedListAdapter extends BaseAdapter {

		/** The Constant TYPE_SECTION_HEADER. */
		public final static int TYPE_SECTION_HEADER = 0;

		/** The sections. */
		public final Map<String, MyUserAdapter> sections;

		/** The headers. */
		public final ArrayAdapter<String> headers;

		/**
		 * Instantiates a new separated list adapter.
		 * 
		 * @param context
		 *            the context
		 */
		public SeparatedListAdapter(Context context) {
			// LinkedHashMap keeps sections in insertion order, matching the order of titles in
			// headers, so a section's index in the map equals its header's index.
			sections = new LinkedHashMap<String, MyUserAdapter>();
			headers = new ArrayAdapter<String>(context, R.layout.list_header);
		}

		/**
		 * Adds the section.
		 * 
		 * @param section
		 *            the section
		 * @param adapter
		 *            the adapter
		 */
		public void addSection(String section, MyUserAdapter adapter) {
			// Both collections grow together, which keeps indexes aligned as long as section
			// titles are distinct.
			headers.add(section);
			sections.put(section, adapter);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getItem(int)
		 */
		@Override
		public List<Object> getItem(int position) {
			// Returns [section number, DeviceUser] for a row, an empty list for a header and null
			// past the end. For example, position 2 with one section of four rows gives size 5,
			// and since 2 < 5 the result is [0, userData[1]].
			List<Object> objectToReturn = new ArrayList<Object>();
			int sectionNo = 0;
			for (Object section : sections.keySet()) {
				MyUserAdapter adapter = sections.get(section);
				int size = adapter.getCount() + 1;

				// check if position inside this section
				if (position == 0)
					return objectToReturn;
				if (position < size) {
					objectToReturn.add(sectionNo);
					objectToReturn.add(adapter.getItem(position - 1));
					return objectToReturn;
				}

				// otherwise jump into next section
				position -= size;
				sectionNo++;
			}
			return null;

		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getCount()
		 */
		@Override
		public int getCount() {

			// total together all sections, plus one for each section header
			int total = 0;
			// One section with four rows gives 4 + 1 = 5 positions.
			for (MyUserAdapter adapter : sections.values())
				total += adapter.getCount() + 1;
			return total;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.BaseAdapter#getViewTypeCount()
		 */
		@Override
		public int getViewTypeCount() {

			// assume that headers count as one, then total all sections
			int total = 1;
			// With ArrayAdapter's single default view type this gives 1 + 1 = 2 types.
			for (MyUserAdapter adapter : sections.values())
				total += adapter.getViewTypeCount();
			return total;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.BaseAdapter#getItemViewType(int)
		 */
		@Override
		public int getItemViewType(int position) {
			// Row types start at 1 so they never collide with TYPE_SECTION_HEADER (0); here every
			// row reports type 1, and positions past the end give -1.
			int type = 1;
			for (Object section : sections.keySet()) {
				MyUserAdapter adapter = sections.get(section);
				int size = adapter.getCount() + 1;

				// check if position inside this section
				if (position == 0)
					return TYPE_SECTION_HEADER;
				if (position < size)
					return type + adapter.getItemViewType(position - 1);

				// otherwise jump into next section
				position -= size;
				type += adapter.getViewTypeCount();
			}
			return -1;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.BaseAdapter#isEnabled(int)
		 */
		@Override
		public boolean isEnabled(int position) {
			// Header positions are disabled so the ListView does not deliver clicks for them; rows
			// 1 to 4 stay enabled.
			return (getItemViewType(position) != TYPE_SECTION_HEADER);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getView(int, android.view.View,
		 * android.view.ViewGroup)
		 */
		@Override 
		public View getView(int position, View convertView, ViewGroup parent) {
			// Headers are drawn by the headers adapter at the section index, and rows by
			// MyUserAdapter's section-aware getView. For example, position 4 becomes
			// adapter.getView(0, 3, ...), which is the add/remove text row.
			int sectionnum = 0;
			for (Object section : sections.keySet()) {
				MyUserAdapter adapter = sections.get(section);
				int size = adapter.getCount() + 1;
				
				// check if position inside this section
				if (position == 0)
					return headers.getView(sectionnum, convertView, parent);
				if (position < size)
					return adapter.getView(sectionnum, position - 1, convertView, parent);

				// otherwise jump into next section
				position -= size;
				sectionnum++;
			}
			return null;
		}

		
		
		/*
		 * (non-Javadoc)
		 * 
		 * @see android.widget.Adapter#getItemId(int)
		 */
		@Override
		public long getItemId(int position) {
			// The flat list position doubles as the id; the click listener uses position, not id.
			return position;
		}
		
	}
	
	/**
	 * Reads operationFrom at run time to pick the operation. Any exception is printed and
	 * swallowed, leaving the screen as it was.
	 */
	private class DatabaseTask extends AsyncTask<Void, Void, Void>{
		@Override
		protected Void doInBackground(Void... params) {
			try{ 
				if (operationFrom.equals(ADD_REMOVE)){
							addRemoveDevices();
				} else if (operationFrom.equals(SAVE)){
							saveSettings();
				}
			}catch(Exception e){
				e.printStackTrace();
				Log.d(TAG, "DatabaseTask");
			}
			return null;
		}
		
	}

	/**
	 * Writing null through putString removes the keys, and commit writes them synchronously, which
	 * is acceptable because this runs on DatabaseTask's thread.
	 */
	private void clearPreferences() {
		if(sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("LastConnectedDeviceNameGlucose", null);
			editor.putString("LastConnectedDeviceMacGlucose", null);
			editor.commit();
		}
		
	}

}
