/*
 * Wraps SwitchCompat without adding any behavior. Its three constructors pass the context, XML
 * attributes and default style straight through, so it can be inflated from layouts and used like
 * the base switch.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

/**
 * The app's on/off switch: a compound button, so callers use setChecked, isChecked and
 * CompoundButton.OnCheckedChangeListener.
 */
public class HMSwitchButton extends SwitchCompat {

    public HMSwitchButton(Context context) {
        super(context);
    }

    public HMSwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HMSwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
