/*
 * Formats the current time, shifted by whole days, as date-time text for the statistics records.
 */
package com.belvalin.android.healthcity_wonders.util.maidian;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Times of the statistics records.
 */
public class FormatDate {

    /** Now moved by n days, as "yyyy-MM-dd HH:mm:ss". */
    public static String nDaysSecondtoday(int n) {
        Calendar calendar = Calendar.getInstance();
        // n may be negative: -1 gives this time yesterday, and month and year roll over as needed.
        calendar.add(Calendar.DAY_OF_MONTH, n);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(calendar.getTime());
    }
}
