// Stand-in for the IM SDK (com.netease.nimlib), written from the app's calls.
package com.netease.nimlib.sdk.msg.attachment;

import android.graphics.BitmapFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/** An image file; its size is read from the file when the message is built. */
public class ImageAttachment extends FileAttachment {
    private final int width;
    private final int height;

    public ImageAttachment(File file, String displayName) {
        super(file, displayName);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        width = Math.max(options.outWidth, 0);
        height = Math.max(options.outHeight, 0);
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** The image itself serves as its thumbnail. */
    public String getThumbUrl() {
        return getUrl();
    }

    @Override
    protected JSONObject json() throws JSONException {
        return super.json().put("w", width).put("h", height);
    }
}
