package com.tordaro.SmartQuickSettings.classes;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Keeps the views of one app row, so they are looked up once and reused when the row is filled
 * again.
 */
public class AppListViewHolder {
    public ImageView icon;          // 아이콘
    public TextView name;           // App 이름
    public TextView pkg;            // 패키지이름
    public TextView filesize;       // 용량
    public TextView path;           // 실제 위치 경로
    public TextView version;        // 버전
    public TextView installed;        // 설치된 시간
    public TextView updated;          // 업데이트된 시간
    public TextView permissions;          //접근 권한
    public LinearLayout application_information;
}
