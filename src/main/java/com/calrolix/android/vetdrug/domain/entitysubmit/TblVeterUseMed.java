/*
 * Defines a LitePal table: extending DataSupport makes each private field a column, and the fields
 * are read and written only through plain getters and setters, with no checks.
 */
package com.calrolix.android.vetdrug.domain.entitysubmit;

import org.litepal.crud.DataSupport;

/**
 * 防疫费里的备注信息（用药）提交的实体
 */

public class TblVeterUseMed extends DataSupport {

    /**
     * Text rather than a date type; the setter stores whatever string it receives.
     */
    private String updatetime;
    private String syid;

    public String getSyid() {
        return syid;
    }

    public void setSyid(String syid) {
        this.syid = syid;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    private String lx;
    private String ybmc;
    private String dwmc;    //动物名称
    /**
     * Kept as a String, so any arithmetic on the count needs parsing first, and a non-numeric
     * value is stored exactly as given.
     */
    private String dwsl;  // 动物数量
    private String dwrh;// 动物入户数
    private String zsm;

    public String getZsm() {
        return zsm;
    }

    public void setZsm(String zsm) {
        this.zsm = zsm;
    }

    public String getLx() {
        return lx;
    }

    public void setLx(String lx) {
        this.lx = lx;
    }

    public String getYbmc() {
        return ybmc;
    }

    public void setYbmc(String ybmc) {
        this.ybmc = ybmc;
    }

    public String getDwmc() {
        return dwmc;
    }

    public void setDwmc(String dwmc) {
        this.dwmc = dwmc;
    }

    public String getDwsl() {
        return dwsl;
    }

    public void setDwsl(String dwsl) {
        this.dwsl = dwsl;
    }

    public String getDwrh() {
        return dwrh;
    }

    public void setDwrh(String dwrh) {
        this.dwrh = dwrh;
    }
}
