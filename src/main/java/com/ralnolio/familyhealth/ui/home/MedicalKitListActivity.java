/*
 * Shows one measurement-record tab per medical kit user of the account named by the user_id extra,
 * opening on the tab whose id equals the member_id extra. initViews reads the extras, then
 * initData requests the user list. Until that request succeeds, the title and fragment arrays are
 * empty. On success, users without a display name are skipped, the arrays are trimmed and
 * setupTabs builds the tabs; on failure the no-data view is shown.
 */
package com.ralnolio.familyhealth.ui.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.ralnolio.familyhealth.R;
import com.ralnolio.familyhealth.api.InterfaceAPI;
import com.ralnolio.familyhealth.mode.MedicalKitUserBean;
import com.ralnolio.familyhealth.net.bean.JsonResponse;
import com.ralnolio.familyhealth.net.requestCallback.ReqCallBack;
import com.ralnolio.familyhealth.ui.base.BaseViewPagerActivity;
import com.ralnolio.familyhealth.ui.home.fragment.MedicalKitListFragment;
import com.ralnolio.familyhealth.utils.StringUtils;
import com.ralnolio.familyhealth.utils.ToastUtils;

import java.util.Arrays;
import java.util.List;

/**
 * 医助包-测量记录
 */
public class MedicalKitListActivity extends BaseViewPagerActivity {
    /**
     * Both stay empty until loadUserList succeeds; the getters return whichever arrays are
     * current.
     */
    private String[] titles = new String[0];
    private Fragment[] fragments = new Fragment[0];
    private String userId;
    private String memberId;
    private int type;

    @Override
    protected void initViews() {
        super.initViews();
        setupToolbar("", getString(R.string.medical_kit_measure_record), "", true);
        Bundle bundle = getIntent().getExtras();
        userId = bundle.getString("user_id", "");
        memberId = bundle.getString("member_id", "");
        // The type extra, 0 when absent, is passed unchanged to every fragment.
        type = bundle.getInt("type", 0);
    }

    @Override
    protected void initData() {
        loadUserList();
    }

    @Override
    protected String[] getTitles() {
        return titles;
    }

    @Override
    protected Fragment[] getFragments() {
        return fragments;
    }

    @Override
    protected boolean isTabsDeferred() {
        // Tabs are built by the explicit setupTabs call once the user list has loaded.
        return true;
    }

    private void loadUserList() {
        // Without a user id, no request is made and no tabs are built.
        if (StringUtils.isEmpty(userId)) return;
        showLoading();
        InterfaceAPI.getInstance().getMedicalKitUserList(userId, new ReqCallBack() {
            @Override
            public void onReqSuccess(JsonResponse jsonResponse) {
                List<MedicalKitUserBean> list = jsonResponse.getData(new TypeToken<List<MedicalKitUserBean>>() {
                });

                titles = new String[list.size()];
                fragments = new Fragment[list.size()];
                int index = 0;
                int count = 0;
                // An empty nickname falls back to the name, and a user with both empty gets no
                // tab. For example, with three users where the second has neither, count ends at 2
                // and the third user fills slot 1.
                for (int i = 0; i < list.size(); i++) {
                    MedicalKitUserBean bean = list.get(i);
                    String name = "";
                    if (!TextUtils.isEmpty(bean.getNickName())) {
                        name = bean.getNickName();
                    } else {
                        name = bean.getName();
                    }

                    if (!TextUtils.isEmpty(name)) {
                        titles[count] = name;
                        fragments[count] = MedicalKitListFragment.newInstance(
                                bean.getId(), type, MedicalKitListActivity.this);
                        // memberId defaults to an empty string, so equals never runs on null; when
                        // no id matches, index stays 0.
                        if (memberId.equals(bean.getId())) {
                            index = count;
                        }
                        count++;
                    }
                }
                // Drops the trailing null slots left by skipped users.
                titles = Arrays.copyOf(titles, count);
                fragments = Arrays.copyOf(fragments, count);

                // Tabs are built only after both arrays are final, then the pager opens at the
                // matching index.
                hideLoading();
                setupTabs();
                hideNoData();
                viewPager.setCurrentItem(index);
            }

            @Override
            public void onReqFailed(JsonResponse jsonResponse, String errorMsg) {
                hideLoading();
                showNoData();
                ToastUtils.show(errorMsg);
            }
        });
    }
}
