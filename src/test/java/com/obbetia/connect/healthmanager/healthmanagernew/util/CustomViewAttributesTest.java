package com.obbetia.connect.healthmanager.healthmanagernew.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.obbetia.connect.healthmanager.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The HM widgets read CustomFontView and CustomImgView by raw index; attrs.xml must put the
 * attributes they mean at those indices.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomViewAttributesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void editTextShowsTheLabelAsSuffixOrPrefix() {
        AttributeSet suffix = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.hmShowLabel, "true")
                .addAttribute(R.attr.hmLabelText, "kg")
                .build();
        HMEditText weight = new HMEditText(context, suffix);
        assertEquals("kg", weight.getSuffixValue());
        assertNull(weight.getCompoundDrawables()[0]);
        assertNotNull(weight.getCompoundDrawables()[2]);

        AttributeSet prefix = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.hmShowLabel, "true")
                .addAttribute(R.attr.hmLabelIsPrefix, "true")
                .addAttribute(R.attr.hmLabelText, "Ø")
                .build();
        HMEditText average = new HMEditText(context, prefix);
        assertEquals("", average.getSuffixValue());
        assertNotNull(average.getCompoundDrawables()[0]);
        assertNull(average.getCompoundDrawables()[2]);

        AttributeSet hidden = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.hmLabelText, "kg")
                .build();
        HMEditText plain = new HMEditText(context, hidden);
        assertEquals("", plain.getSuffixValue());
        assertNull(plain.getCompoundDrawables()[2]);
    }

    @Test
    public void buttonTakesSizeFontAndDefaultBackground() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.hmTextSize, "30px")
                .addAttribute(R.attr.hmFontName, "FiraSans_Bold")
                .addAttribute(R.attr.hmDefaultBackground, "true")
                .build();
        HMButton button = new HMButton(context, attrs);

        assertEquals(30f, button.getTextSize(), 0f);
        assertTrue(button.getTypeface() == FontCache.getTypeface(CustomFontUtils.getTypefacePath("FiraSans_Bold"), context));
        assertTrue(button.getBackground() instanceof BitmapDrawable);
    }

    @Test
    public void imageViewTakesItsImage() {
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.hmImgSrc, "@drawable/ico_target_weight_1")
                .build();
        Drawable image = new HMImageView(context, attrs).getDrawable();

        assertTrue(image instanceof BitmapDrawable);
    }
}
