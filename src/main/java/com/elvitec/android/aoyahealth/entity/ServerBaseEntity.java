/*
 * Generic envelope where T is chosen at the call site; data stays null when omitted, so callers
 * check status before reading it.
 */
package com.elvitec.android.aoyahealth.entity;

/** Response envelope of the /rest paths {status, errorMsg, data}; status "success" means OK. */
public class ServerBaseEntity<T> {
    private String status;
    private String errorMsg;
    private T data;

    public String getStatus() {
        return status;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public T getData() {
        return data;
    }
}
