/*
 * Wraps a temperature reading for chart screens. The constructor copies the listed base fields,
 * and helpers turn the stored date and time strings into Date objects or reformatted text. Display
 * getters return Celsius or Fahrenheit values, including the inherited min and max, according to a
 * global setting. A medication list and a public edit-mode flag hold screen state that the copy
 * does not touch.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.chart.model;

import com.obbetia.connect.healthmanager.core.json.TemperatureMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.Medication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class TempMeasurement extends TemperatureMeasurements {

    private static final String TAG = TempMeasurement.class.getSimpleName();
    private ArrayList<Medication> medications;

    public  boolean isEditModeOn;

    /**
     * Parses the stored date with the date-only pattern; text that does not match throws
     * ParseException.
     */
    public String getMeasurementDate(SimpleDateFormat sdf) throws ParseException {
        return sdf.format(Constants.DATE_FORMAT_YYYYMMDD.parse(super.getMeasurementDate()));
    }

    /**
     * Parses the time string with the full date-and-time pattern, so it must include the date.
     */
    public String getMeasurementTime(SimpleDateFormat sdf) throws ParseException {
        return sdf.format(Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(super.getMeasurementTime()));
    }

    public Date getDateMeasurementDate() throws ParseException {
        return Constants.DATE_FORMAT_YYYYMMDD.parse(super.getMeasurementDate());
    }

    /**
     * Builds a new formatter on each call, with the default locale and time zone.
     */
    public Date getDateMeasurementTime() throws ParseException {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(super.getMeasurementTime());
    }

    public TempMeasurement () {

    }

    /**
     * A null argument throws NullPointerException, because the copy reads from it directly.
     */
    public TempMeasurement(TemperatureMeasurements temperatureMeasurements) {
        setTemperatureMeasurements(temperatureMeasurements);
    }

    /**
     * Copies the base fields onto this object; medications and isEditModeOn are left alone.
     * setAddedManually is called twice, first with getAddedManually() and later with
     * isAddedManually(). If both calls reach the same setter, the later value wins.
     */
    public void setTemperatureMeasurements(TemperatureMeasurements temperatureMeasurements) {
        setTemperatureMeasurementID(temperatureMeasurements.getTemperatureMeasurementID());
        setMeasurementType(temperatureMeasurements.getMeasurementType());
        setHasFever(temperatureMeasurements.isHasFever());
        setDeviceId(temperatureMeasurements.getDeviceId());
        setDeviceClientRelationshipId(temperatureMeasurements.getDeviceClientRelationshipId());
        setAddedManually(temperatureMeasurements.getAddedManually());
        setRevision(temperatureMeasurements.getRevision());
        setDatetime(temperatureMeasurements.getDatetime());
        setCreatedDate(temperatureMeasurements.getCreatedDate());
        setGlobalTime(temperatureMeasurements.getGlobalTime());
        setDate(temperatureMeasurements.getDate());
        setUpdatedDate(temperatureMeasurements.getUpdatedDate());
        setDeletedDate(temperatureMeasurements.getDeletedDate());
        setSource(temperatureMeasurements.getSource());
        setUpdatedSource(temperatureMeasurements.getUpdatedSource());
        setIncludeInGraph(temperatureMeasurements.isIncludeInGraph());
        setNewRecord(temperatureMeasurements.isNewRecord());
        setAddedManually(temperatureMeasurements.isAddedManually());
        setUpdatedManually(temperatureMeasurements.isUpdatedManually());
        setDeleted(temperatureMeasurements.isDeleted());
        setPartiallyTransferData(temperatureMeasurements.isPartiallyTransferData());
        setMedicationRefList(temperatureMeasurements.getMedicationRefList());
        setUserId(temperatureMeasurements.getUserId());
        setMeasurementDate(temperatureMeasurements.getMeasurementDate());
        setMeasurementTime(temperatureMeasurements.getMeasurementTime());
        setCelsius(temperatureMeasurements.getCelsius());
        setFahrenheit(temperatureMeasurements.getFahrenheit());
        setComment(temperatureMeasurements.getComment());
    }

    /**
     * Casts the inherited value to float for chart code that works in floats.
     */
    public float getCelsiusFloat()
    {
        return (float)getCelsius();
    }
    public float getFahrenheitFloat()
    {
        return (float)getFahrenheit();
    }

    /**
     * The setting is compared ignoring case, so "celsius" or "CELSIUS" select Celsius, and any
     * other value selects Fahrenheit.
     */
    public float getDisplayTemperatureValue()
    {
        return Constants.TEMPERATURE_FORMAT.equalsIgnoreCase("Celsius") ? getCelsiusFloat() : getFahrenheitFloat();
    }

    /**
     * Applies the same unit rule to the inherited minimum, and the max getter below follows it
     * too.
     */
    public float getDisplayTemperatureMinValue()
    {
        return Constants.TEMPERATURE_FORMAT.equalsIgnoreCase("Celsius") ? getCelsiusMin() : getFahrenheitMin();
    }

    public float getDisplayTemperatureMaxValue()
    {
        return Constants.TEMPERATURE_FORMAT.equalsIgnoreCase("Celsius") ? getCelsiusMax() : getFahrenheitMax();
    }

    public ArrayList<Medication> getMedications() {
        return medications;
    }

    public void setMedications(ArrayList<Medication> medications) {
        this.medications = medications;
    }
}
