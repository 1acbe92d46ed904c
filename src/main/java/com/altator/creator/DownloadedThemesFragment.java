/*
 * Keeps themes, a list of SearchResult built from folder names and name.txt files, which the
 * adapter holds by reference. Each change mutates that list in place and then calls
 * notifyDataSetChanged. The view's lifetime sets the receiver's: it is registered in onCreateView
 * and unregistered in onDestroyView. Reload checks run on resume and when the page becomes
 * visible.
 */
package com.altator.creator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.altator.creator.adapter.DownloadedThemesAdapter;
import com.altator.creator.adapter.ThemeActionListener;
import com.altator.creator.utils.GridItemListener;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The pager's third page, My downloads: every theme folder of <external files>/parallax/ that
 * holds a thumb.jpg. It reloads when "key_list_needs_reload" is set, on refreshTheme and on the
 * "theme_deleted" broadcast, and sets "key_delete_needs_reload" when it deletes a theme.
 */
public class DownloadedThemesFragment extends Fragment implements GridItemListener, ThemeActionListener {
    /**
     * The same instance is handed to the adapter, so it must be cleared and refilled, never
     * replaced.
     */
    private final List<SearchResult> themes = new ArrayList<>();
    private DownloadedThemesAdapter adapter;

    private final BroadcastReceiver themeDeletedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The folder is still being deleted in the background: drop the theme by its id.
            removeTheme(intent.getIntExtra("themeId", -1));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = (RecyclerView) inflater.inflate(R.layout.fragment_downloaded_themes, container, false);
        // Two columns.
        list.setLayoutManager(new GridLayoutManager(getContext(), 2));
        adapter = new DownloadedThemesAdapter(getActivity(), this, themes, this);
        list.setAdapter(adapter);
        LocalBroadcastManager.getInstance(requireContext())
                .registerReceiver(themeDeletedReceiver, new IntentFilter("theme_deleted"));
        loadThemes();
        return list;
    }

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(themeDeletedReceiver);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadIfNeeded();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) reloadIfNeeded();
    }

    private void reloadIfNeeded() {
        // Before onCreateView there is no adapter; the flag stays set so a later call can still
        // reload.
        if (getContext() == null || adapter == null) return;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        if (preferences.getBoolean("key_list_needs_reload", false)) {
            // The flag is cleared before reloading, so one save causes one reload.
            preferences.edit().putBoolean("key_list_needs_reload", false).apply();
            loadThemes();
        }
    }

    /**
     * themeId is not used; the whole list is read again.
     */
    public void refreshTheme(int themeId) {
        loadThemes();
    }

    /** Reads the theme folders again; a folder whose files are being deleted is left out. */
    private void loadThemes() {
        if (getContext() == null || adapter == null) return;
        themes.clear();
        // A missing parallax directory makes listFiles return null, which leaves the list empty;
        // the adapter is still notified.
        File[] folders = new File(getContext().getExternalFilesDir(null) + "/parallax/").listFiles();
        if (folders != null) {
            // Files sort by path as strings, so folder "100" comes before "20".
            Arrays.sort(folders);
            for (File folder : folders) {
                // A folder counts as a theme only once it holds thumb.jpg.
                if (!new File(folder, "thumb.jpg").exists()) continue;
                SearchResult theme = new SearchResult();
                theme.setFolderName(folder.getName());
                theme.setTitle(readName(folder));
                theme.setIsDownloaded(true);
                themes.add(theme);
            }
        }
        adapter.notifyDataSetChanged();
    }

    static String readName(File folder) {
        try {
            // The title is the whole of name.txt as UTF-8; if the file cannot be read, the folder
            // name is used, e.g. "42".
            return new String(Files.readAllBytes(new File(folder, DownloadServiceZip.NAME_FILE).toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return folder.getName();
        }
    }

    /** The adapter has already asked OpenActivity to delete the folder, which it does in the background. */
    @Override
    public void onThemeDeleted(int themeId) {
        // Sets the flag that other code reads to refresh after a deletion; this page itself drops
        // the theme straight away.
        PreferenceManager.getDefaultSharedPreferences(getContext()).edit().putBoolean("key_delete_needs_reload", true).apply();
        removeTheme(themeId);
    }

    /**
     * Compares folder names with the decimal id, so 42 matches "42". The loop runs backwards so
     * that removing a match does not skip the next item, and it removes every match.
     */
    private void removeTheme(int themeId) {
        for (int i = themes.size() - 1; i >= 0; i--) {
            if (themes.get(i).getFolderName().equals(themeId + "")) themes.remove(i);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void editTheme(String folderName, String title, int specialFx) {
        // Opens CreateThemeFragment as an edit: with the folder set, save reuses this folder and
        // keeps the slots the user leaves alone.
        Bundle args = new Bundle();
        args.putString(CreateThemeFragment.ARG_FOLDER, folderName);
        args.putString(CreateThemeFragment.ARG_NAME, title);
        args.putInt(CreateThemeFragment.ARG_SPECIAL_FX, specialFx);
        ((OpenActivity) getActivity()).showCreateThemeFragment(args);
    }
}
