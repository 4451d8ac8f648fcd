/*
 * Mutable holder for an ad-settings reply: a status code and message, a closeAd value, a vacation
 * value and a string-to-string map, all read and written through plain accessors with no checks.
 */
package com.evveno.constructor.exam.loginAndVip.model;

import java.util.Map;

public class AdConfigModel {
    /**
     * Nothing in this class compares code against these constants, and a new instance holds code
     * 0, which equals ERRORCODE.
     */
    public static final int SUCCESSCODE = 200;//成功
    public static final int USEREXISTCODE = 1;//用户已存在
    public static final int ERRORCODE = 0;//失败


    private int closeAd;
    private int code;
    private String msg;
    private Map<String, String> obj;
    private int vacation;

    public int getCloseAd() {
        return closeAd;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Map<String, String> getObj() {
        return obj;
    }

    public int getVacation() {
        return vacation;
    }

    public void setCloseAd(int closeAd) {
        this.closeAd = closeAd;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setObj(Map<String, String> obj) {
        this.obj = obj;
    }

    public void setVacation(int vacation) {
        this.vacation = vacation;
    }
}
