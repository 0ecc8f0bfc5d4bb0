/*
 * Shows a family member's bracelet data through a HomeBraceletLayout on the home device page. The
 * data comes either from a fake user set by setFakeUser, whose getFakeBracelet is shown with no
 * request, or from the server through refreshData. refreshData keeps its result in braceletData,
 * so a later initData shows it again without refetching. setFakeUser only takes effect if it is
 * called before initView and initData, since both read fakeUser. After each server answer the host
 * activity hides loading and finishes its refresh, and on failure it also shows a load-failed
 * state and a toast.
 */
package com.ralnolio.familyhealth.ui.home.fragment;

import android.view.View;

import com.google.gson.reflect.TypeToken;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.BraceletDataBean;
import com.ralnolio.familyhealth.mode.FamilyUserBean;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.ui.base.BaseFragment;
import com.ralnolio.familyhealth.ui.home.HomeDeviceActivity;
import com.ralnolio.familyhealth.ui.home.HomeDevicePresenter;
import com.ralnolio.familyhealth.utils.ToastUtils;
import com.ralnolio.familyhealth.widget.HomeBraceletLayout;

public class HomeBraceletFragment extends BaseFragment implements HomeDevicePresenter {

    private HomeBraceletLayout braceletLayout;

    private FamilyUserBean familyUser;
    private FamilyUserBean.DataListBean selectedUser;
    /**
     * Last bracelet data returned by the server. initData shows it directly when it is present.
     */
    private BraceletDataBean braceletData;
    /**
     * When non-null, the layout is put into fake mode and no request is made.
     */
    private FamilyUserBean.DataListBean fakeUser;

    private HomeDeviceActivity deviceActivity;

    public static HomeBraceletFragment newInstance(final FamilyUserBean familyUser,
                                                   final FamilyUserBean.DataListBean fid,
                                                   final HomeDeviceActivity activity) {
        final HomeBraceletFragment fragment = new HomeBraceletFragment();
        fragment.deviceActivity = activity;
        fragment.selectedUser = fid;
        fragment.familyUser = familyUser;
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_home_bracelet_data;
    }

    @Override
    protected void initView(View view) {
        braceletLayout = view.findViewById(R.id.homeBraceletLayout);
        // The layout keeps a reference back to this fragment and learns whether it is showing fake
        // data.
        braceletLayout.setHomeBraceletFragment(this);
        braceletLayout.setFakeData(fakeUser != null);
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        if (fakeUser == null) {
            if (braceletData == null) {
                // Any exception here, such as from a null selectedUser, is swallowed, and the
                // layout is then left unbound.
                try {
                    int fid = selectedUser.getUserId();
                    refreshData(fid);
                } catch (Exception ex) {

                }
            } else {
                showBraceletData(braceletData);
            }
        } else {
            showBraceletData(fakeUser.getFakeBracelet());
        }
    }

    @Override
    public void setFakeUser(FamilyUserBean.DataListBean fakeUser) {
        this.fakeUser = fakeUser;
    }

    /**
     * Binds the data together with the selected user and the family, then makes the layout
     * visible.
     */
    private void showBraceletData(BraceletDataBean braceletData) {
        braceletLayout.bindData(braceletData, selectedUser, familyUser);
        braceletLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void refreshData(int fid) {
        // When logged out it returns before any request, so the host gets no hideLoading or
        // finishRefresh from this call.
        if (!isLogin()) return;

        InterfaceAPI.getInstance().getBraceletData(fid, new ReqCallBack() {
            @Override
            public void onReqSuccess(JsonResponse jsonResponse) {
                deviceActivity.hideLoading();
                deviceActivity.finishRefresh();
                // The result is stored before it is shown, so a later initData on this instance
                // reuses it.
                braceletData = (BraceletDataBean) jsonResponse.getData(new TypeToken<BraceletDataBean>() {
                });
                showBraceletData(braceletData);
            }

            @Override
            public void onReqFailed(JsonResponse jsonResponse, String errorMsg) {
                deviceActivity.hideLoading();
                deviceActivity.finishRefresh();
                // On failure the cached data stays as it was, and the host shows its failed state
                // along with the error message.
                deviceActivity.showLoadFailed();
                ToastUtils.show(errorMsg);
            }
        });
    }
}
