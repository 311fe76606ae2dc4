/*
 * Binds each bookmarked command to a bookmark_item row and routes taps on its text, edit and
 * delete views to onOpen, onEdit and onDelete, which do nothing until the owner assigns them.
 * setEnabled switches all three views of every row on or off together.
 */
package adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.soldaria.connect.R

/** Rows of bookmarked commands: tapping the text opens one; each row can be edited or deleted. */
class BookmarksAdapter(val bookmarks: MutableList<String>) : RecyclerView.Adapter<BookmarksAdapter.Holder>() {
    @JvmField var onOpen: (Int) -> Unit = {}
    @JvmField var onEdit: (Int) -> Unit = {}
    @JvmField var onDelete: (Int) -> Unit = {}
    /**
     * Read at every bind, so setEnabled rebinds all rows to bring the new value to rows already on
     * screen.
     */
    private var rowsEnabled = false

    class Holder(view: View) : RecyclerView.ViewHolder(view)

    fun setEnabled(enabled: Boolean) {
        rowsEnabled = enabled
        notifyDataSetChanged()
    }

    override fun getItemCount() = bookmarks.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.bookmark_item, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val row = holder.itemView
        row.findViewById<TextView>(R.id.bookmark_text).text = bookmarks[position]
        // Each lambda reads bindingAdapterPosition at tap time, so a row that moved after an edit
        // or removal reports its index at that moment.
        val actions = mapOf<Int, () -> Unit>(
            R.id.bookmark_text to { onOpen(holder.bindingAdapterPosition) },
            R.id.btn_edit to { onEdit(holder.bindingAdapterPosition) },
            R.id.btn_delete to { onDelete(holder.bindingAdapterPosition) }
        )
        for ((id, action) in actions) {
            row.findViewById<View>(id).apply { isEnabled = rowsEnabled; setOnClickListener { action() } }
        }
    }
}
