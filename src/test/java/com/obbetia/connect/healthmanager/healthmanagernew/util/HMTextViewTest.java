package com.obbetia.connect.healthmanager.healthmanagernew.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.util.AttributeSet;

import com.obbetia.connect.healthmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** HMTextView takes its font from assets/fonts by the name in the layout, and its size in pixels. */
@RunWith(RobolectricTestRunner.class)
public class HMTextViewTest {

    @Test
    public void layoutFontNameAndSizeAreApplied() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.hmFontName, "FiraSans-Medium")
                .addAttribute(R.attr.hmTextSize, "21px")
                .build();

        HMTextView view = new HMTextView(activity, attrs);

        assertNotNull(view.getTypeface());
        assertSame(FontCache.getTypeface("fonts/fonthm/FiraSans-Medium.otf", activity), view.getTypeface());
        assertEquals(21f, view.getTextSize(), 0.01f);
    }
}
