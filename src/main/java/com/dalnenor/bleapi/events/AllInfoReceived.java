package com.dalnenor.bleapi.events;

/**
 * Posted when a BF700-type scale has sent its user list and settings; carries no data.
 */
public class AllInfoReceived {
}
