/*
 * Shows and saves the user's display preferences as six groups of radio rows: metric format,
 * glucose unit, temperature unit, water unit, time format and date format. loadData starts four
 * background tasks that read the stored values and option lists. On the UI thread, each task then
 * inflates one row per option into its RadioGroup and checks the stored choice. The positions
 * checked at load time are kept in fields. On back navigation, updateUnit compares each list's
 * current selection with them and writes only the groups that changed. Writes to the Settings and
 * GlucoseSettings tables are followed by queuing the row as JSON into SynchronizationQueue, and
 * flags in Constants are raised so other screens refresh.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.unitSettings;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.GlucoseSettings;
import com.obbetia.connect.healthmanager.core.json.LookupDetails;
import com.obbetia.connect.healthmanager.core.json.Settings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.TemperatureDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.WaterDataHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMAsyncTask;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMRadioButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as its own click listener for the activity's toolbar back icon. Loading runs in background
 * tasks, while all saving runs on the UI thread inside onBackPressed.
 */
public class SettingUnitFragment extends HMBaseViewBindingFragment implements View.OnClickListener {

    private final Logger log = LoggerFactory.getLogger(SettingUnitFragment.class);
    /**
     * Passed to isCurrentFragment, so it has to match the tag this fragment is known by in the
     * activity.
     */
    private static final String TAG = "SettingUnitFragment";

    private DashboardActivity activity;
    /**
     * Taken from the activity in initVariables and used by every fetch task to inflate option
     * rows.
     */
    private LayoutInflater inflater;

    /**
     * Containers for the six groups of option rows, found in initViews and filled by the fetch
     * tasks' onPostExecute.
     */
    private RadioGroup rgrpUnit;
    private RadioGroup rgrpUnitGlucose;
    private RadioGroup rgrpUnitWater;
    private RadioGroup rgrpTimeFormat;
    private RadioGroup rgrpDateFormat;
    private RadioGroup rgrpUnitTemperature;

    /**
     * Row holders per group, in the same order as their options, so a list index is also the
     * option position compared against the selected fields.
     */
    private ArrayList<SettingUnitListItem> unitListItems;
    private ArrayList<SettingUnitListItem> unitListGlucoseItems;
    private ArrayList<SettingUnitListItem> unitListTemperatureItems;
    private ArrayList<SettingUnitListItem> unitListWaterItems;
    private ArrayList<SettingUnitListItem> unitListTimeItems;
    private ArrayList<SettingUnitListItem> unitListDateItems;

    /**
     * Helpers that read and write the temperature and water unit settings; both are created in
     * initVariables with the activity as context.
     */
    private WaterDataHelper waterDataHelper;
    private TemperatureDataHelper temperatureDataHelper;

    /**
     * Current background loaders, kept so loadData and onDestroyView can hand them to
     * destroyAsync.
     */
    private UnitFetchData unitFetchData;
    private GlucoseUnitFetchData glucoseUnitFetchData;
    private TemperatureUnitFetchData temperatureUnitFetchData;
    private WaterUnitFetchData waterUnitFetchData;

    /**
     * Positions checked when the lists were built from stored data; updateUnit treats any
     * different current position as a change to save.
     */
    private int selectedUnitPosition;
    private int selectedGlucoseValuePosition;
    private int selectedTemperatureValuePos;
    private int selectedWaterValuePos;
    private int selectedTimePosition;
    private int selectedDatePosition;
    /**
     * Set to true when a write on exit reports an updated row.
     */
    private boolean needToUploadSync = false;

    /**
     * Returns a new fragment on each call; nothing is passed in, and all state comes from the
     * database.
     */
    public static SettingUnitFragment getInstance() {
        return new SettingUnitFragment();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return layoutInflater.inflate(R.layout.frg_setting_unit, container, false);
    }

    @Override
    public void initVariables() {
        // The cast means this fragment has to be hosted by DashboardActivity, whose toolbar back
        // icon and isCurrentFragment are used later.
        activity = (DashboardActivity) getActivity();
        unitListItems = new ArrayList<>();
        unitListGlucoseItems = new ArrayList<>();
        unitListTemperatureItems = new ArrayList<>();
        unitListWaterItems = new ArrayList<>();
        unitListTimeItems = new ArrayList<>();
        unitListDateItems = new ArrayList<>();
        inflater = LayoutInflater.from(activity);
        temperatureDataHelper = new TemperatureDataHelper(activity);
        waterDataHelper = new WaterDataHelper(activity);
    }

    @Override
    public void postInitViews() {
    }

    @Override
    public void addListeners() {
        // Only the toolbar back icon is wired here; the option rows get their own listeners when
        // the fetch tasks build them.
        activity.ivToolbarBack.setOnClickListener(this);
    }

    @Override
    public void onDestroyView() {
        // All four loaders are handed to destroyAsync before the view goes away, since their
        // onPostExecute adds rows to this view's radio groups.
        destroyAsync(unitFetchData, glucoseUnitFetchData, temperatureUnitFetchData, waterUnitFetchData);
        super.onDestroyView();
    }

    @Override
    public void loadData() {
        // Each loader is passed to destroyAsync before its field is replaced, so a repeated
        // loadData does not leave an older task behind in the field.
        destroyAsync(unitFetchData);
        unitFetchData = new UnitFetchData();
        // THREAD_POOL_EXECUTOR lets the four loaders run side by side rather than one after
        // another on the default serial executor. None of them reads the Boolean argument.
        unitFetchData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);

        destroyAsync(glucoseUnitFetchData);
        glucoseUnitFetchData = new GlucoseUnitFetchData();
        glucoseUnitFetchData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);

        destroyAsync(temperatureUnitFetchData);
        temperatureUnitFetchData = new TemperatureUnitFetchData();
        temperatureUnitFetchData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);

        destroyAsync(waterUnitFetchData);
        waterUnitFetchData = new WaterUnitFetchData();
        waterUnitFetchData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
    }

    @Override
    public void initViews(View rootLayout) {
        // The fetch tasks add rows to these groups without null checks, so these ids have to exist
        // in frg_setting_unit.
        rgrpUnit = rootLayout.findViewById(R.id.rgrpUnit);
        rgrpUnitGlucose = rootLayout.findViewById(R.id.rgrpUnitGlucose);
        rgrpUnitTemperature = rootLayout.findViewById(R.id.rgrpUnitTemperature);
        rgrpUnitWater = rootLayout.findViewById(R.id.rgrpUnitWater);
        rgrpTimeFormat = rootLayout.findViewById(R.id.rgrpTimeFormat);
        rgrpDateFormat = rootLayout.findViewById(R.id.rgrpDateFormat);
    }

    /**
     * Makes pos the only checked row in the given list and copies each button's state into
     * isSelected. For pos 1 in a two-row list, row 0 is unchecked and row 1 checked; a pos outside
     * the list unchecks every row.
     */
    private void changeSelectionOfList(final int pos, ArrayList<SettingUnitListItem> unitListItems) {
        for (int i = 0; i < unitListItems.size(); i++) {
            unitListItems.get(i).rbUnit.setChecked(i == pos);
            unitListItems.get(i).isSelected = unitListItems.get(i).rbUnit.isChecked();
        }
    }

    /**
     * Returns the index of the first checked row. It returns -1 when no row is checked or the list
     * is still empty because its loader has not finished.
     */
    private int getSelectionOfList(ArrayList<SettingUnitListItem> unitListItems) {
        for (int i = 0; i < unitListItems.size(); i++) {
            if (unitListItems.get(i).rbUnit.isChecked()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The back icon belongs to the activity, so the isCurrentFragment check keeps this handler
     * from acting while another fragment is showing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivToolbarBack:
                if (activity.isCurrentFragment(TAG)) {
                    activity.onBackPressed();
                }
                break;
        }
    }

    /**
     * Saves every group whose checked row differs from the loaded one, in this order: settings
     * formats, glucose, temperature, water. A group with no checked row (-1) is skipped, so
     * leaving before a loader finished writes nothing for that group.
     */
    private void updateUnit() {
        // update unit setting
        updateSetting();
        // update glucose unit setting
        int index = getSelectionOfList(unitListGlucoseItems);
        // Example: loaded position 0 (mg_dL) and row 1 now checked; index 1 differs from 0, so row
        // 1's tag, mmol_L, is written.
        if (index != -1 && selectedGlucoseValuePosition != index) {
            Constants.IS_NEW_TASK = true;
            if (updateGlucoseUnit(String.valueOf(unitListGlucoseItems.get(index).rbUnit.getTag())) > 0) {
                Constants.isGlucoseTargetUpdate = true;
                Constants.isGlucoseDataFragmentUpdate = true;
                Constants.isGlucoseGraphNeedToUpdate = true;
                // Queued only after the update reports a row, so the JSON placed in the sync queue
                // already holds the new unit.
                manageHistoryGlucoseUnit();
                needToUploadSync = true;
            }
        }
        // update temperature unit setting
        index = getSelectionOfList(unitListTemperatureItems);
        if (index != -1 && selectedTemperatureValuePos != index) {
            Constants.IS_NEW_TASK = true;
            // Only a successful update raises the graph and data refresh flags and records
            // history; when no row was updated, a temperature settings row is inserted instead.
            if (temperatureDataHelper.updateTemperatureUnit(String.valueOf(unitListTemperatureItems.get(index).rbUnit.getTag())) > 0) {
                Constants.isTemperatureGraphNeedToUpdate = true;
                Constants.isTemperatureDataFragmentUpdate = true;
                temperatureDataHelper.manageHistoryTemperatureUnit();
                needToUploadSync = true;
            } else {
                // This insert path leaves the temperature refresh flags and needToUploadSync
                // untouched.
                temperatureDataHelper.insertTemperatureSetting();
            }
        }
        // update water unit setting
        index = getSelectionOfList(unitListWaterItems);
        if (index != -1 && selectedWaterValuePos != index) {
            Constants.IS_NEW_TASK = true;
            // count is reused. It holds the updated row count, or, after an insert, the value
            // insertWaterSetting returns; either one above zero raises the refresh flags below.
            int count = waterDataHelper.updateWaterUnit(String.valueOf(unitListWaterItems.get(index).rbUnit.getTag()));
            if (count > 0) {
                waterDataHelper.manageHistoryWaterUnit();
                needToUploadSync = true;
            } else {
                count = waterDataHelper.insertWaterSetting();
            }
            // update activity/record page for water unit
            if (count > 0) {
                Constants.isWaterGraphNeedToUpdate = true;
                Constants.isWaterDataFragmentUpdate = true;
            }
        }
    }

    /**
     * Copies the user's whole GlucoseSettings row as JSON into SynchronizationQueue, together with
     * the user id and table name. It opens and closes its own database through DatabaseManager.
     */
    private void manageHistoryGlucoseUnit() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        Cursor cursor = db.rawQuery("Select * from GlucoseSettings Where UserId=" + Constants.USER_ID, null);
        String jsonData = CommonDataHelper.getJSONString(activity, cursor);

        ContentValues contentValues = new ContentValues();
        contentValues.put(GlucoseSettings.USER_ID, Integer.valueOf(Constants.USER_ID));
        contentValues.put(GlucoseSettings.TABLE_NAME, GlucoseSettings.GLUCOSE_SETTINGS_CLASS_NAME);
        contentValues.put(GlucoseSettings.RECORD_DATA, jsonData);
        // RECORD_DATA carries the full row, so the queue entry holds every glucose setting, not
        // just the display unit.
        db.insert("SynchronizationQueue", null, contentValues);

        cursor.close();
        DatabaseManager.getInstance().closeDatabase();
    }

    /**
     * Writes newUnit to the user's GlucoseSettings row and returns the number of rows updated. It
     * returns 0 when the user has no row or anything throws.
     */
    private int updateGlucoseUnit(String newUnit) {
        int count = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            Cursor cursor = db.rawQuery("Select * from GlucoseSettings Where UserId=" + Constants.USER_ID, null);
            if (cursor != null && cursor.moveToFirst()) {
                Date date = new Date();
                // This sets the time zone on the formatter shared through Constants, not on a
                // local copy, so later users of that formatter also format in UTC.
                Constants.DATE_FORMAT_YYYYMMDDTHHMMSS.setTimeZone(TimeZone.getTimeZone("UTC"));
                String tempUpdateSource = cursor.getString(cursor.getColumnIndex(GlucoseSettings.SOURCE));
                // The new source is the app type, version and device id followed by the stored
                // source's tail, starting at GLS, or at GSS when GLS is absent; for stored
                // abcGLS12 the tail is GLS12. With neither marker, indexOf gives -1 and substring
                // throws into the catch, leaving count at 0.
                String existingModuleSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID +
                        tempUpdateSource.substring(tempUpdateSource.indexOf(tempUpdateSource.contains("GLS") ? "GLS" : "GSS"), tempUpdateSource.length());
                ContentValues contentValues = new ContentValues();
                // The global display unit changes in memory before the update runs, so it is set
                // even if the update then matches no row.
                Constants.DisplayUnit = newUnit;
                contentValues.put(GlucoseSettings.DISPLAY_UNIT, newUnit);
                contentValues.put(GlucoseSettings.UPDATED_DATE, Constants.DATE_FORMAT_YYYYMMDDTHHMMSS.format(date));
                contentValues.put(GlucoseSettings.GLOBAL_TIME, Constants.DATE_FORMAT_YYYYMMDDTHHMMSS.format(date));
                contentValues.put(GlucoseSettings.UPDATED_SOURCE, existingModuleSource);
                count = db.update(GlucoseSettings.GLUCOSE_SETTINGS_CLASS_NAME, contentValues, "UserId=" + Constants.USER_ID, null);
            }
            cursor.close();
        } catch (Exception e) {
            App.error(TAG, "updateGlucoseUnit", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        // IS_NEW_TASK is raised whether or not a row changed.
        Constants.IS_NEW_TASK = true;
        return count;
    }

    /**
     * Writes the metric, time and date formats whose escape flag is true to the user's Settings
     * row and returns the updated row count. Each index is read only when its flag is true, so a
     * -1 for a group that is not being saved is never used. Returns 0 without writing when the
     * stored source is empty or shorter than three characters.
     */
    public int updateSettingFormat(int metricUnit, int timeFormat, int dateFormat, boolean unitescape, boolean timeEscape, boolean dateFormatEscape) {
        int count = 0;
        String metricFormat = "";
        String timeValue = "";
        String dateValue = "";
        SQLiteDatabase db = null;
        Cursor cursor = null;
        if (unitescape)
            metricFormat = String.valueOf(unitListItems.get(metricUnit).rbUnit.getTag());
        if (timeEscape)
            timeValue = String.valueOf(unitListTimeItems.get(timeFormat).rbUnit.getTag());
        if (dateFormatEscape)
            dateValue = String.valueOf(unitListDateItems.get(dateFormat).rbUnit.getTag());

        // Records whether this save includes the metric format; it is set even if the write later
        // fails.
        Constants.isFromDistanceUnit = unitescape;
        try {
            db = DatabaseManager.getInstance().openDatabase();
            cursor = db.rawQuery("Select * from Settings Where UserId=" + Constants.USER_ID, null);
            Date date = new Date();
            // Both formatters use the same pattern. sdf is switched to UTC for GLOBAL_TIME, while
            // sdfUpdate keeps the default zone for UPDATED_DATE, so the two columns differ by the
            // device's offset.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Constants.getLocale());
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            // With no Settings row for the user, nothing is updated and count stays 0.
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                String tempUpdateSource = cursor.getString(cursor.getColumnIndex(Settings.SOURCE));
                if (!TextUtils.isEmpty(tempUpdateSource) && tempUpdateSource.length() >= 3) {
                    // Keeps the stored source from SET onward, behind the current app and device
                    // prefix; for stored abcSET5 the result ends in SET5. Without SET in the
                    // source, indexOf gives -1 and substring throws into the catch below.
                    String existingModuleSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID +
                            tempUpdateSource.substring(tempUpdateSource.indexOf("SET"), tempUpdateSource.length());
                    ContentValues contentValues = new ContentValues();
                    if (unitescape) {
                        // isMetricUnit and isActivityGraphNeedToUpdate become true only when the
                        // new format differs from the stored one; choosing the stored value again
                        // sets both to false.
                        if (!cursor.getString(cursor.getColumnIndex(Settings.METRIC_FORMAT)).equals(metricFormat)) {
                            Constants.isMetricUnit = true;
                            Constants.isActivityGraphNeedToUpdate = true;
                        } else {
                            Constants.isMetricUnit = false;
                            Constants.isActivityGraphNeedToUpdate = false;
                        }
                        Constants.METRIC_FORMAT = metricFormat;
                        contentValues.put(Settings.METRIC_FORMAT, metricFormat);
                    }
                    if (timeEscape) {
                        Constants.TIME_FORMAT = timeValue;
                        // TIME_FORMAT is assigned before setTimeFormats is called, because that
                        // call receives no value of its own.
                        HMBaseViewBindingActivity.setTimeFormats();
                        contentValues.put(Settings.TIME_FORMAT, timeValue);
                    }
                    if (dateFormatEscape) {
                        // The date value is handed straight to setDateFormats; no Constants field
                        // is assigned here, unlike for time.
                        HMBaseViewBindingActivity.setDateFormats(dateValue);
                        contentValues.put(Settings.DATE_FORMAT, dateValue);
                    }
                    SimpleDateFormat sdfUpdate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Constants.getLocale());
                    contentValues.put(Settings.UPDATED_DATE, sdfUpdate.format(date));
                    contentValues.put(Settings.GLOBAL_TIME, sdf.format(date));
                    contentValues.put(Settings.UPDATED_SOURCE, existingModuleSource);
                    count = db.update(Settings.SETTINGS_CLASS_NAME, contentValues, "UserId=" + Constants.USER_ID, null);
                } else {
                    log.info(TAG + " updateMetricFormat source is empty or not valid");
                    // This early return skips manageHistoryUnit and the IS_NEW_TASK flag, but the
                    // finally block still closes the cursor and the database.
                    return 0;
                }

            }
            cursor.close();
            // The open database is passed in, so the row is queued inside this method's own open
            // and close. This runs even when no Settings row existed and count is 0.
            manageHistoryUnit(db);
        } catch (Exception e) {
            log.error(TAG + " updateMetricFormat- error:" + e.getMessage(), e);
            App.error(TAG, "updateMetricFormat", e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (db != null)
                DatabaseManager.getInstance().closeDatabase();
        }
        Constants.IS_NEW_TASK = true;
        return count;
    }

    /**
     * Serializes the user's Settings row to JSON and inserts it into SynchronizationQueue. With a
     * non-null db, the caller's connection is used and left open; with null, this method opens one
     * and closes it in finally. Errors are logged, not rethrown, so a failed queue insert does not
     * change the caller's count.
     */
    private void manageHistoryUnit(SQLiteDatabase db) {
        Cursor cursor = null;
        try {
            // reuse the caller's database if given, otherwise open (and later close) our own
            SQLiteDatabase database = db != null ? db : DatabaseManager.getInstance().openDatabase();
            cursor = database.rawQuery("Select * from Settings Where UserId=" + Constants.USER_ID, null);
            String jsonData = CommonDataHelper.getJSONString(activity, cursor);
            ContentValues contentValues = new ContentValues();
            contentValues.put(Settings.USER_ID, Integer.valueOf(Constants.USER_ID));
            contentValues.put(Settings.TABLE_NAME, Settings.SETTINGS_CLASS_NAME);
            contentValues.put(Settings.RECORD_DATA, jsonData);
            database.insert("SynchronizationQueue", null, contentValues);
            cursor.close();
        } catch (Exception e) {
            log.error(TAG + " manageHistoryUnit error:" + e.getMessage(), e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
            if (db == null)
                DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Compares the metric, time and date selections with the loaded positions and calls
     * updateSettingFormat once, with one flag per group. Example: loaded unit 0, time 1, date 0
     * and current unit 1, time 1, date 0 give flags true, false, false, so only the metric format
     * and the timestamps are written.
     */
    private void updateSetting() {
        int indexUnit = getSelectionOfList(unitListItems);
        int indexTime = getSelectionOfList(unitListTimeItems);
        int indexDate = getSelectionOfList(unitListDateItems);
        if ((indexUnit != -1 && selectedUnitPosition != indexUnit)
                || (indexTime != -1 && selectedTimePosition != indexTime) || (indexDate != -1 && selectedDatePosition != indexDate)) {
            int count = updateSettingFormat(indexUnit, indexTime, indexDate, indexUnit != -1 && selectedUnitPosition != indexUnit,
                    indexTime != -1 && selectedTimePosition != indexTime, indexDate != -1 && selectedDatePosition != indexDate);
            if (count > 0) {
                needToUploadSync = true;
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // Settings are saved before the base class handles back, so the write happens while this
        // fragment and its row lists are still alive.
        updateUnit();
        return super.onBackPressed();
    }

    /**
     * Holder for one option row: its inflated label, its radio button and its index. Although it
     * extends View, this object is never added to a layout; the inflated row is what goes into the
     * RadioGroup.
     */
    private class SettingUnitListItem extends View {

        HMTextView tvUnitLabel;
        HMRadioButton rbUnit;
        boolean isSelected;
        int position;

        public SettingUnitListItem(Context context) {
            super(context);
        }

        /**
         * A click calls changeSelectionOfList for this row's own list, and that call is what keeps
         * a single row checked in the group.
         */
        void setRadioButtonClickListener(final int pos, final ArrayList<SettingUnitListItem> unitListItems) {
            rbUnit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    changeSelectionOfList(pos, unitListItems);
                }
            });
        }

    }

    /**
     * Loads the stored metric, time and date formats from Settings and three option lists from
     * LookupDetails in the background, then builds the three radio groups on the UI thread. The
     * lists are created in onPreExecute, on the UI thread, before doInBackground fills them.
     */
    private class UnitFetchData extends AsyncTask<Boolean, Void, Void> {

        private ArrayList<String> values;
        private ArrayList<String> ids;
        private ArrayList<String> valuesTimes;
        private ArrayList<String> idsTimes;
        private ArrayList<String> valuesDates;
        private ArrayList<String> idsDates;
        /**
         * Stored values default to an empty string. When no Settings row exists, no option id
         * matches and the fallbacks in onPostExecute apply.
         */
        private String unitSettingValue;

        private String timeSettingValue;
        private String dateSettingValue;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            values = new ArrayList<String>();
            ids = new ArrayList<String>();
            unitSettingValue = "";


            valuesTimes = new ArrayList<String>();
            idsTimes = new ArrayList<String>();
            timeSettingValue = "";


            valuesDates = new ArrayList<String>();
            idsDates = new ArrayList<String>();
            dateSettingValue = "";
        }

        @Override
        protected Void doInBackground(Boolean... args) {
            SQLiteDatabase db = null;

            Cursor cursor = null;
            try {
                db = DatabaseManager.getInstance().openDatabase();
                // Only the first Settings row for the user is read; without one, the three stored
                // values stay empty.
                cursor = db.rawQuery("Select " + Settings.METRIC_FORMAT + ", " + Settings.TIME_FORMAT + ", " + Settings.DATE_FORMAT + " From Settings"
                        + " where UserId=" + Constants.USER_ID, null);
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        unitSettingValue = cursor.getString(cursor.getColumnIndex(Settings.METRIC_FORMAT));
                        timeSettingValue = cursor.getString(cursor.getColumnIndex(Settings.TIME_FORMAT));
                        dateSettingValue = cursor.getString(cursor.getColumnIndex(Settings.DATE_FORMAT));
                    }
                    cursor.close();
                }


                // Options come back in Sequence order for the current language, so list position
                // follows Sequence. This first query fills the metric list, and the next two fill
                // the time and date lists. Each row's display text becomes a label, and its value
                // becomes the radio tag that is later saved.
                cursor = db.query(LookupDetails.LOOK_UP_DETAILS_CLASSNAME, new String[]{LookupDetails.VALUE, LookupDetails.DISPLAY_TEXT},
                        "LookupMasterId=6 AND UPPER(Culture)=UPPER('" + Constants.LANGUAGE + "')", null, null, null, "Sequence ASC");
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        for (int i = 0; i < cursor.getCount(); i++) {
                            values.add(cursor.getString(cursor.getColumnIndex(LookupDetails.DISPLAY_TEXT)));
                            ids.add(cursor.getString(cursor.getColumnIndex(LookupDetails.VALUE)));
                            cursor.moveToNext();
                        }
                    }
                    cursor.close();
                }


                cursor = db.query(LookupDetails.LOOK_UP_DETAILS_CLASSNAME, new String[]{LookupDetails.VALUE, LookupDetails.DISPLAY_TEXT},
                        "LookupMasterId=5 AND UPPER(Culture)=UPPER('" + Constants.LANGUAGE + "')", null, null, null, "Sequence ASC");
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        for (int i = 0; i < cursor.getCount(); i++) {
                            valuesTimes.add(cursor.getString(cursor.getColumnIndex(LookupDetails.DISPLAY_TEXT)));
                            idsTimes.add(cursor.getString(cursor.getColumnIndex(LookupDetails.VALUE)));
                            cursor.moveToNext();
                        }
                    }
                    cursor.close();
                }


                cursor = db.query(LookupDetails.LOOK_UP_DETAILS_CLASSNAME, new String[]{LookupDetails.VALUE, LookupDetails.DISPLAY_TEXT},
                        "LookupMasterId=4 AND UPPER(Culture)=UPPER('" + Constants.LANGUAGE + "')", null, null, null, "Sequence ASC");
                if (cursor != null) {
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        for (int i = 0; i < cursor.getCount(); i++) {
                            valuesDates.add(cursor.getString(cursor.getColumnIndex(LookupDetails.DISPLAY_TEXT)));
                            idsDates.add(cursor.getString(cursor.getColumnIndex(LookupDetails.VALUE)));
                            cursor.moveToNext();
                        }
                    }
                    cursor.close();
                }

            } catch (Exception e) {
                // An error in any query skips the queries after it; onPostExecute still runs with
                // whatever lists were filled.
                log.error(TAG + " UnitFetchData - doInBackground error:" + e.getMessage(), e);
            } finally {
                if (cursor != null && !cursor.isClosed())
                    cursor.close();
                if (db != null)
                    DatabaseManager.getInstance().closeDatabase();
            }
            return null;
        }

        /**
         * Runs on the UI thread and builds each group the same way. It inflates a row, labels it,
         * tags it with the option id, adds it to the group, and notes which index matches the
         * stored value.
         */
        @Override
        protected void onPostExecute(Void result) {
            // The metric format falls back to the first option when the stored value matches none.
            selectedUnitPosition = 0;
            unitListItems.clear();

            for (int i = 0; i < values.size(); i++) {
                SettingUnitListItem settingUnitListItem = new SettingUnitListItem(activity);
                View unitInflateView = inflater.inflate(R.layout.frg_setting_custom_list, null);
                settingUnitListItem.tvUnitLabel = unitInflateView.findViewById(R.id.tvUnit);
                settingUnitListItem.rbUnit = unitInflateView.findViewById(R.id.rdUnit);
                settingUnitListItem.tvUnitLabel.setText(values.get(i));
                settingUnitListItem.rbUnit.setTag(ids.get(i));
                settingUnitListItem.position = i;
                settingUnitListItem.isSelected = false;
                settingUnitListItem.rbUnit.setChecked(settingUnitListItem.isSelected);
                // The list is passed while it is still being filled; this works because the
                // listener reads it only on a later click.
                settingUnitListItem.setRadioButtonClickListener(i, unitListItems);
                rgrpUnit.addView(unitInflateView);
                if (!TextUtils.isEmpty(unitSettingValue) && unitSettingValue.equals(ids.get(i))) {
                    selectedUnitPosition = i;
                }
                unitListItems.add(settingUnitListItem);
            }

            // The size checks keep an empty lookup result from indexing into an empty list.
            if (selectedUnitPosition < unitListItems.size() && unitListItems.size() > 0) {
                unitListItems.get(selectedUnitPosition).isSelected = true;
                unitListItems.get(selectedUnitPosition).rbUnit.setChecked(true);
            }


            // For time and date, -1 marks "no match yet", so the selection can fall back to the
            // in-memory format in Constants and then to the first option.
            selectedTimePosition = -1;

            unitListTimeItems.clear();

            for (int i = 0; i < valuesTimes.size(); i++) {
                SettingUnitListItem settingUnitListItem = new SettingUnitListItem(activity);
                View unitInflateView = inflater.inflate(R.layout.frg_setting_custom_list, null);
                settingUnitListItem.tvUnitLabel = unitInflateView.findViewById(R.id.tvUnit);
                settingUnitListItem.rbUnit = unitInflateView.findViewById(R.id.rdUnit);
                settingUnitListItem.tvUnitLabel.setText(valuesTimes.get(i));
                settingUnitListItem.rbUnit.setTag(idsTimes.get(i));
                settingUnitListItem.position = i;
                settingUnitListItem.isSelected = false;
                settingUnitListItem.rbUnit.setChecked(settingUnitListItem.isSelected);
                settingUnitListItem.setRadioButtonClickListener(i, unitListTimeItems);
                rgrpTimeFormat.addView(unitInflateView);
                if (!TextUtils.isEmpty(timeSettingValue) && timeSettingValue.equals(idsTimes.get(i))) {
                    selectedTimePosition = i;
                }
                unitListTimeItems.add(settingUnitListItem);
            }


            // Without a stored match, the row whose tag equals Constants.TIME_FORMAT is checked.
            // The loop does not stop early, so if several tags match, the last one wins; with no
            // match, position 0 is used.
            if (selectedTimePosition == -1) {
                for (int i = 0; i < unitListTimeItems.size(); i++) {
                    if (!TextUtils.isEmpty(Constants.TIME_FORMAT) && Constants.TIME_FORMAT.equals(unitListTimeItems.get(i).rbUnit.getTag())) {
                        selectedTimePosition = i;
                    }
                }
                if (selectedTimePosition == -1) {
                    selectedTimePosition = 0;
                }
            }

            if (selectedTimePosition < unitListTimeItems.size() && unitListTimeItems.size() > 0) {
                unitListTimeItems.get(selectedTimePosition).isSelected = true;
                unitListTimeItems.get(selectedTimePosition).rbUnit.setChecked(true);
            }


            selectedDatePosition = -1;

            unitListDateItems.clear();

            for (int i = 0; i < valuesDates.size(); i++) {
                SettingUnitListItem settingUnitListItem = new SettingUnitListItem(activity);
                View unitInflateView = inflater.inflate(R.layout.frg_setting_custom_list, null);
                settingUnitListItem.tvUnitLabel = unitInflateView.findViewById(R.id.tvUnit);
                settingUnitListItem.rbUnit = unitInflateView.findViewById(R.id.rdUnit);
                settingUnitListItem.tvUnitLabel.setText(valuesDates.get(i));
                settingUnitListItem.rbUnit.setTag(idsDates.get(i));
                settingUnitListItem.position = i;
                settingUnitListItem.isSelected = false;
                settingUnitListItem.rbUnit.setChecked(settingUnitListItem.isSelected);
                settingUnitListItem.setRadioButtonClickListener(i, unitListDateItems);
                rgrpDateFormat.addView(unitInflateView);
                if (!TextUtils.isEmpty(dateSettingValue) && dateSettingValue.equals(idsDates.get(i))) {
                    selectedDatePosition = i;
                }
                unitListDateItems.add(settingUnitListItem);
            }

            // Same fallback as for time, using Constants.DATE_FORMAT.
            if (selectedDatePosition == -1) {
                for (int i = 0; i < unitListDateItems.size(); i++) {
                    if (!TextUtils.isEmpty(Constants.DATE_FORMAT) && Constants.DATE_FORMAT.equals(unitListDateItems.get(i).rbUnit.getTag())) {
                        selectedDatePosition = i;
                    }
                }
                if (selectedDatePosition == -1) {
                    selectedDatePosition = 0;
                }
            }

            if (selectedDatePosition < unitListDateItems.size() && unitListDateItems.size() > 0) {
                unitListDateItems.get(selectedDatePosition).isSelected = true;
                unitListDateItems.get(selectedDatePosition).rbUnit.setChecked(true);
            }


        }

    }


    /**
     * Offers the two fixed glucose units, mg_dL and mmol_L, and checks the one stored in
     * GlucoseSettings.
     */
    private class GlucoseUnitFetchData extends AsyncTask<Boolean, Void, Void> {

        private ArrayList<String> values;
        private ArrayList<String> ids;

        @Override
        protected Void doInBackground(Boolean... args) {
            // This field is written on the worker thread and read in onPostExecute. It stays 0
            // (mg_dL) when the user has no GlucoseSettings row.
            selectedGlucoseValuePosition = 0;
            String unitSettingValue = "";
            values = new ArrayList<String>();
            ids = new ArrayList<String>();

            // getResources is called from the background thread, so the fragment has to be
            // attached when this runs.
            values.add(getResources().getString(R.string.SettingUnit_lbl_Mgdl));
            ids.add("mg_dL");
            values.add(getResources().getString(R.string.SettingUnit_lbl_Mmol));
            ids.add("mmol_L");

            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            Cursor cursor = db.rawQuery("Select * From GlucoseSettings where UserId=" + Constants.USER_ID, null);
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // Any stored value other than mg_dL, compared ignoring case and including
                    // null, selects position 1.
                    unitSettingValue = cursor.getString(cursor.getColumnIndex(GlucoseSettings.DISPLAY_UNIT));
                    // position 0 is mg/dL, position 1 is mmol/L
                    selectedGlucoseValuePosition = "mg_dL".equalsIgnoreCase(unitSettingValue) ? 0 : 1;
                }
                cursor.close();
            }
            DatabaseManager.getInstance().closeDatabase();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            unitListGlucoseItems.clear();

            for (int i = 0; i < values.size(); i++) {
                SettingUnitListItem settingUnitListItem = new SettingUnitListItem(activity);
                View unitInflateView = inflater.inflate(R.layout.frg_setting_custom_list, null);
                settingUnitListItem.tvUnitLabel = unitInflateView.findViewById(R.id.tvUnit);
                settingUnitListItem.rbUnit = unitInflateView.findViewById(R.id.rdUnit);
                settingUnitListItem.tvUnitLabel.setText(values.get(i));
                settingUnitListItem.rbUnit.setTag(ids.get(i));
                settingUnitListItem.position = i;
                settingUnitListItem.isSelected = false;
                settingUnitListItem.rbUnit.setChecked(settingUnitListItem.isSelected);
                settingUnitListItem.setRadioButtonClickListener(i, unitListGlucoseItems);
                rgrpUnitGlucose.addView(unitInflateView);

                unitListGlucoseItems.add(settingUnitListItem);
            }
            // Both glucose lists always have two rows, so this check only guards against a
            // position outside 0 and 1.
            if (selectedGlucoseValuePosition < unitListGlucoseItems.size()) {
                unitListGlucoseItems.get(selectedGlucoseValuePosition).isSelected = true;
                unitListGlucoseItems.get(selectedGlucoseValuePosition).rbUnit.setChecked(true);
            }

        }

    }

    /**
     * Offers Fahrenheit and Celsius and checks the unit returned by temperatureDataHelper.
     */
    private class TemperatureUnitFetchData extends HMAsyncTask<Boolean, Void, Void> {

        private ArrayList<String> values;
        private ArrayList<String> ids;

        @Override
        protected Void doInBackground(Boolean... args) {
            String unitSettingValue;
            selectedTemperatureValuePos = 0;
            values = new ArrayList<>();
            ids = new ArrayList<>();

            values.add(getResources().getString(R.string.Common_lbl_UnitFahrenheit));
            ids.add("Fahrenheit");
            values.add(getResources().getString(R.string.Common_lbl_UnitCelsius));
            ids.add("Celsius");

            unitSettingValue = temperatureDataHelper.getTemperatureUnit();
            // The enum values serve as list indexes, so they have to match the order of the two
            // rows above: Fahrenheit first, Celsius second. Any stored value other than
            // Fahrenheit, ignoring case, selects the Celsius value.
            selectedTemperatureValuePos = "Fahrenheit".equalsIgnoreCase(unitSettingValue) ?
                    Enumeration.TemperatureUnit.Fahrenheit.getValue() : Enumeration.TemperatureUnit.Celsius.getValue();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            unitListTemperatureItems.clear();

            for (int i = 0; i < values.size(); i++) {
                SettingUnitListItem settingUnitListItem = new SettingUnitListItem(activity);
                View unitInflateView = inflater.inflate(R.layout.frg_setting_custom_list, null);
                settingUnitListItem.tvUnitLabel = unitInflateView.findViewById(R.id.tvUnit);
                settingUnitListItem.rbUnit = unitInflateView.findViewById(R.id.rdUnit);
                settingUnitListItem.tvUnitLabel.setText(values.get(i));
                settingUnitListItem.rbUnit.setTag(ids.get(i));
                settingUnitListItem.position = i;
                settingUnitListItem.isSelected = false;
                settingUnitListItem.rbUnit.setChecked(settingUnitListItem.isSelected);
                settingUnitListItem.setRadioButtonClickListener(i, unitListTemperatureItems);
                rgrpUnitTemperature.addView(unitInflateView);
                unitListTemperatureItems.add(settingUnitListItem);
            }
            // If an enum value were not below the list size, no row would be checked; updateUnit
            // would then get -1 and skip the temperature group.
            if (selectedTemperatureValuePos < unitListTemperatureItems.size()) {
                unitListTemperatureItems.get(selectedTemperatureValuePos).isSelected = true;
                unitListTemperatureItems.get(selectedTemperatureValuePos).rbUnit.setChecked(true);
            }

        }

    }

    /**
     * Offers Liter and fl.oz and checks the unit returned by waterDataHelper.
     */
    private class WaterUnitFetchData extends HMAsyncTask<Boolean, Void, Void> {

        private ArrayList<String> values;
        private ArrayList<String> ids;

        @Override
        protected Void doInBackground(Boolean... args) {
            String unitSettingValue;
            selectedWaterValuePos = 0;
            values = new ArrayList<>();
            ids = new ArrayList<>();

            values.add(getResources().getString(R.string.Common_lbl_UnitLiter));
            ids.add("Liter");
            values.add(getResources().getString(R.string.Common_lbl_UnitFlOz));
            ids.add("fl.oz");

            unitSettingValue = waterDataHelper.getWaterUnit();
            // As with temperature, the enum values serve as indexes and have to match the row
            // order: Liter first, fl.oz second. Anything but Liter, ignoring case, selects fl.oz.
            selectedWaterValuePos = "Liter".equalsIgnoreCase(unitSettingValue) ? Enumeration.WaterUnit.Liter.getValue() : Enumeration.WaterUnit.fl_oz.getValue();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {

            unitListWaterItems.clear();

            for (int i = 0; i < values.size(); i++) {
                SettingUnitListItem settingUnitListItem = new SettingUnitListItem(activity);
                View unitInflateView = inflater.inflate(R.layout.frg_setting_custom_list, null);
                settingUnitListItem.tvUnitLabel = unitInflateView.findViewById(R.id.tvUnit);
                settingUnitListItem.rbUnit = unitInflateView.findViewById(R.id.rdUnit);
                settingUnitListItem.tvUnitLabel.setText(values.get(i));
                settingUnitListItem.rbUnit.setTag(ids.get(i));
                settingUnitListItem.position = i;
                settingUnitListItem.isSelected = false;
                settingUnitListItem.rbUnit.setChecked(settingUnitListItem.isSelected);
                settingUnitListItem.setRadioButtonClickListener(i, unitListWaterItems);
                rgrpUnitWater.addView(unitInflateView);

                unitListWaterItems.add(settingUnitListItem);
            }
            // If the enum value is out of range, no water row is checked, and updateUnit skips the
            // water group on exit.
            if (selectedWaterValuePos < unitListWaterItems.size()) {
                unitListWaterItems.get(selectedWaterValuePos).isSelected = true;
                unitListWaterItems.get(selectedWaterValuePos).rbUnit.setChecked(true);
            }

        }

    }


}
