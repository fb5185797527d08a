/*
 * Expands lists of four-byte minute records into Data_Fourbyte entries, then stamps each entry
 * with a start time, counting backwards one minute per entry from the newest. DataProcess decodes
 * one record at a time; for a repeat record it copies the last entry already in TransData, so
 * records must be fed in order. decode anchors the newest entry at the given time. decodeReset
 * instead splits the entries into blocks using the minute pointers of reset rows and anchors each
 * block just before its reset time.
 */
package com.solviria.decode;

import android.content.Context;
import android.util.Log;

import com.solviria.data.Data_Fourbyte;
import com.solviria.data.DatabaseHandler;
import com.solviria.ulity.BitOperation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Decode_Fourbyte {
	
    private final static Logger log = LoggerFactory.getLogger(Decode_Fourbyte.class);

	/**
	 * Shared between the decode methods and DataProcess: repeat records copy its last entry, so it
	 * must already hold the earlier records.
	 */
	private ArrayList<Data_Fourbyte> TransData ;
	private ArrayList<byte[]> Rawdata ;
	private DatabaseHandler db ;
	
	public Decode_Fourbyte(ArrayList<byte[]> A)
	{
	Rawdata=A ;
	}

	
	public ArrayList<Data_Fourbyte> decodeReset(ArrayList<HashMap<String, Object>> A2 , Calendar C_ForLimitDate ,Context context,boolean use_Daily,boolean isGTSS_RAWDATA4BYTE_InitTime1){
		
		Calendar calendar_limit = Calendar.getInstance() ;
	    SimpleDateFormat sdf_limit=new SimpleDateFormat("yy-MM-dd HH:mm:ss");   //資料寫入至Database的 換算分鐘時間
	    // C_ForLimitDate later serves as the running clock itself, so the caller's Calendar is
	    // moved back as entries are stamped.
	    C_ForLimitDate.set(Calendar.SECOND,0) ;
	    C_ForLimitDate.set(Calendar.MILLISECOND,0) ;   //毫秒設 0 
	    
		TransData = new ArrayList<Data_Fourbyte>();
		
		for (int i = 0 ; i<Rawdata.size() ; i++)
		{
			// Each chunk's length must be a multiple of 4, or the last slice reads past the end
			// and throws.
			for (int j = 0 ; j<Rawdata.get(i).length ; j+=4)   //要拆開 每四byte
			{
			
				byte[] PartOfRawData= new byte[4] ;
				
				for (int k =0 ; k<4 ; k++) PartOfRawData[k]=Rawdata.get(i)[k+j];
				
				//各個data class的type
                //type=0 => Sleep or Step and Distance      type=1 => only Calories
				ArrayList<Data_Fourbyte> Pointer = new ArrayList<Data_Fourbyte>() ;  // 處理後的資料紀錄暫存區
				
				Pointer =DataProcess(PartOfRawData) ;

				for (int l = 0 ; l <Pointer.size() ; l++) TransData.add(Pointer.get(l));
				
			}
			// Stops after chunk index 10080, the number of minutes in a week, so at most 10081
			// chunks are expanded.
			if (i>60*24*7) break ;
		}
	    //---------------------------------------------------------------------------------------------------------------
		int total_data=TransData.size()-1 ;

		for (int h=0 ;h<A2.size() ;h++)
		{
			// Rows whose reset date contains "14-01-01" are removed; h steps back so the row that
			// shifts into the gap is still checked.
			if(((String) A2.get(h).get("Data_Reset_Date")).contains("14-01-01"))
			{
				A2.remove(h);
				h--;
			}
		}

		Calendar calendar = C_ForLimitDate ;
	    
	    //------------------------------------------------------------------------------------------------------------------
		for(int i=A2.size()-1 ; i>=1 ; i--)
		{ 
			
			int Progress=0 ;
			// Progress counts the entries in this row's block: all of them when at most two rows
			// remain, otherwise the pointer gap with wrap-around at 10080. A previous pointer of
			// 10000 and a current one of 50 give 50 + 80 = 130.
			if (A2.size()<=2) Progress=TransData.size() ;
			else{
			if ((int)A2.get(i).get("Data_Reset_Minute_Pointer")>=(int)A2.get(i-1).get("Data_Reset_Minute_Pointer"))
			Progress=(int)A2.get(i).get("Data_Reset_Minute_Pointer")-(int)A2.get(i-1).get("Data_Reset_Minute_Pointer") ;
			else Progress=(int)A2.get(i).get("Data_Reset_Minute_Pointer")+(60*24*7-(int)A2.get(i-1).get("Data_Reset_Minute_Pointer")) ;
			}
			
			Log.d("DebugMessage","Check Reset Time Date: "+A2.get(i).get("Data_Reset_Minute_Pointer")+"   "+A2.get(i).get("Data_Reset_Date")+" "+A2.get(i).get("Data_Reset_Time")+"  "+Progress) ;
			try {
			    // The block's newest entry is stamped one minute before the reset time; if parsing
			    // fails, the clock keeps its value from the previous block or from the caller.
			    String day =  A2.get(i).get("Data_Reset_Date")+" "+A2.get(i).get("Data_Reset_Time");
			    calendar.setTime(sdf_limit.parse(day));
			    calendar.add(Calendar.MINUTE,-1) ;
			}catch(Exception e)
			{
				
			}
			SimpleDateFormat mformat = new SimpleDateFormat("yyyy-MM-dd HH:mm");   //資料寫入至Database的 換算分鐘時間
			Calendar check_calendar = Calendar.getInstance();
			
			for (int j=0 ; j<Progress  ; j++)
			{
				   if ( (total_data-j)<0) break ;
				    
				   // A day-start entry moves the clock to 00:01 of the same calendar day before it
				   // is stamped.
				   if (TransData.get(total_data-j).getFirstTimeOfDay())  //遇到一天的開頭要設定為00:01
				   {
				   Log.d("DebugMessage","Day Start! "+j) ;
				   calendar.set(Calendar.HOUR_OF_DAY,0);
				   calendar.set(Calendar.MINUTE,1);
				   }
				   
				   TransData.get(total_data-j).setStartTime(calendar.getTimeInMillis());
				   
				   check_calendar.setTimeInMillis(calendar.getTimeInMillis());
				   
				   // With the flag set the clock stops stepping back at 00:02, so further entries
				   // share 00:02 until a day-start entry resets the clock to 00:01.
				   if (isGTSS_RAWDATA4BYTE_InitTime1==true)
				   {
					   if (!(calendar.get(Calendar.HOUR_OF_DAY)==0 && calendar.get(Calendar.MINUTE)==2))
						   calendar.add(Calendar.MINUTE,-1) ;

				   }else{
                        calendar.add(Calendar.MINUTE,-1) ;
				   }

			}		
			 total_data-=Progress ;
		}
		//-----------------------------------------------------------------------------------------------------------------
		
		Log.d("DebugMessage","check stacksize "+TransData.size()) ;
   		  
		return TransData ;
	}	
	
	public ArrayList<Data_Fourbyte> decode(Calendar C_ForLimitDate) throws Exception
	{
		Calendar calendar_limit = Calendar.getInstance() ;
	    SimpleDateFormat sdf_limit=new SimpleDateFormat("yy-MM-dd HH:mm:ss");   //資料寫入至Database的 換算分鐘時間
	    C_ForLimitDate.set(Calendar.SECOND,0) ;
	    C_ForLimitDate.set(Calendar.MILLISECOND,0) ;   //毫秒設 0 
	    
		TransData = new ArrayList<Data_Fourbyte>();
		
		for (int i = 0 ; i<Rawdata.size() ; i++)
		{
			for (int j = 0 ; j<Rawdata.get(i).length ; j+=4)
			{
			
				byte[] PartOfRawData= new byte[4] ;
				
				for (int k =0 ; k<4 ; k++) PartOfRawData[k]=Rawdata.get(i)[k+j];
				
				//各個data class的type
			    //type=0 => Sleep or Step and Distance      type=1 => only Calories
				ArrayList<Data_Fourbyte> Pointer = new ArrayList<Data_Fourbyte>() ;
				
				Pointer =DataProcess(PartOfRawData) ;

				for (int l = 0 ; l <Pointer.size() ; l++) TransData.add(Pointer.get(l));
				
			}
		}
		//--------------------------------------------------------------------------
        SimpleDateFormat sdf=new SimpleDateFormat("yy-MM-dd HH:mm:ss");   //資料寫入至Database的 換算分鐘時間
	    Calendar calendar = C_ForLimitDate;
		// The newest entry gets C_ForLimitDate with seconds zeroed, and each older entry one
		// minute less, by moving the caller's own Calendar.
		for (int  i=TransData.size()-1 ; i>=0 ;i--)
		{
			TransData.get(i).setStartTime(calendar.getTimeInMillis());
			
			calendar.add(Calendar.MINUTE,-1) ;

		}
		//--------------------------------------------------------------------------
		
		
		return TransData;
		
	}
	
	
	/**
	 * Decodes one four-byte record into none, one or many entries, depending on flag bits read
	 * through BitOperation.
	 */
	private ArrayList<Data_Fourbyte> DataProcess(byte[] Data)
	{
		ArrayList<Data_Fourbyte> PackData =new ArrayList<Data_Fourbyte> ();
		String Check_Repeat=BitOperation.CheckBit(Data[0],0);
		
		// Repeat record: the count from CheckBit(Data,31,1) gives that many identical copies of
		// the newest TransData entry. A count of 10080 or more gives none, and the copies carry no
		// day-start flag or start time.
		if (Check_Repeat.equals("1"))
		{
		  int Repeat_Time =BitOperation.BitToInteger(BitOperation.CheckBit(Data,31,1)) ;
		  ArrayList<Data_Fourbyte> Repeats= new ArrayList<Data_Fourbyte>() ;
		  
		  Log.d("DebugMessage","Check Repeat: "+Repeat_Time) ;
		  
		  if (Repeat_Time>60*24*7) return Repeats ;
		  for (int i=0 ; i<Repeat_Time ;i++)
		  {
			  if(Repeat_Time<10080){
		    Repeats.add(new Data_Fourbyte(TransData.get(TransData.size()-1).getType(),TransData.get(TransData.size()-1).getDistance(),TransData.get(TransData.size()-1).getStep_or_Move(),
		    		TransData.get(TransData.size()-1).getCalories(),TransData.get(TransData.size()-1).getSleepStatus(),TransData.get(TransData.size()-1).getActiveStatus()));
			  }
		  }
		  return Repeats ;
		}
		else
		{
			Log.d("DebugMessage","Check Repeat: "+1) ;
		}
		
		
	  // A set sleep flag takes precedence over the type bits; sleep entries are stored as type 0,
	  // with the stage in Step_or_Move and active false.
	  boolean Sleep_Status =BitOperation.CheckBit(Data[2],0).equals("1")?true:false ;
	  boolean Active_Status =BitOperation.CheckBit(Data[1],7).equals("1")?true:false ;
	  
	  Data_Fourbyte D =null ;
	  
	  if (Sleep_Status==true)
	  {
	
		  int Day_Start=BitOperation.BitToInteger(BitOperation.CheckBit(Data,15)) ;
		  int Calories=BitOperation.BitToInteger(BitOperation.CheckBit(Data,14,3)) ;
		  int Stage=BitOperation.BitToInteger(BitOperation.CheckBit(Data, 31, 23)) ;
		  
		  D = new Data_Fourbyte(0,0,Stage,Calories,Sleep_Status,false);
		  D.setFirstTimeOfDay((Day_Start==1)?true:false) ;
		  PackData.add(D);
		  return  PackData ;
	  }
	  
	  int Type =BitOperation.BitToInteger(BitOperation.CheckBit(Data,1,1)) ;  //0是計算距離和步數   ,1是只有卡路里
		
	  // For calories-only records the value from CheckBit(Data,31,17) is what goes into Calories,
	  // and anything above 500 becomes 100: 650 turns into 100, while 480 stays.
	  if (Type==1)
	  {                                                 	
		  int Day_Start=BitOperation.BitToInteger(BitOperation.CheckBit(Data,2)) ;
		  int Calories=BitOperation.BitToInteger(BitOperation.CheckBit(Data,14,3)) ;
		  int Stage=BitOperation.BitToInteger(BitOperation.CheckBit(Data, 31, 17)) ;
		  
		  if (Stage>500) Stage=100 ;

		  D = new Data_Fourbyte(Type,0,0,Stage,Sleep_Status,false);
		  
		  D.setFirstTimeOfDay((Day_Start==1)?true:false) ;
		  PackData.add(D);
		  return  PackData ;
	  }
	  
	  int Day_Start=BitOperation.BitToInteger(BitOperation.CheckBit(Data,2)) ;
	  int Distance=BitOperation.BitToInteger(BitOperation.CheckBit(Data,14,3)) ;
	  int Calories=BitOperation.BitToInteger(BitOperation.CheckBit(Data,22,17)) ;
	  int  Move=BitOperation.BitToInteger(BitOperation.CheckBit(Data, 31, 23)) ;


	// Active is kept only when Move is non-zero, and calories are scaled by 100, so a field value
	// of 7 is stored as 700.
	Active_Status=(Move==0)?false:Active_Status ;


	  D = new Data_Fourbyte(Type,Distance,Move,Calories*100,Sleep_Status,Active_Status);
	  
      D.setFirstTimeOfDay((Day_Start==1)?true:false) ;
	  
	  PackData.add(D);
	  
	 return PackData ;
	
	}
	
}
