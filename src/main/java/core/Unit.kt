/*
 * Singleton unit value whose text form is kotlin.Unit.
 */
package core

public object Unit{
	override fun toString() : String = "kotlin.Unit"
}
