/* Stand-in for a part of an obfuscated ExoPlayer 2.x build (see SimpleExoPlayer): the bandwidth meter. */
package n2;

public class p_2 {
}
