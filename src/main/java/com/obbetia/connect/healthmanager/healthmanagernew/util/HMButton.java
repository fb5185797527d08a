/*
 * Button that, when built with attributes, applies a custom font, the default bordered background
 * and a pixel text size from the CustomFontView attributes. It then turns off all-caps and the
 * state list animator, unless an exception occurs first.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;

public class HMButton extends Button {

    private Context context;
    private boolean isDefaultBG;

    public HMButton(Context context) {
        this(context, null);
    }

    public HMButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Passes -1 as defStyle; init does not use that parameter.
        init(context, attrs, -1);
    }

    public HMButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Public so callers can switch between the bordered backgrounds at runtime.
     */
    public void setBackgroundDefault() {
        setBackground(getResources().getDrawable(R.drawable.button_border_curve));
    }

    public void setBackgroundDefaultGrey() {
        setBackground(getResources().getDrawable(R.drawable.button_border_curve_grey));
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        this.context = context;
        this.isDefaultBG = false;

        try {
            // CustomFontView indices: 1 = text size, 2 = font name, 3 = default background
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CustomFontView);
            if (typedArray != null) {
                if (!TextUtils.isEmpty(typedArray.getString(2))) {
                    setTypeface(CustomFontUtils.selectTypeface(this.context, typedArray.getString(2)));
                }

                // When boolean index 3 is true, the default bordered background is applied.
                if (typedArray.getBoolean(3, false)) {
                    setBackgroundDefault();
                }

                // -1 means the attribute is absent. The size is applied in raw pixels so that it
                // is not scaled a second time as sp.
                int textSize = typedArray.getDimensionPixelSize(1, -1);
                if (textSize != -1) {
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, typedArray.getDimensionPixelSize(1, -1));
                }

                typedArray.recycle();
            }

            setAllCaps(false);

            setStateListAnimator(null);
        } catch (Exception ex) {
            // An exception here also skips setAllCaps and the removal of the state list animator.
            App.error(ex);
        }
    }

}
