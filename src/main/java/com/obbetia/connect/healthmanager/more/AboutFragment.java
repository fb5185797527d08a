/*
 * Shows the about layout and turns three text labels into links: a tap is matched to its label by
 * view id and opens a web address, built from a string resource, in an external viewer. Closing
 * the screen sets the shared Constants.IS_NEW_TASK flag before the activity finishes.
 */
package com.obbetia.connect.healthmanager.more;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.util.BaseActivity;

public class AboutFragment extends BaseActivity implements OnClickListener {

	private String TAG = "AboutFragment";
	private TextView lblObbetiaSite, lblObbetiaConnect,lblImpirionSite;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_about);	
		this.lblObbetiaSite = (TextView) findViewById(R.id.lblObbetiaSite);
		this.lblObbetiaConnect = (TextView) findViewById(R.id.lblObbetiaConnect);
		this.lblImpirionSite = (TextView) findViewById(R.id.lblImpirionSite);
		
		// One listener, this activity, serves all three labels, so onClick must tell them apart by
		// view id.
		this.lblObbetiaSite.setOnClickListener(this);
		this.lblObbetiaConnect.setOnClickListener(this);
		this.lblImpirionSite.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		// Ids are compared rather than view references; a tap on any other view falls through
		// every branch and does nothing.
		if (v.getId() == this.lblObbetiaSite.getId()) {
			Log.i(TAG, "Obbetia Site:: " + this.getString(R.string.obbetia_site));
			this.openBrowser(this.getString(R.string.obbetia_site));
		} else if (v.getId() == this.lblObbetiaConnect.getId()) {
			Log.i(TAG, "ObbetiaConnect Site:: " + this.getString(R.string.obbetia_connect_site));
			this.openBrowser(this.getString(R.string.connect_obbetia_site));
		} else if (v.getId() == this.lblImpirionSite.getId()) {
			Log.i(TAG, "Dynamic Site:: " + this.getString(R.string.Dynamic_site));
			this.openBrowser(this.getString(R.string.Dynamic_site));
		}

	}
	private void openBrowser(String webSiteName) {
		String url = "http://"+webSiteName;
		Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		startActivity(browserIntent);
	}
	
	@Override
	public void finish() {
		Constants.IS_NEW_TASK = true;
		super.finish();
	}
}
