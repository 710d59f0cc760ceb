/*
 * Static helpers that turn a count of seconds into duration text, turn millisecond timestamps into
 * text with fixed patterns, and read the device's 12/24-hour setting. The duration methods split
 * the count into whole hours, the minutes left over and the seconds left over. Each date method
 * builds a new SimpleDateFormat per call, which formats in the device's default time zone.
 */
package com.lantador.airride.bean;

import android.content.Context;
import android.provider.Settings;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ChangeToHour {
    /**
     * Returns unpadded parts: 3725 gives 1 h 2 m 5 s and 125 gives 0 h 2 m 5 s. The inner zero
     * checks only skip assignments that would store 0 anyway.
     */
    public static String change(int second) {
        int hour = 0;
        int min = 0;
        int sec = 0;
        int temp = second % 3600;
        if (second >= 3600) {
            hour = second / 3600;
            if (temp != 0) {
                if (temp >= 60) {
                    min = temp / 60;
                    if (temp % 60 != 0) {
                        sec = temp % 60;
                    }
                } else {
                    sec = temp;
                }
            }
        } else {
            // Below one hour there is no hour part, so second / 60 is already under 60.
            min = second / 60;
            if (second % 60 != 0) {
                sec = second % 60;
            }
        }
        return hour + " h " + min + " m " + sec + " s";
    }

    /**
     * Same split as change, but minutes and seconds are padded to two digits while hours stay
     * unpadded: 3725 gives 1:02:05, 65 gives 0:01:05 and 3600 gives 1:00:00.
     */
    public static String changeTomin(int second) {
        int hour = 0;
        // These defaults stay "00" whenever a part is zero, because the branches that would set
        // them are skipped.
        String min="00";
        String sec="00";
        int temp = second % 3600;
        if (second >= 3600) {
            hour = second / 3600;
            if (temp != 0) {
                if (temp >= 60) {
                    int sum=temp / 60;
                    if(sum<10){
                        min="0"+sum;
                    }else{
                        min=""+sum;
                    }
                    if (temp % 60 != 0) {
                        int sum1=temp % 60;
                        if (sum1<10){
                            sec="0"+sum1;
                        }else{
                            sec=""+sum1;
                        }
                    }
                } else {
                    int sum2=temp;
                    if (sum2<10){
                        sec="0"+sum2;
                    }else{
                        sec=""+sum2;
                    }
                }
            }
        } else {
            int sum3=second / 60;
            if(sum3<10){
                min="0"+sum3;
            }else{
                min=""+sum3;
            }
            if (second % 60 != 0) {
                int sum4=second % 60;
                if (sum4<10){
                    sec="0"+sum4;
                }else{
                    sec=""+sum4;
                }
            }
        }
        return hour + ":" + min + ":" + sec;
    }

    /*时间戳转换为"月 日 年"这样的时间格式*/
    public static String changeTimeToDate(Long aLong){
        // Gives an abbreviated English month, an unpadded day and a four-digit year, with no
        // comma; the adapter passes seconds multiplied by 1000.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM d yyyy", Locale.ENGLISH);
        Date date = new Date(aLong);
        String result = sdf.format(date);
        return result;
    }
    public static String changeTimeToDate3(Long aLong){
        // Every field in this pattern is numeric, and hours run from 00 to 23.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        Date date = new Date(aLong);
        String result = sdf.format(date);
        return result;
    }

    /*时间戳转换为"星期几"这样的时间格式*/
    public static String changeTimeToWeek(Long aLong){
        // Pattern E gives the abbreviated English weekday name.
        SimpleDateFormat sdf = new SimpleDateFormat("E", Locale.ENGLISH);
        Date date = new Date(aLong);
        String result = sdf.format(date);
        return result;
    }

    /*时间戳转换为"月 日, 年 - 时:分"这样的时间格式*/
    public static String changeTimeToDetailDate(Long aLong){
        SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy - HH:mm", Locale.ENGLISH);
        Date date = new Date(aLong);
        String result = sdf.format(date);
        return result;
    }

    /*时间戳转换为"月 日, 年 - 时:分 上午/下午"这样的12小时制时间格式*/
    public static String changeTimeToDetailDate2(Long aLong){
        // Here h runs from 1 to 12, and aa adds the English AM or PM marker.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy - h:mm aa", Locale.ENGLISH);
        Date date = new Date(aLong);
        String result = sdf.format(date);
        return result;
    }


    /*判断是否是12小时制*/
    public static boolean getTime_12_24(Context context) {
        // Only the value "12" yields true; a missing setting, "24" or any other value yields
        // false.
        String timeSetting = Settings.System.getString(context.getContentResolver(),Settings.System.TIME_12_24);
        if (timeSetting == null){
            return false;
        }else if ("24".equals(timeSetting)) {
            return false;
        }else if(timeSetting != null && "12".equals(timeSetting)) {
            return true;
        }
        return false;
    }
}
