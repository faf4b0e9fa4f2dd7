/*
 * Shows a video thumbnail with play and fullscreen buttons, and swaps it for the player view as
 * playback state changes. configureView resets the views to the thumbnail state, binds the
 * VideoPlayback to the new player view and subscribes to its events. The player is released when
 * the widget is detached or destroyed.
 */
package nl.brileto.designtest.eiwidgets

import android.view.View

import kotlinx.android.synthetic.main.ei_video_widget.view.*

import nl.brileto.designtest.R
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.VideoPlayback

import org.json.JSONObject

/**
 * A widget representing a play button with optional thumbnail
 * Can open fullscreen
 */
class EiVideoWidget(val obj: JSONObject, parent: Node) : Widget(obj, parent) {

  /**
   * The hash is derived from the thumbnail URL alone, so two widgets that differ only in video_url
   * get the same hash.
   */
  override var contentHash: Int = obj.getString("image").hashCode()

  var player = VideoPlayback(obj.getString("video_url"))

  override fun viewResourceIdentifier(): Int {
    return R.layout.ei_video_widget
  }

  override fun configureView(view: View) {
     val thumbnailUrl = obj.getString("image")

     // Each configuration starts from the thumbnail state, whatever the player state was before.
     view.player.visibility = View.GONE
     view.imageView.visibility = View.VISIBLE
     view.play_button.visibility = View.VISIBLE
     view.fullscreen_button.visibility = View.VISIBLE

     view.imageView.setImage(thumbnailUrl)

    player.playerView = view.player
    player.events = object : VideoPlayback.VideoEvents {
      override fun isPlayingStateChanged(state: VideoPlayback.VisibilityState) {
         // The controls hide only while playing with the tools hidden; paused, or playing with the
         // tools showing, keeps them visible.
         if (!state.isShowingTools && state.isPlaying) {
           view.play_button.visibility = View.GONE
           view.fullscreen_button.visibility = View.GONE
        } else {
           view.play_button.visibility = View.VISIBLE
           view.fullscreen_button.visibility = View.VISIBLE
        }

         if (state.isPlaying || state.isLoading) {
           view.player.visibility = View.VISIBLE
           view.imageView.visibility = View.INVISIBLE
        } else {
           // When the player is neither playing, loading nor done, for example paused, the player
           // and thumbnail visibility is left unchanged.
           if (state.isDone) {
             view.player.visibility = View.GONE
             view.imageView.visibility = View.VISIBLE
          }
        }
      }
    }

     view.fullscreen_button.setOnClickListener {
      player.openFullscreen(view.context)
    }

     view.play_button.setOnClickListener {
      player.togglePlay()
    }

     view.imageView.setOnClickListener {
      player.togglePlay()
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    player.release()
  }

  override fun onDetach(view: View) {
    super.onDetach(view)
    player.release()
  }
}
