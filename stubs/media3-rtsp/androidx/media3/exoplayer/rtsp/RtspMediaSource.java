/*
 * Stand-in for media3-exoplayer-rtsp's RtspMediaSource, which the registry serves at no version.
 * It speaks no RTSP: the source carries the given MediaItem, keeps the TCP and timeout settings, and
 * prepares one live period with no tracks, so a player reaches READY without a network.
 */
package androidx.media3.exoplayer.rtsp;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.datasource.TransferListener;
import androidx.media3.exoplayer.LoadingInfo;
import androidx.media3.exoplayer.SeekParameters;
import androidx.media3.exoplayer.source.BaseMediaSource;
import androidx.media3.exoplayer.source.MediaPeriod;
import androidx.media3.exoplayer.source.SampleStream;
import androidx.media3.exoplayer.source.SinglePeriodTimeline;
import androidx.media3.exoplayer.source.TrackGroupArray;
import androidx.media3.exoplayer.trackselection.ExoTrackSelection;
import androidx.media3.exoplayer.upstream.Allocator;

public final class RtspMediaSource extends BaseMediaSource {

    public static final class Factory {
        private boolean forceUseRtpTcp;
        private long timeoutMs = 8_000;

        public Factory setForceUseRtpTcp(boolean forceUseRtpTcp) {
            this.forceUseRtpTcp = forceUseRtpTcp;
            return this;
        }

        public Factory setTimeoutMs(long timeoutMs) {
            this.timeoutMs = timeoutMs;
            return this;
        }

        /**
         * Unlike the media3 factory, which rejects a MediaItem that has no localConfiguration,
         * this one accepts any item, and forceUseRtpTcp and timeoutMs are only stored because no
         * connection is ever made.
         */
        public RtspMediaSource createMediaSource(MediaItem mediaItem) {
            return new RtspMediaSource(mediaItem, forceUseRtpTcp, timeoutMs);
        }
    }

    private final MediaItem mediaItem;
    final boolean forceUseRtpTcp;
    final long timeoutMs;

    private RtspMediaSource(MediaItem mediaItem, boolean forceUseRtpTcp, long timeoutMs) {
        this.mediaItem = mediaItem;
        this.forceUseRtpTcp = forceUseRtpTcp;
        this.timeoutMs = timeoutMs;
    }

    @Override
    public MediaItem getMediaItem() {
        return mediaItem;
    }

    @Override
    protected void prepareSourceInternal(TransferListener mediaTransferListener) {
        // The media3 source publishes its timeline only after talking RTSP to the server, but this
        // stub publishes at once a live timeline with unset duration that cannot be seeked.
        refreshSourceInfo(new SinglePeriodTimeline(C.TIME_UNSET, false, true, true, null, mediaItem));
    }

    @Override
    protected void releaseSourceInternal() {}

    @Override
    public void maybeThrowSourceInfoRefreshError() {}

    @Override
    public MediaPeriod createPeriod(MediaPeriodId id, Allocator allocator, long startPositionUs) {
        return new EmptyPeriod();
    }

    @Override
    public void releasePeriod(MediaPeriod mediaPeriod) {}

    /** A period with no tracks that is always fully buffered. */
    private static final class EmptyPeriod implements MediaPeriod {
        @Override public void prepare(Callback callback, long positionUs) { callback.onPrepared(this); }
        @Override public void maybeThrowPrepareError() {}
        @Override public TrackGroupArray getTrackGroups() { return TrackGroupArray.EMPTY; }
        @Override public long selectTracks(ExoTrackSelection[] selections, boolean[] mayRetainStreamFlags,
                SampleStream[] streams, boolean[] streamResetFlags, long positionUs) { return positionUs; }
        @Override public void discardBuffer(long positionUs, boolean toKeyframe) {}
        @Override public long readDiscontinuity() { return C.TIME_UNSET; }
        @Override public long seekToUs(long positionUs) { return positionUs; }
        @Override public long getAdjustedSeekPositionUs(long positionUs, SeekParameters seekParameters) { return positionUs; }
        @Override public long getBufferedPositionUs() { return C.TIME_END_OF_SOURCE; }
        @Override public long getNextLoadPositionUs() { return C.TIME_END_OF_SOURCE; }
        @Override public boolean continueLoading(LoadingInfo loadingInfo) { return false; }
        @Override public boolean isLoading() { return false; }
        @Override public void reevaluateBuffer(long positionUs) {}
    }
}
