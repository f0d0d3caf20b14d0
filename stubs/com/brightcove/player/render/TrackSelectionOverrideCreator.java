// Stand-in for the Brightcove player SDK's TrackSelectionOverrideCreator (the Brightcove SDK is
// not served here).
package com.brightcove.player.render;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionOverride;
import com.google.common.collect.ImmutableList;

public interface TrackSelectionOverrideCreator {
    TrackSelectionOverride EMPTY_TRACK_SELECTION_OVERRIDES =
            new TrackSelectionOverride(new TrackGroup(new Format.Builder().build()), ImmutableList.of());

    TrackSelectionOverride create(TrackGroupArray trackGroups, int trackGroupIndex, DefaultTrackSelector.Parameters parameters);
}
