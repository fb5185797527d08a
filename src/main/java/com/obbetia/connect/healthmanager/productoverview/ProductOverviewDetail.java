/*
 * Shows one product: its name as text, short and detailed HTML descriptions in two WebViews, and
 * an image from app storage. setProductDetails has to be called before the first
 * onActivityCreated, which renders the fields once. The four values are saved in
 * onSaveInstanceState and read back from the bundle when the fragment is recreated.
 */
package com.obbetia.connect.healthmanager.productoverview;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.R;

import java.io.File;

public class ProductOverviewDetail extends Fragment 
{
	private LinearLayout rootLayout = null;
	private boolean mIsViewInitiated = false;
	private String productName = "";
	private String shortDescription = "";
	private String detailDescription = "";
	private String smallImageName = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// The root is kept across view recreation; a kept root is detached from its previous
		// parent before it is returned.
		if (rootLayout == null) 
	    {
	        rootLayout = (LinearLayout) inflater.inflate(R.layout.activity_product_overview_detail_screen, container, false);
	    } 
	    else 
	    {
	        ((ViewGroup) rootLayout.getParent()).removeView(rootLayout);
	    }
		
		return rootLayout;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		
		// Renders only once per instance, so a return from the back stack shows the kept root as
		// it was.
		if(!mIsViewInitiated)
		{
			mIsViewInitiated = true;
			
			if(savedInstanceState != null)
			{
				// Each saved value replaces the field only when its key is present; otherwise the
				// field's current value is the default.
				productName = savedInstanceState.getString("productName", productName);
				shortDescription = savedInstanceState.getString("shortDescription", shortDescription);
				detailDescription = savedInstanceState.getString("detailDescription", detailDescription);
				smallImageName = savedInstanceState.getString("smallImageName", smallImageName);
			}
			
			displayProductDetails();
		}
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) 
	{
		super.onSaveInstanceState(outState);
		// These keys must match those read in onActivityCreated.
		outState.putString("productName", productName);
		outState.putString("shortDescription", shortDescription);
		outState.putString("detailDescription", detailDescription);
		outState.putString("smallImageName", smallImageName);
	}
	
	/**
	 * Only stores the values; they appear on screen only if this runs before the first
	 * onActivityCreated, since later calls do not re-render.
	 */
	public void setProductDetails(String productName, String shortDescription, String detailDescription,String smallImageName)
	{
		this.productName = productName;
		this.shortDescription = shortDescription;
		this.detailDescription = detailDescription;
		this.smallImageName = smallImageName;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void displayProductDetails() 
	{
		TextView productName = (TextView) rootLayout.findViewById(R.id.tvProductDetailName);
		productName.setText(this.productName);
		
		WebView wvProductShortDesc = (WebView) rootLayout.findViewById(R.id.wvShortDesc);
		// With a null base URL the page uses about:blank as its base, so relative references in
		// the HTML do not resolve.
		wvProductShortDesc.loadDataWithBaseURL(null, shortDescription, 
				"text/html", "UTF-8", null);
		wvProductShortDesc.setBackgroundColor(Color.TRANSPARENT);
		// setLayerType exists only from API 11, hence the version check.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			wvProductShortDesc.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
		}
		
		WebView wvProductDetailDesc = (WebView) rootLayout.findViewById(R.id.wvDetailDesc);
		wvProductDetailDesc.setBackgroundColor(Color.TRANSPARENT);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			wvProductDetailDesc.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);			
		}
		wvProductDetailDesc.loadDataWithBaseURL(null, detailDescription, 
				"text/html", "UTF-8", null);
		
		String basePath = getActivity().getFilesDir().getPath();
		// The path is files/ProductOverviewDetailImages/ followed by smallImageName; a missing
		// file gives a null bitmap and leaves the image empty.
		Bitmap bitmap = BitmapFactory.decodeFile(basePath+File.separator+"ProductOverviewDetailImages"+File.separator+smallImageName);
		
		ImageView productImage = (ImageView) rootLayout.findViewById(R.id.imgProductDetail);
		productImage.setImageBitmap(bitmap);
	}
}
