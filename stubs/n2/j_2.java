/* Stand-in for a part of an obfuscated ExoPlayer 2.x build (see w0.j1_2): a data source and its factory. */
package n2;

public interface j_2 {
    interface a_2 {
        j_2 a();
    }
}
