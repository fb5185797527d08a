/*
 * Wraps a list of DrinkPlans given to the constructor. The getter returns that same list
 * reference, so edits made elsewhere to the list show through.
 */
package com.dalnenor.bleapi.events.WaterDevicePostEvent;

import com.dalnenor.bleapi.WaterModel.DrinkPlans;

import java.util.ArrayList;

public class ReadDrinkPlan {
    ArrayList<DrinkPlans> drinkingPlanArrayList;

public ReadDrinkPlan(ArrayList<DrinkPlans> drinkingPlanArrayList){
    this.drinkingPlanArrayList = drinkingPlanArrayList;
}

    public ArrayList<DrinkPlans> getDrinkingPlanArrayList() {
        return drinkingPlanArrayList;
    }
}
