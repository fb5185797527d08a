package com.obbetia.connect.healthmanager.healthmanagernew.cockpit.bean;

import com.obbetia.connect.healthmanager.core.util.Enumeration;

/**
 * Class to maintain the index visible on the Cockpit
 */
public class DeviceClass {
    /**
     * DeviceClassName to save the name of the each category.
     */
    private String DeviceClassName;

    /**
     * If true category is visible on UI else hidden.
     */
    private boolean isShow;

    /**
     * Index to define the position of category on cockpit.
     */
    private int classSequence;

    /**
     * Default index to define the position of category on cockpit which does not change.
     */
    private int defaultClassSequence;

    /**
     * These strings match the field names exactly, including the capital D in DeviceClassName;
     * keep them the same if a field is renamed.
     */
    public static final String DB_FIELD_NAME = "DeviceClassName";
    public static final String DB_FIELD_INDEX = "classSequence";
    public static final String DB_FIELD_INDEX_DEFAULT = "defaultClassSequence";
    public static final String DB_FIELD_IS_SHOW_DEVICE = "isShow";

    /**
     * Values are stored as given, with no range check on either sequence.
     */
    public DeviceClass(String DeviceClassName, boolean isShow, int classSequence, int defaultClassSequence) {
        this.isShow = isShow;
        this.classSequence = classSequence;
        this.defaultClassSequence = defaultClassSequence;
        this.DeviceClassName = DeviceClassName;
    }

    /**
     * Hidden by default. The current sequence comes from getPositionInList and the default from
     * getPosition, so the two can differ from the start.
     */
    public DeviceClass(Enumeration.DeviceClassesName deviceClassesName) {
        this.isShow = false;
        this.classSequence = deviceClassesName.getPositionInList();
        this.defaultClassSequence = deviceClassesName.getPosition();
        this.DeviceClassName = deviceClassesName.getDeviceClassNameForCockpit();
    }

    /**
     * Same as the enum constructor, but with the given visibility.
     */
    public DeviceClass(Enumeration.DeviceClassesName deviceClassesName, boolean isShow) {
        this.isShow = isShow;
        this.classSequence = deviceClassesName.getPositionInList();
        this.defaultClassSequence = deviceClassesName.getPosition();
        this.DeviceClassName = deviceClassesName.getDeviceClassNameForCockpit();
    }

    public String getDeviceClassName() {
        return DeviceClassName;
    }

    public boolean isShow() {
        return isShow;
    }

    public int getClassSequence() {
        return classSequence;
    }

    public int getDefaultClassSequence() {
        return defaultClassSequence;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    public void setClassSequence(int classSequence) {
        this.classSequence = classSequence;
    }

    public void setDefaultClassSequence(int defaultClassSequence) {
        this.defaultClassSequence = defaultClassSequence;
    }

    public void setDeviceClassName(String deviceClassName) {
        DeviceClassName = deviceClassName;
    }
}
