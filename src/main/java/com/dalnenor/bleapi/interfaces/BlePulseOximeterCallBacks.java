package com.dalnenor.bleapi.interfaces;

/**
 * A single callback with no arguments identifying which oximeter bonded.
 */
public interface BlePulseOximeterCallBacks {
    /**
     * The callback of Pulse Oximeter  bonding success
     */
    void onPulseOximeterDeviceBonded();
}
