package com.dalnenor.bleapi;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.text.TextUtils;

import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;
import com.dalnenor.bleapi.ecg.ECGUtilities;
import com.dalnenor.bleapi.enums.PO60Options;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Timer;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BluetoothLeApi {

    private static final String TAG;

    public Context mContext = null;
    public BluetoothGatt mBluetoothGatt = null;
    private ECGUtilities ecgUtilities = null;
    private Handler mHandler = null;
    private final Logger log = LoggerFactory.getLogger("api_log");
    private byte[] connectionData = null;
    public int PORecordIndex = 0;
    private Timer mGL50EvoTimer = null;
    private GL50EvoTimerTask mGL50EvoTimerTask = null;
    private Handler handlerECGWriteOnDevice;
    private Runnable runnableECGWriteOnDevice;
    public boolean isECGDataRealtimeMeasurementRunning;
    private static int attemptCount =0;
    private SharedPreferences connectionSharedPref;
    public static int attemptForECGRawData = 0;

    public PO60Options po60Options;

    /**
     * Returns false unless the characteristic allows reads. True only means the read request was
     * started; the value arrives later through the GATT callback.
     */
    protected final boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothGatt == null || characteristic == null) {
            return false;
        }
        if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) == 0) {
            return false;
        }
        addLog(TAG, "Reading characteristic " + characteristic.getUuid());
        addLog(TAG, "gatt.readCharacteristic(" + characteristic.getUuid() + ")");
        boolean success = mBluetoothGatt.readCharacteristic(characteristic);
        return success;
    }

    protected final boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothGatt == null || characteristic == null) {
            log.error(TAG + " writeCharacteristic gatt or characteristic not found");
            return false;
        }
        // Either plain write or write-without-response is accepted.
        if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) == 0 && (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) == 0) {
            log.error(TAG + " writeCharacteristic characteristic may have not for write or no response");
            return false;
        }
        return writeCharacteristic(this.getClass(), mBluetoothGatt, characteristic);
    }

    /**
     * Layout: opcode, device type, then, only when params are given, a flag byte 1 followed by
     * each param as a little-endian UINT16. Two params give 1+1+1+2*2 = 7 bytes; no params gives
     * just the 2 header bytes.
     */
    private void setOpCode(BluetoothGattCharacteristic characteristic, int opCode, int deviceType, Integer... params) {
        characteristic.setValue(new byte[(params.length > 0 ? 1 : 0) + 2 + params.length * 2]);
        characteristic.setValue(opCode, BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        characteristic.setValue(deviceType, BluetoothGattCharacteristic.FORMAT_UINT8, 1);
        int idx = 3;
        if (params.length > 0) {
            characteristic.setValue(1, BluetoothGattCharacteristic.FORMAT_UINT8, 2);
            for (Integer param :
                    params) {
                characteristic.setValue(param, BluetoothGattCharacteristic.FORMAT_UINT16, idx);
                idx += 2;
            }
        }
    }

    /**
     * A call with exactly one Integer picks this overload over the varargs one. It builds the same
     * 5-byte layout: opcode, device type, flag 1, UINT16 param.
     */
    private void setOpCode(BluetoothGattCharacteristic characteristic, int opCode, int deviceType, Integer param) {
        characteristic.setValue(new byte[5]);
        characteristic.setValue(opCode, BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        characteristic.setValue(deviceType, BluetoothGattCharacteristic.FORMAT_UINT8, 1);
        characteristic.setValue(1, BluetoothGattCharacteristic.FORMAT_UINT8, 2);
        characteristic.setValue(param, BluetoothGattCharacteristic.FORMAT_UINT16, 3);

    }


    /**
     * The task is cancelled before the timer is. Both fields are nulled, so a second call does
     * nothing.
     */
    public void invalidateGL50Timer() {
        if (mGL50EvoTimer != null) {
            if (mGL50EvoTimerTask != null) {
                mGL50EvoTimerTask.cancel();
                mGL50EvoTimerTask = null;
            }
            mGL50EvoTimer.cancel();
            mGL50EvoTimer.purge();
            mGL50EvoTimer = null;
        }
    }



    private byte[] writeDateTimeOnPO60() {
        // The option is set before the write is queued, so it already names the next step when the
        // device answers.
        po60Options = PO60Options.getMeasurementDataPO60;
        addLog("writeDateTimeOnPO60 PO60Options:" + po60Options);

        Calendar dt = Calendar.getInstance();
        int cYear = dt.get(Calendar.YEAR);
        int year = cYear - 2000;
        // Calendar months are zero-based, so March becomes 3.
        int month = dt.get(Calendar.MONTH) + 1;
        int day = dt.get(Calendar.DAY_OF_MONTH);
        int hours = dt.get(Calendar.HOUR_OF_DAY);
        int minutes = dt.get(Calendar.MINUTE);
        addLog(" writeDateTimeOnPO60 datetime " + String.valueOf(year) + ":" + String.valueOf(month) + ":" + String.valueOf(day) + ":" + String.valueOf(hours) + ":" + String.valueOf(minutes));
        byte[] data = new byte[10];
        byte[] bs = {-125, 2, 5, 6, 8, 3, 5, 5, 5};
        data[0] = bs[0];
        data[1] = (byte) year;
        data[2] = (byte) month;
        data[3] = (byte) day;
        data[4] = (byte) hours;
        data[5] = (byte) minutes;
        data[6] = (byte) bs[6];
        data[7] = (byte) bs[7];
        data[8] = (byte) bs[8];
        // The checksum uses the full calendar year, while the payload carries the year minus 2000.
        // Only the low 7 bits are sent: 2024-03-05 14:30 gives 2024+3+5+14+30-1854 = 222, and 222
        // & 127 = 94.
        int checksum = cYear + month + day + hours + minutes - 1854;
        addLog(" writeDateTimeOnPO60 checksum " + checksum + " : " + Integer.toBinaryString(checksum));
        byte penultimateByte = (byte) (BleUtilities.convertByteToInt((byte) checksum) & 127);
        addLog(" writeDateTimeOnPO60 penultimateByte:" + String.valueOf(BleUtilities.convertByteToInt(penultimateByte)) + " : " + Integer.toBinaryString(penultimateByte));

        data[9] = penultimateByte;
        bs = data;
        byte[] bb = new byte[10];
        for (int i = 0; i < 10; i++) {
            bb[i] = bs[i];
        }
        addLog(" writeDateTimeOnPO60 connectionData:" + connectionData);
        String bytes2Hex = BleUtilities.bytesToHex(bb);
        HMLogger.writeDetailLogs(mContext, "Detailed Logs : PO60 : ", "writeDateTimeOnPO60 : write => " + Arrays.toString(bb), 1, true);

        writeData(BleUtilities.hexStringToByteArray(bytes2Hex));

        return bb;
    }

    private void writeData(byte[] bs) {
        addLog("writedata bs:" + bs);
        if (mBluetoothGatt != null) {
            BluetoothGattService service =  mBluetoothGatt.getService(UUID.fromString("0000ff12-0000-1000-8000-00805f9b34fb"));
            // A missing service or characteristic drops and closes the connection and clears
            // mBluetoothGatt, so later calls see no connection.
            if (service == null) {
                mBluetoothGatt.disconnect();
                mBluetoothGatt.close();
                mBluetoothGatt = null;
                return;
            }
            final BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb"));
            if (characteristic == null) {
                mBluetoothGatt.disconnect();
                mBluetoothGatt.close();
                mBluetoothGatt = null;
                return;
            }
            characteristic.setValue(bs);
            addLog("writedata bs:" + bs);

            // The value is fixed on the characteristic now, but the write runs 10 ms later on
            // mHandler. Another setValue on the same characteristic within that window changes
            // what is sent.
            if (mBluetoothGatt != null) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        writeCharacteristic(characteristic);
                    }
                }, 10);
                addLog("writeData writecharacteristics called...");
            } else {
                log.error(TAG + " writeData mBluetoothGatt not found");
            }
        }
    }

    public void getMeasurementDataPO60() {
        po60Options = PO60Options.getNextMeasuremenDataPO60;
        // The record index restarts at 0 and goes out in the second byte. The option is switched
        // so that following requests continue with the next record.
        PORecordIndex = 0;
        byte[] data = {-103, (byte) PORecordIndex, 25};
        byte[] bb = new byte[3];
        for (int i = 0; i < 3; i++) {
            bb[i] = data[i];
        }
        addLog("getMeasurementdata", Arrays.toString(bb));
        HMLogger.writeDetailLogs(mContext, "Detailed Logs : PO60 : ", "getMeasurementDataPO60 : write => " + Arrays.toString(bb), 1, true);

        writeData(bb);
    }



    public void getNextMeasuremenDataPO60() {
        byte[] data = {-103, 1, 26};
        byte[] bb = new byte[3];
        for (int i = 0; i < 3; i++) {
            bb[i] = data[i];
        }
        po60Options = PO60Options.getNextMeasuremenDataPO60;
        HMLogger.writeDetailLogs(mContext, "Detailed Logs : PO60 : ", "getNextMeasuremenDataPO60 : write => " + Arrays.toString(bb), 1, true);

        writeData(bb);
    }



    public boolean writeDataECG(String from, byte[] bs) {
        return writeDataECG(from, bs, true, 0L, false);
    }

    public boolean writeDataECG(String from, byte[] bs, Long delayMills) {
        return writeDataECG(from, bs, true, delayMills, false);
    }

    public boolean writeDataECG(String from, byte[] bs, Long delayMills, boolean isECGRawData) {
        return writeDataECG(from, bs, true, delayMills, isECGRawData);
    }

    public boolean writeDataECG(String from, byte[] bs, boolean callHandler, Long delayMills, final boolean isECGRawData) {
        boolean isWriteSuccess = false;
        // While a realtime measurement runs, no command is written and false is returned.
        if (isECGDataRealtimeMeasurementRunning) {
            HMLogger.writeDetailLogs(mContext, HMLogger.LoggerFileType.ECGLog, TAG, "from-" + from + " ECG Data Realtime Measurement Running, so discontinue from current process" + (ecgUtilities == null ? ", ecgUtilities is null" : ", isCommandWriteForOnCharChange:" + ecgUtilities.isCommandWriteForOnCharChange), true);
            return false;
        }

        // Requires a connected device with a non-null name. BM93 uses its own service and
        // characteristic, and every other name uses the second pair.
        if ("BM93".equals(mBluetoothGatt.getDevice().getName().trim())) {
            isWriteSuccess = writeData(HMLogger.LoggerFileType.ECGLog, "0000a000-0000-1000-8000-00805f9b34fb", "00002a37-0000-1000-8000-00805f9b34fb", bs, delayMills);
        } else {
            isWriteSuccess = writeData(HMLogger.LoggerFileType.ECGLog, "6e800001-b5a3-f393-e0a9-e50e24dcca9e", "6e800002-b5a3-f393-e0a9-e50e24dcca9e", bs, delayMills);
        }
        HMLogger.writeDetailLogs(mContext, HMLogger.LoggerFileType.ECGLog, TAG, "from-" + from + " writeDataECG:" + isWriteSuccess, true);

        // Only a successful write marks the command as pending and restarts the 3 s answer
        // timeout.
        if (isWriteSuccess) {
            if (ecgUtilities != null) {
                ecgUtilities.isCommandWriteForOnCharChange = true;
            }
            stopStartHandlerECGWriteOnDevice(callHandler, isECGRawData);
        }
        return isWriteSuccess;
    }

    /**
     * Returns true once a GATT connection exists and the write has been attempted or queued, not
     * when it succeeded; false only when there is no connection or the service or characteristic
     * is missing, in which case the connection is also torn down. A null delayMills passed through
     * the Long overloads throws on unboxing.
     */
    private boolean writeData(final HMLogger.LoggerFileType loggerFileType, String serviceId, String charId, byte[] bs, final long delayMills) {
        if (mBluetoothGatt != null) {
            BluetoothGattService service =  mBluetoothGatt.getService(UUID.fromString(serviceId));
            if (service == null) {
                HMLogger.writeDetailLogs(mContext, loggerFileType, TAG, "writeData", "service not found", false);
                return disconnectClearBluetoothGatt();
            }
            final BluetoothGattCharacteristic characteristic = service.getCharacteristic(UUID.fromString(charId));
            if (characteristic == null) {
                HMLogger.writeDetailLogs(mContext, loggerFileType, TAG, "writeData", "characteristic not found", false);
                return disconnectClearBluetoothGatt();
            }
            characteristic.setValue(bs);
            HMLogger.writeDetailLogs(mContext, loggerFileType, TAG, "writeData", "bytes data on characteristic:" + Arrays.toString(bs) + ", delayMills:" + delayMills, true);
            if (delayMills > 0) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!writeCharacteristic(characteristic)) {
                            HMLogger.writeDetailLogs(mContext, loggerFileType, TAG, "writeData", "unable to write on characteristic with delays " + delayMills + " mills", false);

                            // attemptCount is static, so every instance shares one retry budget.
                            // Once it reaches 5 the chain stops and the counter is reset for the
                            // next command.
                            if (attemptCount == 5){

                                attemptCount =0;
                            }else if(connectionSharedPref.getLong("ECGDelay", 50) < 160){
                                // Retry with a longer delay, up to 160 ms
                                connectionSharedPref.edit().putLong("ECGDelay", connectionSharedPref.getLong("ECGDelay", 50) + 20).apply();
                                HMLogger.writeDetailLogs(mContext, loggerFileType, TAG, "writeData", "write again  characteristic with delays " + connectionSharedPref.getLong("ECGDelay", 50) + " mills", false);

                                attemptCount++;
                                writeData(loggerFileType, serviceId, charId, bs, connectionSharedPref.getLong("ECGDelay", 50));
                            }else {
                                // Past 160 ms the delay falls back to 50 ms, and only the first
                                // two attempts of a chain still retry.
                                connectionSharedPref.edit().putLong("ECGDelay", 50).apply();
                                if (attemptCount < 2){
                                    HMLogger.writeDetailLogs(mContext, loggerFileType, TAG, "writeData", "write again  characteristic with delays " + connectionSharedPref.getLong("ECGDelay", 50) + " mills" + " attempCount : " + attemptCount, false);

                                    attemptCount++;
                                    writeData(loggerFileType, serviceId, charId, bs, connectionSharedPref.getLong("ECGDelay", 50));
                                }

                            }

                        }else {
                            // A successful write clears the shared counter, so the next failure
                            // starts a fresh budget.
                            attemptCount =0;
                        }
                    }
                }, delayMills);
            } else {
                if (!writeCharacteristic(characteristic)) {
                    // Setting the counter to 5 gives an immediate write exactly one delayed retry.
                    // If that retry also fails, the branch above ends the chain.
                    attemptCount =5;
                    HMLogger.writeDetailLogs(mContext, loggerFileType, TAG, "writeData", "unable to write on characteristic", false);
                    writeData(loggerFileType, serviceId, charId, bs, connectionSharedPref.getLong("ECGDelay", 50));
                }
            }
            return true;
        } else {
            HMLogger.writeDetailLogs(mContext, loggerFileType, TAG, "writeData", "service not found", false);
            return false;
        }
    }



    /**
     * Always returns false, so callers can return it directly as the failure result.
     */
    private boolean disconnectClearBluetoothGatt() {
        mBluetoothGatt.disconnect();
        mBluetoothGatt.close();
        mBluetoothGatt = null;
        return false;
    }

    public boolean disconnectDeviceOnly() {
        // The connected flag is cleared even when the device is not BM93 or BM96 and nothing is
        // disconnected.
        BleConstants.mIsECGDeviceConnected = false;
        HMLogger.writeDetailLogs(mContext, HMLogger.LoggerFileType.ECGLog, TAG, " disconnectDeviceOnly is call", true);
        String deviceName = "";
        if (mBluetoothGatt != null && mBluetoothGatt.getDevice() != null && mBluetoothGatt.getDevice().getName() != null) {
            deviceName = mBluetoothGatt.getDevice().getName().trim();
        }
        // Only BM93 and BM96, compared case-insensitively, are disconnected here.
        if (mBluetoothGatt != null && !TextUtils.isEmpty(deviceName) && ("BM93".equalsIgnoreCase(deviceName)||"BM96".equalsIgnoreCase(deviceName))) {
            mBluetoothGatt.disconnect();
            mBluetoothGatt.close();
            HMLogger.writeDetailLogs(mContext, HMLogger.LoggerFileType.ECGLog, TAG, " disconnectDeviceOnly is call disconnect " + deviceName + " successfully", true);
            return true;
        } else {
            HMLogger.writeDetailLogs(mContext, HMLogger.LoggerFileType.ECGLog, TAG, mBluetoothGatt == null ? "is null" : (mBluetoothGatt.getDevice() == null ? "mBluetoothGatt.getDevice() is null" : (mBluetoothGatt.getDevice().getName() == null ? " mBluetoothGatt.getDevice().getName()is null" : mBluetoothGatt.getDevice().getName().trim())), true);

        }
        return false;
    }




    public void stopStartHandlerECGWriteOnDevice(final boolean callHandler, final boolean isECGRawData) {
        stopStartHandlerECGWriteOnDevice(callHandler, isECGRawData, false);
    }

    public void stopStartHandlerECGWriteOnDevice(final boolean callHandler, final boolean isECGRawData, final boolean isBM96DescriptorToGetBloodPressureData) {
        if (handlerECGWriteOnDevice != null) {
            handlerECGWriteOnDevice.removeCallbacks(runnableECGWriteOnDevice);
            // With callHandler false this only cancels a pending timeout.
            if (callHandler) {
                handlerECGWriteOnDevice.postDelayed(runnableECGWriteOnDevice, 3000L);
            }

        } else {
            handlerECGWriteOnDevice = new Handler(mContext.getMainLooper());
            // Timeout handling when the device does not answer a written ECG command within 3 s
            runnableECGWriteOnDevice = new Runnable() {
                @Override
                public void run() {
                    // A timeout ends any running write-retry chain.
                    attemptCount =0;
                    handlerECGWriteOnDevice.removeCallbacks(runnableECGWriteOnDevice);
                    BluetoothGatt btGatt = getActiveBluetoothGatt();
                    String deviceName = "";
                    if (btGatt != null && btGatt.getDevice() != null && btGatt.getDevice().getName() != null) {
                        deviceName = btGatt.getDevice().getName();
                    }
                    HMLogger.writeDetailLogs(mContext, HMLogger.LoggerFileType.ECGLog, TAG, "stopStartHandlerECGWriteOnDevice - deviceName:" + deviceName + ", isBM96DescriptorToGetBloodPressureData:" + isBM96DescriptorToGetBloodPressureData, false);
                    if ("BM93".equalsIgnoreCase(deviceName)) {
                        // A BM93 raw-data request is re-sent at most 3 times. attemptForECGRawData
                        // is static and is not reset here, so the count carries over between
                        // requests.
                        if (isECGRawData && attemptForECGRawData < 3 && mBluetoothGatt != null) {
                            attemptForECGRawData++;
                            HMLogger.writeDetailLogs(mContext, HMLogger.LoggerFileType.ECGLog, TAG, "stopStartHandlerECGWriteOnDevice ECGWriteOnDevice Timeout after 3s", " is Write data again for ECG raw data attemptForECGRawData : "+attemptForECGRawData, false);
                            if (ecgUtilities != null) {
                                ecgUtilities.getECGRawDataAttempt();
                            } else {
                                HMLogger.writeDetailLogs(mContext, HMLogger.LoggerFileType.ECGLog, TAG, "stopStartHandlerECGWriteOnDevice ecgUtilities is null",  false);
                            }
                            return;
                        } else {
                            if (isECGRawData) {
                                if (ecgUtilities != null)
                                    ecgUtilities.terminateDownloadProcessECGDialog(TAG + " stopStartHandlerECGWriteOnDevice");
                            }
                            HMLogger.writeDetailLogs(mContext, HMLogger.LoggerFileType.ECGLog, TAG, "stopStartHandlerECGWriteOnDevice ECGWriteOnDevice Timeout after 3s", (ecgUtilities != null ? "disconnectDevice:" + ecgUtilities.disconnectDevice("runnableECGWriteOnDevice") : " ecgUtilities object is null"), false);
                        }
                    } else if ("BM96".equalsIgnoreCase(deviceName) && isBM96DescriptorToGetBloodPressureData) {
                        if (ecgUtilities != null) {
                            HMLogger.writeDetailLogs(mContext, HMLogger.LoggerFileType.ECGLog, TAG, "stopStartHandlerECGWriteOnDevice No bloodpressure found, so checking for ECG",  false);
                            ecgUtilities.onBM96BPMeasurementReceivedFinished();
                        } else {
                            HMLogger.writeDetailLogs(mContext, HMLogger.LoggerFileType.ECGLog, TAG, "stopStartHandlerECGWriteOnDevice ecgUtilities is null",  false);
                        }
                    }
                }
            };
            // Re-enters now that the handler exists, so the first call also cancels and re-arms
            // the timeout.
            stopStartHandlerECGWriteOnDevice(callHandler, isECGRawData);
        }
    }
}
