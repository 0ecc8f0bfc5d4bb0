// Stand-in for the Android-PickerView library: the settings a picker builder collects.
package com.bigkoo.pickerview.builder;

import android.content.Context;
import android.graphics.Color;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;

import java.util.Calendar;

public class PickerOptions {
    public final Context context;
    public String title;
    /** Where the picker is shown inline; null shows it as a dialog. */
    public android.view.ViewGroup decorView;
    public int submitColor = Color.parseColor("#057DFF");
    public int cancelColor = Color.parseColor("#057DFF");
    public int titleColor = Color.BLACK;
    public int titleBgColor = Color.parseColor("#F5F5F5");
    /** Color of the wheel text; 0 keeps the platform color. */
    public int textColorCenter;

    // time picker
    public OnTimeSelectListener timeSelectListener;
    public Calendar date;
    /** Shown wheels: year, month, day, hour, minute, second. */
    public String[] labels = {"", "", "", "", "", ""};
    public float lineSpacingMultiplier = 1.6f;
    public boolean outSideCancelable = true;
    public int layoutRes;
    public com.bigkoo.pickerview.listener.CustomListener customListener;
    public com.bigkoo.pickerview.listener.OnTimeSelectChangeListener timeSelectChangeListener;
    public boolean[] type = {true, true, true, false, false, false};
    public Calendar startDate;
    public Calendar endDate;

    // options picker
    public OnOptionsSelectListener optionsSelectListener;
    public int option1;
    public int option2;

    PickerOptions(Context context) {
        this.context = context;
    }
}
