package com.obbetia.connect.healthmanager.core.json;

/**
 * JSON parser for Medication
 *
 */
public class Medication
{
    /**
     * All fields are package-private, so classes in this package can read and write them without
     * the accessors. Unset int fields read as 0, so an id of 0 looks the same as an id that was
     * never filled in.
     */
    int ASMeasurementDetailID, MedicationId, RevisionCount, Revision, UserId, SleepMasterId;

    /**
     * Primitive doubles, so a missing Dose or Strength reads as 0.0 and is never null. Their units
     * are held separately in DoseUnit and StrengthUnit, so the number alone carries no unit.
     */
    double Dose, Strength;

    /**
     * Unset flags read as false, so a record that never received an IsDeleted value counts as not
     * deleted.
     */
    boolean IsNewRecord, IsDeleted;

    /**
     * Dates and times are kept as raw strings. Nothing here parses or checks their format, and
     * each stays null until it is set.
     */
    String OldRecordIdentifier, CreatedDate, DeletedDate, GlobalTime, HowOftenTaken,
            HowTaken, MedicationName, Note, ReasonForTaking, RecordIdentifier,
            Source, UpdatedDate, UpdatedSource, StrengthUnit, DoseUnit;

    /**
     * @return the aSMeasurementDetailID
     */
    public int getASMeasurementDetailID() {
        return ASMeasurementDetailID;
    }

    /**
     * @return the createdDate
     */
    public String getCreatedDate() {
        return CreatedDate;
    }

    /**
     * @return the deletedDate
     */
    public String getDeletedDate() {
        return DeletedDate;
    }

    /**
     * @return the dose
     */
    public double getDose() {
        return Dose;
    }

    /**
     * @return the doseUnit
     */
    public String getDoseUnit() {
        return DoseUnit;
    }

    /**
     * @return the globalTime
     */
    public String getGlobalTime() {
        return GlobalTime;
    }

    /**
     * @return the howOftenTaken
     */
    public String getHowOftenTaken() {
        return HowOftenTaken;
    }

    /**
     * @return the howTaken
     */
    public String getHowTaken() {
        return HowTaken;
    }

    /**
     * @return the isDeleted
     */
    public boolean getIsDeleted() {
        return IsDeleted;
    }

    /**
     * @return the isNewRecord
     */
    public boolean getIsNewRecord() {
        return IsNewRecord;
    }

    /**
     * @return the medicationId
     */
    public int getMedicationId() {
        return MedicationId;
    }

    /**
     * @return the medicationName
     */
    public String getMedicationName() {
        return MedicationName;
    }

    /**
     * @return the note
     */
    public String getNote() {
        return Note;
    }

    /**
     * @return the oldRecordIdentifier
     */
    public String getOldRecordIdentifier() {
        return OldRecordIdentifier;
    }

    /**
     * @return the reasonForTaking
     */
    public String getReasonForTaking() {
        return ReasonForTaking;
    }

    /**
     * @return the recordIdentifier
     */
    public String getRecordIdentifier() {
        return RecordIdentifier;
    }

    /**
     * @return the revision
     */
    public int getRevision() {
        return Revision;
    }

    /**
     * @return the revisionCount
     */
    public int getRevisionCount() {
        return RevisionCount;
    }

    /**
     * @return the sleepMasterId
     */
    public int getSleepMasterId() {
        return SleepMasterId;
    }

    /**
     * @return the source
     */
    public String getSource() {
        return Source;
    }

    /**
     * @return the strength
     */
    public double getStrength() {
        return Strength;
    }

    /**
     * @return the strengthUnit
     */
    public String getStrengthUnit() {
        return StrengthUnit;
    }

    /**
     * @return the updatedDate
     */
    public String getUpdatedDate() {
        return UpdatedDate;
    }

    /**
     * @return the updatedSource
     */
    public String getUpdatedSource() {
        return UpdatedSource;
    }

    /**
     * @return the userId
     */
    public int getUserId() {
        return UserId;
    }

    /**
     * @param aSMeasurementDetailID the aSMeasurementDetailID to set
     */
    public void setASMeasurementDetailID(int aSMeasurementDetailID) {
        // The parameter name starts in lowercase, so this plain assignment writes the field. A
        // parameter spelled exactly like the field would need this., or the assignment would write
        // the parameter to itself.
        ASMeasurementDetailID = aSMeasurementDetailID;
    }

    /**
     * @param createdDate the createdDate to set
     */
    public void setCreatedDate(String createdDate) {
        CreatedDate = createdDate;
    }

    /**
     * @param deletedDate the deletedDate to set
     */
    public void setDeletedDate(String deletedDate) {
        DeletedDate = deletedDate;
    }

    /**
     * @param dose the dose to set
     */
    public void setDose(double dose) {
        Dose = dose;
    }

    /**
     * @param doseUnit the doseUnit to set
     */
    public void setDoseUnit(String doseUnit) {
        DoseUnit = doseUnit;
    }

    /**
     * @param globalTime the globalTime to set
     */
    public void setGlobalTime(String globalTime) {
        GlobalTime = globalTime;
    }

    /**
     * @param howOftenTaken the howOftenTaken to set
     */
    public void setHowOftenTaken(String howOftenTaken) {
        HowOftenTaken = howOftenTaken;
    }

    /**
     * @param howTaken the howTaken to set
     */
    public void setHowTaken(String howTaken) {
        HowTaken = howTaken;
    }

    /**
     * @param isDeleted the isDeleted to set
     */
    public void setIsDeleted(boolean isDeleted) {
        IsDeleted = isDeleted;
    }

    /**
     * @param isNewRecord the isNewRecord to set
     */
    public void setIsNewRecord(boolean isNewRecord) {
        IsNewRecord = isNewRecord;
    }

    /**
     * @param medicationId the medicationId to set
     */
    public void setMedicationId(int medicationId) {
        MedicationId = medicationId;
    }

    /**
     * @param medicationName the medicationName to set
     */
    public void setMedicationName(String medicationName) {
        MedicationName = medicationName;
    }

    /**
     * @param note the note to set
     */
    public void setNote(String note) {
        Note = note;
    }

    /**
     * @param oldRecordIdentifier the oldRecordIdentifier to set
     */
    public void setOldRecordIdentifier(String oldRecordIdentifier) {
        OldRecordIdentifier = oldRecordIdentifier;
    }

    /**
     * @param reasonForTaking the reasonForTaking to set
     */
    public void setReasonForTaking(String reasonForTaking) {
        ReasonForTaking = reasonForTaking;
    }

    /**
     * @param recordIdentifier the recordIdentifier to set
     */
    public void setRecordIdentifier(String recordIdentifier) {
        RecordIdentifier = recordIdentifier;
    }

    /**
     * @param revision the revision to set
     */
    public void setRevision(int revision) {
        Revision = revision;
    }

    /**
     * @param revisionCount the revisionCount to set
     */
    public void setRevisionCount(int revisionCount) {
        RevisionCount = revisionCount;
    }

    /**
     * @param sleepMasterId the sleepMasterId to set
     */
    public void setSleepMasterId(int sleepMasterId) {
        SleepMasterId = sleepMasterId;
    }

    /**
     * @param source the source to set
     */
    public void setSource(String source) {
        Source = source;
    }

    /**
     * @param strength the strength to set
     */
    public void setStrength(double strength) {
        Strength = strength;
    }

    /**
     * @param strengthUnit the strengthUnit to set
     */
    public void setStrengthUnit(String strengthUnit) {
        StrengthUnit = strengthUnit;
    }

    /**
     * @param updatedDate the updatedDate to set
     */
    public void setUpdatedDate(String updatedDate) {
        UpdatedDate = updatedDate;
    }

    /**
     * @param updatedSource the updatedSource to set
     */
    public void setUpdatedSource(String updatedSource) {
        UpdatedSource = updatedSource;
    }

    /**
     * @param userId the userId to set
     */
    public void setUserId(int userId) {
        UserId = userId;
    }
}
