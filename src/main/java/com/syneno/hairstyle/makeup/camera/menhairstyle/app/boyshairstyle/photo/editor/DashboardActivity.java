/*
 * Home screen that lets the user pick a photo from documents, gallery or camera, crops it, and
 * opens the crop in PhotoEditActivity. It also fills a grid of other apps fetched from a server. A
 * tap on gallery, camera or my creations stores the wanted action in AppState.pendingAction as 1,
 * 2 or 3. The action then runs at once, or after storage permission is granted, when
 * onRequestPermissionsResult reads pendingAction to resume it. Picker results reach
 * onActivityResult and go on to startCrop, and the cropper's own result comes back to
 * onActivityResult under REQUEST_CROP.
 */
package com.syneno.hairstyle.makeup.camera.menhairstyle.app.boyshairstyle.photo.editor;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.NonNull;
import com.syneno.hairstyle.makeup.camera.menhairstyle.app.boyshairstyle.photo.editor.common.AppState;
import com.syneno.hairstyle.makeup.camera.menhairstyle.app.boyshairstyle.photo.editor.crop.ImageCropper;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.AsyncHttpClient;
import cz.msebera.android.httpclient.Header;
import com.squareup.picasso.Picasso;
import androidx.core.content.ContextCompat;
import com.syneno.hairstyle.makeup.camera.menhairstyle.app.boyshairstyle.photo.editor.model.AdItem;
import com.syneno.hairstyle.makeup.camera.menhairstyle.app.boyshairstyle.photo.editor.picker.ImagePicker;
import com.syneno.hairstyle.makeup.camera.menhairstyle.app.boyshairstyle.photo.editor.picker.PickerCallback;
import com.syneno.hairstyle.makeup.camera.menhairstyle.app.boyshairstyle.photo.editor.ads.AdsViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DashboardActivity extends BaseActivity {

    /**
     * Container handed to AdsViewUtil.showAdsView whenever the app grid cannot be shown.
     */
    public LinearLayout adsLayout;
    /**
     * Card around the app grid; it is hidden until loadAds gets at least one item.
     */
    public CardView adsCard;
    /**
     * Shared by loadAds, which replaces the list on each successful reply, and AppAdapter, which
     * reads it for every count, bind and click.
     */
    public ArrayList<AdItem> adItems = new ArrayList<>();

    /**
     * Sets JPEG as the crop output format. startCrop calls this last, so it wraps the cropper
     * already configured by applyCropSize.
     */
    private ImageCropper applyJpegOptions(@NonNull ImageCropper imageCropper) {
        ImageCropper.CropOptions options = new ImageCropper.CropOptions();
        options.setOutputFormat(Bitmap.CompressFormat.JPEG);
        return imageCropper.withOptions(options);
    }

    /**
     * Passes 0 by 0 to setAspectRatio and caps the output with setMaxSize at 1440 by 1440. The
     * caller chains on the returned cropper.
     */
    private ImageCropper applyCropSize(@NonNull ImageCropper imageCropper) {
        return imageCropper
                .setAspectRatio(0.0F, 0.0F)
                .setMaxSize(1440, 1440);
    }

    /**
     * Reached from onActivityResult when resultCode is RESULT_ERROR; it shows the cropper's error
     * message as a short toast.
     */
    private void handleCropError(@NonNull Intent result) {

        final Throwable cropError = ImageCropper.getError(result);
        Toast.makeText(this, cropError.getMessage(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the editor with the cropped image's Uri as intent data. A null output Uri means no
     * editor is started.
     */
    private void handleCropResult(@NonNull Intent result) {

        final Uri resultUri = ImageCropper.getOutput(result);
        if (resultUri != null) {
            Intent intent = new Intent(DashboardActivity.this, PhotoEditActivity.class);
            intent.setData(resultUri);
            startActivity(intent);
        }
    }

    /**
     * Posts this app's package name to the endpoint named by the moreapps.url system property, or
     * to its default, and builds the grid from the JSON reply. Any outcome other than status 1
     * with a non-empty list hides the card and shows the fallback ads view.
     */
    public void loadAds() {
        AsyncHttpClient httpClient = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        params.put("pkg_name", getPackageName());
        httpClient.post(System.getProperty("moreapps.url", "https://moreapps.example/api/getMoreApps"), params,
                new JsonHttpResponseHandler() {

                    @Override
                    public void onStart() {

                        super.onStart();
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {

                        super.onFailure(statusCode, headers, throwable, errorResponse);
                        adsCard.setVisibility(View.GONE);
                        AdsViewUtil.showAdsView(DashboardActivity.this, adsLayout, false);

                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {

                        super.onSuccess(statusCode, headers, response);
                        try {
                            // The list is reset before parsing so that items from an earlier reply
                            // are never shown again.
                            adItems = new ArrayList<>();
                            if (response.getInt("status") == 1) {

                                // ads_data is read as a string and parsed a second time as a JSON
                                // array. A parse failure lands in the catch below, which hides the
                                // card.
                                JSONArray jsonArray = new JSONArray(response.getString("ads_data"));

                                for (int i = 0; i < jsonArray.length(); i++) {
                                    AdItem adItem = new AdItem(jsonArray.getJSONObject(i));
                                    adItems.add(adItem);
                                }

                                // The adapter is created only after adItems is filled, so
                                // getItemCount sees the whole list. The grid uses three columns.
                                RecyclerView appsView = findViewById(R.id.recyclerview_main_list);
                                appsView.setHasFixedSize(true);
                                appsView.setLayoutManager(new GridLayoutManager(DashboardActivity.this, 3));
                                AppAdapter appAdapter = new AppAdapter(DashboardActivity.this);
                                appsView.setAdapter(appAdapter);
                                // A status of 1 with an empty list is handled the same way as a
                                // failure.
                                if (adItems.size() > 0) {
                                    adsCard.setVisibility(View.VISIBLE);
                                } else {
                                    adsCard.setVisibility(View.GONE);
                                    AdsViewUtil.showAdsView(DashboardActivity.this, adsLayout, false);
                                }

                            } else {
                                adsCard.setVisibility(View.GONE);
                                AdsViewUtil.showAdsView(DashboardActivity.this, adsLayout, false);
                            }
                        } catch (Exception e) {
                            adsCard.setVisibility(View.GONE);
                            AdsViewUtil.showAdsView(DashboardActivity.this, adsLayout, false);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                });
    }

    /**
     * Only the first picked file is cropped. The output goes to a fixed file name in the cache
     * directory, so each crop replaces the previous one. start launches the cropper, whose result
     * returns to onActivityResult with REQUEST_CROP.
     */
    public void startCrop(List<File> images) {

        final ImageCropper imageCropper = ImageCropper.of(Uri.fromFile(images.get(0)), Uri.fromFile(new File(getCacheDir(), AppState.CROPPED_FILE_NAME)));
        applyJpegOptions(applyCropSize(imageCropper))
                .start(DashboardActivity.this);
    }

    /**
     * Adapter for the app grid. It reads the outer activity's adItems directly and keeps no list
     * of its own.
     */
    public class AppAdapter extends RecyclerView.Adapter<AppAdapter.AppViewHolder> {
        public Context context;
        public String TAG = "MyRecyclerViewAdapter";

        public AppAdapter(Context context) {
            this.context = context;
        }

        public class AppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView appNameView;
            public ImageView appIconView;

            public AppViewHolder(View itemView) {
                super(itemView);
                appNameView = itemView.findViewById(R.id.tv_appname);
                appNameView.setSelected(true);
                appIconView = itemView.findViewById(R.id.iv_app);
                itemView.setOnClickListener(this);

            }

            @Override
            public void onClick(View v) {
                // The adapter position indexes adItems, and that item's link is opened with a view
                // intent.
                int position = getAdapterPosition();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(adItems.get(position).getLink()));
                startActivity(intent);
            }
        }

        @Override
        public AppAdapter.AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.custom_data_view, parent, false);
            return new AppAdapter.AppViewHolder(layoutView);
        }

        @Override
        public void onBindViewHolder(AppAdapter.AppViewHolder holder, int position) {
            holder.appNameView.setText(adItems.get(position).getName());
            // Picasso loads the icon from its URL into the recycled image view.
            Picasso.with(context).load(adItems.get(position).getIconUrl()).into(holder.appIconView);
        }

        @Override
        public int getItemCount() {
            return adItems.size();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Crop results are handled only on RESULT_OK; the picker reports its own cancels. The error
        // check below runs on its own and does not look at requestCode.
        if (resultCode == RESULT_OK || requestCode != ImageCropper.REQUEST_CROP) {

            // Inside this gate, REQUEST_CROP means a successful crop. Every other request code is
            // handed to ImagePicker along with its resultCode.
            if (requestCode == ImageCropper.REQUEST_CROP) {

                handleCropResult(data);
            } else {

                ImagePicker.handleActivityResult(requestCode, resultCode, data, DashboardActivity.this, new PickerCallback() {
                    @Override
                    public void onImagesPicked(List<File> images, ImagePicker.PickerSource source, int type) {
                        startCrop(images);
                    }

                    @Override
                    public void onCanceled(ImagePicker.PickerSource source, int type) {
                        // For a canceled camera capture, the camera file reported by ImagePicker
                        // is deleted if there is one. Cancels from other sources need no action
                        // here.
                        if (source == ImagePicker.PickerSource.CAMERA) {
                            File cameraFile = ImagePicker.getCameraFile(DashboardActivity.this);
                            if (cameraFile != null) {
                                cameraFile.delete();
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e, ImagePicker.PickerSource source, int type) {
                        e.printStackTrace();
                    }
                });
            }
        }
        if (resultCode == ImageCropper.RESULT_ERROR) {
            handleCropError(data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dashboard);

        adsLayout = findViewById(R.id.lnr_ads);
        adsCard = findViewById(R.id.lv_card_view);

        // The card starts hidden and is shown only once loadAds succeeds with items.
        adsCard.setVisibility(View.GONE);
        loadAds();

        findViewById(R.id.ivgallery).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // pendingAction records which button was tapped: 1 for gallery, 2 for camera,
                    // 3 for my creations. onRequestPermissionsResult uses it to resume the action
                    // if permission has to be asked first.
                    AppState.pendingAction = 1;

                    if (ContextCompat.checkSelfPermission(DashboardActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissionWithRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.permission_write_storage_rationale), REQUEST_STORAGE_PERMISSION);
                    } else {

                        // The document picker is used when it is available; otherwise the gallery
                        // picker opens.
                        if(ImagePicker.isDocumentPickerAvailable(DashboardActivity.this)) {

                            ImagePicker.openDocumentPicker(DashboardActivity.this, 0);
                        } else {
                            ImagePicker.openGalleryPicker(DashboardActivity.this, 0);
                        }

                    }

                } catch (Exception e) {
                    e.getMessage();
                }
            }
        });

        findViewById(R.id.ivcamera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    AppState.pendingAction = 2;

                    if (ContextCompat.checkSelfPermission(DashboardActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissionWithRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.permission_write_storage_rationale), REQUEST_STORAGE_PERMISSION);
                    } else {
                        ImagePicker.openCamera(DashboardActivity.this, 0);
                    }

                } catch (Exception e) {
                    e.getMessage();
                }

            }
        });

        findViewById(R.id.img_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // First tries the store app through the market scheme. If no activity handles
                // that, it falls back to the web listing in the catch below.
                Uri uri = Uri.parse("market://details?id=" + DashboardActivity.this.getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // These flags open the store page as a separate document and keep it out of this
                // activity's history.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + DashboardActivity.this.getPackageName())));
                }
            }
        });
        findViewById(R.id.tvprivacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Any failure to open the policy page is ignored.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://privacy.example/policy")));
                } catch (Exception ignored) {

                }
            }
        });

        findViewById(R.id.ivmycreation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    AppState.pendingAction = 3;

                    if (ContextCompat.checkSelfPermission(DashboardActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        requestPermissionWithRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, getString(R.string.permission_write_storage_rationale), REQUEST_STORAGE_PERMISSION);
                    } else {
                        startActivity(new Intent().setClass(DashboardActivity.this, MyCreationActivity.class));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        findViewById(R.id.img_shareapp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    // The shared text contains the app name and a web store link built from the
                    // package name.
                    intent.putExtra(Intent.EXTRA_TEXT, "Download this " + DashboardActivity.this.getString(R.string.app_name)
                            + " to create beautiful photo for you. App Link \n\nhttp://play.google.com/store/apps/details?id=" + DashboardActivity.this.getPackageName() + "\nDownload Now");
                    Intent chooserIntent = Intent.createChooser(intent, "Share");
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    DashboardActivity.this.startActivity(chooserIntent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Lets ImagePicker clean up for this activity before the activity itself is destroyed.
        ImagePicker.cleanUp(DashboardActivity.this);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Only REQUEST_STORAGE_PERMISSION is handled here; every other code goes to the
        // superclass.
        switch (requestCode) {
            case REQUEST_STORAGE_PERMISSION:

                // An empty grantResults array or a denial does nothing, so the tapped action is
                // dropped.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Repeats the branch the tapped button would have taken had permission already
                    // been granted. Any other pendingAction value does nothing.
                    switch (AppState.pendingAction) {
                        case 1:
                            if(ImagePicker.isDocumentPickerAvailable(DashboardActivity.this)) {

                                ImagePicker.openDocumentPicker(DashboardActivity.this, 0);
                            } else {
                                ImagePicker.openGalleryPicker(DashboardActivity.this, 0);
                            }
                            break;
                        case 2:

                            ImagePicker.openCamera(DashboardActivity.this, 0);
                            break;
                        case 3:

                            startActivity(new Intent().setClass(DashboardActivity.this, MyCreationActivity.class));
                            break;
                    }

                }
                break;
            default:

                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}
