/*
 * A RadioButton that applies a named font and a text size from the same CustomFontView attribute
 * indices that HMEditText uses. It has none of that class's filters, labels or menu handling, and
 * exceptions while reading the attributes are silently ignored.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.RadioButton;

/**
 * The Class HMRadioButton.
 *
 */
public class HMRadioButton extends RadioButton
{
    private Context context;
    private static final int DEFAULT_BORDER_COLOR = Color.RED;

    public HMRadioButton(Context context)
    {
        // Passes null attributes, so init runs with every styled attribute at its default.
        this(context, null);
    }

    public HMRadioButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init(context, attrs, -1);
    }

    public HMRadioButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Load custom style from XML with custom font and placeholder
     *
     * @param context  {@link Context}
     * @param attrs    {@link AttributeSet}
     * @param defStyle {@link Integer}
     */

    private void init(Context context, AttributeSet attrs, int defStyle)
    {
        this.context = context;

        try
        {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, com.obbetia.connect.healthmanager.R.styleable.CustomFontView);
            if (typedArray != null)
            {
                // An empty or missing font name keeps the default typeface.
                if (!TextUtils.isEmpty(typedArray.getString(2)))
                    setTypeface(CustomFontUtils.selectTypeface(this.context, typedArray.getString(2)));
                // The size is read with getInt and used directly as pixels, so a value of 42 gives
                // 42px text. HMEditText reads the same index with getDimensionPixelSize instead.
                if (typedArray.getInt(1, -1) != -1)
                    this.setTextSize(TypedValue.COMPLEX_UNIT_PX,typedArray.getInt(1, -1));
                typedArray.recycle();
            }
        }
        catch (Exception e)
        {

        }
    }

}
