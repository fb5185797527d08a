package com.dalnenor.bleapi.events;

/**
 * Posted when the AS80 accepted the user settings; carries no data.
 */
public class AS80UserSettingSetSuccessfully {
}
