/*
 * Checked exception carrying only a message; callers must catch or declare it.
 */
package com.dalnenor.bleapi.exceptions;

/**
 * Thrown when Bluetooth is switched off.
 */
public class BleNotEnableException extends Exception {

    public BleNotEnableException(String message) {
        super(message);
    }
}
