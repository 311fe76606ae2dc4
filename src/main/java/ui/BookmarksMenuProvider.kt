/*
 * Adds the bookmarks menu and turns its add item into an edit dialog whose saved text is appended
 * to the list and stored.
 */
package ui

import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import androidx.core.view.MenuProvider
import app.soldaria.connect.R
import app.soldaria.connect.views.BookmarksFragment

/** The bookmarks screen's menu: its add item asks for a command, prefilled with the query. */
class BookmarksMenuProvider(private val fragment: BookmarksFragment) : MenuProvider {
    override fun onCreateMenu(menu: Menu, menuInflater: MenuInflater) = menuInflater.inflate(R.menu.bookmarks, menu)

    override fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        // Returning false leaves other items to the next handler; an OK with no edits adds the
        // query itself, which BookmarksTest relies on.
        if (menuItem.itemId != R.id.add_bookmark) return false
        BookmarkAction.edit(fragment, fragment.query) { command -> fragment.getViewModel().change { add(command) } }
        return true
    }
}
