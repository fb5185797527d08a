/*
 * A non-cancelable dialog that shows the weight range around the stored scale goal: the goal minus
 * and plus 1 kg, or 2.20462 lb in non-metric mode. Setting up its variables clears the
 * GewichtDataHelper flag for this warning and records in shared preferences that it was shown.
 * Instances should come from getInstance, which stores the activity used for those preferences and
 * the fragment whose one-decimal format the range uses.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.util;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.GoalSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.GewichtDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GoalSettingsDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.HMSharedPreferences;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.dialogfragment.HMDialogFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;

public class HMScaleKeepWeightWarningDialogFragment extends HMDialogFragment implements
		View.OnClickListener {

	private static final String TAG = "HMScaleKeepWeightWarningDialogFragment";

	private HMButton btn_close;
	private HMTextView txt_keepWeightText;
	private HMBaseViewBindingFragment frg;
	private HMBaseViewBindingActivity activity;

	public static HMScaleKeepWeightWarningDialogFragment getInstance(HMBaseViewBindingActivity activity, Fragment frg) {
		HMScaleKeepWeightWarningDialogFragment instance = new HMScaleKeepWeightWarningDialogFragment();
		instance.setCancelable(false);
        instance.activity = activity;
		try {
			// If the fragment is not an HMBaseViewBindingFragment, the error is logged and frg
			// stays null, so getValue uses its String.format fallback.
			instance.frg = (HMBaseViewBindingFragment) frg;
		} catch (Exception e) {
			App.error(TAG, "getInstance", e);
		}
		return instance;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.frg_dia_scale_keep_weight_warning,
				container, false);
	}

	@Override
	public void initVariables() {
		tagName = TAG;
        // parseBoolean("false") is simply false.
        GewichtDataHelper.isRequireToShowKeepWeightWarningDialog = Boolean.parseBoolean("false");
        HMSharedPreferences sharedPreferences = new HMSharedPreferences(activity);
        sharedPreferences.putBoolean("isKeepWeightDialogShown", true);
	}

	@Override
	public void initViews(View v) {
		btn_close = (HMButton) v.findViewById(R.id.btn_close);
		txt_keepWeightText = (HMTextView) v
				.findViewById(R.id.txt_keepWeightText);
	}

	@Override
	public void postInitViews() {
		loadData();

	}

	@Override
	public void addListeners() {
		btn_close.setOnClickListener(this);
	}

	@Override
	public void loadData() {
		// A null goal or a missing weight key throws inside the try. The error is logged, and the
		// text keeps its layout default.
		GoalSettings goalSettings = GoalSettingsDataHelper.getGoalSettingsData(Enumeration.DeviceClassesName.DiagnosticScaleClass.getValue());
		try {
			String unit = "";
			float weightVal = 0.0f, sum = 1f;
			if(Constants.METRIC_FORMAT.equals(Constants.METRIC)){
				weightVal = (float) Double.parseDouble(goalSettings.getJsonGoal().getString("WeightKG"));
				unit = getResources().getString(R.string.Common_lbl_UnitKg);
				sum = 1f;
			}else{
				weightVal = (float) Double.parseDouble(goalSettings.getJsonGoal().getString("WeightPound"));
				unit = getResources().getString(R.string.Common_lbl_UnitLb);
				// For example, a 154.0 lb goal gives 151.79538 and 156.20462, shown as 151.8 lb
				// and 156.2 lb; a 70 kg goal gives 69.0 kg and 71.0 kg.
				sum = 2.20462f;

			}

			// The resource string takes two arguments, the low bound and then the high bound, each
			// followed by a space and the unit.
			txt_keepWeightText
					.setText(String
							.format(getResources().getString(R.string.dialog_txt_keepweight),
									getValue(weightVal-sum)+" "+unit, getValue(weightVal+sum)+" "+unit));
		} catch (Exception e) {
			App.error(TAG, "Error :" + e);
		}
	}

	private String getValue(float val){
		// The fallback rounds to one decimal and uses the default locale, so the decimal separator
		// may be a comma.
		return frg != null? frg.decimalFormatForOnePrecision.format(val) : String.format("%.1f", val);
	}

	@Override
	public void onClick(View v) {
		// Only the close button is handled, and closeDialog is inherited from HMDialogFragment.
		if (v.getId() == R.id.btn_close) {
			closeDialog();
		}
	}

}
