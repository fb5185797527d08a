package com.obbetia.connect.healthmanager.healthmanagernew.unitSettings;

import static com.obbetia.connect.healthmanager.GuestDashboard.idle;
import static com.obbetia.connect.healthmanager.GuestDashboard.rowTexts;
import static com.obbetia.connect.healthmanager.GuestDashboard.texts;
import static com.obbetia.connect.healthmanager.GuestDashboard.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.RadioGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.obbetia.connect.healthmanager.GuestDashboard;
import com.obbetia.connect.healthmanager.NewProcess;
import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.healthmanager.healthmanagernew.cockpit.activity.DashboardActivity;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Dashboard → Settings → Units: the lists, the choice stored on back, and stored values shown in it. */
@RunWith(RobolectricTestRunner.class)
public class SettingUnitFragmentTest {

    @Before
    public void newProcess() {
        NewProcess.start();
    }

    @Test
    public void unitsChosenAreStoredOnBackAndStoredValuesShowInThem() throws InterruptedException {
        DashboardActivity dashboard = GuestDashboard.open();
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
        ContentValues weight = new ContentValues();
        weight.put("UserId", Constants.USER_ID);
        weight.put("MeasurementDate", now.substring(0, 10));
        weight.put("MeasurementTime", now);
        weight.put("WeightKg", 80f);
        weight.put("WeightPound", 176.4f);
        ContentValues temperature = new ContentValues();
        temperature.put("UserId", Constants.USER_ID);
        temperature.put("MeasurementDate", now);
        temperature.put("MeasurementTime", now);
        temperature.put("Celsius", 37.0f);
        temperature.put("Fahrenheit", 98.6f);
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        db.insert("ScaleMeasurements", null, weight);
        db.insert("TemperatureMeasurements", null, temperature);
        DatabaseManager.getInstance().closeDatabase();

        dashboard.findViewById(R.id.tvBottomMenuSettings).performClick();
        idle();
        dashboard.findViewById(R.id.tvUnitSettings).performClick();
        RadioGroup units = dashboard.findViewById(R.id.rgrpUnit);
        RadioGroup times = dashboard.findViewById(R.id.rgrpTimeFormat);
        RadioGroup dates = dashboard.findViewById(R.id.rgrpDateFormat);
        RadioGroup temperatures = dashboard.findViewById(R.id.rgrpUnitTemperature);
        waitFor(() -> units.getChildCount() > 0 && temperatures.getChildCount() > 0);
        assertEquals(List.of("Metric (kg, cm)", "Imperial (lb, in)"), texts(units));
        assertEquals(List.of("24 hours", "12 hours"), texts(times));
        assertEquals(List.of("DD.MM.YYYY", "MM/DD/YYYY", "YYYY-MM-DD"), texts(dates));

        units.getChildAt(1).findViewById(R.id.rdUnit).performClick();
        temperatures.getChildAt(0).findViewById(R.id.rdUnit).performClick();
        dashboard.onBackPressed();
        idle();

        db = DatabaseManager.getInstance().openDatabase();
        try (Cursor settings = db.rawQuery("SELECT MetricFormat FROM Settings WHERE UserId=?", new String[]{String.valueOf(Constants.USER_ID)});
             Cursor temperatureUnit = db.rawQuery("SELECT TemperatureUnit FROM TemperatureSettings WHERE UserId=?", new String[]{String.valueOf(Constants.USER_ID)})) {
            assertTrue(settings.moveToFirst());
            assertEquals("Imperial", settings.getString(0));
            assertTrue(temperatureUnit.moveToFirst());
            assertEquals(0, temperatureUnit.getInt(0));
        } finally {
            DatabaseManager.getInstance().closeDatabase();
        }

        // The diary lists both in the new units.
        dashboard.findViewById(R.id.tvBottomMenuDiary).performClick();
        RecyclerView diary = dashboard.findViewById(R.id.rvDiaryOverviewMeasurement);
        waitFor(() -> rowTexts(diary).contains("98.6"));
        List<String> rows = rowTexts(diary);
        assertTrue(rows.toString(), rows.contains("176.4") && rows.contains(dashboard.getString(R.string.Common_lbl_UnitLb)));
        assertTrue(rows.toString(), rows.contains("98.6") && rows.contains(dashboard.getString(R.string.Common_lbl_UnitFahrenheit)));
    }
}
