/*
 * Row callbacks, chosen by kind, that read the command at the tapped position and act on it
 * through the fragment's view model; edit is shared with the menu's add item.
 */
package ui

import android.widget.EditText
import androidx.fragment.app.Fragment
import app.soldaria.connect.views.BookmarksFragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import shell.ShellManager

/** What a bookmark row does: kind 0 runs it in the shell and goes back, 1 edits it, 2 deletes it. */
class BookmarkAction(private val fragment: BookmarksFragment, private val kind: Int) : (Int) -> Unit {
    override fun invoke(position: Int) {
        val viewModel = fragment.getViewModel()
        val command = viewModel.adapter.bookmarks[position]
        when (kind) {
            0 -> {
                ShellManager.getInstance(fragment.requireContext()).executeCommand(command, true)
                fragment.requireActivity().onBackPressedDispatcher.onBackPressed()
            }
            // The position is captured now; a later OK in the dialog replaces whatever entry then
            // sits at that index.
            1 -> edit(fragment, command) { viewModel.change { set(position, it) } }
            else -> viewModel.change { removeAt(position) }
        }
    }

    companion object {
        /** Asks for a command in a dialog, prefilled with [text]; OK hands it to [save]. */
        fun edit(fragment: Fragment, text: String, save: (String) -> Unit) {
            // Tests find this field through the android.R.id.edit id; OK saves the text as typed,
            // even when empty, and Cancel changes nothing.
            val input = EditText(fragment.requireContext()).apply { id = android.R.id.edit; setText(text) }
            MaterialAlertDialogBuilder(fragment.requireContext()).setView(input)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok) { _, _ -> save(input.text.toString()) }
                .show()
        }
    }
}
