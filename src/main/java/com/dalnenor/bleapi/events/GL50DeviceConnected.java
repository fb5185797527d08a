package com.dalnenor.bleapi.events;

/**
 * Posted when a glucose meter is connected; carries no data.
 */
public class GL50DeviceConnected {
}
