/*
 * Shows a paged list of schemes for the scheme id passed in the launching intent, fetching each
 * page from InterfaceAPI and handing the result to BaseRecyclerActivity through showData or
 * showNoData. initViews reads the intent extras before setupToolbar uses the name. afterInit shows
 * the loading indicator and requests page 1, and a login status change also reloads from page 1.
 * Each row binds two click listeners: the consult button opens an IM chat and sends the scheme
 * into it, and the row opens the scheme's H5 page. Both listeners pass their clicks through
 * SingleClickAspect by packing themselves, the view and a join point into a closure that later
 * calls their static handleClick.
 */
package com.ralnolio.familyhealth.ui.home;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.leo.click.SingleClickAspect;

import com.google.gson.reflect.TypeToken;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.SchemeListBean;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.nim.activity.MyP2PMessageActivity;
import com.ralnolio.familyhealth.ui.base.BaseRecyclerActivity;
import com.ralnolio.familyhealth.ui.base.BaseWebViewActivity;
import com.ralnolio.familyhealth.utils.ImageUtils;
import com.ralnolio.familyhealth.utils.ToastUtils;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

/**
 * 定制列表
 */
public class SchemeListActivity extends BaseRecyclerActivity<SchemeListBean.DataListBean> {

    /**
     * Set from the "NAME" extra in loadArguments and used as the toolbar title.
     */
    private String schemeName;
    /**
     * Set from the "id" extra and sent as the scheme id on every list request.
     */
    private int schemeId;

    @Override
    protected void initViews() {
        super.initViews();
        // Must run before setupToolbar, because setupToolbar reads schemeName.
        loadArguments();
        setupToolbar("", schemeName, "", true);
    }

    private void loadArguments() {
        // The launching intent must carry extras; a null bundle makes the next line throw.
        Bundle bundle = getIntent().getExtras();
        schemeName = bundle.getString("NAME");
        // A missing "id" extra leaves schemeId at 0, which getInt returns by default.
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

    private void requestSchemeList(int pageNo) {

        // Always asks for 10 items per page. Both callbacks hide the loading indicator first, so
        // it never stays up after a reply.
        InterfaceAPI.getInstance().getSchemeList(schemeId, pageNo, 10, new ReqCallBack<String>() {
            @Override
            public void onReqSuccess(JsonResponse result) {
                hideLoading();
                /*返回数据*/
                SchemeListBean data = result.getData(new TypeToken<SchemeListBean>() {
                });
                // Only the page list reaches showData; the page number is not passed along here.
                List<SchemeListBean.DataListBean> dataList = data.getDataList();
                showData(dataList);
            }

            @Override
            public void onReqFailed(JsonResponse result, String errMsg) {
                hideLoading();
                ToastUtils.showToast(errMsg);
                // A failed request shows the error text and then the empty state, whichever page
                // was asked for.
                showNoData();
            }
        });
    }

    /**
     * Looks up the row's views from item_home_scheme once, so bindViewHolder only sets content.
     */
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

    @Override
    protected void bindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        // items is the base class list that showData fills, and position indexes it directly.
        SchemeListBean.DataListBean dataListBean = items.get(position);
        holder.consultButton.setTag(dataListBean);
        ImageUtils.loadImage(holder.coverImage, dataListBean.getScheImg());
        holder.titleText.setText(dataListBean.getScheName());
        holder.descText.setText(dataListBean.getScheInfo());
        // Formats the bean's consult count into the home_scheme_person_count string resource.
        holder.personCountText.setText(
                getResources().getString(R.string.home_scheme_person_count, dataListBean.getConsultNum()));
        // New listeners are created on every bind, so a recycled row always acts on the bean it
        // now shows.
        holder.consultButton.setOnClickListener(new SchemeListActivity.ConsultClickListener(this, dataListBean));
        View.OnClickListener itemListener = new SchemeListActivity.RowClickListener(this, dataListBean);
        holder.itemView.setOnClickListener(itemListener);
    }

    /**
     * Sends a cancel request for the given scheme id and does nothing with the reply, whether it
     * succeeds or fails. It is package-visible so that ConsultClickListener.handleClick can call
     * it.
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
        // Shows the loading indicator before the first request; the callbacks in requestSchemeList
        // hide it.
        showLoading();
        loadData(1);
    }

    @Override
    public void loadData(int page) {
        requestSchemeList(page);
    }

    @Override
    protected void onLoginStatusChanged(boolean isLogin) {
        // Resets the base class pageIndex to 1 and reloads the first page, without showing the
        // loading indicator.
        loadData(pageIndex = 1);
    }

    /**
     * Holds the activity and the row's bean, so the static handleClick can reach both when the
     * closure runs it.
     */
    static class ConsultClickListener implements View.OnClickListener {
        /**
         * Built once in the static initializer and shared by every instance; each click passes it
         * to Factory.makeJP.
         */
        private static JoinPoint.StaticPart staticPart = null;
        final  SchemeListActivity activity;
        final  SchemeListBean.DataListBean bean;

        static {
            initJoinPoint();
        }

        ConsultClickListener(SchemeListActivity activity, SchemeListBean.DataListBean bean) {
            this.activity = activity;
            this.bean = bean;
        }

        private static void initJoinPoint() {
            Factory factory = new Factory("SchemeListActivity.java", SchemeListActivity.ConsultClickListener.class);
            // Describes this class's onClick(View v), returning void, as a method-execution join
            // point.
            staticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.home.SchemeListActivity$ConsultClickListener", "android.view.View", "v", "", "void"), 101);
        }

        /**
         * Acts only when checkLoginOrRedirect passes. It then calls cancelScheme with the bean id,
         * sends the scheme name, info, H5 url and goods name to the bean's IM id, and starts the
         * chat screen for that id.
         */
        static final void handleClick(SchemeListActivity.ConsultClickListener listener, View view, JoinPoint joinPoint) {
            if(listener.activity.checkLoginOrRedirect()) {
                SchemeListBean.ImInfoBean imInfo = listener.bean.getImInfo();
                // A null imInfo or an empty IM id skips the whole block, so no request or message
                // is sent and no chat opens.
                if(imInfo != null && !TextUtils.isEmpty(imInfo.getImId())) {
                    listener.activity.cancelScheme(listener.bean.getId());
                    MyP2PMessageActivity.sendFangAn(imInfo.getImId(), listener.bean.getScheName(), listener.bean.getScheInfo(), listener.bean.getH5Url(), listener.bean.getBrmGoodsName());
                    // Starts the chat from ToastUtils.getContext rather than from the activity.
                    MyP2PMessageActivity.start(ToastUtils.getContext(), imInfo.getImId(), NimUIKitImpl.commonP2PSessionCustomization, null);
                }
            }
        }

        // Lets SingleClickAspect decide whether handleClick runs for this click.
        @Override
        public void onClick(View view) {
            try {
                JoinPoint joinPoint = Factory.makeJP(staticPart, this, this, view);
                SingleClickAspect aspect = SingleClickAspect.aspectOf();
                // The order must match the indices read in SchemeListActivity.ConsultClickClosure.run.
                Object[] state = new Object[]{this, view, joinPoint};
                // aroundClick receives the linked closure; the closure, not this method, calls
                // handleClick.
                aspect.aroundClick((new SchemeListActivity.ConsultClickClosure(state)).linkClosureAndJoinPoint(69648));
            } catch (Throwable throwable) {
                // Rethrows whatever the aspect throws, checked or not, without wrapping it,
                // because onClick cannot declare checked exceptions.
                throw sneakyThrow(throwable);
            }
        }

        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

    /**
     * Holds the state array built in ConsultClickListener.onClick. When run, it unpacks that array
     * by index to call handleClick and never reads its own args parameter.
     */
    public static class ConsultClickClosure extends AroundClosure {
        public ConsultClickClosure(Object[] args) {
            super(args);
        }

        @Override
        public Object run(Object[] args) {
            Object[] state = this.state;
            SchemeListActivity.ConsultClickListener.handleClick((SchemeListActivity.ConsultClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
            return null;
        }
    }

    /**
     * Opens the bean's H5 url in BaseWebViewActivity, titled with the scheme name, with no login
     * check.
     */
    static class RowClickListener implements View.OnClickListener {
        private static JoinPoint.StaticPart staticPart = null;
        final  SchemeListActivity activity;
        final  SchemeListBean.DataListBean bean;

        static {
            initJoinPoint();
        }

        RowClickListener(SchemeListActivity activity, SchemeListBean.DataListBean bean) {
            this.activity = activity;
            this.bean = bean;
        }

        private static void initJoinPoint() {
            Factory factory = new Factory("SchemeListActivity.java", SchemeListActivity.RowClickListener.class);
            staticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.ralnolio.familyhealth.ui.home.SchemeListActivity$RowClickListener", "android.view.View", "v", "", "void"), 120);
        }

        /**
         * Uses ToastUtils.getContext as the starting context; the view and join point are not
         * read.
         */
        static final void handleClick(SchemeListActivity.RowClickListener listener, View view, JoinPoint joinPoint) {
            BaseWebViewActivity.start(ToastUtils.getContext(), listener.bean.getH5Url(), listener.bean.getScheName());
        }

        // Lets SingleClickAspect decide whether handleClick runs for this click.
        @Override
        public void onClick(View view) {
            try {
                JoinPoint joinPoint = Factory.makeJP(staticPart, this, this, view);
                SingleClickAspect aspect = SingleClickAspect.aspectOf();
                // The order must match the indices read in SchemeListActivity.RowClickClosure.run.
                Object[] state = new Object[]{this, view, joinPoint};
                aspect.aroundClick((new SchemeListActivity.RowClickClosure(state)).linkClosureAndJoinPoint(69648));
            } catch (Throwable throwable) {
                throw sneakyThrow(throwable);
            }
        }

        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
            throw (T) throwable;
        }
    }

    /**
     * Unpacks its state array the same way as ConsultClickClosure: index 0 is the listener, 1 the
     * view and 2 the join point.
     */
    public static class RowClickClosure extends AroundClosure {
        public RowClickClosure(Object[] args) {
            super(args);
        }

        @Override
        public Object run(Object[] args) {
            Object[] state = this.state;
            SchemeListActivity.RowClickListener.handleClick((SchemeListActivity.RowClickListener) state[0], (View) state[1], (JoinPoint) state[2]);
            return null;
        }
    }
}
