/*
 * Displays an information screen about dangerous permissions, with an app bar back button, an
 * overflow item that shares the app, and an AdMob banner. onCreate inflates the layout, sets up
 * the action bar and logs the current ad consent state. The banner manager is created lazily in
 * onStart once the ad container has been laid out. The pause, resume and destroy callbacks forward
 * to the manager only when it exists. onResume also logs a screen view and paints the main layout
 * white.
 */
package com.tordaro.SmartQuickSettings.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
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
import com.tordaro.SmartQuickSettings.utils.AdmobBannerManager;
import com.tordaro.SmartQuickSettings.utils.CommonUtils;
import com.tordaro.SmartQuickSettings.utils.FirebaseAnalyticsManager;
import com.tordaro.SmartQuickSettings.utils.GoogleMobileAdsConsentManager;
import com.tordaro.SmartQuickSettings.utils.Logger;
import com.tordaro.SmartQuickSettings.utils.SmartAppsUtils;

public class DangerousPermissionInfoActivity extends AppCompatActivity implements View.OnClickListener {
	private static final String 	LOG_TAG1 = "DangerousPermissionInfoActivity";
	private static final String 	LOG_TAG2 = "QuickSettings";
	/**
	 * Item id for the share menu entry. It must differ from android.R.id.home, which
	 * onOptionsItemSelected also handles.
	 */
	private static final int 		MENU_RECOMMEND = 1008;

	/**
	 * Holds the application context rather than the activity, so it is not tied to this activity's
	 * lifetime.
	 */
	Context							mContext;
	SharedPreferences 				prefsDefault;
	LinearLayout 					main_layout;
	/**
	 * Used here only to log the consent state in onCreate.
	 */
	private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;

	private FrameLayout adContainerView;
	private AdmobBannerManager bannerAdManager;

	/**
	 * Set ActionBar
	 */
	private void setupActionBar() {
		ActionBar actionBar = getSupportActionBar(); // Get the support ActionBar for AppCompatActivity
		if (actionBar != null) { // Ensure the ActionBar is available
			actionBar.setTitle(getString(R.string.text_dang_perm));
			actionBar.setDisplayHomeAsUpEnabled(true); // Display the back button
			actionBar.setDisplayShowHomeEnabled(true); // Show the Home icon
			actionBar.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.bg_appbar_3d)); // Set a custom background drawable
			actionBar.setElevation(8f); // Set elevation (for shadow effect)
		}
	}

	@Override
	public void onClick(View v) {
	}
	
	@Override
	@SuppressLint("InflateParams") 
	public void onCreate(Bundle savedInstanceState) {
		Logger.d(LOG_TAG1, LOG_TAG2, "onCreate");

		// Called before super.onCreate so the content is laid out inside the system bars from the
		// first layout pass.
		WindowCompat.setDecorFitsSystemWindows(getWindow(), true);

		super.onCreate(savedInstanceState);

		try {
			setContentView(R.layout.activity_dangerous_permission_info);
		} catch (Exception e) {
			Logger.e(LOG_TAG1, LOG_TAG2, "onCreate Exception:"+e);
			Toast.makeText(this, "An error occurred while initializing the app.", Toast.LENGTH_LONG).show();
			// Finishing inside onCreate sends the activity straight to onDestroy without onStart
			// or onResume. On this path main_layout and the banner are never touched.
			finish();
			return;
		}

		// Set ActionBar
		setupActionBar();

        prefsDefault = PreferenceManager.getDefaultSharedPreferences(this);

		main_layout = findViewById(R.id.main_layout);
		mContext = getApplicationContext();

		googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(getApplicationContext());
		Logger.d(LOG_TAG1, LOG_TAG2,"onCreate() ADS UMP SDK:isGDPR()->" + googleMobileAdsConsentManager.isGDPR(getApplicationContext()));
		Logger.d(LOG_TAG1, LOG_TAG2,"onCreate() ADS UMP SDK:canRequestAds()->" + googleMobileAdsConsentManager.canRequestAds());
		Logger.d(LOG_TAG1, LOG_TAG2,"onCreate() ADS UMP SDK:isPrivacyOptionsRequired()->" + googleMobileAdsConsentManager.isPrivacyOptionsRequired());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		Logger.d(LOG_TAG1, LOG_TAG2, "onCreateOptionsMenu()");

		super.onCreateOptionsMenu(menu);

		// Adds the item with group 0 and order 0. The title first goes through
		// CommonUtils.stringFirstUpper.
		menu.add(0, MENU_RECOMMEND, 0, CommonUtils.stringFirstUpper(getString(R.string.text_menu_recomm)));

		// Returning true makes the menu visible.
		return true;
	}

	@Override
	public void onDestroy() {
		Logger.d(LOG_TAG1, LOG_TAG2, "onDestroy()");

		// The manager exists only after the post in onStart has run. It can still be null here,
		// for example when onCreate finished early or the activity is destroyed before its first
		// layout.
		if (bannerAdManager != null) {
			bannerAdManager.destroy();
		}

		super.onDestroy();
	}

	@Override 
	public boolean onOptionsItemSelected(MenuItem item) { 
		switch(item.getItemId()) { 
			case MENU_RECOMMEND: 
				SmartAppsUtils.linkAppShare(this);
				return true;

			case android.R.id.home:
				// Back button is clicked
				finish();
				return true;
		} 
		// Ids not handled above fall back to the default handling.
		return super.onOptionsItemSelected(item); 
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
		main_layout.setBackgroundColor(Color.WHITE);

		// Null until the first posted block in onStart has run, which can come after this first
		// onResume.
		if (bannerAdManager != null) {
			bannerAdManager.resume();
		}
	}

	@Override
	public void onStart() {
		Logger.d(LOG_TAG1, LOG_TAG2, "onStart()");

		super.onStart();

		// Posting to the container runs the block after its layout pass. The null check keeps one
		// manager across repeated onStart calls, while showBannerIfAllowed is called on every
		// start.
		adContainerView = findViewById(R.id.ad_view_container);
		// Post the code to initialize banner ad after layout
		adContainerView.post(() -> {
			if (bannerAdManager == null) {
				bannerAdManager = new AdmobBannerManager(this, adContainerView, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
			}
			bannerAdManager.showBannerIfAllowed();
		});
	}

	@Override 
	public void onStop() {
		Logger.d(LOG_TAG1, LOG_TAG2, "onStop()");
		
		super.onStop();
	}
}
