package com.dalnenor.bleapi.events;

/**
 * Posted when the current user is not in the scale's user list; carries no data.
 */
public class UserNotFoundOnScale {
}
