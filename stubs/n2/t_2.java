/* Stand-in for a part of an obfuscated ExoPlayer 2.x build (see w0.j1_2): the HTTP data source factory. */
package n2;

public class t_2 {
}
