package com.altator.creator;

import android.os.Bundle;

import androidx.preference.PreferenceFragmentCompat;

/**
 * The pager's fourth page: the settings screen of res/xml/preferences.
 */
public class ExtraTabFragment extends PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.preferences, rootKey);
    }
}
