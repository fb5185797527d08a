/*
 * Immutable event whose single float, the version given at construction, is returned by getStatus.
 */
package com.dalnenor.bleapi.events;

/**
 * Carries the module (firmware) version reported by a scale.
 */
public class ModuleVersionReceived {

    private float status;

    public ModuleVersionReceived(float status) {
        this.status = status;
    }

    public float getStatus() {
        return status;
    }
}
