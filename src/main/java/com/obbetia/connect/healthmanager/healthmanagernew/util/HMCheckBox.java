/*
 * CheckBox that reads a font name and a pixel text size from the CustomFontView attributes in its
 * constructors, like HMButton but without background handling.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.CheckBox;

import com.obbetia.connect.healthmanager.R;

public class HMCheckBox extends CheckBox {

    private Context context;

    public HMCheckBox(Context context) {
        this(context, null);
    }

    public HMCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, -1);
    }

    public HMCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * defStyle is not used. Exceptions are dropped without logging, which leaves the default font
     * and size.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        this.context = context;

        try {
            // CustomFontView indices: 1 = text size, 2 = font name
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomFontView);
            if (typedArray != null) {
                if (!TextUtils.isEmpty(typedArray.getString(2))) {
                    setTypeface(CustomFontUtils.selectTypeface(this.context, typedArray.getString(2)));
                }

                // -1 means the size is not set. The size is applied in pixels so that it is not
                // rescaled.
                int textSize = typedArray.getDimensionPixelSize(1, -1);
                if (textSize != -1) {
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, typedArray.getDimensionPixelSize(1, -1));
                }

                // Returns the typed array for reuse; this is skipped if an exception occurs
                // earlier.
                typedArray.recycle();
            }
        } catch (Exception ex) {
        }
    }
}
