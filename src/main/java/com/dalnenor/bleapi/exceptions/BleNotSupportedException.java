/*
 * Checked exception with just a message; throwing methods must declare it.
 */
package com.dalnenor.bleapi.exceptions;

/**
 * Thrown when the device has no Bluetooth LE.
 */
public class BleNotSupportedException extends Exception {

    public BleNotSupportedException(String message) {
        super(message);
    }
}
