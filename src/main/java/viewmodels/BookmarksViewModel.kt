/*
 * Loads the bookmarks from a JSON array string in the default preferences; after each change it
 * rebinds every row and writes the whole list back.
 */
package viewmodels

import adapters.BookmarksAdapter
import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.preference.PreferenceManager
import org.json.JSONArray

/** Holds the bookmarked commands in [adapter] and keeps them across starts. */
class BookmarksViewModel(application: Application) : AndroidViewModel(application) {
    private val preferences = PreferenceManager.getDefaultSharedPreferences(application)

    /**
     * With nothing saved, "[]" gives an empty list; a stored ["id","date"] gives those two strings
     * in that order.
     */
    @JvmField
    val adapter = BookmarksAdapter(JSONArray(preferences.getString(KEY, "[]")).let { saved ->
        MutableList(saved.length()) { saved.getString(it) }
    })

    /** Applies [update] to the bookmarks, shows and saves the result. */
    fun change(update: MutableList<String>.() -> Unit) {
        adapter.bookmarks.update()
        adapter.notifyDataSetChanged()
        preferences.edit().putString(KEY, JSONArray(adapter.bookmarks).toString()).apply()
    }

    private companion object {
        const val KEY = "bookmarks"
    }
}
