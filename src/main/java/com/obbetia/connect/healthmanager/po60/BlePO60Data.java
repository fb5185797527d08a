/*
 * Keeps an Android Context for pulse-oximeter data; the constructor stores it and logs one info
 * line.
 */
package com.obbetia.connect.healthmanager.po60;

import android.content.Context;

import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.dalnenor.bleapi.enums.POMeasurements;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BlePO60Data 
{
	private static final String TAG = BlePO60Data.class.getSimpleName();
	private Context mContext = null;
	/**
	 * Logs under the fixed name "api_log" rather than a class-keyed logger, so output follows that
	 * logger's configuration.
	 */
	private final Logger log = LoggerFactory.getLogger("api_log");
	public BlePO60Data(Context context)
	{
		mContext = context;
		log.info("Initializing BlePoData");
	}

	public void insertPoMeasurements(
			ArrayList<POMeasurements> pulseOximeterMeasurements, int deviceId) 
	{

		Enumeration.Device.PO60.getValue();
		
	}
}
