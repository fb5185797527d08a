/*
 * Extends the library's pulse-oximeter record with a goal SpO2 range parsed from JSON, a
 * medication list, manual and edit flags, and date formatting helpers. A library record is copied
 * in through setPOMeasurements. Goal data arrives later through either setGoalValueInJSON
 * overload: the GoalSettings one delegates to the string one, which sets isGoalValueAvailable and
 * the SpO2 bounds together.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.chart.model;

import android.text.TextUtils;

import com.obbetia.connect.healthmanager.core.json.GoalSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.Medication;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.dalnenor.bleapi.enums.POMeasurements;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class POMeasurement extends POMeasurements {
  /**
   * Both stay 0 until a goal JSON parses or their setters run.
   */
  private int                     SpO2Min, SpO2Max;
  private String                  goalValueInJSON;
  public  boolean                   isEditModeOn;
  private boolean                 isAddedManually;
  private boolean                 isGoalValueAvailable;
  private ArrayList<Medication>   medications;
  private static final String     TAG = POMeasurement.class.getSimpleName();

  public POMeasurement()
  {
  }
  public POMeasurement(POMeasurements poMeasurements)
  {
    setPOMeasurements(poMeasurements);
  }

  /**
   * Copies the listed fields one setter at a time and leaves goal, medication and edit-mode state
   * as they are, so a reused instance keeps them. A null argument throws NullPointerException.
   */
  public void setPOMeasurements(POMeasurements poMeasurements)
  {
    setPOMeasurementId(poMeasurements.getPOMeasurementId());
    setStartDate(poMeasurements.getStartDate());
    setStartTime(poMeasurements.getStartTime());
    setEndTime(poMeasurements.getEndTime());
    setSPO2AvgVal(poMeasurements.getSPO2AvgVal());
    setSPO2MinVal(poMeasurements.getSPO2MinVal());
    setSPO2MaxVal(poMeasurements.getSPO2MaxVal());
    setPulseAvgVal(poMeasurements.getPulseAvgVal());
    setPulseMaxVal(poMeasurements.getPulseMaxVal());
    setPulseMinVal(poMeasurements.getPulseMinVal());
    setComment(poMeasurements.getComment());
    setAddedManually(poMeasurements.isIsAddedManually());
  }

  public Date getDateMeasurementStartTime() throws ParseException
  {
    // Builds a new formatter on each call, using the default locale and time zone; a start time
    // that does not begin in this pattern throws ParseException.
    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(super.getStartTime());
  }
  public String getDateMeasurementStartTime(SimpleDateFormat simpleDateFormat) throws ParseException
  {
    return simpleDateFormat.format(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(super.getStartTime()));
  }

  public String getMeasurementDate(SimpleDateFormat simpleDateFormat) throws ParseException
  {
    // The start date is parsed with the same Constants date-and-time format as the start time, so
    // it must be stored in that form.
    return simpleDateFormat.format(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(super.getStartDate()));
  }

  public String getMeasurementTime(SimpleDateFormat simpleDateFormat) throws ParseException
  {
    return simpleDateFormat.format(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(super.getStartTime()));
  }

  public static String getTAG()
  {
    return TAG;
  }

  public String  getGoalValueInJSON()
  {
    return goalValueInJSON;
  }

  public ArrayList<Medication> getMedications()
  {
    return medications;
  }

  public int getSpO2Max()
  {
    return SpO2Max;
  }

  public int getSpO2Min()
  {
    return SpO2Min;
  }

  public boolean isAddedManually()
  {
    return isAddedManually;
  }

  public boolean isGoalValueAvailable()
  {
    return isGoalValueAvailable;
  }

  public void setAddedManually(boolean addedManually)
  {
    isAddedManually = addedManually;
  }

  public void setGoalValueInJSON(GoalSettings goalSettings)
  {
    // A null GoalSettings becomes an empty string, which marks the goal unavailable.
    setGoalValueInJSON(goalSettings != null ? goalSettings.getGoal() : "");
  }

  public void setGoalValueInJSON(String goalValueInJSON)
  {
    this.goalValueInJSON            = goalValueInJSON;

    // The length check lets "{}" through: the flag becomes true, getString then throws
    // JSONException, the error is logged, and SpO2Min and SpO2Max keep their earlier values.
    if(!TextUtils.isEmpty(goalValueInJSON) && this.goalValueInJSON.length() > 1)
    {
      // Set before parsing, so it stays true even when parsing fails.
      isGoalValueAvailable          = true;
      try
      {
        JSONObject jsonObject = new JSONObject(goalValueInJSON);
        // getString coerces numbers, so both "90" and 90 parse. A non-numeric value throws
        // NumberFormatException, which is handled the same way.
        SpO2Min                   = Integer.parseInt(jsonObject.getString("SPO2Min"));
        SpO2Max                   = Integer.parseInt(jsonObject.getString("SPO2Max"));
      }
      catch(JSONException | NumberFormatException e)
      {
        App.error(TAG, "setGoalValueInJSON", e);
      }
    }
    else
      isGoalValueAvailable        = false;
  }

  public void setGoalValueAvailable(boolean goalValueAvailable)
  {
    isGoalValueAvailable = goalValueAvailable;
  }

  public void setMedications(ArrayList<Medication> medications)
  {
    this.medications = medications;
  }

  public void setSpO2Max(int spO2Max)
  {
    SpO2Max = spO2Max;
  }

  public void setSpO2Min(int spO2Min)
  {
    SpO2Min = spO2Min;
  }
}
