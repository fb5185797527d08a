/*
 * Runs the download exchange with two ECG devices over Bluetooth LE, the BM93 and the BM96. It
 * builds 20-byte command frames, sends them through BluetoothLeApi, and parses every notification
 * in onGattCallbackCharacteristicChanged, which moves a state machine forward. For BM93 the order
 * is user count, then headers one by one, then a duplicate check through the callback, then
 * setNonDuplicate, then raw-data segments per measurement. For BM96 the order is blood-pressure
 * records ended by a timeout, then a record overview, then per-user measurement lists, then
 * duplicate check, then diagram data per measurement. State is shared through the datas buffer,
 * downloadModeHeaderPosition, rawDataSegment, the header lists and three main-looper Handlers used
 * as timeouts.
 */
package com.dalnenor.bleapi.ecg;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;
import com.dalnenor.bleapi.BleConstants;
import com.dalnenor.bleapi.BleUtilities;
import com.dalnenor.bleapi.BluetoothLeApi;
import com.dalnenor.bleapi.ecg.bm96.ECGDiagram;
import com.dalnenor.bleapi.ecg.bm96.ECGReadMeasurement;
import com.dalnenor.bleapi.ecg.bm96.ECGRecordOverview;
import com.dalnenor.bleapi.enums.Enumeration;
import com.dalnenor.bleapi.interfaces.BleECGCallbacks;
import com.dalnenor.bleapi.interfaces.ECGDataTransfer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

/**
 * Holds all download state for one connected device, so one instance serves one session. Calls
 * must follow the device's reply order, because each reply handler reads the indexes and lists
 * left by the step before it.
 */
public class ECGUtilities {
    /**
     * Lists without "User" in their name collect results across passes: updateMeasurements appends
     * the matching "User" list into each one. The "User" lists hold the pass now running. The two
     * Error lists take records flagged as errors or records that have no heart rate.
     * setUuidSelectedUser recreates every list, so none is null after construction.
     */
    public ArrayList<ECGHeaderStructure> bm93HeaderStructures;
    public ArrayList<ECGHeaderStructure> bm93EcgHeaderStructure;
    public ArrayList<ECGHeaderStructure> bm93BPHeaderStructures;
    public ArrayList<ECGHeaderStructure> bm93UserHeaderStructures;
    public ArrayList<ECGHeaderStructure> bm93UserEcgHeaderStructure;
    public ArrayList<ECGHeaderStructure> bm93UserBPHeaderStructures;
    public ArrayList<ECGHeaderStructure> bm93UserEcgHeaderStructureError;
    public ArrayList<ECGHeaderStructure> bm93UserBPHeaderStructuresError;
    /**
     * Receives progress, dialog-close and inserted-position events for the UI; every use in this
     * class checks it for null first.
     */
    private ECGDataTransfer ecgDataTransfer;
    /**
     * BM96 only. It is set when an overview packet arrives, and its current overview type records
     * which user list is being read. While it is non-null, onBM96BPMeasurementReceivedFinished
     * does not send the overview command again.
     */
    public ECGRecordOverview ecgRecordOverview = null;
    /**
     * Byte 1 of a frame carries the command and byte 2 the sub-command. Several codes share a
     * value, for example BT_SETUP and BT_DOWNLOAD_U1_COUNT are both 0x05, but they are only
     * compared at their own byte position, so they never clash.
     */
    private final int BT_SETUP = 0x05;
    private final int BT_SETUP_700X = 0x02;
    private final int BT_DOWNLOAD = 0x04;
    private final int BT_DOWNLOAD_U1_COUNT = 0x05;
    private final int BT_DOWNLOAD_U2_COUNT = 0x06;
    private final int BT_MEASURE = 0x03;
    private final int BT_DOWNLOAD_HEADER = 0x02;
    /**
     * BT_DOWNLOAD_HEADER and BT_DOWNLOAD_RAWD are sub-commands of BT_DOWNLOAD in byte 2. They are
     * distinct from BT_STANDBY and BT_MEASURE, which share their values but sit in byte 1.
     */
    private final int BT_DOWNLOAD_RAWD = 0x03;
    private final int BT_DOWNLOAD_WAIT = 0x00;
    private final int BT_STANDBY = 0x02;
    private final int BT_ERASE_ALL_FLASH = 0x06;
    private final int BT_ERASE_USER1 = 0x03;
    private final int BT_ERASE_USER2 = 0x04;
    /**
     * While headers download, this is the zero-based header index, running 0 to
     * endPositionInHeader. During the raw-data phase it indexes bm93UserEcgHeaderStructure. After
     * each saved measurement it goes back to 0, because the saved entry is removed from that list
     * and the next one slides to index 0.
     */
    private int downloadModeHeaderPosition;
    /**
     * Last header index for the current user pass, equal to the user count minus 1; with 3 records
     * it is 2.
     */
    private int endPositionInHeader;
    /**
     * For BM93 this is the 1-based segment number last requested, from 1 to 32 because 8192 / 256
     * = 32. For BM96 it counts diagram packets received, and 0 marks the first packet, which
     * carries an 8-byte lead.
     */
    private int rawDataSegment;
    private static final String TAG = "ECGUtilities";
    /**
     * Supplies the long "ECGDelay" (default 50) passed as the write delay on most commands. The
     * reads do not check for null, so setMyContext must run before them.
     */
    private SharedPreferences connectionSharedPref;
    /**
     * datas buffers the bytes of one request, either a header, a BM93 segment or a BM96 diagram.
     * dataECG gathers finished BM93 segments until a whole measurement is present; checkECGData
     * creates it.
     */
    private ArrayList<Byte> datas;
    private ArrayList<Byte> dataECG;
    private Context cntxt;
    /**
     * Latch that lets the BT_MEASURE handler call the UI only once. The real-time timeout clears
     * it, and so does disconnectDevice.
     */
    private boolean isCallForRealTimeMeasurement;
    /**
     * Tells which BM93 user pass is running. While it is User1, checkECGData moves on to the User2
     * count instead of finishing.
     */
    private DownloadUserMode currentRunningMode;
    private BluetoothLeApi bluetoothLeApi;
    /**
     * When true, each saved measurement is followed by a request for the next one. When false,
     * BM93 sends the wait command and BM96 stops after one measurement. disconnectDevice clears
     * it.
     */
    private boolean isNeedDownloadAllData = false;
    public boolean isForConnected = false;
    /**
     * Holds a DownloadUserMode value (1, 2, 3 or 0) that picks which users' records are kept.
     * Record user mode 0 matches User1 and 1 matches User2, and AllUser accepts both.
     */
    private int UuidSelectedUser;
    /**
     * Three-second watchdog for raw data. stopStartHandlerECGWriteOnDevice creates it lazily, and
     * it is re-armed each time a packet arrives.
     */
    private Handler handlerECGWriteOnDevice;
    private Runnable runnableECGWriteOnDevice;
    /**
     * Set by writeStandByCommandAndCloseProcess so that packets still arriving stop re-arming the
     * watchdog, and BM96 data is no longer saved. A new BM93 user-1 count reply clears it, and so
     * does setNonDuplicate.
     */
    private boolean closeAllProcess = false;
    // this is used for BM96 ECG data
    private Handler handlerBM96BloodPressureReceiveTimeOut;
    private Runnable runnableBM96BloodPressureReceiveTimeOut;
    /**
     * The parser clears this whenever it reads a standby, download or erase reply from BM93.
     */
    public boolean isCommandWriteForOnCharChange;
    /**
     * Timer that detects the end of a BM93 real-time measurement. Each BT_MEASURE notification
     * reschedules it, so it fires only once those packets stop.
     */
    private Handler handlerRealTimeMeasurement;
    private Runnable runnableRealTimeMeasurement;
    /**
     * Replaced on every notification, so the watchdog's device branch follows the device that sent
     * the last packet.
     */
    private Enumeration.Device currentDevice;

    /**
     * Calling setUuidSelectedUser with None (0) creates every header list, so the parser can add
     * to them before any other setup. connectionSharedPref stays null until setMyContext runs.
     */
    public ECGUtilities(Context context, BluetoothLeApi bleApi, Enumeration.Device currentConnDevice) {
        cntxt = context;
        isCallForRealTimeMeasurement = false;
        bluetoothLeApi = bleApi;
        currentRunningMode = DownloadUserMode.None;
        isNeedDownloadAllData = false;
        setUuidSelectedUser(currentRunningMode.getValue());
        currentDevice = currentConnDevice;
    }

    /**
     * When no preferences are passed in, it falls back to the app-private "ConnectionPreferences"
     * file, so the ECGDelay reads later on have an object to read from.
     */
    public void setMyContext(Context cntxt, SharedPreferences connectionSharedPref) {
        this.cntxt = cntxt;
        this.connectionSharedPref = connectionSharedPref;
        if (connectionSharedPref == null) {
            this.connectionSharedPref = cntxt.getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);
        }
    }
    /**
     * Cancels any pending timer and posts a new one for 1 second. Because each BT_MEASURE packet
     * calls this again, the body runs 1 second after the last such packet. If the active GATT
     * device is named BM93, it clears the real-time flag and writes standby at once. A second
     * task, 3.5 s later, closes the dialog and restarts the transfer in real-time mode if the
     * device is still BM93 and callbacks exist.
     */
    private void StartHandlerRealTimeMeasurement() {
        stopHandlerRealTimeMeasurement();
        if (handlerRealTimeMeasurement == null) {
            handlerRealTimeMeasurement = new Handler(cntxt.getMainLooper());
        }
        runnableRealTimeMeasurement = new Runnable() {
            @Override
            public void run() {
                // Clearing the latch lets the next BT_MEASURE packet reach the UI again.
                isCallForRealTimeMeasurement = false;
                stopHandlerRealTimeMeasurement();
                if (bluetoothLeApi != null) {
                    BluetoothGatt gatt = bluetoothLeApi.getActiveBluetoothGatt();
                    if (gatt != null && gatt.getDevice() != null && gatt.getDevice().getName() != null && "BM93".equalsIgnoreCase(gatt.getDevice().getName().trim())) {
                        boolean isDisconnectDeviceCalled = false;
                        bluetoothLeApi.isECGDataRealtimeMeasurementRunning = false;
                        // A new Handler is needed here because stopHandlerRealTimeMeasurement just
                        // set the field to null.
                        handlerRealTimeMeasurement = new Handler(cntxt.getMainLooper());
                        handlerRealTimeMeasurement.postDelayed(new Runnable() {
                            public void run() {
                                BluetoothGatt gatt = bluetoothLeApi.getActiveBluetoothGatt();
                                BleECGCallbacks bleECGCallbacks = bluetoothLeApi.getBleECGCallbacks();
                                // The GATT connection is looked up again after the delay, because
                                // the link may have dropped during the 3.5 s wait. In that case
                                // only a log line is written.
                                if (gatt != null && gatt.getDevice() != null && gatt.getDevice().getName() != null &&
                                        "BM93".equalsIgnoreCase(gatt.getDevice().getName().trim()) && bleECGCallbacks != null) {
                                    if (ecgDataTransfer != null && isForConnected)
                                        ecgDataTransfer.closeECGDialog();
                                    startTransferValue(true);
                                } else
                                    HMLogger.writeDetailLogs(cntxt, HMLogger.LoggerFileType.ECGLog, TAG, "device not connected gatt : " + gatt, false);
                            }
                        }, 3500);
                        // Standby goes out right away. The restart posted above runs 3.5 s after
                        // it, which gives the device time to leave measurement mode.
                        bluetoothLeApi.writeDataECG(TAG + " StartHandlerRealTimeMeasurement BM93StandByBytes", getBM93StandByBytes(true), false, connectionSharedPref.getLong("ECGDelay", 50), false);
                        HMLogger.writeDetailLogs(cntxt, HMLogger.LoggerFileType.ECGLog, TAG, "RealTimeMeasurement Timeout after 1s", (bluetoothLeApi == null ? " bluetoothLeApi is null so not able to process for disconnect." : " isDisconnectDeviceCalled:" + isDisconnectDeviceCalled), true);
                    } else
                        HMLogger.writeDetailLogs(cntxt, HMLogger.LoggerFileType.ECGLog, TAG, "device not connected gatt : " + gatt, false);
                }
            }
        };
        handlerRealTimeMeasurement.postDelayed(runnableRealTimeMeasurement, 1000L);
    }

    /**
     * Both fields are set to null, not only the callback, so the next
     * StartHandlerRealTimeMeasurement always builds a fresh Handler and Runnable.
     */
    private void stopHandlerRealTimeMeasurement() {
        if (handlerRealTimeMeasurement != null) {
            handlerRealTimeMeasurement.removeCallbacks(runnableRealTimeMeasurement);
        }
        runnableRealTimeMeasurement = null;
        handlerRealTimeMeasurement = null;
    }

    /**
     * Builds the time-set frame from the local clock: byte 0 is 0, bytes 1 and 2 are the setup
     * codes, and bytes 3 to 8 are year minus 2000, month, day, hour, minute and second. For a time
     * of 14:05:09, bytes 6 to 8 are 14, 5 and 9. Bytes 9 to 19 stay 0.
     */
    public byte[] getBM93TimeWriteBytes() {
        byte[] bytes = new byte[20];
        Calendar cal = Calendar.getInstance(Locale.getDefault());
        bytes[1] = (byte) BT_SETUP;
        bytes[2] = (byte) BT_SETUP_700X;
        // Each field is formatted from the same Calendar instant, so a minute rollover between
        // lines cannot mix two times. The pattern "MM" is 1-based, so January writes 1, and
        // subtracting 2000 makes a year 2000+n fit the byte as n.
        bytes[3] = (byte) (Integer.valueOf(new SimpleDateFormat("yyyy", Locale.getDefault()).format(cal.getTime())) - 2000);
        bytes[4] = (byte) (Integer.valueOf(new SimpleDateFormat("MM", Locale.getDefault()).format(cal.getTime())).intValue());
        bytes[5] = (byte) (Integer.valueOf(new SimpleDateFormat("dd", Locale.getDefault()).format(cal.getTime())).intValue());
        bytes[6] = (byte) (Integer.valueOf(new SimpleDateFormat("HH", Locale.getDefault()).format(cal.getTime())).intValue());
        bytes[7] = (byte) (Integer.valueOf(new SimpleDateFormat("mm", Locale.getDefault()).format(cal.getTime())).intValue());
        bytes[8] = (byte) (Integer.valueOf(new SimpleDateFormat("ss", Locale.getDefault()).format(cal.getTime())).intValue());
        HMLogger.writeDetailLogs(cntxt, HMLogger.LoggerFileType.ECGLog, TAG, "getBM93TimeWriteBytes", " bytes value:" + Arrays.toString(bytes), true);
        return bytes;
    }

    /**
     * Asks the device how many records a user has. Any mode other than User1, AllUser and None
     * included, asks for the User2 count. The reply comes back as BT_DOWNLOAD_U1_COUNT or
     * BT_DOWNLOAD_U2_COUNT.
     */
    public byte[] getBM93UserCountWriteBytes(DownloadUserMode userMode) {
        byte[] bytes = new byte[20];
        bytes[1] = (byte) BT_DOWNLOAD;
        bytes[2] = (byte) (userMode == DownloadUserMode.User1 ? BT_DOWNLOAD_U1_COUNT : BT_DOWNLOAD_U2_COUNT);
        HMLogger.writeDetailLogs(cntxt, HMLogger.LoggerFileType.ECGLog, TAG, "getBM93UserCountWriteBytes", " bytes value:" + Arrays.toString(bytes), true);
        return bytes;
    }

    /**
     * Puts BM93 into download-wait. It is sent after a single measurement when download-all is
     * off, and the reply is only logged.
     */
    public byte[] getBM93DownloadFinishedStartWaitingBytes() {
        byte[] bytes = new byte[20];
        bytes[1] = (byte) BT_DOWNLOAD;
        bytes[2] = (byte) BT_DOWNLOAD_WAIT;
        HMLogger.writeDetailLogs(cntxt, HMLogger.LoggerFileType.ECGLog, TAG, "getBM93DownloadFinishedStartWaitingBytes", " bytes value:" + Arrays.toString(bytes), true);
        return bytes;
    }

    /**
     * Only byte 1 is set; the other 19 bytes are 0.
     */
    public byte[] getBM93StandByBytes(boolean isStandBy) {
        byte[] bytes = new byte[20];
        bytes[1] = (byte) BT_STANDBY;
        HMLogger.writeDetailLogs(cntxt, HMLogger.LoggerFileType.ECGLog, TAG, "getBM93StandByBytes", " bytes value:" + Arrays.toString(bytes), true);
        return bytes;
    }

    /**
     * Erase frame for one user slot. Any mode other than User1 selects the User2 erase code.
     */
    public byte[] getDeleteUserRecordsWriteBytes(DownloadUserMode mode) {
        byte[] bytes = new byte[20];
        bytes[1] = (byte) BT_ERASE_ALL_FLASH;
        bytes[2] = (byte) (mode == DownloadUserMode.User1 ? BT_ERASE_USER1 : BT_ERASE_USER2);
        HMLogger.writeDetailLogs(cntxt, HMLogger.LoggerFileType.ECGLog, TAG, "getDeleteUserRecordsWriteBytes", " bytes value:" + Arrays.toString(bytes), true);
        return bytes;
    }

    /**
     * Byte 3 carries the zero-based header index. The byte cast keeps only the low 8 bits, so
     * index 256 would be sent as 0.
     */
    private byte[] getDownloadHeader(int position) {
        byte[] bytes = getDevice(BT_DOWNLOAD, BT_DOWNLOAD_HEADER);
        bytes[3] = (byte) position;
        HMLogger.writeDetailLogs(cntxt, HMLogger.LoggerFileType.ECGLog, TAG, "getDownloadHeader", " bytes value:" + Arrays.toString(bytes), true);
        return bytes;
    }

    /**
     * Returns a new 20-byte frame with bytes 1 and 2 set and all other bytes 0, the base for the
     * header and raw-data requests.
     */
    private byte[] getDevice(int byte1, int byte2) {
        byte[] bytes = new byte[20];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = 0;
        }
        bytes[1] = (byte) byte1;
        bytes[2] = (byte) byte2;
        return bytes;
    }

    /**
     * Raw-data request: byte 3 is the record's user mode, byte 4 its sequence number and byte 5
     * the segment number, each cut to 8 bits.
     */
    private byte[] getECGRawDataByte(int headerUser, int headerSeq, int value) {
        byte[] bytes = getDevice(BT_DOWNLOAD, BT_DOWNLOAD_RAWD);
        bytes[3] = (byte) headerUser;
        bytes[4] = (byte) headerSeq;
        bytes[5] = (byte) value;
        HMLogger.writeDetailLogs(cntxt, HMLogger.LoggerFileType.ECGLog, TAG, "getECGRawDataByte", "rawDataSegment" + value + " bytes value:" + Arrays.toString(bytes), true);
        return bytes;
    }

    /**
     * Besides storing the user choice, it resets the running mode and creates new empty lists and
     * a new buffer. Calling it during a download therefore discards everything collected so far.
     * dataECG is left as it is.
     */
    public void setUuidSelectedUser(int uuidSelectedUser) {
        this.UuidSelectedUser = uuidSelectedUser;

        currentRunningMode = DownloadUserMode.None;
        datas = new ArrayList<>();
        bm93HeaderStructures = new ArrayList<>();
        bm93EcgHeaderStructure = new ArrayList<>();
        bm93BPHeaderStructures = new ArrayList<>();
        bm93UserHeaderStructures = new ArrayList<>();
        bm93UserEcgHeaderStructure = new ArrayList<>();
        bm93UserBPHeaderStructures = new ArrayList<>();
        bm93UserEcgHeaderStructureError = new ArrayList<>();
        bm93UserBPHeaderStructuresError = new ArrayList<>();
    }

    // Handle Characteristic write response
    public boolean isCharacteristicWriteForTime(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        int cmd = BleUtilities.convertByteToInt(characteristic.getValue()[1]);
        int cmd2 = BleUtilities.convertByteToInt(characteristic.getValue()[2]);
        return cmd == BT_SETUP && cmd2 == BT_SETUP_700X;
    }
    /**
     * Single entry point for device notifications. Each packet moves the download state machine
     * one step forward and may send the next command. An exception anywhere inside is caught and
     * logged, leaving the state as it was, so the following packet or a watchdog has to recover.
     */
    public void onGattCallbackCharacteristicChanged(Enumeration.Device currentDevice, BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        try {
            this.currentDevice = currentDevice;
            HMLogger.writeDetailLogs(cntxt, HMLogger.LoggerFileType.ECGLog, TAG, "onGattCallbackCharacteristicChanged",  "bytes:" + Arrays.toString(characteristic.getValue()) +
                            " hex:" + BleUtilities.byteArrayToString(characteristic.getValue()) +
                            (bluetoothLeApi == null ? ", bluetoothLeApi is null" : ""),  true);
            // Branches on the device passed with this packet, which was also saved in the field
            // above.
            if (currentDevice == Enumeration.Device.BM93) {
                // At least 3 bytes are required because byte 2 is read for download replies.
                // Shorter BM93 packets are only logged.
                if (characteristic.getValue().length > 2) {
                    int cmd = BleUtilities.convertByteToInt(characteristic.getValue()[1]);
                    switch (cmd) {
                        // The device is streaming a live measurement. The API's transfer flags are
                        // cleared so no download logic runs at the same time. The UI is told once,
                        // through the latch, and the end-of-measurement timer is restarted on
                        // every packet.
                        case BT_MEASURE:
                            if (bluetoothLeApi != null) {
                                bluetoothLeApi.IsNeedToGetData(false);
                                bluetoothLeApi.isECGDataRealtimeMeasurementRunning = false;
                                bluetoothLeApi.isECGDataTransferRunning = false;
                                if (ecgDataTransfer != null && !isCallForRealTimeMeasurement) {
                                    isCallForRealTimeMeasurement = true;
                                    HMLogger.writeDetailLogs(cntxt, HMLogger.LoggerFileType.ECGLog, TAG, "onGattCallbackCharacteristicChanged", " BT_MEASURE isForConnected : " + isForConnected, true);
                                    // isForConnected selects between showing the real-time view
                                    // and closing the dialog.
                                    if (isForConnected) {
                                        ecgDataTransfer.realTimeMeasurement(true);
                                    } else
                                        ecgDataTransfer.closeECGDialog();
                                }
                                StartHandlerRealTimeMeasurement();
                            }
                            break;
                        case BT_STANDBY:
                            isCommandWriteForOnCharChange = false;
                            HMLogger.writeDetailLogs(cntxt, HMLogger.LoggerFileType.ECGLog, TAG, "onGattCallbackCharacteristicChanged", " BT_STANDBY ", true);
                            break;
                        // Any download reply clears the pending-write flag. The sub-command in
                        // byte 2 then selects the step.
                        case BT_DOWNLOAD:
                            isCommandWriteForOnCharChange = false;
                            int val = BleUtilities.convertByteToInt(characteristic.getValue()[2]);
                            switch (val) {
                                case BT_DOWNLOAD_WAIT:
                                    HMLogger.writeDetailLogs(cntxt, HMLogger.LoggerFileType.ECGLog, TAG, "onGattCallbackCharacteristicChanged", " BT_DOWNLOAD_WAIT ", true);
                                    break;
                                // Header packets are kept whole, starting at index 0. Once datas
                                // holds getNoOfHeaderPkt()*16 = 16 bytes, one header is parsed and
                                // added.
                                case BT_DOWNLOAD_HEADER:
                                    addDownloadData(true, datas, characteristic.getValue());
                                    if (datas.size() >= ECGDevices.BM93.getNoOfHeaderPkt() * 16) {
                                        bm93UserHeaderStructures.add(ECGHeaderStructure.get(cntxt, datas, currentDevice));
                                        // The pass ends only when the last list index has reached
                                        // endPositionInHeader and the position equals it. The list
                                        // is not cleared for User2: with 2 User1 headers and a
                                        // User2 count of 3, after User2 header 0 the size is 3, so
                                        // 2 >= 2 is met but position 0 differs from 2. The loop
                                        // therefore keeps fetching headers 1 and 2.
                                        if (bm93UserHeaderStructures.size() - 1 >= endPositionInHeader &&
                                                downloadModeHeaderPosition == endPositionInHeader) {
                                            checkECGData(true);
                                            break;
                                        } else
                                            getDownloadHeaderData(++downloadModeHeaderPosition);
                                    }
                                    break;
                                // Raw-data packets skip their first 4 bytes. The API's own
                                // watchdog is stopped, and this class's 3-second watchdog is
                                // restarted unless closing has been requested.
                                case BT_DOWNLOAD_RAWD:
                                    addDownloadData(false, datas, characteristic.getValue());
                                    if (bluetoothLeApi != null)
                                        bluetoothLeApi.stopStartHandlerECGWriteOnDevice(false, true);
                                    if (closeAllProcess) {
                                        stopStartHandlerECGWriteOnDevice(false, true);
                                        HMLogger.writeDetailLogs(cntxt, HMLogger.LoggerFileType.ECGLog, TAG, "onGattCallbackCharacteristicChanged", " closeAllProcess is true", true);
                                    } else {
                                        stopStartHandlerECGWriteOnDevice(true, true);
                                        if (ecgDataTransfer != null) {
                                            // update the download progress
                                            bm93UserEcgHeaderStructure.get(downloadModeHeaderPosition).setProgress((dataECG.size() * 100 / ECGDevices.BM93.getNoOfECGBytes()));
                                            ecgDataTransfer.downloadECGProgress(bm93UserEcgHeaderStructure.get(downloadModeHeaderPosition));
                                        } else {
                                            HMLogger.writeDetailLogs(cntxt, HMLogger.LoggerFileType.ECGLog, TAG, "onGattCallbackCharacteristicChanged", " ecgDataTransfer is null", true);
                                        }

                                        // A segment is complete at getNoOfECGPkt()*16 = 256 bytes,
                                        // and 32 such segments fill the 8192-byte measurement.
                                        // Until then the method returns and waits for more
                                        // packets.
                                        if (datas.size() >= ECGDevices.BM93.getNoOfECGPkt() * 16) {
                                            dataECG.addAll(datas);
                                            // Data is arriving, so the static retry counter used
                                            // by the watchdog starts again from zero.
                                            BluetoothLeApi.attemptForECGRawData = 0;
                                            // With the whole measurement present, the bytes are
                                            // attached to the current header and the buffers are
                                            // cleared. The header is handed over as a one-item
                                            // list together with bm93BPHeaderStructures. It is
                                            // then removed, which is why the position goes back to
                                            // 0 for the next measurement.
                                            if (dataECG.size() >= ECGDevices.BM93.getNoOfECGBytes()) {
                                                stopStartHandlerECGWriteOnDevice(false, true);
                                                bm93UserEcgHeaderStructure.get(downloadModeHeaderPosition).setEcgRawDatas(dataECG);
                                                BluetoothLeApi.attemptForECGRawData = 0;
                                                rawDataSegment = 1;
                                                datas.clear();
                                                dataECG.clear();
                                                if (bluetoothLeApi.bleECGCallbacks != null) {
                                                    ArrayList<ECGHeaderStructure> list = new ArrayList<>();
                                                    list.add(bm93UserEcgHeaderStructure.get(downloadModeHeaderPosition));
                                                    bm93UserEcgHeaderStructure.remove(bm93UserEcgHeaderStructure.get(downloadModeHeaderPosition));
                                                    bluetoothLeApi.bleECGCallbacks.onECGDeviceTransferFinish((bluetoothLeApi.mBluetoothGatt != null ? bluetoothLeApi.mBluetoothGatt.getDevice() : null), bm93BPHeaderStructures, list, false);
                                                    if (ecgDataTransfer != null) {
                                                        ecgDataTransfer.insertECGDataPosition(downloadModeHeaderPosition);
                                                    } else {
                                                        HMLogger.writeDetailLogs(cntxt, HMLogger.LoggerFileType.ECGLog, TAG, "onGattCallbackCharacteristicChanged", " ecgDataTransfer is null", true);
                                                    }

                                                    downloadModeHeaderPosition = 0;
                                                } else {
                                                    HMLogger.writeDetailLogs(cntxt, HMLogger.LoggerFileType.ECGLog, TAG, "onGattCallbackCharacteristicChanged", " this.bluetoothLeApi.bleECGCallbacks is null", true);

                                                }
                                                // In download-all mode, segment 1 of the record now
                                                // at index 0 is requested. When no records are left,
                                                // position 0 >= size 0 and checkECGData(false) ends
                                                // the session. Outside download-all mode BM93 is
                                                // sent the wait command.
                                                if (isNeedDownloadAllData) {
                                                    if (downloadModeHeaderPosition >= bm93UserEcgHeaderStructure.size()) {
                                                        checkECGData(false);
                                                    } else {
                                                        getECGRawData(bm93UserEcgHeaderStructure.get(downloadModeHeaderPosition).getUserMode(), bm93UserEcgHeaderStructure.get(downloadModeHeaderPosition).getSequence(), rawDataSegment);
                                                    }
                                                } else {
                                                    bluetoothLeApi.writeDataECG(TAG + " checkECGData", getBM93DownloadFinishedStartWaitingBytes(), false, connectionSharedPref.getLong("ECGDelay", 50), false);
                                                }

                                            } else {
                                                // The measurement is still short, so the next
                                                // segment is requested. getECGRawData clears datas
                                                // first.
                                                rawDataSegment += 1;
                                                getECGRawData(bm93UserEcgHeaderStructure.get(downloadModeHeaderPosition).getUserMode(), bm93UserEcgHeaderStructure.get(downloadModeHeaderPosition).getSequence(), rawDataSegment);
                                            }
                                            break;
                                        }
                                    }
                                    break;
                                // User 1's count is in byte 3 and user 2's in byte 4. A count of 0
                                // skips that user's header download entirely.
                                case BT_DOWNLOAD_U1_COUNT:
                                    int user1Count = BleUtilities.convertByteToInt(characteristic.getValue()[3]);
                                    closeAllProcess = false;
                                    if (user1Count > 0) {
                                        getHeaderData(DownloadUserMode.User1, user1Count);
                                    } else {
                                        // With no User1 records the flow goes straight on to
                                        // User2, or to checkECGData when User2 is not selected,
                                        // because isNext is true.
                                        checkUse2Count("onGattCallbackCharacteristicChanged BT_DOWNLOAD_U1_COUNT user1Count is 0", true);
                                    }
                                    break;
                                case BT_DOWNLOAD_U2_COUNT:
                                    int user2Count = BleUtilities.convertByteToInt(characteristic.getValue()[4]);
                                    if (user2Count > 0) {
                                        getHeaderData(DownloadUserMode.User2, user2Count);
                                    } else {
                                        HMLogger.writeDetailLogs(cntxt, HMLogger.LoggerFileType.ECGLog, TAG, "onGattCallbackCharacteristicChanged", "onGattCallbackCharacteristicChanged BT_DOWNLOAD_U2_COUNT user2Count is 0", false);
                                        // With no User2 records, checkECGData(true) either starts
                                        // the duplicate check on the User1 headers already
                                        // collected or ends the session if there are none.
                                        checkECGData(true);
                                    }
                                    break;
                            }
                            break;
                        case BT_ERASE_ALL_FLASH:
                            isCommandWriteForOnCharChange = false;
                            HMLogger.writeDetailLogs(cntxt, HMLogger.LoggerFileType.ECGLog, TAG, "onGattCallbackCharacteristicChanged", " BT_ERASE_ALL_FLASH ", true);
                            break;

                    }
                } else {
                    HMLogger.writeDetailLogs(cntxt, HMLogger.LoggerFileType.ECGLog, TAG + " onGattCallbackCharacteristicChanged - BM93", "byte values less then 2 (size)", true);
                }
            } else if (currentDevice == Enumeration.Device.BM96) {
                if (characteristic.getValue().length > 2) {
                    // Only records for the chosen user are kept. Every blood-pressure packet
                    // re-arms a 3 s timeout, and when it expires the overview is requested, so the
                    // blood-pressure phase ends after 3 s without packets.
                    if (BleUtilities.unsignedByteToInt(characteristic.getValue()[0]) == BleUtilities.unsignedByteToInt((byte) -34)) { // add blood pressure data
                        if (bm93UserBPHeaderStructures == null)
                            bm93UserBPHeaderStructures = new ArrayList<>();
                        ECGHeaderStructure header = ECGHeaderStructure.get(cntxt, characteristic.getValue(), currentDevice);
                        if ((UuidSelectedUser == DownloadUserMode.User1.getValue() && header.getUserMode() == 0) || (UuidSelectedUser == DownloadUserMode.User2.getValue() && header.getUserMode() == 1) ||
                                (UuidSelectedUser == DownloadUserMode.AllUser.getValue() && (header.getUserMode() == 0 || header.getUserMode() == 1)))
                            bm93UserBPHeaderStructures.add(header);
                        stopStartHandlerBM96BloodPressureReceiveTimeOut(true);
                    } else if (BleUtilities.unsignedByteToInt(characteristic.getValue()[0]) == BleUtilities.unsignedByteToInt((byte) 1)) { //ECG Record Overview
                        // If the chosen user or users have any ECG measurements, reading the
                        // per-user lists starts. Otherwise disconnectDevice hands over whatever
                        // blood-pressure data was gathered.
                        ecgRecordOverview = ECGRecordOverview.get(cntxt, characteristic.getValue());
                        if (((UuidSelectedUser == DownloadUserMode.AllUser.getValue()) && ((ecgRecordOverview.getAmountOfOverallECGMeasurementsUser1() + ecgRecordOverview.getAmountOfOverallECGMeasurementsUser2()) > 0)) ||
                                ((UuidSelectedUser == DownloadUserMode.User1.getValue()) && (ecgRecordOverview.getAmountOfOverallECGMeasurementsUser1() > 0)) ||
                                ((UuidSelectedUser == DownloadUserMode.User2.getValue()) && (ecgRecordOverview.getAmountOfOverallECGMeasurementsUser2() > 0))) {
                            bm93EcgHeaderStructure = new ArrayList<>(); // for storing the downloaded measurement
                            checkAndReadBm96ECGMeasurements();
                        } else
                            disconnectDevice("onGattCallbackCharacteristicChanged - ECGRecordOverview no measurement found");
                    } else if (BleUtilities.unsignedByteToInt(characteristic.getValue()[0]) == BleUtilities.unsignedByteToInt((byte) 2)) {   // ECG Measurements
                        // The entry is parsed with the overview type currently being read. Entries
                        // with heart rate 0, or null ones, go to the error list. Valid entries for
                        // a user that was not chosen are dropped and do not count toward the
                        // total.
                        ECGHeaderStructure header = ECGReadMeasurement.get(cntxt, characteristic.getValue(), ecgRecordOverview.getCurrentOverViewType());
                        if (header != null && header.getHeartRate() > 0) {
                            if ((UuidSelectedUser == DownloadUserMode.User1.getValue() && header.getUserMode() == 0) || (UuidSelectedUser == DownloadUserMode.User2.getValue() && header.getUserMode() == 1) ||
                                    (UuidSelectedUser == DownloadUserMode.AllUser.getValue() && (header.getUserMode() == 0 || header.getUserMode() == 1)))
                                bm93UserEcgHeaderStructure.add(header);
                        } else
                            bm93UserEcgHeaderStructureError.add(header);
                        // When kept entries plus error entries reach the overview count, the list
                        // is complete. With a count of 3, where 2 are valid and 1 has heart rate
                        // 0, 3 >= 3, so the 2 valid entries are added to the aggregate and the
                        // next list or the duplicate check follows.
                        if (bm93UserEcgHeaderStructureError.size() + bm93UserEcgHeaderStructure.size() >= getBM96ECGMeasurementCount()) {
                            bm93EcgHeaderStructure.addAll(bm93UserEcgHeaderStructure);
                            checkAndReadBm96ECGMeasurements();

                        }
                    } else {
                        // Any diagram packet first cancels the pending watchdog. It is re-armed
                        // below unless the measurement is already complete.
                        stopStartHandlerECGWriteOnDevice(false, true);
                        if ((characteristic.getValue()[0] & 0xf) == 3) {  // Diagram Data
                            try {
                                if (characteristic.getValue()[1] == -1) {  // No raw data found for measurement.
                                    HMLogger.writeDetailLogs(cntxt, HMLogger.LoggerFileType.ECGLog, TAG, "onGattCallbackCharacteristicChanged - ECGDiagram", "No measurement found", true);
                                } else {
                                    // Byte 1 must equal the current record's sequence; packets for
                                    // another record are logged and skipped. The first packet
                                    // (segment 0) keeps bytes from index 8 and also fills the
                                    // diagram header into the list entry.
                                    if (BleUtilities.unsignedByteToInt(characteristic.getValue()[1]) == bm93UserEcgHeaderStructure.get(downloadModeHeaderPosition).getSequence()) { // ECG headerSeqDiagram match the data, then only save into datas
                                        HMLogger.writeDetailLogs(cntxt, HMLogger.LoggerFileType.ECGLog, TAG, "onGattCallbackCharacteristicChanged", " SegmentCount " + rawDataSegment + " getSequence" + bm93UserEcgHeaderStructure.get(downloadModeHeaderPosition).getSequence() + " datas size" + datas.size() + " Total data Size " + bm93UserEcgHeaderStructure.get(downloadModeHeaderPosition).getEcgDiagramLength(), true);
                                        if (rawDataSegment == 0) {
                                            addDownloadData(8, datas, characteristic.getValue());
                                            bm93UserEcgHeaderStructure.set(downloadModeHeaderPosition, ECGDiagram.parseDiagramFirstPacket(cntxt, bm93UserEcgHeaderStructure.get(downloadModeHeaderPosition), characteristic.getValue()));
                                            if(bm93UserEcgHeaderStructure.get(downloadModeHeaderPosition).getEcgDiagramLength() <= 0 ||
                                                    bm93UserEcgHeaderStructure.get(downloadModeHeaderPosition).getEcgDiagramRawDataLength() <= 0) {
                                                HMLogger.writeDetailLogs(cntxt, HMLogger.LoggerFileType.ECGLog, TAG, "onGattCallbackCharacteristicChanged - ECGDiagram", "EcgDiagramLength (" + bm93UserEcgHeaderStructure.get(downloadModeHeaderPosition).getEcgDiagramLength() + ") is not valid", true);
                                                // Fall back to a diagram length of 1
                                                bm93UserEcgHeaderStructure.get(downloadModeHeaderPosition).setEcgDiagramLength(1);
                                            }
                                        }
                                        else
                                            addDownloadData(2, datas, characteristic.getValue()); // Skip the 2-byte packet header
                                        rawDataSegment++;
                                        int rawDataLength = bm93UserEcgHeaderStructure.get(downloadModeHeaderPosition).getEcgDiagramRawDataLength();
                                        // Progress compares buffered bytes with the expected raw
                                        // length; 1500 of 6000 bytes gives 25. A length of 0 or
                                        // less reports 100, which avoids a division by zero.
                                        bm93UserEcgHeaderStructure.get(downloadModeHeaderPosition).setProgress(rawDataLength > 0 ? (datas.size() * 100 / rawDataLength) : 100);
                                        if (ecgDataTransfer != null)
                                            ecgDataTransfer.downloadECGProgress(bm93UserEcgHeaderStructure.get(downloadModeHeaderPosition));
                                        else {
                                            HMLogger.writeDetailLogs(cntxt, HMLogger.LoggerFileType.ECGLog, TAG, "onGattCallbackCharacteristicChanged - ECGDiagram", "ecgDataTransfer is null", true);
                                        }
                                    } else
                                        HMLogger.writeDetailLogs(cntxt, HMLogger.LoggerFileType.ECGLog, TAG + " onGattCallbackCharacteristicChanged - ECGDiagram", "MeasurementId mismatched at index 1:" + bm93UserEcgHeaderStructure.get(downloadModeHeaderPosition).getSequence() + ", downloadModeHeaderPosition:" + downloadModeHeaderPosition, true);
                                }
                                // Once closing is requested or the buffer reaches the expected
                                // length, the data is finalized. Saving and moving on happen only
                                // when not closing. Otherwise the 3 s watchdog waits for more
                                // packets, and if none come it saves whatever arrived.
                                if (closeAllProcess || isBM96ECGRawDataDownloadProperly()) {
                                    stopStartHandlerECGWriteOnDevice(false, true);
                                    checkAndSaveBM96ECGRawData("onGattCallbackCharacteristicChanged", !closeAllProcess);
                                    if (closeAllProcess)
                                        HMLogger.writeDetailLogs(cntxt, HMLogger.LoggerFileType.ECGLog, TAG, "onGattCallbackCharacteristicChanged - ECGDiagram", " closeAllProcess is true", true);
                                } else
                                    stopStartHandlerECGWriteOnDevice(true, true);
                            } catch (Exception ex) {
                                HMLogger.writeErrorLogs(cntxt, HMLogger.LoggerFileType.ECGLog, TAG + " onGattCallbackCharacteristicChanged - " + "ECGDiagram", ex, true);
                            }
                        } else
                            HMLogger.writeDetailLogs(cntxt, HMLogger.LoggerFileType.ECGLog, TAG, "onGattCallbackCharacteristicChanged - " + "ECGDiagram", "No measurement found", true);
                    }
                } else if (characteristic.getValue().length == 2 && ((characteristic.getValue()[0] & 0xf) == 3) && characteristic.getValue()[1] == -1) {
                    HMLogger.writeDetailLogs(cntxt, HMLogger.LoggerFileType.ECGLog, TAG, "onGattCallbackCharacteristicChanged - " + "ECGDiagram", "No ecg raw data found for measurement", true);
                    checkAndSaveBM96ECGRawData("onGattCallbackCharacteristicChanged - no ECG Raw data found", !closeAllProcess);
                } else
                    HMLogger.writeDetailLogs(cntxt, HMLogger.LoggerFileType.ECGLog, TAG + " onGattCallbackCharacteristicChanged - " + "BM96", "byte values less then 3 (size)", true);
            }
        } catch (Exception ex) {
            HMLogger.writeErrorLogs(cntxt, HMLogger.LoggerFileType.ECGLog, TAG + " onGattCallbackCharacteristicChanged ", ex, true);
        }

    }

    /**
     * Steps through the overview types in order: from None it reads User1 if chosen and non-empty,
     * otherwise User2, otherwise it disconnects. After User1 it reads User2 if chosen and
     * non-empty, otherwise it runs the duplicate check. After User2 it always runs the duplicate
     * check. The buffer and segment counter are reset before each step.
     */
    private void checkAndReadBm96ECGMeasurements() {
        if (ecgRecordOverview != null) {
            datas = new ArrayList<>();
            rawDataSegment = 0;
            if (ecgRecordOverview.getCurrentOverViewType() == ECGReadMeasurement.ReadMeasurementType.None) {
                if (((UuidSelectedUser == DownloadUserMode.AllUser.getValue() || UuidSelectedUser == DownloadUserMode.User1.getValue()) && ecgRecordOverview.getAmountOfOverallECGMeasurementsUser1() > 0)) {
                    readBM96EcgMeasurementsRawData(ECGReadMeasurement.ReadMeasurementType.GetAllUser1);
                } else if (((UuidSelectedUser == DownloadUserMode.AllUser.getValue() || UuidSelectedUser == DownloadUserMode.User2.getValue()) && ecgRecordOverview.getAmountOfOverallECGMeasurementsUser2() > 0)) {
                    readBM96EcgMeasurementsRawData(ECGReadMeasurement.ReadMeasurementType.GetAllUser2);
                } else
                    disconnectDevice("checkAndReadBm96ECGMeasurements - no measurements founds after ECGRecordOverview check");
            } else if (ecgRecordOverview.getCurrentOverViewType() == ECGReadMeasurement.ReadMeasurementType.GetAllUser1) {
                if (((UuidSelectedUser == DownloadUserMode.AllUser.getValue() || UuidSelectedUser == DownloadUserMode.User2.getValue()) && ecgRecordOverview.getAmountOfOverallECGMeasurementsUser2() > 0)) {
                    readBM96EcgMeasurementsRawData(ECGReadMeasurement.ReadMeasurementType.GetAllUser2);
                } else
                    checkBm96Duplicate(ECGReadMeasurement.ReadMeasurementType.GetAllUser1);
            } else if (ecgRecordOverview.getCurrentOverViewType() == ECGReadMeasurement.ReadMeasurementType.GetAllUser2) {
                checkBm96Duplicate(ECGReadMeasurement.ReadMeasurementType.GetAllUser2);
            } else {
                disconnectDevice("checkAndReadBm96ECGMeasurements - no current OverView Type founds:" + ecgRecordOverview.getCurrentOverViewType());
            }
        } else {
            disconnectDevice("checkAndReadBm96ECGMeasurements - ecgRecordOverview is null");
        }
    }

    /**
     * Empties the per-pass list and passes the aggregated BM96 entries to the duplicate-check
     * callback. setNonDuplicate is the method here that accepts a filtered header list and starts
     * the raw download.
     */
    private void checkBm96Duplicate(ECGReadMeasurement.ReadMeasurementType readMeasurementType) {
        if (bluetoothLeApi != null) {
            this.bm93UserEcgHeaderStructure = new ArrayList<ECGHeaderStructure>();
            if (bluetoothLeApi.bleECGCallbacks != null) {
                bluetoothLeApi.bleECGCallbacks.onECGDuplicateCheck(bluetoothLeApi.mBluetoothGatt.getDevice(), this.bm93EcgHeaderStructure);
            } else
                HMLogger.writeDetailLogs(cntxt, HMLogger.LoggerFileType.ECGLog, TAG, "checkBm96Duplicate", "readMeasurementType:" + readMeasurementType + " bluetoothLeApi.bleECGCallbacks object is null", true);
        } else
            HMLogger.writeDetailLogs(cntxt, HMLogger.LoggerFileType.ECGLog, TAG, "checkBm96Duplicate", "readMeasurementType:" + readMeasurementType + " bluetoothLeApi object is null", true);
    }

    /**
     * Returns 0 when there is no overview or the type is None. With 0, the completion test on
     * measurement entries passes on the first entry.
     */
    private int getBM96ECGMeasurementCount() {
        int count = 0;
        ECGReadMeasurement.ReadMeasurementType type = ecgRecordOverview != null ? ecgRecordOverview.getCurrentOverViewType() : ECGReadMeasurement.ReadMeasurementType.None;
        if (type == ECGReadMeasurement.ReadMeasurementType.GetAllUser1)
            count = ecgRecordOverview.getAmountOfOverallECGMeasurementsUser1();
        else if (type == ECGReadMeasurement.ReadMeasurementType.GetAllUser2)
            count = ecgRecordOverview.getAmountOfOverallECGMeasurementsUser2();
        return count;
    }

    /**
     * The overview type is set before the command is written, so replies are parsed with the right
     * type. The per-pass and error lists are emptied first, so the count test only sees this
     * user's entries. The write's boolean result is logged.
     */
    private void readBM96EcgMeasurementsRawData(ECGReadMeasurement.ReadMeasurementType measurementType) {
        ecgRecordOverview.setCurrentOverViewType(measurementType);
        datas = new ArrayList<>();
        rawDataSegment = 0;
        bm93UserEcgHeaderStructure = new ArrayList<>();
        bm93UserEcgHeaderStructureError = new ArrayList<>();
        HMLogger.writeDetailLogs(cntxt, HMLogger.LoggerFileType.ECGLog, TAG, "readBM96EcgMeasurementsRawData", "ECGRead Measurement command write on BM96 for (" + measurementType + ") : " + (bluetoothLeApi != null ? bluetoothLeApi.writeDataECG("readBM96EcgMeasurementsRawData", ECGReadMeasurement.getCommand(measurementType)) : "bluetoothLeApi object is null"), true);
    }

    /**
     * Writes the record-overview command only when no overview has been received yet, so repeated
     * blood-pressure timeouts do not ask again. The log text is the write result, or the reason no
     * write happened.
     */
    public void onBM96BPMeasurementReceivedFinished() {
        HMLogger.writeDetailLogs(cntxt, HMLogger.LoggerFileType.ECGLog, TAG, "onBM96BPMeasurementReceivedFinished", "ECGRecord Overview command write on BM96: " + (bluetoothLeApi != null && ecgRecordOverview == null ? bluetoothLeApi.writeDataECG("onBM96BPMeasurementReceivedFinished", ECGRecordOverview.getCommand()) : bluetoothLeApi == null ? "bluetoothLeApi object is null" : ecgRecordOverview != null ? ("ecgRecordOverview:" + ecgRecordOverview.toString()) : ""), true);
    }

    /**
     * Hands the transfer start to BluetoothLeApi. The flag chooses real-time or stored-record
     * transfer there.
     */
    public void startTransferValue(boolean isRealTime) {
        if (bluetoothLeApi != null)
            bluetoothLeApi.startECGDataTransfer(isRealTime, true);
        else
            HMLogger.writeDetailLogs(cntxt, HMLogger.LoggerFileType.ECGLog, TAG, "startTransferValue", "bluetoothLeApi object is null", true);
    }

    /**
     * Lets the UI close its download dialog. The tag only marks the log line written when no
     * receiver is set.
     */
    public void terminateDownloadProcessECGDialog(String logTag) {
        if (ecgDataTransfer != null)
            ecgDataTransfer.terminateDownloadProcessECGDialog();
        else
            HMLogger.writeDetailLogs(cntxt, HMLogger.LoggerFileType.ECGLog, TAG, logTag, "ecg data transfer null", true);
    }

    /**
     * Creates the Handler and Runnable on the first call, then calls itself once to do the real
     * work. Any pending timeout is always removed first, so at most one is queued, and isStart
     * then arms a fresh 3 s timeout. The Runnable keeps the isCallFromECGRawData value from that
     * first call; every call in this class passes true.
     */
    public void stopStartHandlerECGWriteOnDevice(final boolean isStart, final boolean isCallFromECGRawData) {
        if (handlerECGWriteOnDevice != null) {
            handlerECGWriteOnDevice.removeCallbacks(runnableECGWriteOnDevice);
            if (isStart)
                handlerECGWriteOnDevice.postDelayed(runnableECGWriteOnDevice, 3000L);
        } else {
            handlerECGWriteOnDevice = new Handler(cntxt.getMainLooper());
            runnableECGWriteOnDevice = new Runnable() {
                @Override
                public void run() {
                    handlerECGWriteOnDevice.removeCallbacks(runnableECGWriteOnDevice);
                    try {
                        HMLogger.writeDetailLogs(cntxt, HMLogger.LoggerFileType.ECGLog, TAG, " stopStartHandlerECGWriteOnDevice Timeout after 3s", "bluetoothLeApi:" + bluetoothLeApi + ", currentDevice: " + currentDevice + " last attempt " + BluetoothLeApi.attemptForECGRawData, true);
                        if (bluetoothLeApi != null) {
                            BluetoothGatt gatt = bluetoothLeApi.getActiveBluetoothGatt();
                            if (currentDevice == Enumeration.Device.BM93) {
                                // No ECG sequences received
                                // Send the command for the raw data again
                                // (up to 3 tries)
                                if (isCallFromECGRawData && BluetoothLeApi.attemptForECGRawData < 3 && gatt != null) {
                                    BluetoothLeApi.attemptForECGRawData += 1;
                                    HMLogger.writeDetailLogs(cntxt, HMLogger.LoggerFileType.ECGLog, TAG, " ECGWriteOnDevice Timeout after 3s", " is Write data again for ECG raw data attemptForECGRawData : ," + BluetoothLeApi.attemptForECGRawData, true);
                                    getECGRawDataAttempt();
                                } else {
                                    terminateDownloadProcessECGDialog(" stopStartHandlerECGWriteOnDevice");
                                    HMLogger.writeDetailLogs(cntxt, HMLogger.LoggerFileType.ECGLog, TAG, "ECGWriteOnDevice Timeout after 3s", "Disconnect device from runnableECGWriteOnDevice " + disconnectDevice("runnableECGWriteOnDevice"), true);
                                }
                            } else if (currentDevice == Enumeration.Device.BM96) {
                                // BM96 has no retry. It finalizes whatever has arrived and
                                // continues with the next record.
                                checkAndSaveBM96ECGRawData("stopStartHandlerECGWriteOnDevice", true);
                            }
                        }
                    } catch (Exception ex) {
                        HMLogger.writeErrorLogs(cntxt, HMLogger.LoggerFileType.ECGLog, TAG + "ECGWriteOnDevice", ex, true);
                    }
                }
            };
            stopStartHandlerECGWriteOnDevice(isStart, isCallFromECGRawData);
        }
    }

    /**
     * True when the position is a valid index and the buffer holds at least the record's expected
     * raw length, which was set from the first diagram packet.
     */
    private boolean isBM96ECGRawDataDownloadProperly() {
        return downloadModeHeaderPosition < bm93UserEcgHeaderStructure.size() && datas != null && (datas.size() >= bm93UserEcgHeaderStructure.get(downloadModeHeaderPosition).getEcgDiagramRawDataLength());
    }

    /**
     * With saving on and a valid index, a complete buffer is turned into the record's diagram; an
     * incomplete one only produces a detailed log line. The buffer and segment counter are reset
     * in every case. If the record's raw bytes then have the expected length, it is handed over
     * alone and removed, and the index goes back to 0. Otherwise the index moves past the record
     * in download-all mode.
     */
    private void checkAndSaveBM96ECGRawData(String classAndMethodName, boolean doSaveAndCheckNextECGRawData) {
        if ((doSaveAndCheckNextECGRawData) && downloadModeHeaderPosition < bm93UserEcgHeaderStructure.size()) {
            if (isBM96ECGRawDataDownloadProperly())
                ECGDiagram.get(cntxt, bm93UserEcgHeaderStructure.get(downloadModeHeaderPosition), datas);
            else
                HMLogger.writeDetailLogs(cntxt, HMLogger.LoggerFileType.ECGLog, classAndMethodName + " checkAndSaveBM96ECGRawData", "mIsECGDeviceConnected:" + BleConstants.mIsECGDeviceConnected + ", Not stored as final RawData bytes - datas:" + (datas != null ? datas.size() : "is null") + ", rawDataSegment:" + rawDataSegment + ", ECG - DateMeasurement:" + bm93UserEcgHeaderStructure.get(downloadModeHeaderPosition).getDateMeasurement() + ", userMode:" + bm93UserEcgHeaderStructure.get(downloadModeHeaderPosition).getUserMode() + ", Measurement ID:" + bm93UserEcgHeaderStructure.get(downloadModeHeaderPosition).getSequence() + ", Measurement Duration:" + bm93UserEcgHeaderStructure.get(downloadModeHeaderPosition).getDuration() + ", Pulse:" + bm93UserEcgHeaderStructure.get(downloadModeHeaderPosition).getHeartRate() + ", EcgDiagramPoints:" + bm93UserEcgHeaderStructure.get(downloadModeHeaderPosition).getEcgDiagramPoints() + ", EcgDiagramTimeInterval:" + bm93UserEcgHeaderStructure.get(downloadModeHeaderPosition).getEcgDiagramTimeInterval() + ", EcgDiagramLength:" + bm93UserEcgHeaderStructure.get(downloadModeHeaderPosition).getEcgDiagramLength() + ", EcgDiagramRawDataLength:" + bm93UserEcgHeaderStructure.get(downloadModeHeaderPosition).getEcgDiagramRawDataLength(), true);
        } else {
            HMLogger.writeDetailLogs(cntxt, HMLogger.LoggerFileType.ECGLog, TAG, classAndMethodName + " checkAndSaveBM96ECGRawData", "downloadModeHeaderPosition:" + downloadModeHeaderPosition + ", bm93UserEcgHeaderStructure.size:" + bm93UserEcgHeaderStructure.size() + ", rawDataSegment:" + rawDataSegment + ", doSaveAndCheckNextECGRawData:" + doSaveAndCheckNextECGRawData, true);
        }
        datas = new ArrayList<>(); // Reset the datas ArrayList to clear data
        rawDataSegment = 0;
        System.gc();
        if (doSaveAndCheckNextECGRawData) {
            // This branch reads the entry at downloadModeHeaderPosition without a bounds test, so
            // callers reach it only while a record is being processed.
            if (bm93UserEcgHeaderStructure.get(downloadModeHeaderPosition).getEcgRawDatas() != null && bm93UserEcgHeaderStructure.get(downloadModeHeaderPosition).getEcgRawDatas().length == bm93UserEcgHeaderStructure.get(downloadModeHeaderPosition).getEcgDiagramRawDataLength()) {
                if (bluetoothLeApi.bleECGCallbacks != null) {
                    ArrayList<ECGHeaderStructure> list = new ArrayList<>();
                    list.add(bm93UserEcgHeaderStructure.get(downloadModeHeaderPosition));
                    bm93UserEcgHeaderStructure.remove(bm93UserEcgHeaderStructure.get(downloadModeHeaderPosition));
                    bluetoothLeApi.bleECGCallbacks.onECGDeviceTransferFinish((bluetoothLeApi.mBluetoothGatt != null ? bluetoothLeApi.mBluetoothGatt.getDevice() : null), null, list, false);
                    if (ecgDataTransfer != null) {
                        ecgDataTransfer.insertECGDataPosition(downloadModeHeaderPosition);
                    } else {
                        HMLogger.writeDetailLogs(cntxt, HMLogger.LoggerFileType.ECGLog, TAG, classAndMethodName + " checkAndSaveBM96ECGRawData", "ecgDataTransfer is null", true);
                    }
                    downloadModeHeaderPosition = 0;
                } else
                    HMLogger.writeDetailLogs(cntxt, HMLogger.LoggerFileType.ECGLog, TAG, classAndMethodName + " checkAndSaveBM96ECGRawData", "bluetoothLeApi.bleECGCallbacks is null", true);
            } else {
                HMLogger.writeDetailLogs(cntxt, HMLogger.LoggerFileType.ECGLog, TAG, classAndMethodName + " checkAndSaveBM96ECGRawData", "getEcgRawDatas is null or length is not proper", true);
                if (isNeedDownloadAllData)
                    downloadModeHeaderPosition++;
            }

            // The next record is requested only while the device is still connected and
            // download-all is on. A lost connection leads to disconnectDeviceOnly on the API
            // instead.
            if (BleConstants.mIsECGDeviceConnected) {
                if (isNeedDownloadAllData) {
                    if(downloadModeHeaderPosition < bm93UserEcgHeaderStructure.size())
                        getECGRawDataBM96(bm93UserEcgHeaderStructure.get(downloadModeHeaderPosition).getSequence());
                    else
                        HMLogger.writeDetailLogs(cntxt, HMLogger.LoggerFileType.ECGLog, TAG, classAndMethodName + " checkAndSaveBM96ECGRawData", "downloadModeHeaderPosition/bm93UserEcgHeaderStructure: (" + downloadModeHeaderPosition + "/" + bm93UserEcgHeaderStructure.size() + ")", true);
                }
                else
                    HMLogger.writeDetailLogs(cntxt, HMLogger.LoggerFileType.ECGLog, TAG, classAndMethodName + " checkAndSaveBM96ECGRawData", "isNeedDownloadAllData: false", true);
            }
            else {
                HMLogger.writeDetailLogs(cntxt, HMLogger.LoggerFileType.ECGLog, TAG, classAndMethodName + " checkAndSaveBM96ECGRawData", "device is not connected - isNeedDownloadAllData:" + isNeedDownloadAllData, true);
                if (bluetoothLeApi != null)
                    bluetoothLeApi.disconnectDeviceOnly();
                else
                    HMLogger.writeDetailLogs(cntxt, HMLogger.LoggerFileType.ECGLog, TAG, classAndMethodName + " checkAndSaveBM96ECGRawData", "bluetoothLeApi is null, so disconnect method not called", true);
            }
        } else
            HMLogger.writeDetailLogs(cntxt, HMLogger.LoggerFileType.ECGLog, TAG, classAndMethodName + " checkAndSaveBM96ECGRawData", "doSaveAndCheckNextECGRawData: false", true);
    }

    /**
     * Creates the timeout objects on the first call. Later calls cancel the pending timeout, and
     * isStart re-arms it for 3 s. A call with false only cancels, or only creates the objects the
     * first time. On expiry it asks for the BM96 record overview.
     */
    public void stopStartHandlerBM96BloodPressureReceiveTimeOut(final boolean isStart) {
        if (handlerBM96BloodPressureReceiveTimeOut != null) {
            handlerBM96BloodPressureReceiveTimeOut.removeCallbacks(runnableBM96BloodPressureReceiveTimeOut);
        } else {
            handlerBM96BloodPressureReceiveTimeOut = new Handler(cntxt.getMainLooper());
            runnableBM96BloodPressureReceiveTimeOut = new Runnable() {
                @Override
                public void run() {
                    handlerBM96BloodPressureReceiveTimeOut.removeCallbacks(runnableBM96BloodPressureReceiveTimeOut);
                    HMLogger.writeDetailLogs(cntxt, HMLogger.LoggerFileType.ECGLog, TAG, "BM96BloodPressureReceive Timeout after 3s" + (bluetoothLeApi != null ? "" : " - bluetoothLeApi is null"), true);
                    onBM96BPMeasurementReceivedFinished();
                }
            };
        }
        if (isStart)
            handlerBM96BloodPressureReceiveTimeOut.postDelayed(runnableBM96BloodPressureReceiveTimeOut, 3000);
    }

    /**
     * If User2 is chosen (User2 or AllUser), it requests the User2 count and returns the write
     * result. Otherwise, when isNext is true, it sets the mode to User2 before calling
     * checkECGData, so that checkECGData does not send it back here in a loop.
     */
    private boolean checkUse2Count( String className, boolean isNext) {
        if (UuidSelectedUser == DownloadUserMode.User2.getValue() || UuidSelectedUser == DownloadUserMode.AllUser.getValue()) {
            currentRunningMode = DownloadUserMode.User2;
            boolean isWriteOnDevice = bluetoothLeApi.writeDataECG(TAG + " " + className + ", checkUse2Count ", getBM93UserCountWriteBytes(DownloadUserMode.User2), connectionSharedPref.getLong("ECGDelay", 50));
            HMLogger.writeDetailLogs(cntxt, HMLogger.LoggerFileType.ECGLog, TAG + " " + className + ", checkUse2Count ", "isWriteOnDevice:" + isWriteOnDevice, true);
            return isWriteOnDevice;
        } else if (isNext) {
            currentRunningMode = DownloadUserMode.User2;
            return checkECGData(true);
        }
        return false;
    }

    /**
     * Ends a download session rather than closing the link. It resets the retry counter, latch and
     * buffer, merges the per-pass lists into the aggregates, and hands blood pressure and ECG over
     * with the final flag false. It also clears download-all and sends standby when the active
     * device is named BM93. It always returns true.
     */
    public boolean disconnectDevice(String className) {
        BluetoothLeApi.attemptForECGRawData = 0;
        isCallForRealTimeMeasurement = false;
        datas = new ArrayList<>();
        System.gc();
        updateMeasurements();
        HMLogger.writeDetailLogs(cntxt, HMLogger.LoggerFileType.ECGLog, TAG + " from-" + className + ", disconnectDevice ", " bm93HeaderStructures:" + bm93HeaderStructures.size() + ", bm93BPHeaderStructures:" + bm93BPHeaderStructures.size() + ", bm93EcgHeaderStructure:" + bm93EcgHeaderStructure.size() + ", bm93UserHeaderStructures:" + bm93UserHeaderStructures.size() + ", bm93UserBPHeaderStructures:" + bm93UserBPHeaderStructures.size() + ", bm93UserEcgHeaderStructure:" + bm93UserEcgHeaderStructure.size() + (bluetoothLeApi.bleECGCallbacks == null ? ", bluetoothLeApi.bleECGCallbacks is null" : ""), false);
        if (bluetoothLeApi.bleECGCallbacks != null) {
            bluetoothLeApi.bleECGCallbacks.onECGDeviceTransferFinish((bluetoothLeApi.mBluetoothGatt != null ? bluetoothLeApi.mBluetoothGatt.getDevice() : null), bm93BPHeaderStructures, bm93EcgHeaderStructure, false);
        }
        isNeedDownloadAllData = false;
        BluetoothGatt gatt = bluetoothLeApi.getActiveBluetoothGatt();
        if (gatt != null && gatt.getDevice() != null && gatt.getDevice().getName() != null && "BM93".equalsIgnoreCase(gatt.getDevice().getName().trim()))
            bluetoothLeApi.writeDataECG(TAG + "from-" + className + ", disconnectDevice BM93StandByBytes", getBM93StandByBytes(true), false, connectionSharedPref.getLong("ECGDelay", 50), false);
        return true;
    }

    /**
     * Marks the session as closing so incoming packets and the watchdog stop saving. Only BM93
     * receives a standby frame; BM96 just stops.
     */
    public void writeStandByCommandAndCloseProcess() {
        closeAllProcess = true;
        if (currentDevice == Enumeration.Device.BM93)
            bluetoothLeApi.writeDataECG(TAG + "from-" + "writeStandByCommand" + ",  BM93StandByBytes", getBM93StandByBytes(true), false, connectionSharedPref.getLong("ECGDelay", 50), false);
    }

    /**
     * Appends rather than merges, so each call adds the current per-pass lists to the aggregates
     * again. Callers reset the per-pass lists between calls to avoid counting the same entries
     * twice.
     */
    public void updateMeasurements() {
        bm93HeaderStructures.addAll(bm93UserHeaderStructures);
        bm93BPHeaderStructures.addAll(bm93UserBPHeaderStructures);
        bm93EcgHeaderStructure.addAll(bm93UserEcgHeaderStructure);
    }

    /**
     * Merges the previous pass into the aggregates before starting. The per-pass lists are
     * recreated only for User1, so User2 headers are added after the User1 ones. The header range
     * and index are set and header 0 is requested with the ECGDelay; the mode is None while this
     * runs.
     */
    private boolean getHeaderData(DownloadUserMode downloadMode, int userCount) {
        currentRunningMode = DownloadUserMode.None;
        if (userCount > 0) {
            updateMeasurements();
            if (downloadMode != DownloadUserMode.User2) {
                bm93UserHeaderStructures = new ArrayList<>();
                bm93UserEcgHeaderStructure = new ArrayList<>();
                bm93UserBPHeaderStructures = new ArrayList<>();
                bm93UserEcgHeaderStructureError = new ArrayList<>();
                bm93UserBPHeaderStructuresError = new ArrayList<>();
            }
            endPositionInHeader = userCount - 1;
            downloadModeHeaderPosition = 0;
            currentRunningMode = downloadMode;
            return getDownloadHeaderData(0, connectionSharedPref.getLong("ECGDelay", 50));
        }
        return false;
    }

    /**
     * Overload with no delay, used for every header after the first one in a pass.
     */
    private boolean getDownloadHeaderData(int headerSeq) {
        return getDownloadHeaderData(headerSeq, 0L);
    }

    /**
     * Clears the buffer before each request, so bytes from two headers never mix in the 16-byte
     * parse.
     */
    private boolean getDownloadHeaderData(int headerSeq, Long delay) {
        datas.clear();
        return bluetoothLeApi.writeDataECG( "getHeaderData", getDownloadHeader(headerSeq), delay);
    }

    /**
     * The third argument is the segment number, not a time. Segment 1 is written with the ECGDelay
     * and later segments with no delay, so only the first request of a measurement waits.
     */
    public boolean getECGRawData(int headerUser, int headerSeq, int delaySeconds) {
        return getECGRawData(headerUser, headerSeq, delaySeconds, delaySeconds == 1 ? connectionSharedPref.getLong("ECGDelay", 50) : 0L);
    }

    /**
     * Starts the download of the record at the current position from its beginning. For BM93,
     * rawDataSegment is set to 1 just before the request, so segment 1 is requested, and datas and
     * dataECG are cleared. The BM96 branch asks for all diagram data of that record.
     */
    public boolean getECGRawDataByUser() {
        if (bluetoothLeApi != null) {
            BluetoothGatt gatt = bluetoothLeApi.getActiveBluetoothGatt();
            String name = "";
            if (gatt != null && gatt.getDevice() != null && gatt.getDevice().getName() != null)
                name = gatt.getDevice().getName();
            if ("BM93".equalsIgnoreCase(name.trim()) || currentDevice == Enumeration.Device.BM93) {
                rawDataSegment = 1;
                if (datas != null)
                    datas.clear();
                if (dataECG != null)
                    dataECG.clear();
                return getECGRawData(bm93UserEcgHeaderStructure.get(downloadModeHeaderPosition).getUserMode(), bm93UserEcgHeaderStructure.get(downloadModeHeaderPosition).getSequence(), (rawDataSegment == 1 || rawDataSegment >= 33) ? 1 : rawDataSegment);
            } else if ("BM93".equalsIgnoreCase(name.trim()) || currentDevice == Enumeration.Device.BM96)
                return getECGRawDataBM96(bm93UserEcgHeaderStructure.get(downloadModeHeaderPosition).getSequence());
        }
        return false;
    }

    /**
     * Requests the whole diagram for one BM96 record with no delay. On a successful write only
     * pending timeouts are cancelled; the first diagram packet re-arms the watchdog.
     */
    private boolean getECGRawDataBM96(int headerSequence) {
        datas.clear();
        if(bluetoothLeApi == null)
            HMLogger.writeDetailLogs(cntxt, HMLogger.LoggerFileType.ECGLog, TAG, "getECGRawDataBM96", " bluetoothLeApi is null, measurementId:" + headerSequence, true);
        boolean isWriteCommand = bluetoothLeApi != null ? bluetoothLeApi.writeDataECG("getECGRawData", ECGDiagram.getCommand(ECGDiagram.DiagramType.All, headerSequence), 0L, true) : false;
        if (isWriteCommand)
            stopStartHandlerECGWriteOnDevice(false, true);
        return isWriteCommand;
    }

    /**
     * Cancels the watchdog and clears the buffer before writing, so a late timeout or leftover
     * bytes cannot disturb the new segment. Returns false when the API is missing or the write
     * fails.
     */
    public boolean getECGRawData(int headerUser, int headerSeq, int rawDataSegment, Long delay) {
        datas.clear();
        boolean isWriteCommand = false;
        this.stopStartHandlerECGWriteOnDevice(false, true);
        if(bluetoothLeApi == null)
            HMLogger.writeDetailLogs(cntxt, HMLogger.LoggerFileType.ECGLog, TAG, "getECGRawData", " bluetoothLeApi is null, userMode:"+headerUser + ", headerSeq:" + headerSeq + ", rawDataSegment:" + rawDataSegment + ", delay:" + delay, true);
        isWriteCommand = bluetoothLeApi != null ? bluetoothLeApi.writeDataECG("getECGRawData", currentDevice == Enumeration.Device.BM93 ? getECGRawDataByte(headerUser, headerSeq, rawDataSegment) : getECGRawDataByte(headerUser, headerSeq, rawDataSegment), delay, true) : false;
        return isWriteCommand;
    }

    /**
     * Re-requests the segment last asked for, at the current position, through the three-argument
     * overload, so a retry of segment 1 uses the ECGDelay again.
     */
    public void getECGRawDataAttempt() {
        getECGRawData(bm93UserEcgHeaderStructure.get(downloadModeHeaderPosition).getUserMode(), bm93UserEcgHeaderStructure.get(downloadModeHeaderPosition).getSequence(), rawDataSegment);
    }
    /**
     * Headers keep the whole packet; raw BM93 data drops the first 4 bytes of each packet.
     */
    private void addDownloadData(boolean isHeader, ArrayList<Byte> dataList, byte... dataBytes) {
        addDownloadData(isHeader ? 0 : 4, dataList, dataBytes);
    }

    /**
     * Copies bytes from startIndex to the end. A startIndex at or past the length adds nothing,
     * and a null list or null or empty bytes are ignored.
     */
    private void addDownloadData(int startIndex, ArrayList<Byte> dataList, byte... dataBytes) {
        if (dataList != null) {
            if (dataBytes != null && dataBytes.length != 0) {
                for (int index = startIndex; index < dataBytes.length; index++) {
                    dataList.add(dataBytes[index]);
                }
            }
        }
    }

    /**
     * During the User1 pass it moves on to the User2 count. Otherwise, when isNext is set and
     * headers exist, it prepares the raw phase: segment 1, index 0 and a new dataECG. It then
     * sends the headers to the duplicate-check callback. In any other case it ends the session.
     * The result is always true.
     */
    private boolean checkECGData(boolean isNext) {
        if (currentRunningMode == DownloadUserMode.User1)
            checkUse2Count( "checkECGData", true);
        else if (isNext && bm93UserHeaderStructures != null && bm93UserHeaderStructures.size() > 0) {
            datas.clear();
            dataECG = new ArrayList<>();
            downloadModeHeaderPosition = 0;
            rawDataSegment = 1;
            if(bluetoothLeApi.bleECGCallbacks != null)
                bluetoothLeApi.bleECGCallbacks.onECGDuplicateCheck(bluetoothLeApi.mBluetoothGatt.getDevice(), this.bm93UserHeaderStructures);
        } else
            disconnectDevice("checkECGData");
        return true;
    }

    /**
     * BM93 only: sends the download-wait frame with the ECGDelay. For other devices the call does
     * nothing.
     */
    public void downloadWaitingBytes() {
        if (currentDevice == Enumeration.Device.BM93) {
            if (bluetoothLeApi != null) {
                bluetoothLeApi.writeDataECG(TAG + " downloadWaitingBytes", getBM93DownloadFinishedStartWaitingBytes(), false, connectionSharedPref.getLong("ECGDelay", 50), false);
            } else {
                HMLogger.writeDetailLogs(cntxt, HMLogger.LoggerFileType.ECGLog, TAG, "bluetoothLeApi is null", true);
            }
        }
    }

    /**
     * Takes the header list left after the duplicate check and starts the raw download. BM93
     * entries with user mode above 2 are skipped. The rest are sorted: both pressures above 0 go
     * to blood pressure, error flag 1 goes to the error list, and all others are ECG. For BM96
     * every entry is ECG and the aggregate is emptied. Blood pressure is handed over at once, and
     * ECG entries are sorted newest first for the download popup.
     */
    public void setNonDuplicate(Enumeration.Device device, ArrayList<ECGHeaderStructure> headerStructures) {
        closeAllProcess = false;
        bm93UserHeaderStructures = headerStructures;
        if (bm93UserHeaderStructures != null && bm93UserHeaderStructures.size() > 0) {
            if (device == Enumeration.Device.BM93) {
                for (int i = 0; i < bm93UserHeaderStructures.size(); i++) {
                    if (bm93UserHeaderStructures.get(i).getUserMode() > 2) {
                        HMLogger.writeDetailLogs(cntxt, HMLogger.LoggerFileType.ECGLog, TAG, "checkECGData", " bm93UserHeaderStructures index (" + i + ")'s user mode: " + bm93UserHeaderStructures.get(i).getUserMode(), true);
                        continue;
                    }
                    if (bm93UserHeaderStructures.get(i).getSysBP() > 0 && bm93UserHeaderStructures.get(i).getDiaBP() > 0) {
                        bm93UserBPHeaderStructures.add(bm93UserHeaderStructures.get(i));
                    } else if (bm93UserHeaderStructures.get(i).getIsErrorDisplayed() == 1) {  // Measurement flagged as error
                        bm93UserEcgHeaderStructureError.add(bm93UserHeaderStructures.get(i));
                    } else {
                        bm93UserEcgHeaderStructure.add(bm93UserHeaderStructures.get(i));
                    }
                }
            } else {
                bm93UserEcgHeaderStructure.addAll(bm93UserHeaderStructures);  // All user ECG data are stored here
                bm93EcgHeaderStructure = new ArrayList<>();
            }
            HMLogger.writeDetailLogs(cntxt, HMLogger.LoggerFileType.ECGLog, TAG, "checkECGData", " currentRunningMode: " + currentRunningMode.toString() + " bm93UserHeaderStructures (" + bm93UserHeaderStructures.size() + "), bm93UserBPHeaderStructures (" + bm93UserBPHeaderStructures.size() + "), bm93UserBPHeaderStructuresError (" + bm93UserBPHeaderStructuresError.size() + "), bm93UserEcgHeaderStructure (" + bm93UserEcgHeaderStructure.size() + "), bm93UserEcgHeaderStructureError (" + bm93UserEcgHeaderStructureError.size() + ")", false);
            if (bluetoothLeApi.bleECGCallbacks != null) {  // Hand over the blood pressure measurements
                // The final flag true marks this hand-over as an early one in the session. The
                // blood-pressure list is cleared right after, so a later hand-over does not send
                // it again.
                bluetoothLeApi.bleECGCallbacks.onECGDeviceTransferFinish((bluetoothLeApi.mBluetoothGatt != null ? bluetoothLeApi.mBluetoothGatt.getDevice() : null), bm93UserBPHeaderStructures, bm93EcgHeaderStructure, true);
                bm93UserBPHeaderStructures.clear();
            }
            if (bm93UserEcgHeaderStructure.size() > 0) {
                HMLogger.writeDetailLogs(cntxt, HMLogger.LoggerFileType.ECGLog, TAG, "checkECGData", "ECG data count: " + bm93UserEcgHeaderStructure.size() + ", UserMode: " + bm93UserEcgHeaderStructure.get(downloadModeHeaderPosition).getUserMode() + ", Seq: " + bm93UserEcgHeaderStructure.get(downloadModeHeaderPosition).getSequence(), true);
                // Newest measurement first
                Collections.sort(bm93UserEcgHeaderStructure, new Comparator<ECGHeaderStructure>() {
                    public int compare(ECGHeaderStructure o1, ECGHeaderStructure o2) {
                        try {
                            // Sorts by measurement date in descending order. A comparison that
                            // throws, for example on a null date, counts the two entries as equal.
                            return o2.getDateMeasurement().compareTo(o1.getDateMeasurement());
                        } catch (Exception e) {
                            HMLogger.writeDetailLogs(cntxt, HMLogger.LoggerFileType.ECGLog, TAG, "error :" + e.getMessage(), false);
                        }
                        return 0;
                    }
                });
                if(bluetoothLeApi.bleECGCallbacks != null)
                    bluetoothLeApi.bleECGCallbacks.showDownloadECGPopUP(this, false);
            } else {
                // No ECG entries are left after sorting, so the session ends and any
                // blood-pressure data is handed over.
                disconnectDevice("setNonDuplicate");
            }
        } else  // No data received from the device
            disconnectDevice("setNonDuplicate");
    }

    /**
     * Index of the current header or record; the raw phase reads it to pick the measurement being
     * downloaded.
     */
    public int getDownloadModeHeaderPosition() {
        return downloadModeHeaderPosition;
    }

    public boolean isConnectedDevice(Enumeration.Device deviceInfo) {
        return currentDevice == deviceInfo;
    }

    public boolean isNeedDownloadAllData() {
        return isNeedDownloadAllData;
    }

    /**
     * Lets the UI pick which sorted record to download next before calling getECGRawDataByUser.
     */
    public void setDownloadModeHeaderPosition(int position) {
        this.downloadModeHeaderPosition = position;
    }

    /**
     * Also resets isForConnected to false, so setForConnected must be called after this when the
     * real-time view should be shown.
     */
    public void setEcgDataTransfer(ECGDataTransfer ecgDataTransfer) {
        this.ecgDataTransfer = ecgDataTransfer;
        isForConnected = false;
    }

    public void setForConnected(boolean isForConnected) {
        this.isForConnected = isForConnected;
    }

    public void setNeedDownloadAllData(boolean needDownloadAllData) {
        isNeedDownloadAllData = needDownloadAllData;
    }

    /**
     * The numeric values are what UuidSelectedUser stores: User1 = 1, User2 = 2, AllUser = 3, None
     * = 0.
     */
    public enum DownloadUserMode {
        User1(1),
        User2(2),
        AllUser(3),
        None(0);
        int value = 0;

        DownloadUserMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }


    /**
     * Fixed BM93 packet sizes. A header is 1 packet of 16 bytes, a raw segment is 16 packets of 16
     * bytes (256 bytes), and a whole measurement is 8192 bytes, which is 32 segments.
     */
    public enum ECGDevices {
        BM93("BM93", 1, 16, 8192, 4096, 128);
        private String name;
        private int noOfHeaderPkt;
        private int noOfECGPkt;
        private int noOfECGBytes;
        private int ecgCount;
        private int bytesCalculation;

        ECGDevices(String name, int noOfHeaderPkt, int noOfECGPkt, int noOfECGBytes, int
                ecgCount, int bytesCalculation) {
            this.name = name;
            this.noOfHeaderPkt = noOfHeaderPkt;
            this.noOfECGPkt = noOfECGPkt;
            this.noOfECGBytes = noOfECGBytes;
            this.ecgCount = ecgCount;
            this.bytesCalculation = bytesCalculation;
        }

        public int getBytesCalculation() {
            return bytesCalculation;
        }

        public int getEcgCount() {
            return ecgCount;
        }

        public String getName() {
            return name;
        }

        public int getNoOfECGBytes() {
            return noOfECGBytes;
        }

        public int getNoOfECGPkt() {
            return noOfECGPkt;
        }

        public int getNoOfHeaderPkt() {
            return noOfHeaderPkt;
        }
    }
}
