/*
 * Stores the Google Fit sharing switch for user 16 through DataSharingPlatformsHelper, using the
 * content values HMGoogleFitHelper builds, first switched on and then off. The test checks the
 * helper's queries for this user and the count that another user, 17, sees.
 */
package com.obbetia.connect.healthmanager.data.datahelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseHelper;
import com.obbetia.connect.healthmanager.data.dbmanager.DatabaseManager;
import com.obbetia.connect.healthmanager.healthmanagernew.util.HMGoogleFitHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Google Fit switch is stored for the user on, then off, as the settings screen writes it. */
@RunWith(RobolectricTestRunner.class)
public class DataSharingPlatformsHelperTest {

    @Before
    public void setUp() {
        DatabaseManager.initializeInstance(new DatabaseHelper(RuntimeEnvironment.getApplication()));
        Constants.USER_ID = 16;
    }

    @Test
    public void googleFitSwitchIsStoredOnThenOff() {
        DataSharingPlatformsHelper helper = new DataSharingPlatformsHelper(RuntimeEnvironment.getApplication());
        // With no row stored, no Google Fit data is reported.
        assertFalse(helper.isGoogleFitDataAvailable());

        // SettingsFragment.insertDataSharingPlatform, with the granted scopes
        helper.insertDataSharing(HMGoogleFitHelper.getDataSharingPlatformCV(
                new StringBuilder("https://www.googleapis.com/auth/fitness.activity.write;"), helper));
        assertTrue(helper.isGoogleFitDataAvailable());
        assertTrue(helper.shouldUpdateRecordForCurrentUser(16));
        assertTrue(helper.isCurrentUserAgreed(16));
        // From user 17's side, exactly one other user, 16, has Google Fit enabled.
        assertEquals(1, helper.checkOtherUserEnableGoogleFit(17));

        // saveUpdateData with the switch off
        helper.updateDataSharing(HMGoogleFitHelper.getDataSharingPlatformCV(helper.getSelectedData(16).get(0), false), 16);
        assertFalse(helper.isCurrentUserAgreed(16));
        assertEquals(0, helper.checkOtherUserEnableGoogleFit(17));
        // The update writes an UpdatedSource that contains "DSP".
        assertTrue(helper.getSelectedData(16).get(0).getUpdatedSource().contains("DSP"));
    }
}
