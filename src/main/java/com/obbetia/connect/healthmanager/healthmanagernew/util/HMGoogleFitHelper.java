/*
 * Static helpers for linking Google Fit: the write-only FitnessOptions to request, runtime
 * requests for the activity-recognition permission, thin wrappers around a GoogleSignInAccount,
 * and builders of ContentValues rows for the data-sharing-platform records. One builder creates a
 * fresh GoogleFit row whose Source ends in a new "DSP" reference. The others stamp an existing
 * DataSharingPlatforms object with a new UpdatedSource, dates and flags, then copy all of its
 * fields into a row. Those update builders change the passed object in place as well as returning
 * the row.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.util;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.obbetia.connect.healthmanager.core.json.DataSharingPlatforms;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.DataSharingPlatformsHelper;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataType;

import java.util.Date;
import java.util.Set;

public class HMGoogleFitHelper {

    private static final String TAG = "HMGoogleFitHelper";

    public static final String GOOGLE_FIT_PREFERENCE = "GoogleFitPrefs";
    /**
     * Embeds Constants.USER_ID as read when this class is initialised; the value is not recomputed
     * afterwards.
     */
    public static final String GOOGLE_FIT_PREPARED = "GoogleFit_UserId_" + Constants.USER_ID;

    // New permission check for SDK 29 and above. Grant permission for physical activity
    public static final int PERMISSION_REQUEST_ACTIVITY_RECOGNITION = 534;

    // intent result code for GoogleFit
    public static final int RC_SIGN_IN = 535;

    //Permission request code for GoogleFit
    public static final int GOOGLE_FIT_PERMISSIONS_REQUEST_CODE = 533;

    // Exception message when the user is not signed in to Google
    public static final String GOOGLE_SIGNIN_DISABLED_EXECPTION = "4: The user must be signed in to make this API call.";

    public static final String FROM_LOGOUT_USER = "LogoutUser";
    public static final String FROM_GOOGLE_FIT_SETTINGS = "GoogleFit Settings";
    public static final String FROM_GOOGLE_FIT_DASHBOARD = "GoogleFit Dashboard";
    public static final String FROM_GOOGLE_FIT_DASHBOARD_RESULT_CANCELED = "GoogleFit Dashboard Result Canceled";
    public static final String SHARING_PLATFORM = "GoogleFit";
    public static final String FIELD_NAME_SEPARATOR = ";";

    private static boolean isHMDisabled = false;

    /**
     * returns the required permission to be checked for connecting to the google fit api
     * @return
     */
    public static FitnessOptions getFitnessOptions() {

        // Only ACCESS_WRITE is requested for each of the six data types, so checking permissions
        // against these options covers writing that data, not reading it.
        return FitnessOptions.builder()
                .addDataType(DataType.TYPE_SLEEP_SEGMENT, FitnessOptions.ACCESS_WRITE)
                .addDataType(DataType.TYPE_CALORIES_EXPENDED, FitnessOptions.ACCESS_WRITE)
                .addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_WRITE)
                .addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_WRITE)
                .addDataType(DataType.TYPE_MOVE_MINUTES, FitnessOptions.ACCESS_WRITE)
                .addDataType(DataType.TYPE_ACTIVITY_SEGMENT, FitnessOptions.ACCESS_WRITE)
                .build();
    }

    /**
     * Ask for physical activity permission.
     *
     * @param activity the activity
     *
     *                 if the value true works as a granted or else ask for permission.
     */
    public static boolean askForPhysicalActivityPermission(Activity activity) {
        // Below API 29, activity recognition needs no runtime request, so true is returned at
        // once. From API 29 on, false is always returned and a request is fired each time, even if
        // the permission is already held. The answer arrives asynchronously in the activity's
        // permission-result callback with code 534.
        boolean isPhysicalActivityPermissionGranted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // For Android version -10 (Api level 29) and above
            isPhysicalActivityPermissionGranted = false;
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACTIVITY_RECOGNITION},
                    PERMISSION_REQUEST_ACTIVITY_RECOGNITION);
        }
        return isPhysicalActivityPermissionGranted;

    }

    /**
     * Ask for physical activity permission.
     *
     * @param fragment the fragment
     *
     *                 if the value true works as a granted or else ask for permission.
     */
    public static boolean askForPhysicalActivityPermission(Fragment fragment) {

        // Same contract as the Activity overload, but Fragment.requestPermissions sends the result
        // to this fragment's own permission-result callback.
        boolean isPhysicalActivityPermissionGranted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // For Android version -10 (Api level 29) and above
            isPhysicalActivityPermissionGranted = false;
            fragment.requestPermissions(new String[]{Manifest.permission.ACTIVITY_RECOGNITION},
                    PERMISSION_REQUEST_ACTIVITY_RECOGNITION);
        }
        return isPhysicalActivityPermissionGranted;
    }

    /**
     *
     * @param signInAccount
     * @return true if account already expired or expired
     */
    public static boolean isGoogleSignInAccountExpired(GoogleSignInAccount signInAccount) {
        // Delegates to the account's own expiry check; the account must not be null.
        if (signInAccount.isExpired()) {
            return true;
        }
        return false;
    }

    /**
     *
     * @param signInAccount
     * @return set of permissions allowed
     */
    public static Set<Scope> getGrantedScopesToGoogleAccount(GoogleSignInAccount signInAccount) {
        return signInAccount.getGrantedScopes();
    }

    /**
     * Builds a new connected row: IsAgreedToConnect true, PermissionType "Write" to match
     * getFitnessOptions, an empty Revision and IsDeleted 0. The caller's builder supplies
     * FieldName as a single string.
     */
    public static ContentValues getDataSharingPlatformCV(StringBuilder fieldNamesAllowed, DataSharingPlatformsHelper dataSharingPlatformsHelper) {
        final int latestLocalReferenceId = dataSharingPlatformsHelper.getDataSharingPlatformsMaxValue();
        String deviceNr = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID;
        String localReferenceId = "DSP" + Utilities.getRecordNumber(latestLocalReferenceId);
        // Source is laid out as app type and version, then device id, then "DSP" plus the record
        // number; the update builders below depend on that "DSP" marker.
        String source = deviceNr + localReferenceId;
        Date currentDate = new Date();
        /*publish data in CV*/
        final ContentValues dataSharingPlatformsCV = new ContentValues();
        dataSharingPlatformsCV.put("UserId", Constants.USER_ID);
        dataSharingPlatformsCV.put("SharingPlatform", SHARING_PLATFORM);
        dataSharingPlatformsCV.put("IsAgreedToConnect", true);
        dataSharingPlatformsCV.put("FieldName", fieldNamesAllowed.toString());
        dataSharingPlatformsCV.put("PermissionType", "Write");
        dataSharingPlatformsCV.put("Source", source);
        // CreatedDate (local format) and GlobalTime (UTC format) come from the same Date, so both
        // describe the same instant.
        dataSharingPlatformsCV.put("CreatedDate", Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS.format(currentDate));
        dataSharingPlatformsCV.put("Revision", "");
        dataSharingPlatformsCV.put("GlobalTime", Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(currentDate));
        dataSharingPlatformsCV.put("IsDeleted", 0);
        return dataSharingPlatformsCV;
    }

    public static ContentValues getDataSharingPlatformCV(DataSharingPlatforms dataSharingPlatforms, boolean val, boolean isDeleted) {
        Date currentDate = new Date();
        // UpdatedDate uses the YYYYMMDD_HHMMSS format, not the millisecond format used for
        // CreatedDate in the insert builder.
        String date = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(currentDate);
        String deviceNrandRefId = dataSharingPlatforms.getSource();
        // Keeps the part of the old Source from the first "DSP" onward and puts the current app
        // and device prefix in front of it. Source itself is left unchanged. A Source without
        // "DSP" gives indexOf -1, and substring then throws.
        String newSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + deviceNrandRefId.substring(deviceNrandRefId.indexOf("DSP"), deviceNrandRefId.length());

        dataSharingPlatforms.setAgreedToConnect(val);
        dataSharingPlatforms.setUpdatedSource(newSource);
        dataSharingPlatforms.setUpdatedDate(date);
        // isDeleted true forces the deleted flag on. Otherwise the else branch writes back the
        // flag's current value, so this method can mark a row deleted but never restore it.
        if (isDeleted) {
            dataSharingPlatforms.setDeleted(true);
        } else {
            if (!dataSharingPlatforms.isDeleted())
                dataSharingPlatforms.setDeleted(false);
            else
                dataSharingPlatforms.setDeleted(true);
        }
        // A second new Date() is taken here, so GlobalTime can be a few milliseconds later than
        // UpdatedDate.
        final String utcDateTime = Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(new Date());
        dataSharingPlatforms.setGlobalTime(utcDateTime);

        final ContentValues dataSharingPlatformsCV = new ContentValues();
        dataSharingPlatformsCV.put("UserId", Constants.USER_ID);
        dataSharingPlatformsCV.put("SharingPlatform", dataSharingPlatforms.getSharingPlatform());
        dataSharingPlatformsCV.put("IsAgreedToConnect", dataSharingPlatforms.isAgreedToConnect());
        dataSharingPlatformsCV.put("FieldName", dataSharingPlatforms.getFieldName());
        dataSharingPlatformsCV.put("PermissionType", dataSharingPlatforms.getPermissionType());
        dataSharingPlatformsCV.put("Source", dataSharingPlatforms.getSource());
        dataSharingPlatformsCV.put("UpdatedSource", dataSharingPlatforms.getUpdatedSource());
        dataSharingPlatformsCV.put("CreatedDate", dataSharingPlatforms.getCreatedDate());
        dataSharingPlatformsCV.put("UpdatedDate", dataSharingPlatforms.getUpdatedDate());
        dataSharingPlatformsCV.put("Revision", dataSharingPlatforms.getRevision());
        dataSharingPlatformsCV.put("GlobalTime", dataSharingPlatforms.getGlobalTime());
        dataSharingPlatformsCV.put("IsDeleted", dataSharingPlatforms.isDeleted());
        return dataSharingPlatformsCV;
    }

    /**
     * Passes isDeleted false, so the object's existing deleted flag is kept.
     */
    public static ContentValues getDataSharingPlatformCV(DataSharingPlatforms dataSharingPlatforms, boolean val) {
        return getDataSharingPlatformCV(dataSharingPlatforms, val, false);
    }

    /**
     * Always records a disconnect, with IsAgreedToConnect false and IsDeleted true. It gives the
     * same result as getDataSharingPlatformCV(dataSharingPlatforms, false, true).
     */
    public static ContentValues getDataSharingPlatformCVInsertUpdate(DataSharingPlatforms dataSharingPlatforms) {
        Date currentDate = new Date();
        String date = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(currentDate);
        String deviceNrandRefId = dataSharingPlatforms.getSource();
        String newSource = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + deviceNrandRefId.substring(deviceNrandRefId.indexOf("DSP"), deviceNrandRefId.length());

        dataSharingPlatforms.setAgreedToConnect(false); // false
        dataSharingPlatforms.setUpdatedSource(newSource);
        dataSharingPlatforms.setUpdatedDate(date);
        dataSharingPlatforms.setDeleted(true); // true
        final String utcDateTime = Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS_UTC.format(new Date());
        dataSharingPlatforms.setGlobalTime(utcDateTime);

        final ContentValues dataSharingPlatformsCV = new ContentValues();
        dataSharingPlatformsCV.put("UserId", Constants.USER_ID);
        dataSharingPlatformsCV.put("SharingPlatform", dataSharingPlatforms.getSharingPlatform());
        dataSharingPlatformsCV.put("IsAgreedToConnect", dataSharingPlatforms.isAgreedToConnect());
        dataSharingPlatformsCV.put("FieldName", dataSharingPlatforms.getFieldName());
        dataSharingPlatformsCV.put("PermissionType", dataSharingPlatforms.getPermissionType());
        dataSharingPlatformsCV.put("Source", dataSharingPlatforms.getSource());
        dataSharingPlatformsCV.put("UpdatedSource", dataSharingPlatforms.getUpdatedSource());
        dataSharingPlatformsCV.put("CreatedDate", dataSharingPlatforms.getCreatedDate());
        dataSharingPlatformsCV.put("UpdatedDate", dataSharingPlatforms.getUpdatedDate());
        dataSharingPlatformsCV.put("Revision", dataSharingPlatforms.getRevision());
        dataSharingPlatformsCV.put("GlobalTime", dataSharingPlatforms.getGlobalTime());
        dataSharingPlatformsCV.put("IsDeleted", dataSharingPlatforms.isDeleted());

        return dataSharingPlatformsCV;
    }

}
