package com.dalnenor.bleapi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;
import com.dalnenor.bleapi.interfaces.BleGlucoseCallbacks;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Drives a glucose meter over GATT. It finds the glucose, device information and record access
 * control point characteristics, enables their notifications and indications one request at a
 * time, and writes record access requests.
 */
public class BluetoothLeApi {

	private static final String TAG;

    public static final UUID GLS_SERVICE_UUID;
    public static final UUID GLS_DEVICE_INFO_UUID;


	private static final UUID GENERIC_ATTRIBUTE_SERVICE;
	private static final UUID SERVICE_CHANGED_CHARACTERISTIC;

	// Glucose Service Characteristics
	private static final UUID GM_CHARACTERISTIC;
	private static final UUID GM_CONTEXT_CHARACTERISTIC;
	private static final UUID RACP_CHARACTERISTIC;
	private static final UUID SERIAL_NUMBER_CHARACTERISTIC;

	/**
	 * The UUID of the client characteristic configuration descriptor
	 */
	private static final UUID CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID;

    public Context mContext = null;
    public BluetoothGatt mBluetoothGatt = null;
    private BluetoothGattCharacteristic mGlucoseMeasurementCharacteristic;
    private BluetoothGattCharacteristic mGlucoseMeasurementContextCharacteristic;
    private BluetoothGattCharacteristic mRecordAccessControlPointCharacteristic;
    private BluetoothGattCharacteristic mSerialNumberCharacteristic;

	private BleGlucoseCallbacks mBleGlucoseCallbacks = null;
	private boolean isBondedCallbackSent = false;
    private boolean mInitInProgress;
	private Handler mHandler = null;

	/**
	 * The queue of initialization requests. After the BLE device is connected,
	 * several requests are sent to the device to initialize it, one after another.
	 */
	private Queue<Request> mInitQueue;

	private final Logger log = LoggerFactory.getLogger("api_log");

	/**
	 * Only a bonded device gets Service Changed indications. Returns false for a null gatt, an
	 * unbonded device, or a missing service or characteristic.
	 */
	private boolean ensureServiceChangedEnabled(final BluetoothGatt gatt) {
		if (gatt == null)
			return false;
	
		if (gatt.getDevice().getBondState() != BluetoothDevice.BOND_BONDED)
			return false;

		final BluetoothGattService gas = gatt.getService(GENERIC_ATTRIBUTE_SERVICE);
		if (gas == null)
			return false;

		final BluetoothGattCharacteristic scc = gas.getCharacteristic(SERVICE_CHANGED_CHARACTERISTIC);
		if (scc == null)
			return false;

		log.info(TAG, "Service Changed characteristic found on a bonded device");
		log.debug(TAG + " Service Changed characteristic found on a bonded device");
		return enableIndications(scc);
	}

	/**
	 * Enables indications on given characteristic.
	 *
	 * @param characteristic the characteristic from which indications will be received
	 * @return false if failed to write to the descriptor or device is disconnected, true otherwise
	 */
	protected final boolean enableIndications(final BluetoothGattCharacteristic characteristic) {
		// Returns false without touching the descriptor when the characteristic cannot indicate.
		// If the descriptor is missing, local delivery has already been switched on and the method
		// still returns false.
		if (mBluetoothGatt != null && characteristic != null) {
			// Enable locally first, then write the client characteristic configuration descriptor.
			if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) == 0)
				return false;

			mBluetoothGatt.setCharacteristicNotification(characteristic, true);
			final UUID clientCharacteristicConfigDescriptorUuid = CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID;
			final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(clientCharacteristicConfigDescriptorUuid);

			if (descriptor != null) {
				descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
				addLog(TAG, "Enabling indications for " + characteristic.getUuid());
				addLog(TAG, "gatt.writeDescriptor(" + clientCharacteristicConfigDescriptorUuid + ", value=0x02-00)");

				log.debug(TAG +" Enabling indications for " + characteristic.getUuid());

				// The result only says whether Android started the write; the outcome arrives
				// later through the GATT callback. Android runs one GATT operation at a time, so
				// the next request has to wait for that callback.
				return mBluetoothGatt.writeDescriptor(descriptor);
			}
		}

		return false;
	}

	/**
	 * Enables notifications on given characteristic.
	 *
	 * @param characteristic the characteristic from which notifications will be received
	 * @return false if failed to write to the descriptor or device is disconnected, true otherwise
	 */
	protected final boolean enableNotifications(final BluetoothGattCharacteristic characteristic) {
		// Same rules as enableIndications, but it needs the notify property and writes the
		// notification value.
		if (mBluetoothGatt != null && characteristic != null) {
			// Enable locally first, then write the client characteristic configuration descriptor.
			if ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0)
				return false;

			mBluetoothGatt.setCharacteristicNotification(characteristic, true);
			final UUID clientCharacteristicConfigDescriptorUuid = CLIENT_CHARACTERISTIC_CONFIG_DESCRIPTOR_UUID;
			final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(clientCharacteristicConfigDescriptorUuid);

			if (descriptor != null) {
				descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				addLog(TAG, "Enabling notifications for " + characteristic.getUuid());
				addLog(TAG, "gatt.writeDescriptor(" + clientCharacteristicConfigDescriptorUuid + ", value=0x01-00)");

				log.debug(TAG +" Enabling notifications for " + characteristic.getUuid());

				return mBluetoothGatt.writeDescriptor(descriptor);
			}
		}

		return false;
	}

	/**
	 * prepare request queue to init glucose device
	 *
	 * @return the init {@link Queue}
	 */
	public Queue<Request> initGatt() {
		// push adds at the head, so poll returns these in reverse order: RACP indications first,
		// then context notifications if present, then measurement notifications last.
		final LinkedList<Request> requestNotificationQueue = new LinkedList<>();

		// The measurement characteristic is pushed without a null check, so
		// isRequiredServiceSupported must have returned true first or this request holds null.
		requestNotificationQueue.push(Request.newEnableNotificationsRequest(mGlucoseMeasurementCharacteristic));

		if (mGlucoseMeasurementContextCharacteristic != null) {
			requestNotificationQueue.push(Request.newEnableNotificationsRequest(mGlucoseMeasurementContextCharacteristic));
		}

        requestNotificationQueue.push(Request.newEnableIndicationsRequest(mRecordAccessControlPointCharacteristic));

        return requestNotificationQueue;
    }

    /**
     * The context characteristic is optional; measurement, RACP and the device information serial
     * number are required. Fields are assigned only when their service exists, so a missing
     * service leaves earlier values in place. gatt must not be null.
     */
    public boolean isRequiredServiceSupported(final BluetoothGatt gatt) {
        final BluetoothGattService service = gatt.getService(GLS_SERVICE_UUID);
        if (service != null) {
            mGlucoseMeasurementCharacteristic = service.getCharacteristic(GM_CHARACTERISTIC);
            mGlucoseMeasurementContextCharacteristic = service.getCharacteristic(GM_CONTEXT_CHARACTERISTIC);
            mRecordAccessControlPointCharacteristic = service.getCharacteristic(RACP_CHARACTERISTIC);
        }
        final BluetoothGattService deviceInfoService = gatt.getService(GLS_DEVICE_INFO_UUID);
        if (deviceInfoService != null) {
            mSerialNumberCharacteristic = deviceInfoService.getCharacteristic(SERIAL_NUMBER_CHARACTERISTIC);
        }
        return mGlucoseMeasurementCharacteristic != null && mRecordAccessControlPointCharacteristic != null
                && mSerialNumberCharacteristic != null;
    }

    int counter;
    private void writeGlucoseDescriptorProcess(String bleConnectionProcessName, Request request)
    {
        // A null request means the init queue is drained. The serial number is read once, and
        // clearing mInitInProgress stops a second empty poll from reading it again.
        if(request == null){
            if(mInitInProgress){
                mInitInProgress = false;

                final boolean isWrite = readCharacteristic(mSerialNumberCharacteristic);
                HMLogger.writeDetailLogs(mContext, HMLogger.LoggerFileType.ApiLog, TAG,
                        bleConnectionProcessName + " mSerialNumberCharacteristic - isWrite:" + isWrite,
                        true);
            }
            return;
        }

        // Requests run only on a bonded device, except that a GL49 may get the RACP request before
        // bonding. Any other request on an unbonded device is only logged; it was already polled,
        // so it is not retried here.
        if (mBluetoothGatt.getDevice().getBondState() == BluetoothDevice.BOND_BONDED || ("GL49".equalsIgnoreCase(mBluetoothGatt.getDevice().getName()) && request.characteristic.getUuid().equals(mRecordAccessControlPointCharacteristic.getUuid()))) {
            HMLogger.writeDetailLogs(mContext, HMLogger.LoggerFileType.ApiLog, TAG, bleConnectionProcessName + " writeGlucoseDescriptorProcess("+ SupportedServices.lookup(request.characteristic.getUuid().toString(), "Unknown Service") +") : Device BONDED",true);

            switch (request.type) {
                case READ: {
                    readCharacteristic(request.characteristic);
                }
                break;
                case WRITE: {
                    final BluetoothGattCharacteristic characteristic = request.characteristic;
                    characteristic.setValue(request.value);
                    writeCharacteristic(characteristic);
                }
                break;
                case ENABLE_NOTIFICATIONS: {
                    enableNotifications(request.characteristic);
                }
                break;
                case ENABLE_INDICATIONS: {
                    enableIndications(request.characteristic);
                }
                default:
                    break;
            }
        } else {
            if(mBluetoothGatt.getDevice().getBondState() == BluetoothDevice.BOND_NONE && mBluetoothGatt.getDevice().getBondState() != BluetoothDevice.BOND_BONDING) {
                log.debug(TAG + " " + bleConnectionProcessName + " writeGlucoseDescriptorProcess() : Device not BONDED yet");
            } else {
                log.debug(TAG + " " + bleConnectionProcessName + " writeGlucoseDescriptorProcess() : Device not BONDED yet - bonding state: "+mBluetoothGatt.getDevice().getBondState());
            }
        }

        // Reports the bond at most once while isBondedCallbackSent stays true, and only for names
        // in BleConstants.supportedGlucoseDevicesList.
        if (mBluetoothGatt.getDevice().getBondState() == BluetoothDevice.BOND_BONDED && mBluetoothGatt != null && BleConstants.supportedGlucoseDevicesList.contains(mBluetoothGatt.getDevice().getName()) && mBleGlucoseCallbacks != null && !isBondedCallbackSent) {
            isBondedCallbackSent = true;
            log.debug(TAG + " " + bleConnectionProcessName + " writeGlucoseDescriptorProcess() -> BOND_BONDED GL50 Evo : Device bonded : bondState : " + mBluetoothGatt.getDevice().getBondState());
            mBleGlucoseCallbacks.onGlucoseDeviceBonded(mBluetoothGatt.getDevice().getName());
        }
    }

    /**
     * Runs the next request in the queue, delayed for GL49 when the queue is empty.
     */
    private void nextRequest(final String bleConnectionProcessName) {
        final Queue<Request> requests = mInitQueue;
        HMLogger.writeDetailLogs(mContext, HMLogger.LoggerFileType.ApiLog, TAG, bleConnectionProcessName + " nextRequest requests:"+requests.size()+", mInitInProgress:"+mInitInProgress+", device bond state:"+mBluetoothGatt.getDevice().getBondState()+", isBondedCallbackSent:"+isBondedCallbackSent+", counter:"+counter,true);

        final Request request;
        // The request is taken off the queue before any delay, so a delayed run still handles
        // exactly this one.
        request  = requests.poll();

        long delay = 0;
        // For a GL49, the empty-queue step that reads the serial number is held back 1700 ms.
        // Every other case runs at once on the calling thread.
        if (mBluetoothGatt != null && "GL49".equalsIgnoreCase(mBluetoothGatt.getDevice().getName())
                && request == null) {
            delay = 1700;
        }

        if(delay > 0) {
            try {
                final long delayInMills = delay;
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        HMLogger.writeDetailLogs(mContext, HMLogger.LoggerFileType.ApiLog, TAG, bleConnectionProcessName + " nextRequest - writeGlucoseDescriptorProcess called after delayInMills:" + delayInMills, true);
                        writeGlucoseDescriptorProcess(bleConnectionProcessName, request);
                    }
                }, delay);
            } catch (Exception e) {
                log.error(TAG + " " + bleConnectionProcessName + " nextRequest - delayInMills:" + delay + ", error:" + Log.getStackTraceString(e));
            }
        } else {
            writeGlucoseDescriptorProcess(bleConnectionProcessName, request);
		}
    }


    /**
     * Requests for the number of stored records.
     */
	public void getNumberOfRecords() {
		final BluetoothGattCharacteristic characteristic = mRecordAccessControlPointCharacteristic;
		if (characteristic == null) return;

		// RACP op code 4 (report number of stored records) with operator 1 (all records). The
		// value is set now but written 600 ms later on mHandler, so another RACP request within
		// that window replaces it on the shared characteristic. mHandler must already be set, as
		// it starts null.
		setOpCode(characteristic, 4, 1);

		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				writeCharacteristic(characteristic);
			}
		}, 600);
	}

    /**
     * Sends a request to obtain the last (most recent) record from the device.
     */
	public void getLastRecord() {
        final BluetoothGattCharacteristic characteristic = mRecordAccessControlPointCharacteristic;
        if (characteristic == null) {
            log.debug(TAG + " getLastRecord - mRecordAccessControlPointCharacteristic is null");
            return;
        }

		try {
			// RACP op code 1 (report stored records) with operator 6 (last record).
			setOpCode(characteristic, 1, 6);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BluetoothDevice bleDevice = null;
                    if (mBluetoothGatt != null) {
                        bleDevice = mBluetoothGatt.getDevice();
                    }
                    final boolean isWrite = writeCharacteristic(characteristic);
                    HMLogger.writeDetailLogs(mContext, HMLogger.LoggerFileType.ApiLog, TAG,
                            "getLastRecord - delayInMills:600, bytes: " + Arrays.toString(characteristic.getValue()) + ", isWrite:" + isWrite + ((bleDevice == null) ? ", bleDevice is null" : ""),
                            true);
                    if (isWrite) {
                        // Only a GL49 gets the 3 second timeout, and only when the write was
                        // started.
                        if(bleDevice != null && "GL49".equalsIgnoreCase(bleDevice.getName())) {
                            //If glucose characteristic value is not received for above initiated request then retry after 3 seconds
                            stopStartGlucoseReadMeasurementByteWriteTimeOut(true, bleDevice.getName());
                        }
                    }
                }
            }, 600);
        } catch (Exception e) {
            log.error(TAG + " getLastRecord - error:" + Log.getStackTraceString(e));
        }
    }

    /**
     * Sends a request to obtain all the records from the device.
     */
    public void getAllRecords() {
        final BluetoothGattCharacteristic characteristic = mRecordAccessControlPointCharacteristic;
        if (characteristic == null) {
            log.debug(TAG + " getAllRecords - mRecordAccessControlPointCharacteristic is null");
            return;
        }

        try {
            // RACP op code 1 with operator 1 (all records).
            setOpCode(characteristic, 1, 1);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BluetoothDevice bleDevice = null;
                    if (mBluetoothGatt != null) {
                        bleDevice = mBluetoothGatt.getDevice();
                    }
                    final boolean isWrite = writeCharacteristic(characteristic);

                    HMLogger.writeDetailLogs(mContext, HMLogger.LoggerFileType.ApiLog, TAG,
                            "getAllRecords - delayInMills:600, bytes: " + Arrays.toString(characteristic.getValue()) + ", isWrite:" + isWrite + ((bleDevice == null) ? ", bleDevice is null" : ""),
                            true);

                    if (isWrite) {
                        if(bleDevice != null && "GL49".equalsIgnoreCase(bleDevice.getName())) {
                            //If glucose characteristic value is not received for above initiated request then retry after 3 seconds
                            stopStartGlucoseReadMeasurementByteWriteTimeOut(true, bleDevice.getName());
                        }
                    }
                }
            }, 600);
        } catch (Exception e) {
            log.error(TAG + " getAllRecords - error:" + Log.getStackTraceString(e));
        }
    }

    /**
     * Sends a request to obtain all the records from the device starting from a particular sequence number.
     *
     * @param sequenceNumber - sequence number from which records are requested
     */
	public void getAllRecordsStartFromSequence(final int sequenceNumber) {
        final BluetoothGattCharacteristic characteristic = mRecordAccessControlPointCharacteristic;
        if (characteristic == null) {
            log.debug(TAG + " getAllRecordsStartFromSequence - mRecordAccessControlPointCharacteristic is null");
            return;
        }

        try {
            // RACP op code 1 with operator 3 (greater than or equal to) and the sequence number as
            // operand.
            setOpCode(characteristic, 1, 3, sequenceNumber);

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    BluetoothDevice bleDevice = null;
                    if (mBluetoothGatt != null) {
                        bleDevice = mBluetoothGatt.getDevice();
                    }
                    final boolean isWrite = writeCharacteristic(characteristic);
                    HMLogger.writeDetailLogs(mContext, HMLogger.LoggerFileType.ApiLog, TAG,
                            "getAllRecords - delayInMills:600, bytes: " + Arrays.toString(characteristic.getValue()) + ", isWrite:" + isWrite + ((bleDevice == null) ? ", bleDevice is null" : ""),
                            true);
                    if (isWrite) {
                        if(bleDevice != null && "GL49".equalsIgnoreCase(bleDevice.getName())) {
                            //If glucose characteristic value is not received for above initiated request then retry after 3 seconds
                            stopStartGlucoseReadMeasurementByteWriteTimeOut(true, bleDevice.getName());
                        }
                    }
                }
            }, 600);
        } catch (Exception e) {
            log.error(TAG + " getAllRecordsStartFromSequence - error:" + Log.getStackTraceString(e));
        }
    }

    private int noOfAttemptToWriteAgainReadMeasurement;
    private Handler handlerGlucoseReadMeasurementByteWriteTimeOut;
    private Runnable runnableGlucoseReadMeasurementByteWriteTimeOut;
    private boolean isGlucoseReadMeasurementByteWriteTimeOutHandlerRunning;
    private String gl50EvoSerialNumber = "";
	private void stopStartGlucoseReadMeasurementByteWriteTimeOut(boolean isStart, final String currentDeviceName)
	{
		//Checking for the maximum 3 times 3000 millisecond(3 second) for each, for getting the glucose characteristic value
		try {
			// A start while the timeout is already running falls through to the else branch and
			// cancels it instead. The next start then arms it again.
			if (isStart && !isGlucoseReadMeasurementByteWriteTimeOutHandlerRunning) {
				// The handler and runnable are built once on the main looper, so currentDeviceName
				// is fixed by the first start and later names are not used.
				if (handlerGlucoseReadMeasurementByteWriteTimeOut == null) {
					handlerGlucoseReadMeasurementByteWriteTimeOut = new Handler(mContext.getMainLooper());
					runnableGlucoseReadMeasurementByteWriteTimeOut = new Runnable() {
						@Override
						public void run() {
							try {
								// Each firing counts one attempt. Firings 1 to 3 call
								// onReadGL50SerialNumber; the fourth and later disconnect. The
								// runnable does not repost itself, so each attempt needs a new
								// start.
								++noOfAttemptToWriteAgainReadMeasurement;
								log.debug(TAG + " runnableGlucoseReadMeasurementByteWriteTimeOut - noOfAttemptToWriteAgainReadMeasurement:" + noOfAttemptToWriteAgainReadMeasurement + ", MaxAttemptToWriteReadMeasurement:3");
								if (noOfAttemptToWriteAgainReadMeasurement <= 3) {
									if (mBleGlucoseCallbacks != null) {
										mBleGlucoseCallbacks.onReadGL50SerialNumber(gl50EvoSerialNumber, currentDeviceName);
									} else {
										log.debug(TAG + " runnableGlucoseReadMeasurementByteWriteTimeOut - mBleGlucoseCallbacks is null");
									}
								} else {
									log.debug(TAG + " runnableGlucoseReadMeasurementByteWriteTimeOut (3sec) - maximum attempt tried, so disconnect and reconnect flow process will start again");
									disconnectDevice();
								}
							} catch (Exception e) {
								log.error(TAG + " runnableGlucoseReadMeasurementByteWriteTimeOut - error:" + Log.getStackTraceString(e));
							}
						}
					};
				}
				handlerGlucoseReadMeasurementByteWriteTimeOut.postDelayed(runnableGlucoseReadMeasurementByteWriteTimeOut, 3000);
				// This flag stays true after the runnable fires, and only the stop branch clears
				// it.
				isGlucoseReadMeasurementByteWriteTimeOutHandlerRunning = true;
				log.debug(TAG + " stopStartGlucoseReadMeasurementByteWriteTimeOut - start by checking 3sec");
			} else if (isGlucoseReadMeasurementByteWriteTimeOutHandlerRunning) {
				if (handlerGlucoseReadMeasurementByteWriteTimeOut != null && runnableGlucoseReadMeasurementByteWriteTimeOut != null) {
					handlerGlucoseReadMeasurementByteWriteTimeOut.removeCallbacks(runnableGlucoseReadMeasurementByteWriteTimeOut);
					isGlucoseReadMeasurementByteWriteTimeOutHandlerRunning = false;
					log.debug(TAG + " stopStartGlucoseReadMeasurementByteWriteTimeOut - stop");
				}
			}
		} catch (Exception e) {
			log.error(TAG + " stopStartGlucoseReadMeasurementByteWriteTimeOut - error:" + Log.getStackTraceString(e));
		}
	}

    /**
     * Sends a request to obtain the stored records from the device with sequence numbers in the specified range.
     *
     * @param minSequenceNumber - minimum sequence number
     * @param maxSequenceNumber - maximum sequence number
     */
    public void getRecordsBetweenSequenceNumber(final int minSequenceNumber, final int maxSequenceNumber) {
        BluetoothGattCharacteristic characteristic = mRecordAccessControlPointCharacteristic;
        if (characteristic == null) return;

        // RACP op code 1, operator 4 (within range, inclusive), filter type 1 (sequence number),
        // then min and max as 16-bit values, low byte first.
        byte[] bytes = new byte[7];
        bytes[0] = 1;
        bytes[1] = 4;
        bytes[2] = 1;


        // The first two hex digits are taken as the high byte and the rest as the low byte. For
        // "0102", bytes[3] = 0x02 and bytes[4] = 0x01. A string shorter than two characters makes
        // substring throw, and this method has no catch. The byte cast keeps only the low 8 bits.
        String firstValue = BleUtilities.convertIntToHexFormatString(minSequenceNumber,false);
        String firstByte = firstValue.substring(0,2);
        int firstByteValue = Integer.parseInt(firstByte, 16);
        String secondByte = firstValue.substring(2);
        int secondByteValue = Integer.parseInt(secondByte, 16);
        // Sequence numbers are sent low byte first
        bytes[3] = (byte) secondByteValue;
        bytes[4] = (byte) firstByteValue;


        String secondValue = BleUtilities.convertIntToHexFormatString(maxSequenceNumber,false);
        String thirdbyte = secondValue.substring(0,2);
        int thirdByteValue = Integer.parseInt(thirdbyte, 16);
        String fourthByte = secondValue.substring(2);
        int fourthByteValue = Integer.parseInt(fourthByte, 16);
        bytes[5] = (byte) fourthByteValue;
        bytes[6] = (byte) thirdByteValue;

        // The write goes out 600 ms later from this shared characteristic, so a later RACP request
        // inside that window changes what is sent.
        characteristic.setValue(bytes);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                writeCharacteristic(characteristic);
            }
        }, 600);
    }
}
