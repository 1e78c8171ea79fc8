/*
 * Turns a JSON share request into either a direct share to its single channel or a dialog offering
 * its channels, with a poster preview. A single ShareImpl handler is created on first use and
 * reused for every later request; setRequest and bindDialog both prepare it with the request, and
 * shareTo records the chosen channel key in pendingChannel. Results that come back through
 * onActivityResult or onWxResponse reach the handler only while a channel is pending, and WX
 * responses only for the WXSession and WXTimeline keys. The poster is loaded with Glide, sized to
 * fit the preview, and written to the media store when the request asks for it.
 */
package app.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.android.cloudgame.api.share.interfaces.ShareStruct;
import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.commonui.dialog.BaseDialog2;
import com.tencent.mm.opensdk.modelbase.BaseResp;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import logging.Logger;
import app.toast.ToastUtils;
import share.ShareListener;

public class ShareDialog {
    private static final String TAG = "ShareDialog";

    /**
     * Pair of views in one grid cell, filled from a ShareChannel's iconRes and title.
     */
    private static final class ItemViewHolder {
        ImageView icon;
        TextView title;

        ItemViewHolder() {
        }
    }

    /**
     * Feeds the handler's channel list to the grid, one cell per channel in list order.
     */
    private static class ShareItemAdapter extends BaseAdapter {
        List<ShareStruct.ShareChannel> items;
        Context context;

        ShareItemAdapter(Context context, List<ShareStruct.ShareChannel> items) {
            this.items = items;
            this.context = context;
        }

        @Override
        public ShareStruct.ShareChannel getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ShareStruct.ShareChannel item = getItem(position);
            // An old cell is reused only when its tag is an ItemViewHolder; any other convertView,
            // or none, leads to a freshly inflated cell.
            if (convertView != null && convertView.getTag() instanceof ItemViewHolder) {
                ItemViewHolder viewHolder = (ItemViewHolder) convertView.getTag();
                viewHolder.icon.setImageResource(item.iconRes);
                viewHolder.title.setText(item.title);
            } else {
                // attachToRoot is false because the GridView adds the cell itself; parent is still
                // passed so the cell's layout params are resolved against it.
                convertView = LayoutInflater.from(context).inflate(ShareItemIds.itemLayout, parent, false);
                ItemViewHolder viewHolder = new ItemViewHolder();
                viewHolder.icon = convertView.findViewById(ShareViewIds.itemIcon);
                viewHolder.title = convertView.findViewById(ShareViewIds.itemTitle);
                viewHolder.icon.setImageResource(item.iconRes);
                viewHolder.title.setText(item.title);
            }
            return convertView;
        }

    }


    /**
     * Channel key from the latest shareTo call; the result callbacks forward nothing while it is
     * null or empty, and only shareTo assigns it.
     */
    private String pendingChannel = null;
    /**
     * Created on the first setRequest or bindDialog and kept afterwards; shareTo and both result
     * callbacks do nothing while it is null.
     */
    private ShareImpl shareHandler = null;
    /**
     * Dialog from the latest showShareDialog; bindDialog returns at once while it is null.
     */
    private BaseDialog2 dialogView = null;

    /**
     * Forwards the result together with the pending channel, e.g. after shareTo(activity, "x", l)
     * a result for request code r reaches shareHandler.onActivityResult("x", r, resultCode, data).
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!TextUtils.isEmpty(pendingChannel) && shareHandler != null) {
            shareHandler.onActivityResult(pendingChannel, requestCode, resultCode, data);
        }
    }

    public void onWxResponse(BaseResp resp) {
        if (shareHandler != null && resp != null) {
            // A WX response is passed on only when the pending channel is one of the two WX keys;
            // after a share to any other channel it is dropped.
            if ("WXSession".equals(pendingChannel) || "WXTimeline".equals(pendingChannel)) {
                shareHandler.onWeChatResult(resp);
            }
        }
    }

    /**
     * An existing handler is reused, so a second request is prepared on the same instance.
     */
    public void setRequest(ShareStruct.ShareRequest request) {
        if (shareHandler == null) {
            shareHandler = new ShareImpl();
        }
        shareHandler.prepare(request);
    }

    /**
     * No-op unless both a handler and a listener exist.
     */
    public void onShareResult(ShareListener listener) {
        if (shareHandler != null && listener != null) {
            shareHandler.clearCallback(listener);
        }
    }

    /**
     * Needs an earlier setRequest or bindDialog: without a handler the call returns and the
     * listener hears nothing. The channel is stored before share runs, so the result callbacks can
     * find it.
     */
    public void shareTo(Activity activity, String channelKey, ShareListener listener) {
        if (shareHandler == null) {
            return;
        }
        pendingChannel = channelKey;
        shareHandler.share(activity, channelKey, listener);
    }

    /**
     * channelKey carries the request as JSON: "channel" (the channels to offer), title, desc, url,
     * icon, type (2: an image), copyToast and auto_save. One channel is shared to at once, several
     * are offered in the share sheet. JSON that does not parse fails the share.
     */
    public void performShare(final Activity activity, String channelKey, final ShareListener listener) {
        ShareStruct.ShareRequest request = new ShareStruct.ShareRequest();
        try {
            JSONObject json = new JSONObject(channelKey);
            JSONArray channels = json.optJSONArray("channel");
            // A missing or non-array "channel" gives a zero-length array, which falls to the
            // dialog branch below with no channels offered.
            request.channel = new String[channels == null ? 0 : channels.length()];
            for (int i = 0; i < request.channel.length; i++) {
                request.channel[i] = channels.optString(i);
            }
            // The null fallback leaves absent keys null rather than empty.
            request.title = json.optString("title", null);
            request.description = json.optString("desc", null);
            request.url = json.optString("url", null);
            request.icon = json.optString("icon", null);
            request.copyToast = json.optString("copyToast", null);
            // auto_save defaults to false and type to 0, so only an explicit type of 2 marks the
            // request as an image.
            request.autoSave = json.optBoolean("auto_save");
            if (json.optInt("type") == 2) {
                request.setImage();
            }
        } catch (JSONException e) {
            if (listener != null) {
                listener.onResult(ShareStruct.failResult());
            }
            return;
        }
        // The handler is prepared before either branch, since shareTo returns early without one.
        setRequest(request);
        // E.g. ["a"] shares straight to "a"; ["a","b"] or an empty array opens the dialog instead.
        if (request.channel.length == 1) {
            shareTo(activity, request.channel[0], listener);
        } else {
            showShareDialog(activity, request);
            onShareResult(listener);
        }
    }

    /**
     * Shows the share sheet for the request: the poster preview and a grid of its channels; a
     * tapped channel is shared to and closes the sheet.
     */
    public void showShareDialog(final Activity activity, final ShareStruct.ShareRequest request) {
        // A new dialog is made on each call and replaces the previous reference.
        dialogView = new BaseDialog2(activity);
        dialogView.setContentLayout(com.netease.android.cloudpc.R.layout.share_dialog);
        dialogView.show();
        bindDialog(activity, request);
        GridView grid = dialogView.findViewById(ShareViewIds.gridView);
        // A tap shares with a null listener and then dismisses the dialog.
        grid.setOnItemClickListener((parent, view, position, id) -> {
            ShareStruct.ShareChannel channel = (ShareStruct.ShareChannel) parent.getItemAtPosition(position);
            shareTo(activity, channel.channel, null);
            dialogView.dismiss();
        });
    }

    /**
     * Prepares the handler itself, so it also works when setRequest was never called; it needs
     * showShareDialog to have set dialogView first.
     */
    public void bindDialog(final Activity activity, final ShareStruct.ShareRequest request) {
        if (dialogView == null) {
            return;
        }
        if (shareHandler == null) {
            shareHandler = new ShareImpl();
        }
        shareHandler.prepare(request);

        GridView grid = dialogView.findViewById(ShareViewIds.gridView);
        // The grid lists the channels the handler reports after prepare, not request.channel
        // directly.
        grid.setAdapter(new ShareItemAdapter(activity, shareHandler.getChannels()));

        final ImageView ivPreviewImg = dialogView.findViewById(ShareViewIds.posterView);
        final String posterUrl = request.getPosterUrl();

        // Glide loads the poster URL as a Bitmap for the preview view; onResourceReady receives
        // the decoded image.
        com.bumptech.glide.Glide.with(ivPreviewImg).asBitmap().load(posterUrl).into(new com.bumptech.glide.request.target.CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                ivPreviewImg.setImageBitmap(resource);
                final int imageHeight = resource.getHeight();
                final int imageWidth = resource.getWidth();
                // A negative height stops here; a zero height passes on, but the posted check
                // below then skips the resize.
                if (imageHeight < 0) {
                    return;
                }
                // post defers the resize until after the pending layout pass, when
                // getMeasuredHeight has a value.
                ivPreviewImg.post(() -> {
                    if (ivPreviewImg.getMeasuredHeight() <= 0 || imageHeight <= 0) {
                        return;
                    }
                    ViewGroup.LayoutParams lp = ivPreviewImg.getLayoutParams();
                    // Worked example: a 1200 by 800 image in a view measured 400 high gives height
                    // min(800, 400) = 400 and width 400 * 1200 / 800 = 600, keeping the aspect
                    // ratio; multiplying before dividing keeps integer precision.
                    lp.height = Math.min(imageHeight, ivPreviewImg.getMeasuredHeight());
                    lp.width = lp.height * imageWidth / imageHeight;
                    ivPreviewImg.setLayoutParams(lp);
                });

                // The save does not wait for the resize; it runs on the loaded bitmap whenever the
                // request set auto_save.
                if (request.autoSave) {
                    saveBitmapOf(ShareDialog.this, activity, resource, posterUrl);
                }
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {

            }
        });

        // The preview is shown right away, before the bitmap has arrived.
        ivPreviewImg.setVisibility(View.VISIBLE);
        ivPreviewImg.setOnClickListener((View v) -> onPosterClick(v));

    }

    private void saveBitmap(Activity activity, Bitmap bitmap, String uri) {
        // The title and description are a fixed prefix plus the URI's hashCode, so the same poster
        // URL always yields the same name.
        String imgName = "Acme-CG-Poster" + uri.hashCode();
        try {
            String imageUrl = MediaStore.Images.Media.insertImage(activity.getContentResolver(), bitmap, imgName, imgName);
            // An empty result from insertImage means nothing was stored, so no scan request or
            // toast follows.
            if (TextUtils.isEmpty(imageUrl)) {
                return;
            }
            // Asks the media scanner to index the new image so it shows up in galleries.
            CGApp.INSTANCE.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse(imageUrl)));
            ToastUtils.showToastRes(ShareStrings.posterSaved);
        } catch (Throwable e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Entry point the Glide callback uses to reach the private saveBitmap on the given dialog.
     */
    static void saveBitmapOf(ShareDialog dialog, Activity activity, Bitmap bitmap, String uri) {
        dialog.saveBitmap(activity, bitmap, uri);
    }

    private static void onPosterClick(View v) {
    }
}
