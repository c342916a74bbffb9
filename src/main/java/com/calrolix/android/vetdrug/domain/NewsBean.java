/*
 * Holds one news item's date, title, content, unit, list of picture URLs and an open flag. Because
 * it is Serializable, it can travel as the data extra to the news detail screen.
 */
package com.calrolix.android.vetdrug.domain;

import java.io.Serializable;
import java.util.List;

/**
 * One news item of the home screen.
 */
public class NewsBean implements Serializable {
    private String date;
    private String title;
    private String content;
    private String unit;
    /**
     * May be null or empty; the detail screen loads only the first entry.
     */
    private List<String> pics;
    /**
     * False until set; nothing in this class changes it.
     */
    private boolean open;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public List<String> getPics() {
        return pics;
    }

    public void setPics(List<String> pics) {
        this.pics = pics;
    }

    public boolean isOpen() {
        return open;
    }

    public void setOpen(boolean open) {
        this.open = open;
    }
}
