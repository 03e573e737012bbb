/*
 * Read-only pair of an orderInfo string and its sign, exposed only through getters.
 */
package com.elvitec.android.aoyahealth.entity;

public class GetAlipayResult {
    private String orderInfo;
    private String sign;

    public String getOrderInfo() {
        return orderInfo;
    }

    public String getSign() {
        return sign;
    }
}
