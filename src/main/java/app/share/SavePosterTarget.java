/*
 * Glide target that receives a loaded poster bitmap and hands it, with the poster URL and
 * listener, to ShareActions.saveImageAsync to be inserted into the gallery; clearing the load does
 * nothing.
 */
package app.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import share.ShareListener;

class SavePosterTarget extends CustomTarget<Bitmap> {
    final ShareImpl.ShareActions owner;
    final Activity activity;
    final ShareListener listener;
    final String posterUrl;

    SavePosterTarget(ShareImpl.ShareActions shareActions, Activity activity, String posterUrl, ShareListener shareListener) {
        this.owner = shareActions;
        this.activity = activity;
        this.posterUrl = posterUrl;
        this.listener = shareListener;
    }

    @Override
    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
        // localPath is null here, so the gallery insert uses this bitmap and not a file path.
        this.owner.saveImageAsync(this.activity, bitmap, null, this.posterUrl, this.listener);
    }

    @Override
    public void onLoadCleared(Drawable drawable) {
    }
}
