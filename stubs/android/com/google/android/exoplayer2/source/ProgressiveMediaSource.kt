// Stand-in for ExoPlayer's ProgressiveMediaSource (com.google.android.exoplayer2.source), not served: only what this app calls.
package com.google.android.exoplayer2.source

import android.media.MediaMetadataRetriever
import android.net.Uri
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import java.io.IOException

class ProgressiveMediaSource private constructor(private val dataSourceFactory: DefaultDataSourceFactory, private val uri: Uri) {
    class Factory(private val dataSourceFactory: DefaultDataSourceFactory) {
        fun createMediaSource(uri: Uri) = ProgressiveMediaSource(dataSourceFactory, uri)
    }

    // The media's length in ms, read from its container without decoding it.
    internal fun loadDuration(): Long {
        val retriever = dataSourceFactory.open(uri)
        try {
            return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong() ?: throw IOException("No duration in $uri")
        } finally {
            retriever.release()
        }
    }
}
