/*
 * Plain holder for one query row, with string fields that each have a getter and setter. The
 * counts scanNum and stockinNum are kept as text, so callers must parse them when they need
 * numbers.
 */
package com.calrolix.android.vetdrug.domain;

/**
 * One row of the stock-in, stock-out or usage query.
 */
public class InfoBean {
    private String date;
    private String name;
    private String factory;
    private String scanNum;
    private String stockinNum;
    /**
     * Held as one string; nothing in this class splits or parses it.
     */
    private String datebackcodes;
    private String resultString;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFactory() {
        return factory;
    }

    public void setFactory(String factory) {
        this.factory = factory;
    }

    public String getScanNum() {
        return scanNum;
    }

    public void setScanNum(String scanNum) {
        this.scanNum = scanNum;
    }

    public String getStockinNum() {
        return stockinNum;
    }

    public void setStockinNum(String stockinNum) {
        this.stockinNum = stockinNum;
    }

    public String getDatebackcodes() {
        return datebackcodes;
    }

    public void setDatebackcodes(String datebackcodes) {
        this.datebackcodes = datebackcodes;
    }

    public String getResultString() {
        return resultString;
    }

    public void setResultString(String resultString) {
        this.resultString = resultString;
    }
}
