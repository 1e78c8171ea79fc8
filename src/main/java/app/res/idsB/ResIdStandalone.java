/*
 * Pairs one literal int constant with a copy of the R.style entry bottomDialogAnimation.
 */
package app.res.idsB;

import com.netease.android.cloudpc.R;

public final class ResIdStandalone {
    public static final int resIdStandalone = 2131951627;
    public static final int bottomDialogAnimation = R.style.bottomDialogAnimation;
}
