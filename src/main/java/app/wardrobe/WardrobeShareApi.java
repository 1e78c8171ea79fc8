package app.wardrobe;

import android.app.Activity;
import android.content.Context;

import app.model.AwardConfig;
import app.model.ItemInfo;
import app.res2.PluginBase;
import com.netease.android.cloudgame.network.SimpleHttp;
import com.netease.android.cloudgame.utils.ParamCallback;

/**
 * 整衣柜模块：分享相关接口。
 */
public interface WardrobeShareApi extends PluginBase.BaseApi {

    /**
     * 拉取分享配置。
     */
    void getWardrobeShareConfig(String userId,
                                SimpleHttp.ResponseCallback<AwardConfig> callback,
                                SimpleHttp.ErrorCallback errorCallback);

    /**
     * 获取分享状态。
     */
    void getShareStatus(String userId,
                        String billNo,
                        SimpleHttp.ResponseCallback<ItemInfo> callback,
                        SimpleHttp.ErrorCallback errorCallback);

    /**
     * 保存图片
     */
    void saveImage(Context context,String imageId,String imageUrl,ParamCallback<String> callback);

    /**
     * 上传分享图片
     */
    void uploadShareImage(String imageId,String imageUrl,String shareToken,SimpleHttp.ResponseCallback<String> callback,
                            SimpleHttp.ErrorCallback errorCallback);

    /**
     * 分享链接
     */
    void shareLink(Activity activity,String title,String description,String content);

    /**
     * 分享图片
     */
    void shareImage(Activity activity, String title, String description, String content);
}
