/*
 * Base class for the app's fragments. It inflates the layout from getLayoutId once, keeps that
 * view across view recreations, and runs initView, initData and initListener once, in that order.
 * It also provides a loading dialog, phone dialing, activity launches with a slide-left animation,
 * and a login gate that redirects to LoginActivity.
 */
package com.ralnolio.familyhealth.ui.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.ui.auth.LoginActivity;
import com.ralnolio.familyhealth.utils.PreUtils;
import com.ralnolio.familyhealth.utils.SPDataManager;
import com.ralnolio.familyhealth.utils.StringUtils;
import com.ralnolio.familyhealth.utils.ToastUtils;
import com.ralnolio.familyhealth.widget.DialogLoading;

/**
 * 所有Fragment的父类
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Kept for the lifetime of the fragment instance, not just the view, so later onCreateView
     * calls reuse it.
     */
    protected View rootView;
    protected boolean loaded;
    protected PreUtils preUtils;
    private DialogLoading loadingDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first call inflates with attachToRoot false and then runs the three init hooks.
        // Later calls skip the hooks and detach the cached view from its old parent, because a
        // view can have only one parent and the container adds it again.
        if (rootView == null) {
            rootView = inflater.inflate(getLayoutId(), container, false);
            preUtils = PreUtils.getInstance();
            initView(rootView);
            initData();
            initListener();
        } else {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    protected abstract void initView(View view);

    protected abstract int getLayoutId();

    protected abstract void initData();

    protected abstract void initListener();


    public View getRootView() {
        return rootView;
    }


    public void showLoading() {
        // The dialog is built on first use with the current activity. Calling showLoading while it
        // is already showing does nothing.
        if (loadingDialog == null) {
            loadingDialog = new DialogLoading(getActivity());
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }


    public void dismissLoading() {
        // Does nothing if showLoading was never called.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }


    public void callPhone(String clinicPhone1) {
        // A null or empty number only shows a toast. Otherwise, for example "123" becomes
        // "tel:123" and ACTION_DIAL opens the dialer with the number filled in, without placing
        // the call.
        if (StringUtils.isEmpty(clinicPhone1)) {
            ToastUtils.show("暂未提供电话号码");
        } else {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + clinicPhone1));
            startActivity(intent);
        }
    }

    public String getPageName() {
        return getClass().getSimpleName();
    }

    /**
     * A null bundle adds no extras. The slide animation is applied after startActivity, so the
     * fragment must still be attached for getActivity to return an activity.
     */
    public void startPage(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(getActivity(), cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
        getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    protected void startPageForResult(Bundle bundle, Class<?> targetClass, int requestCode) {
        Intent intent = new Intent(getActivity(), targetClass);
        if (bundle != null)
            intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
        getActivity().overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    public boolean isLogin() {
        return SPDataManager.getInstance().isLogin();
    }

    /**
     * 未登录就跳转到登录界面
     *
     * @return true:为已登录
     * false:未登录
     */
    public boolean checkLogin() {
        // The login state comes from SPDataManager. When not logged in, LoginActivity opens
        // without extras and false tells the caller to stop.
        if (isLogin()) {
            return true;
        } else {
            startPage(LoginActivity.class, null);
            return false;
        }
    }
}
