package com.tordaro.SmartQuickSettings.widget;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.tordaro.SmartQuickSettings.R;
import com.tordaro.SmartQuickSettings.fragment.AllSettingsListFragment;

public class WidgetSearchActivity extends AppCompatActivity {
	// 위젯 ID를 전달하기 위한 키
	public static final String EXTRA_APPWIDGET_ID = "appWidgetId";
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_widget_search_host);
		
		// XML에 정의된 FrameLayout 컨테이너에 Fragment를 삽입합니다.
		// 2. 먼저 넘어온 Intent를 가져옵니다.
		Intent intent = getIntent();
		
		// 3. Intent에서 위젯 ID("appWidgetId")를 가져옵니다.
		int appWidgetId = intent.getIntExtra(EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		
		// 4. Intent에서 음성 실행 플래그("launch_voice")를 가져옵니다.
		boolean launchVoice = intent.getBooleanExtra("launch_voice", false);
		
		// 5. SharedPreferences에서 해당 위젯 ID에 저장된 검색어를 가져옵니다.
		String initialQuery = WidgetPrefs.getQuery(this, appWidgetId);
		
		// 처음 생성될 때만 Fragment를 추가합니다.
		if (savedInstanceState == null) {
			// After recreation the fragment manager restores the existing fragment, so adding it
			// again would stack a second copy.
			Fragment fragment = new AllSettingsListFragment();
			
			// Fragment에 데이터를 전달하기 위한 Bundle을 생성합니다.
			Bundle args = new Bundle();
			
			// Bundle에 검색어와 위젯 ID를 담습니다.
			args.putInt("appWidgetId", appWidgetId);
			// These keys must match what AllSettingsListFragment reads. The ID is
			// INVALID_APPWIDGET_ID when the launching intent had no "appWidgetId" extra.
			args.putString("extra_initial_query", initialQuery);
			args.putBoolean("launch_voice", launchVoice);
			
			// Fragment의 arguments로 설정합니다.
			fragment.setArguments(args);
			
			// 설정된 검색어와 함께 Fragment를 화면에 보여줍니다.
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.fragment_container, fragment, "AllSettingsListFragment")
					.commit();
		}
		
	}
	
	// 화면이 일시정지될 때 위젯에 새로고침 신호를 보냅니다.
	@Override
	public void onPause() {
		super.onPause();
		// 설정을 변경하고 돌아왔을 때 위젯을 새로고침하기 위해 브로드캐스트를 보냅니다.
		Intent intent = new Intent("com.tordaro.SmartQuickSettings.widgets.ACTION_REFRESH");
		// The explicit component limits delivery to SearchWidgetProvider. The refresh is sent on
		// every pause, not only after a setting has changed.
		intent.setComponent(new ComponentName(this, SearchWidgetProvider.class));
		sendBroadcast(intent);
	}
}
