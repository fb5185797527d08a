/*
 * Shows the terms-of-sale legal text in a full-screen WebView. onCreate builds a MoreDataHelper
 * and loads the "TermsOfSale" HTML, and onResume repeats that only while the helper is null.
 * Closing the screen through finish sets the shared Constants.IS_NEW_TASK flag to true before the
 * normal finish runs.
 */
package com.obbetia.connect.healthmanager.more;

import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.MoreDataHelper;
import com.obbetia.connect.util.BaseActivity;

public class TermsOfSalesActivity extends BaseActivity {
	
	private WebView termsOfSalesWebView =null;
	private MoreDataHelper mMoreDataHelper=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView; Android throws if a window feature
		// is requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_terms_of_sales);
		termsOfSalesWebView = (WebView)findViewById(R.id.wvTermsofSales);
		mMoreDataHelper=new MoreDataHelper();
		getTermsOfSaleData();
	}

	private void getTermsOfSaleData() {
		try {
			// Any exception from fetching or loading is printed and swallowed, which leaves the
			// WebView empty.
			String termsOfSalesData =mMoreDataHelper.getLegalInformation("TermsOfSale");
			termsOfSalesWebView.loadDataWithBaseURL(null, termsOfSalesData, "text/html", "utf-8", null);
			// A colour of 0 has zero alpha, so the WebView background is fully transparent.
			termsOfSalesWebView.setBackgroundColor(0x00000000);
			if (Build.VERSION.SDK_INT >= 11) termsOfSalesWebView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		} catch (Exception e) {
			e.printStackTrace();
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
		if(mMoreDataHelper==null){
			mMoreDataHelper=new MoreDataHelper();
			getTermsOfSaleData();
		}
	}
	
}
