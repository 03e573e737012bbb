// Stand-in for the Alipay SDK's PayTask: no payment is made; every order answers "cancelled".
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public PayTask(Activity activity) {
    }

    /**
     * Both arguments are ignored and nothing is shown; the Alipay SDK's call runs the payment and
     * blocks until it ends.
     */
    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={6001};memo={操作已经取消。};result={}";
    }
}
