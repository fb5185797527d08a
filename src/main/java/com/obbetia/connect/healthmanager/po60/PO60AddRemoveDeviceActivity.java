/*
 * Lets the user pair or unpair a PO60 pulse oximeter with the current user. onCreate reads the
 * "From" and "device" extras and formats four help texts. It then asks DeviceDataHelper whether a
 * relationship for Constants.USER_ID and this device already exists, which decides whether the add
 * or the remove button shows. Adding either re-trusts the cached relationship in
 * Constants.PO60DeviceConfiguration or inserts a new one and re-reads it; removing untrusts it,
 * flags it deleted and clears the saved last-connected device. Both paths set shared flags on
 * Constants before closing the screen, and every finish sets Constants.IS_NEW_TASK.
 */
package com.obbetia.connect.healthmanager.po60;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.Application.ApplicationMgmt;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.TabbedActivity;
import com.obbetia.connect.healthmanager.core.json.Device;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.obbetia.connect.util.BaseActivity;
import com.obbetia.connect.util.Utility;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PO60AddRemoveDeviceActivity extends BaseActivity 
{
	private String TAG = PO60AddRemoveDeviceActivity.class.getSimpleName();
	private Logger log = LoggerFactory.getLogger(PO60AddRemoveDeviceActivity.class);
	/**
	 * Caller tag from the "From" extra: 0, which is also the default when the extra is missing,
	 * makes add and remove open TabbedActivity before finishing; any other value just finishes.
	 */
	private int from = 0;
	private Device mDevice = null;
	private TextView addDevice = null;
	private TextView removeDevice;

	private DeviceDataHelper deviceDataHelper = null;
	TextView PO60_switchon_function;
	TextView PO60_datatransfer_synchronization;
	TextView PO60_display_function;
	TextView PO60_brightness_function;
	private SharedPreferences sharedPreferences = null;
	private LayoutInflater inflater = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_po60_pairing_screen);
		
		Drawable backgroundImg = getResources().getDrawable(R.drawable.navigationbar);
		getActionBar().setBackgroundDrawable(backgroundImg);
		getActionBar().setTitle("");
		getActionBar().setDisplayShowHomeEnabled(false);

		Bundle extras = getIntent().getExtras();

		if(extras != null)
		{
			from = extras.getInt("From");
			mDevice = (Device)extras.getSerializable("device");
			deviceDataHelper = new DeviceDataHelper(this);
			sharedPreferences = getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);
			inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			PO60_switchon_function = (TextView) findViewById(R.id.PO60_switchon_function);
			PO60_datatransfer_synchronization = (TextView) findViewById(R.id.PO60_datatransfer_synchronization);
			PO60_display_function = (TextView) findViewById(R.id.PO60_display_function);
			PO60_brightness_function = (TextView) findViewById(R.id.PO60_brightness_function);
			addDevice = (TextView) this.findViewById(R.id.add_po60_device);
			removeDevice = (TextView) this.findViewById(R.id.remove_po60_device);

			String text;
			SpannableStringBuilder str;

			// Bold the label part of each text, up to the colon
			text = getResources().getString(R.string.PO60_display_function);
			str = new SpannableStringBuilder(text);
			// Each string must contain a colon: with none, indexOf gives -1 and setSpan throws.
			// For "Label: text" the bold span covers 0 to 5, the word Label.
			str.setSpan(new StyleSpan(Typeface.BOLD), 0, text.indexOf(":"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// A scale of 1f leaves the label at the normal text size.
			str.setSpan(new RelativeSizeSpan(1f), 0, text.indexOf(":"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			PO60_display_function.setText(str);

			text = getResources().getString(R.string.PO60_datatransfer_synchronization);
			str = new SpannableStringBuilder(text);
			str.setSpan(new StyleSpan(Typeface.BOLD), 0, text.indexOf(":"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			str.setSpan(new RelativeSizeSpan(1f), 0, text.indexOf(":"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			PO60_datatransfer_synchronization.setText(str);

			text = getResources().getString(R.string.PO60_switchon_function);
			str = new SpannableStringBuilder(text);
			str.setSpan(new StyleSpan(Typeface.BOLD), 0, text.indexOf(":"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			str.setSpan(new RelativeSizeSpan(1f), 0, text.indexOf(":"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			PO60_switchon_function.setText(str);

			text = getResources().getString(R.string.PO60_brightness_function);
			str = new SpannableStringBuilder(text);
			str.setSpan(new StyleSpan(Typeface.BOLD), 0, text.indexOf(":"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			str.setSpan(new RelativeSizeSpan(1f), 0, text.indexOf(":"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			PO60_brightness_function.setText(str);

			// A found relationship means the device is already paired, so remove is shown and add
			// hidden; otherwise the layout's own visibility stays.
			DeviceClientRelationship mDeviceClientRelationship = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID,mDevice.getDeviceId());
			if(mDeviceClientRelationship != null)
			{
				addDevice.setVisibility(View.GONE);
				removeDevice.setVisibility(View.VISIBLE);
			}

		}


		addDevice.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View arg0) 
			{
				// TabbedActivity is started below whatever addDeviceToSettings did, including when
				// it returned without navigating, and whatever the value of from.
				addDeviceToSettings();

				Log.d("Add Device", "Add Device");
				Intent i =new Intent(PO60AddRemoveDeviceActivity.this,TabbedActivity.class);
				startActivity(i);

			}
		});

		removeDevice.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View arg0) 
			{
				Log.e("RemoveDevice Clicked", "RemoveDevice Clicked");
				removeSelectedDeviceFromList();
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		getMenuInflater().inflate(R.menu.po60_pairing, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		int id = item.getItemId();
		if (id == R.id.action_settings) 
		{
			// The settings item is consumed here with no further action.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	

	/**
	 * Chooses between reusing and creating a relationship. Reuse needs a cached configuration with
	 * an id above 0 that is not yet trusted; it is marked trusted and written back, and its id is
	 * linked to Constants.currentPO60User. Any other case, including a cached one that is already
	 * trusted, inserts a fresh row.
	 */
	private void addDeviceToSettings() 
	{
		Log.e("AddDevice Clicked", "AddDevice Clicked");
		if(Constants.PO60DeviceConfiguration != null && Constants.PO60DeviceConfiguration.getId() > 0 
				&& !Constants.PO60DeviceConfiguration.isTrusted())
		{
			Constants.PO60DeviceConfiguration.setTrusted(true);

			deviceDataHelper.updateDeviceClientRelationship(Constants.PO60DeviceConfiguration);

			Constants.currentPO60User.setDeviceClientRelationshipId(Constants.PO60DeviceConfiguration.getId());
			Constants.isGotoPulseOxi = true;
			Constants.isBluetoothDevicesAdded = true;

			navigateToPulseOximeter();
		}
		else
		{
			DeviceClientRelationship po60DeviceClientRelationship = new DeviceClientRelationship();
			po60DeviceClientRelationship.setUserId(Constants.USER_ID);
			// Device id 33 and the name "PO60" are written as literals, not taken from mDevice.
			po60DeviceClientRelationship.setDeviceId(33);
			po60DeviceClientRelationship.setDeviceName("PO60");
			po60DeviceClientRelationship.setTrusted(true);
			po60DeviceClientRelationship.setIsDeleted(false);

			ArrayList<DeviceClientRelationship> poDeviceArray = new ArrayList<DeviceClientRelationship>();
			poDeviceArray.add(po60DeviceClientRelationship);

			deviceDataHelper.insertIntoDeviceClientRelationship(po60DeviceClientRelationship);
			// The re-read uses mDevice's id, not 33, so the row inserted above is returned here
			// only when the two ids match; a null result leaves the flags unset and the screen
			// open.
			po60DeviceClientRelationship = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, mDevice.getDeviceId());
			if(po60DeviceClientRelationship != null)
			{
				Constants.PO60DeviceConfiguration = po60DeviceClientRelationship;
				Constants.isGotoPulseOxi = true;
				// The pulse data and graph update flags are set only on this insert path; the
				// reuse path sets just isGotoPulseOxi and isBluetoothDevicesAdded.
				Constants.isPulseDataFragmentUpdate = true;
				Constants.isPulsetGraphNeedToUpdate = true;
				Constants.isBluetoothDevicesAdded = true;

				navigateToPulseOximeter();
			}
		}
	}

	
	/**
	 * Closes the device info screen first, then for from == 0 sets defaultOverviewScreen to 1
	 * before starting TabbedActivity; finish runs in either case.
	 */
	private void navigateToPulseOximeter() 
	{
		ApplicationMgmt.closeDeviceInfoScreenActivity();

		if(from == 0)
		{
			Intent tabbedActivity = new Intent(this, TabbedActivity.class);
			Constants.defaultOverviewScreen = 1;
			startActivity(tabbedActivity);
		}
		
		finish();
	}

	/**
	 * Acts only when a cached configuration exists and is trusted; otherwise the click does
	 * nothing and the screen stays. The row is written as untrusted and deleted, preferences are
	 * cleared, the info screen is closed and checkAddedBluetoothDevices runs, all before the cache
	 * is set to null.
	 */
	private void removeSelectedDeviceFromList()
	{
		if(Constants.PO60DeviceConfiguration != null)
		{
			if(Constants.PO60DeviceConfiguration.isTrusted())
			{
				Log.e("RemoveDevice Clicked", "RemoveDevice Clicked");
				Constants.PO60DeviceConfiguration.setTrusted(false);
				Constants.PO60DeviceConfiguration.setIsDeleted(true);
				deviceDataHelper.updateDeviceClientRelationship(Constants.PO60DeviceConfiguration);

				clearPreferences();
				ApplicationMgmt.closeDeviceInfoScreenActivity();

				Constants.isGotoPulseOxi = false;
				Utility.checkAddedBluetoothDevices();
				Constants.PO60DeviceConfiguration = null;

				if(from == 0)
				{
					Intent tabbedActivity = new Intent(this, TabbedActivity.class);
					startActivity(tabbedActivity);
				}

				finish();
			}
		}
	}

	/**
	 * Writing null with putString removes each key, so the stored name and MAC of the last
	 * connected pulse oximeter are dropped; commit writes synchronously and its result is ignored.
	 * When onCreate ran without extras, sharedPreferences is null and nothing is cleared.
	 */
	private void clearPreferences() 
	{
		if(sharedPreferences != null)
		{
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString("pref_last_connected_device_name_pulse_oxi", null);
			editor.putString("pref_last_connected_device_mac_pulse_oxi", null);
			editor.commit();
		}
	}

	/**
	 * IS_NEW_TASK is set after the activity is told to finish, on every call to finish, including
	 * those from navigateToPulseOximeter and removeSelectedDeviceFromList.
	 */
	@Override
	public void finish()
	{
		super.finish();

		Constants.IS_NEW_TASK = true;
	}
}
