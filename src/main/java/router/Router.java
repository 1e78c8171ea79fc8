package router;

import com.alibaba.android.arouter.launcher.ARouter;

/**
 * The app's entry to ARouter: callers build a route path and navigate it.
 */
public final class Router {

    private Router() {
    }

    public static ARouter getInstance() {
        return ARouter.getInstance();
    }
}
