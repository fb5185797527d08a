/*
 * Robolectric tests of the Diary screen of a guest dashboard. Each test writes rows straight into
 * the app's SQLite tables with ContentValues, opens the diary from the bottom menu and waits for
 * the list to load. It then acts on the filter, the calendar, the medication screens or a row's
 * editor. Results are checked in the adapter's data, in the texts of laid-out or hand-bound rows,
 * or in the database through raw queries. Every openDatabase call is paired with a closeDatabase
 * on DatabaseManager, both for inserts and for the read-back queries in finally blocks.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.diary;

import static com.obbetia.connect.healthmanager.GuestDashboard.childHolding;
import static com.obbetia.connect.healthmanager.GuestDashboard.idle;
import static com.obbetia.connect.healthmanager.GuestDashboard.rowTexts;
import static com.obbetia.connect.healthmanager.GuestDashboard.texts;
import static com.obbetia.connect.healthmanager.GuestDashboard.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.obbetia.connect.healthmanager.GuestDashboard;
import com.obbetia.connect.healthmanager.NewProcess;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.json.Filters;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.BGMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.ECGMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.ScaleMeasurements;
import com.obbetia.connect.healthmanager.healthmanagernew.chart.model.WaterMeasurement;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;
import com.obbetia.connect.healthmanager.healthmanagernew.diary.fragment.CalenderLib.DayPickerView;
import com.obbetia.connect.healthmanager.healthmanagernew.diary.fragment.CalenderLib.SimpleMonthView;
import com.obbetia.connect.healthmanager.healthmanagernew.diary.fragment.DiaryCalendarFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.diary.fragment.DiaryFilterFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.diary.fragment.DiaryMedicationUpdateFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.diary.fragment.DiaryOverviewFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.diary.fragment.DiaryOverviewListAdapter;
import com.obbetia.connect.healthmanager.healthmanagernew.diary.fragment.InputMedicationFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.diary.fragment.MedicationListFragment;
import com.obbetia.connect.healthmanager.healthmanagernew.input.fragment.InputWeightFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Dashboard → Diary: the filter, the calendar jump, a medication added and taken in one visit, and a weight edited from its row. */
@RunWith(RobolectricTestRunner.class)
public class DiaryScreensTest {

    /**
     * The pattern is yyyy-MM-dd HH:mm:ss. So substring(0, 10) is the date, which the tables keep
     * in MeasurementDate, and substring(0, 11) is the date plus the space before the time.
     */
    private static final SimpleDateFormat DATE_TIME = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    @Before
    public void newProcess() {
        NewProcess.start();
    }

    @Test
    public void theFilterIsStoredOnBackAndFilteredRowsGo() throws InterruptedException {
        DashboardActivity dashboard = GuestDashboard.open();
        String now = DATE_TIME.format(Calendar.getInstance().getTime());
        // The test seeds a weight of 81.5 and a glucose row carrying an HbA1c value, both dated
        // now. The weight is what the filter has to hide.
        insertWeight(now, 81.5f);
        ContentValues glucose = new ContentValues();
        glucose.put("UserId", Constants.USER_ID);
        glucose.put("MeasurementDate", now);
        glucose.put("MeasurementTime", now);
        glucose.put("SugarLevel_mgdl", 100);
        glucose.put("SugarLevel_mmol", 5.6);
        glucose.put("hBA1c", 6.5);
        insert("GlucoseMeasurements", glucose);

        RecyclerView diary = openDiary(dashboard);
        // The diary loads its rows after opening, so the test waits for the weight row before
        // opening the filter.
        waitFor(() -> rowTexts(diary).contains("81.5"));
        String hba1c = dashboard.getString(R.string.Diary_lbl_hBA1c);

        // HbA1c only: its switch turns the other kinds off.
        dashboard.findViewById(R.id.tvDiaryOverviewFilter).performClick();
        idle();
        assertTrue(dashboard.isCurrentFragment(DiaryFilterFragment.TAG));
        RecyclerView filters = dashboard.findViewById(R.id.rvFilterData);
        // The test expects HbA1c to be the filter list's last entry. A view holder of type 0 is
        // created and bound to that position by hand, so its switch can be clicked without laying
        // out the list.
        int last = filters.getAdapter().getItemCount() - 1;
        RecyclerView.ViewHolder row = filters.getAdapter().createViewHolder(filters, 0);
        filters.getAdapter().bindViewHolder(row, last);
        assertEquals(hba1c, texts(row.itemView).get(0));
        row.itemView.findViewById(R.id.swDiaryFilterFragment).performClick();
        // Back is what stores the filter. The database read that follows relies on it.
        dashboard.onBackPressed();
        idle();

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // The filter is stored as one JSON string per user in DiaryFilters and read back through
        // Gson into Filters.
        try (Cursor stored = db.rawQuery("SELECT DiaryFilterSetting FROM DiaryFilters WHERE UserId=?", new String[]{String.valueOf(Constants.USER_ID)})) {
            assertTrue(stored.moveToFirst());
            Filters filter = new Gson().fromJson(stored.getString(0), Filters.class);
            assertTrue(filter.ishBA1c());
            assertFalse(filter.isScale());
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
        // After the filter is stored, the list is reloaded: the weight row must go and the HbA1c
        // label must appear.
        waitFor(() -> !rowTexts(diary).contains("81.5") && rowTexts(diary).contains(hba1c));
        List<String> rows = rowTexts(diary);
        assertFalse(rows.toString(), rows.contains("81.5"));
        assertTrue(rows.toString(), rows.contains(hba1c));
    }

    @Test
    public void aDayPickedInTheCalendarIsScrolledTo() throws InterruptedException {
        DashboardActivity dashboard = GuestDashboard.open();
        Calendar day = Calendar.getInstance();
        // The test writes 30 daily weights, going back from today, with weight 50 + i on day i.
        // Today shows 50.0, and the day picked 20 days back shows 70.0.
        for (int i = 0; i < 30; i++) {
            insertWeight(DATE_TIME.format(day.getTime()), 50 + i);
            day.add(Calendar.DAY_OF_MONTH, -1);
        }
        RecyclerView diary = openDiary(dashboard);
        waitFor(() -> rowTexts(diary).contains("50.0"));
        // The rows show their entries' values, no placeholder text of the row layout.
        assertFalse(rowTexts(diary).toString(), rowTexts(diary).stream().anyMatch(text -> text.startsWith("Diary Overview Data")));

        dashboard.findViewById(R.id.tvDiaryOverviewCalender).performClick();
        idle();
        assertTrue(dashboard.isCurrentFragment(DiaryCalendarFragment.class.getSimpleName()));
        Calendar picked = Calendar.getInstance();
        picked.add(Calendar.DAY_OF_MONTH, -20);
        DayPickerView calendar = dashboard.findViewById(R.id.calenderView);
        RecyclerView.Adapter months = calendar.getAdapter();
        int lastYear = Calendar.getInstance().get(Calendar.YEAR);
        // The formula treats the adapter's last twelve months as January to December of the
        // current year and moves back twelve more for each earlier year. For example, if the
        // picked day is in March of this year, the position is itemCount - 12 + 2; if it is in
        // December of last year, the position is itemCount - 24 + 11.
        int position = months.getItemCount() - 12 * (lastYear - picked.get(Calendar.YEAR) + 1) + picked.get(Calendar.MONTH);
        // The month is bound into a detached holder, so tap can find the day's position inside
        // that month view.
        RecyclerView.ViewHolder holder = months.createViewHolder(calendar, 0);
        months.bindViewHolder(holder, position);
        tap((SimpleMonthView) holder.itemView, picked.get(Calendar.DAY_OF_MONTH));
        idle();

        // A picked day returns to the overview on its own, with no Back needed.
        assertTrue(dashboard.isCurrentFragment(DiaryOverviewFragment.TAG));
        waitFor(() -> visibleTexts(diary).contains("70.0"));
        assertTrue(visibleTexts(diary).toString(), visibleTexts(diary).contains("70.0"));
        // The list is laid out 1280 px tall from its scroll position. The picked day's 70.0 must
        // be visible, and today's 50.0, at the top of the list, must be out of view.
        assertFalse(visibleTexts(diary).toString(), visibleTexts(diary).contains("50.0"));
    }

    @Test
    public void aMedicationAddedOnTheWayIsLoggedAsTaken() throws InterruptedException {
        DashboardActivity dashboard = GuestDashboard.open();
        openDiary(dashboard);
        // Medication opens from the diary's edit button menu and lands on the intake screen.
        openMedicationFromTheFab(dashboard);
        assertTrue(dashboard.isCurrentFragment(DiaryMedicationUpdateFragment.class.getSimpleName()));

        // Link → the medication list → add a new one and save it.
        dashboard.findViewById(R.id.tvMedicationLink).performClick();
        idle();
        assertTrue(dashboard.isCurrentFragment(MedicationListFragment.class.getSimpleName()));
        // The list fragment's view is kept here, so its RecyclerView can be found after the add
        // screen closes and the list shows again.
        View list = dashboard.getSupportFragmentManager().findFragmentByTag(MedicationListFragment.class.getSimpleName()).requireView();
        list.findViewById(R.id.fab).performClick();
        idle();
        assertTrue(dashboard.isCurrentFragment(InputMedicationFragment.class.getSimpleName()));
        ((EditText) dashboard.findViewById(R.id.edupdateMedicationName)).setText("Aspirin");
        // The toolbar's right button saves the new medication and returns to the list.
        dashboard.tvToolbarRight.performClick();
        waitFor(() -> dashboard.isCurrentFragment(MedicationListFragment.class.getSimpleName()));

        // Pick it; back on the intake screen its Save stores the intake.
        RecyclerView medications = list.findViewById(R.id.recyclerview);
        waitFor(() -> rowTexts(medications).contains("Aspirin"));
        RecyclerView.ViewHolder row = medications.getAdapter().createViewHolder(medications, 0);
        medications.getAdapter().bindViewHolder(row, 0);
        // Clicking the row's container picks the medication and returns to the intake screen,
        // whose Save stores the intake.
        row.itemView.findViewById(R.id.llMedicationList).performClick();
        idle();
        assertTrue(dashboard.isCurrentFragment(DiaryMedicationUpdateFragment.class.getSimpleName()));
        dashboard.tvToolbarRight.performClick();
        waitFor(() -> dashboard.isCurrentFragment(DiaryOverviewFragment.TAG));

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // The join links the intake to its medication by MedicationId, so the check proves the
        // intake refers to the medication just added.
        try (Cursor taken = db.rawQuery("SELECT m.MedicationName FROM MedicationTaken t JOIN Medication m ON m.MedicationId = t.MedicationId "
                + "WHERE t.UserId=?", new String[]{String.valueOf(Constants.USER_ID)})) {
            assertTrue(taken.moveToFirst());
            assertEquals("Aspirin", taken.getString(0));
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    @Test
    public void aMedicationWithoutANoteShowsNoCommentRow() throws InterruptedException {
        DashboardActivity dashboard = GuestDashboard.open();
        // As a download stores a medication the other install saved without a note.
        ContentValues medication = new ContentValues();
        medication.put("UserId", Constants.USER_ID);
        medication.put("MedicationName", "Ibuprofen");
        medication.put("ReasonForTaking", "Headache");
        medication.put("IsDeleted", 0);
        // The row has no note column set, as a downloaded medication saved without a note would.
        insert("Medication", medication);
        openDiary(dashboard);
        openMedicationFromTheFab(dashboard);
        dashboard.findViewById(R.id.tvMedicationLink).performClick();
        idle();
        View list = dashboard.getSupportFragmentManager().findFragmentByTag(MedicationListFragment.class.getSimpleName()).requireView();
        RecyclerView medications = list.findViewById(R.id.recyclerview);
        waitFor(() -> rowTexts(medications).contains("Ibuprofen"));

        RecyclerView.ViewHolder row = medications.getAdapter().createViewHolder(medications, 0);
        medications.getAdapter().bindViewHolder(row, 0);
        // With no note, the comment row is hidden, and no row text shows the word null.
        assertEquals(View.GONE, row.itemView.findViewById(R.id.llCommentMed).getVisibility());
        assertFalse(texts(row.itemView).toString(), texts(row.itemView).contains("null"));
    }

    @Test
    public void aRowShownBeforeByATripleBloodPressureStillOpensItsEditor() throws InterruptedException {
        DashboardActivity dashboard = GuestDashboard.open();
        Calendar time = Calendar.getInstance();
        time.add(Calendar.DAY_OF_MONTH, -1);
        time.set(Calendar.HOUR_OF_DAY, 12);
        time.set(Calendar.MINUTE, 0);
        // Twelve weights of 70 to 81 kg are written a minute apart from 12:00 yesterday. The three
        // pressure readings that follow come later, so they are the day's newest entries.
        for (int i = 0; i < 12; i++) {
            insertWeight(DATE_TIME.format(time.getTime()), 70 + i);
            time.add(Calendar.MINUTE, 1);
        }
        // A triple reading, the day's newest entry: its row comes first.
        for (int i = 0; i < 3; i++) {
            time.add(Calendar.MINUTE, 1);
            ContentValues reading = new ContentValues();
            reading.put("UserId", Constants.USER_ID);
            reading.put("MeasurementDate", DATE_TIME.format(time.getTime()).substring(0, 10));
            reading.put("MeasurementTime", DATE_TIME.format(time.getTime()));
            reading.put("Systolic", 120 + i);
            reading.put("Diastolic", 80);
            reading.put("Pulse", 70);
            // The shared BPAverageIdentifier groups the three readings, with systolic values 120,
            // 121 and 122, into one triple reading.
            reading.put("BPAverageIdentifier", "triple-1");
            insert("Measurements", reading);
        }
        RecyclerView diary = openDiary(dashboard);
        waitFor(() -> rowTexts(diary).contains("70.0"));
        DiaryOverviewListAdapter adapter = (DiaryOverviewListAdapter) diary.getAdapter();

        // Scrolled down until the triple reading's row is used again for a weight.
        View tripleRow = childHolding(diary, "121/80");
        // Laying the list out only 300 px tall leaves room for a few rows, so scrolling recycles
        // their views.
        diary.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        diary.layout(0, 0, 720, 300);
        // The loop scrolls 50 px at a time, at most 100 times, until the kept view is attached to
        // the list again and bound to a weight.
        for (int i = 0; i < 100 && !(tripleRow.getParent() == diary
                && adapter.data.get(diary.getChildAdapterPosition(tripleRow)) instanceof ScaleMeasurements); i++) {
            diary.scrollBy(0, 50);
        }
        assertTrue(adapter.data.get(diary.getChildAdapterPosition(tripleRow)) instanceof ScaleMeasurements);
        // The recycled view must open the weight editor for its current item, not an editor for
        // the pressure reading it held before.
        tripleRow.performClick();
        idle();
        assertTrue(dashboard.isCurrentFragment(InputWeightFragment.class.getSimpleName()));
    }

    @Test
    public void aWeightEditedToAnotherTimeStaysOnItsDay() throws InterruptedException {
        DashboardActivity dashboard = GuestDashboard.open();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, -3);
        day.set(Calendar.HOUR_OF_DAY, 8);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        // A weight entered by hand: its Source carries the "SCM" marker that an edit keeps.
        ContentValues weight = new ContentValues();
        weight.put("UserId", Constants.USER_ID);
        weight.put("MeasurementDate", DATE_TIME.format(day.getTime()).substring(0, 10));
        weight.put("MeasurementTime", DATE_TIME.format(day.getTime()));
        weight.put("WeightKg", 72.5f);
        weight.put("WeightPound", 72.5f * 2.20462f);
        weight.put("IsAddedManually", 1);
        // The weight is stored as entered by hand, with a Source starting with SCM.
        weight.put("Source", "SCM00001");
        insert("ScaleMeasurements", weight);
        RecyclerView diary = openDiary(dashboard);
        waitFor(() -> GuestDashboard.childHolding(diary, "72.5") != null);
        GuestDashboard.childHolding(diary, "72.5").performClick();
        idle();
        assertTrue(dashboard.isCurrentFragment(InputWeightFragment.class.getSimpleName()));
        // The editor fills its time field after opening, so the test waits for the stored 08:00
        // before changing it.
        waitFor(() -> ((EditText) dashboard.findViewById(R.id.etInputWeightTime)).getText().toString().startsWith("08:00"));

        // The time field: 09:30 picked, then Save.
        dashboard.findViewById(R.id.etInputWeightTime).performClick();
        idle();
        // The time picker is a framework DialogFragment tagged timepicker, so it is found through
        // getFragmentManager, not the support manager.
        TimePickerDialog picker = (TimePickerDialog) ((DialogFragment) dashboard.getFragmentManager().findFragmentByTag("timepicker")).getDialog();
        picker.updateTime(9, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        dashboard.tvToolbarRight.performClick();
        waitFor(() -> dashboard.isCurrentFragment(DiaryOverviewFragment.TAG));

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        try (Cursor stored = db.rawQuery("SELECT MeasurementTime FROM ScaleMeasurements WHERE UserId=?", new String[]{String.valueOf(Constants.USER_ID)})) {
            assertTrue(stored.moveToFirst());
            // The first 16 characters are the date, a space and HH:mm. The date must still be the
            // weight's own day, with only the time changed to 09:30.
            assertEquals(DATE_TIME.format(day.getTime()).substring(0, 11) + "09:30", stored.getString(0).substring(0, 16));
            // Only one row is left, so the edit updated the weight in place instead of adding a
            // second one.
            assertFalse(stored.moveToNext());
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }
    }

    @Test
    public void aWaterRowSitsBetweenTheWeighingsOfItsDayByItsTime() throws InterruptedException {
        DashboardActivity dashboard = GuestDashboard.open();
        Calendar time = Calendar.getInstance();
        time.add(Calendar.DAY_OF_MONTH, -1);
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.HOUR_OF_DAY, 8);
        insertWeight(DATE_TIME.format(time.getTime()), 80);
        time.set(Calendar.HOUR_OF_DAY, 12);
        // Two weighings are written yesterday, at 08:00 and 12:00.
        insertWeight(DATE_TIME.format(time.getTime()), 82);
        // Water logged at 10:00, between the two weighings.
        time.set(Calendar.HOUR_OF_DAY, 10);
        ContentValues water = new ContentValues();
        water.put("UserId", Constants.USER_ID);
        // This table has no MeasurementTime column in this insert; the full date and time go into
        // MeasurementDate.
        water.put("MeasurementDate", DATE_TIME.format(time.getTime()));
        water.put("WaterConsumed_ltr", 1.5f);
        water.put("WaterConsumed_floz", 50.7f);
        insert("WaterMeasurements", water);
        RecyclerView diary = openDiary(dashboard);
        waitFor(() -> rowTexts(diary).contains("82.0"));

        List<String> rows = new ArrayList<>();
        for (Object row : ((DiaryOverviewListAdapter) diary.getAdapter()).data) {
            if (row instanceof ScaleMeasurements || row instanceof WaterMeasurement)
                rows.add(row.getClass().getSimpleName());
        }
        // The expected order is the same read forward or backward. The check proves the water row
        // sits between the weighings, whichever way the list is sorted.
        assertEquals(Arrays.asList("ScaleMeasurements", "WaterMeasurement", "ScaleMeasurements"), rows);
    }

    @Test
    public void anEcgTakenAfterAGlucoseReadingComesAboveIt() throws InterruptedException {
        DashboardActivity dashboard = GuestDashboard.open();
        Calendar time = Calendar.getInstance();
        time.add(Calendar.DAY_OF_MONTH, -1);
        time.set(Calendar.MINUTE, 0);
        time.set(Calendar.HOUR_OF_DAY, 8);
        ContentValues glucose = new ContentValues();
        glucose.put("UserId", Constants.USER_ID);
        glucose.put("MeasurementDate", DATE_TIME.format(time.getTime()));
        glucose.put("MeasurementTime", DATE_TIME.format(time.getTime()));
        glucose.put("SugarLevel_mgdl", 100);
        glucose.put("SugarLevel_mmol", 5.6);
        insert("GlucoseMeasurements", glucose);
        // An ECG at 12:00; as the device transfer stores it, its MeasurementDate is the day at midnight.
        time.set(Calendar.HOUR_OF_DAY, 12);
        ContentValues ecg = new ContentValues();
        ecg.put("UserId", Constants.USER_ID);
        // The ECG's MeasurementDate is midnight, earlier than the 08:00 glucose reading. Only its
        // 12:00 MeasurementTime can place it above that reading.
        ecg.put("MeasurementDate", DATE_TIME.format(time.getTime()).substring(0, 10) + " 00:00:00");
        ecg.put("MeasurementTime", DATE_TIME.format(time.getTime()));
        ecg.put("HeartRateBpm", 70);
        insert("ECGMeasurements", ecg);
        RecyclerView diary = openDiary(dashboard);
        // The test waits until the adapter holds more than two items before reading the order.
        waitFor(() -> ((DiaryOverviewListAdapter) diary.getAdapter()).data.size() > 2);

        List<String> rows = new ArrayList<>();
        for (Object row : ((DiaryOverviewListAdapter) diary.getAdapter()).data) {
            if (row instanceof BGMeasurement || row instanceof ECGMeasurement)
                rows.add(row.getClass().getSimpleName());
        }
        // ECG first, then glucose, matching the newest-first order by MeasurementTime.
        assertEquals(Arrays.asList("ECGMeasurement", "BGMeasurement"), rows);
    }

    /** The diary's edit button, then Medication in its menu. */
    private static void openMedicationFromTheFab(DashboardActivity dashboard) {
        // Opens the diary's edit menu.
        dashboard.findViewById(R.id.fabEdit).performClick();
        idle();
        ListView fab = dashboard.findViewById(R.id.lvFloatingActionButton);
        // Each menu entry is built through the ListView adapter's getView. The first entry whose
        // texts include the medication label has its child clicked. If no entry matches, nothing
        // is clicked.
        for (int i = 0; i < fab.getAdapter().getCount(); i++) {
            View entry = fab.getAdapter().getView(i, null, fab);
            if (texts(entry).contains(dashboard.getString(R.string.fab_medication))) {
                entry.findViewById(R.id.tvFabChild).performClick();
                break;
            }
        }
        idle();
    }

    private static RecyclerView openDiary(DashboardActivity dashboard) {
        dashboard.findViewById(R.id.tvBottomMenuDiary).performClick();
        idle();
        // The caller gets the overview's list, which keeps loading after this returns.
        return dashboard.findViewById(R.id.rvDiaryOverviewMeasurement);
    }

    /** The texts of the rows the list lays out, from its scroll position on. */
    private static List<String> visibleTexts(RecyclerView list) {
        // Laying the list out 720 by 1280 makes it build its rows from the current scroll
        // position, so texts reads only those rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return texts(list);
    }

    private static void insertWeight(String time, float kg) {
        ContentValues weight = new ContentValues();
        weight.put("UserId", Constants.USER_ID);
        // The date part goes into MeasurementDate and the full timestamp into MeasurementTime. The
        // pound value is kg × 2.20462, so 70 kg is stored as about 154.32 lb.
        weight.put("MeasurementDate", time.substring(0, 10));
        weight.put("MeasurementTime", time);
        weight.put("WeightKg", kg);
        weight.put("WeightPound", kg * 2.20462f);
        insert("ScaleMeasurements", weight);
    }

    private static void insert(String table, ContentValues values) {
        // The database is opened and closed for each insert, so no open count is left behind for
        // the screens under test.
        DatabaseManager.getInstance().openDatabase().insert(table, null, values);
        DatabaseManager.getInstance().closeDatabase();
    }

    private static void tap(SimpleMonthView month, int day) {
        // The month is measured 700 px wide with no height limit, so it lays out all of its weeks.
        month.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        month.layout(0, 0, 700, month.getMeasuredHeight());
        // The scan moves in steps of 5 px down and 50 px across and stops at the first point that
        // getDayFromLocation maps to the day. One ACTION_UP is sent there, which is enough to pick
        // it.
        for (int y = 0; y < month.getHeight(); y += 5) {
            for (int x = 0; x < month.getWidth(); x += 50) {
                if (month.getDayFromLocation(x, y) == day) {
                    long now = SystemClock.uptimeMillis();
                    month.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
                    return;
                }
            }
        }
        // No point in the laid-out month maps to the day, so the tap fails the test.
        throw new AssertionError("day " + day + " not shown");
    }
}
