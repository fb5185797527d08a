package com.dalnenor.bleapi.events;

/**
 * Posted when a BF700-type scale is found while scanning; carries no data.
 */
public class BF700ScaleFound {
}
