package com.mivanix.tickets.api;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Formats an ad's date ("yyyy-MM-dd HH:mm") as the device shows dates; other text stays as it is.
 */
public class DateUtil {
    public static String formatDate(String date, Context context) {
        try {
            return DateFormat.getDateFormat(context).format(new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }
}
