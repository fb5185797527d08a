/*
 * Holds one medication's name, Id, dose, strength, schedule, notes, source and display text as a
 * plain Serializable bean, plus a checked flag for selection. Every field starts at an empty
 * string, zero or false, so the getters return those defaults until a setter stores something
 * else.
 */
package com.obbetia.connect.healthmanager.data.datahelper;

import java.io.Serializable;

/**
 * Serializable, so instances can be passed whole wherever Java serialization is used, such as
 * between components.
 */
public class Medication implements Serializable {

    private String medicationName = "";

    private int medicationId = 0;

    private double doseValue = 0.0;

    private String doseUnit = "";

    private String howOftenTaken = "";

    /**
     * Selection state, read by isChecked and changed only through setChecked.
     */
    private boolean isChecked = false;

    private String ReasonForTaking = "";

    private String Note = "";

    /**
     * Strength is kept as a separate value and unit from the dose fields, so the two pairs are set
     * and read independently.
     */
    private double Strength = 0.0;

    private String StrengthUnit = "";

    private String HowTaken = "";

    private String Source = "";

    /**
     * Free text for display, which the setter stores as given with no formatting.
     */
    private String displayText = "";

    public String getDisplayText() {
        return displayText;
    }

    public String getDoseUnit() {
        return doseUnit;
    }

    public double getDoseValue() {
        return doseValue;
    }

    public String getHowOftenTaken() {
        return howOftenTaken;
    }

    public String getHowTaken() {
        return HowTaken;
    }

    public int getMedicationId() {
        return medicationId;
    }

    public String getMedicationName() {
        return medicationName;
    }

    public String getNote() {
        return Note;
    }

    public String getReasonForTaking() {
        return ReasonForTaking;
    }

    public String getSource() {
        return Source;
    }

    public double getStrength() {
        return Strength;
    }

    public String getStrengthUnit() {
        return StrengthUnit;
    }

    public boolean isChecked() {
        return isChecked;
    }

    /**
     * Replaces the checked flag with the given value.
     */
    public void setChecked(boolean check) {
        isChecked = check;
    }

    public void setDisplayText(String displayText) {
        this.displayText = displayText;
    }

    public void setDoseUnit(String doseUnit) {
        this.doseUnit = doseUnit;
    }

    public void setDoseValue(double doseValue) {
        this.doseValue = doseValue;
    }

    public void setHowOftenTaken(String howOftenTaken) {
        this.howOftenTaken = howOftenTaken;
    }

    public void setHowTaken(String howTaken) {
        HowTaken = howTaken;
    }

    public void setMedicationId(int medicationId) {
        this.medicationId = medicationId;
    }

    public void setMedicationName(String medicationName) {
        this.medicationName = medicationName;
    }

    public void setNote(String note) {
        Note = note;
    }

    public void setReasonForTaking(String reasonForTaking) {
        ReasonForTaking = reasonForTaking;
    }

    public void setSource(String source) {
        Source = source;
    }

    public void setStrength(double strength) {
        Strength = strength;
    }

    public void setStrengthUnit(String strengthUnit) {
        StrengthUnit = strengthUnit;
    }

}
