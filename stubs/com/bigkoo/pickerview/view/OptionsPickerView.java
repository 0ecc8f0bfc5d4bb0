// Stand-in for the Android-PickerView library: a picker over one list, or over a list and one
// sub-list per entry. Entries are shown with toString().
package com.bigkoo.pickerview.view;

import android.widget.NumberPicker;

import com.bigkoo.pickerview.builder.PickerOptions;

import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private final NumberPicker wheel1;
    private NumberPicker wheel2;
    private List<List<T>> options2Items;

    public OptionsPickerView(PickerOptions options) {
        super(options);
        wheel1 = addWheel();
    }

    /** Sets the entries of a one-wheel picker. */
    public void setPicker(List<T> options1Items) {
        setValues(wheel1, options1Items, options.option1);
    }

    /** Sets the entries of a two-wheel picker: options2Items.get(i) belongs to options1Items.get(i). */
    public void setPicker(List<T> options1Items, List<List<T>> options2Items) {
        this.options2Items = options2Items;
        if (wheel2 == null) {
            wheel2 = addWheel();
            wheel1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    setValues(wheel2, subList(newVal), 0);
                }
            });
        }
        setValues(wheel1, options1Items, options.option1);
        setValues(wheel2, subList(wheel1.getValue()), options.option2);
    }

    private List<T> subList(int index) {
        return options2Items != null && index >= 0 && index < options2Items.size() ? options2Items.get(index) : null;
    }

    private static void setValues(NumberPicker wheel, List<?> items, int selected) {
        int count = items == null ? 0 : items.size();
        String[] labels = new String[Math.max(count, 1)];
        labels[0] = "";
        for (int i = 0; i < count; i++) {
            labels[i] = String.valueOf(items.get(i));
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(labels.length - 1);
        wheel.setDisplayedValues(labels);
        wheel.setValue(Math.max(0, Math.min(selected, labels.length - 1)));
    }

    /** Selects the first wheel's entry. */
    public void setSelectOptions(int option1) {
        wheel1.setValue(option1);
    }

    @Override
    protected void returnData() {
        if (options.optionsSelectListener != null) {
            int option2 = wheel2 == null ? 0 : wheel2.getValue();
            // In this stub the third index is always 0 and the view is null, where the library
            // passes the third wheel's index and the clicked view.
            options.optionsSelectListener.onOptionsSelect(wheel1.getValue(), option2, 0, null);
        }
    }
}
