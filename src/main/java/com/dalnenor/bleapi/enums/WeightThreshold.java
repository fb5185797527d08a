/*
 * Each limit carries its stored configuration value, 1 to 3, returned by getValue; no constant has
 * 0 and nothing maps back.
 */
package com.dalnenor.bleapi.enums;

/**
 * User detection limit of a scale as stored in the device configuration: 1 sensitive, 2 normal,
 * 3 generous (the settings screens check the saved limit against 1, 2 and 3).
 */
public enum WeightThreshold {

    UD_Sensitive(1),
    UD_Normal(2),
    UD_Generous(3);

    private int value;

    WeightThreshold(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
