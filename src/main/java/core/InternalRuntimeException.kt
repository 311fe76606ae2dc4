/*
 * Exception type that only passes a message and optional cause to RuntimeException.
 */
package core

class InternalRuntimeException : RuntimeException {
	constructor(message: String?) : super(message)

	constructor(message: String?, cause: Throwable?) : super(message, cause)
}
