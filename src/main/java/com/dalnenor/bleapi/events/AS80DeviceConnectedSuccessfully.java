package com.dalnenor.bleapi.events;

/**
 * Posted when the AS80 activity sensor is connected; carries no data.
 */
public class AS80DeviceConnectedSuccessfully {
}
