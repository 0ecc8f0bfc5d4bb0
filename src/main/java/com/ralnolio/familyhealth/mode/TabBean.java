package com.ralnolio.familyhealth.mode;

/**
 * 商品分类标签
 */
public class TabBean {
    /**
     * Plain public fields with no methods; callers read and write them directly.
     */
    public int id;
    public String name;
    /**
     * 是否选中，只在本地使用
     */
    public boolean isSelect;
}
