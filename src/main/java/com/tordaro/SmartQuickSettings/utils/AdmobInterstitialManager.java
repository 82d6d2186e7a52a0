package com.tordaro.SmartQuickSettings.utils;

import android.app.Activity;
import android.os.Build;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

/*
 * AdmobInterstitialManager 클래스
 *  - 전면 광고(Interstitial Ad)를 성능좋게 관리하기 위한 전용 클래스
 *  - Activity 구조상 한 번 광고를 로드하고, 필요할 때만 사용하도록 설계
 * 사용법 가이드
 *  1. Activity 내부에서 인스턴스 선언
 *     mInterManager = new AdmobInterstitialManager(this, ADMOB_AD_UNIT_ID_INTER);
 *  2. Activity::OnCreate() 에서 loadAd()
 *     mInterManager.loadAd();
 *  3. 필요한 시점에 showAdIfAvailable()
 *     mInterManager.showAdIfAvailable();
 *  4. 광고가 닫히거나 표시에 실패하면 자동으로 광고 재로드
 */

public class AdmobInterstitialManager {
    private static final String LOG_TAG1 = "AdmobInterstitialManager";
    private static final String LOG_TAG2 = "QuickSettings";

    // Interstitial 광고 객체
    private InterstitialAd mInterstitialAd;

    // 결제여부 플래그: false 이면 결제(광고 제거) 안됨
    private boolean isAdFreePurchased = false;

    // 필수 멤버
    private final Activity mActivity;
    private final String adUnitId;

    /**
     * 생성자: Activity, AdUnit ID 등록
     * @param activity 현재 Activity(Context 역할)
     * @param adUnitId 전면광고 유닛 ID
     */
    public AdmobInterstitialManager(@NonNull Activity activity, @NonNull String adUnitId) {
        Logger.w(LOG_TAG1, LOG_TAG2, "ads AdmobInterstitialManager() 생성: " + activity.getClass().getSimpleName());
        mActivity = activity;
        this.adUnitId = adUnitId;
    }

    /**
     * 광고 로직: FullScreenContentCallback 설정
     *  - 광고가 사용자에게 보여졌거나 닫힌 경우 호출됨
     *  - 또한 사용자 상호작용 및 오류 처리 로직을 포함함
     */
    private void setFullScreenContentCallback() {
        // The callback is bound to the current ad object, so it is set after each successful load.
        if (mInterstitialAd == null) return;

        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            /**
             * 광고가 사용자가 닫았을 때 호출
             *  - 광고 표시 완료 후 정리 작업
             */
            @Override
            public void onAdDismissedFullScreenContent() {
                // Clearing before reloading makes isAdLoaded() false until the next load finishes.
                // An interstitial can be shown only once.
                mInterstitialAd = null; // 광고 사용 완료됨
                Logger.w(LOG_TAG1, LOG_TAG2, "ads onAdDismissedFullScreenContent() : Ad dismissed");
                // 다음 광고 준비
                loadAd();
            }

            /**
             * 광고 표시 실패 시 호출됨
             * @param adError 광고 표시 실패 사유
             */
            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                mInterstitialAd = null; // 실패 시에도 리소스 정리
                Logger.w(LOG_TAG1, LOG_TAG2, "ads onAdFailedToShowFullScreenContent() : " + adError.getMessage());
                loadAd();
            }

            /**
             * 광고가 사용자에게 정상적으로 표시되었을 때 호출됨
             */
            @Override
            public void onAdShowedFullScreenContent() {
                Logger.w(LOG_TAG1, LOG_TAG2, "ads onAdShowedFullScreenContent() : Ad shown");
            }
        });
    }

    /** 로드된 광고 객체를 강제로 해제 */
    public void clearAd() {
        Logger.w(LOG_TAG1, LOG_TAG2, "ads clearAd() : 강제 광고 객체 해제");
        mInterstitialAd = null;
    }

    public boolean isAdFreePurchased() {
        return isAdFreePurchased;
    }

    /** 광고가 준비됐는지 확인 */
    public boolean isAdLoaded() {
        Logger.w(LOG_TAG1, LOG_TAG2, "ads isAdLoaded()");
        return mInterstitialAd != null;
    }

    /**
     * 광고를 로드하는 함수
     *  - 새로운 광고를 불러오기 위한 AdRequest 생성
     *  - AdMob 서버로부터 광고를 미리 로드해 두어야 함
     */
    public void loadAd() {
        // When ad-free, no request is made. This also stops the automatic reload triggered from
        // the dismiss and fail-to-show callbacks.
        if (isAdFreePurchased) {
            Logger.w(LOG_TAG1, LOG_TAG2, "광고 제거 상태이므로 loadAd() 생략/해제");
            mInterstitialAd = null;
            return;
        }
        Logger.w(LOG_TAG1, LOG_TAG2, "ads loadAd()");

        AdRequest adRequest = new AdRequest.Builder().build();

        // AdMob 전면 광고 로딩 시작
        // onAdLoaded(), onAdFailedToLoad() 둘 다 처리함
        InterstitialAd.load(mActivity, adUnitId, adRequest, new InterstitialAdLoadCallback() {
            // 성공
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                // ✅ 콜백 도착 시점에 다시 한 번 확인
                if (isAdFreePurchased) {
                    // A purchase made while the request was in flight still wins, and the late ad
                    // is dropped.
                    mInterstitialAd = null;
                    Logger.w(LOG_TAG1, LOG_TAG2, "로딩 직후 결제됨 → 광고 객체 해제");
                    return;
                }
                mInterstitialAd = interstitialAd;
                setFullScreenContentCallback(); // 전면광고 이벤트 리스너 등록
                Logger.w(LOG_TAG1, LOG_TAG2, "ads onAdLoaded() : Interstitial Ad is loaded and ready");
            }
            // 실패
            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // No retry is scheduled here. The next load happens only when loadAd() is called
                // again or after a shown ad closes.
                mInterstitialAd = null; // ✅ 실패 시 객체 폐기
                Logger.w(LOG_TAG1, LOG_TAG2, "ads onAdFailedToLoad() : " + loadAdError.getMessage());
            }
        });
    }

    /**
     * Setting this to false does not load an ad. loadAd() must be called again.
     */
    public void setAdFreePurchased(boolean purchased) {
        isAdFreePurchased = purchased;
        if (purchased) {
            mInterstitialAd = null;
            Logger.w(LOG_TAG1, LOG_TAG2, "유료 결제 완료 → 기존 로딩된 전면광고 객체 해제");
        }
    }

    /**
     * 광고가 준비된 상태라면 보여줌
     *  - 로딩이 되지 않았다면 무시됨
     */
    public void showAdIfAvailable() {
        if (isAdFreePurchased) {
            Logger.w(LOG_TAG1, LOG_TAG2, "광고 제거 상태 → showAdIfAvailable() 무시");
            mInterstitialAd = null;
            return;
        }
        if (mInterstitialAd != null) {
            // Before showing, the window is set to fit system windows on API 30 and later, and
            // system UI flags are reset to 0 on older versions, undoing any full-screen layout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                mActivity.getWindow().setDecorFitsSystemWindows(true);
            } else {
                mActivity.getWindow().getDecorView().setSystemUiVisibility(0);
            }
            mInterstitialAd.show(mActivity);
        }
        else {
            Logger.w(LOG_TAG1, LOG_TAG2, "ads showAdIfAvailable() : Interstitial Ad not ready");
        }
    }
}
