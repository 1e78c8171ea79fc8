/*
 * Holds integer resource ids as public constants, so other code can refer to them by name.
 */
package app.resources;

import com.netease.android.cloudpc.R;

/** Resource id constants. */
public final class ResourceIdsSecondary {
  public static final int Material3_Dynamic = 2131951632;
  public static final int TL_Divider_TextAppearance = 2131951977;
  public static final int TL_Divider_Vertical = 2131951978;
  /**
   * These come from the generated R.style class rather than being written as literal numbers.
   */
  public static final int gray0 = R.style.gray0;
  public static final int gray21 = R.style.gray21;
}
