/*
 * Shows four activity charts (steps, distance, duration, calories) as pages of a vertical pager
 * for landscape viewing, with up/down arrow buttons and a title line that follow the selected
 * page. onCreate builds the titles and reuses or creates the chart fragments in a fixed order,
 * then hands them to an inner FragmentPagerAdapter. A page index from 0 to 3 is the shared key
 * into the titles, the fragment list and the arrow logic. The screen registers with the
 * notification bus in onResume and unregisters in onPause; its two subscriber methods redraw every
 * fragment on the UI thread. A configuration change returns the current page index as a result
 * extra and calls finish, which only completes when the configuration is portrait.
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.events.UpdateActivitySensorLandscapeGraphEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateOtherScreenEvent;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.util.BaseFragmentActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class ActivitySensorChartLandscape extends BaseFragmentActivity implements
		View.OnClickListener {
	private TextView txtGraphType;
	private ImageView imgScrollup, imgScrollDown;
	private DirectionalViewPager pager = null;	
	/**
	 * Fragments in page order; each index must match activityTitles and the
	 * STEPS_CHART/CALORIE_CHART bounds.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private MyChartPagerAdapter adapter = null;
	private String activityTitles[];
	/**
	 * First and last page indexes, used to stop arrow navigation and to choose arrow images;
	 * distance is page 1 and duration page 2 by the order in which they are added below.
	 */
	private static final int STEPS_CHART = 0;
	private static final int CALORIE_CHART = 3;
	private int currentGraph;
	/**
	 * Replaced by the "currentGraph" extra whenever the intent carries extras, so passing 2 opens
	 * the duration chart; Bundle.getInt gives 0 if that key is absent.
	 */
	private int initialGraph = 0; // 0 would be steps

	private StepsChartLandscapeFragment stepsChartLandscapeFragment = null;
	private DistanceChartLandscapeFragment distanceChartLandscapeFragment = null;
	private DurationChartLandscapeFragment durationChartLandscapeFragment = null;
	private CalorieChartLandscapeFragment calorieChartLandscapeFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sensor_chart_landscape);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		Configuration config = this.getBaseContext().getResources().getConfiguration();
		// Opened while in portrait: flag a new task and call finish, which closes the screen in
		// portrait, though the rest of onCreate still runs.
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Constants.IS_NEW_TASK = true;
			finish();
		}
		Utilities.setLocale(Constants.LANGUAGE, this);
		Bundle extra = getIntent().getExtras();
		if (extra != null) {
			initialGraph = extra.getInt("currentGraph");
		}
		currentGraph = initialGraph;
		imgScrollup = (ImageView) findViewById(R.id.imgScrollUp);
		imgScrollDown = (ImageView) findViewById(R.id.imgScrollDown);
		imgScrollup.setOnClickListener(this);
		imgScrollDown.setOnClickListener(this);
		activityTitles = new String[4];
		activityTitles[0] = getResources().getString(R.string.ActivityGraph_YAxis_Title);
		// The distance title gets a km or mile suffix depending on METRIC_FORMAT.
		if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
			activityTitles[1] = getResources().getString(R.string.DistanceGraph_YAxis_Title) + " (" +  getString(R.string.lbl_Route_km) + ")";
		} else if(Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)){
			activityTitles[1] = getResources().getString(R.string.DistanceGraph_YAxis_Title) + " (" + getString(R.string.lbl_Route_mile) + ")";
		}
		activityTitles[2] = getResources().getString(R.string.DurationGraph_YAxis_Title);
		activityTitles[3] = getResources().getString(R.string.CalorieGraph_YAxis_Title);
		txtGraphType = (TextView) findViewById(R.id.txtGraphType);
		txtGraphType.setText(activityTitles[currentGraph]);
		pager = (DirectionalViewPager) findViewById(R.id.pager);
		// Keeps two pages on each side alive, so from page 1 or 2 all four charts stay created.
		pager.setOffscreenPageLimit(2);
		pager.setOrientation(DirectionalViewPager.VERTICAL);
		   
		stepsChartLandscapeFragment = new StepsChartLandscapeFragment();
		distanceChartLandscapeFragment = new DistanceChartLandscapeFragment();
		durationChartLandscapeFragment = new DurationChartLandscapeFragment();
		calorieChartLandscapeFragment = new CalorieChartLandscapeFragment();
		// Reuse fragments the manager restored, since the adapter will not ask for them again.
		for (Fragment f : getSupportFragmentManager().getFragments()) {
			if (f instanceof StepsChartLandscapeFragment) stepsChartLandscapeFragment = (StepsChartLandscapeFragment) f;
			else if (f instanceof DistanceChartLandscapeFragment) distanceChartLandscapeFragment = (DistanceChartLandscapeFragment) f;
			else if (f instanceof DurationChartLandscapeFragment) durationChartLandscapeFragment = (DurationChartLandscapeFragment) f;
			else if (f instanceof CalorieChartLandscapeFragment) calorieChartLandscapeFragment = (CalorieChartLandscapeFragment) f;
		}
		
		// The add order fixes each chart's page index.
		fragments.add(stepsChartLandscapeFragment);
		fragments.add(distanceChartLandscapeFragment);
		fragments.add(durationChartLandscapeFragment);
		fragments.add(calorieChartLandscapeFragment);
		adapter = new MyChartPagerAdapter(getSupportFragmentManager(), fragments);
		pager.setAdapter(adapter);
		// The listener is not attached yet, so this selection fires no onPageSelected; that is why
		// enableDisableArrows is called explicitly at the end.
		pager.setCurrentItem(initialGraph);
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// currentGraph must follow the pager, since onClick, the title refresh and
				// onConfigurationChanged all read it.
				currentGraph = arg0;
				txtGraphType.setText(activityTitles[currentGraph]);
				enableDisableArrows(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}

		});
		enableDisableArrows(initialGraph);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgScrollUp:
			// Up moves to the previous page, for example from 2 to 1, and does nothing on the
			// first page.
			if (currentGraph != STEPS_CHART) {
				pager.setCurrentItem(currentGraph - 1);
			}
			break;
		case R.id.imgScrollDown:
			// Down moves to the next page and does nothing on the last page, index 3.
			if (currentGraph != CALORIE_CHART) {
				pager.setCurrentItem(currentGraph + 1);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Configuration config = this.getBaseContext().getResources().getConfiguration();
		if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
			Constants.IS_NEW_TASK = true;
			finish();
		}
		// Registration lets the @Subscribe methods receive bus events while the screen is in the
		// foreground; onPause undoes it.
		BleApi.getNotificationInstance().register(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		BleApi.getNotificationInstance().unregister(this);
	}

	/**
	 * On page 0 the up arrow uses arrow and the down arrow uses arrow_white; on page 3 this is
	 * reversed; on pages 1 and 2 both use arrow_white.
	 */
	private void enableDisableArrows(int position) {
		if (position == STEPS_CHART) {
			imgScrollup.setImageResource(R.drawable.arrow);
			imgScrollDown.setImageResource(R.drawable.arrow_white);
		} else if (position == CALORIE_CHART) {
			imgScrollup.setImageResource(R.drawable.arrow_white);
			imgScrollDown.setImageResource(R.drawable.arrow);
		} else {
			imgScrollup.setImageResource(R.drawable.arrow_white);
			imgScrollDown.setImageResource(R.drawable.arrow_white);
		}
	}

	/**
	 * Serves the prebuilt list; getItem is only asked for pages the fragment manager has not
	 * restored, which is why onCreate swaps restored instances into the list.
	 */
	public class MyChartPagerAdapter extends FragmentPagerAdapter {
		private List<Fragment> fragments = null;

		public MyChartPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragmentList) {
			super(fm);
			this.fragments = fragmentList;
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int arg0) {
			return fragments.get(arg0);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Utilities.setLocale(Constants.LANGUAGE, this);
		Constants.IS_NEW_TASK = true;
		Intent result = new Intent();
		result.putExtra("currentGraph", currentGraph);
		setResult(RESULT_OK, result);
		finish();
	}

	@Override
	public void finish() {
		Constants.IS_NEW_TASK = true;
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			super.finish();
		}
	}

	@Subscribe
	public void onUpdateLandscapeGraph(final UpdateOtherScreenEvent event) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Constants.isActivityLandscapeGraphNeedToUpdate = false;
				activityTitles[0] = getResources().getString(R.string.ActivityGraph_YAxis_Title);
				if (Constants.METRIC_FORMAT.equals(Constants.METRIC)) {
					activityTitles[1] = getResources().getString(R.string.DistanceGraph_YAxis_Title) + " (" +  getString(R.string.lbl_Route_km) + ")";
				} else if(Constants.METRIC_FORMAT.equals(Constants.IMPERIAL)){
					activityTitles[1] = getResources().getString(R.string.DistanceGraph_YAxis_Title) + " (" + getString(R.string.lbl_Route_mile) + ")";
				}
				activityTitles[2] = getResources().getString(R.string.DurationGraph_YAxis_Title);
				activityTitles[3] = getResources().getString(R.string.CalorieGraph_YAxis_Title);
				txtGraphType.setText(activityTitles[currentGraph]);
				stepsChartLandscapeFragment.updateView();
				distanceChartLandscapeFragment.updateView();
				durationChartLandscapeFragment.updateView();
				calorieChartLandscapeFragment.updateView();
			}
		});
	}

	@Subscribe
	public void onUpdateGraph(final UpdateActivitySensorLandscapeGraphEvent event) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Constants.isActivityGraphNeedToUpdate = false;
				stepsChartLandscapeFragment.refreshGraphOnNotification();
				distanceChartLandscapeFragment.refreshGraphOnNotification();
				durationChartLandscapeFragment.refreshGraphOnNotification();
				calorieChartLandscapeFragment.refreshGraphOnNotification();
			}
		});
	}
	
	private void setLocale() {
	}
}
