/*
 * Lazy value computed at most once under a lock on the instance itself, with a lock-free fast path
 * through the volatile result field.
 */
package core

import java.io.Serializable

internal  class SynchronizedLazyImpl <out T> (initializer: () -> T) : Lazy <T>, Serializable {
	private var initializer: (() -> T)? = initializer
	@Volatile private var result: Any? = UNINITIALIZED_VALUE
	private val lock = this

	override val value: T
		get() {
			val _v1 = result
			if (_v1 !== UNINITIALIZED_VALUE) {
				@Suppress("UNCHECKED_CAST")
				return _v1 as T
			}

			// Re-read under the lock because another thread may have stored the value since the
			// first check; a throwing initializer leaves result unset, so a later read retries it.
			return synchronized(lock) {
				val _v2 = result
				if (_v2 !== UNINITIALIZED_VALUE) {
					@Suppress("UNCHECKED_CAST") (_v2 as T)
				} else {
					val typedValue = initializer!!()
					result = typedValue
					initializer = null
					typedValue
				}
			}
		}

	override fun isInitialized(): Boolean = result !== UNINITIALIZED_VALUE

	override fun toString(): String = if (result !== UNINITIALIZED_VALUE) value.toString() else "Lazy value not initialized yet."
}
