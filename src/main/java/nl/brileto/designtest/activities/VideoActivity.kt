/*
 * Plays a video from the "url" intent extra in the layout's VideoView, with a blocking progress
 * dialog that stays up until the player reports either ready or error. onCreate wires the media
 * controller, the URI and two listeners, and the shared dialog is dismissed by whichever listener
 * fires. On error, a Dutch alert is built from the error's extra code. onDestroy stops playback if
 * the view is still playing.
 */
package nl.brileto.designtest.activities

import android.app.AlertDialog
import android.app.ProgressDialog
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.widget.MediaController

import kotlinx.android.synthetic.main.video_view.*

import nl.brileto.designtest.BaseActivity
import nl.brileto.designtest.R
import nl.brileto.designtest.utilities.AlmaLog
import nl.brileto.designtest.utilities.LocaleOverrule

class VideoActivity : BaseActivity() {

    @Suppress("DEPRECATION")
    override fun onCreate(savedInstanceState: Bundle?) {
        // The locale call runs before super.onCreate and setContentView, so it comes before the
        // layout is inflated.
        LocaleOverrule.setLocale(this)
        // Any exception during setup is only logged at the catch, and the activity stays open with
        // whatever was set up so far.
        try {
            //instantiate the media controller for playing purpose
            val mediaController = MediaController(this)

            super.onCreate(savedInstanceState)
            setContentView(R.layout.video_view)

            //show a progress bar dialog until the video is ready to play
            val dialog = ProgressDialog(this)
            dialog.setTitle("Video is loading")
            dialog.setMessage("Buffering...")
            dialog.isIndeterminate = false
            // Because the dialog cannot be cancelled by the user, it closes only through the error
            // listener or the prepared listener below.
            dialog.setCancelable(false)
            dialog.show()

            //set a media controller
            mediaController.setAnchorView(VideoView)
            VideoView.setMediaController(mediaController)
            //set the video uri
            VideoView.setVideoURI(Uri.parse(intent.getStringExtra("url")))

            //get the focus
            VideoView.requestFocus()

            // The extra argument, not what, chooses the message, and returning true tells
            // MediaPlayer the error was handled.
            VideoView.setOnErrorListener { mp, what, extra ->
                AlmaLog.d("Brileto ERRRROROR $what -- $extra -- ${intent.getStringExtra("url")}")
                AlmaLog.e(Exception("Video Load ERROR $what -- $extra"))
                val alertDialog = AlertDialog.Builder(this)
                alertDialog.setTitle("Fout")
                // Only above SDK 17 is extra matched against the MediaPlayer error constants; on
                // older versions the raw code is shown.
                if ((Build.VERSION.SDK_INT > 17)) {
                    alertDialog.setMessage(when (extra) {
                        MediaPlayer.MEDIA_ERROR_UNSUPPORTED -> "Video type word helaas niet ondersteund door uw mobiel"
                        MediaPlayer.MEDIA_ERROR_TIMED_OUT -> "Het laden van de video duurde te lang (mogelijk slechte verbinding)"
                        MediaPlayer.MEDIA_ERROR_MALFORMED -> "De data die terug kwam is niet correct"
                        MediaPlayer.MEDIA_ERROR_IO -> "Fout bij het laden van de video"
                        else -> "Onbekende fout $extra"
                    })
                } else {
                    alertDialog.setMessage("Onbekende fout $extra")
                }
                alertDialog.setPositiveButton("Ok", null)
                alertDialog.setIcon(android.R.drawable.ic_dialog_alert)
                alertDialog.show()
                dialog.dismiss()
                true
            }


            // The listener receives the prepared MediaPlayer, so playback starts only after
            // buffering finishes and the dialog is gone.
            VideoView.setOnPreparedListener {
                dialog.dismiss()
                //start the video playback
                it.start()
            }
        } catch (e: Exception) {
            AlmaLog.e(e)
        }
    }

    /**
     * super.onDestroy runs first, and apply then stops playback only if the view is both enabled
     * and still playing.
     */
    override fun onDestroy() = super.onDestroy().apply { if (VideoView.isEnabled) if (VideoView.isPlaying) VideoView.stopPlayback()}

}
