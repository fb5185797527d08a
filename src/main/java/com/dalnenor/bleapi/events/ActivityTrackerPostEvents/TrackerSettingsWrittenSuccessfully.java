/*
 * An empty type with no fields, so its type is its only content.
 */
package com.dalnenor.bleapi.events.ActivityTrackerPostEvents;

public class TrackerSettingsWrittenSuccessfully {

}
