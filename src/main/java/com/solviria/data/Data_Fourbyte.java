/*
 * One minute of activity decoded by Decode_Fourbyte: a sleep, calories-only or step-and-distance
 * entry, with sleep and active flags, a start-of-day marker and a start time filled in later.
 */
package com.solviria.data;

public class Data_Fourbyte {
	

	private int Type ;                //type=0 => Sleep or Step and Distance  type=1 => only Calories
	private int Distance ;
	private int Calories ;
	/**
	 * Holds the sleep stage for sleep entries and the move count for step entries; calories-only
	 * entries keep 0 here and carry their value in Calories.
	 */
	private int Step_or_Move ;
	private boolean SleepStatus ;
	private boolean ActiveStatus;
    private boolean FirstTimeOfDay=false ;
    /**
     * Epoch milliseconds from Calendar.getTimeInMillis; stays 0 until Decode_Fourbyte stamps it.
     */
    private long StartTime ;
	
	private String Device_ID ;
	
	
	public Data_Fourbyte(int Type ,int Distance ,int Step_or_Move ,int Calories ,boolean SleepStatus ,boolean ActiveStatus)
	{
		this.Type=Type ;
		this.Distance=Distance ;
		this.Step_or_Move=Step_or_Move ;
		this.Calories=Calories ;
		this.SleepStatus=SleepStatus ;
		this.ActiveStatus=ActiveStatus ;
	}

	public boolean getActiveStatus()
	{
	  return ActiveStatus ;	
	}
	public int getCalories()
	{
		return Calories ;
	}
	
	public String getDeviceID()
	{
	  return 	Device_ID ;
	}
	
	public int getDistance()
	{
		return Distance ;
	}
    
	public boolean getFirstTimeOfDay()
	{
		return FirstTimeOfDay ;
	}
	
	
	public boolean getSleepStatus()
	{
	    return SleepStatus ;	
	}
	public long getStartTime()
	{
		return StartTime ;
	}
	
	public int getStep_or_Move()
	{
		return Step_or_Move ;
	}
	
	public int getType()
	{
		return Type ;
	}
	public void setDeviceID(String ID)
	{
		Device_ID=ID ;
	}
	
	public void setFirstTimeOfDay(boolean A)
	{
	    FirstTimeOfDay=A ;	
	}
	
	public void setStartTime(long A)
	{
		StartTime=A ;
	}
	
	
	
}
