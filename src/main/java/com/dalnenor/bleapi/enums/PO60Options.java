/*
 * Plain marker constants with no numeric values; only their identity matters.
 */
package com.dalnenor.bleapi.enums;

/**
 * Which PO60 read is pending: the first block of measurements after the date/time write, or the
 * next block.
 */
public enum PO60Options {
    getMeasurementDataPO60,
    getNextMeasuremenDataPO60
}
