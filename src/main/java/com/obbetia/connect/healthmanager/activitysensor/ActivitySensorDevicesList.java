/*
 * Shows a list of activity sensor devices with an edit mode for removing them; the list holds one
 * hard-coded entry, "AS80", under a single section header. Whether the footer with the remove
 * button is visible is the shared state that decides the mode: the row click handler, the options
 * menu title and the row adapter all read it. In edit mode a tapped row is marked checked and the
 * remove button deletes every checked entry. Outside edit mode, tapping a row whose name matches
 * the AS80 label string opens ActivitySensorSettingsList. SeparatedListAdapter turns flat ListView
 * positions into a header plus the device rows, so row positions are one higher than device
 * indexes.
 */
package com.obbetia.connect.healthmanager.activitysensor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.bf800.Bf800PairingScaleSelectionList;
import com.obbetia.connect.healthmanager.core.util.Constants;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ActivitySensorDevicesList extends Activity implements View.OnClickListener {
	private static final String TAG = ActivitySensorDevicesList.class
			.getSimpleName();
	private Logger log = null;
	/**
	 * The device adapter is built on this same list, so removing entries here and then notifying
	 * the adapters changes the visible rows.
	 */
	ArrayList<ActivitySensorDeviceData> mActivitySensorDeviceDataList = new ArrayList<ActivitySensorDeviceData>();
	private ArrayList<String> sectionList = null;
	private ActivitySensorDeviceListAdapter adapter = null;
	private SeparatedListAdapter separatedListAdapter = null;
	private ListView lstScanDeviceList = null;
	private RelativeLayout layoutFooter = null;
	private Button btnRemoveDevice = null;
	private int from = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sensor_devices_list);
		Drawable actionBarDrawable = getResources().getDrawable(R.drawable.navigationbar);
		getActionBar().setBackgroundDrawable(actionBarDrawable);
		getActionBar().setTitle("");
		getActionBar().setDisplayShowHomeEnabled(false);

		log = LoggerFactory.getLogger(Bf800PairingScaleSelectionList.class);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// getInt returns 0 when the "From" key is absent, which matches the field's default.
			from = extras.getInt("From");
		}
		layoutFooter = (RelativeLayout) findViewById(R.id.layoutFooter);
		btnRemoveDevice = (Button) findViewById(R.id.btnRemoveTrusted);
		btnRemoveDevice.setOnClickListener(this);

		// Both lists must be filled before the adapters are built and the sections are registered
		// below.
		prepareSectionList();
		prepareDevicesList();

		adapter = new ActivitySensorDeviceListAdapter(this, R.layout.activity_sensor_device_list_item, mActivitySensorDeviceDataList);
		separatedListAdapter = new SeparatedListAdapter(this);

		// Each section title is registered with the same device adapter; with the single title
		// this gives a header at position 0 followed by the devices.
		for (String section : sectionList) {
			separatedListAdapter.addSection(section, adapter);
		}

		lstScanDeviceList = (ListView) findViewById(R.id.activityDevicesListView);
		lstScanDeviceList.setAdapter(separatedListAdapter);
		lstScanDeviceList
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parentView,
					View selectedItemView, int position, long id1) {
				Log.d(TAG, "Position : " + position);
				if (layoutFooter.getVisibility() == View.VISIBLE) {
					// Subtracting 1 skips the header, so list position 1 maps to device index 0;
					// the header never reaches here because isEnabled reports it as disabled. A
					// tap only sets the check and never clears it.
					mActivitySensorDeviceDataList.get(position - 1)
					.setDeviceChecked(true);
					adapter.notifyDataSetChanged();
					separatedListAdapter.notifyDataSetChanged();
				} else {
					String deviceName = mActivitySensorDeviceDataList
							.get(position - 1).getDeviceName();
					Log.d(TAG, "Device Name : " + deviceName);
					// The match is against the localized label resource, not the literal "AS80"
					// set in prepareDevicesList, so opening the settings screen depends on that
					// resource's text.
					if (deviceName.equals(getString(R.string.Settings_lbl_AS80))) {
						Intent mIntent = new Intent(getApplicationContext(),
								ActivitySensorSettingsList.class);
						startActivity(mIntent);
					}
				}

			}
		});
	}

	private void prepareSectionList() {
		sectionList = new ArrayList<String>();
		sectionList.clear();
		sectionList.add("Activity Sensor Devices");
	}

	/**
	 * Clears the list first, so a repeated call still leaves exactly one unchecked AS80 entry.
	 */
	private void prepareDevicesList() {
		mActivitySensorDeviceDataList.clear();
		ActivitySensorDeviceData item = new ActivitySensorDeviceData();
		item.setDeviceName("AS80");
		item.setDeviceChecked(false);
		mActivitySensorDeviceDataList.add(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnRemoveTrusted:
			removeSelectedDeviceFromList();
			break;
		}

	}

	/**
	 * Checked entries are gathered into a separate list first because removing from the list while
	 * the for-each loop walks it would throw ConcurrentModificationException. If nothing is
	 * checked, the press only leaves edit mode by hiding the footer.
	 */
	private void removeSelectedDeviceFromList() {
		ArrayList<ActivitySensorDeviceData> mActivitySensorDeviceDataListTemp = new ArrayList<ActivitySensorDeviceData>();
		for (ActivitySensorDeviceData mActivitySensorDeviceData : mActivitySensorDeviceDataList) {
			if (mActivitySensorDeviceData.isDeviceChecked()) {
				mActivitySensorDeviceDataListTemp
				.add(mActivitySensorDeviceData);
			}
		}
		if (mActivitySensorDeviceDataListTemp.size() > 0) {
			for (ActivitySensorDeviceData mActivitySensorDeviceData : mActivitySensorDeviceDataListTemp) {
				mActivitySensorDeviceDataList
				.remove(mActivitySensorDeviceData);
			}
			adapter.notifyDataSetChanged();
			separatedListAdapter.notifyDataSetChanged();
		} else {
			layoutFooter.setVisibility(View.GONE);
		}
		// Rebuilding the menu calls onCreateOptionsMenu again, so the edit item's title follows
		// the footer state just set.
		invalidateOptionsMenu();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.edit_mode_menu, menu);
		MenuItem menuItem = menu.findItem(R.id.action_edit);

		// The title is Cancel while in edit mode and Edit otherwise; an INVISIBLE footer matches
		// neither branch and keeps the inflated title.
		if (layoutFooter.getVisibility() == View.VISIBLE) {
			menuItem.setTitle(R.string.Btn_Cancel);
		} else if (layoutFooter.getVisibility() == View.GONE) {
			menuItem.setTitle(R.string.ScalePairing_EditButton);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.action_edit:
			// Leaving edit mode unchecks every device, so the next edit session starts with
			// nothing selected.
			if (layoutFooter.getVisibility() == View.GONE) {
				layoutFooter.setVisibility(View.VISIBLE);
			} else {
				layoutFooter.setVisibility(View.GONE);
				for (ActivitySensorDeviceData mActivitySensorDeviceData : mActivitySensorDeviceDataList) {
					mActivitySensorDeviceData.setDeviceChecked(false);
				}
			}
			// Notifying both adapters redraws the rows, which hides or shows their check boxes
			// based on the new footer state.
			adapter.notifyDataSetChanged();
			separatedListAdapter.notifyDataSetChanged();
			invalidateOptionsMenu();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Sets the static flag Constants.IS_NEW_TASK to true each time this activity finishes.
		Constants.IS_NEW_TASK = true;
	}

	private class ActivitySensorDeviceData {
		private String deviceName = "";
		private boolean deviceChecked = false;

		public String getDeviceName() {
			return deviceName;
		}

		public void setDeviceName(String deviceName) {
			this.deviceName = deviceName;
		}

		public boolean isDeviceChecked() {
			return deviceChecked;
		}

		public void setDeviceChecked(boolean deviceChecked) {
			this.deviceChecked = deviceChecked;
		}
	}

	/**
	 * Adds a four-argument getView(section, position, ...) that SeparatedListAdapter calls; the
	 * inherited three-argument getView is not overridden.
	 */
	private class ActivitySensorDeviceListAdapter extends
	ArrayAdapter<ActivitySensorDeviceData> {
		private List<ActivitySensorDeviceData> bluetoothData = null;
		private LayoutInflater inflater;

		public ActivitySensorDeviceListAdapter(Context context,
				int textViewResourceId,
				List<ActivitySensorDeviceData> objects) {
			super(context, textViewResourceId, objects);
			bluetoothData = objects;
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * position is an index into this adapter's own list; section is not used. Cached
		 * ViewHolder tags let a recycled row skip findViewById.
		 */
		public View getView(int section, int position, View convertView,
				ViewGroup parent) {
			Log.d(TAG, "Data size : " + bluetoothData.size() + ", Position : "
					+ position);
			ActivitySensorDeviceData deviceItem = bluetoothData
					.get(position);
			ViewHolder holder;
			// Headers use view type 0 and rows type 1, so a recycled view passed in here is a row
			// made by this branch and carries a ViewHolder tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(
						R.layout.activity_sensor_device_list_item, null);
				holder.txtDeviceName = (TextView) convertView
						.findViewById(R.id.deviceName);
				holder.chkDeviceCheck = (CheckBox) convertView
						.findViewById(R.id.chkDeviceCheck);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.txtDeviceName.setText(deviceItem.getDeviceName());
			holder.chkDeviceCheck.setChecked(deviceItem.isDeviceChecked());
			adapter.notifyDataSetChanged();
			separatedListAdapter.notifyDataSetChanged();

			// Check boxes appear only while the footer is visible, in edit mode.
			if (layoutFooter.getVisibility() == View.VISIBLE) {
				holder.chkDeviceCheck.setVisibility(View.VISIBLE);
			} else {
				holder.chkDeviceCheck.setVisibility(View.GONE);
			}

			return convertView;

		}
	}

	private class ViewHolder {
		public TextView txtDeviceName = null;
		public CheckBox chkDeviceCheck = null;
	}

	/**
	 * Each section takes 1 + its row count flat positions, header first. With one section holding
	 * one device, getCount is 2: position 0 is the header and position 1 is device 0.
	 */
	private class SeparatedListAdapter extends BaseAdapter {

		/**
		 * LinkedHashMap keeps sections in the order they were added, matching the order of titles
		 * in headers. Adding the same title again appends a second header but replaces the
		 * existing map entry.
		 */
		public final Map<String, ActivitySensorDeviceListAdapter> sections = new LinkedHashMap<String, ActivitySensorDeviceListAdapter>();
		public final ArrayAdapter<String> headers;

		public final static int TYPE_SECTION_HEADER = 0;

		public SeparatedListAdapter(Context context) {
			headers = new ArrayAdapter<String>(context, R.layout.list_header);
		}

		public void addSection(String section,
				ActivitySensorDeviceListAdapter separatedListAdapter) {
			headers.add(section);
			sections.put(section, separatedListAdapter);
		}

		/**
		 * Returns [section number, row item] for a row, an empty list for any header, and null
		 * past the end. With sections A (2 rows) and B (1 row): position 3 is B's header and gives
		 * an empty list; position 4 gives [1, B's row 0].
		 */
		public List<Object> getItem(int position) {
			List<Object> objectToReturn = new ArrayList<Object>();

			int sectionNo = 0;
			for (Object section : sections.keySet()) {
				ActivitySensorDeviceListAdapter separatedListAdapter = sections
						.get(section);
				int size = separatedListAdapter.getCount() + 1;

				// check if position inside this section
				if (position == 0) {
					return objectToReturn;
				}
				if (position < size) {
					objectToReturn.add(sectionNo);
					objectToReturn
					.add(separatedListAdapter.getItem(position - 1));

					return objectToReturn;
				}

				// otherwise jump into next section
				position -= size;
				sectionNo++;
			}
			return null;

		}

		/**
		 * Example: one section with one device gives 1 + 1 = 2 positions.
		 */
		public int getCount() {

			// total together all sections, plus one for each section header
			int total = 0;
			for (ActivitySensorDeviceListAdapter separatedListAdapter : sections
					.values()) {
				total += separatedListAdapter.getCount() + 1;
			}

			return total;
		}

		/**
		 * With the single section and ArrayAdapter's default of one type, this returns 2: type 0
		 * for headers and type 1 for rows.
		 */
		@Override
		public int getViewTypeCount() {

			// assume that headers count for one, then total all section
			// Adapters and count for them too
			int total = 1;
			for (ActivitySensorDeviceListAdapter separatedListAdapter : sections
					.values()) {
				total += separatedListAdapter.getViewTypeCount();
			}

			return total;
		}

		@Override
		public int getItemViewType(int position) {
			// Row types start at 1 so that type 0 stays reserved for headers. Each section's types
			// are shifted past those of earlier sections.
			int type = 1;
			for (Object section : sections.keySet()) {
				ActivitySensorDeviceListAdapter separatedListAdapter = sections
						.get(section);
				int size = separatedListAdapter.getCount() + 1;

				// check if position inside this section
				if (position == 0) {
					return TYPE_SECTION_HEADER;
				}
				if (position < size) {
					return type
							+ separatedListAdapter.getItemViewType(position - 1);
				}

				// otherwise jump into next section
				position -= size;
				type += separatedListAdapter.getViewTypeCount();
			}

			// Positions past the last section return -1.
			return -1;

		}

		/**
		 * Headers report as disabled, so ListView does not treat them as clickable rows.
		 */
		public boolean isEnabled(int position) {
			return (getItemViewType(position) != TYPE_SECTION_HEADER);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int sectionnum = 0;
			for (Object section : this.sections.keySet()) {
				ActivitySensorDeviceListAdapter separatedListAdapter = sections
						.get(section);
				int size = separatedListAdapter.getCount() + 1;

				// check if position inside this section
				if (position == 0) {
					// sectionnum indexes headers in the same order the sections were added, so the
					// matching title is drawn.
					return headers.getView(sectionnum, convertView, parent);
				}
				if (position < size) {
					return separatedListAdapter.getView(sectionnum,
							position - 1, convertView, parent);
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
}
