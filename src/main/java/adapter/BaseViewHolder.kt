package adapter

import android.util.SparseArray
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** A row holder of a MultiTypeAdapter: looks its child views up by id once and keeps them. */
open class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val views = SparseArray<View>()

    fun getView(id: Int): View {
        return views[id] ?: itemView.findViewById<View>(id).also { views.put(id, it) }
    }

    fun setText(id: Int, text: CharSequence?) {
        (getView(id) as TextView).text = text
    }

    fun setVisibility(id: Int, visibility: Int) {
        getView(id).visibility = visibility
    }

    fun setOnClickListener(id: Int, listener: View.OnClickListener?) {
        getView(id).setOnClickListener(listener)
    }
}
