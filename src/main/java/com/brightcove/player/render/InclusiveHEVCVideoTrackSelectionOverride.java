package com.brightcove.player.render;

import android.content.Context;
import android.util.Log;
import android.util.Pair;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.RendererCapabilities;
import com.google.android.exoplayer2.mediacodec.MediaCodecSelector;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionOverride;
import com.google.android.exoplayer2.video.MediaCodecVideoRenderer;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * An implementation of TrackSelectionOverrideCreator. This implementation adds an override for
 * selecting non-HEVC formats together with HEVC tracks.
 *
 * <p>Strategy:
 *
 * <ul>
 *   <li>Only formats fully handled by the renderer are considered.</li>
 *   <li> Max Constraint applied to select tracks
 *   <ul>
 *     <li>Max width</li>
 *     <li>Max height</li>
 *     <li>Max frameRate</li>
 *     <li>Max bitrate</li>
 *   </ul>
 *   </li>
 *   <li>All remaining HEVC formats are allowed.</li>
 *   <li> Add remaining non-HEVC formats to allowed formats, unless
 *   <ul>
 *     <li>an HEVC format with the same resolution is already allowed, or</li>
 *     <li>a non-HEVC format with the same bitrate is already allowed</li>
 *   </ul>
 *   </li>
 *  </ul>
 */
public final class InclusiveHEVCVideoTrackSelectionOverride implements TrackSelectionOverrideCreator {

    private static final String TAG = InclusiveHEVCVideoTrackSelectionOverride.class.getSimpleName();
    private static final String HEVC_CODEC_NAME = "hvc";

    private final MediaCodecVideoRenderer mediaCodecVideoRenderer;

    /**
     * Creates a new instance of this class for given android Context.
     * @param context a valid android Context.
     * @return a new instance of this class.
     */
    public static InclusiveHEVCVideoTrackSelectionOverride create(Context context) {
        // In this class the renderer is used only to query format support.
        MediaCodecVideoRenderer mediaCodecVideoRenderer =
                new MediaCodecVideoRenderer(
                        Objects.requireNonNull(context), MediaCodecSelector.DEFAULT);
        return new InclusiveHEVCVideoTrackSelectionOverride(mediaCodecVideoRenderer);
    }

    /**
     * Constructor.
     * @param mediaCodecVideoRenderer a MediaCodecVideoRenderer instance. This must be a valid
     *                                MediaCodecVideoRenderer instance.
     */
    InclusiveHEVCVideoTrackSelectionOverride(MediaCodecVideoRenderer mediaCodecVideoRenderer) {
        this.mediaCodecVideoRenderer = Objects.requireNonNull(mediaCodecVideoRenderer);
    }

    /**
     * Creates a new instance of {@link TrackSelectionOverride}. This implementation
     * ensures that a selected HEVC formats is allowed together with any non-HEVC. This implementation
     * attempts to prioritise HEVC tracks over non-HEVC. For a given resolution, if there is HEVC and
     * non-HEVC, priority given to HEVC.
     *
     * @param trackGroups A non-null {@link TrackGroupArray}.
     * @param trackGroupIndex An index of a {@link TrackGroup}.
     * @param parameters A snapshot of the Parameters instance from which the majority
     *        of parameters are extracted.
     * @return TrackSelectionOverride for a given track group index.
     */
    @Override
    public TrackSelectionOverride create(
            TrackGroupArray trackGroups,
            int trackGroupIndex,
            DefaultTrackSelector.Parameters parameters) {

        TrackGroup trackGroup = trackGroups.get(trackGroupIndex);
        // An empty group yields the empty override rather than an override with no indices.
        if (trackGroup == null || trackGroup.length <= 0) {
            return TrackSelectionOverrideCreator.EMPTY_TRACK_SELECTION_OVERRIDES;
        }

        Pair<FormatHolderList, FormatHolderList> formatHolderListPair =
                splitTrackGroupByHevcCodecs(trackGroup, parameters);

        FormatHolderList selectedTracks = formatHolderListPair.first;
        // The HEVC list is filled completely before any non-HEVC format is added, so each non-HEVC
        // candidate is checked against every allowed HEVC format. Non-HEVC formats are taken in
        // track-group order, so with equal bitrates the lowest index wins.
        selectedTracks.addAllNonHEVCFormatHolder(formatHolderListPair.second);

        // When no format passes the checks, the empty override is returned instead.
        if (selectedTracks.size() > 0) {
            ImmutableList<Integer> selectedFormatIndices = selectedTracks.getFormatIndices();
            return new TrackSelectionOverride(trackGroup, selectedFormatIndices);
        }

        return TrackSelectionOverrideCreator.EMPTY_TRACK_SELECTION_OVERRIDES;
    }

    private Pair<FormatHolderList, FormatHolderList> splitTrackGroupByHevcCodecs(
            TrackGroup trackGroup,
            DefaultTrackSelector.Parameters parameters) {
        FormatHolderList hevcFormatWithIndex = new FormatHolderList();
        FormatHolderList nonHEVCFormatWithIndex = new FormatHolderList();

        for (int index = 0; index < trackGroup.length; index++) {
            Format format = trackGroup.getFormat(index);
            if (isSupported(format, parameters)) {
                FormatHolder formatHolder = new FormatHolder(index, format);
                // The test is a substring match on the codecs string. Formats with null codecs, or
                // codecs without "hvc", go to the non-HEVC list.
                if (formatHolder.format.codecs != null
                        && formatHolder.format.codecs.contains(HEVC_CODEC_NAME)) {
                    hevcFormatWithIndex.add(formatHolder);
                } else {
                    nonHEVCFormatWithIndex.add(formatHolder);
                }
            }
        }

        return new Pair<>(hevcFormatWithIndex, nonHEVCFormatWithIndex);
    }

    private boolean isSupported(Format format,
                                DefaultTrackSelector.Parameters parameters) {
        if (format == null) {
            return false;
        }
        boolean isSupported = false;
        try {
            // The mask keeps only the format-support level and drops the adaptive and tunneling
            // bits. Only the four levels below are rejected; any other level counts as supported.
            int result = mediaCodecVideoRenderer.supportsFormat(format) & RendererCapabilities.FORMAT_SUPPORT_MASK;
            isSupported =
                                      (result != C.FORMAT_EXCEEDS_CAPABILITIES)
                                && (result != C.FORMAT_UNSUPPORTED_SUBTYPE)
                                && (result != C.FORMAT_UNSUPPORTED_TYPE)
                                && (result != C.FORMAT_UNSUPPORTED_DRM);
        } catch (ExoPlaybackException e) {
            // When the check throws, isSupported stays false and the format is left out.
            Log.w(TAG, "Unexpected error occurred when checking Format support", e);
        }

        if (parameters != null) {
            // With null parameters, no max constraints are applied.
            isSupported = isSupported & isSupportedByParametersConstraints(format, parameters);
        }
        return isSupported;
    }

    private boolean isSupportedByParametersConstraints(
            Format format, DefaultTrackSelector.Parameters parameters) {

        int maxVideoWidth = parameters.maxVideoWidth;
        int maxVideoHeight = parameters.maxVideoHeight;
        int maxVideoFrameRate = parameters.maxVideoFrameRate;
        int maxVideoBitrate = parameters.maxVideoBitrate;

        // An unknown (NO_VALUE) dimension, frame rate or bitrate always passes. For example,
        // maxVideoHeight 720 rejects a 1080-high format but keeps one with no height.
        return   (format.width == Format.NO_VALUE || format.width <= maxVideoWidth)
              && (format.height == Format.NO_VALUE || format.height <= maxVideoHeight)
              && (format.frameRate == Format.NO_VALUE || format.frameRate <= maxVideoFrameRate)
              && (format.bitrate == Format.NO_VALUE || format.bitrate <= maxVideoBitrate);
    }

    private static final class FormatHolderList extends ArrayList<FormatHolder> {

        private void addAllNonHEVCFormatHolder(FormatHolderList formatHolderList) {
            for (FormatHolder formatHolder : formatHolderList) {
                addNonHEVCFormatHolder(formatHolder);
            }
        }

        /*
          For each non-HEVC format added to this list, the following strategy is applied:
            -> Skip it if an HEVC format with the same video resolution, or a non-HEVC format
               with the same bitrate, is already in this list.
         */
        private void addNonHEVCFormatHolder(FormatHolder nonHEVCFormat) {
            // HEVC holders are never added through this path; they enter only through add().
            if (nonHEVCFormat.isHEVC()) {
                return;
            }

            // Check if there is an existing HEVC format with the same resolution
            // or an existing non-HEVC format with the same bitrate.
            boolean addNonHEVCCodec = true;
            for (FormatHolder formatHolder : this) {
                // Equality includes Format.NO_VALUE. Two non-HEVC formats with unknown bitrate
                // count as the same, so only the first is kept. A non-HEVC format with unknown
                // size is skipped when an HEVC format also has unknown size.
                if (  (formatHolder.isHEVC() && formatHolder.isSameResolution(nonHEVCFormat))
                        || (!formatHolder.isHEVC() && formatHolder.isSameBitrate(nonHEVCFormat))) {
                    addNonHEVCCodec = false;
                    break;
                }
            }
            if (addNonHEVCCodec) {
                add(nonHEVCFormat);
            }
        }

        private ImmutableList<Integer> getFormatIndices() {
            // Sorting by index reorders this list in place, so the override lists indices in
            // ascending track-group order, e.g. HEVC {3, 1} plus non-HEVC {0} gives [0, 1, 3].
            Collections.sort(this);
            List<Integer> formatIndices = new ArrayList<>(size());
            for (int i = 0; i < size(); i++) {
                formatIndices.add(get(i).index);
            }
            return ImmutableList.copyOf(formatIndices);
        }
    }

    private static final class FormatHolder implements Comparable<FormatHolder> {

        private final int index;
        private final Format format;
        private final boolean isHEVC;

        private FormatHolder(int index, Format format) {
            this.index = index;
            this.format = format;
            // This must use the same test as the split in splitTrackGroupByHevcCodecs, so a
            // holder's flag agrees with the list it was placed in.
            this.isHEVC = format.codecs != null && format.codecs.contains(HEVC_CODEC_NAME);
        }

        private boolean isSameResolution(FormatHolder other) {
            return other.format.width == format.width && other.format.height == format.height;
        }

        private boolean isSameBitrate(FormatHolder other) {
            return other.format.bitrate == format.bitrate;
        }

        private boolean isHEVC() {
            return isHEVC;
        }

        @Override
        public int compareTo(FormatHolder other) {
            // Subtraction cannot overflow here because indices are non-negative and below the
            // group length.
            return index - other.index;
        }
    }
}
