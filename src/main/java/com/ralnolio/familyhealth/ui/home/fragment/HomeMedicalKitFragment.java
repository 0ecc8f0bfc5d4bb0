/*
 * Shows a family member's health measurement cards: a strip of user tabs on top and up to three
 * measurement cards below, which the more button can expand to the full list. In normal mode,
 * initData fetches the cards for the member's own user id. refreshData then runs
 * loadMedicalKitUsers, which builds the tabs and chains into fetchMedicalKit for the selected
 * user, and renderMedicalKitItems and renderItemCards draw the result. If the server returns no
 * users, showLocalMedicalKit draws empty placeholder cards instead. When setFakeUser has supplied
 * a device user, initData and tab clicks build everything from that user's demo data without kit
 * requests. medicalKitItems holds the full list the more button slices, and selectedIndex keeps
 * the chosen tab across refreshes.
 */
package com.ralnolio.familyhealth.ui.home.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.leo.click.SingleClick;

import com.google.gson.reflect.TypeToken;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.FamilyUserBean;
import com.ralnolio.familyhealth.mode.HomeMedicalKitBean;
import com.ralnolio.familyhealth.mode.MeasureDataBean;
import com.ralnolio.familyhealth.mode.MedicalKitUserBean;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.nim.activity.MyP2PMessageActivity;
import com.ralnolio.familyhealth.ui.base.BaseFragment;
import com.ralnolio.familyhealth.ui.home.HomeDeviceActivity;
import com.ralnolio.familyhealth.ui.home.HomeDevicePresenter;
import com.ralnolio.familyhealth.ui.home.MedicalKitListActivity;
import com.ralnolio.familyhealth.utils.DensityUtils;
import com.ralnolio.familyhealth.utils.ImageUtils;
import com.ralnolio.familyhealth.utils.StringUtils;
import com.ralnolio.familyhealth.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 家庭页-健康测量=>药箱
 */
public class HomeMedicalKitFragment extends BaseFragment implements View.OnClickListener, HomeDevicePresenter {

    /**
     * Household account; only its IM id is read here, to open the consult chat.
     */
    private FamilyUserBean familyUser;
    private ViewGroup personLayout;
    private ViewGroup contentLayout;
    private TextView moreButton;
    private ViewGroup personScroll;
    private TextView noDataTips;
    private TextView consultButton;//去咨询
    /**
     * Host screen; its hideLoading and finishRefresh end the loading indicator and pull-to-refresh
     * when a request chain here finishes.
     */
    private HomeDeviceActivity activity;
    /**
     * Built on the first fallback to placeholder cards and reused on later fallbacks.
     */
    private HomeMedicalKitBean medicalKitData;//本地静态药箱数据
    /**
     * Supplies the user id for the first card load, and the getLittleBearId value sent with the
     * user list request and passed to the detail page.
     */
    private FamilyUserBean.DataListBean familyMember;
    /**
     * Full card list last rendered; the more button shows either its first three items or all of
     * them.
     */
    private List<HomeMedicalKitBean.MedicalKitListBean> medicalKitItems;//当前展示的药盒
    /**
     * Kept between refreshes; loadMedicalKitUsers resets it to 0 when a new user list is too short
     * for it.
     */
    private int selectedIndex;//当前选择的用户下标
    /**
     * Non-null switches the fragment to demo mode: cards come from its getFakeLittleBear data, tab
     * clicks send no kit request, and every card shows fakeView.
     */
    private FamilyUserBean.DataListBean deviceUser;

    /**
     * Stores the arguments straight into fields. setFakeUser is a separate call and must come
     * before initData, because initData checks deviceUser to choose the demo path.
     */
    public static HomeMedicalKitFragment newInstance(final FamilyUserBean familyUser, final FamilyUserBean.DataListBean member, final HomeDeviceActivity activity) {
        final HomeMedicalKitFragment fragment = new HomeMedicalKitFragment();
        fragment.activity = activity;
        fragment.familyMember = member;  //小熊device
        fragment.familyUser = familyUser;  //家庭user
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_home_medical_kit_data;
    }

    @Override
    protected void initData() {
        // Chooses between one kit request for the member's own user id and a fully local demo
        // render.
        if (deviceUser == null) {
            // In normal mode no tabs are built here; they appear only when refreshData runs
            // loadMedicalKitUsers.
            if (familyMember != null)
                loadMedicalKitByUser(String.valueOf(familyMember.getUserId()));//请求服务接口
        } else {
            final HomeMedicalKitBean medicalKitBean = deviceUser.getFakeLittleBear();
            // Each demo measurement set becomes one tab, named from its own name field, so tab i
            // matches getMeasureDataList().get(i) in onClick.
            final List<MedicalKitUserBean> medicalKitUserList = new ArrayList<>();
            final List<MeasureDataBean> measureDataList = medicalKitBean.getMeasureDataList();
            for (MeasureDataBean measureData : measureDataList) {
                final MedicalKitUserBean medicalKitUserBean = new MedicalKitUserBean();
                medicalKitUserBean.setName(measureData.getName());
                medicalKitUserList.add(medicalKitUserBean);
            }
            selectedIndex = 0;
            renderUserTabs(medicalKitUserList);
            selectTab(selectedIndex);
            // The first set's cards match tab 0, which was just selected; this needs at least one
            // set in the list.
            renderMedicalKitItems(medicalKitBean.getMedicalKitList(measureDataList.get(0)));
        }
    }
    @Override
    protected void initView(View view) {
        personLayout = view.findViewById(R.id.vgPerson);
        contentLayout = view.findViewById(R.id.vgContent);
        moreButton = view.findViewById(R.id.tvMore);
        personScroll = view.findViewById(R.id.slPerson);
        noDataTips = view.findViewById(R.id.tvNoDataTips);
        consultButton = view.findViewById(R.id.tvConsult);
    }

    /**
     * Tab and card listeners are attached when those views are inflated, not here.
     */
    @Override
    protected void initListener() {
        moreButton.setOnClickListener(this);
        consultButton.setOnClickListener(this);
    }

    @Override
    public void setFakeUser(FamilyUserBean.DataListBean user) {
        deviceUser = user;
    }

    /**
     * The position argument is not used; every refresh reloads the user list and keeps the current
     * tab where it still exists.
     */
    @Override
    public void refreshData(int pos) {
        loadMedicalKitUsers();
    }

    /**
     * First step of the network chain: fetch the users for the device, build the tabs, then fetch
     * the selected user's cards. When isLogin is false, no request is sent.
     */
    private void loadMedicalKitUsers() {
        if (!isLogin()) {
            return;
        }
        InterfaceAPI.getInstance().getMedicalKitUsers(familyMember.getLittleBearId(), new ReqCallBack() {
            @Override
            public void onReqSuccess(JsonResponse jsonResponse) {
                // A page left before the answer came only ends the loading and refresh.
                if (!isAdded()) {
                    onReqFailed(jsonResponse, "");
                    return;
                }
                // Server order decides tab order, and so which user selectedIndex points at.
                List<MedicalKitUserBean> medicalKitUserList = jsonResponse.getData(new TypeToken<List<MedicalKitUserBean>>() {
                });
                // With no users no kit request follows, so the indicators end here and placeholder
                // cards with the no-data tip replace the tabs.
                if (medicalKitUserList == null || medicalKitUserList.isEmpty()) {
                    activity.hideLoading();
                    activity.finishRefresh();
                    showLocalMedicalKit();
                    return;
                }
                // Example: tab 2 was selected and the refresh returns two users, so the index
                // falls back to 0 before get() runs.
                if (selectedIndex >= medicalKitUserList.size())
                    selectedIndex = 0;
                MedicalKitUserBean medicalKitUserBean = medicalKitUserList.get(selectedIndex);
                renderUserTabs(medicalKitUserList);//顶部用户筛选标签
                selectTab(selectedIndex);//选择家庭用户
                // Restores the tip and tab strip visibility that showLocalMedicalKit changes, in
                // case an earlier refresh fell back to placeholders.
                noDataTips.setVisibility(View.GONE);
                personScroll.setVisibility(View.VISIBLE);
                // This request's callback ends the host indicators for the whole chain.
                loadMedicalKitByUser(medicalKitUserBean.getId());//显示药箱数据
            }

            @Override
            public void onReqFailed(JsonResponse jsonResponse, String s) {
                activity.hideLoading();
                activity.finishRefresh();
                // The indicators end before the isAdded check, so a detached fragment still stops
                // the host's spinner, but no views are touched.
                if (!isAdded()) return;
                showLocalMedicalKit();
            }
        });
    }

    /**
     * Rebuilds the tab strip from scratch. Each bean stores its list index i as position, which
     * selectTab uses as the child index in personLayout and onClick uses as the demo data index. A
     * label uses the nickname first and the name second; a user with both empty gets no view added
     * to the strip.
     */
    private void renderUserTabs(List<MedicalKitUserBean> medicalKitUserList) {
        personLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < medicalKitUserList.size(); i++) {
            MedicalKitUserBean medicalKitUserBean = medicalKitUserList.get(i);
            medicalKitUserBean.setPosition(i);
            View convertView = inflater.inflate(R.layout.item_home_medical_kit_user, personLayout, false);//标签tab
            TextView titleView = convertView.findViewById(R.id.tvTitle);
            if (!TextUtils.isEmpty(medicalKitUserBean.getNickName())) {
                titleView.setText(medicalKitUserBean.getNickName());
                personLayout.addView(convertView);
            } else if (!TextUtils.isEmpty(medicalKitUserBean.getName())) {
                titleView.setText(medicalKitUserBean.getName());
                personLayout.addView(convertView);
            }
            convertView.setTag(medicalKitUserBean);
            convertView.setOnClickListener(this);
        }
    }

    /**
     * Clears the cursor, selected state and grey #666666 text on every tab, then highlights only
     * tabIndex and records it in selectedIndex. tabIndex must be a current child index, because
     * getChildAt returns null outside that range.
     */
    private void selectTab(int tabIndex) {
        //tab标签
        for (int i = 0; i < personLayout.getChildCount(); i++) {
            final View convertView = personLayout.getChildAt(i);
            final TextView titleView = convertView.findViewById(R.id.tvTitle);
            final View cursor = convertView.findViewById(R.id.cursor);
            cursor.setVisibility(View.GONE);
            titleView.setSelected(false);
            titleView.setTextColor(getResources().getColor(R.color.color_666666));//tab = #666666
        }
        //选中的tab
        final View convertView = personLayout.getChildAt(tabIndex);
        final TextView titleView = convertView.findViewById(R.id.tvTitle);
        final View cursor = convertView.findViewById(R.id.cursor);
        cursor.setVisibility(View.VISIBLE);
        titleView.setSelected(true);
        titleView.setTextColor(getResources().getColor(R.color.color_FF6B74));//#FF6B74
        selectedIndex = tabIndex;//当前选择的tab下标
    }

    //显示药箱【本地数据】
    private void showLocalMedicalKit() {
        // Built only on the first fallback and reused afterwards; the six empty measurement
        // sub-beans set here form its measure data.
        if (medicalKitData == null) {
            medicalKitData = new HomeMedicalKitBean();
            MeasureDataBean measureDataBean = new MeasureDataBean();
            measureDataBean.setBloodOxygen(new MeasureDataBean.BloodOxygenBean());//血氧
            measureDataBean.setBloodPress(new MeasureDataBean.BloodPressBean());//血压
            measureDataBean.setBloodSugar(new MeasureDataBean.BloodSugarBean());//血糖
            measureDataBean.setCholesterol(new MeasureDataBean.CholesterolBean());//胆固醇
            measureDataBean.setTemperature(new MeasureDataBean.TemperatureBean());//温度
            measureDataBean.setUricAcid(new MeasureDataBean.UricAcidBean());//尿酸
            medicalKitData.setMeasureData(measureDataBean);
        }
        // Uses the same first-three and more-button rule as renderMedicalKitItems, and
        // additionally shows the no-data tip and hides the tab strip.
        medicalKitItems = medicalKitData.getMedicalKitList();
        List<HomeMedicalKitBean.MedicalKitListBean> tempList = medicalKitItems;
        if (medicalKitItems.size() > 3) {
            tempList = medicalKitItems.subList(0, 3);
            moreButton.setText(getResources().getString(R.string.show_more));
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setSelected(false);
        } else {
            moreButton.setVisibility(View.GONE);
        }
        noDataTips.setVisibility(View.VISIBLE);
        personScroll.setVisibility(View.GONE);
        // Cleared here because renderItemCards only appends.
        contentLayout.removeAllViews();
        renderItemCards(tempList);
    }

    /**
     * Variant without the fragment's loading dialog, used by initData and by the user list chain;
     * tab clicks call fetchMedicalKit with showLoading true instead.
     */
    private void loadMedicalKitByUser(String userId) {
        fetchMedicalKit(userId, false);
    }

    //服务端拉取药箱数据
    private void fetchMedicalKit(String userId, final boolean showLoading) {
        // When showLoading is true, the fragment's own dialog opens here and closes in both
        // callbacks, separate from the host's indicators.
        if (showLoading)
            showLoading();
        InterfaceAPI.getInstance().getMedicalKitData(userId, new ReqCallBack() {
            @Override
            public void onReqSuccess(JsonResponse jsonResponse) {
                activity.hideLoading();
                activity.finishRefresh();
                // The host indicators end before this check, so they stop even when the fragment
                // is no longer attached.
                if (!isAdded()) return;
                HomeMedicalKitBean medicalKitBean = jsonResponse.getData(new TypeToken<HomeMedicalKitBean>() {
                });
                List<HomeMedicalKitBean.MedicalKitListBean> medicalKitList = medicalKitBean.getMedicalKitList();
                // An empty card list is routed to onReqFailed with an empty message, which toasts
                // that message and leaves the previous cards on screen.
                if (medicalKitList == null || medicalKitList.isEmpty()) {
                    onReqFailed(jsonResponse, "");
                    return;
                }
                //显示药箱数据
                renderMedicalKitItems(medicalKitList);
                if (showLoading)
                    dismissLoading();
            }

            @Override
            public void onReqFailed(JsonResponse jsonResponse, String s) {
                activity.hideLoading();
                activity.finishRefresh();
                // s is the failure text from the request layer, or the empty string when
                // onReqSuccess found no cards.
                ToastUtils.showToast(s);
                if (showLoading)
                    dismissLoading();
            }
        });
    }

    //显示药箱数据
    private void renderMedicalKitItems(List<HomeMedicalKitBean.MedicalKitListBean> medicalKitList) {
        // Replaces the cards and remembers the full list for the more button. Example: five items
        // show items 0 to 2, and the button is visible in its unselected show_more state; three or
        // fewer items hide the button.
        List<HomeMedicalKitBean.MedicalKitListBean> showMedicalList;
        contentLayout.removeAllViews();
        medicalKitItems = medicalKitList;
        if (medicalKitList.size() > 3) {
            showMedicalList = medicalKitList.subList(0, 3);
            moreButton.setText(getResources().getString(R.string.show_more));
            moreButton.setVisibility(View.VISIBLE);
            moreButton.setSelected(false);
        } else {
            showMedicalList = medicalKitList;
            moreButton.setVisibility(View.GONE);
        }
        renderItemCards(showMedicalList);
    }
    //显示药箱数据
    private void renderItemCards(List<HomeMedicalKitBean.MedicalKitListBean> medicalKitList) {
        // Appends one card per item and never clears contentLayout. Callers clear it first to
        // replace the cards, and the more button's expand branch skips clearing to extend them.
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (HomeMedicalKitBean.MedicalKitListBean medicalKitBean : medicalKitList) {
            View convertView = inflater.inflate(R.layout.item_home_medical_kit, contentLayout, false);
            contentLayout.addView(convertView);
            // The tag carries the bean to the itemMedicalKit case in onClick, which opens the
            // detail page.
            convertView.setTag(medicalKitBean);
            convertView.setOnClickListener(this);
            ViewHolder viewHolder = new ViewHolder(convertView);
            viewHolder.title.setText(medicalKitBean.getTitle());
            if (!TextUtils.isEmpty(medicalKitBean.getMeasureTime())) {
                viewHolder.time.setVisibility(View.VISIBLE);
                viewHolder.time.setText(medicalKitBean.getMeasureTime());//测量时间
            } else {
                viewHolder.time.setVisibility(View.GONE);
            }
            // 18dp converted to pixels, used as both width and height of the icon drawn beside the
            // title.
            int size = DensityUtils.dp2px(getContext(), 18.0f);
            // measureType selects labels, unit and icon. Types 0 and 1 fill the two labelled rows,
            // types 2, 3, 4 and 6 fill the single num field, and any other type leaves those views
            // as inflated.
            switch (medicalKitBean.getMeasureType()) {
                //0-血氧
                case 0:
                    // For blood oxygen, measureResult 1 is the only flagged case; any other value
                    // shows the normal string.
                    if (medicalKitBean.getMeasureResult() == 1) {
                        viewHolder.status.setText("低血氧");//low
                    } else {
                        viewHolder.status.setText(getResources().getString(R.string.normal));//normal
                    }
                    viewHolder.num.setVisibility(View.GONE);
                    viewHolder.num1Layout.setVisibility(View.VISIBLE);
                    viewHolder.num2Layout.setVisibility(View.VISIBLE);
                    viewHolder.num1Label.setText("SPO2(血氧)：");
                    viewHolder.num2Label.setText("BFM(脉搏)：");
                    // Example: getMeasureNum1 returns "98", so formatText gives "98 " and the
                    // value becomes "98 mmHg". setStyledText then shrinks and greys indices 3 to
                    // 7, the unit only.
                    String value1 = formatText(medicalKitBean.getMeasureNum1()) + "mmHg";
                    String value2 = formatText(medicalKitBean.getMeasureNum2()) + "mmHg";
                    setStyledText(viewHolder.num1, value1, 0.467f, formatText(medicalKitBean.getMeasureNum1()).length(), value1.length());
                    setStyledText(viewHolder.num2, value2, 0.467f, formatText(medicalKitBean.getMeasureNum2()).length(), value2.length());
                    ImageUtils.setTextDrawable(viewHolder.title, R.drawable.ic_bear_bloodoxygen, size, size);
                    break;
                //1-血压
                case 1:
                    // For pressure, 1 is high, 2 is low and anything else is normal; types 2, 4
                    // and 6 follow the same 1/2 pattern, and type 3 has only the 1 case.
                    if (medicalKitBean.getMeasureResult() == 1) {
                        viewHolder.status.setText("高血压");
                    } else if (medicalKitBean.getMeasureResult() == 2) {
                        viewHolder.status.setText("低血压");
                    } else {
                        viewHolder.status.setText(getResources().getString(R.string.normal));//normal
                    }
                    viewHolder.num.setVisibility(View.GONE);
                    viewHolder.num1Layout.setVisibility(View.VISIBLE);
                    viewHolder.num2Layout.setVisibility(View.VISIBLE);
                    viewHolder.num1Label.setText("舒张压：");
                    viewHolder.num2Label.setText("收缩压：");
                    String value3 = formatText(medicalKitBean.getMeasureNum1()) + "mmHg";
                    String value4 = formatText(medicalKitBean.getMeasureNum2()) + "mmHg";
                    setStyledText(viewHolder.num1, value3, 0.467f, formatText(medicalKitBean.getMeasureNum1()).length(), value3.length());
                    setStyledText(viewHolder.num2, value4, 0.467f, formatText(medicalKitBean.getMeasureNum2()).length(), value4.length());
                    ImageUtils.setTextDrawable(viewHolder.title, R.drawable.ic_bear_bloodpress, size, size);
                    break;
                //2-血糖
                case 2:
                    if (medicalKitBean.getMeasureResult() == 1) {
                        viewHolder.status.setText("高血糖");
                    } else if (medicalKitBean.getMeasureResult() == 2) {
                        viewHolder.status.setText("低血糖");
                    } else {
                        viewHolder.status.setText(getResources().getString(R.string.normal));//normal
                    }
                    viewHolder.num.setVisibility(View.VISIBLE);
                    viewHolder.num1Layout.setVisibility(View.GONE);
                    viewHolder.num2Layout.setVisibility(View.GONE);
                    String value5 = formatText(medicalKitBean.getMeasureNum1()) + "mmol/L";
                    setStyledText(viewHolder.num, value5, 0.467f, formatText(medicalKitBean.getMeasureNum1()).length(), value5.length());
                    ImageUtils.setTextDrawable(viewHolder.title, R.drawable.ic_bear_bloodsugar, size, size);
                    break;
                //3-胆固醇
                case 3:
                    if (medicalKitBean.getMeasureResult() == 1) {
                        viewHolder.status.setText("偏高");
                    } else {
                        viewHolder.status.setText(getResources().getString(R.string.normal));//normal
                    }
                    viewHolder.num.setVisibility(View.VISIBLE);
                    viewHolder.num1Layout.setVisibility(View.GONE);
                    viewHolder.num2Layout.setVisibility(View.GONE);
                    String value6 = formatText(medicalKitBean.getMeasureNum1()) + "mmol/L";
                    setStyledText(viewHolder.num, value6, 0.467f, formatText(medicalKitBean.getMeasureNum1()).length(), value6.length());
                    ImageUtils.setTextDrawable(viewHolder.title, R.drawable.ic_bear_cholesterol, size, size);
                    break;
                //4-尿酸
                case 4:
                    if (medicalKitBean.getMeasureResult() == 1) {
                        viewHolder.status.setText("偏高");
                    } else if (medicalKitBean.getMeasureResult() == 2) {
                        viewHolder.status.setText("偏低");
                    } else {
                        viewHolder.status.setText(getResources().getString(R.string.normal));//normal
                    }
                    viewHolder.num.setVisibility(View.VISIBLE);
                    viewHolder.num1Layout.setVisibility(View.GONE);
                    viewHolder.num2Layout.setVisibility(View.GONE);
                    String value7 = formatText(medicalKitBean.getMeasureNum1()) + "mmol/L";
                    setStyledText(viewHolder.num, value7, 0.467f, formatText(medicalKitBean.getMeasureNum1()).length(), value7.length());
                    ImageUtils.setTextDrawable(viewHolder.title, R.drawable.ic_bear_uricacid, size, size);
                    break;
                //6-体温
                case 6:
                    if (medicalKitBean.getMeasureResult() == 1) {
                        viewHolder.status.setText("发热");
                    } else if (medicalKitBean.getMeasureResult() == 2) {
                        viewHolder.status.setText("低温");
                    } else {
                        viewHolder.status.setText(getResources().getString(R.string.normal));//normal
                    }
                    viewHolder.num.setVisibility(View.VISIBLE);
                    viewHolder.num1Layout.setVisibility(View.GONE);
                    viewHolder.num2Layout.setVisibility(View.GONE);
                    String value8 = formatText(medicalKitBean.getMeasureNum1()) + "摄氏度";
                    setStyledText(viewHolder.num, value8, 0.467f, formatText(medicalKitBean.getMeasureNum1()).length(), value8.length());
                    ImageUtils.setTextDrawable(viewHolder.title, R.drawable.ic_bear_bodytemperature, size, size);
                    break;

            }
            // Color depends on measureResult alone: any positive code is red #ff2019, and zero or
            // below is green #01D750.
            if (medicalKitBean.getMeasureResult() > 0) {
                viewHolder.status.setTextColor(getResources().getColor(R.color.color_FF2019));//#ff2019
            } else {
                viewHolder.status.setTextColor(getResources().getColor(R.color.color_01D750));//#01D750
            }
            // An empty bean overrides both the status text and its color with the dash placeholder
            // in #333333; this runs after the switch, so it wins over the result text.
            if (medicalKitBean.isEmpty()) {
                viewHolder.status.setText(formatValue(0));
                viewHolder.status.setTextColor(getResources().getColor(R.color.color_333333));//#333333
            }

            // The demo marker shows on every card in demo mode and is hidden otherwise.
            viewHolder.fakeView.setVisibility(deviceUser == null ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Zero becomes the dash placeholder "- "; any other value gets a trailing space.
     */
    private String formatValue(int value) {
        if (value == 0) {
            return "- ";
        } else {
            return value + " ";
        }
    }

    /**
     * Only the exact strings "0" and "0.0" become the dash placeholder, so "0.00" is kept as a
     * number. Every other value, null included as "null ", gets a trailing space that separates it
     * from the unit.
     */
    private String formatText(String text) {
        if ("0".equals(text) || "0.0".equals(text)) {
            return "- ";
        } else {
            return text + " ";
        }
    }

    /**
     * Styles only the range from start to end, which callers set to the unit after the formatted
     * number: 0.467 of the text size and #999999. The number keeps the view's own size and color.
     */
    private void setStyledText(TextView num, String text, float ratio, int start, int end) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        builder.setSpan(new RelativeSizeSpan(ratio), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_999999)), start, end, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        num.setText(builder);
    }

    /**
     * Holds the view lookups for one card built in renderItemCards; it is not bound to any
     * RecyclerView.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {

        private TextView title, time;
        private TextView num, num1, num2;
        private TextView num1Label, num2Label;
        private ViewGroup num1Layout, num2Layout;
        private TextView status;
        private View fakeView;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tvTitle);
            time = itemView.findViewById(R.id.tvTime);
            num = itemView.findViewById(R.id.tvNum);
            num1 = itemView.findViewById(R.id.tvNum1);
            num2 = itemView.findViewById(R.id.tvNum2);
            num2Label = itemView.findViewById(R.id.tvNum2Label);
            num1Label = itemView.findViewById(R.id.tvNum1Label);
            num1Layout = itemView.findViewById(R.id.vgNum1);
            num2Layout = itemView.findViewById(R.id.vgNum2);
            status = itemView.findViewById(R.id.tvStatus);
            fakeView = itemView.findViewById(R.id.ivFake);
        }
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        // Every clickable view here routes through this one switch on its id.
        switch (view.getId()) {
            // Tab click highlights the tab first. It then loads that user's cards from the server
            // with the loading dialog, or in demo mode renders the demo set at the same index.
            case R.id.tvTabItem:
                MedicalKitUserBean medicalKitUserBean = (MedicalKitUserBean) view.getTag();
                selectTab(medicalKitUserBean.getPosition());//选择tab监听
                if (deviceUser == null) {
                    fetchMedicalKit(medicalKitUserBean.getId(), true);
                } else {
                    final HomeMedicalKitBean medicalKitBean = deviceUser.getFakeLittleBear();
                    final MeasureDataBean measureDataBean = medicalKitBean.getMeasureDataList().get(medicalKitUserBean.getPosition());
                    renderMedicalKitItems(medicalKitBean.getMedicalKitList(measureDataBean));
                }
                break;
            // Card click opens the detail list only when checkLogin passes. It passes
            // familyMember's getLittleBearId as user_id, plus the card's member id and measure
            // type.
            case R.id.itemMedicalKit:
                if (checkLogin()) {
                    HomeMedicalKitBean.MedicalKitListBean medicalKitListBean = (HomeMedicalKitBean.MedicalKitListBean) view.getTag();
                    Bundle bundle = new Bundle();
                    bundle.putString("user_id", familyMember.getLittleBearId());
                    bundle.putString("member_id", medicalKitListBean.getMemberId());
                    bundle.putInt("type", medicalKitListBean.getMeasureType());
                    startPage(MedicalKitListActivity.class, bundle);
                }
                break;
            case R.id.tvMore:
                // Selected means expanded. Collapsing clears the cards and redraws the first
                // three; expanding appends items 3 to the end after the three already shown.
                // Example: with five items, expanding adds cards 3 and 4, and collapsing returns
                // to cards 0 to 2.
                if (moreButton.isSelected()) {
                    if (medicalKitItems.size() > 3) {
                        List<HomeMedicalKitBean.MedicalKitListBean> tempList = medicalKitItems.subList(0, 3);
                        moreButton.setText(getResources().getString(R.string.show_more));
                        moreButton.setVisibility(View.VISIBLE);
                        moreButton.setSelected(false);
                        contentLayout.removeAllViews();
                        renderItemCards(tempList);
                    }
                } else {
                    if (medicalKitItems.size() > 3) {
                        List<HomeMedicalKitBean.MedicalKitListBean> tempList = medicalKitItems.subList(3, medicalKitItems.size());
                        moreButton.setVisibility(View.VISIBLE);
                        moreButton.setText(getResources().getString(R.string.show_less));
                        moreButton.setSelected(true);
                        renderItemCards(tempList);
                    }
                }
                break;
            case R.id.tvConsult://家庭页–去咨询
                // The chat opens only when checkLogin passes and the household has a non-empty IM
                // id; otherwise the click does nothing.
                if (checkLogin() && !StringUtils.isEmpty(familyUser.getImId())) {
                    MyP2PMessageActivity.start(getContext(), familyUser.getImId(), NimUIKitImpl.commonP2PSessionCustomization, null);
                }
                break;
        }
    }


}
