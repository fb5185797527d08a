/*
 * Presents the privacy policy stored by MoreDataHelper under the "PrivacyPolicy" key, rendered as
 * HTML in a web view with a transparent background. The content is loaded in onCreate after the
 * view and the helper exist. onResume repeats the load only when the helper is missing, and finish
 * sets the shared IS_NEW_TASK flag before closing.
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
 * {@link PrivacyPolicyActivity} Class is used to display the Privacy Policy screen view.
 * 
 */
public class PrivacyPolicyActivity extends BaseActivity {

	/** The instance of {@link WebView} class. */
	private WebView privacyPolicyWebView = null;
	private MoreDataHelper mMoreDataHelper = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_privacy_policy);
		privacyPolicyWebView = (WebView) findViewById(R.id.wvPrivacyPolicy);
		mMoreDataHelper = new MoreDataHelper();
		getPrivacyPolicyData();
	}
	
	
	/**
	 * Loads the stored privacy policy HTML into the web view.
	 */
	private void getPrivacyPolicyData() {
		try {
			String htmlData = mMoreDataHelper.getLegalInformation("PrivacyPolicy");
			// The HTML string is loaded with a null base URL, so it is treated as a self-contained
			// page, and it is declared as UTF-8 text.
			privacyPolicyWebView.loadDataWithBaseURL(null, htmlData, "text/html", "utf-8", null);
			privacyPolicyWebView.setBackgroundColor(Color.TRANSPARENT);
			
			if( Build.VERSION.SDK_INT >= 11) {
				// Guarded by the SDK level because setLayerType first appears in API 11.
				privacyPolicyWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
			}
			
		} catch (Exception exception) {
			// Errors from the lookup or the load are printed only, so the screen stays open
			// without the policy text.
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
		// The helper is null here only if onCreate did not set it, so an ordinary resume keeps the
		// page already loaded.
		if(mMoreDataHelper == null) {
			mMoreDataHelper = new MoreDataHelper();
			getPrivacyPolicyData();
		}
	}
}
