package com.tordaro.SmartQuickSettings.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.lang.ref.WeakReference;

/*
 * AdmobBannerManager
 * - AdMob 배너 로딩 책임 담당 클래스
 * - Fragment 또는 Activity 위치에 상관없이 사용 가능하도록 범용 구조
 *
 * 지원 방식
 *   AdmobBannerManager(Activity activity, FrameLayout container, String adUnitId)
 *   생성자 설명
 *   사용해야 하는 액티비티⭐️
 *   AdmobBannerManager(Fragment fragment, FrameLayout container, String adUnitId)
 *   생성자 설명
 *   사용해야 하는 프레그먼트⭐️
 * 인자 설명
 *   adContainerView: 배너가 실제 들어가는 FrameLayout
 *   adUnitId: AdMob 배너 ID
 *
 * 사용 예시
 *    // 프래그먼트 방식
 *    public class MyFragment extends Fragment {
 *        private AdmobBannerManager bannerManager;
 *        @Override
 *        public void onViewCreated(View view, Bundle savedInstanceState) {
 *            super.onViewCreated(view, savedInstanceState);
 *            FrameLayout adContainer = view.findViewById(R.id.adContainerView);
 *            bannerManager = new AdmobBannerManager(this, adContainer, ADMOB_BANNER_ID);
 *            bannerManager.showBannerIfAllowed();
 *        }
 *        @Override public void onResume() { super.onResume(); bannerManager.resume(); }
 *        @Override public void onPause() { super.onPause(); bannerManager.pause(); }
 *        @Override public void onDestroyView() {
 *            super.onDestroyView();
 *            bannerManager.destroy();
 *            bannerManager = null;
 *        }
 *        @Override public void onDestroy() {
 *            super.onDestroy();
 *            if (bannerManager != null) bannerManager.destroy(); // 한 번 더 안전 정리
 *        }
 *    }
 *    // 액티비티 방식
 *    public class MainActivity extends AppCompatActivity {
 *        AdmobBannerManager bannerManager;
 *        @Override
 *        protected void onCreate(@Nullable Bundle savedInstanceState) {
 *            super.onCreate(savedInstanceState);
 *            setContentView(R.layout.activity_main);
 *            FrameLayout adContainer = findViewById(R.id.adContainerView);
 *            bannerManager = new AdmobBannerManager(this, adContainer, ADMOB_AD_UNIT_ID);
 *            bannerManager.showBannerIfAllowed();
 *        }
 *        @Override
 *        protected void onResume() {
 *            super.onResume();
 *            bannerManager.resume();
 *        }
 *        @Override
 *        protected void onPause() {
 *            super.onPause();
 *            bannerManager.pause();
 *        }
 *        @Override
 *        protected void onDestroy() {
 *            super.onDestroy();
 *            bannerManager.destroy();
 *        }
 *    }
 *  참고
 *    - Fragment, Activity 둘 다 생명주기 대응 처리가 필요함
 *    - destroy()를 직접 호출해야 Ad 메모리 정리가 제대로 동작함
 */
public class AdmobBannerManager {
    // 호출 주체가 Activity 또는 Fragment, 보유하는 핵심 필드
    @Nullable private final WeakReference<Activity> activityRef; // 결제창 띄우고, UI 컨텍스트 작업, 광고 로드 등에 필요
    /**
     * Exactly one of activityRef and fragmentRef is non-null, depending on the constructor used.
     * The weak references let the host be collected while this manager is still held.
     */
    @Nullable private final WeakReference<Fragment> fragmentRef; // 결제창 띄우고, UI 컨텍스트 작업, 광고 로드 등에 필요

    private final FrameLayout adContainerView; // 광고 표시 대상이 부모 레이아웃, 필수
    private final String adUnitId; // 광고 ID 단위: 단위별 결과와 리포트 분리 관리 필요

    /**
     * Holds at most one AdView at a time. Each load destroys the previous one before creating the
     * next.
     */
    private AdView adView; //  광고 Ad1.현재 표시중 Ad2.로드 해제를 위한 재활용 필수
    /**
     * These counters are changed only by the ad listener and are read only for log output. They
     * are never reset, so they accumulate across reloads.
     */
    private int loadedCount = 0;  // 로드 횟수
    private int failedCount = 0;   // 액션 별 피드백
    private int impressionCount = 0; // 액션 별 피드백

    private static final String LOG_TAG1 = "AdmobBannerManager";
    private static final String LOG_TAG2 = "QuickSettings";

    /**
     *  adaptive 배너를 위해 AdSize 획득 - Activity 버전
     */
    private AdSize getAdaptiveAdSize(@NonNull Activity activity) {
        try {
            int adWidthPx;
            // The container's width is used when it has been measured. Before layout it is 0, so
            // the full display width is used instead.
            if (adContainerView != null && adContainerView.getWidth() > 0) {
                adWidthPx = adContainerView.getWidth();
            } else {
                DisplayMetrics metrics = new DisplayMetrics();
                // Activity.getDisplay() needs API 30 (R), so older versions go through
                // WindowManager. If no display is found, widthPixels stays 0.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    activity.getDisplay().getRealMetrics(metrics);
                } else {
                    WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                    if (windowManager != null && windowManager.getDefaultDisplay() != null) {
                        windowManager.getDefaultDisplay().getMetrics(metrics);
                    }
                }
                adWidthPx = metrics.widthPixels;
            }
            float density = adContainerView.getResources().getDisplayMetrics().density;
            // Pixels to dp, truncated: 1080 px at density 2.75 gives 392 dp.
            int adWidthDp = (int) (adWidthPx / density);
            adWidthDp = Math.max(0, adWidthDp);
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidthDp);

        } catch (Exception e) {
            // Any exception falls back to the fixed AdSize.BANNER instead of the adaptive size.
            Logger.w(LOG_TAG1, LOG_TAG2, "ads getAdaptiveAdSize(): Exception, using fallback banner size", e);
            return AdSize.BANNER;
        }
    }

    /** 실제 로드 수행 - 어떤 컨텍스트에서 내부 로직 시작 */
    private void loadBannerInternal(@NonNull Activity activity) {
        Logger.w(LOG_TAG1, LOG_TAG2, "ads loadBannerInternal()");
        try {
            // Creates and attaches views, so it must run on the UI thread. showBannerIfAllowed()
            // calls it from a posted runnable.
            if (adContainerView == null) {
                Logger.w(LOG_TAG1, LOG_TAG2, "ads loadBannerInternal(): adContainerView is null → abort");
                return;
            }

            // 기존 AdView가 있다면 정리 (리사이클/리프레시 방지용)
            if (adView != null) {
                // Destroying the old AdView before replacing it keeps repeated calls from leaving
                // an earlier banner alive.
                adView.destroy();
                adView = null;
            }

            // 배너용 AdView 생성
            adView = new AdView(adContainerView.getContext());
            adView.setAdUnitId(adUnitId);

            // 컨테이너에 붙이기
            adContainerView.removeAllViews();
            // Clearing the container first means it holds only the new AdView.
            adContainerView.addView(adView);

            // 적응형 사이즈(화면/컨테이너 폭에 맞춰 자동 계산)
            AdSize adSize = getAdaptiveAdSize(activity);
            // The size and unit id must both be set before loadAd() below.
            adView.setAdSize(adSize);

            AdRequest adRequest = new AdRequest.Builder().build();

            // 리스너 설정
            adView.setAdListener(new AdListener() {
                @Override public void onAdClicked() {
                    Logger.w(LOG_TAG1, LOG_TAG2, "ads onAdClicked(): 사용자가 광고를 클릭함"); }
                @Override public void onAdClosed() {
                    Logger.w(LOG_TAG1, LOG_TAG2, "ads onAdClosed(): 광고 오버레이(외부 창)가 닫힘"); }
                @Override public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                    failedCount++;
                    Logger.w(LOG_TAG1, LOG_TAG2, "ads onAdFailedToLoad(): " + " 광고 로드 에러 " + adError + " (" + failedCount + ")");
                }
                @Override public void onAdImpression() {
                    impressionCount++;
                    Logger.w(LOG_TAG1, LOG_TAG2, "ads onAdImpression(): " + "배너 광고가 실제로 화면에 노출됨" + " (" + impressionCount + ")");
                }
                @Override public void onAdLoaded() {
                    loadedCount++;
                    Logger.w(LOG_TAG1, LOG_TAG2, "ads onAdLoaded(): " + "배너 광고가 로드됨" + " (" + loadedCount + ")");
                }
                @Override public void onAdOpened() {
                    Logger.w(LOG_TAG1, LOG_TAG2, "ads onAdOpened(): 배너 클릭후 광고가 화면에 표시"); }
            });

            // 광고 로드 시작
            adView.loadAd(adRequest);

        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "ads loadBannerInternal() - Exception", e);
        }
    }

    /**  배너를 여기서 보여줌: Activity 상에 있는 배너를 보여줌 */
    public void showBannerIfAllowed() {
        Logger.w(LOG_TAG1, LOG_TAG2, "ads showBannerIfAllowed()");

        if (adContainerView == null) {
            Logger.w(LOG_TAG1, LOG_TAG2, "ads showBannerIfAllowed(): adContainerView is null → 스킵");
            return;
        }

        // Runs later on the UI thread, usually after the container has been measured, so its width
        // can be used. The host is looked up at that point because it may already be gone.
        adContainerView.post(() -> {
            Activity host = resolveActivity();                  // 항상 Activity만 사용
            if (host == null) {                                  // Activity가 없으면 동작 안 함
                Logger.w(LOG_TAG1, LOG_TAG2, "ads showBannerIfAllowed(): host Activity null → 스킵");
                return;
            }
            try {
                // ✅ “항상 Activity만 사용” 버전의 판매/결제 가드 체킹용
                boolean skipAd = isAdFreePurchased();
                if (skipAd) {
                    Logger.w(LOG_TAG1, LOG_TAG2, "ads showBannerIfAllowed(): 결제됨 → GONE");
                    adContainerView.setVisibility(View.GONE);   // 결제 상태면 배너 미노출
                    return;
                }

                // 일반 모드: 배너 영역 노출
                Logger.w(LOG_TAG1, LOG_TAG2, "ads showBannerIfAllowed(): 결제안됨 → 로드");
                adContainerView.setVisibility(View.VISIBLE);     // 컨테이너 가시화
                loadBannerInternal(host);                        // 실제 광고 로드

            } catch (Exception e) {
                Logger.w(LOG_TAG1, LOG_TAG2, "ads showBannerIfAllowed(): Exception occurred", e);
                // 예외 시에도 fail-open: 광고를 띄우고 싶으면 그대로 진행
                adContainerView.setVisibility(View.VISIBLE);
                loadBannerInternal(host);
            }
        });
    }

    /** 배너를 일시정지 */
    public void pause() {
        Logger.w(LOG_TAG1, LOG_TAG2, "ads pause()");
        // Does nothing until a banner has been created, or after destroy().
        if (adView != null) {
            try { adView.pause(); } catch (Exception e) { Logger.w(LOG_TAG1, LOG_TAG2, "ads pause(): Exception", e); }
        }
    }

    /** 배너를 재개 */
    public void resume() {
        Logger.w(LOG_TAG1, LOG_TAG2, "ads resume()");
        if (adView != null) {
            try { adView.resume(); } catch (Exception e) { Logger.w(LOG_TAG1, LOG_TAG2, "ads resume(): Exception", e); }
        }
    }

    /**  배너 해제(반드시 호출 필수): Fragment/Activity 종료 전 정리 - GC minor 관리 */
    public void destroy() {
        Logger.w(LOG_TAG1, LOG_TAG2, "ads destroy()");
        // adView is cleared, so a second destroy() does nothing, as when both onDestroyView and
        // onDestroy call it. A later showBannerIfAllowed() builds a new AdView.
        if (adView != null) {
            try {
                adView.destroy();
                adView = null;
            } catch (Exception e) {
                Logger.w(LOG_TAG1, LOG_TAG2, "ads destroy(): Exception", e);
            }
        }
    }

    /*
     * 판매금지 체킹용
     * - 결제되면 isAdFreePurchased() true 반환 예정.
     * - 현재는 항상 false 를 반환함.
     */
    public boolean isAdFreePurchased() {
        Logger.w(LOG_TAG1, LOG_TAG2, "ads isAdFreePurchased()");
        return false;
    }
    // =============================================
    // 기본 리졸버는 항상 Activity

    /** Activity가 있으면 Activity 반환 */
    @Nullable private Activity resolveActivity() {
        // The Activity reference is tried first. A Fragment is used only while added, because its
        // activity is unavailable otherwise.
        Activity a = (activityRef != null) ? activityRef.get() : null;
        if (isAlive(a)) return a;
        Fragment f = (fragmentRef != null) ? fragmentRef.get() : null;
        if (f != null && f.isAdded()) {
            a = f.getActivity();
            if (isAlive(a)) return a;
        }
        return null;
    }

    /** 애플리케이션 Context 반환 (Activity 또는 Fragment 기준) */
    @Nullable private Context resolveAppContext() {
        Activity a = (activityRef != null) ? activityRef.get() : null;
        if (isAlive(a)) return a.getApplicationContext();
        Fragment f = (fragmentRef != null) ? fragmentRef.get() : null;
        if (f != null && f.isAdded()) {
            try {
                Context ctx = f.getContext();
                if (ctx != null) return ctx.getApplicationContext();
            } catch (Exception e) {
                Logger.w(LOG_TAG1, LOG_TAG2, "ads resolveAppContext(): Fragment context access failed", e);
            }
        }
        return null;
    }

    /** Activity가 종료 중이거나 파괴되지 않았는지 확인 */
    private static boolean isAlive(@Nullable Activity a) {
        // A finishing or destroyed Activity counts as gone, so no banner is loaded into it.
        if (a == null || a.isFinishing()) return false;
        if (a.isDestroyed()) return false;
        return true;
    }

    // 생성자
    /** 1) Fragment 버전(I/f) */
    public AdmobBannerManager(@NonNull Fragment fragment, @NonNull FrameLayout adContainerView, @NonNull String adUnitId) {
        this.fragmentRef = new WeakReference<>(fragment);
        this.activityRef = null;
        this.adContainerView = adContainerView;
        this.adUnitId = adUnitId;
        Logger.w(LOG_TAG1, LOG_TAG2, "ads BannerAdManager() 생성 (Fragment: " + fragment.getClass().getSimpleName() + ")");
    }

    /** 2) Activity 버전(I/f) */
    public AdmobBannerManager(@NonNull Activity activity, @NonNull FrameLayout adContainerView, @NonNull String adUnitId) {
        this.fragmentRef = null;
        this.activityRef = new WeakReference<>(activity);
        this.adContainerView = adContainerView;
        this.adUnitId = adUnitId;
        Logger.w(LOG_TAG1, LOG_TAG2, "ads BannerAdManager() 생성 (Activity: " + activity.getClass().getSimpleName() + ")");
    }
}
