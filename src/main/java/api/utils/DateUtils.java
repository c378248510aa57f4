/*
 * Formats dates for display. It produces a zero-padded day, a three-letter upper-case English
 * month abbreviation, and a relative age string. The age is built from the whole minutes elapsed
 * until now, with localized unit labels taken from string resources.
 */
package api.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

import leus.dev.app.activity.R;

public class DateUtils {

    public static String getDay(Date date){
        try {
            // Uses the default locale and time zone; any exception, such as a null date, yields
            // "00".
            return new SimpleDateFormat("dd").format(date);
        }catch (Exception e){
            return "00";
        }
    }

    public static String getMonth(Date date){
        try {
           // The abbreviations are fixed English text, not resources; a null date or any formatted
           // value outside "01"–"12" falls through to "---".
           String month = new SimpleDateFormat("MM").format(date);
            switch (month){
                case "01":
                    return "JAN";
                case "02":
                    return "FEB";
                case "03":
                    return "MAR";
                case "04":
                    return "APR";
                case "05":
                    return "MAY";
                case "06":
                    return "JUN";
                case "07":
                    return "JUL";
                case "08":
                    return "AUG";
                case "09":
                    return "SEP";
                case "10":
                    return "OCT";
                case "11":
                    return "NOV";
                case "12":
                    return "DEC";
            }
        }catch (Exception e){}

        return "---";
    }

    public static String getData4Human(Context context, Date data){
        if(data == null) {
            return "--";
        }
        Date currentDate = new Date();

        // Both times are truncated to whole minutes before subtracting, so delta can differ by one
        // from the exact elapsed minutes.
        long createdAt = (data.getTime() / 1000) / 60; // Minutes
        long now = (currentDate.getTime() / 1000) / 60; // Minutes
        long delta = now - createdAt;

        // Each unit comes from the one below by integer division, and a month counts as five weeks
        // (35 days). Example: 100,000 minutes gives 1666 hours, 69 days, 9 weeks, 1 month and 0
        // years, so the month branch returns "1" plus the month label.
        long hours = (delta / 60);
        long day =  (hours / 24);
        long week = (day / 7);
        long month = (week / 5);
        long year = (month / 12);

        if (delta < 60) {

            if(delta == 1) {
                return delta  + " "+ context.getString(R.string.min);
            }
            // A date in the future gives a negative delta, which is shown as 0 minutes.
            return (delta <= 0 ? 0 : delta) + " " + context.getString(R.string.min);
        }

        if (hours < 24) {

            if(hours == 1) {
                return hours  + " "+ context.getString(R.string.hour);
            }
            return hours  + " "+ context.getString(R.string.hours);
        }
        if (day < 7) {
            if(day == 1) {
                return day  + " "+context.getString(R.string.day);
            }
            return day  + " "+context.getString(R.string.days);
        }
        if (week < 5) {
            if(week == 1) {
                return week  + " "+context.getString(R.string.week);
            }
            return week  + " "+context.getString(R.string.weeks);

        }
        if (month < 12) {
            if(month == 1) {
                return month  + " "+context.getString(R.string.month);
            }
            return month  + " "+context.getString(R.string.months);
        }
        // Reached only when month is at least 12, that is 60 weeks or 420 days, so year is at
        // least 1 here.
        if(year == 1) {
            return year  + " "+context.getString(R.string.year);
        }

        return year  + " "+context.getString(R.string.years);
    }

}
