/*
 * Gives today's date in the default time zone, formatted with the US locale so the digits stay
 * ASCII.
 */
package org.videolan.vlc.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtil {

    // 当前日期 yyyy-MM-dd
    public static String getYearDay() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }
}
