/*
 * Builds the more menu: three lists of localized labels feed three ListAdapters, which
 * SeparatedListAdapter joins into one list view with a header row before each section. A tap maps
 * its flat position back to a section and ListItem. startActivity(String) then picks the action by
 * comparing the item's text with the same string resources used to build the lists, so labels and
 * dispatch must stay in step. onResume rebuilds the labels in place when Constants.IS_LANGUAGE is
 * set, and it fetches the rate-app link once through CommonDataHelper.
 */
package com.obbetia.connect.healthmanager.more;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.CommonDataHelper;
import com.obbetia.connect.util.GenerateRecords;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MoreListViewFragment extends Fragment{
	private SeparatedListAdapter separatedListAdapter;
	/**
	 * Header texts, one per section, in display order; they also serve as the keys of the section
	 * map.
	 */
	private List<String> sectionList = new ArrayList<String>();
	private List<ListItem> aboutItemList = new ArrayList<ListItem>();
	private List<ListItem> sendLogFileItemList = new ArrayList<ListItem>();
	private List<ListItem> moreItemList = new ArrayList<ListItem>();
	private ListView listView = null;
	private View layout = null;
	private String TAG = MoreListViewFragment.class.getSimpleName();
	/**
	 * Index of the section being registered in onActivityCreated; it is never reset, and that
	 * registration runs only once under mIsViewInitiated.
	 */
	private int counter = 0;
	/**
	 * Set on the first onActivityCreated so that sections, headers and the click listener are set
	 * up once while this fragment instance and its cached layout live.
	 */
	private boolean mIsViewInitiated = false;
	private ListAdapter listAboutAdapter = null, listSendLogFileAdapter=null, listMoreAdapter=null;
	private CommonDataHelper commonDataHelper = null;
	/**
	 * Store link read in onResume; a null or empty value makes the rate-app entry do nothing even
	 * when online.
	 */
	private String rateApplink = "";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The inflated layout is kept across view re-creations; on reuse it is first detached from
		// its old parent, since a view that has a parent cannot be added to another.
		if (layout == null) {
			layout = inflater.inflate(R.layout.fragment_more_listview,container, false);
		} else if (layout.getParent() != null) {
			((ViewGroup) layout.getParent()).removeView(layout);
		}
		return layout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if(!mIsViewInitiated) {
			mIsViewInitiated = true;
			// The three header strings differ, so each becomes its own key in the LinkedHashMap of
			// sections; equal strings would make a later section replace an earlier one.
			sectionList.add("");
			sectionList.add(" ");
			sectionList.add("  ");
			getAboutList();
			getSendLogFileList();
			getMoreDetailsList();

			// Each adapter keeps a reference to its list, so later rebuilds must clear and refill
			// these same lists rather than assign new ones.
			listAboutAdapter = new ListAdapter(getActivity(),
					R.layout.list_item_new, aboutItemList);
			listSendLogFileAdapter = new ListAdapter(getActivity(),
					R.layout.list_item_new, sendLogFileItemList);			
			listMoreAdapter = new ListAdapter(getActivity(),
					R.layout.list_item_new, moreItemList);

			separatedListAdapter = new SeparatedListAdapter(getActivity());

			// counter picks the adapter for each header: 0 about items, 1 feedback, 2 legal items;
			// the LinkedHashMap keeps this insertion order on screen.
			for (String section : sectionList) {
				if (counter == 0) {
					separatedListAdapter.addSection(section, listAboutAdapter);
				} else if (counter == 1) {
					separatedListAdapter.addSection(section, listSendLogFileAdapter);
				} else if (counter == 2) {
					separatedListAdapter.addSection(section, listMoreAdapter);
				}
				counter++;
			}

			// Looked up through the activity, so the fragment's layout must already be attached to
			// the activity when this runs.
			listView = (ListView) getActivity().findViewById(R.id.list);

			listView.setAdapter(separatedListAdapter);

			listView.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {

					// getItem returns an empty list for header rows and [section index, ListItem]
					// for item rows, so the size check skips headers.
					List<Object> item = separatedListAdapter.getItem(position);
					if (item.size() > 0) {
						int section = (Integer) item.get(0);

						ListItem itemContent = (ListItem) item.get(1);

						Log.d(TAG, "Section: " + section + ", Position: " + position
										+ ", Text: " + itemContent.text);

						// Calls the private startActivity(String), which dispatches on the label
						// text instead of launching an intent directly.
						startActivity(itemContent.text);
						

					}

				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		// The lists are refilled from resources in the current locale and all four adapters are
		// notified, so row texts and the comparisons in startActivity(String) use the same
		// strings.
		if(Constants.IS_LANGUAGE) {
			getAboutList();
			getSendLogFileList();
			getMoreDetailsList();	
			listAboutAdapter.notifyDataSetChanged();
			listSendLogFileAdapter.notifyDataSetChanged();
			listMoreAdapter.notifyDataSetChanged();
			separatedListAdapter.notifyDataSetChanged();
		}
		
		if(commonDataHelper == null) {
			commonDataHelper = new CommonDataHelper(getActivity());
			rateApplink = commonDataHelper.getRateAppValue("RateAppConfig","AndroidRateAppLink");
		}
	}
	/**
	 * Compares the tapped text with each menu string resource in turn; a text matching none of
	 * them does nothing. Every branch that opens a screen sets Constants.IS_NEW_TASK to true
	 * before starting its activity.
	 */
	private void startActivity(String itemName) {
		if (getResources().getString(R.string.MoreScreen_Menu_Synchronization).equals(itemName)) {
			Constants.IS_NEW_TASK = true;
			Intent intent = new Intent(getActivity(),SynchronizationFragment.class);
			startActivity(intent);
		} else if (getResources().getString(R.string.MoreScreen_Menu_About).equals(itemName)) {
			Constants.IS_NEW_TASK = true;
			Intent intent = new Intent(getActivity(),AboutFragment.class);
			startActivity(intent);
		} else if (getResources().getString(R.string.MoreScreen_Menu_Export).equals(itemName)) {
			Constants.IS_NEW_TASK = true;
			Intent intent = new Intent(getActivity(),ExportFragment.class);
			startActivity(intent);
		} else if (getResources().getString(R.string.MoreScreen_Menu_RateApp).equals(itemName)) {
			Constants.IS_NEW_TASK = true;
			// Without an active connected network the store is not opened, and an alert shows the
			// no-internet warning instead.
			if(haveInternet()) {
				try {
					Log.d(TAG, "App Link : "+ rateApplink);
					if(rateApplink != null && rateApplink.length() > 0) {
						startGooglePlay(rateApplink);
					}
				} catch (Exception exception) {
					Log.d(TAG, "Unable to launch Google Play");
				}
			}else {
				 showError(getResources().getString(R.string.Warning_NoInternet));	
			}

		} else if (getResources().getString(R.string.MoreMenu_SecondSection_first).equals(itemName)) {
			Constants.IS_NEW_TASK = true;
			Intent intent = new Intent(getActivity(),ImprintActivity.class);
			startActivity(intent);
		}else if (getResources().getString(R.string.MoreMenu_SecondSection_second).equals(itemName)) {
			Constants.IS_NEW_TASK = true;
			Intent intent = new Intent(getActivity(),PrivacyPolicyActivity.class);
			startActivity(intent);
		}else if (getResources().getString(R.string.MoreMenu_SecondSection_third).equals(itemName)) {
			Constants.IS_NEW_TASK = true;
			Intent intent = new Intent(getActivity(),TermsOfUseActivity.class);
			startActivity(intent);
		}else if (getResources().getString(R.string.MoreMenu_SecondSection_fourth).equals(itemName)) {
			Constants.IS_NEW_TASK = true;
			Intent intent = new Intent(getActivity(),TermsOfSalesActivity.class);
			startActivity(intent);
		}else if (getResources().getString(R.string.MoreMenu_SecondSection_fifth).equals(itemName)) {
			Constants.IS_NEW_TASK = true;
			Intent intent = new Intent(getActivity(),DisclaimerActivity.class);
			startActivity(intent);
		}
		else if("Generate Records".equals(itemName)) {
			// Constructing GenerateRecords with the host activity is the whole action; any
			// exception is printed and the menu stays as it is.
			try {
				new GenerateRecords(getActivity());
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}
		else if (getResources().getString(R.string.MoreMenu_FeedbackSection_first).equals(itemName)) {
			Constants.IS_NEW_TASK = true;
			Intent intent = new Intent(getActivity(),SendLogsActivity.class);
			startActivity(intent);
		}
	}
	
	/**
	 * Opens the link with a generic view intent; when no installed app can handle it, a short
	 * toast is shown instead.
	 */
	private void startGooglePlay(String uriString) {
		Uri uri = Uri.parse(uriString);
		Intent marketIntent = new Intent(Intent.ACTION_VIEW);
		marketIntent.setData(uri);
		 if (!startMyActivity(marketIntent)) {
		        Toast.makeText(getActivity(), "Could not open Android market, please install the market app.", Toast.LENGTH_SHORT).show();
		    }
	}
	
	 /**
	  * Returns false only for ActivityNotFoundException; any other exception reaches the caller,
	  * whose try block in startActivity(String) logs it.
	  */
	 private boolean startMyActivity(Intent intent) {
		    try {
		        startActivity(intent);
		        return true;
		    } catch (ActivityNotFoundException e) {
		        return false;
		    }
	}
	/**
	 * Rebuilds the first section in place: the synchronization entry is skipped for guest users,
	 * so a guest sees three rows and others see four.
	 */
	private void getAboutList() {
		aboutItemList.clear();
		ListItem listitem = new ListItem();
		if(!Constants.IS_GUEST) {
			listitem.text = getResources().getString(R.string.MoreScreen_Menu_Synchronization);
			aboutItemList.add(listitem);
		}
		listitem = new ListItem();
		listitem.text = getResources().getString(R.string.MoreScreen_Menu_About);
		aboutItemList.add(listitem);

		listitem = new ListItem();
		listitem.text = getResources().getString(R.string.MoreScreen_Menu_Export);
		aboutItemList.add(listitem);

		listitem = new ListItem();
		listitem.text = getResources().getString(R.string.MoreScreen_Menu_RateApp);
		aboutItemList.add(listitem);
	}

	private void getSendLogFileList() {
		sendLogFileItemList.clear();
		ListItem listitem = new ListItem();
		listitem.text = getResources().getString(R.string.MoreMenu_FeedbackSection_first);
		sendLogFileItemList.add(listitem);
	}
	
	/**
	 * Legal section with five entries, matched in startActivity(String) to the imprint, privacy
	 * policy, terms of use, terms of sales and disclaimer screens.
	 */
	private void getMoreDetailsList() {
		moreItemList.clear();
		ListItem listitem = new ListItem();
		listitem.text = getResources().getString(R.string.MoreMenu_SecondSection_first);
		moreItemList.add(listitem);
		
		listitem = new ListItem();
		listitem.text = getResources().getString(R.string.MoreMenu_SecondSection_second);
		moreItemList.add(listitem);
		
		listitem = new ListItem();
		listitem.text = getResources().getString(R.string.MoreMenu_SecondSection_third);
		moreItemList.add(listitem);
		
		listitem = new ListItem();
		listitem.text = getResources().getString(R.string.MoreMenu_SecondSection_fourth);
		moreItemList.add(listitem);
		
		listitem = new ListItem();
		listitem.text = getResources().getString(R.string.MoreMenu_SecondSection_fifth);
		moreItemList.add(listitem);
	}

	private class ListItem {
		public String text;
	}

	/**
	 * ArrayAdapter over ListItem rows whose extra getView overload takes a section number and is
	 * the one SeparatedListAdapter calls.
	 */
	private class ListAdapter extends ArrayAdapter<ListItem> {

		private List<ListItem> data;
		private LayoutInflater inflater;

		public ListAdapter(Context context, int textViewResourceId,
				List<ListItem> objects) {
			super(context, textViewResourceId, objects);
			data = objects;
			inflater = (LayoutInflater) getActivity().getSystemService(
					Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Inflates a fresh row from list_item_new on each call and sets its text from the ListItem
		 * at the given position within the section.
		 */
		public View getView(int sectionNum, int position, View convertView,
				ViewGroup parent) {
			final ListItem rowItem = data.get(position);
			ViewHolder viewHolder = new ViewHolder();
			convertView = inflater.inflate(R.layout.list_item_new, null);
			viewHolder.txtListItem = (TextView) convertView
					.findViewById(R.id.txtItemTextNew);
			convertView.setTag(viewHolder);
			viewHolder.txtListItem.setText(rowItem.text);
			return convertView;
		}
	}

	/**
	 * Each section takes one header row followed by its adapter's rows, so its flat size is count
	 * + 1. Non-guest example: about 4+1=5, feedback 1+1=2, legal 5+1=6, total 13, with headers at
	 * flat positions 0, 5 and 7.
	 */
	private class SeparatedListAdapter extends BaseAdapter {

		public final Map<String, ListAdapter> sections = new LinkedHashMap<String, ListAdapter>();
		public final ArrayAdapter<String> headers;
		public final static int TYPE_SECTION_HEADER = 0;

		public SeparatedListAdapter(Context context) {
			headers = new ArrayAdapter<String>(context, R.layout.list_header);
		}

		public void addSection(String section,
				ListAdapter separatedListAdapter) {

			headers.add(section);
			sections.put(section, separatedListAdapter);

		}

		/**
		 * Walks the sections, subtracting each one's size until the position falls inside one. For
		 * position 6: 6 ≥ 5, so it becomes 1 in section 1; 1 < 2, so it returns [1, first feedback
		 * item]. A position of 0 inside a section is its header; a position past the end returns
		 * null.
		 */
		@Override
		public List<Object> getItem(int position) {
			List<Object> objectToReturn = new ArrayList<Object>();

			int sectionNo = 0;
			for (Object section : this.sections.keySet()) {
				ListAdapter separatedListAdapter = sections.get(section);
				int size = separatedListAdapter.getCount() + 1;

				// a section header yields an empty list
				if (position == 0) {

					return objectToReturn;
				}
				if (position < size) {
					objectToReturn.add(sectionNo);
					objectToReturn.add(separatedListAdapter.getItem(position - 1));
					return objectToReturn;
				}

				position -= size;

				sectionNo++;
			}

			return null;
		}

		@Override
		public int getCount() {

			int total = 0;
			for (ListAdapter separatedListAdapter : this.sections.values()) {
				total += separatedListAdapter.getCount() + 1;
			}
			return total;
		}

		/**
		 * One view type for headers plus each section adapter's own count; with ArrayAdapter's
		 * default single type this gives 4.
		 */
		@Override
		public int getViewTypeCount() {
			int total = 1;
			for (ListAdapter separatedListAdapter : this.sections.values()) {
				total += separatedListAdapter.getViewTypeCount();
			}
			return total;
		}

		/**
		 * Headers are type 0; item types start at 1 and are offset by the type counts of earlier
		 * sections, so with one type each the rows of the three sections are types 1, 2 and 3, and
		 * a position past the end yields -1.
		 */
		@Override
		public int getItemViewType(int position) {
			int type = 1;
			for (Object section : this.sections.keySet()) {
				ListAdapter separatedListAdapter = sections.get(section);
				int size = separatedListAdapter.getCount() + 1;

				if (position == 0) {
					return TYPE_SECTION_HEADER;
				}
				if (position < size) {
					return type + separatedListAdapter.getItemViewType(position - 1);
				}

				position -= size;
				type += separatedListAdapter.getViewTypeCount();
			}
			return -1;
		}

		@Override
		public boolean isEnabled(int position) {
			return (getItemViewType(position) != TYPE_SECTION_HEADER);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			int sectionnum = 0;
			for (Object section : this.sections.keySet()) {
				ListAdapter separatedListAdapter = sections.get(section);
				int size = separatedListAdapter.getCount() + 1;

				if (position == 0) {
					// The header view comes from the headers adapter at the section's index, which
					// lines up because addSection adds to headers and sections in the same order.
					return headers.getView(sectionnum, convertView, parent);
				}
				if (position < size) {
					return separatedListAdapter.getView(sectionnum,
							position - 1, convertView, parent);
				}

				// otherwise jump into next section
				position -= size;
				sectionnum++;
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	private class ViewHolder {
		public TextView txtListItem;
	}
	
	private boolean haveInternet() {
	    NetworkInfo info = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
	    return  info != null && info.isConnected();
	}
	
	/**
	 * Shows a modal alert with the shared alert title, the given message and one OK button that
	 * only dismisses it.
	 */
	private void showError(String msg) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				getActivity());

		alertDialogBuilder.setTitle(R.string.Alert_Header);

		alertDialogBuilder.setMessage(msg);

		alertDialogBuilder.setNeutralButton(R.string.Btn_Ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
}
