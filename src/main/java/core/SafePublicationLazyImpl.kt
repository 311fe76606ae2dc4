package core

import java.io.Serializable
import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

/**
 * Several threads may run the initializer at once; the first value stored wins and the others are
 * discarded.
 */
internal  class SafePublicationLazyImpl <out T> (initializer: (() -> T)?) : Lazy <@UnsafeVariance T>, Serializable {
	companion object {
		// the updater looks the value field up by its name "c"
		private val updater: AtomicReferenceFieldUpdater<SafePublicationLazyImpl<*>, Any?> =
			AtomicReferenceFieldUpdater.newUpdater(SafePublicationLazyImpl::class.java, Any::class.java, "c")
	}

	@Volatile private var initializer: (() -> T)? = initializer
	/**
	 * Renaming this field makes the updater lookup in the companion fail.
	 */
	@Volatile private var c: Any? = UNINITIALIZED_VALUE

	override val value: T
		get() {
			val value = c
			if (value !== UNINITIALIZED_VALUE) {
				@Suppress("UNCHECKED_CAST")
				return value as T
			}

			val initializerValue = initializer
			// if we see null in initializer here, it means that the value is already set by another thread
			if (initializerValue != null) {
				val newValue = initializerValue()
				while (true) {
					// Only one thread can change c away from UNINITIALIZED_VALUE, so every caller returns
					// the same stored value.
					if (updater.compareAndSet(this, UNINITIALIZED_VALUE, newValue)) {
						initializer = null
						return newValue
					}
					// retry only while no other thread has set the value
					if (updater.get(this) !== UNINITIALIZED_VALUE) break
				}
			}
			@Suppress("UNCHECKED_CAST") return c as T
		}

	override fun isInitialized(): Boolean = c !== UNINITIALIZED_VALUE

	/**
	 * Does not trigger initialization when the value is unset.
	 */
	override fun toString(): String = if (c !== UNINITIALIZED_VALUE) value.toString() else "Lazy value not initialized yet."
}
