package com.dorlebex.wld.bean;

/**
 * One goods line of an order whose count the driver adjusts; new_goods_num is the count typed in.
 */
public class CountConfirmBean {
    private String rec_id;
    private String goods_name;
    /**
     * Counts stay text, so an edited new_goods_num may be empty or not a number.
     */
    private String goods_num;
    private String new_goods_num;

    public String getRec_id() {
        return rec_id;
    }

    public String getGoods_name() {
        return goods_name;
    }

    public String getGoods_num() {
        return goods_num;
    }

    public String getNew_goods_num() {
        return new_goods_num;
    }

    public void setNew_goods_num(String new_goods_num) {
        this.new_goods_num = new_goods_num;
    }
}
