package com.dalnenor.bleapi;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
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

public class AS87Service extends Service{

	private final Logger log = LoggerFactory.getLogger("api_log");

	private  final static String TAG;

	SimpleDateFormat dateFormat;

	Calendar calendar;

	HashMap <String, Integer> mMapSleepDetails = new HashMap<String, Integer>();

	HashMap <String, HashMap<String,Integer>> mMapSleepMaster = new HashMap<String, HashMap<String,Integer>>();


	SimpleDateFormat sleepDateFormat;

	ArrayList<AS87Measurement> stepMasterArray = new ArrayList<AS87Measurement>();

	private boolean isDeviceConnected = false;


	protected void parsePreviousDayData(List<Short> allBytes) {

		if(allBytes != null && allBytes.size()>0) {

			int totalSize = allBytes.size();

			int yearOfMeasurement = 0;

			int newYear = 0;
			int newMonth = 0;
			int newDay = 0;

			// current system year
			int currentYear = Calendar.getInstance().get(Calendar.YEAR);

			// Create an Array List
			ArrayList<Short[]> dataArray = new ArrayList<Short[]>();

			ArrayList<ASMeasurementDetails> tempASMeasureDetailsArray = new ArrayList<ASMeasurementDetails>();

			int chunkLength = 20;
			int chunkStart = 0;

			// split the data into chunks of 20 values; everything after the first 60 values forms the last chunk
			while (true) {

				int chunkEnd = chunkStart + chunkLength;

				// an incomplete chunk at the end of the data is not used
				if(chunkEnd > totalSize) {
					break;
				}

				Short[] chunk = new Short[chunkLength];

				int index = 0;

				for(int i=chunkStart; i<chunkEnd; i++) {

					chunk[index] = allBytes.get(i);

					index++;
				}

				if(chunkEnd == 60) {
					chunkLength = totalSize - 60;
				}

				dataArray.add(chunk);

				if(chunkEnd >= totalSize) {
					break;
				}

				chunkStart = chunkEnd;
			}

			SimpleDateFormat dateFormat = new SimpleDateFormat ("yyyy-MM-dd 00:00:00");

			String strCurrentDate = dateFormat.format(new Date());
			Log.d("CurrentDate => ", "CurrentDate => " + strCurrentDate);

			AS87Measurement m = new AS87Measurement();

			AS87SleepMeasurements sleepMeasurements = new AS87SleepMeasurements();


			boolean isCurrentDate = false;

			// Loop of the whole Array List
			for(int x=0; x<dataArray.size(); x++) {

				Short[] currentArray = new Short[dataArray.get(x).length];

				for(int y=0; y<currentArray.length; y++) {

					currentArray[y] = dataArray.get(x)[y];

				}

				if(x==0) { //HEADER

					newYear = ((currentArray[4] & 0xFF) << 8) + (currentArray[5] & 0xFF);

					newMonth = (currentArray[6] & 0xFF);

					newDay = (currentArray[7] & 0xFF);

					Calendar newCalendar = Calendar.getInstance();

					newCalendar.set(newYear, (newMonth - 1), newDay,0,0);

					Date newDate = newCalendar.getTime();
					yearOfMeasurement = newYear;

					m.setDeviceId(40);

					m.setMeasurementDate(dateFormat.format(newDate));

					int totalSteps = ((currentArray[8] & 0xFF) << 24) + ((currentArray[9] & 0xFF) << 16) + ((currentArray[10] & 0xFF) << 8) + (currentArray[11] & 0xFF);

					m.setTotalSteps(totalSteps);

					Log.d("TotalStepss => ", "TotalStepss => " + m.getTotalSteps());

					int as87Calories = ((currentArray[12] & 0xFF) << 24) + ((currentArray[13] & 0xFF) << 16) + ((currentArray[14] & 0xFF) << 8) + (currentArray[15] & 0xFF);

					double as87KmCalories = (float)as87Calories / 1000;

					m.setDailyKKcal(as87KmCalories);

					m.setDailyCalConsumption(as87KmCalories);

					int as87Distance = ((currentArray[16] & 0xFF) << 8) + (currentArray[17] & 0xFF);

					double stepDistance = as87Distance * 0.01;

					m.setTotalNormalDistanceKm(stepDistance);
					m.setTotalDistanceKm(stepDistance);

					double stepDistanceInMiles = m.getTotalDistanceKm()*0.621371;

					m.setTotalDistanceMiles(stepDistanceInMiles);

					int as87Hour = currentArray[18] & 0xFF;

					int as87Minute = currentArray[19] & 0xFF;

					Log.d("AS87Hour", "As87Hour => " + as87Hour);

					Log.d("AS87Minute", "As87Minute => " + as87Minute);

					m.setTotalDuration((as87Hour * 60 + as87Minute) * 60);

					m.setTotalNormalDuration(m.getTotalDuration());


					sleepMeasurements.setDate(dateFormat.format(newDate));

					sleepMeasurements.setDeviceId(40);

					sleepMeasurements.setIncludeInGraph(true);


					isCurrentDate = strCurrentDate.equalsIgnoreCase(dateFormat.format(newDate));

				} else if(x==1) { //SLEEP

					int sleepLessonDuration = ((currentArray[0] & 0xFF) << 8) + (currentArray[1] & 0xFF);

					sleepMeasurements.setTotalSleep(sleepLessonDuration);


				} else if(x==2) { //SETTINGS

					int walkStride = ((currentArray[0] & 0xFF) << 8) + (currentArray[1] & 0xFF);

					m.setStrideWalkCm(walkStride);

					if(m.getStrideWalkCm() > 999) {

						m.setStrideWalkCm(m.getStrideWalkCm()/100);

					} else if (m.getStrideWalkCm() > 250 && m.getStrideWalkCm() <= 999){

						m.setStrideWalkCm(m.getStrideWalkCm()/10);

					}

					int stepsGoal = ((currentArray[4] & 0xFF) << 16) + ((currentArray[5] & 0xFF) << 8) + (currentArray[6] & 0xFF);

					m.setGoal(stepsGoal);

					if(m.getGoal() < 1000) {

						m.setGoal(1000);
					}


					int sleepGoalHours = currentArray[7] & 0xFF;

					int sleepGoalMinutes = currentArray[8] & 0xFF;

					sleepMeasurements.setGoalSleep((sleepGoalHours * 60) + sleepGoalMinutes);


				} else if(x==3) {

					ArrayList<Short> activityArray = new ArrayList<Short>();
					ArrayList<Short> activitySubArray = new ArrayList<Short>();


					if(isCurrentDate) {

						int count = 0;

						for(int primaryCount=0; primaryCount<288; primaryCount++) {

							if(currentArray.length > (count+3)) {

								short HHMM = currentArray[count];

								int currentHHMM=HHMM;

								short activityState = currentArray[count +1];
								short sleepState = currentArray[count +2];

								activityArray.add(activityState);

								if (currentHHMM == primaryCount) {

									//yes.

								} else if((HHMM+255) == primaryCount) {

									//yes.

								} else {

									//missing data.

									continue;

								}

								count=count+3;

								if(activityState == 0 && sleepState == 0) {

									//no data.
									continue;

								}

							} else {

								activityArray.add((short)0);
							}

						}


						tempASMeasureDetailsArray = new ArrayList<ASMeasurementDetails>();

						ASMeasurementDetails obj = new ASMeasurementDetails();
						obj.setMeasurementDate(m.getMeasurementDate());
						obj.setIncludeInGraph(true);
						obj.setMeasurementTime(m.getMeasurementDate());
						obj.setMeasurementTimeWithDate(m.getMeasurementDate());
						obj.setNormalDuration(30*60);//30 Minutes 
						obj.setStepWalked(m.getTotalSteps());

						tempASMeasureDetailsArray.add(obj);

					} else {

						int count = 0;

						for(int primaryCount=0; primaryCount<288; primaryCount++) {

							if(currentArray.length > (count+3)) {

								short HHMM = currentArray[count];

								int currentHHMM=HHMM;

								short activityState = currentArray[count +1];
								short sleepState = currentArray[count +2];

								activityArray.add(activityState);

								if (currentHHMM == primaryCount) {

									//yes.

								} else if((HHMM+255) == primaryCount) {

									//yes.

								} else {

									//missing data.

									activitySubArray.add((short)primaryCount);

									continue;

								}

								if(activityState == 0 && sleepState == 0) {

									//no data.

									activitySubArray = new ArrayList<Short>();

									count=count+3;

									continue;
								}

								if(activityState == (short)0x80 || activityState == (short)0x81 || activityState == (short)0x82 || activityState == (short)0x83) {

									// the missing slots take over this state
									for(int i=0; i<activitySubArray.size(); i++) {

										activityArray.set(activitySubArray.get(i), activityState);

									}

									activitySubArray = new ArrayList<Short>();

									// only two values are skipped after such a record
									count=count+2;

									continue;
								}

								count=count+3;

							} else {

								activityArray.add((short)0);
							}

						}

						tempASMeasureDetailsArray = new ArrayList<ASMeasurementDetails>();

						ASMeasurementDetails obj = new ASMeasurementDetails();
						obj.setMeasurementDate(m.getMeasurementDate());
						obj.setIncludeInGraph(true);
						obj.setMeasurementTime(m.getMeasurementDate());
						obj.setMeasurementTimeWithDate(m.getMeasurementDate() + " 00:00:00");
						obj.setNormalDuration(30*60);//30 Minutes 
						obj.setStepWalked(m.getTotalSteps());

						tempASMeasureDetailsArray.add(obj);

					}

					m.setASMeasurementDetails(tempASMeasureDetailsArray);


					short lastValue = 0;

					for(int i=0; i<activityArray.size(); i++) {

						if(i < activityArray.size()) {

							short sleepState = activityArray.get(i);

							int currentMin = 5*(i+1);

							// only sleep states above 127 are kept, the higher one of each pair wins
							if(sleepState <= 127 || lastValue >= sleepState) {

								sleepState = lastValue;

							}

							lastValue = sleepState;


							if((currentMin % 10) == 0) {

								int actualLastMinutes = currentMin - 10;

								String pastTime = convertMinutesIntoTime(actualLastMinutes, true);

								String[] hourMinSplit = pastTime.split(":");

								String hourString = hourMinSplit[0];
								String minString = hourMinSplit[1];

								Date measurementDateObj = null;

								try {

									measurementDateObj = this.dateFormat.parse(m.getMeasurementDate());

								} catch (ParseException e) {
									log.error(TAG,"parsePreviousDayData",e);
								}

								String dateKey = "";

								if (sleepState > 0) {

									calendar.setTime(measurementDateObj);

									calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourString));

									calendar.set(Calendar.MINUTE, Integer.parseInt(minString));

									calendar.set(Calendar.SECOND, 00);

									dateKey = sleepDateFormat.format(calendar.getTime());

									mMapSleepDetails.put(dateKey, (int)sleepState);

								} else if(currentMin != (24 *60)) {

									if(mMapSleepDetails != null && mMapSleepDetails.size() > 0) {

										Iterator<Map.Entry<String, Integer>> it = mMapSleepDetails.entrySet()
												.iterator();

										if (it.hasNext()) {

											Map.Entry<String, Integer> next = it.next();

											dateKey = next.getKey();
										}

										String dateKeyDate = "";

										if(dateKey.length() > 0) {

											dateKeyDate = dateKey.substring(0, 10);

											String dateKeyFinal = dateKeyDate + " 00:00:00";

											if(mMapSleepMaster.containsKey(dateKeyFinal) && mMapSleepMaster.size() > 0) {

												HashMap<String, Integer> sleepDetailHashMap = mMapSleepMaster.get(dateKeyFinal);
												sleepDetailHashMap.putAll(mMapSleepDetails);

												mMapSleepMaster.put(dateKeyFinal, sleepDetailHashMap);

											} else {

												mMapSleepMaster.put(dateKeyFinal,mMapSleepDetails);
											}
										}

										mMapSleepDetails = new HashMap<String, Integer>();

									}

								}

								if(currentMin == (24 *60)) {

									Calendar temp1 = Calendar.getInstance();
									temp1.set(Calendar.DATE, newDay);
									temp1.set(Calendar.MONTH, newMonth-1);
									temp1.set(Calendar.YEAR, newYear);

									temp1.set(Calendar.HOUR_OF_DAY, 23 + 1);
									temp1.set(Calendar.MINUTE, 00);
									temp1.set(Calendar.SECOND, 00);

									Date dt = temp1.getTime();

									dateKey = sleepDateFormat.format(dt);

									String dateKeyDateFinal = dateKey.substring(0, 10) + " 00:00:00";


									if(mMapSleepMaster != null && mMapSleepDetails != null) {

										if(mMapSleepMaster.containsKey(dateKeyDateFinal) && mMapSleepMaster.size() > 0) {

											HashMap<String, Integer> sleepMasterHashMap = mMapSleepMaster.get(dateKeyDateFinal);

											if(sleepMasterHashMap != null && sleepMasterHashMap.size() > 0 && sleepMasterHashMap.containsKey(dateKeyDateFinal)) {

												sleepMasterHashMap.putAll(mMapSleepDetails);

												mMapSleepMaster.put(dateKeyDateFinal, sleepMasterHashMap);

											} else {

												String key = "";

												Iterator<Map.Entry<String, Integer>> it = mMapSleepDetails.entrySet()
														.iterator();

												if (it.hasNext()) {

													Map.Entry<String, Integer> next = it.next();

													key = next.getKey();
												}

												String dateKeyFinal = "";

												if(key.length() > 0) {

													dateKeyFinal = key.substring(0, 10) + " 00:00:00";

													if(mMapSleepMaster.containsKey(dateKeyFinal)) {

														HashMap<String, Integer> mMapSleepDetailsCopy = mMapSleepMaster.get(dateKeyFinal);

														mMapSleepDetailsCopy.putAll(mMapSleepDetails);

														mMapSleepMaster.put(dateKeyFinal, mMapSleepDetailsCopy);

													} else {

														mMapSleepMaster.put(dateKeyFinal,mMapSleepDetails);

													}

												}

											}

											mMapSleepDetails = new HashMap<String, Integer>();

										} else {

											String key = "";

											Iterator<Map.Entry<String, Integer>> it = mMapSleepDetails.entrySet()
													.iterator();

											if (it.hasNext()) {

												Map.Entry<String, Integer> next = it.next();

												key = next.getKey();
											}


											String dateKeyFinal = "";

											if(key.length() > 0) {

												dateKeyFinal = key.substring(0, 10) + " 00:00:00";

												if(mMapSleepMaster.containsKey(dateKeyFinal)) {

													HashMap<String, Integer> mMapSleepDetailsCopy = mMapSleepMaster.get(dateKeyFinal);

													mMapSleepDetailsCopy.putAll(mMapSleepDetails);

													mMapSleepMaster.put(dateKeyFinal, mMapSleepDetailsCopy);

												} else {

													mMapSleepMaster.put(dateKeyFinal,mMapSleepDetails);

												}

											}

											mMapSleepDetails = new HashMap<String, Integer>();

										}


									}

								}

								lastValue = 0;


							}

						}

					}

				}

			}

			if(m.getTotalSteps() > 0 && yearOfMeasurement > 2014 && yearOfMeasurement <= currentYear) {

				if(stepMasterArray != null) {

					if(stepMasterArray.size() > 0) {

						boolean isStepDataFound = false;

						for(int a = 0; a < stepMasterArray.size(); a++) {

							if(stepMasterArray.get(a).getMeasurementDate().equals(m.getMeasurementDate())) {

								log.debug(TAG+" Found Duplicate for Date => "+m.getMeasurementDate());

								isStepDataFound = true;

							} else {

								log.debug(TAG+" Step Record Found for date => "+m.getMeasurementDate());
							}

						}

						if(isStepDataFound == false) {

							stepMasterArray.add(m);

						}

					} else {

						stepMasterArray.add(m);

						log.debug(TAG+" stepMasterArray NULL -> Step Record Found for date => "+m.getMeasurementDate());
					}

				}

			} else {

				log.debug(TAG +" Step Record Error for date => "+m.getMeasurementDate() + " year => "+yearOfMeasurement+ " currentYear => "+currentYear);
			}

		}


	}

	public boolean isDeviceConnected(BluetoothDevice device) {

		HMLogger.writeDetailLogs(getApplicationContext(), "Detailed Logs : "+TAG+" : isDeviceConnected : ", "isDeviceConnected", 1, true);

		BluetoothManager bluetoothManager = (BluetoothManager) getApplicationContext().getSystemService(Context.BLUETOOTH_SERVICE);

		// A GATT profile is connected
		if (bluetoothManager.getConnectionState(device, BluetoothProfile.GATT) == BluetoothProfile.STATE_CONNECTED) {

			log.debug(TAG+" isDeviceConnected-->Device Name: "+device.getName()+" : true");

			Log.d(TAG, "isDeviceConnected-->true");
			return true;

		} else {

			log.debug(TAG+" isDeviceConnected-->Device Name: "+device.getName()+" : false");

			Log.d(TAG, "isDeviceConnected-->false");
			return false;

		}


	}



}
