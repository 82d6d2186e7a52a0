/*
 * Robolectric test that drives the one-tap slot tiles from a fresh install onward. A tap on an
 * unbound tile hands a fake System UI a PendingIntent, and that intent opens MainActivity on the
 * one-tap screen. Opening the screen creates the presets that enable the slot tile components.
 * Deleting one preset disables slot 5, and slot 1's tile then shows and applies its preset. Shared
 * singletons are reset before and after the test so no state crosses into other tests.
 */
package com.tordaro.SmartQuickSettings.tiles;

import static com.tordaro.SmartQuickSettings.OneTapTestSupport.resetSingletons;
import static com.tordaro.SmartQuickSettings.OneTapTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.Settings;
import android.service.quicksettings.TileService;

import androidx.preference.PreferenceManager;

import com.tordaro.SmartQuickSettings.MainActivity;
import com.tordaro.SmartQuickSettings.R;
import com.tordaro.SmartQuickSettings.fragment.OneTapModeFragment;
import com.tordaro.SmartQuickSettings.mysettings.AppDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OneTapSlotTilesTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // Clears singletons left over from earlier tests, so the presets are created fresh by this
        // test's first opening of the screen.
        resetSingletons();
        app = RuntimeEnvironment.getApplication();
        // Reports Do Not Disturb policy access as granted in the shadow, so any check for that
        // access passes when a profile changes the ringer.
        shadowOf(app.getSystemService(NotificationManager.class)).setNotificationPolicyAccessGranted(true);
        // Starts from the normal ringer, so the later switch to vibrate is an observable change.
        app.getSystemService(AudioManager.class).setRingerMode(AudioManager.RINGER_MODE_NORMAL);
    }

    @After
    public void tearDown() throws Exception {
        resetSingletons();
    }

    /** Stands in for System UI's binding: records what the tile asks it to start (API 34+ path). */
    private static List<PendingIntent> bindToFakeSystemUi(TileService tile) throws Exception {
        // Collects the PendingIntents in the order the tile hands them to the proxy.
        List<PendingIntent> started = new ArrayList<>();
        // IQSService is hidden from the SDK, so it is loaded by name for the proxy.
        Class<?> qsService = Class.forName("android.service.quicksettings.IQSService");
        Object proxy = Proxy.newProxyInstance(qsService.getClassLoader(), new Class<?>[]{qsService},
                (p, method, args) -> {
                    // Only startActivity is recorded; its second argument is taken as the
                    // PendingIntent to launch. Every other call is ignored and returns null.
                    if (method.getName().equals("startActivity")) started.add((PendingIntent) args[1]);
                    return null;
                });
        // Replaces the tile's private binder, so calls the tile makes to System UI reach the proxy
        // instead.
        Field field = TileService.class.getDeclaredField("mService");
        field.setAccessible(true);
        field.set(tile, proxy);
        return started;
    }

    private int enabledTiles() {
        int count = 0;
        for (Class<?> c : new Class<?>[]{OneTapSlotTile1.class, OneTapSlotTile2.class,
                OneTapSlotTile3.class, OneTapSlotTile4.class, OneTapSlotTile5.class}) {
            // A component that was never touched reports the DEFAULT state and is not counted.
            // Only an explicit ENABLED setting adds one.
            if (app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, c))
                    == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) count++;
        }
        return count;
    }

    @Test
    public void tilesFollowTheEnabledPresetsShowAndRunTheirProfile() throws Exception {
        // Fresh install: no slot is bound yet, so a tap opens the one-tap screen.
        OneTapSlotTile5 unbound = Robolectric.buildService(OneTapSlotTile5.class).create().get();
        // Slot 5 is used here because no slot is bound yet on a fresh install.
        List<PendingIntent> started = bindToFakeSystemUi(unbound);
        unbound.onClick();
        // The first recorded PendingIntent is unwrapped to the Intent it carries. MainActivity is
        // then launched with it, as the system would.
        Intent opened = shadowOf(started.get(0)).getSavedIntent();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        // Runs pending main-thread work so the fragment transaction commits before the container
        // is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        Object screen = main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(screen instanceof OneTapModeFragment);

        // The screen's first opening creates the five presets, which bind the five slots;
        // deleting one leaves four tiles.
        waitFor(() -> enabledTiles() == 5);
        OneTapModeFragment.getViewModel((OneTapModeFragment) screen).deleteProfile(
                AppDatabase.getInstance(app).oneTapProfileDao().getPresetBySystemCode("DRIVING"));
        // The deleted DRIVING preset frees slot 5. That slot must end up explicitly DISABLED, not
        // merely in the default state.
        waitFor(() -> enabledTiles() == 4);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.getPackageManager()
                .getComponentEnabledSetting(new ComponentName(app, OneTapSlotTile5.class)));

        // Slot 1 holds the normal preset: its name on the tile, and a tap applies it.
        OneTapSlotTile1 tile = Robolectric.buildService(OneTapSlotTile1.class).create().get();
        // The label is filled in asynchronously after listening starts, hence the wait on it.
        tile.onStartListening();
        waitFor(() -> "Normal mode".equals(String.valueOf(tile.getQsTile().getLabel())));
        tile.onClick();
        AudioManager audio = app.getSystemService(AudioManager.class);
        // Applying the profile runs off the test thread, so the brightness write is awaited. Only
        // then is the ringer checked.
        waitFor(() -> Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 0)
                == 153);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        // The default of -1 makes the assertion fail if the key was never written, unless slot 1's
        // id were also -1.
        assertEquals(TileSlotManager.getProfileIdForSlot(app, 1), PreferenceManager
                .getDefaultSharedPreferences(app).getLong("PREFERENCE_LAST_ONETAP_PROFILE_ID", -1));
    }
}
