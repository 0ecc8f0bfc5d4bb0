/*
 * Shows the latest blood pressure reading (systolic, diastolic, heart rate and a status line) for
 * one family member as a card on the home device page. newInstance hands in the user and the host
 * activity. initView binds the views and makes the whole card open BloodDataActivity. initData and
 * refreshData both go through loadBloodData, which fetches the check info and draws each number as
 * a spannable with a smaller gray unit after it. On success and on failure, the host activity is
 * told to finishRefresh, including when the page has already been detached.
 */
package com.ralnolio.familyhealth.ui.home.fragment;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.leo.click.SingleClick;

import com.google.gson.reflect.TypeToken;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.BloodCheckInfoBean;
import com.ralnolio.familyhealth.mode.FamilyUserBean;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.ui.base.BaseFragment;
import com.ralnolio.familyhealth.ui.devices.blood.BloodDataActivity;
import com.ralnolio.familyhealth.ui.home.HomeDeviceActivity;
import com.ralnolio.familyhealth.ui.home.HomeDevicePresenter;
import com.ralnolio.familyhealth.utils.DensityUtils;
import com.ralnolio.familyhealth.utils.ImageUtils;

public class HomeBloodFragment extends BaseFragment implements HomeDevicePresenter {
    private FamilyUserBean familyUser;
    private FamilyUserBean.DataListBean selectedUser;

    private TextView timeText;
    private TextView titleText;
    private TextView systolicText;
    private TextView diastolicText;
    private TextView heartRateText;
    private ViewGroup systolicGroup;
    private ViewGroup diastolicGroup;
    private ViewGroup heartRateGroup;
    private TextView statusText;

    /**
     * Host activity that receives finishRefresh after each request. It is set only by newInstance.
     */
    private HomeDeviceActivity deviceActivity;


    /**
     * The fields are assigned straight onto the new instance rather than through fragment
     * arguments, so they live only on this object.
     */
    public static HomeBloodFragment newInstance(final FamilyUserBean familyUser, final FamilyUserBean.DataListBean selectedUser,
                                                final HomeDeviceActivity activity) {
        final HomeBloodFragment fragment = new HomeBloodFragment();
        fragment.deviceActivity = activity;
        fragment.selectedUser = selectedUser;
        fragment.familyUser = familyUser;
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_home_blood;
    }

    @Override
    protected void initView(View view) {
        timeText = view.findViewById(R.id.tvTime);
        titleText = view.findViewById(R.id.tvTitle);
        systolicText = view.findViewById(R.id.tvNum1);
        diastolicText = view.findViewById(R.id.tvNum2);
        heartRateText = view.findViewById(R.id.tvNum3);
        systolicGroup = view.findViewById(R.id.vgNum1);
        diastolicGroup = view.findViewById(R.id.vgNum2);
        heartRateGroup = view.findViewById(R.id.vgNum3);
        statusText = view.findViewById(R.id.tvStatus);

        // The 18dp icon size is converted to pixels and used as both width and height of the
        // title's drawable.
        final int imgWidth = DensityUtils.dp2px(getContext(), 18);
        ImageUtils.setTextDrawable(titleText, R.drawable.ic_bear_bloodpress, imgWidth, imgWidth);

        // The listener is on the root view, so a tap anywhere on the card opens the blood data
        // screen.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            @SingleClick
            public void onClick(View v) {
                BloodDataActivity.start(getContext());
            }
        });
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        // selectedUser is set only through newInstance. A page that the system restores has none
        // and loads nothing, since HomeDeviceActivity replaces it with a new one.
        if (selectedUser != null)
            loadBloodData(selectedUser.getUserId());
    }

    /**
     * fid is the user id sent to getBloodCheckInfo. The answer either fills every field or, on
     * failure, puts dash placeholders in them.
     */
    private void loadBloodData(int fid) {
        InterfaceAPI.getInstance().getBloodCheckInfo(fid, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse jsonResponse) {
                // A page left before the answer came only ends the refresh.
                if (!isAdded()) {
                    deviceActivity.finishRefresh();
                    return;
                }
                BloodCheckInfoBean bloodCheckInfoBean =
                        jsonResponse.getData(new TypeToken<BloodCheckInfoBean>() {
                        });
                timeText.setText(bloodCheckInfoBean.createTime);
                // i is the digit count of the raw value, and the spans start there so the number
                // keeps full size. For shrinkp 120, temp is "120 " and the text is "120 mmHg" (8
                // chars), so the span runs from 3 to 8 and covers " mmHg". For 0, "0" has length
                // 1, temp is "- " and the span runs from 1 to 6.
                int i = String.valueOf(bloodCheckInfoBean.shrinkp).length();
                String temp = formatValue(bloodCheckInfoBean.shrinkp);
                SpannableStringBuilder ssb = new SpannableStringBuilder(temp + "mmHg");
                // The end index temp.length() + 4 matches the 4-character unit appended here. It
                // also fits the 4-character heart-rate unit below.
                ssb.setSpan(new RelativeSizeSpan(0.467f), i, temp.length() + 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_999999)), i, temp.length() + 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                systolicText.setText(ssb);

                i = String.valueOf(bloodCheckInfoBean.diastolep).length();
                temp = formatValue(bloodCheckInfoBean.diastolep);
                ssb = new SpannableStringBuilder(temp + "mmHg");
                ssb.setSpan(new RelativeSizeSpan(0.467f), i, temp.length() + 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_999999)), i, temp.length() + 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                diastolicText.setText(ssb);

                i = String.valueOf(bloodCheckInfoBean.heart).length();
                temp = formatValue(bloodCheckInfoBean.heart);
                // For heart 72, the text is "72 次/分钟" (7 chars) and the span runs from 2 to 7, so
                // only the space and unit shrink and turn gray.
                ssb = new SpannableStringBuilder(temp + "次/分钟");
                ssb.setSpan(new RelativeSizeSpan(0.467f), i, temp.length() + 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_999999)), i, temp.length() + 4, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                heartRateText.setText(ssb);

                // results 0, 1 and 2 select the low, normal and high texts. Any other value leaves
                // the status text as it was.
                switch (bloodCheckInfoBean.results) {
                    case 0:
                        statusText.setText("血压偏低");
                        break;
                    case 1:
                        statusText.setText("血压正常");
                        break;
                    case 2:
                        statusText.setText("血压偏高");
                        break;
                }

                // Only a normal result (1) is shown in green. Every other value, including
                // unlisted ones, turns the status red.
                if (bloodCheckInfoBean.results == 1) {
                    statusText.setTextColor(getResources().getColor(R.color.color_01D750));
                } else {
                    statusText.setTextColor(getResources().getColor(R.color.color_FF2019));
                }


                deviceActivity.finishRefresh();
            }

            @Override
            public void onReqFailed(JsonResponse jsonResponse, String errorMsg) {
                // finishRefresh runs before the isAdded check, so the host's refresh ends even
                // when this page is gone.
                deviceActivity.finishRefresh();
                if (!isAdded()) return;

                // The placeholder "- mmHg" is 6 chars. The span from 1 to the end shrinks and
                // grays the space and unit, and leaves the dash full size.
                SpannableStringBuilder ssb = new SpannableStringBuilder("- " + "mmHg");
                ssb.setSpan(new RelativeSizeSpan(0.467f), 1, ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_999999)), 1, ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                systolicText.setText(ssb);

                ssb = new SpannableStringBuilder("- " + "mmHg");
                ssb.setSpan(new RelativeSizeSpan(0.467f), 1, ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_999999)), 1, ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                diastolicText.setText(ssb);

                // "- 次/分钟" is 7 chars, and the span again starts after the dash.
                ssb = new SpannableStringBuilder("- " + "次/分钟");
                ssb.setSpan(new RelativeSizeSpan(0.467f), 1, ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_999999)), 1, ssb.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                heartRateText.setText(ssb);

                // Only the numbers and status get placeholders on failure. The time text keeps
                // whatever it showed before.
                statusText.setText("- -");
            }
        });
    }

    /**
     * 0 stands for no reading and becomes "- ". Other values get a trailing space so the unit that
     * follows is set apart, e.g. 85 becomes "85 ".
     */
    private String formatValue(int value) {
        if (value == 0)
            return "- ";
        return value + " ";
    }

    @Override
    public void refreshData(int fid) {
        // Always reloads the user passed to newInstance, whatever fid is given.
        loadBloodData(selectedUser.getUserId());
    }

    @Override
    public void setFakeUser(FamilyUserBean.DataListBean user) {

    }
}
