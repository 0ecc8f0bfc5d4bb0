/*
 * Walks a new user through creating a health profile in four steps (name, sex, birthday, then
 * height and weight) after an intro panel. The integer step field picks which panel is visible. A
 * click on the next button checks only the current step's value and sends that value alone through
 * submitInfo. The request's success callback then picks the next step from whichever argument was
 * filled in. Rulers, the radio group and the embedded date wheel write into the sex, birthday,
 * height and weight fields as the user moves them, and the back arrow or hardware back key steps
 * back one panel without any request.
 */
package com.ralnolio.familyhealth.ui.auth;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.leo.click.SingleClick;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.CustomListener;
import com.bigkoo.pickerview.listener.OnTimeSelectChangeListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.ui.NewMainActivity;
import com.ralnolio.familyhealth.ui.base.BaseActivity;
import com.ralnolio.familyhealth.utils.AppUtils;
import com.ralnolio.familyhealth.utils.StringUtils;
import com.ralnolio.familyhealth.utils.ToastUtils;
import com.ralnolio.familyhealth.widget.RulerView;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

/**
 * 创建档案
 */
public class CreateFileActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, OnTimeSelectChangeListener {

    // 个人基本档案介绍
    private RelativeLayout rlBaseInfo;
    private Button btnGood;
    private TextView tvLookAgain;

    // 创建档案
    private RelativeLayout rlCreateInfo;

    // 基本信息输入
    // 输入姓名
    private LinearLayout llName;
    private EditText etName;

    // 选择性别
    private LinearLayout llSex;
    private RadioGroup rgSex;
    private RadioButton rbMale, rbFemale;
    private String selectedSex;

    // 出生年月
    private LinearLayout llBirthday;

    // 选择身高体重
    private LinearLayout llHeightWeight;
    private RulerView rulerHeight, rulerWeight;
    private TextView tvHeight, tvWeight;

    private ImageView ivBack;

    private Button btnNext;

    // 时间选择器
    private TimePickerView pickerView;
    private ViewGroup clockContainer;

    /**
     * 0 means no sex picked yet; onCheckedChanged sets 1 for male and 2 for female, and the step-2
     * check rejects 0.
     */
    private int sex = 0;
    /**
     * Matches the picker's default date, so if the wheel is never moved this is the value step 3
     * submits.
     */
    private String birthday = "1985-01-01";
    /**
     * Start values, replaced by the ruler listeners set up in setupRulers as soon as a ruler
     * reports a change.
     */
    private int height = 165, weight = 50;

    // 0 = 介绍, 1 = 姓名, 2 = 性别, 3 = 生日, 4 = 身高体重
    private int step = 0;

    @Override
    protected void initViews() {
        rlBaseInfo = findViewById(R.id.rlBaseInfoExplain);
        btnGood = findViewById(R.id.btnGood);
        tvLookAgain = findViewById(R.id.tvLookAgain);

        rlCreateInfo = findViewById(R.id.rlGreateInfo);
        llName = findViewById(R.id.llName);
        etName = findViewById(R.id.etName);
        llSex = findViewById(R.id.llSex);
        rgSex = findViewById(R.id.rgSex);
        rbMale = findViewById(R.id.rbMale);
        rbFemale = findViewById(R.id.rbFemale);
        llBirthday = findViewById(R.id.llBrithday);
        llHeightWeight = findViewById(R.id.llHeightWeight);
        rulerHeight = findViewById(R.id.ruler_height);
        tvHeight = findViewById(R.id.tvHeight);
        tvWeight = findViewById(R.id.tvWeight);
        rulerWeight = findViewById(R.id.ruler_weight);
        ivBack = findViewById(R.id.ivBack);
        btnNext = findViewById(R.id.btnNext);
        clockContainer = findViewById(R.id.clockContainer);

        // clockContainer must already be found here because initTimePicker uses it as the picker's
        // decor view.
        setupRulers(); // 设置尺子
        initTimePicker(this);
    }

    @Override
    protected void initListeners() {
        btnGood.setOnClickListener(this);
        tvLookAgain.setOnClickListener(this);
        btnNext.setOnClickListener(this);
        rgSex.setOnCheckedChangeListener(this);
        ivBack.setOnClickListener(this);
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only recolors the next button, red when the trimmed name has text and gray when
                // it is empty; onClick still does the real check.
                String name = etName.getText().toString().trim();
                btnNext.setTextColor(getResources().getColor(StringUtils.isEmpty(name) ? R.color.color_D4D4D4 : R.color.color_FF5862));
                btnNext.setBackgroundResource(StringUtils.isEmpty(name) ? R.drawable.bg_border_gray_radius_r22 : R.drawable.bg_border_red_radius);
            }
        });
    }

    @Override
    protected void initData() {

    }

    @SingleClick
    @Override
    public void onClick(View view) {
        // 输入姓名
        String name = etName.getText().toString().trim();

        switch (view.getId()) {
            case R.id.btnGood:
                // Leaves the intro for step 1, swapping the intro panel for the create panel with
                // the name input shown.
                step = 1;
                rlBaseInfo.setVisibility(View.GONE);
                rlCreateInfo.setVisibility(View.VISIBLE);
                llName.setVisibility(View.VISIBLE);

                break;

            case R.id.tvLookAgain:
                // Skips profile creation and opens the main screen with is_show_tips set,
                // finishing this one.
                Bundle bundle = new Bundle();
                bundle.putBoolean("is_show_tips", true);
                navigateAndFinish(NewMainActivity.class, bundle);
                break;

            case R.id.btnNext:
                // Each branch checks only the current step's value and sends it alone, with every
                // other argument empty, zero or null; for example at step 2 with male picked the
                // call is submitInfo with sex 1 and nothing else, and the callback then moves to
                // step 3.
                if (step == 1) {
                    if (StringUtils.isEmpty(name)) {
                        ToastUtils.show(getString(R.string.hint_please_input_nick_name));
                        return;
                    }
                    if (!StringUtils.isRegularChars(name)) {
                        ToastUtils.show(getString(R.string.nickname_is_regular_chars));
                        return;
                    }
                    submitInfo(name, "", 0, "", 0, 0, "", null);

                } else if (step == 2) {
                    // 选择性别
                    if (sex == 0) {
                        ToastUtils.show("请选择性别");
                        return;
                    }
                    submitInfo("", "", sex, "", 0, 0, "", null);

                } else if (step == 3) {
                    // 生日
                    if (StringUtils.isEmpty(birthday)) {
                        ToastUtils.show("请选择生日");
                        return;
                    }
                    submitInfo("", "", 0, birthday, 0, 0, "", null);
                } else if (step == 4) {
                    if (height == 0) {
                        ToastUtils.show("请选择身高");
                        return;
                    }

                    if (weight == 0) {
                        ToastUtils.show("请选择体重");
                        return;
                    }

                    submitInfo("", "", 0, "", height, weight, "", null);
                }

                llName.setVisibility(step == 1 ? View.VISIBLE : View.GONE);

                break;

            case R.id.ivBack:
                previousStep();
                break;

        }
    }

    /**
     * 上一步
     */
    private void previousStep() {
        // Moves back one step, stopping at 0, then shows only the panel that matches the new step;
        // nothing is sent.
        if (step == 4) {
            step = 3;
        } else if (step == 3) {
            step = 2;
        } else if (step == 2) {
            step = 1;
        } else if (step == 1) {
            step = 0;
        }

        rlBaseInfo.setVisibility(step == 0 ? View.VISIBLE : View.GONE);
        llName.setVisibility(step == 1 ? View.VISIBLE : View.GONE);
        llSex.setVisibility(step == 2 ? View.VISIBLE : View.GONE);

        llBirthday.setVisibility(step == 3 ? View.VISIBLE : View.GONE);
        llHeightWeight.setVisibility(step == 4 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i) {
        // Either choice sets the numeric code used by the step-2 check and turns the next button
        // red to show the step can go on.
        switch (i) {
            case R.id.rbMale:
                selectedSex = rbMale.getText().toString();
                sex = 1;
                btnNext.setBackgroundResource(R.drawable.bg_border_red_radius);
                btnNext.setTextColor(getResources().getColor(R.color.color_FF5862));

                break;

            case R.id.rbFemale:
                selectedSex = rbFemale.getText().toString();
                sex = 2;
                btnNext.setBackgroundResource(R.drawable.bg_border_red_radius);
                btnNext.setTextColor(getResources().getColor(R.color.color_FF5862));

                break;
        }
    }

    private void setupRulers() {
        // The height ruler spans 50 to 220 starting at 165, and the weight ruler 20 to 200
        // starting at 55, both in steps of 1.
        rulerHeight.setOnValueChangeListener(new RulerView.OnValueChangeListener() {
            @Override
            public void onValueChange(float value) {
                // The ruler reports a float; the cast keeps whole units, e.g. 170.6 becomes 170,
                // which is also what the label shows.
                height = (int) value;
                tvHeight.setText(height + "");
            }
        });
        rulerWeight.setOnValueChangeListener(new RulerView.OnValueChangeListener() {
            @Override
            public void onValueChange(float value) {
                weight = (int) value;
                tvWeight.setText(weight + "");
            }
        });
        //第一个尺子
        rulerHeight.setValue(
                165,//初始默认刻度位置
                50,           //最小刻度
                220,          //最大刻度
                1

        );

        //第二个尺子
        rulerWeight.setValue(
                55,
                20,
                200,
                1
        );
    }

    private void initTimePicker(OnTimeSelectChangeListener onTimeSelectChangeListener) {
        // The picker opens on 1 January 1985 (month 0 is January in Calendar) and allows dates
        // from 1 January 1910 up to the current moment.
        Calendar birth = Calendar.getInstance();
        birth.set(1985, 0, 1);

        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        startDate.set(1910, 0, 1);


        // Only year, month and day columns are shown, labels are blank, and the picker sits inside
        // clockContainer as part of the page; each wheel change goes to the listener passed in,
        // which is this activity.
        pickerView = new TimePickerBuilder(this, null).setTextColorCenter(getResources().getColor(R.color.color_50596C)).setDecorView(clockContainer)
                .setType(new boolean[]{true, true, true, false, false, false})
                .setDate(birth).setLayoutRes(R.layout.layout_time_picker_add_clock, new CustomListener() {
                    @Override
                    public void customLayout(View v) {

                    }

                })
                .setLineSpacingMultiplier(2.3f)
                .setTimeSelectChangeListener(onTimeSelectChangeListener)
                .setOutSideCancelable(false)
                .setLabel("", "", "", "", "", "")
                .setRangDate(startDate, selectedDate)
                .build();
        // Neither the back key nor an outside touch can close the picker, so it stays in its
        // panel; show(false) displays it without animation.
        pickerView.setKeyBackCancelable(false);
        pickerView.show(false);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_create_file;
    }

    @Override
    public void onTimeSelectChanged(Date date) {
        // Runs on every wheel change, so birthday tracks the date in view without a confirm
        // button.
        this.birthday = AppUtils.formatDate(date);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Steps back one page; on the intro page the key is passed on to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && step > 0) {
            previousStep();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 提交信息
     */
    private void submitInfo(String name, String head, int sex, String birthday, int height, int weight, String headUrl, File headFile) {

        InterfaceAPI.getInstance().updateUserInfo(name, head, sex, birthday, height, weight, headUrl, headFile, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse result) {
                // Inside this callback name, sex, birthday, height and weight are this method's
                // parameters, not the fields, so the first one filled tells which step was just
                // sent: name leads to step 2, sex to 3, birthday to 4, and height with weight
                // opens the success screen. E.g. a step-3 submit of birthday alone sets step 4,
                // shows the height and weight panel and renames the button to 完成.
                if (!StringUtils.isEmpty(name)) {
                    step = 2;

                    // Returning to step 2 with a sex already checked keeps the button red;
                    // otherwise it turns gray until a choice is made.
                    if (rbFemale.isChecked() || rbMale.isChecked()) {
                        btnNext.setBackgroundResource(R.drawable.bg_border_red_radius);
                        btnNext.setTextColor(getResources().getColor(R.color.color_FF5862));
                    } else {
                        btnNext.setBackgroundResource(R.drawable.bg_border_gray_radius_r22);
                        btnNext.setTextColor(getResources().getColor(R.color.color_D4D4D4));
                    }
                } else if (sex > 0) {
                    step = 3;
                } else if (!StringUtils.isEmpty(birthday)) {
                    step = 4;
                } else if (height > 0 && weight > 0) {
                    navigateAndFinish(CreateFileSucceedActivity.class, null);
                }

                llName.setVisibility(step == 1 ? View.VISIBLE : View.GONE);
                llSex.setVisibility(step == 2 ? View.VISIBLE : View.GONE);

                if (step == 3 || step == 4) {
                    // Birthday, height and weight start with default values, so the button is
                    // shown red on these steps.
                    btnNext.setBackgroundResource(R.drawable.bg_border_red_radius);
                    btnNext.setTextColor(getResources().getColor(R.color.color_FF5862));
                }

                llBirthday.setVisibility(step == 3 ? View.VISIBLE : View.GONE);
                llHeightWeight.setVisibility(step == 4 ? View.VISIBLE : View.GONE);
                btnNext.setText(step == 4 ? "完成" : "下一步");
            }

            @Override
            public void onReqFailed(JsonResponse result, String message) {
                // The step stays unchanged and the failure message is shown, so the user can press
                // next again.
                ToastUtils.show(message);
            }


        });
    }
}
