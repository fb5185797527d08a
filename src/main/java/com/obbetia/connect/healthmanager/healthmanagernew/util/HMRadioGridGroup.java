/*
 * A TableLayout that makes the RadioButtons placed directly inside its TableRows behave as a
 * single-choice group. Adding a row registers this layout as the click listener of each
 * RadioButton already in that row. A click then unchecks the previously active button and checks
 * the clicked one, which is reported through getCheckedRadioButtonId.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TableLayout;
import android.widget.TableRow;

public class HMRadioGridGroup extends TableLayout implements View.OnClickListener {

    private RadioButton activeRadioButton;

    public HMRadioGridGroup(Context context) {
        super(context);
    }

    public HMRadioGridGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onClick(View clicked) {

        // The cast holds because the listener is only ever attached to RadioButton instances.
        RadioButton clickedRadioButton = (RadioButton) clicked;

        // On the first click there is no previous button to clear. Clicking the active button
        // again simply keeps it checked.
        if (activeRadioButton != null) {
            activeRadioButton.setChecked(false);
        }

        clickedRadioButton.setChecked(true);
        activeRadioButton = clickedRadioButton;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // Every direct child must be a TableRow, or the cast throws. Only buttons already in the
        // row when it is added get wired: buttons added to the row later, or nested deeper, are
        // not.
        TableRow table = (TableRow) child;
        setChildrenOnClickListener(table);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        super.addView(child, params);
        TableRow tableRow = (TableRow) child;
        setChildrenOnClickListener(tableRow);
    }

    private void setChildrenOnClickListener(TableRow tableRow) {

        int childCount = tableRow.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = tableRow.getChildAt(i);
            if (view instanceof RadioButton) {
                view.setOnClickListener(this);
            }
        }
    }

    /**
     * Returns -1 before any click. The selection is tracked only through clicks, so checking a
     * button in code does not change the result.
     */
    public int getCheckedRadioButtonId() {
        if (activeRadioButton != null) {
            return activeRadioButton.getId();
        }
        return -1;
    }

}
