/*
 * Bmob row holding one feedback message and the sender's phone number. It has only getters and
 * setters, so whoever saves it must keep the one-record-per-number rule.
 */
package com.garrovia.hanfangbio.data.bean;

import cn.bmob.v3.BmobObject;

/**
 * 用户反馈，每个手机号码一条记录。
 */
public class Feedback extends BmobObject {
    private String phoneNumber; //反馈人的手机号码
    private String message; //反馈信息

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "Feedback{" +
                "phoneNumber='" + phoneNumber + '\'' +
                ", message='" + message + '\'' +
                '}';
    }
}
