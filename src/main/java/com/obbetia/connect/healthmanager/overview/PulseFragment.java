/*
 * Shows the most recent pulse oximeter reading for the user in Constants.USER_ID as numbers and as
 * a ring of 18 rotated icons, three of which blink to mark where the average SpO2 falls. A
 * background task loads the last measurement and grades its average SpO2. It then clears
 * bubble_layout and rebuilds the ring through addImageViews, getImageView and addBlinkingImages,
 * which place every icon around the static circleX/circleY centre. That centre depends on the
 * laid-out size of bubble_layout, so a one-shot global layout listener and reloadData recompute it
 * before redrawing. Between onResume and onPause the fragment is registered on the BleApi
 * notification bus, and its handlers refresh the connection bar from the ConnectionPreferences
 * file and reload the ring after short delays.
 */
package com.obbetia.connect.healthmanager.overview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.events.UpdatePulseOxiGaugeEvent;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.PulseDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.dalnenor.bleapi.enums.POMeasurements;
import com.dalnenor.bleapi.events.Po60DeviceDisconnected;
import com.dalnenor.bleapi.events.PoDeviceConnected;
import com.squareup.otto.Subscribe;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Overview page showing the last pulse oximeter measurement as a gauge.
 */
public class PulseFragment extends Fragment	{

	private static final String TAG = PulseFragment.class.getSimpleName();
	
	private View pulseFragment = null;

	private final Logger log = LoggerFactory.getLogger(PulseFragment.class);

	/**
	 * Queried off the UI thread by PulseTableDataTask for the last measurement.
	 */
	private PulseDataHelper pulseDb = new PulseDataHelper(null);

	/**
	 * Density bucket name from getDensityName, filled in onCreate and read only by addImageViews.
	 */
	private String density = "";

	/**
	 * Opened in initView; null before that, so setConnectionStatus and the event handlers depend
	 * on initView having run first.
	 */
	private SharedPreferences	sharedPreferences			= null;
	/**
	 * Reassigned by setConnectionStatusTime and keeps whichever pattern was built last.
	 */
	private SimpleDateFormat	mSimpleDateFormat			= null;
	private TextView			tvConnectionStatus			= null;
	private TextView			tvLastConnectedPulseOxi		= null;
	private ImageView			imgConnectionIndicator		= null;
	private View				lblBottomDeviceStatus		= null;
	/**
	 * Created in onCreate on the main thread, so the runnables it posts run on the UI thread.
	 */
	private Handler				mHandler					= null;

	/**
	 * Layout params of the icon added most recently; getImageView and addBlinkingImages build a
	 * fresh instance for every view, so no two views share one.
	 */
	private RelativeLayout.LayoutParams param;

	private TextView lblSmallBubbleValue;
	private TextView lblBigBubbleHeaderValue;
	private TextView lblBottomNumberMin, lblBottomNumberMax;	
	private TextView lblTimeText, lblDateText;
	private TextView lblSmallBubbleFormat;

	private TextView lblSmallBubbleHeader;
	TextView spoRightLbl;
	TextView spoleftLbl;

	/**
	 * Centre of the indicator arc in pixels, shared by every instance because the fields are
	 * static. Zero means not yet measured; the layout listener and reloadData clear it and then
	 * recompute it from the current layout.
	 */
	private static int circleY = 0, circleX = 0;

	/**
	 * Grade of the last loaded measurement, empty until one with a gradable average arrives; read
	 * by the layout listener, reloadData, getImageView and addBlinkingImages.
	 */
	private String grade = "";
	
	// Indicator images array

	private int                      []     indicatorImages                   		= new int         	[5];
	/**
	 * Plain ring icons indexed by slot 0 to 17, in the order addImageViews creates them.
	 */
	private ArrayList<ImageView>            imageViewArray                    		= new ArrayList<ImageView>();
	private ImageView						highLightedImage			  			= null;
	/**
	 * Blinking overlays; their animations are cleared before removal by both remove methods.
	 */
	private ArrayList<ImageView>            hImageViewArray                   		= new ArrayList<ImageView>();

	/**
	 * Only indices 1 to 3 of both image tables are read: 1 for SpO2 94–99, 2 for 90–93 and 3 for
	 * values below 90.
	 */
	private int                      []     indicatorImagesHighlighted        		= new int         	[5];

	private RelativeLayout	bubble_layout					= null;
	private ImageView       imgBigBubbleLine                = null;
	private TextView        lblBottomButtonHeaderFirst      = null;
	private TextView        lblBottomButtonHeaderSecond     = null;
	private View			bottomStatusBar					= null;
	private View			scaleLayout						= null;

	/**
	 * Grade keys returned by getPulseOximeterResultGrade; getDrawableResourseHighlighted matches
	 * them exactly, getImageView and addBlinkingImages ignoring case.
	 */
	private final String	NORMAL							= "Normal";
	private final String	NORMAL2							= "NORMAL2";
	private final String	NORMAL3							= "NORMAL3";
	private final String	HIGHNORMAL						= "HighNormal";
	private final String	HIGHNORMAL2						= "HIGHNORMAL2";
	private final String	OPTIMUM							= "Optimal";
	private final String	GRADE1							= "Grade1";
	private final String	GRADE2							= "Grade2";
	private final String	GRADE3							= "Grade3";
	/**
	 * Empty constructor
	 */
	public PulseFragment() {
		super();
	}


	@Override
	public void onResume() {
		super.onResume();

		// Resets the fixed labels; tvConnectionStatus shows the connected text until
		// setConnectionStatus replaces it.
		updateView();

		if(bottomStatusBar!=null){

			if(showSelectedDevices()){

				bottomStatusBar.setVisibility(View.VISIBLE);
			}

			else{
				bottomStatusBar.setVisibility(View.GONE);
			}
			// The activity check covers the fragment being detached during the 500 ms delay.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if(getActivity() == null){
						return;
					}
					setConnectionStatus();
					setLastConnectedDeviceTextViewWidth();
				}
			}, 500);
		}
		// Drops stale blinking overlays at once; the reload that follows rebuilds the whole ring
		// when its result arrives.
		removeOldBlinkingIndicators(bubble_layout);
		setLastMeasurement();

		//Register this fragment to receive callbacks from the BleApi
		BleApi.getNotificationInstance().register(this);
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		mHandler = new Handler();

		// Needs resources, which are available once onCreate runs.
		density = getDensityName();

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// attachToRoot is false because the fragment's container adds the returned view itself.
		pulseFragment = inflater.inflate(R.layout.fragment_pulse, container, false);		
		
		return pulseFragment;
	}

	private void initView(View pulseFragment) {


		lblBigBubbleHeaderValue = (TextView)pulseFragment.findViewById(R.id.lblBigBubbleHeaderValue);
		lblSmallBubbleValue	= (TextView)pulseFragment.findViewById(R.id.lblSmallBubbleValue);
		lblBottomNumberMin	= (TextView)pulseFragment.findViewById(R.id.lblBottomNumberMin);
		lblBottomNumberMax	= (TextView)pulseFragment.findViewById(R.id.lblBottomNumberMax);

		lblSmallBubbleHeader = (TextView) pulseFragment.findViewById(R.id.lblSmallBubbleHeader);
		lblBottomButtonHeaderFirst = (TextView) pulseFragment.findViewById(R.id.lblBottomButtonHeaderFirst);
		lblBottomButtonHeaderSecond = (TextView) pulseFragment.findViewById(R.id.lblBottomButtonHeaderSecond);

		lblDateText = (TextView) pulseFragment.findViewById(R.id.lblDateText);
		lblTimeText = (TextView) pulseFragment.findViewById(R.id.lblTimeText);
		
		spoRightLbl = (TextView) pulseFragment.findViewById(R.id.spoRightLbl);
		spoleftLbl = (TextView) pulseFragment.findViewById(R.id.spoleftLbl);

		lblSmallBubbleFormat = (TextView)pulseFragment.findViewById(R.id.lblSmallBubbleFormat);
		bottomStatusBar = pulseFragment.findViewById(R.id.bottomStatusBar);
		scaleLayout	= pulseFragment.findViewById(R.id.scaleLayout);		

		imgBigBubbleLine = (ImageView) pulseFragment.findViewById(R.id.imgBigBubbleLine);
		
		// Rotates the line image by 30 degrees once, 300 ms after setup.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				
				imgBigBubbleLine.setRotation(30);
				
			}
		}, 300);		
		
		
		bubble_layout = (RelativeLayout) pulseFragment.findViewById(R.id.bubble_layout);
		
		
		final int deviceheight = getActivity().getResources().getDisplayMetrics().heightPixels;

		// Forces bubble_layout to the full display height in pixels, e.g. 1920 on a 1080×1920
		// screen, so the ring centre follows the screen size.
		bubble_layout.getLayoutParams().height = deviceheight;

		//get references to UI elements

		sharedPreferences				= getActivity().getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);

		tvLastConnectedPulseOxi		    = (TextView)pulseFragment.findViewById(R.id.tvLastConnectedPulse);
		tvConnectionStatus			    = (TextView)pulseFragment.findViewById(R.id.tvConnectionStatusPulse);
		imgConnectionIndicator		    = (ImageView)pulseFragment.findViewById(R.id.imgConnectionIndicatorPulse);

		// showSelectedDevices reads sharedPreferences, which is assigned just above, so this check
		// must come after it.
		if(bottomStatusBar!=null && showSelectedDevices()){

			bottomStatusBar.setVisibility(View.VISIBLE);
		}

		else{
			bottomStatusBar.setVisibility(View.GONE);
		}

		// Also depends on sharedPreferences and the status views found above.
		setConnectionStatus();
		setLastConnectedDeviceTextViewWidth();

		// Runs once: on the first global layout it unregisters itself, measures the ring centre
		// from the now-known size of bubble_layout, redraws the ring and reloads the data.
		mListner =  new ViewTreeObserver.OnGlobalLayoutListener() {

			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {

				// removeOnGlobalLayoutListener exists from API 16, which SDK_INT greater than 15
				// selects; older releases only offer the deprecated name.
				if(Build.VERSION.SDK_INT>Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
				{
					bubble_layout.getViewTreeObserver().removeOnGlobalLayoutListener(mListner);
				}
				else
				{
					bubble_layout.getViewTreeObserver().removeGlobalOnLayoutListener(mListner);
				}

				// Clearing first makes both <= 0 tests pass, so the centre is always recomputed.
				// Example: a 1080×1920 layout with factor 3 gives circleX = 540 − 90 = 450 and
				// circleY = 960 − 42 = 918.
				circleY = 0;
				circleX = 0;
				if(circleY <= 0 ){

					circleY   = (bubble_layout.getHeight()/2)- (int)(14*Constants.multiplicationFactor);
				}
				if(circleX <= 0 ){				
					circleX   = (bubble_layout.getWidth()/2)	- (int)(30*Constants.multiplicationFactor);
				}	

				// Clears the ring even when the size is still zero; in that case nothing is
				// redrawn here.
				removeOldIndicators(bubble_layout);
				if(circleX > 0 && circleY > 0){
					addImageViews(bubble_layout, grade);
				setLastMeasurement();
				}

			}
		};

		bubble_layout.getViewTreeObserver().addOnGlobalLayoutListener(mListner);


		// Must precede addImageViews, which reads resource ids from these tables; an unfilled
		// entry is 0, not a drawable.
		initializeIndicatorImages();

		// Draws an ungraded ring at whatever centre the static fields already hold; the layout
		// listener redraws it once the real size is known.
		addImageViews(bubble_layout, "");
		setConnectionStatus();
		setLastConnectedDeviceTextViewWidth();
	}


	/**
	 * Same centre measurement and redraw as the layout listener, for use after layout; called 500
	 * ms after a disconnect and 350 ms after a connect.
	 */
	private void reloadData() {
		circleY =0;
		circleX = 0;
		if(circleY <= 0 ){

			circleY   = (bubble_layout.getHeight()/2)- (int)(14*Constants.multiplicationFactor);
		}
		if(circleX <= 0 ){				
			circleX   = (bubble_layout.getWidth()/2)	- (int)(30*Constants.multiplicationFactor);
		}	

		removeOldIndicators(bubble_layout);
		if(circleX > 0 && circleY > 0){
			addImageViews(bubble_layout, grade);
		setLastMeasurement();
		}
	}



	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {

		super.onViewCreated(view, savedInstanceState);
		initView(view);
	}

	@Override
	public void onPause() {

		// Paired with the register call at the end of onResume, so bus events arrive only while
		// the fragment is resumed.
		super.onPause();
		//Unregister from receiving additional notification callbacks
		BleApi.getNotificationInstance().unregister(this);
	}

	
	/**
	 * Starts a new PulseTableDataTask on the thread pool each time; calls can overlap, and each
	 * finishing task rebuilds the ring from its own result.
	 */
	private void setLastMeasurement() {
		try {

			new PulseTableDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	/**
	 * Maps an SpO2 percentage to a band two points wide: 98–99 NORMAL, 96–97 NORMAL2, 94–95
	 * NORMAL3, 92–93 HIGHNORMAL, 90–91 HIGHNORMAL2, 1–89 OPTIMUM. Any other value, including 0 and
	 * 100, yields an empty string, which leaves the ring with no blinking icons.
	 */
	String getPulseOximeterResultGrade(int SPValue) {

		if(SPValue<=99 && SPValue>=98 ){

			return NORMAL;
		}

		else if(SPValue<=97 && SPValue>=96){
			return NORMAL2;
		}

		else if(SPValue<=95 && SPValue>=94){
			return NORMAL3;

		}

		else if(SPValue<=93 && SPValue>=92){

			return HIGHNORMAL;
		}

		else if(SPValue<=91 && SPValue>=90){
			return HIGHNORMAL2;

		}

		else if(SPValue<90 && SPValue>0){

			return OPTIMUM;
		}

		else{

			return "";
		}
	}


	/**
	 * Divides by densityDpi / 160; for example 90 px at 320 dpi is 90 / 2 = 45 dp.
	 */
	public static float convertPixelsToDp(float px,Context context){
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		float dp = px / (metrics.densityDpi / 160f);
		return dp;
	}


	/**
	 * Parses in the default locale; on failure it prints the stack trace and returns null, which
	 * setDateAndTime turns into blank date and time labels.
	 */
	public Date getDate(String string) {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date d = null;

		try {
			d = sdf.parse(string);
		} catch (ParseException e) {

			e.printStackTrace();
		}

		return d;
	}


	/**
	 * Adds a second, fading icon exactly over one ring slot, with the same size, margins and
	 * rotation, but drawn from the highlighted image for the grade field. The passed bitmap is
	 * replaced whenever the grade matches one of the six keys. The view is kept in hImageViewArray
	 * so both remove methods can stop its animation.
	 */
	public void addBlinkingImages(RelativeLayout layoutIndicator, float currentAngle,  float circleRadius, Bitmap bitmapOrg, int []highLightImageData) {

		ImageView highLightedImage = new ImageView(getActivity());

		param = new RelativeLayout.LayoutParams((int)(28 * (float) Constants.multiplicationFactor), 
				(int)(32 * (float) Constants.multiplicationFactor));
		param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		param.addRule(RelativeLayout.ALIGN_PARENT_TOP);


		// Polar to screen position: with centre (450, 918), radius 270 and angle 1.5236 rad, left
		// ≈ 450 + 0.047 × 270 ≈ 463 and top ≈ 918 + 0.999 × 270 ≈ 1188.
		param.leftMargin = Math.round((float)(circleX + Math.cos(currentAngle) * circleRadius));
		param.topMargin = Math.round((float)(circleY + Math.sin(currentAngle) * circleRadius));


		int deviceWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
		int deviceheight = getActivity().getResources().getDisplayMetrics().heightPixels;

		int height	= getSoftButtonsBarHeight();

		deviceheight += height;

		deviceWidth	*= 6;
		deviceheight *=6;

		layoutIndicator.addView(highLightedImage, param);
		layoutIndicator.requestLayout();	
		
		if (grade.equalsIgnoreCase(NORMAL)) {
			bitmapOrg = BitmapFactory.decodeResource(getResources(), indicatorImagesHighlighted[1]);
		} else if (grade.equalsIgnoreCase(NORMAL2)) {
			bitmapOrg = BitmapFactory.decodeResource(getResources(), indicatorImagesHighlighted[1]);
		} else if (grade.equalsIgnoreCase(NORMAL3)) {
			bitmapOrg = BitmapFactory.decodeResource(getResources(), indicatorImagesHighlighted[1]);
		} else if (grade.equalsIgnoreCase(HIGHNORMAL)) {
			bitmapOrg = BitmapFactory.decodeResource(getResources(), indicatorImagesHighlighted[2]);
		} else if (grade.equalsIgnoreCase(HIGHNORMAL2)) {
			bitmapOrg = BitmapFactory.decodeResource(getResources(), indicatorImagesHighlighted[2]);
		} else if (grade.equalsIgnoreCase(OPTIMUM)) {
			bitmapOrg = BitmapFactory.decodeResource(getResources(),indicatorImagesHighlighted[3]);
		}
		int     width               = bitmapOrg.getWidth();
		int     height1              = bitmapOrg.getHeight();
		int     newWidth            = (int)(28 * (float) Constants.multiplicationFactor);
		int     newheigth 			= (int)(32 * (float) Constants.multiplicationFactor);	

		// Scale factors fit the decoded bitmap to 28×32 times multiplicationFactor, so 84×96
		// pixels with factor 3.
		float   scaleWidth          = ((float) newWidth) / width;
		float   scaleHeight         = ((float) newheigth) / height1;

		Matrix  matrix              = new Matrix();

		matrix.postScale(scaleWidth, scaleHeight);

		// Converts radians to degrees and subtracts 90 so each icon turns with its place on the
		// ring; at 1.5236 rad that is about 87.3 − 90 = −2.7 degrees.
		matrix.postRotate((float)(currentAngle * 180.0/Math.PI)-90);

	Bitmap	resizedBitmap       = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height1, matrix, true);
	highLightedImage.setImageBitmap(resizedBitmap);	

	// CENTER draws the rotated bitmap unscaled, centred in the view.
	highLightedImage.setScaleType(ImageView.ScaleType.CENTER);


	// The animation runs until clearAnimation in removeOldIndicators or
	// removeOldBlinkingIndicators.
	Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_out);
	highLightedImage.startAnimation(anim);
	hImageViewArray.add(highLightedImage);
}



/**
 * Navigation bar height in pixels, computed as real minus usable display height on API 17 and
 * above, e.g. 2160 − 2016 = 144; older releases, or equal heights, give 0.
 */
@SuppressLint("NewApi")
private int getSoftButtonsBarHeight() {
	int height		= 0;
	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

		DisplayMetrics metrics	= new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int usableHeight = metrics.heightPixels;
		getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);

		int realHeight = metrics.heightPixels;
		if (realHeight > usableHeight)
			height		= realHeight - usableHeight;
	}

	return height;
}

/**
 * Chooses the plain icon for slot i: slots 0–8 use index 1, 9–14 index 2, and 15 and up index 3,
 * matching the bands of the highlighted images.
 */
private int getDrawableResourse(int i) {

	int 			image			= 0;		
	if(i < 9){

		image	= 1;
	}

	else if(i >= 9 && i < 12){

		image	= 2;
	}

	else if(i >= 12 && i < 15){

		image	= 2;
	}

	else if(i >= 15){

		image	= 3;
	}

	return indicatorImages[image];
}

/**
 * Places 18 icons along an arc. The loop walks i from 0 to 25 and steps the angle by incAngle on
 * every pass, but only passes 7 to 24 place an icon, numbered k = 0 to 17. After the icon at each
 * i divisible by 3 (9, 12, 15, 18, 21) an extra 0.08 rad is added, leaving a gap after every third
 * icon, which matches the three-slot groups the grades highlight. The first icon sits at 0.36 + 7
 * × 0.16622183 ≈ 1.524 rad and the last at about 4.749 rad.
 */
private void addImageViews(RelativeLayout layoutIndicator, String grade) {   

	float   incAngle   = 0.16622183F;
	float   curAngle   = 0.36F;
	float   circleRadius;

	// The radius works out to 90 × multiplicationFactor pixels whichever density name is set, e.g.
	// 270 with factor 3.
	if(density.equalsIgnoreCase("mdpi")){
		circleRadius = (float) (90*Constants.multiplicationFactor);
	}

	else {
		circleRadius = (float) (90*Constants.multiplicationFactor);
	}    		

	int deviceheight = getResources().getDisplayMetrics().heightPixels;

	// Create image views and add them to the image views array

	int k=0;

	// Highlight image and slot offset for the grade argument; getImageView itself matches on the
	// grade field, so the two agree when callers pass that field.
	int []highLightImageData = getDrawableResourseHighlighted(grade);


	for(int i  = 0; i <= 25; i ++){

		if(i > 6 && i <= 24){
			getImageView( k , curAngle, circleRadius, incAngle, bubble_layout, false, highLightImageData);
			k++;

			if(i % 3 == 0){

				curAngle = (float) (curAngle + 0.08);
			}
		}

		curAngle = curAngle + incAngle;
	}

}

/**
 * Buckets DisplayMetrics.density from highest threshold down; for example 2.625 fails the 4.0 and
 * 3.0 tests and returns xhdpi.
 */
private String getDensityName() {
	float density = getResources().getDisplayMetrics().density;
	if (density >= 4.0) {
		return "xxxhdpi";
	}
	if (density >= 3.0) {
		return "xxhdpi";
	}
	if (density >= 2.0) {
		return "xhdpi";
	}
	if (density >= 1.5) {
		return "hdpi";
	}
	if (density >= 1.0) {
		return "mdpi";
	}

	return "ldpi";
}

/**
 * Returns a fixed value per density bucket, highest first. Only the 3.0–4.0 bucket also depends on
 * the navigation bar, giving 19.5 without one and 22 with one; below 1.0 the result is 25.5.
 */
private float getPixels(){

	float pixles = 0;
	float density = getResources().getDisplayMetrics().density;
	if (density >= 4.0) {
		return 20;
	}
	if (density >= 3.0) {

		if(getSoftButtonsBarHeight() == 0){

			pixles = (float) 19.5;
		}

		else{
			pixles = 22;
		}
		return pixles;
	}
	if (density >= 2.0) {	

		pixles = 23;
		return pixles;
	}

	if (density >= 1.5) {

		pixles = 24;
		return pixles;
	}
	if (density >= 1.0) {

		pixles = 25;
		return pixles;
	}

	pixles = (float) 25.5;
	return pixles;
}

/**
 * Returns {highlighted image id, slot offset}. getImageView adds the offset to fixed slot numbers,
 * so each grade lands on three consecutive slots: NORMAL 3 − 1..3 = 0–2, NORMAL2 −1 + 4..6 = 3–5,
 * NORMAL3 6–8, HIGHNORMAL 9–11, HIGHNORMAL2 12–14, OPTIMUM 15–17. An empty or unknown grade yields
 * {0, 0}.
 */
private int[]  getDrawableResourseHighlighted(String grade) {
	int []value = new int[2];
	if(grade.equals(OPTIMUM)){
		value[0] =    		indicatorImagesHighlighted[3];
		value[1] =      	0;

	}

	else if(grade.equals(NORMAL)){
		value[0] = 			indicatorImagesHighlighted[1];
		value[1] = 			3;
	}

	else if(grade.equals(NORMAL2)){
		value[0] = 			indicatorImagesHighlighted[1];
		value[1] = 			-1;

	}

	else if(grade.equals(NORMAL3)){
		value[0] = 			indicatorImagesHighlighted[1];
		value[1] = 			0;
	}

	else if(grade.equals(HIGHNORMAL)){
		value[0] = 			indicatorImagesHighlighted[2];
		value[1] = 			0;
	}


	else if(grade.equals(HIGHNORMAL2)){
		value[0] = 			indicatorImagesHighlighted[2];
		value[1] = 			0;
	}

	return value;
}


private void initializeIndicatorImages(){ 
	// Indicator images 

	indicatorImages[0] = R.drawable.high_value_indicator;
	indicatorImages[1] = R.drawable.normal_value_indicator;
	indicatorImages[2] = R.drawable.high_value_indicator;
	indicatorImages[3] = R.drawable.very_high_value_indicator;
	indicatorImages[4] = R.drawable.water_normal_value_indicator;

	indicatorImagesHighlighted[0] = R.drawable.low_value_indicator_highlight;
	indicatorImagesHighlighted[1] = R.drawable.normal_value_indicator_highlight;
	indicatorImagesHighlighted[2] = R.drawable.high_value_indicator_highlight;
	indicatorImagesHighlighted[3] = R.drawable.very_high_value_indicator_highlight;
	indicatorImagesHighlighted[4] = R.drawable.water_normal_value_indicator_highlighted;

}


/**
 * Stops every blinking animation, removes every child of the layout, indicators or not, and
 * empties both lists so imageViewArray holds only the next ring, indexed by slot.
 */
public void removeOldIndicators(RelativeLayout layout) {
	for (int x = 0; x < hImageViewArray.size(); x++) {
		ImageView img	= hImageViewArray.get(x);
		img.clearAnimation();
	}

	if(layout != null){
		layout.removeAllViews();
	}
	imageViewArray.clear();

	hImageViewArray.clear();

}


/**
 * Removes only the blinking overlays and leaves the plain ring in place; the layout must be
 * non-null whenever any overlay exists.
 */
public void removeOldBlinkingIndicators(RelativeLayout layout) {
	for (int x = 0; x < hImageViewArray.size(); x++) {
		ImageView img	= hImageViewArray.get(x);
		img.clearAnimation();
		layout.removeView(img);
	}

	hImageViewArray.clear();

}

/**
 * Formats on a pool thread and sets the labels in onPostExecute. The time pattern follows
 * Constants.TIME_FORMAT: HH:mm when it starts with 24, hh:mm a when it starts with 12, otherwise
 * the full yyyy-MM-dd HH:mm:ss. Example: 14:05 shows as 02:05 PM in 12-hour mode in an English
 * locale.
 */
private void setDateAndTime(final Date paramDate) {

	if (paramDate != null) {

		new AsyncTask<Void, Void, String[]>() {

			@Override
			protected String[] doInBackground(Void... params) {

				String			recordDate			= null;
				String			recordTime			= null;

				Date			date				= paramDate;

				try {

					// Date format in the UI.

					SimpleDateFormat	dateFormat					= new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
					recordDate				= dateFormat.format(date);

					// Time format in the UI.
					SimpleDateFormat		timeformat	= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

					if (Constants.TIME_FORMAT.startsWith("24")) {
						timeformat			= new SimpleDateFormat("HH:mm", Locale.getDefault());
					}

					else if (Constants.TIME_FORMAT.startsWith("12")) {
						timeformat			= new SimpleDateFormat("hh:mm a", Locale.getDefault());
					}
					recordTime				= timeformat.format(date);


				}

				catch(Exception ex) {					
					Log.e(TAG, "setDateAndTime()", ex);
					log.error("setDateAndTime() - ", ex);

				}

				// Time comes first and date second, matching result[0] and result[1] below; if
				// formatting throws, any entry not yet reached stays null.
				return new String[]{recordTime, recordDate};
			}

			@Override
			protected void onPostExecute(String[] result) {
				
				lblTimeText.setText(result[0]);
				lblDateText.setText(result[1]);	
			}

		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);	

	}

	else {


		lblTimeText.setText("");
		lblDateText.setText("");

	}

}

/**
 * True only when both the last pulse oximeter device name and MAC are stored; an error while
 * reading is logged and yields false.
 */
private boolean showSelectedDevices() {		
	boolean isDeviceShow			= false;

	try {

		if(sharedPreferences != null && sharedPreferences.getString("pref_last_connected_device_name_pulse_oxi",null)!=null && sharedPreferences.getString("pref_last_connected_device_mac_pulse_oxi",null)!=null){

			isDeviceShow	= true;
		}
	} catch (Exception e) {
		Log.e(TAG,"showSelectedDevices : "+e);
	}

	return isDeviceShow;

}


/**
 * Kept in a field so the listener can pass itself to the remove call inside onGlobalLayout.
 */
private     ViewTreeObserver.OnGlobalLayoutListener mListner;

/**
 * Shows a past timestamp as the time of day when under 24 hours have passed, else as a date; a
 * timestamp at or after now gives an empty string. Whole days come from integer division: 30 hours
 * ago is 108,000,000 / 86,400,000 = 1, so the date is shown, while 23 hours ago across midnight
 * still shows the time.
 */
private String setConnectionStatusTime(Date downloadRecordTimeStamp) {

	String temp		= "";

	Date current	= new Date();

	if(downloadRecordTimeStamp.getTime() < current.getTime()){

		// Whole days elapsed since the given timestamp
		long diff	 = (current.getTime() - downloadRecordTimeStamp.getTime())/(86400000L);

		if(diff == 0){

			// If TIME_FORMAT starts with neither prefix, mSimpleDateFormat keeps whatever the
			// previous call set.
			if(Constants.TIME_FORMAT.startsWith("24")){

				mSimpleDateFormat	= new SimpleDateFormat("HH:mm", Locale.getDefault());
			}

			else if(Constants.TIME_FORMAT.startsWith("12")){

				mSimpleDateFormat	= new SimpleDateFormat("hh:mm a", Locale.getDefault());
			}

			temp += mSimpleDateFormat.format(downloadRecordTimeStamp);
		}

		else{

			mSimpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
			temp += mSimpleDateFormat.format(downloadRecordTimeStamp);

		}
	}

	return temp;
}

/**
 * Caps the label width at 190 units when multiplicationFactor is 1 and 225 otherwise, both scaled
 * by the factor; shorter text gets its measured width scaled the same way. Example: factor 2 and
 * text width 250 exceed 225, so the width is 450 pixels.
 */
private void setLastConnectedDeviceTextViewWidth() {	

	int differenceValue;

	if(Constants.multiplicationFactor == 1){

		differenceValue = 190;
	}

	else{

		differenceValue = 225;
	}

	int textWidth = Utilities.getStringWidth(tvLastConnectedPulseOxi.getText().toString());

	if((textWidth * Constants.multiplicationFactor) > (differenceValue * Constants.multiplicationFactor)){

		tvLastConnectedPulseOxi.setWidth((int) (differenceValue * Constants.multiplicationFactor));
	}

	else{
		tvLastConnectedPulseOxi.setWidth((int) (textWidth * Constants.multiplicationFactor));

	}
}

/**
 * When the stored connected flag is set, shows the connected text with the normal dot; otherwise
 * it shows the last connection time with the very-high dot. Needs sharedPreferences and an
 * attached activity.
 */
private void setConnectionStatus() {

	if(sharedPreferences.getBoolean("pref_connection_status_pulse_oxi", false)){

		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {

				tvConnectionStatus.setText(getResources().getString(R.string.pulse_bottom_status_connected));
				imgConnectionIndicator.setImageDrawable(getResources().getDrawable(R.drawable.normal_value_indicator_dot)); 
			}
		});
	}

	else{

		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// A missing timestamp defaults to 0, which lies long past, so the date branch
				// formats it.
				final String		temp			= setConnectionStatusTime(new Date(sharedPreferences.getLong("pref_last_connection_timestamp_pulse_oxi",0)));

				tvConnectionStatus.setText(" " +temp);
				imgConnectionIndicator.setImageDrawable(getResources().getDrawable(R.drawable.very_high_value_indicator_dot)); 
			}
		});
	}
}


// Refreshes the gauge when a new pulse oximeter measurement is available
@Subscribe	
public void onUpdateGauge (UpdatePulseOxiGaugeEvent event) {

	// The flag in Constants gates the refresh and is cleared after one reload, so later events do
	// nothing until it is set again.
	getActivity().runOnUiThread(new Runnable() {

		@Override
		public void run() {

			if(Constants.UPDATE_PULSE_GUAGE){

				removeOldBlinkingIndicators(bubble_layout);
				setLastMeasurement();
				Constants.UPDATE_PULSE_GUAGE = false;

			}
		}
	});	
}


/**
 * On disconnect, refreshes labels, the status bar and the connection text, then reloads the ring
 * 500 ms later through reloadData.
 */
@Subscribe	
public void onPO60DataTransferFinish (Po60DeviceDisconnected  event) {

	Log.d(TAG,"Po60DeviceDisconnected disconnect in transfer finished");

	getActivity().runOnUiThread(new Runnable() {

		@Override
		public void run() {

			updateView();

			if(bottomStatusBar!=null && showSelectedDevices()){

				bottomStatusBar.setVisibility(View.VISIBLE);
			}

			else{
				bottomStatusBar.setVisibility(View.GONE);
			}


			final String		temp			= setConnectionStatusTime(new Date(sharedPreferences.getLong("pref_last_connection_timestamp_pulse_oxi",0)));

			Log.d(TAG,"Last Connected TimeStamp : "+temp);

			// Shows the last connection time at once; setConnectionStatus below runs right away on
			// this UI thread and sets the final text from the stored flag.
			tvConnectionStatus.setText(" " +temp);
			imgConnectionIndicator.setImageDrawable(getResources().getDrawable(R.drawable.very_high_value_indicator_dot));


			setConnectionStatus();

			setLastConnectedDeviceTextViewWidth();
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					reloadData();
				}
			}, 500);

		}
	});
}

/**
 * Sets the fixed label texts; each view is null-checked, so a call before the views are found does
 * nothing to them.
 */
protected void updateView() {

	if(getActivity() != null) {

		if(lblSmallBubbleHeader != null){

			lblSmallBubbleHeader.setText(R.string.BPDatalist_lblPulse);
		}

		if(tvLastConnectedPulseOxi != null){

			tvLastConnectedPulseOxi.setText(R.string.pulse_bottom_status);

		}

		if(tvConnectionStatus != null){

			tvConnectionStatus.setText(getResources().getString(R.string.pulse_bottom_status_connected));

		}

		if(lblBottomButtonHeaderFirst != null)
			lblBottomButtonHeaderFirst.setText(R.string.pulse_min);


		if(lblBottomButtonHeaderSecond != null)
			lblBottomButtonHeaderSecond.setText(R.string.pulse_max);

		if(lblSmallBubbleFormat != null){

			lblSmallBubbleFormat.setText(R.string.min);

		}
	}

}


/**
 * On connect, updates the status bar visibility; 50 ms later it shows the connected text, runs
 * setConnectionStatus and schedules reloadData after another 300 ms.
 */
@Subscribe	
public void onPO60DeviceConnected (PoDeviceConnected event) {

	Log.d(TAG,"PoDeviceConnected Connect");


	getActivity().runOnUiThread(new Runnable() {

		@Override
		public void run() {

			if(bottomStatusBar!=null && showSelectedDevices()){

				bottomStatusBar.setVisibility(View.VISIBLE);
			}

			else{
				bottomStatusBar.setVisibility(View.GONE);
			}



			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {


					// setConnectionStatus just below overwrites this with the text chosen by the
					// stored flag.
					tvConnectionStatus.setText(getResources().getString(R.string.ScaleOverview_Connection_Status_Connected));
					imgConnectionIndicator.setImageDrawable(getResources().getDrawable(R.drawable.normal_value_indicator_dot));


					setConnectionStatus();

					setLastConnectedDeviceTextViewWidth();	
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							reloadData();
						}
					}, 300);

				}
			}, 50);

			

		}
	});
}


/**
 * Creates one plain ring icon for slot i at the given angle, positioned, scaled and rotated like
 * the overlays in addBlinkingImages. It stores the icon at imageViewArray index i and adds a
 * blinking overlay when the grade selects this slot.
 */
@SuppressLint("NewApi") 
private ImageView getImageView( int i, float angle, float circleRadius, float incAngle, RelativeLayout layoutIndicator,boolean color, int []highLightImageData) { 

	// Create new image view

	ImageView img = new ImageView(getActivity());

	param = new RelativeLayout.LayoutParams((int)(28 * (float) Constants.multiplicationFactor), (int)(32 * (float) Constants.multiplicationFactor));
	param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	param.addRule(RelativeLayout.ALIGN_PARENT_TOP);


	param.leftMargin = Math.round((float) (circleX + Math.cos(angle) * circleRadius));
	param.topMargin = Math.round((float) (circleY + Math.sin(angle) * circleRadius));


	int deviceWidth = getActivity().getResources().getDisplayMetrics().widthPixels;
	int deviceheight = getActivity().getResources().getDisplayMetrics().heightPixels;

	int height	= getSoftButtonsBarHeight();
	deviceheight += height;
	deviceWidth	*= 6;
	deviceheight *=6;

	layoutIndicator.addView(img, param);
	layoutIndicator.requestLayout();
	// Load image

	Bitmap  bitmapOrg   =  BitmapFactory.decodeResource(getResources(), getDrawableResourse(i));

	// Resize image

	int width           = bitmapOrg.getWidth();
	int height1          = bitmapOrg.getHeight();
	int newWidth        = (int)(28 * (float) Constants.multiplicationFactor);
	int newheigth 		= (int)(32 * (float) Constants.multiplicationFactor);	

	float scaleWidth    = ((float) newWidth) / width;
	float scaleHeight   = ((float) newheigth) / height1;



	// create a matrix for the manipulation

	Matrix matrix = new Matrix();

	// resize the bit map

	matrix.postScale(scaleWidth, scaleHeight);

	// rotate the Bitmap

	matrix.postRotate((float) (angle * 180.0 / Math.PI) - 90);



	Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height1, matrix, true);

	// Set image

	img.setImageBitmap(resizedBitmap);
	// The insert at index i that follows throws if i exceeds the list size; addImageViews passes
	// slots 0, 1, 2… in order, so each index is at most the current size.
	img.setScaleType(ImageView.ScaleType.CENTER);

	// Add imageview to the array list
	imageViewArray.add(i, img);


	// Skipped only when the grade field is empty and the offset is 0, that is, with no graded
	// measurement. Example: SpO2 97 gives NORMAL2 with offset −1, so slots 3, 4 and 5 blink.
	if((grade != null || highLightImageData[1] != 0) && (!grade.equals("") || highLightImageData[1] != 0)) {

		if (grade.equalsIgnoreCase(NORMAL)) {

			if(i == (highLightImageData[1] - 1) || i == (highLightImageData[1] - 2) || i == (highLightImageData[1] - 3)){

				addBlinkingImages(layoutIndicator, angle, circleRadius, bitmapOrg, highLightImageData);
			}
			
		}

		else if (grade.equalsIgnoreCase(NORMAL2)) {

			if(i == (highLightImageData[1] + 4) || i == (highLightImageData[1] + 5) || i == (highLightImageData[1] + 6)) {

				addBlinkingImages(layoutIndicator, angle, circleRadius, bitmapOrg, highLightImageData);
			}

		}

		else if (grade.equalsIgnoreCase(NORMAL3)) {

			if(i == (highLightImageData[1] + 6) || i == (highLightImageData[1] + 7) || i == (highLightImageData[1] + 8)){

				addBlinkingImages(layoutIndicator, angle, circleRadius, bitmapOrg, highLightImageData);
			}

		}

		// Check HighNormal

		else if (grade.equalsIgnoreCase(HIGHNORMAL)) {


			if(i == (highLightImageData[1] + 9) || i == (highLightImageData[1] + 10) || i == (highLightImageData[1] + 11)){

				addBlinkingImages(layoutIndicator, angle, circleRadius, bitmapOrg, highLightImageData);
			}

		}


		else if (grade.equalsIgnoreCase(HIGHNORMAL2)) {

			if(i == (highLightImageData[1] + 14) || i == (highLightImageData[1] + 13) || i == (highLightImageData[1] + 12)){

				addBlinkingImages(layoutIndicator, angle, circleRadius, bitmapOrg, highLightImageData);

			}


		}

		// Check Optimal

		else if (grade.equalsIgnoreCase(OPTIMUM)) {


			if(i == (highLightImageData[1] + 15) || i == (highLightImageData[1] + 16) || i == (highLightImageData[1] + 17)){

				addBlinkingImages(layoutIndicator, angle, circleRadius, bitmapOrg, highLightImageData);

			}
		}
	}

	return img;

}

/**
 * Loads the last measurement on a pool thread and applies it to the views on the UI thread.
 */
private class PulseTableDataTask extends AsyncTask<Void, Void, POMeasurements> {

	@Override
	protected void onPreExecute() {

	}

	@Override
	protected POMeasurements doInBackground(Void... params) {

		// Constants.USER_ID selects whose measurement is loaded.
		return 	pulseDb.getLastPOMeasurementByUserId(Constants.USER_ID);
	}


	@Override
	protected void onPostExecute(POMeasurements result) {

		try {					

			POMeasurements data	= result;

			if(data != null){

				lblBigBubbleHeaderValue.setText(""+ data.getSPO2AvgVal());
				lblSmallBubbleValue.setText(""+ data.getPulseAvgVal());
				lblBottomNumberMin.setText(""+ data.getSPO2MinVal());
				lblBottomNumberMax.setText(""+ data.getSPO2MaxVal());
				// Stored in the field before the ring is rebuilt because getImageView and
				// addBlinkingImages read the field, not the argument.
				grade = getPulseOximeterResultGrade(data.getSPO2AvgVal());

				removeOldIndicators(bubble_layout);
				addImageViews(bubble_layout, grade);


				if(data.getStartTime() != null){


					setDateAndTime(getDate(data.getStartTime()));
				}

				else{

					lblTimeText.setText("");
					lblDateText.setText("");
				}

			}

			else{
				// With no stored measurement every number shows 0, date and time are blanked, and
				// the ring keeps its current icons.
				lblBigBubbleHeaderValue.setText("0");
				lblSmallBubbleValue.setText("0");
				lblBottomNumberMin.setText("0");
				lblBottomNumberMax.setText("0");
				lblTimeText.setText("");
				lblDateText.setText("");
			}
		}
		catch(Exception exe) {
			// Any exception while filling the views is only printed, leaving the labels as far as
			// they got.
			exe.printStackTrace();
		}
	}		
}


}
