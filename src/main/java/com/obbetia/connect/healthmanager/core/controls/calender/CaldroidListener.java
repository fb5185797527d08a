package com.obbetia.connect.healthmanager.core.controls.calender;

import android.view.View;

import java.util.Date;

/**
 * Callbacks of CaldroidFragment. Only a picked date must be handled; the others do nothing unless
 * overridden.
 */
public abstract class CaldroidListener {

    /**
     * A day cell was tapped.
     */
    public abstract void onSelectDate(Date date, View view);

    /**
     * A day cell was long-pressed.
     */
    public void onLongClickDate(Date date, View view) {
    }

    /**
     * The shown month changed; month counts from 1 to 12.
     */
    public void onChangeMonth(int month, int year) {
    }

    /**
     * The calendar's views exist, so dates can now be marked.
     */
    public void onCaldroidViewCreated() {
    }
}
