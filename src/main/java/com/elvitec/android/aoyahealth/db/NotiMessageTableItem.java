/*
 * Holds one NOTIMESSAGE_TABLE row in memory as a plain bean. Its fields follow the table's columns
 * by name, with the _id column held in id.
 */
package com.elvitec.android.aoyahealth.db;

/**
 * 数据库一条消息记录（NOTIMESSAGE_TABLE）
 */
public class NotiMessageTableItem {
    private int id;
    private String userId;
    /**
     * A long, so any value the INTEGER date column holds fits without overflow.
     */
    private long date;
    private String module;
    private String content;
    /**
     * The table stores unread as INTEGER, so whoever reads or writes the row must convert between
     * that number and this boolean.
     */
    private boolean unread;
    private String url;
    /**
     * Spelled the same as the postionDate column.
     */
    private String postionDate;
    private String groupId;

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public long getDate() { return date; }
    public void setDate(long date) { this.date = date; }
    public String getModule() { return module; }
    public void setModule(String module) { this.module = module; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public boolean isUnread() { return unread; }
    public void setUnread(boolean unread) { this.unread = unread; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getPostionDate() { return postionDate; }
    public void setPostionDate(String postionDate) { this.postionDate = postionDate; }
    public String getGroupId() { return groupId; }
    public void setGroupId(String groupId) { this.groupId = groupId; }
}
