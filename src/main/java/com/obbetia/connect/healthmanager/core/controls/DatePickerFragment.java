package com.obbetia.connect.healthmanager.core.controls;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * DatePickerFragment.java
 * <p>
 * <p>
 * This class is used to promote date picker fragment. Two is listener provide to communicate
 * between parent and child.
 */
public class DatePickerFragment extends DialogFragment
        implements DatePickerDialog.OnDateSetListener {

    /**
     * A reference to Activity for as a context
     */
    private Activity activity;

    /**
     * Arguments holding the initial year, month and day
     */
    private Bundle bndArgs;

    /**
     * A constant who define Key for start Date
     */
    public static final String START_DATE = "startDate";

    /**
     * A constant who define label for date type like start, end, dob.
     */
    public static final String DATE_TYPE = "dateType";

    /**
     * A constant who define key for date picker
     */
    public static final String DATE_PICKER = "datePicker";

    /**
     * A constant define Key for End Date
     */
    public static final String END_DATE = "startDate";

    public static final String YEAR = "Year";
    public static final String MONTH = "Month";
    public static final String DAY = "Day";


    /**
     * A instance of OnDateSetListener
     */
    private OnDateSetListener dateSetListener = null;

    /**
     * A instance of OnDateCancelListener
     */
    private OnDateCancelListener dateCancelListener = null;

    /**
     * A reference to date picker Dialog
     */
    private DatePickerDialog dialog = null;
    /**
     * -1 means no divider color or no explicit theme.
     */
    private int color = -1;
    private int themeResId = -1;
    private int year;
    private int month;
    private int day;
    private boolean isFutureDateAllow;

    /**
     * This method is used to get instance of DatePickerFragment.
     *
     * @param Activity             mActivity       reference to activity as a context.
     * @param int                  themeResId      A theme ref id
     * @param OnDateSetListener    dateSetListener a listener
     * @param OnDateCancelListener dateCancelListener
     * @param boolean              isFutureDateAllow
     * @return DatePickerFragment date picker instance
     */
    public static DatePickerFragment getInstance(Activity mActivity, int themeResId,
            OnDateSetListener dateSetListener,
            OnDateCancelListener dateCancelListener,
            boolean isFutureDateAllow) {
        // Resolves to the overload taking color and themeResId, with -1 as color.
        return DatePickerFragment.getInstance(mActivity, -1, themeResId, dateSetListener, dateCancelListener, isFutureDateAllow);
    }

    /**
     * This method is used to get instance of DatePickerFragment.
     *
     * @param Activity             mActivity       reference to activity as a context.
     * @param Bundle               bundle          optional
     * @param int                  themeResId      A theme ref id
     * @param OnDateSetListener    dateSetListener a listener
     * @param OnDateCancelListener dateCancelListener
     * @param boolean              isFutureDateAllow
     * @return DatePickerFragment date picker instance
     */
    public static DatePickerFragment getInstance(Activity mActivity, Bundle bundle, int themeResId,
            OnDateSetListener dateSetListener,
            OnDateCancelListener dateCancelListener,
            boolean isFutureDateAllow) {
        return DatePickerFragment
                .getInstance(mActivity, bundle, -1, themeResId, dateSetListener, dateCancelListener, isFutureDateAllow);
    }


    /**
     * This method is used to get instance of DatePickerFragment.
     *
     * @param Activity             mActivity       context of current
     * @param int                  color           a color number
     * @param int                  themeResId      A theme ref id
     * @param OnDateSetListener    dateSetListener a listener
     * @param OnDateCancelListener dateCancelListener
     * @param boolean              isFutureDateAllow
     * @return DatePickerFragment a instance of DatePickerFragment
     */
    public static DatePickerFragment getInstance(Activity mActivity, int color, int themeResId,
            OnDateSetListener dateSetListener,
            OnDateCancelListener dateCancelListener,
            boolean isFutureDateAllow) {
        return DatePickerFragment
                .getInstance(mActivity, null, color, themeResId, dateSetListener, dateCancelListener, isFutureDateAllow);
    }


    /**
     * This method is used to get instance of DatePickerFragment.
     *
     * @param Activity             mActivity       a reference to activity as a context
     * @param Bundle               bundle          optional
     * @param int                  color           can be -1
     * @param int                  themeResId      can be -1
     * @param OnDateSetListener    dateSetListener a listener
     * @param OnDateCancelListener dateCancelListener a listener
     * @param boolean              isFutureDateAllow is future date allows
     * @return DatePickerFragment date picker instance
     */
    public static DatePickerFragment getInstance(Activity mActivity, Bundle bundle, int color,
            int themeResId, OnDateSetListener dateSetListener,
            OnDateCancelListener dateCancelListener,
            boolean isFutureDateAllow) {
        // These fields do not live in the fragment arguments, so they are lost if the fragment is
        // recreated; onCreateDialog then falls back to getArguments() and the host activity.
        DatePickerFragment dateFragment = new DatePickerFragment();
        dateFragment.activity = mActivity;
        dateFragment.bndArgs = bundle;
        dateFragment.color = color;
        dateFragment.themeResId = themeResId;
        dateFragment.dateSetListener = dateSetListener;
        dateFragment.dateCancelListener = dateCancelListener;
        dateFragment.isFutureDateAllow = isFutureDateAllow;
        return dateFragment;
    }

    /**
     * Builds the date picker dialog from the stored arguments, theme and divider color.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (bndArgs == null) {
            bndArgs = getArguments();
        }

        if (activity == null && getActivity() != null) {
            activity = getActivity();
        }

        if (activity == null) {
            dismiss();
        }

        // If the activity does not implement a listener, the failed cast is swallowed, leaving
        // that listener and any later one in this block null, so their callbacks are skipped.
        try {
            if (dateSetListener == null) {
                dateSetListener = (OnDateSetListener) activity;
            }

            if (dateCancelListener == null) {
                dateCancelListener = (OnDateCancelListener) activity;
            }
        } catch (Exception e) {

        }

        // Without arguments year, month and day keep their current values (0 on a new instance);
        // month is zero-based as in Calendar.
        if (bndArgs != null) {
            this.year = bndArgs.getInt(DatePickerFragment.YEAR);
            this.month = bndArgs.getInt(DatePickerFragment.MONTH);
            this.day = bndArgs.getInt(DatePickerFragment.DAY);
        }

        if (themeResId != -1) {
            dialog = new DatePickerDialog(activity, themeResId, this, this.year, this.month, this.day);
        } else {
            dialog = new DatePickerDialog(activity, this, this.year, this.month, this.day);
        }

        // Recolors platform divider views looked up by internal id names; any of them may be
        // absent, so each lookup is null-checked.
        if (color != -1) {
            View titleDivider = dialog.getDatePicker()
                    .findViewById(dialog.getDatePicker().getResources()
                            .getIdentifier("titleDivider", "id", "android"));
            if (titleDivider != null) {
                titleDivider.setBackgroundColor(color);
            }
            View dateDivider = dialog.getDatePicker()
                    .findViewById(dialog.getDatePicker().getResources()
                            .getIdentifier("divider", "id", "android"));
            if (dateDivider != null) {
                dateDivider.setBackgroundColor(color);
            }
            View mSelectionDivider = dialog.getDatePicker()
                    .findViewById(dialog.getDatePicker().getResources()
                            .getIdentifier("selectionDivider", "id", "android"));
            if (mSelectionDivider != null) {
                mSelectionDivider.setBackgroundColor(color);
            }

            View mSelector = dialog.getDatePicker()
                    .findViewById(dialog.getDatePicker().getResources()
                            .getIdentifier("mSelectionDivider", "id", "android"));
            if (mSelector != null) {
                mSelector.setBackgroundColor(color);
            }
        }
        // Only dates up to the current moment can be picked.
        if (!isFutureDateAllow) {
            dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        }

        // The earliest selectable date is one second before the same moment 100 years ago.
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.set(Calendar.YEAR, mCalendar.get(Calendar.YEAR) - 100);
        dialog.getDatePicker().setMinDate(mCalendar.getTimeInMillis() - 1000);
        return dialog;
    }

    /**
     * The month is forwarded unchanged, still zero-based.
     */
    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // Forward the date chosen by the user
        if (dateSetListener != null) {
            dateSetListener.onDateSet(year, month, day);
        }
    }

    /**
     * A cancelled dialog reports only through OnDateCancelListener; onDateSet is not called.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        if (dateCancelListener != null) {
            dateCancelListener.onDateCancel();
        }
    }

    /**
     * Valid only after onCreateDialog has built the dialog, and has effect only when a color other
     * than -1 was given.
     */
    public void setTitleDivider(int resid) {
        if (color != -1) {
            View titleDivider = dialog.getDatePicker().findViewById(resid);
            if (titleDivider != null) {
                titleDivider.setBackgroundColor(color);
            }
        }
    }
}
