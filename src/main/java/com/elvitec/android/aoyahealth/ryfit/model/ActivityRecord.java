/*
 * Plain holder of seven string fields, all null until set, with one getter and setter each and no
 * checks or conversion. The meaning of each field depends on which packet filled it, as the class
 * comment notes.
 */
package com.elvitec.android.aoyahealth.ryfit.model;

/**
 * 设备记录的一条活动/用户资料（B5、A4 包的字段）
 */
public class ActivityRecord {
    /**
     * Values are kept as text, so any numeric parsing falls to the caller.
     */
    private String field0;
    private String field1;
    private String field2;
    private String field3;
    private String field4;
    private String field5;
    private String field6;

    public String getField0() {
        return field0;
    }

    public void setField0(String field0) {
        this.field0 = field0;
    }

    public String getField1() {
        return field1;
    }

    public void setField1(String field1) {
        this.field1 = field1;
    }

    public String getField2() {
        return field2;
    }

    public void setField2(String field2) {
        this.field2 = field2;
    }

    public String getField3() {
        return field3;
    }

    public void setField3(String field3) {
        this.field3 = field3;
    }

    public String getField4() {
        return field4;
    }

    public void setField4(String field4) {
        this.field4 = field4;
    }

    public String getField5() {
        return field5;
    }

    public void setField5(String field5) {
        this.field5 = field5;
    }

    public String getField6() {
        return field6;
    }

    public void setField6(String field6) {
        this.field6 = field6;
    }
}
