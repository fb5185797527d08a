package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import com.obbetia.connect.healthmanager.core.json.ECGMeasurements;
import com.obbetia.connect.healthmanager.core.json.ECGMeasurementsForSync;
import com.obbetia.connect.healthmanager.core.json.TemperatureMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.dalnenor.bleapi.enums.Enumeration;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Turns synced measurement data into database columns, and corrects stored BM93/BM96 ECG raw data
 * before queuing it for synchronization.
 */
public class SynchronizationDataHelper {
    private final Logger log = LoggerFactory.getLogger(SynchronizationDataHelper.class);
	private static final String TAG;
	private Context mContext;

	/**
	 * Builds the columns for an ECG row from sync data. Dates in the "yyyy-MM-dd'T'HH:mm:ss" form
	 * are rewritten with a space instead of the 'T'. On a parse failure, the original string is
	 * stored unchanged.
	 */
	private  ContentValues insertEcgMeasurementDetails(ECGMeasurementsForSync ecgMeasurementsForSync) {

		ContentValues contentValue = new ContentValues();
		contentValue.put("UserId",Constants.USER_ID);
		SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		SimpleDateFormat outSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		try {
			contentValue.put("MeasurementDate",
					outSDF.format(sdf1.parse(ecgMeasurementsForSync.getMeasurementDate())));
		} catch (Exception e) {
			log.error(TAG + " insertEcgMeasurementDetails error for - MeasurementDate " + e.getMessage(),e);
			contentValue.put("MeasurementDate",ecgMeasurementsForSync.getMeasurementDate());

		}
		try {
			contentValue.put("MeasurementTime",
					outSDF.format(sdf1.parse(ecgMeasurementsForSync.getMeasurementTime())));
		} catch (Exception e) {
			log.error(TAG + " insertEcgMeasurementDetails error for - MeasurementTime " + e.getMessage(),e);
			contentValue.put("MeasurementTime",ecgMeasurementsForSync.getMeasurementTime());
		}

		contentValue.put("HeartRateBpm",ecgMeasurementsForSync.getHeartRateBpm());
		contentValue.put("IsRhythmDetected",ecgMeasurementsForSync.getIsRhythmDetected());
		contentValue.put("IsWaveFormDetected",ecgMeasurementsForSync.getIsWaveFormDetected());
		contentValue.put("IsPauseDetected",ecgMeasurementsForSync.getIsPauseDetected());
		contentValue.put("IsHeartRateFast",ecgMeasurementsForSync.getIsHeartRateFast());
		contentValue.put("IsHeartRateSlow",ecgMeasurementsForSync.getIsHeartRateSlow());
		contentValue.put("IsDisplayOk",ecgMeasurementsForSync.getIsDisplayOk());
		contentValue.put("IsErrorDisplayed",ecgMeasurementsForSync.getIsErrorDisplayed());
		contentValue.put("RawData",ecgMeasurementsForSync.getRawData());
		contentValue.put("UpdatedRawData",ecgMeasurementsForSync.getUpdatedRawData());
		contentValue.put("IncludeInGraph",ecgMeasurementsForSync.isIncludeInGraph());
		contentValue.put("IsAddedManually",ecgMeasurementsForSync.isAddedManually());
		contentValue.put("IsUpdatedManually",ecgMeasurementsForSync.isUpdatedManually());
		contentValue.put("DeviceId",ecgMeasurementsForSync.getDeviceId());
		contentValue.put("Comment",ecgMeasurementsForSync.getComment());
		contentValue.put("CreatedDate",ecgMeasurementsForSync.getCreatedDate());
		contentValue.put("UpdatedDate",ecgMeasurementsForSync.getUpdatedDate());
		contentValue.put("IsDeleted",ecgMeasurementsForSync.isDeleted());
		contentValue.put("DeletedDate",ecgMeasurementsForSync.getDeletedDate());
		contentValue.put("GlobalTime",ecgMeasurementsForSync.getGlobalTime());
		contentValue.put("Source",ecgMeasurementsForSync.getSource());
		contentValue.put("UpdatedSource",ecgMeasurementsForSync.getUpdatedSource());
		contentValue.put("Duration",ecgMeasurementsForSync.getDuration());
		contentValue.put("IsAfibDetected", ecgMeasurementsForSync.getIsAfibDetected());


		return contentValue;
    }


    /**
     * Builds the columns for a temperature row. Both MeasurementDate and MeasurementTime are taken
     * from getMeasurementTime(). On a parse failure, an empty string is stored instead of the
     * original value.
     */
    private ContentValues insertTemperatureMeasurementDetails(TemperatureMeasurements temperatureMeasurements1){

        ContentValues contentValue = new ContentValues();

        SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
        SimpleDateFormat outSDF = null;


        contentValue.put("UserId" ,Constants.USER_ID);

        Date mesurementTime = null;
        SimpleDateFormat sdf = null;
        String measurementDate="";
        try {
            mesurementTime = sdf1.parse(temperatureMeasurements1.getMeasurementTime());
            outSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            measurementDate=outSDF.format(mesurementTime);
        } catch (ParseException e) {
            log.error("insertTemperatureMeasurementDetails() - " + e.getMessage());
        }
        contentValue.put("MeasurementDate" ,measurementDate);


        sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		String measurementTime="";
        try {
            mesurementTime = sdf.parse(temperatureMeasurements1.getMeasurementTime());
            outSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            measurementTime = outSDF.format(mesurementTime);
        } catch (ParseException e) {
            log.error("insertTemperatureMeasurementDetails() - " + e.getMessage());
        }
        contentValue.put("MeasurementTime",
                measurementTime);


        contentValue.put("HasFever" , temperatureMeasurements1.isHasFever());
        contentValue.put("Fahrenheit" , temperatureMeasurements1.getFahrenheit());
        contentValue.put("Celsius" , temperatureMeasurements1.getCelsius());
        contentValue.put("IncludeInGraph" , temperatureMeasurements1.isIncludeInGraph());
        contentValue.put("IsAddedManually" , temperatureMeasurements1.isAddedManually());
        contentValue.put("IsUpdatedManually" , temperatureMeasurements1.isUpdatedManually());
        contentValue.put("DeviceId" , temperatureMeasurements1.getDeviceId());
        contentValue.put("MeasurementType" , temperatureMeasurements1.getMeasurementType());
        contentValue.put("CreatedDate" , temperatureMeasurements1.getCreatedDate());
        contentValue.put("UpdatedDate", temperatureMeasurements1.getUpdatedDate());
        contentValue.put("Revision" , temperatureMeasurements1.getRevision());
        contentValue.put("DeletedDate" , temperatureMeasurements1.getDeletedDate());
        contentValue.put("IsDeleted", temperatureMeasurements1.isDeleted());
        contentValue.put("Source" , temperatureMeasurements1.getSource());
        contentValue.put("GlobalTime" , temperatureMeasurements1.getGlobalTime());
        contentValue.put("UpdatedSource" , temperatureMeasurements1.getUpdatedSource());
        contentValue.put("IsNewRecord" , temperatureMeasurements1.isNewRecord());
        contentValue.put("DeviceClientRelationshipId", temperatureMeasurements1.getDeviceClientRelationshipId());
        contentValue.put("Comment", temperatureMeasurements1.getComment());

        return contentValue;

    }

    public  void manageEcgCorrection(){
        manageEcgCorrection(false);
    }

    public  void manageEcgCorrection(Boolean forceExec) {

		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		ArrayList<ECGMeasurements> listECGMeasurements = null;
		Cursor cursor = null;
		try {

			String SELECT_SQL;

			// A null forceExec counts as false. Forcing drops the UserId filter, so rows of every
			// user are corrected.
			if (forceExec != null && forceExec) {

				// Only BM93/BM96 rows with raw data, no corrected data yet, and not deleted are
				// selected. Once a row has UpdatedRawData, it is not picked up again.
				SELECT_SQL = "Select ECGMeasurementID,RawData,DeviceId,Source,UpdatedRawData,Duration from ECGMeasurements where ( DeviceID=" + Enumeration.Device.BM93.getValue() + " or DeviceID=" + Enumeration.Device.BM96.getValue() + ") and RawData != '' and ifnull(UpdatedRawData, '') = '' and ifnull(IsDeleted,0) = 0";
			} else {
				SELECT_SQL = "Select ECGMeasurementID,RawData,DeviceId,Source,UpdatedRawData,Duration from ECGMeasurements where (DeviceID=" + Enumeration.Device.BM93.getValue() + " or DeviceID=" + Enumeration.Device.BM96.getValue() + " ) and RawData != '' and ifnull(UpdatedRawData, '') = '' and ifnull(IsDeleted,0) = 0 and UserId = " + Constants.USER_ID;

			}
			cursor = db.rawQuery(SELECT_SQL, null);
			if (cursor.getCount() > 0) {
				String[] keyList;
				keyList = "ECGMeasurementID,RawData,DeviceId,Source,UpdatedRawData,Duration".split(",");
				listECGMeasurements = new ArrayList<>();
				while (cursor.moveToNext()) {
					ECGMeasurements gpoECGMeasurements = new ECGMeasurements();
					gpoECGMeasurements.setECGMeasurementID(cursor.getInt(cursor.getColumnIndex(keyList[0])));
					gpoECGMeasurements.setRawData(cursor.getString(cursor.getColumnIndex(keyList[1])));
					gpoECGMeasurements.setDeviceId(cursor.getInt(cursor.getColumnIndex(keyList[2])));
					gpoECGMeasurements.setSource(cursor.getString(cursor.getColumnIndex(keyList[3])));
					gpoECGMeasurements.setUpdatedSource(cursor.getString(cursor.getColumnIndex(keyList[4])));
					gpoECGMeasurements.setDuration(cursor.getInt(cursor.getColumnIndex(keyList[5])));
					listECGMeasurements.add(gpoECGMeasurements);
				}
			}

			if (listECGMeasurements != null && listECGMeasurements.size() > 0) {
				for (int i = 0; i < listECGMeasurements.size(); i++) {
					ECGMeasurements ecgMeasurements = listECGMeasurements.get(i);
					try {
						if (ecgMeasurements.getRawData() != null && !TextUtils.isEmpty(ecgMeasurements.getRawData()) && TextUtils.isEmpty(ecgMeasurements.getUpdatedRawData())) {
							ecgMeasurements.setUpdatedRawData(getCorrectedExistingEcgRawData(ecgMeasurements.getRawData(), ecgMeasurements.getDeviceId(), ecgMeasurements.getDuration()));
							updateCorrectedEcgDataAndAddToSyncQueue(db, ecgMeasurements);
						}
					} catch (Exception e1) {
						log.error(TAG + " : manageEcgCorrection : Error while ECG Data Correction of existing data : Error : " + e1.getMessage());
						// Retries the correction once after a failure, but only if no corrected
						// value was assigned before the error.
						if (ecgMeasurements.getRawData() != null && !TextUtils.isEmpty(ecgMeasurements.getRawData()) && ecgMeasurements.getUpdatedRawData() == null) {
							ecgMeasurements.setUpdatedRawData(getCorrectedExistingEcgRawData(ecgMeasurements.getRawData(), ecgMeasurements.getDeviceId(), ecgMeasurements.getDuration()));
							updateCorrectedEcgDataAndAddToSyncQueue(db, ecgMeasurements);
						}
					}
				}
			}

		} catch (Exception ex) {
			log.error(TAG + " : manageEcgCorrection : Error : " + ex.getMessage());
		} finally {
			// The database is released through DatabaseManager rather than closed directly.
			if (db != null && db.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}

	private String getCorrectedExistingEcgRawData(String rawData, int deviceId, int duration) {
		String correctedArrayString = "";
		try {
			String[] existingRawDataArray = rawData.split(",");
			if (Enumeration.Device.BM93.getValue() == deviceId) {
				// BM93 data is only corrected when it has at least 4096 entries. The last 1690
				// entries are then dropped, so 4096 entries become 2406. Shorter data returns an
				// empty string.
				if (existingRawDataArray.length >= 4096) {
					existingRawDataArray = Arrays.copyOfRange(existingRawDataArray, 0, existingRawDataArray.length - 1690);
					// Arrays.toString yields "[a, b, c]". Stripping the brackets and spaces turns
					// it back into the stored comma-separated form "a,b,c".
					correctedArrayString = Arrays.toString(existingRawDataArray).replace("[", "").replace("]", "").replace(" ", "");

					log.info(TAG + " : getCorrectedExistingEcgRawData() : correctedRawData.length : " + correctedArrayString.length());

				}
			} else if (Enumeration.Device.BM96.getValue() == deviceId) {
				correctedArrayString = handleBm96EcgDataCorrection(existingRawDataArray, duration);
			}
			log.info(TAG + " : getCorrectedExistingEcgRawData : Existing Array -> " + Arrays.toString(existingRawDataArray) + "\n: Corrected Array -> " + correctedArrayString);
			Log.i(TAG, " : getCorrectedExistingEcgRawData : Existing Array -> " + Arrays.toString(existingRawDataArray) + "\n: Corrected Array -> " + correctedArrayString);
		} catch (Exception e) {
			log.error(TAG + " : getCorrectedExistingEcgRawData() : Error : " + e.getMessage());
		}
		return correctedArrayString;

	}


	private void updateCorrectedEcgDataAndAddToSyncQueue(SQLiteDatabase db, ECGMeasurements ecgMeasurements) {
		try {
			// The update first matches on Source, which can touch every row sharing that Source.
			// Matching by ECGMeasurementID is used only if this call throws.
			db.update("ECGMeasurements", getCorrectedEcgDataCV(ecgMeasurements), "Source=?", new String[]{ecgMeasurements.getSource()});
			// Must run after the update, because the queue entry is a snapshot of the row as it is
			// stored at this moment.
			manageSyncQueue(db, ecgMeasurements.getECGMeasurementID());
		} catch (Exception e) {
			log.error(TAG + " updateCorrectedEcgDataAndAddToSyncQueue : Error : " + e.getMessage());
			try {
				db.update("ECGMeasurements", getCorrectedEcgDataCV(ecgMeasurements), "ECGMeasurementID=\"" + ecgMeasurements.getECGMeasurementID() + "\"", null);
				manageSyncQueue(db, ecgMeasurements.getECGMeasurementID());
			} catch (Exception e1) {
				log.error(TAG + " updateCorrectedEcgDataAndAddToSyncQueue : Catch Exception : Error : " + e1.getMessage());

			}
		}
	}

	private ContentValues getCorrectedEcgDataCV(ECGMeasurements ecgMeasurements) {
		ContentValues updatedCv = new ContentValues();
		try {
			String source = ecgMeasurements.getSource();

			// The same instant is written twice: UpdatedDate in local time without milliseconds,
			// and GlobalTime in UTC with milliseconds.
			Date date = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			String updatedDate = sdf.format(date);

			sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.getDefault());
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
			String globalTime = sdf.format(date);

			// If Source contains no "ECG", substring throws here, nothing has been put yet, and
			// the returned values are empty.
			String sourceStr = source.substring(source.indexOf("ECG"), source.length());

			String updatedSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + sourceStr;

			updatedCv.put("UpdatedRawData", ecgMeasurements.getUpdatedRawData());
			updatedCv.put("UpdatedDate", updatedDate);
			updatedCv.put("GlobalTime", globalTime);
			updatedCv.put("UpdatedSource", updatedSource);

		} catch (Exception e) {
			log.error(TAG + " getCorrectedEcgDataCV : Error : " + e.getMessage());
		}
		return updatedCv;

	}


	/**
	 * Queues the whole current ECGMeasurements row as JSON for upload, with Resync set to 0.
	 * Failures are logged and not passed on to the caller.
	 */
	private void manageSyncQueue(SQLiteDatabase db, int ecgMeasurementID) {
		Cursor cursor = null;
		try {
			cursor = db.rawQuery("Select * from ECGMeasurements Where ECGMeasurementID=" + ecgMeasurementID, null);
			ContentValues contentValue = new ContentValues();
			contentValue.put("UserId", Constants.USER_ID);
			contentValue.put("TableName", "ECGMeasurements");
			contentValue.put("RecordData", CommonDataHelper.getJSONString(mContext, cursor));
			contentValue.put("Resync", 0);
			db.insert("SynchronizationQueue", null, contentValue);
		} catch (Exception e) {
			log.error(TAG + " : manageSyncQueue issue for : ecgMeasurementID : " + ecgMeasurementID + " : error : " + e.getMessage());
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
		}
	}


	/**
	 * Converts each BM96 sample by byte-swapping its 16-bit value. For example, -256 becomes 65280
	 * ("ff00"), is swapped to "00ff" and returns as "255"; 1 becomes "0001", is swapped to "0100"
	 * and returns as "256".
	 */
	public String handleBm96EcgDataCorrection(String[] existingRawDataArray, int duration) {

		// Trim to the defined duration first, then correct it.
		if (duration == 30 && existingRawDataArray.length > 30000) {
			existingRawDataArray = trimCorrectedBM96Data(existingRawDataArray, existingRawDataArray.length - 30000);
		} else if (duration == 60 && existingRawDataArray.length > 60000) {
			existingRawDataArray = trimCorrectedBM96Data(existingRawDataArray, existingRawDataArray.length - 60000);

		} else if (duration == 90 && existingRawDataArray.length > 90000) {
			existingRawDataArray = trimCorrectedBM96Data(existingRawDataArray, existingRawDataArray.length - 90000);
		} else if (duration == 120 && existingRawDataArray.length > 120000) {
			existingRawDataArray = trimCorrectedBM96Data(existingRawDataArray, existingRawDataArray.length - 120000);

		}
		List<String> finalisedData = new ArrayList<String>();

		String[] correctedArray = null;

		try {
			int data_length = existingRawDataArray.length;
			for (int i = 0; i < data_length; i++) {
				int beforeSignEcgData = Integer.parseInt(existingRawDataArray[i]);
				int absoluteEcgData = 0;
				// Negative samples are mapped into the unsigned 0..65535 range, so the hex string
				// has no minus sign and the swap works on plain digits. For example, -1 gives
				// 65535.
				if (beforeSignEcgData < 0) {
					absoluteEcgData = 65536 + beforeSignEcgData;
				} else {
					absoluteEcgData = beforeSignEcgData;
				}
				String finalisedDatatemp = getFinalisedBm96Data(absoluteEcgData);
				finalisedData.add(finalisedDatatemp);
			}
			correctedArray = new String[finalisedData.size()];
			finalisedData.toArray(correctedArray);

		} catch (Exception e) {
			log.error(TAG + " : handleBm96EcgDataCorrection : error : " + e.getMessage());
		}
		// If any entry fails to parse, correctedArray stays null and Arrays.toString returns the
		// text "null".
		return Arrays.toString(correctedArray).replace("[", "").replace("]", "").replace(" ", "");
	}

	/**
	 * sizeToRemove must lie between 0 and array.length. The result holds the elements from that
	 * index to the end.
	 */
	private String[] trimCorrectedBM96Data(String[] array, int sizeToRemove) {
		List<String> listStr = Arrays.asList(array);
		List<String> tempList = listStr.subList(sizeToRemove, listStr.size());
		String[] correctedTempArray = new String[tempList.size()];
		for (int i = 0; i < tempList.size(); i++) {
			correctedTempArray[i] = tempList.get(i);
		}
		return correctedTempArray;
	}


	private String getFinalisedBm96Data(int beforeSign) {
		String finalisedData;
		String hexStr = getHexFromDecimal(beforeSign);
		// Zero needs no swap, and its single-digit hex is left as is.
		if (!hexStr.equals("0")) {
			hexStr = getLsoToMsoInt16Value(hexStr);
		}
		finalisedData = String.valueOf(getDecimalFromHex(hexStr));
		return finalisedData;

	}

	private String getHexFromDecimal(int decValue) {
		return Integer.toString(decValue, 16);
	}

	private int getDecimalFromHex(String hexValue) {
		// shortValue folds results of 0x8000 and above back to negative 16-bit values. For
		// example, "8000" gives -32768, while "00ff" stays 255.
		return Integer.valueOf(hexValue, 16).shortValue();
	}


	/**
	 * Moves the last two hex digits (the low byte) in front of the rest. For 4-digit input this
	 * swaps the two bytes: "1234" becomes "3412".
	 */
	private String getLsoToMsoInt16Value(String hexValue) {
		String msoToLsoInt16Value = correctLsoToMsoString(hexValue);
		String msof1 = msoToLsoInt16Value.substring(0, msoToLsoInt16Value.length() - 2);
		String msof2 = msoToLsoInt16Value.substring(msoToLsoInt16Value.length() - 2);
		hexValue = msof2 + msof1;
		return hexValue;
	}


	/**
	 * Left-pads with zeros to 4 hex digits so the byte swap always moves a full byte. The "%0Nd"
	 * part prints the int 0 as N zeros, so "1f" becomes "001f". Input of 4 or more digits is
	 * returned unchanged.
	 */
	private String correctLsoToMsoString(String msoToLsoInt16Value) {
		if (msoToLsoInt16Value.length() >= 4) {
			return msoToLsoInt16Value;
		}
		String fromatter = new String("%0" + (4 - msoToLsoInt16Value.length()) + "d%s");
		msoToLsoInt16Value = String.format(fromatter, 0, msoToLsoInt16Value);
		return msoToLsoInt16Value;

	}
}
