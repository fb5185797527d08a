/*
 * Carries one queued entry as plain data: ids, a measurement type, a request type, a sync status,
 * an attempt count, start and end times as strings, a table name and a value string. Every field
 * is private and reached only through its getter and setter. None of these methods checks or
 * converts what it is given.
 */
package com.obbetia.connect.healthmanager.core.json;

public class GoogleFitQueue {
    /**
     * There is no increment method, so a retry count changes only by passing the new total to
     * setAttempts.
     */
    private int Attempts;
    private String EndDateTime;
    private int GoogleFitQueueId;
    private int MeasurementType;

    private String GlobalTime ;
    /**
     * MeasurementType, RequestType and SyncStatus are bare int codes with no constants defined
     * here, and any that are unset read as 0.
     */
    private int RequestType;
    private String Source;
    private String StartDateTime;
    private int SyncStatus;
    private String TableName;
    private int UserId;
    /**
     * Value is kept as a String whatever the measurement type, so a numeric reading has to be
     * parsed by whoever reads it.
     */
    private String Value;

    public int getAttempts() {
        return Attempts;
    }

    public String getEndDateTime() {
        return EndDateTime;
    }

    public int getGoogleFitQueueId() {
        return GoogleFitQueueId;
    }

    public String getGlobalTime() {
        return GlobalTime;
    }

    public int getMeasurementType() {
        return MeasurementType;
    }

    public int getRequestType() {
        return RequestType;
    }

    public String getSource() {
        return Source;
    }

    public String getStartDateTime() {
        return StartDateTime;
    }

    public int getSyncStatus() {
        return SyncStatus;
    }

    public String getTableName() {
        return TableName;
    }

    public int getUserId() {
        return UserId;
    }

    public String getValue() {
        return Value;
    }

    public void setAttempts(int attempts) {
        Attempts = attempts;
    }

    public void setGlobalTime(String globalTime) {
        GlobalTime = globalTime;
    }

    public void setEndDateTime(String endDateTime) {
        EndDateTime = endDateTime;
    }

    public void setGoogleFitQueueId(int googleFitQueueId) {
        GoogleFitQueueId = googleFitQueueId;
    }

    public void setMeasurementType(int measurementType) {
        MeasurementType = measurementType;
    }

    public void setRequestType(int requestType) {
        RequestType = requestType;
    }

    public void setSource(String source) {
        Source = source;
    }

    public void setStartDateTime(String startDateTime) {
        StartDateTime = startDateTime;
    }

    public void setSyncStatus(int syncStatus) {
        SyncStatus = syncStatus;
    }

    public void setTableName(String tableName) {
        TableName = tableName;
    }

    public void setUserId(int userId) {
        UserId = userId;
    }

    public void setValue(String value) {
        Value = value;
    }
}
