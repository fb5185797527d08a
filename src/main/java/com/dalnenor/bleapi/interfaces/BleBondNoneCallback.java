/*
 * A single callback that gives the implementer a MAC address string for a bond-none alert.
 */
package com.dalnenor.bleapi.interfaces;

public interface BleBondNoneCallback {
    void alertOnReceivingBondNone(String macAddress);
}
