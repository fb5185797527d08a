/*
 * Immutable pair of a weight and a fixed flag, both stored as given; receivers use isFixed to tell
 * interim readings from the final one.
 */
package com.dalnenor.bleapi.events;

/**
 * Carries a live weight from the scale and whether it is the final (fixed) value.
 */
public class GetLiveWeight {

    private double weight;
    private boolean fixed;

    public GetLiveWeight(double weight, boolean fixed) {
        this.weight = weight;
        this.fixed = fixed;
    }

    public double getWeight() {
        return weight;
    }

    public boolean isFixed() {
        return fixed;
    }
}
