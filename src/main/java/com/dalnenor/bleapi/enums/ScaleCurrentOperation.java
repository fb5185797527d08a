/*
 * Codes start at 1, so they never collide with the 0 that means no operation yet;
 * getScaleCurrentOperation returns the code to store.
 */
package com.dalnenor.bleapi.enums;

/**
 * Where the current scale operation was started; stored in BleConstants.currentScaleOperation
 * (0 there means none yet).
 */
public enum ScaleCurrentOperation {

    OperationFromDashboard(1),
    OperationFromSettings(2);

    private int scaleCurrentOperation;

    ScaleCurrentOperation(int scaleCurrentOperation) {
        this.scaleCurrentOperation = scaleCurrentOperation;
    }

    public int getScaleCurrentOperation() {
        return scaleCurrentOperation;
    }
}
