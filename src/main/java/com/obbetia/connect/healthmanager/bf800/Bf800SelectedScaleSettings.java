/*
 * An Android screen for one connected scale: it lists the users stored on the scale, an
 * unknown-measurements entry with a count badge, and three settings entries in one sectioned
 * ListView, and it handles scale events delivered through Otto @Subscribe methods. onCreate builds
 * the lists, obtains the BleApi and shows a blocking progress dialog with a 15 second timeout.
 * onResume registers for notifications. onGetUsersList then closes the dialog, rebuilds the user
 * rows and requests info for the first user. onAllInfoReceived re-requests any user still missing
 * a date of birth and, once the last user has one, sorts the users and asks for the current user's
 * scale status. The rows, the Assign and Delete buttons and the add-user row all read shared
 * static state in Constants (the scale's user list and currentBF800User) plus the userExists flag.
 * Deleting users is sequential: one delete request is sent, and each UserDeleted event pops the
 * queue and sends the next one.
 */
package com.obbetia.connect.healthmanager.bf800;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.Application.ApplicationMgmt;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.DeviceClientDetails;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.obbetia.connect.util.BaseActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.events.AllInfoReceived;
import com.dalnenor.bleapi.events.Bf800DeviceDisconnected;
import com.dalnenor.bleapi.events.GetScaleWithBatteryLevel;
import com.dalnenor.bleapi.events.GetUsersList;
import com.dalnenor.bleapi.events.ScaleBatteriesEmpty;
import com.dalnenor.bleapi.events.ScaleBatteriesLow;
import com.dalnenor.bleapi.events.UnknownMeasurementsReceived;
import com.dalnenor.bleapi.events.UserDeleted;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Bf800SelectedScaleSettings extends BaseActivity implements View.OnClickListener
{

    /**
     * Created in onCreate and used only to record the two BLE exceptions that BleApi.getInstance
     * can throw.
     */
    private Logger log = null;
    /**
     * Stays null if BleApi.getInstance throws in onCreate, which is why onResume, onPause,
     * onBackPressed and finish check it or wrap its calls in a try.
     */
    private BleApi mBleApi = null;
    private DeviceDataHelper deviceDataHelper = null;
    /**
     * Adapter for section 0. It holds the same list object as usersList, so refilling that list in
     * place and calling notifyDataSetChanged is enough to update the rows.
     */
    private BF800UserListAdapter usersListAdapter = null;
    /**
     * Combines the three section adapters under their headers into the single adapter that the
     * ListView uses.
     */
    private SeparatedListAdapter separatedListAdapter = null;
    /**
     * Adapter for section 1. It wraps unknowMeasurement, which always holds exactly one item
     * carrying the badge count.
     */
    private ListAdapter unknownMeasurementAdapter = null;
    /**
     * Adapter for section 2. It wraps userSettings, which holds the unit, detection-limit and
     * device-info rows.
     */
    private ListAdapter userSettingsAdapter;
    private ListView lstUsersList = null;
    private Button btnDeleteUser = null, btnAssign = null;
    private RelativeLayout layoutFooter = null;
    private ProgressDialog progressDialog = null;
    private Handler mHandler = new Handler();
    /**
     * Queue of users checked for deletion. Only the head is worked on: deleteNextUser sends its
     * delete request, and onUserDeleted removes it once the scale confirms.
     */
    private List<DeviceClientDetails> usersToDelete = null;
    /**
     * Filled by assignUser. assignExistingUser only ever reads element 0.
     */
    private List<DeviceClientDetails> usersToAssign = null;
    /**
     * Value of the "From" extra, 0 when absent. It is passed on unchanged to the user-management
     * and user-settings screens.
     */
    private int from = 0;

    /**
     * Section titles, in display order. prepareListItems maps index 0, 1 and 2 to the user,
     * unknown-measurement and settings adapters.
     */
    private List<String> sectionList = null;
    private List<ListItem> unknowMeasurement = null;
    private List<ListItem> userSettings = null;
    /**
     * User rows built from Constants.BF800DeviceConfiguration.getUsersOnDevices(). The last row is
     * always a sentinel with null deviceClientDetails that stands for the add-user row.
     */
    private List<UserListItem> usersList = null;

    /**
     * Either NONE or EDIT_MODE. The item-click listener compares it with the literals 0 and 1,
     * which match these constants.
     */
    private int currentListMode = 0;
    private TimerTask timerTask = null;
    private Timer timer = null;
    /**
     * Written once per user inside onAllInfoReceived, so after that loop it holds the result for
     * the last user in the list.
     */
    private boolean allInfoReceived = false;
    /**
     * Set true when a user on the scale is marked selected or a drawn row matches
     * currentBF800User's uuid. While true, Assign stays disabled and the add-user row is drawn
     * grey.
     */
    private boolean userExists = false;

    /**
     * Holds the flag recording that a battery warning was acknowledged. Both battery dialogs write
     * it.
     */
    private SharedPreferences scaleBatteriesSharedPreferences = null;

    private static final int NONE = 0;
    private static final int EDIT_MODE = 1;

    private static final String TAG = Bf800SelectedScaleSettings.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bf800_selected_scale_settings);
        Drawable drawable = getResources().getDrawable(R.drawable.navigationbar);
        getActionBar().setBackgroundDrawable(drawable);
        getActionBar().setTitle("");
        getActionBar().setDisplayShowHomeEnabled(false);

        // Private preferences file shared by the low- and empty-battery handlers. Only the OK
        // button of those dialogs writes to it.
        scaleBatteriesSharedPreferences = getSharedPreferences("ScaleBatteriesPreferences", MODE_PRIVATE);
        log = LoggerFactory.getLogger("api_log");

        Bundle extra = getIntent().getExtras();
        if(extra != null)
        {
            // getInt returns 0 when the key is missing, so "From" defaults to 0.
            from = extra.getInt("From");
        }

        deviceDataHelper = new DeviceDataHelper(this);

        btnDeleteUser = (Button) findViewById(R.id.btnDeleteUser);
        btnDeleteUser.setOnClickListener(this);
        // Both footer buttons start disabled and greyed out. Only the checkbox and edit-mode click
        // logic enable them, depending on how many users are checked.
        btnDeleteUser.setEnabled(false);
        btnDeleteUser.setTextColor(getResources().getColor(android.R.color.darker_gray));

        btnAssign = (Button) findViewById(R.id.btnAssign);
        btnAssign.setOnClickListener(this);
        btnAssign.setEnabled(false);
        btnAssign.setTextColor(getResources().getColor(android.R.color.darker_gray));

        // The footer's visibility doubles as the edit-mode marker that onCreateOptionsMenu reads
        // to choose the menu title.
        layoutFooter = (RelativeLayout) findViewById(R.id.layoutFooter);

        // Must run before setAdapter: prepareListItems is where separatedListAdapter is created,
        // and without it the ListView would get a null adapter.
        prepareListItems();

        lstUsersList = (ListView) findViewById(R.id.UsersListView);
        lstUsersList.setAdapter(separatedListAdapter);
        // Positions are flat across all sections, headers included. separatedListAdapter.getItem
        // turns one into [sectionIndex, item], or into an empty list when it lands on a header.
        lstUsersList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parentView, View view, int position, long id)
            {
                Log.d(TAG, "Selected Position: " + position);
                // Normal mode opens screens. Edit mode (the branch below) toggles checkboxes
                // instead.
                if(currentListMode == 0)
                {
                    List<Object> item = separatedListAdapter.getItem(position);
                    if(item.size() > 0)
                    {
                        // Section 0 holds the users, section 1 the unknown-measurements row,
                        // section 2 the settings rows.
                        int section = (Integer) item.get(0);
                        if(section == 0)
                        {
                            UserListItem itemContent = (UserListItem) item.get(1);
                            // A null deviceClientDetails marks the trailing add-user row that
                            // updateUsersList appends.
                            if(itemContent.deviceClientDetails == null)
                            {
                                startUserCreationProcess();
                            }
                            else
                            {
                                // Only the user marked selected opens user management. Tapping any
                                // other user row does nothing in normal mode.
                                if(itemContent.deviceClientDetails.IsSelected())
                                {
                                    Intent userManagement = new Intent(Bf800SelectedScaleSettings.this, Bf800UserManagementList.class);
                                    userManagement.putExtra("From", from);
                                    startActivity(userManagement);
                                }
                            }
                        }
                        else if(section == 1 || section == 2)
                        {
                            ListItem itemContent = (ListItem) item.get(1);
                            // Settings and unknown-measurement rows are told apart by their
                            // displayed text, which onListItemClicked compares with the same
                            // string resources.
                            onListItemClicked(itemContent.text);
                        }
                    }
                }
                else if(currentListMode == 1)
                {
                    List<Object> item = separatedListAdapter.getItem(position);
                    if(item.size() > 0)
                    {
                        int section = (Integer) item.get(0);
                        if(section == 0)
                        {
                            UserListItem itemContent = (UserListItem) item.get(1);
                            // The add-user row has no details and is not checkable in edit mode.
                            if(itemContent.deviceClientDetails != null)
                            {
                                // Flips the stored checked state and redraws, so the checkbox in
                                // the new row view reflects it.
                                itemContent.deviceClientDetails.setChecked(!itemContent.deviceClientDetails.isChecked());
                                usersListAdapter.notifyDataSetChanged();
                                separatedListAdapter.notifyDataSetChanged();
                                // Counts the checked users and skips the sentinel row. This is the
                                // same rule as the checkbox listener in BF800UserListAdapter.
                                int selectedCount = 0;
                                for(UserListItem uItem : usersList)
                                {
                                    DeviceClientDetails dcd = uItem.deviceClientDetails;
                                    if(dcd == null)
                                        continue;

                                    if(dcd.isChecked())
                                        selectedCount++;
                                }

                                // Assign needs exactly one checked user. For example, with two
                                // checked, selectedCount is 2 and the button stays disabled.
                                if(selectedCount == 0 || selectedCount > 1)
                                {
                                    btnAssign.setEnabled(false);
                                    btnAssign.setTextColor(getResources().getColor(android.R.color.darker_gray));
                                }
                                else
                                {
                                    // Even with one user checked, Assign stays disabled once a
                                    // user is already marked as existing on the scale.
                                    if(!userExists)
                                    {
                                        btnAssign.setEnabled(true);
                                        btnAssign.setTextColor(getResources().getColor(android.R.color.white));
                                    }
                                    else
                                    {
                                        btnAssign.setEnabled(false);
                                        btnAssign.setTextColor(getResources().getColor(android.R.color.darker_gray));
                                    }
                                }

                                // Delete is enabled for one or more checked users.
                                if(selectedCount > 0)
                                {
                                    btnDeleteUser.setEnabled(true);
                                    btnDeleteUser.setTextColor(getResources().getColor(android.R.color.white));
                                }
                                else
                                {
                                    btnDeleteUser.setEnabled(false);
                                    btnDeleteUser.setTextColor(getResources().getColor(android.R.color.darker_gray));
                                }
                            }
                        }
                    }
                }
            }
        });

        try
        {
            mBleApi = BleApi.getInstance(getApplicationContext());
            // Sets the API's scale data transfer mode before any list request is made from this
            // screen.
            mBleApi.setScaleDataTransferMode(1);
            // The dialog cannot be cancelled by the user. It is closed by onGetUsersList,
            // onDeviceDisconnected or the timeout runnable.
            if(progressDialog == null)
            {
                progressDialog = new ProgressDialog(Bf800SelectedScaleSettings.this);
                progressDialog.setTitle("");
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getString(R.string.login_dialog_desc));
            }
            progressDialog.show();
            // Safety net: if no users list arrives within 15000 ms (15 s),
            // hideProgressBarOnRequestTimeOut dismisses the dialog.
            mHandler.postDelayed(hideProgressBarOnRequestTimeOut, 15000);
        }
        catch(BleNotEnableException e)
        {
            log.error("Ble feature is not enabled : " + e.getMessage());
            e.printStackTrace();
        }
        catch(BleNotSupportedException e)
        {
            log.error("Ble feature is not supported : " + e.getMessage());
            e.printStackTrace();
        }

        // Passes this activity instance to ApplicationMgmt.
        ApplicationMgmt.setBf800SelectedScaleSettings(Bf800SelectedScaleSettings.this);
    }

    /**
     * Runs at creation and again after every invalidateOptionsMenu call. The footer visibility
     * picks the title: Cancel while editing, Edit otherwise.
     */
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.edit_mode_menu, menu);

        MenuItem menuItem = menu.findItem(R.id.action_edit);
        if(layoutFooter.getVisibility() == View.VISIBLE)
        {
            menuItem.setTitle(R.string.Btn_Cancel);
        }
        else if(layoutFooter.getVisibility() == View.GONE)
        {
            menuItem.setTitle(R.string.ScalePairing_EditButton);
            // Leaving edit mode also greys out both footer buttons, so they are disabled again the
            // next time the footer appears.
            btnAssign.setEnabled(false);
            btnAssign.setTextColor(getResources().getColor(android.R.color.darker_gray));
            btnDeleteUser.setEnabled(false);
            btnDeleteUser.setTextColor(getResources().getColor(android.R.color.darker_gray));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch(item.getItemId())
        {
        // The same menu item toggles edit mode on and off.
        case R.id.action_edit:
            if(currentListMode != EDIT_MODE)
            {
                // Entering edit mode shows the footer. The redraw below makes getView show the
                // checkboxes, because it reads currentListMode.
                currentListMode = EDIT_MODE;
                layoutFooter.setVisibility(View.VISIBLE);
            }
            else
            {
                currentListMode = NONE;
                layoutFooter.setVisibility(View.GONE);
                // Leaving edit mode clears every user's checked flag, so no selection carries over
                // into the next edit session.
                for(DeviceClientDetails details : Constants.BF800DeviceConfiguration.getUsersOnDevices())
                {
                    details.setChecked(false);
                }
                updateUsersList();
            }

            // Both adapters are notified so the rows redraw with or without checkboxes, and the
            // menu is invalidated so its title flips.
            usersListAdapter.notifyDataSetChanged();
            separatedListAdapter.notifyDataSetChanged();
            invalidateOptionsMenu();
            break;
        default:
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Builds the three backing lists and creates the adapters once. Later refreshes refill the
     * same list objects and just notify the adapters.
     */
    private void prepareListItems()
    {
        if(sectionList == null)
        {
            sectionList = new ArrayList<String>();
        }
        // The titles are cleared and re-added, so the list keeps exactly three entries in fixed
        // order.
        sectionList.clear();
        sectionList.add(getResources().getString(R.string.Users_List));
        sectionList.add(getResources().getString(R.string.Settings_lbl_UnknownMeasurements));
        sectionList.add(getResources().getString(R.string.title_Settings));

        // usersList must be filled before the user adapter is built on it below.
        updateUsersList();

        updateUnknownMeasurementBadge();

        // The settings rows are rebuilt in a fixed order: unit selection, detection limits, device
        // info.
        if(userSettings == null)
        {
            userSettings = new ArrayList<ListItem>();
        }
        userSettings.clear();
        ListItem item;
        item = new ListItem();
        item.text = getResources().getString(R.string.Settings_lbl_UnitSelection);
        item.selected = false;
        userSettings.add(item);

        item = new ListItem();
        item.text = getResources().getString(R.string.Settings_BF800_lblUserDetectionLimits);
        item.selected = false;
        userSettings.add(item);

        item = new ListItem();
        item.text = getResources().getString(R.string.Settings_BF800_lblDeviceInfo);
        item.selected = false;
        userSettings.add(item);

        // Initializing the adapters
        if(usersListAdapter == null)
        {
            usersListAdapter = new BF800UserListAdapter(this, R.layout.bf800_user_item_gender, usersList);
        }
        if(separatedListAdapter == null)
        {
            separatedListAdapter = new SeparatedListAdapter(Bf800SelectedScaleSettings.this);
        }
        if(unknownMeasurementAdapter == null)
        {
            unknownMeasurementAdapter = new ListAdapter(this, R.layout.list_item_new, unknowMeasurement);
        }
        if(userSettingsAdapter == null)
        {
            userSettingsAdapter = new ListAdapter(this, R.layout.list_item_new, userSettings);
        }

        // counter pairs each section title with its adapter by position: 0 users, 1 unknown
        // measurements, 2 settings.
        int counter = 0;
        for(String section : sectionList)
        {
            if(counter == 0)
            {
                separatedListAdapter.addSection(section, usersListAdapter);
            }
            else if(counter == 1)
            {
                separatedListAdapter.addSection(section, unknownMeasurementAdapter);
            }
            else if(counter == 2)
            {
                separatedListAdapter.addSection(section, userSettingsAdapter);
            }
            counter++;
        }
    }

    /**
     * Flattens several adapters into one list. Each section takes one header row plus its
     * adapter's rows. For example, with 2 users (3 rows counting add-user), 1 badge row and 3
     * settings rows, getCount is 4 + 2 + 4 = 10.
     */
    private class SeparatedListAdapter extends BaseAdapter
    {

        /**
         * LinkedHashMap keeps the sections in the order they were added. Because titles are the
         * keys, two sections with the same title would share one entry.
         */
        public final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
        /**
         * Header position i is the title of section i, which getView uses to draw section headers.
         */
        public final ArrayAdapter<String> headers;
        /**
         * View type 0 is reserved for headers, so section items get types starting at 1.
         */
        public final static int TYPE_SECTION_HEADER = 0;

        public SeparatedListAdapter(Context context)
        {
            headers = new ArrayAdapter<String>(context, R.layout.list_header);
        }

        public void addSection(String section, Adapter adapter)
        {
            headers.add(section);
            sections.put(section, adapter);
        }

        /**
         * Tracing getItem(5) in the 10-row example: section 0 has size 4, so 5 becomes 1 in
         * section 1 (size 2), giving [1, badge item]. Position 4 becomes 0 and returns an empty
         * list, because it is section 1's header. Past the end it returns null.
         */
        public List<Object> getItem(int position)
        {
            List<Object> list = new ArrayList<Object>();
            int sectionNo = 0;
            for(Object section : this.sections.keySet())
            {
                Adapter adapter = sections.get(section);
                int size = adapter.getCount() + 1;

                // check if position inside this section
                if(position == 0)
                    return list;
                if(position < size)
                {
                    list.add(sectionNo);
                    list.add(adapter.getItem(position - 1));
                    return list;
                }

                // otherwise jump into next section
                position -= size;
                sectionNo++;
            }
            return null;
        }

        /**
         * Adds up each adapter's count plus one header row per section.
         */
        public int getCount()
        {
            // total together all sections, plus one for each section header
            int total = 0;
            for(Adapter adapter : this.sections.values())
                total += adapter.getCount() + 1;
            return total;
        }

        /**
         * Both custom adapters extend ArrayAdapter without overriding getViewTypeCount, so each
         * reports 1. With three sections the total here is 4.
         */
        @Override
        public int getViewTypeCount()
        {
            // assume that headers count as one, then total all sections
            int total = 1;
            for(Adapter adapter : this.sections.values())
                total += adapter.getViewTypeCount();
            return total;
        }

        /**
         * Types are offset per section. Section 0 rows get 1, section 1 rows get 2, section 2 rows
         * get 3, and headers get 0.
         */
        @Override
        public int getItemViewType(int position)
        {
            int type = 1;
            for(Object section : this.sections.keySet())
            {
                Adapter adapter = sections.get(section);
                int size = adapter.getCount() + 1;

                // check if position inside this section
                if(position == 0)
                    return TYPE_SECTION_HEADER;
                if(position < size)
                    return type + adapter.getItemViewType(position - 1);

                // otherwise jump into next section
                position -= size;
                type += adapter.getViewTypeCount();
            }
            return -1;
        }

        /**
         * Headers are not clickable. A position past the end returns -1 and so counts as enabled.
         */
        public boolean isEnabled(int position)
        {
            return (getItemViewType(position) != TYPE_SECTION_HEADER);
        }

        /**
         * Walks the sections the same way as getItem, but calls the custom getView overloads that
         * also take the section number. The cast is chosen by section index: 0 is
         * BF800UserListAdapter, any other is ListAdapter.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            int sectionnum = 0;
            for(Object section : this.sections.keySet())
            {
                Adapter adapter = sections.get(section);
                int size = adapter.getCount() + 1;

                // check if position inside this section
                if(position == 0)
                {
                    // For a header, the section index itself is the position in the headers
                    // adapter.
                    return headers.getView(sectionnum, convertView, parent);
                }
                if(position < size)
                {
                    if(sectionnum == 0)
                        return ((BF800UserListAdapter) adapter).getView(sectionnum, position - 1, convertView, parent);
                    else
                        return ((ListAdapter) adapter).getView(sectionnum, position - 1, convertView, parent);
                }

                // otherwise jump into next section
                position -= size;
                sectionnum++;
            }
            return null;
        }

        /**
         * Ids are just the flat positions. They are not stable across list rebuilds.
         */
        @Override
        public long getItemId(int position)
        {
            return position;
        }

    }

    /**
     * Compares the tapped row's text with the same string resources used to build the rows, so
     * each settings row opens its own screen. Unmatched text is ignored.
     */
    private void onListItemClicked(String item)
    {
        if(getResources().getString(R.string.Settings_lbl_UnknownMeasurements).equals(item))
        {
            startUnknowMeasurementProcess();
        }
        else if(getResources().getString(R.string.Settings_lbl_UnitSelection).equals(item))
        {
            startUnitSelectionProcess();
        }
        else if(getResources().getString(R.string.Settings_BF800_lblUserDetectionLimits).equals(item))
        {
            startUserAllocationProcess();
        }
        else if(getResources().getString(R.string.Settings_BF800_lblDeviceInfo).equals(item))
        {
            startDeviceInfoProcess();
        }
    }

    /**
     * Refills the single-item badge list in place with the count currently stored in
     * BF800DeviceConfiguration. Callers must notify an adapter for the new count to appear.
     */
    private void updateUnknownMeasurementBadge()
    {
        if(unknowMeasurement == null)
        {
            unknowMeasurement = new ArrayList<ListItem>();
        }
        unknowMeasurement.clear();
        ListItem item = new ListItem();
        item.text = getResources().getString(R.string.Settings_lbl_UnknownMeasurements);
        item.selected = false;
        item.count = Constants.BF800DeviceConfiguration.getUnknownMeasurementCounts();
        unknowMeasurement.add(item);
    }

    /**
     * Rebuilds the user rows from the scale's user list, in that list's order. Every call ends
     * with the add-user sentinel, so an empty scale still shows one row.
     */
    private void updateUsersList()
    {
        if(usersList == null)
        {
            usersList = new ArrayList<UserListItem>();
        }
        usersList.clear();
        for(DeviceClientDetails details : Constants.BF800DeviceConfiguration.getUsersOnDevices())
        {
            // An exception while building one row only skips that user. The rest of the list and
            // the sentinel are still added.
            try
            {
                UserListItem userItem = new UserListItem();
                userItem.deviceClientDetails = details;
                userItem.name = details.getInitial();
                usersList.add(userItem);
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }

        // The sentinel must stay last, because BF800UserListAdapter recognises the add-user row as
        // position size - 1.
        UserListItem userItem = new UserListItem();
        userItem.deviceClientDetails = null;
        userItem.name = getResources().getString(R.string.ScaleUserSelection_lblAddUser);
        usersList.add(userItem);
    }

    private class ListItem
    {
        public String text;
        public boolean selected;
        /**
         * Read only when drawing section 1, where it becomes the badge text.
         */
        public int count;
    }

    private class UserListItem
    {
        public DeviceClientDetails deviceClientDetails = null;
        public String name;
    }

    /**
     * Groups the views of one row. A new holder is created for every getView call and stored as
     * the view's tag.
     */
    private class ViewHolder
    {
        public LinearLayout listItemContainer = null;
        public TextView txtUserName = null, txtUserDob = null;
        public CheckBox chkUserCheck = null;
        public ImageView imgGender = null, imgUserArrow = null;
    }

    /**
     * Draws user rows, ignoring convertView and inflating a fresh layout each time. The last
     * position gets the add-user layout and every other position gets the user layout with a
     * checkbox.
     */
    private class BF800UserListAdapter extends ArrayAdapter<UserListItem>
    {
        private List<UserListItem> bluetoothData = null;

        private LayoutInflater inflater = null;

        public BF800UserListAdapter(Context context, int resource, List<UserListItem> objects)
        {
            super(context, resource, objects);
            this.bluetoothData = objects;
            this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public View getView(int sectionNo, final int position, View convertView, ViewGroup parent)
        {
            View view = null;
            // For the add-user row this is null. It is only read in the branches that exclude the
            // last row.
            final DeviceClientDetails deviceItem = bluetoothData.get(position).deviceClientDetails;
            boolean isLastItem;

            if(position == (bluetoothData.size() - 1))
            {
                isLastItem = true;
            }
            else
            {
                isLastItem = false;
            }
            ViewHolder holder = new ViewHolder();

            if(!isLastItem)
            {
                view = inflater.inflate(R.layout.bf800_user_item_gender, null);
                holder.txtUserName = (TextView) view.findViewById(R.id.userName);
                holder.txtUserDob = (TextView) view.findViewById(R.id.userDob);
                holder.chkUserCheck = (CheckBox) view.findViewById(R.id.chkUserCheck);
                holder.imgGender = (ImageView) view.findViewById(R.id.imgGender);
                holder.imgUserArrow = (ImageView) view.findViewById(R.id.imgUserArrow);
                holder.listItemContainer = (LinearLayout) view.findViewById(R.id.listItemContainer);
                view.setTag(holder);
            }
            else
            {
                view = inflater.inflate(R.layout.single_line_with_next_arrow, null);
                holder.txtUserName = (TextView) view.findViewById(R.id.txtAddNewUser);
                // The add-user row is bold white while no user exists on the scale, and grey with
                // normal weight once one does.
                if(!userExists)
                {
                    holder.txtUserName.setTextColor(getResources().getColor(android.R.color.white));
                    holder.txtUserName.setTypeface(null, Typeface.BOLD);
                }
                else
                {
                    holder.txtUserName.setTextColor(getResources().getColor(android.R.color.darker_gray));
                    holder.txtUserName.setTypeface(null, Typeface.NORMAL);
                }
                
                holder.imgUserArrow = (ImageView) view.findViewById(R.id.imgAddNewUserArrow);
                holder.imgUserArrow.setVisibility(View.GONE);
                view.setTag(holder);
            }

            if(!isLastItem)
            {
                holder.chkUserCheck.setChecked(deviceItem.isChecked());
                // The listener is attached after setChecked on a freshly inflated checkbox, so
                // setting the initial state does not fire it.
                holder.chkUserCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
                {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
                    {
                        deviceItem.setChecked(isChecked);
                        // Recounts the checked users and applies the same Assign and Delete rules
                        // as the edit-mode item click: exactly one checked user and no existing
                        // user enables Assign, one or more enables Delete.
                        int selectedCount = 0;
                        for(UserListItem item : bluetoothData)
                        {
                            DeviceClientDetails dcd = item.deviceClientDetails;
                            if(dcd == null)
                                continue;

                            if(dcd.isChecked())
                                selectedCount++;
                        }
                        if(selectedCount == 0 || selectedCount > 1)
                        {
                            btnAssign.setEnabled(false);
                            btnAssign.setTextColor(getResources().getColor(android.R.color.darker_gray));
                        }
                        else
                        {
                            if(!userExists)
                            {
                                btnAssign.setEnabled(true);
                                btnAssign.setTextColor(getResources().getColor(android.R.color.white));
                            }
                            else
                            {
                                btnAssign.setEnabled(false);
                                btnAssign.setTextColor(getResources().getColor(android.R.color.darker_gray));
                            }
                        }

                        if(selectedCount > 0)
                        {
                            btnDeleteUser.setEnabled(true);
                            btnDeleteUser.setTextColor(getResources().getColor(android.R.color.white));
                        }
                        else
                        {
                            btnDeleteUser.setEnabled(false);
                            btnDeleteUser.setTextColor(getResources().getColor(android.R.color.darker_gray));
                        }
                    }

                });

                // The gender icon starts hidden and is shown further down only when a date of
                // birth is present.
                holder.imgGender.setVisibility(View.GONE);
                holder.txtUserName.setText(deviceItem.getInitial());

                // Drawing the current user's row sets userExists as a side effect. Nothing in this
                // adapter sets it back to false.
                if(deviceItem.getUuid() == Constants.currentBF800User.getUuid())
                {
                    userExists = true;
                }

                // Date Formatting
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);

                if(deviceItem.getDob() != null && deviceItem.getDob().length() > 0)
                {
                    try
                    {
                        Date userDob = dateFormat.parse(deviceItem.getDob());
                        dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                        holder.txtUserDob.setText("(" + dateFormat.format(userDob) + ")");
                    }
                    catch(Exception e)
                    {
                        holder.txtUserDob.setText("(" + deviceItem.getDob() + ")");
                        e.printStackTrace();
                    }
                }
                else
                {
                    holder.txtUserDob.setText("");
                }

                // The current user's row is bold white with the selected gender icon, and other
                // rows are grey. A gender value of 1 picks the male icon and any other value picks
                // the female icon.
                if(deviceItem.getUuid() == Constants.currentBF800User.getUuid())
                {
                    holder.txtUserDob.setTextColor(getResources().getColor(android.R.color.white));
                    holder.txtUserDob.setTypeface(null, Typeface.BOLD);
                    holder.txtUserName.setTextColor(getResources().getColor(android.R.color.white));
                    holder.txtUserName.setTypeface(null, Typeface.BOLD);
                    holder.imgUserArrow.setVisibility(View.GONE);
                    if(deviceItem.getGender() == 1)
                    {
                        holder.imgGender.setImageResource(R.drawable.male_selected);
                    }
                    else
                    {
                        holder.imgGender.setImageResource(R.drawable.female_selected);
                    }
                }
                else
                {
                    holder.txtUserDob.setTextColor(getResources().getColor(android.R.color.darker_gray));
                    holder.txtUserDob.setTypeface(null, Typeface.NORMAL);
                    holder.txtUserName.setTextColor(getResources().getColor(android.R.color.darker_gray));
                    holder.txtUserName.setTypeface(null, Typeface.NORMAL);
                    holder.imgUserArrow.setVisibility(View.GONE);
                    if(deviceItem.getGender() == 1)
                    {
                        holder.imgGender.setImageResource(R.drawable.male_not_selected);
                    }
                    else
                    {
                        holder.imgGender.setImageResource(R.drawable.female_not_selected);
                    }
                }

                if(deviceItem.getDob() != null && deviceItem.getDob().length() > 0)
                {
                    holder.imgGender.setVisibility(View.VISIBLE);
                }

                // The checkbox is visible only in edit mode. In normal mode it is gone.
                if(currentListMode == EDIT_MODE)
                {
                    Log.d(TAG, "CheckBox visible");
                    holder.chkUserCheck.setVisibility(View.VISIBLE);
                }
                else if(currentListMode == NONE)
                {
                    holder.chkUserCheck.setVisibility(View.GONE);
                }
            }
            else
            {
                holder.txtUserName.setText(getString(R.string.ScaleUserSelection_lblAddUser));
            }
            return view;
        }
    }

    /**
     * Draws the badge row for section 1 and plain text rows for any other section. It ignores
     * convertView and inflates a new view on each call.
     */
    private class ListAdapter extends ArrayAdapter<ListItem>
    {
        private List<ListItem> data;
        private LayoutInflater inflater;

        public ListAdapter(Context context, int textViewResourceId, List<ListItem> objects)
        {
            super(context, textViewResourceId, objects);
            this.data = objects;
            // The inflater comes from the enclosing activity rather than the context argument.
            // Both are this activity here.
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public View getView(int section, int position, View convertView, ViewGroup parent)
        {
            if(section == 1)
            {
                ListItem item = this.data.get(position);
                convertView = inflater.inflate(R.layout.single_line_with_badge_next_arrow, null);
                TextView txtListItem = (TextView) convertView.findViewById(R.id.txtContent);
                TextView txtCount = (TextView) convertView.findViewById(R.id.txtBadge);
                txtListItem.setText(item.text);
                // Turns the int count into text. A count of 0 is shown as "0".
                txtCount.setText("" + item.count);
            }
            else
            {
                ListItem item = this.data.get(position);
                convertView = inflater.inflate(R.layout.list_item_new, null);
                TextView txtListItem = (TextView) convertView.findViewById(R.id.txtItemTextNew);
                txtListItem.setText(item.text);
            }
            return convertView;
        }

    }

    /**
     * onCreate registers only btnDeleteUser and btnAssign with this listener. The remaining ids
     * dispatch to the same starters that the list rows use.
     */
    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
        case R.id.btnDeleteUser:
            deleteButtonPressed();
            break;
        case R.id.btnAssign:
            assignUser();
            break;
        case R.id.layoutAddNewUser:
            startUserCreationProcess();
            break;
        case R.id.txtUnkownMeasurement:
            startUnknowMeasurementProcess();
            break;
        case R.id.txtUnkownMeasurementCount:
            startUnknowMeasurementProcess();
            break;
        case R.id.txtUnit:
            startUnitSelectionProcess();
            break;
        case R.id.txtUserAllocationLimit:
            startUserAllocationProcess();
            break;
        case R.id.txtDeviceInfo:
            startDeviceInfoProcess();
            break;
        }
    }

    /**
     * Runs the assignment rules for every checked user. Assign is enabled only with exactly one
     * checked user, so normally one dialog appears. A confirm dialog (Yes/No) is shown once
     * usersToAssign has an entry; otherwise an OK-only alert shows the chosen message.
     */
    private void assignUser()
    {
        String message = "";
        usersToAssign = new ArrayList<DeviceClientDetails>();
        for(int i = 0; i < Constants.BF800DeviceConfiguration.getUsersOnDevices().size(); i++)
        {
            DeviceClientDetails dcd = Constants.BF800DeviceConfiguration.getUsersOnDevices().get(i);
            if(dcd.isChecked())
            {
                // Uuid that deviceDataHelper returns for Constants.USER_ID. It is compared with
                // the scale user's uuid below.
                int uuid = deviceDataHelper.GetUuidIfAlreadyExists(Constants.USER_ID);
                // Checks run in this order: an existing user blocks assignment, a matching uuid or
                // any uuid up to 1000000 is queued with a confirmation, and a uuid above 1000000
                // only gets its own message.
                if(userExists)
                {
                    message = getResources().getString(R.string.BF800_Assignuser_Message_AlreadyUserExists);
                }
                else if(dcd.getUuid() == uuid)
                {
                    message = getResources().getString(R.string.BF800_Assignuser_Message_AssignConfirmation);
                    // The offline-user flag is set only when not in guest mode. Guest users are
                    // still queued.
                    if(!Constants.IS_GUEST)
                    {
                        dcd.setOfflineUser(true);
                    }
                    usersToAssign.add(dcd);
                }
                else if(dcd.getUuid() > 1000000)
                {
                    message = getResources().getString(R.string.BF800_Assignuser_Message_UUIDOfCloudUser);
                }
                else
                {
                    message = getResources().getString(R.string.BF800_Assignuser_Message_AssignConfirmation);
                    if(!Constants.IS_GUEST)
                    {
                        dcd.setOfflineUser(true);
                    }
                    usersToAssign.add(dcd);
                }
                if(usersToAssign.size() > 0)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setPositiveButton(getString(R.string.BF800_Deleteuser_btn_YES), new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            // Assignment runs only after the user confirms with Yes. No closes the
                            // dialog without changes.
                            assignExistingUser();
                        }
                    });
                    builder.setNegativeButton(getString(R.string.BF800_Deleteuser_btn_NO), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });
                    builder.setTitle(getString(R.string.BF800_Deleteuser_Title));
                    builder.setMessage(message);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
                else
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setPositiveButton(getString(R.string.Btn_Ok), new DialogInterface.OnClickListener()
                    {

                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                        }
                    });
                    builder.setTitle(getString(R.string.Alert_Header));
                    builder.setMessage(message);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        }
    }

    /**
     * Stores the first queued user as this app user's selected scale user, then reloads the
     * current user and the user's device list from the database and leaves edit mode.
     */
    private void assignExistingUser()
    {
        DeviceClientDetails details = usersToAssign.get(0);
        String initial = details.getInitial();
        if(initial != null)
        {
            // Keeps only ASCII letters and uppercases them. For example, "j.d 2" becomes "JD". A
            // null initial is stored as null.
            initial = initial.replaceAll("[^a-zA-Z]", "");
            initial = initial.toUpperCase(Locale.getDefault());
        }
        details.setInitial(initial);
        details.setIsSelected(true);
        // Links the record to this scale's relationship id before inserting it, so the lookup by
        // relationship id on the next line can find it.
        details.setDeviceClientRelationshipId(Constants.BF800DeviceConfiguration.getId());
        deviceDataHelper.insertIntoDeviceClientDetails(details);

        Constants.currentBF800User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BF800DeviceConfiguration.getId());
        // Replaces the static device list in BleApi with a fresh read for the signed-in user.
        BleApi.allDevicesForCurrentUser = deviceDataHelper.getAllDeviceClientRelationshipForUserId(Constants.USER_ID);
        // As in the other edit-mode exits, all checks are cleared, the footer is hidden and the
        // menu is rebuilt.
        for(DeviceClientDetails details1 : Constants.BF800DeviceConfiguration.getUsersOnDevices())
        {
            details1.setChecked(false);
        }
        currentListMode = NONE;
        layoutFooter.setVisibility(View.GONE);
        updateUsersList();
        usersListAdapter.notifyDataSetChanged();
        separatedListAdapter.notifyDataSetChanged();
        invalidateOptionsMenu();
    }

    /**
     * Collects every checked user into the deletion queue. A confirm dialog is shown only if at
     * least one user is checked.
     */
    private void deleteButtonPressed()
    {
        usersToDelete = new ArrayList<DeviceClientDetails>();
        // Collect the checked users for deletion
        for(DeviceClientDetails details : Constants.BF800DeviceConfiguration.getUsersOnDevices())
        {
            if(details.isChecked())
            {
                usersToDelete.add(details);
            }
        }

        if(usersToDelete.size() > 0)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton(getString(R.string.BF800_Deleteuser_btn_YES), new DialogInterface.OnClickListener()
            {

                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    // Starts the sequential deletion chain. onUserDeleted continues it after each
                    // confirmation.
                    deleteNextUser();
                }
            });
            builder.setNegativeButton(getString(R.string.BF800_Deleteuser_btn_NO), new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });
            builder.setTitle(getString(R.string.BF800_Deleteuser_Title));
            builder.setMessage(getString(R.string.BF800_Deleteuser_Message_WithoutMeasurement));
            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * Sends one delete at a time. With an empty queue it finishes the chain instead: it clears
     * checks and works out userExists again.
     */
    private void deleteNextUser()
    {
        if(usersToDelete.size() <= 0)
        {
            for(DeviceClientDetails details : Constants.BF800DeviceConfiguration.getUsersOnDevices())
            {
                details.setChecked(false);
            }

            // Gives userExists true when any remaining user is selected, false when none is. If
            // the scale has no users left, userExists is left as it was.
            if(Constants.BF800DeviceConfiguration.getUsersOnDevices().size() > 0)
            {
                for(DeviceClientDetails details : Constants.BF800DeviceConfiguration.getUsersOnDevices())
                {
                    if(details.IsSelected())
                    {
                        userExists = true;
                        break;
                    }
                    else
                    {
                        userExists = false;
                    }
                }
            }

            currentListMode = NONE;
            layoutFooter.setVisibility(View.GONE);
            updateUsersList();
            usersListAdapter.notifyDataSetChanged();
            separatedListAdapter.notifyDataSetChanged();
            invalidateOptionsMenu();
        }
        else
        {
            DeviceClientDetails details = usersToDelete.get(0);
            // Only the queue head is sent. The queue is shortened in onUserDeleted, not here.
            mBleApi.deleteUser(details.getUuid());
            // The stored user count drops as soon as the request is sent, before the scale
            // confirms the deletion.
            Constants.BF800DeviceConfiguration.setNoOfUsers(Constants.BF800DeviceConfiguration.getNoOfUsers() - 1);
        }
    }

    /**
     * Picks what tapping the add-user row does. An existing current user (uuid > 0 with
     * userExists) gets an assign alert. Exactly 8 users on the scale gets the no-more-slots alert.
     * Every other case opens Bf800UserSettings in mode 1.
     */
    private void startUserCreationProcess()
    {
        Log.d(TAG, "User on device:" + Constants.BF800DeviceConfiguration.getUsersOnDevices().size() + ", Uuid:" + Constants.currentBF800User.getUuid() + ", isExists:" + userExists);
        if(Constants.currentBF800User.getUuid() > 0 && userExists)
        {
            // assign current user to the device.
            showAlertDialog(getString(R.string.Alert_AssignUser));
        }
        else if(Constants.BF800DeviceConfiguration.getUsersOnDevices().size() == 8)
        {
            // Show the message saying no more slots are available.
            showAlertDialog(getString(R.string.Validations_NoMoreSlotsOnDevice));
        }
        else if(Constants.BF800DeviceConfiguration.getUsersOnDevices().size() != 8 && Constants.currentBF800User.getUuid() <= 0 && !userExists)
        {
            Intent settings = new Intent(Bf800SelectedScaleSettings.this, Bf800UserSettings.class);
            settings.putExtra("mode", 1);
            settings.putExtra("From", from);
            startActivity(settings);
        }
        else
        {
            Intent settings = new Intent(Bf800SelectedScaleSettings.this, Bf800UserSettings.class);
            settings.putExtra("mode", 1);
            settings.putExtra("From", from);
            startActivity(settings);
        }
    }

    /**
     * Like the three starters below, this opens its screen without extras.
     */
    private void startUnknowMeasurementProcess()
    {
        Intent unknowMeasurement = new Intent(Bf800SelectedScaleSettings.this, Bf800UnknownMeasurementsList.class);
        startActivity(unknowMeasurement);
    }

    private void startUnitSelectionProcess()
    {
        Intent unitSelection = new Intent(Bf800SelectedScaleSettings.this, Bf800ImperialUnitSelectionList.class);
        startActivity(unitSelection);
    }

    private void startDeviceInfoProcess()
    {
        Intent deviceInfo = new Intent(Bf800SelectedScaleSettings.this, Bf800DeviceInformation.class);
        startActivity(deviceInfo);
    }

    private void startUserAllocationProcess()
    {
        Intent intent = new Intent(Bf800SelectedScaleSettings.this, Bf800UserAllocationLimitList.class);
        startActivity(intent);
    }

    /**
     * Posted with a 15 s delay in onCreate. It is removed when the users list arrives, on
     * disconnect and in onPause, and only dismisses the dialog if it is still showing.
     */
    private Runnable hideProgressBarOnRequestTimeOut = new Runnable()
    {

        @Override
        public void run()
        {
            if(progressDialog != null && progressDialog.isShowing())
            {
                progressDialog.dismiss();
            }
        }
    };

    /**
     * Event handlers move their work onto the UI thread with runOnUiThread, because they touch
     * views and dialogs.
     */
    @Subscribe
    public void onDeviceDisconnected(Bf800DeviceDisconnected bf800DeviceDisconnected)
    {
        runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                try
                {
                    // Cancels the pending timeout, closes the progress dialog and ends the screen.
                    // The finish override then stops the API timer.
                    mHandler.removeCallbacks(hideProgressBarOnRequestTimeOut);
                }
                catch(Exception e)
                {

                }
                if(progressDialog != null && progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
                finish();
            }
        });
    }

    /**
     * Confirms the queue head's deletion and removes it from both the queue and the scale's user
     * list, then chains to deleteNextUser. An event with an empty queue is ignored.
     */
    @Subscribe
    public void onUserDeleted(UserDeleted userDeleted)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if(usersToDelete.size() > 0)
                {
                    DeviceClientDetails details = usersToDelete.get(0);
                    // When the deleted user is the current one, the record is saved as deleted and
                    // replaced by a fresh DeviceClientDetails, and userExists is cleared so Assign
                    // and the add-user row become available again.
                    if(details.getUuid() == Constants.currentBF800User.getUuid())
                    {
                        Constants.currentBF800User.setDeleted(true);
                        Log.d(TAG, "User Deleted :" + Constants.currentBF800User.getUuid());
                        deviceDataHelper.updateDeviceClientDetails(Constants.currentBF800User);
                        Constants.currentBF800User = new DeviceClientDetails();
                        Log.d(TAG, "New User:" + Constants.currentBF800User.getUuid());
                        userExists = false;
                    }
                    Constants.BF800DeviceConfiguration.getUsersOnDevices().remove(details);
                    usersToDelete.remove(0);
                    deleteNextUser();
                }
            }
        });
    }

    /**
     * Checks each scale user's date of birth. Users without one get their info requested again 100
     * ms later, so the handler runs repeatedly until they are filled.
     */
    @Subscribe
    public void onAllInfoReceived(AllInfoReceived event)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                for(final DeviceClientDetails details : Constants.BF800DeviceConfiguration.getUsersOnDevices())
                {
                    Log.d(TAG, "onAllInfoReceived-> Initial :" + details.getInitial() + ", isSelcted: " + details.IsSelected() + ", DOB: " + details.getDob());
                    if(details.getDob() == null || details.getDob().equals(""))
                    {
                        // Info for this user is still missing, request it again
                        final long uuid = details.getUuid();
                        mHandler.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                mBleApi.getUserInfo(uuid);
                            }
                        }, 100);
                        // The flag is overwritten for every user. For example, with users A (has
                        // DOB) and B (no DOB) it ends false, while with A (no DOB) and B (has DOB)
                        // it ends true.
                        allInfoReceived = false;
                    }
                    else
                    {
                        allInfoReceived = true;
                        updateUsersList();
                        usersListAdapter.notifyDataSetChanged();
                        separatedListAdapter.notifyDataSetChanged();
                        Log.d(TAG, "onAllInfoReceived->Notified");
                    }
                }

                if(allInfoReceived)
                {
                    Log.d(TAG, "allInfoReceived");
                    // Clears the API-wide flag that onGetUsersList set before requesting user
                    // info. The users are then sorted by DeviceClientDetails' natural order and
                    // redrawn.
                    BleConstants.mIsAllInfoReceived = false;
                    Collections.sort(Constants.BF800DeviceConfiguration.getUsersOnDevices());
                    updateUsersList();
                    usersListAdapter.notifyDataSetChanged();
                    separatedListAdapter.notifyDataSetChanged();

                    // The final step of the load sequence asks the scale for the current user's
                    // status.
                    mBleApi.getScaleStatusForUser(Constants.currentBF800User.getUuid());
                }
            }
        });
    }

    @Subscribe
    public void onGetScaleWithBatteryLevel(GetScaleWithBatteryLevel getScaleWithBatteryLevel)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
            }
        });
    }

    /**
     * Sets the global dialog-visible flag before posting the dialog. Because the dialog cannot be
     * cancelled, only its OK button clears the flag and records the acknowledgement in
     * preferences.
     */
    @Subscribe
    public void onScaleBatteriesLow(ScaleBatteriesLow scaleBatteriesLow)
    {
        Constants.isScaleBatteryDialogVisible = true;
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                AlertDialog.Builder dialog = new AlertDialog.Builder(Bf800SelectedScaleSettings.this);
                dialog.setTitle(R.string.Alert_Header);
                dialog.setCancelable(false);
                dialog.setMessage(R.string.Scale_Battery_Level_Low_Message);
                dialog.setPositiveButton(R.string.Btn_Ok, new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Constants.isScaleBatteryDialogVisible = false;
                        if(scaleBatteriesSharedPreferences != null)
                        {
                            SharedPreferences.Editor editor = scaleBatteriesSharedPreferences.edit();
                            editor.putBoolean("ScaleBattriesMsgShowAlready", true);
                            // commit writes synchronously, so the flag is stored before the dialog
                            // closes.
                            editor.commit();
                        }
                        dialog.dismiss();
                    }
                });
                AlertDialog builder = dialog.create();
                builder.show();
            }
        });
    }

    /**
     * Same flow as the low-battery handler, with the very-low message and the same preference key.
     */
    @Subscribe
    public void onScaleBatteriesEmpty(ScaleBatteriesEmpty scaleBatteriesEmpty)
    {
        Constants.isScaleBatteryDialogVisible = true;
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                AlertDialog.Builder dialog = new AlertDialog.Builder(Bf800SelectedScaleSettings.this);
                dialog.setTitle(R.string.Alert_Header);
                dialog.setCancelable(false);
                dialog.setMessage(R.string.Scale_Battery_Level_Very_Low_Message);
                dialog.setPositiveButton(R.string.Btn_Ok, new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        Constants.isScaleBatteryDialogVisible = false;
                        if(scaleBatteriesSharedPreferences != null)
                        {
                            SharedPreferences.Editor editor = scaleBatteriesSharedPreferences.edit();
                            editor.putBoolean("ScaleBattriesMsgShowAlready", true);
                            editor.commit();
                        }
                        dialog.dismiss();
                    }
                });
                AlertDialog builder = dialog.create();
                builder.show();
            }
        });
    }

    /**
     * Answer to the initial users-list request: stops the timeout, closes the progress dialog,
     * redraws the users and starts the per-user info requests.
     */
    @Subscribe
    public void onGetUsersList(final GetUsersList getUsersList)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    mHandler.removeCallbacks(hideProgressBarOnRequestTimeOut);
                }
                catch(Exception e)
                {
                }

                if(progressDialog != null && progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
                List<DeviceClientDetails> usersDetail = Constants.BF800DeviceConfiguration.getUsersOnDevices();
                // Only sets userExists to true, at the first selected user. It never clears it
                // here.
                for(DeviceClientDetails details : usersDetail)
                {
                    Log.d(TAG, "OnGetUsersList-> Initial :" + details.getInitial() + ", isSelcted: " + details.IsSelected());
                    if(details.IsSelected())
                    {
                        userExists = true;
                        break;
                    }
                }
                
                updateUsersList();
                usersListAdapter.notifyDataSetChanged();
                separatedListAdapter.notifyDataSetChanged();

                // The info round starts fresh. onAllInfoReceived sets allInfoReceived again per
                // user.
                allInfoReceived = false;
                // Request the full info of the users on the device, starting with the first one
                if(usersDetail.size() > 0)
                {
                    // Only the first user is requested here. If the scale has no users, no info
                    // request is made and the all-info flag stays as it was.
                    BleConstants.mIsAllInfoReceived = true;
                    mBleApi.getUserInfo(usersDetail.get(0).getUuid());
                }
            }
        });
    }

    /**
     * Copies the scale's unknown-measurement count into the first matching entry of
     * BleApi.allScaleList, matched by udid, then refreshes the badge row.
     */
    @Subscribe
    public void onUnKnownMeasurementRecordFound(UnknownMeasurementsReceived unknownMeasurementsReceived)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                for(DeviceClientRelationship deviceClientRelationship : BleApi.allScaleList)
                {
                    if(deviceClientRelationship.getUdid().equals(Constants.BF800DeviceConfiguration.getUdid()))
                    {
                        deviceClientRelationship.setUnknownMeasurementCounts(Constants.BF800DeviceConfiguration.getUnknownMeasurementCounts());
                        break;
                    }
                }
                updateUnknownMeasurementBadge();
                userSettingsAdapter.notifyDataSetChanged();
                separatedListAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if(mBleApi != null)
        {
            mBleApi.registerForNotifications(this);
        }

        // Refreshes the badge each time the screen returns, for example after visiting the
        // unknown-measurements list.
        updateUnknownMeasurementBadge();
        userSettingsAdapter.notifyDataSetChanged();

        // After returning from the user-allocation screen, the flag is consumed and the users list
        // is requested from the scale again.
        if(Constants.isFromUserAllocation)
        {
            Constants.isFromUserAllocation = false;
            if(mBleApi != null)
            {
                mBleApi.getUsersList();
            }
        }
        // Sorts and redraws the users on every resume, so edits made on other screens show up
        // here.
        Collections.sort(Constants.BF800DeviceConfiguration.getUsersOnDevices());
        updateUsersList();
        usersListAdapter.notifyDataSetChanged();
        separatedListAdapter.notifyDataSetChanged();

    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // The empty catch discards any exception from these calls, including when mBleApi is null.
        try
        {
            mBleApi.stopTimer();
            mHandler.removeCallbacks(hideProgressBarOnRequestTimeOut);
        }
        catch(Exception e)
        {
        }
        if(mBleApi != null)
        {
            mBleApi.unRegisterForNotifications(this);
        }
    }

    /**
     * After the default back handling, clears the API-wide all-info flag and forces the scale
     * connection to close.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        BleConstants.mIsAllInfoReceived = false;
        if(mBleApi != null)
            mBleApi.forceDisconnect();

    }

    /**
     * Helper that shows message in an alert with a single OK button, which just closes it.
     */
    private void showAlertDialog(final String message)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(Bf800SelectedScaleSettings.this);
        builder.setPositiveButton(getString(R.string.Btn_Ok), new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        builder.setTitle(getString(R.string.Alert_Header));
        builder.setMessage(message);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Runs on every way out of this screen, including the disconnect handler. It stops the API
     * timer, sets IS_NEW_TASK and clears the all-info flag.
     */
    @Override
    public void finish()
    {
        super.finish();
        if(mBleApi != null)
        {
            mBleApi.stopTimer();
        }
        Constants.IS_NEW_TASK = true;
        BleConstants.mIsAllInfoReceived = false;
    }
}
