package com.obbetia.connect.healthmanager.core.json;

import java.util.ArrayList;

/**
 * JSON parser for Update a Registered User.
 *         
 */
public class PostUpdateRegistrationDetails 
{
    /**
     * Unlike PostCreateNewUserDetails, UpdatedBy and CreatedBy are ints here, so 0 also stands for
     * a value that was never filled in.
     */
    int Revision, UserId, RevisionCount, Gender, HeightCm, HeightFeet, HeightInch, NewsletterStatus, 
            isDoubleOptInNewsletter, IsGDPRAccepted, UpdatedBy, CreatedBy;
    
    /**
     * Unset flags read as false.
     */
    boolean IsEmailVerified, IsReceiveNewsLetters, sendMaxFailedPasswordAttemptEmail;
    
    /**
     * IsDeleted is held as a String, as in the create payload.
     */
    String AspnetUserId, DeletedDate, DOB, Duration, Email, FirstName, LastName, IsDeleted;
    
    String RecordIdentifier, Source, UpdatedDate, WeightKg, WeightPound, Initials,
            FinalIdentifier, Password, CreatedDate, salt, EncryptedPassword, GlobalTime;
    
    /**
     * sourceDeviceID exists only in this class. Unlike the create payload, there is no
     * WaterSettings field.
     */
    String GDPRAcceptedDateTime, GDPRAcceptedPlatform, ReceiveNewsLettersGlobalTime, 
            DeviceId, sourceDeviceID;
    
    ArrayList<DeviceClassDurationSetting> DeviceClassDurationSetting;
    
    /**
     * Each of these fields shares its type's name. Where a simple name could mean either, Java
     * resolves it to the field, so static members of the type need a package-qualified name inside
     * this class.
     */
    GlucoseSettings GlucoseSettings;
    
    TemperatureSettings TemperatureSettings;
    
    Settings Settings;
    
    ActivitySensorSettings ActivitySensorSettings;
    
    /**
     * The only public field. It is also the only one that classes outside this package can write,
     * because this class has no setters.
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
    public int getCreatedBy() {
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
        // Returns the stored list itself, not a copy. Returns null if it was never assigned.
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
    public boolean isEmailVerified() {
        // Named isEmailVerified here but getIsEmailVerified in PostCreateNewUserDetails, so a
        // caller written against one class does not compile against the other.
        return IsEmailVerified;
    }

    /**
     * @return the isGDPRAccepted
     */
    public int getIsGDPRAccepted() {
        return IsGDPRAccepted;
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
     * @return the sourceDeviceID
     */
    public String getSourceDeviceID() {
        return sourceDeviceID;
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
    public int getUpdatedBy() {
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
        return IsReceiveNewsLetters;
    }

    /**
     * @return the sendMaxFailedPasswordAttemptEmail
     */
    public boolean isSendMaxFailedPasswordAttemptEmail() {
        // Reads the same field as getsendMaxFailedPasswordAttemptEmail, so both names always
        // return the same value.
        return sendMaxFailedPasswordAttemptEmail;
    }
}
