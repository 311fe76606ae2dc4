// Stand-in for an obfuscated class of outside code that no registry serves: a_5 is the
// "not set yet" marker the core Lazy classes compare against.
package com.google.android.gms.internal.measurement

object k1_2 {
    @JvmField
    val a_5 = Any()
}
