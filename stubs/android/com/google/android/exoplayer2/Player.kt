// Stand-in for ExoPlayer (com.google.android.exoplayer2), not served: it decodes no video; it reads the media's length and reports loading, playing, ending and errors as playback time passes.
package com.google.android.exoplayer2

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import kotlin.math.min

interface Player {
    val duration: Long
    val currentPosition: Long

    interface EventListener {
        fun onIsPlayingChanged(isPlaying: Boolean)
        fun onLoadingChanged(isLoading: Boolean)
        fun onPlayerError(error: ExoPlaybackException)
    }
}

class ExoPlaybackException(cause: Throwable) : Exception(cause.message, cause)

class SimpleExoPlayer private constructor() : Player {
    class Builder(context: Context) {
        /**
         * The context is ignored here, while ExoPlayer's builder uses it to build the player's
         * renderers.
         */
        fun build() = SimpleExoPlayer()
    }

    private val handler = Handler(Looper.getMainLooper())
    private val listeners = mutableListOf<Player.EventListener>()
    private val end = Runnable { update() }
    private var source: ProgressiveMediaSource? = null
    private var ready = false
    private var playing = false
    private var position = 0L
    private var startedAt = 0L
    private var length = 0L
    /**
     * Until the length is read this gives 0, where ExoPlayer gives C.TIME_UNSET for an unknown
     * duration.
     */
    override val duration get() = length
    override val currentPosition: Long
        get() = if (playing) min(duration, position + SystemClock.elapsedRealtime() - startedAt) else position
    val isPlaying get() = playing
    var playWhenReady = false
        set(value) { field = value; update() }

    fun addListener(listener: Player.EventListener) { listeners.add(listener) }

    fun seekTo(positionMs: Long) {
        position = positionMs
        startedAt = SystemClock.elapsedRealtime()
        update()
    }

    // Reads the media's length in the background, then plays from the position if playWhenReady.
    fun prepare(mediaSource: ProgressiveMediaSource, resetPosition: Boolean, resetState: Boolean) {
        stop(resetPosition)
        source = mediaSource
        listeners.forEach { it.onLoadingChanged(true) }
        Thread {
            val result = runCatching { mediaSource.loadDuration() }
            handler.post {
                if (source !== mediaSource) return@post // stopped meanwhile
                listeners.forEach { it.onLoadingChanged(false) }
                result.onSuccess {
                    length = it
                    position = min(position, it)
                    ready = true
                    update()
                }.onFailure { e -> listeners.forEach { it.onPlayerError(ExoPlaybackException(e)) } }
            }
        }.start()
    }

    fun stop(reset: Boolean) {
        if (source != null && !ready) listeners.forEach { it.onLoadingChanged(false) }
        source = null
        ready = false
        if (reset) position = 0
        update()
    }

    fun release() {
        stop(false)
        listeners.clear()
    }

    // Plays while ready, wanted and not at the end; reports each change, and stops itself at the end.
    private fun update() {
        position = currentPosition
        startedAt = SystemClock.elapsedRealtime()
        val play = ready && playWhenReady && position < duration
        handler.removeCallbacks(end)
        if (play) handler.postDelayed(end, duration - position)
        if (play != playing) {
            playing = play
            listeners.forEach { it.onIsPlayingChanged(play) }
        }
    }
}
