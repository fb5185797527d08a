/*
 * Holds one mutable bundle of many record lists, a single UploadDataCounts object and an int
 * record count, each read and replaced through a public getter and setter pair. The class has no
 * logic: every accessor returns or overwrites one field reference, with nothing validated, copied
 * or derived, so calls can come in any order. A fresh instance has every list and the
 * UploadDataCounts reference set to null and the count set to zero, so a reader must null-check
 * any part that was never set. Most list element types come from this package, while
 * POMeasurements comes from the com.dalnenor.bleapi.enums package.
 */
package com.obbetia.connect.healthmanager.core.json;

import com.dalnenor.bleapi.enums.POMeasurements;

import java.util.ArrayList;

/**
 * The fields are package-private, so other classes in this package can read or write them directly
 * as well as through the accessors. Nothing is synchronized, so an instance shared between threads
 * needs outside coordination.
 */
public class SynchronizationResponse {
    /**
     * This is the only non-list reference field, and it is exposed as getObjSyncDownload and
     * setObjSyncDownload. It stays null until a setter runs.
     */
    UploadDataCounts objSyncDownload;

    ArrayList<UserProfilePicture> userProfilePicture;
    /**
     * This field has the same name as its element type. Inside this class, a bare UserComments in
     * an expression means the field, because Java picks a variable over a type when both fit. A
     * static member of the UserComments type would therefore need its qualified name here. The
     * same holds for PulseMeasurements, MedicationTaken, WaterMeasurements and the other fields
     * named after their types.
     */
    ArrayList<UserComments> UserComments;
    /**
     * The element type is POMeasurements imported from com.dalnenor.bleapi.enums, not a class of this
     * package. The field shares that name but does not hide the type, because Java keeps type
     * names and variable names in separate namespaces.
     */
    ArrayList<POMeasurements> POMeasurements;
    ArrayList<GlucoseMeasurements> glucoseMeasurement;
    /**
     * The read accessor is getPulseMeasurements, but the write accessor is
     * setPulseAreaMeasurements. Search for both names when tracing where this list is written.
     */
    ArrayList<PulseMeasurements> PulseMeasurements;
    ArrayList<MedicationTaken> MedicationTaken;
    ArrayList<BPMeasurements> bpMeasurement;
    ArrayList<ScaleMeasurement> scaleMeasurement;
    ArrayList<LegalInformation> legalInformation;
    ArrayList<WaterMeasurements> WaterMeasurements;
    ArrayList<TemperatureMeasurements> TemperatureMeasurements;
    ArrayList<DeviceClientRelationship> deviceClientRelationship;
    /**
     * The field name does not match its element type, SleepMeasurements. It is a separate list
     * from SleepDetails below, and nothing in this class links entries of the two.
     */
    ArrayList<SleepMeasurements> SleepMaster;
    ArrayList<UserDevices> userDevices;
    ArrayList<LookUpMaster> lookupMaster;
    ArrayList<ASMeasurement> asMeasurement;
    ArrayList<ASMeasurementDetail> asMeasurementDetails;
    ArrayList<SleepDetails> SleepDetails;
    /**
     * The element type is ECGMeasurementsForSync. The accessors use the mixed-case names
     * getEcgMeasurements and setEcgMeasurements.
     */
    ArrayList<ECGMeasurementsForSync> ECGMeasurements;
    ArrayList<UserDetails> userDetails;
    ArrayList<ASDeviceSettingsForSync> asDeviceSettings; //activity sensor settings
    ArrayList<LookupDetails> lookupDetails;
    ArrayList<MeasurementMedicationRef> measurementMedicationRef;
    ArrayList<DeviceClientDetails> deviceClientDetails;
    ArrayList<ObbetiaDevices> obbetiaDevices;
    ArrayList<MasterMedication> medicationsMaster;
    ArrayList<Medication> medication;
    /**
     * As a primitive int, this defaults to 0. A count that was never set therefore reads the same
     * as a real zero. Any int value is stored as given, including a negative one.
     */
    int TotalProcessRecordsCounts;

    /**
     * DeviceClassInfo and DeviceClassInformation on the next line are two different types held in
     * two separate lists, each with its own accessor pair. Setting one leaves the other unchanged.
     */
    ArrayList<DeviceClassInfo> deviceClassInfo;
    ArrayList<DeviceClassInformation> deviceClassInformation;
    ArrayList<DeviceClassDurationSetting> deviceClassDurationSettings;
    ArrayList<GlucoseSettings> glucoseSettings;
    ArrayList<Settings> settings;
    ArrayList<WaterDeviceSettings> WaterDeviceSettings;
    ArrayList<WaterSettings> WaterSettings;
    /**
     * This list of ActivitySensorSettings is separate from asDeviceSettings, which holds
     * ASDeviceSettingsForSync. Each has its own accessors, and nothing here keeps the two in step.
     */
    ArrayList<ActivitySensorSettings> asSettings;
    ArrayList<BPInfo> bpInfo;
    ArrayList<GlucoseInfo> glucoseInfo;
    ArrayList<ScaleInfo> scaleInfo;
    ArrayList<GoalSettings> GoalSettings;
    ArrayList<AdvancedScaleSettings> AdvancedScaleSettings;
    ArrayList<TemperatureSettings> TemperatureSettings;
    ArrayList<Devices> devices;
    ArrayList<DeviceClassConfiguration> DeviceClassConfiguration;
    ArrayList<ProductOverview> productOverview;
    ArrayList<ProductOverviewDetails> productOverviewDetails;
    ArrayList<AppConfig> appConfig;
    /**
     * Plain strings, as is the next field. No code in this class ties them to productOverview or
     * productOverviewDetails entries by position or key.
     */
    ArrayList<String> ProductOverviewImageList;
    ArrayList<String> ProductOverviewDetailsImageList;
    /**
     * Returns the stored list itself, not a copy. Adding to or removing from the returned list
     * changes this object's contents, and a null return means the list was never set.
     */
    public ArrayList<Settings> getSettings() {
        return settings;
    }
    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list show
     * through getSettings. Passing null puts the field back to its unset state.
     */
    public void setSettings(ArrayList<Settings> settings) {
        this.settings = settings;
    }
    public ArrayList<Devices> getDevices() {
        return devices;
    }
    public void setDevices(ArrayList<Devices> devices) {
        this.devices = devices;
    }
    public ArrayList<DeviceClassConfiguration> getDeviceClassConfiguration() {
        return DeviceClassConfiguration;
    }

    public void setDeviceClassConfiguration(
            ArrayList<DeviceClassConfiguration> deviceClassConfiguration) {
        // The left side names the field, not the DeviceClassConfiguration type, because a variable
        // wins over a type in an expression. This is why the assignment compiles without a this
        // qualifier.
        DeviceClassConfiguration = deviceClassConfiguration;
    }

    public ArrayList<AppConfig> getAppConfig() {
        return appConfig;
    }

    public void setAppConfig(ArrayList<AppConfig> appConfig) {
        this.appConfig = appConfig;
    }

    /**
     * Leaves every list null and the count at 0. Because this no-argument constructor is written
     * out, it stays available if another constructor is added later.
     */
    public SynchronizationResponse() {

    }

    public int getTotalProcessRecordsCounts() {
        return TotalProcessRecordsCounts;
    }

    public void setTotalProcessRecordsCounts(int totalProcessRecordsCounts) {
        // No range check is made. The value replaces whatever count was stored before.
        TotalProcessRecordsCounts = totalProcessRecordsCounts;

    }

    public UploadDataCounts getObjSyncDownload() {
        return objSyncDownload;
    }

    public void setObjSyncDownload(UploadDataCounts objSyncDownload) {
        this.objSyncDownload = objSyncDownload;
    }

    public ArrayList<UserProfilePicture> getUserProfilePicture() {
        return userProfilePicture;
    }

    public void setUserProfilePicture(
            ArrayList<UserProfilePicture> userProfilePicture) {
        this.userProfilePicture = userProfilePicture;
    }

    public ArrayList<UserComments> getUserComments() {
        return UserComments;
    }

    public void setUserComments(ArrayList<UserComments> userComments) {
        UserComments = userComments;
    }

    /**
     * The accessor says Po while the field says POMeasurements. The list elements are of the
     * POMeasurements type imported from the BLE library.
     */
    public ArrayList<POMeasurements> getPoMeasurements() {
        return POMeasurements;
    }

    /**
     * Stores the given reference as is, just like the other setters.
     */
    public void setPoMeasurements(ArrayList<POMeasurements> poMeasurements) {
        POMeasurements = poMeasurements;
    }

    public ArrayList<GlucoseMeasurements> getGlucoseMeasurement() {
        return glucoseMeasurement;
    }

    public void setGlucoseMeasurement(
            ArrayList<GlucoseMeasurements> glucoseMeasurement) {
        this.glucoseMeasurement = glucoseMeasurement;
    }

    public ArrayList<PulseMeasurements> getPulseMeasurements() {
        return PulseMeasurements;
    }

    /**
     * Writes the same field that getPulseMeasurements reads, despite the different name.
     */
    public void setPulseAreaMeasurements(
            ArrayList<PulseMeasurements> pulseMeasurements) {
        PulseMeasurements = pulseMeasurements;
    }

    public ArrayList<MedicationTaken> getMedicationTaken() {
        return MedicationTaken;
    }

    public void setMedicationTaken(ArrayList<MedicationTaken> medicationTaken) {
        MedicationTaken = medicationTaken;
    }

    public ArrayList<BPMeasurements> getBpMeasurement() {
        return bpMeasurement;
    }

    public void setBpMeasurement(ArrayList<BPMeasurements> bpMeasurement) {
        this.bpMeasurement = bpMeasurement;
    }

    public ArrayList<ScaleMeasurement> getScaleMeasurement() {
        return scaleMeasurement;
    }

    public void setScaleMeasurement(
            ArrayList<ScaleMeasurement> scaleMeasurement) {
        this.scaleMeasurement = scaleMeasurement;
    }

    public ArrayList<LegalInformation> getLegalInformation() {
        return legalInformation;
    }

    public void setLegalInformation(ArrayList<LegalInformation> legalInformation) {
        this.legalInformation = legalInformation;
    }

    public ArrayList<WaterMeasurements> getWaterMeasurements() {
        return WaterMeasurements;
    }

    public void setWaterMeasurements(
            ArrayList<WaterMeasurements> waterMeasurements) {
        WaterMeasurements = waterMeasurements;
    }

    public ArrayList<TemperatureMeasurements> getTemperatureMeasurements() {
        return TemperatureMeasurements;
    }

    public void setTemperatureMeasurements(
            ArrayList<TemperatureMeasurements> temperatureMeasurements) {
        TemperatureMeasurements = temperatureMeasurements;
    }

    public ArrayList<DeviceClientRelationship> getDeviceClientRelationship() {
        return deviceClientRelationship;
    }

    public void setDeviceClientRelationship(
            ArrayList<DeviceClientRelationship> deviceClientRelationship) {
        this.deviceClientRelationship = deviceClientRelationship;
    }

    /**
     * Returns the list of SleepMeasurements held in SleepMaster. It is not the list of
     * SleepDetails.
     */
    public ArrayList<SleepMeasurements> getSleepMaster() {
        return SleepMaster;
    }

    /**
     * A bare SleepMaster here is only a field name, since no type of that name is referenced in
     * this class.
     */
    public void setSleepMaster(ArrayList<SleepMeasurements> sleepMaster) {
        SleepMaster = sleepMaster;
    }

    public ArrayList<UserDevices> getUserDevices() {
        return userDevices;
    }

    public void setUserDevices(ArrayList<UserDevices> userDevices) {
        this.userDevices = userDevices;
    }

    public ArrayList<LookUpMaster> getLookupMaster() {
        return lookupMaster;
    }

    public void setLookupMaster(ArrayList<LookUpMaster> lookupMaster) {
        this.lookupMaster = lookupMaster;
    }

    public ArrayList<ASMeasurement> getAsMeasurement() {
        return asMeasurement;
    }

    public void setAsMeasurement(ArrayList<ASMeasurement> asMeasurement) {
        this.asMeasurement = asMeasurement;
    }

    public ArrayList<SleepDetails> getSleepDetails() {
        return SleepDetails;
    }

    public void setSleepDetails(ArrayList<SleepDetails> sleepDetails) {
        SleepDetails = sleepDetails;
    }

    /**
     * Reads the ECGMeasurements field.
     */
    public ArrayList<ECGMeasurementsForSync> getEcgMeasurements() {
        return ECGMeasurements;
    }

    public void setEcgMeasurements(ArrayList<ECGMeasurementsForSync> ecgMeasurements) {
        ECGMeasurements = ecgMeasurements;
    }

    public ArrayList<UserDetails> getUserDetails() {
        return userDetails;
    }

    public void setUserDetails(ArrayList<UserDetails> userDetails) {
        this.userDetails = userDetails;
    }

    public ArrayList<ASDeviceSettingsForSync> getAsDeviceSettings() {
        return asDeviceSettings;
    }

    public void setAsDeviceSettings(
            ArrayList<ASDeviceSettingsForSync> asDeviceSettings) {
        this.asDeviceSettings = asDeviceSettings;
    }

    public ArrayList<LookupDetails> getLookupDetails() {
        return lookupDetails;
    }

    public void setLookupDetails(ArrayList<LookupDetails> lookupDetails) {
        this.lookupDetails = lookupDetails;
    }

    /**
     * The element type is ASMeasurementDetail in the singular, while the field and accessor names
     * are plural.
     */
    public ArrayList<ASMeasurementDetail> getAsMeasurementDetails() {
        return asMeasurementDetails;
    }

    public void setAsMeasurementDetails(
            ArrayList<ASMeasurementDetail> asMeasurementDetails) {
        this.asMeasurementDetails = asMeasurementDetails;
    }

    public ArrayList<MeasurementMedicationRef> getMeasurementMedicationRef() {
        return measurementMedicationRef;
    }

    public void setMeasurementMedicationRef(
            ArrayList<MeasurementMedicationRef> measurementMedicationRef) {
        this.measurementMedicationRef = measurementMedicationRef;
    }

    public ArrayList<DeviceClientDetails> getDeviceClientDetails() {
        return deviceClientDetails;
    }

    public void setDeviceClientDetails(
            ArrayList<DeviceClientDetails> deviceClientDetails) {
        this.deviceClientDetails = deviceClientDetails;
    }

    public ArrayList<ObbetiaDevices> getObbetiaDevices() {
        return obbetiaDevices;
    }

    public void setObbetiaDevices(ArrayList<ObbetiaDevices> obbetiaDevices) {
        this.obbetiaDevices = obbetiaDevices;
    }

    public ArrayList<MasterMedication> getMedicationsMaster() {
        return medicationsMaster;
    }

    public void setMedicationsMaster(ArrayList<MasterMedication> medicationsMaster) {
        this.medicationsMaster = medicationsMaster;
    }

    public ArrayList<Medication> getMedication() {
        return medication;
    }

    public void setMedication(ArrayList<Medication> medication) {
        this.medication = medication;
    }

    public ArrayList<DeviceClassInfo> getDeviceClassInfo() {
        return deviceClassInfo;
    }

    public void setDeviceClassInfo(ArrayList<DeviceClassInfo> deviceClassInfo) {
        this.deviceClassInfo = deviceClassInfo;
    }

    public ArrayList<DeviceClassInformation> getDeviceClassInformation() {
        return deviceClassInformation;
    }

    public void setDeviceClassInformation(
            ArrayList<DeviceClassInformation> deviceClassInformation) {
        this.deviceClassInformation = deviceClassInformation;
    }

    public ArrayList<DeviceClassDurationSetting> getDeviceClassDurationSettings() {
        return deviceClassDurationSettings;
    }

    public void setDeviceClassDurationSettings(
            ArrayList<DeviceClassDurationSetting> deviceClassDurationSettings) {
        this.deviceClassDurationSettings = deviceClassDurationSettings;
    }

    public ArrayList<GlucoseSettings> getGlucoseSettings() {
        return glucoseSettings;
    }

    public void setGlucoseSettings(ArrayList<GlucoseSettings> glucoseSettings) {
        this.glucoseSettings = glucoseSettings;
    }

    public ArrayList<WaterDeviceSettings> getWaterDeviceSettings() {
        return WaterDeviceSettings;
    }

    public void setWaterDeviceSettings(
            ArrayList<WaterDeviceSettings> waterDeviceSettings) {
        // The this qualifier changes nothing here, because the bare name would also resolve to the
        // field.
        this.WaterDeviceSettings = waterDeviceSettings;
    }

    public ArrayList<WaterSettings> getWaterSettings() {
        return WaterSettings;
    }

    public void setWaterSettings(ArrayList<WaterSettings> waterSettings) {
        // As with the other setters, the caller's list is shared rather than copied.
        this.WaterSettings = waterSettings;
    }

    public ArrayList<ActivitySensorSettings> getAsSettings() {
        return asSettings;
    }

    public void setAsSettings(ArrayList<ActivitySensorSettings> asSettings) {
        this.asSettings = asSettings;
    }

    public ArrayList<BPInfo> getBpInfo() {
        return bpInfo;
    }

    public void setBpInfo(ArrayList<BPInfo> bpInfo) {
        this.bpInfo = bpInfo;
    }

    public ArrayList<GlucoseInfo> getGlucoseInfo() {
        return glucoseInfo;
    }

    public void setGlucoseInfo(ArrayList<GlucoseInfo> glucoseInfo) {
        this.glucoseInfo = glucoseInfo;
    }

    public ArrayList<ScaleInfo> getScaleInfo() {
        return scaleInfo;
    }

    public void setScaleInfo(ArrayList<ScaleInfo> scaleInfo) {
        this.scaleInfo = scaleInfo;
    }

    public ArrayList<GoalSettings> getGoalSettings() {
        return GoalSettings;
    }

    public void setGoalSettings(ArrayList<GoalSettings> goalSettings) {
        GoalSettings = goalSettings;
    }

    public ArrayList<AdvancedScaleSettings> getAdvancedScaleSettings() {
        return AdvancedScaleSettings;
    }

    public void setAdvancedScaleSettings(
            ArrayList<AdvancedScaleSettings> advancedScaleSettings) {
        AdvancedScaleSettings = advancedScaleSettings;
    }

    public ArrayList<TemperatureSettings> getTemperatureSettings() {
        return TemperatureSettings;
    }

    public void setTemperatureSettings(
            ArrayList<TemperatureSettings> temperatureSettings) {
        TemperatureSettings = temperatureSettings;
    }

    public ArrayList<ProductOverview> getProductOverview() {
        return productOverview;
    }

    public void setProductOverview(ArrayList<ProductOverview> productOverview) {
        this.productOverview = productOverview;
    }

    public ArrayList<ProductOverviewDetails> getProductOverviewDetails() {
        return productOverviewDetails;
    }

    public void setProductOverviewDetails(
            ArrayList<ProductOverviewDetails> productOverviewDetails) {
        this.productOverviewDetails = productOverviewDetails;
    }

    /**
     * Returns the shared list of strings, or null if it was never set.
     */
    public ArrayList<String> getProductOverviewImageList() {
        return ProductOverviewImageList;
    }

    public void setProductOverviewImageList(
            ArrayList<String> productOverviewImageList) {
        ProductOverviewImageList = productOverviewImageList;
    }

    public ArrayList<String> getProductOverviewDetailsImageList() {
        return ProductOverviewDetailsImageList;
    }

    public void setProductOverviewDetailsImageList(
            ArrayList<String> productOverviewDetailsImageList) {
        // Like every other setter, this replaces only its own field and leaves the other product
        // overview lists untouched.
        ProductOverviewDetailsImageList = productOverviewDetailsImageList;
    }

}
