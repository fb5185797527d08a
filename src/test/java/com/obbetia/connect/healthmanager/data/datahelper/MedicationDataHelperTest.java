/*
 * Tests MedicationDataHelper on the user's own medications, the intakes logged in the diary and
 * medications linked to a pulse measurement through PulseAreaDataHelper. addMedication builds the
 * row with a Source made from the next medication record number and returns the helper's insert
 * result, which is 0 when the row is not stored. The tests depend on the DatabaseManager singleton
 * and USER_ID 11 set in setUp, and each test reads back the medication list it just built.
 */
package com.obbetia.connect.healthmanager.data.datahelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;

import com.obbetia.connect.healthmanager.core.json.MedicationTaken;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.core.util.Utilities;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** Own medications, an intake logged in the diary, a medication linked to a measurement. */
@RunWith(RobolectricTestRunner.class)
public class MedicationDataHelperTest {

    private MedicationDataHelper helper;

    @Before
    public void setUp() {
        DatabaseManager.initializeInstance(new DatabaseHelper(RuntimeEnvironment.getApplication()));
        Constants.USER_ID = 11;
        helper = new MedicationDataHelper(RuntimeEnvironment.getApplication());
    }

    /** As InputMedicationFragment fills a new medication. */
    private int addMedication(String name) {
        ContentValues values = new ContentValues();
        values.put("UserId", Constants.USER_ID);
        values.put("MedicationName", name);
        values.put("Strength", 5.0);
        values.put("StrengthUnit", "mg");
        values.put("Dose", 1.0);
        values.put("DoseUnit", "Tablets");
        values.put("HowTaken", "Oral");
        values.put("HowOftenTaken", "1-0-0");
        values.put("ReasonForTaking", "blood pressure");
        values.put("Note", "");
        values.put("GlobalTime", "2024-11-01T08:00:00.000");
        values.put("IsDeleted", false);
        values.put("IsNewRecord", true);
        values.put("CreatedDate", "2024-11-01 09:00:00");
        // The record number part comes from the current maximum medication value.
        values.put("Source", Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "MED"
                + Utilities.getRecordNumber(helper.getMedicationMaxValue()));
        return helper.insertMedicationRecord(values);
    }

    @Test
    public void ownMedicationsAreListedOnceByNameAndADeletedOneLeaves() {
        int ramipril = addMedication("Ramipril");
        assertTrue(ramipril > 0);
        assertTrue(addMedication("Aspirin") > 0);
        // A second medication with a name already in the list returns 0 and is not stored.
        assertEquals(0, addMedication("Ramipril"));

        ArrayList<Medication> list = helper.getMedicationData();
        assertEquals(2, list.size());
        // Ordered by name, Aspirin comes before Ramipril.
        assertEquals("Aspirin", list.get(0).getMedicationName());

        // After the delete only Aspirin remains in the list.
        helper.deleteMedicationRecord(ramipril);
        assertEquals(1, helper.getMedicationData().size());
    }

    @Test
    public void intakeIsLoggedOnItsDayOnce() {
        addMedication("Ramipril");
        // Ramipril is the only medication, so it is at index 0.
        Medication medication = helper.getMedicationData().get(0);
        // as DiaryMedicationUpdateFragment.insertRecord fills it
        ContentValues values = new ContentValues();
        values.put("UserId", Constants.USER_ID);
        values.put("MedicationName", medication.getMedicationName());
        values.put("Note", "with breakfast");
        values.put("CreatedDate", "2024-11-02T08:05:00.000");
        values.put("IsDeleted", false);
        values.put("IsNewRecord", true);
        values.put("Source", helper.getSource(Utilities.getRecordNumber(helper.getMedicationTakenMaxValue())));
        values.put("GlobalTime", "2024-11-02T07:05:00.000");
        values.put("MedicationTakenDate", "2024-11-02 00:00:00");
        values.put("MedicationTakenTime", "2024-11-02 08:00:00");
        values.put("MedicationId", medication.getMedicationId());
        // The same medication, date and time passed a second time return 0, so an intake is stored
        // once for that moment.
        int id = helper.insertMedicationTakenRecord(values, medication, "2024-11-02 00:00:00", "2024-11-02 08:00:00");
        assertTrue(id > 0);
        assertEquals(0, helper.insertMedicationTakenRecord(values, medication, "2024-11-02 00:00:00", "2024-11-02 08:00:00"));

        // The diary's list of intake days holds the date part, 2024-11-02.
        assertEquals("2024-11-02", helper.getMedicationTakenForDiary(11).get(0));
        // Looking up by the day's midnight timestamp returns the one intake with its note.
        ArrayList<MedicationTaken> day = helper.getMedicationTakenbyDate("2024-11-02 00:00:00", 11);
        assertEquals(1, day.size());
        assertEquals("with breakfast", day.get(0).getNote());
    }

    @Test
    public void medicationLinkedToAPulseIsReadBackWithItsDoseUnit() {
        addMedication("Ramipril");
        Medication medication = helper.getMedicationData().get(0);
        PulseAreaDataHelper pulse = new PulseAreaDataHelper(RuntimeEnvironment.getApplication());
        // as InputPulseFragment.insertMedicationRef fills it
        ContentValues ref = new ContentValues();
        ref.put("MedicationId", medication.getMedicationId());
        // No pulse measurement 42 is inserted; the link row alone is enough for the lookup below.
        ref.put("PulseMeasurementID", 42);
        ref.put("UserId", Constants.USER_ID);
        ref.put("Dose", 2.0);
        ref.put("DoseUnit", "Tablets");
        ref.put("CreatedDate", "2024-11-03T10:00:00.000");
        ref.put("GlobalTime", "2024-11-03T09:00:00.000");
        ref.put("Revision", 0);
        ref.put("Source", Constants.APP_TYPE_AND_VERSION + Constants.APP_DEVICE_ID + "MMR"
                + Utilities.getRecordNumber(pulse.getMedicationRefMaxValue()));
        assertTrue(pulse.insertMedicationRefRecord(ref) > 0);

        // Looked up by the pulse column name and id; id 43 has no link, so its list is empty.
        ArrayList<Medication> linked = helper.getMedicationData(pulse.COL_PulseMeasurementID, 42);
        assertEquals(1, linked.size());
        assertEquals("Ramipril", linked.get(0).getMedicationName());
        assertTrue(helper.getMedicationData(pulse.COL_PulseMeasurementID, 43).isEmpty());
    }
}
