package com.calrolix.android.vetdrug.base;

import com.calrolix.android.vetdrug.domain.DrugBean;

import java.util.ArrayList;
import java.util.List;

/**
 * State shared by the screens for the life of the process.
 */
public class Parameter {
    /**
     * Trial days left, as the licence service reports them; -1 until it grants any.
     */
    public static int tryDays = -1;
    /**
     * "1" when the account is paid.
     */
    public static String isPay = "";
    /**
     * Never null unless reassigned; its fields stay null until set.
     */
    public static LoginInfo loginInfo = new LoginInfo();
    /**
     * The codes scanned on the current stock-in, stock-out or usage screen.
     */
    public static List<DrugBean> scanlist = new ArrayList<>();
    /**
     * Codes stocked out from the code detail screen in this run.
     */
    public static List<String> cachecodeslist = new ArrayList<>();
    /**
     * Release date of the newest published version, as the update service gives it.
     */
    public static String updateDate;

    public static class LoginInfo {
        private String comid;
        private String comName;
        private String area;
        private String animals;

        public String getComid() {
            return comid;
        }

        public void setComid(String comid) {
            this.comid = comid;
        }

        public String getComName() {
            return comName;
        }

        public void setComName(String comName) {
            this.comName = comName;
        }

        public String getArea() {
            return area;
        }

        public void setArea(String area) {
            this.area = area;
        }

        public String getAnimals() {
            return animals;
        }

        public void setAnimals(String animals) {
            this.animals = animals;
        }
    }
}
