package com.ralnolio.familyhealth.mode;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个频道已加载的推荐内容，current 为已加载到的页码
 */
public class RecommendListBean {
    /**
     * Starts as an empty ArrayList, so pages can be appended without a null check unless the field
     * is reassigned.
     */
    public List<RecommendBean> dataList = new ArrayList<>();
    public int current;
}
