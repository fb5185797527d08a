/*
 * Turns raw notification frames from a Bluetooth LE body scale into typed callbacks, and builds
 * the byte commands that are written back to it. Incoming bytes enter through parseData or
 * parseDataForGS485. These two differ mainly in the header bytes they expect: parseData matches
 * the F-prefixed family and parseDataForGS485 the E-prefixed one. Replies that span several frames
 * are collected in the raw* arrays and in waterByte, and reported once the last frame arrives, so
 * those frames must arrive in order and must not interleave with other multi-part replies. Most
 * frames are answered with send_acknowledgement on BluetoothLeApi. The static get*BytesData
 * builders choose the E- or F-prefixed header from the device name, and their field layouts match
 * the ones the parsers decode.
 */
package com.dalnenor.bleapi;

import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;
import com.dalnenor.bleapi.interfaces.BleScaleCallbacks;
import com.dalnenor.bleapi.interfaces.UpdateContentListener;

import java.util.Arrays;
import java.util.Date;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A utility class containing all the logic to parse the scale data.
 */
public class ScaleUtilities {
    /**
     * Receives every parsed result. Each call site checks it for null first, so a null value
     * silently drops results instead of throwing.
     */
    private BleScaleCallbacks mBleScaleCallbacks;

    /**
     * Used to write commands and acknowledgements, and its mContext supplies the trusted-list
     * context and the main looper. Unlike the two callback fields it is dereferenced without a
     * null check, so it must be non-null before any frame is parsed.
     */
    private BluetoothLeApi mBluetoothLeApi;
    /**
     * Only gets human-readable progress strings for ready and pairing events. It may be null.
     */
    private UpdateContentListener mUpdateContentListener;
    /**
     * Used only as the context argument of HMLogger.writeDetailLogs. It stays null until
     * setMyContext is called, because the constructor never sets it.
     */
    private Context context;

    /**
     * Named slf4j logger that receives the debug traces of every parse and build call; the full
     * frame is logged before any length check.
     */
    private static final Logger log = LoggerFactory.getLogger("api_log");
    private static final String TAG = "ScaleUtilities";

    //For Logging
    private static final boolean DEBUG_MODE = false;

    /**
     * Up to eight user UUIDs, indexed by the 1-based position in a 0x34 list frame minus one. Slot
     * 0 is also overwritten by part 1 of a 0x59 measurement result. Slots are never cleared, so a
     * position that is skipped keeps whatever an earlier list left there.
     */
    private long[] rawListOfUuids = new long[8];
    /**
     * Parallel to rawListOfUuids: the three-character initials of each list position share its
     * index.
     */
    private String[] rawUserListInitials = new String[8];
    /**
     * This and the following 50-slot arrays collect the measurement lists of 0x42 and 0x47 frames
     * at the index derived from each frame's position byte. Slot 0 is reused as scratch space by
     * the single-measurement frames 0x59 and 0x4C, so those frames overwrite the first entry of a
     * list still being gathered.
     */
    private float[] rawBmiArray = new float[50];
    private float[] rawBodyFatArray = new float[50];
    private float[] rawWaterArray = new float[50];
    private float[] rawMuscleArray = new float[50];
    private float[] rawBoneMassArray = new float[50];
    private int[] rawBmrArray = new int[50];
    private int[] rawAmrArray = new int[50];
    /**
     * Holds timestamps as the raw 4-byte second counts from the frames. They are converted to
     * milliseconds by BleUtilities.getTimeStampInMilliSeconds only when a list or result is
     * reported.
     */
    private int[] rawTimeStampArray = new int[50];
    private int[] rawImpedanceArray = new int[50];
    /**
     * Filled only by 0x47 frames, where byte 4 carries the id of each measurement that has no
     * user.
     */
    private int[] rawMeasurementIdArray = new int[50];
    /**
     * Holds weights already divided by 20, so entries are in the unit of the encoders, which
     * multiply kilograms by 20.
     */
    private double[] rawWeightArray = new double[50];
    /**
     * Holds the high byte of the water value. It is carried from the first-part frame (byte 14) to
     * the second-part frame, which supplies the low byte. The field is shared by 0x42, 0x59 and
     * 0x4C, so a second part is combined with whichever first part arrived last.
     */
    private byte waterByte;

    /**
     * The maximum number of users permitted for the device to which it is connected at present.
     */
    private int mMaximumUsers = 0;

    /**
     * Status received with the latest finished measurement.
     */
    private int didFinishMeasurementStatus = 0;

    /**
     * Constructor
     *
     * @param bluetoothLeApi        BluetoothLeApi instance used to write to the scale.
     * @param updateContentListener Callback to ui_controller.
     * @param bleScaleCallbacks     Callback to scale_callback.
     */
    public ScaleUtilities(BluetoothLeApi bluetoothLeApi, UpdateContentListener updateContentListener, BleScaleCallbacks bleScaleCallbacks) {
        // Stores the collaborators only. The detail-log context is set separately by setMyContext.
        mBluetoothLeApi = bluetoothLeApi;
        mBleScaleCallbacks = bleScaleCallbacks;
        this.mUpdateContentListener = updateContentListener;
    }

    /**
     * Parses the raw data received from the scale and converts it into processable
     * information and sends it back to the UI.
     *
     * @param gatt                  BluetoothGatt instance has direct access to the scale characteristics once connected.
     * @param recievedBytes         The specific array of bytes received from the peripheral bluetooth device.
     * @param advertisementTypeByte The advertisement byte of the device.
     */
    public void parseData(BluetoothGatt gatt, byte[] recievedBytes, byte advertisementTypeByte) {

        // Arrays.toString prints signed values, so a header of 0xF7 shows as -9 in this trace.
        log.debug(TAG + " parseData-->recievedData : " + Arrays.toString(recievedBytes) + ", advertisementByte : " + advertisementTypeByte);

        // Reading index 0 means an empty array throws ArrayIndexOutOfBoundsException. A first byte
        // that matches no case is ignored, with no callback and no acknowledgement.
        switch (recievedBytes[0]) {
            case (byte) 0xF6: // interface ready

                log.debug(TAG + " Device Ready!");
                if (mUpdateContentListener != null) {
                    mUpdateContentListener.onUpdateContent("Device Ready!");
                }

                // Java compares the signed byte value here. Byte 2 values 15 to 127, or exactly 6,
                // report a connection. Values 0x80 to 0xFF are negative and never pass the ">= 15"
                // test.
                if ((recievedBytes[2] >= 15) || (recievedBytes[2] == 6)) {
                    // Device is ready
                    if (mBleScaleCallbacks != null) {
                        // Passes the connected device's name and address together with the fixed
                        // status 7 that both parsers use for this event.
                        mBleScaleCallbacks.didConnect(gatt.getDevice().getName(), gatt.getDevice().getAddress(), 7);
                    }
                }

                byte dataWrite[] = null;
                // The pairing request is written only when the advertisement type byte is 4;
                // getAdvertisementByte turns the two characters '0','4' into 4. For any other type
                // the ready frame only produces the notifications above.
                if (advertisementTypeByte == 4) {
                    log.debug(TAG + " Start pairing");
                    if (mUpdateContentListener != null) {
                        mUpdateContentListener.onUpdateContent("Start pairing");
                    }

                    // Device is ready to pair
                    dataWrite = new byte[2];
                    // The two bytes F8 01 are written to the scale. Its answer comes back as a
                    // frame starting with 0xF8, which the next case decodes.
                    dataWrite[0] = (byte) 0xF8;
                    dataWrite[1] = (byte) 0x01;
                    // Every write in this class targets this same pair of fixed UUIDs.
                    mBluetoothLeApi.writeCharacteristics(dataWrite, UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"), UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"));
                }
                break;

            case (byte) 0xF8: // pairing result
                // Pairing counts as successful only if bytes 1 to 3 are exactly FE BB EF. Any
                // other content, including a shorter frame that throws on the index reads, is not
                // treated as success.
                if (recievedBytes[1] == (byte) 0xFE && recievedBytes[2] == (byte) 0xBB && recievedBytes[3] == (byte) 0xEF) {
                    log.debug(TAG + " Pairing Completed Successfully.");
                    if (mBleScaleCallbacks != null) {
                        // Status 11 marks success here and status 12 below marks failure, the same
                        // values parseDataForGS485 uses.
                        mBleScaleCallbacks.pairingCompletedForScale(gatt.getDevice().getName(), gatt.getDevice().getAddress(), 11);
                    }

                    if (mUpdateContentListener != null) {
                        mUpdateContentListener.onUpdateContent("Pairing Completed Successfully.");
                    }

                    // The device is added to the trusted list before the disconnect command is
                    // sent, so it is already recorded when the link drops.
                    BleUtilities.addDeviceToTrustedList(mBluetoothLeApi.mContext, gatt.getDevice().getName(), gatt.getDevice().getAddress());

                    // The header is chosen from the device name by getForceDisconnectBytesData:
                    // one of its five listed names gives EA 02, any other name gives FA 02. A null
                    // name throws NullPointerException there.
                    byte[] forceDisconnectBytesData = getForceDisconnectBytesData(gatt.getDevice().getName());
                    mBluetoothLeApi.writeCharacteristics(forceDisconnectBytesData, UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"), UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"));

                } else {
                    log.debug(TAG + " Pairing Completed Unsuccessfully.");
                    if (mBleScaleCallbacks != null) {
                        // On failure the device is neither added to the trusted list nor
                        // disconnected.
                        mBleScaleCallbacks.pairingCompletedForScale(gatt.getDevice().getName(), gatt.getDevice().getAddress(), 12);
                    }
                    if (mUpdateContentListener != null) {
                        mUpdateContentListener.onUpdateContent("Pairing Completed Unsuccessfully.");
                    }
                }
                break;

            case (byte) 0xFC: // TX power
                if (mBleScaleCallbacks != null) {
                    // Byte 1 is the only payload of a TX power reply. It is converted on its own
                    // and passed through without scaling.
                    mBleScaleCallbacks.didGetTxPower(BleUtilities.convertByteToInt(recievedBytes[1]));
                }
                break;

            case (byte) 0xFE: // advertisement interval
                if (mBleScaleCallbacks != null) {
                    // Byte 1 is the interval value, in whatever unit
                    // getSlowAdvertisementBytesData's adIntervalSeconds writes.
                    mBleScaleCallbacks.didGetSlowAdvertisementInterval(BleUtilities.convertByteToInt(recievedBytes[1]));
                }

                break;

            case (byte) 0xE0: // scale sleep
                // Any non-zero byte 1 counts as true; only 0x00 gives false.
                boolean status = (recievedBytes[1] == 0x00) ? false : true;
                if (mBleScaleCallbacks != null) {
                    mBleScaleCallbacks.didGetScaleSleepWithStatus(status);
                }

                break;

            case (byte) 0xE1: // module version

                // The single byte 1 is decoded as one character in the default charset, then
                // parsed as a number. For example, byte 0x33 becomes "3" and then 3.0. A byte that
                // is not a digit makes Float.parseFloat throw NumberFormatException, which
                // propagates out of parseData.
                String version = new String(new byte[]{recievedBytes[1]});
                if (mBleScaleCallbacks != null) {
                    mBleScaleCallbacks.didGetModuleVersion(Float.parseFloat(version));
                }

                break;

            case (byte) 0xE2: // remote timestamp
                // Bytes 1 to 4 are the scale's clock in seconds, converted by BleUtilities to the
                // milliseconds the callback receives.
                long dateTime = BleUtilities.getTimeStampInMilliSeconds(BleUtilities.convertBytesToInt(Arrays.copyOfRange(recievedBytes, 1, 5)));
                if (mBleScaleCallbacks != null) {
                    mBleScaleCallbacks.didGetRemoteTimeStamp(dateTime);
                }
                break;

            case (byte) 0xF7: // scale RX
                // Byte 1 selects the kind of scale frame. 0xF0 carries replies to commands, and
                // the other values carry data records, most of which this code acknowledges.
                switch (recievedBytes[1]) {
                    case (byte) 0xF0: // response to a command
                        // Byte 2 echoes the command code that the builders put in byte 1 of their
                        // output.
                        switch (recievedBytes[2]) {
                            case 0x30:
                            case 0x31:
                            case 0x32:
                            case 0x40:
                            case 0x43:
                            case 0x44:
                            case 0x48:
                            case 0x49:
                            case 0x4A:
                            case 0x4B:
                            case 0x4D:
                            case 0x4E:
                            case 0x56:
                            case 0x35:

                                if (mBleScaleCallbacks != null) {
                                    // These codes match the builders: 0x30 check user, 0x31
                                    // create, 0x32 delete user, 0x35 update, 0x40 take
                                    // measurement, 0x43 delete measurements, 0x44 set weight, 0x48
                                    // save unknown, 0x49 delete unknown, 0x4A guest, 0x4B assign,
                                    // 0x4D unit, 0x4E thresholds, 0x56 change UUID. Byte 3 is
                                    // forwarded as the result value.
                                    mBleScaleCallbacks.scaleAcknowledgedCommand(BleUtilities.convertByteToInt(recievedBytes[2]), BleUtilities.convertByteToInt(recievedBytes[3]));
                                }
                                break;

                            case 0x33: // number of users
                                // Byte 5 is kept as the maximum user count, because the 0x34 list
                                // frames that complete later report it again.
                                mMaximumUsers = BleUtilities.convertByteToInt(recievedBytes[5]);
                                // When byte 4 is zero the empty list is reported at once with null
                                // arrays and a count of 0. For any other value nothing is reported
                                // here, and the list is reported only when the 0x34 frames
                                // complete it.
                                if (recievedBytes[4] == 0) {
                                    if (mBleScaleCallbacks != null) {

                                        // The context is null if setMyContext was never called; it
                                        // is passed to HMLogger as is.
                                        HMLogger.writeDetailLogs(context, "Detailed Logs : Scale :  parseData : ", "UUID List of users", 0, true);
                                        mBleScaleCallbacks.didGetUUIDsListOfUsers(null, null, 0, mMaximumUsers);
                                    }
                                }
                                break;

                            case 0x36: // user info of initials
                                // Frame layout: byte 3 is the user index, bytes 4 to 6 the
                                // initials, bytes 7 to 9 the birth date, byte 10 the height, and
                                // byte 11 the sex flag plus activity level.
                                final int[] birthDate = new int[3];
                                char[] userInitials = new char[3];
                                int userIndex = BleUtilities.convertByteToInt(recievedBytes[3]);

                                for (int i = 0; i < 3; ++i) {
                                    // Reads bytes 7, 8 and 9 into the three birth-date fields in
                                    // that order.
                                    birthDate[i] = BleUtilities.convertByteToInt(recievedBytes[i + 7]);
                                }

                                // The first birth-date field is stored as an offset from 1900, so
                                // a byte of 90 gives 1990. This reverses the subtraction in
                                // getCreateUserBytesData and getUpdateUserBytesDate.
                                birthDate[0] = 1900 + birthDate[0];
                                int height = BleUtilities.convertByteToInt(recievedBytes[10]);
                                int gender;
                                // The top bit of byte 11 marks 'M'; without it the gender is 'F'.
                                // For example, 0x83 gives 'M' and 0x03 gives 'F'.
                                gender = ((BleUtilities.convertByteToInt(recievedBytes[11]) >= BleUtilities.convertByteToInt((byte) 0x80)) ? 'M' : 'F');
                                int activityLevel;
                                // The activity level is byte 11 without its top bit. Both 0x83 and
                                // 0x03 give 3, the inverse of how the builders add 0x80 for 'M'
                                // and then the activity index.
                                activityLevel = (BleUtilities.convertByteToInt(recievedBytes[11]) >= BleUtilities.convertByteToInt((byte) 0x80)) ? BleUtilities.convertByteToInt(recievedBytes[11]) - BleUtilities.convertByteToInt((byte) 0x80) : BleUtilities.convertByteToInt(recievedBytes[11]);
                                for (int i = 0; i < 3; i++) {
                                    // Each initial is one byte widened to a char, with no charset
                                    // decoding.
                                    userInitials[i] = (char) recievedBytes[i + 4];
                                }

                                String userInitialsString = new String(userInitials);

                                if (mBleScaleCallbacks != null) {
                                    HMLogger.writeDetailLogs(context, "Detailed Logs : Scale : parseData : ", "before call didGetUserInfoOfInitials", 0, true);
                                    // The gender was held in an int only so that the ternary could
                                    // yield 'M' or 'F'; it is narrowed back to char for the
                                    // callback.
                                    mBleScaleCallbacks.didGetUserInfoOfInitials(userInitialsString, birthDate, height, (char) gender, activityLevel, userIndex);
                                }

                                break;

                            case 0x41: // measurements of user
                                // A count of zero in byte 3 is reported as an empty measurement
                                // list with all arrays null. Non-zero counts report nothing here,
                                // and their data arrives as 0x42 frames.
                                if (recievedBytes[3] == 0) {
                                    if (mBleScaleCallbacks != null) {
                                        mBleScaleCallbacks.didGetUserMeasurementsTimeStamps(null, null, null, null, null, null, null, null, null, null, 0);
                                    }
                                }

                                break;

                            case 0x46: // unknown measurement ids
                                // This reply reports the empty unknown-measurement list when byte
                                // 3 equals 1, not 0 as in the 0x41 reply. Any other value leaves
                                // reporting to the 0x47 frames.
                                if (recievedBytes[3] == 1) {
                                    if (mBleScaleCallbacks != null) {
                                        mBleScaleCallbacks.didGetUnknownMeasurementsIDs(null, null, null, null, 0);
                                    }
                                }

                                break;

                            case 0x4F: // scale status
                                // Layout: byte 4 is the unit, bytes 5 and 6 are the lower and
                                // upper thresholds in tenths, byte 7 the maximum measurement
                                // count, bytes 8 to 10 three flags, and byte 11 the battery level.
                                if (recievedBytes.length >= 5) {
                                    // The thresholds are in tenths, so a byte of 25 gives 2.5.
                                    // This is the same scale at which
                                    // getSetReferDefinitionToWeightThresholdBytesData multiplies
                                    // by 10.
                                    float lowerWeight = BleUtilities.convertByteToInt(recievedBytes[5]) / 10.0f;
                                    float upperWeight = BleUtilities.convertByteToInt(recievedBytes[6]) / 10.0f;
                                    float unit = (float) (BleUtilities.convertByteToInt(recievedBytes[4]));
                                    // Here the battery byte is parsed as one ASCII digit, so 0x37
                                    // gives 7.0 and a non-digit throws NumberFormatException.
                                    // parseDataForGS485 instead takes the byte's numeric value.
                                    float batteryLevel = Float.parseFloat(new String(new byte[]{recievedBytes[11]}));
                                    int maxMeasurement = BleUtilities.convertByteToInt(recievedBytes[7]);
                                    // Each of these three flags is true only when its byte is
                                    // exactly 0x00.
                                    boolean meausrementActivated = (recievedBytes[8] == 0x00);
                                    boolean workingMode = (recievedBytes[9] == 0x00);
                                    boolean statusLogging = (recievedBytes[10] == 0x00);

                                    if (mBleScaleCallbacks != null) {
                                        mBleScaleCallbacks.didGetScaleStatusWithBatteryLevel(unit, lowerWeight, upperWeight, maxMeasurement, meausrementActivated, workingMode, statusLogging, batteryLevel);
                                    }
                                }
                                break;

                            case 0x45: // user weight and body fat
                                // Layout: byte 3 is the user index, bytes 4 to 7 the timestamp in
                                // seconds, bytes 8 and 9 the weight times 20, and bytes 10 and 11
                                // the body fat times 10.
                                if (recievedBytes.length >= 5) {
                                    int userIdx = BleUtilities.convertByteToInt(recievedBytes[3]);
                                    long date = BleUtilities.getTimeStampInMilliSeconds(BleUtilities.convertBytesToInt(Arrays.copyOfRange(recievedBytes, 4, 8)));
                                    // The two weight bytes are padded with two zero bytes to form
                                    // a 4-byte int, high byte first, the order
                                    // getSetUserWeightBytesData writes them in. For example, 0x06
                                    // 0x40 is 1600, and 1600 / 20.0 = 80.0.
                                    double weightz = BleUtilities.convertBytesToInt(new byte[]{0x00, 0x00, recievedBytes[8], recievedBytes[9]}) / 20.0;
                                    // The fat value is the high byte times 256 plus the low byte,
                                    // divided by 10. For example, 0x01 0x2C is 300, which gives
                                    // 30.0.
                                    float fatz = (float) ((float) BleUtilities.convertByteToInt(recievedBytes[10]) * 256.0 + (float) BleUtilities.convertByteToInt(recievedBytes[11])) / 10;

                                    if (mBleScaleCallbacks != null) {
                                        mBleScaleCallbacks.didGetUserWithStatus(userIdx, date, weightz, fatz);
                                    }
                                } else if (recievedBytes.length < 5) {
                                    // A frame shorter than five bytes reports only the user index
                                    // (byte 3), with date 0, weight 0.0 and fat 0.0.
                                    int userIdx = BleUtilities.convertByteToInt(recievedBytes[3]);

                                    if (mBleScaleCallbacks != null) {
                                        mBleScaleCallbacks.didGetUserWithStatus(userIdx, 0, 0.0, (float) (0.0));
                                    }
                                }
                                break;
                        }
                        // Ends the 0xF0 reply branch. Command codes not listed above are ignored
                        // without an acknowledgement.
                        break;

                    case 0x34: // user list entry
                        // A list entry needs at least 15 bytes and a position in byte 3 between 1
                        // and 8. Anything else is dropped without storing or acknowledging it.
                        if (recievedBytes.length < 15 || BleUtilities.convertByteToInt(recievedBytes[3]) < 1
                                || BleUtilities.convertByteToInt(recievedBytes[3]) > rawListOfUuids.length) {
                            break;
                        }
                        // Byte 2 is the total number of users in the list; every entry frame
                        // repeats it.
                        final int numberOfUsers = BleUtilities.convertByteToInt(recievedBytes[2]);
                        byte[] rememberedBytes = new byte[8];
                        // Bytes 4 to 11 are the user's 8-byte UUID, converted to a long by
                        // BleUtilities.convertBytesToLong.
                        for (int i = 0; i < 8; i++) {
                            rememberedBytes[i] = recievedBytes[i + 4];
                        }
                        // The 1-based position is turned into a 0-based slot index: position 1
                        // goes to slot 0 and position 8 to slot 7.
                        rawListOfUuids[BleUtilities.convertByteToInt(recievedBytes[3]) - 1] = BleUtilities.convertBytesToLong(rememberedBytes);
                        char[] uInitials = new char[3];

                        for (int i = 0; i < 3; i++) {
                            // Bytes 12 to 14 are the initials, each byte widened to a char.
                            uInitials[i] = (char) recievedBytes[i + 12];
                        }

                        rawUserListInitials[BleUtilities.convertByteToInt(recievedBytes[3]) - 1] = new String(uInitials);
                        // Every accepted entry is acknowledged, including the last one, and the
                        // acknowledgement is sent before the completion check below.
                        mBluetoothLeApi.send_acknowledgement(recievedBytes);

                        // The list is complete when the position equals the total. With a total of
                        // 3, the frame at position 3 copies slots 0 to 2. Since the position was
                        // checked to be at most 8 and equals the total here, the copy never runs
                        // past the 8-slot arrays.
                        if (recievedBytes[2] == recievedBytes[3]) {
                            long[] tempRawUuid = new long[numberOfUsers];
                            String[] tempUserInitials = new String[numberOfUsers];
                            for (int i = 0; i < numberOfUsers; i++) {
                                tempRawUuid[i] = rawListOfUuids[i];
                                tempUserInitials[i] = rawUserListInitials[i];

                            }

                            if (mBleScaleCallbacks != null) {
                                HMLogger.writeDetailLogs(context, "Detailed Logs : Scale :  parseData : ", "UUID List of users, User Initials, count", 0, true);
                                // The maximum user count is the one from the last 0x33 reply, or 0
                                // if none has been parsed on this instance.
                                mBleScaleCallbacks.didGetUUIDsListOfUsers(tempRawUuid, tempUserInitials, numberOfUsers, mMaximumUsers);
                            }

                        }

                        break;

                    case 0x42: // user measurement, sent in two parts
                        // Each measurement takes two frames, so the position in byte 3 may go up
                        // to twice the 50 slots, that is 100. Frames shorter than 15 bytes or
                        // outside 1 to 100 are dropped without an acknowledgement.
                        if (recievedBytes.length < 15 || BleUtilities.convertByteToInt(recievedBytes[3]) < 1
                                || BleUtilities.convertByteToInt(recievedBytes[3]) > rawTimeStampArray.length * 2) {
                            break;
                        }
                        int numberOfMeasurements;
                        float[] tempBmi;
                        float[] tempFat;
                        float[] tempWater;
                        float[] tempMuscle;
                        float[] tempBone;
                        int[] tempBmr;
                        int[] tempAmr;
                        long[] tempTimeStamp;
                        int[] tempImpedance;
                        int[] tempMeasurementId;
                        double[] tempWeight;

                        // An odd position carries the first half of a measurement and an even
                        // position the second half. So positions 1 and 2 form measurement 0, and
                        // positions 3 and 4 form measurement 1.
                        if ((BleUtilities.convertByteToInt(recievedBytes[3]) % 2) == 1) {

                            log.info("Measurement data length : " + recievedBytes.length + "Data : " + buildStringFromBytes(recievedBytes));

                            // Integer division maps an odd position to its slot: 1 goes to 0, 3 to
                            // 1, and 99 to 49.
                            int counter = BleUtilities.convertByteToInt(recievedBytes[3]) / 2;

                            // Bytes 4 to 7 are stored as the raw seconds count and are converted
                            // only when the list is reported.
                            rawTimeStampArray[counter] = BleUtilities.convertBytesToInt(Arrays.copyOfRange(recievedBytes, 4, 8));
                            rawWeightArray[counter] = BleUtilities.convertBytesToInt(new byte[]{0x00, 0x00, recievedBytes[8], recievedBytes[9]}) / 20.0;
                            // The impedance is byte 10 times 256 plus byte 11, kept as a raw
                            // integer. For example, 0x02 0x58 gives 600.
                            rawImpedanceArray[counter] = BleUtilities.convertByteToInt(recievedBytes[10]) * 256 + BleUtilities.convertByteToInt(recievedBytes[11]);
                            // Bytes 12 and 13 are the body fat in tenths, decoded like the fat in
                            // the 0x45 reply.
                            rawBodyFatArray[counter] = (float) ((BleUtilities.convertByteToInt(recievedBytes[12]) * 256 + BleUtilities.convertByteToInt(recievedBytes[13])) / 10.0);
                            // Byte 14 is only the high byte of the water value. It waits in
                            // waterByte until the matching even frame supplies the low byte.
                            waterByte = recievedBytes[14];
                            mBluetoothLeApi.send_acknowledgement(recievedBytes);

                        } else if ((BleUtilities.convertByteToInt(recievedBytes[3]) % 2) == 0) {

                            // An even position maps to the same slot as its odd partner: 2 goes to
                            // 0, 4 to 1, and 100 to 49.
                            int counter = BleUtilities.convertByteToInt(recievedBytes[3]) / 2 - 1;

                            // The water value joins the high byte held from the previous frame
                            // with byte 4. For example, 0x02 and 0x26 give 2*256 + 38 = 550, which
                            // is 55.0.
                            rawWaterArray[counter] = (float) ((waterByte * 256 + BleUtilities.convertByteToInt(recievedBytes[4])) / 10.0);
                            rawMuscleArray[counter] = (float) ((BleUtilities.convertByteToInt(recievedBytes[5]) * 256 + BleUtilities.convertByteToInt(recievedBytes[6])) / 10.0);
                            // Bone mass is divided by 20 rather than 10, so 0x00 0x3C, which is
                            // 60, gives 3.0.
                            rawBoneMassArray[counter] = (float) ((BleUtilities.convertByteToInt(recievedBytes[7]) * 256 + BleUtilities.convertByteToInt(recievedBytes[8])) / 20.0);
                            // BMR and AMR, bytes 9 and 10 and bytes 11 and 12, are kept as raw
                            // 16-bit integers without scaling.
                            rawBmrArray[counter] = BleUtilities.convertByteToInt(recievedBytes[9]) * 256 + BleUtilities.convertByteToInt(recievedBytes[10]);
                            rawAmrArray[counter] = BleUtilities.convertByteToInt(recievedBytes[11]) * 256 + BleUtilities.convertByteToInt(recievedBytes[12]);
                            rawBmiArray[counter] = (float) ((BleUtilities.convertByteToInt(recievedBytes[13]) * 256 + BleUtilities.convertByteToInt(recievedBytes[14])) / 10.0);
                            // Both halves are acknowledged. The first-half acknowledgement was
                            // sent above, before its data could be completed.
                            mBluetoothLeApi.send_acknowledgement(recievedBytes);

                            // A report happens only on an even frame whose position equals the
                            // total, so an odd total never triggers one.
                            if (recievedBytes[2] == recievedBytes[3]) {

                                // The measurement count is half the frame total, so a total of 6
                                // frames gives 3 measurements, taken from slots 0 to 2.
                                numberOfMeasurements = BleUtilities.convertByteToInt(recievedBytes[2]) / 2;

                                tempBmi = new float[numberOfMeasurements];
                                tempFat = new float[numberOfMeasurements];
                                tempWater = new float[numberOfMeasurements];
                                tempMuscle = new float[numberOfMeasurements];
                                tempBone = new float[numberOfMeasurements];
                                tempBmr = new int[numberOfMeasurements];
                                tempAmr = new int[numberOfMeasurements];
                                tempTimeStamp = new long[numberOfMeasurements];
                                tempImpedance = new int[numberOfMeasurements];
                                tempWeight = new double[numberOfMeasurements];

                                for (int i = 0; i < numberOfMeasurements; i++) {
                                    // The timestamps are converted to milliseconds here, at report
                                    // time; all other values are copied as stored.
                                    tempTimeStamp[i] = BleUtilities.getTimeStampInMilliSeconds(rawTimeStampArray[i]);
                                    tempWeight[i] = rawWeightArray[i];
                                    tempImpedance[i] = rawImpedanceArray[i];

                                    tempBmi[i] = rawBmiArray[i];
                                    tempFat[i] = rawBodyFatArray[i];

                                    tempWater[i] = rawWaterArray[i];
                                    tempMuscle[i] = rawMuscleArray[i];
                                    tempBone[i] = rawBoneMassArray[i];

                                    tempBmr[i] = rawBmrArray[i];
                                    tempAmr[i] = rawAmrArray[i];
                                }
                                if (mBleScaleCallbacks != null) {
                                    mBleScaleCallbacks.didGetUserMeasurementsTimeStamps(tempTimeStamp, tempWeight, tempImpedance, tempBmi, tempFat, tempWater, tempMuscle, tempBone, tempBmr, tempAmr, numberOfMeasurements);
                                }

                            }
                        }


                        break;

                    case 0x47: // measurement without user
                        // Each unknown measurement fits in one frame of at least 13 bytes, at a
                        // position from 1 to 50. Other frames are dropped without an
                        // acknowledgement.
                        if (recievedBytes.length < 13 || BleUtilities.convertByteToInt(recievedBytes[3]) < 1
                                || BleUtilities.convertByteToInt(recievedBytes[3]) > rawMeasurementIdArray.length) {
                            break;
                        }
                        // Byte 2 is the total count. The temporary arrays are sized from it on
                        // every frame, but they are filled and reported only on the last one.
                        numberOfMeasurements = BleUtilities.convertByteToInt(recievedBytes[2]);
                        tempTimeStamp = new long[numberOfMeasurements];
                        tempWeight = new double[numberOfMeasurements];
                        tempImpedance = new int[numberOfMeasurements];
                        tempMeasurementId = new int[numberOfMeasurements];

                        // Position 1 maps to slot 0, as in the user list.
                        int j = BleUtilities.convertByteToInt(recievedBytes[3]) - 1;
                        // Byte 4 is the scale's id for the measurement, the value that
                        // getDeleteUnknownMeasurementBytesData and
                        // getAssignMeasurementToUserBytesData later send back.
                        rawMeasurementIdArray[j] = BleUtilities.convertByteToInt(recievedBytes[4]);
                        // Compared with the 0x42 layout, every field here starts one byte later,
                        // because byte 4 holds the id: timestamp in bytes 5 to 8, weight in 9 and
                        // 10, impedance in 11 and 12.
                        rawTimeStampArray[j] = BleUtilities.convertBytesToInt(Arrays.copyOfRange(recievedBytes, 5, 9));
                        rawWeightArray[j] = BleUtilities.convertBytesToInt(new byte[]{0x00, 0x00, recievedBytes[9], recievedBytes[10]}) / 20.0;
                        rawImpedanceArray[j] = BleUtilities.convertByteToInt(recievedBytes[11]) * 256 + BleUtilities.convertByteToInt(recievedBytes[12]);

                        // parseData acknowledges straight away; parseDataForGS485 delays this
                        // acknowledgement by 10 ms.
                        mBluetoothLeApi.send_acknowledgement(recievedBytes);
                        // Reports when the position equals the total, copying slots 0 up to the
                        // total minus one.
                        if (recievedBytes[2] == recievedBytes[3]) {
                            for (int i = 0; i < numberOfMeasurements; i++) {
                                tempTimeStamp[i] = BleUtilities.getTimeStampInMilliSeconds(rawTimeStampArray[i]);
                                tempMeasurementId[i] = rawMeasurementIdArray[i];
                                tempImpedance[i] = rawImpedanceArray[i];
                                tempWeight[i] = rawWeightArray[i];
                            }
                            if (mBleScaleCallbacks != null) {
                                mBleScaleCallbacks.didGetUnknownMeasurementsIDs(tempMeasurementId, tempTimeStamp, tempWeight, tempImpedance, numberOfMeasurements);
                            }

                        }
                        break;


                    case 0x59: // measurement result for a user, sent in three parts
                        // Part 1 of a measurement result carries a status in byte 4 and the user's
                        // UUID in bytes 5 to 12. The UUID goes into slot 0 of the user-list array,
                        // replacing the first list entry.
                        if (recievedBytes[3] == 1) {
                            byte[] tempArray = new byte[8];
                            for (int i = 0; i < 8; i++) {
                                tempArray[i] = recievedBytes[i + 5];
                            }
                            rawListOfUuids[0] = BleUtilities.convertBytesToLong(tempArray);
                            // The status is held until part 3, which reports it together with the
                            // values.
                            didFinishMeasurementStatus = BleUtilities.convertByteToInt(recievedBytes[4]);
                        } else if (recievedBytes[3] == 2) {
                            // Part 2 uses the same layout as the first half of a 0x42 frame, but
                            // always writes to slot 0.
                            rawTimeStampArray[0] = BleUtilities.convertBytesToInt(Arrays.copyOfRange(recievedBytes, 4, 8));
                            rawWeightArray[0] = BleUtilities.convertBytesToInt(new byte[]{0x00, 0x00, recievedBytes[8], recievedBytes[9]}) / 20.0;
                            rawImpedanceArray[0] = BleUtilities.convertByteToInt(recievedBytes[10]) * 256 + BleUtilities.convertByteToInt(recievedBytes[11]);
                            rawBodyFatArray[0] = (float) ((BleUtilities.convertByteToInt(recievedBytes[12]) * 256 + BleUtilities.convertByteToInt(recievedBytes[13])) / 10.0);
                            waterByte = recievedBytes[14];
                        } else if (recievedBytes[3] == 3) {
                            // Here the held high byte goes through convertByteToInt before being
                            // multiplied by 256.
                            rawWaterArray[0] = (float) ((BleUtilities.convertByteToInt(waterByte) * 256 + BleUtilities.convertByteToInt(recievedBytes[4])) / 10.0);
                            rawMuscleArray[0] = (float) ((BleUtilities.convertByteToInt(recievedBytes[5]) * 256 + BleUtilities.convertByteToInt(recievedBytes[6])) / 10.0);
                            rawBoneMassArray[0] = (float) ((BleUtilities.convertByteToInt(recievedBytes[7]) * 256 + BleUtilities.convertByteToInt(recievedBytes[8])) / 20.0);
                            rawBmrArray[0] = BleUtilities.convertByteToInt(recievedBytes[9]) * 256 + BleUtilities.convertByteToInt(recievedBytes[10]);
                            rawAmrArray[0] = BleUtilities.convertByteToInt(recievedBytes[11]) * 256 + BleUtilities.convertByteToInt(recievedBytes[12]);
                            rawBmiArray[0] = (float) ((BleUtilities.convertByteToInt(recievedBytes[13]) * 256 + BleUtilities.convertByteToInt(recievedBytes[14])) / 10.0);


                            // The report is made only after part 3. It combines the UUID and
                            // status from part 1 with the values from parts 2 and 3. If an earlier
                            // part was missed, whatever slot 0 last held is reported.
                            if (mBleScaleCallbacks != null) {
                                long date = BleUtilities.getTimeStampInMilliSeconds(rawTimeStampArray[0]);
                                mBleScaleCallbacks.didFinishMeasurementOnTimestamp(date, rawWeightArray[0], rawImpedanceArray[0], rawBmiArray[0], rawBodyFatArray[0], rawWaterArray[0], rawMuscleArray[0], rawBoneMassArray[0], rawBmrArray[0], rawAmrArray[0], rawListOfUuids[0], didFinishMeasurementStatus);
                            }
                        }

                        // Every 0x59 frame is acknowledged, whatever its part number, even one
                        // that matched none of the three parts.
                        mBluetoothLeApi.send_acknowledgement(recievedBytes);
                        break;

                    case 0x4C: // auto-saved measurement, sent in two parts
                        // An auto-saved measurement fills slot 0 over two parts with the same
                        // layouts as a 0x42 pair. Frames with other part numbers are neither
                        // stored nor acknowledged.
                        if (recievedBytes[3] == 0x01) {
                            rawTimeStampArray[0] = BleUtilities.convertBytesToInt(Arrays.copyOfRange(recievedBytes, 4, 8));
                            rawWeightArray[0] = BleUtilities.convertBytesToInt(new byte[]{0x00, 0x00, recievedBytes[8], recievedBytes[9]}) / 20.0;
                            rawImpedanceArray[0] = BleUtilities.convertByteToInt(recievedBytes[10]) * 256 + BleUtilities.convertByteToInt(recievedBytes[11]);
                            rawBodyFatArray[0] = (float) ((BleUtilities.convertByteToInt(recievedBytes[12]) * 256 + BleUtilities.convertByteToInt(recievedBytes[13])) / 10.0);
                            waterByte = recievedBytes[14];
                            mBluetoothLeApi.send_acknowledgement(recievedBytes);
                        } else if (recievedBytes[3] == 0x02) {
                            rawWaterArray[0] = (float) ((BleUtilities.convertByteToInt(waterByte) * 256 + BleUtilities.convertByteToInt(recievedBytes[4])) / 10.0);
                            rawMuscleArray[0] = (float) ((BleUtilities.convertByteToInt(recievedBytes[5]) * 256 + BleUtilities.convertByteToInt(recievedBytes[6])) / 10.0);
                            rawBoneMassArray[0] = (float) ((BleUtilities.convertByteToInt(recievedBytes[7]) * 256 + BleUtilities.convertByteToInt(recievedBytes[8])) / 20.0);
                            rawBmrArray[0] = BleUtilities.convertByteToInt(recievedBytes[9]) * 256 + BleUtilities.convertByteToInt(recievedBytes[10]);
                            rawAmrArray[0] = BleUtilities.convertByteToInt(recievedBytes[11]) * 256 + BleUtilities.convertByteToInt(recievedBytes[12]);
                            rawBmiArray[0] = (float) ((BleUtilities.convertByteToInt(recievedBytes[13]) * 256 + BleUtilities.convertByteToInt(recievedBytes[14])) / 10.0);
                            mBluetoothLeApi.send_acknowledgement(recievedBytes);


                            if (mBleScaleCallbacks != null) {
                                long date = BleUtilities.getTimeStampInMilliSeconds(rawTimeStampArray[0]);
                                // Unlike 0x59, this report carries no user UUID and no status.
                                mBleScaleCallbacks.didAssignMeasurementFromtimeStamp(date, rawWeightArray[0], rawImpedanceArray[0], rawBmiArray[0], rawBodyFatArray[0], rawWaterArray[0], rawMuscleArray[0], rawBoneMassArray[0], rawBmrArray[0], rawAmrArray[0]);
                            }
                        }
                        break;
                    case 0x58: // live weight

                        // Only a value of exactly 1 in byte 2 marks the reading as stable; every
                        // other value is reported as unstable.
                        boolean unstable = (recievedBytes[2] != 1);
                        // Bytes 3 and 4 are the live weight times 20. For example, 0x06 0x40 is
                        // 1600, which gives 80.0.
                        double weight = (double) (BleUtilities.convertBytesToInt(new byte[]{0x00, 0x00, recievedBytes[3], recievedBytes[4]})) / 20;
                        Log.d(TAG, "Weight->" + weight);

                        if (mBleScaleCallbacks != null) {
                            mBleScaleCallbacks.didGetLiveWeight(weight, unstable);
                        }

                        // The acknowledgement is sent after the callback returns.
                        mBluetoothLeApi.send_acknowledgement(recievedBytes);
                        break;
                }
                break;
        }
    }

    /**
     * Build string from bytes.
     */
    private static String buildStringFromBytes(byte[] data) {
        // Used only for the info log of 0x42 first-half frames.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            // The %X format prints a negative byte as its unsigned value, so (byte) 0xF7 prints as
            // "F7". Every byte is followed by ", ", including the last.
            builder.append(String.format("%X, ", data[i]));
        }
        return builder.toString();
    }

    /**
     * Parses the raw data from the "Obbetia GS485" scale and converts it into processable
     * information and sends it back to the UI.
     *
     * @param gatt                  BluetoothGatt instance has direct access to the scale characteristics once connected.
     * @param recievedBytes         The specific array of bytes received from the peripheral bluetooth device.
     * @param advertisementTypeByte The advertisement byte of the device.
     */
    public void parseDataForGS485(BluetoothGatt gatt, byte[] recievedBytes, byte advertisementTypeByte) {

        // Follows the same frame layouts as parseData, with four differences: E-prefixed headers
        // for the interface frames, a different ready threshold, TX power and interval frames that
        // are ignored, and a battery byte read as a number. Acknowledgements for 0x47 and 0x59
        // frames are also posted with a delay.
        log.debug(TAG + " parseDataForGS485-->recievedData : " + Arrays.toString(recievedBytes) + ", advertisementByte : " + advertisementTypeByte);

        // As in parseData, an empty array throws and unmatched first bytes are ignored.
        switch (recievedBytes[0]) {
            case (byte) 0xE6: // interface ready

                log.debug(TAG + " Device Ready!");
                if (mUpdateContentListener != null) {
                    mUpdateContentListener.onUpdateContent("Device Ready!");
                }

                // The signed byte 2 must be above 25 or exactly 6. Unlike parseData, no pairing
                // request is written when the ready frame arrives.
                if ((recievedBytes[2] > 25) || (recievedBytes[2] == 6)) {
                    // Device is ready
                    if (mBleScaleCallbacks != null) {
                        mBleScaleCallbacks.didConnect(gatt.getDevice().getName(), gatt.getDevice().getAddress(), 7);
                    }

                }


                break;

            case (byte) 0xE8: // pairing result
                // The same FE BB EF success pattern as parseData, only under the 0xE8 header.
                if (recievedBytes[1] == (byte) 0xFE && recievedBytes[2] == (byte) 0xBB && recievedBytes[3] == (byte) 0xEF) {

                    log.debug(TAG + " Pairing Completed Successfully.");
                    if (mBleScaleCallbacks != null) {
                        mBleScaleCallbacks.pairingCompletedForScale(gatt.getDevice().getName(), gatt.getDevice().getAddress(), 11);
                    }

                    if (mUpdateContentListener != null) {
                        mUpdateContentListener.onUpdateContent("Pairing Completed Successfully.");
                    }

                    // As in parseData, the device is added to the trusted list before the
                    // disconnect command is written.
                    BleUtilities.addDeviceToTrustedList(mBluetoothLeApi.mContext, gatt.getDevice().getName(), gatt.getDevice().getAddress());

                    // Devices parsed here normally carry one of the listed names, so the
                    // disconnect command starts with EA. That holds only if the name really
                    // matches.
                    byte[] forceDisconnectBytesData = getForceDisconnectBytesData(gatt.getDevice().getName());
                    mBluetoothLeApi.writeCharacteristics(forceDisconnectBytesData, UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"), UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"));

                } else {
                    log.debug(TAG + " Pairing Completed Unsuccessfully.");
                    if (mBleScaleCallbacks != null) {
                        mBleScaleCallbacks.pairingCompletedForScale(gatt.getDevice().getName(), gatt.getDevice().getAddress(), 12);
                    }


                    if (mUpdateContentListener != null) {
                        mUpdateContentListener.onUpdateContent("Pairing Completed Unsuccessfully.");
                    }
                }
                break;

            // TX power and advertisement interval replies are recognised but produce no callback
            // and no acknowledgement.
            case (byte) 0xEC: // TX power
            case (byte) 0xEE: // advertisement interval
                break;

            case (byte) 0xF0: // scale sleep
                // Matches the F0 header that getScaleSleepStatusBytesData writes for the listed
                // names. Any non-zero byte 1 counts as true.
                boolean status = (recievedBytes[1] == 0x00) ? false : true;
                if (mBleScaleCallbacks != null) {
                    mBleScaleCallbacks.didGetScaleSleepWithStatus(status);
                }

                break;

            case (byte) 0xF1: // module version

                // The same single-character parse as parseData: a non-digit byte throws
                // NumberFormatException.
                String version = new String(new byte[]{recievedBytes[1]});
                if (mBleScaleCallbacks != null) {
                    mBleScaleCallbacks.didGetModuleVersion(Float.parseFloat(version));
                }
                break;

            case (byte) 0xF2: // remote timestamp
                // Bytes 1 to 4 are seconds, converted to milliseconds; the header is F2 here
                // instead of E2.
                long dateTime = BleUtilities.getTimeStampInMilliSeconds(BleUtilities.convertBytesToInt(Arrays.copyOfRange(recievedBytes, 1, 5)));
                if (mBleScaleCallbacks != null) {
                    mBleScaleCallbacks.didGetRemoteTimeStamp(dateTime);
                }
                break;

            case (byte) 0xE7: // scale RX
                // Scale frames arrive under E7 here, the header every command builder uses for the
                // listed names.
                switch (recievedBytes[1]) {
                    case (byte) 0xF0: // response to a command
                        switch (recievedBytes[2]) {
                            case 0x30:
                            case 0x31:
                            case 0x32:
                            case 0x40:
                            case 0x43:
                            case 0x44:
                            case 0x48:
                            case 0x49:
                            case 0x4A:
                            case 0x4B:
                            case 0x4D:
                            case 0x4E:
                            case 0x56:
                            case 0x35:

                                if (mBleScaleCallbacks != null) {
                                    mBleScaleCallbacks.scaleAcknowledgedCommand(BleUtilities.convertByteToInt(recievedBytes[2]), BleUtilities.convertByteToInt(recievedBytes[3]));
                                }
                                break;

                            case 0x33: // number of users

                                // As in parseData, byte 5 is kept for the later 0x34 list
                                // completion.
                                mMaximumUsers = BleUtilities.convertByteToInt(recievedBytes[5]);

                                // Only a zero in byte 4 reports the empty list immediately.
                                if (recievedBytes[4] == 0) {
                                    if (mBleScaleCallbacks != null) {
                                        HMLogger.writeDetailLogs(context, "Detailed Logs : Scale :  parseDataForGS485 : ", "UUID List of users", 0, true);
                                        mBleScaleCallbacks.didGetUUIDsListOfUsers(null, null, 0, mMaximumUsers);
                                    }

                                }

                                break;

                            case 0x36: // user info of initials
                                final int[] birthDate = new int[3];
                                char[] userInitials = new char[3];
                                int userIndex = BleUtilities.convertByteToInt(recievedBytes[3]);

                                for (int i = 0; i < 3; ++i) {
                                    birthDate[i] = BleUtilities.convertByteToInt(recievedBytes[i + 7]);
                                }

                                // Adds 1900 back to the year offset, reversing the subtraction in
                                // the create and update builders.
                                birthDate[0] = 1900 + birthDate[0];
                                int height = BleUtilities.convertByteToInt(recievedBytes[10]);
                                int gender;
                                gender = ((BleUtilities.convertByteToInt(recievedBytes[11]) >= BleUtilities.convertByteToInt((byte) 0x80)) ? 'M' : 'F');
                                int activityLevel;
                                // Strips the 0x80 'M' flag to leave the activity level, so 0x85
                                // gives 5.
                                activityLevel = (BleUtilities.convertByteToInt(recievedBytes[11]) >= BleUtilities.convertByteToInt((byte) 0x80)) ? BleUtilities.convertByteToInt(recievedBytes[11]) - BleUtilities.convertByteToInt((byte) 0x80) : BleUtilities.convertByteToInt(recievedBytes[11]);
                                for (int i = 0; i < 3; i++) {
                                    userInitials[i] = (char) recievedBytes[i + 4];
                                }

                                String userInitialsString = new String(userInitials);

                                if (mBleScaleCallbacks != null) {
                                    HMLogger.writeDetailLogs(context, "Detailed Logs : Scale : parseDataForGS485 : ", "before call didGetUserInfoOfInitials", 0, true);

                                    mBleScaleCallbacks.didGetUserInfoOfInitials(userInitialsString, birthDate, height, (char) gender, activityLevel, userIndex);
                                }

                                break;

                            case 0x41: // measurements of user
                                if (recievedBytes[3] == 0) {
                                    if (mBleScaleCallbacks != null) {
                                        mBleScaleCallbacks.didGetUserMeasurementsTimeStamps(null, null, null, null, null, null, null, null, null, null, 0);
                                    }
                                }

                                break;

                            case 0x46: // unknown measurement ids
                                if (recievedBytes[3] == 1) {
                                    if (mBleScaleCallbacks != null) {
                                        mBleScaleCallbacks.didGetUnknownMeasurementsIDs(null, null, null, null, 0);
                                    }
                                }

                                break;

                            case 0x4F: // scale status
                                if (recievedBytes.length >= 5) {
                                    float lowerWeight = BleUtilities.convertByteToInt(recievedBytes[5]) / 10.0f;
                                    float upperWeight = BleUtilities.convertByteToInt(recievedBytes[6]) / 10.0f;
                                    float unit = (float) (BleUtilities.convertByteToInt(recievedBytes[4]));
                                    // Unlike parseData, the battery byte is taken as its numeric
                                    // value, so 0x37 gives 55.0 and cannot throw.
                                    float batteryLevel = (float) (BleUtilities.convertByteToInt(recievedBytes[11]));
                                    int maxMeasurement = BleUtilities.convertByteToInt(recievedBytes[7]);
                                    boolean meausrementActivated = (recievedBytes[8] == 0x00);
                                    boolean workingMode = (recievedBytes[9] == 0x00);
                                    boolean statusLogging = (recievedBytes[10] == 0x00);

                                    if (mBleScaleCallbacks != null) {
                                        mBleScaleCallbacks.didGetScaleStatusWithBatteryLevel(unit, lowerWeight, upperWeight, maxMeasurement, meausrementActivated, workingMode, statusLogging, batteryLevel);
                                    }
                                }
                                break;

                            case 0x45: // user weight and body fat
                                if (recievedBytes.length >= 5) {
                                    int userIdx = BleUtilities.convertByteToInt(recievedBytes[3]);
                                    long date = BleUtilities.getTimeStampInMilliSeconds(BleUtilities.convertBytesToInt(Arrays.copyOfRange(recievedBytes, 4, 8)));
                                    double weightz = BleUtilities.convertBytesToInt(new byte[]{0x00, 0x00, recievedBytes[8], recievedBytes[9]}) / 20.0;
                                    float fatz = (float) ((float) BleUtilities.convertByteToInt(recievedBytes[10]) * 256.0 + (float) BleUtilities.convertByteToInt(recievedBytes[11])) / 10;
                                    if (mBleScaleCallbacks != null) {
                                        mBleScaleCallbacks.didGetUserWithStatus(userIdx, date, weightz, fatz);
                                    }

                                } else if (recievedBytes.length < 5) {
                                    int userIdx = BleUtilities.convertByteToInt(recievedBytes[3]);

                                    if (mBleScaleCallbacks != null) {
                                        mBleScaleCallbacks.didGetUserWithStatus(userIdx, 0, 0.0, (float) (0.0));
                                    }
                                }
                                break;
                        }
                        break;

                    case 0x34: // user list entry
                        // The same 15-byte and position 1 to 8 checks as parseData; rejected
                        // frames are not acknowledged.
                        if (recievedBytes.length < 15 || BleUtilities.convertByteToInt(recievedBytes[3]) < 1
                                || BleUtilities.convertByteToInt(recievedBytes[3]) > rawListOfUuids.length) {
                            break;
                        }
                        final int usersNumber = BleUtilities.convertByteToInt(recievedBytes[2]);
                        byte[] recivedUsers = new byte[8];
                        for (int i = 0; i < 8; i++) {
                            recivedUsers[i] = recievedBytes[i + 4];
                        }
                        rawListOfUuids[BleUtilities.convertByteToInt(recievedBytes[3]) - 1] = BleUtilities.convertBytesToLong(recivedUsers);
                        char[] uInitials = new char[3];

                        for (int i = 0; i < 3; i++) {
                            uInitials[i] = (char) recievedBytes[i + 12];
                        }

                        rawUserListInitials[BleUtilities.convertByteToInt(recievedBytes[3]) - 1] = new String(uInitials);
                        mBluetoothLeApi.send_acknowledgement(recievedBytes);

                        // Completion copies as many slots as the total. The total equals the
                        // checked position, so it is at most 8.
                        if (recievedBytes[2] == recievedBytes[3]) {
                            long[] tempRawUuid = new long[usersNumber];
                            String[] tempUserInitials = new String[usersNumber];
                            for (int i = 0; i < usersNumber; i++) {
                                tempRawUuid[i] = rawListOfUuids[i];
                                tempUserInitials[i] = rawUserListInitials[i];

                            }
                            if (mBleScaleCallbacks != null) {

                                HMLogger.writeDetailLogs(context, "Detailed Logs : Scale :  parseDataForGS485 : ", "UUID List of users", 0, true);
                                mBleScaleCallbacks.didGetUUIDsListOfUsers(tempRawUuid, tempUserInitials, usersNumber, mMaximumUsers);
                            }

                        }

                        break;

                    case 0x42: // user measurement, sent in two parts
                        if (recievedBytes.length < 15 || BleUtilities.convertByteToInt(recievedBytes[3]) < 1
                                || BleUtilities.convertByteToInt(recievedBytes[3]) > rawTimeStampArray.length * 2) {
                            break;
                        }
                        float[] tempBmi;
                        float[] tempFat;
                        float[] tempWater;
                        float[] tempMuscle;
                        float[] tempBone;
                        int[] tempBmr;
                        int[] tempAmr;
                        long[] tempTimeStamp;
                        int[] tempImpedance;
                        int[] tempMeasurementId;
                        double[] tempWeight;

                        int tempUsers;
                        if ((BleUtilities.convertByteToInt(recievedBytes[3]) % 2) == 1) {

                            Log.d(TAG, "First part message");

                            log.info("Measurement data length : " + recievedBytes.length + "Data : " + buildStringFromBytes(recievedBytes));

                            // The odd position maps to its slot by integer halving: 5 gives 2.
                            int counter = BleUtilities.convertByteToInt(recievedBytes[3]) / 2;

                            rawTimeStampArray[counter] = BleUtilities.convertBytesToInt(Arrays.copyOfRange(recievedBytes, 4, 8));
                            rawWeightArray[counter] = BleUtilities.convertBytesToInt(new byte[]{0x00, 0x00, recievedBytes[8], recievedBytes[9]}) / 20.0;
                            rawImpedanceArray[counter] = BleUtilities.convertByteToInt(recievedBytes[10]) * 256 + BleUtilities.convertByteToInt(recievedBytes[11]);
                            rawBodyFatArray[counter] = (float) ((BleUtilities.convertByteToInt(recievedBytes[12]) * 256 + BleUtilities.convertByteToInt(recievedBytes[13])) / 10.0);
                            waterByte = recievedBytes[14];
                            mBluetoothLeApi.send_acknowledgement(recievedBytes);

                        } else if ((BleUtilities.convertByteToInt(recievedBytes[3]) % 2) == 0) {

                            // The even position maps to its slot by halving and subtracting one: 6
                            // gives 2, the same slot as its odd partner 5.
                            int counter = BleUtilities.convertByteToInt(recievedBytes[3]) / 2 - 1;

                            // Combines the held high byte from the first half with byte 4, scaled
                            // in tenths.
                            rawWaterArray[counter] = (float) ((waterByte * 256 + BleUtilities.convertByteToInt(recievedBytes[4])) / 10.0);
                            rawMuscleArray[counter] = (float) ((BleUtilities.convertByteToInt(recievedBytes[5]) * 256 + BleUtilities.convertByteToInt(recievedBytes[6])) / 10.0);
                            rawBoneMassArray[counter] = (float) ((BleUtilities.convertByteToInt(recievedBytes[7]) * 256 + BleUtilities.convertByteToInt(recievedBytes[8])) / 20.0);
                            rawBmrArray[counter] = BleUtilities.convertByteToInt(recievedBytes[9]) * 256 + BleUtilities.convertByteToInt(recievedBytes[10]);
                            rawAmrArray[counter] = BleUtilities.convertByteToInt(recievedBytes[11]) * 256 + BleUtilities.convertByteToInt(recievedBytes[12]);
                            rawBmiArray[counter] = (float) ((BleUtilities.convertByteToInt(recievedBytes[13]) * 256 + BleUtilities.convertByteToInt(recievedBytes[14])) / 10.0);
                            mBluetoothLeApi.send_acknowledgement(recievedBytes);

                            if (recievedBytes[2] == recievedBytes[3]) {

                                // The reported count is half the frame total, so a total of 4
                                // reports 2 measurements.
                                tempUsers = BleUtilities.convertByteToInt(recievedBytes[2]) / 2;

                                tempBmi = new float[tempUsers];
                                tempFat = new float[tempUsers];
                                tempWater = new float[tempUsers];
                                tempMuscle = new float[tempUsers];
                                tempBone = new float[tempUsers];
                                tempBmr = new int[tempUsers];
                                tempAmr = new int[tempUsers];
                                tempTimeStamp = new long[tempUsers];
                                tempImpedance = new int[tempUsers];
                                tempWeight = new double[tempUsers];

                                for (int i = 0; i < tempUsers; i++) {
                                    tempTimeStamp[i] = BleUtilities.getTimeStampInMilliSeconds(rawTimeStampArray[i]);
                                    tempWeight[i] = rawWeightArray[i];
                                    tempImpedance[i] = rawImpedanceArray[i];

                                    tempBmi[i] = rawBmiArray[i];
                                    tempFat[i] = rawBodyFatArray[i];

                                    tempWater[i] = rawWaterArray[i];
                                    tempMuscle[i] = rawMuscleArray[i];
                                    tempBone[i] = rawBoneMassArray[i];

                                    tempBmr[i] = rawBmrArray[i];
                                    tempAmr[i] = rawAmrArray[i];
                                }
                                if (mBleScaleCallbacks != null) {
                                    mBleScaleCallbacks.didGetUserMeasurementsTimeStamps(tempTimeStamp, tempWeight, tempImpedance, tempBmi, tempFat, tempWater, tempMuscle, tempBone, tempBmr, tempAmr, tempUsers);
                                }

                            }
                        }


                        break;

                    case 0x47: // measurement without user
                        if (recievedBytes.length < 13 || BleUtilities.convertByteToInt(recievedBytes[3]) < 1
                                || BleUtilities.convertByteToInt(recievedBytes[3]) > rawMeasurementIdArray.length) {
                            break;
                        }
                        // tempUsers is reused here as the measurement count from byte 2. It is set
                        // on every frame but used only when the final position arrives.
                        tempUsers = BleUtilities.convertByteToInt(recievedBytes[2]);
                        tempTimeStamp = new long[tempUsers];
                        tempWeight = new double[tempUsers];
                        tempImpedance = new int[tempUsers];
                        tempMeasurementId = new int[tempUsers];

                        int j = BleUtilities.convertByteToInt(recievedBytes[3]) - 1;
                        rawMeasurementIdArray[j] = BleUtilities.convertByteToInt(recievedBytes[4]);
                        rawTimeStampArray[j] = BleUtilities.convertBytesToInt(Arrays.copyOfRange(recievedBytes, 5, 9));
                        rawWeightArray[j] = BleUtilities.convertBytesToInt(new byte[]{0x00, 0x00, recievedBytes[9], recievedBytes[10]}) / 20.0;
                        // Impedance from bytes 11 and 12. These are the last bytes a 13-byte frame
                        // must contain.
                        rawImpedanceArray[j] = BleUtilities.convertByteToInt(recievedBytes[11]) * 256 + BleUtilities.convertByteToInt(recievedBytes[12]);
                        // Acknowledge after a short delay

                        new Handler(mBluetoothLeApi.mContext.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The Runnable holds the same recievedBytes array reference, so
                                // the acknowledgement is built from what that array holds when the
                                // Runnable runs, 10 ms after posting, on the main thread.
                                if (mBluetoothLeApi != null) {
                                    mBluetoothLeApi.send_acknowledgement(recievedBytes);
                                }
                            }
                        }, 10);

                        // postDelayed only queues the acknowledgement, so for the last frame the
                        // callback below runs before that acknowledgement is sent.
                        if (recievedBytes[2] == recievedBytes[3]) {
                            for (int i = 0; i < tempUsers; i++) {
                                tempTimeStamp[i] = BleUtilities.getTimeStampInMilliSeconds(rawTimeStampArray[i]);
                                tempMeasurementId[i] = rawMeasurementIdArray[i];
                                tempImpedance[i] = rawImpedanceArray[i];
                                tempWeight[i] = rawWeightArray[i];
                            }

                            if (mBleScaleCallbacks != null) {
                                mBleScaleCallbacks.didGetUnknownMeasurementsIDs(tempMeasurementId, tempTimeStamp, tempWeight, tempImpedance, tempUsers);
                            }
                        }
                        break;


                    case 0x59: // measurement result for a user, sent in three parts
                        if (recievedBytes[3] == 1) {
                            byte[] tempArray = new byte[8];
                            for (int i = 0; i < 8; i++) {
                                tempArray[i] = recievedBytes[i + 5];
                            }
                            // Part 1 overwrites user-list slot 0 with the measured user's UUID;
                            // part 3 reports it.
                            rawListOfUuids[0] = BleUtilities.convertBytesToLong(tempArray);
                            didFinishMeasurementStatus = BleUtilities.convertByteToInt(recievedBytes[4]);
                        } else if (recievedBytes[3] == 2) {
                            rawTimeStampArray[0] = BleUtilities.convertBytesToInt(Arrays.copyOfRange(recievedBytes, 4, 8));
                            rawWeightArray[0] = BleUtilities.convertBytesToInt(new byte[]{0x00, 0x00, recievedBytes[8], recievedBytes[9]}) / 20.0;
                            rawImpedanceArray[0] = BleUtilities.convertByteToInt(recievedBytes[10]) * 256 + BleUtilities.convertByteToInt(recievedBytes[11]);
                            rawBodyFatArray[0] = (float) ((BleUtilities.convertByteToInt(recievedBytes[12]) * 256 + BleUtilities.convertByteToInt(recievedBytes[13])) / 10.0);
                            waterByte = recievedBytes[14];
                        } else if (recievedBytes[3] == 3) {
                            // Part 3 joins the high byte held from part 2 with byte 4 to form the
                            // water value.
                            rawWaterArray[0] = (float) ((BleUtilities.convertByteToInt(waterByte) * 256 + BleUtilities.convertByteToInt(recievedBytes[4])) / 10.0);
                            rawMuscleArray[0] = (float) ((BleUtilities.convertByteToInt(recievedBytes[5]) * 256 + BleUtilities.convertByteToInt(recievedBytes[6])) / 10.0);
                            rawBoneMassArray[0] = (float) ((BleUtilities.convertByteToInt(recievedBytes[7]) * 256 + BleUtilities.convertByteToInt(recievedBytes[8])) / 20.0);
                            rawBmrArray[0] = BleUtilities.convertByteToInt(recievedBytes[9]) * 256 + BleUtilities.convertByteToInt(recievedBytes[10]);
                            rawAmrArray[0] = BleUtilities.convertByteToInt(recievedBytes[11]) * 256 + BleUtilities.convertByteToInt(recievedBytes[12]);
                            rawBmiArray[0] = (float) ((BleUtilities.convertByteToInt(recievedBytes[13]) * 256 + BleUtilities.convertByteToInt(recievedBytes[14])) / 10.0);


                            // Part 3 reports everything held in slot 0, together with the status
                            // from part 1.
                            if (mBleScaleCallbacks != null) {

                                long date = BleUtilities.getTimeStampInMilliSeconds(rawTimeStampArray[0]);
                                mBleScaleCallbacks.didFinishMeasurementOnTimestamp(date, rawWeightArray[0], rawImpedanceArray[0], rawBmiArray[0], rawBodyFatArray[0], rawWaterArray[0], rawMuscleArray[0], rawBoneMassArray[0], rawBmrArray[0], rawAmrArray[0], rawListOfUuids[0], didFinishMeasurementStatus);
                            }
                        }

                        // Acknowledge after a short delay
                        new Handler(mBluetoothLeApi.mContext.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // Every 0x59 frame is acknowledged 10 ms later on the main looper,
                                // including frames whose part number matched nothing.
                                if (mBluetoothLeApi != null) {
                                    mBluetoothLeApi.send_acknowledgement(recievedBytes);
                                }
                            }
                        }, 10);
                        break;

                    case 0x4C: // auto-saved measurement, sent in two parts
                        // Logs the signed values of bytes 1 and 3 to trace which part arrived.
                        Log.d(TAG, "recievedData[1] : " + recievedBytes[1] + " : recievedData[3] : " + recievedBytes[3]);
                        // Part 1 fills the first half of slot 0 and part 2 completes it. Both are
                        // acknowledged immediately, unlike the delayed 0x47 and 0x59
                        // acknowledgements.
                        if (recievedBytes[3] == 0x01) {
                            rawTimeStampArray[0] = BleUtilities.convertBytesToInt(Arrays.copyOfRange(recievedBytes, 4, 8));
                            rawWeightArray[0] = BleUtilities.convertBytesToInt(new byte[]{0x00, 0x00, recievedBytes[8], recievedBytes[9]}) / 20.0;
                            rawImpedanceArray[0] = BleUtilities.convertByteToInt(recievedBytes[10]) * 256 + BleUtilities.convertByteToInt(recievedBytes[11]);
                            rawBodyFatArray[0] = (float) ((BleUtilities.convertByteToInt(recievedBytes[12]) * 256 + BleUtilities.convertByteToInt(recievedBytes[13])) / 10.0);
                            waterByte = recievedBytes[14];
                            mBluetoothLeApi.send_acknowledgement(recievedBytes);
                        } else if (recievedBytes[3] == 0x02) {
                            rawWaterArray[0] = (float) ((BleUtilities.convertByteToInt(waterByte) * 256 + BleUtilities.convertByteToInt(recievedBytes[4])) / 10.0);
                            rawMuscleArray[0] = (float) ((BleUtilities.convertByteToInt(recievedBytes[5]) * 256 + BleUtilities.convertByteToInt(recievedBytes[6])) / 10.0);
                            rawBoneMassArray[0] = (float) ((BleUtilities.convertByteToInt(recievedBytes[7]) * 256 + BleUtilities.convertByteToInt(recievedBytes[8])) / 20.0);
                            rawBmrArray[0] = BleUtilities.convertByteToInt(recievedBytes[9]) * 256 + BleUtilities.convertByteToInt(recievedBytes[10]);
                            rawAmrArray[0] = BleUtilities.convertByteToInt(recievedBytes[11]) * 256 + BleUtilities.convertByteToInt(recievedBytes[12]);
                            rawBmiArray[0] = (float) ((BleUtilities.convertByteToInt(recievedBytes[13]) * 256 + BleUtilities.convertByteToInt(recievedBytes[14])) / 10.0);
                            mBluetoothLeApi.send_acknowledgement(recievedBytes);

                            if (mBleScaleCallbacks != null) {

                                long date = BleUtilities.getTimeStampInMilliSeconds(rawTimeStampArray[0]);
                                mBleScaleCallbacks.didAssignMeasurementFromtimeStamp(date, rawWeightArray[0], rawImpedanceArray[0], rawBmiArray[0], rawBodyFatArray[0], rawWaterArray[0], rawMuscleArray[0], rawBoneMassArray[0], rawBmrArray[0], rawAmrArray[0]);
                            }
                        }
                        break;


                    case 0x58: // live weight

                        // Byte 2 equal to 1 means stable; any other value is reported as unstable.
                        boolean unstable = (recievedBytes[2] != 1);
                        // Bytes 3 and 4 are the weight times 20, with the high byte first.
                        double weight = (double) (BleUtilities.convertBytesToInt(new byte[]{0x00, 0x00, recievedBytes[3], recievedBytes[4]})) / 20;
                        Log.d(TAG, "Weight->" + weight);

                        if (mBleScaleCallbacks != null) {
                            mBleScaleCallbacks.didGetLiveWeight(weight, unstable);
                        }

                        // Live-weight frames are acknowledged immediately after the callback.
                        mBluetoothLeApi.send_acknowledgement(recievedBytes);
                        break;
                }
                break;
        }
    }


    /**
     * Gets the advertisement byte from the 2 bytes. Just a simple byte conversion logic.
     */
    public static byte getAdvertisementByte(char charA, char charB) {

        // Converts two hexadecimal characters into one byte value, with the first character as the
        // high nibble. For example, "0" and "4" give 4, the value parseData tests before it sends
        // the pairing request.
        log.debug(TAG + " getAdvertisementByte-->firstCharacter : " + charA + ", secondCharacter : " + charB);

        byte[] bytes = new byte[2];
        // The cast keeps only the low 8 bits of each char.
        bytes[0] = (byte) charA;
        bytes[1] = (byte) charB;
        byte advertisementTypeByte = 0x00;

        for (int i = 0; i < bytes.length; i++) {
            // Digits '0' to '9' become 0 to 9.
            if (bytes[i] >= 0x30 && bytes[i] <= 0x39) {
                bytes[i] -= 0x30;
            } else if (bytes[i] >= 0x41 && bytes[i] <= 0x46) {
                bytes[i] -= 0x41;
                bytes[i] += 0x0a;
            } else if (bytes[i] >= 0x61 && bytes[i] <= 0x66) {
                bytes[i] -= 0x61;
                bytes[i] += 0x0a;
            }
        }

        // The compound assignment narrows the result back to byte. For example, 'A' and '3' give
        // 10*16 + 3 = 163, which is stored as the byte 0xA3 (-93).
        advertisementTypeByte += bytes[0] * 0x10;
        advertisementTypeByte += bytes[1];
        return advertisementTypeByte;

    }

    /**
     * Gets the byte array to request the list of users stored on the scale.
     */
    public static byte[] getUserListBytesData(String deviceName) {
        log.debug(TAG + " getUserListBytesData");

        // All the builders share the same choice of header: the five listed names, matched
        // case-insensitively, get the E7 header and any other name gets F7. The check calls
        // equalsIgnoreCase on deviceName, so a null name throws NullPointerException.
        byte[] dataToSend = new byte[2];
        if (deviceName.equalsIgnoreCase("Obbetia GS485") || deviceName.equalsIgnoreCase("SANITAS SBF70")
                || deviceName.equalsIgnoreCase("Obbetia BF710")|| deviceName.equalsIgnoreCase("BF713")|| deviceName.equalsIgnoreCase("BF700")) {
            dataToSend[0] = (byte) 0xE7;
            // Command 0x33 is answered by the F0/0x33 reply, which sets the maximum user count,
            // and then by the 0x34 list entries that the parsers collect.
            dataToSend[1] = (byte) 0x33;
        } else {
            dataToSend[0] = (byte) 0xF7;
            dataToSend[1] = (byte) 0x33;
        }

        return dataToSend;
    }

    /**
     * Gets the byte array to request the scale status for a user.
     */
    public static byte[] getScaleStatusForUserBytesData(long rawUuid, String deviceName) {
        log.debug(TAG + " getScaleStatusForUserBytesData-->uuid : " + rawUuid);
        // Layout: header and command in bytes 0 and 1, then the user's UUID in bytes 2 to 9. The
        // reply is the 0x4F status frame.
        byte[] dataToSend = new byte[10];
        if (deviceName.equalsIgnoreCase("Obbetia GS485") || deviceName.equalsIgnoreCase("SANITAS SBF70")
                || deviceName.equalsIgnoreCase("Obbetia BF710")|| deviceName.equalsIgnoreCase("BF713")|| deviceName.equalsIgnoreCase("BF700")) {
            dataToSend[0] = (byte) 0xE7;
            dataToSend[1] = (byte) 0x4F;
        } else {
            dataToSend[0] = (byte) 0xF7;
            dataToSend[1] = (byte) 0x4F;
        }


        // Only the first 8 bytes returned by convertLongToBytes are copied into bytes 2 to 9.
        byte[] uuid = BleUtilities.convertLongToBytes(rawUuid);
        for (int i = 0; i < 8; i++) {
            dataToSend[i + 2] = uuid[i];
        }
        return dataToSend;
    }


    /**
     * Gets the byte array to query the TX power of the scale.
     */
    public static byte[] getTxPowerBytesData(String deviceName) {
        log.debug(TAG + " getTxPowerBytesData");
        // The EC or FC header is followed by 02, the same second byte the other plain query
        // builders use.
        byte[] dataToSend = new byte[2];
        if (deviceName.equalsIgnoreCase("Obbetia GS485") || deviceName.equalsIgnoreCase("SANITAS SBF70")
                || deviceName.equalsIgnoreCase("Obbetia BF710")|| deviceName.equalsIgnoreCase("BF713")|| deviceName.equalsIgnoreCase("BF700")) {
            dataToSend[0] = (byte) 0xEC;
            dataToSend[1] = (byte) 0x02;
        } else {
            dataToSend[0] = (byte) 0xFC;
            dataToSend[1] = (byte) 0x02;
        }
        return dataToSend;
    }

    /**
     * Gets the byte array to set or query the advertisement interval of the scale.
     */
    public static byte[] getSlowAdvertisementBytesData(boolean isSet, int adIntervalSeconds, String deviceName) {
        log.debug(TAG + " getSlowAdvertisementBytesData-->isSet : " + isSet + ", interval : " + adIntervalSeconds);

        byte[] dataToSend = new byte[2];
        // When isSet is true the interval goes into byte 1 under the ED or FD header. Otherwise
        // the query header EE or FE is used with 02 in byte 1.
        if (isSet) {
            if (deviceName.equalsIgnoreCase("Obbetia GS485") || deviceName.equalsIgnoreCase("SANITAS SBF70")
                    || deviceName.equalsIgnoreCase("Obbetia BF710")|| deviceName.equalsIgnoreCase("BF713")|| deviceName.equalsIgnoreCase("BF700")) {

                dataToSend[0] = (byte) 0xED;
                // The cast keeps only the low 8 bits, so 300 seconds would be sent as 44.
                dataToSend[1] = (byte) adIntervalSeconds;

            } else {
                dataToSend[0] = (byte) 0xFD;
                dataToSend[1] = (byte) adIntervalSeconds;
            }
        } else {
            if (deviceName.equalsIgnoreCase("Obbetia GS485") || deviceName.equalsIgnoreCase("SANITAS SBF70")
                    || deviceName.equalsIgnoreCase("Obbetia BF710")|| deviceName.equalsIgnoreCase("BF713")|| deviceName.equalsIgnoreCase("BF700")) {

                dataToSend[0] = (byte) 0xEE;
                dataToSend[1] = (byte) 0x02;

            } else {
                dataToSend[0] = (byte) 0xFE;
                dataToSend[1] = (byte) 0x02;
            }

        }
        return dataToSend;
    }


    /**
     * Gets the byte array to the check if a particular user is on the device.
     */
    public static byte[] getCheckUserExistsBytesData(long rawUuid, String deviceName) {
        log.debug(TAG + " getCheckUserExistsBytesData-->uuid : " + rawUuid);
        // Checks one user by UUID with command 0x30. The scale's answer arrives as an F0 reply for
        // 0x30 and goes to scaleAcknowledgedCommand.
        byte[] dataToSend = new byte[10];
        if (deviceName.equalsIgnoreCase("Obbetia GS485") || deviceName.equalsIgnoreCase("SANITAS SBF70")
                || deviceName.equalsIgnoreCase("Obbetia BF710")|| deviceName.equalsIgnoreCase("BF713")|| deviceName.equalsIgnoreCase("BF700")) {
            dataToSend[0] = (byte) 0xE7;
            dataToSend[1] = (byte) 0x30;
        } else {
            dataToSend[0] = (byte) 0xF7;
            dataToSend[1] = (byte) 0x30;
        }

        byte[] uuid = BleUtilities.convertLongToBytes(rawUuid);
        for (int i = 0; i < 8; i++) {
            dataToSend[i + 2] = uuid[i];
        }
        return dataToSend;
    }


    /**
     * Gets the byte_array to the create a user on the scale.
     */
    public static byte[] getCreateUserBytesData(long rawUuid, String userInitials, int[] birthDate, int bodyHeight, char sex, int loyalityIndex, String deviceName) {
        log.debug(TAG + " getCreateUserBytesData-->uuid : " + rawUuid + ", initial : " + userInitials + ", birthDate : " + Arrays.toString(birthDate) + ", height : " + bodyHeight + ", gender : " + sex + ", activityIndex : " + loyalityIndex);
        // Layout: bytes 0 and 1 the header, 2 to 9 the UUID, 10 to 12 the initials, 13 to 15 the
        // birth date, 16 the height, and 17 the sex flag plus activity index.
        byte[] toSend = new byte[18];
        byte[] uuid = BleUtilities.convertLongToBytes(rawUuid);
        byte sexAndTime = 0x00;
        // The byte compound assignment adds 0x80 for 'M' only. Any other char, not just 'F',
        // leaves the top bit clear.
        sexAndTime += (sex == 'M') ? 0x80 : 0x00;
        // The activity index is added to the low bits, so 'M' with index 3 gives 0x83, which the
        // 0x36 parser splits back into 'M' and 3.
        sexAndTime += loyalityIndex;
        char[] ibytes = userInitials.toCharArray();

        if (deviceName.equalsIgnoreCase("Obbetia GS485") || deviceName.equalsIgnoreCase("SANITAS SBF70")
                || deviceName.equalsIgnoreCase("Obbetia BF710")|| deviceName.equalsIgnoreCase("BF713")|| deviceName.equalsIgnoreCase("BF700")) {
            toSend[0] = (byte) 0xE7;
            toSend[1] = (byte) 0x31;
        } else {
            toSend[0] = (byte) 0xF7;
            toSend[1] = (byte) 0x31;
        }

        for (int i = 0; i < 8; i++) {
            toSend[i + 2] = uuid[i];
        }
        // Every character of the initials is written starting at byte 10. Fewer than three leave
        // zero bytes. Characters 4 to 6 land in bytes 13 to 15 and are then overwritten by the
        // birth date. More than eight run past the 18-byte array and throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < ibytes.length; i++) {
            toSend[i + 10] = (byte) ibytes[i];
        }
        // This subtracts 1900 inside the caller's own array, so the caller's birthDate[0] changes.
        // For example, 1990 becomes 90, and the same array passed in a second time would be
        // reduced again.
        birthDate[0] = birthDate[0] - 1900;
        for (int i = 0; i < 3; i++) {
            toSend[i + 13] = (byte) birthDate[i];
        }
        // Height, like each birth-date field, is cast to a byte, keeping only its low 8 bits.
        toSend[16] = (byte) bodyHeight;
        toSend[17] = sexAndTime;
        return toSend;
    }


    /**
     * Gets the byte array to delete a particular user from the scale.
     */
    public static byte[] getDeleteUserBytesData(long rawUuid, String deviceName) {
        log.debug(TAG + " getDeleteUserBytesData-->uuid : " + rawUuid);
        // Deletes the user with this UUID using command 0x32; the result comes back as an F0 reply
        // for 0x32.
        byte[] dataToSend = new byte[10];
        byte[] uuid = BleUtilities.convertLongToBytes(rawUuid);

        if (deviceName.equalsIgnoreCase("Obbetia GS485") || deviceName.equalsIgnoreCase("SANITAS SBF70")
                || deviceName.equalsIgnoreCase("Obbetia BF710")|| deviceName.equalsIgnoreCase("BF713")|| deviceName.equalsIgnoreCase("BF700")) {
            dataToSend[0] = (byte) 0xE7;
            dataToSend[1] = (byte) 0x32;
        } else {
            dataToSend[0] = (byte) 0xF7;
            dataToSend[1] = (byte) 0x32;
        }

        for (int i = 0; i < 8; i++) {
            dataToSend[i + 2] = uuid[i];
        }
        return dataToSend;
    }

    /**
     * Gets the byte array to perform a measurement for a user on the scale.
     */
    public static byte[] getTakeUserMeasurementBytesData(long rawUuid, String deviceName) {
        log.debug(TAG + " getTakeUserMeasurementBytesData-->uuid : " + rawUuid);
        // Command 0x40 starts a measurement for the UUID. The result can arrive as the three-part
        // 0x59 frames.
        byte[] dataToSend = new byte[10];
        byte[] uuid = BleUtilities.convertLongToBytes(rawUuid);

        if (deviceName.equalsIgnoreCase("Obbetia GS485") || deviceName.equalsIgnoreCase("SANITAS SBF70")
                || deviceName.equalsIgnoreCase("Obbetia BF710")|| deviceName.equalsIgnoreCase("BF713")|| deviceName.equalsIgnoreCase("BF700")) {
            dataToSend[0] = (byte) 0xE7;
            dataToSend[1] = (byte) 0x40;
        } else {
            dataToSend[0] = (byte) 0xF7;
            dataToSend[1] = (byte) 0x40;
        }

        for (int i = 0; i < 8; i++) {
            dataToSend[i + 2] = uuid[i];
        }
        return dataToSend;
    }


    /**
     * Gets the byte array to fetch all the measurements to a particular UUID on the scale.
     */
    public static byte[] getUserMeasurementsBytesData(long rawUuid, String deviceName) {
        log.debug(TAG + " getUserMeasurementsBytesData-->uuid : " + rawUuid);
        // Command 0x41 requests the stored measurements. An empty list comes back as the 0x41
        // reply with count 0; data arrives as pairs of 0x42 frames.
        byte[] dataToSend = new byte[10];
        byte[] uuid = BleUtilities.convertLongToBytes(rawUuid);

        if (deviceName.equalsIgnoreCase("Obbetia GS485") || deviceName.equalsIgnoreCase("SANITAS SBF70")
                || deviceName.equalsIgnoreCase("Obbetia BF710")|| deviceName.equalsIgnoreCase("BF713")|| deviceName.equalsIgnoreCase("BF700")) {
            dataToSend[0] = (byte) 0xE7;
            dataToSend[1] = (byte) 0x41;
        } else {
            dataToSend[0] = (byte) 0xF7;
            dataToSend[1] = (byte) 0x41;
        }


        for (int i = 0; i < 8; i++) {
            dataToSend[i + 2] = uuid[i];
        }
        return dataToSend;
    }


    /**
     * Gets the byte array to delete all the measurements of a particular user.
     */
    public static byte[] getDeleteUserMeasurementsBytesData(long rawUuid, String deviceName) {
        log.debug(TAG + " getDeleteUserMeasurementsBytesData-->uuid : " + rawUuid);
        // Command 0x43 deletes all measurements for the UUID; the scale's answer is forwarded as
        // an acknowledged command.
        byte[] dataToSend = new byte[10];
        byte[] uuid = BleUtilities.convertLongToBytes(rawUuid);

        if (deviceName.equalsIgnoreCase("Obbetia GS485") || deviceName.equalsIgnoreCase("SANITAS SBF70")
                || deviceName.equalsIgnoreCase("Obbetia BF710")|| deviceName.equalsIgnoreCase("BF713")|| deviceName.equalsIgnoreCase("BF700")) {
            dataToSend[0] = (byte) 0xE7;
            dataToSend[1] = (byte) 0x43;

        } else {
            dataToSend[0] = (byte) 0xF7;
            dataToSend[1] = (byte) 0x43;
        }


        for (int i = 0; i < 8; i++) {
            dataToSend[i + 2] = uuid[i];
        }
        return dataToSend;
    }


    /**
     * Gets the byte array to add a user specific measurement to the scale manually.
     */
    public static byte[] getSetUserWeightBytesData(long rawUuid, float weightInKg, float bodyFatInPercent, long date, String deviceName) {
        log.debug(TAG + " getSetUserWeightBytesData-->uuid : " + rawUuid + ", weight : " + weightInKg + ", bodyFat : " + bodyFatInPercent + ", timeStamp : " + date);
        // Layout: bytes 2 to 9 the UUID, 10 and 11 the weight times 20, 12 and 13 the fat times
        // 10, and 14 to 17 the timestamp in seconds. This mirrors what the 0x45 reply decodes.
        byte[] toSend = new byte[18];

        byte[] uuid = BleUtilities.convertLongToBytes(rawUuid);

        if (deviceName.equalsIgnoreCase("Obbetia GS485") || deviceName.equalsIgnoreCase("SANITAS SBF70")
                || deviceName.equalsIgnoreCase("Obbetia BF710")|| deviceName.equalsIgnoreCase("BF713")|| deviceName.equalsIgnoreCase("BF700")) {
            toSend[0] = (byte) 0xE7;
            toSend[1] = (byte) 0x44;
        } else {
            toSend[0] = (byte) 0xF7;
            toSend[1] = (byte) 0x44;
        }


        for (int i = 0; i < 8; i++) {
            toSend[i + 2] = uuid[i];
        }

        // A weight of 80 kg gives 1600, which the 0x45 and 0x58 parsers divide by 20 to get 80.0
        // again.
        float weightInGram = weightInKg * 20;

        // The high byte comes from dividing by 256 (1600 / 256 = 6.25, which truncates to 6). The
        // low byte is the float narrowed to an int and then to a byte (1600 gives 0x40).
        toSend[10] = (byte) (weightInGram / 256);
        toSend[11] = (byte) (weightInGram);

        // A fat value of 30% gives 300, written as 0x01 0x2C, the pair the 0x45 parser decodes
        // back to 30.0.
        float fat = bodyFatInPercent * 10;
        toSend[12] = (byte) (fat / 256);
        toSend[13] = (byte) (fat);

        // The millisecond date is reduced to an int of seconds by
        // BleUtilities.getTimeStampInSeconds.
        int timeStamp = BleUtilities.getTimeStampInSeconds(date);
        for (int i = 0; i < (Integer.SIZE / 8); i++) {
            // The start index is 2 + 8 + 2*2 = 14, so the four timestamp bytes fill bytes 14 to
            // 17, most significant first: shifts of 24, 16, 8 and 0 bits.
            toSend[i + 2 + (Long.SIZE / 8) + (Short.SIZE / 8) * 2] = (byte) (timeStamp >> ((Integer.SIZE / 8) - 1 - i) * 8);
        }

        return toSend;
    }


    /**
     * Gets the byte array to get the weight and body fat information of a particular user.
     */
    public static byte[] getUserWeightAndBodyFatBytesData(long rawUuid, String deviceName) {
        log.debug(TAG + " getUserWeightAndBodyFatBytesData-->uuid : " + rawUuid);
        byte[] dataToSend = new byte[10];
        byte[] uuid = BleUtilities.convertLongToBytes(rawUuid);

        if (deviceName.equalsIgnoreCase("Obbetia GS485") || deviceName.equalsIgnoreCase("SANITAS SBF70")
                || deviceName.equalsIgnoreCase("Obbetia BF710")|| deviceName.equalsIgnoreCase("BF713")|| deviceName.equalsIgnoreCase("BF700")) {
            dataToSend[0] = (byte) 0xE7;
            dataToSend[1] = (byte) 0x45;
        } else {
            dataToSend[0] = (byte) 0xF7;
            dataToSend[1] = (byte) 0x45;
        }

        for (int i = 0; i < 8; i++) {
            dataToSend[i + 2] = uuid[i];
        }
        return dataToSend;
    }

    /**
     * Gets the byte array to fetch all the measurements not assigned to any particular user.
     */
    public static byte[] getUnknownMeasurementsBytesData(String deviceName) {
        log.debug(TAG + " getUnknownMeasurementsBytesData");
        // Command 0x46 asks for the measurements without a user. An empty list comes back as the
        // 0x46 reply with byte 3 equal to 1; entries arrive as 0x47 frames.
        byte[] dataToSend = new byte[2];

        if (deviceName.equalsIgnoreCase("Obbetia GS485") || deviceName.equalsIgnoreCase("SANITAS SBF70")
                || deviceName.equalsIgnoreCase("Obbetia BF710")|| deviceName.equalsIgnoreCase("BF713")|| deviceName.equalsIgnoreCase("BF700")) {
            dataToSend[0] = (byte) 0xE7;
            dataToSend[1] = (byte) 0x46;

        } else {
            dataToSend[0] = (byte) 0xF7;
            dataToSend[1] = (byte) 0x46;
        }

        return dataToSend;
    }

    /**
     * Gets the byte array to save a measurement with a particular timestamp manually.
     */
    public static byte[] getSaveAsUnknownMeasurementWithtimestampBytesData(int timeStamp, float weight, int bodyFat, String deviceName) {
        log.debug(TAG + " getSaveAsUnknownMeasurementWithtimestampBytesData-->timeStamp : " + timeStamp + ", weight : " + weight + ", impedance : " + bodyFat);
        // Layout: bytes 2 to 5 the timestamp, 6 and 7 the weight times 20, and 8 and 9 the bodyFat
        // argument as a raw 16-bit value. No UUID is included.
        byte[] toSend = new byte[10];

        if (deviceName.equalsIgnoreCase("Obbetia GS485") || deviceName.equalsIgnoreCase("SANITAS SBF70")
                || deviceName.equalsIgnoreCase("Obbetia BF710")|| deviceName.equalsIgnoreCase("BF713")|| deviceName.equalsIgnoreCase("BF700")) {
            toSend[0] = (byte) 0xE7;
            toSend[1] = (byte) 0x48;
        } else {
            toSend[0] = (byte) 0xF7;
            toSend[1] = (byte) 0x48;
        }


        for (int i = 0; i < (Integer.SIZE / 8); i++) {
            // The timestamp is written high byte first into bytes 2 to 5, using shifts of 24, 16,
            // 8 and 0 bits.
            toSend[i + 2] = (byte) (timeStamp >> (((Integer.SIZE / 8) - 1 - i) * 8));
        }

        float weightInGram = weight * 20;
        toSend[6] = (byte) (weightInGram / 256);
        toSend[7] = (byte) (weightInGram);

        // The bodyFat value is sent without scaling, high byte then low. For example, 600 becomes
        // 0x02 0x58.
        toSend[8] = (byte) (bodyFat / 256);
        toSend[9] = (byte) (bodyFat);

        return toSend;
    }


    /**
     * Gets the byte array to delete a particular measurement given its measurement_ID.
     */
    public static byte[] getDeleteUnknownMeasurementBytesData(int measurementId, String deviceName) {
        log.debug(TAG + " getDeleteUnknownMeasurementBytesData-->measurementId : " + measurementId);
        // A 3-byte command; the cast keeps only the low 8 bits of the id, which the 0x47 frames
        // carry as a single byte.
        byte[] dataToSend = new byte[3];

        if (deviceName.equalsIgnoreCase("Obbetia GS485") || deviceName.equalsIgnoreCase("SANITAS SBF70")
                || deviceName.equalsIgnoreCase("Obbetia BF710")|| deviceName.equalsIgnoreCase("BF713")|| deviceName.equalsIgnoreCase("BF700")) {
            dataToSend[0] = (byte) 0xE7;
            dataToSend[1] = (byte) 0x49;
            dataToSend[2] = (byte) measurementId;
        } else {
            dataToSend[0] = (byte) 0xF7;
            dataToSend[1] = (byte) 0x49;
            dataToSend[2] = (byte) measurementId;
        }

        return dataToSend;
    }


    /**
     * Gets the byte array to take the measurement as a guest user.
     */
    public static byte[] getTakeGuestMeasurementWithInitialsBytesData(String first, int[] birthDate, int bodyHeight, char sex, int loyalityIndex, int unit, String deviceName) {
        log.debug(TAG + " getTakeGuestMeasurementWithInitialsBytesData-->initial : " + first + ", birthDate : " + Arrays.toString(birthDate) + ", height : " + bodyHeight + ", gender : " + sex + ", activityIndex : " + loyalityIndex + ", unit : " + unit);
        // Layout: bytes 2 to 4 the initials, 5 to 7 the birth date, 8 the height, 9 the sex flag
        // plus activity index, and 10 the unit.
        byte[] dataToSend = new byte[11];

        byte sexAndTime = 0x00;
        sexAndTime += (sex == 'M') ? 0x80 : 0x00;
        sexAndTime += loyalityIndex;

        // Exactly the first three characters are used. A shorter string throws
        // ArrayIndexOutOfBoundsException in the loop below.
        char[] ButeArrays = first.toCharArray();

        if (deviceName.equalsIgnoreCase("Obbetia GS485") || deviceName.equalsIgnoreCase("SANITAS SBF70")
                || deviceName.equalsIgnoreCase("Obbetia BF710")|| deviceName.equalsIgnoreCase("BF713")|| deviceName.equalsIgnoreCase("BF700")) {
            dataToSend[0] = (byte) 0xE7;
            dataToSend[1] = (byte) 0x4A;
        } else {
            dataToSend[0] = (byte) 0xF7;
            dataToSend[1] = (byte) 0x4A;
        }

        for (int i = 0; i < 3; i++) {
            dataToSend[i + 2] = (byte) ButeArrays[i];
        }
        // As in the create builder, this rewrites the caller's birthDate[0] in place as an offset
        // from 1900.
        birthDate[0] = birthDate[0] - 1900;
        for (int i = 0; i < 3; i++) {
            dataToSend[i + 2 + 3] = (byte) birthDate[i];
        }
        // The offsets work out to byte 8 for height, 9 for the sex and activity byte, and 10 for
        // the unit.
        dataToSend[2 + 3 + 3] = (byte) bodyHeight;
        dataToSend[2 + 3 + 3 + 1] = sexAndTime;
        dataToSend[2 + 3 + 3 + 2] = (byte) unit;

        return dataToSend;
    }


    /**
     * Gets the byte array to set the time from the remote device to the scale.
     */
    public static byte[] getSetDateTimeBytesData(String deviceName) {
        log.debug(TAG + " getSetDateTimeBytesData");

        // Layout: a single header byte, E9 or F9, followed by the phone's current time as 4 bytes
        // of seconds. There is no command byte.
        byte[] dataToSend = new byte[5];


        if (deviceName.equalsIgnoreCase("Obbetia GS485") || deviceName.equalsIgnoreCase("SANITAS SBF70")
                || deviceName.equalsIgnoreCase("Obbetia BF710")|| deviceName.equalsIgnoreCase("BF713")|| deviceName.equalsIgnoreCase("BF700")) {
            dataToSend[0] = (byte) 0xE9;
        } else {
            dataToSend[0] = (byte) 0xF9;
        }

        // The time is taken at build time, so a command sent later carries the time of its
        // construction.
        byte[] date = BleUtilities.convertIntToBytes(BleUtilities.getTimeStampInSeconds(new Date().getTime()));
        for (int i = 0; i < (Integer.SIZE / 8); i++) {
            dataToSend[i + 1] = date[i];
        }
        return dataToSend;
    }


    /**
     * Gets the byte_array to assign this manual measurement to a particular user.
     */
    public static byte[] getAssignMeasurementToUserBytesData(long uuid, int date, float weight, int bodyFatPercentage, int measurementId, String deviceName) {
        log.debug(TAG + " getAssignMeasurementToUserBytesData-->uuid : " + uuid + ", timeStamp : " + date + ", weight : " + weight + ", impedance : " + bodyFatPercentage + ", measurementId : " + measurementId);
        // Layout: bytes 2 to 9 the UUID, 10 to 13 the timestamp, 14 and 15 the weight times 20, 16
        // and 17 the bodyFatPercentage value unscaled, and 18 the measurement id.
        byte[] toSend = new byte[19];

        if (deviceName.equalsIgnoreCase("Obbetia GS485") || deviceName.equalsIgnoreCase("SANITAS SBF70")
                || deviceName.equalsIgnoreCase("Obbetia BF710")|| deviceName.equalsIgnoreCase("BF713")|| deviceName.equalsIgnoreCase("BF700")) {
            toSend[0] = (byte) 0xE7;
            toSend[1] = (byte) 0x4B;
        } else {
            toSend[0] = (byte) 0xF7;
            toSend[1] = (byte) 0x4B;
        }

        byte[] uuidByte = BleUtilities.convertLongToBytes(uuid);
        for (int i = 0; i < 8; i++) {
            toSend[i + 2] = uuidByte[i];
        }

        for (int i = 0; i < (Integer.SIZE / 8); i++) {
            // The offset 2 + 8 puts the four timestamp bytes at 10 to 13, most significant first.
            toSend[i + 2 + (Long.SIZE / 8)] = (byte) (date >> ((Integer.SIZE / 8) - 1 - i) * 8);
        }

        float weightInGram = weight * 20;

        // The weight is split like the other weight fields: for example, 80 kg becomes 1600,
        // written as 0x06 0x40.
        toSend[14] = (byte) (weightInGram / 256);
        toSend[15] = (byte) (weightInGram);

        toSend[16] = (byte) (bodyFatPercentage / 256);
        toSend[17] = (byte) (bodyFatPercentage);

        // The id is truncated to one byte, matching the single id byte in 0x47 frames.
        toSend[18] = (byte) (measurementId);

        return toSend;
    }

    /**
     * Gets the byte array to set the unit of measurement.
     */
    public static byte[] getSetUnitBytesData(int unit, String deviceName) {
        log.debug(TAG + " getSetUnitBytesData-->unit : " + unit);
        // The unit goes into byte 2 unchanged; the 0x4F status reply reports it back from its byte
        // 4.
        byte[] dataToSend = new byte[3];

        if (deviceName.equalsIgnoreCase("Obbetia GS485") || deviceName.equalsIgnoreCase("SANITAS SBF70")
                || deviceName.equalsIgnoreCase("Obbetia BF710")|| deviceName.equalsIgnoreCase("BF713")|| deviceName.equalsIgnoreCase("BF700")){
            dataToSend[0] = (byte) 0xE7;
            dataToSend[1] = (byte) 0x4D;
            dataToSend[2] = (byte) unit;
        } else {
            dataToSend[0] = (byte) 0xF7;
            dataToSend[1] = (byte) 0x4D;
            dataToSend[2] = (byte) unit;

        }

        return dataToSend;
    }

    /**
     * Gets the byte array to set the weight and body fat reference thresholds.
     */
    public static byte[] getSetReferDefinitionToWeightThresholdBytesData(float weight, float bodyFat, String deviceName) {
        log.debug(TAG + " getSetReferDefinitionToWeightThresholdBytesData-->weightThreshold : " + weight + ", bodyFatThreshold : " + bodyFat);
        // The command byte 0x4E is the same for both headers. Each threshold is multiplied by 10
        // and narrowed to a byte, so 2.5 becomes 25, while values above 25.5 wrap around (30.0
        // becomes 300, sent as 44).
        byte[] dataToSend = new byte[4];

        if (deviceName.equalsIgnoreCase("Obbetia GS485") || deviceName.equalsIgnoreCase("SANITAS SBF70")
                || deviceName.equalsIgnoreCase("Obbetia BF710")|| deviceName.equalsIgnoreCase("BF713")|| deviceName.equalsIgnoreCase("BF700")) {
            dataToSend[0] = (byte) 0xE7;
        } else {
            dataToSend[0] = (byte) 0xF7;
        }

        dataToSend[1] = (byte) 0x4E;
        dataToSend[2] = (byte) (weight * 10);
        dataToSend[3] = (byte) (bodyFat * 10);
        return dataToSend;
    }

    /**
     * Gets the byte array to change a user from the a particular UUID to the other UUID.
     */
    public static byte[] getChangeUserFromOldUUID(long oldUuid, long newUuid, String deviceName) {
        log.debug(TAG + " getChangeUserFromOldUUID-->oldUuid : " + oldUuid + ", newUuid : " + newUuid);
        // Layout: bytes 2 to 9 the old UUID and bytes 10 to 17 the new one.
        byte[] dataToSend = new byte[18];

        if (deviceName.equalsIgnoreCase("Obbetia GS485") || deviceName.equalsIgnoreCase("SANITAS SBF70")
                || deviceName.equalsIgnoreCase("Obbetia BF710")|| deviceName.equalsIgnoreCase("BF713")|| deviceName.equalsIgnoreCase("BF700")) {
            dataToSend[0] = (byte) 0xE7;
            dataToSend[1] = (byte) 0x56;
        } else {
            dataToSend[0] = (byte) 0xF7;
            dataToSend[1] = (byte) 0x56;
        }

        byte[] toBesent = BleUtilities.convertLongToBytes(oldUuid);
        for (int k = 0; k < 8; k++) {
            dataToSend[k + 2] = toBesent[k];
        }

        byte[] sent = BleUtilities.convertLongToBytes(newUuid);
        for (int m = 0; m < 8; m++) {
            dataToSend[m + 2 + (Long.SIZE / 8)] = sent[m];
        }

        return dataToSend;
    }

    /**
     * Gets the byte array to update a user information
     */
    public static byte[] getUpdateUserBytesDate(long uuid, String initial, int[] birthDate, int height, char gender, int activityIndex, String deviceName) {
        log.debug(TAG + " getUpdateUserBytesDate-->uuid : " + uuid + ", initial : " + initial + ", birthDate : " + Arrays.toString(birthDate) + ", height : " + height + ", gender : " + gender + ", activityIndex : " + activityIndex);
        // Uses the same 18-byte layout as getCreateUserBytesData, but under command 0x35. It has
        // the same side effect on the caller's birthDate[0] and the same handling of long
        // initials.
        byte[] toSent = new byte[18];

        byte[] fromUuid = BleUtilities.convertLongToBytes(uuid);
        byte sexAndTime = 0x00;
        // Sets 0x80 only for 'M', then adds the activity index.
        sexAndTime += (gender == 'M') ? 0x80 : 0x00;
        sexAndTime += activityIndex;
        char[] ibytes = initial.toCharArray();

        if (deviceName.equalsIgnoreCase("Obbetia GS485") || deviceName.equalsIgnoreCase("SANITAS SBF70")
                || deviceName.equalsIgnoreCase("Obbetia BF710")|| deviceName.equalsIgnoreCase("BF713")|| deviceName.equalsIgnoreCase("BF700")) {

            toSent[0] = (byte) 0xE7;
            toSent[1] = (byte) 0x35;
        } else {
            toSent[0] = (byte) 0xF7;
            toSent[1] = (byte) 0x35;
        }

        for (int i = 0; i < 8; i++) {
            toSent[i + 2] = fromUuid[i];
        }

        for (int i = 0; i < ibytes.length; i++) {
            toSent[i + 10] = (byte) ibytes[i];
        }

        // Rewrites the caller's first birth-date field as an offset from 1900, so, for example,
        // 1985 becomes 85.
        birthDate[0] = birthDate[0] - 1900;
        for (int i = 0; i < 3; i++) {
            toSent[i + 13] = (byte) birthDate[i];
        }

        toSent[16] = (byte) height;
        toSent[17] = sexAndTime;

        return toSent;
    }

    /**
     * Gets the byte array to check the sleeping state of the scale.
     */
    public static byte[] getScaleSleepStatusBytesData(String deviceName) {
        log.debug(TAG + " getScaleSleepStatusBytesData");

        // The header choice is reversed here: the listed names get F0 and the others get E0. These
        // are the sleep-reply headers matched by parseDataForGS485 and parseData respectively.
        byte[] dataToSend = new byte[2];

        if (deviceName.equalsIgnoreCase("Obbetia GS485") || deviceName.equalsIgnoreCase("SANITAS SBF70")
                || deviceName.equalsIgnoreCase("Obbetia BF710")|| deviceName.equalsIgnoreCase("BF713")|| deviceName.equalsIgnoreCase("BF700")) {
            dataToSend[0] = (byte) 0xF0;
            dataToSend[1] = (byte) 0x02;
        } else {
            dataToSend[0] = (byte) 0xE0;
            dataToSend[1] = (byte) 0x02;
        }

        return dataToSend;
    }

    /**
     * Gets the byte array to get the current stored information of the user.
     */
    public static byte[] getUserInfoBytesData(long uuid, String deviceName) {
        log.debug(TAG + " getUserInfoBytesData-->uuid : " + uuid);
        // Command 0x36 asks for one user's stored details; the reply is decoded in the 0x36 branch
        // of each parser.
        byte[] dataToSend = new byte[10];
        byte[] uuidByte = BleUtilities.convertLongToBytes(uuid);

        if (deviceName.equalsIgnoreCase("Obbetia GS485") || deviceName.equalsIgnoreCase("SANITAS SBF70")
                || deviceName.equalsIgnoreCase("Obbetia BF710")|| deviceName.equalsIgnoreCase("BF713")|| deviceName.equalsIgnoreCase("BF700")) {
            dataToSend[0] = (byte) 0xE7;
            dataToSend[1] = (byte) 0x36;
        } else {
            dataToSend[0] = (byte) 0xF7;
            dataToSend[1] = (byte) 0x36;
        }

        for (int i = 0; i < 8; i++) {
            dataToSend[i + 2] = uuidByte[i];
        }
        return dataToSend;
    }


    /**
     * Gets the byte array to fetch the remote scale's timestamp.
     */
    public static byte[] getRemoteTimeStampBytesData(String deviceName) {
        log.debug(TAG + " getRemoteTimeStampBytesData");
        byte[] dataToSend = new byte[2];

        // Also reversed: F2 for the listed names and E2 for the others, matching the timestamp
        // headers the two parsers expect.
        if (deviceName.equalsIgnoreCase("Obbetia GS485") || deviceName.equalsIgnoreCase("SANITAS SBF70")
                || deviceName.equalsIgnoreCase("Obbetia BF710")|| deviceName.equalsIgnoreCase("BF713")|| deviceName.equalsIgnoreCase("BF700")) {
            dataToSend[0] = (byte) 0xF2;
        } else {
            dataToSend[0] = (byte) 0xE2;
        }

        dataToSend[1] = (byte) 0x02;
        return dataToSend;
    }

    /**
     * Gets the byte array to get the current version of the device firmware module.
     */
    public static byte[] getModuleVersionBytesData(String deviceName) {
        log.debug(TAG + " getModuleVersionBytesData");

        byte[] dataToSend = new byte[2];

        // Also reversed: F1 for the listed names and E1 for the others, matching the
        // module-version headers in the two parsers.
        if (deviceName.equalsIgnoreCase("Obbetia GS485") || deviceName.equalsIgnoreCase("SANITAS SBF70")
                || deviceName.equalsIgnoreCase("Obbetia BF710")|| deviceName.equalsIgnoreCase("BF713")|| deviceName.equalsIgnoreCase("BF700")) {
            dataToSend[0] = (byte) 0xF1;
        } else {
            dataToSend[0] = (byte) 0xE1;
        }

        dataToSend[1] = (byte) 0x02;

        return dataToSend;
    }


    /**
     * Gets the byte array in order to directly terminate a BLE connection forcibly.
     */
    public static byte[] getForceDisconnectBytesData(String deviceName) {
        log.debug(TAG + " getForceDisconnectBytesData");
        // Both parsers call this right after a successful pairing, passing the name reported by
        // the connected device.
        byte[] dataToSend = new byte[2];

        if (deviceName.equalsIgnoreCase("Obbetia GS485") || deviceName.equalsIgnoreCase("SANITAS SBF70")
                || deviceName.equalsIgnoreCase("Obbetia BF710")|| deviceName.equalsIgnoreCase("BF713")|| deviceName.equalsIgnoreCase("BF700")) {
            dataToSend[0] = (byte) 0xEA;
        } else {
            dataToSend[0] = (byte) 0xFA;
        }

        dataToSend[1] = (byte) 0x02;
        return dataToSend;
    }

    /**
     * Supplies the context that HMLogger.writeDetailLogs receives. Until it is called that context
     * is null.
     */
    public void setMyContext(Context context) {
        this.context = context;
    }
}
