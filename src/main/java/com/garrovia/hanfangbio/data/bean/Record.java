/*
 * One member service from the service list response: its id, its unit price and its duration
 * options with their discounts.
 */
package com.garrovia.hanfangbio.data.bean;

import java.util.List;

/**
 * 会员服务：服务id、单价，以及可选的时长优惠列表。
 */
public class Record {
    private String serviceId; //服务id
    private double price; //单价
    /**
     * Null until set, for instance when the response carries no options for this service.
     */
    private List<MemberServiceDiscount> memberServiceDiscounts; //时长选项

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public List<MemberServiceDiscount> getMemberServiceDiscounts() {
        return memberServiceDiscounts;
    }

    public void setMemberServiceDiscounts(List<MemberServiceDiscount> memberServiceDiscounts) {
        this.memberServiceDiscounts = memberServiceDiscounts;
    }

    @Override
    public String toString() {
        // Text for logs; the nested options print through their own toString.
        return "Record{" +
                "serviceId='" + serviceId + '\'' +
                ", price=" + price +
                ", memberServiceDiscounts=" + memberServiceDiscounts +
                '}';
    }
}
