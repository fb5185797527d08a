package com.dalnenor.bleapi.events;

/**
 * Posted when a paired scale is found while scanning from the settings; carries no data.
 */
public class ScaleDeviceFoundForSettings {
}
