/*
 * Search history row. keywords is the table's primary key, so only one row exists per keyword, and
 * time decides the newest-first order.
 */
package com.brarolia.ysfzdp.bean;

/**
 * 搜索历史
 */
public class SearchBean {
    private String keywords;
    private long time;

    public String getKeywords() {
        return keywords;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
