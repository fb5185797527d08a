/*
 * Filled while a tag's system information is read. NFCCommand reads basedOnTwoBytesAddress to
 * build every read frame, and NfcHelper reads memorySize to keep a read inside the tag. Every
 * field stays null or false until its setter runs, and nothing here checks or converts the values.
 */
package com.obbetia.connect.healthmanager.nfc;

import android.nfc.Tag;

/**
 * The NFC (ISO 15693) tag being read and what its system information says about it. The text
 * values are hex strings as NfcHelper.ConvertHexByteToString writes them; memorySize is the last
 * block number (number of blocks - 1).
 */
public class DataDevice {

	private Tag currentTag;
	private String uid;
	private String techno;
	private String manufacturer;
	private String productName;
	private String dsfid;
	private String afi;
	/**
	 * Hex text of the last block number. "3F" means 64 blocks, because FormatStringNbBlockInteger
	 * adds one after parsing.
	 */
	private String memorySize;
	private String blockSize;
	private String icReference;
	/**
	 * Set by SendGetSystemInfoCommandCustom from the variant of Get System Info the tag accepted.
	 * It decides the flags byte and whether each read frame carries one or two address bytes.
	 */
	private boolean basedOnTwoBytesAddress;
	/**
	 * Tells whether the tag takes Read Multiple Block; for tags without it the single-block loop
	 * in NFCCommand reads the same range.
	 */
	private boolean multipleReadSupported;
	private boolean memoryExceed2048bytesSize;

	public Tag getCurrentTag() {
		return currentTag;
	}

	public void setCurrentTag(Tag currentTag) {
		this.currentTag = currentTag;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setTechno(String techno) {
		this.techno = techno;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setDsfid(String dsfid) {
		this.dsfid = dsfid;
	}

	public void setAfi(String afi) {
		this.afi = afi;
	}

	public String getMemorySize() {
		return memorySize;
	}

	public void setMemorySize(String memorySize) {
		this.memorySize = memorySize;
	}

	public void setBlockSize(String blockSize) {
		this.blockSize = blockSize;
	}

	public void setIcReference(String icReference) {
		this.icReference = icReference;
	}

	public boolean isBasedOnTwoBytesAddress() {
		return basedOnTwoBytesAddress;
	}

	public void setBasedOnTwoBytesAddress(boolean basedOnTwoBytesAddress) {
		this.basedOnTwoBytesAddress = basedOnTwoBytesAddress;
	}

	public boolean isMultipleReadSupported() {
		return multipleReadSupported;
	}

	public void setMultipleReadSupported(boolean multipleReadSupported) {
		this.multipleReadSupported = multipleReadSupported;
	}

	public void setMemoryExceed2048bytesSize(boolean memoryExceed2048bytesSize) {
		this.memoryExceed2048bytesSize = memoryExceed2048bytesSize;
	}
}
