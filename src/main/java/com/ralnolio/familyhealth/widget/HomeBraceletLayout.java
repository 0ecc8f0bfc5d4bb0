/*
 * Shows one family member's bracelet summary on the home screen: steps, distance, calories, heart
 * rate, sleep time, two circular progress charts, a health suggestion block and an online consult
 * entry. onFinishInflate looks up the child views, styles the fixed labels and makes the step,
 * heart and sleep tiles clickable. bindData then fills the numbers with size and color spans,
 * calls setSuggestDataStyle to choose which suggestion source to show, and calls bindContact to
 * attach the user bean to the consult view. Each click goes through onClick, which needs the
 * fragment from setHomeBraceletFragment to check login before any screen opens.
 */
package com.ralnolio.familyhealth.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dinuscxj.progressbar.CircleProgressBar;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.mode.BraceletDataBean;
import com.ralnolio.familyhealth.mode.FamilyUserBean;
import com.ralnolio.familyhealth.nim.activity.MyP2PMessageActivity;
import com.ralnolio.familyhealth.ui.home.BraceletHeartActivity;
import com.ralnolio.familyhealth.ui.home.BraceletSleepActivity;
import com.ralnolio.familyhealth.ui.home.BraceletStepNumActivity;
import com.ralnolio.familyhealth.ui.home.fragment.HomeBraceletFragment;
import com.ralnolio.familyhealth.utils.DensityUtils;
import com.ralnolio.familyhealth.utils.ImageUtils;
import com.ralnolio.familyhealth.utils.StringUtils;
import com.ralnolio.familyhealth.widget.dialog.TipsDialog;

import java.util.Random;

/**
 * 首页手环显示
 */
public class HomeBraceletLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Shown whenever a step, distance or calorie value is zero, negative or not a number.
     */
    private static final String ZERO_TEXT = "0";

    /**
     * Used as the 100% point of the circle charts: heart rate as a percent of 220, and sleep as a
     * percent of 840 minutes (14 hours).
     */
    private static final int MAX_HEART_RATE = 220;
    private static final int MAX_SLEEP_MINUTES = 14 * 60;
    private static final int COLOR_NORMAL = R.color.color_00BBAA;
    private static final int COLOR_ABNORMAL = R.color.color_FF6944;
    private static final int ICON_COMMA_GREEN = R.drawable.ic_comma_green;
    private static final int ICON_COMMA_RED = R.drawable.ic_comma_red;
    private HomeBraceletFragment homeBraceletFragment;
    // 步数
    private TextView stepNumText;
    // 步数公里
    private TextView stepKmText;
    // 步数卡路里
    private TextView stepKcalText;
    // 步数公里 - 描述
    private TextView stepKmLabel;
    // 步数卡路里 - 描述
    private TextView stepKcalLabel;
    // 心率
    private TextView heartRateText;
    // 睡眠
    private TextView sleepText;
    // 心率布局
    private ViewGroup heartLayout;
    // 睡眠布局
    private ViewGroup sleepLayout;


    // 步数
    private ViewGroup stepLayout;
    // 建议数据
    private ViewGroup suggestLayout;
    // 圆形进度View
    private ViewGroup circleProgressLayout;
    // 建议标题
    private TextView suggestTitle;
    // 心率圆形图
    private CircleProgressBar heartProgress;
    // 睡眠圆形图
    private CircleProgressBar sleepProgress;
    // 疾病数据
    private TextView symptomText;
    // 保健数据
    private TextView suggestOneText;
    // 疾病
    private TextView symptomLabel;
    // 保健建议
    private TextView suggestLabel;
    // 逗号
    private View commaIcon;
    // 在线问诊
    private TextView consultView;
    // 蒙层
    private View fakeView1;
    private View fakeView2;
    // 用户信息
    private FamilyUserBean.DataListBean dataListBean;
    // 伪数据
    private boolean fakeData;
    /**
     * Taken from the user bean in bindData and passed as the "user_id" extra to the step, heart
     * and sleep detail screens; it stays 0 until bindData runs.
     */
    private int userId;
    // 随机值（0 或 1）
    private int randomIndex;

    public HomeBraceletLayout(Context context) {
        super(context);
    }

    public HomeBraceletLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeBraceletLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HomeBraceletFragment getHomeBraceletFragment() {
        return homeBraceletFragment;
    }

    public void setHomeBraceletFragment(HomeBraceletFragment homeBraceletFragment) {
        this.homeBraceletFragment = homeBraceletFragment;
    }

    public boolean isFakeData() {
        return fakeData;
    }

    /**
     * The view fields are null until onFinishInflate runs, so the overlays are toggled only when
     * they exist; onFinishInflate applies the stored flag itself, so a value set earlier still
     * takes effect.
     */
    public void setFakeData(boolean fakeData) {
        this.fakeData = fakeData;
        if(fakeView1 != null) {
            this.fakeView1.setVisibility(fakeData ? VISIBLE : GONE);
        }

        if(fakeView2 != null) {
            this.fakeView2.setVisibility(fakeData ? VISIBLE : GONE);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        stepNumText = findViewById(R.id.tvStepNum);
        stepKmText = findViewById(R.id.tvStepKm);
        stepKcalText = findViewById(R.id.tvStepKcal);
        stepKmLabel = findViewById(R.id.tvStepKmLabel);
        stepKcalLabel = findViewById(R.id.tvStepKcalLabel);
        heartRateText = findViewById(R.id.tvHeartRateData);
        sleepText = findViewById(R.id.tvSleepData);
        stepLayout = findViewById(R.id.vgStep);
        heartLayout = findViewById(R.id.vgHeart);
        sleepLayout = findViewById(R.id.vgSleep);
        suggestTitle = findViewById(R.id.tvSuggestTitle);
        heartProgress = findViewById(R.id.circleProgressHeart);
        sleepProgress = findViewById(R.id.circleProgressSleep);
        suggestLayout = findViewById(R.id.vgSuggest);
        circleProgressLayout = findViewById(R.id.vgCircleProgress);
        symptomText = findViewById(R.id.tvSymptom);
        suggestOneText = findViewById(R.id.tvSuggestOne);
        symptomLabel = findViewById(R.id.tvSymptomLabel);
        suggestLabel = findViewById(R.id.tvSuggestLabel);
        consultView = findViewById(R.id.tvConsult);
        commaIcon = findViewById(R.id.ivComma);
        fakeView1 = findViewById(R.id.ivFake1);
        fakeView2 = findViewById(R.id.ivFake2);

        // Applies any flag stored by setFakeData before inflation finished.
        fakeView1.setVisibility(fakeData ? VISIBLE : GONE);
        fakeView2.setVisibility(fakeData ? VISIBLE : GONE);

        ImageUtils.setTextDrawable(stepKmText, R.drawable.ic_home_bracelet_data_km, DensityUtils.dp2px(getContext(), 23), DensityUtils.dp2px(getContext(), 24));
        ImageUtils.setTextDrawable(stepKcalText, R.drawable.ic_home_bracelet_data_kcal, DensityUtils.dp2px(getContext(), 18), DensityUtils.dp2px(getContext(), 24));
        // Index 2 to the end of the label is shrunk to 86% and greyed, so the first two characters
        // keep full size and color; a label shorter than two characters would give a span start
        // past its end.
        this.applyDimmedSpan(stepKmLabel, stepKmLabel.getText().toString(), 0.86f, 2, stepKmLabel.getText().length());
        this.applyDimmedSpan(stepKcalLabel, stepKcalLabel.getText().toString(), 0.86f, 2, stepKcalLabel.getText().length());
        ImageUtils.setTextDrawable(suggestTitle, R.drawable.ic_home_suggest, DensityUtils.dp2px(getContext(), 18), DensityUtils.dp2px(getContext(), 18));
        stepLayout.setOnClickListener(this);
        heartLayout.setOnClickListener(this);
        sleepLayout.setOnClickListener(this);
        // Picks 0 or 1 once per inflation.
        randomIndex = new Random().nextInt(2);
    }

    /**
     * 点击事件由 SingleClickAspect 拦截，防止重复点击
     */
    @Override
    public void onClick(View v) {
        // Needs setHomeBraceletFragment to have been called, since the fragment is dereferenced
        // before the view id is checked; if login fails, the click does nothing.
        if(!getHomeBraceletFragment().checkLogin()) return;
        Bundle bundle;
        switch (v.getId()) {
            case R.id.vgStep:
                bundle = new Bundle();
                // userId is 0 if bindData has not run yet.
                bundle.putInt("user_id", userId);
                launchActivity(BraceletStepNumActivity.class, bundle);
                break;
            case R.id.vgHeart:
                bundle = new Bundle();
                bundle.putInt("user_id", userId);
                launchActivity(BraceletHeartActivity.class, bundle);
                break;
            case R.id.vgSleep:
                bundle = new Bundle();
                bundle.putInt("user_id", userId);
                launchActivity(BraceletSleepActivity.class, bundle);
                break;
            case R.id.tvConsult: {
                // The tag is the FamilyUserBean stored by bindContact; this view gets its listener
                // only there, so this branch runs only after bindData.
                FamilyUserBean familyUserBean = (FamilyUserBean) v.getTag();
                // A member without an IM id opens no chat, and the click is silently ignored.
                if(!StringUtils.isEmpty(familyUserBean.getImId())) {
                    MyP2PMessageActivity.start(getContext(), familyUserBean.getImId(), NimUIKitImpl.commonP2PSessionCustomization, null);
                }
                break;
            }
        }
    }

    // 页面跳转
    protected void launchActivity(Class<?> cls, Bundle bundle) {
        // The target class is set explicitly and the bundle is optional, so a null bundle just
        // starts the screen with no extras.
        Intent intent = new Intent();
        intent.setClass(HomeBraceletLayout.this.getContext(), cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        HomeBraceletLayout.this.getContext().startActivity(intent);
    }

    /**
     * 展示手环数据
     *
     * @param dataBean 手环数据
     */
    public void bindData(BraceletDataBean dataBean, FamilyUserBean.DataListBean dataListBean, FamilyUserBean familyUserBean) {
        // dataBean and its step, heart-rate and sleep beans are read without null checks, so all
        // must be present, and the views must already be inflated.
        this.userId = dataListBean.getUserId();
        // 步数 - 数字
        BraceletDataBean.BraceletStepBean braceletStepBean = dataBean.getBraceletStep();
        if(braceletStepBean.getStep() > 0) {
            this.stepNumText.setText(braceletStepBean.getStep() + "");
        } else {
            this.stepNumText.setText(ZERO_TEXT);
        }

        // 公里
        if(parseFloatSafe(dataBean.getBraceletStep().getStepKm()) > 0) {
            this.stepKmText.setText(braceletStepBean.getStepKm());
        } else {
            this.stepKmText.setText(ZERO_TEXT);
        }
        // 卡路里
        if(parseFloatSafe(dataBean.getBraceletStep().getStepOutCalory()) > 0) {
            this.stepKcalText.setText(braceletStepBean.getStepOutCalory());
        } else {
            this.stepKcalText.setText(ZERO_TEXT);
        }

        // 心率
        BraceletDataBean.BraceletHeartRateBean braceletHeartRateBean = dataBean.getBraceletHeartRate();
        String heartText;
        // A positive count goes into the format; otherwise "0" does, so the text never shows a
        // negative rate.
        if(braceletHeartRateBean.getNums() > 0) {
            heartText = getContext().getString(R.string.heart_rate_home_format, braceletHeartRateBean.getNums() + "");
        } else {
            heartText = getContext().getString(R.string.heart_rate_home_format, "0");
        }

        // The span starts right after the number's digits and runs to the end, so for 72 bpm the
        // digits "72" keep full size and everything from index 2 on is shrunk to 47% and greyed.
        this.applyDimmedRange(heartRateText, heartText, 0.47f, (braceletHeartRateBean.getNums() + "").length(), heartText.length());

        // 睡眠
        BraceletDataBean.BraceletSleepBean braceletSleepBean = dataBean.getBraceletSleep();
        String sleepText;
        String minutesText;
        if(braceletSleepBean.getTotalMinutes() > 0) {
            // Minutes are split into hours and remaining minutes, e.g. 450 gives "7" and "30".
            sleepText = getContext().getString(R.string.sleep_home_format, braceletSleepBean.getTotalMinutes() / 60 + "", braceletSleepBean.getTotalMinutes() % 60 + "");
            minutesText = braceletSleepBean.getTotalMinutes() / 60 + "";
        } else {
            sleepText = getContext().getString(R.string.sleep_home_format, ZERO_TEXT, ZERO_TEXT);
            minutesText = ZERO_TEXT;
        }
        // The spans treat the text as starting with the hour number: its digit count (1 for "7")
        // marks the start of a three-character span, here 1 to 4, and the final character is
        // dimmed separately, so both unit parts are small and grey while the numbers stay large.
        this.applyDualSpans(this.sleepText, sleepText, 0.47f, minutesText.length(), minutesText.length() + 3, sleepText.length() - 1, sleepText.length());

        // 手环健康建议
        setSuggestDataStyle(dataBean);

        // 设置在线问诊入口
        this.bindContact(dataListBean, familyUserBean);

    }

    // 设置健康建议数据样式
    private void setSuggestDataStyle(BraceletDataBean dataBean) {
        BraceletDataBean.BraceletHeartRateBean braceletHeartRateBean = dataBean.getBraceletHeartRate();
        BraceletDataBean.BraceletSleepBean braceletSleepBean = dataBean.getBraceletSleep();
        BraceletDataBean.BraceletSleepBean.SuggestBean heartSuggestBean = braceletHeartRateBean.getSuggest();
        BraceletDataBean.BraceletSleepBean.SuggestBean sleepSuggestBean = braceletSleepBean.getSuggest();

        // With no suggestion from either source, the whole block is hidden and no progress or text
        // is touched.
        if(heartSuggestBean == null && sleepSuggestBean == null) {
            suggestLayout.setVisibility(GONE);
            return;
        }
        suggestLayout.setVisibility(VISIBLE);
        circleProgressLayout.setVisibility(VISIBLE);

        if(heartSuggestBean != null) {
            setProgressDesc(heartProgress, heartSuggestBean.getShowDesc());
            // Integer percent of 220, e.g. 72 bpm gives 7200 / 220 = 32.
            heartProgress.setProgress(braceletHeartRateBean.getNums() * 100 / MAX_HEART_RATE);
        } else {
            // Without a heart suggestion, the chart shows "--" and an empty ring.
            setProgressDesc(heartProgress, "--");
            heartProgress.setProgress(0);
        }

        // Only a present suggestion whose showType is not 3 colors the ring FF6944; showType 3 or
        // no suggestion uses 00BBAA.
        if(heartSuggestBean != null && heartSuggestBean.getShowType() != 3) {
            heartProgress.setProgressStartColor(getResources().getColor(R.color.color_FF6944));
            heartProgress.setProgressEndColor(getResources().getColor(R.color.color_FF6944));
        } else {
            heartProgress.setProgressStartColor(getResources().getColor(R.color.color_00BBAA));
            heartProgress.setProgressEndColor(getResources().getColor(R.color.color_00BBAA));
        }

        if(sleepSuggestBean != null) {
            setProgressDesc(sleepProgress, sleepSuggestBean.getShowDesc());
            // Integer percent of 840 minutes, e.g. 450 minutes gives 45000 / 840 = 53.
            sleepProgress.setProgress(braceletSleepBean.getTotalMinutes() * 100 / MAX_SLEEP_MINUTES);
        } else {
            setProgressDesc(sleepProgress, "--");
            sleepProgress.setProgress(0);
        }

        if(sleepSuggestBean != null && sleepSuggestBean.getShowType() != 3) {
            sleepProgress.setProgressStartColor(getResources().getColor(R.color.color_FF6944));
            sleepProgress.setProgressEndColor(getResources().getColor(R.color.color_FF6944));
        } else {
            sleepProgress.setProgressStartColor(getResources().getColor(R.color.color_00BBAA));
            sleepProgress.setProgressEndColor(getResources().getColor(R.color.color_00BBAA));
        }

        String suggestText = "";
        String symptomText = "";
        // The heart source comes first: if it is present with a showType other than 3, its texts
        // are shown whatever sleep holds. Otherwise the sleep source is used when its showType is
        // not 3. When no source in use has a type other than 3, only suggestionsTwo is shown, the
        // charts are hidden and the comma turns green.
        if (heartSuggestBean == null) {
            // sleepSuggestBean cannot be null here, because the early return above handles both
            // being null.
            if (sleepSuggestBean.getShowType() == 3) {
                suggestText = buildSuggestText(sleepSuggestBean.getSuggestionsTwo(), "");
                circleProgressLayout.setVisibility(GONE);
                commaIcon.setBackgroundResource(ICON_COMMA_GREEN);
            } else {
                suggestText = buildSuggestText(sleepSuggestBean.getSuggestionsOne(), sleepSuggestBean.getSuggestionsTwo());
                symptomText = buildSuggestText(sleepSuggestBean.getSymptom (), "");
                commaIcon.setBackgroundResource(ICON_COMMA_RED);
            }
        } else if (heartSuggestBean != null && heartSuggestBean.getShowType() == 3) {
            if (sleepSuggestBean != null && sleepSuggestBean.getShowType() != 3) {
                suggestText = buildSuggestText(sleepSuggestBean.getSuggestionsOne(), sleepSuggestBean.getSuggestionsTwo());
                symptomText = buildSuggestText(sleepSuggestBean.getSymptom (), "");
                commaIcon.setBackgroundResource(ICON_COMMA_RED);
            } else {
                // Reached when heart is type 3 and sleep is missing or also type 3; the heart's
                // second suggestion is used.
                suggestText = buildSuggestText(heartSuggestBean.getSuggestionsTwo(), "");
                circleProgressLayout.setVisibility(GONE);
                commaIcon.setBackgroundResource(ICON_COMMA_GREEN);
            }
        } else if (heartSuggestBean != null && heartSuggestBean.getShowType() != 3) {
            suggestText = buildSuggestText(heartSuggestBean.getSuggestionsOne(), heartSuggestBean.getSuggestionsTwo());
            symptomText = buildSuggestText(heartSuggestBean.getSymptom (), "");
            commaIcon.setBackgroundResource(ICON_COMMA_RED);
        }

        // symptomText is filled only in the red branches, so the symptom row shows only when a
        // source with a showType other than 3 is used.
        if(TextUtils.isEmpty(symptomText)) {
            this.symptomLabel.setVisibility(GONE);
            this.symptomText.setVisibility(GONE);
        } else {
            this.symptomLabel.setVisibility(VISIBLE);
            this.symptomText.setVisibility(VISIBLE);
            this.symptomText.setText(symptomText);
        }

        // Each branch above sets suggestText from buildSuggestText, which always returns at least
        // "* ", so this row is hidden only if no branch matched.
        if(TextUtils.isEmpty(suggestText)) {
            this.suggestLabel.setVisibility(GONE);
            this.suggestOneText.setVisibility(GONE);
        } else {
            this.suggestLabel.setVisibility(VISIBLE);
            this.suggestOneText.setVisibility(VISIBLE);
            this.suggestOneText.setText(suggestText);
        }

    }

    // 建议列表
    private String buildSuggestText(String suggestOne, String suggestTwo) {
        String result;
        if(!TextUtils.isEmpty(suggestTwo)) {
            result = "* " + suggestOne + "\n" + "* " + suggestTwo;
        } else {
            result = "* " + suggestOne;
        }
        return result;
    }

    // 设置进度条样式
    private void setProgressDesc(CircleProgressBar progressBar, final String desc) {
        progressBar.setProgressFormatter(new CircleProgressBar.ProgressFormatter() {
            @Override
            public CharSequence format(int progress, int max) {
                return desc;
            }
        });
    }

    // 解析浮点型
    private float parseFloatSafe(String value) {
        float result;
        try {
            result = Float.parseFloat(value);
        } catch (Exception e) {
            e.printStackTrace();
            result = 0;
        }
        return result;
    }

    // 设置字体大小和颜色
    private void applyDimmedSpan(TextView textView, String rawText, float scale, int start, int end) {
        SpannableStringBuilder builder = new SpannableStringBuilder(rawText);
        // change textsize
        builder.setSpan(new RelativeSizeSpan(scale), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // change textcolor
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_999999)), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        textView.setText(builder);
    }

    /**
     * Same styling as applyDimmedSpan, used for the heart-rate text where the range is computed
     * from the rate's digit count.
     */
    private void applyDimmedRange(TextView textView, String rawText, float scale, int start, int end) {
        SpannableStringBuilder builder = new SpannableStringBuilder(rawText);
        // change textsize
        builder.setSpan(new RelativeSizeSpan(scale), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        // change textcolor
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_999999)), start, end, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        textView.setText(builder);
    }

    /**
     * Applies the same scale and grey color to two separate ranges of one string, so the sleep
     * text can dim both of its unit parts while leaving the numbers in between unchanged.
     */
    private void applyDualSpans(TextView textView, String rawText, float scale,
                                int firstStart, int firstEnd,
                                int secondStart, int secondEnd) {
        SpannableStringBuilder builder = new SpannableStringBuilder(rawText);
        builder.setSpan(new RelativeSizeSpan(scale), firstStart, firstEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_999999)), firstStart, firstEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new RelativeSizeSpan(scale), secondStart, secondEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_999999)), secondStart, secondEnd, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        textView.setText(builder);
    }

    /**
     * The user bean travels to onClick through the view tag, and the listener is set here rather
     * than in onFinishInflate, so the consult entry works only after data is bound.
     */
    private void bindContact(FamilyUserBean.DataListBean bean, FamilyUserBean familyUserBean) {
        this.dataListBean = bean;
        consultView.setTag(familyUserBean);
        consultView.setOnClickListener(this);
        consultView.setVisibility(VISIBLE);
    }

    /**
     * On confirm, opens the dialer with the number prefilled via a tel: URI rather than placing
     * the call; if starting it fails, the error is logged and nothing else happens.
     */
    private void showCallDialog(final String phone, String title, String message) {
        TipsDialog dialog = TipsDialog.create(getContext(), title, message, getContext().getString(R.string.call), getContext().getString(R.string.cancel), new TipsDialog.onDialogListener() {
            @Override
            public void onYes() {
                try {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                    getContext().startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNo() {
            }
        });
        dialog.show();
    }
}
