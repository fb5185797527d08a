/*
 * Carries no data; the constructor takes nothing and sets nothing.
 */
package com.dalnenor.bleapi.events.WaterDevicePostEvent;

public class WriteDrinkPlanSuccessfully {

    public WriteDrinkPlanSuccessfully(){
        //constructor here
    }
}
