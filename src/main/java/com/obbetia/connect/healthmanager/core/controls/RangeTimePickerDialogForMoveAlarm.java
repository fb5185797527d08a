/*
 * Time picker dialog that snaps the wheel back to the last accepted time whenever a change breaks
 * the hour-minute range or the rule for its "start" or "end" title. Accepted values are held in
 * currentHour and currentMinute.
 */
package com.obbetia.connect.healthmanager.core.controls;

import android.app.TimePickerDialog;
import android.content.Context;
import android.widget.TimePicker;

import java.lang.reflect.Field;

public class RangeTimePickerDialogForMoveAlarm extends TimePickerDialog
{
    /**
     * The -1 and 25 defaults lie outside hours 0 to 23, so no range bound applies until setMin or
     * setMax is called.
     */
    private int minHour = -1;
    private int minMinute = -1;

    private int maxHour = 25;
    private int maxMinute = 25;

    private int currentHour = 0;
    private int currentMinute = 0;
    private String startOrEnd = "";
    int startHour = 0;

    public RangeTimePickerDialogForMoveAlarm(Context context, OnTimeSetListener callBack, int hourOfDay, int minute, boolean is24HourView, String alarmTitle, int startHours)
    {
        super(context, callBack, hourOfDay, minute, is24HourView);
        currentHour = hourOfDay;
        currentMinute = minute;
        startOrEnd = alarmTitle;
        startHour = startHours;
        try
        {
            // Reads the superclass's private mTimePicker field by reflection to register this
            // dialog as its change listener; if the lookup fails, the exceptions are swallowed and
            // construction still completes.
            Class<?> superclass = getClass().getSuperclass();
            Field mTimePickerField = superclass.getDeclaredField("mTimePicker");
            mTimePickerField.setAccessible(true);
            TimePicker mTimePicker = (TimePicker) mTimePickerField.get(this);
            mTimePicker.setOnTimeChangedListener(this);
        }
        catch (NoSuchFieldException e){}
        catch (IllegalArgumentException e){}
        catch (IllegalAccessException e){}
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute)
    {
        boolean validTime = true;
        if (hourOfDay < minHour || (hourOfDay == minHour && minute < minMinute))
        {
            validTime = false;
        }
        if (hourOfDay > maxHour || (hourOfDay == maxHour && minute > maxMinute))
        {
            validTime = false;
        }
        // A "start" hour may not exceed 22, and an "end" hour must be later than startHour. For
        // "end" the minute is never taken: with startHour 8, picking 9:15 keeps hour 9 with the
        // previous minute, while 8:30 is rejected.
        if(hourOfDay > 22 && startOrEnd.equals("start"))
            validTime=false;
        if((startOrEnd.equals("end") && hourOfDay <= startHour))
            validTime = false;
        if (validTime)
        {
            currentHour = hourOfDay;
            if(!startOrEnd.equals("end"))
                currentMinute = minute;
        }
        // Called on every change, so a rejected change puts the picker back to the last accepted
        // time.
        updateTime(currentHour, currentMinute);
    }

    public void setMax(int maxHour, int maxMinute)
    {
        this.maxHour = maxHour;
        this.maxMinute = maxMinute;
    }

    public void setMin(int minHour, int minMinute)
    {
        this.minHour = minHour;
        this.minMinute = minMinute;
    }
}
