/*
 * Shows the products for the category string held in ProductOverviewValue and opens a detail
 * fragment when a row is tapped. The value is set from outside and kept across recreation through
 * the saved-instance bundle. On first activity creation the list view is looked up and a
 * background task loads the items through the data helper, with a progress dialog shown meanwhile;
 * a non-null result becomes the adapter's backing list. Each row shows the product name and a
 * small image read from the app's private files directory, and a tap replaces the product
 * container with a detail fragment on the back stack.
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
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.ProductOverviewDetails;
import com.obbetia.connect.healthmanager.data.datahelper.ProductOverviewDataHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ProductOverviewList extends Fragment {

	/**
	 * Taken from the host activity in onCreateView; row clicks use it to swap in the detail
	 * fragment.
	 */
	private FragmentManager fragmentManager;
	private ProgressDialog progressDialog = null;

	private ProductListAdapter adapter = null;
	private ListView productListLV = null;
	/**
	 * Key passed to the data helper to pick which items load; saved and restored under the bundle
	 * key ProductOverviewValue.
	 */
	public String ProductOverviewValue = "";

	private LinearLayout rootLayout = null;
	/**
	 * Makes the list lookup and load run once per fragment instance, even when the kept view is
	 * returned again.
	 */
	private boolean mIsViewInitiated = false;
	
	/**
	 * Same list object the adapter holds as _data; click handlers read from it. Stays null until a
	 * non-null result arrives.
	 */
	private ArrayList<ProductOverviewDetails> mProductOverviewDetailList = null;
	private ProductOverviewDataHelper mProductOverviewDataHelper = null;

	/**
	 * The value matters only when the load task reads it in doInBackground, which starts once,
	 * after onActivityCreated.
	 */
	public void setProductOverviewValue(String productOverviewValue) {
		this.ProductOverviewValue = productOverviewValue;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A saved bundle overrides the setter's value; the current value is the fallback when the
		// key is absent.
		if (savedInstanceState != null) {
			ProductOverviewValue = savedInstanceState.getString("ProductOverviewValue",
					ProductOverviewValue);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("ProductOverviewValue", ProductOverviewValue);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated layout is kept for the fragment's lifetime. When it is reused, it is first
		// detached from its old parent if it still has one, because a view that still has a parent
		// cannot be added to another one.
		if (rootLayout == null) {
			rootLayout = (LinearLayout) inflater.inflate(
					R.layout.activity_product_overview_list_screen, container,
					false);
		} else {
			ViewGroup oldParent = (ViewGroup) rootLayout.getParent();
			if (oldParent != null) {
				oldParent.removeView(rootLayout);
			}
		}

		// Fetched again on each view creation so click handlers use the current activity's
		// manager.
		fragmentManager = getActivity().getSupportFragmentManager();
		mProductOverviewDataHelper = new ProductOverviewDataHelper();
		return rootLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (!mIsViewInitiated) {
			mIsViewInitiated = true;
			productListLV = (ListView) rootLayout
					.findViewById(R.id.lvProductList);
			// The thread pool executor keeps this load from queuing behind other AsyncTasks on the
			// default serial executor.
			new ProductListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
	
	/**
	 * display product detail list.
	 * 
	 * @param mProductList
	 */
	private void displayProductDetails(ArrayList<ProductOverviewDetails> mProductList) {
		// A null result leaves the list empty, or the previous adapter in place.
		if(mProductList != null) {
			mProductOverviewDetailList = mProductList;
			adapter = new ProductListAdapter(getActivity(),
					R.layout.product_overview_category_list_item,
					mProductOverviewDetailList);
			productListLV.setAdapter(adapter);
		}
	}
	
	private class ProductListAdapter extends ArrayAdapter<ProductOverviewDetails> {
		private Context mContext = null;
		private List<ProductOverviewDetails> _data = null;
		private LayoutInflater inflater = null;

		public ProductListAdapter(Context context, int textViewResourceId,
				List<ProductOverviewDetails> data) {
			super(context, textViewResourceId, data);
			mContext = context;
			_data = data;
			inflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Rows are bound from _data, but the click handler reads mProductOverviewDetailList;
			// both refer to the same list.
			ProductOverviewDetails category = _data.get(position);

			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.product_overview_list_item, null);
			}
			final int pos = position;
			// A fresh listener is set on every bind, so a recycled row opens the product for its
			// current position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					FragmentTransaction fragmentTransaction;
					fragmentTransaction = fragmentManager.beginTransaction();
					ProductOverviewDetail productOverviewList = new ProductOverviewDetail();
					productOverviewList.setProductDetails(
							mProductOverviewDetailList.get(pos).getProductName(),
							mProductOverviewDetailList.get(pos).getShortDescription(),
							mProductOverviewDetailList.get(pos).getDetailDescription(),
							mProductOverviewDetailList.get(pos).getSmallImageName());
					// Replacing the container and adding to the back stack lets back navigation
					// return to this list.
					fragmentTransaction.replace(R.id.product_fragment_layout,
							productOverviewList);
					fragmentTransaction
							.addToBackStack(ProductOverviewDetail.class
									.getSimpleName());
					fragmentTransaction.commit();
				}
			});

			final TextView productName = (TextView) convertView
					.findViewById(R.id.tvProductName);
			productName.setText(category.getProductName());

			// The small image name is the stored name up to its first dot plus _small.png, read
			// from ProductOverviewDetailImages under the files directory; heart.monitor.jpg
			// becomes heart_small.png.
			String basePath = getActivity().getFilesDir().getPath();
			String small = "small";
			String img_name = category.getSmallImageName();
			int indx = img_name.indexOf(".");
			String img_small = img_name.substring(0, indx);
			img_name = img_small + "_" + small + ".png";
			// decodeFile returns null for a missing or unreadable file, which leaves the image
			// view empty.
			Bitmap bitmap = BitmapFactory.decodeFile(basePath + File.separator
					+ "ProductOverviewDetailImages" + File.separator + img_name);
			final ImageView productImage = (ImageView) convertView
					.findViewById(R.id.imgProductOverviewList);
			productImage.setImageBitmap(bitmap);
			return convertView;
		}
	}

	/**
	 * Class which executes asyn task to get product detail list.
	 * 
	 * 
	 */
	private class ProductListTask extends
			AsyncTask<Void, Void, ArrayList<ProductOverviewDetails>> {

		/**
		 * Actions to be carried out in background.
		 */
		protected ArrayList<ProductOverviewDetails> doInBackground(Void... params) {
			return mProductOverviewDataHelper.getProductOverviewItemList(ProductOverviewValue);
		}

		/**
		 * Dismisses the progress dialog and displays the result.
		 */
		@Override
		protected void onPostExecute(ArrayList<ProductOverviewDetails> result) {
			// If the fragment is no longer attached to an activity, the result is dropped.
			if (getActivity() == null) {
				return;
			}
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			displayProductDetails(result);
		}

		@Override
		protected void onPreExecute() {
			// One dialog per fragment, created on first use and reused afterwards.
			if (progressDialog == null) {
				progressDialog = new ProgressDialog(getActivity());
			}
			progressDialog.setMessage(getResources().getString(
					R.string.login_dialog_desc));
			progressDialog.show();
		}
	}

}
