/*
 * Callback through which the calendar reports the year, month and day the user picked.
 */
package com.obbetia.connect.healthmanager.healthmanagernew.diary.fragment.CalenderLib;

public interface DatePickerController {

	void onDayOfMonthSelected(int year, int month, int day);
}
