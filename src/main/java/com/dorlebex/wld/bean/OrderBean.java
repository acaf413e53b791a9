/*
 * Carries one order, its receiver and its goods lines. It is Serializable so the whole order,
 * goods list included, can travel in an Intent extra or Bundle, which needs GoodsBean to be
 * Serializable too.
 */
package com.dorlebex.wld.bean;

import java.io.Serializable;
import java.util.List;

/**
 * One order as the server lists it; order_state "30" is delivering, "40" done; if_payment "1" paid, "2" unpaid.
 */
public class OrderBean implements Serializable {
    private String order_id;
    private String order_sn;
    /**
     * State and payment are string codes, so compare them with equals, e.g.
     * "30".equals(order_state), not ==.
     */
    private String order_state;
    private String if_payment;
    private String payment_code_CN;
    private String add_time;
    private String reciver_name;
    private String reciver_tell;
    private String reciver_address;
    private String store_name;
    private List<GoodsBean> goods_info;

    public String getOrder_id() {
        return order_id;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public String getOrder_state() {
        return order_state;
    }

    public String getIf_payment() {
        return if_payment;
    }

    public String getPayment_code_CN() {
        return payment_code_CN;
    }

    public String getAdd_time() {
        return add_time;
    }

    public String getReciver_name() {
        return reciver_name;
    }

    public String getReciver_tell() {
        return reciver_tell;
    }

    public String getReciver_address() {
        return reciver_address;
    }

    public String getStore_name() {
        return store_name;
    }

    public List<GoodsBean> getGoods_info() {
        return goods_info;
    }

    /**
     * Replaces the whole goods list; the list and the beans inside it are stored as given, not
     * copied.
     */
    public void setGoods_info(List<GoodsBean> goods_info) {
        this.goods_info = goods_info;
    }
}
