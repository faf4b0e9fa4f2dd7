/*
 * Plays the video given as the "url" extra in full screen, starting at the "seek" extra. A single
 * VideoPlayback holds the state: onStop records the current position and releases the player, and
 * onStart attaches again when no player exists, so playback resumes where it stopped. The close
 * button stays visible while the controls show or playback is paused.
 */
package nl.brileto.designtest.activities

import android.view.View
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import kotlinx.android.synthetic.main.fullscreen_video.*

import nl.brileto.designtest.R
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.VideoPlayback

class FullScreenVideo : AppCompatActivity() {

    private var videoPlayback : VideoPlayback? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fullscreen_video)

        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN

        val url : String? = intent?.extras?.getString("url")
        // An absent key or absent extras both give 0.
        val seek : Long = intent?.extras?.getLong("seek") ?: 0L

        // A missing "url" extra throws here.
        videoPlayback = VideoPlayback(url!!)
        AlmaLog.d("Seek $seek")
        videoPlayback?.seek = seek
        videoPlayback?.events = object : VideoPlayback.VideoEvents {
            override fun isPlayingStateChanged(state: VideoPlayback.VisibilityState) {
                // The button is hidden only while the video plays with the controls hidden.
                if(state.isShowingTools || !state.isPlaying)
                {
                    fullscreen_button.visibility = View.VISIBLE
                }
                else
                {
                    fullscreen_button.visibility = View.GONE
                }
            }

        }
        fullscreen_button.setOnClickListener {
            finish()
        }
        // The view is set before attach so the player has a surface to render into.
        videoPlayback?.playerView = player
        videoPlayback?.attach()
    }

    override fun onStart() {
        super.onStart()
        // back from onStop: a new player from where the video was
        if (videoPlayback?.player == null) videoPlayback?.attach()
    }

    override fun onStop() {
        // The position is read before release so the next attach resumes there. It falls back to 0
        // when no player exists.
        videoPlayback?.seek = videoPlayback?.player?.currentPosition ?: 0
        videoPlayback?.release()
        super.onStop()
    }
}
