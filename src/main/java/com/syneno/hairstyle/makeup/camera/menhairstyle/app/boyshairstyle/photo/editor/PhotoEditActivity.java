/*
 * Shows the picture whose Uri came as the intent's data. On each Save tap it copies that picture's
 * bytes unchanged into a new, uniquely named file of the My Creation folder. The Uri is read
 * twice, once to display it and once to copy it, so it must stay readable while the screen is
 * open.
 */
package com.syneno.hairstyle.makeup.camera.menhairstyle.app.boyshairstyle.photo.editor;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.syneno.hairstyle.makeup.camera.menhairstyle.app.boyshairstyle.photo.editor.common.AppState;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Shows the cropped picture; Save writes it as a new JPEG into the My Creation folder.
 */
public class PhotoEditActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture);
        ImageView pictureView = findViewById(R.id.iv_picture);
        pictureView.setImageURI(getIntent().getData());
        TextView actionView = findViewById(R.id.tv_action);
        actionView.setText("Save");
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePhoto();
            }
        });
    }

    private void savePhoto() {
        try (InputStream in = getContentResolver().openInputStream(getIntent().getData())) {
            // createTempFile picks a new name each time, so two taps give two files rather than
            // one overwritten file.
            File file = File.createTempFile("photo_", ".jpg", AppState.getCreationDir(this));
            // createTempFile has already created the file empty, so without REPLACE_EXISTING the
            // copy would fail because the target exists.
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            Toast.makeText(this, "Saved to My Creation", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            // Any failure, such as an unreadable Uri, ends in this toast with the exception's
            // message instead of a crash.
            Toast.makeText(this, "Not saved: " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
}
