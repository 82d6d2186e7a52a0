/*
 * Opens other apps and store pages from this app. The three linkXxxV2 methods each build an
 * explicit intent for a companion app's activity plus a store web page as fallback, then hand both
 * to startActivityOrMarket, which tries them in that order. linkAppShare sends a plain-text
 * recommendation through a chooser, and linkCheckForUpdates opens this app's own store page. Each
 * of these catches start failures and logs them instead of throwing to the caller.
 */
package com.tordaro.SmartQuickSettings.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.tordaro.SmartQuickSettings.R;

public class SmartAppsUtils {

    private static final String LOG_TAG1 = "SmartAppsUtils";
    private static final String LOG_TAG2 = "QuickSettings";

    /**
     * Package name and activity class of a companion app, passed together to setClassName so the
     * intent targets that exact activity.
     */
    public static final String AppManagerClass1 = "com.james.SmartUninstaller";
    public static final String AppManagerClass2 = "com.james.SmartUninstaller.MainActivity";

    public static final String AppManagerMakert = "market://details?id=com.james.SmartUninstaller";
    /**
     * Web page opened by linkAppManagerV2 when the companion app's activity cannot be started.
     */
    public static final String AppManagerMakertGalaxy = "https://apps.samsung.com/appquery/appDetail.as?appId=com.james.SmartUninstaller";

    public static final String FileManagerClass1 = "com.tordaro.SmartFileManager";
    public static final String FileManagerClass2 = "com.tordaro.SmartFileManager.MainActivity";

    public static final String FileManagerMakert = "market://details?id=com.tordaro.SmartFileManager";
    public static final String FileManagerMakertGalaxy = "https://apps.samsung.com/appquery/appDetail.as?appId=com.tordaro.SmartFileManager";

    public static final String PasswordManagerClass1 = "com.tordaro.smartpassword";
    public static final String PasswordManagerClass2 = "com.tordaro.smartpassword.activities.IntroActivity";

    public static final String PasswordManagerMakert = "market://details?id=com.tordaro.smartpassword";
    public static final String PasswordManagerMakertGalaxy = "https://apps.samsung.com/appquery/appDetail.as?appId=com.tordaro.smartpassword";


    public static void linkAppManagerV2(Context context) {
        Intent intent1 = new Intent();
        intent1.setClassName(AppManagerClass1, AppManagerClass2);
        // NEW_TASK is needed because the context passed in may not be an activity, and starting an
        // activity from a non-activity context requires it.
        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Uri adrVersion2 = Uri.parse(AppManagerMakertGalaxy);
        Intent intent2 = new Intent(Intent.ACTION_VIEW, adrVersion2);
        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // The app intent is tried first. The store page opens only if that start throws, for
        // example when the companion app is not installed.
        startActivityOrMarket(context, intent1, intent2);
    }

    public static void linkAppShare(Context context) {
        Logger.d(LOG_TAG1, LOG_TAG2, "linkAppShare() - Common.STORE_CODE:S");

        try {
            String appName = context.getString(R.string.app_name);
            String appNameFormatted = "[ " + appName + " ]";
            // The description string gets this app's package name appended. The final text is the
            // app name in brackets, a blank line, then that sentence ending in the package id.
            String desc = context.getString(R.string.text_app_recom_11) +
                    context.getPackageName();
            String temp = appNameFormatted + "\n\n" +  desc;
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.putExtra(Intent.EXTRA_TEXT, temp);
                intent.setType("text/plain");
                // The chooser makes the system ask each time which app receives the text. A
                // failure to start it is caught below and only logged.
                context.startActivity( Intent.createChooser(intent,
                        context.getString(R.string.text_menu_share)) );

        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    public static void linkCheckForUpdates(Context context) {
        Logger.d(LOG_TAG1, LOG_TAG2, "linkCheckForUpdates() - Common.STORE_CODE:S");

        Uri adrVersion = Uri.parse("https://apps.samsung.com/appquery/appDetail.as?appId=com.tordaro.SmartQuickSettings");
        Intent intent = new Intent(Intent.ACTION_VIEW, adrVersion);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Unlike the companion links there is no fallback, so if nothing can handle the URL the
        // error is only logged.
        startActivityUsingIntent(context, intent);
    }

    public static void linkFileManagerV2(Context context) {
        Intent intent1 = new Intent();
        intent1.setClassName(FileManagerClass1, FileManagerClass2);
        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Uri adrVersion2 = Uri.parse(FileManagerMakertGalaxy);
        Intent intent2 = new Intent(Intent.ACTION_VIEW, adrVersion2);
        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivityOrMarket(context, intent1, intent2);
    }

    public static void linkPasswordManagerV2(Context context) {
        Intent intent1 = new Intent();
        intent1.setClassName(PasswordManagerClass1, PasswordManagerClass2);
        intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Uri adrVersion2 = Uri.parse(PasswordManagerMakertGalaxy);
        Intent intent2 = new Intent(Intent.ACTION_VIEW, adrVersion2);
        intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        startActivityOrMarket(context, intent1, intent2);
    }

    /**
     * Expects the preferred intent at index 0 and the fallback at index 1. If only one intent is
     * passed and it fails, reading index 1 throws inside the inner try and is caught, so the call
     * still returns quietly. When both starts fail, the exception from the first attempt is the
     * one logged.
     */
    public static void startActivityOrMarket(Context context, Intent ... intents) {
        Logger.d(LOG_TAG1, LOG_TAG2, "CommonUtils > startActivityOrMarket()");
        try {
            context.startActivity(intents[0]);
        } catch (Exception e1) {
            try {
                context.startActivity(intents[1]);
            } catch (Exception e2) {
                Logger.e(LOG_TAG1, LOG_TAG2, e1);
            }
        }
    }

    /**
     * Single-intent variant. Any exception from startActivity, such as no matching activity, is
     * logged and not rethrown.
     */
    public static void startActivityUsingIntent(Context context, Intent intent) {
        Logger.d(LOG_TAG1, LOG_TAG2, "CommonUtils > startActivityOrMarket()");
        try {
            context.startActivity(intent);
        }
        catch (Exception e1) {
            Logger.e(LOG_TAG1, LOG_TAG2, e1);
        }
    }

}
