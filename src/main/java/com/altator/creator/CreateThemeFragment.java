/*
 * Fills three picture slots from the template library and saves them as one theme folder.
 * onCreateView wires each slot to a BrowseLibraryActivity request whose code carries the slot
 * index. onActivityResult records each choice in picked and shows it. save then runs writeTheme on
 * a worker thread and posts the outcome back to the main thread. picked is the state the two
 * halves share: writeTheme rewrites only the slots that onActivityResult changed.
 */
package com.altator.creator;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The theme creator: a background, a layer and a top, each picked from the template library
 * (BrowseLibraryActivity). Save writes the theme folder <external files>/parallax/<id>/ with the
 * picked pictures as layer1..layer3, thumb.jpg and name.txt. A new theme gets a new numeric id; an
 * edit (ARG_FOLDER set) keeps its folder and the slots it leaves alone.
 */
public class CreateThemeFragment extends Fragment {
    public static final String BACK_STACK_NAME = "createThemeFragment";
    /** BrowseLibraryActivity's result for its first tile: leave the slot empty. */
    public static final int noLayerResultCode = Activity.RESULT_FIRST_USER + 2;
    public static final String ARG_FOLDER = "folderName";
    public static final String ARG_NAME = "themeName";
    public static final String ARG_SPECIAL_FX = "specialFx";

    /**
     * CATEGORIES and EXTENSIONS are indexed by slot, for both the server path and the saved file
     * name: 0 is the background as .jpg, 1 the layer and 2 the top as .png.
     */
    private static final String[] CATEGORIES = {"backgrounds", "layers", "tops"};
    private static final String[] EXTENSIONS = {".jpg", ".png", ".png"};
    /**
     * Each slot gets its own request code, REQUEST_PICK + slot (300, 301 or 302), so
     * onActivityResult can tell which slot a result is for.
     */
    private static final int REQUEST_PICK = 300;
    /**
     * Must differ from 0, which marks a cleared slot, and from the template numbers, which
     * writeTheme treats as positive.
     */
    private static final int UNTOUCHED = -1;

    private final ImageView[] slots = new ImageView[3];
    /** Per slot: UNTOUCHED, 0 for cleared, or the picked template's number. */
    private final int[] picked = {UNTOUCHED, UNTOUCHED, UNTOUCHED};
    private EditText nameInput;
    private String folderName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_theme, container, false);
        // Arguments are optional; with none, folderName stays null and the fragment creates a new
        // theme.
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        folderName = args.getString(ARG_FOLDER);
        nameInput = view.findViewById(R.id.theme_name_input);
        nameInput.setText(args.getString(ARG_NAME, ""));
        int[] slotIds = {R.id.slot_background, R.id.slot_layer, R.id.slot_top};
        int[] pickIds = {R.id.pick_background, R.id.pick_layer, R.id.pick_top};
        for (int i = 0; i < 3; i++) {
            // The anonymous listener needs a final per-iteration copy, because i keeps changing.
            final int slot = i;
            slots[i] = view.findViewById(slotIds[i]);
            View.OnClickListener pick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The extra tells the library which slot is being filled; the layer slot, for
                    // example, sends 1 with request code 301.
                    startActivityForResult(
                            new Intent(getActivity(), BrowseLibraryActivity.class).putExtra("isLayerSelection", slot),
                            REQUEST_PICK + slot);
                }
            };
            slots[i].setOnClickListener(pick);
            view.findViewById(pickIds[i]).setOnClickListener(pick);
            // When editing, the slot shows the picture already in the folder; for a new theme, or
            // a slot with no layerN file, it stays empty.
            File existing = folderName == null ? null : slotFile(themeFolder(folderName), slot);
            if (existing != null) Picasso.get().load(existing).into(slots[i]);
        }
        view.findViewById(R.id.save_theme).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int slot = requestCode - REQUEST_PICK;
        // Request codes outside 300..302 belong to other requests and are ignored.
        if (slot < 0 || slot > 2) return;
        // A cancelled pick, or RESULT_OK without selectedLayerId, leaves the slot's earlier choice
        // unchanged.
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("selectedLayerId")) {
            picked[slot] = data.getIntExtra("selectedLayerId", 0);
            Picasso.get().load(templateUrl(slot, picked[slot])).into(slots[slot]);
        } else if (resultCode == noLayerResultCode) {
            // 0 marks the slot for clearing: writeTheme deletes its old file and writes none.
            picked[slot] = 0;
            slots[slot].setImageDrawable(null);
        }
    }

    /** The full-size template picture: the library's thumbnail path without small/. */
    static String templateUrl(int slot, int templateId) {
        // Example: slot 1 with template 7 gives baseUrl + "3dcreator/templates/layers/7.png".
        return BrowseThemesFragment.baseUrl + "3dcreator/templates/" + CATEGORIES[slot] + "/" + templateId + EXTENSIONS[slot];
    }

    private File themeFolder(String folder) {
        return new File(requireContext().getExternalFilesDir(null) + "/parallax/" + folder + "/");
    }

    /**
     * Matches by prefix, so slot 0 finds layer1.jpg whatever its extension. Returns null when the
     * folder does not exist (listFiles gives null) or holds no such file.
     */
    private static File slotFile(File folder, int slot) {
        File[] files = folder.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith("layer" + (slot + 1) + ".");
            }
        });
        return files == null || files.length == 0 ? null : files[0];
    }

    private void save() {
        // An edit reuses the folder name, which must parse as an int; a new theme takes the
        // current Unix time in seconds as its id.
        final int themeId = folderName != null ? Integer.parseInt(folderName) : (int) (System.currentTimeMillis() / 1000);
        // An empty name field falls back to the my_wallpaper string.
        final String name = nameInput.getText().length() > 0 ? nameInput.getText().toString() : getString(R.string.my_wallpaper);
        final File folder = themeFolder(themeId + "");
        // The activity and a main-thread handler are taken here on the main thread, because the
        // worker runs on after the fragment may have been detached, when requireActivity would
        // throw.
        final OpenActivity activity = (OpenActivity) requireActivity();
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean saved;
                try {
                    // writeTheme downloads and writes files, so it runs off the main thread; any
                    // IOException ends in the failure toast.
                    writeTheme(activity, folder, themeId, name);
                    saved = true;
                } catch (IOException e) {
                    saved = false;
                }
                final boolean done = saved;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!done) {
                            Toast.makeText(activity, R.string.theme_download_error, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // DownloadedThemesFragment reads this flag on its next resume or when it
                        // becomes visible, and then lists the folders again.
                        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("key_list_needs_reload", true).apply();
                        activity.refreshDownloadedTheme(themeId);
                        Toast.makeText(activity, R.string.theme_saved, Toast.LENGTH_SHORT).show();
                        // The back stack is popped only while the activity is still running and
                        // this fragment is still attached.
                        if (!activity.isFinishing() && isAdded()) {
                            activity.getSupportFragmentManager().popBackStack();
                            activity.setAddButtonShown(true);
                        }
                    }
                });
            }
        }).start();
    }

    private void writeTheme(OpenActivity activity, File folder, int themeId, String name) throws IOException {
        // Folder creation is tried only when the folder is missing; if it fails, no slot has been
        // touched yet.
        if (!folder.isDirectory() && !folder.mkdirs()) throw new IOException("cannot create " + folder);
        for (int slot = 0; slot < 3; slot++) {
            // A slot left UNTOUCHED keeps its file, which is how an edit preserves the slots it
            // did not change.
            if (picked[slot] == UNTOUCHED) continue;
            File old = slotFile(folder, slot);
            // The old file is deleted first, so a slot never holds two layerN files with different
            // extensions.
            if (old != null) old.delete();
            if (picked[slot] > 0) {
                // Picasso's get() fetches synchronously, which is allowed because this runs on the
                // worker thread; a failed fetch throws IOException.
                Bitmap picture = Picasso.get().load(templateUrl(slot, picked[slot])).get();
                boolean jpeg = EXTENSIONS[slot].equals(".jpg");
                write(picture, new File(folder, "layer" + (slot + 1) + EXTENSIONS[slot]),
                        jpeg ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG);
            }
        }
        // The 180 x 320 thumbnail is rendered from the files just written, with the same load and
        // draw code as the preview; loadLayers skips thumb.jpg. A thumb.jpg is what makes a folder
        // appear in My downloads.
        Bitmap thumb = Bitmap.createBitmap(180, 320, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(thumb);
        canvas.drawColor(Color.BLACK);
        FullPreviewSurfaceView.drawLayers(canvas, FullPreviewSurfaceView.loadLayers(activity, themeId), 180, 320);
        write(thumb, new File(folder, "thumb.jpg"), Bitmap.CompressFormat.JPEG);
        DownloadServiceZip.writeName(folder, name);
    }

    private static void write(Bitmap bitmap, File file, Bitmap.CompressFormat format) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 90 applies to the JPEG files; PNG is lossless and ignores the quality
            // setting.
            bitmap.compress(format, 90, out);
        }
    }
}
