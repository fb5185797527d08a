/*
 * A plain holder with public fields and no constructor logic, checks or copying; whoever builds a
 * package assigns the fields directly, and the byte arrays stay shared with that code.
 */
package com.dalnenor.bleapi;

import java.util.Date;

/**
 * One scale measurement, held as the raw frames in arrival order: the weight measurement (2A9D),
 * the body composition (2A9C) and up to three custom frames. A field stays null when its frame
 * did not arrive before the package was completed. The scale services pass lists of these to the
 * app as JSON.
 */
public class ReceivedMeasurementPackage {
    public Date receivedTimeStamp;
    public byte[] weightMeasurementData;
    public byte[] bodyCompositionData;
    public byte[] obbetia1;
    public byte[] obbetia2;
    public byte[] obbetia3;
}
