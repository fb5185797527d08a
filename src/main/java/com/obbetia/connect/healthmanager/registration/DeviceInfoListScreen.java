/*
 * Lists the devices stored by DeviceDataHelper in a sectioned ListView (scales, blood pressure,
 * glucose, activity sensors, pulse oximeter, then a skip entry). When a row is tapped, it walks
 * the user through enabling NFC, Bluetooth and location access before opening that device's
 * screen. onCreate builds one ArrayAdapter per section from prepereSectionList and stacks them
 * with SeparatedListAdapter, whose flat positions count one header row per section. A tap is
 * resolved by display name in startSelectedDevice, which records selectedDevice, selectedClass and
 * isOpenDeviceScreenOnNo; the prompt, activity-result, permission-result and broadcast handlers
 * read these fields later, so they must be set before any of those flows start. Request code 1012
 * pairs the Bluetooth-enable intent with onActivityResult, 1013 the NFC settings screen, and 1 the
 * location permission request.
 */
package com.obbetia.connect.healthmanager.registration;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NfcAdapter;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solviria.sdk.oem.Watch_SDK;
import com.obbetia.connect.healthmanager.Application.ApplicationMgmt;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.TabbedActivity;
import com.obbetia.connect.healthmanager.activitysensor.AS80ActivitySettings;
import com.obbetia.connect.healthmanager.aw85.AW85ActivityNotificationSettings;
import com.obbetia.connect.healthmanager.aw85.AW85PairingActivity;
import com.obbetia.connect.healthmanager.aw85.AW85RemoveDeviceActivity;
import com.obbetia.connect.healthmanager.bf800.Bf800PairingScaleSelectionList;
import com.obbetia.connect.healthmanager.core.json.Device;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.obbetia.connect.healthmanager.po60.PO60AddRemoveDeviceActivity;
import com.obbetia.connect.healthmanager.settings.BC57DeviceUserSelectionList;
import com.obbetia.connect.healthmanager.settings.BM57DeviceUserSelectionList;
import com.obbetia.connect.healthmanager.settings.Bc85DeviceUserSelectionList;
import com.obbetia.connect.healthmanager.settings.Bm75DeviceUserSelection;
import com.obbetia.connect.healthmanager.settings.Bm77DeviceUserSelection;
import com.obbetia.connect.healthmanager.settings.Bm85DeviceUserSelectionList;
import com.obbetia.connect.healthmanager.settings.GL50UnitSelectionList;
import com.obbetia.connect.util.BaseActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.util.GPSTracker;
import com.obbetia.connect.util.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This is a Screen which shows the devices which are in the database, grouped by device section.
 *
 */
public class DeviceInfoListScreen extends BaseActivity{
	/**
	 * Values for the "From" extra, telling which screen opened this one. FROM_SETTINGS hides the
	 * skip section, and FROM_PERSONAL_INFO makes Back open TabbedActivity.
	 */
	public static final int FROM_PERSONAL_INFO=0;
	public static final int FROM_SETTINGS=1; 
	public static final int FROM_DEVICE_INFO=2;
	public static final int FROM_ACTIVITY_SYNC_SETTINGS=3;
	/**
	 * Stays 0, the same value as FROM_PERSONAL_INFO, when the intent carries no "From" extra; the
	 * value is forwarded as "From" to every device screen started here.
	 */
	private int from=0;
	/**
	 * slf4j logger named "api_log", used alongside android.util.Log on the watch and permission
	 * paths.
	 */
	private final Logger log=LoggerFactory
			.getLogger("api_log");

	private String TAG=DeviceInfoListScreen.class.getSimpleName();
	/**
	 * Section titles in display order. prepereSectionList adds five titles and then a single space
	 * for the skip section, six in all, and onCreate pairs each index with one adapter.
	 */
	private List<String> sectionList=null;
	/**
	 * Every device row loaded from DeviceDataHelper, sorted by raw name; only entries whose class
	 * and raw name match a branch in prepereSectionList reach the per-section lists below.
	 */
	private List<Device> deviceItemList=null;
	private List<Device> otherItemList=null;
	private List<Device> scaleItemList=null;
	private List<Device> bloodPressureItemList=null;
	private List<Device> glucoseItemList=null;
	private List<Device> activityItemList=null;
	private List<Device> po60ItemList=null;
	/**
	 * One adapter per section, each wrapping the matching list above; they are kept as fields so
	 * startSelectedDevices can fetch items by index within a section.
	 */
	private ListAdapter scaleListAdapter=null;
	private ListAdapter bloodPressureListAdapter=null;
	private ListAdapter glucoseListAdapter=null;
	private ListAdapter activityListAdapter=null;
	private ListAdapter po60ListAdapter=null;
	private ListAdapter ohterItemListAdapter=null;
	private SeparatedListAdapter separatedListAdapter=null;
	private ListView deviceListView=null;
	private DeviceDataHelper deviceDataHelper=null;
	/**
	 * Index into sectionList during the onCreate loop; it is a field that is never reset, which
	 * suits onCreate running once per activity instance.
	 */
	private int counter=0; 
	/**
	 * Refetched through NfcAdapter.getDefaultAdapter on each NFC prompt; null means the hardware
	 * has no NFC adapter, which the prompts treat as "go straight on".
	 */
	private NfcAdapter mNfcAdapter=null;
	/**
	 * Static handle to the NFC prompt on screen; its Yes and No listeners dismiss the dialog
	 * through this field, which is assigned just before show().
	 */
	private static	AlertDialog alertDialog;
	/**
	 * Device picked by the latest tap; every step that opens a device screen in the prompt, result
	 * and receiver code builds its intent from this, selectedClass and from.
	 */
	private Device selectedDevice=null;
	private Class<?> selectedClass=null;
	/**
	 * When true, the device screen still opens after the user declines NFC or Bluetooth. Blood
	 * pressure, glucose and pulse oximeter devices set it; scales, activity sensors and the watch
	 * clear it.
	 */
	private boolean isOpenDeviceScreenOnNo=false;
	/**
	 * Marks that the GL50EVO NFC prompt was shown, so a non-OK return with request 1013 continues
	 * to the Bluetooth check; it is cleared once that step runs, or when NFC needs no prompt.
	 */
	private boolean isClickOnGL50evo=false;
	/**
	 * Maps the localized display name set in prepereSectionList to its Device; startSelectedDevice
	 * looks up the tapped row's name here. If two devices share a display name, only the last one
	 * is kept.
	 */
	private HashMap<String, Device> deviceHashMap = new HashMap<String, Device>();
	/**
	 * Set when an AW85 row is tapped and cleared by the next connection-status broadcast, so those
	 * broadcasts drive navigation only while it is set.
	 */
	private boolean isClicked=false;
	/**
	 * When set, a later location-permission grant opens the device screen only if
	 * isOpenDeviceScreenOnNo is true. It is set on API 23 and up by a declined Bluetooth request
	 * and by the GL50EVO path, and cleared when the grant is handled.
	 */
	private boolean isShowPermissionDialogForGL50=false;
	
	/**
	 * Reads "From", builds the section data and adapters, attaches them to the ListView and routes
	 * row taps to startSelectedDevice.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_my_devices_list);
		// A missing bundle or a missing "From" key leaves from at its default of 0.
		Bundle bundle=getIntent().getExtras();
		if(bundle!=null && bundle.containsKey("From")){
			from=bundle.getInt("From");
		}
		deviceDataHelper=new DeviceDataHelper(this);
		// Fills sectionList and the per-section device lists that the adapters below wrap, so it
		// must run before they are built.
		prepereSectionList();
		
		
		scaleListAdapter=new ListAdapter(this, R.layout.device_list_item, scaleItemList);
		bloodPressureListAdapter=new ListAdapter(this,R.layout.device_list_item,bloodPressureItemList);
		glucoseListAdapter=new ListAdapter(this,R.layout.device_list_item,glucoseItemList);
		activityListAdapter=new ListAdapter(this,R.layout.device_list_item,activityItemList);
		po60ListAdapter=new ListAdapter(this,R.layout.device_list_item,po60ItemList);
		ohterItemListAdapter=new ListAdapter(this,R.layout.device_list_item,otherItemList);
		
		
		separatedListAdapter=new SeparatedListAdapter(this);
		 // Pairs section titles with adapters by index: 0 scales, 1 blood pressure, 2 glucose, 3
		 // activity, 4 pulse oximeter, 5 the single-space title holding the skip entry. Any
		 // reordering of sectionList must be mirrored here.
		 Iterator it = sectionList.iterator();
		    while (it.hasNext()) {
		    	String sectionFirstTime=(String)it.next();
		      if (counter==0){				
		    	  separatedListAdapter.addSection(sectionFirstTime, scaleListAdapter);
		      }
		      else if(counter==1){				
		    	  separatedListAdapter.addSection(sectionFirstTime, bloodPressureListAdapter);
		    	}
		      else if(counter==2){				
		    	  separatedListAdapter.addSection(sectionFirstTime, glucoseListAdapter);
		    	}
		      else if(counter==3){				
		    	  separatedListAdapter.addSection(sectionFirstTime, activityListAdapter);
		    	}
		      else if(counter==4){				
		    	  separatedListAdapter.addSection(sectionFirstTime, po60ListAdapter);
		    	}
		      // We don't want to show the other section if DeviceInfoListScreen has been started from System Settings 
		      else if(counter==5 && from!= FROM_SETTINGS){
		    	  separatedListAdapter.addSection(sectionFirstTime, ohterItemListAdapter);
		      }
		      counter++;
		    }

		
			deviceListView=(ListView)findViewById(R.id.systemSettingListView);
			deviceListView.setAdapter(separatedListAdapter);

			// Section headers are disabled through SeparatedListAdapter.isEnabled, so ListView
			// delivers clicks only for device rows. getItem here therefore returns a two-element
			// list of section number and Device, not the empty list used for headers.
			deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
					List<Object> object= separatedListAdapter.getItem(position);
					int section=(Integer)object.get(0);
					Device obj=(Device)object.get(1);
					 Log.d(TAG,"Section: "+section+", Position: "+position+", Text: "+ obj.getDeviceName());
					 
					 // Dispatch goes by the row's display name, which prepereSectionList set from
					 // the same string resources that startSelectedDevice compares against.
					 startSelectedDevice(obj.getDeviceName(), position);
					
				}
			});

    // Hands this activity to ApplicationMgmt as the current device info screen.
    ApplicationMgmt.setDeviceInfoScreenActivity(this);
	}
	
	/**
	 * This method is use to get the section and position of selected device and it redirects to respected 
	 * device
	 * @param section
	 * @param position
	 */
	private void startSelectedDevices(int section, int position){
		// Picks a target by fixed flat list position rather than by name. The numbers assume two
		// scales (positions 1–2), two blood pressure monitors (4–5), one glucose meter (7) and one
		// activity sensor (9), each section header taking one position, plus position 11 in
		// section 4, which opens TabbedActivity. Other device counts shift every position after
		// the first section.
		if (section==0 && position==1){
			
			if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
				
				// The getItem index is the row's offset inside its section, so flat position 1,
				// the first scale, is index 0.
				Device deviceObj = scaleListAdapter.getItem(0);
				Intent devicePairingScreen = new Intent(this, Bf800PairingScaleSelectionList.class);
				devicePairingScreen.putExtra("device", deviceObj);
				devicePairingScreen.putExtra("From", from);
				startActivity(devicePairingScreen);
				
			}else{
				
				showMessage(R.string.Ble_Not_Supported);
				
			}
			
		} else if (section == 0 && position == 2) {
			
			if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
				
				Device deviceObj = scaleListAdapter.getItem(1);
				Intent devicePairingScreen = new Intent(this, Bf800PairingScaleSelectionList.class);
				devicePairingScreen.putExtra("device", deviceObj);
				devicePairingScreen.putExtra("From", from);
				startActivity(devicePairingScreen);
			}else{
				
				showMessage(R.string.Ble_Not_Supported);
				
			}
		
		} else if (section == 1 && position == 4) {
			
			if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)){
				
				Device deviceObj = bloodPressureListAdapter.getItem(0);
				Intent devicePairingScreen = new Intent(this, Bm75DeviceUserSelection.class);
				devicePairingScreen.putExtra("device", deviceObj);
				devicePairingScreen.putExtra("From", from);
				startActivity(devicePairingScreen);			 
			}else{
				
				showMessage(R.string.Nfc_Not_Supported);
				
			}
		
		} else if (section == 1 && position == 5) {
			if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
				
				Device deviceObj = bloodPressureListAdapter.getItem(1);
				Intent userSelectionScreen = new Intent(this, Bm85DeviceUserSelectionList.class);
				userSelectionScreen.putExtra("device", deviceObj);
				userSelectionScreen.putExtra("From", from);
				startActivity(userSelectionScreen);
			}else{
				
				showMessage(R.string.Ble_Not_Supported);
				
			}
		
		} else if (section == 2 && position == 7) {
			
			if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
				
				Device deviceObj = glucoseListAdapter.getItem(0);
				Intent devicePairingScreen = new Intent(this, GL50UnitSelectionList.class);
				devicePairingScreen.putExtra("device", deviceObj);
				devicePairingScreen.putExtra("From", from);
				startActivity(devicePairingScreen);
			}else{
				
				showMessage(R.string.Ble_Not_Supported);
				
			}
		
		}else if (section == 3 && position == 9) {
			
			if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
				
				Device deviceObj=activityListAdapter.getItem(0);
				Intent userSelectionScreen = new Intent(this,  AS80ActivitySettings.class);
				userSelectionScreen.putExtra("device", deviceObj);
				userSelectionScreen.putExtra("From" , from);
				startActivity(userSelectionScreen);
			}else{
				showMessage(R.string.Ble_Not_Supported);
			}
		
		} else if (section == 4 && position == 11) {
			// We will directly navigate to main screen
			Intent mintent = new Intent(this, TabbedActivity.class);
			// The value 2 equals FROM_DEVICE_INFO. finish() after the start removes this screen
			// and sets Constants.IS_NEW_TASK through the override below.
			mintent.putExtra("From", 2);
			startActivity(mintent);
			finish();

		}
		
		
		
	}
	
	/**
	 * This method is use to get the name of the selected device and it redirects to respected 
	 * device
	 * @param deviceName
	 * @param position
	 */
	private void startSelectedDevice(String deviceName, int position) {
		// Each branch first checks that the hardware has the feature the device uses. It then
		// records the Device, the target screen and the decline behaviour before opening the
		// matching enable-prompt flow. Without the feature, only an alert is shown and nothing is
		// recorded.
		if (deviceName.equals(getResources().getString(R.string.Settings_Device_BF700))) {
			
			if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
				
				// The key is the same localized name, so this returns the Device from
				// prepereSectionList; a name missing from the map yields null, which is still
				// passed on as the "device" extra.
				selectedDevice = deviceHashMap.get(deviceName); 
				selectedClass = Bf800PairingScaleSelectionList.class;
				isOpenDeviceScreenOnNo = false;
				showBluetoothAlertDialog();
				
				
			}else{
				
				showMessage(R.string.Ble_Not_Supported);
				
			}
			
		} else if (deviceName.equals(getResources().getString(R.string.Settings_Device_BF710))) {
			
			if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
				
				selectedDevice = deviceHashMap.get(deviceName); 
				selectedClass = Bf800PairingScaleSelectionList.class;
				isOpenDeviceScreenOnNo = false;
				showBluetoothAlertDialog();
				
				
			}else{
				
				showMessage(R.string.Ble_Not_Supported);
				
			}
		
		} else if (deviceName.equals(getResources().getString(R.string.Settings_Device_BF800))) {
			
			if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
				
				selectedDevice = deviceHashMap.get(deviceName); 
				selectedClass = Bf800PairingScaleSelectionList.class;
				isOpenDeviceScreenOnNo = false;
				showBluetoothAlertDialog();
				
				
			}else{
				
				showMessage(R.string.Ble_Not_Supported);
				
			}
		
		} else if (deviceName.equals(getResources().getString(R.string.Settings_Device_GS485))) {
			
			if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
				
				selectedDevice = deviceHashMap.get(deviceName); 
				selectedClass = Bf800PairingScaleSelectionList.class;
				isOpenDeviceScreenOnNo = false;
				showBluetoothAlertDialog();
				
				
			}else{
				
				showMessage(R.string.Ble_Not_Supported);
				
			}
		
		} else if (deviceName.equals(getResources().getString(R.string.Settings_Device_BM75))) {
			
			// BM75 is the only device that checks for NFC alone and goes through the NFC prompt
			// instead of the Bluetooth one.
			if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC)){
				
				selectedDevice = deviceHashMap.get(deviceName); 
				selectedClass = Bm75DeviceUserSelection.class;
				isOpenDeviceScreenOnNo = true;
				showNfcAlertDialog();
				
				
			}else{
				
				showMessage(R.string.Nfc_Not_Supported);
				
			}
		
		} else if (deviceName.equals(getResources().getString(R.string.Settings_Device_BM85))) {
			
			if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
				
				selectedDevice = deviceHashMap.get(deviceName); 
				selectedClass = Bm85DeviceUserSelectionList.class;
				isOpenDeviceScreenOnNo = true;
				showBluetoothAlertDialog();
				
				
			}else{
				
				showMessage(R.string.Ble_Not_Supported);
				
			}
		
		} else if (deviceName.equals(getResources().getString(R.string.Settings_Device_BC85))) {
			
			if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
				
				selectedDevice = deviceHashMap.get(deviceName); 
				selectedClass = Bc85DeviceUserSelectionList.class;
				isOpenDeviceScreenOnNo = true;
				showBluetoothAlertDialog();
				
				
			}else{
				
				showMessage(R.string.Ble_Not_Supported);
				
			}
		
		} else if (deviceName.equals(getResources().getString(R.string.Settings_Device_BM77))) {
			
			if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
				
				selectedDevice = deviceHashMap.get(deviceName); 
				selectedClass = Bm77DeviceUserSelection.class;
				isOpenDeviceScreenOnNo = true;
				showBluetoothAlertDialog();
				
				
			}else{
				
				showMessage(R.string.Ble_Not_Supported);
				
			}
		
		} else if (deviceName.equals(getResources().getString(R.string.Settings_Device_GL50EVO))) {
			
			// GL50EVO is accepted with either NFC or Bluetooth LE and runs a combined flow: the
			// NFC prompt first, then the Bluetooth check.
			if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_NFC) || getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {	
				selectedDevice = deviceHashMap.get(deviceName); 
				selectedClass = GL50UnitSelectionList.class;
				isOpenDeviceScreenOnNo = true;
				isClickOnGL50evo = true;
				showNfcAlertDialogForGL50();
				
				
			}else{
				
				showMessage(R.string.Nfc_Ble_Not_Supported);
				
			}
		
		} else if (deviceName.equals(getResources().getString(R.string.Settings_Device_AS80))) {
			
			if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
				// Constants.currentActivityDeviceId tells the shared AS80ActivitySettings screen
				// which sensor it is handling; AS80 and AS81 differ only in this value.
				Constants.currentActivityDeviceId = Enumeration.Device.AS80.getValue();
				
				selectedDevice = deviceHashMap.get(deviceName); 
				selectedClass = AS80ActivitySettings.class;
				isOpenDeviceScreenOnNo = false;
				showBluetoothAlertDialog();
				
				
			}else{
				showMessage(R.string.Ble_Not_Supported);
			}
		
		} else if (deviceName.equals(getResources().getString(R.string.Settings_Device_AS81))) {
			
			if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
				Constants.currentActivityDeviceId = Enumeration.Device.AS81.getValue();
				
				selectedDevice = deviceHashMap.get(deviceName); 
				selectedClass = AS80ActivitySettings.class;
				isOpenDeviceScreenOnNo = false;
				showBluetoothAlertDialog();
				
				
			}else{
				showMessage(R.string.Ble_Not_Supported);
			}
		
		}  else if (deviceName.equals(getResources().getString(R.string.Settings_Device_AW85))) {
			if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
				
				// A stored settings object whose MAC address is null or empty counts as an
				// unpaired watch and goes to pairing. A null settings object, or any non-empty
				// address, falls to the else branch and asks the watch service for its connection
				// status.
				isClicked = true;
				// If Selected Device is Analog Watch then check analog watch connect status
				if(Constants.currentUserAsDeviceSettingsForAW85!=null&&(Constants.currentUserAsDeviceSettingsForAW85.getMACAddress()==null||Constants.currentUserAsDeviceSettingsForAW85.getMACAddress().equals("")))
				{
					selectedDevice = deviceHashMap.get(deviceName); 
					selectedClass = AW85PairingActivity.class;
					isOpenDeviceScreenOnNo = false;
					showBluetoothAlertDialog();
					
				}
				else
				{
					// Leaves selectedClass as it was; mGattUpdateReceiver sets it from the reply
					// to checkConnectionStatus and then continues with the Bluetooth check.
					selectedDevice = deviceHashMap.get(deviceName);
					isOpenDeviceScreenOnNo = false; 
					checkConnectionStatus();
					
				}
				
				
			}else{
				showMessage(R.string.Ble_Not_Supported);
			}
		
		} 
		else if (deviceName.equals(getResources().getString(R.string.Settings_Device_BC57))) {
			
			if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
				
				selectedDevice = deviceHashMap.get(deviceName); 
				selectedClass = BC57DeviceUserSelectionList.class;
				isOpenDeviceScreenOnNo = true;
				showBluetoothAlertDialog();
				
				
			}else{
				
				showMessage(R.string.Ble_Not_Supported);
				
			}
		
		}
		else if (deviceName.equals(getResources().getString(R.string.Settings_Device_BM57))) {
			
			if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
				
				selectedDevice = deviceHashMap.get(deviceName); 
				selectedClass = BM57DeviceUserSelectionList.class;
				isOpenDeviceScreenOnNo = true;
				showBluetoothAlertDialog();
				
				
			}else{
				
				showMessage(R.string.Ble_Not_Supported);
				
			}
		
		}
		else if (deviceName.equals(getResources().getString(R.string.Settings_Device_PO60))) {
			
			if(getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)){
				
				selectedDevice = deviceHashMap.get(deviceName); 
				selectedClass = PO60AddRemoveDeviceActivity.class;
				isOpenDeviceScreenOnNo = true;
				showBluetoothAlertDialog();
				
				
			}else{
				
				showMessage(R.string.Ble_Not_Supported);
				
			}
		
		}else if (deviceName.equals(getResources().getString(R.string.Devices_SkipDeviceSelection))) {
			// We will directly navigate to main screen
			Intent mintent = new Intent(this, TabbedActivity.class);
			// The skip row carries only a name, so it opens TabbedActivity with "From" 2, the
			// FROM_DEVICE_INFO value, instead of a device screen.
			mintent.putExtra("From", 2);
			startActivity(mintent);
			finish();

		}
		
		
	}
	/**
	 * This method is use to prepare section list. This
	 * method is called from onCreate method of application.
	 */


	private void prepereSectionList(){
		// These five titles come first; the single-space title for the skip entry is appended at
		// the end, so sectionList ends with six entries.
		sectionList=new ArrayList<String>();
		sectionList.add(getResources().getString(R.string.DeviceSelection_Lbl_scale));
		sectionList.add(getResources().getString(R.string.DeviceSelection_Lbl_BP));
		sectionList.add(getResources().getString(R.string.DeviceSelection_Lbl_glucose));
		sectionList.add(getResources().getString(R.string.DeviceSelection_Lbl_AS));
		sectionList.add(getResources().getString(R.string.DeviceSelection_Lbl_PO60));
		// Sorting by raw name before renaming keeps each section in raw-name order, e.g. BF700,
		// BF710, BF800, GS485 for scales, whatever the localized strings are. An empty result
		// skips the sort, and compareTo is case-sensitive, so uppercase letters sort before
		// lowercase.
		deviceItemList=deviceDataHelper.getDeviceData();
		if(deviceItemList.size()>0){
			Collections.sort(deviceItemList, new Comparator<Device>(){
				 public int compare(Device obj1, Device obj2) {
			      // ## Ascending order
			      return obj1.getDeviceName().compareTo(obj2.getDeviceName()); // To compare string values
			 }});
		}
		bloodPressureItemList=new ArrayList<Device>();
		glucoseItemList=new ArrayList<Device>();
		scaleItemList=new ArrayList<Device>();
		activityItemList=new ArrayList<Device>();
		po60ItemList=new ArrayList<Device>();
		
		// Each recognized raw name is replaced with its localized display string, added to its
		// section list and indexed in deviceHashMap. Devices with other names or classes are
		// dropped without notice, so a new model needs a branch here and a matching one in
		// startSelectedDevice.
		for (Device device : deviceItemList) {
			
			if (device.getDeviceClassId() == Enumeration.DeviceClasses.BloodPressureClass.getValue()) {
				if (device.getDeviceName().equals("BM75")) {
					// The rename changes the Device itself, so from here on the name shown, the
					// map key and the "device" extra all carry the localized string.
					device.setDeviceName(getResources().getString(R.string.Settings_Device_BM75));
					bloodPressureItemList.add(device);
					deviceHashMap.put(device.getDeviceName(), device);
					
				} else if (device.getDeviceName().equals("BM85")) {
					device.setDeviceName(getResources().getString(R.string.Settings_Device_BM85));
					bloodPressureItemList.add(device);
					deviceHashMap.put(device.getDeviceName(), device);
					
				} 
				else if (device.getDeviceName().equals("BC85")) {
					device.setDeviceName(getResources().getString(R.string.Settings_Device_BC85));
					bloodPressureItemList.add(device);
					deviceHashMap.put(device.getDeviceName(), device);
					
				}
				else if (device.getDeviceName().equals("BM77")) {
					device.setDeviceName(getResources().getString(R.string.Settings_Device_BM77));
					bloodPressureItemList.add(device);
					deviceHashMap.put(device.getDeviceName(), device);
					
				}else if (device.getDeviceName().equals("BC57")) {
					device.setDeviceName(getResources().getString(R.string.Settings_Device_BC57));
					bloodPressureItemList.add(device);
					deviceHashMap.put(device.getDeviceName(), device);
					
				}
				else if (device.getDeviceName().equals("BM57")) {
					device.setDeviceName(getResources().getString(R.string.Settings_Device_BM57));
					bloodPressureItemList.add(device);
					deviceHashMap.put(device.getDeviceName(), device);
					
				}
			} else if (device.getDeviceClassId() == Enumeration.DeviceClasses.BloodGlucoseClass.getValue()) {
				if (device.getDeviceName().equals("GL50EVO")) {
					device.setDeviceName(getResources().getString(R.string.Settings_Device_GL50EVO));
					glucoseItemList.add(device);
					deviceHashMap.put(device.getDeviceName(), device);
				}
			} else if (device.getDeviceClassId() == Enumeration.DeviceClasses.DiagnosticScaleClass.getValue()) {
				if (device.getDeviceName().equals("BF700")) {
					device.setDeviceName(getResources().getString(R.string.Settings_Device_BF700));
					scaleItemList.add(device);
					deviceHashMap.put(device.getDeviceName(), device);
				}
				else if (device.getDeviceName().equals("BF800")) {
					device.setDeviceName(getResources().getString(R.string.Settings_Device_BF800));
					scaleItemList.add(device);
					deviceHashMap.put(device.getDeviceName(), device);
				}
				else if (device.getDeviceName().equals("GS485")) {
					device.setDeviceName(getResources().getString(R.string.Settings_Device_GS485));
					scaleItemList.add(device);
					deviceHashMap.put(device.getDeviceName(), device);
				}
				else if (device.getDeviceName().equals("BF710")) {
					device.setDeviceName(getResources().getString(R.string.Settings_Device_BF710));
					scaleItemList.add(device);
					deviceHashMap.put(device.getDeviceName(), device);
				}
				
			} else if (device.getDeviceClassId() == Enumeration.DeviceClasses.ActivitySensorClass.getValue()) {
				if (device.getDeviceName().equals("AS80")) {
					device.setDeviceName(getResources().getString(R.string.Settings_Device_AS80));
					activityItemList.add(device);
					deviceHashMap.put(device.getDeviceName(), device);
				}
                else if (device.getDeviceName().equals("AS81")) {
                    device.setDeviceName(getResources().getString(R.string.Settings_Device_AS81));
                    activityItemList.add(device);
                    deviceHashMap.put(device.getDeviceName(), device);
                }
				else if (device.getDeviceName().equals("AW85")) {
					device.setDeviceName(getResources().getString(R.string.Settings_Device_AW85));
					activityItemList.add(device);
					deviceHashMap.put(device.getDeviceName(), device);
				}
				
			}
			else if (device.getDeviceClassId() == Enumeration.DeviceClasses.PulseOximeterClass.getValue()) {
				if (device.getDeviceName().equals("PO60")) {
					device.setDeviceName(getResources().getString(R.string.Settings_Device_PO60));
					po60ItemList.add(device);
					deviceHashMap.put(device.getDeviceName(), device);
				}
				
			}
		}
		
        // We will add option as "Skip device option"
        otherItemList=new ArrayList<Device>();
		// A Device holding only a name; it gives the last section one tappable row, which
		// startSelectedDevice matches by that name.
		Device skipDeviceObj=new Device();
		skipDeviceObj.setDeviceName(getResources().getString(R.string.Devices_SkipDeviceSelection));
		// The title is a single space, so the skip section's header shows no visible text while
		// still being a distinct key in SeparatedListAdapter's map.
		sectionList.add(" ");
		otherItemList.add(skipDeviceObj);
	}

	@Override
	public void finish() {
		super.finish();
		// Runs on every finish() call on this activity, including the skip-row navigation, so
		// Constants.IS_NEW_TASK is true once this screen closes that way.
		Constants.IS_NEW_TASK=true;
	}
	
	/*
	 * This method user to show alert dialog on
	 * the basis of given parameter
	 */
	private void showMessage(int message){
	
		// Informational alert only; OK just dismisses it and leaves the screen unchanged.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.Alert_Header);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.Btn_Ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				
			}
		});
		
		builder.create().show();
	}
	
	
	/*
	 * When started from personal info, this method navigates to dashboard screen using TabbedActivity
	 */
	@Override
	public void onBackPressed() {
		// When from is FROM_PERSONAL_INFO, which is also the default without an extra,
		// TabbedActivity is started after the default back handling.
		super.onBackPressed();
		if(from==FROM_PERSONAL_INFO){
			Intent intent=new Intent(this,TabbedActivity.class);
			startActivity(intent);
		}	
	}
	
	/**
	 * Show alert dialog for to enable NFC if it is not enabled and redirects to NFC setting screen
	 * It is use for to show nfc alert dialog
	 */
	private void showNfcAlertDialog(){
		// Three outcomes. With no NFC hardware or NFC already on, selectedClass opens at once.
		// With NFC off, a Yes/No prompt appears: Yes opens settings with request 1013, and No
		// opens selectedClass only if isOpenDeviceScreenOnNo is set.
		mNfcAdapter = NfcAdapter.getDefaultAdapter(DeviceInfoListScreen.this);
		// Check for available NFC Adapter
		if (mNfcAdapter != null && !mNfcAdapter.isEnabled()) {
			// Set before the prompt shows, so it is true whichever button the user picks.
			Constants.isNfcOpenedRecently = true;
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DeviceInfoListScreen.this);
			 
			// set title
			alertDialogBuilder.setTitle(getResources().getString(R.string.Alert_Header));
 
			// set dialog message
			alertDialogBuilder.setMessage(getString(R.string.turn_on_NFC));
			alertDialogBuilder.setPositiveButton(R.string.btn_Yes,new DialogInterface.OnClickListener() {
				@SuppressLint("InlinedApi")
				public void onClick(DialogInterface dialog,int id) {
					alertDialog.dismiss();
				// Both branches use request code 1013, so onActivityResult treats them alike; only
				// the settings screen opened differs by API level.
				if (android.os.Build.VERSION.SDK_INT >= 18) {
					// Check If device is running on Jelly Bean Or Above
					// then redirect to NFC settings
					Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
					startActivityForResult(intent, 1013);
				} else {
					// If Device is running on other then Jelly Bean
					// then redirect to wireless settings
					Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
					startActivityForResult(intent, 1013);
				}

				}
			});
			
			alertDialogBuilder.setNegativeButton(R.string.btn_No,new DialogInterface.OnClickListener() {
				@TargetApi(18)
				public void onClick(DialogInterface dialog,int id) {
					alertDialog.dismiss();
					if(isOpenDeviceScreenOnNo==true){
						Intent devicePairingScreen = new Intent(DeviceInfoListScreen.this,selectedClass);
						devicePairingScreen.putExtra("device", selectedDevice);
						devicePairingScreen.putExtra("From", from);
						startActivity(devicePairingScreen);
					}
				}
			});
			alertDialog=alertDialogBuilder.create();
			alertDialog.show();
		} else {
			// Reached when the adapter is null or NFC is already enabled, so BM75 goes straight to
			// its screen.
			Intent devicePairingScreen = new Intent(DeviceInfoListScreen.this,selectedClass);
			devicePairingScreen.putExtra("device", selectedDevice);
			devicePairingScreen.putExtra("From", from);
			startActivity(devicePairingScreen);
		}
	}
	
	/**
	 * Show alert dialog for to enable Bluetooth if it is closed and redirects to intent screen for enable Bluetooth
	 */
	@SuppressLint("NewApi")
	private void showBluetoothAlertDialog(){
		 // Acts only on API 18 and up; below that nothing happens and no screen opens. With
		 // Bluetooth off or no adapter, it asks the system to enable Bluetooth (request 1012) and
		 // leaves the rest to onActivityResult. With Bluetooth on, it opens selectedClass, after a
		 // location check on API 23 and up.
		 BluetoothManager bluetoothManager;
		
		if (android.os.Build.VERSION.SDK_INT >= 18) {
			bluetoothManager = (BluetoothManager) DeviceInfoListScreen.this.getSystemService(Context.BLUETOOTH_SERVICE);
			BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
			// Check for BluetoothAdapter open if it is open then
			// redirect to selected screen but if it is closed then open it
			if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
				// Set before the enable request, so the flag holds whether or not the user agrees.
				Constants.isBluetoothOpenedRecently = true;
				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, 1012);
			} else {
				
				if (Build.VERSION.SDK_INT >= 23) {
					// A new GPSTracker is created on each call; canGetLocation and the permission
					// check together decide whether checkLocationService runs instead of the
					// direct launch.
					gps = new GPSTracker(this);
					int permissionStatus = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
					Log.d(TAG,"check location permission status : " + permissionStatus);

					// A missing ACCESS_COARSE_LOCATION grant or a tracker that cannot get a
					// location sends the flow to checkLocationService; only when both are
					// satisfied does selectedClass open here.
					if (permissionStatus != PackageManager.PERMISSION_GRANTED || !gps.canGetLocation()) {
						checkLocationService();
					} else {
						Intent devicePairingScreen = new Intent(this,selectedClass);
						devicePairingScreen.putExtra("device", selectedDevice);
						devicePairingScreen.putExtra("From", from);
						startActivity(devicePairingScreen);
					}

				} else {
					Intent devicePairingScreen = new Intent(DeviceInfoListScreen.this,selectedClass);
					devicePairingScreen.putExtra("device", selectedDevice);
					devicePairingScreen.putExtra("From", from);
					startActivity(devicePairingScreen);
				}
			}
		}
	}
	
	/**
	 * Continues the enable prompts after the system screens return; which branch runs depends on
	 * the request code and on the flags left by the tap.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		/**
		 * overriding this method is call when we will return from other screen
		 * 
		 */
		if (requestCode == 1012) {
			
			// Request 1012 returns from ACTION_REQUEST_ENABLE; result -1 is Activity.RESULT_OK,
			// meaning the user switched Bluetooth on.
			Constants.isBluetoothOpenedRecently = true;
			/*
			 * requestCode 1012 indicate that it is return from
			 * BluetoothAdapter.ACTION_REQUEST_ENABLE resultCode indicate that
			 * user enable the bluetooth or not if resultCode is -1 that indicate
			 * user enabled from bluetooth
			 */
			if (resultCode == -1) {
				// On API 23 and up, an accepted Bluetooth request continues to
				// checkLocationService; below 23, an accepted request ends here without opening a
				// screen.
				if (Build.VERSION.SDK_INT >= 23) {
					checkLocationService();
				}
			} else {
				
				if (Build.VERSION.SDK_INT >= 23) {
					// A declined request on API 23 and up opens nothing now; it only sets the flag
					// so that a later location grant respects isOpenDeviceScreenOnNo.
					isShowPermissionDialogForGL50 = true;
					
				} else {
					// Below API 23, a declined request still opens the device screen for devices
					// that allow it, e.g. a BM85 but not a BF700.
					if(isOpenDeviceScreenOnNo==true){
						Intent devicePairingScreen = new Intent(this,
							selectedClass);
						devicePairingScreen.putExtra("device", selectedDevice);
						devicePairingScreen.putExtra("From", from);
						startActivity(devicePairingScreen);
					}
				}
			}
		}else if(requestCode==1013){
			// Request 1013 returns from the NFC or wireless settings screen; a RESULT_OK return
			// does nothing further.
			Constants.isNfcOpenedRecently = true;
			/*
			 * requestCode 1013 indicate that it is return from NFC settings
			 * resultCode
			 * RESULT_OK indicate that user enable the NFC from setting of device
			 */ 
			if (resultCode != RESULT_OK) {
				// Any other result in the GL50EVO flow moves on to the Bluetooth check, clearing
				// the flag first so that a repeated return does not run it twice.
				if(isClickOnGL50evo==true){
					isClickOnGL50evo=false;
					showBluetoothAlertDialog();
				}
				
				
			}
			
		}
	}
	
	/**
	 * Show alert dialog for to enable NFC if it is not enabled and redirects to NFC setting screen
	 * for GL50evo
	 */
	@SuppressLint("NewApi")
	private void showNfcAlertDialogForGL50(){
		// Like showNfcAlertDialog, except that every path after the NFC prompt leads to Bluetooth
		// rather than to the device screen. Yes goes to NFC settings and comes back through
		// request 1013, No checks Bluetooth directly, and with no prompt (NFC absent or already
		// on) Bluetooth is checked at once.
		mNfcAdapter = NfcAdapter.getDefaultAdapter(DeviceInfoListScreen.this);
		// Check for available NFC Adapter
		if (mNfcAdapter != null && !mNfcAdapter.isEnabled()) {
			Constants.isNfcOpenedRecently = true;
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DeviceInfoListScreen.this);
			// set title
			alertDialogBuilder.setTitle(getResources().getString(R.string.Alert_Header));
 
			// set dialog message
			alertDialogBuilder.setMessage(getString(R.string.turn_on_NFC));
			alertDialogBuilder.setPositiveButton(R.string.btn_Yes,new DialogInterface.OnClickListener() {
				@SuppressLint("InlinedApi")
				public void onClick(DialogInterface dialog,int id) {
					alertDialog.dismiss();
					if (android.os.Build.VERSION.SDK_INT >= 18) {
						// Check If device is running on Jelly Bean Or Above
						// then redirect to NFC settings
						Intent intent = new Intent(Settings.ACTION_NFC_SETTINGS);
						startActivityForResult(intent, 1013);
					} else {
						// If Device is running on other then Jelly Bean
						// then redirect to wireless settings
						Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
						startActivityForResult(intent, 1013);
					}

				}
			});
			
			alertDialogBuilder.setNegativeButton(R.string.btn_No,new DialogInterface.OnClickListener() {
				@TargetApi(18)
				public void onClick(DialogInterface dialog,int id) {
					alertDialog.dismiss();
					// The No path repeats the Bluetooth check from showBluetoothAlertDialog. On
					// API 23 and up it sets isShowPermissionDialogForGL50; below 23 it opens the
					// screen only when isOpenDeviceScreenOnNo is set. Unlike the no-prompt path,
					// it does not set isBluetoothOpenedRecently before the enable request, though
					// onActivityResult sets it on return.
					if (android.os.Build.VERSION.SDK_INT >= 18) {
						BluetoothManager bluetoothManager = (BluetoothManager) DeviceInfoListScreen.this.getSystemService(Context.BLUETOOTH_SERVICE);
						BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
						// Check for BluetoothAdapter open if it is open then
						// redirect to selected screen but if it is closed then open it
						if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
							Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
							startActivityForResult(enableBtIntent, 1012);
						} else {
							
							if (Build.VERSION.SDK_INT >= 23) {
								checkLocationService();
								// Permission results arrive in a later main-thread callback, so
								// setting the flag after checkLocationService still takes effect.
								isShowPermissionDialogForGL50 = true;
							} else {
								if(isOpenDeviceScreenOnNo==true){
									Intent devicePairingScreen = new Intent(DeviceInfoListScreen.this,selectedClass);
									devicePairingScreen.putExtra("device", selectedDevice);
									devicePairingScreen.putExtra("From", from);
									startActivity(devicePairingScreen);
								}
							}	
						}
					}
				}
			});
			alertDialog=alertDialogBuilder.create();
			alertDialog.show();
		} else {
			// No prompt is needed, so the GL50EVO flag is cleared here, and a later 1013 result
			// does not run the Bluetooth check again.
			isClickOnGL50evo=false;
			if (android.os.Build.VERSION.SDK_INT >= 18) {
				BluetoothManager bluetoothManager = (BluetoothManager) DeviceInfoListScreen.this.getSystemService(Context.BLUETOOTH_SERVICE);
				BluetoothAdapter mBluetoothAdapter = bluetoothManager.getAdapter();
				// Check for BluetoothAdapter open if it is open then
				// redirect to selected screen but if it is closed then open it
				if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
					Constants.isBluetoothOpenedRecently = true;
					Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBtIntent, 1012);
				} else {
					
					if (Build.VERSION.SDK_INT >= 23) {
						checkLocationService();
						isShowPermissionDialogForGL50 = true;
					} else {
						if(isOpenDeviceScreenOnNo==true){
							Intent devicePairingScreen = new Intent(DeviceInfoListScreen.this,selectedClass);
							devicePairingScreen.putExtra("device", selectedDevice);
							devicePairingScreen.putExtra("From", from);
							startActivity(devicePairingScreen);
						}
					}	
				}
			}
		}
	}
	
	////////////////////////Analog Watch functionality////////////////////////////
	
	
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		// Only "com.lat.analog.connection.status" has an effect; the other listed actions are
		// matched and ignored. While an AW85 tap is pending, the "Connection_Status" boolean extra
		// (false if missing) selects the notification screen for a connected watch or the
		// remove-device screen otherwise, and the Bluetooth flow then runs with that class.
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();	
			Log.d(TAG, "onReceive : " + action);
			if ("com.lat.analog.watch.paired".equals(action) ||"com.lat.analog.current.data".equals(action)) {

				
			}else if ("com.lat.analog.watch.battery.level".equals(action)) {
				
			}
			else if ("com.lat.analog.watch.connecting".equals(action)) {
			}
			else if ("com.lat.analog.watch.data.ready".equals(action)) {
			}
			// Check for Watch Service Connection Status 
			else if ("com.lat.analog.connection.status".equals(action)) {
			boolean isConnected=intent.getBooleanExtra("Connection_Status", false);
			Log.d(TAG, "Connection Status : "+isConnected);
			
			if(isClicked==true)
			{
				isClicked=false;
				if(isConnected)
				{
					// If Analog Watch is connected then redirect to Analog Watch Notification Screen
					selectedClass = AW85ActivityNotificationSettings.class;
				}
				else
				{
					
					// If Analog Watch is not connected then redirect to Analog Watch Remove Device Screen
					selectedClass = AW85RemoveDeviceActivity.class;
				}
				// selectedDevice was already set by the AW85 branch of startSelectedDevice, so
				// only selectedClass changes here.
				showBluetoothAlertDialog();
			}
			
			}
		}

	};

	@Override
	protected void onPause() {
		super.onPause();
		// Unregistering here pairs with registering in onResume, so the receiver is active only
		// while the screen is in front. unregisterReceiver throws IllegalArgumentException for a
		// receiver that is not registered, so the two calls must stay paired.
		BroadcastUnRegister();
	}

	@TargetApi(18)
	@Override
	protected void onResume() {
		super.onResume();
		BroadcastRegister();
	}
	/**
	 * This Method will register the actions and broadcast receiver. 
	 */
	private void BroadcastRegister(){
		
		// The intent filter comes from Utility.makeGattUpdateIntentFilter; the receiver sees only
		// the actions that filter includes.
		registerReceiver(mGattUpdateReceiver,
				Utility.makeGattUpdateIntentFilter());
	}
	/**
	 * This Method will UnRegister the actions and broadcast receiver in 
	 * onPause method.
	 * 
	 */
	private void BroadcastUnRegister(){
		
		unregisterReceiver(mGattUpdateReceiver);
	}
	
	
	/**
	 * Check for Watch Service Connection Status  
	 */
	private void checkConnectionStatus()
	{
		// Start Analog Watch Service
		if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.JELLY_BEAN_MR2)
		{
		// Starts the Watch_SDK service with "Analog_Watch_Connection_Status" set; its answer is
		// handled as the connection-status broadcast in mGattUpdateReceiver. Below API 18 the
		// request is only logged, so no broadcast follows and the AW85 tap leads nowhere.
		Intent WatchService = new Intent(getApplicationContext(), Watch_SDK.class);
		WatchService.putExtra("Analog_Watch_Connection_Status", true);
		startService(WatchService);
		}
		else
		{
			Log.d(TAG, "Your android version is below JELLY_BEAN_MR2 : Api 18");
			log.debug("Your android version is below JELLY_BEAN_MR2 : Api 18");
		}

	}

	/**
	 * On API 23 and up, requests ACCESS_COARSE_LOCATION with request code 1 when it is not yet
	 * granted, and the answer comes to onRequestPermissionsResult. When already granted, or below
	 * API 23, it opens selectedClass at once.
	 */
	@TargetApi(23)
	private void requestLocationPermission() {
		Log.d(TAG, "requestLocationPermission");
		log.debug(TAG + " : " + "requestLocationPermission");

		if (Build.VERSION.SDK_INT >= 23) {
			Log.d(TAG, " device with Android-M");
			log.debug(TAG + " : " + "device with Android-M");

			int permissionStatus = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);
			Log.d(TAG, "check location permission status : " + permissionStatus);
			log.debug(TAG + " : "
					+ "check location permission status : "
					+ permissionStatus);

			if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
				Log.d(TAG, "location permission not granted, request for permission");
				log.debug(TAG + " : "
						+ "location permission not granted, request for permission");

				int requestCode = 1;
				String permission = Manifest.permission.ACCESS_COARSE_LOCATION; 
				Log.d(TAG, "permission : " + permission + " :: requestCode: "+ requestCode);
				log.debug(TAG + " : "
						+ "permission : " + permission + " :: requestCode: "
						+ requestCode);

				// Set just before the system permission dialog is requested.
				Constants.isRecentlyAskForPermission = true;

				requestPermissions(new String[] { permission }, requestCode);
			} else {
				Log.d(TAG, "location permission already granted");
				log.debug(TAG + " : "
						+ "location permission already granted");
				Intent devicePairingScreen = new Intent(this,selectedClass);
				devicePairingScreen.putExtra("device", selectedDevice);
				devicePairingScreen.putExtra("From", from);
				startActivity(devicePairingScreen);
			}

		} else {
			Log.d(TAG, "device without Android-M");
			log.debug(TAG + " : "
					+ "device without Android-M");
			Intent devicePairingScreen = new Intent(this,selectedClass);
			devicePairingScreen.putExtra("device", selectedDevice);
			devicePairingScreen.putExtra("From", from);
			startActivity(devicePairingScreen);
		}

	}

	/**
	 * Handles only request code 1; other codes are logged and otherwise ignored.
	 */
	@TargetApi(23)
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {

		Log.d(TAG, "onRequestPermissionsResult : requestCode : " + requestCode);
		log.debug(TAG + " : "
				+ "onRequestPermissionsResult : requestCode : " + requestCode);

		switch (requestCode) {
		case 1: {
			// A grant normally opens selectedClass. When isShowPermissionDialogForGL50 is set, it
			// is cleared and the screen opens only for devices with isOpenDeviceScreenOnNo; after
			// Bluetooth was declined for a BF700, for example, nothing opens.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				Log.d(TAG, "coarse location permission granted");
				log.debug(TAG + " : "
						+ "coarse location permission granted");

				if (isShowPermissionDialogForGL50) {
					isShowPermissionDialogForGL50 = false;
					
					if (isOpenDeviceScreenOnNo == true) {
						Intent devicePairingScreen = new Intent(this,selectedClass);
						devicePairingScreen.putExtra("device", selectedDevice);
						devicePairingScreen.putExtra("From", from);
						startActivity(devicePairingScreen);
						
					}
					
				} else {
					
					Intent devicePairingScreen = new Intent(this,selectedClass);
					devicePairingScreen.putExtra("device", selectedDevice);
					devicePairingScreen.putExtra("From", from);
					startActivity(devicePairingScreen);
					
				}
				

			} else {
				// An empty grantResults means the request was interrupted; the || then skips
				// reading permissions[0] and counts as a rationale, so no alert appears. The alert
				// shows only after a denial for which the system reports that no rationale should
				// be shown.
				boolean showRationale = grantResults.length == 0 || shouldShowRequestPermissionRationale(permissions[0]);

				Log.d(TAG, "coarse location permission denied : showRationale : "
						+ showRationale);
				log.debug(TAG + " : "
						+ "coarse location permission denied : showRationale : "
						+ showRationale);

				if (showRationale == false) {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setTitle(getResources().getString(
							R.string.Alert_Header));
					builder.setMessage(getResources().getString(
							R.string.permission_denied_message_location_access));
					// OK has no listener; dismissing the alert only logs through the dismiss
					// listener, and the user stays on this screen.
					builder.setPositiveButton(R.string.Btn_Ok, null);
					builder.setCancelable(false);

					AlertDialog dialog = builder.create();
					dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

						public void onDismiss(DialogInterface dialog) {
							Log.d(TAG,
									"coarse location permission enable dialog display");
							log.debug(TAG
									+ " : "
									+ "coarse location permission enable dialog display");
						}
					});
					dialog.show();
				}

			}
		}
		}
	    
	}
	/**
	 * Wraps one section's device list. The four-argument getView is the one SeparatedListAdapter
	 * calls, with position already relative to this section.
	 */
	private class ListAdapter extends ArrayAdapter<Device>{

		private List<Device> data;
		private LayoutInflater inflater;
		
		public ListAdapter(Context context, int textViewResourceId, List<Device> objects) {
			super(context, textViewResourceId, objects);
			// data is the same list handed to super, so ArrayAdapter's getCount and data.get here
			// agree.
			this.data=objects;
			inflater=(LayoutInflater)DeviceInfoListScreen.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
		}
		/**
		 * Rebinds the name and numeric id into a recycled row when convertView is non-null, and
		 * otherwise inflates a new row with a null parent; position indexes data directly.
		 */
		public View getView(int section, int position, View convertView,
				ViewGroup parent) {

			Device item=data.get(position);
			
			if(convertView==null){
				convertView=inflater.inflate(R.layout.device_list_item, null);
				
			}
			TextView txtDeviceName=(TextView)convertView.findViewById(R.id.txtDeviceName);
			TextView txtDeviceId=(TextView)convertView.findViewById(R.id.txtDeviceId);
			
			txtDeviceName.setText(item.getDeviceName());
			// Concatenating with "" turns the id into text for setText.
			txtDeviceId.setText(item.getDeviceId()+"");
			
			return convertView;
		}
		
	}
	
	/**
	 * Flattens the sections into one list in which each section takes a header row followed by its
	 * items; section order is insertion order, which the LinkedHashMap preserves.
	 */
	private class SeparatedListAdapter extends BaseAdapter {

		public final Map<String, ListAdapter> sections = new LinkedHashMap<String, ListAdapter>();
		/**
		 * Header titles in the same order as sections, so header index n matches the nth map
		 * entry.
		 */
		public final ArrayAdapter<String> headers;
		public final static int TYPE_SECTION_HEADER = 0;

		public SeparatedListAdapter(Context context) {
			headers = new ArrayAdapter<String>(context, R.layout.list_header);

		}

		/**
		 * Titles must be distinct: a repeated title replaces the map entry but still adds a second
		 * header, and the two orders then drift apart.
		 */
		public void addSection(String section, ListAdapter adapter) {
			headers.add(section);
			sections.put(section, adapter);
		}

		/**
		 * Returns the section number and the device at the given position,
		 * an empty list for a section header, or null if out of range.
		 */
		public List<Object> getItem(int position) {
			// Worked example with two scales and two blood pressure monitors: position 0 is the
			// scale header. Position 4 is past the scale section's size of 3, so it becomes 1 in
			// the next section and returns [1, first blood pressure Device]. A later header
			// returns the empty list once position reaches 0.
			List<Object> objectToReturn=new ArrayList<Object>();
			int sectionNo=0;
			for (Object section : this.sections.keySet()) {
				ListAdapter adapter = sections.get(section);
				int size = adapter.getCount() + 1;

				// check if position inside this section
				if (position == 0){
					return objectToReturn;
				}
						
				if (position < size){
					objectToReturn.add(sectionNo);
					objectToReturn.add(adapter.getItem(position - 1));
					return objectToReturn;
				}
					

				// otherwise jump into next section
				position -= size;
				sectionNo++;
			}
			
			// Positions past the last row return null.
			return null;
		}
		

		/**
		 * Counts one row per item plus one per header, e.g. (2 + 1) + (2 + 1) = 6; an empty
		 * section still adds its header row.
		 */
		public int getCount() {

			// total together all sections, plus one for each section header
			int total = 0;
			for (ListAdapter adapter : this.sections.values())
				total += adapter.getCount() + 1;
			return total;
		}

		@Override
		public int getViewTypeCount() {
			// assume that headers count as one, then total all sections
			int total = 1;
			// One type for headers plus each section's count; an ArrayAdapter reports one type, so
			// six sections give 7 types.
			for (ListAdapter adapter : this.sections.values())
				total += adapter.getViewTypeCount();
			return total;
		}

		@Override
		public int getItemViewType(int position) {
			// Item types start at 1, after header type 0, and advance per section, so
			// first-section items get 1, second-section items 2, and so on; ListView then recycles
			// rows only within a section or among headers. Out-of-range positions get -1.
			int type = 1;
			for (Object section : this.sections.keySet()) {
				ListAdapter adapter = sections.get(section);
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

		public boolean isEnabled(int position) {
			// Header rows report type 0 and are disabled, which keeps them from being clicked.
			return (getItemViewType(position) != TYPE_SECTION_HEADER);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Uses the same walk as getItem; a header row is drawn by the headers ArrayAdapter at
			// index sectionnum, so header order must match section order.
			int sectionnum = 0;
			for (Object section : this.sections.keySet()) {

				ListAdapter adapter = sections.get(section);

				int size = adapter.getCount() + 1;

				// check if position inside this section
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

		public long getItemId(int position) {
			// The flat position doubles as the row id.
			return position;
		}

	}

}
