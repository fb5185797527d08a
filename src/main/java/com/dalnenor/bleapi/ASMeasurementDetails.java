/*
 * A plain record for one activity measurement entry with getters, setters and a toString listing
 * every field. It stores identifiers, dates and times as strings, normal and intensive durations,
 * walked and run step counts, a comment, flags for graph inclusion, manual add, manual update and
 * deletion, a revision number and source labels. No method validates or converts any value;
 * setters store exactly what they are given.
 */
package com.dalnenor.bleapi;

public class ASMeasurementDetails {
    /**
     * Integer identifiers default to 0 until set.
     */
    private int ASMeasurementDetailId;
    /**
     * Differs from ASMeasurementId only in the case of the last letter. The two are separate
     * fields with separate getters and setters, and toString prints both.
     */
    private int ASMeasurementID;
    private int UserId;
    /**
     * Dates and times are kept as unparsed strings; no format is enforced here.
     */
    private String MeasurementDate;
    private String MeasurementTime;
    private String MeasurementTimeWithDate;
    /**
     * Duration and step counts are plain ints with no range or sign checks.
     */
    private int NormalDuration;
    private int IntensiveDuration;
    private int StepWalked;
    private int StepRun;
    private int DeviceId;
    private String Comment;
    /**
     * Boolean flags default to false.
     */
    private boolean IncludeInGraph;
    private boolean IsAddedManually;
    private boolean IsUpdatedManually;
    private String CreatedDate;
    private String UpdatedDate;
    /**
     * Revision is an int stored as given; nothing here increments it.
     */
    private int Revision;
    /**
     * DeletedDate and IsDeleted are independent fields; setting one does not change the other.
     */
    private String DeletedDate;
    private boolean IsDeleted;
    private String GlobalTime;
    private String Source;
    private String UpdatedSource;
    private String ASMeasurementSource;
    /**
     * Same name as ASMeasurementID except for letter case.
     */
    private int ASMeasurementId;

    /**
     * String fields are wrapped in single quotes and numbers and booleans are printed bare. A null
     * string prints as 'null', for example MeasurementDate='null'.
     */
    @Override
    public String toString() {
        return "ASMeasurementDetails{" +
                "ASMeasurementDetailId=" + ASMeasurementDetailId +
                ", ASMeasurementID=" + ASMeasurementID +
                ", UserId=" + UserId +
                ", MeasurementDate='" + MeasurementDate + '\'' +
                ", MeasurementTime='" + MeasurementTime + '\'' +
                ", MeasurementTimeWithDate='" + MeasurementTimeWithDate + '\'' +
                ", NormalDuration=" + NormalDuration +
                ", IntensiveDuration=" + IntensiveDuration +
                ", StepWalked=" + StepWalked +
                ", StepRun=" + StepRun +
                ", DeviceId=" + DeviceId +
                ", Comment='" + Comment + '\'' +
                ", IncludeInGraph=" + IncludeInGraph +
                ", IsAddedManually=" + IsAddedManually +
                ", IsUpdatedManually=" + IsUpdatedManually +
                ", CreatedDate='" + CreatedDate + '\'' +
                ", UpdatedDate='" + UpdatedDate + '\'' +
                ", Revision=" + Revision +
                ", DeletedDate='" + DeletedDate + '\'' +
                ", IsDeleted=" + IsDeleted +
                ", GlobalTime='" + GlobalTime + '\'' +
                ", Source='" + Source + '\'' +
                ", UpdatedSource='" + UpdatedSource + '\'' +
                ", ASMeasurementSource='" + ASMeasurementSource + '\'' +
                ", ASMeasurementId=" + ASMeasurementId +
                '}';
    }

    public int getASMeasurementDetailId() {
        return ASMeasurementDetailId;
    }

    /**
     * Returns the upper-case-ID field, distinct from getASMeasurementId.
     */
    public int getASMeasurementID() {
        return ASMeasurementID;
    }

    /**
     * Returns the lower-case-Id field, distinct from getASMeasurementID.
     */
    public int getASMeasurementId() {
        return ASMeasurementId;
    }

    public String getASMeasurementSource() {
        return ASMeasurementSource;
    }

    public String getComment() {
        return Comment;
    }

    public String getCreatedDate() {
        return CreatedDate;
    }

    public String getDeletedDate() {
        return DeletedDate;
    }

    public int getDeviceId() {
        return DeviceId;
    }

    public String getGlobalTime() {
        return GlobalTime;
    }

    public int getIntensiveDuration() {
        return IntensiveDuration;
    }

    public String getMeasurementDate() {
        return MeasurementDate;
    }

    public String getMeasurementTime() {
        return MeasurementTime;
    }

    public String getMeasurementTimeWithDate() {
        return MeasurementTimeWithDate;
    }

    public int getNormalDuration() {
        return NormalDuration;
    }

    public int getRevision() {
        return Revision;
    }

    public String getSource() {
        return Source;
    }

    public int getStepRun() {
        return StepRun;
    }

    public int getStepWalked() {
        return StepWalked;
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

    public boolean isIncludeInGraph() {
        return IncludeInGraph;
    }

    /**
     * Accessor names such as isIsAddedManually repeat the Is prefix of their fields; callers must
     * use these exact names.
     */
    public boolean isIsAddedManually() {
        return IsAddedManually;
    }

    public boolean isIsDeleted() {
        return IsDeleted;
    }

    public boolean isIsUpdatedManually() {
        return IsUpdatedManually;
    }

    /**
     * Setters assign directly with no checks or side effects.
     */
    public void setASMeasurementDetailId(int ASMeasurementDetailId) {
        this.ASMeasurementDetailId = ASMeasurementDetailId;
    }

    public void setASMeasurementID(int ASMeasurementID) {
        this.ASMeasurementID = ASMeasurementID;
    }

    public void setASMeasurementId(int ASMeasurementId) {
        this.ASMeasurementId = ASMeasurementId;
    }

    public void setASMeasurementSource(String ASMeasurementSource) {
        this.ASMeasurementSource = ASMeasurementSource;
    }

    public void setComment(String comment) {
        Comment = comment;
    }

    public void setCreatedDate(String createdDate) {
        CreatedDate = createdDate;
    }

    public void setDeletedDate(String deletedDate) {
        DeletedDate = deletedDate;
    }

    public void setDeviceId(int deviceId) {
        DeviceId = deviceId;
    }

    public void setGlobalTime(String globalTime) {
        GlobalTime = globalTime;
    }

    public void setIncludeInGraph(boolean includeInGraph) {
        IncludeInGraph = includeInGraph;
    }

    public void setIntensiveDuration(int intensiveDuration) {
        IntensiveDuration = intensiveDuration;
    }

    /**
     * Stores the flag as given; it does not touch IsUpdatedManually.
     */
    public void setIsAddedManually(boolean isAddedManually) {
        IsAddedManually = isAddedManually;
    }

    /**
     * Changing the deletion flag leaves DeletedDate unchanged.
     */
    public void setIsDeleted(boolean isDeleted) {
        IsDeleted = isDeleted;
    }

    public void setIsUpdatedManually(boolean isUpdatedManually) {
        IsUpdatedManually = isUpdatedManually;
    }

    public void setMeasurementDate(String measurementDate) {
        MeasurementDate = measurementDate;
    }

    public void setMeasurementTime(String measurementTime) {
        MeasurementTime = measurementTime;
    }

    public void setMeasurementTimeWithDate(String measurementTimeWithDate) {
        MeasurementTimeWithDate = measurementTimeWithDate;
    }

    public void setNormalDuration(int normalDuration) {
        NormalDuration = normalDuration;
    }

    /**
     * Any int is accepted, including values lower than the current revision.
     */
    public void setRevision(int revision) {
        Revision = revision;
    }

    public void setSource(String source) {
        Source = source;
    }

    public void setStepRun(int stepRun) {
        StepRun = stepRun;
    }

    public void setStepWalked(int stepWalked) {
        StepWalked = stepWalked;
    }

    public void setUpdatedDate(String updatedDate) {
        UpdatedDate = updatedDate;
    }

    public void setUpdatedSource(String updatedSource) {
        UpdatedSource = updatedSource;
    }

    /**
     * UserId is assigned directly like the other setters.
     */
    public void setUserId(int userId) {
        UserId = userId;
    }
}
