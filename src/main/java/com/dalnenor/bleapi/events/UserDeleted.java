package com.dalnenor.bleapi.events;

/**
 * Posted when a scale deleted a user; carries no data.
 */
public class UserDeleted {
}
