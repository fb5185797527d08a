/*
 * Shows a list of diary categories, each with a switch, and saves the user's choices as a JSON
 * filter-settings row in the database. During setup, getFilterPref loads the stored Filters for
 * the user, or inserts a default row when the user has none. prepareCategoryList then turns each
 * flag into a CategoryData row. The adapter receives both that list and the same Filters object
 * and changes them in place as switches are clicked. On back press, setFilterDiary copies each
 * row's state back into Filters by matching its label, setFilterPref writes the JSON back for the
 * user, and static flags tell other screens to refresh.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.diary.fragment;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.DiaryFilterSettingsClass;
import com.obbetia.connect.healthmanager.core.json.Filters;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.DiaryDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;

public class DiaryFilterFragment extends HMBaseViewBindingFragment implements View.OnClickListener {

    public static final String TAG = "DiaryFilterFragment";
    private DashboardActivity activity;
    private RecyclerView rvFilterData;
    /**
     * Rows in display order. The same list instance is handed to the adapter, so a switch toggled
     * there changes these objects, and setFilterDiary reads them back from here.
     */
    private ArrayList<CategoryData> dairyCategories;
    /**
     * This instance is shared with the adapter, which changes it directly on each toggle. It is
     * persisted on back press.
     */
    private Filters filters;
    private DiaryDataHelper diaryDataHelper;
    private DiaryFilterListAdapter adapterRvFilterData;
    private boolean isUpdateRecord;

    public static DiaryFilterFragment getInstance() {
        return new DiaryFilterFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.diary_filter_menu_fragment, container, false /* attachToRoot */);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void initVariables() {
        // The cast requires the host activity to be a DashboardActivity; any other host throws
        // ClassCastException here.
        this.activity = (DashboardActivity) getActivity();
        dairyCategories = new ArrayList<>();
        // The helper must exist before getFilterPref runs, because that method queries it.
        diaryDataHelper = new DiaryDataHelper(activity);
        // The field ends up holding the object getFilterPref returns, not the default instance it
        // builds internally.
        filters = getFilterPref();
    }

    @Override
    public void initViews(View view) {
        rvFilterData = (RecyclerView) findViewById(R.id.rvFilterData);
    }

    @Override
    public void postInitViews() {
        // This must run before the adapter is built so the list is already filled. It reads the
        // filters set in initVariables, so initVariables must have run first.
        prepareCategoryList();
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        rvFilterData.setLayoutManager(layoutManager);
        adapterRvFilterData = new DiaryFilterListAdapter(activity, dairyCategories, filters);
        rvFilterData.setAdapter(adapterRvFilterData);
    }

    @Override
    public void addListeners() {
        // The back icon belongs to the activity's toolbar, so this fragment registers itself on
        // it.
        activity.ivToolbarBack.setOnClickListener(this);
    }

    @Override
    public void loadData() {
    }

    @Override
    public boolean onBackPressed() {
        // Settings are saved only while this fragment is on top, so a back press handled here
        // while another fragment shows does not overwrite them.
        if (activity.isCurrentFragment(TAG)) {
            setFilterDiary();
            // These flags are set only after saving, so the overview list reloads with the new
            // filter already stored.
            Constants.isBackpressed = true;
            Constants.isAS87Backpressed = true;
            DiaryOverviewFragment.requireToRefreshList = true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivToolbarBack:
                // This goes through the activity's back handling so the same save path in
                // onBackPressed runs for both the icon and the system back button.
                if (activity.isCurrentFragment(TAG)) {
                    activity.onBackPressed();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Method to prepare diary category list data from filter pref.
     */
    public void prepareCategoryList() {
        // Adds thirteen rows in a fixed order, with HbA1c last and medication second to last. Each
        // switch starts from the matching Filters flag. The label text is the only key that later
        // links a row back to its flag, so every label must stay distinct.
        CategoryData weightData = new CategoryData();
        weightData.setIcon(R.drawable.ico_weight);
        weightData.setCategory_name(getString(R.string.DiaryFilter_lbl_Weight));
        weightData.setSelected(filters.isScale());
        dairyCategories.add(weightData);

        CategoryData temperatureData = new CategoryData();
        temperatureData.setIcon(R.drawable.ico_temp);
        temperatureData.setCategory_name(getString(R.string.Common_lbl_Temperature));
        temperatureData.setSelected(filters.isTemperature());
        dairyCategories.add(temperatureData);

        CategoryData pulseFrequencyData = new CategoryData();
        pulseFrequencyData.setIcon(R.drawable.ico_pulse);
        pulseFrequencyData.setCategory_name(getString(R.string.DiaryFilter_lbl_Pulse));
        pulseFrequencyData.setSelected(filters.isPulseArea());
        dairyCategories.add(pulseFrequencyData);

        CategoryData sleepData = new CategoryData();
        sleepData.setIcon(R.drawable.ico_sleep);
        sleepData.setCategory_name(getString(R.string.DiaryFilter_lbl_Sleep));
        sleepData.setSelected(filters.isSleep());
        dairyCategories.add(sleepData);

        CategoryData activityData = new CategoryData();
        activityData.setIcon(R.drawable.ico_activity);
        activityData.setCategory_name(getString(R.string.DiaryFilter_lbl_Activity));
        activityData.setSelected(filters.isActivity());
        dairyCategories.add(activityData);

        CategoryData bloodPressureData = new CategoryData();
        bloodPressureData.setIcon(R.drawable.ico_bloodpressure);
        bloodPressureData.setCategory_name(getString(R.string.DiaryFilter_lbl_BloodPressure));
        bloodPressureData.setSelected(filters.isBloodPressure());
        dairyCategories.add(bloodPressureData);

        CategoryData ecgData = new CategoryData();
        ecgData.setIcon(R.drawable.ico_ecg);
        ecgData.setCategory_name(getString(R.string.DairyFilter_lbl_ECG));
        ecgData.setSelected(filters.isEcg());
        dairyCategories.add(ecgData);

        CategoryData oxiPulseData = new CategoryData();
        oxiPulseData.setIcon(R.drawable.ico_oximeter);
        oxiPulseData.setCategory_name(getString(R.string.Common_lbl_PulseOximeter));
        oxiPulseData.setSelected(filters.isPulseOxi());
        dairyCategories.add(oxiPulseData);

        CategoryData bloodGlucoseData = new CategoryData();
        bloodGlucoseData.setIcon(R.drawable.ico_bloodglucose);
        bloodGlucoseData.setCategory_name(getString(R.string.Diary_lbl_Glucose));
        bloodGlucoseData.setSelected(filters.isGlucose());
        dairyCategories.add(bloodGlucoseData);

        CategoryData waterIntakeData = new CategoryData();
        waterIntakeData.setIcon(R.drawable.ico_water);
        waterIntakeData.setCategory_name(getString(R.string.DiaryFilter_lbl_Water));
        waterIntakeData.setSelected(filters.isWater());
        dairyCategories.add(waterIntakeData);

        CategoryData commentData = new CategoryData();
        commentData.setIcon(R.drawable.ico_comment);
        commentData.setCategory_name(getString(R.string.DiaryFilter_lbl_Comment));
        commentData.setSelected(filters.isComment());
        dairyCategories.add(commentData);

        CategoryData medData = new CategoryData();
        medData.setIcon(R.drawable.ico_med);
        medData.setCategory_name(getResources().getString(R.string.DiaryFilter_lbl_Medication));
        medData.setSelected(filters.isMedication());
        dairyCategories.add(medData);

        CategoryData hba1cData = new CategoryData();
        hba1cData.setIcon(R.drawable.ico_hba1c3);
        hba1cData.setCategory_name(getString(R.string.Diary_lbl_hBA1c));
        hba1cData.setSelected(filters.ishBA1c());
        dairyCategories.add(hba1cData);
    }

    /**
     * Method to fetch data of filter setting.
     *
     * @return a {@code Filters} class instance, {@code Filters}
     */
    public Filters getFilterPref() {
        // The default has hBA1c off; the other flags keep whatever defaults Filters itself gives
        // them.
        Gson gson = new Gson();
        filters = new Filters();
        filters.sethBA1c(false);

        // The returned count is used here only to test whether the user already has a settings
        // row.
        int size = diaryDataHelper.getUserFilterSetting(Constants.USER_ID);

        if (size > 0) {
            // Only the first row is read, and the element is cast to DiaryFilterSettingsClass.
            ArrayList<?> diaryFilterSettingsClassesResultArray = diaryDataHelper.getFilterSettingsData(Constants.USER_ID);
            DiaryFilterSettingsClass diaryFilterSettingsClassesResult = (DiaryFilterSettingsClass) diaryFilterSettingsClassesResultArray.get(0);
            String filterSettingData = diaryFilterSettingsClassesResult.getDiaryFilterSetting();
            // The stored JSON is parsed into a new Filters instance, so its flags reflect what was
            // last saved.
            return gson.fromJson(filterSettingData, Filters.class);
        } else {

            // On first use the defaults are stored as the user's row, which lets setFilterPref
            // update that row later.
            insertFilterSettings(gson.toJson(filters));
            // This returns a JSON round-tripped copy, not the object that was just serialized.
            return gson.fromJson(gson.toJson(filters), Filters.class);
        }
    }

    /**
     * Method to insert filter settings data into database.
     *
     * @param filterSettings - a {@code String} object of filter settings json string
     */
    public void insertFilterSettings(String filterSettings) {
        ContentValues contentValues = new ContentValues();
        // Two timestamps are taken from the current time: a local creation time and a UTC global
        // time, each in its own format constant.
        String createdDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(new Date());
        String globalTime = Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(new Date());
        // Source joins the app type and version, the device id, the marker DIF and a record number
        // computed from 0.
        String source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "DIF" + Utilities.getRecordNumber(0);
        contentValues.put("UserId", Constants.USER_ID);
        contentValues.put("CreatedDate", createdDate);
        contentValues.put("GlobalTime", globalTime);
        contentValues.put("DiaryFilterSetting", filterSettings);
        contentValues.put("Source", source);
        // The update fields start empty because this is a newly created row.
        contentValues.put("UpdatedDate", "");
        contentValues.put("Source", source);
        contentValues.put("UpdatedSource", "");
        diaryDataHelper.insertDairyFilterSettings(contentValues);
    }

    /**
     * Method to update filter settings data into database.
     *
     * @param filters - a {@code Filters} instance holding the filter settings
     */
    public void setFilterPref(Filters filters) {
        Gson gson = new Gson();
        ContentValues contentValues = new ContentValues();
        String createdDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(new Date());
        String globalTime = Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(new Date());
        // UpdatedDate uses a date-only format, unlike the full timestamp in CreatedDate.
        String updatedDate = Constants.DATE_FORMAT_YYYYMMDD.format(new Date());
        // The record number here comes from the table's current max value, whereas the insert path
        // passes 0.
        int max = diaryDataHelper.getDairyFilterMaxValue();
        String source = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "DIF" + Utilities.getRecordNumber(max);
        // updatedSource keeps everything from the first DIF onward and puts the app and device
        // parts in front again. For example, if source is P + D + "DIF" + N and neither P nor D
        // contains DIF, then updatedSource equals source.
        String updatedSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + source.substring(source.indexOf("DIF"), source.length());
        contentValues.put("UserId", Constants.USER_ID);
        contentValues.put("CreatedDate", createdDate);
        contentValues.put("GlobalTime", globalTime);
        contentValues.put("DiaryFilterSetting", gson.toJson(filters));
        contentValues.put("UpdatedDate", updatedDate);
        contentValues.put("UpdatedSource", updatedSource);
        // This updates the user's existing row. CreatedDate and GlobalTime are rewritten too, and
        // Source is not among the updated values.
        diaryDataHelper.updateDairyFilterSettings(Constants.USER_ID, contentValues);
    }

    /**
     * Method to set the selected filter into a {@code Filters} class instance.
     */
    private void setFilterDiary() {
        // This writes into the same shared Filters object the adapter already changed, re-applying
        // each row's final state, including rows the HbA1c switch cleared without touching
        // Filters.
        Filters filters = this.filters;
        // Each row is matched to its flag by comparing its label with the resource strings,
        // ignoring case. A row whose label matches none of them is skipped.
        for (CategoryData data : dairyCategories) {
            if (data.getCategory_name().equalsIgnoreCase(getString(R.string.DiaryFilter_lbl_Weight))) {
                filters.setScale(data.isSelected());
            } else if (data.getCategory_name().equalsIgnoreCase(getString(R.string.DiaryFilter_lbl_Sleep))) {
                filters.setSleep(data.isSelected());
            } else if (data.getCategory_name().equalsIgnoreCase(getString(R.string.DiaryFilter_lbl_Activity))) {
                filters.setActivity(data.isSelected());
            } else if (data.getCategory_name().equalsIgnoreCase(getString(R.string.DiaryFilter_lbl_BloodPressure))) {
                filters.setBloodPressure(data.isSelected());
            } else if (data.getCategory_name().equalsIgnoreCase(getString(R.string.Common_lbl_PulseOximeter))) {
                filters.setPulseOxi(data.isSelected());
            } else if (data.getCategory_name().equalsIgnoreCase(getString(R.string.Diary_lbl_Glucose))) {
                filters.setGlucose(data.isSelected());
            } else if (data.getCategory_name().equalsIgnoreCase(getString(R.string.DiaryFilter_lbl_Comment))) {
                filters.setComment(data.isSelected());
            } else if (data.getCategory_name().equalsIgnoreCase(getString(R.string.DiaryFilter_lbl_Medication))) {
                filters.setMedication(data.isSelected());
            } else if (data.getCategory_name().equalsIgnoreCase(getString(R.string.DiaryFilter_lbl_Pulse))) {
                filters.setPulseArea(data.isSelected());
            } else if (data.getCategory_name().equalsIgnoreCase(getString(R.string.DairyFilter_lbl_ECG))) {
                filters.setEcg(data.isSelected());
            } else if (data.getCategory_name().equalsIgnoreCase(getString(R.string.Diary_lbl_hBA1c))) {
                filters.hBA1c = data.isSelected();
            } else if (data.getCategory_name().equalsIgnoreCase(getString(R.string.Common_lbl_Temperature))) {
                filters.temperature = data.isSelected();
            } else if (data.getCategory_name().equalsIgnoreCase(getString(R.string.DiaryFilter_lbl_Water))) {
                filters.setWater(data.isSelected());
            }
        }

        // The settings are persisted only after every row has been copied.
        setFilterPref(filters);
    }

    /**
     * class for diary category list data.
     */
    public class CategoryData {

        /**
         * Drawable resource id shown as the row icon.
         */
        int icon;
        /**
         * Display label, which also serves as the key that maps the row to its Filters flag.
         */
        String category_name;
        /**
         * Switch state; the adapter flips it on each click and the fragment reads it back on save.
         */
        boolean isSelected;

        public int getIcon() {
            return icon;
        }

        public void setIcon(int icon) {
            this.icon = icon;
        }

        public String getCategory_name() {
            return this.category_name;
        }

        public void setCategory_name(String category_name) {
            this.category_name = category_name;
        }

        public boolean isSelected() {
            return isSelected;
        }

        public void setSelected(boolean selected) {
            isSelected = selected;
        }

    }

}
