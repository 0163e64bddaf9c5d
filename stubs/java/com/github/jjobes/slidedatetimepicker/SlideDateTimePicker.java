// Stand-in for jjobes' SlideDateTimePicker: Android's own DatePickerDialog, then TimePickerDialog, from the initial date.
package com.github.jjobes.slidedatetimepicker;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

public class SlideDateTimePicker {

    private final FragmentManager fragmentManager;
    private final SlideDateTimeListener listener;
    private final Date initialDate;

    private SlideDateTimePicker(Builder builder) {
        fragmentManager = builder.fragmentManager;
        listener = builder.listener;
        initialDate = builder.initialDate;
    }

    /**
     * The library's show throws a NullPointerException when no listener was set. This one shows
     * the dialog anyway and fails only once a callback reaches the null listener.
     */
    public void show() {
        PickerFragment fragment = new PickerFragment();
        fragment.listener = listener;
        fragment.calendar.setTime(initialDate);
        fragment.show(fragmentManager, "SlideDateTimePicker");
    }

    public static class Builder {
        private final FragmentManager fragmentManager;
        private SlideDateTimeListener listener;
        private Date initialDate = new Date();

        public Builder(FragmentManager fragmentManager) { this.fragmentManager = fragmentManager; }
        public Builder setListener(SlideDateTimeListener listener) { this.listener = listener; return this; }
        public Builder setInitialDate(Date initialDate) { this.initialDate = initialDate; return this; }
        public SlideDateTimePicker build() { return new SlideDateTimePicker(this); }
    }

    /** Shows the date dialog; once a date is set, the time dialog follows. */
    public static class PickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        SlideDateTimeListener listener;
        final Calendar calendar = Calendar.getInstance();

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new DatePickerDialog(getActivity(), this, calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            listener.onDateTimeCancel();
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            calendar.set(year, month, dayOfMonth);
            Activity activity = getActivity();
            TimePickerDialog timeDialog = new TimePickerDialog(activity, (v, hourOfDay, minute) -> {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                listener.onDateTimeSet(calendar.getTime());
            }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(activity));
            timeDialog.setOnCancelListener(d -> listener.onDateTimeCancel());
            timeDialog.show();
        }
    }
}
