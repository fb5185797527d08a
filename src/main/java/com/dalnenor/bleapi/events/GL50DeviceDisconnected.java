package com.dalnenor.bleapi.events;

/**
 * Posted when a glucose meter disconnects; carries no data.
 */
public class GL50DeviceDisconnected {
}
