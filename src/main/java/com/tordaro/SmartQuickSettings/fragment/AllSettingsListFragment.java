/*
 * Shows a searchable list of every settings entry published by the shared view model, and keeps a
 * home-screen search widget in step with the typed query. The view model's list is observed into
 * allSettings. Typing, reset, the search button, editor actions and voice results all end either
 * in filterSettings or in restoring allSettings, and updateEmptyView then swaps the list and empty
 * cards. The widget ID and initial query come from the fragment arguments, with the activity
 * intent as a fallback for the ID. While a valid widget ID is held, each query change is saved and
 * broadcast to the search widget, and favorite toggles trigger a debounced refresh of the
 * favorites widget. Static helpers read the Settings ACTION_ constants by reflection, and an
 * instance method exports them as string-resource lines to the Downloads folder.
 */
package com.tordaro.SmartQuickSettings.fragment;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tordaro.SmartQuickSettings.MainActivity;
import com.tordaro.SmartQuickSettings.R;
import com.tordaro.SmartQuickSettings.mysettings.SettingEntity;
import com.tordaro.SmartQuickSettings.mysettings.SettingsCommonViewModel;
import com.tordaro.SmartQuickSettings.mysettings.SettingsListAdapter;
import com.tordaro.SmartQuickSettings.util.AdmobBannerManager;
import com.tordaro.SmartQuickSettings.util.CommonUtils;
import com.tordaro.SmartQuickSettings.util.FirebaseAnalyticsManager;
import com.tordaro.SmartQuickSettings.util.GoogleMobileAdsConsentManager;
import com.tordaro.SmartQuickSettings.util.Logger;
import com.tordaro.SmartQuickSettings.util.SmartAppsUtils;
import com.tordaro.SmartQuickSettings.widget.FavoritesWidgetProvider;
import com.tordaro.SmartQuickSettings.widget.SearchWidgetProvider;
import com.tordaro.SmartQuickSettings.widget.WidgetPrefs;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AllSettingsListFragment extends Fragment {

	/**
	 * Both tags are passed together on every Logger call in this class.
	 */
	private static final String LOG_TAG1 = "AllSettingsListFragment";
	private static final String LOG_TAG2 = "QuickSettings";

	/**
	 * Menu item IDs, compared only in onMenuItemSelected below.
	 */
	private static final int MENU_RELOAD = 10011;
	private static final int MENU_RECOMMEND = 10002;
	private static final int MENU_FAVORITES = 10012;

	private SettingsCommonViewModel viewModel;
	private SettingsListAdapter adapter;
	/**
	 * Unfiltered copy of the latest view model list. The observer replaces its contents, and the
	 * filter and empty-query paths read from it.
	 */
	private final List<SettingEntity> allSettings = new ArrayList<>();
	private RecyclerView rv;

	// 위젯 관련
	private int appWidgetIdFromArgs = AppWidgetManager.INVALID_APPWIDGET_ID;
	/**
	 * Stays null when there are no arguments, and becomes "" when the arguments lack the key. Both
	 * cases skip the initial filter.
	 */
	private String initialQueryFromArgs = null;
	private boolean launchVoiceOnStart = false;

	// 음성
	private ActivityResultLauncher<Intent> voiceLauncher;
	private ActivityResultLauncher<String> permissionLauncher;

	// UI
	EditText etSearch;
	ImageView ivSearch, ivReset;
	TextView tvEmpty;

	private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;
	private FrameLayout adContainerView;
	private AdmobBannerManager bannerAdManager;

	/**
	 * Bound to the main looper so the refresh runs on the UI thread. onDestroyView clears its
	 * queue, so a pending refresh never fires after the view is gone.
	 */
	private final Handler favWidgetHandler = new Handler(Looper.getMainLooper());
	private final Runnable favWidgetRefresh = () -> {
		try {
			FavoritesWidgetProvider.forceRefresh(requireContext().getApplicationContext());
		} catch (Exception e) {
			Logger.e(LOG_TAG1, LOG_TAG2, "forceRefresh error:" + e);
		}
	};
	/**
	 * Each call cancels the pending refresh and reposts it. Toggles 100 ms apart therefore cause a
	 * single refresh, 250 ms after the last toggle.
	 */
	private void scheduleFavoritesWidgetRefresh() {
		favWidgetHandler.removeCallbacks(favWidgetRefresh);
		// 살짝 디바운스 (너무 자주 호출되는 거 방지)
		favWidgetHandler.postDelayed(favWidgetRefresh, 250);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(requireActivity());
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_all_settings_list, container, false);
	}

	@Override
	public void onDestroy() {
		// Destroyed here; one made for an earlier view is destroyed when its replacement is created.
		if (bannerAdManager != null) {
			bannerAdManager.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		// Drops any pending favorites-widget refresh before the view is torn down.
		favWidgetHandler.removeCallbacksAndMessages(null);
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		if (bannerAdManager != null) {
			bannerAdManager.pause();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		// 애널리틱스
		FirebaseAnalyticsManager firebaseAnalyticsManager = FirebaseAnalyticsManager.getInstance(requireContext());
		firebaseAnalyticsManager.logScreenView("QS_AllSettingsListFragment", "QS_AllSettingsListFragment");

		// Fixed title and navigation indices are passed only when the host is MainActivity.
		if (getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).setActionBarTitleNum(9);
			((MainActivity) getActivity()).setNavigationView(5);
		}

		if (bannerAdManager != null) {
			bannerAdManager.resume();
		}
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// 메뉴
		setupMenu();

		// 음성 인식 결과를 검색창에 반영
		voiceLauncher = registerForActivityResult(
				new ActivityResultContracts.StartActivityForResult(),
				result -> {
					// Only the first recognition candidate is used. setText fires the text
					// watcher, so a spoken query is filtered and saved to the widget just like a
					// typed one, and the cursor is moved to the end.
					if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
						ArrayList<String> results = result.getData().getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
						if (results != null && !results.isEmpty()) {
							String spoken = results.get(0);
							etSearch.setText(spoken);
							etSearch.setSelection(spoken.length());
						}
					}
				}
		);

		// 권한 요청
		permissionLauncher = registerForActivityResult(
				new ActivityResultContracts.RequestPermission(),
				isGranted -> {
					// On denial, the toast is shown only if the fragment is still attached.
					if (isGranted) {
						// 음성 실행
						startVoiceRecognition();
					} else {
						if (isAdded() && getContext() != null) {
							Toast.makeText(getContext(), getString(R.string.text_need_voice_perm), Toast.LENGTH_SHORT).show();
						}
					}
				}
		);

		rv = view.findViewById(R.id.recyclerViewSettings);
		rv.setLayoutManager(new LinearLayoutManager(getContext()));

		// ViewModel & Adapter
		viewModel = new ViewModelProvider(this).get(SettingsCommonViewModel.class);
		// The adapter gets the same view model, and it also supplies the localized names used by
		// filterSettings.
		adapter = new SettingsListAdapter(getContext(), viewModel);
		rv.setAdapter(adapter);
		// 즐겨찾기 변경 → 위젯 갱신
		adapter.setOnFavoriteToggledListener((setting, newState) -> scheduleFavoritesWidgetRefresh());

		// UI refs
		etSearch = view.findViewById(R.id.etSearch);
		ivReset = view.findViewById(R.id.ivReset);
		ivSearch = view.findViewById(R.id.ivSearch);
		tvEmpty = view.findViewById(R.id.tvEmpty);

		// ================== 인자/인텐트 소스에서 초기 질의/음성 의도 파싱 ==================
		Bundle args = getArguments();
		if (args != null) {
			// Arguments take precedence. The activity intent is consulted only for the widget ID,
			// never for the query or the voice flag.
			appWidgetIdFromArgs = args.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
			initialQueryFromArgs = args.getString("extra_initial_query", "");
			launchVoiceOnStart = args.getBoolean("launch_voice", false);
		}
		if (appWidgetIdFromArgs == AppWidgetManager.INVALID_APPWIDGET_ID && requireActivity().getIntent() != null) {
			appWidgetIdFromArgs = requireActivity().getIntent().getIntExtra(
					AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID
			);
		}
		// For example, the query "wifi" puts "wifi" in the box with the cursor after the final
		// "i". The text is set before the text watcher is attached, so this does not save the
		// query back to the widget.
		if (initialQueryFromArgs != null && !initialQueryFromArgs.isEmpty()) {
			etSearch.setText(initialQueryFromArgs);
			etSearch.setSelection(initialQueryFromArgs.length());
			filterSettings(initialQueryFromArgs);
		}
		// =====================================================================
		// 설정 목록 옵저빙
		viewModel.getValidSettings().observe(getViewLifecycleOwner(), modelList -> {
			// Replaced in place because allSettings is final and the filter paths iterate over it.
			allSettings.clear();
			allSettings.addAll(modelList);

			// A query already in the search box (e.g. the widget's) stays applied to the new list.
			String query = etSearch.getText().toString().trim();
			if (!query.isEmpty()) {
				filterSettings(query);
				return;
			}

			// Posted to the RecyclerView's queue, so the adapter update runs after this observer
			// callback returns.
			rv.post(() -> {
				adapter.setData(modelList);
				updateEmptyView(adapter.getItemCount());
			});
		});

		// 검색 + 위젯 쿼리 저장
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override public void afterTextChanged(Editable s) {
				// Trimmed first, so "  bt " is saved and filtered as "bt". Every edit saves the
				// query, including edits that change only whitespace.
				String query = s.toString().trim();
				// 위젯에 반영
				persistQueryAndRefresh(query);

				// An empty query restores the full unfiltered list.
				if (query.isEmpty()) {
					rv.post(() -> {
						adapter.setData(allSettings);
						updateEmptyView(adapter.getItemCount());
					});
				} else {
					filterSettings(query);
				}
			}
		});

		// 리셋
		ivReset.setOnClickListener(v -> {
			// Clearing the text also fires the watcher. Both paths save "" and restore
			// allSettings.
			etSearch.setText("");
			persistQueryAndRefresh("");
			rv.post(() -> {
				adapter.setData(allSettings);
				updateEmptyView(adapter.getItemCount());
			});
		});

		// 음성 검색 아이콘
		ivSearch.setOnClickListener(v -> {
			// 오디오 권한 획득 후 음성인식 시작(겸용)
			if (ContextCompat.checkSelfPermission(requireContext(), android.Manifest.permission.RECORD_AUDIO)
					== PackageManager.PERMISSION_GRANTED) {
				startVoiceRecognition();
			} else {
				permissionLauncher.launch(android.Manifest.permission.RECORD_AUDIO);
			}
		});
		// 첫 진입 시 음성 자동 실행 옵션 (after the click listener above is set)
		if (launchVoiceOnStart) {
			// Goes through the same permission check as a user tap, which is why it must follow
			// the listener setup.
			ivSearch.performClick();
		}

		// (선택) 버튼으로도 검색 접근
		ImageButton buttonSearch = view.findViewById(R.id.buttonSearch);
		buttonSearch.setOnClickListener(v -> applySearchAndHideKeyboard());

		// (선택) Enter/완료 시 키보드 숨김 + 적용
		etSearch.setOnEditorActionListener((v, actionId, event) -> {
			// A hardware Enter applies the search on key release, while the IME search and done
			// actions apply it immediately.
			boolean isEnter = (event != null &&
					event.getKeyCode() == KeyEvent.KEYCODE_ENTER &&
					event.getAction() == KeyEvent.ACTION_UP);
			if (actionId == EditorInfo.IME_ACTION_SEARCH ||
					actionId == EditorInfo.IME_ACTION_DONE ||
					isEnter) {
				applySearchAndHideKeyboard();
				return true;
			}
			// Consuming DOWN is what makes the matching UP reach this listener.
			if (event != null
					&& event.getKeyCode() == KeyEvent.KEYCODE_ENTER
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				return true;
			}
			return false;
		});

		// Results reach the list only through the observer registered above.
		viewModel.refreshSettingsIfNeeded();

		// 광고 초기화
		adContainerView = view.findViewById(R.id.ad_view_container);
		// Deferred until after onViewCreated returns.
		adContainerView.post(() -> {
			// The manager is bound to one container, so a manager made for an earlier view is
			// destroyed and replaced by one for the current container.
			if (bannerAdManager != null) {
				bannerAdManager.destroy();
			}
			bannerAdManager = new AdmobBannerManager(this, adContainerView, "YOUR_ADMOB_BANNER_AD_UNIT_ID");
			bannerAdManager.showBannerIfAllowed();
		});
	}

	private void setupMenu() {
		MenuProvider menuProvider = new MenuProvider() {
			@Override
			public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
				// Removes any items already in this menu before the three items below are added.
				menu.clear();

				MenuItem item = menu.add(Menu.NONE, MENU_RELOAD, Menu.NONE,
						CommonUtils.stringFirstUpper(getString(R.string.text_reload_settings)));
				item.setIcon(R.drawable.set_autorenew_24px);
				// Only the reload item asks for the action bar. The other two have no
				// show-as-action setting and go to the overflow menu.
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

				// Go to FavoriteSettingsFragment
				menu.add(Menu.NONE, MENU_FAVORITES, Menu.NONE,
						CommonUtils.stringFirstUpper(getString(R.string.text_go_favorites)));

				item = menu.add(Menu.NONE, MENU_RECOMMEND, Menu.NONE,
						CommonUtils.stringFirstUpper(getString(R.string.text_menu_recomm)));
			}

			@Override
			public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
				int id = menuItem.getItemId();
				// Each handled ID returns true to consume the click. Any other ID returns false so
				// that other menu handlers can take it.
				if (id == MENU_RELOAD) {
					refreshSettingsForce();
					return true;
				}

				else if (id == MENU_FAVORITES) {
					// 즐겨찾기 화면으로 이동
					requireActivity()
							.getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.fragment_container, new FavoriteSettingsFragment())
							.addToBackStack(null)
							.commit();
					return true;
				}

				else if (id == MENU_RECOMMEND) {
					SmartAppsUtils.linkAppShare(requireActivity());
					return true;
				}

				return false;
			}
		};
		// Tied to the view lifecycle at RESUMED. The items show only while the fragment is
		// resumed, and the provider is removed with the view, so a recreated view does not stack
		// providers.
		requireActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
	}

	// 검색/필터
	private void filterSettings(@NonNull String query) {
		// A setting matches when its title or its localized name contains the query, ignoring
		// case. For example, "BLUE" matches the title "Bluetooth". A null title or name counts as
		// no match for that field.
		List<SettingEntity> filtered = new ArrayList<>();
		for (SettingEntity m : allSettings) {
			boolean titleMatches = m.title != null && m.title.toLowerCase().contains(query.toLowerCase());

			String local = adapter.getLocalizedNameForSearch(m);
			boolean localMatches = local != null && local.toLowerCase().contains(query.toLowerCase());

			if (titleMatches || localMatches) filtered.add(m);
		}

		rv.post(() -> {
			adapter.setData(filtered);
			updateEmptyView(adapter.getItemCount());
		});
	}

	// ================== 위젯 연동/음성 ==================

	private void applySearchAndHideKeyboard() {
		// Applies the search the same way the text watcher does, then also hides the keyboard and
		// clears focus.
		String query = etSearch.getText().toString().trim();
		persistQueryAndRefresh(query);

		if (query.isEmpty()) {
			rv.post(() -> {
				adapter.setData(allSettings);
				updateEmptyView(adapter.getItemCount());
			});
		} else {
			filterSettings(query);
		}
		// Any exception while hiding the keyboard is swallowed, and focus is cleared regardless.
		try {
			InputMethodManager imm = (InputMethodManager) requireContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
			}
		} catch (Exception ignored) {}
		etSearch.clearFocus();
	}

	private void persistQueryAndRefresh(@NonNull String query) {
		// Does nothing unless the fragment was opened for a widget. Otherwise it stores the query
		// under that widget ID, then sends an explicit broadcast with the refresh action so the
		// search widget redraws with it.
		if (appWidgetIdFromArgs != AppWidgetManager.INVALID_APPWIDGET_ID) {
			WidgetPrefs.setQuery(requireContext(), appWidgetIdFromArgs, query);
			Intent intent = new Intent(requireContext(), SearchWidgetProvider.class);
			intent.setAction("com.tordaro.SmartQuickSettings.widgets.ACTION_REFRESH");
			intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIdFromArgs);
			requireContext().sendBroadcast(intent);
		}
	}

	private void refreshSettingsForce() {
		// The null check covers calls made before onViewCreated has created the view model. The
		// toast is shown right after the call returns.
		if (viewModel != null) {
			viewModel.refreshSettings(true);
			if (isAdded() && getContext() != null)
				Toast.makeText(getContext(), getString(R.string.text_reloaded), Toast.LENGTH_SHORT).show();
		}
	}

	private void startVoiceRecognition() {
		// Uses free-form recognition. A launch failure, such as no activity handling the speech
		// action, is logged and shown as a toast instead of crashing.
		Intent i = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		i.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		try {
			voiceLauncher.launch(i);
		} catch (Exception e) {
			Logger.e(LOG_TAG1, LOG_TAG2, "음성 인식 실행 오류:" + e);
			if (isAdded() && getContext() != null)
				Toast.makeText(getContext(), getString(R.string.text_need_voice_func), Toast.LENGTH_SHORT).show();
		}
	}

	// ========== 빈 상태 토글 ==========
	private void updateEmptyView(int count) {
		// Returns quietly when the view or either card is missing. A count of zero shows the empty
		// card, and any other count shows the list.
		View root = getView();
		if (root == null) return;

		View listCard = root.findViewById(R.id.listCard);
		View emptyCard = root.findViewById(R.id.emptyCard);

		if (listCard == null || emptyCard == null) return;

		if (count == 0) {
			listCard.setVisibility(View.GONE);
			emptyCard.setVisibility(View.VISIBLE);
		} else {
			emptyCard.setVisibility(View.GONE);
			listCard.setVisibility(View.VISIBLE);
		}
	}

	// Reflection
	public static List<String> extractSettingActionKeys() {
		// Keeps only public String fields of Settings whose names start with "ACTION_". Being
		// static, they are read with a null receiver, and their order follows whatever getFields
		// returns.
		List<String> settingsStrings = new ArrayList<>();

		for (Field field : Settings.class.getFields()) {
			if (!field.getName().startsWith("ACTION_")) continue;
			if (field.getType() != String.class) continue;

			try {
				String value = (String) field.get(null); // static 필드
				Logger.d(LOG_TAG1, LOG_TAG2, "extractSettingActionKeys() - actionValue:" + value);
				settingsStrings.add(value);
			} catch (IllegalAccessException e) {
				// 접근 불가한 필드(IllegalAccessException)는 건너뜀
			}
		}
		return settingsStrings;
	}

	// 1/2 액션 값에서 리소스 키 추출
	public static String getResourceKeyFromActionValue(String actionValue) {
		// "android.settings.WIFI_SETTINGS" becomes "wifi_settings". A value with no dot, or ending
		// in a dot, is lowercased whole, so "abc." stays "abc.", and null returns null.
		if (actionValue == null) return null;
		int dotIndex = actionValue.lastIndexOf('.');
		if (dotIndex != -1 && dotIndex < actionValue.length() - 1) {
			return actionValue.substring(dotIndex + 1).toLowerCase(Locale.ROOT);
		}
		return actionValue.toLowerCase(Locale.ROOT);
	}

	// 2/2 실제 텍스트 로드 후 저장
	public void exportSettingsClassStringsToDownload(Context context) {
		// Each action value is turned into a key and looked up as a string resource in this app's
		// package. A resource ID of 0 means no such string, and "N/A" is written instead.
		StringBuilder resourceXmlBuilder = new StringBuilder();
		List<String> actionValues = extractSettingActionKeys();

		for (String actionValue : actionValues) {
			String key = getResourceKeyFromActionValue(actionValue);

			Logger.d(LOG_TAG1, LOG_TAG2, "exportSettingsClassStringsToDownload() - key:" + key);

			try {
				String localizedText = "N/A";
				int resId = context.getResources().getIdentifier(key, "string", context.getPackageName());
				if (resId != 0) {
					try {
						localizedText = context.getString(resId);
					} catch (Exception inner) {
						// 개별 키 로드 실패 시에도 진행
						Logger.e(LOG_TAG1, LOG_TAG2, "Failed get string: " + inner.getMessage(), inner);
					}
				}

				// Each line takes the form <string name="key">text</string>, appended in
				// reflection order.
				resourceXmlBuilder.append("<string name=\"")
						.append(key)
						.append("\">")
						.append(localizedText)
						.append("</string>\n");
			} catch (Exception outer) {
				// 어떤 예외가 발생해도 로깅하고 다음 항목으로 진행
				Logger.e(LOG_TAG1, LOG_TAG2, "Exception building line for key: " + key + " - " + outer.getMessage(), outer);
				// 안전한 플레이스홀더 추가
				resourceXmlBuilder.append("<string name=\"")
						.append(key)
						.append("\">N/A</string>\n");
			}
		}

		try {
			// 다운로드 폴더로 문자열 파일 내보내기
			File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			// The millisecond timestamp gives each export its own file name, and the false flag
			// overwrites rather than appends.
			String fileName = "exported_settings_strings_" + System.currentTimeMillis() + ".txt";
			File outFile = new File(downloadsDir, fileName);

			FileWriter writer = new FileWriter(outFile, false);
			writer.write(resourceXmlBuilder.toString());
			writer.close();

			// Show path to user
			Toast.makeText(context, getString(R.string.text_exp_file_path) + outFile.getAbsolutePath(), Toast.LENGTH_LONG).show();
			// Any write failure lands in the catch below, which logs at debug level and shows the
			// message in a toast.
			Logger.d(LOG_TAG1, LOG_TAG2,  "Exported to: " + outFile.getAbsolutePath());
		} catch (Exception e) {
			Logger.d(LOG_TAG1, LOG_TAG2,  "Export failed: " + e.getMessage());
			Toast.makeText(context, getString(R.string.text_exp_file_fail) + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
}
