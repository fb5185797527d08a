/*
 * Cuts a raw buffer into 16-byte daily records and turns each one into a Data_Daily, dropping
 * records whose date bytes are out of range.
 */
package com.solviria.decode;

import android.util.Log;

import com.solviria.data.Data_Daily;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Decode_Daily {

    private final static Logger log = LoggerFactory.getLogger(Decode_Daily.class);

	private byte[] RawData ;

	
	public Decode_Daily(byte[] RawData)
	{
	this.RawData=RawData ;
	}
	
	public  ArrayList<Data_Daily> decode() throws Exception 
	{
		ArrayList<Data_Daily> DailyData ;
		DailyData=new ArrayList<Data_Daily>();

		// RawData length must be a multiple of 16; a trailing partial record reads past the end
		// and throws.
		for ( int i=0 ; i<RawData.length ; i+=16)
		{

			String Date="" ;
			// Each of the first three bytes becomes an unsigned field padded to two digits, joined
			// by '-': bytes 5, 9 and 30 give "05-09-30".
			if ((RawData[i] & 0xFF)<10) Date+="0" + String.valueOf(RawData[i] & 0xFF);
			else Date+= String.valueOf(RawData[i] & 0xFF);
			Date+="-" ;
			if ((RawData[i + 1] & 0xFF)<10) Date+="0" + String.valueOf(RawData[i + 1] & 0xFF);
			else Date+= String.valueOf(RawData[i + 1] & 0xFF);
			Date+="-" ;
			if ((RawData[i + 2] & 0xFF)<10) Date+="0" + String.valueOf(RawData[i + 2] & 0xFF);
			else Date+= String.valueOf(RawData[i + 2] & 0xFF);

			// Byte 3 times 60 plus byte 4: values 2 and 15 give 135.
			int ActiveTime=  (RawData[i+3] & 0xFF) *60+ (RawData[i+4] & 0xFF);
		
			// Fields are little-endian. Steps use bytes 5 to 7, so 0x10 0x27 0x00 gives 10000;
			// distance and calories use four bytes each.
			int Step   =  ( ((RawData[i+7] & 0xFF) <<16) + ((RawData[i+6] & 0xFF) <<8)   + ( (RawData[i+5] & 0xFF)        ));
			int Distance   =  ( ((RawData[i+11] & 0xFF) <<24) + ((RawData[i+10] & 0xFF) <<16)  + ((RawData[i+9] & 0xFF) <<8)  + ((RawData[i+8] & 0xFF) <<0 ));
			int Calories   =  ( ((RawData[i+15] & 0xFF) <<24) + ((RawData[i+14] & 0xFF) <<16)  + ((RawData[i+13] & 0xFF)<<8)  + ((RawData[i+12] & 0xFF) <<0 ));

			Log.d("DebugMessage","Check : "+Date+"  "+Distance+"  "+Step+"  "+Calories);
			 
			Data_Daily D = new Data_Daily(Date , Distance ,Step , Calories , 0 , 0 , 0 , ActiveTime) ;
			
			// A first field starting with 13 (13 or 130 to 139), a second above 12 or a third
			// above 31 drops the record; zeros pass.
			if (Date.startsWith("13")||(RawData[i+1] & 0xFF)>12||(RawData[i+2] & 0xFF)>31) continue ;
			
			DailyData.add(D);
                      
		}	
		
	return DailyData ;
	}
	
}
