/*
 * Holds an optional scale name; the no-argument constructor leaves it null, so getScaleName can
 * return null.
 */
package com.dalnenor.bleapi.events;

public class GS485ScaleFound {

    private String scaleName;

    public GS485ScaleFound() {
    }

    public GS485ScaleFound(String scaleName) {
        this.scaleName = scaleName;
    }

    public String getScaleName() {
        return scaleName;
    }

}
