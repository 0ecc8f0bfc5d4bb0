/*
 * Sharing panel hosted as a DialogFragment, offering WeChat, WeChat Moments and QQ targets.
 * Callers chain setShareData or setShareDataWithType, optionally setCancelCallback, then
 * showDialog. The values are held in plain fields that are read when a target is tapped. Tapping a
 * target passes the stored data to ShareUtil.share and dismisses; taps inside the panel are
 * swallowed, while taps on the surrounding root or the cancel view only dismiss.
 */
package com.ralnolio.familyhealth.ui.recommend.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.leo.click.SingleClick;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.utils.ShareUtil;

import java.util.HashMap;

public class ShareDialog extends DialogFragment implements View.OnClickListener {
    private View rootView, shareLayout;
    private View cancelView, wxView, wxCircleView, qqView;

    private String title, content, imageUrl, targetUrl;
    private HashMap extras;
    private boolean showCancel;
    /**
     * Stays -1 unless setShareDataWithType is used; -1 selects the title-based ShareUtil.share
     * overload, and any other value selects the type-based one, to which title is not passed.
     */
    private int shareType = -1;

    public static ShareDialog newInstance() {
        return new ShareDialog();
    }

    public ShareDialog() {
    }

    /**
     * Returns this for chaining; extras is kept by reference, so the shareType entry written on
     * click lands in the caller's map.
     */
    public ShareDialog setShareData(boolean showCancel, String title, String content, String imageUrl, String targetUrl, HashMap extras) {
        this.showCancel = showCancel;
        this.title = title;
        this.content = content;
        this.imageUrl = imageUrl;
        this.targetUrl = targetUrl;
        this.extras = extras;

        return this;
    }

    public ShareDialog setShareDataWithType(boolean showCancel, int type, String content, String imageUrl, String targetUrl, HashMap extras) {
        this.showCancel = showCancel;
        this.shareType = type;
        this.content = content;
        this.imageUrl = imageUrl;
        this.targetUrl = targetUrl;
        this.extras = extras;

        return this;
    }

    private CancelCallback cancelCallback;

    public ShareDialog setCancelCallback(CancelCallback callback) {
        this.cancelCallback = callback;
        return this;
    }

    public ShareDialog showDialog(FragmentManager manager) {
        show(manager, "InputDialog");
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the theme is in place before the dialog itself is created.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.DialogFragmentTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.dialog_share, container, false);
        return  view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        rootView = view;
        shareLayout=rootView.findViewById(R.id.v_share_layout);

        cancelView = rootView.findViewById(R.id.v_cannel);
        wxView = rootView.findViewById(R.id.v_wx);
        wxCircleView = rootView.findViewById(R.id.v_wx_circle);
        qqView = rootView.findViewById(R.id.v_qq);

        // showCancel is read only here, so changing it after the view exists has no effect.
        cancelView.setVisibility(showCancel ? View.VISIBLE : View.GONE);

        cancelView.setOnClickListener(this);
        wxView.setOnClickListener(this);
        wxCircleView.setOnClickListener(this);
        qqView.setOnClickListener(this);

        // Both the root and the panel take clicks: the panel's click returns early in onClick so
        // taps inside it do not close the dialog, while the root's click falls through to dismiss.
        rootView.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
    }

    @Override
    @SingleClick
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.v_wx:
                // Each target writes its own code into extras (1 WeChat, 2 Moments, 3 QQ) before
                // sharing; a null map is skipped.
                if (null != extras) {
                    extras.put("shareType", 1);
                }
                if (-1 == shareType) {
                    ShareUtil.share(getContext(), SHARE_MEDIA.WEIXIN, title, content, imageUrl, targetUrl, extras);
                } else {
                    ShareUtil.share(getContext(), SHARE_MEDIA.WEIXIN, shareType, content, imageUrl, targetUrl, extras);
                }
                break;
            case R.id.v_wx_circle:
                if (null != extras) {
                    extras.put("shareType", 2);
                }
                if (-1 == shareType) {
                    ShareUtil.share(getContext(), SHARE_MEDIA.WEIXIN_CIRCLE, title, content, imageUrl, targetUrl, extras);
                } else {
                    ShareUtil.share(getContext(), SHARE_MEDIA.WEIXIN_CIRCLE, shareType, content, imageUrl, targetUrl, extras);
                }
                break;
            case R.id.v_qq:
                if (null != extras) {
                    extras.put("shareType", 3);
                }
                if (-1 == shareType) {
                    ShareUtil.share(getContext(), SHARE_MEDIA.QQ, title, content, imageUrl, targetUrl, extras);
                } else {
                    ShareUtil.share(getContext(), SHARE_MEDIA.QQ, shareType, content, imageUrl, targetUrl, extras);
                }
                break;
            case R.id.v_share_layout:
                return;
            default:
                break;
        }

        // Reached after any share and for the cancel view or the root; only the panel returns
        // before this.
        dismiss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Runs on every dismissal, including right after a share, not only when the cancel view is
        // pressed.
        if (null != cancelCallback) {
            cancelCallback.onCancel();
        }
    }

    public interface CancelCallback {
        void onCancel();
    }
}
