package com.obbetia.connect.healthmanager.healthmanagernew.util;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The medication chip field keeps ids and names in step, once per medication. */
@RunWith(RobolectricTestRunner.class)
public class HMSpannableEditTextTest {

    @Test
    public void chipsAreAddedOncePerIdAndClearedTogether() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HMSpannableEditText field = new HMSpannableEditText(activity);

        field.addTxtValues("3", "Aspirin");
        field.addTxtValues("7", "Ibuprofen");
        field.addTxtValues("3", "Aspirin");
        field.format();

        assertEquals(Arrays.asList("3", "7"), field.txtIds);
        assertEquals(Arrays.asList("Aspirin", "Ibuprofen"), field.txtValues);
        assertEquals("Aspirin Ibuprofen", field.getText().toString());

        field.clear();
        assertEquals(0, field.txtIds.size());
        assertEquals(0, field.txtValues.size());
        assertEquals("", field.getText().toString());
    }
}
