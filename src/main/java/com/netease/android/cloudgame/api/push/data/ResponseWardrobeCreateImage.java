/*
 * Reads the wardrobe image push from data into public fields: the request's type, origin words and
 * origin image, plus the resulting image.
 */
package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.plugin.export.data.Response;

import org.json.JSONObject;

/** An image the user asked the wardrobe to create is ready (empty resultImage: it failed). */
public class ResponseWardrobeCreateImage extends Response {

    public int type;
    public String originWords;
    public String resultImage;
    public String originImg;

    @Override
    public ResponseWardrobeCreateImage fromJson(JSONObject json) {
        super.fromJson(json);
        JSONObject data = json.optJSONObject("data");
        if (data == null) return this;
        type = data.optInt("type");
        originWords = data.optString("origin_words");
        // A missing result_image also gives an empty string, the value that marks failure, so an
        // absent result and a failed one look alike.
        resultImage = data.optString("result_image");
        originImg = data.optString("origin_img");
        return this;
    }
}
