/*
 * Builds the byte frames sent to the watch, with one static method per command. Each call returns
 * a new array and keeps no shared state. Values wider than a byte are split low byte first, using
 * %256 and then /256, and most frames end with the byte 3. FactoryDefault and UpdateAnalogTime
 * read the current clock through Calendar. Boolean options are passed to BitOperation.SetBit as 0
 * or 1 arguments, in parameter order.
 */
package com.solviria.watchcommand;

import com.solviria.ulity.BitOperation;

import java.util.Calendar;

/**
 * This Class is just used for building the commands which needed to be sent to the watch.
 */
public class WatchCommand {

    public static byte[] AndroidDeviceConnect() {
        byte[] DeviceConnect = new byte[2];
        DeviceConnect[0] = 17;
        DeviceConnect[1] = 1;
        return DeviceConnect;
    }

    public static byte[] AskWatchBattery() {
        byte[] DeviceBattery = new byte[1];
        DeviceBattery[0] = 18;
        return DeviceBattery;
    }

    public static byte[] AskWatchVersion() {
        byte[] DeviceVersion = new byte[4];
        DeviceVersion[0] = -18;
        DeviceVersion[1] = 2;
        DeviceVersion[2] = 8;
        DeviceVersion[3] = 3;
        return DeviceVersion;
    }

    /**
     * Byte 4 is 1 when Action is true and 0 otherwise; every other byte is fixed.
     */
    public static byte[] AnalogTimeStart(boolean Action) {
        byte[] StartWatch = new byte[6];
        StartWatch[0] = -18;
        StartWatch[1] = 4;
        StartWatch[2] = 6;
        StartWatch[3] = 0;
        if (Action) {
            StartWatch[4] = 1;
        } else {
            StartWatch[4] = 0;
        }
        StartWatch[5] = 3;

        return StartWatch;
    }

    /**
     * Same six-byte layout as AnalogTimeStart, with byte 3 set to 4 and byte 4 always 0.
     */
    public static byte[] StopRingTone() {
        byte[] StopRingTone = new byte[6];
        StopRingTone[0] = -18;
        StopRingTone[1] = 4;
        StopRingTone[2] = 6;
        StopRingTone[3] = 4;
        StopRingTone[4] = 0;
        StopRingTone[5] = 3;
        return StopRingTone;
    }

    public static byte[] PagingWatch() {
        byte[] Paging = new byte[4];
        Paging[0] = 6;
        Paging[1] = 2;
        Paging[2] = 1;
        Paging[3] = 3;
        return Paging;
    }


    /**
     * One Calendar reading supplies both time triples. Bytes 3 to 5 carry hour, minute minus one
     * and second, and bytes 6 to 8 carry the unchanged hour, minute and second. At 14:30:05 the
     * frame holds 14, 29, 5 and then 14, 30, 5; at minute 0, byte 4 holds -1.
     */
    public static byte[] FactoryDefault() {
        byte[] FactoryReset = new byte[11];
        Calendar calendar = Calendar.getInstance();
        byte HH = (byte) calendar.get(Calendar.HOUR_OF_DAY);
        byte MM = (byte) calendar.get(Calendar.MINUTE);
        byte SS = (byte) calendar.get(Calendar.SECOND);
        byte MMM = (byte) (calendar.get(Calendar.MINUTE) - 1);
        FactoryReset[0] = -18;
        FactoryReset[1] = 9;
        FactoryReset[2] = 7;
        FactoryReset[3] = HH;
        FactoryReset[4] = MMM;
        FactoryReset[5] = SS;
        FactoryReset[6] = HH;
        FactoryReset[7] = MM;
        FactoryReset[8] = SS;
        FactoryReset[9] = (byte) 0x80;
        FactoryReset[10] = 3;
        return FactoryReset;
    }

    /**
     * Year, Month and Day are each cast to a single byte, so only their low eight bits survive; a
     * Year of 300 would arrive as 44. The hour, minute and second come from the phone's clock at
     * call time.
     */
    public static byte[] UpdateAnalogTime(int Year, int Month, int Day) {
        byte[] AnalogTime = new byte[10];
        Calendar calendar = Calendar.getInstance();
        int HH = calendar.get(Calendar.HOUR_OF_DAY);
        int MM = calendar.get(Calendar.MINUTE);
        int SS = calendar.get(Calendar.SECOND);
        AnalogTime[0] = -18;
        AnalogTime[1] = 8;
        AnalogTime[2] = 7;
        AnalogTime[3] = (byte) Year;
        AnalogTime[4] = (byte) Month;
        AnalogTime[5] = (byte) Day;
        AnalogTime[6] = (byte) HH;
        AnalogTime[7] = (byte) MM;
        AnalogTime[8] = (byte) SS;
        AnalogTime[9] = 3;
        return AnalogTime;
    }

    /**
     * Year uses two bytes, low byte first: 300 gives 44 in byte 1 and 1 in byte 2. Byte 8 is 1 or
     * 0 from StorePast, and Stage keeps only its low eight bits.
     */
    public static byte[] SetTime(int Year, int Month, int Day, int HH, int MM, int SS, boolean StorePast, int Stage) {
        byte[] WatchTime = new byte[11];

        WatchTime[0] = 2;
        WatchTime[1] = (byte) (Year % 256);
        WatchTime[2] = (byte) (Year / 256);
        WatchTime[3] = (byte) Month;
        WatchTime[4] = (byte) Day;
        WatchTime[5] = (byte) HH;
        WatchTime[6] = (byte) MM;
        WatchTime[7] = (byte) SS;
        if (StorePast) {
            WatchTime[8] = 1;
        } else {
            WatchTime[8] = 0;
        }
        WatchTime[9] = (byte) Stage;
        WatchTime[10] = 3;
        return WatchTime;
    }

    /**
     * Day is split into two bytes, low byte first, so 300 becomes 44 and 1. Values above 65535
     * lose their upper bits.
     */
    public static byte[] getMinuteData(int Day) {
        byte[] MinuteData = new byte[4];
        MinuteData[0] = -31;
        MinuteData[1] = -47;
        MinuteData[2] = (byte) (Day % 256);
        MinuteData[3] = (byte) (Day / 256);
        return MinuteData;
    }

    /**
     * Same layout as getMinuteData; only the second byte differs.
     */
    public static byte[] getDailyData(int Days) {
        byte[] DailyData = new byte[4];
        DailyData[0] = -31;
        DailyData[1] = -46;
        DailyData[2] = (byte) (Days % 256);
        DailyData[3] = (byte) (Days / 256);

        return DailyData;
    }

    public static byte[] getSummaryData() {
        byte[] SummaryData = new byte[2];
        SummaryData[0] = -31;
        SummaryData[1] = -48;

        return SummaryData;
    }

    /**
     * Same two-byte split of Days as getDailyData, with a different second byte.
     */
    public static byte[] getResetSummary(int Days) {
        byte[] ResetSummary = new byte[4];
        ResetSummary[0] = -31;
        ResetSummary[1] = -45;
        ResetSummary[2] = (byte) (Days % 256);
        ResetSummary[3] = (byte) (Days / 256);

        return ResetSummary;
    }

    public static byte[] SetPersonalData(int stride, int dailygoal, boolean Metric, boolean AutoRun, boolean HtMetric, int Calories, int steps, int age, int gender, int stridevalue, int kgStep, int distanceGoal, int sleepTime){
        byte[] Data = new byte[21];
        byte Condition;
        Data[0] = 3;
        Data[1] = (byte) (stride%256);
        Data[2] = (byte) (stride/256);
        Data[3] = (byte) (dailygoal%256);
        Data[4] = (byte) (dailygoal/256);
        // Values above 32767 are divided by 10 and then get the top bit of the 16-bit field set.
        // For example, 40000 becomes 4000 | 0x8000 = 36768, which is sent as bytes 160 and 143.
        if(stridevalue>32767){//Negative Stride Length.
            stridevalue = stridevalue/10;
            stridevalue |= 0x8000;
        }
        // Integer division drops the last digit, so 655 is sent as 65.
        kgStep = kgStep/10; //for counting the fraction value
        // The eight branches amount to three bits: bit 0 is set for imperial, bit 1 when AutoRun
        // is off, and bit 2 when HtMetric is true. Imperial with AutoRun off and height in cm
        // gives 1 + 2 + 4 = 7.
        if (!Metric) {//IMPERIAL
            if (!AutoRun) {
                //IMPERIAL, AUTORUN OFF
                if(!HtMetric){
                    //IMPERIAL,AUTORUN OFF,Height IN INCHES
                    Condition = (byte) 0x03;
                }else{
                    //IMPERIAL,AUTORUN OFF,Height IN CM
                    Condition = (byte) 0x07;
                }
            }else{
                //IMPERIAL, AUTORUN ON
                if(!HtMetric){
                    //IMPERIAL,AUTORUN ON,Height IN INCHES
                    Condition = (byte) 0x01;
                }else{
                    //IMPERIAL,AUTORUN ON,Height IN CM
                    Condition = (byte) 0x05;
                }
            }
        } else {//METRIC
            if(!AutoRun) {
                //METRIC, AUTORUN OFF
                if(!HtMetric){
                    //METRIC,AUTORUN OFF,Height IN INCHES
                    Condition = (byte) 0x02;
                }else{
                    //METRIC,AUTORUN OFF,Height IN CM
                    Condition = (byte) 0x06;
                }
            }else{
                //METRIC, AUTORUN ON
                if(!HtMetric){
                    //METRIC,AUTORUN ON,Height IN INCHES
                    Condition = (byte) 0x00;
                }else{
                    //METRIC,AUTORUN ON,Height IN CM
                    Condition = (byte) 0x04;
                }
            }
        }
        Data[5] = Condition;
        Data[6] = (byte) (steps%256);
        Data[7] = (byte) (steps/256);
        Data[8] = (byte) (Calories%256);
        Data[9] = (byte) (Calories/256);
        Data[10] = (byte) age;
        Data[11] = (byte) gender;
        Data[12] = (byte) (stridevalue%256);
        Data[13] = (byte) (stridevalue/256);
        Data[14] = (byte) (kgStep%256);
        Data[15] = (byte) (kgStep/256);
        Data[16] = (byte) (distanceGoal%256);
        Data[17] = (byte) (distanceGoal/256);
        // Unlike the other fields, sleepTime is split by 60 into hours and minutes, so 450 minutes
        // gives 7 and 30.
        Data[18] = (byte) (sleepTime/60);//USER TARGET HOUR
        Data[19] = (byte) (sleepTime%60);//USER TARGET Minute
        Data[20] = 3;
        return Data;
    }

    public static byte[] SetAlarmData(boolean Alarm1, boolean Alarm2, boolean Alarm3, boolean Alarm4, boolean ActiveTimeAlarm, int activeTimeAlarmStartHour, int activeTimeAlarmStartMinute, int activeTimeAlarmDuration, int HH1, int MM1, int HH2, int MM2, int HH3, int MM3, int HH4, int MM4){
        byte[] Data = new byte[14];
        Data[0] = 4;
        // The five flags go to SetBit in order Alarm1 to Alarm4 and then ActiveTimeAlarm, with the
        // last three arguments fixed at 0.
        Data[1] = BitOperation.SetBit((byte)0x00, Alarm1?1:0, Alarm2?1:0, Alarm3?1:0, Alarm4?1:0, ActiveTimeAlarm?1:0, 0, 0, 0);
        Data[2] = (byte) activeTimeAlarmStartHour;
        Data[3] = (byte) activeTimeAlarmStartMinute;
        Data[4] = (byte) activeTimeAlarmDuration;
        Data[5] = (byte) HH1;
        Data[6] = (byte) MM1;
        Data[7] = (byte) HH2;
        Data[8] = (byte) MM2;
        Data[9] = (byte) HH3;
        Data[10] = (byte) MM3;
        Data[11] = (byte) HH4;
        Data[12] = (byte) MM4;
        Data[13] = 3;
        return Data;
    }

    public static byte[] SetWatchFeature(boolean Tap, boolean Rotation, boolean HR, boolean Notification, boolean LE, boolean VibrateStrength){
        byte[] Data = new byte[5];
        Data[0] = -18;
        Data[1] = 3;
        Data[2] = 9;
        // Six feature flags go to SetBit in parameter order, from Tap to VibrateStrength, followed
        // by two zero arguments.
        Data[3] = BitOperation.SetBit((byte)0x00, Tap?1:0, Rotation?1:0, HR?1:0, Notification?1:0, LE?1:0, VibrateStrength?1:0, 0, 0);
        Data[4] = 3;
        return Data;
    }

    /**
     * Byte 2 gets one flag each for Agent, Activity and Client being nonzero, but BinaryBitmap
     * overwrites it with 0. Bytes 3, 5 and 7 are 0 only when the matching argument equals 1,
     * otherwise 2. So Agent 0 gives flag 0 and byte 2, Agent 1 gives flag 1 and byte 0, and Agent
     * 5 gives flag 1 and byte 2.
     */
    public static byte[] SetWatchAlert(int AlertID, int Agent, int UTF8Agent, int Activity, int UTF8Activity, int Client, int Message, boolean BinaryBitmap){
        byte[] Data = new byte[12];
        Data[0] = 5;
        Data[1] = (byte) AlertID;
        Data[2] = BitOperation.SetBit((byte) 0x00, Agent==0?0:1, Activity==0?0:1, Client==0?0:1, 0, 0, 0, 0, 0);
        if(BinaryBitmap)Data[2] = 0x00;//IS BINARYBITMAP
        Data[3] = (byte) (Agent==1?0:2);
        Data[4] = (byte) UTF8Agent;
        Data[5] = (byte) (Activity==1?0:2);
        Data[6] = (byte) UTF8Activity;
        Data[7] = (byte) (Client==1?0:2);
        Data[8] = (byte) Message;
        Data[9] = (byte) 0;
        Data[10] = (byte) 0;
        Data[11] = 3;
        return Data;
    }

    public static byte[] SetSleepData(int BedTimeHour, int BedTimeMinutes, int WakeUpHour, int WakeUpMinutes,
                                      int SmartWakeUpMinutes1, int SmartWakeUpMinutes2, int Duration1, int Duration2, boolean isSleepEnabled, boolean isSmartEnabled){

        byte[] Data = new byte[11];
        Data[0] = 0x14;//Sleep Command
        Data[1] = (byte) BedTimeHour;//BedTime Hour
        Data[2] = (byte) BedTimeMinutes;//BedTime Minute
        Data[3] = (byte) WakeUpHour;//WakeUp Hour
        Data[4] = (byte) WakeUpMinutes;//WakeUp Minutes
        Data[5] = (byte) SmartWakeUpMinutes1;//SmartWakeUpMinutes1
        Data[6] = (byte) SmartWakeUpMinutes2;//SmartWakeUpMinutes2
        Data[7] = (byte) Duration1;//Duration4SmartWakeUpMinutes1
        Data[8] = (byte) Duration2;//Duration4SmartWakeUpMinutes2
        //0 - IS DISABLED 1 - IS ENABLED
        int isSleepEnableInt;
        int isSmartEnableInt;
        if(isSleepEnabled){
            isSleepEnableInt = 1;
        }else{
            isSleepEnableInt = 0;
        }

        if(isSmartEnabled){
            isSmartEnableInt = 2;
        }else{
            isSmartEnableInt = 0;
        }
        // The sleep switch adds 1 and the smart switch adds 2, so the byte is 0, 1, 2 or 3; both
        // enabled gives 3.
        Data[9] = (byte) (isSleepEnableInt + isSmartEnableInt);
        Data[10] = 3;


        return Data;
    }
}
