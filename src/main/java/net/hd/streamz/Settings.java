/*
 * Shows the app's preference screen. The activity applies the saved theme, sets a toolbar with an
 * up arrow, records a screen view and hosts SettingsFragment, which loads the preferences from
 * XML. The fragment shows the chosen entry of the player and theme lists as their summaries, and
 * the installed version on the version item. Choosing a theme other than the one in the static
 * currentTheme stores a "theme_change" flag and recreates the activity; its onCreate then reads
 * the theme again.
 */
package net.hd.streamz;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class Settings extends AppCompatActivity {

    private Toolbar toolbar;
    private Tracker tracker;
    static String currentTheme;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        // Static so the fragment's themeListener can compare a new value against the theme this
        // activity was created with. Set before super.onCreate, which runs a restored fragment.
        currentTheme = PrefsHelper.getThemeKey(this);
        super.onCreate(savedInstanceState);
        // Runs before setContentView, so whatever it applies is in place when the layout is
        // inflated.
        PrefsHelper.applyTheme(this);
        setContentView(R.layout.activity_settings);

        tracker = ((HDApp)getApplication()).getTracker();
        tracker.setScreenName("Settings");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        toolbar = findViewById(R.id.toolbar);

        toolbar.setTitle(R.string.settings);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The up arrow goes through onBackPressed, which already sets the fade transition. The
        // second overridePendingTransition sets the same pair again.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
                overridePendingTransition(R.anim.fadeout2, R.anim.fadein2);
            }
        });
        // On re-creation, for example after a theme change, the fragment manager restores the
        // fragment itself. Adding one here as well would put two copies into pref_container.
        if (savedInstanceState == null) {
            SettingsFragment prefsFragment = new SettingsFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.pref_container, prefsFragment);
            transaction.commit();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.fadeout2, R.anim.fadein2);
    }

    public static class SettingsFragment extends PreferenceFragmentCompat {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.app_preferences);
            // Each list gets its listener, which is then called once by hand with the stored value
            // (default "0"). This way the summary shows the current choice before the user changes
            // anything.
            ListPreference playerPref = (ListPreference) findPreference("key_player");
            playerPref.setOnPreferenceChangeListener(playerListener);
            playerListener.onPreferenceChange(playerPref,
                    android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(playerPref.getContext())
                            .getString(playerPref.getKey(), "0"));

            ListPreference themePref = (ListPreference) findPreference("key_theme");
            themePref.setOnPreferenceChangeListener(themeListener);
            // This first call also runs the theme check, so if the stored theme differs from
            // currentTheme the activity recreates straight away.
            themeListener.onPreferenceChange(themePref,
                    android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(themePref.getContext())
                            .getString(themePref.getKey(), "0"));

            Preference versionPref = findPreference("key_version");
            // The summary is versionName followed by versionCode in brackets. If the package
            // lookup fails, the item is hidden instead.
            try {
                //getting the package manager
                PackageManager manager = getActivity().getPackageManager();

                //getting the package info
                PackageInfo info = manager.getPackageInfo(getActivity().getPackageName(), 0);

                //setting the version name
                versionPref.setSummary(info.versionName + " ("+info.versionCode+")");

            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                versionPref.setVisible(false);
            }
        }


        /**
         * Shows the entry label that matches the value as the summary. findIndexOfValue gives -1
         * for a value that is not among the entry values, which leaves the summary empty.
         * Returning true lets the preference store the new value.
         */
        Preference.OnPreferenceChangeListener playerListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                String stringValue = value.toString();
                // For list preferences, look up the correct display value in
                // the preference's 'entries' list (since they have separate labels/values).
                if (preference instanceof ListPreference) {
                    ListPreference listPreference = (ListPreference) preference;
                    int prefIndex = listPreference.findIndexOfValue(stringValue);
                    preference.setSummary(prefIndex >= 0 ? listPreference.getEntries()[prefIndex] : null);
                } else {
                    // For other preferences, set the summary to the value preference summary value.

                    preference.setSummary(stringValue);
                }
                return true;
            }
        };

        /**
         * Handles the summary the same way as playerListener, then adds the theme check.
         */
        Preference.OnPreferenceChangeListener themeListener = new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object value) {
                String stringValue = value.toString();

                // For list preferences, look up the correct display value in
                // the preference's 'entries' list (since they have separate labels/values).
                if (preference instanceof ListPreference) {
                    ListPreference listPreference = (ListPreference) preference;
                    int prefIndex = listPreference.findIndexOfValue(stringValue);
                    preference.setSummary(prefIndex >= 0 ? listPreference.getEntries()[prefIndex] : null);
                } else {
                    // For other preferences, set the summary to the value preference summary value.
                    preference.setSummary(stringValue);
                }

                // A value equal to currentTheme does nothing more, as when the first call finds
                // the theme unchanged. A null getActivity(), meaning the fragment is detached,
                // skips the recreate. apply updates the in-memory preferences at once and writes
                // to disk in the background.
                if (!currentTheme.equals(stringValue) && getActivity() != null) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                    prefs.edit().putBoolean("theme_change", true).apply();
                    getActivity().recreate();
                }
                return true;
            }
        };
    }
}
