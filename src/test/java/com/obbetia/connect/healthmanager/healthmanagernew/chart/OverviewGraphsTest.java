/*
 * Robolectric tests open the guest dashboard and store readings, either straight in database
 * tables or through a data helper. They then drive the overview screens reached from the cockpit
 * by clicks, tab selection and back presses. Since screens load asynchronously, each step is
 * followed by idle() or a waitFor poll before views are read. The assertions check chart points
 * taken from GraphView's JSON data, the systolic value the edit input shows, the service started
 * on refresh and the ECG wait overlay. The private helpers insert rows, pick tabs and search the
 * view tree recursively for pagers, graphs and list rows.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.chart;

import static com.obbetia.connect.healthmanager.GuestDashboard.childHolding;
import static com.obbetia.connect.healthmanager.GuestDashboard.idle;
import static com.obbetia.connect.healthmanager.GuestDashboard.openFromCockpit;
import static com.obbetia.connect.healthmanager.GuestDashboard.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.dalnenor.bleapi.SRBF1ScaleService;
import com.google.android.material.tabs.TabLayout;
import com.obbetia.connect.healthmanager.GuestDashboard;
import com.obbetia.connect.healthmanager.NewProcess;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.DeviceClientDetails;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.datahelper.PulseAreaDataHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewCommonBaseFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.fragment.OverviewECGGraphActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.graphview.GraphView;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.ECGMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.PulseMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Overviews opened from the cockpit: their graphs follow the settings and the measure picked; their data lists open the tapped reading. */
@RunWith(RobolectricTestRunner.class)
public class OverviewGraphsTest {

    @Before
    public void newProcess() {
        NewProcess.start();
    }

    @Test
    public void aTimeFormatChangedInSettingsShowsInThePulseGraphAtOnce() throws InterruptedException, JSONException {
        DashboardActivity dashboard = GuestDashboard.open();
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Calendar.getInstance().getTime());
        PulseAreaDataHelper pulses = new PulseAreaDataHelper(dashboard);
        PulseMeasurement pulse = new PulseMeasurement();
        // The reading starts at 14:05 in 24-hour text. After the switch to 12-hour time, the graph
        // must label it 02:05.
        pulse.setStartTime(today + " 14:05:00");
        pulse.setEndTime(today + " 14:35:00");
        pulse.setMeasurementDate(today + " 14:35:00");
        pulse.setPulseMin(60);
        pulse.setPulseMax(95);
        pulse.setPulseAverage(72);
        pulse.setUserId(Constants.USER_ID);
        pulse.setIncludeInGraph(true);
        pulse.setSource(Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "PUM1");
        pulses.insertPulseMeasurement(pulse);

        dashboard.findViewById(R.id.tvBottomMenuSettings).performClick();
        idle();
        dashboard.findViewById(R.id.tvUnitSettings).performClick();
        RadioGroup times = dashboard.findViewById(R.id.rgrpTimeFormat);
        // The time-format options are filled in after the screen opens, so the test waits for a
        // second option before tapping it.
        waitFor(() -> times.getChildCount() > 1);
        times.getChildAt(1).findViewById(R.id.rdUnit).performClick();
        dashboard.onBackPressed();
        idle();
        // Leaving settings by back press must already have stored the new format in
        // Constants.TIME_FORMAT.
        assertEquals("12-hours", Constants.TIME_FORMAT);

        openFromCockpit(dashboard, dashboard.getString(R.string.Common_lbl_Puls));
        selectTab(dashboard, 1);
        ViewGroup maxGraph = dashboard.findViewById(R.id.llPulseAreaGraphPulseMax);
        // The graph view is added to its container after loading, so the test waits for it before
        // reading the first point's x label.
        waitFor(() -> maxGraph.getChildCount() > 0);
        String xValue = ((GraphView) maxGraph.getChildAt(0)).chartProperty.getData().getJSONObject(0).getString("xValue");
        // Only the end of the label is compared, after trimming, so whatever precedes the time
        // does not matter.
        assertTrue(xValue, xValue.trim().endsWith("02:05"));
    }

    @Test
    public void theActivityDetailGraphShowsTheDistancePicked() throws InterruptedException, JSONException {
        DashboardActivity dashboard = GuestDashboard.open();
        // Today steps and 2.5 km; 40 days ago steps alone.
        Calendar day = Calendar.getInstance();
        insertActivity(day, 5000, 2.5);
        day.add(Calendar.DAY_OF_MONTH, -40);
        insertActivity(day, 3000, 0);

        dashboard.findViewById(R.id.tvBottomMenuDiary).performClick();
        idle();
        openFromCockpit(dashboard, dashboard.getString(R.string.Common_lbl_Activity));
        selectTab(dashboard, 1);
        // Tab 1 holds the overview graphs, and the distance button appears once they are built.
        waitFor(() -> dashboard.findViewById(R.id.ivActivityGraphDistance) != null);
        dashboard.findViewById(R.id.ivActivityGraphDistance).performClick();
        idle();

        // Every page of the distance detail (week, month, year tabs) shows a distance.
        List<ViewPager> pagers = new ArrayList<>();
        waitFor(() -> {
            // Cleared on each poll, because waitFor may run the search several times and pagers
            // found earlier must not pile up.
            pagers.clear();
            return !detailPagers(dashboard.getWindow().getDecorView(), pagers).isEmpty();
        });
        assertTrue(pagers.size() > 0);
        for (ViewPager pager : pagers) {
            for (int i = 0; i < pager.getAdapter().getCount(); i++) {
                // Each page is made current and the looper drained so that its fragment can build
                // its view.
                pager.setCurrentItem(i);
                idle();
                // The page's fragment is taken from the adapter at position i, and the test waits
                // until its view holds a graph.
                Fragment page = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
                waitFor(() -> page.getView() != null && graphIn(page.getView()) != null);
                GraphView graph = graphIn(page.getView());
                // Today's 2.5 km must be among the graph's points on every page of every pager
                // found.
                assertTrue("page " + i + " shows no distance", graph != null && hasValue(graph.chartProperty.getData(), 2.5));
            }
        }
    }

    @Test
    public void eachTappedRowOfTheDataListOpensItsOwnReadingAlsoAfterAnEditAndADelete() throws InterruptedException {
        DashboardActivity dashboard = GuestDashboard.open();
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(Calendar.getInstance().getTime());
        openBloodPressureDataWith152And124(dashboard, today);

        // The list shows 124 above 152: the detail's pages run the other way, so a row opens a page other than the first.
        editFromDataList(dashboard, "152").setText("137");
        // The toolbar's right action stores the edit, after which the list must show a 137 row.
        dashboard.tvToolbarRight.performClick();
        waitFor(() -> dataRow(dashboard, "137") != null);
        editFromDataList(dashboard, "124");
        dashboard.findViewById(R.id.btnInputBloodPressureDelete).performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> dataRow(dashboard, "124") == null);
        // After both the edit and the delete, the remaining row must still open its own reading.
        editFromDataList(dashboard, "137");
    }

    @Test
    public void aDetailOpenedWhileTheDataListReloadsEditsTheReadingItShows() throws InterruptedException {
        DashboardActivity dashboard = GuestDashboard.open();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(yesterday.getTime());
        openBloodPressureDataWith152And124(dashboard, day);
        RecyclerView list = dashboard.findViewById(R.id.recyclerview);
        waitFor(() -> dataRow(dashboard, "124") != null);
        // The 124 reading's detail is opened first, so that the back press below returns to the
        // list.
        dataRow(dashboard, "124").findViewById(R.id.bloodpressurell).performClick();
        idle();

        // While the detail is open an older reading is stored, and the list is flagged for a reload
        // as an edit from the detail flags it.
        insertBloodPressure(day + " 06:00:00", 100);
        Constants.isBlutDruckDataFragmentUpdate = true;
        // Back on the list its reload starts; the row still listed is tapped before the reload ends.
        dashboard.onBackPressed();
        dataRow(dashboard, "124").findViewById(R.id.bloodpressurell).performClick();
        // The reload has finished once the newly inserted 100 row appears in the list.
        waitFor(() -> childHolding(list, "100") != null);

        // The detail is the fragment on top of the stack. The fragment for its current page is
        // looked up through the pager's adapter.
        ViewPager pager = dashboard.frgStack.peek().requireView().findViewById(R.id.viewPager);
        Fragment shown = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        // The edit opened from the detail must show, in its systolic input, a value that also
        // appears on the page the detail displays.
        dashboard.ivToolbarInfo.performClick();
        idle();
        String systolic = ((EditText) dashboard.findViewById(R.id.etInputBloodPressureSystole)).getText().toString();
        assertTrue(systolic + " edited, page shows " + GuestDashboard.texts(shown.requireView()),
                GuestDashboard.texts(shown.requireView()).contains(systolic));
    }

    @Test
    public void pullingTheWeightOverviewDownFetchesFromAnSrbf1ScaleTheUserHasAlone() throws InterruptedException {
        DashboardActivity dashboard = GuestDashboard.open();
        // Marks an SRBF1 scale as connected and sets a current scale user before the weight
        // overview opens.
        dashboard.getSharedPreferences("ConnectionPreferences", Context.MODE_PRIVATE).edit().putBoolean("ConnectionStatusSRBF1", true).commit();
        Constants.currentSRBF1User = new DeviceClientDetails();
        dashboard.findViewById(R.id.tvBottomMenuDiary).performClick();
        idle();
        openFromCockpit(dashboard, dashboard.getString(R.string.Common_lbl_Weight));
        while (shadowOf(dashboard.getApplication()).getNextStartedService() != null) ;

        ((OverviewCommonBaseFragment) dashboard.getSupportFragmentManager().findFragmentByTag(OverviewCommonBaseFragment.TAG)).onRefresh();
        Intent fetch = shadowOf(dashboard.getApplication()).getNextStartedService();
        // A missing start compares as null and fails the assertion instead of throwing.
        assertEquals(SRBF1ScaleService.class.getName(), fetch == null ? null : fetch.getComponent().getClassName());
    }

    @Test
    public void theEcgCurveOfAnEcgWithoutRawDataEndsItsWait() throws InterruptedException {
        DashboardActivity dashboard = GuestDashboard.open();
        // Only the ID, user and duration are set; no raw ECG samples are given.
        ECGMeasurement typed = new ECGMeasurement();
        typed.setECGMeasurementID(1);
        typed.setUserId(Constants.USER_ID);
        typed.setDuration(30);
        // The activity is built from the intent that getInstance returns and is taken through
        // setup to the resumed state.
        OverviewECGGraphActivity curve = Robolectric.buildActivity(OverviewECGGraphActivity.class,
                OverviewECGGraphActivity.getInstance(dashboard, typed)).setup().get();
        View wait = curve.findViewById(R.id.flEcgGraphPleaseWait);
        // The wait overlay must be hidden even though there is no curve to draw.
        waitFor(() -> wait.getVisibility() == View.GONE);
        assertEquals(View.GONE, wait.getVisibility());
    }

    /** Taps the data list's row of this systolic value, then the detail's edit: the input shows that reading. */
    private static EditText editFromDataList(DashboardActivity dashboard, String systolic) throws InterruptedException {
        // Rows appear only after the list loads, so the test waits for the matching one.
        waitFor(() -> dataRow(dashboard, systolic) != null);
        dataRow(dashboard, systolic).findViewById(R.id.bloodpressurell).performClick();
        idle();
        // The toolbar info icon opens the edit for the reading shown in the detail.
        dashboard.ivToolbarInfo.performClick();
        idle();
        EditText input = dashboard.findViewById(R.id.etInputBloodPressureSystole);
        assertEquals(systolic, input.getText().toString());
        return input;
    }

    /** Stores 152 at 07:00 and 124 at 08:00 of the day, then opens the blood pressure's Data tab. */
    private static void openBloodPressureDataWith152And124(DashboardActivity dashboard, String day) throws InterruptedException {
        insertBloodPressure(day + " 07:00:00", 152);
        insertBloodPressure(day + " 08:00:00", 124);
        // Through the diary, so that the cockpit lists its tiles again; then the blood pressure's Data tab.
        dashboard.findViewById(R.id.tvBottomMenuDiary).performClick();
        idle();
        openFromCockpit(dashboard, dashboard.getString(R.string.Common_lbl_BloodPressure));
        selectTab(dashboard, 2);
    }

    private static View dataRow(DashboardActivity dashboard, String systolic) {
        // Returns null while another fragment, such as a detail, is current, so a wait for a row
        // only succeeds once the overview is back.
        if (!dashboard.isCurrentFragment(OverviewCommonBaseFragment.TAG))
            return null;
        return childHolding(dashboard.findViewById(R.id.recyclerview), systolic);
    }

    private static void insertBloodPressure(String time, int systolic) {
        ContentValues values = new ContentValues();
        values.put("UserId", Constants.USER_ID);
        values.put("Systolic", systolic);
        values.put("Diastolic", 80);
        values.put("Pulse", 70);
        values.put("HeartRhythmDisorder", 0);
        values.put("RestingIndicator", 0);
        // The date column takes the first 10 characters, the yyyy-MM-dd part of the time.
        values.put("MeasurementDate", time.substring(0, 10));
        values.put("MeasurementTime", time);
        // The systolic value in the source keeps each inserted row's source distinct, for example
        // MEA0000152.
        values.put("Source", Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "MEA0000" + systolic);
        DatabaseManager.getInstance().openDatabase().insert("Measurements", null, values);
        DatabaseManager.getInstance().closeDatabase();
    }

    private static void selectTab(DashboardActivity dashboard, int index) {
        // The tab layout sits in the overview fragment found by its tag; requireView throws if
        // that fragment has no view yet.
        TabLayout tabs = dashboard.getSupportFragmentManager().findFragmentByTag(OverviewCommonBaseFragment.TAG)
                .requireView().findViewById(R.id.tabLayoutOverviewCommonBase);
        tabs.getTabAt(index).select();
        idle();
    }

    private static void insertActivity(Calendar day, int steps, double km) {
        ContentValues values = new ContentValues();
        values.put("UserId", Constants.USER_ID);
        // Activity rows are stored at midnight of their day.
        values.put("MeasurementDate", new SimpleDateFormat("yyyy-MM-dd 00:00:00", Locale.ENGLISH).format(day.getTime()));
        values.put("TotalSteps", steps);
        values.put("TotalDistanceKm", km);
        // One mile is 1.609344 km, so 2.5 km is stored as about 1.553 miles.
        values.put("TotalDistanceMiles", km / 1.609344);
        values.put("IncludeInGraph", 1);
        DatabaseManager.getInstance().openDatabase().insert("ASMeasurements", null, values);
        DatabaseManager.getInstance().closeDatabase();
    }

    private static List<ViewPager> detailPagers(View view, List<ViewPager> found) {
        // A matching pager is collected without searching its children. Any other view group,
        // including a pager that fails one of the checks, is searched child by child.
        if (view instanceof ViewPager && view.getId() == R.id.viewPagerDetailGraph && view.isShown()
                && ((ViewPager) view).getAdapter() != null && ((ViewPager) view).getAdapter().getCount() > 0) {
            found.add((ViewPager) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                detailPagers(((ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    private static GraphView graphIn(View view) {
        // The search is depth first: the first GraphView in child order is returned, or null if
        // there is none.
        if (view instanceof GraphView) {
            return (GraphView) view;
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GraphView graph = graphIn(((ViewGroup) view).getChildAt(i));
                if (graph != null) {
                    return graph;
                }
            }
        }
        return null;
    }

    private static boolean hasValue(JSONArray points, double value) throws JSONException {
        for (int i = 0; i < points.length(); i++) {
            // Points without a yValue are skipped, and the 1e-6 tolerance absorbs rounding in the
            // stored double.
            if (points.getJSONObject(i).has("yValue") && Math.abs(points.getJSONObject(i).getDouble("yValue") - value) < 1e-6) {
                return true;
            }
        }
        return false;
    }
}
