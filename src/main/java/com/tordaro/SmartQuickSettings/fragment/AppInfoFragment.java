/*
 * Builds an about screen that shows the installed version name, contact, privacy, update and rate
 * links, a share entry in the options menu, and a banner ad. onCreate fetches the ad consent
 * manager, and onViewCreated registers the menu and defers building the banner manager until the
 * ad container has been laid out. onResume rebinds click listeners and resumes the banner, onPause
 * pauses it, and onDestroyView releases it. Every listener registered here is this fragment, so
 * all taps funnel into onClick, which branches on the tapped view's id.
 */
package com.tordaro.SmartQuickSettings.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.tordaro.SmartQuickSettings.util.InAppReviewHelper;
import com.tordaro.SmartQuickSettings.util.Logger;
import com.tordaro.SmartQuickSettings.util.SmartAppsUtils;

import java.util.Locale;

public class AppInfoFragment extends Fragment implements View.OnClickListener {
    private static final String LOG_TAG1 = "AppInfoFragment";
    private static final String LOG_TAG2 = "QuickSettings";
    /**
     * Ids for items added to the activity menu; MENU_RECOMMEND is both the id given in
     * onCreateMenu and the value matched in onMenuItemSelected.
     */
    private static final int MENU_RECOMMEND = 1008;
    private static final int MENU_REMOVE_ADS = 11002;
    private static final int MENU_CURRENCY_SUPPORT_INFO = 1121;
    SharedPreferences prefsDefault;

    /**
     * Stays null until the posted runnable in onViewCreated runs, and is reset to null in
     * onDestroyView so that a recreated view builds a fresh manager bound to its new container.
     */
    private AdmobBannerManager bannerAdManager;
    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;
    private FrameLayout adContainerView;

    /**
     * menu option
     */
    private void setupMenu() {
        // The provider is tied to the view lifecycle when registered, so its item shows only while
        // this fragment's view is at least RESUMED and is removed when the view is destroyed.
        MenuProvider menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // Clearing drops every item already added to the shared activity menu earlier in
                // this pass, leaving the share entry as this screen's only option.
                menu.clear();

                menu.add(0, MENU_RECOMMEND, 0, CommonUtils.stringFirstUpper(getString(R.string.text_menu_recomm)));
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                int itemId = menuItem.getItemId();

                if (itemId == MENU_RECOMMEND) {
                    SmartAppsUtils.linkAppShare(requireActivity());
                    return true;
                }
                // Returning false tells the host that this provider did not consume the item, so
                // other handlers may still process it.
                return false;
            }
        };

        // 초기화 시에 등록
        // requireActivity(): Fragment가 소속된 Activity를 반환
        // LifecycleOwner를 Fragment의 View의 LifecycleOwner로 사용
        requireActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    /**
     * addListenerOnButton
     */
    @Override
    public void onClick(View v) {
        // Resource ids are compared in an if/else chain; a view id with no matching branch is
        // simply ignored.
        int id = v.getId();

        if (id == R.id.TextCopyright) {

        } else if (id == R.id.TextPrivacyPolicy) {
            // startActivity throws if no installed app can open the link, so the failure is logged
            // instead of crashing the screen.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.text_privacy_link))));
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
        } else if (id == R.id.buttonUpdate) {
            SmartAppsUtils.linkCheckForUpdates(requireContext());
        } else if (id == R.id.buttonRate) {
            // A new review helper is created on each tap, so no review state is kept between
            // clicks.
            InAppReviewHelper reviewHelper = new InAppReviewHelper(requireContext());
            reviewHelper.onRateButtonClicked(requireActivity());
        } else if (id == R.id.text05) {

        } else if (id == R.id.text07) {
            try {
                Locale systemLocale = CommonUtils.getCurrentLocale();

                // ACTION_SEND with a text/plain type lets the user pick any app that accepts plain
                // text, not only mail clients; EXTRA_EMAIL must be a String array.
                Intent email = new Intent(Intent.ACTION_SEND);
                email.setType("text/plain");
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.text_email)});
                email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                // The body opens with three blank lines for the user's message, followed by a
                // device line such as "(maker, model, en, SDK 34)", built from Build fields and
                // the current locale's language code.
                email.putExtra(Intent.EXTRA_TEXT, "\n" + "\n" + "\n" + "(" + Build.MANUFACTURER + ", " + Build.MODEL + ", " + systemLocale.getLanguage() + ", SDK " + Build.VERSION.SDK_INT + ") " + "\n");
                startActivity(email);
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate()");
        super.onCreate(savedInstanceState);

        // Fetched here, before any view exists, because the banner runnable posted in
        // onViewCreated reads this field when it logs consent state.
        googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(requireActivity());
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK" + ":isGDPR()->" + googleMobileAdsConsentManager.isGDPR(requireActivity()));
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK" + ":canRequestAds()->" + googleMobileAdsConsentManager.canRequestAds());
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK" + ":isPrivacyOptionsRequired()->" + googleMobileAdsConsentManager.isPrivacyOptionsRequired());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreateView()");

        prefsDefault = PreferenceManager.getDefaultSharedPreferences(requireActivity());
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_app_info, container, false);
    }

    /**
     * Fragment View가 소멸될 때 호출하는 함수
     */
    @Override
    public void onDestroyView() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onDestroyView()");
        // The banner is bound to this view's container, so it is released with the view.
        if (bannerAdManager != null) {
            // Destroying before super.onDestroyView releases the ad while its container view still
            // exists.
            bannerAdManager.destroy();
            bannerAdManager = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onStop() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onStop()");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onDestroy()");

        // Normally already released in onDestroyView; this covers any remaining instance.
        if (bannerAdManager != null) {
            bannerAdManager.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onDetach()");
        super.onDetach();
    }

    @Override
    public void onPause() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onPause()");

        if (bannerAdManager != null) {
            // The banner is paused before super.onPause so it stops its work while the fragment is
            // still fully active.
            bannerAdManager.pause();
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onResume()");
        super.onResume();

        // 사용자 화면(Screen) 활동 로그 분석
        final FirebaseAnalyticsManager analytics = FirebaseAnalyticsManager.getInstance(requireContext());
        analytics.logScreenView("QS_AppInfoFragment", "QS_AppInfoFragment");

        // The cast is guarded because the host may be another activity, or null once detached; in
        // that case the title and navigation selection are left unchanged.
        if ((getActivity() instanceof MainActivity)) {
            ((MainActivity) getActivity()).setActionBarTitleNum(5);
            ((MainActivity) getActivity()).setNavigationView(9);
        }

        // Listeners are bound on every resume; setOnClickListener replaces the previous listener,
        // so repeated resumes never stack duplicate callbacks.
        Button updateButton = requireView().findViewById(R.id.buttonUpdate);
        updateButton.setOnClickListener(this);
        Button rateButton = requireView().findViewById(R.id.buttonRate);
        rateButton.setOnClickListener(this);

        // addListenerOnTextView
        TextView text03 = requireView().findViewById(R.id.text03);
        TextView text05 = requireView().findViewById(R.id.text05);
        TextView text07 = requireView().findViewById(R.id.text07);
        // FROM_HTML_MODE_LEGACY requires API 24 or higher and treats the literal as HTML, so any
        // markup it contains is rendered rather than shown as text.
        text05.setText(Html.fromHtml("Acme Apps Ltd.", Html.FROM_HTML_MODE_LEGACY));
        text05.setTextColor(ContextCompat.getColor(requireContext(), R.color.clean_link_blue));
        text07.setOnClickListener(this);
        // The <u> tags underline the text and the blue colour below makes it look like a link; the
        // view itself is made clickable by the listener above.
        text07.setText(Html.fromHtml("<u>" + getString(R.string.text_value_email) + "</u>", Html.FROM_HTML_MODE_LEGACY));
        text07.setTextColor(ContextCompat.getColor(requireContext(), R.color.clean_link_blue));

        /**
         * Get version name
         */
        String versionName;
        try {
            // Flags of 0 ask only for basic package data; the NameNotFoundException catch below
            // covers the checked case where the lookup fails, and "1.0" is then shown instead.
            PackageInfo packageInfo = requireActivity().getPackageManager().getPackageInfo(requireActivity().getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            // 오류 발생시 기본값 설정
            versionName = "1.0";
        }
        text03.setText(versionName);
        text03.setTextColor(ContextCompat.getColor(requireContext(), R.color.clean_link_blue));

        // addListenerOnTextView
        TextView TextCopyright = requireView().findViewById(R.id.TextCopyright);
        TextCopyright.setOnClickListener(this);
        TextCopyright.setText(Html.fromHtml("<u>" + getString(R.string.text_tordaro) + "</u>", Html.FROM_HTML_MODE_LEGACY));

        TextView TextPrivacyPolicy = requireView().findViewById(R.id.TextPrivacyPolicy);
        TextPrivacyPolicy.setOnClickListener(this);
        TextPrivacyPolicy.setText(Html.fromHtml("<u>" + getString(R.string.text_privacy) + "</u>", Html.FROM_HTML_MODE_LEGACY));

        // 버튼 리스너
        Button buttonCurrencyInfo = requireView().findViewById(R.id.buttonCurrencyInfo);
        Button buttonTipsInfo = requireView().findViewById(R.id.buttonTipsInfo);
        Button buttonCityInfo = requireView().findViewById(R.id.buttonCityInfo);
        Button buttonBankInfo = requireView().findViewById(R.id.buttonBankInfo);
        buttonCurrencyInfo.setOnClickListener(this);
        buttonTipsInfo.setOnClickListener(this);
        buttonCityInfo.setOnClickListener(this);
        buttonBankInfo.setOnClickListener(this);

        // Google Mobile Ads
        if (bannerAdManager != null) {
            // On the first resume after the view is created, the posted runnable may not have run
            // yet, so the manager can still be null and nothing is resumed; the runnable then
            // creates and shows the banner itself.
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
        super.onStart();
    }

    /**
     * @param view               The View returned by{@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}.
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous saved state as given here.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onViewCreated()");
        super.onViewCreated(view, savedInstanceState);

        setupMenu();

        // Google Mobile Ads
        adContainerView = requireView().findViewById(R.id.ad_view_container);
        // Posting delays creation until after the current main-thread message, by which point the
        // container has been attached and laid out.
        adContainerView.post(() -> {
            // The manager is created once per fragment view and released in onDestroyView.
            if (bannerAdManager == null) {
                // The null check means only one manager is built per view, even though the
                // container and this fragment are passed again on each view creation.
                bannerAdManager = new AdmobBannerManager(this, adContainerView, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
            }

            // 광고 제거 결제 체크
            if (!bannerAdManager.isAdFreePurchased()) {
                adContainerView.setVisibility(View.VISIBLE);
                bannerAdManager.showBannerIfAllowed();

                // The try covers only the consent-state logging, so a failure there is logged and
                // leaves the banner request made above unaffected.
                try {
                    Logger.d(LOG_TAG1, LOG_TAG2, "UMP SDK:isGDPR() -> " + googleMobileAdsConsentManager.isGDPR(requireContext()));
                    Logger.d(LOG_TAG1, LOG_TAG2, "UMP SDK:canRequestAds() -> " + googleMobileAdsConsentManager.canRequestAds());
                    Logger.d(LOG_TAG1, LOG_TAG2, "UMP SDK:isPrivacyOptionsRequired() -> " + googleMobileAdsConsentManager.isPrivacyOptionsRequired());
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, "UMP Consent 정보 확인 중 오류", e);
                }
            } else {
                // 광고 제거 인앱 결제 완료자는 배너 숨김
                adContainerView.setVisibility(View.GONE);
                Logger.d(LOG_TAG1, LOG_TAG2, "IN-APP-BILLING: 광고 제거 인앱 결제 상태 - 광고 숨김 처리");
            }
        });
    }
}
