package com.ralnolio.familyhealth.widget;

/**
 * 轮播图的公共约定。点击回调由各 banner 适配器持有，轮播控件见 BannerLayout2。
 */
public final class BannerLayout {

    private BannerLayout() {
    }

    /**
     * 点击了第 position 张（即交给适配器的列表中的下标）
     */
    public interface OnBannerItemClickListener {
        void onItemClick(int position);
    }
}
