package core

import com.google.android.gms.internal.measurement.k1_2
import java.io.Serializable

/**
 * Not thread-safe: concurrent first accesses may each run the initializer.
 */
internal  class UnsafeLazyImpl <out T> (initializer: (() -> T)?) : Lazy <T>, Serializable {
	private var initializer: (() -> T)? = initializer
	private var result: Any? = k1_2.a_5

	override val value: T
		get() {
			// If the initializer throws, result stays unset and the next access retries.
			if (result === k1_2.a_5) {
				result = initializer!!()
				initializer = null
			}
			@Suppress("UNCHECKED_CAST")
			return result as T
		}

	override fun isInitialized(): Boolean = result !== k1_2.a_5

	override fun toString(): String = if (result !== k1_2.a_5) value.toString() else "Lazy value not initialized yet."

}
