/*
 * Tests WaterDataHelper's daily water record. A record is built the way the input screen builds
 * one, with a single detail block serialized to JSON through Gson. It is inserted with
 * insertWaterMeasurementDetailManually and read back by its id. The same block list is then
 * written to today's device sync rows. Further tests show that a second record for the same day is
 * refused with 0 and that the hourly graph labels block 3 with its minutes. Each test builds a
 * fresh helper after initializing the database, with the global user id set to 8.
 */
package com.obbetia.connect.healthmanager.data.datahelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.GsonBuilder;
import com.obbetia.connect.healthmanager.core.json.WaterDeviceSync;
import com.obbetia.connect.healthmanager.core.json.WaterMeasurementDetail;
import com.obbetia.connect.healthmanager.core.json.WaterMeasurementDetails;
import com.obbetia.connect.healthmanager.core.json.WaterMeasurements;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** Water drunk today is stored with its blocks, read back, and its blocks go to the bottle's sync rows; one entry a day. */
@RunWith(RobolectricTestRunner.class)
public class WaterDataHelperTest {

    /**
     * Rebuilt in setUp so that every test's helper is created after DatabaseManager is
     * initialized.
     */
    private WaterDataHelper helper;

    @Before
    public void setUp() {
        DatabaseManager.initializeInstance(new DatabaseHelper(RuntimeEnvironment.getApplication()));
        Constants.USER_ID = 8;
        helper = new WaterDataHelper(RuntimeEnvironment.getApplication());
    }

    private static String today() {
        // Hour, minute and second are zeroed, so every save within a test carries the same
        // start-of-day value. The refusal test depends on both saves producing that identical
        // date.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return Constants.DATE_FORMAT_YYYYMMDD_HHMMSS.format(calendar.getTime());
    }

    /** As InputWaterFragment.getWaterPeriodData and insertOrUpdateRecord fill them for a new day. */
    private ArrayList<WaterMeasurementDetail> blocks() {
        // A single detail for block 3. The litre and fluid-ounce amounts describe the same volume:
        // 0.5 l × 33.814 ≈ 16.907 fl oz.
        WaterMeasurementDetail detail = new WaterMeasurementDetail();
        detail.setBlockNo(3);
        detail.setWaterConsumed_ltr(0.5f);
        detail.setWaterConsumed_floz(16.907f);
        detail.setUserId(Constants.USER_ID);
        detail.setAddedManually(true);
        detail.setIncludeInGraph(true);
        // The source comes from the helper itself, which is why blocks() is an instance method and
        // not static.
        detail.setSource(helper.getSourceWaterDetail(1));
        detail.setGlobalTime("2024-01-01T08:00:00.000");
        detail.setCurrentlyAdded(true);
        ArrayList<WaterMeasurementDetail> details = new ArrayList<>();
        details.add(detail);
        return details;
    }

    private int save(ArrayList<WaterMeasurementDetail> details) {
        WaterMeasurements water = new WaterMeasurements();
        water.setUserId(Constants.USER_ID);
        water.setMeasurementDate(today());
        water.setWaterConsumed_ltr(0.5f);
        water.setWaterConsumed_floz(16.907f);
        water.setComment("");
        water.setIncludeInGraph(true);
        water.setAddedManually(true);
        water.setDeviceId(0);
        water.setDeleted(0);
        water.setRevision(0);
        // Only fields annotated with @Expose are written, and serializeNulls keeps null fields as
        // explicit nulls. The resulting JSON string is stored as the record's WaterDetails.
        water.setWaterDetails(new GsonBuilder().excludeFieldsWithoutExposeAnnotation().serializeNulls().create()
                .toJson(new WaterMeasurementDetails(details)));
        // Returns the new row's id. The same-day test shows it returns 0 when a record for that
        // day already exists.
        return helper.insertWaterMeasurementDetailManually(water);
    }

    @Test
    public void todaysWaterIsReadBackAndItsBlocksGoToTheBottle() {
        ArrayList<WaterMeasurementDetail> details = blocks();
        int id = save(details);
        assertTrue(id > 0);

        WaterMeasurements read = helper.getWaterMeasurementById(id);
        assertEquals(0.5f, read.getWaterConsumed_ltr(), 0.0001f);
        // The assertion message is the stored JSON itself, so a failure prints exactly what was
        // saved.
        assertTrue(read.getWaterDetails(), read.getWaterDetails().contains("0.5"));

        // The date is formatted as a day only. The block list passed here is the same one that was
        // saved above.
        helper.insertDeleteWaterDeviceSync(Constants.DATE_FORMAT_YYYYMMDD.format(new Date()), details, false);
        // One block written produces one sync row for today, carrying block 3, 0.5 l and a deleted
        // flag of 0.
        List<WaterDeviceSync> rows = helper.getWaterDeviceSync(new Date());
        assertEquals(1, rows.size());
        assertEquals(3, rows.get(0).getBlock());
        assertEquals(0.5f, rows.get(0).getWaterConsumed_ltr(), 0.0001f);
        assertEquals(0, rows.get(0).isDeleted());
    }

    @Test
    public void aSecondEntryForTheSameDayIsRefused() {
        assertTrue(save(blocks()) > 0);
        // Both saves carry the same today() date, so the second one returns 0 instead of an id.
        assertEquals(0, save(blocks()));
    }

    @Test
    public void theHourlyGraphLabelsAQuarterHourWithItsMinutes() throws Exception {
        // Blocks are a quarter-hour each, so block 3 starts at 3 × 15 = 45 minutes past midnight.
        save(blocks());   // block 3: 00:45
        JSONArray points = helper.getWaterHourlyGraphData(Constants.USER_ID, Constants.DATE_FORMAT_YYYYMMDD.format(new Date()), 0, 0);
        String drunkAt = null;
        // The loop keeps the label of the last point with a positive y value. Only block 3 holds
        // any water, so that label must be its own.
        for (int i = 0; i < points.length(); i++) {
            if (points.getJSONObject(i).getDouble("yValue") > 0) {
                drunkAt = points.getJSONObject(i).getString("xValue");
            }
        }
        assertEquals("00:45", drunkAt);
    }
}
