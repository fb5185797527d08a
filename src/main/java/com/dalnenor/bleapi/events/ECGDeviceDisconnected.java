/*
 * Reports a disconnect outcome as four values: a disconnected flag, the device name, and separate
 * counts of inserted blood-pressure and ECG records. All four are fixed by the single constructor
 * and read back through getters, and toString renders them as one string.
 */
package com.dalnenor.bleapi.events;

public class ECGDeviceDisconnected {

    private boolean isDeviceDisconnected;// TO CHECK IF P03 DEVICE IS SAFELY DISCONNECTED
    private String deviceName;
    private int bpInsertedRecordsCounts;// NUMBER OF BP DATA INSERTED
    private int ecgInsertedRecordsCounts;// NUMBER OF ECG/P03 DATA INSERTED

    /**
     * Both counts are ints, so swapping bpInsertedRecordsCounts and ecgInsertedRecordsCounts at a
     * call site compiles silently but mislabels the totals.
     */
    public ECGDeviceDisconnected(boolean isDisconnected, String deviceName, int bpInsertedRecordsCounts, int ecgInsertedRecordsCounts) {
        this.isDeviceDisconnected = isDisconnected;
        this.deviceName = deviceName;
        this.bpInsertedRecordsCounts = bpInsertedRecordsCounts;
        this.ecgInsertedRecordsCounts = ecgInsertedRecordsCounts;
    }

    @Override
    public String toString() {
        // Prints fields in reverse declaration order, for example
        // ECGDeviceDisconnected{ecgInsertedRecordsCounts=2, bpInsertedRecordsCounts=5,
        // deviceName='X', isDeviceDisconnected=true}; a null name appears as 'null'.
        return "ECGDeviceDisconnected{" +
                "ecgInsertedRecordsCounts=" + ecgInsertedRecordsCounts +
                ", bpInsertedRecordsCounts=" + bpInsertedRecordsCounts +
                ", deviceName='" + deviceName + '\'' +
                ", isDeviceDisconnected=" + isDeviceDisconnected +
                '}';
    }

    public int getBpInsertedRecordsCounts() {
        return bpInsertedRecordsCounts;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public int getEcgInsertedRecordsCounts() {
        return ecgInsertedRecordsCounts;
    }

    public boolean isDeviceDisconnected() {
        return isDeviceDisconnected;
    }
}
