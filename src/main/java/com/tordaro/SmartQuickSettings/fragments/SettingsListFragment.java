/*
 * Shows a searchable list of device settings supplied by a view model, with a toolbar menu, voice
 * search and an adaptive banner ad. onViewCreated wires everything: the view model's
 * valid-settings LiveData feeds updateSettingsList, which keeps a full copy in allSettings and
 * re-applies whatever keyword is in the search box. The text watcher, reset button and voice
 * result all reach the same filter-or-full-list path, and each path ends by toggling the empty
 * view. The banner is built only after the container is laid out and only if consent allows ads;
 * the pause, resume and destroy callbacks forward to it. Static helpers read the ACTION_ constants
 * of the platform Settings class, and an export method writes them as string-resource lines to the
 * Downloads folder.
 */
package com.tordaro.SmartQuickSettings.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.tordaro.SmartQuickSettings.MainActivity;
import com.tordaro.SmartQuickSettings.R;
import com.tordaro.SmartQuickSettings.mysettings.SettingEntity;
import com.tordaro.SmartQuickSettings.mysettings.SettingsCommonViewModel;
import com.tordaro.SmartQuickSettings.mysettings.SettingsListAdapter;
import com.tordaro.SmartQuickSettings.utils.GoogleMobileAdsConsentManager;
import com.tordaro.SmartQuickSettings.utils.Logger;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class SettingsListFragment extends Fragment {
	private static final String LOG_TAG1 = "SettingsListFragment";
	private static final String LOG_TAG2 = "QuickSettings";
	private static final int REQUEST_CODE_VOICE = 1001;

	ImageView ivSearch;
	EditText etSearch;
	ImageView ivReset;

	/**
	 * Obtained in onCreate and consulted again just before the banner would load; the values
	 * logged in onCreate are for diagnostics and change nothing.
	 */
	private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		googleMobileAdsConsentManager =
				GoogleMobileAdsConsentManager.getInstance( requireActivity() );
		Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:isGDPR()->" + googleMobileAdsConsentManager.isGDPR(requireActivity()));
		Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:canRequestAds()->" + googleMobileAdsConsentManager.canRequestAds());
		Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:isPrivacyOptionsRequired()->" + googleMobileAdsConsentManager.isPrivacyOptionsRequired());
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		Logger.d(LOG_TAG1, LOG_TAG2, "onCreateView()");
		return inflater.inflate(R.layout.fragment_settings_list, container, false);
	}

	@Override
	public void onDestroy() {
		Logger.d(LOG_TAG1, LOG_TAG2, "onDestroy()");
		// adView is null when no banner was ever loaded, for example when ads could not be
		// requested; any exception from the ad SDK is swallowed so super.onDestroy still runs.
		try {
			if (adView != null) adView.destroy();
		} catch (Exception e) {
		}

		super.onDestroy();
	}

	@Override
	public void onPause() {
		Logger.d(LOG_TAG1, LOG_TAG2, "onPause()");
		// Same null guard as onDestroy, so a fragment without a banner pauses normally.
		try {
			if (adView != null) adView.pause();
		} catch (Exception e) {
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		Logger.d(LOG_TAG1, LOG_TAG2, "onResume()");
		super.onResume();

		((MainActivity) requireContext()).setActionBarTitleNum(8); //옵션 Action-Bar 타이틀 설정
		((MainActivity) requireContext()).setNavigationView(3); //네비게이션뷰 메뉴 최초선택

		try {
			if (adView != null) adView.resume();
		} catch (Exception e) {
		}
	}

	private RecyclerView rv;
	private SettingsListAdapter adapter;
	/**
	 * Full, unfiltered list from the latest LiveData emission; filterSettings always searches this
	 * copy, so a new keyword never narrows an earlier filtered result.
	 */
	private List<SettingEntity> allSettings = new ArrayList<>();
	private TextView tvEmpty;
	private SettingsCommonViewModel viewModel;

	//Voice Search
	private ActivityResultLauncher<Intent> voiceLauncher;
	/**
	 * Requests RECORD_AUDIO; on a grant, handlePermissionResult starts recognition, so the voice
	 * flow continues without a second tap.
	 */
	private ActivityResultLauncher<String> permissionLauncher;

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		Logger.d(LOG_TAG1, LOG_TAG2, "onViewCreated()");
		super.onViewCreated(view, savedInstanceState);

		// MenuProvider 등록 (동적 메뉴 추가/삭제)
		requireActivity().addMenuProvider(new MenuProvider() {
			// menu.clear() removes items already in the menu before this list's menu is inflated,
			// so repeated creation does not pile up duplicate items.
			@Override
			public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
				menu.clear();
				inflater.inflate(R.menu.menu_settings_list, menu);
			}

			// Refresh forces a reload through the view model; the favorites item swaps in
			// FavoriteSettingsFragment and adds the transaction to the back stack so Back returns
			// here. Other ids return false so other providers can handle them.
			@Override
			public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
				if (menuItem.getItemId() == R.id.action_refresh_settings) {
					Logger.d(LOG_TAG1, LOG_TAG2, "설정 다시 불러오기 아이콘 클릭됨");
					refreshSettingsForce();
					return true;
				}else if (menuItem.getItemId() == R.id.action_link_favorites) {
					Logger.d(LOG_TAG1, LOG_TAG2, "설정 다시 불러오기 아이콘 클릭됨");
					requireActivity().getSupportFragmentManager()
							.beginTransaction()
							.replace(R.id.fragment_container, new FavoriteSettingsFragment())
							.addToBackStack(null)
							.commit();

					return true;
				}
				return false;
			}
		}, getViewLifecycleOwner(), Lifecycle.State.RESUMED);

		// Both launchers must be registered before the fragment reaches STARTED; onViewCreated
		// runs earlier than that, and the click listeners below depend on both being set.
		voiceLauncher = registerForActivityResult(
				new ActivityResultContracts.StartActivityForResult(),
				this::handleVoiceResult
		);

		permissionLauncher = registerForActivityResult(
				new ActivityResultContracts.RequestPermission(),
				this::handlePermissionResult
		);

		//UI 세팅
		rv = view.findViewById(R.id.recyclerViewSettings);
		rv.setBackgroundColor(Color.parseColor("#ffffff")); // 흰색 배경
		rv.setLayoutManager(new LinearLayoutManager(getContext()));

		// Scoped to this fragment, and the same instance is given to the adapter, so the list and
		// its rows share one view model.
		viewModel = new ViewModelProvider(this).get(SettingsCommonViewModel.class);
		adapter = new SettingsListAdapter(getContext(), viewModel); // ✅ ViewModel 전달
		rv.setAdapter(adapter);


		// DividerItemDecoration 추가
		DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
		Drawable divider = ContextCompat.getDrawable(getContext(), R.drawable.recycler_divider);
		// If the drawable is missing, no divider decoration is added at all.
		if (divider != null) {
			dividerItemDecoration.setDrawable(divider);
			rv.addItemDecoration(dividerItemDecoration);
		}

		//UI 리스너 처리
		etSearch = view.findViewById(R.id.etSearch);
		ivSearch = view.findViewById(R.id.ivSearch);
		ivReset = view.findViewById(R.id.ivReset);
		tvEmpty = view.findViewById(R.id.tvEmpty);

		// Each emission replaces the full list and re-runs the current search, so a reload keeps
		// the user's filter; the view lifecycle owner stops delivery once the view is destroyed.
		viewModel.getValidSettings().observe(
				getViewLifecycleOwner(),
				this::updateSettingsList
		);

		//텍스트변경 리스너 등록
		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Trimmed, so a keyword made only of spaces shows the whole list; "  wifi "
				// searches for "wifi".
				String keyword = s.toString().trim();
				if (keyword.isEmpty()) {
					adapter.setData(allSettings); // 전체 데이터
				} else {
					filterSettings(keyword); // 필터링 적용
				}
				// Runs after either branch, so the empty message matches the list just set; a
				// keyword with no matches shows tvEmpty and hides the list.
				updateEmptyView(adapter.getItemCount());
			}
		});

		// 초기화 버튼
		ivReset.setOnClickListener(this::clearSearchText);

		// 음성검색
		ivSearch.setOnClickListener(this::onVoiceSearchClicked);

		// Loads only when the view model judges a refresh is needed, unlike the menu's forced
		// refresh.
		viewModel.refreshSettingsIfNeeded();


		//배너광고 실행
		adContainerView = requireView().findViewById(R.id.ad_view_container);

		// Since we're loading the banner based on the adContainerView size, we need to wait until this
		// view is laid out before we can get the width.
		adContainerView.post(
						() ->
							{
								// Shown before the consent check; loadBanner hides the container
								// again only if building the banner throws.
								adContainerView.setVisibility(View.VISIBLE); //배너광고 보이기
								try {
									Logger.d(LOG_TAG1, LOG_TAG2, "onViewCreated() run() UMP SDK:isGDPR()->" + googleMobileAdsConsentManager.isGDPR(requireContext()));
									Logger.d(LOG_TAG1, LOG_TAG2, "onViewCreated() run() UMP SDK:canRequestAds()->" + googleMobileAdsConsentManager.canRequestAds());
									Logger.d(LOG_TAG1, LOG_TAG2, "onViewCreated() run() UMP SDK:isPrivacyOptionsRequired()->" + googleMobileAdsConsentManager.isPrivacyOptionsRequired()); //광고 옵션(유료회원 등)

									// The banner is created only when the consent manager allows
									// ad requests; otherwise adView stays null and the lifecycle
									// forwards do nothing.
									if (googleMobileAdsConsentManager.canRequestAds()) {
										loadBanner();
									}
								} catch (Exception e) {
									Logger.e(LOG_TAG1, LOG_TAG2, e);
								}
							});

	}

	private FrameLayout adContainerView;
	private AdView adView;

	/**
	 * Builds a fresh banner on each call: the previous adView is destroyed and the container
	 * emptied, so one banner at most is attached. The size is computed once the view is in the
	 * container, then the request is sent; results arrive later in the listener, which only logs
	 * them. Any exception hides the container.
	 */
	private void loadBanner() {
		try {
			// Create a new ad view.
			Logger.d(LOG_TAG1, LOG_TAG2, "ads loadBanner() 호출됨");
			if (adView != null) adView.destroy();
			adView = new AdView(requireContext());
			adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

			adContainerView.removeAllViews();
			adContainerView.addView(adView);

			adView.setAdListener(new com.google.android.gms.ads.AdListener() {
				@Override
				public void onAdClicked() {
					// Code to be executed when the user clicks on an ad.
					Logger.d(LOG_TAG1, LOG_TAG2, "ads loadBanner() - onAdClicked()");
				}

				@Override
				public void onAdClosed() {
					// Code to be executed when the user is about to return
					// to the app after tapping on an ad.
					Logger.d(LOG_TAG1, LOG_TAG2, "ads loadBanner() - onAdClosed()");
				}

				@Override
				public void onAdFailedToLoad(@NonNull LoadAdError adError) {
					// Code to be executed when an ad request fails.
					Logger.d(LOG_TAG1, LOG_TAG2, "ads loadBanner() - onAdFailedToLoad() 광고로드에러 adError:" + adError);
				}

				@Override
				public void onAdImpression() {
					// Code to be executed when an impression is recorded
					// for an ad.
					Logger.d(LOG_TAG1, LOG_TAG2, "ads loadBanner() - onAdImpression()");
				}

				@Override
				public void onAdLoaded() {
					// Code to be executed when an ad finishes loading.
					Logger.d(LOG_TAG1, LOG_TAG2, "ads loadBanner() - onAdLoaded() : 광고로드됨");
				}

				@Override
				public void onAdOpened() {
					// Code to be executed when an ad opens an overlay that
					// covers the screen.
					Logger.d(LOG_TAG1, LOG_TAG2, "ads loadBanner() - onAdOpened()");
				}
			});

			AdSize adSize = getAdSize();
			adView.setAdSize(adSize);

			// Create an ad request.
			AdRequest adRequest = new AdRequest.Builder()
					.build();
			adView.loadAd(adRequest);
		} catch (Exception e) {
			Logger.e(LOG_TAG1, LOG_TAG2, e);
			adContainerView.setVisibility(View.GONE);
		}
	}

	/**
	 * Converts the container width from pixels to dp for the adaptive banner API, falling back to
	 * the full display width when the container has not been laid out yet. Example: a 1080 px
	 * container at density 2.625 gives (int)(1080 / 2.625) = 411 dp. The fragment must be
	 * attached, because requireActivity and requireContext are used.
	 */
	private AdSize getAdSize() {
		// Determine the screen width (less decorations) to use for the ad width.
		Display display = requireActivity().getWindowManager().getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics();
		display.getMetrics(outMetrics);

		float density = outMetrics.density;

		float adWidthPixels = adContainerView.getWidth();

		// If the ad hasn't been laid out, default to the full screen width.
		if (adWidthPixels == 0) {
			adWidthPixels = outMetrics.widthPixels;
		}

		int adWidth = (int) (adWidthPixels / density);

		// Get adaptive ad size and return for setting on the ad view.
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
				requireContext(), adWidth);
	}

	/**
	 * allSettings is cleared and refilled rather than replaced, so the filter and the reset button
	 * keep working on the same list object.
	 */
	private void updateSettingsList(List<SettingEntity> list) {
		allSettings.clear();
		allSettings.addAll(list);
		String keyword = etSearch.getText().toString().trim();
		if (keyword.isEmpty()) {
			adapter.setData(list);
		} else {
			filterSettings(keyword);
		}
		updateEmptyView(adapter.getItemCount());
	}

	/**
	 * The local copy and null check make a tap before the view model exists do nothing.
	 */
	private void refreshSettingsForce() {
		SettingsCommonViewModel viewModel = this.viewModel;
		if (viewModel != null) {
			viewModel.refreshSettings(true); // 강제 새로고침
			Toast.makeText(getContext(), getString(R.string.text_reloaded), Toast.LENGTH_SHORT).show();
			Logger.d(LOG_TAG1, LOG_TAG2, "refreshSettingsForce() 실행됨");
		}
	}

	/**
	 * Clearing the text also fires afterTextChanged, which restores the full list and updates the
	 * empty view.
	 */
	private void clearSearchText(View view) {
		etSearch.setText("");
		// 전체 목록 보여주기
		adapter.setData(allSettings);
	}

	/**
	 * Starts recognition directly when RECORD_AUDIO is already granted; otherwise it asks for it
	 * and lets handlePermissionResult continue.
	 */
	private void onVoiceSearchClicked(View v) {
		if (ContextCompat.checkSelfPermission(
				requireContext(), android.Manifest.permission.RECORD_AUDIO)
				== PackageManager.PERMISSION_GRANTED) {
			startVoiceRecognition();
		} else {
			permissionLauncher.launch(android.Manifest.permission.RECORD_AUDIO);
		}
	}

	/**
	 * Uses the first recognition candidate. Putting it into etSearch fires the text watcher, which
	 * filters the list, and the cursor is moved to the end. A cancelled or empty result leaves the
	 * search unchanged.
	 */
	private void handleVoiceResult(ActivityResult result) {
		if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
			ArrayList<String> matches = result.getData().getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);

			if (matches != null && !matches.isEmpty()) {
				String spoken = matches.get(0);
				etSearch.setText(spoken);
				etSearch.setSelection(spoken.length());
			}
		}
	}

	private void handlePermissionResult(Boolean granted) {
		if (granted) {
			startVoiceRecognition();
		} else {
			Toast.makeText(getContext(), getString(R.string.text_need_voice_perm), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * launch throws when no app on the device handles speech recognition; the error is caught and
	 * reported with a toast instead of crashing.
	 */
	private void startVoiceRecognition() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

		try {
			voiceLauncher.launch(intent);
		} catch (Exception e) {
			Logger.e(LOG_TAG1, LOG_TAG2, "음성 인식 실행 오류:" + e);
			Toast.makeText(getContext(), getString(R.string.text_need_voice_func), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Exactly one of tvEmpty and the list is visible: a count of 0 shows the message, and any
	 * other count shows the list.
	 */
	private void updateEmptyView(int count) {
		if (count == 0) {
			tvEmpty.setVisibility(View.VISIBLE);
			rv.setVisibility(View.GONE);
		} else {
			tvEmpty.setVisibility(View.GONE);
			rv.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Case-insensitive substring match against both the raw title and the adapter's localized
	 * name; an entity is added once even when both match. Example: keyword "Blue" matches the
	 * title "Bluetooth settings" because both sides are lowercased. An entity with a null title
	 * can still match through its localized name.
	 */
	private void filterSettings(@NonNull String keyword) {
		List<SettingEntity> filtered = new ArrayList<>();
		for (SettingEntity e : allSettings) {
			boolean match = false;
			// 기존 영문 제목 검색
			if (e.title != null && e.title.toLowerCase().contains(keyword.toLowerCase())) {
				match = true;
			}

			// 로컬라이징된 이름으로도 검색
			String localizedTitle = adapter.getLocalizedNameForSearch(e); // adapter의 helper 사용
			if (localizedTitle != null && localizedTitle.toLowerCase().contains(keyword.toLowerCase())) {
				match = true;
			}

			if (match) {
				filtered.add(e);
			}
		}
		adapter.setData(filtered);
	}


	// Settings 클래스의 ACTION_ 문자열 상수 값들을 모아서 반환.
	public static List<String> extractSettingActionKeys() {
		// Reflects over the public fields of Settings and keeps only String fields whose name
		// starts with ACTION_; field.get(null) reads the static value. A field that cannot be read
		// is skipped.
		List<String> extractedKeys = new ArrayList<>();

		for (Field field : Settings.class.getFields()) {
			if (field.getName().startsWith("ACTION_")) {
				if (field.getType() == String.class) {
					try {
						String actionValue = (String) field.get(null); // static field
						Logger.d(LOG_TAG1, LOG_TAG2, "extractSettingActionKeys() - actionValue:"+actionValue);
						extractedKeys.add(actionValue);
					} catch (IllegalAccessException e) {
						// Log or handle error if needed
					}
				}
			}
		}

		return extractedKeys;
	}

	/**
	 * Takes the text after the last dot and lowercases it, so "android.settings.WIFI_SETTINGS"
	 * gives "wifi_settings". Null returns null; a value with no dot, or one ending in a dot, is
	 * lowercased whole, so "abc." gives "abc.".
	 */
	public static String getResourceKeyFromActionValue(String actionValue) {
		if (actionValue == null) return null;

		int lastDotIndex = actionValue.lastIndexOf('.');
		if (lastDotIndex != -1 && lastDotIndex < actionValue.length() - 1) {
			String keyPart = actionValue.substring(lastDotIndex + 1);
			return keyPart.toLowerCase();
		}

		// If there's no usable '.', return as is (lowercased)
		return actionValue.toLowerCase();
	}

	/**
	 * For each action key, looks up a string resource of the same name in this app's package and
	 * writes a <string> line with its text, or N/A when the resource is missing or unreadable. The
	 * lines go to a .txt file in the public Downloads directory, named with the millisecond
	 * timestamp, and success or failure is shown in a toast. getString on the fragment means it
	 * must be attached when this is called.
	 */
	public void exportSettingsClassStringsToDownload(Context context) {
		StringBuilder sb = new StringBuilder();
		for (String actionValue : SettingsListFragment.extractSettingActionKeys()) {
			String key = SettingsListFragment.getResourceKeyFromActionValue(actionValue);
			Logger.d(LOG_TAG1, LOG_TAG2, "exportSettingsClassStringsToDownload() - key:"+key);
			try {
				// getIdentifier returns 0 when no resource matches, which leaves the N/A default
				// in place.
				int resId = context.getResources().getIdentifier(key, "string", context.getPackageName());
				String value = "N/A"; // 기본값
				if (resId != 0) {
					try {
						value = context.getString(resId);
					} catch (Exception e) {
						Logger.e(LOG_TAG1, LOG_TAG2, "Failed to get string for resId: " + resId + ", key: " + key + " - " + e.getMessage(), e);
					}
				}
				sb.append("<string name=\"").append(key).append("\">").append(value).append("</string>\n");
			} catch (Exception e) {
				Logger.e(LOG_TAG1, LOG_TAG2, "Exception in building string xml line for key: " + key + " - " + e.getMessage(), e);
				sb.append("<string name=\"").append(key).append("\">N/A</string>\n");
			}
		}


		try {
			File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "exported_settings_strings_" + System.currentTimeMillis() + ".txt");
			// false truncates instead of appending; the finally block closes the writer even if
			// the write fails.
			FileWriter writer = new FileWriter(file, false);
			try {
				writer.write(sb.toString());
			} finally {
				writer.close();
			}

			Toast.makeText(context, getString(R.string.text_exp_file_path) + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
			Logger.d(LOG_TAG1, LOG_TAG2, "Exported to: " + file.getAbsolutePath());
		} catch (Exception e) {
			Logger.d(LOG_TAG1, LOG_TAG2, "Export failed: " + e.getMessage());
			Toast.makeText(context, getString(R.string.text_exp_file_fail) + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}


}
