/*
 * Shows the stored settings of the connected BF800 scale and lets the user edit its optional name.
 * onCreate gets the shared BleApi and asks the scale for its module version. onResume fills the
 * fields from Constants.BF800DeviceConfiguration and registers this activity for bus events, and
 * onPause drops that registration. A ModuleVersionReceived event refreshes the screen and saves
 * the reported firmware version, and a disconnect event closes the screen. finish checks the
 * edited optional name through DeviceDataHelper before saving it, and can keep the screen open
 * while the name is rejected.
 */
package com.obbetia.connect.healthmanager.bf800;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.Application.ApplicationMgmt;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.obbetia.connect.util.BaseActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.dalnenor.bleapi.events.Bf800DeviceDisconnected;
import com.dalnenor.bleapi.events.ModuleVersionReceived;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.squareup.otto.Subscribe;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Bf800DeviceInformation extends BaseActivity
{
	private static final String TAG = Bf800DeviceInformation.class.getSimpleName();
	private Logger log = null;
	private BleApi mBleApi = null;
	
	private TextView tvDeviceNameData = null;
	private TextView tvBatteryLevelData = null;
	private TextView tvNoOfActiveUserData = null;
	private TextView tvFwVersionData = null;
	private TextView tvSwVersionData = null;
	private TextView tvValidation = null;
	private EditText edScaleNameOptionalData = null;
	private DeviceDataHelper deviceDataHelper = null;
	/**
	 * Set only by the disconnect handler, so that a rejected optional name stops blocking finish
	 * once the scale is gone.
	 */
	private boolean mDisconnected = false;
	
	/**
	 * This is called when the activity is first created.
	 * 
	 * @param savedInstanceState the saved instance state 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bf800_information_screen);
		log = LoggerFactory.getLogger(Bf800DeviceInformation.class);
		deviceDataHelper = new DeviceDataHelper(this); 
		
		//GET REFERENCE
		tvDeviceNameData = (TextView) findViewById(R.id.tvDeviceNameData);
		tvBatteryLevelData = (TextView) findViewById(R.id.tvBatteryLevelData);
		tvNoOfActiveUserData = (TextView) findViewById(R.id.tvNoOfActiveUserData);
		tvFwVersionData = (TextView) findViewById(R.id.tvFwVersionData);
		tvSwVersionData = (TextView) findViewById(R.id.tvSwVersionData);
		tvValidation = (TextView) findViewById(R.id.tvValidation);
		edScaleNameOptionalData = (EditText) findViewById(R.id.edScaleNameOptionalData);
		
		//REQUEST MODULE VERSION FROM THE SCALE
		try {
			// If either call throws, the error is only logged and mBleApi may stay null, which
			// onResume and onPause check for.
			mBleApi = BleApi.getInstance(this.getApplicationContext());		
			// No return value is used; the firmware field changes only when a
			// ModuleVersionReceived event arrives.
			mBleApi.getModuleVersion();
		} catch (BleNotEnableException e) {
			log.error(""+TAG+"Ble feature is not enabled.(Device Information) : "+e.getMessage());
			e.printStackTrace();
		} catch (BleNotSupportedException e) {
			log.error(""+TAG+"Ble feature is not enabled.(Device Information) : "+e.getMessage());
			e.printStackTrace();
		}
	}
	
	
	/**
	 * This method will display the values of the current scale configuration.
	 */
	private void setInitialData() 
	{
		// Called from each onResume, so the fields reflect the shared configuration at that
		// moment.
		tvDeviceNameData.setText(Constants.BF800DeviceConfiguration.getDeviceName());
		tvBatteryLevelData.setText(getCulturedNo(Constants.BF800DeviceConfiguration.getBetteryLevel()));
		tvNoOfActiveUserData.setText(String.valueOf(Constants.BF800DeviceConfiguration.getUsersOnDevices().size()));
		tvFwVersionData.setText(String.valueOf(Constants.BF800DeviceConfiguration.getFirmwareVersion()));
		tvSwVersionData.setText(String.valueOf(Constants.BF800DeviceConfiguration.getScaleVersion()));
		edScaleNameOptionalData.setText(Constants.BF800DeviceConfiguration.getOptionalDeviceName());
	}


	@Subscribe
	public void onModuleVersionReceived(final ModuleVersionReceived event) {
		// Bus events may arrive off the main thread, so the view updates are posted to the UI
		// thread.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				tvDeviceNameData.setText(Constants.BF800DeviceConfiguration.getDeviceName());
				tvBatteryLevelData.setText(getCulturedNo(Constants.BF800DeviceConfiguration.getBetteryLevel()));
				tvNoOfActiveUserData.setText(String.valueOf(Constants.BF800DeviceConfiguration.getUsersOnDevices().size()));
				tvFwVersionData.setText(String.valueOf(event.getStatus()));
				tvSwVersionData.setText(String.valueOf(Constants.BF800DeviceConfiguration.getScaleVersion()));
				edScaleNameOptionalData.setText(Constants.BF800DeviceConfiguration.getOptionalDeviceName());
				
				//SAVE DEVICE DETAILS
				Constants.BF800DeviceConfiguration.setFirmwareVersion((int) event.getStatus());
				deviceDataHelper.updateDeviceClientRelationship(Constants.BF800DeviceConfiguration);
				
				
			}
		});
	}
	
	
	@Subscribe
	public void onDeviceDisconnected(Bf800DeviceDisconnected event) 
	{
		runOnUiThread(new Runnable() 
		{
			@Override
			public void run() 
			{
				// mDisconnected must be true before finish runs; otherwise finish returns early
				// when the optional name is rejected.
				ApplicationMgmt.closebf800SelectedScaleSettings();
				mDisconnected = true;
				finish();
			}
		});		
	}
	
	private String getCulturedNo(float fValue) 
	{
		DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.getDefault());
		// Only the first character of the separator resource is used. The pattern 0.0 always gives
		// one decimal and at least one integer digit, so 0.04 formats as 0.0, or as 0,0 with a
		// comma separator.
		otherSymbols.setDecimalSeparator((getResources().getString(R.string.separator)).charAt(0));
        DecimalFormat df = new DecimalFormat("0.0", otherSymbols);
        return df.format(fValue);
	}

	
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#finish()
	 */
	@Override
	public void finish() {
		
		/** VALIDATE THAT THE OPTIONAL NAME IS NOT USED FOR A DIFFERENT DEVICE */
		int count = deviceDataHelper.getOptionalDeviceNameByUserIdandDeviceName(Constants.USER_ID, edScaleNameOptionalData.getText().toString(), Constants.BF800DeviceConfiguration.getId());
		
		// An empty name is always accepted, which clears any stored optional name.
		if(edScaleNameOptionalData.getText().toString().equals(""))
		{
			tvValidation.setVisibility(View.INVISIBLE);
			updateOptionalScaleName(edScaleNameOptionalData.getText().toString());
		}
		else 
		{
			if(count > 0 )
			{
				tvValidation.setVisibility(View.VISIBLE);
				tvValidation.setText(getResources().getString(R.string.BF800_Scale_SameOptionalNameForDifferentScale));
				// While the scale is connected, returning here skips super.finish so the user can
				// change the name; after a disconnect the screen closes without saving it.
				if(!mDisconnected)
					return;
			}
			else 
			{
				tvValidation.setVisibility(View.INVISIBLE);
				updateOptionalScaleName(edScaleNameOptionalData.getText().toString());
			}
		}
		
		super.finish();
		Constants.IS_NEW_TASK = true;
}
	
	private void updateOptionalScaleName(String optionalScaleName)
	{
		// Saves only on a real change, so closing without edits writes nothing.
		if (!optionalScaleName.equals(Constants.BF800DeviceConfiguration.getOptionalDeviceName())) 
		{
			Constants.BF800DeviceConfiguration.setOptionalDeviceName(optionalScaleName);
			deviceDataHelper.updateDeviceClientRelationship(Constants.BF800DeviceConfiguration);
			
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		setInitialData();
		if(mBleApi != null)
			mBleApi.registerForNotifications(this);	
		
		if(deviceDataHelper == null)
			deviceDataHelper = new DeviceDataHelper(this);
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(mBleApi != null)
			mBleApi.unRegisterForNotifications(this);	
		
	}
	
}
