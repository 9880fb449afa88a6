/*
 * Shows the given ads layout or sets it to GONE, so that a hidden layout also gives up its space.
 */
package com.syneno.hairstyle.makeup.camera.menhairstyle.app.boyshairstyle.photo.editor.ads;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

public class AdsViewUtil {

    public static void showAdsView(Activity activity, LinearLayout adsLayout, boolean show) {
        adsLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
