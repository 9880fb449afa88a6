/*
 * Shared base for screens that ask for runtime permissions. requestPermissionWithRationale decides
 * whether to explain first, showRationaleDialog builds and shows that explanation, and onStop
 * closes it. The dialog is kept in rationaleDialog so onStop can reach it. Subclasses match the
 * request codes declared here in their own onRequestPermissionsResult.
 */
package com.syneno.hairstyle.makeup.camera.menhairstyle.app.boyshairstyle.photo.editor;

import android.content.DialogInterface;

import androidx.appcompat.app.AppCompatActivity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.appcompat.app.AlertDialog;

public class BaseActivity extends AppCompatActivity {

    /**
     * Request codes are passed to requestPermissions and matched again in a subclass's
     * onRequestPermissionsResult, so the two values need to stay distinct.
     */
    public static final int REQUEST_CAMERA_PERMISSION = 101;
    public static final int REQUEST_STORAGE_PERMISSION = 102;
    /**
     * Holds the dialog shown most recently. Each showRationaleDialog call overwrites it, so only
     * the latest dialog is dismissed in onStop.
     */
    public AlertDialog rationaleDialog;

    public void requestPermissionWithRationale(final String permissionName, String rationaleMessage, final int requestCode) {

        // This is true when the user has denied the permission before without choosing never ask
        // again. In that case the message comes first and the system prompt follows only after OK
        // is pressed. Cancel has a null listener, so it just closes the dialog and nothing is
        // requested.
        if (ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.this, permissionName)) {

            showRationaleDialog(getString(R.string.permission_title_rationale), rationaleMessage, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    ActivityCompat.requestPermissions(BaseActivity.this, new String[]{permissionName}, requestCode);
                }
            }, getString(R.string.label_ok), null, getString(R.string.label_cancel));
        } else {

            ActivityCompat.requestPermissions(BaseActivity.this, new String[]{permissionName}, requestCode);
        }
    }

    public void showRationaleDialog(@Nullable String title,
                                    @Nullable String message,
                                    @Nullable DialogInterface.OnClickListener positiveButtonListener,
                                    @NonNull String positiveButtonText,
                                    @Nullable DialogInterface.OnClickListener negativeButtonListener,
                                    @NonNull String negativeButtonText) {

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveButtonText, positiveButtonListener);
        builder.setNegativeButton(negativeButtonText, negativeButtonListener);

        // show() both creates and displays the dialog; the reference is kept so onStop can dismiss
        // it.
        rationaleDialog = builder.show();
    }

    @Override
    public void onStop() {

        super.onStop();
        // The dialog is dismissed when the activity stops so it does not stay attached to a window
        // that is going away. The isShowing check skips a dialog that is already closed.
        if (rationaleDialog != null && rationaleDialog.isShowing()) {
            rationaleDialog.dismiss();
        }
    }
}
