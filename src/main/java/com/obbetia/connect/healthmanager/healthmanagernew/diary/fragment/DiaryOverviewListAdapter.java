/*
 * Binds a diary list where String entries become date headers and measurement objects of twelve
 * kinds become data rows. Each data row is drawn into one shared layout by a setter for its kind,
 * which shows or hides sub-rows, fills value and unit, and appends medication and comment lines.
 * Tapping a data row opens the matching screen through DashboardActivity.pushFrg, and each save
 * callback sets DiaryOverviewFragment.requireToRefreshList. While two of the fragment's date lists
 * differ in size, binding near either end posts a request to the fragment for more dates. Holders
 * are recycled, so each data bind first clears the line container and click listeners.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.diary.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.GoalSettings;
import com.obbetia.connect.healthmanager.core.json.MedicationTaken;
import com.obbetia.connect.healthmanager.core.json.UserComments;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.Medication;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewECGDataFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewECGMeasurementFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.ASMeasurements;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.BGMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.BPMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.ECGMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.POMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.PulseMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.ScaleMeasurements;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.SleepMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.TempMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.WaterMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.input.fragment.InputActivityFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.input.fragment.InputBloodGlucoseFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.input.fragment.InputBloodPressureFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.input.fragment.InputPulseFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.input.fragment.InputPulseoxyFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.input.fragment.InputSleepFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.input.fragment.InputTemperatureFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.input.fragment.InputWaterFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.input.fragment.InputWeightFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMImageView;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Uses the raw RecyclerView.Adapter type, so onBindViewHolder and every setter cast the holder to
 * ViewHolder or ViewHolderDateText according to getItemViewType. A mismatched cast throws
 * ClassCastException, which onBindViewHolder catches and logs.
 */
public class DiaryOverviewListAdapter extends RecyclerView.Adapter {
    private static final String TAG = DiaryOverviewListAdapter.class.getSimpleName();
    /**
     * Row types returned by getItemViewType and switched on in onCreateViewHolder: a String entry
     * is a date header (0) and anything else is a data row (1).
     */
    private static final int TYPE_DATE = 0;
    private static final int TYPE_DATA = 1;

    /**
     * Mixed diary entries in display order: String date keys parsed by setDates, and measurement
     * objects dispatched by class in onBindViewHolder and ViewHolder.onClick. A null list counts
     * as empty. A posted load reads this field again when it runs, so the size it compares
     * reflects what the fragment changed in the meantime.
     */
    public List<Object> data;
    /**
     * Copy of the last tapped ECG entry, built in ViewHolder.onClick with goal settings attached
     * before the ECG overview fragment is pushed; it stays null until an ECG row is tapped.
     */
    public ECGMeasurement ecgMeasurement;
    private DashboardActivity activity;
    private DiaryOverviewFragment diaryOverviewFragment;
    /**
     * Gate for loading earlier dates at position 1. Any bind that is neither position 1 nor the
     * bottom trigger sets it. A bind of position 1 loads only when the flag is set and then clears
     * it. Two binds of position 1 in a row therefore post at most one request. The flag changes
     * only while the fragment's boundedDates and finalDateList differ in size.
     */
    private boolean isFirstTime=false;

    /**
     * Stores the given list itself rather than a copy, so entries the fragment adds to or removes
     * from that list appear in getItemCount and in binds once the adapter is notified.
     */
    public DiaryOverviewListAdapter(DashboardActivity act, DiaryOverviewFragment fragment, List<Object> listData) {
        this.activity = act;
        this.data = listData;
        this.diaryOverviewFragment = fragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder returnView = null;

        // Headers inflate diary_date_layout. Data rows of every measurement kind share
        // diary_overview_data_layout, so each setter must reset the visibility of every sub-row it
        // does not use.
        switch (viewType) {
            case TYPE_DATE: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.diary_date_layout, parent, false);
                returnView = new ViewHolderDateText(view);
                break;
            }
            case TYPE_DATA: {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.diary_overview_data_layout, parent, false);
                returnView = new ViewHolder(view);
                break;
            }
        }

        // Stays null for a view type other than the two constants; getItemViewType never produces
        // one.
        return returnView;
    }

    /**
     * Holder for a date header row. It sets no click listener, so header rows never reach
     * ViewHolder.onClick.
     */
    public class ViewHolderDateText extends RecyclerView.ViewHolder {
        public HMTextView tvDiaryOverviewDate;
        private View view;

        public ViewHolderDateText(View view) {
            super(view);
            this.view = view;
            tvDiaryOverviewDate = view.findViewById(R.id.tvDiaryOverviewDate);
        }
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows, so RecyclerView binds nothing before data is set.
        return data != null ? data.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Defaults to a data row, so a null list, an out-of-range position and a null entry all
        // map to TYPE_DATA; only String entries become headers.
        int rowType = TYPE_DATA;
        if (data != null) {
            if (position < data.size()) {
                Object object = data.get(position);
                if (object instanceof String) {
                    rowType = TYPE_DATE;
                }
            }
        }
        return rowType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Every exception thrown by the setters, including a failed cast or a null field, is
        // caught and logged here. One bad entry then leaves its row partly bound instead of
        // stopping the list.
        try {
            if (data != null) {
                if (data.size() > 0) {
                    // These guards keep data.get from throwing when RecyclerView binds a position
                    // the list no longer has.
                    if (position < data.size()) {
                        App.debug(TAG, "RVViewDate" + data.get(position));
                        int rowType = getItemViewType(position);
                        App.debug(TAG, "SIZE => " + data.size() + " postion => " + position + " rowType => " + rowType);
                        Object object = data.get(position);
                        switch (getItemViewType(position)) {
                            case TYPE_DATE:
                                setDates(object, holder);
                                break;

                            case TYPE_DATA:
                                // Reset before dispatch because a holder can move between
                                // measurement kinds. The line container is emptied because
                                // setMedication and setComment only append. The row listener is
                                // restored after a blood-pressure triple removed it, and the three
                                // sub-row listeners are cleared. setClickable(false) is needed
                                // because setOnClickListener(null) leaves the view clickable after
                                // an earlier non-null listener made it so.
                                if (object != null) {
                                    ((ViewHolder) holder).position = position;
                                    ((ViewHolder) holder).llDiaryOverviewMedicationView.removeAllViews();
                                    ((ViewHolder) holder).view.setOnClickListener((ViewHolder) holder);
                                    ((ViewHolder) holder).llDiaryOverviewDataOne.setOnClickListener(null);
                                    ((ViewHolder) holder).llDiaryOverviewDataOne.setClickable(false);
                                    ((ViewHolder) holder).llDiaryOverviewDataTwo.setOnClickListener(null);
                                    ((ViewHolder) holder).llDiaryOverviewDataTwo.setClickable(false);
                                    ((ViewHolder) holder).llDiaryOverviewDataThree.setOnClickListener(null);
                                    ((ViewHolder) holder).llDiaryOverviewDataThree.setClickable(false);
                                    // Dispatch by runtime class to the setter that fills the
                                    // shared layout; ViewHolder.onClick handles the same twelve
                                    // classes. An object of any other class gets only the reset
                                    // above.
                                    if (object instanceof BPMeasurement) {
                                        setBPMeasurements(object, holder);
                                    } else if (object instanceof POMeasurement) {
                                        setPOMeasurements(object, holder);
                                    } else if (object instanceof BGMeasurement) {
                                        setGlucoseMeasurements(object, holder);
                                    } else if (object instanceof MedicationTaken) {
                                        setMedicationData(object, holder);
                                    } else if (object instanceof ScaleMeasurements) {
                                        setWeightMeasurement(object, holder);
                                    } else if (object instanceof UserComments) {
                                        setCommentData(object, holder);
                                    } else if (object instanceof PulseMeasurement) {
                                        setPulseMeasurement(object, holder);
                                    } else if (object instanceof SleepMeasurement) {
                                        setSleepMeasurement(object, holder);
                                    } else if (object instanceof ASMeasurements) {
                                        setActivityMeasurement(object, holder);
                                    } else if (object instanceof TempMeasurement) {
                                        setTemperatureMeasurement(object, holder);
                                    } else if (object instanceof WaterMeasurement) {
                                        setWaterMeasurement(object, holder);
                                    } else if (object instanceof ECGMeasurement) {
                                        setECGMeasurement(object, holder);
                                    }
                                }
                                break;
                        }
                    }
                }

                // Paging runs after every bind, headers included, and only while the fragment's
                // finalDateList is non-null and boundedDates differs from it in size. Position 1
                // may ask for earlier dates and the second-to-last row for later ones; every other
                // row only re-arms isFirstTime.
                if(diaryOverviewFragment.finalDateList != null && diaryOverviewFragment.boundedDates.size() != diaryOverviewFragment.finalDateList.size()){
                    // Trace: binding row 0 sets isFirstTime. Binding row 1 next finds it set,
                    // posts a request for earlier dates and clears it. Binding row 1 again at once
                    // only sets the flag, so no second request is posted.
                    if(position == 1) {
                        if (isFirstTime) {
                            loadPrevNextData(true, position, data.size());
                            isFirstTime = false;
                        } else {
                            isFirstTime = true;
                        }
                    } else if(position == (data.size()-2) && position >= data.size() - diaryOverviewFragment.CONSTANT_ITEMS) {
                        loadPrevNextData(false, position, data.size());
                    } else {
                               // Any other row re-arms the earlier-dates trigger for the next bind
                               // of position 1.
                               isFirstTime = true;
                    }
                }
            }
        } catch (Exception e) {
            // Logged under the method name; the holder stays as far as it was bound.
            App.error(TAG, "onBindViewHolder", e);
        }
    }

    /**
     * Asks the fragment for more dates in the direction isPrev selects and, if the fragment
     * reports new data, asks it to show a position. position and totalDataListSize are captured at
     * bind time so the runnable can compare them with the list as it is when it runs.
     */
    private void loadPrevNextData(boolean isPrev, int position, int totalDataListSize) {
        // new Handler() binds to the calling thread's Looper, here the UI thread that runs
        // onBindViewHolder. post defers the work until the current bind has returned, so the
        // fragment's list changes do not happen in the middle of binding.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                try {
                    boolean isGetData;
                    if (isPrev) {
                        // Earlier dates: the fragment's isScrollingTop flag is passed with no
                        // start date.
                        isGetData = diaryOverviewFragment.setDateWiseData(diaryOverviewFragment.isScrollingTop, null, false);
                    } else {
                        // Later dates: the start is finalDateList at the fragment's endIndex, or
                        // null once endIndex has reached the list's end, for example endIndex 30
                        // with 30 dates.
                        isGetData = diaryOverviewFragment.setDateWiseData(diaryOverviewFragment.isScrollingBottom,
                                diaryOverviewFragment.endIndex < diaryOverviewFragment.finalDateList.size() ?
                                        diaryOverviewFragment.finalDateList.get(diaryOverviewFragment.endIndex) : null, false);
                    }
                    if (isGetData) {
                        // For an earlier-dates load, the position is the number of rows added plus
                        // one: 20 rows growing to 35 gives 35 - 20 + 1 = 16. The difference is
                        // already a whole number, so Math.round returns it unchanged. For a
                        // later-dates load, the bound position is passed as is.
                        diaryOverviewFragment.showData(position <= 1 ? Math.round(data.size() - totalDataListSize) +1 : position);
                    }
                } catch (Exception e) {
                    App.error(TAG, "onBindViewHolder", e);
                }
            }
        });
    }

    /**
     * Turns a header key into display text. The key is parsed with Constants.DATE_FORMAT_YYYYMMDD
     * and formatted with Constants.DATE_FORMAT in the default locale. A null or non-String object
     * leaves the header text unchanged.
     */
    private void setDates(Object object, RecyclerView.ViewHolder holder) throws Exception {
        if (object != null) {
            if (object instanceof String) {
                String displayDate = "";
                SimpleDateFormat customSimpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                Date date = new Date();
                try {
                    date = Constants.DATE_FORMAT_YYYYMMDD.parse(object.toString());
                    displayDate = customSimpleDateFormat.format(date);
                } catch (ParseException ex) {
                    // On a parse failure displayDate keeps its empty value, and it is still
                    // written below, so the header is blanked rather than left showing an earlier
                    // date.
                    App.error(ex);
                }
                ((ViewHolderDateText) holder).tvDiaryOverviewDate.setText(displayDate);
            }
        }
    }

    /**
     * Fills the glucose layout, the one kind that uses all five sub-rows. Row one shows the sugar
     * level text in the chosen unit; rows two to five show insulin, long-acting insulin, bread
     * units and hBA1c. All rows are first made visible and then hidden one by one when their value
     * is zero, so a recycled holder never keeps a row hidden by an earlier entry.
     */
    private void setGlucoseMeasurements(Object object, RecyclerView.ViewHolder holder) throws Exception {
        ((ViewHolder) holder).tvDiaryOverviewMeasurementValueOne.setVisibility(View.VISIBLE);
        ((ViewHolder) holder).tvDiaryOverviewMeasurementUnitOne.setVisibility(View.VISIBLE);
        ((ViewHolder) holder).llDiaryOverviewDataTwo.setVisibility(View.VISIBLE);
        ((ViewHolder) holder).tvDiaryOverviewMeasurementTime.setVisibility(View.VISIBLE);
        ((ViewHolder) holder).llDiaryOverviewDataThree.setVisibility(View.VISIBLE);
        ((ViewHolder) holder).llView.setVisibility(View.GONE);
        ((ViewHolder) holder).llDiaryOverviewDataFour.setVisibility(View.VISIBLE);
        ((ViewHolder) holder).llDiaryOverviewDataFive.setVisibility(View.VISIBLE);
        ((ViewHolder) holder).ivDiaryOverviewMeasurementIcon.setImageResource(R.drawable.ico_bloodglucose);

        BGMeasurement bgMeasurement = (BGMeasurement) object;
        // The stored time must parse with Constants.DATE_FORMAT_YYYYMMDD_HHMMSS. It is shown as
        // HH:mm when TIME_FORMAT starts with 24 and as hh:mm a when it starts with 12, so 14:05
        // becomes 14:05 or 02:05 PM, with the AM/PM marker in the default locale. A parse failure
        // is logged, and like a TIME_FORMAT with neither prefix, it leaves the time text as it
        // was.
        String time = bgMeasurement.getMeasurementTime();

        if (Constants.TIME_FORMAT.startsWith("24")) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            try {
                time = sdf.format(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(time));
                ((ViewHolder) holder).tvDiaryOverviewMeasurementTime.setText("" + time);
            } catch (ParseException ex) {
                App.error(ex);
            }
        } else if (Constants.TIME_FORMAT.startsWith("12")) {
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
            try {
                time = sdf.format(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(time));
                ((ViewHolder) holder).tvDiaryOverviewMeasurementTime.setText("" + time);
            } catch (ParseException ex) {
                App.error(ex);
            }
        }
        String separator = activity.getResources().getString(R.string.Common_lbl_separator);
        DecimalFormatSymbols customDecimalFormatSymbol = new DecimalFormatSymbols(Locale.getDefault());
        customDecimalFormatSymbol.setDecimalSeparator(separator.charAt(0));

        DecimalFormat decimalFormat;
        if (Constants.DisplayUnit.equalsIgnoreCase("mg_dL")) {
            decimalFormat = new DecimalFormat("#.#", customDecimalFormatSymbol);
        } else {
            decimalFormat = new DecimalFormat("0.0", customDecimalFormatSymbol);
        }

        String message;
        // Utilities.getLocalizedTextForGlucoseSugarLevel gets the mg/dL value when DisplayUnit
        // matches mg_dL, ignoring case, and the mmol/L value otherwise. Any other DisplayUnit
        // string therefore falls to mmol/L, and the unit label below follows the same test.
        if (Constants.DisplayUnit.equalsIgnoreCase("mg_dL")) {
            message = Utilities.getLocalizedTextForGlucoseSugarLevel(activity, bgMeasurement.getSugarLevelMgDL(), Constants.DisplayUnit);
        } else {
            message = Utilities.getLocalizedTextForGlucoseSugarLevel(activity, bgMeasurement.getSugarLevelMMOLL(), Constants.DisplayUnit);
        }
        String unit = "";
        if (Constants.DisplayUnit.equalsIgnoreCase("mg_dL")) {
            unit = activity.getResources().getString(R.string.Common_lbl_UnitMgdL);
        } else {
            unit = activity.getResources().getString(R.string.Common_lbl_GlucoseUnitmmol);
        }
        // A null or empty result is shown as a dash, so the value field is never blank.
        if (message == null || message.length() <= 0) {
            message = "-";
        }

        if (message.equals("-")) {
            ((ViewHolder) holder).tvDiaryOverviewMeasurementValueOne.setText(message);
        } else if (message.equalsIgnoreCase(activity.getResources().getString(R.string.Common_lbl_SugarLevelLow)) ||
                message.equalsIgnoreCase(activity.getResources().getString(R.string.Common_lbl_SugarLevelHigh))) {

            ((ViewHolder) holder).tvDiaryOverviewMeasurementValueOne.setText(message);
        } else {
            ((ViewHolder) holder).tvDiaryOverviewMeasurementValueOne.setText(message);
        }

        ((ViewHolder) holder).tvDiaryOverviewMeasurementUnitOne.setText(unit);
        ((ViewHolder) holder).tvDiaryOverviewMeasurementNameOne.setText(activity.getResources().getString(R.string.Common_lbl_BloodGlucose));
        ((ViewHolder) holder).tvDiaryOverviewMeasurementNameTwo.setText(activity.getResources().getString(R.string.DiaryOverviewGlucose_lbl_Insulin));
        ((ViewHolder) holder).tvDiaryOverviewMeasurementNameThree.setText(activity.getResources().getString(R.string.Diary_lbl_InsulinLong));
        ((ViewHolder) holder).tvDiaryOverviewMeasurementNameFour.setText(activity.getResources().getString(R.string.BloodGlucoseManualEntryScreen_lbl_BreadUnit));
        ((ViewHolder) holder).tvDiaryOverviewMeasurementNameFive.setText(activity.getResources().getString(R.string.Diary_lbl_hBA1c));

        ((ViewHolder) holder).tvDiaryOverviewMeasurementValueTwo.setText(diaryOverviewFragment.decimalFormatForOnePrecision.format(bgMeasurement.getInsulin()));
        ((ViewHolder) holder).tvDiaryOverviewMeasurementUnitTwo.setText(activity.getResources().getString(R.string.DiaryOverviewGlucose_lbl_InsulinUnitIE));

        ((ViewHolder) holder).tvDiaryOverviewMeasurementValueThree.setText(diaryOverviewFragment.decimalFormatForOnePrecision.format(bgMeasurement.getInsulinLong()));
        ((ViewHolder) holder).tvDiaryOverviewMeasurementUnitThree.setText(activity.getResources().getString(R.string.DiaryOverviewGlucose_lbl_InsulinUnitIE));

        ((ViewHolder) holder).tvDiaryOverviewMeasurementValueFour.setText(diaryOverviewFragment.decimalFormatForOnePrecision.format(bgMeasurement.getBreadUnits()));
        ((ViewHolder) holder).tvDiaryOverviewMeasurementUnitFour.setText(activity.getResources().getString(R.string.DiaryOverviewGlucose_lbl_BreadUnitIE));

        ((ViewHolder) holder).tvDiaryOverviewMeasurementValueFive.setText(diaryOverviewFragment.decimalFormatForOnePrecision.format(bgMeasurement.gethBA1c()));
        ((ViewHolder) holder).tvDiaryOverviewMeasurementUnitFive.setText(activity.getResources().getString(R.string.Common_lbl_SymbolPR));
        // Each optional row is hidden only when its value equals zero exactly. Any nonzero value
        // keeps the row visible, formatted by the fragment's decimalFormatForOnePrecision.
        if (bgMeasurement.gethBA1c() == 0) {
            ((ViewHolder) holder).llDiaryOverviewDataFive.setVisibility(View.GONE);
        }
        if (bgMeasurement.getInsulinLong() == 0) {
            ((ViewHolder) holder).llDiaryOverviewDataThree.setVisibility(View.GONE);
        }
        if (bgMeasurement.getBreadUnits() == 0) {
            ((ViewHolder) holder).llDiaryOverviewDataFour.setVisibility(View.GONE);
        }

        if (bgMeasurement.getInsulin() == 0) {
            ((ViewHolder) holder).llDiaryOverviewDataTwo.setVisibility(View.GONE);
        }

        // Medication lines come before the comment line because both append to the same container
        // in call order.
        if (bgMeasurement.getMedications() != null) {
            setMedication(bgMeasurement.getMedications(), holder);
        }

        String comments = bgMeasurement.getComment();
        if (!TextUtils.isEmpty(comments)) {
            setComment(comments, holder);
        }
    }

    /**
     * Fills the blood-pressure layout. A single reading uses row one only. When getBPAverageList
     * holds exactly three readings, rows two to four and llView are shown. Row one keeps this
     * entry's values and opens the first reading, rows two and three show and open the second and
     * third, and row four shows their average. Any other list size, such as two or four, gets the
     * single layout.
     */
    private void setBPMeasurements(Object object, RecyclerView.ViewHolder holder) throws Exception {
        BPMeasurement bpMeasurement = (BPMeasurement) object;
        ((ViewHolder) holder).tvDiaryOverviewMeasurementTime.setVisibility(View.VISIBLE);
        ((ViewHolder) holder).tvDiaryOverviewMeasurementValueOne.setVisibility(View.VISIBLE);
        ((ViewHolder) holder).tvDiaryOverviewMeasurementUnitOne.setVisibility(View.VISIBLE);
        ((ViewHolder) holder).llDiaryOverviewDataTwo.setVisibility(View.GONE);
        ((ViewHolder) holder).llDiaryOverviewDataThree.setVisibility(View.GONE);
        ((ViewHolder) holder).llView.setVisibility(View.GONE);
        ((ViewHolder) holder).llDiaryOverviewDataFour.setVisibility(View.GONE);
        ((ViewHolder) holder).llDiaryOverviewDataFive.setVisibility(View.GONE);
        ((ViewHolder) holder).ivDiaryOverviewMeasurementIcon.setImageResource(R.drawable.ico_bloodpressure);

        String time = bpMeasurement.getMeasurementTime();
        if (Constants.TIME_FORMAT.startsWith("24")) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            try {
                time = sdf.format(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(time));
                ((ViewHolder) holder).tvDiaryOverviewMeasurementTime.setText("" + time);
            } catch (ParseException ex) {
                App.error(ex);
            }
        } else if (Constants.TIME_FORMAT.startsWith("12")) {
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
            try {
                time = sdf.format(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(time));
                ((ViewHolder) holder).tvDiaryOverviewMeasurementTime.setText("" + time);
            } catch (ParseException ex) {
                App.error(ex);
            }
        }

        // Row one shows systolic over diastolic, for example 120/80, with the mmHg label.
        String diastolic = String.valueOf(bpMeasurement.getDiastolic());
        String systolic = String.valueOf(bpMeasurement.getSystolic());

        ((ViewHolder) holder).tvDiaryOverviewMeasurementNameOne.setText(activity.getResources().getString(R.string.Common_lbl_BloodPressure));
        ((ViewHolder) holder).tvDiaryOverviewMeasurementUnitOne.setText(activity.getResources().getString(R.string.Common_lbl_UnitMmhg));
        ((ViewHolder) holder).tvDiaryOverviewMeasurementValueOne.setText(systolic + "/" + diastolic);

        // Counts the medication and comment calls that added lines. Each call that adds nothing
        // hides the container, so visibility is decided once from this total after all calls.
        int count = 0;
        // Row-level taps are removed, so a tap on one of the three sub-rows opens that reading by
        // its own measurement ID instead of opening this combined entry. The listeners read the
        // list when tapped, not when bound.
        if (bpMeasurement.getBPAverageList() != null && bpMeasurement.getBPAverageList() != null && bpMeasurement.getBPAverageList().size() == 3) {
            ((ViewHolder) holder).view.setOnClickListener(null);
            ((ViewHolder) holder).llDiaryOverviewDataTwo.setVisibility(View.VISIBLE);
            ((ViewHolder) holder).llDiaryOverviewDataThree.setVisibility(View.VISIBLE);
            ((ViewHolder) holder).llView.setVisibility(View.VISIBLE);
            ((ViewHolder) holder).llDiaryOverviewDataFour.setVisibility(View.VISIBLE);
            ((ViewHolder) holder).llDiaryOverviewDataOne.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openBPMeasurement(bpMeasurement.getBPAverageList().get(0).getMeasurementID());
                }
            });
            ((ViewHolder) holder).llDiaryOverviewDataTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openBPMeasurement(bpMeasurement.getBPAverageList().get(1).getMeasurementID());
                }
            });
            ((ViewHolder) holder).llDiaryOverviewDataThree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openBPMeasurement(bpMeasurement.getBPAverageList().get(2).getMeasurementID());
                }
            });
            // Rows two and three carry no name label. Clearing them removes labels that a glucose
            // bind may have left in this recycled holder.
            int preMeasurementSystolic = bpMeasurement.getBPAverageList().get(0).getSystolic();
            int preMeasurementMiddleSystolic = bpMeasurement.getBPAverageList().get(1).getSystolic();
            int preMeasurementOneEndSystolic = bpMeasurement.getBPAverageList().get(2).getSystolic();
            int preMeasurementDiastolic = bpMeasurement.getBPAverageList().get(0).getDiastolic();
            int preMeasurementMiddleDiastolic = bpMeasurement.getBPAverageList().get(1).getDiastolic();
            int preMeasurementOneEndiastolic = bpMeasurement.getBPAverageList().get(2).getDiastolic();
            // The average uses integer division and truncates: systolic 121, 130 and 125 sum to
            // 376 and show 125; diastolic 80, 85 and 81 sum to 246 and show 82.
            int sysSToliAverage = (preMeasurementSystolic + preMeasurementMiddleSystolic + preMeasurementOneEndSystolic) / 3;
            int diasTolicAverage = (preMeasurementDiastolic + preMeasurementMiddleDiastolic + preMeasurementOneEndiastolic) / 3;
            ((ViewHolder) holder).tvDiaryOverviewMeasurementNameTwo.setText("");
            ((ViewHolder) holder).tvDiaryOverviewMeasurementNameThree.setText("");
            ((ViewHolder) holder).tvDiaryOverviewMeasurementValueTwo.setText(preMeasurementMiddleSystolic + "/" + preMeasurementMiddleDiastolic);
            ((ViewHolder) holder).tvDiaryOverviewMeasurementUnitTwo.setText(activity.getResources().getString(R.string.Common_lbl_UnitMmhg));
            ((ViewHolder) holder).tvDiaryOverviewMeasurementValueThree.setText(preMeasurementOneEndSystolic + "/" + preMeasurementOneEndiastolic);
            ((ViewHolder) holder).tvDiaryOverviewMeasurementUnitThree.setText(activity.getResources().getString(R.string.Common_lbl_UnitMmhg));
            ((ViewHolder) holder).tvDiaryOverviewMeasurementNameFour.setText(activity.getResources().getString(R.string.Overview_lbl_TripleMeasurement));
            ((ViewHolder) holder).tvDiaryOverviewMeasurementValueFour.setText(sysSToliAverage + "/" + diasTolicAverage);
            ((ViewHolder) holder).tvDiaryOverviewMeasurementUnitFour.setText(activity.getResources().getString(R.string.Common_lbl_UnitMmhg));
            // Medications and comments of all three readings are appended in reading order,
            // medications first; each call adds to the container rather than replacing it.
            count += setMedication(bpMeasurement.getBPAverageList().get(0).getMedications(), holder);
            count += setMedication(bpMeasurement.getBPAverageList().get(1).getMedications(), holder);
            count += setMedication(bpMeasurement.getBPAverageList().get(2).getMedications(), holder);

            count += setComment(bpMeasurement.getBPAverageList().get(0).getComment(), holder);
            count += setComment(bpMeasurement.getBPAverageList().get(1).getComment(), holder);
            count += setComment(bpMeasurement.getBPAverageList().get(2).getComment(), holder);
        } else {
            // A single reading adds its own medications and comment; setMedication and setComment
            // return 0 for a null list or an empty comment. The next statement shows the container
            // when the count is above zero. For example, medications with no comment give 1, so
            // the container stays visible even though setComment just hid it.
            count += setMedication(bpMeasurement.getMedications(), holder);
            count += setComment(bpMeasurement.getComment(), holder);
        }

        ((ViewHolder) holder).llDiaryOverviewMedicationView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens InputBloodPressureFragment in update mode for one reading. The bundle carries the ID
     * under id with isUpdatedRecord and isFromCategory set, and the same bundle goes to both
     * getInstance and pushFrg. It serves single-reading row taps and each sub-row of a triple.
     */
    private void openBPMeasurement(int measurementID) {
        Bundle bpBundle = new Bundle();
        bpBundle.putInt("id", measurementID);
        bpBundle.putBoolean("isUpdatedRecord", true);
        bpBundle.putBoolean("isFromCategory", true);

        // A save only raises the static DiaryOverviewFragment.requireToRefreshList flag; this
        // adapter's list is not touched here.
        activity.pushFrg(InputBloodPressureFragment.getInstance(activity, bpBundle, new InputBloodPressureFragment.InputBloodPressureUpdateInterface() {
            @Override
            public void isSave(boolean isSaved, boolean isSyncWeb, boolean isSyncConnect, BPMeasurement bpMeasurementInterface) {
                if (isSaved) {
                    DiaryOverviewFragment.requireToRefreshList = true;
                }
            }
        }), bpBundle, true);
    }

    /**
     * Holder for data rows. The holder is its own click listener and looks up its entry at tap
     * time, so a tap follows the current adapter position rather than one captured at bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public int position;
        private HMTextView tvDiaryOverviewMeasurementTime;
        private HMTextView tvDiaryOverviewMeasurementNameOne;
        private HMTextView tvDiaryOverviewMeasurementNameTwo;
        private HMTextView tvDiaryOverviewMeasurementNameThree;
        private HMTextView tvDiaryOverviewMeasurementNameFour;
        private HMTextView tvDiaryOverviewMeasurementNameFive;

        private HMTextView tvDiaryOverviewMeasurementValueOne;
        private HMTextView tvDiaryOverviewMeasurementValueTwo;
        private HMTextView tvDiaryOverviewMeasurementValueThree;
        private HMTextView tvDiaryOverviewMeasurementValueFour;
        private HMTextView tvDiaryOverviewMeasurementValueFive;

        private HMTextView tvDiaryOverviewMeasurementUnitOne;
        private HMTextView tvDiaryOverviewMeasurementUnitTwo;
        private HMTextView tvDiaryOverviewMeasurementUnitThree;
        private HMTextView tvDiaryOverviewMeasurementUnitFour;
        private HMTextView tvDiaryOverviewMeasurementUnitFive;

        private HMImageView ivDiaryOverviewMeasurementIcon;
        private LinearLayout llDiaryOverviewDataOne;
        private LinearLayout llDiaryOverviewDataTwo;
        private LinearLayout llDiaryOverviewDataThree;
        private LinearLayout llDiaryOverviewDataFour;
        private LinearLayout llDiaryOverviewLayout;
        private LinearLayout llDiaryOverviewDataFive;
        private LinearLayout llDiaryOverviewMedicationView;
        /**
         * Shown only by the blood-pressure triple layout; every setter hides it first.
         */
        private LinearLayout llView;
        private OverviewECGDataFragment frgECGDataOverview;
        private View view;

        /**
         * The row-wide click listener is attached here and again on every data bind. The
         * blood-pressure triple layout clears it at bind time.
         */
        public ViewHolder(View v) {
            super(v);
            this.view = v;
            this.view.setOnClickListener(this);

            tvDiaryOverviewMeasurementTime = this.view.findViewById(R.id.tvDiaryOverviewMeasurementTime);

            ivDiaryOverviewMeasurementIcon = this.view.findViewById(R.id.ivDiaryOverviewMeasurementIcon);

            llDiaryOverviewDataOne = this.view.findViewById(R.id.llDiaryOverviewDataOne);
            llDiaryOverviewDataTwo = this.view.findViewById(R.id.llDiaryOverviewDataTwo);
            llDiaryOverviewDataThree = this.view.findViewById(R.id.llDiaryOverviewDataThree);
            llDiaryOverviewDataFour = this.view.findViewById(R.id.llDiaryOverviewDataFour);
            llDiaryOverviewLayout = this.view.findViewById(R.id.llDiaryOverviewLayout);
            llDiaryOverviewDataFive = this.view.findViewById(R.id.llDiaryOverviewDataFive);
            llDiaryOverviewMedicationView = this.view.findViewById(R.id.llDiaryOverviewMedicationView);

            tvDiaryOverviewMeasurementNameOne = this.view.findViewById(R.id.tvDiaryOverviewMeasurementNameOne);
            tvDiaryOverviewMeasurementNameTwo = this.view.findViewById(R.id.tvDiaryOverviewMeasurementNameTwo);
            tvDiaryOverviewMeasurementNameThree = this.view.findViewById(R.id.tvDiaryOverviewMeasurementNameThree);
            tvDiaryOverviewMeasurementNameFour = this.view.findViewById(R.id.tvDiaryOverviewMeasurementNameFour);
            tvDiaryOverviewMeasurementNameFive = this.view.findViewById(R.id.tvDiaryOverviewMeasurementNameFive);

            tvDiaryOverviewMeasurementValueOne = this.view.findViewById(R.id.tvDiaryOverviewMeasurementValueOne);
            tvDiaryOverviewMeasurementValueTwo = this.view.findViewById(R.id.tvDiaryOverviewMeasurementValueTwo);
            tvDiaryOverviewMeasurementValueThree = this.view.findViewById(R.id.tvDiaryOverviewMeasurementValueThree);
            tvDiaryOverviewMeasurementValueFour = this.view.findViewById(R.id.tvDiaryOverviewMeasurementValueFour);
            tvDiaryOverviewMeasurementValueFive = this.view.findViewById(R.id.tvDiaryOverviewMeasurementValueFive);


            tvDiaryOverviewMeasurementUnitOne = this.view.findViewById(R.id.tvDiaryOverviewMeasurementUnitOne);
            tvDiaryOverviewMeasurementUnitTwo = this.view.findViewById(R.id.tvDiaryOverviewMeasurementUnitTwo);
            tvDiaryOverviewMeasurementUnitThree = this.view.findViewById(R.id.tvDiaryOverviewMeasurementUnitThree);
            tvDiaryOverviewMeasurementUnitFour = this.view.findViewById(R.id.tvDiaryOverviewMeasurementUnitFour);
            tvDiaryOverviewMeasurementUnitFive = this.view.findViewById(R.id.tvDiaryOverviewMeasurementUnitFive);

            llView = this.view.findViewById(R.id.llView);
        }

        @Override
        public void onClick(View v) {
            Object object = null;

            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the holder is
            // detached or a change is pending, so the range check skips such taps instead of
            // throwing.
            if (data != null && getAdapterPosition() >= 0 && getAdapterPosition() < data.size()) {
                object = data.get(getAdapterPosition());
            }

            if (object != null) {
                // Each branch opens the screen for the tapped kind with the entry's ID under id,
                // isUpdatedRecord set to true and a source flag, and marks the diary for refresh
                // when the screen reports a save.
                if (object instanceof BGMeasurement) {
                    Bundle bgBundle = new Bundle();
                    bgBundle.putInt("id", ((BGMeasurement) object).getGlucoseMeasurementID());
                    bgBundle.putBoolean("isUpdatedRecord", true);
                    bgBundle.putBoolean("isFromCategory", true);
                    activity.pushFrg(InputBloodGlucoseFragment.getInstance(activity, bgBundle, new InputBloodGlucoseFragment.InputBloodGlucoseUpdateInterface() {
                        @Override
                        public void isSave(boolean isSaved, boolean isSyncWeb, boolean isSyncConnect, BGMeasurement bgMeasurement) {
                            if (isSaved) {
                                DiaryOverviewFragment.requireToRefreshList = true;
                            }
                        }
                    }), bgBundle, true);

                } else if (object instanceof BPMeasurement) {
                    // Only single-reading entries arrive here. A triple's row listener was removed
                    // at bind, so its readings open through the sub-row listeners instead.
                    openBPMeasurement(((BPMeasurement) object).getMeasurementID());

                } else if (object instanceof POMeasurement) {

                    Bundle pulseOxyBundle = new Bundle();
                    pulseOxyBundle.putInt("id", ((POMeasurement) object).getPOMeasurementId());
                    pulseOxyBundle.putBoolean("isUpdatedRecord", true);
                    pulseOxyBundle.putBoolean("isFromCategory", true);
                    activity.pushFrg(InputPulseoxyFragment.getInstance(activity, pulseOxyBundle, new InputPulseoxyFragment.InputPulseoxyUpdateInterface() {
                        @Override
                        public void isSave(boolean isSaved, boolean isSyncWeb, boolean isSyncConnect, POMeasurement pulseOximeter) {
                            if (isSaved) {
                                DiaryOverviewFragment.requireToRefreshList = true;
                            }
                        }
                    }), pulseOxyBundle, true);
                } else if (object instanceof MedicationTaken) {

                    // Medication entries use isFromDiary as the source flag instead of
                    // isFromCategory, and getInstance takes two extra true arguments.
                    Bundle medicationBundle = new Bundle();
                    medicationBundle.putInt("id", ((MedicationTaken) object).getMedicationTakenId());
                    medicationBundle.putBoolean("isUpdatedRecord", true);
                    medicationBundle.putBoolean("isFromDiary", true);
                    activity.pushFrg(InputMedicationFragment.getInstance(activity, medicationBundle, true, true, new InputMedicationFragment.InputMedicationFragmentInterface() {
                        @Override
                        public void isSave(boolean isSaved, boolean isSyncWeb, Medication boolean_backpressed) {
                            if (isSaved) {
                                DiaryOverviewFragment.requireToRefreshList = true;
                            }
                        }
                    }), medicationBundle, true);
                } else if (object instanceof ScaleMeasurements) {
                    Bundle scaleMeasurementBundle = new Bundle();
                    scaleMeasurementBundle.putInt("id", ((ScaleMeasurements) object).getScaleMeasurementID());
                    scaleMeasurementBundle.putBoolean("isUpdatedRecord", true);
                    scaleMeasurementBundle.putBoolean("isFromCategory", true);
                    activity.pushFrg(InputWeightFragment.getInstance(activity, scaleMeasurementBundle, new InputWeightFragment.InputWeightUpdateInterface() {
                        @Override
                        public void onSave(boolean isSave, boolean isWebSync, boolean isConnectSync, ScaleMeasurements scaleMeasurement) {
                            if (isSave) {
                                DiaryOverviewFragment.requireToRefreshList = true;
                            }
                        }
                    }), scaleMeasurementBundle, true);
                } else if (object instanceof UserComments) {

                    Bundle userCommentBundle = new Bundle();
                    userCommentBundle.putInt("id", ((UserComments) object).getCommentId());
                    userCommentBundle.putBoolean("isUpdatedRecord", true);
                    userCommentBundle.putBoolean("isFromCategory", true);
                    activity.pushFrg(DiaryCommentUpdateFragment.getInstance(activity, userCommentBundle, new DiaryCommentUpdateFragment.DiaryCommentUpdateFragmentInterface() {
                        @Override
                        public void isSave(boolean isSaved, boolean isSyncWeb, boolean isSyncConnect, UserComments userComments) {
                            if (isSaved) {
                                DiaryOverviewFragment.requireToRefreshList = true;
                            }
                        }
                    }), userCommentBundle, true);
                } else if (object instanceof PulseMeasurement) {
                    Bundle pulseMeasurementBundle = new Bundle();
                    pulseMeasurementBundle.putInt("id", ((PulseMeasurement) object).getPulseMeasurementID());
                    pulseMeasurementBundle.putBoolean("isUpdatedRecord", true);
                    pulseMeasurementBundle.putBoolean("isFromCategory", true);
                    activity.pushFrg(InputPulseFragment.getInstance(activity, pulseMeasurementBundle, new InputPulseFragment.InputPluseUpdateInterface() {
                        @Override
                        public void isSave(boolean isSaved, boolean isSyncWeb, boolean isSyncConnect, PulseMeasurement pulseMeasurement) {
                            if (isSaved) {
                                DiaryOverviewFragment.requireToRefreshList = true;
                            }
                        }
                    }), pulseMeasurementBundle, true);
                } else if (object instanceof ECGMeasurement) {
                    // ECG opens OverviewECGMeasurementFragment instead of an input screen. The
                    // tapped entry is copied field by field into ecgMeasurement, so the goal
                    // settings attached below land on the copy, not on the list's entry.
                    ecgMeasurement = new ECGMeasurement();
                    ecgMeasurement.setECGMeasurementID(((ECGMeasurement) object).getECGMeasurementID());
                    ecgMeasurement.setMeasurementDate(((ECGMeasurement) object).getMeasurementDate());
                    ecgMeasurement.setMeasurementTime(((ECGMeasurement) object).getMeasurementTime());
                    ecgMeasurement.setHeartRateBpm(((ECGMeasurement) object).getHeartRateBpm());
                    ecgMeasurement.setComment(((ECGMeasurement) object).getComment());
                    ecgMeasurement.setMedications(((ECGMeasurement) object).getMedications());
                    ecgMeasurement.setDeviceId(((ECGMeasurement) object).getDeviceId());
                    ecgMeasurement.setAddedManually(((ECGMeasurement) object).isAddedManually());
                    ecgMeasurement.setIsDisplayOk(((ECGMeasurement) object).getIsDisplayOk());
                    ecgMeasurement.setIsHeartRateFast(((ECGMeasurement) object).getIsHeartRateFast());
                    ecgMeasurement.setIsHeartRateSlow(((ECGMeasurement) object).getIsHeartRateSlow());
                    ecgMeasurement.setIsRhythmDetected(((ECGMeasurement) object).getIsRhythmDetected());
                    ecgMeasurement.setIsPauseDetected(((ECGMeasurement) object).getIsPauseDetected());
                    ecgMeasurement.setUserId(((ECGMeasurement) object).getUserId());
                    ecgMeasurement.setIsWaveFormDetected(((ECGMeasurement) object).getIsWaveFormDetected());
                    ecgMeasurement.setIsErrorDisplayed(((ECGMeasurement) object).getIsErrorDisplayed());
                    ecgMeasurement.setSource(((ECGMeasurement) object).getSource());
                    ecgMeasurement.setUpdatedSource(((ECGMeasurement) object).getUpdatedSource());
                    ecgMeasurement.setDuration(((ECGMeasurement) object).getDuration());
                    ecgMeasurement.setIsAfibDetected(((ECGMeasurement) object).getIsAfibDetected());

                    // Goal settings are looked up by the measurement time and the ECG device-class
                    // value and stored on the copy.
                    GoalSettings goalValue = GoalSettingsDataHelper.getGoalSettingsData(ecgMeasurement.getMeasurementTime(), Enumeration.DeviceClassesName.ECGClass.getValue());
                    ecgMeasurement.setGoalValueInJSON(goalValue);
                    // Sets the global Constants.isDairyClicked flag before the push. No save
                    // callback is registered, so an ECG tap leaves requireToRefreshList alone.
                    Constants.isDairyClicked = true;

                    // Push Fragment...
                    activity.pushFrg(activity, OverviewECGMeasurementFragment.getInstance(activity, true, ecgMeasurement, 1), null, true);
                } else if (object instanceof SleepMeasurement) {
                    Bundle sleepMeasurementBundle = new Bundle();
                    sleepMeasurementBundle.putInt("id", ((SleepMeasurement) object).getSleepMasterId());
                    sleepMeasurementBundle.putBoolean("isUpdatedRecord", true);
                    sleepMeasurementBundle.putBoolean("isFromCategory", true);

                    activity.pushFrg(InputSleepFragment.getInstance(activity, sleepMeasurementBundle, new InputSleepFragment.InputSleepUpdateInterface() {
                        @Override
                        public void isSave(boolean isSaved, boolean isSyncWeb, boolean isSyncConnect, SleepMeasurement sleepMeasurement) {
                            if (isSaved) {
                                DiaryOverviewFragment.requireToRefreshList = true;
                            }
                        }
                    }), sleepMeasurementBundle, true);
                } else if (object instanceof ASMeasurements) {
                    Bundle asMeasurementbundle = new Bundle();
                    asMeasurementbundle.putInt("id", ((ASMeasurements) object).getASMeasurementId());
                    asMeasurementbundle.putBoolean("isUpdatedRecord", true);
                    asMeasurementbundle.putBoolean("isFromCategory", true);

                    activity.pushFrg(InputActivityFragment.getInstance(activity, asMeasurementbundle, new InputActivityFragment.InputActivityUpdateInterface() {
                        @Override
                        public void isSave(boolean isSaved, boolean isSyncWeb, boolean isSyncConnect, ASMeasurements asMeasurement) {
                            if (isSaved) {
                                DiaryOverviewFragment.requireToRefreshList = true;
                            }
                        }
                    }), asMeasurementbundle, true);
                } else if (object instanceof TempMeasurement) {
                    Bundle tempMeasurementBundle = new Bundle();
                    tempMeasurementBundle.putInt("id", ((TempMeasurement) object).getTemperatureMeasurementID());
                    tempMeasurementBundle.putBoolean("isUpdatedRecord", true);
                    tempMeasurementBundle.putBoolean("isFromCategory", true);

                    activity.pushFrg(InputTemperatureFragment.getInstance(activity, tempMeasurementBundle, new InputTemperatureFragment.InputTemperatureUpdateInterface() {
                        @Override
                        public void isSave(boolean isSaved, boolean isWebSync, boolean isConnectSync, TempMeasurement tempMeasurement) {
                            if (isSaved) {
                                DiaryOverviewFragment.requireToRefreshList = true;
                            }
                        }
                    }), tempMeasurementBundle, true);
                } else if (object instanceof WaterMeasurement) {
                    Bundle waterMeasurementBundle = new Bundle();
                    waterMeasurementBundle.putInt("id", ((WaterMeasurement) object).getWaterMeasurementID());
                    waterMeasurementBundle.putBoolean("isUpdatedRecord", true);
                    waterMeasurementBundle.putBoolean("isFromCategory", true);

                    activity.pushFrg(InputWaterFragment.getInstance(activity, waterMeasurementBundle, new InputWaterFragment.InputWaterUpdateInterface() {
                        @Override
                        public void isSave(boolean isSaved, boolean isSyncWeb, boolean isSyncConnect, WaterMeasurement waterMeasurement) {
                            if (isSaved) {
                                DiaryOverviewFragment.requireToRefreshList = true;
                            }
                        }
                    }), waterMeasurementBundle, true);
                }
            }
        }
    }

    /**
     * Fills a medication-taken row. Row one shows the medication name, its strength as plain
     * String.valueOf text, and the strength unit. A non-empty note becomes a comment line;
     * otherwise the container is hidden, since this setter never calls setMedication.
     */
    private void setMedicationData(Object object, RecyclerView.ViewHolder holder) throws Exception {
        ((ViewHolder) holder).llDiaryOverviewDataTwo.setVisibility(View.GONE);
        ((ViewHolder) holder).llDiaryOverviewDataThree.setVisibility(View.GONE);
        ((ViewHolder) holder).llView.setVisibility(View.GONE);
        ((ViewHolder) holder).tvDiaryOverviewMeasurementTime.setVisibility(View.VISIBLE);
        ((ViewHolder) holder).tvDiaryOverviewMeasurementValueOne.setVisibility(View.VISIBLE);
        ((ViewHolder) holder).tvDiaryOverviewMeasurementUnitOne.setVisibility(View.VISIBLE);
        ((ViewHolder) holder).llDiaryOverviewDataFour.setVisibility(View.GONE);
        ((ViewHolder) holder).llDiaryOverviewDataFive.setVisibility(View.GONE);
        ((ViewHolder) holder).ivDiaryOverviewMeasurementIcon.setImageResource(R.drawable.ico_med);

        MedicationTaken medicationTaken = (MedicationTaken) object;
        // Uses getMedicationTime with the time conversion described in setGlucoseMeasurements.
        String time = medicationTaken.getMedicationTime();

        if (Constants.TIME_FORMAT.startsWith("24")) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            try {
                time = sdf.format(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(time));
                ((ViewHolder) holder).tvDiaryOverviewMeasurementTime.setText("" + time);
            } catch (ParseException ex) {
                App.error(ex);
            }
        } else if (Constants.TIME_FORMAT.startsWith("12")) {
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
            try {
                time = sdf.format(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(time));
                ((ViewHolder) holder).tvDiaryOverviewMeasurementTime.setText("" + time);
            } catch (ParseException ex) {
                App.error(ex);
            }

        }

        ((ViewHolder) holder).tvDiaryOverviewMeasurementNameOne.setText(((MedicationTaken) object).getMedicationName());
        ((ViewHolder) holder).tvDiaryOverviewMeasurementValueOne.setText(String.valueOf(((MedicationTaken) object).getStrength()));
        ((ViewHolder) holder).tvDiaryOverviewMeasurementUnitOne.setText(((MedicationTaken) object).getStrengthUnit());
        String comment = medicationTaken.getNote();
        if (!TextUtils.isEmpty(comment)) {
            setComment(comment, holder);
        } else {
            ((ViewHolder) holder).llDiaryOverviewMedicationView.setVisibility(View.GONE);
        }
    }

    /**
     * Fills a weight row with one value under the DiaryOverviewScale_lbl_Kilogram label; the unit
     * shown next to the value comes from METRIC_FORMAT, not from that label.
     */
    private void setWeightMeasurement(Object object, RecyclerView.ViewHolder holder) throws Exception {
        ((ViewHolder) holder).llDiaryOverviewDataTwo.setVisibility(View.GONE);
        ((ViewHolder) holder).llDiaryOverviewDataThree.setVisibility(View.GONE);
        ((ViewHolder) holder).llView.setVisibility(View.GONE);
        ((ViewHolder) holder).llDiaryOverviewDataFour.setVisibility(View.GONE);
        ((ViewHolder) holder).llDiaryOverviewDataFive.setVisibility(View.GONE);
        ((ViewHolder) holder).tvDiaryOverviewMeasurementValueOne.setVisibility(View.VISIBLE);
        ((ViewHolder) holder).tvDiaryOverviewMeasurementUnitOne.setVisibility(View.VISIBLE);
        ((ViewHolder) holder).tvDiaryOverviewMeasurementTime.setVisibility(View.VISIBLE);
        ((ViewHolder) holder).ivDiaryOverviewMeasurementIcon.setImageResource(R.drawable.ico_weight);
        ((ViewHolder) holder).tvDiaryOverviewMeasurementNameOne.setText(activity.getResources().getString(R.string.DiaryOverviewScale_lbl_Kilogram));
        ScaleMeasurements scaleMeasurements = (ScaleMeasurements) object;
        String time = scaleMeasurements.getMeasurementTime();

        // Same time conversion as in setGlucoseMeasurements, on getMeasurementTime.
        if (Constants.TIME_FORMAT.startsWith("24")) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            try {
                time = sdf.format(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(time));
                ((ViewHolder) holder).tvDiaryOverviewMeasurementTime.setText(String.valueOf(time));
            } catch (ParseException ex) {
                App.error(ex);
            }

        } else if (Constants.TIME_FORMAT.startsWith("12")) {
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
            try {
                time = sdf.format(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(time));
                ((ViewHolder) holder).tvDiaryOverviewMeasurementTime.setText(String.valueOf(time));
            } catch (ParseException ex) {
                App.error(ex);
            }
        }

        // The unit is kg for METRIC and lb for IMPERIAL. Any other METRIC_FORMAT leaves it null,
        // and setText(null) shows an empty unit.
        String heightunit = null;
        if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
            heightunit = activity.getResources().getString(R.string.Common_lbl_UnitKg);
        } else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
            heightunit = activity.getResources().getString(R.string.Common_lbl_UnitLb);
        }
        // A display weight of zero or less is shown as a dash. A positive one is turned into text
        // by the getDisplayWeightValue overload that takes the fragment.
        String weightValue = "-";
        if (scaleMeasurements.getDisplayWeightValue() > 0.0) {
            weightValue = scaleMeasurements.getDisplayWeightValue(diaryOverviewFragment);
        }
        ((ViewHolder) holder).tvDiaryOverviewMeasurementValueOne.setText(weightValue);
        ((ViewHolder) holder).tvDiaryOverviewMeasurementUnitOne.setText(heightunit);

        if (scaleMeasurements.getMedications() != null) {
            setMedication(scaleMeasurements.getMedications(), holder);
        }

        String comment = scaleMeasurements.getComment();
        if (!TextUtils.isEmpty(comment)) {
            setComment(comment, holder);
        }
    }

    /**
     * Fills a pulse row with the average pulse in bpm, timed by getStartTime through the same
     * conversion as in setGlucoseMeasurements, then appends medications and any non-empty comment.
     */
    private void setPulseMeasurement(Object object, RecyclerView.ViewHolder holder) throws Exception {
        ((ViewHolder) holder).llDiaryOverviewDataTwo.setVisibility(View.GONE);
        ((ViewHolder) holder).llDiaryOverviewDataThree.setVisibility(View.GONE);
        ((ViewHolder) holder).llView.setVisibility(View.GONE);
        ((ViewHolder) holder).llDiaryOverviewDataFour.setVisibility(View.GONE);
        ((ViewHolder) holder).llDiaryOverviewDataFive.setVisibility(View.GONE);
        ((ViewHolder) holder).tvDiaryOverviewMeasurementTime.setVisibility(View.VISIBLE);
        ((ViewHolder) holder).tvDiaryOverviewMeasurementValueOne.setVisibility(View.VISIBLE);
        ((ViewHolder) holder).tvDiaryOverviewMeasurementUnitOne.setVisibility(View.VISIBLE);
        ((ViewHolder) holder).ivDiaryOverviewMeasurementIcon.setImageResource(R.drawable.ico_pulse);
        ((ViewHolder) holder).tvDiaryOverviewMeasurementNameOne.setText(activity.getResources().getString(R.string.Pulse_lbl_Pulse));
        PulseMeasurement pulseMeasurement = (PulseMeasurement) object;
        String time = pulseMeasurement.getStartTime();
        if (Constants.TIME_FORMAT.startsWith("24")) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            try {
                time = sdf.format(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(time));
                ((ViewHolder) holder).tvDiaryOverviewMeasurementTime.setText(String.valueOf(time));
            } catch (ParseException ex) {
                App.error(ex);
            }

        } else if (Constants.TIME_FORMAT.startsWith("12")) {
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
            try {
                time = sdf.format(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(time));
                ((ViewHolder) holder).tvDiaryOverviewMeasurementTime.setText(String.valueOf(time));
            } catch (ParseException ex) {
                App.error(ex);
            }

        }

        // getPulseAverage is shown as a plain integer with no number format.
        int pulsekValue = pulseMeasurement.getPulseAverage();

        ((ViewHolder) holder).tvDiaryOverviewMeasurementValueOne.setText(String.valueOf(pulsekValue));
        ((ViewHolder) holder).tvDiaryOverviewMeasurementUnitOne.setText(activity.getResources().getString(R.string.Common_lbl_UnitBpm));
        if (pulseMeasurement.getMedications() != null) {
            setMedication(pulseMeasurement.getMedications(), holder);
        }

        String comment = pulseMeasurement.getComment();
        if (!TextUtils.isEmpty(comment)) {
            setComment(comment, holder);
        }
    }

    /**
     * Fills an ECG row with the heart rate in bpm under the DairyFilter_lbl_PulseECG label. The
     * remaining ECG fields are used only when the row is tapped.
     */
    private void setECGMeasurement(Object object, RecyclerView.ViewHolder holder) throws Exception {
        ((ViewHolder) holder).llDiaryOverviewDataTwo.setVisibility(View.GONE);
        ((ViewHolder) holder).llDiaryOverviewDataThree.setVisibility(View.GONE);
        ((ViewHolder) holder).llView.setVisibility(View.GONE);
        ((ViewHolder) holder).llDiaryOverviewDataFour.setVisibility(View.GONE);
        ((ViewHolder) holder).llDiaryOverviewDataFive.setVisibility(View.GONE);
        ((ViewHolder) holder).tvDiaryOverviewMeasurementTime.setVisibility(View.VISIBLE);
        ((ViewHolder) holder).tvDiaryOverviewMeasurementValueOne.setVisibility(View.VISIBLE);
        ((ViewHolder) holder).tvDiaryOverviewMeasurementUnitOne.setVisibility(View.VISIBLE);
        ((ViewHolder) holder).ivDiaryOverviewMeasurementIcon.setImageResource(R.drawable.ico_ecg);
        ((ViewHolder) holder).tvDiaryOverviewMeasurementNameOne.setText(activity.getResources().getString(R.string.DairyFilter_lbl_PulseECG));

        ECGMeasurement ecgMeasurement = (ECGMeasurement) object;
        String time = ecgMeasurement.getMeasurementTime();
        if (Constants.TIME_FORMAT.startsWith("24")) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            try {
                time = sdf.format(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(time));
                ((ViewHolder) holder).tvDiaryOverviewMeasurementTime.setText(String.valueOf(time));
            } catch (ParseException ex) {
                App.error(ex);
            }

        } else if (Constants.TIME_FORMAT.startsWith("12")) {
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
            try {
                time = sdf.format(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(time));
                ((ViewHolder) holder).tvDiaryOverviewMeasurementTime.setText(String.valueOf(time));
            } catch (ParseException ex) {
                App.error(ex);
            }

        }

        int heartRate = ecgMeasurement.getHeartRateBpm();
        ((ViewHolder) holder).tvDiaryOverviewMeasurementValueOne.setText(String.valueOf(heartRate));
        ((ViewHolder) holder).tvDiaryOverviewMeasurementUnitOne.setText(activity.getResources().getString(R.string.Common_lbl_UnitBpm));

        if (ecgMeasurement.getMedications() != null) {
            setMedication(ecgMeasurement.getMedications(), holder);
        }

        String comment = ecgMeasurement.getComment();
        if (!TextUtils.isEmpty(comment)) {
            setComment(comment, holder);
        }
    }

    /**
     * Fills a water row and hides the time line. The consumed amount uses the fragment's
     * decimalFormatForThreePrecision, in litres when Constants.isDisplayWaterUnitLiter() is true
     * and in fluid ounces otherwise.
     */
    private void setWaterMeasurement(Object object, RecyclerView.ViewHolder holder) throws Exception {
        ((ViewHolder) holder).llDiaryOverviewDataOne.setVisibility(View.VISIBLE);
        ((ViewHolder) holder).llDiaryOverviewDataTwo.setVisibility(View.GONE);
        ((ViewHolder) holder).llDiaryOverviewDataThree.setVisibility(View.GONE);
        ((ViewHolder) holder).llView.setVisibility(View.GONE);
        ((ViewHolder) holder).llDiaryOverviewDataFour.setVisibility(View.GONE);
        ((ViewHolder) holder).llDiaryOverviewDataFive.setVisibility(View.GONE);
        ((ViewHolder) holder).tvDiaryOverviewMeasurementTime.setVisibility(View.GONE);
        ((ViewHolder) holder).tvDiaryOverviewMeasurementValueOne.setVisibility(View.VISIBLE);
        ((ViewHolder) holder).tvDiaryOverviewMeasurementUnitOne.setVisibility(View.VISIBLE);
        ((ViewHolder) holder).ivDiaryOverviewMeasurementIcon.setImageResource(R.drawable.ico_water);
        ((ViewHolder) holder).tvDiaryOverviewMeasurementNameOne.setText(activity.getResources().getString(R.string.Common_lbl_Water));

        WaterMeasurement waterMeasurement = (WaterMeasurement) object;

        ((ViewHolder) holder).tvDiaryOverviewMeasurementValueOne.setText(diaryOverviewFragment.decimalFormatForThreePrecision.format(waterMeasurement.getWaterConsumedValue()));
        ((ViewHolder) holder).tvDiaryOverviewMeasurementUnitOne.setText(activity.getResources().getString(Constants.isDisplayWaterUnitLiter() ? R.string.Common_WaterUnit_Liter : R.string.Common_lbl_UnitFlOz));

        if (waterMeasurement.getMedications() != null) {
            setMedication(waterMeasurement.getMedications(), holder);
        }

        String comment = waterMeasurement.getComment();
        if (!TextUtils.isEmpty(comment)) {
            setComment(comment, holder);
        }
    }

    /**
     * Fills a temperature row with the display temperature in the fragment's one-precision format.
     * The unit is Fahrenheit only when TEMPERATURE_FORMAT equals Fahrenheit exactly, case
     * included; any other setting shows Celsius.
     */
    private void setTemperatureMeasurement(Object object, RecyclerView.ViewHolder holder) throws Exception {
        ((ViewHolder) holder).llDiaryOverviewDataOne.setVisibility(View.VISIBLE);
        ((ViewHolder) holder).llDiaryOverviewDataTwo.setVisibility(View.GONE);
        ((ViewHolder) holder).llDiaryOverviewDataThree.setVisibility(View.GONE);
        ((ViewHolder) holder).llView.setVisibility(View.GONE);
        ((ViewHolder) holder).llDiaryOverviewDataFour.setVisibility(View.GONE);
        ((ViewHolder) holder).llDiaryOverviewDataFive.setVisibility(View.GONE);
        ((ViewHolder) holder).tvDiaryOverviewMeasurementTime.setVisibility(View.VISIBLE);
        ((ViewHolder) holder).tvDiaryOverviewMeasurementValueOne.setVisibility(View.VISIBLE);
        ((ViewHolder) holder).tvDiaryOverviewMeasurementUnitOne.setVisibility(View.VISIBLE);
        ((ViewHolder) holder).ivDiaryOverviewMeasurementIcon.setImageResource(R.drawable.ico_temp);

        TempMeasurement tempMeasurement = (TempMeasurement) object;
        String time = tempMeasurement.getMeasurementTime();

        if (Constants.TIME_FORMAT.startsWith("24")) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            try {
                time = sdf.format(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(time));
                ((ViewHolder) holder).tvDiaryOverviewMeasurementTime.setText(time);
            } catch (ParseException ex) {
                // Unlike the other setters, a parse failure here is logged with TAG and a method
                // label.
                App.error(TAG, "_setTemperatureMeasurement ex-", ex);
            }
        } else if (Constants.TIME_FORMAT.startsWith("12")) {
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
            try {
                time = sdf.format(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(time));
                ((ViewHolder) holder).tvDiaryOverviewMeasurementTime.setText(time);
            } catch (ParseException ex) {
                App.error(TAG, "_setTemperatureMeasurement ex-", ex);
            }
        }

        ((ViewHolder) holder).tvDiaryOverviewMeasurementNameOne.setText(activity.getResources().getString(R.string.Common_lbl_Temperature));
        ((ViewHolder) holder).tvDiaryOverviewMeasurementValueOne.setText(diaryOverviewFragment.decimalFormatForOnePrecision.format(tempMeasurement.getDisplayTemperatureValue()));
        ((ViewHolder) holder).tvDiaryOverviewMeasurementUnitOne.setText(activity.getResources().getString(Constants.TEMPERATURE_FORMAT.equals("Fahrenheit") ? R.string.Common_lbl_UnitFahrenheit : R.string.Common_lbl_UnitCelsius));

        if (tempMeasurement.getMedications() != null) {
            setMedication(tempMeasurement.getMedications(), holder);
        }

        String comment = tempMeasurement.getComment();
        if (!TextUtils.isEmpty(comment)) {
            setComment(comment, holder);
        }
    }

    /**
     * Fills an activity row with the total step count formatted without decimals. The time line
     * and the unit are both hidden, so only the Steps label and the number show.
     */
    private void setActivityMeasurement(Object object, RecyclerView.ViewHolder holder) throws Exception {
        ((ViewHolder) holder).llDiaryOverviewDataTwo.setVisibility(View.GONE);
        ((ViewHolder) holder).tvDiaryOverviewMeasurementTime.setVisibility(View.GONE);
        ((ViewHolder) holder).tvDiaryOverviewMeasurementValueOne.setVisibility(View.VISIBLE);
        ((ViewHolder) holder).tvDiaryOverviewMeasurementUnitOne.setVisibility(View.GONE);
        ((ViewHolder) holder).llDiaryOverviewDataThree.setVisibility(View.GONE);
        ((ViewHolder) holder).llView.setVisibility(View.GONE);
        ((ViewHolder) holder).llDiaryOverviewDataFour.setVisibility(View.GONE);
        ((ViewHolder) holder).llDiaryOverviewDataFive.setVisibility(View.GONE);
        ((ViewHolder) holder).ivDiaryOverviewMeasurementIcon.setImageResource(R.drawable.ico_activity);
        ((ViewHolder) holder).tvDiaryOverviewMeasurementNameOne.setText(activity.getResources().getString(R.string.Common_lbl_Steps));
        ((ViewHolder) holder).tvDiaryOverviewMeasurementValueOne.setText(diaryOverviewFragment.decimalFormatWithoutDecimal.format(((ASMeasurements) object).getTotalSteps()));
        if (((ASMeasurements) object).getMedications() != null) {
            setMedication(((ASMeasurements) object).getMedications(), holder);
        }

        String comment = ((ASMeasurements) object).getComment();
        if (!TextUtils.isEmpty(comment)) {
            setComment(comment, holder);
        }
    }

    /**
     * Fills a sleep row with no time line. Total sleep goes through
     * Utilities.convertMinutesIntoTime with its flag set to true and is shown with the sleep unit
     * under the Duration label.
     */
    private void setSleepMeasurement(Object object, RecyclerView.ViewHolder holder) throws Exception {
        ((ViewHolder) holder).llDiaryOverviewDataTwo.setVisibility(View.GONE);
        ((ViewHolder) holder).tvDiaryOverviewMeasurementTime.setVisibility(View.GONE);
        ((ViewHolder) holder).tvDiaryOverviewMeasurementValueOne.setVisibility(View.VISIBLE);
        ((ViewHolder) holder).tvDiaryOverviewMeasurementUnitOne.setVisibility(View.VISIBLE);
        ((ViewHolder) holder).llDiaryOverviewDataThree.setVisibility(View.GONE);
        ((ViewHolder) holder).llView.setVisibility(View.GONE);
        ((ViewHolder) holder).llDiaryOverviewDataFour.setVisibility(View.GONE);
        ((ViewHolder) holder).llDiaryOverviewDataFive.setVisibility(View.GONE);
        ((ViewHolder) holder).ivDiaryOverviewMeasurementIcon.setImageResource(R.drawable.ico_sleep);
        SleepMeasurement sleepMeasurement = (SleepMeasurement) object;
        String sleepDurationTime = Utilities.convertMinutesIntoTime(sleepMeasurement.getTotalSleep(), true);
        ((ViewHolder) holder).tvDiaryOverviewMeasurementValueOne.setText(sleepDurationTime);
        ((ViewHolder) holder).tvDiaryOverviewMeasurementUnitOne.setText(activity.getResources().getString(R.string.Common_lbl_SleepUnit));
        ((ViewHolder) holder).tvDiaryOverviewMeasurementNameOne.setText(activity.getResources().getString(R.string.Common_lbl_Duration));

        if (sleepMeasurement.getMedications() != null) {
            setMedication(sleepMeasurement.getMedications(), holder);
        }

        String comment = sleepMeasurement.getComment();
        if (!TextUtils.isEmpty(comment)) {
            setComment(comment, holder);
        }
    }

    /**
     * Fills a free-text comment row: value and unit are hidden, and the comment text goes into the
     * name field, which is made visible. No medication or comment lines are appended.
     */
    private void setCommentData(Object object, RecyclerView.ViewHolder holder) throws Exception {
        ((ViewHolder) holder).llDiaryOverviewDataTwo.setVisibility(View.GONE);
        ((ViewHolder) holder).tvDiaryOverviewMeasurementValueOne.setVisibility(View.GONE);
        ((ViewHolder) holder).tvDiaryOverviewMeasurementUnitOne.setVisibility(View.GONE);
        ((ViewHolder) holder).llDiaryOverviewDataThree.setVisibility(View.GONE);
        ((ViewHolder) holder).llView.setVisibility(View.GONE);
        ((ViewHolder) holder).llDiaryOverviewDataFour.setVisibility(View.GONE);
        ((ViewHolder) holder).llDiaryOverviewDataFive.setVisibility(View.GONE);
        ((ViewHolder) holder).tvDiaryOverviewMeasurementTime.setVisibility(View.VISIBLE);
        ((ViewHolder) holder).tvDiaryOverviewMeasurementNameOne.setVisibility(View.VISIBLE);
        ((ViewHolder) holder).ivDiaryOverviewMeasurementIcon.setImageResource(R.drawable.ico_comment);
        UserComments userComments = (UserComments) object;
        String time = userComments.getTime();

        if (Constants.TIME_FORMAT.startsWith("24")) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            try {
                time = sdf.format(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(time));
                ((ViewHolder) holder).tvDiaryOverviewMeasurementTime.setText(time);
            } catch (ParseException ex) {
                App.error(ex);
            }
        } else if (Constants.TIME_FORMAT.startsWith("12")) {
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
            try {
                time = sdf.format(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(time));
                ((ViewHolder) holder).tvDiaryOverviewMeasurementTime.setText(time);
            } catch (ParseException ex) {
                App.error(ex);
            }
        }

        // A null comment leaves the name field empty, since setText(null) shows nothing.
        String comment = userComments.getComment();
        ((ViewHolder) holder).tvDiaryOverviewMeasurementNameOne.setText(comment);
    }

    /**
     * Fills a pulse-oximeter row with the average SpO2 value and the Common_lbl_SymbolPR unit,
     * timed by getStartTime through the same conversion as in setGlucoseMeasurements.
     */
    private void setPOMeasurements(Object object, RecyclerView.ViewHolder holder) throws Exception {
        ((ViewHolder) holder).llDiaryOverviewDataOne.setVisibility(View.VISIBLE);
        ((ViewHolder) holder).llDiaryOverviewDataTwo.setVisibility(View.GONE);
        ((ViewHolder) holder).llDiaryOverviewDataThree.setVisibility(View.GONE);
        ((ViewHolder) holder).llView.setVisibility(View.GONE);
        ((ViewHolder) holder).llDiaryOverviewDataFour.setVisibility(View.GONE);
        ((ViewHolder) holder).llDiaryOverviewDataFive.setVisibility(View.GONE);
        ((ViewHolder) holder).tvDiaryOverviewMeasurementTime.setVisibility(View.VISIBLE);
        ((ViewHolder) holder).tvDiaryOverviewMeasurementValueOne.setVisibility(View.VISIBLE);
        ((ViewHolder) holder).tvDiaryOverviewMeasurementUnitOne.setVisibility(View.VISIBLE);

        ((ViewHolder) holder).ivDiaryOverviewMeasurementIcon.setImageResource(R.drawable.ico_oximeter);
        POMeasurement pulseOximeter = (POMeasurement) object;
        String time = pulseOximeter.getStartTime();
        if (Constants.TIME_FORMAT.startsWith("24")) {
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            try {
                time = sdf.format(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(time));
                ((ViewHolder) holder).tvDiaryOverviewMeasurementTime.setText("" + time);
            } catch (ParseException ex) {
                App.error(ex);
            }

        } else if (Constants.TIME_FORMAT.startsWith("12")) {
            SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
            try {
                time = sdf.format(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(time));
                ((ViewHolder) holder).tvDiaryOverviewMeasurementTime.setText("" + time);
            } catch (ParseException ex) {
                App.error(ex);
            }
        }

        ((ViewHolder) holder).tvDiaryOverviewMeasurementNameOne.setText(activity.getResources().getString(R.string.DiaryOverview_lbl_Spo2));
        ((ViewHolder) holder).tvDiaryOverviewMeasurementValueOne.setText(String.valueOf(pulseOximeter.getSPO2AvgVal()));
        ((ViewHolder) holder).tvDiaryOverviewMeasurementUnitOne.setText(activity.getResources().getString(R.string.Common_lbl_SymbolPR));

        if (pulseOximeter.getMedications() != null) {
            setMedication(pulseOximeter.getMedications(), holder);
        }

        String comment = pulseOximeter.getComment();
        if (!TextUtils.isEmpty(comment)) {

            setComment(comment, holder);
        }
    }

    /**
     * Appends one line per medication to the holder's container. Returns 1 when at least one line
     * was added; for a null or empty list it hides the container and returns 0. The result lets
     * setBPMeasurements count across several calls. Lines accumulate until onBindViewHolder
     * empties the container.
     */
    private int setMedication(ArrayList<Medication> medications, RecyclerView.ViewHolder holder) throws Exception {
        if (medications != null) {
            if (medications.size() > 0) {
                ((ViewHolder) holder).llDiaryOverviewMedicationView.setVisibility(View.VISIBLE);
                LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                for (int i = 0; i < medications.size(); i++) {
                    // Inflating with the container as parent but attachToRoot false gives the line
                    // the container's layout params; the addView below attaches it.
                    View view = inflater.inflate(R.layout.diary_medication_comment_layout, ((ViewHolder) holder).llDiaryOverviewMedicationView, false);
                    HMImageView ivMedication = view.findViewById(R.id.ivDiaryMedicationComment);
                    ivMedication.setImageResource(R.drawable.ico_med);

                    HMTextView tvMedicationName = view.findViewById(R.id.tvDiaryOverviewMeasurementData);
                    tvMedicationName.setText(medications.get(i).getMedicationName());

                    HMTextView tvMedicationDoseValue = view.findViewById(R.id.tvDiaryOverviewMedicationDoseValue);
                    // Dose value and display text are cut to 9 and 10 characters by ellipSize, so
                    // a dose string of 123.456789 becomes 123.45... at exactly 9 characters.
                    tvMedicationDoseValue.setText(ellipSize(String.valueOf(medications.get(i).getDoseValue()), 9));

                    HMTextView tvMedicationDoseUnit = view.findViewById(R.id.tvDiaryOverviewMedicationDoseUnit);
                    tvMedicationDoseUnit.setText(ellipSize(medications.get(i).getDisplayText(), 10));
                    ((ViewHolder) holder).llDiaryOverviewMedicationView.addView(view);
                }
                // Returns 1 however many lines were added; setBPMeasurements only tests whether
                // its total is above zero.
                return 1;
            }
        }
        ((ViewHolder) holder).llDiaryOverviewMedicationView.setVisibility(View.GONE);
        return 0;
    }

    /**
     * Shortens text to at most maxRecord characters. Longer text keeps its first maxRecord - 3
     * characters and gains three dots: abcdefghijkl with 10 gives abcdefg..., which is 10
     * characters. Null becomes an empty string, and text of exactly maxRecord characters is
     * unchanged. maxRecord must be at least 3, or substring gets a negative end index and throws.
     */
    public String ellipSize(String text, int maxRecord) {
        if (text == null) {
            text = "";
        } else if (text.length() > maxRecord) {
            text = text.substring(0, (maxRecord - 3)) + "...";
        }
        return text;
    }

    /**
     * Appends one comment line and returns 1. The line reuses the medication line layout with the
     * comment icon and both dose fields hidden. An empty or null comment returns 0 and hides the
     * whole container, even if medication lines were added earlier in the same bind.
     * setBPMeasurements restores visibility from its count; the other setters call this only with
     * a non-empty comment.
     */
    private int setComment(String comment, RecyclerView.ViewHolder holder) throws Exception {
        if (!TextUtils.isEmpty(comment)) {
            ((ViewHolder) holder).llDiaryOverviewMedicationView.setVisibility(View.VISIBLE);
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.diary_medication_comment_layout, ((ViewHolder) holder).llDiaryOverviewMedicationView, false);
            HMTextView tvComments = view.findViewById(R.id.tvDiaryOverviewMeasurementData);
            tvComments.setText(comment);
            HMImageView ivMedication = view.findViewById(R.id.ivDiaryMedicationComment);
            ivMedication.setImageResource(R.drawable.ico_comment);
            HMTextView tvMedicationDoseValue = view.findViewById(R.id.tvDiaryOverviewMedicationDoseValue);
            // The dose fields exist only for medication lines and are hidden here so a comment
            // line shows the text alone.
            tvMedicationDoseValue.setVisibility(View.GONE);
            HMTextView tvMedicationDoseUnit = view.findViewById(R.id.tvDiaryOverviewMedicationDoseUnit);
            tvMedicationDoseUnit.setVisibility(View.GONE);
            ((ViewHolder) holder).llDiaryOverviewMedicationView.addView(view);
            return 1;
        } else {
            ((ViewHolder) holder).llDiaryOverviewMedicationView.setVisibility(View.GONE);
            return 0;
        }
    }
}
