/*
 * Builds a PDF report of the current user's stored health data and hands it to an email chooser as
 * an attachment. A button press first checks for an active network, then starts an AsyncTask that
 * shows a progress dialog, writes the PDF on a worker thread through createPDF and dismisses the
 * dialog afterwards. createPDF creates the target file, then lets each add*Details method append
 * its heading paragraph and, when its data helper returns rows, a table built from addPDFCell or
 * the image-cell helpers. Dates and times are reformatted through getDateTime, which, like
 * addUserDetails, overwrites the shared dateFormat and measureDate fields, and the cell and image
 * helpers reuse the tableCell and image fields, so report building runs one step at a time in a
 * fixed order.
 */
package com.obbetia.connect.healthmanager.more;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.ASMeasurement;
import com.obbetia.connect.healthmanager.core.json.BPMeasurements;
import com.obbetia.connect.healthmanager.core.json.GlucoseMeasurements;
import com.obbetia.connect.healthmanager.core.json.ScaleMeasurement;
import com.obbetia.connect.healthmanager.core.json.SleepMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.ActivitySensorDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.MoreDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.PulseDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SleepDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.util.BaseActivity;
import com.dalnenor.bleapi.enums.POMeasurements;
import com.lowagie.text.BadElementException;
import com.lowagie.text.Document;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;
import com.lowagie.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExportFragment extends BaseActivity{
	
	/**
	 * Every failure in this class is written twice, once through Android's Log with this tag and
	 * once through the SLF4J logger below.
	 */
	private String TAG = ExportFragment.class.getSimpleName();
	private final Logger log = LoggerFactory.getLogger(ExportFragment.class);
	/**
	 * Scratch formatter shared by addUserDetails and getDateTime; each of them assigns a new
	 * pattern before use, so no earlier pattern carries over between calls.
	 */
	private SimpleDateFormat     dateFormat = null;
	private DecimalFormat             decimalFormat = new DecimalFormat("0.0");
	/**
	 * These image and cell fields are working storage for the cell-building helpers; each helper
	 * resets and refills them, so their values only matter within a single call.
	 */
	private Drawable             imageDrawable = null;
	private Image                     image = null;
	private Bitmap                     bitmap = null;
	private ByteArrayOutputStream     stream = null;
	private byte[]                     bitmapByteData = null;
	private Date                    measureDate = null;
	private Paragraph                 paragraph = null;
	private PdfPCell                 tableCell = null;
	private Button                    btnExport = null;
	private ProgressDialog            progressDialog = null;
	/**
	 * The data helpers are created in onCreate and recreated in onResume if null; each report
	 * section prints only its heading when its helper is null or returns no rows.
	 */
	private MoreDataHelper            mMoreDataHelper = null;
	private ActivitySensorDataHelper  mActivitySensorDataHelper = null;
	private SleepDataHelper           mSleepDataHelper = null;
	PulseDataHelper pulseDataHelper;
	
	/**
	 * Fonts are static and shared by every instance: 12 pt Times Roman, plain for content cells,
	 * bold for titles and table headers.
	 */
	private static Font               contentFont = new Font(Font.TIMES_ROMAN, 12, Font.NORMAL);
	private static Font               titleFont = new Font(Font.TIMES_ROMAN, 12, Font.BOLD);
	private static Font               tableHeaderFont = new Font(Font.TIMES_ROMAN, 12, Font.BOLD);
	
    /**
     * Reports true only when an active network exists and is connected; a null NetworkInfo,
     * meaning no active network, counts as offline.
     */
    @Override
    public boolean haveInternet() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo == null || !netInfo.isConnected()) {
        	return false;
        } else {
            return true;
        }
    }
    /**
     * Sets up the screen, the data helpers and the export button, then applies the configured
     * language through Utilities.setLocale.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title window feature has to be requested before setContentView; Android throws if
        // a window feature is requested after content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_export);
        mMoreDataHelper = new MoreDataHelper();
        mActivitySensorDataHelper = new ActivitySensorDataHelper(this);
        mSleepDataHelper = new SleepDataHelper(this);
        pulseDataHelper = new PulseDataHelper(this);
        btnExport = (Button) findViewById(R.id.btnExport);

        
        btnExport.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The export starts only while online; otherwise a warning dialog is shown and no
				// file is written.
				if (haveInternet()) {
					try {
						// Running on THREAD_POOL_EXECUTOR keeps createPDF off the UI thread;
						// exceptions thrown while starting the task are only logged.
						new ExportTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					} catch (Exception e) {
						e.printStackTrace();
						   Log.e(TAG, "ExportTask : " + e.getMessage());
						   log.error(TAG+"ExportTask : " + e.getMessage());
					}
				} else {
					showError(getResources().getString(R.string.Warning_NoInternet));
				}
			}
		});
        
        Utilities.setLocale(Constants.LANGUAGE,this);
    }
    
    /**
     * Runs createPDF in the background, bracketed by a progress dialog that onPreExecute shows and
     * onPostExecute dismisses, both on the UI thread.
     */
    private class ExportTask extends AsyncTask<Void, Void, Void>
    { 
    	/**
    	 * Builds, writes and mails the report; no result is passed to onPostExecute, which only
    	 * closes the dialog.
    	 */
    	@Override
    	protected Void doInBackground(Void... params)
    	{
            createPDF();
            return null;
    	}
    	
    	@Override
    	protected void onPostExecute(Void result)
    	{
    		//Dismiss the progress dialog
    		if(progressDialog.isShowing()) {
    			progressDialog.dismiss();
    		}
    	}
    	
    	/**
    	 * The dialog is created once and kept in the field, so later exports reuse it; making it
    	 * non-cancelable keeps it on screen until onPostExecute runs.
    	 */
    	@Override
        protected void onPreExecute()
        {
            //Display a progress dialog
            if(progressDialog==null) {
            	progressDialog = new ProgressDialog(ExportFragment.this);
            }
            progressDialog.setMessage(getResources().getString(R.string.login_dialog_desc));
            progressDialog.setCancelable(false);
            
            //Finally show the dialog
            progressDialog.show();
        }
    }

    /**
     * Generate PDF file, save it into external storage and send it by mail
     */
    private void createPDF() {
    	 // The sections are written in this fixed order, which is also their order in the PDF. If
    	 // the writer cannot be attached to the file, the method returns before opening the
    	 // document and no mail is sent. The document must be opened before anything is added and
    	 // closed before sendEmail, because closing finishes the PDF output.
    	 File pdfFile = generateFile();
         Document pdfDocument = new Document();
        try {
            PdfWriter.getInstance(pdfDocument, new FileOutputStream(pdfFile));
        } catch (Exception e) {
        	Log.e(TAG, "createPDF()", e);
        	log.error("createPDF() - ",e);
        	return;
        }
        pdfDocument.open();
        addUserDetails(pdfDocument);
        addScaleDetails(pdfDocument);
        addBloodPressureDetails(pdfDocument);
        addBloodGlucoseDetails(pdfDocument);
        addActivitySensorDetails(pdfDocument);
        addSleepMasterDetails(pdfDocument);
        addPoMeasurementDetails(pdfDocument);
        pdfDocument.close();
        sendEmail(pdfFile);
    }
    
    /**
     * Generate a pdf file in the app's external files folder, replacing an old one
     * @return the created file
     */
    private File generateFile() {
        // The file sits under the app's external files directory with a fixed name, so each export
        // replaces the previous one.
        String path = getExternalFilesDir(null)
			   + File.separator;
        File folder = new File(path);

		File file = new File(folder, "HealthManagerApp_DataExport.pdf");
		//delete old pdf file
		 if (file.exists()){
             file.delete();
		 }
		
        try {
               // A failure to create the file is only logged; the File object is returned either
               // way, and createPDF then tries to open a stream on it.
               file.createNewFile();
        } catch (IOException e) {
               Log.e(TAG, "generateFile()", e);
               log.error("generateFile() - ",e);
        }
        Log.i(TAG, "PDF Path: " + file.getAbsolutePath() );
        return file;
    }
    
    /**
     * Open the PDF file
     * @param file
     */
    private void openPDF(File file) {
         Uri path = Uri.fromFile(file);
         Intent pdfIntent = new Intent(Intent.ACTION_VIEW);
         pdfIntent.setDataAndType(path, "application/pdf");
         pdfIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
         startActivity(pdfIntent);
    }
    
    /**
     * Send PDF file by mail
     * @param fileName
     */
    private void sendEmail(File fileName) {
         // Builds an email intent whose subject is the localized export subject with the user's
         // name filled in, attaches the PDF and shows a chooser titled "Email:".
         Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
         emailIntent.setType("message/rfc822");
         
      /* -- desc: If Name is Guest then would change the subject of email*/
         
       if (Constants.FIRST_NAME ==null && Constants.LAST_NAME ==null) {
    	   // Both names null: a guest gets the combined "[FirstName] [LastName]" placeholder
    	   // replaced by "Guest", while any other user gets the subject string unchanged with its
    	   // placeholders left in.
    	   String      temp = getResources().getString(R.string.DataExport_Subject);
           if(Constants.IS_GUEST) {
         	 temp = temp.replace("[FirstName] [LastName]","Guest");
         	 emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, temp);
         } else {
        	 emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.DataExport_Subject));
         }
        } else {
        	// At least one name is set; both names being empty only counts as a guest when
        	// IS_GUEST is also true.
        	String      temp = getResources().getString(R.string.DataExport_Subject);
        	if ("".equals(Constants.FIRST_NAME) && "".equals(Constants.LAST_NAME) && Constants.IS_GUEST ) {
        		temp = temp.replace("[FirstName] [LastName]","Guest");
        		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, temp);
        	} else {
        		   // Each placeholder is replaced on its own, and a null name becomes an empty
        		   // string. For example, a set first name and a null last name yield the first
        		   // name followed by a trailing space.
        		   temp = temp.replace("[FirstName]",Constants.FIRST_NAME == null ? "" : Constants.FIRST_NAME);
        		   temp = temp.replace("[LastName]",Constants.LAST_NAME == null ? "" : Constants.LAST_NAME);
        	}
        	 emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, temp);
        }
 
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, "Sent from my android");
    	// The attachment URI comes from App.getUri rather than Uri.fromFile, as openPDF uses.
    	Uri uri = App.getUri(this, fileName);
        emailIntent.putExtra(android.content.Intent.EXTRA_STREAM,
        		uri);               
        startActivity(Intent.createChooser(emailIntent, "Email:"));
    }

    /**
     * Add user details into PDF file
     * @param document
     */
    private void addUserDetails(Document document) {
         // Adds the export title, the personal-info heading and one line each for gender, first
         // name, last name, birthday and height, all in a single paragraph added to the document
         // at the end.
         paragraph = new Paragraph();
         paragraph.add(new Paragraph(getResources().getString(R.string.export_details), titleFont));
         addEmptyLine(paragraph, 1);
         paragraph.add(new Paragraph(getResources().getString(R.string.DataExport_PDF_PersonalInfoHeader), titleFont));
         addEmptyLine(paragraph, 1);
        
        String gender = "";
        // A gender value of 1 prints the male label; every other value, including 0, prints the
        // female label.
        if (Constants.Gender == 1) {
        	gender = getResources().getString(R.string.PersonalInfo_Segment_Male);
        } else {
        	gender = getResources().getString(R.string.PersonalInfo_Segment_Female);
        }
        
        // The stored birth date is parsed with the ISO-like pattern yyyy-MM-dd'T'HH:mm:ss. Only
        // after a successful parse is the shared formatter switched to the display pattern
        // Constants.DATE_FORMAT.
        dateFormat   = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
    	Date          date  = null;
        try {
        	// If parsing fails, date stays null and the birthday line shows an empty value.
        	date         = dateFormat.parse(Constants.DOB);
        	dateFormat   = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
            
        } catch (ParseException e) {
            Log.e(TAG, "addUserDetails()", e);
            log.error("addUserDetails() - ",e);
        }
        
        paragraph.add(new Paragraph(getResources().getString(R.string.DataExport_PDF_Gender) + " : " + gender,contentFont));
        
        if(Constants.FIRST_NAME !=null) {
         paragraph.add(new Paragraph(getResources().getString(R.string.DataExport_PDF_FirstName) + " : " + Constants.FIRST_NAME, contentFont));
        } else {
        	paragraph.add(new Paragraph(getResources().getString(R.string.DataExport_PDF_FirstName) + " : " , contentFont));
        }
        
        if (Constants.LAST_NAME !=null) {
         paragraph.add(new Paragraph(getResources().getString(R.string.DataExport_PDF_LastName) + " : " + Constants.LAST_NAME,contentFont));
        } else {
        	paragraph.add(new Paragraph(getResources().getString(R.string.DataExport_PDF_LastName) + " : " ,contentFont));
        }
        
        // The formatter used here is the DATE_FORMAT one set after a successful parse; when date
        // is null it is not used.
        paragraph.add(new Paragraph(getResources().getString(R.string.DataExport_PDF_Birthday) + " : " + (date != null ? dateFormat.format(date) : ""),contentFont));
        
        // Imperial height is shown as feet' inches'' and every other format as centimetres. These
        // lines are added without a font, so the PDF library's default font applies.
        if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
        	paragraph.add(new Paragraph(getResources().getString(R.string.PersonalInfo_Lbl_Height) + " : " + Constants.HeightFeet + "' " + Constants.HeightInch + "''"));
        } else {
        	paragraph.add(new Paragraph(getResources().getString(R.string.PersonalInfo_Lbl_Height) + " : " + Constants.HeightCM + " cm"));
        }
        try {
        	document.add(paragraph);
        } catch (Exception e) {
        	Log.e(TAG, "addUserDetails()", e);
            log.error("addUserDetails() - ",e);
        }
    }
    
    /**
     * Add empty lines into PDF
     * @param paragraph
     * @param number
     */
    private void addEmptyLine(Paragraph paragraph, int number) {
        for (int i = 0; i < number; i++) {
             paragraph.add(new Paragraph(" "));
        }
    }
    
    /**
     * Add Scale details into PDF
     * @param document
     */
    private void addScaleDetails(Document document) {
    	   // The heading is written even when there are no scale readings, so an empty section
    	   // still appears in the report with its title.
    	   paragraph = new Paragraph();
      	   addEmptyLine(paragraph, 2);
      	   paragraph.add(new Paragraph(getResources().getString(R.string.DataExport_PDF_ScaleHeader), titleFont));
      	   addEmptyLine(paragraph,1 );
      	   
      	   try {
      		   document.add(paragraph);
      	   } catch (Exception e) {
           	Log.e(TAG, "addScaleDetails()", e);
               log.error("addScaleDetails() - ",e);
          	}
      	   
    	   // The table is added only when the helper returns a non-empty list; a null or empty
    	   // list leaves just the heading.
    	   if(mMoreDataHelper != null) {
    		   ArrayList<ScaleMeasurement> scaleMeasurementsList = mMoreDataHelper.getScaleMeasurementList();
    		  
    		   if (scaleMeasurementsList !=null && scaleMeasurementsList.size() > 0 ) {
   	    		// Create a PDF table
    			     float[]      columnWidths = new float[]{2.3f, 2.05f, 1.25f, 1.6f, 3.0f, 3.25f, 3.1f, 3.65f};
	    	         // The widths are relative weights for the eight columns: date, time, weight,
	    	         // BMI, body fat, water, muscle and bone mass. Each row must therefore add
	    	         // exactly eight cells to stay aligned.
	    	         PdfPTable scaleTable = new PdfPTable( columnWidths );
	    	         scaleTable.setWidthPercentage(100);
	    	         scaleTable.setHorizontalAlignment(Element.ALIGN_LEFT);

	    	         scaleTable.addCell(addPDFCell(getResources().getString(R.string.DataExport_PDF_Date),1,1));
		    		 scaleTable.addCell(addPDFCell(getResources().getString(R.string.DataExport_PDF_Time),1,1));
		    		 // The weight header shows kg for METRIC and lb for IMPERIAL; the row loop
		    		 // below picks the matching weight and bone-mass getters on the same
		    		 // condition.
		    		 if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
		    		 scaleTable.addCell(addPDFCell(getResources().getString(R.string.Unit_Kg), 2, 1));
		    		 } else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
		    		 scaleTable.addCell(addPDFCell(getResources().getString(R.string.Unit_lb), 2, 1));
		    		 }
		    		 scaleTable.addCell(addPDFCell(getResources().getString(R.string.DataExport_PDF_Scale_BMI),2,1));
		    		 scaleTable.addCell(addPDFCell(getResources().getString(R.string.DataExport_PDF_Scale_BF),2,1));
		    		 scaleTable.addCell(addPDFCell(getResources().getString(R.string.DataExport_PDF_Scale_Water),2,1));
		    		 scaleTable.addCell(addPDFCell(getResources().getString(R.string.DataExport_PDF_Scale_Muscle),2,1));
		    		 scaleTable.addCell(addPDFCell(getResources().getString(R.string.DataExport_PDF_Scale_Bonemass),2,1));
		    		 // Marking the first row as a header makes the PDF table repeat it at the top
		    		 // of every page the table spans.
		    		 scaleTable.setHeaderRows(1);
		    	     String           temp = "";
		    	     for (ScaleMeasurement scaleMeasurement : scaleMeasurementsList) {
		    	    	temp = scaleMeasurement.getMeasurementDate();
		    	    	// Flag 1 formats the date part and flag 0 the time part; see getDateTime.
		    	    	scaleTable.addCell(addPDFCell(getDateTime(temp,1), 1, 0));
		    	    	temp = scaleMeasurement.getMeasurementTime();
		    	    	scaleTable.addCell(addPDFCell(getDateTime(temp,0), 1, 0));
		    	    	 if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {
		    	    		scaleTable.addCell(addPDFCell(decimalFormat.format(scaleMeasurement.getWeightPound()),  2, 0)); 
		    	    	 } else if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
		    	    		scaleTable.addCell(addPDFCell(decimalFormat.format(scaleMeasurement.getWeightKg()),  2, 0)); 
		    	    	 }
		    	    	// "% ,.1f" uses the default locale, adds grouping separators, keeps one
		    	    	// decimal and puts a leading space before positive numbers. For example,
		    	    	// 23.46 becomes " 23.5", and addPDFCell trims that to "23.5".
		    	    	scaleTable.addCell(addPDFCell(String.format(Locale.getDefault(), "% ,.1f", scaleMeasurement.getBMI()),    2, 0));
		    	    	// The shared DecimalFormat "0.0" gives one decimal with at least one
		    	    	// integer digit, so 72.46 prints as "72.5".
		    	    	scaleTable.addCell(addPDFCell(decimalFormat.format(scaleMeasurement.getBodyFatPct()),2, 0));
		    	    	scaleTable.addCell(addPDFCell(decimalFormat.format(scaleMeasurement.getWaterPct()),   2, 0));
		    	    	scaleTable.addCell(addPDFCell(decimalFormat.format(scaleMeasurement.getMusclePct()),  2, 0));
		    	    	 if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)){
		    	    		scaleTable.addCell(addPDFCell(decimalFormat.format(scaleMeasurement.getBoneMassPound()),2, 0));
		    	    	 } else if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
		    	    		scaleTable.addCell(addPDFCell(decimalFormat.format(scaleMeasurement.getBoneMassKg()),2, 0)); 
		    	    	 }
                      }
		    	     try {
		    	    	 document.add(scaleTable);
		    	     } catch (Exception e) {
	    	        	Log.e(TAG, "addScaleDetails()", e);
                        log.error("addScaleDetails() - ",e);
	    	    	}
    		   }
    	   }
    	   
    }
    
    /**
     * Add Blood pressure details into PDF
     * @param document
     */
    private void addBloodPressureDetails(Document document) {
    	    paragraph = new Paragraph();
    	    addEmptyLine(paragraph, 2);
    	    paragraph.add(new Paragraph(getResources().getString(R.string.DataExport_PDF_BPHeader),titleFont));
    	    addEmptyLine(paragraph, 1);
    	    	try {
    	    		document.add(paragraph);
    	    	} catch (Exception e) {
    	    	 	Log.e(TAG, "addBloodPressureDetails()", e);
    	    	    log.error("addBloodPressureDetails() - ",e);
    	    	}
    	    // Like the scale section, the blood pressure table is built only for a non-empty list
    	    // and has seven columns.
    	    if(mMoreDataHelper != null) {
    	        	ArrayList<BPMeasurements>             bpMeasurementsList = mMoreDataHelper.getBloodPressureMeasurementList();
    	        	if(bpMeasurementsList !=null && bpMeasurementsList.size() > 0) {
    	        		// These weights cover date, time, systolic, diastolic, pulse, the MAD
    	        		// value and a wide heart-rhythm column.
    	        		float[]  columnWidths = new float[]{2.3f, 2.05f, 1.1f, 1.1f, 2.3f, 2.5f, 5.0f};
    	                PdfPTable bpTable = new PdfPTable( columnWidths );
    	                bpTable.setWidthPercentage(100);
    	                bpTable.setHorizontalAlignment(Element.ALIGN_LEFT);
    	                bpTable.addCell(addPDFCell(getResources().getString(R.string.DataExport_PDF_Date),1,1));
    	        		bpTable.addCell(addPDFCell(getResources().getString(R.string.DataExport_PDF_Time),1,1));
    	        		bpTable.addCell(addPDFCell(getResources().getString(R.string.DataExport_PDF_BPSystolic),2,1));
    	        		bpTable.addCell(addPDFCell(getResources().getString(R.string.DataExport_PDF_BPDiastolic),2,1));
    	        		bpTable.addCell(addPDFCell(getResources().getString(R.string.DataExport_PDF_BPPulse),2,1));
    	        		bpTable.addCell(addPDFCell(getResources().getString(R.string.DataExport_PDF_BPMAD),2,1));
    	        		// Alignment 0 centres the heart-rhythm header above the centred image
    	        		// cells in its column.
    	        		bpTable.addCell(addPDFCell(getResources().getString(R.string.DataExport_PDF_BPHeartRhythm),0,1));
    	        		bpTable.setHeaderRows(1);
    	        	    String           temp = "";
			    	    for (BPMeasurements bpMeasurements : bpMeasurementsList) {
			    	    	temp = bpMeasurements.getMeasurementDate();
			    	    	bpTable.addCell(addPDFCell(getDateTime(temp,1), 1, 0));
			    	    	temp = bpMeasurements.getMeasurementTime();
			    	    	bpTable.addCell(addPDFCell(getDateTime(temp,0), 1, 0));
			    	    	bpTable.addCell(addPDFCell(String.valueOf(bpMeasurements.getSystolic()),  2, 0));
			    	    	bpTable.addCell(addPDFCell(String.valueOf(bpMeasurements.getDiastolic()),  2, 0));
			    	    	bpTable.addCell(addPDFCell(String.valueOf(bpMeasurements.getPulse()),   2, 0));
			    	    	bpTable.addCell(addPDFCell(String.valueOf(bpMeasurements.getMAD()),  2, 0));
			    	    	
			    	    	// The heart-rhythm value is a string parsed as an int. Only a value of
			    	    	// 1 gets the heart-rhythm image cell; any other number gets an empty
			    	    	// centred cell, so the row still has seven cells.
			    	    	if(Integer.parseInt(bpMeasurements.getHeartRhythm()) == 1) {
			    	    		bpTable.addCell(getPDFHeartRhythmImageCell());
			    	    	} else {
			    	    		bpTable.addCell(addPDFCell("",0,0));
			    	    	}
			    	    }
			    	    try {
			    	    	document.add(bpTable);
			    	    } catch (Exception e) {
			    	    	Log.e(TAG, "addBloodPressureDetails()", e);
			    	    	log.error("addBloodPressureDetails() - ",e);
			    	    }
    	        	}
    	     }
    }
    
    /**
     * Add Glucose measurement into PDF
     * @param document
     */
    private void addBloodGlucoseDetails(Document document) {
    	paragraph = new Paragraph();
    	addEmptyLine(paragraph, 2);
    	paragraph.add(new Paragraph(getResources().getString(R.string.DataExport_PDF_GlucoseHeader),titleFont));
    	addEmptyLine(paragraph, 1);
    	try {
    		document.add(paragraph);
    	} catch (Exception e) {
         	 Log.e(TAG, "addBloodGlucoseDetails()", e);
    		 log.error("addBloodGlucoseDetails() - ",e);
    	}
    	// The glucose table has four columns: date, time, sugar level and marker.
    	if (mMoreDataHelper !=null) {
    		ArrayList<GlucoseMeasurements>  glucoseMeasurementList =   mMoreDataHelper.getGlucoseMeasurementList();
    		if (glucoseMeasurementList != null && glucoseMeasurementList.size() > 0) {
    			float[]  columnWidths = new float[]{4.0f, 4.0f, 3.0f, 3.0f};
                PdfPTable glucoseTable = new PdfPTable( columnWidths );
                glucoseTable.setWidthPercentage(100);
                glucoseTable.setHorizontalAlignment(Element.ALIGN_LEFT);
                glucoseTable.addCell(addPDFCell(getResources().getString(R.string.DataExport_PDF_Date),1,1));
                glucoseTable.addCell(addPDFCell(getResources().getString(R.string.DataExport_PDF_Time),1,1));
                // DisplayUnit is compared ignoring case with "mg_dL"; any other value, including
                // mmol settings, selects the mmol header. The row loop applies the same test to
                // choose between the mg/dL and mmol/L readings.
                if(Constants.DisplayUnit.equalsIgnoreCase("mg_dL")) {
                 glucoseTable.addCell(addPDFCell(getResources().getString(R.string.value_mgdl),2,1));
                } else {
                	glucoseTable.addCell(addPDFCell(getResources().getString(R.string.value_mmol),2,1));
                }
                glucoseTable.addCell(addPDFCell(getResources().getString(R.string.DataExport_PDF_GlucoseMarker),0,1));
                glucoseTable.setHeaderRows(1);
                String      temp = "";
                for (GlucoseMeasurements glucoseMeasurements : glucoseMeasurementList ) {
                	temp = glucoseMeasurements.getMeasurementDate();
                	glucoseTable.addCell(addPDFCell(getDateTime(temp,1), 1, 0));
                	temp = glucoseMeasurements.getMeasurementTime();
                	glucoseTable.addCell(addPDFCell(getDateTime(temp,0), 1, 0));
                	if(Constants.DisplayUnit.equalsIgnoreCase("mg_dL")) {
                       // Utilities.getLocalizedTextForGlucoseSugarLevel turns the raw reading and
                       // the unit into the displayed text.
                       temp = Utilities.getLocalizedTextForGlucoseSugarLevel(this, glucoseMeasurements.getSugarLevelMgDL(), Constants.DisplayUnit);
                       glucoseTable.addCell(addPDFCell(temp,   2, 0));
                	} else {
                		temp = Utilities.getLocalizedTextForGlucoseSugarLevel(this, glucoseMeasurements.getSugarLevelMMOLL(), Constants.DisplayUnit);
                      glucoseTable.addCell(addPDFCell(temp,   2, 0));
                	}
                    // Markings 1, 2 and 3 become image cells; any other value becomes a blank
                    // centred cell. This keeps addPDFImageCell from receiving a value it has no
                    // drawable for.
                    int value = glucoseMeasurements.getMarking();
                	if(value == 1 || value == 2 || value == 3) {
                		glucoseTable.addCell(addPDFImageCell(value));
                	} else {
                		glucoseTable.addCell(addPDFCell(" ", 0, 0));
                	}
                }
                 try {
                	 document.add(glucoseTable);
                 } catch (Exception e) {
                	 Log.e(TAG, "addBloodGlucoseDetails()", e);
                	 log.error("addBloodGlucoseDetails() - ",e);
                 }
    		}
    	}
    }
    
    /**
     * Add Activity Sensor details into PDF
     * @param document
     */
    private void addActivitySensorDetails(Document document) {
		paragraph = new Paragraph();
		addEmptyLine(paragraph, 2);
		paragraph.add(new Paragraph(getString(R.string.DataExport_PDF_ActivitySensorHeader),titleFont));
		addEmptyLine(paragraph, 1);
		
		try {
	    	document.add(paragraph);
	    } catch (Exception e) {
	    	 Log.e(TAG, "addActivitySensorDetails()", e);
	    	 log.error("addActivitySensorDetails() - ",e);
	    }
		
		// Activity rows come from the sensor helper for Constants.USER_ID, one row per stored
		// measurement, in five equal-width columns.
		if (mActivitySensorDataHelper != null) {

			ArrayList<ASMeasurement> asMeasurementsList = mActivitySensorDataHelper.selectAllASMeasurementsByUserId(Constants.USER_ID);
             if (asMeasurementsList !=null && asMeasurementsList.size() > 0) {
             String    distanceUnit = "";
             double    value = 0;
             float[]  columnWidths = new float[]{3.0f, 3.0f, 3.0f, 3.0f, 3.0f};
             PdfPTable activityTable = new PdfPTable( columnWidths );
             activityTable.setWidthPercentage(100);
             activityTable.setHorizontalAlignment(Element.ALIGN_LEFT);
             // The distance unit label goes into the distance header; the row loop picks
             // kilometres or miles on the same METRIC test, so any non-metric format counts as
             // miles.
             if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
     				distanceUnit = getResources().getString(R.string.lbl_Route_km);
     			} else {
     				distanceUnit = getResources().getString(R.string.lbl_Route_mile);
     		 }
             activityTable.addCell(addPDFCell(getResources().getString(R.string.DataExport_PDF_Date),1,1));
             activityTable.addCell(addPDFCell(getResources().getString(R.string.DataExport_PDF_TotalStep),2,1));
             activityTable.addCell(addPDFCell(getResources().getString(R.string.DataExport_PDF_TotalDistance) + " (" + distanceUnit + ")",2,1));
             activityTable.addCell(addPDFCell(getResources().getString(R.string.DataExport_PDF_Duration),1,1));
             activityTable.addCell(addPDFCell(getResources().getString(R.string.DataExport_PDF_Target),2,1));
             activityTable.setHeaderRows(1);
             String     temp = "";
             int        targetValue = 0;
             int        goalUnit = 0;
             for (ASMeasurement asMeasurement : asMeasurementsList ) {
            	 temp = asMeasurement.getMeasurementDate();
            	 activityTable.addCell(addPDFCell(getDateTime(temp,1), 1, 0));
            	 temp = String.valueOf(asMeasurement.getTotalSteps());
            	 activityTable.addCell(addPDFCell(temp, 2, 0));
            	 if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
            		 value = asMeasurement.getTotalDistanceKm();
     			} else {
     				value = asMeasurement.getTotalDistanceMiles();
     		     }
             	// Distances use two decimals with grouping in the default locale, for example
             	// 12345.678 printing as "12,345.68".
             	activityTable.addCell(addPDFCell(String.format("%,.2f", value), 2, 0));
             	// The stored total duration is divided by 60, turned into a string and parsed back
             	// to an int for convertMinutesIntoTime. For an integer duration of 3720 this
             	// passes 62.
             	activityTable.addCell(addPDFCell(Utilities.convertMinutesIntoTime(Integer.parseInt(String.valueOf((asMeasurement.getTotalDuration() / 60))),true), 1, 0));
             	goalUnit = asMeasurement.getGoalUnit();
             	// The target column shows progress against the goal: step goals compare total
             	// steps with getGoal, and every other goal unit compares daily calorie consumption
             	// with getCalorieGoal. A goal of zero or less yields 0 rather than dividing by it.
             	if (goalUnit == Enumeration.GoalUnit.Steps.getValue()) {
             		if(asMeasurement.getGoal() > 0) {
             			// Integer arithmetic truncates: 7500 steps against a 10000 goal gives
             			// 7500*100/10000 = 75, and 9999 against 10000 gives 99.
             			targetValue = asMeasurement.getTotalSteps()*100/asMeasurement.getGoal();
             		} else {
             			targetValue = 0;
             		}
             	} else {
             		if (asMeasurement.getCalorieGoal() > 0) {
             		// The product is computed in double and truncated by the int cast; a
             		// consumption of 0.5 against a calorie goal of 1000 gives 0.5*100*1000/1000 =
             		// 50.
             		targetValue = (int) (asMeasurement.getDailyCalConsumption()*100.0*1000.0/asMeasurement.getCalorieGoal());
             		} else {
             			targetValue = 0;
             		}
             	}
             	// Values under 10 are zero-padded to two digits: 0 prints as "00 %", 5 as "05 %"
             	// and 75 as "75 %". Values over 100 are printed as they are.
             	if (targetValue ==0) {
             		temp = "00" + " %";
             	} else if (targetValue <10){
             		temp = "0" + targetValue + " %";
             	} else {
             		temp = targetValue +" %";
             	}
             	activityTable.addCell(addPDFCell(temp, 2, 0));
            } 
            try {
            	document.add(activityTable);
            } catch (Exception e) {
            	Log.e(TAG, "addActivitySensorDetails()", e);
            	log.error("addActivitySensorDetails() - ",e);
            }
		 }
		}
	}
    
    /**
     * Adds the pulse oximetry heading and an eight-column table: date, start time, end time,
     * duration, minimum, maximum and average SpO2, and average pulse.
     */
    public void addPoMeasurementDetails(Document document) {
        paragraph = new Paragraph();
        addEmptyLine(paragraph, 2);
        paragraph.add(new Paragraph(getResources().getString(R.string.DataExport_PDF_PulseHeader),titleFont));
        addEmptyLine(paragraph, 1);
        try {
        	document.add(paragraph);
        } catch (Exception e) {
        	 Log.e(TAG, "addSleepMasterDetails()", e);
        	 log.error("addSleepMasterDetails() - ",e);
        }
        // The rows come from pulseDataHelper for Constants.USER_ID; the table is built only when
        // that list is non-empty.
        if (mSleepDataHelper != null) {
        	ArrayList<POMeasurements> pulseMeasurementsList = pulseDataHelper
                    .SelectPOMeasurementsByUserId(Constants.USER_ID);
        	
        	if (pulseMeasurementsList !=null && pulseMeasurementsList.size() > 0) {
        		float[]  columnWidths = new float[]{2.0f, 2.0f, 2.0f, 2.0f, 2.0f, 2.0f, 2.0f, 2.0f};
                PdfPTable pulseTable = new PdfPTable( columnWidths );
                pulseTable.setWidthPercentage(100);
                pulseTable.setHorizontalAlignment(Element.ALIGN_LEFT);
                pulseTable.addCell(addPDFCell(getResources().getString(R.string.DataExport_PDF_Date),1,1));
                pulseTable.addCell(addPDFCell(getResources().getString(R.string.DataExport_PDF_StartTime),1,1));
                pulseTable.addCell(addPDFCell(getResources().getString(R.string.DataExport_PDF_EndTime),1,1));
                pulseTable.addCell(addPDFCell(getResources().getString(R.string.DataExport_PDF_Duration),1,1));
                pulseTable.addCell(addPDFCell(getResources().getString(R.string.DataExport_PDF_SPOMIN),1,1));
                pulseTable.addCell(addPDFCell(getResources().getString(R.string.DataExport_PDF_SPOMAX),1,1));
                pulseTable.addCell(addPDFCell(getResources().getString(R.string.DataExport_PDF_SPOAVG),1,1));
                pulseTable.addCell(addPDFCell(getResources().getString(R.string.DataExport_PDF_PULSEAVG),1,1));
                pulseTable.setHeaderRows(1);

                 String       temp = "";
                 for (POMeasurements pulseMeasurements : pulseMeasurementsList ) {
                	 // Each date and time value is passed through getDateTime and the result is
                	 // passed through getDateTime again before it goes into the cell.
                	 temp = getDateTime(pulseMeasurements.getCreatedDate(),1);
                	 pulseTable.addCell(addPDFCell(getDateTime(temp,1), 1, 0));
                	 temp = getDateTime(pulseMeasurements.getStartTime(),0);
                	 pulseTable.addCell(addPDFCell(getDateTime(temp,0), 1, 0));
                	 temp = getDateTime(pulseMeasurements.getEndTime(),0);
                	 pulseTable.addCell(addPDFCell(getDateTime(temp,0), 1, 0));
                	 // The duration goes straight to convertMinutesIntoTime, unlike the activity
                	 // section, which divides by 60 first.
                	 temp = Utilities.convertMinutesIntoTime(pulseMeasurements.getDuration(), true);
                	 pulseTable.addCell(addPDFCell(temp, 1, 0));
                	
                	 pulseTable.addCell(addPDFCell(String.valueOf(pulseMeasurements.getSPO2MinVal()), 2, 0));
                	 pulseTable.addCell(addPDFCell(String.valueOf(pulseMeasurements.getSPO2MaxVal()), 2, 0));
                	 pulseTable.addCell(addPDFCell(String.valueOf(pulseMeasurements.getSPO2AvgVal()), 2, 0));
                	 pulseTable.addCell(addPDFCell(String.valueOf(pulseMeasurements.getPulseAvgVal()), 2, 0));
                 }
                  try {
                	  document.add(pulseTable);
                  } catch (Exception e) {
                	  Log.e(TAG, "addSleepMasterDetails()", e);
                	  log.error("addSleepMasterDetails() - ",e);
                  }
        	}
        }         
    }

    /**
     * Formats the given date at midnight as "yyyy-MM-dd HH:mm:ss", so the result always ends in
     * 00:00:00. Milliseconds are not reset, but the pattern does not show them.
     */
    public String stringFromDate(Date measurementDate) {
     String         strDate = "";
     try {
        	Calendar cal = Calendar.getInstance();
            cal.setTime(measurementDate);
            cal.set(Calendar.HOUR_OF_DAY, 0);
            cal.set(Calendar.MINUTE, 0);
            cal.set(Calendar.SECOND, 0);

            Date date =cal.getTime();
        	SimpleDateFormat    dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		    strDate = dateFormat.format(date);
        } catch (Exception e) {
        	// Any exception, for example from a null date in setTime, is printed and the method
        	// returns the empty string.
        	e.printStackTrace();
        }
        return strDate;
    }
    
    /**
     * Formats the full timestamp as "yyyy-MM-dd HH:mm:ss" with nothing zeroed; the Calendar round
     * trip leaves the instant as it was, and any exception again yields "".
     */
    public String stringFromTime(Date measurementDate) {
     String          strDate = "";
   try {
        	Calendar cal = Calendar.getInstance();
            cal.setTime(measurementDate);

            Date date =cal.getTime();
        	SimpleDateFormat    dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		    strDate = dateFormat.format(date);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        return strDate;
    }
    
    /**
     * Adds the sleep heading and, for a non-empty list from the sleep helper, a six-column table
     * of date, total sleep, awake, light sleep, deep sleep and goal.
     */
    private void addSleepMasterDetails(Document document) {
        paragraph = new Paragraph();
        addEmptyLine(paragraph, 2);
        paragraph.add(new Paragraph(getResources().getString(R.string.DataExport_PDF_SleepHeader),titleFont));
        addEmptyLine(paragraph, 1);
        try {
        	document.add(paragraph);
        } catch (Exception e) {
        	 Log.e(TAG, "addSleepMasterDetails()", e);
        	 log.error("addSleepMasterDetails() - ",e);
        }
        if (mSleepDataHelper != null) {
        	ArrayList<SleepMeasurements> sleepMeasurementsList = mSleepDataHelper.selectSleepMeasurementsByUserId(Constants.USER_ID);
        	
        	if (sleepMeasurementsList !=null && sleepMeasurementsList.size() > 0) {
        		float[]  columnWidths = new float[]{2.0f, 2.0f, 2.0f, 2.0f, 2.0f, 2.0f};
                PdfPTable sleepTable = new PdfPTable( columnWidths );
                sleepTable.setWidthPercentage(100);
                sleepTable.setHorizontalAlignment(Element.ALIGN_LEFT);
                sleepTable.addCell(addPDFCell(getResources().getString(R.string.DataExport_PDF_Date),1,1));
                sleepTable.addCell(addPDFCell(getResources().getString(R.string.DataExport_PDF_TotalSleep),1,1));
                sleepTable.addCell(addPDFCell(getResources().getString(R.string.DataExport_PDF_Awake),1,1));
                sleepTable.addCell(addPDFCell(getResources().getString(R.string.DataExport_PDF_Light_Sleep),1,1));
                sleepTable.addCell(addPDFCell(getResources().getString(R.string.DataExport_PDF_Deep_Sleep),1,1));
                sleepTable.addCell(addPDFCell(getResources().getString(R.string.DataExport_PDF_Target),1,1));
                sleepTable.setHeaderRows(1);

                 String       temp = "";
                 for (SleepMeasurements sleepMeasurements : sleepMeasurementsList ) {
                	 temp = sleepMeasurements.getDate();
                	 sleepTable.addCell(addPDFCell(getDateTime(temp,1), 1, 0));
                	 // Every sleep figure is passed to convertMinutesIntoTime with the same flag
                	 // as the other sections, so each column shows a formatted duration rather
                	 // than a raw number.
                	 temp = Utilities.convertMinutesIntoTime(sleepMeasurements.getTotalSleep(),true);
                	 sleepTable.addCell(addPDFCell(temp, 1, 0));
                	 temp = Utilities.convertMinutesIntoTime(sleepMeasurements.getAwake(),true);
                	 sleepTable.addCell(addPDFCell(temp, 1, 0));
                	 temp = Utilities.convertMinutesIntoTime(sleepMeasurements.getLightSleep(),true);
                	 sleepTable.addCell(addPDFCell(temp, 1, 0));
                	 temp = Utilities.convertMinutesIntoTime(sleepMeasurements.getDeepSleep(),true);
                	 sleepTable.addCell(addPDFCell(temp, 1, 0));
                	 temp = Utilities.convertMinutesIntoTime(sleepMeasurements.getGoalSleep(),true);
                	 sleepTable.addCell(addPDFCell(temp, 1, 0));
                 }
                  try {
                	  document.add(sleepTable);
                  } catch (Exception e) {
                	  Log.e(TAG, "addSleepMasterDetails()", e);
                	  log.error("addSleepMasterDetails() - ",e);
                  }
        	}
        }   
    }
    
    /**
     * Reformats a stored value for display. Flag 1 reads a yyyy-MM-dd date and writes it in
     * Constants.DATE_FORMAT; any other flag reads "yyyy-MM-dd HH:mm:ss" and writes only the time.
     * If parsing fails, the error is logged and the input is returned unchanged, so the cell shows
     * the raw text.
     */
    private String getDateTime(String measureDetail, int dateTimeflag) {
    	if (dateTimeflag == 1) {
    	    dateFormat  = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
    	    try {
    	    	measureDate = dateFormat.parse(measureDetail);
         	    // The parsed date is kept in the shared measureDate field, and dateFormat is left
         	    // holding the display pattern once this branch ends.
         	    dateFormat  = new SimpleDateFormat(Constants.DATE_FORMAT,Locale.getDefault());
         	    measureDetail = dateFormat.format(measureDate);
         	 } catch (ParseException e) {
                Log.e(TAG, "getDateTime()", e);
                log.error("getDateTime() - ",e);
      	     }
    		
    	} else {
    	 dateFormat  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.getDefault());
       	 try {
       		measureDate = dateFormat.parse(measureDetail);
       		// A TIME_FORMAT starting with "24" gives 24-hour output. A time part of 14:05:00
       		// prints as "14:05" in that case, and in an English locale as "02:05 PM" otherwise.
       		if(Constants.TIME_FORMAT.startsWith("24")) {
       		  dateFormat  = new SimpleDateFormat("HH:mm",Locale.getDefault());
       		} else {
       		  dateFormat  = new SimpleDateFormat("hh:mm a",Locale.getDefault());
       		}
       		measureDetail = dateFormat.format(measureDate);
       	 } catch (ParseException e) {
               Log.e(TAG, "getDateTime()", e);
               log.error("getDateTime() - ",e);
       	 }
    	}
    	return measureDetail;
    }
    
    /**
     * Create a table cell
     * @param cellValue
     * @param alignValue 0 = center, 1 = left, 2 = right
     * @param fontFlag 1 = header font, otherwise content font
     */
    private PdfPCell addPDFCell(String cellValue, int alignValue, int fontFlag) {
    	// Alignment 0 centres, 1 left-aligns and 2 right-aligns; any other value keeps the cell's
    	// default alignment. fontFlag 1 selects the bold header font and anything else the content
    	// font. The text is trimmed first, which removes the leading space the BMI format adds.
    	tableCell = null;
    	
    	if (fontFlag ==1) {
    	 tableCell  = new PdfPCell(new Phrase(cellValue.trim(), tableHeaderFont));
    	} else {
       	 tableCell  = new PdfPCell(new Phrase(cellValue.trim(), contentFont));	
    	}
    	if (alignValue == 0) {
    		tableCell.setHorizontalAlignment(Element.ALIGN_CENTER);
    	} else if (alignValue == 1) {
    		tableCell.setHorizontalAlignment(Element.ALIGN_LEFT);
    	} else if (alignValue == 2) {
    		tableCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
    	}
    	// Bottom padding of 6 points and middle vertical alignment give text cells a consistent
    	// look next to the fixed-height image cells.
    	tableCell.setPaddingBottom(6);
    	tableCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
    	return tableCell;
    }
    
    /**
     * Builds a centred table cell holding the heart-rhythm icon. The icon drawable is converted to
     * PNG bytes that the PDF library can load as an Image, then scaled to 21 by 14 points.
     */
    private PdfPCell getPDFHeartRhythmImageCell () {
    	imageDrawable = null;
    	image = null;
    	bitmap = null;
    	stream = null;
    	bitmapByteData = null;
    	imageDrawable  = getResources().getDrawable(R.drawable.heart_rhythm_disorder_black);
        bitmap         = ((BitmapDrawable) imageDrawable).getBitmap();
        stream         = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 does not change the output; the bytes
        // are only a carrier from the Android bitmap to the PDF Image.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        bitmapByteData = stream.toByteArray();
        
        try {
        	image = Image.getInstance(bitmapByteData);
        	// The icon is drawn at 21 by 14 points whatever the bitmap's pixel size.
        	image.scaleAbsolute(21,14);
        } catch (BadElementException e) {
            Log.e(TAG, "getPDFHeartRhythmImageCell()", e);
            log.error("getPDFHeartRhythmImageCell() - ",e);
        } catch (MalformedURLException e) {
        	 Log.e(TAG, "getPDFHeartRhythmImageCell()", e);
        	 log.error("getPDFHeartRhythmImageCell() - ",e);
        } catch (IOException e) {
        	  Log.e(TAG, "getPDFHeartRhythmImageCell()", e);
        	  log.error("getPDFHeartRhythmImageCell() - ",e);
        }
        
        tableCell = null;
        // Passing false keeps the image at its scaled size instead of stretching it to the cell;
        // the fixed height of 23 points holds the icon.
        tableCell = new PdfPCell(image, false);
        tableCell.setFixedHeight(23);
        tableCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        tableCell.setHorizontalAlignment(Element.ALIGN_CENTER);
    	return tableCell;
    }
    
    /**
     * Builds a centred 17 by 17 point image cell for a glucose marking. The three drawables map to
     * marking values 1, 2 and 3, and the only caller passes no other value.
     */
    private PdfPCell addPDFImageCell (int value) {
    	imageDrawable = null;
    	image = null;
    	bitmap = null;
    	stream = null;
    	bitmapByteData = null;
    	// Each marking value picks a different drawable; the rest of the method is the same
    	// drawable-to-PNG-to-Image conversion as the heart-rhythm cell.
    	if (value == 1) {
    		imageDrawable  = getResources().getDrawable(R.drawable.fullapple_black);
    	} else if (value ==2) {
    		imageDrawable  = getResources().getDrawable(R.drawable.halfapple_black);
    	} else if (value ==3) {
    		imageDrawable  = getResources().getDrawable(R.drawable.general_black);
    	}
        bitmap         = ((BitmapDrawable) imageDrawable).getBitmap();
        stream         = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        bitmapByteData = stream.toByteArray();
        
        try {
        	image = Image.getInstance(bitmapByteData);
        	image.scaleAbsolute(17,17);
        } catch (BadElementException e) {
            Log.e(TAG, "addPDFImageCell()", e);
            log.error("addPDFImageCell() - ",e);
        } catch (MalformedURLException e) {
        	 Log.e(TAG, "addPDFImageCell()", e);
        	 log.error("addPDFImageCell() - ",e);
        } catch (IOException e) {
        	  Log.e(TAG, "addPDFImageCell()", e);
        	  log.error("addPDFImageCell() - ",e);
        }
        
        tableCell = null;
        tableCell = new PdfPCell(image, false);
        tableCell.setFixedHeight(23);
        tableCell.setHorizontalAlignment(Element.ALIGN_CENTER);
        tableCell.setVerticalAlignment(Element.ALIGN_MIDDLE);
    	return tableCell;
    }
    
    /* desc: function to show alert*/
    private void showError(String msg){
		// Shows a modal alert with the shared header title, the given message and a single OK
		// button that only dismisses it.
		AlertDialog.Builder    alertDialogBuilder = new AlertDialog.Builder(this);
		alertDialogBuilder.setTitle(R.string.Alert_Header); 
	    alertDialogBuilder.setMessage(msg);
		alertDialogBuilder.setNeutralButton(R.string.Btn_Ok , new DialogInterface.OnClickListener() {
		   public void onClick(DialogInterface dialog, int id) {
			dialog.dismiss();
		   }
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
    
    /**
     * Sets the shared IS_NEW_TASK flag before the activity finishes.
     */
    @Override
    public void finish() {
            Constants.IS_NEW_TASK = true;
            super.finish();
    }
    
    /**
     * Recreates any of the three helpers that are null, so that after a resume the report sections
     * have a helper to read from.
     */
    @Override
    protected void onResume() {
            super.onResume();
            if (mMoreDataHelper == null) {
            	mMoreDataHelper = new MoreDataHelper();
        	}
        	if(mActivitySensorDataHelper == null) {
        		mActivitySensorDataHelper = new ActivitySensorDataHelper(this);
        	}
        	if(mSleepDataHelper == null) {
        		mSleepDataHelper = new SleepDataHelper(this);
        	}
    }
}
