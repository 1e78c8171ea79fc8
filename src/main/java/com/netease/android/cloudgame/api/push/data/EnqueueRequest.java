/*
 * Builds the "enqueue" push request that asks to join a game's queue. The constructor keeps the
 * game, region, encoder, size, extra map and a response callback, and looks up region scores once
 * from the GameLauncher service. toString turns all of this into the id/op/data JSON message, with
 * device details placed in a nested extra object.
 */
package com.netease.android.cloudgame.api.push.data;

import com.netease.android.cloudgame.application.CGApp;
import com.netease.android.cloudgame.plugin.export.data.ResponseResult;
import com.netease.android.cloudgame.plugin.export.data.PushRequest;
import com.netease.android.cloudgame.utils.DevicesUtils;

import kotlin.jvm.functions.Function1;

import java.util.Map;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.contract.GameLauncher;
import app.res2.ServiceLocator;

//{"id": "msg_id", "op": "enqueue", "data": {"game_code": "game_code", "region": "region_text", "encoders": "h264"}}

public class EnqueueRequest extends PushRequest {

    private final String encoders;
    private final String gameCode;
    private final String region;
    private final float[] regionScores;
    private final int width;
    private final int height;
    //添加排队流程额外的属性
    private Map<String, Object> extra;

    public EnqueueRequest(String game_code, String region, String encoders, int width, int height, Map<String, Object> extra, Function1<ResponseResult, Unit> callback) {
        super("enqueue", callback);
        this.gameCode = game_code;
        this.region = region;
        this.encoders = encoders;
        this.width = width;
        this.height = height;
        // The scores come from the launcher for this region at construction; a null result means
        // no region_scores key is sent.
        this.regionScores = ServiceLocator.INSTANCE.getService(GameLauncher.class).getGameRect(region);
        this.extra = extra;
    }

    @Override
    public String toString() {
        JSONObject jsonObject = new JSONObject();
        JSONObject data = new JSONObject();

        try {
            jsonObject.put("id", id);
            jsonObject.put("op", op);

            data.put("game_code", gameCode);
            data.put("region", region);
            data.put("encoders", encoders);
            // Width and height are sent only as a pair and only when both are positive, so 1280 by
            // 0 sends neither.
            if (width > 0 && height > 0) {
                data.put("width", width);
                data.put("height", height);
            }
            data.put("apk_decoder", DevicesUtils.getApkDecoder());
            // ali 区域的设备参数
            JSONObject ext = new JSONObject();
            // Device dpi, resolution and local input mode are added only for regions whose name
            // begins with "ali".
            if (this.region.startsWith("ali")) {
                ext.put("dpi", DevicesUtils.getDpi(CGApp.INSTANCE.getApplication()));
                ext.put("resolution", DevicesUtils.getResolution(CGApp.INSTANCE.getApplication()));
                ext.put("ali_input", "local");
            }
            // 区域评分
            JSONArray scoreList = null;
            if (this.regionScores != null) {
                scoreList = new JSONArray();
                for (float region : this.regionScores) {
                    scoreList.put(region);
                }
            }
            // With org.json a null value removes the key, so region_scores is left out when no
            // scores were found.
            ext.put("region_scores", scoreList);
            //添加进排队需要的额外数据
            if(this.extra != null){
                // Extra entries are written last, so a key such as dpi given here replaces the
                // value set above.
                for (Map.Entry<String, Object> entry : this.extra.entrySet()) {
                    ext.put(entry.getKey(), entry.getValue());
                }
            }
            data.put("extra", ext);
            jsonObject.put("data", data);
        } catch (JSONException e) {
        }

        return jsonObject.toString();
    }
}
