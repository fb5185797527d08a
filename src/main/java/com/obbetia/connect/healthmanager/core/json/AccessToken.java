/*
 * Carries the reply to a token request: the token and its expiry as strings, a user status, a
 * message, and fields saying whether extra sync data is wanted for a date range and which sync
 * interval to use. The four constants are the status strings that callers compare UserStatus
 * against, since the class itself never compares or validates it. All other members are plain
 * accessors with no checks.
 */
package com.obbetia.connect.healthmanager.core.json;

public class AccessToken {
    /**
     * Matching uses these exact strings including case, so comparing UserStatus with equals
     * against a constant avoids a retyped literal drifting out of step.
     */
    public static final String USER_VALID = "Valid";
    public static final String USER_INVALID = "InValid";
    public static final String USER_DELETED = "Deleted";
    public static final String USER_LOCKED = "Locked";

    /**
     * The field shares the class's name, which Java allows; inside this class a bare AccessToken
     * in an expression resolves to the field, not the type.
     */
    private String AccessToken;
    private String AccessTokenExpirationDateTime;
    private String UserStatus;
    private String Message;
    /**
     * AdditionalSyncDataRequire and ConsiderServerSyncInterval are ints rather than booleans, so
     * any value, not only 0 or 1, passes through unchanged.
     */
    private int AdditionalSyncDataRequire;
    private String AdditionalSyncDataStartDate;
    private String AdditionalSyncDataEndDate;
    private String AdditionalSyncDataRequestId;
    private int ConsiderServerSyncInterval;
    private int SyncIntervalTime;

    public String getAccessToken() {
        return AccessToken;
    }

    public String getAccessTokenExpirationDateTime() {
        return AccessTokenExpirationDateTime;
    }

    public String getAdditionalSyncDataEndDate() {
        return AdditionalSyncDataEndDate;
    }

    public String getAdditionalSyncDataRequestId() {
        return AdditionalSyncDataRequestId;
    }

    public int getAdditionalSyncDataRequire() {
        return AdditionalSyncDataRequire;
    }

    public String getAdditionalSyncDataStartDate() {
        return AdditionalSyncDataStartDate;
    }

    public int getConsiderServerSyncInterval() {
        return ConsiderServerSyncInterval;
    }

    public String getMessage() {
        return Message;
    }

    public int getSyncIntervalTime() {
        return SyncIntervalTime;
    }

    public String getUserStatus() {
        return UserStatus;
    }

    public void setAccessToken(String accessToken) {
        AccessToken = accessToken;
    }

    public void setAccessTokenExpirationDateTime(String accessTokenExpirationDateTime) {
        AccessTokenExpirationDateTime = accessTokenExpirationDateTime;
    }

    public void setAdditionalSyncDataEndDate(String additionalSyncDataEndDate) {
        AdditionalSyncDataEndDate = additionalSyncDataEndDate;
    }

    public void setAdditionalSyncDataRequestId(String additionalSyncDataRequestId) {
        AdditionalSyncDataRequestId = additionalSyncDataRequestId;
    }

    public void setAdditionalSyncDataRequire(int additionalSyncDataRequire) {
        AdditionalSyncDataRequire = additionalSyncDataRequire;
    }

    public void setAdditionalSyncDataStartDate(String additionalSyncDataStartDate) {
        AdditionalSyncDataStartDate = additionalSyncDataStartDate;
    }

    public void setConsiderServerSyncInterval(int considerServerSyncInterval) {
        ConsiderServerSyncInterval = considerServerSyncInterval;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public void setSyncIntervalTime(int syncIntervalTime) {
        SyncIntervalTime = syncIntervalTime;
    }

    public void setUserStatus(String userStatus) {
        UserStatus = userStatus;
    }

}
