/*
 * Mutable bean for one account record, holding identity, contact, login-source, order and VIP
 * fields behind plain getters and setters, with no validation and no derived values. Almost every
 * field is a String, including the dates, verification flags and VIP counts. Only isVip is an int
 * and openVipFaild a boolean, so on a new instance those two start at 0 and false while every
 * other field starts as null.
 */
package com.evveno.constructor.exam.loginAndVip.model;

public class User {
    private String appid;
    /**
     * createDate and updateDate are kept as raw text, and nothing here parses or orders them, so
     * any date comparison has to parse them first.
     */
    private String createDate;

    private String email;
    //邮箱是否被验证
    private String emailVerified;

    private String fromType;

    /**
     * isOldUser is text, not a boolean, so callers compare string values rather than test a flag.
     */
    private String isOldUser;

    private String loginType;
    //手机号
    private String mobilePhoneNumber;
    //手机号是否被验证
    private String mobilePhoneNumberVerified;

    private String nickName;

    private String orderNo;
    //密码
    private String password;

    private String remark;

    private String state;

    private String updateDate;
    //用户名
    private String username;

    /**
     * vipDay, vipDeadline and vipType are kept as text exactly as set, with no count, deadline or
     * type check. isVip is stored separately, so the two can disagree unless the caller sets both.
     */
    private String vipDay;

    private String vipDeadline;

    private String vipType;
    private int isVip;//是否是VIP
    private boolean openVipFaild;//开通VIP失败

    public String getAppid() {
        return appid;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getEmail() {
        return email;
    }

    public String getEmailVerified() {
        return emailVerified;
    }

    public String getFromType() {
        return fromType;
    }

    public String getIsOldUser() {
        return isOldUser;
    }

    /**
     * getIsVip keeps the get prefix on an int, so bean-style tools see a property named isVip.
     */
    public int getIsVip() {
        return isVip;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    public String getMobilePhoneNumberVerified() {
        return mobilePhoneNumberVerified;
    }

    public String getNickName() {
        return nickName;
    }

    public String getOrderNo() {
        return orderNo;
    }

    /**
     * Returns the value exactly as setPassword stored it; this class does no hashing or masking.
     */
    public String getPassword() {
        return password;
    }

    public String getRemark() {
        return remark;
    }

    public String getState() {
        return state;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public String getUsername() {
        return username;
    }

    public String getVipDay() {
        return vipDay;
    }

    public String getVipDeadline() {
        return vipDeadline;
    }

    public String getVipType() {
        return vipType;
    }

    /**
     * This boolean getter uses the is prefix, so bean tools see a property named openVipFaild,
     * spelled as it is here.
     */
    public boolean isOpenVipFaild() {
        return openVipFaild;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmailVerified(String emailVerified) {
        this.emailVerified = emailVerified;
    }

    public void setFromType(String fromType) {
        this.fromType = fromType;
    }

    public void setIsOldUser(String isOldUser) {
        this.isOldUser = isOldUser;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }

    public void setMobilePhoneNumberVerified(String mobilePhoneNumberVerified) {
        this.mobilePhoneNumberVerified = mobilePhoneNumberVerified;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setOpenVipFaild(boolean openVipFaild) {
        this.openVipFaild = openVipFaild;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setVipDay(String vipDay) {
        this.vipDay = vipDay;
    }

    public void setVipDeadline(String vipDeadline) {
        this.vipDeadline = vipDeadline;
    }

    public void setVipType(String vipType) {
        this.vipType = vipType;
    }
}
