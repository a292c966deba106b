/* Stand-in for a part of an obfuscated ExoPlayer 2.x build: a seek map only TaskRunnable names. */
package c1;

public interface w_2 {
    long j();

    boolean e();

    class b_2 implements w_2 {
        final long durationUs;

        public b_2(long durationUs, long startPosition) {
            this.durationUs = durationUs;
        }

        public long j() {
            return durationUs;
        }

        public boolean e() {
            return false;
        }
    }
}
