/*
 * Single-method interface, so a lambda can implement it.
 */
package com.dalnenor.bleapi.interfaces;

/**
 * The callback of blood pressure bonding success.
 */
public interface BleBloodPressureCallbacks {
    void onBloodPressureDeviecBonded();
}
