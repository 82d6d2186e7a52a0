/*
 * Shows a screen of live device status rows (battery, device, apps, storage, password helper,
 * language, date and time, screen size, hotspot and screen timeout) and opens the matching system
 * settings or helper app when a row is tapped. Lifecycle callbacks drive the flow: onCreate
 * registers the permission launchers, onViewCreated binds the row holders and listeners, and
 * onResume applies the saved background colour, registers the battery receiver and starts an Rx
 * job whose result posts MSG_UPDATE_UI to a main-thread Handler, which refreshes most rows at
 * once. The clock row is redrawn every second between onStart and onStop, and the battery row
 * changes only through broadcasts received between onResume and onPause. Shared state is the
 * default SharedPreferences (background colour, permission back-off times, status-bar flag) and
 * the row holders, which every update method dereferences, so initializeViews must run before any
 * of them.
 */
package com.tordaro.SmartQuickSettings.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.CursorIndexOutOfBoundsException;
import android.graphics.Color;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StatFs;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowMetrics;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;
import androidx.preference.PreferenceManager;

import com.tordaro.SmartQuickSettings.MainActivity;
import com.tordaro.SmartQuickSettings.R;
import com.tordaro.SmartQuickSettings.activities.AlertDialogActivity;
import com.tordaro.SmartQuickSettings.classes.ColorPickerDialog;
import com.tordaro.SmartQuickSettings.utils.AdmobBannerManager;
import com.tordaro.SmartQuickSettings.utils.CommonUtils;
import com.tordaro.SmartQuickSettings.utils.DateUtils;
import com.tordaro.SmartQuickSettings.utils.FirebaseAnalyticsManager;
import com.tordaro.SmartQuickSettings.utils.GoogleMobileAdsConsentManager;
import com.tordaro.SmartQuickSettings.utils.IntentUtils;
import com.tordaro.SmartQuickSettings.utils.Logger;
import com.tordaro.SmartQuickSettings.utils.SmartAppsUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.lang.reflect.Field;
import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;

public class SecondFragment extends BaseFragment implements View.OnClickListener {
    private static final String LOG_TAG1 = "SecondFragment";
    private static final String LOG_TAG2 = "QuickSettings";

    /**
     * Holds the subscription created by backgroundTask on every resume; onDestroy clears it so a
     * pending emission cannot reach the Handler after the fragment is gone.
     */
    private final CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * 액션바 메뉴
     */
    private static final int MENU_ALL_SETTINGS = 8889;              // 전체 설정 목록 보기(Full settings list)
    /**
     * These ids are passed to menu.add in onCreateMenu and compared in onMenuItemSelected, so each
     * must stay distinct from the others for the selection branches to tell items apart.
     */
    private static final int MENU_APP_SHARE = 300;                  // 앱 추천
    private static final int MENU_CHANGE_BG_COLOR = 2;              // 배경색 변경
    private static final int MENU_SET_NOTIFICATION = 1006;          // 상태표시줄 아이콘
    private static final int MENU_APP_INFO = 7778;                  // 빠른 정보 보기

    // 핸들러 메시지: UI 갱신
    private static final int MSG_UPDATE_UI = 1;

    // Default preference
    private SharedPreferences prefsDefault;

    // Background color
    private int preferenceBackgroundColor;

    // Context
    private Context mContext;

    // AdMob
    private FrameLayout adContainerView;
    /**
     * Created lazily inside setupAdMob's posted runnable, so it stays null until after the first
     * layout; onResume, onPause and onDestroy therefore null-check it before calling resume, pause
     * or destroy.
     */
    private AdmobBannerManager bannerAdManager;
    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;

    // main layout
    private LinearLayout mainLayout = null;

    // 레이아웃 항목 클래스
    public static class SettingItemViewHolder {
        /**
         * Each field is looked up once by id; a field whose id was not passed to the constructor,
         * or that the inflated layout does not contain, stays null, so update code must touch only
         * the views a given row was built with.
         */
        LinearLayout container;
        ImageView logo;
        TextView title;
        TextView detail;
        ImageView more;

        /**
         * Five-id form used for rows that show a changing icon (battery, backgrounds, tethering,
         * screen timeout), since only this constructor fills logo.
         */
        public SettingItemViewHolder(View view, int containerId, int logoId, int titleId, int detailId, int moreId) {
            container = view.findViewById(containerId);
            logo = view.findViewById(logoId);
            title = view.findViewById(titleId);
            detail = view.findViewById(detailId);
            more = view.findViewById(moreId);
        }

        /**
         * Four-id form leaves logo null; rows built this way (device, apps, files, password,
         * language, date/time) must never have logo accessed.
         */
        public SettingItemViewHolder(View view, int containerId, int titleId, int detailId, int moreId) {
            container = view.findViewById(containerId);
            title = view.findViewById(titleId);
            detail = view.findViewById(detailId);
            more = view.findViewById(moreId);
        }
    }

    // onResume()에서 호출됨
    private void backgroundTask() {
        try {
            // Called from onResume; the actual refresh happens on the main thread through
            // secondMyHandler rather than in this method.
            Logger.d(LOG_TAG1, LOG_TAG2, "BackgroundTask() starting");

            // The callable always yields FALSE and the subscriber ignores the value, so the
            // io-to-main hop only serves to post MSG_UPDATE_UI after one scheduler round trip.
            Observable<Boolean> observable = Observable
                    .fromCallable(() -> {
                        Boolean isInitLocalHashMap= Boolean.FALSE;
                        return isInitLocalHashMap;
                    });

            // Observing on the main thread means sendEmptyMessage is called from the UI thread;
            // the subscription is kept in compositeDisposable so onDestroy can cancel it.
            compositeDisposable.add(observable
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(isInitLocalHashMap -> secondMyHandler.sendEmptyMessage(MSG_UPDATE_UI))
            );

        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    /**
     * Only the MEDIA_MOUNTED state counts as usable; a read-only mount, a removed card or any
     * other state makes every external-storage helper below return -1 or null.
     */
    private static boolean canUseExternalMemory() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Opens a colour picker seeded with the cached background colour; cancel leaves everything
     * unchanged. Only CursorIndexOutOfBoundsException is caught here, so any other exception from
     * building or showing the dialog reaches the menu callback.
     */
    private void changeBackgroundColor() {
        try {
            ColorPickerDialog mColorPickerDialog = new ColorPickerDialog(requireContext(),
                                                                         preferenceBackgroundColor,
                                                                         new ColorPickerDialog.OnColorPickerListener() {
                        @Override
                        public void onCancel(ColorPickerDialog dialog) {
                        }

                        @Override
                        public void onOk(ColorPickerDialog dialog, int color) {
                            Logger.d(LOG_TAG1, LOG_TAG2, "ColorPickerDialog selected color: " + color);
                            // The colour is persisted first because changeTextColor reloads
                            // PREFERENCE_BACKGROUND_COLOR from preferences instead of using the
                            // argument, so the write must happen before that call.
                            SharedPreferences.Editor editor = prefsDefault.edit();
                            editor.putInt("PREFERENCE_BACKGROUND_COLOR", color);
                            editor.apply();
                            preferenceBackgroundColor = color;
                            // mainLayout is set by initializeViews; the menu that opens this
                            // dialog is only built for a resumed fragment whose view exists.
                            mainLayout.setBackgroundColor(preferenceBackgroundColor);

                            // 색상에 따라 텍스트 색상도 수정
                            changeTextColor();
                        }
                    });
            mColorPickerDialog.show();
        }
        catch (CursorIndexOutOfBoundsException e)
        {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    private void changeTextColor() {
        // Re-reads the saved colour (default white) so the cached field and the text colour both
        // follow what is stored, whichever caller triggered the change.
        preferenceBackgroundColor = prefsDefault.getInt("PREFERENCE_BACKGROUND_COLOR", Color.WHITE);
        String preferenceBackgroundColorRGB = CommonUtils.RGBToColor(preferenceBackgroundColor);

        int backgroundColor = Color.WHITE;
        int textColor;

        // Only a background that CommonUtils.RGBToColor names "WHITE" gets black text; every other
        // colour, including other light ones, falls to the else branch and gets white text.
        if ("WHITE".equals(preferenceBackgroundColorRGB)) {
            textColor = Color.BLACK;
        } else {
            textColor = backgroundColor;
        }

        // 모든 텍스트 색상을 배경색에 따라 변경
        tetheringItem.title.setTextColor(textColor);
        // Only the title views are recoloured; detail texts keep their layout colour whatever the
        // background.
        screenTimeoutItem.title.setTextColor(textColor);
        languageItem.title.setTextColor(textColor);
        datetimeItem.title.setTextColor(textColor);
        backgroundsItem.title.setTextColor(textColor);
        batteryItem.title.setTextColor(textColor);
        deviceItem.title.setTextColor(textColor);
        appsItem.title.setTextColor(textColor);
        filesItem.title.setTextColor(textColor);
        passwordItem.title.setTextColor(textColor);
    }


    // ActivityResultLauncher를 필드로 선언
    private ActivityResultLauncher<String> bluetoothPermissionLauncher;
    /**
     * Both launchers are registered in onCreate through initializePermissionLaunchers, before the
     * fragment starts, which the Activity Result API requires; they are only launched later from
     * onViewCreated or a result callback.
     */
    private ActivityResultLauncher<String> notificationPermissionLauncher;
    /**
     * True from launching the Bluetooth request until its result arrives; checkPermissions reads
     * it to hold back the notification request so the two prompts come one after the other.
     */
    private boolean bluetoothRequestPending = false;

    // Android 13+ 알림 권한 상태 확인 및 요청
    private void checkNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from Android 13 (TIRAMISU), so older
        // versions skip the whole check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {

                // 며칠간 권한 요청하지 않기 체크 로직
                long daysUntilNextRequest = prefsDefault.getLong("PREFERENCE_NOTIFICATION_PERMISSION_CHECK_DATE", 0) - System.currentTimeMillis();
                // The day count is used only for the log: integer division truncates, so a stored
                // time 2.9 days ahead logs 2, and a time already passed logs 0 or a negative
                // number.
                daysUntilNextRequest = daysUntilNextRequest / 1000L / 60L / 60L / 24L;
                Logger.d(LOG_TAG1, LOG_TAG2, "Notification permission check - days until next request: " + daysUntilNextRequest);

                // The stored value is the earliest time a new request may be made; with no stored
                // value the default 0 is always in the past, so the first check always launches
                // the request.
                if (System.currentTimeMillis() > prefsDefault.getLong("PREFERENCE_NOTIFICATION_PERMISSION_CHECK_DATE", 0)) {
                    notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                }
            } else {
                Logger.d(LOG_TAG1, LOG_TAG2, "Notification permission already granted");
            }
        }
    }

    // Android 12+ 블루투스 권한 상태 확인 및 요청
    private void checkBluetoothPermission() {
        // BLUETOOTH_CONNECT exists only from API 31 (Android 12); below that no runtime request is
        // made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { // API 31+
            if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.BLUETOOTH_CONNECT)
                    != PackageManager.PERMISSION_GRANTED) {

                // 며칠간 권한 요청하지 않기 체크 로직
                long daysUntilNextRequest = prefsDefault.getLong("PREFERENCE_BLUETOOTH_PERMISSION_CHECK_DATE", 0) - System.currentTimeMillis();
                // Same logging-only calculation as for notifications: 172,800,000 ms left gives
                // 172,800,000 / 86,400,000 = 2 days.
                daysUntilNextRequest = daysUntilNextRequest / 1000L / 60L / 60L / 24L;
                Logger.d(LOG_TAG1, LOG_TAG2, "Bluetooth permission check - days until next request: " + daysUntilNextRequest);

                if (System.currentTimeMillis() > prefsDefault.getLong("PREFERENCE_BLUETOOTH_PERMISSION_CHECK_DATE", 0)) {
                    // Set before launch so that checkPermissions, which runs right after this
                    // method, sees the request as pending and defers the notification prompt.
                    bluetoothRequestPending = true;
                    bluetoothPermissionLauncher.launch(Manifest.permission.BLUETOOTH_CONNECT);
                }
            } else {
                Logger.d(LOG_TAG1, LOG_TAG2, "Bluetooth permission already granted");
            }
        }
    }

    // 모든 필요한 권한 확인
    private void checkPermissions() {
        // Bluetooth is checked first; the notification check then runs here only if no Bluetooth
        // dialog was launched, otherwise handleBluetoothPermissionResult runs it once the user
        // answers.
        checkBluetoothPermission();
        // 블루투스 요청이 진행 중이면 알림 권한은 그 결과 이후에 요청
        if (!bluetoothRequestPending) checkNotificationPermission();
    }

    // ActivityResultLauncher 초기화
    private void initializePermissionLaunchers() {
        // Each launcher routes the boolean result to its handler; both use the single-permission
        // contract, so isGranted refers only to the permission launched.
        bluetoothPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                isGranted -> handleBluetoothPermissionResult(isGranted)
        );

        notificationPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                isGranted -> handleNotificationPermissionResult(isGranted)
        );
    }

    /**
     * On denial the next Bluetooth request is pushed three days ahead (3 × 24 × 60 × 60 × 1000 =
     * 259,200,000 ms); a grant stores nothing because the permission check then passes on its own.
     */
    private void handleBluetoothPermissionResult(boolean isGranted) {
        if (isGranted) {
            Logger.d(LOG_TAG1, LOG_TAG2, "Bluetooth permission granted");
        } else {
            Logger.d(LOG_TAG1, LOG_TAG2, "Bluetooth permission denied");
            Toast.makeText(requireContext(), getString(R.string.text_perm_denied), Toast.LENGTH_SHORT).show();

            // 3일간 요청하지 않기 설정
            SharedPreferences.Editor editor = prefsDefault.edit();
            editor.putLong("PREFERENCE_BLUETOOTH_PERMISSION_CHECK_DATE",
                    System.currentTimeMillis() + 3L * 24 * 60 * 60 * 1000); // 3일 후
            editor.apply();
        }
        // Clearing the flag and then checking notifications completes the chain started in
        // checkPermissions, whether Bluetooth was granted or denied.
        bluetoothRequestPending = false;
        checkNotificationPermission();
    }

    /**
     * On denial the next notification request is pushed seven days ahead (7 × 24 × 60 × 60 × 1000
     * = 604,800,000 ms); this handler starts no further request.
     */
    private void handleNotificationPermissionResult(boolean isGranted) {
        if (isGranted) {
            Logger.d(LOG_TAG1, LOG_TAG2, "Notification permission granted");
        } else {
            Logger.d(LOG_TAG1, LOG_TAG2, "Notification permission denied");
            Toast.makeText(requireContext(), getString(R.string.text_perm_denied), Toast.LENGTH_SHORT).show();

            // 7일간 요청하지 않기 설정
            SharedPreferences.Editor editor = prefsDefault.edit();
            editor.putLong("PREFERENCE_NOTIFICATION_PERMISSION_CHECK_DATE",
                    System.currentTimeMillis() + 7L * 24 * 60 * 60 * 1000); // 7일 후
            editor.apply();
        }
    }


    /**
     * Turns a byte count given as a decimal string into a short label, dividing by 1024 until the
     * value is below 1024 or the GB unit is reached.
     */
    private static String formatFileSize(String size) {
        String[] units = new String[] {"Byte", "KB", "MB", "GB"};

        try {
            // A non-numeric or out-of-range string throws here and the catch returns "0.00Byte".
            double readableSize = Long.parseLong(size);
            int unitIndex = 0;

            // Example: "1536" gives 1536 / 1024 = 1.5 and unit index 1, so "1.5KB"; 2 TiB stops at
            // GB and shows "2048GB". A negative input such as -1 skips the loop and shows
            // "-1Byte".
            while (readableSize >= 1024 && unitIndex < 3) {
                readableSize = readableSize / 1024;
                unitIndex++;
            }

            // The pattern keeps at most two decimals and drops trailing zeros, so 1.0 prints as
            // "1" and 1.256 as "1.26"; the decimal separator follows the default locale.
            DecimalFormat decimalFormat = new DecimalFormat("0.##");
            return decimalFormat.format(readableSize) + units[unitIndex];

        } catch (Exception e) {
            return "0.00" + units[0];
        }
    }

    // 앱 개수 가져오기
    private static int getAppCount(Context context) {
        // Counts activities that answer a launcher MAIN intent, so the figure is launcher entries
        // rather than installed packages: an app with two launcher icons counts twice and one with
        // none is not counted.
        try {
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            PackageManager packageManager = context.getPackageManager();
            List<ResolveInfo> pkgAppsList = packageManager.queryIntentActivities(mainIntent, 0);

            // Any exception from the package query yields 0 instead of failing the apps row.
            return pkgAppsList.size();
        } catch (Exception e) {
            return 0;
        }
    }

    // Battery level images (0~100)
    private int[] getBatteryImage() {
        // Builds a fresh 101-entry table of drawable ids, one per battery percent 0 to 100, each
        // time a battery broadcast arrives.
        int[] ScreenBrightImage = new int[101];

        for (int j = 0; j < ScreenBrightImage.length; j++) {
            // Levels 0 to 20 use the battery_digit_N drawables and 21 to 100 the
            // battery_digit_blue_N ones; any missing name makes getId throw, which
            // updateBatteryInfo's catch absorbs.
            if (j < 21) {//0~20
                ScreenBrightImage[j] = getId("battery_digit_" + j, R.drawable.class);
            } else {//21~100
                ScreenBrightImage[j] = getId("battery_digit_blue_" + j, R.drawable.class);
            }
        }
        return ScreenBrightImage;
    }

    /**
     * Calculates extra storage available size(bytes), -1 on failure
     */
    private static long getExternalMemoryAvailableSize() {
        // Returns block size × available blocks of the external storage root, or -1 when it is not
        // mounted or StatFs fails.
        try {
            if (canUseExternalMemory()) {
                File file = getExternalMemoryMountedPath();

                if (file != null) {
                    StatFs stat = new StatFs(file.getPath());
                    // Multiplying as long keeps large volumes from overflowing; for example
                    // 4096-byte blocks × 3,906,250 free blocks gives 16,000,000,000 bytes.
                    return stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
                }
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
        return -1;
    }

    /**
     * External storage is mounted. File object returns external storage path for current user.
     *
     * @return it returns null if external storage is not mounted
     */
    private static File getExternalMemoryMountedPath() {
        // Never returns a directory unless the state is MEDIA_MOUNTED, so callers only need the
        // null check.
        if (canUseExternalMemory()) {
            return Environment.getExternalStorageDirectory();
        }
        return null;
    }

    /**
     * Calculates extra storage size(bytes), -1 on failure
     */
    private static long getExternalMemorySize() {
        try {
            if (canUseExternalMemory()) {
                File file = getExternalMemoryMountedPath();

                if (file != null) {
                    StatFs stat = new StatFs(file.getPath());
                    // Total size uses the full block count rather than the available count; the
                    // result is -1 on the same failure cases as the available-size helper.
                    return stat.getBlockSizeLong() * stat.getBlockCountLong();
                }
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
        return -1;
    }

    //Get a resource ID
    private static int getId(String Elem, Class<?> cls) {
        // Resolves a resource id by field name through reflection on the generated R class, so the
        // name must exactly match a drawable field.
        try {
            Field field = cls.getDeclaredField(Elem);
            // R fields are static, so the object argument to getInt is ignored and the field's
            // constant value is returned.
            return field.getInt(field);
        } catch (Exception e) {

            // Failure is not swallowed here; the unchecked exception carries the missing name and
            // goes up to the caller.
            throw new RuntimeException("No resource ID found for: "
                    + Elem + " / " + cls, e);
        }
    }

    /**
     * Calculates internal storage available size(bytes), -1 on failure
     */
    private static long getInternalMemoryAvailableSize() {
        // Measures the data partition's free space; used with getInternalMemorySize to work out
        // how much is in use.
        try {
            File path = Environment.getDataDirectory();

            if (path != null) {
                StatFs stat = new StatFs(path.getPath());
                return stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
        return -1;
    }

    /**
     * Calculates internal storage size(bytes), -1 on failure
     */
    private static long getInternalMemorySize() {
        // Total size of the data partition, or -1 if StatFs throws.
        try {
            File path = Environment.getDataDirectory();

            if (path != null) {
                StatFs stat = new StatFs(path.getPath());
                return stat.getBlockSizeLong() * stat.getBlockCountLong();
            }
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
        return -1;
    }

    //Back to the main thread
    @SuppressLint("HandlerLeak")
    private final Handler secondMyHandler = new Handler(Looper.getMainLooper()) {
        // Runs on the main looper, so the row updates triggered here may touch views directly;
        // message codes other than MSG_UPDATE_UI are only logged.
        @Override
        public void handleMessage(Message msg) {
            Logger.d(LOG_TAG1, LOG_TAG2, "Handler handleMessage: " + msg.what);

            // UI / UX
            if (msg.what == MSG_UPDATE_UI) {
                // 모든 시스템 상태 정보 업데이트
                updateAllSystemInfo();
            }
        }
    };

    @SuppressLint("NonConstantResourceId")
    private final View.OnClickListener viewOnClickListener = view -> {
        // Each floating button replaces the current fragment with a new instance; buttonMain02
        // rebuilds this same screen from scratch.
        if (view.getId() == R.id.buttonMain01) // 메인 01
        {
            navigateToFragment(new FirstFragment(), "FirstFragment");

        } else if (view.getId() == R.id.buttonMain02) // 메인 02
        {
            // Because a brand new SecondFragment replaces this one, this instance is torn down and
            // all of its lifecycle cleanup runs.
            navigateToFragment(new SecondFragment(), "SecondFragment");
        } else if (view.getId() == R.id.buttonMain03) // 메인 03
        {
            navigateToFragment(new ThirdFragment(), "ThirdFragment");
        } else {
            CommonUtils.showToastMsg(mContext, "Cannot find any event handling for this button clicked!");
        }
    };

    // 1초마다 날짜/시간 갱신
    private final Runnable updateDateTimeTask = new Runnable() {
        @Override
        public void run() {
            // Redraws the clock row and then reposts itself one second later, so it keeps ticking
            // until onStop removes it from the handler.
            updateDateTime();
            handler.postDelayed(this, 1000);
        }
    };
    /**
     * Only the clock task is posted on this handler, which is why onStop can cancel the task by
     * removing its callbacks here without affecting other work.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Registered for ACTION_BATTERY_CHANGED in onResume; being a sticky broadcast, the latest
     * battery state arrives right after registration, so the row fills without waiting for a
     * change.
     */
    private final BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @SuppressLint("SetTextI18n")
        @Override
        public void onReceive(Context context, Intent batteryStatus) {
            updateBatteryInfo(batteryStatus);
        }
    };

    // 시스템 상태 정보
    private SettingItemViewHolder tetheringItem;  // 테더링 상태
    /**
     * All row holders are null until initializeViews runs in onViewCreated.
     */
    private SettingItemViewHolder screenTimeoutItem;
    private SettingItemViewHolder languageItem;
    private SettingItemViewHolder datetimeItem;
    private SettingItemViewHolder backgroundsItem;
    private SettingItemViewHolder batteryItem;
    private SettingItemViewHolder deviceItem;
    private SettingItemViewHolder appsItem;
    private SettingItemViewHolder filesItem;
    private SettingItemViewHolder passwordItem;

    /**
     * Uses replace without a back-stack entry, so the previous fragment is not restored by Back;
     * any exception during the transaction, for example committing after state was saved, is only
     * logged.
     */
    private void navigateToFragment(Fragment fragment, String tag) {
        try {
            requireActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, fragment, tag)
                    .commit();
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    private void openMultipleSettings(Intent... intents) {
        try {
            // 설정 화면을 항상 마지막에 추가
            Intent[] allIntents = new Intent[intents.length + 1];
            // The caller's intents keep their order and the general settings intent is always
            // written into the final slot of the array handed to the helper.
            System.arraycopy(intents, 0, allIntents, 0, intents.length);
            allIntents[intents.length] = IntentUtils.INTENT_SETTINGS;

            // If the helper lets ActivityNotFoundException escape, the user sees the
            // activity-not-found toast instead of a crash.
            CommonUtils.startActivitySafetyForStatement(requireContext(), allIntents);
        } catch (android.content.ActivityNotFoundException e) {
            CommonUtils.showToastMsg(requireContext(), getString(R.string.text_activity_not_found));
        }
    }

    /**
     * Sends the specific settings intent together with the general settings intent to the same
     * helper, with the same toast if no activity can be found.
     */
    private void openSettings(Intent intent) {
        try {
            CommonUtils.startActivitySafetyForStatement(requireContext(), intent, IntentUtils.INTENT_SETTINGS);
        } catch (android.content.ActivityNotFoundException e) {
            CommonUtils.showToastMsg(requireContext(), getString(R.string.text_activity_not_found));
        }
    }

    // 클릭 리스너 설정 메서드
    private void setupItemListeners(SettingItemViewHolder item) {
        // The row container and its trailing arrow both route to this fragment's onClick, which
        // treats the two ids of a row as one target.
        item.container.setOnClickListener(this);
        item.more.setOnClickListener(this);
    }

    // UI 초기화 및 클릭 이벤트 설정 분리
    private void initializeViews(View view) {
        // 메인 레이아웃 배경
        mainLayout = view.findViewById(R.id.main_layout);

        // 시스템 상태 정보
        batteryItem = new SettingItemViewHolder(view,
                R.id.linearBattery,
                R.id.imageLogoBattery,
                R.id.textTitleBattery,
                R.id.textDetailBattery,
                R.id.imageMoreBattery);

        // Built with the four-id constructor, so this row has no logo; updateDeviceInfo writes
        // only its detail text.
        deviceItem = new SettingItemViewHolder(view,
                R.id.linearDevice,
                R.id.textTitleDevice, R.id.textDetailDevice,
                R.id.imageMoreDevice);

        appsItem = new SettingItemViewHolder(view,
                R.id.linearApps,
                R.id.textTitleApps, R.id.textDetailApps,
                R.id.imageMoreApps);

        filesItem = new SettingItemViewHolder(view,
                R.id.linearFiles,
                R.id.textTitleFiles, R.id.textDetailFiles,
                R.id.imageMoreFiles);

        // Detail id 0 is passed, and no update method here writes this row's detail; only its
        // title colour and arrow image are changed.
        passwordItem = new SettingItemViewHolder(view,
                R.id.linearPassword,
                R.id.textTitlePassword, 0,
                R.id.imageMorePassword);

        languageItem = new SettingItemViewHolder(view,
                R.id.linearLanguage,
                R.id.textTitleLanguage,
                R.id.textDetailLanguage,
                R.id.imageMoreLanguage);

        datetimeItem = new SettingItemViewHolder(view,
                R.id.linearDatetime,
                R.id.textTitleDatetime,
                R.id.textDetailDatetime,
                R.id.imageMoreDatetime);

        backgroundsItem = new SettingItemViewHolder(view,
                R.id.linearBackgrounds,
                R.id.imageLogoBackgrounds,
                R.id.textTitleBackgrounds,
                R.id.textDetailBackgrounds,
                R.id.imageMoreBackgrounds);

        tetheringItem = new SettingItemViewHolder(view,
                R.id.linearTethering,
                R.id.imageLogoTethering,
                R.id.textTitleTethering,
                R.id.textDetailTethering,
                R.id.imageMoreTethering);

        screenTimeoutItem = new SettingItemViewHolder(view,
                R.id.linearScreenTimeout,
                R.id.imageLogoScreenTimeout,
                R.id.textTitleScreenTimeout,
                R.id.textDetailScreenTimeout,
                R.id.imageMoreScreenTimeout);

        // 플로팅 버튼 초기화
        Button buttonMain01 = view.findViewById(R.id.buttonMain01);
        // The three floating buttons share viewOnClickListener, separate from the onClick used by
        // the status rows.
        Button buttonMain02 = view.findViewById(R.id.buttonMain02);
        Button buttonMain03 = view.findViewById(R.id.buttonMain03);
        buttonMain01.setOnClickListener(viewOnClickListener);
        buttonMain02.setOnClickListener(viewOnClickListener);
        buttonMain03.setOnClickListener(viewOnClickListener);
    }

    // 클릭 리스너 설정 메서드
    private void setupClickListeners() {
        // 시스템 상태 정보 클릭
        setupItemListeners(batteryItem);
        // Must run after initializeViews, because setupItemListeners dereferences each holder's
        // container and more views.
        setupItemListeners(deviceItem);
        setupItemListeners(appsItem);
        setupItemListeners(filesItem);
        setupItemListeners(passwordItem);
        setupItemListeners(languageItem);
        setupItemListeners(datetimeItem);
        setupItemListeners(backgroundsItem);
        setupItemListeners(tetheringItem);
        setupItemListeners(screenTimeoutItem);
    }

    /**
     * Refreshes every row except battery (driven by the receiver) and date/time (driven by the
     * one-second task). Each update method catches its own exceptions, so one failing row does not
     * stop the rest.
     */
    private void updateAllSystemInfo() {
        try {
            updateAppsInfo();
            updateFilesInfo();

            // 설치 여부 체크
            updateInstalledAppsStatus();

            updateLanguageInfo();
            updateBackgroundsInfo();
            updateTetheringInfo();
            updateDeviceInfo();
            updateScreenTimeoutInfo();

            // 위젯 갱신
            RefreshHomeScreenWidget(requireContext());

        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    // 모듈화된 업데이트 메서드들
    @SuppressLint("SetTextI18n")
    private void updateBatteryInfo(Intent batteryStatus) {
        try {
            int level = batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int temperature = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);

            // 온도 변환 C to F
            int intTempC = Math.round(temperature / 10.0f);
            // EXTRA_TEMPERATURE is in tenths of a degree Celsius; 315 gives 31.5 °C, shown rounded
            // as 32, and 31.5 × 1.8 + 32 = 88.7 °C becomes 89 °F.
            float floatTempC = batteryStatus.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0f;
            int intTempF = Math.round((floatTempC * 1.8f) + 32);

            Logger.d(LOG_TAG1, LOG_TAG2, "Battery level: " + level + ", temp: " + intTempC);

            // 배터리 아이콘
            int[] batteryImage = getBatteryImage();
            // A missing level gives -1, and the out-of-range index throws into the catch, leaving
            // the row's icon and text as they were.
            batteryItem.logo.setImageResource(batteryImage[level]);

            // 배터리 상태
            String batteryStatus2 = getString(R.string.text_dtl_battery_rate) + level +
                    getString(R.string.text_percent) + ", " +
                    getString(R.string.text_dtl_battery_temp) + intTempC +
                    getString(R.string.text_degree) + "|" + intTempF + getString(R.string.text_degreef);
            batteryItem.detail.setText(batteryStatus2);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    @SuppressLint("SetTextI18n")
    private void updateDeviceInfo() {
        // Brand is upper-cased with the default locale and joined with model and release, giving
        // for example "BRAND, MODEL-X, 14".
        try {
            // 디바이스
            String deviceStatus = Build.BRAND.toUpperCase() + ", " +
                    Build.MODEL + ", " +
                    Build.VERSION.RELEASE;
            deviceItem.detail.setText(deviceStatus);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    @SuppressLint("SetTextI18n")
    private void updateAppsInfo() {
        // Used space is internal total minus internal free; with 64 GiB total and 16 GiB free the
        // row shows "48GB".
        try {
            // 앱 설치 개수
            int pkgAppsListSize = getAppCount(requireContext());

            // 내장
            long internalTotal = getInternalMemorySize();
            long internalAvail = getInternalMemoryAvailableSize();
            // If both sizes failed they are both -1 and the difference is 0, shown as "0Byte".
            long inUseSpace = internalTotal - internalAvail;

            String appsStatus = getString(R.string.text_dtl_apps_count) + pkgAppsListSize + ", " +
                    getString(R.string.text_dtl_apps_use) + formatFileSize(String.valueOf(inUseSpace));
            appsItem.detail.setText(appsStatus);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    @SuppressLint("SetTextI18n")
    private void updateFilesInfo() {
        // Both sizes are formatted separately; a -1 failure result is shown as "-1Byte" because
        // formatFileSize does not treat negatives specially.
        try {
            // SDCard
            long externalTotal = getExternalMemorySize();
            long externalAvail = getExternalMemoryAvailableSize();

            // 문자열 형식 변환
            String externalTotalRet = formatFileSize(String.valueOf(externalTotal));
            String externalAvailRet = formatFileSize(String.valueOf(externalAvail));

            String filesStatus = getString(R.string.text_dtl_files_sdcard_total) + externalTotalRet + ", " +
                    getString(R.string.text_dtl_files_sdcard_avail) + externalAvailRet;
            filesItem.detail.setText(filesStatus);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    // 설치된 앱 상태 업데이트
    private void updateInstalledAppsStatus() {
        try {
            // 설치된 앱 목록 확인
            boolean isInstalledApp = CommonUtils.isInstalledApplication(requireContext(), "com.james.SmartUninstaller");
            // The arrow image for the apps and password rows depends on whether the companion
            // package is found on the device, with one drawable for installed and another for not
            // installed.
            int logoApp = isInstalledApp ? R.drawable.set_output_48px : R.drawable.set_shop_48px;
            appsItem.more.setImageResource(logoApp);

            boolean isInstalledPassword = CommonUtils.isInstalledApplication(requireContext(),
                    "com.tordaro.smartpassword",
                    "com.tordaro.smartpassword.activities.IntroActivity");

            int logoPassword = isInstalledPassword ? R.drawable.set_output_48px : R.drawable.set_shop_48px;
            passwordItem.more.setImageResource(logoPassword);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    @SuppressLint("SetTextI18n")
    private void updateLanguageInfo() {
        // Takes the first locale in the configuration's list; its display name is rendered in the
        // default locale.
        try {
            // 언어 상태
            Locale locale = getResources().getConfiguration().getLocales().get(0);
            String language = locale.getDisplayName();
            // The three-letter ISO 639-2 code is upper-cased, so Korean shows "KOR"; if the locale
            // has no three-letter code the method throws and the catch logs it.
            String languageCode = locale.getISO3Language().toUpperCase();
            String locStatus = language + ", " + languageCode;
            languageItem.detail.setText(locStatus);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    private void updateDateTime() {
        try {
            DateTime now = DateTime.now();

            // The date and time pattern comes from DateUtils and depends on the context, so the
            // format follows what that helper returns for this device.
            String date = now.toString(DateUtils.getDateTimeFormatString(requireContext()));

            // "EEEE" is the full weekday name, for example "Monday", in the default locale.
            String dayLong = now.toString("EEEE");

            // Time Zone
            TimeZone tz = TimeZone.getDefault();
            // The short zone name is always produced in the US locale; the daylight flag is
            // whether the zone uses daylight saving at all, not whether it is in effect right now.
            String tzn = tz.getDisplayName(tz.useDaylightTime(), TimeZone.SHORT, Locale.US);

            // This runs every second from onStart; the null check skips the write instead of
            // throwing when the detail view is not present.
            if (datetimeItem.detail != null) datetimeItem.detail.setText(dayLong + ",  " + date + "  (" + tzn + ") ");
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    @SuppressLint("SetTextI18n")
    private void updateBackgroundsInfo() {
        try {
            int resolutionWidth;
            int resolutionHeight;
            int density;

            // From API 30 the window bounds minus system-bar insets are used; for example 1080 ×
            // 2400 bounds with an 80 px status bar and a 48 px navigation bar give 1080 * 2272.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Android 11+ (API 30+)
                WindowMetrics windowMetrics = requireActivity().getWindowManager().getCurrentWindowMetrics();
                Insets insets = windowMetrics.getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
                Rect bounds = windowMetrics.getBounds();
                DisplayMetrics displayMetrics = Resources.getSystem().getDisplayMetrics();

                // getInsetsIgnoringVisibility subtracts the bars even while they are hidden, so
                // the figure does not change when the bars are shown or hidden.
                resolutionWidth = bounds.width() - insets.left - insets.right;
                resolutionHeight = bounds.height() - insets.top - insets.bottom;
                density = displayMetrics.densityDpi;

            } else {
                // Android 10 이하 (API 30 미만)
                DisplayMetrics displayMetrics = new DisplayMetrics();
                // Before API 30 the deprecated default-display metrics are used, which may already
                // leave out some system decorations, so the two branches can report different
                // heights on the same device.
                requireActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

                resolutionWidth = displayMetrics.widthPixels;
                resolutionHeight = displayMetrics.heightPixels;
                density = displayMetrics.densityDpi;
            }

            // String Veriable
            String resolution = resolutionWidth + " * " + resolutionHeight + "  (" + density + " dpi)";
            backgroundsItem.detail.setText(resolution);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    @SuppressLint("SetTextI18n")
    private void updateTetheringInfo() {
        // CommonUtils.isTethering decides the state; the result picks both the on/off icon and the
        // matching hotspot text.
        try {
            boolean isTethering = CommonUtils.isTethering(requireContext(), "isWifiApEnabled");
            int logo = isTethering ? R.drawable.set_tethering_48px_on : R.drawable.set_tethering_48px_off;
            tetheringItem.logo.setImageResource(logo);
            tetheringItem.detail.setText(isTethering ? getString(R.string.text_dtl_tether_hotspot_on) :
                    getString(R.string.text_dtl_tether_hotspot_off));
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    @SuppressLint("SetTextI18n")
    private void updateScreenTimeoutInfo() {
        try {
            // If the setting cannot be read as an int or is missing, 30000 ms is assumed, which
            // then matches the 30-second case below.
            int screenTimeout = Settings.System.getInt(
                    requireActivity().getContentResolver(),
                    Settings.System.SCREEN_OFF_TIMEOUT,
                    30000
            );
            Logger.d(LOG_TAG1, LOG_TAG2, "Screen timeout: " + screenTimeout);
            int imageId;
            String timeoutText;

            // Screen Timeout
            switch (screenTimeout) {
                // Only these six exact millisecond values get a dedicated icon and label; any
                // other value goes to the default case.
                case 15000:
                    imageId = R.drawable.screen_timeout_15s;
                    timeoutText = "15 " + getString(R.string.text_seconds);
                    break;
                case 30000:
                    imageId = R.drawable.screen_timeout_30s;
                    timeoutText = "30 " + getString(R.string.text_seconds);
                    break;
                case 60000:
                    imageId = R.drawable.screen_timeout_1m;
                    timeoutText = "1 " + getString(R.string.text_minute);
                    break;
                case 120000:
                    imageId = R.drawable.screen_timeout_2m;
                    timeoutText = "2 " + getString(R.string.text_minutes);
                    break;
                case 600000:
                    imageId = R.drawable.screen_timeout_10m;
                    timeoutText = "10 " + getString(R.string.text_minutes);
                    break;
                case 1800000:
                    imageId = R.drawable.screen_timeout_30m;
                    timeoutText = "30 " + getString(R.string.text_minutes);
                    break;
                default:
                    imageId = R.drawable.screen_light_100;
                    // Other values are shown as whole seconds using integer division, so 300000
                    // gives "300 seconds" and 45500 gives "45 seconds".
                    timeoutText = String.valueOf(screenTimeout / 1000) + " " + getString(R.string.text_seconds);
                    break;
            }

            // 화면 갱신
            screenTimeoutItem.logo.setImageResource(imageId);
            screenTimeoutItem.detail.setText(timeoutText);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }
    }

    // 위젯 갱신
    public void RefreshHomeScreenWidget(final Context context) {
        // Schedules the widget updates on a new main-looper Handler each call, so onStop's
        // removeCallbacks on the class handler does not cancel them.
        Logger.d(LOG_TAG1, LOG_TAG2, "RefreshHomeScreenWidget()");
        int WAIT_TIME_WEATHER = 5000;
        Handler handler = new Handler(Looper.getMainLooper());
        // The widget updates run 5000 ms after the call with the context captured at call time;
        // one failing update stops the rest in that run, and the exception is logged.
        handler.postDelayed(() -> {
            try {
                CommonUtils.updateWidget01(context);
                CommonUtils.updateWidget02(context);
                CommonUtils.updateWidget03(context);
                CommonUtils.updateFavoritesWidget(context);
            } catch (Exception e) {
                Logger.e(LOG_TAG1, LOG_TAG2, e);
            }
        }, WAIT_TIME_WEATHER);
    }

    /**
     * The provider is bound to the view lifecycle and the RESUMED state, so its items appear only
     * while this screen is resumed and go away with its view.
     */
    private void setupMenu() {
        // 액션바 메뉴 추가 (공통)
        MenuProvider menuProvider = new MenuProvider() {
            @Override
            public void onCreateMenu(@NonNull Menu menu, @NonNull MenuInflater menuInflater) {
                // Clearing first drops whatever the menu already held, so items are not duplicated
                // when the menu is rebuilt.
                menu.clear();
                try {
                    // 전체 설정 목록 보기
                    MenuItem allSettingsMenuItem = menu.add(0, MENU_ALL_SETTINGS, 0, getString(R.string.main_menu_16));
                    allSettingsMenuItem.setIcon(R.drawable.ic_list_alt_24px);
                    allSettingsMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

                    // 배경 색 변경
                    menu.add(0, MENU_CHANGE_BG_COLOR, 0, CommonUtils.stringFirstUpper(getString(R.string.text_change_app_bg)));

                    // 상태표시줄 아이콘
                    MenuItem menuStatusbarItem = menu.add(0, MENU_SET_NOTIFICATION, 0, CommonUtils.stringFirstUpper(getString(R.string.text_statusbar_shortcut)));
                    menuStatusbarItem.setCheckable(true); // 체크 가능한 아이템으로 설정

                    // 빠른 정보 보기
                    menu.add(0, MENU_APP_INFO, 0, CommonUtils.stringFirstUpper(getString(R.string.text_quick_info)));

                    // 앱 추천 메뉴
                    menu.add(0, MENU_APP_SHARE, 0, CommonUtils.stringFirstUpper(getString(R.string.text_menu_recomm)));

                    // 메뉴 아이템 상태 업데이트
                    String statusBarOnOff = prefsDefault.getString("PREFERENCE_STATUSBAR_INTEGRATION", "2");
                    // The status-bar item is shown as checked when
                    // PREFERENCE_STATUSBAR_INTEGRATION is "2", which is also the default when the
                    // key has never been written.
                    boolean isStatusBarChecked = "2".equals(statusBarOnOff);
                    menu.findItem(MENU_SET_NOTIFICATION).setChecked(isStatusBarChecked);
                } catch (Exception e) {
                    Logger.e(LOG_TAG1, LOG_TAG2, e);
                }
            }

            @Override
            public boolean onMenuItemSelected(@NonNull MenuItem menuItem) {
                // Each known id is handled and consumed with true; any other id returns false so
                // other menu handlers can process it.
                int id = menuItem.getItemId();
                if (id == MENU_ALL_SETTINGS) {
                    navigateToFragment(new AllSettingsListFragment(), "AllSettingsListFragment");
                    return true;
                } else if (id == MENU_APP_SHARE) {
                    SmartAppsUtils.linkAppShare(requireContext());
                    return true;
                } else if (id == MENU_CHANGE_BG_COLOR) {
                    changeBackgroundColor();
                    return true;
                } else if (id == MENU_SET_NOTIFICATION) {
                    handleNotificationMenuToggle(menuItem);
                    return true;
                } else if (id == MENU_APP_INFO) {
                    Intent intent = new Intent(requireContext(), AlertDialogActivity.class);
                    startActivity(intent);
                    return true;
                }
                return false;
            }
        };

        // 메뉴 제공자 생성
        requireActivity().addMenuProvider(menuProvider, getViewLifecycleOwner(), Lifecycle.State.RESUMED);
    }

    /**
     * 배너 광고를 로드합니다.
     */
    private void setupAdMob() {
        // 광고 컨테이너 초기화
        adContainerView = requireView().findViewById(R.id.ad_view_container);

        // 광고 컨테이너의 크기가 결정된 후 광고 로드
        adContainerView.post(() -> {
            // 배너 광고 매니저 초기화
            if (bannerAdManager == null) {
                // Created only once, on the first run of this posted runnable, which runs after
                // layout so the container already has a measured width; later calls reuse the
                // manager.
                bannerAdManager = new AdmobBannerManager(this, adContainerView, "ca-app-pub-0000000000000000/0000000000");
            }

            // 배너 광고 표시
            bannerAdManager.showBannerIfAllowed();
        });
    }

    /**
     * Runs before the view exists: it caches the application context and registers the permission
     * launchers, which the Activity Result API requires before the fragment is started.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate()");

        // The application context outlives this fragment, and it is what prefsDefault is built
        // from and what the button toast uses.
        mContext = requireActivity().getApplicationContext();

        // Admob
        googleMobileAdsConsentManager =
                GoogleMobileAdsConsentManager.getInstance(requireActivity());
        // The consent manager is a shared instance obtained from the activity; here it is only
        // queried for logging.
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreate() ADS UMP SDK:isGDPR()->" + googleMobileAdsConsentManager.isGDPR(requireActivity()));

        // 권한 요청 등록 초기화
        initializePermissionLaunchers();
    }

    /**
     * Inflates the layout without attaching it; view lookups and listeners are set up later in
     * onViewCreated.
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        Logger.d(LOG_TAG1, LOG_TAG2, "onCreateView()");
        return inflater.inflate(R.layout.fragment_second, container, false);
    }

    /**
     * Order matters: prefsDefault must exist before checkPermissions reads the back-off times,
     * initializeViews must fill the holders before listeners are set, and setupAdMob needs
     * requireView, which is only valid from here on.
     */
    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.d(LOG_TAG1, LOG_TAG2, "onViewCreated()");

        // 메뉴 생성
        setupMenu();

        // SharedPrefereces 인스턴스 생성
        prefsDefault = PreferenceManager.getDefaultSharedPreferences(mContext);

        // UI 초기화
        initializeViews(view);
        // Registers the row listeners only after every holder has been built.
        setupClickListeners();

        // 권한 확인 및 요청
        checkPermissions();

        // Google Admob
        setupAdMob();
    }

    /**
     * Starts the one-second clock immediately; onStop stops it, so it never runs while the
     * fragment is not visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        Logger.d(LOG_TAG1, LOG_TAG2, "onStart()");

        // 시계 업데이트 시작
        handler.post(updateDateTimeTask);
    }

    /**
     * Re-applies the saved colour, starts battery monitoring and triggers the full refresh each
     * time the screen comes back, so changes made in system settings appear on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        Logger.d(LOG_TAG1, LOG_TAG2, "onResume()");

        // The hosting context is cast to MainActivity, so this fragment must only be attached to
        // that activity or the casts below throw.
        FirebaseAnalyticsManager.getInstance(requireContext()).logScreenView("QS_SecondFragment", "QS_SecondFragment");

        ((MainActivity) requireContext()).setActionBarTitleNum(1);
        ((MainActivity) requireContext()).setNavigationView(1);

        // The colour is reloaded here, and not only when the picker closes, so a change made
        // elsewhere is applied on return; the try covers a missing layout or holder.
        preferenceBackgroundColor = prefsDefault.getInt("PREFERENCE_BACKGROUND_COLOR", Color.WHITE);
        try {
            mainLayout.setBackgroundColor(preferenceBackgroundColor);
            changeTextColor();
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }

        // 배터리 상태 모니터링 시작
        requireActivity().registerReceiver(batteryReceiver,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // 전체 UI 갱신
        try {
            // The refresh happens asynchronously: this only queues the Rx job, and the rows update
            // when the Handler message is processed.
            backgroundTask();
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }

        // 배너 광고 재개
        if (bannerAdManager != null) {
            bannerAdManager.resume();
        }
    }

    /**
     * Removing the callbacks ends the self-reposting clock loop started in onStart.
     */
    @Override
    public void onStop() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onStop()");

        // 시계 업데이트 중지
        handler.removeCallbacks(updateDateTimeTask);
        super.onStop();
    }


    /**
     * Pauses the banner and unregisters the battery receiver registered in onResume, keeping
     * registration and unregistration paired per resume cycle.
     */
    @Override
    public void onPause() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onPause()");

        // 배너 광고 일시 중지
        if (bannerAdManager != null) {
            bannerAdManager.pause();
        }

        // 배터리 상태 모니터링 중지
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException, so
            // the call is wrapped and the failure only logged.
            requireActivity().unregisterReceiver(batteryReceiver);
        } catch (Exception e) {
            Logger.e(LOG_TAG1, LOG_TAG2, e);
        }

        super.onPause();
    }

    /**
     * Destroys the banner and clears the Rx subscriptions before the base class teardown runs.
     */
    @Override
    public void onDestroy() {
        Logger.d(LOG_TAG1, LOG_TAG2, "onDestroy()");

        // 배너 광고 종료
        if (bannerAdManager != null) {
            bannerAdManager.destroy();
        }

        // Rx 작업 해제
        compositeDisposable.clear();

        super.onDestroy();
    }

    // 버튼 클릭
    @Override
    public void onClick(View view) {
        // Each row's container and arrow ids lead to the same target; ids that match no branch are
        // ignored.
        int viewId = view.getId();

        if (viewId == R.id.linearScreenTimeout || viewId == R.id.imageMoreScreenTimeout) {
            openSettings(IntentUtils.INTENT_SCREENTIMEOUT_SETTINGS_CASE_01);
        } else if (viewId == R.id.linearTethering || viewId == R.id.imageMoreTethering) {
            openSettings(IntentUtils.INTENT_TETHER_SETTINGS_CASE_01);
        } else if (viewId == R.id.linearLanguage || viewId == R.id.imageMoreLanguage) {
            // Rows with several candidate intents pass all of them to openMultipleSettings, which
            // adds the general settings intent after them.
            openMultipleSettings(
                    IntentUtils.INTENT_LANGUAGE_SETTINGS_CASE_01,
                    IntentUtils.INTENT_LANGUAGE_SETTINGS_CASE_02
            );
        } else if (viewId == R.id.linearDatetime || viewId == R.id.imageMoreDatetime) {
            openSettings(IntentUtils.INTENT_DATE_SETTINGS);
        } else if (viewId == R.id.linearBackgrounds || viewId == R.id.imageMoreBackgrounds) {
            openMultipleSettings(
                    IntentUtils.INTENT_BACKGROUND_SETTINGS_CASE_01,
                    IntentUtils.INTENT_BACKGROUND_SETTINGS_CASE_02,
                    IntentUtils.INTENT_BACKGROUND_SETTINGS_CASE_03
            );
        } else if (viewId == R.id.linearBattery || viewId == R.id.imageMoreBattery) {
            openMultipleSettings(
                    IntentUtils.INTENT_BATTERY_SETTINGS_CASE_01,
                    IntentUtils.INTENT_BATTERY_SETTINGS_CASE_02
            );
        } else if (viewId == R.id.linearDevice || viewId == R.id.imageMoreDevice) {
            openSettings(IntentUtils.INTENT_DEVICE_INFO_SETTINGS);
        } else if (viewId == R.id.linearApps || viewId == R.id.imageMoreApps) {
            SmartAppsUtils.linkAppManagerV2(requireContext());
        } else if (viewId == R.id.linearFiles || viewId == R.id.imageMoreFiles) {
            SmartAppsUtils.linkFileManagerV2(requireContext());
        } else if (viewId == R.id.linearPassword || viewId == R.id.imageMorePassword) {
            SmartAppsUtils.linkPasswordManagerV2(requireContext());
        }
    }

}
