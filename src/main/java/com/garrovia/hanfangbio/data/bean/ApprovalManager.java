/*
 * Bmob SDK object for an authorising manager. It holds a phone number, the list of ApprovalUser
 * entries, a root flag and a permissions string.
 */
package com.garrovia.hanfangbio.data.bean;

import cn.bmob.v3.BmobObject;

import java.util.List;

public class ApprovalManager extends BmobObject {
    private String phoneNumber;
    private List<ApprovalUser> approveds;
    private Boolean root;
    private String hasPermissions;

    /**
     * Returns the boxed flag, which is null until set. Using it directly in a condition then
     * throws NullPointerException.
     */
    public Boolean isRoot() {
        return root;
    }

    public void setRoot(Boolean root) {
        this.root = root;
    }

    /**
     * Reads and writes the hasPermissions field. toString prints only phoneNumber and approveds,
     * not root or this value.
     */
    public String getPermissions() {
        return hasPermissions;
    }

    public void setPermissions(String hasPermissions) {
        this.hasPermissions = hasPermissions;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public List<ApprovalUser> getApproveds() {
        return approveds;
    }

    public void setApproveds(List<ApprovalUser> approveds) {
        this.approveds = approveds;
    }

    @Override
    public String toString() {
        return "ApprovalManager{" +
                "phoneNumber='" + phoneNumber + '\'' +
                ", approveds=" + approveds +
                '}';
    }
}
