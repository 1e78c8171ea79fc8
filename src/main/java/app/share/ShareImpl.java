/*
 * Implements sharing on top of ShareStruct. prepare stores a ShareRequest and builds the visible
 * channel list, registering the WeChat or QQ SDK the first time one of its channels appears. share
 * then sends a channel key to the matching handler. WeChatHandler and QqHandler build platform
 * messages, usually after an asynchronous thumbnail or image load, and hold one pending
 * ShareListener that is answered when the platform reports back through onWeChatResult or
 * onActivityResult. ShareActions covers local channels: the poster dialog, clipboard copy, and a
 * permission flow that saves the poster to the gallery. Every path reads the request field, so
 * prepare must run before share.
 */
package app.share;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.netease.android.cloudgame.api.share.interfaces.ShareStruct;
import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.commonui.dialog.DialogHelper;
import com.netease.android.cloudgame.utils.ConfirmResult;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import logging.Logger;

import app.contract.GameRegistry;
import app.contract.RoomController;
import app.res2.ServiceLocator;
import app.threadpool.ThreadPool;
import app.toast.ToastUtils;
import share.ShareListener;
import share.ShareResult;
import share.ShareService;

/**
 * Holds one prepared request at a time; calling prepare again replaces request and channels, and
 * asynchronous steps that read request when they resume, such as the QQ poster save, see the newer
 * request.
 */
public final class ShareImpl extends ShareStruct {
    private static final String TAG = "ShareImpl";

    /**
     * The handlers live as long as this object, so SDK registration and any pending callback
     * survive later prepare calls.
     */
    private final WeChatHandler wechat = new WeChatHandler();
    private final QqHandler qq = new QqHandler();
    private final ShareActions shareActions = new ShareActions();
    /**
     * Set only by prepare; every share path dereferences it, so it is null until prepare runs.
     */
    private ShareStruct.ShareRequest request;
    /**
     * Rebuilt by prepare and returned as is by getChannels, so callers hold the live list.
     */
    private List<ShareStruct.ShareChannel> channels;

    /**
     * Owns the WeChat API instance and the single share in progress: callback and channelName
     * describe the latest share and are read by onResp when WeChat answers.
     */
    private class WeChatHandler {
        private IWXAPI api;
        private boolean registered = false;
        private ShareListener callback;
        private String channelName;
        /**
         * Only the newest thumbnail job is kept; starting another one cancels it, so a stale
         * thumbnail never triggers a send.
         */
        private AsyncTask<Object, Boolean, byte[]> task;

        /**
         * Scales the bitmap to a 120x120 PNG on the thread pool, stretching it regardless of
         * aspect ratio, and passes the bytes to callback in onPostExecute; a missing or non-Bitmap
         * argument yields null.
         */
        @SuppressLint("StaticFieldLeak")
        private void compressThumb(final Bitmap bitmap, final ShareStruct.ThumbCallback callback) {
            if (task != null) {
                task.cancel(true);
            }
            task = new AsyncTask<Object, Boolean, byte[]>() {
                @Override
                protected byte[] doInBackground(Object... objects) {
                    if (objects == null || objects.length < 1 || !(objects[0] instanceof Bitmap)) {
                        return null;
                    }
                    Bitmap thumb = (Bitmap) objects[0];
                    Bitmap bmp = Bitmap.createScaledBitmap(thumb, 120, 120, true);
                    final ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    bmp.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    bmp.recycle();
                    byte[] result = outputStream.toByteArray();
                    try {
                        outputStream.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(byte[] result) {
                    super.onPostExecute(result);
                    // A job replaced by a newer call does not reach its callback, so only the
                    // latest share sends.
                    if (isCancelled()) {
                        return;
                    }
                    callback.onThumb(result);
                }
            };
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bitmap);
        }

        /**
         * Downloads the image at url and compresses it to at most 32 KB of JPEG. An empty url or
         * any exception during download, decode or compression falls back to the bundled default
         * thumbnail at quality 100, which is not size limited. If compressToLimit gives up it
         * returns null straight away, without the fallback.
         */
        @SuppressLint("StaticFieldLeak")
        private void compressUrlThumb(final String url, final ShareStruct.ThumbCallback callback) {
            if (task != null) {
                task.cancel(true);
            }
            task = new AsyncTask<Object, Boolean, byte[]>() {
                @Override
                protected byte[] doInBackground(Object... objects) {
                    if (objects != null && objects.length >= 1 && objects[0] instanceof String
                            && !TextUtils.isEmpty((String) objects[0])) {
                        InputStream inputStream = null;
                        BufferedInputStream bufferedInputStream = null;
                        Bitmap bitmap = null;
                        try {
                            URL u = new URL((String) objects[0]);
                            URLConnection conn = u.openConnection();
                            conn.connect();
                            inputStream = conn.getInputStream();
                            // The stream is buffered in 8 KB chunks; a decode that returns null
                            // makes compressJpeg throw, which the empty catch turns into the
                            // fallback below.
                            bufferedInputStream = new BufferedInputStream(inputStream, 1024 * 8);
                            bitmap = BitmapFactory.decodeStream(bufferedInputStream);
                            byte[] result = compressToLimit(bitmap);
                            return result;
                        } catch (Exception e) {
                        } finally {
                            if (bufferedInputStream != null) {
                                try {
                                    bufferedInputStream.close();
                                } catch (IOException ignore) {
                                }
                            }
                            if (inputStream != null) {
                                try {
                                    inputStream.close();
                                } catch (IOException ignore) {
                                }
                            }
                            // The decoded source is recycled only after compressToLimit has drawn
                            // it into its own bitmaps, so the returned bytes are unaffected.
                            if (bitmap != null) {
                                try {
                                    bitmap.recycle();
                                } catch (Exception ignore) {
                                }
                            }
                        }
                    }
                    Bitmap bmpDefault = null;
                    ByteArrayOutputStream arrayOutputStream = null;
                    // 从应用内部获取微信分享图
                    try {
                        bmpDefault = BitmapFactory.decodeResource(CGApp.INSTANCE.getApplication().getResources(), ShareIcons.share_default_thumb);
                        arrayOutputStream = new ByteArrayOutputStream();
                        bmpDefault.compress(Bitmap.CompressFormat.JPEG, 100, arrayOutputStream);
                        byte[] result = arrayOutputStream.toByteArray();
                        return result;
                    } catch (OutOfMemoryError | Exception e) {
                    } finally {
                        if (bmpDefault != null) {
                            try {
                                bmpDefault.recycle();
                            } catch (Exception ex) {
                            }
                        }
                        if (arrayOutputStream != null) {
                            try {
                                arrayOutputStream.close();
                            } catch (Exception ignore) {
                            }
                        }
                    }
                    return null;
                }

                // 压缩到 32KB
                private byte[] compressToLimit(Bitmap bitmap) {
                    // Quality falls by 10 from 100 down to 10, then by 1 down to 1, so at most 19
                    // encodings; reaching 0 returns null. Example: output over 32768 bytes at 100
                    // and 90 but under it at 80 returns the quality-80 bytes after three
                    // encodings.
                    int quality = 100;
                    byte[] ret = compressJpeg(bitmap, quality);
                    Logger.v(TAG, "bmpToByteArray", ret.length);
                    while (ret.length > 32 * 1024) {
                        if (quality > 10) {
                            quality -= 10;
                        } else {
                            quality--;
                        }
                        if (quality <= 0) {
                            return null;
                        }
                        ret = compressJpeg(bitmap, quality);
                        Logger.v(TAG, "bmpToByteArray", ret.length);
                    }
                    return ret;
                }

                // Crops rather than scales: the top-left square of side min(width, height) is
                // drawn into an RGB_565 bitmap, dropping alpha, and JPEG-encoded; a 300x200 source
                // becomes its top-left 200x200 region.
                public byte[] compressJpeg(Bitmap bitmap, int quality) {
                    Bitmap bmp = null;
                    ByteArrayOutputStream outputStream = null;
                    try {
                        int edge = Math.min(bitmap.getHeight(), bitmap.getWidth());
                        bmp = Bitmap.createBitmap(edge, edge, Bitmap.Config.RGB_565);
                        outputStream = new ByteArrayOutputStream();
                        Canvas canvas = new Canvas(bmp);
                        canvas.drawBitmap(bitmap, new Rect(0, 0, edge, edge), new Rect(0, 0, edge, edge), null);
                        bmp.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                        byte[] result = outputStream.toByteArray();
                        return result;
                    } finally {
                        if (bmp != null) {
                            bmp.recycle();
                        }
                        if (outputStream != null) {
                            try {
                                outputStream.close();
                            } catch (Exception ignore) {
                            }
                        }
                    }
                }

                @Override
                protected void onPostExecute(byte[] result) {
                    super.onPostExecute(result);
                    if (isCancelled()) {
                        return;
                    }
                    callback.onThumb(result);
                }
            };
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        }

        /**
         * Attaches the thumbnail only if it is strictly under 32 KB; a null or larger thumbnail
         * sends the message without one. Nothing is sent when api is null.
         */
        private void sendWithThumb(WXMediaMessage wxMediaMessage, SendMessageToWX.Req req, byte[] thumb) {
            Logger.i("share async");
            if (thumb != null) {
                if (thumb.length < 32 * 1024) {
                    wxMediaMessage.thumbData = thumb;
                }
            }
            Logger.i("share send");
            if (api != null) {
                api.sendReq(req);
            }
        }

        /**
         * Like sendWithThumb but with no logging and no size check, so any non-null thumbnail is
         * attached; used for video shares.
         */
        private void sendWithThumbQuiet(WXMediaMessage wxMediaMessage, SendMessageToWX.Req req, byte[] thumb) {
            if (thumb != null) {
                wxMediaMessage.thumbData = thumb;
            }
            if (api != null) {
                api.sendReq(req);
            }
        }

        /**
         * Responses are ignored if registration never produced an api. Any error code other than
         * ERR_OK is reported as "cancel", not only a user cancel. callback is cleared after one
         * report, so a repeated response only shows the toast.
         */
        void onResp(BaseResp resp) {
            if (api == null) return;

            Logger.d(TAG, "wechat result, errCode=" + resp.errCode + " errStr=" + resp.errStr);
            if (callback != null) {
                if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                    callback.onResult(new ShareResult("OK", channelName, ""));
                } else {
                    callback.onResult(new ShareResult("cancel", channelName, ""));
                }
                callback = null;
            }

            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                ToastUtils.showToastRes(ShareStrings.share_success);
            }
        }

        /**
         * registered is set before the attempt, so a failed creation is never retried; api stays
         * null and both share methods return false from then on.
         */
        public void register() {
            if (registered) {
                return;
            }

            registered = true;
            try {
                api = WXAPIFactory.createWXAPI(CGApp.INSTANCE.getApplication(), "YOUR_WECHAT_APP_ID", true);
                api.registerApp("YOUR_WECHAT_APP_ID");
            } catch (Exception ex) {
                api = null;
            }
        }

        public void clearCallback(ShareListener listener) {
            if (callback == listener) {
                callback = null;
            }
        }

        /**
         * The html, image and video checks are separate ifs, each building its own message; the
         * actual send happens after this method returns, once a thumbnail or bitmap arrives.
         */
        void shareToWeChat(int scene, String channel) {
            if (request.isHtml()) {
                WXWebpageObject webpage = new WXWebpageObject();
                if (request.url == null || TextUtils.isEmpty(request.url)) {
                    webpage.webpageUrl = "share.example";
                } else {
                    webpage.webpageUrl = request.url.replace("http://", "");
                }
                final WXMediaMessage wxMediaMessage = new WXMediaMessage(webpage);
                wxMediaMessage.title = request.title;
                wxMediaMessage.description = request.description;
                final SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = wxMediaMessage;
                req.scene = scene;
                Logger.i(TAG, "share", request.title, request.channel, req.scene, request.icon, request.url);

                // The thumbnail comes from the icon URL; channelName is set now, well before the
                // asynchronous send, so onResp can read it.
                compressUrlThumb(request.icon, thumb -> sendWithThumb(wxMediaMessage, req, thumb));
                this.channelName = channel;
            }
            if (request.isImage()) {
                // The poster is loaded through Glide on the application context; the full bitmap
                // becomes the image payload and compressThumb makes the 120x120 thumbnail from it.
                Glide.with(CGApp.INSTANCE.getApplication())
                        .asBitmap()
                        .load(request.getPosterUrl())
                        .into(new CustomTarget<Bitmap>() {
                            private void sendImage(WXMediaMessage wxMediaMessage, SendMessageToWX.Req req, byte[] thumb) {
                                Logger.i("share async");
                                if (thumb != null) {
                                    wxMediaMessage.thumbData = thumb;
                                }
                                Logger.i("share send");
                                if (api != null) {
                                    api.sendReq(req);
                                }
                            }

                            @Override
                            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                                WXMediaMessage wxMediaMessage = new WXMediaMessage();
                                WXImageObject imageObj = new WXImageObject(bitmap);
                                wxMediaMessage.mediaObject = imageObj;
                                final SendMessageToWX.Req req = new SendMessageToWX.Req();
                                req.transaction = "img" + System.currentTimeMillis();
                                req.message = wxMediaMessage;
                                req.scene = scene;
                                compressThumb(bitmap, thumb -> sendImage(wxMediaMessage, req, thumb));
                                // Poster shares report a prefixed channel such as
                                // "CGPosterWXSession"; the name is set only when Glide delivers,
                                // so a load that never delivers sends nothing and leaves the
                                // previous channelName.
                                WeChatHandler.this.channelName = "CGPoster" + channel;
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                            }
                        });
            }
            // The video URL is used as given; video shares also report under the "CGPoster"
            // prefix.
            if (request.isVideo()) {
                final WXMediaMessage msg = new WXMediaMessage();
                WXVideoObject video = new WXVideoObject();
                video.videoUrl = request.video;
                msg.mediaObject = video;
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = "video" + System.currentTimeMillis();
                msg.title = request.title;
                msg.description = request.description;
                req.message = msg;
                req.scene = scene;
                compressUrlThumb(request.icon, thumb -> sendWithThumbQuiet(msg, req, thumb));
                this.channelName = "CGPoster" + channel;
            }
        }

        /**
         * Returns true once a share has started, not when it succeeds. callback is stored after
         * shareToWeChat, which works because every send waits for an asynchronous thumbnail, so
         * onResp cannot come earlier; a previous pending callback is replaced without a result.
         */
        boolean shareToSession(ShareListener callback) {
            Logger.i("share shareWXSession");
            if (api == null) {
                return false;
            }
            if (!api.isWXAppInstalled()) {
                ToastUtils.showToastRes(ShareStrings.wechat_not_installed);
                return false;
            }

            shareToWeChat(SendMessageToWX.Req.WXSceneSession, "WXSession");
            this.callback = callback;
            return true;
        }

        /**
         * Same checks and flow as shareToSession, but for the timeline scene and reported as
         * "WXTimeline".
         */
        boolean shareToTimeline(ShareListener callback) {
            Logger.i("share shareWXTimeline");
            if (api == null) {
                return false;
            }
            if (!api.isWXAppInstalled()) {
                ToastUtils.showToastRes(ShareStrings.wechat_not_installed);
                return false;
            }

            shareToWeChat(SendMessageToWX.Req.WXSceneTimeline, "WXTimeline");
            this.callback = callback;
            return true;
        }
    }

    /**
     * Holds the QQ SDK instance and the listener for the share in progress; each new share
     * replaces callback and listener, and the first result clears them.
     */
    private class QqHandler {
        private Tencent tencent;
        private boolean registered = false;
        private ShareListener callback;
        private IUiListener listener = null;

        /**
         * Stores callback and creates a fresh IUiListener bound to channel. report clears both
         * fields, so one share produces one result, while onWarning only logs and leaves the share
         * pending.
         */
        private IUiListener createListener(final String channel, ShareListener callback) {
            this.callback = callback;
            listener = new IUiListener() {
                private void report(String code, String msg) {
                    Logger.d(TAG, "qq result=" + code + " message=" + msg);
                    if (QqHandler.this.callback != null) {
                        QqHandler.this.callback.onResult(new ShareResult(code, channel, msg));
                    }
                    QqHandler.this.callback = null;
                    QqHandler.this.listener = null;
                }

                @Override
                public void onComplete(Object response) {
                    report("OK", "");
                    ToastUtils.showToastRes(ShareStrings.share_success);
                }

                @Override
                public void onError(UiError e) {
                    // A null UiError is reported with an empty message.
                    report("error", e == null ? "" : e.errorMessage);
                }

                @Override
                public void onCancel() {
                    report("cancel", "");
                }

                @Override
                public void onWarning(int i) {
                    Logger.w(TAG, "qq-share", i);
                }
            };

            return listener;
        }

        /**
         * Forwards the activity result to the listener of the current share; once report has
         * cleared it, null is passed instead.
         */
        private void onActivityResult(int requestCode, int resultCode, Intent data) {
            Tencent.onActivityResultData(requestCode, resultCode, data, listener);
        }

        /**
         * As with WeChat, registration is tried once; if createInstance throws, tencent stays null
         * and every QQ share returns false.
         */
        public void register() {
            if (registered) {
                return;
            }

            registered = true;
            try {
                tencent = Tencent.createInstance("YOUR_QQ_APP_ID",
                        CGApp.INSTANCE.getApplication(),
                        CGApp.INSTANCE.getApplication().getPackageName() + ".enhance.fileprovider");
            } catch (Exception ex) {
            }
        }

        public void clearCallback(ShareListener listener) {
            if (callback == listener) {
                callback = null;
            }
        }

        /**
         * Both QQ channels require QQ to be installed and isSupportPushToQZone to pass, or a toast
         * is shown and false returned. extFlag goes into "cflag": 2 for session, 1 for zone.
         * Request types other than html and image, video included, return false.
         */
        private boolean shareToQq(Activity activity, int extFlag, final String channel, ShareListener callback) {
            if (tencent == null) {
                return false;
            }
            boolean isInstalled = tencent.isQQInstalled(CGApp.INSTANCE.getApplication());
            if (!isInstalled || !Tencent.isSupportPushToQZone(CGApp.INSTANCE.getApplication())) {
                ToastUtils.showToastRes(ShareStrings.qq_not_supported);
                return false;
            }

            Bundle params = new Bundle();
            params.putString("appName", CGApp.INSTANCE.getApplication().getString(ShareStrings.share_app_name));
            params.putInt("cflag", extFlag);

            if (request.isHtml()) {
                params.putInt("req_type", 1);
                params.putString("title", request.title);
                params.putString("summary", request.description);
                params.putString("targetUrl", request.url);
                // An empty icon falls back to a fixed logo URL.
                params.putString("imageUrl",
                        TextUtils.isEmpty(request.icon) ? "https://share.example/logo.png" : request.icon);
                try {
                    // True means the SDK call returned; if it throws, false is returned and no
                    // listener result follows.
                    tencent.shareToQQ(activity, params, createListener(channel, callback));
                    return true;
                } catch(Exception e) {
                    return false;
                }
            }

            // The image path returns true as soon as the Glide load is queued; the file save and
            // the SDK call happen later, and an exception from shareToQQ there is swallowed.
            if (request.isImage()) {
                Glide.with(CGApp.INSTANCE.getApplication())
                        .asBitmap()
                        .load(request.getPosterUrl())
                        .into(new CustomTarget<Bitmap>() {
                            @SuppressLint("SetWorldReadable")
                            @Override
                            public void onResourceReady(final Bitmap bitmap, Transition<? super Bitmap> transition) {
                                // The file name comes from the poster URL hash under the app's
                                // external files directory, for example hash -123 gives
                                // "enhance/share-123.jpg", so sharing the same poster again
                                // rewrites the same file.
                                final File dir = new File(CGApp.INSTANCE.getApplication().getExternalFilesDir(null),
                                        "enhance" + File.separator + "share" + request.getPosterUrl().hashCode() + ".jpg"
                                );
                                // The file is written on the IO pool; the second lambda then adds
                                // the local path to the captured params bundle and calls the SDK,
                                // reporting results under "CGPoster" plus the channel.
                                ThreadPool.instance.executeIo(() -> saveBitmapToFile(dir, bitmap), (r) -> {
                                    params.putInt("req_type", 5);
                                    params.putString("imageLocalUrl", dir.getAbsolutePath());
                                    Logger.i(TAG, "share SHARE_TO_QQ_IMAGE_LOCAL_URL", dir.getAbsolutePath());
                                    try {
                                        tencent.shareToQQ(activity, params, createListener("CGPoster" + channel, callback));
                                    } catch (Exception e) {
                                    }
                                });
                            }

                            private void saveBitmapToFile(File dir, Bitmap bitmap) {
                                // The parent directory is created and any earlier file deleted, so
                                // opening in append mode starts from an empty file.
                                dir.getParentFile().mkdirs();
                                if (dir.exists()) {
                                    dir.delete();
                                }
                                FileOutputStream outputStream = null;
                                try {
                                    outputStream = new FileOutputStream(dir, true);
                                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
                                    outputStream.close();
                                    // QQ reads the file from its own process
                                    dir.setExecutable(true, false);
                                    dir.setReadable(true, false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    if (outputStream != null) {
                                        try {
                                            outputStream.close();
                                        } catch (IOException ignore) {
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onLoadCleared(Drawable placeholder) {
                            }
                        });
                return true;
            }
            return false;
        }

        boolean shareToSession(Activity activity, ShareListener callback) {
            return shareToQq(activity, 2, "QQSession", callback);
        }

        boolean shareToZone(Activity activity, ShareListener callback) {
            return shareToQq(activity, 1, "QQZone", callback);
        }
    }

    /**
     * Local channels that need no platform SDK; each reads the enclosing request and answers the
     * listener right away instead of waiting for the work to finish.
     */
    public class ShareActions {
        /**
         * Runs after the permission flow. If roomController is not ready, the listener gets an
         * error for "CGSaveImage" and a toast is shown; otherwise the poster is saved either from
         * disk or from a Glide-loaded bitmap.
         */
        private void saveWithPermission(final ShareListener callback, final Activity activity, RoomController roomController) {
            if (!roomController.isReady()) {
                if (callback != null) {
                    callback.onResult(new ShareResult("error", "CGSaveImage", "no permission"));
                }
                ToastUtils.showToastRes(ShareStrings.storage_permission_denied);
                return;
            }
            String url = request.getPosterUrl();
            if (url.startsWith("/") && new File(url).exists()) {
                saveImageAsync(activity, null, url, url, callback);
            } else {
                Glide.with(CGApp.INSTANCE.getApplication())
                        .asBitmap()
                        .load(url)
                        .into(new SavePosterTarget(this, activity, url, callback));
            }
        }

        /**
         * Exactly one of bitmap and localPath is expected, and insertImageToGallery prefers
         * bitmap. The listener gets OK for "CGPosterCGSaveImage" as soon as the work is queued, so
         * the result does not reflect whether the insert succeeds; only the toast from
         * scanMediaFile shows that.
         */
        void saveImageAsync(Activity activity, Bitmap bitmap, String localPath, String url, ShareListener callback) {
            ThreadPool.instance.executeIo(() -> insertImageToGallery(url, bitmap, activity, localPath), null);
            if (callback != null) {
                callback.onResult(new ShareResult("OK", "CGPosterCGSaveImage", ""));
            }
        }

        /**
         * Opens the configured share dialog with a copy of the request switched to image mode,
         * then reports OK for "CGPoster"; false is returned in every case.
         */
        boolean sharePosterImage(Activity activity, ShareListener callback) {
            ServiceLocator.getService("share", ShareService.class).getShareConfig().showShareDialog(activity, request.copy().setImage());
            if (callback != null) {
                callback.onResult(new ShareResult("OK", "CGPoster", ""));
            }
            return false;
        }


        /**
         * Passes the storage permission, a lambda that shows the confirm dialog for a
         * ConfirmResult, and a lambda that continues into saveWithPermission with the
         * RoomController it receives; the outcome reaches the caller only through callback.
         */
        boolean requestSavePoster(Activity activity, ShareListener callback) {
            ServiceLocator.getService(GameRegistry.class)
                    .registerGame(Manifest.permission.WRITE_EXTERNAL_STORAGE, result -> showPermissionDialog(activity, result),
                            (roomController) -> saveWithPermission(callback, activity, roomController), activity);
            return false;
        }

        private static void onPermissionConfirm(ConfirmResult result, View view) {
           result.resolve(true);
        }

        private static void onPermissionCancel(ConfirmResult result, View view) {
            result.reject(null);
        }

        /**
         * The dialog cannot be cancelled, so it ends only through its buttons: confirm resolves
         * the result with true, cancel rejects it with null.
         */
        private static void showPermissionDialog(Activity activity, ConfirmResult result) {
            DialogHelper.INSTANCE.createConfirmDialog(activity,
                    ShareStrings.storage_permission_title,
                    ShareStrings.storage_permission_message,
                    v -> onPermissionConfirm(result, v),
                    v -> onPermissionCancel(result, v)
            ).cancelable(false)
                    .show();
        }

        /**
         * Builds the app name, then title, description and URL, skipping empty parts; title "T",
         * no description and URL "u" give "AppName\nT\nu". If the clipboard service is not a
         * ClipboardManager nothing is copied and callback is not called; false is returned either
         * way.
         */
        boolean copyToClipboard(ShareListener callback) {
            Logger.i("share shareCopy");
            Object clipboardObject = CGApp.INSTANCE.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboardObject instanceof ClipboardManager) {
                final StringBuilder sb = new StringBuilder(CGApp.INSTANCE.getApplication().getString(ShareStrings.share_app_name))
                        .append("\n");
                if (!TextUtils.isEmpty(request.title)) {
                    sb.append(request.title)
                            .append("\n");
                }
                if (!TextUtils.isEmpty(request.description)) {
                    sb.append(request.description)
                            .append("\n");
                }
                if (!TextUtils.isEmpty(request.url)) {
                    sb.append(request.url);
                }
                ((ClipboardManager) clipboardObject).setPrimaryClip(ClipData.newPlainText("", sb.toString()));

                // A request-supplied copyToast overrides the default success text.
                ToastUtils.showToastText(TextUtils.isEmpty(request.copyToast)
                        ? CGApp.INSTANCE.getApplication().getString(ShareStrings.copy_success_toast)
                        : request.copyToast);
                if (callback != null) {
                    callback.onResult(new ShareResult("OK", "CGCopy", ""));
                }
            }
            return false;
        }

        /**
         * Title and description are both "Example-CG-Poster" plus the URL hash, so saving the same
         * URL again gives entries with the same title. An empty result stops silently, and any
         * Throwable is logged rather than rethrown.
         */
        private static void insertImageToGallery(String url, Bitmap bitmap, Activity activity, String localPath) {
            String code = url.hashCode() + "";
            final String name = "Example-CG-Poster" + code;

            try {
                String imageUrl = null;
                if (bitmap != null) {
                    imageUrl = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, name, name);
                } else {
                    imageUrl = MediaStore.Images.Media.insertImage(activity.getContentResolver(),
                            localPath, name, name);
                }
                if (TextUtils.isEmpty(imageUrl)) {
                    return;
                }

                final String finalImageUrl = imageUrl;
                // The media scan and success toast are posted to the UI thread because this method
                // runs on the IO pool.
                CGApp.INSTANCE.runOnUiThreadRunnable(() -> scanMediaFile(finalImageUrl));
            } catch (Throwable e) {
                Logger.e(TAG, e);
            }
        }

        /**
         * Broadcasts a scan request for the URI string returned by insertImage, then shows the
         * save-success toast.
         */
        private static void scanMediaFile(String fileName) {
            CGApp.INSTANCE.getApplication().sendBroadcast(
                    new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(fileName)));
            ToastUtils.showToastRes(ShareStrings.save_image_success);
        }
    }

    private void addChannels() {
        // With no channel keys nothing is added, not even the save entry for image requests.
        if (request.channel == null || request.channel.length == 0) {
            return;
        }

        // Each known key adds one entry in request order; a repeated key adds a repeated entry,
        // but each SDK registers only once; unknown keys are skipped.
        for (String channel : request.channel) {
            switch (channel) {
                case "WXSession":
                    insert(channel, ShareStrings.share_channel_wx_session, ShareIcons.icon_share_wx_session);
                    wechat.register();
                    break;
                case "WXTimeline":
                    insert(channel, ShareStrings.share_channel_wx_timeline, ShareIcons.icon_share_wx_timeline);
                    wechat.register();
                    break;
                case "QQSession":
                    insert(channel, ShareStrings.share_channel_qq_session, ShareIcons.icon_share_qq_session);
                    qq.register();
                    break;
                case "QQZone":
                    insert(channel, ShareStrings.share_channel_qq_zone, ShareIcons.icon_share_qq_zone);
                    qq.register();
                    break;
                case "CGGroup":
                    insert(channel, ShareStrings.share_channel_group, ShareIcons.icon_share_group);
                    break;
                case "CGPoster":
                    // The poster entry appears only for html requests with a non-empty poster;
                    // copy likewise requires html.
                    if (!TextUtils.isEmpty(request.poster) && request.isHtml()) {
                        insert(channel, ShareStrings.share_channel_poster, ShareIcons.icon_share_poster);
                    }
                    break;
                case "CGCopy":
                    if (request.isHtml()) {
                        insert(channel, ShareStrings.share_channel_copy, ShareIcons.icon_share_copy);
                    }
                    break;
                default:
                    break;
            }
        }

        // Image requests get a trailing save entry even though "CGSaveImage" is never listed in
        // request.channel.
        if (request.isImage()) {
            insert("CGSaveImage", ShareStrings.share_channel_save_image, ShareIcons.icon_share_save_image);
        }
    }

    /**
     * The label is a string resource ID resolved now, so the text is fixed at prepare time.
     */
    private void insert(String channel, int label, int icon) {
        channels.add(new ShareStruct.ShareChannel(channel,
                CGApp.INSTANCE.getApplication().getString(label),
                icon));
    }

    @Override
    public List<ShareStruct.ShareChannel> getChannels() {
        // Null before the first prepare.
        return channels;
    }

    @Override
    public void onActivityResult(String channel, int requestCode, int resultCode, Intent data) {
        // Only the QQ channels use activity results; other keys are ignored.
        switch (channel) {
            case "QQZone":
            case "QQSession":
                qq.onActivityResult(requestCode, resultCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onWeChatResult(BaseResp resp) {
        wechat.onResp(resp);
    }

    @Override
    public void prepare(ShareStruct.ShareRequest shareRequest) {
        // Replaces the request for all handlers, then refills a new list sized to the number of
        // keys, registering SDKs as needed.
        request = shareRequest;
        channels = new ArrayList<>((shareRequest.channel == null) ? 0 : shareRequest.channel.length);
        addChannels();
    }

    @Override
    public void clearCallback(ShareListener listener) {
        wechat.clearCallback(listener);
        qq.clearCallback(listener);
    }

    @Override
    public boolean share(Activity activity, String channel, ShareListener callback) {
        switch (channel) {
            case "WXSession":
                return wechat.shareToSession(callback);
            case "WXTimeline":
                return wechat.shareToTimeline(callback);
            case "QQZone":
                return qq.shareToZone(activity, callback);
            case "QQSession":
                return qq.shareToSession(activity, callback);
            case "CGPoster":
                return shareActions.sharePosterImage(activity, callback);
            case "CGCopy":
                return shareActions.copyToClipboard(callback);
            case "CGSaveImage":
                return shareActions.requestSavePoster(activity, callback);
            default:
                return false;
        }
    }
}
