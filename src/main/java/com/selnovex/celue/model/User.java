/*
 * A data holder for the member profile in which every property, flags included, is a String with
 * plain accessors. Flags are compared against strings such as "1". An absent value therefore stays
 * null rather than taking a numeric default, and callers must treat null as "not set".
 */
package com.selnovex.celue.model;

/**
 * The logged-in member (M002), also kept in the preferences field by field. Every property is a
 * String. payPwdSt is public because other screens read the field directly.
 */
public class User {
    private String mobile;
    private String name;
    // the promoter id used in share links
    private String shortMemCode;
    private String identityNo;
    private String nickName;
    private String headUrl;
    // "1" = real-name verified
    private String identitySt;
    private String bankcardSt;
    // "1" = trade password set
    public String payPwdSt;
    private String memberType;
    private String newFlag;
    private String status;
    private String regTime;

    /**
     * Getters return the stored reference unchanged, and that reference is null when the server
     * omitted the field.
     */
    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortMemCode() {
        return shortMemCode;
    }

    public void setShortMemCode(String shortMemCode) {
        this.shortMemCode = shortMemCode;
    }

    public String getIdentityNo() {
        return identityNo;
    }

    public void setIdentityNo(String identityNo) {
        this.identityNo = identityNo;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getIdentitySt() {
        return identitySt;
    }

    public void setIdentitySt(String identitySt) {
        this.identitySt = identitySt;
    }

    public String getBankcardSt() {
        return bankcardSt;
    }

    public void setBankcardSt(String bankcardSt) {
        this.bankcardSt = bankcardSt;
    }

    public String getPayPwdSt() {
        return payPwdSt;
    }

    /**
     * This setter writes the same public field that other screens read directly, so a value set
     * either way is seen by both.
     */
    public void setPayPwdSt(String payPwdSt) {
        this.payPwdSt = payPwdSt;
    }

    public String getMemberType() {
        return memberType;
    }

    public void setMemberType(String memberType) {
        this.memberType = memberType;
    }

    public String getNewFlag() {
        return newFlag;
    }

    public void setNewFlag(String newFlag) {
        this.newFlag = newFlag;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * regTime is kept as received and not parsed, so any date handling happens in the caller.
     */
    public String getRegTime() {
        return regTime;
    }

    public void setRegTime(String regTime) {
        this.regTime = regTime;
    }
}
