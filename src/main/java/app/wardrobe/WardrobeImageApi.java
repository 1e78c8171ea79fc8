/*
 * Declares the image operations of the wardrobe module as a PluginBase.BaseApi contract; the
 * interface holds no state or logic of its own. Every method takes the user id first and ends with
 * a SimpleHttp success callback and error callback, and all of them return void, so results reach
 * the caller only through those callbacks. The success type shows what comes back:
 * WardrobeCreateImageResp for the create calls and the last-result lookup; WardrobeMyImage,
 * WardrobeFavoriteImageResp, WardrobeDecorationResp or WardrobeRecommendResp for the lookups; a
 * plain SimpleHttp.Response for cancel, delete, rename, favorite and save-decoration. createImage
 * and createImageWithPrompt have identical parameter lists, and getFavoriteImages alone is paged.
 */
package app.wardrobe;

import com.netease.android.cloudgame.api.wardrobe.model.WardrobeCreateImageResp;
import com.netease.android.cloudgame.api.wardrobe.model.WardrobeDecorationResp;
import com.netease.android.cloudgame.api.wardrobe.model.WardrobeFavoriteImageResp;
import com.netease.android.cloudgame.api.wardrobe.model.WardrobeMyImage;
import com.netease.android.cloudgame.api.wardrobe.model.WardrobeRecommendResp;
import com.netease.android.cloudgame.network.SimpleHttp;

import app.res2.PluginBase;

import java.util.List;

/**
 * 整衣柜模块：形象相关接口。
 */
public interface WardrobeImageApi extends PluginBase.BaseApi {

    /**
     * Besides the two callbacks, it takes only the user id, with no request id or client version
     * unlike createImageBatch and getLastCreateImage. Success delivers a plain SimpleHttp.Response
     * rather than a typed model.
     */
    void cancelCreateImage(String userId,
                          SimpleHttp.ResponseCallback<SimpleHttp.Response> callback,
                          SimpleHttp.ErrorCallback errorCallback);

    /**
     * 创建形象。
     */
    void createImage(String userId,
                     String prompt,
                     SimpleHttp.ResponseCallback<WardrobeCreateImageResp> callback,
                    SimpleHttp.ErrorCallback errorCallback);

    /**
     * 批量创建形象。
     */
    void createImageBatch(String userId,
                          List<String> reqId,
                          SimpleHttp.ResponseCallback<WardrobeCreateImageResp> callback,
                          SimpleHttp.ErrorCallback errorCallback);
  
    /**
     * 使用指定 prompt 创建形象。
     */
    void createImageWithPrompt(String userId,
                               String prompt,
                               SimpleHttp.ResponseCallback<WardrobeCreateImageResp> callback,
                               SimpleHttp.ErrorCallback errorCallback);

    /**
     * 获取最近一次生成结果。
     */
    void getLastCreateImage(String userId,
                            int clientVersion,
                            SimpleHttp.ResponseCallback<WardrobeCreateImageResp> callback,
                            SimpleHttp.ErrorCallback errorCallback);

    /**
     * 获取当前用户的我的形象。
     */
    void getMyImage(String userId,
                    SimpleHttp.ResponseCallback<WardrobeMyImage> callback,
                    SimpleHttp.ErrorCallback errorCallback);

    /**
     * 删除指定形象。
     */
    void deleteImage(String userId,
                     String imageId,
                     SimpleHttp.ResponseCallback<SimpleHttp.Response> callback,
                     SimpleHttp.ErrorCallback errorCallback);

    /**
     * 修改指定形象。
     */
    void renameImage(String userId,
                     String imageId,
                     SimpleHttp.ResponseCallback<SimpleHttp.Response> callback,
                     SimpleHttp.ErrorCallback errorCallback);

    /**
     * 收藏指定形象。
     */
    void setFavorite(String userId,
                     String imageId,
                     SimpleHttp.ResponseCallback<SimpleHttp.Response> callback,
                     SimpleHttp.ErrorCallback errorCallback);

    /**
     * 获取我的收藏列表（分页）。
     */
    void getFavoriteImages(String userId,
                           int page,
                           int pageSize,
                           SimpleHttp.ResponseCallback<WardrobeFavoriteImageResp> callback,
                           SimpleHttp.ErrorCallback errorCallback);

    /**
     * 获取装饰信息。
     */
    void getDecoration(String userId,
                       String imageId,
                       SimpleHttp.ResponseCallback<WardrobeDecorationResp> callback,
                       SimpleHttp.ErrorCallback errorCallback);

    /**
     * 保存装饰信息。
     */
    void saveDecoration(String userId,
                        String imageId,
                        String decorationId,
                        String decorationJson,
                        SimpleHttp.ResponseCallback<SimpleHttp.Response> callback,
                        SimpleHttp.ErrorCallback errorCallback);

    /**
     * 获取推荐形象列表。
     */
    void getRecommendImages(String userId,
                            SimpleHttp.ResponseCallback<WardrobeRecommendResp> callback,
                            SimpleHttp.ErrorCallback errorCallback);
}
