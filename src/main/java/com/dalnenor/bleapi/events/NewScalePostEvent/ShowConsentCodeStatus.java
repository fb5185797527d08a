package com.dalnenor.bleapi.events.NewScalePostEvent;

public class ShowConsentCodeStatus {

    /**
     * The field is package-private, so code outside this package must use isSuccess().
     */
    boolean isSuccess;

    /**
     * Constructor
     *
     * @param isSuccess is succeed
     */
    public ShowConsentCodeStatus(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    /**
     * Get Method
     * Get consent code status
     *
     * @return isSuccess
     */
    public boolean isSuccess() {
        return isSuccess;
    }
}
