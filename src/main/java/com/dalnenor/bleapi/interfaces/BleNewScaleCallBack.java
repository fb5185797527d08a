/*
 * Declares void callbacks for a scale workflow, covering discovery, connection, user creation with
 * a consent code, taking measurements, writing data and time, reading info and settings, deleting
 * users and receiving measurements. Most results arrive as integer response values or raw byte
 * arrays, left for the implementer to decode.
 */
package com.dalnenor.bleapi.interfaces;

import com.dalnenor.bleapi.ReceivedMeasurementPackage;

import java.util.ArrayList;

public interface BleNewScaleCallBack {

    void scaleFound(String deviceName, String name, int rssi);

    void showConnectionFailPopUp(String msg);

    void connectDevice();
    void disconnectDeviceBF720();

    void isNeedToResetScale();

    void createUserResponse(int userIndex,int consentCode,int responseValue);

    void onShowConsentCode(int expireDays);

    void takeMeasurementResponse(int responseValue);

    void serviceStatus(boolean status);

    void getDbIncrement(int mRemoteDbSteps);

    void scaleAfterWriteTime();

    void writeDataSuccess();

    /**
     * Combines the scale's raw name and version bytes with strings and screen density taken from
     * the phone side.
     */
    void getScaleInfo(byte[] nameByte, byte[] versionByte, String phoneModel, int densityDpi, String modelAndroidVersion, String manufacturerMacAddress);

    void getScaleSetting(byte[] mBytesReadValueSetting);

    void userDeleteFromScaleResponse();

    void receivedMeasurement(ArrayList<ReceivedMeasurementPackage> receivedUserDataVOS);

    /**
     * Passes a user count together with one raw byte array per entry.
     */
    void getUserListData(int userNumberCount, ArrayList<byte[]> mArrayListBytesValueIluManualCustomListData);

    void receiveUCPCodeResponse(int responseValue, byte[] payload);
}
