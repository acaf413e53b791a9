package com.dorlebex.wld.bean;

import java.util.List;

/**
 * One page of orders: count is the number of all of them, pageSize the page's length.
 */
public class OrderListBean {
    /**
     * The page count is count divided by pageSize, rounded up; e.g. 45 and 20 make 3 pages.
     */
    private int count;
    private int pageSize;
    private List<OrderBean> list;

    public int getCount() {
        return count;
    }

    public int getPageSize() {
        return pageSize;
    }

    public List<OrderBean> getList() {
        return list;
    }
}
