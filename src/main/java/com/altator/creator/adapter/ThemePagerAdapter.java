/*
 * Supplies the fragments of a three- or four-tab theme pager and records which fragment sits at
 * each position while the pager holds it. FragmentPagerAdapter calls getItem only when it finds no
 * attached fragment for a position. instantiateItem wraps that step to record the result, whether
 * new or reused, and destroyItem drops the record.
 */
package com.altator.creator.adapter;

import android.content.Context;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.altator.creator.BrowseThemesFragment;
import com.altator.creator.DownloadedThemesFragment;
import com.altator.creator.ExtraTabFragment;
import com.altator.creator.RecentThemesFragment;

import java.util.HashMap;

/**
 * Positions 0 to 3 create the browse, recent, downloaded and extra tab fragments. getCount() returns 4
 * only when fourTabs is set, otherwise 3.
 */
public class ThemePagerAdapter extends FragmentPagerAdapter {
    private final boolean fourTabs;
    // Fragments currently instantiated by the pager, keyed by position
    HashMap<Integer, Fragment> fragments = new HashMap<>();

    public ThemePagerAdapter(Context context, FragmentManager fm, boolean fourTabs) {
        super(fm);
        this.fourTabs = fourTabs;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        this.fragments.remove(position);
    }

    @Override
    public int getCount() {
        return this.fourTabs ? 4 : 3;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super returns the fragment the FragmentManager already holds for this position when
        // there is one, so the map gets the live instance rather than a new one from getItem.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        this.fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new BrowseThemesFragment();
        }
        if (position == 1) {
            return new RecentThemesFragment();
        }
        if (position == 2) {
            return new DownloadedThemesFragment();
        }
        if (position == 3) {
            return new ExtraTabFragment();
        }
        // Positions past 3 fall back to a downloaded-themes fragment.
        return new DownloadedThemesFragment();
    }

    /**
     * Returns null for a position the pager has not instantiated or has already destroyed.
     */
    public Fragment getFragment(int position) {
        return this.fragments.get(position);
    }
}
