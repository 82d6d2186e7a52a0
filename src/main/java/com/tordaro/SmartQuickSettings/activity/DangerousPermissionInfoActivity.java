/*
 * Shows a static dangerous-permission information screen with a custom action bar, a share menu
 * item and a banner ad. onCreate inflates the layout, builds the action bar and logs the ad
 * consent state. onStart creates the banner once, inside a runnable posted to its container, and
 * shows it if allowed. onPause, onResume and onDestroy pass calls to the banner only once it
 * exists. The menu offers a share link, and the up arrow closes the screen.
 */
package com.tordaro.SmartQuickSettings.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.preference.PreferenceManager;

import com.tordaro.SmartQuickSettings.R;
import com.tordaro.SmartQuickSettings.util.AdmobBannerManager;
import com.tordaro.SmartQuickSettings.util.CommonUtils;
import com.tordaro.SmartQuickSettings.util.FirebaseAnalyticsManager;
import com.tordaro.SmartQuickSettings.util.FontFitTextView;
import com.tordaro.SmartQuickSettings.util.GoogleMobileAdsConsentManager;
import com.tordaro.SmartQuickSettings.util.Logger;
import com.tordaro.SmartQuickSettings.util.SmartAppsUtils;

/**
 * 공지성 정보 Activity
 * <p>
 * Popup Dialog Activity (Notice Type ) show user option menu.
 * </p>
 *
 */
public class DangerousPermissionInfoActivity extends AppCompatActivity implements View.OnClickListener {
    private final static String LOG_TAG1 = "DangerousPermissionInfoActivity";
    private final static String LOG_TAG2 = "QuickSettings";

    // Menu
    private static final int MENU_RECOMMEND = 1008;

    SharedPreferences prefsDefault;
    LinearLayout main_layout;
    Context mContext;

    /**
     * Stays null until the runnable posted in onStart runs, which is why every lifecycle method
     * checks it before use.
     */
    private AdmobBannerManager bannerAdManager;
    private FrameLayout adContainerView;
    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;

    @SuppressLint("InflateParams")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate");

        // Called before super.onCreate so the content is laid out inside the system bars rather
        // than behind them.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), true);
        super.onCreate(savedInstanceState);

        // If inflation fails, the screen closes before setupActionBar or findViewById run, so
        // those calls can assume the layout is present.
        try {
            setContentView(R.layout.activity_dangerous_permission_info);
        } catch (Exception ex) {
            Logger.e(LOG_TAG1, LOG_TAG2, "onCreate Exception:" + ex);
            Toast.makeText(this, "An error occurred while initializing the app.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }

        // Action bar & menu related initialisations
        setupActionBar();

        // preferences 초기화
        prefsDefault = PreferenceManager.getDefaultSharedPreferences(this);

        mContext = getApplicationContext();

        main_layout = findViewById(R.id.main_layout);

        // ADS GDPR START
        googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(getApplicationContext());
        // The consent state is only logged here. Whether a banner is requested is decided by the
        // banner manager in onStart.
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:isGDPR()->" + googleMobileAdsConsentManager.isGDPR(getApplicationContext()));
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:canRequestAds()->" + googleMobileAdsConsentManager.canRequestAds());
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:isPrivacyOptionsRequired()->" + googleMobileAdsConsentManager.isPrivacyOptionsRequired());
    }

    /**
     * Action Bar 커스터마이징 처리
     * <p>
     * Action Bar customizing
     * </p>
     */
    private void setupActionBar() {
        // When the theme provides no action bar, the custom title, up arrow and background are all
        // skipped.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            LayoutInflater inflator = LayoutInflater.from(this);
            // Inflated with a null root because the action bar supplies the layout params when
            // setCustomView attaches it. The suppression covers the lint warning for that.
            View v = inflator.inflate(R.layout.actionbar_custom_title_for_activity, null);
            FontFitTextView tv = v.findViewById(R.id.acionbar_title);
            tv.setText(getString(R.string.text_dang_perm));
            actionBar.setCustomView(v);
            // 뒤로가기 버튼 처리
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);

            // 백그라운드 이미지 처리
            actionBar.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_appbar_clean));

            // 그림자 없애기
            actionBar.setElevation(0);
        }
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreateOptionsMenu()");

        super.onCreateOptionsMenu(menu);

        // The title is passed through CommonUtils.stringFirstUpper. Returning true makes the menu
        // visible.
        menu.add(Menu.NONE, MENU_RECOMMEND, Menu.NONE, CommonUtils.stringFirstUpper(getString(R.string.text_menu_recomm)));
        return true;
    }


    @Override
    public void onDestroy() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onDestroy()");

        // Banner resources are released before the activity is torn down.
        if (bannerAdManager != null) {
            bannerAdManager.destroy();
        }

        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow set in setupActionBar arrives as android.R.id.home and simply closes
            // this screen.
            case android.R.id.home: {
                finish();
                return true;
            }

            case MENU_RECOMMEND: {
                SmartAppsUtils.linkAppShare(this);
                return true;
            }

            default:
                return super.onOptionsItemSelected(item);
        }
    }


    @Override
    public void onPause() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onPause()");

        if (bannerAdManager != null) {
            bannerAdManager.pause();
        }

        super.onPause();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onPrepareOptionsMenu()");
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onResume()");
        super.onResume();
        FirebaseAnalyticsManager.getInstance(this).logScreenView("QS_DangerousPermissionInfoActivity", "QS_DangerousPermissionInfoActivity");

        //바탕화면 색상 변경
        main_layout.setBackgroundColor(ContextCompat.getColor(this, R.color.clean_bg));

        if (bannerAdManager != null) {
            bannerAdManager.resume();
        }
    }

    @Override
    public void onStart() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onStart()");
        super.onStart();

        adContainerView = findViewById(R.id.ad_view_container);

        // post delays creation until the container's queued messages run, after the view is
        // attached. onStart runs again after each restart, and the null check stops it from
        // building a second banner. showBannerIfAllowed is still called every time.
        adContainerView.post(() -> {
            if (bannerAdManager == null) {
                bannerAdManager = new AdmobBannerManager(this, adContainerView, "ca-app-pub-0000000000000000/0000000000");
            }
            bannerAdManager.showBannerIfAllowed();
        });

    }

    @Override
    public void onStop() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onStop()");
        super.onStop();
    }

    @Override
    public void onClick(View view) {

    }
}
