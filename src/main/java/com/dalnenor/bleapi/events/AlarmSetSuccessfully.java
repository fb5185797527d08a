package com.dalnenor.bleapi.events;

/**
 * Posted when the AS80 accepted the alarm; carries no data.
 */
public class AlarmSetSuccessfully {
}
