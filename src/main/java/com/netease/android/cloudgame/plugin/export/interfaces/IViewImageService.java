/*
 * Declares the image service for previewing one image, browsing several in a viewer, and picking
 * images from a gallery filtered by MIME type. It also circle-crops a picked image and reads the
 * chosen image URI back from a result Intent. ImageMimeType maps each format to its MIME string,
 * and ImageMimeTypeSets builds the fixed format sets used as defaults. ViewImageServiceDefaults
 * fills omitted arguments before calling the instance.
 */
package com.netease.android.cloudgame.plugin.export.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.res2.PluginBase.BaseApi;

import com.netease.android.cloudgame.plugin.export.data.ImageInfo;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

import kotlin.collections.SetsKt;

public interface IViewImageService extends BaseApi {
    /**
     * Shared handle to the singleton format sets; startImageGalleryWithDefaults reads the common
     * formats through it.
     */
    ImageMimeTypeSets mimeTypes = ImageMimeTypeSets.INSTANCE;

    /**
     * 支持的图片格式
     */
    enum ImageMimeType {
        /**
         * 全部图片格式
         */
        ALL("image/%"),

        /**
         * JPEG and JPG map to distinct strings, image/jpeg and image/jpg, so both appear in the
         * format sets.
         */
        JPEG("image/jpeg"),
        JPG("image/jpg"),
        PNG("image/png"),
        GIF("image/gif");

        /**
         * MIME 类型
         */
        private final String mime;

        /**
         * 构造
         *
         * @param mime MIME 类型
         */
        ImageMimeType(String mime) {
            this.mime = mime;
        }

        /**
         * 获取 MIME 类型
         *
         * @return MIME 类型
         */
        public final String getMime() {
            return this.mime;
        }
    }

    /**
     * 图片格式集合，用于定义默认值
     */
    public final static class ImageMimeTypeSets {

        static final ImageMimeTypeSets INSTANCE = new ImageMimeTypeSets();

        private final static Set<IViewImageService.ImageMimeType> commonMimeTypes;
        private final static Set<IViewImageService.ImageMimeType> allMimeTypes;

        private ImageMimeTypeSets() {

        }

        public final Set<ImageMimeType> getCommonMimeTypes() {
            return commonMimeTypes;
        }

        public final Set<ImageMimeType> getAllMimeTypes() {
            return allMimeTypes;
        }

        static {
            SetsKt.setOf(ImageMimeType.ALL);
            // commonMimeTypes holds JPEG, JPG and PNG. allMimeTypes is built from it in a
            // LinkedHashSet, so iteration order stays JPEG, JPG, PNG, then GIF. ALL is in neither
            // set.
            commonMimeTypes = SetsKt.setOf(new ImageMimeType[]{ImageMimeType.JPEG, ImageMimeType.JPG, ImageMimeType.PNG});
            Set<ImageMimeType> allTypes = new LinkedHashSet<>();
            allTypes.addAll(commonMimeTypes);
            allTypes.add(ImageMimeType.GIF);
            allMimeTypes = allTypes;
        }
    }

    /**
     * 预览图片
     *
     * @param context       可启动 Activity 的 context
     * @param imageInfo     图片信息
     */
    void previewImage(Context context, ImageInfo imageInfo);

    /**
     * 查看大图
     *
     * @param activity      可启动 Activity 的 context
     * @param images        多图
     * @param startPosition 起始图片位置，默认为0
     * @param showThumb     是否显示缩略图，默认为 false
     */
    void startImageViewer(Activity activity,
                          ArrayList<ImageInfo> images,
                          int startPosition,
                          boolean showThumb);

    /**
     * 图片选择
     *
     * @param activity          可启动 Activity 的 context
     * @param requestCode       requestCode
     * @param allowImageFormats 支持的图片格式
     */
    void startImageGallery(Activity activity,
                           Intent intent,
                           int requestCode,
                           Set<? extends IViewImageService.ImageMimeType> allowImageFormats);

    /**
     * Crops input to a circle of the given diameter under requestCode; the defaults helper below
     * supplies 512 and 0 when these are omitted.
     */
    void startImageCircleCrop(Activity activity,
                              Uri input,
                              int requestCode,
                              int diameter);

    /**
     * 获取图片的 uri
     *
     * @param data 启动图片选择后，返回的 Intent
     * @return uri
     */
    Uri getImageUriFromIntent(Intent data);

    /**
     * In every helper here that takes handler$default, a non-null value throws
     * UnsupportedOperationException before the service method runs.
     */
    public final static class ViewImageServiceDefaults {

        /**
         * initService and releaseService forward the instance to BaseApi.CallbackHelper's
         * onRegister and onUnregister.
         */
        public static void initService(IViewImageService $this) {
            BaseApi.CallbackHelper.onRegister($this);
        }

        public static void releaseService(IViewImageService $this) {
            BaseApi.CallbackHelper.onUnregister($this);
        }

        /**
         * Bit 4 defaults requestCode to 512 and bit 8 defaults diameter to 0, so mask 12 leads to
         * startImageCircleCrop(activity, input, 512, 0).
         */
        public static void startImageCircleCropWithDefaults(IViewImageService $this, Activity activity, Uri input, int requestCode, int diameter, int mask$default, Object handler$default) {
            if (handler$default != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: startImageCircleCrop");
            }
            $this.startImageCircleCrop(activity, input, (mask$default & 4) != 0 ? 512 : requestCode, (mask$default & 8) != 0 ? 0 : diameter);
        }

        /**
         * Bit 4 defaults requestCode to 0 and bit 8 replaces allowImageFormats with the common
         * set. An omitted format set therefore allows JPEG, JPG and PNG but not GIF.
         */
        public static void startImageGalleryWithDefaults(IViewImageService $this, Activity activity, Intent intent, int requestCode, Set allowImageFormats, int mask$default, Object handler$default) {
            if (handler$default != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: startImageGallery");
            }
            $this.startImageGallery(activity, intent, (mask$default & 4) != 0 ? 0 : requestCode, (mask$default & 8) != 0 ? IViewImageService.mimeTypes.getCommonMimeTypes() : allowImageFormats);
        }

        /**
         * Bit 4 defaults startPosition to 0 and bit 8 defaults showThumb to false, matching
         * startImageViewer's documented defaults; activity and images are always passed through.
         */
        public static void startImageViewerWithDefaults(IViewImageService $this, Activity activity, ArrayList images, int startPosition, boolean showThumb, int mask$default, Object handler$default) {
            if (handler$default != null) {
                throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: startImageViewer");
            }
            $this.startImageViewer(activity, images, (mask$default & 4) != 0 ? 0 : startPosition, (mask$default & 8) != 0 ? false : showThumb);
        }
    }
}
