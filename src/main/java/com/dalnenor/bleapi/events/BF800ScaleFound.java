package com.dalnenor.bleapi.events;

/**
 * Posted when a BF800 scale is found while scanning; carries no data.
 */
public class BF800ScaleFound {
}
