/*
 * Exposes a badge drawable's resource id as a static constant.
 */
package app.format;

import com.netease.android.cloudgame.R;

/**
 * 资源ID常量引用类
 */
public final class DrawableIds {

    public static final int DRAWABLE_BADGE = R.drawable.cg_badge;
}
