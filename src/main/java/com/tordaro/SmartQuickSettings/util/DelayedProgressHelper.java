package com.tordaro.SmartQuickSettings.util;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

/**
 * A utility class to manage delayed-show progress dialogs.
 *
 * Features:
 * - Prevents progress from appearing during very short operations.
 * - Provides safe `showDelayed()` and `dismiss()` methods.
 * - Built-in safeguards against duplicate show/dismiss calls.
 * - Comes with lifecycle logs via Logger.
 */
public class DelayedProgressHelper {

    private static final String LOG_TAG1 = "DelayedProgressHelper";
    private static final String LOG_TAG2 = "QuickSettings";

    /**
     * State is not locked. showRunnable runs on the main looper, so the public methods are meant
     * to be called on the main thread as well.
     */
    private final Handler handler;
    private final Runnable showRunnable;
    private final Runnable dismissRunnable;
    private final long delayMs;

    /**
     * isRequested means a show is pending or done, and isShowing means showAction has run.
     * isDismissed stays set after a dismiss and blocks showDelayed until reset.
     */
    private boolean isShowing = false;
    private boolean isRequested = false;
    private boolean isDismissed = false;

    /**
     * Constructs a delayed progress helper.
     *
     * @param showAction     UI action to show the progress dialog
     * @param dismissAction  UI action to dismiss the progress dialog
     * @param delayMs        Delay duration before showing the progress; negative values are treated as 0
     */
    public DelayedProgressHelper(@NonNull Runnable showAction,
                                 @NonNull Runnable dismissAction,
                                 long delayMs) {
        // @NonNull is not enforced at runtime, so nulls are rejected here explicitly.
        if (showAction == null || dismissAction == null) {
            throw new IllegalArgumentException("Runnable must not be null");
        }

        this.handler = new Handler(Looper.getMainLooper());
        // Example: -200 becomes 0, which still posts the show to the next looper turn instead of
        // running it inline.
        this.delayMs = (delayMs < 0) ? 0 : delayMs;

        this.showRunnable = () -> {
            // State is checked again when the delay fires, so a dismiss in the meantime suppresses
            // the show. isShowing is set first, so a showAction that throws still counts as shown.
            if (isRequested && !isShowing && !isDismissed) {
                isShowing = true;
                try {
                    showAction.run(); // Show the progress UI
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
            }
        };

        this.dismissRunnable = () -> {
            if (isShowing || isRequested) {
                try {
                    dismissAction.run(); // Dismiss the UI
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
                isShowing = false;
                isRequested = false;
                isDismissed = true;
            }
        };
    }

    /**
     * Requests to show the progress after a delay.
     * Ignored if called after dismiss.
     */
    public void showDelayed() {
        Logger.d(LOG_TAG1, LOG_TAG2, "showDelayed()");

        if (isDismissed || isShowing) {
            return;
        }
        isRequested = true;
        isShowing = false;
        // Removing the pending callback first makes repeated calls restart the delay instead of
        // queuing several shows.
        handler.removeCallbacks(showRunnable);
        try {
            handler.postDelayed(showRunnable, delayMs);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    /**
     * Dismisses the progress immediately and cancels any pending show.
     */
    public void dismiss() {
        Logger.d(LOG_TAG1, LOG_TAG2, "dismiss()");

        // The pending show is cancelled first so it cannot fire after the dismiss. If nothing was
        // requested, this is a no-op and isDismissed is not set.
        handler.removeCallbacks(showRunnable);

        if (isShowing || isRequested) {
            try {
                dismissRunnable.run();
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
            isShowing = false;
            isRequested = false;
            isDismissed = true;
        }
    }

    /**
     * Returns true if the progress UI is currently showing.
     *
     * @return boolean  visibility of the dialog
     */
    public boolean isShowing() {
        Logger.d(LOG_TAG1, LOG_TAG2, "isShowing()");

        return isShowing;
    }

    /**
     * Resets the internal state. Call this before reusing the helper.
     */
    public void reset() {
        // Clears the dismissed flag so showDelayed works again. dismissAction is not called, so a
        // visible dialog stays visible.
        isShowing = false;
        isRequested = false;
        isDismissed = false;
        handler.removeCallbacks(showRunnable);
    }
}
