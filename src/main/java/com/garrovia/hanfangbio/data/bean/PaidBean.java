/*
 * Holds one purchased-service record as plain private fields, each of the eighteen with its own
 * getter and setter. Setters store the value as given with no null, range or format check, and
 * getters return it unchanged, so the object carries whatever its producer wrote. Money amounts
 * are doubles, while payment, expiry, creation and update times are kept as strings, so any
 * parsing, ordering or date arithmetic falls to the caller.
 */
package com.garrovia.hanfangbio.data.bean;

/**
 * 已购买的服务
 */
public class PaidBean {

    /**
     * Reference fields stay null until their setter runs, so any String getter below may return
     * null on a freshly created object.
     */
    private String recordId;//购买纪录id
    private String serviceId;//服务id
    private String userId;
    private String mobile;
    private String bleAddr;//蓝牙地址
    /**
     * Plain int with no unit fixed by this class; it reads 0 when never set.
     */
    private int duration;
    private String openType;//开启模式
    private String renewalRecordId;//续费纪录ID
    private String gmtPayment;//支付时间
    /**
     * Kept as text, so comparing two expiry times needs parsing; string order matches time order
     * only if the producer writes a fixed-width format.
     */
    private String expireTime;//到期日期
    /**
     * Both amounts read 0.0 until set, and the class never relates totalAmount to receiptAmount or
     * checks that one bounds the other.
     */
    private double totalAmount;//总金额
    private double receiptAmount;//实际收款金额
    private String tradeNo;//交易号
    private String payModel;//支付方式
    private String status;//状态
    private String createTime;//创建时间
    private String updateTime;//更新时间
    /**
     * Reads 0 when unset; nothing in this class changes it except the setter.
     */
    private int version;//版本号

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getRecordId() {
        return recordId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMobile() {
        return mobile;
    }

    public void setBleAddr(String bleAddr) {
        this.bleAddr = bleAddr;
    }

    public String getBleAddr() {
        return bleAddr;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    public void setOpenType(String openType) {
        this.openType = openType;
    }

    public String getOpenType() {
        return openType;
    }

    public void setRenewalRecordId(String renewalRecordId) {
        this.renewalRecordId = renewalRecordId;
    }

    public String getRenewalRecordId() {
        return renewalRecordId;
    }

    public void setGmtPayment(String gmtPayment) {
        this.gmtPayment = gmtPayment;
    }

    public String getGmtPayment() {
        return gmtPayment;
    }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    public String getExpireTime() {
        return expireTime;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public void setReceiptAmount(double receiptAmount) {
        this.receiptAmount = receiptAmount;
    }

    public double getReceiptAmount() {
        return receiptAmount;
    }

    public void setTradeNo(String tradeNo) {
        this.tradeNo = tradeNo;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public void setPayModel(String payModel) {
        this.payModel = payModel;
    }

    public String getPayModel() {
        return payModel;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getVersion() {
        return version;
    }
}
