/*
 * Holds one goods line of an order as strings. It is Serializable so that an OrderBean, which
 * carries a list of these, can be serialized whole, as every list element must be.
 */
package com.dorlebex.wld.bean;

import java.io.Serializable;

/**
 * One goods line of an order; counts and prices are kept as the server's text.
 */
public class GoodsBean implements Serializable {
    private String goods_name;
    private String goods_image;
    private String goods_num;
    private String goods_price;
    private String goods_pay_price;

    public String getGoods_name() {
        return goods_name;
    }

    public String getGoods_image() {
        return goods_image;
    }

    public String getGoods_num() {
        return goods_num;
    }

    /**
     * Only the count and the pay price have setters, so these two are all the app can change in a
     * line.
     */
    public void setGoods_num(String goods_num) {
        this.goods_num = goods_num;
    }

    public String getGoods_price() {
        return goods_price;
    }

    public String getGoods_pay_price() {
        return goods_pay_price;
    }

    public void setGoods_pay_price(String goods_pay_price) {
        this.goods_pay_price = goods_pay_price;
    }
}
