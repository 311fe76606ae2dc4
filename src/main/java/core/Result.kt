/*
 * Inline wrapper over an untyped value in which a stored Failure marks an error and any other
 * value, null included, counts as success.
 */
package core

import java.io.Serializable

@kotlin.jvm.JvmInline public value class Result <out T>(val value: Any?) : Serializable {
	public class Failure (val exception: Throwable) : Serializable {
		override fun equals(other: Any?): Boolean = other is Result.Failure && exception == other.exception
		override fun hashCode(): Int = exception.hashCode()
		override fun toString(): String = "Failure($exception)"
	}

	public fun exceptionOrNull (): Throwable? = when (value) {
		is Failure-> value.exception
		else -> null
	}
}
