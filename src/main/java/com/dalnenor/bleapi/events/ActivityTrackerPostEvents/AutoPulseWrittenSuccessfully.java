package com.dalnenor.bleapi.events.ActivityTrackerPostEvents;

/*  When AutoPulseData is written successfully to the as-99 device */
public class AutoPulseWrittenSuccessfully {

}
