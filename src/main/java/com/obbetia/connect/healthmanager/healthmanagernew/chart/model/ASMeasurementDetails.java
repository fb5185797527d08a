/*
 * Wraps an activity measurement detail with chart-side extras: a goal parsed from goal-settings
 * JSON, a medication list, and helpers that turn the stored date string into a Date or a
 * reformatted string. The copy constructor pulls the base fields from another detail.
 * setGoalValueInJSON(GoalSettings) passes the goal string to the private parser, which sets the
 * availability flag and the integer goal target together.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.chart.model;

import android.text.TextUtils;

import com.obbetia.connect.healthmanager.core.json.ASMeasurementDetail;
import com.obbetia.connect.healthmanager.core.json.GoalSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.Medication;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ASMeasurementDetails extends ASMeasurementDetail {
    private int GoalTarget;
    private String goalValueInJSON;
    private boolean isGoalValueAvailable;
    private static final String TAG = ASMeasurementDetails.class.getSimpleName();
    private ArrayList<Medication> medications;
    private GoalSettings goalSettings;

    public ASMeasurementDetails() {

    }

    public ASMeasurementDetails(ASMeasurementDetail detail) {
        setASMeasurementDetail(detail);
    }

    /**
     * Copies each listed field from detail onto this object, so detail must not be null.
     */
    public void setASMeasurementDetail(ASMeasurementDetail detail) {
        setMeasurementDate(detail.getMeasurementDate());
        setMeasurementTime(detail.getMeasurementTime());
        setComment(detail.getComment());
        setSource(detail.getSource());
        setUpdatedSource(detail.getUpdatedSource());
        setIsAddedManually(detail.isIsAddedManually());
        setStepRun(detail.getStepRun());
        setNormalDuration(detail.getNormalDuration());
        setStepWalked(detail.getStepWalked());
    }

    private void setGoalValueInJSON(String goalValueInJSON) {
        this.goalValueInJSON = goalValueInJSON;
        // A null or empty string, or one of at most two characters such as an empty JSON object,
        // counts as no goal; GoalTarget is left as it was.
        if (TextUtils.isEmpty(goalValueInJSON) || goalValueInJSON.length() <= 2) {
            isGoalValueAvailable = false;

        } else {
            isGoalValueAvailable = true;
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(goalValueInJSON);
                // Reads the integer under "Goal", so {"Goal":8000} gives 8000. If parsing fails,
                // the error is logged, the flag stays true and GoalTarget keeps its earlier value.
                GoalTarget = jsonObject.getInt("Goal");
            } catch (JSONException e) {
                App.error(TAG, "setGoalValueInJSON", e);
            }
        }
    }

    public void setGoalValueInJSON(GoalSettings goalSettings) {
        this.goalSettings = goalSettings;
        // Null settings become an empty string, which the parser treats as no goal.
        String goalValuesInJSON = "";
        if (goalSettings != null) {
            goalValuesInJSON = goalSettings.getGoal();
        }
        setGoalValueInJSON(goalValuesInJSON);
    }

    /**
     * Parses the stored date with the shared DATE_FORMAT_YYYYMMDD pattern and formats it with the
     * caller's pattern; throws ParseException if the stored string does not fit.
     */
    public String getDate(SimpleDateFormat report_date_format) throws ParseException {
        return report_date_format.format(Constants.DATE_FORMAT_YYYYMMDD.parse(super.getMeasurementDate()));
    }

    public Date getmeasurementDate() throws ParseException {
        return Constants.DATE_FORMAT_YYYYMMDD.parse(super.getMeasurementDate());
    }

    public int getGoalTarget() {
        return GoalTarget;
    }

    public String getGoalValueInJSON() {
        return goalValueInJSON;
    }

    public ArrayList<Medication> getMedications() {
        return medications;
    }

    public boolean isGoalValueAvailable() {
        return isGoalValueAvailable;
    }

    public void setGoalTarget(int goalTarget) {
        GoalTarget = goalTarget;
    }

    public void setMedications(ArrayList<Medication> medications) {
        this.medications = medications;
    }
}
