/*
 * Lets the user bind a BM77 device to user slot 1, slot 2 or both, and add, re-trust or remove
 * that binding. The "From" and "device" extras drive onCreate. It builds a one-section list: two
 * checkbox rows, a memory header row and an add/remove row, shown through SeparatedListAdapter
 * wrapping MyUserAdapter. It then loads any stored relationship and client details into the static
 * Constants.Bm77DeviceConfiguration and Constants.currentBm77User. Tapping the add/remove row or
 * the save menu item sets operationFrom and starts DatabaseTask, which runs addRemoveDevice or
 * saveSettings off the UI thread; both write through DeviceDataHelper, update Constants flags and
 * usually finish the activity.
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

public class Bm77DeviceUserSelection extends BaseActivity {

	/**
	 * Selection codes written as the client details uuid: USER1 or USER2 for one checked slot,
	 * ALL_USER for both, NO_USER for neither.
	 */
	private final static int NO_USER = 0;
	private final static int USER1 = 1;
	private final static int USER2 = 2;
	private final static int ALL_USER = 3;

	/**
	 * Current selection code, kept as long because it is compared with and written to
	 * currentBm77User's uuid. The click handler sets it on the UI thread and DatabaseTask reads it
	 * on a worker thread.
	 */
	private long selectedUser = 0;
	/**
	 * The "From" extra. When it is 0, TabbedActivity is started before finishing; any other value
	 * just finishes.
	 */
	private int from = 0;

	private final Logger log = LoggerFactory.getLogger("api_log");
	private String TAG = Bm77DeviceUserSelection.class.getSimpleName();
	private static final String ADD_REMOVE = "ADD_REMOVE";
	private static final String SAVE = "SAVE";
	/**
	 * Picks the branch DatabaseTask runs. It is set just before each task starts, so the task
	 * reads the value of the latest tap.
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
	 * Read by onCreateOptionsMenu. It is true only when the stored relationship is trusted, so
	 * saveSettings is reachable only in that state.
	 */
	private boolean buttonVisible = false;
	private SharedPreferences sharedPreferences = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_device_bm77_user_selection_listview);
		Drawable background = getResources().getDrawable(
				R.drawable.navigationbar);
		getActionBar().setBackgroundDrawable(background);
		getActionBar().setTitle("");
		getActionBar().setDisplayShowHomeEnabled(false);
		sharedPreferences = getSharedPreferences("ConnectionPreferences",
				Context.MODE_PRIVATE);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			from = extras.getInt("From");
			mDevice = (Device) extras.getSerializable("device");
			deviceDataHelper = new DeviceDataHelper(this);
			lstUsersList = (ListView) findViewById(R.id.lstUsersList);
			lstUsersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parentView, View view,
						int position, long id) {
					Log.d(TAG, "Position onClick : " + position);
					// Flat list positions: 0 is the section header, 1 and 2 are adapter items 0
					// and 1 (the two user checkboxes), 3 is the memory header row and 4 is the
					// add/remove row. Tapping 3 does nothing here, and 0 never arrives because
					// headers are disabled.
					if (position == 1 || position == 2) {
						DeviceUser deviceUser = userDataAdapter
								.getItem(position - 1);
						deviceUser.setChecked(!deviceUser.isChecked());

						// Rebuilds the code from both checkboxes after the toggle. Example: item 0
						// already checked, tap position 2, item 1 becomes checked, and
						// selectedUser becomes ALL_USER (3).
						if (userDataAdapter.getItem(0).isChecked()
								&& userDataAdapter.getItem(1).isChecked()) {
							selectedUser = ALL_USER;
						} else if (userDataAdapter.getItem(0).isChecked()
								&& !userDataAdapter.getItem(1).isChecked()) {
							selectedUser = USER1;
						} else if (!userDataAdapter.getItem(0).isChecked()
								&& userDataAdapter.getItem(1).isChecked()) {
							selectedUser = USER2;
						} else {
							selectedUser = NO_USER;
						}

						// Both adapters are notified because the ListView is bound to
						// separatedListAdapter, which builds rows from userDataAdapter.
						userDataAdapter.notifyDataSetChanged();
						separatedListAdapter.notifyDataSetChanged();

					} else if (position == 4) {
						operationFrom = ADD_REMOVE;
						try {

							// The work runs on the thread pool, so addRemoveDevice and
							// saveSettings must post any view change through runOnUiThread.
							new DatabaseTask().executeOnExecutor(
									AsyncTask.THREAD_POOL_EXECUTOR);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}
			});
			lblValidationSettings = (TextView) findViewById(R.id.lblValidationSettings);
			// Must run before the adapters are built, because it creates both userData and
			// sectionList.
			prepereSectionList();
			userDataAdapter = new MyUserAdapter(this,
					R.layout.list_item_new_checkbox, userData);
			separatedListAdapter = new SeparatedListAdapter(this);
			// sectionList holds a single title, so the list has five positions: one header plus
			// four rows.
			for (String string : sectionList) {
				separatedListAdapter.addSection(string, userDataAdapter);
			}
			lstUsersList.setAdapter(separatedListAdapter);

			// Looks up the stored relationship for the current user and this device. When one is
			// found, it and its client details become the shared state that the save and
			// add/remove paths modify.
			DeviceClientRelationship deviceClientRelationship = deviceDataHelper
					.getDeviceClientRelationshipForUserId(Constants.USER_ID,
							mDevice.getDeviceId());

			if (deviceClientRelationship != null) {
				Constants.Bm77DeviceConfiguration = deviceClientRelationship;

				Constants.currentBm77User = deviceDataHelper
						.getDeviceClientDetailsOnRelationshipId(Constants.Bm77DeviceConfiguration
								.getId());

				// The stored uuid is the selection code, so an untouched save writes back the same
				// value.
				selectedUser = Constants.currentBm77User.getUuid();
				if (Constants.Bm77DeviceConfiguration.isTrusted()) {
					buttonVisible = true;
					invalidateOptionsMenu();
					// Row 3 is relabelled Remove. A tap on it then takes the untrust branch of
					// addRemoveDevice, because the configuration is trusted.
					userData.get(3).setName(
							getResources().getString(
									R.string.Settings_lbl_RemoveDevice));

					userDataAdapter.notifyDataSetChanged();
					separatedListAdapter.notifyDataSetChanged();

					// Maps the stored code back onto the two checkboxes. NO_USER or any other
					// value leaves both unchecked, as prepereSectionList created them.
					if (selectedUser == ALL_USER) {
						DeviceUser deviceUser = userDataAdapter.getItem(0);
						deviceUser.setChecked(true);
						deviceUser = userDataAdapter.getItem(1);
						deviceUser.setChecked(true);
						userDataAdapter.notifyDataSetChanged();
						separatedListAdapter.notifyDataSetChanged();
					} else if (selectedUser == USER1) {
						DeviceUser deviceUser = userDataAdapter.getItem(0);
						deviceUser.setChecked(true);
						deviceUser = userDataAdapter.getItem(1);
						deviceUser.setChecked(false);
						userDataAdapter.notifyDataSetChanged();
						separatedListAdapter.notifyDataSetChanged();
					} else if (selectedUser == USER2) {
						DeviceUser deviceUser = userDataAdapter.getItem(0);
						deviceUser.setChecked(false);
						deviceUser = userDataAdapter.getItem(1);
						deviceUser.setChecked(true);
						userDataAdapter.notifyDataSetChanged();
						separatedListAdapter.notifyDataSetChanged();
					}

				} else {
					buttonVisible = false;
					invalidateOptionsMenu();
				}
			} else {
				// Clearing the shared configuration sends addRemoveDevice to its insert branch for
				// this device.
				Constants.Bm77DeviceConfiguration = null;
				buttonVisible = false;
				invalidateOptionsMenu();
			}

		} else {
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.general_menu, menu);

		// The save item is shown only when onCreate found a trusted relationship;
		// invalidateOptionsMenu re-runs this method after buttonVisible changes.
		MenuItem saveMenu = menu.findItem(R.id.action_save);
		if (buttonVisible) {
			saveMenu.setVisible(true);
		} else {
			saveMenu.setVisible(false);
		}

		return super.onCreateOptionsMenu(menu);

	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean result;

		switch (item.getItemId()) {
		case R.id.action_save:
			operationFrom = SAVE;
			try {

				new DatabaseTask().executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR);
			} catch (Exception e) {
				e.printStackTrace();
			}

			result = true;
			break;

		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;

	}

	/**
	 * Runs on the DatabaseTask thread. It needs a loaded currentBm77User with a positive id and a
	 * non-zero selection. Then it marks the relationship trusted, stores the selection as uuid,
	 * links the details to the relationship id and navigates away. Otherwise it only shows the
	 * validation label.
	 */
	private void saveSettings() {
		if (Constants.currentBm77User.getId() > 0 && selectedUser != NO_USER) {
			Constants.Bm77DeviceConfiguration.setTrusted(true);
			deviceDataHelper
					.updateDeviceClientRelationship(Constants.Bm77DeviceConfiguration);

			Constants.currentBm77User.setUuid(selectedUser);
			Constants.currentBm77User
					.setDeviceClientRelationshipId(Constants.Bm77DeviceConfiguration
							.getId());
			deviceDataHelper
					.updateDeviceClientDetails(Constants.currentBm77User);

			log.debug("BM77 : Update Settings : SelectedUser : " + selectedUser);
			Log.d(TAG, "BM77 : Update Settings : SelectedUser : "
					+ selectedUser);
			Constants.isGotoBloodPressure = true;
			navigateToBloodPressure();

		} else {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					lblValidationSettings.setVisibility(View.VISIBLE);
				}
			});
		}
	}

	/**
	 * Runs on the DatabaseTask thread and chooses by the shared configuration. A trusted, stored
	 * relationship is untrusted and reset. A stored but untrusted one is trusted again with the
	 * current selection. With none, a new relationship and details row are inserted. Every branch
	 * except untrust needs a non-zero selection and otherwise shows the validation label.
	 */
	private void addRemoveDevice() {
		if (Constants.Bm77DeviceConfiguration != null
				&& Constants.Bm77DeviceConfiguration != null
				&& Constants.Bm77DeviceConfiguration.getId() > 0
				&& Constants.Bm77DeviceConfiguration.isTrusted()) {
			Constants.Bm77DeviceConfiguration.setTrusted(false);
			deviceDataHelper
					.updateDeviceClientRelationship(Constants.Bm77DeviceConfiguration);
			// Writes NO_USER as the stored uuid, so reopening the screen shows both checkboxes
			// unchecked.
			selectedUser = NO_USER;
			Constants.currentBm77User.setUuid(selectedUser);
			Constants.currentBm77User
					.setDeviceClientRelationshipId(Constants.Bm77DeviceConfiguration
							.getId());
			deviceDataHelper
					.updateDeviceClientDetails(Constants.currentBm77User);

			// Removes the remembered last-connected blood pressure device name and MAC.
			clearPreferences();

			ApplicationMgmt.closeDeviceInfoScreenActivity();
			Constants.isGotoBloodPressure = false;
			Utility.checkAddedBluetoothDevices();
			// Mirrors navigateToBloodPressure but leaves defaultOverviewScreen unchanged and sets
			// isGotoBloodPressure to false.
			if (from == 0) {
				Intent intent = new Intent(this, TabbedActivity.class);
				startActivity(intent);
			}

			log.debug("BM77 : Remove");
			Log.d(TAG, "BM77 : Remove");
			finish();
		} else if (Constants.Bm77DeviceConfiguration != null
				&& Constants.Bm77DeviceConfiguration != null
				&& Constants.Bm77DeviceConfiguration.getId() > 0
				&& !Constants.Bm77DeviceConfiguration.isTrusted()) {
			// Re-trusting needs at least one checked slot; otherwise nothing is written.
			if (selectedUser != NO_USER) {
				Constants.Bm77DeviceConfiguration.setTrusted(true);
				Constants.currentBm77User.setUuid(selectedUser);
				Constants.currentBm77User
						.setDeviceClientRelationshipId(Constants.Bm77DeviceConfiguration
								.getId());
				deviceDataHelper
						.updateDeviceClientRelationship(Constants.Bm77DeviceConfiguration);
				deviceDataHelper
						.updateDeviceClientDetails(Constants.currentBm77User);
				Constants.isGotoBloodPressure = true;
				log.debug("BM77 : Added : SelectedUser : " + selectedUser);
				Log.d(TAG, "BM77 : Added : SelectedUser : " + selectedUser);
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

			// No stored relationship: insert one, then its client details, and only when a slot is
			// selected.
			if (selectedUser != NO_USER) {
				DeviceClientRelationship relationship = new DeviceClientRelationship();
				relationship.setDeviceId(mDevice.getDeviceId());
				relationship.setDeviceName(mDevice.getDeviceName());
				relationship.setTrusted(true);
				relationship.setUserId(Constants.USER_ID);
				deviceDataHelper
						.insertIntoDeviceClientRelationship(relationship);

				// Re-reads the relationship so that the stored record, with its id, is used to
				// link the details row. If the lookup fails, nothing more is inserted and the
				// activity stays open.
				relationship = deviceDataHelper
						.getDeviceClientRelationshipForUserId(Constants.USER_ID,
								mDevice.getDeviceId());

				if (relationship != null) {
					Constants.Bm77DeviceConfiguration = relationship;

					DeviceClientDetails details = new DeviceClientDetails();
					// The new details take profile values from Constants plus the selection code
					// as uuid, marked as not an offline user.
					details.setHeight(Constants.HeightCM);
					details.setDob(Constants.DOB);
					details.setGender(Constants.Gender);
					details.setDeviceClientRelationshipId(Constants.Bm77DeviceConfiguration
							.getId());
					details.setOfflineUser(false);
					details.setUuid(selectedUser);
					deviceDataHelper.insertIntoDeviceClientDetails(details);

					// Reloads the stored details so currentBm77User holds the record as saved.
					Constants.currentBm77User = deviceDataHelper
							.getDeviceClientDetailsOnRelationshipId(details
									.getDeviceClientRelationshipId());

					Constants.isGotoBloodPressure = true;
					log.debug("BM77 : Added : SelectedUser : " + selectedUser);
					Log.d(TAG, "BM77 : Added : SelectedUser : " + selectedUser);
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
	 * Called from the worker thread. It closes the device info screen and, when from is 0, opens
	 * TabbedActivity with overview screen 1 before finishing.
	 */
	private void navigateToBloodPressure() {
		ApplicationMgmt.closeDeviceInfoScreenActivity();
		if (from == 0) {
			Intent intent = new Intent(this, TabbedActivity.class);
			Constants.defaultOverviewScreen = 1;
			startActivity(intent);
		}

		finish();
	}

	/**
	 * Row order is fixed and relied on by the click handler, MyUserAdapter.getView and the row 3
	 * relabel in onCreate. Only the first two rows get ids and checkbox state.
	 */
	private void prepereSectionList() {
		sectionList = new ArrayList<String>();
		sectionList.add(getResources().getString(R.string.title_Settings));

		userData = new ArrayList<DeviceUser>();
		DeviceUser item = new DeviceUser();
		item.setName(getString(R.string.BM85UserSelection_User1));
		item.setChecked(false);
		item.setId(1);
		userData.add(item);

		item = new DeviceUser();
		item.setName(getString(R.string.BM85UserSelection_User2));
		item.setChecked(false);
		item.setId(2);
		userData.add(item);

		item = new DeviceUser();
		item.setName(getResources().getString(
				R.string.BM77_UserSelection_MemorySectionHeader));
		userData.add(item);

		item = new DeviceUser();
		item.setName(getResources().getString(R.string.Settings_lbl_AddDevice));
		userData.add(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only the text is reset on resume. The validation failures make the label visible.
		lblValidationSettings.setText(R.string.BM85Validation_SelectUser);
	}

	@Override
	public void finish() {
		super.finish();
		Constants.IS_NEW_TASK = true;
	}

	/**
	 * One list row: label, checkbox state and slot id. Rows 2 and 3 leave id 0 and stay unchecked.
	 */
	private class DeviceUser {
		private String name;
		private boolean isChecked;
		private int id;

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

	private class MyUserAdapter extends ArrayAdapter<DeviceUser> {

		private List<DeviceUser> data = null;
		private LayoutInflater inflater = null;

		public MyUserAdapter(Context context, int textViewResourceId,
				List<DeviceUser> data) {
			super(context, textViewResourceId, data);
			this.data = data;
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		// Builds the row for an item of the given section
		public View getView(int section, int position, View convertView,
				ViewGroup parent) {

			// SeparatedListAdapter passes the section number. In section 0, position 2 uses the
			// memory header layout, position 3 a plain text row and all others a checkbox row.
			// convertView is ignored and a fresh row is inflated each call.
			DeviceUser item = data.get(position);
			View rowView = null;

			if (section == 0 && position == 2) {

				rowView = inflater.inflate(R.layout.bm77_user_memory_list_item,
						null);

				TextView lblUserMemoryItem = (TextView) rowView
						.findViewById(R.id.txtItemTextNew);

				lblUserMemoryItem.setText(item.getName());

			} else if (section == 0 && position == 3) {

				rowView = inflater.inflate(R.layout.list_item_new, null);

				TextView lblUserMemoryItem = (TextView) rowView
						.findViewById(R.id.txtItemTextNew);

				lblUserMemoryItem.setText(item.getName());

			}

			else {
				rowView = inflater.inflate(R.layout.list_item_new_checkbox,
						null);

				TextView lblLanguageName = (TextView) rowView
						.findViewById(R.id.lblLanguageName);
				CheckBox chkLanguage = (CheckBox) rowView
						.findViewById(R.id.chkLanguage);

				lblLanguageName.setText(item.getName());
				chkLanguage.setChecked(item.isChecked());
			}
			return rowView;

		}
	}

	/**
	 * Flattens sections into one list: each section adds one header position followed by its
	 * adapter's items, in the order addSection was called, because the map is a LinkedHashMap.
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

		@Override
		public List<Object> getItem(int position) {

			// Returns [section number, item] for a row, an empty list for a header and null past
			// the end. Example with one 4-item section: position 3 gives size 5, 3 < 5, so the
			// result is [0, item 2].
			List<Object> posAndSec = new ArrayList<Object>();
			int sectionnum = 0;
			for (Object section : this.sections.keySet()) {
				MyUserAdapter adapter = sections.get(section);
				int size = adapter.getCount() + 1;

				if (position == 0)
					return posAndSec;
				if (position < size) {
					posAndSec.add(sectionnum);
					posAndSec.add(adapter.getItem(position - 1));
					return posAndSec;
				}

				position -= size;
				sectionnum++;
			}

			return null;
		}

		@Override
		public int getCount() {
			// total together all sections, plus one for each section header
			int total = 0;
			for (MyUserAdapter adapter : sections.values())
				total += adapter.getCount() + 1;
			return total;
		}

		@Override
		public int getViewTypeCount() {
			// assume that headers count for one more view type, e.g.
			// number of views for adapters + 1
			int total = 1;
			for (MyUserAdapter adapter : this.sections.values())
				total += adapter.getViewTypeCount();
			return total;
		}

		@Override
		public int getItemViewType(int position) {
			// Row types start at 1 so that 0 stays reserved for headers; a position past the end
			// yields -1.
			int type = 1;
			for (Object section : this.sections.keySet()) {
				MyUserAdapter adapter = sections.get(section);
				int size = adapter.getCount() + 1;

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

		@Override
		public boolean isEnabled(int position) {
			// Header positions report type 0 and so are not clickable.
			return getItemViewType(position) == TYPE_SECTION_HEADER ? false
					: true;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// sectionnum indexes the headers adapter, whose entries were added in the same order
			// as the map keys.
			int sectionnum = 0;
			for (Object section : this.sections.keySet()) {
				MyUserAdapter adapter = sections.get(section);
				int size = adapter.getCount() + 1;

				if (position == 0)
					return headers.getView(sectionnum, convertView, parent);
				if (position < size)
					return adapter.getView(sectionnum, position - 1,
							convertView, parent);

				// otherwise jump into next section
				position -= size;
				sectionnum++;
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			// The flat position doubles as the id passed to onItemClick.
			return position;
		}

	}

	/**
	 * Reads operationFrom when it runs. Any exception is printed and logged, and nothing is
	 * reported back to the screen.
	 */
	private class DatabaseTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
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

	/**
	 * Passing null to putString removes each key. commit writes synchronously, which here happens
	 * on the DatabaseTask thread.
	 */
	private void clearPreferences() {
		if (sharedPreferences != null) {
			SharedPreferences.Editor preferences = sharedPreferences.edit();
			preferences.putString("LastConnectedDeviceNameBP", null);
			preferences.putString("LastConnectedDeviceMacBP", null);
			preferences.commit();

		}

	}

}
