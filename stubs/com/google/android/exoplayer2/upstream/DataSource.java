/* Stand-in for a part of ExoPlayer 2.x (see SimpleExoPlayer): a data source and its factory. */
package com.google.android.exoplayer2.upstream;

public interface DataSource {
    interface Factory {
        DataSource createDataSource();
    }
}
