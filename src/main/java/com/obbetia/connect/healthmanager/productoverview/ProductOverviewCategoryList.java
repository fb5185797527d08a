/*
 * Shows product categories in a list and opens the product list for a tapped category.
 * onCreateView inflates the root once and keeps it across view recreation, but makes a fresh
 * ProductOverviewList and data helper each time. On the first onActivityCreated only, the row
 * click listener is set and ProductCategoryTask starts. The task shows a progress dialog, loads
 * categories into mProductOverviewArrayList off the main thread, then hands them to
 * displayProductDetails, which sets the adapter. A click passes the category's value to
 * ProductOverviewList and swaps it into the container on the back stack.
 */
package com.obbetia.connect.healthmanager.productoverview;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.ProductOverview;
import com.obbetia.connect.healthmanager.data.datahelper.ProductOverviewDataHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ProductOverviewCategoryList extends Fragment 
{
	private ProgressDialog progressDialog = null;
	private ProductCategoryAdapter adapter = null;
	private ListView productCategoryLV = null;
	private LinearLayout rootLayout = null;
	/**
	 * Set once and never cleared, so returning from the back stack reuses the kept root with its
	 * listener and adapter and does not reload the list.
	 */
	private boolean mIsViewInitiated = false;
	private FragmentManager mFragmentManager = null;
	private FragmentTransaction transaction = null;
	private ProductOverviewList mProductOverviewList;
	private ProductOverviewDataHelper mProductOverviewDataHelper = null;
	/**
	 * Filled in doInBackground and read on the main thread by the adapter and the click listener;
	 * the adapter holds the same list, so a row position indexes the same item in both.
	 */
	private ArrayList<ProductOverview> mProductOverviewArrayList = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// The root view is kept when the view is recreated, for example on return from the back
		// stack. It is detached from its old parent first, if it still has one, because a view
		// can have only one parent.
		if (rootLayout == null) 
	    {
	        rootLayout = (LinearLayout) inflater.inflate(R.layout.activity_product_overview_category_screen, container, false);
	    } 
	    else 
	    {
	        ViewGroup parent = (ViewGroup) rootLayout.getParent();
	        if (parent != null)
	        {
	            parent.removeView(rootLayout);
	        }
	    }
		
		mFragmentManager = getActivity().getSupportFragmentManager();
		// Replaced each time the view is made; the click listener reads this field at click time,
		// so it uses the newest instance.
		mProductOverviewList = new ProductOverviewList();
		mProductOverviewDataHelper = new ProductOverviewDataHelper();
		
		return rootLayout;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		
		if(!mIsViewInitiated)
		{
			mIsViewInitiated = true;
			productCategoryLV = (ListView) rootLayout.findViewById(R.id.lvProductCategory);
			productCategoryLV.setOnItemClickListener(new AdapterView.OnItemClickListener() 
			{
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) 
				{
					transaction = mFragmentManager.beginTransaction();
					
					mProductOverviewList.setProductOverviewValue(String.valueOf(mProductOverviewArrayList.get(arg2).getProductOverviewValue()));
					transaction.replace(R.id.product_fragment_layout, mProductOverviewList);
					// Named after the class, so back pops this replace and shows the category list
					// again.
					transaction.addToBackStack(mProductOverviewList.getClass().getSimpleName());
					transaction.commit();
				}
			});
			
			// The thread pool executor runs this task alongside other AsyncTasks instead of
			// queuing it on the default serial executor.
			new ProductCategoryTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	private void displayProductDetails(ArrayList<ProductOverview> productCategoryList) 
	{
		// A null result, or a fragment no longer attached, leaves the list without an adapter,
		// so no rows are shown.
		if(productCategoryList != null && getActivity() != null) 
		{
			// Uses the field rather than the parameter; they are the same list, because
			// doInBackground returns the field.
			adapter = new ProductCategoryAdapter(getActivity(), R.layout.product_overview_category_list_item, mProductOverviewArrayList);
			productCategoryLV.setAdapter(adapter);
		}
	}
	
	private class ProductCategoryTask extends AsyncTask<Void, Void, ArrayList<ProductOverview>>
	{
		@Override
		protected void onPostExecute(ArrayList<ProductOverview> result) 
		{
			if(progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}
			displayProductDetails(result);
		}

		@Override
		protected void onPreExecute() 
		{
			// One dialog per fragment instance, made on first use and reused by later runs.
			if(progressDialog == null)
			{
				progressDialog =  new ProgressDialog(getActivity());
			}
			progressDialog.setMessage(getResources().getString(R.string.login_dialog_desc));
			progressDialog.show();
		}

		@Override
		protected ArrayList<ProductOverview> doInBackground(Void... params) 
		{
			// Without a helper the field keeps and returns its earlier value, which may be null.
			if(mProductOverviewDataHelper != null)
			{
				mProductOverviewArrayList = mProductOverviewDataHelper.getProductCategoryList();
			}
			return mProductOverviewArrayList;
		}
	}
	
	
	private class ProductCategoryAdapter extends ArrayAdapter<ProductOverview>
	{
		private Context mContext = null;
		private List<ProductOverview> _data = null;
		private LayoutInflater inflater = null;
		
		public ProductCategoryAdapter(Context context, int textViewResourceId, List<ProductOverview> data) 
		{
			super(context, textViewResourceId, data);
			mContext = context;
			_data = data;
			inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			Bitmap bitmap = null;
			ProductOverview category = _data.get(position);
			
			if(convertView == null)
			{
				// Inflating with no parent means the item layout's root layout parameters are not
				// applied.
				convertView = inflater.inflate(R.layout.product_overview_category_list_item, null);
			}
			TextView categoryName = (TextView) convertView.findViewById(R.id.tvProductCategoryList);
			categoryName.setText(category.getProductCategoryName());
			
			// Reads the image from the app files directory on the main thread for each bound row,
			// for example files/ProductOverviewImages/a.png for image name a.png. A missing or
			// undecodable file gives a null bitmap, which clears the image.
			String basePath = getActivity().getFilesDir().getPath();
			bitmap = BitmapFactory.decodeFile(basePath+File.separator+"ProductOverviewImages"+File.separator+category.getImageName());
			
			ImageView productImage = (ImageView) convertView.findViewById(R.id.imgProductCategoryList);
			productImage.setImageBitmap(bitmap);
			
			return convertView;
		}
	}
}
