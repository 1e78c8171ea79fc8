/*
 * A compound list item that inflates a fixed layout holding an avatar and a NicknameTextView, then
 * forwards calls to them. Both child views are looked up once, in the three-argument constructor
 * that the other constructors delegate to. Every public method relies on those lookups having
 * succeeded. Nickname text can be set directly or bound to an account, and avatar images and width
 * go straight to the AvatarView.
 */
package com.netease.android.cloudgame.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.netease.android.cloudgame.utils.ExtFunctionsKt;

import java.util.LinkedHashMap;

import app.res2.LayoutResIds;
import app.res2.ThemeResIds;
import app.res2.ViewIdPair;

public final class SimpleUserItemView extends ConstraintLayout {

    private AvatarView mAvatarIv;
    private NicknameTextView nicknameView;

    public SimpleUserItemView(Context context) {
        this(context, null);
    }

    public SimpleUserItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleUserItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        new LinkedHashMap<>();
        // Passing true attaches the inflated views as children of this layout, so the findViewById
        // calls below can find them.
        LayoutInflater.from(context).inflate(LayoutResIds.secondLayout, this, true);
        mAvatarIv = findViewById(ViewIdPair.firstId);
        nicknameView = findViewById(ViewIdPair.secondId);
    }

    /**
     * 设置用户昵称
     */
    public final void setNickName(String name) {
        nicknameView.setText(name);
    }

    /**
     * 绑定用户昵称
     */
    public final void bindAccount(String account) {
        // The theme colour resolved from ThemeResIds.secondRes is passed as the type argument.
        // NicknameTextView hands it to its colour choice on each contact update.
        nicknameView.bindNicknameRemote(account,
                ExtFunctionsKt.getColor2(ThemeResIds.secondRes, getContext()));
    }

    /**
     * 设置头像图片
     */
    public final void loadAvatarImages(String url, String frameUrl) {
        mAvatarIv.loadImages(url, frameUrl);
    }

    /**
     * 获取用户头像
     */
    public final AvatarView getMAvatarIv() {
        return mAvatarIv;
    }

    /**
     * 设置头像宽度
     */
    public final void setAvatarWidth(int size) {
        mAvatarIv.setAvatarWidth(size);
    }

    /**
     * 设置用户头像
     */
    public final void setMAvatarIv(AvatarView avatarView) {
        // Only the field is replaced; the avatar view inside the layout stays where it is. Later
        // calls to loadAvatarImages and setAvatarWidth reach the new object instead.
        this.mAvatarIv = avatarView;
    }
}
