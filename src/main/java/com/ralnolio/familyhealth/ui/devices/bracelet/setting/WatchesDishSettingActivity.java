/*
 * Lets the user pick one of the bracelet's watch faces from a row of thumbnails, each paired by
 * position with a preview and a selection marker. On opening, it connects to the bracelet if
 * needed and reads its UI version. The version decides whether the newer thumbnails and previews
 * are swapped in, and which page-to-style mapping mapDialStyle uses. Selecting a thumbnail
 * highlights it, sends the mapped style to the bracelet, then posts it to the server, and updates
 * the cached setting only after the server accepts it. The saved style is highlighted again after
 * the version read, because the mapping may have changed.
 */
package com.ralnolio.familyhealth.ui.devices.bracelet.setting;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.leo.click.SingleClick;

import com.ginshell.ble.BLEInitCallback;
import com.ginshell.sdk.ResultCallback;
import com.ginshell.sdk.command.VersionCallback;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.BraceletSettingBean;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.ui.base.BaseActivity;
import com.ralnolio.familyhealth.ui.base.BaseApplication;
import com.ralnolio.familyhealth.utils.SmartLog;
import com.ralnolio.familyhealth.utils.ToastUtils;
import com.ralnolio.familyhealth.utils.device.BraceletManager;
import com.ralnolio.familyhealth.widget.RoundImage;

public class WatchesDishSettingActivity extends BaseActivity implements View.OnClickListener {

    private ViewGroup dishContainer, previewContainer, selectContainer;
    private ImageView[] dishImages;
    private View[] previewViews, selectViews;

    private BraceletSettingBean setting;
    private boolean newUI=false;//UI 版本，true=1.0版本，false=旧版本

    @Override
    protected int getLayoutId() {
        return R.layout.activity_watches_dish_setting;
    }

    @Override
    protected void initData() {
        setting = BraceletManager.getInstance().getBraceletSetting();
        highlightSavedDial();
    }

    /**
     * The saved dialStyle is the physical style, so the dial whose page index maps to it is
     * highlighted. This relies on initView having filled dishImages.
     */
    private void highlightSavedDial() {
        // The null check on setting is part of the loop condition, so with no cached setting
        // nothing is highlighted beyond the default.
        for (int i = 0; setting != null && i < dishImages.length; i++) {
            if (mapDialStyle(i) == setting.getDialStyle()) {
                highlightDial(dishImages[i]);
            }
        }
    }

    @Override
    protected void initViews() {
        setupToolbar("", getResources().getString(R.string.watchesDishSetting), "", true);
        dishContainer = findViewById(R.id.vgItemDish);
        previewContainer = findViewById(R.id.vgPreviewDish);
        selectContainer = findViewById(R.id.vgItemSelect);
        // The three arrays are sized from their containers, and highlightDial indexes previews and
        // markers by dial position. Each container therefore needs at least as many children as
        // the dial container.
        dishImages = new ImageView[dishContainer.getChildCount()];
        previewViews = new View[previewContainer.getChildCount()];
        selectViews = new View[selectContainer.getChildCount()];

        for (int i = 0; i < dishContainer.getChildCount(); i++) {
            dishImages[i] = (ImageView) dishContainer.getChildAt(i);
            dishImages[i].setOnClickListener(this);
            // The tag records the position, which highlightDial and onDialSelected read back as
            // the page index.
            dishImages[i].setTag(i);
        }
        for (int i = 0; i < previewContainer.getChildCount(); i++) {
            previewViews[i] = previewContainer.getChildAt(i);
        }
        for (int i = 0; i < selectContainer.getChildCount(); i++) {
            selectViews[i] = selectContainer.getChildAt(i);
        }
        // The first dial is highlighted as a default before any cached style or version is known.
        highlightDial(dishImages[0]);

        // connect if needed, then read the bracelet's UI version
        BaseApplication.getInstance().post(new Runnable() {
            @Override
            public void run() {
                showLoading();
                if (BraceletManager.getInstance().isConnected()) {
                    hideLoading();
                    readUIVersion();
                } else {
                    BraceletManager.getInstance().connect(BraceletManager.getInstance().getMac(), new BLEInitCallback() {
                        @Override
                        public void onSuccess() {
                            hideLoading();
                            readUIVersion();
                        }

                        @Override
                        public boolean onFailure(int i) {
                            hideLoading();
                            return false;
                        }
                    });
                }
            }
        });
    }

    private void readUIVersion() {
        BraceletManager.getSdk().read5UIVersion(new VersionCallback() {
            @Override
            public void finished() {

            }

            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onReadVersion(String version) {
                SmartLog.debug("version:" + version);
                // The version string must parse as a float: "1.2" sets newUI, "0.9" leaves the old
                // layout, and a non-numeric string makes Float.valueOf throw.
                newUI = Float.valueOf(version) >= 1.0f;
                // Images are swapped first, then the saved dial is highlighted again, because
                // newUI changes what mapDialStyle returns for each index.
                applyNewUiImages();
                highlightSavedDial();
            }
        });
    }

    private void applyNewUiImages() {
        SmartLog.debug("isNewUI:" + newUI);//true为新版
        // Only the first three thumbnails and previews are replaced, and nothing is reverted when
        // newUI is false.
        if (newUI) {
            dishImages[0].setImageResource(R.drawable.ic_watches_dish_1);
            dishImages[1].setImageResource(R.drawable.ic_watches_dish_2);
            dishImages[2].setImageResource(R.drawable.ic_watches_dish_3);

            previewViews[0].setBackgroundResource(R.drawable.ic_watches_dish_setting_1);
            previewViews[1].setBackgroundResource(R.drawable.ic_watches_dish_setting_2);
            previewViews[2].setBackgroundResource(R.drawable.ic_watches_dish_setting_3);

        }
    }

    @Override
    protected void initListeners() {

    }

    @Override
    @SingleClick
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.watchesDish1:
            case R.id.watchesDish2:
            case R.id.watchesDish3:
                onDialSelected(v);
                break;
        }
    }

    private void highlightDial(View v) {
        // The tag must be an Integer set in initViews, and every thumbnail must be a RoundImage
        // for the casts below.
        int index = (int) v.getTag();
        // All markers, previews and tints are cleared first, so only the chosen dial is shown as
        // selected afterwards.
        for (int i = 0; i < dishImages.length; i++) {
            selectViews[i].setVisibility(View.INVISIBLE);
            previewViews[i].setVisibility(View.GONE);
            RoundImage dish = (RoundImage) dishImages[i];
            dish.setColorFilter(null);
            dish.invalidate();
        }
        selectViews[index].setVisibility(View.VISIBLE);
        previewViews[index].setVisibility(View.VISIBLE);
        PorterDuffColorFilter preview = new PorterDuffColorFilter(getResources().getColor(R.color.color_66818DCF), PorterDuff.Mode.SRC_ATOP);
        RoundImage dish = (RoundImage) dishImages[index];
        dish.setColorFilter(preview);
        dish.invalidate();
    }

    private void onDialSelected(View v) {

        if (!BraceletManager.getInstance().checkConnected(this)) {
            ToastUtils.show(getString(R.string.bracelet_connect_fail));
            return;
        }

        // The highlight changes before the bracelet confirms, and the error paths below leave it
        // in place.
        highlightDial(v);
        int index = (int) v.getTag();
        int dialStyle = mapDialStyle(index);
        applyDialStyle(dialStyle);
    }

    /* 页面上按 1、2、3 对应物理表盘 2、1、3
    *  老款表盘 2     1   3
    *  新款表盘3     1    2
    * */
    private int mapDialStyle(int index) {
        // Index 0 gives style 1, which becomes 3 under the new UI and 2 under the old. Index 2 on
        // the old UI falls through unchanged as 3, and any index from 3 up keeps index + 1 in both
        // cases.
        int style = index + 1;
        if (newUI) {
            if (style == 2) {
                style = 1;
            } else if (style == 3) {
                style = 2;
            } else if (style == 1) {
                style = 3;
            }
        } else {

            if (style == 2) {
                style = 1;
            } else if (style == 1) {
                style = 2;
            }
        }
        return style;
    }

    private void applyDialStyle(final int dialStyle) {
        if (BraceletManager.getInstance().checkConnected(this)) {
            showLoading();
            // The loading indicator stays up until the server call in saveDialStyle finishes or
            // the bracelet reports an error.
            BraceletManager.getSdk().setBongPlate(dialStyle, new ResultCallback() {
                @Override
                public void finished() {
                    saveDialStyle(dialStyle);
                }

                @Override
                public void onError(Throwable throwable) {
                    hideLoading();
                    ToastUtils.show(getString(R.string.setting_up_fail));
                }
            });
        }
    }

    private void saveDialStyle(final int dialStyle) {
        // Only the MAC and dial style are sent. A server failure leaves the bracelet already
        // changed while the cached setting keeps its old style.
        BraceletSettingBean setting = new BraceletSettingBean();
        setting.setMac(BraceletManager.getInstance().getMac());
        setting.setDialStyle(dialStyle);
        InterfaceAPI.getInstance().updateBraceletSetting(setting, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse jsonResponse) {
                hideLoading();
                ToastUtils.show(getString(R.string.watches_dish_setting_success));
                if (WatchesDishSettingActivity.this.setting != null) {
                    WatchesDishSettingActivity.this.setting.setDialStyle(dialStyle);
                    BraceletManager.getInstance().saveBraceletSetting(WatchesDishSettingActivity.this.setting);
                }
            }

            @Override
            public void onReqFailed(JsonResponse jsonResponse, String msgTip) {
                hideLoading();
                ToastUtils.show(getString(R.string.setting_up_fail));
            }
        });
    }

}
