/*
 * Plain holder for one user's diary filter setting: an id, the setting text, the user id, source
 * strings, and created, updated and global time strings, each with a getter and setter that only
 * read or assign it. Unlike DeviceClientDetails and DeviceClientRelationship, getGlobalTime and
 * getUpdatedDate here return the stored value without stamping the current time.
 */
package com.obbetia.connect.healthmanager.core.json;

public class DiaryFilterSettingsClass {
    private int DiaryFilterID;
    /**
     * Kept as an opaque string; nothing in this class parses or checks it.
     */
    private String DiaryFilterSetting;
    private String CreatedDate;
    private String GlobalTime;
    private String UpdatedDate;
    private String Source;
    private String UpdatedSource;
    /**
     * An int with no default, so a record whose user id was never set reads as user 0.
     */
    private int UserId;


    public String getCreatedDate() {
        return CreatedDate;
    }

    public int getDiaryFilterID() {
        return DiaryFilterID;
    }

    public String getDiaryFilterSetting() {
        return DiaryFilterSetting;
    }

    public String getGlobalTime() {
        return GlobalTime;
    }

    public String getSource() {
        return Source;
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

    public void setCreatedDate(String createdDate) {
        CreatedDate = createdDate;
    }

    public void setDiaryFilterID(int diaryFilterID) {
        DiaryFilterID = diaryFilterID;
    }

    public void setDiaryFilterSetting(String diaryFilterSetting) {
        DiaryFilterSetting = diaryFilterSetting;
    }

    public void setGlobalTime(String globalTime) {
        GlobalTime = globalTime;
    }

    public void setSource(String source) {
        Source = source;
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
}
