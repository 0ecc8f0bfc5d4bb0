package com.ralnolio.familyhealth.mode;

import java.util.List;

/**
 * 分页列表：dataList 为当前页数据，current 为页码（从 1 开始），pages 为总页数
 */
public class BaseListBean<T> {
    public List<T> dataList;
    public int total;
    public int current;
    public int pages;
}
