/*
 * Shows a date picker dialog whose starting day, date role and start date come from the fragment
 * arguments. It limits choices to the span from 100 years ago up to now and writes the chosen day
 * back into an EditText handed to newInstance. That EditText is held in a static field, so every
 * instance works on whichever field was passed last. For an end date, onDateSet keeps the pick
 * only when checkDate finds the start date on or before it.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.util;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import com.obbetia.connect.healthmanager.R;
import com.obbetia.connect.healthmanager.core.controls.OnDateCancelListener;
import com.obbetia.connect.healthmanager.core.util.Constants;
import com.obbetia.connect.healthmanager.healthmanagernew.global.App;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    private final Logger log = LoggerFactory.getLogger(DatePickerFragment.class);
    private static final String TAG = DatePickerFragment.class.getSimpleName();
    private DatePickerDialog.OnDateSetListener dateSetListener = null;
    private OnDateCancelListener dateCancelListener = null;
    private DatePickerDialog dialog = null;

    private String dateType;
    private String startDate;
    /**
     * Static, so each newInstance call replaces it for all instances. onDateSet both reads its
     * current text and writes the result into it.
     */
    private static EditText HMetStartDate;
    private Calendar dateTimeCalendar;
    /**
     * -1 means no divider colour; the recolouring block in onCreateDialog runs only for any other
     * value.
     */
    private int color = -1;

    public static DatePickerFragment newInstance(EditText HMetStartDate) {
        DatePickerFragment.HMetStartDate = HMetStartDate;
        return new DatePickerFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // The caller must set arguments holding "Year", "Month", "Day", "dateType" and
        // "startDate". A missing int key reads as 0, and Month is passed on as a zero-based month.
        Bundle bundle = getArguments();
        int year = bundle.getInt("Year");
        int month = bundle.getInt("Month");
        int day = bundle.getInt("Day");
        dateType = bundle.getString("dateType");
        startDate = bundle.getString("startDate");

        dialog = new DatePickerDialog(getActivity(), R.style.datepicker, this,
                year, month, day);
        if (color != -1) {
            // Each divider view is looked up by its framework id name at runtime. Any that this
            // picker lacks comes back null and is skipped.
            View titleDivider = dialog.getDatePicker().findViewById(dialog.getDatePicker().getResources().getIdentifier("titleDivider", "id", "android"));
            if (titleDivider != null) {
                titleDivider.setBackgroundColor(color);
            }
            View divider = dialog.getDatePicker().findViewById(dialog.getDatePicker().getResources().getIdentifier("divider", "id", "android"));
            if (divider != null) {
                divider.setBackgroundColor(color);
            }
            View selectionDivider = dialog.getDatePicker().findViewById(dialog.getDatePicker().getResources().getIdentifier("selectionDivider", "id", "android"));
            if (selectionDivider != null) {
                selectionDivider.setBackgroundColor(color);
            }

            View mSelectionDivider = dialog.getDatePicker().findViewById(dialog.getDatePicker().getResources().getIdentifier("mSelectionDivider", "id", "android"));
            if (mSelectionDivider != null) {
                mSelectionDivider.setBackgroundColor(color);
            }

        }

        /* Set max date today date */
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        App.error("MAX_DATE", "" + new SimpleDateFormat("dd/MMM/yyyy HH:mm:ss").format(System.currentTimeMillis()));

        /* Set min date 100 years back */
        Calendar calendar = Calendar.getInstance();
        // Worked example: in year Y, the calendar becomes the same day and time of day in Y-100,
        // and the minimum set below is one second before that instant.
        calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 100);

        App.error("MIN_DATE", "" + new SimpleDateFormat("dd/MMM/yyyy HH:mm:ss").format(calendar.getTime()));

        dialog.getDatePicker().setMinDate(calendar.getTimeInMillis() - 1000);

        return dialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        try {
            SimpleDateFormat sdf = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
            // The current text must parse with Constants.DATE_FORMAT so its remaining fields are
            // kept while year, month and day are overwritten. If parsing fails, the catch below
            // logs the error and the text stays as it was.
            Date dateObject = sdf.parse(HMetStartDate.getText().toString());

            dateTimeCalendar = Calendar.getInstance();
            dateTimeCalendar.setTime(dateObject);
            dateTimeCalendar.set(Calendar.YEAR, year);
            // monthOfYear from the picker is zero-based, the same as Calendar.MONTH, so it needs
            // no adjustment.
            dateTimeCalendar.set(Calendar.MONTH, monthOfYear);
            dateTimeCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

            // Any dateType other than "endDate" (ignoring case) is written without a comparison. A
            // null dateType throws here and is caught below.
            if (dateType.equalsIgnoreCase("endDate")) {
                String selectedDate = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault()).format(dateTimeCalendar.getTime());
                // checkDate(startDate, selected) is true when the start is on or before the pick,
                // so an end date equal to the start date is accepted. Otherwise the text is left
                // unchanged.
                if (checkDate(startDate, selectedDate)) {
                    HMetStartDate.setText(new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault()).format(dateTimeCalendar.getTime()));
                } else {
                    App.error("Date","Selected EndDate is greater than StartDate.");
                }
            } else {
                HMetStartDate.setText(new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault()).format(dateTimeCalendar.getTime()));
            }

        } catch (Exception e) {
            App.error(TAG, "onDateSet", e);
            log.error("onDateSet", e);
        }
    }

    /**
     * Parses both strings with Constants.DATE_FORMAT and returns true when date1 is not after
     * date2, so two equal dates give true. A ParseException is logged and yields false.
     */
    public boolean checkDate(String date1, String date2) {
        SimpleDateFormat dates = new SimpleDateFormat(Constants.DATE_FORMAT, Locale.getDefault());
        try {
            if (dates.parse(date1).compareTo(dates.parse(date2)) <= 0) {
                return true;
            } else {
                return false;
            }

        } catch (ParseException e1) {
            App.error(TAG, "checkDate", e1);
            log.error("checkDate", e1);
        }
        return false;
    }

}
