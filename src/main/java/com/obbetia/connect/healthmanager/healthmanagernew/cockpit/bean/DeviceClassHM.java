package com.obbetia.connect.healthmanager.healthmanagernew.cockpit.bean;

/**
 * The natural order is by index, ascending.
 */
public class DeviceClassHM implements Comparable<DeviceClassHM> {
    /**
     * name to save the name of the each category.
     */
    private String name;

    /**
     * If true category is visible on UI else hidden.
     */
    private boolean showDevice;

    /**
     * Index to define the position of category on cockpit.
     */
    private int index;

    /**
     * Default index to define the position of category on cockpit which does not change.
     */
    private int indexDefault;

    @Override
    public String toString() {
        return "DeviceClassHM{" +
                "name='" + name + '\'' +
                ", showDevice=" + showDevice +
                ", index=" + index +
                ", indexDefault=" + indexDefault +
                '}';
    }

    public DeviceClassHM(String name, boolean showDevice, int index, int indexDefault) {
        this.name = name;
        this.showDevice = showDevice;
        this.index = index;
        this.indexDefault = indexDefault;
    }
    /**
     * Leaves name null, showDevice false and both indices 0.
     */
    public DeviceClassHM() {
    }

    @Override
    public int compareTo(DeviceClassHM c) {
        // Index difference, e.g. 2 vs 5 gives -3, so this sorts first. Indices must differ by an
        // amount that fits in an int. Equal indices compare as 0 even when names differ.
        return this.index - c.index;
    }

    public int getIndex() {
        return index;
    }

    public int getIndexDefault() {
        return indexDefault;
    }

    public String getName() {
        return name;
    }

    public boolean isShowDevice() {
        return showDevice;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setIndexDefault(int indexDefault) {
        this.indexDefault = indexDefault;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setShowDevice(boolean showDevice) {
        this.showDevice = showDevice;
    }
}
