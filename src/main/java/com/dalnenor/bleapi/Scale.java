package com.dalnenor.bleapi;

import java.io.Serializable;
import java.util.Date;

/**
 * This model holds information about the scale
 */
public class Scale implements Serializable{

	/**
	 * Scale is Serializable, so every non-transient field, scaleUserList included, must be
	 * serializable too, or writing a Scale throws NotSerializableException. Enum fields are
	 * written by constant name, so renaming a constant breaks reading earlier data, while
	 * reordering does not.
	 */
	private String systemID;
	private int batteryLevel_lastConnection;	// Battery level read at last connection
	private String ieee11073_20601;
	private String modelNumberString;			// Holds the model number
	private String hardwareRevisionString;		// Holds the hardware revision
	private String softwareRevisionString;		// Holds the software revision
	private String firmwareRevisionString;		// Holds the firmware revision
	private Date timeStampLastConnection;		// Holds a timestamp for the last time a connection was established with the scale.
	private int userDataBaseChangeIncrement;	// Holds the change increment for the user list currently on the scale.
	private String manufacturerNameString;		// Holds the manufacturer name string
	private String pnpID;
	private byte[] bodyCompositionFeatures;		// The scale features / characteristics. Tell which functions are available.
	private byte[] weightScaleFeatures;

	private Date currentTimeOnScale_lastConnection; 	// Holds the current date/time read from the scale at last connection

	private UserList scaleUserList;
	private boolean guestMode;
	private ScaleType scaleType;				// Which scale is used
	private TimeFormat timeFormat;
	private Language language;
	/**
	 * Stored as a plain int, not as the Unit enum below. This class does no conversion between the
	 * two.
	 */
	private int unit;
	/**
	 * Both thresholds default to 0.0, and nothing here checks their range.
	 */
	private double bodyFatThreshold, weightThreshold;
	private int userTargetWeight;
	private String scaleDeviceAddress;
	private String userInitials;
	private int userConsentCode;
	private int userIndexOnScale;
	private int userActivityLevel;

	/**
	 * Only the activity level is set. Strings, dates and enums stay null, numbers stay 0, and
	 * guestMode stays false.
	 */
	public Scale(int userActivityLevel) {
		this.userActivityLevel = userActivityLevel;
	}

	/**
	 * user_id_database is declared further down, after the accessors, which Java allows. The other
	 * constructor leaves it at 0.
	 */
	public Scale(int user_id_database, String scaleDeviceAddress, ScaleType scaleType, int userIndexOnScale,
			int userConsentCode, int userActivityLevel) {
		this.user_id_database = user_id_database;
		this.scaleDeviceAddress = scaleDeviceAddress;
		this.scaleType = scaleType;
		this.userIndexOnScale = userIndexOnScale;
		this.userConsentCode = userConsentCode;
		this.userActivityLevel = userActivityLevel;
	}

	/**
	 * @return the userActivityLevel
	 */
	public int getUserActivityLevel() {
		return userActivityLevel;
	}
	/**
	 * @param userActivityLevel the userActivityLevel to set
	 */
	public void setUserActivityLevel(int userActivityLevel) {
		this.userActivityLevel = userActivityLevel;
	}
	private int user_id_database;

	/**
	 * The following enums hold the possible settings for language and time format and unit.
	 * Also the different scales are listed.
	 */
	public enum Language{
		German, English, French, Spanish, Italian}
	public enum TimeFormat{
		h24, h12}
	public enum Unit{
		Kilo, Pound, Stone}
	public enum ScaleType{
		BF600, BF105, BF850, SRBF1, BF950, BF1000, SRBF788}


	/**
	 * @return the bodyFatThreshold
	 */
	public double getBodyFatThreshold() {
		return bodyFatThreshold;
	}
	/**
	 * @return the scaleDeviceAddress
	 */
	public String getScaleDeviceAddress() {
		return scaleDeviceAddress;
	}
	/**
	 * @return the scaleType
	 */
	public ScaleType getScaleType() {
		return scaleType;
	}
	/**
	 * @return the unit
	 */
	public int getUnit() {
		return unit;
	}
	/**
	 * @return the userConsentCode
	 */
	public int getUserConsentCode() {
		return userConsentCode;
	}
	/**
	 * @return the userIndexOnScale
	 */
	public int getUserIndexOnScale() {
		return userIndexOnScale;
	}
	/**
	 * @return the user_id_database
	 */
	public int getUser_id_database() {
		return user_id_database;
	}
	/**
	 * @return the weightThreshold
	 */
	public double getWeightThreshold() {
		return weightThreshold;
	}
	/**
	 * @param bodyFatThreshold the bodyFatThreshold to set
	 */
	public void setBodyFatThreshold(double bodyFatThreshold) {
		this.bodyFatThreshold = bodyFatThreshold;
	}
	/**
	 * @param scaleDeviceAddress the scaleDeviceAddress to set
	 */
	public void setScaleDeviceAddress(String scaleDeviceAddress) {
		this.scaleDeviceAddress = scaleDeviceAddress;
	}
	/**
	 * @param scaleType the scaleType to set
	 */
	public void setScaleType(ScaleType scaleType) {
		this.scaleType = scaleType;
	}
	/**
	 * @param unit the unit to set
	 */
	public void setUnit(int unit) {
		this.unit = unit;
	}
	/**
	 * @param userConsentCode the userConsentCode to set
	 */
	public void setUserConsentCode(int userConsentCode) {
		this.userConsentCode = userConsentCode;
	}
	/**
	 * @param userIndexOnScale the userIndexOnScale to set
	 */
	public void setUserIndexOnScale(int userIndexOnScale) {
		this.userIndexOnScale = userIndexOnScale;
	}
	/**
	 * @param user_id_database the user_id_database to set
	 */
	public void setUser_id_database(int user_id_database) {
		this.user_id_database = user_id_database;
	}
	/**
	 * @param weightThreshold the weightThreshold to set
	 */
	public void setWeightThreshold(double weightThreshold) {
		this.weightThreshold = weightThreshold;
	}
}
