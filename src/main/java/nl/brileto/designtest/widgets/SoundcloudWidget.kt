/*
 * Builds an audio track-list player widget from a JSON object: the tracks, the background image
 * and the autoplay flag are read once at construction. configureView binds the controls to a
 * single MediaPlayer that the companion object shares across all instances. startTrack resets that
 * player, loads the selected track's URL and prepares it asynchronously. runAfterPrepared then
 * starts playback if autoplay is on and installs buffering, seek and completion listeners; the
 * completion listener moves on to the next track. A Handler loop calls updateView every second
 * while the shared active flag is set, and onDestroy clears that flag and resets the player.
 */
package nl.brileto.designtest.widgets

import android.app.AlertDialog
import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Handler
import android.view.View

import java.io.IOException
import java.util.Random

import kotlinx.android.synthetic.main.soundcloud.view.*
import kotlinx.android.synthetic.main.soundcloud_button.view.*

import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.getJSONObjectArray
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.inflate
import nl.brileto.designtest.extensions.optColor
import nl.brileto.designtest.extensions.setIsVisibleBool
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

/**
 * Widget which plays a list of Soundcloud tracks.
 */
class SoundcloudWidget(val obj: JSONObject, parent: Node): Widget(obj, parent) {

    // Icons
    val play_icon   = "md_play_arrow"
    val pause_icon  = "md-pause"
    val previous_icon  = "md-skip-previous"
    val next_icon = "md-skip-next"

    // Data
    data class SoundCloudTrack(val obj: JSONObject) {
        /**
         * Each text field falls back to an empty string when its key is missing, and color falls
         * back to a red AppColor.
         */
        val title = obj.getStringWithDefault("title", "")
        val image = obj.getStringWithDefault("image", "")
        val song_url = obj.getStringWithDefault("song", "")
        val artist = obj.getStringWithDefault("artist", "")
        val color = obj.optColor("color", AppColor("#ff0000"))
    }
    /**
     * Parsed once when the widget is built; an empty list makes configureView log an error and
     * skip playback.
     */
    val tracks = obj.getJSONObjectArray("tracks").map { SoundCloudTrack(it) }

    // Texts
    val loading_text = "Loading...."

    // Design related
    val background_image = obj.getStringWithDefault("image","")

    // Tracklist related
    val auto_play = obj.optBoolean("autoplay", true)

    // Player
    companion object {
        // Shared by every SoundcloudWidget, so configuring another instance rebinds the listeners
        // of this same player, and onDestroy on any instance clears active for all of them.
        val player = MediaPlayer()
        var active = false
        // Written by startTrack with the instanceId of the widget that last loaded a track.
        var current_instanceId : Int = -1
    }

    // Loop
    val h = Handler()
    val instanceId = Random().nextInt()

    //State
    var current_track = 0
    /**
     * While true, updateView hides the play, next and back buttons; runAfterPrepared sets it to
     * false.
     */
    var is_loading: Boolean = false

    override fun configureView(view: View) {
        active = true

        // Design related
        view.backgroundSoundcloudHolder.setBackgroundColor(AppColor.baseColor(this).toInt())
        view.backgroundSoundcloudHolder.setImage(background_image)
        view.play.setIcon(play_icon, 30, colorWithName(Colors.ContrastColor).toInt())
        view.back.setIcon(previous_icon, 30, colorWithName(Colors.ContrastColor).toInt())
        view.next.setIcon(next_icon, 30, colorWithName(Colors.ContrastColor).toInt())
        view.timeplaying.text = "??:??"
        view.subtitle.text = loading_text

        // Player
        player.setOnErrorListener({ mp, what, extra ->
            val errorMessage: String
            // Errors with this what code are only logged, and returning false reports them as
            // unhandled, so MediaPlayer then calls the completion listener.
            if (what == -38) {
                AlmaLog.d("Onbekende fout ($what, $extra) #skipped ")
                return@setOnErrorListener false
            }
            // The user message is chosen by the extra code, for example MEDIA_ERROR_TIMED_OUT
            // shows the timeout text, and returning true marks the error as handled.
            when (extra) {
                MediaPlayer.MEDIA_ERROR_IO -> {
                    errorMessage = "Fout bij het laden van de content"
                }
                MediaPlayer.MEDIA_ERROR_MALFORMED -> {
                    errorMessage = "De content die gevonden is bevat fouten"
                }
                MediaPlayer.MEDIA_ERROR_TIMED_OUT -> {
                    errorMessage = "Het inladen duurde te lang"
                }
                MediaPlayer.MEDIA_ERROR_UNSUPPORTED -> {
                    errorMessage = "Het type content is niet ondersteunt"
                }
                else -> {
                    errorMessage = "Onbekende fout ($what, $extra) "
                }
            }
            showError(errorMessage, activity!!)
            updateView(mp, view)
            true
        })

        // Try to play
        var playing: Boolean
        // isPlaying can throw when the shared player is in an invalid state; that case is treated
        // as not playing, so a track is loaded.
        try {
            playing = player.isPlaying
        } catch (e: Exception) {
            AlmaLog.e(e)
            playing = false
        }

        // A player that is already playing, for example after the view is configured again, keeps
        // its current track instead of being restarted.
        if (!playing) {
            if (tracks.isNotEmpty()) {
                startTrack(view)
            } else {
                AlmaLog.e(Exception("No tracks found for the soundcloud widget"))
            }
        }
        // Clears pending ticks on this handler first, so repeated configureView calls do not run
        // parallel update loops.
        h.removeCallbacksAndMessages(null)
        counterUpdateLoop(this, view)
        // Play
        view.play.setOnClickListener {
            try{
                if (player.isPlaying) {
                    player.pause()
                } else {
                    player.start()
                }
            }
            catch (e: Exception) {
                AlmaLog.e(e)
            }
            updateView(player, view)
        }
        // Next
        view.next.setOnClickListener {
            // startTrack plays the first track if the index runs past the end, although updateView
            // hides this button on the last track.
            current_track ++
            startTrack(view)
        }
        // Previous
        view.back.setOnClickListener {
            current_track --
            startTrack(view)
        }

        updateTrackList(view)
    }

    override fun viewResourceIdentifier() = R.layout.soundcloud

    // Functies voor het verwerken van de data
    private fun counterUpdateLoop(widget: SoundcloudWidget, view: View) {
        // Reposts itself every 1000 ms; after active turns false the pending tick updates once
        // more and then stops.
        widget.h.postDelayed({
            widget.updateView(player,view)
            if (active) {
                counterUpdateLoop(widget, view)
            }

        }, 1000)
    }
    fun startTrack(view: View) {

        // Fall back to the first track when the index is out of range
        val track = if (current_track >= 0 && current_track < tracks.size) tracks[current_track] else tracks.first()
        try {
            // reset returns the player to the idle state, which setDataSource requires even when a
            // previous track is playing or prepared.
            player.reset()
            player.setAudioStreamType(AudioManager.STREAM_MUSIC)
            current_instanceId = instanceId
            player.setDataSource(view.context, Uri.parse(track.song_url))
            view.subtitle.text = concatArtistAndTitle(track)
            // Returns at once; playback starts later in runAfterPrepared through the prepared
            // listener.
            player.prepareAsync()
        } catch (e: IOException) {
            AlmaLog.e(e)
            showError("Het bestand kan niet gevonden worden", activity!!)
        } catch (e: Exception) {
            AlmaLog.e(e)
            showError("Er is iets fout gegaan bij het inladen", activity!!)
        }
        // Set again on every call so the callback uses the view passed to this call.
        player.setOnPreparedListener {
            runAfterPrepared(it, view)
        }

        updateTrackList(view)

    }

    /**
     * Rebuilds every row each time a track starts; clicking a row sets current_track to that row's
     * index and starts it.
     */
    fun updateTrackList(view: View) {
        view.tracklist.removeAllViews()
        for ((index, item) in tracks.withIndex()) {
            val data = JSONObject()
            data.put("name", concatArtistAndTitle(item))
            data.put("image", item.image)
            val el = activity!!.inflate(R.layout.soundcloud_button)
            el.artist_text.text = item.artist
            el.song_text.text = item.title
            el.song_image.setImage(item.image)
            el.setOnClickListener {
                current_track = index
                startTrack(view)
            }
            view.tracklist.addView(el)
        }

    }

    private fun concatArtistAndTitle(t: SoundCloudTrack): String {
        return t.artist + " - " + t.title
    }

    /**
     * Runs when preparation finishes and wires this view to the player's buffering, seek and
     * completion events.
     */
    fun runAfterPrepared(mp: MediaPlayer, view: View){
        is_loading = false

        if (active) {
            // Starts only when autoplay is enabled and the widget is still active; otherwise the
            // play button starts playback.
            if (auto_play && !mp.isPlaying) mp.start()
        }

        updateView(mp, view)
        mp.setOnBufferingUpdateListener { player, i ->
            updateView(player,
                    view)
        }
        mp.setOnSeekCompleteListener {
            updateView(it,
                    view)
        }

        mp.setOnCompletionListener {
            // On the last track, for example index 2 of 3, the player pauses and rewinds to 0
            // rather than wrapping to the first track.
            if (active) {
                // Play the follow up track
                if (current_track < tracks.size - 1) {
                    current_track++
                    startTrack(view)
                }else {
                    it.pause()
                    it.seekTo(0)
                    updateView(it,view)
                }
            }
        }

        mp.setScreenOnWhilePlaying(true)
    }

    /**
     * Updates the controls and the elapsed time from the player state.
     */
    fun updateView(mp: MediaPlayer, view: View){
        // Both player reads can throw in invalid states; they fall back to position 0 and not
        // playing, so the display still updates.
        var currentPosition: Int
        try {
            currentPosition = mp.currentPosition
        } catch (e: Exception) {
            currentPosition = 0
        }
        var playing: Boolean
        try {
            playing = mp.isPlaying
        } catch (e: Exception) {
            playing = false
        }

        try {
            if (is_loading) {
                view.play.visibility = View.GONE
                view.next.visibility = View.GONE
                view.back.visibility = View.GONE
            } else {
                view.play.visibility = View.VISIBLE
                // next shows only if a later track exists and back only if the index is above 0;
                // with 3 tracks at index 0, next is visible and back is hidden.
                view.next.setIsVisibleBool(current_track < tracks.size-1)
                view.back.setIsVisibleBool(current_track > 0)
            }

            // For example, 125000 ms gives min 2 and sec 5, which formats as "02:05".
            var min = currentPosition / 1000 / 60
            var sec = currentPosition / 1000 % 60
            if (playing) {
                view.play.setIcon(pause_icon, 30, colorWithName(Colors.ContrastColor).toInt())
            }
            else {

                view.play.setIcon(play_icon, 30, colorWithName(Colors.ContrastColor).toInt())
            }

            // Positions above 4000 minutes are shown as 00:00 instead of their computed value.
            if (min > 4000) {
                view.timeplaying.text = formatTime(0, 0)
            } else {
                view.timeplaying.text = formatTime(min, sec)
            }

        } catch (e: Exception) {
            AlmaLog.e(e)
        }
    }

    /**
     * Functies voor het opmaken en tonen van data
     */
    private fun formatTime(min: Int, sec: Int): String {
        return String.format("%02d:%02d", min, sec)
    }

    /**
     * Because the player is shared, this stops playback that was started by any instance.
     */
    override fun onDestroy() {
        active = false
        player.stop()
        player.reset()
    }

    /**
     * Shows a modal alert whose only button, Ok, has no listener and just closes the dialog.
     */
    fun showError(msg: String, context: Context){
        // Show the error message in a dialog
        val dialog = AlertDialog.Builder(context)
        dialog.setTitle("Fout")
        dialog.setPositiveButton("Ok", null)
        dialog.setMessage(msg)

        dialog.setIcon(android.R.drawable.ic_dialog_alert)
        dialog.show()
    }
}
