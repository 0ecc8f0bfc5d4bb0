/*
 * Lets a fragment load its content through the subclass's loadData, and cover the screen with a
 * placeholder panel when the load fails or returns nothing. The panel's views are looked up from
 * rootView the first time they are needed, so callers can show or hide the panel without setting
 * it up first. The network-error state shows a reload button that runs loadData again, while the
 * empty state hides that button. Both states set the panel's message text.
 */
package com.ralnolio.familyhealth.ui.base;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnolio.familyhealth.R;

/**
 * 此fragment封装网络操作
 */
public abstract class BaseNetworkFragment extends BaseFragment {

    protected LinearLayout noDataLayout;
    protected ImageView noDataImage;
    protected TextView noDataText;
    protected Button noDataButton;

    @Override
    public void initData() {
        // Loading starts whenever the base class calls initData, so a subclass only has to supply
        // loadData.
        loadData();
    }

    // ============================================================================================
    // 提示框
    // ============================================================================================
    protected void initNoDataViews() {
        // findViewById returns null when the layout lacks an id, and every later use of these
        // fields checks for null, so a layout without the panel simply shows nothing.
        noDataLayout = rootView.findViewById(R.id.ll_list_nodata);
        noDataImage = rootView.findViewById(R.id.ivNodata);
        noDataButton = rootView.findViewById(R.id.btnNodata);
        noDataText = rootView.findViewById(R.id.tvNodataContent);
    }

    protected abstract void loadData();

    protected void showNetworkError() {
        // The views are looked up here because this may run before initNoDataViews was ever
        // called; if the lookup still finds no panel, the steps below are skipped.
        if (noDataLayout == null)
            initNoDataViews();

        if (noDataLayout != null) {
            noDataLayout.setVisibility(View.VISIBLE);
            //禁止事件穿透
            noDataLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        if (noDataButton != null) {
            noDataButton.setText(R.string.reload);
            noDataButton.setVisibility(View.VISIBLE);
            // Tapping reload runs loadData again; the panel stays visible until hideNoData or
            // hideNoDataLayout is called.
            noDataButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData();
                }
            });
        }

        setNoDataText(getString(R.string.network_error));
    }

    protected void showNoData() {
        if (noDataLayout == null)
            initNoDataViews();

        if (noDataLayout != null) {
            noDataLayout.setVisibility(View.VISIBLE);
            //禁止事件穿透
            noDataLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }

        if (noDataButton != null) {
            // The empty state offers no retry, so a reload button left visible by an earlier
            // network error is hidden.
            noDataButton.setVisibility(View.GONE);
        }

        setNoDataText(getString(R.string.default_list_nodata_hint));
    }

    protected void setNoDataText(String text) {
        if (noDataText != null) {
            noDataText.setText(text);
        }
    }

    protected void setNoDataImage(int resourceId) {
        if (noDataImage != null) {
            noDataImage.setImageResource(resourceId);
        }
    }

    protected void hideNoDataLayout() {
        if (noDataLayout == null)
            initNoDataViews();

        if (noDataLayout != null)
            noDataLayout.setVisibility(View.GONE);
    }

    protected void hideNoData() {
        hideNoDataLayout();
    }
}
