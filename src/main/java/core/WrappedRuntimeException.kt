/*
 * RuntimeException built from a message and a cause, both nullable.
 */
package core

class WrappedRuntimeException(message: String?, cause: Throwable?) : RuntimeException(message,cause) {

}
