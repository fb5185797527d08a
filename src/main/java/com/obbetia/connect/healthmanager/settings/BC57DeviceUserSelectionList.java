/*
 * Lets the user assign a blood pressure device to user slot 1, slot 2 or both, and add, save or
 * remove that device's link to the current account. A two-level list adapter shows one header row
 * followed by four rows: two checkbox rows, a memory caption and an add/remove action. Checkbox
 * clicks keep `selectedUser` in step, while the add/remove row and the Save menu item record an
 * operation name and start a background task. That task persists through `DeviceDataHelper` and
 * updates the shared static state in `Constants`: the current relationship, the current user
 * details and navigation flags. When it succeeds, the screen closes and, if `from` is 0, opens the
 * tabbed screen.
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

public class BC57DeviceUserSelectionList extends BaseActivity {

    /**
     * Encoding kept in `selectedUser` and stored as the details' uuid: 0 means no slot, 1 and 2
     * mean a single slot, and 3 means both checkboxes are ticked.
     */
    private final static int NO_USER = 0;
    private final static int USER1 = 1;
    private final static int USER2 = 2;
    private final static int ALL_USER = 3;
    /**
     * Values for `operationFrom`, which the background task reads to choose between
     * `addRemoveDevice` and `saveSettings`.
     */
    private final static String ADD_REMOVE = "ADD_REMOVE";
    private final static String SAVE = "SAVE";

    /**
     * Declared as a long because it is copied straight to and from `DeviceClientDetails` uuid, yet
     * it is compared against the int slot constants.
     */
    private long selectedUser = 0;
    /**
     * Taken from the "From" extra; 0 makes add, remove and save open `TabbedActivity` before this
     * screen finishes, and any other value just finishes.
     */
    private int from = 0;

    private final Logger log = LoggerFactory.getLogger("api_log");
    private String TAG = BC57DeviceUserSelectionList.class.getSimpleName();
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
     * Drives the Save item's visibility in `onCreateOptionsMenu`; it is true only while a trusted
     * relationship exists.
     */
    private boolean buttonVisible = false;
    private SharedPreferences sharedPreferences = null;

    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_bm85_user_selection_listview);

        Drawable navImage = getResources().getDrawable(R.drawable.navigationbar);
        getActionBar().setBackgroundDrawable(navImage);
        getActionBar().setTitle("");
        getActionBar().setDisplayShowHomeEnabled(false);

        sharedPreferences = getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);

        // With no extras the activity finishes at once and none of the views or adapters below are
        // set up.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            from = extras.getInt("From");
            mDevice = (Device) extras.getSerializable("device");
            deviceDataHelper = new DeviceDataHelper(this);
            lstUsersList = (ListView) findViewById(R.id.lstUsersList);

            // Flat list positions are 0 section header, 1 User1, 2 User2, 3 memory caption, 4
            // add/remove, so adapter index is position minus 1.
            lstUsersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                    Log.d(TAG, "Position onClick : " + position);

                    // Toggles the tapped slot, then derives `selectedUser` from both boxes; for
                    // example, ticking User2 while User1 is ticked gives true/true and so
                    // `ALL_USER` (3).
                    if (position == 1 || position == 2) {
                        DeviceUser item = userDataAdapter.getItem(position - 1);
                        item.setChecked(!item.isChecked());
                        if (userDataAdapter.getItem(0).isChecked() && userDataAdapter.getItem(1).isChecked()) {
                            selectedUser = ALL_USER;
                        } else if (userDataAdapter.getItem(0).isChecked() && !userDataAdapter.getItem(1).isChecked()) {
                            selectedUser = USER1;
                        } else if (!userDataAdapter.getItem(0).isChecked() && userDataAdapter.getItem(1).isChecked()) {
                            selectedUser = USER2;
                        } else {
                            selectedUser = NO_USER;
                        }
                        // Both adapters are notified, because the list is bound to the outer
                        // adapter, which delegates rows to the inner one.
                        userDataAdapter.notifyDataSetChanged();
                        separatedListAdapter.notifyDataSetChanged();
                    } else if (position == 4) {
                        operationFrom = ADD_REMOVE;
                        try {
                            // Database writes run on the thread pool, so any UI change made by the
                            // task has to go through `runOnUiThread`.
                            new DatabaseTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });

            lblValidationSettings = (TextView) findViewById(R.id.lblValidationSettings);
            // Must run before the adapter is built, because it creates `sectionList` and
            // `userData`.
            prepereSectionList();
            userDataAdapter = new MyUserAdapter(this, R.layout.list_item_new_checkbox, userData);

            separatedListAdapter = new SeparatedListAdapter(this);
            // Only one section exists, so the outer adapter has 4 rows plus 1 header, giving 5
            // positions.
            for (String section : sectionList)
                separatedListAdapter.addSection(section, userDataAdapter);

            lstUsersList.setAdapter(separatedListAdapter);

            // An existing relationship for this account and device becomes the shared
            // configuration, and its details supply the stored slot.
            DeviceClientRelationship deviceClient = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, mDevice.getDeviceId());
            if (deviceClient != null) {
                Constants.BC57DeviceConfiguration = deviceClient;
                Constants.currentBc57User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BC57DeviceConfiguration.getId());
                // The stored uuid is loaded even for an untrusted relationship, but the checkboxes
                // are ticked only in the trusted branch below.
                selectedUser = Constants.currentBc57User.getUuid();
                if (Constants.BC57DeviceConfiguration.isTrusted()) {
                    // A trusted device shows Save and turns the action row into Remove Device;
                    // rebuilding the menu applies the new visibility.
                    buttonVisible = true;
                    invalidateOptionsMenu();

                    // Index 3 is the add/remove action row built in `prepereSectionList`.
                    DeviceUser temp = userData.get(3);
                    temp.name = getResources().getString(R.string.Settings_lbl_RemoveDevice);
                    userDataAdapter.notifyDataSetChanged();
                    separatedListAdapter.notifyDataSetChanged();

                    if (selectedUser == ALL_USER) {
                        DeviceUser item = userDataAdapter.getItem(0);
                        item.setChecked(true);
                        DeviceUser item2 = userDataAdapter.getItem(1);
                        item2.setChecked(true);
                        userDataAdapter.notifyDataSetChanged();
                        separatedListAdapter.notifyDataSetChanged();
                    } else if (selectedUser == USER1) {
                        DeviceUser item = userDataAdapter.getItem(0);
                        item.setChecked(true);
                        DeviceUser item2 = userDataAdapter.getItem(1);
                        item2.setChecked(false);
                        userDataAdapter.notifyDataSetChanged();
                        separatedListAdapter.notifyDataSetChanged();
                    } else if (selectedUser == USER2) {
                        DeviceUser item = userDataAdapter.getItem(0);
                        item.setChecked(false);
                        DeviceUser item2 = userDataAdapter.getItem(1);
                        item2.setChecked(true);
                        userDataAdapter.notifyDataSetChanged();
                        separatedListAdapter.notifyDataSetChanged();
                    }
                } else {
                    buttonVisible = false;
                    invalidateOptionsMenu();
                }
            } else {
                // Clears any configuration left over from another device, so `addRemoveDevice`
                // takes its insert branch.
                Constants.BC57DeviceConfiguration = null;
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
        MenuItem actionSaveMenu = menu.findItem(R.id.action_save);
        // Called again after each `invalidateOptionsMenu`, so the Save item follows the latest
        // `buttonVisible` value.
        if (buttonVisible) {
            actionSaveMenu.setVisible(true);
        } else {
            actionSaveMenu.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue = false;

        switch (item.getItemId()) {

            case R.id.action_save:
                returnValue = true;
                // Save is reachable only when the menu item is visible, which means a trusted
                // relationship is loaded.
                operationFrom = SAVE;
                try {
                    new DatabaseTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            default:
                returnValue = super.onOptionsItemSelected(item);
                break;
        }

        return returnValue;
    }

    /**
     * Runs on the background thread; it needs stored details with a positive id and at least one
     * ticked slot, otherwise it only reveals the validation label.
     */
    private void saveSettings() {
        if ((Constants.currentBc57User.getId() > 0) && selectedUser != 0) {

            // Trust is set again and the relationship is written before the details, which then
            // point at the relationship's id.
            Constants.BC57DeviceConfiguration.setTrusted(true);
            deviceDataHelper.updateDeviceClientRelationship(Constants.BC57DeviceConfiguration);

            Constants.currentBc57User.setUuid(selectedUser);
            Constants.currentBc57User.setDeviceClientRelationshipId(Constants.BC57DeviceConfiguration.getId());
            deviceDataHelper.updateDeviceClientDetails(Constants.currentBc57User);

            log.debug("BC57 : Update Settings : SelectedUser : " + selectedUser);
            Log.d(TAG, "BC57 : Update Settings : SelectedUser : " + selectedUser);

            // Tells later screens to go to blood pressure after this screen closes.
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
     * Runs on the background thread and chooses one of three paths: untrust an existing trusted
     * link, re-trust an existing untrusted link, or insert a new link when none with a positive id
     * is loaded.
     */
    private void addRemoveDevice() {
        if ((Constants.BC57DeviceConfiguration != null) && (Constants.BC57DeviceConfiguration != null) && (Constants.BC57DeviceConfiguration.getId() > 0) && (Constants.BC57DeviceConfiguration.isTrusted())) {

            // Removal clears trust and resets the stored slot to 0, so reopening the screen shows
            // no ticked boxes.
            Constants.BC57DeviceConfiguration.setTrusted(false);
            deviceDataHelper.updateDeviceClientRelationship(Constants.BC57DeviceConfiguration);
            selectedUser = 0;
            Constants.currentBc57User.setUuid(selectedUser);
            Constants.currentBc57User.setDeviceClientRelationshipId(Constants.BC57DeviceConfiguration.getId());
            deviceDataHelper.updateDeviceClientDetails(Constants.currentBc57User);

            // Drops the last connected device name and MAC; putting null through the editor
            // removes those keys.
            clearPreferences();

            ApplicationMgmt.closeDeviceInfoScreenActivity();
            Constants.isGotoBloodPressure = false;
            // Called after trust is cleared, so the added-device check sees the removal.
            Utility.checkAddedBluetoothDevices();
            if (from == 0) {
                Intent intent = new Intent(this, TabbedActivity.class);
                startActivity(intent);
            }

            log.debug("BC57 : Remove");
            Log.d(TAG, "BC57 : Remove");
            finish();
        } else if ((Constants.BC57DeviceConfiguration != null) && (Constants.BC57DeviceConfiguration != null) && (Constants.BC57DeviceConfiguration.getId() > 0) && (!Constants.BC57DeviceConfiguration.isTrusted())) {

            // Re-adding needs a slot; because `selectedUser` was loaded from the stored uuid, a
            // nonzero stored value satisfies this even with no box ticked.
            if (selectedUser != 0) {

                Constants.BC57DeviceConfiguration.setTrusted(true);

                Constants.currentBc57User.setUuid(selectedUser);
                Constants.currentBc57User.setDeviceClientRelationshipId(Constants.BC57DeviceConfiguration.getId());
                // Unlike `saveSettings`, both setters run before either write here, but the
                // relationship is still written first.
                deviceDataHelper.updateDeviceClientRelationship(Constants.BC57DeviceConfiguration);
                deviceDataHelper.updateDeviceClientDetails(Constants.currentBc57User);

                Constants.isGotoBloodPressure = true;
                log.debug("BC57 : Added : SelectedUser : " + selectedUser);
                Log.d(TAG, "BC57 : Added : SelectedUser : " + selectedUser);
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
            // No usable relationship is loaded, so one is created trusted for `Constants.USER_ID`
            // and this device.
            if (selectedUser != 0) {

                DeviceClientRelationship deviceData = new DeviceClientRelationship();
                deviceData.setDeviceId(mDevice.getDeviceId());
                deviceData.setDeviceName(mDevice.getDeviceName());
                deviceData.setTrusted(true);
                deviceData.setUserId(Constants.USER_ID);
                deviceDataHelper.insertIntoDeviceClientRelationship(deviceData);

                // Re-read after the insert to get the generated id, which the new details row
                // needs as its relationship id.
                deviceData = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, mDevice.getDeviceId());
                if (deviceData != null) {
                    Constants.BC57DeviceConfiguration = deviceData;

                    // New details take height, date of birth and gender from the profile values
                    // held in `Constants`.
                    DeviceClientDetails deviceClient = new DeviceClientDetails();
                    deviceClient.setHeight(Constants.HeightCM);
                    deviceClient.setDob(Constants.DOB);
                    deviceClient.setGender(Constants.Gender);
                    deviceClient.setDeviceClientRelationshipId(Constants.BC57DeviceConfiguration.getId());
                    deviceClient.setOfflineUser(false);
                    deviceClient.setUuid(selectedUser);
                    deviceDataHelper.insertIntoDeviceClientDetails(deviceClient);

                    // Re-read by relationship id so `currentBc57User` holds the stored row,
                    // including its own id, which `saveSettings` later requires to be positive.
                    Constants.currentBc57User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(deviceClient.getDeviceClientRelationshipId());

                    Constants.isGotoBloodPressure = true;
                    log.debug("BC57 : Added : SelectedUser : " + selectedUser);
                    Log.d(TAG, "BC57 : Added : SelectedUser : " + selectedUser);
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
     * Closes the device info screen and, when `from` is 0, opens the tabbed screen on overview 1;
     * this screen always finishes.
     */
    private void navigateToBloodPressure() {
        ApplicationMgmt.closeDeviceInfoScreenActivity();
        if (from == 0) {
            Intent intent = new Intent(this, TabbedActivity.class);
            // Set before `startActivity`, so the tabbed screen can read it when it starts.
            Constants.defaultOverviewScreen = 1;
            startActivity(intent);
        }
        finish();
    }

    /**
     * Builds one section title and four rows in a fixed order that click handling and
     * `MyUserAdapter.getView` depend on: User1 (id 1), User2 (id 2), memory caption and add/remove
     * action.
     */
    private void prepereSectionList() {

        sectionList = new ArrayList<String>();
        sectionList.add(getResources().getString(R.string.title_Settings));

        userData = new ArrayList<DeviceUser>();

        DeviceUser temp = new DeviceUser();
        temp.setName(getString(R.string.BM85UserSelection_User1));
        temp.setChecked(false);
        temp.setId(1);
        userData.add(temp);

        DeviceUser temp1 = new DeviceUser();
        temp1.setName(getString(R.string.BM85UserSelection_User2));
        temp1.setChecked(false);
        temp1.setId(2);
        userData.add(temp1);

        // The last two rows keep the default id 0 and unchecked state; they are drawn without a
        // checkbox.
        DeviceUser temp2 = new DeviceUser();
        temp2.setName(getResources().getString(R.string.BC57_UserSelection_MemorySectionHeader));
        userData.add(temp2);

        DeviceUser temp3 = new DeviceUser();
        temp3.setName(getResources().getString(R.string.Settings_lbl_AddDevice));
        userData.add(temp3);
    }

    /**
     * Rows are drawn through the overload taking a section number, which `SeparatedListAdapter`
     * calls; each call inflates a fresh view and ignores `convertView`.
     */
    private class MyUserAdapter extends ArrayAdapter<DeviceUser> {

        private LayoutInflater inflater;
        private List<DeviceUser> data;

        public MyUserAdapter(Context context, int resource, List<DeviceUser> objects) {
            super(context, resource, objects);
            data = objects;
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public View getView(int section, int position, View convertView, ViewGroup parent) {

            DeviceUser tempData = data.get(position);
            View listView = null;

            // Index 2 of section 0 is drawn as the memory caption layout, and index 3 as a plain
            // text row for the add/remove action.
            if ((section == 0) && (position == 2)) {
                TextView lblItem = null;
                listView = inflater.inflate(R.layout.bf800_user_memory_list_item, null);
                lblItem = (TextView) listView.findViewById(R.id.txtItemTextNew);
                lblItem.setText(tempData.getName());
            } else if (section == 0 && position == 3) {
                TextView lblItem = null;
                listView = inflater.inflate(R.layout.list_item_new, null);
                lblItem = (TextView) listView.findViewById(R.id.txtItemTextNew);
                lblItem.setText(tempData.getName());
            } else {
                TextView lblLanguageName = null;
                CheckBox chkLanguage = null;

                listView = inflater.inflate(R.layout.list_item_new_checkbox, null);

                lblLanguageName = (TextView) listView.findViewById(R.id.lblLanguageName);
                chkLanguage = (CheckBox) listView.findViewById(R.id.chkLanguage);

                lblLanguageName.setText(tempData.getName());
                chkLanguage.setChecked(tempData.isChecked());
            }

            return listView;
        }
    }

    /**
     * Row model shared by the user rows and the two non-checkbox rows; only the user rows use `id`
     * and `isChecked`.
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
     * Flattens each section into one header position followed by that section's rows, keeping
     * sections in the order they were added.
     */
    private class SeparatedListAdapter extends BaseAdapter {

        /**
         * A `LinkedHashMap` keeps insertion order, so the key walk below matches the order of
         * titles in `headers`.
         */
        public final Map<String, MyUserAdapter> sections = new LinkedHashMap<String, MyUserAdapter>();
        public final ArrayAdapter<String> headers;
        public final static int TYPE_SECTION_HEADER = 0;

        public SeparatedListAdapter(Context context) {
            headers = new ArrayAdapter<String>(context, R.layout.list_header);
        }

        /**
         * Adding the same title twice replaces the map entry but adds a second header string, so
         * titles must be unique.
         */
        public void addSection(String section, MyUserAdapter adapter) {
            headers.add(section);
            sections.put(section, adapter);

        }

        /**
         * Returns an empty list for a header, a list of section number then row for a data
         * position, and null past the end; with one section, position 3 gives [0, memory caption
         * row].
         */
        @Override
        public List<Object> getItem(int position) {
            List<Object> objectToReturn = new ArrayList<Object>();

            int sectionNo = 0;

            for (Object section : this.sections.keySet()) {
                MyUserAdapter adapter = sections.get(section);
                // The +1 counts the section's header position.
                int size = adapter.getCount() + 1;

                if (position == 0) {
                    return objectToReturn;
                }

                if (position < size) {
                    objectToReturn.add(sectionNo);
                    objectToReturn.add(adapter.getItem(position - 1));
                    return objectToReturn;
                }

                // Rebases the position into the next section before testing again.
                position -= size;
                sectionNo++;
            }

            return null;
        }

        @Override
        public int getCount() {
            int total = 0;
            for (MyUserAdapter adapter : sections.values()) {
                total += adapter.getCount() + 1;
            }
            return total;
        }

        @Override
        public int getViewTypeCount() {
            int total = 1;
            for (MyUserAdapter adapter : sections.values()) {
                total += adapter.getViewTypeCount();
            }
            return total;
        }

        /**
         * Headers are type 0 and data rows are offset by 1 past the types of earlier sections, so
         * with one section every data row is type 1; positions past the end give -1.
         */
        @Override
        public int getItemViewType(int position) {
            int type = 1;

            for (Object section : this.sections.keySet()) {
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

        @Override
        public boolean isEnabled(int position) {
            return (getItemViewType(position) != TYPE_SECTION_HEADER);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int sectionnum = 0;

            for (Object section : this.sections.keySet()) {
                MyUserAdapter adapter = sections.get(section);
                int size = adapter.getCount() + 1;
                if (position == 0)
                    return headers.getView(sectionnum, convertView, parent);

                if (position < size)
                    return adapter.getView(sectionnum, position - 1, convertView, parent);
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

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the validation text each time the screen resumes; the label's visibility is
        // changed only by the save and add paths.
        lblValidationSettings.setText(R.string.BM85Validation_SelectUser);
    }

    @Override
    public void finish() {
        super.finish();
        // Every way this screen closes, including the finish calls inside the add, remove and save
        // paths, sets this shared flag.
        Constants.IS_NEW_TASK = true;
    }

    private void clearPreferences() {
        if (sharedPreferences != null) {
            SharedPreferences.Editor preferenceEditor = sharedPreferences.edit();
            // Uses `commit`, which writes synchronously; the remove path calls this from the
            // background task.
            preferenceEditor.putString("LastConnectedDeviceNameBP", null);
            preferenceEditor.putString("LastConnectedDeviceMacBP", null);
            preferenceEditor.commit();
        }
    }

    /**
     * Reads `operationFrom`, which is set on the UI thread right before `executeOnExecutor`, and
     * runs the matching database path off the main thread.
     */
    private class DatabaseTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Any other value of `operationFrom` does nothing.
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
}
