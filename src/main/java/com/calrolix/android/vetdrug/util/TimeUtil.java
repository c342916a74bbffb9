package com.calrolix.android.vetdrug.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {
    /**
     * Now as yyyy-MM-dd HH:mm:ss, the form the cached rows keep.
     */
    public static String getNowTime() {
        // A fresh formatter per call, since SimpleDateFormat keeps parsing state. It uses the
        // device's time zone.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /**
     * True when the start day (yyyy-MM-dd) is not after the end day.
     */
    public static boolean judgeDay(String start, String end) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        try {
            // Equal days count as in order. Any unparsable day gives false rather than an
            // exception.
            return !format.parse(start).after(format.parse(end));
        } catch (ParseException e) {
            return false;
        }
    }
}
