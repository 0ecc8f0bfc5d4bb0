package com.ralnolio.familyhealth.mode;

import java.util.List;

/**
 * 商城精选分组：标题与最多 4 个商品，more 为 true 时可查看全部
 */
public class ChoiceBean {
    public int groupId;
    public String title;
    public boolean more;
    public List<CommodityBean> list;
}
