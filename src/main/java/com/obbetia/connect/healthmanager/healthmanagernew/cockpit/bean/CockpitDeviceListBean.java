/*
 * Holds the state of one cockpit category tile: its device-class name, title, last measurement
 * text, icon resource and the overview fragment that belongs to it. Callers read and write the
 * measurement lists, graph view, chart property and flags directly as public fields, while the
 * descriptive values go through getters and setters. The device-class name and fragment cannot
 * change after construction because they have no setters.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.cockpit.bean;

import com.obbetia.connect.healthmanager.healthmanagernew.chart.graphview.GraphView;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.ASMeasurements;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.BGMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.BPMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.ChartProperty;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.ECGMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.POMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.PulseMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.ScaleMeasurements;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.SleepMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.TempMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.WaterMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;

import java.util.ArrayList;

public class CockpitDeviceListBean {
    /**
     * One list per measurement type; none is created here, so each stays null until a caller
     * assigns it.
     */
    public ArrayList<ECGMeasurement> ecgMeasurements;
    public ArrayList<PulseMeasurement> pulseMeasurements;
    public ArrayList<POMeasurement> poMeasurements;
    public ArrayList<TempMeasurement> temperatureMeasurements;
    public ArrayList<BGMeasurement> bgMeasurements;
    public ArrayList<BPMeasurement> bpMeasurements;
    public ArrayList<ASMeasurements> asMeasurements;
    public ArrayList<WaterMeasurement> waterMeasurements;
    public ArrayList<SleepMeasurement> sleepMeasurements;
    public ArrayList<ScaleMeasurements> scaleMeasurements;

    public GraphView graphView;
    public ChartProperty chartProperty;
    public boolean requireToLoadData;
    /**
     * Starts false by field default; no method in this class changes it.
     */
    public boolean isEditModeOn;

    private String deviceClassesName;
    private String categoryTitle;
    private String lastMeasurementValue;
    private String lastMeasurementTitle;
    private int categoryImgResId;
    private HMBaseViewBindingFragment frgCategoryOverview;
    /**
     * Not set by the constructor, so it stays 0 until setPosition is called.
     */
    private int position;

    /**
     * The fragment is stored as given and not created here; a null fragment is kept and later
     * returned by getFrgCategoryOverview unchanged.
     */
    public CockpitDeviceListBean(String deviceClassesName, String categoryTitle, String lastMeasurementValue, String lastMeasurementTitle, int categoryImgResId, HMBaseViewBindingFragment frgCategoryOverview) {
        this.deviceClassesName = deviceClassesName;
        this.categoryTitle = categoryTitle;
        this.lastMeasurementValue = lastMeasurementValue;
        this.lastMeasurementTitle = lastMeasurementTitle;
        this.categoryImgResId = categoryImgResId;
        this.frgCategoryOverview = frgCategoryOverview;
        // A new bean needs its data loaded, so this flag starts true; clearing it is left to
        // callers, since nothing in this class does.
        requireToLoadData = true;
    }

    public String getDeviceClassesName() {
        return deviceClassesName;
    }
    public String getCategoryTitle() {
        return categoryTitle;
    }

    public void setCategoryTitle(String categoryTitle) {
        this.categoryTitle = categoryTitle;
    }
    public String getLastMeasurementValue() {
        return lastMeasurementValue;
    }

    public void setLastMeasurementValue(String lastMeasurementValue) {
        this.lastMeasurementValue = lastMeasurementValue;
    }

    public String getLastMeasurementTitle() {
        return lastMeasurementTitle;
    }

    public void setLastMeasurementTitle(String lastMeasurementTitle) {
        this.lastMeasurementTitle = lastMeasurementTitle;
    }

    public int getCategoryImgResId() {
        return categoryImgResId;
    }

    public void setCategoryImgResId(int categoryImgResId) {
        this.categoryImgResId = categoryImgResId;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Returns the fragment reference passed in at construction, which cannot be swapped later
     * because there is no setter.
     */
    public HMBaseViewBindingFragment getFrgCategoryOverview() {
        return frgCategoryOverview;
    }
}
