-- Schema of the shipped database Obbetia.db (version 37), one table per name the data helpers use.
-- Columns are the ones the helpers write (ContentValues, INSERT/UPDATE) and read (queries, cursors).
-- tools/make-db.py builds target/db-assets/databases/Obbetia.db from this file and data.sql.

CREATE TABLE ASDailyAverages (
    UserId NUMERIC
);
CREATE TABLE ASDeviceSettings (
    ASDeviceSettingsId INTEGER PRIMARY KEY,
    Alarm NUMERIC,
    AutoPulse NUMERIC,
    AutoSleep NUMERIC,
    CreatedDate TEXT,
    DeletedDate TEXT,
    DeviceId NUMERIC,
    DisplaySettings NUMERIC,
    GlobalTime TEXT,
    HeartRate NUMERIC,
    HRVibration NUMERIC,
    IncommingCall NUMERIC,
    IsDeleted NUMERIC DEFAULT 0,
    IsNewRecord NUMERIC DEFAULT 0,
    LinkLoss NUMERIC,
    MACAddress TEXT,
    MoveAlarm NUMERIC,
    Notification NUMERIC,
    PagingWatch NUMERIC,
    Revision NUMERIC DEFAULT 0,
    Source TEXT,
    TouchTone NUMERIC,
    UDID NUMERIC,
    UnreadEmail TEXT,
    UnreadMessages NUMERIC,
    UpdatedDate TEXT,
    UpdatedSource TEXT,
    UserId NUMERIC
);
CREATE TABLE ASMeasurementDetails (
    ASMeasurementDetailId INTEGER PRIMARY KEY,
    ASMeasurementID NUMERIC,
    Comment TEXT,
    CreatedDate TEXT,
    DeletedDate TEXT,
    DeviceId NUMERIC,
    GlobalTime TEXT,
    IncludeInGraph NUMERIC DEFAULT 1,
    IntensiveDuration NUMERIC,
    IsAddedManually NUMERIC DEFAULT 0,
    IsDeleted NUMERIC DEFAULT 0,
    IsUpdatedManually NUMERIC DEFAULT 0,
    MeasurementDate TEXT,
    MeasurementTime TEXT,
    NormalDuration NUMERIC,
    Revision NUMERIC DEFAULT 0,
    Source TEXT,
    StepRun NUMERIC,
    StepWalked NUMERIC,
    UpdatedDate TEXT,
    UserId NUMERIC
);
CREATE TABLE ASMeasurements (
    ASMeasurementID INTEGER PRIMARY KEY,
    BMR NUMERIC,
    CalorieGoal NUMERIC,
    CreatedDate TEXT,
    DailyCalConsumption NUMERIC,
    DeletedDate TEXT,
    DeviceId NUMERIC,
    FatBurntGram NUMERIC,
    FatBurntOunce NUMERIC,
    GlobalTime TEXT,
    Goal NUMERIC,
    GoalUnit TEXT,
    IsDeleted NUMERIC DEFAULT 0,
    MeasurementDate TEXT,
    Revision NUMERIC DEFAULT 0,
    SmileLevel NUMERIC,
    Source TEXT,
    StrideRunCm NUMERIC,
    StrideWalkCm NUMERIC,
    TotalDistanceKm NUMERIC,
    TotalDistanceMiles NUMERIC,
    TotalDuration NUMERIC,
    TotalIntensiveDistanceKm NUMERIC,
    TotalIntensiveDistanceMiles NUMERIC,
    TotalIntensiveDuration NUMERIC,
    TotalNormalDistanceKm NUMERIC,
    TotalNormalDistanceMiles NUMERIC,
    TotalNormalDuration NUMERIC,
    TotalSteps NUMERIC,
    TotalStepsRun NUMERIC,
    TotalStepsWalked NUMERIC,
    UpdatedDate TEXT,
    UserId NUMERIC
);
CREATE TABLE ASMonthlyAverages (
    UserId NUMERIC
);
CREATE TABLE ASSettings (
    ASSettingsID INTEGER PRIMARY KEY,
    AlarmHour NUMERIC,
    AlarmMinute NUMERIC,
    AlarmStatus NUMERIC,
    BMR NUMERIC,
    CalorieBurnedPerStep NUMERIC,
    CalorieGoal NUMERIC,
    CreatedDate TEXT,
    DeletedDate TEXT,
    EmailId NUMERIC,
    GlobalTime TEXT,
    GoalSleep NUMERIC,
    GoalSteps NUMERIC,
    GoalUnit TEXT,
    IsDeleted NUMERIC DEFAULT 0,
    IsNewRecord NUMERIC DEFAULT 0,
    MACAddress TEXT,
    Over100PctGoal NUMERIC,
    Revision NUMERIC DEFAULT 0,
    Source TEXT,
    StrideRunCm NUMERIC,
    StrideRunFt NUMERIC,
    StrideRunInch NUMERIC,
    StrideWalkCm NUMERIC,
    StrideWalkFt NUMERIC,
    StrideWalkInch NUMERIC,
    UDID NUMERIC,
    UpdatedDate TEXT,
    UpdatedSource TEXT,
    UserId NUMERIC,
    WeightKg NUMERIC,
    WeightPound NUMERIC
);
CREATE TABLE ASWeeklyAverages (
    UserId NUMERIC
);
CREATE TABLE ASYearlyAverages (
    UserId NUMERIC
);
CREATE TABLE AdvancedScaleSettings (
    Id INTEGER PRIMARY KEY,
    CreatedDate TEXT,
    DeletedDate TEXT,
    DeviceId NUMERIC,
    EndDate TEXT,
    GlobalTime TEXT,
    IsDeleted NUMERIC DEFAULT 0,
    Mode TEXT,
    ScaleSettings NUMERIC,
    Source TEXT,
    StartDate TEXT,
    UpdatedDate TEXT,
    UpdatedSource TEXT,
    UserId NUMERIC
);
CREATE TABLE AppConfig (
    AppConfigID INTEGER PRIMARY KEY,
    IsDeleted NUMERIC DEFAULT 0,
    Key NUMERIC,
    Type TEXT,
    Value NUMERIC
);
CREATE TABLE BPDailyAverages (
    AvgDiastolic NUMERIC,
    AvgMAD NUMERIC,
    AvgPulse NUMERIC,
    AvgSystolic NUMERIC,
    Date TEXT,
    DayDuration NUMERIC,
    IsDeleted NUMERIC DEFAULT 0,
    IsManualRecord NUMERIC DEFAULT 0,
    UserId NUMERIC
);
CREATE TABLE BPHourlyAverages (
    AvgDiastolic NUMERIC,
    AvgMAD NUMERIC,
    AvgPulse NUMERIC,
    AvgSystolic NUMERIC,
    Date TEXT,
    Hour NUMERIC,
    IsManualRecord NUMERIC DEFAULT 0,
    UserId NUMERIC
);
CREATE TABLE BPInfo (
    Id INTEGER PRIMARY KEY,
    CreatedBy NUMERIC,
    CreatedDate TEXT,
    Culture TEXT,
    DeletedBy NUMERIC,
    DeletedDate TEXT,
    Info TEXT,
    IsDeleted NUMERIC DEFAULT 0,
    Revision NUMERIC DEFAULT 0,
    UpdatedBy TEXT,
    UpdatedDate TEXT
);
CREATE TABLE BPMonthlyAverages (
    AvgDiastolic NUMERIC,
    AvgMAD NUMERIC,
    AvgPulse NUMERIC,
    AvgSystolic NUMERIC,
    DayDuration NUMERIC,
    IsDeleted NUMERIC DEFAULT 0,
    IsManualRecord NUMERIC DEFAULT 0,
    Month NUMERIC,
    UserId NUMERIC,
    Year NUMERIC
);
CREATE TABLE BPWeeklyAverages (
    AvgDiastolic NUMERIC,
    AvgMAD NUMERIC,
    AvgPulse NUMERIC,
    AvgSystolic NUMERIC,
    DayDuration NUMERIC,
    IsDeleted NUMERIC DEFAULT 0,
    IsManualRecord NUMERIC DEFAULT 0,
    MeasurementID NUMERIC,
    UserId NUMERIC,
    WeekEndDate TEXT,
    WeekStartDate TEXT
);
CREATE TABLE BPYearlyAverages (
    AvgDiastolic NUMERIC,
    AvgMAD NUMERIC,
    AvgPulse NUMERIC,
    AvgSystolic NUMERIC,
    DayDuration NUMERIC,
    IsDeleted NUMERIC DEFAULT 0,
    IsManualRecord NUMERIC DEFAULT 0,
    MeasurementID NUMERIC,
    UserId NUMERIC,
    Year NUMERIC
);
CREATE TABLE DataSharingPlatforms (
    ID INTEGER PRIMARY KEY,
    IsAgreedToConnect NUMERIC,
    IsDeleted NUMERIC DEFAULT 0,
    SharingPlatform TEXT,
    UserId NUMERIC
);
CREATE TABLE DeviceClassConfiguration (
    DeviceClassConfigurationID INTEGER PRIMARY KEY,
    CreatedDate TEXT,
    DeviceClassJSON TEXT,
    DeviceClassList TEXT,
    EmailId NUMERIC,
    GlobalTime TEXT,
    Source TEXT,
    UpdatedDate TEXT,
    UpdatedSource TEXT,
    UserId NUMERIC
);
CREATE TABLE DeviceClassDurationSettings (
    DeviceClassDurationSettingId INTEGER PRIMARY KEY,
    CreatedDate TEXT,
    DeletedDate TEXT,
    DeviceClassId NUMERIC,
    Duration NUMERIC,
    EndTime TEXT,
    GlobalTime TEXT,
    isDeleted NUMERIC DEFAULT 0,
    MeasurementID NUMERIC,
    MedicationId NUMERIC,
    Revision NUMERIC DEFAULT 0,
    Source TEXT,
    StartTime TEXT,
    UpdatedDate TEXT,
    UpdatedSource TEXT,
    UserId NUMERIC
);
CREATE TABLE DeviceClassInfo (
    Id INTEGER PRIMARY KEY,
    CreatedBy NUMERIC,
    CreatedDate TEXT,
    Culture TEXT,
    DeletedBy NUMERIC,
    DeletedDate TEXT,
    Info TEXT,
    IsDeleted NUMERIC DEFAULT 0,
    Revision NUMERIC DEFAULT 0,
    Type TEXT,
    UpdatedBy TEXT,
    UpdatedDate TEXT
);
CREATE TABLE DeviceClassInformation (
    Id INTEGER PRIMARY KEY,
    CreatedBy NUMERIC,
    CreatedDate TEXT,
    Culture TEXT,
    DeletedBy NUMERIC,
    DeletedDate TEXT,
    Info TEXT,
    IsDeleted NUMERIC DEFAULT 0,
    Revision NUMERIC DEFAULT 0,
    Type TEXT,
    UpdatedBy TEXT,
    UpdatedDate TEXT
);
CREATE TABLE DeviceClientDetails (
    ID INTEGER PRIMARY KEY,
    ActivityLevel NUMERIC,
    AdvancedScaleSettings NUMERIC,
    BF NUMERIC,
    ConsentCode TEXT,
    CreatedDate TEXT,
    DatabaseChangeIncrement NUMERIC,
    DeviceClientRelationshipID NUMERIC,
    DeviceId NUMERIC,
    DOB TEXT,
    Gender TEXT,
    GlobalTime TEXT,
    Height NUMERIC,
    Initial TEXT,
    IsDeleted NUMERIC DEFAULT 0,
    IsTrusted NUMERIC,
    OfflineUser NUMERIC,
    OldUUID NUMERIC,
    Source TEXT,
    Status NUMERIC,
    UpdatedDate TEXT,
    UpdatedSource TEXT,
    UserId NUMERIC,
    UserIndex NUMERIC,
    UserMode TEXT,
    UUID NUMERIC,
    Weight NUMERIC
);
CREATE TABLE DeviceClientRelationship (
    ID INTEGER PRIMARY KEY,
    AdvPackagesTimeInterval TEXT,
    BetteryLevel NUMERIC,
    BTFirmwareVersion TEXT,
    CreatedDate TEXT,
    DeviceCategory NUMERIC,
    DeviceId NUMERIC,
    DeviceName TEXT,
    GlobalTime TEXT,
    IsDeleted NUMERIC DEFAULT 0,
    IsTrusted NUMERIC,
    NoOfCreatedUsers NUMERIC,
    OptionalDeviceName TEXT,
    RSSI NUMERIC,
    ScaleFirmwareVersion TEXT,
    Source TEXT,
    TXPower NUMERIC,
    UDID NUMERIC,
    Unit TEXT,
    UpdatedDate TEXT,
    updatedSource TEXT,
    UserDetectionLimit NUMERIC,
    UserId NUMERIC
);
CREATE TABLE Devices (
    DeviceID INTEGER PRIMARY KEY,
    CreatedDate TEXT,
    DeviceClassId NUMERIC,
    DeviceName TEXT,
    NoOfSupportedUsers NUMERIC,
    Sequence NUMERIC,
    ShowDevice NUMERIC,
    Unit TEXT
);
CREATE TABLE DiaryFilters (
    DiaryFilterID INTEGER PRIMARY KEY,
    CreatedDate TEXT,
    DiaryFilterSetting NUMERIC,
    GlobalTime TEXT,
    Source TEXT,
    UpdatedDate TEXT,
    UpdatedSource TEXT,
    UserId NUMERIC
);
CREATE TABLE ECGMeasurements (
    ECGMeasurementID INTEGER PRIMARY KEY,
    Comment TEXT,
    CreatedDate TEXT,
    DeletedDate TEXT,
    DeviceId NUMERIC,
    Duration NUMERIC,
    GlobalTime TEXT,
    HeartRateBpm NUMERIC,
    IncludeInGraph NUMERIC DEFAULT 1,
    IsAddedManually NUMERIC DEFAULT 0,
    IsAfibDetected NUMERIC,
    IsDeleted NUMERIC DEFAULT 0,
    IsDisplayOk NUMERIC,
    IsErrorDisplayed NUMERIC,
    IsHeartRateFast NUMERIC,
    IsHeartRateSlow NUMERIC,
    IsPauseDetected NUMERIC,
    IsRhythmDetected NUMERIC,
    IsUpdatedManually NUMERIC DEFAULT 0,
    IsWaveFormDetected NUMERIC,
    MeasurementDate TEXT,
    MeasurementTime TEXT,
    RawData TEXT,
    Source TEXT,
    UpdatedDate TEXT,
    UpdatedRawData TEXT,
    UpdatedSource TEXT,
    UserId NUMERIC
);
CREATE TABLE GlucoseDailyAverages (
    AvgValuemgdl NUMERIC,
    AvgValuemmol NUMERIC,
    Date TEXT,
    DayDuration NUMERIC,
    IsDeleted NUMERIC DEFAULT 0,
    IsManualRecord NUMERIC DEFAULT 0,
    UserId NUMERIC
);
CREATE TABLE GlucoseHourlyAverages (
    AvgValuemgdl NUMERIC,
    AvgValuemmol NUMERIC,
    Date TEXT,
    DayDuration NUMERIC,
    Hour NUMERIC,
    IsManualRecord NUMERIC DEFAULT 0,
    UserId NUMERIC
);
CREATE TABLE GlucoseInfo (
    Id INTEGER PRIMARY KEY,
    CreatedBy NUMERIC,
    CreatedDate TEXT,
    Culture TEXT,
    DeletedBy NUMERIC,
    DeletedDate TEXT,
    Info TEXT,
    IsDeleted NUMERIC DEFAULT 0,
    Revision NUMERIC DEFAULT 0,
    Type TEXT,
    UpdatedBy TEXT,
    UpdatedDate TEXT
);
CREATE TABLE GlucoseMeasurements (
    GlucoseMeasurementID INTEGER PRIMARY KEY,
    Application NUMERIC,
    BreadUnits NUMERIC,
    Comment TEXT,
    CreatedDate TEXT,
    Date TEXT,
    DeletedDate TEXT,
    DeviceClassDurationSettingId NUMERIC,
    DeviceClassId NUMERIC,
    DeviceClientRelationshipId NUMERIC,
    DeviceId NUMERIC,
    GlobalTime TEXT,
    hBA1c NUMERIC,
    Hour NUMERIC,
    IncludeInGraph NUMERIC DEFAULT 1,
    Insulin NUMERIC,
    InsulinLong NUMERIC,
    IsAddedManually NUMERIC DEFAULT 0,
    IsDeleted NUMERIC DEFAULT 0,
    IsNewRecord NUMERIC DEFAULT 0,
    IsUpdatedManually NUMERIC DEFAULT 0,
    Marking NUMERIC,
    MeasurementDate TEXT,
    MeasurementTime TEXT,
    Month NUMERIC,
    Revision NUMERIC DEFAULT 0,
    SequenceNumber NUMERIC,
    SerialNumber TEXT,
    Source TEXT,
    SugarLevel_mgdl NUMERIC,
    SugarLevel_mmol NUMERIC,
    Type TEXT,
    UpdatedDate TEXT,
    UpdatedSource TEXT,
    UserId NUMERIC,
    Year NUMERIC
);
CREATE TABLE GlucoseMonthlyAverages (
    AvgValuemgdl NUMERIC,
    AvgValuemmol NUMERIC,
    Date TEXT,
    DayDuration NUMERIC,
    IsDeleted NUMERIC DEFAULT 0,
    IsManualRecord NUMERIC DEFAULT 0,
    Month NUMERIC,
    UserId NUMERIC,
    Year NUMERIC
);
CREATE TABLE GlucoseSettings (
    GlucoseSettingId INTEGER PRIMARY KEY,
    CreatedDate TEXT,
    DeletedDate TEXT,
    DeviceClassId NUMERIC,
    DisplayUnit TEXT,
    GlobalTime TEXT,
    IsDeleted NUMERIC DEFAULT 0,
    IsNewRecord NUMERIC DEFAULT 0,
    Revision NUMERIC DEFAULT 0,
    Source TEXT,
    TargetEndValue_mgdl NUMERIC,
    TargetEndValue_mmol NUMERIC,
    TargetStartValue_mgdl NUMERIC,
    TargetStartValue_mmol NUMERIC,
    UpdatedDate TEXT,
    UpdatedSource TEXT,
    UserId NUMERIC
);
CREATE TABLE GlucoseWeeklyAverages (
    AvgValuemgdl NUMERIC,
    AvgValuemmol NUMERIC,
    DayDuration NUMERIC,
    IsDeleted NUMERIC DEFAULT 0,
    IsManualRecord NUMERIC DEFAULT 0,
    UserId NUMERIC,
    WeekEndDate TEXT,
    WeekStartDate TEXT
);
CREATE TABLE GlucoseYearlyAverages (
    AvgValuemgdl NUMERIC,
    AvgValuemmol NUMERIC,
    Date TEXT,
    DayDuration NUMERIC,
    IsDeleted NUMERIC DEFAULT 0,
    IsManualRecord NUMERIC DEFAULT 0,
    UserId NUMERIC,
    Year NUMERIC
);
CREATE TABLE GoalSettings (
    id INTEGER PRIMARY KEY,
    Application NUMERIC,
    CreatedDate TEXT,
    DeviceClass NUMERIC,
    EndDate TEXT,
    GlobalTime TEXT,
    Goal NUMERIC,
    IsDeleted NUMERIC DEFAULT 0,
    Source TEXT,
    StartDate TEXT,
    Status NUMERIC,
    UpdatedDate TEXT,
    UpdatedSource TEXT,
    UserId NUMERIC
);
CREATE TABLE GoogleFitQueue (
    GoogleFitQueueId INTEGER PRIMARY KEY,
    Attempts NUMERIC,
    GlobalTime TEXT,
    RequestType TEXT,
    Source TEXT,
    SyncStatus NUMERIC,
    TableName TEXT,
    UserId NUMERIC
);
CREATE TABLE LastUsedIdentity (
    RecordNumber NUMERIC,
    TableName TEXT,
    UserId NUMERIC
);
CREATE TABLE LegalInformation (
    Id INTEGER PRIMARY KEY,
    CreatedBy NUMERIC,
    CreatedDate TEXT,
    Culture TEXT,
    DeletedBy NUMERIC,
    DeletedDate TEXT,
    GlobalTime TEXT,
    Info TEXT,
    IsDeleted NUMERIC DEFAULT 0,
    Revision NUMERIC DEFAULT 0,
    Type TEXT,
    UpdatedBy TEXT,
    UpdatedDate TEXT
);
CREATE TABLE LookUpMaster (
    LookupMasterId INTEGER PRIMARY KEY,
    CreatedDate TEXT,
    DeletedDate TEXT,
    Description TEXT,
    IsDeleted NUMERIC DEFAULT 0,
    Name TEXT,
    Revision NUMERIC DEFAULT 0,
    UpdatedDate TEXT,
    ValueFormat TEXT
);
CREATE TABLE LookupDetails (
    LookupDetailsId INTEGER PRIMARY KEY,
    CreatedDate TEXT,
    Culture TEXT,
    DeletedDate TEXT,
    Description TEXT,
    DisplayText TEXT,
    IsDefault NUMERIC,
    IsDeleted NUMERIC DEFAULT 0,
    lookupmasterId NUMERIC,
    PrintText TEXT,
    Revision NUMERIC DEFAULT 0,
    Sequence NUMERIC,
    UpdatedDate TEXT,
    value NUMERIC
);
CREATE TABLE MeasurementMedicationRef (
    MeasurementMedicationId INTEGER PRIMARY KEY,
    ASMeasurementDetailID NUMERIC,
    Celsius NUMERIC,
    Comment TEXT,
    CreatedDate TEXT,
    Date TEXT,
    DeletedDate TEXT,
    DeviceClientRelationshipId NUMERIC,
    DeviceId NUMERIC,
    Dose TEXT,
    DoseUnit TEXT,
    ECGMeasurementID NUMERIC,
    Fahrenheit NUMERIC,
    GlobalTime TEXT,
    GlucoseMeasurementId NUMERIC,
    HasFever NUMERIC,
    HowOftenTaken TEXT,
    HowTaken TEXT,
    IncludeInGraph NUMERIC DEFAULT 1,
    IsAddedManually NUMERIC DEFAULT 0,
    IsDeleted NUMERIC DEFAULT 0,
    IsUpdatedManually NUMERIC DEFAULT 0,
    MeasurementDate TEXT,
    MeasurementID NUMERIC,
    MeasurementTime TEXT,
    MeasurementType TEXT,
    MedicationId NUMERIC,
    MedicationName TEXT,
    Note TEXT,
    POMeasurementId NUMERIC,
    PulseMeasurementID NUMERIC,
    ReasonForTaking TEXT,
    Revision NUMERIC DEFAULT 0,
    ScaleMeasurementID NUMERIC,
    SleepMasterId NUMERIC,
    Source TEXT,
    Strength TEXT,
    StrengthUnit TEXT,
    TemperatureMeasurementID NUMERIC,
    UpdatedDate TEXT,
    UpdatedSource TEXT,
    UserId NUMERIC,
    WaterConsumed_floz NUMERIC,
    WaterConsumed_ltr NUMERIC,
    WaterMeasurementID NUMERIC
);
CREATE TABLE Measurements (
    MeasurementID INTEGER PRIMARY KEY,
    AtrialFibrillation NUMERIC,
    AvgDiastolic NUMERIC,
    AvgMAD NUMERIC,
    AvgPulse NUMERIC,
    AvgSystolic NUMERIC,
    BPAverageIdentifier TEXT,
    Comment TEXT,
    count NUMERIC,
    CreatedDate TEXT,
    Date TEXT,
    DeletedDate TEXT,
    DeviceClassDurationSettingId NUMERIC,
    DeviceClientRelationshipId NUMERIC,
    DeviceId NUMERIC,
    Diastolic NUMERIC,
    Duration NUMERIC,
    GlobalTime TEXT,
    HeartRhythmDisorder NUMERIC,
    Hour NUMERIC,
    IncludeInGraph NUMERIC DEFAULT 1,
    IsAddedManually NUMERIC DEFAULT 0,
    IsDeleted NUMERIC DEFAULT 0,
    IsNewRecord NUMERIC DEFAULT 0,
    IsUpdatedManually NUMERIC DEFAULT 0,
    MAD NUMERIC,
    MeasurementDate TEXT,
    MeasurementTime TEXT,
    Month NUMERIC,
    Pulse NUMERIC,
    RestingIndicator NUMERIC,
    Revision NUMERIC DEFAULT 0,
    Source TEXT,
    Systolic NUMERIC,
    Type TEXT,
    UpdatedDate TEXT,
    UpdatedSource TEXT,
    UserId NUMERIC,
    Year NUMERIC
);
CREATE TABLE Medication (
    MedicationId INTEGER PRIMARY KEY,
    CreatedDate TEXT,
    Dose TEXT,
    DoseUnit TEXT,
    GlobalTime TEXT,
    HowOftenTaken TEXT,
    HowTaken TEXT,
    IsDeleted NUMERIC DEFAULT 0,
    IsNewRecord NUMERIC DEFAULT 0,
    MeasurementID NUMERIC,
    MedicationName TEXT,
    MedicationTakenDate TEXT,
    MedicationTakenTime TEXT,
    Note TEXT,
    ReasonForTaking TEXT,
    Source TEXT,
    Strength TEXT,
    StrengthUnit TEXT,
    UpdatedDate TEXT,
    UpdatedSource TEXT,
    UserId NUMERIC
);
CREATE TABLE MedicationMaster (
    MasterMedicationId INTEGER PRIMARY KEY,
    CreatedDate TEXT,
    DeletedDate TEXT,
    IsDeleted NUMERIC DEFAULT 0,
    MedicationName TEXT,
    Revision NUMERIC DEFAULT 0,
    UpdatedDate TEXT
);
CREATE TABLE MedicationTaken (
    MedicationTakenId INTEGER PRIMARY KEY,
    Application NUMERIC,
    CreatedDate TEXT,
    DeletedDate TEXT,
    Dose TEXT,
    DoseUnit TEXT,
    GlobalTime TEXT,
    HowOftenTaken TEXT,
    HowTaken TEXT,
    IsDeleted NUMERIC DEFAULT 0,
    IsNewRecord NUMERIC DEFAULT 0,
    MedicationId NUMERIC,
    MedicationName TEXT,
    MedicationSource TEXT,
    MedicationTakenDate TEXT,
    MedicationTakenTime TEXT,
    Note TEXT,
    ReasonForTaking TEXT,
    Source TEXT,
    Strength TEXT,
    StrengthUnit TEXT,
    UpdatedDate TEXT,
    UpdatedSource TEXT,
    UserId NUMERIC
);
CREATE TABLE ObbetiaDevices (
    ID INTEGER PRIMARY KEY,
    CreatedDate TEXT,
    DeletedDate TEXT,
    DeviceCategory NUMERIC,
    DeviceClass NUMERIC,
    DeviceId NUMERIC,
    DeviceName TEXT,
    GlobalTime TEXT,
    IsDeleted NUMERIC DEFAULT 0,
    IsNewRecord NUMERIC DEFAULT 0,
    IsTrusted NUMERIC,
    Revision NUMERIC DEFAULT 0,
    Source TEXT,
    UpdatedDate TEXT,
    UpdatedSource TEXT,
    UserId NUMERIC
);
CREATE TABLE PODailyAverages (
    AvgPulse NUMERIC,
    AvgSPO2 NUMERIC,
    Date TEXT,
    IsManualRecord NUMERIC DEFAULT 0,
    UserId NUMERIC
);
CREATE TABLE POHourlyAverages (
    AvgPulse NUMERIC,
    AvgSPO2 NUMERIC,
    Date TEXT,
    Hour NUMERIC,
    IsManualRecord NUMERIC DEFAULT 0,
    UserId NUMERIC
);
CREATE TABLE POMeasurements (
    POMeasurementID INTEGER PRIMARY KEY,
    AvgPulse NUMERIC,
    AvgSPO2 NUMERIC,
    Comment TEXT,
    CreatedDate TEXT,
    Date TEXT,
    DeletedDate TEXT,
    DeviceClientRelationshipId NUMERIC,
    DeviceId NUMERIC,
    Duration NUMERIC,
    EndDate TEXT,
    EndTime TEXT,
    GlobalTime TEXT,
    IncludeInGraph NUMERIC DEFAULT 1,
    IsAddedManually NUMERIC DEFAULT 0,
    IsDeleted NUMERIC DEFAULT 0,
    IsUpdatedManually NUMERIC DEFAULT 0,
    MedicationId NUMERIC,
    MedicationName TEXT,
    PulseAvgVal NUMERIC,
    PulseMaxVal NUMERIC,
    PulseMinVal NUMERIC,
    Revision NUMERIC DEFAULT 0,
    Source TEXT,
    SPO2AvgVal NUMERIC,
    SPO2MaxVal NUMERIC,
    SPO2MinVal NUMERIC,
    StartDate TEXT,
    StartTime TEXT,
    UpdatedDate TEXT,
    UpdatedSource TEXT,
    UserId NUMERIC
);
CREATE TABLE POMonthlyAverages (
    AvgPulse NUMERIC,
    AvgSPO2 NUMERIC,
    IsManualRecord NUMERIC DEFAULT 0,
    Month NUMERIC,
    UserId NUMERIC,
    Year NUMERIC
);
CREATE TABLE POWeeklyAverages (
    AvgPulse NUMERIC,
    AvgSPO2 NUMERIC,
    IsManualRecord NUMERIC DEFAULT 0,
    UserId NUMERIC,
    WeekEndDate TEXT,
    WeekStartDate TEXT
);
CREATE TABLE POYearlyAverages (
    AvgPulse NUMERIC,
    AvgSPO2 NUMERIC,
    IsManualRecord NUMERIC DEFAULT 0,
    UserId NUMERIC,
    Year NUMERIC
);
CREATE TABLE ProductOverview (
    ProductOverviewId INTEGER PRIMARY KEY,
    CreatedBy NUMERIC,
    CreatedDate TEXT,
    Culture TEXT,
    DeletedDate TEXT,
    ImageName TEXT,
    IsActive NUMERIC,
    IsDeleted NUMERIC DEFAULT 0,
    ProductCategoryName TEXT,
    ProductOverviewValue TEXT,
    Revision NUMERIC DEFAULT 0,
    Sequence NUMERIC,
    UpdatedBy TEXT,
    UpdatedDate TEXT
);
CREATE TABLE ProductOverviewDetails (
    Id INTEGER PRIMARY KEY,
    BigImageName TEXT,
    CreatedBy NUMERIC,
    CreatedDate TEXT,
    Culture TEXT,
    DeletedDate TEXT,
    DetailDescription TEXT,
    IsActive NUMERIC,
    IsDeleted NUMERIC DEFAULT 0,
    ProductName TEXT,
    ProductOverviewValue TEXT,
    Revision NUMERIC DEFAULT 0,
    Sequence NUMERIC,
    ShortDescription TEXT,
    SmallImageName TEXT,
    UpdatedBy TEXT,
    UpdatedDate TEXT
);
CREATE TABLE PulseDailyAverages (
    AvgPulse NUMERIC,
    Date TEXT,
    IsManualRecord NUMERIC DEFAULT 0,
    MaxPulse NUMERIC,
    MinPulse NUMERIC,
    UserId NUMERIC
);
CREATE TABLE PulseHourlyAverages (
    AvgPulse NUMERIC,
    Date TEXT,
    Hour NUMERIC,
    IsManualRecord NUMERIC DEFAULT 0,
    MaxPulse NUMERIC,
    MinPulse NUMERIC,
    UserId NUMERIC
);
CREATE TABLE PulseMeasurements (
    PulseMeasurementID INTEGER PRIMARY KEY,
    AvgPulse NUMERIC,
    Comment TEXT,
    CreatedDate TEXT,
    Date TEXT,
    DeletedDate TEXT,
    DeviceId NUMERIC,
    Duration NUMERIC,
    EndTime TEXT,
    GlobalTime TEXT,
    Hour NUMERIC,
    IncludeInGraph NUMERIC DEFAULT 1,
    IsAddedManually NUMERIC DEFAULT 0,
    IsDeleted NUMERIC DEFAULT 0,
    IsUpdatedManually NUMERIC DEFAULT 0,
    MaxPulse NUMERIC,
    MeasurementDate TEXT,
    MinPulse NUMERIC,
    MONTH NUMERIC,
    PulseAverage NUMERIC,
    PulseMax NUMERIC,
    PulseMin NUMERIC,
    PulseRawData TEXT,
    RestingHeartRate NUMERIC,
    Source TEXT,
    StartTime TEXT,
    Type TEXT,
    UpdatedDate TEXT,
    UpdatedSource TEXT,
    UserId NUMERIC,
    YEAR NUMERIC
);
CREATE TABLE PulseMonthlyAverages (
    AvgPulse NUMERIC,
    IsManualRecord NUMERIC DEFAULT 0,
    MaxPulse NUMERIC,
    MinPulse NUMERIC,
    Month NUMERIC,
    UserId NUMERIC,
    Year NUMERIC
);
CREATE TABLE PulseWeeklyAverages (
    AvgPulse NUMERIC,
    IsManualRecord NUMERIC DEFAULT 0,
    MaxPulse NUMERIC,
    MinPulse NUMERIC,
    UserId NUMERIC,
    WeekEndDate TEXT,
    WeekStartDate TEXT
);
CREATE TABLE PulseYearlyAverages (
    AvgPulse NUMERIC,
    IsManualRecord NUMERIC DEFAULT 0,
    MaxPulse NUMERIC,
    MinPulse NUMERIC,
    UserId NUMERIC,
    Year NUMERIC
);
CREATE TABLE ReleaseVersionMasterTable (
    ID INTEGER PRIMARY KEY,
    Application NUMERIC,
    OriginalVersion TEXT,
    SyncVersion TEXT,
    VersionNr TEXT
);
CREATE TABLE ScaleDailyAverages (
    AvgBodyFatPct NUMERIC,
    AvgBodyFatPctLower NUMERIC,
    AvgBodyFatPctUpper NUMERIC,
    AvgMusclePct NUMERIC,
    AvgMusclePctLower NUMERIC,
    AvgMusclePctUpper NUMERIC,
    AvgWaterPct NUMERIC,
    AvgWeightKg NUMERIC,
    AvgWeightPound NUMERIC,
    Date TEXT,
    IsDeleted NUMERIC DEFAULT 0,
    IsManualRecord NUMERIC DEFAULT 0,
    UserId NUMERIC
);
CREATE TABLE ScaleHourlyAverages (
    AvgBodyFatPct NUMERIC,
    AvgBodyFatPctLower NUMERIC,
    AvgBodyFatPctUpper NUMERIC,
    AvgMusclePct NUMERIC,
    AvgMusclePctLower NUMERIC,
    AvgMusclePctUpper NUMERIC,
    AvgWaterPct NUMERIC,
    AvgWeightKg NUMERIC,
    AvgWeightPound NUMERIC,
    Date TEXT,
    Hour NUMERIC,
    IsManualRecord NUMERIC DEFAULT 0,
    UserId NUMERIC
);
CREATE TABLE ScaleInfo (
    Id INTEGER PRIMARY KEY,
    CreatedBy NUMERIC,
    CreatedDate TEXT,
    Culture TEXT,
    DeletedBy NUMERIC,
    DeletedDate TEXT,
    Info TEXT,
    IsDeleted NUMERIC DEFAULT 0,
    Revision NUMERIC DEFAULT 0,
    Type TEXT,
    UpdatedBy TEXT,
    UpdatedDate TEXT
);
CREATE TABLE ScaleMeasurements (
    ScaleMeasurementID INTEGER PRIMARY KEY,
    ActivityGrade NUMERIC,
    AMRKCal NUMERIC,
    AvgBodyFatPct NUMERIC,
    AvgMusclePct NUMERIC,
    AvgWaterPct NUMERIC,
    AvgWeightKg NUMERIC,
    AvgWeightPound NUMERIC,
    BMI NUMERIC,
    BMRKCal NUMERIC,
    BodyFatPct NUMERIC,
    BodyFatPctLower NUMERIC,
    BodyFatPctUpper NUMERIC,
    BoneMassKg NUMERIC,
    BoneMassPound NUMERIC,
    Comment TEXT,
    count NUMERIC,
    CreatedDate TEXT,
    Date TEXT,
    DeletedDate TEXT,
    DeviceClientRelationshipId NUMERIC,
    DeviceId NUMERIC,
    GlobalTime TEXT,
    Hour NUMERIC,
    Impedance NUMERIC,
    IncludeInGraph NUMERIC DEFAULT 1,
    IsAddedManually NUMERIC DEFAULT 0,
    IsDeleted NUMERIC DEFAULT 0,
    IsNewRecord NUMERIC DEFAULT 0,
    IsUpdatedManually NUMERIC DEFAULT 0,
    MeasurementDate TEXT,
    MeasurementTime TEXT,
    MusclePct NUMERIC,
    MusclePctLower NUMERIC,
    MusclePctUpper NUMERIC,
    Revision NUMERIC DEFAULT 0,
    Source TEXT,
    Type TEXT,
    UpdatedDate TEXT,
    UpdatedSource TEXT,
    UserId NUMERIC,
    WaterPct NUMERIC,
    WeightKg NUMERIC,
    WeightPound NUMERIC
);
CREATE TABLE ScaleMonthlyAverages (
    AvgBodyFatPct NUMERIC,
    AvgBodyFatPctLower NUMERIC,
    AvgBodyFatPctUpper NUMERIC,
    AvgMusclePct NUMERIC,
    AvgMusclePctLower NUMERIC,
    AvgMusclePctUpper NUMERIC,
    AvgWaterPct NUMERIC,
    AvgWeightKg NUMERIC,
    AvgWeightPound NUMERIC,
    Date TEXT,
    IsDeleted NUMERIC DEFAULT 0,
    IsManualRecord NUMERIC DEFAULT 0,
    Month NUMERIC,
    UserId NUMERIC,
    Year NUMERIC
);
CREATE TABLE ScaleWeeklyAverages (
    AvgBodyFatPct NUMERIC,
    AvgBodyFatPctLower NUMERIC,
    AvgBodyFatPctUpper NUMERIC,
    AvgMusclePct NUMERIC,
    AvgMusclePctLower NUMERIC,
    AvgMusclePctUpper NUMERIC,
    AvgWaterPct NUMERIC,
    AvgWeightKg NUMERIC,
    AvgWeightPound NUMERIC,
    Date TEXT,
    IsDeleted NUMERIC DEFAULT 0,
    IsManualRecord NUMERIC DEFAULT 0,
    UserId NUMERIC,
    WeekEndDate TEXT,
    WeekStartDate TEXT
);
CREATE TABLE ScaleYearlyAverages (
    AvgBodyFatPct NUMERIC,
    AvgBodyFatPctLower NUMERIC,
    AvgBodyFatPctUpper NUMERIC,
    AvgMusclePct NUMERIC,
    AvgMusclePctLower NUMERIC,
    AvgMusclePctUpper NUMERIC,
    AvgWaterPct NUMERIC,
    AvgWeightKg NUMERIC,
    AvgWeightPound NUMERIC,
    Date TEXT,
    IsDeleted NUMERIC DEFAULT 0,
    IsManualRecord NUMERIC DEFAULT 0,
    UserId NUMERIC,
    Year NUMERIC
);
CREATE TABLE Settings (
    SettingId INTEGER PRIMARY KEY,
    CreatedDate TEXT,
    DateFormat TEXT,
    DeletedDate TEXT,
    FirstDayOfWeek NUMERIC,
    GlobalTime TEXT,
    IsDeleted NUMERIC DEFAULT 0,
    IsNewRecord NUMERIC DEFAULT 0,
    Language TEXT,
    MetricFormat TEXT,
    Revision NUMERIC DEFAULT 0,
    Source TEXT,
    TimeFormat TEXT,
    UpdatedDate TEXT,
    UpdatedSource TEXT,
    UserId NUMERIC,
    Version TEXT
);
CREATE TABLE SleepDetails (
    SleepDetailId INTEGER PRIMARY KEY,
    ByteValue TEXT,
    CreatedDate TEXT,
    Datetime TEXT,
    DeviceId NUMERIC,
    GlobalTime TEXT,
    IsDeleted NUMERIC DEFAULT 0,
    SleepMasterId NUMERIC,
    SleepMode TEXT,
    Source TEXT,
    UserId NUMERIC
);
CREATE TABLE SleepMaster (
    SleepMasterId INTEGER PRIMARY KEY,
    Awake NUMERIC,
    Comment TEXT,
    CreatedDate TEXT,
    Date TEXT,
    DeepSleep NUMERIC,
    DeletedDate TEXT,
    DeviceId NUMERIC,
    GlobalTime TEXT,
    GoalSleep NUMERIC,
    IncludeInGraph NUMERIC DEFAULT 1,
    IsAddedManually NUMERIC DEFAULT 0,
    IsDeleted NUMERIC DEFAULT 0,
    IsUpdatedManually NUMERIC DEFAULT 0,
    LightSleep NUMERIC,
    Source TEXT,
    TotalSleep NUMERIC,
    UpdatedDate TEXT,
    UserId NUMERIC
);
CREATE TABLE SleepMonthlyAverages (
    UserId NUMERIC
);
CREATE TABLE SleepWeeklyAverages (
    UserId NUMERIC
);
CREATE TABLE SleepYearlyAverages (
    UserId NUMERIC
);
CREATE TABLE SyncHistory (
    SyncHistoryId INTEGER PRIMARY KEY,
    EndTime TEXT,
    StartTime TEXT,
    Status NUMERIC,
    UserId NUMERIC
);
CREATE TABLE SyncHistoryDetail (
    Id INTEGER PRIMARY KEY,
    DownloadedRecords NUMERIC,
    DownloadEndTime TEXT,
    DownloadStartTime TEXT,
    DownloadStatus NUMERIC,
    SyncHistoryId NUMERIC,
    TableName TEXT,
    UploadEndTime TEXT,
    UploadStatus NUMERIC,
    UserId NUMERIC
);
CREATE TABLE SyncRecordHistory (
    LastsyncHistoryID NUMERIC,
    TableName TEXT,
    UserId NUMERIC
);
CREATE TABLE SynchronizationQueue (
    ID INTEGER PRIMARY KEY,
    RecordData TEXT,
    Resync NUMERIC DEFAULT 0,
    TableName TEXT,
    UserId NUMERIC
);
CREATE TABLE TemperatureDailyAverages (
    AvgCelsius NUMERIC,
    AvgFahrenheit NUMERIC,
    Date TEXT,
    IsManualRecord NUMERIC DEFAULT 0,
    MeasurementType TEXT,
    UserId NUMERIC
);
CREATE TABLE TemperatureHourlyAverages (
    AvgCelsius NUMERIC,
    AvgFahrenheit NUMERIC,
    Date TEXT,
    Hour NUMERIC,
    IsManualRecord NUMERIC DEFAULT 0,
    MeasurementType TEXT,
    UserId NUMERIC
);
CREATE TABLE TemperatureMeasurements (
    TemperatureMeasurementID INTEGER PRIMARY KEY,
    Celsius NUMERIC,
    Comment TEXT,
    count NUMERIC,
    CreatedDate TEXT,
    Date TEXT,
    DeviceId NUMERIC,
    Fahrenheit NUMERIC,
    GlobalTime TEXT,
    Hour NUMERIC,
    IncludeInGraph NUMERIC DEFAULT 1,
    IsAddedManually NUMERIC DEFAULT 0,
    IsDeleted NUMERIC DEFAULT 0,
    MeasurementDate TEXT,
    MeasurementTime TEXT,
    MeasurementType TEXT,
    Month NUMERIC,
    Source TEXT,
    Type TEXT,
    UpdatedDate TEXT,
    UpdatedSource TEXT,
    UserId NUMERIC,
    Year NUMERIC
);
CREATE TABLE TemperatureMonthlyAverages (
    AvgCelsius NUMERIC,
    AvgFahrenheit NUMERIC,
    IsManualRecord NUMERIC DEFAULT 0,
    MeasurementType TEXT,
    MONTH NUMERIC,
    UserId NUMERIC,
    YEAR NUMERIC
);
CREATE TABLE TemperatureSettings (
    TemperatureSettingsID INTEGER PRIMARY KEY,
    CreatedDate TEXT,
    DeletedDate TEXT,
    GlobalTime TEXT,
    IsDeleted NUMERIC DEFAULT 0,
    IsNewRecord NUMERIC DEFAULT 0,
    Revision NUMERIC DEFAULT 0,
    Source TEXT,
    TemperatureUnit TEXT,
    UpdatedDate TEXT,
    UpdatedSource TEXT,
    UserId NUMERIC
);
CREATE TABLE TemperatureWeeklyAverages (
    AvgCelsius NUMERIC,
    AvgFahrenheit NUMERIC,
    IsManualRecord NUMERIC DEFAULT 0,
    MeasurementType TEXT,
    UserId NUMERIC,
    WeekEndDate TEXT,
    WeekStartDate TEXT
);
CREATE TABLE TemperatureYearlyAverages (
    AvgCelsius NUMERIC,
    AvgFahrenheit NUMERIC,
    IsManualRecord NUMERIC DEFAULT 0,
    MeasurementType TEXT,
    UserId NUMERIC,
    YEAR NUMERIC
);
CREATE TABLE User (
    UserId INTEGER PRIMARY KEY,
    CreatedDate TEXT,
    Culture TEXT,
    DeviceId NUMERIC,
    DOB TEXT,
    EMailId NUMERIC,
    EndDate TEXT,
    FinalIdentifier TEXT,
    FirstName TEXT,
    GDPRAcceptedDateTime TEXT,
    GDPRAcceptedPlatform TEXT,
    Gender TEXT,
    GlobalTime TEXT,
    HeightCM NUMERIC,
    HeightFeet NUMERIC,
    HeightInch NUMERIC,
    Initials TEXT,
    IsDeleted NUMERIC DEFAULT 0,
    isDoubleOptInNewsletter NUMERIC,
    IsEmailVerified NUMERIC,
    IsGDPRAccepted NUMERIC,
    IsGuestUser NUMERIC,
    IsLastActive NUMERIC,
    IsNewRecord NUMERIC DEFAULT 0,
    IsReceiveNewsLetters NUMERIC,
    Language TEXT,
    LastName TEXT,
    Mode TEXT,
    NewsletterStatus NUMERIC,
    Password TEXT,
    ReceiveNewsLettersGlobalTime TEXT,
    SafeLogin NUMERIC,
    SafeLoginPIN TEXT,
    ShowTutorial NUMERIC,
    Source TEXT,
    StartDate TEXT,
    Type TEXT,
    UpdatedDate TEXT,
    UpdatedSource TEXT
);
CREATE TABLE UserComments (
    CommentID INTEGER PRIMARY KEY,
    Application NUMERIC,
    Comment TEXT,
    CreatedDate TEXT,
    Date TEXT,
    DeletedDate TEXT,
    GlobalTime TEXT,
    IsDeleted NUMERIC DEFAULT 0,
    Source TEXT,
    Time TEXT,
    UpdatedDate TEXT,
    UpdatedSource TEXT,
    UserId NUMERIC
);
CREATE TABLE UserProfilePicture (
    UserProfilePictureId INTEGER PRIMARY KEY,
    CreatedDate TEXT,
    DeletedDate TEXT,
    GlobalTime TEXT,
    ImageData TEXT,
    IsDeleted NUMERIC DEFAULT 0,
    Source TEXT,
    UpdatedDate TEXT,
    UpdatedSource TEXT,
    UserId NUMERIC
);
CREATE TABLE UserSyncSettings (
    SyncSettingsId INTEGER PRIMARY KEY,
    IsAutoSync NUMERIC,
    IsDeleted NUMERIC DEFAULT 0,
    MobileDataConnection NUMERIC,
    Roaming NUMERIC,
    SyncTimeInterval TEXT,
    UserId NUMERIC,
    Wireless NUMERIC
);
CREATE TABLE WaterDeviceSettings (
    WaterDeviceSettingsId INTEGER PRIMARY KEY,
    CreatedDate TEXT,
    DeletedDate TEXT,
    DeviceId NUMERIC,
    DrinkPlan TEXT,
    GlobalTime TEXT,
    IsDeleted NUMERIC DEFAULT 0,
    IsNewRecord NUMERIC DEFAULT 0,
    MACAddress TEXT,
    Revision NUMERIC DEFAULT 0,
    Source TEXT,
    UDID NUMERIC,
    UpdatedDate TEXT,
    UpdatedSource TEXT,
    UserId NUMERIC
);
CREATE TABLE WaterDeviceSync (
    Block TEXT,
    GlobalTime TEXT,
    IsDeleted NUMERIC DEFAULT 0,
    MeasurementDate TEXT,
    UserId NUMERIC,
    WaterConsumed_ltr NUMERIC
);
CREATE TABLE WaterMeasurementDetails (
    WaterMeasurementDetailId INTEGER PRIMARY KEY,
    Comment TEXT,
    CreatedDate TEXT,
    Date TEXT,
    DeletedDate TEXT,
    DeviceId NUMERIC,
    GlobalTime TEXT,
    IncludeInGraph NUMERIC DEFAULT 1,
    IsAddedManually NUMERIC DEFAULT 0,
    IsDeleted NUMERIC DEFAULT 0,
    IsUpdatedManually NUMERIC DEFAULT 0,
    MeasurementDate TEXT,
    MedicationId NUMERIC,
    Revision NUMERIC DEFAULT 0,
    Source TEXT,
    UpdatedDate TEXT,
    UpdatedSource TEXT,
    UserId NUMERIC,
    WaterConsumed_floz NUMERIC,
    WaterConsumed_ltr NUMERIC,
    WaterDetails TEXT,
    WaterMeasurementID NUMERIC
);
CREATE TABLE WaterMeasurements (
    WaterMeasurementID INTEGER PRIMARY KEY,
    AvgWaterConsumed_floz NUMERIC,
    AvgWaterConsumed_ltr NUMERIC,
    Comment TEXT,
    CreatedDate TEXT,
    DeletedDate TEXT,
    DeviceId NUMERIC,
    GlobalTime TEXT,
    IncludeInGraph NUMERIC DEFAULT 1,
    IsAddedManually NUMERIC DEFAULT 0,
    IsDeleted NUMERIC DEFAULT 0,
    IsUpdatedManually NUMERIC DEFAULT 0,
    MeasurementDate TEXT,
    Month NUMERIC,
    Revision NUMERIC DEFAULT 0,
    Source TEXT,
    UpdatedDate TEXT,
    UpdatedSource TEXT,
    UserId NUMERIC,
    WaterConsumed_floz NUMERIC,
    WaterConsumed_ltr NUMERIC,
    WaterConsumed_ltrWaterConsumed_floz NUMERIC,
    WaterDetails TEXT,
    Year NUMERIC
);
CREATE TABLE WaterMonthlyAverages (
    AvgWaterConsumed_floz NUMERIC,
    AvgWaterConsumed_ltr NUMERIC,
    IsManualRecord NUMERIC DEFAULT 0,
    Month NUMERIC,
    UserId NUMERIC,
    Year NUMERIC
);
CREATE TABLE WaterSettings (
    WaterSettingsID INTEGER PRIMARY KEY,
    CreatedDate TEXT,
    DeletedDate TEXT,
    GlobalTime TEXT,
    IsDeleted NUMERIC DEFAULT 0,
    IsNewRecord NUMERIC DEFAULT 0,
    Revision NUMERIC DEFAULT 0,
    Source TEXT,
    UpdatedDate TEXT,
    UpdatedSource TEXT,
    UserId NUMERIC,
    WaterUnit TEXT
);
