/*
 * Links the phone number that needs approval to the manager's number. It also holds an approval
 * flag, the device type the approval applies to, and a date kept as a plain string. It is a Bmob
 * SDK object with plain accessors and no validation, so any string, including null, is accepted.
 */
package com.garrovia.hanfangbio.data.bean;

import cn.bmob.v3.BmobObject;

/**
 * 授权请求
 */
public class ApprovalUser extends BmobObject {

    /**
     * 被授权的人的手机号码
     */
    private String needApprovalNumber;

    /**
     * 有权限授权的人的手机号码
     */
    private String managerNumber;

    /**
     * This is a primitive boolean, so a record that never set it reads as false, the same as an
     * explicit false.
     */
    private boolean approvalStatus;// 授权状态

    private String deviceType; //授权所针对的设备类型

    /**
     * The date is free text rather than a date type. Ordering or comparing records by it therefore
     * depends on the format the caller writes.
     */
    private String approvalDate; //请求授权的日期

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getNeedApprovalNumber() {
        return needApprovalNumber;
    }

    public void setNeedApprovalNumber(String needApprovalNumber) {
        this.needApprovalNumber = needApprovalNumber;
    }

    public String getManagerNumber() {
        return managerNumber;
    }

    public void setManagerNumber(String managerNumber) {
        this.managerNumber = managerNumber;
    }

    public boolean isApprovalStatus() {
        return approvalStatus;
    }

    public void setApprovalStatus(boolean approvalStatus) {
        this.approvalStatus = approvalStatus;
    }

    public String getApprovalDate() {
        return approvalDate;
    }

    public void setApprovalDate(String approvalDate) {
        this.approvalDate = approvalDate;
    }

    @Override
    public String toString() {
        return "ApprovalUser{" +
                "needApprovalNumber='" + needApprovalNumber + '\'' +
                ", managerNumber='" + managerNumber + '\'' +
                ", approvalStatus=" + approvalStatus +
                ", deviceType='" + deviceType + '\'' +
                ", approvalDate=" + approvalDate +
                '}';
    }
}
