/*
 * Holds the sync service endpoint addresses and wraps ApiCall so callers get a string or null
 * instead of an exception. ApiUrl maps each operation to a fixed address, which ApiCall and other
 * code read through getValue. Each makeApiCall overload passes its arguments unchanged to the
 * matching ApiCall.callWebService overload.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.webservices;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ApiHelper {
    public static final String TAG = "ApiHelper";

    public enum ApiUrl {
        SYNC_UPLOAD("https://sync.vendor.example/BHMCWebAPI/Synchronization/PostUploadDataFromCloud/"),
        SYNC_DOWNLOAD("https://sync.vendor.example/BHMCWebAPI/Synchronization/PostDownloadDataFromCloud"),
        USER_REMOVE("https://sync.vendor.example/BHMCWebAPI/user/remove"),
        LOGIN_TO_API("https://sync.vendor.example/BHMCWebAPI/Common/LoginToAPI/"),
        LOGOUT_FROM_API("https://sync.vendor.example/BHMCWebAPI/Common/LogoutFromAPI/"),
        UPDATE_PASSWORD("https://sync.vendor.example/BHMCWebAPI/User/GetUpdatePassword/"),
        POST_CREATE_NEW_USER("https://sync.vendor.example/BHMCWebAPI/User/PostCreateNewUser/"),
        USER_EMAIL_VERIFICATION("https://sync.vendor.example/BHMCWebAPI/user/checkEmailVerification/"),
        USERDELETE("https://sync.vendor.example/BHMCWebAPI/user/delete/submitRequest"),
        USER_POST_UPDATE_REGISTRATION_DETAILS("https://sync.vendor.example/BHMCWebAPI/User/PostUpdateRegistrationDetails/"),
        SYNC_DOWNLOAD_ONLY_TABLES("https://sync.vendor.example/BHMCWebAPI/Synchronization/DownloadDataForDownloadOnlyTables/"),
        FORGOT_PASSWORD("https://sync.vendor.example/BHMCWebAPI/User/GetSendUserForgotPasswordMailFromIPhone/"),
        GET_USER_ALREADY_EXIST("https://sync.vendor.example/BHMCWebAPI/User/GetIsUserAlreadyExists/"),
        GET_VALIDATE_USER("https://sync.vendor.example/BHMCWebAPI/User/GetValidateUser/"),
        GET_MAX_UUID_FROM_USER_DEVICE("https://sync.vendor.example/BHMCWebAPI/User/GetMaxUUIDfromUserDevices/"),
        GET_USER_PROFILE_PICTURE("https://sync.vendor.example/BHMCWebAPI/user/getUserProfilePicture"),
        HM_PRO_UPLOAD("https://sync.vendor.example/BHMCWebAPI/hmpro/uploadData"),
        /**
         * Ends with the deviceSyncVersion query parameter and an empty value, so the address is
         * complete only once a version is appended.
         */
        CHECK_SYNC_VERSION("https://sync.vendor.example/BHMCWebAPI/Synchronization/GetCheckSyncVersion?deviceSyncVersion="),
        GET_DEVICE_ID_FOR_DEVICE("https://sync.vendor.example/BHMCWebAPI/User/GetDeviceIdForDevice/");

        /**
         * Set once in the constructor, so each constant's address cannot change at runtime.
         */
        private final String value;

        ApiUrl(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private static final Logger log = LoggerFactory.getLogger("ApiHelper");

    /**
     * urlType 0 posts to SYNC_UPLOAD and 1 posts to SYNC_DOWNLOAD, as chosen in ApiCall.
     */
    public static String makeApiCall(String body, String token, int urlType) {
        try {
            return ApiCall.callWebService(body, token, urlType);
        } catch (Exception e) {
            log.error(TAG + " : makeApiCall with POSTCREATENEWUSER & param : " + e);
            return null;
        }
    }

    /**
     * Posts to SYNC_DOWNLOAD_ONLY_TABLES without a token.
     */
    public static String makeApiCall(String body) {
        try {
            return ApiCall.callWebService(body);
        } catch (Exception e) {
            log.error(TAG + " : makeApiCall with POSTCREATENEWUSER & param : " + e);
            return null;
        }
    }

    /**
     * General form: a negative aTimeout keeps the default connect timeout, and parameters are sent
     * only for POST.
     */
    public static String makeApiCall(String aUrlStr, Map<Object, Object> aInputParams, int aTimeout,
                                     boolean isAcceptEncoding, String token, String aRequestMethod) {
        try {
            return ApiCall.callWebService(aUrlStr, aInputParams, aTimeout, isAcceptEncoding, token, aRequestMethod);
        } catch (Exception e) {
            log.error(TAG + " : makeApiCall with POSTCREATENEWUSER & param : " + e);
            return null;
        }
    }
}
