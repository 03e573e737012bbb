/*
 * Serializable wrapper around one status string, read-only through its getter.
 */
package com.elvitec.android.aoyahealth.entity;

import java.io.Serializable;

public class IsVipEntity implements Serializable {
    private String status;

    public String getStatus() {
        return status;
    }
}
