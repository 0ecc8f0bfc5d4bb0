/*
 * Home-page card that shows a person's avatar and nickname, a service contact, a row of three
 * health readings and an optional consultant-order notice. setData picks one data source per call:
 * kit data, the LittleBear branch (two chained network requests: a user lookup, then measurement
 * data), blood-pressure values, bracelet values, or the kit list as a fallback. The chosen source
 * is also stored as the tag of the reading row, and the shared fields memberId, userId and kitType
 * are set along the way, so a later tap opens the matching detail screen. Clicks pass through
 * SingleClickAspect before handleClick runs, and most actions require a login first.
 */
package com.ralnolio.familyhealth.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.leo.click.SingleClickAspect;

import com.google.gson.reflect.TypeToken;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.HomeDeviceDataBean;
import com.ralnolio.familyhealth.mode.MeasureDataBean;
import com.ralnolio.familyhealth.mode.MedicalKitUserBean;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.nim.activity.MyP2PMessageActivity;
import com.ralnolio.familyhealth.ui.auth.LoginActivity;
import com.ralnolio.familyhealth.ui.devices.DeviceListActivity;
import com.ralnolio.familyhealth.ui.devices.blood.BloodDataActivity;
import com.ralnolio.familyhealth.ui.home.BraceletStepNumActivity;
import com.ralnolio.familyhealth.ui.home.HomeDeviceActivity;
import com.ralnolio.familyhealth.ui.home.MedicalKitListActivity;
import com.ralnolio.familyhealth.ui.order.OrderDetailsActivity;
import com.ralnolio.familyhealth.utils.ImageUtils;
import com.ralnolio.familyhealth.utils.SPDataManager;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

public class HomeDeviceView extends LinearLayout implements View.OnClickListener{

    /**
     * Shown in place of an empty value; showPlaceholders also uses it as both value and status
     * when a request fails.
     */
    private static final String EMPTY_PLACEHOLDER = "-";

    /**
     * Describes the onClick execution; built once at class load and combined with each click's
     * view into a JoinPoint.
     */
    private static JoinPoint.StaticPart onClickStaticPart = null;

    private TextView bindDeviceView;
    private TextView serviceNameView;
    private TextView serviceContentView;
    private TextView userNameView;
    private TextView orderCheckView;

    private ImageView headImage;
    private ImageView serviceHeadImage;
    private ImageView orderCloseImage;

    private ViewGroup deviceContainer;
    private ViewGroup deviceItem1;
    private ViewGroup deviceItem2;
    private ViewGroup deviceItem3;
    private ViewGroup moreContainer;
    private ViewGroup serviceContainer;
    private ViewGroup orderNotificationContainer;
    private View fakeBackground;

    /**
     * Kept from the last setData call; while it is null, the service-contact tap is ignored in
     * handleClick.
     */
    private HomeDeviceDataBean.ImInfoBean imInfo;
    /**
     * Id last passed to loadMeasureData (the health-file id or the first kit user's id); sent as
     * member_id when the measurement detail screen opens.
     */
    private String memberId;
    /**
     * Set only in the LittleBear branch of setData, so after other branches it still holds the
     * value from an earlier call.
     */
    private String userId;
    /**
     * Type of the first kit list entry from the last setMedicalKitData call that had entries; sent
     * as type to the kit list screen.
     */
    private int kitType;

    static {
        // Runs at class load, so onClickStaticPart is ready before the first click arrives.
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory;
        // The signature strings describe onClick(View v) on this class with a void return.
        onClickStaticPart = (factory = new Factory("HomeDeviceView.java", HomeDeviceView.class))
                .makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.widget.HomeDeviceView", "android.view.View", "v", "",
                "void"), 293);
    }

    public HomeDeviceView(@NonNull Context context) {
        super(context);
    }

    public HomeDeviceView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeDeviceView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        // Inflated children exist only after this runs; every view field stays null until then, so
        // setData must not be called earlier.
        super.onFinishInflate();

        headImage               = findViewById(R.id.ivHead);
        userNameView            = findViewById(R.id.tvUserName);
        bindDeviceView          = findViewById(R.id.tvBindDevice);
        moreContainer           = findViewById(R.id.vgMore);
        deviceContainer         = findViewById(R.id.vgDevice);
        deviceItem1             = findViewById(R.id.vgItemDevice1);
        deviceItem2             = findViewById(R.id.vgItemDevice2);
        deviceItem3             = findViewById(R.id.vgItemDevice3);
        serviceContainer        = findViewById(R.id.vgService);
        serviceHeadImage        = findViewById(R.id.ivServiceHead);
        serviceNameView         = findViewById(R.id.ivServiceName);
        serviceContentView      = findViewById(R.id.ivServiceContent);
        fakeBackground          = findViewById(R.id.vFakeBg);
        orderNotificationContainer = findViewById(R.id.vgOrderNotification);
        orderCloseImage         = findViewById(R.id.ivOrderClose);
        orderCheckView          = findViewById(R.id.tvOrderCheck);

        // All six tap targets share this listener; handleClick tells them apart by view id.
        bindDeviceView.setOnClickListener(this);
        serviceContainer.setOnClickListener(this);
        moreContainer.setOnClickListener(this);
        orderCloseImage.setOnClickListener(this);
        orderCheckView.setOnClickListener(this);
        deviceContainer.setOnClickListener(this);
    }

    public void setData(HomeDeviceDataBean bean) {
        // Made visible on every call, whichever data branch follows.
        setVisibility(VISIBLE);

        ImageUtils.loadImage(getContext(), headImage, bean.getPortraitUrl());
        userNameView.setText(bean.getNickName());

        imInfo = bean.getImInfo();
        // When imInfo is null, the service views keep whatever they showed before, and taps on
        // them are ignored.
        if (imInfo != null) {
            ImageUtils.loadImage(getContext(), serviceHeadImage, imInfo.getPortraitUrl());
            serviceNameView.setText(imInfo.getNickName());
            serviceContentView.setText(imInfo.getDesc());
        }

        // Cleared first so a tag from an earlier call cannot route a tap. The kit branches leave
        // it null, so tapping the row then does nothing. The LittleBear branch sets it only when
        // its request succeeds.
        deviceContainer.setTag(null);

        // 展示医疗包测量的结果数据
        if (bean.getFakeData() != null) {
            setMedicalKitData(bean);
            // The fake background is shown only for kit data (this branch and the final fallback)
            // and hidden for the device branches.
            fakeBackground.setVisibility(VISIBLE);
        } else if (bean.isBindLittleBear()) {
            // 展示小熊设备测量的结果数据
            userId = bean.getLittleBearId();
            // A non-empty health file id is used directly as the member id; otherwise the member
            // is looked up first. Both paths fill the slots later, from a network callback.
            if (!TextUtils.isEmpty(bean.getHealthFile())) {                                         // 健康档案
                loadMeasureData(bean.getHealthFile(), bean);
            } else {                                                                                // 无健康档案
                loadLittleBearUser(bean);
            }
            fakeBackground.setVisibility(GONE);
        } else if (bean.getBloodPress() != null) {
            // Zero readings show as "- " via formatValueText. startIndex 3 styles "(mmHg)" in
            // "收缩压(mmHg)", and 2 styles "(次/分)" in the heart-rate label.
            HomeDeviceDataBean.BloodPressBean bloodPress = bean.getBloodPress();

            // 展示血压数据
            fillDataItem(deviceItem1, "收缩压(mmHg)",
                    formatValueText(bloodPress.getSystolicPress()), "", 3);

            fillDataItem(deviceItem2, "舒张压(mmHg)",
                    formatValueText(bloodPress.getDiastolicPress()), "", 3);

            fillDataItem(deviceItem3, "心率(次/分)",
                    formatValueText(bloodPress.getHeartRate()), "", 2);

            // With this tag, a tap on the row opens BloodDataActivity.
            deviceContainer.setTag(bloodPress);

            fakeBackground.setVisibility(GONE);
        } else if (bean.getBraceletData() != null) {

            HomeDeviceDataBean.BraceletDataBean braceletData = bean.getBraceletData();
            // This tag routes a tap to BraceletStepNumActivity. Values are turned into text with +
            // "", so a zero shows as "0", not the placeholder. The step label gets startIndex -1
            // and stays unstyled; the other two are styled from index 2, e.g. "(km)" in "距离(km)".
            deviceContainer.setTag(braceletData);

            // 展示手环的数据
            fillDataItem(deviceItem1, "步数", braceletData.getStep() + "", "", -1);
            fillDataItem(deviceItem2, "距离(km)", braceletData.getStepKm() + "", "", 2);
            fillDataItem(deviceItem3, "热量(千卡)", braceletData.getStepOutCalory() + "", "", 2);
            fakeBackground.setVisibility(GONE);
        } else {
            // Fallback when no other source matched: the bean's own kit list is shown.
            setMedicalKitData(bean);
            fakeBackground.setVisibility(VISIBLE);
        }

        // Any positive order id shows the notice. The id is boxed into the check button's tag and
        // read back with an int cast in handleClick.
        if (bean.getReadyConsultantOrderId() > 0) {
            orderCheckView.setTag(bean.getReadyConsultantOrderId());
            orderNotificationContainer.setVisibility(VISIBLE);
        } else {
            orderNotificationContainer.setVisibility(GONE);
        }
    }

    /**
     * Fills one reading slot through the tvDataLabel, tvData and tvDataStatus children of parent.
     * An empty value becomes "-" and an empty status becomes blank, and the label is then restyled
     * from startIndex at 0.8 size.
     */
    private void fillDataItem(ViewGroup parent, String label, String value, String status, int startIndex) {
        TextView labelView = parent.findViewById(R.id.tvDataLabel);
        TextView valueView = parent.findViewById(R.id.tvData);
        TextView statusView = parent.findViewById(R.id.tvDataStatus);

        labelView.setText(label);

        if (TextUtils.isEmpty(value)) {
            valueView.setText(EMPTY_PLACEHOLDER);
        } else {
            valueView.setText(value);
        }

        if (TextUtils.isEmpty(status)) {
            statusView.setText("");
        } else {
            statusView.setText(status);
        }

        // Reads the label back from the view, so the spans cover exactly the text just set.
        applyTextStyle(labelView, labelView.getText().toString(), 0.8F, startIndex);
    }

    /**
     * 标题文字从 startIndex 起变小并着色
     */
    private void applyTextStyle(TextView textView, String text, float ratio, int startIndex) {
        // A negative startIndex leaves the label plain. Otherwise startIndex must not exceed the
        // text length, because setSpan rejects a start past the end.
        if (startIndex < 0)
            return;

        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(text);
        // Both spans run from startIndex to the end of the text. For "心率(次/分)" with startIndex 2,
        // "(次/分)" is shrunk and colored while "心率" keeps its size.
        spannableStringBuilder.setSpan(new RelativeSizeSpan(ratio), startIndex, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        spannableStringBuilder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.color_717894)), startIndex, text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        textView.setText(spannableStringBuilder);
    }

    /**
     * 获取测量数据
     */
    public void loadMeasureData(String memberId, final HomeDeviceDataBean bean) {
        // Stored before the request, so openDataDetail can send it once the success callback has
        // set the tag.
        this.memberId = memberId;
        InterfaceAPI.getInstance().getMeasureData(memberId, new ReqCallBack() {
            @Override
            public void onReqSuccess(JsonResponse response) {
                // Only the measureData part of the response is used. It is copied onto the
                // caller's bean, and the bean's kit list is then rendered again through
                // setMedicalKitData.
                HomeDeviceDataBean data = response.getData(new TypeToken<HomeDeviceDataBean>() {});

                MeasureDataBean measureDataBean = data.getMeasureData();
                bean.setMeasureData(measureDataBean);

                setMedicalKitData(bean);
                // The tag is set after rendering. A tap before the response arrives finds the null
                // tag left by setData and does nothing.
                deviceContainer.setTag(measureDataBean);
            }

            @Override
            public void onReqFailed(JsonResponse response, String resultMsg) {
                // On failure all three slots show placeholders and the row's tag stays null.
                showPlaceholders();
            }
        });
    }

    /**
     * Fixed labels with "-" as both value and status; startIndex -1 keeps the labels unstyled.
     */
    private void showPlaceholders() {
        fillDataItem(deviceItem1, "胆固醇(mmol/L)", EMPTY_PLACEHOLDER, EMPTY_PLACEHOLDER, -1);
        fillDataItem(deviceItem2, "血糖(mmol/L)", EMPTY_PLACEHOLDER, EMPTY_PLACEHOLDER, -1);
        fillDataItem(deviceItem3, "血压(mmhg)", EMPTY_PLACEHOLDER, EMPTY_PLACEHOLDER, -1);
    }

    /**
     * Zero counts as no reading: 0 gives "- " and 120 gives "120 ", both with a trailing space.
     */
    private String formatValueText(int value) {
        if (value == 0) {
            return "- ";
        } else {
            return value + " ";
        }
    }

    /**
     * 设置医疗包数据
     */
    public void setMedicalKitData(HomeDeviceDataBean bean) {
        // Entries map to slots in order, at most three. Slots with no entry keep their previous
        // contents, so a one-entry list refreshes only the first slot.
        List<HomeDeviceDataBean.MedicalKitListBean> medicalKitList = bean.getMedicalKitList();

        if (medicalKitList.size() > 0) {
            HomeDeviceDataBean.MedicalKitListBean data1 = medicalKitList.get(0);

            // kitType follows the first entry only and stays unchanged when the list is empty.
            kitType = data1.getType();
            fillDataItem(deviceItem1,
                    data1.getDataLabel(),
                    data1.getData(),
                    data1.getStatusStr(),
                    data1.getStartIndex());
        }

        if (medicalKitList.size() > 1) {
            HomeDeviceDataBean.MedicalKitListBean data2 = medicalKitList.get(1);

            fillDataItem(deviceItem2,
                    data2.getDataLabel(),
                    data2.getData(),
                    data2.getStatusStr(),
                    data2.getStartIndex());
        }

        if (medicalKitList.size() > 2) {
            HomeDeviceDataBean.MedicalKitListBean data3 = medicalKitList.get(2);

            fillDataItem(deviceItem3,
                    data3.getDataLabel(),
                    data3.getData(),
                    data3.getStatusStr(),
                    data3.getStartIndex());
        }
    }

    /**
     * 查询小熊设备的用户
     */
    private void loadLittleBearUser(final HomeDeviceDataBean bean) {
        // Looks up the users of the LittleBear device; only the first user in the reply is used.
        InterfaceAPI.getInstance().getMedicalKitUsers(bean.getLittleBearId(), new ReqCallBack() {
            @Override
            public void onReqSuccess(JsonResponse response) {
                List<MedicalKitUserBean> userList = response.getData(new TypeToken<List<MedicalKitUserBean>>(){});
                // With no users there is no measurement to fetch, so placeholders are shown.
                if (userList.isEmpty()) {
                    showPlaceholders();
                    return;
                }

                MedicalKitUserBean medicalKitUserBean = userList.get(0);
                // Chains into the second request with that user's id as memberId; the final
                // rendering happens in that request's callback.
                loadMeasureData(medicalKitUserBean.getId(), bean);
            }

            @Override
            public void onReqFailed(JsonResponse response, String resultMsg) {
                showPlaceholders();
            }
        });
    }

    /**
     * Performs the action for the tapped view once the aspect lets the click through; in this
     * class it is called only from ClickClosure.run. joinPoint is not read here.
     */
    static final void handleClick(HomeDeviceView deviceView, View view, JoinPoint joinPoint) {
        switch (view.getId()) {
            case R.id.ivOrderClose:
                // Hidden locally before the request is sent, so the notice disappears whatever the
                // server replies.
                deviceView.orderNotificationContainer.setVisibility(GONE);
                deviceView.requestCloseOrder();
                break;

            case R.id.tvOrderCheck:
                // Each guarded action opens LoginActivity instead when logged out, and the tap
                // must be repeated after logging in.
                if (deviceView.ensureLoggedIn()) {
                    // The tag was set from getReadyConsultantOrderId in setData, and only when
                    // that id is positive.
                    int orderId = (int) view.getTag();
                    Bundle bundle = new Bundle();
                    bundle.putInt("orderId", orderId);
                    bundle.putBoolean("is_consultant_order", true);

                    Intent intent = new Intent(deviceView.getContext(), OrderDetailsActivity.class);
                    intent.putExtras(bundle);
                    deviceView.getContext().startActivity(intent);
                }
                break;

            case R.id.tvBindDevice:
                if (deviceView.ensureLoggedIn()) {
                    deviceView.getContext().startActivity(new Intent(deviceView.getContext(), DeviceListActivity.class));
                }
                break;

            case R.id.vgDevice:
                if (deviceView.ensureLoggedIn()) {
                    // The tag on vgDevice, set by setData or loadMeasureData, decides which detail
                    // screen opens.
                    deviceView.openDataDetail(view);
                }
                break;

            case R.id.vgMore:
                if (deviceView.ensureLoggedIn()) {
                    deviceView.getContext().startActivity(new Intent(deviceView.getContext(), HomeDeviceActivity.class));
                }
                break;

            case R.id.vgService:
                // Checked before the login gate, so with no service contact a logged-out tap does
                // not open the login screen either.
                if (deviceView.imInfo == null) {
                    return;
                }

                if (deviceView.ensureLoggedIn()) {
                    MyP2PMessageActivity.start(deviceView.getContext(), deviceView.imInfo.getImId(), NimUIKitImpl.commonP2PSessionCustomization, null);
                }
                break;
        }
    }

    // 点击先经 SingleClickAspect 过滤，再执行 handleClick
    @Override
    public void onClick(View view) {
        // The state array order {this, view, joinPoint} must match what ClickClosure
        // unpacks.
        try {
            // This view is both the executing object and the target, and the tapped view is the
            // only argument.
            JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, view);
            SingleClickAspect aspect = SingleClickAspect.aspectOf();
            Object[] args = {this, view, joinPoint};
            // The closure is handed to aroundClick; handleClick runs only when the aspect runs the
            // closure.
            aspect.aroundClick(new ClickClosure(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // rethrow throws the original Throwable unchanged, so checked exceptions from the
            // aspect propagate without wrapping. The throw keyword only lets this statement
            // type-check as a throw.
            throw rethrow(throwable);
        }
    }

    /**
     * 跳转到数据详情
     */
    private void openDataDetail(View view) {
        // A null tag (kit data, or measurement data that is still loading or failed) opens
        // nothing.
        Object tag = view.getTag();
        if (tag == null) {
            return;
        }

        // 血压仪
        if (tag instanceof HomeDeviceDataBean.BloodPressBean) {
            HomeDeviceDataBean.BloodPressBean bloodPressBean = (HomeDeviceDataBean.BloodPressBean) tag;
            // Opens the blood-pressure screen without passing the bean to it.
            BloodDataActivity.start(getContext());

            // 手环
        } else if (tag instanceof HomeDeviceDataBean.BraceletDataBean) {

            Bundle bundle = new Bundle();
            // The bracelet screen gets the stored login user id parsed to an int, not data from
            // this card.
            bundle.putInt("user_id", Integer.parseInt(SPDataManager.getInstance().getUserId()));

            Intent intent = new Intent(getContext(), BraceletStepNumActivity.class);
            intent.putExtras(bundle);
            getContext().startActivity(intent);

            // 医疗包测量数据
        } else if (tag instanceof MeasureDataBean) {
            MeasureDataBean bean = (MeasureDataBean) tag;

            Bundle bundle = new Bundle();
            // userId comes from the LittleBear branch of setData, memberId from the last
            // loadMeasureData call, and kitType from the first kit entry.
            bundle.putString("user_id", userId);
            bundle.putString("member_id", memberId);
            bundle.putInt("type", kitType);

            Intent intent = new Intent(getContext(), MedicalKitListActivity.class);
            intent.putExtras(bundle);
            getContext().startActivity(intent);
        }
    }

    /**
     * 关闭咨询订单的通知消息
     */
    private void requestCloseOrder() {
        // The result is ignored either way, because handleClick has already hidden the notice.
        InterfaceAPI.getInstance().closeOrderNotification(new ReqCallBack() {
            @Override
            public void onReqSuccess(JsonResponse response) {
                // nothing
            }

            @Override
            public void onReqFailed(JsonResponse response, String resultMsg) {
                // nothing
            }
        });
    }

    /**
     * Returns true when logged in; otherwise starts LoginActivity and returns false so the caller
     * skips its action.
     */
    private boolean ensureLoggedIn() {
        if (!isLoggedIn()) {
            getContext().startActivity(new Intent(getContext(), LoginActivity.class));
            return false;
        } else {
            return true;
        }
    }

    private boolean isLoggedIn() {
        return SPDataManager.getInstance().isLogin();
    }

    /**
     * The generic cast lets any Throwable be thrown from a method with no throws clause. It never
     * returns, and the RuntimeException return type lets callers write throw rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /**
     * Holds {view owner, tapped view, joinPoint} as state. run ignores its argument and calls
     * handleClick with those three values in that order.
     */
    public static class ClickClosure extends AroundClosure {
      public ClickClosure(Object[] args) {
        super(args);
      }

      @Override
      public Object run(Object[] args) {
        Object[] state = this.state;
        HomeDeviceView.handleClick((HomeDeviceView)state[0], (View)state[1], (JoinPoint)state[2]);
        return null;
      }
    }
}
