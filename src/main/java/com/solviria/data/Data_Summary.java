/*
 * Snapshot of a device's record storage: the number of resets, the totals and write pointers of
 * its daily, session and minute stores, and the date and time of the latest record. A UUID and a
 * version string are set separately after construction.
 */
package com.solviria.data;

public class Data_Summary {

	
	private String Latest_Date;
	private String Latest_Time ;
    private int ResetTimes ;
    private int Total_daily ;            //有效天數
    private int Total_session ;          //四byte 筆數
    private int Total_minute ;	        //一分鐘 記錄筆數
    private int Pointer_daily ;         //目前正在寫入 四byte記錄中天數的索引index
    private int Pointer_session ;       //目前正在寫入 四byte記錄中資料分段的索引index
    private int Pointer_minute ;        //四byte記錄中 目前正在寫入的分鐘index
    private int Compare_Date ;
    
    private int Compare_Month ;
    private int Compare_Year  ;

    private String UUID ;
    private String VersionNumber ;
    
    /**
     * Parameters come in the order reset count, three totals, three pointers, then time before
     * date, which is the reverse of how the last two fields are declared.
     */
    public Data_Summary(int R,int TD,int TS,int TM,int PD , int PS , int PM , String Time , String Date)
    {
    	this.ResetTimes=R ;
    	this.Total_daily=TD ;
    	this.Total_session=TS ;
    	this.Total_minute=TM ;
    	this.Pointer_daily=PD ;
    	this.Pointer_session=PS ;
    	this.Pointer_minute=PM ;
    	this.Latest_Time=Time ;
    	this.Latest_Date=Date ;
  
    }
    
    public String getLatestDate()
    {
    	return Latest_Date ;
    }
    public String getLatestTime()
    {
    	return Latest_Time ;
    }
    public int getPointerDaily()
    {
    	return Pointer_daily ;
    }
    public int getPointerMinute()
    {
    	return Pointer_minute ;
    }
    public int getPointerSession()
    {
    	return Pointer_session ;
    }
    public int getResetTimes()
    {
    	return ResetTimes ;
    }
    public int getTotalDaily()
    {
    	return Total_daily ;
    }
    public int getTotalMinute()
    {
    	return Total_minute ;
    }
    public int getTotalSession()
    {
    	return Total_session ;
    }
    public String getUUID()
    {
    	return UUID ;
    }
    
    /**
     * After construction only the latest date and time, the minute pointer, the UUID and the
     * version can change; the counts and the daily and session pointers keep their constructed
     * values.
     */
    public void setLatesDate(String array)
    {
    	this.Latest_Date=array ;
    }
    public void setLatestTime(String array)
    {
    	this.Latest_Time=array ;
    }
    public void setPointerMinute(int array)
    {
    	this.Pointer_minute=array ;
    }
    public void setUUID(String array)
    {
    	this.UUID =array ;
    }
    public void setVersion(String Ver)
    {
    	this.VersionNumber  =Ver;
    }
   
    
    
	
}
