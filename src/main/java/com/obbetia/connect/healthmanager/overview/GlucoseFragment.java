/*
 * Draws the blood glucose overview: a ring of 27 rotated indicator bitmaps placed around a centre
 * taken from bubble_layout's size. For the latest reading of the selected marker, one indicator
 * gets a fading highlight and a pointer, and the screen also shows the header value, target zone,
 * marker icon, medication, date, time and device connection status. Readings come from
 * GlucoseDataHelper; unit, target range and refresh flags come from Constants; connection details
 * come from SharedPreferences. onCreateView draws once through a one-shot layout listener, and
 * reloadGuage redraws on marker clicks, resume and bus events. onResume registers with the
 * notification bus, and onPause unregisters and drops pending Handler posts.
 */
package com.obbetia.connect.healthmanager.overview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.events.UpdateGlucoseGuageEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateGlucoseOverviewSettingsEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateGuageHeaderEvent;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.datahelper.GlucoseDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.dalnenor.bleapi.events.GlucoseConnectionStatus;
import com.squareup.otto.Subscribe;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This Fragment shows the blood glucose overview tab with measurement
 * value,target zone ,measurement marker, medication.
 */
public class GlucoseFragment extends Fragment {

    // Log cat
    private static final String TAG = GlucoseFragment.class.getSimpleName();
    // slf4j log
    private final Logger log = LoggerFactory.getLogger(GlucoseFragment.class);

    /**
     * Static, so the gauge centre outlives instances of this fragment. The layout listener fills
     * each coordinate only while it is zero or less, and reloadGuageForConnectionStatus recomputes
     * it from the current layout size.
     */
    private static int circleX = 0, circleY = 0;
    /**
     * Reused by every view getImageView adds; each add builds a fresh LayoutParams before
     * assigning it here.
     */
    private LayoutParams param;
    /**
     * Compared to Constants.DisplayUnit ignoring case in most places, but the ring helpers use
     * exact equals, so the unit string must match these spellings exactly for the ring to get
     * bucket values.
     */
    private final String MG_DL = "mg_dL";
    private final String MM_OL = "mmol_L";

    private RelativeLayout bubble_layout = null;
    private LinearLayout bottom_button_first = null;
    private TextView lblDate = null;
    private TextView lblTime = null;
    private View glucoseFragment = null;
    private TextView lblBigBubbleHeaderValue = null;
    private TextView lblBigBubbleMeasurment = null;
    private TextView lblBottomButtonHeaderFirst = null;
    private TextView lblBottomButtonHeaderSecond = null;
    private TextView lblBottomButtonHeaderThird = null;
    private ImageView highLightedImage = null;
    private ImageView highLightedPointer = null;
    private ImageView imgBottomMarketValue = null;
    private TextView lblBottomTargetZone = null;
    private TextView lblBottomInsullinValue = null;
    private TextView lblNone = null;
    /**
     * Latest reading for currentMarker in the display unit. A value of 0 means no reading: it
     * suppresses the highlight and pointer in getImageView and the list clearing in
     * removeOldIndicators.
     */
    private double sugarValue = 0.00;
    /**
     * Marker filter from 0 to 3 used for the database queries here; the first bottom button cycles
     * it, and getMarkingValue turns 1, 2 and 3 into an icon.
     */
    private int currentMarker = 0;
    /**
     * Measurement id from slot 1 of the sugar data, used to look up medication and set back to 0
     * once a medication name is found.
     */
    private int glucoseMeasurementId = 0;
    /**
     * Ring bucket for the reading, from getIndexvalue; setIndicatorValue may move it forward while
     * the first loop of addImageViews runs.
     */
    private int selectedIndex = 0;
    /**
     * Ring position that gets the highlight and pointer. setIndicatorValue sets it in the first
     * loop of addImageViews and getImageView reads it in the second. It is never reset, so it
     * keeps its old value when no index matches.
     */
    private int highLightedIndex = 0;
    /**
     * Plain ring indicators added to bubble_layout at positions 0 to 26, kept so
     * removeOldIndicators can detach them before a redraw.
     */
    private ArrayList<ImageView> imageViewArray = new ArrayList<ImageView>();
    /**
     * Drawables for the four zones in the order set by initializeIndicatorImages;
     * getDrawableResourse and getDrawableResourseHighlighted index these arrays with 0, 1 or 3
     * only.
     */
    private int[] indicatorImages = new int[4];
    private int[] indicatorImagesHighlighted = new int[4];
    private int[] buttonIndicatorImages = new int[4];
    private String recordDate = "", recordTime = "";
    private GlucoseDataHelper glucoseDataHelper = null;
    /**
     * The new and old symbol-and-format pairs are rotated by initDecimalFormat, so updateView can
     * parse the header text with the format it was written in and rewrite it with the current one.
     */
    private DecimalFormatSymbols newSymbols = null;
    private DecimalFormat newDecimalFormat = null;
    private DecimalFormatSymbols oldSymbols = null;
    private DecimalFormat oldDecimalFormat = null;
    /**
     * Decimal separator from resources; only its first character is used, as the decimal separator
     * of the one-decimal formats in the layout listener and reloadGuage.
     */
    private String separator;

    // Connection status
    private LinearLayout connectionStatusLayout = null;
    private TextView tvConnectionStatus = null;
    private TextView tvLastConnectedGlucose = null;
    private ImageView imgConnectionIndicator = null;
    /**
     * The ConnectionPreferences file holding the last glucose device's name, MAC, connection flag
     * and last connection time.
     */
    private SharedPreferences sharedPreferences = null;
    /**
     * Shared by every call of setConnectionStatusTime; when TIME_FORMAT starts with neither 24 nor
     * 12, the format assigned by the previous call is reused.
     */
    private SimpleDateFormat mSimpleDateFormat = null;
    /**
     * Its delayed refreshes from onResume and connection events are cancelled in onPause by
     * removeCallbacksAndMessages(null).
     */
    private Handler mHandler = null;

    /**
     * Inflates the layout, binds the views and fills the static labels. The gauge is not drawn
     * here but in the layout listener, because its centre depends on bubble_layout's measured
     * size, which is not known before the first layout pass.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        glucoseFragment = inflater.inflate(R.layout.framgment_glucose, container, false);

        glucoseDataHelper = new GlucoseDataHelper(getActivity());
        mHandler = new Handler();
        sharedPreferences = getActivity().getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE);

        // Called with true so that both the old and new formats exist before updateView first
        // parses header text with oldDecimalFormat.
        initDecimalFormat(true);
        initializeIndicatorImages();
        separator = getResources().getString(R.string.separator);
        lblDate = (TextView) glucoseFragment.findViewById(R.id.lblDate);
        lblTime = (TextView) glucoseFragment.findViewById(R.id.lblTime);
        lblBigBubbleHeaderValue = (TextView) glucoseFragment.findViewById(R.id.lblBigBubbleHeaderValue);
        lblBigBubbleMeasurment = (TextView) glucoseFragment.findViewById(R.id.lblBigBubbleMeasurment);
        lblBottomButtonHeaderFirst = (TextView) glucoseFragment.findViewById(R.id.lblBottomButtonHeaderFirst);
        lblBottomButtonHeaderSecond = (TextView) glucoseFragment.findViewById(R.id.lblBottomButtonHeaderSecond);
        lblBottomButtonHeaderThird = (TextView) glucoseFragment.findViewById(R.id.lblBottomButtonHeaderThird);
        lblBottomTargetZone = (TextView) glucoseFragment.findViewById(R.id.lblBottomTargetzoneValue);
        imgBottomMarketValue = (ImageView) glucoseFragment.findViewById(R.id.imgBottomMarketValue);
        lblNone = (TextView) glucoseFragment.findViewById(R.id.lblBottomButtonHeaderNone);
        lblBottomInsullinValue = (TextView) glucoseFragment.findViewById(R.id.lblBottomInsullinValue);

        lblNone.setVisibility(View.GONE);
        connectionStatusLayout = (LinearLayout) glucoseFragment.findViewById(R.id.glucoseConnectionStatusLayout);
        tvLastConnectedGlucose = (TextView) glucoseFragment.findViewById(R.id.tvLastConnectedGlucose);
        tvConnectionStatus = (TextView) glucoseFragment.findViewById(R.id.tvConnectionStatusGlucose);
        imgConnectionIndicator = (ImageView) glucoseFragment.findViewById(R.id.imgConnectionIndicatorGlucose);

        // The connection row is shown only when a glucose device's name and MAC are both stored;
        // the same check is repeated on resume and on each connection event.
        if (connectionStatusLayout != null && showSelectedDevices()) {
            connectionStatusLayout.setVisibility(View.VISIBLE);
        } else {
            connectionStatusLayout.setVisibility(View.GONE);
        }

        // Fills the status text from stored preferences before any bus event arrives, then fits
        // tvLastConnectedGlucose to its current text.
        setConnectionStatus();
        setLastConnectedDeviceTextViewWidth();
        // Set the unit label for glucose.
        if (Constants.DisplayUnit.equalsIgnoreCase(MG_DL)) {
            lblBigBubbleMeasurment.setText(R.string.GlucoseUnit_Mgdl);

        } else {
            lblBigBubbleMeasurment.setText(R.string.GlucoseUnit_Mmol);
        }

        // Get last selected marker existing value in local db
        currentMarker = glucoseDataHelper.getCurrentMarker();

        bottom_button_first = (LinearLayout) glucoseFragment.findViewById(R.id.bottom_button_first);
        bottom_button_first.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Cycles the marker 0, 1, 2, 3 and back to 0, then redraws the gauge and labels
                // for that marker.
                if (currentMarker == 3)
                    currentMarker = 0;
                else
                    currentMarker = currentMarker + 1;
                reloadGuage();
            }
        });

        // Register layout listener for the gauge
        bubble_layout = (RelativeLayout) glucoseFragment.findViewById(R.id.bubble_layout);
        // One-shot listener that fires after bubble_layout is measured, the first moment its width
        // and height are known for the gauge centre.
        bubble_layout.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            @SuppressLint("NewApi")
            public void onGlobalLayout() {
                // gets called after layout has been done but before display
                // so we can get the height
                if (Build.VERSION.SDK_INT > 15) {
                    // Removing the listener at once stops later layout passes, including those
                    // caused by adding indicator views below, from drawing the gauge again; the
                    // older method name is used on API 15 and below.
                    bubble_layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    bubble_layout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }

                // One-decimal format with no grouping that uses the resource separator as its
                // decimal mark, so 1234.56 becomes 1234.6 with that separator; it is used both to
                // format and to parse back.
                DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
                char charecter = separator.charAt(0);
                symbols.setDecimalSeparator(charecter);
                DecimalFormat dec = new DecimalFormat("0.0", symbols);
                dec.setGroupingSize(0);

                // The centre is half the layout size minus 16 scaled units, e.g. height 300 at
                // factor 1 gives 134. It is only computed while still zero or less, so a value
                // from an earlier instance is kept.
                if (circleY <= 0) {
                    circleY = bubble_layout.getHeight() / 2 - (int) (16 * Constants.multiplicationFactor);
                }
                if (circleX <= 0) {
                    circleX = bubble_layout.getWidth() / 2 - (int) (16 * Constants.multiplicationFactor);
                }

                // Slot 0 is the reading, slot 1 the measurement id (rounded to an int here), and
                // slot 2 is read only when the reading is zero. A null or empty result leaves the
                // previous reading and id in place.
                double[] sugarData = glucoseDataHelper.getSugarValue(currentMarker);
                if (sugarData != null && sugarData.length > 0) {
                    sugarValue = sugarData[0];
                    glucoseMeasurementId = (int) Math.round(sugarData[1]);
                }

                // Runs after sugarValue has been updated, so whether the list and highlight are
                // cleared depends on the new reading. reloadGuage, by contrast, removes before
                // fetching.
                removeOldIndicators(bubble_layout);
                setInitialData();

                // Skips drawing when the layout gave no positive centre, leaving the ring empty
                // until a later reload.
                if (circleX > 0 && circleY > 0) {
                    addImageViews(bubble_layout, Constants.DisplayUnit, sugarValue);
                }

                // Check Value is High or Low.
                String temp = "";
                // With no reading, the header shows 0 when slot 2 is zero, and otherwise the
                // localized sugar-level text for 0. sugarData is read inside the try, so a null
                // array ends in the catch and leaves the header unchanged.
                if (sugarValue == 0.0) {
                    try {
                        temp = "0";
                        if (sugarData[2] == 0.0) {
                            lblBigBubbleHeaderValue.setText(temp);
                        } else {
                            lblBigBubbleHeaderValue.setText(Utilities.getLocalizedTextForGlucoseSugarLevel(getActivity(), dec.parse(temp).doubleValue(),
                                    Constants.DisplayUnit));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {

                    // mg/dL is shown rounded to a whole number and mmol/L with one decimal; for
                    // any other unit temp stays empty, and parsing it fails into the catch.
                    if (Constants.DisplayUnit.equalsIgnoreCase(MG_DL))
                        temp = "" + Math.round(sugarValue);
                    else if (Constants.DisplayUnit.equalsIgnoreCase(MM_OL))
                        temp = dec.format(sugarValue);

                    try {
                        // The string is parsed back with the same format, so Utilities receives
                        // the rounded value as shown: mmol/L 5.56 becomes 5.6, and mg/dL 123.6
                        // becomes 124.
                        lblBigBubbleHeaderValue.setText(Utilities.getLocalizedTextForGlucoseSugarLevel(getActivity(), dec.parse(temp).doubleValue(),
                                Constants.DisplayUnit));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                // Get Target zone value
                String strTargetZone = getTargetZoneValue();
                lblBottomTargetZone.setText(strTargetZone);

                // A value of 0 means no marker, so the None label replaces the icon; otherwise the
                // drawable id from getMarkingValue is shown.
                int marking = getMarkingValue();
                if (marking == 0) {
                    lblNone.setVisibility(View.VISIBLE);
                    imgBottomMarketValue.setVisibility(View.GONE);

                } else {
                    imgBottomMarketValue.setVisibility(View.VISIBLE);
                    lblNone.setVisibility(View.GONE);
                    imgBottomMarketValue.setImageResource(marking);
                }

                // Looks up medication by the current measurement id; a dash is shown when no
                // positive medication id comes back.
                int medicationId = glucoseDataHelper.getMedicationId(glucoseMeasurementId);
                String medicationName = "-";
                if (medicationId > 0) {
                    medicationName = glucoseDataHelper.getMedicationName(medicationId);
                    // Clearing the id after a hit means a later refresh whose fetch returns no
                    // data looks up id 0 rather than this measurement.
                    glucoseMeasurementId = 0;
                }

                lblBottomInsullinValue.setText(medicationName);
            }
        });

        return glucoseFragment;
    }

    /**
     * Init the DecimalFormat the value for display according to configuration.
     * 
     * @param firstTime
     */
    public void initDecimalFormat(boolean firstTime) {
        // With firstTime, the old and new formats are built identically for the current unit.
        // Otherwise the current new pair becomes the old pair and a fresh new pair is built. Two
        // calls without a unit or locale change therefore leave old and new equivalent, and
        // updateView's reformat changes nothing.
        if (firstTime) {
            if (Constants.DisplayUnit.equalsIgnoreCase(MG_DL)) {
                newSymbols = new DecimalFormatSymbols(Locale.getDefault());
                // The mg/dL pattern prints up to one decimal and drops a trailing zero: 124 stays
                // 124, and 124.25 becomes 124.3 with HALF_UP. The mmol/L pattern always prints one
                // decimal, so 5 becomes 5.0.
                newDecimalFormat = new DecimalFormat("#,###.#");
                newDecimalFormat.setDecimalFormatSymbols(newSymbols);
                newDecimalFormat.setRoundingMode(RoundingMode.HALF_UP);

                oldSymbols = new DecimalFormatSymbols(Locale.getDefault());
                oldDecimalFormat = new DecimalFormat("#,###.#");
                oldDecimalFormat.setDecimalFormatSymbols(oldSymbols);
                oldDecimalFormat.setRoundingMode(RoundingMode.HALF_UP);
            } else {
                newSymbols = new DecimalFormatSymbols(Locale.getDefault());
                newDecimalFormat = new DecimalFormat("#,##0.0");
                newDecimalFormat.setDecimalFormatSymbols(newSymbols);
                newDecimalFormat.setRoundingMode(RoundingMode.HALF_UP);
                oldSymbols = new DecimalFormatSymbols(Locale.getDefault());
                oldDecimalFormat = new DecimalFormat("#,##0.0");
                oldDecimalFormat.setDecimalFormatSymbols(oldSymbols);
                oldDecimalFormat.setRoundingMode(RoundingMode.HALF_UP);
            }
        } else {
            // The previous new format becomes the old one, so header text written with it can
            // still be parsed after the unit or locale changes.
            oldSymbols = newSymbols;
            oldDecimalFormat = newDecimalFormat;
            if (Constants.DisplayUnit.equalsIgnoreCase(MG_DL)) {
                newSymbols = new DecimalFormatSymbols(Locale.getDefault());
                newDecimalFormat = new DecimalFormat("#,###.#");
                newDecimalFormat.setDecimalFormatSymbols(newSymbols);
                newDecimalFormat.setRoundingMode(RoundingMode.HALF_UP);
            } else {
                newSymbols = new DecimalFormatSymbols(Locale.getDefault());
                newDecimalFormat = new DecimalFormat("#,##0.0");
                newDecimalFormat.setDecimalFormatSymbols(newSymbols);
                newDecimalFormat.setRoundingMode(RoundingMode.HALF_UP);
            }
        }
    }

    /**
     * Sets the date and time of the last glucose measurement.
     */
    public void setInitialData() {

        // Only refreshes date and time, which setDateAndTime fills asynchronously.
        setDateAndTime();

    }

    /**
     * Gets the target zone range value for measurement.
     * 
     * @return String
     */
    public String getTargetZoneValue() {
        String s = "";
        try {

            // mg/dL bounds are rounded to whole numbers, so 70.4 and 180.6 give 70-181. mmol/L
            // bounds use newDecimalFormat, so 3.9 and 10 give 3.9-10.0. Any other unit returns an
            // empty string.
            if (Constants.DisplayUnit.equalsIgnoreCase(MG_DL))
                s = Math.round(Constants.TargetStartValue_mgdl) + "-" + Math.round(Constants.TargetEndValue_mgdl);
            else if (Constants.DisplayUnit.equalsIgnoreCase(MM_OL))
                s = newDecimalFormat.format(Constants.TargetStartValue_mmol) + "-" + newDecimalFormat.format(Constants.TargetEndValue_mmol);

        } catch (Exception e) {
            Log.e(TAG, "getTargetZoneValue()", e);
            log.error("getTargetZoneValue() - ", e);
        }
        return s;
    }

    /**
     * Gets the marking value for measurements.
     * 
     * @return int
     */
    public int getMarkingValue() {
        // Maps currentMarker 1, 2 and 3 to a drawable id and any other value to 0, which callers
        // treat as no marker.
        int imgMarking = 0;
        // Check marker value is full apple.
        if (currentMarker == 1)
            imgMarking = R.drawable.fullapple;
        else if (currentMarker == 2) // Check marker value is half apple.
            imgMarking = R.drawable.halfapple;
        else if (currentMarker == 3) // Check marker value is general.
            imgMarking = R.drawable.general;
        else
            imgMarking = 0;

        return imgMarking;
    }

    /**
     * Adds the indicators to the guage
     * 
     * @param parent
     * @param type
     * @param value
     */

    public void addImageViews(RelativeLayout parent, String type, double value) {
        // The first indicator sits at curAngle radians, and each following one incAngle radians
        // further on, on a circle of 89 scaled units around circleX, circleY. The highlight
        // drawable and the ring bucket are worked out once, before the loops.
        float curAngle = (float) 2.443389, incAngle = (float) 0.17453292;
        float circleRadius = (float) (89 * Constants.multiplicationFactor);
        int index = 0;
        Vector<Object> highLightedData = getDrawableResourseHighlighted(value, Constants.DisplayUnit);
        // Must be set before the first loop, since setIndicatorValue compares each index against
        // it and may push it forward.
        selectedIndex = getIndexvalue(value, type);

        // Only i from 0 to 26 passes the condition, so indices 0 to 26 are evaluated in order. The
        // order matters because moving selectedIndex forward is only seen by the next index.
        for (int i = 0; i < 36; i++) {
            if (i < 27 || i > 36) {
                setIndicatorValue(index, type, value);
                index++;
            }
        }

        index = 0;
        // The second pass adds the 27 indicator views now that highLightedIndex is fixed; curAngle
        // advances on all 36 iterations, but only the first 27 angles get a view.
        for (int i = 0; i < 36; i++) {
            if (i < 27 || i > 36) {
                getImageView(index, curAngle, circleRadius, incAngle, bubble_layout, false, type, highLightedData, value);
                index++;
            }
            curAngle += incAngle;
        }
    }

    /**
     * Decides highLightedIndex, acting only on the index equal to selectedIndex. It takes the
     * bucket's lower value and an upper value just under the next bucket's start, and checks each
     * against the target range. E.g. target 70-180 mg/dL and reading 75: bucket 2 runs 65 to 87.4,
     * only its upper value is in range, and the reading is in range, so selectedIndex becomes 3.
     * Index 3 (87.5 to 109.9, both in range) is then highlighted. A reading of 66 keeps bucket 2.
     */
    private void setIndicatorValue(int index, String type, double sugarLevel) {
        boolean highBound = false;
        boolean lowBound = false;
        double targetStartRange = 0.0;
        double targetEndRange = 0.0;
        double value = 0.0;
        double nextValue = 0.0;

        // mg/dL
        if (MG_DL.equals(type)) {
            // Bucket i starts at 20 + 22.5 i mg/dL or 1.1 + 1.25 i mmol/L, the same steps
            // getIndexvalue and getDrawableResourse use; e.g. index 4 runs 110 to 132.4 mg/dL.
            value = (20.0 + (index * 22.5));
            nextValue = (value + 22.40);
            targetStartRange = Constants.TargetStartValue_mgdl;
            targetEndRange = Constants.TargetEndValue_mgdl;
        } else if (MM_OL.equals(type)) { // mmol/L

            value = (1.10f + (index * 1.25));
            nextValue = (value + 1.24);
            targetStartRange = Constants.TargetStartValue_mmol;
            targetEndRange = Constants.TargetEndValue_mmol;
        }

        if (index == selectedIndex) {
            if (value >= targetStartRange && value <= targetEndRange) {
                lowBound = true;
            }
            if (nextValue >= targetStartRange && nextValue <= targetEndRange) {
                highBound = true;
            }

            // Exactly one end in range means the bucket crosses a boundary. A bucket starting
            // inside and ending above the range is kept for in-range readings; one starting below
            // and ending inside is kept for out-of-range readings. Otherwise the next index is
            // tried, and if that push passes 26, no later call matches.
            if ((lowBound && !highBound) || (!lowBound && highBound)) {
                if (lowBound && sugarLevel >= targetStartRange && sugarLevel <= targetEndRange) {
                    highLightedIndex = index;
                } else if (highBound && (sugarLevel < targetStartRange || sugarLevel > targetEndRange)) {
                    highLightedIndex = index;
                } else
                    selectedIndex++;
            } else {
                // The bucket lies wholly inside or wholly outside the range, so its zone already
                // matches where the reading falls, and it is highlighted as is.
                highLightedIndex = index;
            }
        }
    }

    /**
     * Removes the old indicators after each reading.
     * 
     * @param parent
     */

    public void removeOldIndicators(RelativeLayout parent) {

        // Detaches every ring indicator from parent. The list, highlight and pointer are cleared
        // only when sugarValue is non-zero. With a zero reading, the views are detached but stay
        // in the list, and the highlight and pointer stay attached.
        for (int x = 0; x < imageViewArray.size(); x++) {
            ImageView view = imageViewArray.get(x);
            parent.removeView(view);
        }
        if (sugarValue != 0) {
            imageViewArray.clear();
            if (highLightedImage != null) {
                highLightedImage.clearAnimation();
                parent.removeView(highLightedImage);
            }
            if (highLightedPointer != null)
                parent.removeView(highLightedPointer);
        }
    }

    /**
     * Adds the imageview and highlighted indicators for each reading.
     * 
     * @param index
     * @param currentAngle
     * @param circleRadius
     * @param incAngle
     * @param parent
     * @param isOuterCircle
     * @param type
     * @param highLightImageData
     * @param sugarLevel
     */
    public void getImageView(int index, float currentAngle, float circleRadius, float incAngle, RelativeLayout parent, boolean isOuterCircle,
            String type, Vector<Object> highLightImageData, double sugarLevel) {
        // Adds one ring indicator for index at currentAngle. When that index is the highlighted
        // one for a non-zero reading, it also adds a highlighted copy on top with a fade animation
        // and a pointer centred in parent. Each bitmap is decoded, scaled to the view size and
        // rotated by the angle.
        ImageView imgView = new ImageView(getActivity());
        float factor = (float) Constants.multiplicationFactor;
        param = new LayoutParams((int) (28 * factor), (int) (32 * factor));
        param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Converts polar to screen position: left = circleX + cos(angle) times radius, top =
        // circleY + sin(angle) times radius, rounded. With a centre of 134, radius 89 and angle 0,
        // the left margin would be 223.
        param.leftMargin = Math.round((float) (circleX + Math.cos(currentAngle) * circleRadius));
        param.topMargin = Math.round((float) (circleY + Math.sin(currentAngle) * circleRadius));
        parent.addView(imgView, param);
        parent.requestLayout();

        // The zone drawable depends on the bucket's lower value, through getDrawableResourse.
        Bitmap bitmapOrg = BitmapFactory.decodeResource(getResources(), getDrawableResourse(index, type));

        int width = bitmapOrg.getWidth();
        int height = bitmapOrg.getHeight();
        int newWidth = (int) (28 * factor);
        int newheigth = (int) (32 * factor);

        // calculate the scale
        float scaleWidth = ((float) newWidth) / width;
        // Separate x and y factors stretch the source to exactly 28 by 32 scaled units whatever
        // its own size; e.g. a 56 by 64 source at factor 1 gets 0.5 and 0.5.
        float scaleHeight = ((float) newheigth) / height;

        // createa matrix for the manipulation
        Matrix matrix = new Matrix();
        // resize the bit map
        matrix.postScale(scaleWidth, scaleHeight);

        // rotate the Bitmap

        matrix.postRotate((float) (currentAngle * 180.0 / Math.PI) - 90);

        // recreate the new Bitmap
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix, true);
        // The bitmap was rotated by the angle in degrees (radians times 180 over pi) minus 90.
        // CENTER shows it unscaled, so a rotated bitmap larger than the view is cropped rather
        // than shrunk.
        imgView.setImageBitmap(resizedBitmap);
        imgView.setScaleType(ScaleType.CENTER);

        // Inserts at index; when removeOldIndicators did not clear the list, older entries shift
        // behind the new ones.
        imageViewArray.add(index, imgView);
        // sugarValue here is read from the field, not from the sugarLevel argument.
        if ((sugarValue != 0) && (index == highLightedIndex)) {

            highLightedImage = new ImageView(getActivity());
            param = new LayoutParams((int) (28 * factor), (int) (32 * factor));
            param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            param.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            param.leftMargin = Math.round((float) (circleX + Math.cos(currentAngle) * circleRadius));
            param.topMargin = Math.round((float) (circleY + Math.sin(currentAngle) * circleRadius));
            parent.addView(highLightedImage, param);
            parent.requestLayout();
            // Slot 0 of the vector from getDrawableResourseHighlighted is the highlight drawable
            // id for the reading's own zone, turned into an int through its string form.
            bitmapOrg = BitmapFactory.decodeResource(getResources(), Integer.parseInt(highLightImageData.get(0).toString()));
            width = bitmapOrg.getWidth();
            height = bitmapOrg.getHeight();
            newWidth = (int) (28 * factor);
            newheigth = (int) (32 * factor);

            // calculate the scale
            scaleWidth = ((float) newWidth) / width;
            scaleHeight = ((float) newheigth) / height;

            // createa matrix for the manipulation
            Matrix matrix1 = new Matrix();
            // resize the bit map
            matrix1.postScale(scaleWidth, scaleHeight);

            // rotate the Bitmap
            matrix1.postRotate((float) (currentAngle * 180.0 / Math.PI) - 90);

            // recreate the new Bitmap
            resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix1, true);
            highLightedImage.setImageBitmap(resizedBitmap);
            highLightedImage.setScaleType(ScaleType.CENTER);

            // Fade the highlighted indicator in and out
            Animation fadInOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_out);
            // Only the highlight is animated; updateView restarts this animation when it does not
            // reload the gauge.
            highLightedImage.startAnimation(fadInOut);

            // The pointer covers 181 by 181 scaled units centred in parent, so it is drawn around
            // the gauge centre rather than at the indicator's position.
            highLightedPointer = new ImageView(getActivity());
            param = new LayoutParams((int) (181 * factor), (int) (181 * factor));
            param.addRule(RelativeLayout.CENTER_HORIZONTAL);
            param.addRule(RelativeLayout.CENTER_VERTICAL);

            parent.addView(highLightedPointer, param);
            parent.requestLayout();

            bitmapOrg = BitmapFactory.decodeResource(getResources(), R.drawable.pointer);

            width = bitmapOrg.getWidth();
            height = bitmapOrg.getHeight();
            newWidth = (int) (181 * factor);
            newheigth = (int) (181 * factor);

            // calculate the scale
            scaleWidth = ((float) newWidth) / width;
            scaleHeight = ((float) newheigth) / height;

            // createa matrix for the manipulation
            Matrix matrix2 = new Matrix();
            // resize the bit map
            matrix2.postScale(scaleWidth, scaleHeight);

            // rotate the Bitmap
            matrix2.postRotate((float) (currentAngle * 180.0 / Math.PI));

            // recreate the new Bitmap
            resizedBitmap = Bitmap.createBitmap(bitmapOrg, 0, 0, width, height, matrix2, true);
            // The pointer is rotated by the full angle in degrees, without the minus 90 used for
            // the indicators.
            highLightedPointer.setImageBitmap(resizedBitmap);
            highLightedPointer.setScaleType(ScaleType.CENTER);
        }

    }

    /**
     * Gets the index for the indicator images.
     * 
     * @param index
     * @param type
     * @return int
     * 
     */

    public int getDrawableResourse(int index, String type) {

        // Picks the plain indicator drawable from the bucket's lower value: below the target start
        // gives slot 0, up to the target end gives slot 1, and above it gives slot 3. E.g. for
        // target 70-180 mg/dL, index 2 (65) gives slot 0, index 3 (87.5) slot 1 and index 8 (200)
        // slot 3. An unknown unit gives slot 0.
        int value = 0;
        double tempValue;
        // mg/dL

        if (MG_DL.equals(type)) {
            tempValue = (20.0 + (index * 22.50));
            if (tempValue < Constants.TargetStartValue_mgdl) {
                value = 0;
            } else if (tempValue <= Constants.TargetEndValue_mgdl) {
                value = 1;
            } else if (tempValue > Constants.TargetEndValue_mgdl) {
                value = 3;
            }

        } else if (MM_OL.equals(type)) { // mmol/L

            tempValue = (1.10 + (index * 1.25));
            if (tempValue < Constants.TargetStartValue_mmol) {
                value = 0;
            } else if (tempValue <= Constants.TargetEndValue_mmol) {
                value = 1;
            } else if (tempValue > Constants.TargetEndValue_mmol) {
                value = 3;
            }

        }

        return indicatorImages[value];

    }

    /**
     * Gets the drawable pointer image and scale value for each reading.
     * 
     * @param sourceValue
     * @param type
     * @return Vector
     * 
     */

    public Vector<Object> getDrawableResourseHighlighted(double sourceValue, String type) {

        // Returns two elements for mg/dL or mmol/L: the highlight drawable id for the reading's
        // zone, then a floored bucket number as a Double. An unknown unit returns an empty vector.
        // getImageView reads only the first element.
        Vector<Object> value = new Vector<Object>();
        // mg/dL

        double tempValue;
        if (MG_DL.equals(type)) {

            if (sourceValue < Constants.TargetStartValue_mgdl) {
                value.add(indicatorImagesHighlighted[0]);
            } else if (sourceValue <= Constants.TargetEndValue_mgdl) {
                value.add(indicatorImagesHighlighted[1]);
            } else if (sourceValue > Constants.TargetEndValue_mgdl) {
                value.add(indicatorImagesHighlighted[3]);
            }
            // E.g. 120 mg/dL gives (120 - 20) / 22.59 = 4.43, floored to 4.0; readings under 20
            // clamp to 0 and large ones to 160.
            tempValue = Math.floor((sourceValue - 20.00) / 22.5925925959);
            if (tempValue < 0) {
                tempValue = 0;
            } else if (tempValue > 160) {
                tempValue = 160;
            }

            value.add(tempValue);
        } else if (MM_OL.equals(type)) { // mmol/L

            if (sourceValue < Constants.TargetStartValue_mmol) {
                value.add(indicatorImagesHighlighted[0]);
            } else if (sourceValue <= Constants.TargetEndValue_mmol) {
                value.add(indicatorImagesHighlighted[1]);
            } else if (sourceValue > Constants.TargetEndValue_mmol) {
                value.add(indicatorImagesHighlighted[3]);
            }
            // E.g. 6.0 mmol/L gives 4.9 / 1.2556 = 3.90, floored to 3.0; results are clamped to
            // the range 0 to 8.90.
            tempValue = Math.floor((sourceValue - 1.10) / 1.25555555);
            if (tempValue < 0) {
                tempValue = 0;
            } else if (tempValue > 8.90) {
                tempValue = 8.90;
            }

            value.add(tempValue);
        }

        return value;

    }

    /**
     * Initializes all the indicator images.
     */

    private void initializeIndicatorImages() {
        // Fills three parallel drawable arrays with plain, highlighted and dot images for four
        // zones; onCreateView runs it before the gauge is first drawn.
        indicatorImages[0] = R.drawable.low_value_indicator;
        indicatorImages[1] = R.drawable.normal_value_indicator;
        indicatorImages[2] = R.drawable.high_value_indicator;
        indicatorImages[3] = R.drawable.very_high_value_indicator;

        indicatorImagesHighlighted[0] = R.drawable.low_value_indicator_highlight;
        indicatorImagesHighlighted[1] = R.drawable.normal_value_indicator_highlight;
        indicatorImagesHighlighted[2] = R.drawable.high_value_indicator_highlight;
        indicatorImagesHighlighted[3] = R.drawable.very_high_value_indicator_highlight;

        buttonIndicatorImages[0] = R.drawable.low_value_indicator_dot;
        buttonIndicatorImages[1] = R.drawable.normal_value_indicator_dot;
        buttonIndicatorImages[2] = R.drawable.high_value_indicator_dot;
        buttonIndicatorImages[3] = R.drawable.very_high_value_indicator_dot;
    }

    /**
     * Refreshes formats, labels and, if requested, the gauge, and schedules a connection refresh
     * 500 ms later. It also registers for bus events, which onPause undoes.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            // Formats are rotated first so that updateView can reformat header text written before
            // the fragment paused.
            initDecimalFormat(false);

            updateView();

            // The global flag is cleared after the reload, so the next resume does not reload
            // again. The separator is re-read only after these calls, so a reload here still uses
            // the previous separator.
            if (Constants.isGlucoseTargetUpdate) {

                // Refresh Guage after update target value
                reloadGuage();
                Constants.isGlucoseTargetUpdate = false;
            }
            // get separator of user locale
            separator = getResources().getString(R.string.separator);

            if (connectionStatusLayout != null && showSelectedDevices()) {
                connectionStatusLayout.setVisibility(View.VISIBLE);
            } else {
                connectionStatusLayout.setVisibility(View.GONE);
            }
            // The delayed runnable recomputes the gauge centre and redraws, then refreshes the
            // status text and width; onPause cancels it if the fragment pauses first.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reloadGuageForConnectionStatus();
                    setConnectionStatus();
                    setLastConnectedDeviceTextViewWidth();
                }
            }, 500);

            if (glucoseDataHelper == null)
                glucoseDataHelper = new GlucoseDataHelper(getActivity());
        }
        // Registered on each resume and unregistered on each pause, so the Subscribe methods below
        // receive events only while the fragment is resumed.
        BleApi.getNotificationInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops delayed refreshes still pending from onResume or connection events, so they do not
        // run after the pause.
        mHandler.removeCallbacksAndMessages(null);
        BleApi.getNotificationInstance().unregister(this);
    }

    /**
     * Posts its work to the UI thread so the views are changed there, and clears the global gauge
     * flag after updateView has acted on it.
     */
    @Subscribe
    public void onUpdateGauge(UpdateGlucoseGuageEvent event) {
        if (getActivity() != null) {

            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    initDecimalFormat(false);
                    updateView();
                    Constants.UPDATE_GLUCOSE_GUAGE = false;
                }
            });
        }
    }

    /**
     * Re-reads the separator and rotates formats so the header is reformatted for a changed locale
     * or unit; the gauge is reloaded only if UPDATE_GLUCOSE_GUAGE is set.
     */
    @Subscribe
    public void onUpdateGaugeHeader(UpdateGuageHeaderEvent event) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // get separator of user locale
                    separator = getResources().getString(R.string.separator);
                    initDecimalFormat(false);
                    updateView();
                }
            });
        }
    }

    /**
     * Like the header update, but it always redraws the gauge so that target range or unit changes
     * reach the ring, then clears the flag.
     */
    @Subscribe
    public void onUpdateGlucoseSettings(UpdateGlucoseOverviewSettingsEvent event) {
        if (getActivity() != null) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // get separator of user locale
                    separator = getResources().getString(R.string.separator);
                    initDecimalFormat(false);
                    updateView();
                    reloadGuage();
                    Constants.UPDATE_GLUCOSE_GUAGE = false;
                }
            });
        }
    }

    /**
     * On connect, after 50 ms it recomputes the centre, redraws, and shows the connected text with
     * the normal dot. On disconnect, it shows the last connection time from preferences at once,
     * with the very-high dot. Both paths re-check whether the status row should be visible.
     */
    @Subscribe
    public void onGlucoseConnectionStatus(GlucoseConnectionStatus event) {
        if (getActivity() != null) {
            if (event.getGlucoseConnectionStatus()) {
                Log.d(TAG, "Glucose Connect");
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (connectionStatusLayout != null && showSelectedDevices()) {
                            connectionStatusLayout.setVisibility(View.VISIBLE);
                        } else {
                            connectionStatusLayout.setVisibility(View.GONE);
                        }
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                reloadGuageForConnectionStatus();
                                tvConnectionStatus.setText(getResources().getString(R.string.ScaleOverview_Connection_Status_Connected));
                                imgConnectionIndicator.setImageDrawable(getResources().getDrawable(R.drawable.normal_value_indicator_dot));
                                setLastConnectedDeviceTextViewWidth();
                            }
                        }, 50);
                    }
                });
            } else {
                Log.d(TAG, "Glucose Disconnect");
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (connectionStatusLayout != null && showSelectedDevices()) {
                            connectionStatusLayout.setVisibility(View.VISIBLE);
                        } else {
                            connectionStatusLayout.setVisibility(View.GONE);
                        }
                        // A missing timestamp defaults to 0, which is in the past, so
                        // setConnectionStatusTime formats that instant as a date.
                        String temp = setConnectionStatusTime(new Date(sharedPreferences.getLong("LastConnectionTimeStampGlucose", 0)));
                        Log.d(TAG, "Last Connected TimeStamp : " + temp);
                        tvConnectionStatus.setText(" " + temp);
                        imgConnectionIndicator.setImageDrawable(getResources().getDrawable(R.drawable.very_high_value_indicator_dot));
                        setLastConnectedDeviceTextViewWidth();
                    }
                });
            }
        }
    }

    /**
     * Set the date and time of measurement in background.
     * 
     */
    private void setDateAndTime() {

        // The database query and formatting run on the thread pool, and onPostExecute puts the
        // results on the labels on the UI thread. Overlapping calls all write the shared
        // recordDate and recordTime fields.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                // Get date and time from DB
                String[] recordDateTime = glucoseDataHelper.getUserDateTime(currentMarker);
                // Slot 0 is expected to be a yyyy-MM-dd date and slot 1 a full yyyy-MM-dd HH:mm:ss
                // timestamp, matching the parsers below.
                recordDate = recordDateTime[0];
                recordTime = recordDateTime[1];

                // Check last record data and time is empty or not.
                if (!recordDate.equals("") || !recordTime.equals("")) {
                    // Both strings are parsed when either one is non-empty. If one fails to parse,
                    // the catch logs it, and any value converted before the failure is kept.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    try {
                        // Format date according to locale
                        Date date = dateFormat.parse(recordDate);
                        dateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                        recordDate = dateFormat.format(date);

                        // Format time according to locale
                        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                        date = dateFormat.parse(recordTime);
                        // A TIME_FORMAT starting with 24 gives HH:mm, and one starting with 12
                        // gives hh:mm with AM/PM. Any other value keeps the full timestamp format,
                        // so the time label shows the whole timestamp.
                        if (Constants.TIME_FORMAT.startsWith("24")) {

                            dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                        } else if (Constants.TIME_FORMAT.startsWith("12")) {
                            dateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                        }
                        recordTime = dateFormat.format(date);

                    } catch (ParseException e) {
                        Log.e(TAG, "setDateAndTime()", e);
                        log.error("setDateAndTime() - ", e);
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // Runs on the UI thread after doInBackground and shows whatever strings the fields
                // hold, converted or raw.
                lblDate.setText(recordDate);
                lblTime.setText(recordTime);
            };
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Refreshes the labels and target zone. If UPDATE_GLUCOSE_GUAGE is set, it reloads the marker
     * from the database and redraws the gauge. Otherwise it keeps the ring, restarts the highlight
     * fade, refreshes date and time, and reformats the header number from the old format to the
     * new one.
     */
    public void updateView() {
        if (getActivity() != null) {
            if (lblBottomButtonHeaderFirst != null)
                lblBottomButtonHeaderFirst.setText(R.string.lbl_Marker);
            if (lblBottomButtonHeaderSecond != null)
                lblBottomButtonHeaderSecond.setText(R.string.lbl_GlucoseRange);
            if (lblBottomButtonHeaderThird != null)
                lblBottomButtonHeaderThird.setText(R.string.title_Medication);

            if (lblBigBubbleMeasurment != null) {
                if (Constants.DisplayUnit.equalsIgnoreCase(MG_DL)) {
                    lblBigBubbleMeasurment.setText(R.string.GlucoseUnit_Mgdl);
                } else {
                    lblBigBubbleMeasurment.setText(R.string.GlucoseUnit_Mmol);
                }
            }

            if (tvLastConnectedGlucose != null) {
                tvLastConnectedGlucose.setText(R.string.BloodGlucoseOverview_Connection_Status_Default_Message);
            }

            if (lblBottomTargetZone != null)
                lblBottomTargetZone.setText(getTargetZoneValue());

            // reloadGuage clears the flag itself.
            if (Constants.UPDATE_GLUCOSE_GUAGE) {
                currentMarker = glucoseDataHelper.getCurrentMarker();
                reloadGuage();
            } else {

                Animation fadInOut = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in_out);
                if (highLightedImage != null) {
                    highLightedImage.clearAnimation();
                    highLightedImage.startAnimation(fadInOut);
                }

                setDateAndTime();

                // Check value of sugar level is not high or not low.
                String value = lblBigBubbleHeaderValue.getText().toString();
                // A dash is treated as 0 so that it can be parsed.
                if (value.equals("-"))
                    value = "0";
                // The localized High and Low texts are not numbers, so they are written back
                // unchanged instead of being parsed.
                if (!value.equalsIgnoreCase(getString(R.string.Glucose_SugarLevel_High))
                        && !value.equalsIgnoreCase(getString(R.string.Glucose_SugarLevel_Low))) {
                    try {
                        // Only the number format changes, not the value: 124 parsed with the mg/dL
                        // format becomes 124.0 under the mmol/L format. Text the old format cannot
                        // parse leaves the header as it was.
                        Number number = oldDecimalFormat.parse(value);
                        lblBigBubbleHeaderValue.setText(newDecimalFormat.format(number.doubleValue()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {
                    lblBigBubbleHeaderValue.setText(value);
                }
            }
        }
    }

    /**
     * Reloads the guage with the measurement for the current marker.
     */
    public void reloadGuage() {
        // Redraws the gauge and refills every measurement label for currentMarker using the stored
        // circle centre, without waiting for layout; it relies on onCreateView having bound the
        // views and set separator.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
        char charecter = separator.charAt(0);
        symbols.setDecimalSeparator(charecter);
        DecimalFormat dec = new DecimalFormat("0.0", symbols);
        dec.setGroupingSize(0);
        // Clears the global request so that updateView does not trigger another reload.
        Constants.UPDATE_GLUCOSE_GUAGE = false;
        // Removal happens before the new reading is fetched, so whether the list is cleared
        // depends on the previous sugarValue.
        removeOldIndicators(bubble_layout);
        double[] sugarData = glucoseDataHelper.getSugarValue(currentMarker);
        if (sugarData != null && sugarData.length > 0) {
            sugarValue = sugarData[0];
            // The cast truncates toward zero, whereas the layout listener rounds; both give the
            // same id for whole-number values.
            glucoseMeasurementId = (int) sugarData[1];
        }

        setInitialData();
        addImageViews(bubble_layout, Constants.DisplayUnit, sugarValue);

        // Check Value is High or Low.
        String temp = "";
        // With no reading and slot 2 zero, mg/dL shows 0 and mmol/L shows 0.0 with the resource
        // separator. With slot 2 non-zero, the localized text for 0 is shown. A null array throws
        // inside the try and leaves the header unchanged.
        if (sugarValue == 0.0) {
            try {
                temp = "0";
                if (sugarData[2] == 0.0) {
                    if (Constants.DisplayUnit.equalsIgnoreCase(MG_DL))
                        lblBigBubbleHeaderValue.setText(temp);
                    else {
                        lblBigBubbleHeaderValue.setText(dec.format(sugarValue));
                    }
                } else {

                    lblBigBubbleHeaderValue.setText(Utilities.getLocalizedTextForGlucoseSugarLevel(getActivity(), dec.parse(temp).doubleValue(),
                            Constants.DisplayUnit));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            if (Constants.DisplayUnit.equalsIgnoreCase(MG_DL))
                temp = "" + Math.round(sugarValue);
            else
                temp = dec.format(sugarValue);
            try {
                lblBigBubbleHeaderValue.setText(Utilities.getLocalizedTextForGlucoseSugarLevel(getActivity(), dec.parse(temp).doubleValue(),
                        Constants.DisplayUnit));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The target zone is refreshed on every reload, so target changes show even when the
        // reading itself did not change.
        lblBottomTargetZone.setText(getTargetZoneValue());

        int marking = getMarkingValue();
        if (marking == 0) {
            lblNone.setVisibility(View.VISIBLE);
            imgBottomMarketValue.setVisibility(View.GONE);
        } else {
            imgBottomMarketValue.setVisibility(View.VISIBLE);
            lblNone.setVisibility(View.GONE);
            imgBottomMarketValue.setImageResource(marking);
        }

        int medicationId = glucoseDataHelper.getMedicationId(glucoseMeasurementId);
        String medicationName = "-";
        // Both ids must be positive, so with no measurement id the cell shows a dash even if a
        // medication is found for id 0.
        if (medicationId > 0 && glucoseMeasurementId > 0) {
            medicationName = glucoseDataHelper.getMedicationName(medicationId);
            glucoseMeasurementId = 0;
        }

        lblBottomInsullinValue.setText(medicationName);
    }

    /**
     * Gets the index value of the indicator to be highlighted .
     * 
     * @param SugerLevel
     * @param type
     * @return index
     */
    private int getIndexvalue(double SugerLevel, String type) {
        // Maps a reading to a ring bucket from 0 to 26. Bucket i covers 20 + 22.5 i up to, but not
        // including, 20 + 22.5 (i+1) mg/dL, and bucket 26 is open-ended upward. Readings below 20
        // give -1, which matches no index in setIndicatorValue. E.g. 150 mg/dL lies between 132.5
        // and 155, giving 5.
        int index = 0;
        // mg/dL
        if (MG_DL.equals(type)) {
            if (SugerLevel < 20.0f)
                index = -1;
            else if (SugerLevel >= 20.0f && SugerLevel < 42.5f)
                index = 0;
            else if (SugerLevel >= 42.5f && SugerLevel < 65.0f)
                index = 1;
            else if (SugerLevel >= 65.0f && SugerLevel < 87.5f)
                index = 2;
            else if (SugerLevel >= 87.5f && SugerLevel < 110.0f)
                index = 3;
            else if (SugerLevel >= 110.0f && SugerLevel < 132.5f)
                index = 4;
            else if (SugerLevel >= 132.5f && SugerLevel < 155.0f)
                index = 5;
            else if (SugerLevel >= 155.0f && SugerLevel < 177.5f)
                index = 6;
            else if (SugerLevel >= 177.5f && SugerLevel < 200.0f)
                index = 7;
            else if (SugerLevel >= 200.0f && SugerLevel < 222.5f)
                index = 8;
            else if (SugerLevel >= 222.5f && SugerLevel < 245.0f)
                index = 9;
            else if (SugerLevel >= 245.0f && SugerLevel < 267.5f)
                index = 10;
            else if (SugerLevel >= 267.5f && SugerLevel < 290.0f)
                index = 11;
            else if (SugerLevel >= 290.0f && SugerLevel < 312.5f)
                index = 12;
            else if (SugerLevel >= 312.5f && SugerLevel < 335.0f)
                index = 13;
            else if (SugerLevel >= 335.0f && SugerLevel < 357.5f)
                index = 14;
            else if (SugerLevel >= 357.5f && SugerLevel < 380.0f)
                index = 15;
            else if (SugerLevel >= 380.0f && SugerLevel < 402.5f)
                index = 16;
            else if (SugerLevel >= 402.5f && SugerLevel < 425.0f)
                index = 17;
            else if (SugerLevel >= 425.0f && SugerLevel < 447.5f)
                index = 18;
            else if (SugerLevel >= 447.5f && SugerLevel < 470.0f)
                index = 19;
            else if (SugerLevel >= 470.0f && SugerLevel < 492.5f)
                index = 20;
            else if (SugerLevel >= 492.5f && SugerLevel < 515.0f)
                index = 21;
            else if (SugerLevel >= 515.0f && SugerLevel < 537.5f)
                index = 22;
            else if (SugerLevel >= 537.5f && SugerLevel < 560.0f)
                index = 23;
            else if (SugerLevel >= 560.0f && SugerLevel < 582.5f)
                index = 24;
            else if (SugerLevel >= 582.5f && SugerLevel < 605.0f)
                index = 25;
            else if (SugerLevel >= 605.0f)
                index = 26;
        }
        // mmol/L
        else {
            // Any unit other than the mg/dL spelling uses this mmol/L table, where bucket i starts
            // at 1.1 + 1.25 i. E.g. 7.0 gives 4, and anything from 33.6 up gives 26.
            if (SugerLevel < 1.100)
                index = -1;
            else if (SugerLevel >= 1.100 && SugerLevel < 2.35)
                index = 0;
            else if (SugerLevel >= 2.35 && SugerLevel < 3.60f)
                index = 1;
            else if (SugerLevel >= 3.60 && SugerLevel < 4.85)
                index = 2;
            else if (SugerLevel >= 4.85 && SugerLevel < 6.10)
                index = 3;
            else if (SugerLevel >= 6.10 && SugerLevel < 7.35)
                index = 4;
            else if (SugerLevel >= 7.35 && SugerLevel < 8.60)
                index = 5;
            else if (SugerLevel >= 8.60 && SugerLevel < 9.85)
                index = 6;
            else if (SugerLevel >= 9.85 && SugerLevel < 11.10)
                index = 7;
            else if (SugerLevel >= 11.10 && SugerLevel < 12.35)
                index = 8;
            else if (SugerLevel >= 12.35 && SugerLevel < 13.60)
                index = 9;
            else if (SugerLevel >= 13.60 && SugerLevel < 14.85)
                index = 10;
            else if (SugerLevel >= 14.85 && SugerLevel < 16.10)
                index = 11;
            else if (SugerLevel >= 16.10 && SugerLevel < 17.35)
                index = 12;
            else if (SugerLevel >= 17.35 && SugerLevel < 18.60)
                index = 13;
            else if (SugerLevel >= 18.60 && SugerLevel < 19.85)
                index = 14;
            else if (SugerLevel >= 19.85 && SugerLevel < 21.10)
                index = 15;
            else if (SugerLevel >= 21.10 && SugerLevel < 22.35)
                index = 16;
            else if (SugerLevel >= 22.35 && SugerLevel < 23.60)
                index = 17;
            else if (SugerLevel >= 23.60 && SugerLevel < 24.85)
                index = 18;
            else if (SugerLevel >= 24.85 && SugerLevel < 26.10)
                index = 19;
            else if (SugerLevel >= 26.10 && SugerLevel < 27.35)
                index = 20;
            else if (SugerLevel >= 27.35 && SugerLevel < 28.60)
                index = 21;
            else if (SugerLevel >= 28.60 && SugerLevel < 29.85)
                index = 22;
            else if (SugerLevel >= 29.85 && SugerLevel < 31.10)
                index = 23;
            else if (SugerLevel >= 31.10 && SugerLevel < 32.35)
                index = 24;
            else if (SugerLevel >= 32.35 && SugerLevel < 33.60)
                index = 25;
            else if (SugerLevel >= 33.60)
                index = 26;
        }
        return index;
    }

    /**
     * Gets the status of device which are shown on gauge screen
     * 
     * @return boolean: If connection status should show on gauge then return true otherwise return false.
     */
    private boolean showSelectedDevices() {
        // Returns true only when both the last glucose device name and MAC are stored; missing
        // preferences or any exception gives false.
        boolean isDeviceShow = false;
        try {
            if (sharedPreferences != null) {
                if (sharedPreferences.getString("LastConnectedDeviceNameGlucose", null) != null
                        && sharedPreferences.getString("LastConnectedDeviceMacGlucose", null) != null) {
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "showSelectedDevices : " + e);
        }
        return isDeviceShow;
    }

    /**
     * Sets the connection status, whether the device is connected or disconnected
     */
    private void setConnectionStatus() {
        // Chooses the text from the stored ConnectionStatusGlucose flag, which defaults to
        // disconnected. The view changes are posted to the UI thread, so getActivity must not be
        // null when this is called.
        if (sharedPreferences.getBoolean("ConnectionStatusGlucose", false)) {
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    tvConnectionStatus.setText(getResources().getString(R.string.ScaleOverview_Connection_Status_Connected));
                    imgConnectionIndicator.setImageDrawable(getResources().getDrawable(R.drawable.normal_value_indicator_dot));
                }
            });
        } else {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String temp = setConnectionStatusTime(new Date(sharedPreferences.getLong("LastConnectionTimeStampGlucose", 0)));
                    tvConnectionStatus.setText(" " + temp);
                    imgConnectionIndicator.setImageDrawable(getResources().getDrawable(R.drawable.very_high_value_indicator_dot));
                }
            });
        }
    }

    /**
     * Formats the last connected device timestamp: the time if it is less than a
     * day ago, otherwise the date.
     * 
     * @param downloadRecordTimeStamp
     * @return String.
     */
    private String setConnectionStatusTime(Date downloadRecordTimeStamp) {
        // Counts elapsed whole 24-hour periods, not calendar days. A timestamp 5 hours back gives
        // 18,000,000 / 86,400,000 = 0 and shows the time; one 30 hours back gives 1 and shows the
        // date. A timestamp equal to or later than now returns an empty string.
        String temp = "";
        Date currentDate = new Date();
        if (downloadRecordTimeStamp.getTime() < currentDate.getTime()) {
            long differenceDate = (currentDate.getTime() - downloadRecordTimeStamp.getTime()) / 86400000L;
            if (differenceDate == 0) {
                // The time format follows the TIME_FORMAT prefix, and the date branch uses
                // Constants.DATE_FORMAT.
                if (Constants.TIME_FORMAT.startsWith("24")) {
                    mSimpleDateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                } else if (Constants.TIME_FORMAT.startsWith("12")) {
                    mSimpleDateFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());
                }
                temp += mSimpleDateFormat.format(downloadRecordTimeStamp);
            } else {
                mSimpleDateFormat = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
                temp = mSimpleDateFormat.format(downloadRecordTimeStamp);
            }
        }
        return temp;
    }

    /**
     * Recomputes the gauge centre and reloads the guage.
     */
    private void reloadGuageForConnectionStatus() {
        // Recomputes the centre from bubble_layout's current size whenever the stored value is not
        // negative, so a centre kept from another instance or screen size is replaced. E.g. width
        // 400 at factor 1 gives 184.
        if (circleX >= 0) {
            circleX = bubble_layout.getWidth() / 2 - (int) (16 * Constants.multiplicationFactor);
        }
        if (circleY >= 0) {
            circleY = bubble_layout.getHeight() / 2 - (int) (16 * Constants.multiplicationFactor);
        }

        // Redraws only when both coordinates are positive, which needs bubble_layout to be laid
        // out larger than about 32 scaled units in each direction.
        if (circleX > 0 && circleY > 0) {
            reloadGuage();
        }
    }

    /**
     * Sets the textview width according to length of text.
     */
    private void setLastConnectedDeviceTextViewWidth() {

        // Caps the width of the last-connected message at 190 scaled units when the factor is 1
        // and 225 otherwise, else uses the measured text width scaled. E.g. with factor 1.5 and a
        // text width of 200, 300 is not above 337.5, so the width is 300.
        int differenceValue;
        if (Constants.multiplicationFactor == 1) {
            differenceValue = 190;
        } else {
            differenceValue = 225;
        }
        int textWidth = Utilities.getStringWidth(tvLastConnectedGlucose.getText().toString());
        // Both sides are multiplied by the factor, so for a positive factor this is the same as
        // comparing textWidth with differenceValue.
        if (textWidth * Constants.multiplicationFactor > differenceValue * Constants.multiplicationFactor) {
            tvLastConnectedGlucose.setWidth((int) (differenceValue * Constants.multiplicationFactor));
        } else {
            tvLastConnectedGlucose.setWidth((int) (textWidth * Constants.multiplicationFactor));
        }
    }

}
