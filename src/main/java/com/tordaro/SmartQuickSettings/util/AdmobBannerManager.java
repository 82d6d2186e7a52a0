/*
 * Shows one adaptive banner ad inside a given container, and loads it only while the host fragment
 * or activity is still usable. showBannerIfAllowed queues work on the container, finds the live
 * host activity and calls loadBannerInternal. loadBannerInternal replaces any earlier AdView,
 * sizes the new one to the container, attaches a listener and sends the request. Each failed load
 * schedules a retry on a main-thread handler with a doubling delay, up to three times, and a
 * successful load resets that count. Counters on each instance and per-network maps shared by all
 * instances feed the stats strings, and pause, resume and destroy pass the host's lifecycle on to
 * the AdView.
 */
package com.tordaro.SmartQuickSettings.util;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdapterResponseInfo;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Each instance owns at most one AdView at a time, plus its own retry state and counters; the
 * network maps and the init flag are shared by every instance.
 */
public class AdmobBannerManager {

	private static final String LOG_TAG1 = "AdmobBannerManager";
	private static final String LOG_TAG2 = "QuickSettings";

	/**
	 * Keys are the names returned by identifyNetworkStatic and values are running totals added
	 * through merge; no shown code clears these maps.
	 */
	private static final Map<String, Integer> networkLoadCount = new HashMap<>();
	private static final Map<String, Integer> networkFailCount = new HashMap<>();

	// MobileAds 초기화를 한 번만 하기 위한 플래그
	private static boolean isMobileAdsInitialized = false;
	/**
	 * Guards the check-and-call in initializeMobileAds; the flag it protects becomes true only
	 * when the SDK's completion callback runs, not when initialize is called.
	 */
	private static final Object initLock = new Object();

	// 네트워크 이름 상수
	private static final String NETWORK_ADMOB = "AdMob";
	private static final String NETWORK_META = "Meta";
	private static final String NETWORK_PANGLE = "Pangle";
	private static final String NETWORK_MINTEGRAL = "Mintegral";
	private static final String NETWORK_APPLOVIN = "AppLovin";
	private static final String NETWORK_INMOBI = "InMobi";
	private static final String NETWORK_UNITY = "UnityAds";
	private static final String NETWORK_VUNGLE = "Vungle";
	private static final String NETWORK_UNKNOWN = "Unknown";

	/**
	 * SimpleDateFormat is not thread-safe, so each thread gets its own formatter instead of
	 * sharing one.
	 */
	private static final ThreadLocal<SimpleDateFormat> sdf = new ThreadLocal<SimpleDateFormat>() {
		@Override
		protected SimpleDateFormat initialValue() {
			return new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault());
		}
	};

	private final FrameLayout adContainerView;
	private final String adUnitId;

	/**
	 * Exactly one of fragmentRef and activityRef is non-null, depending on which constructor ran;
	 * weak references keep the manager from holding the host alive.
	 */
	@Nullable
	private final WeakReference<Fragment> fragmentRef;

	@Nullable
	private final WeakReference<Activity> activityRef;

	/**
	 * Replaced on every load, and set back to null only when destroy succeeds.
	 */
	private AdView adView;

	/**
	 * Counts retries scheduled since the last successful load; it picks the backoff exponent and
	 * stops retrying at MAX_RETRY.
	 */
	private int retryCount = 0;
	private static final int MAX_RETRY = 3;
	/**
	 * Base delay that scheduleRetry doubles for each earlier retry.
	 */
	private static final long RETRY_DELAY_MS = 30_000L;

	private int loadedCount = 0;
	private int failedCount = 0;
	private int impressionCount = 0;
	/**
	 * Set at the start of each load, so load callbacks measure time from the newest request.
	 */
	private long loadStartTime = 0;
	private String lastLoadedNetwork = "None";

	/**
	 * Bound to the main looper, so retries run on the UI thread where views and the AdView can be
	 * touched.
	 */
	private Handler retryHandler;
	private Runnable retryRunnable;

	public AdmobBannerManager(
			@NonNull Fragment fragment,
			@NonNull FrameLayout adContainerView,
			@NonNull String adUnitId
	) {
		this.fragmentRef = new WeakReference<>(fragment);
		this.activityRef = null;
		this.adContainerView = adContainerView;
		this.adUnitId = adUnitId;
		this.retryHandler = new Handler(Looper.getMainLooper());
		Logger.d(LOG_TAG1, LOG_TAG2, "ads [생성] BannerAdManager " + "(Fragment: " + fragment.getClass().getSimpleName() + ")");
	}

	public AdmobBannerManager(
			@NonNull Activity activity,
			@NonNull FrameLayout adContainerView,
			@NonNull String adUnitId
	) {
		this.fragmentRef = null;
		this.activityRef = new WeakReference<>(activity);
		this.adContainerView = adContainerView;
		this.adUnitId = adUnitId;
		this.retryHandler = new Handler(Looper.getMainLooper());
		Logger.d(LOG_TAG1, LOG_TAG2, "ads [생성] BannerAdManager " + "(Activity: " + activity.getClass().getSimpleName() + ")");
	}

	/**
	 * Removes the pending retry, if any, and clears the reference, so a later scheduleRetry starts
	 * from a clean state.
	 */
	private void cancelRetry() {
		if (retryHandler != null && retryRunnable != null) {
			retryHandler.removeCallbacks(retryRunnable);
			retryRunnable = null;
		}
	}

	// 적응형 배너 사이즈 계산
	private AdSize getAdaptiveAdSize(@NonNull Activity activity) {
		try {
			int adWidth;

			// 컨테이너 View 너비 우선 사용 (실제 광고가 표시될 영역)
			int containerWidth = adContainerView.getWidth();
			// The width is still zero before the container has been laid out, so the screen width
			// is used instead.
			if (containerWidth > 0) {
				adWidth = containerWidth;
			} else {
				// 컨테이너 너비가 0이면 화면 너비로 대체
				DisplayMetrics displayMetrics = new DisplayMetrics();
				// API 30 and above read real display metrics from the activity's Display.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
					// API 30+ : deprecated된 getDefaultDisplay() 대신 사용
					activity.getDisplay().getRealMetrics(displayMetrics);
				} else {
					// API 29 이하: 기존 방식 사용 (호환성 유지)
					android.view.WindowManager windowManager =
							(android.view.WindowManager) activity.getSystemService(Activity.WINDOW_SERVICE);
					if (windowManager != null && windowManager.getDefaultDisplay() != null) {
						windowManager.getDefaultDisplay().getMetrics(displayMetrics);
					}
				}
				// If no WindowManager was found on older APIs, widthPixels stays 0, and the clamp
				// below then raises the width to 320dp.
				adWidth = displayMetrics.widthPixels;
			}

			// 픽셀 → dp 변환 (AdSize 함수는 dp 단위 사용)
			float density = adContainerView.getResources().getDisplayMetrics().density;
			// Pixels to dp, truncated: a 1080px container at density 2.625 gives 411dp; any result
			// under 320 is raised to 320.
			int adWidthDp = (int) (adWidth / density);

			// 최소 너비 320dp 보장
			adWidthDp = Math.max(320, adWidthDp);

			// The SDK picks the banner height for this width and the current orientation.
			return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidthDp);

		} catch (Exception e) {
			// 예외 발생 시 기본 배너 크기 사용
			Logger.e(LOG_TAG1, LOG_TAG2, "ads getAdaptiveAdSize() 예외 → 기본 배너 사용", e);
			// Any exception during sizing falls back to the fixed standard banner, so a load never
			// fails for want of a size.
			return AdSize.BANNER;
		}
	}

	private static String getCurrentTime() {
		return sdf.get().format(new Date());
	}

	// 네트워크 통계 조회 (디버깅용)
	public static String getNetworkStats() {
		// HashMap iteration order is unspecified, so networks may appear in any order; a section
		// has only its header when nothing was recorded.
		StringBuilder stats = new StringBuilder();
		stats.append("=== 네트워크별 통계 ===\n");
		stats.append("[로드 성공]\n");
		for (Map.Entry<String, Integer> entry : networkLoadCount.entrySet()) {
			stats.append("  ").append(entry.getKey()).append(": ")
					.append(entry.getValue()).append("회\n");
		}
		stats.append("[로드 실패]\n");
		for (Map.Entry<String, Integer> entry : networkFailCount.entrySet()) {
			stats.append("  ").append(entry.getKey()).append(": ")
					.append(entry.getValue()).append("회\n");
		}
		return stats.toString();
	}

	/**
	 * Instance wrapper so the listener callbacks can use the same name mapping as the static init
	 * logging.
	 */
	private String identifyNetwork(String adapterClassName) {
		return identifyNetworkStatic(adapterClassName);
	}

	// 네트워크 식별 (static - 스레드 안전)
	private static String identifyNetworkStatic(String adapterClassName) {
		// Null or empty adapter names all share the single "Unknown" bucket.
		if (adapterClassName == null || adapterClassName.isEmpty()) {
			return NETWORK_UNKNOWN;
		}

		// Lowercasing with Locale.ROOT keeps matching the same under any device locale.
		String lowerClassName = adapterClassName.toLowerCase(Locale.ROOT);

		// The tests are substring checks, tried in order, and the first match wins; a name
		// containing both "meta" and "google" counts as Meta because Meta is checked first.
		if (lowerClassName.contains("facebook") || lowerClassName.contains("fan") ||
				lowerClassName.contains("meta")) {
			return NETWORK_META;
		} else if (lowerClassName.contains("pangle") || lowerClassName.contains("bytedance") ||
				lowerClassName.contains("tiktok")) {
			return NETWORK_PANGLE;
		} else if (lowerClassName.contains("mintegral") || lowerClassName.contains("mtg")) {
			return NETWORK_MINTEGRAL;
		} else if (lowerClassName.contains("applovin")) {
			return NETWORK_APPLOVIN;
		} else if (lowerClassName.contains("inmobi")) {
			return NETWORK_INMOBI;
		} else if (lowerClassName.contains("unity")) {
			return NETWORK_UNITY;
		} else if (lowerClassName.contains("vungle") || lowerClassName.contains("liftoff")) {
			return NETWORK_VUNGLE;
		} else if (lowerClassName.contains("admob") || lowerClassName.contains("google")) {
			// AdMob is checked last. A name that matches none of the keys is reduced to its simple
			// class name: "com.example.FooAdapter" gives "FooAdapter", and a name with no dot is
			// returned whole.
			return NETWORK_ADMOB;
		}

		// 알 수 없는 어댑터는 마지막 '.' 뒤의 클래스 이름 사용
		return adapterClassName.substring(adapterClassName.lastIndexOf('.') + 1);
	}

	// 통계 조회
	public String getStats() {
		// Covers only this instance's counters; per-network totals come from getNetworkStats.
		return String.format("로드: %d, 실패: %d, 노출: %d, 마지막네트워크: %s", loadedCount, failedCount, impressionCount, lastLoadedNetwork);
	}

	public static void initializeMobileAds(@NonNull Context context) {
		// The lock makes the check and the initialize call atomic, but the flag is set later in
		// the callback, so a second call made before completion also reaches initialize.
		synchronized (initLock) {
			if (!isMobileAdsInitialized) {
				Logger.d(LOG_TAG1, LOG_TAG2, "ads [초기화] MobileAds 초기화 시작... " + getCurrentTime());
				long initStartTime = SystemClock.elapsedRealtime();
				// Runs when the SDK finishes starting its adapters, with the elapsed time measured
				// from initStartTime.
				MobileAds.initialize(context, initializationStatus -> {
					long duration = SystemClock.elapsedRealtime() - initStartTime;
					isMobileAdsInitialized = true;
					Logger.d(LOG_TAG1, LOG_TAG2, "ads [초기화] MobileAds 초기화 완료 (소요시간: " + duration + "ms)");
					// 미디에이션 어댑터 상태 로깅
					logMediationAdapterStatus(initializationStatus);
				});
			} else {
				Logger.d(LOG_TAG1, LOG_TAG2, "ads [초기화] MobileAds 이미 초기화됨");
			}
		}
	}

	private static void logMediationAdapterStatus(InitializationStatus initializationStatus) {
		Logger.d(LOG_TAG1, LOG_TAG2, "ads ========== 미디에이션 어댑터 상태 ==========");
		for (String adapterClass : initializationStatus.getAdapterStatusMap().keySet()) {
			AdapterStatus status = initializationStatus.getAdapterStatusMap().get(adapterClass);
			// Skips adapters whose map entry is null.
			if (status != null) {
				String networkName = identifyNetworkStatic(adapterClass);
				String state = status.getInitializationState().name();
				int latency = status.getLatency();
				Logger.d(LOG_TAG1, LOG_TAG2, String.format("ads [%s] %s | 지연: %dms", networkName, state, latency));
			}
		}
		Logger.d(LOG_TAG1, LOG_TAG2, "ads ============================================");
	}

	/**
	 * Passes the host's pause on to the AdView; does nothing if no ad has been created yet.
	 */
	public void pause() {
		if (adView != null) {
			try {
				adView.pause();
			} catch (Exception e) {
				Logger.e(LOG_TAG1, LOG_TAG2, "ads pause() 예외", e);
			}
		}
	}

	public void resume() {
		if (adView != null) {
			try {
				adView.resume();
			} catch (Exception e) {
				Logger.e(LOG_TAG1, LOG_TAG2, "ads resume() 예외", e);
			}
		}
	}

	/**
	 * Cancels the retry first, so a pending runnable cannot build a new AdView after teardown;
	 * adView stays set if destroy throws.
	 */
	public void destroy() {
		Logger.d(LOG_TAG1, LOG_TAG2, "ads [라이프사이클] destroy() - " + getStats());
		cancelRetry();
		if (adView != null) {
			try {
				adView.destroy();
				adView = null;
			} catch (Exception e) {
				Logger.e(LOG_TAG1, LOG_TAG2, "ads destroy() 예외", e);
			}
		}
	}

	/**
	 * Returns false, so the ad-free branches in showBannerIfAllowed and the retry runnable are
	 * never taken.
	 */
	public boolean isAdFreePurchased() {
		return false;
	}

	@Nullable
	private Activity resolveActivity() {
		// The fragment is tried first and counts only while it is added and attached to an
		// activity; the activity path rejects hosts that are finishing or destroyed; null means
		// nothing to load into.
		if (fragmentRef != null) {
			Fragment fragment = fragmentRef.get();
			if (fragment != null && fragment.isAdded() && fragment.getActivity() != null) {
				return fragment.getActivity();
			}
		}

		if (activityRef != null) {
			Activity activity = activityRef.get();
			if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
				return activity;
			}
		}

		return null;
	}

	/**
	 * Needs a live activity, since the AdView and its size are built from it; the caller checks
	 * this through resolveActivity.
	 */
	private void loadBannerInternal(@NonNull Activity activity) {
		Logger.d(LOG_TAG1, LOG_TAG2, "ads loadBannerInternal() 시작");

		loadStartTime = SystemClock.elapsedRealtime();

		// The previous banner is detached and destroyed before a new one is made, so a retry never
		// leaves two AdViews in the container.
		if (adView != null) {
			adContainerView.removeView(adView);
			adView.destroy();
		}

		adView = new AdView(activity);
		adView.setAdUnitId(adUnitId);

		AdSize adSize = getAdaptiveAdSize(activity);
		adView.setAdSize(adSize);
		Logger.d(LOG_TAG1, LOG_TAG2, "ads 배너 크기: " + adSize.getWidth() + "x" + adSize.getHeight());

		adView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				long loadTime = SystemClock.elapsedRealtime() - loadStartTime;
				loadedCount++;
				// A success resets the backoff, so the next failure waits 30s again.
				retryCount = 0;

				// 어떤 매개체(미디에이터)를 통해 광고가 채워졌는지 로깅
				ResponseInfo responseInfo = adView.getResponseInfo();
				// ResponseInfo can be null, in which case the network name and the waterfall are
				// not recorded.
				if (responseInfo != null) {
					AdapterResponseInfo loadedAdapter = responseInfo.getLoadedAdapterResponseInfo();

					if (loadedAdapter != null) {
						String adapterClassName = loadedAdapter.getAdapterClassName();
						String adapterName = identifyNetwork(adapterClassName);
						lastLoadedNetwork = adapterName;
						// Starts a network at 1 on its first success, otherwise adds 1 to its
						// total.
						networkLoadCount.merge(adapterName, 1, Integer::sum);

						Logger.d(LOG_TAG1, LOG_TAG2, "ads ========================================");
						Logger.d(LOG_TAG1, LOG_TAG2, "ads [로드 성공] 배너 광고");
						Logger.d(LOG_TAG1, LOG_TAG2, "ads   네트워크: " + adapterName);
						Logger.d(LOG_TAG1, LOG_TAG2, "ads   어댑터: " + adapterClassName);
						Logger.d(LOG_TAG1, LOG_TAG2, "ads   소요시간: " + loadTime + "ms");
						Logger.d(LOG_TAG1, LOG_TAG2, "ads   광고소스: " + loadedAdapter.getAdSourceName());
						Logger.d(LOG_TAG1, LOG_TAG2, "ads   광고소스ID: " + loadedAdapter.getAdSourceId());
						Logger.d(LOG_TAG1, LOG_TAG2, "ads   총 로드: " + loadedCount + "회, 실패: " + failedCount + "회");
						Logger.d(LOG_TAG1, LOG_TAG2, "ads ========================================");
					}

					logMediationWaterfall(responseInfo);
				}

				// The container is shown again on success even if something else had hidden it.
				adContainerView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAdFailedToLoad(@NonNull LoadAdError adError) {
				long loadTime = SystemClock.elapsedRealtime() - loadStartTime;
				failedCount++;

				Logger.e(LOG_TAG1, LOG_TAG2, "ads ========================================");
				Logger.e(LOG_TAG1, LOG_TAG2, "ads [로드 실패] 배너 광고");
				Logger.e(LOG_TAG1, LOG_TAG2, "ads   에러코드: " + adError.getCode());
				Logger.e(LOG_TAG1, LOG_TAG2, "ads   에러메시지: " + adError.getMessage());
				Logger.e(LOG_TAG1, LOG_TAG2, "ads   에러도메인: " + adError.getDomain());
				Logger.e(LOG_TAG1, LOG_TAG2, "ads   소요시간: " + loadTime + "ms");
				Logger.e(LOG_TAG1, LOG_TAG2, "ads   총 로드: " + loadedCount + "회, 실패: " + failedCount + "회");

				// 미디에이션 폴백 정보 로깅
				ResponseInfo errorResponseInfo = adError.getResponseInfo();
				// For each adapter tried, those with an error are added to networkFailCount; those
				// without are logged as still waiting, not counted.
				if (errorResponseInfo != null) {
					Logger.e(LOG_TAG1, LOG_TAG2, "ads --- 어댑터별 응답 ---");
					List<AdapterResponseInfo> adapterResponses = errorResponseInfo.getAdapterResponses();
					for (int i = 0; i < adapterResponses.size(); i++) {
						AdapterResponseInfo info = adapterResponses.get(i);
						String adapterName = identifyNetwork(info.getAdapterClassName());
						AdError error = info.getAdError();
						if (error != null) {
							networkFailCount.merge(adapterName, 1, Integer::sum);
							Logger.e(LOG_TAG1, LOG_TAG2, String.format("ads   [%d] %s | 에러: %d - %s", i + 1, adapterName, error.getCode(), error.getMessage()));
						} else {
							Logger.d(LOG_TAG1, LOG_TAG2, String.format("ads   [%d] %s | 응답 대기중", i + 1, adapterName));
						}
					}
				}
				Logger.e(LOG_TAG1, LOG_TAG2, "ads ========================================");

				// Every failure asks for a retry, and scheduleRetry enforces the cap.
				scheduleRetry();
			}

			@Override
			public void onAdOpened() {
				Logger.d(LOG_TAG1, LOG_TAG2, "ads [열림]");
			}

			@Override
			public void onAdClicked() {
				Logger.d(LOG_TAG1, LOG_TAG2, "ads [클릭]");
			}

			@Override
			public void onAdClosed() {
				Logger.d(LOG_TAG1, LOG_TAG2, "ads [닫힘]");
			}

			@Override
			public void onAdImpression() {
				impressionCount++;
				Logger.d(LOG_TAG1, LOG_TAG2, "ads [노출] 총 노출: " + impressionCount);
			}
		});

		// Clears every child of the container, including views this manager did not add, before
		// adding the new AdView.
		adContainerView.removeAllViews();
		adContainerView.addView(adView);

		AdRequest adRequest = new AdRequest.Builder().build();
		// The request is sent only after the listener is set and the view is attached, so no
		// callback is missed.
		adView.loadAd(adRequest);

		Logger.d(LOG_TAG1, LOG_TAG2, "ads 광고 요청 전송 완료");
	}

	// 미디에이션 워터폴 상세 로깅
	private void logMediationWaterfall(ResponseInfo responseInfo) {
		if (responseInfo == null) return;

		List<AdapterResponseInfo> adapterResponses = responseInfo.getAdapterResponses();
		// A null or empty response list logs nothing, not even the header.
		if (adapterResponses == null || adapterResponses.isEmpty()) return;

		Logger.d(LOG_TAG1, LOG_TAG2, "ads --- 미디에이션 워터폴 ---");

		for (int i = 0; i < adapterResponses.size(); i++) {
			AdapterResponseInfo adapterInfo = adapterResponses.get(i);
			String adapterName = identifyNetwork(adapterInfo.getAdapterClassName());
			long latency = adapterInfo.getLatencyMillis();

			AdError adError = adapterInfo.getAdError();
			if (adError != null) {
				Logger.d(LOG_TAG1, LOG_TAG2, String.format("ads   [%d] %s | 지연: %dms | 실패: %d", i + 1, adapterName, latency, adError.getCode()));
			} else {
				Logger.d(LOG_TAG1, LOG_TAG2, String.format("ads   [%d] %s | 지연: %dms | 성공", i + 1, adapterName, latency));
			}
		}
	}

	/**
	 * Delay is 30000 * 2^retryCount: the first failure waits 30s, then 60s, then 120s; once
	 * retryCount reaches 3, later failures schedule nothing.
	 */
	private void scheduleRetry() {
		if (retryCount >= MAX_RETRY) {
			Logger.d(LOG_TAG1, LOG_TAG2, "ads [재시도] 최대 재시도 횟수 도달 (" + MAX_RETRY + "회) → 중단");
			return;
		}

		// Only one retry is pending at a time; a new schedule replaces the old one.
		cancelRetry();

		// 지수 백오프: 30초, 60초, 120초
		long delay = (long) (RETRY_DELAY_MS * Math.pow(2, retryCount));
		retryCount++;

		Logger.d(LOG_TAG1, LOG_TAG2, String.format("ads [재시도] %d초 후 재시도 예약 (#%d/%d)", delay / 1000, retryCount, MAX_RETRY));

		// The host is looked up again when the retry fires, since it may have been detached or
		// destroyed during the delay.
		retryRunnable = () -> {
			Activity activity = resolveActivity();
			if (activity != null && !isAdFreePurchased()) {
				loadBannerInternal(activity);
			}
		};

		retryHandler.postDelayed(retryRunnable, delay);
	}

	/**
	 * Entry point for hosts: hides the container if ads are turned off, otherwise starts a load on
	 * the UI thread.
	 */
	public void showBannerIfAllowed() {
		Logger.d(LOG_TAG1, LOG_TAG2, "ads showBannerIfAllowed() 호출");

		if (adContainerView == null) {
			Logger.d(LOG_TAG1, LOG_TAG2, "ads showBannerIfAllowed(): adContainerView is null → 스킵");
			return;
		}

		if (isAdFreePurchased()) {
			Logger.d(LOG_TAG1, LOG_TAG2, "ads 광고 제거 구매됨 → 광고 숨김");
			adContainerView.setVisibility(View.GONE);
			return;
		}

		// Posting through the container defers the load to the UI queue, which gives layout a
		// chance to set the container width that getAdaptiveAdSize reads.
		adContainerView.post(() -> {
			Activity hostActivity = resolveActivity();

			if (hostActivity == null) {
				Logger.d(LOG_TAG1, LOG_TAG2, "ads hostActivity null → 광고 로드 실패");
				return;
			}

			// The container is made visible before loading, so the new AdView is laid out in a
			// visible parent.
			adContainerView.setVisibility(View.VISIBLE);
			loadBannerInternal(hostActivity);
		});
	}
}
