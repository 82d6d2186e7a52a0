package com.tordaro.SmartQuickSettings.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Process;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.tordaro.SmartQuickSettings.R;

/**
 * 앱 평가를 위한 Pre-Prompt 다이얼로그와 In-App Review API 통합 관리 클래스
 * <p>
 * 사용자 만족도 측정 후 긍정적 피드백 시에만 스토어 평가 페이지로 연결합니다.
 * <p>
 * 🆕 피로도 방지 시스템:
 * - 총 3회까지만 표시 (영구적 제한)
 * - '나중에' 2회 제한
 * - 동일 세션 내 1회만 표시
 * <p>
 * 동작 조건:
 * 1. 사용자가 '아니요' 선택한 적이 없음
 * 2. 설치 후 5일 이상 경과
 * 3. 실행 횟수 5회 이상
 * 4. 평가 버튼 클릭 후 180일 경과 (마지막 기록)
 * 5. 이전 In-App Review 표시 후 120일 경과
 * 6. 총 프롬프트 3회 미도달
 * 7. '나중에' 2회 미도달
 * 8. 이번 세션에서 아직 표시 안함
 * <p>
 * UI 특징:
 * - 앱 다크/라이트 테마 자동 적용
 * - 중앙 세로 정렬 버튼 (Yes, Later, No)
 */
public class InAppReviewHelper {

    // region 상수 정의

    // ========================================
    // 🧪 테스트 모드 설정
    // true = 테스트 모드
    // false = 프로덕션 모드
    // ========================================
    private static final boolean TEST_MODE = false;

    private static final String LOG_TAG1 = "InAppReviewHelper";
    private static final String LOG_TAG2 = "QuickSettings";

    // 사용자 경험 기반 조건 상수
    private static final int MIN_DAYS_SINCE_INSTALL = 5;
    private static final int MIN_LAUNCH_COUNT = 5;
    private static final int DAYS_AFTER_RATE_CLICK = 180; // 평가 버튼 클릭 후 재표시까지 대기 기간 (일)
    private static final int DAYS_AFTER_REVIEW_SHOWN = 120; // 마지막 Review 표시 후 대기 기간
    private static final int DAYS_AFTER_REMIND_LATER = 30;

    // 나중에 선택 시 백오프 배열 (일 단위) - 프로덕션 모드
    private static final int[] REMIND_LATER_BACKOFF_DAYS = Common.REVIEW_PROD_REMIND_LATER_BACKOFF_DAYS;

    // 피로도 방지 시스템
    private static final int MAX_TOTAL_PROMPTS = 3; // 💡 최대 3회까지만 표시
    private static final int MAX_REMIND_LATER_COUNT = 2;  // 💡 '나중에' 2회 제한

    private static final long ONE_DAY_MILLIS = 24L * 60L * 60L * 1000L;
    // endregion

    private final Context context;
    private final SharedPreferences prefs;

    /**
     * In-App Review 매니저
     */
    private ReviewManager reviewManager;

    /**
     * InAppReviewHelper 생성자
     *
     * @param context 앱 컨텍스트
     */
    public InAppReviewHelper(@NonNull Context context) {
        // Keeps only the application context so the helper never holds an Activity; each UI call
        // receives its Activity as a parameter.
        this.context = context.getApplicationContext();
        // Uses the default shared preferences, so every review key lives in the same file as the
        // app's other settings.
        this.prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    // region 유틸리티

    /**
     * Pre-Prompt 다이얼로그용 스타일 버튼 생성
     *
     * @param context     컨텍스트
     * @param text        버튼 텍스트
     * @param colorRes    배경색 리소스 ID
     * @param textColorRes 텍스트 색상 리소스 ID
     * @param isPrimary   메인 버튼 여부 (굵은 글씨)
     * @param hasBorder   테두리 여부
     * @return 생성된 버튼
     */
    private Button createStyledButton(Context context, String text, int colorRes,
                                      int textColorRes, boolean isPrimary, boolean hasBorder) {
        // Colors are resolved from the passed context, while sizes in dpToPx use the helper's
        // application context.
        Button button = new Button(context);
        button.setText(text);
        button.setTextColor(ContextCompat.getColor(context, textColorRes));
        button.setTextSize(15);
        button.setAllCaps(false);
        // Removing the state list animator drops the pressed-state elevation shadow so the flat
        // rounded background stays flat.
        button.setStateListAnimator(null); // 그림자 제거

        if (isPrimary) {
            button.setTypeface(null, Typeface.BOLD);
        }

        // 둥근 모서리 배경
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(ContextCompat.getColor(context, colorRes));
        bg.setCornerRadius(dpToPx(12));

        // 테두리 추가 (아니요 버튼용)
        if (hasBorder) {
            bg.setStroke(dpToPx(1), ContextCompat.getColor(context, R.color.review_border));
        }

        // The same drawable serves every state, so the button shows no separate pressed color.
        button.setBackgroundDrawable(bg);

        // 버튼 레이아웃 설정
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dpToPx(48)  // 48dp 높이 (Material Design 최소 터치 타겟)
        );
        // The 8dp bottom margin also applies to the last button and adds to the layout's 20dp
        // bottom padding.
        params.bottomMargin = dpToPx(8);
        button.setLayoutParams(params);

        return button;
    }

    /**
     * dp를 px로 변환
     *
     * @param dp 변환할 dp 값
     * @return 변환된 px 값
     */
    private int dpToPx(int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel, e.g. at density 2.75, 12dp gives 33px and 48dp gives 132px.
        return Math.round(dp * density);
    }

    // endregion

    // region 내부 동작 메서드

    /**
     * In-App Review API 호출
     * <p>
     * 실패하거나 다이얼로그가 표시되지 않은 것으로 판단되면 스토어 평가 페이지로 폴백합니다.
     */
    private void launchInAppReview(@NonNull Activity activity) {
        long startTime = System.currentTimeMillis();
        Logger.d(LOG_TAG1, LOG_TAG2, "launchInAppReview() - 시작 (STORE_CODE=S)");

        try {
            // Activity가 유효한지 확인
            if (activity.isFinishing() || activity.isDestroyed()) {
                Logger.e(LOG_TAG1, LOG_TAG2, "launchInAppReview() - Activity가 유효하지 않음 (finishing=" + activity.isFinishing() + ", destroyed=" + activity.isDestroyed() + ")");
                return;
            }

            // 🔧 ReviewManager 직접 생성 (매번 새로운 인스턴스 생성)
            reviewManager = ReviewManagerFactory.create(activity);

            Task<ReviewInfo> request = reviewManager.requestReviewFlow();
            request.addOnCompleteListener(task -> {
                // Callbacks run after the request completes, so the Activity may have finished by
                // now; that is why it is checked again below.
                long requestDuration = System.currentTimeMillis() - startTime;
                if (task.isSuccessful()) {
                    ReviewInfo reviewInfo = task.getResult();
                    Logger.d(LOG_TAG1, LOG_TAG2, "launchInAppReview() - ReviewInfo 획득 성공 (소요: " + requestDuration + "ms)");

                    // Activity 재확인
                    if (activity.isFinishing() || activity.isDestroyed()) {
                        Logger.e(LOG_TAG1, LOG_TAG2, "launchInAppReview() - Activity 종료됨 (ReviewInfo 획득 후)");
                        return;
                    }

                    // 🔧 Review Flow 실행
                    long flowStartTime = System.currentTimeMillis();
                    Task<Void> flow = reviewManager.launchReviewFlow(activity, reviewInfo);
                    flow.addOnCompleteListener(flowTask -> {
                        long flowDuration = System.currentTimeMillis() - flowStartTime;
                        long totalDuration = System.currentTimeMillis() - startTime;
                        Logger.d(LOG_TAG1, LOG_TAG2, "launchInAppReview() - Review Flow 완료 (Flow 소요: " + flowDuration + "ms, 전체 소요: " + totalDuration + "ms, 성공: " + flowTask.isSuccessful() + ")");

                        // 🔧 flowDuration이 1초 미만이면 다이얼로그 미표시로 판단
                        if (flowDuration < 1000) {
                            Logger.w(LOG_TAG1, LOG_TAG2, "launchInAppReview() - Review Flow가 " + flowDuration + "ms 만에 완료됨 → 다이얼로그 미표시로 판단, Play Store 폴백");

                            // Activity 유효성 재확인 후 Play Store로 폴백
                            if (!activity.isFinishing() && !activity.isDestroyed()) {
                                openPlayStoreForRating(activity);
                            }
                        } else {
                            Logger.d(LOG_TAG1, LOG_TAG2, "launchInAppReview() - Review 다이얼로그 표시된 것으로 판단 (" + flowDuration + "ms)");
                            // The last-shown timestamp is written only when the dialog counts as
                            // shown, so a fallback to the store does not start the 120-day wait.
                            prefs.edit().putLong("pref_in_app_review_last_shown", System.currentTimeMillis()).apply();
                        }
                    });
                } else {
                    // 실패 시 스토어로 폴백
                    Exception e = task.getException();
                    String errorMsg = "requestReviewFlow 실패 (소요: " + requestDuration + "ms): " +
                            (e != null ? e.getClass().getSimpleName() + " - " + e.getMessage() : "Unknown");
                    Logger.e(LOG_TAG1, LOG_TAG2, "launchInAppReview() - " + errorMsg);
                    // A canceled request (no exception) reaches the store fallback here; a failed
                    // request is handled by the failure listener below.
                    if (e == null) {
                        openPlayStoreForRating(activity);
                    }
                }
            });
            // This listener runs alongside the completion listener above, and only this one leads
            // to the store fallback for a failed request.
            request.addOnFailureListener(e -> {
                long duration = System.currentTimeMillis() - startTime;
                String errorMsg = "launchInAppReview() - onFailure (소요: " + duration + "ms): " +
                        e.getClass().getSimpleName() + " - " + e.getMessage();
                Logger.e(LOG_TAG1, LOG_TAG2, errorMsg);
                // 실패 시 Play Store로 폴백
                openPlayStoreForRating(activity);
            });
        } catch (Exception e) {
            long duration = System.currentTimeMillis() - startTime;
            String errorMsg = "launchInAppReview() - 예외 (소요: " + duration + "ms): " +
                    e.getClass().getSimpleName() + " - " + e.getMessage();
            Logger.e(LOG_TAG1, LOG_TAG2, errorMsg);
            // Any exception thrown while setting up the request sends the user to the store
            // instead.
            openPlayStoreForRating(activity);
        }
    }

    /**
     * 스토어 평가 페이지로 이동
     */
    private void openPlayStoreForRating(@NonNull Activity activity) {
        // Every exception is caught and logged, so the click handlers that call this never see an
        // error.
        try {
            // Activity가 유효한지 확인
            if (activity.isFinishing() || activity.isDestroyed()) {
                Logger.w(LOG_TAG1, LOG_TAG2, "openPlayStoreForRating() - Activity가 유효하지 않음, 스킵");
                return;
            }

            // 스토어명
            String storeName = "Galaxy Store";

            // storeName only appears in log lines; the actual navigation happens in
            // SmartAppsUtils.linkCheckForUpdates.
            Logger.d(LOG_TAG1, LOG_TAG2, "openPlayStoreForRating() - " + storeName + "로 이동 시작 (STORE_CODE=S)");

            // 🆕 사용자 알림
            Toast.makeText(activity, activity.getString(R.string.text_rate_redirect_playstore), Toast.LENGTH_SHORT).show();

            // 스토어 페이지로 이동
            SmartAppsUtils.linkCheckForUpdates(activity);

            Logger.d(LOG_TAG1, LOG_TAG2, "openPlayStoreForRating() - " + storeName + "로 이동 완료");
        }
        catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, "openPlayStoreForRating() - 예외: " + e.getClass().getSimpleName() + " - " + e.getMessage());
        }
    }

    /**
     * 프롬프트 표시 기록 (피로도 방지 카운터 증가)
     */
    private void recordPromptShown() {
        // A missing count reads as 0, so the first prompt stores 1.
        int totalCount = prefs.getInt("pref_total_prompt_count", 0);
        totalCount++;

        // The process ID serves as the session key, so a new process gets a new ID and the
        // once-per-session check starts over.
        String sessionId = String.valueOf(Process.myPid());

        prefs.edit()
                .putInt("pref_total_prompt_count", totalCount)
                .putString("pref_last_session_id", sessionId)
                .apply();

        Logger.d(LOG_TAG1, LOG_TAG2, "recordPromptShown() - 총 프롬프트 횟수: " + totalCount + "/" + MAX_TOTAL_PROMPTS + ", 세션: " + sessionId);
    }

    /**
     * "나중에" 선택 시 기록
     */
    private void recordRemindLater() {
        // The count drives both the backoff index and the 'Later' limit in shouldShowInAppReview.
        int remindCount = prefs.getInt("pref_remind_later_count", 0);
        remindCount++;

        prefs.edit()
                .putLong("pref_remind_later_time", System.currentTimeMillis())
                .putInt("pref_remind_later_count", remindCount)
                .apply();

        Logger.d(LOG_TAG1, LOG_TAG2, "recordRemindLater() - 나중에 다시 알림 시간 기록 (횟수: " + remindCount + "/" + MAX_REMIND_LATER_COUNT + ")");
    }

    /**
     * 전체 기록 초기화 (테스트용)
     */
    public void resetAllRecords() {
        // This also clears the declined flag and both counters, so a prompt can appear again once
        // the install and launch thresholds are met.
        prefs.edit()
                .remove("pref_first_launch_time")
                .remove("pref_launch_count")
                .remove("pref_last_rate_click_time")
                .remove("pref_in_app_review_last_shown")
                .remove("pref_remind_later_time")
                .remove("pref_user_declined_review")
                .remove("pref_total_prompt_count")
                .remove("pref_remind_later_count")
                .remove("pref_last_session_id")
                .apply();

        Logger.d(LOG_TAG1, LOG_TAG2, "resetAllRecords() - 모든 기록 초기화 완료 (피로도 방지 포함)");
    }

    /**
     * 현재 상태를 로거로 출력 (테스트용)
     */
    public void logCurrentStatus() {
        long currentTime = System.currentTimeMillis();
        long firstLaunchTime = prefs.getLong("pref_first_launch_time", 0);
        int launchCount = prefs.getInt("pref_launch_count", 0);
        long lastRateClickTime = prefs.getLong("pref_last_rate_click_time", 0);
        long lastReviewShownTime = prefs.getLong("pref_in_app_review_last_shown", 0);
        long remindLaterTime = prefs.getLong("pref_remind_later_time", 0);
        boolean userDeclined = prefs.getBoolean("pref_user_declined_review", false);

        // 피로도 방지 시스템 데이터
        int totalPromptCount = prefs.getInt("pref_total_prompt_count", 0);
        int remindLaterCount = prefs.getInt("pref_remind_later_count", 0);
        String lastSessionId = prefs.getString("pref_last_session_id", "없음");

        // 경과 일수 계산
        long daysSinceInstall = firstLaunchTime > 0 ? (currentTime - firstLaunchTime) / ONE_DAY_MILLIS : 0;
        // Keys that were never written are logged as -1 days, except days since install, which is
        // logged as 0.
        long daysSinceRateClick = lastRateClickTime > 0 ? (currentTime - lastRateClickTime) / ONE_DAY_MILLIS : -1;
        long daysSinceReviewShown = lastReviewShownTime > 0 ? (currentTime - lastReviewShownTime) / ONE_DAY_MILLIS : -1;
        long daysSinceRemindLater = remindLaterTime > 0 ? (currentTime - remindLaterTime) / ONE_DAY_MILLIS : -1;

        Logger.d(LOG_TAG1, LOG_TAG2, "=== In-App Review 상태 ===");
        Logger.d(LOG_TAG1, LOG_TAG2, "★ TEST_MODE: false ★");
        Logger.d(LOG_TAG1, LOG_TAG2, "스토어 코드: S (G=구글, S=삼성)");
        Logger.d(LOG_TAG1, LOG_TAG2, "설치 후 일수: " + daysSinceInstall + " (최소 " + MIN_DAYS_SINCE_INSTALL + ")");
        Logger.d(LOG_TAG1, LOG_TAG2, "실행 횟수: " + launchCount + " (최소 " + MIN_LAUNCH_COUNT + ")");
        Logger.d(LOG_TAG1, LOG_TAG2, "평가 버튼 클릭 후 일수: " + daysSinceRateClick + " (대기 " + DAYS_AFTER_RATE_CLICK + ")");
        Logger.d(LOG_TAG1, LOG_TAG2, "Review 표시 후 일수: " + daysSinceReviewShown + " (대기 " + DAYS_AFTER_REVIEW_SHOWN + ")");
        Logger.d(LOG_TAG1, LOG_TAG2, "나중에 선택 후 일수: " + daysSinceRemindLater + " (백오프 적용)");
        Logger.d(LOG_TAG1, LOG_TAG2, "사용자 거절 여부: " + userDeclined);
        Logger.d(LOG_TAG1, LOG_TAG2, "--- 피로도 방지 ---");
        Logger.d(LOG_TAG1, LOG_TAG2, "총 프롬프트 횟수: " + totalPromptCount + "/" + MAX_TOTAL_PROMPTS);
        Logger.d(LOG_TAG1, LOG_TAG2, "나중에 선택 횟수: " + remindLaterCount + "/" + MAX_REMIND_LATER_COUNT);
        Logger.d(LOG_TAG1, LOG_TAG2, "마지막 세션 ID: " + lastSessionId);
        Logger.d(LOG_TAG1, LOG_TAG2, "현재 세션 ID: " + Process.myPid());
        // This runs the full check, which adds its own reason line to the log.
        Logger.d(LOG_TAG1, LOG_TAG2, "표시 가능 여부: " + shouldShowInAppReview());
        Logger.d(LOG_TAG1, LOG_TAG2, "========================");
    }

    /**
     * Pre-Prompt 다이얼로그 표시 (앱의 라이트/다크 테마 자동 적용)
     *
     * @param activity 현재 Activity
     */
    private void showPrePromptDialog(@NonNull Activity activity) {
        try {
            // AlertDialog.Builder 생성 (테마는 자동으로 앱 테마를 따름)
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);

            // 커스텀 레이아웃을 프로그래밍적으로 생성 (XML 없이)
            LinearLayout mainLayout = new LinearLayout(activity);
            mainLayout.setOrientation(LinearLayout.VERTICAL);
            // The 24dp side padding plus the dialog's transparent window gives the rounded surface
            // a visible margin.
            mainLayout.setPadding(dpToPx(24), dpToPx(24), dpToPx(24), dpToPx(20));
            mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);

            GradientDrawable bg = new GradientDrawable();
            bg.setColor(ContextCompat.getColor(activity, R.color.surface_primary));
            bg.setCornerRadius(dpToPx(20));
            mainLayout.setBackgroundDrawable(bg);

            // 별 아이콘 추가
            ImageView starIcon = new ImageView(activity);
            starIcon.setImageResource(R.drawable.ic_star_24px);
            starIcon.setColorFilter(ContextCompat.getColor(activity, R.color.warning_orange));  // 주황색 틴트
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                    dpToPx(56), dpToPx(56));  // 56dp 크기
            iconParams.bottomMargin = dpToPx(16);
            starIcon.setLayoutParams(iconParams);
            mainLayout.addView(starIcon);

            // 타이틀 TextView
            TextView titleView = new TextView(activity);
            titleView.setText(R.string.text_rate_prompt_title);
            titleView.setTextSize(18);
            titleView.setTextColor(ContextCompat.getColor(activity, R.color.text_primary));
            titleView.setGravity(Gravity.CENTER);
            titleView.setTypeface(null, Typeface.BOLD);
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            titleParams.bottomMargin = dpToPx(12);
            titleView.setLayoutParams(titleParams);
            mainLayout.addView(titleView);

            // 설명 TextView
            TextView descView = new TextView(activity);
            descView.setText(R.string.text_rate_prompt_desc);
            descView.setTextSize(14);
            descView.setTextColor(ContextCompat.getColor(activity, R.color.text_secondary));
            descView.setGravity(Gravity.CENTER);
            descView.setLineSpacing(dpToPx(2), 1.0f);
            LinearLayout.LayoutParams descParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            descParams.bottomMargin = dpToPx(24);
            descView.setLayoutParams(descParams);
            mainLayout.addView(descView);

            // 버튼 컨테이너 (세로 레이아웃)
            LinearLayout buttonLayout = new LinearLayout(activity);
            buttonLayout.setOrientation(LinearLayout.VERTICAL);
            buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // '예' 버튼 생성
            Button btnYes = createStyledButton(activity,
                    activity.getString(R.string.text_rate_prompt_yes),
                    R.color.review_btn_primary_bg,
                    R.color.review_btn_primary_text,
                    true,
                    false);

            // '나중에' 버튼 생성
            Button btnLater = createStyledButton(activity,
                    activity.getString(R.string.text_rate_prompt_later),
                    R.color.review_btn_secondary_bg,
                    R.color.review_btn_secondary_text,
                    false,
                    false);

            // '아니요' 버튼 생성
            Button btnNo = createStyledButton(activity,
                    activity.getString(R.string.text_rate_prompt_no),
                    R.color.review_btn_tertiary_bg,
                    R.color.review_btn_tertiary_text,
                    false,
                    true);

            buttonLayout.addView(btnYes);
            buttonLayout.addView(btnLater);
            buttonLayout.addView(btnNo);

            mainLayout.addView(buttonLayout);

            builder.setView(mainLayout);

            // The dialog is created here, before the listeners are attached, because each listener
            // captures it in order to dismiss it.
            AlertDialog dialog = builder.create();

            // 다이얼로그 배경 투명하게
            if (dialog.getWindow() != null) {
                // The window background is made transparent so that only the rounded layout
                // background is visible.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            }

            // '예' 버튼 클릭
            btnYes.setOnClickListener(v -> {
                // 'Yes' does not record a rate click, so it never starts the 180-day wait; the
                // total count and session checks still apply.
                dialog.dismiss();

                Logger.d(LOG_TAG1, LOG_TAG2, "Pre-Prompt: 사용자가 '예' 선택");
                Logger.d(LOG_TAG1, LOG_TAG2, "Pre-Prompt: 스토어 평가 페이지로 직접 이동 (TEST_MODE=" + TEST_MODE + ", STORE=S)");

                // 스토어 평가 페이지로 바로 이동
                openPlayStoreForRating(activity);
            });

            // '나중에' 버튼 클릭
            btnLater.setOnClickListener(v -> {
                dialog.dismiss();
                // Only 'Later' advances the backoff; canceling with back or an outside tap records
                // nothing beyond the prompt count.
                recordRemindLater();
                Logger.d(LOG_TAG1, LOG_TAG2, "Pre-Prompt: 사용자가 '나중에' 선택");
            });

            // '아니요' 버튼 클릭
            btnNo.setOnClickListener(v -> {
                dialog.dismiss();
                // Declining is permanent: shouldShowInAppReview checks this flag first and returns
                // false until resetAllRecords clears it.
                recordUserDeclined();
                Logger.d(LOG_TAG1, LOG_TAG2, "Pre-Prompt: 사용자가 '아니요' 선택");
            });

            // 다이얼로그 취소 가능 설정
            dialog.setCancelable(true);

            // 다이얼로그 표시 전에 기록 (화면 보여지기 직전)
            // 피로도 방지 카운터 증가
            recordPromptShown();

            // 다이얼로그 표시
            dialog.show();

        } catch (Exception e) {
            // A failure while building or showing the dialog is logged only; the prompt count may
            // already have been incremented.
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    /**
     * 사용자가 '아니요' 선택 시 기록
     */
    private void recordUserDeclined() {
        prefs.edit()
                .putBoolean("pref_user_declined_review", true)
                .apply();

        Logger.d(LOG_TAG1, LOG_TAG2, "recordUserDeclined() - 사용자가 평가 거절");
    }

    // endregion

    // region 외부 인터페이스

    /**
     * 앱 실행 시 호출 (실행 횟수 및 최초 실행 시간 기록)
     */
    public void recordAppLaunch() {
        // Both updates go into one editor and one apply, so the first launch time and the count
        // are written together.
        SharedPreferences.Editor editor = prefs.edit();

        // 최초 실행 시간 기록
        long firstLaunchTime = prefs.getLong("pref_first_launch_time", 0);
        // The first launch time is written only while it is unset, so later launches never move
        // the install date.
        if (firstLaunchTime == 0) {
            editor.putLong("pref_first_launch_time", System.currentTimeMillis());
            Logger.d(LOG_TAG1, LOG_TAG2, "recordAppLaunch() - 최초 실행 시간 기록");
        }

        // 실행 횟수 증가
        int launchCount = prefs.getInt("pref_launch_count", 0);
        launchCount++;
        editor.putInt("pref_launch_count", launchCount);
        editor.apply();

        Logger.d(LOG_TAG1, LOG_TAG2, "recordAppLaunch() - 실행 횟수: " + launchCount);
    }

    /**
     * 평가 버튼 클릭 시 기록
     */
    public void recordRateButtonClick() {
        // Starts the 180-day wait checked in shouldShowInAppReview.
        prefs.edit()
                .putLong("pref_last_rate_click_time", System.currentTimeMillis())
                .apply();
        Logger.d(LOG_TAG1, LOG_TAG2, "recordRateButtonClick() - 평가 버튼 클릭 시간 기록");
    }

    /**
     * 사용자가 평가 버튼을 클릭했을 때 호출 (즉시 스토어 페이지 표시)
     *
     * @param activity 현재 Activity
     */
    public void onRateButtonClicked(@NonNull Activity activity) {
        // 평가 버튼 클릭 시간 기록
        recordRateButtonClick();

        // Navigates regardless of shouldShowInAppReview, because an explicit button press is not
        // throttled.
        Logger.d(LOG_TAG1, LOG_TAG2, "onRateButtonClicked() - 스토어 평가 페이지로 직접 이동 (STORE_CODE=S)");

        // 스토어로 직접 연결
        openPlayStoreForRating(activity);
    }

    /**
     * In-App 피드백/Review 표시 가능한지 확인
     * <p>
     * 조건:
     * 1. 사용자가 '아니요' 선택한 적이 없음
     * 2. 설치 후 5일 이상
     * 3. 실행 횟수 5회 이상
     * 4. 평가 버튼 클릭 후 180일 경과 (마지막 기록)
     * 5. Review 표시 후 120일 경과 (마지막 기록)
     * 6. 나중에 선택 후 백오프 대기
     * 7. 총 프롬프트 3회 미도달
     * 8. '나중에' 2회 초과 안함
     * 9. 이번 세션에서 아직 표시 안함
     *
     * @return 표시 가능 여부
     */
    public boolean shouldShowInAppReview() {
        // 1. 사용자가 '아니요' 선택했으면 표시 안함
        boolean userDeclined = prefs.getBoolean("pref_user_declined_review", false);
        // The checks return at the first one that fails, so only one reason is logged per call and
        // nothing is written to preferences.
        if (userDeclined) {
            Logger.d(LOG_TAG1, LOG_TAG2, "shouldShowInAppReview() - 사용자가 이전에 거절함");
            return false;
        }

        long currentTime = System.currentTimeMillis();

        // 2. 설치 후 5일 이상 체크
        long firstLaunchTime = prefs.getLong("pref_first_launch_time", 0);
        // Without a recorded first launch, a prompt is never shown, even if recordAppLaunch was
        // never called.
        if (firstLaunchTime == 0) {
            Logger.d(LOG_TAG1, LOG_TAG2, "shouldShowInAppReview() - 최초 실행 기록 없음");
            return false;
        }

        // Integer division drops the remainder, e.g. 4 days 23 hours gives 4, which is still under
        // 5; a clock set back gives a negative value and also fails.
        long daysSinceInstall = (currentTime - firstLaunchTime) / ONE_DAY_MILLIS;
        if (daysSinceInstall < MIN_DAYS_SINCE_INSTALL) {
            Logger.d(LOG_TAG1, LOG_TAG2, "shouldShowInAppReview() - 설치 후 " + daysSinceInstall + "일 (최소 " + MIN_DAYS_SINCE_INSTALL + "일 필요)");
            return false;
        }

        // 3. 실행 횟수 5회 이상 체크
        int launchCount = prefs.getInt("pref_launch_count", 0);
        if (launchCount < MIN_LAUNCH_COUNT) {
            Logger.d(LOG_TAG1, LOG_TAG2, "shouldShowInAppReview() - 실행 횟수 " + launchCount + "회 (최소 " + MIN_LAUNCH_COUNT + "회 필요)");
            return false;
        }

        // 4. 평가 버튼 클릭 후 180일 경과 체크
        long lastRateClickTime = prefs.getLong("pref_last_rate_click_time", 0);
        // A zero timestamp means the wait was never started, so the check is skipped.
        if (lastRateClickTime > 0) {
            long daysSinceRateClick = (currentTime - lastRateClickTime) / ONE_DAY_MILLIS;
            if (daysSinceRateClick < DAYS_AFTER_RATE_CLICK) {
                Logger.d(LOG_TAG1, LOG_TAG2, "shouldShowInAppReview() - 평가 버튼 클릭 후 " + daysSinceRateClick + "일 (180일 대기 필요)");
                return false;
            }
        }

        // 5. Review 표시 후 120일 경과 체크
        long lastReviewShownTime = prefs.getLong("pref_in_app_review_last_shown", 0);
        if (lastReviewShownTime > 0) {
            long daysSinceReviewShown = (currentTime - lastReviewShownTime) / ONE_DAY_MILLIS;
            if (daysSinceReviewShown < DAYS_AFTER_REVIEW_SHOWN) {
                Logger.d(LOG_TAG1, LOG_TAG2, "shouldShowInAppReview() - 마지막 Review 표시 후 " + daysSinceReviewShown + "일 (120일 대기 필요)");
                return false;
            }
        }

        // 6. 나중에 선택 후 백오프 대기 체크 (배열 기반)
        long remindLaterTime = prefs.getLong("pref_remind_later_time", 0);
        int remindLaterCount = prefs.getInt("pref_remind_later_count", 0);

        // The backoff applies only after at least one 'Later' with a recorded time.
        if (remindLaterTime > 0 && remindLaterCount > 0) {
            // 배열 인덱스 계산 (0-based)
            int backoffIndex = Math.min(remindLaterCount - 1, REMIND_LATER_BACKOFF_DAYS.length - 1);
            int daysToWait = REMIND_LATER_BACKOFF_DAYS[backoffIndex];

            long daysSinceRemindLater = (currentTime - remindLaterTime) / ONE_DAY_MILLIS;
            if (daysSinceRemindLater < daysToWait) {
                Logger.d(LOG_TAG1, LOG_TAG2, "shouldShowInAppReview() - 나중에 선택 후 " + daysSinceRemindLater + "일 (백오프 " + daysToWait + "일 대기 필요, 횟수: " + remindLaterCount + ")");
                return false;
            }
        }

        // 7. 총 프롬프트 3회 제한 체크
        int totalPromptCount = prefs.getInt("pref_total_prompt_count", 0);
        // The total count includes prompts closed by any button or by canceling, because it is
        // written before the dialog is shown.
        if (totalPromptCount >= MAX_TOTAL_PROMPTS) {
            Logger.d(LOG_TAG1, LOG_TAG2, "shouldShowInAppReview() - 총 프롬프트 " + totalPromptCount + "회 도달 (최대 " + MAX_TOTAL_PROMPTS + "회) - 더 이상 표시 안함");
            return false;
        }

        // 8. '나중에' 2회 제한 체크
        if (remindLaterCount > MAX_REMIND_LATER_COUNT) {
            Logger.d(LOG_TAG1, LOG_TAG2, "shouldShowInAppReview() - 나중에 " + remindLaterCount + "회 선택 (최대 " + MAX_REMIND_LATER_COUNT + "회) - 더 이상 표시 안함");
            return false;
        }

        // 9. 이번 세션에서 이미 표시됐는지 체크
        String currentSessionId = String.valueOf(Process.myPid());
        // The stored session ID is written only by recordPromptShown, so this blocks only a second
        // prompt within the same process.
        String lastSessionId = prefs.getString("pref_last_session_id", "");
        if (currentSessionId.equals(lastSessionId)) {
            Logger.d(LOG_TAG1, LOG_TAG2, "shouldShowInAppReview() - 이번 세션에서 이미 프롬프트 표시됨");
            return false;
        }

        Logger.d(LOG_TAG1, LOG_TAG2, "shouldShowInAppReview() - 모든 조건 충족, Review 표시 가능 (총 " + totalPromptCount + "/" + MAX_TOTAL_PROMPTS + "회)");
        return true;
    }

    /**
     * 조건 충족 시 Pre-Prompt 다이얼로그 표시
     * <p>
     * '예' 버튼 클릭 시 스토어 평가 페이지를 엽니다.
     * <p>
     * 사용 방법:
     *    helper.showPrePromptAndReview(activity);
     * (shouldShowInAppReview 체크는 내부에서 자동 수행)
     *
     * @param activity 현재 Activity
     */
    public void showPrePromptAndReview(@NonNull Activity activity) {
        // 조건 확인 (사용자가 수동으로 호출했어도 체크)
        if (!shouldShowInAppReview()) {
            // Callers may invoke this on every launch or screen, because this gate decides whether
            // anything is shown.
            return;
        }

        // 다이얼로그 표시
        showPrePromptDialog(activity);
    }

    /**
     * 기존 호환성을 위한 메서드 (showPrePromptAndReview 사용 권장)
     *
     * @param activity 현재 Activity
     */
    public void tryShowInAppReview(@NonNull Activity activity) {
        // showPrePromptAndReview로 위임
        showPrePromptAndReview(activity);
    }

    // endregion
}
