package com.netease.android.cloudgame.gaming.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One extra button of the start-game confirm dialog: watch an ad, recharge or open a link.
 */
public class StartGameDialogButton implements Serializable {
    public enum ButtonAction { ad, recharge, link }

    @SerializedName("btn_text")
    private String btnText;

    @SerializedName("action")
    private String action;

    @SerializedName("corner_mark")
    private String cornerMark;

    @SerializedName("ad_scene")
    private String adScene;

    @SerializedName("pay_page")
    private String payPage;

    @SerializedName("pc_pay_tab")
    private String pcPayTab;

    @SerializedName("link")
    private String link;

    public String getBtnText() {
        return btnText;
    }

    public String getAction() {
        return action;
    }

    public String getCornerMark() {
        return cornerMark;
    }

    public String getAdScene() {
        return adScene;
    }

    public String getPayPage() {
        return payPage;
    }

    public String getPcPayTab() {
        return pcPayTab;
    }

    public String getLink() {
        return link;
    }

    /** The recharge page of a cloud PC's data (storage) plan. */
    public boolean isPcPayDataType() {
        return "pc_data".equals(payPage);
    }
}
