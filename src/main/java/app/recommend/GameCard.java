/*
 * Gson-mapped game card read from snake_case JSON keys, with conversion to and from the shared
 * GameInfo model. toDataModel and the GameInfo constructor move the same eleven fields in opposite
 * directions, so a round trip keeps those and drops the rest: tags, user id, create time and the
 * gift-pack flag are never copied either way. After construction, only the gift-pack flag and the
 * icon can be changed.
 */
package app.recommend;

import com.netease.android.cloudgame.plugin.export.data.GameInfo;

import java.util.List;

import kotlin.collections.CollectionsKt;

public final class GameCard {
    @com.google.gson.annotations.SerializedName("game_code")
    private String gameCode;
    @com.google.gson.annotations.SerializedName("game_icon")
    private String gameIcon;
    @com.google.gson.annotations.SerializedName("game_name")
    private String gameName;
    @com.google.gson.annotations.SerializedName("game_tags")
    private List<String> gameTags = CollectionsKt.emptyList();
    @com.google.gson.annotations.SerializedName("user_id")
    private String userId;
    @com.google.gson.annotations.SerializedName("create_time")
    private long createTime;
    @com.google.gson.annotations.SerializedName("game_type")
    private String gameType;
    @com.google.gson.annotations.SerializedName("skip_detail_page")
    private boolean skipDetailPage;
    /**
     * Defaults to "this_game" when the key is absent from the JSON, because Gson runs the no-arg
     * constructor and its field initializers; an explicit JSON null still overwrites it with null.
     */
    @com.google.gson.annotations.SerializedName("game_open_action")
    private String gameOpenAction = "this_game";
    @com.google.gson.annotations.SerializedName("game_open_action_game_code")
    private String gameOpenActionGameCode = "";
    @com.google.gson.annotations.SerializedName("open_content")
    private String openContent = "";
    @com.google.gson.annotations.SerializedName("game_is_limit_time")
    private boolean gameIsLimitTime;
    @com.google.gson.annotations.SerializedName("open_type")
    private int openType;
    /**
     * The JSON key is gift_pack_exits as spelled; renaming the field leaves parsing unchanged, but
     * changing the annotation string would stop the flag from being read.
     */
    @com.google.gson.annotations.SerializedName("gift_pack_exits")
    private boolean giftPackExits;
    @com.google.gson.annotations.SerializedName("game_status")
    private String gameStatus;

    /**
     * Gson needs this constructor to run the field initializers, and the GameInfo constructor
     * calls it first for the same defaults.
     */
    public GameCard() {}

    public final String getGameCode() {
        return gameCode;
    }

    public final String getGameIcon() {
        return gameIcon;
    }

    public final String getGameName() {
        return gameName;
    }

    public final String getGameType() {
        return gameType;
    }

    public final String getGameStatus() {
        return gameStatus;
    }

    public final String getGameOpenAction() {
        return gameOpenAction;
    }

    public final String getGameOpenActionGameCode() {
        return gameOpenActionGameCode;
    }

    public final boolean getSkipDetailPage() {
        return skipDetailPage;
    }

    public final boolean getGameIsLimitTime() {
        return gameIsLimitTime;
    }

    public final int getOpenType() {
        return openType;
    }

    public final String getOpenContent() {
        return openContent;
    }

    public final boolean getGiftPackExits() {
        return giftPackExits;
    }

    public final void setGiftPackExits(boolean giftPackExits) {
        this.giftPackExits = giftPackExits;
    }

    public final void setGameIcon(String gameIcon) {
        this.gameIcon = gameIcon;
    }

    /**
     * Builds a new GameInfo on every call, so later changes to the returned object never reach
     * this card, and changes to this card never reach an earlier result.
     */
    public final GameInfo toDataModel() {
        GameInfo game = new GameInfo();
        game.setGameCode(this.getGameCode());
        game.setName(this.getGameName());
        game.setIcon(this.getGameIcon());
        game.setGameType(this.getGameType());
        game.setStatus(this.getGameStatus());
        game.setGameOpenAction(this.getGameOpenAction());
        game.setGameOpenActionGameCode(this.getGameOpenActionGameCode());
        game.setSkipDetailPage(this.getSkipDetailPage());
        game.setLimitTime(this.getGameIsLimitTime());
        game.setOpenType(this.getOpenType());
        game.setOpenContent(this.getOpenContent());
        return game;
    }

    /**
     * this() applies the field defaults first, then every copied field is overwritten from game,
     * so a null open action or open content from GameInfo replaces "this_game" or "" instead of
     * falling back to them; game itself must be non-null.
     */
    public GameCard(GameInfo game) {
        this();
        this.gameCode = game.getGameCode();
        this.gameName = game.getName();
        this.gameIcon = game.getIcon();
        this.gameType = game.getGameType();
        this.gameStatus = game.getStatus();
        this.gameOpenAction = game.getGameOpenAction();
        this.gameOpenActionGameCode = game.getGameOpenActionGameCode();
        this.skipDetailPage = game.isSkipDetailPage();
        this.gameIsLimitTime = game.isLimitTime();
        this.openType = game.getOpenType();
        this.openContent = game.getOpenContent();
    }
}
