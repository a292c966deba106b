/*
 * Stand-in for a part of ExoPlayer 2.x (see SimpleExoPlayer): the track selector. The player sets
 * the current mapped track info when tracks change; the parameters and their builder keep
 * nothing, since the stand-in has no tracks to choose between.
 */
package com.google.android.exoplayer2.trackselection;

import android.content.Context;

import com.google.android.exoplayer2.source.TrackGroupArray;

import java.util.concurrent.atomic.AtomicReference;

public class DefaultTrackSelector {
    public MappingTrackSelector.MappedTrackInfo currentMappedTrackInfo;
    public final AtomicReference<Parameters> parametersReference = new AtomicReference<>(new Parameters());

    public DefaultTrackSelector(Context context, AdaptiveTrackSelection.Factory trackSelectionFactory) {
    }

    /**
     * Only stores the built parameters; ExoPlayer's also invalidates the current selection when
     * they change.
     */
    public void setParameters(ParametersBuilder parametersBuilder) {
        parametersReference.set(parametersBuilder.build());
    }

    public static class Parameters {
    }

    public static class ParametersBuilder {
        public ParametersBuilder(Context context) {
        }

        public ParametersBuilder(Parameters parameters, Object unused) {
        }

        public Parameters build() {
            return new Parameters();
        }

        public ParametersBuilder clearSelectionOverrides(int rendererIndex) {
            return this;
        }

        public ParametersBuilder setRendererDisabled(int rendererIndex, boolean disabled) {
            return this;
        }

        public ParametersBuilder setSelectionOverride(int rendererIndex, TrackGroupArray trackGroups, SelectionOverride override) {
            return this;
        }
    }

    public static class SelectionOverride {
        public SelectionOverride(int groupIndex, int[] tracks) {
        }
    }
}
