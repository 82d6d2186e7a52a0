/*
 * Builds the settings screen: two buttons that open other screens, four buttons that ask the
 * launcher to pin a home-screen widget, a list of companion apps built row by row from
 * TORDARO_APPS, an options menu with one share entry, and a banner ad. onCreate loads the default
 * preferences and the consent manager. onCreateView inflates the layout and wires every click.
 * onViewCreated registers the menu and posts the banner setup. The bannerAdManager field is the
 * shared state: the posted runnable creates it, onPause and onResume pause and resume it, and
 * onDestroyView destroys and clears it with the view.
 */
package com.tordaro.SmartQuickSettings.fragment;

import android.appwidget.AppWidgetManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.preference.PreferenceManager;

import com.tordaro.SmartQuickSettings.MainActivity;
import com.tordaro.SmartQuickSettings.R;
import com.tordaro.SmartQuickSettings.util.AdmobBannerManager;
import com.tordaro.SmartQuickSettings.util.CommonUtils;
import com.tordaro.SmartQuickSettings.util.FirebaseAnalyticsManager;
import com.tordaro.SmartQuickSettings.util.GoogleMobileAdsConsentManager;
import com.tordaro.SmartQuickSettings.util.Logger;
import com.tordaro.SmartQuickSettings.util.SmartAppsUtils;
import com.tordaro.SmartQuickSettings.widget.FavoritesWidgetProvider;
import com.tordaro.SmartQuickSettings.widget.SearchWidgetProvider;
import com.tordaro.SmartQuickSettings.widget.WidgetProviderBasic;
import com.tordaro.SmartQuickSettings.widget.WidgetProviderExpansion;

public class SettingsFragment extends Fragment {

    private final static String LOG_TAG1 = "SettingsFragment";
    private final static String LOG_TAG2 = "QuickSettings";

	/**
	 * Item id of the single entry that onCreateMenu adds; onMenuItemSelected matches on this
	 * value.
	 */
	private static final int MENU_RECOMMEND = 1008;
	private static final int MENU_REMOVE_ADS = 11002;
	private static final int MENU_CURRENCY_SUPPORT_INFO = 1121;

	/**
	 * Looked up in onViewCreated and read later by the posted banner runnable, which shows or
	 * hides it.
	 */
	private FrameLayout adContainerView;
	/**
	 * Null until the posted runnable in onViewCreated runs, and null again after onDestroyView, so
	 * every lifecycle method checks for null before calling it.
	 */
	private AdmobBannerManager bannerAdManager;
	/**
	 * Obtained in onCreate, before any view exists, so the consent logging in onCreate and in the
	 * banner runnable can both use it.
	 */
	private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;
	SharedPreferences prefsDefault;

	/**
	 * Each row holds four entries in a fixed order: the title string resource name, the
	 * description string resource name, the package name and the icon drawable resource name.
	 * onCreateView resolves the names at runtime, so a missing resource falls back to a default
	 * instead of failing. One list row is built per entry, in this order.
	 */
	private static final String[][] TORDARO_APPS = {
			{"text_appname_all_currency_converter", "text_appdesc_all_currency_converter", "com.tordaro.SmartAllCurrencyConverter", "appicon_all_currency_converter"},
			{"text_appname_smart_calculator", "text_appdesc_smart_calculator", "com.example.SmartCalculator", "appicon_smart_calculator"},
			{"text_appname_smart_app_manager", "text_appdesc_smart_app_manager", "com.example.SmartUninstaller", "appicon_smart_app_manager"},
			{"text_appname_smart_file_manager", "text_appdesc_smart_file_manager", "com.tordaro.SmartFileManager", "appicon_smart_file_manager"},
			{"text_appname_smart_password_manager", "text_appdesc_smart_password_manager", "com.tordaro.smartpassword", "appicon_smart_password_manager"},
			{"text_appname_smart_translator", "text_appdesc_smart_translator", "com.example.GGTranslate", "appicon_smart_translator"},
			{"text_appname_magnetic_field_meter", "text_appdesc_magnetic_field_meter", "com.tordaro.smartmetaldetector", "appicon_magnetic_field_meter"},
			{"text_appname_police_siren", "text_appdesc_police_siren", "com.example.PoliceSiren", "appicon_police_siren"},
			{"text_appname_noise_meter", "text_appdesc_noise_meter", "com.tordaro.smartsoundmeter", "appicon_noise_meter"},
			{"text_appname_special_day_reminder", "text_appdesc_special_day_reminder", "com.tordaro.smartdday", "appicon_special_day_reminder"},
			{"text_appname_smart_notes", "text_appdesc_smart_notes", "com.example.SmartNotepad", "appicon_smart_notes"},
			{"text_appname_smart_scanner", "text_appdesc_smart_scanner", "com.tordaro.scanner", "appicon_smart_scanner"},
			{"text_appname_smart_distance", "text_appdesc_smart_distance", "com.tordaro.smartdistance", "appicon_smart_distance"},
			{"text_appname_smart_travel", "text_appdesc_smart_travel", "com.tordaro.traveler", "appicon_smart_travel"}
	};

	// 갤럭시 스토어 링크 생성
	private String getMarketUrl(String packageName) {
		// The package name is appended unescaped, so for example "com.tordaro.scanner" makes the
		// link end in appId=com.tordaro.scanner.
		return "https://apps.samsung.com/appquery/appDetail.as?appId=" + packageName;
	}

	// 위젯 추가 요청
	private void requestAddWidgetToHomeScreen(int widgetType) {
		// Maps widgetType 1 to 4 onto a provider class and asks the launcher to pin that widget.
		// It shows a toast for each outcome: unknown type, request sent, pinning unsupported, or
		// Android version too low.
		Logger.d(LOG_TAG1, LOG_TAG2, "requestAddWidgetToHomeScreen() 호출");

		AppWidgetManager appWidgetManager = null;

		boolean isRequestPinAppWidgetSupported = false;

		// The pinning API exists only from Android O. Below that, appWidgetManager stays null and
		// the flag stays false, so control falls to the final else branch with the version toast.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			appWidgetManager = AppWidgetManager.getInstance(requireContext());
			isRequestPinAppWidgetSupported = appWidgetManager.isRequestPinAppWidgetSupported();
		}

		// 앱 위젯 API를 지원하는 경우
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && isRequestPinAppWidgetSupported) {

			appWidgetManager = AppWidgetManager.getInstance(requireContext());

			ComponentName myProvider = null;

			// Types 1 to 4 select the expansion, basic, favorites and search providers. Any other
			// value leaves myProvider null.
			if(widgetType == 1){
				myProvider = new ComponentName(requireContext(), WidgetProviderExpansion.class);
			}else if(widgetType == 2){
				myProvider = new ComponentName(requireContext(), WidgetProviderBasic.class);
			}else if(widgetType == 3){
				myProvider = new ComponentName(requireContext(), FavoritesWidgetProvider.class);
			}else if(widgetType == 4){
				myProvider = new ComponentName(requireContext(), SearchWidgetProvider.class);
			}


			// For example, widgetType 5 reaches this point with no provider, shows the not-found
			// toast and returns before any pin request.
			if (myProvider == null) {
				Toast.makeText(requireContext(), getString(R.string.text_not_found_widget), Toast.LENGTH_SHORT).show();
				return;
			}

			if (appWidgetManager.isRequestPinAppWidgetSupported()) {
				// 성공 콜백 없이 위젯 고정 요청
				appWidgetManager.requestPinAppWidget(myProvider, null, null);

				// A null configuration bundle and a null success callback mean the request is only
				// handed to the launcher. This toast confirms the request was sent, not that the
				// user placed the widget.
				Toast.makeText(requireContext(), getString(R.string.text_widget_add_request_msg), Toast.LENGTH_SHORT).show();

				Logger.d(LOG_TAG1, LOG_TAG2, "requestPinAppWidget() 호출 완료");

			} else {
				Toast.makeText(requireContext(), getString(R.string.text_widget_add_not_supported), Toast.LENGTH_SHORT).show();
				Logger.d(LOG_TAG1, LOG_TAG2, "requestPinAppWidget() 미지원");
			}
		} else {
			Toast.makeText(requireContext(), getString(R.string.text_widget_add_os_version_low), Toast.LENGTH_SHORT).show();
			Logger.d(LOG_TAG1, LOG_TAG2, "requestPinAppWidget() 지원 안됨 (Android O 미만)");
		}

	}

	/**
	 * Needs getViewLifecycleOwner(), which exists only once a view has been created, so it is
	 * called from onViewCreated and not from onCreate. The provider is removed when the view is
	 * destroyed.
	 */
	private void setupMenu() {
		MenuProvider menuProvider = new MenuProvider() {
			@Override
			public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
				// Clears whatever items the activity menu already holds when this provider builds
				// it, so the share entry is the only item this provider leaves behind.
				menu.clear();
				menu.add(Menu.NONE, MENU_RECOMMEND, Menu.NONE, CommonUtils.stringFirstUpper(getString(R.string.text_menu_recomm)));
			}

			@Override
			public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
				int itemId = menuItem.getItemId();
				if (itemId == MENU_RECOMMEND) {
					SmartAppsUtils.linkAppShare(requireActivity());
					return true;
				}
				// Returning false for any other id lets the activity or other providers handle
				// that item.
				return false;
			}
		};

		// 프래그먼트의 생명주기에 맞춰 메뉴 리스너 등록 (화면에 보일 때만 활성화)
		requireActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
	}

	@Override
    public void onCreate(Bundle savedInstanceState) {

		Logger.d(LOG_TAG1, LOG_TAG2, "onCreate()");

		super.onCreate(savedInstanceState);

        // Loaded here, once per fragment instance, before any view is built.
        prefsDefault = PreferenceManager.getDefaultSharedPreferences(requireActivity());

		googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(requireActivity());

		Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() "+"ADS UMP SDK:isGDPR()->"+googleMobileAdsConsentManager.isGDPR(requireActivity()));
		// These three logs only report the consent state when the fragment is created. Nothing in
		// this method branches on them.
		Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() "+"ADS UMP SDK:canRequestAds()->"+googleMobileAdsConsentManager.canRequestAds());
		Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() "+"ADS UMP SDK:isPrivacyOptionsRequired()->"+googleMobileAdsConsentManager.isPrivacyOptionsRequired());

    }

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		// Both navigation buttons below replace the content of fragment_container and push the
		// transaction on the back stack, so Back returns to this screen.
		View view = inflater.inflate(R.layout.fragment_settings, container, false);

		// 앱 정보 버튼
		view.findViewById(R.id.btn_app_info).setOnClickListener(v ->
				requireActivity().getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.fragment_container, new AppInfoFragment())
						.addToBackStack(null)
						.commit()
		);

		// 앱 설정 버튼
		view.findViewById(R.id.btn_app_settings).setOnClickListener(v ->
				requireActivity().getSupportFragmentManager()
						.beginTransaction()
						.replace(R.id.fragment_container, new AppSettingsFragment())
						.addToBackStack(null)
						.commit());

		// 위젯 추가 버튼들
		view.findViewById(R.id.btn_add_widget1).setOnClickListener(v -> requestAddWidgetToHomeScreen(1));
		// The button number passes straight through as widgetType, so button 2 requests the basic
		// widget, 3 the favorites widget and 4 the search widget.
		view.findViewById(R.id.btn_add_widget2).setOnClickListener(v -> requestAddWidgetToHomeScreen(2));
		view.findViewById(R.id.btn_add_widget3).setOnClickListener(v -> requestAddWidgetToHomeScreen(3));
		view.findViewById(R.id.btn_add_widget4).setOnClickListener(v -> requestAddWidgetToHomeScreen(4));

		// 앱 목록 동적 생성
		LinearLayout layoutAppList = view.findViewById(R.id.layout_app_list);
		layoutAppList.setBackgroundResource(R.drawable.bg_app_list_container);
		// The 6dp padding is converted to pixels and truncated by the int cast. At density 2.0
		// each side gets 12px; at 2.75 it gets 16px, because 16.5 is cut down.
		layoutAppList.setPadding(
				(int)(6 * getResources().getDisplayMetrics().density),
				(int)(6 * getResources().getDisplayMetrics().density),
				(int)(6 * getResources().getDisplayMetrics().density),
				(int)(6 * getResources().getDisplayMetrics().density)
		);

		// Cached once for the per-row sizes computed inside the loop.
		float density = getResources().getDisplayMetrics().density;

		for (String[] app : TORDARO_APPS) {
			String titleKey = app[0];
			String descKey = app[1];
			String packageName = app[2];
			String iconName = app[3];

			// 리소스 ID 및 문자열 로드 (제목 리소스가 없으면 키를 그대로 표시)
			int titleId = getResources().getIdentifier(titleKey, "string", requireContext().getPackageName());
			// getIdentifier returns 0 when no resource has that name. The title then falls back to
			// the raw key, the description to an empty string, and the icon to the platform
			// default icon.
			String appName = titleId != 0 ? getString(titleId) : titleKey;

			int descId = getResources().getIdentifier(descKey, "string", requireContext().getPackageName());
			String appDesc = descId != 0 ? getString(descId) : "";

			int iconId = getResources().getIdentifier(iconName, "drawable", requireContext().getPackageName());

			// 설치 여부 확인
			boolean isInstalled = false;
			try {
				// getPackageInfo throws NameNotFoundException when the package is not found, which
				// leaves isInstalled false.
				requireContext().getPackageManager().getPackageInfo(packageName, 0);
				isInstalled = true;
			} catch (PackageManager.NameNotFoundException e) {
				isInstalled = false;
			}
			// Lambdas can capture only effectively final locals, and isInstalled is assigned more
			// than once, so the row click handler reads this copy.
			final boolean finalIsInstalled = isInstalled;

			// 레이아웃 크기 상수 정의
			final int MARGIN_ICON_MARGIN_END = (int)(8 * density);
			// All sizes are in dp scaled by density. At density 3.0 the icon is 96px, each button
			// 108px and the row gap 6px.
			final int MARGIN_ROW_MARGIN_BOTTOM = (int)(2 * density);
			final int MARGIN_TEXT_MARGIN_END = (int)(4 * density);
			final int PADDING_ROW_PADDING = (int)(6 * density);
			final int SIZE_ICON = (int)(32 * density);
			final int SIZE_BUTTON = (int)(36 * density);

			// 행(Row) 생성
			LinearLayout rowLayout = new LinearLayout(getContext());
			rowLayout.setOrientation(LinearLayout.HORIZONTAL);
			rowLayout.setGravity(android.view.Gravity.CENTER_VERTICAL);
			rowLayout.setPadding(PADDING_ROW_PADDING, PADDING_ROW_PADDING, PADDING_ROW_PADDING, PADDING_ROW_PADDING);
			rowLayout.setBackgroundResource(R.drawable.bg_app_list_row_selector);

			// 아이콘
			ImageView iconView = new ImageView(getContext());
			if (iconId != 0) {
				iconView.setImageResource(iconId);
			} else {
				iconView.setImageResource(android.R.drawable.sym_def_app_icon);
			}
			LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(SIZE_ICON, SIZE_ICON);
			iconParams.setMarginEnd(MARGIN_ICON_MARGIN_END);
			iconView.setLayoutParams(iconParams);

			// 텍스트 레이아웃 (앱 이름 + 설명)
			LinearLayout textLayout = new LinearLayout(getContext());
			textLayout.setOrientation(LinearLayout.VERTICAL);
			textLayout.setGravity(android.view.Gravity.CENTER_VERTICAL);
			// Width 0 with weight 1 gives the text column all the space left after the icon and
			// the two fixed-size buttons. Long names and descriptions are cut to one line with a
			// trailing ellipsis.
			LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
			textParams.setMarginEnd(MARGIN_TEXT_MARGIN_END);
			textLayout.setLayoutParams(textParams);

			// 앱 이름
			TextView nameView = new TextView(getContext());
			nameView.setText(appName);
			nameView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			nameView.setTypeface(null, Typeface.BOLD);
			nameView.setMaxLines(1);
			nameView.setEllipsize(android.text.TextUtils.TruncateAt.END);
			nameView.setTextColor(ContextCompat.getColor(requireContext(), R.color.clean_text_primary));
			textLayout.addView(nameView);

			// 설명
			if (!TextUtils.isEmpty(appDesc)) {
				TextView descView = new TextView(getContext());
				descView.setText(appDesc);
				descView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
				descView.setMaxLines(1);
				descView.setEllipsize(android.text.TextUtils.TruncateAt.END);
				descView.setTextColor(ContextCompat.getColor(requireContext(), R.color.clean_text_secondary));
				textLayout.addView(descView);
			}

			// 실행 버튼 (설치된 경우에만 활성화)
			ImageView playButton = new ImageView(getContext());
			playButton.setImageResource(R.drawable.ic_play_circle_24px);
			playButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			LinearLayout.LayoutParams playParams = new LinearLayout.LayoutParams(SIZE_BUTTON, SIZE_BUTTON);
			// The play button's end margin reuses the 2dp value that also serves as the gap
			// between rows.
			playParams.setMarginEnd(MARGIN_ROW_MARGIN_BOTTOM);
			playButton.setLayoutParams(playParams);

			// Installed apps get a tinted, clickable play button. Otherwise the button is tinted
			// inactive, disabled, drawn at 40% opacity and given no click listener.
			if (isInstalled) {
				playButton.setColorFilter(ContextCompat.getColor(requireContext(), R.color.clean_accent_blue));
				playButton.setOnClickListener(v -> {
					try {
						// getLaunchIntentForPackage returns null when the package has no
						// launchable activity. The click then does nothing, and any exception from
						// starting the activity is only logged.
						Intent launchIntent = requireContext().getPackageManager().getLaunchIntentForPackage(packageName);
						if (launchIntent != null) {
							startActivity(launchIntent);
						}
					} catch (Exception e) {
						Logger.e(LOG_TAG1, LOG_TAG2, "앱 실행 실패: " + packageName, e);
					}
				});
			} else {
				playButton.setColorFilter(ContextCompat.getColor(requireContext(), R.color.clean_icon_inactive));
				playButton.setEnabled(false);
				playButton.setAlpha(0.4f);
			}

			// 갤럭시 스토어 열기 버튼 (항상 아이콘으로 표시, 미설치 시 Get App 아이콘)
			ImageView linkButton = new ImageView(getContext());
			linkButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			LinearLayout.LayoutParams linkParams = new LinearLayout.LayoutParams(SIZE_BUTTON, SIZE_BUTTON);
			linkButton.setLayoutParams(linkParams);

			// The link button stays clickable in both states. Only its icon and tint change: a
			// shop icon for installed apps and a get-app icon otherwise.
			if (isInstalled) {
				linkButton.setImageResource(R.drawable.ic_shop_24px);
				linkButton.setColorFilter(ContextCompat.getColor(requireContext(), R.color.clean_accent_blue));
			} else {
				linkButton.setImageResource(R.drawable.ic_get_app_24px);
				linkButton.setColorFilter(ContextCompat.getColor(requireContext(), R.color.clean_accent_green));
			}

			// Opens the store page with ACTION_VIEW. If startActivity throws, for example because
			// no app handles the link, a second ACTION_VIEW is tried with the link from
			// getMarketUrl. If that also throws, the message is logged.
			linkButton.setOnClickListener(v -> {
				String marketUrl = getMarketUrl(packageName);
				try {
					Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://apps.samsung.com/appquery/appDetail.as?appId=" + packageName));
					startActivity(marketIntent);
				} catch (Exception e) {
					try {
						Intent fallback = new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl));
						startActivity(fallback);
					} catch (Exception fallbackEx) {
						try {
							Logger.e(LOG_TAG1, LOG_TAG2, "Galaxy Store fallback 실패: " + fallbackEx.getMessage());
						} catch (Exception ignored) {
							if (isAdded() && getContext() != null) {
								Toast.makeText(getContext(), getString(R.string.text_market_link_error), Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
			});

			// 행 전체 클릭 시 설치된 앱은 실행, 미설치 앱은 마켓 열기
			rowLayout.setOnClickListener(v -> {
				// Row clicks follow a different path from the link button. An installed app is
				// launched. An app that is not installed opens a market: link, falling back to the
				// web store page when no app handles that scheme. Any other failure, including a
				// failed fallback, is caught by the outer handler and logged.
				try {
					if (finalIsInstalled) {
						Intent launchIntent = requireContext().getPackageManager().getLaunchIntentForPackage(packageName);
						if (launchIntent != null) {
							startActivity(launchIntent);
						}
					} else {
						try {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
						} catch (ActivityNotFoundException anfe) {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
						}
					}
				} catch (Exception e) {
					Logger.e(LOG_TAG1, LOG_TAG2, "앱/마켓 실행 실패: " + packageName, e);
				}
			});

			// 조립
			rowLayout.addView(iconView);
			rowLayout.addView(textLayout);
			rowLayout.addView(playButton);
			rowLayout.addView(linkButton);

			// 행 컨테이너에 추가
			LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT
			);
			// Only the bottom margin is set, so rows are separated by 2dp and the last row also
			// carries that margin.
			rowParams.bottomMargin = MARGIN_ROW_MARGIN_BOTTOM;
			rowLayout.setLayoutParams(rowParams);

			// Rows are added in TORDARO_APPS order. Install state is read only when the view is
			// built, so an app installed from the store shows as not installed until onCreateView
			// runs again.
			layoutAppList.addView(rowLayout);
		}

		// 전체 앱 보기 버튼 설정 (현재 미지원 안내)
		view.findViewById(R.id.btn_all_tordaro).setOnClickListener(v -> {
			// The click always shows the not-supported toast. The isAdded and getContext checks
			// skip the toast if the fragment is detached by the time the click is handled.
			try {
				Logger.d(LOG_TAG1, LOG_TAG2, "v.findViewById(R.id.btn_all_tordaro).setOnClickListener 1");

				if (isAdded() && getContext() != null) {
					Toast.makeText(getContext(), getString(R.string.text_not_supported), Toast.LENGTH_SHORT).show();
				}

			}catch(ActivityNotFoundException anfe){

				Logger.d(LOG_TAG1, LOG_TAG2, "v.findViewById(R.id.btn_all_tordaro).setOnClickListener 3");

				if (isAdded() && getContext() != null) {
					Toast.makeText(getContext(), getString(R.string.text_not_supported), Toast.LENGTH_SHORT).show();
				}
			}

		});

		return view;
	}

    @Override
    public void onDestroy() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onDestroy()");
		// The manager is tied to the view and is normally released in onDestroyView already.
		if (bannerAdManager != null) {
			bannerAdManager.destroy();
		}
        super.onDestroy();   //onDestroyView() 다음에 실행
    }

    @Override
    public void onDestroyView() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onDestroyView()");
		// Destroying and clearing the field here keeps onPause and onResume away from a destroyed
		// manager. It also lets the next view's posted runnable build a new one.
		if (bannerAdManager != null) {
			bannerAdManager.destroy();
			bannerAdManager = null;
		}
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onDetach()");
        super.onDetach();   //onDestroy() 다음
    }

    @Override
    public void onPause() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onPause()");
		// Pausing the banner before super.onPause() stops ad activity while the screen is not in
		// the foreground.
		if (bannerAdManager != null) {
			bannerAdManager.pause();
		}
        super.onPause();
    }

    @Override
    public void onResume() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onResume()");
        super.onResume();   //onStart() 다음 실행

		// The cast is guarded, so hosting the fragment in another activity skips the drawer and
		// title updates instead of throwing.
		if (getActivity() instanceof MainActivity) {
			((MainActivity) getActivity()).setDrawerMenuChecked(R.id.left_main_menu_19);
			((MainActivity)getActivity()).setActionBarTitleNum(12);
		}

		// Runs on every resume, so returning to this screen from the back stack logs another
		// screen view.
		FirebaseAnalyticsManager.getInstance(this.requireContext()).logScreenView("QS_SettingsFragment", "QS_SettingsFragment");

		// On the first resume the manager can still be null if the posted runnable has not run
		// yet; there is nothing to resume in that case.
		if (bannerAdManager != null) {
			bannerAdManager.resume();
		}
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onSaveInstanceState()");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onStart()");
        super.onStart();    //onCreateView() 다음 실행
    }

    @Override
    public void onStop() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onStop()");
        super.onStop();   //onPause() 다음 실행
    }

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		Logger.d(LOG_TAG1, LOG_TAG2, "onViewCreated()");
		super.onViewCreated(view, savedInstanceState);

		// Registered here because setupMenu binds the provider to the view lifecycle owner, which
		// is available only after the view exists.
		setupMenu();

		// 배너 광고 초기화 및 표시
		adContainerView = requireView().findViewById(R.id.ad_view_container);

		// The banner is set up in a posted runnable, which runs after the container is attached,
		// not inside onViewCreated. The manager is created once per view and released with it, so
		// a rebuilt view gets a manager bound to its own container.
		adContainerView.post(() -> {
			// AdmobBannerManager 초기화
			if (bannerAdManager == null) {
				bannerAdManager = new AdmobBannerManager(this, adContainerView, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
			}
			// 광고 제거 인앱 결제 상태 확인
			if (!bannerAdManager.isAdFreePurchased()) {
				adContainerView.setVisibility(View.VISIBLE);
				bannerAdManager.showBannerIfAllowed();
				// The consent reads are wrapped so that an exception is logged rather than thrown
				// out of the posted runnable after the banner request has already been made.
				try {
					Logger.d(LOG_TAG1, LOG_TAG2, "UMP SDK:isGDPR() -> "+googleMobileAdsConsentManager.isGDPR(requireContext()));
					Logger.d(LOG_TAG1, LOG_TAG2, "UMP SDK:canRequestAds() -> "+googleMobileAdsConsentManager.canRequestAds());
					Logger.d(LOG_TAG1, LOG_TAG2, "UMP SDK:isPrivacyOptionsRequired() -> "+googleMobileAdsConsentManager.isPrivacyOptionsRequired());
				} catch (Exception e) {
					Logger.e(LOG_TAG1, LOG_TAG2, "UMP Consent 정보 확인 중 오류", e);
				}

			} else {
				adContainerView.setVisibility(View.GONE);
				Logger.d(LOG_TAG1, LOG_TAG2, "IN-APP-BILLING: 광고 제거 인앱 결제 상태 - 광고 숨김 처리");
			}
		});

	}

}
