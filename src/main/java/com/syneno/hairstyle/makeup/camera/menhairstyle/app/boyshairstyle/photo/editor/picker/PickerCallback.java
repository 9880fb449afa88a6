/*
 * The three outcomes of ImagePicker.handleActivityResult, each carrying the source and the type
 * given at the start.
 */
package com.syneno.hairstyle.makeup.camera.menhairstyle.app.boyshairstyle.photo.editor.picker;

import java.io.File;
import java.util.List;

public interface PickerCallback {

    void onImagesPicked(List<File> images, ImagePicker.PickerSource source, int type);

    void onCanceled(ImagePicker.PickerSource source, int type);

    void onError(Exception e, ImagePicker.PickerSource source, int type);
}
