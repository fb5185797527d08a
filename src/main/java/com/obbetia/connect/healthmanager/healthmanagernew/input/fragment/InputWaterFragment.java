/*
 * Lets the user enter or edit one day's water intake as a total plus 15-minute period blocks, with
 * medications and a comment, and then saves, updates or deletes that day's record. fetchData
 * either loads a stored record through GetDataAsyncTask or shows today's defaults and looks up any
 * record for the chosen date. Block state is split across three lists: the stored baseline in
 * prevWaterMeasurementDetails, the edited blocks in displayWaterMeasurementDetails, and the
 * occupied block numbers in waterDetailBlockNo. The adapter shows a filtered, sorted copy.
 * setTotalWater keeps the total field equal to the block sum, capped at 10 litres, and
 * SavedDataAsyncTask writes the record, serializing the blocks to JSON.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.input.fragment;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.controls.OnDateSetListener;
import com.obbetia.connect.healthmanager.core.json.WaterMeasurementDetail;
import com.obbetia.connect.healthmanager.core.json.WaterMeasurementDetails;
import com.obbetia.connect.healthmanager.core.json.WaterMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceClassConfigurationDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.Medication;
import com.obbetia.connect.healthmanager.data.datahelper.MedicationDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.WaterDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.WaterMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.fragment.CockpitFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.diary.fragment.MedicationListFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMAsyncTask;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMEditText;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMEditTextBackEvent;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMEditTextImeBackListener;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMImageView;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMSpannableEditText;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Most state lives in instance fields that both the UI thread and the AsyncTask background methods
 * read and write, so the lists and flags below can change while a task is running.
 */
public class InputWaterFragment extends HMBaseViewBindingFragment {

    /**
     * Used as the fragment tag in activity.isCurrentFragment, as the prefix for log lines and as
     * the tag passed to the dialog show and dismiss helpers.
     */
    public static final String TAG = "InputWaterFragment";

    private final Logger log = LoggerFactory.getLogger(InputWaterFragment.class);
    private DashboardActivity activity;
    private InputWaterUpdateInterface inputWaterUpdateInterface;
    private Bundle bndArgs;
    private WaterDataHelper waterDataHelper;
    /**
     * A value of 0 means the form is not tied to a stored record. A positive value selects the
     * record to load, update or delete, and it is also the WaterMeasurementID written into
     * medication rows on update.
     */
    private int waterMeasurementId;
    NumberPicker minutePicker;
    ViewGroup.LayoutParams params;
    /**
     * isUpdateRecord becomes true once a stored record is shown. isManually starts true and is
     * cleared only when the fragment is opened for an existing record; it controls date-change
     * lookups and the delete button. isInLtrNotFloz selects whether every amount field is read and
     * shown in litres or fluid ounces.
     */
    private boolean isUpdateRecord, isManually, isInLtrNotFloz;
    private boolean isFromCategory;
    private boolean isFromDetail;
    private MedicationDataHelper medicationDataHelper;
    /**
     * Id returned by the insert. It becomes the WaterMeasurementID of the medication rows when
     * isUpdateRecord is false.
     */
    private int insertedId;
    /**
     * insertUpdateCounter holds the result of insertOrUpdateRecord, and a value above 0 means the
     * write succeeded. insertedWaterDetailMeasurementId is the raw value returned by the data
     * helper's insert or update call.
     */
    private int insertUpdateCounter, insertedWaterDetailMeasurementId;
    private LinearLayout llMedicationOne, llMedicationThree, llMedicationTwo;
    private HMTextView tvMedicationLink, tvMedicationOne, tvMedicationTwo, tvMedicationThree;
    private HMEditText etInputWaterDate, etComment, etUnitLiter;
    private HMButton btnInputTemperatureDelete;
    private WaterMeasurement waterMeasurement;
    private SavedDataAsyncTask savedDataAsyncTask;
    private GetDataAsyncTask getDataAsyncTask;
    /**
     * medications holds the links loaded for a record, or the list rebuilt from the medication
     * field just before saving. medicationsRef is a snapshot of the field taken on pause or
     * selection and replayed in onResume. medicationTakenRef holds previously taken medications
     * that feed the three quick-pick rows.
     */
    private ArrayList<Medication> medications, medicationsRef, medicationTakenRef;
    private HMSpannableEditText spannableEditTextMedication;
    private CheckMeasurementDateRecord checkMeasurementDateRecordAsyncTask;
    private RecyclerView rvWaterPeriod;
    private LinearLayout llAddWaterPeriod;
    private HMTextView tvAddWaterPeriod;
    private HMTextView tvUnitLiter, tvBlockTitleLitres;
    List<String> displayedValues;
    /**
     * prevWaterMeasurementDetails is the block list as stored, including soft-deleted entries, and
     * serves as the baseline when an update is diffed. displayWaterMeasurementDetails is the
     * working list the user edits; on load it holds copies of the live stored blocks, so edits do
     * not change the baseline.
     */
    ArrayList<WaterMeasurementDetail> prevWaterMeasurementDetails, displayWaterMeasurementDetails;
    /**
     * Block numbers currently occupied by live blocks. AddPeriodAsync searches it for a free slot,
     * and every add, remove or move must update it together with the lists.
     */
    ArrayList<Integer> waterDetailBlockNo;
    private Gson gsonWaterDetails;

    private RelativeLayout rlBtnDelete;

    /**
     * The minute step of the custom time picker; the dialog works with the minute as an index of
     * this step.
     */
    private final int TIME_PICKER_INTERVAL = 15;
    /**
     * The block length used by getCurrentBlock to round the current minute down.
     */
    private final int START_END_TIME_MIN_DIFF = 15;
    /**
     * Running count of block entries, used to number the Source of each new block. After a load it
     * starts at the stored size, so new numbers follow the existing ones.
     */
    int waterDetailCount = 0;
    LinearLayoutManager layoutManager = null;
    /**
     * Replaced by a new instance on every setPeriodDataList call, so any reference to an older
     * adapter stops reflecting the screen.
     */
    private RecyclerAdapter mRecyclerAdapter;
    private SimpleDateFormat simpleDateFormatForTime;
    int originalItemSize;
    private AddPeriodAsync addPeriodAsync;

    /**
     * Same as the four-argument factory with isFromDetail set to false.
     */
    public static InputWaterFragment getInstance(DashboardActivity activity, Bundle args, InputWaterUpdateInterface inputWaterUpdateInterface) {
        return getInstance(activity, args, inputWaterUpdateInterface, false);
    }

    /**
     * Stores the activity, the arguments and the callback directly on the instance rather than in
     * Fragment arguments. requireToLoadData is set so that the first lifecycle pass loads data,
     * and isManually stays true until fetchData finds a stored record.
     */
    public static InputWaterFragment getInstance(DashboardActivity activity, Bundle args, InputWaterUpdateInterface inputWaterUpdateInterface, boolean isFromDetail) {
        InputWaterFragment frgWater = new InputWaterFragment();
        frgWater.activity = activity;
        frgWater.bndArgs = args;
        frgWater.medicationsRef = new ArrayList<>();
        frgWater.medications = new ArrayList<>();
        frgWater.medicationTakenRef = new ArrayList<>();
        frgWater.inputWaterUpdateInterface = inputWaterUpdateInterface;
        frgWater.requireToLoadData = true;
        frgWater.isManually = true;
        frgWater.isFromDetail = isFromDetail;
        return frgWater;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_input_water, container, false);
    }

    @Override
    public void initVariables() {
        activity = (DashboardActivity) getActivity();
        // Working state is rebuilt only when a fresh load is requested or when the helper or
        // adapter is missing. Otherwise the lists and counters from earlier passes are kept as
        // they are.
        if (requireToLoadData || waterDataHelper == null || mRecyclerAdapter == null) {
            waterMeasurementId = 0;
            waterDetailCount = 0;
            originalItemSize = 0;
            todayDateTime = new Date(System.currentTimeMillis());
            // Arguments given to getInstance take precedence; the Fragment's own arguments are
            // read only when none were given.
            if (bndArgs == null) {
                bndArgs = getArguments();
            }
            waterDataHelper = new WaterDataHelper(activity.getApplicationContext());
            isUpdateRecord = false;
            isFromCategory = false;
            medicationDataHelper = new MedicationDataHelper(activity);
            simpleDateFormatForTime = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
            progressDialog = null;
            displayWaterMeasurementDetails = new ArrayList<>();
            prevWaterMeasurementDetails = new ArrayList<>();
            waterDetailBlockNo = new ArrayList<>();
            mRecyclerAdapter = new RecyclerAdapter();
            // The Gson instance is used both to parse and to write the waterDetails JSON of a
            // record, so this configuration decides which detail fields survive a save.
            GsonBuilder builder = new GsonBuilder();
            builder.excludeFieldsWithoutExposeAnnotation();
            builder.serializeNulls();
            gsonWaterDetails = builder.create();
        }
    }

    @Override
    public void initViews(View view) {
        etInputWaterDate = view.findViewById(R.id.etInputWaterDate);
        etUnitLiter = view.findViewById(R.id.etUnitLiter);

        //Delete button block
        rlBtnDelete = view.findViewById(R.id.rlBtnDelete);
        btnInputTemperatureDelete = view.findViewById(R.id.btnDelete);

        //Medication block
        tvMedicationOne = view.findViewById(R.id.tvMedicationOne);
        llMedicationOne = view.findViewById(R.id.llMedicationOne);

        tvMedicationTwo = view.findViewById(R.id.tvMedicationTwo);
        llMedicationTwo = view.findViewById(R.id.llMedicationTwo);

        llMedicationThree = view.findViewById(R.id.llMedicationThree);
        tvMedicationThree = view.findViewById(R.id.tvMedicationThree);
        etComment = view.findViewById(R.id.etComment);
        tvMedicationLink = view.findViewById(R.id.tvMedicationLink);
        spannableEditTextMedication = view.findViewById(R.id.etMedication);

        //Add water period block
        rvWaterPeriod = view.findViewById(R.id.rvWaterPeriod);
        tvAddWaterPeriod = view.findViewById(R.id.tvAddWaterPeriod);
        llAddWaterPeriod = view.findViewById(R.id.llAddWaterPeriod);
        layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        rvWaterPeriod.setLayoutManager(layoutManager);
        tvUnitLiter = view.findViewById(R.id.tvUnitLiter);
        tvBlockTitleLitres = view.findViewById(R.id.tvBlockTitleLitres);
    }

    @Override
    public void postInitViews() {
        // The unit is read each time the views are set up. Every later parse, conversion and total
        // uses this flag.
        isInLtrNotFloz = Constants.isDisplayWaterUnitLiter();
        tvUnitLiter.setText(isInLtrNotFloz ? getString(R.string.Water_lbl_TotalLiters) : getString(R.string.Common_lbl_UnitFlOz));
        tvBlockTitleLitres.setText(isInLtrNotFloz ? getString(R.string.Common_lbl_UnitLiter) : getString(R.string.Common_lbl_UnitFlOz));
        // Defaults are applied only on the first pass. Later passes keep the values already in the
        // views.
        if (requireToLoadData) {
            setDefaultData(false);
        }
    }

    @Override
    public void addListeners() {
        etInputWaterDate.setOnClickListener(this);
        llMedicationOne.setOnClickListener(this);
        llMedicationTwo.setOnClickListener(this);
        llMedicationThree.setOnClickListener(this);
        tvMedicationLink.setOnClickListener(this);
        // The toolbar views belong to the activity and are shared with other screens. The back
        // click handled in onClick acts only when this fragment is the current one.
        activity.tvToolbarRight.setOnClickListener(this);
        activity.ivToolbarBack.setOnClickListener(this);
        btnInputTemperatureDelete.setOnClickListener(this);
        tvAddWaterPeriod.setOnClickListener(this);
        llAddWaterPeriod.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // fetchData runs only on the first pass. onResume then clears requireToLoadData, so
        // returning to the fragment does not reload the record.
        if (requireToLoadData) {
            fetchData();
        }
    }

    @Override
    public void onPause() {
        // The medication field is captured before leaving the screen, so onResume can rebuild it
        // when the user comes back, for example from the medication list.
        updateMedicationRefForResume();
        super.onPause();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnDelete:
                deleteRecord();
                break;

            case R.id.etInputWaterDate:
                showDatePicker(etInputWaterDate, sdfDateDisplay, "start", new OnDateSetListener() {
                    @Override
                    public void onDateSet(int mYear, int mMonth, int mDay) {
                        try {
                            Calendar calendar = Calendar.getInstance();
                            String prevDate = etInputWaterDate.getValueTrim();
                            // The date is compared before and after the picker result, so choosing
                            // the same day again triggers no lookup.
                            setDateOnView(calendar, sdfDateDisplay, etInputWaterDate, mYear, mMonth, mDay);
                            if (!(etInputWaterDate.getValueTrim()).equals(prevDate)) {
                                // When the new date is today, checkBlock drops unsaved blocks that
                                // start after the current time. Any change of date then loads the
                                // record for that day, or clears the form if there is none.
                                if ((etInputWaterDate.getValueTrim()).equals(sdfDateDisplay.format(todayDateTime))) {
                                    mRecyclerAdapter.checkBlock();
                                }
                                checkMeasurementDateRecord();
                            }
                        } catch (Exception e) {
                            App.error(TAG, "onClick: etInputWaterDate onDateSet ", e);
                            log.error(TAG + "_" + "onClick: etInputWaterDate onDateSet ", e);
                        }
                    }
                });

                break;

            case R.id.ivToolbarBack:
                if (activity.isCurrentFragment(TAG)) {
                    activity.onBackPressed();
                }
                break;

            case R.id.llMedicationOne:
                updateMedicationEditText(tvMedicationOne);
                break;

            case R.id.llMedicationThree:
                updateMedicationEditText(tvMedicationThree);
                break;

            case R.id.llMedicationTwo:
                updateMedicationEditText(tvMedicationTwo);
                break;

            case R.id.tvAddWaterPeriod:
                // The previous add task is passed to destroyAsync before a new one starts. The
                // argument true is what makes onPostExecute apply the new block.
                destroyAsync(addPeriodAsync);
                addPeriodAsync = new AddPeriodAsync();
                addPeriodAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
                break;

            case R.id.tvMedicationLink:
                // Pushes the medication list. The chosen entry is added as an id and name pair to
                // the field, and the snapshot is refreshed so the choice survives this fragment's
                // resume.
                activity.pushFrg(MedicationListFragment.getInstance(activity, null, new MedicationListFragment.MedicationListFragmentInterface() {
                    @Override
                    public void selectedMedication(Medication medication) {
                        if (medication != null) {
                            spannableEditTextMedication.addTxtValues(String.valueOf(medication.getMedicationId()), medication.getMedicationName());
                            spannableEditTextMedication.format();
                            updateMedicationRefForResume();
                        }
                    }
                }), null, true);
                break;

            case R.id.tvToolbarRight:
                // The block values are checked first, then the total. The save task runs with true
                // (save rather than delete) only when both checks pass.
                if (waterDetailValidation()) {
                    if (validation()) {
                        destroyAsync(savedDataAsyncTask);
                        savedDataAsyncTask = new SavedDataAsyncTask();
                        savedDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
                    }
                }
                break;
        }
    }

    /**
     * Rejects the save when any entry in the working list has a litre value of zero or less. For
     * example, a block just added with 0 must be filled in or deleted before the record can be
     * saved.
     */
    public boolean waterDetailValidation() {
        for (WaterMeasurementDetail waterMeasurementDetail : displayWaterMeasurementDetails) {
            if (!TextUtils.isEmpty(String.valueOf(waterMeasurementDetail.getWaterConsumed_ltr())) && Float.parseFloat(getActualStringForParse(decimalFormatForThreePrecision, String.valueOf(waterMeasurementDetail.getWaterConsumed_ltr()))) <= 0) {
                showErrors(getString(R.string.WaterInput_msg_BlockValue));
                return false;
            }
        }
        return true;
    }

    /**
     * Shown when AddPeriodAsync finds no free block between the earliest allowed block and the
     * current one.
     */
    private void showRangeExceedAlert() {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        AlertDialog dialog = builder.create();
        LayoutInflater inflater = this.activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.alert_water_range_exceed, null);
        builder.setView(dialogView);
        HMTextView btnOkLiterExceed = dialogView.findViewById(R.id.btnOkLiterExceed);
        dismiss("showRangeExceedAlert", dialog);
        final AlertDialog finalAlertDialog = builder.create();
        btnOkLiterExceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss("showRangeExceedAlert", finalAlertDialog);
            }
        });
        show(TAG, finalAlertDialog);
    }

    /**
     * Get water data for new period added in list
     *
     * @param blockNo unique value used to find out block no
     * @return {@link WaterMeasurementDetail} for new period added in list
     */
    private WaterMeasurementDetail getWaterPeriodData(int blockNo) {

        // The new block starts with zero amounts and manual flags. Its created time and global
        // time come from the same instant, and isCurrentlyAdded marks it as unsaved, so
        // clearZeroEntry and checkBlock may drop it.
        WaterMeasurementDetail detail = new WaterMeasurementDetail();
        detail.setBlockNo(blockNo);
        detail.setWaterConsumed_ltr(0);
        detail.setWaterConsumed_floz(0);
        Date nowDate = new Date();
        detail.setDeviceId(0);
        detail.setRevision(0);
        detail.setAddedManually(true);
        detail.setIncludeInGraph(true);
        detail.setUserId(Constants.USER_ID);
        detail.setCreatedDate(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(nowDate));
        // Pre-increment: after a load of 3 stored details, the first new block gets number 4 for
        // its Source.
        detail.setSource(waterDataHelper.getSourceWaterDetail(++waterDetailCount));
        detail.setDeleted(0);
        detail.setDeletedDate(null);
        detail.setUpdatedManually(false);
        detail.setUpdatedDate(null);
        detail.setUpdatedSource(null);
        detail.setGlobalTime(Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(nowDate));
        detail.setCurrentlyAdded(true);
        return detail;
    }


    @Override
    public void onDestroyView() {
        // All four background tasks are handed to destroyAsync before the views go away, because
        // their onPostExecute methods write to those views.
        destroyAsync(savedDataAsyncTask, getDataAsyncTask, checkMeasurementDateRecordAsyncTask, addPeriodAsync);
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // After this line both names refer to the adapter's list, which holds only live blocks in
        // sorted order.
        if (mRecyclerAdapter != null) {
            displayWaterMeasurementDetails = mRecyclerAdapter.waterMeasurementDetails;
        }
        super.onSaveInstanceState(outState);
    }

    /***
     * This method check if block is found then return index or not then return -1
     *
     * @param blockNo            {@link Integer} block no.
     * @param measurementDetails {@link ArrayList<WaterMeasurementDetail>} list of measurement details
     * @return block found at index position in list or -1
     */
    private int isBlockFound(int blockNo, ArrayList<WaterMeasurementDetail> measurementDetails) {
        // A linear scan that returns the first live entry with the given block number.
        // Soft-deleted entries are skipped, so a block number reused after a deletion matches the
        // new live block.
        for (int i = 0; i < measurementDetails.size(); i++) {
            if (measurementDetails.get(i).isDeleted() == 0) {
                if (blockNo == measurementDetails.get(i).getBlockNo()) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Remove newly added items from list which are of zero value
     */
    private void clearZeroEntry() {
        // Only unsaved blocks with exactly 0 litres are removed; blocks loaded from storage stay
        // even at 0. The j-- after a removal keeps the index on the element that shifted into slot
        // j. For example, [new 0, new 0, stored 1.0] leaves [stored 1.0].
        for (int j = 0; j < displayWaterMeasurementDetails.size(); j++) {
            if ((displayWaterMeasurementDetails.get(j).getWaterConsumed_ltr() == 0) && displayWaterMeasurementDetails.get(j).isCurrentlyAdded()) {
                displayWaterMeasurementDetails.remove(j);
                j--;
            }
        }
    }

    /**
     * Merges the stored baseline into the working list before an update. Stored soft-deleted
     * entries are appended unchanged so their history is kept. A live stored block found by number
     * is marked updated when its litres differ; one no longer present is stamped as deleted now
     * and appended. For example, stored blocks 10 (0.5 l) and 12 (0.3 l), with 10 edited to 0.7
     * and 12 removed, end with 10 flagged updated and 12 appended as deleted. Returns the same
     * list it was given, after mutating it.
     */
    private ArrayList<WaterMeasurementDetail> checkPrevWaterMeasurementDetails(WaterDataHelper waterDataHelper, ArrayList<WaterMeasurementDetail> prevWaterMeasurementDetails, ArrayList<WaterMeasurementDetail> displayWaterMeasurementDetails) {
        for (int j = 0; j < prevWaterMeasurementDetails.size(); j++) {

            // if water detail is deleted
            if (prevWaterMeasurementDetails.get(j).isDeleted() == 1) {
                displayWaterMeasurementDetails.add(prevWaterMeasurementDetails.get(j));
            } else {

                // A block moved to a new start time is found only under its new number, so the
                // stored entry under the old number takes the deleted branch.
                int index = isBlockFound(prevWaterMeasurementDetails.get(j).getBlockNo(), displayWaterMeasurementDetails);
                // if block is found
                if (index != -1) {
                    // if water value is changed then make it as updated
                    if (prevWaterMeasurementDetails.get(j).getWaterConsumed_ltr() != displayWaterMeasurementDetails.get(index).getWaterConsumed_ltr()) {
                        Date nowDate = new Date();
                        displayWaterMeasurementDetails.get(index).setUpdatedManually(true);
                        displayWaterMeasurementDetails.get(index).setUpdatedDate(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(nowDate));
                        displayWaterMeasurementDetails.get(index).setGlobalTime(Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(nowDate));
                        // The updated source is derived from the stored entry's Source, so both
                        // stay linked through the helper's naming.
                        displayWaterMeasurementDetails.get(index).setUpdatedSource(waterDataHelper.getUpdatedSourceWaterDetail(prevWaterMeasurementDetails.get(j).getSource()));
                        displayWaterMeasurementDetails.get(index).setCurrentlyUpdated(true);
                    }
                } else {
                    // this record is removed set as deleted
                    Date nowDate = new Date();
                    prevWaterMeasurementDetails.get(j).setDeleted(1);
                    prevWaterMeasurementDetails.get(j).setDeletedDate(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(nowDate));
                    prevWaterMeasurementDetails.get(j).setGlobalTime(Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(nowDate));
                    prevWaterMeasurementDetails.get(j).setUpdatedSource(waterDataHelper.getUpdatedSourceWaterDetail(prevWaterMeasurementDetails.get(j).getSource()));
                    prevWaterMeasurementDetails.get(j).setCurrentlyUpdated(true);
                    displayWaterMeasurementDetails.add(prevWaterMeasurementDetails.get(j));
                }
            }
        }
        return displayWaterMeasurementDetails;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume the load has just run, so only the flag is cleared. On later resumes
        // the medication field is rebuilt from the snapshot taken in onPause.
        if (!requireToLoadData) {
            if (medicationsRef != null) {
                spannableEditTextMedication.clear();
                for (Medication medication : medicationsRef) {
                    spannableEditTextMedication.addTxtValues(String.valueOf(medication.getMedicationId()), medication.getMedicationName());
                }
            }
            spannableEditTextMedication.format();
            setOtherMedicationList();
            // The delete button appears only for a stored record that was opened for editing. New
            // entries and records found by a date change keep it hidden.
            rlBtnDelete.setVisibility((isManually || !isUpdateRecord || waterMeasurementId <= 0) ? View.GONE : View.VISIBLE);
        } else {
            requireToLoadData = false;
        }
        // Runs on every resume, so blocks that now lie in the future are removed even after a
        // fresh load.
        checkRemoveFutureWaterDetail();
    }

    private void checkRemoveFutureWaterDetail() {
        // remove blocks that start in the future
        if (displayWaterMeasurementDetails.size() > 0) {
            Calendar calendar = App.getCalendar();
            for (int j = 0; j < displayWaterMeasurementDetails.size(); j++) {
                if (displayWaterMeasurementDetails.get(j).isDeleted() == 0 && calendar.getTimeInMillis() < displayWaterMeasurementDetails.get(j).getMeasurementStartTime().getTime()) {
                    // remove is called with the position found by indexOf, so it removes the entry
                    // at that position rather than the matching value.
                    waterDetailBlockNo.remove(waterDetailBlockNo.indexOf(displayWaterMeasurementDetails.get(j).getBlockNo()));
                    displayWaterMeasurementDetails.remove(j);
                    j--;
                }
            }
            setPeriodDataList(displayWaterMeasurementDetails, false);
        }
    }

    /***
     * @return current block
     */
    private Calendar getCurrentBlock() {
        Calendar calendar = App.getCalendar();
        // The current minute is rounded down to the start of its 15-minute block. For example,
        // 10:37 gives 37 / 15 = 2, then 2 * 15 = 30, so 10:30.
        return App.clearTime(calendar, calendar.get(Calendar.HOUR_OF_DAY), (calendar.get(Calendar.MINUTE) / START_END_TIME_MIN_DIFF) * START_END_TIME_MIN_DIFF);
    }

    void setDefaultData(boolean setdefaultComments) {
        // The medication field is made non-focusable and non-clickable, so entries come only from
        // the quick-pick rows and the medication list.
        spannableEditTextMedication.clear();
        spannableEditTextMedication.setFocusable(false);
        spannableEditTextMedication.setClickable(false);
        // The date field is reset to todayDateTime, which initVariables sets and which checkBlock
        // and updateWaterDeviceSync refresh.
        etInputWaterDate.setText(sdfDateDisplay.format(todayDateTime));
        rlBtnDelete.setVisibility(View.GONE);
        refreshList();
        // When called with true, the record for the shown date is looked up, and a stored record
        // for today replaces the defaults.
        if (setdefaultComments)
            checkMeasurementDateRecord();
    }

    /**
     * Refresh list on recycler view
     */
    private void refreshList() {

        // Passing "0" with index -1 makes the total the plain sum of all live blocks, with no
        // entry left out.
        setTotalWater(displayWaterMeasurementDetails, "0", -1 /* if none of the item is excluded then pass -1 index*/);
        rvWaterPeriod.setHasFixedSize(true);
        rvWaterPeriod.setAdapter(mRecyclerAdapter);
        params = rvWaterPeriod.getLayoutParams();
    }

    private void setMeasurements(WaterMeasurements waterMeasurementOb) {
        // The medication field is filled from medications, which the background task has already
        // loaded for this record.
        updateSelectedMedication();
        try {
            if (waterMeasurementOb != null) {
                waterMeasurement = new WaterMeasurement(waterMeasurementOb);
                waterMeasurement.setMedications(medications);
                // From here on the form is in update mode for this id. Saving then goes through
                // the update path and diffs against the new baseline.
                waterMeasurementId = waterMeasurement.getWaterMeasurementID();
                isUpdateRecord = true;
                prevWaterMeasurementDetails = new ArrayList<>();
                waterDetailBlockNo = new ArrayList<>();
                displayWaterMeasurementDetails = new ArrayList<>();
                waterDetailCount = 0;

                Date date = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(waterMeasurement.getMeasurementDate());
                etInputWaterDate.setText(sdfDateDisplay.format(date));
                // The stored total is shown in the display unit with three-decimal formatting.
                etUnitLiter.setText(waterMeasurement.getWaterConsumedValue(decimalFormatForThreePrecision));
                etComment.setText(waterMeasurement.getComment());
                // The delete button is shown only when the fragment was opened for an existing
                // record, because isManually is cleared only in that case.
                rlBtnDelete.setVisibility((!isManually) ? View.VISIBLE : View.GONE);
                if (!TextUtils.isEmpty(waterMeasurement.getWaterDetails())) {
                    prevWaterMeasurementDetails = gsonWaterDetails.fromJson(waterMeasurement.getWaterDetails(), WaterMeasurementDetails.class).getWaterMeasurementDetails();
                    for (int i = 0; i <= prevWaterMeasurementDetails.size() - 1; i++) {
                        // The block number is recomputed on each stored detail by the detail
                        // itself, before any lookup by number takes place.
                        prevWaterMeasurementDetails.get(i).setBlockNo();
                        if (prevWaterMeasurementDetails.get(i).isDeleted() == 0) {
                            waterDetailBlockNo.add(prevWaterMeasurementDetails.get(i).getBlockNo());
                            // Only live entries get a number in the occupied list, and only copies
                            // of them go into the working list, so edits cannot change the stored
                            // baseline.
                            displayWaterMeasurementDetails.add(new WaterMeasurementDetail(prevWaterMeasurementDetails.get(i)));
                        }
                    }
                    /*update waterDetailCount*/
                    waterDetailCount = prevWaterMeasurementDetails.size();
                    // The count includes soft-deleted stored entries, so Source numbers of new
                    // blocks continue after every stored entry.
                    setPeriodDataList(displayWaterMeasurementDetails, true);
                } else {
                    log.debug(TAG + "_" + "setMeasurements getWaterDetails not found in waterMeasurementId " + waterMeasurementId);
                    mRecyclerAdapter.notifyData(new ArrayList<WaterMeasurementDetail>());
                }
            }
        } catch (Exception ex) {
            log.error(TAG + "_setMeasurements", ex);
            App.error(TAG, "setMeasurements", ex);
        }
    }

    private void fetchData() {
        if (bndArgs != null) {
            // Edit mode needs both the flag and a positive id; either one alone falls back to
            // defaults.
            isUpdateRecord = bndArgs.getBoolean("isUpdatedRecord");
            waterMeasurementId = bndArgs.getInt("id");
            // Only the presence of the key is checked, not its value. It later makes a save set
            // Constants.categoryDate to the saved day.
            if (bndArgs.containsKey("isFromCategory")) {
                isFromCategory = true;
            }
            if (isUpdateRecord && waterMeasurementId > 0) {
                isManually = false;
                destroyAsync(getDataAsyncTask);
                getDataAsyncTask = new GetDataAsyncTask();
                getDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                // requireToLoadData is still true at this point, so the defaults path also looks
                // up a record for today.
                setDefaultData(requireToLoadData);
            }
        } else {
            setDefaultData(requireToLoadData);
        }
        // The quick-pick medications are read directly on the calling thread, not in a task.
        medicationTakenRef = medicationDataHelper.getMedicationTakenRef(Constants.USER_ID);
        setOtherMedicationList();
    }

    /**
     * Reads the record's medication links and the record itself off the UI thread. It writes
     * medications and prevWaterMeasurementDetails from the background, and setMeasurements then
     * applies the result on the UI thread; a null result leaves the form as it is.
     */
    private class GetDataAsyncTask extends AsyncTask<Boolean, Void, WaterMeasurements> {

        @Override
        protected WaterMeasurements doInBackground(Boolean... params) {
            prevWaterMeasurementDetails = new ArrayList<>();
            // get medications
            medications = medicationDataHelper.getMedicationData("WaterMeasurementID", waterMeasurementId);
            // get water details
            return waterDataHelper.getWaterMeasurementById(waterMeasurementId);
        }

        @Override
        protected void onPostExecute(WaterMeasurements waterMeasurementOb) {
            super.onPostExecute(waterMeasurementOb);
            setMeasurements(waterMeasurementOb);
        }
    }

    /**
     * Display the loaded medications in the medication field, or clear it if there are none
     */
    private void updateSelectedMedication() {
        // With no loaded medications the field is simply emptied, without resetting its stored
        // ids.
        if (medications != null && medications.size() > 0) {
            spannableEditTextMedication.clear();
            for (Medication medication : medications) {
                spannableEditTextMedication.addTxtValues(String.valueOf(medication.getMedicationId()), medication.getMedicationName());
            }
            spannableEditTextMedication.format();
        } else {
            spannableEditTextMedication.setText("");
        }
    }

    private void deleteRecord() {
        // Yes runs the save task with false, which takes the delete path. No only dismisses the
        // dialog.
        App.showDialogNotification(true, activity, getString(R.string.Input_lbl_AlertDeleteMeasurement),
                getString(R.string.Input_lbl_AlertConfirmMsg), getString(R.string.Common_btn_Yes), false, null,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        destroyAsync(savedDataAsyncTask);
                        savedDataAsyncTask = new SavedDataAsyncTask();
                        savedDataAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
                    }
                }, getString(R.string.Common_btn_No), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dismiss(TAG, dialog);
                    }
                }, false);
    }

    /**
     * This fragment always passes true as the first argument. isInsertUpdate is true for a new
     * record, and isDelete is true when the record was deleted.
     */
    public interface InputWaterUpdateInterface {
        void isSave(boolean isSave, boolean isInsertUpdate, boolean isDelete, WaterMeasurement waterMeasurement);
    }

    private void updateMedicationEditText(HMTextView textView) {
        try {
            // Uses the medication id stored on the quick-pick row by setOtherMedicationList, so
            // the field holds the same id and name pairs as the list picker produces.
            spannableEditTextMedication.addTxtValues(textView.getIdForText(), textView.getValue());
            spannableEditTextMedication.format();
        } catch (Exception e) {
            App.error(TAG, "updateMedicationEditText", e);
            log.error(TAG + "updateMedicationEditText", e);
        }
    }

    /**
     * The total is not taken as typed: whenever the recomputed block sum is within 10 litres,
     * setTotalWater rewrites the field with that sum. A typed total of zero or less is rejected
     * before any recomputation.
     */
    private boolean validation() {
        boolean isValid;
        if (TextUtils.isEmpty(etUnitLiter.getValue())) {
            isValid = setTotalWater(displayWaterMeasurementDetails, "0", -1 /* if none of the item is excluded then pass -1 index*/);
            if (!isValid) {
                showLiterExceedAlert();
            }
        } else if (Float.parseFloat(getActualStringForParse(decimalFormatForThreePrecision, etUnitLiter.getValue())) <= 0) {
            showErrors(getString(R.string.WaterInput_msg_totalValue));
            isValid = false;
        } else {
            isValid = setTotalWater(displayWaterMeasurementDetails, "0", -1 /* if none of the item is excluded then pass -1 index*/);
            if (!isValid) {
                showLiterExceedAlert();
            }
        }
        return isValid;
    }

    private void updateMedicationRefForResume() {
        medicationsRef = new ArrayList<>();
        // txtValues and txtIds are parallel lists, so entry i pairs a name with an id, and the id
        // must parse as an int.
        for (int i = 0; i < spannableEditTextMedication.txtValues.size(); i++) {
            Medication medication = new Medication();
            medication.setMedicationName(spannableEditTextMedication.txtValues.get(i));
            medication.setMedicationId(Integer.parseInt(spannableEditTextMedication.txtIds.get(i)));
            medicationsRef.add(medication);
        }
    }

    private void updateCockpitDeviceCategory() {
        // Marks the water device class for the cockpit and then persists the category
        // configuration. A database error is only logged, so the save still counts as done.
        CockpitFragment.updateDeviceClass(Enumeration.DeviceClassesName.WaterClass.getDeviceClassNameForCockpit(), true);
        try {
            CockpitFragment.updateOrInsertDeviceClassCategory(new DeviceClassConfigurationDataHelper(activity), new Gson());
        } catch (SQLiteException e) {
            App.error(TAG, "updateCockpitDeviceCategory", e);
            log.error(TAG + "updateCockpitDeviceCategory", e);
        }
    }

    /**
     * Display only three medication view depending on previous record for the same medication.
     */
    private void setOtherMedicationList() {
        // Rows two and three are hidden first and then shown as far as the list allows. For
        // example, two entries show rows one and two and leave row three hidden.
        if (medicationTakenRef != null && medicationTakenRef.size() > 0) {
            llMedicationTwo.setVisibility(View.GONE);
            llMedicationThree.setVisibility(View.GONE);
            tvMedicationOne.setIdForText(String.valueOf(medicationTakenRef.get(0).getMedicationId()));
            tvMedicationOne.setText(medicationTakenRef.get(0).getMedicationName());
            llMedicationOne.setVisibility(View.VISIBLE);
            if (medicationTakenRef.size() > 1) {
                // set medication 2 data
                tvMedicationTwo.setIdForText(String.valueOf(medicationTakenRef.get(1).getMedicationId()));
                tvMedicationTwo.setText(medicationTakenRef.get(1).getMedicationName());
                llMedicationTwo.setVisibility(View.VISIBLE);
            }

            if (medicationTakenRef.size() > 2) {
                // set medication 3 data
                tvMedicationThree.setIdForText(String.valueOf(medicationTakenRef.get(2).getMedicationId()));
                tvMedicationThree.setText(medicationTakenRef.get(2).getMedicationName());
                llMedicationThree.setVisibility(View.VISIBLE);
            }
        } else {
            llMedicationOne.setVisibility(View.GONE);
            llMedicationTwo.setVisibility(View.GONE);
            llMedicationThree.setVisibility(View.GONE);
        }
    }

    /**
     * The adapter's list is a filtered copy built by setPeriodDataList, but its items are the same
     * objects as in the working list. Amount and block edits made here therefore reach
     * displayWaterMeasurementDetails, while removals must be done on both lists.
     */
    public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.RecyclerItemViewHolder> {
        int mLastPosition = 0;
        ArrayList<WaterMeasurementDetail> waterMeasurementDetails = new ArrayList<>();

        @NonNull
        @Override
        public RecyclerItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new RecyclerItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_water_periods, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerItemViewHolder holder, int position) {
            // Times are formatted without a meridian, and the suffix from
            // getCurrentMeridianInTimeFormat is added, which keeps 12-hour and 24-hour settings
            // consistent with the start-time parsing in the holder.
            holder.etInputWaterStartDate.setText(sdfTimeWithoutMeridian.format(waterMeasurementDetails.get(position).getMeasurementStartTime().getTime()) + getCurrentMeridianInTimeFormat(waterMeasurementDetails.get(position).getMeasurementStartTime()));
            holder.etInputWaterEndDate.setText(sdfTimeWithoutMeridian.format(waterMeasurementDetails.get(position).getMeasurementEndTime().getTime()) + getCurrentMeridianInTimeFormat(waterMeasurementDetails.get(position).getMeasurementEndTime()));
            holder.etInputWater.setText(waterMeasurementDetails.get(position).getWaterConsumedValue(decimalFormatForThreePrecision));
            // The cursor is placed at the end of the amount, so typing continues after the
            // existing digits.
            holder.etInputWater.setSelection(holder.etInputWater.length());
            mLastPosition = position;
        }

        @Override
        public int getItemCount() {
            if (waterMeasurementDetails != null) {
                return waterMeasurementDetails.size();
            }
            return 0;
        }

        public void notifyData(ArrayList<WaterMeasurementDetail> waterMeasurementDetails) {
            // The list reference is replaced, not copied, so later changes to the caller's list
            // show up in the adapter.
            this.waterMeasurementDetails = waterMeasurementDetails;
            notifyDataSetChanged();
        }

        public void checkBlock() {
            // The block for the current time is computed, then unsaved blocks with a higher number
            // (starting later than now) are removed from this list, the working list and the
            // occupied numbers. Stored blocks are kept even when they are later. The list is
            // rebuilt only when something was removed.
            todayDateTime = new Date(System.currentTimeMillis());
            int block = com.obbetia.connect.healthmanager.core.util.Utilities.getBlockNoFromStartDate(todayDateTime);
            boolean isDataUpdated = false;
            for (int i = 0; i < waterMeasurementDetails.size(); i++) {
                if (block < waterMeasurementDetails.get(i).getBlockNo()) {
                    if (waterMeasurementDetails.get(i).isCurrentlyAdded()) {
                        getRemovedBaseOnBlock(waterMeasurementDetails.get(i).getBlockNo(), true);
                        waterMeasurementDetails.remove(i);
                        i--;
                        isDataUpdated = true;
                    }
                }
            }
            if (isDataUpdated) {
                setPeriodDataList(waterMeasurementDetails, false);
            }

        }

        /**
         * The value is parsed in the display unit and the other unit is derived. For example, in
         * fluid-ounce mode "16.9" sets floz to 16.9 and ltr to its conversion. Unless useSameBlock
         * is true, the block number is swapped in the occupied list and the list is re-sorted,
         * because the position of the row can change.
         */
        public void UpdateData(int position, int blockNo, String value, boolean useSameBlock, boolean needToNotifyData) {
            float ltrValue, flozValue;
            if (isInLtrNotFloz) {
                ltrValue = Float.parseFloat(getActualStringForParse(decimalFormatForThreePrecision, value));
                flozValue = Utilities.getFlozFromLiter(ltrValue);
            } else {
                flozValue = Float.parseFloat(getActualStringForParse(decimalFormatForThreePrecision, value));
                ltrValue = Utilities.getLiterFromFloz(flozValue);
            }
            waterMeasurementDetails.get(position).setWaterConsumed_ltr(ltrValue);
            waterMeasurementDetails.get(position).setWaterConsumed_floz(flozValue);

            if (!useSameBlock) {
                waterDetailBlockNo.remove(waterDetailBlockNo.indexOf(waterMeasurementDetails.get(position).getBlockNo()));
                waterMeasurementDetails.get(position).setBlockNo(blockNo);
                waterDetailBlockNo.add(blockNo);
                sortChronologically(waterMeasurementDetails);
            }
            if (needToNotifyData)
                notifyDataSetChanged();
        }

        private void checkSetWaterValue(HMEditTextBackEvent etInputWater, int pos) {
            checkSetWaterValue(etInputWater, pos, false);
        }

        /**
         * A value is applied when it is non-empty and either has two or more characters not
         * starting with the grouping separator, or is a single character that is neither
         * separator. For example, "5" passes and a lone decimal separator does not. From the text
         * watcher an empty field counts as "0" and the amount is stored even above the limit; from
         * Done or back, a value over the limit shows the alert and is not stored.
         */
        private void checkSetWaterValue(HMEditTextBackEvent etInputWater, int pos, boolean isFromTxtChangeListner) {
            try {
                String textValue = etInputWater.getValueTrim();
                if (isFromTxtChangeListner && TextUtils.isEmpty(textValue))
                    textValue = "0";
                if (!TextUtils.isEmpty(textValue) && ((textValue.length() > 1 && !textValue.startsWith(String.valueOf(decimalFormatForThreePrecision.getDecimalFormatSymbols().getGroupingSeparator())))
                        || (textValue.length() == 1
                        && (decimalFormatForThreePrecision.getDecimalFormatSymbols().getDecimalSeparator() != textValue.charAt(0)) && (decimalFormatForThreePrecision.getDecimalFormatSymbols().getGroupingSeparator() != textValue.charAt(0))))) {
                    boolean isSet = setTotalWater(waterMeasurementDetails, textValue, pos, isFromTxtChangeListner);
                    if (isSet || isFromTxtChangeListner) {
                        // The text watcher path skips notifyDataSetChanged, so the row being typed
                        // into is not re-bound under the cursor.
                        mRecyclerAdapter.UpdateData(pos, -1, textValue, true, !isFromTxtChangeListner);
                    } else {
                        showLiterExceedAlert();
                    }
                    if (!isFromTxtChangeListner)
                        etInputWater.setSelection(etInputWater.length());
                } else if (isFromTxtChangeListner) {
                    mRecyclerAdapter.UpdateData(pos, -1, textValue, true, !isFromTxtChangeListner);
                }
                // The keyboard is hidden only for Done or back, never while the user is still
                // typing.
                if (!isFromTxtChangeListner) {
                    hideSoftKeyboard();
                }
            } catch (Exception e) {
                App.error(TAG, "RecyclerItemViewHolder pos: " + pos + " etInputWater onEditorAction ", e);
                log.error(TAG + "_" + "RecyclerItemViewHolder pos: " + pos + " etInputWater onEditorAction ", e);
            }
        }

        public class RecyclerItemViewHolder extends RecyclerView.ViewHolder implements HMEditTextImeBackListener {

            /**
             * The start field opens the custom time picker, and the amount field commits its value
             * on Done, on back and on each text change.
             */
            private final HMEditText etInputWaterStartDate, etInputWaterEndDate;
            private final HMEditTextBackEvent etInputWater;
            public HMImageView deleteWaterPeriod;
            private boolean isEtInputWaterChanged;

            public RecyclerItemViewHolder(View itemView) {
                super(itemView);
                etInputWaterStartDate = itemView.findViewById(R.id.etInputWaterStartDate);
                etInputWaterEndDate = itemView.findViewById(R.id.etInputWaterEndDate);
                etInputWater = itemView.findViewById(R.id.etInputWater);
                etInputWater.setOnEditTextImeBackListener(this);
                deleteWaterPeriod = itemView.findViewById(R.id.deleteWaterPeriod);

                etInputWaterStartDate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String startTime = etInputWaterStartDate.getValue();
                        // The shown start time, for example "03:15 PM", is split into an hour, a
                        // minute and a meridian. The meridian comes from the text when it has a
                        // space, otherwise from the field's suffix.
                        String hourOfDay = startTime.substring(0, startTime.indexOf(":"));
                        String minOfHour = startTime.substring(startTime.indexOf(":") + 1, startTime.contains(" ") ? startTime.indexOf(" ") : startTime.length());
                        String displayedMeridian = startTime.contains(" ") ? startTime.substring(startTime.indexOf(" ") + 1, startTime.length()) : etInputWaterStartDate.getSuffixValue();
                        int adjustedValueForMeridian = 0;
                        if (!Constants.TIME_FORMAT.equals("24-hours")) {
                            if (displayedMeridian.equals(getAmPmStrings()[1]) && Integer.parseInt(hourOfDay) < 12) { // afternoon hour is passed to the picker as 24-hour value
                                adjustedValueForMeridian = 12;
                            } else if (displayedMeridian.equals(getAmPmStrings()[0]) && Integer.parseInt(hourOfDay) == 0) {
                                hourOfDay = "00";
                            }
                        }
                        // The minute handed over here is a real minute; CustomTimePickerDialog
                        // turns it into a picker index, so 15 becomes 1.
                        CustomTimePickerDialog tpd = new CustomTimePickerDialog(activity,
                                new TimePickerDialog.OnTimeSetListener() {
                                    @Override
                                    public void onTimeSet(TimePicker view, int hour, int minute) {
                                        try {
                                            Calendar currCal = App.getCalendar();
                                            boolean isUpdate = true;
                                            Calendar valueCal = App.getCalendar();
                                            // The chosen time is placed on the form's date, and
                                            // only times up to the current moment are accepted. A
                                            // later time restores the previous text.
                                            valueCal.setTime(sdfDateDisplay.parse(etInputWaterDate.getValueTrim()));
                                            Calendar updatedCal = App.clearTime(valueCal, hour, minute);
                                            if (updatedCal.getTimeInMillis() <= currCal.getTimeInMillis()) {
                                                // If any row, this one included, already holds the
                                                // chosen block, the text is restored and nothing
                                                // moves. Otherwise this row moves to that block with
                                                // its current amount, and the list is re-sorted.
                                                int block = com.obbetia.connect.healthmanager.core.util.Utilities.getBlockNoFromStartDate(updatedCal.getTime());
                                                for (int i = 0; i < waterMeasurementDetails.size(); i++) {
                                                    if (block == waterMeasurementDetails.get(i).getBlockNo()) {
                                                        etInputWaterStartDate.setText(startTime);
                                                        isUpdate = false;
                                                        break;
                                                    }
                                                }
                                                if (isUpdate) {
                                                    mRecyclerAdapter.UpdateData(getAdapterPosition(), block, etInputWater.getValueTrim(), false, true);
                                                }
                                            } else {
                                                etInputWaterStartDate.setText(startTime);
                                            }
                                        } catch (Exception e) {
                                            // Any parsing or update failure also restores the
                                            // previous start time before logging it.
                                            etInputWaterStartDate.setText(startTime);
                                            App.error(TAG, "RecyclerItemViewHolder pos: " + getAdapterPosition() + " etInputWaterStartDate OnClick ", e);
                                            log.error(TAG + "_" + "RecyclerItemViewHolder pos: " + getAdapterPosition() + " etInputWaterStartDate OnClick ", e);
                                        }

                                        hideSoftKeyboard();
                                    }
                                }, Integer.parseInt(hourOfDay) + adjustedValueForMeridian, Integer.parseInt(minOfHour), Constants.TIME_FORMAT.equals("24-hours"));
                        tpd.show();
                    }
                });
                etInputWater.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                        // Enter or Done commits the amount. Returning false lets the default
                        // editor action continue.
                        if ((keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) || i == EditorInfo.IME_ACTION_DONE) {
                            checkSetWaterValue(etInputWater, getAdapterPosition());
                        }
                        return false;
                    }
                });

                etInputWater.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                        int cursorPos = etInputWater.getSelectionEnd();
                        // When the locale uses a comma as decimal separator, a typed '.' becomes a
                        // comma, and if that produces two commas only the first is kept. For
                        // example, "1.5" becomes "1,5", and "1,2.5" becomes "1,2,5" and then
                        // "1,25". The cursor is restored inside the new text where possible.
                        if (!isEtInputWaterChanged) {
                            if (!TextUtils.isEmpty(charSequence) && decimalFormatForThreePrecision.getDecimalFormatSymbols().getDecimalSeparator() == ',') {

                                if (charSequence.toString().contains(".")) {
                                    String replacedString = charSequence.toString().replace('.', decimalFormatForThreePrecision.getDecimalFormatSymbols().getDecimalSeparator());
                                    if (replacedString.indexOf(String.valueOf(decimalFormatForThreePrecision.getDecimalFormatSymbols().getDecimalSeparator())) != replacedString.lastIndexOf(String.valueOf(decimalFormatForThreePrecision.getDecimalFormatSymbols().getDecimalSeparator()))) {
                                        replacedString = replacedString.substring(0, replacedString.indexOf(String.valueOf(decimalFormatForThreePrecision.getDecimalFormatSymbols().getDecimalSeparator())) + 1) + replacedString.substring(replacedString.indexOf(String.valueOf(decimalFormatForThreePrecision.getDecimalFormatSymbols().getDecimalSeparator())) + 1, replacedString.length()).replace(String.valueOf(decimalFormatForThreePrecision.getDecimalFormatSymbols().getDecimalSeparator()), "");
                                    }
                                    // The flag is set before setText because setText calls
                                    // onTextChanged again; that nested call only resets the flag
                                    // and skips the conversion.
                                    isEtInputWaterChanged = true;
                                    if (replacedString.contains(".") && replacedString.contains(String.valueOf(decimalFormatForThreePrecision.getDecimalFormatSymbols().getDecimalSeparator())))
                                        replacedString = replacedString.replace(".", "");
                                    etInputWater.setText(replacedString);
                                    etInputWater.setSelection(cursorPos > 0 && cursorPos < etInputWater.length() ? cursorPos : etInputWater.length());
                                }
                            }
                        } else {
                            isEtInputWaterChanged = false;
                        }

                        // Every text change that is not a conversion pass updates the total live
                        // through the text watcher path of checkSetWaterValue.
                        if (!isEtInputWaterChanged)
                            checkSetWaterValue(etInputWater, getAdapterPosition(), true);
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                    }
                });

                deleteWaterPeriod.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        App.showDialogNotification(true, activity, getString(R.string.Water_alert_DeleteBlockTitle), getString(R.string.Water_alert_DeleteBlockMessage), getString(R.string.Common_btn_Yes), false, null,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The block is removed outright from the working list, the
                                        // occupied numbers and this list, and the adapter is
                                        // rebuilt. For a stored record,
                                        // checkPrevWaterMeasurementDetails later finds the block
                                        // missing and marks it deleted.
                                        getRemovedBaseOnBlock(waterMeasurementDetails.get(getAdapterPosition()).getBlockNo(), true);
                                        waterMeasurementDetails.remove(getAdapterPosition());
                                        setPeriodDataList(waterMeasurementDetails, false);
                                    }
                                }, getString(R.string.Common_btn_No), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dismiss(TAG, dialog);
                                    }
                                }, false);
                    }
                });

            }

            @Override
            public void onImeBack(HMEditTextBackEvent ctrl, String text) {
                checkSetWaterValue(etInputWater, getAdapterPosition());
            }
        }
    }

    /**
     * Add data to add period data list
     */
    private void setPeriodDataList(ArrayList<WaterMeasurementDetail> info, boolean isScroll) {
        // Soft-deleted entries are filtered out, the rest is sorted by block number and the total
        // is recomputed. A new adapter is then installed, which drops all existing view holders
        // and their listeners.
        ArrayList<WaterMeasurementDetail> arrayList = new ArrayList<>();
        for (int i = 0; i < info.size(); i++) {
            if (info.get(i).isDeleted() == 0) {
                arrayList.add(info.get(i));
            }
        }

        sortChronologically(arrayList);
        setTotalWater(arrayList, "0", -1/* if none of the item is excluded then pass -1 index*/);
        rvWaterPeriod.setAdapter(null);
        mRecyclerAdapter = new RecyclerAdapter();
        rvWaterPeriod.setAdapter(mRecyclerAdapter);
        mRecyclerAdapter.notifyData(arrayList);
    }

    private int getRemovedBaseOnBlock(int blockNo, boolean isRemove) {
        // Acts on the first entry with this block number, deleted or not. A false flag
        // soft-deletes it with deleted, updated and global timestamps; a true flag removes it from
        // the list. In both cases the number is freed in the occupied list, by the position found
        // with indexOf. Returns the entry's index, or -1 when no entry matches.
        for (int i = 0; i < displayWaterMeasurementDetails.size(); i++) {
            if (blockNo == displayWaterMeasurementDetails.get(i).getBlockNo()) {
                if (!isRemove) {
                    Date nowDate = new Date();
                    displayWaterMeasurementDetails.get(i).setDeleted(1);
                    displayWaterMeasurementDetails.get(i).setDeletedDate(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(nowDate));
                    displayWaterMeasurementDetails.get(i).setUpdatedDate(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(nowDate));
                    displayWaterMeasurementDetails.get(i).setGlobalTime(Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(nowDate));
                    displayWaterMeasurementDetails.get(i).setUpdatedSource(waterDataHelper.getUpdatedSourceWaterDetail(displayWaterMeasurementDetails.get(i).getSource()));
                } else {
                    displayWaterMeasurementDetails.remove(i);
                }
                waterDetailBlockNo.remove(waterDetailBlockNo.indexOf(blockNo));
                return i;
            }
        }
        return -1;
    }

    private int insertOrUpdateRecord(boolean isInsert) {
        try {
            // The record is keyed by day: the parsed display date is set to 00:00:00 and stored in
            // the seconds-resolution database format.
            Date date = sdfDateDisplay.parse(etInputWaterDate.getValueTrim());
            float ltrValue = 0, flozValue = 0;
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);

            Date measurementDate = calendar.getTime();
            waterMeasurement.getMeasurementDate();

            waterMeasurement.setUserId(Constants.USER_ID);
            waterMeasurement.setMeasurementDate(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(measurementDate));
            // The total field is parsed in the display unit, and both unit values are stored on
            // the record.
            if (isInLtrNotFloz) {
                ltrValue = Float.parseFloat(getActualStringForParse(decimalFormatForThreePrecision, etUnitLiter.getValue()));
                flozValue = Utilities.getFlozFromLiter(ltrValue);
            } else {
                flozValue = Float.parseFloat(getActualStringForParse(decimalFormatForThreePrecision, etUnitLiter.getValue()));
                ltrValue = Utilities.getLiterFromFloz(flozValue);
            }
            waterMeasurement.setWaterConsumed_ltr(ltrValue);
            waterMeasurement.setWaterConsumed_floz(flozValue);
            waterMeasurement.setComment(etComment.getValueTrim());
            // removes newly added blocks whose value is 0, so they are not inserted or updated
            clearZeroEntry();
            if (isInsert) {
                waterMeasurement.setIncludeInGraph(true);
                // For creating record manually creating record...
                waterMeasurement.setAddedManually(true);
                waterMeasurement.setDeviceId(0);
                waterMeasurement.setDeleted(0);
                waterMeasurement.setRevision(0);
            } else {
                // On update the baseline is merged in, so changed blocks carry update stamps and
                // removed stored blocks are written back as soft-deleted entries.
                displayWaterMeasurementDetails = checkPrevWaterMeasurementDetails(waterDataHelper, prevWaterMeasurementDetails, displayWaterMeasurementDetails);
                waterMeasurement.setUpdatedManually(true);
            }
            // All block changes are saved inside the record as one JSON document of
            // WaterMeasurementDetails.
            waterMeasurement.setWaterDetails(gsonWaterDetails.toJson(new WaterMeasurementDetails(displayWaterMeasurementDetails)));
            insertedWaterDetailMeasurementId = isInsert ? waterDataHelper.insertWaterMeasurementDetailManually(waterMeasurement) : waterDataHelper.updateWaterMeasurement(waterMeasurement);
            log.debug(TAG + "_" + "Id: " + insertedWaterDetailMeasurementId + " isNewRecord:" + isInsert);
            App.debug(TAG, "Id : " + insertedWaterDetailMeasurementId + " isNewRecord:" + isInsert);
            // A positive result is a new id on insert, or the helper's result on update. Only then
            // is the category date set and the device sync written.
            if (insertedWaterDetailMeasurementId > 0) {
                if (isInsert) {
                    waterMeasurement.setWaterMeasurementID(insertedWaterDetailMeasurementId);
                }
                if (isFromCategory) {
                    // Exceptions are caught and logged here, so the caller sees only the returned
                    // value.
                    Constants.categoryDate = Constants.DATE_FORMAT_YYYYMMDD.format(measurementDate);
                }
                updateWaterDeviceSync(measurementDate, displayWaterMeasurementDetails, false);
            }
        } catch (Exception err) {
            App.error(TAG, "insertOrUpdateRecord  isNewRecord:" + isInsert, err);
            log.error(TAG + "_" + "insertOrUpdateRecord :  isNewRecord:" + isInsert + " error: " + err.getMessage());
        }
        return insertedWaterDetailMeasurementId;
    }

    private void updateWaterDeviceSync(Date measurementDate, ArrayList<WaterMeasurementDetail> waterMeasurementDetails, boolean isDelete) {
        // The sync rows are written only when there are blocks and the record's day is today. For
        // example, editing yesterday's record changes no sync rows.
        todayDateTime = new Date(System.currentTimeMillis());
        if (waterMeasurementDetails != null && waterMeasurementDetails.size() > 0 && Constants.DATE_FORMAT_YYYYMMDD.format(todayDateTime).equals(Constants.DATE_FORMAT_YYYYMMDD.format(measurementDate))) {
            waterDataHelper.insertDeleteWaterDeviceSync(Constants.DATE_FORMAT_YYYYMMDD.format(todayDateTime), waterMeasurementDetails, isDelete);
        }
    }

    private boolean insertMedicationRef(WaterMeasurements waterMeasurement) {
        if (waterMeasurement != null) {
            // Attaches the goal settings in effect on the record's date as JSON before the
            // medication rows are written.
            waterMeasurement.setGoalValueInJSON(GoalSettingsDataHelper.getGoalSettingsData(waterMeasurement.getMeasurementDate(), Enumeration.DeviceClassesName.WaterClass.getValue(), false));
        }

        // The rows are rebuilt from the field each time. Each medication gets a Source with record
        // number max + i, so three medications after a maximum of 7 use numbers 7, 8 and 9.
        if (spannableEditTextMedication.getText().toString().length() != 0 && spannableEditTextMedication.txtValues.size() > 0) {
            Date createDT = new Date();
            int max = waterDataHelper.getMedicationRefMaxValue();
            String createdDate = Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS.format(createDT);
            String gDate = Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(createDT);
            int count;
            updateMedicationRef();

            for (int i = 0; i < medications.size(); i++) {
                Medication medication = medications.get(i);
                ContentValues values = new ContentValues();
                values.put("MedicationId", medication.getMedicationId());
                values.put("WaterMeasurementID", (isUpdateRecord ? waterMeasurementId : insertedId));
                values.put("UserId", Constants.USER_ID);
                values.put("Dose", medication.getDoseValue());
                values.put("DoseUnit", medication.getDoseUnit());
                values.put("HowOftenTaken", medication.getHowOftenTaken());
                values.put("CreatedDate", createdDate);
                values.put("GlobalTime", gDate);
                values.put("Revision", 0);
                values.put("Source", Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "MMR" + Utilities.getRecordNumber(max + i));
                count = waterDataHelper.insertMedicationRefRecord(values);
                // The first row that fails to insert stops the loop and returns false, and the
                // cockpit category is not updated in that case.
                if (count <= 0) {
                    return false;
                } else {
                    waterDataHelper.manageMedicationRefHistory(count, activity);
                }
            }
        }

        updateCockpitDeviceCategory();
        return true;
    }

    /**
     * The single Boolean argument chooses save (true) or delete (false). Progress is shown before
     * the work starts and cleared when it ends.
     */
    private class SavedDataAsyncTask extends HMAsyncTask<Boolean, Void, Boolean> {

        private String errorMsg;

        @Override
        protected void onPreExecute() {
            // Makes sure a record object exists for a new entry, since insertOrUpdateRecord fills
            // it in.
            if (waterMeasurement == null) {
                waterMeasurement = new WaterMeasurement();
            }
            errorMsg = "";
            showProgressDialog(activity, getString(R.string.Common_lbl_DialogPleaseWait), false);
        }

        @Override
        protected Boolean doInBackground(Boolean... values) {
            boolean isSave = values[0];
            isRunning = true;
            if (isSave) {
                if (!isUpdateRecord) {  // when user insert record  manually
                    try {
                        // A new record must be inserted before its medication rows, because those
                        // rows use insertedId. A result of zero or less is reported as a duplicate
                        // record.
                        insertUpdateCounter = insertOrUpdateRecord(true);
                        insertedId = insertUpdateCounter;
                        if (insertUpdateCounter <= 0) {
                            errorMsg = getString(R.string.Input_lbl_DuplicateRecords);
                        } else if (!insertMedicationRef(waterMeasurement)) {
                            log.error(TAG + " Medication not inserted for ID => " + waterMeasurement.getWaterMeasurementID());
                        }
                    } catch (Exception e) {
                        insertUpdateCounter = 0;
                        log.error(TAG + "SavedDataAsyncTask : Insert Record", e);
                        App.error(TAG, " SavedDataAsyncTask : Insert Record", e);
                    }
                } else if (isUpdateRecord) { // when user want to update records
                    try {
                        insertUpdateCounter = insertOrUpdateRecord(false);
                        if (insertUpdateCounter > 0) {
                            // On update the old medication links are deleted and written again
                            // from the field, so removed medications disappear.
                            waterDataHelper.deleteMedicationRef(waterMeasurementId);
                            if (!insertMedicationRef(waterMeasurement)) {
                                log.error(TAG + " Medication not inserted for ID => " + waterMeasurement.getWaterMeasurementID());
                            }
                        } else {
                            errorMsg = getString(R.string.Input_lbl_DuplicateRecords);
                        }
                    } catch (Exception e) {
                        insertUpdateCounter = 0;
                        log.error(TAG + "SavedDataAsyncTask : Update Record", e);
                        App.error(TAG, " SavedDataAsyncTask : Update Record ", e);
                    }
                }
            } else {
                try {
                    // Medication links are deleted only if the record delete reported at least one
                    // affected row.
                    int updateCount = waterDataHelper.deleteWaterMeasurement(waterMeasurementId);
                    if (updateCount > 0) {
                        waterDataHelper.deleteMedicationRef(waterMeasurementId);
                    }
                } catch (Exception e) {
                    log.error(TAG + "_SavedDataAsyncTask : Delete Record " + waterMeasurementId, e);
                    App.error(TAG, " SavedDataAsyncTask : Delete Record " + waterMeasurementId, e);
                }
            }
            return isSave;
        }

        @Override
        protected void onPostExecute(Boolean isSave) {
            cancelProgressDialog();
            // When an error message is set, the screen stays open and the error is shown instead.
            if (!TextUtils.isEmpty(errorMsg)) {
                showErrors(errorMsg);
                isRunning = false;
                return;
            }
            waterMeasurement.setMedications(medications);
            // The refresh flags are raised after a delete or a successful save. isBackpressed and
            // IS_NEW_TASK are set in every case that gets past the error check.
            if (!isSave || (isSave && insertUpdateCounter > 0)) {
                Constants.UPDATE_WATER_GUAGE = true;
                Constants.IS_NEW_TASK = true;
                Constants.isWaterGraphNeedToUpdate = true;
                Constants.isWaterRecordAddedOrUpdated = true;
            }
            Constants.isBackpressed = true;
            Constants.IS_NEW_TASK = true;


            if (inputWaterUpdateInterface != null) {
                inputWaterUpdateInterface.isSave(true, !isUpdateRecord, !isSave, waterMeasurement);
            }
            // Opened from a detail screen, the fragment calls removeFrg with 2; otherwise it goes
            // back one step.
            if (isFromDetail) {
                activity.removeFrg(activity, 2);
            } else {
                activity.onBackPressed();
            }
            isRunning = false;
        }
    }

    /**
     * Looks up the stored record for a date given in database format. The first match becomes the
     * form's record in update mode, together with its medications.
     */
    private class CheckMeasurementDateRecord extends HMAsyncTask<String, Void, Void> {
        WaterMeasurements waterMeasurementOb;

        @Override
        protected Void doInBackground(String... params) {
            waterMeasurementOb = null;
            if (params != null && params.length > 0) {
                ArrayList<WaterMeasurements> waterMeasurements = waterDataHelper.getWaterData(params[0], false);
                if (waterMeasurements != null && waterMeasurements.size() > 0) {
                    waterMeasurementOb = waterMeasurements.get(0);
                    // get medications
                    medications = medicationDataHelper.getMedicationData("WaterMeasurementID", waterMeasurementOb.getWaterMeasurementID());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (waterMeasurementOb != null) {
                setMeasurements(waterMeasurementOb);
            } else {
                // With no record for the date, the form returns to a new entry: the block lists,
                // counter, id and comment are cleared, while the chosen date stays. Rebuilding the
                // list resets the total to the empty block sum.
                prevWaterMeasurementDetails = new ArrayList<>();
                displayWaterMeasurementDetails = new ArrayList<>();
                waterDetailBlockNo = new ArrayList<>();
                waterDetailCount = 0;
                isUpdateRecord = false;
                waterMeasurementId = 0;
                waterMeasurement = new WaterMeasurement();
                medications.clear();
                updateSelectedMedication();
                etComment.setText("");
                setPeriodDataList(displayWaterMeasurementDetails, false);
            }
        }
    }

    /**
     * Comparator class to sort added period blocks list
     */
    class TimeComparator implements Comparator<WaterMeasurementDetail> {
        @Override
        public int compare(WaterMeasurementDetail o1, WaterMeasurementDetail o2) {
            // Orders blocks by ascending block number, the difference of the two numbers being the
            // result.
            return ((o1.getBlockNo() - o2.getBlockNo() != 0)) ? o1.getBlockNo() - o2.getBlockNo() : o1.getBlockNo() - o2.getBlockNo();
        }
    }

    /**
     * Method to sort added blocks view position
     *
     * @param arrayList {@link ArrayList<WaterMeasurementDetail>} to add view
     */
    private void sortChronologically(ArrayList<WaterMeasurementDetail> arrayList) {
        Collections.sort(arrayList, new TimeComparator());
    }

    /**
     * Set total waters according to added block to {@link HMEditText}
     *
     * @param measurementDetails {@link ArrayList<WaterMeasurementDetail>} added measurement details list
     * @param changedValue       {@link String} changed value
     * @return true if the total stays within the limit
     */
    private boolean setTotalWater(ArrayList<WaterMeasurementDetail> measurementDetails, String changedValue, int index) {
        return setTotalWater(measurementDetails, changedValue, index, false);
    }

    /**
     * changedValue is parsed with the locale format; if that fails it is cleaned with
     * getDecimalValue, and an empty result counts as 0. Fluid ounces are converted to litres, and
     * the live entries other than index are added to it. For example, blocks of 3.0 and 4.5 l with
     * index 1 changed to "8" give 3 + 8 = 11, which is over the limit; the field still shows 11
     * when the call comes from the text watcher.
     */
    private boolean setTotalWater(ArrayList<WaterMeasurementDetail> measurementDetails, String changedValue, int index, boolean isFromTxtChangeListner) {
        boolean isValid = true;
        try {
            float total = 0;
            float currentValue = 0;
            try {
                currentValue = decimalFormatForThreePrecision.parse(changedValue).floatValue();
            } catch (ParseException e) {
                changedValue = com.obbetia.connect.healthmanager.core.util.Utilities.getDecimalValue(decimalFormatForThreePrecision, changedValue);
                currentValue = decimalFormatForThreePrecision.parse(changedValue.length() > 0 ? changedValue : "0").floatValue();
            }
            if (!isInLtrNotFloz) {
                currentValue = Utilities.getLiterFromFloz(currentValue);
            }
            for (int i = 0; i < measurementDetails.size(); i++) {
                if (measurementDetails.get(i).isDeleted() == 0 && index != i) {
                    total += measurementDetails.get(i).getWaterConsumed_ltr();
                }
            }
            total += currentValue;
            // The limit is checked in litres even in fluid-ounce mode, and the field is then
            // written back in the display unit.
            isValid = total <= 10;
            if (isFromTxtChangeListner || isValid) {
                etUnitLiter.setText(decimalFormatForThreePrecision.format(isInLtrNotFloz ? total : Utilities.getFlozFromLiter(total)));
            }
        } catch (ParseException e) {
            App.error(TAG, "setTotalWater", e);
            log.error(TAG + "_setTotalWater", e);
        }
        return isValid;
    }

    private void showLiterExceedAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        AlertDialog dialog = builder.create();
        LayoutInflater inflater = this.activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.alert_water_liter_exceed, null);
        HMTextView dialogMessage = dialogView.findViewById(R.id.Remove_Message);
        // The message matches the display unit.
        dialogMessage.setText(isInLtrNotFloz ? R.string.Water_lbl_literExceedLimit : R.string.Water_lbl_flozExceedLimit);
        builder.setView(dialogView);
        HMTextView btnOkLiterExceed = dialogView.findViewById(R.id.btnOkLiterExceed);
        dismiss("showLiterExceedAlert", dialog);
        final AlertDialog finalAlertDialog = builder.create();
        btnOkLiterExceed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss("showLiterExceedAlert", finalAlertDialog);
            }
        });
        show(TAG, finalAlertDialog);
    }

    /**
     * Update only medication detail in class level medications
     */
    private void updateMedicationRef() {
        // The list is cleared even when the field is empty. Otherwise it is rebuilt from the
        // field's parallel id and name lists, and the helper fills in the remaining details.
        medications.clear();
        if (spannableEditTextMedication.txtValues.size() > 0) {
            for (int i = 0; i < spannableEditTextMedication.txtValues.size(); i++) {
                Medication medication = new Medication();
                medication.setMedicationId(Integer.parseInt(spannableEditTextMedication.txtIds.get(i)));
                medication.setMedicationName(spannableEditTextMedication.txtValues.get(i));
                medications.add(medication);
            }
            medications = waterDataHelper.setMedicationData(medications);
        }
    }

    private void checkMeasurementDateRecord() {
        // perform check only when data is manually entered.
        if (isManually) {
            try {
                destroyAsync(checkMeasurementDateRecordAsyncTask);
                checkMeasurementDateRecordAsyncTask = new CheckMeasurementDateRecord();
                // The display date is converted to the database date-time format that getWaterData
                // is queried with.
                checkMeasurementDateRecordAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(sdfDateDisplay.parse(etInputWaterDate.getValueTrim())));
            } catch (ParseException e) {
                destroyAsync(checkMeasurementDateRecordAsyncTask);
                App.error(TAG, "checkMeasurementDateRecord", e);
                log.error(TAG + " checkMeasurementDateRecord " + e.getMessage(), e);
            }
        }
    }

    private class AddPeriodAsync extends HMAsyncTask<Boolean, Void, Boolean> {
        WaterMeasurementDetail waterMeasurementDetail = null;

        @Override
        protected void onPreExecute() {
            showProgressDialog(activity, getString(R.string.Common_lbl_DialogPleaseWait), false);
        }

        @Override
        protected Boolean doInBackground(Boolean... values) {
            isRunning = true;
            // The search runs from the block of the current time down to the earliest block
            // allowed by App.getCalendar(true), and the newest free number wins. For example, with
            // the current block 40 and blocks 40 and 39 taken, the new block is 38. A negative
            // number stops the search.
            Calendar calendar = App.getCalendar(true);
            int minBlock = com.obbetia.connect.healthmanager.core.util.Utilities.getBlockNoFromStartDate(calendar.getTime());
            calendar = getCurrentBlock();
            // find the latest free block from the current one downwards
            for (int i = com.obbetia.connect.healthmanager.core.util.Utilities.getBlockNoFromStartDate(calendar.getTime()); i >= minBlock; i--) {
                if (i < 0) {
                    break;
                } else if (!waterDetailBlockNo.contains(i)) {
                    waterMeasurementDetail = getWaterPeriodData(i);
                    break;
                }
            }
            return values[0];
        }

        @Override
        protected void onPostExecute(Boolean values) {
            // With no free block the range alert is shown instead. The progress dialog is closed
            // on both branches.
            if (values) {
                if (waterMeasurementDetail != null) {
                    displayWaterMeasurementDetails.add(waterMeasurementDetail);
                    waterDetailBlockNo.add(waterMeasurementDetail.getBlockNo());
                    setPeriodDataList(displayWaterMeasurementDetails, false);
                    cancelProgressDialog();
                } else {
                    cancelProgressDialog();
                    showRangeExceedAlert();
                }
            }
            isRunning = false;
        }
    }

    /**
     * Time picker dialog whose minutes step by TIME_PICKER_INTERVAL (00, 15, 30, 45), so a start
     * time always falls on the beginning of a water block. It uses the spinner picker, whose
     * minute wheel is the platform's "minute" NumberPicker.
     */
    private class CustomTimePickerDialog extends TimePickerDialog {

        private final TimePickerDialog.OnTimeSetListener timeSetListener;
        private TimePicker timePicker;

        CustomTimePickerDialog(android.content.Context context, TimePickerDialog.OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourView) {
            // The picker's minute wheel holds indexes, so the real minute is divided by the step:
            // 45 becomes 3. No listener is given to the super class; onClick calls the stored
            // listener with converted values.
            super(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar, null, hourOfDay, minute / TIME_PICKER_INTERVAL, is24HourView);
            timeSetListener = listener;
        }

        @Override
        public void updateTime(int hourOfDay, int minuteOfHour) {
            // Programmatic updates are converted to an index in the same way as the constructor.
            super.updateTime(hourOfDay, minuteOfHour / TIME_PICKER_INTERVAL);
        }

        @Override
        public void onAttachedToWindow() {
            super.onAttachedToWindow();
            // The platform's time picker and minute wheel are found by their id names in the
            // android package.
            timePicker = findViewById(android.content.res.Resources.getSystem().getIdentifier("timePicker", "id", "android"));
            minutePicker = timePicker.findViewById(android.content.res.Resources.getSystem().getIdentifier("minute", "id", "android"));
            displayedValues = new ArrayList<>();
            // Four labels give an index range of 0 to 3, which replaces the wheel's 0 to 59 range.
            for (int i = 0; i < 60; i += TIME_PICKER_INTERVAL) {
                displayedValues.add(String.format(Locale.getDefault(), "%02d", i));
            }
            minutePicker.setMinValue(0);
            minutePicker.setMaxValue(displayedValues.size() - 1);
            minutePicker.setDisplayedValues(displayedValues.toArray(new String[0]));
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (which == BUTTON_POSITIVE && timeSetListener != null && timePicker != null) {
                // The chosen index is multiplied back into minutes: index 2 gives 30.
                timeSetListener.onTimeSet(timePicker, timePicker.getHour(), timePicker.getMinute() * TIME_PICKER_INTERVAL);
            }
            super.onClick(dialog, which);
        }
    }
}
