package de.dalsalin.camviewer

import android.content.Context
import androidx.media3.common.MediaItem
import androidx.media3.exoplayer.rtsp.RtspMediaSource
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import androidx.media3.exoplayer.source.MediaSource

/**
 * Builds a MediaSource from a camera stream URL.
 *
 * rtsp:// / rtsps://  – RTSP via RtspMediaSource (forced TCP transport)
 * anything else       – ExoPlayer DefaultMediaSourceFactory
 */
object PlayerFactory {
    fun build(context: Context, url: String): MediaSource {
        val mediaItem = MediaItem.fromUri(url)
        // The prefix match is case-sensitive, so an upper-case scheme goes to the default factory
        // instead.
        return if (url.startsWith("rtsp://") || url.startsWith("rtsps://")) {
            // RTP is carried over the RTSP TCP connection rather than UDP, and setup gives up
            // after 15 000 ms.
            RtspMediaSource.Factory()
                .setForceUseRtpTcp(true)
                .setTimeoutMs(15_000)
                .createMediaSource(mediaItem)
        } else {
            DefaultMediaSourceFactory(context).createMediaSource(mediaItem)
        }
    }
}
