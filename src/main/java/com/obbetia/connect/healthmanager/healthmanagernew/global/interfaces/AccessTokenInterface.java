package com.obbetia.connect.healthmanager.healthmanagernew.global.interfaces;

import com.obbetia.connect.healthmanager.core.json.AccessToken;

/**
 * <b>File Description: </b> This is the root interface for access tokens
 * in HealthManager class.
 */
public interface AccessTokenInterface {
    /**
     * Performed when this android device associated with the given user account valid in the portal system
     * <pre>
     * call this method when the user associated with the device is a valid user in the portal system. This method call only
     * when no error message received from the portal system.
     * </pre>
     *
     * @param accessToken contains the access toke of the user associated with this device.
     */
    void onUserValid(AccessToken accessToken);

    /**
     * Performed when this android device associated with the given user account is not an valid user or
     * user not valid in the portal system
     * <pre>
     * call this method when the user associated with the device is not an valid user in the portal system.
     * </pre>
     */
    void onUserInvalid();

    /**
     * Performed when when unknown error received from the portal system for an
     * valid user access token request want.
     *
     * @param errorCode contains the error code value of the unknown error received from the portal system.
     */
    void onUnknownError(int errorCode);

    /**
     * Overload of onUnknownError that passes the AccessToken instead of an int error code;
     * implementers must provide both forms.
     */
    void onUnknownError(AccessToken accessToken);

    /**
     * Performed when this android device associated with the given user account is locked
     *
     * <pre>
     * call this method when locked error result received from the portal system.
     * </pre>
     */
    void onUserLocked();

    /**
     * Separate callback from onUserInvalid and onUserLocked, so each account state can be handled
     * on its own.
     */
    void onUserDeleted();
}
