package com.obbetia.connect.healthmanager.core.json;

/**
 * JSON parser for Taken Medications
 *         
 */
public class MedicationTaken 
{
    /**
     * Same shape as Medication, plus MedicationTakenId, MedicationSource and the taken date and
     * time. There is no IsNewRecord flag here. Unset ints read as 0, so a MedicationId of 0 also
     * means it was never filled in.
     */
    int ASMeasurementDetailID, MedicationId, MedicationTakenId, RevisionCount, Revision, 
            SleepMasterId, UserId;

    /**
     * Primitive doubles read as 0.0 when never set. Their units are held separately in
     * StrengthUnit and DoseUnit.
     */
    double Dose, Strength;

    /**
     * Reads as false until set, so an absent value counts as not deleted.
     */
    boolean IsDeleted;

    String OldRecordIdentifier;

    String CreatedDate;

    String DeletedDate;

    String GlobalTime;

    String HowOftenTaken;

    String HowTaken;

    String MedicationName;

    String MedicationSource;

    /**
     * The accessors for this field are named getMedicationDate and setMedicationDate, not
     * ...TakenDate. Renaming the field does not rename them, and callers keep using the shorter
     * names.
     */
    String MedicationTakenDate;

    /**
     * The accessors for this field are getMedicationTime and setMedicationTime, so the field name
     * and the accessor name differ.
     */
    String MedicationTakenTime;

    String Note;

    String ReasonForTaking;

    String RecordIdentifier;

    String Source;

    String UpdatedDate;

    String UpdatedSource;

    String StrengthUnit, DoseUnit;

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
     * @return the medicationTakenDate
     */
    public String getMedicationDate() {
        // Returns MedicationTakenDate even though the method name says MedicationDate. The value
        // is the raw string as stored, and null if never set.
        return MedicationTakenDate;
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
     * @return the medicationSource
     */
    public String getMedicationSource() {
        return MedicationSource;
    }

    /**
     * @return the medicationTakenId
     */
    public int getMedicationTakenId() {
        return MedicationTakenId;
    }

    /**
     * @return the medicationTakenTime
     */
    public String getMedicationTime() {
        // Returns MedicationTakenTime; the raw string is not parsed, and it is null if never set.
        return MedicationTakenTime;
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
        // The parameter name starts in lowercase, so no this. is needed. Matching it to the field
        // spelling would turn this into a self-assignment.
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
     * @param medicationTakenDate the medicationTakenDate to set
     */
    public void setMedicationDate(String medicationTakenDate) {
        // Writes MedicationTakenDate, the field behind getMedicationDate.
        MedicationTakenDate = medicationTakenDate;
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
     * @param medicationSource the medicationSource to set
     */
    public void setMedicationSource(String medicationSource) {
        MedicationSource = medicationSource;
    }

    /**
     * @param medicationTakenId the medicationTakenId to set
     */
    public void setMedicationTakenId(int medicationTakenId) {
        MedicationTakenId = medicationTakenId;
    }

    /**
     * @param medicationTakenTime the medicationTakenTime to set
     */
    public void setMedicationTime(String medicationTakenTime) {
        // Writes MedicationTakenTime, the field behind getMedicationTime.
        MedicationTakenTime = medicationTakenTime;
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
