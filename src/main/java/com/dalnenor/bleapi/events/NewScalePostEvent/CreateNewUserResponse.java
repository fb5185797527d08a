/*
 * Carries three integer results of a user-creation step: a user index, a consent code and a
 * response value. They are fixed in the constructor and read directly through public fields.
 */
package com.dalnenor.bleapi.events.NewScalePostEvent;

public class CreateNewUserResponse {
    public int userIndex;
    public int consentCode;
    public int responseValue;

    public CreateNewUserResponse(int userIndex, int consentCode, int responseValue) {
        this.userIndex = userIndex;
        this.consentCode = consentCode;
        this.responseValue = responseValue;
    }
}
