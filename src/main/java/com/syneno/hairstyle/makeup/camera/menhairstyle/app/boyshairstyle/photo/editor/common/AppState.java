package com.syneno.hairstyle.makeup.camera.menhairstyle.app.boyshairstyle.photo.editor.common;

import android.content.Context;

import java.io.File;

/** State and names that the screens share. */
public class AppState {

    public static final String CROPPED_FILE_NAME = "cropped.jpg";
    // The action to resume once the storage permission is granted: 1 gallery, 2 camera, 3 My Creation.
    public static int pendingAction;

    // The My Creation folder: PhotoEditActivity saves into it and MyCreationActivity lists it.
    public static File getCreationDir(Context context) {
        File dir = new File(context.getExternalFilesDir(null), "My Creation");
        dir.mkdirs();
        return dir;
    }
}
