// Stand-in for the Android-PickerView library: builds a one- or two-level list picker.
package com.bigkoo.pickerview.builder;

import android.content.Context;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;

public class OptionsPickerBuilder {
    private final PickerOptions options;

    public OptionsPickerBuilder(Context context, OnOptionsSelectListener listener) {
        options = new PickerOptions(context);
        options.optionsSelectListener = listener;
    }

    /** Confirm button color. */
    public OptionsPickerBuilder setSubmitColor(int color) {
        options.submitColor = color;
        return this;
    }

    /** Cancel button color. */
    public OptionsPickerBuilder setCancelColor(int color) {
        options.cancelColor = color;
        return this;
    }

    /** Color of the selected row's text. */
    public OptionsPickerBuilder setTextColorCenter(int color) {
        options.textColorCenter = color;
        return this;
    }

    /**
     * Color of the other rows' text. The platform wheel draws every row in one color, so the
     * stand-in keeps the selected row's color for all rows.
     */
    public OptionsPickerBuilder setTextColorOut(int color) {
        return this;
    }

    /** Title bar background color. */
    public OptionsPickerBuilder setTitleBgColor(int color) {
        options.titleBgColor = color;
        return this;
    }

    /** Title text. */
    public OptionsPickerBuilder setTitleText(String title) {
        options.title = title;
        return this;
    }

    /** Row selected on the first wheel when the picker opens. */
    public OptionsPickerBuilder setSelectOptions(int option1) {
        options.option1 = option1;
        return this;
    }

    /** Rows selected on the two wheels when the picker opens. */
    public OptionsPickerBuilder setSelectOptions(int option1, int option2) {
        options.option1 = option1;
        options.option2 = option2;
        return this;
    }

    /** Where the picker is shown inline; null shows it as a dialog. */
    public OptionsPickerBuilder setDecorView(android.view.ViewGroup decorView) {
        options.decorView = decorView;
        return this;
    }

    /** Builds the picker. */
    public <T> OptionsPickerView<T> build() {
        return new OptionsPickerView<>(options);
    }
}
