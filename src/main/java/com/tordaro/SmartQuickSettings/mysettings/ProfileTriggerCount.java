package com.tordaro.SmartQuickSettings.mysettings;

/**
 * 프로파일별 활성 트리거 개수 집계용 POJO.
 */
public class ProfileTriggerCount {
    /** OneTapProfileEntity.id */
    public long profileId;
    /** 해당 프로파일의 활성(isEnabled=1) 트리거 개수 */
    public int count;
}
