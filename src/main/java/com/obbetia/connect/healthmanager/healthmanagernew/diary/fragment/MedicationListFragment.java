/*
 * Shows the stored medications in a RecyclerView, loading them from MedicationDataHelper on a
 * background AsyncTask and showing an empty-state message when there are none. Rows call back into
 * this fragment to edit a medication (pushing InputMedicationFragment), to delete it, or to hand
 * it to the MedicationListFragmentInterface as a selection. Reloads come from loadData, the
 * UpdateMedicationDataTableEvent subscription, the edit callback, and shared Constants flags
 * checked in onResume. Only reloads started with true may be followed by a sync upload.
 * medicationListData is one list shared with the adapter and is changed in place, so the adapter's
 * notifications match its contents.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.diary.fragment;

import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.events.UpdateMedicationDataTableEvent;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.Medication;
import com.obbetia.connect.healthmanager.data.datahelper.MedicationDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.healthmanagernew.global.fragment.HMBaseViewBindingFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.util.BleApi;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MedicationListFragment extends HMBaseViewBindingFragment implements View.OnClickListener {


    private static final String TAG = "MedicationListFragment";
    private final Logger log = LoggerFactory.getLogger(MedicationListFragment.class);
    private MedicationDataHelper medicationDataHelper;
    private DashboardActivity activity;
    private RecyclerView recyclerview;
    private FloatingActionButton btnaddMedication;
    private LinearLayout llNoMedication;
    private DataListAdapterMedication dataListAdapterMedication;
    private Handler handler;
    private Bundle bndArgs;
    private HMTextView tvNoMedication;
    private ProgressBar progressBar;
    private int medicationId;
    private MedicationAsyncTask medicationAsyncTask;
    private List<Medication> medicationListData;
    private boolean isViewInitiated;
    private MedicationListFragmentInterface medicationListFragmentInterface;

    /**
     * Fields are assigned directly on the new instance rather than through fragment arguments.
     * initVariables later replaces activity and bndArgs with values of its own.
     */
    public static MedicationListFragment getInstance(DashboardActivity activity,
                                                     Bundle bndArgs, MedicationListFragmentInterface medicationListFragmentInterface) {

        MedicationListFragment medicationListFragment = new MedicationListFragment();
        medicationListFragment.activity = activity;
        medicationListFragment.bndArgs = bndArgs;
        medicationListFragment.requireToLoadData = true;
        medicationListFragment.medicationListFragmentInterface = medicationListFragmentInterface;
        return medicationListFragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_medication_list_item, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }


    @Override
    public void initViews(View v) {
        btnaddMedication = v.findViewById(R.id.fab);
        recyclerview = v.findViewById(R.id.recyclerview);
        progressBar = v.findViewById(R.id.progressBar);
        llNoMedication = v.findViewById(R.id.llNoMedication);
        tvNoMedication = v.findViewById(R.id.tvNoMedication);
    }

    @Override
    public void initVariables() {
        // bndArgs becomes a fresh bundle that is reused and overwritten for every add or edit
        // screen this fragment pushes.
        activity = (DashboardActivity) getActivity();
        isViewInitiated = false;
        medicationListData = new ArrayList<>();
        medicationDataHelper = new MedicationDataHelper(activity);
        handler = new Handler();
        bndArgs = new Bundle();
        medicationId = 0;
        // The adapter receives the same list instance that the load task later clears and refills.
        dataListAdapterMedication = new DataListAdapterMedication(activity, this, medicationListData);
    }

    @Override
    public void postInitViews() {
        recyclerview.setLayoutManager(new LinearLayoutManager(activity));
        recyclerview.setAdapter(dataListAdapterMedication);
        handleList();

        hideSoftKeyboard();
    }

    @Override
    public void addListeners() {
        btnaddMedication.setOnClickListener(this);
        activity.ivToolbarBack.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // The previous load is handed to destroyAsync before a new one starts. The new task runs
        // with false, so its result never triggers an upload.
        destroyAsync(medicationAsyncTask);
        medicationAsyncTask = new MedicationAsyncTask();
        medicationAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.fab) {
            // The add screen's callback does nothing. After adding, this list refreshes through
            // the Constants flags checked in onResume or through the update event.
            Constants.activityContext = activity;
            if (bndArgs != null) {
                bndArgs.putBoolean("isUpdatedRecord", false);
                Constants.isMedicationRecordAddedOrUpdated = false;
                activity.pushFrg(InputMedicationFragment.getInstance(activity, bndArgs, new InputMedicationFragment.InputMedicationFragmentInterface() {
                    @Override
                    public void isSave(boolean isSave, boolean addNew, Medication medication) {

                    }
                }), bndArgs, true);
            }
        } else if (id == R.id.ivToolbarBack) {
            // The back button belongs to the activity's toolbar, so it acts only while the
            // activity reports this fragment as current.
            if (activity.isCurrentFragment(TAG)) {
                activity.onBackPressed();
            }
        }
    }

    @Subscribe
    public void onUpdateDataTable(final UpdateMedicationDataTableEvent event) {
        // The event may arrive off the UI thread, so the task is started on it. The true argument
        // allows a sync upload after the reload. Unlike loadData, any earlier task is not
        // cancelled.
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    medicationAsyncTask = new MedicationAsyncTask();
                    medicationAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
                    Constants.isMedicationRecordAddedOrUpdated = false;
                }
            });

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        BleApi.unRegisterForNotifications(MedicationListFragment.this);
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // Once cleared here, requireToLoadData is false when checked below, so any of the three
        // flags leads to loadData.
        if (requireToLoadData) {
            requireToLoadData = false;
        }

        if (medicationDataHelper == null) {
            medicationDataHelper = new MedicationDataHelper(activity);
        }
        if (Constants.isMedicationRecordAddedOrUpdated || Constants.isMedicationDataActivityUpdate || Constants.isDateTimeFormatChange) {
            // Only two of the three flags are reset. isDateTimeFormatChange stays as it is.
            Constants.isMedicationRecordAddedOrUpdated = false;
            Constants.isMedicationDataActivityUpdate = false;
            if (!requireToLoadData)
                loadData();
        }
        // Registers in onResume and unregisters in onPause, so notifications through BleApi are
        // tied to the fragment being resumed.
        BleApi.registerForNotifications(MedicationListFragment.this);

    }

    private void handleList() {
        // Toggles between the list and the empty-state message, refreshing the adapter only when
        // there are rows to show.
        if (medicationListData.size() > 0) {
            llNoMedication.setVisibility(View.GONE);
            recyclerview.setVisibility(View.VISIBLE);
            dataListAdapterMedication.notifyDataSetChanged();

        } else {
            recyclerview.setVisibility(View.GONE);
            llNoMedication.setVisibility(View.VISIBLE);
            tvNoMedication.setText(R.string.MedicationScreen_lbl_NoMedicationEntered);
        }
    }

    public void onRecyclerItemClickForUpdate(boolean isUpdate, int position, Medication medication) {
        // An edit with a null bndArgs does nothing. A save on the edit screen reloads the list
        // with true, so an upload may follow.
        if (bndArgs != null && isUpdate) {
            bndArgs.putBoolean("isUpdatedRecord", true);
            bndArgs.putInt("id", medication.getMedicationId());
            activity.pushFrg(InputMedicationFragment.getInstance(activity, bndArgs, new InputMedicationFragment.InputMedicationFragmentInterface() {
                @Override
                public void isSave(boolean isSave, boolean addNew, Medication medication) {

                    if (isSave) {
                        Constants.isMedicationRecordAddedOrUpdated = false;
                        medicationAsyncTask = new MedicationAsyncTask();
                        medicationAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, true);
                    }
                }
            }), bndArgs, true);
        } else if (!isUpdate) {
            // isUpdate false means delete. The item's id and adapter position both come from the
            // row that was clicked.
            medicationId = medication.getMedicationId();
            deleteRecord(medicationId, position);  //Delete
            Constants.IS_NEW_TASK = true;
        }
    }

    private void deleteRecord(int medicationId, int position) {
        try {
            // If any helper call throws, the row stays in the list and the failure is only logged
            // and reported to App.error.
            medicationDataHelper.deleteMedicationRecord(medicationId);
            medicationDataHelper.manageHistory(medicationId);
            medicationDataHelper.deleteMedicationRecord(medicationId);
            // Setting this flag makes the next onResume reload the list from storage.
            Constants.isMedicationRecordAddedOrUpdated = true;
            removeAt(position);
            handleList();

        } catch (final Exception exception) {
            log.error(TAG, "UserOperationTask : Delete Record", exception);
            App.error("UserOperationTask : Delete Record", exception);
        }
    }

    private void removeAt(int position) {
        medicationListData.remove(position);
        // notifyItemRemoved animates the removed row, and the range change rebinds the rows that
        // shifted up so the positions they pass back stay current. Removing position 1 from 4
        // items gives notifyItemRangeChanged(1, 3).
        dataListAdapterMedication.notifyItemRemoved(position);
        dataListAdapterMedication.notifyItemRangeChanged(position, medicationListData.size());
    }

    public void MedicationListItemClick(int pos, Medication medication) {
        // The selection is delivered and the fragment is left only when a caller supplied an
        // interface. Otherwise the click is ignored.
        if (medicationListFragmentInterface != null) {
            medicationListFragmentInterface.selectedMedication(medication);
            activity.onBackPressed();
        }
    }

    public interface MedicationListFragmentInterface {
        void selectedMedication(Medication medication);
    }

    @Override
    public void onDestroyView() {
        // Any running load is handed to destroyAsync before the views it updates are torn down.
        destroyAsync(medicationAsyncTask);
        super.onDestroyView();
    }

    private class MedicationAsyncTask extends AsyncTask<Boolean, Void, ArrayList<Medication>> {
        Boolean status;

        @Override
        protected void onPreExecute() {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected ArrayList<Medication> doInBackground(Boolean... integers) {
            // Stores the flag for onPostExecute. It is read back from the first argument passed to
            // executeOnExecutor.
            status = integers[0];
            // Runs on the thread pool executor, so the database read stays off the UI thread.
            return medicationDataHelper.getMedicationData();

        }

        @Override
        protected void onPostExecute(ArrayList<Medication> medicationArrayList) {
            if (progressBar != null && progressBar.isShown()) {
                progressBar.setVisibility(View.GONE);
            }
            // The list is refilled in place rather than replaced, because the adapter keeps this
            // same instance.
            medicationListData.clear();
            medicationListData.addAll(medicationArrayList);
            handleList();

            // An upload is attempted only for non-guest users with internet access, and only after
            // loads started with true.
            if (!Constants.IS_GUEST && checkHaveInternet() && status) {
                callSyncUploadRequest(activity);
            }
        }
    }
}
