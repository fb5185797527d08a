package com.obbetia.connect.healthmanager.healthmanagernew.global;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.obbetia.connect.healthmanager.core.events.OverviewDataUpdateEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateActivityDataTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateActivitySensorDataLandscapeTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateActivitySensorGuageEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateActivitySensorLandscapeGraphEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateActivitySensorPortraitGraphEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateBloodPressureDataLandscapeTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateBloodPressureDataTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateBloodPressureGuageEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateBloodPressureLandscapeGraphEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateBloodPressurePortraitGraphEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateGlucoseDataLandscapeTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateGlucoseDataTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateGlucoseGuageEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateGlucoseLandscapeGraphEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateGlucosePortraitGraphEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateMedicationDataLandscapeTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateMedicationDataTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateOtherScreenEvent;
import com.obbetia.connect.healthmanager.core.events.UpdatePortraitGraphHeaderEvent;
import com.obbetia.connect.healthmanager.core.events.UpdatePulseAreaDataTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdatePulseAreaGaugeEvent;
import com.obbetia.connect.healthmanager.core.events.UpdatePulseAreaPortraitGraphEvent;
import com.obbetia.connect.healthmanager.core.events.UpdatePulseDataLandscapeTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdatePulseLandscapeGraphEvent;
import com.obbetia.connect.healthmanager.core.events.UpdatePulseOxiDataTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdatePulseOxiGaugeEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateScaleDataLandscapeTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateScaleDataTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateScaleGuageEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateScaleLandscapeGraphEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateScalePortraitGraphEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateSleepDataLandscapeTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateSleepDataTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateSleepGuageEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateSleepLandscapeGraphEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateSleepPortraitGraphEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateSleepTimelineGraphEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateTemperatureDataTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateTemperatureGaugeEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateTemperaturePortraitGraphHeaderEvent;
import com.obbetia.connect.healthmanager.core.json.ASDeviceSettings;
import com.obbetia.connect.healthmanager.core.json.ASDeviceSettingsForSync;
import com.obbetia.connect.healthmanager.core.json.ASMeasurement;
import com.obbetia.connect.healthmanager.core.json.ASMeasurementDetail;
import com.obbetia.connect.healthmanager.core.json.ActivitySensorSettings;
import com.obbetia.connect.healthmanager.core.json.DeviceClientRelationship;
import com.obbetia.connect.healthmanager.core.json.Settings;
import com.obbetia.connect.healthmanager.core.json.SleepDetails;
import com.obbetia.connect.healthmanager.core.json.SleepMeasurements;
import com.obbetia.connect.healthmanager.core.json.SynchronizationResponse;
import com.obbetia.connect.healthmanager.core.json.UserDetails;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.ActivitySensorDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceClassInfoDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceClassInformationDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.DeviceDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SleepDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SynchronizationDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.WaterDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds the helpers and state for synchronizing with the server. downloadComplete, uploadComplete
 * and uploadStatus decide when the final sync status and the deferred landscape and overview
 * events are written.
 */
public class Synchronization {
    private final Logger log = LoggerFactory.getLogger(Synchronization.class);
    private final String TAG;
    private DeviceDataHelper deviceDataHelper;
    private SettingsDataHelper settingsDataHelper;
    private ActivitySensorDataHelper activitySensorDataHelper;
    private SleepDataHelper sleepDataHelper;
    private Context context;
    /**
     * Stamps every download history row written during a run.
     */
    private Date downloadStartTime;
    private SharedPreferences sharedPreferences;
    private SharedPreferences sharedPreferencesForAlarm;

    private SynchronizationDataHelper mSynchronizationDataHelper;
    private String sync_DeviceClientDetails;
    private String sync_DeviceClientRelationship;
    private String sync_ObbetiaDevices;

    /**
     * Set only after every received section has been written.
     */
    private boolean downloadComplete;
    private boolean uploadComplete;
    private CommonDataHelper commonDataHelper;
    private boolean uploadStatus;
    private WaterDataHelper waterDataHelper;
    private String sync_WaterDeviceSettings;
    private Utilities utility;
    private DeviceClassInfoDataHelper deviceClassInfoDataHelper;
    private DeviceClassInformationDataHelper deviceClassInformationDataHelper;


    /**
     * Writes the records received from the server into the local data store
     * and raises the matching update events afterwards.
     */
    private void insertDownloadedRecords(String downloadData) {
        // Each section below runs only when its list is present, and in most cases only when it is
        // also non-empty. A partial response therefore updates only the types it contains, always
        // in this fixed order.
        SynchronizationResponse synchronizationResponse = null;
        // This event collects flags across all sections and is posted only at completion.
        OverviewDataUpdateEvent overviewDataUpdateEvent = new OverviewDataUpdateEvent();
        try {
            Gson gson = new Gson();
            utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "Inside insertDownloadedRecords before JSON parsing", 1);
            synchronizationResponse = gson.fromJson(downloadData, SynchronizationResponse.class);
        } catch (IllegalStateException ise) {
            App.error(TAG, "insertDownloadedRecords():1" + ise.getMessage());
            log.error(TAG + " insertDownloadedRecords():1" + ise.getMessage());
            utility.writeDetailLogs(context, TAG + " Detailed Logs : insertDownloadedRecords : response=>"+downloadData, " error: "+ise.getMessage() ,1);
        } catch (Exception e) {
            App.error(TAG, "insertDownloadedRecords():1" + e.getMessage());
            log.error("insertDownloadedRecords():1" + e.getMessage());
        }
        // A null response writes nothing and leaves downloadComplete unchanged, so the completion
        // block is never reached. This covers empty input, which Gson turns into null, as well as
        // a parse failure caught above.
        if (synchronizationResponse != null) {
            if (synchronizationResponse.getUserDetails() != null) {
                try {
                    utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getUserDetails", 1);
                    // Only the first user entry is stored, while the history still counts the
                    // whole list.
                    mSynchronizationDataHelper.insertUserDetails((UserDetails) synchronizationResponse.getUserDetails().get(0));
                    // Guests still get the data written, but no sync history rows. The same rule
                    // applies to every section below.
                    if (!Constants.IS_GUEST) {
                        // Each history row is stamped with downloadStartTime and the current
                        // SYNC_HISTORY_ID. For example, 3 received rows record a count of 3.
                        mSynchronizationDataHelper.insertSyncHistoryForDownload("User", synchronizationResponse.getUserDetails().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                    }
                } catch (ParseException e) {
                    log.error(TAG, "insertDownloadedRecords():2" + e.getMessage());
                    App.error("insertDownloadedRecords():2" + e.getMessage());
                }
            }
            // Unlike most sections, this one checks only for null, not for size.
            if (synchronizationResponse.getSettings() != null) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getSettings", 1);
                mSynchronizationDataHelper.insertSettings((Settings) synchronizationResponse.getSettings().get(0));
                // Date formats are re-applied from Constants.DATE_FORMAT only after the downloaded
                // settings are stored.
                HMBaseViewBindingActivity.setDateFormats(Constants.DATE_FORMAT);
                if (!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("Settings", synchronizationResponse.getSettings().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                }
                overviewDataUpdateEvent.setSettingsUpdated(true);
                // The other-screens refresh is posted right away instead of waiting for the
                // completion block.
                BleApi.getNotificationInstance().post(new UpdateOtherScreenEvent());
            }

            if (synchronizationResponse.getDevices() != null && synchronizationResponse.getDevices().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getDevices", 1);
                mSynchronizationDataHelper.insertDevices(synchronizationResponse.getDevices());
                if (!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("Devices", synchronizationResponse.getDevices().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                }
            }
            if (synchronizationResponse.getObbetiaDevices() != null && synchronizationResponse.getObbetiaDevices().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getObbetiaDevices", 1);
                mSynchronizationDataHelper.insertObbetiaDevices(synchronizationResponse.getObbetiaDevices());
                if (!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload(sync_ObbetiaDevices, synchronizationResponse.getObbetiaDevices().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                }
            }
            if (synchronizationResponse.getDeviceClientRelationship() != null && synchronizationResponse.getDeviceClientRelationship().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getDeviceClientRelationship", 1);
                mSynchronizationDataHelper.insertDeviceClientRelationship(synchronizationResponse.getDeviceClientRelationship());
                if (!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload(sync_DeviceClientRelationship, synchronizationResponse.getDeviceClientRelationship().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                }
            }
            if (synchronizationResponse.getDeviceClientDetails() != null && synchronizationResponse.getDeviceClientDetails().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getDeviceClientDetails", 1);
                mSynchronizationDataHelper.insertDeviceClientDetails(synchronizationResponse.getDeviceClientDetails());
                if (!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload(sync_DeviceClientDetails, synchronizationResponse.getDeviceClientDetails().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                }
            }
            if (synchronizationResponse.getGlucoseSettings() != null && synchronizationResponse.getGlucoseSettings().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getGlucoseSettings", 1);
                mSynchronizationDataHelper.insertGlucoseSetting(synchronizationResponse.getGlucoseSettings());
                if (!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("GlucoseSettings", synchronizationResponse.getGlucoseSettings().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                }
                overviewDataUpdateEvent.setGlucoseSettingsUpdated(true);
            }
            if (synchronizationResponse.getTemperatureSettings() != null && synchronizationResponse.getTemperatureSettings().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getTemperatureSettings", 1);
                mSynchronizationDataHelper.insertTemperatureSetting(synchronizationResponse.getTemperatureSettings());
                if (!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("TemperatureSettings", synchronizationResponse.getTemperatureSettings().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                }
                overviewDataUpdateEvent.setTemperatureSettingsUpdated(true);
            }
            if (synchronizationResponse.getTemperatureMeasurements() != null && synchronizationResponse.getTemperatureMeasurements().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getTemperatureMeasurements", 1);
                mSynchronizationDataHelper.insertTemperatureMeasurement(synchronizationResponse.getTemperatureMeasurements());
                if (!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("TemperatureMeasurements", synchronizationResponse.getTemperatureMeasurements().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                }
                // The flags are set before the events are posted, so a handler that reads them
                // sees the new values.
                Constants.isTemperatureGraphNeedToUpdate = true;
                Constants.isTemperatureRecordAddedOrUpdated = true;
                Constants.UPDATE_TEMPERATURE_GUAGE = true;

                BleApi.getNotificationInstance().post(new UpdateTemperatureGaugeEvent());
                BleApi.getNotificationInstance().post(new UpdateTemperaturePortraitGraphHeaderEvent());
                BleApi.getNotificationInstance().post(new UpdateTemperatureDataTableEvent());
            }
            if (synchronizationResponse.getWaterSettings() != null && synchronizationResponse.getWaterSettings().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getWaterSettings", 1);
                mSynchronizationDataHelper.insertWaterSetting(synchronizationResponse.getWaterSettings());
                if (!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("WaterSettings", synchronizationResponse.getWaterSettings().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                }
                overviewDataUpdateEvent.setWaterSettingsUpdated(true);
            }
            if (synchronizationResponse.getWaterMeasurements() != null && synchronizationResponse.getWaterMeasurements().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getWaterMeasurements", 1);
                mSynchronizationDataHelper.insertWaterMeasurement(waterDataHelper, synchronizationResponse.getWaterMeasurements());
                if (!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("WaterMeasurements", synchronizationResponse.getWaterMeasurements().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                }
                // Water measurements only set flags here. No events are posted for them.
                Constants.isWaterGraphNeedToUpdate = true;
                Constants.isWaterRecordAddedOrUpdated = true;
                Constants.UPDATE_WATER_GUAGE = true;
            }
            if (synchronizationResponse.getWaterDeviceSettings() != null && synchronizationResponse.getWaterDeviceSettings().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getWaterDeviceSettings", 1);
                mSynchronizationDataHelper.insertWaterDeviceSetting(waterDataHelper, settingsDataHelper, synchronizationResponse.getWaterDeviceSettings());
                if (!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload(sync_WaterDeviceSettings, synchronizationResponse.getWaterDeviceSettings().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                }
                // The DM20 water device settings for the current user are reloaded after the
                // insert, so the cached copy matches what was just stored.
                Constants.currentWaterDeviceSettingsForDM20 = settingsDataHelper.getWaterDeviceSettingsByUserIdAndDeviceId(Constants.USER_ID, com.dalnenor.bleapi.enums.Enumeration.Device.DM20.getValue());
            }
            if (synchronizationResponse.getAsSettings() != null && synchronizationResponse.getAsSettings().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getAsSettings", 1);
                // Only the first activity sensor settings entry is parsed and applied.
                ActivitySensorSettings activitySensorSettings = parseActivitySensorSettingsFromJSONData((ActivitySensorSettings) synchronizationResponse.getAsSettings().get(0));
                updateActivitySensorSettingsFromJSONData(activitySensorSettings);
                if (!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("ASSettings", synchronizationResponse.getAsSettings().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                }
            }
            if (synchronizationResponse.getDeviceClassDurationSettings() != null && synchronizationResponse.getDeviceClassDurationSettings().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getDeviceClassDurationSettings", 1);
                mSynchronizationDataHelper.insertDeviceClassDuration(synchronizationResponse.getDeviceClassDurationSettings());
                if (!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("DeviceClassDurationSettings", synchronizationResponse.getDeviceClassDurationSettings().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                }
            }
            if (synchronizationResponse.getScaleMeasurement() != null && synchronizationResponse.getScaleMeasurement().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getScaleMeasurement", 1);
                mSynchronizationDataHelper.insertScaleMeasurement(synchronizationResponse.getScaleMeasurement());
                if (!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("ScaleMeasurement", synchronizationResponse.getScaleMeasurement().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                }
                Constants.isGewichtGraphNeedToUpdate = true;
                Constants.isGewichtRecordAddedOrUpdated = true;
                Constants.isScaleLandscapeGraphNeedToUpdate = true;
                Constants.UPDATE_GEWICHT_GUAGE = true;

                // The gauge, portrait graph and table events go out at once. The landscape table
                // and graph events wait for the completion block.
                BleApi.getNotificationInstance().post(new UpdateScaleGuageEvent());
                BleApi.getNotificationInstance().post(new UpdateScalePortraitGraphEvent());
                BleApi.getNotificationInstance().post(new UpdateScaleDataTableEvent());
                overviewDataUpdateEvent.setScaleDataUpdated(true);
            }
            if (synchronizationResponse.getBpMeasurement() != null && synchronizationResponse.getBpMeasurement().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getBpMeasurement", 1);
                mSynchronizationDataHelper.insertMeasurements(synchronizationResponse.getBpMeasurement());
                if (!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("Measurements", synchronizationResponse.getBpMeasurement().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                }
                Constants.isBlutDruckGraphNeedToUpdate = true;
                Constants.isBlutDruckRecordAddedOrUpdated = true;
                Constants.isBPLandscapeGraphNeedToUpdate = true;
                Constants.UPDATE_BLUTDRUCK_GUAGE = true;

                BleApi.getNotificationInstance().post(new UpdateBloodPressureDataTableEvent());
                BleApi.getNotificationInstance().post(new UpdateBloodPressurePortraitGraphEvent());
                BleApi.getNotificationInstance().post(new UpdateBloodPressureGuageEvent());
            }
            if (synchronizationResponse.getPoMeasurements() != null && synchronizationResponse.getPoMeasurements().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getPoMeasurements", 1);
                mSynchronizationDataHelper.insertPOMeasurements(synchronizationResponse.getPoMeasurements());
                if (!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("POMeasurement", synchronizationResponse.getPoMeasurements().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                }
                Constants.isPulsetGraphNeedToUpdate = true;
                Constants.isPulseRecordAddedOrUpdated = true;
                Constants.isPulseDataFragmentUpdate = true;
                Constants.UPDATE_PULSE_GUAGE = true;
                // The overview flag for pulse oximeter data is set here, while the landscape
                // events depend on isPulseRecordAddedOrUpdated at completion.
                overviewDataUpdateEvent.setPulseOxiDataUpdated(true);
                BleApi.getNotificationInstance().post(new UpdatePulseOxiDataTableEvent());
                BleApi.getNotificationInstance().post(new UpdatePulseOxiGaugeEvent());
                BleApi.getNotificationInstance().post(new UpdatePortraitGraphHeaderEvent());
            }
            if (synchronizationResponse.getMedicationTaken() != null && synchronizationResponse.getMedicationTaken().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getMedicationTaken", 1);
                mSynchronizationDataHelper.insertMedicationTaken(synchronizationResponse.getMedicationTaken());
                if (!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("MedicationTaken", synchronizationResponse.getMedicationTaken().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                }
            }
            if (synchronizationResponse.getGlucoseMeasurement() != null && synchronizationResponse.getGlucoseMeasurement().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getGlucoseMeasurement", 1);
                mSynchronizationDataHelper.insertGlucoseMeasurement(synchronizationResponse.getGlucoseMeasurement());
                if (!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("GlucoseMeasurement", synchronizationResponse.getGlucoseMeasurement().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                }
                Constants.isGlucoseGraphNeedToUpdate = true;
                Constants.isGlucoseRecordAddedOrUpdated = true;
                Constants.isGlucoseLandscapeGraphNeedToUpdate = true;
                Constants.UPDATE_GLUCOSE_GUAGE = true;

                BleApi.getNotificationInstance().post(new UpdateGlucoseGuageEvent());
                BleApi.getNotificationInstance().post(new UpdateGlucosePortraitGraphEvent());
                BleApi.getNotificationInstance().post(new UpdateGlucoseDataTableEvent());
            }
            if (synchronizationResponse.getMedication() != null && synchronizationResponse.getMedication().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getMedication", 1);
                mSynchronizationDataHelper.insertMedications(synchronizationResponse.getMedication());
                if (!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("Medication", synchronizationResponse.getMedication().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                }
                Constants.isMedicationRecordAddedOrUpdated = true;
            }

            // Master medication, lookup master and lookup detail rows add no sync history entries.
            if (synchronizationResponse.getMedicationsMaster() != null && synchronizationResponse.getMedicationsMaster().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getMedicationsMaster", 1);
                mSynchronizationDataHelper.insertMasterMedication(synchronizationResponse.getMedicationsMaster());
            }
            if (synchronizationResponse.getLookupMaster() != null && synchronizationResponse.getLookupMaster().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getLookupMaster", 1);
                mSynchronizationDataHelper.insertLookupMaster(synchronizationResponse.getLookupMaster());
            }
            if (synchronizationResponse.getLookupDetails() != null && synchronizationResponse.getLookupDetails().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getLookupDetails", 1);
                mSynchronizationDataHelper.insertLookupDetails(synchronizationResponse.getLookupDetails());
            }
            // Language lookups are refreshed after every successful parse, even when no lookup
            // rows arrived. A failure here is logged and the remaining sections still run.
            try {
                commonDataHelper.updateLookUpDetailsForLanguages();
                commonDataHelper.updateLookUpDetailsForHMLanguages();
            } catch (Exception ex) {
                log.error(TAG, "insertDownloadedRecords:3--->unable to update LookUpDetailsForLanguages " + ex.getMessage());
                App.error("insertDownloadedRecords:3--->unable to update LookUpDetailsForLanguages " + ex.getMessage());
            }
            if (synchronizationResponse.getProductOverview() != null && synchronizationResponse.getProductOverview().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getProductOverview", 1);
                mSynchronizationDataHelper.insertProductOverview(synchronizationResponse.getProductOverview());
                if (!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("ProductOverview", synchronizationResponse.getProductOverview().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                }
            }

            if (synchronizationResponse.getProductOverviewDetails() != null && synchronizationResponse.getProductOverviewDetails().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getProductOverviewDetails", 1);
                mSynchronizationDataHelper.insertProductOverviewDetails(synchronizationResponse.getProductOverviewDetails());
                if (!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("ProductOverviewDetails", synchronizationResponse.getProductOverviewDetails().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                }
            }
            if (synchronizationResponse.getBpInfo() != null && synchronizationResponse.getBpInfo().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getBpInfo", 1);
                mSynchronizationDataHelper.insertBPInfo(synchronizationResponse.getBpInfo());
                if (!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("BPInfo", synchronizationResponse.getBpInfo().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                }
            }
            if (synchronizationResponse.getGlucoseInfo() != null && synchronizationResponse.getGlucoseInfo().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getGlucoseInfo", 1);
                mSynchronizationDataHelper.insertGlucoseInfo(synchronizationResponse.getGlucoseInfo());
                if (!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("GlucoseInfo", synchronizationResponse.getGlucoseInfo().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                }
            }
            if (synchronizationResponse.getScaleInfo() != null && synchronizationResponse.getScaleInfo().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getScaleInfo", 1);
                mSynchronizationDataHelper.insertScaleInfo(synchronizationResponse.getScaleInfo());
                if (!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("ScaleInfo", synchronizationResponse.getScaleInfo().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                }
            }
            if (synchronizationResponse.getLegalInformation() != null && synchronizationResponse.getLegalInformation().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getLegalInformation", 1);
                mSynchronizationDataHelper.insertLegalInformationList(synchronizationResponse.getLegalInformation());
                if (!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("LegalInformation", synchronizationResponse.getLegalInformation().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                }
            }
            if (synchronizationResponse.getAppConfig() != null && synchronizationResponse.getAppConfig().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getAppConfig", 1);
                mSynchronizationDataHelper.insertAppConfigSettings(synchronizationResponse.getAppConfig());
                if (!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("AppConfig", synchronizationResponse.getAppConfig().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                }
            }
            // Both lists must be non-empty. Measurements that arrive without any details in the
            // same response are not processed at all.
            if (synchronizationResponse.getAsMeasurement() != null && synchronizationResponse.getAsMeasurement().size() > 0 &&
                    synchronizationResponse.getAsMeasurementDetails() != null && synchronizationResponse.getAsMeasurementDetails().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getAsMeasurement", 1);
                ArrayList<ASMeasurement> measurementList = parseASMeasurement(synchronizationResponse.getAsMeasurement());
                ArrayList<ASMeasurementDetail> measurementDetailList = parseASMeasurementDetails(synchronizationResponse.getAsMeasurementDetails());
                // Details are attached by matching measurement ID in a nested loop, so the cost
                // grows with both sizes. For example, 20 measurements and 300 details mean 6,000
                // comparisons. A detail whose ID matches no measurement is dropped.
                for (ASMeasurement asMeasurement : measurementList) {
                    for (ASMeasurementDetail asMeasurementDetail : measurementDetailList) {
                        if (asMeasurementDetail.getASMeasurementID() == asMeasurement.getASMeasurementId()) {
                            asMeasurement.getASMeasurementDetails().add(asMeasurementDetail);
                        }
                    }
                }
                activitySensorDataHelper.processASMeasurementsForSync(measurementList);
                Constants.isActivityGraphNeedToUpdate = true;
                Constants.isActivityRecordAddedOrUpdated = true;
                Constants.isActivityLandscapeGraphNeedToUpdate = true;
                Constants.UPDATE_ACTIVITY_GUAGE = true;
                BleApi.getNotificationInstance().post(new UpdateActivitySensorGuageEvent());
                BleApi.getNotificationInstance().post(new UpdateActivitySensorPortraitGraphEvent());
                BleApi.getNotificationInstance().post(new UpdateActivityDataTableEvent());
                overviewDataUpdateEvent.setActivityDataUpdated(true);
                if (!Constants.IS_GUEST) {
                    // History is written after processing and records the raw received counts, not
                    // how many rows were stored.
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("ASMeasurements", synchronizationResponse.getAsMeasurement().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("ASMeasurementDetails", synchronizationResponse.getAsMeasurementDetails().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                }
            }
            if (synchronizationResponse.getSleepMaster() != null && synchronizationResponse.getSleepMaster().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getSleepMaster", 1);
                ArrayList<SleepMeasurements> sleepMeasurements = parseSleepMeasurementsFromJSONData(synchronizationResponse.getSleepMaster());
                ArrayList<SleepDetails> sleepDetailsMeasurements = new ArrayList<>();
                if (synchronizationResponse.getSleepDetails() != null && synchronizationResponse.getSleepDetails().size() > 0) {
                    sleepDetailsMeasurements = parseSleepDetailMeasurementsFromJSONData(synchronizationResponse.getSleepDetails());
                    sleepDetailsMeasurements = parseSleepDetailMeasurementsFromJSONData(sleepDetailsMeasurements);
                }
                ArrayList<SleepMeasurements> insertableSleepMeasurements = new ArrayList<>();
                ArrayList<SleepMeasurements> mUpdatableSleepMearurements = new ArrayList<>();
                // Each downloaded night ends up in one of three outcomes: inserted, updated in
                // place, or skipped. The existing local row is looked up first by source, then by
                // the duplicate checks.
                for (SleepMeasurements sleepMeasurement : sleepMeasurements) {
                    for (SleepDetails sleepMeasurementDetail : sleepDetailsMeasurements) {
                        if (sleepMeasurement.getSleepMasterId() == sleepMeasurementDetail.getSleepMasterId()) {
                            sleepMeasurement.getSleepDetails().add(sleepMeasurementDetail);
                        }
                    }
                    // A non-null timestamp means a local row with the same source already exists.
                    String timeStamp = sleepDataHelper.checkMeasurementAlreadyExists(sleepMeasurement.getSource());
                    if (timeStamp != null) {
                        // The local row is touched only when compareGlobalTime accepts the server
                        // time. Otherwise the downloaded night is skipped.
                        if (compareGlobalTime(timeStamp, sleepMeasurement.getGlobalTime())) {
                            SleepMeasurements checkForCorrection = sleepDataHelper.checkDuplicateForUpdateWhileSync(sleepMeasurement);
                            // When the correction check finds a separate row, that row is deleted
                            // and the downloaded night is inserted in its place, so the night is
                            // never stored twice. When it finds none, the existing row is updated
                            // instead.
                            if (checkForCorrection != null && checkForCorrection.getSleepMasterId() > 0) {
                                if (compareGlobalTime(checkForCorrection.getGlobalTime(), sleepMeasurement.getGlobalTime())) {
                                    sleepDataHelper.deleteSleepMeasurementForSync(checkForCorrection);
                                    insertableSleepMeasurements.add(sleepMeasurement);
                                }
                            } else {
                                mUpdatableSleepMearurements.add(sleepMeasurement);
                            }
                        }
                    } else {
                        // No row has this source, so a duplicate is searched for by other fields
                        // before inserting.
                        SleepMeasurements sleepMeasure = sleepDataHelper.checkDuplicateForInsertWhileSync(sleepMeasurement);
                        if (sleepMeasure.getSleepMasterId() > 0) {
                            if (compareGlobalTime(sleepMeasure.getGlobalTime(), sleepMeasurement.getGlobalTime())) {
                                sleepDataHelper.deleteSleepMeasurementForSync(sleepMeasure);
                                insertableSleepMeasurements.add(sleepMeasurement);
                            }
                        } else {
                            // A server row marked deleted that has no local match is dropped,
                            // since there is nothing local to remove.
                            if (!sleepMeasurement.isIsDeleted()) {
                                insertableSleepMeasurements.add(sleepMeasurement);
                            }
                        }
                    }
                }
                // Inserts and updates each post the full set of sleep refresh events, so a batch
                // containing both posts them twice.
                if (insertableSleepMeasurements.size() > 0) {
                    sleepDataHelper.insertSleepMeasurementForSync(insertableSleepMeasurements);
                    Constants.isSleepGraphNeedToUpdate = true;
                    Constants.isSleepRecordAddedOrUpdated = true;
                    Constants.isSleepLandscapeGraphNeedToUpdate = true;
                    Constants.UPDATE_SLEEP_GUAGE = true;
                    Constants.isSleepTimelineGraphNeedToUpdate = true;
                    BleApi.getNotificationInstance().post(new UpdateSleepGuageEvent());
                    BleApi.getNotificationInstance().post(new UpdateSleepTimelineGraphEvent());
                    BleApi.getNotificationInstance().post(new UpdateSleepPortraitGraphEvent());
                    BleApi.getNotificationInstance().post(new UpdateSleepDataTableEvent());
                    overviewDataUpdateEvent.setSleepDataUpdated(true);
                }
                if (mUpdatableSleepMearurements.size() > 0) {
                    sleepDataHelper.updateSleepMeasurementForSync(mUpdatableSleepMearurements);
                    Constants.isSleepGraphNeedToUpdate = true;
                    Constants.isSleepRecordAddedOrUpdated = true;
                    Constants.isSleepLandscapeGraphNeedToUpdate = true;
                    Constants.UPDATE_SLEEP_GUAGE = true;
                    Constants.isSleepTimelineGraphNeedToUpdate = true;
                    BleApi.getNotificationInstance().post(new UpdateSleepGuageEvent());
                    BleApi.getNotificationInstance().post(new UpdateSleepTimelineGraphEvent());
                    BleApi.getNotificationInstance().post(new UpdateSleepPortraitGraphEvent());
                    BleApi.getNotificationInstance().post(new UpdateSleepDataTableEvent());
                    overviewDataUpdateEvent.setSleepDataUpdated(true);
                }
                // These counts are what the server sent, including nights that were skipped above.
                if (!Constants.IS_GUEST) {
                    if (synchronizationResponse.getSleepMaster() != null) {
                        mSynchronizationDataHelper.insertSyncHistoryForDownload("SleepMaster", synchronizationResponse.getSleepMaster().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                    }
                    if (synchronizationResponse.getSleepDetails() != null) {
                        mSynchronizationDataHelper.insertSyncHistoryForDownload("SleepDetails", synchronizationResponse.getSleepDetails().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                    }
                }
            }
            if (synchronizationResponse.getDeviceClassInfo() != null && synchronizationResponse.getDeviceClassInfo().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getDeviceClassInfo", 1);
                deviceClassInfoDataHelper.processDeviceClassInfoList(synchronizationResponse.getDeviceClassInfo());
                if (!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("DeviceClassInfo", synchronizationResponse.getDeviceClassInfo().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                }
            }
            if (synchronizationResponse.getDeviceClassInformation() != null && synchronizationResponse.getDeviceClassInformation().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getDeviceClassInformation", 1);
                deviceClassInformationDataHelper.processDeviceClassInformationList(synchronizationResponse.getDeviceClassInformation());
                if (!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("DeviceClassInformation", synchronizationResponse.getDeviceClassInformation().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                }
            }
            if (synchronizationResponse.getAsDeviceSettings() != null && synchronizationResponse.getAsDeviceSettings().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getAsDeviceSettings", 1);
                ArrayList<ASDeviceSettingsForSync> asDeviceSettingsListForSyncList;
                asDeviceSettingsListForSyncList = parseASDeviceSettingsForJsonData(synchronizationResponse.getAsDeviceSettings());
                // Server and cached global times are both parsed with this pattern in the default
                // locale. A server value newer by even one second leads to an update. An equal or
                // older time leaves the stored row untouched.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
                // A single try wraps the whole loop, so one global time that does not parse ends
                // processing of every remaining device setting in this batch. Rows already handled
                // before that point stay written.
                try {
                    for (ASDeviceSettingsForSync asDeviceSettingsForSyncData : asDeviceSettingsListForSyncList) {
                        // Each device ID has its own cached settings object in Constants. A
                        // missing cache, or a cached global time that is null or empty, counts as
                        // having no local row, so the server row is inserted without any time
                        // comparison.
                        if (asDeviceSettingsForSyncData.getDeviceId() == com.dalnenor.bleapi.enums.Enumeration.Device.AW85.getValue()) {
                            if (Constants.currentUserAsDeviceSettingsForAW85 == null || Constants.currentUserAsDeviceSettingsForAW85.getGlobalTime() == null || Constants.currentUserAsDeviceSettingsForAW85.getGlobalTime().equals("")) {
                                settingsDataHelper.insertASDeviceSettings(asDeviceSettingsForSyncData, false);
                            } else {
                                long dateInMills = dateFormat.parse(asDeviceSettingsForSyncData.getGlobalTime()).getTime();
                                long dateInMillsOfCurrentSetting = dateFormat.parse(Constants.currentUserAsDeviceSettingsForAW85.getGlobalTime()).getTime();
                                if (dateInMills > dateInMillsOfCurrentSetting) {
                                    settingsDataHelper.updateASDeviceSettings(asDeviceSettingsForSyncData, false);
                                }
                            }
                            // The cache is replaced with the server value every time this branch
                            // runs, even when the server time was not newer and the store was left
                            // unchanged.
                            Constants.currentUserAsDeviceSettingsForAW85 = new ASDeviceSettings().convertFromSync(asDeviceSettingsForSyncData);
                            utility.writeDetailLogs(context, "Detailed Log for AW85 : ", "AW85 MACAddress : " + Constants.currentUserAsDeviceSettingsForAW85.getMACAddress() + " Source : " + Constants.currentUserAsDeviceSettingsForAW85.getSource(), 1);
                        } else if (asDeviceSettingsForSyncData.getDeviceId() == com.dalnenor.bleapi.enums.Enumeration.Device.AS80.getValue()) {
                            if (Constants.currentUserAsDeviceSettingsForAS80 == null || Constants.currentUserAsDeviceSettingsForAS80.getGlobalTime() == null || Constants.currentUserAsDeviceSettingsForAS80.getGlobalTime().equals("")) {
                                settingsDataHelper.insertASDeviceSettings(asDeviceSettingsForSyncData, false);
                            } else {
                                long dateInMills = dateFormat.parse(asDeviceSettingsForSyncData.getGlobalTime()).getTime();
                                long dateInMillsOfCurrentSetting = dateFormat.parse(Constants.currentUserAsDeviceSettingsForAS80.getGlobalTime()).getTime();
                                if (dateInMills > dateInMillsOfCurrentSetting) {
                                    settingsDataHelper.updateASDeviceSettings(asDeviceSettingsForSyncData, false);
                                }
                            }
                            Constants.currentUserAsDeviceSettingsForAS80 = new ASDeviceSettings().convertFromSync(asDeviceSettingsForSyncData);
                            utility.writeDetailLogs(context, "Detailed Log for AS80 : ", "AS80 MACAddress : " + Constants.currentUserAsDeviceSettingsForAS80.getMACAddress() + " Source : " + Constants.currentUserAsDeviceSettingsForAS80.getSource(), 1);
                        } else if (asDeviceSettingsForSyncData.getDeviceId() == com.dalnenor.bleapi.enums.Enumeration.Device.AS98.getValue()) {
                            boolean isUpdatedAS98 = false;
                            // The alarm flag is committed only on the paths that insert or update
                            // the row, and it is written before the store write.
                            if (Constants.currentUserAsDeviceSettingsForAS98 == null || Constants.currentUserAsDeviceSettingsForAS98.getGlobalTime() == null || Constants.currentUserAsDeviceSettingsForAS98.getGlobalTime().equals("")) {
                                sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", true).commit();
                                settingsDataHelper.insertASDeviceSettings(asDeviceSettingsForSyncData, false);
                                isUpdatedAS98 = true;
                            } else {
                                long dateInMills = dateFormat.parse(asDeviceSettingsForSyncData.getGlobalTime()).getTime();
                                long dateInMillsOfCurrentSetting = dateFormat.parse(Constants.currentUserAsDeviceSettingsForAS98.getGlobalTime()).getTime();
                                if (dateInMills > dateInMillsOfCurrentSetting) {
                                    sharedPreferencesForAlarm.edit().putBoolean("isAS98Alarm", true).commit();
                                    settingsDataHelper.updateASDeviceSettings(asDeviceSettingsForSyncData, false);
                                    isUpdatedAS98 = true;
                                }
                            }
                            utility.writeDetailLogs(context, "Detailed Log for AS98 : ", "AS98 MACAddress : " + Constants.currentUserAsDeviceSettingsForAS98.getMACAddress() + " Source : " + Constants.currentUserAsDeviceSettingsForAS98.getSource(), 1);
                            // The cache and the saved MAC preference change only when a row was
                            // written and the previous cached entry already had a MAC. A first
                            // insert with no cached entry leaves both as they were.
                            if (isUpdatedAS98 && Constants.currentUserAsDeviceSettingsForAS98 != null && Constants.currentUserAsDeviceSettingsForAS98.getMACAddress() != null) {
                                Constants.currentUserAsDeviceSettingsForAS98 = new ASDeviceSettings().convertFromSyncAS98(asDeviceSettingsForSyncData);
                                sharedPreferences.edit().putString("as98_MACAdress", Constants.currentUserAsDeviceSettingsForAS98.getMACAddress()).commit();
                                sharedPreferences.edit().putBoolean("isDisconnectedButAdded", true).commit();
                            }
                        } else if (asDeviceSettingsForSyncData.getDeviceId() == com.dalnenor.bleapi.enums.Enumeration.Device.AS95.getValue()) {
                            boolean isUpdatedAS95 = false;
                            if (Constants.currentUserAsDeviceSettingsForAS95 == null || Constants.currentUserAsDeviceSettingsForAS95.getGlobalTime() == null || Constants.currentUserAsDeviceSettingsForAS95.getGlobalTime().equals("")) {
                                sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm", true).commit();
                                settingsDataHelper.insertASDeviceSettings(asDeviceSettingsForSyncData, false);
                                isUpdatedAS95 = true;
                            } else {
                                long dateInMills = dateFormat.parse(asDeviceSettingsForSyncData.getGlobalTime()).getTime();
                                long dateInMillsOfCurrentSetting = dateFormat.parse(Constants.currentUserAsDeviceSettingsForAS95.getGlobalTime()).getTime();
                                if (dateInMills > dateInMillsOfCurrentSetting) {
                                    sharedPreferencesForAlarm.edit().putBoolean("isAS95Alarm", true).commit();
                                    settingsDataHelper.updateASDeviceSettings(asDeviceSettingsForSyncData, false);
                                    isUpdatedAS95 = true;
                                }
                            }
                            utility.writeDetailLogs(context, "Detailed Log for AS95 : ", "AS95 MACAddress : " + Constants.currentUserAsDeviceSettingsForAS95.getMACAddress() + " Source : " + Constants.currentUserAsDeviceSettingsForAS95.getSource(), 1);
                            if (isUpdatedAS95 && Constants.currentUserAsDeviceSettingsForAS95 != null && Constants.currentUserAsDeviceSettingsForAS95.getMACAddress() != null) {
                                Constants.currentUserAsDeviceSettingsForAS95 = new ASDeviceSettings().convertFromSyncAS95(asDeviceSettingsForSyncData);
                                sharedPreferences.edit().putString("as95_MACAdress", Constants.currentUserAsDeviceSettingsForAS95.getMACAddress()).commit();
                                sharedPreferences.edit().putBoolean("isDisconnectedButAdded", true).commit();
                            }
                        } else if (asDeviceSettingsForSyncData.getDeviceId() == com.dalnenor.bleapi.enums.Enumeration.Device.AS87.getValue()) {
                            boolean isUpdatedAS87 = false;
                            if (Constants.currentUserAsDeviceSettingsForAS87 == null || Constants.currentUserAsDeviceSettingsForAS87.getGlobalTime() == null || Constants.currentUserAsDeviceSettingsForAS87.getGlobalTime().equals("")) {
                                sharedPreferencesForAlarm.edit().putBoolean("isAS87Alarm", true).commit();
                                settingsDataHelper.insertASDeviceSettings(asDeviceSettingsForSyncData, false);
                                isUpdatedAS87 = true;
                            } else {
                                long dateInMills = dateFormat.parse(asDeviceSettingsForSyncData.getGlobalTime()).getTime();
                                long dateInMillsOfCurrentSetting = dateFormat.parse(Constants.currentUserAsDeviceSettingsForAS87.getGlobalTime()).getTime();
                                if (dateInMills > dateInMillsOfCurrentSetting) {
                                    sharedPreferencesForAlarm.edit().putBoolean("isAS87Alarm", true).commit();
                                    settingsDataHelper.updateASDeviceSettings(asDeviceSettingsForSyncData, false);
                                    isUpdatedAS87 = true;
                                }
                            }
                            utility.writeDetailLogs(context, "Detailed Log for AS87 : ", "AS87 MACAddress : " + Constants.currentUserAsDeviceSettingsForAS87.getMACAddress() + " Source : " + Constants.currentUserAsDeviceSettingsForAS87.getSource(), 1);
                            if (isUpdatedAS87 && Constants.currentUserAsDeviceSettingsForAS87 != null && Constants.currentUserAsDeviceSettingsForAS87.getMACAddress() != null) {
                                Constants.currentUserAsDeviceSettingsForAS87 = new ASDeviceSettings().convertFromSyncAS95(asDeviceSettingsForSyncData);
                                sharedPreferences.edit().putString("AS87_MACAdress", Constants.currentUserAsDeviceSettingsForAS87.getMACAddress()).commit();
                                sharedPreferences.edit().putBoolean("isDisconnectedButAddedAS87", true).commit();
                            }
                            // This is set for every AS87 row in the batch, whether or not anything
                            // was written.
                            Constants.isResyncingAS87 = true;
                        } else if (asDeviceSettingsForSyncData.getDeviceId() == com.dalnenor.bleapi.enums.Enumeration.Device.AS97.getValue()) {
                            boolean isUpdatedAS97 = false;
                            if (Constants.currentUserAsDeviceSettingsForAS97 == null || Constants.currentUserAsDeviceSettingsForAS97.getGlobalTime() == null || Constants.currentUserAsDeviceSettingsForAS97.getGlobalTime().equals("")) {
                                sharedPreferencesForAlarm.edit().putBoolean("isAS97Alarm", true).commit();
                                settingsDataHelper.insertASDeviceSettings(asDeviceSettingsForSyncData, false);
                                isUpdatedAS97 = true;
                            } else {
                                long dateInMills = dateFormat.parse(asDeviceSettingsForSyncData.getGlobalTime()).getTime();
                                long dateInMillsOfCurrentSetting = dateFormat.parse(Constants.currentUserAsDeviceSettingsForAS97.getGlobalTime()).getTime();
                                if (dateInMills > dateInMillsOfCurrentSetting) {
                                    sharedPreferencesForAlarm.edit().putBoolean("isAS97Alarm", true).commit();
                                    settingsDataHelper.updateASDeviceSettings(asDeviceSettingsForSyncData, false);
                                    isUpdatedAS97 = true;
                                }
                            }
                            utility.writeDetailLogs(context, "Detailed Log for AS97 : ", "AS97 MACAddress : " + Constants.currentUserAsDeviceSettingsForAS97.getMACAddress() + " Source : " + Constants.currentUserAsDeviceSettingsForAS97.getSource(), 1);
                            if (isUpdatedAS97 && Constants.currentUserAsDeviceSettingsForAS97 != null && Constants.currentUserAsDeviceSettingsForAS97.getMACAddress() != null) {
                                Constants.currentUserAsDeviceSettingsForAS97 = new ASDeviceSettings().convertFromSyncAS95(asDeviceSettingsForSyncData);
                                sharedPreferences.edit().putString("AS97_MACAdress", Constants.currentUserAsDeviceSettingsForAS97.getMACAddress()).commit();
                                sharedPreferences.edit().putBoolean("isDisconnectedButAddedAS97", true).commit();
                            }
                            Constants.isResyncingAS97 = true;
                        } else if (asDeviceSettingsForSyncData.getDeviceId() == com.dalnenor.bleapi.enums.Enumeration.Device.AS99.getValue()) {
                            boolean isUpdatedAS99 = false;
                            if (Constants.currentUserAsDeviceSettingsForAS99 == null || Constants.currentUserAsDeviceSettingsForAS99.getGlobalTime() == null || Constants.currentUserAsDeviceSettingsForAS99.getGlobalTime().equals("")) {
                                sharedPreferencesForAlarm.edit().putBoolean("isAS99Alarm", true).commit();
                                settingsDataHelper.insertASDeviceSettings(asDeviceSettingsForSyncData, false);
                                isUpdatedAS99 = true;
                            } else {
                                long dateInMills = dateFormat.parse(asDeviceSettingsForSyncData.getGlobalTime()).getTime();
                                long dateInMillsOfCurrentSetting = dateFormat.parse(Constants.currentUserAsDeviceSettingsForAS99.getGlobalTime()).getTime();
                                if (dateInMills > dateInMillsOfCurrentSetting) {
                                    sharedPreferencesForAlarm.edit().putBoolean("isAS99Alarm", true).commit();
                                    settingsDataHelper.updateASDeviceSettings(asDeviceSettingsForSyncData, false);
                                    isUpdatedAS99 = true;
                                }
                            }
                            utility.writeDetailLogs(context, "Detailed Log for AS99 : ", "AS99 MACAddress : " + Constants.currentUserAsDeviceSettingsForAS99.getMACAddress() + " Source : " + Constants.currentUserAsDeviceSettingsForAS99.getSource(), 1);
                            if (isUpdatedAS99 && Constants.currentUserAsDeviceSettingsForAS99 != null && Constants.currentUserAsDeviceSettingsForAS99.getMACAddress() != null) {
                                Constants.currentUserAsDeviceSettingsForAS99 = new ASDeviceSettings().convertFromSyncAS95(asDeviceSettingsForSyncData);
                                // Unlike the other devices, AS99 saves its preferences with
                                // apply(), which returns before the values reach disk. The others
                                // use commit(), which writes synchronously.
                                if (sharedPreferences != null) {
                                    if (Constants.currentUserAsDeviceSettingsForAS99 != null && Constants.currentUserAsDeviceSettingsForAS99.getMACAddress() != null) {
                                        sharedPreferences.edit().putString("AS99_MACAdress", Constants.currentUserAsDeviceSettingsForAS99.getMACAddress()).apply();
                                        sharedPreferences.edit().putBoolean("isDisconnectedButAddedAS99", true).apply();
                                    } else {
                                        sharedPreferences.edit().putBoolean("isDisconnectedButAddedAS99", (Constants.currentUserAsDeviceSettingsForAS99 != null && !TextUtils.isEmpty(Constants.currentUserAsDeviceSettingsForAS99.getMACAddress())) && (Constants.currentUserAsDeviceSettingsForAS99.getMACAddress().length() > 6)).apply();
                                    }
                                }
                            }
                            Constants.isResyncingAS99 = true;
                        } else {
                            if (Constants.currentUserAsDeviceSettingsForAS81 == null || Constants.currentUserAsDeviceSettingsForAS81.getGlobalTime() == null || Constants.currentUserAsDeviceSettingsForAS81.getGlobalTime().equals("")) {
                                settingsDataHelper.insertASDeviceSettings(asDeviceSettingsForSyncData, false);
                            } else {
                                long dateInMills = dateFormat.parse(asDeviceSettingsForSyncData.getGlobalTime()).getTime();
                                long dateInMillsOfCurrentSetting = dateFormat.parse(Constants.currentUserAsDeviceSettingsForAS81.getGlobalTime()).getTime();
                                if (dateInMills > dateInMillsOfCurrentSetting) {
                                    settingsDataHelper.updateASDeviceSettings(asDeviceSettingsForSyncData, false);
                                }
                            }
                            Constants.currentUserAsDeviceSettingsForAS81 = new ASDeviceSettings().convertFromSync(asDeviceSettingsForSyncData);
                            utility.writeDetailLogs(context, "Detailed Log for AS81 : ", "AS81 MACAddress : " + Constants.currentUserAsDeviceSettingsForAS81.getMACAddress() + " Source : " + Constants.currentUserAsDeviceSettingsForAS81.getSource(), 1);
                        }
                        if (!Constants.IS_GUEST) {
                            mSynchronizationDataHelper.insertSyncHistoryForDownload("ASDeviceSettings", synchronizationResponse.getAsDeviceSettings().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                        }
                    }
                } catch (ParseException e) {
                    log.error(TAG, "insertDownloadedRecords" + e.getMessage());
                    App.error("insertDownloadedRecords" + e.getMessage());
                }
            }
            if (synchronizationResponse.getProductOverviewImageList() != null && synchronizationResponse.getProductOverviewImageList().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getProductOverviewImageList", 1);
                insertProductOverviewImageList(synchronizationResponse.getProductOverviewImageList());
                if (!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("ProductOverviewImageList", synchronizationResponse.getProductOverviewImageList().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                }
            }
            if (synchronizationResponse.getProductOverviewDetailsImageList() != null && synchronizationResponse.getProductOverviewDetailsImageList().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getProductOverviewDetailsImageList", 1);
                insertProductOverviewDetailsImageList(synchronizationResponse.getProductOverviewDetailsImageList());
                if (!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("ProductOverviewDetailsImageList", synchronizationResponse.getProductOverviewDetailsImageList().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                }
            }
            if (synchronizationResponse.getGoalSettings() != null && synchronizationResponse.getGoalSettings().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getgetGoalSettings()", 1);
                mSynchronizationDataHelper.insertGoalSettings(synchronizationResponse.getGoalSettings());
                if (!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("GoalSettings", synchronizationResponse.getGoalSettings().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                }
            }

            if (synchronizationResponse.getUserComments() != null && synchronizationResponse.getUserComments().size() > 0) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getUserComments", 1);
                mSynchronizationDataHelper.insertUserComments(synchronizationResponse.getUserComments());
                if (!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("UserComments", synchronizationResponse.getUserComments().size(), downloadStartTime, Constants.SYNC_HISTORY_ID);
                }
            }

            if( synchronizationResponse.getDeviceClassConfiguration()!=null && synchronizationResponse.getDeviceClassConfiguration().size() > 0){
                utility.writeDetailLogs(context,"Detailed Logs : Synchronization : insertDownloadedRecords : ","getDeviceClassConfiguration",1 );
                mSynchronizationDataHelper.insertDeviceClassConfiguration(synchronizationResponse.getDeviceClassConfiguration());
                if(!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("DeviceClassConfiguration",synchronizationResponse.getDeviceClassConfiguration().size(),downloadStartTime,Constants.SYNC_HISTORY_ID);
                }
            }
            if( synchronizationResponse.getUserProfilePicture()!=null && synchronizationResponse.getUserProfilePicture().size() > 0){
                utility.writeDetailLogs(context,"Detailed Logs : Synchronization : insertDownloadedRecords : ","getUserProfilePicture",1 );
                mSynchronizationDataHelper.insertUserProfilePic(synchronizationResponse.getUserProfilePicture());
                if(!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("UserProfilePicture",synchronizationResponse.getUserProfilePicture().size(),downloadStartTime,Constants.SYNC_HISTORY_ID);
                }
            }

            if( synchronizationResponse.getPulseMeasurements()!=null && synchronizationResponse.getPulseMeasurements().size() > 0){
                utility.writeDetailLogs(context,"Detailed Logs : Synchronization : insertDownloadedRecords : ","getPulseMeasurements",1 );
                mSynchronizationDataHelper.insertPulseAreaMeasurements(synchronizationResponse.getPulseMeasurements());
                if(!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("PulseMeasurements",synchronizationResponse.getPulseMeasurements().size(),downloadStartTime,Constants.SYNC_HISTORY_ID);
                }
                Constants.isPulsetAreaGraphNeedToUpdate = true;
                Constants.isPulseAreaRecordAddedOrUpdated = true;
                Constants.isPulseAreaDataFragmentUpdate = true;
                Constants.UPDATE_PULSEAREA_GUAGE = true;

                BleApi.getNotificationInstance().post(new UpdatePulseAreaGaugeEvent());
                BleApi.getNotificationInstance().post(new UpdatePulseAreaDataTableEvent());
                BleApi.getNotificationInstance().post(new UpdatePulseAreaPortraitGraphEvent());

            }

            if(synchronizationResponse.getAdvancedScaleSettings() !=null && synchronizationResponse.getAdvancedScaleSettings().size() > 0){
                utility.writeDetailLogs(context,"Detailed Logs : Synchronization : insertDownloadedRecords : ","getAdvancedScaleSettings",1 );
                mSynchronizationDataHelper.insertAdvancedScaleSettings(synchronizationResponse.getAdvancedScaleSettings());

                if(!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("AdvancedScaleSettings",synchronizationResponse.getAdvancedScaleSettings().size(),downloadStartTime,Constants.SYNC_HISTORY_ID);
                }
            }

            if(synchronizationResponse.getEcgMeasurements()!= null && synchronizationResponse.getEcgMeasurements().size() > 0){
                utility.writeDetailLogs(context,"Detailed Logs : Synchronization : insertDownloadedRecords : ","getEcgMeasurements",1 );
                mSynchronizationDataHelper.insertEcgMeasurement(synchronizationResponse.getEcgMeasurements());
                if(!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("EcgMeasurements",synchronizationResponse.getEcgMeasurements().size(),downloadStartTime,Constants.SYNC_HISTORY_ID);
                }
                Constants.isECGGraphNeedToUpdate = true;
                Constants.isECGRecordAddedOrUpdated = true;
                Constants.UPDATE_ECG_GUAGE = true;

                // This runs after the ECG rows are inserted, so the correction step sees the
                // downloaded rows.
                mSynchronizationDataHelper.manageEcgCorrection();

            }

            if(synchronizationResponse.getMeasurementMedicationRef() !=null && synchronizationResponse.getMeasurementMedicationRef().size() > 0){
                utility.writeDetailLogs(context,"Detailed Logs : Synchronization : insertDownloadedRecords : ","getMeasurementMedicationRef",1 );
                mSynchronizationDataHelper.insertMeasurementMedicationRef(synchronizationResponse.getMeasurementMedicationRef());
                if(!Constants.IS_GUEST) {
                    mSynchronizationDataHelper.insertSyncHistoryForDownload("MeasurementMedicationRef",synchronizationResponse.getMeasurementMedicationRef().size(),downloadStartTime,Constants.SYNC_HISTORY_ID);
                }
            }

            // Only null is checked here, and this record history is written for guests too.
            if(synchronizationResponse.getObjSyncDownload()!=null ) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "getObjSyncDownload", 1);
                mSynchronizationDataHelper.insertSyncRecordHistory(synchronizationResponse.getObjSyncDownload());
            }

            // Device configurations are read after every insert above, so they reflect the
            // downloaded relationships. When a lookup returns null, the previous configuration in
            // Constants is kept.
            if(deviceDataHelper != null){
                DeviceClientRelationship deviceClientRelationship = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, 19);
                if (deviceClientRelationship != null) {
                    Constants.BM85DeviceConfiguration = deviceClientRelationship;
                    Constants.currentBm85User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BM85DeviceConfiguration.getId());
                }
                DeviceClientRelationship deviceClientRelationMSC21 = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, 21);
                if (deviceClientRelationMSC21 != null) {
                    Constants.BM75DeviceConfiguration = deviceClientRelationMSC21;
                    Constants.currentBm75User = deviceDataHelper.getDeviceClientDetailsOnRelationshipId(Constants.BM75DeviceConfiguration.getId());
                }


                DeviceClientRelationship po60ClientRelationship = deviceDataHelper.getDeviceClientRelationshipForUserId(Constants.USER_ID, 33);
                if (po60ClientRelationship != null) {
                    Constants.PO60DeviceConfiguration = po60ClientRelationship;
                }

            }

            // The final sync status and the overview and landscape events need both halves to be
            // done. If the upload is still running, nothing below is posted from here.
            downloadComplete = true;
            if (uploadComplete) {
                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "Upload & Download Completed", 1);
                if (!Constants.IS_GUEST) {
                    final ContentValues syncHistoryValues = new ContentValues();
                    // Status 5 is stored when the upload succeeded and 4 when it failed. Guests
                    // get no status update.
                    if (uploadStatus) {
                        utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "Upload : Successful", 1);
                        syncHistoryValues.put("Status", Integer.valueOf(5));
                    } else {
                        utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertDownloadedRecords : ", "Upload : Failed", 1);
                        syncHistoryValues.put("Status", Integer.valueOf(4));
                    }
                    mSynchronizationDataHelper.updateSyncHistory(syncHistoryValues, Constants.SYNC_HISTORY_ID);
                }
                // The overview event carries every flag set in the blocks above. It is posted
                // once, and only from this completion block.
                BleApi.getNotificationInstance().post(overviewDataUpdateEvent);
                // These flags live in Constants and this method never clears them. A flag left
                // true by an earlier run therefore also posts its landscape events.
                if(Constants.isMedicationRecordAddedOrUpdated) {
                    BleApi.getNotificationInstance().post(new UpdateMedicationDataTableEvent());
                    BleApi.getNotificationInstance().post(new UpdateMedicationDataLandscapeTableEvent());
                }
                if(Constants.isGewichtRecordAddedOrUpdated){
                    BleApi.getNotificationInstance().post(new UpdateScaleDataLandscapeTableEvent());
                    if(Constants.isScaleLandscapeGraphNeedToUpdate) {
                        BleApi.getNotificationInstance().post(new UpdateScaleLandscapeGraphEvent());
                    }
                }

                if(Constants.isBlutDruckRecordAddedOrUpdated){
                    BleApi.getNotificationInstance().post(new UpdateBloodPressureDataLandscapeTableEvent());
                    if(Constants.isBPLandscapeGraphNeedToUpdate) {
                        BleApi.getNotificationInstance().post(new UpdateBloodPressureLandscapeGraphEvent());
                    }
                }

                if(Constants.isGlucoseRecordAddedOrUpdated){
                    BleApi.getNotificationInstance().post(new UpdateGlucoseDataLandscapeTableEvent());
                    Constants.isGlucoseLandscapeGraphNeedToUpdate = true;
                    if(Constants.isGlucoseLandscapeGraphNeedToUpdate) {
                        BleApi.getNotificationInstance().post(new UpdateGlucoseLandscapeGraphEvent());
                    }
                }

                if(Constants.isActivityRecordAddedOrUpdated){
                    BleApi.getNotificationInstance().post(new UpdateActivitySensorDataLandscapeTableEvent());
                    if(Constants.isActivityLandscapeGraphNeedToUpdate) {
                        BleApi.getNotificationInstance().post(new UpdateActivitySensorLandscapeGraphEvent());
                    }
                }

                if(Constants.isSleepRecordAddedOrUpdated){
                    BleApi.getNotificationInstance().post(new UpdateSleepDataLandscapeTableEvent());
                    if(Constants.isSleepLandscapeGraphNeedToUpdate) {
                        BleApi.getNotificationInstance().post(new UpdateSleepLandscapeGraphEvent());
                    }
                }

                if(Constants.isPulseRecordAddedOrUpdated){
                    BleApi.getNotificationInstance().post(new UpdatePulseDataLandscapeTableEvent());
                    if(Constants.isPulsetGraphNeedToUpdate) {
                        BleApi.getNotificationInstance().post(new UpdatePulseLandscapeGraphEvent());
                    }
                }
            }
        } else {
            log.debug(TAG + " insertDownloadedRecords -> downloadData" + " : " + "null");
            App.debug("insertDownloadedRecords -> downloadData" + " : " + "null");
        }
    }

}
