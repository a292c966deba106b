/* Stand-in for a part of an obfuscated ExoPlayer 2.x build: types only TaskRunnable names. */
package p2;

public interface s_2 {
    void b(t_2 result);

    void j(String text);

    void P(Exception error);

    class a_2 {
        public s_2 b;
    }
}
