/*
 * Turns raw pulse oximeter bytes into POMeasurements records. getModelData cuts the input into
 * 24-byte records and passes the first one to addChunkByteToArray. That method parses the record,
 * removes it from the shared listByteArr queue and calls itself for the next record until the
 * queue is empty. Each parsed record is appended to the dataArray field, which is the list
 * returned. Timestamps are built with getDigitWithPrefixZero and creation times with
 * getDateFromString, while setMyContext supplies the Context handed to HMLogger.
 */
package com.dalnenor.bleapi;

import android.content.Context;
import android.util.Log;

import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;
import com.dalnenor.bleapi.enums.POMeasurements;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PulseOximeterUtilities {

    private final Logger log = LoggerFactory.getLogger("api_log");
    /**
     * Only set by setMyContext; until that is called, HMLogger.writeDetailLogs receives null here.
     */
    private Context context;

    /**
     * Collects every parsed record and is not cleared anywhere in this class, so a second
     * getModelData call on the same instance returns the earlier records followed by the new ones.
     */
    ArrayList<POMeasurements> dataArray = new ArrayList<>();
    /**
     * Queue of 24-byte records still to parse; each getModelData call rebuilds it and
     * addChunkByteToArray drains it from the front.
     */
    ArrayList<byte[]> listByteArr = null;

    /**
     * Returns dataArray unchanged when the input holds fewer than 24 bytes; a null array fails
     * with NullPointerException at the length read.
     */
    public ArrayList<POMeasurements> getModelData(byte[] dataToadd) throws Exception {

        listByteArr = new ArrayList<byte[]>();

        int len = dataToadd.length;
        byte[] tempData = new byte[len];

        System.arraycopy(dataToadd, 0, tempData, 0, len);

        // Split the data into 24-byte records; a trailing partial record is ignored
        for (int chuncksize = 0; chuncksize < len; chuncksize = chuncksize + 24)
        {
            Log.e("datalength","datalength => " +len+ " chuncksize => "+ chuncksize);

            // With 50 bytes the loop visits offsets 0, 24 and 48. The first two have at least 24
            // bytes left and become records, while offset 48 has only 2 bytes and is skipped.
            if(len-chuncksize>=24)
            {
                Log.e("InsideAddChunk", "InsideAddChunk");

                byte[] newData = new byte[24];

                System.arraycopy(tempData, chuncksize, newData, 0, 24);

                listByteArr.add(newData);
            }

        }

        Log.e("SIZE OF TOTAL>>",""+listByteArr.size());

        if(listByteArr.size()>0)
        {
            // Only the first record is parsed directly; addChunkByteToArray recurses through the
            // rest, so the queue must be filled before this call.
            return addChunkByteToArray(listByteArr.get(0));
        }
        else
            return  dataArray;
    }

    //USING FOR Get Data
    public ArrayList<POMeasurements> addChunkByteToArray(byte[] set){

        //To write detailed logs
        HMLogger.writeDetailLogs(context,"Detailed Logs : PulseOximeterUtilities : Pulse Oximeter PO60 : " , Arrays.toString(set), 1, true);


        // Bytes 2 to 7 of the record hold the start year (as an offset from 2000), month, day,
        // hour, minute and second, and bytes 8 to 13 hold the same for the end. Byte 14 holds the
        // flags, bytes 17 to 19 hold SpO2 max, min and average, and bytes 20 to 22 hold pulse max,
        // min and average. Bytes 0, 1, 15, 16 and 23 are not read, and the record needs at least
        // 23 bytes.
        POMeasurements pulseOximeterModel = new POMeasurements();

        //YEAR
        int year = BleUtilities.convertByteToInt(set[2]);
        int strStart_year = year + 2000;

        Log.e("Year :", " byte " + set[2] + " Original  " + strStart_year);

        //MONTH
        int month = BleUtilities.convertByteToInt(set[3]);
        int strStart_month = month;

        Log.e("Month :", " byte " + set[3] + " Original  " + strStart_month);

        //DAY
        int day = BleUtilities.convertByteToInt(set[4]);
        int strStart_day = day;

        Log.e("Start Day :", " byte " + set[4] + " Original  " + strStart_day);

        //HOUR
        int hour = BleUtilities.convertByteToInt(set[5]);
        int strStart_hour = hour;

        Log.e("Start Hour :", " byte " + set[5] + " Original  " + strStart_hour);

        //MINUTES
        int min = BleUtilities.convertByteToInt(set[6]);
        int strStart_min = min;

        Log.e("Start Minutes :", " byte " + set[6] + " Original  " + strStart_min);

        //SECONDS
        int sec = BleUtilities.convertByteToInt(set[7]);
        int strStart_sec = sec;

        Log.e("Start Seconds :", " byte " + set[7] + " Original  " + strStart_sec);

        //END YEAR
        int year2 = BleUtilities.convertByteToInt(set[8]);
        int strEnd_year = year2 + 2000;

        Log.e("End Year :", " byte " + set[8] + " Original  " + strEnd_year);

        //END MONTH
        int month2 = BleUtilities.convertByteToInt(set[9]);
        int strEnd_month = month2;

        Log.e("End Month :", " byte " + set[9] + " Original  " + strEnd_month);

        //END DAY
        int day2 = BleUtilities.convertByteToInt(set[10]);
        int strEnd_day = day2;

        Log.e("End Day :", " byte " + set[10] + " Original  " + strEnd_day);

        //END HOUR
        int hour2 = BleUtilities.convertByteToInt(set[11]);
        int strEnd_hour = hour2;

        Log.e("End Hour :", " byte " + set[11] + " Original  " + strEnd_hour);

        //END MINUTES
        int min2 = BleUtilities.convertByteToInt(set[12]);
        int strEnd_min = min2;

        Log.e("End Minutes :", " byte " + set[12] + " Original  " + strEnd_min);

        //END SECONDS
        int sec2 = BleUtilities.convertByteToInt(set[13]);
        int strEnd_sec = sec2;

        Log.e("End Seconds :", " byte " + set[13] + " Original  " + strEnd_sec);


        // Only three bits of this byte are consulted: 0x20 for pulse max, 0x10 for pulse min and
        // 0x08 for pulse average.
        int mFlags = BleUtilities.convertByteToInt(set[14]);

        String mPRMaxValue = "";
        String mPRMinValue = "";
        String mPRAvgValue = "";

        // When the flag byte is zero, no pulse value can carry the 128 offset, so the else branch
        // stores the three pulse bytes directly.
        if (mFlags > 0){

            // Expand the flag byte into 8 bits, most significant bit first
            String mAllFlags = Integer.toBinaryString(mFlags);
            Integer[] mArrayFlag= new Integer[8];

            int mCount = 0;

            for (int mi = 0; mi < 8; mi++) {

                // Pads the front with zeros. For flags 0x20 the binary string is "100000", which
                // has 6 digits, so indexes 0 and 1 become 0 and mCount starts the digit copy at
                // index 2.
                if (8 - mi > mAllFlags.length()) {
                    mArrayFlag[mi] = 0;
                    mCount++;
                }
            }

            for (int j = 0; j < mAllFlags.length(); j++) {

                String s = String.valueOf(mAllFlags.charAt(j));
                mArrayFlag[mCount] = Integer.parseInt(s);
                mCount++;
            }

            // A set flag bit means the pulse value is offset by 128
            mPRMaxValue = mPRMaxValue + BleUtilities.convertByteToInt(set[20]);

            // Index 2 is bit 0x20. Continuing the example, flags 0x20 and a byte 20 holding 10
            // give a pulse max of 138, while min and average keep their raw values.
            if (mArrayFlag[2] == 1) {
                mPRMaxValue = "" + (BleUtilities.convertByteToInt(set[20]) + 128);
            }

            mPRMinValue = mPRMinValue + BleUtilities.convertByteToInt(set[21]);
            if (mArrayFlag[3] == 1) {
                mPRMinValue = "" + (BleUtilities.convertByteToInt(set[21]) + 128);
            }

            mPRAvgValue = mPRAvgValue + BleUtilities.convertByteToInt(set[22]);
            if (mArrayFlag[4] == 1) {
                mPRAvgValue = "" + (BleUtilities.convertByteToInt(set[22]) + 128);
            }

            // The pulse values were assembled as strings, so they are parsed back to int before
            // they are stored.
            pulseOximeterModel.setPulseMaxVal(Integer.parseInt(mPRMaxValue));
            pulseOximeterModel.setPulseMinVal(Integer.parseInt(mPRMinValue));
            pulseOximeterModel.setPulseAvgVal(Integer.parseInt(mPRAvgValue));

        }
        else
        {
            //PR MAX VAL
            int prMax = BleUtilities.convertByteToInt(set[20]);
            int strPR_max = prMax;
            pulseOximeterModel.setPulseMaxVal(strPR_max);

            Log.e("PRMax val :", " byte " + set[20] + " Original  " + strPR_max);

            //PR MIN VAL
            int prMin = BleUtilities.convertByteToInt(set[21]);
            int strPR_min = prMin;
            pulseOximeterModel.setPulseMinVal(strPR_min);

            Log.e("Pr min val :", " byte " + set[21] + " Original  " + strPR_min);

            //PR AVG
            int prAvg = BleUtilities.convertByteToInt(set[22]);
            int strPR_Avg = prAvg;
            pulseOximeterModel.setPulseAvgVal(strPR_Avg);

            Log.e("Pr avg :", " byte " + set[22] + " Original  " + strPR_Avg);
        }



        //SPO2 MAX VAL
        int sp02_Max = BleUtilities.convertByteToInt(set[17]);
        // SpO2 values are read directly in both branches; the flag byte does not change them.
        int sp02_max_val = sp02_Max;
        pulseOximeterModel.setSPO2MaxVal(sp02_max_val);

        Log.e("Sp02 Max :"," byte "+set[17]+" Original  "+sp02_max_val);

        //SPO2 MIN VAL
        int sp02_min = BleUtilities.convertByteToInt(set[18]);
        int sp02_min_val = sp02_min;
        pulseOximeterModel.setSPO2MinVal(sp02_min_val);

        Log.e("SpO2 Min :"," byte "+set[18]+" Original  "+sp02_min_val);

        //SPO2 AVG VAL
        int sp02_Avg = BleUtilities.convertByteToInt(set[19]);
        int sp02_avg_val = sp02_Avg;
        pulseOximeterModel.setSPO2AvgVal(sp02_avg_val);

        Log.e("Sp02 Avg :", " byte " + set[19] + " Original  " + sp02_avg_val);

        // Start and end are each stored twice: the date fields carry the day with the time fixed
        // at 00:00:00, and the time fields carry the full timestamp, both in the yyyy-MM-dd
        // HH:mm:ss layout.
        String startDate = getDigitWithPrefixZero(strStart_year) + "-" + getDigitWithPrefixZero(strStart_month) + "-" + getDigitWithPrefixZero(strStart_day) + " " + getDigitWithPrefixZero(strStart_hour) + ":" + getDigitWithPrefixZero(strStart_min) + ":" + getDigitWithPrefixZero(strStart_sec);

        pulseOximeterModel.setStartDate(getDigitWithPrefixZero(strStart_year) + "-" + getDigitWithPrefixZero(strStart_month) + "-" + getDigitWithPrefixZero(strStart_day)+" 00:00:00");
        pulseOximeterModel.setStartTime(startDate);

        String endDate = getDigitWithPrefixZero(strEnd_year) + "-" + getDigitWithPrefixZero(strEnd_month) + "-" + getDigitWithPrefixZero(strEnd_day)+" 00:00:00";
        String endTime = getDigitWithPrefixZero(strEnd_year) + "-" + getDigitWithPrefixZero(strEnd_month) + "-" + getDigitWithPrefixZero(strEnd_day) + " " + getDigitWithPrefixZero(strEnd_hour) + ":" + getDigitWithPrefixZero(strEnd_min) + ":" + getDigitWithPrefixZero(strEnd_sec);

        pulseOximeterModel.setEndDate(endDate);
        pulseOximeterModel.setEndTime(endTime);

        pulseOximeterModel.setComment("");
        pulseOximeterModel.setIncludeInGraph(true);
        pulseOximeterModel.setIsAddedManually(false);
        pulseOximeterModel.setIsUpdatedManually(false);

        // A single Date feeds both CreatedDate and GlobalTime, so the two strings are equal.
        Date date = new Date();
        pulseOximeterModel.setCreatedDate(getDateFromString(date));
        pulseOximeterModel.setGlobalTime(getDateFromString(date));

        pulseOximeterModel.setRevision(0);
        pulseOximeterModel.setIsDeleted(false);
        pulseOximeterModel.setUpdatedSource("");
        pulseOximeterModel.setDeviceClientRelationshipSource("");

        // Removing the parsed head before recursing puts the next record at index 0. This needs
        // listByteArr to have been set by getModelData; a direct call while it is still null
        // throws NullPointerException here.
        listByteArr.remove(0);
        dataArray.add(pulseOximeterModel);

        // Recursion depth grows by one per record. The nested call's return value is ignored
        // because it is the same dataArray.
        if(listByteArr.size()>0)
            addChunkByteToArray(listByteArr.get(0));

        return dataArray;
    }

    /**
     * Formats with the default locale. Returns null for a null Date, and also when formatting
     * throws, after the exception has been logged.
     */
    public String getDateFromString(Date date1) {
        String date = null;

        if (date1 != null) {
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                date = dateFormat.format(date1);
            } catch (Exception ex) {
                log.error("ContentValues", "getDateFromString", ex);

                //To write detailed logs
                HMLogger.writeDetailLogs(context,
                        "Detailed Logs : Pulse Oximeter : ", "getDateFromString : parsing exception : " + ex.getMessage(), 1, true);
            }
        }

        return date;
    }

    /**
     * Returns null for null or empty input, and also when format throws, because the exception is
     * only logged.
     */
    public String getDateFromString(String date1) {
        String date = null;

        if (date1 != null && !date1.equalsIgnoreCase("")) {
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                date = dateFormat.format(date1);
            } catch (Exception ex) {
                log.error("ContentValues", "getDateFromString", ex);
            }
        }

        return date;
    }

    //Prefixing zero to integer value
    public  String getDigitWithPrefixZero(int number){
        // Pads 0 to 9 to two digits, so 7 becomes "07" while 12 stays "12".
        String pdate = String.valueOf(number);

        if(number < 10){
            pdate = "0" +number;
        }
        return pdate;
    }

    public void setMyContext(Context context) {
        this.context = context;
    }
}
