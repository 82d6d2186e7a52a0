/*
 * Reacts to package broadcasts by stripping the scheme prefix from the intent data to get the
 * package name. When an app is removed for good rather than replaced, it deletes that package's
 * rows from tb_app_list through the shared DbManager. Added and replaced events are only logged,
 * and any other action raises ApplicationsException. Every exception, including missing data, is
 * caught and logged here.
 */
package com.tordaro.SmartQuickSettings.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tordaro.SmartQuickSettings.classes.ApplicationsException;
import com.tordaro.SmartQuickSettings.db.DbManager;
import com.tordaro.SmartQuickSettings.util.Logger;

import java.util.Objects;

public class ExternalAppsReceiver extends BroadcastReceiver {

    private static final String LOG_TAG1 = "ExternalAppsReceiver";
    private static final  String LOG_TAG2 = "QuickSettings";

    @Override
    public void onReceive(Context context, Intent intent) {

        Logger.d(LOG_TAG1,LOG_TAG2,"onReceive() - action : " + intent.getAction());

        try {
            /**
             * 어플이 설치되거나 삭제될 때 어플의 패키지명 앞에 "package:" 가 붙여져서 온다.
             * 따라서 substring 으로 떼어준다.
             */
            String packageName = Objects.requireNonNull(intent.getDataString()).substring(8);

            DbManager dbManager = DbManager.getInstance(context);

            if (Objects.equals(intent.getAction(), Intent.ACTION_PACKAGE_ADDED)) {
                Logger.d(LOG_TAG1,LOG_TAG2,"===================================================================");

            } else if (Objects.equals(intent.getAction(), Intent.ACTION_PACKAGE_REMOVED)) {
                Logger.d(LOG_TAG1,LOG_TAG2,"===================================================================");

                /**
                 * 어플이 삭제된 경우 어플의 패키지명으로
                 * TB_APP_LIST 테이블에 저장된 데이터를 삭제한다.
                 */
                if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) { // TB_APP_LIST
                    String sqlWhere = " PACKAGE_NAME = '" + packageName + "' ";
                    // The returned flag only selects which log line is written; nothing else
                    // depends on it.
                    boolean isDeleted = dbManager.deleteRow(LOG_TAG1, "tb_app_list", sqlWhere);
                    Logger.d(LOG_TAG1,LOG_TAG2, "delete TB_APP_LIST : " + "tb_app_list" + " - " + sqlWhere);
                    if (isDeleted) {
                        Logger.d(LOG_TAG1,LOG_TAG2,"ACTION_PACKAGE_REMOVED success : " + packageName + " >> " + isDeleted);
                    } else {
                        Logger.d(LOG_TAG1,LOG_TAG2,"ACTION_PACKAGE_REMOVED failed : " + packageName + " >> " + isDeleted);
                    }
                }

            } else if (Objects.equals(intent.getAction(), Intent.ACTION_PACKAGE_REPLACED)) {
                Logger.d(LOG_TAG1, LOG_TAG2, "===================================================================");

            } else {
                // Thrown to reach the shared catch below, which logs the unexpected action with
                // its stack trace.
                throw new ApplicationsException("Incorrect parameter action: " + intent.getAction());
            }

        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, Log.getStackTraceString(e));
        }

    }

}
