/*
 * Overlay for an image viewer, inflated from image_overlay_view: it shows a description and a
 * share button that sends the current share URL as plain text through the system chooser. A blank
 * URL hides the button; until setShareURL is called the button keeps its layout visibility and
 * would share an empty text.
 */
package nl.brileto.designtest.utilities

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import nl.brileto.designtest.R
import nl.brileto.designtest.support.icons.IconFactory

/**
 * The overlay of the image viewer: a description and a button that shares the image shown.
 */
class ImageOverlayView(context: Context) : RelativeLayout(context) {
    private var shareUrl = ""

    init {
        View.inflate(context, R.layout.image_overlay_view, this)
        val share = findViewById<ImageView>(R.id.overlay_share)
        share.setImageDrawable(IconFactory.getDrawable(context, "md_share", 24, AppColor.white()))
        share.setOnClickListener { shareImage() }
    }

    fun setDescription(description: String) {
        findViewById<TextView>(R.id.overlay_description).text = description
    }

    fun setShareURL(url: String) {
        shareUrl = url
        findViewById<ImageView>(R.id.overlay_share).visibility = if (url.isBlank()) View.GONE else View.VISIBLE
    }

    private fun shareImage() {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/plain"
        intent.putExtra(Intent.EXTRA_TEXT, shareUrl)
        val chooser = Intent.createChooser(intent, context.getString(R.string.app_share))
        // NEW_TASK is required when starting an activity from a context that is not an activity.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(chooser)
    }
}
