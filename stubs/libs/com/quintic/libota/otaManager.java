/*
 * Stand-in for the Quintic OTA library (a watch's firmware-update protocol; not served by any
 * registry). It is no device protocol: it checks that the firmware file opens, then reports that
 * the device does not support the update, so the app's update loop ends with its error message.
 */
package com.quintic.libota;

import java.io.File;

public class otaManager {

    private boolean started;

    public bleGlobalVariables.otaResult otaStart(String firmwarePath, BluetoothLeInterface bleInterface) {
        File firmware = new File(firmwarePath);
        if (!firmware.isFile() || !firmware.canRead()) {
            return bleGlobalVariables.otaResult.OTA_RESULT_OPEN_FIRMWAREFILE_ERROR;
        }
        started = true;
        return bleGlobalVariables.otaResult.OTA_RESULT_SUCCESS;
    }

    public void otaGetResult(byte[] response) {
        // the device's answers are not interpreted here
    }

    public bleGlobalVariables.otaResult otaGetProcess(int[] process) {
        return started ? bleGlobalVariables.otaResult.OTA_RESULT_DEVICE_NOT_SUPPORT_OTA
                : bleGlobalVariables.otaResult.OTA_RESULT_OPEN_FIRMWAREFILE_ERROR;
    }

    public void otaStop() {
        started = false;
    }

    public void notifyWriteDataCompleted() {
        // nothing is written
    }
}
