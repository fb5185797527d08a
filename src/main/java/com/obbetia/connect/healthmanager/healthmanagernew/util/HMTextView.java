/*
 * Reads an optional font name and pixel text size from the CustomFontView attributes when the view
 * is built, and applies each one only if it is set. It also keeps a free string id beside the
 * text, which callers set and read, plus a helper that recolors many views in one call.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * Text view that takes its font and size from the CustomFontView attributes, like HMButton and
 * HMEditText. It can also carry an id for the text it shows (a medication shortcut keeps the
 * medication id here).
 */
public class HMTextView extends TextView {

    /**
     * The id stays null until setIdForText is called, and no method here changes it when the text
     * changes.
     */
    private String idForText;

    public HMTextView(Context context) {
        // This passes null attributes, so init reads only defaults and normally leaves the font
        // and size as they are.
        this(context, null);
    }

    public HMTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public HMTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Recolors several text views at once.
     */
    public static void setTextColor(int textColor, HMTextView... textViews) {
        // With no views passed, the loop does nothing.
        for (HMTextView textView : textViews) {
            textView.setTextColor(textColor);
        }
    }

    private void init(Context context, AttributeSet attrs) {
        // CustomFontView indices: 1 = text size (px), 2 = font name.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, com.obbetia.connect.healthmanager.R.styleable.CustomFontView);
        try {
            // A missing or empty font name keeps the default typeface.
            if (!TextUtils.isEmpty(typedArray.getString(2))) {
                setTypeface(CustomFontUtils.selectTypeface(context, typedArray.getString(2)));
            }
            // -1 marks "not set", since a real dimension is never negative. The size is applied in
            // px because getDimensionPixelSize has already converted it, so it is not scaled
            // twice.
            int textSize = typedArray.getDimensionPixelSize(1, -1);
            if (textSize != -1) {
                setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            }
        } finally {
            // Recycling in finally returns the TypedArray even if looking up the typeface throws.
            typedArray.recycle();
        }
    }

    public String getValue() {
        return getText().toString();
    }

    public String getIdForText() {
        return idForText;
    }

    public void setIdForText(String idForText) {
        this.idForText = idForText;
    }
}
