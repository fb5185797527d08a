/*
 * Stores a batch of GL50 glucose readings in the local database through GlucoseDataHelper, sorting
 * each reading into new, to-update or duplicate. Progress counts live in static fields of
 * Constants: this class resets them at the start of each batch and reads them afterwards. In
 * all-records mode each reading goes through only the older duplicate check. Otherwise the newer
 * check runs first and drops any reading it finds as a duplicate. New readings are inserted, and
 * matched ones updated, with one helper call per list.
 */
package com.obbetia.connect.healthmanager.gl50;

import android.content.Context;
import android.util.Log;

import com.obbetia.connect.healthmanager.bm85.BleBloodPressureData;
import com.obbetia.connect.healthmanager.core.json.DuplicateCheckResponse;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.GlucoseDataHelper;
import com.dalnenor.bleapi.GlucoseMeasurements;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BleGlucoseData {

	private final Logger logger = LoggerFactory.getLogger("api_log");
	private GlucoseDataHelper glucoseDataHelper = null;
	private static final String TAG = BleBloodPressureData.class
			.getSimpleName();

	public BleGlucoseData(Context context) {
		super();
		glucoseDataHelper = new GlucoseDataHelper(context);
		logger.debug("Initializing GL50 device class");
	}

	/**
	 * Returns Constants.totalGlucoseInsertedRecords after the helper calls; this method only
	 * resets that count, so any increase comes from the helper. An empty list returns zero with no
	 * helper calls; a null list throws at size(), before the try block.
	 */
	public int insertGlucoseMeasurementsFromGL50(
			ArrayList<GlucoseMeasurements> gl50MeasurementList,
			String serialNumber, boolean isAllRecodsTransfer) {

		// Resetting the counter before inserting data into db
		Constants.totalGlucoseRecords = gl50MeasurementList.size();
		// Reset here so the counts describe only this batch.
		Constants.totalGlucoseInsertedRecords = 0;
		Constants.totalGlucoseDuplicateRecords = 0;
		Constants.totalGlucoseUpdatedRecords = 0;

		ArrayList<GlucoseMeasurements> newGlucoseMeasurements = new ArrayList<GlucoseMeasurements>();
		ArrayList<GlucoseMeasurements> updateGlucoseMeasurements = new ArrayList<GlucoseMeasurements>();
		try {

			Log.d(TAG, "GL50 : Transfered measurements : " + Constants.totalGlucoseRecords);
			logger.debug("GL50 : Transfered measurements : "
					+ Constants.totalGlucoseRecords);

			Log.d(TAG, "GL50 : Duplicate check start.");
			logger.debug("GL50 : Duplicate check start.");

			for (GlucoseMeasurements glucoseMeasurements1 : gl50MeasurementList) {
				DuplicateCheckResponse response;
				// All-records mode skips the newer check, so no reading is counted as a duplicate
				// and each one is either inserted or updated.
				if (isAllRecodsTransfer) {

					response = glucoseDataHelper
							.checkOnlyDuplicatesOld(glucoseMeasurements1,
									serialNumber);

					if (response.getDuplicateCount() == 0) {
						newGlucoseMeasurements.add(glucoseMeasurements1);

					} else {

						// The stored record's source, serial number and measurement ID replace the
						// reading's own, so the update call receives the existing record's
						// identity.
						glucoseMeasurements1.setSource(response.getSource());
						glucoseMeasurements1.setSerialNumber(response
								.getSerialNumber());
						glucoseMeasurements1.setGlucoseMeasurementID(response
								.getMeasurementId());
						// add to updation queue
						updateGlucoseMeasurements.add(glucoseMeasurements1);
					}

				} else {

					// A nonzero count drops the reading. Example: five readings, two found here,
					// so duplicates is 2; of the other three, one is found by the older check,
					// giving one update and two inserts.
					int duplicateCount = glucoseDataHelper
							.checkOnlyDuplicatesNew(glucoseMeasurements1,
									serialNumber);

					if (duplicateCount == 0) {

						response = glucoseDataHelper
								.checkOnlyDuplicatesOld(glucoseMeasurements1,
										serialNumber);

						if (response.getDuplicateCount() == 0) {
							newGlucoseMeasurements.add(glucoseMeasurements1);

						} else {

							glucoseMeasurements1.setSource(response.getSource());
							glucoseMeasurements1.setSerialNumber(response
									.getSerialNumber());
							glucoseMeasurements1
									.setGlucoseMeasurementID(response
											.getMeasurementId());
							// add to updation queue
							updateGlucoseMeasurements
									.add(glucoseMeasurements1);
						}

					} else {
						Constants.totalGlucoseDuplicateRecords++;
					}

				}

			}

			Log.d(TAG, "GL50 : Duplicate check completed.");
			logger.debug("GL50 : Duplicate check completed.");

			Log.d(TAG, "GL50 : Duplicate measurements : " + Constants.totalGlucoseDuplicateRecords);
			logger.debug("GL50 : Duplicate measurements : "
					+ Constants.totalGlucoseDuplicateRecords);

			// Insert and update are each a single batch call, skipped when their list is empty.
			if (newGlucoseMeasurements.size() > 0) {

				Log.d(TAG, "GL50 : Insert measurements into database start.");
				logger.debug("GL50 : Insert measurements into database start.");

				glucoseDataHelper
						.insertGlucoseMeasurementFromGL50(newGlucoseMeasurements);

				Log.d(TAG, "GL50 : Insert measurements into database completed.");
				logger.debug("GL50 : Insert measurements into database completed.");

			}

			if (updateGlucoseMeasurements.size() > 0) {

				Log.d(TAG, "GL50 : Update measurements into database start.");
				logger.debug("GL50 : Update measurements into database start.");

				glucoseDataHelper
						.updateGlucoseMeasurementWithSerialNumber(updateGlucoseMeasurements);

				Log.d(TAG, "GL50 : Update measurements into database completed.");
				logger.debug("GL50 : Update measurements into database completed.");

			}

			logger.debug("GL50 : Stored measurements : " + Constants.totalGlucoseInsertedRecords);
			logger.debug("GL50 : Updated measurements : " + Constants.totalGlucoseUpdatedRecords);
			
			Log.d(TAG, "GL50 : Stored measurements : " + Constants.totalGlucoseInsertedRecords);
			Log.d(TAG, "GL50 : Updated measurements : " + Constants.totalGlucoseUpdatedRecords);

		} catch (Exception e) {
			Log.e(TAG, "insertGlucoseMeasurementsFromGL50()", e);
			logger.error("insertGlucoseMeasurementsFromGL50() - ", e);
		}

		return Constants.totalGlucoseInsertedRecords;
	}
}
