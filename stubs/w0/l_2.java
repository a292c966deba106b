/* Stand-in for a part of an obfuscated ExoPlayer 2.x build (see w0.j1_2): the load control and its buffer checks. */
package w0;

public class l_2 {
    public l_2(n2.n_2 allocator, int minBufferMs, int maxBufferMs, int bufferForPlaybackMs, int bufferForPlaybackAfterRebufferMs, int targetBufferBytes, boolean prioritizeTime, int backBufferMs, boolean retainBackBuffer) {
    }

    public static void a(int value, int min, String name, String minName) {
        if (value < min) throw new IllegalArgumentException(name + " cannot be less than " + minName);
    }
}
