package com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.fragment;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.fragment.CockpitFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.deviceintegration.dialogfragment.SearchingForScaleDialog;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.dalnenor.bleapi.BF1000ScaleService;
import com.dalnenor.bleapi.BF105ScaleService;
import com.dalnenor.bleapi.BF600ScaleService;
import com.dalnenor.bleapi.BF850ScaleService;
import com.dalnenor.bleapi.BF950ScaleService;
import com.dalnenor.bleapi.SRBF1ScaleService;
import com.dalnenor.bleapi.SRBF788ScaleService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Settings screen for the BF600 family of scales. currentScaleName chooses which scale service's
 * static received values are read and which Constants configuration they are written to.
 */
public class DeviceSettingScreenBF600Fragment extends HMBaseViewBindingFragment implements View.OnClickListener {
    public static final String TAG;
    private HMBaseViewBindingActivity activity;
    private SearchingForScaleDialog searchingForScaleDialog;
    private String currentScaleName = "BF600";

    // Reference weight: little-endian 16-bit raw value in 5 g steps, logged in kg rounded to three decimals
    private void receiveReferWeightBf() {

        // Exact, case-sensitive match: "SR-BF788" has a hyphen and "SRBF1" does not. A name
        // outside these seven matches no branch, and the method does nothing. The same holds for
        // every receive method below.
        if (currentScaleName.equals("BF600")) {
            // Example: elements 0xE8 and 0x03 give raw 1000, so 1000 × 5 = 5000 g, logged as 5.0
            // kg. The 0x00ff and 0xff00 masks keep each element to one byte, so a signed byte
            // above 0x7F adds 128–255 rather than a negative number. The value is only logged,
            // never stored.
            double referWeight = Math.round((double) ((BF600ScaleService.receivedReferWeightBf[0] & 0x00ff) + ((BF600ScaleService.receivedReferWeightBf[1] << 8) & 0xff00)) / 1000 * 5 * 1000) / 1000.0;
            App.debug("ReferWeight", "ReferWeight => " + Double.toString(referWeight) + " kg");
        } else if (currentScaleName.equals("SR-BF788")) {
            double referWeight = Math.round((double) ((SRBF788ScaleService.receivedReferWeightBf[0] & 0x00ff) + ((SRBF788ScaleService.receivedReferWeightBf[1] << 8) & 0xff00)) / 1000 * 5 * 1000) / 1000.0;
            App.debug("ReferWeight", "ReferWeight => " + Double.toString(referWeight) + " kg");
        } else if (currentScaleName.equals("SRBF1")) {
            double referWeight = Math.round((double) ((SRBF1ScaleService.receivedReferWeightBf[0] & 0x00ff) + ((SRBF1ScaleService.receivedReferWeightBf[1] << 8) & 0xff00)) / 1000 * 5 * 1000) / 1000.0;
            App.debug("ReferWeight", "ReferWeight => " + Double.toString(referWeight) + " kg");
        } else if (currentScaleName.equals("BF850")) {
            double referWeight = Math.round((double) ((BF850ScaleService.receivedReferWeightBf[0] & 0x00ff) + ((BF850ScaleService.receivedReferWeightBf[1] << 8) & 0xff00)) / 1000 * 5 * 1000) / 1000.0;
            App.debug("ReferWeight", "ReferWeight => " + Double.toString(referWeight) + " kg");
        } else if (currentScaleName.equals("BF105")) {
            double referWeight = Math.round((double) ((BF105ScaleService.receivedReferWeightBf[0] & 0x00ff) + ((BF105ScaleService.receivedReferWeightBf[1] << 8) & 0xff00)) / 1000 * 5 * 1000) / 1000.0;
            App.debug("ReferWeight", "ReferWeight => " + Double.toString(referWeight) + " kg");
        } else if (currentScaleName.equals("BF950")) {
            double referWeight = Math.round((double) ((BF950ScaleService.receivedReferWeightBf[0] & 0x00ff) + ((BF950ScaleService.receivedReferWeightBf[1] << 8) & 0xff00)) / 1000 * 5 * 1000) / 1000.0;
            App.debug("ReferWeight", "ReferWeight => " + Double.toString(referWeight) + " kg");
        } else if (currentScaleName.equals("BF1000")) {
            double referWeight = Math.round((double) ((BF1000ScaleService.receivedReferWeightBf[0] & 0x00ff) + ((BF1000ScaleService.receivedReferWeightBf[1] << 8) & 0xff00)) / 1000 * 5 * 1000) / 1000.0;
            App.debug("ReferWeight", "ReferWeight => " + Double.toString(referWeight) + " kg");
        }
    }

    /**
     * Logs the battery level of the selected scale and copies it into that model's configuration.
     */
    private void receiveBatteryLevel() {
        if (currentScaleName.equals("BF600")) {
            App.debug("BatteryLevel", "BatteryLevel => " + BF600ScaleService.receivedBatteryLevel);
            Constants.BF600DeviceConfiguration.setBetteryLevel(BF600ScaleService.receivedBatteryLevel);
        } else if (currentScaleName.equals("SR-BF788")) {
            App.debug("BatteryLevel", "BatteryLevel => " + SRBF788ScaleService.receivedBatteryLevel);
            Constants.SRBF788DeviceConfiguration.setBetteryLevel(SRBF788ScaleService.receivedBatteryLevel);
        } else if (currentScaleName.equals("SRBF1")) {
            App.debug("BatteryLevel", "BatteryLevel => " + SRBF1ScaleService.receivedBatteryLevel);
            Constants.SRBF1DeviceConfiguration.setBetteryLevel(SRBF1ScaleService.receivedBatteryLevel);
        } else if (currentScaleName.equals("BF850")) {
            App.debug("BatteryLevel", "BatteryLevel => " + BF850ScaleService.receivedBatteryLevel);
            Constants.BF850DeviceConfiguration.setBetteryLevel(BF850ScaleService.receivedBatteryLevel);
        } else if (currentScaleName.equals("BF105")) {
            App.debug("BatteryLevel", "BatteryLevel => " + BF105ScaleService.receivedBatteryLevel);
            Constants.BF105DeviceConfiguration.setBetteryLevel(BF105ScaleService.receivedBatteryLevel);
        } else if (currentScaleName.equals("BF950")) {
            App.debug("BatteryLevel", "BatteryLevel => " + BF950ScaleService.receivedBatteryLevel);
            Constants.BF950DeviceConfiguration.setBetteryLevel(BF950ScaleService.receivedBatteryLevel);
        } else if (currentScaleName.equals("BF1000")) {
            App.debug("BatteryLevel", "BatteryLevel => " + BF1000ScaleService.receivedBatteryLevel);
            Constants.BF1000DeviceConfiguration.setBetteryLevel(BF1000ScaleService.receivedBatteryLevel);
        }
    }

    /**
     * Only logs the hardware revision; nothing is stored.
     */
    private void receiveHardwareRevisionString() {
        if (currentScaleName.equals("BF600")) {
            App.debug("receivedHardwareRevisionString", "receivedHardwareRevisionString => " + BF600ScaleService.receivedHardwareRevisionString);
        } else if (currentScaleName.equals("SR-BF788")) {
            App.debug("receivedHardwareRevisionString", "receivedHardwareRevisionString => " + SRBF788ScaleService.receivedHardwareRevisionString);
        } else if (currentScaleName.equals("SRBF1")) {
            App.debug("receivedHardwareRevisionString", "receivedHardwareRevisionString => " + SRBF1ScaleService.receivedHardwareRevisionString);
        } else if (currentScaleName.equals("BF850")) {
            App.debug("receivedHardwareRevisionString", "receivedHardwareRevisionString => " + BF850ScaleService.receivedHardwareRevisionString);
        } else if (currentScaleName.equals("BF105")) {
            App.debug("receivedHardwareRevisionString", "receivedHardwareRevisionString => " + BF105ScaleService.receivedHardwareRevisionString);
        } else if (currentScaleName.equals("BF950")) {
            App.debug("receivedHardwareRevisionString", "receivedHardwareRevisionString => " + BF950ScaleService.receivedHardwareRevisionString);
        } else if (currentScaleName.equals("BF1000")) {
            App.debug("receivedHardwareRevisionString", "receivedHardwareRevisionString => " + BF1000ScaleService.receivedHardwareRevisionString);
        }
    }

    private void receiveFirmwareRevisionString() {
        if (currentScaleName.equals("BF600")) {
            App.debug("receivedFirmwareRevisionString", "receivedFirmwareRevisionString => " + BF600ScaleService.receivedFirmwareRevisionString);
            // parseDouble throws NumberFormatException for a revision that is not a single decimal
            // number, such as "1.0.2", and NullPointerException if the string is null. Nothing
            // here catches either one. "1.10" and "1.1" both store 1.1.
            final Double devFirVal = new Double(Double.parseDouble(BF600ScaleService.receivedFirmwareRevisionString));
            Constants.BF600DeviceConfiguration.setFirmwareVersion(devFirVal.floatValue());
        } else if (currentScaleName.equals("SR-BF788")) {
            App.debug("receivedFirmwareRevisionString", "receivedFirmwareRevisionString => " + SRBF788ScaleService.receivedFirmwareRevisionString);
            final Double devFirVal = new Double(Double.parseDouble(SRBF788ScaleService.receivedFirmwareRevisionString));
            Constants.SRBF788DeviceConfiguration.setFirmwareVersion(devFirVal.floatValue());
        } else if (currentScaleName.equals("SRBF1")) {
            App.debug("receivedFirmwareRevisionString", "receivedFirmwareRevisionString => " + SRBF1ScaleService.receivedFirmwareRevisionString);
            final Double devFirVal = new Double(Double.parseDouble(SRBF1ScaleService.receivedFirmwareRevisionString));
            Constants.SRBF1DeviceConfiguration.setFirmwareVersion(devFirVal.floatValue());
        } else if (currentScaleName.equals("BF850")) {
            App.debug("receivedFirmwareRevisionString", "receivedFirmwareRevisionString => " + BF850ScaleService.receivedFirmwareRevisionString);
            final Double devFirVal = new Double(Double.parseDouble(BF850ScaleService.receivedFirmwareRevisionString));
            Constants.BF850DeviceConfiguration.setFirmwareVersion(devFirVal.floatValue());
        } else if (currentScaleName.equals("BF105")) {
            App.debug("receivedFirmwareRevisionString", "receivedFirmwareRevisionString => " + BF105ScaleService.receivedFirmwareRevisionString);
            final Double devFirVal = new Double(Double.parseDouble(BF105ScaleService.receivedFirmwareRevisionString));
            Constants.BF105DeviceConfiguration.setFirmwareVersion(devFirVal.floatValue());
        } else if (currentScaleName.equals("BF950")) {
            App.debug("receivedFirmwareRevisionString", "receivedFirmwareRevisionString => " + BF950ScaleService.receivedFirmwareRevisionString);
            final Double devFirVal = new Double(Double.parseDouble(BF950ScaleService.receivedFirmwareRevisionString));
            Constants.BF950DeviceConfiguration.setFirmwareVersion(devFirVal.floatValue());
        } else if (currentScaleName.equals("BF1000")) {
            App.debug("receivedFirmwareRevisionString", "receivedFirmwareRevisionString => " + BF1000ScaleService.receivedFirmwareRevisionString);
            final Double devFirVal = new Double(Double.parseDouble(BF1000ScaleService.receivedFirmwareRevisionString));
            Constants.BF1000DeviceConfiguration.setFirmwareVersion(devFirVal.floatValue());
        }
    }

    private void receiveSoftwareRevisionString() {
        if (currentScaleName.equals("BF600")) {
            App.debug("receivedSoftwareRevisionString", "receivedSoftwareRevisionString => " + BF600ScaleService.receivedSoftwareRevisionString);
            // Same parsing rules as the firmware revision: a non-numeric or null string throws.
            // The value is narrowed to float and stored as the scale version.
            final Double devScVal = new Double(Double.parseDouble(BF600ScaleService.receivedSoftwareRevisionString));
            Constants.BF600DeviceConfiguration.setScaleVersion(devScVal.floatValue());
        } else if (currentScaleName.equals("SR-BF788")) {
            App.debug("receivedSoftwareRevisionString", "receivedSoftwareRevisionString => " + SRBF788ScaleService.receivedSoftwareRevisionString);
            final Double devScVal = new Double(Double.parseDouble(SRBF788ScaleService.receivedSoftwareRevisionString));
            Constants.SRBF788DeviceConfiguration.setScaleVersion(devScVal.floatValue());
        } else if (currentScaleName.equals("SRBF1")) {
            App.debug("receivedSoftwareRevisionString", "receivedSoftwareRevisionString => " + SRBF1ScaleService.receivedSoftwareRevisionString);
            final Double devScVal = new Double(Double.parseDouble(SRBF1ScaleService.receivedSoftwareRevisionString));
            Constants.SRBF1DeviceConfiguration.setScaleVersion(devScVal.floatValue());
        } else if (currentScaleName.equals("BF850")) {
            App.debug("receivedSoftwareRevisionString", "receivedSoftwareRevisionString => " + BF850ScaleService.receivedSoftwareRevisionString);
            final Double devScVal = new Double(Double.parseDouble(BF850ScaleService.receivedSoftwareRevisionString));
            Constants.BF850DeviceConfiguration.setScaleVersion(devScVal.floatValue());
        } else if (currentScaleName.equals("BF105")) {
            App.debug("receivedSoftwareRevisionString", "receivedSoftwareRevisionString => " + BF105ScaleService.receivedSoftwareRevisionString);
            final Double devScVal = new Double(Double.parseDouble(BF105ScaleService.receivedSoftwareRevisionString));
            Constants.BF105DeviceConfiguration.setScaleVersion(devScVal.floatValue());
        } else if (currentScaleName.equals("BF950")) {
            App.debug("receivedSoftwareRevisionString", "receivedSoftwareRevisionString => " + BF950ScaleService.receivedSoftwareRevisionString);
            final Double devScVal = new Double(Double.parseDouble(BF950ScaleService.receivedSoftwareRevisionString));
            Constants.BF950DeviceConfiguration.setScaleVersion(devScVal.floatValue());
        } else if (currentScaleName.equals("BF1000")) {
            App.debug("receivedSoftwareRevisionString", "receivedSoftwareRevisionString => " + BF1000ScaleService.receivedSoftwareRevisionString);
            final Double devScVal = new Double(Double.parseDouble(BF1000ScaleService.receivedSoftwareRevisionString));
            Constants.BF1000DeviceConfiguration.setScaleVersion(devScVal.floatValue());
        }
    }

    public long updateProfileSettings() throws Exception {
        App.debug("Constants.DOB", "Constants.DOB => updateProfileSettings => " + Constants.DOB);
        SQLiteDatabase mySQLiteDatabase = DatabaseManager.getInstance().openDatabase();
        Date now = new Date();
        Date d = new Date();
        String userSelectSql = "Select * From User where UserId=" + Constants.USER_ID;
        Cursor cursor = mySQLiteDatabase.rawQuery(userSelectSql, null);
        // The pattern writes a literal T00:00:00.000, so GlobalTime is today's date in UTC
        // followed by a fixed midnight, not the current time of day.
        SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd'T'00:00:00.000", Locale.getDefault());
        formatter2.setTimeZone(TimeZone.getTimeZone("UTC"));
        long globalTimeStamp = d.getTime();

        // This formatter keeps the default time zone, so DOB is read as local midnight, unlike
        // GlobalTime above. A DOB that does not match the pattern throws ParseException, which
        // leaves this method through its throws clause.
        SimpleDateFormat dtf = new SimpleDateFormat("yyyy-MM-dd'T'00:00:00.000", Locale.getDefault());
        Date dob = dtf.parse(Constants.DOB);
        final Calendar calDOB = Calendar.getInstance();
        calDOB.setTime(dob);
        // The parsed value is already midnight, so these sets change nothing for a well-formed
        // DOB. HOUR is the 12-hour field and does not touch AM/PM.
        calDOB.set(Calendar.HOUR, 0);
        calDOB.set(Calendar.MINUTE, 0);
        calDOB.set(Calendar.SECOND, 0);
        calDOB.set(Calendar.MILLISECOND, 0);
        // Epoch milliseconds of the local-midnight DOB; stored below as a Double in the DOB
        // column.
        long dobLong = calDOB.getTimeInMillis();

        int result;
        // Truncates to whole feet; 30.48 cm is one foot.
        Constants.HeightFeet = (int) (Constants.HeightCM / 30.48);
        // Example: 182 cm gives 5 ft in the line above, then 182 × 0.3937008 = 71.65 in, and
        // (71.65 / 12 − 5) × 12 = 11.65, which rounds to 12. The check below carries that into 6
        // ft 0 in. 180 cm gives 5 ft 11 in directly.
        Constants.HeightInch = (int) Math.round(((float) (Constants.HeightCM * 0.3937008) / 12.0 - Constants.HeightFeet) * 12.0);
        if (Constants.HeightInch == 12) {
            Constants.HeightFeet = Constants.HeightFeet + 1;
            Constants.HeightInch = 0;
        }
        long id;
        // With no User row for USER_ID, nothing is written and the method returns 0.
        if (cursor.getCount() != 0) {
            if (cursor.moveToFirst()) {
                int userIndex = cursor.getColumnIndex("Source");
                String source = cursor.getString(userIndex);
                // Current epoch milliseconds as a double; the same value is written to
                // UpdatedDate.
                Constants.UPDATE_DATE = Double.parseDouble(String.valueOf(globalTimeStamp));

                App.debug(TAG, "DOB :: " + Constants.DOB);

                // Keeps source from the first "USE" to the end and prefixes the app type, version
                // and device id. If source has no "USE", indexOf gives -1 and substring throws
                // StringIndexOutOfBoundsException.
                String sourceUpdated = Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + source.substring(source.indexOf("USE"), source.length());
                ContentValues contentValues = new ContentValues();
                contentValues.put("UserId", Constants.USER_ID);
                contentValues.put("Password", Constants.encryptedPassword);
                contentValues.put("FirstName", Constants.FIRST_NAME);
                contentValues.put("LastName", Constants.LAST_NAME);
                contentValues.put("GlobalTime", formatter2.format(now));
                contentValues.put("Gender", Constants.Gender);
                contentValues.put("DOB", Double.valueOf(dobLong));
                contentValues.put("HeightCM", Constants.HeightCM);
                contentValues.put("HeightFeet", Constants.HeightFeet);
                contentValues.put("HeightInch", Constants.HeightInch);
                contentValues.put("UpdatedDate", Constants.UPDATE_DATE);
                contentValues.put("UpdatedSource", sourceUpdated);

                String whereClause = "UserId" + "=" + Constants.USER_ID;
                // update returns the number of rows changed, so the method returns a row count: 0
                // or more, not a row id.
                result = mySQLiteDatabase.update("User", contentValues, whereClause, null);
                id = result;
            } else {
                id = 0;
            }
        } else {
            id = 0;
        }
        // Pairs with openDatabase at the start. An exception thrown earlier skips both calls.
        cursor.close();
        DatabaseManager.getInstance().closeDatabase();

        return id;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        App.debug(TAG, TAG + " onDestroy");

        // Dismisses only a dialog that exists and is showing, so onDestroy is safe before a search
        // was ever started.
        if (searchingForScaleDialog != null && searchingForScaleDialog.isVisible()) {
            dismiss(TAG, searchingForScaleDialog);
        }
    }

    /**
     * The category update uses the field this.activity, while the navigation below uses the
     * parameter of the same name.
     */
    public void openCockPitScreen(HMBaseViewBindingActivity activity) {
        CockpitFragment.updateCockpitDeviceCategory(this.activity, com.obbetia.connect.healthmanager.core.util.Enumeration.DeviceClassesName.DiagnosticScaleClass.getValue());
        // If already on the dashboard, the cockpit opens in place; otherwise a new dashboard
        // activity is started.
        if (activity instanceof DashboardActivity) {
            activity.openCockpit((DashboardActivity) activity, null);
        } else {
            activity.startActivityWithAnimation(DashboardActivity.getInstance(activity));
        }
    }
}
