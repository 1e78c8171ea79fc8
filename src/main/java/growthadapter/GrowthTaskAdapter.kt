/*
 * Builds each row in code: a horizontal LinearLayout holding a title that takes the spare width
 * and a wrap-sized button labelled from R.string.growth_task_action. Binding shows the task's
 * taskKey as the title and wires the button, through a debounced click listener, to the listener
 * set at click time.
 */
package growthadapter

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.netease.android.cloudgame.utils.setDebouncedClickListener
import com.netease.android.cloudpc.R
import task.model.TaskInfo

/**
 * The growth tasks of the welfare tab, one row each: the task and a button that hands it to the
 * listener. setTaskList keeps the list; refreshList redraws it.
 */
class GrowthTaskAdapter(private val context: Context) : RecyclerView.Adapter<GrowthTaskAdapter.ViewHolder>() {
    private val tasks = ArrayList<TaskInfo>()
    private var listener: TaskActionListener? = null

    interface TaskActionListener {
        fun onTaskAction(task: TaskInfo)
    }

    class ViewHolder(row: LinearLayout, val titleView: TextView, val actionButton: Button) : RecyclerView.ViewHolder(row)

    fun setTaskActionListener(listener: TaskActionListener) {
        this.listener = listener
    }

    /**
     * Copies the items, so later edits to the caller's list are not seen; rows change only after
     * refreshList.
     */
    fun setTaskList(list: List<TaskInfo>) {
        tasks.clear()
        tasks.addAll(list)
    }

    fun refreshList() {
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = tasks.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val row = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        val title = TextView(context)
        // Width 0 with weight 1 gives the title whatever width the button leaves.
        row.addView(title, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        val button = Button(context).apply { setText(R.string.growth_task_action) }
        row.addView(button, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        return ViewHolder(row, title, button)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val task = tasks[position]
        holder.titleView.text = task.taskKey
        // listener is read at click time, so a listener set after binding still gets clicks; with
        // none set, a click does nothing.
        holder.actionButton.setDebouncedClickListener { listener?.onTaskAction(task) }
    }
}
