package com.obbetia.connect.healthmanager.healthmanagernew.global;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;
import com.obbetia.connect.healthmanager.core.json.AccessToken;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.webservices.CallRestAPIService;
import com.obbetia.connect.healthmanager.healthmanagernew.global.interfaces.AccessTokenInterface;
import com.google.gson.Gson;
import java.util.Map;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks the user's access token against the web API before any work and saves the returned token
 * and sync interval under keys ending in Constants.USER_ID. The web calls return the response
 * string directly, so callers wait on the network.
 */
public class Synchronization {

    private final Logger log = LoggerFactory.getLogger(Synchronization.class);

    private final String TAG;

    private String currentAccessToken;

    private SharedPreferences synchronizationPreferences;

    private SyncIntervalTime syncIntervalTime;

    // Utilities.
    private Utilities utility;

    // Context
    private Context context;

    /**
     * To start synchronization HMPro
     *
     * @param hmProRequest - request data to upload.
     * @return sync response.
     */
    public Enumeration.HmProSynResponse startSynchronizationHMpro(Map<Object, Object> hmProRequest) {

        Map<Object, Object> requestJsonData;
        // Every path below overwrites this default, including the catch block.
        Enumeration.HmProSynResponse response = Enumeration.HmProSynResponse.UNKNOWN_ERROR;
        boolean flag = false;

        CallRestAPIService callRestAPIService = new CallRestAPIService();
        try {
            // With no saved token the default "" is sent to the login call unchanged.
            currentAccessToken = synchronizationPreferences.getString("AccessToken_" + Constants.USER_ID, "");

            // Call the API to check user status.
            requestJsonData = Utilities.getAccessTokenJsonData(true, currentAccessToken);
            flag = false;
            String webResponseJSONData = callRestAPIService.callWebService(
                    "https://sync.vendor.example/BHMCWebAPI/Common/LoginToAPI/"
                    , requestJsonData
                    , false
            );

            Gson gson = new Gson();
            AccessToken moAccessToken = gson.fromJson(webResponseJSONData, AccessToken.class);
            // Logout is only needed when the login call returned something.
            flag = !TextUtils.isEmpty(webResponseJSONData) ? true : false;;

            if (moAccessToken != null && moAccessToken.getUserStatus() != null) {

                if (moAccessToken.getUserStatus().equals("Valid")) {

                    // The stored token is rewritten only when the server hands back a different
                    // one. Later calls then read the newest token from preferences.
                    if (!currentAccessToken.equals(moAccessToken.getAccessToken())) {
                        synchronizationPreferences.edit().putString("AccessToken_" + Constants.USER_ID, moAccessToken.getAccessToken()).apply();
                        currentAccessToken = moAccessToken.getAccessToken();
                    }

                    // The interval is saved on every Valid login, not only when the token changes.
                    synchronizationPreferences.edit().putInt("SyncIntervalTime_" + Constants.USER_ID, moAccessToken.getSyncIntervalTime()).apply();

                    // Send request with valid token.
                    webResponseJSONData = callRestAPIService.callWebService(
                            "https://sync.vendor.example/BHMCWebAPI/hmpro/uploadData"
                            , hmProRequest
                            , currentAccessToken
                            , 0
                            , false

                    );
                    utility.writeDetailLogs(context, "Detailed Logs : " + TAG + " : HM pro sync request's Response:", webResponseJSONData, 1);

                    // A null or non-JSON upload response throws here and ends as
                    // SYNCHRONIZATION_UNSUCCESSFUL. The logout in finally still runs because flag
                    // is already true.
                    JSONObject synchronizationResponseObject = new JSONObject(webResponseJSONData);
                    if (synchronizationResponseObject.has("data")) {
                        JSONObject dataObject = synchronizationResponseObject.getJSONObject("data");
                        if (dataObject.has("status")) {
                            int status = dataObject.getInt("status");
                            // The numeric upload status is matched against the enum's values. Any
                            // number not listed maps to UNKNOWN_ERROR.
                            if (status == Enumeration.HmProSynResponse.Success.getValue()) {
                                utility.writeDetailLogs(context, "Detailed Logs : Synchronization : ", "HM pro sync request Successful", 1);
                                response = Enumeration.HmProSynResponse.Success;
                            } else if (status == Enumeration.HmProSynResponse.Failure.getValue()) {
                                response = Enumeration.HmProSynResponse.Failure;
                            } else if (status == Enumeration.HmProSynResponse.InValid_Password.getValue()) {
                                response = Enumeration.HmProSynResponse.InValid_Password;
                            } else {
                                response = Enumeration.HmProSynResponse.UNKNOWN_ERROR;
                            }
                        } else {
                            response = Enumeration.HmProSynResponse.UNKNOWN_ERROR;
                        }
                    }
                    else {
                        response = Enumeration.HmProSynResponse.UNKNOWN_ERROR;
                    }
                } else {
                    log.info(TAG + " " + "startSynchronizationHMpro" + " - " + "AccessToken:" + moAccessToken.getUserStatus());
                    // Status strings are compared case-sensitively, so "valid" or "deleted" fall
                    // through to UNKNOWN_ERROR.
                    if (moAccessToken.getUserStatus().equals("Deleted")) {
                        response = Enumeration.HmProSynResponse.DELETED_USER;
                    } else if (moAccessToken.getUserStatus().equals("InValid")) {
                        response = Enumeration.HmProSynResponse.INVALID_USER;
                    } else if (moAccessToken.getUserStatus().equals("Locked")) {
                        response = Enumeration.HmProSynResponse.USER_LOKED;
                    } else {
                        response = Enumeration.HmProSynResponse.UNKNOWN_ERROR;
                    }
                }
            } else {
                // Gson returns null for a null or empty response body, so an empty login reply
                // ends up in this branch.
                if (moAccessToken == null) {
                    log.debug(TAG + " " + "startSynchronizationHMpro" + " - " + "AccessToken is null");
                    App.debug(TAG,"startSynchronizationHMpro - AccessToken is null");
                } else if (moAccessToken.getUserStatus() == null) {
                    log.debug(TAG + " " + "startSynchronizationHMpro" + " - " + "UserStatus is null");
                    App.debug(TAG,"startSynchronizationHMpro - UserStatus is null");
                }
                // Login response could not be used.
                response = Enumeration.HmProSynResponse.SYNCHRONIZATION_UNSUCCESSFUL;
            }
        } catch (Exception e) {
            log.error(TAG + " " + "startSynchronizationHMpro" + " - " + "error:" + Log.getStackTraceString(e));
            App.error(TAG,"startSynchronizationHMpro - error:"+e.getMessage()+", "+e.getCause());
            response = Enumeration.HmProSynResponse.SYNCHRONIZATION_UNSUCCESSFUL;
        } finally {
            // This runs on success, on a bad status and on any exception after the login response
            // was parsed. It uses currentAccessToken, which by now may hold the renewed token from
            // the login.
            if (flag) {
                try {
                    // Log out from the API with the current access token.
                    Map<Object, Object> csLogoutRequest = Utilities.getAccessTokenJsonData(false, currentAccessToken);
                    String csLogoutResponse = callRestAPIService.callWebService(
                            "https://sync.vendor.example/BHMCWebAPI/Common/LogoutFromAPI/"
                            , csLogoutRequest
                            , false);
                    utility.writeDetailLogs(context, "Detailed Logs : " + TAG + " : Expired Access Token Response:", csLogoutResponse, 1);
                } catch (Exception e) {
                    App.error(TAG,"startSynchronizationHMpro - Expired Access Token error:"+Log.getStackTraceString(e));
                    log.error(TAG + " " + "startSynchronizationHMpro" + " - " + "Expired Access Token error:" + e.getMessage());
                }
            }
        }
        return response;
    }

    /**
     * This performs the same login check as startSynchronizationHMpro but reports the outcome
     * through the listener. It never calls the logout endpoint.
     */
    public void checkUserAccessToken(AccessTokenInterface iTokenInterface, String calledFrom) {
        log.info(TAG + " " + "checkUserAccessToken" + " called from : " + calledFrom);
        CallRestAPIService callRestAPIService = new CallRestAPIService();
        try {
            currentAccessToken = synchronizationPreferences.getString("AccessToken_" + Constants.USER_ID, "");

            // Call the API to check user status.
            Map<Object, Object> requestJsonData = Utilities.getAccessTokenJsonData(true, currentAccessToken);
            String webResponseJSONData = callRestAPIService.callWebService(
                    "https://sync.vendor.example/BHMCWebAPI/Common/LoginToAPI/"
                    , requestJsonData
                    , false);

            Gson gson = new Gson();
            AccessToken moAccessToken = gson.fromJson(webResponseJSONData, AccessToken.class);

            if (moAccessToken != null && moAccessToken.getUserStatus() != null) {

                // Only "Valid" updates the stored token and interval. Every other status leaves
                // preferences untouched.
                if (moAccessToken.getUserStatus().equals("Valid")) {

                    if (!currentAccessToken.equals(moAccessToken.getAccessToken())) {
                        synchronizationPreferences.edit().putString("AccessToken_" + Constants.USER_ID, moAccessToken.getAccessToken()).apply();
                        currentAccessToken = moAccessToken.getAccessToken();
                    }

                    synchronizationPreferences.edit().putInt("SyncIntervalTime_" + Constants.USER_ID, moAccessToken.getSyncIntervalTime()).apply();

                    iTokenInterface.onUserValid(moAccessToken);
                } else {
                    log.info(TAG + " " + "checkUserAccessToken" + " - " + "AccessToken: " + moAccessToken.getUserStatus());
                    if (moAccessToken.getUserStatus().equals("Deleted")) {
                        iTokenInterface.onUserDeleted();
                    } else if (moAccessToken.getUserStatus().equals("InValid")) {
                        iTokenInterface.onUserInvalid();
                    } else if (moAccessToken.getUserStatus().equals("Locked")) {
                        iTokenInterface.onUserLocked();
                    } else {
                        iTokenInterface.onUnknownError(moAccessToken);
                    }
                }
            } else {
                if (moAccessToken == null) {
                    log.debug(TAG + " " + "checkUserAccessToken" + " - " + "AccessToken is null");
                    App.error(TAG,"checkUserAccessToken - AccessToken is null");
                    iTokenInterface.onUnknownError(Enumeration.AccessTokenErrors.TOKEN_NULL.getAccessTokenStatus());
                } else if (moAccessToken.getUserStatus() == null) {
                    log.debug(TAG + " " + "checkUserAccessToken" + " - " + "UserStatus is null");
                    App.error(TAG," : "+"checkUserAccessToken"+" - "+"UserStatus is null");
                    iTokenInterface.onUnknownError(Enumeration.AccessTokenErrors.USER_STATUS_NULL.getAccessTokenStatus());
                }
                iTokenInterface.onUnknownError(Enumeration.AccessTokenErrors.UNKNOWN_ERROR.getAccessTokenStatus());
            }
        } catch (Exception e) {
            log.error(TAG + " " + ": " + "checkUserAccessToken" + " - " + "error : " + Log.getStackTraceString(e));
            App.error(TAG," : "+"checkUserAccessToken"+" - "+"error : "+e.getMessage()+", "+e.getCause());
            // This also catches exceptions thrown by the listener's own callbacks. For example, if
            // onUserValid throws, the listener then receives onUnknownError.
            iTokenInterface.onUnknownError(Enumeration.AccessTokenErrors.UNKNOWN_ERROR.getAccessTokenStatus());
        }
    }

    /**
     * Logout from the API.
     *
     * @param accessToken
     */
    public void doLogoutFromApi(String accessToken) {

        CallRestAPIService callRestAPIService = new CallRestAPIService();
        try {

            // Log out from the API with the given access token.
            Map<Object, Object> csLogoutRequest = Utilities.getAccessTokenJsonData(false, accessToken);
            String csLogoutResponse = callRestAPIService.callWebService(
                    "https://sync.vendor.example/BHMCWebAPI/Common/LogoutFromAPI/"
                    , csLogoutRequest
                    , false);
            utility.writeDetailLogs(context, "Detailed Logs : " + TAG + " : doLogoutFromApi : Expired Access Token Response:", csLogoutResponse, 1);
        } catch (Exception e) {
            log.error(TAG + " " + ": " + "doLogoutFromApi" + " - " + "error : " + Log.getStackTraceString(e));
            App.error(TAG," : "+"doLogoutFromApi"+" - "+"error : "+e.getMessage()+", "+e.getCause());
        }

    }

    /**
     * Callback for when a login to the API has finished.
     */
    public interface SyncIntervalTime {
        void onLoginToAPICompleted();
    }

    public void setSyncIntervalTimeListener(SyncIntervalTime syncIntervalTime) {
        this.syncIntervalTime = syncIntervalTime;
    }
}
