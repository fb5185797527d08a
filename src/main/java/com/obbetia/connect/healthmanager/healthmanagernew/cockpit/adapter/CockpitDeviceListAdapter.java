package com.obbetia.connect.healthmanager.healthmanagernew.cockpit.adapter;

import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.ASMeasurement;
import com.obbetia.connect.healthmanager.core.json.BPMeasurements;
import com.obbetia.connect.healthmanager.core.json.ECGMeasurements;
import com.obbetia.connect.healthmanager.core.json.GlucoseMeasurements;
import com.obbetia.connect.healthmanager.core.json.ScaleMeasurement;
import com.obbetia.connect.healthmanager.core.json.SleepMeasurements;
import com.obbetia.connect.healthmanager.core.json.TemperatureMeasurements;
import com.obbetia.connect.healthmanager.core.json.WaterMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Enumeration;
import com.obbetia.connect.healthmanager.data.datahelper.ActivitySensorDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.BlutDruckDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.ECGDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GewichtDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.GlucoseDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.PulseAreaDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.PulseDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.SleepDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.TemperatureDataHelper;
import com.obbetia.connect.healthmanager.data.datahelper.WaterDataHelper;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.graphview.GraphView;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.ASMeasurements;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.BGMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.BPMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.ChartProperty;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.ECGMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.Header;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.POMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.PulseMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.ScaleMeasurements;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.SleepMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.TempMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.WaterMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.XYPropertyOption;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.bean.CockpitDeviceListBean;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.fragment.CockpitFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.healthmanagernew.global.activity.HMBaseViewBindingActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.util.CustomFontUtils;
import com.obbetia.connect.healthmanager.healthmanagernew.util.DragDrop.ItemTouchHelperAdapter;
import com.obbetia.connect.healthmanager.healthmanagernew.util.DragDrop.SimpleItemTouchHelperCallback;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMAsyncTask;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMImageView;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMTextView;
import com.dalnenor.bleapi.enums.POMeasurements;
import com.dalnenor.bleapi.interfaces.PulseMeasurements;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cockpit list with one card per shown device class. Each card loads its measurements once through
 * a background task, draws a small overview chart and shows the last value with a day label. The
 * same adapter handles the rearrange/delete edit mode and saves the resulting order.
 */
public class CockpitDeviceListAdapter extends RecyclerView.Adapter<CockpitDeviceListAdapter.MyViewHolder> implements ItemTouchHelperAdapter {
    private static final String TAG = "CockpitDeviceListAdapter";
    /**
     * At most this many cards share the visible height. The item height is split across this many
     * cards.
     */
    private static final int MAX_ITEM_DISPLAY = 2;
    private DashboardActivity activity;
    public List<CockpitDeviceListBean> ckDeviceListBean;
    /**
     * -1 means the card margins have not been measured yet.
     */
    private int marginOfItemView = -1;
    private int marginBottom = 0;
    private int marginTop = 0;
    /**
     * -1 until calculateHeightForItem has run at least once.
     */
    private int height = -1;
    private int noOfMaxItemDisplay = 0;
    private int minHeightForItem;
    private ItemTouchHelper touchHelper;
    private SimpleItemTouchHelperCallback callbackTouchHelper;
    public boolean isEditModeOn;
    /**
     * Counts setLayoutHeight calls. onBindViewHolder does nothing until it reaches
     * MAX_ITEM_DISPLAY.
     */
    public int cntToLoadItemView = 0;
    private CockpitFragment frgCockpit;
    /**
     * Names of the device classes currently selected in edit mode.
     */
    private HashSet<String> editModeOnDeviceClass;
    private int actualHeight;
    /**
     * One field per device class holds that class's latest fetch task, so it can be destroyed
     * before a reload and cancelled in cancelFetchDataAsync.
     */
    public FetchPODataAsync fetchPODataAsync;
    public FetchBGDataAsync fetchBGDataAsync;
    public FetchTemperatureDataAsync fetchTemperatureDataAsync;
    public FetchPulseDataAsync fetchPulseDataAsync;
    public FetchScaleDataAsync fetchScaleDataAsync;
    public FetchBPDataAsync fetchBPDataAsync;
    public FetchActivityDataAsync fetchActivityDataAsync;
    public FetchSleepDataAsync fetchSleepDataAsync;
    public FetchWaterDataAsync fetchWaterDataAsync;
    public FetchECGDataAsync fetchECGDataAsync;

    /**
     * The adapter owns its ItemTouchHelper and attaches it to the given RecyclerView, so drag
     * callbacks arrive through onItemMove and onItemDismiss.
     */
    public CockpitDeviceListAdapter(DashboardActivity activity, CockpitFragment CockpitFragment, RecyclerView rvDeviceClasses, List<CockpitDeviceListBean> ckDeviceListBean) {
        this.activity = activity;
        this.frgCockpit = CockpitFragment;
        this.isEditModeOn = false;
        this.ckDeviceListBean = ckDeviceListBean;
        minHeightForItem = activity.getResources().getDimensionPixelSize(R.dimen.dim100dp);
        editModeOnDeviceClass = new HashSet<>();

        callbackTouchHelper = new SimpleItemTouchHelperCallback(this);
        touchHelper = new ItemTouchHelper(callbackTouchHelper);
        touchHelper.attachToRecyclerView(rvDeviceClasses);
    }

    /**
     * Besides the views, this holds an edit flag that is toggled together with the bean's flag.
     * The border is drawn from the bean's flag.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public LinearLayout llMain;
        public boolean isEditModeOn;
        public HMTextView tvNoMeasurementAvailable;
        public GraphView graphView;
        RelativeLayout rlHeader;
        public HMTextView tvCategoryTitle, tvLastMeasurementValue, tvLastMeasurementTitle;
        public HMImageView ivCkIcon;

        public MyViewHolder(View view) {
            super(view);
            this.view = view;
            llMain = view.findViewById(R.id.card_view);
            tvNoMeasurementAvailable = view.findViewById(R.id.tvChartNoDetail);
            graphView = view.findViewById(R.id.gvChartDetail);
            rlHeader = view.findViewById(R.id.rlHeader);
            tvCategoryTitle = view.findViewById(R.id.tvTitleName);
            tvLastMeasurementValue = view.findViewById(R.id.tvWeight);
            tvLastMeasurementTitle = view.findViewById(R.id.tvWeightTitle);
            ivCkIcon = view.findViewById(R.id.ivCkIcon);
        }
    }

    @NonNull
    @Override
    public CockpitDeviceListAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View myView = LayoutInflater.from(activity).inflate(R.layout.recyclerview_row_item, parent, false);
        // Layout params and their margins are read in a posted runnable, after the view has been
        // attached to the RecyclerView.
        myView.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only the first posted runnable measures, because -1 marks "not measured
                    // yet". Any runnable that finds a value already there sets the total to 0. A
                    // failed read also sets it to 0, so heights are computed without margins
                    // rather than left at -1.
                    if (marginOfItemView == -1) {
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) myView.getLayoutParams();
                        marginBottom = layoutParams.bottomMargin;
                        marginTop = layoutParams.topMargin;
                        // The total covers top plus bottom margin for every visible card. Example:
                        // 8 px top, 8 px bottom and 2 cards give 32 px.
                        marginOfItemView = marginBottom * noOfMaxItemDisplay + marginTop * noOfMaxItemDisplay;
                        // This re-runs the height calculation on the stored available height, now
                        // minus the measured margins. It also counts as one more setLayoutHeight
                        // call for the bind gate.
                        setLayoutHeight(actualHeight);
                    } else {
                        marginOfItemView = 0;
                    }
                } catch (Exception ex) {
                    App.error(TAG, ex);
                    marginOfItemView = 0;
                }
            }
        });
        return new MyViewHolder(myView);
    }

    @Override
    public void onBindViewHolder(@NonNull CockpitDeviceListAdapter.MyViewHolder holder, int position) {
        // The adapter position is used, not the bind argument, and the same value is captured by
        // the click listeners below. A row that moves later still reports the index it was bound
        // at.
        int pos = holder.getAdapterPosition();
        App.debug(TAG, "onBindViewHolder getAdapterPosition-" + pos + ", position-" + position + ", ckDeviceListBean-" + (ckDeviceListBean == null ? null : ckDeviceListBean.size()) + ", cntToLoadItemView-" + cntToLoadItemView);
        // An empty list, a null list or a stale index leaves the holder untouched.
        if (ckDeviceListBean == null || ckDeviceListBean.size() == 0 || pos >= ckDeviceListBean.size())
            return;
        try {
            final CockpitDeviceListBean ckList = ckDeviceListBean.get(pos);

            // Rows stay blank until setLayoutHeight has run at least MAX_ITEM_DISPLAY times,
            // because each call bumps cntToLoadItemView. Binding earlier would size the card from
            // a height that is still -1 or was computed before the margins were measured. A bean
            // with a null or empty category title is also left unbound.
            if (cntToLoadItemView < MAX_ITEM_DISPLAY || ckList.getCategoryTitle() == null || TextUtils.isEmpty(ckList.getCategoryTitle()))
                return;

            holder.tvCategoryTitle.setText(ckList.getCategoryTitle() != null ? ckList.getCategoryTitle() : "");
            holder.tvLastMeasurementValue.setText(ckList.getLastMeasurementValue() != null ? ckList.getLastMeasurementValue() : "");
            holder.tvLastMeasurementTitle.setText(ckList.getLastMeasurementTitle() != null ? ckList.getLastMeasurementTitle() : "");
            holder.ivCkIcon.setImageDrawable(activity.getResources().getDrawable(ckList.getCategoryImgResId()));
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onClickInListItem(view, ckList, holder, pos);
                }
            });
            holder.view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return onLongPressOnListItem(ckList, holder, pos, true);
                }
            });

            // The row starts in its "no measurement" state and only switches to the graph once
            // data has been drawn.
            setVisibilityForGraph(holder, false);
            // Selection is kept by device class name in editModeOnDeviceClass, so it survives
            // rebinds and reordering. The bean flag is rebuilt from that set on every bind.
            ckList.isEditModeOn = editModeOnDeviceClass.contains(ckList.getDeviceClassesName());
            // Every bind applies the shared card height, so all cards share one height.
            holder.llMain.getLayoutParams().height = height;
            // The edit border comes from the bean flag just restored from the selection set.
            holder.llMain.setBackground(activity.getResources().getDrawable(ckList.isEditModeOn ? R.drawable.border_card_cockpit_edit : R.drawable.border_card_cockpit));
            if (Enumeration.DeviceClassesName.PulseOximeterClass.getDeviceClassNameForCockpit().equalsIgnoreCase(ckList.getDeviceClassesName())) {
                // Each class loads its data once. The flag is cleared as soon as the task starts,
                // so later rebinds redraw from the measurements cached on the bean. They do not
                // query the helper again. The earlier task for the same class is destroyed first,
                // so at most one task per device class is tracked in its field.
                if (ckList.requireToLoadData) {
                    frgCockpit.destroyAsync(fetchPODataAsync);
                    // The task keeps the index, not the bean. When it runs it writes into whatever
                    // bean sits at that index in ckDeviceListBean. Reordering or deleting rows
                    // while it runs therefore shifts where the result lands.
                    fetchPODataAsync = new FetchPODataAsync(holder, pos);
                    fetchPODataAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    ckList.requireToLoadData = false;
                } else if (ckDeviceListBean.get(pos).poMeasurements != null && ckDeviceListBean.get(pos).poMeasurements.size() > 0) {
                    setMeasurementView(holder, pos);
                }
            } else if (Enumeration.DeviceClassesName.BloodGlucoseClass.getDeviceClassNameForCockpit().equalsIgnoreCase(ckList.getDeviceClassesName())) {
                if (ckList.requireToLoadData) {
                    frgCockpit.destroyAsync(fetchBGDataAsync);
                    fetchBGDataAsync = new FetchBGDataAsync(holder, pos);
                    fetchBGDataAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    ckList.requireToLoadData = false;
                } else if (ckDeviceListBean.get(pos).bgMeasurements != null && ckDeviceListBean.get(pos).bgMeasurements.size() > 0) {
                    setMeasurementView(holder, pos);
                }
            } else if (Enumeration.DeviceClassesName.TemperatureClass.getDeviceClassNameForCockpit().equalsIgnoreCase(ckList.getDeviceClassesName())) {
                if (ckList.requireToLoadData) {
                    frgCockpit.destroyAsync(fetchTemperatureDataAsync);
                    fetchTemperatureDataAsync = new FetchTemperatureDataAsync(holder, pos);
                    fetchTemperatureDataAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    ckList.requireToLoadData = false;
                } else if (ckDeviceListBean.get(pos).temperatureMeasurements != null && ckDeviceListBean.get(pos).temperatureMeasurements.size() > 0) {
                    setMeasurementView(holder, pos);
                }
            } else if (Enumeration.DeviceClassesName.PulseClass.getDeviceClassNameForCockpit().equalsIgnoreCase(ckList.getDeviceClassesName())) {
                if (ckList.requireToLoadData) {
                    frgCockpit.destroyAsync(fetchPulseDataAsync);
                    fetchPulseDataAsync = new FetchPulseDataAsync(holder, pos);
                    fetchPulseDataAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    ckList.requireToLoadData = false;
                } else if (ckDeviceListBean.get(pos).pulseMeasurements != null && ckDeviceListBean.get(pos).pulseMeasurements.size() > 0) {
                    setMeasurementView(holder, pos);
                }
            } else if (Enumeration.DeviceClassesName.DiagnosticScaleClass.getDeviceClassNameForCockpit().equalsIgnoreCase(ckList.getDeviceClassesName())) {
                if (ckList.requireToLoadData) {
                    frgCockpit.destroyAsync(fetchScaleDataAsync);
                    fetchScaleDataAsync = new FetchScaleDataAsync(holder, pos);
                    fetchScaleDataAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    ckList.requireToLoadData = false;
                } else if (ckDeviceListBean.get(pos).scaleMeasurements != null && ckDeviceListBean.get(pos).scaleMeasurements.size() > 0) {
                    setMeasurementView(holder, pos);
                }
            } else if (Enumeration.DeviceClassesName.BloodPressureClass.getDeviceClassNameForCockpit().equalsIgnoreCase(ckList.getDeviceClassesName())) {
                if (ckList.requireToLoadData) {
                    frgCockpit.destroyAsync(fetchBPDataAsync);
                    fetchBPDataAsync = new FetchBPDataAsync(holder, pos);
                    fetchBPDataAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    ckList.requireToLoadData = false;
                } else if (ckDeviceListBean.get(pos).bpMeasurements != null && ckDeviceListBean.get(pos).bpMeasurements.size() > 0) {
                    setMeasurementView(holder, pos);
                }
            } else if (Enumeration.DeviceClassesName.ActivitySensorClass.getDeviceClassNameForCockpit().equalsIgnoreCase(ckList.getDeviceClassesName())) {
                if (ckList.requireToLoadData) {
                    frgCockpit.destroyAsync(fetchActivityDataAsync);
                    fetchActivityDataAsync = new FetchActivityDataAsync(holder, pos);
                    fetchActivityDataAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    ckList.requireToLoadData = false;
                } else if (ckDeviceListBean.get(pos).asMeasurements != null && ckDeviceListBean.get(pos).asMeasurements.size() > 0) {
                    setMeasurementView(holder, pos);
                }
            } else if (Enumeration.DeviceClassesName.SleepClass.getDeviceClassNameForCockpit().equalsIgnoreCase(ckList.getDeviceClassesName())) {
                if (ckList.requireToLoadData) {
                    frgCockpit.destroyAsync(fetchSleepDataAsync);
                    fetchSleepDataAsync = new FetchSleepDataAsync(holder, pos);
                    fetchSleepDataAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    ckList.requireToLoadData = false;
                } else if (ckDeviceListBean.get(pos).sleepMeasurements != null && ckDeviceListBean.get(pos).sleepMeasurements.size() > 0) {
                    setMeasurementView(holder, pos);
                }
            } else if (Enumeration.DeviceClassesName.WaterClass.getDeviceClassNameForCockpit().equalsIgnoreCase(ckList.getDeviceClassesName())) {
                if (ckList.requireToLoadData) {
                    frgCockpit.destroyAsync(fetchWaterDataAsync);
                    fetchWaterDataAsync = new FetchWaterDataAsync(holder, pos);
                    fetchWaterDataAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    ckList.requireToLoadData = false;
                } else if (ckDeviceListBean.get(pos).waterMeasurements != null && ckDeviceListBean.get(pos).waterMeasurements.size() > 0) {
                    setMeasurementView(holder, pos);
                }
            } else if (Enumeration.DeviceClassesName.ECGClass.getDeviceClassNameForCockpit().equalsIgnoreCase(ckList.getDeviceClassesName())) {
                if (ckList.requireToLoadData) {
                    frgCockpit.destroyAsync(fetchECGDataAsync);
                    fetchECGDataAsync = new FetchECGDataAsync(holder, pos);
                    fetchECGDataAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    ckList.requireToLoadData = false;
                } else if (ckDeviceListBean.get(pos).ecgMeasurements != null && ckDeviceListBean.get(pos).ecgMeasurements.size() > 0) {
                    setMeasurementView(holder, pos);
                }
            }

        } catch (Exception ex) {
            App.error(TAG, "onBindViewHolder", ex);
        }
    }

    /**
     * Draws the row's loaded data: the bean's last value and its day label, and its chart in the
     * row's graph view.
     */
    private void setMeasurementView(CockpitDeviceListAdapter.MyViewHolder holder, int position) {
        CockpitDeviceListBean bean = ckDeviceListBean.get(position);
        holder.tvLastMeasurementValue.setText(bean.getLastMeasurementValue() != null ? bean.getLastMeasurementValue() : "");
        holder.tvLastMeasurementTitle.setText(bean.getLastMeasurementTitle() != null ? bean.getLastMeasurementTitle() : "");
        holder.graphView.frg = frgCockpit;
        holder.graphView.parseData(bean.chartProperty);
        holder.graphView.refresh();
        setVisibilityForGraph(holder, true);
    }

    private void setVisibilityForGraph(CockpitDeviceListAdapter.MyViewHolder holder, boolean isVisible) {
        try {
            holder.tvLastMeasurementValue.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            holder.tvLastMeasurementTitle.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            holder.graphView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            holder.tvNoMeasurementAvailable.setVisibility(isVisible ? View.GONE : View.VISIBLE);
        } catch (Exception e) {
            App.error(TAG, "setVisibilityForGraph", e);
        }
    }

    @Override
    public int getItemCount() {
        // Every count query also publishes the current size to the static
        // CockpitFragment.noOfCockpitItem, so the fragment reads the size RecyclerView last saw.
        CockpitFragment.noOfCockpitItem = ckDeviceListBean != null ? ckDeviceListBean.size() : 0;
        return (ckDeviceListBean != null) ? ckDeviceListBean.size() : 0;
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // The item is walked one slot at a time with adjacent swaps, so the rows in between keep
        // their relative order. For example, moving index 0 to 3 in [A, B, C, D] gives [B, C, D,
        // A].
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(ckDeviceListBean, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(ckDeviceListBean, i, i - 1);
            }
        }
        notifyItemMoved(fromPosition, toPosition);
        // Sequence numbers are rewritten after every drag step, not only when the drag ends.
        // Visibility flags are left alone here. Only saveListChanges passes true.
        updatePositionOfDeviceClasses(false);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {
        // The bean is only removed from the list. Sequence numbers and the stored configuration
        // are not touched here.
        ckDeviceListBean.remove(position);
        notifyItemRemoved(position);
    }

    private void onClickInListItem(View view, CockpitDeviceListBean ckList, CockpitDeviceListAdapter.MyViewHolder holder, int position) {
        // In edit mode a tap only toggles selection. Otherwise it hides the keyboard and opens the
        // category overview, but only when the bean has one.
        if (isEditModeOn)
            onLongPressOnListItem(ckList, holder, position, false);
        else {
            activity.hideSoftKeyboard(holder.view);
            if (ckList.getFrgCategoryOverview() != null) {
                activity.pushFrg(ckList.getFrgCategoryOverview(), null, true);
            }
        }
    }

    /**
     * The first long press switches the whole screen into edit mode. Every long press, or every
     * tap while in edit mode, toggles this one row's selection. True is returned so the long press
     * is consumed.
     */
    private boolean onLongPressOnListItem(CockpitDeviceListBean ckList, CockpitDeviceListAdapter.MyViewHolder holder, int position, boolean showAnimation) {
        if (!isEditModeOn)
            setEditModeOn();

        ckList.isEditModeOn = !ckList.isEditModeOn;
        holder.isEditModeOn = !holder.isEditModeOn;

        // The set, not the bean, is the lasting record, because beans are re-synced from it on
        // bind and cleared in setEditModeOff.
        if (ckList.isEditModeOn)
            editModeOnDeviceClass.add(ckList.getDeviceClassesName());
        else
            editModeOnDeviceClass.remove(ckList.getDeviceClassesName());
        // The row is rebound so the border reflects the new selection.
        notifyItemChanged(position);
        return true;
    }

    public void setLayoutHeight(int actualHeight) {
        // While marginOfItemView is still -1, nothing is subtracted. Once the posted measurement
        // in onCreateViewHolder has run, the summed card margins come off the height.
        this.actualHeight = actualHeight - (marginOfItemView == -1 ? 0 : marginOfItemView);
        setNoOfMaxItemDisplay();
        calculateHeightForItem();
        // Each call counts toward the MAX_ITEM_DISPLAY gate in onBindViewHolder, then forces a
        // full rebind with the new height.
        cntToLoadItemView++;
        notifyDataSetChanged();
    }

    private void setNoOfMaxItemDisplay() {
        // The count is clamped to 1..MAX_ITEM_DISPLAY. An empty list still counts as 1 so that
        // calculateHeightForItem never divides by zero. Examples: 5 beans give 2, 1 bean gives 1,
        // and 0 beans give 1.
        noOfMaxItemDisplay = ckDeviceListBean.size() >= MAX_ITEM_DISPLAY ? MAX_ITEM_DISPLAY : ckDeviceListBean.size() >= 1 ? 1 : 0;
        noOfMaxItemDisplay = noOfMaxItemDisplay <= 0 ? 1 : noOfMaxItemDisplay;
    }

    private void calculateHeightForItem() {
        // Each card gets an equal share of the available height but never less than dim100dp.
        // Example: 1200 px over 2 cards gives 600 px. 500 px over 2 cards gives 250 px, which is
        // raised to the minimum if that is larger (300 px at 3x density).
        int calculatedHeight = actualHeight / noOfMaxItemDisplay;
        height = minHeightForItem >= calculatedHeight ? minHeightForItem : calculatedHeight;
    }

    public void modifyItemHeight(boolean isFromSwipeDetect) {
        // Card height is recomputed only when at most MAX_ITEM_DISPLAY cards remain. With more
        // cards, the last computed height is kept. A full rebind happens either way.
        if (getItemCount() <= MAX_ITEM_DISPLAY && ckDeviceListBean.size() > 0) {
            setNoOfMaxItemDisplay();
            // This is the same margin total as in onCreateViewHolder, using the margins measured
            // there. It stays 0 if they were never read.
            marginOfItemView = (marginTop + marginBottom) * noOfMaxItemDisplay;
            // The available height is the RecyclerView's recorded height minus the card margins
            // and minus the footer allowance from the fragment.
            actualHeight = CockpitFragment.rvActualHeight - marginOfItemView - (ckDeviceListBean.size() > 2 ? frgCockpit.removeHeightFromFooterRecyclerView / 2 : frgCockpit.removeHeightFromFooterRecyclerView);
            calculateHeightForItem();
        }
        notifyDataSetChanged();
    }

    /**
     * Entering edit mode adds the last-item decoration and swaps the toolbar to a rearrange title
     * with close and delete icons. It also hides the "add device" row. setEditModeOff undoes each
     * of these.
     */
    public void setEditModeOn() {
        isEditModeOn = true;
        frgCockpit.rvDeviceClasses.addItemDecoration(frgCockpit.recyclerViewItemDecorationLastItem);
        activity.setToolbarTitle(activity.getString(R.string.Common_lbl_Rearrange));
        activity.showHideToolbarObbetiaLogo(false);
        activity.setVisibilityToolbarProfilePic(false);
        activity.showHideToolbarTitle(true);
        activity.showBackButton(R.drawable.ico_close);
        activity.showHideToolbarTextRight(false);
        activity.setToolbarIconRight(R.drawable.ico_delete);
        activity.showHideToolbarIconRight(true);
        frgCockpit.llAddDevice.setVisibility(View.GONE);
        frgCockpit.floatingActionButtonLayout.changeFabImage(true);
        frgCockpit.floatingActionButtonLayout.setFabBaseOnFabItem();
    }

    /**
     * Edit mode is left in this order. The new order and visibility are saved while the list is
     * still intact. Then every bean and the selection set are cleared. Only after that is the
     * height recomputed and the FAB and "add device" row restored.
     */
    public void setEditModeOff() {
        isEditModeOn = false;
        frgCockpit.rvDeviceClasses.removeItemDecoration(frgCockpit.recyclerViewItemDecorationLastItem);
        activity.setVisibilityToolbarProfilePic(true);
        activity.showHideToolbarObbetiaLogo(true);
        activity.showHideToolbarIconLeft(false);
        activity.showHideToolbarTextRight(false);
        activity.showHideToolbarIconRight(false);

        saveListChanges();
        // Every bean is set to the now-false edit flag so that no row keeps the edit border after
        // leaving edit mode.
        for (int i = 0; i < ckDeviceListBean.size(); i++) {
            ckDeviceListBean.get(i).isEditModeOn = isEditModeOn;
        }
        editModeOnDeviceClass.clear();
        modifyItemHeight(true);
        frgCockpit.floatingActionButtonLayout.changeFabImage(false);
        frgCockpit.floatingActionButtonLayout.refreshFabItem(true);
        frgCockpit.floatingActionButtonLayout.setFabBaseOnFabItem();
        if (frgCockpit.floatingActionButtonLayout.isFABOpen)
            frgCockpit.floatingActionButtonLayout.closeFABMenu();
        frgCockpit.llAddDevice.setVisibility(View.VISIBLE);
    }

    public void onDeleteIconClick() {
        // Only selected rows count. Each one is marked as not shown in the stored configuration
        // and dropped from the selection set. The beans are not removed here; the fragment
        // rebuilds the list.
        int cntDataToUpdate = 0;
        for (int i = 0; i < ckDeviceListBean.size(); i++) {
            if (ckDeviceListBean.get(i).isEditModeOn) {
                editModeOnDeviceClass.remove(ckDeviceListBean.get(i).getDeviceClassesName());
                CockpitFragment.updateDeviceClass(ckDeviceListBean.get(i).getDeviceClassesName(), false);
                cntDataToUpdate++;
            }
        }

        // With nothing selected the delete icon does nothing. Otherwise the fragment rebuilds the
        // cockpit list, the FAB learns which titles to hide, and card heights are recomputed for
        // the shorter list.
        if (cntDataToUpdate > 0) {
            frgCockpit.setCockpitCategoryDisplay();
            frgCockpit.floatingActionButtonLayout.fabTitleIdsWhichRequireToHide = frgCockpit.fabTitleIdsWhichRequireToHide;
            modifyItemHeight(false);
            frgCockpit.floatingActionButtonLayout.refreshFabItem(true);
            frgCockpit.floatingActionButtonLayout.setFabBaseOnFabItem();
        }
    }

    private void saveListChanges() {

        // With nothing on the cockpit, every class is hidden and keeps its current index as its
        // sequence. Otherwise the list order decides.
        if (ckDeviceListBean == null || ckDeviceListBean.size() == 0) {
            for (int i = 0; i < HMBaseViewBindingActivity.deviceClasses.size(); i++) {
                HMBaseViewBindingActivity.deviceClasses.get(i).setShow(false);
                HMBaseViewBindingActivity.deviceClasses.get(i).setClassSequence(i);
            }
        } else
            updatePositionOfDeviceClasses(true);

        // The new order and visibility are stored first, and only then uploaded. The upload would
        // otherwise send the state from before the edit.
        CockpitFragment.updateOrInsertDeviceClassCategory(frgCockpit.deviceClassConfigurationDataHelper, frgCockpit.gson);
        frgCockpit.syncUploadOnlyRequest();
    }

    /**
     * Shown classes get sequence 0..n-1 in list order. With the flag set, every class in
     * HMBaseViewBindingActivity.deviceClasses that is not in the list is marked hidden and
     * numbered from n upward in its existing order. Example: list [BP, Scale] over classes [Scale,
     * Water, BP, ECG] gives BP=0, Scale=1, Water=2 hidden, ECG=3 hidden.
     */
    private void updatePositionOfDeviceClasses(boolean isCheckForIsShowField) {
        int cnt = 0;
        int hmClassPos = ckDeviceListBean.size();

        for (int i = 0; i < ckDeviceListBean.size(); i++) {
            CockpitFragment.updateDeviceClass(ckDeviceListBean.get(i).getDeviceClassesName(), cnt);
            cnt++;
        }

        if (isCheckForIsShowField) {
            boolean isFound;
            for (int i = 0; i < HMBaseViewBindingActivity.deviceClasses.size(); i++) {
                isFound = false;
                for (int j = 0; j < ckDeviceListBean.size(); j++) {
                    // Here the names are matched case-sensitively, while onBindViewHolder matches
                    // device class names ignoring case.
                    if (HMBaseViewBindingActivity.deviceClasses.get(i).getDeviceClassName().equals(ckDeviceListBean.get(j).getDeviceClassesName())) {
                        isFound = true;
                        break;
                    }
                }
                HMBaseViewBindingActivity.deviceClasses.get(i).setShow(isFound);
                if (!isFound) {
                    HMBaseViewBindingActivity.deviceClasses.get(i).setClassSequence(hmClassPos);
                    hmClassPos++;
                }
            }
        }
    }

    public void onDestroyView() {
        // All ten fetch tasks are cancelled when the view goes away, so no task keeps writing into
        // beans or holders afterwards.
        cancelFetchDataAsync();
    }

    public void cancelFetchDataAsync() {
        try {
            App.debug(TAG, "cancelFetchDataAsync: fetchPODataAsync => " + (fetchPODataAsync == null ? null : fetchPODataAsync.isRunning) + " fetchBGDataAsync => " + (fetchBGDataAsync == null ? null : fetchBGDataAsync.isRunning) + " fetchTemperatureDataAsync => " + (fetchTemperatureDataAsync == null ? null : fetchTemperatureDataAsync.isRunning) + " fetchPulseDataAsync => " + (fetchPulseDataAsync == null ? null : fetchPulseDataAsync.isRunning) + " fetchScaleDataAsync => " + (fetchScaleDataAsync == null ? null : fetchScaleDataAsync.isRunning) + " fetchBPDataAsync => " + (fetchBPDataAsync == null ? null : fetchBPDataAsync.isRunning) + " fetchActivityDataAsync => " + (fetchActivityDataAsync == null ? null : fetchActivityDataAsync.isRunning) + " fetchSleepDataAsync => " + (fetchSleepDataAsync == null ? null : fetchSleepDataAsync.isRunning) + " fetchWaterDataAsync => " + (fetchWaterDataAsync == null ? null : fetchWaterDataAsync.isRunning) + " fetchECGDataAsync => " + (fetchECGDataAsync == null ? null : fetchECGDataAsync.isRunning));
            // Tasks that were never created are passed as null here as well.
            frgCockpit.destroyAsync(fetchPODataAsync, fetchBGDataAsync, fetchTemperatureDataAsync, fetchPulseDataAsync, fetchScaleDataAsync, fetchBPDataAsync, fetchActivityDataAsync, fetchSleepDataAsync, fetchWaterDataAsync, fetchECGDataAsync);
        } catch (Exception ex) {
            App.error(TAG, "cancelFetchDataAsync", ex);
        }
    }

    /**
     * Shared base of the per-class fetch tasks. doInBackground fills the bean at position, and
     * onPostExecute draws it into holderView. deviceClass is only a short tag used for logging and
     * for the day label.
     */
    class CockpitDataAsync<Params, Progress, Result> extends HMAsyncTask<Void, Void, Boolean> {
        protected MyViewHolder holderView;
        protected int position;
        protected String deviceClass;

        /**
         * A cancelled task leaves the row in its "no measurement" state.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            App.debug(TAG, "CockpitDataAsync_onCancelled: deviceClass-" + deviceClass);
            if (holderView != null) {
                setVisibilityForGraph(holderView, false);
            }
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            super.onPostExecute(isSuccess);
            try {
                // The list may have shrunk while the task ran, for example after a delete. The
                // index is checked again before touching the bean. When it no longer fits, the
                // graph stays hidden.
                if (isSuccess && position < ckDeviceListBean.size()) {
                    setMeasurementView(holderView, position);
                    // The bean keeps a handle on the holder's GraphView that drew it, so code
                    // outside this adapter can reach the chart for this class.
                    ckDeviceListBean.get(position).graphView = holderView.graphView;
                } else {
                    setVisibilityForGraph(holderView, isSuccess && position < ckDeviceListBean.size() ? true : false);
                }
            } catch (Exception ex) {
                App.error(TAG, "CockpitDataAsync-postExe", ex);
                setVisibilityForGraph(holderView, false);
            }
            // This is cleared only after the view work above. The try/catch means it is reset even
            // when drawing throws. cancelFetchDataAsync reports this flag per task.
            isRunning = false;
        }
    }

    class FetchPODataAsync extends CockpitDataAsync<Void, Void, Boolean> {
        private PulseDataHelper pulseDataHelper;

        FetchPODataAsync(CockpitDeviceListAdapter.MyViewHolder holder, int pos) {
            holderView = holder;
            position = pos;
            pulseDataHelper = new PulseDataHelper(activity);
            deviceClass = "PO";
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            super.doInBackground(params);
            isRunning = true;
            try {
                // The list may have shrunk since the bind. The task fails without touching any
                // bean.
                if (ckDeviceListBean == null || position >= ckDeviceListBean.size())
                    return false;

                // An empty or null result counts as failure. The row then keeps showing "no
                // measurement".
                ArrayList<POMeasurements> lst = pulseDataHelper.getPulseOxiOverviewGraphData();

                if (lst == null || lst.size() <= 0)
                    return false;

                ArrayList<POMeasurement> cockpitLst = new ArrayList<>();
                for (int i = 0; i < lst.size(); i++) {
                    cockpitLst.add(new POMeasurement(lst.get(i)));
                }
                // The measurements are cached on the bean before the chart is built. Later rebinds
                // can then redraw without a new query.
                ckDeviceListBean.get(position).poMeasurements = cockpitLst;
                ckDeviceListBean.get(position).chartProperty = setPOMeasurement(ckDeviceListBean.get(position).poMeasurements, position);

                // A null chart comes from a detached fragment or an exception while building it.
                // The last-value labels are then left as they were.
                if (ckDeviceListBean.get(position).chartProperty == null)
                    return false;

                // The last element is taken as the latest measurement. Both the day label and the
                // displayed value come from it.
                ckDeviceListBean.get(position).setLastMeasurementTitle(getCurrentMeasurementLabel(deviceClass, App.getCalendar(), CockpitFragment.sdfDateDisplay.format(ckDeviceListBean.get(position).poMeasurements.get(ckDeviceListBean.get(position).poMeasurements.size() - 1).getDateMeasurementStartTime())));
                // SpO2 is shown without decimals, followed by the percent label.
                ckDeviceListBean.get(position).setLastMeasurementValue(frgCockpit.decimalFormatWithoutDecimal.format(ckDeviceListBean.get(position).poMeasurements.get(ckDeviceListBean.get(position).poMeasurements.size() - 1).getSPO2AvgVal()) + " " + activity.getString(R.string.percentage));
                return true;

            } catch (ParseException e) {
                App.error(TAG, "FetchPODataAsync-ParseException ", e);
            } catch (Exception ex) {
                App.error(TAG, "FetchPODataAsync-Exception ", ex);
            }
            return false;
        }
    }

    class FetchBGDataAsync extends CockpitDataAsync<Void, Void, Boolean> {
        private GlucoseDataHelper glucoseDataHelper;

        FetchBGDataAsync(CockpitDeviceListAdapter.MyViewHolder holder, int pos) {
            holderView = holder;
            position = pos;
            glucoseDataHelper = new GlucoseDataHelper(activity);
            deviceClass = "BG";
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            isRunning = true;
            try {
                if (ckDeviceListBean == null || position >= ckDeviceListBean.size())
                    return false;

                ArrayList<GlucoseMeasurements> lst = glucoseDataHelper.getGlucoseOverViewGraphData();
                if (lst == null || lst.size() <= 0)
                    return false;

                ArrayList<BGMeasurement> cockpitLst = new ArrayList<>();
                for (GlucoseMeasurements measurements : lst) {
                    cockpitLst.add(new BGMeasurement(measurements));
                }

                ckDeviceListBean.get(position).bgMeasurements = cockpitLst;
                ckDeviceListBean.get(position).chartProperty = setBGMeasurement(ckDeviceListBean.get(position).bgMeasurements, position);

                if (ckDeviceListBean.get(position).chartProperty == null)
                    return false;

                ckDeviceListBean.get(position).setLastMeasurementTitle(getCurrentMeasurementLabel(deviceClass, App.getCalendar(), CockpitFragment.sdfDateDisplay.format(ckDeviceListBean.get(position).bgMeasurements.get(ckDeviceListBean.get(position).bgMeasurements.size() - 1).getDateMeasurementTime())));
                // The glucose unit follows Constants.DisplayUnit. "mg_dL" shows a whole number;
                // every other unit shows one decimal as mmol/L.
                ckDeviceListBean.get(position).setLastMeasurementValue((Constants.DisplayUnit.equalsIgnoreCase("mg_dL") ? frgCockpit.decimalFormatWithoutDecimal.format(ckDeviceListBean.get(position).bgMeasurements.get(ckDeviceListBean.get(position).bgMeasurements.size() - 1).getSugarLevelMgDL()) : frgCockpit.decimalFormatForOnePrecision.format(ckDeviceListBean.get(position).bgMeasurements.get(ckDeviceListBean.get(position).bgMeasurements.size() - 1).getSugarLevelMMOLL())) + " " + activity.getString(Constants.DisplayUnit.equalsIgnoreCase("mg_dL") ? R.string.Common_lbl_UnitMgdL : R.string.Common_lbl_GlucoseUnitmmol));
                return true;

            } catch (ParseException e) {
                App.error(TAG, "FetchBGDataAsync-ParseException ", e);
            } catch (Exception ex) {
                App.error(TAG, "FetchBGDataAsync-Exception ", ex);
            }
            return false;
        }
    }

    class FetchTemperatureDataAsync extends CockpitDataAsync<Void, Void, Boolean> {
        private TemperatureDataHelper temperatureDataHelper;

        FetchTemperatureDataAsync(CockpitDeviceListAdapter.MyViewHolder holder, int pos) {
            this.holderView = holder;
            this.position = pos;
            temperatureDataHelper = new TemperatureDataHelper(activity);
            deviceClass = "TEMP";
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            isRunning = true;
            try {
                if (ckDeviceListBean == null || position >= ckDeviceListBean.size())
                    return false;

                ArrayList<TemperatureMeasurements> lst = temperatureDataHelper.getTemperatureOverViewGraphData();
                if (lst == null || lst.size() <= 0)
                    return false;

                ArrayList<TempMeasurement> cockpitLst = new ArrayList<>();
                for (TemperatureMeasurements measurements : lst) {
                    cockpitLst.add(new TempMeasurement(measurements));
                }

                ckDeviceListBean.get(position).temperatureMeasurements = cockpitLst;
                ckDeviceListBean.get(position).chartProperty = setTemperatureMeasurement(ckDeviceListBean.get(position).temperatureMeasurements, position);

                if (ckDeviceListBean.get(position).chartProperty == null)
                    return false;

                ckDeviceListBean.get(position).setLastMeasurementTitle(getCurrentMeasurementLabel(deviceClass, App.getCalendar(), CockpitFragment.sdfDateDisplay.format(ckDeviceListBean.get(position).temperatureMeasurements.get(ckDeviceListBean.get(position).temperatureMeasurements.size() - 1).getDateMeasurementTime())));
                // Temperature is shown with one decimal. The unit label is Celsius only when
                // TEMPERATURE_FORMAT is "Celsius", ignoring case; anything else shows Fahrenheit.
                ckDeviceListBean.get(position).setLastMeasurementValue((frgCockpit.decimalFormatForOnePrecision.format(ckDeviceListBean.get(position).temperatureMeasurements.get(ckDeviceListBean.get(position).temperatureMeasurements.size() - 1).getDisplayTemperatureValue())) + " " + activity.getString(Constants.TEMPERATURE_FORMAT.equalsIgnoreCase("Celsius") ? R.string.Common_lbl_UnitCelsius : R.string.Common_lbl_UnitFahrenheit));
                return true;

            } catch (ParseException ex) {
                App.error(TAG, "FetchTemperatureDataAsync-ParseException ", ex);
            } catch (Exception ex) {
                App.error(TAG, "FetchTemperatureDataAsync-Exception ", ex);
            }
            return false;
        }
    }

    class FetchPulseDataAsync extends CockpitDataAsync<Void, Void, Boolean> {
        private PulseAreaDataHelper pulseAreaDataHelper;

        FetchPulseDataAsync(CockpitDeviceListAdapter.MyViewHolder holder, int pos) {
            this.holderView = holder;
            this.position = pos;
            pulseAreaDataHelper = new PulseAreaDataHelper(activity);
            deviceClass = "PULSE";
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            isRunning = true;
            try {
                if (ckDeviceListBean == null || position >= ckDeviceListBean.size())
                    return false;

                ArrayList<PulseMeasurements> lst = pulseAreaDataHelper.getPulseAreaOverViewGraphData();
                if (lst == null || lst.size() <= 0)
                    return false;

                ArrayList<PulseMeasurement> cockpitLst = new ArrayList<>();
                for (PulseMeasurements measurements : lst) {
                    cockpitLst.add(new PulseMeasurement(measurements));
                }

                ckDeviceListBean.get(position).pulseMeasurements = cockpitLst;
                ckDeviceListBean.get(position).chartProperty = setPulseMeasurement(ckDeviceListBean.get(position).pulseMeasurements, position);

                if (ckDeviceListBean.get(position).chartProperty == null)
                    return false;

                ckDeviceListBean.get(position).setLastMeasurementTitle(getCurrentMeasurementLabel(deviceClass, App.getCalendar(), CockpitFragment.sdfDateDisplay.format(ckDeviceListBean.get(position).pulseMeasurements.get(ckDeviceListBean.get(position).pulseMeasurements.size() - 1).getTime())));
                // The pulse label comes from a format string resource that takes the average
                // without decimals.
                ckDeviceListBean.get(position).setLastMeasurementValue(String.format(activity.getResources().getString(R.string.CockpitGraph_lbl_AvarageUnicodeBpm), frgCockpit.decimalFormatWithoutDecimal.format(ckDeviceListBean.get(position).pulseMeasurements.get(ckDeviceListBean.get(position).pulseMeasurements.size() - 1).getPulseAverage())));
                return true;

            } catch (ParseException ex) {
                App.error(TAG, "FetchPulseDataAsync-ParseException ", ex);
            } catch (Exception ex) {
                App.error(TAG, "FetchPulseDataAsync-Exception ", ex);
            }
            return false;
        }
    }

    class FetchScaleDataAsync extends CockpitDataAsync<Void, Void, Boolean> {
        private GewichtDataHelper gewichtDataHelper;

        FetchScaleDataAsync(CockpitDeviceListAdapter.MyViewHolder holder, int pos) {
            this.holderView = holder;
            this.position = pos;
            gewichtDataHelper = new GewichtDataHelper(activity);
            deviceClass = "SCALE";
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            super.doInBackground(params);
            isRunning = true;
            try {
                if (ckDeviceListBean == null || position >= ckDeviceListBean.size())
                    return false;

                ArrayList<ScaleMeasurement> lst = gewichtDataHelper.getGewichtOverViewGraphData();

                if (lst == null || lst.size() <= 0)
                    return false;

                ArrayList<ScaleMeasurements> cockpitLst = new ArrayList<>();
                for (int i = 0; i < lst.size(); i++) {
                    cockpitLst.add(new ScaleMeasurements(lst.get(i)));
                }
                ckDeviceListBean.get(position).scaleMeasurements = cockpitLst;
                ckDeviceListBean.get(position).chartProperty = setScaleMeasurement(ckDeviceListBean.get(position).scaleMeasurements, position);

                if (ckDeviceListBean.get(position).chartProperty == null)
                    return false;

                ckDeviceListBean.get(position).setLastMeasurementTitle(getCurrentMeasurementLabel(deviceClass, App.getCalendar(), CockpitFragment.sdfDateDisplay.format(ckDeviceListBean.get(position).scaleMeasurements.get(ckDeviceListBean.get(position).scaleMeasurements.size() - 1).getDateMeasurementTime())));
                // The weight unit label follows METRIC_FORMAT. The number itself is formatted by
                // the measurement's own display method.
                ckDeviceListBean.get(position).setLastMeasurementValue(ckDeviceListBean.get(position).scaleMeasurements.get(ckDeviceListBean.get(position).scaleMeasurements.size() - 1).getDisplayWeightValue(frgCockpit) + " " + activity.getResources().getString(Constants.METRIC_FORMAT.equals(Constants.METRIC) ? R.string.Common_lbl_UnitKg : R.string.Common_lbl_UnitLb));
                return true;

            } catch (ParseException e) {
                App.error(TAG, "FetchScaleDataAsync-ParseException ", e);
            } catch (Exception ex) {
                App.error(TAG, "FetchScaleDataAsync-Exception ", ex);
            }
            return false;
        }
    }

    class FetchBPDataAsync extends CockpitDataAsync<Void, Void, Boolean> {
        private BlutDruckDataHelper blutDruckDataHelper;

        FetchBPDataAsync(CockpitDeviceListAdapter.MyViewHolder holder, int pos) {
            this.holderView = holder;
            this.position = pos;
            blutDruckDataHelper = new BlutDruckDataHelper(activity);
            deviceClass = "BP";
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            isRunning = true;
            try {
                if (ckDeviceListBean == null || position >= ckDeviceListBean.size())
                    return false;

                ArrayList<BPMeasurements> lst = blutDruckDataHelper.getBPOverViewGraphData();
                if (lst == null || lst.size() <= 0)
                    return false;

                ArrayList<BPMeasurement> cockpitLst = new ArrayList<>();
                for (BPMeasurements measurements : lst) {
                    cockpitLst.add(new BPMeasurement(measurements));
                }

                ckDeviceListBean.get(position).bpMeasurements = cockpitLst;
                ckDeviceListBean.get(position).chartProperty = setBPMeasurement(ckDeviceListBean.get(position).bpMeasurements, position);

                if (ckDeviceListBean.get(position).chartProperty == null)
                    return false;

                ckDeviceListBean.get(position).setLastMeasurementTitle(getCurrentMeasurementLabel(deviceClass, App.getCalendar(), CockpitFragment.sdfDateDisplay.format(ckDeviceListBean.get(position).bpMeasurements.get(ckDeviceListBean.get(position).bpMeasurements.size() - 1).getDateMeasurementTime())));
                // The value is shown as "systolic/diastolic" followed by the mmHg label. Pulse is
                // not shown here.
                ckDeviceListBean.get(position).setLastMeasurementValue(ckDeviceListBean.get(position).bpMeasurements.get(ckDeviceListBean.get(position).bpMeasurements.size() - 1).getSystolic() + "/" + ckDeviceListBean.get(position).bpMeasurements.get(ckDeviceListBean.get(position).bpMeasurements.size() - 1).getDiastolic() + " " + activity.getString(R.string.Common_lbl_UnitMmhg));
                return true;

            } catch (ParseException e) {
                App.error(TAG, "FetchBPDataAsync-ParseException ", e);
            } catch (Exception ex) {
                App.error(TAG, "FetchBPDataAsync-Exception ", ex);
            }
            return false;
        }
    }

    class FetchActivityDataAsync extends CockpitDataAsync<Void, Void, Boolean> {
        private ActivitySensorDataHelper activitySensorDataHelper;

        FetchActivityDataAsync(CockpitDeviceListAdapter.MyViewHolder holder, int pos) {
            this.holderView = holder;
            this.position = pos;
            activitySensorDataHelper = new ActivitySensorDataHelper(activity);
            deviceClass = "ACTIVITY";
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            isRunning = true;
            try {
                if (ckDeviceListBean == null || position >= ckDeviceListBean.size())
                    return false;

                ArrayList<ASMeasurement> lst = activitySensorDataHelper.getActivityData(7);
                if (lst == null || lst.size() <= 0)
                    return false;

                ArrayList<ASMeasurements> cockpitLst = new ArrayList<>();
                for (ASMeasurement measurement : lst) {
                    cockpitLst.add(new ASMeasurements(measurement));
                }
                // The helper's order is flipped before caching. The chart and the "last" value
                // below both read the flipped list, whose final element is the one shown.
                Collections.reverse(cockpitLst);
                ckDeviceListBean.get(position).asMeasurements = cockpitLst;
                ckDeviceListBean.get(position).chartProperty = setActivityMeasurement(ckDeviceListBean.get(position).asMeasurements, position);

                if (ckDeviceListBean.get(position).chartProperty == null)
                    return false;

                ckDeviceListBean.get(position).setLastMeasurementTitle(getCurrentMeasurementLabel(deviceClass, App.getCalendar(), CockpitFragment.sdfDateDisplay.format(ckDeviceListBean.get(position).asMeasurements.get(ckDeviceListBean.get(position).asMeasurements.size() - 1).getmeasurementDate())));
                ckDeviceListBean.get(position).setLastMeasurementValue(frgCockpit.decimalFormatWithoutDecimal.format(ckDeviceListBean.get(position).asMeasurements.get(ckDeviceListBean.get(position).asMeasurements.size() - 1).getTotalSteps()) + " " + activity.getString(R.string.Common_lbl_Steps));
                return true;
            } catch (ParseException ex) {
                App.error(TAG, "FetchActivityDataAsync-ParseException ", ex);
            } catch (Exception ex) {
                App.error(TAG, "FetchActivityDataAsync-Exception ", ex);
            }
            return false;
        }
    }

    class FetchSleepDataAsync extends CockpitDataAsync<Void, Void, Boolean> {
        private SleepDataHelper sleepDataHelper;

        FetchSleepDataAsync(CockpitDeviceListAdapter.MyViewHolder holder, int pos) {
            this.holderView = holder;
            this.position = pos;
            sleepDataHelper = new SleepDataHelper(activity);
            deviceClass = "SLEEP";
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            isRunning = true;
            try {
                if (ckDeviceListBean == null || position >= ckDeviceListBean.size())
                    return false;
                ArrayList<SleepMeasurements> lst = sleepDataHelper.getSleepData(7, true);
                if (lst == null || lst.size() <= 0)
                    return false;

                ArrayList<SleepMeasurement> cockpitLst = new ArrayList<>();
                for (SleepMeasurements measurements : lst) {
                    cockpitLst.add(new SleepMeasurement(measurements));
                }

                // This is flipped the same way as the activity list. The last value shown is the
                // final element after flipping.
                Collections.reverse(cockpitLst);
                ckDeviceListBean.get(position).sleepMeasurements = cockpitLst;
                ckDeviceListBean.get(position).chartProperty = setSleepMeasurement(ckDeviceListBean.get(position).sleepMeasurements, position);

                if (ckDeviceListBean.get(position).chartProperty == null)
                    return false;

                ckDeviceListBean.get(position).setLastMeasurementTitle(getCurrentMeasurementLabel(deviceClass, App.getCalendar(), CockpitFragment.sdfDateDisplay.format(ckDeviceListBean.get(position).sleepMeasurements.get(ckDeviceListBean.get(position).sleepMeasurements.size() - 1).getMeasurementDate())));
                // Sleep is stored in minutes and turned into a time string for display.
                String lastValue = Utilities.convertMinutesIntoTime(ckDeviceListBean.get(position).sleepMeasurements.get(ckDeviceListBean.get(position).sleepMeasurements.size() - 1).getTotalSleep(), false);
                ckDeviceListBean.get(position).setLastMeasurementValue(lastValue + " " + activity.getString(R.string.Common_lbl_SleepUnit));
                return true;

            } catch (ParseException e) {
                App.error(TAG, "FetchSleepDataAsync-ParseException ", e);
            } catch (Exception ex) {
                App.error(TAG, "FetchSleepDataAsync-Exception ", ex);
            }
            return false;
        }
    }

    class FetchWaterDataAsync extends CockpitDataAsync<Void, Void, Boolean> {
        private WaterDataHelper waterDataHelper;

        FetchWaterDataAsync(CockpitDeviceListAdapter.MyViewHolder holder, int pos) {
            this.holderView = holder;
            this.position = pos;
            waterDataHelper = new WaterDataHelper(activity);
            deviceClass = "WATER";
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            isRunning = true;
            try {
                if (ckDeviceListBean == null || position >= ckDeviceListBean.size())
                    return false;

                ArrayList<WaterMeasurements> lst = waterDataHelper.getWaterData(7, true);
                if (lst == null || lst.size() <= 0)
                    return false;

                ArrayList<WaterMeasurement> cockpitLst = new ArrayList<>();
                for (WaterMeasurements measurements : lst) {
                    cockpitLst.add(new WaterMeasurement(measurements));
                }

                // This is flipped the same way as the activity list before caching.
                Collections.reverse(cockpitLst);
                ckDeviceListBean.get(position).waterMeasurements = cockpitLst;
                ckDeviceListBean.get(position).chartProperty = setWaterMeasurement(ckDeviceListBean.get(position).waterMeasurements, position);

                if (ckDeviceListBean.get(position).chartProperty == null)
                    return false;

                ckDeviceListBean.get(position).setLastMeasurementTitle(getCurrentMeasurementLabel(deviceClass, App.getCalendar(), CockpitFragment.sdfDateDisplay.format(ckDeviceListBean.get(position).waterMeasurements.get(ckDeviceListBean.get(position).waterMeasurements.size() - 1).getmeasurementDate())));
                // Water is shown with three decimals. The unit label is litres or fl oz depending
                // on Constants.isDisplayWaterUnitLiter().
                ckDeviceListBean.get(position).setLastMeasurementValue(frgCockpit.decimalFormatForThreePrecision.format(ckDeviceListBean.get(position).waterMeasurements.get(ckDeviceListBean.get(position).waterMeasurements.size() - 1).getWaterConsumedValue()) + " " + (Constants.isDisplayWaterUnitLiter() ? activity.getString(R.string.Common_WaterUnit_Liter) : activity.getString(R.string.Common_lbl_UnitFlOz)));
                return true;

            } catch (ParseException e) {
                App.error(TAG, "FetchWaterDataAsync-ParseException ", e);
            } catch (Exception ex) {
                App.error(TAG, "FetchWaterDataAsync-Exception ", ex);
            }
            return false;
        }
    }

    class FetchECGDataAsync extends CockpitDataAsync<Void, Void, Boolean> {
        private ECGDataHelper ecgDataHelper;

        FetchECGDataAsync(CockpitDeviceListAdapter.MyViewHolder holder, int pos) {
            this.holderView = holder;
            this.position = pos;
            ecgDataHelper = new ECGDataHelper(activity);
            deviceClass = "ECG";
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            isRunning = true;
            try {
                if (ckDeviceListBean == null || position >= ckDeviceListBean.size())
                    return false;

                ArrayList<ECGMeasurements> lst = ecgDataHelper.getECGOverViewGraphData();

                if (lst == null || lst.size() <= 0)
                    return false;

                ArrayList<ECGMeasurement> cockpitLst = new ArrayList<>();
                for (ECGMeasurements measurements : lst) {
                    cockpitLst.add(new ECGMeasurement(measurements));
                }

                ckDeviceListBean.get(position).ecgMeasurements = cockpitLst;
                ckDeviceListBean.get(position).chartProperty = setECGMeasurement(ckDeviceListBean.get(position).ecgMeasurements, position);

                if (ckDeviceListBean.get(position).chartProperty == null)
                    return false;

                ckDeviceListBean.get(position).setLastMeasurementTitle(getCurrentMeasurementLabel(deviceClass, App.getCalendar(), CockpitFragment.sdfDateDisplay.format(ckDeviceListBean.get(position).ecgMeasurements.get(ckDeviceListBean.get(position).ecgMeasurements.size() - 1).getDateMeasurementTime())));
                ckDeviceListBean.get(position).setLastMeasurementValue(ckDeviceListBean.get(position).ecgMeasurements.get(ckDeviceListBean.get(position).ecgMeasurements.size() - 1).getHeartRateBpm() + " " + activity.getString(R.string.ecgDataListScreen_lbl_bpm));
                return true;

            } catch (ParseException e) {
                App.error(TAG, "FetchBPDataAsync-ParseException ", e);
            } catch (Exception ex) {
                App.error(TAG, "FetchBPDataAsync-Exception ", ex);
            }
            return false;
        }
    }

    /**
     * The result compares formatted date strings, not instants. A measurement whose formatted date
     * equals today's formatted date gets the "today" label, and one that equals yesterday's gets
     * the "yesterday" label. Any other date comes back as the formatted date itself. Calls are
     * synchronized because the fetch tasks run in parallel on the thread pool and all pass through
     * here.
     */
    private synchronized String getCurrentMeasurementLabel(String device, Calendar calendar, String measurementTime) {
        App.debug(TAG, " getCurrentMeasurementLabel => " + "GETTIME " + CockpitFragment.sdfDateDisplay.format(calendar.getTime()) + " deviceClass => " + device + " GETTIMEEEEE " + measurementTime);
        if (CockpitFragment.sdfDateDisplay.format(calendar.getTime()).equalsIgnoreCase(measurementTime)) {
            return activity.getString(R.string.Common_lbl_Today);
        } else {
            // This moves the caller's Calendar back one day in place. A calendar handed in here
            // should not be reused afterwards for "now".
            calendar.add(Calendar.DATE, -1);
            if (CockpitFragment.sdfDateDisplay.format(calendar.getTime()).equalsIgnoreCase(measurementTime))
                return activity.getString(R.string.Common_lbl_Yesterday);
        }
        // Reached both when the first check misses and the day before also misses.
        return measurementTime;
    }

    private ChartProperty setScaleMeasurement(ArrayList<ScaleMeasurements> arrScaleMeasurement, int position) {
        // A detached fragment yields no chart. The calling task then reports failure.
        if (frgCockpit == null || frgCockpit.getActivity() == null)
            return null;

        activity.hideSoftKeyboard();
        try {

            JSONObject yValue;
            // A TreeSet sorts and removes duplicates, so first() and last() are the lowest and
            // highest readings. A size of 1 means all readings are equal, not that there is only
            // one reading.
            TreeSet<Float> lst = new TreeSet<>();
            JSONArray arrData = new JSONArray();
            for (ScaleMeasurements measurement : arrScaleMeasurement) {
                float yValueData = Constants.METRIC_FORMAT.equals(Constants.METRIC) ? measurement.getWeightKg() : measurement.getWeightPound();
                lst.add(yValueData);
                yValue = new JSONObject();
                yValue.put("yValue", yValueData);
                yValue.put("pointColor", activity.getResources().getColor(R.color.ilink_orange));
                arrData.put(yValue);
            }
            XYPropertyOption yAxisOptions = new XYPropertyOption();
            yAxisOptions.setPropertyName(activity.getResources().getString(R.string.BPDataListScreen_lbl_Sys));
            yAxisOptions.setFontName(activity.getResources().getString(R.string.fontName_firaSans_regular));
            yAxisOptions.setFontStyle(CustomFontUtils.selectTypeface(activity, "FiraSans-Regular"));

            XYPropertyOption xAxisOptions = new XYPropertyOption();
            xAxisOptions.setPropertyName(activity.getResources().getString(R.string.BPDataListScreen_lbl_Sys));
            xAxisOptions.setFontName(activity.getResources().getString(R.string.fontName_firaSans_regular));
            xAxisOptions.setFontStyle(CustomFontUtils.selectTypeface(activity, "FiraSans-Regular"));

            Header headerDetail = new Header();
            headerDetail.setHeaderText(activity.getResources().getString(R.string.Common_lbl_Weight));

            ChartProperty chartPropertyOverview = Utilities.getDefaultChartPropertyOverview(activity, headerDetail, xAxisOptions, yAxisOptions);
            chartPropertyOverview.setData(arrData);

            // When all readings are equal, both bounds sit on that value. Otherwise the helper
            // widens the bounds: the highest reading with a step of 5 and the lowest with a step
            // of 10.
            if (!lst.isEmpty()) {
                // The same single-value rule applies here. Weight in kg or lb is chosen by
                // METRIC_FORMAT, and the points above use the same unit.
                chartPropertyOverview.setMaxYAxisValue(lst.size() == 1 ? lst.last() : GraphView.setGraphYAxisMaxValue(lst.last(), 5f));
                chartPropertyOverview.setMinYAxisValue(lst.size() == 1 ? lst.last() : GraphView.setGraphYAxisMinValue(lst.first(), 10f));
            }

            chartPropertyOverview.setyAxisPosition(Enumeration.Postions.COCKPIT_LEFTCENTRE);
            chartPropertyOverview.setCanvasBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
            return chartPropertyOverview;
        } catch (JSONException ex) {
            App.error(TAG, "setScaleMeasurement-JSONException", ex);
        } catch (Exception ex) {
            App.error(TAG, "setScaleMeasurement-Exception", ex);
        }
        return null;
    }

    private ChartProperty setPOMeasurement(ArrayList<POMeasurement> arrPOMeasurement, int position) {
        if (frgCockpit == null || frgCockpit.getActivity() == null)
            return null;

        activity.hideSoftKeyboard();
        try {

            JSONObject yValue;
            TreeSet<Integer> lst = new TreeSet<>();
            JSONArray arrData = new JSONArray();
            for (POMeasurement pOMeasurement : arrPOMeasurement) {
                lst.add(pOMeasurement.getSPO2AvgVal());
                yValue = new JSONObject();
                yValue.put("yValue", pOMeasurement.getSPO2AvgVal());
                yValue.put("pointColor", activity.getResources().getColor(R.color.ilink_orange));
                arrData.put(yValue);
            }
            XYPropertyOption yAxisOptions = new XYPropertyOption();
            yAxisOptions.setPropertyName(activity.getResources().getString(R.string.BPDataListScreen_lbl_Sys));
            yAxisOptions.setFontName(activity.getResources().getString(R.string.fontName_firaSans_regular));
            yAxisOptions.setFontStyle(CustomFontUtils.selectTypeface(activity, "FiraSans-Regular"));

            XYPropertyOption xAxisOptions = new XYPropertyOption();
            xAxisOptions.setPropertyName(activity.getResources().getString(R.string.BPDataListScreen_lbl_Sys));
            xAxisOptions.setFontName(activity.getResources().getString(R.string.fontName_firaSans_regular));
            xAxisOptions.setFontStyle(CustomFontUtils.selectTypeface(activity, "FiraSans-Regular"));

            Header headerDetail = new Header();
            headerDetail.setHeaderText(activity.getResources().getString(R.string.Common_lbl_PulseOximeter));

            ChartProperty chartPropertyOverview = Utilities.getDefaultChartPropertyOverview(activity, headerDetail, xAxisOptions, yAxisOptions);
            chartPropertyOverview.setData(arrData);

            // The minimum gets its extra flag only when the readings span less than 10. For
            // example, 95..98 spans 3, so the flag is passed; 85..98 spans 13, so it is not.
            if (!lst.isEmpty()) {
                // SpO2 axis is capped at 100 %
                chartPropertyOverview.setMaxYAxisValue(lst.last() > 100 ? 100f : lst.size() == 1 ? lst.last() : GraphView.setGraphYAxisMaxValue(lst.last(), 5, true));
                chartPropertyOverview.setMinYAxisValue(lst.size() == 1 ? lst.last() : GraphView.setGraphYAxisMinValue(lst.first(), 10, (lst.last() - lst.first()) >= 10 ? false : true));
            }

            chartPropertyOverview.setyAxisPosition(Enumeration.Postions.COCKPIT_LEFTCENTRE);
            chartPropertyOverview.setCanvasBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
            return chartPropertyOverview;
        } catch (JSONException ex) {
            App.error(TAG, "setPOMeasurement-JSONException", ex);
        } catch (Exception ex) {
            App.error(TAG, "setPOMeasurement-Exception", ex);
        }

        return null;
    }

    private ChartProperty setTemperatureMeasurement(ArrayList<TempMeasurement> arrTemperatureMeasurement, int position) {
        if (frgCockpit == null || frgCockpit.getActivity() == null)
            return null;

        activity.hideSoftKeyboard();
        try {

            JSONObject yValue;
            TreeSet<Float> lst = new TreeSet<>();
            JSONArray arrData = new JSONArray();
            for (TempMeasurement tempMeasurement : arrTemperatureMeasurement) {
                lst.add(tempMeasurement.getDisplayTemperatureValue());
                yValue = new JSONObject();
                yValue.put("yValue", tempMeasurement.getDisplayTemperatureValue());
                yValue.put("pointColor", activity.getResources().getColor(R.color.ilink_orange));
                arrData.put(yValue);
            }
            XYPropertyOption yAxisOptions = new XYPropertyOption();
            yAxisOptions.setFontName(activity.getResources().getString(R.string.fontName_firaSans_regular));
            yAxisOptions.setPropertyName(activity.getResources().getString(R.string.Common_lbl_Temperature));
            yAxisOptions.setFontStyle(CustomFontUtils.selectTypeface(activity, "FiraSans-Regular"));

            XYPropertyOption xAxisOptions = new XYPropertyOption();
            xAxisOptions.setFontName(activity.getResources().getString(R.string.fontName_firaSans_regular));
            xAxisOptions.setPropertyName(activity.getResources().getString(R.string.Common_lbl_Temperature));
            xAxisOptions.setFontStyle(CustomFontUtils.selectTypeface(activity, "FiraSans-Regular"));

            Header headerDetail = new Header();
            headerDetail.setHeaderText(activity.getResources().getString(R.string.Common_lbl_Temperature));

            ChartProperty chartPropertyOverview = Utilities.getDefaultChartPropertyOverview(activity, headerDetail, xAxisOptions, yAxisOptions);
            chartPropertyOverview.setData(arrData);

            // The maximum is widened from the highest reading with a step of 2, or left at that
            // reading when all readings are equal.
            if (!lst.isEmpty()) {
                chartPropertyOverview.setMaxYAxisValue(lst.size() == 1 ? lst.last() : GraphView.setGraphYAxisMaxValue(lst.last(), 2f));
                // The lower bound has a fixed floor: 34 °C, or 93.2 °F, which is 34 × 9/5 + 32.
                // The line after raises it to the lowest reading when that is higher. For example,
                // readings 36.5..37.2 °C give a minimum of 36.5, while a reading of 33.8 °C still
                // gives a minimum of 34.
                chartPropertyOverview.setMinYAxisValue(Constants.TEMPERATURE_FORMAT.equalsIgnoreCase("Celsius") ? 34f : 93.2f);
                chartPropertyOverview.setMinYAxisValue(lst.first() > chartPropertyOverview.getMinYAxisValue() ? lst.first() : chartPropertyOverview.getMinYAxisValue());
            }

            chartPropertyOverview.setyAxisPosition(Enumeration.Postions.COCKPIT_LEFTCENTRE);
            chartPropertyOverview.setCanvasBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
            return chartPropertyOverview;
        } catch (JSONException ex) {
            App.error(TAG, "setTemperatureMeasurement-JSONException", ex);
        } catch (Exception ex) {
            App.error(TAG, "setTemperatureMeasurement-Exception", ex);
        }

        return null;
    }

    private ChartProperty setBGMeasurement(ArrayList<BGMeasurement> arrBGMeasurement, int position) {
        if (frgCockpit == null || frgCockpit.getActivity() == null)
            return null;

        activity.hideSoftKeyboard();
        try {
            JSONObject yValue;
            TreeSet<Float> lst = new TreeSet<>();
            JSONArray arrData = new JSONArray();
            for (BGMeasurement bGMeasurement : arrBGMeasurement) {
                // Only "mg_dL" and "mmol_L" feed the axis set. Any other DisplayUnit leaves it
                // empty, so no axis bounds are set, while the points below still use mmol/L.
                if (Constants.DisplayUnit.equalsIgnoreCase("mg_dL")) {
                    lst.add(bGMeasurement.getSugarLevelMgDL());
                } else if (Constants.DisplayUnit.equalsIgnoreCase("mmol_L")) {
                    lst.add(bGMeasurement.getSugarLevelMMOLL());
                }

                yValue = new JSONObject();
                // Points use mg/dL only for "mg_dL" and mmol/L for every other unit.
                float yValueData = Constants.DisplayUnit.equalsIgnoreCase("mg_dL") ? bGMeasurement.getSugarLevelMgDL() : bGMeasurement.getSugarLevelMMOLL();
                yValue.put("yValue", yValueData);
                yValue.put("pointColor", activity.getResources().getColor(R.color.ilink_orange));
                arrData.put(yValue);
            }
            XYPropertyOption yAxisOptions = new XYPropertyOption();
            yAxisOptions.setFontName(activity.getResources().getString(R.string.fontName_firaSans_regular));
            yAxisOptions.setPropertyName(activity.getResources().getString(R.string.Common_lbl_BloodGlucose));
            yAxisOptions.setFontStyle(CustomFontUtils.selectTypeface(activity, "FiraSans-Regular"));

            XYPropertyOption xAxisOptions = new XYPropertyOption();
            xAxisOptions.setFontName(activity.getResources().getString(R.string.fontName_firaSans_regular));
            xAxisOptions.setPropertyName(activity.getResources().getString(R.string.Common_lbl_BloodGlucose));
            xAxisOptions.setFontStyle(CustomFontUtils.selectTypeface(activity, "FiraSans-Regular"));

            Header headerDetail = new Header();
            headerDetail.setHeaderText(activity.getResources().getString(R.string.Common_lbl_BloodGlucose));

            ChartProperty chartPropertyOverview = Utilities.getDefaultChartPropertyOverview(activity, headerDetail, xAxisOptions, yAxisOptions);
            chartPropertyOverview.setData(arrData);

            // This follows the same bound rule as the weight chart, applied to values in the
            // chosen glucose unit.
            if (!lst.isEmpty()) {
                chartPropertyOverview.setMaxYAxisValue(lst.size() == 1 ? lst.last() : GraphView.setGraphYAxisMaxValue(lst.last(), 5f));
                chartPropertyOverview.setMinYAxisValue(lst.size() == 1 ? lst.last() : GraphView.setGraphYAxisMinValue(lst.first(), 10f));
            }

            chartPropertyOverview.setyAxisPosition(Enumeration.Postions.COCKPIT_LEFTCENTRE);
            chartPropertyOverview.setCanvasBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
            return chartPropertyOverview;
        } catch (JSONException ex) {
            App.error(TAG, "setBGMeasurement-JSONException", ex);
        } catch (Exception ex) {
            App.error(TAG, "setBGMeasurement-Exception", ex);
        }

        return null;
    }

    private ChartProperty setPulseMeasurement(ArrayList<PulseMeasurement> arrPulseMeasurement, int position) {
        if (frgCockpit == null || frgCockpit.getActivity() == null)
            return null;

        activity.hideSoftKeyboard();
        try {

            JSONObject yValue;
            TreeSet<Integer> lst = new TreeSet<>();
            JSONArray arrData = new JSONArray();
            for (PulseMeasurement pulseMeasurement : arrPulseMeasurement) {
                lst.add(pulseMeasurement.getPulseAverage());
                yValue = new JSONObject();
                yValue.put("yValue", pulseMeasurement.getPulseAverage());
                yValue.put("pointColor", frgCockpit.getResources().getColor(R.color.ilink_orange));
                arrData.put(yValue);
            }
            XYPropertyOption yAxisOptions = new XYPropertyOption();
            yAxisOptions.setPropertyName(activity.getResources().getString(R.string.Input_lbl_PulseAverage));
            yAxisOptions.setFontName(activity.getResources().getString(R.string.fontName_firaSans_regular));
            yAxisOptions.setFontStyle(CustomFontUtils.selectTypeface(activity, "FiraSans-Regular"));

            XYPropertyOption xAxisOptions = new XYPropertyOption();
            xAxisOptions.setPropertyName(activity.getResources().getString(R.string.Input_lbl_PulseAverage));
            xAxisOptions.setFontName(activity.getResources().getString(R.string.fontName_firaSans_regular));
            xAxisOptions.setFontStyle(CustomFontUtils.selectTypeface(activity, "FiraSans-Regular"));

            Header headerDetail = new Header();
            headerDetail.setHeaderText(frgCockpit.getResources().getString(R.string.Common_lbl_Puls));

            ChartProperty chartPropertyOverview = Utilities.getDefaultChartPropertyOverview(activity, headerDetail, xAxisOptions, yAxisOptions);
            chartPropertyOverview.setData(arrData);

            if (!lst.isEmpty()) {
                // This follows the same bound rule as the weight chart, applied to the average
                // pulse.
                chartPropertyOverview.setMaxYAxisValue(lst.size() == 1 ? lst.last() : GraphView.setGraphYAxisMaxValue(lst.last(), 5));
                chartPropertyOverview.setMinYAxisValue(lst.size() == 1 ? lst.last() : GraphView.setGraphYAxisMinValue(lst.first(), 10));
            }
            // The header is replaced after the chart is built, so the pulse chart shows the
            // average-pulse label, not the label set above.
            chartPropertyOverview.getHeader().setHeaderText(activity.getResources().getString(R.string.Input_lbl_PulseAverage));
            chartPropertyOverview.setyAxisPosition(Enumeration.Postions.COCKPIT_LEFTCENTRE);
            chartPropertyOverview.setCanvasBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
            return chartPropertyOverview;
        } catch (JSONException ex) {
            App.error(TAG, "setPulseMeasurement-JSONException", ex);
        } catch (Exception ex) {
            App.error(TAG, "setPulseMeasurement-Exception", ex);
        }
        return null;
    }

    private ChartProperty setBPMeasurement(ArrayList<BPMeasurement> arrBPMeasurements, int position) {
        if (frgCockpit == null || frgCockpit.getActivity() == null)
            return null;

        activity.hideSoftKeyboard();
        try {

            JSONObject yValue;
            JSONObject yValueObj;
            // Systolic and diastolic values share one set, so the axis covers the whole candle
            // range. Pulse goes into the points but not into the bounds.
            TreeSet<Integer> lst = new TreeSet<>();
            JSONArray arrData = new JSONArray();

            for (BPMeasurement bpMeasurement : arrBPMeasurements) {
                lst.add(bpMeasurement.getSystolic());
                lst.add(bpMeasurement.getDiastolic());

                yValue = new JSONObject();
                yValueObj = new JSONObject();
                yValueObj.put("yValueCandle1", bpMeasurement.getSystolic());
                yValueObj.put("yValueCandle2", bpMeasurement.getDiastolic());
                yValue.put("yValueCandle", yValueObj);
                // Each point is a candle from systolic to diastolic, plus the pulse as a plain y
                // value.
                yValue.put("yValue", bpMeasurement.getPulse());
                yValue.put("pointColor", frgCockpit.getResources().getColor(R.color.ilink_orange));
                arrData.put(yValue);
            }

            XYPropertyOption yAxisOptions = new XYPropertyOption();
            yAxisOptions.setPropertyName(activity.getResources().getString(R.string.Input_lbl_PulseAverage));
            yAxisOptions.setFontName(activity.getResources().getString(R.string.fontName_firaSans_regular));
            yAxisOptions.setFontStyle(CustomFontUtils.selectTypeface(activity, "FiraSans-Regular"));

            XYPropertyOption xAxisOptions = new XYPropertyOption();
            xAxisOptions.setPropertyName(activity.getResources().getString(R.string.Input_lbl_PulseAverage));
            xAxisOptions.setFontName(activity.getResources().getString(R.string.fontName_firaSans_regular));
            xAxisOptions.setFontStyle(CustomFontUtils.selectTypeface(activity, "FiraSans-Regular"));

            Header headerDetail = new Header();
            headerDetail.setHeaderText(frgCockpit.getResources().getString(R.string.Common_lbl_BloodPressure));

            ChartProperty chartPropertyOverview = Utilities.getDefaultChartPropertyOverview(activity, headerDetail, xAxisOptions, yAxisOptions);
            chartPropertyOverview.setData(arrData);
            // This adds vertical lines between points and a dashed line on the first line chart.
            // It has to run after setData, on the chart returned by
            // getDefaultChartPropertyOverview.
            chartPropertyOverview.setRequireVerticalLineBetPoints(true);
            chartPropertyOverview.getLinecharts()[0].setLineType("dash");
            chartPropertyOverview.setBaseLineColor(activity.getResources().getColor(R.color.background_min_max_range));

            if (!lst.isEmpty()) {
                // This checks the number of readings, not distinct values. With one reading the
                // axis spans diastolic to systolic; for example, 120/80 gives 80..120.
                chartPropertyOverview.setMaxYAxisValue(arrBPMeasurements.size() == 1 ? lst.last() : GraphView.setGraphYAxisMaxValue(lst.last(), 5));
                chartPropertyOverview.setMinYAxisValue(arrBPMeasurements.size() == 1 ? lst.first() : GraphView.setGraphYAxisMinValue(lst.first(), 10));
            }
            chartPropertyOverview.setType(Enumeration.ChartType.CANDLE);
            chartPropertyOverview.setyAxisPosition(Enumeration.Postions.COCKPIT_LEFTCENTRE);
            chartPropertyOverview.setCanvasBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
            return chartPropertyOverview;
        } catch (JSONException ex) {
            App.error(TAG, "setBPMeasurement-JSONException", ex);
        } catch (Exception ex) {
            App.error(TAG, "setBPMeasurement-Exception", ex);
        }

        return null;
    }

    //CK-Activity
    private ChartProperty setActivityMeasurement(ArrayList<ASMeasurements> arrActivityMeasurement, int position) {
        // Step charts start at zero. The maximum is widened from the highest daily total with a
        // step of 1000.
        if (frgCockpit == null || frgCockpit.getActivity() == null)
            return null;

        activity.hideSoftKeyboard();
        try {

            JSONObject yValue;
            TreeSet<Integer> lst = new TreeSet<>();
            JSONArray arrData = new JSONArray();
            for (ASMeasurements asMeasurements : arrActivityMeasurement) {
                lst.add(asMeasurements.getTotalSteps());
                yValue = new JSONObject();
                yValue.put("yValue", asMeasurements.getTotalSteps());
                yValue.put("pointColor", activity.getResources().getColor(R.color.background_min_max_range));
                arrData.put(yValue);
            }
            XYPropertyOption yAxisOptions = new XYPropertyOption();
            yAxisOptions.setPropertyName(activity.getResources().getString(R.string.BPDataListScreen_lbl_Sys));
            yAxisOptions.setFontName(activity.getResources().getString(R.string.fontName_firaSans_regular));
            yAxisOptions.setFontStyle(CustomFontUtils.selectTypeface(activity, "FiraSans-Regular"));

            XYPropertyOption xAxisOptions = new XYPropertyOption();
            xAxisOptions.setPropertyName(activity.getResources().getString(R.string.BPDataListScreen_lbl_Sys));
            xAxisOptions.setFontName(activity.getResources().getString(R.string.fontName_firaSans_regular));
            xAxisOptions.setFontStyle(CustomFontUtils.selectTypeface(activity, "FiraSans-Regular"));

            Header headerDetail = new Header();
            headerDetail.setHeaderText(activity.getResources().getString(R.string.Common_lbl_Activity));

            ChartProperty chartPropertyOverview = Utilities.getDefaultChartPropertyOverview(activity, headerDetail, xAxisOptions, yAxisOptions);
            chartPropertyOverview.setData(arrData);
            chartPropertyOverview.setType(Enumeration.ChartType.BAR);
            chartPropertyOverview.getBarcharts()[0].setBorderWidth(activity.getResources().getDimension(R.dimen.dim8dp));
            chartPropertyOverview.getBarcharts()[0].setBarColor(activity.getResources().getColor(R.color.background_min_max_range));
            if (!lst.isEmpty()) {
                chartPropertyOverview.setMaxYAxisValue(GraphView.setGraphYAxisMaxValue(lst.last(), 1000, true));
                chartPropertyOverview.setMinYAxisValue(0f);
            }

            chartPropertyOverview.setyAxisPosition(Enumeration.Postions.COCKPIT_LEFTCENTRE);
            chartPropertyOverview.setCanvasBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
            chartPropertyOverview.isRequireToConvertMetterToKm = false;
            return chartPropertyOverview;
        } catch (JSONException ex) {
            App.error(TAG, "setActivityMeasurement-JSONException", ex);
        } catch (Exception ex) {
            App.error(TAG, "setActivityMeasurement-Exception", ex);
        }

        return null;
    }

    private ChartProperty setSleepMeasurement(ArrayList<SleepMeasurement> arrSleepMeasurement, int position) {
        if (frgCockpit == null || frgCockpit.getActivity() == null)
            return null;

        activity.hideSoftKeyboard();
        try {

            JSONObject yValue;
            TreeSet<Integer> lst = new TreeSet<>();
            JSONArray arrData = new JSONArray();
            for (SleepMeasurement sleepMeasurement : arrSleepMeasurement) {
                lst.add(sleepMeasurement.getTotalSleep());
                yValue = new JSONObject();
                yValue.put("yValue", sleepMeasurement.getTotalSleep());
                yValue.put("pointColor", activity.getResources().getColor(R.color.background_min_max_range));
                arrData.put(yValue);
            }
            XYPropertyOption yAxisOptions = new XYPropertyOption();
            yAxisOptions.setPropertyName(activity.getResources().getString(R.string.BPDataListScreen_lbl_Sys));
            yAxisOptions.setFontName(activity.getResources().getString(R.string.fontName_firaSans_regular));
            yAxisOptions.setFontStyle(CustomFontUtils.selectTypeface(activity, "FiraSans-Regular"));

            XYPropertyOption xAxisOptions = new XYPropertyOption();
            xAxisOptions.setPropertyName(activity.getResources().getString(R.string.BPDataListScreen_lbl_Sys));
            xAxisOptions.setFontName(activity.getResources().getString(R.string.fontName_firaSans_regular));
            xAxisOptions.setFontStyle(CustomFontUtils.selectTypeface(activity, "FiraSans-Regular"));

            Header headerDetail = new Header();
            headerDetail.setHeaderText(activity.getResources().getString(R.string.Common_lbl_Sleep));

            ChartProperty chartPropertyOverview = Utilities.getDefaultChartPropertyOverview(activity, headerDetail, xAxisOptions, yAxisOptions);
            chartPropertyOverview.setData(arrData);
            chartPropertyOverview.setType(Enumeration.ChartType.BAR);
            chartPropertyOverview.getBarcharts()[0].setBorderWidth(activity.getResources().getDimension(R.dimen.dim8dp));
            chartPropertyOverview.getBarcharts()[0].setBarColor(activity.getResources().getColor(R.color.background_min_max_range));

            if (!lst.isEmpty()) {
                // Sleep minutes are widened with a step of 60, and the axis starts at zero. The
                // chart is told to show minutes as hours.
                chartPropertyOverview.setMaxYAxisValue(GraphView.setGraphYAxisMaxValue(lst.last(), 60, true));
                chartPropertyOverview.setMinYAxisValue(0f);
            }

            chartPropertyOverview.setyAxisPosition(Enumeration.Postions.COCKPIT_LEFTCENTRE);
            chartPropertyOverview.setCanvasBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
            chartPropertyOverview.isRequireToConvertMinutesToHour = true;
            return chartPropertyOverview;
        } catch (JSONException ex) {
            App.error(TAG, "setSleepMeasurement-JSONException", ex);
        } catch (Exception ex) {
            App.error(TAG, "setSleepMeasurement-Exception", ex);
        }

        return null;
    }

    private ChartProperty setWaterMeasurement(ArrayList<WaterMeasurement> arrWaterMeasurement, int position) {
        if (frgCockpit == null || frgCockpit.getActivity() == null)
            return null;

        activity.hideSoftKeyboard();
        try {

            JSONObject yValue;
            TreeSet<Float> lst = new TreeSet<>();
            JSONArray arrData = new JSONArray();
            for (WaterMeasurement waterMeasurement : arrWaterMeasurement) {
                lst.add(waterMeasurement.getWaterConsumedValue());
                yValue = new JSONObject();
                yValue.put("yValue", waterMeasurement.getWaterConsumedValue());
                yValue.put("pointColor", activity.getResources().getColor(R.color.background_min_max_range));
                arrData.put(yValue);
            }
            XYPropertyOption yAxisOptions = new XYPropertyOption();
            yAxisOptions.setPropertyName(activity.getResources().getString(R.string.BPDataListScreen_lbl_Sys));
            yAxisOptions.setFontName(activity.getResources().getString(R.string.fontName_firaSans_regular));
            yAxisOptions.setFontStyle(CustomFontUtils.selectTypeface(activity, "FiraSans-Regular"));

            XYPropertyOption xAxisOptions = new XYPropertyOption();
            xAxisOptions.setPropertyName(activity.getResources().getString(R.string.BPDataListScreen_lbl_Sys));
            xAxisOptions.setFontName(activity.getResources().getString(R.string.fontName_firaSans_regular));
            xAxisOptions.setFontStyle(CustomFontUtils.selectTypeface(activity, "FiraSans-Regular"));

            Header headerDetail = new Header();
            headerDetail.setHeaderText(activity.getResources().getString(R.string.Common_lbl_Water));

            ChartProperty chartPropertyOverview = Utilities.getDefaultChartPropertyOverview(activity, headerDetail, xAxisOptions, yAxisOptions);
            chartPropertyOverview.setData(arrData);
            chartPropertyOverview.setType(Enumeration.ChartType.BAR);
            chartPropertyOverview.getBarcharts()[0].setBorderWidth(activity.getResources().getDimension(R.dimen.dim8dp));
            chartPropertyOverview.getBarcharts()[0].setBarColor(activity.getResources().getColor(R.color.background_min_max_range));

            if (!lst.isEmpty()) {
                // Water totals are widened with a step of 0.1, and the axis starts at zero.
                chartPropertyOverview.setMaxYAxisValue(GraphView.setGraphYAxisMaxValue(lst.last(), 0.1f));
                chartPropertyOverview.setMinYAxisValue(0f);
            }

            chartPropertyOverview.setyAxisPosition(Enumeration.Postions.COCKPIT_LEFTCENTRE);
            chartPropertyOverview.setCanvasBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
            chartPropertyOverview.isRequireToConvertMetterToKm = false;
            return chartPropertyOverview;
        } catch (JSONException ex) {
            App.error(TAG, "setWaterMeasurement-JSONException", ex);
        } catch (Exception ex) {
            App.error(TAG, "setWaterMeasurement-Exception", ex);
        }

        return null;
    }

    private ChartProperty setECGMeasurement(ArrayList<ECGMeasurement> arrECGMeasurement, int position) {
        if (frgCockpit == null || frgCockpit.getActivity() == null)
            return null;

        activity.hideSoftKeyboard();
        try {

            JSONObject yValue;
            TreeSet<Integer> lst = new TreeSet<>();
            JSONArray arrData = new JSONArray();
            for (ECGMeasurement ecgMeasurement : arrECGMeasurement) {
                lst.add(ecgMeasurement.getHeartRateBpm());
                yValue = new JSONObject();
                yValue.put("yValue", ecgMeasurement.getHeartRateBpm());
                yValue.put("pointColor", activity.getResources().getColor(R.color.ilink_orange));
                arrData.put(yValue);
            }
            XYPropertyOption yAxisOptions = new XYPropertyOption();
            yAxisOptions.setPropertyName(activity.getResources().getString(R.string.Input_lbl_PulseAverage));
            yAxisOptions.setFontName(activity.getResources().getString(R.string.fontName_firaSans_regular));
            yAxisOptions.setFontStyle(CustomFontUtils.selectTypeface(activity, "FiraSans-Regular"));

            XYPropertyOption xAxisOptions = new XYPropertyOption();
            xAxisOptions.setPropertyName(activity.getResources().getString(R.string.Input_lbl_PulseAverage));
            xAxisOptions.setFontName(activity.getResources().getString(R.string.fontName_firaSans_regular));
            xAxisOptions.setFontStyle(CustomFontUtils.selectTypeface(activity, "FiraSans-Regular"));

            Header headerDetail = new Header();
            headerDetail.setHeaderText(activity.getResources().getString(R.string.Common_lbl_ecg));

            ChartProperty chartPropertyOverview = Utilities.getDefaultChartPropertyOverview(activity, headerDetail, xAxisOptions, yAxisOptions);
            chartPropertyOverview.setData(arrData);

            if (!lst.isEmpty()) {
                // Heart rate uses the same bound rule as the weight chart: both bounds on the
                // value when all readings are equal, otherwise steps of 5 and 10.
                chartPropertyOverview.setMaxYAxisValue(lst.size() == 1 ? lst.last() : GraphView.setGraphYAxisMaxValue(lst.last(), 5));
                chartPropertyOverview.setMinYAxisValue(lst.size() == 1 ? lst.last() : GraphView.setGraphYAxisMinValue(lst.first(), 10));
            }

            chartPropertyOverview.setyAxisPosition(Enumeration.Postions.COCKPIT_LEFTCENTRE);
            chartPropertyOverview.setCanvasBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
            return chartPropertyOverview;
        } catch (JSONException ex) {
            App.error(TAG, "setScaleMeasurement-JSONException", ex);
        } catch (Exception ex) {
            App.error(TAG, "setScaleMeasurement-Exception", ex);
        }
        return null;
    }


}
