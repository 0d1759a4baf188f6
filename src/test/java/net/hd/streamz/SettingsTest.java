/*
 * Robolectric tests for the Settings screen. The first test opens it from Main's navigation
 * drawer, checks the list summaries and follows a theme change through recreating both Settings
 * and Main. The second test sets each remaining option and checks the place that reads it, such as
 * the player choice, the playback launch and the player's overlay views. Fragments are looked up
 * again after each recreation because the old instance belongs to a destroyed activity.
 */
package net.hd.streamz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.preference.ListPreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

/** The settings screen and what each setting changes. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The preference fragment lives in the pref_container slot, so it is looked up through the
     * activity each time rather than kept, since a recreated activity holds a new fragment.
     */
    private static Settings.SettingsFragment fragment(Settings settings) {
        return (Settings.SettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.pref_container);
    }

    /** What the list dialog does with the user's choice. */
    private static void choose(Settings settings, String key, String value) {
        // The value is stored only when the change listener accepts it, as the list dialog does;
        // calling setValue alone would skip whatever the listener does, such as recreating for a
        // new theme.
        ListPreference pref = (ListPreference) fragment(settings).findPreference(key);
        if (pref.callChangeListener(value)) {
            pref.setValue(value);
        }
    }

    @Test
    public void opensFromDrawerAndThemeChangeRecreates() {
        PrefsHelper.saveCache(RuntimeEnvironment.getApplication(), "{}");
        ActivityController<Main> mainController = Robolectric.buildActivity(Main.class).setup();
        Main main = mainController.get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_setting, 0);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.class.getName(), intent.getComponent().getClassName());
        // Main goes to the background as it would when Settings covers it; it is resumed again
        // further down to check how it reacts to the theme change.
        mainController.pause().stop();

        ActivityController<Settings> controller = Robolectric.buildActivity(Settings.class, intent).setup();
        Settings settings = controller.get();
        assertEquals("Ask every time", fragment(settings).findPreference("key_player").getSummary());
        // The value "2" is the entry whose summary reads "MX Player", replacing the default "Ask
        // every time".
        choose(settings, "key_player", "2");
        assertEquals("MX Player", fragment(settings).findPreference("key_player").getSummary());
        assertEquals("1.0 (1)", fragment(settings).findPreference("key_version").getSummary());

        choose(settings, "key_theme", "1");
        // The theme change recreates the activity through posted work, so the main looper is run
        // until the controller holds a new instance.
        TestSupport.idleUntil(() -> controller.get() != settings);
        assertNotSame(settings, controller.get());
        assertEquals("Dark", fragment(controller.get()).findPreference("key_theme").getSummary());
        // Restored after the process was killed: the fragment comes back before the static is set.
        Settings.currentTheme = null;
        // With the static cleared, the summary still reads "Dark", so it must come from the stored
        // preference.
        controller.recreate();
        assertEquals("Dark", fragment(controller.get()).findPreference("key_theme").getSummary());

        mainController.start().resume();
        TestSupport.idleUntil(() -> mainController.get() != main);
        assertNotSame(main, mainController.get());
        // The default passed is true, so reading false proves Main wrote the flag back as false
        // when it came back after the theme change.
        assertFalse(PrefsHelper.getPrefs(main).getBoolean("theme_change", true));
    }

    @Test
    public void eachSettingReachesItsReader() throws Exception {
        // Starts the backend and watch-page servers and points the YouTube extractor at the
        // latter, before any playback call in this test.
        TestSupport.startServers();
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        Settings.SettingsFragment fragment = fragment(settings);
        MediaItem item = new MediaItem(101, 1, 1, "One", "News", "Northland", "", "t", "1", "", 0, "[1,1,1]");

        // key_player: ask, or the chosen player (MX Player is not installed here).
        Utils.choosePlayer(settings, item, 0, 0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        choose(settings, "key_player", "2");
        Utils.choosePlayer(settings, item, 0, 0);
        assertEquals("MX Player is not installed.", ShadowToast.getTextOfLatestToast());

        // key_popup: the full-screen player, or the floating one.
        Utils.playStream(settings, item, 0, 0);
        // key_popup is off here, so playback starts the full-screen HDPlayer; this intent is
        // reused below to build the player.
        Intent play = shadowOf(settings).getNextStartedActivity();
        assertEquals(HDPlayer.class.getName(), play.getComponent().getClassName());
        // Clicking the preference toggles it on. The overlay permission is granted in the shadow
        // so that the floating service path is open.
        fragment.findPreference("key_popup").performClick();
        ShadowSettings.setCanDrawOverlays(true);
        Utils.playStream(settings, item, 0, 0);
        assertEquals(HDPlayerService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        // key_clock and key_data_usage: shown in the player.
        fragment.findPreference("key_clock").performClick();
        fragment.findPreference("key_data_usage").performClick();
        // The player is built only after the clock and data-usage options are turned on, so it
        // reads them during setup.
        HDPlayer player = Robolectric.buildActivity(HDPlayer.class, play).setup().get();
        TextClock clock = find(player.getWindow().getDecorView());
        assertEquals(View.VISIBLE, clock.getVisibility());
        ViewGroup bar = (ViewGroup) clock.getParent();
        // The view right after the clock in the same parent is expected to be the data-usage
        // display, and it must be visible as well.
        assertEquals(View.VISIBLE, bar.getChildAt(bar.indexOfChild(clock) + 1).getVisibility());
    }

    /**
     * Depth-first search in child order that returns the first TextClock found, or null when the
     * tree has none.
     */
    private static TextClock find(View view) {
        if (view instanceof TextClock) {
            return (TextClock) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextClock found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
