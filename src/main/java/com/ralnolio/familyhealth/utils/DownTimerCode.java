/*
 * Runs a 60-second countdown that ticks once a second on the given button; the caller must call
 * start. It cancels itself when its activity is finishing.
 */
package com.ralnolio.familyhealth.utils;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

import com.ralnolio.familyhealth.R;

/**
 * 获取验证码按钮的 60 秒倒计时：倒计时期间按钮不可点并显示剩余秒数，结束后恢复
 */
public class DownTimerCode extends CountDownTimer {
    private static final long TOTAL_MILLIS = 60 * 1000L;

    private final Context context;
    private final Button button;

    public DownTimerCode(Context context, Button button) {
        super(TOTAL_MILLIS, 1000);
        this.context = context;
        this.button = button;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Cancelling stops both later ticks and onFinish, so a closing page's button is not
        // touched again.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            cancel();
            return;
        }
        button.setEnabled(false);
        // Rounds up, so 59001 ms left shows 60 and 1 ms left shows 1, never 0.
        button.setText(context.getString(R.string.ver_code_count_down, (int) ((millisUntilFinished + 999) / 1000)));
    }

    @Override
    public void onFinish() {
        button.setEnabled(true);
        button.setText(context.getString(R.string.ver_code_get_again));
    }
}
