package com.obbetia.connect.healthmanager.core.json;

/**
 * Holds heart-rate zone figures, each stored twice: as a plain int and as a matching int with the
 * Hex suffix. The two members of a pair are independent fields, and setting one never updates the
 * other. Code that fills one therefore has to fill both if both are read. Every field starts at 0
 * and has exactly one getter and one setter, none of which checks its input.
 */
public class HeartRate {
    /**
     * The explicit =0 matches Java's default for int fields, so a 0 read back may be either an
     * unset value or a real 0; this class cannot tell them apart.
     */
    private int RestHeartRate =0;
    private int Aerobic =0;
    private int Anaerobic=0;
    private int HeartRateZone =0;
    private int SteadyState =0;
    private int FatBurn =0;
    private int MaxHeartRate=0;
    /**
     * The Hex fields mirror the seven fields above one for one, and no conversion happens between
     * them: setAerobic(120) leaves AerobicHex at 0.
     */
    private int  RestHeartRateHex=0;
    private int AerobicHex =0;
    private int AnaerobicHex=0;
    private int HeartRateZoneHex =0;
    private int SteadyStateHex =0;
    private int FatBurnHex =0;
    private int MaxHeartRateHex=0;

    public int getAerobic() {
        return Aerobic;
    }

    public int getAerobicHex() {
        return AerobicHex;
    }

    public int getAnaerobic() {
        return Anaerobic;
    }

    public int getAnaerobicHex() {
        return AnaerobicHex;
    }

    public int getFatBurn() {
        return FatBurn;
    }

    public int getFatBurnHex() {
        return FatBurnHex;
    }

    public int getHeartRateZone() {
        return HeartRateZone;
    }

    public int getHeartRateZoneHex() {
        return HeartRateZoneHex;
    }

    public int getMaxHeartRate() {
        return MaxHeartRate;
    }

    public int getMaxHeartRateHex() {
        return MaxHeartRateHex;
    }

    public int getRestHeartRate() {
        return RestHeartRate;
    }

    public int getRestHeartRateHex() {
        return RestHeartRateHex;
    }

    public int getSteadyState() {
        return SteadyState;
    }

    public int getSteadyStateHex() {
        return SteadyStateHex;
    }

    public void setAerobic(int aerobic) {
        Aerobic = aerobic;
    }

    public void setAerobicHex(int aerobicHex) {
        AerobicHex = aerobicHex;
    }

    public void setAnaerobic(int anaerobic) {
        Anaerobic = anaerobic;
    }

    public void setAnaerobicHex(int anaerobicHex) {
        AnaerobicHex = anaerobicHex;
    }

    public void setFatBurn(int fatBurn) {
        FatBurn = fatBurn;
    }

    public void setFatBurnHex(int fatBurnHex) {
        FatBurnHex = fatBurnHex;
    }

    public void setHeartRateZone(int heartRateZone) {
        HeartRateZone = heartRateZone;
    }

    public void setHeartRateZoneHex(int heartRateZoneHex) {
        HeartRateZoneHex = heartRateZoneHex;
    }

    /**
     * Stored with no bound; nothing here checks ordering against the zone values, such as
     * RestHeartRate lying below it.
     */
    public void setMaxHeartRate(int maxHeartRate) {
        MaxHeartRate = maxHeartRate;
    }

    public void setMaxHeartRateHex(int maxHeartRateHex) {
        MaxHeartRateHex = maxHeartRateHex;
    }

    public void setRestHeartRate(int restHeartRate) {
        RestHeartRate = restHeartRate;
    }

    public void setRestHeartRateHex(int restHeartRateHex) {
        RestHeartRateHex = restHeartRateHex;
    }

    public void setSteadyState(int steadyState) {
        SteadyState = steadyState;
    }

    public void setSteadyStateHex(int steadyStateHex) {
        SteadyStateHex = steadyStateHex;
    }
}
