// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (a billing service that is not available
// here). It shows nothing and answers as a user who cancelled: unpaid (6001). Only a test may make
// it answer otherwise, through testPayer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.function.Function;

public class PayTask {
    /**
     * Set by tests only: stands for the user paying in Alipay. Given the order info, it answers in
     * place of the unpaid answer (e.g. "resultStatus={9000};memo={};result={}").
     */
    public static Function<String, String> testPayer;

    /**
     * The activity is ignored; the SDK uses it to open Alipay's payment screens.
     */
    public PayTask(Activity activity) {
    }

    /** Runs on a background thread, as the SDK's call does. */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        if (testPayer != null)
            return testPayer.apply(orderInfo);
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
