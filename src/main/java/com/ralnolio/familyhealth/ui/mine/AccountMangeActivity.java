/*
 * Shows the logged-in account's phone number: first from the cached "user_info" object, then from
 * a fresh getUserInfo response, which overwrites it on screen.
 */
package com.ralnolio.familyhealth.ui.mine;

import android.widget.TextView;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.UserInfo;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.ui.base.BaseActivity;
import com.ralnolio.familyhealth.utils.PreUtils;
import com.ralnolio.familyhealth.utils.ToastUtils;

/**
 * 账户管理：显示当前登录账号的手机号
 */
public class AccountMangeActivity extends BaseActivity {
    private TextView phoneView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_manage;
    }

    @Override
    protected void initViews() {
        setupToolbar("", getString(R.string.account_manage), "", true);
        phoneView = findViewById(R.id.tvAccountPhone);
    }

    @Override
    protected void initData() {
        // 先显示缓存，再以服务端为准
        UserInfo cached = (UserInfo) PreUtils.getInstance().getObject("user_info");
        // Without a cached user, the number stays blank until the server answers.
        if (cached != null) {
            phoneView.setText(cached.getMobile());
        }
    }

    @Override
    protected void loadData() {
        InterfaceAPI.getInstance().getUserInfo(new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse result) {
                // The server value replaces the cached one on screen but is not written back to
                // the cache here.
                UserInfo user = result.getData(UserInfo.class);
                phoneView.setText(user.getMobile());
            }

            @Override
            public void onReqFailed(JsonResponse result, String errorMsg) {
                // On failure only a toast appears, so any cached number stays on screen.
                ToastUtils.show(errorMsg);
            }
        });
    }
}
