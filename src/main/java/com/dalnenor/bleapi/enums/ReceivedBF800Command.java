package com.dalnenor.bleapi.enums;

/**
 * Type of the last command received from a BF800 scale, kept in DeviceClientRelationship.
 */
public enum ReceivedBF800Command {
}
