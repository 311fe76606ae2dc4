/*
 * Drives the bookmarks screen end to end: show pushes BookmarksFragment with a query argument, add
 * works the menu's dialog, and rows reads the text of each bound row. The tests cover the
 * prefilled add, keeping bookmarks across a relaunch, edit and delete, and opening a bookmark into
 * the shell.
 */
package app.soldaria.connect

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.soldaria.connect.views.BookmarksFragment
import app.soldaria.connect.views.FirstFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BookmarksTest {
    private val phone = Phone()

    @After
    fun close() = phone.close()

    private fun show(activity: MainActivity, query: String = "") {
        // The query goes in under the key named by bookmarks_arg_query, and the add dialog is
        // prefilled with it.
        val arguments = Bundle().apply { putString(activity.getString(R.string.bookmarks_arg_query), query) }
        activity.supportFragmentManager.beginTransaction()
            .replace(R.id.container, BookmarksFragment::class.java, arguments).addToBackStack(null).commit()
        phone.waitUntil(0.3)
    }

    private fun add(command: String? = null) {
        shadowOf(phone.activity!!.get()).clickMenuItem(R.id.add_bookmark)
        phone.waitUntil(0.2)
        // With no command the prefilled text is kept; button1 is the dialog's positive button.
        if (command != null) phone.view<EditText>("android:id/edit")!!.setText(command)
        phone.view<View>("android:id/button1")!!.performClick()
        phone.waitUntil(0.2)
    }

    /**
     * Needs the row to be laid out; a position without a bound view holder fails on the !!.
     */
    private fun row(position: Int) =
        phone.view<RecyclerView>("recycler_view_bookmarks")!!.findViewHolderForAdapterPosition(position)!!.itemView

    private fun rows(): List<String> {
        val list = phone.view<RecyclerView>("recycler_view_bookmarks")!!
        return (0 until list.adapter!!.itemCount).map { row(it).findViewById<TextView>(R.id.bookmark_text).text.toString() }
    }

    @Test
    fun addedBookmarksStartFromTheQueryAndAreKeptAcrossStarts() {
        show(phone.launch(), query = "ls /sdcard")
        add()
        add("uptime")
        assertEquals(listOf("ls /sdcard", "uptime"), rows())
        // After a close and a relaunch the rows must come back as BookmarksViewModel saved them.
        phone.close()
        show(phone.launch())
        assertEquals(listOf("ls /sdcard", "uptime"), rows())
    }

    @Test
    fun editChangesABookmarkAndDeleteRemovesOne() {
        show(phone.launch())
        add("id")
        add("date")
        row(0).findViewById<View>(R.id.btn_edit).performClick()
        phone.waitUntil(0.2)
        assertEquals("id", phone.text("android:id/edit"))
        phone.view<EditText>("android:id/edit")!!.setText("id -u")
        phone.view<View>("android:id/button1")!!.performClick()
        phone.waitUntil(0.2)
        // After the edit, row 1 still holds date, so deleting it leaves only the edited first
        // entry.
        row(1).findViewById<View>(R.id.btn_delete).performClick()
        phone.waitUntil(0.2)
        assertEquals(listOf("id -u"), rows())
    }

    @Test
    fun openRunsTheBookmarkInTheShellAndGoesBack() {
        val activity = phone.launchConnected()
        show(activity)
        add("echo bookmarked")
        row(0).findViewById<View>(R.id.bookmark_text).performClick()
        phone.waitUntil(0.3)
        assertTrue(activity.supportFragmentManager.findFragmentById(R.id.container) is FirstFragment)
        // Opening echoes and runs the command, returns to FirstFragment, and the shell's reply
        // arrives in the ad_text output.
        assertTrue(phone.waitUntil { phone.text("ad_text")!!.contains("\nbookmarked\n") })
    }
}
