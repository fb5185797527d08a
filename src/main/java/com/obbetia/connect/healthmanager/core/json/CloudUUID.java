/*
 * Holds a new and an old integer identifier plus a source string. Its accessors drop the
 * underscore that appears in the field names.
 */
package com.obbetia.connect.healthmanager.core.json;

public class CloudUUID {
	int New_UUID;
	int Old_UUID;
	String Source;

	public int getNewUUID() {
		return New_UUID;
	}

	public int getOldUUID() {
		return Old_UUID;
	}

	public String getSource() {
		return Source;
	}

	public void setNewUUID(int newUUID) {
		New_UUID = newUUID;
	}

	public void setOldUUID(int oldUUID) {
		Old_UUID = oldUUID;
	}

	public void setSource(String source) {
		Source = source;
	}
}
