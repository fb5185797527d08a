package com.obbetia.connect.healthmanager.healthmanagernew.settings;

import android.view.View;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.GlucoseMeasurements;
import com.obbetia.connect.healthmanager.core.json.TemperatureMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.Medication;
import com.obbetia.connect.healthmanager.data.datahelper.MoreDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.PulseAreaDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.PulseDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMEditText;
import com.obbetia.connect.healthmanager.healthmanagernew.util.PDFDocument;
import com.obbetia.connect.healthmanager.healthmanagernew.util.PDFDocument.PDFTableColumn;
import com.obbetia.connect.healthmanager.healthmanagernew.util.PDFDocument.PDFTableRow;
import com.dalnenor.bleapi.enums.GlucoseMealTiming;
import com.dalnenor.bleapi.enums.POMeasurements;
import com.dalnenor.bleapi.interfaces.PulseMeasurements;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adds the measurement sections to the export PDF. Each section reads the same start and end date
 * fields, queries one measurement type in that range, and writes a bold heading followed by a
 * table.
 */
public class SettingExportFragment extends HMBaseViewBindingFragment implements View.OnClickListener {
    public static final String TAG;
    private final Logger log = LoggerFactory.getLogger(SettingExportFragment.class);
    private SimpleDateFormat simpleDateFormat;
    private PulseDataHelper pulseDataHelper;
    private PulseAreaDataHelper pulseAreaDataHelper;
    private MoreDataHelper mMoreDataHelper;
    private DashboardActivity activity;
    private HMEditText etEndDate;
    private HMEditText etStartDate;

    /**
     * Adds the pulse oximeter section. Unlike the other section builders, this one is public.
     */
    public void addPoMeasurementDetailsNew(PDFDocument pdfDocument) {
        String lblStartDate = etStartDate.getText().toString();
        String lblEndDate = etEndDate.getText().toString();
        // A new formatter is built on every call and stored in the shared field. Parsing uses the
        // device's default locale, so the field text must follow that locale's form of
        // DATE_FORMAT.
        simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        try {
            // Both dates are parsed before anything is written, so if either field does not match
            // Constants.DATE_FORMAT, the ParseException skips the whole section and the PDF gets
            // no heading or table for it. The failure is reported twice, through App.error and
            // through the slf4j logger.
            Date date = simpleDateFormat.parse(lblStartDate);
            // The parsed dates are re-formatted into the pattern that the data helpers take as
            // query bounds.
            String startDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(date);
            Date dateEndDate = simpleDateFormat.parse(lblEndDate);
            String endDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(dateEndDate);
            // If the helper is null, the section is left out silently.
            if (pulseDataHelper != null) {
                ArrayList<POMeasurements> measurementsData;
                measurementsData = pulseDataHelper.SelectPOMeasurementsByUserId(Constants.USER_ID, startDate, endDate);
                // A null or empty result adds nothing at all, not even the section heading, so
                // sections without data do not appear in the export.
                if (measurementsData != null && measurementsData.size() > 0) {
                    addEmptyLine(pdfDocument, 2);
                    pdfDocument.addParagraph(getResources().getString(R.string.Export_lbl_PulseOximeter), pdfDocument.getTypefaceParagraphTextBold());
                    addEmptyLine(pdfDocument, 1);
                    // There is one width per column, ten in all. The header and each data row must
                    // each add exactly ten cells in this order, so adding or removing a column
                    // means changing this array too.
                    float[] columnWidths = {2f, 1.1f, 1.1f, 1.7f, 1.1f, 1.1f, 1.1f, 1.4f, 2.3f, 2.1f};
                    // Row 0 holds the header and rows 1 to size hold one measurement each. That is
                    // why index starts at 1 and the array is size + 1 long; createTable receives
                    // it only after every slot is filled.
                    PDFTableRow[] rows = new PDFTableRow[measurementsData.size() + 1];
                    ArrayList<PDFTableColumn> columns = new ArrayList<>();

                    // Header cells pass 1 as the last argument to addPDFCell and data cells pass
                    // 0. The middle argument matches per column between the header and the data
                    // rows.
                    columns.add(addPDFCell(getResources().getString(R.string.Export_lbl_Date), 1, 1));
                    columns.add(addPDFCell(getResources().getString(R.string.Export_lbl_StartTime), 1, 1));
                    columns.add(addPDFCell(getResources().getString(R.string.Export_lbl_EndTime), 1, 1));
                    columns.add(addPDFCell(getResources().getString(R.string.Export_lbl_Duration), 1, 1));
                    columns.add(addPDFCell(getResources().getString(R.string.Export_lbl_SPOMIN), 1, 1));
                    columns.add(addPDFCell(getResources().getString(R.string.Export_lbl_SPOMAX), 1, 1));
                    // Only the average headers go through truncate with a limit of 10. The pulse
                    // table uses the same limit for its average header.
                    columns.add(addPDFCell(truncate(getResources().getString(R.string.Export_lbl_SPOAVG), 10), 1, 1));
                    columns.add(addPDFCell(truncate(getResources().getString(R.string.Export_lbl_PULSEAVG), 10), 1, 1));
                    columns.add(addPDFCell(getResources().getString(R.string.Common_lbl_Comment), 0, 1));
                    columns.add(addPDFCell(getResources().getString(R.string.Common_lbl_Medication), 0, 1));
                    rows[0] = new PDFTableRow(columns.toArray(new PDFTableColumn[0]));

                    int index = 1;

                    for (POMeasurements measurementSingleData : measurementsData) {
                        columns = new ArrayList<>();
                        // The start time fills two cells: the date through getDateTime with 1, and
                        // the time of day through getDateTime with 0. The end date is never
                        // printed, only the end time.
                        columns.add(addPDFCell(this.getDateTime(measurementSingleData.getStartTime(),1), 1, 0));
                        columns.add(addPDFCell(this.getDateTime(measurementSingleData.getStartTime(),0), 1, 0));
                        columns.add(addPDFCell(this.getDateTime(measurementSingleData.getEndTime(),0), 1, 0));
                        // Duration is a count of minutes, turned into a time text by
                        // convertMinutesIntoTime.
                        columns.add(addPDFCell(com.obbetia.connect.healthmanager.core.util.Utilities.convertMinutesIntoTime(measurementSingleData.getDuration(), true), 1, 0));
                        columns.add(addPDFCell(String.valueOf(measurementSingleData.getSPO2MinVal()), 2, 0));
                        columns.add(addPDFCell(String.valueOf(measurementSingleData.getSPO2MaxVal()), 2, 0));
                        columns.add(addPDFCell(String.valueOf(measurementSingleData.getSPO2AvgVal()), 2, 0));
                        columns.add(addPDFCell(String.valueOf(measurementSingleData.getPulseAvgVal()), 2, 0));
                        columns.add(addPDFCell(getComment(measurementSingleData.getComment()), 0, 0));
                        //add medication details
                        String medication = "";
                        // This runs one medication query per measurement, keyed by the pulse
                        // oximeter device class. It depends on mMoreDataHelper being set, although
                        // only pulseDataHelper is tested above.
                        for (Medication singleMedication : mMoreDataHelper.getMedication(measurementSingleData.getPOMeasurementId(), Enumeration.DeviceClassesName.PulseOximeterClass.getValue())) {
                            medication = medication + singleMedication.getMedicationName() + ":" + singleMedication.getDoseValue() + ",";
                        }
                        // Drops the trailing comma left by the loop, so "A:1,B:2," becomes
                        // "A:1,B:2". With no medication the string stays empty and the cell is
                        // blank.
                        if (!medication.equals("")) {
                            medication = medication.substring(0, medication.length() - 1);
                        }
                        columns.add(addPDFCell(medication, 0, 0));
                        rows[index] = new PDFTableRow(columns.toArray(new PDFTableColumn[0]));
                        index = index + 1;
                    }
                    pdfDocument.createTable(columnWidths, rows);
                }
            }
        } catch (ParseException e) {
            App.error(TAG,"unable to parse date",e);
            log.error(TAG+" --> unable to parse date - ",e);
        }
    }

    /**
     * Adds the blood glucose section. Its value column is shown in the unit set by
     * Constants.DisplayUnit.
     */
    private void addBloodGlucoseDetailsNew(PDFDocument pdfDocument) {
        String lblStartDate = etStartDate.getText().toString();
        String lblEndDate = etEndDate.getText().toString();
        simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        try {
            Date date = simpleDateFormat.parse(lblStartDate);
            String startDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(date);
            Date dateEndDate = simpleDateFormat.parse(lblEndDate);
            String endDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(dateEndDate);
            if (mMoreDataHelper != null) {
                ArrayList<GlucoseMeasurements> measurementsList;
                // Unlike the pulse oximeter and pulse queries, this one is not filtered by
                // Constants.USER_ID.
                measurementsList = mMoreDataHelper.getGlucoseMeasurementList(startDate, endDate);
                if (measurementsList != null && measurementsList.size() > 0) {
                    addEmptyLine(pdfDocument, 2);
                    pdfDocument.addParagraph(getResources().getString(R.string.Export_lbl_BloodGlucose), pdfDocument.getTypefaceParagraphTextBold());
                    addEmptyLine(pdfDocument, 1);
                    // Seven widths for the seven columns added to the header and to each row.
                    float[] columnWidths = {1.8f, 1.5f, 1.3f, 1.2f, 1.2f, 3.5f, 2.2f};
                    PDFTableRow[] rows = new PDFTableRow[measurementsList.size() + 1];
                    ArrayList<PDFTableColumn> columns = new ArrayList<>();

                    columns.add(addPDFCell(getResources().getString(R.string.Export_lbl_Date), 1, 1));
                    columns.add(addPDFCell(getResources().getString(R.string.Export_lbl_Time), 1, 1));
                    // The header unit and the value in each row are chosen by the same test. Any
                    // DisplayUnit other than "mg_dL" (case ignored) is treated as mmol/L, so
                    // change both checks together.
                    if (Constants.DisplayUnit.equalsIgnoreCase("mg_dL")) {
                        columns.add(addPDFCell(getResources().getString(R.string.Export_lbl_mgdl), 2, 1));
                    } else {
                        columns.add(addPDFCell(getResources().getString(R.string.Export_lbl_mmol), 2, 1));
                    }
                    columns.add(addPDFCell(getResources().getString(R.string.Export_lbl_GlucoseMarker), 0, 1));
                    columns.add(addPDFCell(getResources().getString(R.string.Diary_lbl_hBA1c), 0, 1));
                    columns.add(addPDFCell(getResources().getString(R.string.Common_lbl_Comment), 0, 1));

                    columns.add(addPDFCell(getResources().getString(R.string.common_lbl_Medication), 0, 1));
                    rows[0] = new PDFTableRow(columns.toArray(new PDFTableColumn[0]));

                    int index = 1;

                    for (GlucoseMeasurements measurementSingleData : measurementsList) {
                        columns = new ArrayList<>();
                        columns.add(addPDFCell(this.getDateTime(measurementSingleData.getMeasurementDate(),1), 1, 0));
                        columns.add(addPDFCell(this.getDateTime(measurementSingleData.getMeasurementTime(),0), 1, 0));
                        if (Constants.DisplayUnit.equalsIgnoreCase("mg_dL")) {
                            columns.add(addPDFCell(com.obbetia.connect.healthmanager.core.util.Utilities.getLocalizedTextForGlucoseSugarLevel(activity, measurementSingleData.getSugarLevelMgDL(), Constants.DisplayUnit), 2, 0));
                        } else {
                            columns.add(addPDFCell(com.obbetia.connect.healthmanager.core.util.Utilities.getLocalizedTextForGlucoseSugarLevel(activity, measurementSingleData.getSugarLevelMMOLL(), Constants.DisplayUnit), 2, 0));
                        }
                        // Only the three meal timings get a marker image. Any other marking gets a
                        // one-space text cell so the row still has seven cells to match the
                        // widths.
                        if (GlucoseMealTiming.GENERAL_MARK.getMealTiming() == measurementSingleData.getMarking() || GlucoseMealTiming.PRE.getMealTiming() == measurementSingleData.getMarking() || GlucoseMealTiming.POST.getMealTiming() == measurementSingleData.getMarking()) {
                            columns.add(addPDFImageCell(false, measurementSingleData.getMarking()));
                        } else {
                            columns.add(addPDFCell(" ", 0, 0));
                        }

                        columns.add(addPDFCell(String.valueOf(measurementSingleData.gethBA1c()), 0, 0));
                        columns.add(addPDFCell(getComment(measurementSingleData.getComment()), 0, 0));

                        //add medication details
                        String medication = "";
                        // Medication is looked up under the blood glucose device class, using this
                        // measurement's id.
                        for (Medication singleMedication : mMoreDataHelper.getMedication(measurementSingleData.getGlucoseMeasurementID(), Enumeration.DeviceClassesName.BloodGlucoseClass.getValue())) {
                            medication = medication + singleMedication.getMedicationName() + ":" + singleMedication.getDoseValue() + ",";
                        }
                        if (!medication.equals("")) {
                            medication = medication.substring(0, medication.length() - 1);
                        }
                        columns.add(addPDFCell(medication, 0, 0));
                        rows[index] = new PDFTableRow(columns.toArray(new PDFTableColumn[0]));
                        index = index + 1;
                    }
                    pdfDocument.createTable(columnWidths, rows);
                }
            }
        } catch (ParseException e) {
            App.error(TAG,"unable to parse date",e);
            log.error(TAG+" --> unable to parse date - ",e);
        }
    }

    /**
     * Adds the pulse section, with the same date and time column layout as the pulse oximeter
     * table.
     */
    private void addPulseAreaDetailsNew(PDFDocument pdfDocument) {
        String lblStartDate = etStartDate.getText().toString();
        String lblEndDate = etEndDate.getText().toString();
        simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        try {
            Date date = simpleDateFormat.parse(lblStartDate);
            String startDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(date);
            Date dateEndDate = simpleDateFormat.parse(lblEndDate);
            String endDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(dateEndDate);
            if (pulseAreaDataHelper != null) {
                ArrayList<PulseMeasurements> pulseMeasurements;
                pulseMeasurements = pulseAreaDataHelper.SelectPulseMeasurementsByUserId(Constants.USER_ID, startDate, endDate);
                if (pulseMeasurements != null && pulseMeasurements.size() > 0) {
                    addEmptyLine(pdfDocument, 2);
                    pdfDocument.addParagraph(getResources().getString(R.string.Export_lbl_Pulse), pdfDocument.getTypefaceParagraphTextBold());
                    addEmptyLine(pdfDocument, 1);

                    // Nine widths for the nine columns added to the header and to each row.
                    float[] columnWidths = {2.1f, 1.1f, 1.1f, 1.5f, 0.9f, 0.9f, 1.3f, 3f, 2.5f};
                    PDFTableRow[] rows = new PDFTableRow[pulseMeasurements.size() + 1];
                    ArrayList<PDFTableColumn> columns = new ArrayList<>();

                    columns.add(addPDFCell(getResources().getString(R.string.Export_lbl_Date), 1, 1));
                    columns.add(addPDFCell(getResources().getString(R.string.Export_lbl_StartTime), 1, 1));
                    columns.add(addPDFCell(getResources().getString(R.string.Export_lbl_EndTime), 1, 1));
                    columns.add(addPDFCell(getResources().getString(R.string.Export_lbl_Duration), 1, 1));
                    columns.add(addPDFCell(getResources().getString(R.string.Export_lbl_pulseMin), 1, 1));
                    columns.add(addPDFCell(getResources().getString(R.string.Export_lbl_pulseMax), 1, 1));
                    columns.add(addPDFCell(truncate(getResources().getString(R.string.Export_lbl_PULSEAVG), 10), 1, 1));
                    columns.add(addPDFCell(getResources().getString(R.string.Common_lbl_Comment), 0, 1));
                    columns.add(addPDFCell(getResources().getString(R.string.Common_lbl_Medication), 0, 1));
                    rows[0] = new PDFTableRow(columns.toArray(new PDFTableColumn[0]));

                    int index = 1;

                    for (PulseMeasurements measurementSingleData : pulseMeasurements) {
                        columns = new ArrayList<>();
                        columns.add(addPDFCell(this.getDateTime(measurementSingleData.getStartTime(),1), 1, 0));
                        columns.add(addPDFCell(this.getDateTime(measurementSingleData.getStartTime(),0), 1, 0));
                        columns.add(addPDFCell(this.getDateTime(measurementSingleData.getEndTime(),0), 1, 0));
                        columns.add(addPDFCell(com.obbetia.connect.healthmanager.core.util.Utilities.convertMinutesIntoTime(measurementSingleData.getDuration(), true), 1, 0));
                        columns.add(addPDFCell(String.valueOf(measurementSingleData.getPulseMin()), 2, 0));
                        columns.add(addPDFCell(String.valueOf(measurementSingleData.getPulseMax()), 2, 0));
                        columns.add(addPDFCell(String.valueOf(measurementSingleData.getPulseAverage()), 2, 0));
                        columns.add(addPDFCell(getComment(measurementSingleData.getComment()), 0, 0));

                        //add medication details
                        String medication = "";
                        // Medication is looked up under the pulse device class. As with the pulse
                        // oximeter section, only pulseAreaDataHelper was checked for null, not
                        // mMoreDataHelper.
                        for (Medication singleMedication : mMoreDataHelper.getMedication(measurementSingleData.getPulseMeasurementID(), Enumeration.DeviceClassesName.PulseClass.getValue())) {
                            medication = medication + singleMedication.getMedicationName() + ":" + singleMedication.getDoseValue() + ",";
                        }
                        if (!medication.equals("")) {
                            medication = medication.substring(0, medication.length() - 1);
                        }
                        columns.add(addPDFCell(medication, 0, 0));
                        rows[index] = new PDFTableRow(columns.toArray(new PDFTableColumn[0]));

                        index = index + 1;
                    }
                    pdfDocument.createTable(columnWidths, rows);
                }
            }
        } catch (ParseException e) {
            App.error(TAG,"unable to parse date",e);
            log.error(TAG+" --> unable to parse date - ",e);
        }
    }

    /**
     * Adds the temperature section. Its value column is shown in the unit set by
     * Constants.TEMPERATURE_FORMAT.
     */
    private void addTemperatureDetailsNew(PDFDocument pdfDocument) {
        // Reads the trimmed field values, while the other sections parse the raw text.
        String lblStartDate = etStartDate.getValueTrim();
        String lblEndDate = etEndDate.getValueTrim();
        simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        try {
            Date date = simpleDateFormat.parse(lblStartDate);
            String startDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(date);
            Date dateEndDate = simpleDateFormat.parse(lblEndDate);
            String endDate = Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(dateEndDate);

            if (mMoreDataHelper != null) {
                ArrayList<TemperatureMeasurements> measurementsList;
                // Temperature rows are selected by the start and end bounds built above, with no
                // user id passed.
                measurementsList = mMoreDataHelper.getTempMeasurementListStartDate(startDate, endDate);
                if (measurementsList != null && measurementsList.size() > 0) {
                    addEmptyLine(pdfDocument, 2);
                    pdfDocument.addParagraph(getResources().getString(R.string.Export_lbl_Temperature), pdfDocument.getTypefaceParagraphTextBold());
                    addEmptyLine(pdfDocument, 1);

                    // Five widths for the five columns added to the header and to each row.
                    float[] columnWidths = {1.5f, 1.3f, 0.8f, 3.5f, 2.8f};
                    PDFTableRow[] rows = new PDFTableRow[measurementsList.size() + 1];
                    ArrayList<PDFTableColumn> columns = new ArrayList<>();

                    columns.add(addPDFCell(getResources().getString(R.string.Export_lbl_Date), 1, 1));
                    columns.add(addPDFCell(getResources().getString(R.string.Export_lbl_Time), 1, 1));
                    // This test is case-sensitive, unlike the glucose unit check. Any value but
                    // exactly "Celsius" selects Fahrenheit, and the value column below must use
                    // the same test.
                    if (Constants.TEMPERATURE_FORMAT.equals("Celsius")) {
                        columns.add(addPDFCell(getResources().getString(R.string.Common_lbl_UnitCelsiusExport), 2, 1));
                    } else {
                        columns.add(addPDFCell(getResources().getString(R.string.Common_lbl_UnitFahrenheitExport), 2, 1));
                    }
                    columns.add(addPDFCell(getResources().getString(R.string.Common_lbl_Comment), 0, 1));
                    columns.add(addPDFCell(getResources().getString(R.string.Common_lbl_Medication), 0, 1));
                    rows[0] = new PDFTableRow(columns.toArray(new PDFTableColumn[0]));

                    int index = 1;

                    for (TemperatureMeasurements measurementSingleData : measurementsList) {
                        columns = new ArrayList<>();
                        columns.add(addPDFCell(this.getDateTime(measurementSingleData.getMeasurementDate(),1), 1, 0));
                        columns.add(addPDFCell(this.getDateTime(measurementSingleData.getMeasurementTime(),0), 1, 0));
                        // Prints the value in the same unit chosen for the header, formatted with
                        // one decimal place.
                        columns.add(addPDFCell(String.valueOf((Constants.TEMPERATURE_FORMAT.equals("Celsius")) ? String.valueOf(decimalFormatForOnePrecision.format(measurementSingleData.getCelsius())) : String.valueOf(decimalFormatForOnePrecision.format(measurementSingleData.getFahrenheit()))), 2, 0));
                        columns.add(addPDFCell(getComment(measurementSingleData.getComment()), 0, 0));

                        //add medication details
                        String medication = "";
                        // Medication is looked up under the temperature device class.
                        for (Medication singleMedication : mMoreDataHelper.getMedication(measurementSingleData.getTemperatureMeasurementID(), Enumeration.DeviceClassesName.TemperatureClass.getValue())) {
                            medication = medication + singleMedication.getMedicationName() + ":" + singleMedication.getDoseValue() + ",";
                        }
                        if (!medication.equals("")) {
                            medication = medication.substring(0, medication.length() - 1);
                        }
                        columns.add(addPDFCell(medication, 0, 0));
                        rows[index] = new PDFTableRow(columns.toArray(new PDFTableColumn[0]));
                        index = index + 1;
                    }
                    pdfDocument.createTable(columnWidths, rows);
                }
            }
        } catch (ParseException e) {
            // These messages name the temperature section so its parse failures can be told apart
            // in the log.
            App.error(TAG,"Temperature unable to parse date",e);
            log.error(TAG+" --> Temperature unable to parse date - ",e);
        }
    }
}
