/*
 * Starts the document, gallery or camera picker for result. In handleActivityResult it maps the
 * returned request code back to its source and hands the callback one local file. The caller's int
 * type and the camera file path are kept in the private image_picker preferences between the start
 * and the result, and cleanUp clears both.
 */
package com.syneno.hairstyle.makeup.camera.menhairstyle.app.boyshairstyle.photo.editor.picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;

/**
 * Opens the document, gallery and camera pickers and turns their results into files.
 */
public class ImagePicker {

    public enum PickerSource {DOCUMENTS, GALLERY, CAMERA}

    // Each source's request code is this plus its ordinal.
    private static final int REQUEST_BASE = 7000;

    /**
     * True when some installed activity handles the open-document intent; otherwise
     * openGalleryPicker is the alternative.
     */
    public static boolean isDocumentPickerAvailable(Context context) {
        return documentIntent().resolveActivity(context.getPackageManager()) != null;
    }

    public static void openDocumentPicker(Activity activity, int type) {
        start(activity, documentIntent(), PickerSource.DOCUMENTS, type);
    }

    public static void openGalleryPicker(Activity activity, int type) {
        start(activity, new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PickerSource.GALLERY, type);
    }

    public static void openCamera(Activity activity, int type) {
        // The path is kept in preferences so that it outlives a re-created activity.
        File file = new File(activity.getFilesDir(), "camera_" + System.currentTimeMillis() + ".jpg");
        prefs(activity).edit().putString("camera_file", file.getPath()).apply();
        // The camera app writes through this content Uri under the app's .provider authority, and
        // the added flag grants it write access.
        Uri output = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, output)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        start(activity, intent, PickerSource.CAMERA, type);
    }

    /**
     * Request codes 7000 to 7002 map to DOCUMENTS, GALLERY and CAMERA, and any other code is
     * ignored here.
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data, Activity activity, PickerCallback callback) {
        int index = requestCode - REQUEST_BASE;
        if (index < 0 || index >= PickerSource.values().length) {
            return;
        }
        PickerSource source = PickerSource.values()[index];
        // This is the type saved by the last start, or 0 if none is kept. One slot serves every
        // source, so a second start before the result replaces it.
        int type = prefs(activity).getInt("type", 0);
        if (resultCode != Activity.RESULT_OK) {
            callback.onCanceled(source, type);
            return;
        }
        try {
            File file;
            // For the camera, the kept file is handed on as it is, and its existence is not
            // checked here.
            if (source == PickerSource.CAMERA) {
                file = getCameraFile(activity);
                if (file == null) {
                    throw new FileNotFoundException("No camera file is kept");
                }
            } else {
                // Document and gallery results are content Uris, so their bytes are copied into a
                // new file in the cache folder to give the callback a File.
                file = File.createTempFile("picked_", ".jpg", activity.getCacheDir());
                try (InputStream in = activity.getContentResolver().openInputStream(data.getData())) {
                    Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            callback.onImagesPicked(Collections.singletonList(file), source, type);
        } catch (Exception e) {
            // Any failure, including a missing data intent, reaches onError with the same source
            // and type.
            callback.onError(e, source, type);
        }
    }

    /**
     * Gives null before any camera start or after cleanUp.
     */
    public static File getCameraFile(Context context) {
        String path = prefs(context).getString("camera_file", null);
        return path == null ? null : new File(path);
    }

    public static void cleanUp(Context context) {
        prefs(context).edit().clear().apply();
    }

    private static Intent documentIntent() {
        return new Intent(Intent.ACTION_OPEN_DOCUMENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
    }

    private static void start(Activity activity, Intent intent, PickerSource source, int type) {
        prefs(activity).edit().putInt("type", type).apply();
        activity.startActivityForResult(intent, REQUEST_BASE + source.ordinal());
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("image_picker", Context.MODE_PRIVATE);
    }
}
