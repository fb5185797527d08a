/*
 * Wraps a list of DrinkPlans that starts empty. compareTo always returns 0, so all instances rank
 * equal when sorted.
 */
package com.dalnenor.bleapi.WaterModel;

import java.util.ArrayList;

public class DrinkingPlan implements Comparable<DrinkingPlan> {
    private ArrayList<DrinkPlans> DrinkPlans = new ArrayList<>();

    public ArrayList<com.dalnenor.bleapi.WaterModel.DrinkPlans> getDrinkPlans() {
        return DrinkPlans;
    }

    public void setDrinkPlans(ArrayList<com.dalnenor.bleapi.WaterModel.DrinkPlans> drinkPlans) {
        DrinkPlans = drinkPlans;
    }

    @Override
    public int compareTo(DrinkingPlan another) {
        return 0;
    }
}
