/*
 * Shows the disclaimer: HTML fetched from MoreDataHelper under the "Disclaimer" key is loaded into
 * a web view with a transparent background. The text loads once in onCreate, onResume reloads only
 * when no helper exists, and finish sets the shared IS_NEW_TASK flag.
 */
package com.obbetia.connect.healthmanager.more;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.MoreDataHelper;
import com.obbetia.connect.util.BaseActivity;

/**
 * {@link DisclaimerActivity} Class is used to display the Disclaimer screen view.
 * 
 */
public class DisclaimerActivity extends BaseActivity {

	/** The instance of {@link WebView} class. */
	private WebView disclaimerWebView = null;
	private MoreDataHelper mMoreDataHelper = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_disclaimer);
		disclaimerWebView = (WebView) findViewById(R.id.wvDisclaimer);
		mMoreDataHelper = new MoreDataHelper();
		getDisclaimerData();
	}
	
	
	/**
	 * Loads the stored disclaimer HTML into the web view.
	 */
	private void getDisclaimerData() {
		
		try {
			String htmlData = mMoreDataHelper.getLegalInformation("Disclaimer");
			// A null base URL and history URL load the string as a standalone page, so relative
			// links inside it have no base to resolve against.
			disclaimerWebView.loadDataWithBaseURL(null, htmlData, "text/html", "utf-8", null);
			disclaimerWebView.setBackgroundColor(Color.TRANSPARENT);
			
			// setLayerType exists only from API level 11, so older devices skip it and keep the
			// default layer.
			if( Build.VERSION.SDK_INT >= 11) {
				disclaimerWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
			}
			
		} catch (Exception exception) {
			// Any failure while fetching or loading is only printed, leaving the web view without
			// the disclaimer.
			exception.printStackTrace();
		}
	}
	
	@Override
	public void finish() {
		Constants.IS_NEW_TASK = true;
		super.finish();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(mMoreDataHelper == null) {
			mMoreDataHelper = new MoreDataHelper();
			getDisclaimerData();
		}
	}

}
