/*
 * Lets callers limit the height of the spinner's drop-down. AppCompatSpinner offers no public
 * setter for this, so its private popup field is read by reflection and resized when it is a
 * ListPopupWindow. If the field can't be found or read, the exception is caught and the spinner
 * keeps its default height.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.util;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.ListPopupWindow;

import java.lang.reflect.Field;

/**
 * Spinner whose drop-down list can be given a fixed height, so long lists scroll inside it.
 */
public class HMSpinner extends AppCompatSpinner {

    public HMSpinner(Context context) {
        super(context);
    }

    public HMSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HMSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sets the height in pixels of the drop-down list. The dialog mode has no list popup, and
     * there the call changes nothing.
     */
    public void setPopupHeight(int height) {
        try {
            // The field is looked up by name on AppCompatSpinner itself, because getDeclaredField
            // does not search subclasses or superclasses.
            Field popupField = AppCompatSpinner.class.getDeclaredField("mPopup");
            popupField.setAccessible(true);
            Object popup = popupField.get(this);
            // instanceof also rules out a null popup, so only a list popup is resized.
            if (popup instanceof ListPopupWindow) {
                ((ListPopupWindow) popup).setHeight(height);
            }
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // The spinner keeps its default height.
        }
    }
}
