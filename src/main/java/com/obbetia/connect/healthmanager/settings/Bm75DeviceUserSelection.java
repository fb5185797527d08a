/*
 * Lets the user assign a BM75 device to user slot 1, slot 2 or both, and add, re-enable or remove
 * that device's link to the current account. A ListView shows one section header, four rows (two
 * checkbox slots, a memory label and an add/remove row) and a validation footer, through
 * SeparatedListAdapter wrapping MyUserAdapter. Row clicks and the save menu item set operationFrom
 * and start DatabaseTask, which runs addRemoveDevice or saveSettings off the UI thread. Those
 * methods read and write the shared Constants.BM75DeviceConfiguration and
 * Constants.currentBm75User, which onCreate loads through DeviceDataHelper. They then either
 * finish towards TabbedActivity or show the footer warning.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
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

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Bm75DeviceUserSelection extends BaseActivity {

	/**
	 * Slot codes are kept in selectedUser and stored as the client details uuid. ALL_USER is the
	 * code for both slots ticked at once, and 0 means nothing is chosen.
	 */
	private static final int NO_USER = 0;
	private static final int USER1 = 1;
	private static final int USER2 = 2;
	private static final int ALL_USER = 3;
	
	/**
	 * Current slot code, recomputed on each checkbox toggle and seeded from the stored uuid in
	 * onCreate. Save and add refuse to proceed while it is NO_USER.
	 */
	private long selectedUser = 0L;
	/**
	 * Value of the launch extra "From". Only the value 0 makes removal or navigation open
	 * TabbedActivity before this screen finishes.
	 */
	private int from = 0 ;
	private String TAG = Bm75DeviceUserSelection.class.getSimpleName();
	private final Logger log = LoggerFactory.getLogger("api_log");
	/**
	 * Set just before DatabaseTask starts, so doInBackground knows which operation the click or
	 * menu asked for. Any other value makes the task do nothing.
	 */
	private String operationFrom = "";
	private static final String ADD_REMOVE = "ADD_REMOVE";
	private static final String SAVE = "SAVE";
	private TextView lblValidationSettings = null;
	private Device mDevice = null;
	private List<String> sectionList = null;
	private ArrayList<DeviceUser> userData = null;
	private MyUserAdapter userDataAdapter  = null;
	private SeparatedListAdapter separatedListAdapter = null;
	private ListView lstUsersList = null;
	private LinearLayout footerView= null;
	private LayoutInflater inflater= null;
	private DeviceDataHelper deviceDataHelper = null;
	/**
	 * Read by onCreateOptionsMenu, so it must be set before invalidateOptionsMenu for the save
	 * item to appear or hide.
	 */
	private boolean buttonVisible = false;
	private SharedPreferences sharedPreferences = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_bm75_user_selection);
		Drawable d = getResources().getDrawable(R.drawable.navigationbar);
		getActionBar().setBackgroundDrawable(d);
		getActionBar().setTitle("");
		getActionBar().setDisplayShowHomeEnabled(false);
		
		// Without extras there is no device to configure, so the activity finishes at once.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			from = bundle.getInt("From");

			mDevice = (Device)bundle.getSerializable("device");
			
			deviceDataHelper = new DeviceDataHelper(this);
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			footerView = (LinearLayout)inflater.inflate(R.layout.bm75_footer_information_screen, null);
			lblValidationSettings = (TextView) footerView.findViewById(R.id.lblValidationSettings);
			lstUsersList = (ListView)findViewById(R.id.lstUsersList);
			// The footer is added as non-selectable, so taps on the validation text never reach
			// the click listener.
			lstUsersList.addFooterView(footerView,null,false);
			
			lstUsersList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
							            {
								            // ListView positions count the section header as 0, so
								            // positions 1 to 4 map to userData indices 0 to 3, and
								            // the footer follows at 5.
								            @Override
								            public void onItemClick(AdapterView<?> parentView, View view,int position, long id) 
								            {
								            	

								            	// Only the two slot rows toggle. Position 3, the
								            	// memory label, has no action.
								            	if (position == USER1 || position == USER2)
								            	{
								            		DeviceUser user = userDataAdapter.getItem(position-1);
								            		user.setChecked(!user.isChecked());
										   			
								            		// Derives the slot code from both check states. For
								            		// example, slot 1 ticked and slot 2 unticked gives
								            		// USER1 (1), both ticked gives ALL_USER (3), and
								            		// neither gives NO_USER (0).
								            		if (userDataAdapter.getItem(0).isChecked() && userDataAdapter.getItem(1).isChecked())
								            			selectedUser = ALL_USER;
								            		else if (userDataAdapter.getItem(0).isChecked() && !userDataAdapter.getItem(1).isChecked())
								            			selectedUser = USER1;
								            		else if (!userDataAdapter.getItem(0).isChecked() && userDataAdapter.getItem(1).isChecked())
								            			selectedUser = USER2;
								            		else
								            			selectedUser = NO_USER;
								            		
								            		// MyUserAdapter rebuilds its rows from the data on
								            		// every getView, so both adapters are notified in
								            		// order to redraw the checkbox.
								            		userDataAdapter.notifyDataSetChanged();
									     			separatedListAdapter.notifyDataSetChanged(); 
								            	}
								            	else if (position == 4)
								            	{
								            		// The row at position 4 reads "add" or "remove", but
								            		// addRemoveDevice decides which to do from the
								            		// cached relationship, not from the label.
								            		operationFrom = ADD_REMOVE;
										   			try {
										   				new DatabaseTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
										   			} catch (Exception ex) {
										   				ex.printStackTrace();
										   			}
								            	}
								            }
							            });
			// Must run before the adapters are built, since it creates the sectionList and
			// userData they consume.
			prepereSectionList();
			sharedPreferences = getSharedPreferences("ConnectionPreferences", 0);
			userDataAdapter = new MyUserAdapter (this,R.layout.list_item_new_checkbox,userData);
			separatedListAdapter = new SeparatedListAdapter(this);
			for(String sectionName : sectionList)
				separatedListAdapter.addSection(sectionName, userDataAdapter);
			
			
			lstUsersList.setAdapter(separatedListAdapter);
			// Check if BM75 Device is already configured
			DeviceClientRelationship deviceClient = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, mDevice.getDeviceId());
			// An existing relationship for this user and device is cached in Constants along with
			// its client details, and its uuid becomes the current slot code.
			if(deviceClient != null )
			{
				Constants.BM75DeviceConfiguration = deviceClient;
			
				Constants.currentBm75User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BM75DeviceConfiguration.getId());
				
				selectedUser = Constants.currentBm75User.getUuid();
				
				// Only a trusted device shows the save button, turns the last row into a remove
				// action and restores the ticks. An untrusted one keeps the stored selectedUser
				// but leaves both boxes unticked.
				if(Constants.BM75DeviceConfiguration.isTrusted())
				{
					buttonVisible = true;
					// this method calls to refresh the menu
					invalidateOptionsMenu();
					// Index 3 is the add-device row built in prepereSectionList.
					userData.get(3).setName(getResources().getString(R.string.Settings_lbl_RemoveDevice));
					userDataAdapter.notifyDataSetChanged();
					separatedListAdapter.notifyDataSetChanged();
					if(selectedUser == ALL_USER)
					{
						userDataAdapter.getItem(0).setChecked(true);
						userDataAdapter.getItem(1).setChecked(true);
						userDataAdapter.notifyDataSetChanged();
						separatedListAdapter.notifyDataSetChanged(); 
					}
					else if(selectedUser == USER1)
					{
						userDataAdapter.getItem(0).setChecked(true);
						userDataAdapter.getItem(1).setChecked(false);
						userDataAdapter.notifyDataSetChanged();
						separatedListAdapter.notifyDataSetChanged(); 
					}
					else if(selectedUser == USER2)
					{
						userDataAdapter.getItem(0).setChecked(false);
						userDataAdapter.getItem(1).setChecked(true);
						userDataAdapter.notifyDataSetChanged();
						separatedListAdapter.notifyDataSetChanged(); 
					}
					
				}
				else
				{
					buttonVisible = false;
					// this method calls to refresh the menu
					invalidateOptionsMenu();
				}
			}
			else
			{
				// Clearing the cached relationship makes addRemoveDevice take its insert branch.
				Constants.BM75DeviceConfiguration = null;
				buttonVisible = false;
				// this method calls to refresh the menu
				invalidateOptionsMenu();
			}
			
		} else { 
			finish();
			return;
		}					
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(R.menu.general_menu, menu);
		
		// Save is visible only when buttonVisible is true, which onCreate sets only for a trusted
		// device.
		MenuItem saveMenu = menu.findItem(R.id.action_save); 
		if(buttonVisible)
			saveMenu.setVisible(true); 
		else
			saveMenu.setVisible(false);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		int itemId = item.getItemId();
		switch (itemId) {
			// Save runs in the background through the same task, with SAVE selecting saveSettings.
			case R.id.action_save:
				operationFrom = SAVE;
				try {
		   				new DatabaseTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		   			} catch (Exception ex) {
		   				ex.printStackTrace();
		   			}

				break;
			default:
				result = super.onOptionsItemSelected(item);
				
				break;
		}

		return result;
	}
	
	
	/**
	 * Runs the database work for the operation chosen by operationFrom. Exceptions are printed and
	 * logged, and this task reports nothing back to the UI itself.
	 */
	private class DatabaseTask extends AsyncTask<Void, Void, Void> 
	{
		@Override
		protected Void doInBackground(Void... params) 
		{
			try
			{
				if(operationFrom.equals(ADD_REMOVE))
					addRemoveDevice();
				else if(operationFrom.equals(SAVE))
					saveSettings();	
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
				Log.d(TAG,"DatabaseTask");
			}
			return null;
		} 
		
	}
	
	/**
	 * Marks the cached relationship trusted, stores the chosen slot code as the details uuid and
	 * moves on to the blood pressure view. It needs a stored details row (id above 0) and a chosen
	 * slot; otherwise the footer warning is shown on the UI thread.
	 */
	private void saveSettings()
	{
		if(Constants.currentBm75User.getId()>0 && selectedUser != NO_USER)
		{
			// Update Device Client Relationship 
			Constants.BM75DeviceConfiguration.setTrusted(true);
			deviceDataHelper.updateDeviceClientRelationship(Constants.BM75DeviceConfiguration);
			
			// update Device Client Detail Table
			Constants.currentBm75User.setUuid(selectedUser);
			deviceDataHelper.updateDeviceClientDetails(Constants.currentBm75User);
			Constants.isGotoBloodPressure = true;
			log.debug("BM75 : Update Settings : SelectedUser : " +selectedUser);
			Log.d(TAG,"BM75 : Update Settings : SelectedUser : " +selectedUser);
			navigateToBloodPressure();
		}
		else
		{
			runOnUiThread(new Runnable() 
	        {
				public void run() 
				{
					lblValidationSettings.setVisibility(View.VISIBLE);
				}
	        });
		}
	}
	
	/**
	 * Picks one of three paths from the cached relationship: trusted means remove, present but
	 * untrusted means re-add with the chosen slot, and absent means insert new records. Both add
	 * paths require a slot other than NO_USER and show the footer warning otherwise.
	 */
	private void addRemoveDevice()
	{
		//while deleting
		if(Constants.BM75DeviceConfiguration != null && Constants.BM75DeviceConfiguration != null &&  Constants.BM75DeviceConfiguration.getId() > 0 && Constants.BM75DeviceConfiguration.isTrusted())
		{
			// Removal keeps the records but marks the relationship untrusted and resets the uuid
			// to NO_USER. It then clears the saved blood pressure connection, closes the device
			// info screen and resets the navigation flags.
			Constants.BM75DeviceConfiguration.setTrusted(false);
			deviceDataHelper.updateDeviceClientRelationship(Constants.BM75DeviceConfiguration);
			// If Remove Select None
			selectedUser = NO_USER;
			Constants.currentBm75User.setUuid(selectedUser);
			deviceDataHelper.updateDeviceClientDetails(Constants.currentBm75User);
			clearPreferences();
			ApplicationMgmt.closeDeviceInfoScreenActivity();
			Constants.isGotoBloodPressure = false;
			
			if (from == 0) 
			{
				Intent intent = new Intent(this, TabbedActivity.class);
				startActivity(intent);
				
			}
			
			log.debug("BM75 : Remove");
			Log.d(TAG,"BM75 : Remove");
			
			Constants.isNfcDevicesAdded = false;
			finish();
			
		}//while configuration is partially done	
		else if(Constants.BM75DeviceConfiguration != null && Constants.BM75DeviceConfiguration != null && Constants.BM75DeviceConfiguration.getId() > 0 && !Constants.BM75DeviceConfiguration.isTrusted())
		{
			if(selectedUser != NO_USER)
			{
				// Re-adding reuses the existing relationship and details rows, so only the trusted
				// flag and the uuid change.
				Constants.BM75DeviceConfiguration.setTrusted(true);
				Constants.currentBm75User.setUuid(selectedUser);
				// Update Device Client Relationship 
				deviceDataHelper.updateDeviceClientRelationship(Constants.BM75DeviceConfiguration);
				deviceDataHelper.updateDeviceClientDetails(Constants.currentBm75User);
				Constants.isGotoBloodPressure = true;
				
				log.debug("BM75 : Added" + " : SelectedUser : "+selectedUser);
				Log.d(TAG,"BM75 : Added" + " : SelectedUser : "+selectedUser);
				Constants.isNfcDevicesAdded = true;
				navigateToBloodPressure();
			}
			else
			{
				runOnUiThread(new Runnable() 
	            {
					public void run() 
					{
						lblValidationSettings.setVisibility(View.VISIBLE);
					}
	            });
			}
			
		}//while adding device 
		else 
		{
			if(selectedUser != NO_USER)
			{
				// Now insert data into DB.
				DeviceClientRelationship deviceData = new DeviceClientRelationship();
				deviceData.setDeviceId(mDevice.getDeviceId());
				deviceData.setDeviceName(mDevice.getDeviceName());
				deviceData.setTrusted(true);
				deviceData.setUserId(Constants.USER_ID);
				deviceDataHelper.insertIntoDeviceClientRelationship(deviceData);
				// Reading the row back supplies its database id, which the details row needs to
				// reference the relationship. If the read returns null, nothing further is stored
				// and the screen stays open.
				deviceData = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID,mDevice.getDeviceId());
				if(deviceData != null )
				{
					Constants.BM75DeviceConfiguration = deviceData;
					// The details copy height, date of birth and gender from Constants and carry
					// the chosen slot code as uuid.
					DeviceClientDetails clientDetails = new DeviceClientDetails();
					clientDetails.setHeight(Constants.HeightCM);
							
					clientDetails.setDob(Constants.DOB);
					clientDetails.setGender(Constants.Gender);
					clientDetails.setDeviceClientRelationshipId(Constants.BM75DeviceConfiguration.getId());
					clientDetails.setOfflineUser(false);
					clientDetails.setUuid(selectedUser);
					deviceDataHelper.insertIntoDeviceClientDetails(clientDetails);
					// Re-read so the cached details include their stored id, which saveSettings
					// later checks is above zero.
					Constants.currentBm75User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(clientDetails.getDeviceClientRelationshipId());
					Constants.isGotoBloodPressure = true;
					
					log.debug("BM75 : Added" + " : SelectedUser : "+selectedUser);
					Log.d(TAG,"BM75 : Added" + " : SelectedUser : "+selectedUser);
					Constants.isNfcDevicesAdded = true;
					navigateToBloodPressure();
				}
			}
			else
			{
				runOnUiThread(new Runnable() 
	            {
					public void run() 
					{
						lblValidationSettings.setVisibility(View.VISIBLE);
					}
	            });
			}
		}
	}
	/**
	 * Closes the device info screen, and when from is 0 opens TabbedActivity with overview screen
	 * 1 preselected, before this activity finishes.
	 */
	private void navigateToBloodPressure()
	{
		ApplicationMgmt.closeDeviceInfoScreenActivity();
		if (from == 0)  {
			Intent intent = new Intent(this, TabbedActivity.class);
			Constants.defaultOverviewScreen = 1; // BloodPressure Screen
			startActivity(intent);
		}
		
		finish();
	}
	
	/**
	 * Builds one section title and four rows in a fixed order: slot 1 (id 1), slot 2 (id 2), the
	 * memory label and the add-device row. The click handler and MyUserAdapter both rely on this
	 * order.
	 */
	private void prepereSectionList()
	{
		sectionList = new ArrayList<String>();
		
		sectionList.add(
	            getResources().getString(R.string.title_Settings));
		
		userData = new ArrayList<DeviceUser>();
		DeviceUser user1 = new DeviceUser();
		user1.setName(getString(R.string.BM85UserSelection_User1));
		user1.setChecked(false);
		user1.setId(1);
		userData.add(user1);

		DeviceUser user2 = new DeviceUser();
		user2.setName(getString(R.string.BM85UserSelection_User2));
		user2.setChecked(false);
		user2.setId(2);
		userData.add(user2);
		
		DeviceUser memory = new DeviceUser();
		memory.setName(getString(R.string.BM75_UserSelection_MemorySectionHeader));
		userData.add(memory);
		
		DeviceUser addDevice = new DeviceUser();
		addDevice.setName(getString(R.string.Settings_lbl_AddDevice));
		userData.add(addDevice);
		
	}
	/**
	 * Row model. The id and checked state only matter for the two slot rows.
	 */
	private class DeviceUser
	{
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
	 * Adds a section-aware getView overload that SeparatedListAdapter calls. The inherited single
	 * view type is what the wrapper counts.
	 */
	private class MyUserAdapter extends ArrayAdapter<DeviceUser>
    {
        private List<DeviceUser> data;
        private LayoutInflater inflater;

        public MyUserAdapter(Context context, int resource, List<DeviceUser> objects) 
        {
            super(context, resource, objects);
            data = objects;
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Chooses a layout by row index: index 2 gets the memory header layout, index 3 a plain
         * text row, and the rest a checkbox row mirroring isChecked. convertView is ignored, and a
         * new view is inflated each time.
         */
        public View getView(int section, int position, View convertView, ViewGroup parent)
        {
        	
        	View v= null;
        	final DeviceUser item = data.get(position);
        	if(section == 0 && position == 2)
        	{
        		v = inflater.inflate(R.layout.bf800_user_memory_list_item, null);
        		TextView lblText = (TextView)v.findViewById(R.id.txtItemTextNew);
        		lblText.setText(item.getName());
        	}
                // Normal list item
            else if(section == 0 && position == 3)
        	{
        		v = inflater.inflate(R.layout.list_item_new, null);
        		TextView lblText = (TextView)v.findViewById(R.id.txtItemTextNew);
        		lblText.setText(item.getName());
        	}
        	else
        	{
        		v = inflater.inflate(R.layout.list_item_new_checkbox, null);
        		TextView lblText = (TextView)v.findViewById(R.id.lblLanguageName);
	        	CheckBox chkLanguage = (CheckBox)v.findViewById(R.id.chkLanguage);
	        	lblText.setText(item.getName());
	        	chkLanguage.setChecked(item.isChecked());
        	}
    		
            
            return v;
           
        }
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// The footer text is set each time the activity resumes. It only becomes visible after a
		// failed save or add.
		lblValidationSettings.setText(R.string.BM85Validation_SelectUser);
	}
	
	 /**
	  * Flattens sections into one list where each section takes one header position followed by
	  * its adapter's items, so a section with four items spans five positions.
	  */
	 private class SeparatedListAdapter extends BaseAdapter 
	 {
		 public static final int TYPE_SECTION_HEADER = 0;
		 public final Map<String,MyUserAdapter> sections = new LinkedHashMap<String,MyUserAdapter>();
		 public final ArrayAdapter<String> headers;
		 
		 public SeparatedListAdapter(Context context) 
		 {
		      headers = new ArrayAdapter<String>(context,R.layout.list_header);
		 }
		
		 public void addSection(String section, MyUserAdapter adapter) 
		 {
		        headers.add(section);
		        sections.put(section,adapter);
		 }
		
		 /**
		  * Returns an empty list for a header position, [section index, item] for a row, and null
		  * past the end. For example, position 3 with one four-item section gives [0, third row].
		  */
		 public List<Object> getItem(int position) 
		 {
			 List<Object> objectToReturn = new ArrayList<Object>();
			 int sectionnum = 0; 
		     for (Object section : this.sections.keySet()) 
		     {
		            MyUserAdapter adapter = sections.get(section);
		            int size = adapter.getCount() + 1;
		            if (position == 0) 
		            {
		            	//Header
		            	return objectToReturn;
		            }
		            if (position < size) 
		            {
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
		   * Item count plus one header per section, here 4 + 1 = 5. This excludes the ListView
		   * footer.
		   */
		  public int getCount() 
		  {
		        int total = 0;
		        for (MyUserAdapter adapter : this.sections.values())
		        	total += adapter.getCount() + 1;
		        return total;
		  }
		
		  /**
		   * One type for headers plus each section's own types. With one section of one type, this
		   * is 2.
		   */
		  @Override
		  public int getViewTypeCount() 
		  {
	        int total = 1;
	        for (MyUserAdapter adapter : this.sections.values())
	        	total += adapter.getViewTypeCount();
	        return total;
		  }
		  
		  /**
		   * Headers get type 0 and rows are offset past it, so here every row gets 1 + 0 = 1.
		   * Positions past the end give -1.
		   */
		  @Override
		  public int getItemViewType(int position) 
		  {
	        int type = 1;
	        for (Object section : this.sections.keySet()) 
	        {
                MyUserAdapter adapter = sections.get(section);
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
		
		  /**
		   * Section headers cannot be clicked or selected. Every other position is enabled,
		   * including past-the-end ones with type -1.
		   */
		  @Override
		  public boolean isEnabled(int position) 
		  {
			  return (getItemViewType(position) != TYPE_SECTION_HEADER);
		  }
		
		  /**
		   * Uses the same walk as getItem. Header positions reuse the headers adapter at the
		   * section index, and row positions delegate to MyUserAdapter with the section index and
		   * the position inside the section.
		   */
		  @Override
		  public View getView(int position, View convertView, ViewGroup parent) 
		  {
			  int sectionnum = 0;
		      for (Object section : this.sections.keySet()) 
		      {
	            	MyUserAdapter adapter = sections.get(section);
	                int size = adapter.getCount() + 1;
	                if (position == 0) 
	                	return headers.getView(sectionnum, convertView, parent);
	                if (position < size) 
	                	return adapter.getView(sectionnum,position - 1, convertView, parent);
	
	                // otherwise jump into next section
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
	 * Every call to finish, including those on the navigation and removal paths, sets
	 * Constants.IS_NEW_TASK.
	 */
	public void finish() {
		super.finish();
		Constants.IS_NEW_TASK = true;
	}
	
	/**
	 * Putting null for a key removes it, so the last connected blood pressure device name and MAC
	 * are dropped. commit writes synchronously.
	 */
	private void clearPreferences()
	{	
		
		if (sharedPreferences != null) {          
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("LastConnectedDeviceNameBP",null); 
	        editor.putString("LastConnectedDeviceMacBP",null);
	        editor.commit();
	    }
	}
}
