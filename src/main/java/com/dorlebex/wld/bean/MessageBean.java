package com.dorlebex.wld.bean;

/**
 * A push message's payload; type 2 says that order_sn was paid order_pay.
 */
public class MessageBean {
    /**
     * The type is 0 when the message holds no type field, which matches no known kind.
     */
    private int type;
    private String order_sn;
    private String order_pay;

    public int getType() {
        return type;
    }

    public String getOrder_sn() {
        return order_sn;
    }

    public String getOrder_pay() {
        return order_pay;
    }
}
