/*
 * Loads and shows one AdMob interstitial for an activity held only weakly, and logs how the
 * mediation adapters answered each request. loadAd and showAdIfAvailable each pass three gates
 * first: the ad-free flag must be off, the activity must still be alive, and the consent manager
 * must allow ad requests. A successful load stores the ad in mInterstitialAd and attaches a
 * full-screen callback to it. When that ad is dismissed or fails to show, the callback clears the
 * field and calls loadAd again, so each loaded ad is shown at most once. Calling
 * setAdFreePurchased(true) drops any held ad and stops later loads and shows.
 */
package com.tordaro.SmartQuickSettings.util;

import android.app.Activity;
import android.os.Build;
import android.os.SystemClock;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

public class AdmobInterstitialManager {

    private static final String LOG_TAG1 = "AdmobInterstitialManager";
    private static final String LOG_TAG2 = "QuickSettings";

    /**
     * resolveActivity reads this reference on every load and show, so a finished or collected
     * activity makes those calls return without doing anything.
     */
    private final WeakReference<Activity> activityRef; // 광고 로드/표시에 액티비티 필요
    private final String adUnitId;
    /**
     * Null means no ad is ready. The load, dismiss, failure, clear and ad-free paths all write
     * this field, and isAdLoaded reads it.
     */
    private InterstitialAd mInterstitialAd;
    /**
     * Starts false, so ads load and show until setAdFreePurchased(true) is called. Every entry
     * point and the load-success callback check it again.
     */
    private boolean isAdFreePurchased = false;

    // 전면 광고 소요시간 측정
    private long loadStartTime = 0;

    // 생성자
    public AdmobInterstitialManager(@NonNull Activity activity, @NonNull String adUnitId) {
        // WeakReference로 Activity 보관 (메모리 누수 방지)
        this.activityRef = new WeakReference<>(activity);
        this.adUnitId = adUnitId;
        Logger.w(LOG_TAG1, LOG_TAG2, "ads AdmobInterstitialManager() 생성: " + activity.getClass().getSimpleName());
    }

    /**
     * 어댑터 클래스명으로 네트워크 식별
     *
     * 매칭 우선순위 (구체적 → 일반적):
     *   Meta     : Meta / Facebook / FAN
     *   Pangle   : Pangle / Bytedance / TikTok
     *   Mintegral: Mintegral / MTG
     *   AppLovin
     *   InMobi
     *   UnityAds : Unity
     *   Vungle   : Vungle / Liftoff
     *   AdMob    : AdMob / Google
     */
    private String identifyNetwork(String sourceName) {
        // A null or empty adapter class name gives "Unknown" rather than failing on the lowercase
        // call below.
        if (sourceName == null || sourceName.isEmpty()) return "Unknown";
        // Lowercasing with Locale.ROOT keeps the substring tests independent of the device locale.
        // The checks run in order and the first match wins, so
        // "com.google.ads.mediation.applovin.AppLovinMediationAdapter" returns "AppLovin" before
        // the "google" test is reached. With no match, the text after the last dot is returned:
        // "com.example.FooAdapter" gives "FooAdapter", and a name with no dot is returned whole,
        // since lastIndexOf gives -1.
        String s = sourceName.toLowerCase(java.util.Locale.ROOT);

        // Meta
        if (s.contains("facebook") || s.contains("fan") || s.contains("meta")) return "Meta";

        // Pangle
        if (s.contains("pangle") || s.contains("bytedance") || s.contains("tiktok")) return "Pangle";

        // Mintegral
        if (s.contains("mintegral") || s.contains("mtg")) return "Mintegral";

        // AppLovin
        if (s.contains("applovin")) return "AppLovin";

        // InMobi
        if (s.contains("inmobi")) return "InMobi";

        // UnityAds
        if (s.contains("unity")) return "UnityAds";

        // Vungle
        if (s.contains("vungle") || s.contains("liftoff")) return "Vungle";

        // AdMob
        if (s.contains("admob") || s.contains("google")) return "AdMob";

        // 파악 불가 — 원본 이름 짧게 표시
        return sourceName.substring(sourceName.lastIndexOf('.') + 1);
    }

    /**
     * 미디에이션 워터폴 - 어댑터별 성공/실패 전체 출력
     *
     * ResponseInfo.getAdapterResponses() = 이번 요청에서 참여한 어댑터 목록
     */
    private void logMediationWaterfall(@Nullable ResponseInfo responseInfo) {
        if (responseInfo == null) return;

        List<AdapterResponseInfo> responses = responseInfo.getAdapterResponses();
        // With no adapter responses, not even the header line is logged.
        if (responses == null || responses.isEmpty()) return;

        Logger.d(LOG_TAG1, LOG_TAG2, "ads --- 미디에이션 워터폴 ---");
        // Entries are numbered from 1 in the log, so index 0 prints as "[1]".
        for (int i = 0; i < responses.size(); i++) {
            AdapterResponseInfo r = responses.get(i);
            String network = identifyNetwork(r.getAdapterClassName());
            long ms = r.getLatencyMillis();
            AdError err = r.getAdError();

            // An adapter with no AdError is logged as a success, even when a different adapter
            // supplied the ad.
            if (err != null) {
                // 해당 네트워크에서 실패
                Logger.d(LOG_TAG1, LOG_TAG2, String.format(Locale.ROOT, "ads   [%d] %s | 지연: %dms | 실패: %d",
						i + 1, network, ms, err.getCode()));
            } else {
                // 해당 네트워크에서 에러 없음
                Logger.d(LOG_TAG1, LOG_TAG2, String.format(Locale.ROOT, "ads   [%d] %s | 지연: %dms | 성공",
						i + 1, network, ms));
            }
        }
    }

    /**
     * WeakReference에서 유효한 Activity를 꺼냄
     * - null 또는 finishing/destroyed 상태면 null 반환
     */
    @Nullable
    private Activity resolveActivity() {
        Activity activity = activityRef.get();
        // A finishing activity counts as unusable as well as a destroyed one, so an ad is never
        // loaded for, or shown over, a closing screen.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }
        return activity;
    }

    // 광고 콜백 설정
    // FullScreenContentCallback : 광고 표시, 실패, 닫힘 이벤트 처리
    private void setFullScreenContentCallback() {
        // Does nothing when no ad is held. It is only called from onAdLoaded, right after the
        // field is set.
        if (mInterstitialAd == null) return;

        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {

            // 광고 닫힘 --- 광고 객체 초기화 후 다음 광고 로드
            @Override
            public void onAdDismissedFullScreenContent() {
                // Clearing before loadAd makes isAdLoaded false while the reload runs. loadAd can
                // return early (ad-free, no activity, no consent), and then no ad stays held.
                mInterstitialAd = null;
                Logger.w(LOG_TAG1, LOG_TAG2, "ads onAdDismissedFullScreenContent() : Ad dismissed");
                loadAd();
            }

            // 광고 표시 실패 --- 광고 객체 초기화 후 다시 로드
            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                // Same reset as on dismissal, so a broken ad is never offered to show again.
                mInterstitialAd = null;
                Logger.w(LOG_TAG1, LOG_TAG2, "ads onAdFailedToShowFullScreenContent() : " + adError.getMessage());
                loadAd();
            }

            // 광고 표시 성공
            // 표시 시점에 로드된 어댑터 정보 재확인
            @Override
            public void onAdShowedFullScreenContent() {
                Logger.w(LOG_TAG1, LOG_TAG2, "ads ========================================");
                Logger.w(LOG_TAG1, LOG_TAG2, "ads [노출] 전면 광고 표시됨");
                // The field may have been cleared by clearAd or setAdFreePurchased after show was
                // called, so it is checked again before reading the response info.
                if (mInterstitialAd != null) {
                    ResponseInfo info = mInterstitialAd.getResponseInfo();
                    if (info != null) {
                        AdapterResponseInfo loadedAdapter = info.getLoadedAdapterResponseInfo();
                        if (loadedAdapter != null) {
                            Logger.w(LOG_TAG1, LOG_TAG2, "ads   네트워크: " + identifyNetwork(loadedAdapter.getAdapterClassName()));
                            Logger.w(LOG_TAG1, LOG_TAG2, "ads   광고소스: " + loadedAdapter.getAdSourceName());
                        }
                    }
                }
                Logger.w(LOG_TAG1, LOG_TAG2, "ads ========================================");
            }
        });
    }

    /**
     * 광고 객체 강제 해제
     */
    public void clearAd() {
        Logger.w(LOG_TAG1, LOG_TAG2, "ads clearAd() : 강제 광고 객체 해제");
        // Only drops the reference. A load still in progress can set the field again when its
        // onAdLoaded runs, unless ad-free is set by then.
        mInterstitialAd = null;
    }

    // 광고 제거 결제 여부
    public boolean isAdFreePurchased() {
        return isAdFreePurchased;
    }

    // 광고 로드 여부
    public boolean isAdLoaded() {
        Logger.w(LOG_TAG1, LOG_TAG2, "ads isAdLoaded()");
        // True only between a successful load and the next dismissal, failure to show, clear, or
        // ad-free change.
        return mInterstitialAd != null;
    }

    // 광고 로드
    public void loadAd() {
        if (isAdFreePurchased) {
            Logger.w(LOG_TAG1, LOG_TAG2, "광고 제거 상태이므로 loadAd() 생략/해제");
            // Clearing here as well ensures that no ad loaded earlier can survive an ad-free
            // state.
            mInterstitialAd = null;
            return;
        }

        Activity activity = resolveActivity();
        if (activity == null) {
            Logger.w(LOG_TAG1, LOG_TAG2, "ads loadAd() Activity 참조 없음 → 생략");
            return;
        }

        // UMP 동의 여부 사전 확인
        // 동의 미완료 시 광고 로드 차단
        if (!GoogleMobileAdsConsentManager.getInstance(activity).canRequestAds()) {
            Logger.w(LOG_TAG1, LOG_TAG2, "ads loadAd() UMP 동의 미완료 → 광고 로드 생략");
            return;
        }

        // Reached only after all three gates pass, so this log line marks a real request.
        Logger.w(LOG_TAG1, LOG_TAG2, "ads loadAd()");

        // 로드 시작 시각 기록
        loadStartTime = SystemClock.elapsedRealtime();

        // Builds a plain request with no extras or targeting.
        AdRequest adRequest = new AdRequest.Builder().build();

        // The load is asynchronous, and both callbacks below run later. loadStartTime is a single
        // field, so if loadAd is called again first, the earlier callback measures from the newer
        // start time.
        InterstitialAd.load(activity, adUnitId, adRequest, new InterstitialAdLoadCallback() {

            // 광고 로드 실패 --- 미디에이션 어댑터별 실패 원인 전체 출력
            // ─────────────────────────────────────────────────────────────────
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // A failed load leaves no usable ad, even if one was held before this request.
                mInterstitialAd = null;
                // 소요시간 계산
                long elapsedMs = SystemClock.elapsedRealtime() - loadStartTime;
                Logger.e(LOG_TAG1, LOG_TAG2, "ads ========================================");
                Logger.e(LOG_TAG1, LOG_TAG2, "ads [로드 실패] 전면 광고");
                Logger.e(LOG_TAG1, LOG_TAG2, "ads   에러코드: " + loadAdError.getCode());
                Logger.e(LOG_TAG1, LOG_TAG2, "ads   에러메시지: " + loadAdError.getMessage());
                Logger.e(LOG_TAG1, LOG_TAG2, "ads   에러도메인: " + loadAdError.getDomain());
                Logger.e(LOG_TAG1, LOG_TAG2, "ads   소요시간: " + elapsedMs + "ms");

                // 실패 시에도 어댑터별 결과 출력
                ResponseInfo responseInfo = loadAdError.getResponseInfo();
                if (responseInfo != null) {
                    Logger.e(LOG_TAG1, LOG_TAG2, "ads --- 어댑터별 응답 ---");
                    List<AdapterResponseInfo> responses = responseInfo.getAdapterResponses();
                    // A null adapter list skips the per-adapter lines, but the header above has
                    // already been logged.
                    if (responses != null) {
                        for (int i = 0; i < responses.size(); i++) {
                            AdapterResponseInfo r = responses.get(i);
                            String network = identifyNetwork(r.getAdapterClassName());
                            AdError err = r.getAdError();
                            if (err != null) {
                                // 실패 원인 전체 출력
                                Logger.e(LOG_TAG1, LOG_TAG2, String.format(Locale.ROOT, "ads   [%d] %s | 에러: %d - %s",
										i + 1,
										network,
										err.getCode(),
										err.getMessage()));
                            } else {
                                // An adapter with no error in a failed load is logged at debug
                                // level as still waiting, not as a success.
                                Logger.d(LOG_TAG1, LOG_TAG2, String.format(Locale.ROOT, "ads   [%d] %s | 응답 대기중",
										i + 1,
										network));
                            }
                        }
                    }
                }
                Logger.e(LOG_TAG1, LOG_TAG2, "ads ========================================");
            }

            // ─────────────────────────────────────────────────────────────────
            // 광고 로드 성공
            // ─────────────────────────────────────────────────────────────────
            @Override
            public void onAdLoaded(@NonNull InterstitialAd ad) {
                // Covers a purchase made while the request was in flight. The new ad is thrown
                // away instead of being stored.
                if (isAdFreePurchased) {
                    mInterstitialAd = null;
                    Logger.w(LOG_TAG1, LOG_TAG2, "로딩 직후 결제됨 → 광고 객체 해제");
                    return;
                }
                // The field must be set before setFullScreenContentCallback runs, because that
                // method reads the field and returns early when it is null.
                mInterstitialAd = ad;
                setFullScreenContentCallback();

                // 소요시간 계산 (loadStartTime → 성공 콜백 진입)
                long elapsedMs = SystemClock.elapsedRealtime() - loadStartTime;

                // Elapsed time is the callback time minus loadStartTime. For example, a start at
                // 10,000 ms and a callback at 10,850 ms log 850ms.
                ResponseInfo responseInfo = ad.getResponseInfo();
                if (responseInfo != null) {
                    AdapterResponseInfo loadedAdapter = responseInfo.getLoadedAdapterResponseInfo();
                    // Without loaded-adapter info, only the short completion line with the elapsed
                    // time is logged, but the full waterfall is still printed below.
                    if (loadedAdapter != null) {
                        // 실제 광고를 로드한 어댑터명 출력
                        String adapterName = loadedAdapter.getAdapterClassName();
                        String network = identifyNetwork(adapterName);

                        Logger.w(LOG_TAG1, LOG_TAG2, "ads ========================================");
                        Logger.w(LOG_TAG1, LOG_TAG2, "ads [로드 성공] 전면 광고");
                        Logger.w(LOG_TAG1, LOG_TAG2, "ads   네트워크: " + network);
                        Logger.w(LOG_TAG1, LOG_TAG2, "ads   어댑터: " + adapterName);
                        Logger.w(LOG_TAG1, LOG_TAG2, "ads   소요시간: " + elapsedMs + "ms");

                        // 광고 소스 이름 출력
                        Logger.w(LOG_TAG1, LOG_TAG2, "ads   광고소스: " + loadedAdapter.getAdSourceName());
                        // 광고 소스 ID 기록
                        Logger.w(LOG_TAG1, LOG_TAG2, "ads   광고소스ID: " + loadedAdapter.getAdSourceId());

                        Logger.w(LOG_TAG1, LOG_TAG2, "ads ========================================");
                    } else {
                        // LoadedAdapterResponseInfo 없는 경우
						Logger.w(LOG_TAG1, LOG_TAG2, "ads onAdLoaded() : 전면 광고 로드 완료 (소요시간: " + elapsedMs + "ms)");
                    }
                    // 어댑터별 응답 결과 전체 출력
                    logMediationWaterfall(responseInfo);
                } else {
                    // With no ResponseInfo at all, neither the adapter details nor the waterfall
                    // can be logged.
                    Logger.w(LOG_TAG1, LOG_TAG2, "ads onAdLoaded() : 전면 광고 로드 완료 (소요시간: " + elapsedMs + "ms)");
                }
            }
        });
    }

    // 광고 결제 상태 설정
    public void setAdFreePurchased(boolean isAdFreePurchased) {
        this.isAdFreePurchased = isAdFreePurchased;
        // Only turning ad-free on clears the held ad. Turning it off keeps nothing, and a new ad
        // has to be loaded with loadAd.
        if (isAdFreePurchased) {
            mInterstitialAd = null;
            Logger.w(LOG_TAG1, LOG_TAG2, "유료 결제 완료 → 기존 로딩된 전면광고 객체 해제");
        }
    }

    // =========================================================================
    // 전면 광고 표시 시도
    // =========================================================================
    public void showAdIfAvailable() {
        if (isAdFreePurchased) {
            Logger.w(LOG_TAG1, LOG_TAG2, "광고 제거 상태 → showAdIfAvailable() 무시");
            // The held ad is also dropped here, matching loadAd, so ad-free mode never keeps an ad
            // in memory.
            mInterstitialAd = null;
            return;
        }

        Activity activity = resolveActivity();
        if (activity == null) {
            Logger.w(LOG_TAG1, LOG_TAG2, "ads showAdIfAvailable() Activity 참조 없음 → 생략");
            return;
        }

        // UMP 동의 여부 사전 확인
        if (!GoogleMobileAdsConsentManager.getInstance(activity).canRequestAds()) {
            Logger.w(LOG_TAG1, LOG_TAG2, "ads showAdIfAvailable() UMP 동의 미완료 → 광고 표시 생략");
            return;
        }

        // Showing needs an ad that has already loaded. This method never starts a load, so callers
        // must call loadAd beforehand.
        if (mInterstitialAd != null) {
            // On API 30 and above the window is set to fit system windows again; below that, the
            // system UI visibility is reset to visible before the full-screen ad appears.
            if (Build.VERSION.SDK_INT >= 30)
                activity.getWindow().setDecorFitsSystemWindows(true);
            else
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            // Showing does not clear the field. It is cleared only by the dismissal or
            // failure-to-show callback attached in onAdLoaded.
            mInterstitialAd.show(activity);
        } else {
            // No retry or load is started here; the caller decides when to call loadAd.
            Logger.w(LOG_TAG1, LOG_TAG2, "ads showAdIfAvailable() : Interstitial Ad not ready");
        }
    }
}
