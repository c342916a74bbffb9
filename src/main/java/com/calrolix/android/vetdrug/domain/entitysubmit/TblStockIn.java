/*
 * Defines a record persisted by LitePal: because the class extends DataSupport, each private field
 * maps to a column of its table, and instances are saved and queried through LitePal. Every field,
 * the update time included, is a plain String, so no date or number format is checked here, and
 * each setter stores its argument unchanged.
 */
package com.calrolix.android.vetdrug.domain.entitysubmit;

import org.litepal.crud.DataSupport;

public class TblStockIn extends DataSupport {
    /**
     * Held as text, so its format is whatever string the caller passes to the setter; nothing here
     * parses or validates it.
     */
    private String updatetime;

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }



    private String qyid;
    private String qymm;
    private String zsm;//追溯码
    private String wh;
    private String glx;
    private String gg;
    private String dw;

    public String getQyid() {
        return qyid;
    }

    public void setQyid(String qyid) {
        this.qyid = qyid;
    }

    public String getQymm() {
        return qymm;
    }

    public void setQymm(String qymm) {
        this.qymm = qymm;
    }

    public String getZsm() {
        return zsm;
    }

    public void setZsm(String zsm) {
        this.zsm = zsm;
    }

    public String getWh() {
        return wh;
    }

    public void setWh(String wh) {
        this.wh = wh;
    }

    public String getGlx() {
        return glx;
    }

    public void setGlx(String glx) {
        this.glx = glx;
    }

    public String getGg() {
        return gg;
    }

    public void setGg(String gg) {
        this.gg = gg;
    }

    public String getDw() {
        return dw;
    }

    public void setDw(String dw) {
        this.dw = dw;
    }
}
