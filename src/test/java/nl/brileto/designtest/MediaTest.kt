/*
 * Robolectric tests for video in a page and full screen, music, the photo gallery and the image
 * viewer. Media URLs point at the local backend. Robolectric's media shadows need each file's
 * duration or error registered for its data source before a player or retriever opens it, so tests
 * register that first. Full-screen tests read the state of playback from fullscreen_button, which
 * is gone while the video plays and visible otherwise. Timing is driven by idling the main looper
 * for set durations rather than by real time.
 */
package nl.brileto.designtest

import android.app.ProgressDialog
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.VideoView
import androidx.core.view.children
import androidx.viewpager.widget.ViewPager
import nl.brileto.designtest.activities.FullScreenVideo
import nl.brileto.designtest.activities.ImageViewerActivity
import nl.brileto.designtest.activities.VideoActivity
import nl.brileto.designtest.widgets.SoundcloudWidget
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MediaTest {
    private val base = "http://127.0.0.1:8080/"
    private val film = "${base}media/film.mp4"

    /**
     * seek defaults to 0, the start of the film.
     */
    private fun fullScreen(seek: Long = 0) =
            Robolectric.buildActivity(FullScreenVideo::class.java, Intent().putExtra("url", film).putExtra("seek", seek)).setup().get()

    /**
     * Depth first: the view itself, then each child in order; null when no ViewPager is found.
     */
    private fun View.pager(): ViewPager? = this as? ViewPager ?: (this as? ViewGroup)?.children?.firstNotNullOfOrNull { it.pager() }

    /**
     * Takes the next started activity and expects a chooser around a send intent; the !! fails
     * otherwise.
     */
    private fun sharedText(main: MainActivity) = shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra(Intent.EXTRA_TEXT)

    @Test
    fun videoLinkPlaysTheVideo() {
        val main = loggedInMain().get()
        main.openPage("v3/view/media").view!!.click("Film bekijken")
        // The activity is built from the intent the link started.
        val video = Robolectric.buildActivity(VideoActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val view = shadowOf(video.findViewById<VideoView>(R.id.VideoView))
        assertEquals(film, view.videoURIString)
        // Registers a duration of 1000 ms and no preparation delay, so prepare() on the next line
        // succeeds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(film), ShadowMediaPlayer.MediaInfo(1000, 0))
        val player = MediaPlayer().apply { setDataSource(film); prepare() }
        // The listener is handed a prepared player and is expected to start it.
        view.onPreparedListener.onPrepared(player)
        assertTrue(player.isPlaying)
    }

    @Test
    fun videoThatFailsToLoadShowsTheError() {
        val video = Robolectric.buildActivity(VideoActivity::class.java, Intent().putExtra("url", film)).setup().get()
        shadowOf(video.findViewById<VideoView>(R.id.VideoView)).onErrorListener.onError(MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO)
        assertEquals("Fout bij het laden van de video", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message)
        // single() requires exactly one ProgressDialog to have been shown; it must be closed after
        // the error.
        assertFalse(ShadowDialog.getShownDialogs().single { it is ProgressDialog }.isShowing)
    }

    @Test
    fun fullScreenVideoHidesItsButtonWhilePlayingFromTheSeekUntilTheEnd() {
        ShadowMediaMetadataRetriever.addMetadata(film, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000")
        // With a duration of 1000 ms and a seek of 600, 400 ms of playing remain.
        val button = fullScreen(seek = 600).findViewById<View>(R.id.fullscreen_button)
        waitUntil { button.visibility == View.GONE }
        // After those 400 ms the video has ended and the button shows again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        assertEquals(View.VISIBLE, button.visibility)
    }

    @Test
    fun tapOnThePlayingVideoShowsItsButton() {
        ShadowMediaMetadataRetriever.addMetadata(film, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000")
        val video = fullScreen()
        val button = video.findViewById<View>(R.id.fullscreen_button)
        waitUntil { button.visibility == View.GONE }
        // An ACTION_UP at the player's origin counts as a tap.
        video.findViewById<View>(R.id.player).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0f, 0f, 0))
        assertEquals(View.VISIBLE, button.visibility)
    }

    @Test
    fun fullScreenVideoThatFailsToLoadShowsTheError() {
        // Makes the retriever throw for this source; the toast expected below shows the
        // exception's message.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(film), IllegalArgumentException("Geen video"))
        fullScreen()
        waitUntil { ShadowToast.showedToast("Geen video") }
    }

    @Test
    fun musicPlaysTheTracksInTurn() {
        // Both tracks last 1000 ms.
        listOf("lied1", "lied2").forEach { ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("${base}media/$it.mp3"), ShadowMediaPlayer.MediaInfo(1000, 0)) }
        val page = loggedInMain().get().openPage("v3/view/music")
        val playing = page.currentActiveWidgets.single { it is SoundcloudWidget }.view!!.findViewById<TextView>(R.id.subtitle)
        waitUntil { SoundcloudWidget.player.isPlaying }
        assertEquals("De Band - Openingslied", playing.text.toString())
        // After 1100 ms the first track has ended and the second plays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        assertEquals("De Band - Slotlied", playing.text.toString())
        assertTrue(SoundcloudWidget.player.isPlaying)
    }

    @Test
    fun musicBoundAgainUpdatesOnlyItsNewView() {
        // A 60 s track, so it keeps playing through the wait below.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("${base}media/lied1.mp3"), ShadowMediaPlayer.MediaInfo(60000, 0))
        val main = loggedInMain().get()
        val widget = main.openPage("v3/view/music").currentActiveWidgets.single { it is SoundcloudWidget }
        waitUntil { SoundcloudWidget.player.isPlaying }
        val old = widget.view!!.findViewById<TextView>(R.id.timeplaying)
        // Binding again gives the widget a new view; the old one is kept to check it.
        widget.run(main)
        old.text = ""
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        // The old view's text stays empty, so updates reach only the new view.
        assertEquals("", old.text.toString())
    }

    @Test
    fun photoLinkOpensTheGalleryToShareTheImage() {
        val main = loggedInMain().get()
        main.openPage("v3/view/media").view!!.click("Foto's bekijken")
        val gallery = ShadowDialog.getLatestDialog()
        assertTrue(gallery.isShowing)
        gallery.findViewById<View>(R.id.overlay_share).performClick()
        assertEquals("${base}media/plein.jpg", sharedText(main))
        // the next image, asked for full screen as its URL has a query
        gallery.window!!.decorView.pager()!!.currentItem = 1
        gallery.findViewById<View>(R.id.overlay_share).performClick()
        assertEquals("${base}media/podium.jpg?w=800&mode=fullscreen", sharedText(main))
    }

    @Test
    fun imageViewerCountsTheImages() {
        val urls = arrayOf("${base}media/plein.jpg", "${base}media/podium.jpg", "${base}media/zaal.jpg")
        val viewer = Robolectric.buildActivity(ImageViewerActivity::class.java, Intent().putExtra("urls", urls).putExtra("position", 1)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // The position is zero-based: 1 out of three images shows "2/3".
        assertEquals("2/3", viewer.findViewById<TextView>(R.id.count_text).text.toString())
    }

    @Test
    fun imageViewerHidesTheSpinnerOnceTheImageIsShown() {
        // Read first, since this test builds its activity without logging in and the viewer loads
        // its image from the local backend.
        Backend.server
        val viewer = Robolectric.buildActivity(ImageViewerActivity::class.java, Intent().putExtra("urls", arrayOf("${base}media/plein.jpg"))).setup().get()
        waitUntil { viewer.findViewById<View>(R.id.loading).visibility == View.GONE }
    }

    @Test
    fun fullScreenVideoPlaysAgainWhenTheUserComesBack() {
        ShadowMediaMetadataRetriever.addMetadata(film, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000")
        val controller = Robolectric.buildActivity(FullScreenVideo::class.java, Intent().putExtra("url", film)).setup()
        val button = controller.get().findViewById<View>(R.id.fullscreen_button)
        waitUntil { button.visibility == View.GONE }
        // Pausing and stopping stops playback, so the button shows.
        controller.pause().stop()
        assertEquals(View.VISIBLE, button.visibility)
        controller.restart().start().resume()
        // On coming back the video plays again and the button hides.
        waitUntil { button.visibility == View.GONE }
    }
}
