/*
 * Server reply holding a numeric code, a message and a User, exposed only through getters.
 */
package com.evveno.constructor.exam.loginAndVip.model;

public class ApiModel {
    private int code;
    private String msg;
    private User obj;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public User getObj() {
        return obj;
    }
}
