/*
 * Shows a title, an optional subtitle and a percentage progress bar with its label. One color
 * tints both the bar and the label, and a click on the row opens the widget link. configureView
 * sets the padded separator, resolves that color once and reuses it.
 */
package nl.brileto.designtest.classiwidgets

import android.content.res.ColorStateList
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import nl.brileto.designtest.R
import nl.brileto.designtest.classiwidgets.partials.DataStructureClassiTrackWidget
import nl.brileto.designtest.extensions.setAppTextColor
import nl.brileto.designtest.extensions.setRipple
import nl.brileto.designtest.extensions.setTextOrHide
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor

import org.json.JSONObject

/**
 * The progress (in percent) along a track
 */
class ClassiTrackWidget(val obj: JSONObject, parent: Node) : Widget(obj, parent) {
    override fun viewResourceIdentifier(): Int = R.layout.classi_track_widget

    val data = DataStructureClassiTrackWidget(obj)

    override fun configureView(view: View) {
        customSeparator = SeparatorSettings.padding()
        val color = data.color ?: AppColor.contrastColor(this)

        view.findViewById<TextView>(R.id.title).text = data.title
        view.findViewById<TextView>(R.id.title).setAppTextColor(AppColor.textColor(this))
        view.findViewById<TextView>(R.id.subtitle).setTextOrHide(data.subtitle)
        view.findViewById<TextView>(R.id.subtitle).setAppTextColor(AppColor.placeholderColor(this))

        view.findViewById<ProgressBar>(R.id.progress).apply {
            // Values outside 0–100 are clamped, so 130 fills the bar completely and -5 leaves it
            // empty.
            progress = data.progress.coerceIn(0, 100)
            progressTintList = ColorStateList.valueOf(color.toInt())
        }
        // A blank progressText falls back to the raw value, so a progress of 130 still reads 130%
        // while the bar shows full.
        view.findViewById<TextView>(R.id.progress_text).text = if (data.progressText.isBlank()) "${data.progress}%" else data.progressText
        view.findViewById<TextView>(R.id.progress_text).setAppTextColor(color)

        preloadLink(data.link)
        // The ripple is added only when a link is defined, but the click listener is set in every
        // case.
        if (data.link.isDefined()) view.setRipple(this)
        view.setOnClickListener { openLink(data.link) }
    }
}
