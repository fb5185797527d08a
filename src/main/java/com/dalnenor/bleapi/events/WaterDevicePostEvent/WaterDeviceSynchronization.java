/*
 * Carries one boolean, fixed at construction, that is readable outside the package only through
 * isSyncing.
 */
package com.dalnenor.bleapi.events.WaterDevicePostEvent;

public class WaterDeviceSynchronization {

    boolean isSyncing;

    public WaterDeviceSynchronization(boolean isSyncing){
        this.isSyncing = isSyncing;
    }

    public boolean isSyncing() {
        return isSyncing;
    }
}
