/*
 * Shows the user's medication records in a list and keeps that list in step with edits made
 * elsewhere. Records are loaded off the UI thread by GetTableDataTask through MedicationDataHelper
 * and copied into listData, which DataListAdapter draws. Tapping the add button or a row opens
 * MedicationUpdateDataActivity with request code 1007 or 1008, and an OK result reloads the list.
 * Reloads also happen on resume when shared Constants flags are set, and when events arrive on the
 * BleApi notification bus, which is registered only between onResume and onPause. A reload run
 * with true also asks the host activity for a sync upload when the user is not a guest and the
 * device is online.
 */
package com.obbetia.connect.healthmanager.overview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.events.UpdateMedicationDataTableEvent;
import com.obbetia.connect.healthmanager.core.events.UpdateOtherScreenEvent;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.Medication;
import com.obbetia.connect.healthmanager.data.datahelper.MedicationDataHelper;
import com.obbetia.connect.util.BaseFragmentActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment whose view, helper and list survive view recreation; the task and adapter classes below
 * read its fields directly.
 */
public class MedicationDataActivity extends Fragment {

	private TextView lblMedication = null;
	private TextView lblReason = null;
	private TextView lblNote = null;
	
	private ProgressBar progressBar = null;
	/**
	 * Inflated once and reused on later onCreateView calls, so the list and its adapter stay bound
	 * to the same view tree.
	 */
	private LinearLayout medicationDataScreen = null;
	/**
	 * Set on the first onActivityCreated so listeners, the adapter and the first load are set up
	 * once per fragment instance, even if the activity is recreated.
	 */
	private boolean mIsViewInitiated = false;
	
	private Button buttonAddRecordManually = null;
	private MedicationDataHelper medicationDataHelper = null;
	
	private ListView lstDataList = null;
	private DataListAdapter adapter = null;
	/**
	 * Single list object shared with the adapter; reloads refill it in place instead of replacing
	 * it.
	 */
	private List<Medication> listData = new ArrayList<Medication>();
	private Handler mHandler = new Handler();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// A reused layout may still be attached to an old container, and Android refuses to add a
		// view that already has a parent, so it is detached first.
		if (medicationDataScreen == null)
	    {
			medicationDataScreen = (LinearLayout) inflater.inflate(R.layout.medication_list_item, container, false);
	    }
	    else if (medicationDataScreen.getParent() != null)
	    {
	    	((ViewGroup)medicationDataScreen.getParent()).removeView(medicationDataScreen);
	    }

		lblMedication = (TextView) medicationDataScreen.findViewById(R.id.label_medication);
		lblReason = (TextView) medicationDataScreen.findViewById(R.id.label_reason);
		lblNote = (TextView) medicationDataScreen.findViewById(R.id.label_note);
		
		lstDataList = (ListView) medicationDataScreen.findViewById(R.id.lstMedicationLandscape);
		buttonAddRecordManually = (Button) medicationDataScreen.findViewById(R.id.button_add);
		// A new helper is made each time the view is created; onResume also recreates it if it is
		// still null.
		medicationDataHelper = new MedicationDataHelper(getActivity());
		return medicationDataScreen;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);

		if(!mIsViewInitiated)
		{
			mIsViewInitiated = true;

			// GetTableDataTask shows and hides this bar, so it must be set before any task runs;
			// the first task is only scheduled further down in this block.
			progressBar = (ProgressBar) medicationDataScreen.findViewById(R.id.progressBar);
			buttonAddRecordManually.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) 
				{
					// Stores the hosting activity in the shared Constants field before the editor
					// starts.
					Constants.activityContext = getActivity();
					Intent intActivity = new Intent(getActivity(), MedicationUpdateDataActivity.class);
					// Request code 1007 marks a new record; onActivityResult reloads on an OK
					// result.
					intActivity.putExtra("isUpdatedRecord", false);
					intActivity.putExtra("orientation",0);
					startActivityForResult(intActivity, 1007);
				}
			});

			adapter = new DataListAdapter(getActivity(), R.layout.medication_landscape_list_item, listData);
			lstDataList.setAdapter(adapter);
			lstDataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) 
				{
					// Rows map one to one onto listData because this list has no header rows.
					Medication medication = listData.get(position);
					
					Constants.activityContext = getActivity();
					Intent intent = new Intent(getActivity(), MedicationUpdateDataActivity.class);
					intent.putExtra("isUpdatedRecord", true);
					intent.putExtra("id", medication.getMedicationId());
					intent.putExtra("orientation",0);
					startActivityForResult(intent, 1008);
				}
			});


			// First load waits one second and passes false, so it refreshes the list without
			// requesting a sync upload.
			mHandler.postDelayed(new Runnable() {
				public void run() {
					GetTableDataTask getTableDataTask = new GetTableDataTask();
					getTableDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
				}
			}, 1000);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// For an edit (1008), reload only when result data came back. For an add (1007), reload on
		// any OK result. onActivityResult runs before onResume, so clearing the flag here keeps
		// onResume from scheduling a second reload for the same change.
		if (resultCode == Activity.RESULT_OK && requestCode == 1008) 
		{
			if (data != null) 
			{
				Constants.isMedicationRecordAddedOrUpdated = false;
				GetTableDataTask getTableDataTask = new GetTableDataTask();
				getTableDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
			}
		} 
		else if (resultCode == Activity.RESULT_OK && requestCode == 1007) 
		{
			Constants.isMedicationRecordAddedOrUpdated = false;
			GetTableDataTask getTableDataTask = new GetTableDataTask();
			getTableDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
		}
	}

	@Override
	public void onResume() 
	{
		super.onResume();
		// Lifts the portrait lock that onConfigurationChanged sets before it opens the landscape
		// screen.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		
		// Any of the three flags schedules a delayed reload with sync. Only the first two flags
		// are reset here.
		if (Constants.isMedicationRecordAddedOrUpdated || Constants.isMedicationDataActivityUpdate || Constants.isDateTimeFormatChange) 
		{
			Constants.isMedicationRecordAddedOrUpdated = false;
			Constants.isMedicationDataActivityUpdate = false;
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					GetTableDataTask getTableDataTask = new GetTableDataTask();
					getTableDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
				}
			}, 1000);
		}

		// Header and button texts are re-applied from string resources on every resume.
		if (lblMedication != null) {
			lblMedication.setText(R.string.MedicationDatalist_HDR_MedicationName);
		}
		
		if (lblReason != null) {
			lblReason.setText(R.string.MedicationDatalist_HDR_ReasonForTaking);
		}
		
		if (lblNote != null) {
			lblNote.setText(R.string.MedicationDatalist_HDR_Note);
		}
		
		if (buttonAddRecordManually != null) {
			buttonAddRecordManually.setText(R.string.data_manually);
		}

		if (medicationDataHelper == null) {
			medicationDataHelper = new MedicationDataHelper(getActivity());
		}
		// Paired with unregister in onPause, so the two handlers below receive events only while
		// the fragment is resumed.
		BleApi.getNotificationInstance().register(this);
	}

	// Update Labels	
	@Subscribe
	public void onUpdateDataTableHeader(UpdateOtherScreenEvent event)
	{
		// The event may be posted from any thread, so label updates and the delayed reload are
		// moved onto the UI thread.
		this.getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() 
			{
				if (lblMedication != null) {
					lblMedication.setText(R.string.MedicationDatalist_HDR_MedicationName);
				}
				
				if (lblReason != null) {
					lblReason.setText(R.string.MedicationDatalist_HDR_ReasonForTaking);
				}
				
				if (lblNote != null) {
					lblNote.setText(R.string.MedicationDatalist_HDR_Note);
				}
				
				if (buttonAddRecordManually != null) {
					buttonAddRecordManually.setText(R.string.data_manually);
				}

				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						GetTableDataTask getTableDataTask = new GetTableDataTask();
						getTableDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
					}
				}, 1000);
			}
		});
	}

	@Override
	public void onPause() 
	{
		super.onPause();
		BleApi.getNotificationInstance().unregister(this);
	}

	// Update Data Row
	@Subscribe
	public void onUpdateDataTable(UpdateMedicationDataTableEvent event)
	{
		// Reloads with sync on the UI thread, then clears the added-or-updated flag so the next
		// onResume does not reload the same change again.
		this.getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() 
			{
				GetTableDataTask getTableDataTask = new GetTableDataTask();
				getTableDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
				Constants.isMedicationRecordAddedOrUpdated = false;
			}
		});
	}

	/*
	 * Loads the medication list in the background and, if requested, triggers a sync upload.
	 */
	private class GetTableDataTask extends AsyncTask<Boolean, Void, ArrayList<Medication>>
	{
		/**
		 * Holds the Boolean given to executeOnExecutor so that onPostExecute can decide whether to
		 * request a sync upload.
		 */
		Boolean status;

		@Override
		protected ArrayList<Medication> doInBackground(Boolean... params) 
		{
			// Every caller passes exactly one Boolean.
			status = params[0];
			return medicationDataHelper.getMedicationData();
		}

		@Override
		protected void onPostExecute(ArrayList<Medication> medicationList) 
		{
			// Runs on the UI thread, so the shared list and the adapter can be changed safely
			// here.
			progressBar.setVisibility(View.GONE);

			// Refills the existing list because the adapter holds this same object.
			listData.clear();
			listData.addAll(medicationList);
			adapter.notifyDataSetChanged();
			
			BaseFragmentActivity baseFragmentActivity = (BaseFragmentActivity) getActivity();
			
			// Sync is requested only when the fragment is still attached, the user is not a guest,
			// the device has internet, and the task was started with true.
			if (baseFragmentActivity != null && !Constants.IS_GUEST && baseFragmentActivity.haveInternet()) {
				
				if (status) {
					baseFragmentActivity.callSyncUploadRequest(getActivity());
				}
			}
		}

		@Override
		protected void onPreExecute() {
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Draws each Medication as one row with name, reason and note cells on a shared background
	 * colour.
	 */
	private class DataListAdapter extends ArrayAdapter<Medication>
	{
		
		private List<Medication> data = null;
		private LayoutInflater inflater = null;
		private String medication_name;
		private String reason_for_taking;
		private String note;
		private int color;
		
		public DataListAdapter(Context context, int textViewResourceId, List<Medication> objects) 
		{
			super(context, textViewResourceId, objects);

			// Same list object as listData, so notifyDataSetChanged after a refill shows the new
			// rows.
			data = objects;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			Medication listItem = data.get(position);

			ViewHolder holder = null;
			// A recycled row already carries its ViewHolder in the tag, so the findViewById
			// lookups run only for newly inflated rows.
			if (convertView == null) {
				holder = new ViewHolder();

				convertView = inflater.inflate(R.layout.medication_landscape_list_item, null);
				holder.label_medication = (TextView)convertView.findViewById(R.id.label_medication);
				holder.label_reason = (TextView)convertView.findViewById(R.id.label_reason);
				holder.label_note = (TextView)convertView.findViewById(R.id.label_note);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder) convertView.getTag();
			}

			medication_name = listItem. getMedicationName();
			reason_for_taking = listItem.getReasonForTaking();
			note = listItem. getNote();
			
			// Row colour alternates by position parity. For example, position 0 gets #033042 and
			// position 1 gets #055678.
			if ((position % 2) != 0) {
				color = Color.parseColor("#055678"); // Even Rows
			} else {
				color = Color.parseColor("#033042"); // Odd Rows
			}
			
			holder.label_medication.setBackgroundColor(color);
			holder.label_medication.setText(medication_name);
			
			holder.label_reason.setBackgroundColor(color);
			holder.label_reason.setText(reason_for_taking);
			
			holder.label_note.setBackgroundColor(color);
			holder.label_note.setText(note);
			
			return convertView;
		}
	}
	
	/**
	 * Caches a row's three label views in the row's tag.
	 */
	private class ViewHolder {
		public TextView label_medication;
		public TextView label_reason;
		public TextView label_note;
	}
	
	/**
	 * Turning to landscape locks this screen to portrait and opens the landscape
	 * activity instead. onResume lifts the lock again.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		
		// Only a switch to landscape acts. The fragment pins its activity to portrait and opens
		// the landscape list as a separate activity.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) 
		{
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			
			Intent intent = new Intent(getActivity(), MedicationLandscapeDataActivity.class);
			startActivity(intent);
		}
	}
}
