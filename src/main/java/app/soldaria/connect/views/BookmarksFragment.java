/*
 * Inflates a layout holding a recycler view, then in onViewCreated reads an optional query
 * argument, registers a menu provider and wires the view model's adapter into the list. The
 * adapter's open, edit and delete callbacks are each set to a BookmarkAction holding this
 * fragment, told apart by the codes 0, 1 and 2.
 */
package app.soldaria.connect.views;

import adapters.BookmarksAdapter;

import android.os.BaseBundle;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelLazy;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import app.soldaria.connect.R;

import binding.BookmarksBinding;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.internal.Reflection;

import ui.BookmarkAction;
import ui.BookmarksMenuProvider;
import ui.ExtrasProducer;
import ui.FactoryProducer;
import ui.OwnerProducer;
import ui.StoreProducer;

import viewmodels.BookmarksViewModel;

/**
 * Lists bookmarks through the view model's adapter. The binding exists only between onCreateView
 * and onDestroyView.
 */
public final class BookmarksFragment extends Fragment {
    /**
     * Resolved on the first getValue call through the owner, store, factory and extras producers,
     * and then reused for this fragment's lifetime.
     */
    public final ViewModelLazy viewModel;
    public BookmarksBinding binding;
    /**
     * Set in onViewCreated and never null after that, since a missing argument becomes an empty
     * string.
     */
    public String query;

    public BookmarksFragment() {
        // The view model is scoped to this fragment, resolved lazily on first access
        Lazy owner = LazyKt.lazy(LazyThreadSafetyMode.NONE, new OwnerProducer(1, new OwnerProducer(0, this)));
        this.viewModel = new ViewModelLazy(Reflection.getOrCreateKotlinClass(BookmarksViewModel.class), new StoreProducer(owner, 0), new FactoryProducer(this, owner), new ExtrasProducer(owner));
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // Passing false leaves attaching the root to the fragment manager, which adds the returned
        // view itself.
        View inflate = layoutInflater.inflate(R.layout.fragment_bookmarks, viewGroup, false);
        RecyclerView recyclerView = ViewBindings.findChildViewById(inflate, R.id.recycler_view_bookmarks);
        if (recyclerView != null) {
            ConstraintLayout root = (ConstraintLayout) inflate;
            this.binding = new BookmarksBinding(root, recyclerView);
            return root;
        }
        // Reached only when the layout lacks the recycler view, and the message names the missing
        // resource.
        throw new NullPointerException("Missing required view with ID: ".concat(inflate.getResources().getResourceName(R.id.recycler_view_bookmarks)));
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Dropping the binding keeps the destroyed view hierarchy from being held while the
        // fragment instance lives on, so binding must not be read after this point.
        this.binding = null;
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        String value;
        BaseBundle arguments = getArguments();
        // With no arguments at all, value is null here and becomes an empty string below; with
        // arguments but no such key, the default "" is returned directly.
        if (arguments != null) {
            value = arguments.getString(getString(R.string.bookmarks_arg_query), "");
        } else {
            value = null;
        }
        if (value == null) {
            value = "";
        }
        this.query = value;
        // Tying the provider to the view lifecycle owner removes it when the view is destroyed, so
        // recreating the view does not stack duplicate menu entries.
        requireActivity().addMenuProvider(new BookmarksMenuProvider(this), getViewLifecycleOwner());
        final BookmarksViewModel bookmarksViewModel = getViewModel();
        // Relies on onCreateView having set binding, which the fragment lifecycle guarantees
        // before onViewCreated.
        RecyclerView recyclerView = this.binding.content;
        BookmarksAdapter adapter = bookmarksViewModel.adapter;
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        adapter.setEnabled(true);
        // The callbacks are reassigned on each view creation, so the shared adapter always points
        // at this fragment's current view.
        getViewModel().adapter.onOpen = new BookmarkAction(this, 0);
        getViewModel().adapter.onEdit = new BookmarkAction(this, 1);
        getViewModel().adapter.onDelete = new BookmarkAction(this, 2);
    }

    public final BookmarksViewModel getViewModel() {
        return (BookmarksViewModel) this.viewModel.getValue();
    }
}
