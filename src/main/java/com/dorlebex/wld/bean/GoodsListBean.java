/*
 * Server fields have only getters; goods_count and checked also have setters, as the only two
 * values the app writes.
 */
package com.dorlebex.wld.bean;

/**
 * A goods a member can order; goods_count and checked are the driver's choice on the goods screen.
 */
public class GoodsListBean {
    private String goods_id;
    private String goods_title;
    private String goods_img;
    /**
     * A double, so CalculateUtils.mul and add can total price times count in decimal.
     */
    private double goods_price;
    /**
     * Zero until set.
     */
    private int goods_count;
    private boolean checked;

    public String getGoods_id() {
        return goods_id;
    }

    public String getGoods_title() {
        return goods_title;
    }

    public String getGoods_img() {
        return goods_img;
    }

    public double getGoods_price() {
        return goods_price;
    }

    public int getGoods_count() {
        return goods_count;
    }

    public void setGoods_count(int goods_count) {
        this.goods_count = goods_count;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
