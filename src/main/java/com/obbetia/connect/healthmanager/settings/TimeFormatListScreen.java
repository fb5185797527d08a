/*
 * Lets the user pick a time format from a single-section list and saves it when the screen closes.
 * Format choices come from localized LookupDetails rows, and the stored choice is then marked from
 * the user's Settings row. Items are shown through SeparatedListAdapter, which puts a header row
 * before each section's ListAdapter items. Clicking an item only records the choice. finish writes
 * it to Settings, queues a JSON copy of the row in SynchronizationQueue, and starts an upload when
 * online and not a guest.
 */
package com.obbetia.connect.healthmanager.settings;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.util.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * This is the class for time format list screen. This screen provides to select the time format from the list
 * 
 */
public class TimeFormatListScreen extends BaseActivity {

    private SeparatedListAdapter adapter;
    private List<String> sectionList = new ArrayList<String>();
    /**
     * The same list object is handed to ListAdapter, so selection changes made here appear in the
     * list after notifyDataSetChanged.
     */
    private List<ListItem> timeFormatItemList = new ArrayList<ListItem>();

    private ListAdapter timeFormatListAdapter = null;
    private ListView listView = null;
    private String TAG = TimeFormatListScreen.class.getSimpleName();
    /**
     * Value of the last clicked item; it is written to Settings only when flag is true.
     */
    private String timeFormat = null;
    /**
     * Set by an item click and cleared after the save in finish, so the format is written once per
     * change.
     */
    private boolean flag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_system_setting_list);
        // Must run before ListAdapter is built, because it replaces timeFormatItemList with a new
        // list and the adapter keeps the list it is given.
        prepereSectionList();

        /*
         * To set the list data to list adapter
         */
        timeFormatListAdapter = new ListAdapter(this, R.layout.list_item_new_checkbox, timeFormatItemList);
        adapter = new SeparatedListAdapter(this);
        for (String s : sectionList) {
            adapter.addSection(s, timeFormatListAdapter);
        }

        listView = (ListView) findViewById(R.id.systemSettingListView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long duration) {
                // Position 0 is the section header, which isEnabled blocks from clicks. So list
                // position p maps to item index p-1. Example: with three formats, a click at
                // position 2 selects index 1 and clears the others.
                int x = position;

                for (int i = 1; i <= timeFormatItemList.size(); i++) {
                    if (x == i) {
                        timeFormatItemList.get(i - 1).selected = true;
                    } else {
                        timeFormatItemList.get(i - 1).selected = false;
                    }
                }

                timeFormatListAdapter.notifyDataSetChanged();
                adapter.notifyDataSetChanged();
                flag = true;
                timeFormat = timeFormatItemList.get(x - 1).value;
                Log.i(TAG, timeFormatItemList.get(x - 1).value);
            }
        });
        setInitialData();
    }

    /**
     * Marks the format stored in the user's Settings row as selected by comparing each item's
     * value with the TimeFormat column. It only sets a flag and leaves flags already set by
     * getTimeFormatList as they are.
     */
    private void setInitialData() {
        SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
        String selectUser = "Select * From Settings where UserId=" + Constants.USER_ID;
        Cursor userCursor = myDb.rawQuery(selectUser, null);
        if (userCursor.getCount() != 0) {
            if (userCursor.moveToFirst()) {
                // This is the same list as timeFormatItemList, so index i refers to the same item
                // in both.
                List<ListItem> arlst = timeFormatListAdapter.data;
                for (int i = 0; i < arlst.size(); i++) {
                    ListItem d = arlst.get(i);
                    if (d.value.equals(userCursor.getString(userCursor.getColumnIndex("TimeFormat")))) {
                        timeFormatItemList.get(i).selected = true;
                        timeFormatListAdapter.notifyDataSetChanged();
                        adapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }
        userCursor.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /*
     * To set the list display text in the sectionList and setting time format list to timeFormatItemList
     */
    private void prepereSectionList() {
        sectionList = new ArrayList<String>();
        sectionList.add(getResources().getString(R.string.Settings_lbl_TimeFormat));
        timeFormatItemList = getTimeFormatList();
    }

    /*
     * To get the code and display text list from LookupDetails table where key is LookupMasterId and assign the display text list to time
     * format items
     */
    private ArrayList<ListItem> getTimeFormatList() {
        // Builds one ListItem for each LookupDetails row of this lookup group whose Culture
        // matches Constants.LANGUAGE, ignoring case, in Sequence order. An empty result gives an
        // empty list and a screen with only the header.
        ArrayList<ListItem> data = new ArrayList<TimeFormatListScreen.ListItem>();
        String currentLocale = Constants.LANGUAGE;

        SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();

        String[] columns = { "Value", "DisplayText" };

        String where = "LookupMasterId=5 AND UPPER(Culture)=UPPER('" + currentLocale + "')";
        String sortOrder = "Sequence" + " ASC";
        Cursor cursor = myDb.query("LookupDetails", columns, where, null, null, null, sortOrder);

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                ListItem listItem = new ListItem();
                listItem.text = cursor.getString(cursor.getColumnIndex("DisplayText"));
                String value = cursor.getString(cursor.getColumnIndex("Value"));
                // An item starts selected only when its Value equals the language code, ignoring
                // case.
                if (value.equalsIgnoreCase(currentLocale))
                    listItem.selected = true;
                else
                    listItem.selected = false;

                listItem.value = value;
                data.add(listItem);
                cursor.moveToNext();
            }
        }
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
        return data;
    }

    /**
     * Writes the chosen format to the user's Settings row, if one exists, with update timestamps
     * and a rebuilt source tag. It then sets Constants.TIME_FORMAT and queues the row for
     * synchronization. The global format is set even when no row exists.
     */
    public void updateTimeFormat(String selectedTimeFormat) {
        SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
        String selectUser = "Select * from Settings Where UserId=" + Constants.USER_ID;
        Cursor userCursor = myDb.rawQuery(selectUser, null);
        int updatedRow = userCursor.getCount();
        Date currentDateTime = new Date();

        SimpleDateFormat formatUTC = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", new Locale(Constants.SYS_LOCALE));
        formatUTC.setTimeZone(TimeZone.getTimeZone("UTC"));

        if (updatedRow != 0) {
            if (userCursor.moveToFirst()) {
                String source = userCursor.getString(userCursor.getColumnIndex("Source"));
                // Keeps the old source from "SET" onward and puts the app type/version and device
                // id in front. Example: a source ending in "SET…" becomes APP_TYPE_AND_VERSION +
                // APP_DEVICE_ID + "SET…".
                String updatedSource = String.valueOf(Constants.APP_TYPE_AND_VERSION) + Constants.APP_DEVICE_ID
                        + source.substring(source.indexOf("SET"), source.length());

                ContentValues SystemSetting_CV = new ContentValues();
                SystemSetting_CV.put("TimeFormat", selectedTimeFormat);
                // UpdatedDate uses the device's default time zone because this formatter has none
                // set; GlobalTime formats the same instant in UTC.
                SystemSetting_CV.put("UpdatedDate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", new Locale(Constants.SYS_LOCALE)).format(currentDateTime));
                SystemSetting_CV.put("GlobalTime", formatUTC.format(currentDateTime));
                SystemSetting_CV.put("UpdatedSource", updatedSource);

                myDb.update("Settings", SystemSetting_CV, "UserId=" + Constants.USER_ID, null);
            }
        }
        Constants.TIME_FORMAT = selectedTimeFormat;
        userCursor.close();
        DatabaseManager.getInstance().closeDatabase();
        // Runs after the update has closed its handle, so the queued JSON reflects the new
        // TimeFormat value.
        manageHistory();
        Constants.IS_NEW_TASK = true;
    }

    /**
     * Reads the user's Settings row again, turns it into a string through
     * CommonDataHelper.getJSONString, and inserts that string into SynchronizationQueue with the
     * table name Settings for a later upload.
     */
    private void manageHistory() {
        SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();

        String selectUser = "Select * from Settings Where UserId=" + Constants.USER_ID;
        Cursor userCursor = myDb.rawQuery(selectUser, null);

        String jsonRow = CommonDataHelper.getJSONString(this, userCursor);
        ContentValues historyData = new ContentValues();

        historyData.put("UserId", Constants.USER_ID);
        historyData.put("TableName", "Settings");
        historyData.put("RecordData", jsonRow);
        myDb.insert("SynchronizationQueue", null, historyData);

        userCursor.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /*
     * Custom arrayadapter to bind the time format list items to the list view
     */
    private class ListAdapter extends ArrayAdapter<ListItem> {
        private List<ListItem> data;
        private LayoutInflater inflater;

        public ListAdapter(Context ctx, int txtViewResourceId, List<ListItem> objects) {
            super(ctx, txtViewResourceId, objects);
            this.data = objects;
            inflater = (LayoutInflater) TimeFormatListScreen.this.getSystemService(LAYOUT_INFLATER_SERVICE);
        }

        /**
         * An overload with an extra section index, not the ArrayAdapter getView override. It is
         * called only by SeparatedListAdapter and ignores the section. It reuses a converted row
         * when one is given and sets the label and checkbox from the item.
         */
        public View getView(int section, int position, View cnvtView, ViewGroup prnt) {
            ListItem item = data.get(position);
            if (cnvtView == null)
                cnvtView = inflater.inflate(R.layout.list_item_new_checkbox, null);
            TextView lblLanguageName = (TextView) cnvtView.findViewById(R.id.lblLanguageName);
            CheckBox chkLanguage = (CheckBox) cnvtView.findViewById(R.id.chkLanguage);
            lblLanguageName.setText(item.text);
            chkLanguage.setChecked(item.selected);
            return cnvtView;
        }
    }

    /**
     * One format choice: text is shown, value is stored in Settings.TimeFormat, and selected
     * drives the checkbox.
     */
    private class ListItem {
        public String text;
        public String value;
        public boolean selected;
    }

    /*
     * Custom adapter class to bind the list data to the list view, showing a header row before each section.
     */
    private class SeparatedListAdapter extends BaseAdapter {
        /**
         * LinkedHashMap keeps sections in insertion order, matching the order of their headers, so
         * position arithmetic and header indexes line up.
         */
        public final Map<String, ListAdapter> sections = new LinkedHashMap<String, ListAdapter>();
        public final ArrayAdapter<String> headers;
        public static final int TYPE_SECTION_HEADER = 0;

        public SeparatedListAdapter(Context context) {
            headers = new ArrayAdapter<String>(context, R.layout.list_header);
        }

        public void addSection(String section, ListAdapter adapter) {
            headers.add(section);
            sections.put(section, adapter);
        }

        /**
         * Returns an empty list for a header and [sectionIndex, item] for an item, or null past
         * the end. Example: one section of three items gives positions 0–3, and position 3 returns
         * [0, third item].
         */
        @Override
        public List<Object> getItem(int position) {
            List<Object> objectToReturn = null;
            objectToReturn = new ArrayList<Object>();
            int sectionNo = 0;
            for (Object section : this.sections.keySet()) {
                ListAdapter adapter = sections.get(section);
                int size = adapter.getCount() + 1;

                if (position == 0)
                    return objectToReturn;
                if (position < size) {
                    objectToReturn.add(sectionNo);
                    objectToReturn.add(adapter.getItem(position - 1));
                    return objectToReturn;
                }

                position -= size;
                sectionNo++;
            }
            return null;
        }

        /**
         * Each section adds one header row plus its items: three formats give a count of 4.
         */
        @Override
        public int getCount() {
            int total = 0;
            for (ListAdapter adapter : sections.values())
                total += adapter.getCount() + 1;
            return total;
        }

        /**
         * One type for headers plus each section's types. With one ArrayAdapter section, which
         * reports one type by default, this gives 2.
         */
        @Override
        public int getViewTypeCount() {
            int total = 1;
            for (ListAdapter adapter : sections.values())
                total += adapter.getViewTypeCount();
            return total;
        }

        /**
         * Headers are type 0. Items are offset by 1 plus the type counts of earlier sections, so
         * types from different sections never collide.
         */
        @Override
        public int getItemViewType(int position) {
            int type = 1;
            for (Object section : this.sections.keySet()) {
                ListAdapter adapter = sections.get(section);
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
         * Headers are not clickable, which is why the click handler never receives position 0.
         */
        public boolean isEnabled(int position) {
            return (getItemViewType(position) != TYPE_SECTION_HEADER);
        }

        /**
         * Walks the sections the same way as getCount: a header at each section's first position,
         * then that section's items shifted down by one.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int sectionnum = 0;
            for (Object section : this.sections.keySet()) {
                ListAdapter adapter = sections.get(section);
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

    /**
     * Saving happens on close. A click only sets flag, so leaving without a click changes nothing.
     */
    @Override
    public void finish() {
        super.finish();
        Constants.IS_NEW_TASK = true;
        if (flag) {
            updateTimeFormat(timeFormat);
            if (!Constants.IS_GUEST) {
                if (haveInternet()) {
                    // The upload is skipped for guests and when there is no connection. The queued
                    // row stays in SynchronizationQueue in either case.
                    callSyncUploadRequest(Constants.activityContext);
                }
            }
            // Global signal that the date/time format changed, set only when a new format was
            // saved.
            Constants.isDateTimeFormatChange = true;
            flag = false;
        }
    }
}
