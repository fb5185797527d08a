/*
 * Wraps a water-intake record for chart screens. The constructor copies the listed base fields,
 * and the date helpers reparse the stored date string with the date-only pattern. A medication
 * list and a public edit-mode flag hold screen state that the copy leaves alone.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.chart.model;

import com.obbetia.connect.healthmanager.core.json.WaterMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.Medication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class WaterMeasurement extends WaterMeasurements {

    private ArrayList<Medication> medications;

    private final static String TAG = WaterMeasurement.class.getSimpleName();

    public WaterMeasurement() {

    }

    /**
     * A null argument throws NullPointerException, because the copy reads from it directly.
     */
    public WaterMeasurement(WaterMeasurements waterMeasurement) {
        setWaterMeasurements(waterMeasurement);
    }

    /**
     * The litre and fluid-ounce amounts are both copied as stored; nothing here converts one to
     * the other.
     */
    public void setWaterMeasurements(WaterMeasurements waterMeasurement) {
        setWaterMeasurementID(waterMeasurement.getWaterMeasurementID());
        setUserId(waterMeasurement.getUserId());
        setMeasurementDate(waterMeasurement.getMeasurementDate());
        setWaterConsumed_ltr(waterMeasurement.getWaterConsumed_ltr());
        setWaterConsumed_floz(waterMeasurement.getWaterConsumed_floz());
        setIncludeInGraph(waterMeasurement.isIncludeInGraph());
        setAddedManually(waterMeasurement.isAddedManually());
        setUpdatedManually(waterMeasurement.isUpdatedManually());
        setDeviceId(waterMeasurement.getDeviceId());
        setWaterDetails(waterMeasurement.getWaterDetails());
        setCreatedDate(waterMeasurement.getCreatedDate());
        setUpdatedDate(waterMeasurement.getUpdatedDate());
        setRevision(waterMeasurement.getRevision());
        setDeletedDate(waterMeasurement.getDeletedDate());
        setComment(waterMeasurement.getComment());
        setDeleted(waterMeasurement.isDeleted());
        setGlobalTime(waterMeasurement.getGlobalTime());
        setSource(waterMeasurement.getSource());
        setUpdatedSource(waterMeasurement.getUpdatedSource());
    }

    /**
     * Replaces the parent's version; a stored string that does not match the date-only pattern
     * throws ParseException.
     */
    @Override
    public String getMeasurementDate(SimpleDateFormat sdf) throws ParseException {
        return sdf.format(Constants.DATE_FORMAT_YYYYMMDD.parse(super.getMeasurementDate()));
    }

    public Date getDateMeasurementDate() throws ParseException {
        return Constants.DATE_FORMAT_YYYYMMDD.parse(super.getMeasurementDate());
    }

    public ArrayList<Medication> getMedications() {
        return medications;
    }

    public void setMedications(ArrayList<Medication> medications) {
        this.medications = medications;
    }

    /**
     * Screen state only; it starts false like any boolean field.
     */
    public  boolean isEditModeOn;
}
