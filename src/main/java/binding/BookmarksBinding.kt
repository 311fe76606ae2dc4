package binding

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

/** View binding of fragment_bookmarks.xml; content is the bookmarks' RecyclerView. */
class BookmarksBinding(@JvmField val root: ConstraintLayout, @JvmField val content: RecyclerView)
