package com.obbetia.connect.healthmanager.healthmanagernew.settings;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.BPMeasurements;
import com.obbetia.connect.healthmanager.core.json.ECGMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.BlutDruckDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.Medication;
import com.obbetia.connect.healthmanager.data.datahelper.MoreDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMEditText;
import com.obbetia.connect.healthmanager.healthmanagernew.util.PDFDocument;
import com.dalnenor.bleapi.enums.GlucoseMealTiming;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Settings screen that exports the user's measurements into a PDF report. It holds the date range
 * from the UI, the PDFDocument being built and the helper that loads the data.
 */
public class SettingExportFragment extends HMBaseViewBindingFragment implements View.OnClickListener {

    public static final String TAG;
    private final Logger log = LoggerFactory.getLogger(SettingExportFragment.class);

    // data from ui
    private Date startdate;
    private Date enddate;
    private Calendar calStart;
    private Calendar calEnd;
    private SimpleDateFormat simpleDateFormat;

    private HMEditText etStartDate;
    private HMEditText etEndDate;

    private MoreDataHelper mMoreDataHelper;

    private PDFDocument pdfDocument;

    public static String FONT_BOLD_NEW;
    public static String FONT_NORMAL_NEW = "";

    private DashboardActivity activity;

    /**
     * Any earlier export file is deleted first, so each export starts from an empty file with the
     * same name in the external cache directory.
     */
    private File generateCSVFile()
    {
        File sd = getActivity().getExternalCacheDir();
        File file;
        String filename = "HealthManagerApp_DataExport.csv";
        String filePath = sd.getAbsolutePath();

        file = new File(new File(filePath), filename);
        // This creates the cache directory if it does not exist yet.
        file.getParentFile().mkdirs();

        if (file.exists()) {
            file.delete();
        }
        try {
            // If creation fails, the error is only logged and the File object is still returned.
            file.createNewFile();
        } catch (IOException e) {
            App.error(TAG, "generateFile()", e);
            log.error("generateFile() - ", e);
        }
        log.info("PDF Path: " + file.getAbsolutePath());
        App.info("PDF Path: " + file.getAbsolutePath());
        return file;
    }

    /**
     * Returns false when there is no active network or it is not connected. This needs activity to
     * be set.
     */
    public boolean haveInternet()
    {
        NetworkInfo info = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return (info != null && info.isConnected());
    }

    /**
     * To Add Empty Line
     *
     * @param numberOfLine no of empty line
     */
    private void addEmptyLine(PDFDocument pdfDocument, int numberOfLine)
    {
        int i;
        for(i = 0; i < numberOfLine; i++) {
            pdfDocument.addParagraph(" ");
        }
    }

    /**
     * To Add PDF Cell
     *
     * @param value text value to the cell
     * @param align align of the text
     * @param font  adding different font style
     */
    private PDFDocument.PDFTableColumn addPDFCell(String value, int align, int font)
    {
        // 0 means centre, 1 means left, and any other value means right.
        Paint.Align paintAlign;
        if( align == 0) {
            paintAlign = Paint.Align.CENTER;
        } else if( align == 1) {
            paintAlign = Paint.Align.LEFT;
        } else {
            // align == 2
            paintAlign = Paint.Align.RIGHT;
        }
        Typeface cellFont;
        // Only 1 selects bold; every other value gives the normal font. This reads pdfDocument, so
        // createPDFDocument must have run first.
        if( font == 1) {
            cellFont = pdfDocument.getTypefaceParagraphTextBold();
        } else {
            cellFont = pdfDocument.getTypefaceParagraphTextNormal();
        }
        return new PDFDocument.PDFTableColumn(value, paintAlign, cellFont);
    }

    /**
     * To Add PDF Image Cell for Heart Rhythm
     *
     * @return PDF image column
     */
    private PDFDocument.PDFTableColumn getPDFHeartRhythmImageCell()
    {
        // This icon is drawn at a fixed size of 23 by 17 and centred in its cell.
        return new PDFDocument.PDFTableColumn(
            getResources().getDrawable(R.drawable.heart_rhythm_disorder_black),
            23,
            17,
            Paint.Align.CENTER
        );
    }

    /**
     * To add PDF Marker
     *
     * @param objECGMeasuremet data for get marker
     * @return PDF image column
     */
    private PDFDocument.PDFTableColumn addPDFMarker(ECGMeasurements objECGMeasuremet)
    {
        // The order of the checks sets the left-to-right order of the icons in the cell.
        List<Drawable> drawableArrayList = new ArrayList<>();
        if (objECGMeasuremet.getIsDisplayOk() == 1) {
            drawableArrayList.add(getResources().getDrawable(R.drawable.ic_ok_active));
        }
        // Slow and fast are exclusive here. If both flags are 1, only the slow icon is shown.
        if (objECGMeasuremet.getIsHeartRateSlow() == 1) {
            drawableArrayList.add(getResources().getDrawable(R.drawable.ic_slow_active));
        } else if (objECGMeasuremet.getIsHeartRateFast() == 1) {
            drawableArrayList.add(getResources().getDrawable(R.drawable.ic_fast_active));
        }
        if (objECGMeasuremet.getIsPauseDetected() == 1) {
            drawableArrayList.add(getResources().getDrawable(R.drawable.ic_pause_active));
        }
        if (objECGMeasuremet.getIsRhythmDetected() == 1) {
            drawableArrayList.add(getResources().getDrawable(R.drawable.ic_rhythm_active));
        }
        if (objECGMeasuremet.getIsAfibDetected() == 1) {
            drawableArrayList.add(getResources().getDrawable(R.drawable.ic_af_active));
        }
        PDFDocument.PDFTableColumn column;
        // Several icons go into one multi-image column, a single icon uses the single-drawable
        // constructor, and no icon gives a blank text cell.
        if(drawableArrayList.size() > 1) {
            column = new PDFDocument.PDFTableColumn(
                drawableArrayList.toArray(new Drawable[0]),
                40,
                36,
                Paint.Align.CENTER
            );
        } else if (drawableArrayList.size() == 1) {
            column = new PDFDocument.PDFTableColumn(
                drawableArrayList.get(0),
                40,
                36,
                Paint.Align.CENTER
            );
        } else {
            column = new PDFDocument.PDFTableColumn(" ",
                Paint.Align.CENTER,
                pdfDocument.getTypefaceParagraphTextNormal()
            );
        }
        return column;
    }

    /**
     * To add PDF Marker Only One
     *
     * @param bDrawable is logeic value for return image or value
     * @param drawable  drawable for getting image
     */
    private PDFDocument.PDFTableColumn addPDFMarkerOnlyOne(boolean bDrawable, Drawable drawable)
    {
        PDFDocument.PDFTableColumn column;
        // A blank text cell is used instead of an image so the column still exists when there is
        // no marker.
        if (bDrawable) {
            column = new PDFDocument.PDFTableColumn(drawable,40,36, Paint.Align.CENTER);
        } else {
            column = new PDFDocument.PDFTableColumn(" ",
                Paint.Align.CENTER,
                pdfDocument.getTypefaceParagraphTextNormal());
        }
        return column;
    }

    /**
     * To add PDF Image Cell with Condition on value and default value
     *
     * @param defaultValue     logeic value for set default value
     * @param measurementTiming the measurementTiming is type Status
     */
    private PDFDocument.PDFTableColumn addPDFImageCell(boolean defaultValue, int measurementTiming)
    {
        Drawable image;
        if (defaultValue) {
            image = getResources().getDrawable(R.drawable.ico_average);
        } else {
            // A timing that matches none of the three meal timings falls back to the average icon.
            if (measurementTiming == GlucoseMealTiming.PRE.getMealTiming()) {
                image = getResources().getDrawable(R.drawable.fullapple_black);
            } else if (measurementTiming == GlucoseMealTiming.POST.getMealTiming()) {
                image = getResources().getDrawable(R.drawable.halfapple_black);
            } else if (measurementTiming == GlucoseMealTiming.GENERAL_MARK.getMealTiming()) {
                image = getResources().getDrawable(R.drawable.general_black);
            } else {
                image = getResources().getDrawable(R.drawable.ico_average);
            }
        }
        return new PDFDocument.PDFTableColumn(image, 16, 16, Paint.Align.CENTER);
    }

    /**
     * To Create PDFDocument and initialized and also set basic style
     */
    private void createPDFDocument()
    {
        pdfDocument = new PDFDocument(activity,
            TAG, Typeface.createFromAsset(activity.getAssets(), FONT_NORMAL_NEW),
            Typeface.createFromAsset(activity.getAssets(), FONT_BOLD_NEW));
        // Line height and paragraph text size both come from the same title text size resource.
        pdfDocument.setLineHeight(getResources().getInteger(R.integer.pdf_title_textSize));
        pdfDocument.setParagraphTextSize(getResources().getInteger(R.integer.pdf_title_textSize));
        pdfDocument.setMargin(40f, 80f);
        pdfDocument.createPdfPage(800, 842, 1, generateFile());
    }

    /**
     * To Add User Details for export
     *
     * @param objPDFDocument pdfDocument class object
     */
    private void addUserDetailsNew(PDFDocument objPDFDocument)
    {
        this.addEmptyLine(objPDFDocument, 1);
        objPDFDocument.addParagraph(getResources().getString(R.string.Export_lbl_HeaderExportDetails),
            objPDFDocument.getTypefaceParagraphTextBold());
        this.addEmptyLine(objPDFDocument, 1);

        objPDFDocument.addParagraph(getResources().getString(R.string.Export_lbl_HeaderUserDetails),
            objPDFDocument.getTypefaceParagraphTextBold());
        this.addEmptyLine(objPDFDocument, 1);

        String gender;
        // Only the value 1 is printed as male; any other value is printed as female.
        if (Constants.Gender == 1) {
            gender = getResources().getString(R.string.Export_Gender_Male);
        } else {
            gender = getResources().getString(R.string.Export_Gender_Female);
        }

        objPDFDocument.addParagraph(getResources().getString(R.string.Export_lbl_Gender)
                + " : " + gender,
            objPDFDocument.getTypefaceParagraphTextNormal()
        );

        // A null name still prints the label, so the list of user details always has the same
        // lines.
        if (Constants.FIRST_NAME != null) {
            objPDFDocument.addParagraph(getResources().getString(R.string.Export_lbl_FirstName)
                    + " : " + Constants.FIRST_NAME,
                objPDFDocument.getTypefaceParagraphTextNormal()
            );
        } else {
            objPDFDocument.addParagraph(getResources().getString(R.string.Export_lbl_FirstName)
                    + " : ",
                    objPDFDocument.getTypefaceParagraphTextNormal()
            );
        }

        if (Constants.LAST_NAME != null) {
            objPDFDocument.addParagraph(getResources().getString(R.string.Export_lbl_LastName)
                    + " : " + Constants.LAST_NAME,
                    objPDFDocument.getTypefaceParagraphTextNormal()
            );
        } else {
            objPDFDocument.addParagraph(getResources().getString(R.string.Export_lbl_LastName)
                            + " : ",
                    objPDFDocument.getTypefaceParagraphTextNormal()
            );
        }

        String birthDay;
        // If the birth date cannot be parsed or is null, the birthday line is left out completely
        // and only a log entry is written.
        try {
            Date date = Constants.DATE_FORMAT_YYYYMMDDTHHMMSSSSS.parse(Constants.DOB);
            simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
            birthDay = getResources().getString(R.string.Export_lbl_Birthday) + " : " + simpleDateFormat.format(date);
            objPDFDocument.addParagraph(birthDay, objPDFDocument.getTypefaceParagraphTextNormal());
        } catch (ParseException exParseException) {
            App.error(TAG, "addUserDetails()", exParseException);
            log.error("addUserDetails() - ", exParseException);
        } catch (NullPointerException ex) {
            App.error(TAG, "addUserDetails()", ex);
            log.error("addUserDetails() - ", ex);
        }

        String height = getResources().getString(R.string.Export_lbl_Height) + " : ";
        // Imperial heights print as feet and inches, for example 5' 11''. Otherwise the centimetre
        // value is printed with its unit label.
        if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
            height += Constants.HeightFeet + "' " + Constants.HeightInch + "''";
        } else {
            height += Constants.HeightCM + getResources().getString(R.string.Export_lbl_CentimeterUnit);
        }
        objPDFDocument.addParagraph(height, objPDFDocument.getTypefaceParagraphTextNormal());
    }

    /**
     * To Add the Blood Pressure details
     */
    private void addBloodPressureDetailsNew(PDFDocument objPDFDocument)
    {
        // There are ten widths, one per header cell added below. Adding, removing or reordering a
        // column means changing this array and every row together.
        float[] columnWidths = {1.5f, 1.25f, 0.75f, 0.75f, 0.9f, 0.8f, 1.1f, 1.1f, 2.1f, 1.95f};
        String startDate = etStartDate.getText().toString();
        String endDate = etEndDate.getText().toString();
        simpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        final String TABLE_CELL_ELEMENT_NOT_EMPTY = "";

        try {
            // Both fields are parsed with the same DATE_FORMAT the UI uses. If either one fails,
            // the whole blood pressure section is skipped and only a log entry is written.
            startdate = simpleDateFormat.parse(startDate);
            String fromDate = Constants.DATE_FORMAT_YYYYMMDD.format(startdate);
            enddate = simpleDateFormat.parse(endDate);
            String toDate = Constants.DATE_FORMAT_YYYYMMDD.format(enddate);

            // With no helper, or with an empty result, nothing is added at all, not even the
            // section heading.
            if (mMoreDataHelper != null) {
                ArrayList<BPMeasurements> alBloodPressureList = mMoreDataHelper.getBloodPressureMeasurementList(fromDate, toDate);

                if ((alBloodPressureList != null) && (alBloodPressureList.size() > 0)) {
                    this.addEmptyLine(objPDFDocument, 2);
                    objPDFDocument.addParagraph(
                        getResources().getString(R.string.Export_lbl_BloodPressure),
                        objPDFDocument.getTypefaceParagraphTextBold());

                    this.addEmptyLine(objPDFDocument, 1);
                    String strDate;
                    String strTime;
                    // Row 0 is the header, so the array is one longer than the list. For example,
                    // 5 measurements give 6 rows, and the data rows start at index 1.
                    PDFDocument.PDFTableRow[] pdfTableRow = new PDFDocument.PDFTableRow[alBloodPressureList.size() + 1];
                    int i = 1;
                    List<PDFDocument.PDFTableColumn> pdfTableColumnsArrayList = new ArrayList<>();
                    pdfTableColumnsArrayList.add(this.addPDFCell(getResources().getString(R.string.Export_lbl_Date), 1, 1));
                    pdfTableColumnsArrayList.add(this.addPDFCell(getResources().getString(R.string.Export_lbl_Time), 1, 1));
                    pdfTableColumnsArrayList.add(this.addPDFCell(getResources().getString(R.string.Export_lbl_Systolic), 2, 1));
                    pdfTableColumnsArrayList.add(this.addPDFCell(getResources().getString(R.string.Export_lbl_Diastolic), 2, 1));
                    pdfTableColumnsArrayList.add(this.addPDFCell(getResources().getString(R.string.Export_lbl_Pulse), 2, 1));
                    pdfTableColumnsArrayList.add(this.addPDFCell(getResources().getString(R.string.Export_lbl_MAD), 2, 1));
                    strDate = truncate(getResources().getString(R.string.Export_lbl_HeartRhythm),10);
                    pdfTableColumnsArrayList.add(this.addPDFCell(strDate, 0, 1));
                    strDate = truncate(getResources().getString(R.string.InputBloodPressure_lbl_AtrialFibrillation),10);
                    pdfTableColumnsArrayList.add(this.addPDFCell(strDate, 0, 1));
                    pdfTableColumnsArrayList.add(this.addPDFCell(getResources().getString(R.string.Common_lbl_Comment), 1, 1));
                    pdfTableColumnsArrayList.add(this.addPDFCell(getResources().getString(R.string.Common_lbl_Medication), 1, 1));

                    pdfTableRow[0] = new PDFDocument.PDFTableRow(pdfTableColumnsArrayList.toArray(new PDFDocument.PDFTableColumn[0]));

                    for (BPMeasurements objBPMeasurements : alBloodPressureList) {
                        pdfTableColumnsArrayList = new ArrayList<>();
                        String strComent;
                        strDate = getDateTime(objBPMeasurements.getMeasurementDate(), 1);
                        pdfTableColumnsArrayList.add(this.addPDFCell(strDate, 1, 0));
                        strTime = getDateTime(objBPMeasurements.getMeasurementTime(), 0);
                        pdfTableColumnsArrayList.add(this.addPDFCell(strTime, 1, 0));
                        pdfTableColumnsArrayList.add(this.addPDFCell(String.valueOf(objBPMeasurements.getSystolic()), 2, 0));
                        pdfTableColumnsArrayList.add(this.addPDFCell(String.valueOf(objBPMeasurements.getDiastolic()), 2, 0));
                        pdfTableColumnsArrayList.add(this.addPDFCell(String.valueOf(objBPMeasurements.getPulse()), 2, 0));
                        pdfTableColumnsArrayList.add(this.addPDFCell(String.valueOf(objBPMeasurements.getMAD()), 2, 0));
                        // getHeartRhythm must hold an integer string. Only the value 1 shows the
                        // heart rhythm icon.
                        if (Integer.parseInt(objBPMeasurements.getHeartRhythm()) == 1) {
                            pdfTableColumnsArrayList.add(getPDFHeartRhythmImageCell());
                        } else {
                            // A blank cell is still added so every row keeps exactly ten cells.
                            pdfTableColumnsArrayList.add(this.addPDFCell(TABLE_CELL_ELEMENT_NOT_EMPTY, 0, 0));
                        }

                        if (objBPMeasurements.isAtrialfibrillation()) {
                            pdfTableColumnsArrayList.add(getPDFHeartRhythmImageCell());
                        } else {
                            pdfTableColumnsArrayList.add(this.addPDFCell(TABLE_CELL_ELEMENT_NOT_EMPTY, 0, 0));
                        }
                        strComent = getComment(objBPMeasurements.getComment());
                        pdfTableColumnsArrayList.add(this.addPDFCell(strComent, 0, 0));
                        List<Medication> lstBloodPressureMedication = mMoreDataHelper.getMedication(objBPMeasurements.getMeasurementID(), Enumeration.DeviceClassesName.BloodPressureClass.getValue());
                        String strMedication = "";

                        // Entries are joined as "name:dose,". For example, two medications give
                        // "A:5,B:10," before the last comma is cut off. No medications leaves the
                        // cell empty.
                        for (Medication bpMedication : lstBloodPressureMedication) {
                            strMedication += bpMedication.getMedicationName() + ":" + bpMedication.getDoseValue() + ",";
                        }
                        if(!strMedication.equals("")) {
                            strMedication = strMedication.substring(0, strMedication.length() - 1);//To dlt last ','
                        }
                        pdfTableColumnsArrayList.add(this.addPDFCell(strMedication, 0, 0));
                        pdfTableRow[i] = new PDFDocument.PDFTableRow(pdfTableColumnsArrayList.toArray(new PDFDocument.PDFTableColumn[0]));
                        i++;
                    }

                    objPDFDocument.createTable(columnWidths, pdfTableRow);
                    objPDFDocument.addParagraph(getResources().getString(R.string.Export_lbl_MAD_String), objPDFDocument.getTypefaceParagraphTextNormal());
                }

            }

        } catch (ParseException exParseException) {
            App.error(TAG, "unable to parse date", exParseException);
            log.error(TAG + " --> unable to parse date - ", exParseException);
        }
    }

    /**
     * To add whole day details for blood pressure
     *
     * @param objBPData         BlutDruckDataHelper object
     * @param objPDFDocument    PdfDocument object
     * @param strDateTime       heading shown above the table
     * @param strGlucoseSubType extra condition appended to the query
     */
    private void addWholeDayBloodPressureDetailsNew(BlutDruckDataHelper objBPData, PDFDocument objPDFDocument, String strDateTime,
            String strGlucoseSubType)
    {
        float[] columnWidths = {2f, 2f, 2f, 2f};
        ArrayList<BPMeasurements> alBloodPressureList;
        String strMAD;
        PDFDocument.PDFTableRow[] pdfTableRow;

        // The range is inclusive at both ends and is taken from calStart and calEnd, so both must
        // be set before this is called. strGlucoseSubType is appended as-is after the closing
        // parenthesis. It therefore has to be empty or start with its own SQL keyword.
        String strWhereClause = " AND (strftime('%Y-%m-%d %H:%M:%S',MeasurementTime) >= '" + Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.
                format(calStart.getTime()) + "' and " +
                "strftime('%Y-%m-%d %H:%M:%S',MeasurementTime) <= '" + Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(calEnd.getTime()) +
                "') " +
                strGlucoseSubType;

        alBloodPressureList = objBPData.getBloodPressureDataForAverage(strWhereClause);
        if ((alBloodPressureList != null) && (alBloodPressureList.size() > 0))
        {
            // Only the first row is read. It carries the minimum, maximum and average values for
            // the whole range.
            BPMeasurements objBPMeasurement = alBloodPressureList.get(0);

            this.addEmptyLine(objPDFDocument, 2);
            objPDFDocument.addParagraph(strDateTime, objPDFDocument.getTypefaceParagraphTextBold());
            this.addEmptyLine(objPDFDocument, 1);
            // The size is fixed at four rows: a header, then systolic, diastolic and pulse. Each
            // row has four cells to match the four column widths.
            pdfTableRow = new PDFDocument.PDFTableRow[4];
            List<PDFDocument.PDFTableColumn> pdfTableColum = new ArrayList<>();
            pdfTableColum.add(this.addPDFCell("", 1, 1));
            pdfTableColum.add(this.addPDFCell(getResources().getString(R.string.Export_lbl_pulseMin), 2, 1));
            pdfTableColum.add(this.addPDFCell(getResources().getString(R.string.Export_lbl_pulseMax), 2, 1));
            // Passing true always gives the average icon, whatever the timing value.
            pdfTableColum.add(this.addPDFImageCell(true, GlucoseMealTiming.NONE.getMealTiming()));

            pdfTableRow[0] = new PDFDocument.PDFTableRow(pdfTableColum.toArray(new PDFDocument.PDFTableColumn[0]));

            pdfTableColum = new ArrayList<>();
            strMAD = getResources().getString(R.string.Export_lbl_sys);
            pdfTableColum.add(this.addPDFCell(strMAD, 1, 0));
            pdfTableColum.add(this.addPDFCell(String.valueOf(objBPMeasurement.getSystolic()), 2, 0));
            pdfTableColum.add(this.addPDFCell(String.valueOf(objBPMeasurement.getSystolicMax()), 2, 0));
            // Average cells are centred and bold, so they stand apart from the right-aligned min
            // and max values.
            pdfTableColum.add(this.addPDFCell(String.valueOf(objBPMeasurement.getSystolicAvg()), 0, 1));

            pdfTableRow[1] = new PDFDocument.PDFTableRow(pdfTableColum.toArray(new PDFDocument.PDFTableColumn[0]));

            pdfTableColum = new ArrayList<>();
            strMAD = getResources().getString(R.string.Export_lbl_dia);
            pdfTableColum.add(this.addPDFCell(strMAD, 1, 0));
            pdfTableColum.add(this.addPDFCell(String.valueOf(objBPMeasurement.getDiastolic()), 2, 0));
            pdfTableColum.add(this.addPDFCell(String.valueOf(objBPMeasurement.getDiastolicMax()), 2, 0));
            pdfTableColum.add(this.addPDFCell(String.valueOf(objBPMeasurement.getDiastolicAvg()), 0, 1));

            pdfTableRow[2] = new PDFDocument.PDFTableRow(pdfTableColum.toArray(new PDFDocument.PDFTableColumn[0]));

            pdfTableColum = new ArrayList<>();
            strMAD = getResources().getString(R.string.Export_lbl_Pulse);
            pdfTableColum.add(this.addPDFCell(strMAD, 1, 0));
            pdfTableColum.add(this.addPDFCell(String.valueOf(objBPMeasurement.getPulse()), 2, 0));
            pdfTableColum.add(this.addPDFCell(String.valueOf(objBPMeasurement.getPulseMax()), 2, 0));
            pdfTableColum.add(this.addPDFCell(String.valueOf(objBPMeasurement.getPulseAvg()), 0, 1));

            pdfTableRow[3] = new PDFDocument.PDFTableRow(pdfTableColum.toArray(new PDFDocument.PDFTableColumn[0]));
            objPDFDocument.createTable(columnWidths, pdfTableRow);
        }
    }
}
