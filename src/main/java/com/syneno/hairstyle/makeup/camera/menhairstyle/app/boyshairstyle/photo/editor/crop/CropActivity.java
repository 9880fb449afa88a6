/*
 * Performs the crop that ImageCropper requests. It shows the source Uri, and on Done it decodes
 * the source, cuts the centre to the requested ratio, shrinks it to a given max size and writes it
 * in the requested format to the output Uri. The outcome goes back as RESULT_OK with the output
 * Uri or as ImageCropper.RESULT_ERROR with the exception, and the activity finishes in both cases.
 */
package com.syneno.hairstyle.makeup.camera.menhairstyle.app.boyshairstyle.photo.editor.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.syneno.hairstyle.makeup.camera.menhairstyle.app.boyshairstyle.photo.editor.R;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * The crop screen: shows the source picture; Done writes the crop to the output Uri.
 */
public class CropActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture);
        ImageView pictureView = findViewById(R.id.iv_picture);
        pictureView.setImageURI(getIntent().getParcelableExtra(ImageCropper.EXTRA_SOURCE));
        TextView actionView = findViewById(R.id.tv_action);
        actionView.setText("Done");
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                crop();
            }
        });
    }

    private void crop() {
        Intent request = getIntent();
        Uri output = request.getParcelableExtra(ImageCropper.EXTRA_OUTPUT);
        try {
            Bitmap source;
            try (InputStream in = getContentResolver().openInputStream(request.getParcelableExtra(ImageCropper.EXTRA_SOURCE))) {
                // decodeStream gives null for data it cannot decode, and the getWidth call below
                // then throws, which ends in the error result.
                source = BitmapFactory.decodeStream(in);
            }
            int width = source.getWidth();
            int height = source.getHeight();
            float[] ratio = request.getFloatArrayExtra(ImageCropper.EXTRA_RATIO);
            if (ratio != null && ratio[0] > 0 && ratio[1] > 0) {
                // The centre is cut to the ratio.
                width = Math.min(width, Math.round(height * ratio[0] / ratio[1]));
                // height is computed from the already-cut width. For 3000x2000 at 1:1, width
                // becomes min(3000, 2000) = 2000 and height becomes min(2000, 2000) = 2000, so the
                // crop starts at x = 500, y = 0.
                height = Math.min(height, Math.round(width * ratio[1] / ratio[0]));
            }
            int[] maxSize = request.getIntArrayExtra(ImageCropper.EXTRA_MAX_SIZE);
            // The scale never goes above 1, so small pictures are not enlarged. With a max of
            // 1440x1440, a 3000x2000 crop gives min(1, 0.48, 0.72) = 0.48, which yields 1440x960.
            float scale = maxSize == null ? 1f : Math.min(1f, Math.min((float) maxSize[0] / width, (float) maxSize[1] / height));
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height, matrix, true);
            // The format arrives as an enum name such as JPEG. A missing extra makes valueOf
            // throw, which also ends in the error result.
            Bitmap.CompressFormat format = Bitmap.CompressFormat.valueOf(request.getStringExtra(ImageCropper.EXTRA_FORMAT));
            try (OutputStream out = getContentResolver().openOutputStream(output)) {
                cropped.compress(format, 90, out);
            }
            setResult(RESULT_OK, new Intent().putExtra(ImageCropper.EXTRA_OUTPUT, output));
        } catch (Exception e) {
            setResult(ImageCropper.RESULT_ERROR, new Intent().putExtra(ImageCropper.EXTRA_ERROR, e));
        }
        // finish runs after either result, so the caller's onActivityResult receives the code and
        // intent set above.
        finish();
    }
}
