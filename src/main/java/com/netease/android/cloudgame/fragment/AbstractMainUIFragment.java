/*
 * A base for the main-screen tab fragments that defers building their content until the tab is
 * first shown. onCreateView inflates a shared shell layout. On first visibility, the ViewStub
 * inside that shell is pointed at the subclass's layout and inflated, and the result is passed to
 * onContentViewCreated. cachedViews lives only as long as the fragment's view, because it is
 * emptied when the view is destroyed.
 */
package com.netease.android.cloudgame.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import com.netease.android.cloudgame.commonui.fragment.LazyFragment;
import com.netease.android.cloudpc.R;

import java.util.LinkedHashMap;
import java.util.Map;

import logging.Logger;

import app.login.LoginStore;

public abstract class AbstractMainUIFragment extends LazyFragment {

    private final String logTag;

    public enum FragmentId {
        /**
         * 游戏
         */
        GAME,
        /**
         * 云电脑
         */
        CLOUD,
        /**
         * 直播
         */
        LIVE,
        /**
         * 福利社
         */
        WELFARE,
        /**
         * 我的
         */
        MINE,
    }

    /**
     * The id argument is not stored; every instance logs under the same tag.
     */
    public AbstractMainUIFragment(FragmentId id){
        logTag = "AbstractMainUIFragment";
    }

    /**
     * Content is inflated before super.onFirstVisible runs, so the base class sees the content
     * already in place. If the root view or the stub is missing, no content is built and
     * onContentViewCreated is not called.
     */
    @Override
    public void onFirstVisible() {
        View rootView = getView();
        if (rootView != null) {
            ViewStub contentStub = rootView.findViewById(R.id.fragment_content);
            if (contentStub != null) {
                Logger.debug(logTag, "createContentViewInternal");
                contentStub.setLayoutResource(getContentLayoutId());
                onContentViewCreated(contentStub.inflate());
            }
        }
        super.onFirstVisible();

    }

    /**
     * Must return a layout resource that the fragment_content ViewStub can inflate.
     */
    abstract public int getContentLayoutId();

    /**
     * Receives the root of the inflated layout, once for each view that reaches onFirstVisible.
     */
    abstract public void onContentViewCreated(View contentView);

    /**
     * Whether the fragment is shown as a tab of the main screen. The class is named, not
     * referenced, so this base does not need the main screen to build.
     */
    public final boolean isInMainPage() {
        return getActivity() != null
                && "com.netease.android.cloudgame.activity.MainActivity".equals(getActivity().getClass().getName());
    }

    /**
     * Tied only to the login state kept in LoginStore.
     */
    public final boolean isFeatureEnabled() {
        return LoginStore.getInstance().isLoggedIn();
    }

    public void handleNewIntent(Intent intent) {
        Logger.debug(logTag,"onNewIntent" );
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(logTag,"onCreateView, visible " + getUserVisibleHint());
        // The shell layout must contain the fragment_content ViewStub that onFirstVisible looks
        // up.
        return inflater.inflate(R.layout.main_ui_fragment, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after the view is torn down, so cached views are not kept past the view they belong
        // to.
        clearViewCache();
    }

    /**
     * A map of views keyed by integer. It keeps insertion order and is emptied by clearViewCache.
     */
    public Map<Integer, View> cachedViews = new LinkedHashMap<>();

    @Override
    public void clearViewCache() {
        cachedViews.clear();
    }

}
