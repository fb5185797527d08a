package com.dalnenor.bleapi.enums;

/**
 * Type of the last command sent to a BF800 scale, kept in DeviceClientRelationship.
 */
public enum SentBF800Command {
}
