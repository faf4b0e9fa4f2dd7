// Stand-in for ExoPlayer's DefaultDataSourceFactory (com.google.android.exoplayer2.upstream), not served: only what this app calls.
package com.google.android.exoplayer2.upstream

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri

class DefaultDataSourceFactory(private val context: Context, private val userAgent: String) {
    // Opens uri: over http(s) with the user agent, else through the context.
    internal fun open(uri: Uri) = MediaMetadataRetriever().apply {
        if (uri.scheme == "http" || uri.scheme == "https") setDataSource(uri.toString(), mapOf("User-Agent" to userAgent))
        else setDataSource(context, uri)
    }
}
