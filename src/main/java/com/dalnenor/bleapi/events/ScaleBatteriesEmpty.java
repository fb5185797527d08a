package com.dalnenor.bleapi.events;

/**
 * Posted when a scale reports empty batteries; carries no data.
 */
public class ScaleBatteriesEmpty {
}
