package com.tordaro.SmartQuickSettings.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.util.Log;

import java.io.File;

public class ApplicationUtils {

    private static final String LOG_TAG1 = "ApplicationUtils";
    private static final String LOG_TAG2 = "QuickSettings";

    /**
     * 파일의 경로를 사용하여 APK 파일 사이즈 조회
     * @param filePath APK 파일 경로
     * @return 파일 크기 (오류 시 0)
     */
    public static int getApkFileSize(String filePath) {
        int fileSize = 0;
        try {
            File file = new File(filePath);
            // File.length() returns 0 for a missing path. The long is narrowed to int, so lengths
            // above Integer.MAX_VALUE bytes do not survive the cast.
            fileSize = (int)file.length();
        }catch (Exception e) {

            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }

        return fileSize;
    }

    /**
     * 앱 정렬조건에 대한 쿼리
     * @param key 정렬 키 (NA, ND, IA, ID, UA, UD, SA, SD)
     * @return 정렬 쿼리 문자열
     */
    public static String getAppSort(String key) {
        String sort = "";
        // A null key throws NullPointerException from the string switch. Unknown keys fall back to
        // the default clause.
        switch (key) {
            case "NA": // 응용 프로그램 이름 오름차순
                sort = "APP_NAME asc";
                break;
            case "ND": // 응용 프로그램 이름 내림차순
                sort = "APP_NAME desc";
                break;
            case "IA": // 설치 날짜 오름차순
                sort = "INSTALLED_DATE asc";
                break;
            case "ID": // 설치 날짜 내림차순
                sort = "INSTALLED_DATE desc";
                break;
            case "UA": // 사용 날짜 오름차순
                sort = "USED_DATE asc";
                break;
            case "UD": // 사용 날짜 내림차순
                sort = "USED_DATE desc";
                break;
            case "SA": // 응용 프로그램 크기 오름차순
                sort = "APP_SIZE ASC";
                break;
            case "SD": // 응용 프로그램 크기 내림차순
                sort = "APP_SIZE DESC";
                break;
            default:
                sort = "application_name asc";
                break;
        }

        return sort;
    }

    public static String getApplicationLabel(PackageManager packageManager, ApplicationInfo appInfo) {
        String appName = null;
        try {
            // A missing label falls back to the package name. Any other exception leaves the
            // result null.
            appName = packageManager.getApplicationLabel(appInfo).toString();
        } catch (Resources.NotFoundException e) {
            appName = appInfo.packageName;
            Logger.e(LOG_TAG1, LOG_TAG2, "Application label not found for " + appInfo.packageName);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, Log.getStackTraceString(e));
        }

        return appName;
    }
}
