/* Stand-in for a part of ExoPlayer 2.x (see SimpleExoPlayer): the default data source factory; the stand-in player reads no data. */
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public class DefaultDataSourceFactory implements DataSource.Factory {
    public DefaultDataSourceFactory(Context context) {
    }

    public DefaultDataSourceFactory(Context context, DefaultHttpDataSourceFactory httpFactory) {
    }

    @Override
    public DataSource createDataSource() {
        return new DataSource() {
        };
    }
}
