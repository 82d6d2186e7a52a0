package com.tordaro.SmartQuickSettings.util;

public final class Common {

    private Common() {}

    /** systemCode of each preset one-tap profile, in preset order. */
    public static final String[] ALL_SYSTEM_CODES = {"NORMAL", "MEETING", "SLEEP", "POWER_SAVE", "DRIVING"};

    /** Days to wait after the n-th "later" on the review prompt; the last entry repeats. */
    public static final int[] REVIEW_PROD_REMIND_LATER_BACKOFF_DAYS = {30, 60};
}
