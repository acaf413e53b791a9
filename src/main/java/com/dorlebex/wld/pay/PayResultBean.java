/*
 * Value object that pairs one of the two payment type constants with a success flag; toString
 * prints both fields.
 */
package com.dorlebex.wld.pay;

public class PayResultBean {
    public static final int type_AliPay = 0x00;
    public static final int type_WeChat = 0x01;

    /** 支付类型 **/
    public int type;

    /** 是否成功 **/
    public boolean isSucc;

    public PayResultBean(int type, boolean isSucc) {
        this.type = type;
        this.isSucc = isSucc;
    }

    @Override
    public String toString() {
        return "PayResultBean{" +
                "type=" + type +
                ", isSucc=" + isSucc +
                '}';
    }
}
