/*
 * Has one abstract method, so a lambda or method reference can implement it.
 */
package com.dalnenor.bleapi.interfaces;

/**
 * The callback of thermometer bonding success.
 */
public interface BleTemperatureCallbacks {
    void onTemperatureDeviceBonded();
}
