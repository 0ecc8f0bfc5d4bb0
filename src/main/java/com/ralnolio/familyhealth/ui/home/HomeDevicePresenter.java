package com.ralnolio.familyhealth.ui.home;

import com.ralnolio.familyhealth.mode.FamilyUserBean;

/**
 * 家庭页中一种设备的数据页（血压计、手环、小熊药箱），由 HomeDeviceActivity 调用
 */
public interface HomeDevicePresenter {
    /**
     * 重新加载成员的数据（下拉刷新）
     *
     * @param fid 成员的用户 id
     */
    void refreshData(int fid);

    /**
     * 成员没有这种设备：显示该成员带的示例数据，须在页面创建前设置
     */
    void setFakeUser(FamilyUserBean.DataListBean user);
}
