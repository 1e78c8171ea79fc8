package com.netease.android.cloudgame.gaming.Input;

import android.view.View;

import com.netease.android.cloudgame.gaming.net.KeyMappingItem;

import java.lang.ref.WeakReference;

/** Keeps the key being edited selected in its pad while the pad rebuilds its editor. */
final class KeyEditHelper {
    private static final KeyEditHelper HELPER = new KeyEditHelper();

    private WeakReference<View> edited = new WeakReference<>(null);

    static KeyEditHelper getHelper() {
        return HELPER;
    }

    /** [target] now shows [item]: it becomes the selected key of its pad. */
    static void attachItem(Object target, KeyMappingItem item) {
        if (target instanceof View) {
            HELPER.edited = new WeakReference<>((View) target);
            HELPER.refresh();
        }
    }

    /** Selects the edited key again, or forgets it once it has left its pad. */
    void refresh() {
        View view = edited.get();
        if (view != null && view.getParent() instanceof VirtualKeyMouseJoyPadView) {
            ((VirtualKeyMouseJoyPadView) view.getParent()).selectView(view);
        } else {
            edited.clear();
        }
    }
}
