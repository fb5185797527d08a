/*
 * Wraps a list of WaterMeasurementDetail so that Gson, by default, reads and writes it under the
 * key "WaterMeasurementDetails", the field's name.
 */
package com.obbetia.connect.healthmanager.core.json;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;

public class WaterMeasurementDetails {

    @Expose(serialize = true, deserialize = true)
    ArrayList<WaterMeasurementDetail> WaterMeasurementDetails;

    /**
     * Stores the given list itself, so later changes the caller makes to it show through the
     * getter.
     */
    public WaterMeasurementDetails(ArrayList<WaterMeasurementDetail> waterMeasurementDetails) {
        WaterMeasurementDetails = waterMeasurementDetails;
    }

    public ArrayList<WaterMeasurementDetail> getWaterMeasurementDetails() {
        return WaterMeasurementDetails;
    }

    public void setWaterMeasurementDetails(ArrayList<WaterMeasurementDetail> waterMeasurementDetails) {
        WaterMeasurementDetails = waterMeasurementDetails;
    }

}
