/*
 * Shows a dialog with seven day rows, Sunday through Saturday, that the user toggles to pick
 * repeat days, and returns the choice as a comma-separated string of "0"/"1" flags. The dayFlags
 * array is the shared state: the three-argument constructor fills it from an earlier string and
 * checks the matching rows, each row tap toggles that row and rewrites its slot, and the yes
 * button joins the array for the listener. Every tap enters through onClick, which hands a closure
 * to SingleClickAspect's around advice, so handleClick runs only when that advice proceeds.
 */
package com.ralnolio.familyhealth.widget.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.leo.click.SingleClickAspect;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.widget.LineCheckboxLayout;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

public class ClockRepeatDialog extends BaseDialog implements View.OnClickListener {
    private TextView titleView;

    private LineCheckboxLayout sundayItem;
    private LineCheckboxLayout mondayItem;
    private LineCheckboxLayout tuesdayItem;
    private LineCheckboxLayout wednesdayItem;
    private LineCheckboxLayout thursdayItem;
    private LineCheckboxLayout fridayItem;
    private LineCheckboxLayout saturdayItem;
    private Button yesButton;
    private Button noButton;

    private OnDialogClick listener;

    private String repeatText;

    /**
     * One entry per day, index 0 for Sunday through 6 for Saturday, in the same order that
     * applyDayFlags, handleClick and buildDayFlagString use. Every entry starts at "0", so
     * confirming without touching a row yields "0,0,0,0,0,0,0".
     */
    private String[] dayFlags = {"0", "0", "0", "0", "0", "0", "0"};

    public ClockRepeatDialog(Context context) {
        super(context);

        setContentView(R.layout.dialog_clock_repeat);

        // Back presses and outside taps don't close it, so yes and no are the only ways out.
        setCancelable(false);

        titleView = findViewById(R.id.title);
        noButton = findViewById(R.id.no);
        yesButton = findViewById(R.id.yes);

        sundayItem = findViewById(R.id.itemSunday);
        mondayItem = findViewById(R.id.itemMonday);
        tuesdayItem = findViewById(R.id.itemTuesday);
        wednesdayItem = findViewById(R.id.itemWednesday);
        thursdayItem = findViewById(R.id.itemThursday);
        fridayItem = findViewById(R.id.itemFriday);
        saturdayItem = findViewById(R.id.itemSaturday);

        noButton.setOnClickListener(this);
        yesButton.setOnClickListener(this);

        titleView.setText(context.getResources().getString(R.string.repeat));

        sundayItem.setTitle(context.getResources().getString(R.string.sunday));
        mondayItem.setTitle(context.getResources().getString(R.string.monday));
        tuesdayItem.setTitle(context.getResources().getString(R.string.tuesday));
        wednesdayItem.setTitle(context.getResources().getString(R.string.wednesday));
        thursdayItem.setTitle(context.getResources().getString(R.string.thursday));
        fridayItem.setTitle(context.getResources().getString(R.string.friday));
        saturdayItem.setTitle(context.getResources().getString(R.string.saturday));

        sundayItem.setOnClickListener(this);
        mondayItem.setOnClickListener(this);
        tuesdayItem.setOnClickListener(this);
        wednesdayItem.setOnClickListener(this);
        thursdayItem.setOnClickListener(this);
        fridayItem.setOnClickListener(this);
        saturdayItem.setOnClickListener(this);

        // Saturday is the last row, so its line view is hidden.
        saturdayItem.getLineView().setVisibility(View.GONE);
    }

    public ClockRepeatDialog(Context context, OnDialogClick listener) {
        this(context);
        this.listener = listener;
    }

    /**
     * The split result replaces dayFlags outright, so "1,0,0,0,0,0,1" checks Sunday and Saturday,
     * and a null string keeps the all-zero flags. The string needs at least seven entries, or
     * applyDayFlags indexes past the array. Any entries beyond seven are kept and come back out in
     * the confirmed string.
     */
    public ClockRepeatDialog(Context context, String repeatText, OnDialogClick listener) {
        this(context);

        if (repeatText != null) {
            this.repeatText = repeatText;

            dayFlags = repeatText.split(",");

            applyDayFlags();
        }

        this.listener = listener;
    }

    /**
     * Only an entry exactly equal to "1" checks its row. Any other value, such as "0" or " 1" with
     * a space, leaves the row untouched.
     */
    private void applyDayFlags() {
        if (dayFlags[0].equals("1")) {
            sundayItem.setChecked();
        }

        if (dayFlags[1].equals("1")) {
            mondayItem.setChecked();
        }

        if (dayFlags[2].equals("1")) {
            tuesdayItem.setChecked();
        }

        if (dayFlags[3].equals("1")) {
            wednesdayItem.setChecked();
        }

        if (dayFlags[4].equals("1")) {
            thursdayItem.setChecked();
        }

        if (dayFlags[5].equals("1")) {
            fridayItem.setChecked();
        }

        if (dayFlags[6].equals("1")) {
            saturdayItem.setChecked();
        }
    }

    /**
     * Describes the execution of onClick. It is built once when the class loads and reused for
     * every click's join point.
     */
    private static JoinPoint.StaticPart onClickJoinPoint = null;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("ClockRepeatDialog.java", ClockRepeatDialog.class);
        onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.widget.dialog.ClockRepeatDialog", "android.view.View", "v", "", "void"), 116);
    }

    /**
     * Does the actual click handling and is reached only through the closure built in onClick. A
     * dialog made without a listener just closes on yes and no.
     */
    static final void handleClick(ClockRepeatDialog dialog, View v, JoinPoint jp) {
        // Yes and no call the listener before dismiss, so listener code runs while the dialog is
        // still showing. A day row is toggled first, and then its selected state is copied into
        // its slot. For example, if Monday reports selected after the toggle, dayFlags[1] becomes
        // "1".
        switch (v.getId()) {
            case R.id.no:
                if (dialog.listener != null)
                    dialog.listener.onCancel();
                dialog.dismiss();
                break;

            case R.id.yes:
                if (dialog.listener != null)
                    dialog.listener.onConfirm(dialog.buildDayFlagString());
                dialog.dismiss();
                break;

            case R.id.itemSunday:
                dialog.toggleDay(v);
                dialog.dayFlags[0] = v.isSelected() ? "1" : "0";
                break;

            case R.id.itemMonday:
                dialog.toggleDay(v);
                dialog.dayFlags[1] = v.isSelected() ? "1" : "0";
                break;

            case R.id.itemTuesday:
                dialog.toggleDay(v);
                dialog.dayFlags[2] = v.isSelected() ? "1" : "0";
                break;

            case R.id.itemWednesday:
                dialog.toggleDay(v);
                dialog.dayFlags[3] = v.isSelected() ? "1" : "0";
                break;

            case R.id.itemThursday:
                dialog.toggleDay(v);
                dialog.dayFlags[4] = v.isSelected() ? "1" : "0";
                break;

            case R.id.itemFriday:
                dialog.toggleDay(v);
                dialog.dayFlags[5] = v.isSelected() ? "1" : "0";
                break;

            case R.id.itemSaturday:
                dialog.toggleDay(v);
                dialog.dayFlags[6] = v.isSelected() ? "1" : "0";
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The join point and closure carry this dialog and the clicked view into the advice, and
        // handleClick is reached only if the advice calls the closure's run. Any Throwable from
        // the advice or the handler passes through sneakyThrow unchanged.
        try {
            /** aop **/
            JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, v);
            SingleClickAspect aspect = SingleClickAspect.aspectOf();
            ClickClosure ajcClosure1 = new ClickClosure(new Object[]{this, v, joinPoint});
            aspect.aroundClick(ajcClosure1.linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Joins the flags with commas and no trailing comma. With Sunday and Friday set, the result is
     * "1,0,0,0,0,1,0".
     */
    private String buildDayFlagString() {
        StringBuffer flagBuf = new StringBuffer();

        for (int i = 0; i < dayFlags.length; i++) {
            flagBuf.append(dayFlags[i]);

            if (i < (dayFlags.length - 1)) {
                flagBuf.append(",");
            }
        }

        return flagBuf.toString();
    }

    /**
     * Chooses setChecked or setUnchecked from the row's current isSelected state. The cast means
     * only the seven LineCheckboxLayout rows may be passed in.
     */
    private void toggleDay(View v) {
        LineCheckboxLayout cb = (LineCheckboxLayout) v;

        if (cb.isSelected()) {
            cb.setUnchecked();
        } else {
            cb.setChecked();
        }
    }

    // rethrows whatever the advice throws without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type parameter is not checked at run time, so checked exceptions escape
        // without being declared. The RuntimeException return type only lets callers write throw
        // in front of the call.
        throw (T) thrown;
    }

    /**
     * onConfirm receives the joined flag string when yes is tapped, and onCancel runs when no is
     * tapped.
     */
    public interface OnDialogClick {
        void onConfirm(String repeat);

        void onCancel();
    }

    /**
     * Holds the dialog, the clicked view and the join point in its state array, in that order.
     */
    public static class ClickClosure
      extends AroundClosure
    {
      public ClickClosure(Object[] state)
      {
        super(state);
      }
  
      /**
       * Ignores its args and calls handleClick with the stored state. It returns null because
       * onClick returns nothing.
       */
      public Object run(Object[] args)
      {
        Object[] state = this.state;
        ClockRepeatDialog.handleClick((ClockRepeatDialog)state[0], (View)state[1], (JoinPoint)state[2]);
        return null;
      }
    }
}
