/*
 * Groups the app's fixed codes as nested enums inside a class that extends a same-named library
 * class. Each enum maps its constants to an int, float or boolean code, and some also map them to
 * display labels or table names. These values are set in the constructor and read through getters;
 * there are no setters. Convert with the getters rather than ordinal(), because several enums
 * declare codes out of order, skip numbers or start at 1. No enum refers to another.
 */
package com.obbetia.connect.healthmanager.core.util;

public class Enumeration extends com.dalnenor.bleapi.enums.Enumeration {

    /**
     * Codes 0 to 2 equal the constants' ordinals.
     */
    public enum AccessTokenErrors {
        TOKEN_NULL(0),
        USER_STATUS_NULL(1),
        UNKNOWN_ERROR(2);
        private int tokenStatus;

        AccessTokenErrors(int tokenStatus) {
            this.tokenStatus = tokenStatus;
        }

        public int getAccessTokenStatus() {
            return this.tokenStatus;
        }
    }


    /**
     * Mixes two kinds of constant. ErrorSendMail and IsSendMail use the boolean constructor, so
     * getValue gives false and true while getUserStatusValue stays at the default 0. The rest use
     * the int constructor, so, for example, DELETED_USER gives getUserStatusValue 103 and getValue
     * false.
     */
    public enum DeleteAccountResponse {
        ErrorSendMail(false),
        IsSendMail(true),
        SYNCHRONIZATION_SUCCESSFUL(101),
        SYNCHRONIZATION_UNSUCCESSFUL(102),
        DELETED_USER(103),
        INVALID_USER(104),
        USER_LOKED(105),
        UNKNOWN_ERROR(106);
        private int userStatusValue;
        private boolean value;

        DeleteAccountResponse(boolean value) {
            this.value = value;
        }

        DeleteAccountResponse(int value) {
            this.userStatusValue = value;
        }

        public int getUserStatusValue() {
            return this.userStatusValue;
        }

        public boolean getValue() {
            return this.value;
        }
    }

    /**
     * Codes 1 to 3 are plain results, while 101 to 106 repeat the names and numbers of
     * DeleteAccountResponse, so one returned int matches a constant in both enums.
     */
    public enum HmProSynResponse {
        Success(1),
        Failure(2),
        InValid_Password(3),
        SYNCHRONIZATION_SUCCESSFUL(101),
        SYNCHRONIZATION_UNSUCCESSFUL(102),
        DELETED_USER(103),
        INVALID_USER(104),
        USER_LOKED(105),
        UNKNOWN_ERROR(106);
        private int value;

        HmProSynResponse(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Holds the steps for both axes in one enum, with units given only in the trailing comments.
     * getValue returns the bare number, so the caller must know from the constant whether it is an
     * X or a Y step.
     */
    public enum EcgGraphScale {
        XAxis25mm(25), //25 mm/s
        XAxis50mm(50), //50 mm/s
        YAxis5mm(5), // 5 mm/mV
        YAxis10mm(10), // 10 mm/mV
        YAxis20mm(20); // 20 mm/mV
        private int value;

        EcgGraphScale(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Water units
     */
    public enum WaterUnit {
        Liter(0),
        fl_oz(1);
        private int value;

        WaterUnit(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    public enum TemperatureUnit {
        Fahrenheit(0),
        Celsius(1);
        private int value;

        TemperatureUnit(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * This enum and the next three each hold a single DashboardScan constant. Their codes 4, 3, 2
     * and 1 are distinct, so the value alone tells which of the four enums it came from.
     */
    public enum AS98Watch {
        DashboardScan(4);
        private int value;

        AS98Watch(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    public enum AS95Watch {
        DashboardScan(3);
        private int value;

        AS95Watch(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    public enum AS97Watch {
        DashboardScan(2);
        private int value;

        AS97Watch(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    public enum AS87Watch {
        DashboardScan(1);
        private int value;

        AS87Watch(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * The angles relate by addition: ArcStartAngle 135 plus ArcEndAngleAngle 270 gives EndAngleArc
     * 405, so ArcEndAngleAngle acts as the sweep between start and end. The goal angles 225 and
     * 315 equal 135 plus ArcMoveDegree90 and 135 plus ArcMoveDegree180.
     */
    public enum PulseArcMeasurement {
        ArcStartAngle(135.0f),
        ArcEndAngleAngle(270.0f),
        PulseMinGoalAngle(225.0f),
        PulseMaxGoalAngle(315.0f),
        ArcMoveDegree90(90.0f),
        ArcMoveDegree45(45.0f),
        ArcDevMin(1.0f),
        ArcDevMax(2.0f),
        IndicatorImgSize(1.6f),
        EndAngleArc(405.0f),
        POMinGoalAngle(180.0f),
        POMaxGoalAngle(360.0f),
        ArcMoveDegree180(180.0f);
        private float value;

        PulseArcMeasurement(float value) {
            this.value = value;
        }

        public float getValue() {
            return this.value;
        }
    }

    /**
     * Spans a full circle, starting at 0 and ending at 360.
     */
    public enum GoalArcMeasurement {
        ArcStartAngle(0f),
        ArcEndAngleAngle(360.0f),
        ArcMoveDegree45(45.0f);
        private float value;

        GoalArcMeasurement(float value) {
            this.value = value;
        }

        public float getValue() {
            return this.value;
        }
    }

    /**
     * Codes 1 to 3; getName returns the stored label, which here matches each constant's
     * identifier.
     */
    public enum UserMode {
        Normal(1, "Normal"),
        Pregnant(2, "Pregnant"),
        Tare(3, "Tare");

        int UserMode;
        String name;

        UserMode(int mode, String name) {
            this.UserMode = mode;
            this.name = name;
        }

        public String getName() {
            return this.name;
        }

        public int getUserMode() {
            return this.UserMode;
        }
    }

    /**
     * Codes start at 1, not 0.
     */
    public enum Gender {
        Male(1),
        Female(2);

        int gender;

        Gender(int gender) {
            this.gender = gender;
        }

        public int getGender() {
            return this.gender;
        }
    }

    /**
     * Codes run from 1 to 23 without gaps in declaration order, so each equals ordinal() plus 1.
     * Inserting a constant anywhere but at the end would make later ordinals disagree with their
     * codes.
     */
    public enum GraphDetailMode {
        SpO2(1),
        Pulse(2),
        Weight(3),
        Muscles(4),
        BodyFat(5),
        Water(6),
        BloodPressurePulse(7),
        Systole(8),
        DiaStole(9),
        BPPulse(10),
        BG(11),
        BP(12),
        Activity_Steps(13),
        PulseAll(14),
        PulseMax(15),
        PulseAvg(16),
        PulseMin(17),
        Sleep(18),
        Activity_Distance(19),
        Activity_Calories(20),
        Activity_Time(21),
        Temperature(22),
        WaterClass(23);

        int value;

        GraphDetailMode(int mode) {
            this.value = mode;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Repeats every value of PulseArcMeasurement under partly different names and adds named
     * angles 135, 270, 360, 180, 225 and 315. As there, ArcStartAngle 135 plus
     * ArcStartToEndAngleDif 270 gives ArcEndAngle 405.
     */
    public enum CustomGaugeArcAngle {
        ArcStartAngle(135f),
        ArcStartToEndAngleDif(270f),
        CommonMinGoalAngle(225.0f),
        CommonMaxGoalAngle(315.0f),
        ArcMoveDegree90(90.0f),
        ArcMoveDegree45(45.0f),
        ArcDevMin(1.0f),
        ArcDevMax(2.0f),
        IndicatorImgSize(1.6f),
        ArcEndAngle(405.0f),
        POMinGoalAngle(180.0f),
        POMaxGoalAngle(360.0f),
        ArcMoveDegree135(135.0f),
        ArcMoveDegree180(180.0f),
        CommonAngle270(270.0f),
        CommonAngle360(360.0f),
        CommonAngle180(180.0f),
        CommonAngle225(225.0f),
        CommonAngle315(315.0f);

        private float value;

        CustomGaugeArcAngle(float mode) {
            this.value = mode;
        }

        public float getValue() {
            return this.value;
        }
    }

    public enum AW85NotificationStatus {
        Off(0),
        Slow(1),
        Fast(2);
        private int value;

        AW85NotificationStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Code 4 is skipped: Facebook is 5 while its ordinal is 4, so ordinal() cannot stand in for
     * getValue.
     */
    public enum AS95NotificationTypes {
        IncommingCall(0),
        Text(1),
        Twitter(2),
        Whatsapp(3),
        Facebook(5);
        private int value;

        AS95NotificationTypes(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Codes cover 1 to 7, but UnreadEmail (4) is declared before UnreadMessages (3), so
     * declaration order is not code order.
     */
    public enum AW85NotificationTypes {
        IncommingCall(1),
        MissCall(2),
        UnreadEmail(4),
        UnreadMessages(3),
        LinkLoss(5),
        PagingWatch(6),
        AlarmSetting(7);
        private int value;

        AW85NotificationTypes(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Codes 1 to 8 follow declaration order.
     */
    public enum HealthCoachDeviceId {
        SBM45(1),
        SBF48(2),
        SBM44(3),
        SBF70(4),
        SAS75(5),
        SBM67(6),
        SBM37(7),
        SBC53(8);

        private int value;

        HealthCoachDeviceId(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Describes each device class by a name, a cockpit label, a 1-based position, a 0-based list
     * position and a table name. positionInList is always position minus 1; for example,
     * WaterClass has 10 and 9.
     */
    public enum DeviceClassesName {
        BloodPressureClass("BloodPressure", "BP", 1, 0, "Measurements"),
        ECGClass("ECG", "ECG", 2, 1, "ECGMeasurements"),
        BloodGlucoseClass("BloodGlucose", "BG", 3, 2, "GlucoseMeasurements"),
        DiagnosticScaleClass("Scale", "Scale", 4, 3, "ScaleMeasurements"),
        ActivitySensorClass("Activity", "Activity", 5, 4, "ASMeasurements"),
        SleepClass("Sleep", "Sleep", 6, 5, "SleepMaster"),
        PulseClass("Pulse", "Pulse", 7, 6, "PulseMeasurements"),
        PulseOximeterClass("PulseOximeter", "PO", 8, 7, "POMeasurements"),
        TemperatureClass("Temperature", "Temperature", 9, 8, "TemperatureMeasurements"),
        WaterClass("Water", "Water", 10, 9, "WaterMeasurements"),
        NONE("none", 11, 10),
        BF600_ImperialUnit_Info("none", 12, 11),
        BF700_ImperialUnit_Info("none", 13, 12),
        RestingHeartRateClass("RestingHeartRate", 14, 13);

        private String nameDeviceClasses;
        private int positionDefault;
        private int positionInList;
        private String tableName;
        private String deviceClassNameForCockpit;

        /**
         * Used by the last four constants. It passes name into both name slots of the
         * four-argument constructor, so those constants report their name as the cockpit label and
         * get an empty table name; RestingHeartRateClass, for example, gives RestingHeartRate,
         * RestingHeartRate, 14 and 13.
         */
        DeviceClassesName(String name, int position, int positionCockpit) {
            this(name, name, position, positionCockpit);
        }

        /**
         * Forwards name as both the name and the cockpit label and supplies an empty table name;
         * no constant calls it directly.
         */
        DeviceClassesName(String name, String deviceClassNameForCockpit, int position, int positionInList) {
            this(name, name, position, positionInList, "");
        }

        /**
         * The only constructor that stores fields, called directly by the first ten constants.
         * Their table names equal those in DeviceClasses, while the cockpit label can differ from
         * the name: BloodPressureClass gives BloodPressure and BP.
         */
        DeviceClassesName(String name, String deviceClassNameForCockpit, int position, int positionInList, String tableName) {
            this.nameDeviceClasses = name;
            this.positionDefault = position;
            this.positionInList = positionInList;
            this.deviceClassNameForCockpit = deviceClassNameForCockpit;
            this.tableName = tableName;
        }

        public String getDeviceClassNameForCockpit() {
            return this.deviceClassNameForCockpit;
        }

        public int getPosition() {
            return this.positionDefault;
        }

        public int getPositionInList() {
            return this.positionInList;
        }

        public String getTableName() {
            return this.tableName;
        }

        public String getValue() {
            return this.nameDeviceClasses;
        }
    }

    /**
     * getValues returns codes 1 to 5 in declaration order.
     */
    public enum ActivityDetailedGraph {
        ActivityCommon(1),
        Step(2),
        Calories(3),
        Distance(4),
        Duration(5);
        private int daysForDetailedGraph;

        ActivityDetailedGraph(int noOfDays) {
            this.daysForDetailedGraph = noOfDays;
        }

        public int getValues() {
            return this.daysForDetailedGraph;
        }
    }

    /**
     * Pairs a code from 1 to 4 with a short label that can differ from the constant name;
     * INNER_EAR, for example, gives 2 and Ear.
     */
    public enum TemperatureMeasurementType {
        FOREHEAD(1, "Forehead"),
        INNER_EAR(2, "Ear"),
        OBJECT_MEASUREMENT(3, "Object"),
        NONE(4, "NONE");
        private int temperatureMeasurementType;
        private String temperatureMeasurementTypeName;

        TemperatureMeasurementType(int value, String measurementType) {
            this.temperatureMeasurementType = value;
            this.temperatureMeasurementTypeName = measurementType;
        }

        public int getTemperatureMeasurementType() {
            return this.temperatureMeasurementType;
        }

        public String getTemperatureMeasurementTypeName() {
            return this.temperatureMeasurementTypeName;
        }

    }

    public enum GoalStatus {
        Set(1),
        NotSet(2);
        private int status;

        GoalStatus(int currentStatus) {
            this.status = currentStatus;
        }

        public int getStatus() {
            return this.status;
        }
    }

    public enum BloodPressureDetailedGraph {
        BloodPressureCommon(1),
        Systolic(2),
        Diastolic(3),
        Pulse(4);
        private int daysForDetailedGraph;

        BloodPressureDetailedGraph(int noOfDays) {
            this.daysForDetailedGraph = noOfDays;
        }

        public int getValues() {
            return this.daysForDetailedGraph;
        }
    }


    /**
     * Holds per-tab chart settings. millsForModeDiff is the interval named in each trailing
     * comment, in milliseconds: 60 * 60 * 1000 = 3,600,000 for Day and 24 * 60 * 60 * 1000 =
     * 86,400,000 for Week, Month, Year and Pregnant. Total has every value at 0 except its code 4.
     */
    public enum TabMode {
        /**
         * The trailing l makes only the last multiplication long; 60 * 60 is first evaluated as an
         * int, which easily fits.
         */
        Day(1, 0, 24, 5, 6, 60 * 60 * 1000l),      //one hour
        Week(2, 6, 7, 0, 0, 24 * 60 * 60 * 1000l),  // one Day
        Month(3, 30, 31, 6, 6, 24 * 60 * 60 * 1000l), // one day
        Total(4, 0, 0, 0, 0, 0l), // no time
        Year(5, 365, 13, 2, 2, 24 * 60 * 60 * 1000l), // one day
        /**
         * Pregnant repeats Year's numbers and differs only in its code 6.
         */
        Pregnant(6, 365, 13, 2, 2, 24 * 60 * 60 * 1000l);

        private long millsForModeDiff;
        private int skipStep;
        private int xSkipStep;
        private int value;
        private int noOfDays;

        private int daysForDetailedGraph;

        /**
         * Parameter order differs from field declaration order, so for Month the arguments mean
         * code 3, noOfDays 30, daysForDetailedGraph 31, skipStep 6 and xSkipStep 6.
         */
        TabMode(int mode, int noOfDays, int daysForDetailedGraph, int skipStep, int xSkipStep, long millsForModeDiff) {
            this.millsForModeDiff = millsForModeDiff;
            this.skipStep = skipStep;
            this.xSkipStep = xSkipStep;
            this.value = mode;
            this.noOfDays = noOfDays;
            this.daysForDetailedGraph = daysForDetailedGraph;
        }

        public int getDaysForDetailedGraph() {
            return (this.daysForDetailedGraph);
        }

        public long getMillsForModeDiff() {
            return (this.millsForModeDiff);
        }

        public int getNoOfDays() {
            return this.noOfDays;
        }

        public int getSkipStep() {
            return (this.skipStep);
        }

        public int getValue() {
            return this.value;
        }

        public int getXSkipStep() {
            return (this.xSkipStep);
        }
    }

    /**
     * Codes 1 to 6, each paired with a label equal to its constant name.
     */
    public enum DeviceClassesDuration {
        Morning(1, "Morning"),
        Evening(2, "Evening"),
        Breakfast(3, "Breakfast"),
        Lunch(4, "Lunch"),
        Dinner(5, "Dinner"),
        Bedtime(6, "Bedtime");

        private String duration;
        private int deviceClassesDurationId;

        DeviceClassesDuration(int id, String val) {
            this.deviceClassesDurationId = id;
            this.duration = val;
        }

        public int getDeviceClassesDurationId() {
            return this.deviceClassesDurationId;
        }

        public String getDuration() {
            return this.duration;
        }
    }

    /**
     * Codes are not in declaration order: Pulse is 7 and PulseOximeterClass 6. They also differ
     * from DeviceClassesName positions: ECG is 10 here, while ECGClass has position 2. Codes from
     * the two enums cannot be swapped, although their table names match.
     */
    public enum DeviceClasses {
        BloodPressureClass(1, "Measurements"),
        BloodGlucoseClass(2, "GlucoseMeasurements"),
        DiagnosticScaleClass(3, "ScaleMeasurements"),
        ActivitySensorClass(4, "ASMeasurements"),
        SleepClass(5, "SleepMaster"),
        Pulse(7, "PulseMeasurements"),
        PulseOximeterClass(6, "POMeasurements"),
        TemperatureClass(8, "TemperatureMeasurements"),
        Water(9, "WaterMeasurements"),
        ECG(10, "ECGMeasurements");


        private int value;
        private String tableName;


        DeviceClasses(int mode, String tableName) {
            this.value = mode;
            this.tableName = tableName;
        }

        public String getTableName() {
            return this.tableName;
        }

        public int getValue() {
            return this.value;
        }
    }

    public enum Cloud
    {
        GERMAN(0),
        US(1);

        private int value;

        Cloud(int mode) {
            this.value = mode;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Codes descend in declaration order from DEEPSLEEP 2 to AWAKE 0, so each code is 2 minus
     * ordinal().
     */
    public enum SleepType {
        DEEPSLEEP(2),
        LIGHTSLEEP(1),
        AWAKE(0);
        private int value;

        SleepType(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    public enum ActivityDataTransferMode {
        ActivitySetting(1),
        ActivityOverview(2),
        ActivityBackground(3);
        private int value;

        ActivityDataTransferMode(int mode) {
            this.value = mode;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Distance Unit
     */
    public enum DistanceUnit {
        KM(0),
        Mile(1);
        private int value;

        DistanceUnit(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Codes 0 to 6 equal the ordinals.
     */
    public enum ChartType {
        BAR(0),
        LINE(1),
        CANDLE(2),
        SCATTER_LINE(3),
        SCATTERR(4),
        SLEEP_TIME_LINE(5),
        RANGE_SPACE(6);
        private int value;

        ChartType(int mode) {
            this.value = mode;
        }

        public int getValue() {
            return this.value;
        }
    }

    public enum Marker {
        SQUARE(0),
        CIRCLE(1);

        private int value;

        Marker(int mode) {
            this.value = mode;
        }

        public int getValue() {
            return this.value;
        }
    }
    /**
     * Codes 0 to 4 equal the ordinals.
     */
    public enum Postions {
        TOP(0),
        LEFT(1),
        BOTTOM(2),
        RIGHT(3),
        COCKPIT_LEFTCENTRE(4);
        private int value;

        Postions(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }
    /**
     * Codes are sparse and out of order (InProcess 1, Failed 4, Success 5), so comparing getValue
     * gives a different order from comparing the constants.
     */
    public enum SyncUploadStatus {
        Success(5),
        InProcess(1),
        Failed(4);
        private int value;

        SyncUploadStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    public enum GoalUnit {
        Steps(0),
        Calories(1);
        private int value;

        GoalUnit(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }

    /**
     * Levels 0 to 3 equal the ordinals.
     */
    public enum SmileReward {
        Level0(0),
        Level1(1),
        Level2(2),
        Level3(3);
        private int value;

        SmileReward(int value) {
            this.value = value;
        }

        public int getValue() {
            return this.value;
        }
    }
}
