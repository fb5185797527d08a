/*
 * Shows four charts (weight, body fat, water and muscle) as pages of a vertical pager, with a
 * label naming the selected chart and up/down arrows that step between pages. onCreate builds the
 * fragments, reuses any the fragment manager restored, and opens the page given by the
 * "currentGraph" intent extra. currentGraph is shared by the page listener, the arrows, the result
 * intent and both event subscribers. Subscribers are registered in onResume and unregistered in
 * onPause, so events only arrive while the activity is in the foreground. Each time the
 * configuration is portrait, the activity sets Constants.IS_NEW_TASK and calls finish.
 */
package com.obbetia.connect.healthmanager.overview;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import android.support.v4.view.DirectionalViewPager;
import androidx.viewpager.widget.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.events.UpdateOtherScreenEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateScaleLandscapeGraphEvent;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.util.BaseFragmentActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class GewichtChartLandscape extends BaseFragmentActivity implements View.OnClickListener {
	
	 /**
	  * Vertical pager whose positions 0 to 3 follow the order in which fragments are added to the
	  * list below.
	  */
	 private DirectionalViewPager pager = null;
	 private static final String TAG = GewichtChartLandscape.class.getSimpleName();
	 private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	 private MyChartPagerAdapter adapter = null;
	 /**
	  * Page to open first; stays 0 (weight) when the intent has no extras, and Bundle.getInt also
	  * returns 0 for a missing key.
	  */
	 private int initialGraph = 0 ;
	 private ImageView imgScrollup;
	 private ImageView imgScrollDown;
	 private WeightChartLandscapeFragment weightChartLandscapeFragment = null;
	 private BodyFatChartLandscapeFragment bodyFatChartLandscapeFragment = null;
	 private WaterChartLandscapeFragment waterChartLandscapeFragment = null;
	 private MuscleChartLandscapeFragment muscleChartLandscapeFragment = null;
	 /**
	  * Five label strings: index 0 and 1 hold the weight title in kg and lb, and indexes 2 to 4
	  * hold the titles for pager positions 1 to 3, so the index is position + 1.
	  */
	 private String[] strArr_Scale;
	 /**
	  * Position of the selected page, kept current by onPageSelected and read by the arrows,
	  * onConfigurationChanged and both subscribers.
	  */
	 private int currentGraph;
	 private TextView txtGraphType;
	 
	 /**
	  * These values must match the pager positions set by the add calls in onCreate.
	  */
	 private static final int WEIGHT_CHART = 0;
	 private static final int BODYFAT_CHART = 1;	 
	 private static final int WATER_CHART = 2;
	 private static final int MUSCLE_CHART = 3;
		 
		@Override
		protected void onCreate(Bundle savedInstanceState) {		
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.setContentView(R.layout.activity_gewicht_chart_landscape);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			Configuration config = getBaseContext().getResources().getConfiguration();
			if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
				Constants.IS_NEW_TASK = true;
				// This does not return early, so the rest of setup still runs.
				finish();
			}
			
			Utilities.setLocale(Constants.LANGUAGE, GewichtChartLandscape.this);
			
			Bundle bdle = getIntent().getExtras();
			if(bdle != null)
			{
				initialGraph = bdle.getInt("currentGraph"); 
			}
			
			currentGraph = initialGraph;
			 
			imgScrollup = (ImageView)findViewById(R.id.imgScrollUp);
			imgScrollDown = (ImageView)findViewById(R.id.imgScrollDown);
			imgScrollup.setOnClickListener(this);
			imgScrollDown.setOnClickListener(this);
			
			strArr_Scale = new String[5]; 
			
			strArr_Scale[0] = getResources().getString(R.string.graph_weight_kg);
			strArr_Scale[1] = getResources().getString(R.string.graph_weight_lb);			
			strArr_Scale[2] = getResources().getString(R.string.BodyfatGraph_YAxis_Title);
			strArr_Scale[3] = getResources().getString(R.string.WaterGraph_YAxis_Title);
			strArr_Scale[4] = getResources().getString(R.string.MuscleGraph_YAxis_Title);
			
			txtGraphType = (TextView)findViewById(R.id.txtGraphType);
			
			// Weight picks the kg or lb title from Constants.METRIC_FORMAT; if that is neither
			// METRIC nor IMPERIAL, the label keeps its layout text.
			if(currentGraph == WEIGHT_CHART)
			{
				if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {					
					txtGraphType.setText(strArr_Scale[0]);
				} 
				else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {					
					txtGraphType.setText(strArr_Scale[1]);
					
				}   
			}
			else
			{
				// Shifted by one because index 1 is taken by the lb title, e.g. water (2) reads
				// strArr_Scale[3].
				txtGraphType.setText(strArr_Scale[currentGraph + 1]);
			}						
	 		
	 	
			
			this.pager = (DirectionalViewPager)findViewById(R.id.pager);
		    // A limit of 3 keeps every other page of the four alive, so no chart's view is torn
		    // down while paging.
		    pager.setOffscreenPageLimit(3);
		    pager.setOrientation(DirectionalViewPager.VERTICAL);
		    
		    weightChartLandscapeFragment = new WeightChartLandscapeFragment();
		    bodyFatChartLandscapeFragment = new BodyFatChartLandscapeFragment();
		    waterChartLandscapeFragment = new WaterChartLandscapeFragment();
		    muscleChartLandscapeFragment = new MuscleChartLandscapeFragment();
		    // Reuse fragments the manager restored, since the adapter will not ask for them again.
		    for (Fragment f : getSupportFragmentManager().getFragments()) {
		        if (f instanceof WeightChartLandscapeFragment) weightChartLandscapeFragment = (WeightChartLandscapeFragment) f;
		        else if (f instanceof BodyFatChartLandscapeFragment) bodyFatChartLandscapeFragment = (BodyFatChartLandscapeFragment) f;
		        else if (f instanceof WaterChartLandscapeFragment) waterChartLandscapeFragment = (WaterChartLandscapeFragment) f;
		        else if (f instanceof MuscleChartLandscapeFragment) muscleChartLandscapeFragment = (MuscleChartLandscapeFragment) f;
		    }
		    
		    fragments.add(weightChartLandscapeFragment);
		    fragments.add(bodyFatChartLandscapeFragment);
		    fragments.add(waterChartLandscapeFragment);
		    fragments.add(muscleChartLandscapeFragment);
		    
		    adapter = new MyChartPagerAdapter(getSupportFragmentManager(),fragments);
		    pager.setAdapter(adapter);
		    // The page listener is not attached yet, so this call does not update the label or
		    // arrows; that is why both are set by hand in onCreate.
		    pager.setCurrentItem(initialGraph);
		    
		    pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int position) {

					currentGraph = position;
					if(currentGraph == WEIGHT_CHART)
					{
						if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {					
							txtGraphType.setText(strArr_Scale[0]);
						} 
						else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {					
							txtGraphType.setText(strArr_Scale[1]);
							
						}   
					}
					else
					{
						txtGraphType.setText(strArr_Scale[currentGraph+1]);
					}
					
					enableDisableArrows(position);				
				}
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {										
				}
				
				@Override
				public void onPageScrollStateChanged(int arg0) {									
				}
			});
		    
		    // Needed for the first page because the listener above only runs on later page
		    // changes.
		    enableDisableArrows(initialGraph);		 
			
		}
		
		
		@Override
		public void onConfigurationChanged(Configuration newConfig) {

		    super.onConfigurationChanged(newConfig);
		    Utilities.setLocale(Constants.LANGUAGE, GewichtChartLandscape.this);
		    
		    Constants.IS_NEW_TASK = true;
			// Returns the selected chart so the caller can reopen on the same page.
			Intent intent = new Intent();
			intent.putExtra("currentGraph", currentGraph); 
			setResult(RESULT_OK, intent);
			finish();		    
		    
		}
		
		/**
		 * At the first (0) and last (3) page the arrow pointing off the end gets the "arrow"
		 * image; every other case uses "arrow_white" for both.
		 */
		private void enableDisableArrows(int position)
		{
			if(position == 0)
			{
				imgScrollup.setImageResource(R.drawable.arrow);
		 		imgScrollDown.setImageResource(R.drawable.arrow_white);
			}
			else if (position == 3)
			{
				imgScrollup.setImageResource(R.drawable.arrow_white);
		 		imgScrollDown.setImageResource(R.drawable.arrow);
			}
			else
			{
				imgScrollup.setImageResource(R.drawable.arrow_white);
		 		imgScrollDown.setImageResource(R.drawable.arrow_white);
			}
			
		}		
		@Override
		public void finish() {
			// The flag is set on every call, even when the orientation check below keeps the
			// activity open.
			Constants.IS_NEW_TASK = true;

			    // only close while the screen is in portrait
			    if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			    {
					super.finish();
			    }
		}
		
		@Override
		public void onClick(View view) {

			switch (view.getId()) {

			case R.id.imgScrollUp:

				// Keeps the target position at 0 or above, e.g. from body fat (1) it moves to
				// weight (0), and does nothing on weight.
				if(currentGraph != WEIGHT_CHART)
				pager.setCurrentItem(currentGraph - 1);											

				break;

			case R.id.imgScrollDown:

				// Keeps the target position at 3 or below, e.g. from water (2) it moves to muscle
				// (3), and does nothing on muscle.
				if(currentGraph != MUSCLE_CHART)
				pager.setCurrentItem(currentGraph + 1);

				break;
			}

		}
		
		@Override
		protected void onResume() {
			super.onResume();
		    Configuration config = getBaseContext().getResources().getConfiguration();
			if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
				Constants.IS_NEW_TASK = true;
				finish();
			}
			// Paired with the unregister in onPause, so the same instance is never registered
			// twice across resume cycles.
			BleApi.getNotificationInstance().register(this);
		}
		
		/**
		 * Serves the prebuilt fragments by list position; the count is the list size, so four
		 * pages.
		 */
		public class MyChartPagerAdapter extends FragmentPagerAdapter {
			private List<Fragment> fragments = null;
			public MyChartPagerAdapter(FragmentManager fm,ArrayList<Fragment> data) {
				super(fm);
				fragments = data;
			}
		 
			@Override
			public int getCount() {
				return fragments.size();
			}
		 
			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}
		}
		
		@Override
		protected 
		void onPause() {
			
			super.onPause();
			BleApi.getNotificationInstance().unregister(this);
		}
		
		@Subscribe
	    public
	    void onUpdateLandscapeGraph(UpdateOtherScreenEvent event) {
	    	
	    	// The UI work is posted to the main thread, because the event may be delivered on
	    	// another thread and it touches views.
	    	this.runOnUiThread(new Runnable() {
				public void run() {
							  	
			 	Constants.isScaleLandscapeGraphNeedToUpdate = false;
			 	
				// Strings are reloaded from resources, so the labels take on any new language
				// before the title is reapplied.
				strArr_Scale[0] = getResources().getString(R.string.graph_weight_kg);
				strArr_Scale[1] = getResources().getString(R.string.graph_weight_lb);			
				strArr_Scale[2] = getResources().getString(R.string.BodyfatGraph_YAxis_Title);
				strArr_Scale[3] = getResources().getString(R.string.WaterGraph_YAxis_Title);
				strArr_Scale[4] = getResources().getString(R.string.MuscleGraph_YAxis_Title);
				
				if(currentGraph == WEIGHT_CHART)
				{
					if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {					
						txtGraphType.setText(strArr_Scale[0]);
					} 
					else if (Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)) {					
						txtGraphType.setText(strArr_Scale[1]);
						
					}   
				}
				else
				{
					txtGraphType.setText(strArr_Scale[currentGraph + 1]);
				}
				
				// All four fragments are updated, not only the visible one, so every page matches
				// the new settings when the user scrolls to it.
				weightChartLandscapeFragment.updateView();
				bodyFatChartLandscapeFragment.updateView();
				waterChartLandscapeFragment.updateView();
				muscleChartLandscapeFragment.updateView();	
			 					 					
			}
			});
		}
		
		@Subscribe
	    public
	    void onUpdateGraph(UpdateScaleLandscapeGraphEvent event) {
	    	
	    	this.runOnUiThread(new Runnable() {
				public void run() {
							  	
			 	// The flag is cleared before refreshing, so other code that reads it sees the
			 	// landscape graphs as handled.
			 	Constants.isScaleLandscapeGraphNeedToUpdate = false;
			 	weightChartLandscapeFragment.refreshGraphOnNotification();
			 	bodyFatChartLandscapeFragment.refreshGraphOnNotification();
			 	waterChartLandscapeFragment.refreshGraphOnNotification();
			 	muscleChartLandscapeFragment.refreshGraphOnNotification();
			 	Log.d("JORDAN","Done");
			 					 					
			}
			});
		}

}
