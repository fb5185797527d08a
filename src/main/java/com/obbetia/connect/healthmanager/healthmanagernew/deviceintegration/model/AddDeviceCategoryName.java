/*
 * Holds what the device-setup screen needs for one device category: a display name, a fragment, a
 * mode and a list of instrument entries. Only the name is set by the constructor, and the
 * fragment, mode and instrument list stay null until their setters run, so readers must set them
 * first or handle null.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model;

import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;

import java.util.ArrayList;

/**
 * This class is a model class to show the data on ui based on device category selection.
 */
public class AddDeviceCategoryName {

    private HMBaseViewBindingFragment frgDeviceCategory;
    /**
     * The empty-string default is always overwritten by the constructor, even with null if null is
     * passed.
     */
    private String nameDeviceCategory="";
    private DeviceCategoryMode deviceCategoryMode ;
    private ArrayList<DeviceCategoryInstrument> deviceInstruments;

    /**
     * Pairs each mode with a fixed integer, SCAN with 0 and GOAL with 1, read back through
     * getMode.
     */
    public enum DeviceCategoryMode {
        SCAN(0),
        GOAL(1);

        int mode;

        DeviceCategoryMode(int mode) {
            this.mode = mode;
        }

        public int getMode() {
            return mode;
        }
    }

    public AddDeviceCategoryName(String nameDeviceCategory) {
        this.nameDeviceCategory = nameDeviceCategory;
    }

    public DeviceCategoryMode getDeviceCategoryMode() {
        return deviceCategoryMode;
    }

    public ArrayList<DeviceCategoryInstrument> getDeviceInstruments() {
        return deviceInstruments;
    }

    public HMBaseViewBindingFragment getFrgDeviceCategory() {
        return frgDeviceCategory;
    }


    public String getNameDeviceCategory() {
        return nameDeviceCategory;
    }

    public void setDeviceCategoryMode(DeviceCategoryMode deviceCategoryMode) {
        this.deviceCategoryMode = deviceCategoryMode;
    }

    public void setDeviceInstruments(ArrayList<DeviceCategoryInstrument> deviceInstruments) {
        this.deviceInstruments = deviceInstruments;
    }

    public void setFrgDeviceCategory(HMBaseViewBindingFragment frgDeviceCategory) {
        this.frgDeviceCategory = frgDeviceCategory;
    }


    public void setNameDeviceCategory(String nameDeviceCategory) {
        this.nameDeviceCategory = nameDeviceCategory;
    }
}
