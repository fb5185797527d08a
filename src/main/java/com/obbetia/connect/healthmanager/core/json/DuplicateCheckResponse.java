/*
 * Mutable holder for a duplicate count together with a measurement id, sequence number, serial
 * number and source string; each accessor reads or writes one field without checks.
 */
package com.obbetia.connect.healthmanager.core.json;

public class DuplicateCheckResponse
{
	/**
	 * Without initializers the three ints read 0 and the two strings null, so a count of 0 on an
	 * unset instance looks the same as a reported zero.
	 */
	private int duplicateCount;
	private int measurementId;
	private int sequenceNumber;
	private String serialNumber;
	private String source;
	
	public int getDuplicateCount() {
		return this.duplicateCount;
	}
	
	public int getMeasurementId() {
		return this.measurementId;
	}
	
	public int getSequenceNumber() {
		return this.sequenceNumber;
	}
	
	public String getSerialNumber() {
		return this.serialNumber;
	}
	
	public String getSource() {
		return this.source;
	}
	
	public void setDuplicateCount(int duplicateCount) {
		this.duplicateCount = duplicateCount;
	}
	
	public void setMeasurementId(int measurementId) {
		this.measurementId = measurementId;
	}
	
	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}
	
	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}
	
	public void setSource(String source) {
		this.source = source;
	}
}
