/*
 * Plays one video URL inline in a PlayerView through ExoPlayer and can hand it off to the
 * FullScreenVideo activity. togglePlay builds the player through attach on first use and
 * afterwards only flips playWhenReady. attach loads the URL as a progressive source, starts at
 * seek, and wires listeners that rebuild state and push it to events. The companion's lastAttached
 * lets a new attach, or opening fullscreen, stop and release the player of the instance that
 * attached last. openFullscreen stores the position in seek, frees the player and passes url and
 * seek to the activity.
 */
package nl.brileto.designtest.utilities

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import nl.brileto.designtest.AppController
import nl.brileto.designtest.activities.FullScreenVideo

class VideoPlayback(val videoUrl: String) {

    companion object {
        /**
         * Shared by every instance and set in attach; it is never cleared, so it may point at this
         * instance or one whose player is already null.
         */
        private var lastAttached: VideoPlayback? = null
    }

    data class VisibilityState(val isShowingTools: Boolean, val isPlaying: Boolean, val isDone: Boolean, val isLoading: Boolean)

    interface VideoEvents { fun isPlayingStateChanged(state: VisibilityState)}

    var state = VisibilityState(isShowingTools = false, isPlaying = false, isDone = false, isLoading = false)
    var events: VideoEvents? = null
    var player: SimpleExoPlayer? = null
    var playerView: PlayerView? = null
    /**
     * Start position in milliseconds, written by openFullscreen and applied by attach through
     * seekTo.
     */
    var seek : Long = 0

    // Change the state of the video to what the user touched
    fun togglePlay() {
        // start a new view
        if (player == null) {
            // Needs playerView to be set first, otherwise attach returns without a player and the
            // tap does nothing.
            attach()

        // toggle the playing state based on what it was
        } else {
            // Rewinds a finished video so the toggle replays it instead of staying at the end.
            if (state.isDone) { player?.seekTo(0); }
            player?.playWhenReady = !(player?.isPlaying ?: false)
        }
    }


    fun openFullscreen(context: Context) {
        val duration = playerView?.player?.duration
        val currentPosition = playerView?.player?.currentPosition
        // With duration 10000 and position 4000, seek is 4000; at position 10000, or with no
        // player, seek falls back to 0.
        seek = if (currentPosition == null || duration == null || currentPosition >= duration) 0 else currentPosition
        state = state.copy(isShowingTools = false, isPlaying = false)
        events?.isPlayingStateChanged(state)
        // When this instance attached last, this already frees its own player, and release then
        // only marks isDone and notifies.
        otherInstancesRelease()
        release()
        val fullscreenIntent = Intent(context, FullScreenVideo::class.java)
        fullscreenIntent.putExtra("url", videoUrl)
        fullscreenIntent.putExtra("seek", seek )
        context.startActivity(fullscreenIntent)
    }

    // Remove the bindings and the player
    fun release() {
        player?.stop(false)
        player?.release()
        player = null
        state = state.copy(isDone = true)
        events?.isPlayingStateChanged(state)
    }

    // if there is another instance which has attached a player
    fun otherInstancesRelease() {
        lastAttached?.player?.stop(false)
        lastAttached?.player?.release()
        // The other instance's state and events are not updated, so its UI keeps its last state
        // until its next togglePlay attaches again.
        lastAttached?.player = null
    }

    // prepare the player
    fun attach() {
        otherInstancesRelease()

        // if there is no player view, attaching won't work
        val playerView = playerView ?: return
        val context = playerView.context

        player = SimpleExoPlayer.Builder(context).build()
        lastAttached = this

        // Produces DataSource instances through which media data is loaded.
        val dataSourceFactory = DefaultDataSourceFactory(
                context,
                Util.getUserAgent(context, AppController.instance?.packageName ?: "Unknown package")
        )

        val mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory)
                .createMediaSource(Uri.parse(videoUrl))

        // Prepare the player with the source.
        player?.playWhenReady = true
        player?.seekTo(seek)
        // resetPosition is false so the seekTo above is kept, and playWhenReady set beforehand
        // starts playback once buffered.
        player?.prepare(mediaSource, false, true)
        state = VisibilityState(isShowingTools = true, isPlaying = false, isDone = false, isLoading = false)
        this.playerView?.setControllerVisibilityListener {
            state = state.copy(isShowingTools = it == View.VISIBLE)
            events?.isPlayingStateChanged(state)
        }

        player?.addListener(object : Player.EventListener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                state = state.copy(
                        isShowingTools = this@VideoPlayback.playerView?.isControllerVisible ?: false,
                        isPlaying = isPlaying
                )
                val duration = this@VideoPlayback.playerView?.player?.duration
                val currentPosition = this@VideoPlayback.playerView?.player?.currentPosition
                // For example, position 10000 against duration 10000 marks the video done; a
                // missing player or view also counts as done.
                state = state.copy(isDone = currentPosition == null || duration == null || currentPosition >= duration)
                events?.isPlayingStateChanged(state)
            }
            override fun onLoadingChanged(isLoading: Boolean) {
                state = state.copy(isLoading = isLoading)
                events?.isPlayingStateChanged(state)
            }
            override fun onPlayerError(error: ExoPlaybackException) {
                Toast.makeText(context, error.message, Toast.LENGTH_LONG).show()
                AlmaLog.e(error)
            }
        })

        // refresh the player on the view to the initialized player
        player?.let { this.playerView!!.player = it }
    }
}
