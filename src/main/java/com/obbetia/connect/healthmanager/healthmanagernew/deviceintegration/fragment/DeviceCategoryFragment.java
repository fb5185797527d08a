/*
 * Lists the stored devices grouped into eight categories and, when a category that has devices is
 * tapped, pushes a DeviceSelectionFragment for it. The setup callbacks create an empty category
 * list, give it to a list adapter and wire the click listeners. loadData then starts
 * FetchDataAsyncTask. Its background step reads the devices and sorts them by name. Its UI-thread
 * step files each recognised device into a category, appends the categories to the list, sorts
 * them by label and asks the adapter to redraw. The device list, the category list and the adapter
 * are fields shared by these steps, so the views and adapter must be set up before the task
 * finishes.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.Device;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.adapter.DeviceCategoryListAdapter;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.AddDeviceCategoryName;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model.DeviceCategoryInstrument;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves as both the row-click listener for the category list and the click listener for the
 * activity's toolbar back icon; addListeners registers it for both.
 */
public class DeviceCategoryFragment extends HMBaseViewBindingFragment implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	/**
	 * SLF4J logger, used next to App.error when the fetch task cannot be started.
	 */
	private final Logger log = LoggerFactory.getLogger(DeviceCategoryFragment.class);
	/**
	 * Identifies this fragment to isCurrentFragment in onClick and tags the App.error entries.
	 */
	public static final String TAG = "DeviceCategoryFragment";

	// Views
	private ListView addDeviceCategorylist;
	// ArrayList

	private ArrayList<AddDeviceCategoryName> addDeviceCatagoryNameArrayList;
	// Objects
	private static DeviceCategoryListAdapter deviceCategoryListAdapter;

	/**
	 * Cast from getActivity in initVariables, so hosting this fragment in any other activity type
	 * fails there with ClassCastException. It supplies the toolbar views, fragment navigation and
	 * the UI thread used by refreshList.
	 */
	private HMBaseViewBindingActivity activityMain;
	/**
	 * Set by initDeviceCategory on a pool thread and read by deviceCategory afterwards;
	 * deviceCategory renames its Device objects in place while filing them.
	 */
	private List<Device> deviceItemList;
	/**
	 * Built with the host activity; its getDeviceData is the only source of devices for this
	 * screen.
	 */
	private DeviceDataHelper deviceDataHelper;
	/**
	 * The most recent fetch task, kept so onDestroyView can pass it to destroyAsync.
	 */
	private FetchDataAsyncTask fetchDataAsyncTask;
	private boolean isRunning;
	/**
	 * Takes no arguments and sets no Bundle; every field is filled later by the setup callbacks.
	 */
	public static DeviceCategoryFragment getInstance() {
		DeviceCategoryFragment frg = new DeviceCategoryFragment();
		return frg;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.frg_add_device, container, false);
	}

	@Override
	public void initVariables() {
		activityMain = (HMBaseViewBindingActivity) getActivity();
		// Must run before postInitViews, which passes this list to the adapter; deviceCategory
		// later appends the categories to it and onItemClick indexes into it.
		addDeviceCatagoryNameArrayList = new ArrayList<>();
		deviceItemList = null;
		deviceDataHelper = new DeviceDataHelper(activityMain);
		isRunning = false;
	}

	@Override
	public void postInitViews() {
		// Needs addDeviceCategorylist from initViews and the list from initVariables. The adapter
		// sits in a static field, so it is shared by every instance and refreshList notifies
		// whichever adapter the last postInitViews call created.
		deviceCategoryListAdapter = new DeviceCategoryListAdapter(
				addDeviceCatagoryNameArrayList, activityMain);
		addDeviceCategorylist.setAdapter(deviceCategoryListAdapter);
		// Sets up the shared toolbar with the Devices title and the Back label.
		activityMain.ToolbarBottomMenuControl(activityMain, "DeviceCategoryFragment", getResources()
						.getString(R.string.SettingScreen_lbl_Devices), false,
				false, false, true, false, true, true, getResources().getString(
						R.string.Common_btn_Back), false, false, "");
	}

	@Override
	public void addListeners() {
		addDeviceCategorylist.setOnItemClickListener(this);
		// The back icon belongs to the activity rather than to this layout, which is why onClick
		// also asks the activity whether this fragment is current.
		activityMain.ivToolbarBack.setOnClickListener(this);
	}

	@Override
	public void loadData() {
		try {
			fetchDataAsyncTask = new FetchDataAsyncTask();
			// A new task is made on each call because an AsyncTask instance can be executed only
			// once; THREAD_POOL_EXECUTOR runs it beside other AsyncTasks instead of queuing it on
			// the default serial executor.
			fetchDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (Exception e) {
			// A failure to start is logged twice and not rethrown, so the screen keeps its empty
			// category list.
			App.error(TAG, "Load Data --> FetchDataAsyncTask", e);
			log.error(TAG, "Load Data --> FetchDataAsyncTask", e);
		}
	}

	@Override
	public void onDestroyView() {
		// Runs before super.onDestroyView; the field is still null if loadData was never called.
		destroyAsync(fetchDataAsyncTask);
		super.onDestroyView();
	}

	@Override
	public void initViews(View view) {
		// Must run before postInitViews and addListeners, which both use this ListView.
		addDeviceCategorylist = (ListView) findViewById(R.id.addDeviceCategorylist);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row position is used directly as an index into the category list. deviceCategory
		// adds every category even when it is empty, and a tap on an empty one does nothing. For
		// example, with no recognised scales stored, the Weight row opens nothing.
		if (addDeviceCatagoryNameArrayList.get(position)
				.getDeviceInstruments().size() > 0) {
			if (activityMain != null) {
				// The tapped category object itself, with its instruments and mode, is handed to
				// DeviceSelectionFragment, which is pushed under its own TAG.
				activityMain.pushFrg(activityMain, DeviceSelectionFragment
						.getInstance(activityMain,
								addDeviceCatagoryNameArrayList.get(position)), null, DeviceSelectionFragment.TAG, true);
			}
		}
	}

	@Override
	public void onClick(View v) {

		// Only the toolbar back icon is handled, and only while isCurrentFragment(TAG) reports
		// this fragment as the one on screen.
		if (v.getId() == R.id.ivToolbarBack) {
			if (activityMain.isCurrentFragment(TAG)) {
				if (activityMain != null) {
					activityMain.onBackPressed();
				} else {
					activityMain.onBackPressed();
				}
			}
		}
	}

	/**
	 * Splits the load in two: doInBackground runs on a pool thread and onPostExecute runs on the
	 * UI thread after it returns. As a non-static inner class it works on the fragment's fields
	 * directly, and its Boolean parameters are not read.
	 */
	private class FetchDataAsyncTask extends AsyncTask<Boolean, Void, Void> {

		@Override
		protected Void doInBackground(Boolean... params) {
			// The devices are read here; the categories go into the list the adapter was given in
			// postInitViews on the UI thread, so the list never changes under a layout pass.
			initDeviceCategory();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				// getResources and getString throw IllegalStateException once the fragment is
				// detached, and the catch below logs it. Categories are appended only after the
				// device loop, so a failure inside the loop adds none of them and skips the
				// refresh.
				deviceCategory();
				// refreshList already posts its work to the UI thread, so this extra thread only
				// hands the call off.
				new Thread(new Runnable() {
					@Override
					public void run() {
						refreshList();
					}
				}).start();
			} catch (Exception e) {
				App.error(TAG, "FetchDataAsyncTask-onPostExecute ", e);
			}
		}
	}

	/**
	 * This runs on a worker thread: it reads and sorts the devices that deviceCategory then files
	 * into categories on the UI thread.
	 */
	private void initDeviceCategory() {

		// The sort is skipped for an empty list. deviceCategory still builds all eight categories
		// then, each with no instruments.
		deviceItemList = deviceDataHelper.getDeviceData();
		if (deviceItemList.size() > 0) {
			// Sorts by the raw stored names with String.compareTo, which compares character codes,
			// so "BF1000" comes before "BF105" because '0' < '5' at the fifth character.
			// deviceCategory walks the devices in this order, so each category's instruments keep
			// it even after they are renamed.
			Collections.sort(deviceItemList, new Comparator<Device>() {
				@Override
				public int compare(Device Item1, Device Item2) {
					return Item1.getDeviceName().compareTo(Item2.getDeviceName());
				}
			});
		}
	}

	/**
	 * Device Catagories
	 */
	private void deviceCategory() {

		// Weight Category

		AddDeviceCategoryName addDeviceCategoryNameWeight = new AddDeviceCategoryName(
				getResources().getString(R.string.Common_lbl_Weight));
		// Each category pairs a label object with its own instrument list. The loop below fills
		// the lists, and they are attached to their labels only afterwards.
		ArrayList<DeviceCategoryInstrument> deviceCategoryInstrumentsWeight = new ArrayList<DeviceCategoryInstrument>();

		// Pulse Oximeter Category

		AddDeviceCategoryName addDeviceCategoryNamePulse = new AddDeviceCategoryName(
				getResources().getString(R.string.Common_lbl_PulseOximeter));
		ArrayList<DeviceCategoryInstrument> deviceCategoryInstrumentsPulse = new ArrayList<DeviceCategoryInstrument>();


		// Blood Pressure Category

		AddDeviceCategoryName addDeviceCategoryNameBloodPress = new AddDeviceCategoryName(
				getResources().getString(R.string.Common_lbl_BloodPressure));

		ArrayList<DeviceCategoryInstrument> deviceCategoryInstrumentsBP = new ArrayList<DeviceCategoryInstrument>();

		// Glucose Category

		AddDeviceCategoryName addDeviceCategoryNameGlucose = new AddDeviceCategoryName(
				getResources().getString(R.string.Common_lbl_BloodGlucose));
		ArrayList<DeviceCategoryInstrument> deviceCategoryInstrumentsGlucose = new ArrayList<DeviceCategoryInstrument>();

		// Activity Sensor Category

		AddDeviceCategoryName addDeviceCategoryNameActivity = new AddDeviceCategoryName(
				getResources().getString(R.string.Common_lbl_Activity));
		ArrayList<DeviceCategoryInstrument> deviceCategoryInstrumentsActivity = new ArrayList<DeviceCategoryInstrument>();

		// Temperature Category

		AddDeviceCategoryName addDeviceCategoryNameTemperature = new AddDeviceCategoryName(
				getResources().getString(R.string.Common_lbl_Temperature));
		ArrayList<DeviceCategoryInstrument> deviceCategoryInstrumentsTemperature = new ArrayList<DeviceCategoryInstrument>();

		// Water Category
		AddDeviceCategoryName addDeviceCategoryNameWater = new AddDeviceCategoryName(
				getResources().getString(R.string.Water_lbl_Water));
		ArrayList<DeviceCategoryInstrument> deviceCategoryInstrumentsWater = new ArrayList<DeviceCategoryInstrument>();

		//ECG Category
		AddDeviceCategoryName deviceCategoryNameECG = new AddDeviceCategoryName(
				getResources().getString(R.string.Common_lbl_ecg));
		ArrayList<DeviceCategoryInstrument> deviceCategoryInstrumentECG = new ArrayList<>();

		// Each device is matched first by class id and then by exact, case-sensitive name. A
		// device whose class or name matches no branch goes into no category. A matched device is
		// renamed in place, often to a localized resource string, and wrapped with an image and a
		// header text, which is empty for most classes.
		for (Device device : deviceItemList) {

			if (device.getDeviceClassId() == Enumeration.DeviceClasses.DiagnosticScaleClass
					.getValue()) {
				// Several scales share an image: SR-BF788 and SRBF1 use bf600, and BF713 uses
				// bf710.
				if (device.getDeviceName().equals("BF850")) {
					device.setDeviceName("BF850");
					deviceCategoryInstrumentsWeight.add(new DeviceCategoryInstrument(
							R.drawable.bf850, "", device));
				} else if (device.getDeviceName().equals("BF800")) {
					device.setDeviceName("BF800");
					deviceCategoryInstrumentsWeight.add(new DeviceCategoryInstrument(
							R.drawable.bf800, "", device));
				} else if (device.getDeviceName().equals("BF710")) {
					device.setDeviceName("BF710");
					deviceCategoryInstrumentsWeight.add(new DeviceCategoryInstrument(
							R.drawable.bf710, "", device));
				} else if (device.getDeviceName().equals("BF700")) {
					device.setDeviceName("BF700");
					deviceCategoryInstrumentsWeight.add(new DeviceCategoryInstrument(
							R.drawable.bf700, "", device));
				} else if (device.getDeviceName().equals("BF600")) {
					device.setDeviceName("BF600");
					deviceCategoryInstrumentsWeight.add(new DeviceCategoryInstrument(
							R.drawable.bf600, "", device));
				} else if (device.getDeviceName().equals("SR-BF788")) {
					device.setDeviceName(getResources().getString(R.string.Settings_Device_SRBF788));
					deviceCategoryInstrumentsWeight.add(new DeviceCategoryInstrument(
							R.drawable.bf600, "", device));
				} else if (device.getDeviceName().equals("SRBF1")) {
					device.setDeviceName("SRBF1");
					deviceCategoryInstrumentsWeight.add(new DeviceCategoryInstrument(
							R.drawable.bf600, "", device));
				} else if (device.getDeviceName().equals("BF105")) {
					device.setDeviceName("BF105");
					deviceCategoryInstrumentsWeight.add(new DeviceCategoryInstrument(
							R.drawable.bf105, "", device));
				} else if (device.getDeviceName().equals("BF950")) {
					device.setDeviceName("BF950");
					deviceCategoryInstrumentsWeight.add(new DeviceCategoryInstrument(
							R.drawable.bf950, "", device));
				} else if (device.getDeviceName().equals("BF1000")) {
					device.setDeviceName("BF1000");
					deviceCategoryInstrumentsWeight.add(new DeviceCategoryInstrument(
							R.drawable.bf1000, "", device));
				} else if (device.getDeviceName().equals("BF713")) {
					device.setDeviceName(getResources().getString(R.string.Settings_Device_BF713));
					deviceCategoryInstrumentsWeight.add(new DeviceCategoryInstrument(
							R.drawable.bf710, "", device));
				} else if (device.getDeviceName().equals("GS485")) {
					device.setDeviceName(getResources().getString(R.string.Settings_Device_GS485));
					deviceCategoryInstrumentsWeight.add(new DeviceCategoryInstrument(
							R.drawable.gs485, "", device));
				} else if (device.getDeviceName().equals("BF720")) {
					device.setDeviceName("BF720");
					deviceCategoryInstrumentsWeight.add(new DeviceCategoryInstrument(
							R.drawable.bf720, "", device));
				}
			} else if (device.getDeviceClassId() == Enumeration.DeviceClasses.PulseOximeterClass.getValue()) {
				if (device.getDeviceName().equals("PO60")) {
					device.setDeviceName(getResources().getString(R.string.DeviceCategory_lbl_PO60));
					deviceCategoryInstrumentsPulse.add(new DeviceCategoryInstrument(
							R.drawable.po60, "", device));
				}
			} else if (device.getDeviceClassId() == Enumeration.DeviceClasses.BloodPressureClass.getValue()) {
				// Blood pressure devices get a memory or user-memory header text. BM75 reuses the
				// bm77 image, BM57 and SRBM1 share one image, and SR-BM788 reuses bm54.
				if (device.getDeviceName().equals("BM85")) {
					device.setDeviceName(getResources().getString(R.string.AddDeviceSelection_BP_BM85));
					deviceCategoryInstrumentsBP.add(new DeviceCategoryInstrument(
							R.drawable.bm85, getString(R.string.AddDeviceBP_lbl_MemorySectionHeader), device));
				} else if (device.getDeviceName().equals("BM77")) {
					device.setDeviceName(getResources().getString(R.string.AddDeviceSelection_BP_BM77));
					deviceCategoryInstrumentsBP.add(new DeviceCategoryInstrument(
							R.drawable.bm77, getString(R.string.DeviceCategory_lbl_UserMemorySectionHeaderBM77), device));
				} else if (device.getDeviceName().equals("BC85")) {
					device.setDeviceName(getResources().getString(R.string.DeviceCategory_lbl_BC85));
					deviceCategoryInstrumentsBP.add(new DeviceCategoryInstrument(
							R.drawable.bc85, getString(R.string.DeviceCategory_lbl_UserMemorySectionHeaderBC85), device));
				} else if (device.getDeviceName().equals("BC57")) {
					device.setDeviceName(getResources().getString(R.string.DeviceCategory_lbl_BC57));
					deviceCategoryInstrumentsBP.add(new DeviceCategoryInstrument(
							R.drawable.bc57, getString(R.string.DeviceCategory_lbl_UserMemorySectionHeaderBC57), device));
				}  else if (device.getDeviceName().equals("BM54")) {
					device.setDeviceName(getResources().getString(R.string.DeviceCategory_lbl_BM54));
					deviceCategoryInstrumentsBP.add(new DeviceCategoryInstrument(
							R.drawable.bm54, getString(R.string.DeviceCategory_lbl_UserMemorySectionHeaderBM54), device));
				}
				else if (device.getDeviceName().equals("BM57")) {
					device.setDeviceName(getResources().getString(R.string.DeviceCategory_lbl_BM57));
					deviceCategoryInstrumentsBP.add(new DeviceCategoryInstrument(
							R.drawable.bm57_srbm1, getString(R.string.DeviceCategory_lbl_UserMemorySectionHeaderBM57), device));
				}
				else if (device.getDeviceName().equals("BM75")) {
					device.setDeviceName(getResources().getString(R.string.DeviceCategory_lbl_BM75));
					deviceCategoryInstrumentsBP.add(new DeviceCategoryInstrument(
							R.drawable.bm77, getString(R.string.DeviceCategory_lbl_UserMemorySectionHeaderBM75), device));
				} else if (device.getDeviceName().equals("SRBM1")) {
					device.setDeviceName(getResources().getString(R.string.DeviceCategory_lbl_SRBM1));
					deviceCategoryInstrumentsBP.add(new DeviceCategoryInstrument(
							R.drawable.bm57_srbm1, getString(R.string.DeviceCategory_lbl_UserMemorySectionHeaderSRBM1), device));
				}
				else if (device.getDeviceName().equals("BC54")) {
					device.setDeviceName(getResources().getString(R.string.Settings_Device_BC54));
					deviceCategoryInstrumentsBP.add(new DeviceCategoryInstrument(
							R.drawable.bc54, getString(R.string.DeviceCategory_lbl_UserMemorySectionHeaderBC54), device));
				}
				else if (device.getDeviceName().equals("SR-BM788")) {
					device.setDeviceName(getResources().getString(R.string.Settings_Device_SRBM788));
					deviceCategoryInstrumentsBP.add(new DeviceCategoryInstrument(
							R.drawable.bm54, getString(R.string.DeviceCategory_lbl_UserMemorySectionHeaderSRBM788), device));
				}
				else if (device.getDeviceName().equals("BM81")) {
					device.setDeviceName(getResources().getString(R.string.Settings_Device_BM81));
					deviceCategoryInstrumentsBP.add(new DeviceCategoryInstrument(
							R.drawable.bm81_img, getString(R.string.DeviceCategory_lbl_UserMemorySectionHeaderBM81), device));
				}
			}
			else if (device.getDeviceClassId() == Enumeration.DeviceClasses.BloodGlucoseClass.getValue()) {
				if (device.getDeviceName().equals("GL50EVO")) {
					// The stored id is replaced by the MGDL or MMOL variant only when the saved
					// GL50 configuration exists, has a positive id, is trusted and already names
					// that variant. For example, a null configuration leaves the id as
					// DeviceDataHelper returned it. The device is listed in either case.
					if (Constants.GL50DeviceConfiguration != null
							&& Constants.GL50DeviceConfiguration.getDeviceId() == com.dalnenor.bleapi.enums.Enumeration.Device.GL50EVO_MGDL.getValue()
							&& Constants.GL50DeviceConfiguration.getId() > 0
							&& Constants.GL50DeviceConfiguration.isTrusted()) {
						device.setDeviceId(com.dalnenor.bleapi.enums.Enumeration.Device.GL50EVO_MGDL.getValue());
					} else if (Constants.GL50DeviceConfiguration != null
							&& Constants.GL50DeviceConfiguration.getDeviceId() == com.dalnenor.bleapi.enums.Enumeration.Device.GL50EVO_MMOL.getValue()
							&& Constants.GL50DeviceConfiguration.getId() > 0
							&& Constants.GL50DeviceConfiguration.isTrusted()) {
						device.setDeviceId(com.dalnenor.bleapi.enums.Enumeration.Device.GL50EVO_MMOL.getValue());
					}
					device.setDeviceName(getResources().getString(R.string.DeviceCategory_lbl_GL50EVO));
					deviceCategoryInstrumentsGlucose.add(new DeviceCategoryInstrument(
							R.drawable.gl50evo, getString(R.string.DeviceCategory_lbl_UserSelectionUnitGL50), device));
				} else if (device.getDeviceName().equals("GL49")) {
					// Applies the same rule to GL49, using GL49DeviceConfiguration and its mg_dL
					// and mmol_L ids.
					if (Constants.GL49DeviceConfiguration != null
							&& Constants.GL49DeviceConfiguration.getDeviceId() == com.dalnenor.bleapi.enums.Enumeration.Device.GL49_mg_dL.getValue()
							&& Constants.GL49DeviceConfiguration.getId() > 0
							&& Constants.GL49DeviceConfiguration.isTrusted()) {
						device.setDeviceId(com.dalnenor.bleapi.enums.Enumeration.Device.GL49_mg_dL.getValue());
					} else if (Constants.GL49DeviceConfiguration != null &&
							Constants.GL49DeviceConfiguration.getDeviceId() == com.dalnenor.bleapi.enums.Enumeration.Device.GL49_mmol_L.getValue()
							&& Constants.GL49DeviceConfiguration.getId() > 0
							&& Constants.GL49DeviceConfiguration.isTrusted()) {
						device.setDeviceId(com.dalnenor.bleapi.enums.Enumeration.Device.GL49_mmol_L.getValue());
					}
					device.setDeviceName(getResources().getString(R.string.DeviceCategory_lbl_GL49));
					deviceCategoryInstrumentsGlucose.add(new DeviceCategoryInstrument(
							R.drawable.ic_gl49, getString(R.string.DeviceCategory_lbl_UserSelectionUnitGL49), device));
				}
			}
			else if (device.getDeviceClassId() == Enumeration.DeviceClasses.ActivitySensorClass.getValue()) {
				if (device.getDeviceName().equals("AS80")) {
					device.setDeviceName(getResources().getString(R.string.AddDeviceSelection_Activity_AS80));
					deviceCategoryInstrumentsActivity.add(new DeviceCategoryInstrument(
							R.drawable.as80, "", device));
				} else if (device.getDeviceName().equals("AS81")) {
					device.setDeviceName(getResources().getString(R.string.DeviceCategory_lbl_AS81orIAS91));
					deviceCategoryInstrumentsActivity.add(new DeviceCategoryInstrument(
							R.drawable.as81, "", device));
				} else if (device.getDeviceName().equals("AW85")) {
					device.setDeviceName(getResources().getString(R.string.AddDeviceSelection_Activity_AW85));
					deviceCategoryInstrumentsActivity.add(new DeviceCategoryInstrument(
							R.drawable.aw85, "", device));
				} else if (device.getDeviceName().equals("AS95")) {
					device.setDeviceName(getResources().getString(R.string.DeviceCategory_lbl_AS95));
					deviceCategoryInstrumentsActivity.add(new DeviceCategoryInstrument(
							R.drawable.as95, "", device));
				} else if (device.getDeviceName().equals("AS87")) {
					device.setDeviceName(getResources().getString(R.string.DeviceCategory_lbl_AS87));
					deviceCategoryInstrumentsActivity.add(new DeviceCategoryInstrument(
							R.drawable.as87, "", device));
				} else if (device.getDeviceName().equals("AS97")) {
					device.setDeviceName(getResources().getString(R.string.DeviceCategory_lbl_AS97));
					deviceCategoryInstrumentsActivity.add(new DeviceCategoryInstrument(
							R.drawable.as97, "", device));
				} else if (device.getDeviceName().equals("AS99")) {
					device.setDeviceName(getResources().getString(R.string.Settings_Device_AS99));
					deviceCategoryInstrumentsActivity.add(new DeviceCategoryInstrument(
							R.drawable.as99, "", device));
				} else if (device.getDeviceName().equals("AS98")) {
					device.setDeviceName(getResources().getString(R.string.Settings_Device_AS98));
					deviceCategoryInstrumentsActivity.add(new DeviceCategoryInstrument(
							R.drawable.as98, "", device));
				}
			}
			else if (device.getDeviceClassId() == Enumeration.DeviceClasses.TemperatureClass.getValue()) {
				if (device.getDeviceName().equals("FT95")) {
					device.setDeviceName(getResources().getString(R.string.Settings_lbl_FT95));
					deviceCategoryInstrumentsTemperature.add(new DeviceCategoryInstrument(
							R.drawable.ft95, "", device));
				}
			}
			else if (device.getDeviceClassId() == Enumeration.DeviceClasses.Water.getValue()) {
				if (device.getDeviceName().equals("DM20")) {
					device.setDeviceName("DM20");
					deviceCategoryInstrumentsWater.add(new DeviceCategoryInstrument(
							R.drawable.dm20, "", device));
				}
			}
			else if (device.getDeviceClassId() == Enumeration.DeviceClasses.ECG.getValue()) {
				// ECG devices are listed under both ECG and blood pressure
				if ("BM93".equals(device.getDeviceName())) {
					// The same Device object goes into both instruments, so its new name, and any
					// later change to it, shows in both categories. Within blood pressure it falls
					// in raw-name order, for example after BM85 and before SR-BM788.
					device.setDeviceName(getResources().getString(R.string.AddDeviceSelection_ECG_BM93));
					deviceCategoryInstrumentECG.add(new DeviceCategoryInstrument(
							R.drawable.ic_bm93, getString(R.string.BM93_UserSelection_MemorySectionHeader), device));
					deviceCategoryInstrumentsBP.add(new DeviceCategoryInstrument(
							R.drawable.ic_bm93, getString(R.string.BM93_UserSelection_MemorySectionHeader), device));
				} else if ("BM96".equals(device.getDeviceName())) {
					device.setDeviceName(getResources().getString(R.string.AddDeviceSelection_ECG_BM96));
					deviceCategoryInstrumentECG.add(new DeviceCategoryInstrument(
							R.drawable.ic_bm96, getString(R.string.BM96_UserSelection_MemorySectionHeader), device));
					deviceCategoryInstrumentsBP.add(new DeviceCategoryInstrument(
							R.drawable.ic_bm96, getString(R.string.BM96_UserSelection_MemorySectionHeader), device));
				}

			}

		}

		// Weight category
		addDeviceCategoryNameWeight
				.setDeviceInstruments(deviceCategoryInstrumentsWeight);
		// Weight is the only category given SCAN mode; the other seven get GOAL. Every category is
		// appended, even one whose instrument list is empty.
		addDeviceCategoryNameWeight.setDeviceCategoryMode(AddDeviceCategoryName.DeviceCategoryMode.SCAN);
		addDeviceCatagoryNameArrayList.add(addDeviceCategoryNameWeight);

		// Pulse Oximeter category
		addDeviceCategoryNamePulse
				.setDeviceInstruments(deviceCategoryInstrumentsPulse);
		addDeviceCategoryNamePulse.setDeviceCategoryMode(AddDeviceCategoryName.DeviceCategoryMode.GOAL);
		addDeviceCatagoryNameArrayList.add(addDeviceCategoryNamePulse);

		// BP Category
		addDeviceCategoryNameBloodPress
				.setDeviceInstruments(deviceCategoryInstrumentsBP);
		addDeviceCategoryNameBloodPress.setDeviceCategoryMode(AddDeviceCategoryName.DeviceCategoryMode.GOAL);
		addDeviceCatagoryNameArrayList.add(addDeviceCategoryNameBloodPress);

		// Glucose Category
		addDeviceCategoryNameGlucose
				.setDeviceInstruments(deviceCategoryInstrumentsGlucose);
		addDeviceCategoryNameGlucose.setDeviceCategoryMode(AddDeviceCategoryName.DeviceCategoryMode.GOAL);
		addDeviceCatagoryNameArrayList.add(addDeviceCategoryNameGlucose);

		// Activity sensor category
		addDeviceCategoryNameActivity
				.setDeviceInstruments(deviceCategoryInstrumentsActivity);
		addDeviceCategoryNameActivity.setDeviceCategoryMode(AddDeviceCategoryName.DeviceCategoryMode.GOAL);
		addDeviceCatagoryNameArrayList.add(addDeviceCategoryNameActivity);

		// Temperature category
		addDeviceCategoryNameTemperature
				.setDeviceInstruments(deviceCategoryInstrumentsTemperature);
		addDeviceCategoryNameTemperature.setDeviceCategoryMode(AddDeviceCategoryName.DeviceCategoryMode.GOAL);
		addDeviceCatagoryNameArrayList.add(addDeviceCategoryNameTemperature);

		// Water category
		addDeviceCategoryNameWater
				.setDeviceInstruments(deviceCategoryInstrumentsWater);
		addDeviceCategoryNameWater.setDeviceCategoryMode(AddDeviceCategoryName.DeviceCategoryMode.GOAL);
		addDeviceCatagoryNameArrayList.add(addDeviceCategoryNameWater);

		//ECG category
		deviceCategoryNameECG.setDeviceInstruments(deviceCategoryInstrumentECG);
		deviceCategoryNameECG.setDeviceCategoryMode(AddDeviceCategoryName.DeviceCategoryMode.GOAL);
		addDeviceCatagoryNameArrayList.add(deviceCategoryNameECG);

		// Sort the categories

		Collections.sort(addDeviceCatagoryNameArrayList,
				new Comparator<AddDeviceCategoryName>() {

					@Override
					public int compare(AddDeviceCategoryName Item1,
							AddDeviceCategoryName Item2) {

						// Orders by the localized labels with String.compareTo, so the row order
						// follows the current language and plain character codes rather than
						// locale collation.
						return Item1.getNameDeviceCategory().compareTo(
								Item2.getNameDeviceCategory());
					}
				});

	}

	/**
	 * Can be called from any thread: runOnUiThread posts the notify to the UI thread, or runs it
	 * at once when already there. It needs activityMain and the static adapter to be set.
	 */
	public void refreshList() {
		activityMain.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Tells the adapter its data changed after deviceCategory appended and sorted the
				// categories, so the rows are drawn again.
				deviceCategoryListAdapter.notifyDataSetChanged();
			}

		});
	}

}
