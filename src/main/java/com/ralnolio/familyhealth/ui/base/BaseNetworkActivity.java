/*
 * Adds an empty or error state panel to activities that load data over the network. refreshData
 * delegates to the subclass's requestData, and the panel views are looked up by id the first time
 * a show or hide method needs them. A network error shows a reload button that calls requestData
 * again, while "no data" hides that button. Every view is null-checked, so a layout without these
 * ids makes the methods do nothing.
 */
package com.ralnolio.familyhealth.ui.base;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralnolio.familyhealth.R;

/**
 * 网络页面父类
 */

public abstract class BaseNetworkActivity extends BaseActivity {
    protected LinearLayout noDataLayout;
    protected ImageView noDataImage;
    protected Button noDataButton;
    protected TextView noDataText;

    @Override
    public void refreshData() {
        requestData();
    }

    protected abstract void requestData();

    /**
     * 查找无数据视图
     */
    protected void initNoDataViews() {
        // Looks the ids up in the current content view. Any id the layout lacks leaves its field
        // null, and the other methods then skip that view.
        noDataLayout = findViewById(R.id.ll_list_nodata);
        noDataImage = findViewById(R.id.ivNodata);
        noDataButton = findViewById(R.id.btnNodata);
        noDataText = findViewById(R.id.tvNodataContent);
    }

    /**
     * 网络错误
     */
    protected void showNetworkError() {
        if (noDataLayout == null) {
            initNoDataViews();
        }
        if (noDataLayout != null) {
            noDataLayout.setVisibility(View.VISIBLE);
            // The empty listener makes the panel clickable, so taps on it are consumed and do not
            // reach the views behind it.
            noDataLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
        if (noDataButton != null) {
            noDataButton.setText(R.string.reload);
            noDataButton.setVisibility(View.VISIBLE);
            // Retrying reruns requestData but does not hide the panel. That is left to hideNoData
            // once new data arrives.
            noDataButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    requestData();
                }
            });
        }
        setNoDataText(getString(R.string.network_error));
    }

    /**
     * 无数据
     */
    protected void showNoData() {
        if (noDataLayout == null) {
            initNoDataViews();
        }
        if (noDataLayout != null) {
            noDataLayout.setVisibility(View.VISIBLE);
            noDataLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                }
            });
        }
        if (noDataButton != null) {
            // With no data, no retry is offered, so the reload button is removed from the layout.
            noDataButton.setVisibility(View.GONE);
        }
        setNoDataText(getString(R.string.default_list_nodata_hint));
    }

    /**
     * 异常显示
     *
     * @param noDataMessage noDataMessage
     */
    protected void setNoDataText(String noDataMessage) {
        if (null != noDataText) {
            noDataText.setText(noDataMessage);
        }
    }

    /**
     * 设置图片
     *
     * @param imageRes imageRes
     */
    protected void setNoDataImage(int imageRes) {
        if (null != noDataImage) {
            noDataImage.setImageResource(imageRes);
        }
    }

    protected void hideNoData() {
        // Does the same lazy lookup, so hiding works even if the panel was never shown.
        if (noDataLayout == null) {
            initNoDataViews();
        }
        if (null != noDataLayout) {
            noDataLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Same effect as hideNoData.
     */
    protected void dismissNoData() {
        hideNoData();
    }

}
