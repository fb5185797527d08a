package com.obbetia.connect.healthmanager.healthmanagernew.settings;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.ECGMeasurements;
import com.obbetia.connect.healthmanager.core.json.WaterMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.BlutDruckDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.ECGDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.Medication;
import com.obbetia.connect.healthmanager.data.datahelper.MoreDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.WaterDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMCheckBox;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMEditText;
import com.obbetia.connect.healthmanager.healthmanagernew.util.PDFDocument;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * Builds the PDF export sections for water and ECG data, assembles and sends the export e-mail,
 * and keeps the device-class check boxes in step with the selected export classes.
 */
public class SettingExportFragment extends HMBaseViewBindingFragment implements View.OnClickListener {

    public static final String TAG;
    private final Logger log = LoggerFactory.getLogger (SettingExportFragment.class);
    private DashboardActivity activity;

    private BlutDruckDataHelper blutDruckDataHelper;

    private ArrayList<Uri> emailFileUris;
    private PDFDocument pdfDocument;

    private HashSet<String> DeviceClassName;

    private SimpleDateFormat simpleDateFormat;
    private Date measureDate;
    private Date startdate;
    private Date enddate;
    private Calendar calStart;
    private Calendar calEnd;

    private HMEditText etStartDate;
    private HMEditText etEndDate;

    private HMCheckBox checkUnCheckedBloodPressure;
    private HMCheckBox checkUnCheckedGlucose;
    private HMCheckBox checkUnCheckedOxi;
    private HMCheckBox checkUnCheckedWater;

    private MoreDataHelper mMoreDataHelper;

    private ECGDataHelper ecgDataHelper;

    private WaterDataHelper waterDataHelper;

    private void addWaterDetailsNew(PDFDocument document) {

        String startDate = etStartDate.getValueTrim ();
        String endDate = etEndDate.getValueTrim ();

        simpleDateFormat = new SimpleDateFormat (Constants.DATE_FORMAT, Locale.getDefault ());
        try {
            Date waterStartDate = simpleDateFormat.parse (startDate);
            // The display-format dates are converted to the storage timestamp format for the
            // query. If either date fails to parse, the whole water section is left out and the
            // error is logged.
            String SDATE = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format (waterStartDate);

            Date waterEndDate = simpleDateFormat.parse (endDate);
            String EDATE = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format (waterEndDate);

            if (mMoreDataHelper != null) {
                // The section is built only when mMoreDataHelper is present, because every row
                // looks up its medication through it.
                ArrayList<WaterMeasurements> waterMeasurements = waterDataHelper.getWaterMeasurementListStartDate (SDATE, EDATE);

                if (waterMeasurements != null && waterMeasurements.size () > 0) {

                    addEmptyLine (document, 2);
                    document.addParagraph (getResources ().getString (R.string.Export_lbl_Water), document.getTypefaceParagraphTextBold ());
                    addEmptyLine (document, 1);

                    // There are four widths, one for each header cell added below, in the same
                    // order.
                    float[] columnsWidth = {1.5f, .8f, 3.5f, 2.8f};

                    // Row 0 holds the header, so the array is one longer than the list and
                    // rowCount starts at 1. With 3 measurements the array has 4 rows.
                    PDFDocument.PDFTableRow[] rows = new PDFDocument.PDFTableRow[waterMeasurements.size () + 1];

                    ArrayList<PDFDocument.PDFTableColumn> columnHeaders = new ArrayList<> ();

                    columnHeaders.add (addPDFCell (getResources ().getString (R.string.Export_lbl_Date), 1, 1));

                    if (Constants.isDisplayWaterUnitLiter ())
                        columnHeaders.add (addPDFCell (getResources ().getString (R.string.Common_lbl_UnitLiter), 2, 1));
                    else
                        columnHeaders.add (addPDFCell (getResources ().getString (R.string.Common_lbl_UnitFlOz), 2, 1));

                    columnHeaders.add (addPDFCell (getResources ().getString (R.string.Common_lbl_Comment), 0, 1));
                    columnHeaders.add (addPDFCell (getResources ().getString (R.string.Common_lbl_Medication), 0, 1));

                    rows[0] = new PDFDocument.PDFTableRow (columnHeaders.toArray (new PDFDocument.PDFTableColumn[0]));

                    int rowCount = 1;
                    for (WaterMeasurements measurement : waterMeasurements) {
                        ArrayList<PDFDocument.PDFTableColumn> recordRow = new ArrayList<> ();

                        recordRow.add (addPDFCell (getDateTime (measurement.getMeasurementDate (), 1), 1, 0));
                        // Values are printed with three decimals, while the unit header follows
                        // the liter or fl oz display setting.
                        recordRow.add (addPDFCell (String.valueOf (decimalFormatForThreePrecision.format (measurement.getWaterConsumedValue ())), 2, 0));
                        recordRow.add (addPDFCell (getComment (measurement.getComment ()), 0, 0));

                        String medicationData = "";
                        // Entries are joined as "name:dose," and the trailing comma is cut off
                        // afterwards. Two entries give "A:1,B:2", and no entries leave an empty
                        // cell.
                        for (Medication medication : mMoreDataHelper.getMedication (measurement.getWaterMeasurementID (), Enumeration.DeviceClassesName.WaterClass.getValue ())) {
                            medicationData += (medication.getMedicationName () + ":" + medication.getDoseValue () + ",");
                        }
                        if (!medicationData.equals ("")) {
                            medicationData = medicationData.substring (0, medicationData.length () - 1);
                        }


                        recordRow.add (addPDFCell (medicationData, 0, 0));

                        rows[rowCount] = new PDFDocument.PDFTableRow (recordRow.toArray (new PDFDocument.PDFTableColumn[0]));
                        rowCount++;
                    }
                    document.createTable (columnsWidth, rows);
                }
            }
        } catch (ParseException e) {
            App.error (TAG, "Water unable to parse date", e);
            log.error (TAG + " --> Water unable to parse date - ", e);
        }
    }

    private void addECGDetailsNew(PDFDocument document) {
        // The date fields are not read here, so the ECG table is not limited by the selected
        // range.
        ArrayList<ECGMeasurements> ecgMeasurementList = ecgDataHelper.getECGData (-1);

        if (ecgMeasurementList != null && ecgMeasurementList.size () > 0) {
            addEmptyLine (document, 2);
            document.addParagraph (getResources ().getString (R.string.Export_lbl_ECG), document.getTypefaceParagraphTextBold ());
            addEmptyLine (document, 1);

            // There are twelve widths matching the twelve header cells: four values, six markers,
            // comment and medication.
            float[] columnsWidth = {1.4f, 1f, 1f, .8f, 1.2f, 1.2f, 1.2f, 1.2f, 1.2f, 1.2f, 1.9f, 1.8f};

            PDFDocument.PDFTableRow[] rows = new PDFDocument.PDFTableRow[ecgMeasurementList.size () + 1];

            ArrayList<PDFDocument.PDFTableColumn> columnHeaders = new ArrayList<> ();
            columnHeaders.add (addPDFCell (getResources ().getString (R.string.Export_lbl_Date), 1, 1));
            columnHeaders.add (addPDFCell (getResources ().getString (R.string.Export_lbl_Time), 1, 1));
            columnHeaders.add (addPDFCell (getResources ().getString (R.string.Export_lbl_Duration), 1, 1));
            columnHeaders.add (addPDFCell (getResources ().getString (R.string.Export_lbl_Pulse), 2, 1));

            columnHeaders.add (addPDFCell (getResources ().getString (R.string.InputBloodPressure_lbl_AtrialFibrillationAbbr), 0, 1));
            columnHeaders.add (addPDFCell (getResources ().getString (R.string.ExportScreen_lbl_IsRhythmDetected), 0, 1));
            columnHeaders.add (addPDFCell (getResources ().getString (R.string.ExportScreen_lbl_IsPauseDetected), 0, 1));
            columnHeaders.add (addPDFCell (getResources ().getString (R.string.ExportScreen_lbl_IsHeartRateFast), 0, 1));
            columnHeaders.add (addPDFCell (getResources ().getString (R.string.ExportScreen_lbl_IsHeartRateSlow), 0, 1));
            columnHeaders.add (addPDFCell (getResources ().getString (R.string.ExportScreen_lbl_IsDisplayOk), 0, 1));

            columnHeaders.add (addPDFCell (getResources ().getString (R.string.Common_lbl_Comment), 0, 1));
            columnHeaders.add (addPDFCell (getResources ().getString (R.string.Common_lbl_Medication), 0, 1));

            rows[0] = new PDFDocument.PDFTableRow (columnHeaders.toArray (new PDFDocument.PDFTableColumn[0]));

            int rowCount = 1;
            for (ECGMeasurements measurement : ecgMeasurementList) {
                ArrayList<PDFDocument.PDFTableColumn> recordRow = new ArrayList<> ();

                recordRow.add (addPDFCell (getDateTime (measurement.getMeasurementDate (), 1), 1, 0));
                recordRow.add (addPDFCell (getDateTime (measurement.getMeasurementTime (), 0), 1, 0));
                recordRow.add (addPDFCell (measurement.getDuration () + getResources ().getString (R.string.ECGGraph_lbl_Secs), 2, 0));
                recordRow.add (addPDFCell (String.valueOf (measurement.getHeartRateBpm ()), 2, 0));

                // A marker icon is drawn only when the flag equals exactly 1. Any other value
                // leaves the cell without an icon.
                recordRow.add (addPDFMarkerOnlyOne (measurement.getIsAfibDetected () == 1, getResources ().getDrawable (R.drawable.ic_af_active)));
                recordRow.add (addPDFMarkerOnlyOne (measurement.getIsRhythmDetected () == 1, getResources ().getDrawable (R.drawable.ic_rhythm_active)));
                recordRow.add (addPDFMarkerOnlyOne (measurement.getIsPauseDetected () == 1, getResources ().getDrawable (R.drawable.ic_pause_active)));
                recordRow.add (addPDFMarkerOnlyOne (measurement.getIsHeartRateFast () == 1, getResources ().getDrawable (R.drawable.ic_fast_active)));
                recordRow.add (addPDFMarkerOnlyOne (measurement.getIsHeartRateSlow () == 1, getResources ().getDrawable (R.drawable.ic_slow_active)));
                recordRow.add (addPDFMarkerOnlyOne (measurement.getIsDisplayOk () == 1, getResources ().getDrawable (R.drawable.ic_ok_active)));

                recordRow.add (addPDFCell (getComment (measurement.getComment ()), 0, 0));

                String medicationData = "";
                // This uses the same joining rule as the water table. It is keyed by the ECG
                // measurement ID and the ECG class value.
                for (Medication medication : mMoreDataHelper.getMedication (measurement.getECGMeasurementID (), Enumeration.DeviceClassesName.ECGClass.getValue ())) {
                    medicationData += (medication.getMedicationName () + ":" + medication.getDoseValue () + ",");
                }
                if (!medicationData.equals ("")) {
                    medicationData = medicationData.substring (0, medicationData.length () - 1);
                }


                recordRow.add (addPDFCell (medicationData, 0, 0));

                rows[rowCount] = new PDFDocument.PDFTableRow (recordRow.toArray (new PDFDocument.PDFTableColumn[0]));
                rowCount++;
            }

            // The marker margin and image ratio are switched on only around the ECG table. They
            // are reset straight after createTable so the tables built later are laid out without
            // them.
            document.setMarginCellForMarker (4);
            document.setNeedImageRatio (true);
            document.createTable (columnsWidth, rows);
            document.setNeedImageRatio (false);
            document.setMarginCellForMarker (0);
        }
    }

    private void createPDF() {

        createPDFDocument ();
        addUserDetailsNew (pdfDocument);

        HashSet<String> scevaDevices = new HashSet<> ();
        scevaDevices.addAll (DeviceClassName);
        DeviceClassName.clear ();
        DeviceClassName.addAll (scevaDevices);
        // The loop visits each selected class once, in HashSet iteration order. The order of the
        // PDF sections is therefore not fixed by the order of the branches below.
        Iterator itr = DeviceClassName.iterator ();
        for (int i = 0; i < DeviceClassName.size (); i++) {
            if (itr.hasNext ()) {
                String devicename = itr.next ().toString ();
                // Blood pressure adds four tables in this order: the general section, then whole
                // day, morning and evening. Each of the last three reuses the same calendars,
                // which are reset here per run.
                if ("BloodPressure".equalsIgnoreCase (devicename)) {
                    addBloodPressureDetailsNew (pdfDocument);

                    String startDate = etStartDate.getText ().toString ();
                    String endDate = etEndDate.getText ().toString ();

                    simpleDateFormat = new SimpleDateFormat (Constants.DATE_FORMAT, Locale.getDefault ());
                    try {
                        startdate = simpleDateFormat.parse (startDate);
                        enddate = simpleDateFormat.parse (endDate);

                        SimpleDateFormat timeFormatter = getTimeFormatWithMeridian ();

                        calStart = App.getCalendar ();
                        calStart.setTime (startdate);
                        // The whole-day range runs from the start of the start date to the end of
                        // the end date, so both selected days are included in full.
                        calStart = App.clearTime (calStart);

                        calEnd = App.getCalendar ();
                        calEnd.setTime (enddate);
                        calEnd = App.setEndOfDayTime (calEnd);

                        String WholeDay_str = getResources ().getString (R.string.Common_lbl_WholeDay);
                        WholeDay_str += " " + String.format ("%s - %s", timeFormatter.format (calStart.getTime ()), timeFormatter.format (calEnd.getTime ()));
                        addWholeDayBloodPressureDetailsNew (blutDruckDataHelper, pdfDocument, WholeDay_str, "");

                        // The hours set here only shape the label text; the rows are filtered by
                        // the query fragment below. Label and fragment have to be changed together
                        // to stay consistent.
                        calStart.set (Calendar.HOUR_OF_DAY, 5);
                        calEnd.set (Calendar.HOUR_OF_DAY, 8);
                        String Morning_str = getResources ().getString (R.string.Common_lbl_Morning);
                        Morning_str += " " + String.format ("%s - %s", timeFormatter.format (calStart.getTime ()), timeFormatter.format (calEnd.getTime ()));
                        // These SQL fragments hold strftime '%' patterns, so they are appended to
                        // the query as they are and must never go through String.format. Both
                        // bounds are inclusive, so the morning window runs from 05:00:00 to
                        // 08:59:59.
                        String MorningQueryParam = " and (strftime('%H:%M:%S',MeasurementTime) >= '05:00:00' and strftime('%H:%M:%S',MeasurementTime) <= '08:59:59') ";
                        addWholeDayBloodPressureDetailsNew (blutDruckDataHelper, pdfDocument, Morning_str, MorningQueryParam);


                        calStart.set (Calendar.HOUR_OF_DAY, 18);
                        calEnd.set (Calendar.HOUR_OF_DAY, 19);
                        String Evening_str = getResources ().getString (R.string.Common_lbl_Evening);
                        Evening_str += " " + String.format ("%s - %s", timeFormatter.format (calStart.getTime ()), timeFormatter.format (calEnd.getTime ()));
                        // The evening window runs from 18:00:00 to 19:59:59 inclusive, which
                        // covers two full clock hours.
                        String EveningQueryParam = " and (strftime('%H:%M:%S',MeasurementTime) >= '18:00:00' and strftime('%H:%M:%S',MeasurementTime) <= '19:59:59') ";
                        addWholeDayBloodPressureDetailsNew (blutDruckDataHelper, pdfDocument, Evening_str, EveningQueryParam);

                    } catch (Exception e) {
                        App.error ("Date Not Parsable", e);
                    }

                } else if ("Scale".equalsIgnoreCase (devicename)) {
                    addScaleDetailsNew (pdfDocument);

                } else if ("Activity".equalsIgnoreCase (devicename)) {
                    addActivitySensorDetailsNew (pdfDocument);

                } else if ("Sleep".equalsIgnoreCase (devicename)) {
                    addSleepMasterDetailsNew (pdfDocument);

                } else if ("PulseOxi".equalsIgnoreCase (devicename)) {
                    addPoMeasurementDetailsNew (pdfDocument);

                } else if ("Glucose".equalsIgnoreCase (devicename)) {
                    addBloodGlucoseDetailsNew (pdfDocument);

                } else if ("PulseArea".equalsIgnoreCase (devicename)) {
                    addPulseAreaDetailsNew (pdfDocument);

                } else if ("Temperature".equalsIgnoreCase (devicename)) {
                    addTemperatureDetailsNew (pdfDocument);
                } else if ("Water".equalsIgnoreCase (devicename)) {
                    addWaterDetailsNew (pdfDocument);
                } else if ("ECG".equalsIgnoreCase (devicename)) {
                    addECGDetailsNew (pdfDocument);
                }
            }
        }
        // A failure to finish the pages is only printed. The file is still attached and the mail
        // is still offered.
        try {
            pdfDocument.finishAllPageWork ();
        } catch (Exception e) {
            e.printStackTrace ();
        }
        // The URI is also collected in emailFileUris alongside the one attached in sendEmail.
        emailFileUris.add (App.getUri (activity, pdfDocument.getPdfFile ()));
        sendEmail (pdfDocument.getPdfFile ());
    }

    private void sendEmail(File pdfFile) {
        Intent email = new Intent (Intent.ACTION_SEND);
        email.setType ("message/rfc822");
        // If both names are null, a guest gets "Guest" in place of the placeholder pair. Anyone
        // else gets the subject template unchanged.
        if (Constants.FIRST_NAME == null && Constants.LAST_NAME == null) {
            String exportEmailSubject = getResources ().getString (R.string.Export_lbl_Subject);

            if (Constants.IS_GUEST) {
                String FirstName = "Guest";
                // The replacement only matches the exact text "[FirstName] [LastName]" with a
                // single space between the two placeholders.
                String subject = exportEmailSubject.replace ("[FirstName] [LastName]", FirstName);
                email.putExtra (android.content.Intent.EXTRA_SUBJECT, subject);
            } else {
                email.putExtra (android.content.Intent.EXTRA_SUBJECT, getResources ().getString (R.string.Export_lbl_Subject));
            }
        } else {
            String exportEmailSubject = getResources ().getString (R.string.Export_lbl_Subject);
            String sub;
            if (Constants.FIRST_NAME.equals ("") && Constants.LAST_NAME.equals ("") && Constants.IS_GUEST) {
                String FirstName = "Guest";
                sub = exportEmailSubject.replace ("[FirstName] [LastName]", FirstName);
                email.putExtra (android.content.Intent.EXTRA_SUBJECT, sub);
            } else {
                // Each placeholder is replaced separately, so an empty name leaves a blank in the
                // subject.
                sub = exportEmailSubject.replace ("[FirstName]", Constants.FIRST_NAME).replace ("[LastName]", Constants.LAST_NAME);
            }
            email.putExtra (android.content.Intent.EXTRA_SUBJECT, sub);
        }
        email.putExtra (android.content.Intent.EXTRA_TEXT, getResources ().getString (R.string.Export_MailBody_Message));

        email.putExtra (android.content.Intent.EXTRA_STREAM, App.getUri (activity, pdfFile));
        log.info (TAG + " sendEmail " + pdfFile.getName ());
        // The chooser result comes back to this fragment with request code 1045.
        activity.startActivityForResult (SettingExportFragment.this, Intent.createChooser (email, "Email:"), 1045);
    }

    /**
     * With queryType 1 the input is a date-only value, and it is returned in the display date
     * format. Any other queryType expects a full timestamp and returns only the time. That time
     * uses "HH:mm" when TIME_FORMAT starts with "24", otherwise "hh:mm a". If parsing fails, the
     * input comes back unchanged.
     */
    private String getDateTime(String date, int queryType) {
        if (queryType == 1) {
            try {
                measureDate = Constants.DATE_FORMAT_YYYYMMDD.parse (date);
                simpleDateFormat = new SimpleDateFormat (Constants.DATE_FORMAT, Locale.getDefault ());
                date = simpleDateFormat.format (measureDate);
            } catch (ParseException e) {
                App.error (TAG, "getDateTime()", e);
                log.error ("getDateTime() - ", e);
            }
        } else {
            try {
                measureDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.parse (date);
                simpleDateFormat = new SimpleDateFormat (Constants.TIME_FORMAT.startsWith ("24") ? "HH:mm" : "hh:mm a", Locale.getDefault ());
                date = simpleDateFormat.format (measureDate);
            } catch (ParseException e) {
                App.error (TAG, "getDateTime()", e);
                log.error ("getDateTime() - ", e);
            }
        }
        return date;
    }

    /**
     * Null and empty comments both become "", so the cell text is never null.
     */
    private String getComment(String comment) {
        if (TextUtils.isEmpty (comment))
            return "";
        return comment;
    }

    /**
     * The file name is fixed, so each export deletes and replaces the previous file in the
     * external cache directory. If creation fails, the error is logged and the File is still
     * returned.
     */
    private File generateFile() {
        String baseFolder = getActivity ().getExternalCacheDir ().getAbsolutePath ();
        File reportPDFFile = new File (new File (baseFolder), "HealthManagerApp_DataExport.pdf");
        reportPDFFile.getParentFile ().mkdirs ();
        if (reportPDFFile.exists ()) {
            reportPDFFile.delete ();
        }
        try {
            reportPDFFile.createNewFile ();
        } catch (IOException e) {
            App.error (TAG, "generateFile()", e);
            log.error ("generateFile() - ", e);
        }

        App.info (TAG, "PDF Path: " + reportPDFFile.getAbsolutePath ());
        return reportPDFFile;
    }

    /**
     * When checked, the label is greyed and "PulseOxi" is added to the export classes. When
     * unchecked, it is removed. The name must match the string tested in createPDF, which compares
     * ignoring case.
     */
    private void setcheckUnCheckedOxi() {
        checkUnCheckedOxi.setChecked (checkUnCheckedOxi.isChecked ());
        if (checkUnCheckedOxi.isChecked ()) {
            checkUnCheckedOxi.setTextColor (getResources ().getColor (R.color.label_not_clickable_grey444));
            DeviceClassName.add ("PulseOxi");
        } else {
            checkUnCheckedOxi.setTextColor (getResources ().getColor (R.color.body_settings_font));
            DeviceClassName.remove ("PulseOxi");
        }
    }

    /**
     * This follows the same rule with "BloodPressure". The set keeps repeated adds from creating
     * duplicate sections.
     */
    private void setcheckUnCheckedBloodPressure() {
        checkUnCheckedBloodPressure.setChecked (checkUnCheckedBloodPressure.isChecked ());
        if (checkUnCheckedBloodPressure.isChecked ()) {
            checkUnCheckedBloodPressure.setTextColor (getResources ().getColor (R.color.label_not_clickable_grey444));
            DeviceClassName.add ("BloodPressure");
        } else {
            checkUnCheckedBloodPressure.setTextColor (getResources ().getColor (R.color.body_settings_font));
            DeviceClassName.remove ("BloodPressure");
        }
    }

    /**
     * This follows the same rule with "Glucose".
     */
    private void setcheckUnCheckedGlucose() {
        checkUnCheckedGlucose.setChecked (checkUnCheckedGlucose.isChecked ());
        if (checkUnCheckedGlucose.isChecked ()) {
            checkUnCheckedGlucose.setTextColor (getResources ().getColor (R.color.label_not_clickable_grey444));
            DeviceClassName.add ("Glucose");
        } else {
            checkUnCheckedGlucose.setTextColor (getResources ().getColor (R.color.body_settings_font));
            DeviceClassName.remove ("Glucose");
        }
    }

    /**
     * This follows the same rule with "Water".
     */
    private void setcheckUnCheckedWater() {
        checkUnCheckedWater.setChecked (checkUnCheckedWater.isChecked ());
        if (checkUnCheckedWater.isChecked ()) {
            checkUnCheckedWater.setTextColor (getResources ().getColor (R.color.label_not_clickable_grey444));
            DeviceClassName.add ("Water");
        } else {
            checkUnCheckedWater.setTextColor (getResources ().getColor (R.color.body_settings_font));
            DeviceClassName.remove ("Water");
        }
    }


}
