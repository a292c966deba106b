/* Stand-in for a part of an obfuscated ExoPlayer 2.x build: types only TaskRunnable names. */
package y0;

public interface p_2 {
    void V(String text);

    class a_2 {
        public p_2 b;
    }
}
