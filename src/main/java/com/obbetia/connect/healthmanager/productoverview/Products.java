/*
 * Hosts the product screen: it inflates a container layout and, on activity creation, places a
 * category list fragment into product_fragment_layout through a back-stack transaction. The
 * inflated layout is kept and detached from any old parent when the view is built again.
 */
package com.obbetia.connect.healthmanager.productoverview;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obbetia.connect.healthmanager.R;

public class Products extends Fragment {

	private ProductOverviewCategoryList mProductOverviewCategoryList;
	private boolean mIsViewInitiated = false;

	private LinearLayout rootLayout = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (rootLayout == null) {
			rootLayout = (LinearLayout) inflater.inflate(
					R.layout.products_screen, container, false);
		} else if (rootLayout.getParent() != null) {
			((ViewGroup) rootLayout.getParent()).removeView(rootLayout);
		}

		// A new category list on each view creation; this is the instance placed in
		// onActivityCreated.
		mProductOverviewCategoryList = new ProductOverviewCategoryList();
		return rootLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (!mIsViewInitiated) {
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fm.beginTransaction();
			// The back-stack entry is named after the category list class.
			fragmentTransaction.addToBackStack(mProductOverviewCategoryList
					.getClass().getSimpleName());
			fragmentTransaction.replace(R.id.product_fragment_layout,
					mProductOverviewCategoryList);
			fragmentTransaction.commit();
		}
	}
}
