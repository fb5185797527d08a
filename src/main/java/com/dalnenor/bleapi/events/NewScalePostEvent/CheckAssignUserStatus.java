package com.dalnenor.bleapi.events.NewScalePostEvent;

/**
 * The result flag is public, so it can be read directly or through isPinRight().
 */
public class CheckAssignUserStatus {

    public boolean isPinRight;


    public CheckAssignUserStatus(boolean isPinRight) {
        this.isPinRight = isPinRight;
    }

    /**
     * Get method of PIN right
     *
     * @return isPinRight
     */
    public boolean isPinRight() {
        return isPinRight;
    }
}
