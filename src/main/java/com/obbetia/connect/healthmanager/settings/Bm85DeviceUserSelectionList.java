/*
 * Lets the user assign a paired device to user 1, user 2 or both, and add, save or remove that
 * device's link to the signed-in user. onCreate builds one list section with a header row and four
 * rows, then loads any stored relationship and details into shared Constants fields and restores
 * the checkboxes from the stored uuid. Tapping rows 1–2 toggles a checkbox and recomputes
 * selectedUser. Tapping row 4 or the save menu item sets operationFrom and runs DatabaseTask. That
 * task calls addRemoveDevice or saveSettings off the main thread, which write through
 * DeviceDataHelper and then either leave the screen or show the validation label.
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

public class Bm85DeviceUserSelectionList extends BaseActivity {

    /**
     * Selection code sent to storage as the details uuid: 0 none, 1 first user, 2 second user, 3
     * both; it can also hold whatever uuid was stored before.
     */
    private long selectedUser = 0;
    /**
     * Read from the "From" extra; when it is 0 (also the value when the extra is absent), leaving
     * the screen starts TabbedActivity.
     */
    private int from = 0;
    private final Logger log = LoggerFactory.getLogger("api_log");
    private String TAG = Bm85DeviceUserSelectionList.class.getSimpleName();

    /**
     * Tells DatabaseTask which action to run; it must be set before the task starts, because the
     * task reads it only when it runs.
     */
    private String operationFrom = "";
    private TextView lblValidationSettings = null;
    private Device mDevice = null;
    private List<String> sectionList = null;
    /**
     * Row models for the single section: index 0 and 1 are the user checkboxes, 2 the memory row,
     * 3 the add or remove row.
     */
    private ArrayList<DeviceUser> userData = null;
    private MyUserAdapter userDataAdapter = null;
    private SeparatedListAdapter separatedListAdapter = null;
    private ListView lstUsersList = null;
    private DeviceDataHelper deviceDataHelper = null;

    /**
     * Values of selectedUser derived from the two checkbox states.
     */
    private static final int ALL_USER = 3;
    private static final int USER2 = 2;
    private static final int USER1 = 1;
    private static final int NO_USER = 0;

    /**
     * Values of operationFrom that DatabaseTask dispatches on; any other value makes the task do
     * nothing.
     */
    private static final String ADD_REMOVE = "ADD_REMOVE";
    private static final String SAVE = "SAVE";

    private SharedPreferences sharedPreferences = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_bm85_user_selection_listview);

        Drawable drawable = getResources().getDrawable(R.drawable.navigationbar);
        getActionBar().setBackgroundDrawable(drawable);
        getActionBar().setTitle("");
        getActionBar().setDisplayShowHomeEnabled(false);

        // Used only by clearPreferences when the device is removed.
        sharedPreferences = getSharedPreferences("ConnectionPreferences",
                Context.MODE_PRIVATE);

        // Without extras there is no device to configure, so the screen finishes at once and none
        // of the fields below are set.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            from = bundle.getInt("From");
            mDevice = (Device) bundle.getSerializable("device");
            deviceDataHelper = new DeviceDataHelper(this);

            lstUsersList = (ListView) findViewById(R.id.lstUsersList);
            lstUsersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Log.d(TAG, "Position onClick : " + position);
                    // Rows 1 and 2 are the user checkboxes, row 4 is the add/remove entry
                    if (position == 1 || position == 2) {
                        // Row 0 is the section header, so list position 1 maps to userData index 0
                        // and position 2 maps to index 1.
                        DeviceUser user = userDataAdapter.getItem(position - 1);
                        user.setChecked(!user.isChecked());

                        // Example: user 1 already checked and the user 2 row tapped gives both
                        // checked, so selectedUser becomes ALL_USER (3); unchecking both gives
                        // NO_USER (0).
                        if ((userDataAdapter.getItem(0)).isChecked() && (userDataAdapter.getItem(1)).isChecked()) {
                            selectedUser = ALL_USER;
                        } else if ((userDataAdapter.getItem(0)).isChecked() && !(userDataAdapter.getItem(1)).isChecked()) {
                            selectedUser = USER1;
                        } else if (!(userDataAdapter.getItem(0)).isChecked() && (userDataAdapter.getItem(1)).isChecked()) {
                            selectedUser = USER2;
                        } else {
                            selectedUser = NO_USER;
                        }

                        // Both adapters are notified because the list draws rows through
                        // SeparatedListAdapter, which delegates to userDataAdapter.
                        userDataAdapter.notifyDataSetChanged();
                        separatedListAdapter.notifyDataSetChanged();
                    } else if (position == 4) {
                        operationFrom = ADD_REMOVE;
                        try {
                            new DatabaseTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                }
            });

            lblValidationSettings = (TextView) findViewById(R.id.lblValidationSettings);

            // Must run before the adapter is built, since it creates userData, which is null until
            // then.
            prepereSectionList();

            userDataAdapter = new MyUserAdapter(Bm85DeviceUserSelectionList.this, R.layout.list_item_new_checkbox, userData);
            separatedListAdapter = new SeparatedListAdapter(Bm85DeviceUserSelectionList.this);
            // sectionList has one entry, so the list has five rows: one header and the four
            // userData rows.
            for (String section : sectionList) {
                separatedListAdapter.addSection(section, userDataAdapter);
            }
            lstUsersList.setAdapter(separatedListAdapter);

            // Looks up the stored link between this user and this device; the result decides
            // whether the screen acts as save/remove or as add.
            DeviceClientRelationship deviceClientRelationship = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, mDevice.getDeviceId());
            if (deviceClientRelationship != null) {
                // Kept in shared Constants fields so that saveSettings and addRemoveDevice can
                // update the same records later.
                Constants.BM85DeviceConfiguration = deviceClientRelationship;

                Constants.currentBm85User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BM85DeviceConfiguration.getId());
                // Restores the previous choice from the stored uuid, so saving without touching
                // the checkboxes keeps it.
                selectedUser = Constants.currentBm85User.getUuid();

                if (Constants.BM85DeviceConfiguration.isTrusted()) {
                    // The save menu item is shown only for a trusted link; invalidateOptionsMenu
                    // makes onCreateOptionsMenu run again to apply this.
                    buttonVisible = true;
                    invalidateOptionsMenu();

                    // Relabels the add row (index 3) as remove, which matches the remove branch
                    // that addRemoveDevice takes for a trusted link.
                    userData.get(3).name = getResources().getString(R.string.Settings_lbl_RemoveDevice);
                    userDataAdapter.notifyDataSetChanged();
                    separatedListAdapter.notifyDataSetChanged();

                    // Checks the boxes that match the stored code; for NO_USER or any other value
                    // both stay unchecked as prepereSectionList created them.
                    if (selectedUser == ALL_USER) {
                        DeviceUser user = userDataAdapter.getItem(0);
                        user.setChecked(true);
                        DeviceUser user1 = userDataAdapter.getItem(1);
                        user1.setChecked(true);
                        userDataAdapter.notifyDataSetChanged();
                        separatedListAdapter.notifyDataSetChanged();
                    } else if (selectedUser == USER1) {
                        DeviceUser user = userDataAdapter.getItem(0);
                        user.setChecked(true);
                        DeviceUser user1 = userDataAdapter.getItem(1);
                        user1.setChecked(false);
                        userDataAdapter.notifyDataSetChanged();
                        separatedListAdapter.notifyDataSetChanged();
                    } else if (selectedUser == USER2) {
                        DeviceUser user = userDataAdapter.getItem(0);
                        user.setChecked(false);
                        DeviceUser user1 = userDataAdapter.getItem(1);
                        user1.setChecked(true);
                        userDataAdapter.notifyDataSetChanged();
                        separatedListAdapter.notifyDataSetChanged();
                    }

                } else {
                    buttonVisible = false;
                    invalidateOptionsMenu();
                }
            } else {
                // Clearing the shared link sends a later add through the branch that inserts new
                // records.
                Constants.BM85DeviceConfiguration = null;
                buttonVisible = false;
                invalidateOptionsMenu();
            }
        } else {
            finish();
        }
    }

    /**
     * Read by onCreateOptionsMenu to show or hide the save item; set in onCreate.
     */
    private boolean buttonVisible = false;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.general_menu, menu);
        MenuItem itemSave = menu.findItem(R.id.action_save);
        // The menu is rebuilt on each invalidateOptionsMenu call, so this reflects the current
        // buttonVisible value.
        if (buttonVisible) {
            itemSave.setVisible(true);
        } else {
            itemSave.setVisible(false);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                // Save shares the background task with add/remove; only operationFrom tells them
                // apart.
                operationFrom = SAVE;
                try {
                    new DatabaseTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Runs on the DatabaseTask worker thread. It stores the current selection for an existing,
     * trusted link and leaves the screen; otherwise it shows the validation label.
     */
    private void saveSettings() {
        // Requires stored details with a positive id and a non-zero selection; with no users
        // checked, nothing is written.
        if (Constants.currentBm85User.getId() > 0 && selectedUser != 0) {
            // The relationship is written first, then the details with the new uuid and the
            // relationship id.
            Constants.BM85DeviceConfiguration.setTrusted(true);

            deviceDataHelper.updateDeviceClientRelationship(Constants.BM85DeviceConfiguration);

            Constants.currentBm85User.setUuid(selectedUser);
            Constants.currentBm85User.setDeviceClientRelationshipId(Constants.BM85DeviceConfiguration.getId());
            deviceDataHelper.updateDeviceClientDetails(Constants.currentBm85User);

            log.debug("BM85 : Update Settings : SelectedUser : " + selectedUser);
            Log.d(TAG, "BM85 : Update Settings : SelectedUser : " + selectedUser);
            Constants.isGotoBloodPressure = true;

            navigateToBloodPressure();
        } else {
            // The label is a view, and this method runs on a background thread, so the change is
            // posted to the UI thread.
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    lblValidationSettings.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /**
     * Runs on the DatabaseTask worker thread and takes one of three branches from the shared link:
     * trusted means remove, existing but untrusted means re-add, and absent or with a non-positive
     * id means insert new records.
     */
    private void addRemoveDevice() {
        // Remove branch: it untrusts the link and resets the details uuid to 0, but keeps both
        // records.
        if (Constants.BM85DeviceConfiguration != null && Constants.BM85DeviceConfiguration != null && Constants.BM85DeviceConfiguration.getId() > 0 && Constants.BM85DeviceConfiguration.isTrusted()) {
            // Remove
            Constants.BM85DeviceConfiguration.setTrusted(false);

            deviceDataHelper.updateDeviceClientRelationship(Constants.BM85DeviceConfiguration);

            // Resetting to 0 also makes the details record store "no user".
            selectedUser = 0;

            Constants.currentBm85User.setUuid(selectedUser);
            Constants.currentBm85User.setDeviceClientRelationshipId(Constants.BM85DeviceConfiguration.getId());

            deviceDataHelper.updateDeviceClientDetails(Constants.currentBm85User);

            // Drops the stored last-connected name and address before leaving the screen.
            clearPreferences();

            ApplicationMgmt.closeDeviceInfoScreenActivity();

            Constants.isGotoBloodPressure = false;

            Utility.checkAddedBluetoothDevices();

            // Same from rule as navigateToBloodPressure, but it does not set
            // defaultOverviewScreen.
            if (this.from == 0) {
                Intent intent = new Intent(Bm85DeviceUserSelectionList.this, TabbedActivity.class);
                startActivity(intent);
            }

            log.debug("BM85 : Remove");
            Log.d(TAG, "BM85 : Remove");

            finish();
        } else if (Constants.BM85DeviceConfiguration != null && Constants.BM85DeviceConfiguration != null && Constants.BM85DeviceConfiguration.getId() > 0 && !Constants.BM85DeviceConfiguration.isTrusted()) {
            // Add

            if (selectedUser != 0) {
                // Re-add branch: it trusts the existing link again and stores the selection in the
                // same details record, so no new rows are inserted.
                Constants.BM85DeviceConfiguration.setTrusted(true);

                Constants.currentBm85User.setUuid(selectedUser);
                Constants.currentBm85User.setDeviceClientRelationshipId(Constants.BM85DeviceConfiguration.getId());

                deviceDataHelper.updateDeviceClientRelationship(Constants.BM85DeviceConfiguration);
                deviceDataHelper.updateDeviceClientDetails(Constants.currentBm85User);

                Constants.isGotoBloodPressure = true;

                log.debug("BM85 : Added : SelectedUser : " + selectedUser);
                Log.d(TAG, "BM85 : Added : SelectedUser : " + selectedUser);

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
            // Insert branch: it needs a selection, creates a trusted relationship for this user
            // and device, and then creates its details.
            if (selectedUser != 0) {
                DeviceClientRelationship deviceClientRelationship = new DeviceClientRelationship();
                deviceClientRelationship.setDeviceId(mDevice.getDeviceId());
                deviceClientRelationship.setDeviceName(mDevice.getDeviceName());
                deviceClientRelationship.setTrusted(true);
                deviceClientRelationship.setUserId(Constants.USER_ID);

                deviceDataHelper.insertIntoDeviceClientRelationship(deviceClientRelationship);

                // The relationship is read back after insertion to get its stored id, which the
                // new details record references.
                deviceClientRelationship = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, mDevice.getDeviceId());
                // If the read-back fails, nothing more is written, no navigation happens and no
                // label is shown.
                if (deviceClientRelationship != null) {
                    Constants.BM85DeviceConfiguration = deviceClientRelationship;

                    // The new details take height, date of birth and gender from the profile
                    // values held in Constants.
                    DeviceClientDetails deviceClientDetails = new DeviceClientDetails();
                    deviceClientDetails.setHeight(Constants.HeightCM);
                    deviceClientDetails.setDob(Constants.DOB);
                    deviceClientDetails.setGender(Constants.Gender);
                    deviceClientDetails.setDeviceClientRelationshipId(Constants.BM85DeviceConfiguration.getId());
                    deviceClientDetails.setOfflineUser(false);
                    deviceClientDetails.setUuid(selectedUser);
                    deviceDataHelper.insertIntoDeviceClientDetails(deviceClientDetails);
                    // The details are read back by relationship id so that currentBm85User holds
                    // the stored record, including its id.
                    Constants.currentBm85User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(deviceClientDetails.getDeviceClientRelationshipId());

                    Constants.isGotoBloodPressure = true;

                    log.debug("BM85 : Added : SelectedUser : " + selectedUser);
                    Log.d(TAG, "BM85 : Added : SelectedUser : " + selectedUser);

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
     * Common exit after a successful add or save. It closes the device info screen, and when from
     * is 0 it opens TabbedActivity on overview screen 1. It always finishes this activity.
     */
    private void navigateToBloodPressure() {

        ApplicationMgmt.closeDeviceInfoScreenActivity();

        if (this.from == 0) {
            Intent intent = new Intent(Bm85DeviceUserSelectionList.this, TabbedActivity.class);

            // Set before startActivity so the started activity can read it.
            Constants.defaultOverviewScreen = 1;
            startActivity(intent);
        }
        finish();
    }

    /**
     * Builds the section title and the four row models in the order that the click handling and
     * MyUserAdapter index by position.
     */
    private void prepereSectionList() {
        sectionList = new ArrayList<String>();
        sectionList.add(getResources().getString(R.string.title_Settings));

        userData = new ArrayList<DeviceUser>();

        DeviceUser user1 = new DeviceUser();
        user1.setName(getString(R.string.BM85UserSelection_User1));
        user1.setChecked(false);
        // Ids 1 and 2 mark the user rows; the memory and add rows keep the default id 0 and are
        // never checked.
        user1.setId(1);
        userData.add(user1);

        DeviceUser user2 = new DeviceUser();
        user2.setName(getString(R.string.BM85UserSelection_User2));
        user2.setChecked(false);
        user2.setId(2);
        userData.add(user2);

        DeviceUser memory = new DeviceUser();
        memory.setName(getResources().getString(R.string.BM85_UserSelection_MemorySectionHeader));
        userData.add(memory);

        // Its label is replaced with the remove text in onCreate when the stored link is trusted.
        DeviceUser add = new DeviceUser();
        add.setName(getResources().getString(R.string.Settings_lbl_AddDevice));
        userData.add(add);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The label's text is set here on each resume; it only becomes visible after a failed
        // validation.
        lblValidationSettings.setText(R.string.BM85Validation_SelectUser);
    }

    /**
     * Runs saveSettings or addRemoveDevice on the thread pool so that database work stays off the
     * main thread.
     */
    private class DatabaseTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // operationFrom is read when the task runs, not when it is created.
                if (operationFrom.equals(ADD_REMOVE)) {
                    addRemoveDevice();
                } else if (operationFrom.equals(SAVE)) {
                    saveSettings();
                }
            } catch (Exception e) {
                // Exceptions from either action are only logged, so a failed write leaves the
                // screen open with no message.
                e.printStackTrace();
                Log.d(TAG, "DatabaseTask");
            }
            return null;
        }

    }

    @Override
    public void finish() {
        super.finish();

        // Set on every finish, including the early finish in onCreate when extras are missing.
        Constants.IS_NEW_TASK = true;
    }

    /**
     * Row model; isChecked drives the checkbox for the two user rows and is ignored for the other
     * rows.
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
     * Supplies the row views for the single section; SeparatedListAdapter calls its section-aware
     * getView overload, not the standard ArrayAdapter one.
     */
    private class MyUserAdapter extends ArrayAdapter<DeviceUser> {
        private List<DeviceUser> data;

        private LayoutInflater inflater;

        public MyUserAdapter(Context context, int textViewResourceId, List<DeviceUser> objects) {
            super(context, textViewResourceId, objects);
            data = objects;

            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Picks a layout by position inside the section and inflates a new view on each call,
         * ignoring convertView.
         */
        public View getView(int section, int position, View convertView, ViewGroup parent) {

            DeviceUser item = data.get(position);

            View view;
            // Position 2 is the memory row, which uses its own layout and binds no text from the
            // item.
            if (section == 0 && position == 2) {
                view = inflater.inflate(R.layout.bf800_user_memory_list_item, null);

            } else if (section == 0 && position == 3) {

                // Position 3 is the add or remove row: a plain text row with no checkbox.
                view = inflater.inflate(R.layout.list_item_new, null);

                TextView lblItem = (TextView) view.findViewById(R.id.txtItemTextNew);

                lblItem.setText(item.getName());

            } else {
                // Every other position is a user row whose checkbox mirrors the item's isChecked
                // flag.
                view = inflater.inflate(R.layout.list_item_new_checkbox, null);

                TextView lblLanguageName = (TextView) view.findViewById(R.id.lblLanguageName);
                CheckBox chkLanguage = (CheckBox) view.findViewById(R.id.chkLanguage);

                lblLanguageName.setText(item.getName());
                chkLanguage.setChecked(item.isChecked());
            }
            return view;
        }

    }

    /**
     * Flattens the titled sections into one list. Each section takes getCount() + 1 positions,
     * with its header first.
     */
    private class SeparatedListAdapter extends BaseAdapter {

        /**
         * LinkedHashMap keeps sections in addSection order; a repeated title adds a second header
         * string but replaces the earlier adapter.
         */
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
         * Returns [section index, row item] for a data row, an empty list for a header, and null
         * past the end. For example, with one four-row section, position 3 gives [0, userData
         * index 2].
         */
        @Override
        public List<Object> getItem(int position) {
            List<Object> objToReturn = new ArrayList<Object>();

            int sectionnum = 0;
            for (Object section : this.sections.keySet()) {
                MyUserAdapter adapter = sections.get(section);
                // The extra 1 counts the section's header row; position is reduced by this size to
                // move into the next section.
                int size = adapter.getCount() + 1;

                if (position == 0)
                    return objToReturn;
                if (position < size) {
                    objToReturn.add(sectionnum);
                    objToReturn.add(adapter.getItem(position - 1));
                    return objToReturn;
                }

                position -= size;
                sectionnum++;
            }
            return null;
        }

        /**
         * For the one section here, 4 rows + 1 header = 5.
         */
        @Override
        public int getCount() {
            int total = 0;
            for (MyUserAdapter adapter : sections.values())
                total += adapter.getCount() + 1;
            return total;
        }

        /**
         * One type for headers plus each adapter's types; here 1 + 1 = 2.
         */
        @Override
        public int getViewTypeCount() {
            int total = 1;
            for (MyUserAdapter adapter : sections.values())
                total += adapter.getViewTypeCount();
            return total;
        }

        /**
         * Headers are type 0 and data rows start at 1, so here every data row is type 1 + 0 = 1;
         * -1 means past the end.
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

        /**
         * Header rows report disabled, so the list does not treat position 0 as a clickable row.
         */
        @Override
        public boolean isEnabled(int position) {
            return (getItemViewType(position) != TYPE_SECTION_HEADER);
        }

        /**
         * Headers are drawn by the headers ArrayAdapter at the section index; data rows go to
         * MyUserAdapter with the position inside the section.
         */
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

        /**
         * The flattened list position is also the row id.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

    }

    /**
     * Writing null for a key removes it from SharedPreferences; commit writes synchronously, which
     * here happens on the worker thread.
     */
    private void clearPreferences() {
        if (sharedPreferences != null) {
            SharedPreferences.Editor sharedPreferenceEditor = sharedPreferences.edit();
            sharedPreferenceEditor.putString("LastConnectedDeviceNameBP", null);
            sharedPreferenceEditor.putString("LastConnectedDeviceMacBP", null);
            sharedPreferenceEditor.commit();
        }
    }

}
