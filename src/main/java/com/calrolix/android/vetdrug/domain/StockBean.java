/*
 * Holds one stock row's name, factory, format, codes, stocknum and resultString as strings with
 * getters and setters. StockAdapter filters on name and displays name, factory, format and codes.
 */
package com.calrolix.android.vetdrug.domain;

/**
 * One drug in stock, as the stock query lists it.
 */
public class StockBean {
    private String name;
    private String factory;
    private String format;
    private String codes;
    /**
     * StockAdapter does not read this field; the count it shows comes from codes.
     */
    private String stocknum;
    private String resultString;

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

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getCodes() {
        return codes;
    }

    public void setCodes(String codes) {
        this.codes = codes;
    }

    public String getStocknum() {
        return stocknum;
    }

    public void setStocknum(String stocknum) {
        this.stocknum = stocknum;
    }

    public String getResultString() {
        return resultString;
    }

    public void setResultString(String resultString) {
        this.resultString = resultString;
    }
}
