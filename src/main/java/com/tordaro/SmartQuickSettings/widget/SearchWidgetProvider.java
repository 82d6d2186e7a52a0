/*
 * Drives a search-bar widget that shows the query saved for each widget id in WidgetPrefs.
 * updateOne renders one instance and wires three kinds of tap. The bar opens MainActivity with the
 * all-settings extra, the search icon does the same and also asks for voice input, and the reset
 * icon broadcasts ACTION_CLEAR_QUERY back to this provider. onReceive clears the stored query and
 * re-renders that instance; on ACTION_REFRESH it re-renders one instance or all of them.
 */
package com.tordaro.SmartQuickSettings.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import com.tordaro.SmartQuickSettings.MainActivity;
import com.tordaro.SmartQuickSettings.R;

public class SearchWidgetProvider extends AppWidgetProvider {

    public static final String ACTION_REFRESH = "com.tordaro.SmartQuickSettings.widgets.ACTION_REFRESH";
    public static final String ACTION_CLEAR_QUERY = "com.tordaro.SmartQuickSettings.widgets.ACTION_CLEAR_QUERY";

    // main 쪽과 동일한 값 사용
    public static final String EXTRA_GO_TO_ALL_SETTINGS = "go_to_all_settings";
    public static final String EXTRA_LAUNCH_VOICE = "launch_voice";

    @Override
    public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
        for (int id : appWidgetIds) {
            updateOne(context, manager, id);
        }
    }

    private static void updateOne(Context ctx, AppWidgetManager mgr, int widgetId) {
        RemoteViews rv = new RemoteViews(ctx.getPackageName(), R.layout.appwidget_search);

        // 저장된 쿼리 표시
        String q = WidgetPrefs.getQuery(ctx, widgetId);
        // A null or empty stored query shows the placeholder string instead. getQuery returns ""
        // for a widget that has never been given a query.
        rv.setTextViewText(R.id.tvWidgetQuery, (q == null || q.isEmpty()) ? ctx.getString(R.string.text_set_search) : q);

// 루트 클릭: (모두 설정) 앱 실행
        Intent launchAll = new Intent(ctx, MainActivity.class);
        launchAll.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        launchAll.putExtra(EXTRA_GO_TO_ALL_SETTINGS, true);
        launchAll.putExtra(EXTRA_LAUNCH_VOICE, false);
        // ✅ 위젯별 고유 data Uri
        launchAll.setData(Uri.parse("smartq://open/" + widgetId + "?t=" + System.currentTimeMillis()));

        // Request codes are offset by role to keep one widget's three PendingIntents apart. Widget
        // 42 uses 42 here, 10042 for voice and 20042 for clear.
        PendingIntent piLaunchAll = PendingIntent.getActivity(
                ctx, widgetId, launchAll,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // The button, the query text and the surrounding layout all open the same screen.
        rv.setOnClickPendingIntent(R.id.buttonSearch, piLaunchAll);
        rv.setOnClickPendingIntent(R.id.tvWidgetQuery, piLaunchAll);
        rv.setOnClickPendingIntent(R.id.layoutSearch, piLaunchAll);

        // 아이콘 클릭: 앱을 열고 바로 음성 인식 시작
        Intent launchVoice = new Intent(ctx, MainActivity.class);
        launchVoice.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        launchVoice.putExtra(EXTRA_GO_TO_ALL_SETTINGS, true);
        launchVoice.putExtra(EXTRA_LAUNCH_VOICE, true);
        launchVoice.setData(Uri.parse("smartq://voice/" + widgetId + "?t=" + System.currentTimeMillis()));

        PendingIntent piVoice = PendingIntent.getActivity(
                ctx, widgetId + 10000, launchVoice,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        rv.setOnClickPendingIntent(R.id.ivSearch, piVoice);

        // X(초기화) 클릭: 쿼리 비우기 → 각 위젯별 쿼리 저장
        Intent clear = new Intent(ctx, SearchWidgetProvider.class);
        clear.setAction(ACTION_CLEAR_QUERY);
        clear.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
        // ✅ 위젯별 고유 data Uri
        clear.setData(Uri.parse("smartq://clear/" + widgetId + "?t=" + System.currentTimeMillis()));
        PendingIntent piClear = PendingIntent.getBroadcast(
                ctx, widgetId + 20000, clear,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        rv.setOnClickPendingIntent(R.id.ivReset, piClear);

        mgr.updateAppWidget(widgetId, rv);
    }

    @Override
    public void onReceive(Context ctx, Intent i) {
        super.onReceive(ctx, i);
        String action = i.getAction();

        if (ACTION_CLEAR_QUERY.equals(action)) {
            // A clear that carries no valid widget id is ignored. Otherwise the query is stored as
            // "", and the redraw brings back the placeholder text.
            int id = i.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            if (id != AppWidgetManager.INVALID_APPWIDGET_ID) {
                WidgetPrefs.setQuery(ctx, id, "");
                AppWidgetManager mgr = AppWidgetManager.getInstance(ctx);
                updateOne(ctx, mgr, id);
            }
            return;
        }

        if (ACTION_REFRESH.equals(action)) {
            int id = i.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            AppWidgetManager mgr = AppWidgetManager.getInstance(ctx);
            // When the intent has no widget id, every instance of this provider is redrawn.
            if (id != AppWidgetManager.INVALID_APPWIDGET_ID) {
                updateOne(ctx, mgr, id);
            } else {
                int[] ids = mgr.getAppWidgetIds(new ComponentName(ctx, SearchWidgetProvider.class));
                for (int w : ids) updateOne(ctx, mgr, w);
            }
        }
    }
}
