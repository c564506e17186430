/*
 * Two-level holder for the parsed Alipay result text. Its only data is the payment timestamp,
 * reached through getAlipay_trade_app_pay_response().getTimestamp(). The outer getter returns null
 * when the key was absent.
 */
package com.garrovia.hanfangbio.data.bean;

/**
 * 支付成功时支付宝同步返回的 result 文本：
 * {"alipay_trade_app_pay_response": {"timestamp": "..."}}。The field names follow the JSON keys.
 */
public class AlipayResult {
    private AlipayTradeAppPayResponse alipay_trade_app_pay_response;

    public AlipayTradeAppPayResponse getAlipay_trade_app_pay_response() {
        return alipay_trade_app_pay_response;
    }

    public void setAlipay_trade_app_pay_response(AlipayTradeAppPayResponse alipay_trade_app_pay_response) {
        this.alipay_trade_app_pay_response = alipay_trade_app_pay_response;
    }

    /**
     * Static nested, so it can be created without an outer instance, as reflection-based parsers
     * require.
     */
    public static class AlipayTradeAppPayResponse {
        private String timestamp; //支付时间

        public String getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }
    }
}
