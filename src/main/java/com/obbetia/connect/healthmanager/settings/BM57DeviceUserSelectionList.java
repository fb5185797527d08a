/*
 * Lets the user tie a device to user slot 1, slot 2 or both, and add, save or remove that device's
 * stored record. onCreate builds a one-section list with two checkbox rows, a memory header row
 * and an add/remove row. It loads any existing relationship and details into shared Constants
 * fields and restores the checks from the stored uuid. Row clicks toggle checkboxes and recompute
 * selectedUser. The add/remove row and the save menu item set operationFrom, then start
 * DatabaseTask, which runs addRemoveDevice or saveSettings off the UI thread. Those write through
 * DeviceDataHelper, then either navigate away or post the validation label to the UI thread.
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
import com.obbetia.connect.healthmanager.core.json.DeviceClientDetails;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.obbetia.connect.util.BaseActivity;
import com.obbetia.connect.util.Utility;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BM57DeviceUserSelectionList extends BaseActivity {
	
	/**
	 * Values of operationFrom; DatabaseTask picks addRemoveDevice or saveSettings by comparing
	 * against them.
	 */
	private static final String ADD_REMOVE = "ADD_REMOVE";
	private static final String SAVE = "SAVE";
	
	/**
	 * Selection codes stored as the details uuid. ALL_USER (3) means both checkboxes are ticked.
	 * USER1 and USER2 double as the list positions of the two checkbox rows, because position 0 is
	 * the section header.
	 */
	private static final int NO_USER = 0;
	private static final int USER1 = 1;
	private static final int USER2 = 2;
	private static final int ALL_USER = 3;
	
	/**
	 * Holds a long but is compared with the int codes above. A value of 0 means nothing is chosen,
	 * and the add and save paths then show the validation label instead of writing.
	 */
	private long selectedUser = 0;
	/**
	 * Read from the "From" extra, which getInt turns into 0 when absent. With 0, navigation starts
	 * TabbedActivity before finishing; any other value only finishes.
	 */
	private int from = 0;
	
	private final Logger log = LoggerFactory.getLogger("api_log");
	
	private String TAG = BM57DeviceUserSelectionList.class.getSimpleName();
	
	/**
	 * Set on the UI thread just before DatabaseTask starts, and read inside doInBackground to
	 * choose the operation.
	 */
	private String operationFrom = "";
	
	private TextView lblValidationSettings = null;
	
	private Device mDevice = null;
	private List<String> sectionList = null;
	private ArrayList<DeviceUser> userData = null;
	private MyUserAdapter userDataAdapter = null;
	private SeparatedListAdapter separatedListAdapter = null;
	private ListView lstUsersList = null;
	private DeviceDataHelper deviceDataHelper = null;
	/**
	 * Drives the visibility of the save menu item. It is true only when an existing relationship
	 * is trusted; every change is followed by invalidateOptionsMenu so onCreateOptionsMenu runs
	 * again.
	 */
	private boolean buttonVisible = false;
	
	private SharedPreferences sharedPreferences = null;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_bm85_user_selection_listview);
		Drawable background = this.getResources().getDrawable(R.drawable.navigationbar);
		getActionBar().setBackgroundDrawable(background);
		getActionBar().setTitle("");
		
		getActionBar().setDisplayShowHomeEnabled(false);
		
		// Mode 0 is private; the same preferences file is the one clearPreferences edits on
		// removal.
		sharedPreferences = getSharedPreferences("ConnectionPreferences", 0);
		
		Bundle bundle = getIntent().getExtras();
		// Without extras the activity finishes at once, and none of the list, helper or label
		// fields is initialised.
		if (bundle != null) {
			from = bundle.getInt("From");
			mDevice = (Device) bundle.getSerializable("device");			
			deviceDataHelper = new DeviceDataHelper(this);
			
			lstUsersList = (ListView) findViewById(R.id.lstUsersList);
			lstUsersList.setOnItemClickListener(new ListView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parentView, View view, int position, long id) {
					Log.d(TAG, "Position onClick : " + position);
					// position 0 is title
					if (position == USER1 || position == USER2) {
						DeviceUser user = userDataAdapter.getItem(position - 1);
						user.setChecked(!user.isChecked());
						
						// Example: with only the second row checked, the first two tests fail and
						// selectedUser becomes USER2 (2).
						if (userDataAdapter.getItem(0).isChecked() && userDataAdapter.getItem(1).isChecked()) {
							selectedUser = ALL_USER;
							
						} else if (userDataAdapter.getItem(0).isChecked() && !userDataAdapter.getItem(1).isChecked()) {
							selectedUser = USER1;
							
						} else if (!userDataAdapter.getItem(0).isChecked() && userDataAdapter.getItem(1).isChecked()) {
							selectedUser = USER2;
							
							
						} else {
							selectedUser = NO_USER;
						}
						
						// Both adapters are notified because the list shows the separated adapter,
						// which wraps the user adapter.
						userDataAdapter.notifyDataSetChanged();
						separatedListAdapter.notifyDataSetChanged();
					} else if (position == 4) {	// Add / Remove button
						operationFrom = ADD_REMOVE;
						try {							
							new DatabaseTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});		

			lblValidationSettings = (TextView) findViewById(R.id.lblValidationSettings);
			
			// Must run before the adapters are built, since it creates userData and sectionList,
			// which they consume.
			prepereSectionList();
			
			// Create and populate sections.
			userDataAdapter = new MyUserAdapter(this, R.layout.list_item_new_checkbox, userData);
			separatedListAdapter = new SeparatedListAdapter(this);
			// sectionList holds one title, so the list has 1 header plus 4 rows, 5 in all.
			for (String section : sectionList) {
				separatedListAdapter.addSection(section, userDataAdapter);
			}
			lstUsersList.setAdapter(separatedListAdapter);
			               
			
            // Get Already added device are not.
			DeviceClientRelationship deviceClientRelationship = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, mDevice.getDeviceId());
			if (deviceClientRelationship != null) {
				Constants.BM57DeviceConfiguration = deviceClientRelationship;
				Constants.currentBm57User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BM57DeviceConfiguration.getId());
				
				// Update Relationship
				selectedUser = Constants.currentBm57User.getUuid();
				if (Constants.BM57DeviceConfiguration.isTrusted()) {
					buttonVisible = true;
					this.invalidateOptionsMenu();
					// Index 3 is the add/remove row; for a trusted device it is relabelled as the
					// remove action.
					userData.get(3).name = this.getResources().getString(R.string.Settings_lbl_RemoveDevice);
					
					userDataAdapter.notifyDataSetChanged();
					separatedListAdapter.notifyDataSetChanged();
					
					if (selectedUser == ALL_USER) {
						DeviceUser user = userDataAdapter.getItem(0);
						user.setChecked(true);
						
						user = userDataAdapter.getItem(1);
						user.setChecked(true);
						
						userDataAdapter.notifyDataSetChanged();
						separatedListAdapter.notifyDataSetChanged();
					} else if (selectedUser == USER1) {
						DeviceUser user = userDataAdapter.getItem(0);
						user.setChecked(true);
						
						user = userDataAdapter.getItem(1);
						user.setChecked(false);
						
						userDataAdapter.notifyDataSetChanged();
						separatedListAdapter.notifyDataSetChanged();
					} else if (selectedUser == USER2) {
						DeviceUser user = userDataAdapter.getItem(0);
						user.setChecked(false);
						
						user = userDataAdapter.getItem(1);
						user.setChecked(true);
						
						userDataAdapter.notifyDataSetChanged();
						separatedListAdapter.notifyDataSetChanged();
					} 
				}  else {
					buttonVisible = false;
					this.invalidateOptionsMenu();
				}
			} else {
				// With no stored relationship, this null makes addRemoveDevice take its
				// insert-new-device branch.
				Constants.BM57DeviceConfiguration = null;
				buttonVisible = false;
				this.invalidateOptionsMenu();
			}			
		} else {
			finish();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.general_menu, menu);
		MenuItem registerItem = menu.findItem(R.id.action_save);
		
		if (buttonVisible) {
			registerItem.setVisible(true);
		} else {
			registerItem.setVisible(false);
		}
        return super.onCreateOptionsMenu(menu);
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
	        // The save item is visible only while buttonVisible is true, that is, for a trusted
	        // existing relationship.
	        case R.id.action_save:
	        	result = true;
	        	operationFrom = SAVE;
				try {							
					new DatabaseTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
				} catch (Exception e) { 
					e.printStackTrace();
				}
	        	break;
	        default:
	            result = super.onOptionsItemSelected(item);
	            break;
        }
        return result;
    }
	
	/**
	 * Row model for the list. Only the first two rows use id and the checked flag; rows 3 and 4
	 * carry just a label.
	 */
	private class DeviceUser {
		private String name;
		private int id;
		private boolean isChecked;
		
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public int getId() {
			return id;
		}
		public void setId(int id) {
			this.id = id;
		}
		public boolean isChecked() {
			return isChecked;
		}
		public void setChecked(boolean isChecked) {
			this.isChecked = isChecked;
		}
	}	
			
	/**
	 * Adds a getView overload that also takes a section index and is called only by
	 * SeparatedListAdapter. It inflates a new view on every call and does not reuse convertView.
	 */
	private class MyUserAdapter extends ArrayAdapter<DeviceUser> {

		private List<DeviceUser> data;
		private LayoutInflater inflater;		
		
		public MyUserAdapter(Context context, int textViewResourceId, List<DeviceUser> objects) {
			super(context, textViewResourceId, objects);	
			data = objects;
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
		}
		
		public View getView(int section, int position, View convertView, ViewGroup parent) {		
			DeviceUser item = data.get(position);
			View v = null;
			// Within section 0, index 2 uses the memory header layout, index 3 a plain text
			// layout, and every other index the checkbox layout bound to the row's checked flag.
			if (section == 0 && position == 2) {
				v = inflater.inflate(R.layout.bf800_user_memory_list_item, null);
				TextView lblItem = (TextView) v.findViewById(R.id.txtItemTextNew);
				lblItem.setText(item.getName());
			} else if (section == 0 && position == 3) {
				v = inflater.inflate(R.layout.list_item_new, null);
				TextView lblItem = (TextView) v.findViewById(R.id.txtItemTextNew);
				lblItem.setText(item.getName());
			} else {
				v = inflater.inflate(R.layout.list_item_new_checkbox, null);
				TextView lblLanguageName = (TextView) v.findViewById(R.id.lblLanguageName);
				CheckBox chkLanguage = (CheckBox) v.findViewById(R.id.chkLanguage);
				lblLanguageName.setText(item.getName());
				chkLanguage.setChecked(item.isChecked());
			}
			return v;
		}
	}
	
/**
 * Flattens named sections into one list, with each section taking a header row followed by its
 * adapter's rows. The LinkedHashMap keeps insertion order, so each positional walk below visits
 * sections in the order addSection added them.
 */
private class SeparatedListAdapter extends BaseAdapter {
		
		public final Map<String, MyUserAdapter> sections = new LinkedHashMap<String, MyUserAdapter>();
		public final ArrayAdapter<String> headers;
		public final static int TYPE_SECTION_HEADER = 0;
		
		public SeparatedListAdapter(Context context) {
			headers = new ArrayAdapter<String>(context, R.layout.list_header);
		}
		
		public void addSection(String section, MyUserAdapter adapter) {
			headers.add(section);
			sections.put(section, adapter);
		}
		
		/**
		 * Returns an empty list for a header row, [section index, item] for an item row, and null
		 * past the end. Example: position 3 falls in section 0 (size 4 + 1 = 5) and yields [0,
		 * userData[2]].
		 */
		public List<Object> getItem(int position) {
			
			List<Object> objectToReturn = null;
			int sectionnum = 0;
			for ( Object section : this.sections.keySet() ) {
				objectToReturn = new ArrayList<Object>();
				MyUserAdapter adapter = sections.get(section);
				int size = adapter.getCount() +1;
				
				if (position==0) return objectToReturn;
				if (position<size) {
					objectToReturn.add(sectionnum);
					objectToReturn.add(adapter.getItem(position-1));
					return objectToReturn;
				}
				
				// Subtracting the section's size moves the position into the next section's local
				// range.
				position = position - size;
				sectionnum ++;
			}
			
			return null;
		}

		@Override
		public int getCount() {
			int total = 0;
			for (MyUserAdapter adapter : sections.values() )
				total += adapter.getCount() + 1;
			return total;
		}

		@Override
		public int getViewTypeCount() {
			// Starts at 1 to reserve type 0 for headers, then adds each adapter's type count.
			int total = 1;			
			for( MyUserAdapter adapter : sections.values() )
				total += adapter.getViewTypeCount();
			return total;
		}
		
		@Override
		public int getItemViewType(int position) {
			// Item types are offset by 1 plus the type counts of the preceding sections, so they
			// never collide with TYPE_SECTION_HEADER (0). Past the end the method returns -1.
			int type = 1;
			for( Object section : this.sections.keySet() ) {
				MyUserAdapter adapter = sections.get(section);
				int size = adapter.getCount() + 1;
				
				if ( position == 0 ) return TYPE_SECTION_HEADER;
				if ( position < size ) return type + adapter.getItemViewType(position-1);
				
				position = position - size;
				type += adapter.getViewTypeCount();
			}			
			return -1;
		}
		
		/**
		 * Header rows report as disabled, so the list does not treat position 0 as clickable.
		 */
		public boolean isEnabled(int position) {		
			return (getItemViewType(position) != TYPE_SECTION_HEADER);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int sectionnum = 0;
			for (Object section: this.sections.keySet()) {
				MyUserAdapter adapter = sections.get(section);
				int size = adapter.getCount() + 1;

				// Header views come from the headers ArrayAdapter by section index; item views go
				// through the section-aware getView with the local index.
				if (position == 0) return headers.getView(sectionnum, convertView, parent);
				if (position < size) return adapter.getView(sectionnum, position-1, convertView, parent);

				position = position - size;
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
	 * Runs on the DatabaseTask thread. It expects Constants.currentBm57User and
	 * Constants.BM57DeviceConfiguration to have been loaded in onCreate, which happens only when a
	 * relationship already exists.
	 */
	private void saveSettings() {
		
		// A details id above 0 marks a stored record; together with a non-zero selection, the
		// relationship is marked trusted and the new uuid is written.
		if (Constants.currentBm57User.getId() > 0 && selectedUser != 0) {
		// Update Relation Record for BM57
			
			Constants.BM57DeviceConfiguration.setTrusted(true);
			deviceDataHelper.updateDeviceClientRelationship(Constants.BM57DeviceConfiguration);
			
			Constants.currentBm57User.setUuid(selectedUser);
			Constants.currentBm57User.setDeviceClientRelationshipId(Constants.BM57DeviceConfiguration.getId());
			deviceDataHelper.updateDeviceClientDetails(Constants.currentBm57User);
			
			log.debug("BM57 : Update Settings : SelectedUser : "+selectedUser);
			Log.d(TAG, "BM57 : Update Settings : SelectedUser : "+selectedUser);
			
			Constants.isGotoBloodPressure = true;
			
			navigateToBloodPressure();
			
		} else {
			// Posted to the UI thread because this method runs on the background task.
			runOnUiThread(new Runnable() {				
				@Override
				public void run() {
					lblValidationSettings.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	/**
	 * Three branches: a trusted stored relationship is removed; an untrusted stored one is
	 * re-trusted with the current selection; otherwise a new relationship and details record are
	 * inserted. The add branches require selectedUser to be non-zero and show the validation label
	 * otherwise.
	 */
	private void addRemoveDevice() {
			
		if (Constants.BM57DeviceConfiguration != null && Constants.BM57DeviceConfiguration != null && Constants.BM57DeviceConfiguration.getId() > 0 && Constants.BM57DeviceConfiguration.isTrusted()) {
		// Remove Device.
			
			Constants.BM57DeviceConfiguration.setTrusted(false);
			deviceDataHelper.updateDeviceClientRelationship(Constants.BM57DeviceConfiguration);
			
			// Removal writes uuid 0 into the details record, the same value that means no user is
			// selected.
			selectedUser = 0;
			Constants.currentBm57User.setUuid(selectedUser);
			Constants.currentBm57User.setDeviceClientRelationshipId(Constants.BM57DeviceConfiguration.getId());
			deviceDataHelper.updateDeviceClientDetails(Constants.currentBm57User);
			
			// Drops the last-connected name and address keys, then closes the device info screen
			// and refreshes the Bluetooth device list.
			clearPreferences();
			ApplicationMgmt.closeDeviceInfoScreenActivity();
			Constants.isGotoBloodPressure = false;
			
			// Manages the List of Bluetooth devices.
			Utility.checkAddedBluetoothDevices();
			
			if (from == 0) {
				Intent intent = new Intent(BM57DeviceUserSelectionList.this, TabbedActivity.class);
				startActivity(intent);
			} 
			
			log.debug("BM57 : Remove");
			Log.d(TAG, "BM57 : Remove");
			finish();			
			
		} else if (Constants.BM57DeviceConfiguration != null && Constants.BM57DeviceConfiguration != null && Constants.BM57DeviceConfiguration.getId() > 0 && !Constants.BM57DeviceConfiguration.isTrusted()) {
			if (selectedUser != 0) {				
			// Update Relation Record for BM57
				
				Constants.BM57DeviceConfiguration.setTrusted(true);
				Constants.currentBm57User.setUuid(selectedUser);
				Constants.currentBm57User.setDeviceClientRelationshipId(Constants.BM57DeviceConfiguration.getId());
				
				deviceDataHelper.updateDeviceClientRelationship(Constants.BM57DeviceConfiguration);
				deviceDataHelper.updateDeviceClientDetails(Constants.currentBm57User);
				
				Constants.isGotoBloodPressure = true;
				
				log.debug("BM57 : Added : SelectedUser : "+selectedUser);
				Log.d(TAG, "BM57 : Added : SelectedUser : "+selectedUser);
				Constants.isBluetoothDevicesAdded = true;
				
				navigateToBloodPressure();
			} else {
				runOnUiThread(new Runnable() {				
					@Override
					public void run() {
						lblValidationSettings.setVisibility(View.VISIBLE);
					}
				});
			}
		} else {
		// Add New Device.
			
			if (selectedUser != 0) {
				// The relationship is inserted first and then read back, so Constants holds the
				// stored record whose id links the new details row.
				DeviceClientRelationship deviceData = new DeviceClientRelationship();
				
				deviceData.setDeviceId(mDevice.getDeviceId());
				deviceData.setDeviceName(mDevice.getDeviceName());
				deviceData.setTrusted(true);
				deviceData.setUserId(Constants.USER_ID);
				
				deviceDataHelper.insertIntoDeviceClientRelationship(deviceData);
				
				deviceData = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, mDevice.getDeviceId());

				// If the read-back returns null, nothing further happens: no navigation and no
				// validation message.
				if (deviceData != null) {
					Constants.BM57DeviceConfiguration = deviceData;
					DeviceClientDetails clientDetails = new DeviceClientDetails();
					
					clientDetails.setHeight(Constants.HeightCM);
					clientDetails.setDob(Constants.DOB);
					clientDetails.setGender(Constants.Gender);					
					clientDetails.setDeviceClientRelationshipId(Constants.BM57DeviceConfiguration.getId());
					clientDetails.setOfflineUser(false);
					clientDetails.setUuid(selectedUser);
					
					deviceDataHelper.insertIntoDeviceClientDetails(clientDetails);

					// Re-read by relationship id so the shared details object is the stored record
					// that later updates will target.
					Constants.currentBm57User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(clientDetails.getDeviceClientRelationshipId());
					
					Constants.isGotoBloodPressure = true;
					
					log.debug("BM57 : Added : SelectedUser : "+selectedUser);
					Log.d(TAG, "BM57 : Added : SelectedUser : "+selectedUser);
					Constants.isBluetoothDevicesAdded = true;
					
					navigateToBloodPressure();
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
	 * Called from the background task. It closes the device info screen and, when from is 0, opens
	 * TabbedActivity with defaultOverviewScreen set to 1; it always finishes.
	 */
	private void navigateToBloodPressure() {
		ApplicationMgmt.closeDeviceInfoScreenActivity();
		if (from == 0) {
			Intent intent = new Intent(BM57DeviceUserSelectionList.this, TabbedActivity.class);
			Constants.defaultOverviewScreen  = 1;
			startActivity(intent);			
		} 
		finish();
	}
	
	/**
	 * Row order matters: click positions, the relabelling of index 3 and the layout choice in
	 * MyUserAdapter all assume user 1, user 2, memory header, add/remove.
	 */
	private void prepereSectionList() {
		sectionList = new ArrayList<String>();
		sectionList.add(getResources().getString(R.string.title_Settings));
		
		userData = new ArrayList<BM57DeviceUserSelectionList.DeviceUser>();
		DeviceUser userObject = new DeviceUser();
		userObject.setName(getString(R.string.BM85UserSelection_User1));
		userObject.setChecked(false);
		userObject.setId(1);
		userData.add(userObject);
		
		userObject = new DeviceUser();
		userObject.setName(getString(R.string.BM85UserSelection_User2));
		userObject.setChecked(false);
		userObject.setId(2);
		userData.add(userObject);		
		
		userObject = new DeviceUser();
		userObject.setName(this.getResources().getString(R.string.BM57_UserSelection_MemorySectionHeader));
		userData.add(userObject);
		
		userObject = new DeviceUser();
		userObject.setName(getResources().getString(R.string.Settings_lbl_AddDevice));
		userData.add(userObject);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Resets the validation label text on each resume; its visibility is changed only by the
		// add and save paths.
		lblValidationSettings.setText(R.string.BM85Validation_SelectUser);		
	}
			
	
	/**
	 * Exceptions are printed and swallowed, so a failed database operation gives the user no
	 * message and leaves the screen open.
	 */
	private class DatabaseTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... voids) {
			try {
				if (operationFrom.equals(ADD_REMOVE)) {
					addRemoveDevice();
				} else if (operationFrom.equals(SAVE)) {
					saveSettings();
				}	
				
			} catch (Exception e) {
				e.printStackTrace();
				Log.d(TAG, "DatabaseTask");
			}
			return null;
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		Constants.IS_NEW_TASK = true;
	}
	
	private void clearPreferences() {	
		if (sharedPreferences != null) {
			
			SharedPreferences.Editor editor = sharedPreferences.edit();
			
			// Putting null is equivalent to removing the key; commit writes synchronously, which
			// runs on the background task here.
			editor.putString("LastConnectedDeviceNameBP", null);
			editor.putString("LastConnectedDeviceMacBP", null);			
			
			editor.commit();
		}
	}
}
