package com.obbetia.connect.healthmanager.core.json;

/**
 * Per-user synchronization settings held as plain fields. No setter checks its value or how it
 * relates to the others.
 */
public class UserSynchronizationSettings{
	  
	  /**
	   * User id
	   */
	  private int UserId;

	  
	  /**
	   * Synchronization settings Id
	   */
	  private int SyncSettingsId;

	  /**
	   * Synchronization time interval
	   */
	  private int SyncTimeInterval;

	  /**
	   * Whether user has opted for roaming data service
	   */
	  private boolean Roaming;

	  /**
	   * Whether user has opted for data connection
	   */
	  private boolean MobileDataConnection;

	  /**
	   * Whether user has opted for Wifi
	   */
	  private boolean Wireless;

	  /**
	   * Whether user has opted for Automatic synchronization
	   */
	  private boolean IsAutoSync;
	  
	  public int getSyncSettingsId() {
		return this.SyncSettingsId;
	  }

	  public int getSyncTimeInterval() {
		return this.SyncTimeInterval;
	  }
	  
	  public int getUserId() {
		return this.UserId;
	}

	public boolean isIsAutoSync() {
		return this.IsAutoSync;
	}

	public boolean isMobileDataConnection() {
		return this.MobileDataConnection;
	}

	public boolean isRoaming() {
		return this.Roaming;
	}

	public boolean isWireless() {
		return this.Wireless;
	}
	  
	  /**
	   * Auto sync, roaming, mobile data and wireless are separate flags, so enabling roaming does
	   * not enable mobile data.
	   */
	  public void setIsAutoSync(boolean isAutoSync) {
		IsAutoSync = isAutoSync;
	}

	  public void setMobileDataConnection(boolean mobileDataConnection) {
		MobileDataConnection = mobileDataConnection;
	}

	  public void setRoaming(boolean roaming) {
		Roaming = roaming;
	}

	  public void setSyncSettingsId(int syncSettingsId) {
		SyncSettingsId = syncSettingsId;
	}

	  /**
	   * No unit or range is enforced, so a zero or negative interval is stored as is.
	   */
	  public void setSyncTimeInterval(int syncTimeInterval) {
		SyncTimeInterval = syncTimeInterval;
	}

	  public void setUserId(int userId) {
		UserId = userId;
	}

	  public void setWireless(boolean wireless) {
		Wireless = wireless;
	}
}
