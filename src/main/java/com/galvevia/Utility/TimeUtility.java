/*
 * Formats Dates for display: recent times as relative phrases taken from string resources, older
 * ones as absolute text, plus helpers for the hour and today's date. The two relative methods
 * share the same thresholds and differ only in the format used beyond three days.
 */
package com.galvevia.Utility;

import android.annotation.SuppressLint;
import android.content.Context;

import com.galvevia.R;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class TimeUtility
{
    /**
     * These formatters are shared across all calls and use the device's default locale and time
     * zone.
     */
    private final static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private final static SimpleDateFormat formatForHour = new SimpleDateFormat("HH");
    private final static SimpleDateFormat formatForDate = new SimpleDateFormat("yyyy-MM-dd");


    public static String getRelativeTimeRepresentation(Context context, Date timestamp)
    {
        Date now = new Date();
        // The division truncates to whole seconds. A timestamp in the future gives a negative
        // difference, which lands in the "just now" branch. A null timestamp throws.
        long differenceInSeconds = (now.getTime() - timestamp.getTime()) / 1000;

        // The thresholds are under 60 s, under an hour, under a day and under three days, and each
        // count is truncated. For example, 5400 s gives 5400 / 3600 = 1 hour, and 259199 s gives 2
        // days.
        if(differenceInSeconds < 60)
        {
            // show "Just now"
            return context.getString(R.string.just_now);
        }
        else if(differenceInSeconds < (60 * 60))
        {
            // show "x minutes ago"
            return String.format(context.getString(R.string.minutes_ago), differenceInSeconds / 60);
        }
        else if(differenceInSeconds < (60 * 60 * 24))
        {
            // show "x hours ago"
            return String.format(context.getString(R.string.hours_ago), differenceInSeconds / (60 * 60));
        }
        else if(differenceInSeconds < (60 * 60 * 24 * 3))
        {
            // show "x days ago"
            return String.format(context.getString(R.string.days_ago), differenceInSeconds / (60 * 60 * 24));
        }
        else
        {
            // show "yyyy-MM-dd HH:mm:ss"
            return format.format(timestamp);
        }
    }

    /**
     * Applies the same relative rules, but beyond three days shows only yyyy-MM-dd.
     */
    public static String getRelativeDateTimeRepresentation(Context context, Date timestamp)
    {
        Date now = new Date();
        long differenceInSeconds = (now.getTime() - timestamp.getTime()) / 1000;

        if(differenceInSeconds < 60)
        {
            // show "Just now"
            return context.getString(R.string.just_now);
        }
        else if(differenceInSeconds < (60 * 60))
        {
            // show "x minutes ago"
            return String.format(context.getString(R.string.minutes_ago), differenceInSeconds / 60);
        }
        else if(differenceInSeconds < (60 * 60 * 24))
        {
            // show "x hours ago"
            return String.format(context.getString(R.string.hours_ago), differenceInSeconds / (60 * 60));
        }
        else if(differenceInSeconds < (60 * 60 * 24 * 3))
        {
            // show "x days ago"
            return String.format(context.getString(R.string.days_ago), differenceInSeconds / (60 * 60 * 24));
        }
        else
        {
            // show "yyyy-MM-dd"
            return formatForDate.format(timestamp);
        }
    }

    /**
     * Returns the two-digit 24-hour hour, so a time of 7:15 pm gives "19".
     */
    public static String getHourOfSystemTime(Date timestamp)
    {
        return formatForHour.format(timestamp);
    }

    /**
     * Builds a new formatter on each call and returns eight digits with no separators, in the
     * default time zone.
     */
    public static String getDateToday() {
        SimpleDateFormat today = new SimpleDateFormat("yyyyMMdd");
        String todayString = today.format(new Date());
        return todayString;
    }
}
