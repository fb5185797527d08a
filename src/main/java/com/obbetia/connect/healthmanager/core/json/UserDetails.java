package com.obbetia.connect.healthmanager.core.json;

/**
 * Contains details of user created in health manager
 */
public class UserDetails {

	/**
	 * Returns the double opt-in flag as a raw int. Unlike isReceiveNewsLetters it is not a
	 * boolean, and neither this getter nor setIsDoubleOptInNewsletter checks its range.
	 */
	public int IsDoubleOptInNewsletter() {
		return this.isDoubleOptInNewsletter;
	}

	/**
	 * All dates and times in this class are kept as plain strings. Nothing here parses or checks
	 * their format, so an empty or null value is stored as given.
	 */
	public String getCreatedDate() {
		return CreatedDate;
	}

	public String getDOB() {
		return DOB;
	}

	public String getDeletedDate() {
		return DeletedDate;
	}

	public String getDeviceId() {
		return DeviceId;
	}

	public String getEmail() {
		return Email;
	}

	/**
	 * EncryptedPassword and Password are separate fields, and setting one never updates the other.
	 */
	public String getEncryptedPassword() {
		return EncryptedPassword;
	}

	public String getFinalIdentifier() {
		return FinalIdentifier;
	}

	public String getFirstName() {
		return FirstName;
	}

	/**
	 * Gets the last date and time when the GDPR terms were accepted by the user
	 */
	public String getGDPRAcceptedDateTime() {
		return GDPRAcceptedDateTime;
	}

	/**
	 * Gets the platform on which the GDPR terms were last accepted
	 */
	public String getGDPRAcceptedPlatform() {
		return GDPRAcceptedPlatform;
	}

	public int getGender() {
		return Gender;
	}

	public String getGlobalTime() {
		return GlobalTime;
	}

	/**
	 * Height is kept both in centimeters and in feet plus inches, and each setter changes only its
	 * own field. Callers must keep them in step: 180 cm is about 5 ft 11 in, so HeightFeet 5 and
	 * HeightInch 11.
	 */
	public int getHeightCm() {
		return HeightCm;
	}

	public int getHeightFeet() {
		return HeightFeet;
	}

	public int getHeightInch() {
		return HeightInch;
	}

	/**
	 * The profile image is held only as a string here, while UserProfilePicture also keeps a byte
	 * array form.
	 */
	public String getImageData() {
		return imageData;
	}

	public String getInitials() {
		return Initials;
	}

	public boolean getIsEmailVerified() {
		return IsEmailVerified;
	}

	/**
	 * Gets whether the GDPR terms were already accepted or are yet to be
	 */
	public int getIsGDPRAccepted() {
		// An int rather than a boolean, so any value passed to setIsGDPRAccepted is kept as is.
		return IsGDPRAccepted;
	}

	public boolean getIsGuestUser() {
		return IsGuestUser;
	}

	public boolean getIsLastActive() {
		return IsLastActive;
	}

	public boolean getIsNewRecord() {
		return IsNewRecord;
	}

	public String getLastName() {
		return LastName;
	}

	/**
	 * NewsletterStatus, IsReceiveNewsLetters and isDoubleOptInNewsletter are stored independently,
	 * and no setter here keeps them consistent with one another.
	 */
	public int getNewsletterStatus() {
		return NewsletterStatus;
	}

	public String getOldRecordIdentifier() {
		return OldRecordIdentifier;
	}

	public String getPassword() {
		return Password;
	}

	/**
	 * Kept as a string like the other times. Changing IsReceiveNewsLetters does not update it.
	 */
	public String getReceiveNewsLettersGlobalTime() {
		return ReceiveNewsLettersGlobalTime;
	}

	public String getRecordIdentifier() {
		return RecordIdentifier;
	}

	public int getRevisionCount() {
		return RevisionCount;
	}

	/**
	 * SafeLogin and SafeLoginPIN are independent, so enabling one does not set or clear the other.
	 */
	public boolean getSafeLogin() {
		return SafeLogin;
	}

	/**
	 * The PIN is a String, so leading zeros are kept.
	 */
	public String getSafeLoginPIN() {
		return SafeLoginPIN;
	}

	public boolean getShowTutorial() {
		return ShowTutorial;
	}

	/**
	 * Gets the record's source
	 */
	public String getSource() {
		return Source;
	}

	public String getUpdatedDate() {
		return UpdatedDate;
	}

	public String getUpdatedSource() {
		return UpdatedSource;
	}

	/**
	 * UserId is 0 until set, as is every int field here.
	 */
	public int getUserId() {
		return UserId;
	}

	/**
	 * Setting IsDeleted does not fill DeletedDate, so callers set both.
	 */
	public boolean isIsDeleted() {
		return IsDeleted;
	}

	public boolean isReceiveNewsLetters() {
		return this.IsReceiveNewsLetters;
	}

	public void setCreatedDate(String createdDate) {
		this.CreatedDate = createdDate;
	}

	public void setDOB(String dOB) {
		this.DOB = dOB;
	}

	public void setDeletedDate(String deletedDate) {
		this.DeletedDate = deletedDate;
	}

	public void setDeviceId(String deviceId) {
		this.DeviceId = deviceId;
	}

	public void setEmail(String email) {
		this.Email = email;
	}

	public void setEncryptedPassword(String encryptedPassword) {
		this.EncryptedPassword = encryptedPassword;
	}

	public void setFinalIdentifier(String finalIdentifier) {
		this.FinalIdentifier = finalIdentifier;
	}

	public void setFirstName(String firstName) {
		this.FirstName = firstName;
	}

	/**
	 * Sets the last date and time when the GDPR terms were accepted by the user
	 * 
	 * @param gDPRAcceptedDateTime
	 */
	public void setGDPRAcceptedDateTime(String gDPRAcceptedDateTime) {
		GDPRAcceptedDateTime = gDPRAcceptedDateTime;
	}

	/**
	 * Sets the platform on which the GDPR terms were last accepted
	 * 
	 * @param gDPRAcceptedPlatform
	 */
	public void setGDPRAcceptedPlatform(String gDPRAcceptedPlatform) {
		GDPRAcceptedPlatform = gDPRAcceptedPlatform;
	}

	public void setGender(int gender) {
		this.Gender = gender;
	}

	public void setGlobalTime(String globalTime) {
		this.GlobalTime = globalTime;
	}

	public void setHeightCm(int heightCm) {
		this.HeightCm = heightCm;
	}

	public void setHeightFeet(int heightFeet) {
		this.HeightFeet = heightFeet;
	}

	public void setHeightInch(int heightInch) {
		this.HeightInch = heightInch;
	}

	public void setImageData(String imageData) {
		this.imageData = imageData;
	}

	public void setInitials(String initials) {
		this.Initials = initials;
	}

	public void setIsDeleted(boolean isDeleted) {
		this.IsDeleted = isDeleted;
	}

	public void setIsDoubleOptInNewsletter(int newValue) {
		this.isDoubleOptInNewsletter = newValue;
	}

	public void setIsEmailVerified(boolean isEmailVerified) {
		this.IsEmailVerified = isEmailVerified;
	}

	public void setIsGDPRAccepted(int isEulaAccepted) {
		this.IsGDPRAccepted = isEulaAccepted;
	}

	public void setIsGuestUser(boolean isGuestUser) {
		this.IsGuestUser = isGuestUser;
	}

	public void setIsLastActive(boolean isLastActive) {
		this.IsLastActive = isLastActive;
	}

	public void setIsNewRecord(boolean isNewRecord) {
		this.IsNewRecord = isNewRecord;
	}

	public void setLastName(String lastName) {
		this.LastName = lastName;
	}

	public void setNewsletterStatus(int newsletterStatus) {
		this.NewsletterStatus = newsletterStatus;
	}

	public void setOldRecordIdentifier(String oldRecordIdentifier) {
		this.OldRecordIdentifier = oldRecordIdentifier;
	}

	public void setPassword(String passWord) {
		this.Password = passWord;
	}

	public void setReceiveNewsLetters(boolean isReceiveNewsLetters) {
		this.IsReceiveNewsLetters = isReceiveNewsLetters;
	}

	public void setReceiveNewsLettersGlobalTime(String receiveNewsLettersGlobalTime) {
		ReceiveNewsLettersGlobalTime = receiveNewsLettersGlobalTime;
	}

	public void setRecordIdentifier(String recordIdentifier) {
		this.RecordIdentifier = recordIdentifier;
	}

	public void setRevisionCount(int revisionCount) {
		this.RevisionCount = revisionCount;
	}

	public void setSafeLogin(boolean safeLogin) {
		SafeLogin = safeLogin;
	}

	public void setSafeLoginPIN(String safeLoginPIN) {
		SafeLoginPIN = safeLoginPIN;
	}

	public void setShowTutorial(boolean showTutorial) {
		this.ShowTutorial = showTutorial;
	}

	public void setSource(String source) {
		this.Source = source;
	}

	public void setUpdatedDate(String updatedDate) {
		this.UpdatedDate = updatedDate;
	}

	public void setUpdatedSource(String updatedSource) {
		this.UpdatedSource = updatedSource;
	}

	public void setUserId(int userId) {
		this.UserId = userId;
	}

	/**
	 * Whether user accepted the newsletters
	 */
	private boolean IsReceiveNewsLetters;
	private boolean IsEmailVerified;
	private String ReceiveNewsLettersGlobalTime;
	private int isDoubleOptInNewsletter;
	/**
	 * Name of the user
	 */
	private String FirstName;

	/**
	 * Surname of the user
	 */
	private String LastName;

	/**
	 * e-mail address of the user
	 */
	private String Email;

	/**
	 * Date of birth
	 */
	private String DOB;

	/**
	 * Gender of the user
	 */
	private int Gender;

	/**
	 * Height in centimeters
	 */
	private int HeightCm;

	/**
	 * Height in feet
	 */
	private int HeightFeet;

	/**
	 * Height in inches
	 */
	private int HeightInch;

	private String RecordIdentifier;

	/**
	 * User's revision count
	 */
	private int RevisionCount;

	/**
	 * Record's created date
	 */
	private String CreatedDate;

	/**
	 * Record's deleted date time
	 */
	private String DeletedDate;

	/**
	 * Record's updated date and time
	 */
	private String UpdatedDate;
	private String OldRecordIdentifier;
	private String DeviceId;
	
	/**
	 * Whether the user is deleted
	 */
	private boolean IsDeleted;
	
	/**
	 * Newsletter subscription status of the user
	 */
	private int NewsletterStatus;
	
	/**
	 * Whether this is the last active user
	 */
	private boolean IsLastActive;
	
	/**
	 * Whether the record is new
	 */
	private boolean IsNewRecord;
	private String EncryptedPassword;
	private String Password;
	private String FinalIdentifier;
	private String Initials;
	private int UserId;
	private boolean ShowTutorial;

	/**
	 * Profile image data
	 */
	private String imageData;

	private boolean SafeLogin;
	private String SafeLoginPIN;
	private String Source;
	private String UpdatedSource;
	private boolean IsGuestUser;

	/**
	 * The last date and time when the GDPR terms were accepted
	 */
	private String GDPRAcceptedDateTime;

	/**
	 * The platform on which the GDPR terms were accepted
	 */
	private String GDPRAcceptedPlatform;

	private int IsGDPRAccepted;

	private String GlobalTime;
}
