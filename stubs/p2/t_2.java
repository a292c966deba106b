/* Stand-in for a part of an obfuscated ExoPlayer 2.x build: a type only TaskRunnable names. */
package p2;

public class t_2 {
}
