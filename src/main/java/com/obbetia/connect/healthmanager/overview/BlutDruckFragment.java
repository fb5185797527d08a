/*
 * Shows the most recent stored blood pressure reading on a circular gauge, with systolic,
 * diastolic and pulse values, a WHO class label, the reading's date and time, and the connection
 * status of a blood pressure device. onCreateView finds the views, and a one-time layout listener
 * works out the gauge centre once the layout has a size. It then rebuilds the gauge through
 * removeOldIndicators, setInitialData and addImageViews. Event bus handlers, registered in
 * onResume and unregistered in onPause, post their work to the UI thread to rebuild the gauge or
 * update the status row. The static circleX and circleY, the two lists of added indicator views
 * and the global Constants.UPDATE_BLUTDRUCK_GUAGE flag are shared state that decides whether a
 * refresh only rewrites values or rebuilds the gauge.
 */
package com.obbetia.connect.healthmanager.overview;

import static com.obbetia.connect.healthmanager.core.util.Constants.DATE_FORMAT;
import static com.obbetia.connect.healthmanager.core.util.Constants.TIME_FORMAT;
import static com.obbetia.connect.healthmanager.core.util.Constants.multiplicationFactor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.events.BM75DeviceConnected;
import com.obbetia.connect.healthmanager.core.events.BM75DeviceDisconnected;
import com.obbetia.connect.healthmanager.core.events.UpdateBloodPressureGuageEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateGuageHeaderEvent;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.BlutDruckDataHelper;
import com.obbetia.connect.healthmanager.settings.SettingsInfoScreen;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.dalnenor.bleapi.events.BM85DeviceConnected;
import com.dalnenor.bleapi.events.BM85DeviceDisconnected;
import com.dalnenor.bleapi.exceptions.BleNotEnableException;
import com.dalnenor.bleapi.exceptions.BleNotSupportedException;
import com.squareup.otto.Subscribe;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads readings from BlutDruckDataHelper and connection details from the "ConnectionPreferences"
 * SharedPreferences file.
 */
public class BlutDruckFragment extends Fragment{

	private final Logger log = LoggerFactory.getLogger(BlutDruckFragment.class);

	private static final String TAG = BlutDruckFragment.class.getSimpleName();
	
	/**
	 * Grade keys returned by getBloodPressureWhoGrade and matched with equals; the visible label
	 * text comes from string resources, not from these values.
	 */
	private final String NORMAL = "Normal";
	private final String HIGHNORMAL = "HighNormal";
	private final String OPTIMUM = "Optimal";
	private final String GRADE1 = "Grade1";
	private final String GRADE2 = "Grade2";
	private final String GRADE3 = "Grade3";
	/**
	 * Static, so the gauge centre outlives this instance; onGlobalLayout only computes it while it
	 * is still 0 or negative, so later instances reuse the first values unless
	 * reloadGuageForConnectionStatus overwrites them.
	 */
	private static int circleY = 0, circleX = 0;
	private android.widget.RelativeLayout.LayoutParams param=null;
	private RelativeLayout bubble_layout=null;
	private LinearLayout bottom_button_second=null;
	private ImageView highLightedImage = null;
	private TextView lblDate=null, lblTime=null,lblBigBubbleSysValue=null,lblBigBubbleDiaValue=null;
	private ImageView imgBottomButtonFirst = null,imgBottomButtonSecond = null;
	private TextView lblBottonButtonValueFirst=null,lblBottonButtonValueSecond=null, lblHeaderMin, lblHeaderWHO, lblHeaderPuls;
	private TextView lblGraphName,lblDia;
	private View blutDruckFragment=null;
	/**
	 * Segment views and highlighted overlay views added to bubble_layout; removeOldIndicators uses
	 * these lists to remove exactly those views before a rebuild.
	 */
	private ArrayList<ImageView> imageViewArray= new ArrayList<ImageView>();
	private ArrayList<ImageView> hImageViewArray= new ArrayList<ImageView>();
	/**
	 * Each array holds five drawable ids filled by initializeIndicatorImages: slot 0 low or no
	 * value, 1 normal, 2 high, 3 very high, 4 bp normal.
	 */
	private int indicatorImages[] = new int[5];
	private int indicatorImagesHighlighted[] = new int[5];
	private int buttonIndicatorImages[] = new int[5];
	/**
	 * Latest reading loaded by setInitialData; 0 is treated as no stored value.
	 */
	private int sys=0,dia=0, puls = 0;
	private String grade = "";
	private String recordDate = "",recordTime = "";
	private BlutDruckDataHelper blutDruckDataHelper = null;
	private BleApi mBleApi = null;
	private LinearLayout connectionStatusLayout;
	private TextView tvConnectionStatus, tvLastConnectedBP;
	private ImageView imgConnectionIndicator;
    private SharedPreferences sharedPreferences;
    private SimpleDateFormat mSimpleDateFormat = null;
	private Handler mHandler = null;
	
	/**
	 * Inflates the layout, sets up BLE and the settings button, caches the views, shows the
	 * connection row and defers gauge drawing until bubble_layout has been measured.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		blutDruckFragment = inflater.inflate(R.layout.framgment_blutdruck, container,false);
		
		// Must run before any drawable lookup, because the id arrays hold 0 until they are filled
		// here.
		initializeIndicatorImages();
		// BLE is set up only when the device reports the LE feature; both exceptions are only
		// logged, so mBleApi can stay null and the screen still works.
		if(getActivity().getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
	         try{
	             mBleApi = BleApi.getInstance(getActivity().getApplicationContext());
	             mBleApi.setScaleDataTransferMode(0);
	         }catch(BleNotEnableException e){
	        	 log.error("Ble feature is not enabled : " + e.getMessage());
	             e.printStackTrace();
	         }catch(BleNotSupportedException e){
	        	 log.error("Ble feature is not supported : " + e.getMessage());
	             e.printStackTrace();
	         }
	     }
		
		// This handler is bound to the thread that runs onCreateView and carries the delayed
		// reloads; onPause drops any that are still pending.
		mHandler = new Handler();
		// Keys read from this file are ConnectionStatusBP, LastConnectionTimeStampBP,
		// LastConnectedDeviceNameBP and LastConnectedDeviceMacBP.
		sharedPreferences = getActivity().getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);
		blutDruckDataHelper = new BlutDruckDataHelper(getActivity());

			 /*
		    **************************************************************************************************************
		    *                                                                                                            *
		    *                                      Bottom  Second Round Button                                           *
		    *                                                                                                            *
		    ***********************************************************************************************************
		    */
		
			bottom_button_second = (LinearLayout) blutDruckFragment.findViewById(R.id.bottom_button_second);
			// Opens SettingsInfoScreen with the extra currentCheckpoint set to 1.
			bottom_button_second.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent i = new Intent(getActivity(),SettingsInfoScreen.class);
					i.putExtra("currentCheckpoint", 1);
					startActivity(i);
				}
			});
			
		/*
		 **************************************************************************************************************
		 *                                                                                                            *
		 *                                      Initialize resources                                                  *
		 *                                                                                                            *
		 ***********************************************************************************************************
		 */
			
			lblGraphName = (TextView) blutDruckFragment.findViewById(R.id.lblGraphName);
		    lblDia = (TextView) blutDruckFragment.findViewById(R.id.lblDia);
		    lblDate = (TextView) blutDruckFragment.findViewById(R.id.lblDate);
			lblTime = (TextView) blutDruckFragment.findViewById(R.id.lblTime);
		    lblBigBubbleSysValue = (TextView) blutDruckFragment.findViewById(R.id.lblBigBubbleSysValue);
		    lblBigBubbleDiaValue = (TextView) blutDruckFragment.findViewById(R.id.lblBigBubbleDiaValue);
		    lblBottonButtonValueFirst = (TextView) blutDruckFragment.findViewById(R.id.lblBottonButtonValueFirst);
			lblBottonButtonValueSecond = (TextView) blutDruckFragment.findViewById(R.id.lblBottonButtonValueSecond);
			imgBottomButtonFirst = (ImageView) blutDruckFragment.findViewById(R.id.imgBottomButtonFirst);
			imgBottomButtonSecond = (ImageView) blutDruckFragment.findViewById(R.id.imgBottomButtonSecond);
			lblHeaderMin = (TextView) blutDruckFragment.findViewById(R.id.lblBottomHeaderMin);
			lblHeaderPuls = (TextView) blutDruckFragment.findViewById(R.id.lblBottomButtonHeaderPuls);
			lblHeaderWHO = (TextView) blutDruckFragment.findViewById(R.id.lblBottomButtonHeaderWho);
		    connectionStatusLayout = (LinearLayout) blutDruckFragment.findViewById(R.id.bloodPressureConnectionStatusLayout);
		    tvLastConnectedBP = (TextView) blutDruckFragment.findViewById(R.id.tvLastConnectedBP);
			tvConnectionStatus = (TextView) blutDruckFragment.findViewById(R.id.tvConnectionStatusBP);
			imgConnectionIndicator = (ImageView) blutDruckFragment.findViewById(R.id.imgConnectionIndicatorBP);

			// The status row is visible only when both a last device name and a MAC are stored, as
			// checked by showSelectedDevices.
			if(connectionStatusLayout !=null && showSelectedDevices()){
				connectionStatusLayout.setVisibility(View.VISIBLE);
			}else{
				connectionStatusLayout.setVisibility(View.GONE);
			}
			
			// Needs sharedPreferences and the status views found above, so it must stay after
			// those assignments.
			setConnectionStatus();
			setLastConnectedDeviceTextViewWidth();

		    bubble_layout = (RelativeLayout) blutDruckFragment.findViewById(R.id.bubble_layout);
		    // bubble_layout reports size 0 until it is measured, so the centre is computed on the
		    // first global layout pass; the listener removes itself at once so it runs only once,
		    // using the API 16+ method or the older spelling below that.
		    bubble_layout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				
				@SuppressLint("NewApi")
				@Override
				public void onGlobalLayout() {
			 		if (Build.VERSION.SDK_INT > 15) {
						bubble_layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					} else {
						bubble_layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
			 		
			 		// Example at factor 1.0: height 400 gives circleY = 200 - 14 = 186, and width
			 		// 300 gives circleX = 150 - 22 = 128.
			 		if(circleY <= 0){
			 			circleY = (bubble_layout.getHeight()/2)-(int)(14 * multiplicationFactor);
			 		}
			 		
			 		if(circleX <= 0){
			 			circleX = (bubble_layout.getWidth()/2)-(int)(22 * multiplicationFactor);
			 		}
			 		
			 		// Clearing first keeps a second build from stacking new indicators on top of
			 		// earlier ones.
			 		removeOldIndicators(bubble_layout);
			 		setInitialData();
			 		// The gauge is built only when both coordinates are positive, meaning the
			 		// layout had room for it.
			 		if(circleX > 0 && circleY > 0){
						addImageViews(bubble_layout,grade);
					}
				}
			});
		 return blutDruckFragment;
	}

	/**
	 * Loads sys, dia and puls, derives the grade and starts the async date/time load. It then
	 * writes the three numbers and the WHO text and sets both bottom button dots from the same
	 * grade; an empty grade gives an empty label.
	 */
	public void setInitialData() {
		
		sys = blutDruckDataHelper.getUserData("sys");
		dia = blutDruckDataHelper.getUserData("dia");
		puls = blutDruckDataHelper.getUserData("puls");
		
		// Must come after the three reads, because getBloodPressureWhoGrade reads the sys and dia
		// fields.
		grade = getBloodPressureWhoGrade();
		setDateAndTime();
		if(dia == 0){
			lblBigBubbleDiaValue.setText("0");			
		}else{
			lblBigBubbleDiaValue.setText(""+dia);
		}
		if(sys == 0){
			lblBigBubbleSysValue.setText("0");			
		}else{
			lblBigBubbleSysValue.setText(""+sys);
		}
		if(puls == 0){
			lblBottonButtonValueFirst.setText("0");			
		}else{
			lblBottonButtonValueFirst.setText(""+puls);
		}
		
		if(grade.equals(NORMAL)){
			lblBottonButtonValueSecond.setText(R.string.WHOStatus_Normal);
		}else if(grade.equals(HIGHNORMAL)){
			lblBottonButtonValueSecond.setText(R.string.WHOStatus_HighNormal);
		}else if(grade.equals(OPTIMUM)){
			lblBottonButtonValueSecond.setText(R.string.WHOStatus_Optimum);
		}else if(grade.equals(GRADE1)){
			lblBottonButtonValueSecond.setText(R.string.WHOStatus_Grade1);
		}else if(grade.equals(GRADE2)){
			lblBottonButtonValueSecond.setText(R.string.WHOStatus_Grade2);
		}else if(grade.equals(GRADE3)){
			lblBottonButtonValueSecond.setText(R.string.WHOStatus_Grade3);
		}else{
			lblBottonButtonValueSecond.setText("");
		}
		imgBottomButtonFirst.setImageResource(getDrawableResourseForButton(grade));
		imgBottomButtonSecond.setImageResource(getDrawableResourseForButton(grade));
	}

	/**
	 * Walks 54 angular steps of 0.116355285 rad, starting at 1.1053426 rad, which is about 63
	 * degrees. Every step advances the angle, but only steps below 23 that are not a gap (3, 7,
	 * 11, 15, 19) get a segment. That gives 18 segments with indices 0 to 17, spread over about
	 * 153 degrees with visible gaps; y grows downward, so the angle moves clockwise on screen.
	 */
	private void addImageViews(RelativeLayout parent,String grade) {
		
	    float curAngle 		= (float) 1.1053426;
	    float incAngle 		= (float) 0.116355285; // Math.PI*2/54;
	    float circleRadius 	=  (float) (89 * multiplicationFactor);
		int index =0;
		// Holds the highlight drawable id and the first of three consecutive segment indices to
		// highlight.
		int highLightedData[] = getDrawableResourseHighlighted(grade);
		// every fourth position (3, 7, 11, ...) is left empty as a gap
		int interval = 3;
		
		for(int i = 0;i<54;i++){
			if(i != interval){
				if(i< 23 || i >54){
					getImageView(index,curAngle,circleRadius,incAngle,bubble_layout,false,highLightedData);
					index++;
				}
			}else{
				interval+=4;
			}
		    curAngle+=incAngle;
        }
	}
	
	/**
	 * Adds one 28x32 (times factor) segment whose top-left corner lies on the circle at
	 * currentAngle. The segment uses the base drawable for its index, scaled and rotated to follow
	 * the arc. When a reading exists and index falls in the three-index highlight band, a second,
	 * fading view with the highlight drawable is stacked at the same spot.
	 */
	private ImageView getImageView(int index,float currentAngle,float circleRadius,float incAngle,RelativeLayout parent,boolean isOuterCircle,int[] highLightImageData) {
			
	    ImageView imgView = new ImageView(getActivity());
		float factor = (float) multiplicationFactor;

		param = new android.widget.RelativeLayout.LayoutParams((int)(28 * factor), (int)(32 * factor));
		param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				
		// Example: circleX 128, radius 89, angle 1.1053 gives cos ≈ 0.4488, so leftMargin ≈ 168;
		// circleY 186 and sin ≈ 0.8936 give topMargin ≈ 266.
		param.leftMargin = Math.round((float) (circleX + (Math.cos(currentAngle)*circleRadius)));
		param.topMargin = Math.round((float) (circleY + (Math.sin(currentAngle)*circleRadius)));
		parent.addView(imgView, param);
		parent.requestLayout();
	    Bitmap bitmapOrg = BitmapFactory.decodeResource(getResources(),getDrawableResourse(index));
	    
	    int width = bitmapOrg.getWidth();
	    int height = bitmapOrg.getHeight();
	    int newWidth = (int)(28 * factor);
	    int newheigth = (int)(32 * factor);
			
		// calculate the scale
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newheigth) / height;

		// createa matrix for the manipulation
		Matrix matrix = new Matrix();
		// resize the bit map
		matrix.postScale(scaleWidth, scaleHeight);
		// rotate the Bitmap
		matrix.postRotate((float) (currentAngle*180/Math.PI)-90);

		// recreate the new Bitmap
		Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width,height, matrix, true);

	    imgView.setImageBitmap(resizedBitmap);
		imgView.setScaleType(ImageView.ScaleType.CENTER);
		// Inserting at index matches the list end only because removeOldIndicators cleared the
		// list and indices arrive in order from 0.
		imageViewArray.add(index, imgView);

		// Uses the grade field. With no reading, the grade is "" and the start index is 0, so the
		// second clause is false and nothing is highlighted; with "Optimal", indices 0, 1 and 2
		// get overlays.
		if( (grade != null || highLightImageData[1] != 0) && (!grade.equals("") || highLightImageData[1] != 0)){
			if(index == highLightImageData[1] || index == (highLightImageData[1]+1) || index == (highLightImageData[1]+2)){
				highLightedImage = new ImageView(getActivity());
				param = new android.widget.RelativeLayout.LayoutParams((int)(28 * factor), (int)(32 * factor));
				param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				param.addRule(RelativeLayout.ALIGN_PARENT_TOP);

				param.leftMargin = Math.round((float) (circleX + (Math.cos(currentAngle)*circleRadius)));
				param.topMargin = Math.round((float) (circleY + (Math.sin(currentAngle)*circleRadius)));
				parent.addView(highLightedImage, param);
				parent.requestLayout();
				bitmapOrg = BitmapFactory.decodeResource(getResources(),highLightImageData[0]);

				width = bitmapOrg.getWidth();
				height = bitmapOrg.getHeight();
				newWidth = (int) (28 * factor);
				newheigth = (int) (32 * factor);

				// calculate the scale
				scaleWidth = ((float) newWidth) / width;
				scaleHeight = ((float) newheigth) / height;

				// createa matrix for the manipulation
				matrix = new Matrix();
				// resize the bit map
				matrix.postScale(scaleWidth, scaleHeight);
				// rotate the Bitmap
				matrix.postRotate((float) (currentAngle * 180 / Math.PI) - 90);

				// recreate the new Bitmap
				resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix, true);

				highLightedImage.setImageBitmap(resizedBitmap);
				highLightedImage.setScaleType(ImageView.ScaleType.CENTER);

				// Each overlay fades in and out; updateView later restarts this animation on the
				// stored overlays.
				Animation fadInOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_out);
				highLightedImage.startAnimation(fadInOut);
				hImageViewArray.add(highLightedImage);
			}
		}
		return imgView;
	}
	
	/**
	 * Bands: indices 0–8 use the normal image, 9–11 bp normal, 12–14 high and 15–17 very high;
	 * these line up with the highlight bands below.
	 */
	private int getDrawableResourse(int index) {
	    int value=0;
	    if(index < 9){
			value=1;
		}else if(index >= 9 && index < 12){
			value=4;
		}else if(index >= 12 && index < 15){
			value=2;	
		}else if(index >= 15){
			value=3;
		}    
	    return indicatorImages[value];
	}
	
	/**
	 * Returns {drawable, start index}: Optimal 0, Normal 3 and HighNormal 6 with the normal
	 * highlight, Grade1 9 with bp normal, Grade2 12 with high and Grade3 15 with very high. An
	 * unmatched non-empty grade leaves {0, 0}.
	 */
	private int[] getDrawableResourseHighlighted(String grade) {
      
      int value[] =new int[2];
      if (grade != null && !grade.equals("")) {
 		 if(grade.equals(NORMAL)){
 			value[0] = indicatorImagesHighlighted[1];
 			value[1] = 3;
 		}else if(grade.equals(HIGHNORMAL)){
 			value[0] = indicatorImagesHighlighted[1];
 			value[1] = 6;
 		}else if(grade.equals(OPTIMUM)){
 			value[0] = indicatorImagesHighlighted[1];
 			value[1] = 0;
 		}else if(grade.equals(GRADE1)){
 			value[0] = indicatorImagesHighlighted[4];
			value[1] = 9;
 		}else if(grade.equals(GRADE2)){
 			value[0] = indicatorImagesHighlighted[2];
 			value[1] = 12;
 		}else if(grade.equals(GRADE3)){
 			value[0] = indicatorImagesHighlighted[3];
 			value[1] = 15;
 		}
 	} else {
		value[0] = indicatorImagesHighlighted[1];
		value[1] = 0;
 	}
	return value;
	}
	
	/**
	 * Normal, HighNormal and Optimal share the normal dot; Grade1–3 follow the gauge colours;
	 * empty or null gives the no-value dot, and an unmatched non-empty grade returns 0.
	 */
	private int getDrawableResourseForButton(String grade) {
		  
	      int value=0;
	      if (grade != null && !grade.equals("")) {
		 		 if(grade.equals(NORMAL)){
		 			value = buttonIndicatorImages[1];
		 		}else if(grade.equals(HIGHNORMAL)){
		 			value = buttonIndicatorImages[1];
		 		}else if(grade.equals(OPTIMUM)){
		 			value = buttonIndicatorImages[1];
		 		}else if(grade.equals(GRADE1)){
					 value = buttonIndicatorImages[4];
		 		}else if(grade.equals(GRADE2)){
		 			value = buttonIndicatorImages[2];
		 		}else if(grade.equals(GRADE3)){
		 			value = buttonIndicatorImages[3];
		 		}
		 	} else {
				value = buttonIndicatorImages[0];
		 	}
		return value;
	}

	private void initializeIndicatorImages() {
		indicatorImages[0] =  R.drawable.low_value_indicator;
		indicatorImages[1] =  R.drawable.normal_value_indicator;
		indicatorImages[2] =  R.drawable.high_value_indicator;
		indicatorImages[3] =  R.drawable.very_high_value_indicator;
		indicatorImages[4] =  R.drawable.bp_normal_value_indicator;
		
		indicatorImagesHighlighted[0] =  R.drawable.low_value_indicator_highlight;
		indicatorImagesHighlighted[1] =  R.drawable.normal_value_indicator_highlight;
		indicatorImagesHighlighted[2] =  R.drawable.high_value_indicator_highlight;
		indicatorImagesHighlighted[3] =  R.drawable.very_high_value_indicator_highlight;
		indicatorImagesHighlighted[4] =  R.drawable.bp_normal_value_indicator_highlight;
		
		buttonIndicatorImages[0] =  R.drawable.no_value_indicator_dot;
		buttonIndicatorImages[1] =  R.drawable.normal_value_indicator_dot;
		buttonIndicatorImages[2] =  R.drawable.high_value_indicator_dot;
		buttonIndicatorImages[3] =  R.drawable.very_high_value_indicator_dot;
		buttonIndicatorImages[4] =  R.drawable.bp_normal_value_indicator_dot;
		
	}
	
	/**
	 * Refreshes the values and the row visibility, then after 500 ms recomputes the gauge centre
	 * from bubble_layout's size at that moment and updates the status text.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (getActivity() != null) {
			updateView();
			if(connectionStatusLayout !=null && showSelectedDevices()){
				connectionStatusLayout.setVisibility(View.VISIBLE);
			}else{
				connectionStatusLayout.setVisibility(View.GONE);
			}
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run()
				{
					reloadGuageForConnectionStatus();
					setConnectionStatus();
					setLastConnectedDeviceTextViewWidth();
				}
			}, 500);

			if(blutDruckDataHelper == null){
				blutDruckDataHelper = new BlutDruckDataHelper(getActivity());
			}
		}		
		// Paired with unregister in onPause, so bus events reach this fragment only while it is
		// resumed.
		BleApi.getNotificationInstance().register(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		BleApi.getNotificationInstance().unregister(this);
		if (mHandler != null) {
			mHandler.removeCallbacksAndMessages(null);
		}
	}
	
	/**
	 * Bus events are handled on the UI thread through runOnUiThread; the handler rebuilds the
	 * gauge and clears the global update flag.
	 */
	@Subscribe
	public void onUpdateGauge(UpdateBloodPressureGuageEvent updateBluetoothDevice) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				reloadGuage();
				Constants.UPDATE_BLUTDRUCK_GUAGE=false;
			}
		});
	}
	
	@Subscribe
	public void onUpdateGaugeHeader(UpdateGuageHeaderEvent updateGuageHeaderEvent) {
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateView();
			}
		});
	}

	/**
	 * After 50 ms, rebuilds the gauge with a recomputed centre and shows Connected with the normal
	 * dot; onBm75DeviceConnected does the same.
	 */
	@Subscribe
	public void onBm85DeviceConnected(BM85DeviceConnected bm85DeviceConnected) {
		Log.d(TAG, "BPDevice Connect");
		getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(connectionStatusLayout !=null && showSelectedDevices()){
						connectionStatusLayout.setVisibility(View.VISIBLE);
					}else{
						connectionStatusLayout.setVisibility(View.GONE);
					}
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run()
						{
							reloadGuageForConnectionStatus();
							tvConnectionStatus.setText(getResources().getString(R.string.ScaleOverview_Connection_Status_Connected));
							imgConnectionIndicator.setImageDrawable(getResources().getDrawable(R.drawable.normal_value_indicator_dot));
							setLastConnectedDeviceTextViewWidth();
						}
					}, 50);
				}
		});
	}
	
	/**
	 * Refreshes the values, then shows the stored last connection time with the very high dot; a
	 * missing timestamp reads as 0 and is shown as that date. onBm75DeviceDisconnected does the
	 * same.
	 */
	@Subscribe
	public void onBm85DataTransferFinish(BM85DeviceDisconnected bm85DeviceDisconnected) {
			Log.d(TAG, "BPDevice disconnect");
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateView();

						if(connectionStatusLayout !=null && showSelectedDevices()){
							connectionStatusLayout.setVisibility(View.VISIBLE);
						}else{
							connectionStatusLayout.setVisibility(View.GONE);
						}
						String temp = setConnectionStatusTime(new Date(sharedPreferences.getLong("LastConnectionTimeStampBP", 0)));
						Log.d(TAG, "Last Connected TimeStamp : " + temp);
						tvConnectionStatus.setText(" "+temp);
						imgConnectionIndicator.setImageDrawable(getResources().getDrawable(R.drawable.very_high_value_indicator_dot));
						setLastConnectedDeviceTextViewWidth();
					}
			});
	}

	@Subscribe
	public void onBm75DeviceConnected(BM75DeviceConnected bm75DeviceConnected) {
		Log.d(TAG, "BPDevice Connect");
			getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(connectionStatusLayout !=null && showSelectedDevices()){
							connectionStatusLayout.setVisibility(View.VISIBLE);
						}else{
							connectionStatusLayout.setVisibility(View.GONE);
						}
						mHandler.postDelayed(new Runnable() {
							@Override
							public void run()
							{
								reloadGuageForConnectionStatus();
								tvConnectionStatus.setText(getResources().getString(R.string.ScaleOverview_Connection_Status_Connected));
								imgConnectionIndicator.setImageDrawable(getResources().getDrawable(R.drawable.normal_value_indicator_dot));
								setLastConnectedDeviceTextViewWidth();
							}
						}, 50);
					}
			});
	}
	
	@Subscribe
	public void onBm75DeviceDisconnected(BM75DeviceDisconnected bm75DeviceDisconnected) {
			Log.d(TAG, "BPDevice disconnect");
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateView();

						if(connectionStatusLayout !=null && showSelectedDevices()){
							connectionStatusLayout.setVisibility(View.VISIBLE);
						}else{
							connectionStatusLayout.setVisibility(View.GONE);
						}
						String temp = setConnectionStatusTime(new Date(sharedPreferences.getLong("LastConnectionTimeStampBP", 0)));
						Log.d(TAG, "Last Connected TimeStamp : " + temp);
						tvConnectionStatus.setText(" "+temp);
						imgConnectionIndicator.setImageDrawable(getResources().getDrawable(R.drawable.very_high_value_indicator_dot));
						setLastConnectedDeviceTextViewWidth();
					}
			});
	}

	/**
	 * Rewrites the header labels from resources. When Constants.UPDATE_BLUTDRUCK_GUAGE is false,
	 * it keeps the existing gauge, restarts the highlight fades and reloads the values; when it is
	 * true, it rebuilds the gauge fully.
	 */
	public void updateView() {
		if(getActivity()!= null){
			if (lblHeaderMin != null) {
				lblHeaderMin.setText(R.string.min);
			}
			if(lblHeaderPuls != null){
				lblHeaderPuls.setText(R.string.BPDatalist_lblPulse);
			}
			if (lblHeaderWHO != null) {
				lblHeaderWHO.setText(R.string.BPDatalist_lblWHO);
			}
			if (lblGraphName != null) {
				lblGraphName.setText(R.string.sys);
			}
			if (lblDia != null) {
				lblDia.setText(R.string.dia);
			}

			if (tvLastConnectedBP != null) {
				tvLastConnectedBP.setText(R.string.BloodPressureOverview_Connection_Status_Default_Message);
			}
			if (!Constants.UPDATE_BLUTDRUCK_GUAGE) {
				// One Animation instance is started on every overlay, so all highlights fade
				// together.
				Animation fadInOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_out);
				for (int i = 0; i < hImageViewArray.size(); i++) {
					ImageView imageView = hImageViewArray.get(i);
					imageView.clearAnimation();
					imageView.startAnimation(fadInOut);
				}

				setInitialData();
				setDateAndTime();
				updateBubbleAndBottomValue();
			} else {
				reloadGuage();
			}
		}
	}

	/**
	 * Clears the global flag, removes the old indicators and redraws from fresh data;
	 * bubble_layout must already be set by onCreateView.
	 */
	public void reloadGuage() {
		
		Constants.UPDATE_BLUTDRUCK_GUAGE = false;
		removeOldIndicators(bubble_layout);
		setInitialData();
		addImageViews(bubble_layout,grade);
	}


	/**
	 * For each of three labels: a comma becomes a dot, "-" counts as 0, and the value is parsed
	 * and formatted with pattern "0". For example, "72,6" becomes 72.6 and is shown as "73". Any
	 * other non-numeric text, including an empty string, makes parseDouble throw.
	 */
	private void updateBubbleAndBottomValue() {

		DecimalFormat df = new DecimalFormat("0");
		String temp = null;
		String value = null;

		value = lblBigBubbleDiaValue.getText().toString();
		value = value.replace(",", ".");
		if (value.equals("-")) {
			value = "0.0";
		}

		temp = df.format(Double.parseDouble(value));
		if (temp.equalsIgnoreCase("0.0") || temp.equalsIgnoreCase("0,0") || temp.equalsIgnoreCase("0")) {
			temp = "0";
		}
		lblBigBubbleDiaValue.setText(temp);

		value = lblBigBubbleSysValue.getText().toString();
		value = value.replace(",", ".");
		if (value.equals("-")) {
			value = "0.0";
		}

		temp = df.format(Double.parseDouble(value));
		if (temp.equalsIgnoreCase("0.0") || temp.equalsIgnoreCase("0,0") || temp.equalsIgnoreCase("0")) {
			temp = "0";
		}
		lblBigBubbleSysValue.setText(temp);

		value = lblBottonButtonValueFirst.getText().toString();
		value = value.replace(",", ".");
		if (value.equals("-")) {
			value = "0.0";
		}

		temp = df.format(Double.parseDouble(value));
		if (temp.equalsIgnoreCase("0.0") || temp.equalsIgnoreCase("0,0") || temp.equalsIgnoreCase("0")) {
			temp = "0";
		}
		lblBottonButtonValueFirst.setText(temp);
	}
	
	/**
	 * Removes only the views this fragment added, stops overlay animations, and empties both lists
	 * so the next build starts at index 0.
	 */
	public void removeOldIndicators(RelativeLayout parent){
		ImageView view = null;
			for(int x = 0 ; x < imageViewArray.size() ; x++ ){
				view = imageViewArray.get(x);
				parent.removeView(view);
			}
			for(int x = 0 ; x < hImageViewArray.size() ; x++ ){
				view = hImageViewArray.get(x);
				view.clearAnimation();
				parent.removeView(view);
		}
			imageViewArray.clear();
			hImageViewArray.clear();
	}

	/**
	 * Reads the date and time on a pool thread and shows them in onPostExecute. The date goes from
	 * yyyy-MM-dd to DATE_FORMAT. The time is parsed from a full yyyy-MM-dd HH:mm:ss value, so a
	 * time part of 14:05:00 shows as 14:05 for a "24" TIME_FORMAT or 02:05 PM for a "12" one.
	 */
	private void setDateAndTime() {
		
		new AsyncTask<Void, Void, Void>() {
			
			@Override
			protected Void doInBackground(Void... params) {
				String date[] = blutDruckDataHelper.getUserDateTime();
				recordDate = date[0];
				recordTime = date[1];
				
				// When both values are empty, they are shown as empty labels without parsing.
				if(!recordDate.equals("") || !recordTime.equals("")){
					
					SimpleDateFormat fromDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
					try {
						Date dateTime = fromDateFormat.parse(recordDate);
						SimpleDateFormat df1 = new SimpleDateFormat(DATE_FORMAT, Locale.getDefault());
						recordDate = df1.format(dateTime);
						
						fromDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
						dateTime = fromDateFormat.parse(recordTime);
						
						if(TIME_FORMAT.startsWith("24")){
							fromDateFormat = new SimpleDateFormat("HH:mm",Locale.getDefault());
						} else if (TIME_FORMAT.startsWith("12")) {
							fromDateFormat = new SimpleDateFormat("hh:mm a",Locale.getDefault());
						}
						recordTime = fromDateFormat.format(dateTime);
						
					} catch (ParseException e) {
						Log.e(TAG, "setDateAndTime()", e);
					}
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				lblDate.setText(recordDate);
				lblTime.setText(recordTime);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Checks run from the highest band down, and either value reaching a bound is enough. For
	 * example, sys 135 and dia 78 miss 140/90 but reach 130, giving HighNormal. Only both values
	 * being 0 gives "".
	 */
	private String getBloodPressureWhoGrade() {
		String whoGrade = "";
		if (sys == 0 && dia == 0) {
			whoGrade = "";
		} else {
			if (sys >= 180 || dia >= 110) {
				whoGrade = GRADE3;
			} else if (sys >= 160 || dia >= 100) {
				whoGrade = GRADE2;
			} else if (sys >= 140 || dia >= 90) {
				whoGrade = GRADE1;
			} else if (sys >= 130 || dia >= 85) {
				whoGrade =HIGHNORMAL;
			} else if (sys >= 120 || dia >= 80) {
				whoGrade = NORMAL;
			} else {
				whoGrade = OPTIMUM;
			}
		}
		return whoGrade;
	}

	/**
	 * True only when both the device name and MAC strings are stored; any exception, such as a
	 * stored value of another type, is logged and treated as false.
	 */
	private boolean showSelectedDevices(){
		boolean isDeviceShow = false;
		
		try{
			if(sharedPreferences != null && sharedPreferences.getString("LastConnectedDeviceNameBP", null) != null && sharedPreferences.getString("LastConnectedDeviceMacBP", null) != null){
				isDeviceShow = true;
			}
		}catch (Exception e) {
			Log.e(TAG, "showSelectedDevices : " + e);
		}
		
		return isDeviceShow;
	}

	/**
	 * The ConnectionStatusBP flag picks between Connected with the normal dot and the last
	 * connection time with the very high dot.
	 */
	private void setConnectionStatus(){
		if(sharedPreferences.getBoolean("ConnectionStatusBP", false)){
			getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
							tvConnectionStatus.setText(getResources().getString(R.string.ScaleOverview_Connection_Status_Connected));
							imgConnectionIndicator.setImageDrawable(getResources().getDrawable(R.drawable.normal_value_indicator_dot));
					}
			});
		}else{
			getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String temp = setConnectionStatusTime(new Date(sharedPreferences.getLong("LastConnectionTimeStampBP", 0)));
						tvConnectionStatus.setText(" "+temp);
						imgConnectionIndicator.setImageDrawable(getResources().getDrawable(R.drawable.very_high_value_indicator_dot));
					}
			});
		}
	}

	/**
	 * Returns "" when the timestamp is not earlier than now. Elapsed milliseconds integer-divided
	 * by 86,400,000 equal to 0 show the time only. For example, 3 hours gives 10,800,000 /
	 * 86,400,000 = 0 and shows the time, while 30 hours gives 1 and shows the date.
	 */
	private String setConnectionStatusTime(Date downloadRecordTimeStamp){
		String temp = "";
		Date currentDate = new Date();
		if (downloadRecordTimeStamp.getTime() < currentDate.getTime()) {
			if(((currentDate.getTime() - downloadRecordTimeStamp.getTime()) / (24 * 60 * 60 * 1000)) == 0){
				if(TIME_FORMAT.startsWith("24")){
					mSimpleDateFormat = new SimpleDateFormat("HH:mm",Locale.getDefault());
				}else if(TIME_FORMAT.startsWith("12")){
					mSimpleDateFormat = new SimpleDateFormat("hh:mm a",Locale.getDefault());
				}
				temp = temp + mSimpleDateFormat.format(downloadRecordTimeStamp);
			}else{
				mSimpleDateFormat = new SimpleDateFormat(DATE_FORMAT,Locale.getDefault());
				temp = mSimpleDateFormat.format(downloadRecordTimeStamp);
			}
		}

		return temp;
	}
	/**
	 * recalculates the gauge center and reloads the gauge
	 */
	private void reloadGuageForConnectionStatus()
	{
		// A value of 0 also passes, so this sets the shared centre using a 16-unit offset on both
		// axes, unlike the 14/22 offsets in onGlobalLayout.
		if(circleX >= 0){
			circleX = (bubble_layout.getWidth() / 2) - (int)(16 * multiplicationFactor);
		}

		if(circleY >= 0){
			circleY = (bubble_layout.getHeight() / 2) - (int)(16 * multiplicationFactor);
		}

		// Rebuilds only when the freshly computed centre is positive on both axes.
		if(circleX > 0 && circleY > 0){
			reloadGuage();
		}
	}

	/**
	 * Caps the label width at 190 units when the factor is exactly 1.0 and at 225 otherwise,
	 * scaled by the factor. At factor 1.5, a text width of 200 gives 300, while 250 exceeds 225
	 * and is capped at 337.
	 */
	private void setLastConnectedDeviceTextViewWidth(){
		int differenceValue;
		if(multiplicationFactor == 1.0){
			differenceValue = 190;
		}else{
			differenceValue = 225;
		}
		int textWidth = Utilities.getStringWidth(tvLastConnectedBP.getText().toString());// getting current text width
		if(textWidth * multiplicationFactor > differenceValue * multiplicationFactor){
			tvLastConnectedBP.setWidth((int)(differenceValue * multiplicationFactor));
		}else{
			tvLastConnectedBP.setWidth((int)(textWidth * multiplicationFactor));
		}
	}
	
}
