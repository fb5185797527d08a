/*
 * Lets the signed-in user choose which of two device users, or both, a BC85 device is bound to. It
 * then adds, re-enables, saves or removes that binding in the local database. onCreate builds a
 * one-section list (user 1, user 2, a memory header row, an add/remove row) through
 * SeparatedListAdapter and MyUserAdapter, then restores the stored choice from the relationship
 * found for Constants.USER_ID and the device. Clicks on user rows keep selectedUser in step with
 * the two check boxes, while the add/remove row and the save menu item set operationFrom and start
 * DatabaseTask, which runs addRemoveDevice or saveSettings off the UI thread. The current
 * relationship and client details are shared through static fields in Constants, which these
 * methods read and replace.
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

public class Bc85DeviceUserSelectionList extends BaseActivity{


    /***** Private fields *****/

    private static final int        USER1               = 1;

    /**
     * USER1 above and USER2 serve both as selection codes stored as the client's uuid and as the
     * list positions of the two user rows, which the click switch in onCreate relies on.
     */
    private static final int        USER2               = 2;

    /**
     * No user checked; saveSettings and both add paths refuse this value and show the validation
     * label instead.
     */
    private static final int        NO_USER             = 0;

    /**
     * Code used when both check boxes are on.
     */
    private static final int        ALL_USER            = 3;

    /**
     * Values for operationFrom that tell DatabaseTask which method to run.
     */
    private static final String     ADD_REMOVE          = "ADD_REMOVE";

    private static final String     SAVE                = "SAVE";

    /**
     * Current selection code, 0 to 3; onCreate loads it from the stored uuid, and each click on a
     * user row recomputes it from the two check boxes.
     */
    private long                    selectedUser        =   0;

    /**
     * The caller's "From" extra; 0 makes the finishing paths start TabbedActivity first, any other
     * value just finishes back to the caller.
     */
    private int                     from                = 0;

    private final Logger log                            = LoggerFactory.getLogger("api_log");

    private String                  TAG                 = Bc85DeviceUserSelectionList.class.getSimpleName();

    /**
     * Set on the UI thread just before a DatabaseTask starts and read in doInBackground to choose
     * the operation.
     */
    private String                  operationFrom       = "";

    /**
     * Hidden validation message that the add and save paths make visible when no user is chosen or
     * the details cannot be saved.
     */
    private TextView               lblValidationSettings           = null;

    private Device                 mDevice                         = null;

    private List<String>            sectionList                     = null;

    /**
     * Backing list for MyUserAdapter in fixed order: user 1, user 2, memory header, add/remove
     * row; index 3 is renamed to the remove label when the binding is trusted.
     */
    private ArrayList<DeviceUser>   userData                        = null;

    private MyUserAdapter          userDataAdapter                 = null;

    private SeparatedListAdapter   separatedListAdapter            = null;

    private ListView               lstUsersList                    = null;

    private DeviceDataHelper       deviceDataHelper                = null;

    /**
     * Read by onCreateOptionsMenu; set true only for a trusted relationship, so save appears only
     * for a device that is currently added.
     */
    private boolean                 buttonVisible                   = false;

    /**
     * Holds the last connected blood pressure device entries that clearPreferences wipes on
     * removal.
     */
    private SharedPreferences       sharedPreferences               = null;

    /***** Initialization methods *****/

    /*********************************************************
     * @param savedInstanceState () : void
     *
     * @description	: onCreate(Bundle savedInstanceState)
     *	 			: This method is called when the activity is created.
     *
     *********************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_device_bc85_user_selection_listview);

        Drawable dr = getResources().getDrawable(R.drawable.navigationbar);
        getActionBar().setBackgroundDrawable(dr);
        getActionBar().setTitle("");
        getActionBar().setDisplayShowHomeEnabled(false);

        sharedPreferences = getSharedPreferences("ConnectionPreferences", MODE_PRIVATE);

        Bundle extra                    = getIntent().getExtras();

        // Without extras there is no device to configure, so the activity finishes at once.
        if (extra != null){
            // Bundle.getInt gives 0 when "From" is absent, which selects the TabbedActivity path
            // later.
            from                        = extra.getInt("From");

            mDevice                     = (Device) extra.getSerializable("device");

            deviceDataHelper            = new DeviceDataHelper(this);

            lstUsersList                = (ListView) findViewById(R.id.lstUsersList);

            // Position 0 is the section header, so rows 1 and 2 are the users (adapter items 0 and
            // 1), 3 is the memory header and 4 is the add/remove row; the header is disabled and
            // row 3 has no case, so neither reacts.
            lstUsersList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parentView, View selectedItemView,
                                        int position, long id) {
                    Log.d(TAG, "Position onClick : "+ position);
                    switch (position){
                        // Falls through so both user rows share the toggle code, each reaching its
                        // own entry at position minus one for the header.
                        case USER1:

                        case USER2:
                            DeviceUser user = userDataAdapter.getItem(position - 1);
                            user.setChecked(!user.isChecked());

                            // Recomputes the code from both boxes; for example user 1 on and user
                            // 2 off gives USER1 (1), and both on gives ALL_USER (3).
                            if(userDataAdapter.getItem(0).isChecked() && userDataAdapter.getItem(1).isChecked()){
                                selectedUser = ALL_USER;
                            }else if(userDataAdapter.getItem(0).isChecked() && !userDataAdapter.getItem(1).isChecked() ){
                                selectedUser = USER1;
                            }else if(!userDataAdapter.getItem(0).isChecked() && userDataAdapter.getItem(1).isChecked()){
                                selectedUser = USER2;
                            }else{
                                selectedUser = NO_USER;
                            }
                            // Both adapters are notified because the list is bound to the wrapper,
                            // which draws its rows through the inner adapter.
                            userDataAdapter.notifyDataSetChanged();
                            separatedListAdapter.notifyDataSetChanged();
                            break;
                        // Add/remove row; DatabaseTask reads operationFrom, so the value must be
                        // set before the task starts.
                        case 4:
                            operationFrom = ADD_REMOVE;
                            try {
                                new DatabaseTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }
            });

            lblValidationSettings = (TextView) findViewById(R.id.lblValidationSettings);

            // Must run before the adapters are built, since it creates userData and sectionList.
            prepereSectionList();

            userDataAdapter           = new MyUserAdapter(this, R.layout.list_item_new_checkbox, userData);

            separatedListAdapter      = new SeparatedListAdapter(this);

            // sectionList holds one title, so the list has a single section backed by
            // userDataAdapter.
            for (String section : sectionList) {
                separatedListAdapter.addSection(section, userDataAdapter);
            }

            lstUsersList.setAdapter(separatedListAdapter);

            // Looks up this user's stored binding to the device; the result decides whether the
            // screen opens in add or edit mode.
            DeviceClientRelationship parent = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, mDevice.getDeviceId());

            if(parent != null){
                // Kept in Constants so addRemoveDevice and saveSettings work on the same record
                // that was loaded here.
                Constants.BC85DeviceConfiguration                             = parent;

                Constants.currentBc85User                                     = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BC85DeviceConfiguration.getId());

                // The stored uuid is one of the selection codes, so it becomes the starting
                // selection.
                selectedUser                                                  = Constants.currentBc85User.getUuid();

                // A trusted binding means the device is currently added: save is shown, row 4
                // becomes remove, and the boxes are set from the stored code.
                if(Constants.BC85DeviceConfiguration.isTrusted()){
                    buttonVisible                   = true;

                    // Makes the system rebuild the menu, so onCreateOptionsMenu runs again with
                    // the new buttonVisible.
                    invalidateOptionsMenu();

                    userData.get(3).name            = getResources().getString(R.string.Settings_lbl_RemoveDevice);

                    userDataAdapter.notifyDataSetChanged();

                    separatedListAdapter.notifyDataSetChanged();

                    // For NO_USER none of these branches runs, and both boxes stay unchecked.
                    if (selectedUser == ALL_USER){
                        DeviceUser user             = userDataAdapter.getItem(0);
                        user.setChecked(true);

                        DeviceUser user1            = userDataAdapter.getItem(1);
                        user1.setChecked(true);

                        userDataAdapter.notifyDataSetChanged();

                        separatedListAdapter.notifyDataSetChanged();
                    }else if(selectedUser == USER1){
                        DeviceUser user             = userDataAdapter.getItem(0);
                        user.setChecked(true);

                        DeviceUser user1            = userDataAdapter.getItem(1);
                        user1.setChecked(false);

                        userDataAdapter.notifyDataSetChanged();

                        separatedListAdapter.notifyDataSetChanged();
                    }else if(selectedUser == USER2){
                        DeviceUser user             = userDataAdapter.getItem(0);
                        user.setChecked(false);

                        DeviceUser user1            = userDataAdapter.getItem(1);
                        user1.setChecked(true);

                        userDataAdapter.notifyDataSetChanged();

                        separatedListAdapter.notifyDataSetChanged();
                    }
                }else{
                    // An untrusted binding keeps the add label and hides save, while selectedUser
                    // still holds the stored uuid even though the boxes start unchecked.
                    buttonVisible = false;
                    invalidateOptionsMenu();
                }
            }else{
                // With no binding, the shared configuration is cleared, which sends
                // addRemoveDevice down its insert branch.
                Constants.BC85DeviceConfiguration = null;
                buttonVisible = false;
                invalidateOptionsMenu();
            }
        }else{
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.general_menu, menu);

        MenuItem saveItem = menu.findItem(R.id.action_save);

        // Save is shown only while buttonVisible is true, which onCreate sets from the trusted
        // state.
        if(buttonVisible){
            saveItem.setVisible(true);
        }else {
            saveItem.setVisible(false);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isOptionSelected = true;
        int id = item.getItemId();
        switch (id){
            // Save runs saveSettings through DatabaseTask, so the database work stays off the UI
            // thread.
            case R.id.action_save:
                operationFrom = SAVE;
                try {
                    new DatabaseTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            default:
                // Other items, such as navigation, are left to the superclass.
                isOptionSelected = super.onOptionsItemSelected(item);
                break;
        }
        return isOptionSelected;
    }

    /*********************************************************
     * @param () : void
     *
     * @description	: saveSettings()
     *
     * 				: Save the setting for the device.
     *
     *********************************************************/
    private void  saveSettings(){
        // Requires client details with a database id and at least one chosen user; it is reached
        // only from the save item, which onCreate shows only after those details were loaded.
        if(Constants.currentBc85User.getId() > 0 && selectedUser != NO_USER){
            // Marks the binding trusted and stores it, then writes the new uuid to the client
            // details linked to that relationship id.
            Constants.BC85DeviceConfiguration.setTrusted(true);

            deviceDataHelper.updateDeviceClientRelationship(Constants.BC85DeviceConfiguration);

            Constants.currentBc85User.setUuid(selectedUser);

            Constants.currentBc85User.setDeviceClientRelationshipId(Constants.BC85DeviceConfiguration.getId());

            deviceDataHelper.updateDeviceClientDetails(Constants.currentBc85User);

            log.debug("BC85 : Update Settings : SelectedUser : " + selectedUser);
            Log.d(TAG,"BC85 : Update Settings : SelectedUser : " + selectedUser);

            Constants.isGotoBloodPressure = true;

            navigateToBloodPressure();
        }else{
            // This runs on the DatabaseTask thread, so the label is shown through runOnUiThread.
            runOnUiThread(new Runnable() {
                public void run() {
                    lblValidationSettings.setVisibility(View.VISIBLE);
                }
            });
        }
    }

    /*********************************************************
     * @param () : void
     *
     * @description	: addRemoveDevice()
     *
     * 				: Add or remove the device depending on its current state and the selection.
     *
     *********************************************************/
    private void addRemoveDevice(){
        // Three cases by the shared configuration: an existing trusted binding is removed, an
        // existing untrusted one is re-enabled, and no binding, or one without a database id,
        // leads to inserting a new one.
        if(Constants.BC85DeviceConfiguration != null && Constants.BC85DeviceConfiguration != null
                && Constants.BC85DeviceConfiguration.getId() > 0 && Constants.BC85DeviceConfiguration.isTrusted()){
            // Removal keeps the relationship row but marks it untrusted and resets the client uuid
            // to NO_USER (0).
            Constants.BC85DeviceConfiguration.setTrusted(false);

            deviceDataHelper.updateDeviceClientRelationship(Constants.BC85DeviceConfiguration);

            selectedUser                  = 0;

            Constants.currentBc85User.setUuid(selectedUser);

            Constants.currentBc85User.setDeviceClientRelationshipId(Constants.BC85DeviceConfiguration.getId());

            deviceDataHelper.updateDeviceClientDetails(Constants.currentBc85User);

            // Also drops the stored last connected blood pressure device entries.
            clearPreferences();

            ApplicationMgmt.closeDeviceInfoScreenActivity();

            Constants.isGotoBloodPressure = false;

            Utility.checkAddedBluetoothDevices();

            // As in navigateToBloodPressure, only a caller with From 0 is sent to TabbedActivity;
            // the screen finishes either way.
            if(from == 0){
                Intent contentActivityIntent           = new Intent(this,TabbedActivity.class);
                startActivity(contentActivityIntent);
            }

            log.debug("BC85 : Remove");
            Log.d(TAG,"BC85 : Remove");

            finish();
        }else if(Constants.BC85DeviceConfiguration != null && Constants.BC85DeviceConfiguration != null
                && Constants.BC85DeviceConfiguration.getId() > 0 && !Constants.BC85DeviceConfiguration.isTrusted()){
            // Re-enabling needs a chosen user; the stored relationship and details are updated
            // instead of inserted.
            if(selectedUser != NO_USER){
                Constants.BC85DeviceConfiguration.setTrusted(true);

                Constants.currentBc85User.setUuid(selectedUser);

                Constants.currentBc85User.setDeviceClientRelationshipId(Constants.BC85DeviceConfiguration.getId());

                deviceDataHelper.updateDeviceClientRelationship(Constants.BC85DeviceConfiguration);

                deviceDataHelper.updateDeviceClientDetails(Constants.currentBc85User);

                Constants.isGotoBloodPressure = true;

                log.debug("BC85 : Added : SelectedUser : " + selectedUser);
                Log.d(TAG,"BC85 : Added : SelectedUser : " + selectedUser);

                Constants.isBluetoothDevicesAdded = true;

                navigateToBloodPressure();
            }else{
                runOnUiThread(new Runnable() {
                    public void run() {
                        lblValidationSettings.setVisibility(View.VISIBLE);
                    }
                });
            }
        }else{
            if(selectedUser != NO_USER){
                // A new trusted relationship is inserted and then read back by user and device id,
                // because its database id is needed to link the client details.
                DeviceClientRelationship deviceData     = new DeviceClientRelationship();

                deviceData.setDeviceId(mDevice.getDeviceId());

                deviceData.setDeviceName(mDevice.getDeviceName());

                deviceData.setTrusted(true);

                deviceData.setUserId(Constants.USER_ID);

                deviceDataHelper.insertIntoDeviceClientRelationship(deviceData);

                deviceData                              = deviceDataHelper.getDeviceClientRelationshipForUserId
                        (
                                Constants.USER_ID,
                                mDevice.getDeviceId()
                        );

                // If the read-back finds nothing, no details are inserted and the screen stays
                // open.
                if(deviceData != null){
                    Constants.BC85DeviceConfiguration   = deviceData;

                    DeviceClientDetails clientResponse  = new DeviceClientDetails();

                    // Client details take height, date of birth and gender from the profile values
                    // held in Constants.
                    clientResponse.setHeight(Constants.HeightCM);

                    clientResponse.setDob(Constants.DOB);

                    clientResponse.setGender(Constants.Gender);

                    clientResponse.setDeviceClientRelationshipId(Constants.BC85DeviceConfiguration.getId());

                    clientResponse.setOfflineUser(false);

                    clientResponse.setUuid(selectedUser);

                    deviceDataHelper.insertIntoDeviceClientDetails(clientResponse);

                    // Reloaded from the database so currentBc85User carries the id assigned on
                    // insert, which saveSettings later requires to be above 0.
                    Constants.currentBc85User            =   deviceDataHelper.getDeviceClientDetailsOnRelationshipId(clientResponse.getDeviceClientRelationshipId());

                    Constants.isGotoBloodPressure = true;

                    log.debug("BC85 : Added : SelectedUser : " + selectedUser);
                    Log.d(TAG,"BC85 : Added : SelectedUser : " + selectedUser);

                    Constants.isBluetoothDevicesAdded = true;

                    navigateToBloodPressure();
                }
            }else{
                runOnUiThread(new Runnable() {
                    public void run() {
                        lblValidationSettings.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    /*********************************************************
     * @param () : void
     *
     * @description     : navigateToBloodPressure()
     *
     *                  : navigate to blood pressure.
     *
     *********************************************************/
    private void navigateToBloodPressure(){
        ApplicationMgmt.closeDeviceInfoScreenActivity();

        // Only a caller with From 0 gets TabbedActivity started; any other caller is simply
        // returned to by finish.
        if(from == 0){
            Intent contentActivityIntent    = new Intent(this,TabbedActivity.class);
            // Set before startActivity so the value is already in Constants when TabbedActivity is
            // launched.
            Constants.defaultOverviewScreen = 1;
            startActivity(contentActivityIntent);
        }
        // The overridden finish also sets Constants.IS_NEW_TASK, on both the From 0 path and the
        // plain return.
        finish();
    }

    /*********************************************************
     * @param () : void
     *
     * @description     : prepereSectionList()
     *
     *                  : Prepare the list.
     *
     *********************************************************/
    private void prepereSectionList() {

        // One section title, shown as list position 0.
        sectionList			  =  new ArrayList<>();

        sectionList.add(getResources().getString(R.string.title_Settings));	//0

        // The order here fixes the positions used by the click switch and by
        // MyUserAdapter.getView: indices 0 and 1 are users, 2 is the memory header and 3 is the
        // add/remove row.
        userData 		      = new ArrayList<>();

        DeviceUser user1               = new DeviceUser();
        user1.setName(getString(R.string.BM85UserSelection_User1));
        user1.setChecked(false);
        // Ids 1 and 2 match USER1 and USER2; the two non-user entries keep id 0 and stay
        // unchecked.
        user1.setId(1);
        userData.add(user1);

        DeviceUser user2               = new DeviceUser();
        user2.setName(getString(R.string.BM85UserSelection_User2));
        user2.setChecked(false);
        user2.setId(2);
        userData.add(user2);

        DeviceUser header               = new DeviceUser();
        header.setName(getResources().getString(R.string.BC85_UserSelection_MemorySectionHeader));
        userData.add(header);

        DeviceUser removeButton               = new DeviceUser();
        // Starts with the add label; onCreate renames it to remove when the device is already
        // trusted.
        removeButton.setName(getResources().getString(R.string.Settings_lbl_AddDevice));
        userData.add(removeButton);
    }

    /*********************************************************
     *
     * @description	: onResume()
     *
     * 	: Called always that you reassume the operation of the activity
     *
     *********************************************************/
    @Override
    protected void onResume() {
        super.onResume();

        // The text is reset on each resume, while its visibility changes only on validation
        // failures.
        lblValidationSettings.setText(R.string.BM85Validation_SelectUser);
    }

    @Override
    public void finish() {
        super.finish();

        // Every exit through finish, including those in addRemoveDevice and
        // navigateToBloodPressure, sets this static flag.
        Constants.IS_NEW_TASK   = true;
    }

    /***** Private Classes	*****/

    /*********************************************************
     *
     * @description	: Asynchronous task forsaving the data or inserting data async
     *
     *********************************************************/
    private class DatabaseTask  extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            try{
                // Dispatches on operationFrom; the initial empty value would run nothing, but the
                // task is started only after one of the two values is set.
                if(operationFrom.equals(ADD_REMOVE)){

                    addRemoveDevice();
                }else if(operationFrom.equals(SAVE)) {

                    saveSettings();
                }
            }catch (Exception ex){
                ex.printStackTrace();
                Log.d(TAG, "DatabaseTask");
            }
            return null;
        }
    }

    /*********************************************************
     *
     * @description	: DeviceUser
     *
     * 				: Class to handle a device user list entry
     *
     *********************************************************/

    private class DeviceUser{

        /***** Private fields *****/

        private String  name;
        private int     id;
        /**
         * Read by MyUserAdapter.getView to set the row's check box and by the click handler to
         * derive selectedUser.
         */
        private boolean isChecked;

        /***** Public API *****/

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

        public void setChecked(boolean checked) {
            isChecked = checked;
        }
    }

    /*********************************************************
     *
     * @description	: MyUserAdapter
     *
     * 				: Adapter to show the device user entries
     *
     *********************************************************/
    private class MyUserAdapter extends ArrayAdapter<DeviceUser> {

        /***** Private fields *****/

        private List<DeviceUser> data;

        /**
         * Taken from the enclosing activity's system service and used to build a new row on every
         * getView call.
         */
        private LayoutInflater inflater;

        /***** Constructor *****/

        public MyUserAdapter(Context context, int tvResId, List<DeviceUser> list) {
            // Keeps the same list object as userData, so setChecked calls and name changes appear
            // after notifyDataSetChanged.
            super(context,tvResId,list);
            this.data = list;
            this.inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /***** Public API *****/

        public View getView(int section, int position, View convertView, ViewGroup parent) {

            View view;

            // SeparatedListAdapter passes the section index and the index within the section; with
            // one section, section is always 0.
            DeviceUser contDesc            = data.get(position);

            // Index 2 uses the memory header layout and index 3 a plain text row, while the
            // remaining indices, the two users, get a check box row.
            if(section == 0 && position == 2){
                // Every call inflates a new view and ignores convertView, so a row never reuses a
                // view built with another layout.
                view				        = inflater.inflate(R.layout.bc85_user_memory_list_item, null);

                TextView lblItem			= (TextView)	view.findViewById(R.id.txtItemTextNew);

                lblItem.setText(contDesc.getName());
            }else if(section == 0 && position == 3){
                view				        = inflater.inflate(R.layout.list_item_new, null);

                TextView lblItem			= (TextView)	view.findViewById(R.id.txtItemTextNew);

                lblItem.setText(contDesc.getName());
            }else{
                view				        = inflater.inflate(R.layout.list_item_new_checkbox, null);

                TextView lblLanguageName	= (TextView)	view.findViewById(R.id.lblLanguageName);

                CheckBox chkLanguage        = (CheckBox)	view.findViewById(R.id.chkLanguage);

                lblLanguageName.setText(contDesc.getName());

                chkLanguage.setChecked(contDesc.isChecked());
            }
            return view;
        }
    }

    /*********************************************************
     *
     * @description	: SeparatedListAdapter
     *
     * 				: Class to handle data with headers
     *
     *********************************************************/
    private class SeparatedListAdapter extends BaseAdapter {

        /***** Private fields *****/

        public final Map<String, MyUserAdapter> sections = new LinkedHashMap<String, MyUserAdapter>();

        /**
         * Section titles kept in the same order as sections, so headers.getView(n) draws the title
         * of the n-th section.
         */
        public final ArrayAdapter<String> headers;

        public final static int TYPE_SECTION_HEADER = 0;

        /***** Constructor *****/

        public SeparatedListAdapter(Context context) {
            headers = new ArrayAdapter<String>(context,R.layout.list_header);
        }

        /***** Public API *****/

        public void addSection(String section, MyUserAdapter adapter) {
            // Title and adapter are added together, so the index in headers matches the insertion
            // order kept by the LinkedHashMap.
            headers.add(section);

            sections.put(section, adapter);
        }

        /**
         * Walks the sections, each taking its item count plus one header row; it returns an empty
         * list for a header, [section index, item] for a data row, and null past the end, so
         * position 2 here gives [0, user 2].
         */
        @Override
        public  List<Object>  getItem(int position) {

            List<Object> objectToReturn		= new ArrayList<Object>();

            int sectionnum = 0;

            for (Object section : this.sections.keySet()) {
                MyUserAdapter adapter = sections.get(section);

                int size = adapter.getCount() + 1;

                if (position == 0) {
                    return   objectToReturn;
                }else{
                    if (position < size) {
                        objectToReturn.add(sectionnum);

                        objectToReturn.add(adapter.getItem(position - 1));

                        return    objectToReturn;
                    }else{
                        // Skips this section's rows so that position 0 in the next pass lands on
                        // the next section's header.
                        position -= size;

                        sectionnum++;
                    }
                }
            }
            return   null;
        }

        @Override
        public int getCount() {

            int total = 0;

            // Adds one header row per section; with one section of four entries this gives 5 rows,
            // positions 0 to 4.
            for (MyUserAdapter adapter : sections.values()) total += adapter.getCount() + 1;

            return total;
        }

        @Override
        public int getViewTypeCount() {
            // One type for headers plus each section adapter's count; MyUserAdapter keeps
            // BaseAdapter's single type, so here the total is 2.
            int total = 1;

            for (MyUserAdapter adapter : sections.values()) total += adapter.getViewTypeCount();

            return total;
        }

        /*****
         * This method i go throught all the data in adapter and check whick type
         * of view it should return.
         *****/
        @Override
        public int getItemViewType(int position) {
            // Headers are type 0, and a section's rows are offset by the types used before it, so
            // position 3 here gives 1 + 0 = 1.
            int type = 1;
            for (Object section : this.sections.keySet()) {
                MyUserAdapter adapter = sections.get(section);

                int size = adapter.getCount() + 1;

                if (position == 0) return TYPE_SECTION_HEADER;

                if (position < size) return type + adapter.getItemViewType(position - 1);

                position -= size;

                type += adapter.getViewTypeCount();
            }

            // Positions past the last section get -1.
            return -1;
        }

        @Override
        public boolean isEnabled(int position) {
            // Disables header rows so they cannot be clicked, which is why the click listener
            // never receives position 0.
            return (getItemViewType(position) != TYPE_SECTION_HEADER);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Uses the same walk as getItem: a section's first row draws its title, and other rows
            // go to MyUserAdapter.getView, so list position 4 becomes section 0, index 3, the
            // add/remove row.
            int sectionnum = 0;

            for (Object section : this.sections.keySet()) {
                MyUserAdapter adapter = sections.get(section);

                int size = adapter.getCount() + 1;

                if (position == 0){
                    return headers.getView(sectionnum, convertView, parent);
                }else{
                    if (position < size){
                        return adapter.getView(sectionnum,position - 1, convertView, parent);
                    }else{
                        position -= size;

                        sectionnum++;
                    }
                }
            }

            return null;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id; the click listener switches on position rather than
            // on this value.
            return position;
        }
    }

    private void clearPreferences(){
        if(sharedPreferences != null){
            SharedPreferences.Editor editor             = sharedPreferences.edit();
            // Writing null for a key removes it in SharedPreferences, so both blood pressure
            // last-device entries are cleared.
            editor.putString("LastConnectedDeviceNameBP", null);
            editor.putString("LastConnectedDeviceMacBP", null);
            // commit writes synchronously; when called from addRemoveDevice it runs on the
            // DatabaseTask thread.
            editor.commit();
        }
    }
}
