/*
 * Shows the device list as a recycler list and marks which devices the user has bound. initData
 * reads the isJumpHome extra and calls loadDevices, whose success adds the devices to items and
 * then calls refreshBindStatus; that second request sets each item's bind flag and MAC, and the
 * loading indicator stays up until it ends. Row taps go to a DeviceClickListener made per row, and
 * the toolbar's left view comes back through onClick, SingleClickAspect and DeviceListClosure to
 * handleClick. Events about medical kit updates or bind changes re-run refreshBindStatus.
 */
package com.ralnolio.familyhealth.ui.devices;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.leo.click.SingleClickAspect;

import com.google.gson.reflect.TypeToken;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.DevicesBean;
import com.ralnolio.familyhealth.mode.event.DeviceBindEvent;
import com.ralnolio.familyhealth.mode.event.UpdateMedicalKit;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.ui.NewMainActivity;
import com.ralnolio.familyhealth.ui.base.BaseRecyclerActivity;
import com.ralnolio.familyhealth.utils.DensityUtils;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.greenrobot.eventbus.Subscribe;

public class DeviceListActivity extends BaseRecyclerActivity implements View.OnClickListener {
    public static final String IS_JUMP_HOME = "isJumpHome";
    /**
     * The null initializer sits above the static block, so the value set by initStaticParts is
     * kept.
     */
    private static JoinPoint.StaticPart onClickStaticPart = null;

    static {
        initStaticParts();
    }

    private static void initStaticParts() {
        Factory factory;
        onClickStaticPart = (factory = new Factory("DeviceListActivity.java", DeviceListActivity.class))
                .makeSJP("method-execution",
                factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.devices.DeviceListActivity", "android.view.View",
                "v", "", "void"), 198);
    }

    @Override
    protected void initViews() {
        super.initViews();
        setupToolbar("",getResources().getString(R.string.smart_device),"",true);
        // Taps on the toolbar's left view reach handleClick, which acts only on the id
        // tvLeftContent.
        leftContentView.setOnClickListener(this);
        // With pull refresh and load more off and loadData empty, this class fills the list only
        // through loadDevices.
        recyclerView.setPullRefreshEnabled(false);
        recyclerView.setLoadingMoreEnabled(false);

        // A blank view about 20 dp tall is added as a header to give the list top spacing.
        View footerView = new View(DeviceListActivity.this);
        ViewGroup.LayoutParams fvLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dp2px(this, 20));
        footerView.setLayoutParams(fvLp);
        recyclerView.addHeaderView(footerView);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list_with_toolbar;
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_device_list;
    }

    @Override
    public void loadData(int loadType) {

    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View convertView) {
        return new ViewHolder(convertView);
    }

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder vh = (ViewHolder) holder;
        final DevicesBean bean = (DevicesBean) items.get(position);
        vh.titleView.setText(bean.getDeviceName());
        // Types 1, 2, 3 and 5 have icons; any other type leaves the icon as it was.
        switch (bean.getDeviceType()) {
            case 1:
                vh.iconView.setImageResource(R.drawable.ic_smart_bracelet);
                break;
            case 2:
                vh.iconView.setImageResource(R.drawable.ic_smart_medical_kit);
                break;
            case 3:
                vh.iconView.setImageResource(R.drawable.ic_smart_shoes);
                break;
            case 5:
                vh.iconView.setImageResource(R.mipmap.device_blood);
                break;
        }
        vh.buttonView.setVisibility(bean.isBind ? View.VISIBLE : View.GONE);
        if (bean.isBind) {
            vh.buttonView.setText(getString(R.string.already_bind));
        } else {
            vh.buttonView.setText(getString(R.string.go_and_bind));
        }
        // A new listener for each bind captures this row's bean, and it reads that bean when
        // tapped, not when bound.
        vh.detailsLayout.setOnClickListener(new DeviceClickListener(this, bean));
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public ImageView iconView;
        public TextView buttonView;
        public ViewGroup detailsLayout;

        public ViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.tvTitle);
            iconView = view.findViewById(R.id.ivMain);
            buttonView = view.findViewById(R.id.tvBtn);
            detailsLayout = view.findViewById(R.id.llDetails);
        }
    }

    private boolean isJumpHome = false;
    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            // Missing extras or a missing key leave isJumpHome false, so the back view just
            // finishes.
            isJumpHome = bundle.getBoolean(IS_JUMP_HOME,false);

        }
        loadDevices();
    }

    /**
     * 获取设备列表
     */
    private void loadDevices() {
        showLoading();
        InterfaceAPI.getInstance().getDeviceList(new ReqCallBack() {
            @Override
            public void onReqSuccess(JsonResponse bean) {
                List<DevicesBean> list = bean.getData(new TypeToken<List<DevicesBean>>() {
                });
                items.addAll(list);
                adapter.notifyDataSetChanged();
                // Loading is not hidden here; refreshBindStatus hides it when its own request
                // ends, on success or on failure.
                refreshBindStatus();
            }

            @Override
            public void onReqFailed(JsonResponse bean, String errorMsg) {
                hideLoading();
            }
        });
    }

    private void refreshBindStatus() {
        InterfaceAPI.getInstance().getBindDevices(new ReqCallBack() {
            @Override
            public void onReqSuccess(JsonResponse bean) {
                hideLoading();
                List<DevicesBean> deviceList = bean.getData(new TypeToken<List<DevicesBean>>() {
                });
                // Each item is reset to unbound, then matched by device type against every bound
                // device, and a later match overwrites an earlier one. Example: items of types 1
                // and 5 with a bound list holding one type 5 entry, bound, with MAC m, end as type
                // 1 unbound and type 5 bound with MAC m. A null or empty list leaves all items
                // unbound.
                for (int i = 0; i < items.size(); i++) {
                    DevicesBean source = (DevicesBean) items.get(i);
                    source.setBind(false);
                    if (deviceList != null && deviceList.size() > 0) {
                        for (int j = 0; j < deviceList.size(); j++) {
                            int type = deviceList.get(j).getDeviceType();
                            boolean isBind = deviceList.get(j).isBind();
                            String mac = deviceList.get(j).getDeviceMac();
                            if (source.getDeviceType() == type) {
                                source.setBind(isBind);
                                source.setDeviceMac(mac);
                            }
                        }
                    }

                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onReqFailed(JsonResponse bean, String errorMsg) {
                hideLoading();
            }
        });
    }

    /**
     * With isJumpHome set, the tvLeftContent view opens NewMainActivity, otherwise it finishes the
     * screen; other ids do nothing.
     */
    static final void handleClick(DeviceListActivity activity, View v, JoinPoint joinPoint) {
        if(v.getId() == R.id.tvLeftContent){
            if(activity.isJumpHome){
                activity.navigateTo(NewMainActivity.class,null);
            }else{
                activity.finish();
            }

        }
    }

    // 点击先交给 SingleClickAspect 处理，再执行 handleClick
    @Override
    public void onClick(View v) {
        try {
            // The join point records this object as both this and target, with v as the argument.
            JoinPoint joinPoint = Factory.makeJP(onClickStaticPart, this, this, v);
            SingleClickAspect aspect = SingleClickAspect.aspectOf();
            Object[] args = {this, v, joinPoint};
            aspect.aroundClick(new DeviceListClosure(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Both subscribers re-run only refreshBindStatus, which reloads bind flags and MACs without
     * fetching the device list again.
     */
    @Subscribe
    public void onUpdateMedicalKit(UpdateMedicalKit event) {
        refreshBindStatus();
    }

    @Subscribe
    public void onDevicesChange(DeviceBindEvent event) {
        refreshBindStatus();
    }

    /**
     * Rethrows the throwable unchanged; the erased cast skips checked-exception rules, and the
     * return type lets callers write throw.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
