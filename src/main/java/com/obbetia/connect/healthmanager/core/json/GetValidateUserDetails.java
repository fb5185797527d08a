/*
 * Holds one user's account and profile record: identity, contact details, body measures, consent
 * and newsletter state, revision counters, and nested settings objects for activity sensors,
 * device classes, glucose, temperature, water and general settings. Most fields are
 * package-private with only a getter, so they can be filled only by code in this package or by
 * reflection-based mapping, and callers read them back. Only the newsletter flag and the
 * temperature and water settings have setters. Unset references read as null and unset numbers as
 * 0.
 */
package com.obbetia.connect.healthmanager.core.json;

import java.util.ArrayList;

public class GetValidateUserDetails {
    /**
     * The nested settings fields are public and share their type's name, so code can read or
     * replace them directly as well as through the getters.
     */
    public ActivitySensorSettings ActivitySensorSettings;
    /**
     * Many yes/no values below, such as IsDeleted, IsNewRecord and IsValidUser, are Strings, while
     * IsEmailVerified is a boolean and IsGDPRAccepted an int; callers must test each in its own
     * type.
     */
    String CreatedDate;
    String DOB;
    String DeletedDate;
    public DeviceClassConfiguration DeviceClassConfiguration;
    public ArrayList<DeviceClassDurationSetting> DeviceClassDurationSetting;
    /**
     * DeviceId is a String here but an int in GlucoseMeasurements.
     */
    String DeviceId;
    String Duration;
    String Email;
    String EncryptedPassword;
    String FinalIdentifier;
    String FirstName;
    String GDPRAcceptedDateTime;
    String GDPRAcceptedPlatform;
    int Gender;
    String GlobalTime;
    public GlucoseSettings GlucoseSettings;
    /**
     * Height is kept in centimetres and in feet plus inches as separate ints; nothing here
     * converts between them, so each holds only what was loaded into it.
     */
    int HeightCm;
    int HeightFeet;
    int HeightInch;
    String Initials;
    String IsCreateFromIPhone;
    String IsDeleted;
    boolean IsEmailVerified;
    int IsGDPRAccepted;
    String IsNewRecord;
    private boolean IsReceiveNewsLetters;
    String IsSendMail;
    String IsUpdateSiteUser;
    String IsUserExist;
    String IsValidUser;
    String KeyIdentifier;
    String LastName;
    int NewsletterStatus;
    String Password;
    private String ReceiveNewsLettersGlobalTime;
    String RecordIdentifier;
    int Revision;
    int RevisionCount;
    String Role;
    public Settings Settings;
    String Source;
    public TemperatureSettings TemperatureSettings;
    String UpdatedDate;
    int UserId;
    String UserName;
    public WaterSettings WaterSettings;
    /**
     * Weight is kept as Strings in both units, unlike height, so it must be parsed before any
     * arithmetic.
     */
    String WeightKg;
    String WeightPound;
    /**
     * This lower-case field backs getIsDoubleOptInNewsletter.
     */
    int isDoubleOptInNewsletter;
    String salt;
    boolean sendMaxFailedPasswordAttemptEmail;

    public ActivitySensorSettings getActivitySensorSettings() {
        return this.ActivitySensorSettings;
    }

    public String getCreatedDate() {
        return this.CreatedDate;
    }

    public String getDOB() {
        return this.DOB;
    }

    public String getDeletedDate() {
        return this.DeletedDate;
    }

    public DeviceClassConfiguration getDeviceClassConfiguration() {
        return this.DeviceClassConfiguration;
    }

    /**
     * Returns the held list itself, not a copy, so changes the caller makes show up in this
     * object; the result is null if the list was never set.
     */
    public ArrayList<DeviceClassDurationSetting> getDeviceClassDurationSetting() {
        return this.DeviceClassDurationSetting;
    }

    public String getDeviceId() {
        return this.DeviceId;
    }

    public String getDuration() {
        return this.Duration;
    }

    public String getEmail() {
        return this.Email;
    }

    public String getEncryptedPassword() {
        return this.EncryptedPassword;
    }

    public String getFinalIdentifier() {
        return this.FinalIdentifier;
    }

    public String getFirstName() {
        return this.FirstName;
    }

    public String getGDPRAcceptedDateTime() {
        return this.GDPRAcceptedDateTime;
    }

    public String getGDPRAcceptedPlatform() {
        return this.GDPRAcceptedPlatform;
    }

    public int getGender() {
        return this.Gender;
    }

    public String getGlobalTime() {
        return this.GlobalTime;
    }

    public GlucoseSettings getGlucoseSettings() {
        return this.GlucoseSettings;
    }

    public int getHeightCm() {
        return this.HeightCm;
    }

    public int getHeightFeet() {
        return this.HeightFeet;
    }

    public int getHeightInch() {
        return this.HeightInch;
    }

    public String getInitials() {
        return this.Initials;
    }

    public String getIsCreateFromIPhone() {
        return this.IsCreateFromIPhone;
    }

    public String getIsDeleted() {
        return this.IsDeleted;
    }

    public int getIsDoubleOptInNewsletter() {
        return this.isDoubleOptInNewsletter;
    }

    public boolean getIsEmailVerified() {
        return this.IsEmailVerified;
    }

    public int getIsGDPRAccepted() {
        return this.IsGDPRAccepted;
    }

    public String getIsNewRecord() {
        return this.IsNewRecord;
    }

    public String getIsSendMail() {
        return this.IsSendMail;
    }

    public String getIsUpdateSiteUser() {
        return this.IsUpdateSiteUser;
    }

    public String getIsUserExist() {
        return this.IsUserExist;
    }

    public String getIsValidUser() {
        return this.IsValidUser;
    }

    public String getKeyIdentifier() {
        return this.KeyIdentifier;
    }

    public String getLastName() {
        return this.LastName;
    }

    public int getNewsletterStatus() {
        return this.NewsletterStatus;
    }

    public String getPassword() {
        return this.Password;
    }

    public String getReceiveNewsLettersGlobalTime() {
        return this.ReceiveNewsLettersGlobalTime;
    }

    public String getRecordIdentifier() {
        return this.RecordIdentifier;
    }

    public int getRevision() {
        return this.Revision;
    }

    public int getRevisionCount() {
        return this.RevisionCount;
    }

    public String getRole() {
        return this.Role;
    }

    public String getSalt() {
        return this.salt;
    }

    public Settings getSettings() {
        return this.Settings;
    }

    public String getSource() {
        return this.Source;
    }

    public TemperatureSettings getTemperatureSettings() {
        return this.TemperatureSettings;
    }

    public String getUpdatedDate() {
        return this.UpdatedDate;
    }

    public int getUserId() {
        return this.UserId;
    }

    public String getUserName() {
        return this.UserName;
    }

    public WaterSettings getWaterSettings() {
        return this.WaterSettings;
    }

    public String getWeightKg() {
        return this.WeightKg;
    }

    public String getWeightPound() {
        return this.WeightPound;
    }

    /**
     * The lower-case letter after get matches the field name.
     */
    public boolean getsendMaxFailedPasswordAttemptEmail() {
        return this.sendMaxFailedPasswordAttemptEmail;
    }

    /**
     * Bean tools see this pair as the property receiveNewsLetters, although the backing field is
     * the private IsReceiveNewsLetters.
     */
    public boolean isReceiveNewsLetters() {
        return this.IsReceiveNewsLetters;
    }

    /**
     * Writes only the flag; ReceiveNewsLettersGlobalTime and NewsletterStatus stay as they were.
     */
    public void setReceiveNewsLetters(boolean IsReceiveNewsLetters) {
        this.IsReceiveNewsLetters = IsReceiveNewsLetters;
    }

    /**
     * Stores the given reference itself, so the object stays shared with the caller; passing null
     * clears it.
     */
    public void setTemperatureSettings(TemperatureSettings temperatureSettings) {
        this.TemperatureSettings = temperatureSettings;
    }

    public void setWaterSettings(WaterSettings waterSettings) {
        this.WaterSettings = waterSettings;
    }
}
