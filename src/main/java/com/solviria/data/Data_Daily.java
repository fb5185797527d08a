/*
 * Holds one day's totals from a device (date, distance, steps, calories, sleep times and active
 * time), plus a database key, a device id and per-minute entries that are attached after
 * construction.
 */
package com.solviria.data;

import java.util.ArrayList;

public class Data_Daily {

	
	private int ActiveTime;
	private int DeepSleepTime;
	private int LightSleepTime;
	private int WakeUpTime;
	private int Step ;              
	private int Distance ;
	private int Calories ;
	/**
	 * Stays 0 until SetPrimaryKey is called.
	 */
	private int PrimaryKey ; 
	private String Date ;
	
	private String Device_ID ;
	/**
	 * Null until SetSecondData is called; the list is stored as given.
	 */
	private ArrayList<Data_Fourbyte> SecondData ;
	
	/**
	 * Arguments come in the order date, distance, steps, calories, deep sleep, light sleep,
	 * wake-up, active. Decode_Daily passes zeros for the three sleep values and gives active time
	 * in minutes.
	 */
	public Data_Daily(String Da ,int Dis , int S , int C ,int D_S,int L_S,int W,int A)
	{
	  Date=Da ;
	  Distance =Dis ;
	  Step=S ;
	  Calories=C ;
	  DeepSleepTime=D_S ;
	  LightSleepTime=L_S ;
	  WakeUpTime=W ;
	  ActiveTime=A ;
	  
	}
	public void SetPrimaryKey(int PK)
	{
		PrimaryKey=PK ;
	}
	public void SetSecondData(ArrayList<Data_Fourbyte> A )
	{
		SecondData=A ;
	}
	public int getActiveTime()
	{
		return ActiveTime ;
	}
	public int getCalories()
	{
		return Calories ;
	}
	public String getDate()
	{
	  return Date ;	
	}
	
	public int getDeepSleepTime()
	{
		return DeepSleepTime ;
		
	}
	public String getDeviceID()
	{
		return Device_ID ;
	}
	public int getDistance()
	{
		return Distance ;
	}
	
	public int getLightSleepTime()
	{
		return LightSleepTime ;
	}
	
	public int getPrimaryKey()
	{
		return PrimaryKey ;
	}
	
	public ArrayList<Data_Fourbyte> getSecondData()
	{
		return SecondData ;
	}
	public int getStep()
	{
		return Step ;
	}
	public int getWakeUpTime()
	{
		return WakeUpTime ;
	}
	public void setDate(String Da)
	{
		Date =Da ;
	}
	public void setDeviceID(String ID)
	{
		Device_ID =ID ;
	}
	
	
	
}
