/*
 * Chooses the date-time pattern used for display. getDateTimeFormatString reads the stored
 * preference: "0" follows the device region through getDateFormatKind, "1" to "3" force
 * month-first, day-first or year-first, and any other value falls back to month-first. Every
 * pattern ends in 24-hour HH:mm:ss.
 */
package com.tordaro.SmartQuickSettings.util;

import android.content.Context;
import android.content.res.Configuration;
import android.os.LocaleList;

import androidx.preference.PreferenceManager;

import java.util.Locale;

public class DateUtils {
    private static final String LOG_TAG1 = "DateUtils";
    private static final String LOG_TAG2 = "QuickSettings";

    // "1": MM/dd/yyyy, "2": dd/MM/yyyy, "3": yyyy/MM/dd
    public static String getDateFormatKind(Context context) {


        // Reads the app's own resource configuration, so this locale can differ from the
        // system-wide one returned by CommonUtils.getCurrentLocale.
        Configuration config = context.getResources().getConfiguration();
        LocaleList locales = config.getLocales();

        // First locale
        Locale primary = locales.get(0);
        // A locale with no region gives an empty country, which falls to the day-first default.
        // Examples: en_US gives "1", en_GB gives "2", ko_KR gives "3".
        String country = primary.getCountry().toUpperCase();

        switch (country) {
            case "US": // United States
            case "CA": // Canada
            case "PH": // Philippines
            case "PW": // Palau
            case "FM": // Micronesia
                return "1";

            case "JP": // Japan
            case "KR": // South Korea
            case "CN": // China
            case "TW": // Taiwan
            case "MO": // Macau
            case "SE": // Sweden
            case "DK": // Denmark
            case "NP": // Nepal
            case "LV": // Latvia
            case "LT": // Lithuania
            case "HU": // Hungary
            case "MN": // Mongolia
            case "ZA": // South Africa
                return "3";

            default:
                return "2";
        }
    }

    public static String getDateTimeFormatString(Context context) {
        String result = "MM/dd/yyyy HH:mm:ss";;
        Logger.d(LOG_TAG1, LOG_TAG2, "getDateTimeFormatString");

        // The stored value is a string key, and "0" (the default when nothing is stored) means
        // follow the region.
        String preferenceDataFormat = PreferenceManager.getDefaultSharedPreferences(context).getString("PREFERENCE_DATE_FORMAT", "0");

        switch (preferenceDataFormat) {
            case "0":
                switch (getDateFormatKind(context)) {
                    case "1":
                        result = "MM/dd/yyyy HH:mm:ss";
                        break;
                    case "2":
                        result = "dd/MM/yyyy HH:mm:ss";
                        break;
                    case "3":
                        result = "yyyy/MM/dd HH:mm:ss";
                        break;
                    default:
                        result = "MM/dd/yyyy HH:mm:ss";
                        break;
                }
                break;

            case "1":
                result = "MM/dd/yyyy HH:mm:ss";
                break;

            case "2":
                result = "dd/MM/yyyy HH:mm:ss";
                break;

            case "3":
                result = "yyyy/MM/dd HH:mm:ss";
                break;

            // Unrecognised stored values use the month-first pattern.
            default:
                result = "MM/dd/yyyy HH:mm:ss";
                break;

        }
        return result;
    }
}
