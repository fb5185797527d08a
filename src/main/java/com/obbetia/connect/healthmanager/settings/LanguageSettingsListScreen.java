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
import com.obbetia.connect.healthmanager.core.util.Utilities;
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
 * This activity holds the list of languages that supported by the application.
 * <p>
 * This activity let the user to change the language of the application.
 */

public class LanguageSettingsListScreen extends BaseActivity {

    /** Holds the list of item that added to separated list as section header */
    private List<String> sectionList = new ArrayList<>();

    /** Holds the list of language that displayed on to the language list */
    private List<ListItem> languagesItemList = new ArrayList<>();

    /** List data adapter that holds the list item */
    private ListAdapter languageListAdapter = null;

    /** This will hold the array adapter that required to design section header */
    private SeparatedListAdapter separatedListAdapter;

    /** This will hold the reference of the list view that displayed on the screen */
    private ListView listView = null;

    /** Holds the name of the class */
    private String TAG = LanguageSettingsListScreen.class.getSimpleName();

    /** Holds the updated language name of the application */
    private String language = null;

    /** Set when the user has picked a language that still has to be saved */
    private boolean flag =  false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView; Android throws if this runs
        // after the content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_system_setting_list);

        // The rows must be loaded before the adapter is built, because the adapter keeps a
        // reference to languagesItemList rather than a copy of its rows.
        prepereSectionList();
        languageListAdapter = new ListAdapter(this, R.layout.list_item_new_checkbox, languagesItemList);
        separatedListAdapter = new SeparatedListAdapter(this);
        for (String section : sectionList) {
            separatedListAdapter.addSection(section, languageListAdapter);
        }
        listView = (ListView) findViewById(R.id.systemSettingListView);
        listView.setAdapter(separatedListAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Mark only the clicked item as selected (position 0 is the section header)
                for (int x = 1; x <= languagesItemList.size(); x++) {

                    if (position == x) {
                        languagesItemList.get(x - 1).selected = true;
                    } else {
                        languagesItemList.get(x - 1).selected = false;
                    }
                }
                languageListAdapter.notifyDataSetChanged();
                separatedListAdapter.notifyDataSetChanged();

                flag = true;
                // Row 0 is the single section header, so list position p maps to item p - 1. With
                // 3 languages, a click on row 2 picks item 1.
                language = languagesItemList.get(position - 1).value;
                Log.i(TAG, languagesItemList.get(position - 1).value);

                // Switches the locale at once and reloads the rows, so the names are shown in the
                // picked language. Saving is deferred until finish().
                updateLanguageList(language);
            }
        });

        // This runs after both adapters exist because it notifies them of changes.
        setInitialData();
    }

    /**
     * This will check for the language record that already saved for
     * the user and highlight that particular language
     */
    private void setInitialData()
    {
        SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
        String selectUser = "Select * From Settings where UserId=" + Constants.USER_ID;
        Cursor userCursor = myDb.rawQuery(selectUser, null);

        if (userCursor.getCount() != 0) {
            if (userCursor.moveToFirst()) {
                List<ListItem> arlst = languageListAdapter.data;
                for (int i = 0; i < arlst.size(); i++) {
                    ListItem d = arlst.get(i);
                    // Only the first item whose value equals the saved Language column is marked.
                    if (d.value.equals(userCursor.getString(userCursor.getColumnIndex("Language")))) {
                        languagesItemList.get(i).selected = true;
                        languageListAdapter.notifyDataSetChanged();
                        separatedListAdapter.notifyDataSetChanged();
                        break;
                    }
                }
            }
        }

        userCursor.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /** Prepares the section header that displayed on the language list */
    private void prepereSectionList() {
        sectionList.clear();
        sectionList.add(getResources().getString(R.string.Settings_lbl_Languages));

        languagesItemList.clear();
        // The rows are refilled into the same list instance, so the existing ListAdapter sees the
        // new rows without being rebuilt.
        languagesItemList.addAll(getLanguageData());
    }

    /** Prepares the list of language that displayed on the language list */
    private ArrayList<ListItem> getLanguageData() {

        ArrayList<ListItem> data = new ArrayList<ListItem>();

        // Turns a locale string into the hyphen form used by the lookup table, e.g. "en_US"
        // becomes "en-US".
        String currentLocale = getResources().getConfiguration().locale.toString().replace("_","-");
        SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();

        String[] columns = {"Value", "DisplayText"};
        // Only rows whose Culture matches the current locale are read, ignoring case, ordered by
        // Sequence. The display names therefore come in the UI language. If no row matches, the
        // list is empty.
        String where = "LookupMasterId=9 AND IsDeleted=0 AND UPPER(Culture)=UPPER(?)";
        Cursor cursor = myDb.query("LookupDetails", columns, where, new String[]{currentLocale}, null, null, "Sequence ASC");

        if (cursor.getCount() > 0) {
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                ListItem item = new ListItem();
                item.text = cursor.getString(cursor.getColumnIndex("DisplayText"));
                String value = cursor.getString(cursor.getColumnIndex("Value"));
                // The row matching the current locale starts checked. After updateLanguageList
                // this marks the language just picked.
                if(value.equalsIgnoreCase(currentLocale)) {
                    item.selected = true;
                } else {
                    item.selected = false;
                }
                item.value = value;
                data.add(item);
                cursor.moveToNext();
            }
        }

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        return data;
    }

    /** This will set the updated language preference to the to the database */
    public void updateLanguage(String language) {
        SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
        String selectUser = "Select * from Settings Where UserId=" + Constants.USER_ID;
        Cursor userCursor = myDb.rawQuery(selectUser, null);
        int updatedRow = userCursor.getCount();
        String updatedSource;

        Date currentDateTime = new Date();
        SimpleDateFormat formatUTC = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", new Locale(Constants.SYS_LOCALE));
        formatUTC.setTimeZone(TimeZone.getTimeZone("UTC"));

        // The single & evaluates both operands, so moveToFirst runs even when the count is zero.
        // The row is updated only if a Settings row exists for the user; otherwise only the
        // in-memory constants below change.
        if (updatedRow != 0 & userCursor.moveToFirst()) {
            String source = userCursor.getString(userCursor.getColumnIndex("Source"));
            // Keeps the part of Source from "SET" onward and prefixes the app type/version and
            // device id. Source must contain "SET", or indexOf returns -1 and substring throws.
            updatedSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + source.substring(source.indexOf("SET"), source.length());
            ContentValues SystemSetting_CV = new ContentValues();
            SystemSetting_CV.put("Language", language);
            // UpdatedDate uses the device's default time zone, while GlobalTime records the same
            // instant in UTC.
            SystemSetting_CV.put("UpdatedDate", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", new Locale(Constants.SYS_LOCALE)).format(currentDateTime));
            SystemSetting_CV.put("GlobalTime", formatUTC.format(currentDateTime));
            SystemSetting_CV.put("UpdatedSource", updatedSource);
            myDb.update("Settings", SystemSetting_CV, "UserId=" + Constants.USER_ID, null);
        }

        // These flags tell other screens to reload their data and graphs so they pick up the new
        // language.
        Constants.LANGUAGE = language;
        Constants.IS_LANGUAGE = true;

        Constants.isGewichtDataFragmentUpdate = true;
        Constants.isGlucoseDataFragmentUpdate = true;
        Constants.isBlutDruckDataFragmentUpdate = true;
        Constants.isMedicationDataActivityUpdate = true;
        Constants.isOverviewScreenUpdate = true;

        Constants.isActivityDataFragmentUpdate = true;
        Constants.isActivityGraphNeedToUpdate = true;

        Constants.isSleepDataFragmentUpdate = true;
        Constants.isSleepTimelineGraphNeedToUpdate = true;

        // Pulse
        Constants.isPulseDataFragmentUpdate = true;
        Constants.isPulsetGraphNeedToUpdate = true;


        userCursor.close();
        DatabaseManager.getInstance().closeDatabase();

        // This runs after the update, so the queued snapshot already holds the new Language value.
        manageHistory();
        Constants.IS_NEW_TASK = true;
    }

    /** This will manage the history data */
    private void manageHistory(){
        SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
        String selectUser = "Select * from Settings Where UserId=" + Constants.USER_ID;
        Cursor userCursor = myDb.rawQuery(selectUser, null);
        // Serialises the user's Settings rows to JSON and queues them for synchronisation.
        String jsonRow = CommonDataHelper.getJSONString(this,userCursor);
        ContentValues historyData = new ContentValues();
        historyData.put("UserId", Constants.USER_ID);
        historyData.put("TableName","Settings");
        historyData.put("RecordData", jsonRow);
        myDb.insert("SynchronizationQueue", null, historyData);
        userCursor.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /** This will list out new item of language depends upon selected item */
    private void updateLanguageList(String language) {
        Utilities.setLocale(language, this);
        prepereSectionList();
        // The adapter is detached and a new SeparatedListAdapter is built, so the header is
        // re-read from resources in the new locale.
        listView.setAdapter(null);

        separatedListAdapter = new SeparatedListAdapter(this);
        for (String section : sectionList) {
            separatedListAdapter.addSection(section, languageListAdapter);
        }
        listView.setAdapter(separatedListAdapter);
    }

    @Override
    public void finish() {
        // The choice is saved only when the screen closes, and only the last picked language is
        // stored. Resetting the flag keeps a repeated finish() from saving and queuing the change
        // twice.
        super.finish();
        Constants.IS_NEW_TASK = true;
        if(flag) {
            updateLanguage(language);
            // Upload runs only for signed-in users with a network connection. The change stays in
            // SynchronizationQueue otherwise.
            if (!Constants.IS_GUEST && haveInternet()) {
                callSyncUploadRequest(Constants.activityContext);
            }
            flag = false;
        }
    }

    /** This will hold the data uses to design the list of item */
    private class ListItem {

        /** Check whether particular item clicked or not */
        public boolean selected;

        /** This will hold the language name that displayed on the list */
        public String text;

        /** This will hold the language value that from the database */
        public String value;
    }

    /**
     * This is simple list adapter that will hold the list data and keeps it in certain position.
     */
    private class ListAdapter extends ArrayAdapter<ListItem> {

        /** View file pointer that inflates the view file */
        private LayoutInflater inflater;

        /** It hold the list of item of particular section */
        private List<ListItem> data;

        public ListAdapter(Context context, int textViewResourceId, List<ListItem> objects) {
            super(context, textViewResourceId, objects);

            // This is the same list object passed in, not a copy.
            data = objects;
            inflater = (LayoutInflater)getSystemService( Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * This overload takes a section number and is called only by SeparatedListAdapter. A
         * passed convertView is reused, so every field is set on each call.
         */
        public View getView(int section, int position, View convertView, ViewGroup parent) {
            ListItem item = data.get(position);

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_new_checkbox, null);
            }

            TextView lblLanguageName = (TextView) convertView.findViewById(R.id.lblLanguageName);
            CheckBox chkLanguage = (CheckBox) convertView.findViewById(R.id.chkLanguage);

            lblLanguageName.setText(item.text);
            chkLanguage.setChecked(item.selected);
            return convertView;
        }
    }

    /** This will hold the section header data and its position */
    private class SeparatedListAdapter extends BaseAdapter {

        /** View type used for section headers */
        public final static int TYPE_SECTION_HEADER = 0;

        /** Maps each section header to the adapter of its list items */
        public final Map<String, ListAdapter> sections = new LinkedHashMap<>();

        /** It hold the array adapter that required to design section header */
        public final ArrayAdapter<String> headers;

        public SeparatedListAdapter(Context context) {
            headers = new ArrayAdapter<>(context, R.layout.list_header);
        }

        /** This will add the section header to the list and its corresponding list item */
        public void addSection(String section, ListAdapter adapter) {
            headers.add(section);
            sections.put(section, adapter);
        }

        public int getCount() {
            int total = 0;
            for (ListAdapter adapter : sections.values()) {
                // Each section adds one header row plus its items. One section with 5 languages
                // gives 6 rows.
                total += adapter.getCount() + 1;
            }
            return total;
        }

        public int getViewTypeCount() {
            // Type 0 is reserved for headers. Each section's item types are offset after it.
            int total = 1; // this is for the headers
            for (ListAdapter adapter : sections.values()) {
                total += adapter.getViewTypeCount();
            }
            return total;
        }

        /**
         * Walks the sections, subtracting each block of header plus items. With 3 items per
         * section, position 0 is a header, 1 to 3 are items, and 4 is the next header. A position
         * past the end returns -1.
         */
        public int getItemViewType(int position) {
            int type = 1;
            for (Object section : sections.keySet()) {
                ListAdapter adapter = sections.get(section);
                int size = adapter.getCount() + 1;

                if (position == 0) {
                    return TYPE_SECTION_HEADER;
                }
                if (position < size) {
                    return type + adapter
                            .getItemViewType(position - 1);
                }
                position -= size;
                type += adapter.getViewTypeCount();
            }
            return -1;
        }

        /**
         * Header rows cannot be clicked, so click positions always point at items.
         */
        public boolean isEnabled(int position) {
            return (getItemViewType(position) != TYPE_SECTION_HEADER);
        }

        /**
         * Returns an empty list for a header, [section number, item] for an item, and null for a
         * position past the end.
         */
        public List<Object> getItem(int position) {
            List<Object> objectToReturn = new ArrayList<>();
            int sectionNo = 0;
            for (Object section : sections.keySet()) {
                ListAdapter adapter = sections.get(section);
                int size = adapter.getCount() + 1;

                if (position == 0) {
                    return objectToReturn;
                }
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

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            int sectionnum = 0;
            for (Object section : sections.keySet()) {
                ListAdapter adapter = sections.get(section);
                int size = adapter.getCount() + 1;

                if (position == 0) {
                    return headers.getView(sectionnum, convertView, parent);
                }
                if (position < size) {
                    // The item index is relative to its section, with the header row removed.
                    return adapter.getView(sectionnum,position - 1, convertView, parent);
                }
                position -= size;
                sectionnum++;
            }
            return null;
        }
    }
}
