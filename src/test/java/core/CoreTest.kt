/*
 * The first test runs one contract over three lazy kinds. Nothing is computed before the first
 * read, a throwing initializer leaves the value uninitialized and runs again, and a success is
 * kept. The second test checks Pair's equality, hash and text, and Result's failure access.
 */
package core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class CoreTest {
    @Test
    fun eachLazyComputesOnceKeepsItRetriesAfterAThrowAndPrintsWithoutStarting() {
        val kinds = listOf<(() -> String) -> Lazy<String>>({ SynchronizedLazyImpl(it) }, { SafePublicationLazyImpl(it) }, { UnsafeLazyImpl(it) })
        for (make in kinds) {
            var calls = 0
            // The first call throws and the second returns "value 2", so the count shows how often
            // the initializer ran.
            val lazy = make { if (++calls == 1) throw IllegalStateException("first") else "value $calls" }
            assertEquals("Lazy value not initialized yet.", lazy.toString())
            assertEquals(0, calls)
            assertThrows(IllegalStateException::class.java) { lazy.value }
            assertFalse(lazy.isInitialized())
            assertEquals("value 2", lazy.value)
            assertEquals("value 2", lazy.value)
            assertEquals(2, calls)
            assertTrue(lazy.isInitialized())
            assertEquals("value 2", lazy.toString())
        }
    }

    @Test
    fun pairComparesBothPartsAndResultTellsItsFailure() {
        assertEquals(Pair(1, "a"), Pair(1, "a"))
        assertNotEquals(Pair(1, "a"), Pair(1, "b"))
        assertNotEquals(Pair(1, "a"), Pair(2, "a"))
        // 31 * 1 + 2 gives 33; two nulls hash as 0 each, so the result is 0.
        assertEquals(33, Pair(1, 2).hashCode())
        assertEquals(0, Pair(null, null).hashCode())
        assertEquals("(1, a)", Pair(1, "a").toString())
        val error = IllegalStateException("failed")
        // assertSame needs the very same exception object back.
        assertSame(error, Result<Int>(Result.Failure(error)).exceptionOrNull())
        assertNull(Result<Int>(5).exceptionOrNull())
        assertEquals("kotlin.Unit", Unit.toString())
    }
}
