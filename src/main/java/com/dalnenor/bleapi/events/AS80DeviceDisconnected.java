package com.dalnenor.bleapi.events;

/**
 * Posted when the AS80 activity sensor disconnects; carries no data.
 */
public class AS80DeviceDisconnected {
}
