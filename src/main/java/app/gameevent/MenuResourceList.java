/*
 * Wraps a list of MenuResourceResp. It keeps and returns the exact list reference it was given, so
 * later changes to that list show through getResources.
 */
package app.gameevent;

import com.netease.android.cloudgame.gaming.data.MenuResourceResp;

import java.util.List;

public final class MenuResourceList {
    private final List<MenuResourceResp> resources;

    public MenuResourceList(List<MenuResourceResp> list) {
        this.resources = list;
    }

    public final List<MenuResourceResp> getResources() {
        return this.resources;
    }
}
