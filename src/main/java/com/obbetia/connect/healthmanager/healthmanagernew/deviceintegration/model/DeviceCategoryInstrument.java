/*
 * Wraps one Device together with an image resource id, a validation label and an optional fragment
 * to open. The device is final and fixed at construction, while the three constructors differ only
 * in how much else they fill in. The one-argument form leaves the image id at 0 and the label
 * null, and the three-argument form leaves the fragment null. The fragment is the only value with
 * a setter, so it alone can be attached or replaced after construction.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.model;

import com.obbetia.connect.healthmanager.core.json.Device;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;

public class DeviceCategoryInstrument {

    /**
     * Stays 0 when the single-argument constructor is used, so callers drawing it must treat 0 as
     * no image.
     */
    private int deviceInstrumentImgResId;
    private HMBaseViewBindingFragment frgToOpen;
    private final Device device;
    private String lblUsersSelectionValidation;

    public DeviceCategoryInstrument(final Device device) {
        this.device = device;
    }

    public DeviceCategoryInstrument(int deviceInstrumentImgResId, String lblUsersSelectionValidation, final Device device) {
        this.deviceInstrumentImgResId = deviceInstrumentImgResId;
        this.lblUsersSelectionValidation = lblUsersSelectionValidation;
        this.device = device;
    }


    public DeviceCategoryInstrument(int deviceInstrumentImgResId, String lblUsersSelectionValidation, final Device device, HMBaseViewBindingFragment frgToOpen) {
        this.deviceInstrumentImgResId = deviceInstrumentImgResId;
        this.lblUsersSelectionValidation = lblUsersSelectionValidation;
        this.device = device;
        this.frgToOpen = frgToOpen;
    }

    public Device getDevice() {
        return device;
    }

    public int getDeviceInstrumentImgResId() {
        return deviceInstrumentImgResId;
    }

    public HMBaseViewBindingFragment getFrgToOpen() {
        return frgToOpen;
    }

    public String getLblUsersSelectionValidation() {
        return lblUsersSelectionValidation;
    }

    /**
     * Lets a fragment be attached later to instances built without one, or swapped on existing
     * ones.
     */
    public void setFrgToOpen(HMBaseViewBindingFragment frgToOpen) {
        this.frgToOpen = frgToOpen;
    }
}
