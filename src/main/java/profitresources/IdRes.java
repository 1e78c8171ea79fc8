package profitresources;

import com.netease.android.cloudpc.R;

/** Resource ids of this part, as constants that point at the generated R fields. */
public final class IdRes {
    public static final int task_button = R.id.task_button;
    public static final int task_content = R.id.task_content;
    public static final int task_progress = R.id.task_progress;
    public static final int task_progress_text = R.id.task_progress_text;
    public static final int task_steps = R.id.task_steps;
    public static final int task_title = R.id.task_title;
}
