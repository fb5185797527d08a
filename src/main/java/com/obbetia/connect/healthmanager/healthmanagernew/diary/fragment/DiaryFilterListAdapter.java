/*
 * Binds each CategoryData row to an icon, a label and a switch. Each switch click updates both the
 * row and the shared Filters object that the fragment later saves. Rows are identified by
 * comparing their labels with string resources. Twelve static previous* flags remember the other
 * categories' states, so turning HbA1c on can clear every other switch and turning it off can
 * restore them. Because these flags are static, they outlive the adapter and fragment instances. A
 * final check after each click unchecks the second-to-last row when one particular combination of
 * flags holds.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.diary.fragment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.Filters;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMImageView;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMSwitchButton;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;

import java.util.ArrayList;

public class DiaryFilterListAdapter extends RecyclerView.Adapter<DiaryFilterListAdapter.ViewHolder> {

    /**
     * These flags are static, so they are shared by every adapter instance and keep their values
     * for the life of the process. Each one is written when its own category is toggled and
     * snapshotted when HbA1c is switched on.
     */
    public static boolean previousWeight;
    public static boolean previousSleep;
    public static boolean previousActivity;
    public static boolean previousBloodPressure;
    public static boolean previousPulseOxi;
    public static boolean previousGlucose;
    public static boolean previousComment;
    public static boolean previousMedication;
    public static boolean previousPulse;
    public static boolean previousECG;
    public static boolean previousTemperature;
    public static boolean previousWater;
    /**
     * The same list instance the fragment owns; the fragment reads changes made here back when it
     * saves.
     */
    private ArrayList<DiaryFilterFragment.CategoryData> diaryCategoryList;
    private Context activity;
    /**
     * The same Filters instance as the fragment's, changed in place.
     */
    private Filters filters;

    public DiaryFilterListAdapter(Context activity, ArrayList<DiaryFilterFragment.CategoryData> diaryCategoryList, Filters filters) {
        this.diaryCategoryList = diaryCategoryList;
        this.activity = activity;
        this.filters = filters;
    }

    @Override
    public int getItemCount() {
        return diaryCategoryList.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The click lambda captures this row and position. When a holder is recycled and rebound,
        // the new binding replaces its listener.
        final DiaryFilterFragment.CategoryData categoryData = diaryCategoryList.get(position);
        holder.ivDiaryFliterFragment.setImageResource(categoryData.getIcon());
        holder.tvDiaryFliterFragment.setText(categoryData.getCategory_name());
        // The switch always reflects the row's state, so notifyDataSetChanged redraws every switch
        // from the model.
        holder.swDiaryFilterFragment.setChecked(categoryData.isSelected());

        holder.swDiaryFilterFragment.setOnClickListener(view -> onClickSwitch(holder, categoryData, position));
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.diary_filter_category_list_fragment, parent, false /* attachToRoot */));
    }

    /**
     * Copies the twelve remembered flags back into Filters. hBA1c itself is left unchanged.
     */
    private void setPreviousFilters() {
        filters.setScale(previousWeight);
        filters.setSleep(previousSleep);
        filters.setActivity(previousActivity);
        filters.setBloodPressure(previousBloodPressure);
        filters.setPulseOxi(previousPulseOxi);
        filters.setGlucose(previousGlucose);
        filters.setComment(previousComment);
        filters.setMedication(previousMedication);
        filters.setPulseArea(previousPulse);
        filters.setTemperature(previousTemperature);
        filters.setWater(previousWater);
        filters.setEcg(previousECG);
    }

    private void onClickSwitch(ViewHolder holder, DiaryFilterFragment.CategoryData categoryData, int position) {
        // The row is flipped first, and each branch below reads the new value.
        categoryData.setSelected(!categoryData.isSelected());
        // For an ordinary category, the new state is both remembered in its static flag and
        // written to Filters, so it can be restored after HbA1c is turned off.
        if (categoryData.getCategory_name().equalsIgnoreCase(activity.getResources().getString(R.string.DiaryFilter_lbl_Weight))) {
            previousWeight = categoryData.isSelected();
            filters.setScale(previousWeight);
        } else if (categoryData.getCategory_name().equalsIgnoreCase(activity.getResources().getString(R.string.DiaryFilter_lbl_Sleep))) {
            previousSleep = categoryData.isSelected();
            filters.setSleep(previousSleep);
        } else if (categoryData.getCategory_name().equalsIgnoreCase(activity.getResources().getString(R.string.DiaryFilter_lbl_Activity))) {
            previousActivity = categoryData.isSelected();
            filters.setActivity(previousActivity);
        } else if (categoryData.getCategory_name().equalsIgnoreCase(activity.getResources().getString(R.string.DiaryFilter_lbl_BloodPressure))) {
            previousBloodPressure = categoryData.isSelected();
            filters.setBloodPressure(previousBloodPressure);
        } else if (categoryData.getCategory_name().equalsIgnoreCase(activity.getResources().getString(R.string.Common_lbl_PulseOximeter))) {
            previousPulseOxi = categoryData.isSelected();
            filters.setPulseOxi(previousPulseOxi);
        } else if (categoryData.getCategory_name().equalsIgnoreCase(activity.getResources().getString(R.string.Diary_lbl_Glucose))) {
            previousGlucose = categoryData.isSelected();
            filters.setGlucose(previousGlucose);
        } else if (categoryData.getCategory_name().equalsIgnoreCase(activity.getResources().getString(R.string.DiaryFilter_lbl_Comment))) {
            previousComment = categoryData.isSelected();
            filters.setComment(previousComment);
        } else if (categoryData.getCategory_name().equalsIgnoreCase(activity.getResources().getString(R.string.DiaryFilter_lbl_Medication))) {
            previousMedication = categoryData.isSelected();
            filters.setMedication(previousMedication);
        } else if (categoryData.getCategory_name().equalsIgnoreCase(activity.getResources().getString(R.string.DairyFilter_lbl_ECG))) {
            previousECG = categoryData.isSelected();
            filters.setEcg(previousECG);
        } else if (categoryData.getCategory_name().equalsIgnoreCase(activity.getResources().getString(R.string.DiaryFilter_lbl_Pulse))) {
            previousPulse = categoryData.isSelected();
            filters.setPulseArea(previousPulse);
        } else if (categoryData.getCategory_name().equalsIgnoreCase(activity.getResources().getString(R.string.Common_lbl_Temperature))) {
            previousTemperature = categoryData.isSelected();
            filters.setTemperature(previousTemperature);
        } else if (categoryData.getCategory_name().equalsIgnoreCase(activity.getResources().getString(R.string.DiaryFilter_lbl_Water))) {
            previousWater = categoryData.isSelected();
            filters.setWater(previousWater);
        } else if (categoryData.getCategory_name().equalsIgnoreCase(activity.getResources().getString(R.string.Diary_lbl_hBA1c))) {
            // When HbA1c is turned on, every other flag is snapshotted from Filters and then
            // written straight back. For example, with weight on, previousWeight becomes true and
            // isScale() stays true.
            if (categoryData.isSelected()) {
                previousWeight = filters.isScale();
                previousSleep = filters.isSleep();
                previousActivity = filters.isActivity();
                previousBloodPressure = filters.isBloodPressure();
                previousPulseOxi = filters.isPulseOxi();
                previousGlucose = filters.isGlucose();
                previousComment = filters.isComment();
                previousMedication = filters.isMedication();
                previousPulse = filters.isPulseArea();
                previousECG = filters.isEcg();
                previousTemperature = filters.isTemperature();
                previousWater = filters.isWater();
                setPreviousFilters();
            }
            filters.sethBA1c(categoryData.isSelected());
            // Turning HbA1c on clears only the other rows, not Filters. With weight on, its switch
            // shows off while isScale() stays true, until setFilterDiary copies the cleared row
            // into Filters on save.
            if (categoryData.isSelected()) {
                for (int i = 0; i < diaryCategoryList.size(); i++) {
                    if (!diaryCategoryList.get(i).getCategory_name().equalsIgnoreCase(activity.getResources().getString(R.string.Diary_lbl_hBA1c))) {
                        diaryCategoryList.get(i).setSelected(false);
                    }
                }
            } else {
                // Turning HbA1c off restores each other row from its remembered flag and
                // re-applies the remembered flags to Filters.
                for (int i = 0; i < diaryCategoryList.size(); i++) {
                    if (!diaryCategoryList.get(i).getCategory_name().equalsIgnoreCase(activity.getResources().getString(R.string.Diary_lbl_hBA1c))) {
                        if (diaryCategoryList.get(i).getCategory_name().equalsIgnoreCase(activity.getResources().getString(R.string.DiaryFilter_lbl_Weight))) {
                            diaryCategoryList.get(i).setSelected(previousWeight);
                        } else if (diaryCategoryList.get(i).getCategory_name().equalsIgnoreCase(activity.getResources().getString(R.string.DiaryFilter_lbl_Sleep))) {
                            diaryCategoryList.get(i).setSelected(previousSleep);
                        } else if (diaryCategoryList.get(i).getCategory_name().equalsIgnoreCase(activity.getResources().getString(R.string.DiaryFilter_lbl_Pulse))) {
                            diaryCategoryList.get(i).setSelected(previousPulse);
                        } else if (diaryCategoryList.get(i).getCategory_name().equalsIgnoreCase(activity.getResources().getString(R.string.DairyFilter_lbl_ECG))) {
                            diaryCategoryList.get(i).setSelected(previousECG);
                        } else if (diaryCategoryList.get(i).getCategory_name().equalsIgnoreCase(activity.getResources().getString(R.string.DiaryFilter_lbl_Activity))) {
                            diaryCategoryList.get(i).setSelected(previousActivity);
                        } else if (diaryCategoryList.get(i).getCategory_name().equalsIgnoreCase(activity.getResources().getString(R.string.DiaryFilter_lbl_BloodPressure))) {
                            diaryCategoryList.get(i).setSelected(previousBloodPressure);
                        } else if (diaryCategoryList.get(i).getCategory_name().equalsIgnoreCase(activity.getResources().getString(R.string.Common_lbl_PulseOximeter))) {
                            diaryCategoryList.get(i).setSelected(previousPulseOxi);
                        } else if (diaryCategoryList.get(i).getCategory_name().equalsIgnoreCase(activity.getResources().getString(R.string.Diary_lbl_Glucose))) {
                            diaryCategoryList.get(i).setSelected(previousGlucose);
                        } else if (diaryCategoryList.get(i).getCategory_name().equalsIgnoreCase(activity.getResources().getString(R.string.DiaryFilter_lbl_Comment))) {
                            diaryCategoryList.get(i).setSelected(previousComment);
                        } else if (diaryCategoryList.get(i).getCategory_name().equalsIgnoreCase(activity.getResources().getString(R.string.DiaryFilter_lbl_Medication))) {
                            diaryCategoryList.get(i).setSelected(previousMedication);
                        } else if (diaryCategoryList.get(i).getCategory_name().equalsIgnoreCase(activity.getResources().getString(R.string.Common_lbl_Temperature))) {
                            diaryCategoryList.get(i).setSelected(previousTemperature);
                        } else if (diaryCategoryList.get(i).getCategory_name().equalsIgnoreCase(activity.getResources().getString(R.string.DiaryFilter_lbl_Water))) {
                            diaryCategoryList.get(i).setSelected(previousWater);
                        }
                        setPreviousFilters();
                    }
                }
            }
            // Every row is redrawn because several switches may have changed.
            notifyDataSetChanged();
        }

        // This runs after any click. When every flag listed here is on except glucose, the row at
        // size minus 2 is unchecked. In the fragment's thirteen-row order that is the medication
        // row; only the row changes, not Filters. The list must hold at least two rows, or get
        // throws.
        if (filters.isScale() && filters.isSleep() && filters.isActivity() && filters.isBloodPressure() && filters.isPulseOxi() && !filters.isGlucose() && filters.isComment() && filters.isMedication() && filters.isPulseArea() && filters.isEcg() && filters.isTemperature() && filters.isWater()) {
            DiaryFilterFragment.CategoryData secondLastData = diaryCategoryList.get(diaryCategoryList.size() - 2);
            secondLastData.setSelected(false);
            notifyDataSetChanged();
        }
    }

    /**
     * Looks up the text, switch and image views once per inflated row, so binding does not search
     * the layout again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public HMTextView tvDiaryFliterFragment;
        public HMSwitchButton swDiaryFilterFragment;
        public HMImageView ivDiaryFliterFragment;
        public View view;

        public ViewHolder(View view) {
            super(view);
            this.view = view;
            tvDiaryFliterFragment = view.findViewById(R.id.tvDiaryFliterFragment);
            swDiaryFilterFragment = this.view.findViewById(R.id.swDiaryFilterFragment);
            ivDiaryFliterFragment = this.view.findViewById(R.id.ivDiaryFliterFragment);
        }
    }
}
