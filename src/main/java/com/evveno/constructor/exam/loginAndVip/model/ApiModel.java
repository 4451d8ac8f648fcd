package com.evveno.constructor.exam.loginAndVip.model;

public class ApiModel {
    public static final int SUCCESSCODE = 200;//成功
    public static final int USEREXISTCODE = 1;//用户已存在
    public static final int ERRORCODE = 0;//失败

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
