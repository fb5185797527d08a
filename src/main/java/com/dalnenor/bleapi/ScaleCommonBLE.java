/*
 * Builds byte payloads for the characteristics of several Bluetooth LE scale models and sends them
 * with BluetoothLeApi.writeCharacteristic, or starts reads directly on the BluetoothGatt. Every
 * method gets its gatt and characteristic from the caller. Most methods first return early on a
 * null gatt, then log through HMLogger, fill a byte array and write it. A null characteristic is
 * only logged. Multi-byte numbers go low byte first, and reads of several characteristics are
 * spread out with Handler delays. Two methods reset static transfer-mode and measurement-list
 * fields on the scale service class named by serviceName before they write; apart from its logger
 * the class holds no state.
 */
package com.dalnenor.bleapi;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.os.Handler;

import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ScaleCommonBLE {
	/**
	 * slf4j logger named "scale_log", set in the constructor; it records debug and error messages
	 * next to the HMLogger detail logs.
	 */
	private Logger log = null;

	public ScaleCommonBLE() {
		log = LoggerFactory.getLogger("scale_log");
	}
	
	/**
	 * Sends a ten-byte time value: the year low byte first, then month 1 to 12, day, hour, minute,
	 * second, a weekday numbered Monday 1 to Sunday 7, and two zero bytes.
	 */
	public void writeCurrentTime(Context context, String serviceName, BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic bleGattCharCurrentTime, Date currentDate) {
		if (mBluetoothGatt == null)
			return;
		HMLogger.writeDetailLogs(context, serviceName, "writeCurrentTime called for Scale => " + mBluetoothGatt.getDevice().getName().toString(), 0, true);

		Calendar cal = Calendar.getInstance();
		cal.setTime(currentDate);

		byte[] currentTimeData = new byte[10];

		// The year is split by modulo and division rather than shifts; for 2024 byte 0 is 232 and
		// byte 1 is 7, since 7 * 256 + 232 = 2024.
		currentTimeData[0] = (byte) (cal.get(Calendar.YEAR) % 256);
		currentTimeData[1] = (byte) (cal.get(Calendar.YEAR) / 256);
		// Calendar.MONTH counts from zero, so January is sent as 1 and December as 12.
		currentTimeData[2] = (byte) (cal.get(Calendar.MONTH) + 1);
		currentTimeData[3] = (byte) cal.get(Calendar.DATE);
		currentTimeData[4] = (byte) cal.get(Calendar.HOUR_OF_DAY);
		currentTimeData[5] = (byte) cal.get(Calendar.MINUTE);
		currentTimeData[6] = (byte) cal.get(Calendar.SECOND);
		// Calendar numbers Sunday 1 to Saturday 7. Subtracting one gives Monday 1 up to Saturday
		// 6, and Sunday's 0 is turned into 7 below.
		int day = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (day == 0) {
			day = 7;
		}
		currentTimeData[7] = (byte) day;
		// The last two bytes are always zero in this payload.
		currentTimeData[8] = 0x00;
		currentTimeData[9] = 0x00;
		// When the characteristic is null nothing is sent and the method only logs; callers get no
		// result either way.
		if (bleGattCharCurrentTime != null) {
			bleGattCharCurrentTime.setValue(currentTimeData);
			BluetoothLeApi.writeCharacteristic(this.getClass(), mBluetoothGatt, bleGattCharCurrentTime);
		} else
			log.debug(serviceName + " : CurrentTime => " + bleGattCharCurrentTime);
	}

	/**
	 * Asks for the user list by writing the single byte 0x00 to the given characteristic rather
	 * than by reading it. Any reply arrives in the gatt callback, not here.
	 */
	public void readUserList(Context context, String serviceName, BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic bleGattCharUserList) {
		log.debug(serviceName + " readUserList", "readUserList");
		if (mBluetoothGatt == null)
			return;
		HMLogger.writeDetailLogs(context, serviceName, "readUserList called for Scale => " + mBluetoothGatt.getDevice().getName().toString(), 0, true);

		byte[] value = new byte[1];
		value[0] = 0x00; // operator code
		if (bleGattCharUserList != null) {
			bleGattCharUserList.setValue(value);
			BluetoothLeApi.writeCharacteristic(this.getClass(), mBluetoothGatt, bleGattCharUserList);
		} else
			log.debug(serviceName + " : CustomBF600_UserList : " + bleGattCharUserList);
	}

	/**
	 * Three-byte payload: operation code 0x01, then the consent code low byte first. Only its low
	 * 16 bits are sent, so 1234 (0x04D2) becomes 0x01, 0xD2, 0x04.
	 */
	public void writeUcpRegisterUser(Context context, String serviceName, BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic bleGattCharUcpCp, int consentCode) {
		if (mBluetoothGatt == null)
			return;
		HMLogger.writeDetailLogs(context, serviceName, "writeUcpRegisterUser called for Scale => " + mBluetoothGatt.getDevice().getName().toString(), 0, true);

		byte[] value = new byte[3];
		value[0] = 0x01;// operator code
		value[1] = (byte) (consentCode); // low byte
		value[2] = (byte) (consentCode >> 8);
		if (bleGattCharUcpCp != null) {
			bleGattCharUcpCp.setValue(value);
			BluetoothLeApi.writeCharacteristic(this.getClass(), mBluetoothGatt, bleGattCharUcpCp);
		} else
			log.debug(serviceName + " : writeUcpRegisterUser : UserControlPoint => " + bleGattCharUcpCp);
	}

	/**
	 * Four-byte payload: operation code 0x02, the user ID as one byte, then the 16-bit consent
	 * code low byte first. User 2 with code 1234 gives 0x02, 0x02, 0xD2, 0x04.
	 */
	public void writeUcpConsentCode(Context context, String serviceName, BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic bleGattCharUcpCp, int userID, int consentCode) {
		if (mBluetoothGatt == null)
			return;

		// Set data transfer mode for the scale service
		setDataTransferModeForScale(serviceName);
		
		// Unlike most methods here, this log line copes with a null device or device name by
		// logging a single space instead.
		HMLogger.writeDetailLogs(context, serviceName, "writeUcpConsentCode called for Scale => " + ((mBluetoothGatt.getDevice() != null) ? (mBluetoothGatt.getDevice().getName() != null) ? mBluetoothGatt.getDevice().getName().toString() : " " : " "), 0, true);

		byte[] value = new byte[4];
		value[0] = 0x02;// operator code
		value[1] = (byte) (userID); // User Id
		value[2] = (byte) (consentCode); // consent code
		value[3] = (byte) (consentCode >> 8);

		if (bleGattCharUcpCp != null) {
			bleGattCharUcpCp.setValue(value);
			BluetoothLeApi.writeCharacteristic(this.getClass(), mBluetoothGatt, bleGattCharUcpCp);
		} else {
			log.debug(serviceName + " : writeUcpConsentCode : UserControlPoint => " + bleGattCharUcpCp);
		}

	}

	/**
	 * A one-byte payload holding only operation code 0x03; no user ID or consent code goes with
	 * it.
	 */
	public void writeUcpDeleteUser(Context context, String serviceName, BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic bleGattCharUcpCp) {
		if (mBluetoothGatt == null)
			return;
		HMLogger.writeDetailLogs(context, serviceName, "writeUcpDeleteUser called for Scale => " + mBluetoothGatt.getDevice().getName().toString(), 0, true);

		byte[] value = new byte[1];
		value[0] = 0x03;// operator code

		if (bleGattCharUcpCp != null) {
			bleGattCharUcpCp.setValue(value);
			BluetoothLeApi.writeCharacteristic(this.getClass(), mBluetoothGatt, bleGattCharUcpCp);
		} else
			log.debug(serviceName + " : writeUcpDeleteUser : UserControlPoint => " + bleGattCharUcpCp);
	}

	/**
	 * Sends the low 32 bits of the increment, low byte first; 258 becomes 0x02, 0x01, 0x00, 0x00,
	 * and any bits above bit 31 are dropped.
	 */
	public void writeDatabaseChangeIncrement(Context context, String serviceName, BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic bleGattCharDbIncrement, long increment) {
		if (mBluetoothGatt == null)
			return;
		HMLogger.writeDetailLogs(context, serviceName, "writeDatabaseChangeIncrement called for Scale => " + mBluetoothGatt.getDevice().getName().toString(), 0, true);

		byte[] value = new byte[4];
		value[0] = (byte) (increment); // low byte
		value[1] = (byte) (increment >> 8);
		value[2] = (byte) (increment >> 16);
		value[3] = (byte) (increment >> 24);

		if (bleGattCharDbIncrement != null) {
			bleGattCharDbIncrement.setValue(value);
			BluetoothLeApi.writeCharacteristic(this.getClass(), mBluetoothGatt, bleGattCharDbIncrement);
		} else
			log.debug(serviceName + " : writeDatabaseChangeIncrement : DatabaseChangeIncrement => " + bleGattCharDbIncrement);
	}

	/**
	 * Four-byte date of birth: the year as two bytes low first, then month 1 to 12 and the day of
	 * the month.
	 */
	public void writeDateOfBirth(Context context, String serviceName, BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic bleGattCharDob, Date dob) {
		if (mBluetoothGatt == null)
			return;
		HMLogger.writeDetailLogs(context, serviceName, "writeDateOfBirth called for Scale => " + mBluetoothGatt.getDevice().getName().toString(), 0, true);

		Calendar cal = Calendar.getInstance();
		cal.setTime(dob);

		byte[] userData = new byte[4];
		// A birth year of 1990 (0x07C6) is sent as 0xC6 then 0x07.
		userData[0] = (byte) (cal.get(Calendar.YEAR)); // low byte
		userData[1] = (byte) (cal.get(Calendar.YEAR) >> 8);
		userData[2] = (byte) (cal.get(Calendar.MONTH) + 1);
		userData[3] = (byte) cal.get(Calendar.DATE);
		if (bleGattCharDob != null) {
			bleGattCharDob.setValue(userData);
			BluetoothLeApi.writeCharacteristic(this.getClass(), mBluetoothGatt, bleGattCharDob);
		} else
			log.debug(serviceName + " : DateOfBirth => " + bleGattCharDob);
	}

	/**
	 * Height goes out as a single byte, so only its low eight bits arrive; 180 is sent as 0xB4.
	 */
	public void writeHeight(Context context, String serviceName, BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic bleGattCharHeight, int height) {
		if (mBluetoothGatt == null)
			return;
		HMLogger.writeDetailLogs(context, serviceName, "writeHeight called for Scale => " + mBluetoothGatt.getDevice().getName().toString(), 0, true);
		byte[] value = new byte[1];
		value[0] = (byte) (height);
		if (bleGattCharHeight != null) {
			bleGattCharHeight.setValue(value);
			BluetoothLeApi.writeCharacteristic(this.getClass(), mBluetoothGatt, bleGattCharHeight);
		} else
			log.debug(serviceName + " : Height => " + height);
	}

	public void writeActivityLevel(Context context, String serviceName, BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic bleGattCharActivityLevel, int activityLevel) {
		// Stricter guard than most methods: a null device or device name also returns silently, so
		// the log line below never dereferences a null name.
		if (mBluetoothGatt == null || mBluetoothGatt.getDevice() == null || mBluetoothGatt.getDevice().getName() == null)
			return;
		HMLogger.writeDetailLogs(context, serviceName, "writeActivityLevel called for Scale => " + mBluetoothGatt.getDevice().getName().toString(), 0, true);
		byte[] value = new byte[1];
		value[0] = (byte) (activityLevel);

		if (bleGattCharActivityLevel != null) {
			bleGattCharActivityLevel.setValue(value);
			BluetoothLeApi.writeCharacteristic(this.getClass(), mBluetoothGatt, bleGattCharActivityLevel);
		} else
			log.debug(serviceName + " : CustomBF600_ActivityLevel => " + bleGattCharActivityLevel);
	}

	/**
	 * Same guard as writeActivityLevel; the gender value is sent as one byte holding its low eight
	 * bits.
	 */
	public void writeGender(Context context, String serviceName, BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic bleGattCharGender, int genderValue) {
		if (mBluetoothGatt == null || mBluetoothGatt.getDevice() == null || mBluetoothGatt.getDevice().getName() == null)
			return;
		HMLogger.writeDetailLogs(context, serviceName, "writeGender called for Scale => " + mBluetoothGatt.getDevice().getName().toString(), 0, true);
		byte[] value = new byte[1];
		value[0] = (byte) (genderValue);
		if (bleGattCharGender != null) {
			bleGattCharGender.setValue(value);
			BluetoothLeApi.writeCharacteristic(this.getClass(), mBluetoothGatt, bleGattCharGender);
		} else
			log.debug(serviceName + " : Gender => " + bleGattCharGender);
	}

	/**
	 * Builds an eight-byte settings block whose layout depends on scaleType. Weight units and
	 * resolution go into both layouts; language and time are used only for BF105 and BF1000, and
	 * timeFormat only for the rest.
	 */
	public void writeScaleSetting(Context context, String serviceName, BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic bleGattCharOpertSetting, int weightUnits, int resolution, int timeFormat, Scale.ScaleType scaleType,
			String language, String time) {
		if (mBluetoothGatt == null)
			return;
		HMLogger.writeDetailLogs(context, serviceName, "writeScaleSetting called for Scale => " + mBluetoothGatt.getDevice().getName().toString(), 0, true);
		byte[] operationSystemSettingData = new byte[8];


		// For these two types, language and time must be non-null because equalsIgnoreCase is
		// called on them. Bytes 6 and 7 are fixed at 0xFF and timeFormat is ignored.
		if (scaleType == Scale.ScaleType.BF105 || scaleType == Scale.ScaleType.BF1000) {
				// Any language tag not matched below, including an empty one, keeps code 1.
				char langLocace = 1;

				//set Language

				if (language.equalsIgnoreCase("de-DE")) {
					langLocace = 0;
				} else if (language.equalsIgnoreCase("fr-FR")) {
					langLocace = 2;
				} else if (language.equalsIgnoreCase("es-ES")) {
					langLocace = 3;
				} else if (language.equalsIgnoreCase("it-IT")) {
					langLocace = 4;
				}

				operationSystemSettingData[0] = (byte) langLocace; //language
				operationSystemSettingData[1] = (byte) weightUnits; //weight unit
				// Only the text "24-hours", in any letter case, sets the flag to 1; every other
				// string gives 0.
				if (time.equalsIgnoreCase("24-hours")) {
					operationSystemSettingData[2] = (byte) 1;
				} else {
					operationSystemSettingData[2] = (byte) 0;
				}
				operationSystemSettingData[3] = (byte) 0;
				// Resolution goes low byte first, so 500 (0x01F4) becomes 0xF4 at index 4 and 0x01
				// at index 5.
				operationSystemSettingData[4] = (byte) (resolution & 0xff);
				operationSystemSettingData[5] = (byte) ((resolution >> 8) & 0xff);
				operationSystemSettingData[6] = (byte) (0xff);
				operationSystemSettingData[7] = (byte) (0xff);
		} else {
				// For all other types, language and both unused bytes are 0xFF, and timeFormat
				// fills bytes 6 and 7 low byte first; the language and time arguments are not
				// read.
				operationSystemSettingData[0] = (byte) 0xff; //language
				operationSystemSettingData[1] = (byte) weightUnits; //weight unit
				operationSystemSettingData[2] = (byte) 255;
				operationSystemSettingData[3] = (byte) 255;
				operationSystemSettingData[4] = (byte) (resolution & 0xff);
				operationSystemSettingData[5] = (byte) ((resolution >> 8) & 0xff);
				operationSystemSettingData[6] = (byte) (timeFormat & 0xff);
				operationSystemSettingData[7] = (byte) ((timeFormat >> 8) & 0xff);
		}

		if (bleGattCharOpertSetting != null) {
			bleGattCharOpertSetting.setValue(operationSystemSettingData);
			BluetoothLeApi.writeCharacteristic(this.getClass(), mBluetoothGatt, bleGattCharOpertSetting);
		} else
			log.debug(serviceName + " : writeScaleSetting : CustomBF600_ScaleSetting => " + bleGattCharOpertSetting);
	}

	/**
	 * Triggers a measurement by writing the single byte 0x00 after switching the named service to
	 * take-measurement mode.
	 */
	public void writeTakeMeasurement(Context context, String serviceName, BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic bleGattCharTakeMeasurement) {
		log.debug(serviceName + " writeTakeMeasurement", "writeTakeMeasurement");
		if (mBluetoothGatt == null)
			return;
		
		// Set data transfer mode for the scale service
		setDataTransferModeForScale(serviceName);
		
		HMLogger.writeDetailLogs(context, serviceName, "writeTakeMeasurement called for Scale => " + mBluetoothGatt.getDevice().getName().toString(), 0, true);
		byte[] value = new byte[1];
		value[0] = 0x00;
		if (bleGattCharTakeMeasurement != null) {
			bleGattCharTakeMeasurement.setValue(value);
			BluetoothLeApi.writeCharacteristic(this.getClass(), mBluetoothGatt, bleGattCharTakeMeasurement);
		} else
			log.debug(serviceName + " : CustomBF600_TakeMeasurement => " + bleGattCharTakeMeasurement);
	}

	/**
	 * readCharacteristic only starts the read; the value reaches the gatt callback later, and this
	 * method reports nothing about success.
	 */
	public void readDatabaseChangeIncrement(Context context, String serviceName, BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic bleGattCharDbIncrement) {
		if (mBluetoothGatt == null)
			return;
		HMLogger.writeDetailLogs(context, serviceName, "readDatabaseChangeIncrement called for Scale => " + mBluetoothGatt.getDevice().getName().toString(), 0, true);
		if (bleGattCharDbIncrement != null)
			mBluetoothGatt.readCharacteristic(bleGattCharDbIncrement);
		else
			log.debug(serviceName + " : DatabaseChangeIncrement => " + bleGattCharDbIncrement);
	}

	/**
	 * Starts an asynchronous read of the settings characteristic; the value comes back through the
	 * gatt callback.
	 */
	public void readScaleSetting(Context context, String serviceName, BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic bleGattCharOpertSetting) {
		if (mBluetoothGatt == null)
			return;
		HMLogger.writeDetailLogs(context, serviceName, "readScaleSetting called for Scale => " + mBluetoothGatt.getDevice().getName().toString(), 0, true);
		if (bleGattCharOpertSetting != null)
			mBluetoothGatt.readCharacteristic(bleGattCharOpertSetting);
		else
			log.debug(serviceName + " : CustomBF600_ScaleSetting => " + bleGattCharOpertSetting);

	}

	/**
	 * Body matches readScaleSetting; it reads whatever characteristic the caller passes in.
	 */
	public void readAdvancedUserSettings(Context context, String serviceName, BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic bleGattCharOpertSetting) {
		if (mBluetoothGatt == null)
			return;
		HMLogger.writeDetailLogs(context, serviceName, "readScaleSetting called for Scale => " + mBluetoothGatt.getDevice().getName().toString(), 0, true);
		if (bleGattCharOpertSetting != null)
			mBluetoothGatt.readCharacteristic(bleGattCharOpertSetting);
		else
			log.debug(serviceName + " : CustomBF600_ScaleSetting => " + bleGattCharOpertSetting);

	}

	/**
	 * Starts an asynchronous read of the given characteristic; nothing is read when it is null.
	 */
	public void readReferWeightBf(Context context, String serviceName, BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic bleGattCharReferWeightBf) {
		if (mBluetoothGatt == null)
			return;
		HMLogger.writeDetailLogs(context, serviceName, "readReferWeightBf called for Scale => " + mBluetoothGatt.getDevice().getName().toString(), 0, true);
		if (bleGattCharReferWeightBf != null)
			mBluetoothGatt.readCharacteristic(bleGattCharReferWeightBf);
		else
			log.debug(serviceName + " : CustomBF600_ReferWeightBf => " + bleGattCharReferWeightBf);
	}

	// Reads hardware revision, then firmware revision, software revision and battery level one second apart.
	public void readBatteryLevel(Context context, final String serviceName, final BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic HardwareRevisionString, final BluetoothGattCharacteristic FirmwareRevisionString, final BluetoothGattCharacteristic SoftwareRevisionString,
			final BluetoothGattCharacteristic BatteryLevel) {
		if (mBluetoothGatt == null)
			return;
		HMLogger.writeDetailLogs(context, serviceName, "readBatteryLevel called for Scale => " + mBluetoothGatt.getDevice().getName().toString(), 0, true);
		// The whole chain depends on the hardware revision characteristic: when it is null,
		// neither the delayed reads nor the first read are started.
		if (HardwareRevisionString != null) {
			mBluetoothGatt.readCharacteristic(HardwareRevisionString);
			// The no-argument Handler binds to the calling thread's Looper, so this method must be
			// called on a thread that has one, and the delayed reads run on that thread.
			Handler h = new Handler();
			// All delays count from this moment, so the reads land about one second apart.
			// BluetoothGatt handles one operation at a time and refuses a read started while
			// another is still pending.
			h.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (FirmwareRevisionString != null)
						mBluetoothGatt.readCharacteristic(FirmwareRevisionString);
					else
						log.debug(serviceName + " : FirmwareRevisionString => " + FirmwareRevisionString);
				}
			}, 1000);

			h.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (SoftwareRevisionString != null)
						mBluetoothGatt.readCharacteristic(SoftwareRevisionString);
					else
						log.debug(serviceName + " : SoftwareRevisionString => " + SoftwareRevisionString);
				}
			}, 2000);
			h.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (BatteryLevel != null)
						mBluetoothGatt.readCharacteristic(BatteryLevel);
					else
						log.debug(serviceName + " : BatteryLevel => " + BatteryLevel);
				}
			}, 3000);
		} else
			log.debug(serviceName + " : HardwareRevisionString => " + HardwareRevisionString);
	}

	/**
	 * Reads date of birth at once, then gender, height, user index and activity level at 1, 2, 3
	 * and 4 seconds. If date of birth is null, none of them are read. The Handler needs a Looper
	 * on the calling thread, as in readBatteryLevel.
	 */
	public void readUserData(Context context, final String serviceName, final BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic DateOfBirth, final BluetoothGattCharacteristic Gender, final BluetoothGattCharacteristic Height, final BluetoothGattCharacteristic UserIndex,
			final BluetoothGattCharacteristic CustomBF600_ActivityLevel) {
		if (mBluetoothGatt == null)
			return;
		HMLogger.writeDetailLogs(context, serviceName, "readUserData called for Scale => " + mBluetoothGatt.getDevice().getName().toString(), 0, true);
		if (DateOfBirth != null) {
			mBluetoothGatt.readCharacteristic(DateOfBirth);

			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (Gender != null)
						mBluetoothGatt.readCharacteristic(Gender);
					else
						log.debug(serviceName + " : Gender => " + Gender);
				}
			}, 1000);

			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (Height != null)
						mBluetoothGatt.readCharacteristic(Height);
					else
						log.debug(serviceName + " : Height => " + Height);
				}
			}, 2000);
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (UserIndex != null)
						mBluetoothGatt.readCharacteristic(UserIndex);
					else
						log.debug(serviceName + " : UserIndex => " + UserIndex);
				}
			}, 3000);
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (CustomBF600_ActivityLevel != null)
						mBluetoothGatt.readCharacteristic(CustomBF600_ActivityLevel);
					else
						log.debug(serviceName + " : CustomBF600_ActivityLevel => " + CustomBF600_ActivityLevel);
				}
			}, 4000);

		} else
			log.debug(serviceName + " : DateOfBirth => " + DateOfBirth);
	}

	/**
	 * Sends exactly three bytes of initials; setUserInitials must be non-null, since toCharArray
	 * is called on it.
	 */
	public void writeUserInitials(Context context, String serviceName, BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic bleGattCharSetUserInitials, String setUserInitials) {
		if (mBluetoothGatt == null)
			return;
		HMLogger.writeDetailLogs(context, serviceName, "writeUserInitials called for Scale => " + mBluetoothGatt.getDevice().getName().toString() + " With Initials => " + setUserInitials, 0, true);
		byte[] userInitials = new byte[3];
		// "AB" becomes 'A', 'B', 32 (space padding), and longer strings keep their first three
		// characters. An empty string skips the loop and sends three zero bytes; each char keeps
		// only its low eight bits.
		char[] chInitials = (setUserInitials).toCharArray();
		if (setUserInitials.length() > 0)
			for (int cnt = 0; cnt < 3; cnt++) {
				if (cnt < setUserInitials.length())
					userInitials[cnt] = (byte) chInitials[cnt];
				else
					userInitials[cnt] = (byte) 32;// Add padding space
			}

		if (bleGattCharSetUserInitials != null) {
			bleGattCharSetUserInitials.setValue(userInitials);
			BluetoothLeApi.writeCharacteristic(this.getClass(), mBluetoothGatt, bleGattCharSetUserInitials);
		} else
			log.debug(serviceName + " : CustomBF850_UserInitial => " + bleGattCharSetUserInitials);
	}

	/**
	 * Overload that adds the user-initials characteristic. The reads are half a second apart: date
	 * of birth at once, then gender, height, user index, activity level and initials at 0.5, 1,
	 * 1.5, 2 and 2.5 seconds.
	 */
	public void readUserData(Context context, final String serviceName, final BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic DateOfBirth, final BluetoothGattCharacteristic Gender, final BluetoothGattCharacteristic Height, final BluetoothGattCharacteristic UserIndex,
								final BluetoothGattCharacteristic CustomBF600_ActivityLevel,
			final BluetoothGattCharacteristic CustomBF850_UserInitial) {
		if (mBluetoothGatt == null)
			return;
		HMLogger.writeDetailLogs(context, serviceName, "readUserData called for Scale => " + mBluetoothGatt.getDevice().getName().toString(), 0, true);
		if (DateOfBirth != null) {
			mBluetoothGatt.readCharacteristic(DateOfBirth);

			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (Gender != null)
						mBluetoothGatt.readCharacteristic(Gender);
					else
						log.debug(serviceName + " : Gender => " + Gender);
				}
			}, 500);

			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (Height != null)
						mBluetoothGatt.readCharacteristic(Height);
					else
						log.debug(serviceName + " : Height => " + Height);
				}
			}, 1000);
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (UserIndex != null)
						mBluetoothGatt.readCharacteristic(UserIndex);
					else
						log.debug(serviceName + " : UserIndex => " + UserIndex);
				}
			}, 1500);
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (CustomBF600_ActivityLevel != null)
						mBluetoothGatt.readCharacteristic(CustomBF600_ActivityLevel);
					else
						log.debug(serviceName + " : CustomBF600_ActivityLevel => " + CustomBF600_ActivityLevel);
				}
			}, 2000);
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (CustomBF850_UserInitial != null)
						mBluetoothGatt.readCharacteristic(CustomBF850_UserInitial);
					else
						log.debug(serviceName + " : CustomBF850_UserInitial => " + CustomBF850_UserInitial);
				}
			}, 2500);

		} else
			log.debug(serviceName + " : DateOfBirth => " + DateOfBirth);
	}


	/**
	 * Sends one byte holding the low eight bits of value. It writes no HMLogger line, and it skips
	 * the write when either the gatt or the characteristic is null, logging only the
	 * characteristic.
	 */
	public void writeAdvancedUserSettings(Context context, String serviceName, BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic customBF705_AdvancedUserSetting, int value) {
		if (customBF705_AdvancedUserSetting != null && mBluetoothGatt != null) {
			byte[] bytes = {(byte) value};
			customBF705_AdvancedUserSetting.setValue(bytes);
			BluetoothLeApi.writeCharacteristic(this.getClass(), mBluetoothGatt, customBF705_AdvancedUserSetting);
		} else {
			log.debug(serviceName + " : AdvancedUserCharacteristic => " + customBF705_AdvancedUserSetting);
		}
	}

	/**
	 * Sends the target weight as two bytes, low byte first, with zero standing for a special
	 * marker; only the characteristic is checked for null here.
	 */
	public void writeTargetWeight(Context context, String serviceName, BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic weightGoal, int targetWeight) {
		if (weightGoal != null) {
			byte[] targetWeightBf = new byte[2];
			// 750 (0x02EE) becomes 0xEE, 0x02. A weight of 0 becomes 0x00, 0x00 for the service
			// named "BF1000ScaleService" in any case and 0xFF, 0xFF for every other service.
			// serviceName is dereferenced only when the weight is 0.
			targetWeightBf[0] = (targetWeight == 0)
					? ((serviceName.equalsIgnoreCase("BF1000ScaleService")) ? (byte) 0x00 : (byte) 0xFF )
						: (byte) targetWeight;
			targetWeightBf[1] = (targetWeight == 0)
					? ((serviceName.equalsIgnoreCase("BF1000ScaleService")) ? (byte) 0x00 : (byte) 0xFF )
						: (byte) (targetWeight >> 8);

			weightGoal.setValue(targetWeightBf);
			BluetoothLeApi.writeCharacteristic(this.getClass(), mBluetoothGatt, weightGoal);
		} else {
			log.debug(serviceName + " : writeTargetWeight => " + weightGoal);
		}
	}

	/**
	 * Starts an asynchronous read of the weight-goal characteristic; the value comes back through
	 * the gatt callback.
	 */
	public void readTargetWeight(Context context, String serviceName, BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic weightGoal) {
		if (mBluetoothGatt == null)
			return;
		HMLogger.writeDetailLogs(context, serviceName, "readScaleSetting called for Scale => " + mBluetoothGatt.getDevice().getName().toString(), 0, true);
		if (weightGoal != null)
			mBluetoothGatt.readCharacteristic(weightGoal);
		else
			log.debug(serviceName + " : CustomBF600_ScaleSetting => " + weightGoal);

	}

	
	/**
	 * Eight-byte guest payload: birth year low byte first, month 1 to 12, day, then height, gender
	 * and activity as one byte each, and a final zero. A 1990-05-17 birth date starts 0xC6, 0x07,
	 * 0x05, 0x11.
	 */
	public void writeGuestUserDataTakeGuestMeasurement(Context context, String serviceName, BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic bleGattCharGuestUserData, Date dob, int height, int gender, int activity) {
		if (mBluetoothGatt == null)
			return;
		HMLogger.writeDetailLogs(context, serviceName, "writeGuestUserDataTakeGuestMeasurement called for Scale => " + mBluetoothGatt.getDevice().getName().toString(), 0, true);
		Calendar cal = Calendar.getInstance();
		cal.setTime(dob);
		byte[] measeErrorCode = new byte[8];
		measeErrorCode[0] = (byte) (cal.get(Calendar.YEAR)); // low byte
		measeErrorCode[1] = (byte) (cal.get(Calendar.YEAR) >> 8);
		measeErrorCode[2] = (byte) (cal.get(Calendar.MONTH) + 1);
		measeErrorCode[3] = (byte) cal.get(Calendar.DATE);
		measeErrorCode[4] = (byte) (height);
		measeErrorCode[5] = (byte) (gender);
		measeErrorCode[6] = (byte) (activity);
		// The final byte is always zero.
		measeErrorCode[7] = (byte) 0x0;
		if (bleGattCharGuestUserData != null) {
			bleGattCharGuestUserData.setValue(measeErrorCode);
			BluetoothLeApi.writeCharacteristic(this.getClass(), mBluetoothGatt, bleGattCharGuestUserData);
		} else
			log.debug(serviceName + " : GuestUserTakeMeasurement => " + bleGattCharGuestUserData);
	}

	
	/**
	 * Overload that builds nothing: the caller's bytes are written as they are, so their layout
	 * and length are the caller's job.
	 */
	public void writeGuestUserDataTakeGuestMeasurement(Context context, String serviceName, BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic bleGattCharGuestUserData, byte[] receivedBytes) {
		if (mBluetoothGatt == null)
			return;
		HMLogger.writeDetailLogs(context, serviceName, "writeGuestUserDataTakeGuestMeasurement called for Scale => " + mBluetoothGatt.getDevice().getName().toString(), 0, true);
		if (bleGattCharGuestUserData != null) {
			bleGattCharGuestUserData.setValue(receivedBytes);
			BluetoothLeApi.writeCharacteristic(this.getClass(), mBluetoothGatt, bleGattCharGuestUserData);
		} else
			log.debug(serviceName + " : GuestUserTakeMeasurement => " + bleGattCharGuestUserData);
	}
	
	// Switches the matching scale service to background/take-measurement transfer mode and clears its received measurements
	private void setDataTransferModeForScale(String serviceName) {
		// The match is exact and case-sensitive, and serviceName must be non-null. An unknown name
		// changes nothing.
		if (serviceName.equals("BF600ScaleService")) {
			// These are static fields, shared by every instance of that service class. Each list
			// is replaced rather than cleared, so code still holding the old list keeps its old
			// contents.
			BF600ScaleService.scaleDataTransferMode = BleConstants.SCALE_DATA_TRANSFER_MODE.BACKGROUND_OR_TAKE_MEASUREMENT.getMode();
			BF600ScaleService.receivedMeasurements = new ArrayList<>();
		} else if (serviceName.equals("BF850ScaleService")) {
			BF850ScaleService.scaleDataTransferMode = BleConstants.SCALE_DATA_TRANSFER_MODE.BACKGROUND_OR_TAKE_MEASUREMENT.getMode();
			BF850ScaleService.receivedMeasurements = new ArrayList<>();
		} else if (serviceName.equals("BF105ScaleService")) {
			BF105ScaleService.scaleDataTransferMode = BleConstants.SCALE_DATA_TRANSFER_MODE.BACKGROUND_OR_TAKE_MEASUREMENT.getMode();
			BF105ScaleService.receivedMeasurements = new ArrayList<>();
		} else if (serviceName.equals("SRBF1ScaleService")) {
			SRBF1ScaleService.scaleDataTransferMode = BleConstants.SCALE_DATA_TRANSFER_MODE.BACKGROUND_OR_TAKE_MEASUREMENT.getMode();
			SRBF1ScaleService.receivedMeasurements = new ArrayList<>();
		} else if (serviceName.equals("BF1000ScaleService")) {
			BF1000ScaleService.scaleDataTransferMode = BleConstants.SCALE_DATA_TRANSFER_MODE.BACKGROUND_OR_TAKE_MEASUREMENT.getMode();
			BF1000ScaleService.receivedMeasurements = new ArrayList<>();
		} else if (serviceName.equals("BF950ScaleService")) {
			BF950ScaleService.scaleDataTransferMode = BleConstants.SCALE_DATA_TRANSFER_MODE.BACKGROUND_OR_TAKE_MEASUREMENT.getMode();
			BF950ScaleService.receivedMeasurements = new ArrayList<>();
		}
	}

	
	/**
	 * Writes one byte holding the user index plus 16 and returns writeCharacteristic's result. It
	 * returns false for a null gatt, a null characteristic, or any exception.
	 */
	public boolean showConsentCodeForExistingUser(Context context, String serviceName, BluetoothGatt mBluetoothGatt, BluetoothGattCharacteristic bleGattCharUserList, int currentUserIndex) {
		try {
			log.debug(serviceName + " showConsentCodeForExistingUser ");
			
			if (mBluetoothGatt == null) {
				log.error(serviceName + " showConsentCodeForExistingUser=> mBluetoothGatt: " + mBluetoothGatt + "  bleGattCharUserList : " + bleGattCharUserList);
				return false;
			}

			HMLogger.writeDetailLogs(context, serviceName, "showConsentCodeForExistingUser called for Scale =>  currentUserIndex: " + currentUserIndex + mBluetoothGatt.getDevice().getName().toString(), 0, true);

			byte[] value = new byte[1];
			// User index 3 is sent as 19 (0x13); only the low eight bits of the sum are kept.
			value[0] = (byte)(currentUserIndex + 16);
			
			if (bleGattCharUserList != null) {
				bleGattCharUserList.setValue(value);
				return BluetoothLeApi.writeCharacteristic(this.getClass(), mBluetoothGatt, bleGattCharUserList);
			} else
				log.debug(serviceName + " showConsentCodeForExistingUser => bleGattCharUserList : " + bleGattCharUserList);
		} catch (Exception e) {
			// Catches runtime failures such as a NullPointerException from a null device or device
			// name in the log call above; the method then falls through to return false.
			log.error(serviceName + " showConsentCodeForExistingUser => error : " + e.getMessage(),  e);
		}
		
		return false;
	}


}
