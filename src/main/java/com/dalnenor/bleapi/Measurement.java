/*
 * Holds one scale reading: weight, time stamp, user slot, BMI and height from a weight record,
 * plus fat, basal metabolism, muscle, soft lean mass, water and impedance from a body composition
 * record. The first constructor decodes both byte arrays at fixed offsets, reading each byte pair
 * as an unsigned little-endian value and scaling it, then derives an active metabolic rate from
 * gender and activity level. The second constructor takes values that are already decoded. The
 * getters derive rounded weight, pounds, kcal, bone mass and water percentage from the stored
 * fields.
 */
package com.dalnenor.bleapi;

import java.util.Calendar;
import java.util.Date;

public class Measurement {

	private int user_id_database;

	private String scaleDeviceAddress;
	private Date timeStampTransmission;
	private byte[] weightScaleData;
	private Date timeStampMeasurement;
	private int userIndexOnScale;
	private byte[] flagsWeightMeasurement;
	private double weightKg;
	private double bmi;
	private double height;

	private byte[] bodyCompositionData;
	private byte[] flagsBodyComposition;
	private double bodyFatPercentage;
	private int bmrJoule;
	private double musclePercentage;
	private double softLeanMass;
	private double bodyWaterMass;
	private double impedance;
	private int amrKCal;

	/**
	 * Both difference fields stay 0 until their setters are called, because neither constructor
	 * sets them.
	 */
	private double weightDiff;

	private double bodyFatDiff;

	/**
	 * Reads offsets up to 14 in weightScaleData and up to 13 in bodyCompositionData, so shorter
	 * arrays throw ArrayIndexOutOfBoundsException. Both arrays are kept by reference, not copied.
	 */
	public Measurement(int user_id_database, String scaleDeviceAddress,
					   Date timeStampTransmission, byte[] weightScaleData,
					   byte[] bodyCompositionData, int gender, int amrMaintain) {

		this.user_id_database = user_id_database;
		this.scaleDeviceAddress = scaleDeviceAddress;
		this.timeStampTransmission = timeStampTransmission;
		// The Calendar starts at the current time. Year through second are overwritten below, but
		// milliseconds keep the value from the moment of creation.
		Calendar time = Calendar.getInstance();

		flagsWeightMeasurement = new byte[1];
		flagsWeightMeasurement[0] = weightScaleData[0];

		// weight
		double weightKg = (((double) ((weightScaleData[1] & 0xFF) | ((weightScaleData[2] << 8) & 0xFF00 ))) / 1000) * 5;
		// Raw weight counts steps of 0.005 kg. For example, bytes 0xB0 0x36 give 14000, and 14000
		// / 1000 * 5 = 70.0 kg. Rounding to three decimals drops floating-point noise.
		this.weightKg = (double) Math.round(weightKg * 1000) / 1000;

		// measurementTimeStamp
		int year = ((weightScaleData[3] & 0xFF) | ((weightScaleData[4] << 8) & 0xFF00 ));
		time.set(Calendar.YEAR, year);
		// Calendar months are zero-based, so the recorded month 1 to 12 is shifted down by one.
		time.set(Calendar.MONTH, (weightScaleData[5] & 0xFF) - 1);
		time.set(Calendar.DAY_OF_MONTH, weightScaleData[6] & 0xFF);
		time.set(Calendar.HOUR_OF_DAY, weightScaleData[7] & 0xFF);
		time.set(Calendar.MINUTE, weightScaleData[8] & 0xFF);
		time.set(Calendar.SECOND, weightScaleData[9] & 0xFF);
		timeStampMeasurement = time.getTime();
		// userIndexOnScale
		userIndexOnScale = weightScaleData[10] & 0xFF;

		// BMI and height are sent in tenths, so a raw value of 245 becomes 24.5.
		bmi = ((double)((weightScaleData[11] & 0xFF) | ((weightScaleData[12] << 8) & 0xFF00 ))) / 10;
		height = ((double)((weightScaleData[13] & 0xFF) | ((weightScaleData[14] << 8) & 0xFF00 ))) /  10;
		this.weightScaleData = weightScaleData;

		// index walks only the two flag bytes. Every later field is read at a fixed offset.
		int index = 0;
		// BodyCompositionData
		flagsBodyComposition = new byte[2];
		flagsBodyComposition[0] = bodyCompositionData[index++];
		flagsBodyComposition[1] = bodyCompositionData[index++];

		// bodyFatPercent
		bodyFatPercentage = ((double) ((bodyCompositionData[2] & 0xFF) | ((bodyCompositionData[3] << 8) & 0xFF00 ))) / 10;
		// basalMetabolism
		bmrJoule = (bodyCompositionData[4] & 0xFF) | ((bodyCompositionData[5] << 8) & 0xFF00 );
		// musclePercent
		musclePercentage = ((double) ((bodyCompositionData[6] & 0xFF) | ((bodyCompositionData[7] << 8) & 0xFF00 ))) / 10;
		//softLeanMass
		double softLeanMass = (((double) ((bodyCompositionData[8] & 0xFF) | ((bodyCompositionData[9] << 8) & 0xFF00 ))) / 1000) * 5;
		// Soft lean mass and body water mass use the same 0.005 kg step and three-decimal rounding
		// as weight.
		this.softLeanMass = (double) Math.round(softLeanMass * 1000) / 1000;
		// bodyWaterMass
		double bodyWaterMass = (((double) ((bodyCompositionData[10] & 0xFF) | ((bodyCompositionData[11] << 8) & 0xFF00 ))) / 1000) * 5;
		this.bodyWaterMass = (double) Math.round(bodyWaterMass * 1000) / 1000;
		// Impedanz
		impedance = ((double) ((bodyCompositionData[12] & 0xFF) | ((bodyCompositionData[13] << 8) & 0xFF00 ))) / 10;

		this.bodyCompositionData = bodyCompositionData;

		// Basal metabolism arrives in joules as an unsigned 16-bit value (0 to 65535) and is
		// turned into whole kcal.
		double bmrKcal = bmrJoule / 4.1868;
		bmrKcal = Math.round(bmrKcal);
		// activity factor by gender (0 or other) and activity level (1 - 5)
		switch (gender) {
			// Gender 0 uses higher factors at levels 2 to 5, and any other gender value takes the
			// default branch. For example, bmrJoule 7000 / 4.1868 = 1671.9 rounds to 1672. With
			// gender 0 at level 2, 1672 * 1.4 = 2340.8, so amrKCal is 2341.
			case 0:
				switch (amrMaintain) {
					case 1:
						this.amrKCal = (int) Math.round(bmrKcal * 1.15);
						break;
					case 2:
						this.amrKCal = (int) Math.round(bmrKcal * 1.4);
						break;
					case 3:
						this.amrKCal = (int) Math.round(bmrKcal * 1.5);
						break;
					case 4:
						this.amrKCal = (int) Math.round(bmrKcal * 1.85);
						break;
					case 5:
						this.amrKCal = (int) Math.round(bmrKcal * 2.1);
						break;
					default:
						// Activity levels outside 1 to 5 leave amrKCal at -1.
						this.amrKCal = -1;
						break;
				}
				break;
			default:
				switch (amrMaintain) {
					case 1:
						this.amrKCal = (int) Math.round(bmrKcal * 1.15);
						break;
					case 2:
						this.amrKCal = (int) Math.round(bmrKcal * 1.35);
						break;
					case 3:
						this.amrKCal = (int) Math.round(bmrKcal * 1.45);
						break;
					case 4:
						this.amrKCal = (int) Math.round(bmrKcal * 1.7);
						break;
					case 5:
						this.amrKCal = (int) Math.round(bmrKcal * 2);
						break;
					default:
						this.amrKCal = -1;
						break;
				}
				break;
		}
	}

	/**
	 * Stores the given values as they are, without parsing or recomputing anything, and keeps the
	 * arrays by reference.
	 */
	public Measurement(int user_id_database, String scaleDeviceAddress,
					   Date timeStampTransmission, byte[] flagsWeightMeasurement,
					   double weightKg, Date timeStampMeasurement, int userIndexOnScale,
					   double bmi, double height, byte[] weightScaleData,
					   byte[] flagsBodyComposition, double bodyFatPercentage,
					   int bmrJoule, double musclePercentage, double softLeanMass,
					   double bodyWaterMass, double impedance, byte[] bodyCompositionData,
					   int amr) {
		this.user_id_database = user_id_database;
		this.scaleDeviceAddress = scaleDeviceAddress;
		this.timeStampTransmission = timeStampTransmission;
		this.flagsWeightMeasurement = flagsWeightMeasurement;
		this.weightKg = weightKg;
		this.timeStampMeasurement = timeStampMeasurement;
		this.userIndexOnScale = userIndexOnScale;
		this.bmi = bmi;
		this.height = height;
		this.weightScaleData = weightScaleData;
		this.flagsBodyComposition = flagsBodyComposition;
		this.bodyFatPercentage = bodyFatPercentage;
		this.bmrJoule = bmrJoule;
		this.musclePercentage = musclePercentage;
		this.softLeanMass = softLeanMass;
		this.bodyWaterMass = bodyWaterMass;
		this.impedance = impedance;
		this.bodyCompositionData = bodyCompositionData;
		this.amrKCal = amr;
	}

	/**
	 * @return the weightKg rounded to one decimal
	 */
	public double getWeightKgRounded() {
		// Scales by 10 before Math.round, so 70.046 becomes 70.0.
		return (double) Math.round(this.weightKg * 10) / 10;
	}


	/**
	 * @return the weightPound
	 */
	public double getWeightPound() {
		// Converts the one-decimal weight to pounds, then rounds to the nearest 0.2 lb by halving
		// before rounding and doubling after. For example, 70.0 * 2.2046 = 154.322, and 771.61
		// rounds to 772, which becomes 77.2 and then 154.4.
		double weightKgRounded = getWeightKgRounded() * 2.2046;
		weightKgRounded = (double) Math.round(weightKgRounded * 10 / 2) / 10;
		return weightKgRounded * 2;
	}

	/**
	 * @return the bmrKcal
	 */
	public int getBmrKCal() {
		return (int) Math.round(bmrJoule / 4.1868);
	}

	/**
	 * BoneMass: weight minus fat mass minus soft lean mass.
	 *
	 * @return the boneMass
	 */
	public double getBoneMass() {
		// Returns 0 when the fat percentage is zero. Otherwise, 70.0 kg at 20.0 % gives 14.0 kg of
		// fat, and with 52.5 kg of soft lean mass the result is 3.5 kg.
		if (bodyFatPercentage == 0)
			return 0;

		double mass = getWeightKgRounded() * bodyFatPercentage / 100;
		return (double) Math
				.round(10 * (getWeightKgRounded() - mass - softLeanMass)) / 10;
	}

	/**
	 * @return the body water percentage
	 */
	public double getBodyWaterPercentage() {
		// Divides by the unrounded weight, so 42.0 kg of water in 70.0 kg gives 60.0 %. A weight
		// of 0 makes the quotient Infinity or NaN before rounding.
		return (double) Math.round(bodyWaterMass / weightKg * 100 * 10) / 10;
	}

	public byte[] getBodyCompositionData() {
		return bodyCompositionData;
	}

	public double getBodyFatDiff() {
		return bodyFatDiff;
	}

	/**
	 * @return the bodyFatPercentage
	 */
	public double getBodyFatPercentage() {
		return bodyFatPercentage;
	}

	/**
	 * @return the amrKCal
	 */
	public int getAmrKCal() {
		return amrKCal;
	}

	/**
	 * @return the bmi
	 */
	public double getBmi() {
		return bmi;
	}

	/**
	 * @return the bmrJoule
	 */
	public int getBmrJoule() {
		return bmrJoule;
	}

	/**
	 * @return the bodyWaterMass
	 */
	public double getBodyWaterMass() {
		return bodyWaterMass;
	}

	/**
	 * @return the flagsBodyComposition
	 */
	public byte[] getFlagsBodyComposition() {
		return flagsBodyComposition;
	}

	/**
	 * @return the flagsWeightMeasurement
	 */
	public byte[] getFlagsWeightMeasurement() {
		return flagsWeightMeasurement;
	}

	/**
	 * @return the height
	 */
	public double getHeight() {
		return height;
	}

	/**
	 * @return the impedance
	 */
	public double getImpedance() {
		return impedance;
	}

	/**
	 * @return the musclePercentage
	 */
	public double getMusclePercentage() {
		return musclePercentage;
	}

	/**
	 * @return the scaleDeviceAddress
	 */
	public String getScaleDeviceAddress() {
		return scaleDeviceAddress;
	}

	public double getSoftLeanMass() {
		return softLeanMass;
	}

	public Date getTimeStampMeasurement() {
		return timeStampMeasurement;
	}

	public Date getTimeStampTransmission() {
		return timeStampTransmission;
	}

	public int getUserIndexOnScale() {
		return userIndexOnScale;
	}

	public int getUser_id_database() {
		return user_id_database;
	}

	/**
	 * @return the weightDiff
	 */
	public double getWeightDiff() {
		return weightDiff;
	}

	/**
	 * @return the weightKg
	 */
	public double getWeightKg() {
		return weightKg;
	}

	/**
	 * @return the weightScaleData
	 */
	public byte[] getWeightScaleData() {
		return weightScaleData;
	}


	public void setBodyFatDiff(double bodyFatDiff) {
		this.bodyFatDiff = bodyFatDiff;
	}

	/**
	 * @param weightDiff the weightDiff to set
	 */
	public void setWeightDiff(double weightDiff) {
		this.weightDiff = weightDiff;
	}
}
