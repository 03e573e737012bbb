/*
 * A plain bean that holds one splash image. Its fields match SPLASH_IMAGE_TABLE's columns, with
 * _id held in id.
 */
package com.elvitec.android.aoyahealth.db;

/**
 * 数据库一条启动页数据（SPLASH_IMAGE_TABLE），也是 /splash 接口返回的列表元素
 */
public class SplashImageTableItem {
    private int id;
    private String url;
    /**
     * startDate and endDate are text here, just as the table's TEXT columns are, so any date
     * comparison has to parse them first.
     */
    private String startDate;
    private String endDate;
    private String imageName;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getStartDate() { return startDate; }
    public void setStartDate(String startDate) { this.startDate = startDate; }
    public String getEndDate() { return endDate; }
    public void setEndDate(String endDate) { this.endDate = endDate; }
    public String getImageName() { return imageName; }
    public void setImageName(String imageName) { this.imageName = imageName; }
}
