/*
 * Plain bean for one FITBAND_TABLE row, with fields id, sport, sleep and pulse in the table's
 * column order; the three text fields hold JSON, which callers parse themselves.
 */
package com.elvitec.android.aoyahealth.db;

/**
 * 数据库一条手环数据（FITBAND_TABLE），sport/sleep/pulse 为 JSON 文本
 */
public class FitbandTableItem {
    private int id;
    private String sport;
    private String sleep;
    private String pulse;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getSport() { return sport; }
    public void setSport(String sport) { this.sport = sport; }
    public String getSleep() { return sleep; }
    public void setSleep(String sleep) { this.sleep = sleep; }
    public String getPulse() { return pulse; }
    public void setPulse(String pulse) { this.pulse = pulse; }
}
