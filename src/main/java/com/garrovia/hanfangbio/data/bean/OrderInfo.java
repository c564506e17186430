/*
 * Holder for the membership order response; its one field carries the order string for Alipay and
 * is null when the response lacks it.
 */
package com.garrovia.hanfangbio.data.bean;

/**
 * 开通会员接口的响应：data 为交给支付宝的订单参数串。
 */
public class OrderInfo {
    private String data; //订单参数

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    @Override
    public String toString() {
        return "OrderInfo{" +
                "data='" + data + '\'' +
                '}';
    }
}
