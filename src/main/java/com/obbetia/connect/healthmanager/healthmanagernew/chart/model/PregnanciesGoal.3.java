package com.obbetia.connect.healthmanager.healthmanagernew.chart.model;

import java.util.HashMap;

// Static goal tables for singleton and twin pregnancies, keyed by week and split by BMI weight range.
public class PregnanciesGoal
{
	/**
	 * Every table field stays null until initPregnanciesGoalDecimalOne runs, so any lookup made
	 * before that call dereferences null.
	 */
	private static HashMap<Integer, PregnanciesGoal> singletonPregnanciesNormalWeightGoals;
	private static HashMap<Integer, PregnanciesGoal> singletonPregnanciesObeseWeightGoals;
	private static HashMap<Integer, PregnanciesGoal> singletonPregnanciesOverWeightGoals;
	private static HashMap<Integer, PregnanciesGoal> twinPregnanciesNormalWeightGoals;
	private static HashMap<Integer, PregnanciesGoal> twinPregnanciesOverWeightGoals;
	private static HashMap<Integer, PregnanciesGoal> twinPregnanciesObeseWeightGoals;
	private static HashMap<Integer, PregnanciesGoal> singletonPregnanciesUnderWeightGoals;

	
	/**
	 * Fills the weekly weight gain goal tables (weeks 1 to 40, three gain values per week)
	 * for each pregnancy type and BMI weight range.
	 */
	public static void initPregnanciesGoalDecimalOne()
	{
		// Each field gets its new empty map before the puts that fill it. A reader running during
		// this call can therefore see a partly filled table, so the call should finish before any
		// lookup. Calling it again swaps in fresh maps, and code still holding the old map keeps
		// the old one.
		singletonPregnanciesUnderWeightGoals = new HashMap<Integer, PregnanciesGoal>();
	
		// The week argument repeats the map key, so keep the two equal when editing a row. Only
		// keys 1 to 40 are put, so HashMap.get for week 0 or 41 returns null rather than the
		// nearest row.
		singletonPregnanciesUnderWeightGoals.put(1, new PregnanciesGoal(true,  WeightBMIRange.UnderWeight, 1, 0.0f, 0.1f, 0.2f));
		singletonPregnanciesUnderWeightGoals.put(2, new PregnanciesGoal(true,  WeightBMIRange.UnderWeight, 2, 0.1f, 0.2f, 0.4f));
		singletonPregnanciesUnderWeightGoals.put(3, new PregnanciesGoal(true,  WeightBMIRange.UnderWeight, 3, 0.1f, 0.3f, 0.5f));
		singletonPregnanciesUnderWeightGoals.put(4, new PregnanciesGoal(true,  WeightBMIRange.UnderWeight, 4, 0.2f, 0.5f, 0.7f));
		singletonPregnanciesUnderWeightGoals.put(5, new PregnanciesGoal(true,  WeightBMIRange.UnderWeight, 5, 0.2f, 0.7f, 0.9f));
		singletonPregnanciesUnderWeightGoals.put(6, new PregnanciesGoal(true,  WeightBMIRange.UnderWeight, 6, 0.3f, 0.7f, 1.1f));
		singletonPregnanciesUnderWeightGoals.put(7, new PregnanciesGoal(true,  WeightBMIRange.UnderWeight, 7, 0.3f, 0.8f, 1.3f));
		singletonPregnanciesUnderWeightGoals.put(8, new PregnanciesGoal(true,  WeightBMIRange.UnderWeight, 8, 0.4f, 0.9f, 1.4f));
		singletonPregnanciesUnderWeightGoals.put(9, new PregnanciesGoal(true,  WeightBMIRange.UnderWeight, 9, 0.4f, 1.0f, 1.6f));
		singletonPregnanciesUnderWeightGoals.put(10, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 10, 0.5f, 1.1f, 1.8f));
		singletonPregnanciesUnderWeightGoals.put(11, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 11, 0.5f, 1.3f, 2.0f));
		singletonPregnanciesUnderWeightGoals.put(12, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 12, 0.6f, 1.4f, 2.2f));
		singletonPregnanciesUnderWeightGoals.put(13, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 13, 0.6f, 1.5f, 2.3f));
		// From week 14 the rows rise faster. The middle value goes 1.4, 1.5 for weeks 12 and 13,
		// then 2.0, 2.5 for weeks 14 and 15, so the per-week step moves from 0.1 to 0.5.
		singletonPregnanciesUnderWeightGoals.put(14, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 14, 1.1f, 2.0f, 2.9f));
		singletonPregnanciesUnderWeightGoals.put(15, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 15, 1.5f, 2.5f, 3.5f));
		singletonPregnanciesUnderWeightGoals.put(16, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 16, 1.9f, 3.0f, 4.1f));
		singletonPregnanciesUnderWeightGoals.put(17, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 17, 2.4f, 3.5f, 4.7f));
		singletonPregnanciesUnderWeightGoals.put(18, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 18, 2.8f, 4.0f, 5.2f));
		singletonPregnanciesUnderWeightGoals.put(19, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 19, 3.3f, 4.5f, 5.8f));
		singletonPregnanciesUnderWeightGoals.put(20, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 20, 3.7f, 5.1f, 6.4f));
		singletonPregnanciesUnderWeightGoals.put(21, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 21, 4.1f, 5.6f, 7.0f));
		singletonPregnanciesUnderWeightGoals.put(22, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 22, 4.6f, 6.1f, 7.6f));
		singletonPregnanciesUnderWeightGoals.put(23, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 23, 5.0f, 6.6f, 8.1f));
		singletonPregnanciesUnderWeightGoals.put(24, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 24, 5.5f, 7.1f, 8.7f));
		singletonPregnanciesUnderWeightGoals.put(25, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 25, 5.9f, 7.6f, 9.3f));
		singletonPregnanciesUnderWeightGoals.put(26, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 26, 6.3f, 8.1f, 9.9f));
		singletonPregnanciesUnderWeightGoals.put(27, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 27, 6.8f, 8.6f,10.5f));
		singletonPregnanciesUnderWeightGoals.put(28, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 28, 7.2f, 9.1f,11.0f));
		singletonPregnanciesUnderWeightGoals.put(29, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 29, 7.7f, 9.6f,11.6f));
		singletonPregnanciesUnderWeightGoals.put(30, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 30, 8.1f,10.2f,12.2f));
		singletonPregnanciesUnderWeightGoals.put(31, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 31, 8.5f,10.7f,12.8f));
		singletonPregnanciesUnderWeightGoals.put(32, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 32, 9.0f,11.2f,13.4f));
		singletonPregnanciesUnderWeightGoals.put(33, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 33, 9.4f,11.7f,13.9f));
		singletonPregnanciesUnderWeightGoals.put(34, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 34, 9.9f,12.2f,14.5f));
		singletonPregnanciesUnderWeightGoals.put(35, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 35,10.3f,12.7f,15.1f));
		singletonPregnanciesUnderWeightGoals.put(36, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 36,10.7f,13.2f,15.7f));
		singletonPregnanciesUnderWeightGoals.put(37, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 37,11.2f,13.7f,16.3f));
		singletonPregnanciesUnderWeightGoals.put(38, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 38,11.6f,14.2f,16.8f));
		singletonPregnanciesUnderWeightGoals.put(39, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 39,12.1f,14.7f,17.4f));
		// Week 40 is the last row and gives 12.5, 15.3 and 18.0, the highest week-40 figures of
		// the four singleton tables.
		singletonPregnanciesUnderWeightGoals.put(40, new PregnanciesGoal(true, WeightBMIRange.UnderWeight, 40,12.5f,15.3f,18.0f));
		
		// This table starts with all three values equal at week 1 (0.2, 0.2, 0.2). By week 40 they
		// have spread to 11.5, 13.8 and 16.0.
		singletonPregnanciesNormalWeightGoals = new HashMap<Integer, PregnanciesGoal>();
		
		singletonPregnanciesNormalWeightGoals.put(1, new PregnanciesGoal(true,  WeightBMIRange.NormalWeight, 1, 0.2f, 0.2f, 0.2f));
		singletonPregnanciesNormalWeightGoals.put(2, new PregnanciesGoal(true,  WeightBMIRange.NormalWeight, 2, 0.3f, 0.4f, 0.4f));
		singletonPregnanciesNormalWeightGoals.put(3, new PregnanciesGoal(true,  WeightBMIRange.NormalWeight, 3, 0.5f, 0.6f, 0.6f));
		singletonPregnanciesNormalWeightGoals.put(4, new PregnanciesGoal(true,  WeightBMIRange.NormalWeight, 4, 0.6f, 0.7f, 0.8f));
		singletonPregnanciesNormalWeightGoals.put(5, new PregnanciesGoal(true,  WeightBMIRange.NormalWeight, 5, 0.8f, 0.9f, 1.0f));
		singletonPregnanciesNormalWeightGoals.put(6, new PregnanciesGoal(true,  WeightBMIRange.NormalWeight, 6, 0.9f, 1.1f, 1.2f));
		singletonPregnanciesNormalWeightGoals.put(7, new PregnanciesGoal(true,  WeightBMIRange.NormalWeight, 7, 1.1f, 1.2f, 1.3f));
		singletonPregnanciesNormalWeightGoals.put(8, new PregnanciesGoal(true,  WeightBMIRange.NormalWeight, 8, 1.3f, 1.4f, 1.5f));
		singletonPregnanciesNormalWeightGoals.put(9, new PregnanciesGoal(true,  WeightBMIRange.NormalWeight, 9, 1.4f, 1.6f, 1.7f));
		singletonPregnanciesNormalWeightGoals.put(10, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 10, 1.6f, 1.8f, 1.9f));
		singletonPregnanciesNormalWeightGoals.put(11, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 11, 1.7f, 1.9f, 2.1f));
		singletonPregnanciesNormalWeightGoals.put(12, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 12, 1.9f, 2.1f, 2.3f));
		singletonPregnanciesNormalWeightGoals.put(13, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 13, 2.1f, 2.3f, 2.5f));
		// From week 14 on, the third value climbs by exactly 0.5 per week. For example, 3.0 at
		// week 14 plus 26 steps of 0.5 gives 16.0 at week 40.
		singletonPregnanciesNormalWeightGoals.put(14, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 14, 2.4f, 2.7f, 3.0f));
		singletonPregnanciesNormalWeightGoals.put(15, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 15, 2.8f, 3.1f, 3.5f));
		singletonPregnanciesNormalWeightGoals.put(16, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 16, 3.1f, 3.6f, 4.0f));
		singletonPregnanciesNormalWeightGoals.put(17, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 17, 3.5f, 5.0f, 4.5f));
		singletonPregnanciesNormalWeightGoals.put(18, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 18, 3.8f, 4.4f, 5.0f));
		singletonPregnanciesNormalWeightGoals.put(19, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 19, 4.2f, 4.8f, 5.5f));
		singletonPregnanciesNormalWeightGoals.put(20, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 20, 4.5f, 5.3f, 6.0f));
		singletonPregnanciesNormalWeightGoals.put(21, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 21, 4.9f, 5.7f, 6.5f));
		singletonPregnanciesNormalWeightGoals.put(22, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 22, 5.2f, 6.1f, 7.0f));
		singletonPregnanciesNormalWeightGoals.put(23, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 23, 5.6f, 6.5f, 7.5f));
		singletonPregnanciesNormalWeightGoals.put(24, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 24, 5.9f, 7.0f, 8.0f));
		singletonPregnanciesNormalWeightGoals.put(25, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 25, 6.3f, 7.4f, 8.5f));
		singletonPregnanciesNormalWeightGoals.put(26, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 26, 6.6f, 7.8f, 9.0f));
		singletonPregnanciesNormalWeightGoals.put(27, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 27, 7.0f, 8.2f,9.5f));
		singletonPregnanciesNormalWeightGoals.put(28, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 28, 7.3f, 8.7f,10.0f));
		singletonPregnanciesNormalWeightGoals.put(29, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 29, 7.7f, 9.1f,10.5f));
		singletonPregnanciesNormalWeightGoals.put(30, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 30, 8.0f, 9.5f,11.0f));
		singletonPregnanciesNormalWeightGoals.put(31, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 31, 8.4f,10.0f,11.5f));
		singletonPregnanciesNormalWeightGoals.put(32, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 32, 8.7f,10.4f,12.0f));
		singletonPregnanciesNormalWeightGoals.put(33, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 33, 9.1f,10.8f,12.5f));
		singletonPregnanciesNormalWeightGoals.put(34, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 34, 9.4f,11.2f,13.0f));
		singletonPregnanciesNormalWeightGoals.put(35, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 35, 9.8f,11.6f,13.5f));
		singletonPregnanciesNormalWeightGoals.put(36, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 36,10.1f,12.1f,14.0f));
		singletonPregnanciesNormalWeightGoals.put(37, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 37,10.5f,12.5f,14.5f));
		singletonPregnanciesNormalWeightGoals.put(38, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 38,10.8f,12.9f,15.0f));
		singletonPregnanciesNormalWeightGoals.put(39, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 39,11.2f,13.3f,15.5f));
		singletonPregnanciesNormalWeightGoals.put(40, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 40,11.5f,13.8f,16.0f));
		
		// This is the singleton table for OverWeight. It tops out at 7.0, 9.3 and 11.5 in week 40,
		// below the NormalWeight figures for the same week.
		singletonPregnanciesOverWeightGoals = new HashMap<Integer, PregnanciesGoal>();
		
		singletonPregnanciesOverWeightGoals.put(1, new PregnanciesGoal(true,  WeightBMIRange.OverWeight, 1, 0.1f, 0.1f, 0.2f));
		singletonPregnanciesOverWeightGoals.put(2, new PregnanciesGoal(true,  WeightBMIRange.OverWeight, 2, 0.1f, 0.3f, 0.4f));
		singletonPregnanciesOverWeightGoals.put(3, new PregnanciesGoal(true,  WeightBMIRange.OverWeight, 3, 0.7f, 0.4f, 0.6f));
		singletonPregnanciesOverWeightGoals.put(4, new PregnanciesGoal(true,  WeightBMIRange.OverWeight, 4, 0.2f, 0.5f, 0.8f));
		singletonPregnanciesOverWeightGoals.put(5, new PregnanciesGoal(true,  WeightBMIRange.OverWeight, 5, 0.3f, 0.7f, 1.0f));
		singletonPregnanciesOverWeightGoals.put(6, new PregnanciesGoal(true,  WeightBMIRange.OverWeight, 6, 0.4f, 0.8f, 1.2f));
		singletonPregnanciesOverWeightGoals.put(7, new PregnanciesGoal(true,  WeightBMIRange.OverWeight, 7, 0.4f, 0.9f, 1.4f));
		singletonPregnanciesOverWeightGoals.put(8, new PregnanciesGoal(true,  WeightBMIRange.OverWeight, 8, 0.5f, 1.0f, 1.6f));
		singletonPregnanciesOverWeightGoals.put(9, new PregnanciesGoal(true,  WeightBMIRange.OverWeight, 9, 0.5f, 1.2f, 1.8f));
		singletonPregnanciesOverWeightGoals.put(10, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 10, 0.6f, 1.3f, 2.0f));
		singletonPregnanciesOverWeightGoals.put(11, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 11, 0.7f, 1.4f, 2.2f));
		singletonPregnanciesOverWeightGoals.put(12, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 12, 0.7f, 1.6f, 2.4f));
		singletonPregnanciesOverWeightGoals.put(13, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 13, 0.8f, 1.7f, 2.6f));
		singletonPregnanciesOverWeightGoals.put(14, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 14, 1.0f, 2.0f, 2.9f));
		singletonPregnanciesOverWeightGoals.put(15, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 15, 1.4f, 2.3f, 3.3f));
		singletonPregnanciesOverWeightGoals.put(16, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 16, 1.5f, 2.5f, 3.6f));
		singletonPregnanciesOverWeightGoals.put(17, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 17, 1.7f, 2.8f, 3.9f));
		singletonPregnanciesOverWeightGoals.put(18, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 18, 1.9f, 3.1f, 4.2f));
		singletonPregnanciesOverWeightGoals.put(19, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 19, 2.2f, 3.4f, 4.6f));
		singletonPregnanciesOverWeightGoals.put(20, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 20, 2.4f, 3.7f, 4.9f));
		singletonPregnanciesOverWeightGoals.put(21, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 21, 2.6f, 3.9f, 5.2f));
		singletonPregnanciesOverWeightGoals.put(22, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 22, 2.9f, 4.2f, 5.6f));
		singletonPregnanciesOverWeightGoals.put(23, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 23, 3.1f, 4.5f, 5.9f));
		singletonPregnanciesOverWeightGoals.put(24, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 24, 3.3f, 4.8f, 6.2f));
		singletonPregnanciesOverWeightGoals.put(25, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 25, 3.6f, 5.1f, 6.6f));
		singletonPregnanciesOverWeightGoals.put(26, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 26, 3.8f, 5.3f, 6.9f));
		singletonPregnanciesOverWeightGoals.put(27, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 27, 4.0f, 5.6f, 7.2f));
		singletonPregnanciesOverWeightGoals.put(28, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 28, 4.2f, 5.9f, 7.5f));
		singletonPregnanciesOverWeightGoals.put(29, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 29, 4.5f, 6.2f, 7.9f));
		singletonPregnanciesOverWeightGoals.put(30, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 30, 4.7f, 6.5f, 8.2f));
		singletonPregnanciesOverWeightGoals.put(31, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 31, 4.9f, 6.7f, 8.5f));
		singletonPregnanciesOverWeightGoals.put(32, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 32, 5.7f, 7.0f, 8.9f));
		singletonPregnanciesOverWeightGoals.put(33, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 33, 5.4f, 7.3f, 9.2f));
		singletonPregnanciesOverWeightGoals.put(34, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 34, 5.6f, 7.6f, 9.5f));
		singletonPregnanciesOverWeightGoals.put(35, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 35, 5.9f, 7.9f, 9.9f));
		singletonPregnanciesOverWeightGoals.put(36, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 36, 6.1f, 8.1f,10.2f));
		singletonPregnanciesOverWeightGoals.put(37, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 37, 6.3f, 8.4f,10.5f));
		singletonPregnanciesOverWeightGoals.put(38, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 38, 6.5f, 8.7f,10.8f));
		singletonPregnanciesOverWeightGoals.put(39, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 39, 6.8f, 9.0f,11.2f));
		singletonPregnanciesOverWeightGoals.put(40, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 40, 7.0f, 9.3f,11.5f));
		
		// This is the singleton table for Obese and has the smallest figures of the singleton
		// tables. Week 40 gives 5.0, 7.0 and 9.0, against 18.0 as the third UnderWeight value.
		singletonPregnanciesObeseWeightGoals = new HashMap<Integer, PregnanciesGoal>();
		
		singletonPregnanciesObeseWeightGoals.put(1, new PregnanciesGoal(true,  WeightBMIRange.Obese, 1, 0.0f, 0.1f, 0.1f));
		singletonPregnanciesObeseWeightGoals.put(2, new PregnanciesGoal(true,  WeightBMIRange.Obese, 2, 0.1f, 0.2f, 0.3f));
		singletonPregnanciesObeseWeightGoals.put(3, new PregnanciesGoal(true,  WeightBMIRange.Obese, 3, 0.1f, 0.2f, 0.4f));
		singletonPregnanciesObeseWeightGoals.put(4, new PregnanciesGoal(true,  WeightBMIRange.Obese, 4, 0.1f, 0.3f, 0.5f));
		singletonPregnanciesObeseWeightGoals.put(5, new PregnanciesGoal(true,  WeightBMIRange.Obese, 5, 0.6f, 0.4f, 0.7f));
		singletonPregnanciesObeseWeightGoals.put(6, new PregnanciesGoal(true,  WeightBMIRange.Obese, 6, 0.2f, 0.5f, 0.8f));
		singletonPregnanciesObeseWeightGoals.put(7, new PregnanciesGoal(true,  WeightBMIRange.Obese, 7, 0.2f, 0.6f, 0.9f));
		singletonPregnanciesObeseWeightGoals.put(8, new PregnanciesGoal(true,  WeightBMIRange.Obese, 8, 0.23f, 0.7f, 1.1f));
		singletonPregnanciesObeseWeightGoals.put(9, new PregnanciesGoal(true,  WeightBMIRange.Obese, 9, 0.3f, 0.7f, 1.2f));
		singletonPregnanciesObeseWeightGoals.put(10, new PregnanciesGoal(true, WeightBMIRange.Obese, 10, 0.3f, 0.8f, 1.3f));
		singletonPregnanciesObeseWeightGoals.put(11, new PregnanciesGoal(true, WeightBMIRange.Obese, 11, 0.3f, 0.9f, 1.4f));
		singletonPregnanciesObeseWeightGoals.put(12, new PregnanciesGoal(true, WeightBMIRange.Obese, 12, 0.4f, 1.0f, 1.6f));
		singletonPregnanciesObeseWeightGoals.put(13, new PregnanciesGoal(true, WeightBMIRange.Obese, 13, 0.4f, 1.1f, 1.7f));
		singletonPregnanciesObeseWeightGoals.put(14, new PregnanciesGoal(true, WeightBMIRange.Obese, 14, 0.6f, 1.3f, 2.0f));
		singletonPregnanciesObeseWeightGoals.put(15, new PregnanciesGoal(true, WeightBMIRange.Obese, 15, 0.8f, 1.5f, 2.3f));
		singletonPregnanciesObeseWeightGoals.put(16, new PregnanciesGoal(true, WeightBMIRange.Obese, 16, 0.9f, 1.7f, 2.5f));
		singletonPregnanciesObeseWeightGoals.put(17, new PregnanciesGoal(true, WeightBMIRange.Obese, 17, 1.1f, 1.9f, 2.8f));
		singletonPregnanciesObeseWeightGoals.put(18, new PregnanciesGoal(true, WeightBMIRange.Obese, 18, 1.3f, 2.2f, 3.1f));
		singletonPregnanciesObeseWeightGoals.put(19, new PregnanciesGoal(true, WeightBMIRange.Obese, 19, 1.4f, 2.4f, 3.3f));
		singletonPregnanciesObeseWeightGoals.put(20, new PregnanciesGoal(true, WeightBMIRange.Obese, 20, 1.6f, 2.6f, 3.6f));
		singletonPregnanciesObeseWeightGoals.put(21, new PregnanciesGoal(true, WeightBMIRange.Obese, 21, 1.8f, 2.8f, 3.9f));
		singletonPregnanciesObeseWeightGoals.put(22, new PregnanciesGoal(true, WeightBMIRange.Obese, 22, 1.9f, 3.0f, 4.1f));
		singletonPregnanciesObeseWeightGoals.put(23, new PregnanciesGoal(true, WeightBMIRange.Obese, 23, 2.1f, 3.3f, 4.4f));
		singletonPregnanciesObeseWeightGoals.put(24, new PregnanciesGoal(true, WeightBMIRange.Obese, 24, 2.3f, 3.5f, 4.7f));
		singletonPregnanciesObeseWeightGoals.put(25, new PregnanciesGoal(true, WeightBMIRange.Obese, 25, 2.5f, 3.7f, 5.0f));
		singletonPregnanciesObeseWeightGoals.put(26, new PregnanciesGoal(true, WeightBMIRange.Obese, 26, 2.6f, 3.9f, 5.2f));
		singletonPregnanciesObeseWeightGoals.put(27, new PregnanciesGoal(true, WeightBMIRange.Obese, 27, 2.8f, 4.1f, 5.5f));
		singletonPregnanciesObeseWeightGoals.put(28, new PregnanciesGoal(true, WeightBMIRange.Obese, 28, 3.0f, 4.4f, 5.8f));
		singletonPregnanciesObeseWeightGoals.put(29, new PregnanciesGoal(true, WeightBMIRange.Obese, 29, 3.1f, 4.6f, 6.0f));
		singletonPregnanciesObeseWeightGoals.put(30, new PregnanciesGoal(true, WeightBMIRange.Obese, 30, 3.3f, 4.8f, 6.3f));
		// In weeks 31 to 39 the first value is written to two decimals. It steps evenly by 0.17
		// from 3.3 at week 30 to 5.0 at week 40: (5.0 - 3.3) / 10 = 0.17. For example, week 31 is
		// 3.47 and week 35 is 4.15.
		singletonPregnanciesObeseWeightGoals.put(31, new PregnanciesGoal(true, WeightBMIRange.Obese, 31, 3.47f, 5.0f, 6.6f));
		singletonPregnanciesObeseWeightGoals.put(32, new PregnanciesGoal(true, WeightBMIRange.Obese, 32, 3.64f, 5.2f, 6.8f));
		singletonPregnanciesObeseWeightGoals.put(33, new PregnanciesGoal(true, WeightBMIRange.Obese, 33, 3.81f, 5.5f, 7.1f));
		singletonPregnanciesObeseWeightGoals.put(34, new PregnanciesGoal(true, WeightBMIRange.Obese, 34, 3.98f, 5.7f, 7.4f));
		singletonPregnanciesObeseWeightGoals.put(35, new PregnanciesGoal(true, WeightBMIRange.Obese, 35, 4.15f, 5.9f, 7.7f));
		singletonPregnanciesObeseWeightGoals.put(36, new PregnanciesGoal(true, WeightBMIRange.Obese, 36, 4.32f, 6.1f, 7.9f));
		singletonPregnanciesObeseWeightGoals.put(37, new PregnanciesGoal(true, WeightBMIRange.Obese, 37, 4.49f, 6.3f, 8.2f));
		singletonPregnanciesObeseWeightGoals.put(38, new PregnanciesGoal(true, WeightBMIRange.Obese, 38, 4.66f, 6.6f, 8.5f));
		singletonPregnanciesObeseWeightGoals.put(39, new PregnanciesGoal(true, WeightBMIRange.Obese, 39, 4.83f, 6.8f, 8.7f));
		singletonPregnanciesObeseWeightGoals.put(40, new PregnanciesGoal(true, WeightBMIRange.Obese, 40, 5.0f, 7.0f, 9.0f));
		
		// Twin rows pass the same first argument and the same WeightBMIRange constants as the
		// singleton rows. A goal object alone therefore does not tell twin from singleton; only
		// the map it was taken from does.
		twinPregnanciesNormalWeightGoals = new HashMap<Integer, PregnanciesGoal>();
		
		// Twin figures are larger than singleton ones for the same range. NormalWeight week 40
		// gives 16.8, 20.7 and 24.5 here, against 11.5, 13.8 and 16.0 in the singleton table.
		twinPregnanciesNormalWeightGoals.put(1, new PregnanciesGoal(true,  WeightBMIRange.NormalWeight, 1, 0.1f, 0.3f, 0.4f));
		twinPregnanciesNormalWeightGoals.put(2, new PregnanciesGoal(true,  WeightBMIRange.NormalWeight, 2, 0.2f, 0.5f, 0.8f));
		twinPregnanciesNormalWeightGoals.put(3, new PregnanciesGoal(true,  WeightBMIRange.NormalWeight, 3, 0.3f, 0.8f, 1.2f));
		twinPregnanciesNormalWeightGoals.put(4, new PregnanciesGoal(true,  WeightBMIRange.NormalWeight, 4, 0.4f, 1.0f, 1.7f));
		twinPregnanciesNormalWeightGoals.put(5, new PregnanciesGoal(true,  WeightBMIRange.NormalWeight, 5, 0.5f, 1.3f, 2.1f));
		twinPregnanciesNormalWeightGoals.put(6, new PregnanciesGoal(true,  WeightBMIRange.NormalWeight, 6, 0.6f, 1.6f, 2.5f));
		twinPregnanciesNormalWeightGoals.put(7, new PregnanciesGoal(true,  WeightBMIRange.NormalWeight, 7, 0.8f, 1.8f, 2.9f));
		twinPregnanciesNormalWeightGoals.put(8, new PregnanciesGoal(true,  WeightBMIRange.NormalWeight, 8, 0.9f, 2.1f, 3.3f));
		twinPregnanciesNormalWeightGoals.put(9, new PregnanciesGoal(true,  WeightBMIRange.NormalWeight, 9, 1.0f, 2.4f, 3.7f));
		twinPregnanciesNormalWeightGoals.put(10, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 10, 1.1f, 2.6f, 4.2f));
		twinPregnanciesNormalWeightGoals.put(11, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 11, 1.2f, 2.9f, 4.6f));
		twinPregnanciesNormalWeightGoals.put(12, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 12, 1.3f, 3.1f, 5.0f));
		twinPregnanciesNormalWeightGoals.put(13, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 13, 1.4f, 3.4f, 5.4f));
		// As in the singleton tables, the step grows at week 14. The first value goes from 1.4 at
		// week 13 to 2.1 at week 14, after moving only 0.1 per week before.
		twinPregnanciesNormalWeightGoals.put(14, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 14, 2.1f, 4.2f, 6.2f));
		twinPregnanciesNormalWeightGoals.put(15, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 15, 2.7f, 4.9f, 7.1f));
		twinPregnanciesNormalWeightGoals.put(16, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 16, 3.4f, 5.7f, 7.9f));
		twinPregnanciesNormalWeightGoals.put(17, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 17, 4.0f, 6.4f, 8.8f));
		twinPregnanciesNormalWeightGoals.put(18, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 18, 4.7f, 7.2f, 9.6f));
		twinPregnanciesNormalWeightGoals.put(19, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 19, 5.4f, 7.9f,10.4f));
		twinPregnanciesNormalWeightGoals.put(20, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 20, 6.0f, 8.7f,11.3f));
		twinPregnanciesNormalWeightGoals.put(21, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 21, 6.7f, 9.4f,12.2f));
		twinPregnanciesNormalWeightGoals.put(22, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 22, 7.4f,10.2f,13.0f));
		twinPregnanciesNormalWeightGoals.put(23, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 23, 8.0f,10.9f,13.9f));
		twinPregnanciesNormalWeightGoals.put(24, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 24, 8.7f,11.7f,14.7f));
		twinPregnanciesNormalWeightGoals.put(25, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 25, 9.3f,12.4f,15.6f));
		twinPregnanciesNormalWeightGoals.put(26, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 26,10.0f,13.2f,16.4f));
		twinPregnanciesNormalWeightGoals.put(27, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 27,10.5f,13.7f,17.0f));
		twinPregnanciesNormalWeightGoals.put(28, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 28,11.0f,14.3f,17.6f));
		twinPregnanciesNormalWeightGoals.put(29, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 29,11.5f,14.8f,18.1f));
		twinPregnanciesNormalWeightGoals.put(30, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 30,11.9f,15.3f,18.7f));
		twinPregnanciesNormalWeightGoals.put(31, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 31,12.4f,15.9f,19.3f));
		twinPregnanciesNormalWeightGoals.put(32, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 32,12.9f,16.4f,19.9f));
		twinPregnanciesNormalWeightGoals.put(33, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 33,13.4f,16.9f,20.5f));
		twinPregnanciesNormalWeightGoals.put(34, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 34,13.9f,17.5f,21.0f));
		twinPregnanciesNormalWeightGoals.put(35, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 35,14.4f,18.0f,21.6f));
		twinPregnanciesNormalWeightGoals.put(36, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 36,14.9f,18.5f,22.2f));
		twinPregnanciesNormalWeightGoals.put(37, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 37,15.3f,19.1f,22.8f));
		twinPregnanciesNormalWeightGoals.put(38, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 38,15.8f,19.6f,23.3f));
		twinPregnanciesNormalWeightGoals.put(39, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 39,16.3f,20.1f,23.9f));
		twinPregnanciesNormalWeightGoals.put(40, new PregnanciesGoal(true, WeightBMIRange.NormalWeight, 40,16.8f,20.7f,24.5f));
		
		// This is the twin table for OverWeight. Its first value stays at 0.0 for weeks 1 and 2,
		// so a lower bound of zero gain is valid input here.
		twinPregnanciesOverWeightGoals = new HashMap<Integer, PregnanciesGoal>();
		
		twinPregnanciesOverWeightGoals.put(1, new PregnanciesGoal(true,  WeightBMIRange.OverWeight, 1, 0.0f, 0.2f, 0.3f));
		twinPregnanciesOverWeightGoals.put(2, new PregnanciesGoal(true,  WeightBMIRange.OverWeight, 2, 0.0f, 0.4f, 0.7f));
		twinPregnanciesOverWeightGoals.put(3, new PregnanciesGoal(true,  WeightBMIRange.OverWeight, 3, 0.1f, 0.5f, 1.0f));
		twinPregnanciesOverWeightGoals.put(4, new PregnanciesGoal(true,  WeightBMIRange.OverWeight, 4, 0.1f, 0.7f, 1.3f));
		twinPregnanciesOverWeightGoals.put(5, new PregnanciesGoal(true,  WeightBMIRange.OverWeight, 5, 0.1f, 0.9f, 1.7f));
		twinPregnanciesOverWeightGoals.put(6, new PregnanciesGoal(true,  WeightBMIRange.OverWeight, 6, 0.1f, 1.1f, 2.0f));
		twinPregnanciesOverWeightGoals.put(7, new PregnanciesGoal(true,  WeightBMIRange.OverWeight, 7, 0.2f, 1.2f, 2.3f));
		twinPregnanciesOverWeightGoals.put(8, new PregnanciesGoal(true,  WeightBMIRange.OverWeight, 8, 0.2f, 1.4f, 2.6f));
		twinPregnanciesOverWeightGoals.put(9, new PregnanciesGoal(true,  WeightBMIRange.OverWeight, 9, 0.2f, 1.6f, 3.0f));
		twinPregnanciesOverWeightGoals.put(10, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 10, 0.2f, 1.8f, 3.3f));
		twinPregnanciesOverWeightGoals.put(11, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 11, 0.3f, 1.9f, 3.6f));
		twinPregnanciesOverWeightGoals.put(12, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 12, 0.3f, 2.1f, 4.0f));
		twinPregnanciesOverWeightGoals.put(13, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 13, 0.3f, 2.3f, 4.3f));
		// The first value jumps from 0.3 at week 13 to 0.9 at week 14, the same change in pace
		// seen in the other tables.
		twinPregnanciesOverWeightGoals.put(14, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 14, 0.9f, 3.0f, 5.1f));
		twinPregnanciesOverWeightGoals.put(15, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 15, 1.4f, 3.6f, 5.8f));
		twinPregnanciesOverWeightGoals.put(16, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 16, 2.0f, 4.3f, 6.6f));
		twinPregnanciesOverWeightGoals.put(17, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 17, 2.6f, 4.9f, 7.3f));
		twinPregnanciesOverWeightGoals.put(18, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 18, 3.1f, 5.6f, 8.1f));
		twinPregnanciesOverWeightGoals.put(19, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 19, 3.7f, 6.3f, 8.8f));
		twinPregnanciesOverWeightGoals.put(20, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 20, 4.3f, 6.9f, 9.6f));
		twinPregnanciesOverWeightGoals.put(21, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 21, 4.9f, 7.6f,10.3f));
		twinPregnanciesOverWeightGoals.put(22, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 22, 5.4f, 8.3f,11.1f));
		twinPregnanciesOverWeightGoals.put(23, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 23, 6.0f, 8.9f,11.8f));
		twinPregnanciesOverWeightGoals.put(24, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 24, 6.6f, 9.6f,12.6f));
		twinPregnanciesOverWeightGoals.put(25, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 25, 7.1f,10.2f,13.3f));
		twinPregnanciesOverWeightGoals.put(26, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 26, 7.7f,10.9f,14.1f));
		twinPregnanciesOverWeightGoals.put(27, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 27, 8.2f,11.4f,14.7f));
		twinPregnanciesOverWeightGoals.put(28, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 28, 8.6f,12.0f,15.3f));
		twinPregnanciesOverWeightGoals.put(29, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 29, 9.1f,12.5f,15.9f));
		twinPregnanciesOverWeightGoals.put(30, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 30, 9.5f,13.0f,16.6f));
		twinPregnanciesOverWeightGoals.put(31, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 31,10.0f,13.6f,17.2f));
		twinPregnanciesOverWeightGoals.put(32, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 32,10.4f,14.1f,17.8f));
		twinPregnanciesOverWeightGoals.put(33, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 33,10.9f,14.7f,18.4f));
		twinPregnanciesOverWeightGoals.put(34, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 34,11.4f,15.2f,19.0f));
		twinPregnanciesOverWeightGoals.put(35, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 35,11.8f,15.7f,19.6f));
		twinPregnanciesOverWeightGoals.put(36, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 36,12.3f,16.3f,20.2f));
		twinPregnanciesOverWeightGoals.put(37, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 37,12.7f,16.8f,20.9f));
		twinPregnanciesOverWeightGoals.put(38, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 38,13.2f,17.3f,21.5f));
		twinPregnanciesOverWeightGoals.put(39, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 39,13.6f,17.9f,22.1f));
		twinPregnanciesOverWeightGoals.put(40, new PregnanciesGoal(true, WeightBMIRange.OverWeight, 40,14.1f,18.4f,22.7f));
		
		// This is the twin table for Obese. Week 40 gives 11.4, 15.3 and 19.1, lower than the twin
		// NormalWeight and OverWeight figures for that week.
		twinPregnanciesObeseWeightGoals = new HashMap<Integer, PregnanciesGoal>();
		
		twinPregnanciesObeseWeightGoals.put(1, new PregnanciesGoal(true,  WeightBMIRange.Obese, 1, 0.1f, 0.2f, 0.3f));
		twinPregnanciesObeseWeightGoals.put(2, new PregnanciesGoal(true,  WeightBMIRange.Obese, 2, 0.1f, 0.4f, 0.6f));
		twinPregnanciesObeseWeightGoals.put(3, new PregnanciesGoal(true,  WeightBMIRange.Obese, 3, 0.2f, 0.5f, 0.9f));
		twinPregnanciesObeseWeightGoals.put(4, new PregnanciesGoal(true,  WeightBMIRange.Obese, 4, 0.3f, 0.7f, 1.2f));
		twinPregnanciesObeseWeightGoals.put(5, new PregnanciesGoal(true,  WeightBMIRange.Obese, 5, 0.3f, 0.9f, 1.5f));
		twinPregnanciesObeseWeightGoals.put(6, new PregnanciesGoal(true,  WeightBMIRange.Obese, 6, 0.4f, 1.1f, 1.8f));
		twinPregnanciesObeseWeightGoals.put(7, new PregnanciesGoal(true,  WeightBMIRange.Obese, 7, 0.5f, 1.3f, 2.0f));
		twinPregnanciesObeseWeightGoals.put(8, new PregnanciesGoal(true,  WeightBMIRange.Obese, 8, 0.6f, 1.4f, 2.3f));
		twinPregnanciesObeseWeightGoals.put(9, new PregnanciesGoal(true,  WeightBMIRange.Obese, 9, 0.6f, 1.6f, 2.6f));
		twinPregnanciesObeseWeightGoals.put(10, new PregnanciesGoal(true, WeightBMIRange.Obese, 10, 0.7f, 1.8f, 2.9f));
		twinPregnanciesObeseWeightGoals.put(11, new PregnanciesGoal(true, WeightBMIRange.Obese, 11, 0.8f, 2.0f, 3.2f));
		twinPregnanciesObeseWeightGoals.put(12, new PregnanciesGoal(true, WeightBMIRange.Obese, 12, 0.8f, 2.2f, 3.5f));
		twinPregnanciesObeseWeightGoals.put(13, new PregnanciesGoal(true, WeightBMIRange.Obese, 13, 0.9f, 2.4f, 3.8f));
		// From week 14 the third value grows by about 0.6 per week, starting at 4.4 and reaching
		// 19.1 at week 40.
		twinPregnanciesObeseWeightGoals.put(14, new PregnanciesGoal(true, WeightBMIRange.Obese, 14, 1.2f, 2.8f, 4.4f));
		twinPregnanciesObeseWeightGoals.put(15, new PregnanciesGoal(true, WeightBMIRange.Obese, 15, 1.5f, 3.2f, 5.0f));
		twinPregnanciesObeseWeightGoals.put(16, new PregnanciesGoal(true, WeightBMIRange.Obese, 16, 1.8f, 3.7f, 5.6f));
		twinPregnanciesObeseWeightGoals.put(17, new PregnanciesGoal(true, WeightBMIRange.Obese, 17, 2.1f, 4.1f, 6.1f));
		twinPregnanciesObeseWeightGoals.put(18, new PregnanciesGoal(true, WeightBMIRange.Obese, 18, 2.4f, 4.6f, 6.7f));
		twinPregnanciesObeseWeightGoals.put(19, new PregnanciesGoal(true, WeightBMIRange.Obese, 19, 2.7f, 5.0f, 7.3f));
		twinPregnanciesObeseWeightGoals.put(20, new PregnanciesGoal(true, WeightBMIRange.Obese, 20, 3.1f, 5.5f, 7.9f));
		twinPregnanciesObeseWeightGoals.put(21, new PregnanciesGoal(true, WeightBMIRange.Obese, 21, 3.4f, 5.9f, 8.5f));
		// The missing space before 9.1 has no effect; the literal is read the same as in the other
		// rows.
		twinPregnanciesObeseWeightGoals.put(22, new PregnanciesGoal(true, WeightBMIRange.Obese, 22, 3.7f, 6.4f,9.1f));
		twinPregnanciesObeseWeightGoals.put(23, new PregnanciesGoal(true, WeightBMIRange.Obese, 23, 4.0f, 6.8f,9.6f));
		twinPregnanciesObeseWeightGoals.put(24, new PregnanciesGoal(true, WeightBMIRange.Obese, 24, 4.3f, 7.3f,10.2f));
		twinPregnanciesObeseWeightGoals.put(25, new PregnanciesGoal(true, WeightBMIRange.Obese, 25, 4.6f, 7.7f,10.8f));
		twinPregnanciesObeseWeightGoals.put(26, new PregnanciesGoal(true, WeightBMIRange.Obese, 26, 4.9f, 8.2f,11.4f));
		twinPregnanciesObeseWeightGoals.put(27, new PregnanciesGoal(true, WeightBMIRange.Obese, 27, 5.4f, 8.7f,12.0f));
		twinPregnanciesObeseWeightGoals.put(28, new PregnanciesGoal(true, WeightBMIRange.Obese, 28, 5.8f, 9.2f,12.5f));
		twinPregnanciesObeseWeightGoals.put(29, new PregnanciesGoal(true, WeightBMIRange.Obese, 29, 6.3f, 9.7f,13.1f));
		twinPregnanciesObeseWeightGoals.put(30, new PregnanciesGoal(true, WeightBMIRange.Obese, 30, 6.8f,10.2f,13.6f));
		twinPregnanciesObeseWeightGoals.put(31, new PregnanciesGoal(true, WeightBMIRange.Obese, 31, 7.2f,10.7f,14.2f));
		twinPregnanciesObeseWeightGoals.put(32, new PregnanciesGoal(true, WeightBMIRange.Obese, 32, 7.7f,11.2f,14.7f));
		twinPregnanciesObeseWeightGoals.put(33, new PregnanciesGoal(true, WeightBMIRange.Obese, 33, 8.2f,11.7f,15.3f));
		twinPregnanciesObeseWeightGoals.put(34, new PregnanciesGoal(true, WeightBMIRange.Obese, 34, 8.6f,12.2f,15.8f));
		twinPregnanciesObeseWeightGoals.put(35, new PregnanciesGoal(true, WeightBMIRange.Obese, 35, 9.1f,12.7f,16.4f));
		twinPregnanciesObeseWeightGoals.put(36, new PregnanciesGoal(true, WeightBMIRange.Obese, 36, 9.5f,13.2f,16.9f));
		twinPregnanciesObeseWeightGoals.put(37, new PregnanciesGoal(true, WeightBMIRange.Obese, 37,10.0f,13.7f,17.5f));
		twinPregnanciesObeseWeightGoals.put(38, new PregnanciesGoal(true, WeightBMIRange.Obese, 38,10.5f,14.2f,18.0f));
		twinPregnanciesObeseWeightGoals.put(39, new PregnanciesGoal(true, WeightBMIRange.Obese, 39,10.9f,14.7f,18.6f));
		twinPregnanciesObeseWeightGoals.put(40, new PregnanciesGoal(true, WeightBMIRange.Obese, 40,11.4f,15.3f,19.1f));
		
	}	

	/**
	 * BMI ranges used to choose the goal table.
	 */
	public enum WeightBMIRange
	{
		/**
		 * The outer bounds -9999.99 and 99999.99 stand for open ends, so any realistic BMI falls
		 * under some constant. Adjacent ranges do not share a bound: UnderWeight ends at 18.49 and
		 * NormalWeight starts at 18.50. A BMI such as 18.495 lies in neither when compared against
		 * both ends, so it has to be rounded to two decimals before matching. The same applies at
		 * 24.99/25.00 and 29.99/30.00.
		 */
		UnderWeight(-9999.99f, 18.49f), NormalWeight(18.50f, 24.99f), OverWeight(25.00f, 29.99f), Obese(30.00f, 99999.99f);
		
		/**
		 * This holds the lower BMI bound passed to the constructor, not a body weight.
		 */
		float minWeight;
		
		/**
		 * This holds the upper BMI bound passed to the constructor, not a body weight.
		 */
		float maxWeight;
		/**
		 * The first argument is the lower bound and the second the upper. Swapping them in a
		 * constant would give a range that a min-to-max check can never match.
		 */
		WeightBMIRange(float minBMI, float maxBMI)
		{
			maxWeight = maxBMI;
			minWeight = minBMI;
		}
		
		/**
		 * This returns the upper BMI bound as declared, for example 24.99 for NormalWeight. The
		 * bound is inclusive only if the caller compares with <=.
		 */
		public float getMaxWeight()
		{
			return maxWeight;
		}
		
		/**
		 * This returns the lower BMI bound as declared, for example 18.50 for NormalWeight. For
		 * UnderWeight it is the -9999.99 open-end value.
		 */
		public float getMinWeight()
		{
			return minWeight;
		}

	}
}
