/*
 * Links a medication to measurements. It carries a medication id and name, a dose with its unit
 * and how often it is taken. It also holds an int id and a record-source string for each kind of
 * measurement it can point to. Sync fields round it out: Source, UpdatedSource, GlobalTime,
 * revision counters, and the deleted and new-record flags. Every field has a getter and a setter
 * with no checks, so an unused link stays 0 for ids and null for strings. The class puts no limit
 * on how many of the measurement ids are set at once.
 */
package com.obbetia.connect.healthmanager.core.json;

public class MeasurementMedicationRef {


    /**
     * Each measurement kind has an int id paired with a String naming its record source. The two
     * are written separately, so setting only the id leaves the source null.
     */
    int ASMeasurementDetailID;
    String ASMeasurementDetailsRecordSource;
    int BPMeasurementId;
    String BPMeasurementsRecordSource;
    String CreatedDate;
    String DeletedDate;
    /**
     * Dose is a double, so fractional amounts such as 0.5 survive; DoseUnit is free text and is
     * never checked against the dose.
     */
    double Dose;
    String DoseUnit;
    int ECGMeasurementID;
    String ECGMeasurementRecordSource;
    String GlobalTime;
    int GlucoseMeasurementId;
    String GlucoseMeasurementRecordSource;
    /**
     * HowOftenTaken is free text, not a count or an interval.
     */
    String HowOftenTaken;
    boolean IsDeleted;
    /**
     * IsNewRecord defaults to false like any boolean field, so code that relies on it for new
     * entries has to set it to true itself.
     */
    boolean IsNewRecord;
    /**
     * MeasurementID has no record-source partner, unlike the typed measurement ids around it.
     */
    int MeasurementID;
    /**
     * MeasurementMedicationId, MeasurementMedicationRefId and MedicationId are three separate ids;
     * no setter copies one into another.
     */
    int MeasurementMedicationId;
    int MeasurementMedicationRefId;
    int MedicationId;
    String MedicationName;
    String MedicationRecordSource;
    /**
     * These record-source fields, and TemperatureMeasurementRecordSource below, have no id field
     * beside them in this class.
     */
    String POMeasurementRecordSource;
    String PulseMeasurementRecordSource;
    String PulseOximeterRecordSource;
    /**
     * Revision and RevisionCount are two independent ints; neither setter touches the other.
     */
    int Revision;
    int RevisionCount;
    int ScaleMeasurementID;
    String ScaleMeasurementRecordSource;
    int SleepMasterId;
    String SleepMasterRecordSource;
    /**
     * Source and UpdatedSource are separate strings, so setUpdatedSource leaves Source as it was.
     */
    String Source;
    String TemperatureMeasurementRecordSource;
    String UpdatedDate;
    String UpdatedSource;
    int UserId;
    int WaterMeasurementID;
    String WaterMeasurementRecordSource;


    //Getters

    public int getASMeasurementDetailID() {
        return ASMeasurementDetailID;
    }

    public String getASMeasurementDetailsRecordSource() {
        return ASMeasurementDetailsRecordSource;
    }

    public int getBPMeasurementId() {
        return BPMeasurementId;
    }

    public String getBPMeasurementsRecordSource() {
        return BPMeasurementsRecordSource;
    }

    public String getCreatedDate() {
        return CreatedDate;
    }

    public String getDeletedDate() {
        return DeletedDate;
    }

    public double getDose() {
        return Dose;
    }

    public String getDoseUnit() {
        return DoseUnit;
    }

    public int getECGMeasurementID() {
        return ECGMeasurementID;
    }

    public String getECGMeasurementRecordSource() {
        return ECGMeasurementRecordSource;
    }

    public String getGlobalTime() {
        return GlobalTime;
    }

    public int getGlucoseMeasurementId() {
        return GlucoseMeasurementId;
    }

    public String getGlucoseMeasurementRecordSource() {
        return GlucoseMeasurementRecordSource;
    }

    public String getHowOftenTaken() {
        return HowOftenTaken;
    }

    public int getMeasurementID() {
        return MeasurementID;
    }

    public int getMeasurementMedicationId() {
        return MeasurementMedicationId;
    }

    public int getMeasurementMedicationRefId() {
        return MeasurementMedicationRefId;
    }

    public int getMedicationId() {
        return MedicationId;
    }

    public String getMedicationName() {
        return MedicationName;
    }

    public String getMedicationRecordSource() {
        return MedicationRecordSource;
    }

    public String getPOMeasurementRecordSource() {
        return POMeasurementRecordSource;
    }

    public String getPulseMeasurementRecordSource() {
        return PulseMeasurementRecordSource;
    }

    public String getPulseOximeterRecordSource() {
        return PulseOximeterRecordSource;
    }

    public int getRevision() {
        return Revision;
    }

    public int getRevisionCount() {
        return RevisionCount;
    }

    public int getScaleMeasurementID() {
        return ScaleMeasurementID;
    }

    public String getScaleMeasurementRecordSource() {
        return ScaleMeasurementRecordSource;
    }

    public int getSleepMasterId() {
        return SleepMasterId;
    }

    public String getSleepMasterRecordSource() {
        return SleepMasterRecordSource;
    }

    public String getSource() {
        return Source;
    }

    public String getTemperatureMeasurementRecordSource() {
        return TemperatureMeasurementRecordSource;
    }

    public String getUpdatedDate() {
        return UpdatedDate;
    }

    public String getUpdatedSource() {
        return UpdatedSource;
    }

    public int getUserId() {
        return UserId;
    }

    public int getWaterMeasurementID() {
        return WaterMeasurementID;
    }

    public String getWaterMeasurementRecordSource() {
        return WaterMeasurementRecordSource;
    }

    /**
     * Named isIsDeleted because the field already starts with Is; it returns false until
     * setIsDeleted(true) is called.
     */
    public boolean isIsDeleted() {
        return IsDeleted;
    }

    public boolean isIsNewRecord() {
        return IsNewRecord;
    }

    public void setASMeasurementDetailID(int ASMeasurementDetailID) {
        // The parameter has the same name as the field, so this. is required; without it the line
        // would assign the parameter to itself and leave the field at 0.
        this.ASMeasurementDetailID = ASMeasurementDetailID;
    }

    public void setASMeasurementDetailsRecordSource(String ASMeasurementDetailsRecordSource) {
        // Same shadowing as above: this. selects the field, and without it the record source would
        // stay null.
        this.ASMeasurementDetailsRecordSource = ASMeasurementDetailsRecordSource;
    }

    public void setBPMeasurementId(int BPMeasurementId) {
        this.BPMeasurementId = BPMeasurementId;
    }

    public void setBPMeasurementsRecordSource(String BPMeasurementsRecordSource) {
        this.BPMeasurementsRecordSource = BPMeasurementsRecordSource;
    }

    public void setCreatedDate(String createdDate) {
        CreatedDate = createdDate;
    }

    public void setDeletedDate(String deletedDate) {
        DeletedDate = deletedDate;
    }

    /**
     * Any double is accepted, including 0, negatives and NaN, and no unit conversion happens.
     */
    public void setDose(double dose) {
        Dose = dose;
    }

    public void setDoseUnit(String doseUnit) {
        DoseUnit = doseUnit;
    }

    public void setECGMeasurementID(int ECGMeasurementID) {
        // The parameter shadows the field here too, hence this.; like the other pairs, the ECG
        // pair is set through two separate calls.
        this.ECGMeasurementID = ECGMeasurementID;
    }

    public void setECGMeasurementRecordSource(String ECGMeasurementRecordSource) {
        this.ECGMeasurementRecordSource = ECGMeasurementRecordSource;
    }

    public void setGlobalTime(String globalTime) {
        GlobalTime = globalTime;
    }

    public void setGlucoseMeasurementId(int glucoseMeasurementId) {
        // This parameter name starts in lower case, so it differs from the field and no this. is
        // needed.
        GlucoseMeasurementId = glucoseMeasurementId;
    }

    public void setGlucoseMeasurementRecordSource(String glucoseMeasurementRecordSource) {
        GlucoseMeasurementRecordSource = glucoseMeasurementRecordSource;
    }

    public void setHowOftenTaken(String howOftenTaken) {
        HowOftenTaken = howOftenTaken;
    }

    public void setIsDeleted(boolean isDeleted) {
        IsDeleted = isDeleted;
    }

    /**
     * Setting this flag changes nothing else in the record; the ids and Revision stay as they
     * were.
     */
    public void setIsNewRecord(boolean isNewRecord) {
        IsNewRecord = isNewRecord;
    }

    public void setMeasurementID(int measurementID) {
        MeasurementID = measurementID;
    }

    public void setMeasurementMedicationId(int measurementMedicationId) {
        MeasurementMedicationId = measurementMedicationId;
    }

    public void setMeasurementMedicationRefId(int measurementMedicationRefId) {
        MeasurementMedicationRefId = measurementMedicationRefId;
    }

    public void setMedicationId(int medicationId) {
        MedicationId = medicationId;
    }

    public void setMedicationName(String medicationName) {
        MedicationName = medicationName;
    }

    public void setMedicationRecordSource(String medicationRecordSource) {
        MedicationRecordSource = medicationRecordSource;
    }

    public void setPOMeasurementRecordSource(String POMeasurementRecordSource) {
        // The parameter keeps the field's upper-case name, so this. is what reaches the field.
        this.POMeasurementRecordSource = POMeasurementRecordSource;
    }

    public void setPulseMeasurementRecordSource(String pulseMeasurementRecordSource) {
        PulseMeasurementRecordSource = pulseMeasurementRecordSource;
    }

    public void setPulseOximeterRecordSource(String pulseOximeterRecordSource) {
        PulseOximeterRecordSource = pulseOximeterRecordSource;
    }

    public void setRevision(int revision) {
        Revision = revision;
    }

    /**
     * Stored as given; this class never increments RevisionCount, so any counting is done by the
     * caller.
     */
    public void setRevisionCount(int revisionCount) {
        RevisionCount = revisionCount;
    }

    public void setScaleMeasurementID(int scaleMeasurementID) {
        ScaleMeasurementID = scaleMeasurementID;
    }

    public void setScaleMeasurementRecordSource(String scaleMeasurementRecordSource) {
        ScaleMeasurementRecordSource = scaleMeasurementRecordSource;
    }

    public void setSleepMasterId(int sleepMasterId) {
        SleepMasterId = sleepMasterId;
    }

    public void setSleepMasterRecordSource(String sleepMasterRecordSource) {
        SleepMasterRecordSource = sleepMasterRecordSource;
    }

    public void setSource(String source) {
        Source = source;
    }

    public void setTemperatureMeasurementRecordSource(String temperatureMeasurementRecordSource) {
        TemperatureMeasurementRecordSource = temperatureMeasurementRecordSource;
    }

    public void setUpdatedDate(String updatedDate) {
        UpdatedDate = updatedDate;
    }

    public void setUpdatedSource(String updatedSource) {
        UpdatedSource = updatedSource;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    public void setWaterMeasurementID(int waterMeasurementID) {
        WaterMeasurementID = waterMeasurementID;
    }

    public void setWaterMeasurementRecordSource(String waterMeasurementRecordSource) {
        WaterMeasurementRecordSource = waterMeasurementRecordSource;
    }
}
