package com.dalnenor.bleapi.events;

/**
 * Posted when a scale sent its list of users; carries no data.
 */
public class GetUsersList {
}
