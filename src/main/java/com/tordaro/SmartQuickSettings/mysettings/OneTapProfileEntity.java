package com.tordaro.SmartQuickSettings.mysettings;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * ── OneTapProfileEntity ────────────────────────────────────────────────────
 * 원탭 모드 프로필.
 * 핵심 개념:
 *   - 기본 시스템 프로필 (프리셋)
 *   - 사용자 프로필 : 사용자가 이름/아이콘 변경 가능
 */
@Entity(tableName = "onetap_profiles")
public class OneTapProfileEntity {

    /**
     * An id of 0 on insert makes Room assign a new id, which insertProfile returns.
     */
    @PrimaryKey(autoGenerate = true)
    public long id;

    @ColumnInfo(name = "name")
    public String name;

    /**
     * 아이콘 drawable 리소스 이름
     * 동적으로 바꾸기 때문에 문자열로 저장
     */
    public String iconResName;

    /**
     * true  → 기본 시스템 프로필
     * false → 사용자 추가 프로필
     */
    public boolean isPreset;

    /**
     * 프로필 활성화 여부
     */
    public boolean isEnabled;

    public int sortOrder;

    public long createdAt;

    // ── 프로필 실행 통계 ────────────────────────────────────
    public int  activateCount;     // 프로필 실행 총 횟수
    /**
     * 0 means never activated; getLastActivatedProfile skips such rows.
     */
    public long lastActivatedAt;   // 마지막으로 실행한 시각

    /**
     * Null for profiles without a code; getExistingSystemCodes skips nulls.
     */
    public String systemCode;
}
