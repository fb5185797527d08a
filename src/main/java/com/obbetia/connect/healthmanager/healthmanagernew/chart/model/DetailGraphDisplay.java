/*
 * Holds one detail-graph entry: the text to show, its device class, tab and detail modes, and the
 * field names a query should read. The long constructor fills everything; the short one sets only
 * the name and the fields, leaving the three enum values null until their setters run.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.chart.model;

import com.obbetia.connect.healthmanager.core.util.Enumeration;

/**
 * Display name and query fields of a detail graph entry
 */
public class DetailGraphDisplay {
    private String nameToDisplay;
    private Enumeration.DeviceClassesName deviceClassName;
    /**
     * Comes straight from the varargs, so it is an empty array when no names are passed, and the
     * caller's own array when one is passed in.
     */
    private String[] filedNameToUseInQuery;
    private Enumeration.GraphDetailMode graphDetailMode;
    private Enumeration.TabMode tabMode;

    public DetailGraphDisplay(String nameToDisplay, Enumeration.DeviceClassesName deviceClassName, Enumeration.TabMode tabMode, Enumeration.GraphDetailMode graphDetailMode, String... filedNameToUseInQuery) {
        this.nameToDisplay = nameToDisplay;
        this.deviceClassName = deviceClassName;
        this.tabMode = tabMode;
        this.filedNameToUseInQuery = filedNameToUseInQuery;
        this.graphDetailMode = graphDetailMode;
    }

    /**
     * Callers using this form must set the device class, tab mode and detail mode afterward if
     * those are read.
     */
    public DetailGraphDisplay(String nameToDisplay, String... filedNameToUseInQuery) {
        this.nameToDisplay = nameToDisplay;
        this.filedNameToUseInQuery = filedNameToUseInQuery;
    }

    public Enumeration.DeviceClassesName getDeviceClassName() {
        return deviceClassName;
    }

    public void setDeviceClassName(Enumeration.DeviceClassesName deviceClassName) {
        this.deviceClassName = deviceClassName;
    }

    /**
     * Returns the stored array itself, so changing its elements changes this entry.
     */
    public String[] getFiledNameToUseInQuery() {
        return filedNameToUseInQuery;
    }

    public Enumeration.GraphDetailMode getGraphDetailMode() {
        return graphDetailMode;
    }

    public void setGraphDetailMode(Enumeration.GraphDetailMode graphDetailMode) {
        this.graphDetailMode = graphDetailMode;
    }

    public String getNameToDisplay() {
        return nameToDisplay;
    }

    public Enumeration.TabMode getTabMode() {
        return tabMode;
    }

    public void setTabMode(Enumeration.TabMode tabMode) {
        this.tabMode = tabMode;
    }
}
