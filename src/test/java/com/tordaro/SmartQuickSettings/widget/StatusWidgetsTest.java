/*
 * Checks the status widgets draw the Wi-Fi, Bluetooth and airplane states and open the app when
 * tapped. The check helper places a widget with one set of states. It then flips every state and
 * redraws through the app's update call while the other providers are set aside, and asserts
 * again. The tethering widget is tested alone under the NoTethering shadow, and the ringer service
 * is started directly to confirm it switches to vibrate.
 */
package com.tordaro.SmartQuickSettings.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tordaro.SmartQuickSettings.MainActivity;
import com.tordaro.SmartQuickSettings.R;
import com.tordaro.SmartQuickSettings.util.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.time.Duration;
import java.util.function.Consumer;

/**
 * NoTethering replaces the tethering lookups for every test in this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTestSupport.NoTethering.class)
public class StatusWidgetsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    @Test
    public void eachStatusWidgetDrawsTheCurrentStatesAndOpensTheApp() {
        check(WidgetProvider01.class, R.layout.widget_layout01, CommonUtils::updateWidget01);
        check(WidgetProviderBasic.class, R.layout.widget_layout_basic, CommonUtils::updateWidget03);
        check(WidgetProviderExpansion.class, R.layout.widget_layout_expansion, CommonUtils::updateWidgetExpansion);
    }

    @Test
    public void tetheringWidgetDrawsTheHotspotStateAndOpensTheApp() {
        int id = widgets.createWidget(WidgetProvider02.class, R.layout.widget_layout02);
        // The Runnable that would re-register the other providers is not kept here.
        WidgetTestSupport.setAsideOtherProviders(WidgetProvider02.class);
        CommonUtils.updateWidget02(app);
        shadowOf(Looper.getMainLooper()).idle();

        View widget = widgets.getViewFor(id);
        // Robolectric has no Wi-Fi hotspot, so the tethering icon reads off.
        ImageView hotspot = widget.findViewById(R.id.imageView01);
        // Compares the resource the drawable was created from, not the drawable object.
        assertEquals(R.drawable.set_tethering_48px_off, shadowOf(hotspot.getDrawable()).getCreatedFromResId());
        widget.findViewById(R.id.linearLayout03).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void ringerServiceSwitchesTheRingerToVibrate() {
        // Below Android 10 the sound tiles of the Basic and Expansion widgets start this service.
        AudioManager audio = app.getSystemService(AudioManager.class);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // Flags 0 and start id 1, as if the system had started the service once.
        Robolectric.buildService(WidgetProviderBasic.SettingsServiceRinger.class).create().startCommand(0, 1);
        // Advances the main looper a full second, so work posted with a shorter delay also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
    }

    /**
     * appUpdate is the app-side redraw for this provider; the provider and layout must match each
     * other.
     */
    private void check(Class<? extends AppWidgetProvider> provider, int layout, Consumer<Context> appUpdate) {
        setStates(false, true, false);
        // The first drawing must already reflect the states set just before placement.
        int id = widgets.createWidget(provider, layout);     // the launcher places it
        assertStates(widgets.getViewFor(id), false, true, false);

        // Each state is flipped, so a widget that kept its first drawing would fail.
        setStates(true, false, true);
        // Other providers are set aside only around the redraw. They are restored before the next
        // provider is checked.
        Runnable restore = WidgetTestSupport.setAsideOtherProviders(provider);
        appUpdate.accept(app);                                // the app asks for a redraw
        shadowOf(Looper.getMainLooper()).idle();
        restore.run();
        View widget = widgets.getViewFor(id);
        assertStates(widget, true, false, true);

        widget.findViewById(R.id.imageView01).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    private void setStates(boolean wifi, boolean bluetooth, boolean airplane) {
        app.getSystemService(WifiManager.class).setWifiEnabled(wifi);
        // Bluetooth is set through the default adapter's shadow.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setState(bluetooth ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, airplane ? 1 : 0);
    }

    /**
     * Each state shows as text colour: textView01 for Wi-Fi, textView03 for Bluetooth and
     * textView05 for airplane mode.
     */
    private void assertStates(View widget, boolean wifi, boolean bluetooth, boolean airplane) {
        int on = app.getColor(R.color.widget_text_on), off = app.getColor(R.color.widget_text_off);
        assertEquals(wifi ? on : off, ((TextView) widget.findViewById(R.id.textView01)).getCurrentTextColor());
        assertEquals(bluetooth ? on : off, ((TextView) widget.findViewById(R.id.textView03)).getCurrentTextColor());
        assertEquals(airplane ? on : off, ((TextView) widget.findViewById(R.id.textView05)).getCurrentTextColor());
    }
}
