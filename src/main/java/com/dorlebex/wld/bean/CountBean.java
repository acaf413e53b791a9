package com.dorlebex.wld.bean;

/**
 * One done order in a statistics range: its amount, or its goods count.
 */
public class CountBean {
    /**
     * All fields keep Gson's defaults (null, 0, 0) when the reply leaves them out.
     */
    private String order_sn;
    private double order_amount;
    private int goods_num;

    public String getOrder_sn() {
        return order_sn;
    }

    public double getOrder_amount() {
        return order_amount;
    }

    public int getGoods_num() {
        return goods_num;
    }
}
