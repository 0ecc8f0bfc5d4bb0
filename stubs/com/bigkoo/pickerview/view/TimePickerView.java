// Stand-in for the Android-PickerView library: a date and time picker (year, month, day, hour,
// minute wheels as the type asks), as a dialog or inline.
package com.bigkoo.pickerview.view;

import android.widget.NumberPicker;

import com.bigkoo.pickerview.builder.PickerOptions;

import java.util.Calendar;

public class TimePickerView extends BasePickerView {
    private final NumberPicker yearWheel;
    private final NumberPicker monthWheel;
    private final NumberPicker dayWheel;
    private final NumberPicker hourWheel;
    private final NumberPicker minuteWheel;
    private final Calendar start;
    private final Calendar end;

    public TimePickerView(PickerOptions options) {
        super(options);
        start = options.startDate != null ? (Calendar) options.startDate.clone() : calendar(1900, 0, 1);
        end = options.endDate != null ? (Calendar) options.endDate.clone() : calendar(2100, 11, 31);
        yearWheel = addWheel();
        monthWheel = addWheel();
        dayWheel = addWheel();
        hourWheel = addWheel();
        minuteWheel = addWheel();
        // Only five wheels are built, so the sixth type flag and the seconds label are ignored and
        // seconds are never picked, unlike the library, which shows a seconds wheel when type[5]
        // is true.
        NumberPicker[] shown = {yearWheel, monthWheel, dayWheel, hourWheel, minuteWheel};
        for (int i = 0; i < shown.length; i++) {
            shown[i].setVisibility(options.type[i] ? android.view.View.VISIBLE : android.view.View.GONE);
            final String label = options.labels[i];
            shown[i].setFormatter(new NumberPicker.Formatter() {
                @Override
                public String format(int value) {
                    return value + label;
                }
            });
        }
        NumberPicker.OnValueChangeListener rangeUpdater = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                updateRanges();
                if (TimePickerView.this.options.timeSelectChangeListener != null) {
                    TimePickerView.this.options.timeSelectChangeListener.onTimeSelectChanged(selected().getTime());
                }
            }
        };
        yearWheel.setOnValueChangedListener(rangeUpdater);
        monthWheel.setOnValueChangedListener(rangeUpdater);
        dayWheel.setOnValueChangedListener(rangeUpdater);
        hourWheel.setOnValueChangedListener(rangeUpdater);
        minuteWheel.setOnValueChangedListener(rangeUpdater);

        Calendar selected = options.date != null ? (Calendar) options.date.clone() : Calendar.getInstance();
        if (selected.before(start)) selected = (Calendar) start.clone();
        if (selected.after(end)) selected = (Calendar) end.clone();
        yearWheel.setMinValue(start.get(Calendar.YEAR));
        yearWheel.setMaxValue(end.get(Calendar.YEAR));
        yearWheel.setValue(selected.get(Calendar.YEAR));
        monthWheel.setMinValue(1);
        monthWheel.setMaxValue(12);
        monthWheel.setValue(selected.get(Calendar.MONTH) + 1);
        dayWheel.setMinValue(1);
        dayWheel.setMaxValue(31);
        dayWheel.setValue(selected.get(Calendar.DAY_OF_MONTH));
        hourWheel.setMinValue(0);
        hourWheel.setMaxValue(23);
        hourWheel.setValue(selected.get(Calendar.HOUR_OF_DAY));
        minuteWheel.setMinValue(0);
        minuteWheel.setMaxValue(59);
        minuteWheel.setValue(selected.get(Calendar.MINUTE));
        updateRanges();
    }

    /** Limits months and days to the selected year and month and to the selectable range. */
    private void updateRanges() {
        int year = yearWheel.getValue();
        int minMonth = year == start.get(Calendar.YEAR) ? start.get(Calendar.MONTH) + 1 : 1;
        int maxMonth = year == end.get(Calendar.YEAR) ? end.get(Calendar.MONTH) + 1 : 12;
        int month = clamp(monthWheel.getValue(), minMonth, maxMonth);
        monthWheel.setMinValue(minMonth);
        monthWheel.setMaxValue(maxMonth);
        monthWheel.setValue(month);

        Calendar firstOfMonth = calendar(year, month - 1, 1);
        int minDay = year == start.get(Calendar.YEAR) && month - 1 == start.get(Calendar.MONTH) ? start.get(Calendar.DAY_OF_MONTH) : 1;
        int maxDay = year == end.get(Calendar.YEAR) && month - 1 == end.get(Calendar.MONTH)
                ? end.get(Calendar.DAY_OF_MONTH) : firstOfMonth.getActualMaximum(Calendar.DAY_OF_MONTH);
        int day = clamp(dayWheel.getValue(), minDay, maxDay);
        dayWheel.setMinValue(minDay);
        dayWheel.setMaxValue(maxDay);
        dayWheel.setValue(day);
    }

    @Override
    protected void returnData() {
        if (options.timeSelectListener != null) {
            // The view handed to the listener is always null in this stub, where the library
            // passes the clicked view.
            options.timeSelectListener.onTimeSelect(selected().getTime(), null);
        }
    }

    private Calendar selected() {
        Calendar selected = calendar(yearWheel.getValue(), monthWheel.getValue() - 1, dayWheel.getValue());
        selected.set(Calendar.HOUR_OF_DAY, hourWheel.getValue());
        selected.set(Calendar.MINUTE, minuteWheel.getValue());
        return selected;
    }

    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    private static Calendar calendar(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return calendar;
    }
}
