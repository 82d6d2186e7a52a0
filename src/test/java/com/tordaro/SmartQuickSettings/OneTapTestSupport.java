package com.tordaro.SmartQuickSettings;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.lifecycle.ViewModelProvider;

import com.tordaro.SmartQuickSettings.classes.AutoProfileManager;
import com.tordaro.SmartQuickSettings.mysettings.AppDatabase;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/** Shared by the one-tap tests: singleton reset and bounded waits for the code's worker threads. */
public final class OneTapTestSupport {
    private OneTapTestSupport() {}

    /**
     * AppDatabase, AutoProfileManager and the default AndroidViewModel factory (which keeps the first
     * Application it was given) are process singletons; each test has a new application.
     */
    public static void resetSingletons() throws Exception {
        Field db = AppDatabase.class.getDeclaredField("INSTANCE");
        db.setAccessible(true);
        if (db.get(null) != null) ((AppDatabase) db.get(null)).close();
        db.set(null, null);
        Field manager = AutoProfileManager.class.getDeclaredField("sInstance");
        manager.setAccessible(true);
        manager.set(null, null);
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Lets whatever a broadcast or click started run, before checking that nothing changed. */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
