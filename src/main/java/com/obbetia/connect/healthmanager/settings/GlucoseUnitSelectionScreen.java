/*
 * Lets the user pick the glucose display unit, mg/dL or mmol/L, from a single-choice list and
 * saves the choice when the screen closes. onCreate builds the two items, wraps them in a
 * ListAdapter placed under one header by SeparatedListAdapter, and marks the item that matches
 * Constants.DisplayUnit. A tap marks one item, stores its text in glucoseUnitSelection and sets
 * flag. finish then writes the unit to GlucoseSettings through updateGlucoseUnit. When a row
 * changed, it raises shared refresh flags, queues a JSON copy of the row in SynchronizationQueue
 * and may start an upload.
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
 * Class for Glucose Unit Selector Screen
 *
 */
public class GlucoseUnitSelectionScreen extends BaseActivity
{
    private SeparatedListAdapter separatedListAdapter;
    private List<String>         sectionList         = new ArrayList<String>();
    private List<ListItem>       glucoseUnitItemList = new ArrayList<ListItem>();
    private ListAdapter          glucoseUnitListAdapter    = null;
    private ListView             listView            = null;
    private String               TAG                 = GlucoseUnitSelectionScreen.class.getSimpleName();
    /**
     * Label text of the tapped item, which updateGlucoseUnit compares against the mg/dL label
     * string.
     */
    private String               glucoseUnitSelection="";
    /**
     * Set by a tap and cleared in finish; finish writes to the database only while this is set.
     */
    private boolean flag = false;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_system_setting_list);

        // Must run before the adapter is built, because it replaces glucoseUnitItemList with the
        // two unit items the adapter wraps.
        prepereSectionList();

        glucoseUnitListAdapter = new ListAdapter(this, R.layout.list_item_new_checkbox, glucoseUnitItemList);

        separatedListAdapter = new SeparatedListAdapter(this);

        // There is only one section, so list position 0 is the header and positions 1 and 2 are
        // the mg/dL and mmol/L items.
        for (String section : sectionList)
        {
            separatedListAdapter.addSection(section, glucoseUnitListAdapter);
        }

        listView = (ListView) findViewById(R.id.systemSettingListView);
        listView.setAdapter(separatedListAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long duration)
            {

                // List positions are shifted by one for the header: item x - 1 is selected when
                // position equals x, and every other item is cleared. Tapping position 2 selects
                // the second item (mmol/L). The header cannot be tapped because isEnabled returns
                // false for it.
                for (int x = 1; x <= glucoseUnitItemList.size(); x++)
                {
                    if (position == x)
                    {
                        glucoseUnitItemList.get(x - 1).selected = true;
                    }
                    else
                    {
                        glucoseUnitItemList.get(x - 1).selected = false;
                    }
                }
                // Both adapters are notified so that the wrapped rows and the outer list redraw
                // their check boxes.
                glucoseUnitListAdapter.notifyDataSetChanged();
                separatedListAdapter.notifyDataSetChanged();
                flag = true;
                glucoseUnitSelection = glucoseUnitItemList.get(position - 1).text;

                Log.i(TAG, glucoseUnitItemList.get(position - 1).text);
            }
        });
        // Called after the adapters exist, because it marks an item and notifies them.
        setInitialData();
    }

    private void setInitialData()
    {
        SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
        String glucoseUnitQuery = "Select * From GlucoseSettings where UserId=" + Constants.USER_ID;
        Cursor cursor = myDb.rawQuery(glucoseUnitQuery, null);
        // The check mark follows Constants.DisplayUnit, not the queried row. The cursor only
        // decides whether any item is marked, so a user with no GlucoseSettings row sees none
        // checked. The database is closed inside this branch.
        if (cursor != null && cursor.moveToFirst())
        {
            cursor.moveToFirst();

            String displayUnit;

            // Any value other than "mg_dL", ignoring case, maps to the mmol/L label.
            if(Constants.DisplayUnit.equalsIgnoreCase("mg_dL"))
            {
                displayUnit = getResources().getString(R.string.GlucoseUnit_Mgdl);
            }
            else
            {
                displayUnit = getResources().getString(R.string.GlucoseUnit_Mmol);
            }
            
            // Check the list item matching the current display unit
            if(cursor.getCount()!=0 && cursor.moveToFirst())
            {
                // Items are matched by their label text, so the labels from getGlucoseUnitList
                // must equal the resource strings read here.
                List<ListItem> arlst = glucoseUnitListAdapter.data;
                for(int i=0;i<arlst.size();i++)
                {
                    ListItem d = arlst.get(i);
                    if(d.text.equals(displayUnit))
                    {
                        glucoseUnitItemList.get(i).selected = true;
                        glucoseUnitListAdapter.notifyDataSetChanged();
                        separatedListAdapter.notifyDataSetChanged();
                        break;
                    }
                }
                
            }
            cursor.close();
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Initializes the section list and the glucose unit items.
     */
    private void prepereSectionList()
    {
        sectionList = new ArrayList<String>();
        sectionList.add(getResources().getString(R.string.Settings_Glucose_Unit));
        glucoseUnitItemList = getGlucoseUnitList();
    }

    /**
     * Initialization of Glucose Unit List.
     * 
     * @return list of glucose unit items
     */
    private ArrayList<ListItem> getGlucoseUnitList()
    {
        // The order here is the display order, mg/dL first and mmol/L second, which the position
        // arithmetic in onItemClick relies on.
        ArrayList<ListItem> data = new ArrayList<ListItem>();

        ListItem listItem = new ListItem();
        listItem.text = getResources().getString(R.string.GlucoseUnit_Mgdl);
        data.add(listItem);

        listItem = new ListItem();
        listItem.text = getResources().getString(R.string.GlucoseUnit_Mmol);
        data.add(listItem);
        return data;
    }

    /**
     * Stores the selected glucose unit in the glucose settings.
     * 
     * @param glucoseUnit
     *            the selected glucose unit
     * @return number of updated rows
     */
    private int updateGlucoseUnit(String glucoseUnit)
    {
        SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();
        // Writes the unit from glucoseUnitSelection to the current user's GlucoseSettings rows and
        // returns the count from update. It returns 0 when the user has no row or when an
        // exception is thrown, because the empty catch leaves updatedCount at 0.
        int updatedCount = 0;
        try
        {

            String selectUser = "Select * from GlucoseSettings Where UserId=" + Constants.USER_ID;
            Cursor userCursor = myDb.rawQuery(selectUser, null);

            if (userCursor != null)
            {
                if (userCursor.moveToFirst())
                {
                    Date currentDateTime = new Date();

                    SimpleDateFormat formatUTC = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
                    formatUTC.setTimeZone(TimeZone.getTimeZone("UTC"));

                    String source = userCursor.getString(userCursor.getColumnIndex("Source"));
                    // The new source tag is the app type and version plus the device id, followed
                    // by the stored Source from its first "GLS" to the end, or from its first
                    // "GSS" if there is no "GLS". When neither is present, indexOf gives -1,
                    // substring throws, and the method returns 0 without updating.
                    String updatedSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID
                            + (source.substring(
                            source.contains("GLS") ? source.indexOf("GLS") : source.indexOf("GSS"),
                            source.length()));

                    ContentValues SystemSetting_CV = new ContentValues();

                    String updatedGlucoseUnit;
                    // Labels map back to stored codes: the mg/dL label gives "mg_dL" and anything
                    // else gives "mmol_L". Constants.DisplayUnit takes the new code before the
                    // update runs.
                    if (glucoseUnitSelection.equals(getString(R.string.GlucoseUnit_Mgdl)))
                    {
                        updatedGlucoseUnit = "mg_dL";

                    }
                    else
                    {
                        updatedGlucoseUnit = "mmol_L";
                    }
                    Constants.DisplayUnit = updatedGlucoseUnit;
                    SystemSetting_CV.put("DisplayUnit", updatedGlucoseUnit);
                    // UpdatedDate holds the device's local time and GlobalTime the same instant in
                    // UTC. On a device at UTC+2, a local time of 10:00:00 is stored with a
                    // GlobalTime of 08:00:00, both in the yyyy-MM-dd'T'HH:mm:ss pattern.
                    SystemSetting_CV.put("UpdatedDate", (new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss",
                            Locale.US))
                            .format(currentDateTime));
                    SystemSetting_CV.put("GlobalTime", formatUTC.format(currentDateTime));
                    SystemSetting_CV.put("UpdatedSource", updatedSource);
                    updatedCount = myDb.update("GlucoseSettings", SystemSetting_CV, "UserId=" + Constants.USER_ID, null);
                }

            }
            userCursor.close();
        }
        catch(Exception e)
        {

        }
        finally
        {
            // Runs on both the normal and the exception path, matching the openDatabase call
            // above.
            DatabaseManager.getInstance().closeDatabase();
        }
      
       
        Constants.IS_NEW_TASK = true;
        return updatedCount;
    }

    /**
     * Queues the user's current GlucoseSettings row as JSON in SynchronizationQueue, tagged with
     * the user id and table name. finish calls it only after an update changed a row, so the
     * queued copy carries the new unit.
     */
    private void manageHistory()
    {
        SQLiteDatabase myDb = DatabaseManager.getInstance().openDatabase();

        String selectUser = "Select * from GlucoseSettings Where UserId=" + Constants.USER_ID;
        Cursor userCursor = myDb.rawQuery(selectUser, null);
        String jsonRow = CommonDataHelper.getJSONString(this, userCursor);

        ContentValues historyData = new ContentValues();
        historyData.put("UserId", Integer.valueOf(Constants.USER_ID));
        historyData.put("TableName", "GlucoseSettings");
        historyData.put("RecordData", jsonRow);
        myDb.insert("SynchronizationQueue", null, historyData);
        userCursor.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Item of the glucose unit list.
     * 
     */
    private class ListItem
    {
        /**
         * Label shown in the row; it is also matched against resource strings when the selection
         * is read and saved.
         */
        public String  text;
        /**
         * Drives the row's check box; onItemClick sets exactly one item to true.
         */
        public boolean selected;
    }

    /**
     * Adapter for the glucose unit list items.
     * 
     */
    private class ListAdapter extends ArrayAdapter<ListItem>
    {
        private List<ListItem>      data;
        private LayoutInflater inflater;

        public ListAdapter(Context context, int textViewResourceId, List<ListItem> objects)
        {
            super(context, textViewResourceId, objects);

            data = objects;
            inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * An overload with an extra section argument, called by SeparatedListAdapter; it does not
         * override ArrayAdapter's getView. A non-null passed view is reused, and its label and
         * check box are refreshed from the item at position.
         */
        public View getView(int section, final int position, View view, ViewGroup parent)
        {
            ListItem item = data.get(position);
            if (view == null)
            {
                // inflate new view
                view = inflater.inflate(R.layout.list_item_new_checkbox, null);
            }

            TextView lblLanguageName = (TextView) view.findViewById(R.id.lblLanguageName);
            CheckBox chkLanguage = (CheckBox) view.findViewById(R.id.chkLanguage);


            lblLanguageName.setText(item.text);
            chkLanguage.setChecked(item.selected);

            return view;
        }

    }

    /**
     * List adapter that shows each section below a header row.
     * 
     */
    private class SeparatedListAdapter extends BaseAdapter
    {

        /**
         * Insertion-ordered, so sections appear in the order addSection was called; headers holds
         * the titles in that same order.
         */
        public final Map<String, ListAdapter> sections = new LinkedHashMap<String, ListAdapter>();
        public final ArrayAdapter<String>     headers;
        /**
         * Header rows have view type 0; item rows get types from 1 upward, as set in
         * getItemViewType.
         */
        public final static int               TYPE_SECTION_HEADER = 0;

        public SeparatedListAdapter(Context context)
        {
            headers = new ArrayAdapter<String>(context, R.layout.list_header);
        }

        public void addSection(String section, ListAdapter adapter)
        {
            headers.add(section);
            sections.put(section, adapter);
        }

        /**
         * Walks the sections, each of which takes one header row plus its items. A header position
         * returns an empty list, and an item position returns [section number, item]. With one
         * section of two items, position 2 gives [0, mmol/L item], and position 3 is past the end
         * and gives null.
         */
        public List<Object> getItem(int position)
        {
            List<Object> objectToReturn = null;
            int sectionNo = 0;
            for (Object section : this.sections.keySet())
            {
                ListAdapter adapter = sections.get(section);
                int size = adapter.getCount() + 1;

                if (position == 0)
                {
                    objectToReturn = new ArrayList<Object>();
                    return objectToReturn;
                }
                if (position < size)
                {
                    objectToReturn = new ArrayList<Object>();
                    objectToReturn.add(sectionNo);
                    objectToReturn.add(adapter.getItem(position - 1));
                    return objectToReturn;
                }
                position -= size;
                sectionNo++;
            }
            return objectToReturn;
        }

        /**
         * Each section adds its item count plus one for its header; here that is 2 + 1 = 3.
         */
        public int getCount()
        {
            int total = 0;
            for (ListAdapter adapter : sections.values())
            {
                total += adapter.getCount() + 1;
            }
            return total;
        }

        /**
         * One type for headers plus each section adapter's type count; with one ArrayAdapter this
         * gives 2.
         */
        public int getViewTypeCount()
        {
            int total = 1;
            for (ListAdapter adapter : sections.values())
            {
                total += adapter.getViewTypeCount();
            }
            return total;
        }

        /**
         * Header positions give 0. An item gets 1, plus the offset of its section's types, plus
         * the adapter's own type, so both unit rows here are type 1. Positions past the end give
         * -1.
         */
        public int getItemViewType(int position)
        {
            int type = 1;
            for (Object section : this.sections.keySet())
            {
                ListAdapter adapter = sections.get(section);
                int size = adapter.getCount() + 1;
                if (position == 0)
                {
                    return TYPE_SECTION_HEADER;
                }
                if (position < size)
                {
                    return type + adapter.getItemViewType(position - 1);
                }
                position -= size;
                type += adapter.getViewTypeCount();
            }
            return -1;
        }

        /**
         * Blocks taps on header rows; a position past the end gives -1 and counts as enabled.
         */
        public boolean isEnabled(int position)
        {
            return (getItemViewType(position) != TYPE_SECTION_HEADER);
        }

        /**
         * Same walk as getItem: headers come from the headers adapter, indexed by section number,
         * and items come from the section's ListAdapter with the header offset removed.
         * convertView is passed on unchanged, and the view-type counts let ListView recycle header
         * and item views separately.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            int sectionnum = 0;
            for (Object section : this.sections.keySet())
            {
                ListAdapter adapter = sections.get(section);
                int size = adapter.getCount() + 1;

                if (position == 0)
                {
                    return headers.getView(sectionnum, convertView, parent);
                }
                if (position < size)
                {
                    return adapter.getView(sectionnum, position - 1, convertView, parent);
                }

                // otherwise jump into next section
                position -= size;
                sectionnum++;
            }
            return null;
        }

        public long getItemId(int position)
        {
            // The position itself serves as the id.
            return position;
        }
    }

    @Override
    public void finish()
    {
        // The update runs after super.finish() and only when a tap has set flag; flag is cleared
        // afterwards, so a repeated finish does not write again.
        super.finish();
        Constants.IS_NEW_TASK = true;
        if(flag)
        {
            int updatedCount = updateGlucoseUnit(glucoseUnitSelection);
            // When a row changed, the target, data fragment and graph refresh flags are raised and
            // the row is queued for sync. For non-guest users, when haveInternet reports a
            // connection, an upload is started with Constants.activityContext.
            if(updatedCount>0)
            {
                Constants.isGlucoseTargetUpdate=true;
                Constants.isGlucoseDataFragmentUpdate=true;
                Constants.isGlucoseGraphNeedToUpdate=true;
                manageHistory();
                if(!Constants.IS_GUEST && haveInternet()){
                    callSyncUploadRequest(Constants.activityContext);
                }
            }
            flag = false;
        }
    }

}
