/*
 * A LitePal model: extending DataSupport gives it saving, querying and deleting through LitePal,
 * with each private field stored as a column of its table. It has the same six stock fields as
 * StockBean, so a row can be filled from a StockBean field by field, plus tname and tdate strings.
 */
package com.calrolix.android.vetdrug.domain.entitycache;

import org.litepal.crud.DataSupport;

/**
 * The last stock query, kept for sorting.
 */
public class TbcStock1 extends DataSupport {
    private String factory;
    private String format;
    private String name;
    private String stocknum;
    private String codes;
    private String resultString;
    /**
     * tname and tdate are plain strings, and nothing in this class fills them.
     */
    private String tname;
    private String tdate;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStocknum() {
        return stocknum;
    }

    public void setStocknum(String stocknum) {
        this.stocknum = stocknum;
    }

    public String getCodes() {
        return codes;
    }

    public void setCodes(String codes) {
        this.codes = codes;
    }

    public String getResultString() {
        return resultString;
    }

    public void setResultString(String resultString) {
        this.resultString = resultString;
    }

    public String getTname() {
        return tname;
    }

    public void setTname(String tname) {
        this.tname = tname;
    }

    public String getTdate() {
        return tdate;
    }

    public void setTdate(String tdate) {
        this.tdate = tdate;
    }
}
