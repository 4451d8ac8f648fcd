/*
 * Public-field holder for a policy reply: a status code, a message, and a nested Obj that carries
 * the privContent text.
 */
package com.evveno.constructor.exam.loginAndVip.model;

public class PolicyModel {
    public static final int SUCCESSCODE = 200;//成功
    public static final int USEREXISTCODE = 1;//用户已存在
    public static final int ERRORCODE = 0;//失败

    public int code;
    public String msg;
    public Obj obj;

    public static class Obj {
        public String privContent;
    }

}
