/*
 * Plain bean for one STEP_TABLE row. step and updateDate are held as Strings, although the step
 * column is INTEGER, and the table's _id has no field here.
 */
package com.elvitec.android.aoyahealth.db;

/**
 * 数据库一条计步数据（STEP_TABLE），每个用户每天一条
 */
public class StepTableItem {
    private String userId;
    private String step;
    private String updateDate;

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getStep() { return step; }
    public void setStep(String step) { this.step = step; }
    public String getUpdateDate() { return updateDate; }
    public void setUpdateDate(String updateDate) { this.updateDate = updateDate; }
}
