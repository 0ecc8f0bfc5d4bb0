package com.ralnolio.familyhealth.ui.home;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.SchemeListBean;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.ui.base.BaseRecyclerActivity;
import com.ralnolio.familyhealth.utils.ImageUtils;
import com.ralnolio.familyhealth.utils.ToastUtils;

import java.util.List;

/**
 * 定制列表
 */
public class SchemeListActivity extends BaseRecyclerActivity<SchemeListBean.DataListBean> {

    private String schemeName;
    private int schemeId;

    /**
     * Arguments are read before the toolbar is set up because the toolbar title is schemeName.
     */
    @Override
    protected void initViews() {
        super.initViews();
        loadArguments();
        setupToolbar("", schemeName, "", true);
    }

    /**
     * Requires extras on the intent. A missing "NAME" gives a null title and a missing "id" gives
     * 0.
     */
    private void loadArguments() {
        Bundle bundle = getIntent().getExtras();
        schemeName = bundle.getString("NAME");
        schemeId = bundle.getInt("id");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_list_default;
    }

    @Override
    protected int getItemLayout() {
        return R.layout.item_home_scheme;
    }

    /**
     * Pages hold 10 items. pageNo is passed through unchanged, and afterInit starts it at 1.
     */
    private void requestSchemeList(int pageNo) {

        InterfaceAPI.getInstance().getSchemeList(schemeId, pageNo, 10, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse result) {
                // Loading is hidden on both success and failure, so the indicator never stays up
                // after a reply.
                hideLoading();
                /*返回数据*/
                SchemeListBean data = result.getData(new TypeToken<SchemeListBean>() {
                });
                List<SchemeListBean.DataListBean> dataList = data.getDataList();
                showData(dataList);
            }

            @Override
            public void onReqFailed(JsonResponse result, String errMsg) {
                hideLoading();
                ToastUtils.showToast(errMsg);
                showNoData();
            }
        });
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView coverImage;
        public TextView titleText;
        public TextView descText;
        public TextView personCountText;
        public TextView consultButton;

        public ViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.ivMain);
            titleText = itemView.findViewById(R.id.tvTitle);
            descText =  itemView.findViewById(R.id.tvDesc);
            personCountText = itemView.findViewById(R.id.tvPersonCount);
            consultButton = itemView.findViewById(R.id.tvConsult);
        }
    }

    @Override
    protected RecyclerView.ViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }

    /**
     * Listeners are rebuilt on every bind, so a recycled holder acts on the bean of its current
     * row. That bean is also stored as the consult button's tag.
     */
    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        SchemeListBean.DataListBean dataListBean = items.get(position);
        holder.consultButton.setTag(dataListBean);
        ImageUtils.loadImage(holder.coverImage, dataListBean.getScheImg());
        holder.titleText.setText(dataListBean.getScheName());
        holder.descText.setText(dataListBean.getScheInfo());
        holder.personCountText.setText(
                getResources().getString(R.string.home_scheme_person_count, dataListBean.getConsultNum()));
        holder.consultButton.setOnClickListener(new SchemeListActivity$2(this, dataListBean));
        View.OnClickListener itemListener = new SchemeListActivity$3(this, dataListBean);
        holder.itemView.setOnClickListener(itemListener);
    }

    /**
     * Package-visible so the consult click handler can call it. The reply is ignored on both
     * success and failure.
     */
    final void cancelScheme(int id) {
        InterfaceAPI.getInstance().cancelScheme(id, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse result) {

            }

            @Override
            public void onReqFailed(JsonResponse result, String errMsg) {

            }
        });
    }

    @Override
    protected void afterInit() {
        // Shows loading before the first request, which asks for page 1.
        showLoading();
        loadData(1);
    }

    @Override
    public void loadData(int page) {
        requestSchemeList(page);
    }

    @Override
    protected void onLoginStatusChanged(boolean isLogin) {
        loadData(pageIndex = 1);
    }
}
