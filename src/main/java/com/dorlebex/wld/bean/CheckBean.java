/*
 * Holds one row of the list CheckFragment shows: five String fields and an int, each behind a
 * plain getter and setter that stores whatever it is given, null included. CheckFragment reads
 * member_id from it to open GoodsActivity.
 */
package com.dorlebex.wld.bean;

public class CheckBean {
    private String member_name;
    private String member_user_name;
    private String member_id;
    private String member_address;
    private String member_img;
    /**
     * The only non-String field; it stays 0 until set, while the Strings start as null.
     */
    private int load;

    public String getMember_name() {
        return member_name;
    }

    public void setMember_name(String member_name) {
        this.member_name = member_name;
    }

    public String getMember_user_name() {
        return member_user_name;
    }

    public void setMember_user_name(String member_user_name) {
        this.member_user_name = member_user_name;
    }

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public String getMember_address() {
        return member_address;
    }

    public void setMember_address(String member_address) {
        this.member_address = member_address;
    }

    public String getMember_img() {
        return member_img;
    }

    public void setMember_img(String member_img) {
        this.member_img = member_img;
    }

    public int getLoad() {
        return load;
    }

    public void setLoad(int load) {
        this.load = load;
    }
}
