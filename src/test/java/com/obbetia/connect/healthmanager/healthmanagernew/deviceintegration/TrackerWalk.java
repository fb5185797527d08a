package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TimePicker;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalnenor.bleapi.enums.Enumeration.Device;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewCommonBaseFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.fragment.CockpitFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.as87.AS87AlarmSettingsFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.as87.AS87AutoSleepSettingsFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.as87.AS87DisplaySettingsFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.as87.AS87InputAlarmSettingsFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment.as87.AS87MoveAlarmSettings;
import com.obbetia.connect.healthmanager.healthmanagernew.global.HMSharedPreferences;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.onboarding.activity.UserActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

/**
 * Test helper for the tracker walks: a stored guest opens the dashboard, Bluetooth is on and allowed,
 * the services the screens start run (those named), and Robolectric's Bluetooth shadows play the tracker.
 */
public final class TrackerWalk {

    private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    private final List<Class<? extends Service>> played;
    public final DashboardActivity dashboard;
    private final ActivityController<DashboardActivity> dashboardLife;

    @SafeVarargs
    public TrackerWalk(Class<? extends Service>... played) throws InterruptedException {
        this.played = List.of(played);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        ShadowApplication shadowApp = shadowOf(app);
        shadowApp.grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        ContentValues guest = new ContentValues();
        guest.put("UserId", 7);
        guest.put("FirstName", "Ada");
        guest.put("IsGuestUser", 1);
        guest.put("IsGDPRAccepted", 1);
        guest.put("Gender", 1);
        guest.put("HeightCM", 170);
        guest.put("DOB", "1990-05-01");
        DatabaseManager.getInstance().openDatabase().insert("User", null, guest);
        DatabaseManager.getInstance().closeDatabase();

        UserActivity user = Robolectric.buildActivity(UserActivity.class).setup().get();
        idle();
        new HMSharedPreferences(user).setAppPermissionAuthorisationPopupShown(true);
        user.findViewById(R.id.btnStart).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        waitFor(() -> shadowOf(user).peekNextStartedActivity() != null);
        dashboardLife = Robolectric.buildActivity(DashboardActivity.class, shadowOf(user).getNextStartedActivity()).setup();
        dashboard = dashboardLife.get();
        idle();
    }

    /** Cockpit → Add device → the category → the model. */
    public void addDevice(String category, String model) throws InterruptedException {
        click(R.id.llAddDevice);
        pickFromList(R.id.addDeviceCategorylist, category);
        pickFromList(R.id.lvDeviceCategoryInstrumentSelection, model);
    }

    /** Clicks the row of the list whose texts contain the given text, once the list shows it. */
    public void pickFromList(int listId, String text) throws InterruptedException {
        final int[] row = {-1};
        waitFor(() -> (row[0] = rowWith(listId, text)) >= 0);
        ListView list = view(listId);
        if (row[0] < 0) {
            throw new AssertionError("no row " + text + " on " + current() + ": " + (list == null ? "no list" : texts(list)));
        }
        list.performItemClick(list.getAdapter().getView(row[0], null, list), row[0], row[0]);
        idle();
    }

    /** Whether the list shows a row with the text, once background loads are done. */
    public boolean listed(int listId, String text) throws InterruptedException {
        settle();
        return rowWith(listId, text) >= 0;
    }

    /** Lets background tasks finish. */
    public void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            runServices();
        }
    }

    /** A scan of the app or a service is running. */
    public static boolean scanning() {
        return !shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getActiveScans().isEmpty();
    }

    private int rowWith(int listId, String text) {
        ListView list = view(listId);
        if (list == null || !list.isShown() || list.getAdapter() == null) {
            return -1;
        }
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    private static String texts(View view) {
        StringBuilder all = new StringBuilder();
        if (view instanceof android.widget.TextView) {
            all.append(((android.widget.TextView) view).getText()).append('|');
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                all.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }

    /** Goes on through the goal screens shown before the pairing (each with its given goal). */
    public void acceptGoals() throws InterruptedException {
        int[] next = {R.id.btnNextActivityGoal, R.id.btnNextSleep, R.id.btnNextPulse, R.id.btnNextWater};
        for (int round = 0; round < 4; round++) {
            View button = null;
            for (int id : next) {
                View found = view(id);
                if (found != null && found.isShown()) {
                    button = found;
                }
            }
            if (button == null) {
                return;
            }
            View pressed = button;
            pressed.performClick();
            waitFor(() -> !pressed.isShown());
        }
    }

    public Fragment current() {
        return dashboard.frgStack.isEmpty() ? null : dashboard.frgStack.peek();
    }

    public boolean on(Class<? extends Fragment> screen) {
        return screen.isInstance(current());
    }

    /** The view of the current screen with this id (else the activity's, as the toolbar). */
    public <T extends View> T view(int id) {
        View found = current() != null && current().getView() != null ? current().requireView().findViewById(id) : null;
        return (T) (found != null ? found : dashboard.findViewById(id));
    }

    /** The user presses the OK (positive, else neutral) button of the dialog on top. */
    public void confirm() throws InterruptedException {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        for (int which : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL}) {
            View button = dialog instanceof androidx.appcompat.app.AlertDialog ? ((androidx.appcompat.app.AlertDialog) dialog).getButton(which)
                    : ((android.app.AlertDialog) dialog).getButton(which);
            if (button != null && button.getVisibility() == View.VISIBLE) {
                button.performClick();
                break;
            }
        }
        settle();
    }

    /** The user scrolls the number picker to this value: it is set and its change listener told, as when a fling ends. */
    public static void scrollTo(View picker, int value) {
        org.robolectric.util.ReflectionHelpers.callInstanceMethod(picker, "setValueInternal",
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, value),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, true));
    }

    /** The user sets this time in the time picker that is open and confirms it. */
    public void pickTime(int hour, int minute) {
        android.app.TimePickerDialog picker = (android.app.TimePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The user presses Home: the dashboard is paused and stopped. */
    public void home() {
        dashboardLife.pause().stop();
        runServices();
    }

    /** The user presses back. */
    public void back() {
        dashboard.onBackPressed();
        runServices();
    }

    public void click(int id) throws InterruptedException {
        view(id).performClick();
        settle();
    }

    /** A tracker of this name and address within reach: the next scan finds it. */
    public static BluetoothDevice tracker(String name, String address) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    /** The tracker advertises: the scans started from now on find it. */
    public static void advertise(BluetoothDevice device) {
        shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).addScanResult(scanResult(device));
    }

    /** The tracker advertises to the scans running now (Robolectric hands a scan with an empty filter list nothing itself). */
    public void advertiseNow(BluetoothDevice device) {
        for (android.bluetooth.le.ScanCallback scan : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            scan.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, scanResult(device));
        }
        runServices();
    }

    private static ScanResult scanResult(BluetoothDevice device) {
        byte[] name = device.getName().getBytes(java.nio.charset.StandardCharsets.US_ASCII);
        byte[] advertisement = new byte[name.length + 6];
        advertisement[0] = (byte) (name.length + 1);
        advertisement[1] = 0x09; // complete local name
        System.arraycopy(name, 0, advertisement, 2, name.length);
        int at = name.length + 2;
        advertisement[at] = 3;
        advertisement[at + 1] = 0x03; // complete list of 16-bit service UUIDs: FF00
        advertisement[at + 2] = 0x00;
        advertisement[at + 3] = (byte) 0xFF;
        return new ScanResult(device, android.bluetooth.le.ScanRecord.parseFromBytes(advertisement), -50, System.nanoTime());
    }

    /** The tracker's GATT service with these notify characteristics (each with its configuration descriptor). */
    public void offers(BluetoothDevice device, java.util.UUID service, java.util.UUID... notify) {
        offer(device, service, List.of(), 0, notify);
    }

    /** As offers, and the app may also write its commands to these characteristics. */
    public void offersWritable(BluetoothDevice device, java.util.UUID service, java.util.UUID... notify) {
        offer(device, service, List.of(notify), android.bluetooth.BluetoothGattCharacteristic.PERMISSION_WRITE, notify);
    }

    /** As offers, and the app may also write its commands to the first of them. */
    public void offersCommands(BluetoothDevice device, java.util.UUID service, java.util.UUID... notify) {
        offer(device, service, List.of(notify[0]), 0, notify);
    }

    /** The service with these notify characteristics; those writable also take writes, with this permission more. */
    private static void offer(BluetoothDevice device, java.util.UUID service, List<java.util.UUID> writable, int writePermission,
                              java.util.UUID... notify) {
        android.bluetooth.BluetoothGattService gattService = new android.bluetooth.BluetoothGattService(service,
                android.bluetooth.BluetoothGattService.SERVICE_TYPE_PRIMARY);
        for (java.util.UUID uuid : notify) {
            boolean writes = writable.contains(uuid);
            android.bluetooth.BluetoothGattCharacteristic characteristic = new android.bluetooth.BluetoothGattCharacteristic(uuid,
                    android.bluetooth.BluetoothGattCharacteristic.PROPERTY_NOTIFY | (writes ? android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE : 0),
                    android.bluetooth.BluetoothGattCharacteristic.PERMISSION_READ | (writes ? writePermission : 0));
            characteristic.addDescriptor(new android.bluetooth.BluetoothGattDescriptor(
                    java.util.UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                    android.bluetooth.BluetoothGattDescriptor.PERMISSION_WRITE | android.bluetooth.BluetoothGattDescriptor.PERMISSION_READ));
            gattService.addCharacteristic(characteristic);
        }
        for (android.bluetooth.BluetoothGatt gatt : shadowOf(device).getBluetoothGatts()) {
            shadowOf(gatt).addDiscoverableService(gattService);
            for (android.bluetooth.BluetoothGattCharacteristic characteristic : gattService.getCharacteristics()) {
                shadowOf(gatt).allowCharacteristicNotification(characteristic);
            }
        }
    }

    /** Next, OK on the pairing note: the scan started finds the tracker and the app opens its GATT to it. */
    public void foundOnScan(BluetoothDevice device) throws InterruptedException {
        click(R.id.btnAddInstrumentNext);
        confirm();
        waitFor(TrackerWalk::scanning);
        advertiseNow(device);
        waitFor(() -> !shadowOf(device).getBluetoothGatts().isEmpty());
    }

    /** The user confirms the PIN: the tracker is bonded, connected to the phone's GATT, answers later, and accepts the connection. */
    public void pinConfirmed(BluetoothDevice device) {
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf((android.bluetooth.BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.BLUETOOTH_SERVICE))
                .addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
        answersLater(device);
        connected(device);
    }

    /** Time passes (up to 20 s, a second at a time) until this screen shows. */
    public void idleUntil(Class<? extends Fragment> screen) throws InterruptedException {
        for (int i = 0; i < 20 && !on(screen); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            settle();
        }
    }

    /** Settings → Devices: the row of the device is picked. */
    public void openFromDevices(String model) throws InterruptedException {
        click(R.id.tvBottomMenuSettings);
        click(R.id.tvDevices);
        pickFromList(R.id.addDeviceCategorylist, model);
    }

    /** Settings → Devices: whether the device is listed. */
    public boolean listedInDevices(String model) throws InterruptedException {
        click(R.id.tvBottomMenuSettings);
        click(R.id.tvDevices);
        return listed(R.id.addDeviceCategorylist, model);
    }

    /** Settings → Devices → the tracker: its menu (AS87DisplaySettingsFragment); Remove, confirmed. */
    public void removeFromItsMenu(String model) throws InterruptedException {
        openFromDevices(model);
        assertTrue(on(AS87DisplaySettingsFragment.class));
        click(R.id.btnDisplayRemoveDevice);
        click(R.id.btnRemove);
        confirm();
    }

    /** Cockpit's activity overview, on its data page (its list of days still empty). */
    public OverviewCommonBaseFragment activityOverviewDays() throws InterruptedException {
        CockpitFragment cockpit = (CockpitFragment) dashboard.getSupportFragmentManager().findFragmentByTag(CockpitFragment.TAG);
        OverviewCommonBaseFragment overview = (OverviewCommonBaseFragment) cockpit.getDeviceCategoryFragment(
                Enumeration.DeviceClassesName.ActivitySensorClass.getDeviceClassNameForCockpit());
        dashboard.pushFrg(overview, null, true);
        settle();
        ((ViewPager) overview.requireView().findViewById(R.id.viewPagerOverviewCommonBase)).setCurrentItem(2);
        settle();
        RecyclerView days = overview.requireView().findViewById(R.id.rvOverviewActivityList);
        assertEquals(0, days.getAdapter().getItemCount());
        return overview;
    }

    /** The tracker's menu → Auto-sleep: from and to these times, switched on; back. */
    public void autoSleep(int fromHour, int fromMinute, int toHour, int toMinute) throws InterruptedException {
        click(R.id.btnDisplayAutoSleep);
        assertTrue(on(AS87AutoSleepSettingsFragment.class));
        click(R.id.tvAS87AutoSleepStartTime);
        pickTime(fromHour, fromMinute);
        click(R.id.tvAS87AutoSleepEndTime);
        pickTime(toHour, toMinute);
        ((CompoundButton) view(R.id.sbAS87SettingsAutoSleepMode)).setChecked(true);
        back();
    }

    /** The tracker's menu → Move alarm: from and to these times; back, and up to 10 s for the menu. */
    public void moveAlarm(int fromHour, int fromMinute, int toHour, int toMinute) throws InterruptedException {
        click(R.id.btnDisplayMoveAlarm);
        assertTrue(on(AS87MoveAlarmSettings.class));
        click(R.id.lbl_startdate);
        pickTime(fromHour, fromMinute);
        click(R.id.lbl_Enddate);
        pickTime(toHour, toMinute);
        back();
        waitFor(() -> on(AS87DisplaySettingsFragment.class));
    }

    /** The tracker's menu → Alarm: the first of its five alarms at this time on Mondays, switched on; back, and up to 10 s for the menu. */
    public void firstAlarmOnMondays(int hour, int minute) throws InterruptedException {
        click(R.id.btnDisplayAlarm);
        assertTrue(on(AS87AlarmSettingsFragment.class));
        RecyclerView alarms = view(R.id.recyclerview);
        waitFor(() -> alarms.getAdapter().getItemCount() == 5);
        assertEquals(5, alarms.getAdapter().getItemCount());
        alarms.measure(0, 0);
        alarms.layout(0, 0, 1000, 2000);
        alarms.findViewHolderForAdapterPosition(0).itemView.performClick();
        settle();
        assertTrue(on(AS87InputAlarmSettingsFragment.class));
        TimePicker time = view(R.id.tpAlarmTime);
        time.setHour(hour);
        time.setMinute(minute);
        ((CheckBox) view(R.id.cbAlarmMonDay)).setChecked(true);
        click(R.id.btnSaveAlarm);
        assertTrue(on(AS87AlarmSettingsFragment.class));
        alarms.measure(0, 0);
        alarms.layout(0, 0, 1000, 2000);
        ((CompoundButton) alarms.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.swAlarmSettingOn)).setChecked(true);
        back();
        waitFor(() -> on(AS87DisplaySettingsFragment.class));
    }

    /** The last setting of this item (group 1) the tracker received. */
    public static byte[] lastSetting(List<byte[]> received, int item) {
        for (int i = received.size() - 1; i >= 0; i--) {
            byte[] frame = received.get(i);
            if (frame.length > 4 && frame[0] == (byte) 0xBE && frame[1] == 1 && frame[2] == item && frame[3] == (byte) 0xFE) {
                return frame;
            }
        }
        throw new AssertionError("the tracker received no setting 1/" + item + " of " + received.size() + " frames");
    }

    /** The settings stored for the user's tracker of this kind. */
    public static ASDeviceSettings settingsOf(Device device) {
        return new SettingsDataHelper(RuntimeEnvironment.getApplication())
                .getASDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, device.getValue());
    }

    /** The bytes the app wrote last to the tracker. */
    public static byte[] written(BluetoothDevice device) {
        List<android.bluetooth.BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        return shadowOf(gatts.get(gatts.size() - 1)).getLatestWrittenBytes();
    }

    /** The tracker notifies these frames, one after the other, on its characteristic. */
    public void notifies(BluetoothDevice device, java.util.UUID characteristic, byte[]... frames) {
        List<android.bluetooth.BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        android.bluetooth.BluetoothGatt gatt = gatts.get(gatts.size() - 1);
        for (byte[] frame : frames) {
            for (android.bluetooth.BluetoothGattService service : gatt.getServices()) {
                android.bluetooth.BluetoothGattCharacteristic found = service.getCharacteristic(characteristic);
                if (found != null) {
                    found.setValue(frame);
                    shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, found);
                    runServices();
                }
            }
        }
    }

    /** The tracker's answers reach the app after the call that asked (as over the air), not inside it. */
    public static void answersLater(BluetoothDevice device) {
        for (android.bluetooth.BluetoothGatt gatt : shadowOf(device).getBluetoothGatts()) {
            android.bluetooth.BluetoothGattCallback app = shadowOf(gatt).getGattCallback();
            android.os.Handler air = new android.os.Handler(Looper.getMainLooper());
            shadowOf(gatt).setGattCallback(new android.bluetooth.BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(android.bluetooth.BluetoothGatt g, int status, int newState) {
                    air.post(() -> app.onConnectionStateChange(g, status, newState));
                }

                @Override
                public void onServicesDiscovered(android.bluetooth.BluetoothGatt g, int status) {
                    air.post(() -> app.onServicesDiscovered(g, status));
                }

                @Override
                public void onDescriptorWrite(android.bluetooth.BluetoothGatt g, android.bluetooth.BluetoothGattDescriptor d, int status) {
                    air.post(() -> app.onDescriptorWrite(g, d, status));
                }

                @Override
                public void onCharacteristicWrite(android.bluetooth.BluetoothGatt g, android.bluetooth.BluetoothGattCharacteristic c, int status) {
                    air.post(() -> app.onCharacteristicWrite(g, c, status));
                }

                @Override
                public void onCharacteristicChanged(android.bluetooth.BluetoothGatt g, android.bluetooth.BluetoothGattCharacteristic c) {
                    air.post(() -> app.onCharacteristicChanged(g, c));
                }
            });
        }
    }

    /**
     * The tracker (connected, its services discovered) takes the app's writes to this characteristic: each is recorded
     * in the list returned and answered with the frames the reply gives, notified on the same characteristic.
     */
    public static List<byte[]> takesWrites(BluetoothDevice device, java.util.UUID service, java.util.UUID characteristic,
                                           java.util.function.Function<byte[], List<byte[]>> reply) {
        List<byte[]> written = new java.util.ArrayList<>();
        for (android.bluetooth.BluetoothGatt gatt : shadowOf(device).getBluetoothGatts()) {
            android.bluetooth.BluetoothGattService offered = gatt.getService(service);
            android.bluetooth.BluetoothGattCharacteristic writable = offered == null ? null : offered.getCharacteristic(characteristic);
            if (writable == null) {
                continue;
            }
            org.robolectric.util.ReflectionHelpers.setField(writable, "mProperties",
                    writable.getProperties() | android.bluetooth.BluetoothGattCharacteristic.PROPERTY_WRITE);
            android.bluetooth.BluetoothGattCallback app = shadowOf(gatt).getGattCallback();
            android.os.Handler air = new android.os.Handler(Looper.getMainLooper());
            shadowOf(gatt).setGattCallback(new android.bluetooth.BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(android.bluetooth.BluetoothGatt g, int status, int newState) {
                    app.onConnectionStateChange(g, status, newState);
                }

                @Override
                public void onServicesDiscovered(android.bluetooth.BluetoothGatt g, int status) {
                    app.onServicesDiscovered(g, status);
                }

                @Override
                public void onDescriptorWrite(android.bluetooth.BluetoothGatt g, android.bluetooth.BluetoothGattDescriptor d, int status) {
                    app.onDescriptorWrite(g, d, status);
                }

                @Override
                public void onCharacteristicWrite(android.bluetooth.BluetoothGatt g, android.bluetooth.BluetoothGattCharacteristic c, int status) {
                    byte[] value = c.getValue().clone();
                    written.add(value);
                    app.onCharacteristicWrite(g, c, status);
                    for (byte[] frame : reply.apply(value)) {
                        air.post(() -> {
                            c.setValue(frame);
                            app.onCharacteristicChanged(g, c);
                        });
                    }
                }

                @Override
                public void onCharacteristicChanged(android.bluetooth.BluetoothGatt g, android.bluetooth.BluetoothGattCharacteristic c) {
                    app.onCharacteristicChanged(g, c);
                }
            });
        }
        return written;
    }

    /** The tracker accepts the connection the app opened. */
    public void connected(BluetoothDevice device) {
        shadowOf(device).simulateGattConnectionChange(0, BluetoothProfile.STATE_CONNECTED);
        runServices();
    }

    /** Runs the played services with the intents the screens started them with, and stops those stopped. */
    public void runServices() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        boolean any = true;
        while (any) {
            any = false;
            idle();
            Intent intent;
            while ((intent = app.getNextStartedService()) != null) {
                Class<? extends Service> type = playedType(intent);
                if (type != null) {
                    any = true;
                    Intent command = intent;
                    running.computeIfAbsent(type.getName(), n -> Robolectric.buildService(type, command).create())
                            .withIntent(command).startCommand(0, 0);
                }
            }
            while ((intent = app.getNextStoppedService()) != null) {
                Class<? extends Service> type = playedType(intent);
                ServiceController<? extends Service> stopped = type == null ? null : running.remove(type.getName());
                if (stopped != null) {
                    any = true;
                    stopped.destroy();
                }
            }
        }
        idle();
    }

    /** The played service of this type that runs now (null when none does). */
    public <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> controller = running.get(type.getName());
        return controller == null ? null : type.cast(controller.get());
    }

    private Class<? extends Service> playedType(Intent intent) {
        if (intent.getComponent() == null) {
            return null;
        }
        for (Class<? extends Service> type : played) {
            if (type.getName().equals(intent.getComponent().getClassName())) {
                return type;
            }
        }
        return null;
    }

    /** Background tasks post their results to the main looper; this waits for them. */
    public void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            runServices();
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static HMBaseViewBindingActivity activityOf(Fragment fragment) {
        return (HMBaseViewBindingActivity) fragment.requireActivity();
    }
}
