/*
 * Holds the name, icon URL and link read from one JSON object of the more-apps answer, and none of
 * them changes after construction.
 */
package com.syneno.hairstyle.makeup.camera.menhairstyle.app.boyshairstyle.photo.editor.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One app of the more-apps list, read from its JSON item.
 */
public class AdItem {

    private final String name;
    private final String iconUrl;
    private final String link;

    /**
     * getString throws JSONException when a key is missing, so an incomplete item is rejected as a
     * whole.
     */
    public AdItem(JSONObject item) throws JSONException {
        name = item.getString("name");
        iconUrl = item.getString("icon_url");
        link = item.getString("link");
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getLink() {
        return link;
    }
}
