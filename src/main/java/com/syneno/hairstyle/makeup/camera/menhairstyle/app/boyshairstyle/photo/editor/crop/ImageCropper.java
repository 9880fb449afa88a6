/*
 * Gathers a crop request as extras on one Intent and starts CropActivity for result under
 * REQUEST_CROP. The static getters read back the Uri or exception that CropActivity puts in its
 * result. The extra keys are package-private and shared with CropActivity, which reads them under
 * the same names.
 */
package com.syneno.hairstyle.makeup.camera.menhairstyle.app.boyshairstyle.photo.editor.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Builds the request for CropActivity and reads its result.
 */
public class ImageCropper {

    /**
     * The caller's onActivityResult matches this code and then checks for RESULT_OK or
     * RESULT_ERROR.
     */
    public static final int REQUEST_CROP = 69;
    public static final int RESULT_ERROR = 96;
    static final String EXTRA_SOURCE = "source";
    static final String EXTRA_OUTPUT = "output";
    static final String EXTRA_ERROR = "error";
    static final String EXTRA_RATIO = "ratio";
    static final String EXTRA_MAX_SIZE = "max_size";
    static final String EXTRA_FORMAT = "format";

    private final Intent intent = new Intent();

    public static ImageCropper of(Uri source, Uri output) {
        ImageCropper imageCropper = new ImageCropper();
        imageCropper.intent.putExtra(EXTRA_SOURCE, source).putExtra(EXTRA_OUTPUT, output);
        return imageCropper;
    }

    // A ratio of 0, 0 keeps the picture's own shape.
    public ImageCropper setAspectRatio(float x, float y) {
        // A value of 0 or below in either place also keeps the shape, since CropActivity cuts only
        // when both values are positive.
        intent.putExtra(EXTRA_RATIO, new float[]{x, y});
        return this;
    }

    public ImageCropper setMaxSize(int width, int height) {
        // putExtra replaces an earlier value, so only the last call's size counts.
        intent.putExtra(EXTRA_MAX_SIZE, new int[]{width, height});
        return this;
    }

    public ImageCropper withOptions(CropOptions options) {
        // Without this call no format extra is sent and the crop fails. name() gives the
        // constant's name, which CropActivity turns back into the enum with valueOf.
        intent.putExtra(EXTRA_FORMAT, options.outputFormat.name());
        return this;
    }

    public void start(Activity activity) {
        activity.startActivityForResult(intent.setClass(activity, CropActivity.class), REQUEST_CROP);
    }

    public static Uri getOutput(Intent result) {
        return result.getParcelableExtra(EXTRA_OUTPUT);
    }

    public static Throwable getError(Intent result) {
        return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
    }

    public static class CropOptions {

        private Bitmap.CompressFormat outputFormat = Bitmap.CompressFormat.JPEG;

        public void setOutputFormat(Bitmap.CompressFormat outputFormat) {
            this.outputFormat = outputFormat;
        }
    }
}
