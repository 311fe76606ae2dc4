/*
 * Immutable, serializable holder of two values; equality, hash and text form all come from both
 * components, compared with equals.
 */
package core

import java.io.Serializable

public class Pair<A, B> (val first: A, val second: B) : Serializable {
	override fun equals(other: Any?): Boolean {
		if (this === other) return true
		if (other !is Pair<*,*>) return false
		if (first != other.first) return false
		if (second != other.second) return false
		return true
	}

	/**
	 * A null component hashes as 0, so (null, null) gives 31*0+0 = 0.
	 */
	override fun hashCode(): Int {
		var result : Int = first?.hashCode() ?: 0
		result = 31 * result + (second?.hashCode() ?: 0)
		return result
	}

	override fun toString(): String {
		return "($first, $second)"
	}
}
