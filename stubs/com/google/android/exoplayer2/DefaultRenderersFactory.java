/* Stand-in for a part of ExoPlayer 2.x (see SimpleExoPlayer): the renderers factory. */
package com.google.android.exoplayer2;

import android.content.Context;

public class DefaultRenderersFactory {
    public int extensionRendererMode;

    public DefaultRenderersFactory(Context context) {
    }
}
