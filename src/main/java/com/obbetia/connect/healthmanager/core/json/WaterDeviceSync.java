/*
 * Holds one water-consumption entry for a user: measurement date, block, litres consumed, global
 * time and an int deletion flag. The FIELD_ and TABLE_NAME strings name the matching columns and
 * table. The constructor stores the raw strings and parses them into Date fields using formats
 * from Constants.
 */
package com.obbetia.connect.healthmanager.core.json;

import com.obbetia.connect.healthmanager.core.util.Constants;

import java.text.ParseException;
import java.util.Date;

/**
 *	Contains sync details of user and water devices
 */
public class WaterDeviceSync {

	public static final String FIELD_UserId = "UserId";
	public static final String FIELD_MeasurementDate = "MeasurementDate";
	public static final String FIELD_Block = "Block";
	public static final String FIELD_WaterConsumed_ltr = "WaterConsumed_ltr";
	public static final String FIELD_GlobalTime = "GlobalTime";
	public static final String FIELD_IsDeleted = "IsDeleted";
	public static final String TABLE_NAME = "WaterDeviceSync";

	public int getBlock() {
		return Block;
	}

	public String getGlobalTime() {
		return GlobalTime;
	}
	public String getMeasurementDate() {
		return MeasurementDate;
	}
	public int getUserId() {
		return UserId;
	}
	public float getWaterConsumed_ltr() {
		return WaterConsumed_ltr;
	}
	public int isDeleted() {
		return IsDeleted;
	}
	public void setBlock(int block) {
		Block = block;
	}
	public void setDeleted(int isDeleted) {
		this.IsDeleted = isDeleted;
	}
	public void setGlobalTime(String globalTime) {
		GlobalTime = globalTime;
	}
	public void setMeasurementDate(String measurementDate) {
		MeasurementDate = measurementDate;
	}

	public void setUserId(int userId) {
		UserId = userId;
	}

	public void setWaterConsumed_ltr(float waterConsumed_ltr) {
		WaterConsumed_ltr = waterConsumed_ltr;
	}

	public int UserId;
	public String MeasurementDate;
	public int Block;
	public float WaterConsumed_ltr;
	public String GlobalTime;
	public int IsDeleted;

	public WaterDeviceSync(int userId, String measurementDate, int block, float waterConsumedLtr, String globalTime, int deleted) {
		this.UserId = userId;
		this.MeasurementDate = measurementDate;
		this.Block = block;
		this.WaterConsumed_ltr = waterConsumedLtr;
		this.GlobalTime = globalTime;
		this.IsDeleted = deleted;
		// Parsing stops at the first ParseException. If MeasurementDate fails, GlobalTime is never
		// parsed and both Date fields stay null. If only GlobalTime fails, measurementDate is set
		// and globalTime stays null.
		try {
			this.measurementDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse(this.MeasurementDate);
			this.globalTime = Constants.DATE_FORMAT_YYYYMMDDTHHMMSS.parse(this.GlobalTime);
		} catch (ParseException e) {
			//ignore
		}
	}

	/**
	 * Assigned only in the constructor. setMeasurementDate, setGlobalTime and direct writes to the
	 * public string fields leave these Dates unchanged.
	 */
	public Date measurementDate;
	public Date globalTime;

}
