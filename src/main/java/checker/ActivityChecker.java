package checker;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

/**
 * Tells the play screens (cloud game, mobile game, web game and Haima player, and their subclasses)
 * from the app's other activities.
 */
public final class ActivityChecker {

    public static final ActivityChecker INSTANCE = new ActivityChecker();

    private static final List<String> GAMING_ACTIVITIES = Arrays.asList(
            "com.netease.android.cloudgame.gaming.RuntimeActivity",
            "com.netease.android.cloudgame.gaming.MobileActivity",
            "com.netease.android.cloudgame.gaming.GameActivity",
            "com.netease.haima.HMPlayActivity");

    private ActivityChecker() {
    }

    public static boolean isGamingActivity(Context context) {
        for (Class<?> cls = context == null ? null : context.getClass(); cls != null; cls = cls.getSuperclass()) {
            if (GAMING_ACTIVITIES.contains(cls.getName())) {
                return true;
            }
        }
        return false;
    }
}
