/*
 * Shadows PayTask in Robolectric tests. payV2 records every order string in lastOrder. It then
 * either runs PayTask's own payV2, or, once a test sets paid, returns a result map built from
 * timestamp. The fields are static, so they carry over between tests until a test resets them.
 */
package com.garrovia.hanfangbio;

import static org.robolectric.util.reflector.Reflector.reflector;

import com.alipay.sdk.app.PayTask;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** Test-only shadow of the Alipay stand-in: records each order; pays it only when a test sets paid. */
@Implements(PayTask.class)
public class PaidPayTask {
    /**
     * Volatile because payV2 may run on a background thread while the test thread sets or reads
     * these fields.
     */
    static volatile boolean paid;
    static volatile String lastOrder;
    static volatile String timestamp = "2025-01-02 10:20:30";

    @RealObject
    private PayTask real;

    @Implementation
    protected Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        lastOrder = orderInfo;
        if (!paid) {
            // The Direct reflector calls PayTask's own method and skips this shadow; calling
            // real.payV2 would come back here.
            return reflector(PayTaskReflector.class, real).payV2(orderInfo, isShowPayLoading);
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "9000");
        // The reply's time comes from the timestamp field.
        result.put("result", "{\"alipay_trade_app_pay_response\":{\"timestamp\":\"" + timestamp + "\"}}");
        result.put("memo", "");
        return result;
    }

    @ForType(PayTask.class)
    interface PayTaskReflector {
        @Direct
        Map<String, String> payV2(String orderInfo, boolean isShowPayLoading);
    }
}
