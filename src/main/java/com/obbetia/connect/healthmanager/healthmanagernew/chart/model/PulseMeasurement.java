/*
 * Extends the library's pulse record with pulse goals parsed from JSON, the GoalSettings they came
 * from, a medication list, device settings, manual and edit flags, and date helpers.
 * setPOMeasurements copies a library record field by field. The GoalSettings overload of
 * setGoalValueInJSON stores the settings, then hands its goal string to the string overload, which
 * sets isGoalValueAvailable and the min and max targets. The date helpers parse stored strings
 * with formats from Constants and reformat them with the caller's format.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.chart.model;

import android.text.TextUtils;

import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import com.obbetia.connect.healthmanager.core.json.GoalSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.Medication;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.dalnenor.bleapi.interfaces.PulseMeasurements;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PulseMeasurement extends PulseMeasurements {
  /**
   * All three default to 0, which is what callers read when no goal has parsed.
   */
  private int pulseTargetMax, pulseTargetMin, pulseTargetAvg;
  private String goalValueInJSON;
  /**
   * Public and also exposed by a getter and setter; this class only stores it.
   */
  public ASDeviceSettings settingsDataHelper;
  public boolean isEditModeOn;
  private boolean isGoalValueAvailable;
  private ArrayList<Medication> medications;
  private static final String TAG = PulseMeasurement.class.getSimpleName();
  /**
   * Set only by the GoalSettings overload of setGoalValueInJSON; the string overload leaves it
   * alone, so it can disagree with goalValueInJSON.
   */
  private GoalSettings goalSettings;
  private boolean isAddedManually;

  public PulseMeasurement() {
  }

  public PulseMeasurement(PulseMeasurements pulseMeasurements) {
    setPOMeasurements(pulseMeasurements);
  }

  /**
   * Copies each listed field through a setter. Because setAddedManually is overridden here, the
   * manual flag lands in this class's own field, which isAddedManually() returns. Goals,
   * medications and device settings are not touched, and a null argument throws
   * NullPointerException.
   */
  public void setPOMeasurements(PulseMeasurements pulseMeasurements) {
    setPulseMeasurementID(pulseMeasurements.getPulseMeasurementID());
    setUserId(pulseMeasurements.getUserId());
    setMeasurementDate(pulseMeasurements.getMeasurementDate());
    setDeviceId(pulseMeasurements.getDeviceId());
    setStartTime(pulseMeasurements.getStartTime());
    setEndTime(pulseMeasurements.getEndTime());
    setUpdatedSource(pulseMeasurements.getUpdatedSource());
    setDeletedDate(pulseMeasurements.getDeletedDate());
    setYear(pulseMeasurements.getYear());
    setMonth(pulseMeasurements.getMonth());
    setDuration(pulseMeasurements.getDuration());
    setPulseMin(pulseMeasurements.getPulseMin());
    setPulseMax(pulseMeasurements.getPulseMax());
    setComment(pulseMeasurements.getComment());
    setPulseAverage(pulseMeasurements.getPulseAverage());
    setPulseRawData(pulseMeasurements.getPulseRawData());
    setRestingHeartRate(pulseMeasurements.getRestingHeartRate());
    setType(pulseMeasurements.getType());
    setComment(pulseMeasurements.getComment());
    setIncludeInGraph(pulseMeasurements.isIncludeInGraph());
    setAddedManually(pulseMeasurements.isAddedManually());
    setUpdatedManually(pulseMeasurements.isUpdatedManually());
    setDeleted(pulseMeasurements.isDeleted());
    setCreatedDate(pulseMeasurements.getCreatedDate());
    setUpdatedDate(pulseMeasurements.getUpdatedDate());
    setGlobalTime(pulseMeasurements.getGlobalTime());
    setSource(pulseMeasurements.getSource());
  }

  public String getDate(SimpleDateFormat simpleDateFormat) throws ParseException {
    // Reads super.getDate(), not the measurement date; getMeasurementDate(SimpleDateFormat) below
    // reads that other value with the same parse format.
    return simpleDateFormat.format(
        Constants.DATE_FORMAT_YYYYMMDD.parse(super.getDate()));
  }

  public String getTime(SimpleDateFormat simpleDateFormat) throws ParseException {
    return simpleDateFormat.format(
        Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(super.getStartTime()));

  }

  /**
   * Also reads super.getDate() parsed with DATE_FORMAT_YYYYMMDD, giving the Date that
   * getDate(SimpleDateFormat) formats.
   */
  public Date getmeasurementDate() throws ParseException {
    return Constants.DATE_FORMAT_YYYYMMDD.parse(super.getDate());
  }

  /**
   * Makes a new formatter on each call, with the default locale and time zone;
   * getTime(SimpleDateFormat) and getStartTime(SimpleDateFormat) instead parse the same start time
   * with the shared Constants format.
   */
  public Date getTime() throws ParseException {
    return (new SimpleDateFormat(
        "yyyy-MM-dd HH:mm:ss")).parse(
        super.getStartTime());
  }

  public GoalSettings getGoalSettings() {
    return goalSettings;
  }

  public String getGoalValueInJSON() {
    return goalValueInJSON;
  }

  public ArrayList<Medication> getMedications() {
    return medications;
  }

  public int getPulseTargetAvg() {
    return pulseTargetAvg;
  }

  public int getPulseTargetMax() {
    return pulseTargetMax;
  }

  public int getPulseTargetMin() {
    return pulseTargetMin;
  }

  public ASDeviceSettings getSettingsDataHelper() {
    return settingsDataHelper;
  }

  /**
   * Returns the local field written by the overriding setter below.
   */
  @Override
  public boolean isAddedManually() {
    return isAddedManually;
  }

  public boolean isGoalValueAvailable() {
    return isGoalValueAvailable;
  }

  @Override
  public void setAddedManually(boolean addedManually) {
    isAddedManually = addedManually;
  }

  public void setGoalValueAvailable(boolean goalValueAvailable) {
    isGoalValueAvailable = goalValueAvailable;
  }

  public void setMedications(ArrayList<Medication> medications) {
    this.medications = medications;
  }

  public void setPulseTargetAvg(int pulseTargetAvg) {
    this.pulseTargetAvg = pulseTargetAvg;
  }

  public void setPulseTargetMax(int pulseTargetMax) {
    this.pulseTargetMax = pulseTargetMax;
  }

  public void setPulseTargetMin(int pulseTargetMin) {
    this.pulseTargetMin = pulseTargetMin;
  }

  public void setSettingsDataHelper(ASDeviceSettings settingsDataHelper) {
    this.settingsDataHelper = settingsDataHelper;
  }

  public void setGoalValueInJSON(String goalValueInJSON) {
    this.goalValueInJSON = goalValueInJSON;

    // Needs more than two characters, so "{}" counts as no goal, whereas POMeasurement accepts it.
    // With {"PulseMin":60} the flag turns true and pulseTargetMin becomes 60; the missing PulseMax
    // then throws JSONException, which is logged while pulseTargetMax keeps its earlier value.
    if (!TextUtils.isEmpty(goalValueInJSON) && this.goalValueInJSON.length() > 2) {
      isGoalValueAvailable = true;
      try {
        JSONObject jsonObject = new JSONObject(goalValueInJSON);
        // Only min and max come from the goal JSON; pulseTargetAvg changes only through its
        // setter. A non-numeric value throws NumberFormatException, which is handled the same way.
        pulseTargetMin = Integer.parseInt(jsonObject.getString("PulseMin"));
        pulseTargetMax = Integer.parseInt(jsonObject.getString("PulseMax"));
      } catch (JSONException | NumberFormatException e) {
        App.error(TAG, "setGoalValueInJSON", e);
      }
    } else
      isGoalValueAvailable = false;
  }

  public void setGoalValueInJSON(GoalSettings goalSettings) {
    this.goalSettings = goalSettings;
    // A null GoalSettings is stored as null and maps to an empty string, marking the goal
    // unavailable.
    setGoalValueInJSON(goalSettings != null ? goalSettings.getGoal() : "");
  }

  public String getMeasurementDate(SimpleDateFormat simpleDateFormat) throws ParseException {
    return simpleDateFormat.format(Constants.DATE_FORMAT_YYYYMMDD.parse(super.getMeasurementDate()));
  }

  public String getStartTime(SimpleDateFormat simpleDateFormat) throws ParseException {
    return simpleDateFormat.format(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(super.getStartTime()));
  }
}
