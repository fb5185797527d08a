/*
 * Reads, updates and removes user records in the local SQLite database, and formats the date
 * strings those records carry. Each public database method gets its handle from the
 * DatabaseManager singleton and hands it back through closeDatabase in a finally block. Most
 * queries are keyed by Constants.USER_ID, the current user, rather than by a parameter. Static
 * Constants fields carry unit formats, timestamps and the password out to the rest of the app. A
 * change from GDPR acceptance or email verification is followed by manageHistory, which puts a
 * JSON snapshot of the user row into SynchronizationQueue.
 */
package com.obbetia.connect.healthmanager.data.datahelper;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obbetia.connect.healthmanager.core.json.GlucoseSettings;
import com.obbetia.connect.healthmanager.core.json.Settings;
import com.obbetia.connect.healthmanager.core.json.TemperatureSettings;
import com.obbetia.connect.healthmanager.core.json.UserDetails;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UserDataHelper {
    /**
     * Prefix added to every log message, so entries from this helper can be found by class name.
     */
    private static final String TAG = UserDataHelper.class.getSimpleName();
    private final Logger log = LoggerFactory.getLogger(UserDataHelper.class);
    /**
     * Only manageHistory reads this, passing it to CommonDataHelper.getJSONString; the no-argument
     * constructor leaves it null.
     */
    private Context context;

    public static final String TABLE_NAME = "User";
    /**
     * Key in the ConnectionPreferences shared preferences that deleteUser sets back to 0 once a
     * user's data is gone.
     */
    private final String CURRENT_CHECKPOINT = "CurrentCheckpoint";

    public static final String COL_UserId = "UserId";
    public static final String COL_IsDeleted = "IsDeleted";
    public static final String COL_DeviceId = "DeviceId";
    public static final String COL_IsLastActive = "IsLastActive";

    public UserDataHelper() {

    }

    public UserDataHelper(Context context) {
        this.context = context;
    }

    /**
     * Removes every row for userId from the user, settings, measurement, medication, sync and
     * averages tables, then resets the connection checkpoint. The deletes run one by one with no
     * transaction, so if one throws, the rows already removed stay removed and the outer catch
     * skips the rest. ctx supplies the shared preferences; callFrom is only logged.
     */
    public void deleteUser(int userId, Context ctx, String callFrom) {
        SQLiteDatabase db = null;

        // The handle is opened outside the try, and the outer finally always releases it, however
        // the deletes end.
        db = DatabaseManager.getInstance().openDatabase();
        log.debug(TAG + " _deleteUser user Id : " + userId + ", call from : " + callFrom);

        try {
            /**
             * Delete User related Data from Database, Settings
             */
            db.delete(TABLE_NAME, "UserId=" + userId, null);
            db.delete("Settings", "UserId=" + userId, null);

            db.delete("GlucoseSettings", "UserId=" + userId, null);
            db.delete("ASSettings", "UserId=" + userId, null);
            db.delete("DeviceClassDurationSettings", "UserId=" + userId, null);

            /**
             * Delete Measurement data from database
             */
            db.delete("Measurements", "UserId=" + userId, null);
            db.delete("GlucoseMeasurements", "UserId=" + userId, null);
            db.delete("ScaleMeasurements", "UserId=" + userId, null);

            /**
             * Delete Medication data from database
             */
            db.delete("Medication", "UserId=" + userId, null);
            db.delete("MeasurementMedicationRef", "UserId=" + userId, null);
            db.delete("MedicationTaken", "UserId=" + userId, null);

            /**
             * Delete POMeasurement
             */
            db.delete("POMeasurements", "UserId=" + userId, null);

            /**
             * Delete Pulse Measurement
             */

            db.delete("PulseMeasurements", "UserId=" + userId, null);


            /**
             * Delete GoalSettings
             */
            db.delete("GoalSettings", "UserId=" + userId, null);

            /**
             * Delete UserComments
             */
            db.delete("UserComments", "UserId=" + userId, null);

            db.delete("DeviceClassConfiguration", "UserId=" + userId, null);
            db.delete("UserProfilePicture", "UserId=" + userId, null);

            /**
             * Delete AdvancedScaleSettings
             */
            db.delete("AdvancedScaleSettings", "UserId=" + userId, null);

            /**
             * Temperature tables
             */
            db.delete("TemperatureMeasurements", "UserId=" + userId, null);
            db.delete("TemperatureSettings", "UserId=" + userId, null);

            /**
             * Water Drink & its table
             */
            db.delete("WaterMeasurements", "UserId=" + userId, null);
            db.delete("WaterSettings", "UserId=" + userId, null);
            db.delete("WaterMonthlyAverages", "UserId=" + userId, null);
            db.delete("WaterDeviceSettings", "UserId=" + userId, null);
            db.delete("WaterDeviceSync", "UserId=" + userId, null);

            /**
             * Delete ECGMeasurement
             */
            db.delete("ECGMeasurements", "UserId=" + userId, null);

            // The ASDeviceSettings delete has its own catch, so an exception there is logged and
            // the finally below still clears the sync tables, averages and checkpoint.
            try {
                /**
                 * Auto Sleep device settings
                 */
                db.delete("ASDeviceSettings", "UserId=" + userId, null);

            } catch (Exception e) {
                log.error(TAG, "deleteUser", e);
            } finally {

                /**
                 * Delete Synchronization Tables Data of the user
                 */
                db.delete("SynchronizationQueue", "UserId=" + userId, null);
                db.delete("SyncRecordHistory", "UserId=" + userId, null);
                db.delete("LastUsedIdentity", "UserId=" + userId, null);
                db.delete("UserSyncSettings", "UserId=" + userId, null);
                // SyncHistoryDetail has no UserId filter of its own here; its rows are found by
                // joining to SyncHistory. This has to run before the SyncHistory delete two lines
                // down, or the join would match nothing and the detail rows would be left behind.
                db.delete("SyncHistoryDetail", "Id in (select SyncHistoryDetail.Id from SyncHistoryDetail join SyncHistory on SyncHistory.SyncHistoryId = SyncHistoryDetail.SyncHistoryId AND SyncHistory.UserId = " + userId + ")", null);
                db.delete("SyncHistory", "UserId=" + userId, null);
                // Same ordering rule as SyncHistoryDetail: the detail rows are picked through
                // DeviceClientRelationship, so they must go before the relationship rows on the
                // next line.
                db.delete("DeviceClientDetails", "Id in (select DeviceClientDetails.Id from DeviceClientDetails join DeviceClientRelationship on DeviceClientRelationship.ID = DeviceClientDetails.DeviceClientRelationshipId AND DeviceClientRelationship.UserId = " + userId + ")", null);
                // Unlike the other deletes, this one binds the id as a selection argument instead
                // of concatenating it into the clause.
                db.delete("DeviceClientRelationship", "UserId=?", new String[]{userId + ""});

                /**
                 * Delete Averages
                 */
                //BP Daily, weekly , monthly & Yearly
                db.delete("BPDailyAverages", "UserId=" + userId, null);
                db.delete("BPWeeklyAverages", "UserId=" + userId, null);
                db.delete("BPMonthlyAverages", "UserId=" + userId, null);
                db.delete("BPYearlyAverages", "UserId=" + userId, null);
                db.delete("BPHourlyAverages", "UserId=" + userId, null);

                //Glucose Daily, weekly , monthly & Yearly
                db.delete("GlucoseDailyAverages", "UserId=" + userId, null);
                db.delete("GlucoseWeeklyAverages", "UserId=" + userId, null);
                db.delete("GlucoseMonthlyAverages", "UserId=" + userId, null);
                db.delete("GlucoseYearlyAverages", "UserId=" + userId, null);
                db.delete("GlucoseHourlyAverages", "UserId=" + userId, null);

                //Scale Daily, weekly , monthly & Yearly
                db.delete("ScaleDailyAverages", "UserId=" + userId, null);
                db.delete("ScaleWeeklyAverages", "UserId=" + userId, null);
                db.delete("ScaleMonthlyAverages", "UserId=" + userId, null);
                db.delete("ScaleYearlyAverages", "UserId=" + userId, null);
                db.delete("ScaleHourlyAverages", "UserId=" + userId, null);

                /**
                 * Auto Sleep datas
                 */
                db.delete("ASMeasurementDetails", "UserId=" + userId, null);
                db.delete("ASMeasurements", "UserId=" + userId, null);
                db.delete("SleepDetails", "UserId=" + userId, null);
                db.delete("SleepMaster", "UserId=" + userId, null);

                //Auto Sleep Daily, weekly , monthly & Yearly
                db.delete("ASDailyAverages", "UserId=" + userId, null);
                db.delete("ASWeeklyAverages", "UserId=" + userId, null);
                db.delete("ASMonthlyAverages", "UserId=" + userId, null);
                db.delete("ASYearlyAverages", "UserId=" + userId, null);
                //Sleep Weekly , monthly & Yearly
                db.delete("SleepWeeklyAverages", "UserId=" + userId, null);
                db.delete("SleepMonthlyAverages", "UserId=" + userId, null);
                db.delete("SleepYearlyAverages", "UserId=" + userId, null);

                /**
                 * Manual Averages
                 */
                //PO Daily, weekly , monthly & Yearly
                db.delete("PODailyAverages", "UserId=" + userId, null);
                db.delete("POWeeklyAverages", "UserId=" + userId, null);
                db.delete("POMonthlyAverages", "UserId=" + userId, null);
                db.delete("POYearlyAverages", "UserId=" + userId, null);
                db.delete("POHourlyAverages", "UserId=" + userId, null);

                //Pulse Daily, weekly , monthly & Yearly
                db.delete("PulseDailyAverages", "UserId=" + userId, null);
                db.delete("PulseWeeklyAverages", "UserId=" + userId, null);
                db.delete("PulseMonthlyAverages", "UserId=" + userId, null);
                db.delete("PulseYearlyAverages", "UserId=" + userId, null);
                db.delete("PulseHourlyAverages", "UserId=" + userId, null);

                /**
                 * Temperature datas
                 */
                db.delete("TemperatureDailyAverages", "UserId=" + userId, null);
                db.delete("TemperatureHourlyAverages", "UserId=" + userId, null);
                db.delete("TemperatureMonthlyAverages", "UserId=" + userId, null);
                db.delete("TemperatureWeeklyAverages", "UserId=" + userId, null);
                db.delete("TemperatureYearlyAverages", "UserId=" + userId, null);

                db.delete("GoogleFitQueue", "UserId=" + userId, null);

                // Remove UserId reference from data sharing platforms
                db.delete("DataSharingPlatforms", "UserId=" + userId, null);

                // Setting the checkpoint to 0 runs inside the finally, so it happens even when the
                // ASDeviceSettings delete fails; apply writes the preference asynchronously.
                SharedPreferences.Editor editor = ctx.getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE).edit();
                editor.putInt(CURRENT_CHECKPOINT, 0);
                editor.apply();
            }

            // Logged only when no delete threw, since an exception jumps to the catch below.
            log.debug(TAG + " _deleteUser user Id : " + userId + " is delete user Successfully ");
        } catch (Exception e) {
            log.error("deleteUser() - ", e);
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Returns the user row for userId along with its profile picture data; when no row matches, or
     * the query throws, the caller gets a freshly constructed UserDetails instead of null.
     */
    public UserDetails getCurrentUserDetails(int userId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        UserDetails user = new UserDetails();

        try {
            // The LEFT JOIN keeps a user who has no picture, leaving ImageData null. A picture row
            // counts only when its IsDeleted is 0 or NULL. If several picture rows match, only the
            // first result row is read.
            String query = String.format("SELECT u.*,upp.ImageData FROM " + TABLE_NAME + " u LEFT JOIN UserProfilePicture upp ON upp.UserId = u." + COL_UserId + " and ifnull(upp.IsDeleted,0) = 0" + " WHERE u." + COL_UserId + " = %d", userId);
            Cursor cursor = db.rawQuery(query, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                user = getUserDetails(cursor);
                // ImageData does not belong to the User table, so getUserDetails does not map it
                // and it is set here from the joined column.
                user.setImageData(cursor.getString(cursor.getColumnIndex("ImageData")));
            }

            if (cursor != null && !cursor.isClosed())
                cursor.close();
        } catch (Exception e) {
            log.error(TAG + "getCurrentUserDetails", e);
        } finally {
            if (db != null && db.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }
        return user;
    }

    /**
     * Picks the parse pattern by whether the text contains a 'T': the ISO-style form with a
     * trailing zone, or the space-separated form read in the device's default zone. Text that
     * matches neither throws ParseException to the caller, and a null argument throws before
     * parsing.
     */
    public static Date getGDPRFormatValue(String dateTime) throws Exception {
        Date date;
        SimpleDateFormat sdFormater = dateTime.contains("T") ? new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz") : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        date = sdFormater.parse(dateTime);
        return date;
    }

    /**
     * Writes the instant as a zone-less "yyyy-MM-dd HH:mm:ss" string in Constants.TIME_ZONE_GMT,
     * so the same Date gives the same text on any device.
     */
    public static String getGDPRUTCFormatValue(Date dateTime) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatter.setTimeZone(Constants.TIME_ZONE_GMT);
        return formatter.format(dateTime);
    }

    /**
     * Converts the 'T' form with a zone to the space-separated form. The second formatter keeps
     * the default time zone, so the result is the same instant shown in device-local time. Null
     * input makes parse throw NullPointerException, which is caught, so null comes back.
     */
    public static String getGDPRUTCFormatValue(String dateTime) {
        try {
            SimpleDateFormat sdFormater1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            dateTime = sdFormater1.format(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssz").parse(dateTime));
        } catch (NullPointerException | IllegalArgumentException | ParseException ex) {
            // input that cannot be parsed is returned unchanged
        }
        return dateTime;
    }

    /**
     * Maps the cursor's current row to a UserDetails object; the cursor must already sit on a row.
     * Integer flag columns become booleans by comparing with 1, so any value other than 1 reads as
     * false.
     */
    private UserDetails getUserDetails(Cursor cursor) {
        UserDetails row = new UserDetails();
        row.setUserId(cursor.getInt(cursor.getColumnIndex(COL_UserId)));
        row.setFirstName(cursor.getString(cursor.getColumnIndex("FirstName")));
        row.setLastName(cursor.getString(cursor.getColumnIndex("LastName")));
        row.setGender(cursor.getInt(cursor.getColumnIndex("Gender")));

        // DOB is stored as epoch milliseconds and read into a Calendar in the default time zone.
        long date = cursor.getLong(cursor.getColumnIndex("DOB"));

        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(date));
        // The hour, minute, second and millisecond fields are zeroed before formatting, so the DOB
        // string carries the calendar day with its time-of-day fields cleared.
        cal.set(Calendar.HOUR, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        Date convertedDate = new Date(cal.getTimeInMillis());

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS", Locale.US);


        row.setDOB(simpleDateFormat.format(convertedDate));

        row.setHeightCm(cursor.getInt(cursor.getColumnIndex("HeightCM")));
        row.setHeightFeet(cursor.getInt(cursor.getColumnIndex("HeightFeet")));
        row.setHeightInch(cursor.getInt(cursor.getColumnIndex("HeightInch")));
        row.setEmail(cursor.getString(cursor.getColumnIndex("EmailId")));
        row.setPassword(cursor.getString(cursor.getColumnIndex("Password")));
        // Both the plain and the encrypted password fields are filled from the same Password
        // column.
        row.setEncryptedPassword(cursor.getString(cursor.getColumnIndex("Password")));
        row.setIsGuestUser(cursor.getInt(cursor.getColumnIndex("IsGuestUser")) == 1);
        row.setSafeLogin(cursor.getInt(cursor.getColumnIndex("SafeLogin")) == 1);
        row.setSafeLoginPIN(cursor.getString(cursor.getColumnIndex("SafeLoginPIN")));
        row.setShowTutorial(cursor.getInt(cursor.getColumnIndex("ShowTutorial")) == 1);
        row.setIsLastActive(cursor.getInt(cursor.getColumnIndex(COL_IsLastActive)) == 1);
        row.setGlobalTime(cursor.getString(cursor.getColumnIndex("GlobalTime")));
        row.setFinalIdentifier(cursor.getString(cursor.getColumnIndex("FinalIdentifier")));
        row.setIsNewRecord(cursor.getInt(cursor.getColumnIndex("IsNewRecord")) == 1);
        row.setDeletedDate(cursor.getString(cursor.getColumnIndex("DeletedDate")));
        row.setIsDeleted(cursor.getInt(cursor.getColumnIndex(COL_IsDeleted)) == 1);
        row.setSource(cursor.getString(cursor.getColumnIndex("Source")));
        row.setDeviceId(cursor.getString(cursor.getColumnIndex(COL_DeviceId)));
        row.setUpdatedSource(cursor.getString(cursor.getColumnIndex("UpdatedSource")));
        row.setInitials(cursor.getString(cursor.getColumnIndex("Initials")));
        row.setReceiveNewsLetters(cursor.getInt(cursor.getColumnIndex("IsReceiveNewsLetters")) == 1);
        row.setIsEmailVerified(cursor.getInt(cursor.getColumnIndex("IsEmailVerified")) == 1);
        row.setGDPRAcceptedDateTime(cursor.getString(cursor.getColumnIndex("GDPRAcceptedDateTime")));
        row.setGDPRAcceptedPlatform(cursor.getString(cursor.getColumnIndex("GDPRAcceptedPlatform")));
        // The GDPR and newsletter status values stay as integers, not booleans, so a value other
        // than 0 or 1 reaches the caller as stored.
        row.setIsGDPRAccepted(cursor.getInt(cursor.getColumnIndex("IsGDPRAccepted")));
        row.setReceiveNewsLettersGlobalTime(cursor.getString(cursor.getColumnIndex("ReceiveNewsLettersGlobalTime")));
        row.setNewsletterStatus(cursor.getInt(cursor.getColumnIndex("NewsletterStatus")));
        row.setIsDoubleOptInNewsletter(cursor.getInt(cursor.getColumnIndex("isDoubleOptInNewsletter")));
        return row;
    }

    /**
     * Lists users whose IsDeleted is 0 or NULL, with IsLastActive rows first, and attaches each
     * one's profile picture. On an exception it returns whatever users were collected before the
     * failure.
     */
    public ArrayList<UserDetails> getAllUsersDetails() {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        ArrayList<UserDetails> userDetails = new ArrayList<>();
        Cursor cursor = null;

        try {
            String query = String.format("SELECT u.* FROM " + TABLE_NAME + " u WHERE ifnull(u.IsDeleted,0) = 0 ORDER BY u." + COL_IsLastActive + " DESC");
            cursor = db.rawQuery(query, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    userDetails.add(getUserDetails(cursor));
                    cursor.moveToNext();
                }

                // The list cursor is closed before the picture lookups, which then reuse the same
                // open handle and run one query per user.
                if (cursor != null && !cursor.isClosed())
                    cursor.close();

                for (int i = 0; i < userDetails.size(); i++) {
                    UserDetails ud = userDetails.get(i);
                    ud.setImageData(getUserProfilePictureDetail(db, ud.getUserId()));
                }
            }
        } catch (Exception e) {
            log.error(TAG + "getCurrentUserDetails", e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();

            if (db != null && db.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }
        return userDetails;
    }

    /**
     * Runs against the caller's open handle and never closes it. Returns the first non-deleted
     * picture's ImageData for the user, or null when none exists or the query fails.
     */
    private String getUserProfilePictureDetail(SQLiteDatabase db, int userId) {
        Cursor cursor = null;
        String profileData = null;

        try {
            cursor = db.rawQuery(String.format("SELECT ImageData FROM UserProfilePicture where UserId = " + userId + " and ifnull(IsDeleted,0) = 0 "), null);

            if (cursor != null && cursor.getCount() > 0 && cursor.moveToNext())
                profileData = cursor.getString(cursor.getColumnIndex("ImageData"));
        } catch (Exception e) {
            log.error(TAG + "getUserProfilePictureDetail", e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return profileData;
    }

    /**
     * Returns the raw IsEmailVerified integer for userId, or 0 when the user is missing or the
     * query throws.
     */
    public int getIsEmailVerified(int userId) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        UserDetails user = new UserDetails();
        int isEmailVerified = 0;

        try {
            String query = "select IsEmailVerified FROM " + TABLE_NAME + " where " + COL_UserId + " = " + userId;
            Cursor cursor = db.rawQuery(query, null);

            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                isEmailVerified = cursor.getInt(cursor.getColumnIndex("IsEmailVerified"));
            }
            if (!cursor.isClosed())
                cursor.close();

        } catch (Exception e) {
            log.error(TAG + "getIsEmailVerified", e);
        } finally {
            if (db != null && db.isOpen())
                DatabaseManager.getInstance().closeDatabase();
        }
        return isEmailVerified;
    }

    /**
     * Loads the current user's display preferences into static Constants fields: metric, time and
     * date format, glucose unit, temperature unit and water unit. Each table is read on its own;
     * when it has no row for the user, the matching Constants values keep whatever they held
     * before.
     */
    public void setUserUnitFormat() {
        SQLiteDatabase database = null;
        Cursor cursor = null;

        try {
            database = DatabaseManager.getInstance().openDatabase();

            cursor = database.rawQuery("Select MetricFormat, " + Settings.TIME_FORMAT + ", " + Settings.DATE_FORMAT + " from Settings where UserId=" + Constants.USER_ID,
                    null);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    Constants.METRIC_FORMAT = cursor.getString(cursor.getColumnIndex("MetricFormat"));
                    Constants.TIME_FORMAT = cursor.getString(cursor.getColumnIndex(Settings.TIME_FORMAT));
                    Constants.DATE_FORMAT = cursor.getString(cursor.getColumnIndex(Settings.DATE_FORMAT));
                }
                cursor.close();
            }

            // The cursor variable is reused for each query, and each cursor is closed before the
            // next is opened; the finally only catches one left open by an exception.
            cursor = database.rawQuery("Select " + GlucoseSettings.DISPLAY_UNIT + " From GlucoseSettings where UserId=" + Constants.USER_ID,
                    null);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    Constants.DisplayUnit = cursor.getString(cursor.getColumnIndex(GlucoseSettings.DISPLAY_UNIT));
                }
                cursor.close();
            }

            cursor = database.rawQuery("Select * From TemperatureSettings where UserId=" + Constants.USER_ID,
                    null);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // unit value 0 is Fahrenheit
                    Constants.TEMPERATURE_FORMAT = cursor.getInt(cursor.getColumnIndex(TemperatureSettings.TEMPERATURE_UNIT)) == 0 ? "Fahrenheit" : "Celsius";
                }
                cursor.close();
            }

            cursor = database.rawQuery("Select * From WaterSettings where UserId=" + Constants.USER_ID,
                    null);

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    // Any WaterUnit value other than the Liter enumeration value, including an
                    // unexpected one, shows as "fl.oz".
                    Constants.DisplayUnitWater = cursor.getInt(cursor.getColumnIndex("WaterUnit")) == Enumeration.WaterUnit.Liter.getValue() ? "Liter" : "fl.oz";
                }
                cursor.close();
            }

        } catch (Exception e) {
            log.error(TAG + "_setUserUnitFormat", e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();

            if (database != null)
                DatabaseManager.getInstance().closeDatabase();
        }
    }

    /**
     * Clears IsLastActive for the current user, but only after confirming the row exists. Returns
     * the number of rows updated, so 0 means no such user or a failure.
     */
    public long updateActiveUser() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        long result = 0;

        try {
            db = DatabaseManager.getInstance().openDatabase();

            cursor = db.rawQuery("Select * from " + TABLE_NAME + " where " + COL_UserId + "=" + Constants.USER_ID, null);
            if (cursor != null) {
                if (cursor.getCount() != 0) {
                    if (cursor.moveToFirst()) {

                        ContentValues val = new ContentValues();
                        val.put(COL_IsLastActive, false);

                        result = db.update(TABLE_NAME, val, COL_UserId + "=" + Constants.USER_ID, null);
                    }
                }
            }
            cursor.close();
        } catch (Exception e) {
            log.error(TAG + "_updateActiveUser", e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();

            if (db != null)
                DatabaseManager.getInstance().closeDatabase();
        }
        return result;
    }

    /**
     * Saves a new password for the current user, stamps GlobalTime, UpdatedDate and UpdatedSource,
     * and mirrors the password and timestamps into static Constants fields. Returns the number of
     * rows updated, or 0 when an exception is caught.
     */
    public long updateAccountSettings(String updatedPassword) {
        SQLiteDatabase db = null;
        Cursor cursor = null;

        long result = 0;

        try {
            db = DatabaseManager.getInstance().openDatabase();

            String arg[] = {"" + Constants.USER_ID};

            cursor = db.query(TABLE_NAME, null, COL_UserId + "=?", arg, null, null, null);

            String source = null;

            if (cursor != null && cursor.moveToFirst())
                source = cursor.getString(cursor.getColumnIndex("Source"));

            Date date = new Date();
            // GlobalTime uses an abbreviated month name in Constants.getLocale and a numeric UTC
            // offset, so its text depends on the app locale.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MMM-dd HH:mm:ssZ", Constants.getLocale());
            simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

            // The Constants fields are assigned before the database update, so they take the new
            // values even if the update later fails.
            Constants.UPDATE_DATE = Double.parseDouble(String.valueOf(new Date().getTime()));
            Constants.encryptedPassword = updatedPassword;
            Constants.GLOBAL_TIME = simpleDateFormat.format(date);
            // UpdatedSource is this app's type, version and device id, followed by the part of the
            // stored Source that starts at "USE".
            String updatedSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + source.substring(source.indexOf("USE"), source.length());

            ContentValues values = new ContentValues();
            values.put(COL_UserId, Constants.USER_ID);
            values.put("Password", updatedPassword);
            values.put("GlobalTime", Constants.GLOBAL_TIME);
            values.put("UpdatedDate", Constants.UPDATE_DATE);
            values.put("UpdatedSource", updatedSource);

            result = db.update(TABLE_NAME, values, COL_UserId + "=" + Constants.USER_ID, null);
            log.info("Update..", "" + result);

        } catch (Exception e) {
            log.error(TAG + "_updateAccountSettings", e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();

            if (db != null)
                DatabaseManager.getInstance().closeDatabase();
        }
        return result;
    }

    /**
     * Marks the current user as GDPR-accepted, with timestamp and platform, when isUpdateGDPR is
     * true, and as email-verified otherwise. GlobalTime comes from updatedDateTime, and
     * UpdatedDate is the current epoch milliseconds. When at least one row changes,
     * Constants.UPDATE_DATE is refreshed and a sync snapshot is queued through manageHistory.
     */
    public long updateUserFromGDPROrEmailVerification(boolean isUpdateGDPR, Date updatedDateTime) {

        SQLiteDatabase db = null;
        long result = 0;

        Cursor cursor = null;
        try {
            db = DatabaseManager.getInstance().openDatabase();
            Date date = new Date();

            cursor = db.rawQuery("Select * From " + TABLE_NAME + " where " + COL_UserId + "=" + Constants.USER_ID, null);
            SimpleDateFormat sdFormat = Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC;

            String source = null;
            String updatedSource = null;
            if (cursor != null) {
                if (cursor.getCount() != 0) {
                    if (cursor.moveToFirst()) {
                        source = cursor.getString(cursor.getColumnIndex("Source"));

                        // When Source is null or lacks "USE", updatedSource stays null, and the
                        // put below then sets UpdatedSource to NULL.
                        if (source != null && source.contains("USE"))
                            updatedSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + source.substring(source.indexOf("USE"), source.length());
                    }
                }
                cursor.close();
            }

            ContentValues values = new ContentValues();
            values.put(COL_UserId, Constants.USER_ID);

            if (isUpdateGDPR) {
                values.put("IsGDPRAccepted", 1);
                // Stored through getGDPRUTCFormatValue, so GDPRAcceptedDateTime is a GMT
                // "yyyy-MM-dd HH:mm:ss" string.
                values.put("GDPRAcceptedDateTime", getGDPRUTCFormatValue(updatedDateTime));
                values.put("GDPRAcceptedPlatform", Constants.GDPR_ACCEPTED_PLATFORM);
            } else {
                values.put("IsEmailVerified", true);
            }

            // Uses a formatter shared through Constants instead of a new one, so GlobalTime
            // matches the format of other records that use that constant.
            values.put("GlobalTime", sdFormat.format(updatedDateTime));
            // This writes the current time; the static UPDATE_DATE is refreshed only after the
            // update succeeds.
            values.put("UpdatedDate", Double.parseDouble(String.valueOf(date.getTime())));
            values.put("UpdatedSource", updatedSource);

            result = db.update(TABLE_NAME, values, COL_UserId + "=" + Constants.USER_ID, null);

            if (result > 0) {
                Constants.UPDATE_DATE = Double.parseDouble(String.valueOf(date.getTime()));
                // Passing the open handle means manageHistory skips its own closeDatabase; this
                // method's finally releases it.
                manageHistory(db);
            }
        } catch (Exception e) {
            log.error(TAG + "updateUserFromGDPROrEmailVerification -", e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();

            if (db != null) {
                DatabaseManager.getInstance().closeDatabase();
            }
        }
        return result;
    }

    /**
     * Convenience overload that lets manageHistory manage the database handle itself.
     */
    public long manageHistory() {
        return manageHistory(null);
    }

    /**
     * Queues a sync entry for the current user: the User row is serialized to JSON by
     * CommonDataHelper.getJSONString and inserted into SynchronizationQueue along with the user id
     * and table name. Returns the new row id cast to int, -1 if SQLite rejects the insert, or 0
     * when an exception is caught. When db is null, this method also closes the database in its
     * finally.
     */
    public long manageHistory(SQLiteDatabase db) {
        int result = 0;
        Cursor cursor = null;

        if (db == null)
            DatabaseManager.getInstance().openDatabase();

        try {
            SQLiteDatabase database = DatabaseManager.getInstance().openDatabase();
            cursor = database.rawQuery("Select * from " + TABLE_NAME + " Where " + COL_UserId + "=" + Constants.USER_ID, null);

            // Each entry names a column, a type tag and, for DATE columns, the date pattern,
            // separated by '@'; String entries leave the pattern empty.
            String[] dateCols = new String[]{"DOB@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS",
                    "CreatedDate@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS",
                    "UpdatedDate@DATE@yyyy-MM-dd'T'HH:mm:ss.SSS",
                    "DeviceId@String@",
                    "FirstName@String@",
                    "LastName@String@"};

            String jsonData = CommonDataHelper.getJSONString(context, cursor, dateCols);

            ContentValues values = new ContentValues();
            values.put("UserId", Constants.USER_ID);
            values.put("TableName", TABLE_NAME);
            values.put("RecordData", jsonData);

            // insert gives back a long row id; the cast to int can only change ids beyond int
            // range.
            result = (int) database.insert("SynchronizationQueue", null, values);
        } catch (Exception e) {
            log.error(TAG + "_manageHistory", e);
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();

            if (db == null)
                DatabaseManager.getInstance().closeDatabase();
        }
        return result;
    }
}
