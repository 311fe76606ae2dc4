/*
 * Producers that resolve the store owner only when first read, and from it the view model store,
 * factory and creation extras.
 */
package ui

import androidx.fragment.app.Fragment
import androidx.lifecycle.HasDefaultViewModelProviderFactory
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner
import androidx.lifecycle.viewmodel.CreationExtras

// The parts of Fragment.viewModels() that BookmarksFragment hands to ViewModelLazy.

/** Kind 0 gives [target], the fragment; kind 1 calls [target], another producer. */
class OwnerProducer(private val kind: Int, private val target: Any) : () -> ViewModelStoreOwner {
    /**
     * Kind 0 is the owner itself; any other kind treats target as a producer and calls it, so a
     * target of the wrong type fails with a ClassCastException.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke() = if (kind == 0) target as ViewModelStoreOwner else (target as () -> ViewModelStoreOwner)()
}

/** The owner's store. */
class StoreProducer(private val owner: Lazy<ViewModelStoreOwner>, private val kind: Int) : () -> ViewModelStore {
    override fun invoke() = owner.value.viewModelStore
}

/** The owner's default factory, else the fragment's. */
class FactoryProducer(private val fragment: Fragment, private val owner: Lazy<ViewModelStoreOwner>) : () -> ViewModelProvider.Factory {
    /**
     * An owner without a default factory falls back to the fragment's own, so creation always has
     * a factory.
     */
    override fun invoke() = (owner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelProviderFactory
        ?: fragment.defaultViewModelProviderFactory
}

/** The owner's default creation extras, else none. */
class ExtrasProducer(private val owner: Lazy<ViewModelStoreOwner>) : () -> CreationExtras {
    /**
     * When the owner offers no defaults, the extras are empty.
     */
    override fun invoke() = (owner.value as? HasDefaultViewModelProviderFactory)?.defaultViewModelCreationExtras
        ?: CreationExtras.Empty
}
