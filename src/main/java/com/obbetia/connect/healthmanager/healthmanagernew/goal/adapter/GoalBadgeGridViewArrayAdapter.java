/*
 * Supplies the cells of a grid of health goal badges, one for each measurement category that has a
 * goal, and each cell shows a title and a circular gauge. setGoalBadgeCategory runs from the
 * constructor and can be called again later; it filters a GoalBadgeCategory into a list in a fixed
 * category order. getCount and getItem read that list, and getView binds a cell to one entry.
 * getView picks its branch from the entry's runtime type. With no measurement yet it draws a thin
 * grey arc. Range-checked categories get a full colored arc with a success or failure indicator,
 * decided by the private range-check methods or by the item itself. Activity, sleep and water draw
 * an arc in proportion to progress toward the goal. All these calls share the list, the context
 * and the inflater.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.goal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.ScaleMeasurement;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration.GoalArcMeasurement;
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
import com.obbetia.connect.healthmanager.healthmanagernew.goal.customgauge.HMCustomGaugeGoal;
import com.obbetia.connect.healthmanager.healthmanagernew.goal.model.GoalBadgeCategory;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;

import java.util.ArrayList;

/**
 * <H2>GoalBadgeGridViewArrayAdapter</H2> <blockquote>
 * 
 * <p>
 * This is Custom adapter for Grid view which have class name as title and circular arc goal image.
 * 
 * <p>
 * </blockquote>
 * 
 * 
 */
public class GoalBadgeGridViewArrayAdapter extends BaseAdapter
{
	/**
	 * Holds the items to show, one per grid cell, in the order that setGoalBadgeCategory adds
	 * them. It stores the category measurement objects themselves, typed as Object, so getView has
	 * to choose its drawing branch with instanceof.
	 */
	private ArrayList<Object> deviceClassHasGoal;
	/**
	 * Taken from the context once in the constructor and reused for every cell inflation in
	 * getView.
	 */
	private LayoutInflater layoutInflater;
	/**
	 * Used to get the inflater and for every dimension, color and drawable lookup done while
	 * binding cells.
	 */
	private Context mContext;
	/**
	 * Layout inflated for each new cell. It must contain the ids cgGoalForGridView and
	 * tvDeviceClassName, because getView casts what those ids find to the gauge and text view
	 * types.
	 */
	private int resourceId;
	/**
	 * Compared against Constants.DisplayUnit in isBGGoalAchieved. Only an exact match selects the
	 * mg/dL values; any other unit string falls through to the mmol/L values.
	 */
	public final String MGDL = "mg_dL";
	public final String MMOL = "mmol_L";

	/**
	 * Builds the adapter and fills its list at once, so getCount is already correct when the grid
	 * first asks. A null category gives an empty grid.
	 */
	public GoalBadgeGridViewArrayAdapter(Context pContext, int layoutResourceId, GoalBadgeCategory goalBadgeCategory)
	{
		this.mContext = pContext;
		this.resourceId = layoutResourceId;

		// initilaize array list of device class goal
		deviceClassHasGoal = new ArrayList<Object>();

		// initilaize layout inflator
		this.layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Must run after the list is created, because it clears that list and then adds to it.
		this.setGoalBadgeCategory(goalBadgeCategory);
	}

	/**
	 * Rebuilds the cell list from one category object. It does not notify the grid itself; for a
	 * grid that is already attached, BaseAdapter's notifyDataSetChanged is what makes it redraw
	 * with the new list.
	 */
	public void setGoalBadgeCategory(GoalBadgeCategory goalBadgeCategory) {

		// Clearing first means a later call replaces the list instead of appending to it, so
		// categories that have lost their goal disappear. It also means a null argument leaves the
		// list empty.
		deviceClassHasGoal.clear();

		if (goalBadgeCategory == null) {
			return;
		}


		// Each category needs both a non-null object and isGoalValueAvailable() returning true.
		// The order of these checks is the order of the cells: with only Sleep and Water goals
		// present, Sleep is at position 0 and Water at position 1.
		if (goalBadgeCategory.Scale != null && goalBadgeCategory.Scale.isGoalValueAvailable()) {
			deviceClassHasGoal.add(goalBadgeCategory.Scale);
		}

		if (goalBadgeCategory.Activity != null && goalBadgeCategory.Activity.isGoalValueAvailable()) {
			deviceClassHasGoal.add(goalBadgeCategory.Activity);
		}

		if (goalBadgeCategory.Sleep != null && goalBadgeCategory.Sleep.isGoalValueAvailable()) {
			deviceClassHasGoal.add(goalBadgeCategory.Sleep);
		}

		if (goalBadgeCategory.Pulse != null && goalBadgeCategory.Pulse.isGoalValueAvailable()) {
			deviceClassHasGoal.add(goalBadgeCategory.Pulse);
		}

		if (goalBadgeCategory.BloodPressure != null && goalBadgeCategory.BloodPressure.isGoalValueAvailable()) {
			deviceClassHasGoal.add(goalBadgeCategory.BloodPressure);
		}

		if (goalBadgeCategory.PulseOximeter != null && goalBadgeCategory.PulseOximeter.isGoalValueAvailable()) {
			deviceClassHasGoal.add(goalBadgeCategory.PulseOximeter);
		}

		if (goalBadgeCategory.BloodGlucose != null && goalBadgeCategory.BloodGlucose.isGoalValueAvailable()) {
			deviceClassHasGoal.add(goalBadgeCategory.BloodGlucose);
		}

		if (goalBadgeCategory.Temperature != null && goalBadgeCategory.Temperature.isGoalValueAvailable())
		{
			deviceClassHasGoal.add(goalBadgeCategory.Temperature);
		}

		if (goalBadgeCategory.Water != null && goalBadgeCategory.Water.isGoalValueAvailable())
		{
			deviceClassHasGoal.add(goalBadgeCategory.Water);
		}

		// Ecg is checked last, so when it has a goal it is always the final cell.
		if (goalBadgeCategory.Ecg != null && goalBadgeCategory.Ecg.isGoalValueAvailable())
		{
			deviceClassHasGoal.add(goalBadgeCategory.Ecg);
		}

	}

	/**
	 * Equals the size of the filtered list, so it is zero when no category has a goal.
	 */
	@Override
	public int getCount()
	{
		return deviceClassHasGoal.size();
	}

	/**
	 * Returns the stored measurement object itself. A position outside the list makes ArrayList
	 * throw IndexOutOfBoundsException.
	 */
	@Override
	public Object getItem(int position)
	{
		return deviceClassHasGoal.get(position);
	}

	/**
	 * The id is just the position, so after the list is rebuilt an id names whatever item now sits
	 * at that index, not a particular category.
	 */
	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * Binds one cell. It sets the title from the item's type, then draws either the no-reading
	 * state or the measured state on the gauge, depending on whether the item's date or time
	 * getter returns null.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewholder = null;
		// A freshly inflated view gets a new holder; a recycled view gives back its holder from
		// the tag. Either way the cell is then bound to the item at this position.
		View column_item_layout = convertView;

		// As per bind the data through holder, if view is not already assigned we will inflate it.
		if (convertView == null && position < deviceClassHasGoal.size())
		{
			// Passing parent with attachToRoot false lets the cell's root take layout params
			// suited to the grid without being added to it. The grid adds the returned view
			// itself.
			column_item_layout = layoutInflater.inflate(resourceId, parent, false);// attach to
																					// root is false
			viewholder = new ViewHolder();

			viewholder.customGaugeGoal = (HMCustomGaugeGoal) column_item_layout.findViewById(R.id.cgGoalForGridView);
			viewholder.tvDeviceClassName = (HMTextView) column_item_layout.findViewById(R.id.tvDeviceClassName);

			// Storing the holder as the tag is what lets the recycled-view branch below get the
			// child views back without searching by id again.
			column_item_layout.setTag(viewholder);
		}
		else if (convertView != null)
		{
			// Assumes a recycled view carries a ViewHolder tag, which holds for cells inflated by
			// this adapter.
			viewholder = (ViewHolder) column_item_layout.getTag();
		}

		// When no recycled view was given and the position is past the end of the list, nothing
		// was inflated and the holder stays null. Binding is then skipped and column_item_layout,
		// still null, is returned.
		if (viewholder != null && position < deviceClassHasGoal.size())
		{
			// The branch is chosen by the item's runtime type, checked in this order, and the
			// first match wins. Every branch first sets the title text and then draws either the
			// no-reading state or the measured state.
			if (deviceClassHasGoal.get(position) instanceof BPMeasurement)
			{
				// Common_lbl_BloodPressure
				viewholder.tvDeviceClassName.setText(R.string.Common_lbl_BloodPressure);

				// Target Min Max Value For BP
				if (((BPMeasurement) deviceClassHasGoal.get(position)).getMeasurementTime() == null)
				{
					// A null measurement time means there is no reading yet. The cell shows the _0
					// icon and a 3dp grey arc between GoalArcMeasurement's start and end angle
					// constants, and refreshArc redraws it without a goal indicator.
					viewholder.customGaugeGoal.setGaugeIcon(R.drawable.ico_target_bloodpressure_0, Constants.deviceClass[0]);
					viewholder.customGaugeGoal.setArcData(GoalArcMeasurement.ArcStartAngle.getValue(), GoalArcMeasurement.ArcEndAngleAngle
							.getValue(), mContext.getResources().getDimension(R.dimen.dim3dp), mContext.getResources().getColor(R.color.grey5_G),
							false);
					viewholder.customGaugeGoal.refreshArc();
				}
				else
				{
					int health;
					// All nine values come from the same item. isBPGoalAchieved needs systolic,
					// diastolic and pulse each inside its inclusive target range before the
					// success drawable is picked.
					if (isBPGoalAchieved(((BPMeasurement) deviceClassHasGoal.get(position)).getSystolicTargetMin(),
							((BPMeasurement) deviceClassHasGoal.get(position)).getSystolicTargetMax(),
							((BPMeasurement) deviceClassHasGoal.get(position)).getDiastolicTargetMin(),
							((BPMeasurement) deviceClassHasGoal.get(position)).getDiastolicTargetMax(),
							((BPMeasurement) deviceClassHasGoal.get(position)).getPulseTargetMin(),
							((BPMeasurement) deviceClassHasGoal.get(position)).getPulseTargetMax(),
							((BPMeasurement) deviceClassHasGoal.get(position)).getSystolic(),
							((BPMeasurement) deviceClassHasGoal.get(position)).getDiastolic(),
							((BPMeasurement) deviceClassHasGoal.get(position)).getPulse()))
						health = R.drawable.ico_success_bloodpressure;
					else
						health = R.drawable.ico_failed_bloodpressure;

					// The measured state switches to the _1 icon and a 4dp arc in the category
					// color, sets the indicator image, and only then calls setArcGoalData. Every
					// measured branch that picks success or failure follows this same order.
					viewholder.customGaugeGoal.setGaugeIcon(R.drawable.ico_target_bloodpressure_1, Constants.deviceClass[0]);
					viewholder.customGaugeGoal.setArcData(GoalArcMeasurement.ArcStartAngle.getValue(), GoalArcMeasurement.ArcEndAngleAngle
							.getValue(), mContext.getResources().getDimension(R.dimen.dim4dp),
							mContext.getResources().getColor(R.color.target_bloodpressure), false);

					viewholder.customGaugeGoal
							.changeIndicatorImage(mContext.getResources().getDrawable(health));

					viewholder.customGaugeGoal.setArcGoalData();
				}
			}
			else if (deviceClassHasGoal.get(position) instanceof BGMeasurement)
			{
				// Common_lbl_BloodGlucose
				viewholder.tvDeviceClassName.setText(R.string.Common_lbl_BloodGlucose);

				// Target Min Max Value For BG
				if (((BGMeasurement) deviceClassHasGoal.get(position)).getMeasurementTime() == null)
				{
					// The no-reading state is the same as for blood pressure, with the glucose
					// icon and deviceClass entry 1.
					viewholder.customGaugeGoal.setGaugeIcon(R.drawable.ico_target_bloodglucose_0, Constants.deviceClass[1]);
					viewholder.customGaugeGoal.setArcData(GoalArcMeasurement.ArcStartAngle.getValue(), GoalArcMeasurement.ArcEndAngleAngle
							.getValue(), mContext.getResources().getDimension(R.dimen.dim3dp), mContext.getResources().getColor(R.color.grey5_G),
							false);
					viewholder.customGaugeGoal.refreshArc();
				}
				else
				{
					int health;
					// Both the mg/dL and the mmol/L targets and readings are passed.
					// isBGGoalAchieved chooses which pair to compare from the display unit.
					if (isBGGoalAchieved(((BGMeasurement) deviceClassHasGoal.get(position)).getGlucoseTargetMin(),
							((BGMeasurement) deviceClassHasGoal.get(position)).getGlucoseTargetMax(),
							((BGMeasurement) deviceClassHasGoal.get(position)).getGlucoseTargetMinMMOL(),
							((BGMeasurement) deviceClassHasGoal.get(position)).getGlucoseTargetMaxMMOL(),
							((BGMeasurement) deviceClassHasGoal.get(position)).getSugarLevelMgDL(),
							((BGMeasurement) deviceClassHasGoal.get(position)).getSugarLevelMMOLL()))
						health = R.drawable.ico_success_bloodglucose;
					else
						health = R.drawable.ico_failed_bloodglucose;

					viewholder.customGaugeGoal.setGaugeIcon(R.drawable.ico_target_bloodglucose_1, Constants.deviceClass[1]);
					viewholder.customGaugeGoal.setArcData(GoalArcMeasurement.ArcStartAngle.getValue(), GoalArcMeasurement.ArcEndAngleAngle
							.getValue(), mContext.getResources().getDimension(R.dimen.dim4dp),
							mContext.getResources().getColor(R.color.target_bloodglucose), false);

					viewholder.customGaugeGoal
							.changeIndicatorImage(mContext.getResources().getDrawable(health));

					viewholder.customGaugeGoal.setArcGoalData();
				}
			}
			else if (deviceClassHasGoal.get(position) instanceof PulseMeasurement)
			{
				// Common_lbl_Puls
				viewholder.tvDeviceClassName.setText(R.string.Common_lbl_Puls);

				// Target Min Max Value For PULSE
				if (((PulseMeasurement) deviceClassHasGoal.get(position)).getMeasurementDate() == null)
				{
					// For pulse, the empty-state check uses the measurement date rather than a
					// time.
					viewholder.customGaugeGoal.setGaugeIcon(R.drawable.ico_target_pulse_0, Constants.deviceClass[4]);
					viewholder.customGaugeGoal.setArcData(GoalArcMeasurement.ArcStartAngle.getValue(), GoalArcMeasurement.ArcEndAngleAngle
							.getValue(), mContext.getResources().getDimension(R.dimen.dim3dp), mContext.getResources().getColor(R.color.grey5_G),
							false);
					viewholder.customGaugeGoal.refreshArc();
				}
				else
				{
					int health;
					// The average pulse, not a single reading, is tested against the inclusive
					// minimum and maximum targets.
					if (isPulseGoalAchieved(((PulseMeasurement) deviceClassHasGoal.get(position)).getPulseTargetMin(),
							((PulseMeasurement) deviceClassHasGoal.get(position)).getPulseTargetMax(),
							((PulseMeasurement) deviceClassHasGoal.get(position)).getPulseAverage()))
						health = R.drawable.ico_success_pulse;
					else
						health = R.drawable.ico_failed_pulse;

					viewholder.customGaugeGoal.setGaugeIcon(R.drawable.ico_target_pulse_1, Constants.deviceClass[4]);
					viewholder.customGaugeGoal.setArcData(GoalArcMeasurement.ArcStartAngle.getValue(), GoalArcMeasurement.ArcEndAngleAngle
							.getValue(), mContext.getResources().getDimension(R.dimen.dim4dp), mContext.getResources().getColor(R.color.target_pulse),
							false);

					viewholder.customGaugeGoal
							.changeIndicatorImage(mContext.getResources().getDrawable(health));

					viewholder.customGaugeGoal.setArcGoalData();
				}
			}
			else if (deviceClassHasGoal.get(position) instanceof POMeasurement)
			{
				// Common_lbl_PulseOximeter
				viewholder.tvDeviceClassName.setText(R.string.Common_lbl_PulseOximeter);

				// Target Min Max Value For Pulseoximeter
				if (((POMeasurement) deviceClassHasGoal.get(position)).getStartDate() == null)
				{
					// Pulse oximeter data counts as absent when the start date is null.
					viewholder.customGaugeGoal.setGaugeIcon(R.drawable.ico_target_oximeter_0, Constants.deviceClass[5]);
					viewholder.customGaugeGoal.setArcData(GoalArcMeasurement.ArcStartAngle.getValue(), GoalArcMeasurement.ArcEndAngleAngle
							.getValue(), mContext.getResources().getDimension(R.dimen.dim3dp), mContext.getResources().getColor(R.color.grey5_G),
							false);
					viewholder.customGaugeGoal.refreshArc();
				}
				else
				{
					int health;
					// getSpO2Min and getSpO2Max are passed as the lower and upper bounds and
					// getSPO2AvgVal as the value under test. Both bounds are inclusive.
					if (isPulseOximeterGoalAchieved(((POMeasurement) deviceClassHasGoal.get(position)).getSpO2Min(), ((POMeasurement) deviceClassHasGoal
							.get(position)).getSpO2Max(), ((POMeasurement) deviceClassHasGoal.get(position)).getSPO2AvgVal()))
						health = R.drawable.ico_success_pulseoximeter;
					else
						health = R.drawable.ico_failed_pulseoximeter;

					viewholder.customGaugeGoal.setGaugeIcon(R.drawable.ico_target_oximeter_1, Constants.deviceClass[5]);
					viewholder.customGaugeGoal.setArcData(GoalArcMeasurement.ArcStartAngle.getValue(), GoalArcMeasurement.ArcEndAngleAngle
							.getValue(), mContext.getResources().getDimension(R.dimen.dim4dp),
							mContext.getResources().getColor(R.color.target_pulseoximeter), false);

					viewholder.customGaugeGoal
							.changeIndicatorImage(mContext.getResources().getDrawable(health));

					viewholder.customGaugeGoal.setArcGoalData();
				}
			}
			else if (deviceClassHasGoal.get(position) instanceof ScaleMeasurement)
			{
				// Common_lbl_Weight
				viewholder.tvDeviceClassName.setText(R.string.Common_lbl_Weight);

				// Target Min Max Value For WEIGHT
				if (((ScaleMeasurements) deviceClassHasGoal.get(position)).getMeasurementTime() == null)
				{
					// No-reading state for weight, using the weight icon and deviceClass entry 6.
					viewholder.customGaugeGoal.setGaugeIcon(R.drawable.ico_target_weight_0, Constants.deviceClass[6]);
					viewholder.customGaugeGoal.setArcData(GoalArcMeasurement.ArcStartAngle.getValue(), GoalArcMeasurement.ArcEndAngleAngle
							.getValue(), mContext.getResources().getDimension(R.dimen.dim3dp), mContext.getResources().getColor(R.color.grey5_G),
							false);
					viewholder.customGaugeGoal.refreshArc();
				}
				else
				{
					int health;
					// Weight gets no range check in this adapter; the item's own isGoalAchieved
					// decides between the success and failure indicator.
					if (((ScaleMeasurements) deviceClassHasGoal.get(position)).isGoalAchieved())
						health = R.drawable.ico_success_weight;
					else
						health = R.drawable.ico_failed_weight;

					viewholder.customGaugeGoal.setGaugeIcon(R.drawable.ico_target_weight_1, Constants.deviceClass[6]);
					viewholder.customGaugeGoal.setArcData(GoalArcMeasurement.ArcStartAngle.getValue(), GoalArcMeasurement.ArcEndAngleAngle
							.getValue(), mContext.getResources().getDimension(R.dimen.dim4dp),
							mContext.getResources().getColor(R.color.target_weight), false);

					viewholder.customGaugeGoal
							.changeIndicatorImage(mContext.getResources().getDrawable(health));

					viewholder.customGaugeGoal.setArcGoalData();
				}
			}
			else if (deviceClassHasGoal.get(position) instanceof ASMeasurements)
			{
				// Common_lbl_Activity
				viewholder.tvDeviceClassName.setText(R.string.Common_lbl_Activity);

				// Target Min Max Value For Activity
				if (((ASMeasurements) deviceClassHasGoal.get(position)).getMeasurementDate() == null)
				{
					// No-reading state for activity, using deviceClass entry 2.
					viewholder.customGaugeGoal.setGaugeIcon(R.drawable.ico_target_activity_0, Constants.deviceClass[2]);
					viewholder.customGaugeGoal.setArcData(GoalArcMeasurement.ArcStartAngle.getValue(), GoalArcMeasurement.ArcEndAngleAngle
							.getValue(), mContext.getResources().getDimension(R.dimen.dim3dp), mContext.getResources().getColor(R.color.grey5_G),
							false);
					viewholder.customGaugeGoal.refreshArc();
				}
				else
				{
					// The _0 icon is set first and stays in place while the goal is only partly
					// met. Only the goal-met path below replaces it with the _1 icon.
					viewholder.customGaugeGoal.setGaugeIcon(R.drawable.ico_target_activity_0, Constants.deviceClass[2]);

					// Progress becomes an angle: steps times 360, divided by the step goal. For
					// example, 7500 steps toward a 10000 goal gives 270, and 12000 steps gives
					// 432.
					float angle = (((ASMeasurements) deviceClassHasGoal.get(position)).getTotalSteps() * 360)
							/ ((ASMeasurements) deviceClassHasGoal.get(position)).getGoalTargetSteps();

					// A rounded angle of 360 or more counts as the goal being met, so overshooting
					// still shows one full arc. Activity has no failure drawable; below the goal
					// the arc only shows progress.
					if (Math.round(angle) >= 360)
					{
						// Goal met: a full 4dp arc between the standard angle constants in the
						// activity color, then the _1 icon and the success indicator, then
						// setArcGoalData.
						viewholder.customGaugeGoal.setArcData(GoalArcMeasurement.ArcStartAngle.getValue(), GoalArcMeasurement.ArcEndAngleAngle
								.getValue(), mContext.getResources().getDimension(R.dimen.dim4dp),
								mContext.getResources().getColor(R.color.target_activity), false);

						viewholder.customGaugeGoal.setGaugeIcon(R.drawable.ico_target_activity_1, Constants.deviceClass[2]);
						viewholder.customGaugeGoal.changeIndicatorImage(mContext.getResources().getDrawable(R.drawable.ico_success_activity));

						viewholder.customGaugeGoal.setArcGoalData();
					}
					else
					{
						// Below the goal, 270 and the rounded progress angle are passed in place
						// of the start and end constants. In the 7500-step example both arguments
						// are 270. refreshArc then redraws without calling setArcGoalData.
						viewholder.customGaugeGoal.setArcData(270, Math.round(angle), mContext.getResources().getDimension(R.dimen.dim4dp), mContext
								.getResources().getColor(R.color.target_activity), false);
						viewholder.customGaugeGoal.refreshArc();
					}
				}
			}
			else if (deviceClassHasGoal.get(position) instanceof SleepMeasurement)
			{
				// Common_lbl_Sleep
				viewholder.tvDeviceClassName.setText(R.string.Common_lbl_Sleep);

				// Target Min Max Value For Sleep
				if (((SleepMeasurement) deviceClassHasGoal.get(position)).getDate() == null)
				{
					// No-reading state for sleep, chosen when the item's date is null; it uses
					// deviceClass entry 3.
					viewholder.customGaugeGoal.setGaugeIcon(R.drawable.ico_target_sleep_0, Constants.deviceClass[3]);
					viewholder.customGaugeGoal.setArcData(GoalArcMeasurement.ArcStartAngle.getValue(), GoalArcMeasurement.ArcEndAngleAngle
							.getValue(), mContext.getResources().getDimension(R.dimen.dim3dp), mContext.getResources().getColor(R.color.grey5_G),
							false);
					viewholder.customGaugeGoal.refreshArc();
				}
				else
				{
					viewholder.customGaugeGoal.setGaugeIcon(R.drawable.ico_target_sleep_0, Constants.deviceClass[3]);

					// Sleep uses the same scheme as steps, with total sleep over the sleep-minute
					// goal. For example, 420 of 480 gives 315 and a partial arc, while 480 of 480
					// gives 360 and the success icon.
					float angle = (((SleepMeasurement) deviceClassHasGoal.get(position)).getTotalSleep() * 360)
							/ ((SleepMeasurement) deviceClassHasGoal.get(position)).getGoalSleepMinuteValue();

					if (Math.round(angle) >= 360)
					{
						viewholder.customGaugeGoal.setArcData(GoalArcMeasurement.ArcStartAngle.getValue(), GoalArcMeasurement.ArcEndAngleAngle
								.getValue(), mContext.getResources().getDimension(R.dimen.dim4dp), mContext.getResources()
								.getColor(R.color.target_sleep), false);

						viewholder.customGaugeGoal.setGaugeIcon(R.drawable.ico_target_sleep_1, Constants.deviceClass[3]);
						viewholder.customGaugeGoal.changeIndicatorImage(mContext.getResources().getDrawable(R.drawable.ico_success_sleep));

						viewholder.customGaugeGoal.setArcGoalData();
					}
					else
					{
						viewholder.customGaugeGoal.setArcData(270, Math.round(angle), mContext.getResources().getDimension(R.dimen.dim4dp), mContext
								.getResources().getColor(R.color.target_sleep), false);
						viewholder.customGaugeGoal.refreshArc();
					}
				}
			}
			else if (deviceClassHasGoal.get(position) instanceof TempMeasurement)
			{
				// Common_lbl_Temperature
				viewholder.tvDeviceClassName.setText(R.string.Common_lbl_Temperature);

				// Target Min Max Value For Tempreture
				if (((TempMeasurement) deviceClassHasGoal.get(position)).getMeasurementTime() == null)
				{
					// Temperature passes deviceClass entry 1, the same entry used for blood
					// glucose.
					viewholder.customGaugeGoal.setGaugeIcon(R.drawable.ico_target_temp_0, Constants.deviceClass[1]);
					viewholder.customGaugeGoal.setArcData(GoalArcMeasurement.ArcStartAngle.getValue(), GoalArcMeasurement.ArcEndAngleAngle
							.getValue(), mContext.getResources().getDimension(R.dimen.dim3dp), mContext.getResources().getColor(R.color.grey5_G),
							false);
					viewholder.customGaugeGoal.refreshArc();
				}
				else
				{
					int health;

					// Fahrenheit and Celsius bounds and readings are all passed.
					// isTemperatureGoalAchieved picks one pair based on
					// Constants.TEMPERATURE_FORMAT.
					if (isTemperatureGoalAchieved(((TempMeasurement) deviceClassHasGoal.get(position)).getFahrenheitMin(),
							((TempMeasurement) deviceClassHasGoal.get(position)).getFahrenheitMax(),
							((TempMeasurement) deviceClassHasGoal.get(position)).getCelsiusMin(),
							((TempMeasurement) deviceClassHasGoal.get(position)).getCelsiusMax(), ((TempMeasurement) deviceClassHasGoal.get(position))
									.getFahrenheit(), ((TempMeasurement) deviceClassHasGoal.get(position)).getCelsius()))
						health = R.drawable.ico_success_temp;
					else
						health = R.drawable.ico_failed_temp;

					viewholder.customGaugeGoal.setGaugeIcon(R.drawable.ico_target_temp_1, Constants.deviceClass[1]);
					viewholder.customGaugeGoal.setArcData(GoalArcMeasurement.ArcStartAngle.getValue(), GoalArcMeasurement.ArcEndAngleAngle
							.getValue(), mContext.getResources().getDimension(R.dimen.dim4dp),
							mContext.getResources().getColor(R.color.target_temperature), false);

					viewholder.customGaugeGoal
							.changeIndicatorImage(mContext.getResources().getDrawable(health));

					viewholder.customGaugeGoal.setArcGoalData();
				}
			}
			else if (deviceClassHasGoal.get(position) instanceof WaterMeasurement)
			{
				// Common_lbl_Water
				viewholder.tvDeviceClassName.setText(R.string.Common_lbl_Water);

				// Target Min Max Value For Water
				if (((WaterMeasurement) deviceClassHasGoal.get(position)).getMeasurementDate() == null)
				{
					// Water passes deviceClass entry 2, the same entry used for activity.
					viewholder.customGaugeGoal.setGaugeIcon(R.drawable.ico_target_water_0, Constants.deviceClass[2]);
					viewholder.customGaugeGoal.setArcData(GoalArcMeasurement.ArcStartAngle.getValue(), GoalArcMeasurement.ArcEndAngleAngle
							.getValue(), mContext.getResources().getDimension(R.dimen.dim3dp), mContext.getResources().getColor(R.color.grey5_G),
							false);
					viewholder.customGaugeGoal.refreshArc();
				}
				else
				{
					viewholder.customGaugeGoal.setGaugeIcon(R.drawable.ico_target_water_0, Constants.deviceClass[2]);

					// The 360.0F literal forces float arithmetic. 1999 toward a 2000 goal gives
					// 359.82, which rounds to 360 and counts as met, while 1995 gives 359.1 and
					// stays partial. A zero goal gives Infinity, which rounds to Integer.MAX_VALUE
					// and counts as met; zero over zero gives NaN, which rounds to 0 and draws a
					// partial arc of 0.
					float angle = (((WaterMeasurement) deviceClassHasGoal.get(position)).getWaterConsumedValue() * 360.0F)
							/ ((WaterMeasurement) deviceClassHasGoal.get(position)).getGoalWaterValue();

					if (Math.round(angle) >= 360)
					{
						viewholder.customGaugeGoal.setArcData(GoalArcMeasurement.ArcStartAngle.getValue(), GoalArcMeasurement.ArcEndAngleAngle
								.getValue(), mContext.getResources().getDimension(R.dimen.dim4dp),
								mContext.getResources().getColor(R.color.target_water), false);

						viewholder.customGaugeGoal.setGaugeIcon(R.drawable.ico_target_water_1, Constants.deviceClass[2]);
						viewholder.customGaugeGoal.changeIndicatorImage(mContext.getResources().getDrawable(R.drawable.ico_success_water));

						viewholder.customGaugeGoal.setArcGoalData();
					}
					else
					{
						viewholder.customGaugeGoal.setArcData(270, Math.round(angle), mContext.getResources().getDimension(R.dimen.dim4dp), mContext
								.getResources().getColor(R.color.target_water), false);
						viewholder.customGaugeGoal.refreshArc();
					}
				}
			} else if (deviceClassHasGoal.get(position) instanceof ECGMeasurement)
			{
				// Title for the ECG cell; the rest of this branch follows the range-checked
				// pattern with its own icons and color.
				viewholder.tvDeviceClassName.setText(R.string.Common_lbl_ecg);

				if (((ECGMeasurement) deviceClassHasGoal.get(position)).getMeasurementDate() == null)
				{
					// The no-reading state for ECG uses the ic_ecg_gray icon and deviceClass entry
					// 7 instead of a target _0 icon.
					viewholder.customGaugeGoal.setGaugeIcon(R.drawable.ic_ecg_gray, Constants.deviceClass[7]);
					viewholder.customGaugeGoal.setArcData(GoalArcMeasurement.ArcStartAngle.getValue(), GoalArcMeasurement.ArcEndAngleAngle
							.getValue(), mContext.getResources().getDimension(R.dimen.dim3dp), mContext.getResources().getColor(R.color.grey5_G),
							false);
					viewholder.customGaugeGoal.refreshArc();
				}
				else
				{
					int health;
					// ECG reuses the pulse range check, testing the heart rate in bpm against the
					// ECG minimum and maximum targets, both inclusive.
					if (isPulseGoalAchieved(((ECGMeasurement) deviceClassHasGoal.get(position)).getEcgTargetMin(),
							((ECGMeasurement) deviceClassHasGoal.get(position)).getEcgTargetMax(),
							((ECGMeasurement) deviceClassHasGoal.get(position)).getHeartRateBpm()))
						health = R.drawable.ico_success_ecg;
					else
						health = R.drawable.ico_failed_ecg;

					// The measured state uses the ic_ecg_red icon and the ecg_chart_line color
					// rather than a target color.
					viewholder.customGaugeGoal.setGaugeIcon(R.drawable.ic_ecg_red, Constants.deviceClass[7]);
					viewholder.customGaugeGoal.setArcData(GoalArcMeasurement.ArcStartAngle.getValue(), GoalArcMeasurement.ArcEndAngleAngle
							.getValue(), mContext.getResources().getDimension(R.dimen.dim4dp), mContext.getResources().getColor(R.color.ecg_chart_line),
							false);

					viewholder.customGaugeGoal
							.changeIndicatorImage(mContext.getResources().getDrawable(health));

					viewholder.customGaugeGoal.setArcGoalData();
				}
			}
		}

		// Returns the bound cell. This is null only when no recycled view was given and the
		// position was out of range.
		return column_item_layout;
	}

	/*
	 * Check whether blood glucose goal is achieved or not
	 */
	private boolean isBGGoalAchieved(float glucoseTargetMin, float glucoseTargetMax, float glucoseTargetMinMmol, float glucoseTargetMaxMmol, float sugarLevelMgDl,
			float sugarLevelMmol)
	{
		// Both bounds are inclusive. For example, with the mg_dL unit and a target of 70 to 140, a
		// level of 140 counts as achieved and 140.5 does not.
		if (Constants.DisplayUnit.equals(MGDL))
		{
			// mg/dl
			return sugarLevelMgDl >= glucoseTargetMin && sugarLevelMgDl <= glucoseTargetMax;
		}
		else
		{
			// mmol/L
			return sugarLevelMmol >= glucoseTargetMinMmol && sugarLevelMmol <= glucoseTargetMaxMmol;
		}
	}

	/*
	 * Check whether temperature goal is achieved or not
	 */
	private boolean isTemperatureGoalAchieved(float FahrenheitMin, float FahrenheitMax, float celsiusMin, float celsiusMax, double Fahrenheit, double celsius)
	{
		// Only an exact, case-sensitive match of "Fahrenheit" selects the Fahrenheit pair; every
		// other format uses Celsius. The float bounds are widened to double before being compared
		// with the double readings.
		if (Constants.TEMPERATURE_FORMAT.equals("Fahrenheit"))
		{
			return Fahrenheit >= FahrenheitMin && Fahrenheit <= FahrenheitMax;
		}
		else
		{
			return celsius >= celsiusMin && celsius <= celsiusMax;
		}
	}

	/*
	 * Check whether BP goal is achieved or not
	 */
	private boolean isBPGoalAchieved(int systolicTargetMin, int systolicTargetMax, int diastolicTargetMin, int diastolicTargetMax, int pulseTargetMin,
			int pulseTargetMax, int systolic, int diastolic, int pulse)
	{
		// The nested conditions return false as soon as systolic, then diastolic, then pulse falls
		// outside its range, and true only when all three are inside. For example, 120 over 85
		// with pulse 70, against targets of 90–130, 60–80 and 50–100, fails on diastolic because
		// 85 is above 80.
		return (systolic < systolicTargetMin || systolic > systolicTargetMax) ? false : (diastolic < diastolicTargetMin || diastolic > diastolicTargetMax) ? false
				: (pulse < pulseTargetMin || pulse > pulseTargetMax) ? false : true;
	}

	/*
	 * Check whether Pulse goal is achieved or not
	 */
	private boolean isPulseGoalAchieved(int pulseTargetMin, int pulseTargetMax, int pulse)
	{
		// The range is inclusive: with targets 60–100, values of 60 and 100 pass while 59 and 101
		// fail. A minimum greater than the maximum makes every value fail.
		return !(pulse < pulseTargetMin || pulse > pulseTargetMax);
	}

	/*
	 * Check whether pulse oximeter goal is achieved or not with SpO2 value and its min and max target value
	 */
	private boolean isPulseOximeterGoalAchieved(int SpO2TargetMin, int SPO2TargetMax, int SPO2)
	{
		// The same inclusive test applied to SpO2. For example, with targets 95–100 a reading of
		// 94 fails and 95 passes.
		return !(SPO2 < SpO2TargetMin || SPO2 > SPO2TargetMax);
	}

	// Holder Class for row view
	static class ViewHolder
	{
		/**
		 * Both child views are found once when the cell is inflated and reused each time the
		 * recycled cell is bound again.
		 */
		HMTextView tvDeviceClassName;
		HMCustomGaugeGoal customGaugeGoal;

	}
}
