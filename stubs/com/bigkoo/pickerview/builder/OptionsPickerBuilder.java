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
    public OptionsPickerBuilder b(int color) {
        options.submitColor = color;
        return this;
    }

    /** Cancel button color. */
    public OptionsPickerBuilder a(int color) {
        options.cancelColor = color;
        return this;
    }

    /** Color of the selected row's text. */
    public OptionsPickerBuilder k(int color) {
        options.textColorCenter = color;
        return this;
    }

    /**
     * Color of the other rows' text. The platform wheel draws every row in one color, so the
     * stand-in keeps the selected row's color for all rows.
     */
    public OptionsPickerBuilder j(int color) {
        return this;
    }

    /** Title bar background color. */
    public OptionsPickerBuilder e(int color) {
        options.titleBgColor = color;
        return this;
    }

    /** Title text. */
    public OptionsPickerBuilder c(String title) {
        options.title = title;
        return this;
    }

    /** Row selected on the first wheel when the picker opens. */
    public OptionsPickerBuilder m(int option1) {
        options.option1 = option1;
        return this;
    }

    /** Rows selected on the two wheels when the picker opens. */
    public OptionsPickerBuilder a(int option1, int option2) {
        options.option1 = option1;
        options.option2 = option2;
        return this;
    }

    /** Builds the picker. */
    public OptionsPickerBuilder a(android.view.ViewGroup decorView) {
        options.decorView = decorView;
        return this;
    }

    public <T> OptionsPickerView<T> a() {
        return new OptionsPickerView<>(options);
    }
}
