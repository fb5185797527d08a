/*
 * Mutable holder for one plotted point or bucket of health readings, carrying a time position
 * (hour, date, month, year, week start and end, start time) alongside values for pressure, pulse,
 * mg/dl and mmol averages, calories, activity, water, smile level and a sleep id. No method
 * computes anything: each getter returns one field and each setter overwrites it, so any relation
 * between fields, such as kilometres against miles or single readings against averages, holds only
 * if the caller sets both. Unset doubles read 0.0, ints 0, the date and week strings empty, and
 * the start time null.
 */
package com.obbetia.connect.healthmanager.data.datahelper;

public class GraphData {

	/**
	 * The four averages are ints while the per-reading systolic, diastolic and pulse below are
	 * doubles, so a caller storing a computed average must narrow it, and a plain (int) cast turns
	 * 79.8 into 79.
	 */
	private int AvgDiastolic;
	private int AvgMAD;
	private int AvgPulse;
	private int AvgSystolic;
	private double AvgValuemgdl = 0.0;
	private double AvgValuemmol = 0.0;
	private double CalConsumption = 0.0;
	private String StartTime;

	private int hour;
	private double value = 0.0;
	private String date = "";
	private int month = 0;
	private int year = 0;

	/**
	 * pulseMin, pulseAverage and pulseMax are separate doubles with no check that min is at most
	 * the average and the average at most max; the setters store whatever they receive.
	 */
	private double pulseMin = 0.0;
	private double pulseAverage = 0.0;
	/**
	 * dayDuration is an int, unlike the double durations further down.
	 */
	private int dayDuration = 0;

	// for week display
	private String weekStartDate = "";
	private String weekEndDate = "";

	// for bloodpressure
	private double pulseMax = 0.0;
	private double systolic = 0.0;
	private double diastolic = 0.0;
	private double pulse = 0.0;
	
	/**
	 * The walked and run step counts are doubles, so fractional totals such as averaged steps are
	 * kept without rounding.
	 */
	private double NormalDuration = 0.0;
	private double IntensiveDuration = 0.0;
	private double StepsWalked = 0.0;
	private double StepsRun = 0.0;

	/**
	 * Kilometre and mile distances are stored independently; setting 5.0 km leaves the miles field
	 * at 0.0 unless the caller also sets it, for instance to about 3.11.
	 */
	private double NormalDistanceKm = 0.0;
	private double IntensiveDistanceKm = 0.0;

	private double NormalDistanceMiles = 0.0;
	private double IntensiveDistanceMiles = 0.0;
	
	private double SmileLevel = 0.0;
	
	/**
	 * Litre and fluid-ounce water amounts, both totals and averages, are likewise four separate
	 * fields with no conversion between them.
	 */
	private double ConsumedWaterLiter = 0.0;
	private double AvgConsumedWaterLiter = 0.0;
	private double AvgConsumedWaterFlOz = 0.0;
	private double ConsumedWaterFloZ=0.0;
	private int sleepMasterId;
	
	
	
	public double getAvgConsumedWaterFlOz() {
		return AvgConsumedWaterFlOz;
	}

	public double getAvgConsumedWaterLiter() {
		return AvgConsumedWaterLiter;
	}

	public int getAvgDiastolic() {
		return AvgDiastolic;
	}

	public int getAvgMAD() {
		return AvgMAD;
	}

	public int getAvgPulse() {
		return AvgPulse;
	}

	public int getAvgSystolic() {
		return AvgSystolic;
	}

	public double getAvgValuemgdl() {
		return AvgValuemgdl;
	}

	public double getAvgValuemmol() {
		return AvgValuemmol;
	}

	public double getCalConsumption() {
		return CalConsumption;
	}

	/**
	 * This getter and its setter spell the unit FloZ, while the average's pair spells it FlOz.
	 */
	public double getConsumedWaterFloZ() {
		return ConsumedWaterFloZ;
	}

	public double getConsumedWaterLiter() {
		return ConsumedWaterLiter;
	}

	public String getDate() {
		return date;
	}

	public int getDayDuration() {
		return dayDuration;
	}

	public double getDiastolic() {
		return diastolic;
	}

	public int getHour() {
		return hour;
	}

	public double getIntensiveDistanceKm() {
		return IntensiveDistanceKm;
	}

	public double getIntensiveDistanceMiles() {
		return IntensiveDistanceMiles;
	}

	public double getIntensiveDuration() {
		return IntensiveDuration;
	}

	public int getMonth() {
		return month;
	}

	public double getNormalDistanceKm() {
		return NormalDistanceKm;
	}

	public double getNormalDistanceMiles() {
		return NormalDistanceMiles;
	}

	public double getNormalDuration() {
		return NormalDuration;
	}

	public double getPulse() {
		return pulse;
	}

	public double getPulseAverage() {
		return pulseAverage;
	}

	public double getPulseMax() {
		return pulseMax;
	}

	public double getPulseMin() {
		return pulseMin;
	}

	public int getSleepMasterId()
	{
		return sleepMasterId;
	}
	
	public double getSmileLevel() {
		return SmileLevel;
	}

	public String getStartTime() {
		return StartTime;
	}

	public double getStepsRun() {
		return StepsRun;
	}

	public double getStepsWalked() {
		return StepsWalked;
	}

	public double getSystolic() {
		return systolic;
	}

	public double getValue() {
		return value;
	}

	public String getWeekEndDate() {
		return weekEndDate;
	}

	public String getWeekStartDate() {
		return weekStartDate;
	}

	public int getYear() {
		return year;
	}

	public void setAvgConsumedWaterFlOz(double avgConsumedWaterFlOz) {
		AvgConsumedWaterFlOz = avgConsumedWaterFlOz;
	}

	public void setAvgConsumedWaterLiter(double avgConsumedWaterLiter) {
		AvgConsumedWaterLiter = avgConsumedWaterLiter;
	}

	public void setAvgDiastolic(int avgDiastolic) {
		AvgDiastolic = avgDiastolic;
	}

	public void setAvgMAD(int avgMAD) {
		AvgMAD = avgMAD;
	}

	public void setAvgPulse(int avgPulse) {
		AvgPulse = avgPulse;
	}

	public void setAvgSystolic(int avgSystolic) {
		AvgSystolic = avgSystolic;
	}

	public void setAvgValuemgdl(double avgValuemgdl) {
		AvgValuemgdl = avgValuemgdl;
	}

	public void setAvgValuemmol(double avgValuemmol) {
		AvgValuemmol = avgValuemmol;
	}

	public void setCalConsumption(double calConsumption) {
		CalConsumption = calConsumption;
	}

	public void setConsumedWaterFloZ(double consumedWaterFloZ) {
		ConsumedWaterFloZ = consumedWaterFloZ;
	}

	public void setConsumedWaterLiter(double consumedWaterLiter) {
		ConsumedWaterLiter = consumedWaterLiter;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setDayDuration(int dayDuration) {
		this.dayDuration = dayDuration;
	}

	public void setDiastolic(double diastolic) {
		this.diastolic = diastolic;
	}

	public void setHour(int hour) {
		this.hour = hour;
	}

	public void setIntensiveDistanceKm(double intensiveDistanceKm) {
		IntensiveDistanceKm = intensiveDistanceKm;
	}

	public void setIntensiveDistanceMiles(double intensiveDistanceMiles) {
		IntensiveDistanceMiles = intensiveDistanceMiles;
	}

	public void setIntensiveDuration(double intensiveDuration) {
		IntensiveDuration = intensiveDuration;
	}

	public void setMonth(int month) {
		this.month = month;
	}

	public void setNormalDistanceKm(double normalDistanceKm) {
		NormalDistanceKm = normalDistanceKm;
	}

	public void setNormalDistanceMiles(double normalDistanceMiles) {
		NormalDistanceMiles = normalDistanceMiles;
	}

	public void setNormalDuration(double normalDuration) {
		NormalDuration = normalDuration;
	}

	public void setPulse(double pulse) {
		this.pulse = pulse;
	}

	public void setPulseAverage(double pulseAverage) {
		this.pulseAverage = pulseAverage;
	}

	public void setPulseMax(double pulseMax) {
		this.pulseMax = pulseMax;
	}

	public void setPulseMin(double pulseMin) {
		this.pulseMin = pulseMin;
	}

	public void setSleepMasterId(int sleepMasterId)
	{
		this.sleepMasterId = sleepMasterId;
	}
	
	public void setSmileLevel(double smileLevel) {
		SmileLevel = smileLevel;
	}

	public void setStartTime(String startTime) {
		StartTime = startTime;
	}

	public void setStepsRun(double stepsRun) {
		StepsRun = stepsRun;
	}

	public void setStepsWalked(double stepsWalked) {
		StepsWalked = stepsWalked;
	}

	public void setSystolic(double systolic) {
		this.systolic = systolic;
	}

	/**
	 * value is a single generic double used alongside hour, date, month and year; it is
	 * independent of every named metric field.
	 */
	public void setValue(double value) {
		this.value = value;
	}

	public void setWeekEndDate(String weekEndDate) {
		this.weekEndDate = weekEndDate;
	}

	/**
	 * Week start and end are plain strings, and nothing here checks that the start precedes the
	 * end or that either is a parseable date.
	 */
	public void setWeekStartDate(String weekStartDate) {
		this.weekStartDate = weekStartDate;
	}

	public void setYear(int year) {
		this.year = year;
	}

}
