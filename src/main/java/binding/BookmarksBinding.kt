package binding

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout

/** View binding of fragment_bookmarks.xml; content is the bookmarks' RecyclerView. */
class BookmarksBinding(@JvmField val root: ConstraintLayout, @JvmField val content: View)
