/*
 * Defines a LitePal model whose String-only columns match TblStockIn's, except that it has xlx
 * where TblStockIn has glx and gg. Getters and setters read and write the fields directly, with no
 * checks or conversion.
 */
package com.calrolix.android.vetdrug.domain.entitysubmit;

import org.litepal.crud.DataSupport;

/**
 * 出库单
 */

public class TblStockOut extends DataSupport {
    private String wh;
    private String dw;
    private String updatetime;
    private String qyid;
    private String qymm;
    private String zsm;
    /**
     * The only column here that TblStockIn does not also have.
     */
    private String xlx;

    public String getWh() {
        return wh;
    }

    public void setWh(String wh) {
        this.wh = wh;
    }

    public String getDw() {
        return dw;
    }

    public void setDw(String dw) {
        this.dw = dw;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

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

    public String getXlx() {
        return xlx;
    }

    public void setXlx(String xlx) {
        this.xlx = xlx;
    }

}
