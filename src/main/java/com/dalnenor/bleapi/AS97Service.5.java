package com.dalnenor.bleapi;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.obbetia.connect.resourcelibrary.hmlogs.HMLogger;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parses step and sleep records from the band into stepMasterArray and the sleep maps. These
 * fields keep their contents across calls.
 */
public class AS97Service extends Service {

	private static final String TAG;
	private final Logger log = LoggerFactory.getLogger("api_log");
	/**
	 * Must be set before parsePreviousDayData runs, since the sleep pass uses them without a null
	 * check. Parsed dates must start with a 10-character day for the substring(0, 10) keys.
	 */
	SimpleDateFormat sleepDateFormat, dateFormat;
	Calendar calendar;
	/**
	 * Sleep related master and details hashmap
	 */
	HashMap<String, Integer> mMapSleepDetails = new HashMap<>(); // HashMap of sleep stages for Time.
	/**
	 * Keyed by day plus " 00:00:00". Each value maps window start times to the sleep stage.
	 */
	HashMap<String, HashMap<String, Integer>> mMapSleepMaster = new HashMap<>(); // HashMap of sleep stages for date.

	private boolean isDeviceConnected = false;

	/**
	 * Steps Master List
	 */
	ArrayList<AS87Measurement> stepMasterArray = new ArrayList<AS87Measurement>();

	private void PlayingRingTone() {
		log.debug(TAG + " PlayingRingTone");
		Intent intent = new Intent(this, PagingDialog.class);
		// A Service is not an activity context, so starting an activity from it needs NEW_TASK.
		// SINGLE_TOP reuses the dialog if it is already on top.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}

	/**
	 * %X prints a byte as an unsigned two-digit hex value, so the result is 0..255. For example,
	 * (byte) -1 gives "FF", which is 255.
	 */
	public static int convertByteToInt(byte b)
	{
		String hex = String.format("%X", b);
		return Integer.parseInt(hex, 16);
	}

	protected void parsePreviousDayData(List<Short> previousDayDataArray) {
		ArrayList<Short[]> datesArray = new ArrayList<Short[]>();
		ArrayList<ASMeasurementDetails> measuremntDetailsList = new ArrayList<ASMeasurementDetails>();
		if(previousDayDataArray != null && previousDayDataArray.size() > 0){
			int dataSize = previousDayDataArray.size();
			Calendar cal = Calendar.getInstance();
			int currentYear = cal.get(Calendar.YEAR);
			boolean nextDate = false;
			int nextDateStartIndex = 0;
			int nextDateEndIndex = 20;

			while (!nextDate) {
				// The data is cut into three 20-value chunks and one chunk holding everything from
				// index 60 onward. If a chunk would run past the end, nothing is parsed. For
				// example, size 50 returns after two chunks. Size 40 stops cleanly after two
				// chunks with no slot data.
				if (nextDateStartIndex + nextDateEndIndex > dataSize) {
					log.debug(TAG + " Previous day data incomplete, size => " + dataSize);
					return;
				}
				Short[] smallArray = new Short[nextDateEndIndex];
				int j =0;
				for (int i = nextDateStartIndex; i < nextDateStartIndex + nextDateEndIndex; i++) {
					smallArray[j] = previousDayDataArray.get(i);
					j++;
				}

				nextDateStartIndex = nextDateStartIndex+nextDateEndIndex;

				if(nextDateStartIndex == 60){
					nextDateEndIndex = dataSize - 60;

				}

				datesArray.add(smallArray);

				if(nextDateStartIndex >= dataSize){
					nextDate = true;
					boolean isTodayRecord = false;
					SimpleDateFormat dt = new SimpleDateFormat(
							"yyyy-MM-dd 00:00:00");
					Date dc = new Date();
					String currentDate = dt.format(dc);
					Log.d("CurrentDate => ", "CurrentDate => " + currentDate);

					AS87Measurement measurement = new AS87Measurement();
					AS87SleepMeasurements sleepMasterMeasurement = new AS87SleepMeasurements();

					int strideLength = 0;
					int stepYear = 0, stepMonth = 0, stepDay = 0;

					for (int i = 0; i < datesArray.size(); i++) {

						int length = datesArray.get(i).length; // Get Array length for each element
						Short[] value = new Short[length];
						for (int k = 0; k < length; k++) {
							value[k] = datesArray.get(i)[k];

						}

						// Chunk 0 holds the date and the daily totals, chunk 1 the total sleep,
						// and chunk 2 the stride and goals. Chunk 3 holds all remaining slot
						// records.
						if (i == 0) { // Index Zero (First Index is the header data)
							// The year is two bytes, big-endian. For example, 0x07, 0xE3 gives 7 *
							// 256 + 227 = 2019. Month is 1-based, hence the - 1 below.
							stepYear = (value[4] & 0xFF) * 256 + (value[5] & 0xFF);
							stepMonth = (value[6] & 0xFF);
							stepDay = (value[7] & 0xFF);
							Calendar cal1 = Calendar.getInstance();
							cal1.set(stepYear, stepMonth - 1, stepDay, 0, 0);
							Date dateStep = cal1.getTime();

							measurement.setDeviceId(43);
							measurement.setMeasurementDate(dt.format(dateStep));
							int totalSteps = (((value[8] & 0xFF) << 24)
									| ((value[9] & 0xFF) << 16) |
									((value[10] & 0xFF) << 8)
									| ((value[11] & 0xFF)));
							measurement.setTotalSteps(totalSteps);
							Log.d("TotalStepss => ", "TotalStepss => " + measurement.getTotalSteps());

							int kKcal = ((value[12] & 0xFF) << 24) | ((value[13] & 0xFF) << 16) |
									((value[14] & 0xFF) << 8)
									| ((value[15] & 0xFF));
							// Energy arrives as a 32-bit value in thousandths, so 250000 becomes
							// 250.0.
							measurement.setDailyKKcal(kKcal/1000f);
							measurement.setDailyCalConsumption(kKcal/1000f);

							int distanceCm = ((value[16] & 0xFF) << 8) | ((value[17] & 0xFF));
							int distanceKm = distanceCm;
							// Two bytes in centimetres become kilometres via * 0.01, so 1500 gives
							// 15.0 km.
							measurement.setTotalNormalDistanceKm(distanceKm * 0.01);
							measurement.setTotalDistanceKm(distanceKm * 0.01);
							measurement.setTotalDistanceMiles(measurement.getTotalDistanceKm() * 0.621371);

							// Hours and minutes are converted to seconds. For example, 1 and 30
							// give (60 + 30) * 60 = 5400.
							int duration = ( ((value[18] & 0xFF) * 60) + ((value[19] & 0xFF)) ) * 60;
							measurement.setTotalDuration(duration);
							measurement.setTotalNormalDuration(measurement.getTotalDuration());

							sleepMasterMeasurement.setDate(dt.format(dateStep));
							sleepMasterMeasurement.setDeviceId(43);
							sleepMasterMeasurement.setIncludeInGraph(true);

							// The day is marked as today when its formatted date equals today's
							// date at midnight. This selects the slot branch below.
							if (currentDate.equalsIgnoreCase(dt.format(dateStep))) {
								isTodayRecord = true;
							}
						} else if (i == 1) {

							int totalSleep = (((value[0] & 0xFF) * 256) + ((value[1] & 0xFF)));
							sleepMasterMeasurement.setTotalSleep(totalSleep);

						} else if (i == 2) {
							int lengthStride = (value[0] & 0xFF) * 256 + (value[1] & 0xFF);
							strideLength = lengthStride & 0xFFFF;

							measurement.setStrideWalkCm(strideLength);

							// The stride value is scaled down into centimetres. For example, 7000
							// / 100 = 70 and 700 / 10 = 70. A value of 250 or less is kept as it
							// is.
							if(measurement.getStrideWalkCm()>999){
								measurement.setStrideWalkCm(measurement.getStrideWalkCm()/100);
							}else if(measurement.getStrideWalkCm()>250){
								measurement.setStrideWalkCm(measurement.getStrideWalkCm()/10);
							}

							// The step goal is 24-bit big-endian. Goals under 1000 are raised to
							// 1000.
							int goalByteOne = ((value[4] & 0xFF) << 16) | ((value[5] & 0xFF) << 8)
									| ((value[6] & 0xFF));

							int goalSteps = ((goalByteOne));
							measurement.setGoal(goalSteps);
							if(measurement.getGoal()<1000){
								measurement.setGoal(1000);
							}

							// The sleep goal is given as hours and minutes and is stored in
							// minutes. For example, 8 and 0 give 480.
							int goalSleep = ((value[7] & 0xFF) * 60 + (value[8] & 0xFF));
							sleepMasterMeasurement.setGoalSleep(goalSleep);

						} else {
							// Slot records are triples of slot index, value and a third short.
							// mySteps gets exactly one entry per p, so it always ends with 288
							// entries, and the row loop below can index it directly.
							int counter = 0;
							List<Short> mySteps = new ArrayList<Short>();
							List<Short> positionSteps = new ArrayList<Short>();
							// A record for today is read without back-filling. The queued slot
							// positions are discarded whenever a stage record arrives.
							if(isTodayRecord){

								int masterCounter = 0;
								int tempCount = 3;
								for (int p = 0; p < 288; p++) {


									// tempCount stays at masterCounter + 3, so this check keeps
									// the reads at masterCounter + 2 inside the chunk.
									if (length >= tempCount + 1) {
										counter = value[masterCounter];
										Short dimesionCount = value[masterCounter + 1];

										int count3 = value[masterCounter + 2];

										mySteps.add(dimesionCount);
										if (counter == p) {
											if (dimesionCount == 0x00 && count3 == 0x00) {
												tempCount = tempCount + 3;
												masterCounter = masterCounter + 3;
											} else if ((dimesionCount == 0x80 ) || (dimesionCount == 0x81) || (dimesionCount == 0x82) || (dimesionCount == 0x83)) {

												positionSteps = new ArrayList<Short>();

												tempCount = tempCount + 3;
												masterCounter = masterCounter + 3;
											} else {

												tempCount = tempCount + 3;
												masterCounter = masterCounter + 3;
											}
										}
										else {
											// Slot index wraps after 255
											counter = counter +255;
											if(counter==p){
												if (dimesionCount == 0x00 && count3 == 0x00) {
													tempCount = tempCount + 3;
													masterCounter = masterCounter + 3;
												} else if ((dimesionCount == 0x80 ) || (dimesionCount == 0x81) || (dimesionCount == 0x82) || (dimesionCount == 0x83)) {

													positionSteps = new ArrayList<Short>();

													tempCount = tempCount + 3;
													masterCounter = masterCounter + 3;
												} else {

													tempCount = tempCount + 3;
													masterCounter = masterCounter + 3;
												}
											}
										}
									}
									else {
										mySteps.add((short) 0);
									}

								}


								ASMeasurementDetails measurementDetails = new ASMeasurementDetails();
								measurementDetails.setMeasurementDate(measurement.getMeasurementDate());
								measurementDetails.setIncludeInGraph(true);
								measurementDetails.setMeasurementTime(measurement.getMeasurementDate());
								measurementDetails.setMeasurementTimeWithDate(measurement.getMeasurementDate());
								measurementDetails.setNormalDuration(1800); // 30 Mins
								measurementDetails.setStepWalked(measurement.getTotalSteps());
								measuremntDetailsList.add(measurementDetails);
							} else {
								int masterCounter = 0;
								int tempCount = 3;
								for (int p = 0; p < 288; p++) {
									if (length >= tempCount + 1) {
										counter = value[masterCounter];

										Short dimesionCount = value[masterCounter + 1];

										int count3 = value[masterCounter + 2];

										mySteps.add(dimesionCount);

										// Slot index wraps after 255
										if (counter != p) {
											counter = counter + 255;
										}

										if (counter == p) {
											if (dimesionCount == 0x00 && count3 == 0x00) {
												positionSteps = new ArrayList<Short>();

												tempCount = tempCount + 3;
												masterCounter = masterCounter + 3;
											} else if ((dimesionCount == 0x80 ) || (dimesionCount == 0x81) || (dimesionCount == 0x82) || (dimesionCount == 0x83)) {
												// Back-fill skipped slots with this sleep stage
												for (int m = 0; m < positionSteps.size(); m++) {
													mySteps.set(Integer.parseInt(positionSteps.get(m).toString()), dimesionCount);
												}
												positionSteps = new ArrayList<Short>();

												tempCount = tempCount + 2;
												masterCounter = masterCounter + 2;
											} else {

												tempCount = tempCount + 3;
												masterCounter = masterCounter + 3;
											}
										}
										else {
											positionSteps.add((short) p);
										}
									}
									else {
										mySteps.add((short) 0);
									}

								}


								ASMeasurementDetails measurementDetails = new ASMeasurementDetails();
								measurementDetails.setMeasurementDate(measurement.getMeasurementDate());
								measurementDetails.setIncludeInGraph(true);
								measurementDetails.setMeasurementTime(measurement.getMeasurementDate());
								measurementDetails.setMeasurementTimeWithDate(measurement.getMeasurementDate() +" 00:00:00");
								measurementDetails.setNormalDuration(1800); // 30 Mins
								measurementDetails.setStepWalked(measurement.getTotalSteps());
								measuremntDetailsList.add(measurementDetails);
							}

							/*************** Code For Sleep ******************/
							measurement.setASMeasurementDetails(measuremntDetailsList);
							int previoussleep = 0;
							// Each row is a 5-minute slot, so 288 rows cover 1440 minutes. Every
							// second row closes a 10-minute window, and that window keeps the
							// highest stage of its two slots because previoussleep is reset to 0
							// after each window.
							for (int row = 0; row < 288; row++) {
								if (row < mySteps.size()) {
									int sleep = mySteps.get(row);
									// Only sleep stage values (above 0x7F) raise the stage of the current 10 minutes
									if (sleep <= 0x7F || previoussleep >= sleep) {
										sleep = previoussleep;
									}

									previoussleep = sleep;

									int discardHours = (row+1)*5;

									if (discardHours % 10 == 0) {

										// Row 1 gives discardHours 10, so the window starts at
										// minute 0. Row 287 gives 1440, the window starting at
										// 1430. The result is split on ':' into hour and minute.
										String[] sleepTime = convertMinutesIntoTime(discardHours - 10, true).split(":");
										String sleepHour = sleepTime[0];
										String sleepMinute = sleepTime[1];

										Date measurementDate = null;
										try {
											measurementDate = dateFormat.parse(measurement.getMeasurementDate());
										} catch (ParseException e) {
											e.printStackTrace();
										}

										if (previoussleep > 0) {

											String currentDateTime = "";
											calendar.setTime(measurementDate);
											calendar.set(Calendar.HOUR_OF_DAY,
													Integer.parseInt(sleepHour));
											calendar.set(Calendar.MINUTE,
													Integer.parseInt(sleepMinute));
											calendar.set(Calendar.SECOND, 0);
											currentDateTime = sleepDateFormat.format(calendar.getTime());
											mMapSleepDetails.put(currentDateTime, previoussleep);
										} else {
											// A window with no sleep flushes the collected details
											// into mMapSleepMaster under their day, taken from the
											// first 10 characters of one key plus " 00:00:00", and
											// then starts a new detail map.
											if (discardHours != 1440) {
												if (mMapSleepDetails != null && mMapSleepDetails.size() > 0) {
													Iterator<Map.Entry<String, Integer>> sleepDetailsIterator = mMapSleepDetails.entrySet().iterator();
													String existingTime = "";
													if (sleepDetailsIterator.hasNext()) {
														Map.Entry<String, Integer> entry = sleepDetailsIterator.next();
														existingTime = entry.getKey();
													}

													if (existingTime.length() > 0) {
														existingTime = existingTime.substring(0, 10) + " 00:00:00";
														if (mMapSleepMaster.containsKey(existingTime) && mMapSleepMaster.size() > 0) {
															HashMap<String, Integer> mapSleepOld = mMapSleepMaster.get(existingTime);
															mapSleepOld.putAll(mMapSleepDetails);
															mMapSleepMaster.put(existingTime, mapSleepOld);
														} else {
															mMapSleepMaster.put(existingTime, mMapSleepDetails);
														}
													}

													mMapSleepDetails = new HashMap<String, Integer>();
												}
											}
										}
										// The last window of the day always flushes. HOUR_OF_DAY
										// 24 rolls the calendar to the next day, so sleepDate is
										// the day after stepDay.
										if (discardHours == 1440) {
											Calendar cal2 = Calendar.getInstance();
											cal2.set(Calendar.DAY_OF_MONTH, stepDay);
											cal2.set(Calendar.MONTH, stepMonth - 1);
											cal2.set(Calendar.YEAR, stepYear);
											cal2.set(Calendar.HOUR_OF_DAY, 24);
											cal2.set(Calendar.MINUTE, 0);
											cal2.set(Calendar.SECOND, 0);

											String sleepDate = sleepDateFormat.format(cal2.getTime()).substring(0, 10)
													+ " 00:00:00";
											if (mMapSleepMaster != null && mMapSleepDetails != null) {
												if (mMapSleepMaster.containsKey(sleepDate)
														&& mMapSleepMaster.size() > 0) {
													HashMap<String, Integer> mapSleepOld = mMapSleepMaster.get(sleepDate);
													if (mapSleepOld != null && mapSleepOld.size() > 0
															&& mapSleepOld.containsKey(sleepDate)) {
														mapSleepOld.putAll(mMapSleepDetails);
														mMapSleepMaster.put(sleepDate, mapSleepOld);
													} else {
														Iterator<Map.Entry<String, Integer>> sleepDetailsIterator = mMapSleepDetails
																.entrySet().iterator();
														String existingTime = "";
														if (sleepDetailsIterator.hasNext()) {
															Map.Entry<String, Integer> entry = sleepDetailsIterator.next();
															existingTime = entry.getKey();
														}

														if (existingTime.length() > 0) {
															existingTime = existingTime.substring(0, 10)
																	+ " 00:00:00";
															if (mMapSleepMaster.containsKey(existingTime)) {
																HashMap<String, Integer> mapSleepExisting = mMapSleepMaster
																		.get(existingTime);
																mapSleepExisting.putAll(mMapSleepDetails);
																mMapSleepMaster.put(existingTime, mapSleepExisting);
															} else {
																mMapSleepMaster.put(existingTime, mMapSleepDetails);
															}
														}
													}

												} else {
													Iterator<Map.Entry<String, Integer>> sleepDetailsIterator = mMapSleepDetails
															.entrySet().iterator();
													String existingTime = "";
													if (sleepDetailsIterator.hasNext()) {
														Map.Entry<String, Integer> entry = sleepDetailsIterator.next();
														existingTime = entry.getKey();
													}

													if (existingTime.length() > 0) {
														existingTime = existingTime.substring(0, 10) + " 00:00:00";
														if (mMapSleepMaster.containsKey(existingTime)) {
															HashMap<String, Integer> mapSleepOld = mMapSleepMaster
																	.get(existingTime);
															mapSleepOld.putAll(mMapSleepDetails);
															mMapSleepMaster.put(existingTime, mapSleepOld);
														} else {
															mMapSleepMaster.put(existingTime, mMapSleepDetails);
														}
													}
												}
												mMapSleepDetails = new HashMap<String, Integer>();
											}
										}
										previoussleep = 0;
									}
								}
							}

							/********************************** code for sleep ends here ******************************/

						}
					}
					boolean isToDay = false;
					// A day is kept only if it has steps and a year from 2015 to the current year.
					// If the list already holds an entry for the same date, the record is dropped.
					if(measurement.getTotalSteps()>0 && stepYear>2014 && stepYear<=currentYear){
						if(stepMasterArray!=null){
							if(stepMasterArray.size() >0 ){

								for (int index = 0; index < stepMasterArray.size(); index++) {

									if (!stepMasterArray.get(index).getMeasurementDate()
											.equals(measurement.getMeasurementDate())) {
										log.debug(TAG + " Step Record Found for date => " + measurement.getMeasurementDate());
									} else {
										log.debug(TAG + " Found Duplicate for Date => " + measurement.getMeasurementDate());
										isToDay = true;
									}
								}

								if (!isToDay) {
									stepMasterArray.add(measurement);
								}

							}
							else{
								stepMasterArray.add(measurement);
								log.debug(TAG + " stepMasterArray NULL -> Step Record Found for date => " + measurement.getMeasurementDate());
							}
						}
					}
					else{
						log.debug(TAG + " Step Record Error for date => " + measurement.getMeasurementDate() + " year => " + stepYear +" currentYear => "+ currentYear);
					}

				}
			}
		}
	}

	public boolean isDeviceConnected(BluetoothDevice device) {
		HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : " + TAG + " : isDeviceConnected : ", "isDeviceConnected", 1, true);
		BluetoothManager manager = (BluetoothManager) getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);
		// Reports only the GATT connection state known to the system BluetoothManager.
		if (manager.getConnectionState(device, BluetoothProfile.GATT) == BluetoothProfile.STATE_CONNECTED) {

			log.debug(TAG + " isDeviceConnected-->Device Name: " + device.getName() + " : true");
			Log.d(TAG,"isDeviceConnected-->true");
			return true;
		} else {
			log.debug(TAG + " isDeviceConnected-->Device Name: " + device.getName() + " : false");
			Log.d(TAG,"isDeviceConnected-->false");
			return false;

		}
	}

}
