/*
 * Builds and refreshes a home-screen widget that shows a list fed by FavoritesWidgetService, along
 * with a refresh button, a link icon and a root tap that opens MainActivity. buildViews assembles
 * the RemoteViews for one widget id, and onUpdate and forceRefresh push those views to each
 * instance and tell the host that the list data changed. A tap on the refresh button comes back to
 * onReceive as ACTION_REFRESH. On a worker thread, that handler rebuilds every instance and then
 * briefly swaps the button icon to show progress.
 */
package com.tordaro.SmartQuickSettings.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.SystemClock;
import android.widget.RemoteViews;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.tordaro.SmartQuickSettings.MainActivity;
import com.tordaro.SmartQuickSettings.R;
import com.tordaro.SmartQuickSettings.util.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 홈 위젯: 우측 갱신 버튼, 가운데 ListView.
 * - appWidgetId 기반으로 고유 data를 걸어 RemoteViewsService 재생성
 * - forceRefresh에서 notifyAppWidgetViewDataChanged 포함
 */
public class FavoritesWidgetProvider extends AppWidgetProvider {
    /* **************************************
     *
     * Log Variable
     *
     * **************************************
     */
    private static final String LOG_TAG1 = "FavoritesWidgetProvider"; // 로그 태그
    private static final String LOG_TAG2 = "QuickSettings"; // 로그 태그

    // 새로고침 전용 액션
    private static final String ACTION_REFRESH = "com.tordaro.SmartQuickSettings.ACTION_WIDGET_REFRESH";

    // data를 붙여 새 RemoteViewsFactory를 강제로 생성
    private static RemoteViews buildViews(Context ctx, int appWidgetId, boolean forceNewData) {
        RemoteViews rv = new RemoteViews(ctx.getPackageName(), R.layout.widget_favorites);

        IconCompat icRefresh = IconCompat.createWithResource(ctx, R.drawable.set_refresh_48px);
        icRefresh.setTint(Color.WHITE);
        rv.setImageViewIcon(R.id.widget_refresh_button, icRefresh.toIcon(ctx));

        IconCompat icLink = IconCompat.createWithResource(ctx, R.drawable.set_link_48px);
        icLink.setTint(Color.WHITE);
        rv.setImageViewIcon(R.id.widget_app_link, icLink.toIcon(ctx));

        Intent intent = new Intent(ctx, FavoritesWidgetService.class);
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);

        // Intent equality ignores extras, so the widget id extra alone would not tell two adapters
        // apart. Serialising the whole intent into its data Uri puts the id into the part that is
        // compared.
        Uri data = Uri.parse(intent.toUri(Intent.URI_INTENT_SCHEME));
        // The nonce is the elapsed-realtime clock in milliseconds, for example ?nonce=5234100.
        // Each rebuild therefore yields a different Uri, even for the same widget id.
        if (forceNewData) {
            data = data.buildUpon()
                    .appendQueryParameter("nonce", String.valueOf(SystemClock.elapsedRealtime()))
                    .build();
        }
        intent.setData(data);

        // ListView에 RemoteViewsService 바인딩
        rv.setRemoteAdapter(R.id.widget_listview, intent);

        // 아이템 클릭: Template + FillIn
        Intent clickTemplate = new Intent(ctx, FavoritesWidgetItemClickReceiver.class);

        // A single template, with request code 0, is shared by every widget. FLAG_MUTABLE is
        // required because each list item's fill-in intent is merged into this template at click
        // time.
        PendingIntent tpl = PendingIntent.getBroadcast(
                ctx,
                0,
                clickTemplate,
                PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
        );

        rv.setPendingIntentTemplate(R.id.widget_listview, tpl);

        // 비었을 때
        rv.setEmptyView(R.id.widget_listview, R.id.widget_empty);

        // 루트 클릭 -> 앱 열기
        PendingIntent openApp = PendingIntent.getActivity(
                ctx,
                1001,
                new Intent(ctx, MainActivity.class)
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        // Every instance shares this one app-open PendingIntent, because the intent and request
        // code 1001 are the same for each of them.
        rv.setOnClickPendingIntent(R.id.widget_root, openApp);

        // 새로고침 버튼 클릭 -> 본 Provider로 브로드캐스트
        Intent refreshIntent = new Intent(ctx, FavoritesWidgetProvider.class)
                .setAction(ACTION_REFRESH)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // The data Uri embeds the widget id, so each instance's refresh intent stays distinct.
        // Together with the per-widget request code, this stops FLAG_UPDATE_CURRENT from
        // overwriting another widget's extras.
        refreshIntent.setData(Uri.parse(refreshIntent.toUri(Intent.URI_INTENT_SCHEME)));

        PendingIntent refreshPI = PendingIntent.getBroadcast(
                ctx,
                appWidgetId, // 위젯별 고유
                refreshIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        rv.setOnClickPendingIntent(R.id.widget_refresh_button, refreshPI);

        return rv;
    }

    // 외부에서 강제 새로고침하고 싶을 때 사용
    public static void forceRefresh(Context ctx) {
        Logger.d(LOG_TAG1, LOG_TAG2, "forceRefresh()");

        AppWidgetManager mgr = AppWidgetManager.getInstance(ctx);
        ComponentName cn = new ComponentName(ctx, FavoritesWidgetProvider.class);
        // Returns at once when no instance is placed. Otherwise it rebuilds each instance with a
        // fresh nonce.
        int[] ids = mgr.getAppWidgetIds(cn);
        if (ids == null || ids.length == 0) return;
        for (int id : ids) {
            // First marks the list data stale, then installs views whose new adapter Uri makes the
            // host bind a fresh source.
            mgr.notifyAppWidgetViewDataChanged(id, R.id.widget_listview); // ★ 캐시 무효화
            RemoteViews rv = buildViews(ctx, id, true); // 새 서비스/데이터 보장
            mgr.updateAppWidget(id, rv);
        }
    }

    // 리소스를 지정 색으로 틴트한 Bitmap 생성
    private static Bitmap tintBitmap(Context ctx, @DrawableRes int resId, @ColorInt int color, int alphaPct) {

        // Returns null when the resource can't be loaded. mutate() gives this drawable its own
        // state, so the tint and alpha don't carry over to other users of the same resource.
        Drawable d = AppCompatResources.getDrawable(ctx, resId);
        if (d == null) return null;

        Drawable mutable = d.mutate();

        DrawableCompat.setTint(mutable, color);
        mutable.setAlpha(alphaPct);             // 0~255

        int w = mutable.getIntrinsicWidth();
        int h = mutable.getIntrinsicHeight();
        // A drawable with no intrinsic size, such as a plain color drawable that reports -1, falls
        // back to a 24dp square. At density 2.75 that is round(66.0) = 66 px.
        if (w <= 0 || h <= 0) {
            float density = ctx.getResources().getDisplayMetrics().density;
            int size = Math.round(24 * density); // 24dp
            w = h = size;
        }

        Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bm);
        mutable.setBounds(0, 0, w, h);
        mutable.draw(c);
        return bm;
    }

    @Override
    public void onReceive(Context ctx, Intent i) {
        super.onReceive(ctx, i);

        if (ACTION_REFRESH.equals(i.getAction())) {
            // 리시버 생명주기 연장 + 스레드 분기 (ANR 방지)
            final BroadcastReceiver.PendingResult pr = goAsync();
            final ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> {
                // The widget id extra on this intent is not read, so one tap refreshes every
                // instance.
                try {
                    // 1) 기존 강제 새로고침(데이터 교체)
                    forceRefresh(ctx);

                    // 2) 헤더 아이콘을 로딩 아이콘으로 잠깐 교체
                    AppWidgetManager mgr = AppWidgetManager.getInstance(ctx);
                    int[] ids = mgr.getAppWidgetIds(new ComponentName(ctx, FavoritesWidgetProvider.class));
                    RemoteViews loading = new RemoteViews(ctx.getPackageName(), R.layout.widget_favorites);
                    loading.setImageViewResource(R.id.widget_refresh_button, R.drawable.set_autorenew_48px); // 로딩 아이콘
                    // partiallyUpdateAppWidget merges only the icon change into the current views.
                    // The adapter and click targets just set by forceRefresh stay in place,
                    // whereas a full update with this bare layout would drop them.
                    mgr.partiallyUpdateAppWidget(ids, loading);

                    // 3) 애니메이션 체감용으로 살짝 대기
                    SystemClock.sleep(800);

                    // 4) 원래 아이콘(set_refresh_48px)으로 복원
                    RemoteViews refresh = new RemoteViews(ctx.getPackageName(), R.layout.widget_favorites);
                    refresh.setImageViewResource(R.id.widget_refresh_button, R.drawable.set_refresh_48px);
                    mgr.partiallyUpdateAppWidget(ids, refresh);
                } finally {
                    pr.finish();
                }
            });
            // shutdown lets the queued task run to completion and then ends the thread. It does
            // not block this method.
            executor.shutdown();
        }
    }

    @Override
    public void onUpdate(Context ctx, AppWidgetManager mgr, int[] appWidgetIds) {
        for (int id : appWidgetIds) {
            Logger.d(LOG_TAG1, LOG_TAG2, "onUpdate() - appWidgetId:" + id);

            RemoteViews rv = buildViews(ctx, id, true); // ← ★ 항상 새 data Uri로 서비스 재생성
            mgr.updateAppWidget(id, rv);
            // Unlike forceRefresh, this path installs the new views first and only then marks the
            // list data changed.
            mgr.notifyAppWidgetViewDataChanged(id, R.id.widget_listview);
        }
    }
}
