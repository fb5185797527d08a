/*
 * Hosts SleepTimeLineFragment in a styled activity, passing the "position" int extra (0 when
 * absent) to it as an argument. The fragment is added only on first creation; after recreation the
 * instance restored by the fragment manager is looked up instead of adding a second one.
 */
package com.obbetia.connect.healthmanager.overview;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import androidx.fragment.app.FragmentTransaction;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.util.BaseFragmentActivity;

public class SleepTimeLine extends BaseFragmentActivity {
	private int position = 0;
	private SleepTimeLineFragment timeLineFragment = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sleep_timeline);
		Drawable drawable = getResources().getDrawable(R.drawable.navigationbar);
		getActionBar().setBackgroundDrawable(drawable);
		getActionBar().setTitle("");
		getActionBar().setDisplayShowHomeEnabled(false);

		if (getIntent() != null) {
			position = getIntent().getIntExtra("position", 0);
		}
		Bundle dateArgs = new Bundle();
		dateArgs.putInt("position", position);

		// A non-null saved state means the fragment manager already restored the fragment into the
		// container.
		if (savedInstanceState == null) {
			timeLineFragment = new SleepTimeLineFragment();
			timeLineFragment.setArguments(dateArgs);
			FragmentTransaction transaction = getSupportFragmentManager()
					.beginTransaction();
			transaction.add(R.id.container, timeLineFragment);
			transaction.commit();
		} else {
			timeLineFragment = (SleepTimeLineFragment) getSupportFragmentManager()
					.findFragmentById(R.id.container);
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// Set after the activity is finishing, so code reading this flag later sees it as true.
		Constants.IS_NEW_TASK = true;
	}

}
