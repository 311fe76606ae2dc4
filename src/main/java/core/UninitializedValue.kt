package core

/**
 * The value the Lazy classes hold until their initializer has run.
 */
internal object UNINITIALIZED_VALUE
