package com.obbetia.connect.healthmanager.healthmanagernew.global;
import android.content.Context;
import android.graphics.Bitmap;
import com.obbetia.connect.healthmanager.core.json.ASMeasurement;
import com.obbetia.connect.healthmanager.core.json.ASMeasurementDetail;
import com.obbetia.connect.healthmanager.core.json.ActivitySensorSettings;
import com.obbetia.connect.healthmanager.core.json.ProductOverviewImages;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.SettingsDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SynchronizationDataHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Converts objects received during synchronization into the forms stored locally (database date
 * text, user id, default goals) and downloads product images into local folders.
 */
public class Synchronization {
	private final Logger log = LoggerFactory.getLogger(Synchronization.class);
	private SettingsDataHelper settingsDataHelper;
	private SynchronizationDataHelper mSynchronizationDataHelper;
	private Context context;
	private Utilities utility;
	private final String TAG;

	private void insertProductOverviewImageList(
			ArrayList<String> productImageList) {
		for (int i = 0; i < productImageList.size(); i++) {
			ProductOverviewImages productOverviewImages = new ProductOverviewImages();
			String productOverviewImageURL = productImageList.get(i);
			// The check looks for ".png" anywhere in the URL. A URL with ".png" in its path but
			// another ending is left unchanged.
			if (!productOverviewImageURL.contains(".png")) {
				productOverviewImageURL += ".png";
			}
			Bitmap bmpProductOverviewImage = null;
			try {
				bmpProductOverviewImage = productOverviewImages
						.getBitmapFromURL(productOverviewImageURL);
			} catch (Exception e) {
				log.error(TAG, "insertProductOverviewImageList()"
						+ e.getMessage());
				App.error("insertProductOverviewImageList() - " + e.getMessage());
			}
			final String imageName = productOverviewImageURL
					.substring(productOverviewImageURL
							.lastIndexOf('/') + 1);
			// A failed download leaves the bitmap null. That image is skipped and the remaining
			// URLs are still processed.
			if (bmpProductOverviewImage != null) {
				productOverviewImages.saveBitmap(context,
						bmpProductOverviewImage, imageName,
						"ProductOverviewImages");
			}
		}
	}

	/**
	 * Same flow as the overview images, but the files are saved under
	 * "ProductOverviewDetailImages" and the entry is written to the detailed log.
	 */
	private void insertProductOverviewDetailsImageList(
			ArrayList<String> productDetailsImageList) {
		utility.writeDetailLogs(context, "Detailed Logs : Synchronization : insertProductOverviewDetailsImageList : ", "Inside insertProductOverviewDetailsImageList", 1);
		
		for (int i = 0; i < productDetailsImageList.size(); i++) {
			ProductOverviewImages productOverviewDetailImages = new ProductOverviewImages();
			String productDetailImageURL = productDetailsImageList.get(i);
			if (!productDetailImageURL.contains(".png")) {
				productDetailImageURL += ".png";
			}
			Bitmap bmpProductDetailImages = null;
			try {
				bmpProductDetailImages = productOverviewDetailImages
						.getBitmapFromURL(productDetailImageURL);
			} catch (Exception e) {
				log.error(TAG, "insertProductOverviewDetailsImageList()"
						+ e.getMessage());
				App.error("insertProductOverviewDetailsImageList() - " + e.getMessage());
			}
			final String productDetailImageName = productDetailImageURL
					.substring(productDetailImageURL
							.lastIndexOf('/') + 1);
			if (bmpProductDetailImages != null) {
				productOverviewDetailImages.saveBitmap(context,
						bmpProductDetailImages, productDetailImageName,
						"ProductOverviewDetailImages");
			}
		}
	}

	/**
	 * Returns the last database sync date as DatabaseManager gives it, after logging it. The value
	 * is neither checked nor converted.
	 */
	private String getLastSynchronizationDateForGuestUser() {
		
		utility.writeDetailLogs(context, "Detailed Logs : Synchronization : getLastSynchronizationDateForGuestUser : ", "Inside getLastSynchronizationDateForGuestUser", 1);
		
		String lastDate = DatabaseManager.getLastDBSyncDate();
		log.info(TAG, "Last " + TAG + " Date: " + lastDate);
		App.info(TAG, "Last " + TAG + " Date: " + lastDate);
		return lastDate;
	}

	/**
	 * Applies the same minimum row count and Constants.lastSyncQueueID to every table and returns
	 * the total count the helper reports for all of them. An empty list returns 0.
	 */
	private int deleteSynchronizationQueueHistory(int minRows, ArrayList<String> tableNameList) {
		int i = 0;
		for (String tableName : tableNameList) {
			i+=mSynchronizationDataHelper.deleteFailedTableRecords(minRows, tableName,
					Constants.lastSyncQueueID);
		}
		return i;
	}

	/**
	 * Current time in UTC as "yyyy-MM-dd HH:mm:ss", for example "2015-03-01 10:20:30", independent
	 * of the device time zone.
	 */
	private String getClientDateTime() {
		
		utility.writeDetailLogs(context, "Detailed Logs : Synchronization : getClientDateTime : ", "Inside getClientDateTime", 1);
		
		SimpleDateFormat sdf = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());
		sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
		return sdf.format(new Date());
	}

	private void updateActivitySensorSettingsFromJSONData(
			ActivitySensorSettings activitySensorSettings) {
		
		utility.writeDetailLogs(context, "Detailed Logs : Synchronization : updateActivitySensorSettingsFromJSONData : ", "Inside updateActivitySensorSettingsFromJSONData", 1);
		
		Date currentDate = null;
		Date serverDate = null;
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss",
				Locale.getDefault());
		// Both global times are read as UTC, so the comparison below is between the same instants
		// whatever the device zone is.
		dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		try {
			currentDate = dateFormat
					.parse(Constants.currentUserActivitySensorSettings
							.getGlobalTime());
			serverDate = dateFormat.parse(activitySensorSettings
					.getGlobalTime());
		} catch (ParseException e) {
			log.error(TAG, "insertActivitySensorSettings()" + e.getMessage());
			App.error("insertActivitySensorSettings() - " + e.getMessage());
		}
		// Server settings replace the local ones only when their global time is strictly later.
		// Equal times keep the local copy.
		if (serverDate.getTime() > currentDate.getTime()) {
			if (settingsDataHelper != null) {
				settingsDataHelper
						.updateASSettingsForSync(activitySensorSettings);
				// Reloads the stored row so the shared settings object matches what the database
				// now holds, not just the incoming object.
				Constants.currentUserActivitySensorSettings = settingsDataHelper
						.getActivitySensorSettingsForUser(Constants.USER_ID);
			}
		}
	}

	private ArrayList<ASMeasurement> parseASMeasurement(
			ArrayList<ASMeasurement> aSMeasurementList) {

		utility.writeDetailLogs(context, "Detailed Logs : Synchronization : parseASMeasurement : ", "Inside parseASMeasurement", 1);
		
		ArrayList<ASMeasurement> updatedList = new ArrayList<ASMeasurement>();
		// Both formats use the default time zone, so converting keeps the clock time:
		// "2015-03-01T10:20:30" becomes "2015-03-01 10:20:30". parse(String) reads from the start
		// and ignores trailing text such as fractions or a zone suffix.
		SimpleDateFormat parseSdf = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		SimpleDateFormat dbsdf = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());
		// The output keeps the input order, minus any records skipped for an unreadable
		// measurement date.
		for (ASMeasurement asMeasurement : aSMeasurementList) {
			ASMeasurement updatedASMeasurement = new ASMeasurement();
			updatedASMeasurement.setASMeasurementId(asMeasurement
					.getASMeasurementId());
			// The user id always comes from Constants.USER_ID, never from the incoming record.
			int asUserId = Constants.USER_ID;
			updatedASMeasurement.setUserId(asUserId);
			try {
				Date measurementDate = parseSdf.parse(asMeasurement
						.getMeasurementDate());
				String dbMeasurementDate = dbsdf.format(measurementDate);
				updatedASMeasurement.setMeasurementDate(dbMeasurementDate);
			} catch (ParseException e) {
				App.error(TAG, "parseASMeasurement:1" + e.getMessage() + ", "+e.getCause());
				log.error("parseASMeasurement:1 MeasurementDate:"+asMeasurement.getMeasurementDate()+", error:"+e.getMessage()+", "+e.getCause());
				// A measurement whose measurement date cannot be parsed is dropped from the
				// result, and the loop goes on with the next one. Bad created, updated or deleted
				// dates further down only leave that field unset.
				continue;
			}
			if (asMeasurement.getDailyCalConsumption() != 0) {
				updatedASMeasurement.setDailyCalConsumption(asMeasurement.getDailyKKcal());
			}

			updatedASMeasurement.setFatBurntGram(asMeasurement
					.getFatBurntGram());
			updatedASMeasurement.setFatBurntOunce(asMeasurement
					.getFatBurntOunce());
			updatedASMeasurement.setSmileLevel(asMeasurement
					.getSmileLevel());
			updatedASMeasurement.setTotalDuration(asMeasurement
					.getTotalDuration());
			updatedASMeasurement.setTotalNormalDuration(asMeasurement
					.getTotalNormalDuration());
			updatedASMeasurement.setTotalIntensiveDuration(asMeasurement
					.getTotalIntensiveDuration());
			updatedASMeasurement.setTotalSteps(asMeasurement
					.getTotalSteps());
			updatedASMeasurement.setTotalStepsWalked(asMeasurement
					.getTotalStepsWalked());
			updatedASMeasurement.setTotalStepsRun(asMeasurement
					.getTotalStepsRun());
			updatedASMeasurement.setTotalDistanceKm(asMeasurement
					.getTotalDistanceKm());
			updatedASMeasurement.setTotalNormalDistanceKm(asMeasurement
					.getTotalNormalDistanceKm());
			updatedASMeasurement
					.setTotalIntensiveDistanceKm(asMeasurement
							.getTotalIntensiveDistanceKm());
			updatedASMeasurement.setTotalDistanceMiles(asMeasurement
					.getTotalDistanceMiles());
			updatedASMeasurement.setTotalNormalDistanceMiles(asMeasurement
					.getTotalNormalDistanceMiles());
			updatedASMeasurement
					.setTotalIntensiveDistanceMiles(asMeasurement
							.getTotalIntensiveDistanceMiles());
			updatedASMeasurement
					.setStrideWalkCm(asMeasurement.getStrideWalkCm());
			updatedASMeasurement.setStrideRunCm(asMeasurement
					.getStrideRunCm());
			// A null comment is not copied, so the new object keeps its own default.
			if (asMeasurement.getComment() != null) {
				updatedASMeasurement.setComment(asMeasurement.getComment());
			}
			updatedASMeasurement.setDeviceId(asMeasurement.getDeviceId());
			// Zero is treated as "not sent". BMR, goal, goal unit and calorie goal then fall back
			// to the current user's activity sensor settings. That object must be loaded whenever
			// one of these four arrives as zero.
			if (asMeasurement.getBMR() != 0) {
				updatedASMeasurement.setBMR(asMeasurement.getBMR());
			} else {
				updatedASMeasurement
						.setBMR(Constants.currentUserActivitySensorSettings
								.getBMR());
			}
			if (asMeasurement.getGoal() != 0) {
				updatedASMeasurement.setGoal(asMeasurement.getGoal());
			} else {
				updatedASMeasurement
						.setGoal(Constants.currentUserActivitySensorSettings
								.getGoal());
			}
			if (asMeasurement.getGoalUnit() != 0) {
				updatedASMeasurement.setGoalUnit(asMeasurement.getGoalUnit());
			} else {
				updatedASMeasurement
						.setGoalUnit(Constants.currentUserActivitySensorSettings
								.getGoalUnit());
			}
			if (asMeasurement.getCalorieGoal() != 0) {
				updatedASMeasurement.setCalorieGoal(asMeasurement.getCalorieGoal());
			} else {
				updatedASMeasurement
						.setCalorieGoal(Constants.currentUserActivitySensorSettings
								.getCalorieGoal());
			}
			updatedASMeasurement.setIsPartiallyTransferData(asMeasurement
					.isIsPartiallyTransferData());
			if (asMeasurement.getCreatedDate() != null) {
				try {
					Date measurementDate = parseSdf.parse(asMeasurement
							.getCreatedDate());
					String dbMeasurementDate = dbsdf.format(measurementDate);
					updatedASMeasurement.setCreatedDate(dbMeasurementDate);
				} catch (ParseException e) {
					App.error(TAG, "parseASMeasurement:2" + e.getMessage() + ", "+e.getCause());
					log.error("parseASMeasurement:2 CreatedDate:"+asMeasurement.getCreatedDate()+", error:"+e.getMessage()+", "+e.getCause());
				}
			}
			if (asMeasurement.getUpdatedDate() != null) {
				try {
					Date measurementDate = parseSdf.parse(asMeasurement
							.getUpdatedDate());
					String dbMeasurementDate = dbsdf.format(measurementDate);
					updatedASMeasurement.setUpdatedDate(dbMeasurementDate);
				} catch (ParseException e) {
					App.error(TAG, "parseASMeasurement:3" + e.getMessage() + ", "+e.getCause());
					log.error("parseASMeasurement:3 UpdatedDate:"+asMeasurement.getUpdatedDate()+", error:"+e.getMessage()+", "+e.getCause());
				}
			}
			updatedASMeasurement.setIsDeleted(asMeasurement.isIsDeleted());
			updatedASMeasurement.setRevision(asMeasurement.getRevision());

			if (asMeasurement.getDeletedDate() != null) {
				try {
					Date measurementDate = parseSdf.parse(asMeasurement
							.getDeletedDate());
					String dbMeasurementDate = dbsdf.format(measurementDate);
					updatedASMeasurement.setDeletedDate(dbMeasurementDate);
				} catch (ParseException e) {
					App.error(TAG, "parseASMeasurement:4" + e.getMessage());
					log.error("parseASMeasurement:4 DeletedDate:"+asMeasurement.getDeletedDate()+", error:"+e.getMessage());
					// The deleted date may already be in the database format
					try {
						Date measurementDate = dbsdf.parse(asMeasurement
								.getDeletedDate());
						String dbMeasurementDate = dbsdf.format(measurementDate);
						updatedASMeasurement.setDeletedDate(dbMeasurementDate);
					} catch (ParseException e1) {
						App.error(TAG, "parseASMeasurement:5" + e1.getMessage() + ", "+e1.getCause());
						log.error("parseASMeasurement:5 DeletedDate:"+asMeasurement.getDeletedDate()+", error:"+e1.getMessage()+", "+e1.getCause());
					}
				}
			}
			if (asMeasurement.getGlobalTime() != null) {
				// Keeps the first 19 characters, the "yyyy-MM-ddTHH:mm:ss" part, so
				// "2015-03-01T10:20:30.123Z" becomes "2015-03-01T10:20:30". The value must be at
				// least 19 characters long, or substring throws StringIndexOutOfBoundsException.
				updatedASMeasurement.setGlobalTime(asMeasurement.getGlobalTime().substring(0, 19));
			}
			if (asMeasurement.getSource() != null) {
				updatedASMeasurement.setSource(asMeasurement.getSource());
			}
			
			if (asMeasurement.getUpdatedSource() != null) {
				updatedASMeasurement.setUpdatedSource(asMeasurement.getUpdatedSource());
			}
			updatedList.add(updatedASMeasurement);
		}
		return updatedList;
	}

	/**
	 * Same conversion as for measurements. The user id is forced to Constants.USER_ID, and the
	 * measurement time is stored as a full date-time string. There is no fallback to the user's
	 * settings here.
	 */
	private ArrayList<ASMeasurementDetail> parseASMeasurementDetails(
			ArrayList<ASMeasurementDetail> aSMeasurementDetailList) {
		ArrayList<ASMeasurementDetail> updatedList = new ArrayList<ASMeasurementDetail>();
		SimpleDateFormat parseSdf = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
		SimpleDateFormat dbsdf = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss",
				Locale.getDefault());
		for (ASMeasurementDetail asMeasurementDetail : aSMeasurementDetailList) {
			ASMeasurementDetail updatedASMeasurementDetail = new ASMeasurementDetail();

			updatedASMeasurementDetail
					.setASMeasurementDetailId(asMeasurementDetail
							.getASMeasurementDetailId());
			updatedASMeasurementDetail.setASMeasurementID(asMeasurementDetail
					.getASMeasurementID());
			updatedASMeasurementDetail.setUserId(Constants.USER_ID);
			Date measurementDate = null;
			try {
				measurementDate = parseSdf.parse(asMeasurementDetail
						.getMeasurementDate());
			} catch (ParseException e) {
				App.error(TAG, "parseASMeasurement:5" + e.getMessage());
				log.error("parseASMeasurement:5" + e.getMessage());
			}
			String dbMeasurementDate = dbsdf.format(measurementDate);
			updatedASMeasurementDetail
					.setMeasurementDate(dbMeasurementDate);
			Date measurementTime = null;
			try {
				// The time is read from the combined date-time field, so the stored value carries
				// both the date and the time.
				measurementTime = parseSdf.parse(asMeasurementDetail
						.getMeasurementTimeWithDate());
			} catch (ParseException e) {
				App.error(TAG, "parseASMeasurement:6" + e.getMessage());
				log.error("parseASMeasurement:6" + e.getMessage());
			}
			String dbMeasurementTime = dbsdf.format(measurementTime);
			updatedASMeasurementDetail
					.setMeasurementTime(dbMeasurementTime);
			updatedASMeasurementDetail.setNormalDuration(asMeasurementDetail
					.getNormalDuration());
			updatedASMeasurementDetail
					.setIntensiveDuration(asMeasurementDetail
							.getIntensiveDuration());
			updatedASMeasurementDetail.setStepWalked(asMeasurementDetail
					.getStepWalked());
			updatedASMeasurementDetail.setStepRun(asMeasurementDetail
					.getStepRun());
			updatedASMeasurementDetail.setDeviceId(asMeasurementDetail
					.getDeviceId());
			if (asMeasurementDetail.getComment() != null) {
				updatedASMeasurementDetail.setComment(asMeasurementDetail
						.getComment());
			}
			updatedASMeasurementDetail
					.setIncludeInGraph(asMeasurementDetail.isIncludeInGraph());
			updatedASMeasurementDetail
					.setIsAddedManually(asMeasurementDetail.isIsAddedManually());
			updatedASMeasurementDetail
					.setIsUpdatedManually(asMeasurementDetail
							.isIsUpdatedManually());
			if (asMeasurementDetail.getCreatedDate() != null) {
				Date createdDate = null;
				try {
					createdDate = parseSdf.parse(asMeasurementDetail
							.getCreatedDate());
				} catch (ParseException e) {
					App.error(TAG, "parseASMeasurement:7" + e.getMessage());
					log.error("parseASMeasurement:7" + e.getMessage());
				}
				String dbCreatedDate = dbsdf.format(createdDate);
				updatedASMeasurementDetail.setCreatedDate(dbCreatedDate);
			}
			if (asMeasurementDetail.getUpdatedDate() != null) {
				Date updatedDate = null;
				try {
					updatedDate = parseSdf.parse(asMeasurementDetail
							.getUpdatedDate());
				} catch (ParseException e) {
					App.error(TAG, "parseASMeasurement:8" + e.getMessage());
					log.error("parseASMeasurement:8" + e.getMessage());
				}
				String dbUpdatedDate = dbsdf.format(updatedDate);
				updatedASMeasurementDetail.setUpdatedDate(dbUpdatedDate);
			}
			updatedASMeasurementDetail.setRevision(asMeasurementDetail
					.getRevision());
			if (asMeasurementDetail.getDeletedDate() != null) {
				Date deletedDate = null;
				try {
					deletedDate = parseSdf.parse(asMeasurementDetail
							.getDeletedDate());
				} catch (ParseException e) {
					App.error(TAG, "parseASMeasurement:9" + e.getMessage());
					log.error("parseASMeasurement:9" + e.getMessage());
				}
				String dbDeletedDate = dbsdf.format(deletedDate);
				updatedASMeasurementDetail.setDeletedDate(dbDeletedDate);
			}
			updatedASMeasurementDetail
					.setIsDeleted(asMeasurementDetail.isIsDeleted());
			if (asMeasurementDetail.getGlobalTime() != null) {
				updatedASMeasurementDetail.setGlobalTime(asMeasurementDetail.getGlobalTime().substring(0, 19));
			}
			if (asMeasurementDetail.getSource() != null) {
				updatedASMeasurementDetail.setSource(asMeasurementDetail.getSource());
			}
			
			if (asMeasurementDetail.getUpdatedSource() != null) {
				updatedASMeasurementDetail.setUpdatedSource(asMeasurementDetail.getUpdatedSource());
			}
			updatedList.add(updatedASMeasurementDetail);
		}
		return updatedList;
	}

	/**
	 * Copies the settings field by field into a new object. A null MAC address becomes "" so later
	 * code always gets a string. Dates and global time are copied as text, without the
	 * reformatting or 19-character cut used for measurements.
	 */
	private ActivitySensorSettings parseActivitySensorSettingsFromJSONData(
			ActivitySensorSettings activitySensorSettings) {

		ActivitySensorSettings aSSettings = new ActivitySensorSettings();
		aSSettings.setGoalSteps(activitySensorSettings.getGoalSteps());
		aSSettings
				.setStrideWalkCM(activitySensorSettings.getStrideWalkCM());
		aSSettings.setStrideWalkFt(activitySensorSettings.getStrideWalkFt());
		aSSettings.setStrideWalkInch(activitySensorSettings
				.getStrideWalkInch());
		aSSettings
				.setStrideRunCM(activitySensorSettings.getStrideRunCM());
		aSSettings.setStrideRunFt(activitySensorSettings.getStrideRunFt());
		aSSettings.setStrideRunInch(activitySensorSettings
				.getStrideRunInch());
		aSSettings.setWeightPound(activitySensorSettings.getWeightPound());
		aSSettings.setWeightKg(activitySensorSettings.getWeightKg());
		aSSettings.setGoalSleep(activitySensorSettings.getGoalSleep());
		aSSettings.setAlarmHour(activitySensorSettings.getAlarmHour());
		aSSettings.setAlarmMinute(activitySensorSettings.getAlarmMinute());
		aSSettings.setGoalUnit(activitySensorSettings.getGoalUnit());
		aSSettings.setBMR(activitySensorSettings.getBMR());
		aSSettings.setCalorieBurnedPerStep(activitySensorSettings
				.getCalorieBurnedPerStep());
		aSSettings.setActiveMode(activitySensorSettings.getActiveMode());
		aSSettings.setAlarmStatus(activitySensorSettings.getAlarmStatus());
		aSSettings.setOver100PctGoal(activitySensorSettings
				.getOver100PctGoal());
		aSSettings.setCalorieGoal(activitySensorSettings.getCalorieGoal());
		if (activitySensorSettings.getMacAddress() != null) {
			aSSettings.setMacAddress(activitySensorSettings.getMacAddress());
		} else {
			aSSettings.setMacAddress("");
		}
		aSSettings.setRevision(activitySensorSettings.getRevision());
		aSSettings.setRevisionCount(activitySensorSettings
				.getRevisionCount());
		if (activitySensorSettings.getCreatedDate() != null) {
			aSSettings.setCreatedDate(activitySensorSettings
					.getCreatedDate());
		}
		if (activitySensorSettings.getUpdatedDate() != null) {
			aSSettings.setUpdatedDate(activitySensorSettings
					.getUpdatedDate());
		}
		if (activitySensorSettings.getDeletedDate() != null) {
			aSSettings.setDeletedDate(activitySensorSettings
					.getDeletedDate());
		}
		if (activitySensorSettings.getGlobalTime() != null) {
			aSSettings.setGlobalTime(activitySensorSettings.getGlobalTime());
		}
		if (activitySensorSettings.getUpdatedSource() != null) {
			aSSettings.setUpdatedSource(activitySensorSettings.getUpdatedSource());
		}
		if (activitySensorSettings.getSource() != null) {
			aSSettings.setSource(activitySensorSettings.getSource());
		}
		return aSSettings;
	}
}
