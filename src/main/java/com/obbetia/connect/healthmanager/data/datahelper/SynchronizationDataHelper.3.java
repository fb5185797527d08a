package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import com.obbetia.connect.healthmanager.core.json.DeviceClientDetails;
import com.obbetia.connect.healthmanager.core.json.GlucoseSettings;
import com.obbetia.connect.healthmanager.core.json.TemperatureSettings;
import com.obbetia.connect.healthmanager.core.json.WaterDeviceSettings;
import com.obbetia.connect.healthmanager.core.json.WaterSettings;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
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
 * Writes settings received from the server into the local tables. An incoming record replaces the
 * local row only when its GlobalTime is strictly later than the stored one. Glucose, temperature
 * and water settings change only rows that already exist. Water device settings can also be
 * inserted.
 */
public class SynchronizationDataHelper {

    private final static String TAG;

    private final Logger log = LoggerFactory
            .getLogger(SynchronizationDataHelper.class);

    private String sync_GlucoseSettings = "GlucoseSettings";
    private String sync_TemperatureSettings = "TemperatureSettings";

    private ContentValues getDeviceClientDetailsContentValues(DeviceClientDetails objDeviceClientDetail) {
        ContentValues contentValues = new ContentValues();
        // Side effect: the relationship id is looked up by source and written back into the passed
        // object before it is copied into the values. It becomes 0 when no
        // DeviceClientRelationship row matches.
        objDeviceClientDetail.setDeviceClientRelationshipId(getDeviceClientRelationshipId(objDeviceClientDetail.getDeviceClientRelationshipSource()));
        contentValues.put("DeviceClientRelationshipID", objDeviceClientDetail.getDeviceClientRelationshipId());
        contentValues.put("UUID", objDeviceClientDetail.getUuid());
        contentValues.put("Initial", objDeviceClientDetail.getInitial());
        contentValues.put("DOB", objDeviceClientDetail.getDob());
        contentValues.put("Height", objDeviceClientDetail.getHeight());
        contentValues.put("Gender", objDeviceClientDetail.getGender());
        contentValues.put("ActivityLevel", objDeviceClientDetail.getActivityLevel());
        contentValues.put("Status", objDeviceClientDetail.getStatus());
        contentValues.put("Weight", objDeviceClientDetail.getWeight());
        contentValues.put("BF", objDeviceClientDetail.getBf());
        contentValues.put("LastWeightBFTime", objDeviceClientDetail.getLastWeightBfTime());
        contentValues.put("CreatedDate", objDeviceClientDetail.getCreatedDate());
        contentValues.put("UpdatedDate", objDeviceClientDetail.getUpdatedDate());
        contentValues.put("Revision", objDeviceClientDetail.getRevision());
        contentValues.put("DeletedDate", objDeviceClientDetail.getDeletedDate());
        contentValues.put("IsDeleted", objDeviceClientDetail.isDeleted());
        contentValues.put("GlobalTime", objDeviceClientDetail.getGlobalTime());
        contentValues.put("IsNewRecord", objDeviceClientDetail.isNewRecord());
        contentValues.put("Source", objDeviceClientDetail.getSource());
        contentValues.put("UpdatedSource", objDeviceClientDetail.getUpdatedSource());
        // OldUUID is put only when it is positive. Otherwise the key is absent, and an update
        // leaves that column as it was.
        if (objDeviceClientDetail.getOldUuid() > 0) {
            contentValues.put("OldUUID", objDeviceClientDetail.getOldUuid());
        }
        contentValues.put("OfflineUser", objDeviceClientDetail.isOfflineUser());
        contentValues.put("UserIndex", objDeviceClientDetail.getUserIndex());
        contentValues.put("ConsentCode", objDeviceClientDetail.getConsentCode());
        contentValues.put("DatabaseChangeIncrement", objDeviceClientDetail.getDatabaseChangeIncrement());
        contentValues.put("UserMode", objDeviceClientDetail.getUserMode());
        contentValues.put("AdvancedScaleSettings", objDeviceClientDetail.getAdvancedScaleSettings());
        return contentValues;
    }

    /**
     * Returns the ID of the first DeviceClientRelationship row whose Source matches. Returns 0
     * when there is no match or the query fails. The database is opened and released through
     * DatabaseManager for this lookup alone.
     */
    private int getDeviceClientRelationshipId(String source) {

        int relationId = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {
            Cursor c = db.query("DeviceClientRelationship", null, "Source=?", new String[]{source}, null, null, null);
            if (c.getCount() > 0) {
                if (c.moveToFirst()) {
                    relationId = c.getInt(c.getColumnIndex("ID"));
                }
            }
            c.close();
        } catch (Exception e) {
            Log.e(TAG, "getDeviceClientRelationshipId : " + e);
            log.error(TAG + ":getDeviceClientRelationshipId" + e.getMessage());
        } finally {
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return relationId;
    }

    public void insertGlucoseSetting(ArrayList<GlucoseSettings> jArrayGS) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {

            for (int i = 0; i < jArrayGS.size(); i++) {
                GlucoseSettings glucoseSettings = jArrayGS.get(i);
                Cursor cRead1 = db.rawQuery("Select * From GlucoseSettings where Source=?" + " and " + "UserId" + " = " + Constants.USER_ID,
                        new String[]{String.valueOf(glucoseSettings.getSource())});
                if (cRead1.getCount() > 0) {
                    if (cRead1.moveToFirst()) {
                        Date dateDB = null, dateServer = null;
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                        // Both timestamps are read as UTC wall-clock values, so the device's own
                        // time zone does not shift the comparison.
                        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                        try {
                            // The stored GlobalTime is cut to its first 19 characters, the length
                            // of the "yyyy-MM-dd'T'HH:mm:ss" pattern, so any trailing fraction or
                            // zone text is dropped before parsing. A stored value shorter than 19
                            // characters throws. The outer catch then ends the whole loop.
                            dateDB = formatter.parse(cRead1.getString(cRead1.getColumnIndex("GlobalTime")).substring(0, 19));
                            dateServer = formatter.parse(glucoseSettings.getGlobalTime());

                        } catch (ParseException pe) {
                            Log.e(TAG, "insertGlucoseSetting()" + pe.getMessage());
                            log.error("insertGlucoseSetting() - " + pe.getMessage());
                        }

                        // check global time which one is latest (Local/Server)
                        // if server time is greater than db time then only need
                        // update the record otherwise not.
                        if (dateServer.getTime() > dateDB.getTime()) {
                            ContentValues cv = new ContentValues();
                            cv.put("UserId", Constants.USER_ID);
                            cv.put("DisplayUnit", glucoseSettings.getDisplayUnit());
                            // Each value is mirrored into Constants next to the column, so the
                            // in-memory settings match the row that is written.
                            Constants.DisplayUnit = glucoseSettings.getDisplayUnit();
                            cv.put("TargetStartValue_mmol", glucoseSettings.getTargetStartValue_mmol());
                            Constants.TargetStartValue_mmol = glucoseSettings.getTargetStartValue_mmol();
                            cv.put("TargetEndValue_mmol", glucoseSettings.getTargetEndValue_mmol());
                            Constants.TargetEndValue_mmol = glucoseSettings.getTargetEndValue_mmol();
                            cv.put("TargetStartValue_mgdl", glucoseSettings.getTargetStartValue_mgdl());
                            Constants.TargetStartValue_mgdl = glucoseSettings.getTargetStartValue_mgdl();
                            cv.put("TargetEndValue_mgdl", glucoseSettings.getTargetEndValue_mgdl());
                            Constants.TargetEndValue_mgdl = glucoseSettings.getTargetEndValue_mgdl();
                            cv.put("CreatedDate", glucoseSettings.getCreatedDate());
                            cv.put("UpdatedDate", glucoseSettings.getUpdatedDate());
                            cv.put("Revision", glucoseSettings.getRevision());
                            cv.put("DeletedDate", glucoseSettings.getDeletedDate());
                            cv.put("IsDeleted", glucoseSettings.getIsDeleted());
                            cv.put("Source", glucoseSettings.getSource());
                            cv.put("GlobalTime", glucoseSettings.getGlobalTime());
                            cv.put("UpdatedSource", glucoseSettings.getUpdatedSource());
                            cv.put("IsNewRecord", glucoseSettings.getIsNewRecord());
                            db.update(sync_GlucoseSettings, cv, "Source=?", new String[]{String.valueOf(glucoseSettings.getSource())});
                            // These flags tell the glucose views to redraw. They are set only when
                            // a newer server record was written.
                            Constants.isGlucoseGraphNeedToUpdate = true;
                            Constants.isGlucoseRecordAddedOrUpdated = true;
                            Constants.UPDATE_GLUCOSE_GUAGE = true;
                        }
                    }
                    cRead1.close();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "insertGlucoseSetting : " + e);
            log.error(TAG + ":insertGlucoseSetting" + e.getMessage());
        } finally {

            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    public void insertTemperatureSetting(ArrayList<TemperatureSettings> jArrayTS) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try {

            for (int i = 0; i < jArrayTS.size(); i++) {
                TemperatureSettings temperatureSettings = jArrayTS.get(i);
                Cursor cRead1 = db.rawQuery("Select * From TemperatureSettings where Source=?" + " and " + "UserId" + " = " + Constants.USER_ID,
                        new String[]{String.valueOf(temperatureSettings.getSource())});
                if (cRead1.getCount() > 0) {
                    if (cRead1.moveToFirst()) {
                        Date dateDB = null, dateServer = null;
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                        try {
                            // Same 19-character trim as the stored value. The incoming GlobalTime
                            // is parsed as it is.
                            dateDB = formatter.parse(cRead1.getString(cRead1.getColumnIndex("GlobalTime")).substring(0, 19));
                            dateServer = formatter.parse(temperatureSettings.getGlobalTime());

                        } catch (ParseException pe) {
                            Log.e(TAG, "insertTemperatureSetting()" + pe.getMessage());
                            log.error("insertTemperatureSetting() - " + pe.getMessage());
                        }

                        // check global time which one is latest (Local/Server)
                        // if server time is greater than db time then only need
                        // update the record otherwise not.
                        if (dateServer.getTime() > dateDB.getTime()) {
                            ContentValues cv = new ContentValues();
                            cv.put("UserId", Constants.USER_ID);
                            cv.put("TemperatureUnit", temperatureSettings.getTemperatureUnit());
                            // A unit of 0 maps to Fahrenheit. Any other value maps to Celsius.
                            Constants.TEMPERATURE_FORMAT = (temperatureSettings.getTemperatureUnit() == 0) ? "Fahrenheit" : "Celsius";
                            cv.put("CreatedDate", temperatureSettings.getCreatedDate());
                            cv.put("UpdatedDate", temperatureSettings.getUpdatedDate());
                            cv.put("Revision", temperatureSettings.getRevision());
                            cv.put("DeletedDate", temperatureSettings.getDeletedDate());
                            cv.put("IsDeleted", temperatureSettings.isDeleted());
                            cv.put("Source", temperatureSettings.getSource());
                            cv.put("GlobalTime", temperatureSettings.getGlobalTime());
                            cv.put("UpdatedSource", temperatureSettings.getUpdatedSource());
                            cv.put("IsNewRecord", temperatureSettings.isNewRecord());
                            db.update(sync_TemperatureSettings, cv, "Source=?", new String[]{String.valueOf(temperatureSettings.getSource())});
                            Constants.isTemperatureGraphNeedToUpdate = true;
                            Constants.isTemperatureRecordAddedOrUpdated = true;
                            Constants.UPDATE_TEMPERATURE_GUAGE = true;
                        }
                    }
                    cRead1.close();
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "insertTemperatureSetting : " + e);
            log.error(TAG + ":insertTemperatureSetting" + e.getMessage());
        } finally {

            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    public void insertWaterSetting(ArrayList<WaterSettings> jArrayWS) {
        // An empty list returns before the database is opened.
        if (jArrayWS.size() == 0) {
            return;
        }
        SQLiteDatabase db = null;
        Cursor cRead = null;
        try {
            db = DatabaseManager.getInstance().openDatabase();
            for (WaterSettings waterSettings : jArrayWS) {
                // Null entries are skipped without stopping the rest of the list.
                if (waterSettings == null) {
                    continue;
                }

                cRead = db.rawQuery("Select * From " + "WaterSettings" + " where " + "Source" + "=?"
                        + " and " + "UserId" + " = " + Constants.USER_ID, new String[]{String.valueOf(waterSettings.getSource())});

                if (cRead.getCount() > 0) {
					if (cRead.moveToFirst()) {
						Date dateDB = null, dateServer = null;
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
						formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
						try {
							// Same 19-character trim and UTC parse as the other settings tables.
							dateDB = formatter.parse(cRead.getString(cRead.getColumnIndex("GlobalTime")).substring(0, 19));
							dateServer = formatter.parse(waterSettings.getGlobalTime());

						} catch (ParseException pe) {
							Log.e(TAG, "insertwaterSettings()", pe);
							log.error("insertwaterSettings() - ", pe);
						}

						ContentValues cv = new ContentValues();
						cv.put("UserId", Constants.USER_ID);
						cv.put("WaterUnit", waterSettings.getWaterUnit());
						cv.put("CreatedDate", waterSettings.getCreatedDate());
						cv.put("UpdatedDate", waterSettings.getUpdatedDate());
						cv.put("Revision", waterSettings.getRevision());
						cv.put("DeletedDate", waterSettings.getDeletedDate());
						cv.put("IsDeleted", waterSettings.isDeleted());
						cv.put("Source", waterSettings.getSource());
						cv.put("GlobalTime", waterSettings.getGlobalTime());
						cv.put("UpdatedSource", waterSettings.getUpdatedSource());
						cv.put("IsNewRecord", waterSettings.isNewRecord());
						// Equal or older server times leave the row untouched. The cached unit and
						// the flags change only if the update really hit a row.
						if (dateServer.getTime() > dateDB.getTime()) {
							if (db.update("WaterSettings", cv, "Source" + "=?",
									new String[]{String.valueOf(waterSettings.getSource())}) > 0) {

								// The unit is "Liter" only for the Liter enum value. Every other
								// value shows as "fl.oz".
								Constants.DisplayUnitWater = waterSettings.getWaterUnit() == Enumeration.WaterUnit.Liter.getValue() ? "Liter" : "fl.oz";
								Constants.isWaterGraphNeedToUpdate = true;
								Constants.isWaterRecordAddedOrUpdated = true;
								Constants.UPDATE_WATER_GUAGE = true;
							}
						}
					}
                }
                cRead.close();
            }
        } catch (Exception e) {
            log.error(TAG + ":insertWaterSetting" + e.getMessage());
        } finally {
            // cRead is reassigned on each pass, so this close covers only the cursor of the last
            // entry, for instance after an exception.
            if (cRead != null && !cRead.isClosed()) {
                cRead.close();
            }
            if (db != null && db.isOpen()) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
    }

    public void insertWaterDeviceSetting(WaterDataHelper mWaterHelper, SettingsDataHelper mSettingHelper, ArrayList<WaterDeviceSettings> jArrayWD) {
		// An empty list returns before the database is opened.
		if (jArrayWD.size() == 0) {
			return;
		}
		SQLiteDatabase db = null;
		Cursor cRead = null;
		try {
			db = DatabaseManager.getInstance().openDatabase();
			for (WaterDeviceSettings waterDeviceSettings : jArrayWD) {
				if (waterDeviceSettings == null) {
					continue;
				}

				// The values are built before the lookup so that the same set serves either the
				// update of an existing row or the insert of a new one.
				ContentValues cv = new ContentValues();
				cv.put("UserId", Constants.USER_ID);
				cv.put("DrinkPlan", waterDeviceSettings.getDrinkPlan());
				cv.put("UDID", waterDeviceSettings.getUDID());
				cv.put("MACAddress", waterDeviceSettings.getMACAddress());
				cv.put("DeviceId", waterDeviceSettings.getDeviceId());
				cv.put("CreatedDate", waterDeviceSettings.getCreatedDate());
				cv.put("UpdatedDate", waterDeviceSettings.getUpdatedDate());
				cv.put("Revision", waterDeviceSettings.getRevision());
				cv.put("DeletedDate", waterDeviceSettings.getDeletedDate());
				cv.put("IsDeleted", waterDeviceSettings.isDeleted());
				cv.put("Source", waterDeviceSettings.getSource());
				cv.put("GlobalTime", waterDeviceSettings.getGlobalTime());
				cv.put("UpdatedSource", waterDeviceSettings.getUpdatedSource());
				cv.put("IsNewRecord", waterDeviceSettings.isNewRecord());

				// This lookup matches on Source alone, not on UserId. Any existing row with this
				// Source therefore sends the entry down the update path.
				cRead = db.rawQuery("Select " + "GlobalTime" + " From " + "WaterDeviceSettings" + " where " + "Source" + "=?",
						new String[]{String.valueOf(waterDeviceSettings.getSource())});
				if (cRead != null && cRead.getCount() > 0) {
					if (cRead.moveToFirst()) {
						try {
							Date dateDB = null, dateServer = null;
							SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
							formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
							// This parse sits inside the inner try, so a ParseException skips only
							// this entry and the loop goes on with the next one.
							dateDB = formatter.parse(cRead.getString(cRead.getColumnIndex("GlobalTime")).substring(0, 19));
							dateServer = formatter.parse(waterDeviceSettings.getGlobalTime());
							if (dateServer.getTime() > dateDB.getTime()) {
								db.update("WaterDeviceSettings", cv, "Source" + "=?",
										new String[]{String.valueOf(waterDeviceSettings.getSource())});
							}
						} catch (ParseException pe) {
							log.error("insertWaterDeviceSetting() - ", pe);
						}
					}
				} else {
					// With no local row, only entries that are not deleted are stored. The current
					// device data is removed before the new settings are inserted. The cached DM20
					// settings are reloaded only when the insert reports a positive result.
					if (waterDeviceSettings.isDeleted() == 0) {
						mWaterHelper.removeDeviceData();
						if (mSettingHelper.insertWaterDeviceSettings(cv, true) > 0) {
							Constants.currentWaterDeviceSettingsForDM20 = mSettingHelper.getWaterDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID,
									com.dalnenor.bleapi.enums.Enumeration.Device.DM20.getValue());
						}
					}
				}
			}
		} catch (Exception e) {
			log.error(TAG + ":insertWaterDeviceSetting" + e.getMessage());
		} finally {
			// Only the cursor from the last pass is still referenced here.
			if (cRead != null && !cRead.isClosed()) {
				cRead.close();
			}
			if (db != null && db.isOpen()) {
				DatabaseManager.getInstance().closeDatabase();
			}
		}
	}
}
