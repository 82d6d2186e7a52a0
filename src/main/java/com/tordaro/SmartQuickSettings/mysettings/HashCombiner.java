package com.tordaro.SmartQuickSettings.mysettings;

/**
 * 두 int 값과 하나의 객체로부터 해시코드를 계산하는 클래스
 */
public abstract class HashCombiner {
    /**
     * Int overflow wraps silently. Inputs 1, 2, null give 31*1+2=33, then 33*31+0=1023.
     */
    public static int combineHash(final int iconRes, final int tintColorRes, final Object title) {
        int result = iconRes;
        result = 31 * result + tintColorRes;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        return result;
    }
}
