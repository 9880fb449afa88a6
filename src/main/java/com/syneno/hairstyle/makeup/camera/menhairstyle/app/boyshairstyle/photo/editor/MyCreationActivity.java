/*
 * Lists every file of the My Creation folder from AppState.getCreationDir as a 3-column picture
 * grid, newest first. onCreate reads and sorts the files once into creations. The anonymous
 * adapter reads that array for both the item count and each cell, so a file saved later shows up
 * only when the activity is created again.
 */
package com.syneno.hairstyle.makeup.camera.menhairstyle.app.boyshairstyle.photo.editor;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import com.syneno.hairstyle.makeup.camera.menhairstyle.app.boyshairstyle.photo.editor.common.AppState;

import java.io.File;
import java.util.Arrays;

/**
 * Lists the pictures of the My Creation folder, newest first, in a 3-column grid.
 */
public class MyCreationActivity extends AppCompatActivity {

    /**
     * Holds the sorted listing, and grid position n shows creations[n].
     */
    public File[] creations;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);
        creations = AppState.getCreationDir(this).listFiles();
        // Comparing b to a sorts by modification time in descending order, so files changed at 100
        // and 200 ms come out as 200 and then 100.
        Arrays.sort(creations, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        RecyclerView creationsView = findViewById(R.id.recyclerview_creations);
        creationsView.setLayoutManager(new GridLayoutManager(this, 3));
        creationsView.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                ImageView imageView = new ImageView(parent.getContext());
                // Each cell fills its column's width and is 320 pixels tall, which gives Picasso's
                // fit() a fixed size to scale to.
                imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 320));
                return new RecyclerView.ViewHolder(imageView) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // fit() resizes the picture to the cell's measured size and centerCrop() cuts off
                // what overflows, so pictures of any shape fill the cell without distortion.
                Picasso.with(MyCreationActivity.this).load(creations[position]).fit().centerCrop().into((ImageView) holder.itemView);
            }

            @Override
            public int getItemCount() {
                return creations.length;
            }
        });
    }
}
