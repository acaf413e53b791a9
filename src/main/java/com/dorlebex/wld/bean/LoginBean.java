package com.dorlebex.wld.bean;

/**
 * The login reply: the session token and the alias the push service knows this driver by.
 */
public class LoginBean {
    private String token;
    /**
     * Each field is null if the reply leaves it out.
     */
    private String jpush_name;

    public String getToken() {
        return token;
    }

    public String getJpush_name() {
        return jpush_name;
    }
}
