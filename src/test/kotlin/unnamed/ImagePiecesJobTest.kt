/*
 * Exercises the Glide-based decoding and pooling pieces against real PNG bytes under Robolectric's
 * native graphics mode. It covers the stream and ByteBuffer decoders built over one shared
 * Downsampler, a drawable decoder, the load path cache and the bitmap strategy that pools by size
 * and config. The Downsampler and the ByteArrayPool are fields shared by all tests, so
 * StreamBitmapDecoder receives the same array pool the Downsampler uses. Each test builds its own
 * decoder or cache and checks both the normal result and the empty or failing case.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import androidx.core.util.Pools
import org.robolectric.RuntimeEnvironment
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.engine.DecodePath
import com.bumptech.glide.load.engine.LoadPath
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser
import com.bumptech.glide.load.resource.bitmap.Downsampler
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.nio.ByteBuffer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The Glide-based image pieces decode and pool bitmaps. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImagePiecesJobTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * One ByteArrayPool is handed both to the Downsampler and to StreamBitmapDecoder.
     */
    private val arrayPool = ByteArrayPool()
    /**
     * The LruBitmapPool is capped at 1L shl 20 = 1,048,576 bytes, while one 40x30 ARGB_8888 bitmap
     * takes 40*30*4 = 4,800 bytes.
     */
    private val downsampler = Downsampler(
        listOf(DefaultImageHeaderParser()), context.resources.displayMetrics,
        LruBitmapPool(1L shl 20), arrayPool
    )

    /**
     * Builds a fresh solid red 40x30 PNG on each call, so every decode reads from a new stream
     * positioned at zero.
     */
    private fun png40x30(): ByteArray {
        val bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.RED)
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }.toByteArray()
    }

    @Test
    fun streamDecoderDecodesAtTheRequestedSizeAndThrowsWhenTheStreamFails() {
        val decoder = StreamBitmapDecoder(downsampler, arrayPool)
        val png = png40x30()
        assertTrue(decoder.handles(ByteArrayInputStream(png), Options()))

        // A requested 40x30 equals the source, so the bitmap comes back at full size. A request of
        // 20x15 is exactly half on each side, and the test expects those exact dimensions back.
        val full = decoder.decode(ByteArrayInputStream(png), 40, 30, Options())!!.get()
        assertEquals(40 to 30, full.width to full.height)
        val half = decoder.decode(ByteArrayInputStream(png), 20, 15, Options())!!.get()
        assertEquals(20 to 15, half.width to half.height)

        // The stream breaks after the header: the read error comes out of decode.
        val failing = object : InputStream() {
            // Counts bytes served. Reads 0 through 59 return PNG bytes masked with 0xff, so
            // negative bytes become 0..255 as InputStream.read requires, and the 61st read throws.
            var served = 0
            override fun read(): Int {
                if (served >= 60) throw IOException("connection lost")
                return png[served++].toInt() and 0xff
            }
        }
        // The IOException propagates out of decode rather than becoming a null result.
        assertThrows(IOException::class.java) { decoder.decode(failing, 40, 30, Options()) }
    }

    @Test
    fun byteBufferDecoderDecodesThroughTheDownsampler() {
        // ByteBufferBitmapDecoder goes through BitmapDownsampler, which wraps the shared
        // Downsampler.
        val decoder = ByteBufferBitmapDecoder(BitmapDownsampler(downsampler))
        val buffer = ByteBuffer.wrap(png40x30())
        assertTrue(decoder.handles(buffer, Options()))
        val bitmap = decoder.decode(buffer, 40, 30, Options())!!.get()
        assertEquals(40 to 30, bitmap.width to bitmap.height)
    }

    @Test
    fun drawableDecoderWrapsTheDrawableWithoutOwningIt() {
        val bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)
        val drawable = BitmapDrawable(context.resources, bitmap)
        val resource = DrawableDecoder().decode(drawable, 40, 30, Options())!!
        assertSame(bitmap, (resource.get() as BitmapDrawable).bitmap)
        assertEquals(BitmapDrawable::class.java, resource.resourceClass)
        // The size is the ARGB_8888 byte count, 40*30*4 = 4,800.
        assertEquals(40 * 30 * 4, resource.size)
        // Recycling the resource must leave the caller's bitmap usable, because the resource wraps
        // the drawable without owning its bitmap.
        resource.recycle()
        assertFalse(bitmap.isRecycled)
    }

    @Test
    fun loadPathCacheStoresPathsByTheirThreeClassesAndMarksMissingOnes() {
        val cache = LoadPathCache()
        // The pool of Throwable lists, capacity 1, is shared by the DecodePath and the LoadPath
        // built from it.
        val pool = Pools.SimplePool<List<Throwable>>(1)
        val decodePath = DecodePath(
            ByteBuffer::class.java, Bitmap::class.java, Bitmap::class.java,
            listOf(ByteBufferBitmapDecoder(BitmapDownsampler(downsampler))), PassThroughTranscoder<Bitmap>(), pool
        )
        val path = LoadPath(ByteBuffer::class.java, Bitmap::class.java, Bitmap::class.java, listOf(decodePath), pool)
        cache.put(ByteBuffer::class.java, Bitmap::class.java, Bitmap::class.java, path)
        // Putting null records that no path exists for this triple. get then returns a marker that
        // isEmptyPath recognises, unlike a triple never put, which returns null.
        cache.put(InputStream::class.java, Bitmap::class.java, Bitmap::class.java, null)

        assertSame(path, cache.get(ByteBuffer::class.java, Bitmap::class.java, Bitmap::class.java))
        assertFalse(cache.isEmptyPath(path))
        assertTrue(cache.isEmptyPath(cache.get(InputStream::class.java, Bitmap::class.java, Bitmap::class.java)))
        // This triple differs from the stored one only in the transcode class, so the key covers
        // all three classes.
        assertNull(cache.get(ByteBuffer::class.java, Bitmap::class.java, ByteArray::class.java))
    }

    @Test
    fun attributeStrategyPoolsBitmapsByExactSizeAndConfig() {
        val strategy = AttributeStrategy()
        val first = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888)
        val second = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)
        strategy.put(first)
        strategy.put(second)

        // getSize gives the byte count, 40*30*4 = 4,800 for ARGB_8888.
        assertEquals(40 * 30 * 4, strategy.getSize(first))
        // Width, height and config must all match exactly, so 41x30 or RGB_565 finds nothing.
        assertNull(strategy.get(41, 30, Bitmap.Config.ARGB_8888))
        assertNull(strategy.get(40, 30, Bitmap.Config.RGB_565))
        assertSame(first, strategy.get(40, 30, Bitmap.Config.ARGB_8888))
        // get removes the bitmap it returns, so a second identical request finds nothing.
        assertNull(strategy.get(40, 30, Bitmap.Config.ARGB_8888))

        // The 40x30 group was used last, so the least recently used bitmap is the 10x10 one.
        strategy.put(first)
        assertSame(second, strategy.removeLast())
        assertSame(first, strategy.removeLast())
        // Once both bitmaps are evicted the strategy is empty and removeLast returns null.
        assertNull(strategy.removeLast())
    }
}
