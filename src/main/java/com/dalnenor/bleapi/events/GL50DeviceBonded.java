package com.dalnenor.bleapi.events;

/**
 * Posted when a glucose meter is bonded; carries no data.
 */
public class GL50DeviceBonded {
}
