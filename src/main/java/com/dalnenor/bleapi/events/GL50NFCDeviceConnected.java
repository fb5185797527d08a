/*
 * Event object that keeps the product name string passed to its constructor, without checks.
 */
package com.dalnenor.bleapi.events;

/**
 * Posted when an NFC glucose meter was read; carries its product name.
 */
public class GL50NFCDeviceConnected {

    private String productName;

    public GL50NFCDeviceConnected(String productName) {
        this.productName = productName;
    }
}
