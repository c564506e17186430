package com.garrovia.hanfangbio.data.bean;

/**
 * 会员服务的一个时长选项，由会员服务接口的 JSON 解析而来。
 */
public class MemberServiceDiscount {
    private int duration; //开通时长（月）
    private double totalAmount; //总金额
    private double discountAmount; //优惠金额
    /**
     * Whether this option is the chosen one on screen. Transient, so it is never read from the
     * member service's JSON and starts false.
     */
    private transient boolean status;

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public double getDiscountAmount() {
        return discountAmount;
    }

    public void setDiscountAmount(double discountAmount) {
        this.discountAmount = discountAmount;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    @Override
    public String toString() {
        return "MemberServiceDiscount{" +
                "duration=" + duration +
                ", totalAmount=" + totalAmount +
                ", discountAmount=" + discountAmount +
                ", status=" + status +
                '}';
    }
}
