// Stand-in for Android-PickerView's TimePickerView (not served by any registry here): show() opens the platform
// DatePickerDialog, limited to the range if one was set, and hands the chosen day to the listener.
package com.bigkoo.pickerview.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.DatePicker;

import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class TimePickerView {
    private final Context context;
    private final OnTimeSelectListener listener;
    private final Integer submitColor;
    private final Integer cancelColor;
    private final Calendar startDate;
    private final Calendar endDate;

    public TimePickerView(Context context, OnTimeSelectListener listener, Integer submitColor, Integer cancelColor,
                          Calendar startDate, Calendar endDate) {
        this.context = context;
        this.listener = listener;
        this.submitColor = submitColor;
        this.cancelColor = cancelColor;
        this.startDate = startDate;
        this.endDate = endDate;
    }

    /**
     * The library's TimePickerView shows its own wheel pickers. This one opens the platform
     * DatePickerDialog instead, so only a day is chosen and the time of day comes from now or the
     * clamped bound.
     */
    public void show() {
        final Calendar initial = Calendar.getInstance();
        if (endDate != null && initial.after(endDate)) initial.setTimeInMillis(endDate.getTimeInMillis());
        if (startDate != null && initial.before(startDate)) initial.setTimeInMillis(startDate.getTimeInMillis());
        DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar chosen = (Calendar) initial.clone();
                chosen.set(year, month, dayOfMonth);
                if (listener != null) listener.onTimeSelect(chosen.getTime(), view);
            }
        }, initial.get(Calendar.YEAR), initial.get(Calendar.MONTH), initial.get(Calendar.DAY_OF_MONTH));
        if (startDate != null) dialog.getDatePicker().setMinDate(startDate.getTimeInMillis());
        if (endDate != null) dialog.getDatePicker().setMaxDate(endDate.getTimeInMillis());
        dialog.show();
        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (ok != null && submitColor != null) ok.setTextColor(submitColor);
        Button cancel = dialog.getButton(DialogInterface.BUTTON_NEGATIVE);
        if (cancel != null && cancelColor != null) cancel.setTextColor(cancelColor);
    }
}
