package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import com.obbetia.connect.healthmanager.core.json.AdvancedScaleSettings;
import com.obbetia.connect.healthmanager.core.json.GlucoseMeasurements;
import com.obbetia.connect.healthmanager.core.json.GoalSettings;
import com.obbetia.connect.healthmanager.core.json.LookUpMaster;
import com.obbetia.connect.healthmanager.core.json.LookupDetails;
import com.obbetia.connect.healthmanager.core.json.MasterMedication;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Copies server sync objects into local SQLite rows for Constants.USER_ID. Each public insert
 * method updates a row that already exists and inserts one that does not. Any exception ends the
 * whole loop, so later items in that list are not written.
 */
public class SynchronizationDataHelper {

	private final Logger log = LoggerFactory.getLogger(SynchronizationDataHelper.class );
    private static final String TAG;

    private String sync_Medication 		   = "Medication";
	private String sync_MasterMedication   = "MedicationMaster";
	private String sync_LookupDetails	   = "LookupDetails";
	private String sync_LookUpMaster	   = "LookUpMaster";

	private ContentValues insertGoalSettingsDetails(GoalSettings goalSettings) {


		ContentValues contentValues = new ContentValues();

		SimpleDateFormat format = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss");


		contentValues.put("StartDate", Utilities.getDateValue( log, "insertGoalSettingsDetails", "StartDate", goalSettings.getStartDate(), format  , Constants.DATE_FORMAT_YYYYMMDD_HHMMSS ));
		// An empty EndDate is left out of the values, so the column keeps its table default on
		// insert.
		if (!TextUtils.isEmpty(goalSettings.getEndDate())) {
			contentValues.put("EndDate", Utilities.getDateValue( log, "insertGoalSettingsDetails", "EndDate", goalSettings.getEndDate(), format  , Constants.DATE_FORMAT_YYYYMMDD_HHMMSS )  );
		}
		
		// The format is reassigned only after Start/End dates are read. Those use the zone-less
		// pattern, while Created/Updated strings must end in zone text. Moving lines across this
		// point changes which strings parse.
		format = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ssz");
		contentValues.put("CreatedDate", Utilities.getDateValue( log, "insertGoalSettingsDetails", "CreatedDate", goalSettings.getCreatedDate(), format  , Constants.DATE_FORMAT_YYYYMMDD_HHMMSS ) );
		if (!TextUtils.isEmpty(goalSettings.getUpdatedDate()))
			contentValues.put("UpdatedDate", Utilities.getDateValue( log, "insertGoalSettingsDetails", "UpdatedDate", goalSettings.getUpdatedDate(), format  , Constants.DATE_FORMAT_YYYYMMDD_HHMMSS ) );
		
		contentValues.put("UserId", Constants.USER_ID);
		contentValues.put("DeviceClass", goalSettings.getDeviceClass());
		contentValues.put("Goal", goalSettings.getGoal());
		// The first 19 characters are exactly "yyyy-MM-dd'T'HH:mm:ss" once filled: 10 for the
		// date, 1 for 'T', 8 for the time. Any fraction or zone suffix is dropped. A shorter
		// string throws StringIndexOutOfBoundsException and a null one throws
		// NullPointerException.
		contentValues.put("GlobalTime", goalSettings.getGlobalTime().substring(0, 19));
		contentValues.put("Source",goalSettings.getSource());
		contentValues.put("UpdatedSource", goalSettings.getUpdatedSource());
		contentValues.put("IsDeleted", goalSettings.isDeleted());
		contentValues.put("Status", goalSettings.getStatus());
		return contentValues;
	}
	
	private ContentValues insertAdvancedScaleSettingsDetails(AdvancedScaleSettings advancedScaleSettings) {

		ContentValues contentValues = new ContentValues();

		SimpleDateFormat format = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss");
		contentValues.put("StartDate", Utilities.getDateValue( log, "insertAdvancedScaleSettingsDetails", "StartDate", advancedScaleSettings.getStartDate(), format  , Constants.DATE_FORMAT_YYYYMMDD_HHMMSS ) );

		if (!TextUtils.isEmpty(advancedScaleSettings.getEndDate())){
			contentValues.put("EndDate", Utilities.getDateValue( log, "insertAdvancedScaleSettingsDetails", "EndDate", advancedScaleSettings.getEndDate(), format  , Constants.DATE_FORMAT_YYYYMMDD_HHMMSS ) );
				}
		// Created, Updated and Deleted dates use the zone-suffixed pattern, while Start/End dates
		// use the plain one. DeletedDate is put only when non-empty.
		format = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ssz");

		contentValues.put("CreatedDate", Utilities.getDateValue( log, "insertAdvancedScaleSettingsDetails", "CreatedDate", advancedScaleSettings.getCreatedDate(), format  , Constants.DATE_FORMAT_YYYYMMDD_HHMMSS ) );

		if (!TextUtils.isEmpty(advancedScaleSettings.getUpdatedDate())){
			contentValues.put("UpdatedDate", Utilities.getDateValue( log, "insertAdvancedScaleSettingsDetails", "UpdatedDate", advancedScaleSettings.getUpdatedDate(), format  , Constants.DATE_FORMAT_YYYYMMDD_HHMMSS ) );
				}
		if (!TextUtils.isEmpty(advancedScaleSettings.getDeletedDate())){
			contentValues.put("DeletedDate", Utilities.getDateValue( log, "insertAdvancedScaleSettingsDetails", "DeletedDate", advancedScaleSettings.getDeletedDate(), format  , Constants.DATE_FORMAT_YYYYMMDD_HHMMSS ) );
				}
		
		contentValues.put("UserId", Constants.USER_ID);
		contentValues.put("ScaleSettings", advancedScaleSettings.getScaleSettings());
		contentValues.put("GlobalTime", advancedScaleSettings.getGlobalTime().substring(0, 19));
		contentValues.put("Source",advancedScaleSettings.getSource());
		contentValues.put("UpdatedSource", advancedScaleSettings.getUpdatedSource());
		contentValues.put("Mode", advancedScaleSettings.getMode());
		contentValues.put("DeviceId", advancedScaleSettings.getDeviceId());
		contentValues.put("IsDeleted", advancedScaleSettings.isDeleted());
		return contentValues;
	}

	private ContentValues insertGlucoseMeasurementDetails(GlucoseMeasurements glucoseMeasurement) {

		ContentValues values = new ContentValues();


		SimpleDateFormat dateFormatSrc = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());

		values.put("UserId", Constants.USER_ID);
		String date = "", time = "";
		SimpleDateFormat dateFormatDest = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		// On a parse failure the error is logged and an empty string is stored instead of a date.
		try {
			Date date1 = dateFormatSrc.parse(glucoseMeasurement
					.getMeasurementTimeWithDate());
			date = dateFormatDest.format(date1);
		} catch (ParseException e) {
			log.error("insertGlucoseMeasurementDetails() - " + e.getMessage());
		}
		values.put("MeasurementDate", date);

		dateFormatSrc = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		dateFormatDest = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		// This parses the same source value with the same patterns as above. MeasurementTime
		// therefore holds the full "yyyy-MM-dd HH:mm:ss" string, date included.
		try {
			Date date1 = dateFormatSrc.parse(glucoseMeasurement
					.getMeasurementTimeWithDate());
			time = dateFormatDest.format(date1);
		} catch (ParseException e) {
			log.error("insertGlucoseMeasurementDetails() - " + e.getMessage());
		}
		values.put("MeasurementTime", time);
		values.put("SugarLevel_mgdl", glucoseMeasurement.getSugarLevelMgDL());
		// Rounds to one decimal: 5.55 becomes 55.5, rounds to 56 and gives 5.6. 5.54 gives 5.5.
		values.put("SugarLevel_mmol", Math.round(glucoseMeasurement.getSugarLevelMMOLL()*10.0)/10.0);
		values.put("Comment", glucoseMeasurement.getComment());
		values.put("IncludeInGraph",glucoseMeasurement.isIncludeInGraph());
		values.put("IsAddedManually",glucoseMeasurement.isIsAddedManually());
		values.put("IsUpdatedManually",glucoseMeasurement.isIsUpdatedManually());
		values.put("DeviceId",glucoseMeasurement.getDeviceId());

		// Without a device duration, the setting id is derived from the measurement time string.
		// If that throws ParseException, the column is left unset.
		if(glucoseMeasurement.getDeviceDuration() == null){

			try{

				values.put("DeviceClassDurationSettingId", getDeviceClassDurationId(time));

			}
			catch (ParseException e){

				e.printStackTrace();
			}


		}

		else{

			// Looks up the setting id by duration text; 0 is stored when nothing matches.
			values.put("DeviceClassDurationSettingId",getDeviceDurationId(glucoseMeasurement.getDeviceDuration()));
		}

		values.put("Marking",glucoseMeasurement.getMarking());
		values.put("CreatedDate",glucoseMeasurement.getCreatedDate());
		values.put("UpdatedDate",glucoseMeasurement.getUpdatedDate());
		values.put("Revision",glucoseMeasurement.getRevision());
		values.put("DeletedDate",glucoseMeasurement.getDeletedDate());
		values.put("IsDeleted",glucoseMeasurement.isIsDeleted());
		values.put("Source",glucoseMeasurement.getSource());
		values.put("GlobalTime",glucoseMeasurement.getGlobalTime());
		values.put("UpdatedSource",glucoseMeasurement.getUpdatedSource());
		values.put("IsNewRecord",glucoseMeasurement.isIsNewRecord());
		values.put("DeviceClientRelationshipId",glucoseMeasurement.getDeviceClientRelationshipId());
		values.put("SerialNumber",glucoseMeasurement.getSerialNumber());
		values.put("hBA1c",glucoseMeasurement.gethBA1c());
		values.put("BreadUnits",glucoseMeasurement.getBreadUnits());
		values.put("Insulin",glucoseMeasurement.getInsulin());
		values.put("InsulinLong",glucoseMeasurement.getInsulinLong());
		values.put("SequenceNumber",glucoseMeasurement.getSequenceNumber());

		return values;
	}

	/**
	 * Returns 0 when no row matches for this user and duration, or when the query fails. Callers
	 * cannot tell these two cases apart.
	 */
	private int getDeviceDurationId(String deviceDuration){

		int deviceClassDurationId = 0;

		// Every openDatabase in this class is paired with closeDatabase in a finally block. Keep
		// this pairing when adding early returns.
		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

		try{

			Cursor cursor = database.query("DeviceClassDurationSettings", null, "UserId=? AND Duration=?",

					new String[]{Constants.USER_ID + "", deviceDuration }, null, null, null);

			if (cursor.getCount()>0 && cursor.moveToFirst()){

				deviceClassDurationId = cursor.getInt(cursor.getColumnIndex("DeviceClassDurationSettingId"));
			}

			cursor.close();
		}
		catch (Exception e){

			Log.e( TAG, "getDeviceDurationId : " + e);
			log.error(TAG+":getDeviceDurationId"+ e.getMessage());

		}

		finally {

			if(database != null && database.isOpen()){

				DatabaseManager.getInstance().closeDatabase();
			}
		}



		return  deviceClassDurationId;
	}

	/**
	 * Local medications are matched by Source within the current user. A server item that is
	 * deleted and has no local match is never inserted.
	 */
	public void insertMedications(ArrayList<com.obbetia.connect.healthmanager.core.json.Medication> medicationArrayList) {

		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		try{

			for (int i = 0; i < medicationArrayList.size(); i++) {

				com.obbetia.connect.healthmanager.core.json.Medication medication = medicationArrayList.get(i);

				// The table name is a literal here, while the write uses sync_Medication. Renaming
				// one needs the other changed too.
				Cursor cursor = database.rawQuery(
						"Select * from Medication where Source=? and UserId = " + Constants.USER_ID,
						new String[]{String.valueOf(medication.getSource())});

				if (cursor.getCount() > 0 && cursor.moveToFirst()) {

					// matching local medication by source ...

					SimpleDateFormat sdf = new SimpleDateFormat(
							"yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
					// Both local and server GlobalTime are read as UTC. parse(String) ignores any
					// text after the 19th character.
					sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

					String localGlobalTimeValue = cursor.getString(cursor
							.getColumnIndex("GlobalTime"));
					Date localGlobalTime = null;
					Date serverGlobalTime = null;
					try {
						localGlobalTime = sdf.parse(localGlobalTimeValue
								.substring(0, 19));
						serverGlobalTime = sdf.parse(medication.getGlobalTime());
					} catch (ParseException e) {

						Log.e(TAG, "insertMedications()" + e.getMessage());

						log.error("insertMedications() - " + e.getMessage());
					}

					// Local GlobalTime is cut to its first 19 characters. Both times are parsed as
					// UTC, so only whole seconds are compared. If either parse fails, its Date
					// stays null and this line throws. The outer catch then ends the sync of all
					// remaining medications.
					if ((serverGlobalTime.getTime() > localGlobalTime.getTime())) {

						// update server value to the local
						ContentValues updateMedication = insertMedicationDetails(medication);
						// Only a strictly newer server GlobalTime overwrites the local row. With
						// equal times the local copy is kept. A server row marked deleted still
						// updates, so a soft delete reaches the local row through IsDeleted.
						database.update(sync_Medication,
								updateMedication,
								"Source=?", new String[]{String.valueOf(medication.getSource())});
					}

				} else if (!medication.getIsDeleted()) {

					// insert to local DB unless it is deleted

					ContentValues addMedication = insertMedicationDetails(medication);
					database.insert(sync_Medication, null,
							addMedication);

				}
				cursor.close();

			}
		}
		catch (Exception e) {
			Log.e(TAG, "insertMedications : " + e);
			log.error(TAG+":insertMedications"+ e.getMessage());
		}
		finally {

			if(database != null && database.isOpen()){

				DatabaseManager.getInstance().closeDatabase();
			}
		}
	}

	/**
	 * UserId always comes from Constants.USER_ID, never from the server object.
	 */
	private ContentValues insertMedicationDetails(com.obbetia.connect.healthmanager.core.json.Medication medication) {

		ContentValues medicationDetails = new ContentValues();

		medicationDetails.put("UserId", Constants.USER_ID);
		medicationDetails.put("MedicationName", medication.getMedicationName());
		medicationDetails.put("Strength", medication.getStrength());
		medicationDetails.put("StrengthUnit", medication.getStrengthUnit());
		medicationDetails.put("Dose", medication.getDose());
		medicationDetails.put("DoseUnit", medication.getDoseUnit());
		medicationDetails.put("HowTaken", medication.getHowTaken());
		medicationDetails.put("HowOftenTaken", medication.getHowOftenTaken());
		medicationDetails.put("ReasonForTaking", medication.getReasonForTaking());
		medicationDetails.put("Note", medication.getNote());
		medicationDetails.put("CreatedDate", medication.getCreatedDate());
		medicationDetails.put("UpdatedDate", medication.getUpdatedDate());
		medicationDetails.put("UpdatedSource", medication.getUpdatedSource());
		medicationDetails.put("DeletedDate", medication.getDeletedDate());
		medicationDetails.put("IsDeleted", medication.getIsDeleted());
		medicationDetails.put("Source", medication.getSource());
		medicationDetails.put("GlobalTime", medication.getGlobalTime());
		medicationDetails.put("Revision", medication.getRevision());
		medicationDetails.put("IsNewRecord", medication.getIsNewRecord());

		return medicationDetails;
	}
	
	/**
	 * Master medications are keyed by MasterMedicationId. An existing row is overwritten without
	 * any time comparison. A deleted, absent item is skipped.
	 */
	public void insertMasterMedication(ArrayList<MasterMedication> masterMedicationArrayList) {

		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

		try{

			for (int i = 0; i < masterMedicationArrayList.size(); i++) {

				MasterMedication medication = masterMedicationArrayList.get(i);

				ContentValues masterMedDetails = new ContentValues();
				masterMedDetails.put("MasterMedicationId", medication.getMedicationId());
				masterMedDetails.put("MedicationName", medication.getMedicationName());
				masterMedDetails.put("CreatedDate", medication.getCreatedDate());
				masterMedDetails.put("UpdatedDate", medication.getUpdatedDate());
				masterMedDetails.put("Revision", medication.getRevision());
				masterMedDetails.put("DeletedDate", medication.getDeletedDate());
				masterMedDetails.put("IsDeleted", medication.getIsDeleted());

				// The id is concatenated into the SQL as a number rather than bound.
				Cursor cursor = database.rawQuery(
						"select * from MedicationMaster where MasterMedicationId="
								+ medication.getMedicationId(), null);

				if (cursor.getCount() > 0 && cursor.moveToFirst()) {

					database.update(sync_MasterMedication, masterMedDetails, "MasterMedicationId="
							+ medication.getMedicationId(), null);

				} else if (!medication.getIsDeleted()) {

					// insert to local DB unless it is deleted

					database.insert(sync_MasterMedication, null, masterMedDetails);

				}
				cursor.close();

			}
		}
		catch (Exception e) {

			Log.e(TAG, "insertMasterMedication : " + e);
			log.error(TAG+":insertMasterMedication"+ e.getMessage());
		}
		finally {

			if(database != null && database.isOpen()){

				DatabaseManager.getInstance().closeDatabase();
			}
		}
	}
	
	/**
	 * Rows are matched by Name. A null name becomes the text "null" through String.valueOf, so all
	 * null-named items match each other.
	 */
	public void insertLookupMaster(ArrayList<LookUpMaster> lookUpMasterArrayList) {

		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();

		try{

			for (int i = 0; i < lookUpMasterArrayList.size(); i++) {

				LookUpMaster lookUpMaster = lookUpMasterArrayList.get(i);

				ContentValues lookUpMasterDetails = new ContentValues();

				lookUpMasterDetails.put("LookupMasterId", lookUpMaster.getLookupMasterId());
				lookUpMasterDetails.put("Name", lookUpMaster.getName());
				lookUpMasterDetails.put("Description", lookUpMaster.getDescription());
				lookUpMasterDetails.put("ValueFormat", lookUpMaster.getValueFormat());
				lookUpMasterDetails.put("CreatedDate", lookUpMaster.getCreatedDate());
				lookUpMasterDetails.put("UpdatedDate", lookUpMaster.getUpdatedDate());
				lookUpMasterDetails.put("Revision", lookUpMaster.getRevision());
				lookUpMasterDetails.put("DeletedDate", lookUpMaster.getDeletedDate());
				lookUpMasterDetails.put("IsDeleted", lookUpMaster.getIsDeleted());

				Cursor cursor = database.rawQuery(
						"select * from LookUpMaster where Name=?",
						new String[]{String.valueOf(lookUpMaster.getName())});

				// Any existing match is overwritten, with no revision or time check.
				if (cursor.getCount() > 0) {

					database.update(sync_LookUpMaster, lookUpMasterDetails,
							"Name=?", new String[]{String.valueOf(lookUpMaster.getName())});
				} else {

					if (!lookUpMaster.getIsDeleted()) {

						// insert to local DB unless it is deleted

						database.insert(sync_LookUpMaster, null,
								lookUpMasterDetails);
					}
				}
				cursor.close();

			}
		}
		catch (Exception e) {

			Log.e(TAG, "insertLookupMaster : " + e);
			log.error(TAG+":insertLookupMaster"+ e.getMessage());
		}
		finally {

			if(database != null && database.isOpen()){

				DatabaseManager.getInstance().closeDatabase();
			}
		}
	}

	/**
	 * Unlike the other lists, lookup details are inserted even when marked deleted.
	 */
	public void insertLookupDetails(ArrayList<LookupDetails> lookupDetailsArrayList) {

		SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
		try{

			for (int i = 0; i < lookupDetailsArrayList.size(); i++) {

				LookupDetails lookupDetails = lookupDetailsArrayList.get(i);

				ContentValues lookupDetailsInfo = new ContentValues();
				lookupDetailsInfo.put("LookupDetailsId",
						lookupDetails.getLookupDetailsId());
				lookupDetailsInfo.put("LookupMasterId",
						lookupDetails.getLookupMasterId());
				lookupDetailsInfo.put("Culture", lookupDetails.getCulture());
				lookupDetailsInfo.put("Description",
						lookupDetails.getDescription());
				lookupDetailsInfo.put("Value", lookupDetails.getValue());
				lookupDetailsInfo.put("DisplayText",
						lookupDetails.getDisplayText());
				lookupDetailsInfo.put("PrintText", lookupDetails.getPrintText());
				lookupDetailsInfo.put("Sequence", lookupDetails.getSequence());
				lookupDetailsInfo.put("IsDefault", lookupDetails.getIsDefault());
				lookupDetailsInfo.put("CreatedDate",
						lookupDetails.getCreatedDate());
				lookupDetailsInfo.put("UpdatedDate",
						lookupDetails.getUpdatedDate());
				lookupDetailsInfo.put("Revision", lookupDetails.getRevision());
				lookupDetailsInfo.put("DeletedDate",
						lookupDetails.getDeletedDate());
				lookupDetailsInfo.put("IsDeleted", lookupDetails.getIsDeleted());

				// Existence is checked by both LookupDetailsId and LookupMasterId.
				Cursor cursor = database.query(sync_LookupDetails, null, "LookupDetailsId=? AND LookupMasterId=?", new String[]{lookupDetails.getLookupDetailsId()+"", lookupDetails.getLookupMasterId()+""}, null, null, null );

				if (cursor.getCount() > 0 && cursor.moveToFirst()) {

					// The update filters by LookupDetailsId alone. If the same id exists under
					// several master ids, every such row is rewritten.
					database.update(sync_LookupDetails, lookupDetailsInfo,
							"LookupDetailsId=" + lookupDetails.getLookupDetailsId(), null);
				} else {

					database.insert(sync_LookupDetails, null,
							lookupDetailsInfo);
				}
				cursor.close();

			}
		}
		catch (Exception e){

			Log.e(TAG, "insertLookupDetails : " + e);
			log.error(TAG+":insertLookupDetails"+ e.getMessage());
		}

		finally {

			if(database != null && database.isOpen()){

				DatabaseManager.getInstance().closeDatabase();
			}
		}

	}




}
