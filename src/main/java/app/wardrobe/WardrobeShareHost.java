package app.wardrobe;

import android.app.Activity;

import app.res2.PluginBase;
import com.netease.android.cloudgame.utils.Callback;

/**
 * 整衣柜模块：分享弹窗宿主契约。
 */
public interface WardrobeShareHost extends PluginBase.BaseApi {

    /**
     * 打开分享弹窗。
     */
    void share(Activity activity, String imageId, Callback callback);

    /**
     * 分享面板关闭回调。
     */
    void onClose();

    /**
     * 是否支持分享。
     */
    boolean canShare();

}
