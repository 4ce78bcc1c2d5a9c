/*
 * Checks small helpers against the behaviour their callers rely on: set difference and map
 * lookups, a per-thread random source, suppressed-exception handling, version comparison,
 * progression end computation, and the image header parser chain. Each test calls the helpers
 * directly and compares the results with fixed values, running under Robolectric with a bare
 * Application.
 */
package app

import app.collections.MapWithDefault
import app.collections.getOrImplicitDefault
import app.collections.minus
import app.random.PerThreadRandom
import app.lang.Version
import app.lang.addSuppressed as addSuppressedCompat
import com.bumptech.glide.load.ImageHeaderParser
import com.bumptech.glide.load.ImageHeaderParserChain
import com.bumptech.glide.load.engine.bitmap_recycle.ArrayPool
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool
import java.io.ByteArrayInputStream
import java.io.InputStream
import java.nio.ByteBuffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import util.getProgressionLastElement

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LibraryCopiesTest {
    @Test
    fun collectionsKeepOrderAndTellNullFromMissing() {
        val set = linkedSetOf(3, 1, 2)
        // Removing 1 twice from the set (3, 1, 2) leaves 3 and 2 in insertion order; the duplicate
        // in the removed list has no extra effect.
        assertEquals(listOf(3, 2), set.minus(listOf(1, 1)).toList())
        assertEquals(listOf(3, 1), set.minus(sequenceOf(2).asIterable()).toList())
        // minus returned new collections, so the original set still holds all three values.
        assertEquals(setOf(3, 1, 2), set)
        // A key mapped to null returns null, while a missing key on the next line throws
        // NoSuchElementException, so the two cases stay distinguishable.
        assertNull(mapOf("a" to null).getOrImplicitDefault("a"))
        assertTrue(runCatching { mapOf("a" to 1).getOrImplicitDefault("b") }.exceptionOrNull() is NoSuchElementException)
        // A map that implements MapWithDefault supplies its own fallback, so 7 comes back for a
        // missing key even though the delegate map is empty.
        val withDefault = object : MapWithDefault<String, Int>, Map<String, Int> by emptyMap() {
            override fun getOrImplicitDefault(key: String) = 7
        }
        // The cast sends the call through the Map extension, which must notice the MapWithDefault
        // implementation instead of throwing for the missing key.
        assertEquals(7, (withDefault as Map<String, Int>).getOrImplicitDefault("x"))
    }

    @Test
    fun randomLangAndProgressionHelpers() {
        val random = PerThreadRandom()
        // Over 50 draws, nextBits(4) must stay within 4 bits (0 to 15) and nextInt(3) within 0 to
        // 2. On the next line, nextBits(0) asks for no bits and must give 0.
        repeat(50) { assertTrue(random.nextBits(4) in 0..15 && random.nextInt(3) in 0..2) }
        assertEquals(0, random.nextBits(0))

        val cause = Exception("cause")
        cause.addSuppressedCompat(Exception("second"))
        // Adding the exception as its own suppressed exception must be skipped without throwing,
        // so only the exception with message "second" ends up in the suppressed list.
        cause.addSuppressedCompat(cause)
        assertEquals(listOf("second"), cause.suppressed.map { it.message })

        // Versions compare part by part, so 1.5.31 ranks above 1.4.255 even though 255 is more
        // than 31. A major part of 256 makes construction fail.
        assertTrue(Version(1, 5, 31) > Version(1, 4, 255) && Version.CURRENT == Version(1, 5, 31))
        assertTrue(runCatching { Version(256, 0, 0) }.isFailure)
        // From 0 in steps of 3 without passing 10, the last element is 9 (0, 3, 6, 9). From 10 in
        // steps of -3 toward 0, it is 1 (10, 7, 4, 1). A step of 0 fails.
        assertEquals(9, getProgressionLastElement(0, 10, 3))
        assertEquals(1, getProgressionLastElement(10, 0, -3))
        assertTrue(runCatching { getProgressionLastElement(0, 1, 0) }.isFailure)
    }

    @Test
    fun glideParsersRunInOrderFromTheSameStart() {
        // The first parser reads and answers unknown; the second sees the stream from its start.
        fun parser(answer: (InputStream) -> Int) = object : ImageHeaderParser {
            override fun getType(`is`: InputStream) = ImageHeaderParser.ImageType.UNKNOWN
            override fun getType(byteBuffer: ByteBuffer) = ImageHeaderParser.ImageType.UNKNOWN
            override fun getOrientation(`is`: InputStream, byteArrayPool: ArrayPool) = answer(`is`)
            override fun getOrientation(byteBuffer: ByteBuffer, byteArrayPool: ArrayPool) = -1
        }
        // The first parser reads two bytes and answers -1; the second reads one byte and answers
        // it. Getting 5, the stream's first byte, shows the chain rewinds the stream before the
        // second parser. The third parser, which would answer 99, is not reached.
        val parsers = listOf(parser { it.read(); it.read(); -1 }, parser { it.read() }, parser { 99 })
        assertEquals(5, ImageHeaderParserChain.getOrientation(parsers, ByteArrayInputStream(byteArrayOf(5, 6)), LruArrayPool()))
        // A null stream gives -1.
        assertEquals(-1, ImageHeaderParserChain.getOrientation(parsers, null, LruArrayPool()))
        // When every parser answers UNKNOWN for the buffer, the chain's result is UNKNOWN too.
        assertEquals(ImageHeaderParser.ImageType.UNKNOWN, ImageHeaderParserChain.getType(parsers, ByteBuffer.allocate(1)))
    }
}
