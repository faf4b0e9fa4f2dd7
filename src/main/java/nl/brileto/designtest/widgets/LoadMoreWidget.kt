/*
 * Load-more button: a tap swaps the button for a spinner and opens the link, and a
 * REQUEST_FINALIZED message swaps them back. The parent may be null.
 */
package nl.brileto.designtest.widgets

import android.view.View
import android.widget.Button
import android.widget.ProgressBar

import nl.brileto.designtest.R
import nl.brileto.designtest.extensions.applyButtonStyle
import nl.brileto.designtest.extensions.getStringWithDefault
import nl.brileto.designtest.extensions.optLink
import nl.brileto.designtest.structure.Node
import nl.brileto.designtest.structure.Widget
import nl.brileto.designtest.utilities.AppColor
import nl.brileto.designtest.utilities.datastructures.WidgetMessage

import org.json.JSONObject

/**
 * The button under a page that has more items; PageFragment adds it for the page's load more link
 */
class LoadMoreWidget(obj: JSONObject, parent: Node?) : Widget(obj, parent) {
    val name: String = obj.getStringWithDefault("name", "")
    val link = obj.optLink("link")

    override fun viewResourceIdentifier(): Int = R.layout.load_more_widget

    override fun configureView(view: View) {
        val button = view.findViewById<Button>(R.id.load_more_button)
        val loading = view.findViewById<ProgressBar>(R.id.loading)
        // A blank name falls back to the app_load_more string resource.
        button.text = if (name.isBlank()) view.context.getString(R.string.app_load_more) else name
        button.applyButtonStyle(AppColor.white().toInt(), AppColor.contrastColor(this).toInt())
        // configureView resets both visibilities, so a rebound view starts idle even if a spinner
        // was showing.
        button.visibility = View.VISIBLE
        loading.visibility = View.GONE
        button.setOnClickListener {
            // INVISIBLE keeps the button's layout space while the spinner shows.
            button.visibility = View.INVISIBLE
            loading.visibility = View.VISIBLE
            openLink(link)
        }
    }

    /**
     * super.onMessage runs first; then only REQUEST_FINALIZED is handled, and other types are
     * ignored here.
     */
    override fun onMessage(message: WidgetMessage) {
        super.onMessage(message)
        // The request is done: show the button again in case the page did not replace it
        if (message.type == WidgetMessage.Type.REQUEST_FINALIZED) {
            // The view may be null here, in which case the message changes nothing.
            view?.findViewById<Button>(R.id.load_more_button)?.visibility = View.VISIBLE
            view?.findViewById<ProgressBar>(R.id.loading)?.visibility = View.GONE
        }
    }
}
