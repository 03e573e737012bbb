/*
 * Wraps one TizhiTest object, exposed read-only through its getter.
 */
package com.elvitec.android.aoyahealth.entity;

public class HeathTestFirstEntity {
    private TizhiTest tizhiTest;

    public TizhiTest getTizhiTest() {
        return tizhiTest;
    }
}
