/*
 * Reacts to package added, removed and replaced broadcasts by taking the package name from the
 * intent's data string. Only on removal does it delete that package's rows from tb_app_list
 * through the shared DbManager instance; added and replaced events are only logged. Any other
 * action throws ApplicationsException, which is caught and logged with its stack trace like every
 * other failure here, so errors end in the log rather than escaping onReceive.
 */
package com.tordaro.SmartQuickSettings.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tordaro.SmartQuickSettings.classes.ApplicationsException;
import com.tordaro.SmartQuickSettings.db.DbManager;
import com.tordaro.SmartQuickSettings.utils.Logger;

import java.util.Objects;

public class ExternalAppsReceiver extends BroadcastReceiver {
    private static final String LOG_TAG1 = "ExternalAppsReceiver";
    private static final String LOG_TAG2 = "QuickSettings";

    /**
     * Set on each broadcast and used only to obtain the DbManager instance.
     */
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onReceive() - action : " + intent.getAction());

        mContext = context;
        try {
            // When the install or uninstall ends, we retrieve the package name.
            String packageName = null;
            // The data string looks like "package:com.example.app", and cutting the 8-character
            // "package:" prefix leaves "com.example.app".
            packageName = intent.getDataString();
            // A broadcast without data throws here, and the catch below logs it before any
            // database work.
            Objects.requireNonNull(packageName);
            // strip the "package:" prefix
            packageName = packageName.substring(8);

            //Quick Settings DB 인스턴스 가져오기
            DbManager dbInstance = DbManager.getInstance(mContext);

            if (Objects.equals(intent.getAction(), Intent.ACTION_PACKAGE_ADDED)) {
                Logger.d(LOG_TAG1, LOG_TAG2, "===================================================================");
            } else if (Objects.equals(intent.getAction(), Intent.ACTION_PACKAGE_REMOVED)) {
                Logger.d(LOG_TAG1, LOG_TAG2, "===================================================================");

                String whereClause = " PACKAGE_NAME = '" + packageName + "' ";
                // The receiver's own log tag is passed as the first argument. The boolean result
                // only chooses between the success and failure log lines below.
                boolean check = dbInstance.deleteRow(LOG_TAG1, "tb_app_list", whereClause);
                Logger.d(LOG_TAG1, LOG_TAG2, "delete TB_APP_LIST : " + "tb_app_list" + " - " + whereClause);

                if (check) {
                    Logger.d(LOG_TAG1, LOG_TAG2, "ACTION_PACKAGE_REMOVED success : " + packageName + " >> " + check);
                } else {
                    Logger.d(LOG_TAG1, LOG_TAG2, "ACTION_PACKAGE_REMOVED failed : " + packageName + " >> " + check);
                }
            } else if (Objects.equals(intent.getAction(), Intent.ACTION_PACKAGE_REPLACED)) {
                Logger.d(LOG_TAG1, LOG_TAG2, "===================================================================");
            } else {
                throw new ApplicationsException("Incorrect parameter action: " + intent.getAction());
            }

        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, Log.getStackTraceString(e));
        }
    }
}
