/*
 * Wraps the platform DatePickerDialog. The start date is parsed from the caller's string, the
 * chosen date is formatted back into a string and passed to the callback, and the picker's range
 * is clamped to whole years.
 */
package com.zaldevel.datepick;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.zaldevel.commutils.CommFunClass;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MyDatePick {

    /**
     * Shows a date picker starting at currentDate (yyyy-MM-dd; an unreadable value starts at
     * today), limited to 1 January minYear .. 31 December maxYear, and reports the chosen date as
     * yyyy-MM-dd. Cancelling reports nothing.
     */
    public static void showDataPick(Activity activity, String currentDate, String title, int minYear, int maxYear,
                                    final MyAlertDialog.IChooseDateValue chooseDateValue) {
        Calendar current = Calendar.getInstance();
        Date date = CommFunClass.StringFormatDate(currentDate, "yyyy-MM-dd");
        // An unparsable string leaves the calendar at the current date.
        if (date != null) {
            current.setTime(date);
        }

        DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // month is zero-based, so the picker's month 11 becomes 12 in the text;
                // Locale.CHINA keeps the zero-padded digits ASCII whatever the device locale.
                chooseDateValue.onChooseDateValue(String.format(Locale.CHINA, "%04d-%02d-%02d", year, month + 1, dayOfMonth));
            }
        }, current.get(Calendar.YEAR), current.get(Calendar.MONTH), current.get(Calendar.DAY_OF_MONTH));
        dialog.setTitle(title);

        Calendar min = Calendar.getInstance();
        min.set(minYear, Calendar.JANUARY, 1, 0, 0, 0);
        Calendar max = Calendar.getInstance();
        // The last second of the year keeps 31 December itself selectable.
        max.set(maxYear, Calendar.DECEMBER, 31, 23, 59, 59);
        dialog.getDatePicker().setMinDate(min.getTimeInMillis());
        dialog.getDatePicker().setMaxDate(max.getTimeInMillis());
        dialog.show();
    }
}
