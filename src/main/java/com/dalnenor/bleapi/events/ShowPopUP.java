/*
 * Carries an ECGUtilities reference plus the isForEcgRowDataDownload flag. The one-argument
 * constructor sets that flag to false. The utilities reference can be replaced through its setter,
 * but the flag cannot change after construction.
 */
package com.dalnenor.bleapi.events;

import com.dalnenor.bleapi.ecg.ECGUtilities;

public class ShowPopUP {

    private ECGUtilities ecgUtilities;
    private boolean isForEcgRowDataDownload;

    public ShowPopUP(ECGUtilities ecgUtilities) {
        this.ecgUtilities = ecgUtilities;
        this.isForEcgRowDataDownload = false;
    }

    public ShowPopUP(ECGUtilities ecgUtilities, boolean isForEcgRowDataDownload) {
        this.ecgUtilities = ecgUtilities;
        this.isForEcgRowDataDownload = isForEcgRowDataDownload;
    }

    public boolean isForEcgRowDataDownload() {
        return isForEcgRowDataDownload;
    }

    public ECGUtilities getEcgUtilities() {
        return ecgUtilities;
    }

    public void setEcgUtilities(ECGUtilities ecgUtilities) {
        this.ecgUtilities = ecgUtilities;
    }
}
