package com.obbetia.connect.healthmanager.core.json;

/**
 * Contains user profile picture in string and blob format
 */
public class UserProfilePicture {

	public String getCreatedDate() {
		return CreatedDate;
	}

	public String getDeletedDate() {
		return DeletedDate;
	}

	public String getGlobalTime() {
		return GlobalTime;
	}

	/**
	 * Returns the stored array itself, not a copy, so changes made by the caller show in this
	 * object.
	 */
	public byte[] getImageBlob() {
		return this.imageBlob;
	}

	/**
	 * ImageData and imageBlob are independent, and setting one does not convert or refresh the
	 * other.
	 */
	public String getImageData() {
		return ImageData;
	}

	public String getSource() {
		return Source;
	}

	public String getUpdatedDate() {
		return UpdatedDate;
	}

	public String getUpdatedSource() {
		return UpdatedSource;
	}

	public int getUserId() {
		return this.UserId;
	}

	public int getUserProfilePictureId() {
		return UserProfilePictureId;
	}

	public boolean isDeleted() {
		return this.IsDeleted;
	}

	public void setCreatedDate(String createdDate) {
		CreatedDate = createdDate;
	}

	/**
	 * Does not touch DeletedDate. Callers set it when marking the picture deleted.
	 */
	public void setDeleted(boolean isDeleted) {
		this.IsDeleted = isDeleted;
	}

	public void setDeletedDate(String deletedDate) {
		DeletedDate = deletedDate;
	}

	public void setGlobalTime(String globalTime) {
		GlobalTime = globalTime;
	}

	/**
	 * Stores the caller's array without copying, so later changes to that array change this
	 * picture.
	 */
	public void setImageBlob(byte[] imageBlob) {
		this.imageBlob = imageBlob;
	}

	public void setImageData(String imageData) {
		ImageData = imageData;
	}

	public void setSource(String source) {
		Source = source;
	}

	public void setUpdatedDate(String updatedDate) {
		UpdatedDate = updatedDate;
	}

	public void setUpdatedSource(String updatedSource) {
		UpdatedSource = updatedSource;
	}

	public void setUserId(int userId) {
		UserId = userId;
	}

	public void setUserProfilePictureId(int userProfilePictureId) {
		UserProfilePictureId = userProfilePictureId;
	}

	/**
	 * User Profile picture id
	 */
	 private int UserProfilePictureId;

	/**
	 * User id
	 */
	 private int UserId;

	/**
	 * Whether profile picture is deleted
	 */
	 private boolean IsDeleted;

	/**
	 * Profile picture
	 */
	 private String ImageData;

	/**
	 * Record created date
	 */
	 private String CreatedDate;

	/**
	 * Record deleted date if IsDeleted is true
	 */
	 private String DeletedDate;

	/**
	 * Source of the last update
	 */
	 private String UpdatedSource ;

	/**
	 * Source of the record
	 */
	 private String Source;

	/**
	 * Record updated date
	 */
	 private String UpdatedDate;

	/**
	 * Profile picture in byte array format
	 */
	 private byte[] imageBlob;

	private String GlobalTime;

}
