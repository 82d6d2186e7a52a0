/*
 * Supplies the list widget's adapter. For each adapter intent the host binds, it creates a
 * FavoritesRemoteViewsFactory with the application context and that intent, which carries the
 * widget id extra and the Uri built in FavoritesWidgetProvider.buildViews.
 */
package com.tordaro.SmartQuickSettings.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

import com.tordaro.SmartQuickSettings.util.Logger;

public class FavoritesWidgetService extends RemoteViewsService {
    /* **************************************
     *
     * Log Variable
     *
     * **************************************
     */
    private static final String LOG_TAG1 = "FavoritesWidgetService"; // 로그 태그
    private static final String LOG_TAG2 = "QuickSettings"; // 로그 태그

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onGetViewFactory() - intent : "+ intent);
        return new FavoritesRemoteViewsFactory(
                getApplicationContext(),
                intent
        );
    }
}
