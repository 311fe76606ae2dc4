/*
 * Lazy value with no synchronization, so concurrent first reads can each run the initializer.
 */
package core

import java.io.Serializable

internal  class UnsafeLazyImpl <out T> (initializer: (() -> T)?) : Lazy <T>, Serializable {
	private var initializer: (() -> T)? = initializer
	private var result: Any? = UNINITIALIZED_VALUE

	override val value: T
		get() {
			// If the initializer throws, result stays unset and the next read runs it again.
			if (result === UNINITIALIZED_VALUE) {
				result = initializer!!()
				initializer = null
			}
			@Suppress("UNCHECKED_CAST")
			return result as T
		}

	override fun isInitialized(): Boolean = result !== UNINITIALIZED_VALUE

	override fun toString(): String = if (result !== UNINITIALIZED_VALUE) value.toString() else "Lazy value not initialized yet."

}
