/*
 * Shows the app settings screen. It lets the user choose the status-bar integration value, open a
 * restore-defaults screen, jump to the system screens for write-settings and Do Not Disturb
 * access, and it hosts a banner ad. The two radio groups do not change anything when tapped: every
 * tap opens the matching system screen. onResume then reads the real permissions and checks the
 * matching button. prefsDefault is set in onViewCreated and then read by onResume and by the
 * dialog, so it relies on the lifecycle running onViewCreated first.
 */
package com.tordaro.SmartQuickSettings.fragments;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.preference.PreferenceManager;

import com.google.android.ump.UserMessagingPlatform;
import com.tordaro.SmartQuickSettings.MainActivity;
import com.tordaro.SmartQuickSettings.R;
import com.tordaro.SmartQuickSettings.activities.RestoreDefaultsDialog;
import com.tordaro.SmartQuickSettings.utils.AdmobBannerManager;
import com.tordaro.SmartQuickSettings.utils.CommonUtils;
import com.tordaro.SmartQuickSettings.utils.FirebaseAnalyticsManager;
import com.tordaro.SmartQuickSettings.utils.GoogleMobileAdsConsentManager;
import com.tordaro.SmartQuickSettings.utils.Logger;
import com.tordaro.SmartQuickSettings.utils.SmartAppsUtils;
import com.tordaro.SmartQuickSettings.utils.TordaRoNotificationManager;

@SuppressLint("InlinedApi")
public class AppSettingsFragment extends Fragment
        implements View.OnClickListener {
    private static final String LOG_TAG1 = "AppSettingsFragment";
    private static final String LOG_TAG2 = "QuickSettings";
    /**
     * Item ids for the two entries this fragment adds to the options menu; onMenuItemSelected
     * matches on them, so they must differ from each other.
     */
    private static final int MENU_PRIVACY_OPTION = 1119;

    private static final int MENU_APP_SHARE = 300;

    private FrameLayout adContainerView;
    private AdmobBannerManager bannerAdManager;

    /**
     * Default preferences built from the application context in onViewCreated; null until then.
     */
    SharedPreferences prefsDefault;
    Context mContext = null;

    /**
     * Holds the value last read from PREFERENCE_STATUSBAR_INTEGRATION, with "2" when the key is
     * absent.
     */
    String preferenceStatusbarIntegration;

    LinearLayout linear_statusbar_integration;
    LinearLayout linear_restore_defaults;

    final int WRITE_SETTINGS_PERMISSION_REQUEST_CODE = 220309;
    LinearLayout linear_change_settings;
    RadioGroup toggleChangeSettings;
    RadioButton toggleChangeSettingsOff;
    RadioButton toggleChangeSettingsOn;

    LinearLayout linear_allow_dnd_settings;
    RadioGroup toggleAllowDNDSettings;
    RadioButton toggleAllowDNDSettingsOff;
    RadioButton toggleAllowDNDSettingsOn;

    // ADS UMP SDK.
    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;

    // Status Bar Integration.
    private void showStatusBarIntegrationDialog() {
        // Picks the preselected row: a stored "0" selects row 1, and any other value, including
        // the default "2", selects row 0.
        int check_value = 0;
        preferenceStatusbarIntegration = prefsDefault.getString("PREFERENCE_STATUSBAR_INTEGRATION", "2");
        if(preferenceStatusbarIntegration.equals("0")) {
            check_value = 1;
        } else {
            check_value = 0;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(R.string.text_status_bar)
                .setSingleChoiceItems(R.array.status_bar_variant_names, check_value, (d, n) -> {
                    // The tapped row index n is looked up in a parallel values array, so both
                    // arrays must have the same order and length; a shorter values array throws
                    // ArrayIndexOutOfBoundsException here.
                    String value = getResources().getStringArray(R.array.status_bar_variant_values)[n];
                    SharedPreferences.Editor editor = prefsDefault.edit();
                    editor.putString("PREFERENCE_STATUSBAR_INTEGRATION", value);
                    editor.apply();
                    d.dismiss();
                    // Posts the notification for the new value, then runs onResume directly, which
                    // re-reads the preference, posts the notification again and refreshes both
                    // radio groups.
                    sendStatusBarNotification(prefsDefault);
                    onResume();
                })
                .setNegativeButton(R.string.text_close, (d, n) -> { })
                .create()
                .show();
    }

    private void sendStatusBarNotification(SharedPreferences sharedPreferences) {
        // The stored string is parsed as an int; a non-numeric value throws NumberFormatException,
        // which this method does not catch.
        int switch_on = Integer.parseInt(sharedPreferences.getString("PREFERENCE_STATUSBAR_INTEGRATION", "2"));
        TordaRoNotificationManager.sendNotificationForNotiLink(requireContext(), switch_on);
    }

    private void setupMenu() {
        // The provider is tied to the view lifecycle owner at RESUMED, so its items are shown only
        // while the view is resumed and the provider is removed when the view is destroyed; a
        // recreated view adds a fresh one without piling up copies.
        requireActivity().addMenuProvider(new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
                // Clears whatever the menu already holds before adding this fragment's items, so
                // only the share item and, when required, the privacy item remain.
                menu.clear();

                menu.add(Menu.NONE, MENU_APP_SHARE, Menu.NONE,
                        CommonUtils.stringFirstUpper(AppSettingsFragment.this.getString(R.string.text_menu_recomm)));

                // ADS UMP SDK privacy options.
                try {
                    // The privacy item is added only when the consent manager reports that privacy
                    // options are required; any exception is logged, and the share item added
                    // above stays in place.
                    if (googleMobileAdsConsentManager.isPrivacyOptionsRequired()) {
                        menu.add(Menu.NONE, MENU_PRIVACY_OPTION, Menu.NONE,
                                CommonUtils.stringFirstUpper(AppSettingsFragment.this.getString(R.string.text_privacy_set)));
                    }
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem item) {
                int itemId = item.getItemId();
                if (itemId == MENU_APP_SHARE) {
                    try {
                        SmartAppsUtils.linkAppShare(requireContext());
                    } catch (Exception e) {
                        Logger.e(LOG_TAG1, LOG_TAG2, e);
                    }
                    // Returning true marks the share item as handled.
                    return true;

                } else if (itemId == MENU_PRIVACY_OPTION) {
                    // ADS UMP SDK privacy options.
                    try {
                        UserMessagingPlatform.showPrivacyOptionsForm(
                            requireActivity(),
                            formError -> {
                                if (formError != null) {
                                    Logger.d(LOG_TAG1, LOG_TAG2, "ADS UserMessagingPlatform.showPrivacyOptionsForm() - formError.getMessage() :" + formError.getMessage());
                                }
                            });
                    } catch (Exception e) {
                        Logger.e(LOG_TAG1, LOG_TAG2, e);
                    }
                }
                // Reached by the privacy item after its form is requested and by any id not
                // matched above; both report the event as not consumed.
                return false;
            }
        }, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    /**
     * Every settings row and each radio button route their clicks here. The toggles only open
     * system screens, so their checked state is corrected later by onResume from the actual
     * permission.
     */
    public void onClick(View v) {
        int i = v.getId();

        if(i == R.id.linear_statusbar_integration) {
            showStatusBarIntegrationDialog();

        } else if(i == R.id.linear_restore_defaults) {
            Intent intent = new Intent(requireContext(), RestoreDefaultsDialog.class);
            // The "kind" extra set to "restore_defaults" is passed to the RestoreDefaultsDialog
            // activity.
            intent.putExtra("kind", "restore_defaults");
            startActivity(intent);

        } else if(i == R.id.linear_change_settings
                || i == R.id.toggleChangeSettings
                || i == R.id.toggleChangeSettingsOff
                || i == R.id.toggleChangeSettingsOn) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            // The package URI opens the write-settings screen for this app directly instead of the
            // full list of apps.
            intent.setData(Uri.parse("package:" + requireContext().getPackageName()));
            startActivity(intent);

        } else if(i == R.id.linear_allow_dnd_settings
                || i == R.id.toggleAllowDNDSettings
                || i == R.id.toggleAllowDNDSettingsOff
                || i == R.id.toggleAllowDNDSettingsOn) {
            // Opens the system list of apps with Do Not Disturb access; no package data is
            // attached.
            startActivity(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS));
        }
    }

    /**
     * Gets the consent manager before any view exists, so setupMenu can read it later; the three
     * log lines only record its current state.
     */
    public void onCreate(Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate()");
        super.onCreate(savedInstanceState);

        // ADS UMP SDK consent state.
        googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(requireActivity());
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:isGDPR()->" + googleMobileAdsConsentManager.isGDPR(requireActivity()));
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:canRequestAds()->" + googleMobileAdsConsentManager.canRequestAds());
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:isPrivacyOptionsRequired()->" + googleMobileAdsConsentManager.isPrivacyOptionsRequired());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState)
    {
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreateView()");
        return inflater.inflate(R.layout.fragment_app_settings, container, false);
    }

    public void onDestroy() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onDestroy()");

        // onDestroyView normally releases and nulls the banner first, so this only acts if a
        // banner still exists at this point.
        if (bannerAdManager != null) {
            bannerAdManager.destroy();
        }

        super.onDestroy();
    }

    public void onDestroyView() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onDestroyView()");
        if (bannerAdManager != null) {
            bannerAdManager.destroy();
            bannerAdManager = null;
        }
        super.onDestroyView();
    }

    public void onDetach() {
        Log.d(getClass().getSimpleName(), "onDetach()");
        super.onDetach();
    }

    public void onPause() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onPause()");

        // The banner is paused before the fragment's own pause so ad activity stops while the
        // screen is not in front.
        if (bannerAdManager != null) {
            bannerAdManager.pause();
        }

        super.onPause();
    }

    @SuppressLint("NewApi")
    public void onResume() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onResume()");
        super.onResume();

        // Logged on every resume, including the direct onResume call made from the status-bar
        // dialog.
        FirebaseAnalyticsManager.getInstance(requireContext()).logScreenView("QS_AppSettingsFragment", "QS_AppSettingsFragment");

        preferenceStatusbarIntegration = prefsDefault.getString("PREFERENCE_STATUSBAR_INTEGRATION", "2");

        ((MainActivity) requireContext()).setActionBarTitleNum(5);
        ((MainActivity) requireContext()).setNavigationView(9);

        // Posts the notification again on every resume, using the stored preference.
        sendStatusBarNotification(prefsDefault);

        // Starts as false, so if the check throws, the toggle falls back to Off.
        boolean permission = false;
        try {
            // Settings.System.canWrite exists from API 23, which is why NewApi is suppressed on
            // this method.
            permission = Settings.System.canWrite(requireContext());
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
        Logger.d(LOG_TAG1, LOG_TAG2, "onResume() - permission:" + permission);

        updateChangeSettigsButtonState(permission);

        // Works like the write-settings check: it defaults to false, and any exception while
        // querying Do Not Disturb access leaves the toggle Off.
        boolean allow = false;
        NotificationManager notificationManager = (NotificationManager) requireContext().getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            allow = notificationManager.isNotificationPolicyAccessGranted();
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
        Logger.d(LOG_TAG1, LOG_TAG2, "onResume() - allow:" + allow);

        updateAllowDNDSettigsButtonState(allow);

        // Resumed last, after both toggles reflect the current permissions.
        if (bannerAdManager != null) {
            bannerAdManager.resume();
        }
    }

    public void onSaveInstanceState(@NonNull Bundle outState) {
        Log.d(getClass().getSimpleName(), "onSaveInstanceState()");
        super.onSaveInstanceState(outState);
    }

    public void onStart() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onStart()");
        super.onStart();
    }

    public void onStop() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onStop()");
        super.onStop();
    }

    @SuppressLint("ClickableViewAccessibility")
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        Logger.d(LOG_TAG1, LOG_TAG2, "onViewCreated()");
        super.onViewCreated(view, savedInstanceState);

        setupMenu();

        // View resources/Initialize
        mContext = requireContext().getApplicationContext();
        // Uses the application context so the preferences are not tied to the activity instance.
        prefsDefault = PreferenceManager.getDefaultSharedPreferences(mContext);

        linear_statusbar_integration = requireView().findViewById(R.id.linear_statusbar_integration);
        linear_statusbar_integration.setOnClickListener(this);

        linear_restore_defaults = requireView().findViewById(R.id.linear_restore_defaults);
        linear_restore_defaults.setOnClickListener(this);

        linear_change_settings = requireView().findViewById(R.id.linear_change_settings);
        linear_change_settings.setOnClickListener(this);

        toggleChangeSettings = requireView().findViewById(R.id.toggleChangeSettings);
        toggleChangeSettingsOff = requireView().findViewById(R.id.toggleChangeSettingsOff);
        toggleChangeSettingsOn = requireView().findViewById(R.id.toggleChangeSettingsOn);
        toggleChangeSettings.setOnClickListener(this);
        toggleChangeSettingsOff.setOnClickListener(this);
        toggleChangeSettingsOn.setOnClickListener(this);

        linear_allow_dnd_settings = requireView().findViewById(R.id.linear_allow_dnd_settings);
        linear_allow_dnd_settings.setOnClickListener(this);

        toggleAllowDNDSettings = requireView().findViewById(R.id.toggleAllowDNDSettings);
        toggleAllowDNDSettingsOff = requireView().findViewById(R.id.toggleAllowDNDSettingsOff);
        toggleAllowDNDSettingsOn = requireView().findViewById(R.id.toggleAllowDNDSettingsOn);
        toggleAllowDNDSettings.setOnClickListener(this);
        toggleAllowDNDSettingsOff.setOnClickListener(this);
        toggleAllowDNDSettingsOn.setOnClickListener(this);

        // Container the banner manager inserts its ad view into; the manager is created in the
        // post below.
        adContainerView = requireView().findViewById(R.id.ad_view_container);

        // Deferred with post so it runs after this callback returns. The null check keeps one
        // banner manager per view; it is released in onDestroyView and made again here.
        adContainerView.post(() -> {
            if (bannerAdManager == null) {
                bannerAdManager = new AdmobBannerManager(
                    this,
                    adContainerView,
                    "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
                );
            }
            // Runs each time the view is created, whether the manager was just made or already
            // existed.
            bannerAdManager.showBannerIfAllowed();
        });
    }

    /**
     * RadioGroup.check selects the given button and clears the other in the group; it uses the
     * views bound in onViewCreated, so it must not run before them.
     */
    public void updateAllowDNDSettigsButtonState(boolean allow) {
        Logger.d(LOG_TAG1, LOG_TAG2, "updateAllowDNDSettigsButtonState():" + allow);
        if (allow) {
            toggleAllowDNDSettings.check(R.id.toggleAllowDNDSettingsOn);
        } else {
            toggleAllowDNDSettings.check(R.id.toggleAllowDNDSettingsOff);
        }
    }

    public void updateChangeSettigsButtonState(boolean allow) {
        Logger.d(LOG_TAG1, LOG_TAG2, "updateChangeSettigsButtonState():" + allow);
        if (allow) {
            toggleChangeSettings.check(R.id.toggleChangeSettingsOn);
        } else {
            toggleChangeSettings.check(R.id.toggleChangeSettingsOff);
        }
    }
}
