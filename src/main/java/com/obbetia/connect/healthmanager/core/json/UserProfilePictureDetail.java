package com.obbetia.connect.healthmanager.core.json;

/**
 * Contains information of user profile image
 */
public class UserProfilePictureDetail {

	/**
	 * Last count of the user profile picture
	 * @see UserProfilePicture
	 */
	 private int UserProfilePicLastCount;
	/**
	 * Whether profile image exists
	 */
	private boolean isExists;

	/**
	 * Profile image 
	 */
	 private UserProfilePicture userProfilePicture;

	public int getUserProfilePicLastCount() {
		return UserProfilePicLastCount;
	}

	public UserProfilePicture getUserProfilePicture() {
		return this.userProfilePicture;
	}

	/**
	 * isExists is set on its own. Nothing here ties it to userProfilePicture being non-null.
	 */
	public boolean isExists() {
		return this.isExists;
	}

	public void setExists(boolean isExists) {
		this.isExists = isExists;
	}

	/**
	 * The value is stored in UserProfilePicLastCount as given, with no range check.
	 */
	public void setUserProfilePicLastCount(int profileLastPage) {
		UserProfilePicLastCount = profileLastPage;
	}

	public void setUserProfilePicture(UserProfilePicture userProfile) {
		userProfilePicture = userProfile;
	}

}
