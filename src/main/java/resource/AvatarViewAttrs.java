/*
 * Exposes the attribute tables of CommonStateView and CountPromptEditText. Each int constant is a
 * position inside the array whose name it begins with, and it means something only on attributes
 * obtained with that array.
 */
package resource;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class AvatarViewAttrs {
    public static final int[] CommonStateView = R.styleable.CommonStateView;
    public static final int CommonStateView_detail = R.styleable.CommonStateView_detail;
    public static final int CommonStateView_icon = R.styleable.CommonStateView_icon;
    public static final int CommonStateView_subtitle = R.styleable.CommonStateView_subtitle;
    public static final int CommonStateView_title = R.styleable.CommonStateView_title;
    /**
     * The five CountPromptEditText indices cover the margin, mode, text colour, text size and a
     * focus flag; reading them from CommonStateView's array would return unrelated attributes.
     */
    public static final int[] CountPromptEditText = R.styleable.CountPromptEditText;
    public static final int CountPromptEditText_promptEndMargin = R.styleable.CountPromptEditText_promptEndMargin;
    public static final int CountPromptEditText_promptMode = R.styleable.CountPromptEditText_promptMode;
    public static final int CountPromptEditText_promptTextColor = R.styleable.CountPromptEditText_promptTextColor;
    public static final int CountPromptEditText_promptTextSize = R.styleable.CountPromptEditText_promptTextSize;
    public static final int CountPromptEditText_showOnlyOnFocus = R.styleable.CountPromptEditText_showOnlyOnFocus;
}
