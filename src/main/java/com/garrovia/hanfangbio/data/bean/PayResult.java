/*
 * Wraps the Map returned by the Alipay payment call, copying three of its entries at construction.
 */
package com.garrovia.hanfangbio.data.bean;

import java.util.Map;

/**
 * 支付宝支付结果：从 PayTask.payV2 返回的 Map 中取 resultStatus、result 和 memo。
 */
public class PayResult {
    private String resultStatus; //结果码，"9000" 为支付成功
    private String result; //同步返回需要验证的信息
    private String memo; //提示信息

    public PayResult(Map<String, String> rawResult) {
        // Map.get gives null for a missing key, so any of the three fields may be null;
        // "9000".equals(resultStatus) tests success without throwing.
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
    }
}
