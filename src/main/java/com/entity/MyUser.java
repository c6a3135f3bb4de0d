/*
 * Carries one user's data as a plain bean in which each of the thirteen fields is a String with
 * its own getter and setter. No constructor is declared, so only the implicit no-argument one
 * exists and objects are filled field by field through setters. Setters store values exactly as
 * given, with no trimming, null checks or format checks, so any validation has to happen before
 * they are called.
 */
package com.entity;

import java.io.Serializable;

public class MyUser implements Serializable{

    /**
     * Kept beside the user fields as just another string. Nothing in this class sets it or ties it
     * to the other values.
     */
    private String result;
    private String userid;
    private String idcard;
    private String password;
    private String username;
    private String nickName;
    private String  userIcon;   //用户头像
    /**
     * Stored and returned unchanged. This class gives it no format, length or lifetime rule.
     */
    private String ssid;
    private String fukuan;
    private String fanhuo;
    private String userAddress;
    private String shouhuo;
    private String pingjia;

    public String getPassword() {
        return password;
    }

    @Override
    public String toString() {
        return "MyUser{" +
                "result='" + result + '\'' +
                ", userid='" + userid + '\'' +
                ", idcard='" + idcard + '\'' +
                ", password='" + password + '\'' +
                ", username='" + username + '\'' +
                ", nickName='" + nickName + '\'' +
                ", userIcon='" + userIcon + '\'' +
                ", ssid='" + ssid + '\'' +
                ", fukuan='" + fukuan + '\'' +
                ", fanhuo='" + fanhuo + '\'' +
                ", userAddress='" + userAddress + '\'' +
                ", shouhuo='" + shouhuo + '\'' +
                ", pingjia='" + pingjia + '\'' +
                '}';
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getUserAddress() {
        return userAddress;
    }

    public void setUserAddress(String userAddress) {
        this.userAddress = userAddress;
    }

    public String getFukuan() {
        return fukuan;
    }

    public void setFukuan(String fukuan) {
        this.fukuan = fukuan;
    }

    public String getFanhuo() {
        return fanhuo;
    }

    public void setFanhuo(String fanhuo) {
        this.fanhuo = fanhuo;
    }

    public String getShouhuo() {
        return shouhuo;
    }

    public void setShouhuo(String shouhuo) {
        this.shouhuo = shouhuo;
    }

    public String getPingjia() {
        return pingjia;
    }

    public void setPingjia(String pingjia) {
        this.pingjia = pingjia;
    }
}
