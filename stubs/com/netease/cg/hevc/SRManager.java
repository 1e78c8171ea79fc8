// Stand-in for the maker's HEVC super-resolution library. No super-resolution renderer runs here:
// the manager only keeps the surface provider and the enabled flag, so decoded video goes to the
// provider's surface as it is.
package com.netease.cg.hevc;

import android.content.Context;
import android.graphics.Point;
import android.view.Surface;

public final class SRManager {
    public interface ISurfaceProvider {
        Surface getSurface();

        Point getRenderSize();

        int getRenderRotateDegrees();
    }

    public interface OnSurfaceTextureAvailable {
        void onTextureChange(Surface surface);
    }

    private static final SRManager inst = new SRManager();
    private volatile boolean enabled;
    private volatile ISurfaceProvider provider;

    private SRManager() {
    }

    public static SRManager getInst() {
        return inst;
    }

    public void setEnable(boolean enable) {
        this.enabled = enable;
    }

    public void prepare(Context context, ISurfaceProvider provider) {
        this.provider = provider;
        Util.logD("prepare, enabled:" + enabled);
    }

    public void destroy() {
        provider = null;
    }
}
