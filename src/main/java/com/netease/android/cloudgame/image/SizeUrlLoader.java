package com.netease.android.cloudgame.image;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader;
import com.netease.android.cloudgame.network.ImageUploadOptions;

import java.io.InputStream;

/**
 * Loads http(s) image urls at the size of their target: the file storage is asked for the image
 * scaled to that box (ImageUploadOptions' "fop=imageView" form), so less is downloaded. Urls that
 * already carry such an operation, and loads at the original size, keep their url.
 */
public class SizeUrlLoader extends BaseGlideUrlLoader<String> {

    public SizeUrlLoader(ModelLoader<GlideUrl, InputStream> concreteLoader) {
        super(concreteLoader);
    }

    @Override
    protected String getUrl(String model, int width, int height, Options options) {
        return new ImageUploadOptions().resize(width, height, false).applyTo(model);
    }

    @Override
    public boolean handles(String model) {
        return (model.startsWith("http://") || model.startsWith("https://")) && !model.contains("fop=");
    }

    public static class SizeUrlLoaderFactory implements ModelLoaderFactory<String, InputStream> {
        @Override
        public ModelLoader<String, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new SizeUrlLoader(multiFactory.build(GlideUrl.class, InputStream.class));
        }

        @Override
        public void teardown() {
        }
    }
}
