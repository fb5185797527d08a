/*
 * Declares void callbacks for a water device. It reports connection and service state, device
 * discovery, measurement reads and deletion, time read and write, drink-plan read and write, and
 * command write timeouts. Lists of MeasurementDataInfo and DrinkPlans arrive already built.
 */
package com.dalnenor.bleapi.interfaces;

import com.dalnenor.bleapi.DM20WaterService;
import com.dalnenor.bleapi.WaterModel.DrinkPlans;
import com.dalnenor.bleapi.WaterModel.MeasurementDataInfo;

import java.util.ArrayList;

public interface BleWaterDeviceCallBack {

    void showConnectionFailPopUp(String msg);

    void serviceStatus(boolean b);

    void connectDevice(String macaddress, String devicename, int devicetype);

    void DeviceFound();

    void disconnectDeviceDM20();

    void onMeasurementAdded(String  query);

    void readMeasurement(ArrayList<MeasurementDataInfo> measurementList);

    void deleteAllMeasurement(boolean result);

    /**
     * The device time is passed as a single long value named as a Unix date-time.
     */
    void readTime(long mUnixDateTime);

    void writeTimeSuccessfully();

    void getDrinkPlan(ArrayList<DrinkPlans> drinkPlansArrayList);

    /**
     * Reports a result code together with a flag for whether the plan was written.
     */
    void writeDrinkPlanResponse(int resultCode, boolean isPlanWrite);

    /**
     * Names the timed-out command by its DM20WaterService.OPCode.
     */
    void onCommandWriteTimeOut(DM20WaterService.OPCode command);
}
