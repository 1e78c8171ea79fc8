/*
 * Every field copies the id of the R.string entry with the same name, so renaming or dropping that
 * resource stops this class from compiling. Only ids live here; the text comes from resource
 * lookup.
 */
package gameres;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class GameStrings {
    public static final int blankDescriptionLetter = R.string.blankDescriptionLetter;
    public static final int blankTitleLetter = R.string.blankTitleLetter;
    public static final int loadErrorTip = R.string.loadErrorTip;
    public static final int minutesFormat = R.string.minutesFormat;
    public static final int multiComputerDescription = R.string.multiComputerDescription;
    public static final int multiComputerTitle = R.string.multiComputerTitle;
    public static final int myComputerDescription = R.string.myComputerDescription;
    public static final int myComputerTitle = R.string.myComputerTitle;
    public static final int selectAction = R.string.selectAction;
    public static final int selectedLabel = R.string.selectedLabel;
}
