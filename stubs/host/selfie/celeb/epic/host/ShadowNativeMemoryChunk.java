// Stand-in for the native memory of Fresco's NativeMemoryChunk (libimagepipeline.so): each chunk is a Java
// byte array. A chunk's address is its number shifted into the high 32 bits, so the address plus an offset,
// as the chunk hands it to these methods, still finds the chunk and the offset in it.
package selfie.celeb.epic.host;

import com.facebook.imagepipeline.memory.NativeMemoryChunk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeMemoryChunk.class)
public class ShadowNativeMemoryChunk {
    private static final Map<Long, byte[]> chunks = new ConcurrentHashMap<>();
    private static long lastChunk = 0;

    @Implementation
    protected static synchronized long nativeAllocate(int size) {
        lastChunk++;
        // Zero-filled here; the library's native side mallocs, leaving the bytes unset.
        chunks.put(lastChunk, new byte[size]);
        return lastChunk << 32;
    }

    @Implementation
    protected static void nativeFree(long address) {
        chunks.remove(address >>> 32);
    }

    @Implementation
    protected static void nativeCopyToByteArray(long address, byte[] array, int offset, int count) {
        System.arraycopy(chunk(address), offset(address), array, offset, count);
    }

    @Implementation
    protected static void nativeCopyFromByteArray(long address, byte[] array, int offset, int count) {
        System.arraycopy(array, offset, chunk(address), offset(address), count);
    }

    @Implementation
    protected static void nativeMemcpy(long destination, long source, int count) {
        // Overlap within one chunk copies intact here, via System.arraycopy; the library's memcpy
        // leaves it undefined.
        System.arraycopy(chunk(source), offset(source), chunk(destination), offset(destination), count);
    }

    @Implementation
    protected static byte nativeReadByte(long address) {
        return chunk(address)[offset(address)];
    }

    private static byte[] chunk(long address) {
        return chunks.get(address >>> 32);
    }

    private static int offset(long address) {
        return (int) address;
    }
}
