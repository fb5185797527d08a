package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import com.obbetia.connect.healthmanager.core.json.WaterDeviceSettings;
import com.obbetia.connect.healthmanager.core.json.WaterDeviceSync;
import com.obbetia.connect.healthmanager.core.json.WaterMeasurementDetail;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.R;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.google.gson.Gson;
import com.dalnenor.bleapi.WaterModel.DrinkPlans;
import com.dalnenor.bleapi.WaterModel.DrinkingPlan;
import com.dalnenor.bleapi.enums.Enumeration.Device;
import java.util.ArrayList;
import java.util.Date;
import org.slf4j.Logger;

/**
 * Stores drinking plans and per-block sync rows for the DM20 water device. Each database method
 * pairs its openDatabase call with closeDatabase on DatabaseManager.
 */
public class WaterDataHelper
{

	private static final String TAG;
	private final Logger log;

	Context context;

	/**
	 * @return the source identifier for a new water measurement
	 */
	public String getSource() {

        int maxCount = getWaterMeasurementsMaxCount();
        String recordNo = Utilities.getRecordNumber(maxCount);

        return getSource(recordNo, "WAM");

    }

	public String getSourceWaterDetail(int waterMeasurementsId) {

        String recordNo = Utilities.getRecordNumber(waterMeasurementsId);

        return getSource(recordNo, "WAD");

    }


    /**
     * The source is the app type and version, then the device id, the type marker ("WAM" or
     * "WAD"), and the record number, in that order.
     */
    public String getSource(String recordNo, String strDataType) {

        StringBuffer source = new StringBuffer();
        source.append(Constants.APP_TYPE_AND_VERSION);
        source.append(Constants.APP_DEVICE_ID);
        source.append(strDataType);
        source.append(recordNo);

        return source.toString();
    }

	public String getUpdatedSource(String strSource)
	{
		return getUpdatedSource(strSource,"WAM");
	}

	public String getUpdatedSourceWaterDetail(String strSource)
	{
		return getUpdatedSource(strSource,"WAD");
	}

	public String getUpdatedSource(String strSource, String strDataType)
	{
		// Null, empty, or marker-less sources are returned unchanged.
		if (!TextUtils.isEmpty(strSource) && strSource.contains(strDataType)) {
			StringBuffer source = new StringBuffer();
			source.append(Constants.APP_TYPE_AND_VERSION);
			source.append(Constants.APP_DEVICE_ID);
			// Everything before the first occurrence of the marker is replaced with the current
			// app and device prefix. The marker and the record number after it are kept.
			source.append(strSource.substring(strSource.indexOf(strDataType), strSource.length()));

			return source.toString();
		}
		return strSource;
	}

	public void insertorUpdateDataInWaterDeviceSetting(DrinkPlans drinkPlanSetting, String address, int insert)
    {
		WaterDeviceSettings waterDeviceSettings;
		DrinkingPlan drinkingPlan = new DrinkingPlan();
		ArrayList<DrinkPlans> drinkPlansArrayList = new ArrayList<>();

		drinkPlansArrayList.add(drinkPlanSetting);

		SettingsDataHelper settingsDataHelper = new SettingsDataHelper(context);
		waterDeviceSettings = settingsDataHelper.getWaterDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Device.DM20.getValue());
		// When insert is 0 and an active row exists, that row is marked deleted and re-read first.
		// If the re-read row is not active, the else branch inserts a new row holding only this
		// plan.
		if(waterDeviceSettings.getWaterDeviceSettingsId() > 0 && insert == 0 && waterDeviceSettings.isDeleted() == 0){
			waterDeviceSettings = removeDeviceData();
		}
		// A stored row's plan list is merged only when the row is active and belongs to DM20.
		if(waterDeviceSettings.getWaterDeviceSettingsId() > 0 && waterDeviceSettings.getDeviceId() == Device.DM20.getValue() && waterDeviceSettings.isDeleted() == 0) {
			Gson gson = new Gson();
			DrinkingPlan drinkingPlanfromDB = gson.fromJson(waterDeviceSettings.getDrinkPlan(), DrinkingPlan.class);
			if (drinkingPlanfromDB != null) {
				if (drinkingPlanfromDB.getDrinkPlans() != null) {
					ArrayList<DrinkPlans> drinkPlans = drinkingPlanfromDB.getDrinkPlans();
					// Drink plan IDs are 1-based, and ID n lives at index n-1. For example, with 3
					// stored plans, ID 3 replaces index 2, while ID 4 is appended at the end of
					// the list.
					if(drinkPlans.size() > drinkPlansArrayList.get(0).getDrinkPlanID()-1){
						// A replaced plan with no name keeps the name of the plan it overwrites.
						if(TextUtils.isEmpty(drinkPlansArrayList.get(0).getDrinkPlanName())){
							String str = drinkingPlanfromDB.getDrinkPlans().get(drinkPlansArrayList.get(0).getDrinkPlanID()-1).getDrinkPlanName();
							drinkPlansArrayList.get(0).setDrinkPlanName(str);
						}
						drinkPlans.set(drinkPlansArrayList.get(0).getDrinkPlanID()-1, drinkPlansArrayList.get(0));
					}else {
						if(TextUtils.isEmpty(drinkPlansArrayList.get(0).getDrinkPlanName())) {
							// An appended plan with no name gets the schedule label plus its ID,
							// e.g. label + " 4".
							String str = context.getResources().getString(R.string.Water_lbl_DrinkingSchedule) + " " + drinkPlansArrayList.get(0).getDrinkPlanID();
							drinkPlansArrayList.get(0).setDrinkPlanName(str);
						}
						drinkPlans.add(drinkPlansArrayList.get(0));
					}
					drinkingPlanfromDB.setDrinkPlans(drinkPlans);
				} else {
					drinkingPlanfromDB.setDrinkPlans(drinkPlansArrayList);
				}
			}

			waterDeviceSettings.setUserId(Constants.USER_ID);
			waterDeviceSettings.setDeviceId(Device.DM20.getValue());
			waterDeviceSettings.setDrinkPlan(new Gson().toJson(drinkingPlanfromDB));
			settingsDataHelper.updateWaterDeviceSettings(waterDeviceSettings, true);
		}else{
			drinkingPlan.setDrinkPlans(drinkPlansArrayList);
			// The address is only stored on this insert path. insertDataInWaterDeviceSetting
			// passes an empty string here.
			waterDeviceSettings.setMACAddress(address);
			waterDeviceSettings.setUserId(Constants.USER_ID);
			waterDeviceSettings.setDeviceId(Device.DM20.getValue());
			waterDeviceSettings.setDrinkPlan(new Gson().toJson(drinkingPlan));
			settingsDataHelper.insertWaterDeviceSettings(waterDeviceSettings, true);
		}

		// The cached settings are re-read after the write so they match what was stored.
		Constants.currentWaterDeviceSettingsForDM20 = settingsDataHelper.getWaterDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Device.DM20.getValue());
	}

    public DrinkingPlan fetchDrinkPlanFromDataBase()
    {
        SettingsDataHelper settingsDataHelper = new SettingsDataHelper(context);
        WaterDeviceSettings waterDeviceSettings = settingsDataHelper.getWaterDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Device.DM20.getValue());
        // A stored plan of two characters or fewer, such as "{}", is treated as absent, and an
        // empty DrinkingPlan is returned.
        if( (waterDeviceSettings.getDrinkPlan() != null && waterDeviceSettings.getDrinkPlan().length()>2) )
        {
            Gson gson = new Gson();
            return (gson.fromJson(waterDeviceSettings.getDrinkPlan(), DrinkingPlan.class));
        }
        return new DrinkingPlan();
    }

	public void insertDataInWaterDeviceSetting(DrinkPlans drinkPlanSetting, int insert)
	{
		insertorUpdateDataInWaterDeviceSetting(drinkPlanSetting, "", insert);
	}

	public WaterDeviceSettings removeDeviceData() {
		SettingsDataHelper settingsDataHelper = new SettingsDataHelper(context);
		Constants.currentWaterDeviceSettingsForDM20 = settingsDataHelper.getWaterDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Device.DM20.getValue());

		if(Constants.currentWaterDeviceSettingsForDM20 != null){
			Constants.currentWaterDeviceSettingsForDM20.setDeleted(1);
			settingsDataHelper.updateWaterDeviceSettings(Constants.currentWaterDeviceSettingsForDM20, true);
			Constants.currentWaterDeviceSettingsForDM20 = settingsDataHelper.getWaterDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, Device.DM20.getValue());
		}
		return Constants.currentWaterDeviceSettingsForDM20;
	}

	public void insertDeleteWaterDeviceSync(String MeasurementDate, ArrayList<WaterMeasurementDetail> waterDeviceSync, boolean isUpdate)
	{
        SQLiteDatabase db = null;
        try
        {
            db = DatabaseManager.getInstance().openDatabase();

            String queryWaterDeviceSync = "Insert into WaterDeviceSync(UserId, MeasurementDate, Block, WaterConsumed_ltr, GlobalTime, IsDeleted) values (?, ?, ?, ?, ?, ?)";

            SQLiteStatement insertPrepWaterDeviceSync = db.compileStatement(queryWaterDeviceSync);

            for(WaterMeasurementDetail waterMeasurementDetail : waterDeviceSync){
                // Without isUpdate only newly added or changed details are written
                if( isUpdate || waterMeasurementDetail.isCurrentlyAdded() || waterMeasurementDetail.isCurrentlyUpdated()) {

                    insertPrepWaterDeviceSync.bindLong(1, Constants.USER_ID);
                    insertPrepWaterDeviceSync.bindString(2, MeasurementDate);
                    insertPrepWaterDeviceSync.bindLong(3, waterMeasurementDetail.getBlockNo());
                    insertPrepWaterDeviceSync.bindDouble(4, waterMeasurementDetail.getWaterConsumed_ltr());
                    insertPrepWaterDeviceSync.bindString(5, waterMeasurementDetail.getGlobalTime());
                    // When isUpdate is true, every written row is flagged deleted. Otherwise the
                    // flag mirrors the detail's own isDeleted.
                    insertPrepWaterDeviceSync.bindLong(6, isUpdate || waterMeasurementDetail.isDeleted() == 1 ? 1 : 0);
                    insertPrepWaterDeviceSync.executeInsert();
                }

            }
            insertPrepWaterDeviceSync.close();

        } catch (Exception ex) {
            log.error(WaterDataHelper.TAG+":insertDeleteWaterDeviceSync",ex);
        } finally {
            if (db != null && db.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }

        // This runs after the database is closed, so deleteWaterDeviceSync opens and closes its
        // own connection. It drops the user's rows from days other than today.
        log.debug(TAG+"_Delete WaterDeviceSync: " + deleteWaterDeviceSync(null));
	}

    public ArrayList<WaterDeviceSync> getWaterDeviceSync(Date selectedDate)
    {
        ArrayList<WaterDeviceSync> arrWaterDeviceSync = new ArrayList<WaterDeviceSync>();
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try
        {
            db = DatabaseManager.getInstance().openDatabase();
            // Only the day part of MeasurementDate is compared, so any time on the selected date
            // matches.
            String selection = "UserId = " + Constants.USER_ID + " AND strfTime('%Y-%m-%d', MeasurementDate) = strfTime('%Y-%m-%d', '" + Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(selectedDate) + "') ";
            // Rows are grouped by Block, so at most one row per block is returned, ordered by
            // block ascending.
            cursor = db.query("WaterDeviceSync", null, selection, null, "Block", null,
                    "Block ASC, GlobalTime DESC ");
            if (cursor != null && cursor.getCount() > 0)
            {
                while (cursor.moveToNext())
                {
                    WaterDeviceSync waterDeviceSync = new WaterDeviceSync(Constants.USER_ID, cursor.getString(cursor.getColumnIndex("MeasurementDate")), cursor.getInt(cursor.getColumnIndex("Block")), cursor.getFloat(cursor.getColumnIndex("WaterConsumed_ltr")), cursor.getString(cursor.getColumnIndex("GlobalTime")), cursor.getInt(cursor.getColumnIndex("IsDeleted")));
                    arrWaterDeviceSync.add(waterDeviceSync);
                }
            }
        } catch (Exception ex) {
            log.error(WaterDataHelper.TAG+":getWaterDeviceSync",ex);
        } finally {
            if(cursor != null && !cursor.isClosed())
                cursor.close();
            if (db != null && db.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }
        return arrWaterDeviceSync;
    }

    /**
     * Deletes the current user's sync rows that are not from today.
     * The database is only closed here when it was opened here.
     */
    public int deleteWaterDeviceSync(SQLiteDatabase argDB)
    {
        SQLiteDatabase db = argDB;
        // This records whether the connection was opened here. A connection passed in by the
        // caller is left open for the caller.
        boolean isDbClose = db == null;
        int id = 0;

        if (argDB == null)
            db = DatabaseManager.getInstance().openDatabase();

        try
        {
            // Both sides are reduced to the day, so every row from today is kept regardless of its
            // time.
            id = db.delete("WaterDeviceSync", "strfTime('%Y-%m-%d', MeasurementDate) <> strfTime('%Y-%m-%d', ?) and UserId = ?",
                    new String[] {Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(new Date()),
                            String.valueOf(Constants.USER_ID)});
        }
        catch (Exception ex) {
            log.error(WaterDataHelper.TAG+":deleteWaterDeviceSync",ex);
        } finally {
            if (isDbClose && db != null && db.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }

        return id;
    }


	public int deleteWaterDeviceSyncBlocks(String blocNoIds)
    {
        // blocNoIds goes straight into the IN list, so it must be a comma-separated list of block
        // numbers such as "1,4,7". Null or empty deletes nothing and returns 0.
        if(TextUtils.isEmpty((blocNoIds)) || blocNoIds.length() < 1)
            return 0;

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        int cnt = 0;
        try
        {
            String whereClause = "Block in (" + blocNoIds + ") and UserId = " + Constants.USER_ID;
            cnt = db.delete("WaterDeviceSync", whereClause, null);

        }
        catch (Exception ex) {
            log.error(WaterDataHelper.TAG+":deleteWaterDeviceSync",ex);
        } finally {

            if (db != null && db.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }

        return cnt;
    }

	/**
	 * Adds a SyncRecordHistory row for each water related table that has none yet.
	 */
	public void addSyncHistoryRecords(SQLiteDatabase argDB)
	{
		SQLiteDatabase db = argDB;
		boolean isDbClose = db == null;

		if (argDB == null)
			db = DatabaseManager.getInstance().openDatabase();

		Cursor cursorSyncRecordHistory = null;

		try
		{
			ArrayList<String> params = new ArrayList<>();
			params.add("WaterMeasurements");
			params.add("WaterDeviceSettings");
			params.add("WaterSettings");
			params.add("DeviceClientDetails");
			params.add("DeviceClientRelationship");

            // The five placeholders match the five table names above. Adding a table needs another
            // "?".
            cursorSyncRecordHistory = db.query("SyncRecordHistory", new String[]{"TableName"}, "TableName in (?,?,?,?,?)", params.toArray(new String[0]), null, null, null);
			if (cursorSyncRecordHistory != null && cursorSyncRecordHistory.getCount() > 0)
			{
				while (cursorSyncRecordHistory.moveToNext())
				{
					// Names that already have a history row are removed, so only the missing
					// tables get a row inserted below.
					if (params.contains(cursorSyncRecordHistory.getString(cursorSyncRecordHistory.getColumnIndex("TableName"))))
						params.remove(cursorSyncRecordHistory.getString(cursorSyncRecordHistory.getColumnIndex("TableName")));
				}
			}

			for (String value : params) {
				ContentValues values = new ContentValues();
				values.put("TableName", value);
				// New history rows start at LastsyncHistoryID 0.
				values.put("LastsyncHistoryID", 0);
				values.put("UserId", Constants.USER_ID);
				db.insert("SyncRecordHistory", null, values);
			}

		} catch (Exception ex) {
            log.error(WaterDataHelper.TAG+":deleteWaterDeviceSync",ex);
        } finally {
            if (cursorSyncRecordHistory != null && !cursorSyncRecordHistory.isClosed())
                cursorSyncRecordHistory.close();
            if (isDbClose && db != null && db.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }

	}

}
