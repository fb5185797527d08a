package com.obbetia.connect.healthmanager.core.json;

import java.util.ArrayList;

/**
 * JSON parser for Creating a new user
 */
public class PostCreateNewUserDetails 
{
    /**
     * Unset ints read as 0. Gender and NewsletterStatus are plain ints with no range check in this
     * class.
     */
    int Revision, UserId, RevisionCount, Gender, HeightCm, HeightFeet, HeightInch, NewsletterStatus;
    
    /**
     * These flags are ints, not booleans. Note that isDoubleOptInNewsletter starts in lowercase,
     * unlike its neighbours, so code in this package that reads the field directly must use that
     * spelling.
     */
    int isDoubleOptInNewsletter, IsGDPRAccepted;
    
    boolean IsEmailVerified, IsReceiveNewsLetters;
   
    /**
     * IsDeleted is a String here, while the medication classes hold it as a boolean, so the value
     * cannot be copied across without conversion.
     */
    String AspnetUserId, DeletedDate, DOB, Duration, Email, FirstName,
            LastName, IsDeleted;
    
    /**
     * WeightKg and WeightPound are strings, not numbers. The salt field starts in lowercase.
     */
    String RecordIdentifier, Source, UpdatedDate, WeightKg, WeightPound, Initials,
            FinalIdentifier, Password, CreatedDate, salt, EncryptedPassword, GlobalTime;
    
    String IsValidUser, ReceiveNewsLettersGlobalTime, DeviceId;
    
    /**
     * CreatedBy and UpdatedBy are Strings here but ints in PostUpdateRegistrationDetails.
     */
    String CreatedBy, GDPRAcceptedDateTime, GDPRAcceptedPlatform, UpdatedBy;
    
    boolean sendMaxFailedPasswordAttemptEmail;
    
    /**
     * Each of these fields carries the same name as its type. Where a simple name could mean
     * either one, Java picks the field, so inside this class a name such as Settings.x refers to
     * the field, not to a static member of the type.
     */
    ArrayList<DeviceClassDurationSetting> DeviceClassDurationSetting;
    
    GlucoseSettings GlucoseSettings;
    
    TemperatureSettings TemperatureSettings;
    
    WaterSettings WaterSettings;
    
    Settings Settings;
    
    ActivitySensorSettings ActivitySensorSettings;
    
    /**
     * The only public field in this class. Any class can replace it without going through a
     * setter.
     */
    public DeviceClassConfiguration DeviceClassConfiguration;

    /**
     * @return the activitySensorSettings
     */
    public ActivitySensorSettings getActivitySensorSettings() {
        return ActivitySensorSettings;
    }

    /**
     * @return the aspnetUserId
     */
    public String getAspnetUserId() {
        return AspnetUserId;
    }

    /**
     * @return the createdBy
     */
    public String getCreatedBy() {
        return CreatedBy;
    }

    /**
     * @return the createdDate
     */
    public String getCreatedDate() {
        return CreatedDate;
    }

    /**
     * @return the DOB
     */
    public String getDOB() {
        return DOB;
    }

    /**
     * @return the deletedDate
     */
    public String getDeletedDate() {
        return DeletedDate;
    }

    /**
     * @return the deviceClassConfiguration
     */
    public DeviceClassConfiguration getDeviceClassConfiguration() {
        return DeviceClassConfiguration;
    }

    /**
     * @return the deviceClassDurationSetting
     */
    public ArrayList<DeviceClassDurationSetting> getDeviceClassDurationSetting() {
        // Returns the list itself, not a copy, so changes the caller makes appear in this object.
        // Returns null if the list was never assigned.
        return DeviceClassDurationSetting;
    }

    /**
     * @return the deviceId
     */
    public String getDeviceId() {
        return DeviceId;
    }

    /**
     * @return the duration
     */
    public String getDuration() {
        return Duration;
    }

    /**
     * @return the email
     */
    public String getEmail() {
        return Email;
    }

    /**
     * @return the encryptedPassword
     */
    public String getEncryptedPassword() {
        return EncryptedPassword;
    }

    /**
     * @return the finalIdentifier
     */
    public String getFinalIdentifier() {
        return FinalIdentifier;
    }

    /**
     * @return the firstName
     */
    public String getFirstName() {
        return FirstName;
    }

    /**
     * @return the gDPRAcceptedDateTime
     */
    public String getGDPRAcceptedDateTime() {
        return GDPRAcceptedDateTime;
    }

    /**
     * @return the gDPRAcceptedPlatform
     */
    public String getGDPRAcceptedPlatform() {
        return GDPRAcceptedPlatform;
    }

    /**
     * @return the gender
     */
    public int getGender() {
        return Gender;
    }

    /**
     * @return the globalTime
     */
    public String getGlobalTime() {
        return GlobalTime;
    }

    /**
     * @return the glucoseSettings
     */
    public GlucoseSettings getGlucoseSettings() {
        return GlucoseSettings;
    }

    /**
     * @return the heightCm
     */
    public int getHeightCm() {
        return HeightCm;
    }

    /**
     * @return the heightFeet
     */
    public int getHeightFeet() {
        return HeightFeet;
    }

    /**
     * @return the heightInch
     */
    public int getHeightInch() {
        return HeightInch;
    }

    /**
     * @return the initials
     */
    public String getInitials() {
        return Initials;
    }

    /**
     * @return the isDeleted
     */
    public String getIsDeleted() {
        return IsDeleted;
    }

    /**
     * @return the isDoubleOptInNewsletter
     */
    public int getIsDoubleOptInNewsletter() {
        return isDoubleOptInNewsletter;
    }

    /**
     * @return the isEmailVerified
     */
    public boolean getIsEmailVerified() {
        return IsEmailVerified;
    }

    /**
     * @return the isGDPRAccepted
     */
    public int getIsGDPRAccepted() {
        return IsGDPRAccepted;
    }

    /**
     * @return the isValidUser
     */
    public String getIsValidUser() {
        return IsValidUser;
    }

    /**
     * @return the lastName
     */
    public String getLastName() {
        return LastName;
    }

    /**
     * @return the newsletterStatus
     */
    public int getNewsletterStatus() {
        return NewsletterStatus;
    }

    /**
     * @return the password
     */
    public String getPassword() {
        return Password;
    }

    /**
     * @return the receiveNewsLettersGlobalTime
     */
    public String getReceiveNewsLettersGlobalTime() {
        return ReceiveNewsLettersGlobalTime;
    }

    /**
     * @return the recordIdentifier
     */
    public String getRecordIdentifier() {
        return RecordIdentifier;
    }

    /**
     * @return the revision
     */
    public int getRevision() {
        return Revision;
    }

    /**
     * @return the revisionCount
     */
    public int getRevisionCount() {
        return RevisionCount;
    }

    /**
     * @return the salt
     */
    public String getSalt() {
        return salt;
    }

    /**
     * @return the settings
     */
    public Settings getSettings() {
        return Settings;
    }

    /**
     * @return the source
     */
    public String getSource() {
        return Source;
    }

    /**
     * @return the temperatureSettings
     */
    public TemperatureSettings getTemperatureSettings() {
        return TemperatureSettings;
    }

    /**
     * @return the updatedBy
     */
    public String getUpdatedBy() {
        return UpdatedBy;
    }

    /**
     * @return the updatedDate
     */
    public String getUpdatedDate() {
        return UpdatedDate;
    }

    /**
     * @return the userId
     */
    public int getUserId() {
        return UserId;
    }

    /**
     * @return the waterSettings
     */
    public WaterSettings getWaterSettings() {
        return WaterSettings;
    }

    /**
     * @return the weightKg
     */
    public String getWeightKg() {
        return WeightKg;
    }

    /**
     * @return the weightPound
     */
    public String getWeightPound() {
        return WeightPound;
    }

    /**
     * @return the sendMaxFailedPasswordAttemptEmail
     */
    public boolean getsendMaxFailedPasswordAttemptEmail() {
        return sendMaxFailedPasswordAttemptEmail;
    }

    /**
     * @return the IsReceiveNewsLetters
     */
    public boolean isReceiveNewsLetters() {
        // The accessor pair is isReceiveNewsLetters and setReceiveNewsLetters, while the field is
        // IsReceiveNewsLetters.
        return IsReceiveNewsLetters;
    }

    /**
     * @param DeviceId the DeviceId to set
     */
    public void setDeviceId(String DeviceId) {
        // Only DeviceId, IsValidUser, IsReceiveNewsLetters, TemperatureSettings and WaterSettings
        // have setters; other fields can be written only from within this package. The parameter
        // shadows the field, so this. is required. Without it the assignment would write the
        // parameter to itself and leave the field unchanged.
        this.DeviceId = DeviceId;
    }

    /**
     * @param IsValidUser the IsValidUser to set
     */
    public void setIsValidUser(String IsValidUser) {
        this.IsValidUser = IsValidUser;
    }

    /**
     * @param IsReceiveNewsLetters the IsReceiveNewsLetters to set
     */
    public void setReceiveNewsLetters(boolean IsReceiveNewsLetters) {
        this.IsReceiveNewsLetters = IsReceiveNewsLetters;
    }

    /**
     * @param TemperatureSettings the TemperatureSettings to set
     */
    public void setTemperatureSettings(TemperatureSettings TemperatureSettings) {
        this.TemperatureSettings = TemperatureSettings;
    }

    /**
     * @param WaterSettings the WaterSettings to set
     */
    public void setWaterSettings(WaterSettings WaterSettings) {
        this.WaterSettings = WaterSettings;
    }
}
