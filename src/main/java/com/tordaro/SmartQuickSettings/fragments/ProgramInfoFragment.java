package com.tordaro.SmartQuickSettings.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.LocaleList;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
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
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.google.android.gms.ads.LoadAdError;
import com.tordaro.SmartQuickSettings.MainActivity;
import com.tordaro.SmartQuickSettings.R;
import com.tordaro.SmartQuickSettings.utils.CommonUtils;
import com.tordaro.SmartQuickSettings.utils.GoogleMobileAdsConsentManager;
import com.tordaro.SmartQuickSettings.utils.Logger;
import com.tordaro.SmartQuickSettings.utils.SmartAppsUtils;

import java.util.Locale;

public class ProgramInfoFragment extends Fragment implements View.OnClickListener {

    private static final String LOG_TAG1 = "ProgramInfoFragment";  // 디버그용 로그 명칭
    private static final String LOG_TAG2 = "QuickSettings";  // 디버그용 로그 명칭
    /**
     * Application context assigned in onViewCreated; it is only used there, to read this app's
     * package info.
     */
    Context mContext;   // 메인 컨텍스트

    /**
     * Menu item id used both when the share item is added and when a selection is matched in
     * onMenuItemSelected.
     */
    private static final int MENU_APP_SHARE = 300;


    /**
     * Assigned in onCreate; setupAds reads it, so ads can only be set up after onCreate has run.
     */
    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;
    /**
     * Null until the first loadBanner; each load replaces it, and the pause, resume and destroy
     * lifecycle calls act on whichever instance is current.
     */
    private AdView adView;
    /**
     * Found in onViewCreated; setupAds and getAdSize both need it non-null, so neither may run
     * before the view exists.
     */
    private FrameLayout adContainerView;

    /**
     * Static entry that runs setupAds on the given fragment, with the same preconditions as
     * setupAds.
     */
    public static void runAdSetup(final ProgramInfoFragment _self){
        _self.setupAds();
    }

    /**
     * Converts the container's pixel width to dp and asks the ads library for an anchored adaptive
     * banner size at that width. For example, a 0 px container on a 1080 px screen with density
     * 2.75 gives 1080 / 2.75 = 392.7, truncated to 392 dp.
     */
    private AdSize getAdSize() {
        // Step 2 - Determine the screen width (less decorations) to use for the ad width.

        Display display = this.requireActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        float density = outMetrics.density;
        // Width is 0 when the container has not been laid out yet, which is why onViewCreated
        // posts setupAds instead of calling it directly.
        float adWidthPixels = adContainerView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }
        // The cast truncates rather than rounds, so the banner is never wider than the available
        // dp.
        int adWidth = (int) (adWidthPixels / density);

        // Step 3 - Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this.requireContext(), adWidth);
    }

    /**
     * Makes the container visible whether or not ads may be requested, then loads a banner only if
     * consent allows it. Any exception from the consent checks is logged and no ad is loaded.
     */
    private void setupAds() {
        adContainerView.setVisibility(View.VISIBLE);

        try {
            // These log lines report the consent state at the time of the posted call, which may
            // differ from the values logged in onCreate.
            Logger.d(LOG_TAG1, LOG_TAG2, "onViewCreated() run() UMP SDK:isGDPR()->" + googleMobileAdsConsentManager.isGDPR(this.requireContext()));
            Logger.d(LOG_TAG1, LOG_TAG2, "onViewCreated() run() UMP SDK:canRequestAds()->" + googleMobileAdsConsentManager.canRequestAds());
            Logger.d(LOG_TAG1, LOG_TAG2, "onViewCreated() run() UMP SDK:isPrivacyOptionsRequired()->" + googleMobileAdsConsentManager.isPrivacyOptionsRequired());

            if (googleMobileAdsConsentManager.canRequestAds()) {
                //광고 추가
                loadBanner();
            }
        } catch(Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2,e);
        }
    }

    private void loadBanner() {
        try {
            Logger.d(LOG_TAG1, LOG_TAG2, "ads loadBanner() 호출됨");
            // Initiate a generic request to load it with an ad.
            if (adView != null) {
                adView.destroy();
            }
            adView = new AdView(this.requireContext());
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            // Empties the container first, so the new banner is its only child.
            adContainerView.removeAllViews();
            adContainerView.addView(adView);
            // The listener only logs each ad event; load failures do not retry or hide the
            // container.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    // Code to be executed when the user clicks on an ad.
                    Logger.d(LOG_TAG1, LOG_TAG2, "ads loadBanner() - onAdClicked()");
                }

                @Override
                public void onAdClosed() {
                    Logger.d(LOG_TAG1, LOG_TAG2, "ads loadBanner() - onAdClosed()");
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                    Logger.d(LOG_TAG1, LOG_TAG2, "ads loadBanner() - onAdFailedToLoad() 광고로드에러" + " adError:" + adError);
                }

                @Override
                public void onAdImpression() {
                    // Code to be executed when an impression is recorded
                    // for an ad.
                    Logger.d(LOG_TAG1, LOG_TAG2, "ads loadBanner() - onAdImpression()");
                }

                @Override
                public void onAdLoaded() {
                    Logger.d(LOG_TAG1, LOG_TAG2, "ads loadBanner() - onAdLoaded() : 광고로드됨");
                }

                @Override
                public void onAdOpened() {
                    // Code to be executed when an ad opens an overlay that
                    // covers the screen.
                    Logger.d(LOG_TAG1, LOG_TAG2, "ads loadBanner() - onAdOpened()");
                }
            });

            // Step 4 - Set the adaptive ad size on the ad view.
            AdSize adSize = getAdSize();
            adView.setAdSize(adSize);

            // Step 5 - Start loading the ad in the background.
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

        }catch(Exception e) {}
    }

    /**
     * Registers a menu provider bound to this fragment's view lifecycle, so the share item is
     * added while the view is at least RESUMED and removed when the view is destroyed. It is
     * called once per onViewCreated, so a recreated view does not stack providers.
     */
    private void setupMenu() {
        MenuProvider menuProvider = new MenuProvider() {

            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // Clearing drops any items already in the menu, so this screen shows only the
                // share item.
                menu.clear();
                menu.add(Menu.NONE, MENU_APP_SHARE, Menu.NONE, CommonUtils.stringFirstUpper(getString(R.string.text_menu_recomm)));
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                boolean return_value = false;
                if (menuItem.getItemId() == MENU_APP_SHARE) {
                    try {
                        SmartAppsUtils.linkAppShare(ProgramInfoFragment.this.requireContext());
                    }catch(Exception e) {
                        Logger.e(LOG_TAG1, LOG_TAG2, e);
                    }
                    // 공유 실패 시에도 메뉴 항목은 처리된 것으로 본다.
                    return_value = true;
                }
                return return_value;
            }
        };

        requireActivity().addMenuProvider(menuProvider, this.getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id; only the views registered in onViewCreated reach here, and any
        // other id is ignored.
        int view_id = view.getId();
        if (view_id == R.id.TextCopyright) {
            try {
                Intent marketLaunch = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.text_value_tordaro)));
                // Limiting the intent to that package means startActivity throws if the package is
                // absent, instead of falling back to another app.
                marketLaunch.setPackage("com.android.vending");
                startActivity(marketLaunch);
            } catch(Exception e) {}
        } else if (view_id == R.id.TextPrivacyPolicy) {
            //개인정보 보호 정책 페이지 오픈 처리
            try {
                // The privacy link is opened with no target package, so any app that can view the
                // URI may handle it.
                startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(getString(R.string.text_value_privacy_link))));
            } catch(Exception e) {}
        } else if (view_id == R.id.buttonUpdate) {
            SmartAppsUtils.linkCheckForUpdates(requireContext());
        } else if (view_id == R.id.Text05) {
            try {
                Intent marketLaunch = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.text_value_tordaro)));
                marketLaunch.setPackage("com.android.vending");
                startActivity(marketLaunch);
            } catch(Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
        } else if (view_id == R.id.Text07) {
            //이메일 문의 설정
            try {
                // The first locale in the list is the user's preferred one, and only its language
                // code goes into the email body.
                Configuration currentConfiguration = getResources().getConfiguration();
                LocaleList locales = currentConfiguration.getLocales();
                Locale locale = locales.get(0);
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("plain/text");
                sendIntent.putExtra(Intent.EXTRA_EMAIL, new String[] {getString(R.string.text_value_email)});
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                // Blank lines come first so the user types above the device details; for example
                // the body ends with "(maker, model, en, SDK 33)".
                sendIntent.putExtra(Intent.EXTRA_TEXT, "\n\n\n" + "(" + android.os.Build.MANUFACTURER + ", " + android.os.Build.MODEL + ", " + locale.getLanguage() + ", SDK " + android.os.Build.VERSION.SDK_INT + ") \n" );
                startActivity(sendIntent);
            } catch(Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate()");
        super.onCreate(savedInstanceState);
        // Fetched with the activity so that setupAds, which runs later, can query the consent
        // state.
        googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(this.requireActivity());

        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:isGDPR()->" + googleMobileAdsConsentManager.isGDPR(this.requireActivity()));
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:canRequestAds()->" + googleMobileAdsConsentManager.canRequestAds());
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:isPrivacyOptionsRequired()->" + googleMobileAdsConsentManager.isPrivacyOptionsRequired());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreateView()");
        // Inflated without attaching, because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_program_info, container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onDestroy()");
        try {
            if (adView != null) {
                // Releases the current banner when the fragment itself is destroyed, not merely
                // when its view is; exceptions here are swallowed so super.onDestroy still runs.
                adView.destroy();
            }
        } catch(Exception e) {}
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onDestroyView()");
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        Log.d(this.getClass().getSimpleName(), "onDetach()");
        super.onDetach();
    }

    @Override
    public void onPause() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onPause()");
        try {
            if (adView != null) {
                // The banner is paused before the superclass call, while the view is still valid.
                adView.pause();
            }
        } catch(Exception e) {}
        super.onPause();
    }

    @Override
    public void onResume() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onResume()");
        super.onResume();
        ((MainActivity) this.requireContext()).setActionBarTitleNum(4); //주타이틀 재설정 한다.
        ((MainActivity) this.requireContext()).setNavigationView(8); // 네비게이션 View를 재설정 한다.
        try {
            if (adView != null) {
                // Resumes the banner paused in onPause, if one has been created.
                adView.resume();
            }
        } catch(Exception e) {}
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        Log.d(this.getClass().getSimpleName(), "onSaveInstanceState()");
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onStart()");
        super.onStart();
    }

    @Override
    public void onStop() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onStop()");
        super.onStop();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onViewCreated()");
        super.onViewCreated(view, savedInstanceState);
        setupMenu();
        // Holds the version shown in Text03; it stays empty only if versionName itself is empty.
        String version_text = "";
        mContext = this.requireActivity().getApplicationContext();

        //============= 1. 버튼 연결 및 등록
        Button button_update = (Button) this.requireView().findViewById(R.id.buttonUpdate);
        button_update.setOnClickListener(this);

        TextView text03 = (TextView) this.requireView().findViewById(R.id.Text03);
        TextView text05 = (TextView) this.requireView().findViewById(R.id.Text05);
        TextView text07 = (TextView) this.requireView().findViewById(R.id.Text07);
        text05.setText("Example Apps");
        text05.setOnClickListener(this);
        text07.setOnClickListener(this);
        text07.setText(Html.fromHtml("<u>" + getString(R.string.text_value_email) + "</u>", 0));

        PackageInfo pInfo = null;
        try {
            // Flag 0 requests only the basic package info, which is enough to read versionName.
            pInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            version_text = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
            // If this package cannot be found, "1.0" is shown instead of leaving the field blank.
            version_text = "1.0";
        }
        text03.setText(version_text);

        TextView TextCopyright = (TextView) this.requireView().findViewById(R.id.TextCopyright);
        TextCopyright.setOnClickListener(this);
        TextCopyright.setText(Html.fromHtml("<u>" + getString(R.string.text_tordaro) + "</u>", 0));

        TextView TextPrivacyPolicy = (TextView) this.requireView().findViewById(R.id.TextPrivacyPolicy);
        TextPrivacyPolicy.setOnClickListener(this);
        TextPrivacyPolicy.setText(Html.fromHtml("<u>" + getString(R.string.text_privacy) + "</u>", 0));

        // 광고 표시를 위한 컨테이너 설정(ViewContainer)
        adContainerView = requireView().findViewById(R.id.ad_view_container);

        // Posting defers setupAds until after layout, so getAdSize can usually read a real
        // container width instead of falling back to the screen width.
        adContainerView.post(this::setupAds);
    }
}
